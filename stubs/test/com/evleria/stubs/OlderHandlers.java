package com.evleria.stubs;

import com.evleria.R;
import com.evleria.stubs.BusHandlers.Line;
import com.evleria.stubs.BusHandlers.Stop;
import com.evleria.stubs.PlaceHandlers.Place;
import com.evleria.stubs.StandInServer.Answer;
import com.evleria.stubs.StandInServer.Request;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the older program's servers (com.evleria.navi and its screens): the place and content
 * searches, weather and the assistant of {@code enavi_server}, the phone registration of
 * {@code user_server}, the bus transfer plans and their details ({@code bus_server_transit},
 * {@code bus_server}), the bus pages ({@code bus_info_server}), the network-assisted position
 * ({@code enavi_engine_server}) and the cell locator ({@code /loc/json}), the number of a SIM
 * ({@code mdn_server}, and {@code telecomnavi/register} ID 13 by its x-up-imsi), the time
 * ({@code AppSI/GetTime}), the city of a point ({@code cityadm_server}) and the licence and order
 * servers (GetOrderInfo, {@code order_server}), which refuse: nothing is paid. Answers are computed from the request and from
 * stubs/data/place/places.txt, stubs/data/route/bus.txt, stubs/data/start/area_info.json,
 * stubs/data/account/order.json, stubs/data/device.properties, stubs/data/older/cells.txt and the
 * program's own kind lists (res/raw/poikind.txt, arouddata.xml), in the
 * "$KEY=value" records ("|" between records) that the older program's parsers read.
 */
public class OlderHandlers {
	/** Phones registered through MobileRegister: IMSI and number. */
	private static final Map<String, String> phones = new ConcurrentHashMap<String, String>();

	public static void register(StandInServer server) {
		phones.clear();
		server.handle("enavi_server", OlderHandlers::enavi)
				.handle("user_server", OlderHandlers::mobileRegister)
				.handle("bus_server_transit", OlderHandlers::transfers)
				.handle("bus_server", OlderHandlers::transferDetail)
				.handle("bus_info_server", OlderHandlers::busPage)
				.handle("enavi_engine_server", OlderHandlers::networkPosition)
				.handle("mdn_server", request -> text(numberOf(request.param("imsi"))))
				.handle("cityadm_server", OlderHandlers::cityOfPoint)
				.handle("order_server", OlderHandlers::orderDeal)
				.handlePath("/loc/json", OlderHandlers::cellPosition);
	}

	private static Answer text(String text) {
		return Answer.text(text, StandardCharsets.UTF_8);
	}

