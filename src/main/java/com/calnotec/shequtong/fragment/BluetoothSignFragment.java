/*
 * Scans for BLE advertisements, picks out iBeacon-format records, and for each new beacon identity
 * asks the server for sign-in items, which it appends to a list whose rows open a detail page.
 * onCreateView binds the views and then calls isHaveBLE. Only on devices with the BLE feature does
 * initBlue fetch the adapter, start scanning if Bluetooth is on, and register a receiver that
 * starts or stops scanning as the adapter is switched on or off. showProgress swaps between the
 * searching view with its ripple and a "no Bluetooth" panel, and tapping that panel asks the
 * adapter to enable.
 */
package com.calnotec.shequtong.fragment;

import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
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
import com.calnotec.shequtong.bean.BluetoothData;
import com.calnotec.shequtong.bean.Sign;
import com.calnotec.shequtong.request.RequestParam;
import com.calnotec.shequtong.request.ResponseParse;
import com.calnotec.shequtong.utils.BluetoothUtil;
import com.calnotec.shequtong.utils.ToastUtil;
import com.calnotec.shequtong.utils.UIHelper;
import com.calnotec.shequtong.widget.RippleBackground;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙签到
 */
@SuppressLint("NewApi")
public class BluetoothSignFragment extends BaseFragment implements android.view.View.OnClickListener, AdapterView.OnItemClickListener {

	private LinearLayout mHeadRight;
	private LinearLayout mNoBluetoothLayout;
	private FrameLayout mMainLayout;
	private ListView mListView;
	private SignAdapter mAdapter;
	private RequestQueue mVolley;

	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Set and cleared only by scanLeDevice; the scan callback drops every result while it is
	 * false, so results arriving after a stop are ignored.
	 */
	private boolean mScanning;
	private boolean mReceiverRegistered;// mReceiver已注册
	private RippleBackground mSearchView;// 扩散动画

