/*
 * Holds an available update's version code, download address and description.
 */
package com.calnotec.shequtong.bean;

/**
 * 版本更新
 */
public class VersionUpdate {

    /**
     * An int, so comparisons are numeric: 12 is greater than 9, whereas the string "12" sorts
     * before "9".
     */
    private int versionCode;
    private String downloadUrl;
    private String description;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
