/*
 * Shows the stored push messages in a list and opens the full text of a tapped message in
 * ShowPushMessageActivity. initData reads all messages through MessageDao, fills the list the
 * adapter shares, then marks them all read. The screen runs this only once, in onCreate.
 */
package com.calnotec.shequtong.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.adapter.PushMessageAdapter;
import com.calnotec.shequtong.bean.Message;
import com.calnotec.shequtong.dao.MessageDao;
import com.calnotec.shequtong.db.MessageTable;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView mListView;
    private LinearLayout mLoadingLayout;
    private FrameLayout mListLayout;
    private PushMessageAdapter mAdapter;
    /**
     * mListMessage is the list the adapter holds, so adding to it and notifying updates the
     * screen.
     */
    private List<Message> mList = new ArrayList<>();
    private List<MessageTable> mListMessage = new ArrayList<MessageTable>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initSystemBar();
        initView();
        initData();
    }

    /**
     * 初始化view
     */

    private void initView() {
        TextView headLeft = (TextView) findViewById(R.id.head_left);
        TextView headTitle = (TextView) findViewById(R.id.head_center);
        LinearLayout headRight = (LinearLayout) findViewById(R.id.head_right);

        headRight.setVisibility(View.GONE);
        headTitle.setText(R.string.message);
        headLeft.setOnClickListener(this);

        mLoadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
        mListLayout = (FrameLayout) findViewById(R.id.ListViewLayout);
        TextView emptyView = (TextView) findViewById(R.id.empty);
        mListView = (ListView) findViewById(R.id.message_ListView);
        // With no messages, the list view shows the empty text instead.
        mListView.setEmptyView(emptyView);

        mAdapter = new PushMessageAdapter(context, mListMessage);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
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
     * 加载数据
     */
    public void initData() {
        // Both branches hide the loading layout and show the list layout. Only a non-empty result
        // adds rows.
        List<MessageTable> list = MessageDao.getInstance().queryList();
        if (list != null && list.size() > 0) {
            mLoadingLayout.setVisibility(View.GONE);
            mListLayout.setVisibility(View.VISIBLE);
            mListMessage.addAll(list);
            mAdapter.notifyDataSetChanged();
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            mListLayout.setVisibility(View.VISIBLE);
        }

        //消息阅读完毕，修改未读状态 为已读
        MessageDao.getInstance().updateReadStatus();
    }


    /**
     * listView item  点击事件
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The row position indexes mListMessage directly, which matches the adapter's rows because
        // they share that list. Only the content string is passed, under the key
        // "message_activity".
        intent.putExtra("message_activity", mListMessage.get(position).getContent());
        intent.setClass(MessageActivity.this, ShowPushMessageActivity.class);
        startActivity(intent);
    }
}
