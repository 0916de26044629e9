/*
 * Item-click handler that returns the chosen bank to the calling screen. It reads the BankModel at
 * the clicked position from bankAdapter and puts its name and id into the result Intent as
 * BANK_NAME and BANK_NO. It then sets RESULT_OK and finishes.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lorsaria.app.view.model.BankModel;

class BankNameResultListener implements AdapterView.OnItemClickListener {
    final BankName bankName;

    BankNameResultListener(BankName bankName) {
        this.bankName = bankName;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BankModel entity = (BankModel)this.bankName.bankAdapter.getItem(position);
        // A null item sets no result and leaves the screen open.
        if (entity != null) {
            Intent intent = new Intent();
            intent.putExtra("BANK_NAME", entity.getName());
            intent.putExtra("BANK_NO", entity.getBankId());
            this.bankName.setResult(Activity.RESULT_OK, intent);
            this.bankName.finish();
        }
    }
}
