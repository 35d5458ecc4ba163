/*
 * Shows a three-page swipe guide with a row of dots marking the current page, and records that the
 * guide was seen for this app version. isGuideUser compares the installed version code with the
 * one stored under key_version_code, and onCreate stores the current code, so opening the guide
 * marks it seen. Three GuideFragments, told apart by their value argument, feed GuideAdapter.
 * initGuidePoint builds one dot per fragment, and mOnPageChangeListener highlights the dot of the
 * selected page.
 */
package com.calnotec.shequtong.activitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.fragment.GuideFragment;
import com.calnotec.shequtong.utils.AppUtil;
import com.calnotec.shequtong.utils.SharePreferenceUtil;
import com.calnotec.shequtong.utils.ValuesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户引导界面
 */
public class GuideActivity extends BaseActivity {

    private ViewPager mViewPager;
    private LinearLayout mGuideLayout;
    private FragmentManager mManager;
    private List<Fragment> mViewList = new ArrayList<Fragment>();
    private GuideAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initNavigationBar();
        mManager = getSupportFragmentManager();
        // initData must run before initView, because initGuidePoint makes one dot per fragment
        // already in mViewList; in the reverse order no dots would appear.
        initData();
        initView();

        //存储
        SharePreferenceUtil.getInstance().saveValue("key_version_code",
                AppUtil.getVersionCode());
    }

    /**
     * 判断是否是引导用户
     *
     * @return
     */
    public static boolean isGuideUser() {
        // True only when the installed code is greater than the stored one. Example: stored 5 and
        // installed 6 gives true; once GuideActivity's onCreate stores 6, it gives false until a
        // higher code is installed.
        int currentVersionCode = AppUtil.getVersionCode();
        int versionCode = SharePreferenceUtil.getInstance().getIntValue(
                "key_version_code");
        if (currentVersionCode > versionCode) {
            return true;
        }
        return false;
    }

    public void initData() {
        Fragment oneFragment = new GuideFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("value", 1);
        oneFragment.setArguments(bundle);
        Fragment twoFragment = new GuideFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("value", 2);
        twoFragment.setArguments(bundle2);
        Fragment threeFragment = new GuideFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putInt("value", 3);
        threeFragment.setArguments(bundle3);

        mViewList.add(oneFragment);
        mViewList.add(twoFragment);
        mViewList.add(threeFragment);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen for any reason closes it, so the user never comes back to a half-read
        // guide.
        finish();
    }

    public void initView() {
        mViewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        mGuideLayout = (LinearLayout) findViewById(R.id.guide_layout);
        initGuidePoint();// 初始化（小圆点）

        mAdapter = new GuideAdapter(mManager, mViewList);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);

    }

    /**
     * （小圆点）
     */
    private void initGuidePoint() {

        // The same margin goes on both sides of each dot, so neighbouring dots sit twice that
        // margin apart.
        int marginSize = (int) ValuesUtil
                .getDimension(R.dimen.dp_9);

        for (int i = 0; i < mViewList.size(); i++) {
            ImageView image = new ImageView(this);
            // Page 0 is shown first, so its dot starts highlighted.
            if (i == 0) {
                image.setBackgroundResource(R.drawable.guide_pointed);
            } else {
                image.setBackgroundResource(R.drawable.guide_point);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(marginSize, 0, marginSize, 0);
            image.setLayoutParams(params);

            mGuideLayout.addView(image);
        }

    }

    public void selectGuidePoint(int index) {
        // Walks every dot, highlighting the one at index and resetting the others, so exactly one
        // stays highlighted while index is in range.
        for (int i = 0; i < mGuideLayout.getChildCount(); i++) {
            ImageView image = (ImageView) mGuideLayout.getChildAt(i);
            if (i == index) {
                image.setBackgroundResource(R.drawable.guide_pointed);
            } else {
                image.setBackgroundResource(R.drawable.guide_point);
            }
        }
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            selectGuidePoint(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * viewpaper的适配器
     */
    public class GuideAdapter extends FragmentPagerAdapter {
        /**
         * The activity's mViewList itself, held by reference rather than copied.
         */
        private List<Fragment> mList;

        public GuideAdapter(FragmentManager manager, List<Fragment> list) {
            super(manager);
            this.mList = list;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Positions at or past the list size fall back to the first fragment; getCount returns
            // the list size, so the pager itself only asks for positions inside it.
            if (position < mList.size()) {
                fragment = mList.get(position);
            } else {
                fragment = mList.get(0);
            }

            return fragment;
        }

        @Override
        public int getCount() {

            return mList.size();
        }

    }

}
