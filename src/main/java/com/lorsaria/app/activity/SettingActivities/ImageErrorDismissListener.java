/*
 * Callback for the image-load error dialog. Whatever the result, it cancels the messageDialog
 * stored on the SalesInfoCheck that owns the ImageHandler.
 */
package com.lorsaria.app.activity.SettingActivities;

import com.lorsaria.common.callback.BooleanCallback;

class ImageErrorDismissListener implements BooleanCallback {
    private final ImageHandler owner;

    ImageErrorDismissListener(ImageHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(boolean cancel) {
        owner.owner.messageDialog.cancel();
    }
}
