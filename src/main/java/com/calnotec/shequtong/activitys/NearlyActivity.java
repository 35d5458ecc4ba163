/*
 * Lists nearby activities and listens for Bluetooth Low Energy advertisements while open. init
 * takes the adapter from BluetoothManager, shows a tap-to-enable prompt when Bluetooth is off,
 * starts an LE scan and registers a receiver for adapter state changes. The receiver hides the
 * prompt and restarts scanning when Bluetooth comes on, and shows the prompt and stops scanning
 * when it goes off. The scan callback looks for an iBeacon prefix in each advertisement and logs
 * the beacon's identifiers, transmit power, signal strength and estimated distance.
 */
package com.calnotec.shequtong.activitys;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.adapter.NearlyAdapter;
import com.calnotec.shequtong.bean.Nearly;
import com.calnotec.shequtong.utils.BluetoothUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近活动
 * 
 */
@SuppressLint("NewApi")
public class NearlyActivity extends BaseActivity implements View.OnClickListener {
	private TextView mHeadBack;//返回
	private TextView mHeadTitle;
	private RelativeLayout mBluetoothLayout;
	private ListView mListView;
	private NearlyAdapter mAdapter;
	private List<Nearly> mList = new ArrayList<Nearly>();
	
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Set and cleared with each start or stop, so callbacks still arriving after a stop are
	 * ignored.
	 */
	private boolean mScanning;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
		}
	};
	
	private static final long SCAN_PERIOD = 10000;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearly);
		initView();
		init();
	}

	public void initView() {
		mHeadBack = (TextView)findViewById(R.id.head_left);
		mHeadTitle = (TextView)findViewById(R.id.head_center);
		mBluetoothLayout = (RelativeLayout) findViewById(R.id.bluetooth_layout);
		mBluetoothLayout.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.near_listview);
		
		mAdapter = new NearlyAdapter(context,mList);
		mListView.setAdapter(mAdapter);
		
		mHeadTitle.setText("附近活动");
		
		mHeadBack.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	public void init() {
		
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// getAdapter returns null on a device without Bluetooth; the prompt then keeps its layout
		// default, and scanLeDevice returns without scanning.
		mBluetoothAdapter = bluetoothManager.getAdapter();
		
		
		if (mBluetoothAdapter != null) {
			if (mBluetoothAdapter.isEnabled()) {
				mBluetoothLayout.setVisibility(View.GONE);
			} else {
				mBluetoothLayout.setVisibility(View.VISIBLE);
			}
		}
		
		// The scan is requested here whatever the adapter state; the receiver below restarts it
		// once the adapter reports enabled.
		scanLeDevice(true);
		IntentFilter filter = new IntentFilter(
				BluetoothAdapter.ACTION_STATE_CHANGED);
		// Must be registered before onDestroy, which unregisters it without a check.
		this.registerReceiver(mReceiver, filter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bluetooth_layout:
			// The enable request is sent only when Bluetooth is off; request code 1 identifies its
			// reply in onActivityResult.
			if (null == mBluetoothAdapter || !mBluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, 1);
			}
			break;
		case R.id.head_left:
			request();
			break;
		default:
			break;
		}
	}

	public void request(){
		
	}


	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Every state transition arrives here, and only isEnabled is read, so intermediate
			// states such as turning on are handled as off.
			if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				if (mBluetoothAdapter != null) {
					if (mBluetoothAdapter.isEnabled()) {
						mBluetoothLayout.setVisibility(View.GONE);
						scanLeDevice(true);
					} else {
						if (!mBluetoothAdapter.isEnabled()) {
							mBluetoothLayout.setVisibility(View.VISIBLE);
							scanLeDevice(false);
						}
					}
				} else {
					// Reached only when no adapter was found at init.
					Toast.makeText(NearlyActivity.this.context, "版本过低", Toast.LENGTH_SHORT).show();
				}
			}
		}

	};

	
	@Override
	protected void onDestroy() {
		// The receiver and the scan started in init end with the screen.
		unregisterReceiver(mReceiver);
		scanLeDevice(false);
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	private void scanLeDevice(final boolean enable) {
		// 设备不支持蓝牙时无法扫描
		if (mBluetoothAdapter == null) {
			return;
		}
		if (enable) {
			mScanning = true;
			// The same callback object is passed to start and stop, so the stop matches the scan
			// that was started.
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	@SuppressLint("NewApi")
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			if(!mScanning)
				return;
			String uuid = null;
			int major = 0;
			int minor = 0;
			String name;
			String mac;
			int txPower =0;
			double distance = 0f;
			// 在广播数据中查找 iBeacon 前缀 0x02 0x15
			boolean isiBeacon = false;
			// The search tries startByte 2 through 5, checking the byte pairs (4,5), (5,6), (6,7)
			// and (7,8); on a hit, startByte keeps that offset, otherwise the loop ends at 6 and
			// isiBeacon stays false.
			int startByte = 2;
			while (startByte <= 5) {
				if (((int) scanRecord[startByte + 2] & 0xff) == 0x02
						&& ((int) scanRecord[startByte + 3] & 0xff) == 0x15) { 
					// yes! This is an iBeacon
					isiBeacon = true;
					break;
				}
				startByte++;
			}
			if (isiBeacon) {
				
				// Each field is read relative to the matched startByte, so a prefix found at any
				// of the tried offsets still decodes.
				uuid = BluetoothUtil.getUUID(scanRecord, startByte);
				major = BluetoothUtil.getMajor(scanRecord, startByte);
				minor = BluetoothUtil.getMinor(scanRecord, startByte);
				name = device.getName();
				mac = device.getAddress();
				txPower = BluetoothUtil.getTxPower(scanRecord, startByte);
				// The distance is derived from txPower and rssi, and it is only logged.
				distance = BluetoothUtil.getDistance(txPower, rssi);

				Log.i("BLE", "Name：" + name + "\n" + "Mac：" + mac + " \n"
						+ "UUID：" + uuid + "\nMajor：" + major + "\nMinor：" + minor
						+ "\nTxPower：" + txPower + "\nrssi：" + rssi);
				Log.i("BLE", "distance：" + distance);
				// Logs the calling thread to show which thread delivers scan results.
				Log.i("BLE", "mLeScanCallback=" + Thread.currentThread().getId()+"=="+Thread.currentThread().getName());
				
			}
			
		}
	};
}
