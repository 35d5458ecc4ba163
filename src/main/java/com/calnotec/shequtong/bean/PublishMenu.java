package com.calnotec.shequtong.bean;

/**
 * 发布菜单项
 */
public class PublishMenu {

    private int icon;
    private String title;
    private String desc;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
