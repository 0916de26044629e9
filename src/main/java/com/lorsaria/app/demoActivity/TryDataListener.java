/*
 * Result handler for DemoTryActivity1 that writes each result map it receives to the info log and
 * does nothing else.
 */
package com.lorsaria.app.demoActivity;

import java.util.Map;

import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;

class TryDataListener implements ResultHandler {

    final DemoTryActivity1 activity;

    TryDataListener(DemoTryActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Map dataMap) {
        LogUtils.logInfo(dataMap.toString());
    }
}
