/*
 * Closes the DeviceManagement screen when its exit view is clicked. Each click runs three steps in
 * a fixed order: it drops the screen from ActivityStack, passes it and its support fragment
 * manager to BaseApplication.finishActivity, and then calls the activity's own finish.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.view.View;

import com.lorsaria.common.activity.ActivityStack;
import com.lorsaria.common.activity.BaseApplication;

	/**
	 * 退出按钮点击进程
	 */
    class DeviceExitClickListener implements View.OnClickListener{
    	//NOTE 活动引用
    	//---------------------------------------------------------
    	final DeviceManagement deviceManagement;
    	
    	DeviceExitClickListener(DeviceManagement deviceManagement){
    		this.deviceManagement = deviceManagement;
    	}
    	///////////////////////////////////////////////////////////
    	
    	//NOTE Override
    	//---------------------------------------------------------
    	@Override
		public void onClick(View v) {
			ActivityStack.removeActivity(deviceManagement);
			BaseApplication.finishActivity(deviceManagement, deviceManagement.getSupportFragmentManager());
			// The activity's own finish comes last, after the app-level bookkeeping for this
			// screen has run.
			deviceManagement.finish();
		}
    	///////////////////////////////////////////////////////////
    }
