/*
 * Shows a dialog where the user turns hourly ordering on or off and edits a quantity for each of
 * hours 1 through 24, then returns the result as JSON. onCreate builds the fixed 24-row list and
 * binds it to the adapter. It then applies the incoming JSON, so matching hours are marked ordered
 * with their quantities. The checkbox only shows or hides the list. On commit the state is
 * serialized and passed to the listener with the checkbox state, and the dialog closes.
 */
package com.calnotec.shequtong.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.calnotec.shequtong.R;
import com.calnotec.shequtong.adapter.OrderActionAdapter;
import com.calnotec.shequtong.bean.OrderJson;
import com.calnotec.shequtong.bean.OrderTime;
import com.calnotec.shequtong.bean.OrderTimeed;
import com.calnotec.shequtong.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class OrderActionDialog extends Dialog implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	private String mJson;
	private OrderActionAdapter mAdapter;
	private List<OrderTime> mList = new ArrayList<OrderTime>();
	private Context mContext;

	private CheckBox mIsOrderTime;
	private ListView mListView;
	private OrderTimeListener mOrderTimeListener;

	public OrderActionDialog(Context context, String json,
			OrderTimeListener orderTimeListener) {
		super(context);
		this.mContext = context;
		this.mJson = json;
		this.mOrderTimeListener = orderTimeListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
		Window wind = this.getWindow();
		wind.setBackgroundDrawableResource(android.R.color.transparent);
		wind.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		wind.setWindowAnimations(android.R.style.Animation_Dialog);

		setContentView(R.layout.dialog_order_action);
		// defaultList must run before initView because the adapter is built around mList. Parsing
		// runs last because it writes to the checkbox and adapter that initView creates.
		defaultList();
		initView();
		initData();
	}

	public void initView() {
		mIsOrderTime = (CheckBox) findViewById(R.id.order_time);
		mListView = (ListView) findViewById(R.id.order_listview);
		mListView.setVisibility(View.GONE);
		Button commit = (Button) findViewById(R.id.order_commit);
		mAdapter = new OrderActionAdapter(mContext, mList);
		mListView.setAdapter(mAdapter);
		mIsOrderTime.setOnCheckedChangeListener(this);
		commit.setOnClickListener(this);
	}

	/**
	 * Every hour starts unordered with a quantity of 1, so an hour missing from the incoming JSON
	 * keeps these defaults.
	 */
	private void defaultList() {
		for (int i = 1; i <= 24; i++) {
			OrderTime item = new OrderTime();
			item.setHour(i);
			item.setIsOrder(0);
			item.setNum(1);
			mList.add(item);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			mListView.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_commit:
			// 提交修改订单信息
			commit();
			break;
		default:
			break;
		}
	}

	private void commit() {
		String json = getJson();
		if (mOrderTimeListener != null) {
			mOrderTimeListener.onResult(json, mIsOrderTime.isChecked());
		}
		// The dialog closes even when no listener was given.
		dismiss();
	}

	private void initData() {
		parseJson(mJson);
	}

	private void setOrderCheck(int isOrder) {
		if (isOrder == 1) {
			mIsOrderTime.setChecked(true);
		} else {
			mIsOrderTime.setChecked(false);
		}
	}

	private void parseJson(String json) {
		if(Tools.isEmpty(json)){
			return;
		}
		try {
			OrderJson bean = JSONObject.parseObject(json, OrderJson.class);
			if (bean != null) {
				// Checking the box here fires onCheckedChanged, so an incoming isOrder of 1 also
				// reveals the hour list.
				setOrderCheck(bean.getIsOrder());
				List<OrderTimeed> list = bean.getItem();
				if (list == null || list.isEmpty()) {
					return;
				}
				for (OrderTimeed item : list) {
					// Each incoming item updates only the first row with the same hour, and hours
					// outside 1..24 match nothing and are dropped. For example, an item with hour
					// 8 and num 3 sets row 8 to num 3 and marks it ordered.
					for (OrderTime v : mList) {
						if (item.getHour() == v.getHour()) {
							v.setNum(item.getNum());
							v.setIsOrder(1);
							break;
						}
					}
				}
				mAdapter.notifyDataSetChanged();
			}

		} catch (Exception e) {
			// On a parse failure the dialog keeps whatever state was set before the exception.
			e.printStackTrace();
		}
	}

	private String getJson() {
		OrderJson bean = new OrderJson();
		// With ordering off, the item list is sent empty no matter which rows are marked.
		if (mIsOrderTime.isChecked()) {
			bean.setIsOrder(1);
			bean.setItem(getOrderTimeed());
		} else {
			bean.setIsOrder(0);
			List<OrderTimeed> list = new ArrayList<OrderTimeed>();
			bean.setItem(list);
		}
		return JSONObject.toJSONString(bean);
	}

	private List<OrderTimeed> getOrderTimeed() {
		List<OrderTimeed> list = new ArrayList<OrderTimeed>();
		if (mList == null || mList.isEmpty()) {
			return list;
		}
		for (OrderTime item : mList) {
			// Only rows flagged as ordered with a non-negative quantity are exported, in hour
			// order. With only row 8 marked at num 3, the result holds a single entry for hour 8,
			// num 3.
			if (item.getIsOrder() == 1 && item.getNum()>=0) {
				OrderTimeed bean = new OrderTimeed();
				bean.setNum(item.getNum());
				bean.setHour(item.getHour());
				list.add(bean);
			}
		}
		return list;
	}

	public interface OrderTimeListener {
		public void onResult(String json, boolean isOrder);
	}
}
