/*
 * Extends ProgressDialog with a custom layout showing a spinner and a message, which defaults to
 * the loading string. The message is kept in progressMsg so setProgressText works both before and
 * after the views exist. Before onCreate the text is only stored and later applied in initView;
 * afterwards the TextView is updated at once. The constructors can optionally set whether the back
 * key and outside touches close the dialog.
 */
package com.calnotec.shequtong.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calnotec.shequtong.R;

public class LoadingProgressDialog extends ProgressDialog {
	private ProgressBar progressBar;
	private TextView progressText = null;
	private String progressMsg = null;
	private Context mContext = null;

	/**
	 * Leaves ProgressDialog's own cancel defaults in place.
	 */
	public LoadingProgressDialog(Context context) {
		super(context);
		progressMsg = context.getString(R.string.loading);
		mContext = context;
	}

	public LoadingProgressDialog(Context context, boolean isReturnKey) {
		super(context);
		setCancelable(isReturnKey);
		progressMsg = context.getString(R.string.loading);
		mContext = context;
	}

	public LoadingProgressDialog(Context context, boolean isReturnKey, boolean isOutside) {
		super(context);
		setCancelable(isReturnKey);
		setCanceledOnTouchOutside(isOutside);
		progressMsg = context.getString(R.string.loading);
		mContext = context;
	}

	public void setProgressText(String text) {
		progressMsg = text;
		if (progressText != null) {
			progressText.setText(progressMsg);
		}
	}
	
	public void setProgressText(int resid) {
		// Resolves the string through the context given at construction.
		progressMsg = mContext.getString(resid);
		if (progressText != null) {
			progressText.setText(progressMsg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setBackgroundResource(
				R.drawable.progress_dialog_bg);
		setContentView(R.layout.dialog_loading_progress);
		initView();
	}

	private void initView() {
		progressBar = (ProgressBar) findViewById(R.id.progressBars);
		progressText = (TextView) findViewById(R.id.progressText);
		progressText.setText(progressMsg);
	}
}
