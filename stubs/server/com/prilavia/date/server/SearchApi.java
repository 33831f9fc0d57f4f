package com.prilavia.date.server;

import static com.prilavia.date.server.ReplacementServer.fail;
import static com.prilavia.date.server.ReplacementServer.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The replacement server's recommendations and likes (server.md 4.5, 4.6, 5): each day's recommendations
 * of members of the other gender, likes and dislikes, the like lists, the comparison with a member, the
 * profile completeness, member profiles and reports. Likes, the day's list and reports live on the User.
 */
final class SearchApi {

	/** Recommendations handed out per call of /Search/recom. */
	static final int BATCH = 2;
	/** Records per page of /Search/recomlog. */
	static final int LOG_PAGE = 10;

	private static JSONObject dictionary;

	private SearchApi() {
	}

	static void register(ReplacementServer server) {
		server.api("/user/saturation", call -> ok(saturation(server.users.get(Integer.valueOf(call.param("userId")))), null));
		server.api("/Search/recom", call -> recommend(server, call.user));
		server.api("/Search/ilike", call -> like(server, call));
		server.api("/Search/similarity", call -> ok(compare(call.user, server.users.get(Integer.valueOf(call.param("oppid")))), null));
		server.api("/Search/recomlog", call -> records(server, call.user, Integer.parseInt(call.param("startIndex"))));
		server.api("/Search/likelist", call -> likeList(server, call));
		server.api("/user/profile", call -> {
			User other = server.users.get(Integer.valueOf(call.param("userId")));
			return other == null ? fail(10005, "该用户不存在") : ok(profile(server, call.user, other, 0),
					new JSONObject().put("isRealname", call.user.profile.optBoolean("isRealname")));
		});
		server.api("/user/homepage", call -> {
			User other = server.users.get(Integer.valueOf(call.param("userId")));
			if (other == null) {
				return fail(10005, "该用户不存在");
			}
			JSONObject user = other.toJson(server.getUrl());
			user.remove("mobile");
			return ok(sections(user), user.put("enjoyStatus", String.valueOf(status(call.user, other))));
		});
		// a member's verifications as the codes 10 (phone) and 15 (real name), comma-separated
		server.api("/user/credited", call -> {
			User other = call.param("userId").isEmpty() ? call.user : server.users.get(Integer.valueOf(call.param("userId")));
			if (other == null) {
				return fail(10005, "该用户不存在");
			}
			boolean phone = other.kind.equals("date") || other.isPhone == 1;
			String realName = other.profile.optBoolean("isRealname") ? "15" : "";
			return ok(phone && !realName.isEmpty() ? "10,15" : phone ? "10" : realName, null);
		});
		server.api("/user/report", call -> {
			User other = server.users.get(Integer.valueOf(call.param("oppId")));
			if (other == null) {
				return fail(400005, "举报对象不存在");
			}
			call.user.reports.put(other.id, Integer.valueOf(call.param("reason")));
			return ok(call.user.reports.size(), null);
		});
	}

