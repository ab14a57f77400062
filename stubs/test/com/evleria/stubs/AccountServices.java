package com.evleria.stubs;

import com.evleria.stubs.StandInServer.Answer;
import com.evleria.stubs.StandInServer.Request;
import com.evleria.tools.DesCrypto;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Stand-ins for the user's other services: the push heartbeat (pushMessage_server/push.do, messages
 * from stubs/data/account/push.xml, none by default), ads (ad_msg_server, banner_server: none), the
 * feedback servers (feedback_navilog_server, feedback_unsubscribe, navi_feed_back: what is sent is kept
 * and logged; navi_feed_back's page takes a question, numbered as it came, and asks again for a blank one; a thread's replies: the
 * question and follow-ups kept under its content_id), the car restriction page (carlimit_server: today's, from
 * stubs/data/start/area_info.json), the home, microblog and car wash coupon pages (enavi_home, weibo_sina, carwash_server),
 * the violation query page (peccancyquery_server: a form for plate and engine number, answered with that car's
 * records of stubs/data/place/violations.txt, a blank field asked for), the sharing server (weibo_api:
 * posts kept, their ids given back; account names from stubs/data/account/weibo.properties), the short links
 * (shorturl_server: one made for each long link, kept for the run) and the car-device server (cheways_server: terminals known by
 * the SIM they ask with, none online: a command is answered as not executed).
 */
public class AccountServices {
	private static final List<Map<String, String>> feedback = new CopyOnWriteArrayList<Map<String, String>>();
	private static final List<JSONObject> posts = new CopyOnWriteArrayList<JSONObject>();
	private static final Map<String, String> terminals = new ConcurrentHashMap<String, String>();
	private static final Map<String, JSONObject> commands = new ConcurrentHashMap<String, JSONObject>();
	private static final Map<String, String> shortLinks = new ConcurrentHashMap<String, String>();
	private static final AtomicLong ids = new AtomicLong(4000000000L);

	static void register(StandInServer server) {
		feedback.clear(); posts.clear(); terminals.clear(); commands.clear(); shortLinks.clear();
		server.handlePath(StandInServer.path("pushMessage_server") + "push.do", AccountServices::push)
				.handle("ad_msg_server", request -> Answer.text("[]", StandardCharsets.UTF_8))
				.handle("banner_server", request -> Answer.text("{\"code\":\"1\",\"data\":[]}", StandardCharsets.UTF_8))
				.handle("feedback_navilog_server", request -> {
					keep(request);
					return Answer.text("1", StandardCharsets.UTF_8);
				})
				.handle("feedback_unsubscribe", AccountServices::feedbackPage)
				.handle("navi_feed_back", AccountServices::feedbackPage)
				.handle("carlimit_server", AccountServices::carLimit)
				.handle("enavi_home", request -> Answer.bytes(StandInServer.data("account/home.html"), "text/html; charset=UTF-8"))
				.handle("weibo_sina", request -> Answer.bytes(StandInServer.data("account/weibo.html"), "text/html; charset=UTF-8"))
				.handle("carwash_server", request -> Answer.bytes(StandInServer.data("account/carwash-coupons.html"), "text/html; charset=UTF-8"))
				.handle("peccancyquery_server", AccountServices::peccancy)
				.handle("weibo_api", AccountServices::weibo)
				.handle("shorturl_server", AccountServices::shortLink)
				.handle("cheways_server", AccountServices::cheways);
	}

	/** The messages of the data file, but those the heartbeat says it got (messageid: their ids, comma-separated). */
	private static Answer push(Request request) throws Exception {
		String file = new String(StandInServer.data("account/push.xml"), StandardCharsets.UTF_8);
		List<String> got = java.util.Arrays.asList(String.valueOf(request.params(StandardCharsets.UTF_8).get("messageid")).split(","));
		StringBuilder items = new StringBuilder();
		Matcher item = Pattern.compile("<item>.*?</item>", Pattern.DOTALL).matcher(file);
		while (item.find()) {
			Matcher id = Pattern.compile("<id>(.*?)</id>").matcher(item.group());
			if (!id.find() || !got.contains(id.group(1))) items.append(item.group());
		}
		return Answer.xml("<push><code>" + (items.length() > 0 ? 1 : 0) + "</code>" + items + "</push>", StandardCharsets.UTF_8);
	}

