/*
 * Fills a grid of service entries, each cell an icon drawable above a title. Views are recycled
 * through a holder stored as the tag.
 */
package com.calnotec.shequtong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.bean.ServerZhengShu;
import com.calnotec.shequtong.utils.Tools;

import java.util.List;

/**
 * 服务窗口宫格adapter：图标加标题
 */
public class ServerItemAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<ServerZhengShu> mList;

	/**
	 * Keeps the caller's list itself, not a copy; a null list fails in getCount.
	 */
	public ServerItemAdapter(Context mContext, List<ServerZhengShu> mList) {
		mInflater = LayoutInflater.from(mContext);
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ServerZhengShu getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it is only meaningful for the current list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated with no parent, so the grid gives the cell default layout parameters.
			convertView = mInflater.inflate(R.layout.adapter_server_item, null);
			holder = new ViewHolder();
			holder.mIcon = (ImageView) convertView.findViewById(R.id.adapter_server_icon);
			holder.mTitle = (TextView) convertView.findViewById(R.id.adapter_server_title);
			convertView.setTag(holder);
		} else {
			// A recycled cell brings its holder, so its views are not looked up again.
			holder = (ViewHolder) convertView.getTag();
		}
		ServerZhengShu mBean = getItem(position);
		// icons holds a drawable id.
		holder.mIcon.setImageResource(mBean.getIcons());
		// Both icon and title are set on every bind, so a recycled cell never keeps another
		// entry's icon or text. An empty title shows as "".
		String title = Tools.isEmpty(mBean.getTitles()) ? "" : mBean.getTitles();
		holder.mTitle.setText(title);
		return convertView;
	}

	public class ViewHolder {
		ImageView mIcon; // 图标
		TextView mTitle; // 标题
	}
}
