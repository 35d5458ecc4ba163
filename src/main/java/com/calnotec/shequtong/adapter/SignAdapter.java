/*
 * Lists sign-in entries with a title, address, start time, optional distance and sign button, and
 * sends a sign-in request when the button is tapped. Each Sign bean carries a status (0 not signed
 * or failed, 1 signed, 2 request in flight) that setRequestStatus turns into the button's image
 * and clickability. getView stores the row position in the button's tag, and onClick reads it back
 * and calls requestSign. requestSign marks the bean 2, posts through the shared Volley queue and,
 * on reply, sets 1 or 0 and calls notifyDataSetChanged so each visible row is redrawn from its
 * bean.
 */
package com.calnotec.shequtong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnotec.shequtong.App;
import com.calnotec.shequtong.R;
import com.calnotec.shequtong.bean.Sign;
import com.calnotec.shequtong.request.PostRequest;
import com.calnotec.shequtong.request.RequestParam;
import com.calnotec.shequtong.request.ResponseParse;
import com.calnotec.shequtong.utils.Const;
import com.calnotec.shequtong.utils.ToastUtil;
import com.calnotec.shequtong.utils.Tools;

import java.util.List;
import java.util.Map;

public class SignAdapter extends BaseAdapter implements View.OnClickListener {
	private List<Sign> mList;
	private Context mContext;
	private LayoutInflater mInflater;
	private RequestQueue mVolley;

	public static final int TYPE_BLUETOOTH = 0;
	public static final int TYPE_QR = 1;

	/**
	 * This only decides whether rows show the distance field; the two-argument constructor leaves
	 * it at TYPE_BLUETOOTH.
	 */
	private int mType = TYPE_BLUETOOTH;

	public SignAdapter(Context context, List<Sign> list) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = list;
		// Each adapter instance uses the app's one Volley request queue.
		mVolley = App.getInstance().getRequestQueue();
	}

	public SignAdapter(Context context, List<Sign> list, int type) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = list;
		mType = type;
		mVolley = App.getInstance().getRequestQueue();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Sign getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_sign, null);

			viewHolder = new ViewHolder();
			viewHolder.mTitle = (TextView) convertView
					.findViewById(R.id.adapter_title);
			viewHolder.mAddress = (TextView) convertView
					.findViewById(R.id.adapter_address);
			viewHolder.mTime = (TextView) convertView
					.findViewById(R.id.adapter_time);
			viewHolder.mSignBn = (ImageView) convertView
					.findViewById(R.id.adapter_sign);
			viewHolder.mDistance = (TextView) convertView
					.findViewById(R.id.adapter_distance);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 距离，只有蓝牙活动才有
		if (mType == TYPE_BLUETOOTH) {
			viewHolder.mDistance.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mDistance.setVisibility(View.GONE);
		}

		Sign bean = getItem(position);

		// Empty fields are bound as "" so a recycled row does not keep text from its previous
		// bean.
		String title = Tools.isEmpty(bean.getTitle()) ? ""
				: bean.getTitle();
		String address = Tools.isEmpty(bean.getAddress()) ? ""
				: bean.getAddress();
		String time = Tools.isEmpty(bean.getStarttime()) ? ""
				: bean.getStarttime();

		viewHolder.mTitle.setText(title);
		viewHolder.mAddress.setText(address);
		viewHolder.mTime.setText(time);
		// 计算距离
		setDistance(bean.getDistance(), viewHolder.mDistance);

		// The tag is reset on every bind because a recycled button may now belong to a different
		// position.
		viewHolder.mSignBn.setTag(position);
		// setOnClickListener makes the view clickable again, so setRequestStatus must run after it
		// to keep a signed or loading button disabled.
		viewHolder.mSignBn.setOnClickListener(this);
		// 设置签到按钮转态
		setRequestStatus(viewHolder.mSignBn, bean.getSignStatus());

		return convertView;
	}

	/**
	 * 计算距离
	 * 
	 * @param meters
	 * @param textView
	 */
	private void setDistance(double meters, TextView textView) {
		// A distance of 0 or less leaves the field empty; a positive result such as 12.5 is shown
		// as "12.5m".
		double distance = Tools.getRoundNum(meters, 2).doubleValue();
		String distanceStr = "";
		if (distance > 0) {
			distanceStr = distance + "m";
		}
		textView.setText(distanceStr);
	}

	public class ViewHolder {
		TextView mTitle;
		TextView mAddress;
		TextView mTime;
		ImageView mSignBn;
		TextView mDistance;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.adapter_sign:
			// The tag holds the boxed position set in getView, so toString and parseInt give back
			// the row index.
			int position = Integer.parseInt(v.getTag().toString());
			ImageView imageView = (ImageView) v;

			requestSign(position, imageView);

			break;

		default:
			break;
		}
	}

	/**
	 * 签到请求
	 * 
	 * @param position
	 */
	private void requestSign(int position, final ImageView imageView) {
		// 2：正在请求
		setRequestStatus(imageView, 2);

		final Sign bean = mList.get(position);
		// Storing 2 on the bean, and not only on the view, keeps the loading state if the row is
		// redrawn before the reply arrives.
		bean.setSignStatus(2);
		String url = Const.HOST_URL_API;
		Map<String, String> params = RequestParam.getSign(bean.getId());

		PostRequest request = new PostRequest(url, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						boolean result = ResponseParse.signAction(response,
								mContext);
						// The rows are redrawn from their beans: by now imageView may show another
						// row, if the list was scrolled while waiting.
						if (result) {
							bean.setSignStatus(1);
						} else {
							bean.setSignStatus(0);
						}
						notifyDataSetChanged();

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						ToastUtil.makeText("请求异常");
						// A network failure resets the bean to 0, which makes the button tappable
						// again for a retry.
						bean.setSignStatus(0);
						notifyDataSetChanged();

					}
				});
		mVolley.add(request);
	}

	/**
	 * 设置请求状态
	 * 
	 * @param imageView
	 * @param status
	 */
	private void setRequestStatus(ImageView imageView, int status) {
		// Both 2 and 1 disable the button so a tap cannot start a second request; any other value,
		// including 0, falls to the last branch and re-enables it.
		if (status == 2) {// 正在请求
			imageView.setImageResource(R.drawable.sign_loading);
			imageView.setClickable(false);
			imageView.setFocusable(false);
		} else if (status == 1) {// 请求成功
			imageView.setImageResource(R.drawable.sign_selected);
			imageView.setClickable(false);
			imageView.setFocusable(false);
		} else {// 请求失败或未请求
			imageView.setImageResource(R.drawable.sign);
			imageView.setClickable(true);
			imageView.setFocusable(true);
		}
	}

}
