package u.aly;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the analytics SDK's stream helper of this name (no registry serves that SDK): only the
 * members that u/aly/ih.java uses.
 */
public class gc {

    /** Reads the stream to its end and returns all its bytes. */
    public static byte[] b(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Closes the stream if there is one, ignoring a failure to close. */
    public static void c(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // Nothing is left to do with a stream that will not close.
        }
    }
}
