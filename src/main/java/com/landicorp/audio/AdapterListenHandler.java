/*
 * Moves test events from the worker thread onto a looper thread and forwards them to the adapter's
 * listener. The send methods pack progress counts, an info string with its parameters, a
 * completion code or a stop request into messages. handleMessage unpacks each one while holding
 * the adapter's monitor, so listener calls cannot overlap with the adapter's synchronized
 * setListener, start or stop.
 */
package com.landicorp.audio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.landicorp.param.AudioParam;
import com.landicorp.robert.comm.control.CommLogger;

import java.util.ArrayList;
import java.util.List;

public class AdapterListenHandler extends Handler {
   /**
    * The what codes below equal the literals 0 to 3 used by the send methods and by handleMessage,
    * so changing one side means changing both.
    */
   public static final int WHAT_PROGRESS = 0;
   public static final int WHAT_INFO = 1;
   public static final int WHAT_COMPLETE = 2;
   public static final int WHAT_STOP = 3;
   final AudioCommAdapter adapter;

   public AdapterListenHandler(AudioCommAdapter ref, Looper loop) {
      super(loop);
      this.adapter = ref;
   }

   public void requestStop() {
      this.obtainMessage(3).sendToTarget();
   }

   public void sendProgress(int count, int total) {
      this.obtainMessage(0, count, total).sendToTarget();
   }

   public void sendComplete(int code, AudioParam param) {
      this.obtainMessage(2, code, 0, param).sendToTarget();
   }

   public void sendInformation(String info, AudioParam param) {
      // The info string and its parameters travel as a two-element list with the string first,
      // because a message carries only one object.
      List pairs = new ArrayList(2);
      pairs.add(info);
      pairs.add(param);
      this.obtainMessage(1, pairs).sendToTarget();
   }

   public void handleMessage(Message msg) {
      super.handleMessage(msg);
      synchronized(this.adapter) {
         // With no listener set, every message is dropped, including the stop request, so
         // stopThread is not reached from here.
         if(this.adapter.listener != null) {
            switch(msg.what) {
            case 0:
               // Progress is count divided by total; for example, 66 of 3961 gives about 0.0167.
               // Values above 1 are logged and clamped to 1.
               double rate = (double)msg.arg1 / (double)msg.arg2;
               if(rate > 1.0D) {
                  CommLogger.getInstance().log("W-AudioCommAdapter.txt", "CommAdaptListenHandler : HANDLER_WHAT_PROGRESS rate error = " + rate);
                  rate = 1.0D;
               }

               this.adapter.listener.onProgress(rate);
               break;
            case 1:
               try {
                  List pairs = (List)msg.obj;
                  if(pairs != null) {
                     String info = (String)pairs.get(0);
                     AudioParam param = (AudioParam)pairs.get(1);
                     this.adapter.listener.onInformation(info, param);
                  }
               } catch (Exception ex) {
                  CommLogger.getInstance().log("W-AudioCommAdapter.txt", "CommAdaptListenHandler : HANDLER_WHAT_INFO Exception = " + ex.getMessage());
               }
               break;
            case 2:
               try {
                  AudioParam param = (AudioParam)msg.obj;
                  this.adapter.listener.onComplete(msg.arg1, param);
               } catch (Exception ex) {
                  CommLogger.getInstance().log("W-AudioCommAdapter.txt", "CommAdaptListenHandler : HANDLER_WHAT_COMPLETE Exception = " + ex.getMessage());
               }
               break;
            case 3:
               this.adapter.stopThread();
            }
         }

      }
   }
}
