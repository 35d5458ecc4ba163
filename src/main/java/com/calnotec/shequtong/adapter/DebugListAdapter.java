/*
 * Shows debug log entries as rows that hold only the file name. Views are recycled through a
 * holder kept as the tag, as in the other list adapters here.
 */
package com.calnotec.shequtong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.bean.DebugList;
import com.calnotec.shequtong.utils.Tools;

import java.util.List;

/**
 * 调试日志文件列表adapter
 */
public class DebugListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<DebugList> mList;

	/**
	 * Keeps the caller's list itself, not a copy; a null list fails in getCount.
	 */
	public DebugListAdapter(Context mContext, List<DebugList> mList) {
		mInflater = LayoutInflater.from(mContext);
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public DebugList getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it is not stable when entries are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated with no parent, so the row's root layout parameters are replaced by the
			// list's defaults.
			convertView = mInflater.inflate(R.layout.adapter_debug_list, null);
			holder = new ViewHolder();
			holder.mFileName = (TextView) convertView.findViewById(R.id.adapter_debug_name);
			convertView.setTag(holder);
		} else {
			// Reusing the holder from the tag avoids looking up the text view again for recycled
			// rows.
			holder = (ViewHolder) convertView.getTag();
		}
		DebugList mBean = getItem(position);
		// The file name is the log's time, e.g. "2016-01-02_03-04-05.sqt".
		String fileName = Tools.isEmpty(mBean.getFileName()) ? "" : mBean.getFileName();
		// Setting text on every bind, even "", keeps a recycled row from showing an earlier file
		// name.
		holder.mFileName.setText(fileName);
		return convertView;
	}

	public class ViewHolder {
		TextView mFileName; // 日志文件名
	}
}
