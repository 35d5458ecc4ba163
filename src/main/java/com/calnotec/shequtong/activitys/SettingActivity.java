/*
 * Settings screen that puts SettingFragment into the fragment_base container, tagged TAG, the
 * first time the activity is created.
 */
package com.calnotec.shequtong.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.fragment.SettingFragment;

/**
 * 设置界面
 *
 */
public class SettingActivity extends BaseActivity {

    private FragmentManager fManager;
    private FragmentTransaction fTransaction;
    private FrameLayout mainLayout;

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

    /**
     * Adds rather than replaces, so it must run only once per fresh activity, which the
     * savedInstanceState check in onCreate ensures.
     */
    public void initFragment() {
        fManager = getSupportFragmentManager();
        fTransaction = fManager.beginTransaction();
        fTransaction.add(R.id.fragment_bases, new SettingFragment(), TAG);
        fTransaction.commit();
    }
}
