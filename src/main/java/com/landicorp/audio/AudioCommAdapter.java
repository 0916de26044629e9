/*
 * Searches for audio link settings that let a device exchange data reliably, and reports progress
 * and the best result to a listener. start launches a worker thread that runs overallTest over
 * every volume, channel count, block size and wait step. For each combination it opens the
 * controller at a usable sample rate, sends parameters to the device, then repeats data exchanges
 * with random keys until a success rate near 0.9 is proved or ruled out. Controller callbacks set
 * flags under waitLock and wake the worker blocked in waitForResponse. stop, or the handler after
 * the worker finishes, cancels the run, quits the looper and joins the worker.
 */
package com.landicorp.audio;

import android.content.Context;
import android.os.HandlerThread;

import com.landicorp.param.AudioParam;
import com.landicorp.robert.comm.control.CCommControllerEx;
import com.landicorp.robert.comm.control.CommController;
import com.landicorp.robert.comm.control.CommLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

public class AudioCommAdapter extends CommAdapter implements CommController.CommCallback {
   private static final String LOG_TAG = "W-AudioCommAdapter.txt";
   private static final int BASE_TIMEOUT_MS = 3000;
   private static final int DEVICE_EXTRA_TIMEOUT_MS = 6000;
   protected static final short BUFFER_SIZE = 512;
   protected static final short INITIAL_BLOCK_SIZE = 3675;
   protected CommController controller = null;
   protected Context context = null;
   protected CommListener listener = null;
   protected AdapterListenThread listenThread = null;
   protected AdapterListenHandler listenHandler = null;
   protected HandlerThread handlerThread = null;
   /**
    * The worker holds runLock for an entire test run, including its final reports.
    */
   protected Object runLock = new Object();
   /**
    * onError sets this code, and tryExchangeData reports it when no data arrived; resetFlags
    * clears it before each send.
    */
   protected int errorCode = 0;
   /**
    * A single parameter set that is reused and changed in place for every combination in
    * overallTest.
    */
   protected AudioParam exchangeParam = new AudioParam();
   /**
    * Maps a Double success rate to a TestParam copy in ascending order, so lastKey is the best
    * rate seen. Equal rates share one entry.
    */
   protected TreeMap resultsByRate = new TreeMap();
   /**
    * Keys are tried largest first: 512, 256, then 128 bytes.
    */
   protected List keyList = new ArrayList();
   protected byte[] key512 = new byte[512];
   protected byte[] key256 = new byte[256];
   protected byte[] key128 = new byte[128];
   protected List sampleRates = new ArrayList();
   protected List blockSizes = new ArrayList();
   protected List waitSteps = new ArrayList();
   protected List unusedList = new ArrayList();
   protected List channelCounts = new ArrayList();
   protected List volumes = new ArrayList();
   /**
    * testIndex is the progress base of the current combination; it advances by stepsPerCombo after
    * each combination that does not pass.
    */
   protected int testIndex = 0;
   protected int totalSteps = 0;
   protected int stepsPerCombo = 0;
   /**
    * stopThread sets this flag, and the worker checks it between steps to end the run with -2.
    */
   protected boolean cancelled = false;
   /**
    * waiting, parameterReceived and dataReceived are guarded by waitLock; waiting is true only
    * while the worker sits in waitForResponse.
    */
   private boolean waiting = false;
   private Object waitLock = new Object();
   private boolean parameterReceived = false;
   private boolean dataReceived = false;
   /**
    * Gives the first device open 6000 ms extra. It is cleared after the first successful open, so
    * later opens use the plain timeout.
    */
   private boolean extraTimeoutEnabled = true;

   public AudioCommAdapter(CommController commController, Context paramContext) {
      this.controller = commController;
      this.context = paramContext;
      // A null context is rejected, while a null controller is replaced with a default
      // CCommControllerEx.
      if(this.context == null) {
         throw new IllegalArgumentException("AudioCommAdapter : constructor arguments are invalid ; context = " + paramContext);
      } else {
         if(this.controller == null) {
            this.controller = new CCommControllerEx();
         }

         this.initParams();
      }
   }

   /**
    * Cleared before each send so that flags or an error left from an earlier exchange cannot
    * decide this one.
    */
   private void resetFlags() {
      this.parameterReceived = false;
      this.dataReceived = false;
      this.errorCode = 0;
   }

