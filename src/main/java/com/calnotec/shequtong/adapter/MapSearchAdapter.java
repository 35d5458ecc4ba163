/*
 * Shows Baidu map POI search results as rows with a name and an optional address. setResultList
 * replaces the adapter's own list with the contents of a new result list. getView hides the top
 * divider on the first row and hides the address line when a result has none. setResultList does
 * not refresh the view itself, so the caller has to trigger a redraw after each new result set.
 */
package com.calnotec.shequtong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.calnotec.shequtong.R;
import com.calnotec.shequtong.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图位置查询列表
 * 
 */
public class MapSearchAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Created once in the constructor and only cleared and refilled afterwards, so it never
	 * becomes null and getResultList always hands out this same list.
	 */
	private List<PoiInfo> mResultList;
	private ListView mListview;
	private String mSearchKey;

	public MapSearchAdapter(Context context, ListView listview) {
		mContext = context;
		mListview = listview;
		mInflater = LayoutInflater.from(context);
		mResultList = new ArrayList<PoiInfo>();
	}

	/**
	 * Copies the results rather than keeping the caller's list; a null or empty list leaves the
	 * adapter empty, e.g. after a search with no hits.
	 */
	public void setResultList(List<PoiInfo> list) {
		mResultList.clear();
		if (list != null && list.size() > 0) {
			mResultList.addAll(list);
		}
	}

	public void setSearchKey(String key) {
		mSearchKey = key;
	}

	public List<PoiInfo> getResultList() {
		return mResultList;
	}

	@Override
	public int getCount() {
		return mResultList == null ? 0 : mResultList.size();
	}

	@Override
	public PoiInfo getItem(int position) {
		return mResultList == null ? null : mResultList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell results apart.
		return 0;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ResultHolder holder;
		if (contentView == null) {
			holder = new ResultHolder();
			contentView = mInflater.inflate(R.layout.adapter_map_search_list_item, null);
			holder.mVName = (TextView) contentView.findViewById(R.id.name);
			holder.mVAddress = (TextView) contentView.findViewById(R.id.address);
			contentView.setTag(holder);
		} else {
			holder = (ResultHolder) contentView.getTag();
		}

		// The first row hides its top divider and every other row shows one, so the list has no
		// line above its first entry; both cases are set because rows are recycled.
		if (position == 0) {
			// The divider is looked up on each call because the holder does not keep it.
			contentView.findViewById(R.id.line_top).setVisibility(View.GONE);
		} else {
			contentView.findViewById(R.id.line_top).setVisibility(View.VISIBLE);
		}
		PoiInfo result = mResultList.get(position);
		holder.mVName.setText(result.name);
		// When a result has no address the whole address line is hidden, so the row shows only the
		// name.
		if (Tools.isEmpty(result.address)) {// 没地址，隐藏地址栏
			holder.mVAddress.setVisibility(View.GONE);
		} else {
			holder.mVAddress.setText(result.address);
			// Visibility is restored because a recycled row may have been hidden for an earlier
			// result without an address.
			holder.mVAddress.setVisibility(View.VISIBLE);
		}
		return contentView;
	}

	class ResultHolder {
		TextView mVName;
		TextView mVAddress;
	}
}
