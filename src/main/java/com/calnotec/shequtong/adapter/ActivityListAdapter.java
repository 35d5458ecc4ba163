/*
 * Lists ActivityList items as rows that each show an image and a title, inflated from
 * adapter_activity_list. getView reuses rows through the ViewHolder kept as the row's tag. It sets
 * the title and enables the picture's tag when the item's type is 1. showPic then loads the image
 * path through a shared AsyncImageLoader, expanding relative paths with Const.URL_PIC, and falls
 * back to load_error when the path is empty.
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
import com.calnotec.shequtong.bean.ActivityList;
import com.calnotec.shequtong.imageloader.AsyncImageLoader;
import com.calnotec.shequtong.utils.Const;
import com.calnotec.shequtong.utils.Tools;
import com.calnotec.shequtong.widget.SimpleTagImageView;

import java.util.List;

public class ActivityListAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The caller's list is used directly; adding or removing items there changes what the rows
	 * show after a refresh.
	 */
	private List<ActivityList> mList;
	private AsyncImageLoader mAsyncImageLoader;

	public ActivityListAdapter(Context mContext, List<ActivityList> mList) {
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
		this.mList = mList;
		mAsyncImageLoader = new AsyncImageLoader();
	}

	@Override
	public int getCount() {
		// No null check: the list given to the constructor has to exist.
		return mList.size();
	}

	@Override
	public ActivityList getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids are not stable across reordering.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_activity_list, null);
			holder = new ViewHolder();
			holder.mPic = (SimpleTagImageView) convertView.findViewById(R.id.adapter_list_image);
			holder.mTitle = (TextView) convertView.findViewById(R.id.adapter_list_title);
			// The tag carries the holder so a recycled row can skip the view lookups on its next
			// use.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ActivityList mBean = getItem(position);
		// An empty title becomes "" so a reused row is always overwritten.
		String title = Tools.isEmpty(mBean.getTitle()) ? "" : mBean.getTitle();
		holder.mTitle.setText(title);
		// Only type 1 turns the tag on; any other value, including 0, turns it off, and the
		// explicit off is needed for recycled rows.
		if(mBean.getType() == 1){
			holder.mPic.setTagEnable(true);
		}else{
			holder.mPic.setTagEnable(false);
		}
		showPic(mBean.getImg_url(), holder.mPic);
		return convertView;
	}

	public class ViewHolder {
		SimpleTagImageView mPic;
		TextView mTitle;
	}
	
	private void showPic(String url, ImageView image) {
		String urlString = "";
		if (!Tools.isEmpty(url)) {
			// Absolute addresses beginning with "http" pass through; e.g. "img/x.jpg" becomes
			// Const.URL_PIC + "img/x.jpg".
			if (url.startsWith("http")) {
				urlString = url;
			} else {
				urlString = Const.URL_PIC + url;
			}
			mAsyncImageLoader.displayImage(urlString, image);
		} else {
			// An empty path shows load_error at once without going through the loader.
			image.setImageResource(R.drawable.load_error);
		}

	}
}
