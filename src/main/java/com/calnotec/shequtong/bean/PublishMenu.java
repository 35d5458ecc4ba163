/*
 * Holds a publish-menu entry's icon, title and description. No setter or constructor is declared,
 * so no code in the class assigns the fields.
 */
package com.calnotec.shequtong.bean;

/**
 * 发布菜单项
 */
public class PublishMenu {

    /**
     * An int icon value, returned as stored.
     */
    private int icon;
    private String title;
    private String desc;

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
