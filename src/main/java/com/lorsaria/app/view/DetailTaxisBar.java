/*
 * A bar inflated from item_taxis_bar into itself that looks up its date, device and sales sections
 * by id and keeps them in private fields; no listeners or other behaviour are attached to them
 * here.
 */
package com.lorsaria.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.lorsaria.mpos_individual.R;

public class DetailTaxisBar extends LinearLayout {

	private LinearLayout dateTaxis;
	private LinearLayout deviceTaxis;
	private LinearLayout salesTaxis;

	public DetailTaxisBar(Context context) {
		this(context, null);
	}

	public DetailTaxisBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.item_taxis_bar, this,
				true);
		dateTaxis = (LinearLayout) findViewById(R.id.date_taxis);
		deviceTaxis = (LinearLayout) findViewById(R.id.device_taxis);
		salesTaxis = (LinearLayout) findViewById(R.id.sales_taxis);
	}

}
