// Replacement for afinal's FinalHttp: form/multipart POST and file download over HttpURLConnection on a background thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Neither method ever calls the callback's onStart, which afinal's FinalHttp calls before each
 * request; only onSuccess or onFailure arrives, posted to the main thread.
 */
public class FinalHttp {

	private static final int TIMEOUT = 15 * 1000;

	public void post(final String url, final AjaxParams params, final AjaxCallBack<String> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = open(url);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					params.writeTo(conn);
					InputStream in = answer(conn);
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					copy(in, body);
					deliver(handler, callBack, new String(body.toByteArray(), "UTF-8"));
				} catch (Throwable t) {
					fail(handler, callBack, t);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	/** Saves the body of url to target and hands back that file. */
	public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = open(url);
					InputStream in = answer(conn);
					File file = new File(target);
					OutputStream out = new FileOutputStream(file);
					try {
						copy(in, out);
					} finally {
						out.close();
					}
					deliver(handler, callBack, file);
				} catch (Throwable t) {
					fail(handler, callBack, t);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	/** The body stream of a 2xx answer; any other status throws. */
	private static InputStream answer(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			throw new StatusException(code, "HTTP " + code + " " + conn.getResponseMessage());
		}
		return conn.getInputStream();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}

	private static <T> void deliver(Handler handler, final AjaxCallBack<T> callBack, final T result) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(result);
			}
		});
	}

	private static void fail(Handler handler, final AjaxCallBack<?> callBack, final Throwable t) {
		final int errorNo = t instanceof StatusException ? ((StatusException) t).code : 0;
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(t, errorNo, t.getMessage());
			}
		});
	}

	/** An answer whose status is not 2xx. */
	private static class StatusException extends IOException {
		final int code;

		StatusException(int code, String message) {
			super(message);
			this.code = code;
		}
	}
}
