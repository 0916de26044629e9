/*
 * Handles the answer to the bind-terminal dialog raised by CalculatorClickListener: a true result
 * opens AddDevices from the same fragment, and false does nothing.
 */
package com.lorsaria.app.frag;

import android.content.Intent;

import com.lorsaria.app.activity.SettingActivities.AddDevices;
import com.lorsaria.common.callback.BooleanCallback;

class BindDeviceConfirmListener implements BooleanCallback {
	final CalculatorClickListener parent;

	BindDeviceConfirmListener(CalculatorClickListener parent) {
		this.parent = parent;
	};

	@Override
	public void onResult(boolean result) {
		if (result) {
			Intent intent = new Intent(parent.frag.getActivity(),
					AddDevices.class);
			parent.frag.startActivity(intent);
		}
	}
}
