/*
 * Renders stored push messages as rows of HTML-styled content plus a receive time. The time is
 * formatted as "yyyy-MM-dd HH:mm" in the device's default locale and time zone, and views are
 * recycled through a holder kept as the tag.
 */
package com.calnotec.shequtong.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.db.MessageTable;
import com.calnotec.shequtong.utils.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 推送消息列表adapter
 */
public class PushMessageAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<MessageTable> mList;
	/**
	 * Built once per adapter and reused for every row, instead of being created on each bind.
	 */
	private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

	/**
	 * Keeps the caller's list itself, not a copy: the caller adds to it and then calls
	 * notifyDataSetChanged.
	 */
	public PushMessageAdapter(Context mContext, List<MessageTable> mList) {
		mInflater = LayoutInflater.from(mContext);
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public MessageTable getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, not any id stored in the message.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated with no parent, so the list supplies default layout parameters.
			convertView = mInflater.inflate(R.layout.adapter_push_message, null);
			holder = new ViewHolder();
			holder.mContent = (TextView) convertView.findViewById(R.id.adapter_message_content);
			holder.mTime = (TextView) convertView.findViewById(R.id.adapter_message_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessageTable mBean = getItem(position);
		String content = Tools.isEmpty(mBean.getContent()) ? "" : mBean.getContent();
		// fromHtml turns tags into styling, e.g. "<b>hi</b>" shows "hi" in bold; empty content
		// gives empty text.
		holder.mContent.setText(Html.fromHtml(content));
		// createTime is in milliseconds; 0 means it was never set and shows no time.
		String time = mBean.getCreateTime() > 0 ? mFormat.format(new Date(mBean.getCreateTime())) : "";
		// The time text is set on every bind, so a recycled row never keeps another message's
		// time.
		holder.mTime.setText(time);
		return convertView;
	}

	public class ViewHolder {
		TextView mContent; // 消息内容
		TextView mTime; // 接收时间
	}
}
