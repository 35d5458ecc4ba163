/*
 * Reads the screen width and height in pixels from the application resources' display metrics, so
 * no Activity or view is needed.
 */
package com.calnotec.shequtong.utils;

import com.calnotec.shequtong.App;

/**
 * 屏幕尺寸
 */
public class DisplayUtil {

    /**
     * 屏幕宽度(px)
     */
    public static int getScreenWidth() {
        return App.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度(px)
     */
    public static int getScreenHeight() {
        return App.getInstance().getResources().getDisplayMetrics().heightPixels;
    }
}
