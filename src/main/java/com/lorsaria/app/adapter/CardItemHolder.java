/*
 * Caches one card row's bank name, card number and icon views for CardListAdapter's recycling.
 */
package com.lorsaria.app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class CardItemHolder {
	final CardListAdapter adapter;
	TextView bankName;
	TextView cardNo;
	ImageView bankIcon;
	
	CardItemHolder(CardListAdapter adapter){
		this.adapter = adapter;
	}
	
}