   // Estimated transfer time in milliseconds for a payload of the given length.
   protected int calcTimeout(int blockSize, int waitStep) {
      // Integer division truncates, and a blockSize of 0 throws ArithmeticException. Example:
      // blockSize 3675 and waitStep 512 give (522*11+46)*1000/3675 = 5788000/3675 = 1574.
      return ((waitStep + 10) * 11 + 46) * 1000 / blockSize;
   }

   /**
    * Tries each candidate sample rate in list order for both play and record, skipping any rate
    * where rate divided by block size, in integer division, is below 4. The first rate the
    * controller accepts becomes the only entry in sampleRates, so later combinations and later
    * runs try only that rate; startThread does not refill the list. Returns 0 on success, -1 when
    * no rate opens and -2 if cancelled.
    */
   protected int tryOpenController(AudioParam param) {
      Iterator itor = this.sampleRates.iterator();

      while(itor.hasNext()) {
         if(this.cancelled) {
            return -2;
         }

         Integer sampleRate = (Integer)itor.next();
         // With the rates from initParams every candidate passes; the tightest case, 22050 / 3675,
         // gives 6.
         if(sampleRate.intValue() / param.getBlockSize() >= 4) {
            param.setPlaySampleRate(sampleRate.intValue());
            param.setRecordSampleRate(sampleRate.intValue());
            this.listenHandler.sendInformation("Try open controller.", param.copy());
            int result = this.controller.open(param, this.context, this);
            if(result == 0) {
               this.listenHandler.sendInformation("Open controller success.", param.copy());
               CommLogger.getInstance().log("W-AudioCommAdapter.txt", "try open success." + sampleRate);
               this.sampleRates.clear();
               this.sampleRates.add(sampleRate);
               return 0;
            }
         }
      }

      this.listenHandler.sendInformation("Open controller failure.", param.copy());
      return -1;
   }

   /**
    * Adds the transfer estimate for the frame and for the block, each at waitStep and again at a
    * fixed step of 8, plus a 3000 ms base. For block 3675 and waitStep 64, the block part is 234 +
    * 66 = 300 ms; the frame part depends on AudioParam's frame size.
    */
   protected int calcWaitTimeout(AudioParam param, int waitStep) {
      int frame = param.getFrameSize();
      int block = param.getBlockSize();
      int blockTimeout = this.calcTimeout(block, waitStep);
      int blockExtraTimeout = this.calcTimeout(block, 8);
      int frameTimeout = this.calcTimeout(frame, waitStep);
      int frameExtraTimeout = this.calcTimeout(frame, 8);
      blockTimeout += blockExtraTimeout;
      frameTimeout += frameExtraTimeout;
      return frameTimeout + blockTimeout + 3000;
   }

   /**
    * Sends one payload and blocks until onData, onError, stopThread or the timeout. Returns -7 if
    * the controller is closed and the controller's code if sending fails. Otherwise it returns 0
    * if data arrived, else the recorded error code, or -3000 for a timeout, a cancel or a wake
    * with neither data nor error.
    */
   protected int tryExchangeData(byte[] data, int timeout) {
      // waitLock is held from the send through the wait, so a fast reply's callback blocks until
      // waitForResponse has set waiting and released the lock by waiting.
      synchronized(this.waitLock) {
         if(this.controller.isOpened()) {
            if(this.cancelled) {
               return -3000;
            } else {
               this.resetFlags();
               int result = this.controller.sendData(data);
               if(result != 0) {
                  return result;
               } else {
                  boolean wait = this.waitForResponse((long)timeout);
                  if(!wait) {
                     CommLogger.getInstance().log("W-AudioCommAdapter.txt", "tryExchangeData waitfor timeout..." + timeout);
                     return -3000;
                  }

                  return !this.dataReceived?(0 != this.errorCode?this.errorCode:-3000):0;
               }
            }
         } else {
            return -7;
         }
      }
   }

