/*
 * Runs one HTTP call through the app's shared Volley queue and reports completion to a Handler.
 * execute first calls buildParam, where a subclass fills mUrl, mType and mParam. It then shows a
 * loading dialog and sends either a GET, with parameters in the query string, or a POST, with them
 * in the form body. On success or failure it closes the dialog, passes the body (or null) to
 * parseResult and posts a message whose what is mWhat. Results are then exposed through getResult,
 * getCode and getCodeResult.
 */
package com.calnotec.shequtong.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calnotec.shequtong.App;
import com.calnotec.shequtong.dialog.LoadingProgressDialog;
import com.calnotec.shequtong.utils.Tools;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public abstract class BaseRequest {
	public static final int SUCCESS = 0;
	public final String HTTP_POST = "post";
	public final String HTTP_GET = "get";
	public final String HTTP_FILE = "file";
	/**
	 * mWhat is copied into every completion message, so one Handler can tell several requests
	 * apart.
	 */
	public int mWhat = 0;
	public Handler mHandler = null;
	public String mType = HTTP_GET;
	public String mUrl;
	public Map<String, String> mParam = new HashMap<String, String>();
	public Context mContext = null;
	/**
	 * These are the defaults before any result is parsed: -1 and a timeout text, as opposed to
	 * SUCCESS (0).
	 */
	public int mCode = -1;
	public String mCodeResult = "网络异常,已超时";
	public LoadingProgressDialog mDialog;

	public abstract void buildParam();

	public abstract Object parseResult(String value);

	/**
	 * 获取请求返回值对象
	 * 
	 * @return
	 */
	public abstract Object getResult();

	/**
	 * 获取返回码,0表示成功
	 * 
	 * @return
	 */
	public abstract int getCode();

	/**
	 * 获取返回值描述
	 * 
	 * @return
	 */
	public abstract String getCodeResult();

	/**
	 * 显示进度框
	 */
	private void showProgressDialog() {
		// Without a Context no dialog is created, so mDialog stays null and cancelProgressDialog
		// skips the cancel.
		if (mContext != null) {
			mDialog = new LoadingProgressDialog(mContext);
			mDialog.show();
		}

	}

	/**
	 * 取消进度条
	 */
	private void cancelProgressDialog() {
		if (mContext != null && mDialog != null) {
			mDialog.cancel();
		}

	}

	/**
	 * 请求的入口
	 */
	public void execute() {
		buildParam();
		// mType is compared by content with HTTP_GET and HTTP_POST. Any other value, such as
		// HTTP_FILE, sends nothing, shows no dialog and posts no message.
		if (mType.equals(HTTP_GET)) {
			showProgressDialog();
			RequestQueue rq = App.getInstance().getRequestQueue();
			String param = getParamByMap(mParam);
			// An empty parameter string leaves the bare URL; otherwise "?" joins them, e.g. mUrl
			// "U" with {id=5} becomes "U?id=5".
			if (Tools.isEmpty(param)) {
				param = "";
			} else {
				param = "?" + param;
			}
			Log.i("lwl", mUrl + param);
			rq.add(new StringRequest(mUrl + param,

					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							cancelProgressDialog();
							// 进行解析数据
							parseResult(response);
							// 进行数据返回
							if (mHandler != null) {
								// The message carries only what; the parsed data is read back
								// through this object's getters.
								Message msg = new Message();
								msg.what = mWhat;
								mHandler.sendMessage(msg);
							}
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On failure parseResult gets null instead of a body. The handler
							// still receives the same mWhat as on success, so the outcome is known
							// only from the getters.
							cancelProgressDialog();
							// 进行解析数据
							parseResult(null);// 返回错误代码
							// 进行数据返回
							if (mHandler != null) {
								Message msg = new Message();
								msg.what = mWhat;
								mHandler.sendMessage(msg);
							}

						}
					}));
		} else if (mType.equals(HTTP_POST)) {
			showProgressDialog();
			RequestQueue rq = App.getInstance().getRequestQueue();
			// Here the URL gets no query string; Volley sends the map returned by getParams as the
			// form body.
			rq.add(new StringRequest(Request.Method.POST, mUrl,

					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							cancelProgressDialog();
							// 进行解析数据
							parseResult(response);
							// 进行数据返回
							if (mHandler != null) {
								Message msg = new Message();
								msg.what = mWhat;
								mHandler.sendMessage(msg);
							}
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							cancelProgressDialog();
							// 进行解析数据
							parseResult(null);// 返回错误代码
							// 进行数据返回
							if (mHandler != null) {
								Message msg = new Message();
								msg.what = mWhat;
								mHandler.sendMessage(msg);
							}

						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					// Returns the live mParam, so the body holds whatever the map contains when
					// Volley reads it.
					return mParam;
				}
			});
		}

	}

	/**
	 * Builds key=value pairs joined by "&", encoding only the values in UTF-8; e.g. {q="a b"}
	 * gives "q=a+b". Keys are written as-is, and a HashMap gives no fixed pair order. A null or
	 * empty map returns "".
	 */
	private String getParamByMap(Map<String, String> map) {
		String result = "";
		if (map == null || map.size() <= 0) {
			return result;
		}
		try {
			StringBuilder sb = new StringBuilder();
			Iterator<Entry<String, String>> it = map.entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, String> entry = it.next();
				sb.append(entry.getKey());
				sb.append('=');
				sb.append(URLEncoder.encode(entry.getValue(), "utf-8"));
				sb.append('&');
			}
			// Every pair was followed by "&", so deleting the last one leaves separators only
			// between pairs.
			result = sb.deleteCharAt(sb.lastIndexOf("&")).toString();

		} catch (Exception e) {
			// If encoding throws, result is still "" and the request goes out with no query.
			e.printStackTrace();
		}
		return result;
	}

}
