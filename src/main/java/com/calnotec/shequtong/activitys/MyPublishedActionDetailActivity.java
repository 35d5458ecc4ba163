/*
 * Loads one published activity by the id passed in the launching intent and fills a scrolling
 * detail page with title, time range, sign-up deadline, address, mixed content, head count and a
 * grid built from the bean's user list. onCreate reads the id before the request is built, so
 * getIntents must run first. Only a reply with code 0 shows the page; any other code, or a network
 * failure, shows the empty view instead. The head-right button shares the title shown in
 * mTitleView, the plain text of the content and a detail link built from the id.
 */
package com.calnotec.shequtong.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.adapter.MyPublishedActionDetailGridAdapter;
import com.calnotec.shequtong.bean.DetailPublished;
import com.calnotec.shequtong.bean.MixedElement;
import com.calnotec.shequtong.bean.MyPublishedActionDetail;
import com.calnotec.shequtong.request.RequestParam;
import com.calnotec.shequtong.request.ResponseParse;
import com.calnotec.shequtong.share.Shares;
import com.calnotec.shequtong.utils.Const;
import com.calnotec.shequtong.utils.ToastUtil;
import com.calnotec.shequtong.utils.Tools;
import com.calnotec.shequtong.widget.MixedView;
import com.calnotec.shequtong.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class MyPublishedActionDetailActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Key of the long extra that carries the id of the activity to load.
	 */
	public static final String EXTRA_ACTION_ID = "action_id";
	
	private long mActionId;
	
	private MyGridView mGridView;
	private TextView mTitleView;
	private TextView mTimeView;
	private TextView mJoinTimeView;
	private TextView mAddressView;
	private MixedView mContentView;
	private TextView mJoinNum2View;
	private LinearLayout mLoadingLayout;
	private FrameLayout mListLayout;
	private ScrollView mScrollView;
	private View mEmptyView;//空数据
	
	private List<DetailPublished> mList = new ArrayList<DetailPublished>();
	private MyPublishedActionDetailGridAdapter mAdapter;
	
	/**
	 * Plain-text form of the content, set by showViewData and sent as the share body; it stays
	 * empty until a load succeeds.
	 */
	private String mShareContent = ""; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_published_action_detail);
		initSystemBar();
		getIntents();
		initView();
		initLoad();
	}
	
	private void getIntents() {
		Intent intent = getIntent();
		// A missing extra falls back to 0, and that 0 is still sent to the server as the id.
		mActionId = intent.getLongExtra(EXTRA_ACTION_ID, 0);
	}


	private void initView() {
		TextView headLeft = (TextView) findViewById(R.id.head_left);
		TextView headTitle = (TextView) findViewById(R.id.head_center);
		LinearLayout headRight = (LinearLayout) findViewById(R.id.head_right);
		headLeft.setOnClickListener(this);
		headTitle.setText(R.string.action_detail);
		headRight.setOnClickListener(this);
		
		mLoadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
		mListLayout = (FrameLayout) findViewById(R.id.detail_content_layout);
		mScrollView = (ScrollView) findViewById(R.id.detail_scrollView);
		
		mEmptyView = findViewById(R.id.empty);
		
		mGridView = (MyGridView) findViewById(R.id.detail_gridView);
		// A transparent selector hides the grid's default press highlight.
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mAdapter = new MyPublishedActionDetailGridAdapter(context, mList);
		mGridView.setAdapter(mAdapter);
		
		mTitleView = (TextView) findViewById(R.id.detail_title);
		mTimeView = (TextView) findViewById(R.id.detail_times);
		mJoinTimeView = (TextView) findViewById(R.id.detail_join_times);
		mAddressView = (TextView) findViewById(R.id.detail_address);
		mContentView = (MixedView) findViewById(R.id.detail_content);
		
		mJoinNum2View = (TextView) findViewById(R.id.detail_join_num2);
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:
			finish();
			break;
		case R.id.head_right:
			shareData();
			break;

		default:
			break;
		}
	}
	
	public void initLoad(){
		FinalHttp fh = new FinalHttp();
		String url = Const.HOST_URL_API;
		AjaxParams params = RequestParam.getMyPublishedActionDetail(mActionId);
		fh.post(url, params, new AjaxCallBack<String>() {
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// The loading panel gives way to the content frame on every successful reply; the
				// code then decides which child of that frame is visible.
				mLoadingLayout.setVisibility(View.GONE);
				mListLayout.setVisibility(View.VISIBLE);
				MyPublishedActionDetail bean = ResponseParse.myPublishedActionDetail(t);
				// Only code 0 fills and shows the page; any other code hides the scroll view and
				// shows the empty view.
				if (bean.getmCode() == 0) {
					mScrollView.setVisibility(View.VISIBLE);
					mEmptyView.setVisibility(View.GONE);
					showViewData(bean);
				} else {
					mScrollView.setVisibility(View.GONE);
					mEmptyView.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mLoadingLayout.setVisibility(View.GONE);
				mListLayout.setVisibility(View.VISIBLE);
				mScrollView.setVisibility(View.GONE);
				mEmptyView.setVisibility(View.VISIBLE);
			}
		});
	}
	
	private void showViewData(MyPublishedActionDetail bean){
		// Labels for activity time, sign-up deadline and address; each %s is filled below with a
		// string that is never null, so a missing start time leaves its slot blank rather than
		// printing null.
		final String format1 = "活动时间: %s 至 %s";
		final String format2 = "报名截止时间: %s";
		final String format3 = "活动地址: %s";
		// Head count in parentheses: 12 becomes "(12)".
		final String format4 = "(%d)";
		String title = "";
		// Each text field keeps its empty-string default when Tools.isEmpty is true for the bean's
		// value.
		if (!Tools.isEmpty(bean.getName())) {
			title = bean.getName();
		}
		
		String startTime = "";
		if (!Tools.isEmpty(bean.getStarttime())) {
			startTime = bean.getStarttime();
		}
		String endTime = "";
		if (!Tools.isEmpty(bean.getEndtime())) {
			endTime = bean.getEndtime();
		}
		
		String joinTime = "";
		if (!Tools.isEmpty(bean.getReg_endtime())) {
			joinTime = bean.getReg_endtime();
		}
		
		String address = "";
		if (!Tools.isEmpty(bean.getAddress())) {
			address = bean.getAddress();
		}
		
		int joinNum = bean.getPeople_num();
		
		mTitleView.setText(title);
		mTimeView.setText(String.format(format1, startTime,endTime));
		mJoinTimeView.setText(String.format(format2, joinTime));
		mAddressView.setText(String.format(format3, address));
		
		mJoinNum2View.setText(String.format(format4, joinNum));
		
		// The same content string feeds two parsers: elements for the MixedView and plain text for
		// sharing.
		List<MixedElement> list = MyPublishedActionDetail.parseContent(bean.getContent());
		
		mContentView.showView(list);
		mShareContent = MyPublishedActionDetail.parseText(bean.getContent());
		
		if (bean.getUser_list() == null || bean.getUser_list().isEmpty()) {
			return;
		}
		// Users are appended rather than replacing the list; initLoad runs once from onCreate, so
		// the grid starts empty.
		mList.addAll(bean.getUser_list());
		mAdapter.notifyDataSetChanged();
	}
	
	
	private void shareData() {
		// The title comes from the view, so it is empty until a load has succeeded with a name.
		String title = mTitleView.getText().toString().trim();
		String content = mShareContent;
		// The link carries the id as actid; for example, id 35 gives the base URL followed by
		// ?actid=35&table=ymt_ahd.
		String targetUrl = Const.URL_ACTIVITY_DETAIL + "?actid=" + mActionId + "&table=ymt_ahd";
		if (Tools.isEmpty(title)) {
			ToastUtil.makeText("分享的标题为空");
			return;
		}
		Shares.getInstance().shareMessage(this, title, targetUrl, content, null);
	}

}
