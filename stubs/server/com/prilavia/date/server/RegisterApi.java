package com.prilavia.date.server;

import static com.prilavia.date.server.ReplacementServer.fail;
import static com.prilavia.date.server.ReplacementServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.Date;
import java.util.Map;
import java.util.Scanner;

/**
 * The replacement server's registration and profile steps (server.md 4.2, 4.4): verification codes,
 * a new account with its session, the first profile, the head photo, profile fields, binding a phone, a physical card.
 */
final class RegisterApi {

	/** Parameters that travel with a call and are no profile field. */
	private static final String NOT_PROFILE = "channel apver client deviceId deviceType";

	private RegisterApi() {
	}

	static void register(ReplacementServer server) {
		server.api("/register/captcha", call -> captcha(server, call));
		server.api("/register/register", call -> newUser(server, call));
		server.api("/register/base", call -> store(server, call));
		server.api("/user/setbasic", call -> store(server, call));
		server.api("/register/photo", call -> photo(server, call));
		server.api("/prilavia/capcheck", call -> bindPhone(server, call));
		server.api("/card/verify", call -> card(server, call));
	}

	private static JSONObject captcha(ReplacementServer server, ReplacementServer.Call call) throws Exception {
		if (!call.param("mobile").matches("1\\d{10}")) {
			return fail(10035, "请输入正确的手机号").put("result", 0);
		}
		server.issueCaptcha(call.param("mobile"));
		return ok(0, null);
	}

	/** The code last sent to the phone, used up by a match. */
	private static boolean codeMatches(ReplacementServer server, ReplacementServer.Call call) {
		String code = server.captchas.get(call.param("mobile"));
		return code != null && code.equals(call.param("captcha")) && server.captchas.remove(call.param("mobile")) != null;
	}

	/** A new phone account with an empty profile and its session. */
	private static JSONObject newUser(ReplacementServer server, ReplacementServer.Call call) throws Exception {
		if (server.findUser(call.param("mobile")) != null) {
			return fail(10030, "该手机号已注册");
		}
		if (!codeMatches(server, call)) {
			return fail(10015, "验证码错误");
		}
		JSONObject profile = new JSONObject().put("nickName", "").put("birthday", "1900-01-01 00:00:00").put("city", "")
				.put("accountType", 0).put("isVip", false).put("isRealname", false)
				.put("longitude", call.param("longitude")).put("latitude", call.param("latitude"))
				.put("registerTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		User user = server.addUser(call.param("mobile"), call.param("password"), "date", profile);
		server.logIn(call, user);
		return ok(user.toJson(server.getUrl()), null);
	}

	/** Keeps each profile field the call carries: numbers as numbers, the birthday with its age, a city with its name. */
	private static JSONObject store(ReplacementServer server, ReplacementServer.Call call) throws Exception {
		if (call.user == null) {
			return fail(10, "用户未登录");
		}
		JSONObject profile = call.user.profile;
		for (Map.Entry<String, String> field : call.params.entrySet()) {
			String name = field.getKey();
			String value = field.getValue();
			if (NOT_PROFILE.contains(name)) {
				continue;
			}
			if (name.equals("birthday")) {
				// the app's screens send a month or day of one digit unpadded (1990-3-8)
				if (!value.matches("\\d{4}-\\d{1,2}-\\d{1,2}(\\D.*)?")) {
					return fail(200060, "出生日期不正确");
				}
				String[] date = value.split("\\D");
				LocalDate day = LocalDate.of(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]));
				profile.put("birthday", day + " 00:00:00").put("age", Period.between(day, LocalDate.now()).getYears());
			} else if (name.equals("city") || name.equals("homeTown") || name.equals("registered")) {
				profile.put(name, value).put(name + "Zh", cityName(value));
			} else {
				profile.put(name, value.matches("-?\\d{1,9}") ? (Object) Integer.valueOf(value) : value);
			}
		}
		return ok(call.user.toJson(server.getUrl()), null);
	}

	/** The upload becomes the member's main photo; its address goes back in other.photoUrl. */
	private static JSONObject photo(ReplacementServer server, ReplacementServer.Call call) throws Exception {
		if (call.user == null || call.upload == null || call.upload.length == 0) {
			return fail(200010, "图片上传失败");
		}
		User.Photo photo = server.addPhoto(call.user, call.upload);
		call.user.mainPhotoId = photo.id;
		JSONObject user = call.user.toJson(server.getUrl());
		return ok(new JSONObject().put("photoInfo", user.getJSONArray("photoInfo")).put("mainPhoto", user.getString("mainPhoto")),
				new JSONObject().put("photoUrl", User.photoUrl(server.getUrl(), photo.id, 200)));
	}

	/** A partner account's phone, checked by its code, is bound to the session's member. */
	private static JSONObject bindPhone(ReplacementServer server, ReplacementServer.Call call) throws Exception {
		if (call.user == null) {
			return fail(10, "用户未登录");
		}
		if (!codeMatches(server, call)) {
			return fail(10015, "验证码错误");
		}
		call.user.isPhone = 0;
		call.user.profile.put("phone", call.param("mobile"));
		return ok("", null);
	}

	/** A physical card of seed.json, by its number and password, makes the session's member a VIP; each card serves once. */
	private static JSONObject card(ReplacementServer server, ReplacementServer.Call call) throws Exception {
		if (call.user == null) {
			return fail(10, "用户未登录");
		}
		JSONArray cards;
		try (InputStream in = ReplacementServer.class.getResourceAsStream("seed.json")) {
			cards = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("cards");
		}
		for (int i = 0; i < cards.length(); i++) {
			JSONObject card = cards.getJSONObject(i);
			if (!card.getString("cardid").equals(call.param("cardid")) || !card.getString("cardpwd").equals(call.param("cardpwd"))) {
				continue;
			}
			for (User user : server.users.values()) {
				if (card.getString("cardid").equals(user.profile.optString("card"))) {
					return fail(60015, "该卡已被使用");
				}
			}
			call.user.profile.put("isVip", true).put("card", card.getString("cardid"));
			return ok("", null);
		}
		return fail(60010, "卡号或密码错误");
	}

	/** "Province City" for a city code, from the city list the app ships (res/raw/city.json). */
	static String cityName(String code) throws Exception {
		File file = new File("src/main/res/raw/city.json");
		if (code.length() < 4 || !file.exists()) {
			return "";
		}
		JSONArray provinces = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
				.getJSONArray("result");
		for (int i = 0; i < provinces.length(); i++) {
			JSONObject province = provinces.getJSONObject(i);
			if (code.startsWith(String.valueOf(province.getInt("cityCode")))) {
				JSONArray cities = province.getJSONArray("cities");
				for (int c = 0; c < cities.length(); c++) {
					if (code.equals(String.valueOf(cities.getJSONObject(c).getInt("cityCode")))) {
						return province.getString("name") + " " + cities.getJSONObject(c).getString("name");
					}
				}
				return province.getString("name");
			}
		}
		return "";
	}
}
