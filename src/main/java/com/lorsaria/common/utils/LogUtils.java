/*
 * Writes debug, info and error messages to the Android log, always under the tag LogUtils taken
 * from the class's simple name.
 */
package com.lorsaria.common.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtils{

    /**
     * debug
     */
   public static void logDebug(String msg){
      Log.d(LogUtils.class.getSimpleName(), msg);
   }

    /**
     * info
     */
   public static void logInfo(String msg){
      Log.i(LogUtils.class.getSimpleName(), msg);
   }

    /**
     * error
     */
    public static void logError(String msg){
       Log.e(LogUtils.class.getSimpleName(),msg);
    }

}
