package com.prilavia.date.server;

import static com.prilavia.date.server.ReplacementServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

/** The replacement server's chat support: the members behind chat names (server.md 4.10 and 10). */
final class ChatApi {

	private ChatApi() {
	}

	static void register(ReplacementServer server) {
		server.api("/user/imProfile", call -> imProfile(server, call));
	}

	/** The profile of each chat name of imName (comma-separated), in the order asked; an unknown name gets only its name. */
	private static JSONObject imProfile(ReplacementServer server, ReplacementServer.Call call) throws Exception {
		JSONArray result = new JSONArray();
		for (String name : call.param("imName").split(",")) {
			JSONObject profile = new JSONObject().put("name", name).put("nickName", "").put("mainPhoto", "").put("userId", "");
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
