/*
 * Lets the user set a new password once the phone has been verified. The phone number and
 * verification code come from the fragment arguments. The two password fields are checked locally,
 * and a valid pair is posted to the API host. When the response parses, the returned user fields
 * are written to the user preferences and the main screen opens at a tab chosen by the hosting
 * activity. A loading dialog covers the request and is cancelled on both success and failure.
 */
package com.calnotec.shequtong.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.activitys.LoginActivity;
import com.calnotec.shequtong.activitys.MainActivity;
import com.calnotec.shequtong.bean.RegisterBean;
import com.calnotec.shequtong.dialog.LoadingProgressDialog;
import com.calnotec.shequtong.request.RequestParam;
import com.calnotec.shequtong.request.ResponseParse;
import com.calnotec.shequtong.utils.Const;
import com.calnotec.shequtong.utils.ToastUtil;
import com.calnotec.shequtong.utils.Tools;
import com.calnotec.shequtong.utils.UIHelper;
import com.calnotec.shequtong.utils.UserPreferenceUtil;
import com.calnotec.shequtong.widget.MyEditText;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 修改或者找回密码
 */
public class ResetPasswordFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Argument keys read by initData; the caller must supply an arguments Bundle, because initData
	 * calls getString on it without a null check.
	 */
	public static final String EXTRA_PHONE = "phone";
	public static final String EXTRA_VERIFY = "verify";

	private MyEditText mPasswordEdit;// 密码
	private MyEditText mConfirmPasswordEdit;// 确认密码

	private String mMobile;// 手机号
	private String mVerify;// 验证码

	private FinalHttp mHttp;
	private LoadingProgressDialog mDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_reset_password, null);
		// initData reads getArguments() directly, so a fragment created without arguments throws
		// here before any view is set up.
		initData();
		initView(view);
		return view;
	}

	public void initView(View view) {
		TextView headLeft = (TextView) view.findViewById(R.id.head_left);
		TextView headTitle = (TextView) view.findViewById(R.id.head_center);
		LinearLayout headRight = (LinearLayout) view.findViewById(R.id.head_right);

		headRight.setVisibility(View.GONE);

		headTitle.setText(R.string.found_password);
		headLeft.setOnClickListener(this);
		mPasswordEdit = (MyEditText) view.findViewById(R.id.reset_password);
		mConfirmPasswordEdit = (MyEditText) view.findViewById(R.id.reset_password_2);
		Button commitBn = (Button) view.findViewById(R.id.register_commit);
		commitBn.setOnClickListener(this);
	}

	private void initData() {
		Bundle bundle = getArguments();
		mMobile = bundle.getString(EXTRA_PHONE);
		mVerify = bundle.getString(EXTRA_VERIFY);

		mHttp = new FinalHttp();
		// Built once per view creation and shown again on every commit by requestCommit.
		mDialog = new LoadingProgressDialog(context, true, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_commit:
			commitBn();
			break;
		case R.id.head_left:
			finish();
			break;
		default:
			break;
		}
	}

	private void cancelProgress() {
		if (mDialog != null) {
			mDialog.cancel();
		}
	}

	/**
	 * The checks run in order and stop at the first failure, each with its own toast: both fields
	 * non-empty, equal, at least 6 characters after trimming, then phone and code present.
	 * Example: entering "abc12" twice passes the first two checks and stops at the length check.
	 */
	private void commitBn() {
		String password = mPasswordEdit.getText().toString().trim();
		String confirmPassword = mConfirmPasswordEdit.getText().toString().trim();
		if (Tools.isArrayEmpty(password, confirmPassword)) {
			ToastUtil.makeText("请输入密码");
		} else if (!password.equals(confirmPassword)) {
			ToastUtil.makeText("两次输入的密码不一致");
		} else if (password.length() < 6 || confirmPassword.length() < 6) {
			ToastUtil.makeText("密码至少6位");
		} else if (Tools.isArrayEmpty(mMobile, mVerify)) {
			ToastUtil.makeText("手机号或验证码为空");
		} else {
			requestCommit(password, confirmPassword);
		}
	}

	private void requestCommit(String password, String confirmPassword) {
		mDialog.show();
		String url = Const.HOST_URL_API;
		// The confirmation is sent along with the password, even though the two are equal by this
		// point.
		AjaxParams params = RequestParam.getResetPassword(mMobile, mVerify, password, confirmPassword);
		mHttp.post(url, params, new AjaxCallBack<String>() {

			public void onSuccess(String s) {
				super.onSuccess(s);
				cancelProgress();
				RegisterBean bean = ResponseParse.resetPassword(s);
				// When the parser returns null, the flow ends quietly: the dialog is already
				// cancelled and no toast is shown.
				if (bean != null) {
					savePreference(bean);
					startMain();
				}
			};

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				cancelProgress();
				ToastUtil.makeText("请求失败");
			}
		});
	}

	/**
	 * Writes nine fields from the response under fixed underscore-prefixed keys; any code reading
	 * them back must use the same key strings.
	 */
	private void savePreference(RegisterBean info) {
		UserPreferenceUtil shares = UserPreferenceUtil.getInstance();
		shares.saveValue("_uid", info.getId());
		shares.saveValue("_avator", info.getAvator());
		shares.saveValue("_gender", info.getGender());
		shares.saveValue("_nickname", info.getNickname());
		shares.saveValue("_phone", info.getPhone());
		shares.saveValue("_sqname", info.getSqname());
		shares.saveValue("_sid", info.getSid());
		shares.saveValue("_email", info.getEmail());
		shares.saveValue("_token", info.getToken());
	}

	/**
	 * 不同地方注册，不同处理
	 */
	private void startMain() {
		// Starts from the default tab and uses the tab from LoginActivity only when that activity
		// hosts this fragment.
		int tabId = MainActivity.TAB_DEFAULT;
		if (getActivity() instanceof LoginActivity) {
			LoginActivity activity = (LoginActivity) getActivity();
			tabId = activity.getTabId();
		}
		UIHelper.startMain(context, tabId);
	}
}
