package com.calnotec.shequtong;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import com.alibaba.fastjson.JSONObject;
import com.calnotec.shequtong.server.SqtServer;
import com.calnotec.shequtong.utils.UserPreferenceUtil;

/** The stand-in server, started once per test JVM on the port of the sqt.host setting the build gives, and the waits the tests share. */
public final class TestServer {
	private static SqtServer server;

	public static synchronized SqtServer get() throws java.io.IOException {
		if (server == null) {
			server = new SqtServer();
			server.start(URI.create(System.getProperty("sqt.host")).getPort());
		}
		return server;
	}

	/** Runs the main looper until cond holds (the app's HTTP answers arrive from other threads); false after 10 s. */
	public static boolean waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
	}

	/** Logs a seeded user in at the server and keeps the session as the app's login does (_token, _uid). */
	public static long signIn(String phone, String password) throws Exception {
		get();
		URL url = new URL(System.getProperty("sqt.host") + "/api/?action=login&username=" + phone
				+ "&password=" + URLEncoder.encode(password, "UTF-8"));
		try (InputStream in = url.openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			JSONObject data = JSONObject.parseObject(s.useDelimiter("\\A").next()).getJSONObject("data");
			long uid = data.getJSONObject("info").getLongValue("id");
			UserPreferenceUtil.getInstance().saveValue("_token", data.getString("token"));
			UserPreferenceUtil.getInstance().saveValue("_uid", uid);
			return uid;
		}
	}
}
