/*
 * Runs one full adapter test on a background thread, times it and reports the outcome through the
 * adapter's handler. Each known result sends an elapsed-time info message and a completion code,
 * and the thread then asks the handler to stop the adapter.
 */
package com.landicorp.audio;

import com.landicorp.param.AudioParam;
import com.landicorp.robert.comm.control.CommLogger;

import java.util.Date;

public class AdapterListenThread extends Thread {
   final AudioCommAdapter adapter;

   protected AdapterListenThread(AudioCommAdapter ref) {
      this.adapter = ref;
   }

   public void run() {
      super.run();
      synchronized(this.adapter.runLock) {
         Date tsStart = new Date();
         int result = this.adapter.overallTest();
         Date tsStop = new Date();
         long elapse = tsStop.getTime() - tsStart.getTime();
         long hour = elapse / 1000L / 60L / 60L % 60L;
         long min = elapse / 1000L / 60L % 60L;
         long sec = elapse / 1000L % 60L;
         long milsec = elapse % 1000L;
         // Fields are not zero-padded: 65,432 ms gives 0:1:5.432 and 5,007 ms gives 0:0:5.7.
         StringBuilder builder = new StringBuilder();
         builder.append("Elapse time : ");
         builder.append(hour);
         builder.append(":");
         builder.append(min);
         builder.append(":");
         builder.append(sec);
         builder.append(".");
         builder.append(milsec);
         switch(result) {
         case -2:
            this.adapter.listenHandler.sendInformation(builder.toString(), new AudioParam());
            this.adapter.listenHandler.sendComplete(-2, new AudioParam());
            break;
         case -1:
            this.adapter.listenHandler.sendInformation(builder.toString(), new AudioParam());
            // A failed run still reports full progress before it completes.
            this.adapter.listenHandler.sendProgress(this.adapter.totalSteps, this.adapter.totalSteps);
            this.adapter.listenHandler.sendComplete(-1, new AudioParam());
            break;
         case 0:
            // A 0 result means tryExchangeDataTest stored a passing entry. The TreeMap's last key
            // is the highest success rate, and its parameters are the ones reported.
            TestParam param = (TestParam)this.adapter.resultsByRate.get(this.adapter.resultsByRate.lastKey());
            this.adapter.listenHandler.sendInformation(builder.toString(), param.param);
            this.adapter.listenHandler.sendProgress(this.adapter.totalSteps, this.adapter.totalSteps);
            this.adapter.listenHandler.sendComplete(0, param.param);
            break;
         default:
            CommLogger.getInstance().log("W-AudioCommAdapter.txt", "CommAdaptThread : overallTestTask return unknow code : " + result);
         }

         // The stop request runs on the looper thread, which can then join this thread once run
         // returns.
         this.adapter.listenHandler.requestStop();
      }
   }
}
