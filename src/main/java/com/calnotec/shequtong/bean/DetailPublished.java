/*
 * Pairs a signed-up user's name with their avatar address, for the detail of an activity the user
 * published.
 */
package com.calnotec.shequtong.bean;

/**
 * 我发布的活动详情中已报名的用户
 */
public class DetailPublished {

    private String username;
    /**
     * The same role as DetailUser's headimgurl, under a different field name.
     */
    private String avatar;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
