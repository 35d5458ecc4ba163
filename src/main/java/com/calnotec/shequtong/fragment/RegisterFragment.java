/*
 * Registers or logs in a phone number with an SMS code. The typed number enables the verify button
 * only at formatted length 13. Tapping it validates the number and posts the
 * RequestParam.getRegister parameters. When ResponseParse.register accepts the reply, a 60-second
 * countdown starts: the account field is locked and mIsTimeOut is false while it runs. Commit is
 * only accepted during the countdown. It posts the phone and code, caches the returned user, and
 * opens the main screen. Countdown ticks run on a Timer thread and reach the views only through
 * mHandler.
 */
package com.calnotec.shequtong.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.activitys.LoginActivity;
import com.calnotec.shequtong.activitys.MainActivity;
import com.calnotec.shequtong.bean.RegisterBean;
import com.calnotec.shequtong.dialog.LoadingProgressDialog;
import com.calnotec.shequtong.request.RequestParam;
import com.calnotec.shequtong.request.ResponseParse;
import com.calnotec.shequtong.utils.AssetsUtil;
import com.calnotec.shequtong.utils.Const;
import com.calnotec.shequtong.utils.KeyboardUtil;
import com.calnotec.shequtong.utils.ToastUtil;
import com.calnotec.shequtong.utils.Tools;
import com.calnotec.shequtong.utils.UIHelper;
import com.calnotec.shequtong.utils.UserPreferenceUtil;
import com.calnotec.shequtong.utils.ValuesUtil;
import com.calnotec.shequtong.utils.ViewUtil;
import com.calnotec.shequtong.widget.MyEditText;

