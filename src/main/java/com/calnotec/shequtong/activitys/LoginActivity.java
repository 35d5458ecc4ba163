/*
 * Hosts LoginFragment in a single frame container and keeps the tab id passed in the "tab" extra,
 * which getTabId exposes. The tab id stays TAB_DEFAULT when the extra is missing.
 */
package com.calnotec.shequtong.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.fragment.LoginFragment;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity{
    private FrameLayout mainLayout;
    private FragmentManager fManager;
    private FragmentTransaction fTransaction;
    
    private int mTabId = MainActivity.TAB_DEFAULT;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_base);

        initSystemBar();
        getIntents();
        initView();
        // A recreated activity gets its fragments back from the saved state.
        if (savedInstanceState == null) {
            initFragment();
        }
    }

    private void getIntents() {
        mTabId = getIntent().getIntExtra("tab", MainActivity.TAB_DEFAULT);
    }
    
    public void initView() {
        mainLayout = (FrameLayout) findViewById(R.id.fragment_bases);
    }
    
    public void initFragment() {
        fManager = this.getSupportFragmentManager();
        fTransaction = fManager.beginTransaction();
        // The fragment goes into the fragment_bases frame that setContentView inflated, and is
        // added only on a fresh start, as the check in onCreate ensures.
        fTransaction.add(R.id.fragment_bases, new LoginFragment(), TAG);
        fTransaction.commit();
    }
    
    public int getTabId() {
        return mTabId;
    }
}
