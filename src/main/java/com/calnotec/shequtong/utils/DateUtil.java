package com.calnotec.shequtong.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期转换
 */
public class DateUtil {

    /**
     * 日期转为字符串
     */
    public static String toString(Date date, DateStyle style) {
        return new SimpleDateFormat(style.getValue(), Locale.getDefault()).format(date);
    }

    /**
     * 字符串转为时间戳(毫秒). Text that is empty or does not match the pattern gives 0.
     */
    public static long getTimeStampByString(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