import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 类说明：注册页面
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener {

	/** 发送短信 */
	private final int WHAT_SENDING = 1;
	/** 结束 */
	private final int WHAT_END = -1;
	/** 计时 */
	private final int COUNT_TIME = 60;
	
	/** 验证码长度 */
	private final int VERIFY_LENGTH = 6;
	
	/** 帐号 */
	private EditText mAccountEdit;
	/** 验证 */
	private Button mVerifyBn;
	/** 验证码 */
	private MyEditText mVerifyEdit;
	/** 提交 */
	private Button mCommitBn;

	/** 倒计时 */
	private int mCountTime = COUNT_TIME;
	/** 倒计时的Timer，倒计时结束或页面销毁时停止 */
	private Timer mTimer;
	/**
	 * Starts true and goes back to true when the countdown ends, so commitBn rejects a submit
	 * before a code was requested, before the first tick, or after the window closes.
	 */
	private boolean mIsTimeOut = true;
	/** 不获取焦点 */
	private int mLostFocus;
	/** 获取焦点 */
	private int mGetFocus;

	/** 对话框 */
	private LoadingProgressDialog mDialog;
	/** 网络访问 */
	private FinalHttp mHttp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_register, null);
		// initData must come first: initView applies mLostFocus to the verify button, and the text
		// watcher uses mGetFocus.
		initData();
		initView(view);
		return view;
	}

	public void initView(View view) {
		TextView headLeft = (TextView) view.findViewById(R.id.head_left);
		TextView headTitle = (TextView) view.findViewById(R.id.head_center);
		LinearLayout headRight = (LinearLayout) view
				.findViewById(R.id.head_right);
		headRight.setVisibility(View.GONE);

		headTitle.setText(R.string.register);
		headLeft.setOnClickListener(this);

		mAccountEdit = (EditText) view.findViewById(R.id.register_account);
		mVerifyBn = (Button) view.findViewById(R.id.register_verify);
		mVerifyEdit = (MyEditText) view.findViewById(R.id.register_password);
		mCommitBn = (Button) view.findViewById(R.id.register_commit);
		TextView descText = (TextView) view.findViewById(R.id.register_desc);
		descText.setText(Html.fromHtml(AssetsUtil.getHtmlProperties("register")));


		mVerifyBn.setOnClickListener(this);
		mCommitBn.setOnClickListener(this);
		mAccountEdit.addTextChangedListener(mTextWatcher);
		mAccountEdit.setFilters(ViewUtil.phoneEditView());
		// The verify button starts disabled until the watcher sees a full-length number.
		mVerifyBn.setClickable(false);
		mVerifyBn.setFocusable(false);
		mVerifyBn.setBackgroundColor(mLostFocus);
	}
	
	private void initData() {
		mHttp = new FinalHttp();
		mDialog = new LoadingProgressDialog(context, true, true);
		// mLostFocus holds a colour value used with setBackgroundColor, while mGetFocus holds a
		// drawable id used with setBackgroundResource; mixing them up would paint the wrong thing.
		mLostFocus = context.getResources().getColor(R.color.focus_unable);
		mGetFocus = R.drawable.dialog_commit;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.register_verify:
			verifyBn();
			break;

		case R.id.register_commit:
			commitBn();
			break;

		case R.id.head_left:
			finish();
			break;
		}
	}

	/** 获取验证码按钮 */
	private void verifyBn() {
		String phone = getPhone();
		if (Tools.isEmpty(phone)) {
			ToastUtil.makeText("请输入手机号");
		} else if (!Tools.isPhone(phone)) {
			ToastUtil.makeText("请输入正确的手机号");
		} else {
			smsRegister(phone);
		}
	}
	
	/** 获取手机号 */
	private String getPhone(){
		// Every space is stripped, so "138 1234 5678" becomes "13812345678" before validation and
		// sending.
		return mAccountEdit.getText().toString().trim().replace(" ", "").trim();
	}

	/** 带空格格式的手机号长度为 13 时才允许获取验证码 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			int length = s.toString().trim().length();
			if (length > 0 && length == 13) {
				mVerifyBn
						.setFocusable(true);
				mVerifyBn.setClickable(true);
				mVerifyBn.setBackgroundResource(mGetFocus);
			} else {
				mVerifyBn.setClickable(false);
				mVerifyBn
						.setFocusable(false);
				mVerifyBn.setBackgroundColor(mLostFocus);
			}
		}
	};

	/**
	 * 倒计时
	 */
	public void countTime() {
		mVerifyBn.setClickable(false);
		mVerifyBn.setFocusable(false);
		mVerifyBn.setBackgroundResource(R.drawable.verify_select);
		// The account field is locked so the number cannot change while a code for it is pending;
		// WHAT_END unlocks it.
		mAccountEdit.setFocusable(false);
		mAccountEdit.setFocusableInTouchMode(false);
		// First tick after 1000 ms, then every 1000 ms. Starting from 60, the ticks show 59 down
		// to 1, and at 0 the task cancels its Timer (ending its thread) and sends WHAT_END. The task
		// runs on the Timer thread, so all view changes go through mHandler.
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				mCountTime--;
				if (mCountTime < 1) {
					mTimer.cancel();
					mIsTimeOut = true;
					mHandler.sendEmptyMessage(WHAT_END);
				} else {
					mIsTimeOut = false;
					mHandler.sendEmptyMessage(WHAT_SENDING);
				}
			}
		}, 1000, 1000);
	}

	/** 提交按钮 */
	private void commitBn() {
		// Checks run in order (empty phone, invalid phone, countdown not running, empty code), and
		// only the first failing message is shown.
		String phone = getPhone();
		String verify = mVerifyEdit.getText().toString().trim();
		if (Tools.isEmpty(phone)) {
			ToastUtil.makeText("请输入手机号");
		} else if (!Tools.isPhone(phone)) {
			ToastUtil.makeText("请输入正确的手机号");
		} else if (mIsTimeOut) {
			ToastUtil.makeText(R.string.time_out);
		} else if (Tools.isEmpty(verify)) {
			ToastUtil.makeText(R.string.hint_password);
		} else {
			requestCommit(phone, verify);
		}
	}


	/** 取消进度对话框 */
	private void cancelProgress() {
		if (mDialog != null) {
			mDialog.cancel();
		}
	}


	/** 短信验证 */
	private void smsRegister(String phone) {
		// The dialog is cancelled in both callbacks. A reply that ResponseParse.register rejects
		// starts no countdown and leaves the button enabled.
		mDialog.show();
		AjaxParams params = RequestParam.getRegister(phone);
		String url = Const.HOST_URL_API;
		mHttp.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				cancelProgress();
				if (ResponseParse.register(t)) {
					countTime();
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				cancelProgress();
				ToastUtil.makeText("请求失败");
			}
		});
	}

	/**
	 * 请求登录
	 */
	private void requestCommit(String phone, String password) {
		mDialog.show();
		// The phone and code are sent through RequestParam.getLogin. A null bean from
		// ResponseParse.login keeps the user on this page.
		AjaxParams params = RequestParam.getLogin(phone, password);
		String url = Const.HOST_URL_API;
		mHttp.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				cancelProgress();
				RegisterBean bean = ResponseParse.login(t);
				if (bean != null) {
					savePreference(bean);
					startMain();
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				cancelProgress();
				ToastUtil.makeText("请求失败");
			}
		});
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs on the thread that created the fragment. WHAT_SENDING writes the remaining
			// seconds into the verify_time format. WHAT_END restores the button, unlocks the
			// account field and resets mCountTime to 60, so the next countdown starts fresh.
			String timeFormat = ValuesUtil.getString(R.string.verify_time);
			if (msg.what == WHAT_SENDING) {
				mVerifyBn.setText(String.format(timeFormat, mCountTime));
			} else if (msg.what == WHAT_END) {
				mVerifyBn.setText(R.string.verify);
				mAccountEdit.setFocusable(true);
				mAccountEdit.setFocusableInTouchMode(true);
				mVerifyBn.setClickable(true);
				mVerifyBn.setFocusable(true);
				mVerifyBn.setBackgroundResource(mGetFocus);
				mCountTime = COUNT_TIME;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// mTimer is null if no countdown ever started; cancelling stops further ticks, so no
		// messages arrive after destruction.
		if (mTimer != null) {
			mTimer.cancel();
		}
		KeyboardUtil.hideKb(context, mAccountEdit);
	}

	/** 保存用户信息 */
	private void savePreference(RegisterBean info){
		// Writes the same keys PersonInfoMenuFragment reads, plus "_token".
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
	
	private void startMain() {
		// When hosted by LoginActivity, the main screen opens on the tab that activity reports;
		// otherwise on TAB_DEFAULT.
		int tabId = MainActivity.TAB_DEFAULT;
		if (getActivity() instanceof LoginActivity) {
			LoginActivity activity = (LoginActivity) getActivity();
			tabId = activity.getTabId();
		}
		UIHelper.startMain(context, tabId);
	}
}
