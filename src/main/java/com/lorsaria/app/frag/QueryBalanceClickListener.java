/*
 * Opens the balance query screen from UsrFrag4 only when userSingleton lists at least one device.
 * Otherwise it shows the bind-terminal dialog, whose confirm answer opens AddDevices through
 * QueryBindConfirmListener.
 */
package com.lorsaria.app.frag;

import android.content.Intent;
import android.view.View;

import com.lorsaria.app.activity.QueryBalanceActivity;
import com.lorsaria.app.view.MessageDialog;

class QueryBalanceClickListener implements View.OnClickListener {

	final UsrFrag4 frag;

	QueryBalanceClickListener(UsrFrag4 frag) {
		this.frag = frag;
	}

	@Override
	public void onClick(View v) {
		if (frag.userSingleton.getDeviceList().size() > 0) {
			Intent intent = new Intent(frag.getActivity(),
					QueryBalanceActivity.class);
			frag.startActivity(intent);
		} else {
			MessageDialog md = new MessageDialog(frag.getActivity(), true,
					"您还没有绑定终端，请先绑定", "去绑定", "稍后再绑");
			md.setCallback(new QueryBindConfirmListener(this));
			md.show();
		}
	}
}
