/*
 * Shows the About screen: the title bar's back button calls BaseFragment.finish, and the version
 * line puts AppUtil.getVersionName into the about_version format string.
 */
package com.calnotec.shequtong.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.utils.AppUtil;

/**
 * 关于我们：应用名称和版本
 */
public class AboutAppFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The null root means the layout's own root layout parameters are not applied to a parent
		// here.
		View view = inflater.inflate(R.layout.fragment_about_app, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		TextView headLeft = (TextView) view.findViewById(R.id.head_left);
		TextView headTitle = (TextView) view.findViewById(R.id.head_center);
		LinearLayout headRight = (LinearLayout) view.findViewById(R.id.head_right);
		headRight.setVisibility(View.GONE);
		headTitle.setText(R.string.about_app);
		headLeft.setOnClickListener(this);

		TextView versionText = (TextView) view.findViewById(R.id.about_version);
		// When the version name cannot be read, AppUtil returns "", so the format string is filled
		// with an empty value.
		versionText.setText(getString(R.string.about_version, AppUtil.getVersionName()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:
			// Pops this fragment off the back stack if there is one, otherwise closes the
			// Activity.
			finish();
			break;
		}
	}
}