	/** The seed's likes: each entry's "likes" maps the phones it likes to 1 (like) or 0 (dislike). */
	static void seed(ReplacementServer server, JSONArray seed) throws JSONException {
		for (int i = 0; i < seed.length(); i++) {
			JSONObject likes = seed.getJSONObject(i).optJSONObject("likes");
			User user = server.findUser(seed.getJSONObject(i).getString("mobile"));
			for (Iterator<?> it = likes == null ? null : likes.keys(); it != null && it.hasNext(); ) {
				String mobile = (String) it.next();
				user.likes.put(server.findUser(mobile).id, new User.Like(likes.getInt(mobile), now()));
			}
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The share of the profile's main fields that are filled, photos included, in percent. */
	static int saturation(User user) {
		String[] fields = {"nickName", "gender", "birthday", "height", "city", "homeTown", "marriage", "education",
				"income", "familyDescr"};
		int filled = user.photos.isEmpty() ? 0 : 1;
		for (String field : fields) {
			String value = user.profile.optString(field);
			filled += value.isEmpty() || value.startsWith("1900") ? 0 : 1;
		}
		return filled * 100 / (fields.length + 1);
	}

	/** The relation of viewer to other as the app's status codes (server.md 5); a matchmaking request tells its state. */
	static int status(User viewer, User other) {
		User.Like mine = viewer.likes.get(other.id);
		User.Like theirs = other.likes.get(viewer.id);
		boolean iLike = mine != null && mine.value > 0;
		boolean theyLike = theirs != null && theirs.value > 0;
		if (iLike && theyLike) {
			return mine.value == 2 || theirs.value == 2 ? 51 : 50;
		} else if (asked(viewer, other) > 0) {
			return asked(viewer, other);
		} else if (asked(other, viewer) > 0) { // made for the viewer: 62 in progress, 64 failed, 63 not reached, 65 done
			return new int[] {62, 64, 63, 65}[asked(other, viewer) - 56];
		} else if (iLike) {
			return mine.value == 2 ? 56 : 55;
		} else if (mine != null) {
			return 60;
		}
		return theyLike ? (theirs.value == 2 ? 62 : 61) : 0;
	}

	/** The state of the latest matchmaking request from one member for the other (56-59), or 0. */
	private static int asked(User from, User to) {
		int status = 0;
		for (JSONObject request : from.matchmaking) {
			status = request.optInt("oppId") == to.id ? request.optInt("status") : status;
		}
		return status;
	}

	/** Today's list of the viewer: made on the day's first call from the members of the other gender with photos not yet rated. */
	private static List<Integer> today(ReplacementServer server, User viewer) {
		String day = now().substring(0, 10);
		if (!day.equals(viewer.recomDay)) {
			viewer.recomDay = day;
			viewer.recom.clear();
			viewer.shown = 0;
			for (User other : server.users.values()) {
				if (other != viewer && other.getGender() >= 0 && other.getGender() != viewer.getGender()
						&& !other.photos.isEmpty() && !viewer.likes.containsKey(other.id)) {
					viewer.recom.add(other.id);
				}
			}
		}
		return viewer.recom;
	}

	/** The next batch of today's list: the first members the viewer has not rated yet, with the page info. */
	static JSONObject batch(ReplacementServer server, User viewer) throws JSONException {
		List<Integer> list = today(server, viewer);
		JSONArray result = new JSONArray();
		int first = 0;
		for (int i = 0; i < list.size() && result.length() < BATCH; i++) {
			if (!viewer.likes.containsKey(list.get(i))) {
				first = first == 0 ? i + 1 : first;
				result.put(profile(server, viewer, server.users.get(list.get(i)), i + 1));
				viewer.shown = Math.max(viewer.shown, i + 1);
			}
		}
		JSONObject page = new JSONObject().put("count", list.size()).put("countPage", (list.size() + BATCH - 1) / BATCH)
				.put("currentPage", first == 0 ? 0 : (first - 1) / BATCH + 1)
				// the older list screens: how many one who is no VIP sees before the lock, and whether the viewer is one
				.put("recomNum", BATCH).put("isVip", viewer.profile.optBoolean("isVip") ? 1 : 0);
		return new JSONObject().put("other", page).put("result", result);
	}

	private static JSONObject recommend(ReplacementServer server, User viewer) throws JSONException {
		JSONObject batch = batch(server, viewer);
		return ok(batch.get("result"), batch.get("other"));
	}

	/** A like, dislike or matchmaker request; from the recommendations, the last one of a batch gets the next batch. */
	private static JSONObject like(ReplacementServer server, ReplacementServer.Call call) throws Exception {
		User viewer = call.user;
		User other = server.users.get(Integer.valueOf(call.param("oppid")));
		int value = "012".contains(call.param("islike")) && call.param("islike").length() == 1
				? Integer.parseInt(call.param("islike")) : -1;
		if (other == null || other == viewer) {
			return fail(400005, "对方不存在");
		} else if (value < 0) {
			return fail(400010, "操作类型错误");
		}
		if (value == 2) { // the matchmaker is asked: the services area keeps the request
			JSONObject asked = ServiceApi.requestMatchmaking(server, call);
			if (asked.getInt("code") != 0) {
				return asked;
			}
		}
		viewer.likes.put(other.id, new User.Like(value, now()));
		JSONObject answer = ok(status(viewer, other), "1".equals(call.param("islastOne")) ? batch(server, viewer).toString() : null);
		// a member who only looks at verified members gets the like once the liker is verified too
		if (value == 1 && !viewer.profile.optBoolean("isRealname") && other.profile.optBoolean("isRealname")) {
			answer.put("ret", 40020);
		}
		return answer;
	}

	/** One page of today's recommendations, from startIndex (1-based). */
	private static JSONObject records(ReplacementServer server, User viewer, int startIndex) throws JSONException {
		List<Integer> list = today(server, viewer);
		JSONArray result = new JSONArray();
		for (int i = startIndex - 1; i >= 0 && i < viewer.shown && result.length() < LOG_PAGE; i++) {
			User other = server.users.get(list.get(i));
			JSONObject json = other.toJson(server.getUrl());
			result.put(new JSONObject().put("userId", other.id).put("nickName", json.optString("nickName"))
					.put("age", json.optString("age")).put("cityZh", json.optString("cityZh"))
					.put("coverPhoto", json.optString("coverPhoto")).put("enjoyStatus", status(viewer, other))
					.put("index", i + 1).put("photoCount", other.photos.size()).put("queCount", String.valueOf(QuestionApi.answered(other))));
		}
		return ok(result, new JSONObject().put("count", viewer.shown));
	}

	/** The members I like (type 1), who like me (2) or both (3), newest first, a page grouped by day; 4: those I consider, which nothing marks; 5 and 6: my matchmaking requests. */
	private static JSONObject likeList(ReplacementServer server, ReplacementServer.Call call) throws Exception {
		User viewer = call.user;
		int type = Integer.parseInt(call.param("type"));
		if (type == 5 || type == 6) {
			return ServiceApi.matchmakingList(server, call);
		}
		boolean likesMe = type == 2;
		List<User> members = new ArrayList<>();
		List<String> times = new ArrayList<>();
		for (User other : server.users.values()) {
			int status = other == viewer ? 0 : status(viewer, other);
			boolean mutual = status >= 50 && status <= 53;
			if (type == 1 && (status == 55 || status == 56) || likesMe && (status == 61 || status == 62) || type == 3 && mutual) {
				String time = (likesMe ? other.likes.get(viewer.id) : viewer.likes.get(other.id)).time;
				int at = 0;
				while (at < times.size() && times.get(at).compareTo(time) >= 0) {
					at++;
				}
				members.add(at, other);
				times.add(at, time);
			}
		}
		int size = call.param("pagesize").isEmpty() ? 10 : Integer.parseInt(call.param("pagesize"));
		int page = call.param("page").isEmpty() ? 1 : Integer.parseInt(call.param("page"));
		// one entry a member: its day's group (name, value), which the lists merge by name, and the
		// member itself (oppId, status, oppInfo), as the older lists read it
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * size; i < members.size() && i < page * size; i++) {
			User other = members.get(i);
			JSONObject json = other.toJson(server.getUrl()).put("userid", other.id);
			String status = String.valueOf(status(viewer, other));
			json.remove("mobile");
			list.put(new JSONObject().put("name", times.get(i).substring(0, 10)).put("status", status)
					.put("oppId", String.valueOf(other.id)).put("oppInfo", json)
					.put("value", new JSONArray().put(new JSONObject().put("id", String.valueOf(other.id))
					.put("userId", String.valueOf(viewer.id)).put("oppId", String.valueOf(other.id))
					.put("nickName", json.optString("nickName")).put("age", json.optString("age"))
					.put("mainPhoto", json.optString("mainPhoto")).put("dtime", times.get(i)).put("status", status))));
		}
		JSONObject answer = ok(new JSONObject().put("count", members.size()).put("list", list), null);
		// who likes whom is shown in full to verified members only
		return viewer.profile.optBoolean("isRealname") ? answer : answer.put("ret", 40020);
	}

	/** A member as the viewer sees it (UserProfile2): photos, profile rows, relation, completeness, similarity. */
	static JSONObject profile(ReplacementServer server, User viewer, User other, int index) throws JSONException {
		JSONObject json = other.toJson(server.getUrl());
		JSONArray photos = new JSONArray();
		for (User.Photo photo : other.photos) {
			photos.put(User.photoUrl(server.getUrl(), photo.id, 400));
		}
		JSONArray basic = new JSONArray()
				.put(row("年龄", json.has("age") ? json.optString("age") + "岁" : ""))
				.put(row("身高", json.has("height") ? json.optString("height") + "cm" : ""))
				.put(row("现居地", json.optString("cityZh")))
				.put(row("家乡", json.optString("homeTownZh")))
				.put(row("学历", word("education", json.optInt("education"))))
				.put(row("月收入", word("income", json.optInt("income"))))
				.put(row("婚姻状况", word("marriage", json.optInt("marriage"))));
		JSONArray groups = new JSONArray().put(new JSONObject().put("name", "基本资料").put("value", basic));
		if (!json.optString("familyDescr").isEmpty()) {
			groups.put(new JSONObject().put("name", "内心独白").put("value", new JSONArray().put(row("", json.optString("familyDescr")))));
		}
		JSONArray comparison = compare(viewer, other);
		int matched = 0;
		for (int i = 0; i < comparison.length(); i++) {
			matched += comparison.getJSONObject(i).getInt("type") == 1 ? 1 : 0;
		}
		return new JSONObject().put("userId", other.id).put("nickName", json.optString("nickName"))
				.put("mainPhoto", json.optString("mainPhoto")).put("photoList", photos).put("basicGroup", groups)
				.put("index", index).put("accountType", json.optInt("accountType")).put("enjoyStatus", status(viewer, other))
				.put("queCount", String.valueOf(QuestionApi.answered(other))).put("saturation", saturation(other))
				.put("similarity", comparison.length() == 0 ? 0 : matched * 100 / comparison.length())
				// the older list screens read the plain fields
				.put("age", json.optString("age")).put("cityZh", json.optString("cityZh")).put("photoInfo", json.get("photoInfo"))
				// and the oldest member page its own: a field the member lacks stays out
				.put("birthday", json.opt("birthday")).put("gender", json.opt("gender")).put("coverPhoto", json.get("coverPhoto"))
				.put("mainPhotoStatus", json.get("mainPhotoStatus")).put("familyDescr", json.get("familyDescr"));
	}

	/** The profile in the older screens' sections: the basic one of six rows, then work, life and family of three. */
	static JSONArray sections(JSONObject json) throws JSONException {
		return new JSONArray()
				.put(section("基本信息", row("年龄", json.has("age") ? json.optString("age") + "岁" : ""),
						row("身高", json.has("height") ? json.optString("height") + "cm" : ""), row("现居地", json.optString("cityZh")),
						row("家乡", json.optString("homeTownZh")), row("学历", word("education", json.optInt("education"))),
						row("月收入", word("income", json.optInt("income")))))
				.put(section("工作", row("行业", word("industry", json.optInt("industry"))),
						row("公司类型", word("company", json.optInt("newNature"))),
						row("工作状态", word("newWorkStatus", json.optInt("newWorkStatus")))))
				.put(section("生活", row("住房", word("housing", json.optInt("housing"))), row("购车", word("car", json.optInt("newcar"))),
						row("吸烟", word("newsmoking", json.optInt("newsmoking")))))
				.put(section("家庭", row("婚姻状况", word("marriage", json.optInt("marriage"))),
						row("子女", word("haveChildren", json.optInt("haveChildren"))),
						row("父母", word("parentssituationu", json.optInt("parentssituationu")))));
	}

	private static JSONObject section(String name, JSONObject... rows) throws JSONException {
		return new JSONObject().put("name", name).put("value", new JSONArray(java.util.Arrays.asList(rows)));
	}

	private static JSONObject row(String name, String value) throws JSONException {
		return new JSONObject().put("name", name).put("value", value);
	}

	/** The word of a dictionary code, from the app's own option lists (res/raw/config.json). */
	static String word(String list, int code) {
		try {
			if (dictionary == null) {
				dictionary = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/res/raw/config.json")), "UTF-8"))
						.getJSONObject("result");
			}
			JSONArray options = dictionary.getJSONArray(list);
			for (int i = 0; i < options.length(); i++) {
				if (options.getJSONObject(i).getInt("code") == code) {
					return options.getJSONObject(i).getString("details");
				}
			}
		} catch (Exception e) {
			ReplacementServer.log("no dictionary: " + e);
		}
		return code == 0 ? "" : String.valueOf(code);
	}

	/** The other's requirements (their matchInfo) against the viewer's profile; type 1 where the viewer meets them. */
	static JSONArray compare(User viewer, User other) throws JSONException {
		JSONArray items = new JSONArray();
		JSONObject wants = other.profile.optJSONObject("matchInfo");
		JSONObject me = viewer.profile;
		if (wants == null) {
			return items;
		}
		items.put(range("年龄", wants.optInt("minAge"), wants.optInt("maxAge"), me.optInt("age"), "岁"));
		items.put(range("身高", wants.optInt("minHeight"), wants.optInt("maxHeight"), me.optInt("height"), "cm"));
		items.put(item("现居地", wants.optString("cityZh"), me.optString("cityZh"),
				wants.optString("city").isEmpty() || wants.optString("city").equals(me.optString("city"))));
		items.put(codes("学历", "education", wants.optString("matchEducation"), me.optInt("education")));
		items.put(codes("月收入", "income", wants.optString("matchIncoming"), me.optInt("income")));
		items.put(codes("婚姻状况", "marriage", wants.optString("matchMarriage"), me.optInt("marriage")));
		return items;
	}

	private static JSONObject item(String name, String wanted, String mine, boolean met) throws JSONException {
		return new JSONObject().put("name", name).put("type", met ? 1 : 0)
				.put("other", new JSONArray().put(wanted.isEmpty() ? "不限" : wanted))
				.put("me", mine.isEmpty() || mine.equals("0") ? new JSONArray() : new JSONArray().put(mine));
	}

	private static JSONObject range(String name, int min, int max, int mine, String unit) throws JSONException {
		return item(name, min == 0 ? "" : min + "-" + max + unit, mine == 0 ? "" : mine + unit, min == 0 || mine >= min && mine <= max);
	}

	private static JSONObject codes(String name, String list, String wanted, int mine) throws JSONException {
		JSONObject item = item(name, "", word(list, mine), wanted.isEmpty() || ("," + wanted + ",").contains("," + mine + ","));
		JSONArray words = new JSONArray();
		for (String code : wanted.isEmpty() ? new String[0] : wanted.split(",")) {
			words.put(word(list, Integer.parseInt(code.trim())));
		}
		return words.length() == 0 ? item : item.put("other", words);
	}
}
