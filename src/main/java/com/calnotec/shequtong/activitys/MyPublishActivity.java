/*
 * Shows the publish menu and, when an item is tapped, opens the publish screen for its type or the
 * login screen. init builds a position-to-type table that the PublishView click listener indexes.
 * init runs before initView, so the table is ready before clicks are wired.
 */
package com.calnotec.shequtong.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.utils.UIHelper;
import com.calnotec.shequtong.utils.UserPreferenceUtil;
import com.calnotec.shequtong.utils.ValuesUtil;
import com.calnotec.shequtong.widget.PublishView;

import java.util.ArrayList;
import java.util.List;

public class MyPublishActivity extends BaseActivity implements View.OnClickListener {
    private List<Integer> mMenuList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_publish);
        initSystemBar();
        init();
        initView();
    }

    public void initView() {
        TextView headLeft = (TextView) findViewById(R.id.head_left);
        TextView headTitle = (TextView) findViewById(R.id.head_center);
        LinearLayout headRight = (LinearLayout) findViewById(R.id.head_right);
        headLeft.setOnClickListener(this);
        headRight.setVisibility(View.GONE);
        headTitle.setText(R.string.publish);

        PublishView publishView = (PublishView) findViewById(R.id.publish_view);
        publishView.setOnItemClickListener(mPublishItemClickListener);
    }

    public void init() {
        // mMenuList maps menu position to publish type. Position 0 is type 0, and position n is
        // the array's (n-1)th value. For example, array {3, 5} gives [0, 3, 5].
        int[] list = ValuesUtil.getArray(R.array.menu_item_type, 1);
        mMenuList.add(0);
        for (int item : list) {
            mMenuList.add(item);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
        }
    }

    /**
     * 跳转到发布页面
     */
    public void skipPublish(int type) {
        // A stored "_uid" greater than zero leads to the publish screen for the type. Otherwise
        // the login screen opens with MainActivity.TAB_DEFAULT.
        if (UserPreferenceUtil.getInstance().getLongValue("_uid") > 0) {
            UIHelper.startPublishAction(context, type);
        } else {
            UIHelper.startLoginActivity(context, MainActivity.TAB_DEFAULT);
        }
    }

    private PublishView.PublishItemClickListener mPublishItemClickListener = new PublishView.PublishItemClickListener() {
        @Override
        public void onClick(int position) {
            // The position must be inside mMenuList, one more than the array length.
            skipPublish(mMenuList.get(position));
        }
    };
}
