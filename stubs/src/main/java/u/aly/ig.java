package u.aly;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics SDK's sender of stored data (no registry serves that SDK): only the members
 * that u/aly/ih.java uses. f turns a stored file's bytes back into a payload (kept as they are), access$3700
 * hands a payload on and answers 1 (nothing sent) or 2 (sent), e keeps whether a send is awaited and how
 * many stored files were finished, and i makes every file count as handled.
 */
public class ig {
    static final int RESULT_FAILED = 1;
    static final int RESULT_SENT = 2;

    final Codec f = new Codec();
    final State e = new State();
    boolean i;
    final List<byte[]> sent = new ArrayList<byte[]>();

    static int access$3700(ig owner, byte[] data) {
        return owner.send(data);
    }

    int send(byte[] data) {
        if (data.length == 0) {
            return RESULT_FAILED;
        }
        sent.add(data);
        return RESULT_SENT;
    }

    /** Turns stored bytes back into the payload; this stand-in stores payloads as they are. */
    static class Codec {
        byte[] a(byte[] data) {
            return data;
        }
    }

    /** Whether a send is awaited (h), clearing it (g), and the count of finished stored files (f). */
    static class State {
        boolean awaiting = true;
        int finished;

        boolean h() {
            return awaiting;
        }

        void g() {
            awaiting = false;
        }

        void f() {
            finished++;
        }
    }
}
