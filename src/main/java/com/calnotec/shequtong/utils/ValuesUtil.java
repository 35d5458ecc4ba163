package com.calnotec.shequtong.utils;

import android.content.res.Resources;

import com.calnotec.shequtong.App;

/**
 * 资源值的获取
 */
public class ValuesUtil {

    private static Resources getResources() {
        return App.getInstance().getResources();
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    public static int getColor(int resId) {
        return getResources().getColor(resId);
    }

    public static float getDimension(int resId) {
        return getResources().getDimension(resId);
    }

    /**
     * A string-array. The second argument only selects this overload.
     */
    public static String[] getArray(int resId, String type) {
        return getResources().getStringArray(resId);
    }

    /**
     * An integer-array. The second argument only selects this overload.
     */
    public static int[] getArray(int resId, int type) {
        return getResources().getIntArray(resId);
    }
}
