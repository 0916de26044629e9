/*
 * Shows short toast messages through the application context, fetched once when the class loads
 * and then reused.
 */
package com.lorsaria.common.utils;

import android.content.Context;
import android.widget.Toast;

import com.lorsaria.common.activity.BaseApplication;

public class ToastUtils {

    private static Context appContext = BaseApplication.getContext();

    public static void showToast(String message) {
        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
    }
}