   /**
    * Repeats exchanges of one key, up to 20 tries, deciding early from the counts. It fails after
    * 3 tries with no success. From 10 tries on, it passes once 18 successes mean even a worst
    * finish reaches the threshold, and fails once 3 failures mean even a perfect finish misses it.
    * Returns 0 or -1, or -2 on a cancel or on controller codes -9 and -10.
    */
   protected int tryExchangeDataTest(byte[] mainKey, TestParam param) {
      param.reset();
      // The key length is passed as the second argument of calcWaitTimeout, where calcTimeout uses
      // it as the step.
      int waitTimeout = this.calcWaitTimeout(param.param, mainKey.length);
      CommLogger.getInstance().log("W-AudioCommAdapter.txt", "Calc ExchangeData Wait Timeout = " + waitTimeout);
      int count = 0;

      while(true) {
         int result = this.tryExchangeData(mainKey, waitTimeout);
         ++count;
         // Progress within a combination is testIndex plus the try count, so it reaches at most
         // testIndex + 20 here.
         this.listenHandler.sendProgress(this.testIndex + count, this.totalSteps);
         if(this.cancelled) {
            return -2;
         }

         switch(result) {
         case -10:
         case -9:
            return -2;
         // A success is counted here and then falls through to the shared accounting below.
         case 0:
            ++param.successCount;
         default:
            ++param.totalCount;
            param.successRate = (double)param.successCount / (double)param.totalCount;
            // maxRate is the final rate if every remaining try of the 20 succeeds, and minRate is
            // the final rate if all of them fail. Example: 7 successes in 10 tries gives a maxRate
            // of (20-10+7)/20 = 0.85, below the threshold, so the test fails now.
            double maxRate = (double)(20 - param.totalCount + param.successCount) / 20.0D;
            double minRate = (double)param.successCount / 20.0D;
            if(param.successCount == 0 && param.totalCount >= 3) {
               CommLogger.getInstance().log("W-AudioCommAdapter.txt", "tryExchangeDataTest : test continue failure");
               return -1;
            }

            if(param.totalCount >= 10) {
               if(minRate >= 0.8999999761581421D) {
                  CommLogger.getInstance().log("W-AudioCommAdapter.txt", "tryExchangeDataTest : test success early and new param = " + param.toString());
                  this.resultsByRate.put(Double.valueOf(param.successRate), param.copy());
                  return 0;
               }

               if(maxRate < 0.8999999761581421D) {
                  // An existing entry at the same rate is replaced only by a run that made more
                  // tries.
                  TestParam oldParam = (TestParam)this.resultsByRate.get(Double.valueOf(param.successRate));
                  if(oldParam != null) {
                     if(oldParam.totalCount < param.totalCount) {
                        this.resultsByRate.put(Double.valueOf(param.successRate), param.copy());
                        CommLogger.getInstance().log("W-AudioCommAdapter.txt", "tryExchangeDataTest : fail but higher rate param = " + param.toString());
                     }
                  } else {
                     this.resultsByRate.put(Double.valueOf(param.successRate), param.copy());
                     CommLogger.getInstance().log("W-AudioCommAdapter.txt", "tryExchangeDataTest : fail but first rate param  = " + param.toString());
                  }

                  CommLogger.getInstance().log("W-AudioCommAdapter.txt", "tryExchangeDataTest : test fail and new param = " + param.toString());
                  return -1;
               }
            }

            if(param.totalCount >= 20) {
               this.resultsByRate.put(Double.valueOf(param.successRate), param.copy());
               if(param.successRate >= 0.8999999761581421D) {
                  CommLogger.getInstance().log("W-AudioCommAdapter.txt", "tryExchangeDataTest : test max count for success and new param = " + param.toString());
                  return 0;
               } else {
                  CommLogger.getInstance().log("W-AudioCommAdapter.txt", "tryExchangeDataTest : test mac count for failure and new param = " + param.toString());
                  return -1;
               }
            }
         }
      }
   }

   /**
    * Clearing waiting before notify lets waitForResponse tell a real wake from a spurious one.
    */
   protected void wakeWaiter() {
      synchronized(this.waitLock) {
         this.waiting = false;
         this.waitLock.notify();
      }
   }

   // Returns true when woken before the timeout elapsed, false on timeout.
   protected boolean waitForResponse(long timeout) {
      synchronized(this.waitLock) {
         this.waiting = true;
         long now = System.currentTimeMillis();

         // Each pass waits for the full timeout. A wake counts only if waiting was cleared and
         // less than timeout has passed since the start; an interruption is printed and the loop
         // waits again.
         while(true) {
            try {
               this.waitLock.wait(timeout);
               if(System.currentTimeMillis() - now >= timeout) {
                  this.waiting = false;
                  return false;
               }
            } catch (InterruptedException ex) {
               ex.printStackTrace();
            }

            if(!this.waiting) {
               return true;
            }
         }
      }
   }

