/*
 * Shows a titled page whose body is a ViewPager of sub-pages, with a SlidingTabLayout strip bound
 * to it as the tab bar. The page titles and the page count both come from the activity_menu string
 * array. The adapter maps position 0 to MyAttendFragment and every other position to
 * MyCollectionFragment.
 */
package com.calnotec.shequtong.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.widget.ui.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的活动 菜单项
 */
public class MyActivityMenuFragment extends BaseFragment {

    private ViewPager mViewPager;
    private MyMenuAdapter mAdapter;
    private List<Fragment> mViewList;

    public MyActivityMenuFragment() {
        mViewList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_my_activity, null);
        initView(view);
        return view;
    }

    public void initView(View view) {
        TextView headLeft = (TextView) view.findViewById(R.id.head_left);
        TextView headTitle = (TextView) view.findViewById(R.id.head_center);
        LinearLayout headRight = (LinearLayout) view.findViewById(R.id.head_right);

        // Both header side controls are hidden, so this page shows only a title.
        headLeft.setVisibility(View.GONE);
        headRight.setVisibility(View.GONE);
        headTitle.setText(R.string.my_activity);

        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        // The child fragment manager nests the page fragments inside this fragment's lifecycle
        // rather than the hosting activity's.
        mAdapter = new MyMenuAdapter(getChildFragmentManager(), context);
        mViewPager.setAdapter(mAdapter);

        Log.i("lwl", TAG + "=initView");
        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        // Each tab is inflated from fragment_holder_header, and its title goes into the view with
        // id android.R.id.text1 inside that layout.
        slidingTabLayout.setCustomTabView(R.layout.fragment_holder_header,
                android.R.id.text1);
        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.accentLight));
        slidingTabLayout.setTextColor(getResources().getColor(R.color.person_attention),
                getResources().getColor(R.color.person_collection));
        slidingTabLayout.setDivideLine(getResources().getColor(R.color.person_line), 4);
        slidingTabLayout.setBottomLine(getResources().getColor(R.color.person_line), 4);
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setViewPager(mViewPager);
    }

    /**
     * FragmentStatePagerAdapter may destroy off-screen pages and keep only their saved state, so
     * getItem can be called again for a position it has already served.
     */
    public class MyMenuAdapter extends FragmentStatePagerAdapter {
        private String[] titles;
        private Context ctx;

        public MyMenuAdapter(FragmentManager fm, Context ctx) {
            super(fm);
            this.ctx = ctx;
            this.titles = ctx.getResources().getStringArray(R.array.activity_menu);

            Log.i("lwl", TAG + "=MyMenuAdapter");
        }

        /**
         * Returns a new fragment instance on each call. With three titles, positions 1 and 2 would
         * both get a MyCollectionFragment.
         */
        @Override
        public Fragment getItem(int position) {
            Log.i("lwl", TAG + "=getItem=" + position);
            Fragment f = null;
            if (position == 0) {
                f = new MyAttendFragment();
            } else {
                f = new MyCollectionFragment();
            }

            return f;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            // The array length sets the page count, so adding an entry to activity_menu adds a
            // page and getItem sends it to MyCollectionFragment.
            return titles.length;
        }
    }


}
