// Stand-in for the Umeng social SDK's UMImage: a share image given by URL or drawable resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {

	private final String mImage;

	public UMImage(Context context, String url) {
		mImage = url;
	}

	public UMImage(Context context, int resourceId) {
		mImage = "res:" + resourceId;
	}

	@Override
	public String toString() {
		return "UMImage{" + mImage + "}";
	}
}
