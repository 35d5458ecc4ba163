/*
 * Lists the activities the user takes part in, one MyAttend per row inflated from
 * adapter_my_attend. getView reuses rows through the ViewHolder kept as the tag. It writes title,
 * start time, address and signup count, and shows the picture's tag only when order is 1. The
 * cover path then goes to showPic, which completes relative paths with Const.URL_PIC and loads
 * them through the adapter's AsyncImageLoader, or shows load_error when no path is given.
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
import com.calnotec.shequtong.bean.MyAttend;
import com.calnotec.shequtong.imageloader.AsyncImageLoader;
import com.calnotec.shequtong.utils.Const;
import com.calnotec.shequtong.utils.Tools;
import com.calnotec.shequtong.widget.SimpleTagImageView;

import java.util.List;

/**
 * 我参与的活动列表adapter
 */
public class MyAttendAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The list given by the caller is kept by reference and never copied.
	 */
	private List<MyAttend> mList;
	/**
	 * A single loader serves all rows of this adapter.
	 */
	private AsyncImageLoader mAsyncImageLoader;

	public MyAttendAdapter(Context mContext, List<MyAttend> mList) {
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
		this.mList = mList;
		mAsyncImageLoader = new AsyncImageLoader();
	}

	@Override
	public int getCount() {
		// A null list fails here; an empty one gives an empty list view.
		return mList.size();
	}

	@Override
	public MyAttend getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id equals the position, so it changes if items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated with no parent, so layout parameters from the row's root element are
			// ignored.
			convertView = mInflater.inflate(R.layout.adapter_my_attend, null);
			holder = new ViewHolder();
			holder.mPic = (SimpleTagImageView) convertView.findViewById(R.id.adapter_img);
			holder.mTitle = (TextView) convertView.findViewById(R.id.adapter_title);
			holder.mTime = (TextView) convertView.findViewById(R.id.adapter_time);
			holder.mAddress = (TextView) convertView.findViewById(R.id.adapter_address);
			holder.mJoinNum = (TextView) convertView.findViewById(R.id.adapter_num);
			// The holder tag lets a reused row be refilled without new view lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyAttend mBean = getItem(position);
		// A missing field is written as "" so no text from the row's previous item survives
		// recycling.
		String title = Tools.isEmpty(mBean.getTitle()) ? "" : mBean.getTitle();
		String time = Tools.isEmpty(mBean.getStart_time()) ? "" : mBean.getStart_time();
		String address = Tools.isEmpty(mBean.getAddress()) ? "" : mBean.getAddress();
		holder.mTitle.setText(title);
		holder.mTime.setText(time);
		holder.mAddress.setText(address);
		// The empty-string prefix makes the count display as text, e.g. 3 shows "3".
		holder.mJoinNum.setText("" + mBean.getSignup_sum());
		// Order 1 enables the tag and anything else disables it; the explicit else resets recycled
		// rows.
		if (mBean.getOrder() == 1) {
			holder.mPic.setTagEnable(true);
		} else {
			holder.mPic.setTagEnable(false);
		}
		showPic(mBean.getCover(), holder.mPic);
		return convertView;
	}

	public class ViewHolder {
		SimpleTagImageView mPic; // 活动图片
		TextView mTitle; // 活动标题
		TextView mTime; // 时间
		TextView mAddress; // 地点
		TextView mJoinNum; // 报名人数
	}

	private void showPic(String url, ImageView image) {
		String urlString = "";
		if (!Tools.isEmpty(url)) {
			// A path beginning with "http" is used unchanged, while "/cover/7.jpg" becomes
			// Const.URL_PIC + "/cover/7.jpg".
			if (url.startsWith("http")) {
				urlString = url;
			} else {
				urlString = Const.URL_PIC + url;
			}
			mAsyncImageLoader.displayImage(urlString, image);
		} else {
			// Without a path the placeholder is set directly, which also covers any picture a
			// recycled row still shows.
			image.setImageResource(R.drawable.load_error);
		}

	}

}
