/*
 * Builds the "me" tab: a title bar, the avatar, the nickname, an unread-message badge and a set of
 * menu rows. onCreateView requests the user's profile from the server. On success it caches every
 * field in UserPreferenceUtil and then shows the nickname and avatar. On failure it shows whatever
 * was cached before. Later resumes re-read the cache and the unread count, so edits saved by
 * screens opened from here show up. Rows that need an account go through isLogin, which itself
 * opens the login screen when no user id is stored.
 */
package com.calnotec.shequtong.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calnotec.shequtong.App;
import com.calnotec.shequtong.R;
import com.calnotec.shequtong.activitys.MainActivity;
import com.calnotec.shequtong.activitys.SignActivity;
import com.calnotec.shequtong.bean.PersonalInfo;
import com.calnotec.shequtong.dao.MessageDao;
import com.calnotec.shequtong.imageloader.AsyncImageLoader;
import com.calnotec.shequtong.request.RequestParam;
import com.calnotec.shequtong.request.ResponseParse;
import com.calnotec.shequtong.share.Shares;
import com.calnotec.shequtong.utils.Const;
import com.calnotec.shequtong.utils.Tools;
import com.calnotec.shequtong.utils.UIHelper;
import com.calnotec.shequtong.utils.UserPreferenceUtil;
import com.calnotec.shequtong.utils.ValuesUtil;
import com.calnotec.shequtong.widget.RoundImageView;

/**
 * 说明：个人信息菜单界面
 */
public class PersonInfoMenuFragment extends BaseFragment implements View.OnClickListener {

	/** 标记 */
	private boolean isFirst = true;
	/** 头像 */
	private RoundImageView mAvatar;
	/** 昵称 */
	private TextView mNickname;
	/** 未读消息数 */
	private TextView mMarkNum;

	/** 数据库操作类 */
	private MessageDao mMessageDao;

