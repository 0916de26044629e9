/*
 * Callback for the network-error dialog that UploadResponseCallback raises on an empty reply map.
 * Any result simply cancels UploadPhoto's dialog.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import com.lorsaria.common.callback.BooleanCallback;

class NetErrorDismissCallback implements BooleanCallback {
        final UploadResponseCallback parent;

        NetErrorDismissCallback(UploadResponseCallback uploadResponseCallback) {
            parent = uploadResponseCallback;
        }

        @Override
        public void onResult(boolean b) {
            parent.activity.dialog.cancel();
        }
    }
