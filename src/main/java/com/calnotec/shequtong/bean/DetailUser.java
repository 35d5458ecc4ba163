/*
 * Pairs a signed-up user's name with their head image address, for the public activity detail.
 */
package com.calnotec.shequtong.bean;

/**
 * 活动详情中已报名的用户
 */
public class DetailUser {

    private String username;
    /**
     * Image address string, stored as given.
     */
    private String headimgurl;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }
}
