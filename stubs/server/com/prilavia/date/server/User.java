package com.prilavia.date.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A member as the replacement server keeps it: account, profile fields as the app reads them, photos. */
public class User {

	public final int id;
	public String mobile;
	public String password;
	/** "date" for a phone account, "prilavia" for a partner account. */
	public String kind;
	/** 1 while a partner account has no verified phone. */
	public int isPhone;
	/** The phone a partner account is bound to (a phone account's is its mobile). */
	public String phone;
	/** The profile fields under the names of the login result (gender, birthday, city, cityZh, ...). */
	public final JSONObject profile;
	public final List<Photo> photos = new ArrayList<>();
	public int mainPhotoId;
	public int coverPhotoId;
	/** The member's orders of services, oldest first: {orderID, commodityCode, commodityDisplayName, createTime, moneyRMB, status 0 unpaid / 1 paid}. */
	public final List<JSONObject> orders = new ArrayList<>();
	/** The matchmaking requests the member made (islike 2), oldest first: {id, oppId, dtime, status 56 in progress, 57 failed, 58 not reached, 59 done}. */
	public final List<JSONObject> matchmaking = new ArrayList<>();
	/** Likes this member gave (SearchApi): the other member's id to the like. */
	public final Map<Integer, Like> likes = new LinkedHashMap<>();
	/** Today's recommendations for this member (SearchApi): the day, the members' ids, how many were handed out. */
	public String recomDay = "";
	public final List<Integer> recom = new ArrayList<>();
	public int shown;
	/** Reports this member made: the other member's id to the reason. */
	public final Map<Integer, Integer> reports = new LinkedHashMap<>();

	/** A like the member gave (SearchApi): 0 dislike, 1 like, 2 like with a matchmaker asked; and when. */
	public static class Like {
		public final int value;
		public final String time;

		public Like(int value, String time) {
			this.value = value;
			this.time = time;
		}
	}

	/** An uploaded or seeded picture of a member. */
	public static class Photo {
		public final int id;
		public final byte[] image;
		public int status = 1;

		Photo(int id, byte[] image) {
			this.id = id;
			this.image = image;
		}
	}

	User(int id, String mobile, String password, String kind, JSONObject profile) {
		this.id = id;
		this.mobile = mobile;
		this.password = password;
		this.kind = kind;
		this.profile = profile;
	}

	public int getGender() {
		return profile.optInt("gender", -1);
	}

	/** The name that the chat SDK knows this member by. */
	public String getImName() {
		return "xq" + id;
	}

	/** The user object of the login result: profile, photos with their addresses, matchInfo, flags. */
	public JSONObject toJson(String host) throws JSONException {
		JSONObject json = new JSONObject(profile.toString()).put("userId", id).put("mobile", mobile);
		json.put("emchatuser", new JSONObject().put("user_name", getImName()).put("user_password", "im" + Integer.toHexString((getImName() + kind).hashCode())));
		if (!json.has("familyDescr")) {
			json.put("familyDescr", "");
		}
		JSONArray photoInfo = new JSONArray();
		for (Photo photo : photos) {
			photoInfo.put(new JSONObject().put("id", String.valueOf(photo.id)).put("userId", String.valueOf(id))
					.put("photoUrl", photoUrl(host, photo.id, 200)).put("title", "").put("status", String.valueOf(photo.status)));
		}
		json.put("photoInfo", photoInfo);
		json.put("mainPhoto", mainPhotoId == 0 ? "" : photoUrl(host, mainPhotoId, 87));
		json.put("mainPhotoStatus", mainPhotoId == 0 ? 0 : 1);
		json.put("coverPhoto", coverPhotoId == 0 ? json.getString("mainPhoto") : photoUrl(host, coverPhotoId, 200));
		return json;
	}

	/** A photo's address in the form the app takes apart: /img/ID_N_N.jpg?v=1. */
	public static String photoUrl(String host, int photoId, int size) {
		return host + "/img/" + photoId + "_" + size + "_" + size + ".jpg?v=1";
	}
}
