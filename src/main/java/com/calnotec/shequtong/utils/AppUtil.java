/*
 * Reads the versionCode and versionName from the app's own package info through the application
 * context. Each public method catches NameNotFoundException and falls back to 0 or "".
 */
package com.calnotec.shequtong.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.calnotec.shequtong.App;

/**
 * 应用版本信息
 */
public class AppUtil {

    private static PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
        Context context = App.getInstance().getApplicationContext();
        // The flag 0 asks for no extra sections; the version fields are filled in anyway.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    /**
     * versionCode of the manifest; 0 if it cannot be read.
     */
    public static int getVersionCode() {
        try {
            return getPackageInfo().versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * versionName of the manifest; "" if it cannot be read.
     */
    public static String getVersionName() {
        try {
            return getPackageInfo().versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
