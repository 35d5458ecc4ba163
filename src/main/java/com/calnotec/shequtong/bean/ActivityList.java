/*
 * Plain holder for one recommended activity on the home page: id, title, image, start time and a
 * tag flag.
 */
package com.calnotec.shequtong.bean;

/**
 * 首页推荐活动
 */
public class ActivityList {

    private long id;
    private String title;
    /**
     * The image is named img_url here, while Actions and MyAttend call it cover.
     */
    private String img_url;
    private String start_time;
    private String table_hd;
    /**
     * 1: 图片上显示标签
     */
    private int type;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getTable_hd() {
        return table_hd;
    }

    public void setTable_hd(String table_hd) {
        this.table_hd = table_hd;
    }

    /**
     * Same meaning as order in Actions and MyAttend: 1 shows a tag on the image.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
