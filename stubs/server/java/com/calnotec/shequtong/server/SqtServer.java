// Stand-in for the app's HTTP server (not part of the app): the "/api/" actions on the JDK's HttpServer, data kept in memory.
package com.calnotec.shequtong.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Users, tokens, activities (web "ymt_hd" and app-published "ymt_ahd", one id sequence), sign-ups,
 * collections, sign-ins, feedback, uploaded files and SMS codes, seeded from a JSON data file.
 * Replies are {"error_code": n, "data": ...}; 0 is success, 1001 an unknown token.
 */
public class SqtServer implements HttpHandler {

	private static final Map<Integer, String> ERRORS = new HashMap<Integer, String>();
	static {
		ERRORS.put(1000, "未知的请求");
		ERRORS.put(1001, "登录已过期,请重新登录");
		ERRORS.put(1002, "参数错误");
		ERRORS.put(1003, "用户名或密码错误");
		ERRORS.put(1004, "验证码不正确");
		ERRORS.put(1005, "活动不存在");
		ERRORS.put(1006, "报名人数已满");
		ERRORS.put(1007, "原密码不正确");
		ERRORS.put(1008, "您还没有报名该活动");
		ERRORS.put(1009, "该手机号还没有注册");
		ERRORS.put(1010, "两次输入的密码不一致");
		ERRORS.put(1011, "您已经报名过该活动");
	}

	private final JSONArray communities, users, activities, beacons, messages;
	private final JSONObject version;
	private final JSONArray joins = new JSONArray(), collects = new JSONArray(), feedbacks = new JSONArray();
	private final Map<String, Long> tokens = new HashMap<String, Long>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Random random = new Random();
	private long nextUserId, nextActivityId;
	private int nextFile;
	private HttpServer server;
	private ExecutorService executor;

	public SqtServer() throws IOException {
		this(new File("stubs/server/data.json"));
	}

	public SqtServer(File dataFile) throws IOException {
		JSONObject data = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
		communities = data.getJSONArray("communities");
		users = data.getJSONArray("users");
		activities = data.getJSONArray("activities");
		beacons = data.getJSONArray("beacons");
		messages = data.getJSONArray("messages");
		version = data.getJSONObject("version");
		for (Object o : users) {
			nextUserId = Math.max(nextUserId, ((JSONObject) o).getLongValue("id"));
		}
		for (Object o : activities) {
			nextActivityId = Math.max(nextActivityId, ((JSONObject) o).getLongValue("id"));
		}
		for (Object o : data.getJSONArray("pictures")) {
			JSONObject picture = (JSONObject) o;
			int[] pixels = new int[320 * 200];
			Arrays.fill(pixels, Integer.parseInt(picture.getString("color"), 16));
			BufferedImage image = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
			image.setRGB(0, 0, 320, 200, pixels, 0, 320);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			files.put(picture.getString("path"), out.toByteArray());
		}
	}

	/** Starts on 127.0.0.1; port 0 takes a free one. Returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
		System.out.println("SqtServer on " + baseUrl() + " (app: -Dsqt.host=" + baseUrl() + ")");
		for (Object o : activities) {
			JSONObject a = (JSONObject) o;
			if (qrUrl(a.getLongValue("id")) != null) {
				System.out.println("QR " + a.getString("title") + ": " + qrUrl(a.getLongValue("id")));
			}
		}
		return getPort();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	/** The text a QR code for the activity holds: the activity_device URL of its first beacon, or null. */
	public synchronized String qrUrl(long activityId) {
		for (Object o : beacons) {
			JSONObject beacon = (JSONObject) o;
			for (Object id : beacon.getJSONArray("activities")) {
				if (((Number) id).longValue() == activityId) {
					return baseUrl() + "/api/?action=activity_device&uuid=" + beacon.getString("uuid")
							+ "&position=" + beacon.getIntValue("major") + beacon.getIntValue("minor");
				}
			}
		}
		return null;
	}

