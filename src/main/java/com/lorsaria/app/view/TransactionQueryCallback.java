/*
 * Turns the transaction query response into the two lists behind the transaction screen, then
 * notifies the adapter. Each successful row is stored twice: the full details go into transactions
 * and a formatted display row goes into listItems. Two flags on the view decide what happens to
 * old rows. filterEnabled is set by the scroll listener before it loads the next page, and it
 * keeps the existing rows so the new page is appended. loading is set by pull-to-refresh, and it
 * clears the rows and stops the refresh spinner.
 */
package com.lorsaria.app.view;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.FormatUtils;
import com.lorsaria.common.utils.JsonUtils;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.common.utils.TradeStatusUtils;
import com.lorsaria.mpos_individual.R;

import java.util.HashMap;
import java.util.Map;

class TransactionQueryCallback implements ResultHandler {
    final TransactionView view;

    TransactionQueryCallback(TransactionView view) {
        this.view = view;
    }

    @Override
    public void onResult(Map map) {
        Map listItem;
        LogUtils.logInfo(map.toString());
        // An empty result map leaves the lists and the adapter untouched.
        if (map!=null&&map.size()>0) {
            String code = map.get("return_code").toString();
            // Without the paging flag the old rows are dropped, so a new query replaces the list.
            // With the flag set, it is consumed here, so the next response clears the list again
            // unless paging sets the flag anew.
            if (!view.filterEnabled){
                view.listItems.clear();
                view.transactions.clear();
                view.transAdapter.notifyDataSetChanged();
            }else{
                view.filterEnabled = false;
            }
            // After a pull-to-refresh the rows are cleared as well, and loading is reset so later
            // responses are unaffected.
            if (view.loading){
                view.listItems.clear();
                view.transactions.clear();
                view.swipeContainer.setRefreshing(false);
                view.loading = false;
            }
            if (code.equals("0000")) {
                if (view.noDataLayout.getVisibility() == View.VISIBLE) {
                    view.noDataLayout.setVisibility(View.GONE);
                }
                LogUtils.logInfo(map.get("cur_page_no").toString());
                LogUtils.logInfo(map.get("return_msg").toString());
                LogUtils.logInfo(map.get("data_list").toString());
                LogUtils.logInfo(map.get("total_page_num").toString());
                // keyword holds the total page count as text. The scroll listener parses it to
                // decide whether another page exists.
                view.keyword = map.get("total_page_num").toString();
                // data_list is parsed as a JSON array. Its first element is read next, so a
                // success response is expected to contain at least one row.
                view.items = JSON.parseArray(map.get("data_list").toString());
                JsonUtils.parseJsonMap(view.items.get(0).toString());
                LogUtils.logInfo(String.valueOf((Object) view.items.get(0)));
                for (int i = 0; i < view.items.size(); i++) {
                    Map itemTransaction = new HashMap<>();
                    Map jsonMap = JsonUtils.parseJsonMap(view.items.get(i).toString());
                    // Fields read with a plain toString must be present in every row. The five
                    // fields with a null check fall back to an empty string.
                    itemTransaction.put("order_status", jsonMap.get("order_status").toString());
                    itemTransaction.put("card_no", jsonMap.get("card_no").toString());
                    itemTransaction.put("merchant_name", jsonMap.get("merchant_name").toString());
                    itemTransaction.put("order_no", jsonMap.get("order_no").toString());
                    itemTransaction.put("merchant_id", jsonMap.get("merchant_id").toString());
                    itemTransaction.put("trans_amount", jsonMap.get("trans_amount").toString());
                    itemTransaction.put("trans_date", jsonMap.get("trans_date").toString());
                    itemTransaction.put("trans_time", jsonMap.get("trans_time").toString());
                    itemTransaction.put("trans_type", jsonMap.get("trans_type").toString());
                    itemTransaction.put("settle_date", jsonMap.get("settle_date").toString());
                    itemTransaction.put("mpos_id", jsonMap.get("mpos_id").toString());
                    itemTransaction.put("opencard_bank_name", jsonMap.get("opencard_bank_name").toString());
                    itemTransaction.put("opencard_bank", jsonMap.get("opencard_bank").toString());
                    itemTransaction.put("batch_no", jsonMap.get("batch_no")==null ? "" : jsonMap.get("batch_no").toString());
                    itemTransaction.put("card_issuers_no", jsonMap.get("card_issuers_no").toString());
                    itemTransaction.put("trans_no", jsonMap.get("trans_no").toString());
                    itemTransaction.put("auth_code", jsonMap.get("auth_code").toString());
                    itemTransaction.put("sys_no", jsonMap.get("sys_no").toString());
                    itemTransaction.put("sys_no", jsonMap.get("sys_no").toString());
                    itemTransaction.put("response_no", jsonMap.get("response_no")==null ? "" : jsonMap.get("response_no").toString());
                    itemTransaction.put("acquiring_institution_no", jsonMap.get("acquiring_institution_no")==null ? "" : jsonMap.get("acquiring_institution_no").toString());
                    itemTransaction.put("esign", jsonMap.get("esign")==null ? "" : jsonMap.get("esign").toString());
                    itemTransaction.put("merchant_union_id", jsonMap.get("merchant_union_id")==null ? "" : jsonMap.get("merchant_union_id").toString());
                    view.transactions.add(itemTransaction);
                    // one row of the list shown to the user
                    listItem = new HashMap<>();
                    // The display row holds a fixed bank icon, the masked card number, the
                    // formatted date and time, the amount converted from cents and the status
                    // text.
                    listItem.put("item_trans_bank", R.drawable.nan);
                    listItem.put("trans_id", FormatUtils.maskCardNumber(jsonMap.get("card_no").toString()));
                    listItem.put("trans_date", FormatUtils.formatDate(jsonMap.get("trans_date").toString()));
                    listItem.put("trans_time", FormatUtils.formatTime(jsonMap.get("trans_time").toString()));
                    listItem.put("trans_m", FormatUtils.centsToYuan(jsonMap.get("trans_amount").toString()));
                    listItem.put("trans_status", TradeStatusUtils.getTradeStatusText(jsonMap.get("order_status").toString()));
                    view.listItems.add(listItem);
                }
            } else if (map.get("return_code").equals("0029")) {
                LogUtils.logInfo(map.get("return_msg").toString());
                ToastUtils.showToast(map.get("return_msg").toString());
                view.noDataLayout.setVisibility(View.VISIBLE);
            } else {
                ToastUtils.showToast(map.get("return_msg").toString());
            }
            // The adapter is notified after every branch, so cleared lists appear even when the
            // response carries an error code.
            view.transAdapter.notifyDataSetChanged();
        }
    }
}
