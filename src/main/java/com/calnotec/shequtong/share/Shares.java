/*
 * Opens the social share panel with one piece of content set up for WeChat, WeChat Moments, QQ and
 * QZone. A single lazily created instance holds a static controller from the social SDK, and every
 * shareMessage call configures that controller again. Each call registers the platform login
 * handlers, then on the activity's UI thread builds a content object per platform from the same
 * title, URL, text and image, sets a default text and image, and opens the panel.
 */
package com.calnotec.shequtong.share;

import android.app.Activity;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.utils.Tools;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class Shares {
	
	private static Shares mShares;
	
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static final String QQ_APP_SECRET="YOUR_QQ_APP_SECRET";
	
    private static final String WEI_XIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    
    private static final String WEI_XIN_APP_SECRET="YOUR_WEIXIN_APP_SECRET";
	
	/**
	 * Static and assigned in the constructor, so it exists only after getInstance has run;
	 * settings from earlier calls stay on it until overwritten.
	 */
	private static UMSocialService mController;
	
	private Shares() {
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	}
	
    /**
     * The instance is built on the first call and reused afterwards.
     */
    public static Shares getInstance() {
        if(mShares == null) {
            mShares = new Shares();
        }
        return mShares;
    }
	
	/**
	 * picUrl may be empty: QQ, QZone and WeChat then fall back to the launcher icon.
	 */
	public void shareMessage(final Activity activity,
			final String title, 
			final String url, 
			final String content, 
			final String picUrl) {
		// 添加qq 
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, QQ_APP_ID, QQ_APP_SECRET);
		qqSsoHandler.addToSocialSDK();
		// 添加QZone 
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(
				activity, QQ_APP_ID,QQ_APP_SECRET);
		// 添加腾讯微博、新浪微博回调
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());  
	    mController.getConfig().setSsoHandler(new SinaSsoHandler());
	    qZoneSsoHandler.addToSocialSDK();
	    // QQ and QZone handlers are added on the caller's thread; the WeChat handlers, the content
	    // and the panel are set up on the activity's UI thread.
	    activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				UMWXHandler wxHandler = new UMWXHandler(activity, WEI_XIN_APP_ID, WEI_XIN_APP_SECRET);
		        wxHandler.setTitle(title);
		        wxHandler.setTargetUrl(url);
		        wxHandler.showCompressToast(false);
		        wxHandler.addToSocialSDK();
		        UMWXHandler wxCircleHandler = new UMWXHandler(activity, WEI_XIN_APP_ID, WEI_XIN_APP_SECRET);
		        wxCircleHandler.setTargetUrl(url);
		        wxCircleHandler.setTitle(title);
		        // Same app id and secret as the handler above; setToCircle(true) makes this one
		        // the Moments target.
		        wxCircleHandler.setToCircle(true);
		        wxCircleHandler.showCompressToast(false);
		        wxCircleHandler.addToSocialSDK();
		        
		        CircleShareContent circleMedia = new CircleShareContent();  
		        circleMedia.setShareContent(content);  
		        circleMedia.setTitle(title);  
		        circleMedia.setTargetUrl(url);  
		        // Unlike the other platforms, Moments always uses picUrl with no icon fallback.
		        circleMedia.setShareImage(new UMImage(activity, picUrl));
		        mController.setShareMedia(circleMedia);
		        
		        WeiXinShareContent weixinContent = new WeiXinShareContent();
		        weixinContent.setShareContent(content);
		        weixinContent.setTitle(title);
		        weixinContent.setTargetUrl(url);
		        if (Tools.isEmpty(picUrl)) {
		        	weixinContent.setShareImage(new UMImage(activity, R.drawable.ic_launcher));
				} else {
					weixinContent.setShareImage(new UMImage(activity, picUrl));
				}
		        mController.setShareMedia(weixinContent);
		        
		        QQShareContent qqShareContent = new QQShareContent();
		        qqShareContent.setShareContent(content);
		        qqShareContent.setTitle(title);
		        if (Tools.isEmpty(picUrl)) {
		        	qqShareContent.setShareImage(new UMImage(activity, R.drawable.ic_launcher));
				} else {
					qqShareContent.setShareImage(new UMImage(activity, picUrl));
				}
		        qqShareContent.setTargetUrl(url);
		        mController.setShareMedia(qqShareContent);
		        
		        QZoneShareContent qzone = new QZoneShareContent();
		        qzone.setShareContent(content);
		        qzone.setTargetUrl(url);
		        qzone.setTitle(title);
		        if (Tools.isEmpty(picUrl)) {
		        	qzone.setShareImage(new UMImage(activity,
		        			R.drawable.ic_launcher));  
				} else {
					qzone.setShareImage(new UMImage(activity, picUrl));
				}
		        // After the per-platform content, the title becomes the default text and a fixed
		        // web image the default image; Sina is then removed from the panel even though its
		        // SSO handler was registered above.
		        mController.setShareMedia(qzone);
		        
		        // 设置默认分享文字
		        mController.setShareContent(title);  
		        // 设置默认分享图片
		        mController.setShareMedia(new UMImage(activity, 
		                                "http://www.umeng.com/images/pic/banner_module_social.png"));  
		        
		        // 移除新浪
		        mController.getConfig().removePlatform(SHARE_MEDIA.SINA);  
		        // 是否只有已登录用户才能打开分享选择页  
		        mController.openShare(activity, false);  
			}
		});
	}
}
