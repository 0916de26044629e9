/*
 * Applies the A107 reply to UsrFrag4. A positive newnoticflag switches the notification icon to
 * the "new" background, and tradeflag goes to the page callback and to userSingleton. An empty
 * reply or a return_code other than "0000" only shows a toast.
 */
package com.lorsaria.app.frag;

import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

import java.util.Map;

/**
 * A107交易笔数请求的结果回调
 */
class NoticeCountCallback implements ResultHandler {
	final UsrFrag4 frag;

	NoticeCountCallback(UsrFrag4 frag) {
		this.frag = frag;
	}

	@Override
	public void onResult(Map result) {
		LogUtils.logDebug("A107下送：" + result.toString());
		if (result == null || result.size() <= 0) {
			ToastUtils.showToast("请检查网络连接");
			return;
		}
		if (result.get("return_code").toString().equals("0000")) {
			LogUtils.logInfo(result.get("newnoticflag").toString());
			if (Integer
					.parseInt(result.get("newnoticflag").toString()) > 0) {
				frag.notificationBg
						.setImageResource(R.drawable.icon_bg_notification_new);
			} else {
				frag.notificationBg
						.setImageResource(R.drawable.icon_bg_notification);
			}
			// For example, tradeflag "2" sets bannerIndex to 2, selects page 2 and stores 2 as the
			// no-sign count.
			frag.bannerIndex = Integer.parseInt(result.get("tradeflag").toString());
			frag.callback.selectPage(frag.bannerIndex);
			frag.userSingleton.setNoSignNum(frag.bannerIndex);
		} else {
			ToastUtils.showToast(result.get("return_msg").toString());
		}
	}

}
