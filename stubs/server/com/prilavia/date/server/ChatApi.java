package com.prilavia.date.server;

import static com.prilavia.date.server.ReplacementServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/** The replacement server's chat support: the members behind chat names (server.md 4.10 and 10). */
final class ChatApi {

	/** The chat accounts that are no member: the secretary (as SecretaryChatActivity names it) and the system messages. */
	private static final Map<String, String> ACCOUNT_NAMES = Map.of("shark", "相亲小秘书", "xqsystem", "系统消息");

	private ChatApi() {
	}

	static void register(ReplacementServer server) {
		server.api("/user/imProfile", call -> imProfile(server, call));
	}

	/** The profile of each chat name of imName (comma-separated), in the order asked; a name that is no member gets only its name and an account's nickname. */
	private static JSONObject imProfile(ReplacementServer server, ReplacementServer.Call call) throws Exception {
		JSONArray result = new JSONArray();
		for (String name : call.param("imName").split(",")) {
			JSONObject profile = new JSONObject().put("name", name).put("nickName", ACCOUNT_NAMES.getOrDefault(name, "")).put("mainPhoto", "").put("userId", "");
			for (User user : server.users.values()) {
				if (user.getImName().equals(name)) {
					JSONObject json = user.toJson(server.getUrl());
					profile.put("nickName", json.optString("nickName")).put("mainPhoto", json.getString("mainPhoto"))
							.put("userId", String.valueOf(user.id));
				}
			}
			result.put(profile);
		}
		return ok(result, null);
	}
}
