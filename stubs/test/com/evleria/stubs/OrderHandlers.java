package com.evleria.stubs;

import static com.evleria.stubs.AccountHandlers.decrypted;
import static com.evleria.stubs.AccountHandlers.envelope;
import static com.evleria.stubs.AccountHandlers.number;

import com.evleria.specialtopic.utils.MD5Util;
import com.evleria.stubs.StandInServer.Answer;
import com.evleria.stubs.StandInServer.Request;
import com.evleria.tools.DesCrypto;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the billing, order and points servers (not rebuilt): every number is unpaid, and nothing
 * the program sends changes that; only a test's own call ({@link #setPaid}) does. Points are kept per
 * user for the run from the program's adds (integral_add_server: each action's points from
 * stubs/data/account/points.txt), listed on the 我的积分 page (integral_my_server); a test may set a
 * total ({@link #setPoints}). The order check (user_get_orderinfo) answers from
 * stubs/data/account/order.json, and so does the order request (user_buy_server: an order number, unpaid);
 * the order pages are stubs/data/account/*.html, with the daily check-in (CustomSign_server, no points)
 * and the car wash orders (my_carwash_order_server: none).
 */
public class OrderHandlers {
	/** Pay types of the order check: "0" ordered, "2" to be bought. */
	private static final String PAID = "0", UNPAID = "2";
	static final Set<String> paid = ConcurrentHashMap.newKeySet();
	private static final Map<String, Integer> points = new ConcurrentHashMap<String, Integer>();
	/** The adds of each points token, as the 我的积分 page lists them. */
	private static final Map<String, java.util.List<String>> added = new ConcurrentHashMap<String, java.util.List<String>>();
	private static final Map<String, String> captchas = new ConcurrentHashMap<String, String>();
	private static final SecureRandom random = new SecureRandom();
	/** Orders made (numbered) and check-ins (number and day) of the run. */
	private static final java.util.concurrent.atomic.AtomicLong orders = new java.util.concurrent.atomic.AtomicLong();
	private static final Set<String> checkIns = ConcurrentHashMap.newKeySet();

	static void register(StandInServer server) throws Exception {
		paid.clear(); points.clear(); added.clear(); captchas.clear(); checkIns.clear();
		server.handle("user_get_orderinfo", OrderHandlers::orderCheck)
				.handle("nmsc_order_server", OrderHandlers::order)
				.handle("integral_add_server", OrderHandlers::points)
				.handle("my_gift_server", request -> page("account/gift.html"))
				.handle("integral_my_server", OrderHandlers::myPoints)
				.handle("integral_activity_server", request -> page("account/activity.html"))
				.handle("user_buy_server", OrderHandlers::buy)
				.handle("CustomSign_server", OrderHandlers::checkIn)
				.handle("my_carwash_order_server", OrderHandlers::carwashOrders);
	}

	/** A test's own call: the number has ordered (true) or not. */
	public static void setPaid(String mdn, boolean ordered) {
		if (ordered) paid.add(mdn); else paid.remove(mdn);
	}

	/** A test's own call: the points of the user with this points token (the program's user sign). */
	public static void setPoints(String token, int total) {
		points.put(token, total);
	}

	/** The order check: the products and which functions are charged, for the signed-in number. */
	private static Answer orderCheck(Request request) throws Exception {
		String mdn = number(request);
		if (mdn == null || !AccountHandlers.users.containsKey(mdn)) return envelope(105, new JSONObject(), false);
		JSONObject data = new JSONObject(new String(StandInServer.data("account/order.json"), StandardCharsets.UTF_8));
		boolean ordered = paid.contains(mdn);
		String type = ordered ? PAID : UNPAID;
		data.getJSONObject("orderInfo").put("type", type);
		JSONArray products = data.getJSONArray("priceList");
		for (int i = 0; i < products.length(); i++) products.getJSONObject(i).put("type", type);
		JSONArray functions = data.getJSONArray("function");
		for (int i = 0; ordered && i < functions.length(); i++) functions.getJSONObject(i).put("status", "0");
		data.put("nwf", AccountHandlers.setting("network_flag"));
		return envelope(0, data, false);
	}

	/** fetchCaptcha, subscribe, unsubscribe, rookie (trial) and the pay page of the order server. */
	private static Answer order(Request request) throws Exception {
		String action = request.path.substring(StandInServer.path("nmsc_order_server").length());
		if (action.startsWith("pay")) {
			String page = new String(StandInServer.data("account/pay.html"), StandardCharsets.UTF_8);
			return Answer.bytes(String.format(page, request.param("orderNo")).getBytes(StandardCharsets.UTF_8), "text/html; charset=UTF-8");
		}
		Map<String, String> form = request.params(StandardCharsets.UTF_8);
		String mdn = decrypted(form.get("mdn"));
		JSONObject answer = new JSONObject();
		if (mdn == null || !AccountHandlers.users.containsKey(mdn)) {
			answer.put("status", 110).put("message", "请先登录");
		} else if (action.equals("fetchCaptcha")) {
			String code = String.valueOf(100000 + random.nextInt(900000));
			String tradeId = "T" + System.currentTimeMillis();
			captchas.put(tradeId, code);
			System.out.println("stand-in server: order captcha for " + mdn + ": " + code);
			answer.put("status", 0).put("message", "验证码已发送").put("tradeId", tradeId);
		} else if (action.equals("subscribe")) {
			boolean ordered = paid.contains(mdn);
			answer.put("status", ordered ? 0 : 1).put("message", ordered ? "您已订购" : "支付未完成");
		} else if (action.equals("unsubscribe")) {
			boolean ordered = paid.contains(mdn); // only a test's own call changes what is paid
			answer.put("status", ordered ? 0 : 1).put("message", ordered ? "退订成功" : "您尚未订购");
		} else {
			answer.put("status", 1).put("message", "暂不能试用");
		}
		return Answer.text(answer.toString(), StandardCharsets.UTF_8);
	}

	/**
	 * integral_add_server/{token} adds the points of the action sent (points.txt) to the token's and answers
	 * them with the start of the next day as nextTime; .../{token}/total/ answers the token's points.
	 */
	private static Answer points(Request request) throws Exception {
		String[] parts = request.path.substring(StandInServer.path("integral_add_server").length()).split("/");
		String token = java.net.URLDecoder.decode(parts[0].replace("+", "%2B"), "UTF-8"); // the program's URL percent-encodes it
		if (parts.length > 1 && parts[1].equals("total")) {
			String point = String.valueOf(points.getOrDefault(token, 0));
			return Answer.text(new JSONObject().put("result", 0)
					.put("data", DesCrypto.encryptWithDefaultKey(new JSONObject().put("point", point).toString())).toString(), StandardCharsets.UTF_8);
		}
		String sent = new JSONObject(request.bodyText(StandardCharsets.UTF_8)).getString("data");
		String action = new JSONObject(DesCrypto.decryptWithDefaultKey(sent)).optString("action");
		for (String[] f : PlaceHandlers.rows("account/points.txt")) {
			if (!f[0].equals(action)) continue;
			int amount = Integer.parseInt(f[1]);
			points.merge(token, amount, Integer::sum);
			added.computeIfAbsent(token, t -> new java.util.concurrent.CopyOnWriteArrayList<String>())
					.add("<li>" + java.time.LocalDate.now() + " " + f[2] + " +" + amount + "</li>");
			long next = java.time.LocalDate.now().plusDays(1).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
			JSONObject data = new JSONObject().put("msg", f[2] + "，获得" + amount + "积分").put("nextTime", String.valueOf(next)).put("action", action);
			return Answer.text(new JSONObject().put("result", 0).put("data", DesCrypto.encryptWithDefaultKey(data.toString())).toString(), StandardCharsets.UTF_8);
		}
		return Answer.text(new JSONObject().put("result", 1).put("des", DesCrypto.encryptWithDefaultKey("该操作没有积分")).toString(), StandardCharsets.UTF_8);
	}

	/**
	 * The 我的积分 page of the number asking (its number headers, or ?headers= the program's encrypted ids, which
	 * the page asks the program's script interface for): its points token's (the user's sign) total and adds.
	 */
	private static Answer myPoints(Request request) throws Exception {
		String headers = request.param("headers");
		String mdn = headers != null ? new JSONObject(DesCrypto.decryptWithDefaultKey(headers)).optString("mdn") : number(request);
		String text;
		if (mdn == null) text = "<script>if (window.enavi) location.search = '?headers=' + encodeURIComponent(enavi.commit(21000, ''));</script><p>请先登录后查看积分。</p>";
		else if (!AccountHandlers.users.containsKey(mdn)) text = "<p>请先登录后查看积分。</p>";
		else {
			String token = AccountHandlers.users.get(mdn).optString("sign");
			java.util.List<String> list = added.getOrDefault(token, java.util.Collections.<String>emptyList());
			text = "<p>" + mdn + "：共" + points.getOrDefault(token, 0) + "积分</p>" + (list.isEmpty() ? "<p>暂无积分记录。</p>" : "<ul>" + String.join("", list) + "</ul>");
		}
		return Answer.bytes(String.format(new String(StandInServer.data("account/points.html"), StandardCharsets.UTF_8), text).getBytes(StandardCharsets.UTF_8), "text/html; charset=UTF-8");
	}

	/** The order request (BuyThread3): an order of the product asked, numbered; it stays unpaid. */
	private static Answer buy(Request request) throws Exception {
		String mdn = number(request);
		JSONObject sent = AccountHandlers.sent(request);
		if (mdn == null || !AccountHandlers.users.containsKey(mdn)) return envelope(110, new JSONObject().put("desc", "请先登录"), false);
		JSONArray products = new JSONObject(new String(StandInServer.data("account/order.json"), StandardCharsets.UTF_8)).getJSONArray("priceList");
		for (int i = 0; i < products.length(); i++) {
			JSONObject product = products.getJSONObject(i);
			if (!product.getString("productId").equals(sent.optString("productId"))) continue;
			if (!product.getString("order").equals(sent.optString("command"))) return envelope(AccountHandlers.REFUSED, new JSONObject().put("desc", "暂不能试用"), false);
			JSONObject orderInfo = new JSONObject().put("productId", product.getString("productId")).put("productDesc", product.getString("productDesc"))
					.put("desc", product.getString("desc")).put("validityTime", product.getString("validityTime")).put("phone", product.getString("phone"))
					.put("type", paid.contains(mdn) ? PAID : UNPAID);
			String orderNo = "D" + orders.incrementAndGet();
			System.out.println("stand-in server: order " + orderNo + " of " + mdn + " for " + product.getString("productId") + ", unpaid");
			return envelope(0, new JSONObject().put("orderInfo", orderInfo).put("orderno", orderNo).put("desc", ""), false);
		}
		return envelope(AccountHandlers.REFUSED, new JSONObject().put("desc", "没有这个产品"), false);
	}

	/** The check-in page (?headers= the program's encrypted ids): one check-in a day per number, which gives no points. */
	private static Answer checkIn(Request request) throws Exception {
		String headers = request.param("headers");
		String mdn = headers == null ? "" : new JSONObject(DesCrypto.decryptWithDefaultKey(headers)).optString("mdn");
		String text;
		if (!AccountHandlers.users.containsKey(mdn)) text = "请先登录后再签到。";
		else if (checkIns.add(mdn + " " + java.time.LocalDate.now())) text = mdn + "：签到成功。";
		else text = mdn + "：今天已经签到过了。";
		return Answer.bytes(String.format(new String(StandInServer.data("account/sign.html"), StandardCharsets.UTF_8), text).getBytes(StandardCharsets.UTF_8), "text/html; charset=UTF-8");
	}

	/** The car wash orders (mobile, sign = MD5(mobile + the program's secret) upper case): none are made here. */
	private static Answer carwashOrders(Request request) throws Exception {
		String mdn = request.param("mobile"), sign = request.param("sign");
		String text;
		if (mdn == null || !AccountHandlers.users.containsKey(mdn)) text = "请先登录。";
		else if (!MD5Util.getStringMD5(mdn + "YOUR_SIGN_SECRET").toUpperCase().equals(sign)) text = "签名错误。";
		else text = mdn + "：您还没有洗车订单。";
		return Answer.bytes(String.format(new String(StandInServer.data("account/carwash.html"), StandardCharsets.UTF_8), text).getBytes(StandardCharsets.UTF_8), "text/html; charset=UTF-8");
	}

	private static Answer page(String name) throws Exception {
		return Answer.bytes(StandInServer.data(name), "text/html; charset=UTF-8");
	}
}
