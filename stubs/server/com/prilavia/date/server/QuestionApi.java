package com.prilavia.date.server;

import static com.prilavia.date.server.ReplacementServer.fail;
import static com.prilavia.date.server.ReplacementServer.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.WeakHashMap;

/**
 * The replacement server's questions and answers (server.md 4.5 and 4.7): the question bank of
 * questions.json beside this file, its categories (tags) and each member's answers. A member's answers
 * start from the seed answers of questions.json and live as long as the member (a reset starts them again).
 */
final class QuestionApi {

	/** Rows on one page of answers. */
	static final int PAGE_SIZE = 5;

	/** One member's answer: the record id and the answer's index among the question's non-empty answers. */
	private static final class Answer {
		final int doneId;
		int ans;

		Answer(int doneId, int ans) {
			this.doneId = doneId;
			this.ans = ans;
		}
	}

	private final ReplacementServer server;
	private final JSONArray tags;
	private final Map<String, JSONObject> questions = new LinkedHashMap<>();
	private final JSONObject seedAnswers;
	/** Each member's answers by question id, in the order given. */
	private final Map<User, Map<String, Answer>> answers = new WeakHashMap<>();
	private int nextDoneId = 1;
	/** The bank of the server of this JVM. */
	private static QuestionApi bank;

	private QuestionApi(ReplacementServer server) throws IOException, JSONException {
		this.server = server;
		try (InputStream in = QuestionApi.class.getResourceAsStream("questions.json")) {
			JSONObject bank = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			tags = bank.getJSONArray("tags");
			JSONArray list = bank.getJSONArray("questions");
			for (int i = 0; i < list.length(); i++) {
				questions.put(list.getJSONObject(i).getString("queid"), list.getJSONObject(i));
			}
			seedAnswers = bank.getJSONObject("answers");
		}
	}

