/*
 * Stand-in for the app's server ("eq-web", reached as http://<host>.example:8080/eq-web/...), which
 * can't be had here. It is not part of the app: tests and the start run it in the same JVM.
 *
 * A com.sun.net.httpserver.HttpServer on 127.0.0.1 and a free port; start() makes it the JVM's
 * http proxy, so every http request of the app arrives here with its absolute URL and is served by
 * the path after /eq-web/ (the host is ignored). Its data comes from seed.json beside this class,
 * the pictures from files/ beside it; requests change the data for real. Any other path answers 404.
 *
 * The https paths /sns/oauth2/access_token, /sns/oauth2/refresh_token and /sns/userinfo stand in
 * for WeChat's sign-in service (api.weixin.qq.com): start() also makes it the JVM's https proxy,
 * tunnels each CONNECT to an https server here with a certificate made at start for that host, and
 * has the JVM's https connections trust it. Its one user is seed.json's "wechatUser".
 */
package com.torsadex.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's server in small: accounts and sessions, shops, information, orders, contact records,
 * messages and favourites. Every answer is JSON with "status" "1" on success, "0" on refusal and
 * "9" when an endpoint needs a session and the request brings none.
 */
public final class BackendStub {

	private static final String PREFIX = "/eq-web/";
	private static final String FILES = PREFIX + "files/";
	private static final String WECHAT = "/sns/";
	private static final char[] STORE_PASS = "backend-stub".toCharArray();
	/** Endpoints that answer only with a live session id in the Cookie header. */
	private static final Set<String> SESSION_ONLY = new HashSet<String>(Arrays.asList(
			"favorites/listFav.do", "order/orderByPerson.do", "order/orderNoRespByBusy.do",
			"order/orderRespByBusy.do", "order/callOrderKing.do", "order/editOrderPhoneStatus.do",
			"order/editOrderKingStatus.do", "order/saveOrderKing.do"));

	private static BackendStub instance;

	private final HttpServer server;
	/** WeChat's sign-in service over TLS, reached through the CONNECT tunnel. */
	private final HttpsServer weChat;
	private final ServerSocket tunnel;
	/** Session id → the account that signed in. Kept across reset(). */
	private final Map<String, String> sessions = new HashMap<String, String>();
	/** WeChat's authorization codes used, and its tokens → the unionid they were issued for. */
	private final Set<String> usedCodes = new HashSet<String>();
	private final Map<String, String> accessTokens = new HashMap<String, String>();
	private final Map<String, String> refreshTokens = new HashMap<String, String>();
	private JSONObject data;

