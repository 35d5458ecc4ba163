/*
 * Wraps one SharedPreferences file named sqt in a singleton created eagerly from the application
 * context. Each save opens an editor for one key and commits it synchronously. Each getter returns
 * a fixed default when the key is absent.
 */
package com.calnotec.shequtong.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calnotec.shequtong.App;

public class SharePreferenceUtil {
    
    public final static String KEY_VERSION_CODE = "key_version_code";

    /**
     * Created when the class loads, so App.getInstance() must already return the application by
     * the first use.
     */
    private static SharePreferenceUtil mSharePreference = new SharePreferenceUtil();
    
    private final Context mContext = App.getInstance().getApplicationContext();
    
    private final static String mFile = "sqt";
    private SharedPreferences mShared;

    private SharePreferenceUtil() {
        mShared = mContext.getSharedPreferences(mFile, Context.MODE_APPEND);
    }

    public static SharePreferenceUtil getInstance() {
        return mSharePreference;
    }

    public void saveValue(String key, String value) {
        // commit writes before returning, so calling it on the UI thread blocks that thread while
        // it writes.
        mShared.edit().putString(key, value).commit();
    }

    public void saveValue(String key, long value) {
        mShared.edit().putLong(key, value).commit();
    }

    public void saveValue(String key, int value) {
        mShared.edit().putInt(key, value).commit();
    }

    public void saveValue(String key, float value) {
        mShared.edit().putFloat(key, value).commit();
    }

    /**
     * A null Boolean throws a NullPointerException when it is unboxed for putBoolean.
     */
    public void saveValue(String key, Boolean value) {
        mShared.edit().putBoolean(key, value).commit();
    }

    /**
     * An absent key returns the empty string.
     */
    public String getValue(String key) {
        return mShared.getString(key, "");
    }
    
    /**
     * 清除指定字段
     *
     * @param key
     */
    public void clearKey(String key) {
        mShared.edit().remove(key).commit();
    }

    /**
     * The defaults are 0, 0L, 0f and false, so a stored zero or false looks the same as a missing
     * key.
     */
    public int getIntValue(String key) {
        return mShared.getInt(key, 0);
    }

    public long getLongValue(String key) {
        return mShared.getLong(key, 0L);
    }

    public float getFloatValue(String key) {
        return mShared.getFloat(key, 0);
    }

    public boolean getBooleanValue(String key) {
        return mShared.getBoolean(key, false);
    }
    
}
