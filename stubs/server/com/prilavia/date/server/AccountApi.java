package com.prilavia.date.server;

import static com.prilavia.date.server.ReplacementServer.fail;
import static com.prilavia.date.server.ReplacementServer.ok;

import org.json.JSONObject;

/**
 * The replacement server's accounts: login with a phone or a partner account, verification codes, forgotten
 * and changed passwords, and the change of the verified phone (server.md 4.2, 4.3, 4.9).
 */
final class AccountApi {

	private AccountApi() {
	}

	static void register(ReplacementServer server) {
		server.api("/register/login", call -> logIn(server, call, "date", null));
		server.api("/prilavia/login", call -> logIn(server, call, "prilavia", "知音账号或密码错误"));
		server.api("/register/forgetpwd", call -> forgetPassword(server, call));
		server.api("/register/changepwd", call -> changePassword(server, call));
		server.api("/user/setcredit", call -> setCredit(server, call));
	}

	/** Checks the account and its password, opens the session and answers the member's user object. */
	private static JSONObject logIn(ReplacementServer server, ReplacementServer.Call call, String kind, String refused)
			throws Exception {
		User user = server.findUser(call.param("mobile"));
		if (user == null || !user.kind.equals(kind) && kind.equals("prilavia")) {
			return fail(10005, refused != null ? refused : "该手机号未注册");
		}
		if (!user.password.equals(call.param("password"))) {
			return fail(10010, refused != null ? refused : "密码错误");
		}
		server.logIn(call, user);
		return ok(user.toJson(server.getUrl()), kind.equals("prilavia") ? new JSONObject().put("isPhone", user.isPhone) : null);
	}

	/** Whether the code is the one last sent to the number; a matching code is used up. */
	private static boolean takeCaptcha(ReplacementServer server, String mobile, String code) {
		return code.length() > 0 && code.equals(server.captchas.get(mobile)) && server.captchas.remove(mobile) != null;
	}

	/** Sets a new password for a phone account that proves the number with its code. */
	private static JSONObject forgetPassword(ReplacementServer server, ReplacementServer.Call call) throws Exception {
		User user = server.findUser(call.param("mobile"));
		if (user == null || !user.kind.equals("date")) {
			return fail(10005, "该手机号未注册");
		}
		if (!takeCaptcha(server, user.mobile, call.param("captcha"))) {
			return fail(10015, "验证码错误");
		}
		user.password = call.param("newpwd");
		return ok(null, null);
	}

	/** Changes the session member's password when the old one is right. */
	private static JSONObject changePassword(ReplacementServer server, ReplacementServer.Call call) throws Exception {
		if (call.user == null || !call.user.mobile.equals(call.param("mobile"))) {
			return fail(10005, "请重新登录");
		}
		if (!call.user.password.equals(call.param("oldpwd"))) {
			return fail(10010, "原始密码不正确");
		}
		call.user.password = call.param("newpwd");
		return ok(null, null);
	}

	/**
	 * Type 10: the session member's verified phone becomes the new number proved with its code (a phone
	 * account logs in with it from then on; a partner account keeps its name and counts as bound).
	 */
	private static JSONObject setCredit(ReplacementServer server, ReplacementServer.Call call) throws Exception {
		String phone = call.param("value");
		if (call.user == null) {
			return fail(10, "用户未登录");
		}
		if (!call.param("type").equals("10")) {
			return fail(400015, "类型错误");
		}
		if (server.findUser(phone) != null) {
			return fail(10030, "该手机号已注册");
		}
		if (!takeCaptcha(server, phone, call.param("args"))) {
			return fail(10015, "验证码错误");
		}
		if (call.user.kind.equals("date")) {
			call.user.mobile = phone;
		} else {
			call.user.phone = phone;
			call.user.isPhone = 0;
		}
		return ok(null, null);
	}
}
