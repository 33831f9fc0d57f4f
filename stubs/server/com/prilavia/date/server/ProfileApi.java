package com.prilavia.date.server;

import static com.prilavia.date.server.ReplacementServer.fail;
import static com.prilavia.date.server.ReplacementServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;


/**
 * The replacement server's partner criteria and own photos (server.md 4.3, 4.4): each change is stored on the
 * member and comes back with the next login. Profile fields go to /user/setbasic (RegisterApi).
 */
final class ProfileApi {

	private ProfileApi() {
	}

	static void register(ReplacementServer server) {
		server.api("/user/setmatch", call -> setMatch(call));
		server.api("/user/upphoto", call -> upPhoto(server, call));
		server.api("/user/setmainphoto", call -> setPhoto(call, true));
		server.api("/user/setcoverphoto", call -> setPhoto(call, false));
		server.api("/user/delphoto", call -> delPhoto(call));
	}

	/** Stores the partner criteria under the names of the login result's matchInfo. */
	private static JSONObject setMatch(ReplacementServer.Call call) throws Exception {
		if (call.user == null) {
			return fail(10, "用户未登录");
		}
		JSONObject match = call.user.profile.optJSONObject("matchInfo");
		if (match == null) {
			match = new JSONObject();
			call.user.profile.put("matchInfo", match);
		}
		String[][] names = {{"minage", "minAge"}, {"maxage", "maxAge"}, {"minheight", "minHeight"},
				{"maxheight", "maxHeight"}, {"education", "matchEducation"}, {"incoming", "matchIncoming"},
				{"marriage", "matchMarriage"}, {"housing", "matchHousing"}, {"city", "city"}};
		for (String[] name : names) {
			if (call.params.containsKey(name[0])) {
				String value = call.param(name[0]);
				match.put(name[1], name[0].startsWith("min") || name[0].startsWith("max") ? (Object) Integer.valueOf(value) : value);
			}
		}
		if (call.params.containsKey("city")) {
			match.put("cityZh", RegisterApi.cityName(call.param("city")));
		}
		return ok("", null);
	}

	/** Keeps an uploaded picture as the member's newest photo (the head photo when there is none). */
	private static JSONObject upPhoto(ReplacementServer server, ReplacementServer.Call call) throws Exception {
		if (call.user == null) {
			return fail(10, "用户未登录");
		}
		if (call.upload == null || call.upload.length == 0) {
			return fail(200010, "照片文件错误");
		}
		if (call.user.photos.size() >= 12) {
			return fail(20005, "上传图片超过最多数量");
		}
		User.Photo photo = server.addPhoto(call.user, call.upload);
		if (call.user.mainPhotoId == 0) {
			call.user.mainPhotoId = photo.id;
		}
		JSONObject user = call.user.toJson(server.getUrl());
		return ok(new JSONObject().put("photoInfo", user.getJSONArray("photoInfo")),
				new JSONObject().put("photoUrl", User.photoUrl(server.getUrl(), photo.id, 400)));
	}

	private static User.Photo ownPhoto(ReplacementServer.Call call) {
		for (User.Photo photo : call.user == null ? new java.util.ArrayList<User.Photo>() : call.user.photos) {
			if (String.valueOf(photo.id).equals(call.param("photoId"))) {
				return photo;
			}
		}
		return null;
	}

	private static JSONObject setPhoto(ReplacementServer.Call call, boolean main) throws Exception {
		User.Photo photo = ownPhoto(call);
		if (photo == null) {
			return fail(200045, "图片不存在");
		}
		if (main) {
			call.user.mainPhotoId = photo.id;
		} else {
			call.user.coverPhotoId = photo.id;
		}
		return ok("", null);
	}

	/** Deletes one of the member's photos; the head photo stays until another one takes its place. */
	private static JSONObject delPhoto(ReplacementServer.Call call) throws Exception {
		User.Photo photo = ownPhoto(call);
		if (photo == null) {
			return fail(200045, "图片不存在");
		}
		if (photo.id == call.user.mainPhotoId) {
			return fail(200050, "头像不能删除");
		}
		call.user.photos.remove(photo);
		if (photo.id == call.user.coverPhotoId) {
			call.user.coverPhotoId = 0;
		}
		return ok("", null);
	}
}
