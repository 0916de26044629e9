/*
 * Background task that downloads the image at owner.idCardPath, decodes it into owner.photo and
 * reports to owner.handler. It sends message 1 on success, and message 2 if building the URL,
 * opening, reading or decoding throws.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.graphics.BitmapFactory;
import android.os.Message;

import java.net.URL;

class ImageLoadRunnable implements Runnable {
    private final SalesInfoCheck owner;

    ImageLoadRunnable(SalesInfoCheck owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            URL newurl = new URL(owner.idCardPath);
            // Network I/O happens here, so this runs off the main thread; the view itself is
            // touched only by the handler.
            owner.photo = BitmapFactory.decodeStream(newurl.openStream());
            Message msg = new Message();
            msg.what = 1;
            owner.handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.what = 2;
            owner.handler.sendMessage(msg);
        }
    }
}
