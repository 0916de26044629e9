/*
 * Handles the answer to the bind-terminal dialog raised by QueryBalanceClickListener: a true
 * result opens AddDevices from the parent's fragment, and false does nothing.
 */
package com.lorsaria.app.frag;

import android.content.Intent;

import com.lorsaria.app.activity.SettingActivities.AddDevices;
import com.lorsaria.common.callback.BooleanCallback;

class QueryBindConfirmListener implements BooleanCallback {
	final QueryBalanceClickListener parent;

	QueryBindConfirmListener(QueryBalanceClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onResult(boolean result) {
		if (result) {
			Intent intent = new Intent(parent.frag.getActivity(),
					AddDevices.class);
			parent.frag.startActivity(intent);
		}
	}
}
