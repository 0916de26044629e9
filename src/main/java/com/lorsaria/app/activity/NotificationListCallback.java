/*
 * Handles one page of notifications for NotificationActivity. On "0000" it unpacks newnoticelist
 * into row maps, replaces the activity's pending items, records the total page count and asks the
 * activity to refresh the list. "0029" shows return_msg and swaps the list for the empty layout.
 * Other codes only toast return_msg, and an empty or null reply toasts a network hint.
 */
package com.lorsaria.app.activity;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.JsonUtils;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class NotificationListCallback implements ResultHandler {
    final NotificationActivity activity;

    NotificationListCallback(NotificationActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onResult(Map paramMap) {
        LogUtils.logInfo(String.valueOf(paramMap));
        // This runs before the reply is checked, so a pull-to-refresh spinner stops even when the
        // request failed.
        if (activity.loading) {
            activity.swipeRefresh.setRefreshing(false);
            activity.loading = false;
        }
        if ((paramMap != null) && (paramMap.size() > 0)) {
            if (paramMap.get("return_code").toString().equals("0000")) {
                activity.emptyLayout.setVisibility(View.GONE);
                activity.swipeRefresh.setVisibility(View.VISIBLE);
                LogUtils.logInfo(paramMap.get("newnoticelist").toString());
                // newnoticelist arrives as JSON text. It is parsed into a map, and that map's
                // dataList is then parsed again as a JSON array with one object per notice.
                String values = paramMap.get("newnoticelist").toString();
                LogUtils.logInfo("bak: " + values);
                Map map = JsonUtils.parseJsonMap(values);
                new ArrayList<Map>();
                List paramList = JSON.parseArray(map.get("dataList")
                        .toString());
                int total = paramList.size();
                // pendingItems holds only this reply's entries, and refreshList decides how they
                // reach the list.
                activity.pendingItems.clear();
                // A missing total_page_num becomes "". NotificationScrollListener then skips
                // paging, so no further page is ever requested.
                activity.pageTotal = paramMap.get("total_page_num") == null ? "" : paramMap.get("total_page_num").toString();
                for (int i = 0; i < total; i++) {
                    Map map2 = new HashMap();
                    Map map3 = JsonUtils.parseJsonMap(paramList.get(i).toString());
                    // The server's upper-case field names become the lower-case keys that
                    // NotificationItemClickListener reads. isRead is also kept.
                    map2.put("header", map3.get("MES_TITLE").toString());
                    map2.put("desc", map3.get("MES_CONNTENT").toString());
                    map2.put("time", map3.get("CREATETIME").toString());
                    map2.put("mes_id", map3.get("MES_ID").toString());
                    map2.put("isRead", map3.get("ISREAD").toString());
                    activity.pendingItems.add(map2);
                }
                activity.refreshList();
            } else if (paramMap.get("return_code").equals("0029")) {
                LogUtils.logInfo(paramMap.get("return_msg").toString());
                ToastUtils.showToast(paramMap.get("return_msg").toString());
                // With "0029", the empty layout replaces the list.
                activity.emptyLayout.setVisibility(View.VISIBLE);
                activity.swipeRefresh.setVisibility(View.GONE);
            } else {
                ToastUtils.showToast(paramMap.get("return_msg").toString());
            }
        } else {
            ToastUtils.showToast("请检查网络连接");
        }
    }
}
