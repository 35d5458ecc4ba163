/*
 * Serializable holder of a user's profile: id, avatar, nickname, gender, contacts and community.
 * RegisterBean extends it with a token.
 */
package com.calnotec.shequtong.bean;

import java.io.Serializable;

/**
 * 用户信息
 */
public class PersonalInfo implements Serializable {

    /**
     * A long id, shared by the subclass.
     */
    private long id;
    /**
     * The field name avator is used as it stands, in both user classes.
     */
    private String avator;
    private String nickname;
    /**
     * An int here, while Personal_Info keeps gender as a String, so copying between the two needs
     * a conversion.
     */
    private int gender;
    private String phone;
    private String email;
    /**
     * 社区id
     */
    private String sid;
    /**
     * 社区名称
     */
    private String sqname;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAvator() {
        return avator;
    }

    public void setAvator(String avator) {
        this.avator = avator;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSqname() {
        return sqname;
    }

    public void setSqname(String sqname) {
        this.sqname = sqname;
    }
}
