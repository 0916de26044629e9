/*
 * List row for a bill, inflated from item_list_detail into itself. It looks up five text views for
 * the bill number, amount, time, trade type and close date, and only the bill number has a setter
 * here.
 */
package com.lorsaria.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsaria.mpos_individual.R;

public class DetailListItem extends LinearLayout {
	TextView billNum;
	TextView billMoney;
	TextView billTime;
	TextView tradeType;
	TextView closeDate;

	public DetailListItem(Context context) {
		this(context, null);
	}

	public DetailListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With this as the root and attach set to true, the layout's views become children of this
		// LinearLayout, so findViewById finds them.
		LayoutInflater.from(context).inflate(R.layout.item_list_detail, this,
				true);
		billNum = (TextView) findViewById(R.id.bill_num);
		billMoney = (TextView) findViewById(R.id.bill_money);
		billTime = (TextView) findViewById(R.id.bill_time);
		tradeType = (TextView) findViewById(R.id.trade_type);
		closeDate = (TextView) findViewById(R.id.close_date);
	}

	public void setBill_num(String text) {
		billNum.setText(text);
	}

}