	/**
	 * Sign rows shown by mAdapter. Server results are only appended, and onItemClick indexes this
	 * same list by position.
	 */
	private List<Sign> mList = new ArrayList<Sign>();
	/**
	 * Keys of beacons already requested, in the form uuid_major_minor. No entry is ever removed,
	 * so each beacon identity triggers at most one server request for the fragment's lifetime.
	 */
	private List<String> mBlueList = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_bluetooth_sign, null);

		// The order matters. mVolley must exist before any scan result reaches requestAction, and
		// the views must be bound before isHaveBLE, because initBlue calls showProgress, which
		// touches them.
		init();
		initView(view);
		isHaveBLE();
		return view;
	}

	private void initView(View view) {
		TextView headLeft = (TextView) view.findViewById(R.id.head_left);
		TextView headTitle = (TextView) view.findViewById(R.id.head_center);
		mHeadRight = (LinearLayout) view.findViewById(R.id.head_right_blue);
		mHeadRight.setVisibility(View.GONE);
		headLeft.setOnClickListener(this);
		headTitle.setText(R.string.sign);
		headLeft.setText(R.string.back);

		mNoBluetoothLayout = (LinearLayout) view.findViewById(R.id.no_bluetooth);
		mNoBluetoothLayout.setOnClickListener(this);

		mSearchView = (RippleBackground) view.findViewById(R.id.blue_search_device2);
		mMainLayout = (FrameLayout) view.findViewById(R.id.sign_layout);
		mListView = (ListView) view.findViewById(R.id.sign_listview);
		TextView empty = (TextView) view.findViewById(R.id.empty);
		mListView.setEmptyView(empty);
		mAdapter = new SignAdapter(context, mList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	private void init() {
		mVolley = App.getInstance().getRequestQueue();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.no_bluetooth:
			startBluetooth();
			break;
		case R.id.head_left:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * @Description 初始化蓝牙
	 */
	public void initBlue() {

		BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		// With no adapter, or with Bluetooth off, the "no Bluetooth" panel is shown instead of the
		// search view.
		if (mBluetoothAdapter != null) {
			if (mBluetoothAdapter.isEnabled()) {
				scanLeDevice(true);
				showProgress(true);
			} else {
				showProgress(false);
			}
		} else {
			showProgress(false);
		}
		// The receiver is registered whether or not scanning began, so switching Bluetooth on
		// later starts the scan through mReceiver.
		IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		getActivity().registerReceiver(mReceiver, filter);
		mReceiverRegistered = true;
	}

	private void scanLeDevice(final boolean enable) {
		if (enable) {

			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	/**
	 * This only requests enabling. Scanning starts when the resulting ACTION_STATE_CHANGED
	 * broadcast reaches mReceiver and finds the adapter enabled; nothing happens when there is no
	 * adapter or it is already on.
	 */
	private void startBluetooth() {
		if (mBluetoothAdapter != null) {
			if (!mBluetoothAdapter.isEnabled()) {
				mBluetoothAdapter.enable();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The scan is stopped here, before the adapter reference is cleared below; without an
		// adapter none was started. The receiver is registered only where initBlue ran.
		if (mBluetoothAdapter != null) {
			scanLeDevice(false);
		}
		if (mReceiverRegistered) {
			getActivity().unregisterReceiver(mReceiver);
		}
		mBluetoothAdapter = null;
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Each state change re-checks isEnabled rather than reading the new state from the
			// intent. mBluetoothAdapter is null when the device has no adapter or after onDestroy
			// has cleared it.
			if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				if (mBluetoothAdapter == null) {
					showProgress(false);
				} else {
					if (mBluetoothAdapter.isEnabled()) {
						scanLeDevice(true);
						showProgress(true);
					} else {
						scanLeDevice(false);
						showProgress(false);
					}
				}
			}
		}
	};

	@SuppressLint("NewApi")
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
			if (mScanning) {

				// Tries start offsets 2 through 5, testing bytes startByte+2 and startByte+3,
				// which covers indices 4 to 8 overall. For example, if the pair sits at indices 4
				// and 5, the loop stops with startByte 2, and that offset is passed to each
				// BluetoothUtil reader below.
				int startByte = 2;

				boolean patternFound = false;
				while (startByte <= 5) {
					if (((int) scanRecord[startByte + 2] & 0xff) == 0x02 && // Identifies
																			// an
																			// iBeacon
							((int) scanRecord[startByte + 3] & 0xff) == 0x15) { // Identifies
																				// correct
																				// data
																				// length
						patternFound = true;
						break;
					}
					startByte++;
				}
				if (patternFound) {
					String uuid = BluetoothUtil.getUUID(scanRecord, startByte);
					int major = BluetoothUtil.getMajor(scanRecord, startByte);
					int minor = BluetoothUtil.getMinor(scanRecord, startByte);
					String name = device.getName();
					String mac = device.getAddress();
					int txPower = BluetoothUtil.getTxPower(scanRecord, startByte);
					// 计算距离
					double distance = BluetoothUtil.getDistance(txPower, rssi);

					// Identity key for deduplication; for example, uuid "U" with major 1 and minor
					// 2 gives "U_1_2".
					String blueId = uuid + "_" + major + "_" + minor;
					// Both branches add the key and send one request; the first only skips the
					// indexOf lookup when the list is empty. The distance sent is the one from the
					// first sighting.
					if (mBlueList == null || mBlueList.isEmpty()) {
						mBlueList.add(blueId);

						// 网络请求
						BluetoothData bean = new BluetoothData();
						bean.setUuid(uuid);
						bean.setMajor(major);
						bean.setMinor(minor);
						bean.setDistance(distance);
						requestAction(bean);

					} else {
						int index = mBlueList.indexOf(blueId);
						if (index == -1) {
							mBlueList.add(blueId);
							// 网络请求
							BluetoothData bean = new BluetoothData();
							bean.setUuid(uuid);
							bean.setMajor(major);
							bean.setMinor(minor);
							bean.setDistance(distance);
							requestAction(bean);
						}
					}
				}
			}
		}
	};

	/**
	 * Fetches sign items for one beacon by uuid, major and minor through the shared Volley queue.
	 * Volley delivers the callbacks on the main thread, so results from several beacons are
	 * appended one at a time, in whatever order they return.
	 */
	private void requestAction(final BluetoothData bean) {
		String url = RequestParam.getSignLists(bean.getUuid(), bean.getMajor(), bean.getMinor());
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				List<Sign> list = ResponseParse.signList(response, context);
				// A null or empty parse leaves the list untouched. Errors are dropped by the empty
				// error listener, and because the key is already in mBlueList, that beacon is not
				// requested again.
				if (list != null && !list.isEmpty()) {

					for (Sign item : list) {
						// Every item from this response gets the same distance, the one measured
						// when the beacon was first seen.
						item.setDistance(bean.getDistance());
					}

					mList.addAll(list);

					mAdapter.notifyDataSetChanged();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		mVolley.add(request);
	}

	/**
	 * 判断是否支持BLE功能，不支持则提示。
	 */
	private void isHaveBLE() {
		// 使用此检查确定BLE是否支持在设备上
		if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			// Without the feature, initBlue never runs, so no adapter is stored and no receiver is
			// registered; these are the two conditions onDestroy checks before cleaning up.
			ToastUtil.makeText("不支持此蓝牙功能");
		} else {
			initBlue();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Sign bean = mList.get(position);
		UIHelper.startActionDetail(context, bean.getId(), bean.getTable_hd());
	}

	/**
	 * 显示进度
	 * 
	 * @param isSearch
	 */
	private void showProgress(boolean isSearch) {
		// Both states keep mHeadRight hidden. True shows the ripple search view and the list
		// container; false shows the "no Bluetooth" panel and hides the list.
		if (isSearch) {
			mHeadRight.setVisibility(View.GONE);
			isSearchView(true);
			mNoBluetoothLayout.setVisibility(View.GONE);
			mMainLayout.setVisibility(View.VISIBLE);
		} else {
			// 不在搜索状态
			mHeadRight.setVisibility(View.GONE);
			isSearchView(false);
			mNoBluetoothLayout.setVisibility(View.VISIBLE);
			mMainLayout.setVisibility(View.GONE);
		}

	}

	private void playAnimation() {
		mSearchView.startRippleAnimation();
		// showAnimation runs 3000 ms after the ripple starts, on the looper that mHandler is bound
		// to.
		mHandler.postDelayed(new Runnable() { // 延迟播放动画
					@Override
					public void run() {
						showAnimation();
					}
				}, 3000);
	}

	/**
	 * Created along with the fragment, so it posts to the looper of the thread that constructs the
	 * fragment.
	 */
	private Handler mHandler = new Handler();

	private void isSearchView(boolean value) {
		if (value) {
			playAnimation();
			mSearchView.setVisibility(View.VISIBLE);
		} else {
			mSearchView.setVisibility(View.GONE);
			mSearchView.stopRippleAnimation();
		}
	}

	private void showAnimation() {
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setDuration(400);
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animatorSet.start();

	}

}
