/*
 * Offers edit and delete actions for one of the user's published activities, titled with its name.
 * Edit opens the publish screen in edit mode with the item, then dismisses. Delete dismisses,
 * shows a loading dialog and sends a PostRequest carrying the item's id to the API host. The
 * loading dialog closes on both success and error, and after a successful parse the
 * MyPublishedListener is given the deleted id.
 */
package com.calnotec.shequtong.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnotec.shequtong.App;
import com.calnotec.shequtong.R;
import com.calnotec.shequtong.activitys.PublishActionActivity;
import com.calnotec.shequtong.bean.MyPublishedAction;
import com.calnotec.shequtong.request.PostRequest;
import com.calnotec.shequtong.request.RequestParam;
import com.calnotec.shequtong.request.ResponseParse;
import com.calnotec.shequtong.utils.Const;
import com.calnotec.shequtong.utils.ToastUtil;
import com.calnotec.shequtong.utils.Tools;
import com.calnotec.shequtong.utils.UIHelper;

import java.util.Map;

public class MyPublishedDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private int mPosition;
	private MyPublishedAction mBean;
	private MyPublishedListener mMyPublishedListener;
	private LoadingProgressDialog mDialog;

	public MyPublishedDialog(Context context, MyPublishedAction item,
			int position, MyPublishedListener myPublishedListener) {
		super(context);
		mContext = context;
		mBean = item;
		mPosition = position;
		mMyPublishedListener = myPublishedListener;
		// The loading dialog for the delete request is created once here; both the back key and an
		// outside touch can close it.
		mDialog = new LoadingProgressDialog(context, true, true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
		Window wind = this.getWindow();
		wind.setBackgroundDrawableResource(android.R.color.transparent);
		wind.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		wind.setWindowAnimations(android.R.style.Animation_Dialog);
		setContentView(R.layout.dialog_my_published);
		initView();
	}

	private void initView() {
		TextView titleText = (TextView) findViewById(R.id.dialog_published_title);
		TextView editBn = (TextView) findViewById(R.id.dialog_published_edit);
		TextView deleteBn = (TextView) findViewById(R.id.dialog_published_delete);
		// Names that Tools.isEmpty treats as empty show as a blank title.
		titleText.setText(Tools.isEmpty(mBean.getName()) ? "" : mBean.getName());
		editBn.setOnClickListener(this);
		deleteBn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_published_edit:
			editBn();
			break;

		case R.id.dialog_published_delete:
			deleteBn();
			break;
		}
	}

	/**
	 * 编辑
	 */
	private void editBn() {
		UIHelper.startPublishAction(mContext, mBean.getHd_type(), PublishActionActivity.RESOURCE_EDIT, mBean);
		dismiss();
	}

	/**
	 * 删除活动
	 */
	private void deleteBn() {
		// This dialog is dismissed before the request starts; the loading dialog is a separate
		// window, so it still appears.
		dismiss();
		requestDeletePublish();
	}

	/**
	 * 删除请求
	 */
	private void requestDeletePublish() {
		mDialog.show();
		RequestQueue volley = App.getInstance().getRequestQueue();
		Map<String, String> param = RequestParam.getDeletePublished(mBean.getId());
		String url = Const.HOST_URL_API;
		PostRequest request = new PostRequest(url, param, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				// The progress dialog closes before parsing, so it goes away even when the reply
				// reports failure; the listener hears only of deletions that ResponseParse
				// accepts.
				cancelProgress();
				boolean result = ResponseParse.deletePublished(s, mContext);
				if (result) {
					if (mMyPublishedListener != null) {
						mMyPublishedListener.deletePublished(mBean.getId());
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Network errors only show a toast; the listener is not called.
				cancelProgress();
				ToastUtil.makeText(mContext, "请求失败");
			}
		});

		volley.add(request);
	}

	/**
	 * 隐藏dialog
	 */
	private void cancelProgress() {
		if (mDialog != null) {
			mDialog.cancel();
		}
	}



	/**
	 * 发布活动dialog监听器
	 */
	public interface MyPublishedListener {
		/**
		 * Receives the id of the item whose deletion the server reply confirmed.
		 */
		void deletePublished(int id);
	}
}
