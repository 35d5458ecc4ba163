/*
 * Fills a grid with one cell per DetailPublished entry, showing the entry's username and round
 * avatar. getView reuses recycled cells through a ViewHolder kept in the view's tag, then hands
 * the avatar string to showUserIcon. showUserIcon either turns it into a URL for the shared
 * AsyncImageLoader or falls back to the default_user drawable.
 */
package com.calnotec.shequtong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.bean.DetailPublished;
import com.calnotec.shequtong.imageloader.AsyncImageLoader;
import com.calnotec.shequtong.utils.Const;
import com.calnotec.shequtong.utils.Tools;
import com.calnotec.shequtong.widget.RoundImageView;

import java.util.List;

public class MyPublishedActionDetailGridAdapter extends BaseAdapter {

	private List<DetailPublished> mList;
	private Context mContext;
	private LayoutInflater mInflater;
	private AsyncImageLoader mAsyncImageLoader;

	public MyPublishedActionDetailGridAdapter(Context context,
			List<DetailPublished> list) {
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(context);
		// One loader serves every cell, and it is built with default_user, the same drawable
		// showUserIcon sets when there is no avatar.
		mAsyncImageLoader = new AsyncImageLoader(R.drawable.default_user);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public DetailPublished getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are simply positions, so an id follows the slot rather than the entry if the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means there is no cell to recycle, so one is inflated and its child
		// views are cached in the tag so later rebinds skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_action_detail_grid,
					null);
			viewHolder = new ViewHolder();
			viewHolder.mAvator = (RoundImageView) convertView
					.findViewById(R.id.adapter_detail_avator);
			viewHolder.mNickname = (TextView) convertView
					.findViewById(R.id.adapter_detail_nickname);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		DetailPublished bean = getItem(position);
		// The text is set on every bind, even to an empty string, so a recycled cell never keeps
		// the previous user's name.
		String nickname = Tools.isEmpty(bean.getUsername()) ? "" : bean.getUsername();
		viewHolder.mNickname.setText(nickname);
		showUserIcon(bean.getAvatar(), viewHolder.mAvator);
		return convertView;
	}

	/**
	 * 显示用户头像
	 * 
	 * @param avatar
	 * @param image
	 */
	private void showUserIcon(String avatar, RoundImageView image) {
		if (!Tools.isEmpty(avatar)) {// 如果有头像，则联网加载
			String url;
			// An avatar that already starts with "http" (which includes "https") is used as a full
			// URL; anything else, such as a bare file path, is appended to Const.URL_PIC.
			if (avatar.startsWith("http")) {
				url = avatar;
			} else {
				url = Const.URL_PIC + avatar;
			}
			mAsyncImageLoader.displayImage(url, image);
		} else {// 没有头像，显示默认图片
			// Setting the default image explicitly replaces whatever picture a recycled cell was
			// still showing.
			image.setImageResource(R.drawable.default_user);
		}
	}

	public class ViewHolder {
		RoundImageView mAvator;
		TextView mNickname;
	}

}
