package com.prilavia.date.server;

import static com.prilavia.date.server.ReplacementServer.fail;
import static com.prilavia.date.server.ReplacementServer.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

/**
 * The replacement server's love cards (server.md 7, tarot): a few draws per member per day, each a card
 * picked at random, kept in the member's card pack until it runs out. A member's cards live as long as
 * the member (a reset starts them again).
 */
final class TarotApi {

	static final int DRAWS_PER_DAY = 3;
	/** Card types: more recommendations today (1, 5, 10) or tomorrow (1000, 1005, 1010), a month's package
	 * offer (2000), a love motto (3000), nothing (4000). */
	private static final int[] TYPES = {1, 5, 10, 1000, 1005, 1010, 2000, 3000, 4000};
	private static final String[] MOTTOS = {"真正的爱情，是在平淡的日子里依然愿意牵手。", "遇见你之前，我没想过结婚；遇见你之后，我没想过别人。",
		"好的感情，是两个人一起变成更好的人。"};
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final Map<User, List<JSONObject>> cards = new WeakHashMap<>();
	private final Random random = new Random();
	private int nextId = 1;

	private TarotApi() {
	}

	static void register(ReplacementServer server) {
		TarotApi api = new TarotApi();
		server.api("/tarot/getRemainChances", call -> call.user == null ? fail(10, "用户未登录") : ok(api.remaining(call.user), null));
		server.api("/tarot/luckDraw", api::draw);
		server.api("/tarot/getCardList", api::cardList);
	}

	private List<JSONObject> cardsOf(User user) {
		return cards.computeIfAbsent(user, u -> new ArrayList<>());
	}

	/** The draws the member has left today. */
	private int remaining(User user) throws JSONException {
		String today = LocalDate.now().toString();
		int drawn = 0;
		for (JSONObject card : cardsOf(user)) {
			drawn += card.getString("dtime").startsWith(today) ? 1 : 0;
		}
		return Math.max(0, DRAWS_PER_DAY - drawn);
	}

	/** Draws a card into the member's pack, while today's draws last. */
	private JSONObject draw(ReplacementServer.Call call) throws JSONException {
		if (call.user == null) {
			return fail(10, "用户未登录");
		}
		if (remaining(call.user) == 0) {
			return fail(1, "今天的抽奖次数用完啦，明天再来吧！");
		}
		LocalDateTime now = LocalDateTime.now();
		LocalDate today = now.toLocalDate();
		int type = TYPES[random.nextInt(TYPES.length)];
		JSONObject meta = new JSONObject();
		if (type < 2000) {
			LocalDate day = type < 1000 ? today : today.plusDays(1);
			meta.put("count", type % 1000 == 0 ? 1 : type % 1000)
					.put("starttime", day.atStartOfDay().format(TIME)).put("endtime", day.atTime(23, 59, 59).format(TIME));
		} else if (type < 4000) {
			meta.put("endtime", today.plusDays(7).atTime(23, 59, 59).format(TIME));
			if (type == 3000) {
				meta.put("text", MOTTOS[random.nextInt(MOTTOS.length)]);
			}
		} else {
			meta.put("endtime", today.atTime(23, 59, 59).format(TIME));
		}
		JSONObject card = new JSONObject().put("id", String.valueOf(nextId++)).put("type", type)
				.put("dtime", now.format(TIME)).put("status", 0).put("descMetaData", meta);
		cardsOf(call.user).add(0, card);
		return ok(card, new JSONObject().put("remainChances", remaining(call.user)));
	}

	/** A page (counted from 0) of the member's cards, newest first; status 1 asks only for those still valid. */
	private JSONObject cardList(ReplacementServer.Call call) throws JSONException {
		if (call.user == null) {
			return fail(10, "用户未登录");
		}
		String now = LocalDateTime.now().format(TIME);
		List<JSONObject> held = new ArrayList<>();
		for (JSONObject card : cardsOf(call.user)) {
			if (!call.param("status").equals("1") || card.getJSONObject("descMetaData").getString("endtime").compareTo(now) >= 0) {
				held.add(card);
			}
		}
		int page = call.param("page").matches("\\d+") ? Integer.parseInt(call.param("page")) : 0;
		int size = call.param("pagesize").matches("\\d+") ? Math.max(1, Integer.parseInt(call.param("pagesize"))) : 10;
		JSONArray list = new JSONArray();
		for (int i = page * size; i < held.size() && i < (page + 1) * size; i++) {
			list.put(held.get(i));
		}
		return ok(new JSONObject().put("count", held.size()).put("list", list), null);
	}
}
