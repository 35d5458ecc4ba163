/*
 * Holds a chosen booking slot's hour and number, without the bookable flag that OrderTime has.
 */
package com.calnotec.shequtong.bean;

/**
 * 已选的预约时间段
 */
public class OrderTimeed {

    /**
     * Stored as given, with no range check.
     */
    private int hour;
    private int num;

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
