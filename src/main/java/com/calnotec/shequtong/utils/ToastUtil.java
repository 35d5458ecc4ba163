/*
 * Shows short toasts through static overloads. The string forms skip null or blank text. The forms
 * without a context use the application context from App.
 */
package com.calnotec.shequtong.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.calnotec.shequtong.App;

/**
 * Toast统一管理类
 */
public class ToastUtil {

	public ToastUtil() {
	}
	
	private static Context getContext() {
		return App.getInstance().getApplicationContext();
	}

	
	public static void makeText(String text) {
		if (!Tools.isEmpty(text)) {
			Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
		}
	}

	public static void makeText(int resId) {
		// The resource id is passed on without any check.
		Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
	}
	
	public static void makeText(Activity activity, String text) {
        // Skips toasts for a null or finishing activity.
        if (activity != null && !activity.isFinishing() && !Tools.isEmpty(text)) {
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        }
    }

	public static void makeText(Context context, String text) {
		if (context != null && !Tools.isEmpty(text)) {
			// The context argument only guards the call; the toast itself is shown with the
			// application context.
			Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
		}
	}

	public static void makeText(Context context, int resId) {
		if (context != null) {
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
		}
	}
}
