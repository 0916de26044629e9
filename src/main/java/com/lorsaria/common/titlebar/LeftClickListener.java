/*
 * Forwards a click on the title bar's left image to the VoidCallback's onDone. TitleBarHelper
 * creates it when a left action is supplied, and the clicked view is ignored.
 */
package com.lorsaria.common.titlebar;

import android.view.View;

import com.lorsaria.common.callback.VoidCallback;

class LeftClickListener implements View.OnClickListener {

	final TitleBarHelper owner;
	final VoidCallback action;

	LeftClickListener(TitleBarHelper owner, VoidCallback action) {
		this.owner = owner;
		this.action = action;
	}

	@Override
	public void onClick(View view) {
		action.onDone();
	}
}
