/*
 * Builds a vertical column of text blocks, single images and three-column image grids from a list
 * of MixedElement entries, picking the child view for each entry by its type code 1, 2 or 3.
 * showView stores the list and appends one child per entry, and all images load through one shared
 * AsyncImageLoader. Tapping any image, single or in a grid, calls skipZoom, which flattens every
 * image URL of the stored list in order and opens UIHelper's image pager at the tapped URL's
 * position.
 */
package com.calnotec.shequtong.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.bean.ImageZoom;
import com.calnotec.shequtong.bean.MixedElement;
import com.calnotec.shequtong.imageloader.AsyncImageLoader;
import com.calnotec.shequtong.utils.DisplayUtil;
import com.calnotec.shequtong.utils.Tools;
import com.calnotec.shequtong.utils.UIHelper;
import com.calnotec.shequtong.utils.ValuesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 图文混排外面控件
 */
public class MixedView extends LinearLayout {

    private Context          mContext;
    private AsyncImageLoader mAsyncImageLoader;
    /**
     * Last non-empty list passed to showView; skipZoom walks it again on every tap to rebuild the
     * pager's image list.
     */
    private List<MixedElement> mList;

	public MixedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MixedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MixedView(Context context) {
		super(context);
		init(context);
	}

    /**
     * 初始化控件
     *
     * @param context
     */
    private void init(Context context) {
        mContext = context;
        mAsyncImageLoader = new AsyncImageLoader();
        // Vertical orientation stacks the appended children in the same order as the entries.
        setOrientation(VERTICAL);
    }

    /**
     * 负责显示图文混排
     *
     * @param list
     */
    public void showView(List<MixedElement> list) {
        // A null or empty list returns before mList is replaced, so an earlier list and its views
        // stay as they were.
        if (list == null || list.isEmpty()) return;

        // Children are appended after any existing ones; nothing is removed first.
        mList = list;

        // Entries whose type is not 1, 2 or 3 are skipped and add no view.
        for (MixedElement bean : list) {
            if (bean.getType() == 1) {// 文字
                addTextView(bean.getContent());
            } else if (bean.getType() == 2) {// 一张图片
                addImageView(bean.getPic());
            } else if (bean.getType() == 3) {// 多张照片
                addGridView(bean.getList());
            }
        }
    }

    /**
     * 添加文字
     *
     * @param content
     */
    private void addTextView(String content) {
        TextView view = new TextView(mContext);
        view.setTextColor(ValuesUtil.getColor(R.color.black));
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = 10;
        params.bottomMargin = 10;
        view.setLayoutParams(params);
        this.addView(view);
        // Content is parsed as HTML, so its tags render as styling; empty or null content becomes
        // an empty string before parsing.
        view.setText(Html.fromHtml(Tools.isEmpty(content) ? "" : content));
    }

    /**
     * 添加图片
     *
     * @param url
     */
    private void addImageView(String url) {
        ImageView view = new ImageView(mContext);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = 10;
        params.bottomMargin = 10;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        view.setLayoutParams(params);
        this.addView(view);
        // An empty URL shows the load_error drawable instead of starting a load.
        if (Tools.isEmpty(url)) {
            view.setImageResource(R.drawable.load_error);
        } else {
            mAsyncImageLoader.displayImage(url, view);
        }
        // The URL is kept as the view's tag so the click handler can read it back; a null tag maps
        // to "", which matches the "" that skipZoom puts in place of an empty single-image URL.
        view.setTag(url);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                String url = tag == null ? "" : tag.toString();
                skipZoom(url);
            }
        });
    }

    /**
     * 添加Gridview
     *
     * @param list
     */
    private void addGridView(List<String> list) {
        MyGridView view = new MyGridView(mContext);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = 10;
        params.bottomMargin = 10;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        view.setLayoutParams(params);
        view.setNumColumns(3);
        view.setHorizontalSpacing(50);
        view.setVerticalSpacing(20);
        this.addView(view);
        // A null or empty URL list leaves the grid added but with no adapter, so it shows no
        // cells.
        if (list != null && !list.isEmpty()) {
            GridViewAdapter adapter = new GridViewAdapter(mContext, list);
            view.setAdapter(adapter);
        }
    }

    private class GridViewAdapter extends BaseAdapter {

        private Context      mContext;
        private List<String> mList;
        private int          mWidth = 0;

        public GridViewAdapter(Context context, List<String> list) {
            this.mContext = context;
            this.mList = list;
            // Each cell is a square whose side is a third of the screen width minus 10; for
            // example, a width of 1080 gives 1080 / 3 - 10 = 350.
            mWidth = DisplayUtil.getScreenWidth() / 3 - 10;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public String getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ImageView imageView;
            // New cells get their fixed size and CENTER_CROP once; a recycled convertView already
            // has them and is reused as is.
            if (convertView == null) {
                imageView = new ImageView(mContext);
                imageView.setLayoutParams(new AbsListView.LayoutParams(mWidth, mWidth));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                imageView = (ImageView) convertView;
            }

            final String url = getItem(position);
            if (Tools.isEmpty(url)) {
                imageView.setImageResource(R.drawable.load_error);
            } else {
                mAsyncImageLoader.displayImage(url, imageView);
            }
            // The listener is replaced on every bind so that a recycled cell opens the URL of its
            // current position, not the one it showed before.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    skipZoom(url);
                }
            });
            return imageView;
        }

    }

    /**
     * Collects image URLs from mList in display order: a type 2 entry adds its picture, or "" if
     * it is empty; a type 3 entry adds all its URLs; text entries add nothing.
     */
    private void skipZoom(String url) {
        if (mList == null || mList.isEmpty()) return;

        List<String> list = new ArrayList<String>();
        for (MixedElement bean : mList) {
            if (bean.getType() == 2) {// 一张图片
                list.add(Tools.isEmpty(bean.getPic()) ? "" : bean.getPic());
            } else if (bean.getType() == 3) {// 多张照片
                // Grid entries with a null or empty list contribute nothing, which matches
                // addGridView giving them no cells.
                if (bean.getList() == null || bean.getList().isEmpty()) continue;
                list.addAll(bean.getList());
            }
        }

        if (list == null || list.isEmpty()) return;

        ArrayList<ImageZoom> imgList = new ArrayList<ImageZoom>();
        int index = 0;
        int i = 0;
        for (String str : list) {
            ImageZoom b = new ImageZoom();
            b.setNetImageUrl(str);
            b.setIsLocal(ImageZoom.NET_IMAGE);
            b.setIsGif(ImageZoom.GIF_NO);
            imgList.add(b);
            // The pager opens at the tapped URL's position. With duplicates the last match wins;
            // for example, [a, b, a] tapped on a gives index 2. With no match the index stays 0. A
            // null grid URL matches only a null url.
            if (url != null ? url.equals(str) : str == null) index = i;
            i++;
        }
        UIHelper.showImagePager(mContext, imgList, index);
    }
}
