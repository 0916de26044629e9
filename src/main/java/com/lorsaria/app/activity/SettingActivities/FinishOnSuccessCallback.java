/*
 * Turns a BooleanCallback result into closing DeviceManagement. On true the screen finishes; on
 * false nothing happens and the screen stays open.
 */
package com.lorsaria.app.activity.SettingActivities;

import com.lorsaria.common.callback.BooleanCallback;

    /**
     * 回调结果为真时关闭设备管理界面
     */
    class FinishOnSuccessCallback implements BooleanCallback{
    	//NOTE 活动引用
    	//---------------------------------------------------------
    	final DeviceManagement deviceManagement;
    	
    	FinishOnSuccessCallback(DeviceManagement deviceManagement){
    		this.deviceManagement = deviceManagement;
    	}
    	///////////////////////////////////////////////////////////
    	
    	
    	//NOTE Override
    	//---------------------------------------------------------
    	@Override
		public void onResult(boolean successful) {
			// A false result takes no action: no message is shown and the screen is not touched.
			if (successful) {
				deviceManagement.finish();
			}
		}
    	///////////////////////////////////////////////////////////
    }
