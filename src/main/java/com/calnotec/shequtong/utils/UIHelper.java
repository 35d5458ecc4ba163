/*
 * Static launchers that each build an explicit Intent for one screen, attach extras under fixed
 * string keys, and start it from the given context. The receiving activities must read back the
 * same keys ("tab", "url", "data", "resource", "type", "action_id", "list", "index", "latitude",
 * "longitude"), so a key renamed here and not there is lost without error. Every launcher calls
 * startActivity except the two map-location ones. Those take an Activity and use
 * startActivityForResult, so the picked location returns to that activity's onActivityResult under
 * the given request code. No state is kept between calls.
 */
package com.calnotec.shequtong.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calnotec.shequtong.activitys.ActionActivity;
import com.calnotec.shequtong.activitys.ActionDetailActivity;
import com.calnotec.shequtong.activitys.AreaActivity;
import com.calnotec.shequtong.activitys.BluetoothActivity;
import com.calnotec.shequtong.activitys.FeedbackActivity;
import com.calnotec.shequtong.activitys.GuideActivity;
import com.calnotec.shequtong.activitys.ImagePagerActivity;
import com.calnotec.shequtong.activitys.LoginActivity;
import com.calnotec.shequtong.activitys.MainActivity;
import com.calnotec.shequtong.activitys.MapLocationActivity;
import com.calnotec.shequtong.activitys.MessageActivity;
import com.calnotec.shequtong.activitys.MyPublishActivity;
import com.calnotec.shequtong.activitys.MyPublishedActionActivity;
import com.calnotec.shequtong.activitys.MyPublishedActionDetailActivity;
import com.calnotec.shequtong.activitys.PersonInfoActivity;
import com.calnotec.shequtong.activitys.PublishActionActivity;
import com.calnotec.shequtong.activitys.QrCodeActivity;
import com.calnotec.shequtong.activitys.RegisterActivity;
import com.calnotec.shequtong.activitys.SettingActivity;
import com.calnotec.shequtong.activitys.SignActivity;
import com.calnotec.shequtong.activitys.WebViewActivity;
import com.calnotec.shequtong.bean.ImageZoom;
import com.calnotec.shequtong.bean.MenuBean;
import com.calnotec.shequtong.bean.MyPublishedAction;

import java.util.ArrayList;

public class UIHelper {

	
    public static void startBluetoothActivity(Context context){
    	Intent intent = new Intent(context, BluetoothActivity.class);
    	context.startActivity(intent);
    }
	
