/*
 * Shows the signed-in user's profile, read from UserPreferenceUtil, and routes each tapped row to
 * an editor. Nickname, phone and email open InfoFieldModifyActivity, and the edited PersonalInfo
 * returns through onActivityResult, which saves it to preferences and updates the label. Community
 * opens AreaActivity, and its chosen id is sent by requestCommunity over Volley. The avatar runs
 * through AlbumDialog, CameraAlbum's camera, album and crop results, and a base64 upload in
 * requestAvatar over FinalHttp. Picking a sex only updates mSex and its label. initView must run
 * before initData, because initData fills the views that initView looks up.
 */
package com.calnotec.shequtong.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calnotec.shequtong.App;
import com.calnotec.shequtong.R;
import com.calnotec.shequtong.activitys.AreaActivity;
import com.calnotec.shequtong.activitys.InfoFieldModifyActivity;
import com.calnotec.shequtong.bean.PersonalInfo;
import com.calnotec.shequtong.dialog.AlbumDialog;
import com.calnotec.shequtong.dialog.LoadingProgressDialog;
import com.calnotec.shequtong.dialog.SexDialog;
import com.calnotec.shequtong.imageloader.AsyncImageLoader;
import com.calnotec.shequtong.request.RequestParam;
import com.calnotec.shequtong.request.ResponseParse;
import com.calnotec.shequtong.utils.BitmapUtil;
import com.calnotec.shequtong.utils.CameraAlbum;
import com.calnotec.shequtong.utils.Const;
import com.calnotec.shequtong.utils.ToastUtil;
import com.calnotec.shequtong.utils.Tools;
import com.calnotec.shequtong.utils.UserPreferenceUtil;
import com.calnotec.shequtong.utils.ValuesUtil;
import com.calnotec.shequtong.widget.RoundImageView;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 个人信息界面
 */
