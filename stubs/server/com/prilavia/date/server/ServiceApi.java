package com.prilavia.date.server;

import static com.prilavia.date.server.ReplacementServer.fail;
import static com.prilavia.date.server.ReplacementServer.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

/**
 * The replacement server's services (server.md 4.6, 4.8, 9): each member's account state, the price list
 * (prices.json beside this file), orders made on the purchase page, matchmaking requests, and the pages of
 * the purchase and matchmaker web views. Payment itself is Alipay's or WeChat's: an order stays unpaid
 * until {@link #settle} is told it was paid, as the payment service's notice would tell the real server.
 */
public final class ServiceApi {

	private static final int[] IN_PROGRESS = {56};
	private static final int[] FINISHED = {57, 58, 59};

	private ServiceApi() {
	}

	static void register(ReplacementServer server) {
		server.api("/user/getserviceinfo", call -> serviceInfo(call));
		server.api("/payment/getPayList", call -> payList(call));
		server.api("/payment/cancelOrder", call -> cancelOrder(call));
		server.page("/xqcharge", call -> purchasePage(server, call));
		server.page("/xqservice", call -> servicePage(call));
		server.page("/assistant", call -> matchmakerPage(server, call));
	}

	/** Seeds the members' orders and matchmaking requests (made to another member, named by phone). */
	static void seed(ReplacementServer server, JSONArray seed) throws JSONException {
		for (int i = 0; i < seed.length(); i++) {
			User user = server.findUser(seed.getJSONObject(i).getString("mobile"));
			JSONArray orders = seed.getJSONObject(i).optJSONArray("orders");
			for (int o = 0; orders != null && o < orders.length(); o++) {
				user.orders.add(orders.getJSONObject(o));
			}
			JSONArray requests = seed.getJSONObject(i).optJSONArray("matchmaking");
			for (int r = 0; requests != null && r < requests.length(); r++) {
				JSONObject request = requests.getJSONObject(r);
				addRequest(user, server.findUser(request.getString("opp")), request.getString("dtime"), request.getInt("status"));
			}
		}
	}

	private static JSONObject prices() throws IOException, JSONException {
		try (InputStream in = ServiceApi.class.getResourceAsStream("prices.json")) {
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		}
	}

	private static JSONObject priceItem(String type) throws IOException, JSONException {
		for (String list : new String[] {"priceInfo", "olderPackages"}) { // the older clients' packages are still sold
			JSONArray items = prices().getJSONArray(list);
			for (int i = 0; i < items.length(); i++) {
				if (items.getJSONObject(i).getString("type").equals(type)) {
					return items.getJSONObject(i);
				}
			}
		}
		return null;
	}

	/** The member's account (type, name, services left, end of term) with the rules and the price list. */
	private static JSONObject serviceInfo(ReplacementServer.Call call) throws Exception {
		if (call.user == null) {
			return fail(10, "用户未登录");
		}
		JSONObject prices = prices();
		int accountType = call.user.profile.optInt("accountType");
		return ok(new JSONObject().put("accountType", accountType)
				.put("accountName", prices.getJSONArray("accountNames").getString(accountType))
				.put("userServiceTotal", call.user.profile.optInt("userServiceTotal"))
				.put("serviceEndTime", call.user.profile.optString("serviceEndTime"))
				.put("ext", prices.getString("ext")).put("priceInfo", prices.getJSONArray("priceInfo"))
				// the same account as the older screens read it
				.put("isVip", accountType != 0).put("S_XQ_LovePull", new JSONObject().put("userServiceStatus", accountType == 2 ? 1 : 0)
						.put("userServiceTotal", call.user.profile.optInt("userServiceTotal")))
				.put("S_XQ_ReceiveRecommendation", new JSONObject().put("userServiceStatus", accountType != 0 ? 1 : 0)
						.put("userServiceEndDateTime", call.user.profile.optString("serviceEndTime"))), null);
	}

	/** One page of the member's unpaid (status 0) or paid (status 1) orders, newest first. */
	private static JSONObject payList(ReplacementServer.Call call) throws Exception {
		if (call.user == null) {
			return fail(10, "用户未登录");
		}
		List<JSONObject> orders = new ArrayList<>();
		for (JSONObject order : call.user.orders) {
			if (String.valueOf(order.getInt("status")).equals(call.param("status"))) {
				orders.add(0, order);
			}
		}
		return ok(new JSONObject().put("count", orders.size()).put("list", page(orders, call)), null);
	}

