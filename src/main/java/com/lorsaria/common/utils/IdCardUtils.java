/*
 * Checks whether a 15- or 18-character string is a well-formed identity number. It confirms the
 * length, the digits (allowing only a final X), a known two-digit region code, and a year, month
 * and day in range. For 18-character input it also compares the last character with a check
 * character computed from a weighted sum of the first 17 digits. The region map and the weight and
 * check tables are filled once when the class loads.
 */
package com.lorsaria.common.utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 验证身份证信息是否合法
 */
public class IdCardUtils {

    /**
     * The keys are Integer region codes that are compared with the first two digits of the number.
     * Only key membership is used, never the names.
     */
    final static Map CITY_NAMES;

    static {
        CITY_NAMES = new HashMap();
        CITY_NAMES.put(11, "北京");
        CITY_NAMES.put(12, "天津");
        CITY_NAMES.put(13, "河北");
        CITY_NAMES.put(14, "山西");
        CITY_NAMES.put(15, "内蒙古");
        CITY_NAMES.put(21, "辽宁");
        CITY_NAMES.put(22, "吉林");
        CITY_NAMES.put(23, "黑龙江");
        CITY_NAMES.put(31, "上海");
        CITY_NAMES.put(32, "江苏");
        CITY_NAMES.put(33, "浙江");
        CITY_NAMES.put(34, "安徽");
        CITY_NAMES.put(35, "福建");
        CITY_NAMES.put(36, "江西");
        CITY_NAMES.put(37, "山东");
        CITY_NAMES.put(41, "河南");
        CITY_NAMES.put(42, "湖北");
        CITY_NAMES.put(43, "湖南");
        CITY_NAMES.put(44, "广东");
        CITY_NAMES.put(45, "广西");
        CITY_NAMES.put(46, "海南");
        CITY_NAMES.put(50, "重庆");
        CITY_NAMES.put(51, "四川");
        CITY_NAMES.put(52, "贵州");
        CITY_NAMES.put(53, "云南");
        CITY_NAMES.put(54, "西藏");
        CITY_NAMES.put(61, "陕西");
        CITY_NAMES.put(62, "甘肃");
        CITY_NAMES.put(63, "青海");
        CITY_NAMES.put(64, "宁夏");
        CITY_NAMES.put(65, "新疆");
        CITY_NAMES.put(71, "台湾");
        CITY_NAMES.put(81, "香港");
        CITY_NAMES.put(82, "澳门");
        CITY_NAMES.put(91, "外国");
    }

    /**
     * The check character is chosen by the weighted sum modulo 11, so this table has exactly 11
     * entries.
     */
    final static int[] CHECK_CHARS = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    final static int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /**
     * 身份证验证算法
     *
     * @param number 需要进行验证的字符串
     * @return 成功:true 失败:false
     */
    public static boolean isValidIdCard(String number) {
        // 基本的非空,长度验证
        if (number == null || (number.length() != 15 && number.length() != 18)) {
            return false;
        }
        // Upper-casing lets a trailing lowercase x pass as X.
        char[] nums = number.toUpperCase().toCharArray();
        int seventeen = 0;
        // 进行基本的数字验证
        for (int i = 0; i < nums.length; i++) {
            // A final X ends the loop early. Because the sum only takes indexes below the last
            // one, the check position never contributes, whether it is X or a digit.
            if (i == nums.length - 1 && nums[i] == 'X') {
                break;
            }
            if (nums[i] < '0' || nums[i] > '9') {
                return false;
            }
            if (i < nums.length - 1) {
                // For 18 characters this multiplies each of the first 17 digits by WEIGHTS at the
                // same index. For 15 characters only weights 0 to 13 are used, and the sum is
                // later ignored.
                seventeen = seventeen + (nums[i] - '0') * WEIGHTS[i];
            }
        }
        // The parse cannot fail here, because the loop above has already confirmed that the first
        // two characters are digits.
        if (!CITY_NAMES.containsKey(Integer.valueOf(number.substring(0, 2)))) {
            //地区编码验证失败!
            return false;
        }
        // A 15-character number stores a two-digit year at indexes 6-7, so 19 is prefixed, turning
        // 85 into 1985. An 18-character number holds all four year digits at indexes 6-9.
        String date = number.length() == 15 ? "19" + number.substring(6, 8) : number.substring(6, 10);
        //日期验证
        int year = Integer.parseInt(date);
        // The year must lie between 1900 and the device's current calendar year inclusive.
        if (year < 1900 || year > Calendar.getInstance().get(Calendar.YEAR)) {
            return false;
        }
        int month = Integer.parseInt(number.length() == 15 ? number.substring(8, 10) : number.substring(10, 12));
        if (month < 1 || month > 12) {
            return false;
        }
        int day = Integer.parseInt(number.length() == 15 ? number.substring(10, 12) : number.substring(12, 14));
        // The day is checked only against 1-31, independently of the month.
        if (day < 1 || day > 31) {
            return false;
        }
        // A 15-character number has no check character, so passing the date checks is enough.
        if (number.length() == 15) {
            return true;
        }
        // For example, a weighted sum of 189 gives 189 % 11 = 2, so the last character must be
        // CHECK_CHARS[2], which is X. The comparison works because char and int compare by code
        // value.
        return nums[nums.length - 1] == CHECK_CHARS[seventeen % 11];
    }
}
