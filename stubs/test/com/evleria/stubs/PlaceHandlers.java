package com.evleria.stubs;

import com.evleria.stubs.StandInServer.Answer;
import com.evleria.stubs.StandInServer.Request;
import com.evleria.tools.DesCrypto;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in server handlers: the place search, place detail, place report, traffic voice, camera and
 * violation servers. Every answer is computed from the request and from the data files in
 * {@code stubs/data/place} (places.txt, busstops.txt, traffic.txt, cameras.txt with
 * camera/, violations.txt, provinces.txt), in the formats that the program's parsers read.
 */
public class PlaceHandlers {
	static final Charset GBK = Charset.forName("GBK");
	static final Charset UTF8 = StandardCharsets.UTF_8;

	/** One place of places.txt. */
	static class Place {
		String id, category, kind, name, address, phone;
		int city;
		double lon, lat;
		/** Metres from the point of the request, where there is one. */
		double distance;
	}

	public static void register(StandInServer server) {
		server.handle("poi_presearch_server", r -> pointList(byKeyword(r.params(GBK), "name")));
		server.handle("poi_search_server", r -> pointList(byKeyword(r.params(GBK), "name")));
		server.handle("hybrid_server", PlaceHandlers::hybrid);
		server.handle("poi_around_server", PlaceHandlers::around);
		server.handle("poi_prearound_server", PlaceHandlers::around);
		server.handle("around_server", PlaceHandlers::aroundByType);
		server.handle("poi_detail_server", PlaceHandlers::detail);
		server.handle("poi_detail_depths_server", PlaceHandlers::detailPage);
		server.handle("get_citycode_by_position", PlaceHandlers::cityCode);
		server.handle("traffic_navi_voice_server", PlaceHandlers::trafficVoice);
		server.handle("camera_all_Xml_server", PlaceHandlers::cameras);
		RouteImgHandlers.register(server);
		server.handle("violation_query_city_server", PlaceHandlers::violationProvinces);
		server.handle("violation_query_server", PlaceHandlers::violations);
		server.handle("poi_no_exist", PlaceHandlers::report);
	}

	/** The place reports and corrections kept in this run, each as its parameters. */
	public static final List<Map<String, String>> reports = new java.util.concurrent.CopyOnWriteArrayList<Map<String, String>>();

