/*
 * Keeps the banner's dot indicator on the shown page by forwarding each new page index to
 * pointGroup.
 */
package com.lorsaria.app.frag;

import com.lorsaria.app.view.OnIndexChangeListener;

class AdPageChangeListener implements OnIndexChangeListener {
	final UsrFrag4 frag;

	AdPageChangeListener(UsrFrag4 frag) {
		this.frag = frag;
	}

	@Override
	public void onIndexChanged(int index) {
		frag.pointGroup.setCurrentPoint(index);
	}
}