   @Override
   public synchronized boolean setListener(CommListener l) {
      // The listener cannot change while a test thread is alive; in that case the call returns
      // false.
      if(this.listenThread != null && this.listenThread.isAlive()) {
         return false;
      } else {
         this.listener = l;
         return true;
      }
   }

   protected int tryOpenDevice(AudioParam param) {
      CommLogger.getInstance().log("W-AudioCommAdapter.txt", "tryOpenDevice");
      // Opening the device uses a fixed step of 64, plus 6000 ms more on the first open of a run.
      int waitTimeout = this.calcWaitTimeout(param, 64);
      if(this.extraTimeoutEnabled) {
         waitTimeout += 6000;
      }

      CommLogger.getInstance().log("W-AudioCommAdapter.txt", "Calc OpenDevice Wait Timeout = " + waitTimeout);
      synchronized(this.waitLock) {
         this.listenHandler.sendInformation("Try open device.", param);
         if(this.controller.isOpened()) {
            if(this.cancelled) {
               CommLogger.getInstance().log("W-AudioCommAdapter.txt", "tryOpenDevice but Interrupted.");
               return -2;
            } else {
               this.resetFlags();
               CommLogger.getInstance().log("W-AudioCommAdapter.txt", "tryOpenDevice SendParameter.");
               int result = this.controller.sendParameter();
               if(result != 0) {
                  // A -10 from sendParameter is returned as -2, which makes overallTest end the
                  // whole run as interrupted.
                  if(result == -10) {
                     CommLogger.getInstance().log("W-AudioCommAdapter.txt", "tryOpenDevice SendParameter fail, because of NODEVICEDETECTED.");
                     return -2;
                  } else {
                     CommLogger.getInstance().log("W-AudioCommAdapter.txt", "tryOpenDevice SendParameter fail...");
                     return -1;
                  }
               } else {
                  CommLogger.getInstance().log("W-AudioCommAdapter.txt", "tryOpenDevice wait result.");
                  boolean wait = this.waitForResponse((long)waitTimeout);
                  if(!wait) {
                     CommLogger.getInstance().log("W-AudioCommAdapter.txt", "tryOpenDevice waitfor timeout...");
                  }

                  CommLogger.getInstance().log("W-AudioCommAdapter.txt", "tryOpenDevice wait result = " + this.parameterReceived);
                  // A timeout is only logged; the outcome depends only on whether onParameter
                  // arrived while the worker was waiting.
                  if(this.parameterReceived) {
                     this.listenHandler.sendInformation("Open device success.", param.copy());
                     return 0;
                  } else {
                     this.listenHandler.sendInformation("Open device failure.", param.copy());
                     return -1;
                  }
               }
            }
         } else {
            CommLogger.getInstance().log("W-AudioCommAdapter.txt", "tryOpenDevice is not opened...");
            return -1;
         }
      }
   }

   /**
    * Fills the keys with bytes from a Random seeded by the current time and builds the candidate
    * lists. Only keyList is cleared first, so a second call would append duplicate rates, sizes
    * and steps.
    */
   protected void initParams() {
      Random rand = new Random(System.currentTimeMillis());
      rand.nextBytes(this.key512);
      rand.nextBytes(this.key256);
      rand.nextBytes(this.key128);
      this.keyList.clear();
      this.keyList.add(this.key512);
      this.keyList.add(this.key256);
      this.keyList.add(this.key128);
      this.sampleRates.add(Integer.valueOf(44100));
      this.sampleRates.add(Integer.valueOf(48000));
      this.sampleRates.add(Integer.valueOf(22050));
      this.sampleRates.add(Integer.valueOf(96000));
      this.sampleRates.add(Integer.valueOf(50000));
      this.sampleRates.add(Integer.valueOf(32000));
      this.sampleRates.add(Integer.valueOf(47250));
      this.sampleRates.add(Integer.valueOf(50400));
      this.blockSizes.add(Integer.valueOf(3675));
      this.blockSizes.add(Integer.valueOf(1837));
      this.blockSizes.add(Integer.valueOf(918));
      this.waitSteps.add(Integer.valueOf(1000));
      this.waitSteps.add(Integer.valueOf(3300));
      this.waitSteps.add(Integer.valueOf(250));
      this.waitSteps.add(Integer.valueOf(60));
      this.waitSteps.add(Integer.valueOf(15));
      this.channelCounts.add(Integer.valueOf(1));
      this.channelCounts.add(Integer.valueOf(6));
      this.volumes.add(Float.valueOf(1.0F));
      this.volumes.add(Float.valueOf(0.2F));
      this.testIndex = 0;
      // Each key is budgeted 22 steps, which gives 66 per combination; totalSteps is 3*5*2*2*66 +
      // 1 = 3961, so progress never divides by zero.
      this.stepsPerCombo = this.keyList.size() * 22;
      this.totalSteps = this.blockSizes.size() * this.waitSteps.size() * this.channelCounts.size() * this.volumes.size() * this.stepsPerCombo + 1;
   }

