package com.calnotec.shequtong.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.bean.OrderTime;

import java.util.List;

/**
 * 预约时段adapter：每行一个小时，勾选即预约，数量可编辑
 */
public class OrderActionAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<OrderTime> mList;

	/**
	 * Keeps the caller's list itself; the rows write isOrder and num straight into its items.
	 */
	public OrderActionAdapter(Context mContext, List<OrderTime> mList) {
		mInflater = LayoutInflater.from(mContext);
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public OrderTime getItem(int position) {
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
			convertView = mInflater.inflate(R.layout.adapter_order_action, null);
			final ViewHolder newHolder = new ViewHolder();
			newHolder.mHour = (CheckBox) convertView.findViewById(R.id.adapter_order_hour);
			newHolder.mNum = (EditText) convertView.findViewById(R.id.adapter_order_num);
			// The listeners are made once per row and write to the item the row shows now.
			newHolder.mHour.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					getItem(newHolder.mPosition).setIsOrder(isChecked ? 1 : 0);
				}
			});
			newHolder.mNum.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Empty or unreadable input gives -1, which the dialog leaves out.
					int num = -1;
					try {
						num = Integer.parseInt(s.toString().trim());
					} catch (NumberFormatException e) {
						num = -1;
					}
					getItem(newHolder.mPosition).setNum(num);
				}
			});
			holder = newHolder;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position is set first, so the listeners fired by the setters below write the
		// item's own values back to it.
		holder.mPosition = position;
		OrderTime mBean = getItem(position);
		holder.mHour.setText(mBean.getHour() + "点");
		holder.mHour.setChecked(mBean.getIsOrder() == 1);
		holder.mNum.setText(mBean.getNum() < 0 ? "" : "" + mBean.getNum());
		return convertView;
	}

	public class ViewHolder {
		int mPosition;
		CheckBox mHour; // 小时，勾选即预约
		EditText mNum; // 数量
	}
}
