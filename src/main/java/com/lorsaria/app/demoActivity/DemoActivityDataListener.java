/*
 * Result handler for DemoActivity that writes each result map it receives to the info log and does
 * nothing else.
 */
package com.lorsaria.app.demoActivity;

import java.util.Map;

import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;

class DemoActivityDataListener implements ResultHandler {

    final DemoActivity activity;

    DemoActivityDataListener(DemoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Map dataMap) {
        LogUtils.logInfo(dataMap.toString());
    }
}
