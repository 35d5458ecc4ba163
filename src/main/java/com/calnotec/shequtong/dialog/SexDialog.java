/*
 * Lets the user pick a gender with two radio buttons and saves the choice to the server at once.
 * Changing the selection closes this dialog, shows a loading dialog and sends a Volley request
 * built from code 1 or 2. When the reply parses, the gender is stored in user preferences and
 * passed to the listener. Clicking either button closes the dialog even when the choice is
 * unchanged.
 */
package com.calnotec.shequtong.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calnotec.shequtong.App;
import com.calnotec.shequtong.R;
import com.calnotec.shequtong.activitys.InfoFieldModifyActivity;
import com.calnotec.shequtong.bean.PersonalInfo;
import com.calnotec.shequtong.fragment.PersonInfoFragment;
import com.calnotec.shequtong.request.RequestParam;
import com.calnotec.shequtong.request.ResponseParse;
import com.calnotec.shequtong.utils.ToastUtil;
import com.calnotec.shequtong.utils.UserPreferenceUtil;

public class SexDialog extends Dialog {

	private RadioGroup mSexGroup;
	private RadioButton mManBn, mWomanBn;
	private Context mContext;
	private int mSex;
	private UserPreferenceUtil mShare;
	private SexListener mSexListener;
	private LoadingProgressDialog mDialog;

	public SexDialog(Context context, int sex, SexListener sexListener) {
		super(context);
		this.mContext = context;
		this.mSex = sex;
		this.mSexListener = sexListener;
		// The loading dialog is a separate window, so it stays visible after this dialog is
		// dismissed while the request runs.
		mDialog = new LoadingProgressDialog(context, true, true);
		mShare = UserPreferenceUtil.getInstance();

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
		setContentView(R.layout.dialog_sex);

		initView();
	}

	private void initView() {
		mSexGroup = (RadioGroup) findViewById(R.id.dialog_sex);
		mManBn = (RadioButton) findViewById(R.id.dialog_man);
		mWomanBn = (RadioButton) findViewById(R.id.dialog_woman);
		// The starting button is checked before the group listener is attached, so restoring the
		// current value sends no request. Any value other than the woman constant shows man.
		if (mSex == PersonInfoFragment.SEX_WOMAN) {
			mWomanBn.setChecked(true);
		} else {
			mManBn.setChecked(true);
		}
		mSexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.dialog_woman) {
					requestSex("2");
				} else if (checkedId == R.id.dialog_man) {
					requestSex("1");
				}
			}
		});
		// A click on the button that is already checked does not change the group, so these click
		// listeners are what close the dialog in that case.
		mManBn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mWomanBn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void requestSex(String content) {
		// This dialog closes before the request is sent, and the result reaches the caller only
		// through the listener.
		dismiss();
		mDialog.show();
		String url = RequestParam.getInfoField(content, InfoFieldModifyActivity.TYPE_SEX);
		// Every change goes through the app's one request queue.
		RequestQueue rq = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Progress is cancelled before parsing, so it closes whether or not the
						// reply parses.
						cancelProgress();
						PersonalInfo bean = ResponseParse
								.userModify(response, mContext);
						// A null bean leaves the stored gender and the listener untouched.
						if (bean != null) {
							mShare.saveValue("_gender",
									bean.getGender());
							mSexListener.sex(bean.getGender());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						cancelProgress();
						ToastUtil.makeText("请求失败");
					}
				});
		rq.add(request);
	}

	private void cancelProgress() {
		if (mDialog != null) {
			mDialog.cancel();
		}
	}

	public interface SexListener {
		public void sex(int sex);
	}
}
