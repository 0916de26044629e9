/*
 * Tap handler on UsrFrag4 that opens NotificationActivity with no extras, using the fragment's
 * host activity as the intent context.
 */
package com.lorsaria.app.frag;

import android.content.Intent;
import android.view.View;

import com.lorsaria.app.activity.NotificationActivity;

class NotificationClickListener implements View.OnClickListener {
	final UsrFrag4 frag;

	NotificationClickListener(UsrFrag4 frag) {
		this.frag = frag;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(frag.getActivity(),
				NotificationActivity.class);
		frag.startActivity(intent);
	}

}
