/*
 * Shows one step of a three-page guide, chosen by the int argument under EXTRA_VALUE. Pages 1 and
 * 2 set the guide image and hide the button. Page 3 puts its picture on the layout background,
 * hides the image view and leaves the button visible; tapping it opens the main activity on its
 * default tab and finishes the host activity.
 */
package com.calnotec.shequtong.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.activitys.MainActivity;
import com.calnotec.shequtong.utils.UIHelper;

/**
 * 新手引导
 */
public class GuideFragment extends BaseFragment implements android.view.View.OnClickListener {
	public static final String EXTRA_VALUE = "value";
	private FrameLayout mFrameLayout;
	private ImageView mGuideImage;
	private View mSendBn;
	private Bundle mBundle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_guide, null);
		mBundle = getArguments();
		initView(view);
		initData();
		return view;
	}

	public void initView(View view) {
		mFrameLayout = (FrameLayout) view.findViewById(R.id.guide_layout);
		mGuideImage = (ImageView) view.findViewById(R.id.guide_image);
		mSendBn = view.findViewById(R.id.guide_bn);
		mSendBn.setOnClickListener(this);
	}

	public void initData() {
		// A missing key gives page 1. Values other than 1, 2 or 3 leave the layout exactly as
		// inflated.
		int showValue = mBundle.getInt(EXTRA_VALUE, 1);

		if (showValue == 1) {
			mGuideImage.setImageResource(R.drawable.guide1);
			mSendBn.setVisibility(android.view.View.GONE);
		} else if (showValue == 2) {
			mGuideImage.setImageResource(R.drawable.guide2);
			mSendBn.setVisibility(android.view.View.GONE);
		} else if (showValue == 3) {
			mFrameLayout.setBackgroundResource(R.drawable.guide3);
			mGuideImage.setVisibility(android.view.View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guide_bn:
			sendBn();
			break;
		}
	}

	/**
	 * The host activity is finished after main is launched, so the guide is closed rather than
	 * left beneath it.
	 */
	public void sendBn() {
		UIHelper.startMain(getActivity(), MainActivity.TAB_DEFAULT);
		getActivity().finish();
	}
}