   /**
    * Runs the exchange test with each key, largest first, and stops at the first pass or a cancel;
    * a failure moves on to the next, shorter key. Returns the last result, which is -1 when every
    * key fails.
    */
   protected int tryExchangeDataOverallTest(AudioParam param) {
      int result = 0;
      TestParam testParam = new TestParam(this);
      Iterator itor = this.keyList.iterator();

      while(itor.hasNext()) {
         byte[] key = (byte[])itor.next();
         // The data length of exchangeParam is set to this key's length, and the test works on a
         // copy of it.
         param.setDataLength((short)key.length);
         testParam.param = param.copy();
         this.listenHandler.sendInformation("Try test exchange data.", param.copy());
         result = this.tryExchangeDataTest(key, testParam);
         this.listenHandler.sendProgress(this.testIndex + 20, this.totalSteps);
         switch(result) {
         case -2:
            this.listenHandler.sendInformation("Test exchange data interrupted," + testParam.toString(), testParam.param.copy());
            return result;
         case -1:
            this.listenHandler.sendInformation("Test exchange data fail," + testParam.toString(), testParam.param.copy());
            break;
         case 0:
            this.listenHandler.sendInformation("Test exchange data success," + testParam.toString(), testParam.param.copy());
            return result;
         default:
            CommLogger.getInstance().log("W-AudioCommAdapter.txt", "tryExchangeDataOverallTest : tryExchangeDataTest return value error : " + result);
         }
      }

      return result;
   }

   @Override
   public synchronized boolean start() {
      // A run starts only when a listener is set, no test thread is alive, and both a controller
      // and a context are present.
      if(this.listener != null && (this.listenThread == null || !this.listenThread.isAlive()) && this.controller != null && this.context != null) {
         this.startThread();
         return true;
      } else {
         return false;
      }
   }

   @Override
   public synchronized void stop() {
      this.stopThread();
   }

   /**
    * The handler must exist before the worker starts, because the worker reports through it from
    * its first step; getLooper waits until the handler thread's looper is ready.
    */
   protected synchronized void startThread() {
      this.cancelled = false;
      this.resultsByRate.clear();
      this.testIndex = 0;
      this.handlerThread = new HandlerThread("Robert.AudioCommAdapter.CommAdaptListenHandlerThread");
      this.handlerThread.setDaemon(true);
      this.handlerThread.start();
      this.listenHandler = new AdapterListenHandler(this, this.handlerThread.getLooper());
      this.listenThread = new AdapterListenThread(this);
      this.listenThread.setDaemon(true);
      this.listenThread.start();
   }

   /**
    * Runs either on the caller's thread or on the handler thread after requestStop. It cancels the
    * run, wakes a worker blocked in waitForResponse and quits the looper, then waits up to 20 s
    * for the worker unless it is called from the worker itself.
    */
   protected synchronized void stopThread() {
      this.cancelled = true;
      this.wakeWaiter();
      if(this.handlerThread != null) {
         this.handlerThread.getLooper().quit();
         this.handlerThread = null;
      }

      if(this.listenThread != null) {
         if(Thread.currentThread().getId() != this.listenThread.getId() && this.listenThread.isAlive()) {
            try {
               this.listenThread.join(20000L);
            } catch (InterruptedException ex) {
               ex.printStackTrace();
            }
         }

         this.listenThread = null;
      }

      // When this follows requestStop, the completion message was already handled on the same
      // looper, so clearing the results here does not lose the reported result.
      if(this.resultsByRate != null) {
         this.resultsByRate.clear();
      }

   }

