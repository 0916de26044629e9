/*
 * Turns every message posted to this Handler into a call to DeviceManagement.updateButtonStates.
 * Other code can therefore trigger a button refresh on the handler's looper thread just by sending
 * it a message.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.os.Handler;
import android.os.Message;

    /**
     * 收到消息时更新按钮状态
     */
    class DeviceRefreshHandler extends Handler{
    	//NOTE 活动引用
    	//---------------------------------------------------------
    	final DeviceManagement deviceManagement;
    	
    	DeviceRefreshHandler(DeviceManagement deviceManagement){
    		this.deviceManagement = deviceManagement;
    	}
    	///////////////////////////////////////////////////////////
    	
    	//NOTE Override
    	//---------------------------------------------------------
    	@Override
		public void handleMessage(Message message) {
			// The message's what, arg and obj fields are never read, so every message triggers the
			// same refresh.
			deviceManagement.updateButtonStates();
		}
    	///////////////////////////////////////////////////////////
    }
