/*
 * Adapts BankModel items into rows of item_bank_list for a list shown by BankPointBackUp.
 * createView inflates a row and createHolder keeps its two text views in a BankListViewHolder.
 * bindView fills those views from the item at a position, and the BaseHolderAdapter base class
 * decides when each is called. getFilter hands out a new BankListFilter on every call.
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

class BankListAdapter extends BaseHolderAdapter {

   /**
    * Activity used as the context for inflating rows.
    */
   final BankPointBackUp owner;


   BankListAdapter(BankPointBackUp activity) {
      this.owner = activity;
   }

   protected View createView(ViewGroup parent) {
      return LayoutInflater.from(this.owner).inflate(R.layout.item_bank_list, parent, false);
   }

   protected ViewHolder createHolder(View view) {
      BankListViewHolder holder = new BankListViewHolder(this);
      holder.nameView = (TextView)view.findViewById(R.id.text001);
      holder.detailView = (TextView)view.findViewById(R.id.text002);
      return holder;
   }

   protected void bindView(int position, View view, ViewHolder viewHolder) {
      BankModel item = (BankModel)this.getItem(position);
      if(item != null && viewHolder != null && viewHolder instanceof BankListViewHolder) {
         BankListViewHolder holder = (BankListViewHolder)viewHolder;
         // The code line appears only for a checked item that has a bank code. The else branch
         // hides it explicitly, so a reused row never keeps an earlier item's code.
         if(item.bankCode != null && item.checked) {
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameView.setText(item.bankCode);
         } else {
            holder.nameView.setVisibility(View.GONE);
         }

         holder.detailView.setText(item.getName());
      }
   }

   public Filter getFilter() {
      return new BankListFilter(this);
   }
}
