/*
 * Base for the app's activities. onCreate registers each instance with the AppManager singleton
 * and onDestroy removes it, so that registry tracks the live activities. Subclasses call
 * super.onCreate first, then may call initSystemBar or initNavigationBar after setContentView.
 */
package com.calnotec.shequtong.activitys;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.calnotec.shequtong.AppManager;
import com.calnotec.shequtong.R;

/**
 * Activity基类：加入AppManager的栈，提供context、TAG和系统栏设置
 */
public class BaseActivity extends FragmentActivity {

    protected final String TAG = getClass().getSimpleName();

    /** onCreate起等于this */
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Removal comes before super.onDestroy. A subclass that skips either super call is never
        // added to the registry or never leaves it.
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * 状态栏颜色与标题栏一致
     */
    public void initSystemBar() {
        // The status bar color can only be set from API 21; older devices keep the theme's bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.head_bg));
        }
    }

    /**
     * 透明导航栏（引导页全屏显示）
     */
    public void initNavigationBar() {
        // A translucent navigation bar exists from API 19; below that the call is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }
}
