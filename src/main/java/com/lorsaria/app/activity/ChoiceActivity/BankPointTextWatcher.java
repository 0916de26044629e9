/*
 * Live search for the BankPoint list. On each text change it rebuilds what the list shows and
 * swaps a new DeviceListAdapter into bankListView. Non-empty text keeps the entries whose
 * bank_name contains the text as a case-sensitive substring, in their original order. Empty text
 * shows the full pointList again.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.lorsaria.app.adapter.DeviceListAdapter;
import com.lorsaria.mpos_individual.R;

import java.util.ArrayList;
import java.util.Map;

class BankPointTextWatcher implements TextWatcher {
    final BankPoint bankPoint;

    BankPointTextWatcher(BankPoint bankPoint) {
        this.bankPoint = bankPoint;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!TextUtils.isEmpty(s.toString())) {
            String keyWord = s.toString();
            // A new list is built on every change, so BankPointItemClickListener always indexes
            // the latest matches. For example, typing "North" over "North", "South", "Northeast"
            // leaves positions 0 and 1 for North and Northeast.
            this.bankPoint.filteredList = new ArrayList();
            int i = 0;
            while (i < this.bankPoint.pointList.size()) {
                if (((Map)this.bankPoint.pointList.get(i)).get("bank_name").toString().contains(keyWord)) {
                    this.bankPoint.filteredList.add(this.bankPoint.pointList.get(i));
                }
                ++i;
            }
            String[] listfrom = new String[]{"bank_name"};
            int[] listto = new int[]{R.id.tv_bank_name};
            DeviceListAdapter listAdapter = new DeviceListAdapter(this.bankPoint, this.bankPoint.filteredList, R.layout.bank_point_item, listfrom, listto);
            this.bankPoint.bankListView.setAdapter(listAdapter);
        } else {
            String[] listfrom = new String[]{"bank_name"};
            int[] listto = new int[]{R.id.tv_bank_name};
            DeviceListAdapter listAdapter = new DeviceListAdapter(this.bankPoint, this.bankPoint.pointList, R.layout.bank_point_item, listfrom, listto);
            this.bankPoint.bankListView.setAdapter(listAdapter);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
