/*
 * Scans for Bluetooth LE advertisements and keeps only those whose record holds the iBeacon marker
 * bytes. Each match is shown in a list with its UUID, major, minor, TX power and estimated
 * distance. init asks the user to turn Bluetooth on if it is off, then starts the scan;
 * onActivityResult restarts the scan after the user agrees, and onDestroy stops it.
 * mLeScanCallback builds a BluetoothBean for each match and posts it to mHandler, which appends it
 * to mList, the list BlueAdapter received in initView.
 */
package com.calnotec.shequtong.activitys;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.adapter.BlueAdapter;
import com.calnotec.shequtong.bean.BluetoothBean;
import com.calnotec.shequtong.utils.BluetoothUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:蓝牙
 */
@SuppressLint("NewApi")
public class BluetoothActivity extends BaseActivity {

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Shared by reference with mAdapter; only mHandler adds to it, so every change happens on the
     * main thread.
     */
    private List<BluetoothBean> mList = new ArrayList<BluetoothBean>();
    private ListView mListView;
    private BlueAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);
        // init runs before initView, yet the adapter exists before any result is shown: results
        // reach mHandler as messages, and those are handled only after onCreate returns on the
        // same main thread.
        init();
        initView();
    }

    public void initView() {
        mListView = (ListView) findViewById(R.id.blue_listview);
        mAdapter = new BlueAdapter(context, mList);
        mListView.setAdapter(mAdapter);
    }

    @SuppressLint("NewApi")
    public void init() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // 开启蓝牙
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Request code 1 is the value onActivityResult checks to know this prompt has been
            // answered.
            startActivityForResult(enableBtIntent, 1);
        }
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Bluetooth was turned on from the prompt in init: the scan started while it was off
        // found nothing, so it starts again.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }
    }

    @Override
    protected void onDestroy() {
        // The scan started in init ends with the screen.
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        super.onDestroy();
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            // Tries the offsets 2, 3, 4 and 5 in turn, checking the two marker bytes at startByte
            // + 2 and startByte + 3. The first matching offset is kept and passed to every
            // BluetoothUtil reader below, so all fields are read from the same start.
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
            // Records without the marker at any of the four offsets are ignored.
            if (patternFound) {

                String uuid = BluetoothUtil.getUUID(scanRecord, startByte);
                int major = BluetoothUtil.getMajor(scanRecord, startByte);
                int minor = BluetoothUtil.getMinor(scanRecord, startByte);
                String ibeaconName = device.getName();
                String mac = device.getAddress();
                int txPower = BluetoothUtil.getTxPower(scanRecord, startByte);
                double distance = BluetoothUtil.getDistance(txPower, rssi);

                Log.i("BLE", "Name：" + ibeaconName + "\nMac：" + mac + " \nUUID：" + uuid + "\nMajor：" + major + "\nMinor：" + minor + "\nTxPower：" + txPower + "\nrssi：" + rssi);
                Log.i("BLE", "distance：" + distance);
                Log.i("BLE", "mLeScanCallback=" + Thread.currentThread().getId() + "==" + Thread.currentThread().getName());

                BluetoothBean bean = new BluetoothBean();
                bean.setName(ibeaconName);
                bean.setMac(mac);
                bean.setUuid(uuid);
                bean.setMajor(major);
                bean.setMinor(minor);
                bean.setTxPower(txPower);
                bean.setDistance(distance);

                // The callback's thread is logged above and need not be the main thread, so the
                // bean is handed to mHandler instead of touching mList or the adapter here. Each
                // matching advertisement becomes a new message, so a beacon heard several times is
                // added several times.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = bean;
                mHandler.sendMessage(msg);

            }
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there;
     * what 1 is the only message type sent or handled.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                BluetoothBean bean = (BluetoothBean) msg.obj;
                mList.add(bean);
                mAdapter.notifyDataSetChanged();
            }
        }
    };

}
