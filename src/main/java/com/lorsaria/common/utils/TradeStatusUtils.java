/*
 * Maps trade codes to display text. Status codes 1 to 4 become success, failure, void or pending
 * upload, and result code 00 becomes a success label. Any other code gives an empty string, and a
 * null argument throws because equals is called on it.
 */
package com.lorsaria.common.utils;

public class TradeStatusUtils {

    /**
     * 获取交易状态
     */
    public static String getTradeStatusText(String tradeStatus) {
        String status = "";
        if (tradeStatus.equals("1"))
            status = "交易成功";
        else if (tradeStatus.equals("2"))
            status = "交易失败";
        else if (tradeStatus.equals("3"))
            status = "撤销";
        else if (tradeStatus.equals("4"))
            status = "待上传";
        return status;
    }


    // 并显示交易结果
    public static String getTradeResultText(String tradeResult) {
        String result = "";
        if (tradeResult.equals("00"))
            result = "[00]交易成功";
        return result;
    }
}
