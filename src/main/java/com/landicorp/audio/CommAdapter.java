/*
 * Declares listener registration, start and stop for adapters, along with the result codes
 * reported on completion.
 */
package com.landicorp.audio;

public abstract class CommAdapter {
   public static final int RESULT_OK = 0;
   public static final int RESULT_FAILURE = -1;
   public static final int RESULT_INTERRUPTED = -2;

   public abstract boolean setListener(CommListener listener);

   public abstract boolean start();

   public abstract void stop();
}
