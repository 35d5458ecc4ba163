/*
 * Sign-in screen that puts one of two fragments into the fragment_base container, chosen by the
 * intent. TYPE_QR gets QrSignFragment with the intent's url as an argument; any other type gets
 * BluetoothSignFragment. getIntents must run before initFragment, because the choice reads mType
 * and mUrl.
 */
package com.calnotec.shequtong.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.fragment.BluetoothSignFragment;
import com.calnotec.shequtong.fragment.QrSignFragment;

/**
 * 签到界面
 *
 */
public class SignActivity extends BaseActivity {
    public static final int TYPE_BLUETOOTH = 0;
    public static final int TYPE_QR = 1;
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_URL = "url";
    private FragmentManager fManager;
    private FragmentTransaction fTransaction;
    private FrameLayout mainLayout;
    /**
     * Default used when the intent carries no type.
     */
    private int mType = TYPE_BLUETOOTH;
    private String mUrl;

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

    public void initView() {
        mainLayout = (FrameLayout) findViewById(R.id.fragment_bases);
    }

    public void initFragment() {
        fManager = getSupportFragmentManager();
        fTransaction = fManager.beginTransaction();
        Fragment fragment;
        // Any type other than TYPE_QR, including an unknown value, falls to the Bluetooth
        // fragment.
        if (mType == TYPE_QR) {
            fragment = new QrSignFragment();
            Bundle args = new Bundle();
            // The url argument is null when EXTRA_URL was not supplied.
            args.putString("url", mUrl);
            fragment.setArguments(args);
        } else {
            fragment = new BluetoothSignFragment();
        }
        fTransaction.add(R.id.fragment_bases, fragment, TAG);
        fTransaction.commit();
    }

    private void getIntents() {
        Intent intent = getIntent();
        // Read again on recreation, though the restored fragment keeps the arguments it was first
        // given.
        mType = intent.getIntExtra(EXTRA_TYPE, TYPE_BLUETOOTH);
        mUrl = intent.getStringExtra(EXTRA_URL);
    }
}
