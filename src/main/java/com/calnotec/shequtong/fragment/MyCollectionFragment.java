/*
 * Shows the signed-in user's collection list, loaded from the server one page of PAGE_SIZE items
 * at a time, with a local cache as fallback. onCreateView runs init, initView and initLoad in that
 * order. After that, pull-to-refresh (onRefresh), load-more (onLoadMore) and taps on the empty
 * view (emptyRefresh) each issue a Volley request. Every path shares mList, mCurrentPage and the
 * list's load-more switch. A successful response replaces or extends mList and writes it to
 * MyCollectionDao. A failed request reads MyCollectionDao through queryList or addCacheData
 * instead.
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
import com.calnotec.shequtong.adapter.MyCollectionAdapter;
import com.calnotec.shequtong.bean.MyCollection;
import com.calnotec.shequtong.dao.MyCollectionDao;
import com.calnotec.shequtong.request.RequestParam;
import com.calnotec.shequtong.request.ResponseParse;
import com.calnotec.shequtong.utils.Const;
import com.calnotec.shequtong.utils.UIHelper;
import com.calnotec.shequtong.utils.UserPreferenceUtil;
import com.calnotec.shequtong.widget.PullDownListView;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionFragment extends BaseFragment implements
		PullDownListView.OnPullDownListener, AdapterView.OnItemClickListener,
		View.OnClickListener {

	/**
	 * Size of every requested page and every cache query; a response shorter than this is taken as
	 * the last page.
	 */
	public static final int PAGE_SIZE = 10;

	private long mUid;
	private String mToken;
	private LinearLayout mLoadingLayout;
	private FrameLayout mListLayout;
	private PullDownListView mListView;
	private MyCollectionAdapter mAdapter;
	/**
	 * Zero-based server page. It is reset by onRefresh, advanced by onLoadMore, and moved back or
	 * recomputed when a load-more request fails.
	 */
	private int mCurrentPage = 0; // 起始页面
	private MyCollectionDao mDao;

	/**
	 * The list handed to MyCollectionAdapter; each change to it is followed by
	 * notifyDataSetChanged so the rows stay in step.
	 */
	private List<MyCollection> mList = new ArrayList<MyCollection>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_my_collection, null);
		// init must come before initLoad because the request URL uses mToken and cache writes use
		// mUid. initView must come first too, because the callbacks touch mLoadingLayout,
		// mListLayout and mAdapter.
		init();
		initView(view);
		initLoad();
		return view;
	}
	
	
	public void init() {
		// The uid keys the cached rows in MyCollectionDao, while the token only goes into the
		// request URL.
		mUid = UserPreferenceUtil.getInstance().getLongValue("_uid");
		mToken = UserPreferenceUtil.getInstance().getValue("_token");
		mDao = MyCollectionDao.getInstance();
	}

	public void initView(View view) {
		mLoadingLayout = (LinearLayout) view.findViewById(R.id.loadingLayout);
		mListLayout = (FrameLayout) view.findViewById(R.id.ListViewLayout);
		TextView emptyView = (TextView) view.findViewById(R.id.empty);
		mListView = (PullDownListView) view.findViewById(R.id.publishedListView);
		// The empty view is also clickable (see onClick), so an empty list doubles as a retry
		// button.
		mListView.setEmptyView(emptyView);
		mAdapter = new MyCollectionAdapter(context, mList);
		mListView.setAdapter(mAdapter);

		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setOnPullDownListener(this);
		mListView.setOnItemClickListener(this);

		emptyView.setOnClickListener(this);
	}


	/**
	 * 请求网络数据 第一次加载界面
	 */
	public void initLoad() {
		RequestQueue rq = App.getInstance().getRequestQueue();
		String param = RequestParam
				.getMyCollection(mToken, PAGE_SIZE, mCurrentPage);
		StringRequest request = new StringRequest(Const.HOST_URL_API + param,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						mLoadingLayout.setVisibility(View.GONE);
						mListLayout.setVisibility(View.VISIBLE);
						List<MyCollection> list = ResponseParse
								.getMyCollection(response, context);
						// An empty or unparsable response changes nothing, so the adapter stays
						// empty and the empty view shows.
						if (list != null && !list.isEmpty()) {
							mList.clear();
							mList.addAll(list);
							mAdapter.notifyDataSetChanged();
							// For example, 7 items means no further page exists, so pulling up to
							// load more is switched off.
							if (list.size() < PAGE_SIZE) {
								// 全部加载完了
								mListView.setPullLoadEnable(false);
							}
							// The flag is true for first-page results from initLoad and onRefresh,
							// and false for pages appended by onLoadMore.
							mDao.insertList(list, mUid, true);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mLoadingLayout.setVisibility(View.GONE);
						mListLayout.setVisibility(View.VISIBLE);
						// addCacheData appends rather than replaces, so the cached rows land after
						// whatever mList already holds.
						addCacheData(mUid, mCurrentPage);
					}
				});
		rq.add(request);
	}

	/**
	 * 刷新动作
	 */
	@Override
	public void onRefresh() {
		mCurrentPage = 0;
		RequestQueue rq = App.getInstance().getRequestQueue();
		String param = RequestParam
				.getMyCollection(mToken, PAGE_SIZE, mCurrentPage);
		StringRequest request = new StringRequest(Const.HOST_URL_API + param,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						mListView.stopRefresh();
						List<MyCollection> list = ResponseParse
								.getMyCollection(response, context);
						if (list != null && !list.isEmpty()) {
							mList.clear();
							mList.addAll(list);
							mAdapter.notifyDataSetChanged();
							mDao.insertList(list, mUid, true);
							// Load-more may have been switched off by an earlier short page, so a
							// full refreshed page turns it back on.
							if (list.size() == PAGE_SIZE) {
								mListView.setPullLoadEnable(true);
							} else {
								mListView.setPullLoadEnable(false);
							}
						} else {
							// An empty refresh result clears the list so the empty view appears
							// instead of stale rows.
							mList.clear();
							mAdapter.notifyDataSetChanged();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mListView.stopRefresh();
						// On failure the first page comes from the cache, and the list is left
						// untouched when the cache has nothing.
						List<MyCollection> list = mDao.queryList(mUid,
								mCurrentPage, PAGE_SIZE);
						if (list != null && !list.isEmpty()) {
							mList.clear();
							mList.addAll(list);
							mAdapter.notifyDataSetChanged();
						}
					}
				});
		rq.add(request);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// The page is advanced before the request; the error handler below undoes this.
		mCurrentPage++;
		RequestQueue rq = App.getInstance().getRequestQueue();
		String param = RequestParam.getMyCollection(mToken, PAGE_SIZE,
				mCurrentPage);
		StringRequest request = new StringRequest(Const.HOST_URL_API + param,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						mListView.stopLoadMore();
						List<MyCollection> list = ResponseParse
								.getMyCollection(response, context);
						if (list != null && !list.isEmpty()) {
							mList.addAll(list);
							mAdapter.notifyDataSetChanged();
							mDao.insertList(list, mUid, false);
							if (list.size() < PAGE_SIZE) { // 全部加载完了
								mListView.setPullLoadEnable(false);
							}
						} else {
							mListView.setPullLoadEnable(false);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mListView.stopLoadMore();
						// Stepping back means the next pull asks for the same page again. When
						// mList is empty or holds a partial page, for example 15 items, nothing is
						// appended and the page stays at this value.
						mCurrentPage--;
						int total = mList.size();
						// The cache is only used when the list holds whole pages; for example, 20
						// items gives cache page 3, which is server page 2 in mCurrentPage.
						if (total > 0 && total % PAGE_SIZE == 0) {
							int page = (total / PAGE_SIZE) + 1;
							mCurrentPage = page - 1;
							addCacheData(mUid, page);
						}
					}
				});
		rq.add(request);
	}


	public void addCacheData(long uid, int page) {
		// Cached rows are appended, and load-more is switched off when the cache returns a short
		// page or nothing.
		List<MyCollection> list = mDao.queryList(uid, page, PAGE_SIZE);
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
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// The click position is one ahead of the data index, so position 1 reads mList.get(0).
		MyCollection bean = mList.get(position - 1);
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

	/**
	 * Shows the loading layout again and repeats the first-page request without resetting the page.
	 */
	private void emptyRefresh() {
		mLoadingLayout.setVisibility(View.VISIBLE);
		mListLayout.setVisibility(View.GONE);
		initLoad();
	}
}
