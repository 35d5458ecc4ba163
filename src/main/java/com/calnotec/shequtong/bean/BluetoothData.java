/*
 * Serializable holder for one scanned iBeacon: its uuid, its major and minor numbers and a
 * distance in metres. BluetoothBean adds the device's name, address and power on top of these.
 */
package com.calnotec.shequtong.bean;

import java.io.Serializable;

/**
 * 扫描到的iBeacon
 */
public class BluetoothData implements Serializable {

    /**
     * Kept as a plain string; its format is not checked.
     */
    private String uuid;
    private int major;
    private int minor;
    /**
     * 距离(米)
     */
    private double distance;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public double getDistance() {
        return distance;
    }

    /**
     * Stored as given, with no range check, so the value is only as good as the caller's estimate.
     */
    public void setDistance(double distance) {
        this.distance = distance;
    }
}
