/*
 * Lists the ".sqt" files in the directory returned by FileUtil.createFileDir for "/sqt/log", with
 * a time parsed from each file name, and opens a tapped file in DebugLookFragment. initLoad runs
 * once from onCreateView, after initView has bound the adapter to mList. It fills mList, sorts it
 * and then hides the loading layout. The list's empty view covers a missing directory and a
 * directory with no matching files.
 */
package com.calnotec.shequtong.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.adapter.DebugListAdapter;
import com.calnotec.shequtong.bean.DebugList;
import com.calnotec.shequtong.utils.DateUtil;
import com.calnotec.shequtong.utils.FileUtil;
import com.calnotec.shequtong.utils.Tools;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DebugListFragment extends BaseFragment implements android.view.View.OnClickListener, AdapterView.OnItemClickListener {

	private LinearLayout mLoadingLayout;
	private FrameLayout mListLayout;
	private ListView mListView;
	private DebugListAdapter mAdapter;
	/**
	 * Backs mAdapter, and onItemClick indexes it directly by row position.
	 */
	private List<DebugList> mList = new ArrayList<DebugList>();

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_debug_list, null);
		initView(view);
		initLoad();
		return view;
	}

	private void initView(View view) {
		TextView headLeft = (TextView) view.findViewById(R.id.head_left);
		TextView headTitle = (TextView) view.findViewById(R.id.head_center);
		LinearLayout headRight = (LinearLayout) view.findViewById(R.id.head_right);
		headRight.setVisibility(View.GONE);
		headTitle.setText(R.string.look_debug_log);
		headLeft.setOnClickListener(this);

		mLoadingLayout = (LinearLayout) view.findViewById(R.id.loadingLayout);
		mListLayout = (FrameLayout) view.findViewById(R.id.ListViewLayout);

		TextView empty = (TextView) view.findViewById(R.id.empty);
		mListView = (ListView) view.findViewById(R.id.debug_ListView);
		mListView.setEmptyView(empty);
		mAdapter = new DebugListAdapter(context, mList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:
			finish();
			break;
		}
	}

	/**
	 * 加载
	 */
	private void initLoad() {
		File fileDir = FileUtil.createFileDir("/sqt/log");
		// Both branches end in showListView, so the loading layout is hidden even when the
		// directory is missing or holds no log files.
		if (fileDir.exists() && fileDir.isDirectory()) {
			// 获取文件夹下所有.sqt结尾的文件
			String[] fileArr = fileDir.list(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String filename) {
					if (Tools.isEmpty(filename)) {
						return false;
					}

					if (filename.endsWith(".sqt")) {
						return true;
					}
					return false;
				}
			});
			// mList is cleared only when at least one matching name exists; File.list returns null
			// when the directory cannot be read.
			if (fileArr != null && fileArr.length > 0) {
				mList.clear();
				// If anything in the loop throws, the remaining names are skipped, and the sort
				// and adapter refresh below do not run. Entries added before the failure stay in
				// mList.
				try {
					for (String path : fileArr) {
						if (!Tools.isEmpty(path)) {
							DebugList bean = new DebugList();
							bean.setFileName(path);

							// Cuts the name at its last ".sqt". The filter above guarantees that
							// suffix, so lastIndexOf is never -1 here and the remainder is the
							// timestamp text.
							String fileTimeStr = path.substring(0, path.lastIndexOf(".sqt"));
							// 从文件名获取日期
							long fileTime = DateUtil.getTimeStampByString(fileTimeStr, "yyyy-MM-dd_HH-mm-ss");
							bean.setFileTime(fileTime);
							mList.add(bean);
						}
					}
					// The order comes from DebugList's own compareTo.
					Collections.sort(mList);
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			showListView();// 显示列表
		} else {
			// 显示列表
			showListView();
		}
	}

	private void showListView() {
		mLoadingLayout.setVisibility(View.GONE);
		mListLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DebugList bean = mList.get(position);
		skipFragment(bean.getFileName());
	}

	/** 跳转Fragment */
	private void skipFragment(String path) {
		// Passes the bare file name from File.list, not a full path.
		DebugLookFragment fragment = new DebugLookFragment();
		Bundle bundle = new Bundle();
		bundle.putString("path", path);// 跳转Fragment携带的参数
		fragment.setArguments(bundle);
		addFragment(fragment);
	}

}
