/*
 * Continues after the ID-photo upload reply. When return_code is 0000, it fills AddSales.paramMap
 * with the staff name, mobile number, request code E101 and the returned upload_path, then sends
 * paramMap through a RequestTask whose reply goes to changeCallback. Any other code shows
 * return_msg, and an empty map shows the network tip.
 */
package com.lorsaria.app.activity.SettingActivities;

import com.lorsaria.common.request.RequestTask;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

import java.util.Map;

	/**
	 * 业务员信息图片上传请求返回后进程
	 */
    class UploadResponseCallback implements ResultHandler{
    	//NOTE 活动引用
    	//---------------------------------------------------------
    	final AddSales salesActivity;
    	
    	UploadResponseCallback(AddSales salesActivity){
    		this.salesActivity = salesActivity;
    	}
    	///////////////////////////////////////////////////////////
    	
    	//NOTE Override
    	//---------------------------------------------------------
    	@Override
		public void onResult(Map valueMap) {
			LogUtils.logInfo(valueMap.toString());
			if (valueMap.size() != 0) {
				// equals is called on the raw map value, so the check passes only if return_code
				// is a String equal to 0000; a value of another type, such as a number, goes to
				// the else branch.
				if (valueMap.get("return_code").equals("0000")) {
                    String uploadPath = valueMap.get("upload_path").toString();
                    // Each pass writes the same two keys, so after the loop paramMap holds only
                    // the last item's name and phone.
                    for (SalesInfo item: salesActivity.salesItems) {
                        salesActivity.paramMap.put("staff_name", item.name);
                        salesActivity.paramMap.put("mobile_no", item.phone);
                    }
                    salesActivity.paramMap.put("req_code", "E101");
                    salesActivity.paramMap.put("idcard_no_path", uploadPath);
                    LogUtils.logInfo(salesActivity.paramMap.toString());
                    // execute starts the request, and its reply is delivered to
                    // salesActivity.changeCallback, not to this class.
                    new RequestTask(salesActivity, "http://server.example:8844/mobi", salesActivity.paramMap, salesActivity.changeCallback).execute();
				}else{
					ToastUtils.showToast(valueMap.get("return_msg").toString());
				}
			}else{
				ToastUtils.showToast(salesActivity.getResources().getString(R.string.tips_net));
			}
		}
    	///////////////////////////////////////////////////////////
    }
