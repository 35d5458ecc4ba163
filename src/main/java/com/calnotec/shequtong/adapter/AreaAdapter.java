/*
 * Turns a list of Area objects into rows that show only each area's name. Row views are recycled
 * through a ViewHolder stored as the view's tag.
 */
package com.calnotec.shequtong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.bean.Area;
import com.calnotec.shequtong.utils.Tools;

import java.util.List;

/**
 * 地址列表adapter
 */
public class AreaAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Area> mList;

	/**
	 * Keeps the caller's list itself, not a copy; a null list fails in getCount.
	 */
	public AreaAdapter(Context mContext, List<Area> mList) {
		mInflater = LayoutInflater.from(mContext);
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Area getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated with no parent, so the list gives the row default layout parameters instead
			// of the root's own.
			convertView = mInflater.inflate(R.layout.adapter_area, null);
			holder = new ViewHolder();
			holder.mName = (TextView) convertView.findViewById(R.id.adapter_area_name);
			convertView.setTag(holder);
		} else {
			// A recycled view already carries its holder, so findViewById runs once per row view.
			holder = (ViewHolder) convertView.getTag();
		}
		Area mBean = getItem(position);
		// A null or empty name shows "", which also clears text left over from a recycled row.
		String name = Tools.isEmpty(mBean.getName()) ? "" : mBean.getName();
		holder.mName.setText(name);
		return convertView;
	}

	public class ViewHolder {
		TextView mName; // 地址名称
	}
}
