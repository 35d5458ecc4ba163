/*
 * Holds one hourly booking slot: its hour, whether it is bookable, and a number.
 */
package com.calnotec.shequtong.bean;

/**
 * 预约时间段(每小时一项)
 */
public class OrderTime {

    /**
     * Stored as given; no range is checked here.
     */
    private int hour;
    /**
     * 1: 可预约
     */
    private int isOrder;
    private int num;

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getIsOrder() {
        return isOrder;
    }

    public void setIsOrder(int isOrder) {
        this.isOrder = isOrder;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
