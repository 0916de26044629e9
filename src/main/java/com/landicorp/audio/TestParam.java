/*
 * Holds the counters of one repeated exchange test together with the parameters it ran with.
 * tryExchangeDataTest resets and updates the counts, and stores copies in the adapter's result
 * map, with the AudioParam copied as well, so later tests do not change entries already recorded.
 */
package com.landicorp.audio;

import com.landicorp.param.AudioParam;
import com.landicorp.robert.comm.control.CommLogger;

class TestParam implements Cloneable {
   /**
    * These constants hold the same values as the literals tryExchangeDataTest uses for its
    * threshold and try limits.
    */
   public static final double MAX_SUCCESS_RATE = 0.8999999761581421D;
   public static final int MIN_TEST_COUNT = 10;
   public static final int MAX_TEST_COUNT = 20;
   public static final int MIN_FAILURE_COUNT = 3;
   final AudioCommAdapter owner;
   public int successCount;
   public int totalCount;
   public double successRate;
   public AudioParam param;

   TestParam(AudioCommAdapter adapter) {
      this.owner = adapter;
      this.successCount = 0;
      this.totalCount = 0;
      this.successRate = 0.0D;
      this.param = new AudioParam();
   }

   public TestParam copy() {
      TestParam result = null;

      try {
         // clone copies the counts and shares owner, while param gets its own copy.
         result = (TestParam)super.clone();
         if(this.param != null) {
            result.param = this.param.copy();
         } else {
            result.param = null;
         }
      } catch (CloneNotSupportedException ex) {
         ex.printStackTrace();
         CommLogger.getInstance().log("W-AudioCommAdapter.txt", "TestParam clone throw CloneNotSupportedException : " + ex.getMessage());
         result = null;
      }

      return result;
   }

   public void reset() {
      this.successCount = 0;
      this.totalCount = 0;
      this.successRate = 0.0D;
   }

   public Object clone() {
      return this.copy();
   }

   public String toString() {
      String result = super.toString() + " { successCount = " + this.successCount + " totalCount = " + this.totalCount + " successRate = " + this.successRate;
      if(this.param != null) {
         result = result + this.param.toString();
      }

      result = result + " } ";
      return result;
   }
}