	/**
	 * poi_no_exist: a report or correction whose parameters follow the address in its path
	 * ("&amp;ctag=…&amp;cn=…&amp;x=…", UTF-8). It is kept and answered with its number and 保存成功, which the
	 * program looks for after the answer's first character.
	 */
	static Answer report(Request request) throws Exception {
		Map<String, String> params = new java.util.LinkedHashMap<String, String>();
		Request.parse(request.path.substring(StandInServer.path("poi_no_exist").length()), UTF8, params);
		reports.add(params);
		return Answer.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?><RESULT><errid>0</errid><ID>" + reports.size()
				+ "</ID><msg>保存成功</msg></RESULT>", UTF8);
	}

	/** The lines of a data file under stubs/data, split at '|', without comments and blank lines. */
	static List<String[]> rows(String file) throws Exception {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : new String(StandInServer.data(file), UTF8).split("\n")) {
			line = line.trim();
			if (!line.isEmpty() && !line.startsWith("#")) rows.add(line.split("\\|", -1));
		}
		return rows;
	}

	static List<Place> places() throws Exception {
		List<Place> places = new ArrayList<Place>();
		for (String[] f : rows("place/places.txt")) {
			Place p = new Place();
			p.id = f[0];
			p.city = Integer.parseInt(f[1]);
			p.category = f[2];
			p.kind = f[3];
			p.name = f[4];
			p.address = f[5];
			p.phone = f[6];
			p.lon = Double.parseDouble(f[7]);
			p.lat = Double.parseDouble(f[8]);
			places.add(p);
		}
		return places;
	}

	/** Metres between two points given in degrees. */
	static double metres(double lon1, double lat1, double lon2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** A coordinate in degrees as the program sends it: DES-encrypted with the default key, or plain. */
	static double degrees(String value) {
		try {
			return Double.parseDouble(DesCrypto.decryptWithDefaultKey(value));
		} catch (Exception e) {
			return Double.parseDouble(value);
		}
	}

	static int number(String value, int otherwise) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return otherwise;
		}
	}

	/** The places of the request's city (all, without one) whose name or address holds the keyword. */
	static List<Place> byKeyword(Map<String, String> params, String keywordParam) throws Exception {
		String keyword = params.get(keywordParam);
		int city = number(String.valueOf(params.get("city")), 0);
		List<Place> found = new ArrayList<Place>();
		if (keyword == null || keyword.trim().isEmpty()) return found;
		keyword = keyword.trim();
		for (Place p : places()) {
			if ((city == 0 || p.city == city) && (p.name.contains(keyword) || p.address.contains(keyword))) found.add(p);
		}
		return found;
	}

	static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The POINT list that XmlResponseParser reads (parsePoiList, parseRouteResult, parseNearbyPois). */
	static String points(List<Place> places) {
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><RESULT><errid>0</errid>");
		int n = 1;
		for (Place p : places) {
			out.append("<POINT><ID>").append(n++).append("</ID><CNAME>").append(xml(p.name)).append("</CNAME>")
					.append("<CTYPE>C").append(p.category).append("</CTYPE><ADDR>").append(xml(p.address))
					.append("</ADDR><TEL>").append(p.phone).append("</TEL><PERMANENTID>").append(p.id)
					.append("</PERMANENTID><PRIORITY>1</PRIORITY><AREACODE>").append(p.city)
					.append("</AREACODE><DISTANCE>").append((int) p.distance).append("</DISTANCE><XY>POINT(")
					.append(p.lon).append(' ').append(p.lat).append(")</XY></POINT>");
		}
		return out.append("</RESULT>").toString();
	}

	static Answer pointList(List<Place> places) {
		return Answer.xml(points(places), UTF8);
	}

	/**
	 * The keyword search (poi/hybrid): a form with city, keyword (GBK percent-encoded, then
	 * form-encoded) and px/py. Status 0 with the places as data; none found: status 1.
	 */
	static Answer hybrid(Request request) throws Exception {
		Map<String, String> params = request.params(UTF8);
		String keyword = params.get("keyword");
		if (keyword != null) params.put("keyword", URLDecoder.decode(keyword, "GBK"));
		List<Place> found = byKeyword(params, "keyword");
		JSONObject answer = new JSONObject();
		if (found.isEmpty()) {
			answer.put("status", 1).put("message", "未找到相关地点");
		} else {
			answer.put("status", 0).put("message", "").put("data", points(found));
		}
		return Answer.text(answer.toString(), UTF8);
	}

	/**
	 * The around searches (poi/around, poi/prearound): lon/lat (encrypted degrees), radius and one
	 * of ctype ("C" and the 6-digit category), osa (4-digit kinds, comma-separated) or name (GBK).
	 * The matching places within the radius, nearest first.
	 */
	static Answer around(Request request) throws Exception {
		Map<String, String> params = request.params(GBK);
		double lon = degrees(params.get("lon")), lat = degrees(params.get("lat"));
		int radius = number(String.valueOf(params.get("radius")), 5000);
		String ctype = params.get("ctype"), osa = params.get("osa"), name = params.get("name");
		List<Place> found = new ArrayList<Place>();
		for (Place p : places()) {
			boolean match;
			if (ctype != null) {
				String code = ctype.startsWith("C") ? ctype.substring(1) : ctype;
				match = code.equals(p.category) || code.endsWith("0000") && code.regionMatches(0, p.category, 0, 2);
			} else if (osa != null) {
				match = Arrays.asList(osa.split(",")).contains(p.kind);
			} else {
				match = name != null && !name.isEmpty() && (p.name.contains(name) || p.address.contains(name));
			}
			p.distance = metres(lon, lat, p.lon, p.lat);
			if (match && p.distance <= radius) found.add(p);
		}
		found.sort(Comparator.comparingDouble(p -> p.distance));
		return pointList(found);
	}

	/**
	 * around_server: lon/lat (encrypted degrees), r, type. Type 2: the bus and subway stops within r
	 * with their lines (parseBusLinePois); otherwise the places within r (parseCouponPois). Nearest
	 * first.
	 */
	static Answer aroundByType(Request request) throws Exception {
		Map<String, String> params = request.params(UTF8);
		double lon = degrees(params.get("lon")), lat = degrees(params.get("lat"));
		int radius = number(String.valueOf(params.get("r")), 1000);
		if (!"2".equals(params.get("type"))) {
			List<Place> found = new ArrayList<Place>();
			for (Place p : places()) {
				p.distance = metres(lon, lat, p.lon, p.lat);
				if (p.distance <= radius) found.add(p);
			}
			found.sort(Comparator.comparingDouble(p -> p.distance));
			return pointList(found);
		}
		List<String[]> stops = new ArrayList<String[]>();
		for (String[] f : rows("place/busstops.txt")) {
			int d = (int) metres(lon, lat, Double.parseDouble(f[2]), Double.parseDouble(f[3]));
			if (d <= radius) stops.add(new String[] { f[0], f[1], f[2], f[3], f[4], String.valueOf(d) });
		}
		stops.sort(Comparator.comparingInt(f -> Integer.parseInt(f[5])));
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><POIBASE>");
		int n = 1;
		for (String[] f : stops) {
			out.append("<POINT><ID>").append(n++).append("</ID><CNAME>").append(xml(f[1])).append("</CNAME><AREACODE>")
					.append(f[0]).append("</AREACODE><DISTANCE>").append(f[5]).append("</DISTANCE><TYPE>1</TYPE><XY>POINT(")
					.append(f[2]).append(' ').append(f[3]).append(")</XY><BUSLINES>");
			for (String line : f[4].split(";")) {
				String[] l = line.split(",");
				out.append("<BUSLINE><BUSID>").append(l[0]).append("</BUSID><BUSNAME>").append(xml(l[1]))
						.append("</BUSNAME><STARTNAME>").append(xml(l[2])).append("</STARTNAME><ENDNAME>")
						.append(xml(l[3])).append("</ENDNAME></BUSLINE>");
			}
			out.append("</BUSLINES></POINT>");
		}
		return Answer.xml(out.append("</POIBASE>").toString(), UTF8);
	}

	/** poi/detail: lon/lat (plain degrees) and name (GBK): the place of that name nearest the point. */
	static Answer detail(Request request) throws Exception {
		Map<String, String> params = request.params(GBK);
		double lon = degrees(params.get("lon")), lat = degrees(params.get("lat"));
		String name = params.get("name");
		Place best = null;
		for (Place p : places()) {
			p.distance = metres(lon, lat, p.lon, p.lat);
			if (name != null && p.name.equals(name) && (best == null || p.distance < best.distance)) best = p;
		}
		List<Place> found = new ArrayList<Place>();
		if (best != null) found.add(best);
		return pointList(found);
	}

	/** poi_detail_depths_server: the page of the place whose permanent id is "id" (shown in a web view). */
	static Answer detailPage(Request request) throws Exception {
		String id = request.param("id");
		for (Place p : places()) {
			if (p.id.equals(id)) {
				String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + xml(p.name) + "</title></head><body>"
						+ "<h1>" + xml(p.name) + "</h1><p>地址：" + xml(p.address) + "</p><p>电话：" + p.phone + "</p></body></html>";
				return new Answer(200, "text/html; charset=utf-8", html.getBytes(UTF8));
			}
		}
		return Answer.status(404);
	}

	/** get_citycode_by_position: CX/CY in degrees; the area code of the nearest place's city ("AC=" and six digits). */
	static Answer cityCode(Request request) throws Exception {
		Map<String, String> params = request.params(UTF8);
		double lon = Double.parseDouble(params.get("CX")), lat = Double.parseDouble(params.get("CY"));
		return Answer.text("RESULT=0$AC=" + nearest(lon, lat).city + "$", UTF8);
	}

	/** The place of places.txt nearest the point (degrees), its distance set. */
	static Place nearest(double lon, double lat) throws Exception {
		Place nearest = null;
		for (Place p : places()) {
			p.distance = metres(lon, lat, p.lon, p.lat);
			if (nearest == null || p.distance < nearest.distance) nearest = p;
		}
		return nearest;
	}

	/**
	 * The voice traffic broadcast (…/traffic/traffic?x=&y=&…): the reports of traffic.txt within
	 * 20 km of x/y (1/3,600,000 degrees), nearest first, in the big-endian message list TIMsgList
	 * reads, with its length before it.
	 */
	static Answer trafficVoice(Request request) throws Exception {
		Map<String, String> params = request.params(UTF8);
		double lon = number(params.get("x"), 0) / 3600000.0, lat = number(params.get("y"), 0) / 3600000.0;
		List<String[]> near = new ArrayList<String[]>();
		for (String[] f : rows("place/traffic.txt")) {
			if (metres(lon, lat, Double.parseDouble(f[1]), Double.parseDouble(f[2])) <= 20000) near.add(f);
		}
		near.sort(Comparator.comparingDouble(f -> metres(lon, lat, Double.parseDouble(f[1]), Double.parseDouble(f[2]))));
		int level = 0;
		for (String[] f : near) level = Math.max(level, Integer.parseInt(f[4]));
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(payload);
		for (int v : new int[] { 1, 1000, 5000, 0, 0, level, near.size() }) out.writeInt(v);
		for (String[] f : near) {
			out.writeShort(f[5].length());
			out.writeChars(f[5]);
			out.writeInt((int) (Double.parseDouble(f[1]) * 3600000));
			out.writeInt((int) (Double.parseDouble(f[2]) * 3600000));
			out.writeInt(Integer.parseInt(f[3]) / 5); // speed in 5 km/h steps
			out.writeInt(0);
			out.writeInt(0);
			out.writeInt(0);
			out.writeInt(0);
		}
		ByteArrayOutputStream framed = new ByteArrayOutputStream();
		new DataOutputStream(framed).writeInt(payload.size());
		payload.writeTo(framed);
		return Answer.bytes(framed.toByteArray(), "application/octet-stream");
	}

	/**
	 * camera_all_Xml_server: the camera packs of cameras.txt as the camera list parser reads them
	 * (the list's version is the newest pack's); a request for a pack's name with ".dat" below the
	 * address downloads that pack.
	 */
	static Answer cameras(Request request) throws Exception {
		String base = StandInServer.path("camera_all_Xml_server");
		String file = request.path.length() > base.length() ? request.path.substring(base.length()) : "";
		List<String[]> packs = rows("place/cameras.txt");
		for (String[] f : packs) {
			if (packFile(f).equals(file)) return Answer.bytes(cameraPack(f), "application/octet-stream");
		}
		if (!file.isEmpty()) return Answer.status(404);
		int version = 0;
		for (String[] f : packs) version = Math.max(version, Integer.parseInt(f[2]));
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><camera version=\"").append(version).append("\">");
		String host = "http://" + request.headers.get("host");
		divisions(out, packs, f -> "<imagefile version=\"" + f[2] + "\"><name>" + xml(f[1]) + "</name><filesize>"
				+ cameraPack(f).length + "</filesize><url>" + host + base + packFile(f) + "</url></imagefile>");
		return Answer.xml(out.append("</camera>").toString(), UTF8);
	}

	/** A pack list's entry (its imagefile element) for a row of the list's data file. */
	interface PackEntry {
		String of(String[] pack) throws Exception;
	}

	/** The divisions of a pack list, one per type (the rows' first field) in the order they come, each with its packs. */
	static void divisions(StringBuilder out, List<String[]> packs, PackEntry entry) throws Exception {
		List<String> types = new ArrayList<String>();
		for (String[] f : packs) {
			if (!types.contains(f[0])) types.add(f[0]);
		}
		for (String type : types) {
			out.append("<division type=\"").append(type).append("\">");
			for (String[] f : packs) {
				if (f[0].equals(type)) out.append(entry.of(f));
			}
			out.append("</division>");
		}
	}

	private static String packFile(String[] pack) {
		return pack[3].replaceAll("\\.txt$", "") + ".dat";
	}

	/**
	 * A pack's cameras in the camera file format that TrafficCamera reads, little-endian: the
	 * version, the 21-byte camera records, one 26-byte leaf index entry (mesh 1, their position,
	 * size and envelope), then the index's position and entry count.
	 */
	static byte[] cameraPack(String[] pack) throws Exception {
		java.nio.ByteBuffer records = java.nio.ByteBuffer.allocate(4096).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		records.putInt(Integer.parseInt(pack[2]));
		int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, id = 1;
		for (String[] f : rows("place/camera/" + pack[3])) {
			int x = (int) (Double.parseDouble(f[0]) * 3600000), y = (int) (Double.parseDouble(f[1]) * 3600000);
			records.putInt(id++).putInt(x).putInt(y).putShort(Short.parseShort(f[2]))
					.putShort(Short.parseShort(f[3])).putShort((short) 0).put((byte) 0).put((byte) 0).put((byte) 0);
			minX = Math.min(minX, x - 1);
			minY = Math.min(minY, y - 1);
			maxX = Math.max(maxX, x + 1);
			maxY = Math.max(maxY, y + 1);
		}
		int index = records.position();
		records.putShort((short) 1).putInt(4).putInt(index - 4).putInt(minX).putInt(minY).putInt(maxX).putInt(maxY);
		records.putInt(index).putInt(1);
		return Arrays.copyOf(records.array(), records.position());
	}

	/** violation_query_city_server: the plate prefixes of provinces.txt (result 0, plain data). */
	static Answer violationProvinces(Request request) throws Exception {
		JSONArray list = new JSONArray();
		for (String[] f : rows("place/provinces.txt")) list.put(new JSONObject().put("prefix", f[0]).put("name", f[1]));
		JSONObject answer = new JSONObject().put("result", 0).put("type", 0).put("des", "")
				.put("data", new JSONObject().put("proviceList", list));
		return Answer.text(answer.toString(), UTF8);
	}

	/**
	 * violation_query_server: a JSON body {"type":1,"data":DES-encrypted {plate_num (URL-encoded),
	 * engine_no, ...}}. The plate's records of violations.txt (times in digits, yyyyMMddHHmmss, as the program
	 * reads them) when the engine number matches them, else the "no record" error (sub_code 70030); the
	 * answer's data encrypted the same way.
	 */
	static Answer violations(Request request) throws Exception {
		JSONObject asked = AccountHandlers.sent(request);
		String plate = URLDecoder.decode(asked.optString("plate_num"), "UTF-8");
		String engine = asked.optString("engine_no");
		String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		JSONArray records = new JSONArray();
		for (String[] f : rows("place/violations.txt")) {
			if (f[0].equalsIgnoreCase(plate) && f[1].equals(engine)) {
				records.put(new JSONObject().put("time", f[2].replaceAll("\\D", "")).put("city", f[3]).put("location", f[4]).put("reason", f[5])
						.put("fine_amount", f[6]).put("status", f[7]).put("point", f[8]));
			}
		}
		JSONObject result;
		if (records.length() == 0) {
			result = new JSONObject().put("error_response",
					new JSONObject().put("code", 0).put("sub_code", 70030).put("res_timestamp", stamp));
		} else {
			result = new JSONObject().put("jtfk_query_response", new JSONObject().put("res_code", "70000")
					.put("res_timestamp", stamp).put("success", "1").put("has_data", "1")
					.put("records", new JSONObject().put("violation_record", records.length() == 1 ? records.get(0) : records)));
		}
		JSONObject answer = new JSONObject().put("result", 0).put("des", "").put("type", 1)
				.put("data", DesCrypto.encryptWithDefaultKey(result.toString()));
		return Answer.text(answer.toString(), UTF8);
	}
}
