/*
 * Full-screen pager that shows the photo list one photo at a time. On each photo the user can tick
 * it into a pick list and mark it as original or compressed. Both lists are read from the
 * StaticTemporaryData singleton in initdata, along with the start page, pick limit and source from
 * the intent extras. Each page change refreshes the two checkboxes and the size label from the
 * current photo, and each pick change refreshes the send button's count. The back arrow, the back
 * key and the send button all store the pick list back in the singleton and return it with a send
 * flag before finishing.
 */
package com.calnotec.shequtong.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.StaticTemporaryData;
import com.calnotec.shequtong.bean.ImageZoom;
import com.calnotec.shequtong.fragment.ImagePagerFragment;
import com.calnotec.shequtong.utils.ToastUtil;
import com.calnotec.shequtong.utils.Tools;

import java.io.File;
import java.util.ArrayList;

public class PhotoPickDetailActivity extends BaseActivity {

    ImageButton mBack;
    /**
     * 最大选择数
     */
    private int mMaxPick = 5;
    /**
     * 已选择的图片
     */
    private ArrayList<ImageZoom> mPickPhotos;

    /**
     * 全部的图片
     */
    private ArrayList<ImageZoom> mAllPhotos;

    private ViewPager mViewPager;

    TextView mSend;

    private View mCheckBtn;

    private CheckBox mCheckBox;

    private View mSrcBtn;

    private CheckBox mCbSrcImage;

    private TextView mSrcImageText;

    /**
     * 起始的位置
     */
    public static final String PHOTO_BEGIN = "PHOTO_BEGIN";
    /**
     * Intent key for the pick limit; initdata falls back to 5 when it is absent.
     */
    public static final String EXTRA_MAX = "EXTRA_MAX";

    /**
     * Intent key for the caller's source: EXTRA_VALUE_SOURCE_PUBLISH makes the button read "确定",
     * and any other value makes it read "发送".
     */
    public static final String EXTRA_KEY_SOURCE = "extra_key_source";
    public static final int EXTRA_VALUE_SOURCE_DEFAULT = 274;
    public static final int EXTRA_VALUE_SOURCE_PUBLISH = 275;

    /**
     * 来源
     */
    private int mSource = EXTRA_VALUE_SOURCE_DEFAULT;

    /**
     * 顶部右边文字
     */
    private String mHeadRightBnText;

    LinearLayout mHeadLayout;

    /**
     * initView must find the views before setListener attaches to them, and initdata runs last
     * because it calls updatePageDisplay and updateDataPickCount, which write to those views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_pick_detail);
        initView();
        setListener();
        initdata();
    }

    private void initView() {
        mHeadLayout = (LinearLayout) findViewById(R.id.head_layout);
        mBack = (ImageButton) findViewById(R.id.headLeftImage);
        mSend = (TextView) findViewById(R.id.send);

        mCheckBtn = findViewById(R.id.checkBtn);
        mCheckBox = (CheckBox) findViewById(R.id.checkbox);

        mSrcBtn = findViewById(R.id.srcBtn);
        mCbSrcImage = (CheckBox) findViewById(R.id.cbSrcImage);
        mSrcImageText = (TextView) findViewById(R.id.srcImageText);

        mViewPager = (ViewPager) findViewById(R.id.viewPager);

        mSend.setVisibility(View.VISIBLE);
    }

    private void setListener() {
        mBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectAndSend(false);
            }
        });
        // Only page selection matters here; it keeps both checkboxes and the size label in step
        // with the photo now shown.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                updatePageDisplay(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The whole row forwards to the checkbox through performClick, so the limit check in the
        // checkbox listener is the only place a pick is added.
        mCheckBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mCheckBox.performClick();
            }
        });

        // When onClick runs the box has already toggled, so isChecked is the new state. For
        // example, with mMaxPick 5 and 5 already picked, ticking a sixth photo unticks the box
        // again, shows the toast and returns before the count refresh, since nothing changed.
        mCheckBox.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int pos = mViewPager.getCurrentItem();
                ImageZoom photo = mAllPhotos.get(pos);
                if (((CheckBox) v).isChecked()) {
                    if (mPickPhotos.size() >= mMaxPick) {//达到选择上限
                        ((CheckBox) v).setChecked(false);
                        String s = String.format("最多只能选择%d张", mMaxPick);
                        Toast.makeText(PhotoPickDetailActivity.this, s, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        addPicked(photo);
                    }
                } else {
                    removePicked(photo);
                }
                updateDataPickCount();
            }
        });
        mSrcBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mCbSrcImage.performClick();
            }
        });
        // isCompress 0 marks the original, 1 the compressed copy. Choosing the original also picks
        // the photo if it is not picked yet and there is room, by clicking the pick checkbox so
        // that its listener adds it and refreshes the count. Unticking the original leaves the
        // pick alone.
        mCbSrcImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int pos = mViewPager.getCurrentItem();
                ImageZoom photo = mAllPhotos.get(pos);
                if (((CheckBox) v).isChecked()) {
                    photo.setIsCompress(0);
                    //如果图片没有勾选，并且勾选数量小于最大数量，则勾选上
                    if (!mCheckBox.isChecked() && mPickPhotos.size() < mMaxPick) {
                        mCheckBox.performClick();
                    }
                } else {
                    photo.setIsCompress(1);
                }
            }
        });
        mSend.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectAndSend(true);
            }
        });
    }

    /**
     * The extras bundle is read only when both lists exist; otherwise a toast is shown and the
     * pager gets no adapter.
     */
    private void initdata() {
        Bundle bundle = getIntent().getExtras();
        mPickPhotos = StaticTemporaryData.getInstance().getPickPhotoData();
        mAllPhotos = StaticTemporaryData.getInstance().getAllPhotoData();
        if (mPickPhotos != null && mAllPhotos != null) {
            int begin = bundle.getInt(PHOTO_BEGIN, 0);
            mMaxPick = bundle.getInt(EXTRA_MAX, 5);
            mSource = bundle.getInt(EXTRA_KEY_SOURCE, EXTRA_VALUE_SOURCE_DEFAULT);

            if (mSource == EXTRA_VALUE_SOURCE_PUBLISH) {
                mHeadRightBnText = "确定";
            } else {
                mHeadRightBnText = "发送";
            }
            mSend.setText(mHeadRightBnText);

            ImagesAdapter adapter = new ImagesAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(adapter);
            // When begin is 0 the pager is already on that page and would raise no selection
            // event, so the display is filled directly on the next line.
            mViewPager.setCurrentItem(begin);
            updatePageDisplay(begin);
            // Must come after the button text is set above, because the count label is built from
            // mHeadRightBnText.
            updateDataPickCount();
        } else {
            ToastUtil.makeText("抱歉，没有图片数据");
        }
    }

