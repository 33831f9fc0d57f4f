package com.prilavia.date.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for the app's backend (the API host of ApiUrls.getApiHost()): a small in-memory server on
 * 127.0.0.1, run in the same JVM by the tests and the start. Every answer is computed from what it holds.
 * Contract: shared/notes/server.md. It prints what it does.
 */
public class ReplacementServer {

	private static ReplacementServer shared;
	private final HttpServer http;
	private String clientVersion = "0.0.0";
	private String upgradeDescription = "";
	private byte[] updateFile = new byte[0];
	private String wallpaperVersion = "0";
	private byte[] wallpaper = new byte[0];

	/**
	 * The server of this JVM, at the port of the host setting (system property prilavia.host, which the
	 * app reads once), started on first use; later calls get it back emptied.
	 */
	public static synchronized ReplacementServer shared() throws IOException {
		if (shared == null) {
			shared = new ReplacementServer(URI.create(System.getProperty("prilavia.host")).getPort());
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

	private synchronized void reset() {
		setUpgrade("0.0.0", "", new byte[0]);
		setWallpaper("0", new byte[0]);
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
					.put("upgrade", envelope(upgrade))
					.put("splashwallpaper", envelope(splash));
			log("combinePull " + exchange.getRequestURI().getQuery() + ": version " + clientVersion
					+ ", wallpaper " + wallpaperVersion);
			send(exchange, 200, "application/json; charset=utf-8",
					envelope(result).toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private synchronized void image(HttpExchange exchange) throws IOException {
		boolean found = exchange.getRequestURI().getPath().equals("/img/splash.jpg") && wallpaper.length > 0;
		log("image " + exchange.getRequestURI().getPath() + (found ? "" : ": not found"));
		send(exchange, found ? 200 : 404, "image/png", found ? wallpaper : new byte[0]);
	}

	private synchronized void download(HttpExchange exchange) throws IOException {
		boolean found = exchange.getRequestURI().getPath().endsWith("-" + clientVersion + ".apk");
		log("download " + exchange.getRequestURI().getPath() + (found ? ", " + updateFile.length + " bytes" : ": not found"));
		send(exchange, found ? 200 : 404, "application/vnd.android.package-archive", found ? updateFile : new byte[0]);
	}

	private static JSONObject envelope(Object result) throws JSONException {
		return new JSONObject().put("code", 0).put("ret", 0).put("message", "").put("apver", "1.0")
				.put("result", result).put("other", 0);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.getResponseHeaders().set("Cache-Control", "no-store");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static void log(String line) {
		System.out.println("[server] " + line);
	}
}
