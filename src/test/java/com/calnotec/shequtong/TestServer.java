package com.calnotec.shequtong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONObject;
import com.calnotec.shequtong.activitys.MainActivity;
import com.calnotec.shequtong.server.SqtServer;
import com.calnotec.shequtong.utils.UserPreferenceUtil;

import org.robolectric.Robolectric;

/** The stand-in server, started once per test JVM on the port of the sqt.host setting the build gives, and the helpers the tests share. */
public final class TestServer {
	private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000000));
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

	/** Runs what the main looper holds for the next second (posted and delayed work). */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** A server call (test setup), as the logged-in user if there is one. */
	public static JSONObject api(String query) throws Exception {
		get();
		URL url = new URL(System.getProperty("sqt.host") + "/api/?" + query + "&token="
				+ UserPreferenceUtil.getInstance().getValue("_token"));
		try (InputStream in = url.openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return JSONObject.parseObject(s.useDelimiter("\\A").next());
		}
	}

	/**
	 * Runs the main looper until nothing has arrived for 300 ms (at most 5 s): an answer still on its way when a test
	 * ends would otherwise be handled in the next test, before that test's application exists.
	 */
	public static void settle() throws Exception {
		long quiet = System.currentTimeMillis();
		long end = quiet + 5000;
		while (System.currentTimeMillis() - quiet < 300 && System.currentTimeMillis() < end) {
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).idle();
				quiet = System.currentTimeMillis();
			}
			Thread.sleep(20);
		}
	}

	/** Logs a seeded user in at the server and keeps the session as the app's login does (_token, _uid). */
	public static long signIn(String phone, String password) throws Exception {
		JSONObject data = api("action=login&username=" + phone + "&password=" + URLEncoder.encode(password, "UTF-8")).getJSONObject("data");
		long uid = data.getJSONObject("info").getLongValue("id");
		UserPreferenceUtil.getInstance().saveValue("_token", data.getString("token"));
		UserPreferenceUtil.getInstance().saveValue("_uid", uid);
		return uid;
	}

	/** A phone number no account has yet. */
	public static String newPhone() {
		return "139" + String.format("%08d", PHONES.incrementAndGet());
	}

	/** A new account at the server with the password 123456 (not logged in), so tests that change a user leave the seed alone. */
	public static String newUser() throws Exception {
		String phone = newPhone();
		api("action=signup&username=" + phone + "&password=123456");
		return phone;
	}

	/** The intent the app starts from an activity (e.g. through UIHelper). */
	public static android.content.Intent started(Consumer<Activity> start) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		start.accept(host);
		return shadowOf(host).getNextStartedActivity();
	}

	/** The main screen switched to one of its tabs, as a tap on it does. */
	public static MainActivity tab(int index) throws Exception {
		get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		waitFor(() -> true);
		return main;
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A standard iBeacon advertisement (uuid FDA50693-A4E2-4FB1-AFCF-C6EB07647825, tx power -59 at 1 m) in a 62-byte scan record. */
	public static byte[] beacon(int major, int minor) {
		int[] head = {0x02, 0x01, 0x06, 0x1A, 0xFF, 0x4C, 0x00, 0x02, 0x15,
				0xFD, 0xA5, 0x06, 0x93, 0xA4, 0xE2, 0x4F, 0xB1, 0xAF, 0xCF, 0xC6, 0xEB, 0x07, 0x64, 0x78, 0x25,
				major >> 8, major, minor >> 8, minor, -59};
		byte[] r = new byte[62];
		for (int i = 0; i < head.length; i++) {
			r[i] = (byte) head[i];
		}
		return r;
	}
}
