/*
 * Result handler for a BankPointBackUp request that only writes the returned map to the error log
 * and leaves the screen unchanged.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;

import java.util.Map;

class BankPointBackUpCallback implements ResultHandler {
    final BankPointBackUp bankPointBackUp;

    BankPointBackUpCallback(BankPointBackUp bankPointBackUp) {
        this.bankPointBackUp = bankPointBackUp;
    }

    @Override
    public void onResult(Map map) {
        LogUtils.logError(map.toString());
    }
}
