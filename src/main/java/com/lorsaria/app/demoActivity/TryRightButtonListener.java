/*
 * Right title-bar click callback for DemoTryActivity1; when it fires, it writes one fixed info log
 * line and changes no state.
 */
package com.lorsaria.app.demoActivity;

import com.lorsaria.common.callback.ClickListener;
import com.lorsaria.common.utils.LogUtils;

class TryRightButtonListener implements ClickListener {

    final DemoTryActivity1 activity;

    TryRightButtonListener(DemoTryActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        LogUtils.logInfo("RightButtonClickListener onClick");
    }
}
