/*
 * Opens SettingActivity from UsrFrag3 with a slide-in-from-right animation; the intent is also
 * kept in frag.intent.
 */
package com.lorsaria.app.frag;

import android.content.Intent;
import android.view.View;

import com.lorsaria.app.activity.SettingActivity;
import com.lorsaria.mpos_individual.R;

class SettingClickListener implements View.OnClickListener {
	final UsrFrag3 frag;

	SettingClickListener(UsrFrag3 frag) {
		this.frag = frag;
	}

	@Override
	public void onClick(View v) {
		// The intent is built on the application context rather than on the activity.
		frag.intent = new Intent(frag.getActivity().getApplicationContext(),
				SettingActivity.class);
		frag.startActivity(frag.intent);
		// Called right after startActivity so the slide animation applies to this launch.
		frag.getActivity().overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}

}
