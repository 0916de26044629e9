/*
 * Opens the calculator screen from UsrFrag4 only when userSingleton lists at least one device.
 * With none, it shows a two-button dialog whose confirm answer leads to AddDevices through
 * BindDeviceConfirmListener.
 */
package com.lorsaria.app.frag;

import android.content.Intent;
import android.view.View;

import com.lorsaria.app.activity.CaculatorActivity;
import com.lorsaria.app.view.MessageDialog;

class CalculatorClickListener implements View.OnClickListener {
	final UsrFrag4 frag;

	CalculatorClickListener(UsrFrag4 frag) {
		this.frag = frag;
	}

	@Override
	public void onClick(View v) {
		if (frag.userSingleton.getDeviceList().size() > 0) {
			Intent intent = new Intent(frag.getActivity(),
					CaculatorActivity.class);
			frag.startActivity(intent);
		} else {
			MessageDialog md = new MessageDialog(frag.getActivity(), true,
					"您还没有绑定终端，请先绑定", "去绑定", "稍后再绑");
			md.setCallback(new BindDeviceConfirmListener(this));
			md.show();
		}
	}

}
