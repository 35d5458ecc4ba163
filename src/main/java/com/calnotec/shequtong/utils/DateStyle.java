/*
 * Named date patterns; getValue gives the pattern text that DateUtil hands to SimpleDateFormat.
 */
package com.calnotec.shequtong.utils;

/**
 * 日期格式
 */
public enum DateStyle {

    YYYY_MM_DD_HH_MM("yyyy-MM-dd HH:mm");

    private String value;

    DateStyle(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
