package com.prilavia.date.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's backend (the API host of ApiUrls.getApiHost()): a small in-memory server on
 * 127.0.0.1, run in the same JVM by the tests and the start. Every answer is computed from what it holds:
 * the members of seed.json beside this file and what earlier calls stored. Contract: shared/notes/server.md.
 * It prints what it does, and each verification code it issues, as an SMS would carry it.
 */
public class ReplacementServer {

	/** One API path: answers a call with the app's envelope (see ok and fail). */
	public interface Endpoint {
		JSONObject answer(Call call) throws Exception;
	}

	private static ReplacementServer shared;
	private final HttpServer http;
	private String clientVersion = "0.0.0";
	private String upgradeDescription = "";
	private byte[] updateFile = new byte[0];
	private String wallpaperVersion = "0";
	private byte[] wallpaper = new byte[0];
	/** Members by id, in the order they joined. */
	public final Map<Integer, User> users = new LinkedHashMap<>();
	/** Session cookie value to member id. */
	private final Map<String, Integer> sessions = new HashMap<>();
	/** The verification code last issued for each phone. */
	public final Map<String, String> captchas = new HashMap<>();
	private final Map<Integer, User.Photo> photos = new HashMap<>();
	private Integer lastLogin;
	private int nextId;
	private final Random random = new Random();

	/**
	 * The server of this JVM, at the port of the host setting (system property prilavia.host, which the
	 * app reads once), started on first use; later calls get it back with only its seed data.
	 */
	public static synchronized ReplacementServer shared() throws IOException {
		if (shared == null) {
			// a test class of another sandbox may hold the port: its server goes first
			Object other = System.getProperties().get(ReplacementServer.class.getName());
			if (other instanceof Runnable) {
				((Runnable) other).run();
			}
			shared = new ReplacementServer(URI.create(System.getProperty("prilavia.host")).getPort());
			System.getProperties().put(ReplacementServer.class.getName(), (Runnable) ReplacementServer::stop);
		} else {
			shared.reset();
		}
		return shared;
	}

