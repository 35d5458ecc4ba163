/*
 * Pairs a community's numeric id with its full path name.
 */
package com.calnotec.shequtong.bean;

/**
 * 社区
 */
public class Area {

    /**
     * An int here, while PersonalInfo.sid holds a community id as a String, so comparing the two
     * needs a conversion.
     */
    private int cid;
    /**
     * 如: 深圳>龙华区>xx社区
     */
    private String name;

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
