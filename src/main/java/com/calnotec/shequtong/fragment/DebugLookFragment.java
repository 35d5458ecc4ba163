/*
 * Shows the text of one log file from /sqt/log on external storage, whose name comes in the "path"
 * argument. initView titles the screen with that name, reads the file through readFile, and puts
 * the text into debug_content. The back button calls BaseFragment.finish.
 */
package com.calnotec.shequtong.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.utils.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 查看一个日志文件的内容
 */
public class DebugLookFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_debug_look, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		// "path" is the bare file name inside /sqt/log, as DebugListFragment lists it.
		String path = getArguments().getString("path");

		TextView headLeft = (TextView) view.findViewById(R.id.head_left);
		TextView headTitle = (TextView) view.findViewById(R.id.head_center);
		LinearLayout headRight = (LinearLayout) view.findViewById(R.id.head_right);
		headRight.setVisibility(View.GONE);
		headTitle.setText(path);
		headLeft.setOnClickListener(this);

		TextView content = (TextView) view.findViewById(R.id.debug_content);
		// Needs an arguments Bundle holding "path". FileUtil.createFileDir also makes /sqt/log if
		// it is missing, so the parent folder exists before the read.
		content.setText(readFile(new File(FileUtil.createFileDir("/sqt/log"), path)));
	}

	/**
	 * 读取文件文本，读取失败时返回已读到的部分
	 */
	private String readFile(File file) {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		try {
			// A missing file throws FileNotFoundException, which is an IOException, before reader
			// is set, so the result is "" and nothing needs closing.
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine strips line terminators, so each line, the last one included, is given
				// back a single '\n'.
				sb.append(line).append('\n');
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:
			finish();
			break;
		}
	}
}
