/*
 * Collects a name, a phone number and optionally a time slot to sign up for the activity
 * identified by mActionId. It sends the sign-up as a Volley GET request and reports the server
 * status to an OrderActionListener. initView prefills name and phone from saved user preferences
 * and shows the time spinner only when a time list was given. commit validates the input, closes
 * this dialog, shows a loading dialog and queues the request; both the success and the error
 * callbacks close that loading dialog.
 */
package com.calnotec.shequtong.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calnotec.shequtong.App;
import com.calnotec.shequtong.R;
import com.calnotec.shequtong.request.RequestParam;
import com.calnotec.shequtong.request.ResponseParse;
import com.calnotec.shequtong.utils.ToastUtil;
import com.calnotec.shequtong.utils.Tools;
import com.calnotec.shequtong.utils.UserPreferenceUtil;

import java.util.List;

/**
 * @Description 加入活动提交
 */
public class JoinActivityDialog extends Dialog implements View.OnClickListener {

	private EditText mNameEdit;
	private EditText mPhoneEdit;
	private Spinner mSpinner;
	private Context mContext;
	private long mActionId;
	private LoadingProgressDialog mProgressDialog;
	private OrderActionListener mOrderActionListener;
	private List<String> mTimeList;

	public JoinActivityDialog(Context context, long actionId,
			List<String> timeList, OrderActionListener
			orderActionListener) {
		super(context);
		mContext = context;
		mActionId = actionId;
		mOrderActionListener = orderActionListener;
		// Created once here and reused by each commit; both the back key and an outside touch can
		// close it.
		mProgressDialog = new LoadingProgressDialog(context, true, true);
		mTimeList = timeList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
		Window wind = this.getWindow();
		wind.setBackgroundDrawableResource(android.R.color.transparent);
		wind.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		wind.setWindowAnimations(android.R.style.Animation_Dialog);
		setContentView(R.layout.dialog_join_activity);
		initView();
	}

	public void initView() {
		View cancelBn = findViewById(R.id.dialog_cancel);
		mNameEdit = (EditText) findViewById(R.id.edit_name);
		mPhoneEdit = (EditText) findViewById(R.id.edit_phone);
		mSpinner = (Spinner) findViewById(R.id.dialog_spinner);
		RelativeLayout timeLayout = (RelativeLayout) findViewById(R.id.time_layout);
		String nickname = UserPreferenceUtil.getInstance().getValue("_nickname");
		String phone = UserPreferenceUtil.getInstance().getValue("_phone");
		if(!Tools.isEmpty(nickname)){
			mNameEdit.setText(nickname);
		}
		// A saved phone is prefilled only when it also passes Tools.isPhone, so an invalid stored
		// number leaves the field empty.
		if(!Tools.isEmpty(phone)){
			if(Tools.isPhone(phone)){
				mPhoneEdit.setText(phone);
			}
		}
		if(mTimeList!=null && !mTimeList.isEmpty()){
			timeLayout.setVisibility(View.VISIBLE);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
					android.R.layout.simple_list_item_1, mTimeList);
			mSpinner.setAdapter(adapter);
		}else{
			timeLayout.setVisibility(View.GONE);
		}
		View commitBn = findViewById(R.id.dialog_commit);
		cancelBn.setOnClickListener(this);
		commitBn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_cancel:
			cancel();
			break;
		case R.id.dialog_commit:
			commit();
			break;

		default:
			break;
		}
	}

	private void commit() {
		String name = mNameEdit.getText().toString().trim();
		String phone = mPhoneEdit.getText().toString().trim();
		String time = "";
		// The spinner is read only when a time list exists; otherwise time stays empty and the
		// layout holding the spinner is hidden.
		if(mTimeList!=null && !mTimeList.isEmpty()){
			time = mSpinner.getSelectedItem().toString().trim();
		}
		// Checks run in order: name, then empty phone, then phone format. The first failure shows
		// a toast and returns, leaving the dialog open for correction.
		if (Tools.isEmpty(name)) {
			ToastUtil.makeText("请输入真实姓名");
			return;
		}else if(Tools.isEmpty(phone)){
			ToastUtil.makeText("请输入手机号");
			return;
		}else if(!Tools.isPhone(phone)){
			ToastUtil.makeText("请输入正确的手机号");
			return;
		}
		cancel();
		mProgressDialog.show();
		RequestQueue rq = App.getInstance().getRequestQueue();
		String url = RequestParam.getOrderAction(mActionId, name, phone, time);
		// The three-argument StringRequest issues a GET, so all fields travel in the URL built by
		// RequestParam.
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// ResponseParse turns the reply into an int status; the listener is optional and
				// is skipped when null.
				int status = ResponseParse.orderAction(response, mContext);
				if(mOrderActionListener!=null){
					mOrderActionListener.getStatus(status);
				}
				mProgressDialog.cancel();
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.makeText("请求失败");
				mProgressDialog.cancel();
			}
		});
		rq.add(request);
	}

	public interface OrderActionListener {
		void getStatus(int status);
	}
}
