/*
 * Handles the bank-point query reply. When a non-empty reply has return_code "0000", it stores
 * adlist as pointList and shows each entry's bank_name in tv_bank_name through a new
 * DeviceListAdapter.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import com.lorsaria.app.adapter.DeviceListAdapter;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.mpos_individual.R;

import java.util.List;
import java.util.Map;

class BankPointQueryCallback implements ResultHandler {
    final BankPoint bankPoint;

    BankPointQueryCallback(BankPoint bankPoint) {
        this.bankPoint = bankPoint;
    }

    @Override
    public void onResult(Map map) {
        // A null or empty reply, or any other return code, leaves the list and search untouched.
        if (map != null && map.size() > 0) {
            if (map.get("return_code").toString().equals("0000")) {
                LogUtils.logInfo("K103下送:" + map.toString());
                this.bankPoint.pointList = (List) map.get("adlist");
                String[] listfrom = new String[]{"bank_name"};
                int[] listto = new int[]{R.id.tv_bank_name};
                DeviceListAdapter listAdapter = new DeviceListAdapter(this.bankPoint, this.bankPoint.pointList, R.layout.bank_point_item, listfrom, listto);
                this.bankPoint.bankListView.setAdapter(listAdapter);
                // The search watcher is attached only after pointList is set, because
                // BankPointTextWatcher walks pointList on every text change.
                this.bankPoint.addSearchWatcher();
            }
        }
    }
}
