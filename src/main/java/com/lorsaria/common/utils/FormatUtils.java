/*
 * Static helpers that check and reformat strings: a terminal id pattern, cents to yuan, compact
 * date and time strings into separated forms, card number masking, character checks that log their
 * result, and money grouping. Each call builds its own formatter or pattern, so no state is
 * shared.
 */
package com.lorsaria.common.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormatUtils {

    /**
     * True only when the whole string is "MPOS" followed by 8 to 10 digits; null or empty gives
     * false.
     */
    public static boolean isMposTerminalId(String terminalId) {
        if (terminalId == null || terminalId.equals("")) {
            return false;
        } else {
            Pattern p = Pattern.compile("MPOS\\d{8,10}");
            Matcher m = p.matcher(terminalId);
            return m.matches();
        }
    }

    /**
     * money is a cent amount as text, e.g. "1234" gives "12.34" and "5" gives "0.05"; non-numeric
     * text throws NumberFormatException.
     */
    public static String centsToYuan(String money) {
        DecimalFormat df = new DecimalFormat("#0.00");
        return df.format(Double.parseDouble(money) / 100);
    }

    /**
     * Turns yyyyMMdd into yyyy-MM-dd; on a parse failure the trace is printed and "" is returned.
     */
    public static String formatDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        String strDate = "";
        try {
            strDate = sdf1.format(sdf.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strDate;
    }

    /**
     * e.g. "123045" becomes "12:30:45"; a parse failure gives "".
     */
    public static String formatTime(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
        SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss");
        String strDate = "";
        try {
            strDate = sdf1.format(sdf.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strDate;
    }

    /**
     * No year is parsed or printed, so only month, day and time carry over; a parse failure gives
     * "".
     */
    public static String formatDateTime(String dateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss");
        SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd HH:mm:ss");
        String strDate = "";
        try {
            strDate = sdf1.format(sdf.parse(dateTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strDate;
    }

    public static String formatMonthDay(String monthDay) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMdd");
        SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd");
        String strDate = "";
        try {
            strDate = sdf1.format(sdf.parse(monthDay));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strDate;
    }

    /**
     * find() makes this true when any listed character appears anywhere in str; the result is also
     * logged.
     */
    public static boolean hasSpecialChar(String str) {
        boolean flag = false;
        //输入值不能包含 特殊字符
        String regEx = "[`~!@#$%^&*()+=|{}':;',//[//].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        Pattern pat = Pattern.compile(regEx);
        Matcher mat = pat.matcher(str);
        flag = mat.find();
        mat.matches();
        LogUtils.logInfo("special " + flag);

        return flag;
    }

    /**
     * Keeps the first six and last four characters with five asterisks between; input shorter than
     * six characters throws.
     */
    public static String maskCardNumber(String cardNumber) {
        return cardNumber.substring(0, 6) + "*****" + cardNumber.substring(cardNumber.length() - 4);
    }

    /**
     * The returned value comes from find() over one character of the given range; it is logged
     * before returning.
     */
    public static boolean containsChinese(String str) {
        boolean flag = false;
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        flag = m.matches();
        flag = m.find();
        LogUtils.logInfo("chinese " + flag);
        return flag;
    }

    public static boolean containsLetterOrDigit(String str) {
        boolean flag = false;
        Pattern p = Pattern.compile("[a-zA-Z0-9]");
        Matcher matcher = p.matcher(str);
        boolean bool = matcher.matches();
        flag = matcher.find();
        LogUtils.logInfo(flag + " " + bool);
        return flag;
    }

    /**
     * Commas are stripped first, then the default-locale format adds grouping and at least two
     * decimals.
     */
    public static String formatMoney(String money) {
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(2);
        money = money.replace(",", "");
        return nf.format(new BigDecimal(money));
    }
}
