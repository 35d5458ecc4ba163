// Stand-in for the Umeng social SDK's UMSocialService: local sign-in with a stand-in id per platform and device; sharing only logs.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class UMSocialService {

	private static final String TAG = "UMSocialService";

	private final String mDescriptor;
	private final SocializeConfig mConfig = new SocializeConfig();
	/** The last media set of each kind. */
	private final Map<Class<?>, UMediaObject> mShareMedia = new LinkedHashMap<Class<?>, UMediaObject>();
	private String mShareContent;

	UMSocialService(String descriptor) {
		mDescriptor = descriptor;
	}

	public SocializeConfig getConfig() {
		return mConfig;
	}

	/** Signs in at once: onStart, then onComplete on the main thread with the stand-in id as "openid" (and "uid" for SINA). */
	public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		final Bundle value = new Bundle();
		String id = standInId(context, platform);
		value.putString("openid", id);
		if (platform == SHARE_MEDIA.SINA) {
			value.putString("uid", id);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(value, platform);
			}
		});
	}

	/** Answers status 200 with a nickname for the stand-in id under each platform's keys, and no picture. */
	public void getPlatformInfo(Context context, SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
		listener.onStart();
		String id = standInId(context, platform);
		String nickname = platform.name() + "用户" + id.substring(id.length() - 4);
		final Map<String, Object> info = new HashMap<String, Object>();
		info.put("openid", id);
		info.put("screen_name", nickname);
		info.put("nickname", nickname);
		info.put("profile_image_url", "");
		info.put("headimgurl", "");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(200, info);
			}
		});
	}

	public void setShareMedia(UMediaObject media) {
		mShareMedia.put(media.getClass(), media);
	}

	public void setShareContent(String content) {
		mShareContent = content;
	}

	/** Shows nothing: logs what would be shared. */
	public void openShare(Activity activity, boolean forceLogin) {
		Log.i(TAG, mDescriptor + " share \"" + mShareContent + "\" " + mShareMedia.values() + " " + mConfig);
	}

	/** Stable per platform and device. */
	private static String standInId(Context context, SHARE_MEDIA platform) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return platform.name().toLowerCase(Locale.US) + "_"
				+ String.format(Locale.US, "%08x", (platform.name() + device).hashCode());
	}
}
