/*
 * Adapter that draws BankModel rows for the BankName screen. It inflates item_bank_list with the
 * screen as context and caches the two text views in a BankNameViewHolder. bindView then fills the
 * cached views for each position, reading the item through getItem.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.lorsaria.app.adapter.BaseHolderAdapter;
import com.lorsaria.app.adapter.ViewHolder;
import com.lorsaria.app.view.model.BankModel;
import com.lorsaria.mpos_individual.R;

class BankNameAdapter extends BaseHolderAdapter {
    final BankName bankName;

    BankNameAdapter(BankName bankName) {
        this.bankName = bankName;
    }

    @Override
    protected View createView(ViewGroup parent) {
        // Passing attachToRoot false lets the list attach the row itself, while parent still
        // supplies the layout params.
        return LayoutInflater.from(this.bankName).inflate(R.layout.item_bank_list, parent, false);
    }

    @Override
    protected ViewHolder createHolder(View view) {
        BankNameViewHolder holder = new BankNameViewHolder(this);
        holder.nameText = (TextView)view.findViewById(R.id.text001);
        holder.numberText = (TextView)view.findViewById(R.id.text002);
        return holder;
    }

    @Override
    protected void bindView(int position, View view, ViewHolder holder) {
        BankModel entity = (BankModel)this.getItem(position);
        // A null item, or a holder of another ViewHolder type, leaves the row as it was.
        if (entity != null && holder != null && holder instanceof BankNameViewHolder) {
            BankNameViewHolder viewHolder = (BankNameViewHolder)holder;
            // bankCode shows only when the entry is checked and the code is non-null. Otherwise
            // the view is set GONE, so a recycled row never keeps a code from an earlier item.
            if (entity.bankCode != null && entity.checked) {
                viewHolder.nameText.setVisibility(View.VISIBLE);
                viewHolder.nameText.setText(entity.bankCode);
            } else {
                viewHolder.nameText.setVisibility(View.GONE);
            }
            viewHolder.numberText.setText(entity.getName());
        }
    }

    @Override
    public Filter getFilter() {
        return new BankNameFilter(this);
    }
}
