package com.prilavia.date.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.prilavia.date.been.PairGroup;
import com.prilavia.date.been.common.AlbumItem;
import com.prilavia.date.been.physicalcard.PhysicalCardResponse;
import com.prilavia.date.been.priority.UserAsk;
import com.prilavia.date.been.priority.UserProfile;
import com.prilavia.date.been.user.service.UserService;
import com.prilavia.date.been.userprofile.UserProfileResponse;

import java.util.List;

/**
 * Parses the server replies about a user (services, VIP state, card binding, verifications,
 * profile and answered questions) into the caller's beans. Every reply has the form
 * {code, ret, message, result, other}; the int methods return 0 when the reply has code 0 and
 * was read, 1 otherwise.
 */
public class UserServiceParser {

	private static final int OK = 0;
	private static final int FAILED = 1;

	private static UserServiceParser instance;

	public static synchronized UserServiceParser getInstance() {
		if (instance == null) {
			instance = new UserServiceParser();
		}
		return instance;
	}

	/**
	 * result.S_XQ_LovePull (matchmaking) and result.S_XQ_ReceiveRecommendation each hold
	 * userServiceStatus, userServiceTotal and userServiceEndDateTime; a missing one means the user
	 * does not have that service.
	 */
	public int UserServiceInfoParser(String json, UserService service) {
		JSONObject root = parse(json);
		if (root == null) {
			return FAILED;
		}
		service.setResponsecode(root.getIntValue("code"));
		JSONObject result = root.getJSONObject("result");
		if (root.getIntValue("code") != 0 || result == null) {
			return FAILED;
		}
		JSONObject lovePull = result.getJSONObject("S_XQ_LovePull");
		service.setXQLovePull(lovePull != null);
		if (lovePull != null) {
			service.setLovepullstatus(lovePull.getIntValue("userServiceStatus"));
			service.setLovepullcount(lovePull.getIntValue("userServiceTotal"));
		}
		JSONObject recommend = result.getJSONObject("S_XQ_ReceiveRecommendation");
		service.setXQRecommendation(recommend != null);
		if (recommend != null) {
			service.setRecommendstatus(recommend.getIntValue("userServiceStatus"));
			if (recommend.getString("userServiceEndDateTime") != null) {
				service.setRecommenEndTime(recommend.getString("userServiceEndDateTime"));
			}
		}
		return OK;
	}

	/** result.isVip; false when the reply cannot be read. */
	public boolean IsVIPPaser(String json) {
		JSONObject root = parse(json);
		return root != null && root.getIntValue("code") == 0 && root.getJSONObject("result") != null
				&& root.getJSONObject("result").getBooleanValue("isVip");
	}

	/**
	 * Copies the reply's code and message into the bean. Returns 1 only when the reply cannot be
	 * read; a refused card still returns 0, with the server code in the bean.
	 */
	public int PhysicalCardResultPaeser(String json, PhysicalCardResponse response) {
		JSONObject root = parse(json);
		if (root == null) {
			return FAILED;
		}
		response.setCode(root.getIntValue("code"));
		response.setMessage(root.getString("message"));
		return OK;
	}

	/**
	 * result is the user's verifications as comma-separated types (as DateUserProfilePageV3Activity
	 * reads them), 10 phone, 15 or 20 real name, 25 video; the types replace the contents of the
	 * profile's list.
	 */
	public int UserAuthenInfoParser(String json, UserProfile profile) {
		return UserAuthenInfoParser(json, profile.getUser_authen());
	}

	/** As above, into the given list. */
	public int UserAuthenInfoParser(String json, List<Integer> types) {
		JSONObject root = parse(json);
		if (root == null || root.getIntValue("code") != 0) {
			return FAILED;
		}
		types.clear();
		String result = root.getString("result");
		for (String type : result == null ? new String[0] : result.split(",")) {
			if (type.trim().length() > 0) {
				types.add(Integer.valueOf(type.trim()));
			}
		}
		return OK;
	}

	/** result is the user: userId, nickName, gender, birthday, cityZh, familyDescr and photos. */
	public int UserProfileInfoParser(String json, UserProfile profile) {
		JSONObject root = parse(json);
		if (root == null || root.getIntValue("code") != 0 || root.getJSONObject("result") == null) {
			return FAILED;
		}
		fillProfile(root.getJSONObject("result"), profile);
		return OK;
	}

