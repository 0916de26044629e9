/*
 * Message handler for UsrFrag4: what 0 rebuilds the banner once images are loaded, and what 1
 * requests the ad list again.
 */
package com.lorsaria.app.frag;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {
	final UsrFrag4 frag;

	RefreshHandler(UsrFrag4 frag) {
		this.frag = frag;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			frag.setupBanner(frag.rootView);
		} else if (msg.what == 1) {
			frag.getActivity().getSharedPreferences("cache", 0).edit()
					.putString("img_file_name0", "").commit();
			frag.requestK101();
		}
	}
}