    /**
     * The size comes from File.length on the local path, which is 0 for a missing file, and is
     * formatted by Tools.convertSize for the "原图(...)" label.
     */
    private void updatePageDisplay(int pos) {

        ImageZoom data = mAllPhotos.get(pos);
        mCheckBox.setChecked(isPicked(data));
        mCbSrcImage.setChecked(isSrcImage(data));
        File file = new File(data.getLocalImageUrl());
        long fileSize = file.length();
        String size = Tools.convertSize(fileSize);
        mSrcImageText.setText("原图(" + size + ")");
    }

    /**
     * Membership uses ImageZoom's equals through ArrayList.contains.
     */
    private boolean isPicked(ImageZoom data) {
        return mPickPhotos.contains(data);
    }

    private boolean isSrcImage(ImageZoom data) {

        return data.getIsCompress() == 0;
    }

    /**
     * The guard keeps a photo from entering the pick list twice.
     */
    private void addPicked(ImageZoom data) {
        if (!isPicked(data)) {
            mPickPhotos.add(data);
        }
    }

    /**
     * ArrayList.remove(Object) drops the first equal entry and does nothing if the photo is not
     * there.
     */
    private void removePicked(ImageZoom data) {
        mPickPhotos.remove(data);
    }

    /**
     * The back key returns the edited pick list with send=false instead of cancelling, so the
     * caller keeps the changes.
     */
    @Override
    public void onBackPressed() {
        selectAndSend(false);
    }

    /**
     * Both exits report RESULT_OK; only the "send" extra tells them apart: true from the send
     * button, false from the back arrow or back key. The list goes both into the singleton and
     * into the "data" extra.
     */
    private void selectAndSend(boolean send) {
        Intent it = new Intent();
        StaticTemporaryData.getInstance().setPickPhotoData(mPickPhotos);
        it.putExtra("data", mPickPhotos);
        it.putExtra("send", send);
        setResult(RESULT_OK, it);
        finish();
    }

    /**
     * With nothing picked the button is not clickable, shows a pressed, gray look and the plain
     * label. Otherwise it reads for example "发送(2/5)" for 2 picked out of a limit of 5.
     */
    private void updateDataPickCount() {
        String format = mHeadRightBnText + "(%d/%d)";
        if (mPickPhotos.size() == 0) {
            mSend.setClickable(false);
            mSend.setPressed(true);
            mSend.setTextColor(getResources().getColor(R.color.gray_black));
            mSend.setBackgroundColor(getResources().getColor(R.color.transparent));
            mSend.setText(mHeadRightBnText);
        } else {
            mSend.setClickable(true);
            mSend.setPressed(false);
            mSend.setTextColor(getResources().getColor(R.color.white));
            mSend.setBackgroundResource(R.drawable.confirm_bn);
            mSend.setText(String.format(format, mPickPhotos.size(), mMaxPick));
        }

    }


    /**
     * 适配器
     */
    class ImagesAdapter extends FragmentStatePagerAdapter {

        ImagesAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each page gets its photo plus a 1-based index and the total, so position 0 of 12 photos
         * is built with 1 and 12.
         */
        @Override
        public Fragment getItem(int position) {
            return ImagePagerFragment.build(mAllPhotos.get(position), (position + 1), mAllPhotos.size());
        }

        @Override
        public int getCount() {
            return mAllPhotos.size();
        }

        /**
         * POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged instead of
         * keeping old fragments.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
