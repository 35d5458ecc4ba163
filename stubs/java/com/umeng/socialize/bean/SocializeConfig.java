// Stand-in for the Umeng social SDK's SocializeConfig: SSO handlers are inert; removed platforms are kept for the share log.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.LinkedHashSet;
import java.util.Set;

public class SocializeConfig {

	private final Set<SHARE_MEDIA> removedPlatforms = new LinkedHashSet<SHARE_MEDIA>();

	public void setSsoHandler(UMSsoHandler handler) {
	}

	/** No SSO request is ever started here, so there is no handler for a result. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}

	public void removePlatform(SHARE_MEDIA platform) {
		removedPlatforms.add(platform);
	}

	@Override
	public String toString() {
		return "without " + removedPlatforms;
	}
}
