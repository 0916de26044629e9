/*
 * Item-click handler for the BankPoint list that sends the clicked entry back to the caller. It
 * passes the entry's bank_name and line_number as BANK_NAME and LINE_NUMBER extras with RESULT_OK,
 * then finishes.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.lorsaria.app.view.model.BankModel;

import java.util.Map;

class BankPointItemClickListener implements AdapterView.OnItemClickListener {
    final BankPoint bankPoint;

    BankPointItemClickListener(BankPoint bankPoint) {
        this.bankPoint = bankPoint;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The BankModel only carries the two map values to the Intent; line_number is stored
        // through setBankId.
        BankModel entity = new BankModel();
        // While the search box has text the list shows filteredList, otherwise pointList (see
        // BankPointTextWatcher), so the same test decides which list the position indexes. For
        // example, with a term typed, position 0 is the first match, not the first entry of
        // pointList.
        if (!TextUtils.isEmpty(this.bankPoint.searchEdit.getText().toString())) {
            entity.setName(((Map) this.bankPoint.filteredList.get(position)).get("bank_name").toString());
            entity.setBankId(((Map) this.bankPoint.filteredList.get(position)).get("line_number").toString());
        } else {
            entity.setName(((Map) this.bankPoint.pointList.get(position)).get("bank_name").toString());
            entity.setBankId(((Map) this.bankPoint.pointList.get(position)).get("line_number").toString());
        }
        Intent intent = new Intent();
        intent.putExtra("BANK_NAME", entity.getName().toString());
        intent.putExtra("LINE_NUMBER", entity.getBankId().toString());
        this.bankPoint.setResult(Activity.RESULT_OK, intent);
        this.bankPoint.finish();
    }
}
