/*
 * Holder for one bank row: createHolder fills the two text views once, and bindView later reads
 * them instead of searching the row again.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.widget.TextView;

import com.lorsaria.app.adapter.ViewHolder;

class BankListViewHolder implements ViewHolder {

   final BankListAdapter owner;
   public TextView nameView;
   public TextView detailView;


   BankListViewHolder(BankListAdapter adapter) {
      this.owner = adapter;
   }
}
