/*
 * Opens the ElectronicSalesSlip screen, passing on the activity's raw "data_list" JSON unchanged,
 * a fixed "trans_type" of "2" and the activity's mposId, then finishes
 * TransactionParticularActivity so it is removed from the back stack.
 */
package com.lorsaria.app.activity.transactionDetailActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorsaria.app.activity.ElectronicSalesSlip;

class ElectronicSlipListener implements View.OnClickListener{
	final TransactionParticularActivity activity;
	
	ElectronicSlipListener(TransactionParticularActivity act){
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, ElectronicSalesSlip.class);
		Bundle bundle = new Bundle();
		bundle.putString("data_list", activity.getIntent().getStringExtra("data_list"));
		bundle.putString("trans_type", "2");
		bundle.putString("mpos_id",activity.mposId);
		intent.putExtras(bundle);
		activity.startActivity(intent);
		activity.finish();
		
	}

}