	private static Answer feedbackPage(Request request) throws Exception {
		Map<String, String> sent = keep(request);
		String action = sent.get("action");
		if (action == null && (sent.get("content") == null || sent.get("content").trim().isEmpty())) { // the form; asked again for a blank question
			String form = new String(StandInServer.data("account/feedback.html"), StandardCharsets.UTF_8);
			return Answer.bytes(String.format(form, sent.get("content") == null ? "" : "<p>请填写您的问题或建议。</p>").getBytes(StandardCharsets.UTF_8), "text/html; charset=UTF-8");
		}
		if (action == null) { // a question the page took: a thread of its own, numbered as the questions came
			int questions = 0;
			for (Map<String, String> kept : feedback) if (kept.get("action") == null && kept.get("content_id") != null) questions++;
			sent.putIfAbsent("content_id", String.valueOf(questions + 1));
			String page = new String(StandInServer.data("account/feedback-received.html"), StandardCharsets.UTF_8);
			return Answer.bytes(String.format(page, sent.get("content_id")).getBytes(StandardCharsets.UTF_8), "text/html; charset=UTF-8");
		}
		if (!"replyList".equals(action)) return Answer.text("{}", StandardCharsets.UTF_8);
		// a thread (ReplyManager): the question and the follow-ups kept under its content_id; no staff answers here
		org.json.JSONObject question = new org.json.JSONObject().put("content", "").put("answers", new org.json.JSONArray()).put("supplements", new org.json.JSONArray());
		boolean kept = false;
		for (Map<String, String> earlier : feedback) {
			if (!sent.get("content_id").equals(earlier.get("content_id"))) continue;
			if (earlier.get("action") == null && earlier.get("content") != null) {
				question.put("content", earlier.get("content"));
				kept = true;
			} else if ("supplement".equals(earlier.get("action"))) {
				question.getJSONArray("supplements").put(new org.json.JSONObject().put("content", earlier.get("content")));
				kept = true;
			}
		}
		return Answer.text((kept ? new org.json.JSONArray().put(question) : new org.json.JSONArray()).toString(), StandardCharsets.UTF_8);
	}

	private static Map<String, String> keep(Request request) {
		Map<String, String> sent = request.params(StandardCharsets.UTF_8);
		feedback.add(sent);
		System.out.println("stand-in server: feedback kept from " + request.path + ": " + sent.keySet());
		return sent;
	}

	/** The car restriction page of the area code asked (?areacode=): today's, from stubs/data/start/area_info.json. */
	private static Answer carLimit(Request request) throws Exception {
		JSONObject areas = new JSONObject(new String(StandInServer.data("start/area_info.json"), StandardCharsets.UTF_8));
		String code = String.valueOf(request.param("areacode")), day = java.time.LocalDate.now().getDayOfWeek().name();
		JSONObject limit = areas.has(code) ? areas.getJSONObject(code).getJSONObject("limit") : null;
		String text = limit == null ? "该城市暂无限行信息" : limit.has(day) ? "今日限行尾号" + limit.getString(day) : "今日不限行";
		String page = new String(StandInServer.data("account/carlimit.html"), StandardCharsets.UTF_8);
		return Answer.bytes(String.format(page, text).getBytes(StandardCharsets.UTF_8), "text/html; charset=UTF-8");
	}

	/** The violation query page (the path ends with the program's encrypted ids): its form, and for ?plate=&engine= that car's records of violations.txt (a blank field asked for). */
	private static Answer peccancy(Request request) throws Exception {
		String plate = request.param("plate"), engine = request.param("engine");
		StringBuilder list = new StringBuilder();
		if (plate != null && engine != null && (plate.trim().isEmpty() || engine.trim().isEmpty())) {
			list.append("<p>请输入").append(plate.trim().isEmpty() ? "车牌号" : "发动机号").append("。</p>");
		} else if (plate != null && engine != null) {
			for (String[] f : PlaceHandlers.rows("place/violations.txt")) {
				if (f[0].equalsIgnoreCase(plate.trim()) && f[1].equals(engine.trim())) {
					list.append("<li>").append(f[2]).append(" ").append(f[3]).append(f[4]).append("：").append(f[5]).append("，罚款").append(f[6])
							.append("元，记").append(f[8]).append("分，").append("1".equals(f[7]) ? "已处理" : "未处理").append("</li>");
				}
			}
			list = list.length() == 0 ? new StringBuilder("<p>该车没有违章记录。</p>") : list.insert(0, "<ul>").append("</ul>");
		}
		String page = new String(StandInServer.data("account/peccancy.html"), StandardCharsets.UTF_8);
		return Answer.bytes(String.format(page, html(plate), html(engine), list).getBytes(StandardCharsets.UTF_8), "text/html; charset=UTF-8");
	}

