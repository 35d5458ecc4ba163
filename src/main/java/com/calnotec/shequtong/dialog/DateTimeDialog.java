/*
 * Offers a wheel picker that starts at the current moment and shows either a date or a date and
 * time, then hands the chosen Date to a DateTimeListener. The mode comes from the constructor,
 * date only by default, and decides which WheelMain setup runs in initData. Confirming calls the
 * listener and then closes the dialog, while cancel just closes it.
 */
package com.calnotec.shequtong.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.utils.DisplayUtil;
import com.timeview.WheelMain;

import java.util.Calendar;
import java.util.Date;

/**
 * 选择时间view
 *
 */
public class DateTimeDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	/**
	 * When true the wheels include hour and minute; the two-argument constructor leaves it false.
	 */
	private boolean mIsSelectTime = false;
	private TextView mTitle;
	private Button mSureBn;
	private Button mCancelBn;
	private WheelMain mWheelMain;
	private DateTimeListener mListener;

	public DateTimeDialog(Context context, DateTimeListener listener) {
		super(context);
		mContext = context;
		mListener = listener;
	}

	public DateTimeDialog(Context context, boolean isSelectTime, DateTimeListener listener) {
		super(context);
		mContext = context;
		mListener = listener;
		mIsSelectTime = isSelectTime;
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
		setContentView(R.layout.dialog_timeview);
		initView();
		initData();
	}

	public void initView() {
		mTitle = (TextView) findViewById(R.id.message_title);
		mSureBn = (Button) findViewById(R.id.sure_bn);
		mCancelBn = (Button) findViewById(R.id.cancel_bn);
		mSureBn.setOnClickListener(this);
		mCancelBn.setOnClickListener(this);
	}

	/**
	 * Usable only once the dialog has been created, because mTitle is looked up in initView during
	 * onCreate and is null before that.
	 */
	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void initData() {
		View view = findViewById(R.id.timePicker1);
		mWheelMain = new WheelMain(view, mIsSelectTime);
		mWheelMain.screenheight = DisplayUtil.getScreenHeight();
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, and it is passed to WheelMain unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		if (mIsSelectTime) {
			mWheelMain.initDateTimePicker(year, month, day, hour, min);
		} else {
			mWheelMain.initDateTimePicker(year, month, day);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure_bn:
			sureBn();
			break;

		case R.id.cancel_bn:
			cancel();
			break;
		}
	}

	/**
	 * Handles the confirm button; the dialog closes only after the listener has returned.
	 */
	public void sureBn() {
		Log.i("dbg", mWheelMain.getTime()+"="+mWheelMain.getDate().getTime());
		mListener.onSelectDate(mWheelMain.getDate());
		cancel();
	}

	public interface DateTimeListener {
		void onSelectDate(Date date);
	}
}
