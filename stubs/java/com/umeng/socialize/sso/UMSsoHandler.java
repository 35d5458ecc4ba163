// Stand-in for the Umeng social SDK's UMSsoHandler: an inert single-sign-on handler.
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {

	public void addToSocialSDK() {
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
