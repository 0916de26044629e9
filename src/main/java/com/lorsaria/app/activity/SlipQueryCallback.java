/*
 * Fills the electronic sales slip from a query response. On return_code "0000" it parses data_list
 * as a JSON array into activity.fileList and reads the first entry as a map. It copies card and
 * settlement values into activity fields and sets each text view, formatting the amount, date,
 * time, card number and response code through helper classes. Any other code, or a null or empty
 * map, leaves the screen unchanged.
 */
package com.lorsaria.app.activity;

import com.alibaba.fastjson.JSON;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.FormatUtils;
import com.lorsaria.common.utils.JsonUtils;
import com.lorsaria.common.utils.TradeStatusUtils;

import java.util.Map;

class SlipQueryCallback implements ResultHandler {

    final ElectronicSalesSlip activity;

    SlipQueryCallback(ElectronicSalesSlip activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Map map) {
        if (map != null && map.size() > 0) {
            if (map.get("return_code").toString()
                    .equals("0000")) {
                activity.fileList =
                        JSON.parseArray(map.get("data_list")
                                .toString());
                // Only the first record is read, so data_list must hold at least one entry.
                Map results = JsonUtils
                        .parseJsonMap(activity.fileList.get(0).toString());
                activity.cardNo = results.get("card_no").toString();
                // Only order_no, merchant_union_id, batch_no and response_no fall back to empty
                // text when absent. Every other field is read with toString and must be present.
                activity.orderIdText.setText(results.get("order_no") == null ? ""
                        : results.get("order_no").toString());
                activity.merchantIdText.setText(results.get("merchant_union_id") == null ? ""
                        : results.get("merchant_union_id").toString());
                activity.batchNoText.setText(results.get("batch_no") == null ? ""
                        : results.get("batch_no").toString());
                activity.terminalIdText.setText(results.get("mpos_id").toString());
                // trans_amount is converted by centsToYuan and then prefixed with the yuan sign.
                activity.amountText.setText("¥"
                        + FormatUtils.centsToYuan(results.get("trans_amount")
                        .toString()));
                activity.dateText.setText(FormatUtils.formatDate(results.get("trans_date")
                        .toString()));
                activity.timeText.setText(FormatUtils.formatTime(results.get("trans_time")
                        .toString()));
                activity.acquiringInstitutionText.setText(results.get("acquiring_institution_no")
                        .toString());
                activity.settleDate = results.get("settle_date").toString();
                // The unmasked card_no is kept in cardNo, while the view shows the masked form.
                activity.cardNoText.setText(FormatUtils.maskCardNumber(results.get("card_no").toString()));
                activity.issuerText.setText(results.get("card_issuers_no").toString());
                activity.responseText.setText(results.get("response_no")
                        == null ? ""
                        : TradeStatusUtils.getTradeResultText(results.get("response_no").toString()));
                activity.transNoText.setText(results.get("trans_no").toString());
                activity.authCodeText.setText(results.get("auth_code").toString());
                activity.sysNoText.setText(results.get("sys_no").toString());
            }
        }
    }

}
