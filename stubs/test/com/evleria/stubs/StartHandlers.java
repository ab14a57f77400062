package com.evleria.stubs;

import com.evleria.navi.pub.GemoPoint;
import com.evleria.specialtopic.MapTileMgr;
import com.evleria.stubs.StandInServer.Answer;
import com.evleria.stubs.StandInServer.Request;
import com.evleria.tools.DesCrypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in server handlers: what the program asks at its start, before any click. Data under
 * {@code stubs/data/start}.
 * <ul>
 * <li>{@code map_server}: the map tile server. {@code Sess/Sess} gives a session token made from the
 * phone's ids; {@code MM/MM} answers the tile ids posted: the map configuration (1 data, 2 icons, 3 theme,
 * 4 zoom) from {@code map/}, with their versions in front, and an empty placeholder tile for every other
 * id (the renderer stand-in draws none).</li>
 * <li>{@code citylist_update_server}: compares the city list version that the address ends with to the
 * newest {@code citylist_NNNNNN.dat} and gives its download address, size and key, or "no new version";
 * serves the file below {@code download/}.</li>
 * <li>{@code EIService_501}: car restriction (by today's weekday) and weather of the area code asked, from
 * {@code area_info.json}.</li>
 * <li>{@code dynamic_config_server}: the map layer configuration of {@code dynamic_config.json} when the
 * version asked is older, else "unchanged".</li>
 * <li>{@code update_boot_server}: the start-screen rules ({@code boot_rules.xml}); none when no program
 * version is asked.</li>
 * <li>{@code defaultmaptopic_server}: when a program version asks, the default topic of {@code topics.json}
 * (its places of {@code place/places.txt} as the topic's points, {@code topic_icon.png} its icon); else
 * none ({@code maptopic.json}).</li>
 * <li>{@code specialtopic_channel_server}: the 精选 page, the topics of {@code topics.json} linking to their
 * pages; {@code specialtopic_detail_server}: a topic's page (its places and a link that opens its layer),
 * and the layer asked for ({@code ac=getlayer}): its view centred on its places, and its tag. Pages from
 * {@code specialtopic.html}.</li>
 * <li>{@code user_behaviour}: takes the usage records uploaded and says how many it got.</li>
 * </ul>
 */
public class StartHandlers {
	static final File START = new File(StandInServer.DATA, "start");

	public static void register(StandInServer server) {
		server.handle("map_server", StartHandlers::map);
		server.handle("citylist_update_server", StartHandlers::cityList);
		server.handle("EIService_501", StartHandlers::areaInfo);
		server.handle("dynamic_config_server", StartHandlers::dynamicConfig);
		server.handle("update_boot_server", StartHandlers::bootRules);
		server.handle("defaultmaptopic_server", StartHandlers::defaultTopic);
		server.handle("specialtopic_channel_server", StartHandlers::topicChannel);
		server.handle("specialtopic_detail_server", StartHandlers::topicDetail);
		server.handle("user_behaviour", StartHandlers::behaviour);
	}

	static String read(String name) throws IOException {
		return new String(StandInServer.data("start/" + name), StandardCharsets.UTF_8);
	}

	// ---- map tiles

	static Answer map(Request request) throws Exception {
		if (request.path.endsWith("/Sess/Sess")) {
			String phone = request.param("id") + "/" + request.param("dd");
			return Answer.text("QMT" + Integer.toHexString(phone.hashCode()), StandardCharsets.UTF_8);
		}
		if (!request.path.endsWith("/MM/MM")) {
			return Answer.status(404);
		}
		DataInputStream asked = new DataInputStream(new ByteArrayInputStream(request.body));
		int count = asked.readInt();
		ByteArrayOutputStream tiles = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(new GZIPOutputStream(tiles));
		out.writeInt(count);
		for (int i = 0; i < count; i++) {
			long tile = asked.readLong();
			byte[] data = tile >= 1 && tile <= 4 ? config((int) tile) : new byte[0];
			out.writeLong(tile);
			out.writeInt(data.length);
			out.write(data);
		}
		out.close();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		DataOutputStream head = new DataOutputStream(answer);
		head.writeInt(version("dataconf.xml"));
		head.writeInt(version("icon/iconconf.xml"));
		head.writeInt(version("theme/themeconf.xml"));
		head.writeInt(version("zoomconf.xml"));
		head.write(tiles.toByteArray());
		return Answer.bytes(answer.toByteArray(), "application/octet-stream");
	}

	private static int version(String confFile) throws IOException {
		Matcher m = Pattern.compile("version=\"(\\d+)\"").matcher(read("map/" + confFile));
		m.find();
		return Integer.parseInt(m.group(1));
	}

	/** One configuration item: its length and additive checksum, then the XML file or the zipped directory. */
	private static byte[] config(int type) throws IOException {
		byte[] payload;
		if (type == 1 || type == 4) {
			payload = StandInServer.data("start/map/" + (type == 1 ? "dataconf.xml" : "zoomconf.xml"));
		} else {
			File dir = new File(START, "map/" + (type == 2 ? "icon" : "theme"));
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(zipped);
			for (File f : dir.listFiles()) {
				zip.putNextEntry(new ZipEntry(f.getName()));
				zip.write(Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
			zip.close();
			payload = zipped.toByteArray();
		}
		int checksum = 0;
		for (byte b : payload) checksum += b;
		ByteArrayOutputStream item = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(item);
		out.writeInt(payload.length);
		out.writeInt(checksum);
		out.write(payload);
		return item.toByteArray();
	}

	// ---- city list

	static Answer cityList(Request request) throws Exception {
		String base = StandInServer.path("citylist_update_server");
		String rest = request.path.substring(base.length());
		File newest = null;
		for (File f : START.listFiles()) {
			if (f.getName().matches("citylist_\\d{6}\\.dat") && (newest == null || f.getName().compareTo(newest.getName()) > 0)) {
				newest = f;
			}
		}
		if (rest.startsWith("download/")) {
			File file = new File(START, rest.substring("download/".length()));
			if (!file.getParentFile().equals(START) || !file.isFile()) return Answer.status(404);
			return DownloadHandlers.file(request, Files.readAllBytes(file.toPath()), "application/octet-stream");
		}
		String version = newest.getName().substring(9, 15);
		if (rest.equals(version)) {
			return Answer.text("error=1000000", StandardCharsets.UTF_8);
		}
		String url = "http://" + request.headers.get("host") + base + "download/" + newest.getName() + "?";
		return Answer.text("RES=0;VER=" + version + ";KEY=citylist/" + newest.getName() + ";FILESIZE=" + newest.length()
				+ ";FILENAME=" + url, StandardCharsets.UTF_8);
	}

	// ---- area information

	static Answer areaInfo(Request request) throws Exception {
		int type = new JSONObject(request.bodyText(StandardCharsets.UTF_8)).getInt("type");
		JSONObject params = AccountHandlers.sent(request);
		JSONObject areas = new JSONObject(read("area_info.json"));
		String code = params.getString("areacode");
		JSONObject answer = new JSONObject().put("type", type);
		if (!areas.has(code)) {
			return Answer.text(answer.put("result", 1).put("des", "该地区暂无信息").toString(), StandardCharsets.UTF_8);
		}
		JSONObject area = areas.getJSONObject(code);
		String day = LocalDate.now().getDayOfWeek().name();
		JSONObject limit = area.getJSONObject("limit");
		JSONObject info = new JSONObject()
				.put("carLimitLine", new JSONObject().put("info", limit.has(day) ? "今日限行尾号" + limit.getString(day) : "今日不限行").toString())
				.put("weather", new JSONObject().put("info", area.getString("weather")).toString());
		String text = type == 1 ? DesCrypto.encryptWithDefaultKey(info.toString()) : info.toString();
		return Answer.text(answer.put("result", 0).put("des", "").put("data", text).toString(), StandardCharsets.UTF_8);
	}

	// ---- map layers

	static Answer dynamicConfig(Request request) throws Exception {
		int type = new JSONObject(request.bodyText(StandardCharsets.UTF_8)).getInt("type");
		JSONObject params = AccountHandlers.sent(request);
		JSONObject config = new JSONObject(read("dynamic_config.json"));
		boolean newer = params.optDouble("version", 0) < config.getDouble("version");
		JSONObject answer = new JSONObject().put("result", newer ? 511 : 0).put("type", type);
		if (type == 1) {
			answer.put("des", DesCrypto.encryptWithDefaultKey(newer ? "有新配置" : "配置未变")).put("data", DesCrypto.encryptWithDefaultKey(newer ? config.toString() : "{}"));
		} else {
			answer.put("des", newer ? "有新配置" : "配置未变").put("data", newer ? config : new JSONObject());
		}
		return Answer.bytes(DownloadHandlers.gzip(answer.toString().getBytes(StandardCharsets.UTF_8)), "application/octet-stream");
	}

	// ---- start-screen rules

	static Answer bootRules(Request request) throws Exception {
		if (request.param("VERSION") == null || request.param("VERSION").isEmpty()) {
			return Answer.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?><rules><res value=\"1\"/></rules>", StandardCharsets.UTF_8);
		}
		return Answer.xml(read("boot_rules.xml"), StandardCharsets.UTF_8);
	}

	// ---- map topics

	static Answer defaultTopic(Request request) throws Exception {
		String version = request.headers.get("x-up-devcap-appinfo");
		if (version == null || version.isEmpty()) {
			return Answer.text(read("maptopic.json"), StandardCharsets.UTF_8);
		}
		JSONObject topics = new JSONObject(read("topics.json"));
		JSONObject topic = topic(topics, topics.getString("default"));
		JSONArray points = new JSONArray();
		MapTileMgr tiles = new MapTileMgr();
		for (PlaceHandlers.Place p : places(topic)) { // points in level-20 pixels, as the program reads them
			GemoPoint pixel = tiles.LatLongToPixelsN((int) (p.lon * 3600000), (int) (p.lat * 3600000), 20);
			points.put(new JSONObject().put("x", pixel.x).put("y", pixel.y).put("polycount", 1).put("ispoly", 0)
					.put("tel", p.phone).put("title", p.name).put("address", p.address).put("local", 0).put("poiid", p.id));
		}
		JSONObject layer = new JSONObject().put("layerid", topic.getString("layerid"))
				.put("tile", new JSONArray().put(new JSONObject().put("tileid", topic.getString("layerid")).put("topic", points)));
		JSONObject answer = new JSONObject().put("errcode", 0).put("actname", topic.getString("title"))
				.put("poitype", topic.getInt("poitype")).put("wapurl", StandInServer.address("specialtopic_channel_server"))
				.put("icon", Base64.getEncoder().encodeToString(StandInServer.data("start/topic_icon.png")))
				.put("data", new JSONArray().put(layer));
		return Answer.text(answer.toString(), StandardCharsets.UTF_8);
	}

	static Answer topicChannel(Request request) throws Exception {
		JSONArray topics = new JSONObject(read("topics.json")).getJSONArray("topics");
		StringBuilder items = new StringBuilder();
		for (int i = 0; i < topics.length(); i++) {
			JSONObject topic = topics.getJSONObject(i);
			items.append("<li><a href=\"").append(StandInServer.address("specialtopic_detail_server")).append("?layerid=")
					.append(topic.getString("layerid")).append("\">").append(topic.getString("title")).append("</a></li>\n");
		}
		return page("精选", items.toString());
	}

	static Answer topicDetail(Request request) throws Exception {
		String query = request.param("query");
		JSONObject asked = query == null ? new JSONObject().put("layerid", request.param("layerid")) : new JSONObject(query);
		JSONObject topic = topic(new JSONObject(read("topics.json")), asked.optString("layerid"));
		if (query == null) {
			if (topic == null) return Answer.status(404);
			StringBuilder items = new StringBuilder();
			for (PlaceHandlers.Place p : places(topic)) {
				items.append("<li>").append(p.name).append("：").append(p.address).append("</li>\n");
			}
			items.append("<li><a href=\"javascript:jsInterface.invokeMethod('openLayer',['").append(topic.getString("layerid"))
					.append("','").append(topic.getString("title")).append("'])\">在地图上查看</a></li>\n");
			return page(topic.getString("title"), items.toString());
		}
		if (topic == null || !"getlayer".equals(asked.optString("ac"))) {
			return Answer.text(new JSONObject().put("errcode", 1).toString(), StandardCharsets.UTF_8);
		}
		List<PlaceHandlers.Place> places = places(topic);
		double lon = 0, lat = 0;
		for (PlaceHandlers.Place p : places) {
			lon += p.lon / places.size();
			lat += p.lat / places.size();
		}
		JSONObject layer = new JSONObject().put("layerid", topic.getString("layerid")).put("title", topic.getString("title"))
				.put("iconid", 0).put("maxZoom", topic.getInt("maxZoom")).put("minZoom", topic.getInt("minZoom"))
				.put("bestZoom", topic.getInt("bestZoom")).put("bestX", (int) (lon * 3600000)).put("bestY", (int) (lat * 3600000))
				.put("layerIcon", "").put("poitype", topic.getInt("poitype"));
		JSONObject tag = new JSONObject().put("tagid", topic.getInt("tagid")).put("name", topic.getString("tag")).put("tagIcon", "");
		return Answer.text(new JSONObject().put("errcode", 0).put("layer", new JSONArray().put(layer))
				.put("layertag", new JSONArray().put(tag)).toString(), StandardCharsets.UTF_8);
	}

	/** The topic of topics.json with this layer id, or null. */
	private static JSONObject topic(JSONObject topics, String layerId) throws Exception {
		JSONArray all = topics.getJSONArray("topics");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("layerid").equals(layerId)) return all.getJSONObject(i);
		}
		return null;
	}

	/** The places of places.txt that the topic names, in its order. */
	private static List<PlaceHandlers.Place> places(JSONObject topic) throws Exception {
		JSONArray ids = topic.getJSONArray("places");
		List<PlaceHandlers.Place> all = PlaceHandlers.places(), found = new ArrayList<PlaceHandlers.Place>();
		for (int i = 0; i < ids.length(); i++) {
			for (PlaceHandlers.Place p : all) {
				if (p.id.equals(ids.getString(i))) found.add(p);
			}
		}
		return found;
	}

	private static Answer page(String title, String content) throws Exception {
		String html = read("specialtopic.html").replace("<!--title-->", title).replace("<!--content-->", content);
		return new Answer(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	// ---- usage records

	static Answer behaviour(Request request) throws Exception {
		byte[] records = request.body;
		if ("1".equals(request.param("comp"))) {
			DataInputStream in = new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(records)));
			records = new byte[in.readInt()];
			in.readFully(records);
		}
		int count = (records[0] & 0xff) | (records[1] & 0xff) << 8 | (records[2] & 0xff) << 16 | (records[3] & 0xff) << 24;
		return Answer.text("received=" + count, StandardCharsets.UTF_8);
	}
}
