/*
 * Shows the users who signed up for an activity as grid cells inflated from
 * adapter_action_detail_grid, each with a round avatar and a nickname. getView reuses cells
 * through the tagged ViewHolder and sends the avatar path to showUserIcon. That method expands
 * relative paths with Const.URL_PIC and loads them through an AsyncImageLoader built with
 * default_user, or sets default_user directly when the path is empty.
 */
package com.calnotec.shequtong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.bean.DetailUser;
import com.calnotec.shequtong.imageloader.AsyncImageLoader;
import com.calnotec.shequtong.utils.Const;
import com.calnotec.shequtong.utils.Tools;
import com.calnotec.shequtong.widget.RoundImageView;

import java.util.List;

/**
 * 活动详情报名人员adapter
 */
public class ActionDetailGridAdapter extends BaseAdapter {

	private Context mContext;
	private List<DetailUser> mList;
	private LayoutInflater mInflater;
	private AsyncImageLoader mAsyncImageLoader;

	public ActionDetailGridAdapter(Context mContext, List<DetailUser> mList) {
		this.mContext = mContext;
		// Kept by reference; the caller's later edits to the list are what the grid shows after a
		// refresh.
		this.mList = mList;
		mInflater = LayoutInflater.from(mContext);
		// The loader is given default_user, so avatars use the same default picture as the
		// empty-path case in showUserIcon.
		mAsyncImageLoader = new AsyncImageLoader(R.drawable.default_user);
	}

	@Override
	public int getCount() {
		// Throws if a null list was passed in; an empty list simply gives an empty grid.
		return mList.size();
	}

	@Override
	public DetailUser getItem(int position) {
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
			convertView = mInflater.inflate(R.layout.adapter_action_detail_grid, null);
			holder = new ViewHolder();
			holder.mAvator = (RoundImageView) convertView.findViewById(R.id.adapter_detail_avator);
			holder.mNickname = (TextView) convertView.findViewById(R.id.adapter_detail_nickname);
			// The holder is stored so that a reused cell can be refilled without searching its
			// views again.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DetailUser mBean = getItem(position);
		// A missing name becomes "" so a reused cell does not keep the last user's nickname.
		String nickName = Tools.isEmpty(mBean.getUsername()) ? "" : mBean.getUsername();
		holder.mNickname.setText(nickName);
		showUserIcon(mBean.getHeadimgurl(), holder.mAvator);
		return convertView;
	}

	public class ViewHolder {
		RoundImageView mAvator; // 头像
		TextView mNickname; // 昵称
	}

	private void showUserIcon(String url, RoundImageView image) {
		String urlString = "";
		if (!Tools.isEmpty(url)) {
			// An address that already starts with "http" is loaded as is; a relative one such as
			// "/head/u1.png" becomes Const.URL_PIC + "/head/u1.png".
			if (url.startsWith("http")) {
				urlString = url;
			} else {
				urlString = Const.URL_PIC + url;
			}
			mAsyncImageLoader.displayImage(urlString, image);
		} else {
			// Setting the default here also clears an avatar that a recycled cell was still
			// showing.
			image.setImageResource(R.drawable.default_user);
		}

	}
}
