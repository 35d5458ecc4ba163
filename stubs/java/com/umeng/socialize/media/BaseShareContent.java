// Stand-in for the Umeng social SDK's BaseShareContent: the text, title, link and image shared to one platform.
package com.umeng.socialize.media;

public abstract class BaseShareContent implements UMediaObject {

	private String mShareContent;
	private String mTitle;
	private String mTargetUrl;
	private UMImage mShareImage;

	public void setShareContent(String shareContent) {
		mShareContent = shareContent;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTargetUrl(String targetUrl) {
		mTargetUrl = targetUrl;
	}

	public void setShareImage(UMImage shareImage) {
		mShareImage = shareImage;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{title=" + mTitle + ", content=" + mShareContent
				+ ", url=" + mTargetUrl + ", image=" + mShareImage + "}";
	}
}
