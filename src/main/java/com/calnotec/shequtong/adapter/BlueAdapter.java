/*
 * Shows scanned Bluetooth devices as plain-text rows inflated from adapter_blue, with no images.
 * getView reuses a row through its tagged ViewHolder and writes five texts from the BluetoothBean:
 * name, major:minor, MAC address, transmit power and UUID. Missing strings become a fixed
 * placeholder name or "", so a recycled row never keeps the previous device's values.
 */
package com.calnotec.shequtong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.bean.BluetoothBean;
import com.calnotec.shequtong.utils.Tools;

import java.util.List;

/**
 * 蓝牙adapter
 */
public class BlueAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Held by reference; new scan results added to this list by the caller appear after the list
	 * view is refreshed.
	 */
	private List<BluetoothBean> mList;

	public BlueAdapter(Context mContext, List<BluetoothBean> mList) {
		super();
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
		this.mList = mList;
	}

	@Override
	public int getCount() {
		// The list must be non-null; an empty list shows no rows.
		return mList.size();
	}

	@Override
	public BluetoothBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_blue, null);
			holder = new ViewHolder();
			holder.mNameText = (TextView) convertView.findViewById(R.id.blue_name);
			holder.mDescText = (TextView) convertView.findViewById(R.id.blue_desc);
			holder.mMacText = (TextView) convertView.findViewById(R.id.blue_mac);
			holder.mTxPowerText = (TextView) convertView.findViewById(R.id.blue_txpower);
			holder.mUuidText = (TextView) convertView.findViewById(R.id.blue_uuid);
			// Saving the holder as the tag avoids repeating the five findViewById calls when the
			// row is reused.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BluetoothBean mBean = getItem(position);
		// A device without a name is shown with a fixed placeholder label instead of an empty
		// line.
		String name = Tools.isEmpty(mBean.getName()) ? "未知设备" : mBean.getName();// 设备名称
		// Joins the two values with a colon, e.g. major 10001 and minor 5 give "10001:5".
		String desc = mBean.getMajor() + ":" + mBean.getMinor();
		String mac = Tools.isEmpty(mBean.getMac()) ? "" : mBean.getMac();// mac地址
		// Appends the unit to the raw value, e.g. -59 becomes "-59dbm".
		String txPower = mBean.getTxPower() + "dbm";
		String uuid = Tools.isEmpty(mBean.getUuid()) ? "" : mBean.getUuid();
		holder.mNameText.setText(name);
		holder.mDescText.setText(desc);
		holder.mMacText.setText(mac);
		holder.mTxPowerText.setText(txPower);
		holder.mUuidText.setText(uuid);
		return convertView;
	}

	public class ViewHolder {
		TextView mNameText; // 设备名称
		TextView mDescText; // 描述
		TextView mMacText; // MAC地址
		TextView mTxPowerText; // 功率
		TextView mUuidText; // uuid
	}

}
