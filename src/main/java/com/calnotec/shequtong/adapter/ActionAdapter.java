/*
 * Binds a list of Actions to rows inflated from adapter_action. getView reuses a recycled row
 * through the ViewHolder stored as its tag. It fills the title, start time, address and signup
 * count, and switches the picture's tag on when the item's order is 1. It then passes the cover
 * path to showPic, which loads it through the adapter's single AsyncImageLoader or shows the
 * load_error image when there is no path.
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
import com.calnotec.shequtong.bean.Actions;
import com.calnotec.shequtong.imageloader.AsyncImageLoader;
import com.calnotec.shequtong.utils.Const;
import com.calnotec.shequtong.utils.Tools;
import com.calnotec.shequtong.widget.SimpleTagImageView;

import java.util.List;

/**
 * 活动首页活动列表adapter
 */
public class ActionAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Held by reference, not copied, so changes the caller makes to this list show up the next
	 * time the list view asks for rows.
	 */
	private List<Actions> mList;
	/**
	 * One loader is created per adapter and shared by every row it draws.
	 */
	private AsyncImageLoader mAsyncImageLoader;

	public ActionAdapter(Context mContext, List<Actions> mList) {
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
		this.mList = mList;
		mAsyncImageLoader = new AsyncImageLoader();
	}

	@Override
	public int getCount() {
		// The list must not be null; a null list given to the constructor fails here on the first
		// layout pass.
		return mList.size();
	}

	@Override
	public Actions getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so the same item gets a different id if the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated without a parent, so the row root's own layout_ attributes are not applied.
			convertView = mInflater.inflate(R.layout.adapter_action, null);
			holder = new ViewHolder();
			holder.mTitle = (TextView) convertView
					.findViewById(R.id.adapter_title);
			holder.mTime = (TextView) convertView.findViewById(R.id.adapter_time);
			holder.mAddress = (TextView) convertView
					.findViewById(R.id.adapter_address);
			holder.mJoinNum = (TextView) convertView.findViewById(R.id.adapter_num);
			holder.mPic = (SimpleTagImageView) convertView.findViewById(R.id.adapter_pic);
			// Keeping the holder as the tag lets later calls for this recycled row skip the
			// findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Actions mBean = getItem(position);
		// Each text is set on every call, even when blank, so a recycled row never keeps the
		// previous item's title, time or address.
		String title = Tools.isEmpty(mBean.getTitle()) ? "" : mBean.getTitle();
		String time = Tools.isEmpty(mBean.getStart_time()) ? "" : mBean.getStart_time();
		String address = Tools.isEmpty(mBean.getAddress()) ? "" : mBean.getAddress();
		holder.mTitle.setText(title);
		holder.mTime.setText(time);
		holder.mAddress.setText(address);
		// Prefixing an empty string turns the count into text, e.g. 12 shows as "12".
		holder.mJoinNum.setText("" + mBean.getSignup_sum());
		// Both branches set the flag because a recycled row still carries the tag state of the
		// item it last showed.
		if (mBean.getOrder() == 1) {
			holder.mPic.setTagEnable(true);
		} else {
			holder.mPic.setTagEnable(false);
		}
		showPic(mBean.getCover(), holder.mPic);
		return convertView;
	}

	public class ViewHolder {
		TextView mTitle;
		TextView mTime;
		TextView mAddress;
		TextView mJoinNum;
		SimpleTagImageView mPic;
	}

	private void showPic(String url, ImageView image) {
		String urlString = "";
		if (!Tools.isEmpty(url)) {
			// Paths starting with "http" (https included) are used as given; any other path, e.g.
			// "/upload/a.jpg", is appended to Const.URL_PIC.
			if (url.startsWith("http")) {
				urlString = url;
			} else {
				urlString = Const.URL_PIC + url;
			}
			mAsyncImageLoader.displayImage(urlString, image);
		} else {
			// With no path the loader is skipped and the placeholder is set at once, which also
			// replaces any picture left from a recycled row.
			image.setImageResource(R.drawable.load_error);
		}

	}
}
