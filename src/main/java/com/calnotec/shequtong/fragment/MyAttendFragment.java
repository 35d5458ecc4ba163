/*
 * Shows the user's followed items as a paged pull-to-refresh list. Items are fetched from the
 * server and written to a local cache keyed by user id, and that cache is read when a request
 * fails. The first load, pull-to-refresh and load-more share the URL builder, mCurrentPage and
 * mList: the first load and refresh fill the list from a page, and load-more appends the next one.
 * Load-more is switched off when a page arrives with fewer than PAGE_SIZE items.
 */
package com.calnotec.shequtong.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calnotec.shequtong.App;
import com.calnotec.shequtong.R;
import com.calnotec.shequtong.adapter.MyAttendAdapter;
import com.calnotec.shequtong.bean.MyAttend;
import com.calnotec.shequtong.dao.MyAttendDao;
import com.calnotec.shequtong.request.RequestParam;
import com.calnotec.shequtong.request.ResponseParse;
import com.calnotec.shequtong.utils.Const;
import com.calnotec.shequtong.utils.UIHelper;
import com.calnotec.shequtong.utils.UserPreferenceUtil;
import com.calnotec.shequtong.widget.PullDownListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的关注
 */
public class MyAttendFragment extends BaseFragment implements PullDownListView.OnPullDownListener,
        AdapterView.OnItemClickListener, View.OnClickListener{

    private LinearLayout mLoadingLayout;
    private PullDownListView mListView;
    private MyAttendAdapter mAdapter;

    private FrameLayout mListLayout;
    /**
     * Zero-based page index sent with each request. onRefresh resets it, onLoadMore advances it
     * and steps it back on failure.
     */
    private int mCurrentPage = 0;
    public static final int PAGE_SIZE = 10;
    private List<MyAttend> mList = new ArrayList<>();

    /**
     * Read once in init. The token goes into every request URL, and the id keys every cache read
     * and write.
     */
    private long mUid;
    private String mToken;
    private MyAttendDao mDao;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_my_attend, null);

        // init must run first because initLoad builds its URL from mToken. initView must come
        // before initLoad because the callbacks use the list and layout fields.
        init();
        initView(view);
        initLoad();
        return view;
    }

    public void init() {
        mUid = UserPreferenceUtil.getInstance().getLongValue("_uid");
        mToken = UserPreferenceUtil.getInstance().getValue("_token");
        mDao = MyAttendDao.getInstance();
    }

    public void initView(View view) {
        mLoadingLayout = (LinearLayout) view.findViewById(R.id.loadingLayout);
        mListLayout = (FrameLayout) view.findViewById(R.id.ListViewLayout);
        TextView emptyView = (TextView) view.findViewById(R.id.empty);

        mListView = (PullDownListView) view.findViewById(R.id.publishedListView);
        mListView.setEmptyView(emptyView);

        mAdapter = new MyAttendAdapter(context, mList);
        mListView.setAdapter(mAdapter);
        // Both pull directions start enabled. The callbacks turn load-more off when a short or
        // empty page arrives.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setOnPullDownListener(this);
        mListView.setOnItemClickListener(this);
        emptyView.setOnClickListener(this);
    }

    public void initLoad() {
        RequestQueue rq = App.getInstance().getRequestQueue();
        String param = RequestParam.getMyAttend(mToken, PAGE_SIZE, mCurrentPage);

        StringRequest request = new StringRequest(Const.HOST_URL_API + param,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mLoadingLayout.setVisibility(View.GONE);
                        mListLayout.setVisibility(View.VISIBLE);

                        List<MyAttend> list = ResponseParse.getMyAttend(response, context);
                        // A null or empty result leaves mList as it was, so the empty view stays
                        // visible and tapping it retries.
                        if (!(list == null || list.isEmpty())) {
                            mList.clear();
                            mList.addAll(list);
                            mAdapter.notifyDataSetChanged();

                            // For example 7 items against PAGE_SIZE 10 means there is no next
                            // page, so load-more is turned off.
                            if (list.size() < PAGE_SIZE) {
                                mListView.setPullLoadEnable(false);
                            }

                            // The first load and onRefresh pass true when writing a page, while
                            // onLoadMore passes false for appended pages.
                            mDao.insertList(list, mUid, true);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLoadingLayout.setVisibility(View.GONE);
                        mListLayout.setVisibility(View.VISIBLE);

                        // On failure the cached page for mCurrentPage, which is 0 on first open,
                        // is appended to whatever mList already holds.
                        addCacheData(mUid, mCurrentPage);
                    }
                });

        rq.add(request);
    }

    @Override
    public void onRefresh() {
        mCurrentPage = 0;

        RequestQueue rq = App.getInstance().getRequestQueue();
        String param = RequestParam.getMyAttend(mToken, PAGE_SIZE, mCurrentPage);

        StringRequest request = new StringRequest(Const.HOST_URL_API + param,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mListView.stopRefresh();

                        List<MyAttend> list = ResponseParse.getMyAttend(response, context);
                        if (!(list == null || list.isEmpty())) {
                            mList.clear();
                            mList.addAll(list);
                            mAdapter.notifyDataSetChanged();

                            mDao.insertList(list, mUid, true);

                            // A full page re-enables load-more, which an earlier short page may
                            // have turned off: 10 items enables it, 9 disables it.
                            if (list.size() == PAGE_SIZE) {
                                mListView.setPullLoadEnable(true);
                            } else {
                                mListView.setPullLoadEnable(false);
                            }
                        } else {
                            // An empty result clears the list so the empty view appears.
                            mList.clear();
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mListView.stopRefresh();

                        // The cached first page replaces the list only when the cache has entries.
                        // Otherwise the old rows stay and load-more keeps its state.
                        List<MyAttend> list = mDao.queryList(mUid, mCurrentPage, PAGE_SIZE);
                        if (!(list == null || list.isEmpty())) {
                            mList.clear();
                            mList.addAll(list);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });

        rq.add(request);
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request so the URL asks for the next page. The error callback
        // undoes the step.
        mCurrentPage ++;

        RequestQueue rq = App.getInstance().getRequestQueue();
        String param = RequestParam.getMyAttend(mToken, PAGE_SIZE, mCurrentPage);

        StringRequest request = new StringRequest(Const.HOST_URL_API + param,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mListView.stopLoadMore();

                        List<MyAttend> list = ResponseParse.getMyAttend(response, context);
                        if (!(list == null || list.isEmpty())) {
                            mList.addAll(list);
                            mAdapter.notifyDataSetChanged();

                            mDao.insertList(list, mUid, false);

                            if (list.size() < PAGE_SIZE) {
                                mListView.setPullLoadEnable(false);
                            }
                        } else {
                            mListView.setPullLoadEnable(false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mListView.stopLoadMore();
                        mCurrentPage --;

                        int total = mList.size();

                        // The cache is read only when the list holds whole pages. With 20 rows,
                        // page becomes 3, mCurrentPage becomes 2, and cached page 3 is appended.
                        // With 15 rows nothing is read and load-more stays enabled.
                        if (total > 0 && total % PAGE_SIZE == 0) {
                            int page = total / PAGE_SIZE + 1;
                            mCurrentPage = page - 1;
                            addCacheData(mUid, page);
                        }
                    }
                });

        rq.add(request);
    }

    /**
     * Appends the cached page to mList rather than replacing it. A short page or an empty result
     * disables load-more.
     */
    public void addCacheData(long uid, int page) {
        List<MyAttend> list = mDao.queryList(uid, page, PAGE_SIZE);
        if (list != null && !list.isEmpty()) {
            mList.addAll(list);
            mAdapter.notifyDataSetChanged();
            if (list.size() < PAGE_SIZE) {
                mListView.setPullLoadEnable(false);
            }
        } else {
            mListView.setPullLoadEnable(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View arg1, int position, long arg3) {
        // For example tapping list position 1 opens mList item 0.
        MyAttend bean = mList.get(position - 1);//补回header
        UIHelper.startActionDetail(context, bean.getId(), bean.getTable_hd());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.empty:
                emptyRefresh();
                break;
        }
    }

    /** 点击刷新按钮 */
    private void emptyRefresh() {
        // The loading layout replaces the list until initLoad's callbacks swap them back. The
        // request uses whatever mCurrentPage holds at that moment.
        mLoadingLayout.setVisibility(View.VISIBLE);
        mListLayout.setVisibility(View.GONE);
        initLoad();
    }
}
