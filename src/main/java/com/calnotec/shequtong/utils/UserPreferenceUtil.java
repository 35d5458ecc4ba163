/*
 * Process-wide singleton over the "personinfo" SharedPreferences file, holding the user fields
 * named by the KEY_ constants. The instance is built eagerly when the class loads, and its
 * constructor calls App.getInstance(), so the class must not be touched before App has an
 * instance. Each save opens an editor, writes one value and commits it on the calling thread.
 * Getters return fixed defaults for a missing key: "", 0, 0.0f or false.
 */
package com.calnotec.shequtong.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calnotec.shequtong.App;

public class UserPreferenceUtil {
	private Context mContext;
	private SharedPreferences mShared;
	/**
	 * Created during class initialization, so the first reference to UserPreferenceUtil opens the
	 * preferences file.
	 */
	private static UserPreferenceUtil mSharePreference = new UserPreferenceUtil();
	private static final String mFile = "personinfo";
	public static final String KEY_TOKEN = "_token";
	public static final String KEY_UID = "_uid";
	public static final String KEY_SID = "_sid";
	public static final String KEY_GENDER = "_gender";
	public static final String KEY_AVATOR = "_avator";
	public static final String KEY_NICKNAME = "_nickname";
	public static final String KEY_PHONE = "_phone";
	public static final String KEY_EMAIL = "_email";
	public static final String KEY_INTRODUCT = "_introduct";
	public static final String KEY_STATE = "_state";
	public static final String KEY_SQNAME = "_sqname";

	private UserPreferenceUtil() {
		mContext = App.getInstance().getApplicationContext();
		mShared = mContext.getSharedPreferences(mFile, Context.MODE_APPEND);
	}
	
	public static UserPreferenceUtil getInstance(){
		return mSharePreference;
	}
	
	public void saveValue(String key, String value) {
		// commit() writes to disk before returning; its boolean result is dropped, so a failed
		// write goes unnoticed.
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
	
	public void saveValue(String key, Boolean value) {
		// The boxed Boolean is unboxed for putBoolean, so a null value throws
		// NullPointerException.
		mShared.edit().putBoolean(key, value).commit();
	}
	
	public String getValue(String key) {
		// A key stored with another type (for example via saveValue(key, int)) makes getString
		// throw ClassCastException.
		return mShared.getString(key, "");
	}
	
	public void clearKey(String key) {
		mShared.edit().remove(key).commit();
	}
	
	public void clearAll() {
		// Removes every key in the file, not only the KEY_ constants.
		mShared.edit().clear().commit();
	}
	
	public int getIntValue(String key) {
		return mShared.getInt(key, 0);
	}
	
	public long getLongValue(String key) {
		return mShared.getLong(key, 0);
	}
	
	public float getFloatValue(String key) {
		return mShared.getFloat(key, 0.0f);
	}
	
	public boolean getBooleanValue(String key) {
		return mShared.getBoolean(key, false);
	}
}
