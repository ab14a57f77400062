package com.evleria.stubs;

import com.evleria.stubs.StandInServer.Answer;
import com.evleria.stubs.StandInServer.Request;
import com.evleria.tools.DesCrypto;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the account server (sign-in is a service that is not rebuilt): registration by phone
 * number with a verification code, sign-in, the SIM's registration state, the profile and its photo.
 * It keeps what the program sends, in memory for the run, and answers in the program's envelope
 * {"result", "type", "data"} (type 1: data DES-encrypted with the program's default key). The codes
 * it issues are printed in its log, as no SMS is sent. The chat server's users are the registered numbers,
 * which the chat's friend search finds by number. Settings: stubs/data/account/account.properties.
 * Backups and the assistant's destination are kept per number too. Orders and points: {@link OrderHandlers};
 * downloads: {@link DownloadHandlers}; push, ads, feedback, sharing, car device: {@link AccountServices}.
 */
public class AccountHandlers {
	/** Result codes the program's parsers read: 102 refused, 106 nickname taken, 110 not registered, 309 number bound. */
	static final int OK = 0, REFUSED = 102, NICKNAME_TAKEN = 106, NOT_REGISTERED = 110, NUMBER_BOUND = 309;

	/** Registered numbers and their profiles (with the password), SIMs (IMSI) and the number each signed in with. */
	static final Map<String, JSONObject> users = new ConcurrentHashMap<String, JSONObject>();
	static final Map<String, String> sims = new ConcurrentHashMap<String, String>();
	private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private static final Map<String, byte[]> photos = new ConcurrentHashMap<String, byte[]>();
	/** Per number: the last backup the program sent, and the destination the assistant set. */
	private static final Map<String, JSONObject> backups = new ConcurrentHashMap<String, JSONObject>();
	private static final Map<String, JSONObject> destinations = new ConcurrentHashMap<String, JSONObject>();
	private static final SecureRandom random = new SecureRandom();
	private static Properties settings;

	public static void register(StandInServer server) throws Exception {
		users.clear(); sims.clear(); codes.clear(); photos.clear(); backups.clear(); destinations.clear();
		settings = new Properties();
		settings.load(new java.io.ByteArrayInputStream(StandInServer.data("account/account.properties")));
		server.handle("user_reg_system", AccountHandlers::registrationOrState)
				.handle("get_verification", AccountHandlers::verification)
				.handle("user_load", AccountHandlers::signIn)
				.handle("reg_check_server", AccountHandlers::profileOfSim)
				.handle("reg_update_server", AccountHandlers::updateProfile)
				.handle("reg_post_photo_data", AccountHandlers::postPhoto)
				.handle("reg_get_photo_data", request -> {
					byte[] photo = photos.get(String.valueOf(number(request)));
					return photo == null ? Answer.status(404) : Answer.bytes(photo, "image/jpeg");
				})
				.handle("password", request -> Answer.bytes(StandInServer.data("account/password.html"), "text/html; charset=UTF-8"))
				.handle("user_get_password", AccountHandlers::passwordReminder)
				.handle("user_backup_poi", AccountHandlers::backup)
				.handle("user_recover_poi", AccountHandlers::recover)
				.handle("user_sistant_poi", AccountHandlers::destination)
				.handle("chat_search_add_friend_server", AccountHandlers::findFriend);
		OrderHandlers.register(server);
		DownloadHandlers.register(server);
		AccountServices.register(server);
	}

	/** The verification code last issued for this number (what the SMS would carry), or null. */
	public static String verificationCode(String mdn) {
		return codes.get(mdn);
	}

	/** The profile that the account server keeps for the number (what reached it), or null. */
	public static JSONObject keptProfile(String mdn) {
		return users.get(mdn);
	}

	/** A test's own call: the destination that the user's assistant (a phone service) set for the number. */
	public static void setDestination(String mdn, String name, double lon, double lat) throws Exception {
		destinations.put(mdn, new JSONObject().put("name", name).put("x", String.valueOf(lon)).put("y", String.valueOf(lat)));
	}

	/** A test's own call: the number registered, as the registration form does it, with its chat account. */
	public static void registered(String mdn, String password, String nickname) throws Exception {
		users.put(mdn, new JSONObject().put("mdn", mdn).put("password", password).put("nickname", nickname));
		Host.addChatUser(mdn, password);
	}

	/** A setting of stubs/data/account/account.properties. */
	static String setting(String name) {
		return settings.getProperty(name);
	}

	/** With no body: the registration state of the sending SIM; with the form's data: registers the number. */
	private static Answer registrationOrState(Request request) throws Exception {
		JSONObject sent = sent(request);
		String imsi = header(request, "x-up-imsi");
		if (sent == null) {
			String mdn = imsi == null ? null : sims.get(imsi);
			if (mdn == null) return envelope(OK, flags(new JSONObject()), false);
			return envelope(OK, flags(profile(mdn, imsi)), true);
		}
		String mdn = sent.optString("mdn");
		String code = codes.get(mdn);
		if (users.containsKey(mdn)) return envelope(REFUSED, new JSONObject().put("desc", "该手机号已注册，请直接登录"), false);
		if (code == null || !code.equals(sent.optString("checkCode"))) {
			return envelope(REFUSED, new JSONObject().put("desc", "验证码错误，请重新输入"), false);
		}
		codes.remove(mdn);
		JSONObject user = new JSONObject();
		for (String field : new String[] { "nickname", "password", "email", "sex", "age", "areacode", "car" }) {
			if (sent.has(field)) user.put(field, sent.get(field));
		}
		users.put(mdn, user.put("mdn", mdn));
		if (imsi != null) sims.put(imsi, mdn);
		Host.addChatUser(mdn, user.optString("password"));
		System.out.println("stand-in server: " + mdn + " registered");
		return envelope(OK, flags(new JSONObject().put("mdn", mdn).put("desc", "")), true);
	}

	private static Answer verification(Request request) throws Exception {
		String mdn = sent(request).optString("mdn");
		if (users.containsKey(mdn)) {
			return envelope(NUMBER_BOUND, new JSONObject().put("mdn", mdn).put("desc", "该手机号已注册"), false);
		}
		StringBuilder code = new StringBuilder();
		for (int i = Integer.parseInt(settings.getProperty("code_digits", "6")); i > 0; i--) code.append(random.nextInt(10));
		codes.put(mdn, code.toString());
		System.out.println("stand-in server: verification code for " + mdn + ": " + code);
		return envelope(OK, flags(new JSONObject().put("mdn", mdn).put("desc", "")), false);
	}

	private static Answer signIn(Request request) throws Exception {
		JSONObject sent = sent(request);
		String mdn = sent.optString("mdn");
		JSONObject user = users.get(mdn);
		if (user == null || !user.optString("password").equals(sent.optString("password"))) {
			return envelope(REFUSED, flags(new JSONObject().put("desc", "")), false);
		}
		String imsi = header(request, "x-up-imsi");
		if (imsi != null) sims.put(imsi, mdn);
		return envelope(OK, flags(new JSONObject().put("desc", "")), true);
	}

	/** The password of a registered number, printed in the log as the SMS that would carry it. */
	private static Answer passwordReminder(Request request) throws Exception {
		String mdn = sent(request).optString("mdn");
		JSONObject user = users.get(mdn);
		if (user == null) return envelope(NOT_REGISTERED, flags(new JSONObject().put("desc", "该手机号未注册")), false);
		System.out.println("stand-in server: password of " + mdn + ": " + user.optString("password"));
		return envelope(OK, flags(new JSONObject().put("mdn", mdn).put("desc", "")), false);
	}

	/** The profile of the number that the sending SIM signed in with. */
	private static Answer profileOfSim(Request request) throws Exception {
		String imsi = header(request, "x-up-imsi");
		String mdn = imsi == null ? null : sims.get(imsi);
		if (mdn == null) return envelope(NOT_REGISTERED, new JSONObject(), false);
		return envelope(OK, profile(mdn, imsi), true);
	}

	private static Answer updateProfile(Request request) throws Exception {
		String mdn = number(request);
		JSONObject user = mdn == null ? null : users.get(mdn);
		if (user == null) return envelope(NOT_REGISTERED, new JSONObject(), false);
		JSONObject sent = sent(request);
		String nickname = sent.optString("nickname", "");
		for (Map.Entry<String, JSONObject> other : users.entrySet()) {
			if (!other.getKey().equals(mdn) && !nickname.isEmpty() && nickname.equals(other.getValue().optString("nickname"))) {
				return envelope(NICKNAME_TAKEN, new JSONObject(), false);
			}
		}
		if (sent.has("oldpassword") && !sent.optString("oldpassword").equals(user.optString("password"))) {
			return envelope(REFUSED, new JSONObject().put("desc", "原密码错误"), false);
		}
		for (String field : new String[] { "nickname", "password", "email", "sex", "age", "areacode", "car", "carnumber", "sign" }) {
			if (sent.has(field)) user.put(field, sent.get(field));
		}
		Host.addChatUser(mdn, user.optString("password"));
		return envelope(OK, new JSONObject(), false);
	}

	private static Answer postPhoto(Request request) throws Exception {
		String mdn = number(request);
		JSONObject user = mdn == null ? null : users.get(mdn);
		if (user == null) return envelope(NOT_REGISTERED, new JSONObject(), false);
		photos.put(mdn, request.body);
		String name = "photo" + mdn + "_" + System.currentTimeMillis();
		user.put("photoname", name);
		return envelope(OK, new JSONObject().put("photoname", name), true);
	}

	/** Keeps the backup that the signed-in number sends and answers its time. */
	private static Answer backup(Request request) throws Exception {
		String mdn = number(request);
		if (mdn == null || !users.containsKey(mdn)) return envelope(NOT_REGISTERED, new JSONObject(), false);
		JSONObject sent = sent(request);
		Object kept = sent == null ? null : sent.opt("backups");
		if (kept instanceof JSONObject) backups.put(mdn, (JSONObject) kept);
		String time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
		return envelope(OK, new JSONObject().put("time", time), false);
	}

	/** Gives back the signed-in number's last backup (an empty one before any). */
	private static Answer recover(Request request) throws Exception {
		String mdn = number(request);
		if (mdn == null || !users.containsKey(mdn)) return envelope(NOT_REGISTERED, new JSONObject(), false);
		JSONObject kept = backups.get(mdn);
		if (kept == null) {
			kept = new JSONObject().put("total", 0).put("backupdata", new org.json.JSONArray()).put("poidata", new org.json.JSONArray())
					.put("navihistdata", new org.json.JSONArray()).put("routehistdata", new org.json.JSONArray())
					.put("homedata", new JSONObject()).put("companydata", new JSONObject());
		}
		return envelope(OK, new JSONObject().put("backups", kept), false);
	}

	/** The registered number searched for (query), as the chat's friend search reads it; "friend" when it is the searcher's. */
	private static Answer findFriend(Request request) throws Exception {
		String mdn = sent(request).optString("query").trim();
		JSONObject user = users.get(mdn);
		if (user == null) {
			return Answer.text(new JSONObject().put("result", NOT_REGISTERED).put("type", 0).put("des", "该手机号未注册").toString(), StandardCharsets.UTF_8);
		}
		JSONObject info = new JSONObject().put("mdn", mdn).put("nickname", user.optString("nickname"))
				.put("friend", Host.chatFriends(number(request), mdn) ? "1" : "0").put("photourl", "").put("areainfo", "")
				.put("sign", user.optString("sign")).put("is_sms", "0");
		return envelope(OK, new JSONObject().put("userinfo", info), true);
	}

	/** The destination the assistant set for the signed-in number; 311 when there is none. */
	private static Answer destination(Request request) throws Exception {
		String mdn = number(request);
		if (mdn == null || !users.containsKey(mdn)) return envelope(105, new JSONObject(), false);
		JSONObject place = destinations.get(mdn);
		return place == null ? envelope(311, new JSONObject(), false) : envelope(OK, place, false);
	}

	/** A registered number's profile as the program's profile readers take it: a field not set is empty. */
	private static JSONObject profile(String mdn, String imsi) throws Exception {
		JSONObject profile = new JSONObject(users.get(mdn).toString());
		for (String field : new String[] { "nickname", "email", "sex", "age", "areacode", "car", "carnumber", "sign" }) {
			if (!profile.has(field)) profile.put(field, "");
		}
		return profile.put("imsi", imsi).put("uid", mdn);
	}

	/** Adds the network flag and city code that the settings give. */
	private static JSONObject flags(JSONObject data) throws Exception {
		return data.put("nwf", settings.getProperty("network_flag")).put("muid", settings.getProperty("city_code"));
	}

	/** The data of a request body {"type", "data"} (type 1: encrypted), or null when the body holds none. */
	static JSONObject sent(Request request) throws Exception {
		String body = request.bodyText(StandardCharsets.UTF_8).trim();
		if (body.isEmpty()) return null;
		JSONObject envelope = new JSONObject(body);
		Object data = envelope.opt("data");
		if (data instanceof JSONObject) return (JSONObject) data;
		if (data == null || data.toString().isEmpty()) return null;
		return new JSONObject(envelope.optInt("type") == 1 ? DesCrypto.decryptWithDefaultKey(data.toString()) : data.toString());
	}

	/** The answer envelope; encrypted data goes as a string, plain data as an object. */
	static Answer envelope(int result, JSONObject data, boolean encrypted) throws Exception {
		JSONObject answer = new JSONObject().put("result", result).put("type", encrypted ? 1 : 0);
		answer.put("data", encrypted ? DesCrypto.encryptWithDefaultKey(data.toString()) : data);
		return Answer.text(answer.toString(), StandardCharsets.UTF_8);
	}

	/** A header that the program encrypts (IMSI, number), decrypted; null when absent. */
	static String header(Request request, String name) {
		return decrypted(request.headers.get(name));
	}

	/** A value that the program encrypts with the default key, decrypted (as sent when it is not); null when absent. */
	static String decrypted(String value) {
		if (value == null || value.isEmpty()) return null;
		try {
			return DesCrypto.decryptWithDefaultKey(value);
		} catch (Exception e) {
			return value;
		}
	}

	/** The signed-in number of the request: its number headers, else the number its SIM signed in with. */
	static String number(Request request) {
		String mdn = header(request, "x-up-mdn");
		if (mdn == null) mdn = header(request, "x-up-calling-line-id");
		if (mdn == null) {
			String imsi = header(request, "x-up-imsi");
			if (imsi != null) mdn = sims.get(imsi);
		}
		return mdn;
	}
}
