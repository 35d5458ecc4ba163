package com.calnotec.shequtong.bean;

/**
 * 扫描到的蓝牙设备: the beacon's data plus the device's name, address and transmit power.
 */
public class BluetoothBean extends BluetoothData {

    private String name;
    private String mac;
    private int txPower;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getTxPower() {
        return txPower;
    }

    public void setTxPower(int txPower) {
        this.txPower = txPower;
    }
}
