/*
 * Forwards a click on the title bar's right button to the ClickListener's onClick. TitleBarHelper
 * creates it when a right action is supplied, and the clicked view is ignored.
 */
package com.lorsaria.common.titlebar;

import android.view.View;

import com.lorsaria.common.callback.ClickListener;

class RightClickListener implements View.OnClickListener {

	final TitleBarHelper owner;
	final ClickListener action;

	RightClickListener(TitleBarHelper owner, ClickListener action) {
		this.owner = owner;
		this.action = action;
	}

	@Override
	public void onClick(View view) {
		action.onClick();
	}
}
