/*
 * Answer handler for the dialog NetErrorCallback shows on an empty reply; it holds that callback
 * to reach the QposManager it was built with.
 */
package com.lorsaria.app.callback;

import com.lorsaria.common.callback.BooleanCallback;

class NetErrorRetryCallback implements BooleanCallback {

    final NetErrorCallback netErrorCallback;

    NetErrorRetryCallback(NetErrorCallback neterrorcallback) {
        this.netErrorCallback = neterrorcallback;
    }

    @Override
    public void onResult(boolean flag) {
        // Only a confirmation retries, through QposManager.queryUserInfo.
        if (flag) {
            netErrorCallback.activity.queryUserInfo();
        }
    }

}
