/*
 * Callbacks that receive the progress fraction, information with its parameters, and the final
 * code.
 */
package com.landicorp.audio;

public interface CommListener {
   void onProgress(double rate);

   void onInformation(String info, Object param);

   void onComplete(int code, Object param);
}
