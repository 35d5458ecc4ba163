/*
 * Plain holder for one activity's detail: its times, place, text, organiser name, image, sign-up
 * count, the current user's sign-up and favourite states, the signed-up users and the bookable
 * times. It extends BaseBean, and each field is only stored and returned by its getter and setter.
 */
package com.calnotec.shequtong.bean;

import java.util.List;

/**
 * 活动详情
 */
public class ActionDetail extends BaseBean {

    private String title;
    /**
     * The time fields are plain strings, stored as given; nothing here parses them or checks their
     * order.
     */
    private String start_time;
    private String end_time;
    private String reg_endtime;
    private String address;
    private String content;
    private String username;
    private String img_url;
    /**
     * Held apart from signuped_userlist; nothing here keeps this count in step with the list's
     * size.
     */
    private int signup_sum;
    /**
     * 0未报名 1、2签到/签退 3已报名
     */
    private int signuped;
    /**
     * 1已收藏
     */
    private int collected;
    /**
     * Null until set; the getter returns this same list object, so changes to it are seen by every
     * holder of the bean.
     */
    private List<DetailUser> signuped_userlist;
    /**
     * 可预约的时间
     */
    private List<String> ordertime;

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

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getReg_endtime() {
        return reg_endtime;
    }

    public void setReg_endtime(String reg_endtime) {
        this.reg_endtime = reg_endtime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public int getSignup_sum() {
        return signup_sum;
    }

    public void setSignup_sum(int signup_sum) {
        this.signup_sum = signup_sum;
    }

    /**
     * Values per the field comment: 1 and 2 both stand for check-in or check-out, and 3 for signed
     * up.
     */
    public int getSignuped() {
        return signuped;
    }

    public void setSignuped(int signuped) {
        this.signuped = signuped;
    }

    public int getCollected() {
        return collected;
    }

    public void setCollected(int collected) {
        this.collected = collected;
    }

    public List<DetailUser> getSignuped_userlist() {
        return signuped_userlist;
    }

    public void setSignuped_userlist(List<DetailUser> signuped_userlist) {
        this.signuped_userlist = signuped_userlist;
    }

    /**
     * The strings are returned as stored; their format is not checked here.
     */
    public List<String> getOrdertime() {
        return ordertime;
    }

    public void setOrdertime(List<String> ordertime) {
        this.ordertime = ordertime;
    }
}