	private ReplacementServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/user/combinePull", this::combinePull);
		http.createContext("/img/", this::image);
		http.createContext("/download/", this::download);
		AccountApi.register(this);
		RegisterApi.register(this);
		ServiceApi.register(this);
		SearchApi.register(this);
		QuestionApi.register(this);
		TarotApi.register(this);
		ProfileApi.register(this);
		ChatApi.register(this);
		CertificationApi.register(this);
		reset();
		http.start();
		log("listening on " + getUrl());
	}

	public String getUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Takes the server down; the next shared() starts it again. */
	public static synchronized void stop() {
		if (shared != null) {
			shared.http.stop(0);
			shared = null;
			log("stopped");
		}
	}

	private synchronized void reset() throws IOException {
		setUpgrade("0.0.0", "", new byte[0]);
		setWallpaper("0", new byte[0]);
		users.clear();
		sessions.clear();
		captchas.clear();
		photos.clear();
		lastLogin = null;
		nextId = 10001;
		try (InputStream in = ReplacementServer.class.getResourceAsStream("seed.json")) {
			JSONArray seed = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("users");
			for (int i = 0; i < seed.length(); i++) {
				JSONObject entry = seed.getJSONObject(i);
				User user = addUser(entry.getString("mobile"), entry.getString("password"), entry.getString("kind"),
						entry.getJSONObject("profile"));
				user.isPhone = entry.optInt("isPhone");
				JSONArray colours = entry.optJSONArray("photos");
				for (int p = 0; colours != null && p < colours.length(); p++) {
					User.Photo photo = addPhoto(user, solidJpeg(Color.decode(colours.getString(p))));
					if (p == 0) {
						user.mainPhotoId = photo.id;
					}
				}
			}
			ServiceApi.seed(this, seed);
			SearchApi.seed(this, seed);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** Adds a member with the next free id. */
	public synchronized User addUser(String mobile, String password, String kind, JSONObject profile) {
		User user = new User(nextId++, mobile, password, kind, profile);
		users.put(user.id, user);
		return user;
	}

	/** The member with this phone or partner account name, or null. */
	public synchronized User findUser(String mobile) {
		for (User user : users.values()) {
			if (user.mobile.equals(mobile)) {
				return user;
			}
		}
		return null;
	}

	/** Keeps a picture as the member's newest photo. */
	public synchronized User.Photo addPhoto(User user, byte[] image) {
		User.Photo photo = new User.Photo(nextId++, image);
		photos.put(photo.id, photo);
		user.photos.add(photo);
		return photo;
	}

	/** Issues a six-digit verification code for a phone and prints it, as the SMS would carry it. */
	public synchronized String issueCaptcha(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		captchas.put(mobile, code);
		log("verification code for " + mobile + ": " + code);
		return code;
	}

	/** Opens a session for the member; its cookie goes out with the answer of this call. */
	public synchronized void logIn(Call call, User user) {
		String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Integer.toHexString(user.id);
		sessions.put(token, user.id);
		lastLogin = user.id;
		call.exchange.getResponseHeaders().set("Set-Cookie", "XQAuthCookie=" + token + "; Path=/");
		call.user = user;
	}

	/** Serves a path of the API: parses the call, finds its session, answers in JSON. */
	public void api(String path, Endpoint endpoint) {
		http.createContext(path, exchange -> {
			JSONObject answer;
			synchronized (this) {
				Call call = new Call(this, exchange);
				try {
					answer = endpoint.answer(call);
				} catch (Exception e) {
					e.printStackTrace();
					answer = fail(500, String.valueOf(e));
				}
				log(exchange.getRequestMethod() + " " + path + " " + call.params + (call.user == null ? "" : " as " + call.user.id) + ": "
						+ answer.optInt("code") + "/" + answer.optInt("ret") + " " + answer.optString("message"));
			}
			send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		});
	}

	/** One web page of the app's web views: its HTML, computed from the call. */
	public interface Page {
		String html(Call call) throws Exception;
	}

	/** Serves a web page at a path; a page that sets a Location header is a redirect there. */
	public void page(String path, Page page) {
		http.createContext(path, exchange -> {
			String html;
			synchronized (this) {
				Call call = new Call(this, exchange);
				try {
					html = page.html(call);
				} catch (Exception e) {
					e.printStackTrace();
					html = "<html><body>" + e + "</body></html>";
				}
				log(exchange.getRequestMethod() + " " + path + " " + call.params + (call.user == null ? "" : " as " + call.user.id));
			}
			send(exchange, exchange.getResponseHeaders().containsKey("Location") ? 302 : 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		});
	}

	/** The member of a session cookie value, or null. */
	public synchronized User sessionUser(String token) {
		Integer id = sessions.get(token);
		return id == null ? null : users.get(id);
	}

	/** One request to the API: its parameters (decoded), its member, and an uploaded file if any. */
	public static class Call {
		public final HttpExchange exchange;
		public final Map<String, String> params = new LinkedHashMap<>();
		/** The member of the session cookie (an upload comes without one: the last login's member). */
		public User user;
		public byte[] upload;

		Call(ReplacementServer server, HttpExchange exchange) throws IOException {
			this.exchange = exchange;
			String query = exchange.getRequestURI().getRawQuery();
			if (query == null && exchange.getRequestURI().getRawPath().contains("&")) {
				query = exchange.getRequestURI().getRawPath().substring(exchange.getRequestURI().getRawPath().indexOf('&') + 1);
			}
			putPairs(query);
			String cookie = exchange.getRequestHeaders().getFirst("Cookie");
			if (cookie != null && cookie.contains("XQAuthCookie=")) {
				String token = cookie.substring(cookie.indexOf("XQAuthCookie=") + 13).split(";")[0].trim();
				Integer id = server.sessions.get(token);
				user = id == null ? null : server.users.get(id);
			}
			if ("POST".equals(exchange.getRequestMethod())) {
				upload = multipartFile(exchange);
				String type = exchange.getRequestHeaders().getFirst("Content-Type");
				if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
					putPairs(new String(upload, StandardCharsets.UTF_8));
				}
				if (user == null && server.lastLogin != null) {
					user = server.users.get(server.lastLogin);
				}
			}
		}

		/** Puts the pairs of a query string or form body, decoded, into params. */
		private void putPairs(String query) throws IOException {
			for (String pair : query == null ? new String[0] : query.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					String value = URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
					if (value.matches(".*%[0-9A-Fa-f]{2}.*")) {
						value = URLDecoder.decode(value, "UTF-8");
					}
					params.put(pair.substring(0, equals), value);
				}
			}
		}

		public String param(String name) {
			return params.containsKey(name) ? params.get(name) : "";
		}
	}

	/** The first file part of a multipart body, or the whole body when it is no multipart. */
	private static byte[] multipartFile(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
		}
		byte[] body = bytes.toByteArray();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.contains("boundary=")) {
			return body;
		}
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd > 0 && part.substring(0, headEnd).contains("filename=")) {
				String content = part.substring(headEnd + 4);
				if (content.endsWith("\r\n")) {
					content = content.substring(0, content.length() - 2);
				}
				return content.getBytes(StandardCharsets.ISO_8859_1);
			}
		}
		return new byte[0];
	}

	/** The success envelope. */
	public static JSONObject ok(Object result, Object other) throws JSONException {
		return new JSONObject().put("code", 0).put("ret", 0).put("message", "").put("apver", "1.0")
				.put("result", result == null ? "" : result).put("other", other == null ? 0 : other);
	}

	/** The failure envelope: code 1, a detail code and the message the app shows. */
	public static JSONObject fail(int ret, String message) {
		try {
			return new JSONObject().put("code", 1).put("ret", ret).put("message", message).put("apver", "1.0")
					.put("result", "").put("other", 0);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The newest client version the server offers, its release notes and its file. */
	public synchronized void setUpgrade(String version, String description, byte[] file) {
		clientVersion = version;
		upgradeDescription = description;
		updateFile = file;
	}

	/** The splash wallpaper and its version. */
	public synchronized void setWallpaper(String version, byte[] image) {
		wallpaperVersion = version;
		wallpaper = image;
	}

	private synchronized void combinePull(HttpExchange exchange) throws IOException {
		try {
			JSONObject upgrade = new JSONObject().put("version", clientVersion)
					.put("description", upgradeDescription)
					.put("url", getUrl() + "/download/prilavia-date-" + clientVersion + ".apk");
			JSONObject splash = new JSONObject().put("version", wallpaperVersion)
					.put("images", getUrl() + "/img/splash.jpg?v=" + wallpaperVersion);
			JSONObject result = new JSONObject()
					.put("upgrade", ok(upgrade, null))
					.put("splashwallpaper", ok(splash, null));
			log("combinePull " + exchange.getRequestURI().getQuery() + ": version " + clientVersion
					+ ", wallpaper " + wallpaperVersion);
			send(exchange, 200, "application/json; charset=utf-8",
					ok(result, null).toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** /img/splash.jpg, and each photo at /img/ID_N_N.jpg in all three sizes. */
	private synchronized void image(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] image = new byte[0];
		if (path.equals("/img/splash.jpg")) {
			image = wallpaper;
		} else if (path.matches("/img/\\d+_\\d+_\\d+\\.jpg")) {
			User.Photo photo = photos.get(Integer.parseInt(path.substring(5, path.indexOf('_'))));
			image = photo == null ? image : photo.image;
		}
		log("image " + path + (image.length > 0 ? "" : ": not found"));
		send(exchange, image.length > 0 ? 200 : 404, "image/jpeg", image);
	}

	private synchronized void download(HttpExchange exchange) throws IOException {
		boolean found = exchange.getRequestURI().getPath().endsWith("-" + clientVersion + ".apk");
		log("download " + exchange.getRequestURI().getPath() + (found ? ", " + updateFile.length + " bytes" : ": not found"));
		send(exchange, found ? 200 : 404, "application/vnd.android.package-archive", found ? updateFile : new byte[0]);
	}

	/** A small JPEG of one colour: the seed members' photos. */
	static byte[] solidJpeg(Color colour) throws IOException {
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				image.setRGB(x, y, colour.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.getResponseHeaders().set("Cache-Control", "no-store");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static void log(String line) {
		System.out.println("[server] " + line);
	}
}
