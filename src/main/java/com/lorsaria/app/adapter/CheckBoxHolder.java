/*
 * Holds one row's checkbox for DeviceListAdapter's view recycling.
 */
package com.lorsaria.app.adapter;

import android.widget.CheckBox;

class CheckBoxHolder {
	final DeviceListAdapter adapter;
	CheckBox checkBox;
	
	CheckBoxHolder(DeviceListAdapter adapter){
		this.adapter = adapter;
	};
	
}
