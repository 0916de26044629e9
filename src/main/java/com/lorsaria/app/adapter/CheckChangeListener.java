/*
 * Keeps DeviceListAdapter.checkedItems in step with one row's checkbox: checking puts the position
 * with true, and unchecking removes that position's entry, so only checked rows have entries.
 */
package com.lorsaria.app.adapter;

import android.widget.CompoundButton;

class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
	final DeviceListAdapter holder;
	final int position;
	
	CheckChangeListener(DeviceListAdapter holder, int position){
		this.holder = holder;
		this.position = position;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			holder.checkedItems.put(position, isChecked);
		}else {
			holder.checkedItems.remove(Integer.valueOf(position));
		}
	}

}
