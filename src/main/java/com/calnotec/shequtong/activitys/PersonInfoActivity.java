/*
 * Hosts the personal information screen by adding a PersonInfoFragment to the fragment_bases
 * container, tagged with the TAG field it inherits.
 */
package com.calnotec.shequtong.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.fragment.PersonInfoFragment;

/**
 * 包含个人信息Fragment的Activity
 *
 */
public class PersonInfoActivity extends BaseActivity {

	private FrameLayout mainLayout;
	private FragmentManager fManager;
	private FragmentTransaction fTransaction;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_base);
		initSystemBar();
		initView();
		// A recreated activity gets its fragments back from the saved state.
		if (savedInstanceState == null) {
			initFragment();
		}
	}

	public void initView() {
		mainLayout = (FrameLayout) findViewById(R.id.fragment_bases);
	}

	public void initFragment() {
		fManager = getSupportFragmentManager();
		fTransaction = fManager.beginTransaction();
		// Uses add, not replace: the container starts empty, and the saved-state check in onCreate
		// keeps a recreated activity from adding a second copy.
		fTransaction.add(R.id.fragment_bases, new PersonInfoFragment(),TAG);
		fTransaction.commit();
	}

}
