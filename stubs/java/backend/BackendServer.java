// Stand-in for the outside services the app talks to over HTTP, which can't be had: the app's backend (API host
// api.app.example / api-dev.app.example), its stat host, its web/share pages and APK download, the Baidu reverse
// geocoder (api.map.baidu.com/geocoder) and the hotspot gateway's wifidog service (port 2060). Runs on the plain JDK
// (com.sun.net.httpserver) with fastjson; all hosts share 127.0.0.1:80 and are told apart by the Host header
// (stubs/hosts). State is kept in memory and built on stubs/seed.json; signed requests use the security stand-in's
// scheme (com.lorletec.android.lib.security.SecurityScheme).
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorletec.android.lib.security.SecurityScheme;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;

public class BackendServer {

	final JSONObject seed;
	final File seedDir;
	final ZoneId zone;
	final Map<String, JSONObject> stores = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> categories = new LinkedHashMap<String, JSONObject>();

	// ---- state
	final Map<String, String[]> smsOutbox = new HashMap<String, String[]>(); // phone -> {code, expiry sec}
	final Map<String, User> usersByPhone = new HashMap<String, User>();
	final Map<Integer, User> users = new HashMap<Integer, User>();
	final List<JSONObject> feedback = new ArrayList<JSONObject>();
	final List<JSONObject> statEvents = new ArrayList<JSONObject>();
	final Map<String, Client> clients = new HashMap<String, Client>(); // gateway clients by MAC
	int nextUserId = 1, nextOrderId = 1, nextFeedbackId = 1, nextRedPacketId = 1;

	static class User {
		int id;
		String phone, token, mac;
		final Set<String> favourites = new LinkedHashSet<String>(), thumbs = new LinkedHashSet<String>(), readMessages = new HashSet<String>();
		final Map<String, Long> memberships = new LinkedHashMap<String, Long>(); // store id -> join time
		final List<JSONObject> orders = new ArrayList<JSONObject>(), locations = new ArrayList<JSONObject>(), history = new ArrayList<JSONObject>();
		final List<JSONObject> redPackets = new ArrayList<JSONObject>(); // granted at sign-up from the seed's red_packets
	}

	static class Client {
		String mac, gwId;
		int uid;
		long onlineUntil;
	}

	static class Reply {
		int status = 200;
		String type = "application/json;charset=UTF-8";
		byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	static class Req {
		String method, host, path, rawPath, rawQuery = "", body = "";
		Map<String, String> q = new LinkedHashMap<String, String>(), p = new LinkedHashMap<String, String>();
		List<String> multi = new ArrayList<String>();
		HttpExchange ex;

		String get(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}

		String header(String k) {
			String v = ex.getRequestHeaders().getFirst(k);
			return v == null ? "" : v;
		}
	}

	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	public BackendServer(File seedFile) throws IOException {
		seed = JSON.parseObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
		seedDir = seedFile.getAbsoluteFile().getParentFile();
		zone = ZoneId.of(seed.getString("timezone") == null ? "Asia/Shanghai" : seed.getString("timezone"));
		for (Object o : seed.getJSONArray("stores")) stores.put(((JSONObject) o).getString("id"), (JSONObject) o);
		for (Object o : seed.getJSONArray("categories")) categories.put(((JSONObject) o).getString("id"), (JSONObject) o);
	}

