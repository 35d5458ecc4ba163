// Stand-in for the Umeng social SDK's UMWXHandler: inert WeChat handler.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void setTitle(String title) {
	}

	public void setTargetUrl(String targetUrl) {
	}

	public void showCompressToast(boolean show) {
	}

	public void setToCircle(boolean toCircle) {
	}
}