	/**
	 * The tab id goes under "tab", the same key startMain uses, but LoginActivity reads it for its
	 * own tabs.
	 */
	public static void startLoginActivity(Context context, int tabId) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("tab", tabId);
		context.startActivity(intent);
	}
	
	public static void startRegisterActivity(Context context) {
		Intent intent = new Intent(context, RegisterActivity.class);
		context.startActivity(intent);
	}
	
	public static void startWebView(Context context, String url) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}
	
	public static void startAreaActivity(Context context) {
		Intent intent = new Intent(context, AreaActivity.class);
		context.startActivity(intent);
	}
	
	public static void startAction(Context context, MenuBean bean) {
		Intent intent = new Intent(context, ActionActivity.class);
		// This putExtra overload only compiles because MenuBean is Parcelable or Serializable, so
		// the bean is passed by value, not by reference.
		intent.putExtra("data", bean);
		context.startActivity(intent);
	}
	
	public static void startQrCode(Context context, int resource) {
		Intent intent = new Intent(context, QrCodeActivity.class);
		// Here "resource" is an int, while startActionDetail sends a String under the same key to
		// another activity; each receiver must read it with the matching getter.
		intent.putExtra("resource", resource);
		context.startActivity(intent);
	}
	
	public static void startMain(Context context, int tabId) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("tab", tabId);
		context.startActivity(intent);
	}
	
	// 行动编辑
	public static void startPublishAction(Context context, int type) {
		// This overload sends only "type", so the editor gets no "resource" or "data" extra and
		// must treat them as absent.
		Intent intent = new Intent(context, PublishActionActivity.class);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	// 行动编辑
	public static void startPublishAction(Context context, int type, int resource, MyPublishedAction bean) {
		// The extra resource and bean let the same editor open with an existing action filled in.
		Intent intent = new Intent(context, PublishActionActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("resource", resource);
		intent.putExtra("data", bean);
		context.startActivity(intent);
	}

	// 位置选取界面
	public static void startMapLocation(Activity context, int requestCode) {
		Intent intent = new Intent(context, MapLocationActivity.class);
		// No extras are sent, so MapLocationActivity starts from its own defaults and returns its
		// result under requestCode.
		context.startActivityForResult(intent, requestCode);
	}
	
	// 位置选取界面
	public static void startMapLocation(Activity context, int requestCode, double latitude, double longitude) {
		Intent intent = new Intent(context, MapLocationActivity.class);
		intent.putExtra("latitude", latitude);
		intent.putExtra("longitude", longitude);
		// Only this overload sets EXTRA_RESOURCE to RESOURCE_ADDRESS_YES, together with the
		// starting coordinates.
		intent.putExtra(MapLocationActivity.EXTRA_RESOURCE, MapLocationActivity.RESOURCE_ADDRESS_YES);
		context.startActivityForResult(intent, requestCode);
	}
	
	public static void showImagePager(Context context, ArrayList<ImageZoom> list) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		// putParcelableArrayListExtra only accepts Parcelable elements, so ImageZoom items are
		// parcelled into the Intent.
		intent.putParcelableArrayListExtra("list", list);
		context.startActivity(intent);
	}

	public static void showImagePager(Context context, ArrayList<ImageZoom> list, int index) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putParcelableArrayListExtra("list", list);
		// "index" picks the first page shown; the overload above omits it and leaves the start
		// page to the receiver.
		intent.putExtra("index", index);
		context.startActivity(intent);
	}
	
	public static void startMyPublish(Context context) {
		Intent intent = new Intent(context, MyPublishActivity.class);
		context.startActivity(intent);
	}
	
	public static void startActionDetail(Context context, long actionId, String resource) {
		Intent intent = new Intent(context, ActionDetailActivity.class);
		// The id is stored as a long, so the receiver must use getLongExtra, not getIntExtra.
		intent.putExtra("action_id", actionId);
		intent.putExtra("resource", resource);
		context.startActivity(intent);
	}
	
	public static void startSetting(Context context) {
		Intent intent = new Intent(context, SettingActivity.class);
		context.startActivity(intent);
	}
	
	public static void startFeedback(Context context) {
		Intent intent = new Intent(context, FeedbackActivity.class);
		context.startActivity(intent);
	}
	
	public static void startPersonInfo(Context context) {
		Intent intent = new Intent(context, PersonInfoActivity.class);
		context.startActivity(intent);
	}
	
	public static void startMessage(Context context) {
		Intent intent = new Intent(context, MessageActivity.class);
		context.startActivity(intent);
	}
	
	public static void startMyPublishedAction(Context context) {
		Intent intent = new Intent(context, MyPublishedActionActivity.class);
		context.startActivity(intent);
	}

	public static void startMyPublishedActionDetail(Context context, long actionId) {
		Intent intent = new Intent(context, MyPublishedActionDetailActivity.class);
		// Same "action_id" long key as startActionDetail, but read by the published-action detail
		// screen.
		intent.putExtra("action_id", actionId);
		context.startActivity(intent);
	}
	
	public static void startSign(Context context, int type, String url) {
		Intent intent = new Intent(context, SignActivity.class);
		// "type" and "url" are both handed on to SignActivity.
		intent.putExtra("type", type);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}
	
	public static void startGuide(Context context) {
		Intent intent = new Intent(context, GuideActivity.class);
		context.startActivity(intent);
	}
}
