/*
 * Runs a phone verification by SMS code. The user enters a number and requests a code, then types
 * the code or has it filled in from an incoming SMS. When the server accepts it, the phone and
 * code go on to ResetPasswordFragment. A successful code request starts a 60-second countdown on a
 * Timer thread, and mHandler applies each tick to the buttons on the main thread, while mIsTimeOut
 * tells commitBn whether the code window is still open. The SMS receiver is registered in
 * onCreateView and unregistered in onDestroy, which also stops the Timer.
 */
package com.calnotec.shequtong.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.dialog.LoadingProgressDialog;
import com.calnotec.shequtong.request.RequestParam;
import com.calnotec.shequtong.request.ResponseParse;
import com.calnotec.shequtong.utils.Const;
import com.calnotec.shequtong.utils.ToastUtil;
import com.calnotec.shequtong.utils.Tools;
import com.calnotec.shequtong.utils.ValuesUtil;
import com.calnotec.shequtong.widget.MyEditText;

import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 手机验证
 * 
 */
public class VerifyFragment extends BaseFragment implements View.OnClickListener {

	private EditText mAccountEdit;
	private Button mVerifyBn;
	private MyEditText mVerifyEdit;
	private Button mCommitBn;
	/**
	 * A resolved color value, applied with setBackgroundColor.
	 */
	private int mLostFocus; // 失去焦点
	/**
	 * A drawable resource id rather than a color, applied with setBackgroundResource.
	 */
	private int mGetFocus; // 获得焦点
	private LoadingProgressDialog mDialog;

	private FinalHttp mHttp;

	/**
	 * Message codes the countdown task sends to mHandler.
	 */
	private final int WHAT_END = -1;
	private final int WHAT_SENDING = 1;
	private final int COUNT_TIME = 60;
	/**
	 * Seconds left; decremented on the Timer thread and reset to COUNT_TIME on the main thread
	 * when the countdown ends.
	 */
	private int mCountTime = COUNT_TIME;
	private Timer mTimer;// 倒计时结束或页面销毁时停止
	/**
	 * Starts true, so the next step is refused until a code request succeeds and the first tick
	 * arrives; set true again when the countdown reaches 0.
	 */
	private boolean mIsTimeOut = true;

