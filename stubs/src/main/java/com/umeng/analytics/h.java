package com.umeng.analytics;

import java.io.File;

/**
 * Stand-in for the analytics SDK class of this name (no registry serves that SDK): only the member that
 * u/aly/ih.java uses, the nested callback type b for the stored files it handles.
 */
public class h {

    /** Told about one stored file: a before it is handled, b to handle it (true when done), c after. */
    public interface b {
        void a(File file);

        boolean b(File file);

        void c(File file);
    }
}
