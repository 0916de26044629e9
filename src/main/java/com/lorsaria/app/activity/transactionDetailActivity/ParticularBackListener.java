/*
 * Back button handler that delegates to the activity's onBackPressed, so both back paths behave
 * alike.
 */
package com.lorsaria.app.activity.transactionDetailActivity;

import android.view.View;

class ParticularBackListener implements View.OnClickListener{
	final TransactionParticularActivity activity;
	
	ParticularBackListener(TransactionParticularActivity act){
		activity = act;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}

}
