/*
 * Item-click handler for the BankName tag list that passes the clicked position straight to the
 * screen's scrollToTag.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.view.View;
import android.widget.AdapterView;

class BankNameItemClickListener implements AdapterView.OnItemClickListener {
    final BankName bankName;

    BankNameItemClickListener(BankName bankName) {
        this.bankName = bankName;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.bankName.scrollToTag(position);
    }
}
