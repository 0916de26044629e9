/*
 * Background worker that opens imagePath as a URL stream, decodes it into activity.bitmap and
 * reports the outcome to ImageLoadHandler through uiHandler.
 */
package com.lorsaria.app.activity;

import android.graphics.BitmapFactory;
import android.os.Message;

import java.net.URL;

class ImageLoadRunnable implements Runnable {

    final ImageShowActivity activity;

    ImageLoadRunnable(ImageShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Runs off the main thread and reports back through uiHandler: 1 when done, 2 on any
        // exception.
        try {
            URL url=new URL(activity.imagePath);
            // The bitmap is stored before message 1 is sent, so the handler can read it. A null
            // decode result still sends message 1.
            activity.bitmap= BitmapFactory.decodeStream(url.openStream());
            Message msg = new Message();
            msg.what = 1;
            activity.uiHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.what = 2;
            activity.uiHandler.sendMessage(msg);
        }
    }
}
