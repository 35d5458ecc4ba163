/*
 * Builds a grid of publish menu items, three per row, from the titles in
 * R.array.publish_menu_title, each paired by position with a publish_menu drawable. init creates
 * one PublishData per title and hands each one to addItemView, which either starts a new
 * horizontal row or appends to the row already added for that index. Each cell is an ItemLayout
 * that shows an icon above a single-line title. Tapping a cell passes the item's index to the
 * listener set through setOnItemClickListener, which is read at click time, so it may be set after
 * construction.
 */
package com.calnotec.shequtong.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.utils.ValuesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布状态View
 */
public class PublishView extends LinearLayout {

    /**
     * Items per row; addItemView uses it both to decide when a new row starts and to find which
     * row an item belongs to.
     */
    private static final int ROW_NUM      = 3;
    private Context mContext;
    /**
     * Title text colour as a hex string, parsed with Color.parseColor for each item.
     */
    public static final String TITLE_COLOR           = "#3f4042";
    
    /**
     * Items in index order; each item's position in the list equals its index, which the row
     * lookup in addItemView relies on.
     */
    private List<PublishData> mList = new ArrayList<PublishData>();
    private PublishItemClickListener mPublishItemClickListener;

    public class PublishData {
        private int     index;
        private int     iconRes;
        private String  title;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getIconRes() {
            return iconRes;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

    }

    public PublishView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public PublishView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PublishView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        setOrientation(VERTICAL);

        // Icons are matched to titles by position: title i uses RES[i].
        int[] RES = new int[] { 
                R.drawable.publish_menu1, 
                R.drawable.publish_menu2,
                R.drawable.publish_menu3, 
                R.drawable.publish_menu4,
                R.drawable.publish_menu5, 
                R.drawable.publish_menu6,
                R.drawable.publish_menu7, 
                R.drawable.publish_menu8,
                R.drawable.publish_menu9 };

        String[] TITLE = ValuesUtil.getArray(R.array.publish_menu_title, "");
        // The loop is bounded by the length of the title array, and each item's index is its loop
        // position.
        for (int i = 0; i < TITLE.length; i++) {
            PublishData bean = new PublishData();
            bean.setIconRes(RES[i]);
            bean.setTitle(TITLE[i]);
            bean.setIndex(i);
            mList.add(bean);
        }

        // Items must be added in ascending index order so that each row exists before a later
        // index looks it up with getChildAt.
        for (PublishData bean : mList) {
            addItemView(bean.getIndex(), bean);
        }

    }

    /**
     * One menu cell: the icon sits above the single-line title, and both are centred.
     */
    public class ItemLayout extends LinearLayout {

        private Context context;
        PublishData data;

        public ItemLayout(Context context, PublishData data) {
            super(context);
            this.context = context;
            this.data = data;
            initLayout();
        }

        private void initLayout() {
            setOrientation(LinearLayout.VERTICAL);
            ImageView imageView = new ImageView(context);
            LayoutParams params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            imageView.setLayoutParams(params);
            addView(imageView);

            TextView textView = new TextView(context);
            LayoutParams params1 = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params1.gravity = Gravity.CENTER;
            params1.topMargin = 10;
            textView.setLayoutParams(params1);
            addView(textView);

            textView.setSingleLine(true);
            textView.setTextColor(Color.parseColor(TITLE_COLOR));
            // The one-argument setTextSize takes the value in scaled pixels (sp).
            textView.setTextSize(16);

            imageView.setImageResource(data.getIconRes());
            textView.setText(data.getTitle());

            // 点击事件
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole cell is clickable. The listener field is read on each click, so a
                    // tap before setOnItemClickListener does nothing, and the value reported is
                    // the item's index, not a view position.
                    if (mPublishItemClickListener != null) {
                        mPublishItemClickListener.onClick(data.getIndex());
                    }
                }
            });
        }
    }

    private void addItemView(int index, PublishData bean) {
        ItemLayout view = new ItemLayout(mContext, bean);
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 in the horizontal row gives every cell in that row an equal share of the width.
        param.weight = 1;
        param.gravity = Gravity.CENTER;
        view.setLayoutParams(param);

        // For example, index 4 gives 4 % 3 = 1, so it does not start a row and goes into row 4 / 3
        // = 1, the second row, which index 3 created.
        int line = index % ROW_NUM;
        if (line == 0) {// 每行第一个，新建一行
            LinearLayout lineLayout = new LinearLayout(mContext);
            lineLayout.setOrientation(LinearLayout.HORIZONTAL);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Weight 1 on each row makes the rows share any extra vertical space evenly.
            params.weight = 1;
            lineLayout.setLayoutParams(params);
            lineLayout.addView(view);
            this.addView(lineLayout);
        } else { // 添加到对应的行里面
            int value = index / ROW_NUM;
            // getChildAt assumes the rows are this view's only children, in the order they were
            // created.
            LinearLayout itemView = (LinearLayout) this.getChildAt(value);
            itemView.addView(view);
        }
    }
    
    /**
     * 设置点击接口
     */
    public void setOnItemClickListener(PublishItemClickListener publishItemClickListener) {
        // The listener may be null, and clicks then do nothing.
        mPublishItemClickListener = publishItemClickListener;
    }
    
    /**
     * 发布点击接口
     */
    public interface PublishItemClickListener {
        /**
         * 点击事件
         * 
         * @param index
         */
        void onClick(int index);
    }
}
