/*
 * Main screen with four tabs in a MyFragmentTabHost, where tab i is built from mMenuTitle[i],
 * mMenuFragment[i] and its icon pair. onCreate loads the titles and starts a version update,
 * builds the tabs, then opens the guide when GuideActivity.isGuideUser says so. onNewIntent
 * switches to the tab named by the "tab" extra. Back needs two presses within two seconds to close
 * every activity through AppManager.
 */
package com.calnotec.shequtong.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calnotec.shequtong.AppManager;
import com.calnotec.shequtong.R;
import com.calnotec.shequtong.background.AppVersionUpdate;
import com.calnotec.shequtong.fragment.ActivityMenuFragment;
import com.calnotec.shequtong.fragment.MyActivityMenuFragment;
import com.calnotec.shequtong.fragment.PersonInfoMenuFragment;
import com.calnotec.shequtong.fragment.ServerMenuFragment;
import com.calnotec.shequtong.utils.ToastUtil;
import com.calnotec.shequtong.utils.UIHelper;
import com.calnotec.shequtong.utils.ValuesUtil;
import com.calnotec.shequtong.widget.MyFragmentTabHost;

/**
 * 主界面
 */
@SuppressWarnings("rawtypes")
public class MainActivity extends BaseActivity{
    public static final String EXTRA_TAB = "tab";
    /**
     * The TAB_* values are positions in mMenuFragment order. TAB_DEFAULT is negative, so
     * onNewIntent skips the tab switch for it.
     */
    public static final int TAB_DEFAULT = -1;
    public static final int TAB_MAIN = 0;
    public static final int TAB_PUBLISH = 1;
    public static final int TAB_MY = 2;
    public static final int TAB_PERSON = 3;
    
    private MyFragmentTabHost mTabHost;
    private String[] mMenuTitle;
    
    private LayoutInflater mInflater;
    /**
     * mMenuFragment and the two icon arrays are parallel, indexed by tab position. The menu_array
     * resource must have at least as many entries, since initView indexes mMenuTitle with the same
     * counter.
     */
    private Class[] mMenuFragment={ActivityMenuFragment.class,
                                   ServerMenuFragment.class,
                                   MyActivityMenuFragment.class,
                                   PersonInfoMenuFragment.class};
    private int[] mMenuIcon={R.drawable.menu_item1,
                             R.drawable.menu_item2,
                             R.drawable.menu_item3,
                             R.drawable.menu_item4};
    
    private int[] mMenuIconSelected={R.drawable.menu_item1_sel,
                                     R.drawable.menu_item2_sel,
                                     R.drawable.menu_item3_sel,
                                     R.drawable.menu_item4_sel};
    
    /**
     * Time of the last back press that showed the exit toast. Starting at 0 means the first press
     * always shows the toast.
     */
    private long mExitTime = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mains);
        
        initSystemBar();
        // initData must run first because initView and getTabItemView read mMenuTitle.
        initData();
        initView();
        if (GuideActivity.isGuideUser()) {
            UIHelper.startGuide(context);
        }
    }
    
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("devtag", "onNewIntent");
        int tabId = intent.getIntExtra(EXTRA_TAB, TAB_DEFAULT);
        // Negative ids, including the TAB_DEFAULT given when the extra is absent, leave the
        // current tab unchanged.
        if(tabId >= 0 && mTabHost != null) {
            mTabHost.skipTab(tabId);
        }
    }
    
    public void initData() {
        mMenuTitle = getResources().getStringArray(R.array.menu_array);
        AppVersionUpdate.getInstance().updateVersion(context);
    }
    
    private void initView() {
        mInflater = LayoutInflater.from(MainActivity.this);
        mTabHost = (MyFragmentTabHost)findViewById(android.R.id.tabhost);
        mTabHost.setup(MainActivity.this,getSupportFragmentManager(), R.id.realTabContent);
        int count = mMenuFragment.length;
        for(int i=0; i<count; i++){
            // Each tab's tag is its title text, and its indicator is the inflated item view.
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mMenuTitle[i]).setIndicator(getTabItemView(i));
            mTabHost.addTab(tabSpec, mMenuFragment[i], null);
        }
    }
    
    private View getTabItemView(int index){
        View view = mInflater.inflate(R.layout.menu_tab_item, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.menu_tab_icon);
        TextView textView = (TextView) view.findViewById(R.id.menu_tab_title);
        textView.setText(mMenuTitle[index]);
        // Only tab 0 starts with the selected colour and icon; every other indicator starts
        // unselected.
        if(index==0){
            textView.setTextColor(ValuesUtil.getColor(R.color.menu_title_selected));
            imageView.setImageResource(mMenuIconSelected[index]);
        }else{
            imageView.setImageResource(mMenuIcon[index]);
        }
        return view;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = super.onKeyDown(keyCode, event);
        // Back is routed to exitApp's double-press check, and false is returned for it. Other keys
        // get their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp();
            result = false;
        }
        return result;
    }
    
    public void exitApp() {
        // Example: with mExitTime 0, a press at 10000 ms shows the toast and stores 10000. A press
        // at 11500 ms gives a gap of 1500, which is at most 2000, so killAll runs. A press at
        // 12500 ms instead gives 2500, which shows the toast again and resets the time.
        if(System.currentTimeMillis()-mExitTime > 2000){
            ToastUtil.makeText(R.string.once_exit_app);
            mExitTime = System.currentTimeMillis();
        }else{
            AppManager.getInstance().killAll();
        }
    }
}
