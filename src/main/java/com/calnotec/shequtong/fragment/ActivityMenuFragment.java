/*
 * Runs the home tab: a grid of activity categories and a list of recommended activities. Each time
 * the view is created, the list is requested for the user's community. While the fragment lives,
 * beacon broadcasts from BluetoothService reach mReceiver and start a request for that beacon.
 * Both kinds of request go through requestRecommend. Any result that is shown replaces the shared
 * mList through showList. Community results are cached through ActivityDao, and that cache is
 * shown when the community request fails.
 */
package com.calnotec.shequtong.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calnotec.shequtong.App;
import com.calnotec.shequtong.R;
import com.calnotec.shequtong.adapter.ActivityListAdapter;
import com.calnotec.shequtong.bean.ActivityList;
import com.calnotec.shequtong.bean.BluetoothData;
import com.calnotec.shequtong.bean.MenuBean;
import com.calnotec.shequtong.dao.ActivityDao;
import com.calnotec.shequtong.request.RequestParam;
import com.calnotec.shequtong.request.ResponseParse;
import com.calnotec.shequtong.service.BluetoothService;
import com.calnotec.shequtong.utils.Tools;
import com.calnotec.shequtong.utils.UIHelper;
import com.calnotec.shequtong.utils.UserPreferenceUtil;
import com.calnotec.shequtong.utils.ValuesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页 菜单项：活动分类和推荐活动
 */
public class ActivityMenuFragment extends BaseFragment {

	/** 推荐活动，视图重建时保留 */
	private List<ActivityList> mList = new ArrayList<ActivityList>();
	/**
	 * Rebuilt on every onCreateView around the same mList instance, so a new view starts with the
	 * list kept from before.
	 */
	private ActivityListAdapter mAdapter;
	/** 用户所在社区id，未设置时为0 */
	private int mCid;
	/** 最近一次请求的蓝牙设备 uuid_major_minor，同一设备不重复请求 */
	private String mBeacon;

	/**
	 * The receiver and the service live as long as the fragment, not its view: the tab host
	 * destroys and re-creates the view on every tab change.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mReceiver is a field initializer and context is set in onAttach, and both come before
		// onCreate, so neither is null here.
		context.registerReceiver(mReceiver, new IntentFilter(BluetoothService.ACTION + "_receiver"));
		context.startService(new Intent(context, BluetoothService.class));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_activity_menu, null);
		initView(view);
		// Must follow initView: showList calls mAdapter, which initView creates.
		initData();
		return view;
	}

	private void initView(View view) {
		TextView headLeft = (TextView) view.findViewById(R.id.head_left);
		TextView headTitle = (TextView) view.findViewById(R.id.head_center);
		LinearLayout headRight = (LinearLayout) view.findViewById(R.id.head_right);

		headLeft.setVisibility(View.GONE);
		headRight.setVisibility(View.GONE);
		headTitle.setText(R.string.app_name);

		// 活动分类，menu_item_title 与 menu_item_type 按下标对应
		final String[] titles = ValuesUtil.getArray(R.array.menu_item_title, "1");
		final int[] types = ValuesUtil.getArray(R.array.menu_item_type, 1);
		GridView menuGrid = (GridView) view.findViewById(R.id.menu_gridview);
		menuGrid.setAdapter(new ArrayAdapter<String>(context, R.layout.adapter_activity_menu, titles));
		menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MenuBean bean = new MenuBean();
				bean.setName(titles[position]);
				bean.setType(types[position]);
				UIHelper.startAction(context, bean);
			}
		});

		ListView listView = (ListView) view.findViewById(R.id.recommend_listview);
		listView.setEmptyView(view.findViewById(R.id.empty));
		mAdapter = new ActivityListAdapter(context, mList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mList, the same list instance the adapter was built with.
				ActivityList bean = mList.get(position);
				UIHelper.startActionDetail(context, bean.getId(), bean.getTable_hd());
			}
		});
	}

	private void initData() {
		// _sid is saved as text at login; a missing or non-numeric value means no community.
		String sid = UserPreferenceUtil.getInstance().getValue("_sid");
		// For example, "12" gives mCid 12, and that one value keys the request, the cache write
		// and the cache read.
		mCid = Tools.isNumber(sid) ? Integer.parseInt(sid) : 0;
		requestRecommend(RequestParam.getRecommendIndex(mCid), false);
	}

	/**
	 * 请求推荐活动
	 * @param isBeacon 按蓝牙设备请求时不写缓存，没有推荐活动时保留当前列表
	 */
	private void requestRecommend(String url, final boolean isBeacon) {
		// Volley delivers both listeners on the main thread, so showList can change mList and the
		// adapter directly.
		RequestQueue rq = App.getInstance().getRequestQueue();
		rq.add(new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				List<ActivityList> list = ResponseParse.recommendIndex(response);
				if (isBeacon) {
					if (list == null || list.isEmpty()) {
						return;
					}
				} else {
					// Stored under mCid, the same key the error path reads back with queryList.
					ActivityDao.getInstance().insertList(list, mCid, true);
				}
				// A null result from a community request clears the list, because showList adds
				// nothing for null.
				showList(list);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// 网络失败时显示本地缓存
				if (!isBeacon) {
					// A failed beacon request changes nothing, so the list shown before stays.
					showList(ActivityDao.getInstance().queryList(ActivityDao.PAGE_SIZE, mCid));
				}
			}
		}));
	}

	private void showList(List<ActivityList> list) {
		// Cleared and refilled in place rather than reassigned, because mList is the instance
		// passed to ActivityListAdapter.
		mList.clear();
		if (list != null) {
			mList.addAll(list);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 附近蓝牙设备广播：按设备的 uuid、major、minor 请求推荐活动
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context ctx, Intent intent) {
			BluetoothData bean = (BluetoothData) intent.getSerializableExtra(BluetoothService.EXTRA_DATA);
			// Builds a key such as "U_10_3" for uuid U, major 10, minor 3.
			String beacon = bean.getUuid() + "_" + bean.getMajor() + "_" + bean.getMinor();
			// Only a change of beacon starts a request. Seeing A, A gives one request; seeing A,
			// B, A gives three, since mBeacon holds only the last one.
			if (!beacon.equals(mBeacon)) {
				mBeacon = beacon;
				requestRecommend(RequestParam.getRecommendIndex(bean.getUuid(), bean.getMajor(),
						bean.getMinor()), true);
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Paired with the register call in onCreate. Unregistering a receiver that is not
		// registered throws IllegalArgumentException, so both calls must stay in this lifecycle
		// pair.
		context.unregisterReceiver(mReceiver);
		context.stopService(new Intent(context, BluetoothService.class));
	}
}
