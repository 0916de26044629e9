/*
 * Answer handler for NetErrorCallback's failure-code dialog; either answer is ignored and no
 * further action follows.
 */
package com.lorsaria.app.callback;

import com.lorsaria.common.callback.BooleanCallback;

class NetErrorDismissCallback implements BooleanCallback {

    final NetErrorCallback netErrorCallback;

    NetErrorDismissCallback(NetErrorCallback neterrorcallback) {
        this.netErrorCallback = neterrorcallback;
    }

    @Override
    public void onResult(boolean flag) {
    }

}
