/*
 * Stores the application context in a static field when the app starts, and closes screens by
 * popping a fragment back stack or finishing the activity.
 */
package com.lorsaria.common.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.lorsaria.mpos_individual.R;

public class BaseApplication extends Application
{
    private static Context context;

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static void finishActivity(Activity context, FragmentManager supportFragmentManager) {
        if (context != null && supportFragmentManager != null ) {
            // With fragments on the back stack only the top one is popped; the activity finishes
            // only when the stack is empty.
            if (supportFragmentManager.getBackStackEntryCount() > 0) {
                supportFragmentManager.popBackStack();
            } else {
                context.finish();
                context.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        }
        else if (context != null) {
            context.finish();
            context.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }


}
