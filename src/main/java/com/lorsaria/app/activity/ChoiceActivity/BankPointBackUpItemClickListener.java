/*
 * Item-click handler for the BankPointBackUp tag list that forwards the clicked position to
 * scrollToTag, mirroring BankNameItemClickListener for the other screen.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.view.View;
import android.widget.AdapterView;

class BankPointBackUpItemClickListener implements AdapterView.OnItemClickListener {
    final BankPointBackUp bankPointBackUp;

    BankPointBackUpItemClickListener(BankPointBackUp bankPointBackUp) {
        this.bankPointBackUp = bankPointBackUp;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.bankPointBackUp.scrollToTag(position);
    }
}
