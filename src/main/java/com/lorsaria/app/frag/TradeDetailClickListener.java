/*
 * Swaps the trade detail view into a container on each tap. A fresh copy of view_trade_detail_test
 * is inflated, and its motion_detail_rel is stored in UsrFrag3. Then checkTotalMode runs, and that
 * view replaces the container's previous children.
 */
package com.lorsaria.app.frag;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorsaria.mpos_individual.R;

class TradeDetailClickListener implements View.OnClickListener {
	final UsrFrag3 frag;
	final LayoutInflater inflater;
	final RelativeLayout container;

	TradeDetailClickListener(UsrFrag3 frag, LayoutInflater inflater,
			RelativeLayout container) {
		this.frag = frag;
		this.inflater = inflater;
		this.container = container;
	}

	@Override
	public void onClick(View v) {
		View detailLay = inflater.inflate(
				R.layout.view_trade_detail_test, null);
		frag.motion_rel = (RelativeLayout) detailLay
				.findViewById(R.id.motion_detail_rel);

		// motion_rel is set first, so checkTotalMode runs against the new layout.
		frag.checkTotalMode();
		// 切换到当前的列表显示
		container.removeAllViews();
		container.addView(frag.motion_rel);
	}
	
}