	private static JSONArray page(List<JSONObject> items, ReplacementServer.Call call) {
		int size = Integer.parseInt(call.param("pagesize").isEmpty() ? "10" : call.param("pagesize"));
		int from = (Integer.parseInt(call.param("page").isEmpty() ? "1" : call.param("page")) - 1) * size;
		JSONArray page = new JSONArray();
		for (int i = Math.max(from, 0); i < items.size() && i < from + size; i++) {
			page.put(items.get(i));
		}
		return page;
	}

	/** Cancels one of the member's unpaid orders: it leaves the list. */
	private static JSONObject cancelOrder(ReplacementServer.Call call) throws Exception {
		JSONObject order = call.user == null ? null : order(call.user, call.param("orderID"));
		if (order == null || order.getInt("status") != 0) {
			return fail(15, "订单不存在或已支付");
		}
		call.user.orders.remove(order);
		return ok(null, null);
	}

	private static JSONObject order(User user, String orderId) throws JSONException {
		for (JSONObject order : user.orders) {
			if (order.getString("orderID").equals(orderId)) {
				return order;
			}
		}
		return null;
	}

	/**
	 * The purchase page (AppConfig.payBaseUrl + "xqcharge?uid=&type=[&orderid=]"): it opens an unpaid order
	 * of the service (or takes up the member's unpaid order) and hands the app's bridge the Alipay order.
	 */
	private static String purchasePage(ReplacementServer server, ReplacementServer.Call call) throws Exception {
		User user = server.users.get(Integer.valueOf(call.param("uid").isEmpty() ? "0" : call.param("uid")));
		JSONObject order = user == null ? null : order(user, call.param("orderid"));
		JSONObject item = priceItem(order != null ? order.getString("commodityCode") : call.param("type"));
		if (user == null || item == null || order != null && order.getInt("status") != 0) {
			return "<html><head><meta charset=\"utf-8\"><title>购买</title></head><body>无法购买该服务</body></html>";
		}
		if (order == null) {
			order = new JSONObject().put("orderID", "XQ" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
					+ (user.orders.size() + 1)).put("commodityCode", item.getString("type"))
					.put("commodityDisplayName", item.getString("name")).put("createTime", now())
					.put("moneyRMB", String.valueOf(item.getInt("price"))).put("status", 0);
			user.orders.add(order);
		}
		String alipayOrder = "out_trade_no=\"" + order.getString("orderID") + "\"&subject=\"" + item.getString("name")
				+ "\"&body=\"" + item.getString("desc") + "\"&total_fee=\"" + order.getString("moneyRMB") + "\"";
		return "<html><head><meta charset=\"utf-8\"><title>购买</title></head><body>"
				+ "<h3>" + item.getString("name") + "</h3><p>" + item.getString("desc") + "</p>"
				+ "<p>订单号：" + order.getString("orderID") + "　金额：￥" + order.getString("moneyRMB") + "</p>"
				+ "<button onclick=\"pay()\">支付宝支付</button>"
				+ "<script>function pay() { window.orderFactory.pay('" + alipayOrder + "'); }</script></body></html>";
	}

