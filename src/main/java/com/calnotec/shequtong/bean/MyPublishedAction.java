/*
 * Holds one activity the user published, with its schedule, place, coordinates, limits, booking
 * times, content xml, creation time and review status. Identity is by id alone, through equals and
 * hashCode.
 */
package com.calnotec.shequtong.bean;

/**
 * 我发布的活动
 */
public class MyPublishedAction extends BaseBean {

    /**
     * The only field that equals and hashCode look at.
     */
    private int id;
    private String name;
    /**
     * 活动分类
     */
    private int hd_type;
    /**
     * 封面图片地址
     */
    private String hd_image;
    /**
     * Times are plain strings; this class never parses or compares them.
     */
    private String starttime;
    private String endtime;
    private String reg_endtime;
    private String address;
    /**
     * Coordinates are kept as strings, so using them as numbers needs a parse.
     */
    private String latitude;
    private String longitude;
    /**
     * 1: 允许推荐
     */
    private int allow_recommand;
    /**
     * 人数上限
     */
    private int max_num;
    /**
     * 预约时间(OrderJson的json)
     */
    private String orderTime;
    /**
     * 内容(GoPublishEditPanel.getData()的xml)
     */
    private String content;
    /**
     * 发布时间
     */
    private String created;
    /**
     * 审核状态
     */
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getHd_type() {
        return hd_type;
    }

    public void setHd_type(int hd_type) {
        this.hd_type = hd_type;
    }

    public String getHd_image() {
        return hd_image;
    }

    public void setHd_image(String hd_image) {
        this.hd_image = hd_image;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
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

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public int getAllow_recommand() {
        return allow_recommand;
    }

    public void setAllow_recommand(int allow_recommand) {
        this.allow_recommand = allow_recommand;
    }

    public int getMax_num() {
        return max_num;
    }

    public void setMax_num(int max_num) {
        this.max_num = max_num;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Two items are equal when their ids are equal, so a list can find an item from its id alone.
     */
    @Override
    public boolean equals(Object o) {
        // Compares ids only: two items with id 5 are equal even when their names or status differ,
        // so a list's indexOf or remove finds the stored item from a fresh object that has only
        // its id set. The instanceof test also lets a subclass instance equal a plain one.
        return o instanceof MyPublishedAction && ((MyPublishedAction) o).id == id;
    }

    @Override
    public int hashCode() {
        // Returns the id so that equal items share a hash, as HashMap and HashSet need. Changing
        // id while the item sits in a set makes it impossible to find.
        return id;
    }
}
