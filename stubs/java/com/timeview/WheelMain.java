// Replacement for the WheelMain date/time picker: year, month, day (and hour, minute) NumberPickers built inside the given root.
package com.timeview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WheelMain {

	/** Set by the caller before initDateTimePicker. */
	public int screenheight;

	private final ViewGroup mRoot;
	private final boolean mHasSelectTime;
	private NumberPicker mYear;
	private NumberPicker mMonth;
	private NumberPicker mDay;
	private NumberPicker mHour;
	private NumberPicker mMinute;

	/** view must be a ViewGroup (a horizontal LinearLayout): the pickers are added to it. */
	public WheelMain(View view, boolean hasSelectTime) {
		mRoot = (ViewGroup) view;
		mHasSelectTime = hasSelectTime;
	}

	public void initDateTimePicker(int year, int month, int day) {
		initDateTimePicker(year, month, day, 0, 0);
	}

	/** month is zero-based, as Calendar gives it. */
	public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
		mRoot.removeAllViews();
		mYear = addPicker(year - 50, year + 50, year);
		mMonth = addPicker(1, 12, month + 1);
		mDay = addPicker(1, 31, 1);
		NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDayRange();
			}
		};
		mYear.setOnValueChangedListener(dayRange);
		mMonth.setOnValueChangedListener(dayRange);
		updateDayRange();
		mDay.setValue(day);
		if (mHasSelectTime) {
			mHour = addPicker(0, 23, hour);
			mMinute = addPicker(0, 59, minute);
		}
	}

	/** The chosen moment as text: yyyy-MM-dd, with HH:mm when time is picked too. */
	public String getTime() {
		String pattern = mHasSelectTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(getDate());
	}

	/** The chosen moment (midnight of the chosen day when no time is picked). */
	public Date getDate() {
		updateDayRange();
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(mYear.getValue(), mMonth.getValue() - 1, mDay.getValue());
		if (mHasSelectTime) {
			calendar.set(Calendar.HOUR_OF_DAY, mHour.getValue());
			calendar.set(Calendar.MINUTE, mMinute.getValue());
		}
		return calendar.getTime();
	}

	private NumberPicker addPicker(int min, int max, int value) {
		NumberPicker picker = new NumberPicker(mRoot.getContext());
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
		picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		mRoot.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	/** Days of the chosen month; NumberPicker lowers a day past the end to the last one. */
	private void updateDayRange() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(mYear.getValue(), mMonth.getValue() - 1, 1);
		mDay.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}
}
