/*
 * An empty RelativeLayout subclass that adds no behaviour beyond the two standard constructors;
 * its shared static counter starts at one.
 */
package com.lorsaria.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.concurrent.atomic.AtomicInteger;

public class PhotoUploadUtil extends RelativeLayout {

    private static final AtomicInteger idCounter = new AtomicInteger(1);

    public PhotoUploadUtil(Context context) {
        super(context);
    }

    public PhotoUploadUtil(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
