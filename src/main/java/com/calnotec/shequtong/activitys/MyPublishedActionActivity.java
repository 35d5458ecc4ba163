/*
 * Shows the user's published activities as a paged list that loads on open, refreshes on pull-down
 * and appends a page on pull-up. initLoad creates the shared FinalHttp client that onRefresh and
 * onLoadMore reuse, so it must run before either of them. All three post the page index held in
 * mCurrentPage to the same API URL and parse the reply into MyPublishedAction items kept in mList.
 * A tap opens the item's detail screen, and a long press opens a dialog whose delete callback
 * removes the matching item from mList.
 */
package com.calnotec.shequtong.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.adapter.MyPublishedActionAdapter;
import com.calnotec.shequtong.bean.MyPublishedAction;
import com.calnotec.shequtong.dialog.MyPublishedDialog;
import com.calnotec.shequtong.request.RequestParam;
import com.calnotec.shequtong.request.ResponseParse;
import com.calnotec.shequtong.utils.Const;
import com.calnotec.shequtong.utils.UIHelper;
import com.calnotec.shequtong.widget.PullDownListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class MyPublishedActionActivity extends BaseActivity implements View.OnClickListener,PullDownListView.OnPullDownListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	
	/**
	 * A reply with fewer items than this is treated as the last page: with 7 items back,
	 * pull-to-load is turned off.
	 */
	public static final int PAGE_SIZE = 10;
	
	private LinearLayout mLoadingLayout;
	private FrameLayout mListLayout;

	private PullDownListView mListView;
	/**
	 * Backing list shared with the adapter; each change to it here is followed by
	 * notifyDataSetChanged.
	 */
	private List<MyPublishedAction> mList = new ArrayList<MyPublishedAction>();
	private MyPublishedActionAdapter mAdapter;
	
  	private FinalHttp mHttp;
  	
  	/**
  	 * Zero-based page index sent with each request; reset by refresh, raised by load-more, and
  	 * rolled back when a load-more fails.
  	 */
  	private int mCurrentPage = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_published_action);
		initSystemBar();
		initView();
		initLoad();
	}
	
	private void initView() {
		
		TextView headLeft = (TextView) findViewById(R.id.head_left);
		TextView headTitle = (TextView) findViewById(R.id.head_center);
		LinearLayout headRight = (LinearLayout) findViewById(R.id.head_right);
		headRight.setVisibility(View.GONE);
		headTitle.setText(R.string.my_published_action);
		headLeft.setOnClickListener(this);
		
		mLoadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
		
		mListLayout = (FrameLayout) findViewById(R.id.ListViewLayout);
		
		TextView emptyView = (TextView) findViewById(R.id.empty);
		
		mListView = (PullDownListView) findViewById(R.id.publishedListView);
		mListView.setEmptyView(emptyView);
		
		mAdapter = new MyPublishedActionAdapter(context, mList);
		mListView.setAdapter(mAdapter);
		
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setOnPullDownListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:
			finish();
			break;

		default:
			break;
		}
	}
	
	public void initLoad(){
		mHttp = new FinalHttp();
		AjaxParams params = RequestParam.getMyPublishedAction(mCurrentPage);
		String url = Const.HOST_URL_API;
		
		mHttp.post(url, params, new AjaxCallBack<String>() {
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// Whichever callback runs, the loading panel gives way to the list frame, so the
				// spinner does not stay up after a reply.
				mLoadingLayout.setVisibility(View.GONE);
				mListLayout.setVisibility(View.VISIBLE);
				List<MyPublishedAction> tempList = ResponseParse.myPublishedAction(t, context);
				
				// A null or empty first page adds nothing, leaving mList empty and pull-to-load
				// still enabled.
				if (tempList == null || tempList.isEmpty()) {
					return;
				}
				mList.addAll(tempList);
				mAdapter.notifyDataSetChanged();
				if (tempList.size() < PAGE_SIZE) {
					mListView.setPullLoadEnable(false);
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mLoadingLayout.setVisibility(View.GONE);
				mListLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onRefresh() {
		// Refresh restarts from page 0 so the list is rebuilt from the top.
		mCurrentPage = 0;
		AjaxParams params = RequestParam.getMyPublishedAction(mCurrentPage);
		String url = Const.HOST_URL_API;
		
		mHttp.post(url, params, new AjaxCallBack<String>() {
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				mListView.stopRefresh();
				List<MyPublishedAction> tempList = ResponseParse.myPublishedAction(t, context);
				
				// A null or empty result returns before clear, so the items already shown stay on
				// screen.
				if (tempList == null || tempList.isEmpty()) {
					return;
				}
				mList.clear();
				mList.addAll(tempList);
				mAdapter.notifyDataSetChanged();
				
				// Load-more is switched back on only when a full page arrives, since an earlier
				// short page may have turned it off.
				if (tempList.size() < PAGE_SIZE) {
					mListView.setPullLoadEnable(false);
				} else {
					mListView.setPullLoadEnable(true);
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mListView.stopRefresh();
			}
		});
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request, e.g. from 0 to 1 for the second page.
		mCurrentPage ++;
		AjaxParams params = RequestParam.getMyPublishedAction(mCurrentPage);
		String url = Const.HOST_URL_API;
		
		mHttp.post(url, params, new AjaxCallBack<String>() {
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				mListView.stopLoadMore();
				List<MyPublishedAction> tempList = ResponseParse.myPublishedAction(t, context);
				
				// An empty page means there is nothing more to load; pull-to-load stays off until
				// a refresh brings back a full page.
				if (tempList == null || tempList.isEmpty()) {
					mListView.setPullLoadEnable(false);
					return;
				}
				mList.addAll(tempList);
				mAdapter.notifyDataSetChanged();
				if (tempList.size() < PAGE_SIZE) {
					mListView.setPullLoadEnable(false);
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mListView.stopLoadMore();
				// Undoes the increment so the next pull asks for the same page: a failed page 2
				// puts mCurrentPage back to 1, and the retry raises it to 2 again.
				mCurrentPage --;
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions are one ahead of mList indexes, so position 1 maps to mList index 0.
		MyPublishedAction entity = mList.get(position - 1);
		UIHelper.startMyPublishedActionDetail(context,entity.getId());
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		MyPublishedAction bean = mList.get(position-1);
		// The dialog receives the list position, not the mList index.
		MyPublishedDialog dialog = new MyPublishedDialog(context, bean, position, mMyPublishedListener);
		dialog.show();
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}
	
	private MyPublishedDialog.MyPublishedListener mMyPublishedListener = new MyPublishedDialog.MyPublishedListener() {
		
		@Override
		public void deletePublished(int id) {
			int index = -1;
			if (mList != null && !mList.isEmpty()) {
				MyPublishedAction bean = new MyPublishedAction();
				bean.setId(id);
				// indexOf with a bean that holds only the id finds an item only if
				// MyPublishedAction.equals compares ids; with no match, index stays -1 and the
				// list is left unchanged.
				index = mList.indexOf(bean);
			}
			if (index != -1) {
				mList.remove(index);
				mAdapter.notifyDataSetChanged();
			}
		}
	};
}