	/**
	 * 图片加载器
	 */
	private AsyncImageLoader mAsyncImageLoader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Reset on every view creation, so that the onResume following creation skips the refresh
		// this method already performs.
		isFirst = true;
		// Must be set before showMarkNum below reads the unread total.
		mMessageDao = MessageDao.getInstance();
		View view = inflater
				.inflate(R.layout.fragment_person_info, null);
		// Views are bound before initData, because the request callbacks and showMarkNum write
		// into mAvatar, mNickname and mMarkNum.
		initView(view);
		initData();
		showMarkNum();
		return view;
	}

	private void initData() {
		// The loader is created before the request starts, so showAvatar inside the response
		// callback can use it; it gets the same default_user drawable that showAvatar uses for an
		// empty URL.
		mAsyncImageLoader = new AsyncImageLoader(R.drawable.default_user);
		requestUserInfo();
	}

	public void initView(View view) {
		initTitleBar(view);

		mAvatar = (RoundImageView) view.findViewById(R.id.personal_img_head);
		mNickname = (TextView) view.findViewById(R.id.personal_tv_name);

		mMarkNum = (TextView) view.findViewById(R.id.person_mark_num);

		View personLayout = view.findViewById(R.id.personal_rl_personal);
		View messageLayout = view.findViewById(R.id.personal_rl_message);
		View myPublishedLayout = view
				.findViewById(R.id.personal_my_published);
		View invitationLayout = view
				.findViewById(R.id.personal_rl_invitation);
		View myPublishLayout = view.findViewById(R.id.personal_my_publish);
		View signLayout = view.findViewById(R.id.personal_sign);
		View opinionLayout = view.findViewById(R.id.personal_rl_opinion);
		View settingLayout = view.findViewById(R.id.personal_rl_setting);

		personLayout.setOnClickListener(this);
		messageLayout.setOnClickListener(this);
		myPublishedLayout.setOnClickListener(this);
		invitationLayout.setOnClickListener(this);
		myPublishLayout.setOnClickListener(this);
		opinionLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		signLayout.setOnClickListener(this);
	}

	private void initTitleBar(View view) {
		TextView headLeft = (TextView) view.findViewById(R.id.head_left);
		TextView headTitle = (TextView) view.findViewById(R.id.head_center);
		LinearLayout headRight = (LinearLayout) view
				.findViewById(R.id.head_right);

		// Only the centre title is visible on this tab; the left and right header parts are
		// hidden.
		headLeft.setVisibility(View.GONE);
		headRight.setVisibility(View.GONE);

		headTitle.setText(R.string.me);
	}

	/**
	 * The personal info, my publish, published actions and sign rows first call isLogin, which
	 * opens login itself and returns false when needed. Message, invitation, feedback and settings
	 * open without that check.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_rl_personal:
			if(isLogin()){
				UIHelper.startPersonInfo(context);
			}
			break;

		case R.id.personal_rl_message:
			UIHelper.startMessage(context);
			break;

		case R.id.personal_my_publish:
			if(isLogin()){
				UIHelper.startMyPublish(context);
			}
			break;

		case R.id.personal_my_published:
			if(isLogin()){
				UIHelper.startMyPublishedAction(context);
			}
			break;

		case R.id.personal_rl_invitation:
			invitationFriend();
			break;

		case R.id.personal_sign:
			if(isLogin()){
				skipSign();
			}
			break;

		case R.id.personal_rl_opinion:
			UIHelper.startFeedback(context);
			break;

		case R.id.personal_rl_setting:
			UIHelper.startSetting(context);
			break;

		}
	}

	/**
	 * 请求个人信息
	 */
	private void requestUserInfo() {
		String url = RequestParam.getUserInfo();
		RequestQueue rq = App.getInstance().getRequestQueue();
		// A StringRequest built only from a URL is a GET. An empty response, or one that
		// ResponseParse.userInfo turns into null, changes neither the cache nor the views.
		rq.add(new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (!Tools.isEmpty(response)) {
					PersonalInfo info = ResponseParse.userInfo(response,
							context);
					if (info != null) {
						UserPreferenceUtil shares = UserPreferenceUtil
								.getInstance();
						// These keys are the ones onResume, isLogin and invitationFriend read
						// back; RegisterFragment.savePreference writes the same set plus "_token".
						shares.saveValue("_uid", info.getId());
						shares.saveValue("_avator",
								info.getAvator());
						shares.saveValue("_gender",
								info.getGender());
						shares.saveValue("_nickname",
								info.getNickname());
						shares.saveValue("_phone",
								info.getPhone());
						shares.saveValue("_sqname",
								info.getSqname());
						shares.saveValue("_sid", info.getSid());
						shares.saveValue("_email",
								info.getEmail());

						showNickname(info.getNickname());
						showAvatar(info.getAvator());
					}
				}
			}
		}, new Response.ErrorListener() {

			// A network error leaves the cache untouched and only displays the values cached
			// earlier, which may be empty.
			@Override
			public void onErrorResponse(VolleyError error) {
				// 只显示本地保存的值
				UserPreferenceUtil shares = UserPreferenceUtil.getInstance();
				String nickname = shares.getValue("_nickname");
				String avatar = shares.getValue("_avator");
				showNickname(nickname);
				showAvatar(avatar);
			}
		}));
	}

	/**
	 * 显示头像
	 */
	private void showAvatar(String url) {
		if (Tools.isEmpty(url)) {
			mAvatar.setImageResource(R.drawable.default_user);
		} else {
			if (!url.contains("http")) {
				url = Const.URL_PIC + url;
			}
			mAsyncImageLoader.displayImage(url, mAvatar);
		}
	}

	/**
	 * 显示昵称
	 */
	private void showNickname(String nickname) {
		if (Tools.isEmpty(nickname)) {
			nickname = "";
		}
		mNickname.setText(nickname);
	}

	/**
	 * 邀请好友
	 */
	private void invitationFriend() {
		// The share title is app_share_title formatted with the cached nickname, or with "" if
		// none is cached. The link is Const.APP_DOWN, and the body is app_share_desc.
		UserPreferenceUtil shares = UserPreferenceUtil.getInstance();
		String name = shares.getValue("_nickname");
		if (Tools.isEmpty(name)) {
			name = "";
		}
		String titleFormat = ValuesUtil
				.getString(R.string.app_share_title);
		String title = String.format(titleFormat, name);
		String url = Const.APP_DOWN;
		String content = ValuesUtil.getString(R.string.app_share_desc);

		Shares.getInstance().shareMessage(getActivity(), title, url, content,
				null);
	}

	/**
	 * 跳转签到界面
	 */
	private void skipSign() {
		// Devices reporting Bluetooth LE open SignActivity in bluetooth mode; all others go to the
		// QR code scanner with argument 1.
		if (getActivity().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			UIHelper.startSign(context, SignActivity.TYPE_BLUETOOTH, null);
			Log.i(TAG, "支持蓝牙设备");
		} else {
			UIHelper.startQrCode(context, 1);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		// Later resumes, such as returning from a page opened here, reload the avatar, nickname
		// and badge from the cache rather than from the server.
		if (!isFirst) {
			UserPreferenceUtil shares = UserPreferenceUtil.getInstance();
			String avatar = shares.getValue("_avator");
			String nickname = shares.getValue("_nickname");
			showAvatar(avatar);
			showNickname(nickname);
			showMarkNum();
		}
		isFirst = false;
	}

	/**
	 * 显示未读消息数
	 */
	private void showMarkNum() {
		// A total of 0 or less hides the badge, 1 to 99 shows the number (42 shows "42"), and 100
		// or more shows "..." (100 shows "...").
		int total = mMessageDao.getUnreadTotal();
		if (total > 0) {
			mMarkNum.setVisibility(View.VISIBLE);
			if (total >= 100) {
				mMarkNum.setText("...");
			} else {
				mMarkNum.setText(total + "");
			}
		} else {
			mMarkNum.setVisibility(View.GONE);
		}
	}
	
	/** 判断是否登陆 */
	private boolean isLogin() {
		boolean flag = false;
		UserPreferenceUtil shares = UserPreferenceUtil.getInstance();
		// A stored uid below 1 counts as logged out. The login screen is opened with
		// MainActivity.TAB_PERSON and false is returned, so the caller skips its navigation.
		long uid = shares.getLongValue("_uid");
		if (uid < 1) {
			UIHelper.startLoginActivity(context, MainActivity.TAB_PERSON);
		} else {
			flag = true;
		}
		return flag;
		
	}

}
