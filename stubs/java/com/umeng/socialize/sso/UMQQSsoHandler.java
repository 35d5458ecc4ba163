// Stand-in for the Umeng social SDK's UMQQSsoHandler: inert QQ sign-on handler.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}
}
