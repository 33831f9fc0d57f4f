package com.prilavia.date.server;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The replacement server's real-name check (server.md 9, DateUserAutonymCertificationActivity): its page
 * (the check host's /id5) asks the session's member for name and ID number; the form's answer makes the
 * member verified under that name and sends the page on to the result address the app reads:
 * /id5/result?code=90000&name=BASE64, or code 90010 for a form without a name or a well-formed ID number.
 */
final class CertificationApi {

	private CertificationApi() {
	}

	static void register(ReplacementServer server) {
		server.page("/id5", call -> call.user == null ? "<html><body>请先登录</body></html>"
				: "<html><head><meta charset=\"utf-8\"><title>实名认证</title></head><body><form action=\"/id5/check\">"
				+ "姓名 <input name=\"name\"> 身份证号 <input name=\"idcard\"> <button>提交认证</button></form></body></html>");
		server.page("/id5/check", call -> {
			String result = "/id5/result?code=90010";
			if (call.user != null && !call.param("name").isEmpty() && call.param("idcard").matches("\\d{17}[\\dXx]")) {
				call.user.profile.put("isRealname", true).put("nickName", call.param("name"));
				result = "/id5/result?code=90000&name="
						+ Base64.getEncoder().encodeToString(call.param("name").getBytes(StandardCharsets.UTF_8));
			}
			call.exchange.getResponseHeaders().set("Location", result);
			return "";
		});
	}
}
