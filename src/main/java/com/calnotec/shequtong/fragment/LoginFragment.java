/*
 * Shows a login screen that signs the user in either with an account and password or through a QQ,
 * WeChat or Weibo authorization made with the Umeng social SDK. Each path ends in a Volley request
 * to Const.HOST_URL_API with action=login. The password path sends the password in a form body.
 * The social paths put the platform nickname, openid and avatar URL in the query string. Each
 * response is unwrapped from its "data" key into LoginInfo, whose state string picks an error
 * toast or a success branch; success stores the token and profile in UserPreferenceUtil, opens the
 * main screen on mTabId and finishes the host activity.
 */
package com.calnotec.shequtong.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calnotec.shequtong.App;
import com.calnotec.shequtong.R;
import com.calnotec.shequtong.activitys.LoginActivity;
import com.calnotec.shequtong.activitys.MainActivity;
import com.calnotec.shequtong.bean.LoginInfo;
import com.calnotec.shequtong.bean.Personal_Info;
import com.calnotec.shequtong.dialog.LoadingProgressDialog;
import com.calnotec.shequtong.request.PostRequest;
import com.calnotec.shequtong.utils.Const;
import com.calnotec.shequtong.utils.JsonUtils;
import com.calnotec.shequtong.utils.ToastUtil;
import com.calnotec.shequtong.utils.Tools;
import com.calnotec.shequtong.utils.UIHelper;
import com.calnotec.shequtong.utils.UserPreferenceUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * Receives every click wired in initView. The social callbacks write into shared fields (nickName,
 * headimgurl, openId) before building their URLs, so the last callback to run decides their
 * values.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {

	private TextView mHeadBack;
	private TextView mHeadLogin;
	private EditText edt_account;
	private EditText edt_password;
	private Button btn_login;
	private TextView tv_register;
	private TextView tv_forget;
	private ImageView img_login_qq;
	private ImageView img_login_weixin;
	private ImageView img_login_weibo;
	private LoadingProgressDialog dialog;
	/**
	 * Tab the main screen opens on after a successful login. It keeps TAB_DEFAULT unless initData
	 * finds a LoginActivity host and copies that activity's tab id.
	 */
	private int mTabId = MainActivity.TAB_DEFAULT;// tabId
	/**
	 * Umeng service set in initData. It is used by all three social logins and by
	 * onActivityResult, so it is null until initData has run.
	 */
	private UMSocialService mController;
	/**
	 * App id handed to UMWXHandler together with weiXinAppSecret each time weiXinLogin runs.
	 */
	private String weiXinAppID = "YOUR_WEIXIN_APP_ID";// 微信appid
	private String weiXinAppSecret = "YOUR_WEIXIN_APP_SECRET";// 微信秘钥
	/**
	 * Holds the raw platform nickname only briefly: each social path overwrites it with its
	 * URL-encoded form before building the request.
	 */
	private String nickName;
	/**
	 * Avatar URL taken from the platform profile and appended to the login URL as the headimg
	 * parameter.
	 */
	private String headimgurl;
	/**
	 * Set by the QQ path from openidForQQ and by the WeChat path from the profile map; the Weibo
	 * path sends its uid argument instead.
	 */
	private String openId;
	/**
	 * Captured from the QQ authorization bundle, because the profile callback that needs it runs
	 * later in a separate listener.
	 */
	String openidForQQ;
	/**
	 * Filled from the "openid" entry of the Weibo authorization bundle.
	 */
	String openId_WeiBo = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflating with a null root gives the view no parent; the fragment machinery attaches the
		// returned view itself.
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_login, null);
		initView(view);
		// Runs before the view is returned, so the dialog and mController exist by the time any
		// click reaches onClick.
		initData();

		return view;
	}

	private void initData() {
		// The instanceof check keeps other hosts from causing a ClassCastException; under any
		// other activity mTabId stays at its default.
		if (getActivity() instanceof LoginActivity) {
			LoginActivity activity = (LoginActivity) getActivity();
			mTabId = activity.getTabId();
		}
		dialog = new LoadingProgressDialog(context);
		// The descriptor string picks which shared Umeng service instance every later social call
		// goes through.
		mController = UMServiceFactory.getUMSocialService("com.umeng.login");
		// The QQ handler is registered once here, while the WeChat handler is registered anew on
		// every tap in weiXinLogin.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(getActivity(),
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();
	}

	/**
	 * Looks up each clickable view by id and routes all their clicks to this fragment's onClick.
	 */
	public void initView(View view) {
		mHeadBack = (TextView) view.findViewById(R.id.register_back);
		edt_account = (EditText) view.findViewById(R.id.edt_account);
		edt_password = (EditText) view.findViewById(R.id.edt_password);
		btn_login = (Button) view.findViewById(R.id.btn_login);
		tv_register = (TextView) view.findViewById(R.id.tv_register);
		tv_forget = (TextView) view.findViewById(R.id.tv_forget);
		img_login_qq = (ImageView) view.findViewById(R.id.img_login_qq);
		img_login_weixin = (ImageView) view.findViewById(R.id.img_login_weixin);
		img_login_weibo = (ImageView) view.findViewById(R.id.img_login_weibo);

		mHeadBack.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		tv_forget.setOnClickListener(this);
		img_login_qq.setOnClickListener(this);
		img_login_weixin.setOnClickListener(this);
		img_login_weibo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; an id without a case does nothing.
		switch (v.getId()) {
		case R.id.register_back:
			// finish comes from the base fragment; the back control uses the register_back id from
			// the shared layout.
			finish();
			break;
		case R.id.btn_login:
			login();
			break;
		case R.id.tv_register:
			startRegister();
			break;
		case R.id.tv_forget:
			startVerify();
			break;
		case R.id.img_login_qq:
			qqLogin();
			break;
		case R.id.img_login_weixin:
			weiXinLogin();
			break;
		case R.id.img_login_weibo:
			loginWeiBo();
			break;

		default:
			break;
		}

	}

	/**
	 * Each tap pushes a new RegisterFragment through addFragment.
	 */
	private void startRegister() {
		RegisterFragment fragment = new RegisterFragment();
		addFragment(fragment);
	}

	/**
	 * The "forget" link opens a new VerifyFragment through addFragment.
	 */
	private void startVerify() {
		VerifyFragment fragment = new VerifyFragment();
		addFragment(fragment);
	}

	/**
	 * Weibo flow: authorize through SHARE_MEDIA.SINA and, on a usable uid, fetch the profile with
	 * getUserInfo. Cancel and error only show a toast.
	 */
	private void loginWeiBo() {
		mController.doOauthVerify(context, SHARE_MEDIA.SINA,
				new SocializeListeners.UMAuthListener() {
					@Override
					public void onStart(SHARE_MEDIA platform) {
					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {
						Toast.makeText(context, "onError.", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						// The uid becomes the openId argument of getUserInfo and so the openid
						// parameter of the login URL.
						String uid = value.getString("uid");// 用户的id
						openId_WeiBo = value.getString("openid");
						// TextUtils.isEmpty is true for both null and "", so a bundle without a
						// uid takes the failure toast.
						if (!TextUtils.isEmpty(uid)) {
							Toast.makeText(context, "授权成功.",
									Toast.LENGTH_SHORT).show();
							getUserInfo(platform, uid);
						} else {
							Toast.makeText(context, "授权失败",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						Toast.makeText(context, "onCancel",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	// 微博获取用户个人信息
	private void getUserInfo(SHARE_MEDIA platform, final String openId) {
		// Fetches the Weibo profile and, for status 200, sends a GET login request built from it.
		// Any other status shows the profile-failure toast.
		mController.getPlatformInfo(getActivity(), platform,
				new SocializeListeners.UMDataListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(int status, Map<String, Object> info) {
						// Only status 200 goes on. This path reads info without a null check,
						// unlike the QQ and WeChat paths.
						if (status == 200) {
							String name = "用户名："
									+ info.get("screen_name").toString();
							// Logs the whole profile map for debugging.
							Log.d("#########", "##########" + info.toString());
							StringBuilder sb = new StringBuilder();
							Set<String> keys = info.keySet();
							for (String key : keys) {
								sb.append(key + "=" + info.get(key).toString()
										+ "\r\n");
							}
							// screen_name and profile_image_url are the profile keys read here and
							// in the QQ path; the WeChat path reads nickname and headimgurl
							// instead.
							nickName = (String) info.get("screen_name");
							headimgurl = (String) info.get("profile_image_url");

							try {
								// URL-encodes the nickname for the query string, e.g. "Li Lei"
								// becomes "Li+Lei" and each non-ASCII character becomes its UTF-8
								// bytes as %XX. UTF-8 is supported on every Java platform, so the
								// catch is not expected to run.
								nickName = URLEncoder.encode(nickName, "utf-8");
							} catch (UnsupportedEncodingException e1) {
								e1.printStackTrace();
							}

							// With encoded nickname a+b, uid 42 and avatar img, the query is
							// ?action=login&nickname=a+b&openid=42&headimg=img appended to
							// Const.HOST_URL_API.
							String url = Const.HOST_URL_API
									+ "?action=login&nickname=" + nickName
									+ "&openid=" + openId + "&headimg="
									+ headimgurl;
							// 创建上下文
							final Context context = App.getInstance()
									.getApplicationContext();
							// 取得请求队列
							RequestQueue rq = App.getInstance().getRequestQueue();
							// 构建请求对象

							rq.add(new StringRequest(url,
									new Response.Listener<String>() {

										// Inside these listeners, context is the application
										// context declared just above, which shadows the
										// fragment's field for the toasts.
										@Override
										public void onResponse(String response) {
											// Cancels the loading dialog before parsing, so it
											// closes on success and on a parse failure alike.
											dialog.cancel();
											try {
												// When Tools.isEmpty reports the body empty, nothing
												// further happens: no toast, no log line and no
												// navigation.
												if (!Tools.isEmpty(response)) {
													// Only the payload under the data key is mapped to
													// LoginInfo; its state string then selects the
													// branch.
													String data = JsonUtils
															.getKeyResult(
																	response,
																	"data");
													LoginInfo logininfo = JsonUtils.parseToObjectBean(
															data,
															LoginInfo.class);
													// States "3" and "2" both show the
													// wrong-username-or-password toast. A state other
													// than 1, 2 or 3 only reaches the log line below.
													if (logininfo.getState()
															.equals("3")) {
														Toast.makeText(
																context,
																"用户名或密码错误",
																Toast.LENGTH_SHORT)
																.show();
													} else if (logininfo
															.getState()
															.equals("2")) {
														Toast.makeText(
																context,
																"用户名或密码错误",
																Toast.LENGTH_SHORT)
																.show();
													} else if (logininfo
															.getState()
															.equals("1")) {// 登录成功
														// State "1" is success: every profile field is read
														// from the nested Personal_Info before anything is
														// saved.
														Personal_Info info = logininfo
																.getInfo();
														String token = logininfo
																.getToken();
														String state = logininfo
																.getState();
														long id = info.getId();
														String avator = info
																.getAvator();
														String nickname = info
																.getNickname();
														String gender = info
																.getGender();
														String phone = info
																.getPhone();
														String email = info
																.getEmail();
														String sid = info
																.getSid();
														String sqname = info
																.getSqname();

														// Each value is stored under an underscore-prefixed
														// key. All four login paths use the same keys, so
														// code that reads the preferences sees the same
														// layout whichever path signed in.
														UserPreferenceUtil
																.getInstance()
																.saveValue(
																		"_token",
																		token);
														UserPreferenceUtil
																.getInstance()
																.saveValue(
																		"_state",
																		state);
														UserPreferenceUtil
																.getInstance()
																.saveValue(
																		"_uid",
																		id);
														UserPreferenceUtil
																.getInstance()
																.saveValue(
																		"_avator",
																		avator);
														UserPreferenceUtil
																.getInstance()
																.saveValue(
																		"_nickname",
																		nickname);
														// Gender is stored as an int, so the server must
														// send a numeric string. A NumberFormatException is
														// not a JSONException and escapes the catch below.
														UserPreferenceUtil
																.getInstance()
																.saveValue(
																		"_gender",
																		Integer.parseInt(gender));
														UserPreferenceUtil
																.getInstance()
																.saveValue(
																		"_phone",
																		phone);
														UserPreferenceUtil
																.getInstance()
																.saveValue(
																		"_email",
																		email);
														UserPreferenceUtil
																.getInstance()
																.saveValue(
																		"_sid",
																		sid);
														UserPreferenceUtil
																.getInstance()
																.saveValue(
																		"_sqname",
																		sqname);

														// Opens the main screen on the tab chosen in
														// initData.
														UIHelper.startMain(
																getActivity(),
																mTabId);
														// Finishing the host activity removes the login
														// screen, so back from the main screen does not
														// return here.
														getActivity().finish();

													}
													// Logs the state for every non-empty response,
													// including failures.
													Log.i("lwl", "=="
															+ logininfo.getState());
												}
											} catch (JSONException e) {
												// A JSON parse failure prints the trace and shows
												// the request-failed toast.
												e.printStackTrace();
												ToastUtil.makeText(context, "请求失败");
											}
										}
									}, new Response.ErrorListener() {
										@Override
										public void onErrorResponse(
												VolleyError error) {
											// A network or HTTP failure from Volley shows the
											// network-error toast and closes the dialog.
											Toast.makeText(context, "网络请求异常",
													Toast.LENGTH_SHORT).show();
											dialog.cancel();
										}
									}));

						} else {
							// A non-200 profile status ends the Weibo flow with this toast and
							// sends no login request.
							Toast.makeText(getActivity(), "获取用户信息失败", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});

	}

	// qq登录
	private void qqLogin() {
		// QQ登陆
		mController.doOauthVerify(context, SHARE_MEDIA.QQ,
				new SocializeListeners.UMAuthListener() {
					// QQ flow: toasts at start and on completion, keeps the openid from the
					// authorization bundle, fetches the QQ profile, then sends the same GET login
					// request as the Weibo path.
					@Override
					public void onStart(SHARE_MEDIA platform) {
						Toast.makeText(context, "授权开始", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {
						Toast.makeText(context, "授权错误", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						Toast.makeText(context, "授权完成", Toast.LENGTH_SHORT)
								.show();

						// 获取用户名、uid、token等
						value.getString("access_token");
						// Kept in a field because the nested profile listener runs after this
						// method returns.
						openidForQQ = value.getString("openid");
						mController.getPlatformInfo(context, SHARE_MEDIA.QQ,
								new SocializeListeners.UMDataListener() {
									@Override
									public void onStart() {
										Toast.makeText(context,
												"获取平台数据开始...",
												Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onComplete(int status,
											Map<String, Object> info) {
										// Needs both a 200 status and a non-null map; otherwise
										// only a log line with the status is written.
										if (status == 200 && info != null) {
											// Builds a key=value dump of every profile entry, one
											// per line, logged under the TestData tag.
											StringBuilder sb = new StringBuilder();
											Set<String> keys = info.keySet();
											for (String key : keys) {
												sb.append(key
														+ "="
														+ info.get(key)
																.toString()
														+ "\r\n");

											}
											Log.d("TestData", sb.toString());
											nickName = (String) info
													.get("screen_name");
											headimgurl = (String) info
													.get("profile_image_url");
											// The openid comes from the authorization bundle, not
											// the profile map.
											openId = openidForQQ;

											try {
												// Same URL encoding as in getUserInfo, so e.g. a
												// space in the nickname becomes "+".
												nickName = URLEncoder.encode(
														nickName, "utf-8");
											} catch (UnsupportedEncodingException e1) {
												e1.printStackTrace();
											}
											// Same query layout as the Weibo path, with the QQ
											// openid in place of the Weibo uid.
											String url = Const.HOST_URL_API
													+ "?action=login&nickname="
													+ nickName + "&openid="
													+ openId + "&headimg="
													+ headimgurl;

											// 创建上下文
											final Context context = App
													.getInstance()
													.getApplicationContext();
											// 取得请求队列
											RequestQueue rq = App.getInstance().getRequestQueue();
											// 构建请求对象

											rq.add(new StringRequest(
													url,
													new Response.Listener<String>() {

														// context here is again the application context
														// declared above, not the fragment field.
														@Override
														public void onResponse(
																String response) {
															dialog.cancel();
															try {
																if (!Tools
																		.isEmpty(response)) {
																	String data = JsonUtils
																			.getKeyResult(
																					response,
																					"data");
																	LoginInfo logininfo = JsonUtils
																			.parseToObjectBean(
																					data,
																					LoginInfo.class);
																	// States "3" and "2" show the same toast; other
																	// states fall through to the log line.
																	if (logininfo
																			.getState()
																			.equals("3")) {
																		Toast.makeText(
																				context,
																				"用户名或密码错误",
																				Toast.LENGTH_SHORT)
																				.show();
																	} else if (logininfo
																			.getState()
																			.equals("2")) {
																		Toast.makeText(
																				context,
																				"用户名或密码错误",
																				Toast.LENGTH_SHORT)
																				.show();
																	} else if (logininfo
																			.getState()
																			.equals("1")) {// 登录成功
																		Personal_Info info = logininfo
																				.getInfo();
																		String token = logininfo
																				.getToken();
																		String state = logininfo
																				.getState();
																		// Reads the id through getInfo() again; it is the
																		// same Personal_Info as info above.
																		long id = logininfo
																				.getInfo()
																				.getId();
																		String avator = info
																				.getAvator();
																		String nickname = info
																				.getNickname();
																		String gender = info
																				.getGender();
																		String phone = info
																				.getPhone();
																		String email = info
																				.getEmail();
																		String sid = info
																				.getSid();
																		String sqname = info
																				.getSqname();

																		UserPreferenceUtil
																				.getInstance()
																				.saveValue(
																						"_token",
																						token);
																		UserPreferenceUtil
																				.getInstance()
																				.saveValue(
																						"_state",
																						state);
																		UserPreferenceUtil
																				.getInstance()
																				.saveValue(
																						"_uid",
																						id);
																		UserPreferenceUtil
																				.getInstance()
																				.saveValue(
																						"_avator",
																						avator);
																		UserPreferenceUtil
																				.getInstance()
																				.saveValue(
																						"_nickname",
																						nickname);
																		// A non-numeric gender throws NumberFormatException,
																		// which the JSONException catch below does not
																		// cover.
																		UserPreferenceUtil
																				.getInstance()
																				.saveValue(
																						"_gender",
																						Integer.parseInt(gender));
																		UserPreferenceUtil
																				.getInstance()
																				.saveValue(
																						"_phone",
																						phone);
																		UserPreferenceUtil
																				.getInstance()
																				.saveValue(
																						"_email",
																						email);
																		UserPreferenceUtil
																				.getInstance()
																				.saveValue(
																						"_sid",
																						sid);
																		UserPreferenceUtil
																				.getInstance()
																				.saveValue(
																						"_sqname",
																						sqname);

																		// On success opens the main screen on mTabId and
																		// finishes the host, as in the other paths.
																		UIHelper.startMain(
																				getActivity(),
																				mTabId);
																		getActivity()
																				.finish();

																	}
																	Log.i("lwl",
																			"=="
																					+ logininfo.getState());
																}
															} catch (JSONException e) {
																e.printStackTrace();
																ToastUtil.makeText(context, "请求失败");
															}
														}
													},
													new Response.ErrorListener() {
														@Override
														public void onErrorResponse(
																VolleyError error) {
															Toast.makeText(
																	context,
																	"网络请求异常",
																	Toast.LENGTH_SHORT)
																	.show();
															// Closes the dialog after the network-error toast.
															dialog.cancel();
														}
													}));

										} else {
											// A non-200 status or null map only logs the status;
											// the user sees no message.
											Log.d("TestData", "发生错误：" + status);
										}
									}
								});
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						Toast.makeText(context, "授权取消", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	// 微信登录
	private void weiXinLogin() {
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(context, weiXinAppID,
				weiXinAppSecret);
		// Registers the WeChat handler with the SDK on every tap, before authorization starts.
		wxHandler.addToSocialSDK();
		// WeChat flow: authorize, then fetch the WeChat profile and send the GET login request
		// built from it.
		mController.doOauthVerify(context, SHARE_MEDIA.WEIXIN,
				new SocializeListeners.UMAuthListener() {
					@Override
					public void onStart(SHARE_MEDIA platform) {
						Toast.makeText(context, "授权开始", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {
						Toast.makeText(context, "授权错误", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						// The authorization bundle is not read here; the openid comes from the
						// profile map below.
						Toast.makeText(context, "授权完成", Toast.LENGTH_SHORT)
								.show();

						// 获取用户名、uid、token等
						mController.getPlatformInfo(context, SHARE_MEDIA.WEIXIN,
								new SocializeListeners.UMDataListener() {
									@Override
									public void onStart() {
										Toast.makeText(context,
												"获取平台数据开始...",
												Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onComplete(int status,
											Map<String, Object> info) {
										// Needs both status 200 and a non-null map; otherwise only
										// the status is logged.
										if (status == 200 && info != null) {
											StringBuilder sb = new StringBuilder();
											Set<String> keys = info.keySet();
											for (String key : keys) {
												sb.append(key
														+ "="
														+ info.get(key)
																.toString()
														+ "\r\n");

											}
											// WeChat profile keys differ from the other two paths:
											// nickname, headimgurl and openid.
											nickName = (String) info
													.get("nickname");
											headimgurl = (String) info
													.get("headimgurl");
											// Unlike QQ, the openid comes straight from the
											// profile map.
											openId = (String) info.get("openid");
											try {
												nickName = URLEncoder.encode(
														nickName, "utf-8");
											} catch (UnsupportedEncodingException e1) {
												e1.printStackTrace();
											}
											// Same query layout as the other social paths, with
											// the encoded WeChat nickname.
											String url = Const.HOST_URL_API
													+ "?action=login&nickname="
													+ nickName + "&openid="
													+ openId + "&headimg="
													+ headimgurl;

											// 创建上下文
											final Context context = App
													.getInstance()
													.getApplicationContext();
											// 取得请求队列
											RequestQueue rq = App.getInstance().getRequestQueue();
											// 构建请求对象

											rq.add(new StringRequest(
													url,
													new Response.Listener<String>() {

														// context here is the application context declared
														// above, shadowing the fragment field.
														@Override
														public void onResponse(
																String response) {
															dialog.cancel();
															try {
																if (!Tools
																		.isEmpty(response)) {
																	String data = JsonUtils
																			.getKeyResult(
																					response,
																					"data");
																	LoginInfo logininfo = JsonUtils
																			.parseToObjectBean(
																					data,
																					LoginInfo.class);
																	// "3" and "2" share one toast; "1" takes the
																	// save-and-navigate branch.
																	if (logininfo
																			.getState()
																			.equals("3")) {
																		Toast.makeText(
																				context,
																				"用户名或密码错误",
																				Toast.LENGTH_SHORT)
																				.show();
																	} else if (logininfo
																			.getState()
																			.equals("2")) {
																		Toast.makeText(
																				context,
																				"用户名或密码错误",
																				Toast.LENGTH_SHORT)
																				.show();
																	} else if (logininfo
																			.getState()
																			.equals("1")) {// 登录成功
																		Personal_Info info = logininfo
																				.getInfo();
																		String token = logininfo
																				.getToken();
																		String state = logininfo
																				.getState();
																		long id = info.getId();
																		String avator = info
																				.getAvator();
																		String nickname = info
																				.getNickname();
																		String gender = info
																				.getGender();
																		String phone = info
																				.getPhone();
																		String email = info
																				.getEmail();
																		String sid = info
																				.getSid();
																		String sqname = info
																				.getSqname();

																		UserPreferenceUtil
																				.getInstance()
																				.saveValue(
																						"_token",
																						token);
																		UserPreferenceUtil
																				.getInstance()
																				.saveValue(
																						"_state",
																						state);
																		UserPreferenceUtil
																				.getInstance()
																				.saveValue(
																						"_uid",
																						id);
																		UserPreferenceUtil
																				.getInstance()
																				.saveValue(
																						"_avator",
																						avator);
																		UserPreferenceUtil
																				.getInstance()
																				.saveValue(
																						"_nickname",
																						nickname);
																		// The gender string must parse as an int; parse
																		// errors are not caught by the JSONException
																		// handler.
																		UserPreferenceUtil
																				.getInstance()
																				.saveValue(
																						"_gender",
																						Integer.parseInt(gender));
																		UserPreferenceUtil
																				.getInstance()
																				.saveValue(
																						"_phone",
																						phone);
																		UserPreferenceUtil
																				.getInstance()
																				.saveValue(
																						"_email",
																						email);
																		UserPreferenceUtil
																				.getInstance()
																				.saveValue(
																						"_sid",
																						sid);
																		UserPreferenceUtil
																				.getInstance()
																				.saveValue(
																						"_sqname",
																						sqname);

																		// Opens the main screen on mTabId and then finishes
																		// the host activity.
																		UIHelper.startMain(
																				getActivity(),
																				mTabId);
																		getActivity()
																				.finish();

																	}
																	Log.i("lwl",
																			"=="
																					+ logininfo.getState());
																}
															} catch (JSONException e) {
																e.printStackTrace();
																ToastUtil.makeText(context, "请求失败");
															}
														}
													},
													new Response.ErrorListener() {
														@Override
														public void onErrorResponse(
																VolleyError error) {
															Toast.makeText(
																	context,
																	"网络请求异常",
																	Toast.LENGTH_SHORT)
																	.show();
															dialog.cancel();
														}
													}));
										} else {
											// Failure to fetch the WeChat profile is only logged
											// with its status.
											Log.d("TestData", "发生错误：" + status);
										}
									}
								});
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						Toast.makeText(context, "授权取消", Toast.LENGTH_SHORT)
								.show();
					}
				}); // 获取openid等信息
	}

	/**
	 * Account-and-password login. It is the only path that shows the loading dialog, and it sends
	 * the request through PostRequest.
	 */
	private void login() {
		String edtAccount = edt_account.getText().toString();
		String edtPassword = edt_password.getText().toString();
		// Both fields must be non-empty; otherwise the empty-fields toast is shown and nothing is
		// sent.
		if (!TextUtils.isEmpty(edtAccount) && !TextUtils.isEmpty(edtPassword)) {
			dialog.show();
			try {
				// The account is URL-encoded into the query string, e.g. "a b" becomes "a+b"; the
				// password goes in the form parameters instead of the URL.
				edtAccount = URLEncoder.encode(edtAccount, "utf-8");
				String url = Const.HOST_URL_API + "?action=login&username="
						+ edtAccount;
				// 密码放在表单请求体里
				Map<String, String> params = new HashMap<String, String>();
				// The password is passed unencoded in the params map that PostRequest sends as the
				// form body.
				params.put("password", edtPassword);
				RequestQueue rq = App.getInstance().getRequestQueue();

				/**
				 * 普通登录
				 */
				rq.add(new PostRequest(url, params, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Closes the loading dialog shown before the request, before the response
						// is parsed.
						dialog.cancel();
						try {
							if (!Tools.isEmpty(response)) {
								String data = JsonUtils.getKeyResult(response,
										"data");
								LoginInfo logininfo = JsonUtils
										.parseToObjectBean(data,
												LoginInfo.class);
								// State "3" and state "2" give the same wrong-username-or-password
								// toast.
								if (logininfo.getState().equals("3")) {
									Toast.makeText(context, "用户名或密码错误",
											Toast.LENGTH_SHORT).show();
								} else if (logininfo.getState().equals("2")) {
									Toast.makeText(context, "用户名或密码错误",
											Toast.LENGTH_SHORT).show();
								} else if (logininfo.getState().equals("1")) {// 登录成功
									Personal_Info info = logininfo.getInfo();
									String token = logininfo.getToken();
									String state = logininfo.getState();
									long id = info.getId();
									String avator = info.getAvator();
									String nickname = info.getNickname();
									String gender = info.getGender();
									String phone = info.getPhone();
									String email = info.getEmail();
									String sid = info.getSid();
									String sqname = info.getSqname();

									UserPreferenceUtil.getInstance()
											.saveValue(
													"_token",
													token);
									UserPreferenceUtil.getInstance()
											.saveValue(
													"_state",
													state);
									UserPreferenceUtil.getInstance()
											.saveValue(
													"_uid",
													id);
									UserPreferenceUtil.getInstance()
											.saveValue(
													"_avator",
													avator);
									UserPreferenceUtil.getInstance()
											.saveValue(
													"_nickname",
													nickname);
									// Gender is parsed to int; the catch below takes Exception, so
									// a bad number here ends in the request-failed toast.
									UserPreferenceUtil.getInstance()
											.saveValue(
													"_gender",
													Integer.parseInt(gender));
									UserPreferenceUtil.getInstance()
											.saveValue(
													"_phone",
													phone);
									UserPreferenceUtil.getInstance()
											.saveValue(
													"_email",
													email);
									UserPreferenceUtil.getInstance().saveValue(
											"_sid", sid);
									UserPreferenceUtil.getInstance()
											.saveValue(
													"_sqname",
													sqname);

									// Opens the main screen on mTabId and finishes the host, so
									// back does not return to login.
									UIHelper.startMain(getActivity(), mTabId);
									getActivity().finish();

								}
								Log.i("lwl", "==" + logininfo.getState());
							}
						} catch (Exception e) {
							// Catches any exception from parsing or saving and shows the
							// request-failed toast.
							e.printStackTrace();
							ToastUtil.makeText(context, "请求失败");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A Volley error shows the network-error toast and closes the dialog.
						Toast.makeText(context, "网络请求异常", Toast.LENGTH_SHORT)
								.show();
						dialog.cancel();
					}
				}));

			} catch (Exception e) {
				// Catches exceptions thrown while encoding or queueing the request and shows the
				// wrong-username-or-password toast.
				e.printStackTrace();
				Log.i("@@@@@@@@@", "catch");
				ToastUtil.makeText(context, "用户名或密码错误");
			}
		} else {
			// Shown when either the account or the password field is empty.
			ToastUtil.makeText(context, "用户名或密码不能为空");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SSO authorization answers come back as activity results; the SDK handler registered for
		// the request code finishes the authorization, and codes without a handler are ignored.
		super.onActivityResult(requestCode, resultCode, data);
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

}
