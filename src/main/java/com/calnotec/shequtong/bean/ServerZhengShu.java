/*
 * Pairs an int icons value with a titles string through plain getters and setters; both fields
 * start at Java defaults.
 */
package com.calnotec.shequtong.bean;

public class ServerZhengShu {

    private int icons;

    private String titles;


    public int getIcons() {
        return icons;
    }

    public void setIcons(int icons) {
        this.icons = icons;
    }

    public String getTitles() {
        return titles;
    }

    public void setTitles(String titles) {
        this.titles = titles;
    }
}
