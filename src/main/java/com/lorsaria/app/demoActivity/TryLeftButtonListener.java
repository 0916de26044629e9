/*
 * Left title-bar callback for DemoTryActivity1; when it fires, it writes one fixed info log line
 * and changes no state.
 */
package com.lorsaria.app.demoActivity;

import com.lorsaria.common.callback.VoidCallback;
import com.lorsaria.common.utils.LogUtils;

class TryLeftButtonListener implements VoidCallback {

    final DemoTryActivity1 activity;

    TryLeftButtonListener(DemoTryActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public void onDone() {
        LogUtils.logInfo("LeftButtonClickListener upButtonOnClick");
    }
}