   /**
    * Walks volume, then channel count, block size and wait step, which is 60 combinations with the
    * initial lists. Returns 0 at the first combination whose exchange test passes and -2 as soon
    * as a step is interrupted; otherwise it returns the last combination's result.
    */
   protected int overallTest() {
      this.extraTimeoutEnabled = true;
      int result = -1;
      Iterator volumeItor = this.volumes.iterator();

      while(volumeItor.hasNext()) {
         float volume = ((Float)volumeItor.next()).floatValue();
         Iterator channelItor = this.channelCounts.iterator();

         while(channelItor.hasNext()) {
            int channels = ((Integer)channelItor.next()).intValue();
            Iterator blockItor = this.blockSizes.iterator();

            while(blockItor.hasNext()) {
               int blockSize = ((Integer)blockItor.next()).intValue();
               Iterator stepItor = this.waitSteps.iterator();

               while(stepItor.hasNext()) {
                  int waitStep = ((Integer)stepItor.next()).intValue();
                  this.exchangeParam.setVolume(volume);
                  this.exchangeParam.setChannelCount(channels);
                  this.exchangeParam.setBlockSize((short)blockSize);
                  this.exchangeParam.setWaitStep((short)waitStep);
                  this.exchangeParam.setDataLength((short)512);
                  result = this.tryOpenController(this.exchangeParam);
                  // Progress marks testIndex + 1 after the controller step and testIndex + 2 after
                  // the device step.
                  this.listenHandler.sendProgress(this.testIndex + 1, this.totalSteps);
                  if(result == 0) {
                     result = this.tryOpenDevice(this.exchangeParam);
                     this.listenHandler.sendProgress(this.testIndex + 2, this.totalSteps);
                     if(result == 0) {
                        // Once the first device open succeeds, later combinations drop the 6000 ms
                        // extra.
                        this.extraTimeoutEnabled = false;
                        result = this.tryExchangeDataOverallTest(this.exchangeParam);
                        if(result == 0) {
                           return result;
                        }
                     }
                  }

                  // A combination that does not pass still uses up its full 66-step budget, which
                  // keeps progress in line with totalSteps.
                  this.testIndex += this.stepsPerCombo;
                  this.listenHandler.sendProgress(this.testIndex, this.totalSteps);
                  if(-2 == result) {
                     return result;
                  }
               }
            }
         }
      }

      return result;
   }

   public void onCancel(byte[] errmsg) {
      CommLogger.getInstance().log("W-AudioCommAdapter.txt", "onCancel");
   }

   public void onData(byte[] buf) {
      CommLogger.getInstance().log("W-AudioCommAdapter.txt", "onData");
      synchronized(this.waitLock) {
         // Data is accepted only while the worker is waiting; a reply that arrives after a timeout
         // is ignored.
         if(this.waiting) {
            this.dataReceived = true;
            this.wakeWaiter();
            CommLogger.getInstance().log("W-AudioCommAdapter.txt", "onData len = " + buf.length);
         }

      }
   }

   public void onDevicePlugged() {
      CommLogger.getInstance().log("W-AudioCommAdapter.txt", "onDevicePlugged");
   }

   public void onDeviceUnplugged() {
      CommLogger.getInstance().log("W-AudioCommAdapter.txt", "onDeviceUnplugged");
   }

   public void onError(int errcode, String errmsg) {
      CommLogger.getInstance().log("W-AudioCommAdapter.txt", "onError");
      synchronized(this.waitLock) {
         // Unlike onData, an error is recorded and wakes the worker even when nobody is waiting;
         // the next resetFlags clears it.
         this.errorCode = errcode;
         this.wakeWaiter();
         CommLogger.getInstance().log("W-AudioCommAdapter.txt", "onError - code = " + errcode + " " + errmsg);
      }
   }

   public void onMessage(byte[] buf) {
      CommLogger.getInstance().log("W-AudioCommAdapter.txt", "onMessage");
   }

   public void onParameter(byte[] buf) {
      CommLogger.getInstance().log("W-AudioCommAdapter.txt", "onParameter");
      synchronized(this.waitLock) {
         if(this.waiting) {
            // As with onData, a parameter reply counts only while the worker is waiting;
            // tryOpenDevice reads parameterReceived after the wait.
            this.parameterReceived = true;
            this.wakeWaiter();
            CommLogger.getInstance().log("W-AudioCommAdapter.txt", "onParameter len = " + buf.length);
         }

      }
   }

   public void onSend(byte sendType) {
      CommLogger.getInstance().log("W-AudioCommAdapter.txt", "onSend type = " + sendType);
   }

   public void onShutdown(byte[] buf) {
      CommLogger.getInstance().log("W-AudioCommAdapter.txt", "onShutdown");
   }
}
