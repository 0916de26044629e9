/*
 * Handles a button press in an AddSales dialog by closing the dialog and switching to
 * DemoUserActivity. The `which` index is never read, so every button of the dialog leads to the
 * demo screen.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.content.DialogInterface;
import android.content.Intent;

import com.lorsaria.app.demoActivity.DemoUserActivity;
import com.lorsaria.mpos_individual.R;

    /**
     * 关闭对话框，进入Demo版本
     */
    class DemoUserDialogListener implements DialogInterface.OnClickListener{
    	//NOTE 活动引用
    	//---------------------------------------------------------
    	final AddSales salesActivity;
    	
    	DemoUserDialogListener(AddSales salesActivity){
    		this.salesActivity = salesActivity;
    	}
    	///////////////////////////////////////////////////////////
    	
    	//NOTE Override
    	//---------------------------------------------------------
    	@Override
		public void onClick(DialogInterface dialog, int which){
    		dialog.cancel();
    		Intent DemoUserIntent = new Intent(salesActivity,DemoUserActivity.class);
    		// The demo screen receives the `noDevice` extra set to false.
    		DemoUserIntent.putExtra("noDevice", false);
    		salesActivity.startActivity(DemoUserIntent);
    		salesActivity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    		// Finishing after the start takes AddSales off the back stack, so going back from the
    		// demo screen does not return here. The transition set just above applies to this
    		// switch.
    		salesActivity.finish();
    	}
    	///////////////////////////////////////////////////////////
    }