	/**
	 * The H5 service page (payBaseUrl + "xqservice?uid=&type=qx|wp"): the matchmaking services (qx) or the
	 * membership (wp), each bought through the app's goPayFactory bridge on the purchase page.
	 */
	private static String servicePage(ReplacementServer.Call call) throws Exception {
		JSONArray items = prices().getJSONArray("priceInfo");
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			if (item.getInt("serviceSign") == 1 == call.param("type").equals("wp")) {
				list.append("<p>").append(item.getString("name")).append("　￥").append(item.getInt("price"))
						.append(" <button onclick=\"window.goPayFactory.goPayment('xqcharge?uid=").append(call.param("uid"))
						.append("&channel=android&type=").append(item.getString("type")).append("')\">购买</button></p>");
			}
		}
		return "<html><head><meta charset=\"utf-8\"><title>" + (call.param("type").equals("wp") ? "会员服务" : "牵线服务")
				+ "</title></head><body>" + list + "</body></html>";
	}

	/**
	 * What the payment service tells the server once an order is paid: the order is paid, and its service
	 * raises the member's account, term and matchmaking count. Only a test that set the stand-in paid calls it.
	 */
	public static void settle(ReplacementServer server, String orderId) throws Exception {
		for (User user : server.users.values()) {
			JSONObject order = order(user, orderId);
			if (order != null && order.getInt("status") == 0) {
				order.put("status", 1);
				JSONObject item = priceItem(order.getString("commodityCode"));
				JSONObject account = user.profile;
				account.put("accountType", Math.max(account.optInt("accountType"), item.getInt("accountType")));
				account.put("userServiceTotal", account.optInt("userServiceTotal") + item.getInt("services"));
				if (item.getInt("months") > 0) {
					Calendar end = Calendar.getInstance();
					if (account.optString("serviceEndTime").compareTo(now()) > 0) {
						end.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(account.getString("serviceEndTime")));
					}
					end.add(Calendar.MONTH, item.getInt("months"));
					account.put("serviceEndTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(end.getTime()));
				}
			}
		}
	}

	/** The matchmaker assistant page (matchmaker host /assistant?key=SESSION): the member's matchmaking. */
	private static String matchmakerPage(ReplacementServer server, ReplacementServer.Call call) throws Exception {
		User user = server.sessionUser(call.param("key"));
		String body = "请先登录";
		if (user != null) {
			body = "<h3>" + user.profile.optString("nickName") + "的专属红娘</h3><p>剩余牵线次数："
					+ user.profile.optInt("userServiceTotal") + "次</p><p>牵线中：" + requests(server, user, IN_PROGRESS).size()
					+ "人　已完成：" + requests(server, user, FINISHED).size() + "人</p>";
		}
		return "<html><head><meta charset=\"utf-8\"><title>我的红娘</title></head><body>" + body + "</body></html>";
	}

	/**
	 * /Search/likelist types 5 (matchmaking in progress) and 6 (finished): result.count and a flat result.list
	 * of DateMatch (with oppInfo, the other member's user object), the member's own requests and those made
	 * for them, newest first.
	 */
	static JSONObject matchmakingList(ReplacementServer server, ReplacementServer.Call call) throws Exception {
		if (call.user == null) {
			return fail(10, "用户未登录");
		}
		if (!call.param("type").equals("5") && !call.param("type").equals("6")) {
			return fail(400015, "类型错误");
		}
		List<JSONObject> list = requests(server, call.user, call.param("type").equals("5") ? IN_PROGRESS : FINISHED);
		return ok(new JSONObject().put("count", list.size()).put("list", page(list, call)), null);
	}

	/** The requests of a member, with the other member's card, in the member's view (62-65: made for them). */
	private static List<JSONObject> requests(ReplacementServer server, User user, int[] statuses) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (User from : server.users.values()) {
			for (JSONObject request : from.matchmaking) {
				int status = request.getInt("status");
				boolean own = from == user;
				if (java.util.Arrays.binarySearch(statuses, status) < 0 || !own && request.getInt("oppId") != user.id) {
					continue;
				}
				User other = own ? server.users.get(request.getInt("oppId")) : from;
				JSONObject oppInfo = other.toJson(server.getUrl()); // the other member as the older screens read them
				oppInfo.remove("mobile");
				list.add(new JSONObject().put("id", request.getString("id")).put("userId", String.valueOf(user.id))
						.put("oppId", String.valueOf(other.id)).put("nickName", other.profile.optString("nickName"))
						.put("age", other.profile.optString("age")).put("mainPhoto", other.toJson(server.getUrl()).getString("mainPhoto"))
						.put("dtime", request.getString("dtime")).put("oppInfo", oppInfo)
						.put("status", String.valueOf(own ? status : new int[] {62, 64, 63, 65}[status - 56])));
			}
		}
		Collections.sort(list, (a, b) -> b.optString("dtime").compareTo(a.optString("dtime")));
		return list;
	}

	/**
	 * /Search/ilike with islike 2: a premium member (account type 2) with a matchmaking left asks the
	 * matchmaker to connect them with a member; ret 40035 sends the others to the service centre.
	 */
	static JSONObject requestMatchmaking(ReplacementServer server, ReplacementServer.Call call) throws Exception {
		User opp = server.users.get(Integer.valueOf(call.param("oppid").isEmpty() ? "0" : call.param("oppid")));
		if (call.user == null) {
			return fail(10, "用户未登录");
		}
		if (opp == null) {
			return fail(400005, "对方不存在");
		}
		if (call.user.profile.optInt("accountType") != 2 || call.user.profile.optInt("userServiceTotal") < 2) {
			return fail(40035, "请先开通牵线服务");
		}
		call.user.profile.put("userServiceTotal", call.user.profile.optInt("userServiceTotal") - 1);
		addRequest(call.user, opp, now(), 56);
		return ok(null, null);
	}

	private static void addRequest(User from, User to, String time, int status) throws JSONException {
		from.matchmaking.add(new JSONObject().put("id", from.id + "-" + (from.matchmaking.size() + 1))
				.put("oppId", to.id).put("dtime", time).put("status", status));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