	/**
	 * Starts the stand-in once per JVM (later calls return the same one) and points the JVM's http
	 * and https proxies at it, with no host bypassing it.
	 */
	public static synchronized BackendStub start() {
		if (instance == null) {
			try {
				instance = new BackendStub();
			} catch (IOException e) {
				throw new IllegalStateException("backend stand-in did not start", e);
			}
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(instance.port()));
		System.setProperty("http.nonProxyHosts", "");
		// https goes to the tunnel: only WeChat's host is answered, no request leaves this machine
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(instance.tunnel.getLocalPort()));
		return instance;
	}

	private BackendStub() throws IOException {
		reset();
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		ExecutorService threads = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stub");
			t.setDaemon(true);
			return t;
		});
		server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(threads);
		SSLContext tls = weChatTls();
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		weChat = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
		weChat.setHttpsConfigurator(new HttpsConfigurator(tls));
		weChat.createContext("/", this::handle);
		weChat.setExecutor(threads);
		tunnel = new ServerSocket(0, 50, loopback);
		// The dispatcher threads take the daemon flag of the thread that starts them: a daemon
		// starter lets the JVM end while the servers still run.
		Thread starter = new Thread(() -> {
			server.start();
			weChat.start();
			threads.execute(this::acceptTunnels);
		}, "backend-stub-start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** A key and certificate for WeChat's host, made by the JDK's keytool; the JVM's clients trust only it. */
	private static SSLContext weChatTls() throws IOException {
		File store = File.createTempFile("backend-stub", ".p12");
		store.delete();
		store.deleteOnExit();
		try {
			Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
					"-genkeypair", "-alias", "wechat", "-keyalg", "EC", "-dname", "CN=api.weixin.qq.com",
					"-ext", "san=dns:api.weixin.qq.com", "-validity", "30", "-storetype", "PKCS12",
					"-keystore", store.getPath(), "-storepass", new String(STORE_PASS)).inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				keys.load(in, STORE_PASS);
			}
			KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			km.init(keys, STORE_PASS);
			TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tm.init(keys);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(km.getKeyManagers(), tm.getTrustManagers(), null);
			return tls;
		} catch (GeneralSecurityException | InterruptedException e) {
			throw new IOException("no certificate for WeChat's stand-in", e);
		}
	}

	/** The https proxy: answers each CONNECT and joins the connection to the https server. */
	private void acceptTunnels() {
		while (true) {
			try {
				Socket client = tunnel.accept();
				new Thread(() -> relay(client), "backend-stub-tunnel").start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void relay(Socket client) {
		try (Socket c = client; Socket tls = new Socket(InetAddress.getByName("127.0.0.1"), weChat.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			int last = 0;
			while (last != 0x0d0a0d0a) { // up to the blank line that ends the request's head
				int b = in.read();
				if (b < 0) {
					return;
				}
				last = (last << 8) | b;
			}
			c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			Thread up = new Thread(() -> copy(in, tls), "backend-stub-tunnel");
			up.setDaemon(true);
			up.start();
			copy(tls.getInputStream(), c);
		} catch (IOException e) {
			// the client went away
		}
	}

	private static void copy(InputStream from, Socket to) {
		try {
			from.transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// either side closed
		}
	}

	/** Reloads the seed data (sessions stay open). */
	public synchronized void reset() {
		try (InputStream in = BackendStub.class.getResourceAsStream("seed.json")) {
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("seed.json unreadable", e);
		}
	}

	/** The live data, one JSONArray per collection; lock on this stub while reading it. */
	public synchronized JSONObject data() {
		return data;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	// ------------------------------------------------------------------ transport

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path != null && path.startsWith(WECHAT)) {
				JSONObject answer;
				try {
					synchronized (this) {
						answer = weChat(path.substring(WECHAT.length()), query(ex.getRequestURI().getRawQuery()));
					}
				} catch (JSONException e) {
					throw new IOException(e);
				}
				send(ex, answer);
			} else if (path == null || !path.startsWith(PREFIX)) {
				ex.sendResponseHeaders(404, -1);
			} else if (path.startsWith(FILES)) {
				serveFile(ex, path.substring(FILES.length()));
			} else {
				JSONObject answer;
				try {
					String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
					JSONObject in = body.isEmpty() ? new JSONObject() : new JSONObject(body);
					synchronized (this) {
						answer = route(path.substring(PREFIX.length()), in, ex);
					}
				} catch (JSONException e) {
					answer = fail("0", "请求格式错误");
				}
				send(ex, answer);
			}
		} finally {
			ex.close();
		}
	}

	/** The answer as JSON; 404 when there is none. */
	private static void send(HttpExchange ex, JSONObject answer) throws IOException {
		if (answer == null) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** The query string's pairs, decoded. */
	private static Map<String, String> query(String raw) {
		Map<String, String> pairs = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				pairs.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return pairs;
	}

	private void serveFile(HttpExchange ex, String name) throws IOException {
		InputStream in = name.isEmpty() || name.contains("/") || name.contains("..") ? null
				: BackendStub.class.getResourceAsStream("files/" + name);
		if (in == null) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		byte[] bytes;
		try (InputStream is = in) {
			bytes = is.readAllBytes();
		}
		ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "application/octet-stream");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	/** The account of the session named in the Cookie header, or null. */
	private String sessionUser(HttpExchange ex) {
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		for (int i = 0; cookies != null && i < cookies.size(); i++) {
			for (String part : cookies.get(i).split("[;,]")) {
				String p = part.trim();
				if (p.startsWith("JSESSIONID=") && sessions.containsKey(p.substring(11))) {
					return sessions.get(p.substring(11));
				}
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ endpoints

	private JSONObject route(String p, JSONObject in, HttpExchange ex) throws JSONException {
		switch (p) {
			case "login/notSsoLogin/login.do": return login(in, ex);
			case "shop/notSsoLogin/getShopDetail.do": return shopDetail(in);
			case "shop/notSsoLogin/searchShop.do": return searchShop(in);
			case "shop/notSsoLogin/recommHot.do": return recommHot(in);
			case "info/notSsoLogin/list.do": return infoList(in);
			case "message/notSsoLogin/bindJpush.do": return bindJpush(in);
			case "message/notSsoLogin/pushToWX.do": return pushToWX(in);
			case "message/listMessage.do": return listMessage(in);
			default: break;
		}
		if (!SESSION_ONLY.contains(p)) {
			return null;
		}
		String user = sessionUser(ex);
		if (user == null) {
			return fail("9", "请先登录");
		}
		switch (p) {
			case "favorites/listFav.do": return listFav(user, in);
			case "order/orderByPerson.do": return ordersOf(user, in);
			case "order/orderNoRespByBusy.do": return shopOrders(in, false);
			case "order/orderRespByBusy.do": return shopOrders(in, true);
			case "order/callOrderKing.do": return contactsOf(in);
			case "order/editOrderPhoneStatus.do": return markCalled("orders", in);
			case "order/editOrderKingStatus.do": return markCalled("contacts", in);
			default: return saveOrderKing(in);
		}
	}

	// ------------------------------------------------------------------ WeChat's sign-in service

	/**
	 * oauth2/access_token by a code not used before, oauth2/refresh_token by a refresh token issued
	 * here, userinfo by an access token issued here; anything else answers WeChat's error.
	 */
	private JSONObject weChat(String p, Map<String, String> q) throws JSONException {
		switch (p) {
			case "oauth2/access_token": {
				// appid, secret and grant_type go unchecked here, while WeChat's own service
				// requires them.
				String code = q.getOrDefault("code", "");
				if (code.isEmpty() || !usedCodes.add(code)) {
					return weChatError(40029, "invalid code");
				}
				String refresh = UUID.randomUUID().toString().replace("-", "");
				refreshTokens.put(refresh, data.optString("wechatUser"));
				return accessToken(refresh);
			}
			case "oauth2/refresh_token": {
				String refresh = q.getOrDefault("refresh_token", "");
				return refreshTokens.containsKey(refresh) ? accessToken(refresh)
						: weChatError(40030, "invalid refresh_token");
			}
			case "userinfo": {
				// Only access_token is read; WeChat's userinfo also takes openid, which this stub
				// ignores.
				String unionid = accessTokens.get(q.getOrDefault("access_token", ""));
				JSONObject user = unionid == null ? null : find("customers", "userAccount", unionid);
				if (user == null) {
					return weChatError(40001, "invalid credential");
				}
				JSONObject out = new JSONObject().put("nickname", user.optString("userShortName"))
						.put("headimgurl", user.optString("userImgUrl")).put("unionid", unionid);
				for (String k : new String[] {"openid", "sex", "province", "city", "country"}) {
					out.put(k, user.opt(k));
				}
				return out;
			}
			default:
				return null;
		}
	}

	/** A new access token for the user of that refresh token. */
	private JSONObject accessToken(String refresh) throws JSONException {
		String unionid = refreshTokens.get(refresh);
		JSONObject user = find("customers", "userAccount", unionid);
		String access = UUID.randomUUID().toString().replace("-", "");
		// Access tokens here never expire, despite expires_in 7200; WeChat's own lapse after that
		// many seconds.
		accessTokens.put(access, unionid);
		return new JSONObject().put("access_token", access).put("expires_in", 7200).put("refresh_token", refresh)
				.put("openid", user == null ? "" : user.optString("openid")).put("scope", "snsapi_userinfo")
				.put("unionid", unionid);
	}

	private static JSONObject weChatError(int code, String msg) throws JSONException {
		return new JSONObject().put("errcode", code).put("errmsg", msg);
	}

	/** userType 1: a seller with password; userType 0: a WeChat customer by unionid, added when new. */
	private JSONObject login(JSONObject in, HttpExchange ex) throws JSONException {
		String type = in.optString("userType");
		String account = arg(in, "userAccount");
		JSONObject out = new JSONObject();
		if ("1".equals(type)) {
			JSONObject seller = find("sellers", "userAccount", account);
			if (seller == null || !seller.optString("userPassword").equals(in.optString("userPassword"))) {
				return fail("0", "账号或密码错误");
			}
			for (String k : new String[] {"id", "userAccount", "userPhone", "userShortName", "userImgUrl"}) {
				out.put(k, seller.optString(k));
			}
		} else if ("0".equals(type) && !account.isEmpty()) {
			JSONObject customer = find("customers", "userAccount", account);
			if (customer == null) {
				customer = new JSONObject().put("userAccount", account).put("userShortName", arg(in, "userShortName"))
						.put("userPhone", "").put("userImgUrl", "")
						.put("openid", "o" + UUID.randomUUID().toString().replace("-", "").substring(0, 20));
				data.getJSONArray("customers").put(customer);
			}
			for (String k : new String[] {"userAccount", "userShortName", "userPhone", "userImgUrl", "openid"}) {
				out.put(k, customer.optString(k));
			}
		} else {
			return fail("0", "未知的用户类型");
		}
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, account);
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
		return ok(out);
	}

	private JSONObject shopDetail(JSONObject in) throws JSONException {
		String account = arg(in, "userAccount");
		JSONObject shop = account.isEmpty() ? null : find("shops", "userAccount", account);
		if (shop == null) {
			return fail("0", "没有该店铺");
		}
		return ok(copy(shop).put("pageNum", 1).put("pageSize", 1));
	}

	/** Shops by type, name part and district (each only when given), nearest first when a position is given. */
	private JSONObject searchShop(JSONObject in) throws JSONException {
		String type = arg(in, "shopType");
		String name = arg(in, "shopName");
		String down = arg(in, "down");
		double[] from = position(in.optJSONObject("location"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject shop : all("shops")) {
			if ((type.isEmpty() || type.equals(shop.optString("shopType")))
					&& (down.isEmpty() || down.equals(shop.optString("down")))
					&& (name.isEmpty() || shop.optString("shopShortName").contains(name)
							|| shop.optString("shopName").contains(name))) {
				JSONObject s = copy(shop);
				double[] at = position(shop.optJSONObject("location"));
				if (from != null && at != null) {
					s.put("distance", Math.round(km(from, at) * 1000) / 1000.0);
				}
				found.add(s);
			}
		}
		if (from != null) {
			found.sort(Comparator.comparingDouble(s -> s.optDouble("distance", Double.MAX_VALUE)));
		}
		return ok(page(found, in));
	}

	/** The two most viewed shops. */
	private JSONObject recommHot(JSONObject in) throws JSONException {
		List<JSONObject> shops = all("shops");
		shops.sort(Comparator.comparingLong((JSONObject s) -> s.optLong("browseNum")).reversed());
		List<JSONObject> hot = new ArrayList<JSONObject>();
		for (int i = 0; i < Math.min(2, shops.size()); i++) {
			JSONObject s = shops.get(i);
			hot.add(new JSONObject().put("id", s.optString("id")).put("shopShortName", s.optString("shopShortName"))
					.put("browseNum", s.optLong("browseNum")));
		}
		return ok(page(hot, in));
	}

	/** Information of one type (all when empty), top ones first, then newest. */
	private JSONObject infoList(JSONObject in) throws JSONException {
		String type = arg(in, "infoType");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject info : all("infos")) {
			if (type.isEmpty() || type.equals(info.optString("infoType"))) {
				found.add(copy(info));
			}
		}
		found.sort(Comparator.comparing((JSONObject i) -> !"true".equals(i.optString("top")))
				.thenComparing(Comparator.comparingLong((JSONObject i) -> i.optLong("pubTime")).reversed()));
		return ok(page(found, in));
	}

	/** Stores a message to "alias", sent by "userAccount". */
	private JSONObject bindJpush(JSONObject in) throws JSONException {
		String alias = arg(in, "alias");
		if (alias.isEmpty()) {
			return fail("0", "没有接收人");
		}
		String from = arg(in, "userAccount");
		String type = arg(in, "type");
		JSONObject shop = from.isEmpty() ? null : find("shops", "userAccount", from);
		JSONObject msg = new JSONObject().put("id", nextId("messages")).put("alias", alias).put("userAccount", from)
				.put("userShortName", nameOf(from)).put("shopId", shop == null ? "" : shop.optString("id"))
				.put("shopShortName", shop == null ? "" : shop.optString("shopShortName"))
				.put("shopPhone", arg(in, "shopPhone")).put("shopType", arg(in, "shopType"))
				.put("orderId", type.replaceAll("^\\D*", "")).put("type", type)
				.put("message", arg(in, "message")).put("sendTime", System.currentTimeMillis());
		data.getJSONArray("messages").put(msg);
		return ok(copy(msg));
	}

	/** What SendMessgeToWX pushes to a customer's WeChat: kept as a message to that account. */
	private JSONObject pushToWX(JSONObject in) throws JSONException {
		String account = arg(in, "userAccount");
		String url = arg(in, "url");
		if (account.isEmpty() || url.isEmpty()) {
			return fail("0", "缺少账号或链接");
		}
		String shopName = arg(in, "shopName");
		String orderId = url.matches(".*[?&]orderId=[^&]*.*") ? url.replaceAll(".*[?&]orderId=([^&]*).*", "$1") : "";
		JSONObject msg = new JSONObject().put("id", nextId("messages")).put("alias", account).put("userAccount", "")
				.put("userShortName", "").put("shopId", "").put("shopShortName", "").put("shopPhone", "")
				.put("shopType", "").put("orderId", orderId).put("type", "weixin")
				.put("message", shopName.isEmpty() ? url : shopName + "：" + url)
				.put("sendTime", System.currentTimeMillis());
		data.getJSONArray("messages").put(msg);
		return ok(copy(msg));
	}

	/** Messages to that account, newest first. */
	private JSONObject listMessage(JSONObject in) throws JSONException {
		String account = arg(in, "userAccount");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject m : all("messages")) {
			if (!account.isEmpty() && account.equals(m.optString("alias"))) {
				found.add(copy(m));
			}
		}
		found.sort(Comparator.comparingLong((JSONObject m) -> m.optLong("sendTime")).reversed());
		return ok(page(found, in));
	}

	/** The signed-in user's favourite shops: the shop's fields, "id" of the favourite, "shopId" of the shop. */
	private JSONObject listFav(String user, JSONObject in) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject fav : all("favorites")) {
			JSONObject shop = user.equals(fav.optString("userAccount"))
					? find("shops", "id", fav.optString("shopId")) : null;
			if (shop != null) {
				found.add(copy(shop).put("id", fav.optString("id")).put("shopId", shop.optString("id"))
						.put("shopLogoUrl", shop.optString("logoUrl")));
			}
		}
		return ok(page(found, in));
	}

	/** The signed-in customer's orders, newest first. */
	private JSONObject ordersOf(String user, JSONObject in) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject o : all("orders")) {
			if (user.equals(o.optString("userAccount"))) {
				found.add(orderView(o));
			}
		}
		return ok(page(newestFirst(found, "orderTime"), in));
	}

	/** Orders the shop has answered, or those of its type it has not answered yet. */
	private JSONObject shopOrders(JSONObject in, boolean answered) throws JSONException {
		String shopId = arg(in, "shopId");
		JSONObject shop = shopId.isEmpty() ? null : find("shops", "id", shopId);
		if (shop == null) {
			return fail("0", "没有该店铺");
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject o : all("orders")) {
			boolean hasAnswered = responders(o).contains(shopId);
			if (answered ? hasAnswered : !hasAnswered && shop.optString("shopType").equals(o.optString("shopType"))) {
				found.add(orderView(o));
			}
		}
		return ok(page(newestFirst(found, "orderTime"), in));
	}

	/** The shop's contact records, newest first. */
	private JSONObject contactsOf(JSONObject in) throws JSONException {
		String shopId = arg(in, "shopId");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject c : all("contacts")) {
			if (!shopId.isEmpty() && shopId.equals(c.optString("shopId"))) {
				found.add(copy(c));
			}
		}
		return ok(page(newestFirst(found, "updateTime"), in));
	}

	/** Marks an order (or a contact record) as called: status "1". */
	private JSONObject markCalled(String collection, JSONObject in) throws JSONException {
		String id = arg(in, "id");
		JSONObject item = id.isEmpty() ? null : find(collection, "id", id);
		if (item == null) {
			return fail("0", "没有该记录");
		}
		item.put("status", "1");
		return ok(new JSONObject().put("id", id).put("status", "1"));
	}

	/** Adds a contact record ("order king") for a shop. */
	private JSONObject saveOrderKing(JSONObject in) throws JSONException {
		String shopId = arg(in, "shopId");
		JSONObject shop = shopId.isEmpty() ? null : find("shops", "id", shopId);
		if (shop == null) {
			return fail("0", "没有该店铺");
		}
		String type = arg(in, "shopType");
		String status = arg(in, "status");
		JSONObject c = new JSONObject().put("id", nextId("contacts")).put("shopId", shopId)
				.put("shopType", type.isEmpty() ? shop.optString("shopType") : type)
				.put("kingName", arg(in, "kingName")).put("userPhone", arg(in, "userPhone"))
				.put("updateTime", System.currentTimeMillis()).put("status", status.isEmpty() ? "0" : status);
		data.getJSONArray("contacts").put(c);
		return ok(copy(c));
	}

	// ------------------------------------------------------------------ helpers

	/** An order as the app reads it: answers counted, orderStatus "1" once a shop answered. */
	private JSONObject orderView(JSONObject o) throws JSONException {
		List<String> resp = responders(o);
		JSONObject v = copy(o);
		v.remove("respShops");
		JSONObject first = resp.isEmpty() ? null : find("shops", "id", resp.get(0));
		return v.put("responseNum", String.valueOf(resp.size())).put("orderStatus", resp.isEmpty() ? "0" : "1")
				.put("shopShortName", first == null ? "" : first.optString("shopShortName"));
	}

	private static List<String> responders(JSONObject o) {
		List<String> ids = new ArrayList<String>();
		JSONArray a = o.optJSONArray("respShops");
		for (int i = 0; a != null && i < a.length(); i++) {
			ids.add(a.optString(i));
		}
		return ids;
	}

	/**
	 * One page of the list, as the app reads it: each item carries pageNum = the number of pages
	 * and pageSize = the page it is on (counted from 1). The request's pageNum (from 1) and
	 * pageSize (items per page) choose the page; a pageNum outside 1..pages answers the nearest
	 * page. Without a pageSize the data's "pageSize" holds, and without either all items are one page.
	 */
	private JSONArray page(List<JSONObject> items, JSONObject in) throws JSONException {
		int size = in.optInt("pageSize", data.optInt("pageSize", 0));
		if (size <= 0) {
			size = Math.max(items.size(), 1);
		}
		int pages = (items.size() + size - 1) / size;
		int num = Math.min(Math.max(in.optInt("pageNum", 1), 1), Math.max(pages, 1));
		JSONArray out = new JSONArray();
		for (long i = (long) (num - 1) * size; i < Math.min(items.size(), (long) num * size); i++) {
			out.put(items.get((int) i).put("pageNum", pages).put("pageSize", num));
		}
		return out;
	}

	private static List<JSONObject> newestFirst(List<JSONObject> items, String timeKey) {
		items.sort(Comparator.comparingLong((JSONObject o) -> o.optLong(timeKey)).reversed());
		return items;
	}

	/** [longitude, latitude] of a location object, or null when it has none. */
	private static double[] position(JSONObject location) {
		JSONArray p = location == null ? null : location.optJSONArray("position");
		if (p == null || p.length() < 2) {
			return null;
		}
		double lng = p.optDouble(0), lat = p.optDouble(1);
		return Double.isNaN(lng) || Double.isNaN(lat) ? null : new double[] {lng, lat};
	}

	/** Great-circle distance in km between two [longitude, latitude] points. */
	private static double km(double[] a, double[] b) {
		double dLat = Math.toRadians(b[1] - a[1]), dLng = Math.toRadians(b[0] - a[0]);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a[1]))
				* Math.cos(Math.toRadians(b[1])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** The request's text for key; "" when missing, null or "null" (the app sends String.valueOf(null)). */
	private static String arg(JSONObject in, String key) {
		String v = in.isNull(key) ? "" : in.optString(key).trim();
		return "null".equals(v) ? "" : v;
	}

	private List<JSONObject> all(String collection) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray a = data.optJSONArray(collection);
		for (int i = 0; a != null && i < a.length(); i++) {
			list.add(a.optJSONObject(i));
		}
		return list;
	}

	private JSONObject find(String collection, String key, String value) {
		for (JSONObject o : all(collection)) {
			if (value.equals(o.optString(key))) {
				return o;
			}
		}
		return null;
	}

	private String nameOf(String account) {
		JSONObject u = account.isEmpty() ? null : find("sellers", "userAccount", account);
		if (u == null && !account.isEmpty()) {
			u = find("customers", "userAccount", account);
		}
		return u == null ? "" : u.optString("userShortName");
	}

	private String nextId(String collection) {
		long max = 0;
		for (JSONObject o : all(collection)) {
			max = Math.max(max, o.optLong("id"));
		}
		return String.valueOf(max + 1);
	}

	private static JSONObject copy(JSONObject o) throws JSONException {
		return new JSONObject(o.toString());
	}

	private static JSONObject ok(Object payload) throws JSONException {
		return new JSONObject().put("status", "1").put("data", payload);
	}

	private static JSONObject fail(String status, String msg) {
		try {
			return new JSONObject().put("status", status).put("msg", msg);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
