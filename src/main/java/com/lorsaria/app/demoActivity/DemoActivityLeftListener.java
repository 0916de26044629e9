/*
 * Left title-bar callback for DemoActivity; when it fires, it writes one fixed info log line and
 * changes no state.
 */
package com.lorsaria.app.demoActivity;

import com.lorsaria.common.callback.VoidCallback;
import com.lorsaria.common.utils.LogUtils;

class DemoActivityLeftListener implements VoidCallback {

    final DemoActivity activity;

    DemoActivityLeftListener(DemoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDone() {
        LogUtils.logInfo("LeftButtonClickListener upButtonOnClick");
    }
}
