package com.calnotec.shequtong.utils;

/**
 * iBeacon广播数据解析. startByte is where the callers found the company id, two bytes before the
 * iBeacon type 0x02 and length 0x15; the fields follow at fixed offsets from it.
 */
public class BluetoothUtil {

    /**
     * Signal strength falls off with the square of the distance in free space.
     */
    private static final double PATH_LOSS_EXPONENT = 2.0;

    /**
     * The 16 bytes of the proximity uuid in upper-case hex, grouped 8-4-4-4-12.
     */
    public static String getUUID(byte[] scanRecord, int startByte) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            if (i == 4 || i == 6 || i == 8 || i == 10) {
                sb.append('-');
            }
            sb.append(String.format("%02X", scanRecord[startByte + 4 + i] & 0xff));
        }
        return sb.toString();
    }

    /**
     * major: two bytes, big-endian, 0..65535.
     */
    public static int getMajor(byte[] scanRecord, int startByte) {
        return ((scanRecord[startByte + 20] & 0xff) << 8) | (scanRecord[startByte + 21] & 0xff);
    }

    /**
     * minor: two bytes, big-endian, 0..65535.
     */
    public static int getMinor(byte[] scanRecord, int startByte) {
        return ((scanRecord[startByte + 22] & 0xff) << 8) | (scanRecord[startByte + 23] & 0xff);
    }

    /**
     * The signal strength measured at 1 m (dBm), a signed byte, e.g. -59.
     */
    public static int getTxPower(byte[] scanRecord, int startByte) {
        return scanRecord[startByte + 24];
    }

    /**
     * 距离(米) from the log-distance model: 10 ^ ((txPower - rssi) / (10 * n)). 1 m when rssi
     * equals txPower; always finite.
     */
    public static double getDistance(int txPower, int rssi) {
        return Math.pow(10, (txPower - rssi) / (10 * PATH_LOSS_EXPONENT));
    }
}