	static volatile BackendServer running;
	HttpServer api, gw;

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? args[0] : "stubs/seed.json");
	}

	/** Starts both listeners (ports from -Dbackend.port / -Dbackend.gatewayPort, default 80 and 2060) and prints the ready line. */
	public static BackendServer start(String seedPath) throws IOException {
		long t0 = System.currentTimeMillis();
		final BackendServer s = new BackendServer(new File(seedPath));
		int apiPort = Integer.getInteger("backend.port", 80), gwPort = Integer.getInteger("backend.gatewayPort", 2060);
		String bind = System.getProperty("backend.bind", "127.0.0.1");
		s.api = HttpServer.create(new InetSocketAddress(bind, apiPort), 64);
		s.gw = HttpServer.create(new InetSocketAddress(bind, gwPort), 64);
		s.api.createContext("/", ex -> s.serve(ex, false));
		s.gw.createContext("/", ex -> s.serve(ex, true));
		s.api.setExecutor(Executors.newCachedThreadPool());
		s.gw.setExecutor(Executors.newCachedThreadPool());
		s.api.start();
		s.gw.start();
		running = s;
		System.out.println("BACKEND READY http://" + bind + ":" + apiPort + " wifidog " + bind + ":" + gwPort + " seed "
				+ seedPath + " (" + (System.currentTimeMillis() - t0) + " ms)");
		System.out.flush();
		return s;
	}

	public void stop() {
		api.stop(0);
		gw.stop(0);
		if (running == this) running = null;
	}

	/** The last code the SMS gateway delivered to a phone (its outbox), or null. */
	public static String smsCode(String phone) {
		BackendServer s = running;
		if (s == null) return null;
		synchronized (s) {
			String[] c = s.smsOutbox.get(phone);
			return c == null ? null : c[0];
		}
	}

	// ------------------------------------------------------------------ dispatch

	void serve(HttpExchange ex, boolean gateway) throws IOException {
		Reply r;
		Req req = new Req();
		try {
			req.ex = ex;
			req.method = ex.getRequestMethod();
			String host = ex.getRequestHeaders().getFirst("Host");
			req.host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
			req.rawPath = ex.getRequestURI().getRawPath();
			req.path = ex.getRequestURI().getPath();
			if (ex.getRequestURI().getRawQuery() != null) req.rawQuery = ex.getRequestURI().getRawQuery();
			req.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			parseQuery(req.rawQuery, req.q, req.multi);
			if ("POST".equalsIgnoreCase(req.method)) parseQuery(req.body, req.q, req.multi);
			req.p.putAll(req.q);
			synchronized (this) {
				r = gateway ? wifidog(req) : route(req);
			}
		} catch (Fail f) {
			r = envelope(f.code, f.getMessage(), new JSONObject());
		} catch (Exception e) {
			e.printStackTrace();
			r = new Reply(500, "application/json;charset=UTF-8", JSON.toJSONString(env(500, String.valueOf(e), new JSONObject())).getBytes(StandardCharsets.UTF_8));
		}
		System.out.println("HTTP " + req.method + " " + req.host + (gateway ? ":2060" : "") + req.rawPath
				+ (req.rawQuery.isEmpty() ? "" : "?" + req.rawQuery) + " -> " + r.status);
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(r.body);
		}
	}

	/** Splits k=v pairs on '&'; a '+' stays a '+' (the ciphertext and tokens are never form-encoded spaces). */
	static void parseQuery(String raw, Map<String, String> into, List<String> multi) {
		if (raw == null || raw.isEmpty()) return;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			String k = dec(i < 0 ? pair : pair.substring(0, i)), v = i < 0 ? "" : dec(pair.substring(i + 1));
			if (k.endsWith("[]")) multi.add(v);
			else into.put(k, v);
		}
	}

	static String dec(String s) {
		try {
			return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	Reply route(Req r) throws Exception {
		String h = r.host;
		if (h.startsWith("stat")) return stat(r);
		if (h.equals("api.map.baidu.com")) return geocoder(r);
		if (r.path.endsWith(".apk")) return apk();
		if (r.path.equals("/__sms")) { // the SMS gateway's outbox (what the phone would receive), for tests
			String[] c = smsOutbox.get(r.get("phone"));
			return c == null ? new Reply(404, "text/plain", new byte[0]) : text(c[0]);
		}
		if (r.q.containsKey("data") && r.q.containsKey("sign")) unseal(r);
		switch (r.path) {
		case "/v1/phone_number.json":
		case "/v2/phone_number.json": return phoneNumber(r);
		case "/v1/user_login.json": return login(r);
		case "/v1/user_logout.json": return logout(r);
		case "/v1/bind_token.json": return bindToken(r);
		case "/v1/pass.json": return pass(r);
		case "/v1/phone_history.json": return ok(user(r).history);
		case "/v2/update.json":
		case "/v1/update.json": return update(r);
		case "/v1/area.json": return areas(r);
		case "/v1/store_category.json": return categoryList(r);
		case "/v1/store_near_by.json": return nearBy(r);
		case "/v1/store.json": return storesByBssid(r);
		case "/v1/store_info.json":
		case "/v2/store_info.json": return storeInfo(r);
		case "/v1/recommendation.json": return recommendations(r);
		case "/v1/latest_stores.json": return latestStores(r);
		case "/v1/hot_activities.json": return hotActivities(r);
		case "/v1/store_promotion": return storePromotion(r);
		case "/v1/update_store_like_info.json": return updateLike(r);
		case "/v1/get_user_store_collections.json": return collections(r);
		case "/v1/attention_info.json": return attentions(r);
		case "/v1/apply_member.json": return applyMember(r);
		case "/v1/is_user_member.json": return ok(obj("is_member", user(r).memberships.containsKey(store(r.get("bstore_id")).getString("id"))));
		case "/v1/user_member.json": return userMember(r);
		case "/v1/marketing.json": return ok(activeCoupons(store(r.get("bstore_id"))));
		case "/v1/user_red_packet.json": return userRedPackets(r);
		case "/v1/order.json": return "list".equals(r.get("act")) ? orderList(r) : order(r);
		case "/v1/message.json":
		case "/v2/message.json": return messages(r);
		case "/v1/message_report_status.json": return messageStatus(r);
		case "/v1/feedback.json": return feedback(r);
		case "/v1/clientXYReportControl": return reportControl();
		case "/v1/clientXY.json": return locationReport(r);
		case "/v1/share": return sharePage(r);
		case "/v1/share_hd.json": return shareHdPage(r);
		case "/app_view/home.html": return storePage(r);
		default:
			return new Reply(404, "application/json;charset=UTF-8", JSON.toJSONString(env(404, "not found", new JSONObject())).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Checks sign over "path?data=..&ts=.." as sent, then decrypts data into the params ("k=v&k=v", values raw). */
	void unseal(Req r) {
		int at = r.rawQuery.lastIndexOf("&sign=");
		String signed = r.rawPath + "?" + (at < 0 ? r.rawQuery : r.rawQuery.substring(0, at));
		if (!SecurityScheme.sign(signed).equalsIgnoreCase(r.q.get("sign"))) throw new Fail(1, "签名错误");
		String plain;
		try {
			plain = SecurityScheme.aesDecrypt(r.q.get("data"));
		} catch (Exception e) {
			throw new Fail(1, "数据解密失败");
		}
		String last = null;
		for (String pair : plain.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0 && pair.substring(0, i).matches("[A-Za-z_]+")) {
				last = pair.substring(0, i);
				r.p.put(last, pair.substring(i + 1));
			} else if (last != null) { // a raw '&' inside a value (feedback text)
				r.p.put(last, r.p.get(last) + "&" + pair);
			}
		}
	}

	// ------------------------------------------------------------------ account

	Reply phoneNumber(Req r) {
		String phone = r.get("phone");
		if (!phone.matches("1\\d{10}")) throw new Fail(1, "手机号码格式不正确");
		String code = String.format("%06d", new Random().nextInt(1000000));
		long ttl = seed.getJSONObject("sms").getLongValue("ttl_seconds");
		smsOutbox.put(phone, new String[] { code, String.valueOf(now() + ttl) });
		boolean voice = "1".equals(r.get("is_voice"));
		// No text or voice call goes out: the code is only printed and kept in the outbox, where
		// tests read it through /__sms or smsCode and login checks it.
		System.out.println("SMS " + phone + " " + code + (voice ? " (voice call)" : ""));
		JSONObject data = obj("phone", phone, "expire", ttl);
		if (voice) data.put("data", obj("message", seed.getJSONObject("sms").getString("voice_message")));
		return ok(data);
	}

	Reply login(Req r) throws Exception {
		String phone = r.get("phone");
		String[] sent = smsOutbox.get(phone);
		if (sent == null || r.get("code").isEmpty() || !sent[0].equals(r.get("code"))) throw new Fail(1, "验证码错误");
		if (now() > Long.parseLong(sent[1])) throw new Fail(1, "验证码已过期，请重新获取");
		smsOutbox.remove(phone);
		User u = usersByPhone.get(phone);
		if (u == null) {
			u = new User();
			u.id = nextUserId++;
			u.phone = phone;
			usersByPhone.put(phone, u);
			users.put(u.id, u);
			grantRedPackets(u);
		}
		u.mac = r.get("mac");
		u.token = SecurityScheme.makeToken(u.id);
		return ok(obj("token", u.token, "user_id", u.id, "phone", phone));
	}

	Reply logout(Req r) {
		User u = user(r);
		u.token = null;
		for (Iterator<Client> it = clients.values().iterator(); it.hasNext();) if (it.next().uid == u.id) it.remove();
		return ok(new JSONObject());
	}

	Reply bindToken(Req r) {
		User u = user(r);
		String mac = r.get("mac").toLowerCase(), gwId = r.get("gw_id");
		if (mac.isEmpty()) throw new Fail(1, "mac为空");
		if (!gwId.equals(gw().getString("gw_id"))) throw new Fail(1, "未知的网关");
		Client c = client(mac);
		c.uid = u.id;
		c.gwId = gwId;
		JSONObject at = stores.get(gw().getString("store_id"));
		u.history.add(obj("mac", mac, "gw_id", gwId, "sys", r.get("sys"), "time", now(), "ssid", at == null ? "" : at.getString("ssid"), "name", at == null ? "" : at.getString("name")));
		return ok(obj("mac", mac, "user_id", u.id));
	}

	/** Lets a MAC (e.g. a PC scanned by QR code) through the gateway for one session. */
	Reply pass(Req r) {
		String mac = r.get("mac").toLowerCase();
		if (!mac.matches("([0-9a-f]{2}[:-]){5}[0-9a-f]{2}")) throw new Fail(1, "无效的mac地址");
		Client c = client(mac.replace('-', ':'));
		if (gw().getJSONArray("blacklist").contains(c.mac)) throw new Fail(2, "已被加入黑名单");
		c.onlineUntil = now() + gw().getLongValue("session_seconds");
		User u = users.get(parseInt(r.header("X-UID")));
		if (u != null && c.uid == 0) c.uid = u.id;
		return ok(obj("mac", c.mac, "expire", c.onlineUntil));
	}

	User user(Req r) {
		String id = r.p.containsKey("user_id") ? r.get("user_id") : r.header("X-UID");
		User u = users.get(parseInt(id));
		if (u == null || u.token == null) throw new Fail(401, "请先登录");
		return u;
	}

	User userOrNull(Req r) {
		try {
			return user(r);
		} catch (Fail f) {
			return null;
		}
	}

	// ------------------------------------------------------------------ gateway (wifidog, port 2060)

	JSONObject gw() {
		return seed.getJSONObject("gateway");
	}

	Client client(String mac) {
		Client c = clients.get(mac);
		if (c == null) {
			c = new Client();
			c.mac = mac;
			clients.put(mac, c);
		}
		return c;
	}

	/** The MAC the gateway sees for a client address (its ARP table): seeded, else derived from the address. */
	String macOf(HttpExchange ex) {
		String ip = ex.getRemoteAddress().getAddress().getHostAddress();
		String mac = gw().getJSONObject("clients").getString(ip);
		if (mac != null) return mac.toLowerCase();
		byte[] a = ex.getRemoteAddress().getAddress().getAddress();
		return String.format("02:00:%02x:%02x:%02x:%02x", a[a.length - 4], a[a.length - 3], a[a.length - 2], a[a.length - 1]);
	}

	Reply wifidog(Req r) {
		String mac = macOf(r.ex);
		Client c = client(mac);
		boolean black = gw().getJSONArray("blacklist").contains(mac);
		switch (r.path) {
		case "/wifidog/getclientmac":
			return text("mac=" + mac + "&gw_id=" + gw().getString("gw_id") + "&gw_address=" + gw().getString("gw_address"));
		case "/wifidog/firstcheck":
			return text("errCode=" + (black ? 2 : now() < c.onlineUntil ? 0 : 1));
		case "/wifidog/online": {
			int uid = SecurityScheme.tokenUid(r.get("token"));
			User u = users.get(uid);
			boolean valid = u != null && r.get("token").equals(u.token);
			if ("1".equals(r.get("logout"))) {
				if (!valid) return json(env(1, "token无效", new JSONObject()));
				c.onlineUntil = 0;
				System.out.println("WIFIDOG logout " + mac + " user " + uid);
				return json(env(0, "已下线", new JSONObject()));
			}
			if (black) return json(env(2, "已被加入黑名单", new JSONObject()));
			if (!valid) return json(env(1, "token无效", new JSONObject()));
			if (c.uid != 0 && c.uid != uid) return json(env(3, "设备已绑定其他用户", new JSONObject()));
			c.uid = uid;
			c.onlineUntil = now() + gw().getLongValue("session_seconds");
			System.out.println("WIFIDOG online " + mac + " user " + uid + " until " + c.onlineUntil);
			return json(env(0, "ok", obj("expire", c.onlineUntil)));
		}
		default:
			return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	// ------------------------------------------------------------------ app version, geocoder, stat, APK

	Reply update(Req r) throws Exception {
		JSONObject app = seed.getJSONObject("app");
		if (!r.get("soft_id").isEmpty() && parseInt(r.get("soft_id")) != app.getIntValue("soft_id")) throw new Fail(1, "未知的软件");
		if (r.get("version").isEmpty()) throw new Fail(1, "缺少版本号");
		boolean need = compareVersions(app.getString("version"), r.get("version")) > 0;
		File apk = new File(seedDir, app.getString("apk_file"));
		JSONObject info = obj("version", app.getString("version"), "url", apk.isFile() ? app.getString("url") : "",
				"md5", apk.isFile() ? md5(Files.readAllBytes(apk.toPath())) : "", "is_force", app.getBooleanValue("is_force"),
				"is_manual_2", app.getBooleanValue("is_manual_2"), "desc", app.getString("desc"), "pre_script", "",
				"pre_script_md5", "", "post_script", "", "post_script_md5", "");
		return ok(obj("need_update", need, "update_info", info));
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("[.-]"), y = b.split("[.-]");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? parseInt(x[i]) : 0, i < y.length ? parseInt(y[i]) : 0);
			if (d != 0) return d;
		}
		return 0;
	}

	Reply apk() throws IOException {
		File apk = new File(seedDir, seed.getJSONObject("app").getString("apk_file"));
		if (!apk.isFile()) return new Reply(404, "text/plain", new byte[0]);
		return new Reply(200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
	}

	/** Reverse geocoder: the city of the seed area nearest to location=lat,lng. */
	Reply geocoder(Req r) {
		String[] ll = r.get("location").split(",");
		if (ll.length != 2) return json(obj("status", 1, "msg", "location参数错误"));
		double lat = Double.parseDouble(ll[0].trim()), lng = Double.parseDouble(ll[1].trim());
		JSONObject best = null;
		double bestD = Double.MAX_VALUE;
		// Any point maps to the nearest seeded area by great-circle distance, however far away it
		// is, where Baidu's geocoder resolves the actual address.
		for (Object o : seed.getJSONArray("areas")) {
			JSONObject a = (JSONObject) o;
			double d = distance(lat, lng, a.getDoubleValue("lat"), a.getDoubleValue("lng"));
			if (d < bestD) {
				bestD = d;
				best = a;
			}
		}
		// District, street and street number always come back empty, where Baidu's geocoder fills
		// them in for the point.
		JSONObject comp = obj("city", best.getString("name"), "province", best.getString("province"), "district", "", "street", "", "street_number", "");
		return json(obj("status", "OK", "result", obj("location", obj("lng", lng, "lat", lat), "formatted_address",
				best.getString("province") + best.getString("name"), "addressComponent", comp, "cityCode", parseInt(best.getString("id")))));
	}

	Reply stat(Req r) {
		if (r.path.equals("/__stat")) return json(statEvents);
		JSONObject e = new JSONObject();
		e.putAll(r.q);
		e.put("time", now());
		statEvents.add(e);
		System.out.println("STAT " + r.rawQuery);
		return text("ok");
	}

	// ------------------------------------------------------------------ areas, categories, stores

	Reply areas(Req r) {
		JSONArray out = new JSONArray();
		for (Object o : seed.getJSONArray("areas")) {
			JSONObject a = (JSONObject) o;
			boolean hasStore = false;
			for (JSONObject s : stores.values()) hasStore |= a.getString("id").equals(s.getString("area_id"));
			if ("1".equals(r.get("current_store")) && !hasStore) continue;
			out.add(obj("id", a.getString("id"), "name", a.getString("name"), "attentionstatus", 0, "userheaderimgurl", "", "merchantid", ""));
		}
		return ok(out);
	}

	Reply categoryList(Req r) {
		JSONArray out = new JSONArray();
		for (JSONObject c : categories.values())
			if (r.get("pid").isEmpty() || r.get("pid").equals(c.getString("pid"))) out.add(obj("id", c.getString("id"), "name", c.getString("name"), "pid", c.getString("pid")));
		return ok(out);
	}

	/** The top-level category a store belongs to. */
	String catPid(JSONObject s) {
		JSONObject c = categories.get(s.getString("cat_id"));
		return c == null || "0".equals(c.getString("pid")) ? s.getString("cat_id") : c.getString("pid");
	}

	JSONObject store(String id) {
		JSONObject s = stores.get(id);
		if (s == null) throw new Fail(1, "商家不存在");
		return s;
	}

	int thumbCount(JSONObject s) {
		int n = s.getIntValue("thumb_up_base");
		for (User u : users.values()) if (u.thumbs.contains(s.getString("id"))) n++;
		return n;
	}

	int collectionCount(JSONObject s) {
		int n = s.getIntValue("collection_base");
		for (User u : users.values()) if (u.favourites.contains(s.getString("id"))) n++;
		return n;
	}

	List<JSONObject> activePromotions(JSONObject s) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : s.getJSONArray("promotions")) {
			JSONObject p = (JSONObject) o;
			if (secs(p.getString("start")) <= now() && now() <= until(p.getString("end"))) out.add(p);
		}
		return out;
	}

	JSONObject promotionItem(JSONObject p) {
		return obj("id", p.getString("id"), "title", p.getString("title"), "content", p.getString("content"), "image", p.getString("image"),
				"recommend", p.getBooleanValue("recommend"), "start_at", secs(p.getString("start")), "end_at", until(p.getString("end")));
	}

	/** A store as the client's WifiItem reads it. */
	JSONObject wifiItem(JSONObject s, String localMac) {
		List<JSONObject> promos = activePromotions(s);
		JSONObject promo = null;
		if (!promos.isEmpty()) {
			JSONObject p = promos.get(0);
			promo = obj("id", p.getString("id"), "bstore_id", s.getString("id"), "bstore_name", s.getString("name"), "title", p.getString("title"),
					"content", p.getString("content"), "gift_share", p.getString("gift_share"), "image", p.getString("image"),
					"start_at", secs(p.getString("start")), "end_at", until(p.getString("end")));
		}
		JSONObject w = obj("hotpotId", parseInt(s.getString("id")), "SSID", s.getString("ssid"), "name", s.getString("name"),
				"address", s.getString("address"), "LocalMAC", localMac, "thumb", s.getString("thumb"), "x", String.valueOf(s.getDoubleValue("lng")),
				"y", String.valueOf(s.getDoubleValue("lat")), "hotpotType", 1, "message", promo == null ? "" : promo.getString("title"),
				"WifiPortalUrl", s.getString("portal"), "router", true, "id", s.getString("id"), "intro", s.getString("intro"),
				"product_number", s.getJSONArray("products").size(), "praise_number", thumbCount(s), "collection_number", collectionCount(s),
				"has_promotion", promo != null, "cat_id", s.getString("cat_id"), "cat_pid", catPid(s), "mac", s.getJSONArray("mac"),
				"tag", s.getJSONArray("tag"));
		if (promo != null) w.put("promotion", promo);
		return w;
	}

	/** Stores by distance from x (lng), y (lat); area_id and cat_id/cat_pid filter; all=1 drops the radius limit. */
	Reply nearBy(Req r) {
		double x = Double.parseDouble(r.get("x")), y = Double.parseDouble(r.get("y"));
		double radius = seed.getDoubleValue("nearby_radius_m");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject s : stores.values()) {
			if (!r.get("area_id").isEmpty() && !r.get("area_id").equals(s.getString("area_id"))) continue;
			if (!r.get("cat_id").isEmpty() && !r.get("cat_id").equals(s.getString("cat_id"))) continue;
			if (!r.get("cat_pid").isEmpty() && !r.get("cat_pid").equals(catPid(s))) continue;
			double d = distance(y, x, s.getDoubleValue("lat"), s.getDoubleValue("lng"));
			if (!"1".equals(r.get("all")) && d > radius) continue;
			JSONObject w = wifiItem(s, s.getJSONArray("mac").getString(0));
			w.put("distance", Math.round(d));
			out.add(w);
		}
		Collections.sort(out, (a, b) -> Long.compare(a.getLongValue("distance"), b.getLongValue("distance")));
		return ok(obj("list", out));
	}

	/** POST from=mac&data[]=bssid...: the merchants owning those BSSIDs. */
	Reply storesByBssid(Req r) {
		JSONArray out = new JSONArray();
		for (JSONObject s : stores.values()) {
			for (String bssid : r.multi) {
				if (containsIgnoreCase(s.getJSONArray("mac"), bssid)) {
					out.add(wifiItem(s, bssid.toLowerCase()));
					break;
				}
			}
		}
		return ok(out);
	}

	/** Store detail; on /v2 is_member is the user's membership, on /v1 whether the store has a membership scheme. */
	Reply storeInfo(Req r) {
		JSONObject s = store(r.get("id"));
		User u = userOrNull(r);
		String id = s.getString("id");
		JSONArray promos = new JSONArray();
		for (Object o : s.getJSONArray("promotions")) if (until(((JSONObject) o).getString("end")) >= now()) promos.add(promotionItem((JSONObject) o));
		JSONArray products = new JSONArray();
		for (Object o : s.getJSONArray("products")) products.add(productItem((JSONObject) o));
		JSONArray coupons = activeCoupons(s);
		boolean member = r.path.startsWith("/v2") ? u != null && u.memberships.containsKey(id) : s.getBooleanValue("membership");
		return ok(obj("id", id, "thumb", s.getString("thumb"), "name", s.getString("name"), "address", s.getString("address"),
				"phone", s.getString("phone"), "y", String.valueOf(s.getDoubleValue("lat")), "x", String.valueOf(s.getDoubleValue("lng")),
				"intro", s.getString("intro"), "is_thumb_up", u != null && u.thumbs.contains(id), "thumb_up_count", thumbCount(s),
				"tag", s.getJSONArray("tag"), "promotions", promos, "products", products, "story", s.getJSONObject("story"),
				"is_collection", u != null && u.favourites.contains(id), "is_member", member, "marketing_count", String.valueOf(coupons.size()),
				"marketing", coupons, "wechat_public_id", s.getString("wechat_public_id"), "wechat_public", s.getString("wechat_public"),
				"web_site", s.getString("web_site"), "web_title", s.getString("web_title")));
	}

	JSONObject productItem(JSONObject p) {
		return obj("id", p.getString("id"), "title", p.getString("title"), "image", p.getString("image"), "desc", p.getString("desc"),
				"price", p.getString("price"), "update_time", secs(p.getString("updated")));
	}

	List<JSONObject> storesInCity(String cityId) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject s : stores.values()) if (cityId.isEmpty() || "null".equals(cityId) || cityId.equals(s.getString("area_id"))) out.add(s);
		return out;
	}

	Reply recommendations(Req r) {
		JSONArray out = new JSONArray();
		String city = r.get("city_id");
		for (Object o : seed.getJSONArray("recommendations")) {
			JSONObject rec = (JSONObject) o;
			if (!city.isEmpty() && !"null".equals(city) && !city.equals(rec.getString("area_id"))) continue;
			String jump = rec.getString("jumpUrl");
			if (rec.getIntValue("jumpType") == 3) { // jumpUrl carries the promotion itself
				for (JSONObject s : stores.values())
					for (Object p : s.getJSONArray("promotions"))
						if (((JSONObject) p).getString("id").equals(rec.getString("promotion_id"))) {
							JSONObject item = promotionItem((JSONObject) p);
							item.put("bstore_id", s.getString("id"));
							jump = item.toJSONString();
						}
			}
			out.add(obj("id", rec.getString("id"), "jumpType", rec.getIntValue("jumpType"), "jumpUrl", jump, "title", rec.getString("title"), "thumb", rec.getString("thumb")));
		}
		return ok(out);
	}

	Reply latestStores(Req r) {
		List<JSONObject> list = storesInCity(r.get("city_id"));
		Collections.sort(list, (a, b) -> Long.compare(secs(b.getString("opened")), secs(a.getString("opened"))));
		JSONArray out = new JSONArray();
		for (JSONObject s : list.subList(0, Math.min(5, list.size())))
			out.add(obj("id", s.getString("id"), "jumpUrl", "", "name", s.getString("name"), "thumb", s.getString("thumb"),
					"latitude", String.valueOf(s.getDoubleValue("lat")), "longitude", String.valueOf(s.getDoubleValue("lng"))));
		return ok(out);
	}

	JSONObject activity(JSONObject s, JSONObject p) {
		return obj("id", p.getString("id"), "title", p.getString("title"), "content", p.getString("content"), "thumb", p.getString("image"),
				"jumpUrl", "", "start_time", secs(p.getString("start")), "end_time", until(p.getString("end")), "update_time", secs(p.getString("start")),
				"latitude", String.valueOf(s.getDoubleValue("lat")), "longitude", String.valueOf(s.getDoubleValue("lng")),
				"bstore_id", s.getString("id"), "bstore_name", s.getString("name"));
	}

	Reply hotActivities(Req r) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject s : storesInCity(r.get("city_id"))) for (JSONObject p : activePromotions(s)) out.add(activity(s, p));
		Collections.sort(out, (a, b) -> Long.compare(b.getLongValue("start_time"), a.getLongValue("start_time")));
		return ok(out);
	}

	Reply storePromotion(Req r) {
		JSONObject s = store(r.get("bstore_id"));
		for (Object o : s.getJSONArray("promotions"))
			if (((JSONObject) o).getString("id").equals(r.get("id"))) return ok(promotionItem((JSONObject) o));
		throw new Fail(1, "活动不存在");
	}

	// ------------------------------------------------------------------ favourites, thumbs, memberships

	Reply updateLike(Req r) {
		User u = user(r);
		String id = store(r.get("id")).getString("id");
		switch (r.get("oper_type")) {
		case "1": u.favourites.add(id); break;
		case "2": u.favourites.remove(id); break;
		case "3": u.thumbs.add(id); break;
		case "4": u.thumbs.remove(id); break;
		default: throw new Fail(1, "oper_type错误");
		}
		return ok(obj("id", id, "is_collection", u.favourites.contains(id), "is_thumb_up", u.thumbs.contains(id),
				"collection_number", collectionCount(stores.get(id)), "thumb_up_count", thumbCount(stores.get(id))));
	}

	Reply collections(Req r) {
		JSONArray out = new JSONArray();
		for (String id : user(r).favourites) {
			JSONObject s = stores.get(id), c = categories.get(s.getString("cat_id"));
			out.add(obj("id", id, "name", s.getString("name"), "thumb", s.getString("thumb"), "type", parseInt(s.getString("cat_id")),
					"type_name", c == null ? "" : c.getString("name"), "address", s.getString("address")));
		}
		return ok(out);
	}

	/** Feed of the followed (collected) stores: their running activities (type 1) and products (type 2), newest first. */
	Reply attentions(Req r) {
		User u = user(r);
		List<JSONObject> feed = new ArrayList<JSONObject>();
		for (String id : u.favourites) {
			JSONObject s = stores.get(id);
			JSONArray acts = new JSONArray(), prods = new JSONArray();
			long actTime = 0, prodTime = 0;
			for (JSONObject p : activePromotions(s)) {
				acts.add(activity(s, p));
				actTime = Math.max(actTime, secs(p.getString("start")));
			}
			for (Object o : s.getJSONArray("products")) {
				prods.add(productItem((JSONObject) o));
				prodTime = Math.max(prodTime, secs(((JSONObject) o).getString("updated")));
			}
			JSONObject base = obj("id", id, "thumb", s.getString("thumb"), "name", s.getString("name"),
					"latitude", String.valueOf(s.getDoubleValue("lat")), "longitude", String.valueOf(s.getDoubleValue("lng")));
			if (!acts.isEmpty()) {
				JSONObject e = new JSONObject(new LinkedHashMap<String, Object>(base));
				e.put("type", 1);
				e.put("publish_time", actTime);
				e.put("activity_info", acts);
				e.put("newly_products", new JSONArray());
				feed.add(e);
			}
			if (!prods.isEmpty()) {
				JSONObject e = new JSONObject(new LinkedHashMap<String, Object>(base));
				e.put("type", 2);
				e.put("publish_time", prodTime);
				e.put("activity_info", new JSONArray());
				e.put("newly_products", prods);
				feed.add(e);
			}
		}
		Collections.sort(feed, (a, b) -> Long.compare(b.getLongValue("publish_time"), a.getLongValue("publish_time")));
		return ok(page(feed, parseInt(r.get("page_no")), 10));
	}

	Reply applyMember(Req r) {
		User u = user(r);
		JSONObject s = store(r.get("bstore_id"));
		if (!s.getBooleanValue("membership")) throw new Fail(1, "该商家暂未开通会员");
		if (u.memberships.containsKey(s.getString("id"))) throw new Fail(1, "您已经是该商家的会员");
		u.memberships.put(s.getString("id"), now());
		return envelope(0, "添加成功", obj("bstore_id", s.getString("id"), "is_member", true));
	}

	Reply userMember(Req r) {
		User u = user(r);
		JSONArray out = new JSONArray();
		for (Map.Entry<String, Long> m : u.memberships.entrySet()) {
			JSONObject s = stores.get(m.getKey());
			out.add(obj("id", s.getString("id"), "thumb", s.getString("thumb"), "name", s.getString("name"), "address", s.getString("address"),
					"tag", s.getJSONArray("tag"), "visit_time", m.getValue(), "use_member", s.getBooleanValue("membership")));
		}
		return ok(out);
	}

	// ------------------------------------------------------------------ coupons and orders

	JSONObject coupon(JSONObject m) {
		return obj("id", m.getString("id"), "title", m.getString("title"), "intro", m.getString("intro"), "start_at", secs(m.getString("start")) * 1000,
				"end_at", until(m.getString("end")) * 1000, "thumb", m.getString("thumb"), "period", m.getJSONObject("period"),
				"privilege", m.getJSONObject("privilege"), "create_time", String.valueOf(secs(m.getString("created"))),
				"update_time", String.valueOf(secs(m.getString("updated"))), "total_limit", m.getString("total_limit"),
				"day_limit", m.getString("day_limit"), "event_day", m.getString("event_day"));
	}

	/** The store's marketing rules that have not ended. */
	JSONArray activeCoupons(JSONObject s) {
		JSONArray out = new JSONArray();
		for (Object o : s.getJSONArray("marketing")) if (until(((JSONObject) o).getString("end")) >= now()) out.add(coupon((JSONObject) o));
		return out;
	}

	/** Whether a rule applies right now: within its dates and, for period type 2, on its weekdays and hours. */
	boolean usableNow(JSONObject m) {
		if (now() < secs(m.getString("start")) || now() > until(m.getString("end"))) return false;
		JSONObject period = m.getJSONObject("period");
		if (!"2".equals(period.getString("type"))) return true;
		JSONObject v = period.getJSONObject("value");
		ZonedDateTime t = ZonedDateTime.now(zone);
		if (!v.getJSONArray("period_day").contains(String.valueOf(t.getDayOfWeek().getValue()))) return false;
		String from = v.getString("period_time_start"), to = v.getString("period_time_end");
		if (from == null || from.isEmpty() || to == null || to.isEmpty()) return true;
		LocalTime lt = t.toLocalTime();
		return !lt.isBefore(LocalTime.parse(from)) && !lt.isAfter(LocalTime.parse(to));
	}

	/** Discount in yuan of a rule on an amount, by the rule's thresholds (type 1 cut, type 2 rate in 折, "-1" = max). */
	static double discount(JSONObject privilege, double amount) {
		JSONObject v = privilege.getJSONObject("value");
		List<Integer> bases = new ArrayList<Integer>();
		for (String k : v.keySet()) if (!"-1".equals(k)) bases.add(parseInt(k));
		Collections.sort(bases);
		Integer hit = null;
		for (int b : bases) if (amount > b - 0.01) hit = b;
		if (hit == null || amount <= 0) return 0;
		double value = Double.parseDouble(v.getString(String.valueOf(hit)));
		if ("1".equals(privilege.getString("type"))) return value;
		if (!"2".equals(privilege.getString("type"))) return 0;
		double d = (100 - value * 10) * amount / 100;
		return v.containsKey("-1") && Double.parseDouble(v.getString("-1")) > 0 ? Math.min(d, Double.parseDouble(v.getString("-1"))) : d;
	}

	int uses(User u, String marketingId, boolean today) {
		int n = 0;
		String day = LocalDate.now(zone).toString();
		for (JSONObject o : u.orders)
			if (marketingId.equals(o.getString("marketing_id")) && (!today || day.equals(o.getString("day")))) n++;
		return n;
	}

	boolean withinLimits(User u, JSONObject m) {
		int total = parseInt(m.getString("total_limit")), daily = parseInt(m.getString("day_limit"));
		return (total <= 0 || uses(u, m.getString("id"), false) < total) && (daily <= 0 || uses(u, m.getString("id"), true) < daily);
	}

	/** Whether a rule gives this cut (cents, one cent of slack) on some part of the amount org, and not above its cut on the whole. */
	static boolean cutOnPart(JSONObject privilege, long org, long cut) {
		if (cut > Math.round(discount(privilege, org / 100.0) * 100) + 1) return false;
		JSONObject v = privilege.getJSONObject("value");
		List<Long> parts = new ArrayList<Long>(Arrays.asList(org));
		for (String k : v.keySet()) {
			if ("-1".equals(k)) continue;
			parts.add(parseLong(k) * 100); // the least part that reaches this threshold
			double rate = (100 - Double.parseDouble(v.getString(k)) * 10) / 100;
			if ("2".equals(privilege.getString("type")) && rate > 0) parts.add(Math.round(cut / rate)); // the part this rate cuts so
		}
		for (long part : parts)
			if (part > 0 && part <= org && Math.abs(Math.round(discount(privilege, part / 100.0) * 100) - cut) <= 1) return true;
		return false;
	}

	/**
	 * act=gent_order: price_org and price in cents. The price must be price_org less the cut of the named
	 * marketing rule (or, with none named, of none or of one of the store's rules usable now), less any red packet;
	 * the cut may be the rule's on a part of the bill (the part left out, 不参与优惠金额, is not sent); one cent of
	 * slack covers the client's rounding. An order with price_coupon / price_red_packet goes to online payment and
	 * stays unpaid; one without is settled at the counter.
	 */
	Reply order(Req r) {
		if (!"gent_order".equals(r.get("act"))) throw new Fail(1, "act错误");
		User u = user(r);
		JSONObject s = store(r.get("bstore_id"));
		long org = cents(r.get("price_org")), price = cents(r.get("price"));
		// price_coupon / price_red_packet, when sent, are the amounts after the coupon and after the red packet
		long coupon = cents(r.get("price_coupon")), afterPacket = cents(r.get("price_red_packet"));
		if (org <= 0) throw new Fail(1, "请输入消费金额");
		JSONObject packet = null;
		for (JSONObject p : u.redPackets) if (p.getString("id").equals(r.get("user_red_packet_id"))) packet = p;
		if (!r.get("user_red_packet_id").isEmpty() && packet == null) throw new Fail(1, "红包不可用");
		long packetAmount = packet == null ? 0 : parseLong(packet.getString("amount")), cutUsed = 0;
		if (afterPacket != 0 && Math.abs(afterPacket - price) > 1) throw new Fail(1, "订单金额与优惠不符");
		String mid = r.get("marketing_id");
		JSONObject used = null;
		boolean matched = mid.isEmpty() && (coupon == 0 || Math.abs(coupon - org) <= 1) && Math.abs(price - (org - packetAmount)) <= 1; // no rule used
		long cut = coupon != 0 ? org - coupon : org - packetAmount - price; // the rule's cut, as the sent fields give it
		for (Object o : matched ? new JSONArray() : s.getJSONArray("marketing")) {
			JSONObject m = (JSONObject) o;
			if (!mid.isEmpty() && !mid.equals(m.getString("id"))) continue;
			if (!usableNow(m) || !withinLimits(u, m)) continue;
			if (Math.abs(price - (org - cut - packetAmount)) <= 1 && cutOnPart(m.getJSONObject("privilege"), org, cut)) {
				matched = true;
				used = m;
				cutUsed = cut;
				break;
			}
		}
		if (!matched) throw new Fail(1, "订单金额与优惠不符");
		if (packet != null && !packetUsable(packet, org - cutUsed, used != null, s.getString("id"))) throw new Fail(1, "红包不可用");
		if (packet != null) packet.put("used", now());
		int seq = nextOrderId++;
		String key = String.format("%s%06d", LocalDate.now(zone).toString().replace("-", ""), seq);
		String token = md5((key + u.id + price).getBytes(StandardCharsets.UTF_8));
		JSONObject o = obj("id", String.valueOf(seq), "order_key", key, "order_bid", key, "bstore_id", s.getString("id"), "bstore_name", s.getString("name"),
				"price_org", org / 100.0, "price", price / 100.0, "channel", r.get("channel").isEmpty() ? "0" : r.get("channel"),
				"status", (r.get("price_coupon") + r.get("price_red_packet")).isEmpty() ? 1 : 0, "create_time", now(), "marketing_id", used == null ? "" : used.getString("id"), "day", LocalDate.now(zone).toString());
		u.orders.add(o);
		System.out.println("ORDER " + key + " user " + u.id + " store " + s.getString("id") + " " + org + " -> " + price);
		return ok(obj("id", seq, "order_key", key, "order_bid", key, "has_red_packet", 0, "token", token, "price", price / 100.0));
	}

	/** Gives a new user the seed's red_packets, each valid from start_days for days days. */
	void grantRedPackets(User u) {
		JSONArray grants = seed.getJSONArray("red_packets");
		for (Object o : grants == null ? new JSONArray() : grants) {
			JSONObject g = (JSONObject) o;
			long start = now() + g.getLongValue("start_days") * 86400;
			u.redPackets.add(obj("id", String.valueOf(nextRedPacketId++), "title", g.getString("title"), "amount", g.getString("amount"),
					"min_amount", g.getString("min_amount"), "with_coupon", g.getBooleanValue("with_coupon"), "bstore_ids", g.getString("bstore_ids"),
					"start_at", start, "end_at", start + g.getLongValue("days") * 86400));
		}
	}

	/** Status 1 usable (unused and within its time), 2 used or expired. */
	int packetStatus(JSONObject p) {
		return p.containsKey("used") || now() > p.getLongValue("end_at") || now() < p.getLongValue("start_at") ? 2 : 1;
	}

	boolean packetUsable(JSONObject p, long amount, boolean withCoupon, String storeId) {
		String stores = p.getString("bstore_ids");
		return packetStatus(p) == 1 && amount >= parseLong(p.getString("min_amount")) && (!withCoupon || p.getBooleanValue("with_coupon"))
				&& (stores == null || stores.isEmpty() || Arrays.asList(stores.split(",")).contains(storeId));
	}

	/** The user's red packets of one status (1 usable, 2 used or expired), newest first, paged by page and page_size. */
	Reply userRedPackets(Req r) {
		User u = user(r);
		int status = parseInt(r.get("status"));
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = u.redPackets.size() - 1; i >= 0; i--) {
			JSONObject p = u.redPackets.get(i);
			if (status != 0 && packetStatus(p) != status) continue;
			JSONObject o = new JSONObject(new LinkedHashMap<String, Object>(p));
			o.remove("used");
			o.put("status", packetStatus(p));
			out.add(o);
		}
		int size = parseInt(r.get("page_size"));
		return ok(page(out, parseInt(r.get("page")), size > 0 ? size : 10));
	}

	/** An amount in cents, as whole or decimal text ("1234" or "1234.00"); 0 when absent. */
	static long cents(String s) {
		try {
			return Math.round(Double.parseDouble(s.trim()));
		} catch (Exception e) {
			return 0;
		}
	}

	/** The user's orders, newest first; price_org and price in cents, as they were placed. */
	Reply orderList(Req r) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		List<JSONObject> orders = user(r).orders;
		for (int i = orders.size() - 1; i >= 0; i--) {
			JSONObject o = orders.get(i);
			out.add(obj("order_key", o.getString("order_key"), "bstore_id", o.getString("bstore_id"), "bstore_name", o.getString("bstore_name"),
					"price_org", Math.round(o.getDoubleValue("price_org") * 100), "price", Math.round(o.getDoubleValue("price") * 100), "channel", o.getString("channel"),
					"status", o.getIntValue("status"), "create_time", o.getLongValue("create_time")));
		}
		return ok(page(out, parseInt(r.get("page")), 10));
	}

	// ------------------------------------------------------------------ messages, feedback, location

	/** The messages already sent to a user: to all, to a store's members, or to its followers; not revoked. */
	List<JSONObject> inbox(User u) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : seed.getJSONArray("messages")) {
			JSONObject m = (JSONObject) o;
			String to = m.getString("to"), sid = m.getString("store_id");
			if (secs(m.getString("send")) > now() || m.getBooleanValue("revoked")) continue;
			if ("members".equals(to) && !u.memberships.containsKey(sid)) continue;
			if ("followers".equals(to) && !u.favourites.contains(sid)) continue;
			out.add(m);
		}
		return out;
	}

	/** send_time is the client's watermark (seconds): with count=1 the number of unread newer messages, else them grouped by store. */
	Reply messages(Req r) {
		User u = user(r);
		long since = parseLong(r.get("send_time"));
		long latest = since;
		List<JSONObject> fresh = new ArrayList<JSONObject>();
		for (JSONObject m : inbox(u)) {
			if (secs(m.getString("send")) <= since) continue;
			fresh.add(m);
			latest = Math.max(latest, secs(m.getString("send")));
		}
		if ("1".equals(r.get("count"))) {
			int n = 0;
			for (JSONObject m : fresh) if (!u.readMessages.contains(m.getString("id"))) n++;
			return ok(obj("send_time", latest, "number", n));
		}
		Map<String, JSONArray> byStore = new LinkedHashMap<String, JSONArray>();
		for (JSONObject m : fresh) {
			JSONArray list = byStore.get(m.getString("store_id"));
			if (list == null) byStore.put(m.getString("store_id"), list = new JSONArray());
			list.add(obj("id", m.getIntValue("id"), "title", m.getString("title"), "content", m.getString("content"),
					"assc_link_type", m.getString("assc_link_type"), "assc_link_value", m.getString("assc_link_value"),
					"image_path", m.getString("image_path"), "send_time", secs(m.getString("send")), "is_read", u.readMessages.contains(m.getString("id"))));
		}
		JSONArray msg = new JSONArray();
		for (Map.Entry<String, JSONArray> e : byStore.entrySet()) {
			JSONObject s = stores.get(e.getKey());
			Long visit = u.memberships.get(e.getKey());
			msg.add(obj("message", e.getValue(), "store_info", obj("id", parseLong(s.getString("id")), "name", s.getString("name"), "thumb", s.getString("thumb"),
					"address", s.getString("address"), "visit_time", visit == null ? 0 : visit, "has_promotion", !activePromotions(s).isEmpty(), "tag", s.getJSONArray("tag"))));
		}
		JSONArray revoke = new JSONArray();
		for (Object o : seed.getJSONArray("messages")) if (((JSONObject) o).getBooleanValue("revoked")) revoke.add(((JSONObject) o).getString("id"));
		return ok(obj("msg", msg, "revoke", revoke, "send_time", latest));
	}

	/** Marks messages read: id (or ids, comma separated); status 0 marks unread again. */
	Reply messageStatus(Req r) {
		User u = user(r);
		String ids = r.get("ids").isEmpty() ? r.get("id") : r.get("ids");
		if (ids.isEmpty()) throw new Fail(1, "缺少消息id");
		for (String id : ids.split(",")) {
			if ("0".equals(r.get("status"))) u.readMessages.remove(id.trim());
			else u.readMessages.add(id.trim());
		}
		return ok(obj("read", u.readMessages.size()));
	}

	Reply feedback(Req r) {
		if (r.get("content").trim().isEmpty()) throw new Fail(1, "请填写反馈内容");
		int like = parseInt(r.get("likeIndex"));
		if (like < 1 || like > 5) throw new Fail(1, "请选择满意度");
		JSONObject f = obj("id", nextFeedbackId++, "user_id", r.get("user_id"), "likeIndex", like, "content", r.get("content"),
				"contact", r.get("contact"), "time", now());
		feedback.add(f);
		System.out.println("FEEDBACK " + f.toJSONString());
		return ok(obj("id", f.getIntValue("id")));
	}

	/** Today's reporting window in epoch seconds, from the seed's local hours. */
	Reply reportControl() {
		JSONObject c = seed.getJSONObject("report_control");
		LocalDate d = LocalDate.now(zone);
		long from = d.atTime(LocalTime.parse(c.getString("from"))).atZone(zone).toEpochSecond();
		long to = d.atTime(LocalTime.parse(c.getString("to"))).atZone(zone).toEpochSecond();
		return ok(obj("start_time", from, "end_time", to, "interval", c.getLongValue("interval")));
	}

	Reply locationReport(Req r) {
		User u = user(r);
		double x = Double.parseDouble(r.get("x")), y = Double.parseDouble(r.get("y"));
		if (Math.abs(x) > 180 || Math.abs(y) > 90) throw new Fail(1, "坐标错误");
		u.locations.add(obj("x", x, "y", y, "time", now()));
		return ok(obj("count", u.locations.size()));
	}

	// ------------------------------------------------------------------ web pages

	Reply sharePage(Req r) {
		User u = users.get(parseInt(r.get("user_id")));
		String who = u == null ? "" : u.phone.substring(0, 3) + "****" + u.phone.substring(7);
		return html("邀请你使用", "<p>" + esc(who) + " 邀请你一起免费上网。</p><p><a href=\"" + esc(seed.getJSONObject("app").getString("url")) + "\">下载客户端</a></p>");
	}

	/** type 1: a store's promotion; type 2: a coupon (marketing rule). */
	Reply shareHdPage(Req r) {
		String id = r.get("id");
		for (JSONObject s : stores.values()) {
			for (Object o : s.getJSONArray("1".equals(r.get("type")) ? "promotions" : "marketing")) {
				JSONObject p = (JSONObject) o;
				if (p.getString("id").equals(id))
					return html(p.getString("title"), "<h2>" + esc(s.getString("name")) + "</h2><p>" + esc(p.getString("1".equals(r.get("type")) ? "content" : "intro"))
							+ "</p><p>" + esc(p.getString("start")) + " ~ " + esc(p.getString("end")) + "</p>");
			}
		}
		return html("活动不存在", "<p>活动不存在或已结束</p>");
	}

	Reply storePage(Req r) {
		JSONObject s = stores.get(r.get("id"));
		if (s == null) return html("商家不存在", "<p>商家不存在</p>");
		StringBuilder b = new StringBuilder("<h2>" + esc(s.getString("name")) + "</h2><p>" + esc(s.getString("address")) + "</p><p>"
				+ esc(s.getString("intro")) + "</p><ul>");
		for (JSONObject p : activePromotions(s)) b.append("<li>").append(esc(p.getString("title"))).append("</li>");
		return html(s.getString("name"), b.append("</ul>").toString());
	}

	// ------------------------------------------------------------------ helpers

	static Reply html(String title, String body) {
		return new Reply(200, "text/html;charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
				+ "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static JSONObject env(int code, String msg, Object data) {
		return obj("errCode", code, "errMsg", msg, "data", data);
	}

	static Reply envelope(int code, String msg, Object data) {
		return json(env(code, msg, data));
	}

	static Reply ok(Object data) {
		return envelope(0, "ok", data);
	}

	static Reply json(Object o) {
		return new Reply(200, "application/json;charset=UTF-8", JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8));
	}

	static Reply text(String s) {
		return new Reply(200, "text/plain;charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
	}

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(new LinkedHashMap<String, Object>());
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	static <T> List<T> page(List<T> all, int page, int size) {
		int from = Math.max(0, (Math.max(page, 1) - 1) * size);
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
	}

	static boolean containsIgnoreCase(JSONArray a, String v) {
		for (Object o : a) if (String.valueOf(o).equalsIgnoreCase(v)) return true;
		return false;
	}

	long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** "yyyy-MM-dd" or "yyyy-MM-dd HH:mm" in the seed's zone, to epoch seconds. */
	long secs(String date) {
		if (date == null || date.isEmpty()) return 0;
		LocalDateTime t = date.length() > 10 ? LocalDateTime.parse(date, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
				: LocalDate.parse(date).atStartOfDay();
		return t.atZone(zone).toEpochSecond();
	}

	/** An end date: a plain day lasts to its end. */
	long until(String date) {
		return secs(date) + (date != null && date.length() == 10 ? 86399 : 0);
	}

	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static String md5(byte[] b) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
