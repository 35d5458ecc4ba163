/*
 * Serializable pair of an activity category's name and its numeric type.
 */
package com.calnotec.shequtong.bean;

import java.io.Serializable;

/**
 * 活动分类
 */
public class MenuBean implements Serializable {

    private String name;
    /**
     * Numeric key of the category; the name is only for display.
     */
    private int type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
