package com.lorsaria.app.activity.TradeBillActivity;

import android.view.View;

import com.lorsaria.common.activity.BaseApplication;

/**
 * Back button handler. It unregisters the activity by its tag and then finishes it, the same steps
 * as onBackPressed.
 */
class TradeCloseBackListener implements View.OnClickListener{
	final TradeCloseDetailActivity activity;
	
	TradeCloseBackListener(TradeCloseDetailActivity act) {
		this.activity = act;
	}

	@Override
	public void onClick(View v) {
		BaseApplication.removeActivity(activity, activity.activityTag);
		activity.finish();

	}

}
