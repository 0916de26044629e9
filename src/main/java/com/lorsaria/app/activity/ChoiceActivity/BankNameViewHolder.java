/*
 * Holds the two text views of one bank row; createHolder fills it once and bindView reuses it for
 * each item later shown in that row.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.widget.TextView;

import com.lorsaria.app.adapter.ViewHolder;

class BankNameViewHolder implements ViewHolder {
    public TextView numberText;
    public TextView nameText;
    final BankNameAdapter adapter;

    BankNameViewHolder(BankNameAdapter adapter) {
        this.adapter = adapter;
    }
}
