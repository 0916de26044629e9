/*
 * Main-thread handler for SalesInfoCheck that receives the outcome of ImageLoadRunnable. Message 1
 * shows the downloaded photo, and message 2 shows an error dialog.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.os.Handler;
import android.os.Message;

import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.mpos_individual.R;

class ImageHandler extends Handler {
    final SalesInfoCheck owner;

    ImageHandler(SalesInfoCheck owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // photo can be null even after message 1, because the decoder returns null for
                // data it cannot read. In that case the view is left unchanged.
                if (owner.photo != null) {
                    owner.salesImage.setImageBitmap(owner.photo);
                }
                break;
            case 2:
                // The dialog is kept in owner.messageDialog so that ImageErrorDismissListener
                // cancels this same instance.
                owner.messageDialog = new MessageDialog(owner, owner.getResources().getString(R.string.tips_image_error));
                owner.messageDialog.setCallback(new ImageErrorDismissListener(this));
                owner.messageDialog.show();
                break;
            default:
                break;
        }
    }
}
