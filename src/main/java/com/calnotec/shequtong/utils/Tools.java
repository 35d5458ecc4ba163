/*
 * Static, stateless helpers for input checks, size and unit conversion, rounding, and pulling a
 * six-digit code out of an SMS text.
 */
package com.calnotec.shequtong.utils;

import android.content.res.Resources;
import android.util.TypedValue;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tools {
    /**
     * validates phoneNumber
     *
     * @param phoneNumber
     * @return
     */
    public static boolean isPhone(String phoneNumber) {
        // Requires exactly 11 digits, starting with 1 and then 3 to 8: 13812345678 matches,
        // 12812345678 does not. A null argument makes matcher throw.
        String regexMobile = "^[1][3-8]\\d{9}$";
        Pattern mobile = Pattern.compile(regexMobile);
        Matcher matcherMobile = mobile.matcher(phoneNumber);
        return matcherMobile.matches();
    }

    public static boolean isEmpty(String content) {
        // A string of only whitespace counts as empty.
        if (content == null || content.trim().length() < 1) {
            return true;
        }
        return false;
    }

    /**
     * Returns true for no arguments or if any argument is empty, and false only when every one has
     * content: ("a", " ") gives true.
     */
    public static boolean isArrayEmpty(String... args) {
        boolean result = true;
        if (args != null && args.length > 0) {
            for (String arg : args) {
                boolean isEmpty = isEmpty(arg);
                if (isEmpty) {
                    return result;
                }
            }
            return false;
        }
        return result;
    }

    public static boolean isEmail(String email) {
        Pattern pattern = Pattern
                .compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
        Matcher mc = pattern.matcher(email);
        return mc.matches();
    }

    /**
     * 将文件大小转换为字符形式。
     *
     * @param size
     * @return
     */
    public static String convertSize(long size) {
        long KB = 1024;
        long MB = KB * 1024;
        long GB = MB * 1024;

        String ret = "";

        // Each unit is checked from largest to smallest, so 1536 bytes gives "1.5 KB" and 1023
        // gives "1023 B".
        if (size >= GB) {
            ret = String.format("%.1f GB", (float) size / GB);
        } else if (size >= MB) {
            float l = (float) size / MB;
            // Above 100 of a unit the decimal is dropped: 150 MB shows as "150 MB", while 1.5 MB
            // shows as "1.5 MB". String.format uses the default locale for the decimal mark.
            ret = String.format(l > 100 ? "%.0f MB" : "%.1f MB", l);
        } else if (size >= KB) {
            float l = (float) size / KB;
            ret = String.format(l > 100 ? "%.0f KB" : "%.1f KB", l);
        } else {
            ret = String.format("%d B", size);
        }
        return ret;
    }

    /**
     * dp value to px value
     *
     * @param dp
     * @param resources
     * @return
     */
    public static int dpToPx(float dp, Resources resources) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                resources.getDisplayMetrics());
        // The cast truncates: 1.5 dp at density 1.5 gives 2.25, then 2.
        return (int) px;

    }

    /**
     * px value to dp value
     *
     * @param px
     * @param resources
     * @return
     */
    public static int pxToDp(float px, Resources resources) {
        // The inverse of dpToPx, also truncated: 3 px at density 2 gives 1.
        float dp = px / resources.getDisplayMetrics().density;
        return (int) dp;

    }

    /**
     * 判断是否为数字
     *
     * @param number
     * @return
     */
    public static boolean isNumber(String number) {
        // Needs at least one ASCII digit, so an empty string gives false.
        String regex = "[0-9]+";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(number);
        return matcher.matches();
    }

    /**
     * 判断接口返回数据中获取短息是否是验证码短信
     *
     * @param content 返回的数据
     * @return 0:代表验证码不存在 >0 代表验证码正常
     */
    public static int getSmsVerify(String content) {
        int verifyLength = 6;
        int result = 0;
        if (!Tools.isEmpty(content)) {
            String specialChar = "【示例公司.*】";
            Pattern p = Pattern.compile(specialChar);
            Matcher m = p.matcher(content);
            // A code is only looked for when the fixed marker pattern occurs somewhere in the
            // text.
            if (m.find()) {
                // 如果是
                String regex = "\\d{" + verifyLength + ",}";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(content);
                while (matcher.find()) {
                    if (matcher.group().length() == verifyLength) {
                        // Leading zeros are lost: "012345" gives 12345, and "000000" returns 0,
                        // the same as no code.
                        result = Integer.parseInt(matcher.group());
                        break;
                    }
                }

            }

        }
        return result;
    }

    /**
     * 得到保留小数点后的num位
     * @param d
     * @param num
     * @return
     */
    public static BigDecimal getRoundNum(double d, int num) {
        // Rounds half up using the double's decimal string form, so 2.345 with num 2 gives 2.35.
        return BigDecimal.valueOf(d).setScale(num, BigDecimal.ROUND_HALF_UP);
    }
}
