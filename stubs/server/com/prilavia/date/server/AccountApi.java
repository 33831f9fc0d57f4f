package com.prilavia.date.server;

import static com.prilavia.date.server.ReplacementServer.fail;
import static com.prilavia.date.server.ReplacementServer.ok;

import org.json.JSONObject;

/** The replacement server's accounts: login with a phone or a partner account (server.md 4.2). */
final class AccountApi {

	private AccountApi() {
	}

	static void register(ReplacementServer server) {
		server.api("/register/login", call -> logIn(server, call, "date", null));
		server.api("/prilavia/login", call -> logIn(server, call, "prilavia", "知音账号或密码错误"));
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
}
