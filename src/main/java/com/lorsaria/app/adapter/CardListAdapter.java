/*
 * Lists bank cards from a list of maps, one row per map showing its "subscribername" and
 * "accountno" values and an icon picked from "cardtype". The list is kept by reference, so the
 * caller's later changes appear once the adapter is notified.
 */
package com.lorsaria.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsaria.mpos_individual.R;

import java.util.List;
import java.util.Map;

public class CardListAdapter extends BaseAdapter {
	
	private Context context;
	private List data;
	
	public CardListAdapter(Context context, List data){
		this.context = context;
		this.data = data;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row layout is inflated on every call; when convertView is reused, this new view is
		// dropped.
		View view = View.inflate(context, R.layout.card_list_item, null);
		CardItemHolder holder = null;
		if(convertView == null){
			holder = new CardItemHolder(this);
			holder.bankName = (TextView)view.findViewById(R.id.tv_bank_name);
			holder.cardNo = (TextView)view.findViewById(R.id.tv_card_no);
			holder.bankIcon = (ImageView)view.findViewById(R.id.iv_bank_icon);
			view.setTag(holder);
		}else{
			view = convertView;
			holder = (CardItemHolder)view.getTag();
		}
		holder.bankName.setText(((Map)data.get(position)).get("subscribername").toString());
		holder.cardNo.setText(((Map)data.get(position)).get("accountno").toString());
		// A cardtype of "20" gets the debit icon and any other value the credit icon; all three
		// keys must be present, as toString is called directly.
		holder.bankIcon.setImageResource(((Map)data.get(position)).get("cardtype").toString().equals("20") ? R.drawable.icon_debit_card : R.drawable.icon_credit_card);
		return view;
	}

}
