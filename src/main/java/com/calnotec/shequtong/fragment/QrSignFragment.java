/*
 * Shows a list of sign entries fetched from the URL passed in the fragment arguments under "url".
 * The loading layout covers the screen until the request either answers or fails; then the list
 * layout is shown. Parsed entries have their distance zeroed and are appended to mList, which the
 * adapter reads directly. Tapping a row opens the action detail for that entry's id and table
 * value.
 */
package com.calnotec.shequtong.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calnotec.shequtong.App;
import com.calnotec.shequtong.R;
import com.calnotec.shequtong.adapter.SignAdapter;
import com.calnotec.shequtong.bean.Sign;
import com.calnotec.shequtong.request.ResponseParse;
import com.calnotec.shequtong.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：扫描签到
 * 
 */
public class QrSignFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/* 控件 */
	private LinearLayout mLoadingLayout;
	/**
	 * Made visible, and mLoadingLayout hidden, in both the success and the error callbacks.
	 */
	private FrameLayout mListLayout;
	/** 列表 */
	private ListView mListView;
	/** 列表适配器 */
	private SignAdapter mAdapter;

	/** 数据集合 */
	private List<Sign> mList = new ArrayList<Sign>();

	/**
	 * Read from the arguments in getIntents; initData requests it.
	 */
	private String mUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_qr_sign, null);
		// Must run before initData, which uses mUrl for the request.
		getIntents();
		initView(view);
		initData();
		return view;
	}

	private void getIntents() {
		mUrl = getArguments().getString("url");
	}

	/**
	 * 初始化控件
	 */
	private void initView(View view) {
		TextView headLeft = (TextView) view.findViewById(R.id.head_left);
		TextView headTitle = (TextView) view.findViewById(R.id.head_center);
		LinearLayout headRight = (LinearLayout) view
				.findViewById(R.id.head_right);
		headRight.setVisibility(View.GONE);
		headLeft.setOnClickListener(this);

		headTitle.setText(R.string.sign);

		mLoadingLayout = (LinearLayout) view.findViewById(R.id.loadingLayout);
		mListLayout = (FrameLayout) view.findViewById(R.id.ListViewLayout);

		TextView emptyView = (TextView) view.findViewById(R.id.empty);

		mListView = (ListView) view.findViewById(R.id.qr_ListView);
		// The empty view also appears after an error or an empty response, since mList then stays
		// empty.
		mListView.setEmptyView(emptyView);

		mAdapter = new SignAdapter(context, mList, SignAdapter.TYPE_QR);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:
			finish();
			break;

		}
	}

	public void initData(){
		RequestQueue rq = App.getInstance().getRequestQueue();
		rq.add(new StringRequest(mUrl, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				mLoadingLayout.setVisibility(View.GONE);
				mListLayout.setVisibility(View.VISIBLE);
				// A null or empty list adds nothing, so the empty view shows. Entries are appended
				// to whatever mList already holds rather than replacing it.
				List<Sign> list = ResponseParse.signList(response,
						context);
				if (list != null) {
					if (!list.isEmpty()) {
						for (Sign sign : list) {
							sign.setDistance(0);
						}
						mList.addAll(list);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mLoadingLayout.setVisibility(View.GONE);
				mListLayout.setVisibility(View.VISIBLE);
			}
		}));
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes mList directly, because the adapter was built on this same list.
		Sign bean = mList.get(position);
		UIHelper.startActionDetail(context, bean.getId(), bean.getTable_hd());
	}

}
