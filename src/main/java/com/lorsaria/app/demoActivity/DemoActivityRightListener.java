/*
 * Right title-bar click callback for DemoActivity; when it fires, it writes one fixed info log
 * line and changes no state.
 */
package com.lorsaria.app.demoActivity;

import com.lorsaria.common.callback.ClickListener;
import com.lorsaria.common.utils.LogUtils;

class DemoActivityRightListener implements ClickListener {

    final DemoActivity activity;

    DemoActivityRightListener(DemoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        LogUtils.logInfo("RightButtonClickListener onClick");
    }
}
