/*
 * Main-thread side of the image viewer's download. Message 1 shows the bitmap that the worker
 * stored in activity.bitmap, scaled to fit, and message 2 toasts a load failure.
 */
package com.lorsaria.app.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.lorsaria.common.utils.ToastUtils;

class ImageLoadHandler extends Handler {

    final ImageShowActivity activity;

    ImageLoadHandler(ImageShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // If bitmap is null because the stream could not be decoded, the view stays
                // unchanged and no toast appears.
                if (activity.bitmap != null) {
                    activity.imageView.setImageBitmap(activity.bitmap);
                    activity.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                break;

            case 2:
                ToastUtils.showToast("图片加载失败");
                break;

        }
    }

}
