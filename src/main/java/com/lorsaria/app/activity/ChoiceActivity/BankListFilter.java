/*
 * Filter returned by BankListAdapter.getFilter; a new instance is built on each call and keeps a
 * reference to the adapter that created it.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.widget.Filter;

class BankListFilter extends Filter {

   final BankListAdapter owner;

   BankListFilter(BankListAdapter adapter) {
      this.owner = adapter;
   }

   protected FilterResults performFiltering(CharSequence constraint) {
      return null;
   }

   protected void publishResults(CharSequence constraint, FilterResults results) {
   }
}