	private static String html(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	/** Posts (kept, with an id), the account of a token, and request/access tokens. */
	private static Answer weibo(Request request) throws Exception {
		String path = request.path.substring(StandInServer.path("weibo_api").length()).replaceFirst("^2/", "");
		Map<String, String> params = request.params(StandardCharsets.UTF_8);
		String token = params.get("access_token");
		Matcher auth = Pattern.compile("oauth_token=\"([^\"]*)\"").matcher(String.valueOf(request.headers.get("authorization")));
		if (auth.find()) token = java.net.URLDecoder.decode(auth.group(1), "UTF-8");
		if (path.startsWith("oauth/")) {
			long id = ids.incrementAndGet();
			return Answer.text("oauth_token=t" + id + "&oauth_token_secret=s" + id, StandardCharsets.UTF_8);
		}
		if (token == null || token.isEmpty()) return new Answer(401, "application/json", "{\"error\":\"auth faild!\"}".getBytes(StandardCharsets.UTF_8));
		String uid = String.valueOf(token.hashCode() & 0x7fffffff);
		JSONObject user = new JSONObject().put("id", uid).put("screen_name", DownloadHandlers.list("account/weibo.properties").get("screen_name"));
		if (path.equals("account/get_uid.json")) return json(new JSONObject().put("uid", uid));
		if (path.equals("users/show.json") || path.equals("account/verify_credentials.json")) return json(user);
		if (path.equals("statuses/update.json") || path.equals("statuses/upload.json")) {
			String status = params.get("status");
			if (status == null) {
				Matcher part = Pattern.compile("name=\"status\"\r\n(?:[^\r\n]*\r\n)*?\r\n(.*?)\r\n--", Pattern.DOTALL)
						.matcher(request.bodyText(StandardCharsets.UTF_8));
				if (part.find()) status = part.group(1);
			}
			if (status == null || status.isEmpty()) return new Answer(400, "application/json", "{\"error\":\"content is null!\"}".getBytes(StandardCharsets.UTF_8));
			for (JSONObject post : posts) {
				if (post.getJSONObject("user").getString("id").equals(uid) && post.getString("text").equals(status)) {
					return new Answer(400, "application/json", "{\"error\":\"repeated weibo text!\"}".getBytes(StandardCharsets.UTF_8));
				}
			}
			long id = ids.incrementAndGet();
			JSONObject post = new JSONObject().put("id", id).put("idstr", String.valueOf(id)).put("text", status)
					.put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", java.util.Locale.US).format(new Date())).put("user", user);
			posts.add(post);
			return json(post);
		}
		return Answer.status(404);
	}

	/** ?fullurl=: the short link of the long one, made at its first request and kept for the run; none asked: code 1. */
	private static synchronized Answer shortLink(Request request) throws Exception {
		String full = request.param("fullurl");
		if (full == null || full.isEmpty()) return json(new JSONObject().put("result", "true").put("code", "1"));
		String link = shortLinks.get(full);
		if (link == null) {
			link = StandInServer.address("shorturl_server").replaceFirst("\\?$", "") + "s" + (shortLinks.size() + 1);
			shortLinks.put(full, link);
		}
		return json(new JSONObject().put("result", "true").put("code", "0").put("shorturl", link));
	}

	/** The car-device server's form requests: terminals get a token by their SIM; none is online, so a command is not executed. */
	private static Answer cheways(Request request) throws Exception {
		String endpoint = request.path.substring(StandInServer.path("cheways_server").length());
		Map<String, String> form = request.params(StandardCharsets.UTF_8);
		String token = form.get("terminalToken");
		if (token != null) token = DesCrypto.decryptWithDefaultKey(token); // the program sends the token DES-encrypted
		switch (endpoint) {
		case "GetUserTokenByImsi": {
			String imsi = form.get("imsi");
			JSONObject answer = new JSONObject().put("SessionState", true).put("ExceptionMessage", "");
			if (imsi == null || !imsi.matches("\\d{15}")) {
				return json(answer.put("Success", false).put("Result", "").put("Message", "终端不存在"));
			}
			terminals.put("T" + imsi, imsi);
			return json(answer.put("Success", true).put("Result", "T" + imsi).put("Message", ""));
		}
		case "TerminalIsOnline":
			return Answer.text("false", StandardCharsets.UTF_8);
		case "GetGpsItemListFilterRetSections":
		case "SearchMediaFiles":
			return Answer.text("[]", StandardCharsets.UTF_8);
		case "SendCommand": {
			if (token == null || !terminals.containsKey(token)) return Answer.text("", StandardCharsets.UTF_8);
			JSONObject command = new JSONObject().put("CommandType", Integer.parseInt(form.getOrDefault("commandType", "0")))
					.put("CommandState", 1).put("TerminalId", terminals.get(token)).put("Result", "终端不在线，指令未执行")
					.put("CmdSendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			commands.put(token, command);
			return json(command);
		}
		case "GetCmdExecuteResult": {
			JSONObject command = token == null ? null : commands.get(token);
			return command == null ? Answer.text("", StandardCharsets.UTF_8) : json(command);
		}
		default:
			// the last position and media file and the share address of a terminal that was never online: none
			return Answer.text("", StandardCharsets.UTF_8);
		}
	}

	private static Answer json(JSONObject json) {
		return Answer.text(json.toString(), StandardCharsets.UTF_8);
	}
}
