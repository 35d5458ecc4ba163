/*
 * Plain holder for one activity the user takes part in. MyCollection extends it with no added
 * fields, so any field added here also appears in collections.
 */
package com.calnotec.shequtong.bean;

/**
 * 我参与的活动
 */
public class MyAttend {

    /**
     * An int, while Actions keeps its id as a long.
     */
    private int id;
    private String title;
    private String start_time;
    private String cover;
    /**
     * 1: 图片上显示标签
     */
    private int order;
    /**
     * Address and sign-up count are stored as given, with no check.
     */
    private String address;
    private int signup_sum;
    private String table_hd;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * Only 1 has a stated meaning: show a tag on the image.
     */
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getSignup_sum() {
        return signup_sum;
    }

    public void setSignup_sum(int signup_sum) {
        this.signup_sum = signup_sum;
    }

    public String getTable_hd() {
        return table_hd;
    }

    public void setTable_hd(String table_hd) {
        this.table_hd = table_hd;
    }
}
