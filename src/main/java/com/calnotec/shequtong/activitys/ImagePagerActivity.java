/*
 * Shows a list of ImageZoom images as swipeable pages, starting at a given index. initData takes
 * the list and the start index from the launching Intent and resets an index that falls outside
 * the list to 0. It then attaches ImagePager, which builds an ImagePagerFragment for each page
 * from the outer mList.
 */
package com.calnotec.shequtong.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.bean.ImageZoom;
import com.calnotec.shequtong.fragment.ImagePagerFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 代表所有图片进行放大查看等操作
 */
public class ImagePagerActivity extends BaseActivity {

    /**
     * 指定索引
     */
    public static final String EXTRA_INDEX = "index";
    public static final String EXTRA_LIST = "list";

    private List<ImageZoom> mList = new ArrayList<ImageZoom>();
    private ViewPager pager;
    private ImagePager adapter;

    public static final String BUNDLE_PARCEL_KEY = "_bundle_parcel_key";
    public static final String BUNDLE_INDEX_KEY = "_bundle_index_key";
    public static final String BUNDLE_SERIALI_KEY = "_bundle_seriali_key";


    private int mIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        initView();
        initData();
    }

    private void initView() {
        pager = (ViewPager) findViewById(R.id.pager);
    }

    private void initData() {
        Intent intent = getIntent();
        ArrayList<ImageZoom> list = intent.getParcelableArrayListExtra(EXTRA_LIST);
        mIndex = intent.getIntExtra(EXTRA_INDEX, mIndex);
        //必须检测
        mList = list;
        // Example: with three images, an index of 3 or -1 becomes 0.
        if (mIndex >= mList.size() || mIndex < 0) {
            mIndex = 0;
        }
        adapter = new ImagePager(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.setCurrentItem(mIndex);
    }

    class ImagePager extends FragmentStatePagerAdapter {

        public ImagePager(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {

            // Returning POSITION_NONE makes the pager rebuild every page whenever the adapter
            // reports a data change.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its 1-based number and the total, so the second of five images
            // receives 2 and 5.
            return ImagePagerFragment.build(mList.get(position), position + 1, mList.size());
        }

    }


}
