/*
 * Builds a flat list of names from either a MenuBean list or a TimeAction list once, at
 * construction, and shows each name as one text row. Because both sources are reduced to strings
 * up front, getView only ever binds a title. Later changes to the source list are not seen, since
 * the names are copied into a new list.
 */
package com.calnotec.shequtong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.bean.MenuBean;
import com.calnotec.shequtong.bean.TimeAction;

import java.util.ArrayList;
import java.util.List;

public class PopupActionAdapter extends BaseAdapter {

	private List<String> mList;
	private Context mContext;
	private LayoutInflater mInflater;

	public PopupActionAdapter(Context context, List<MenuBean> list) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = getListByMenu(list);
	}
	
	/**
	 * List<MenuBean> and List<TimeAction> erase to the same type, so the extra int is what lets
	 * this constructor exist beside the other one.
	 */
	public PopupActionAdapter(Context context, List<TimeAction> list,int t) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = getListByTime(list);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public String getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		// A row is inflated and its title view cached only when there is no recycled row to reuse.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_popup_action, null);

			viewHolder = new ViewHolder();
			viewHolder.mTitle = (TextView) convertView
					.findViewById(R.id.adapter_popup_title);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String title = getItem(position);
		viewHolder.mTitle.setText(title);
		return convertView;
	}
	
	/**
	 * Names keep the source list's order, so a row's position maps back to the same index in the
	 * list that was passed in.
	 */
	private List<String> getListByMenu(List<MenuBean> list){
		List<String> strList=new ArrayList<String>();
		for (MenuBean bean : list) {
			strList.add(bean.getName());
		}
		return strList;
	}
	
	private List<String> getListByTime(List<TimeAction> list){
		List<String> strList=new ArrayList<String>();
		for (TimeAction bean : list) {
			strList.add(bean.getName());
		}
		return strList;
	}

	public class ViewHolder {
		TextView mTitle;

	}

}
