/*
 * Shows a list of strings in a dialog and passes taps to the caller's listener. onCreate sets up
 * the window, inflates the layout and then binds the list, and it has to run in that order.
 */
package com.calnotec.shequtong.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calnotec.shequtong.R;

import java.util.List;

/**
 * 选项列表弹出框. A tap hands the item's position (0..n-1) to the listener; the listener closes
 * the dialog itself.
 */
public class ChoiceListDialog extends Dialog {

	/**
	 * Kept for building the adapter in initView.
	 */
	private Context mContext;
	/**
	 * The adapter uses this list object as its data.
	 */
	private List<String> mList;
	private AdapterView.OnItemClickListener mOnItemClickListener;

	public ChoiceListDialog(Context context, List<String> list,
			AdapterView.OnItemClickListener onItemClickListener) {
		super(context);
		mContext = context;
		mList = list;
		mOnItemClickListener = onItemClickListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; asking for a window feature after content is added
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window wind = this.getWindow();
		// A transparent window background lets the layout's own background define the dialog's
		// shape.
		wind.setBackgroundDrawableResource(android.R.color.transparent);
		wind.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		wind.setWindowAnimations(android.R.style.Animation_Dialog);
		// Has to come before initView, since findViewById only finds views once the layout is
		// inflated.
		setContentView(R.layout.dialog_choice_list);
		initView();
	}

	private void initView() {
		ListView listView = (ListView) findViewById(R.id.dialog_choice_listview);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_list_item_1, mList);
		listView.setAdapter(adapter);
		// The listener gets the tapped position, from 0 to n-1, and an id equal to it, since
		// ArrayAdapter uses positions as ids.
		listView.setOnItemClickListener(mOnItemClickListener);
	}
}
