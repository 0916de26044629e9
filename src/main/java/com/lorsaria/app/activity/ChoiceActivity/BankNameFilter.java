/*
 * Filter handed out by BankNameAdapter.getFilter, a new instance on every call, keeping a
 * reference to the adapter that created it.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.widget.Filter;

class BankNameFilter extends Filter {
    final BankNameAdapter adapter;

    BankNameFilter(BankNameAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected Filter.FilterResults performFiltering(CharSequence charSequence) {
        return null;
    }

    @Override
    protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
    }
}
