package com.lorsaria.app.activity.TradeBillActivity;

import android.view.View;

import com.lorsaria.common.activity.BaseApplication;

/**
 * Back button handler. It closes the activity through BaseApplication.finishActivity, the same
 * steps as onBackPressed.
 */
class TradeCloseBackListener implements View.OnClickListener{
	final TradeCloseDetailActivity activity;
	
	TradeCloseBackListener(TradeCloseDetailActivity act) {
		this.activity = act;
	}

	@Override
	public void onClick(View v) {
		BaseApplication.finishActivity(activity, activity.getSupportFragmentManager());
		activity.finish();

	}

}