	private static Answer page(String title, String body) {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + PlaceHandlers.xml(title)
				+ "</title></head><body><h1>" + PlaceHandlers.xml(title) + "</h1>" + body + "</body></html>";
		return new Answer(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** The part of the request's path below the address of this name. */
	private static String below(Request request, String address) {
		String base = StandInServer.path(address);
		return request.path.length() > base.length() ? request.path.substring(base.length()) : "";
	}

	private static double number(String value) {
		try {
			return Double.parseDouble(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** A degree value as sent, or one in 1/3,600,000 degrees. */
	private static double degrees(String value) {
		double d = number(value);
		return Math.abs(d) > 1000 ? d / 3600000 : d;
	}

	private static String record(Place p) {
		return "$CN=" + p.name + "$CX=" + p.lon + "$CY=" + p.lat + "$ADDR=" + p.address + "$TEL=" + p.phone + "$AC=" + p.city;
	}

	// ---- enavi_server

	private static Answer enavi(Request request) throws Exception {
		String below = below(request, "enavi_server");
		Map<String, String> params = request.params(StandardCharsets.UTF_8);
		String id = String.valueOf(params.get("ID"));
		if (below.equals("TYUnityService/PoiKeySearch")) return keySearch(params);
		if (below.equals("telecomnavi/PoiSearchSv") && id.equals("5")) {
			return text("RESULT=0$AC=" + PlaceHandlers.nearest(degrees(params.get("CX")), degrees(params.get("CY"))).city + "$");
		}
		if (below.equals("telecomnavi/PoiSearchSv")) return around(params, id.equals("32"));
		if (below.equals("ContentEditor/Content")) return content(params);
		if (below.equals("telecomnavi/valueaddedsv")) return weather(params);
		if (below.equals("telecomnavi/vipsv")) return assistant(request);
		if (below.equals("evleria_nmsc/GetOrderInfo")) return licence(request);
		if (below.equals("telecomnavi/register") && id.equals("13")) return text("$TEL=" + numberOf(request.headers.get("x-up-imsi")));
		if (below.equals("AppSI/GetTime")) return text("$TIMESTAMP=" + System.currentTimeMillis() + "$");
		if (below.isEmpty()) return Answer.bytes(StandInServer.data("account/activity.html"), "text/html; charset=UTF-8"); // 我的活动
		return Answer.status(404);
	}

	/** PoiKeySearch: the places of city AC whose name or address holds QS; none: "error". */
	private static Answer keySearch(Map<String, String> params) throws Exception {
		Map<String, String> asked = new LinkedHashMap<String, String>();
		asked.put("keyword", params.get("QS"));
		asked.put("city", params.get("AC"));
		StringBuilder out = new StringBuilder();
		for (Place p : PlaceHandlers.byKeyword(asked, "keyword")) out.append(record(p)).append('|');
		return text(out.length() == 0 ? "error=no result" : out.toString());
	}

	/**
	 * PoiSearchSv ID=32 (kind CS) or ID=33 (keyword QS) around CX/CY (degrees) within RG metres:
	 * nearest first, with the distance; none: "error".
	 */
	private static Answer around(Map<String, String> params, boolean byKind) throws Exception {
		double lon = degrees(params.get("CX")), lat = degrees(params.get("CY"));
		double radius = number(params.get("RG"));
		String kind = params.get("CS"), keyword = params.get("QS");
		List<Place> found = new ArrayList<Place>();
		for (Place p : PlaceHandlers.places()) {
			boolean match = byKind ? p.kind.equals(kind) : keyword != null && !keyword.trim().isEmpty()
					&& (p.name.contains(keyword.trim()) || p.address.contains(keyword.trim()));
			p.distance = PlaceHandlers.metres(lon, lat, p.lon, p.lat);
			if (match && p.distance <= radius) found.add(p);
		}
		found.sort(Comparator.comparingDouble(p -> p.distance));
		StringBuilder out = new StringBuilder();
		for (Place p : found) out.append(record(p)).append("$DS=").append((int) p.distance).append('|');
		return text(out.length() == 0 ? "error=no result" : out.toString());
	}

	/**
	 * The names of the place kinds, from the program's own kind list (poikind.txt), and of the
	 * categories (the six-digit codes of its around-search list, arouddata.xml) for the kinds it lacks.
	 */
	private static Map<String, String> kindNames() throws Exception {
		Map<String, String> names = new LinkedHashMap<String, String>();
		Matcher m = Pattern.compile("<Type Name=([^ >]+) code=([0-9,]+)>").matcher(raw(R.raw.poikind));
		while (m.find()) {
			for (String code : m.group(2).split(",")) names.putIfAbsent(code, m.group(1));
		}
		m = Pattern.compile("<classify1><name>([^<]+)</name><code>([0-9]+)</code>").matcher(raw(R.raw.arouddata));
		while (m.find()) names.putIfAbsent(m.group(2), m.group(1));
		return names;
	}

	private static String raw(int id) throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(id)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * ContentEditor/Content: NDID 0, the place kinds of city AC (NDTYPE 0, another level, NDID the
	 * kind); NDID a kind, that kind's places of the city (NDTYPE 1); none: "error".
	 */
	private static Answer content(Map<String, String> params) throws Exception {
		String city = String.valueOf(params.get("AC")), node = String.valueOf(params.get("NDID"));
		Map<String, String> names = kindNames();
		StringBuilder out = new StringBuilder();
		List<String> kinds = new ArrayList<String>();
		for (Place p : PlaceHandlers.places()) {
			if (!String.valueOf(p.city).equals(city)) continue;
			if (node.equals("0") && !kinds.contains(p.kind)) {
				kinds.add(p.kind);
				out.append("$NDTYPE=0$NDID=").append(p.kind).append("$CN=")
						.append(names.getOrDefault(p.kind, names.getOrDefault(p.category, p.kind))).append('|');
			} else if (p.kind.equals(node)) {
				out.append("$NDTYPE=1$NDID=").append(p.kind).append(record(p)).append('|');
			}
		}
		return text(out.length() == 0 ? "error=no result" : out.toString());
	}

	/** Weather icon codes (the main screen's 1601 and up) by the weather's first word. */
	private static final String[] WEATHER = { "晴", "多云", "阴", "阵雨", "雷阵雨", "冰雹", "雨夹雪", "小雨", "中雨", "大雨", "暴雨",
			"大暴雨", "特大暴雨", "阵雪", "小雪", "中雪", "大雪" };

	/**
	 * valueaddedsv: ID=20, the weather of area AC as the main screen reads it (ICN1, ICN2, INF, LNK);
	 * action=weatherold, the weather page of areacode. From stubs/data/start/area_info.json.
	 */
	private static Answer weather(Map<String, String> params) throws Exception {
		boolean page = "weatherold".equals(params.get("action"));
		String area = params.get(page ? "areacode" : "AC");
		JSONObject areas = new JSONObject(StartHandlers.read("area_info.json"));
		String weather = areas.has(area) ? areas.getJSONObject(area).getString("weather") : null;
		if (page) return weather == null ? Answer.status(404) : page("天气", "<p>" + PlaceHandlers.xml(weather) + "</p>");
		int icon = -1;
		for (int i = 0; weather != null && i < WEATHER.length; i++) {
			if (weather.split(" ")[0].equals(WEATHER[i])) icon = 1601 + i;
		}
		if (icon < 0) return text("error=no weather");
		return text("$AC=" + area + "$ICN1=" + icon + "$ICN2=" + icon + "$INF=" + weather + "$LNK=");
	}

	/**
	 * vipsv ID=6: the destination the assistant set for the sending phone (x-up-imsi). A phone that
	 * hasn't registered its number: error 100100; no destination set: an empty answer.
	 */
	private static Answer assistant(Request request) {
		String imsi = request.headers.get("x-up-imsi");
		if (imsi == null || !phones.containsKey(imsi)) return text("error=100100");
		return text("");
	}

	/**
	 * GetOrderInfo ID=60: the licence of the number; the licence server refuses (LTYPE 0, not ordered),
	 * with the message to the user second, then the product.
	 */
	private static Answer licence(Request request) throws Exception {
		JSONObject order = new JSONObject(new String(StandInServer.data("account/order.json"), StandardCharsets.UTF_8));
		String product = String.format("%21s", order.getJSONObject("orderInfo").getString("productId")).replace(' ', '0');
		JSONObject info = order.getJSONObject("orderInfo");
		String message = "您尚未订购" + info.getString("desc") + "（" + info.getString("productDesc") + "），请先订购。";
		return text("$LTYPE=0$MSG=" + message + "$PDCTID=" + product + "$");
	}

	// ---- user_server, mdn_server

	/** pdageruser/MobileRegister: keeps the phone's IMSI and number; 0 registered now, 1 already known. */
	private static Answer mobileRegister(Request request) {
		if (!below(request, "user_server").equals("pdageruser/MobileRegister")) return Answer.status(404);
		String imsi = request.param("imsi"), mdn = request.param("mdn");
		if (imsi == null || imsi.isEmpty()) return text("-1");
		return text(phones.put(imsi, mdn == null ? "" : mdn) == null ? "0" : "1");
	}

	private static Properties device() throws Exception {
		Properties device = new Properties();
		device.load(new java.io.StringReader(new String(StandInServer.data("device.properties"), StandardCharsets.UTF_8)));
		return device;
	}

	/** The number of the SIM with this IMSI: the device's own, or one registered; else "null". */
	private static String numberOf(String imsi) throws Exception {
		Properties device = device();
		if (imsi != null && imsi.equals(device.getProperty("sim.subscriberId"))) return device.getProperty("sim.line1Number");
		String mdn = imsi == null ? null : phones.get(imsi);
		return mdn == null || mdn.isEmpty() ? "null" : mdn;
	}

	// ---- enavi_engine_server, cityadm_server

	/**
	 * LocationServer/le?ReqInfo=TPID:<number or IMSI> ...: the network locates the phone at the cell
	 * it is in, the cell of cells.txt nearest the device's position (device.properties); a phone
	 * that isn't the device: RESID:1.
	 */
	private static Answer networkPosition(Request request) throws Exception {
		Matcher tpid = Pattern.compile("TPID:(\\S+)").matcher(String.valueOf(request.param("ReqInfo")));
		Properties device = device();
		if (!tpid.find() || !tpid.group(1).equals(device.getProperty("sim.line1Number")) && !tpid.group(1).equals(device.getProperty("sim.subscriberId"))) {
			return text("RESID:1");
		}
		String[] cell = cellOf(device);
		return text("RESID:0 TPNO:" + tpid.group(1) + " Time:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
				+ " Longitude:" + cell[2] + " Latitude:" + cell[3] + " TimeUsed:1");
	}

	/** The cell of cells.txt nearest the device's position (device.properties): the one the phone is in. */
	static String[] cellOf(Properties device) throws Exception {
		double lon = Double.parseDouble(device.getProperty("gps.longitude")), lat = Double.parseDouble(device.getProperty("gps.latitude"));
		String[] cell = null;
		for (String[] f : cells()) {
			if (cell == null || PlaceHandlers.metres(lon, lat, Double.parseDouble(f[2]), Double.parseDouble(f[3]))
					< PlaceHandlers.metres(lon, lat, Double.parseDouble(cell[2]), Double.parseDouble(cell[3]))) cell = f;
		}
		return cell;
	}

	/** The cells of cells.txt: id, area code, longitude, latitude. */
	private static List<String[]> cells() throws Exception {
		return PlaceHandlers.rows("older/cells.txt");
	}

	/**
	 * /loc/json, the cell locator (a JSON body with cell_towers: cell_id, location_area_code): the
	 * position of the first tower of cells.txt it names; no known tower (or Wi-Fi towers only): no location.
	 */
	private static Answer cellPosition(Request request) throws Exception {
		JSONObject asked = new JSONObject(request.bodyText(StandardCharsets.UTF_8));
		org.json.JSONArray towers = asked.optJSONArray("cell_towers");
		for (int i = 0; towers != null && i < towers.length(); i++) {
			JSONObject tower = towers.getJSONObject(i);
			for (String[] f : cells()) {
				if (f[0].equals(tower.optString("cell_id")) && f[1].equals(tower.optString("location_area_code"))) {
					return text("{\"location\":{\"latitude\":" + Double.parseDouble(f[3]) + ",\"longitude\":" + Double.parseDouble(f[2]) + "}}");
				}
			}
		}
		return text("{}");
	}

	/** car/cityadm.cgi?lon=&lat= (1/3,600,000 degrees): the area code of the nearest place's city. */
	private static Answer cityOfPoint(Request request) throws Exception {
		Place p = PlaceHandlers.nearest(degrees(request.param("lon")), degrees(request.param("lat")));
		return text(String.valueOf(p.city));
	}

	// ---- order_server

	/** orderDeal.jspx: dealType 1 (order) is refused; dealType 3 (unsubscribe): nothing is ordered (132). */
	private static Answer orderDeal(Request request) {
		String code = "3".equals(request.param("dealType")) ? "132" : "130";
		return Answer.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?><Result><ResultCode>" + code + "</ResultCode></Result>", StandardCharsets.UTF_8);
	}

	// ---- bus_server_transit, bus_server, bus_info_server

	/** One ride of a plan: a line from one stop index to another. */
	private static class Ride {
		final Line line;
		final int from, to;

		Ride(Line line, int from, int to) {
			this.line = line;
			this.from = from;
			this.to = to;
		}

		Stop first() {
			return line.stops.get(from);
		}

		Stop last() {
			return line.stops.get(to);
		}

		int stops() {
			return Math.abs(to - from);
		}
	}

	private static double metres(Stop stop, double lon, double lat) {
		return PlaceHandlers.metres(lon, lat, Double.parseDouble(stop.x), Double.parseDouble(stop.y));
	}

	private static int nearest(Line line, double lon, double lat) {
		int best = 0;
		for (int i = 1; i < line.stops.size(); i++) {
			if (metres(line.stops.get(i), lon, lat) < metres(line.stops.get(best), lon, lat)) best = i;
		}
		return best;
	}

	private static final int MAX_WALK = 3000;

	/** Plans from one point to another on the lines of bus.txt: on one line, or changing once where two lines share a stop. */
	private static List<List<Ride>> plans(double sx, double sy, double dx, double dy) throws Exception {
		List<Line> lines = BusHandlers.lines();
		List<List<Ride>> plans = new ArrayList<List<Ride>>();
		for (Line a : lines) {
			int from = nearest(a, sx, sy);
			if (metres(a.stops.get(from), sx, sy) > MAX_WALK) continue;
			int to = nearest(a, dx, dy);
			if (to != from && metres(a.stops.get(to), dx, dy) <= MAX_WALK) {
				List<Ride> plan = new ArrayList<Ride>();
				plan.add(new Ride(a, from, to));
				plans.add(plan);
				continue;
			}
			for (Line b : lines) {
				int end = nearest(b, dx, dy);
				if (b == a || metres(b.stops.get(end), dx, dy) > MAX_WALK) continue;
				for (int k = 0; k < a.stops.size(); k++) {
					for (int m = 0; m < b.stops.size(); m++) {
						if (k != from && m != end && a.stops.get(k).name.equals(b.stops.get(m).name)) {
							List<Ride> plan = new ArrayList<Ride>();
							plan.add(new Ride(a, from, k));
							plan.add(new Ride(b, m, end));
							plans.add(plan);
						}
					}
				}
			}
		}
		plans.sort(Comparator.<List<Ride>>comparingInt(List::size)
				.thenComparingDouble(p -> metres(p.get(0).first(), sx, sy) + metres(p.get(p.size() - 1).last(), dx, dy)));
		return plans.size() > 3 ? plans.subList(0, 3) : plans;
	}

	/** A plan's id: the start, each ride (line, from, to) and the end, joined by "_". */
	private static String tid(double sx, double sy, List<Ride> plan, double dx, double dy) {
		StringBuilder tid = new StringBuilder().append(sx).append('_').append(sy);
		for (Ride r : plan) tid.append('_').append(r.line.id).append('_').append(r.from).append('_').append(r.to);
		return tid.append('_').append(dx).append('_').append(dy).toString();
	}

	/**
	 * Bus?initX=&initY=&descX=&descY= (degrees)&BS=: the plans, one record each (start and end stops,
	 * changes, stops, walk, id, and the texts of the start and of each segment's two ends); none: $SN=0.
	 */
	private static Answer transfers(Request request) throws Exception {
		if (!below(request, "bus_server_transit").equals("Bus")) return Answer.status(404);
		double sx = number(request.param("initX")), sy = number(request.param("initY"));
		double dx = number(request.param("descX")), dy = number(request.param("descY"));
		StringBuilder out = new StringBuilder();
		for (List<Ride> plan : plans(sx, sy, dx, dy)) {
			Ride first = plan.get(0), last = plan.get(plan.size() - 1);
			int stops = 0;
			for (Ride r : plan) stops += r.stops();
			int walkIn = (int) metres(first.first(), sx, sy), walkOut = (int) metres(last.last(), dx, dy);
			out.append("$SX=").append(sx).append("$SY=").append(sy).append("$SSN=").append(first.first().name)
					.append("$DX=").append(dx).append("$DY=").append(dy).append("$DSN=").append(last.last().name)
					.append("$TN=").append(plan.size() - 1).append("$TSN=").append(stops).append("$TWD=").append(walkIn + walkOut)
					.append("$TID=").append(tid(sx, sy, plan, dx, dy));
			out.append("$RD=起点$RD=从起点步行").append(walkIn).append("米$RD=到达").append(first.first().name).append("站");
			for (Ride r : plan) {
				out.append("$RD=").append(r.first().name).append("站上车，乘坐").append(r.line.name)
						.append("$RD=").append(r.last().name).append("站下车");
			}
			out.append("$RD=从").append(last.last().name).append("站步行").append(walkOut).append("米$RD=到达终点|");
		}
		return text(out.length() == 0 ? "$SN=0" : out.toString());
	}

	/**
	 * telecomnavi/BusSearchSv?ID=42&TID=: the segments of the plan the id names (walk RT 1, bus RT 2),
	 * each with its line, its ends and its points.
	 */
	private static Answer transferDetail(Request request) throws Exception {
		String[] t = String.valueOf(request.param("TID")).split("_");
		if (!below(request, "bus_server").equals("telecomnavi/BusSearchSv") || t.length < 7 || (t.length - 4) % 3 != 0) {
			return text("error=000001");
		}
		Map<Integer, Line> lines = new LinkedHashMap<Integer, Line>();
		for (Line l : BusHandlers.lines()) lines.put(l.id, l);
		List<Ride> plan = new ArrayList<Ride>();
		for (int i = 2; i + 2 < t.length - 2; i += 3) {
			Line line = lines.get(Integer.parseInt(t[i]));
			if (line == null) return text("error=000001");
			plan.add(new Ride(line, Integer.parseInt(t[i + 1]), Integer.parseInt(t[i + 2])));
		}
		String sx = t[0], sy = t[1], dx = t[t.length - 2], dy = t[t.length - 1];
		Stop in = plan.get(0).first(), out = plan.get(plan.size() - 1).last();
		StringBuilder sb = new StringBuilder();
		sb.append("$RT=1$RD=步行$BN=步行$SSN=起点$DSN=").append(in.name).append("$PN=2$").append(sx).append(',').append(sy)
				.append('$').append(in.x).append(',').append(in.y).append('|');
		for (Ride r : plan) {
			sb.append("$RT=2$RD=").append(r.line.name).append("$BN=").append(r.line.name).append("$SSN=").append(r.first().name)
					.append("$DSN=").append(r.last().name).append("$PN=").append(r.stops() + 1);
			int step = r.to >= r.from ? 1 : -1;
			for (int i = r.from; i != r.to + step; i += step) {
				sb.append('$').append(r.line.stops.get(i).x).append(',').append(r.line.stops.get(i).y);
			}
			sb.append('|');
		}
		sb.append("$RT=1$RD=步行$BN=步行$SSN=").append(out.name).append("$DSN=终点$PN=2$").append(out.x).append(',').append(out.y)
				.append('$').append(dx).append(',').append(dy).append('|');
		return text(sb.toString());
	}

	/** telecomnavi/BusSearchSv?action=city&querybus=busline|busstation&areacode=: the page of the lines or the stops of bus.txt (Beijing's). */
	private static Answer busPage(Request request) throws Exception {
		boolean lines = "busline".equals(request.param("querybus"));
		StringBuilder body = new StringBuilder("<ul>");
		List<String> stops = new ArrayList<String>();
		if ("110000".equals(request.param("areacode"))) {
			for (Line line : BusHandlers.lines()) {
				if (lines) body.append("<li>").append(PlaceHandlers.xml(line.name)).append(' ').append(line.desc).append(' ')
						.append(line.price).append("元</li>");
				for (Stop s : line.stops) {
					if (!lines && !stops.contains(s.name)) {
						stops.add(s.name);
						body.append("<li>").append(PlaceHandlers.xml(s.name)).append("</li>");
					}
				}
			}
		}
		return page(lines ? "公交线路" : "公交站点", body.append("</ul>").toString());
	}
}
