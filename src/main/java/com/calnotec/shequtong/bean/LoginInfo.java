/*
 * Holds a login result: a state code, a token and the user's info.
 */
package com.calnotec.shequtong.bean;

/**
 * 登录返回的数据
 */
public class LoginInfo {

    /**
     * 1成功 2、3密码错误
     */
    private String state;
    /**
     * Kept separately from the user info, not inside it.
     */
    private String token;
    /**
     * Typed as Personal_Info, whose gender is a String, not as PersonalInfo, whose gender is an
     * int.
     */
    private Personal_Info info;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Personal_Info getInfo() {
        return info;
    }

    public void setInfo(Personal_Info info) {
        this.info = info;
    }
}
