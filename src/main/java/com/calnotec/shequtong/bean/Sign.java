/*
 * Holds one activity in the sign-in list: id, title, address, start time, distance and sign-in
 * status.
 */
package com.calnotec.shequtong.bean;

/**
 * 签到活动
 */
public class Sign {

    /**
     * An int id, like MyAttend's and unlike Actions' long.
     */
    private int id;
    private String table_hd;
    private String title;
    private String address;
    /**
     * Named starttime, with no underscore, unlike start_time in Actions.
     */
    private String starttime;
    /**
     * 距离(米)
     */
    private double distance;
    /**
     * 0未签到 1已签到 2签到中
     */
    private int signStatus;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTable_hd() {
        return table_hd;
    }

    public void setTable_hd(String table_hd) {
        this.table_hd = table_hd;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * 0 means not signed in, 1 signed in, and 2 signing in.
     */
    public int getSignStatus() {
        return signStatus;
    }

    public void setSignStatus(int signStatus) {
        this.signStatus = signStatus;
    }
}
