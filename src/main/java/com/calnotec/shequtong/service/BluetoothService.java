/*
 * Runs as a started service that scans for Bluetooth LE advertisements and rebroadcasts iBeacon
 * identities inside the app. Each start command calls init, which gets the adapter, starts a scan
 * if Bluetooth is on, and registers a receiver that starts or stops scanning as the adapter is
 * turned on or off. The scan callback looks for the iBeacon prefix in each record, reads UUID,
 * major and minor through BluetoothUtil and sends them as a BluetoothData extra in a broadcast.
 * The mScanning flag, shared by scanLeDevice and the callback, makes the callback drop results
 * that arrive after a stop.
 */
package com.calnotec.shequtong.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.calnotec.shequtong.bean.BluetoothData;
import com.calnotec.shequtong.utils.BluetoothUtil;

@SuppressLint("NewApi")
public class BluetoothService extends Service {

	/**
	 * Only a prefix: the broadcast action is this string plus "_receiver", and receivers must
	 * register for that full string.
	 */
	public static final String ACTION = "com.calnotec.sqt.bluetooth";

	public static final String EXTRA_DATA = "data";
	
	private BluetoothAdapter mBluetoothAdapter;
	private Context mContext;
	/**
	 * Written only by scanLeDevice; the scan callback returns early while it is false.
	 */
	private boolean mScanning;

	@Override
	public void onCreate() {
		super.onCreate();
		this.mContext = this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// No binding: the service works only through start commands.
		return null;
	}

	/**
	 * Runs on each start command. When the adapter is missing or off, no scan starts here; the
	 * state-change receiver starts one once Bluetooth is turned on.
	 */
	@SuppressLint("NewApi")
	public void init() {
		// 通过蓝牙管理器获取蓝牙适配器
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		// 蓝牙可用且已开启时开始扫描
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			scanLeDevice(true);
		}

		IntentFilter filter = new IntentFilter(
				BluetoothAdapter.ACTION_STATE_CHANGED);
		this.registerReceiver(mReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		super.stopSelf();
		if (mBluetoothAdapter != null)
			scanLeDevice(false);
		if (mReceiver != null)
			this.unregisterReceiver(mReceiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		init();
		return super.onStartCommand(intent, flags, startId);
	}

	// 蓝牙扫描回调
	@SuppressLint("NewApi")
	private LeScanCallback mLeScanCallback = new LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// 扫描已停止时忽略结果
			if (!mScanning)
				return;

			// 检查接近的设备是否是一个iBeacon
			int startByte = 2;
			// Tries startByte 2 to 5, comparing bytes startByte+2 and startByte+3, so indices 4 to
			// 8 are read; for example 0x02 at index 6 and 0x15 at index 7 stop the loop with
			// startByte 4, the base offset the BluetoothUtil getters then use.
			boolean patternFound = false;
			while (startByte <= 5) {
				// iBeacon 前缀 0x02 0x15
				if (((int) scanRecord[startByte + 2] & 0xff) == 0x02
						&& ((int) scanRecord[startByte + 3] & 0xff) == 0x15) {
					patternFound = true;
					break;
				}
				startByte++;
			}

			if (patternFound) {
				String uuid = BluetoothUtil.getUUID(scanRecord, startByte);
				int major = BluetoothUtil.getMajor(scanRecord, startByte);
				int minor = BluetoothUtil.getMinor(scanRecord, startByte);
				String ibeaconName = device.getName();
				String mac = device.getAddress();
				int txPower = BluetoothUtil.getTxPower(scanRecord, startByte);
				double distance = BluetoothUtil.getDistance(txPower, rssi);
				Log.i("BLE", "Name：" + ibeaconName + "\n" + "Mac：" + mac + " \n"
						+ "UUID：" + uuid + "\n" + "Major：" + major + "\n"
						+ "Minor：" + minor + "\n" + "TxPower：" + txPower + "\n"
						+ "rssi：" + rssi);
				Log.i("BLE", "distance：" + distance);
				
				Log.i("BLE", "mLeScanCallback=" + Thread.currentThread().getId() + "=="
		                + Thread.currentThread().getName());
						
				// Only UUID, major and minor reach receivers; name, address, TxPower, rssi and
				// distance are just logged.
				BluetoothData bean = new BluetoothData();
				bean.setUuid(uuid);
				bean.setMajor(major);
				bean.setMinor(minor);

				sendBroad(uuid, bean);
			}
		}
	};

	/**
	 * 扫描蓝牙
	 */
	private void scanLeDevice(final boolean enable) {
		// The flag is set before starting and cleared before stopping, so results delivered around
		// a stop are ignored by the callback.
		if (enable) {
			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	/**
	 * BLE蓝牙状态改变广播接收器
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// On an adapter state change, scanning follows the current enabled state.
			if (intent.getAction().equals(
					BluetoothAdapter.ACTION_STATE_CHANGED)) {
				if (mBluetoothAdapter != null) {
					if (mBluetoothAdapter.isEnabled()) {
						scanLeDevice(true);
					} else {
						scanLeDevice(false);
					}
				}
			}
		}
	};

	private void sendBroad(String uuid, BluetoothData bean) {
		Intent intent = new Intent();
		intent.setAction(ACTION + "_receiver");
		intent.putExtra(EXTRA_DATA, bean);
		this.sendBroadcast(intent);
	}
}
