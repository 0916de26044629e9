/*
 * Answer handler for WorkKeyCallback's failure dialog; onResult does nothing, so either answer
 * ends the flow there.
 */
package com.lorsaria.app.callback;

import com.lorsaria.common.callback.BooleanCallback;

class WorkKeyDismissCallback implements BooleanCallback {

    final WorkKeyCallback workKeyCallback;

    WorkKeyDismissCallback(WorkKeyCallback workkeycallback) {
        super();
        workKeyCallback = workkeycallback;
    }

    @Override
    public void onResult(boolean flag) {
    }

}
