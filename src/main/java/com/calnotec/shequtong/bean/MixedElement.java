/*
 * One piece of mixed text-and-picture content, in which type decides which other field is used.
 */
package com.calnotec.shequtong.bean;

import java.util.List;

/**
 * 图文混排元素
 */
public class MixedElement {

    /**
     * 1文字 2一张图片 3多张图片
     */
    private int type;
    /**
     * 文字(html)
     */
    private String content;
    /**
     * 一张图片的地址
     */
    private String pic;
    /**
     * 多张图片的地址
     */
    private List<String> list;

    /**
     * parseContent fills content for 1, pic for 2 and list for 3, and leaves the other two fields
     * null.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    /**
     * For type 3 this is the same list object that parseContent built, not a copy.
     */
    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }
}
