/*
 * Dialog button handler that opens LoginActivity and keeps the Intent in the activity's intent
 * field; it ignores which button was pressed and leaves the current screen open.
 */
package com.lorsaria.app.activity.PaymentActivity;

import android.content.DialogInterface;
import android.content.Intent;

import com.lorsaria.app.activity.LoginActivity;

class LoginRedirectListener implements DialogInterface.OnClickListener {

	final PaymentInfoActivityBackup activity;

	LoginRedirectListener(PaymentInfoActivityBackup activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.intent = new Intent(activity, LoginActivity.class);
		activity.startActivity(activity.intent);
	}
}
