/*
 * Reports the server's reply to a sales-info submit request as a toast. An empty map shows the
 * network tip string. Any other map shows its return_msg, whatever return_code holds.
 */
package com.lorsaria.app.activity.SettingActivities;

import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

import java.util.Map;

    /**
     * 业务员信息发送请求返回后进程
     */
    class SubmitResponseCallback implements ResultHandler{
    	//NOTE 活动引用
    	//---------------------------------------------------------
    	final AddSales salesActivity;
    	
    	SubmitResponseCallback(AddSales salesActivity){
    		this.salesActivity = salesActivity;
    	}
    	///////////////////////////////////////////////////////////
    	
    	//NOTE Override
    	//---------------------------------------------------------
    	@Override
		public void onResult(Map valueMap) {
			LogUtils.logInfo(valueMap.toString());
			// An empty map stands for a failed request. A non-empty map must contain return_code
			// and return_msg, because toString is called on both.
			if (valueMap.size() != 0) {
				if (valueMap.get("return_code").toString().equals("0000")) {
					ToastUtils.showToast(valueMap.get("return_msg").toString());
				}else{
					ToastUtils.showToast(valueMap.get("return_msg").toString());
				}
			}else{
				ToastUtils.showToast(salesActivity.getString(R.string.tips_net));
			}
		}
    	///////////////////////////////////////////////////////////
    }