	/**
	 * One page of the user's answered questions: result.count, result.maxPage, result.page and
	 * result.queInfo [{queid, classification, discription, hisAnswer, myAnswer, tag}]. With reset
	 * the page replaces the questions held, otherwise it is added after them.
	 */
	public int userAskInfoParser(String json, boolean reset, UserProfile profile) {
		JSONObject root = parse(json);
		if (root == null || root.getIntValue("code") != 0 || root.getJSONObject("result") == null) {
			return FAILED;
		}
		JSONObject result = root.getJSONObject("result");
		if (reset) {
			profile.getUser_ask().clear();
		}
		profile.setUser_ask_total_count(result.getIntValue("count"));
		profile.setUser_ask_page_count(String.valueOf(result.getIntValue("maxPage")));
		profile.setCurrentPage(String.valueOf(result.getIntValue("page")));
		JSONArray questions = result.getJSONArray("queInfo");
		if (questions != null) {
			for (int i = 0; i < questions.size(); i++) {
				JSONObject question = questions.getJSONObject(i);
				UserAsk ask = new UserAsk();
				ask.setQueId(question.getString("queid"));
				ask.setClassification(question.getIntValue("classification"));
				ask.setDiscription(textOf(question, "discription", ""));
				ask.setHisAnswer(textOf(question, "hisAnswer", ""));
				ask.setMyAnswer(textOf(question, "myAnswer", ""));
				ask.setTag(question.getIntValue("tag"));
				profile.getUser_ask().add(ask);
			}
		}
		return OK;
	}

	/**
	 * The profile detail: result is the list of info sections [{name, value: [{name, value}]}],
	 * which replaces the sections held in response; other, when present, is the user as in
	 * UserProfileInfoParser.
	 */
	public int userProfileDetailParser(String json, UserProfile profile, UserProfileResponse response) {
		JSONObject root = parse(json);
		if (root == null || root.getIntValue("code") != 0) {
			return FAILED;
		}
		List<PairGroup> sections = JSON.parseArray(root.getString("result"), PairGroup.class);
		response.getResult().clear();
		if (sections != null) {
			response.getResult().addAll(sections);
		}
		if (root.getJSONObject("other") != null) {
			fillProfile(root.getJSONObject("other"), profile);
		}
		return OK;
	}

	/** Missing nickname and city become "empty", the value the screens test for. */
	private static void fillProfile(JSONObject user, UserProfile profile) {
		profile.setUser_id(textOf(user, "userId", profile.getUser_id()));
		profile.setUser_nick_name(textOf(user, "nickName", "empty"));
		profile.setGender(user.getIntValue("gender"));
		profile.setBirthday(textOf(user, "birthday", ""));
		profile.setCity_str(textOf(user, "cityZh", "empty"));
		profile.setMonologue(textOf(user, "familyDescr", ""));
		profile.getUser_photo().setMain_photo_url(user.getString("mainPhoto"));
		profile.getUser_photo().setCover_photo_url(user.getString("coverPhoto"));
		profile.getUser_photo().getItem_list().clear();
		JSONArray photos = user.getJSONArray("photoInfo");
		if (photos != null) {
			for (int i = 0; i < photos.size(); i++) {
				JSONObject photo = photos.getJSONObject(i);
				AlbumItem item = new AlbumItem();
				item.setId(photo.getString("id"));
				item.setUserid(photo.getIntValue("userId"));
				item.setPhotoUrl(photo.getString("photoUrl"));
				item.setTitle(photo.getString("title"));
				item.setStatus(photo.getIntValue("status"));
				profile.getUser_photo().getItem_list().add(item);
			}
		}
	}

	private static String textOf(JSONObject object, String key, String fallback) {
		String text = object.getString(key);
		return text == null || text.length() == 0 ? fallback : text;
	}

	/** The reply as an object, or null when it is not a JSON object. */
	private static JSONObject parse(String json) {
		try {
			return JSON.parseObject(json);
		} catch (JSONException e) {
			return null;
		}
	}
}
