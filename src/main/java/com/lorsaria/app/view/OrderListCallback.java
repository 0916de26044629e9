/*
 * Handles the server reply for one page of orders and rebuilds DetailView's records from it. An
 * empty map is treated as a network problem. Otherwise, the loading-more and refreshing flags
 * decide whether existing rows are cleared. The return code then chooses between filling rows,
 * showing the no-data layout, or only showing the message. Each order becomes a map of
 * display-ready strings, and the raw T+0 fees are kept aside to decide whether that column is
 * shown.
 */
package com.lorsaria.app.view;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.FormatUtils;
import com.lorsaria.common.utils.JsonUtils;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单列表回调 (Order List Callback)
 * 处理服务器返回的订单列表数据，解析并展示到界面上
 */
class OrderListCallback implements ResultHandler {

    // 关联的详情视图
    final DetailView detailView;

    /**
     * 构造函数
     * @param view 目标详情视图
     */
    OrderListCallback(DetailView view) {
        this.detailView = view;
    }

    /**
     * 结果处理方法 (Result handler method)
     * 处理服务器返回的订单列表数据，解析并展示到界面上
     * @param pMap 服务器返回的数据映射
     */
    @Override
    public void onResult(Map pMap) {
        LogUtils.logInfo(pMap.toString());

        // An empty reply shows only a network tip, and the list and flags are left as they were.
        if (pMap.size() == 0) {
            ToastUtils.showToast(detailView.getResources().getString(R.string.tips_net));
        } else {
            // When not loading more, the records are cleared before the new data is added;
            // otherwise the "loadingMore" flag is reset
            if (!detailView.loadingMore) {
                detailView.records.clear();
                detailView.adapter.notifyDataSetChanged();
            } else {
                detailView.loadingMore = false;
            }

            // When refreshing, the records are cleared and the refresh indicator is stopped
            if (detailView.refreshing) {
                // A pull-to-refresh also clears the records and stops the spinner, whatever the
                // loading-more state is.
                detailView.records.clear();
                detailView.swipeRefresh.setRefreshing(false);
                detailView.refreshing = false;
            }

            // "0000" fills the rows and "0029" shows the no-data layout. Any other code only shows
            // the message and returns before the final adapter notification.
            if (pMap.get("return_code").equals("0000")) {
                if (detailView.noDataLayout.getVisibility() == View.VISIBLE) {
                    detailView.noDataLayout.setVisibility(View.GONE);
                }

                if (pMap.get("data_list") != null) {
                    // 后台没传总页数时记为空字符串
                    detailView.totalPageNum = pMap.get("total_page_num") != null
                            ? pMap.get("total_page_num").toString() : "";
                    // When data_list is absent, dataList and t0Fees keep the values from the
                    // previous reply.
                    detailView.dataList = JSON.parseArray(pMap
                            .get("data_list").toString());
                    // One raw-fee slot per order, indexed the same way as the loop below.
                    detailView.t0Fees = new String[detailView.dataList.size()];

                } else {
                    ToastUtils.showToast(detailView.getResources().getString(R.string.tips_net));
                }

                if (detailView.dataList.size() != 0) {
                    for (int i = 0; i < detailView.dataList.size(); i++) {
                        Map map = new HashMap<>();
                        Map tempMap = JsonUtils
                                .parseJsonMap(detailView.dataList.get(i).toString());

                        map.put("order_id", tempMap
                                .get("order_id")); // 订单号

                        // Amounts, times, dates and fees are formatted here, so the adapter
                        // receives ready strings. toString is called on each of these fields, so
                        // every one must be present in the item.
                        map.put("trans_amount",
                                DetailView.formatAmount(tempMap.get("trans_amount").toString()));

                        map.put("trans_date", tempMap
                                .get("trans_date"));

                        map.put("trans_time", FormatUtils.formatDateTime(
                                        tempMap.get("trans_time").toString()));

                        map.put("trans_type", tempMap
                                .get("trans_type"));

                        map.put("settlement_date", FormatUtils
                                .formatDate(tempMap.get("settlement_date").toString()));

                        map.put("merchant_id", tempMap
                                .get("merchant_id"));

                        map.put("terminal_id", tempMap
                                .get("terminal_id"));

                        map.put("settlement_amount", FormatUtils.formatMoney(
                                        tempMap.get("settlement_amount").toString()));

                        map.put("trans_no", tempMap
                                .get("trans_no"));
                        map.put("batch_no", tempMap
                                .get("batch_no"));
                        map.put("response_no", tempMap
                                .get("response_no"));

                        map.put("sys_no", tempMap
                                .get("sys_no"));
                        map.put("auth_code", tempMap
                                .get("auth_code"));
                        map.put("opencard_bank", tempMap
                                .get("opencard_bank"));
                        map.put("trans_fee", FormatUtils.formatMoney(
                                        tempMap.get("trans_fee").toString()));
                        map.put("t0_fee", FormatUtils.formatMoney(tempMap
                                .get("t0_fee").toString()));

                        // 存放T+0手续费原始值
                        detailView.t0Fees[i] = tempMap.get("t0_fee").toString();

                        // All fields of the current row are added into the List records
                        detailView.records.add(map);

                    }
                }

                // The column flag is recomputed from each successful reply's fees alone.
                detailView.showT0Fee = detailView.hasNonZero(detailView.t0Fees);
                LogUtils.logInfo(String.valueOf(detailView.showT0Fee));

            } else if (pMap.get("return_code").equals("0029")) {
                LogUtils.logInfo(pMap.get("return_msg").toString());
                ToastUtils.showToast(pMap.get("return_msg").toString());
                detailView.noDataLayout.setVisibility(View.VISIBLE);
            } else {
                LogUtils.logInfo(pMap.get("return_msg").toString());
                ToastUtils.showToast(pMap.get("return_msg").toString());
                return;
            }
            // A single notification covers the appended rows and any clearing done by the refresh
            // branch.
            detailView.adapter.notifyDataSetChanged();
        }
    }
}
