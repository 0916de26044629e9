/*
 * Answer handler attached to WorkKeySafeCallback's failure dialog; onResult is empty, so the
 * user's answer triggers no further step.
 */
package com.lorsaria.app.callback;

import com.lorsaria.common.callback.BooleanCallback;

class WorkKeySafeDismissCallback implements BooleanCallback {

    final WorkKeySafeCallback workKeySafeCallback;

    WorkKeySafeDismissCallback(WorkKeySafeCallback workkeysafecallback) {
        super();
        workKeySafeCallback = workkeysafecallback;
    }

    @Override
    public void onResult(boolean flag) {
    }

}
