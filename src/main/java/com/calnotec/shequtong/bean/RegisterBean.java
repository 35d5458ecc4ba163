/*
 * A PersonalInfo with a token added, so it inherits Serializable and every profile field.
 */
package com.calnotec.shequtong.bean;

/**
 * 注册/登录返回的用户信息（用户信息加上登录令牌）
 */
public class RegisterBean extends PersonalInfo {

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
