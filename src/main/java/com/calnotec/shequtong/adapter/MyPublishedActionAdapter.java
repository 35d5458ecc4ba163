/*
 * Lists the activities the user has published, one MyPublishedAction per row inflated from
 * adapter_my_published_action. getView reuses rows through the tagged ViewHolder and writes name,
 * creation time, address and the participant limit. It hides the mPassTitle label when status is 2
 * and shows it otherwise. Unlike the other list adapters, showPic passes the image path to the
 * AsyncImageLoader unchanged, with no Const.URL_PIC prefix, and shows load_error when the path is
 * empty.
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
import com.calnotec.shequtong.bean.MyPublishedAction;
import com.calnotec.shequtong.imageloader.AsyncImageLoader;
import com.calnotec.shequtong.utils.Tools;

import java.util.List;

/**
 * 我发布的活动adapter
 */
public class MyPublishedActionAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Kept by reference from the caller, so updates to it show after a refresh.
	 */
	private List<MyPublishedAction> mList;
	private AsyncImageLoader mAsyncImageLoader;

	public MyPublishedActionAdapter(Context mContext, List<MyPublishedAction> mList) {
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
		this.mList = mList;
		mAsyncImageLoader = new AsyncImageLoader();
	}

	@Override
	public int getCount() {
		// A null list throws here; an empty one shows nothing.
		return mList.size();
	}

	@Override
	public MyPublishedAction getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so it shifts when items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_my_published_action, null);
			holder = new ViewHolder();
			holder.mPic = (ImageView) convertView.findViewById(R.id.adapter_pic);
			holder.mTitle = (TextView) convertView.findViewById(R.id.adapter_title);
			holder.mPassTitle = (TextView) convertView.findViewById(R.id.adapter_pass);
			holder.mTime = (TextView) convertView.findViewById(R.id.adapter_time);
			holder.mAddress = (TextView) convertView.findViewById(R.id.adapter_address);
			holder.mJoinNum = (TextView) convertView.findViewById(R.id.adapter_num);
			// The holder becomes the tag so reused rows skip the six view lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyPublishedAction mBean = getItem(position);
		// The row title comes from the item's name, and the time shown is the creation time rather
		// than a start time.
		String title = Tools.isEmpty(mBean.getName()) ? "" : mBean.getName();
		String time = Tools.isEmpty(mBean.getCreated()) ? "" : mBean.getCreated();
		holder.mTitle.setText(title);
		holder.mTime.setText(time);
		// Status 2 hides the label and any other status shows it; both branches are needed because
		// rows are recycled.
		if (mBean.getStatus() == 2) {
			holder.mPassTitle.setVisibility(View.GONE);
		} else {
			holder.mPassTitle.setVisibility(View.VISIBLE);
		}
		String address = Tools.isEmpty(mBean.getAddress()) ? "" : mBean.getAddress();
		holder.mAddress.setText(address);
		// Shows the participant limit, not a signup count, e.g. a limit of 50 shows "50".
		holder.mJoinNum.setText("" + mBean.getMax_num());
		showPic(mBean.getHd_image(), holder.mPic);
		return convertView;
	}

	public class ViewHolder {
		ImageView mPic; // 图片
		TextView mTitle; // 活动标题
		TextView mPassTitle;
		TextView mTime; // 创建时间
		TextView mAddress; // 地点
		TextView mJoinNum; // 人数上限
	}

	private void showPic(String url, ImageView image) {
		if (!Tools.isEmpty(url)) {
			// The path goes to the loader exactly as stored, so a relative path is not completed
			// with Const.URL_PIC.
			mAsyncImageLoader.displayImage(url, image);
		} else {
			image.setImageResource(R.drawable.load_error);
		}

	}
}
