/*
 * Watches the saNameEdit field of AddBusiness and clears it as soon as its text holds a special
 * character, a letter or a digit, leaving a red hint in its place.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.text.Editable;
import android.text.TextWatcher;

import com.lorsaria.common.utils.FormatUtils;
import com.lorsaria.mpos_individual.R;

class ChineseInputWatcher implements TextWatcher {

    final AddBusiness owner;

    ChineseInputWatcher(AddBusiness business) {
        this.owner = business;
    }

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        String text = String.valueOf(sequence);
        boolean hasSpecial = FormatUtils.hasSpecialChar(text);
        boolean hasLetterOrDigit = FormatUtils.containsLetterOrDigit(text);
        FormatUtils.containsChinese(text);
        // Because | binds tighter than &&, the test reads as: text not empty and at least one of
        // the two checks true. Clearing the field fires this watcher again with empty text, and
        // the first test stops that second pass.
        if (!text.equals("") && hasSpecial | hasLetterOrDigit) {
            this.owner.saNameEdit.setText("");
            this.owner.saNameEdit.setHint("只能输入中文");
            this.owner.saNameEdit.setHintTextColor(this.owner.getResources().getColor(R.color.transparent_red));
        }
    }
}
