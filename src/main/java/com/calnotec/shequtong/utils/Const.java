/*
 * Holds app-wide server URLs, all set once when the class loads. The static block picks a base
 * address from the build's release setting. It then derives the API, picture, activity-detail and
 * APK download URLs from that base.
 */
package com.calnotec.shequtong.utils;

public class Const {
    
    public final static int CLEAR_CACHE_DAY = 3;
    
    public  static String HOST_URL_BASE = null;
    
    public  static String HOST_URL_API = null;
    
    public static String URL_PIC = null;
    
    public static String URL_ACTIVITY_DETAIL = null;
    
    public static String APP_DOWN = null;
    
    static {
        switch (Config.RELEASE_VERSION) {
            case Config.VERSION_DEV_LOCAL:
                HOST_URL_BASE = "http://172.16.0.167";
                break;
            case Config.VERSION_DEV_INET:
                // For the internet build, the sqt.host system property can replace the base;
                // without that property the given default is used.
                HOST_URL_BASE = System.getProperty("sqt.host", "http://app.example");
                break;
            default:break;
        }
        // The derived URLs are built only after the switch, so each one starts with whichever base
        // it chose.
        HOST_URL_API = HOST_URL_BASE + "/api/";
        URL_ACTIVITY_DETAIL = HOST_URL_BASE + "/app/#/detailWap";
        URL_PIC = HOST_URL_BASE;
        APP_DOWN = HOST_URL_BASE + "/api/app/SheQuTong.apk";
    }
}