	public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_verify, null);
		// initData must run first: initView uses mLostFocus, which stays 0 until initData reads
		// the color.
		initData();
		initView(view);

		// Registered here and unregistered in onDestroy.
		receiverMessage();
		return view;
	}

	public void initView(View view) {
		TextView headLeft = (TextView) view.findViewById(R.id.head_left);
		TextView headTitle = (TextView) view.findViewById(R.id.head_center);
		LinearLayout headRight = (LinearLayout) view.findViewById(R.id.head_right);
		headRight.setVisibility(View.GONE);
		headTitle.setText(R.string.found_password);
		headLeft.setOnClickListener(this);

		mAccountEdit = (EditText) view.findViewById(R.id.register_account);
		mVerifyBn = (Button) view.findViewById(R.id.register_verify);
		mVerifyEdit = (MyEditText) view.findViewById(R.id.register_password);
		mCommitBn = (Button) view.findViewById(R.id.register_commit);

		mVerifyBn.setOnClickListener(this);
		mCommitBn.setOnClickListener(this);

		mAccountEdit.addTextChangedListener(mTextWatcher);

		// Both buttons start disabled; mTextWatcher enables the verify button once the phone field
		// has text, and the first countdown tick enables the commit button.
		commitBnClick(false);

		mVerifyBn.setClickable(false);
		mVerifyBn.setFocusable(false);
		mVerifyBn.setBackgroundColor(mLostFocus);
	}

	private void initData() {

		mHttp = new FinalHttp();
		mDialog = new LoadingProgressDialog(context, true, true);

		mLostFocus = context.getResources().getColor(R.color.focus_unable);
		mGetFocus = R.drawable.dialog_commit;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_verify: // 获取验证码
			verifyBn();
			break;
		case R.id.register_commit: // 下一步
			commitBn();
			break;
		case R.id.head_left:// 后退
			finish();
			break;
		default:
			break;
		}
	}

	private void verifyBn() {

		String phone = getPhone();

		if (Tools.isEmpty(phone)) {
			ToastUtil.makeText("请输入手机号");
		} else if (!Tools.isPhone(phone)) {
			ToastUtil.makeText("请输入正确的手机号");
		} else {
			requestSMS(phone);
		}
	}

	private String getPhone() {
		// Removes every space as well as surrounding whitespace, so "12 34 " becomes "1234" before
		// validation and sending.
		return mAccountEdit.getText().toString().trim()
				.replace(" ", "").trim();
	}

	public void countTime() {

		// The verify button and phone field stay locked for the whole countdown, so the number
		// cannot change after the code was sent.
		verifyBnClick(false);

		// The first tick comes after 1 s and then every second, on the Timer thread, so UI changes
		// go through mHandler. Starting from 60 the button shows 59 down to 1, and the 60th tick
		// reaches 0, cancels the Timer (ending its thread) and sends WHAT_END.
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

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String timeFormat = ValuesUtil.getString(R.string.verify_time);

			if (msg.what == WHAT_SENDING) {
				commitBnClick(true);
				verifyBnClick(false);
				// The format string receives the seconds left, which runs from 59 down to 1.
				mVerifyBn.setText(String.format(timeFormat, mCountTime));
			} else if (msg.what == WHAT_END) {

				// Commit stays enabled after the time-out, but commitBn then refuses with the
				// time-out message because mIsTimeOut is true.
				commitBnClick(true);
				verifyBnClick(true);
				// Reset here so the next code request counts down from 60 again.
				mCountTime = COUNT_TIME;
			}
		}

	};

	private void commitBn() {
		String phone = getPhone();

		String verify = mVerifyEdit.getText().toString().trim();

		if (Tools.isEmpty(phone)) {
			ToastUtil.makeText("请输入手机号");
		} else if (!Tools.isPhone(phone)) {
			ToastUtil.makeText("请输入正确的手机号");
		} else if (mIsTimeOut) {
			ToastUtil.makeText(R.string.time_out);
		} else if (Tools.isEmpty(verify)) {
			ToastUtil.makeText(R.string.hint_verify_sms);
		} else {
			requestSmsVerify(phone, verify);
		}
	}

	/**
	 * 取消对话框
	 */
	private void cancelProgress() {
		if (mDialog != null) {
			mDialog.cancel();
		}
	}

	/**
	 * 发送验证码
	 * 
	 */
	private void requestSMS(final String phone) {
		mDialog.show();
		AjaxParams params = RequestParam.sendSms(phone);
		String url = Const.HOST_URL_API;
		mHttp.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				cancelProgress();

				// The countdown starts only when ResponseParse.sendSMS reports success.
				if (ResponseParse.sendSMS(s)) {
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
	 * 验证短信
	 * 
	 */
	private void requestSmsVerify(final String phone, final String verify) {
		mDialog.show();
		AjaxParams params = RequestParam.sendSmsVerify(phone, verify);
		String url = Const.HOST_URL_API;
		mHttp.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);

				cancelProgress();

				if (ResponseParse.sendSmsVerify(s)) {
					// Only a response that ResponseParse.sendSmsVerify accepts moves on, carrying
					// the same phone and code that were sent.
					nextFragment(phone, verify);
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
	 * 下一步
	 */
	private void nextFragment(String phone, String verify) {
		ResetPasswordFragment fragment = new ResetPasswordFragment();

		Bundle bundle = new Bundle();
		bundle.putString(ResetPasswordFragment.EXTRA_PHONE, phone);
		bundle.putString(ResetPasswordFragment.EXTRA_VERIFY, verify);
		fragment.setArguments(bundle);
		addFragment(fragment);
	}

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
			String phone = s.toString().trim();

			int size = phone.length();
			// Any nonempty text enables the button, and verifyBn checks the format only on click.
			// During the countdown the phone field is not focusable, so the user cannot type there
			// to re-enable it.
			if (size > 0) {
				mVerifyBn.setFocusable(true);
				mVerifyBn.setClickable(true);
				mVerifyBn.setBackgroundResource(mGetFocus);
			} else {
				mVerifyBn.setClickable(false);
				mVerifyBn.setFocusable(false);
				mVerifyBn.setBackgroundColor(mLostFocus);
			}

		}
	};

	BroadcastReceiver mSmsReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(SMS_RECEIVED_ACTION)) {
				Bundle bundle = intent.getExtras();

				if (bundle != null) {
					// Each "pdus" entry is one raw PDU; a long message arrives split over several,
					// so the bodies are joined in order.
					Object[] objArray = (Object[]) bundle.get("pdus");
					SmsMessage[] message = new SmsMessage[objArray.length];

					for (int i = 0; i < objArray.length; i++) {
						message[i] = SmsMessage
								.createFromPdu((byte[]) objArray[i]);
					}

					StringBuilder sb = new StringBuilder();

					for (SmsMessage currentMessage : message) {
						currentMessage.getDisplayOriginatingAddress();
						sb.append(currentMessage.getDisplayMessageBody());

						try {

							// Parses the text gathered so far after every part, so a later part
							// can replace a code found earlier. A result of 0 counts as no code
							// and leaves the field unchanged, and any exception from parsing is
							// only logged.
							int verifyCode = Tools.getSmsVerify(sb.toString());

							if (mVerifyEdit != null && verifyCode != 0) {
								mVerifyEdit.setText(String.valueOf(verifyCode));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks, so mHandler gets no more countdown messages once the
		// fragment is destroyed.
		if (mTimer != null) {
			mTimer.cancel();
		}

		// Pairs with the registration in receiverMessage, called from onCreateView.
		getActivity().unregisterReceiver(mSmsReceiver);
	}

	public void receiverMessage() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(SMS_RECEIVED_ACTION);
		getActivity().registerReceiver(mSmsReceiver, filter);
	}

	/**
	 * The enabled state uses the drawable id in mGetFocus, the disabled state the color in
	 * mLostFocus.
	 */
	private void commitBnClick(boolean ableClick) {

		if (ableClick) {
			mCommitBn.setClickable(true);
			mCommitBn.setBackgroundResource(mGetFocus);
		} else {
			mCommitBn.setClickable(false);
			mCommitBn.setBackgroundColor(mLostFocus);
		}
	}

	/**
	 * Enabling also restores the verify label and unlocks the phone field; disabling uses the
	 * verify_select drawable and locks the field.
	 */
	private void verifyBnClick(boolean ableClick) {

		if (ableClick) {
			mVerifyBn.setText(R.string.verify);
			mAccountEdit.setFocusable(true);
			mAccountEdit.setFocusableInTouchMode(true);
			mVerifyBn.setClickable(true);
			mVerifyBn.setFocusable(true);
			mVerifyBn.setBackgroundResource(mGetFocus);
		} else {
			mVerifyBn.setClickable(false);
			mVerifyBn.setFocusable(false);
			mVerifyBn.setBackgroundResource(R.drawable.verify_select);
			mAccountEdit.setFocusable(false);
			mAccountEdit.setFocusableInTouchMode(false);
		}
	}
}