public class PersonInfoFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * These codes must differ from CameraAlbum's request codes, because onActivityResult tests
	 * them before the camera, album and crop codes.
	 */
	private static final int REQUEST_CODE_COMMUNITY = 3;
	private static final int REQUEST_CODE_FIELD = 2;
	private RoundImageView mAvatarImg;
	private TextView mNicknameText;
	private TextView mSexText;
	private TextView mPhoneText;
	private TextView mEmailText;
	private TextView mCommunityText;

	private UserPreferenceUtil mShare; // 保存用户的重要信息

	/**
	 * Set from "_gender" in initData and passed to SexDialog as the current choice.
	 */
	private int mSex = 1; // 性别

	public static final int SEX_MAN = 1;
	public static final int SEX_WOMAN = 2;

	private AsyncImageLoader mAsyncImageLoader;
	/**
	 * Both callbacks use mCameraAlbum, which initData creates before any row can be tapped.
	 */
	private AlbumDialog.AlbumListener mAlbumListener = new AlbumDialog.AlbumListener() {
		@Override
		public void camera() {
			mCameraAlbum.camera(true, true, true);
		}
		@Override
		public void album() {
			mCameraAlbum.album(true, true, true);
		}
	};
	private LoadingProgressDialog mDialog;

	private CameraAlbum mCameraAlbum;
	/**
	 * Values other than SEX_MAN and SEX_WOMAN are ignored, leaving mSex and the label as they
	 * were.
	 */
	private SexDialog.SexListener mSexListener = new SexDialog.SexListener() {
		@Override
		public void sex(int sex) { // sex
			if (sex == SEX_MAN) { // 男
				mSex = SEX_MAN;
				mSexText.setText(R.string.man);
			} else if (sex == SEX_WOMAN) { // 女
				mSex = SEX_WOMAN;
				mSexText.setText(R.string.woman);
			}
		}
	};
	private RequestQueue mVolley;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_person_info_set, null);
		// initView must run first, because initData writes into the text views found there.
		initView(view);
		initData();
		return view;
	}

	private void initView(View view) {
		initHeadView(view);

		RelativeLayout avatarLayout = (RelativeLayout) view
				.findViewById(R.id.layout_avatar);
		RelativeLayout nicknameLayout = (RelativeLayout) view
				.findViewById(R.id.layout_nickname);
		RelativeLayout sexLayout = (RelativeLayout) view
				.findViewById(R.id.layout_sex);
		RelativeLayout phoneLayout = (RelativeLayout) view
				.findViewById(R.id.layout_phone);
		RelativeLayout emailLayout = (RelativeLayout) view
				.findViewById(R.id.layout_email);
		RelativeLayout communityLayout = (RelativeLayout) view
				.findViewById(R.id.layout_community);
		RelativeLayout passwordLayout = (RelativeLayout) view
				.findViewById(R.id.layout_password);

		mAvatarImg = (RoundImageView) view.findViewById(R.id.info_avatar);
		mNicknameText = (TextView) view.findViewById(R.id.info_nickname);
		mSexText = (TextView) view.findViewById(R.id.info_sex);
		mPhoneText = (TextView) view.findViewById(R.id.info_phone);
		mEmailText = (TextView) view.findViewById(R.id.info_email);
		mCommunityText = (TextView) view.findViewById(R.id.info_community);

		avatarLayout.setOnClickListener(this);
		nicknameLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		emailLayout.setOnClickListener(this);
		communityLayout.setOnClickListener(this);
		passwordLayout.setOnClickListener(this);
	}

	public void initHeadView(View view) {
		TextView headLeft = (TextView) view.findViewById(R.id.head_left);
		TextView headTitle = (TextView) view.findViewById(R.id.head_center);
		LinearLayout rightLayout = (LinearLayout) view
				.findViewById(R.id.head_right);
		// This screen has no right-hand header action, so that area is hidden.
		rightLayout.setVisibility(View.GONE); // 右
		headTitle.setText(R.string.personal_data);
		headLeft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_avatar:
			avatarBn();
			break;
		case R.id.layout_nickname:
			// The current label text is passed as content so the editor opens with the existing
			// value.
			modifyFieldBn(InfoFieldModifyActivity.TYPE_NICKNAME, R.string.nickname,
					getText(mNicknameText));
			break;
		case R.id.layout_sex:
			modifySexBn();
			break;
		case R.id.layout_phone:
			modifyFieldBn(InfoFieldModifyActivity.TYPE_PHONE, R.string.phone,
					getText(mPhoneText));
			break;
		case R.id.layout_email:
			modifyFieldBn(InfoFieldModifyActivity.TYPE_EMAIL, R.string.email,
					getText(mEmailText));
			break;
		// The braces give the intent its own scope inside the switch.
		case R.id.layout_community: {
			Intent intent = new Intent(context, AreaActivity.class);
			startActivityForResult(intent, REQUEST_CODE_COMMUNITY);
			break;
		}
		case R.id.layout_password:
			addFragment(new ModifyPasswordFragment());
			break;
		case R.id.head_left:
			finish();
			break;
		}
	}
	
	/** 点击修改头像方法 */
	private void avatarBn() {
		AlbumDialog dialog = new AlbumDialog(context, mAlbumListener);
		dialog.show();
	}

	/** 点击修改字段的方法 */
	private void modifyFieldBn(int type, int res, String content) {
		String title = ValuesUtil.getString(res);
		Intent intent = new Intent(context, InfoFieldModifyActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("field", type);
		intent.putExtra("content", content);
		startActivityForResult(intent, REQUEST_CODE_FIELD);
	}

	/**
	 * 获取界面X的返回值
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled results are dropped here, so CameraAlbum's onActivityResult is only reached
		// for successful camera, album and crop steps.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_FIELD) {
				int type = intent.getIntExtra("field", 0);
				// The edited PersonalInfo comes back under the "title" extra and its field type
				// under "field"; a null bean leaves everything unchanged.
				PersonalInfo bean = (PersonalInfo) intent
						.getSerializableExtra("title");
				if (bean != null) {
					if (type == InfoFieldModifyActivity.TYPE_NICKNAME) {  // 昵称
						mShare.saveValue("_nickname", bean.getNickname());
						mNicknameText.setText(fillContent(bean.getNickname()));
					} else if (type == InfoFieldModifyActivity.TYPE_EMAIL) { // 邮箱
						mShare.saveValue("_email", bean.getEmail());
						mEmailText.setText(fillContent(bean.getEmail()));
					} else if (type == InfoFieldModifyActivity.TYPE_INTRODUCT) { // 简介
						mShare.saveValue("_introduct", bean.getEmail());
					} else if (type == InfoFieldModifyActivity.TYPE_PHONE) { // 电话
						mShare.saveValue("_phone", bean.getPhone());
						mPhoneText.setText(fillContent(bean.getPhone()));
					}
				}
			} else if (requestCode == REQUEST_CODE_COMMUNITY) { // 小区
				// A missing "cid" extra gives 0, which is still sent to the server.
				int cid = intent.getIntExtra("cid", 0);
				requestCommunity(cid, InfoFieldModifyActivity.TYPE_COMMUNITY);

			} else if (requestCode == CameraAlbum.CAMERA_PHOTO_CODE) {
				mCameraAlbum.onActivityResult(requestCode, resultCode, intent);

			} else if (requestCode == CameraAlbum.ALBUM_PHOTO_CODE) {
				mCameraAlbum.onActivityResult(requestCode, resultCode, intent); 

			} else if (requestCode == CameraAlbum.CROP_PHOTO_CODE) {
				// CameraAlbum handles the crop result first, so getPath can return the cropped
				// file's path afterwards.
				mCameraAlbum.onActivityResult(requestCode, resultCode, intent);
				String path = mCameraAlbum.getPath();
				if (Tools.isEmpty(path)) {
					ToastUtil.makeText("图片获取失败");
				} else {
					// The same thumbnail is both encoded for upload and shown below.
					Bitmap bitmap = BitmapUtil.getThumbnail(path, 300);
					String base64;
					try {
						// Base64.DEFAULT inserts line breaks into long output; the encoded string
						// is passed as is to RequestParam.getInfoAvatar.
						base64 = Base64.encodeToString(BitmapUtil.getByteArray(bitmap),
								Base64.DEFAULT); // base64字节数组
						requestAvatar(base64);
					} catch (Exception e) {
						e.printStackTrace();
						// Nothing was sent, so the stored avatar stays shown.
						ToastUtil.makeText("图片获取失败");
						return;
					}
					// The new bitmap is shown once it was sent; a failed upload restores the
					// stored avatar in onFailure.
					mAvatarImg.setImageBitmap(bitmap);
				}
			}
		}
	}

	/** 初始化数据 */
	private void initData() {
		mAsyncImageLoader = new AsyncImageLoader(R.drawable.default_user);
		mShare = UserPreferenceUtil.getInstance();
		// The app's one queue serves every Volley request on this screen.
		mVolley = App.getInstance().getRequestQueue();
		mDialog = new LoadingProgressDialog(context, true, true);
		mCameraAlbum = new CameraAlbum(this);
		// The key is spelled "_avator" here and in requestAvatar, and both must match.
		String avatar = mShare.getValue("_avator");
		String nickname = mShare.getValue("_nickname");
		String phone = mShare.getValue("_phone");
		String email = mShare.getValue("_email");
		String community = mShare.getValue("_sqname");
		// Any stored gender other than SEX_WOMAN shows the man label, although mSex keeps the
		// stored value.
		mSex = mShare.getIntValue("_gender");
		if (mSex == SEX_WOMAN) {
			mSexText.setText(R.string.woman);
		} else {
			mSexText.setText(R.string.man);
		}
		mNicknameText.setText(fillContent(nickname));
		mPhoneText.setText(fillContent(phone));
		mEmailText.setText(fillContent(email));
		mCommunityText.setText(fillContent(community));
		showAvatar(avatar);
	}

	/** 显示头像 */
	private void showAvatar(String url) {
		if (Tools.isEmpty(url)) {
			mAvatarImg.setImageResource(R.drawable.default_user);
		} else {
			// Relative paths get the picture host prefixed; for example "a/b.jpg" becomes
			// Const.URL_PIC + "a/b.jpg", while any value containing "http" is used unchanged.
			if (!url.contains("http")) {
				url = Const.URL_PIC + url;
			}
			mAsyncImageLoader.displayImage(url, mAvatarImg);
		}
	}

	/** 填充字段，如果字段为空则填充一个空字符串 */
	private String fillContent(String content) {
		// Turns null or empty preference values into "" so labels never show "null".
		return Tools.isEmpty(content) ? "" : content;
	}

	/** 获取TextView的内容 */
	private String getText(TextView textView) {
		// Trimmed so that padding in the label is not passed to the editor as content.
		return textView.getText().toString().trim();
	}

	/** 点击修改性别的方法 */
	private void modifySexBn() {
		SexDialog dialog = new SexDialog(context, mSex, mSexListener);
		dialog.show();
	}

	/** 取消进度条 */
	private void cancelProgress() {
		// The null check allows this to run before initData has created the dialog.
		if (mDialog != null) {
			mDialog.cancel();
		}
	}

	/**
	 * 请求修改小区信息
	 * 
	 * @param sqid
	 *            小区id
	 * @param field
	 *            字段
	 */
	private void requestCommunity(int sqid, final int field) {
		mDialog.show();
		// The URL comes entirely from RequestParam; no host is prefixed here.
		String url = RequestParam.getInfoField(sqid + "", field);
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						cancelProgress();
						PersonalInfo bean = ResponseParse.userModify(response,
								context);
						// A null bean from ResponseParse leaves the stored and shown community
						// unchanged, and no message is shown here.
						if (bean != null) {
							String community = bean.getSqname();
							mShare.saveValue("_sqname", community);
							mCommunityText.setText(fillContent(community));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						cancelProgress();
						ToastUtil.makeText("请求失败");
					}
				});
		mVolley.add(request);
	}

	/**
	 * 修改头像请求
	 */
	private void requestAvatar(String base64Img) {
		mDialog.show();
		String url = Const.HOST_URL_API;
		AjaxParams params = RequestParam.getInfoAvatar(base64Img);
		// A new FinalHttp client is made per upload and posts the params to Const.HOST_URL_API.
		FinalHttp fh = new FinalHttp();
		fh.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				cancelProgress();
				ToastUtil.makeText("请求失败");
				// The preview bitmap was set before the upload finished, so on failure the last
				// stored avatar is shown again.
				String avatar = mShare.getValue("_avator");
				showAvatar(avatar); // 设置回原来的头像
			}

			@Override
			public void onSuccess(String response) {
				cancelProgress();
				PersonalInfo bean = ResponseParse.userModify(response, context);
				if (bean != null) {
					// The server's avatar value replaces the local preview and becomes the stored
					// "_avator" for later screens.
					String avatar = bean.getAvator();
					mShare.saveValue("_avator", avatar);
					showAvatar(avatar);
				}
			}
		});
	}

}