	/** The last SMS code sent to the phone, or null. */
	public synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		SqtServer s = args.length > 1 ? new SqtServer(new File(args[1])) : new SqtServer();
		s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
			byte[] body;
			String type = "application/json; charset=utf-8";
			if (path.equals("/api") || path.equals("/api/")) {
				Map<String, String> params = new HashMap<String, String>();
				Map<String, String[]> parts = new HashMap<String, String[]>();
				String query = ex.getRequestURI().getRawQuery();
				parseForm(query, params);
				// The social login sends headimg last and unencoded, so it keeps the raw rest.
				if (query != null && query.contains("&headimg=")) {
					params.put("headimg", query.substring(query.indexOf("&headimg=") + 9));
				}
				byte[] in = readAll(ex.getRequestBody());
				String contentType = ex.getRequestHeaders().getFirst("Content-Type");
				if (contentType != null && contentType.startsWith("multipart/form-data")) {
					parseMultipart(in, contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""), params, parts);
				} else if (in.length > 0) {
					parseForm(new String(in, "UTF-8"), params);
				}
				JSONObject reply;
				synchronized (this) {
					reply = api(params.get("action"), params, parts, base);
				}
				body = JSON.toJSONString(reply).getBytes("UTF-8");
			} else {
				synchronized (this) {
					body = files.get(path);
				}
				if (body == null) {
					ex.sendResponseHeaders(404, -1);
					return;
				}
				type = path.endsWith(".png") ? "image/png" : path.endsWith(".gif") ? "image/gif" : "image/jpeg";
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private JSONObject api(String action, Map<String, String> p, Map<String, String[]> parts, String base) {
		String a = action == null ? "" : action;
		JSONObject user = userByToken(p.get("token"));
		if (a.equals("login")) {
			return login(p);
		} else if (a.equals("signup")) {
			String phone = p.get("username");
			if (isEmpty(phone)) {
				return error(1002);
			}
			JSONObject data = new JSONObject();
			if (find(users, "phone", phone) != null) {
				data.put("state", "2");
			} else if (p.containsKey("password")) {
				data.put("state", "1");
				data.put("token", newToken(newUser(phone, p.get("password"))));
			} else {
				sendSms(phone);
				data.put("state", "1");
			}
			return ok(data);
		} else if (a.equals("forget_password")) {
			if (find(users, "phone", p.get("mobile")) == null) {
				return error(1009);
			}
			sendSms(p.get("mobile"));
			return ok(null);
		} else if (a.equals("val_pwd_code")) {
			return isCode(p.get("mobile"), p.get("vcode")) ? ok(null) : error(1004);
		} else if (a.equals("reset_password")) {
			JSONObject u = find(users, "phone", p.get("mobile"));
			if (u == null) {
				return error(1009);
			} else if (!isCode(p.get("mobile"), p.get("vcode"))) {
				return error(1004);
			} else if (isEmpty(p.get("password1")) || !p.get("password1").equals(p.get("password2"))) {
				return error(1010);
			}
			smsCodes.remove(p.get("mobile"));
			u.put("password", p.get("password1"));
			JSONObject data = new JSONObject();
			data.put("token", newToken(u));
			data.put("user_info", info(u));
			return ok(data);
		} else if (a.equals("password_modify")) {
			JSONObject u = find(users, "id", p.get("id"));
			if (u == null) {
				return error(1001);
			} else if (p.get("oldpsw") == null || !p.get("oldpsw").equals(u.getString("password"))) {
				return error(1007);
			} else if (isEmpty(p.get("newpsw"))) {
				return error(1002);
			}
			u.put("password", p.get("newpsw"));
			return state(1);
		} else if (a.equals("send_message")) {
			if (isEmpty(p.get("message"))) {
				return state(2);
			}
			JSONObject feedback = new JSONObject();
			feedback.put("uid", p.get("uid"));
			feedback.put("phone", p.get("phone"));
			feedback.put("message", p.get("message"));
			feedback.put("created", now());
			feedbacks.add(feedback);
			return state(1);
		} else if (a.equals("app_version")) {
			JSONObject android = new JSONObject(version);
			android.put("downloadUrl", absolute(base, version.getString("downloadUrl")));
			JSONObject data = new JSONObject();
			data.put("android", android);
			return ok(data);
		} else if (a.equals("recommend_index")) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			if (!isEmpty(p.get("uuid"))) {
				list = bound(p.get("uuid"), p.get("position"));
			} else {
				for (JSONObject o : newestFirst(activities)) {
					if (o.getIntValue("recommend") == 1 && inCommunity(o, p.get("cid"))) {
						list.add(o);
					}
				}
			}
			return ok(items(page(list, intOf(p.get("num"), 20), 0), base));
		} else if (a.equals("activity_list")) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			int classify = intOf(p.get("classify"), 0);
			for (JSONObject o : newestFirst(activities)) {
				if ((classify == 0 || o.getIntValue("classify") == classify) && inCommunity(o, p.get("cid"))
						&& inTime(o, intOf(p.get("time"), 0))) {
					list.add(o);
				}
			}
			return ok(items(page(list, intOf(p.get("num"), 20), intOf(p.get("limit"), 0)), base));
		} else if (a.equals("activity_detail")) {
			JSONObject o = activity(longOf(p.get("id")));
			if (o == null || (p.get("table") != null && !p.get("table").equals(o.getString("table_hd")))) {
				return error(1005);
			}
			JSONArray data = new JSONArray();
			data.add(detail(o, user, base));
			return ok(data);
		} else if (a.equals("activity_device")) {
			return ok(items(bound(p.get("uuid"), p.get("position")), base));
		} else if (a.equals("activity_qd")) {
			JSONObject u = find(users, "id", p.get("uid"));
			JSONObject o = activity(longOf(p.get("hd_id")));
			if (u == null) {
				return error(1001);
			} else if (o == null) {
				return error(1005);
			}
			JSONObject join = join(u, o);
			if (join == null) {
				return error(1008);
			}
			join.put("signed", true);
			return state(1);
		}
		// The actions below need a login.
		if (user == null) {
			return error(1001);
		} else if (a.equals("user_info")) {
			return ok(info(user));
		} else if (a.equals("user_info_modify")) {
			for (String key : new String[] {"nickname", "phone", "email", "gender", "sid"}) {
				if (p.containsKey(key)) {
					user.put(key, p.get(key));
				}
			}
			String avatar = p.get("avator");
			if (avatar != null && avatar.startsWith("data:image")) {
				String path = "/upload/avatar/" + user.getString("id") + "_" + (++nextFile) + ".png";
				files.put(path, Base64.getMimeDecoder().decode(avatar.substring(avatar.indexOf("base64,") + 7)));
				user.put("avator", path);
			} else if (avatar != null) {
				user.put("avator", avatar);
			}
			JSONObject data = new JSONObject();
			data.put("state", 1);
			data.put("info", info(user));
			return ok(data);
		} else if (a.equals("user_message")) {
			return ok(messages);
		} else if (a.equals("collect_activity")) {
			JSONObject o = activity(longOf(p.get("aid")));
			if (o == null) {
				return error(1005);
			}
			JSONObject collect = find(collects, user, o);
			if (collect != null) {
				collects.remove(collect);
				return state(2);
			}
			collects.add(record(user, o));
			return state(1);
		} else if (a.equals("order_submit")) {
			JSONObject o = activity(longOf(p.get("aid")));
			if (o == null) {
				return error(1005);
			} else if (join(user, o) != null) {
				return error(1011);
			} else if (o.getIntValue("max_num") > 0 && joined(o).size() >= o.getIntValue("max_num")) {
				return error(1006);
			}
			JSONObject join = record(user, o);
			join.put("name", p.get("name"));
			join.put("phone", p.get("phone"));
			join.put("time", p.get("time"));
			join.put("signed", false);
			joins.add(join);
			return state(1);
		} else if (a.equals("mine_join_list") || a.equals("mine_collect_list")) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject r : newestFirst(a.equals("mine_join_list") ? joins : collects)) {
				if (r.getLongValue("uid") == user.getLongValue("id") && activity(r.getLongValue("aid")) != null) {
					list.add(activity(r.getLongValue("aid")));
				}
			}
			return ok(items(page(list, intOf(p.get("num"), 10), intOf(p.get("limit"), 0)), base));
		} else if (a.equals("ahd_create")) {
			return publish(user, p, parts, base);
		} else if (a.equals("ahd_mylist")) {
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject o : newestFirst(activities)) {
				if (o.getLongValue("uid") == user.getLongValue("id") && "ymt_ahd".equals(o.getString("table_hd"))) {
					mine.add(mine(o, base));
				}
			}
			JSONObject data = new JSONObject();
			data.put("list", page(mine, 10, intOf(p.get("page"), 0)));
			return ok(data);
		}
		JSONObject o = activity(longOf(p.get("id")));
		if (o != null && o.getLongValue("uid") != user.getLongValue("id")) {
			o = null;
		}
		if (!a.equals("ahd_getinfo") && !a.equals("ahd_del")) {
			return error(1000);
		} else if (o == null) {
			return error(1005);
		} else if (a.equals("ahd_del")) {
			activities.remove(o);
			joins.removeAll(joined(o));
			collects.removeAll(find(collects, o));
			return ok(null);
		}
		JSONObject data = new JSONObject();
		data.put("name", o.getString("title"));
		data.put("starttime", o.getString("start_time"));
		data.put("endtime", o.getString("end_time"));
		data.put("reg_endtime", o.getString("reg_endtime"));
		data.put("address", o.getString("address"));
		data.put("content", content(base, o.getString("content")));
		List<JSONObject> userList = new ArrayList<JSONObject>();
		for (JSONObject j : joined(o)) {
			JSONObject u = find(users, "id", j.getString("uid"));
			JSONObject item = new JSONObject();
			item.put("username", name(u));
			item.put("avatar", u.getString("avator"));
			userList.add(item);
		}
		data.put("people_num", userList.size());
		data.put("user_list", userList);
		return ok(data);
	}

	/** Password, SMS code (creates the account on first use) or social openid. */
	private JSONObject login(Map<String, String> p) {
		JSONObject u;
		String phone = p.get("username");
		if (!isEmpty(p.get("openid"))) {
			u = find(users, "openid", p.get("openid"));
			if (u == null) {
				u = newUser("", null);
				u.put("openid", p.get("openid"));
				u.put("nickname", p.get("nickname"));
				u.put("avator", p.get("headimg"));
			}
		} else if (!isEmpty(phone) && isCode(phone, p.get("password"))) {
			smsCodes.remove(phone);
			u = find(users, "phone", phone);
			if (u == null) {
				u = newUser(phone, null);
			}
		} else {
			u = find(users, "phone", phone);
			if (u == null || isEmpty(p.get("password")) || !p.get("password").equals(u.getString("password"))) {
				JSONObject reply = error(1003);
				reply.getJSONObject("data").put("state", "3");
				return reply;
			}
		}
		JSONObject data = new JSONObject();
		data.put("state", "1");
		data.put("token", newToken(u));
		data.put("info", info(u));
		return ok(data);
	}

	/** ahd_create: new, or with an id an edit of one's own; files are stored and their keys rewritten in content. */
	private JSONObject publish(JSONObject user, Map<String, String> p, Map<String, String[]> parts, String base) {
		JSONObject o;
		if (p.containsKey("id")) {
			o = activity(longOf(p.get("id")));
			if (o == null || o.getLongValue("uid") != user.getLongValue("id")) {
				return error(1005);
			}
		} else {
			if (isEmpty(p.get("name"))) {
				return error(1002);
			}
			o = new JSONObject();
			o.put("id", ++nextActivityId);
			o.put("table_hd", "ymt_ahd");
			o.put("uid", user.getLongValue("id"));
			o.put("cid", intOf(user.getString("sid"), 0));
			o.put("created", now());
			o.put("status", 1);
			activities.add(o);
		}
		String content = p.get("content") == null ? "" : p.get("content").replace("src=\"" + base + "/", "src=\"/");
		for (Map.Entry<String, String[]> part : parts.entrySet()) {
			String name = part.getValue()[0];
			String path = "/upload/ahd/" + (++nextFile) + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg");
			try {
				files.put(path, part.getValue()[1].getBytes("ISO-8859-1"));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			if (part.getKey().equals("hd_image")) {
				o.put("img", path);
			} else {
				content = content.replace(part.getKey(), path);
			}
		}
		o.put("title", p.get("name"));
		o.put("classify", intOf(p.get("hd_type"), 1));
		o.put("latitude", p.get("latitude"));
		o.put("longitude", p.get("longitude"));
		o.put("address", p.get("address"));
		o.put("start_time", seconds(p.get("starttime")));
		o.put("end_time", seconds(p.get("endtime")));
		o.put("reg_endtime", seconds(p.get("reg_endtime")));
		o.put("recommend", intOf(p.get("allow_recommand"), 0));
		o.put("max_num", intOf(p.get("max_num"), 0));
		o.put("orderTime", p.get("orderTime"));
		List<String> times = new ArrayList<String>();
		JSONObject orderTime = p.get("orderTime") == null ? null : JSON.parseObject(p.get("orderTime"));
		if (orderTime != null && orderTime.getIntValue("isOrder") == 1) {
			for (Object item : orderTime.getJSONArray("item")) {
				times.add(String.format("%02d:00", ((JSONObject) item).getIntValue("hour")));
			}
		}
		o.put("ordertime", times);
		o.put("content", content);
		return ok(null);
	}

	/** A row of any activity list (recommend_index, activity_list, mine_*, activity_device): the union of their fields. */
	private JSONArray items(List<JSONObject> list, String base) {
		JSONArray result = new JSONArray();
		for (JSONObject o : list) {
			JSONObject item = new JSONObject();
			item.put("id", o.getLongValue("id"));
			item.put("table_hd", o.getString("table_hd"));
			item.put("title", o.getString("title"));
			item.put("start_time", o.getString("start_time"));
			item.put("starttime", o.getString("start_time"));
			item.put("address", o.getString("address"));
			item.put("signup_sum", joined(o).size());
			int order = o.getJSONArray("ordertime") == null || o.getJSONArray("ordertime").isEmpty() ? 0 : 1;
			item.put("order", order);
			item.put("type", order);
			item.put("cover", absolute(base, o.getString("img")));
			item.put("img_url", absolute(base, o.getString("img")));
			result.add(item);
		}
		return result;
	}

	private JSONObject detail(JSONObject o, JSONObject user, String base) {
		JSONObject d = new JSONObject();
		for (String key : new String[] {"title", "start_time", "end_time", "reg_endtime", "address", "ordertime"}) {
			d.put(key, o.get(key));
		}
		d.put("content", content(base, o.getString("content")));
		d.put("img_url", absolute(base, o.getString("img")));
		d.put("username", o.getLongValue("uid") > 0 ? name(find(users, "id", o.getString("uid"))) : o.getString("username"));
		JSONArray userList = new JSONArray();
		for (JSONObject j : joined(o)) {
			JSONObject u = find(users, "id", j.getString("uid"));
			JSONObject item = new JSONObject();
			item.put("username", name(u));
			item.put("headimgurl", u.getString("avator"));
			userList.add(item);
		}
		d.put("signup_sum", userList.size());
		d.put("signuped_userlist", userList);
		JSONObject join = user == null ? null : join(user, o);
		d.put("signuped", join == null ? 0 : join.getBooleanValue("signed") ? 3 : 1);
		d.put("collected", user != null && find(collects, user, o) != null ? 1 : 0);
		return d;
	}

	/** An ahd_mylist row. */
	private JSONObject mine(JSONObject o, String base) {
		JSONObject m = new JSONObject();
		m.put("id", o.getLongValue("id"));
		m.put("name", o.getString("title"));
		m.put("hd_type", o.getIntValue("classify"));
		m.put("hd_image", absolute(base, o.getString("img")));
		m.put("starttime", o.getString("start_time"));
		m.put("endtime", o.getString("end_time"));
		m.put("reg_endtime", o.getString("reg_endtime"));
		m.put("allow_recommand", o.getIntValue("recommend"));
		m.put("content", content(base, o.getString("content")));
		for (String key : new String[] {"address", "latitude", "longitude", "max_num", "orderTime", "created", "status"}) {
			m.put(key, o.get(key));
		}
		return m;
	}

	private JSONObject info(JSONObject u) {
		JSONObject info = new JSONObject();
		JSONObject community = find(communities, "cid", u.getString("sid"));
		info.put("id", u.getLongValue("id"));
		info.put("avator", u.getString("avator"));
		info.put("nickname", u.getString("nickname"));
		info.put("gender", u.getIntValue("gender"));
		info.put("phone", u.getString("phone"));
		info.put("email", u.getString("email"));
		info.put("sid", u.getIntValue("sid"));
		info.put("sqname", community == null ? "" : community.getString("name"));
		return info;
	}

	private JSONObject newUser(String phone, String password) {
		JSONObject u = new JSONObject();
		u.put("id", ++nextUserId);
		u.put("phone", phone);
		u.put("password", password);
		u.put("nickname", phone);
		u.put("gender", 1);
		u.put("email", "");
		u.put("sid", 0);
		u.put("avator", "");
		users.add(u);
		return u;
	}

	private String newToken(JSONObject u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u.getLongValue("id"));
		return token;
	}

	private JSONObject userByToken(String token) {
		Long id = token == null ? null : tokens.get(token);
		return id == null ? null : find(users, "id", String.valueOf(id));
	}

	private void sendSms(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		System.out.println("SMS " + phone + " " + code);
	}

	private boolean isCode(String phone, String code) {
		return code != null && code.equals(smsCodes.get(phone));
	}

	private JSONObject activity(long id) {
		return find(activities, "id", String.valueOf(id));
	}

	/** Activities bound to the beacons of this uuid whose major and minor, written one after the other, make position. */
	private List<JSONObject> bound(String uuid, String position) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object b : beacons) {
			JSONObject beacon = (JSONObject) b;
			if (beacon.getString("uuid").equalsIgnoreCase(uuid)
					&& ("" + beacon.getIntValue("major") + beacon.getIntValue("minor")).equals(position)) {
				for (Object id : beacon.getJSONArray("activities")) {
					JSONObject o = activity(((Number) id).longValue());
					if (o != null && !list.contains(o)) {
						list.add(o);
					}
				}
			}
		}
		return list;
	}

	private JSONObject join(JSONObject user, JSONObject o) {
		return find(joins, user, o);
	}

	private List<JSONObject> joined(JSONObject o) {
		return find(joins, o);
	}

	private JSONObject record(JSONObject user, JSONObject o) {
		JSONObject r = new JSONObject();
		r.put("uid", user.getLongValue("id"));
		r.put("aid", o.getLongValue("id"));
		return r;
	}

	private static JSONObject find(JSONArray records, JSONObject user, JSONObject o) {
		for (JSONObject r : find(records, o)) {
			if (r.getLongValue("uid") == user.getLongValue("id")) {
				return r;
			}
		}
		return null;
	}

	private static List<JSONObject> find(JSONArray records, JSONObject o) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object r : records) {
			if (((JSONObject) r).getLongValue("aid") == o.getLongValue("id")) {
				list.add((JSONObject) r);
			}
		}
		return list;
	}

	private static JSONObject find(JSONArray array, String key, String value) {
		for (Object o : array) {
			if (value != null && value.equals(((JSONObject) o).getString(key))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private static List<JSONObject> newestFirst(JSONArray array) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : array) {
			list.add(0, (JSONObject) o);
		}
		return list;
	}

	private static List<JSONObject> page(List<JSONObject> list, int num, int page) {
		int from = Math.min(list.size(), num * page);
		return new ArrayList<JSONObject>(list.subList(from, Math.min(list.size(), from + num)));
	}

	/** An activity of community 0, or of 1 (the whole city, the area list's first entry), belongs to every community; no cid, or cid 1, means all. */
	private static boolean inCommunity(JSONObject o, String cid) {
		int c = intOf(cid, 0);
		return c <= 1 || o.getIntValue("cid") <= 1 || o.getIntValue("cid") == c;
	}

	/** time: 0 all, 1 starting today, 2 within 7 days, 3 within 30 days. */
	private static boolean inTime(JSONObject o, int time) {
		if (time == 0 || o.getString("start_time") == null) {
			return time == 0;
		}
		long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(o.getString("start_time").substring(0, 10)));
		return days >= 0 && days < (time == 1 ? 1 : time == 2 ? 7 : 31);
	}

	private static String name(JSONObject u) {
		return isEmpty(u.getString("nickname")) ? u.getString("phone") : u.getString("nickname");
	}

	private static String absolute(String base, String url) {
		return url == null ? "" : url.startsWith("/") ? base + url : url;
	}

	private static String content(String base, String content) {
		return content == null ? "" : content.replace("src=\"/", "src=\"" + base + "/");
	}

	/** The app sends "yyyy-MM-dd HH:mm" and reads back "yyyy-MM-dd HH:mm:ss". */
	private static String seconds(String time) {
		return time != null && time.length() == 16 ? time + ":00" : time;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static int intOf(String s, int fallback) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	private static long longOf(String s) {
		return intOf(s, 0);
	}

	private static JSONObject ok(Object data) {
		JSONObject reply = new JSONObject();
		reply.put("error_code", 0);
		if (data != null) {
			reply.put("data", data);
		}
		return reply;
	}

	private static JSONObject state(int state) {
		JSONObject data = new JSONObject();
		data.put("state", state);
		return ok(data);
	}

	/** Errors carry their text in data.message too (forget_password and reset_password show it). */
	private static JSONObject error(int code) {
		JSONObject data = new JSONObject();
		data.put("message", ERRORS.get(code));
		JSONObject reply = new JSONObject();
		reply.put("error_code", code);
		reply.put("data", data);
		return reply;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void parseForm(String form, Map<String, String> params) throws IOException {
		if (form == null) {
			return;
		}
		for (String pair : form.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				params.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
			}
		}
	}

	private static String decode(String s) throws IOException {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** Text parts go to params; file parts to parts as name -> {filename, bytes as ISO-8859-1 text}. */
	private static void parseMultipart(byte[] body, String boundary, Map<String, String> params,
			Map<String, String[]> parts) throws IOException {
		for (String part : new String(body, "ISO-8859-1").split("--" + boundary)) {
			int i = part.indexOf("\r\n\r\n");
			if (i < 0) {
				continue;
			}
			String headers = part.substring(0, i);
			String value = part.substring(i + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			String name = attribute(headers, "name");
			String filename = attribute(headers, "filename");
			if (filename != null) {
				parts.put(name, new String[] {filename, value});
			} else if (name != null) {
				params.put(name, new String(value.getBytes("ISO-8859-1"), "UTF-8"));
			}
		}
	}

	private static String attribute(String headers, String key) {
		int i = headers.indexOf(" " + key + "=\"");
		if (i < 0) {
			i = headers.indexOf(";" + key + "=\"");
		}
		return i < 0 ? null : headers.substring(i + key.length() + 3, headers.indexOf('"', i + key.length() + 3));
	}
}