	static void register(ReplacementServer server) throws IOException {
		QuestionApi api;
		try {
			api = new QuestionApi(server);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		bank = api;
		server.api("/que/tagList", api::tagList);
		server.api("/que/getOneQue", api::oneQuestion);
		server.api("/que/getQueInfo", api::questionInfo);
		server.api("/que/doneQue", api::answer);
		server.api("/que/updateDoneQue", api::changeAnswer);
		server.api("/que/showMyDoneQue", api::myAnswers);
		server.api("/que/showPersonDone", api::personAnswers);
	}

	private Map<String, Answer> answersOf(User user) throws JSONException {
		Map<String, Answer> done = answers.get(user);
		if (done == null) {
			done = new LinkedHashMap<>();
			JSONObject seed = seedAnswers.optJSONObject(user.mobile);
			for (String queid : seed == null ? new ArrayList<String>() : toList(seed.names())) {
				done.put(queid, new Answer(nextDoneId++, seed.getInt(queid)));
			}
			answers.put(user, done);
		}
		return done;
	}

	/** How many questions the member has answered. */
	static int answered(User user) throws JSONException {
		return bank.answersOf(user).size();
	}

	private static List<String> toList(JSONArray names) throws JSONException {
		List<String> list = new ArrayList<>();
		for (int i = 0; names != null && i < names.length(); i++) {
			list.add(names.getString(i));
		}
		return list;
	}

	/** The question's non-empty answers, as the app numbers them. */
	private static List<String> choices(JSONObject question) throws JSONException {
		List<String> choices = new ArrayList<>();
		JSONArray all = question.getJSONArray("answer");
		for (int i = 0; i < all.length(); i++) {
			if (all.getString(i).length() > 0) {
				choices.add(all.getString(i));
			}
		}
		return choices;
	}

	private User member(ReplacementServer.Call call, String param) {
		String id = call.param(param);
		return id.matches("\\d+") ? server.users.get(Integer.parseInt(id)) : null;
	}

	/** Each category with its number of questions and how many of them the member answered. */
	private JSONObject tagList(ReplacementServer.Call call) throws JSONException {
		User user = member(call, "userId");
		user = user == null ? call.user : user;
		if (user == null) {
			return fail(10, "用户未登录");
		}
		JSONArray result = new JSONArray();
		for (int t = 0; t < tags.length(); t++) {
			String tag = tags.getJSONObject(t).getString("id");
			int count = 0;
			int done = 0;
			for (JSONObject question : questions.values()) {
				if (question.getString("classification").equals(tag)) {
					count++;
					done += answersOf(user).containsKey(question.getString("queid")) ? 1 : 0;
				}
			}
			result.put(new JSONObject(tags.getJSONObject(t).toString()).put("tagCount", String.valueOf(count))
					.put("tagCountDone", String.valueOf(done)));
		}
		return ok(result, null);
	}

	private JSONObject questionJson(JSONObject question) throws JSONException {
		return new JSONObject().put("queid", question.getString("queid")).put("question", question.getString("question"))
				.put("classification", question.getString("classification")).put("answer", question.getJSONArray("answer"));
	}

	/**
	 * The page-th question of the category (tag 0: all) that the member has not answered yet, counting
	 * round; with every question answered, a result without a question.
	 */
	private JSONObject oneQuestion(ReplacementServer.Call call) throws JSONException {
		if (call.user == null) {
			return fail(10, "用户未登录");
		}
		List<JSONObject> open = new ArrayList<>();
		for (JSONObject question : questions.values()) {
			if ((call.param("tag").equals("0") || question.getString("classification").equals(call.param("tag")))
					&& !answersOf(call.user).containsKey(question.getString("queid"))) {
				open.add(question);
			}
		}
		if (open.isEmpty()) {
			return ok(new JSONObject().put("page", "1"), null);
		}
		int page = call.param("page").matches("\\d+") ? Math.max(1, Integer.parseInt(call.param("page"))) : 1;
		page = (page - 1) % open.size() + 1;
		return ok(new JSONObject().put("queInfo", questionJson(open.get(page - 1))).put("page", String.valueOf(page)), null);
	}

	private JSONObject questionInfo(ReplacementServer.Call call) throws JSONException {
		JSONObject question = questions.get(call.param("queid"));
		if (question == null) {
			return fail(1, "问题不存在");
		}
		return ok(new JSONObject().put("queInfo", questionJson(question)), null);
	}

	/** A first answer: the answer's record id. */
	private JSONObject answer(ReplacementServer.Call call) throws JSONException {
		JSONObject question = questions.get(call.param("queid"));
		if (call.user == null) {
			return fail(10, "用户未登录");
		}
		if (question == null || !call.param("ans").matches("\\d+") || Integer.parseInt(call.param("ans")) >= choices(question).size()) {
			return fail(1, "提交答案失败");
		}
		if (answersOf(call.user).containsKey(question.getString("queid"))) {
			return fail(1, "这个问题已经回答过了");
		}
		Answer answer = new Answer(nextDoneId++, Integer.parseInt(call.param("ans")));
		answersOf(call.user).put(question.getString("queid"), answer);
		return ok(answer.doneId, null);
	}

	/** Changes the member's answer with that record id. */
	private JSONObject changeAnswer(ReplacementServer.Call call) throws JSONException {
		JSONObject question = questions.get(call.param("queid"));
		Answer answer = call.user == null || question == null ? null : answersOf(call.user).get(call.param("queid"));
		if (answer == null || !String.valueOf(answer.doneId).equals(call.param("doneId"))
				|| !call.param("ans").matches("\\d+") || Integer.parseInt(call.param("ans")) >= choices(question).size()) {
			return fail(1, "提交答案失败");
		}
		answer.ans = Integer.parseInt(call.param("ans"));
		return ok(answer.doneId, null);
	}

	/** The text of a member's answer to a question, or "" without one. */
	private String answerText(User user, JSONObject question) throws JSONException {
		Answer answer = user == null ? null : answersOf(user).get(question.getString("queid"));
		return answer == null ? "" : choices(question).get(answer.ans);
	}

	/** One page of a member's answered questions of a category (tag 0: all), and the number of pages. */
	private JSONObject answeredPage(User user, ReplacementServer.Call call, boolean other) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (Map.Entry<String, Answer> entry : answersOf(user).entrySet()) {
			JSONObject question = questions.get(entry.getKey());
			if (call.param("tag").equals("0") || call.param("tag").isEmpty()
					|| question.getString("classification").equals(call.param("tag"))) {
				JSONObject row = new JSONObject().put("queid", entry.getKey())
						.put("classification", question.getString("classification"))
						.put("discription", question.getString("question"));
				if (other) {
					row.put("hisAnswer", answerText(user, question)).put("myAnswer", answerText(call.user, question));
				} else {
					row.put("myAnswer", answerText(user, question)).put("doneId", String.valueOf(entry.getValue().doneId));
				}
				rows.add(row);
			}
		}
		int page = call.param("page").matches("\\d+") ? Math.max(1, Integer.parseInt(call.param("page"))) : 1;
		JSONObject result = new JSONObject().put("maxPage", (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE)
				.put("count", rows.size()).put("page", page);
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i < rows.size() && i < page * PAGE_SIZE; i++) {
			list.put(rows.get(i));
		}
		if (list.length() > 0 || !other) {
			result.put("queInfo", list);
		}
		return result;
	}

	private JSONObject myAnswers(ReplacementServer.Call call) throws JSONException {
		if (call.user == null) {
			return fail(10, "用户未登录");
		}
		return ok(answeredPage(call.user, call, false), null);
	}

	/** Another member's answers, each beside the session member's own answer to it. */
	private JSONObject personAnswers(ReplacementServer.Call call) throws JSONException {
		User user = member(call, "userId");
		if (user == null) {
			return fail(1, "用户不存在");
		}
		return ok(answeredPage(user, call, true), null);
	}
}
