package com.evleria.stubs;

import com.evleria.tools.DesCrypto;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in server handlers: the route server (a car route along the road grid of
 * {@code stubs/data/route/roads.txt}, road binding, the guidance data downloads of
 * {@code stubs/data/route/}), the walk route server, and (through BusHandlers and SubwayHandlers)
 * the bus and subway servers. Answers are in the formats that RouteDataManager, WalkDataParse,
 * VNaviBindThread and the download managers read.
 */
public class RouteHandlers {
	private static final int CAR_MS_PER_METRE = 120; // 30 km/h
	private static final int WALK_MS_PER_METRE = 720; // 5 km/h

	public static void register(StandInServer server) throws Exception {
		final RouteGrid grid = new RouteGrid();
		server.handle("route_server", request -> {
			String op = request.path.substring(request.path.lastIndexOf('/') + 1);
			if (op.equals("VNavi4WD")) {
				Map<String, String> p = postParams(request);
				return zipped(request, carRoute(grid, p));
			} else if (op.equals("VNavi4WDPathList")) {
				Map<String, String> p = new LinkedHashMap<String, String>(request.params(StandardCharsets.UTF_8));
				return StandInServer.Answer.bytes(pathList(grid, p), "application/octet-stream");
			} else if (op.equals("VNavi4Bind")) {
				int x = Integer.parseInt(request.param("X")), y = Integer.parseInt(request.param("Y"));
				return StandInServer.Answer.text(String.valueOf(grid.distanceToRoad(x, y)), StandardCharsets.UTF_8);
			} else if (op.equals("VNaviDownLoad")) {
				return download(request);
			}
			return StandInServer.Answer.status(404);
		});
		server.handle("walk_server", request -> zipped(request, walkRoute(grid, postParams(request))));
		BusHandlers.register(server);
		SubwayHandlers.register(server);
	}

	/** The form of a route request: key=value pairs, DES-encrypted as hex when the urltype header is 1. */
	static Map<String, String> postParams(StandInServer.Request request) throws Exception {
		String body = request.bodyText(StandardCharsets.UTF_8);
		if ("1".equals(request.headers.get("urltype"))) body = DesCrypto.decryptWithDefaultKey(body);
		Map<String, String> p = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) p.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		return p;
	}

	/**
	 * The request's start, via points and end as x, y pairs. A reroute on the way sends the recent
	 * fixes as the start, newest first: the start is the newest.
	 */
	static int[] points(Map<String, String> p) {
		String[] vx = p.containsKey("viaX") ? p.get("viaX").split(",") : new String[0];
		String[] vy = p.containsKey("viaY") ? p.get("viaY").split(",") : new String[0];
		int[] xy = new int[4 + 2 * vx.length];
		xy[0] = Integer.parseInt(p.get("X1").split(",")[0]);
		xy[1] = Integer.parseInt(p.get("Y1").split(",")[0]);
		for (int i = 0; i < vx.length; i++) {
			xy[2 + 2 * i] = Integer.parseInt(vx[i]);
			xy[3 + 2 * i] = Integer.parseInt(vy[i]);
		}
		xy[xy.length - 2] = Integer.parseInt(p.get("X2"));
		xy[xy.length - 1] = Integer.parseInt(p.get("Y2"));
		return xy;
	}

	/** Gzipped when the request says so (its GZ header), as the program then reads it. */
	static StandInServer.Answer zipped(StandInServer.Request request, byte[] body) throws Exception {
		return zipped("1".equals(request.headers.get("gz")), body);
	}

	static StandInServer.Answer zipped(boolean gz, byte[] body) throws Exception {
		return StandInServer.Answer.bytes(gz ? DownloadHandlers.gzip(body) : body, "application/octet-stream");
	}

	/** Little-endian writer of the route format. */
	static class Out extends ByteArrayOutputStream {
		Out b(int v) { write(v); return this; }
		Out s(int v) { return b(v).b(v >> 8); }
		Out i(int v) { return s(v).s(v >> 16); }
		Out l(long v) { return i((int) v).i((int) (v >> 32)); }
		Out str8(String t) { byte[] u = t.getBytes(StandardCharsets.UTF_8); b(u.length); write(u, 0, u.length); return this; }
		Out str16(String t) { byte[] u = t.getBytes(StandardCharsets.UTF_8); s(u.length); write(u, 0, u.length); return this; }
	}

	/** Sound codes of the program's voice table: turns, "进入", arrival, via point. */
	private static String sound(int kind) {
		switch (kind) {
		case RouteGrid.Turn.LEFT: return "45";
		case RouteGrid.Turn.RIGHT: return "46";
		case RouteGrid.Turn.UTURN: return "51";
		case RouteGrid.Turn.VIA: return "363";
		case RouteGrid.Turn.END: return "14";
		default: return "44";
		}
	}

	/**
	 * The car route answer (RouteDataManager): a header echoing the data version and the data types
	 * asked, then one line per plan of the grid (推荐, 方案二, 方案三), each with a path block (the points,
	 * in one link per road) and a merge block (the packs' image version; one route per manoeuvre: its
	 * points, time, icon, junction image, sounds and the name of the road it turns into).
	 */
	static byte[] carRoute(RouteGrid grid, Map<String, String> p) throws Exception {
		java.util.List<RouteGrid.Plan> plans = grid.plans(points(p));
		String ver = p.containsKey("dataver") ? p.get("dataver") : "4.6";
		long now = System.currentTimeMillis();
		Out o = new Out();
		o.i(0).str16(ver).l(now).l(now).str16(Long.toHexString(now)).s(0).s(0);
		o.str16("").str16(p.containsKey("datatype") ? p.get("datatype") : "").b(plans.size());
		int pathId = p.containsKey("Path_ID") ? Integer.parseInt(p.get("Path_ID")) : 0;
		for (int k = 0; k < plans.size(); k++) line(o, grid, plans.get(k), k, pathId, ver);
		byte[] answer = o.toByteArray();
		java.nio.ByteBuffer.wrap(answer).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(0, answer.length);
		return answer;
	}

	/** The line of the n-th plan (from 0). */
	private static void line(Out o, RouteGrid grid, RouteGrid.Plan plan, int n, int pathId, String ver) throws Exception {
		o.i(n + 1).b(0).b(pathId).str16(n == 0 ? "推荐" : "方案" + "一二三".charAt(n)).b(2);
		// one link per stretch (its points up to the turn, the last one with the end), named for its road: the current road
		o.b(1).s(plan.turns.size()).i(plan.points.get(0)[0]).i(plan.points.get(0)[1]);
		int[] last = plan.points.get(0);
		RouteGrid.Road road = plan.first;
		int start = 0;
		for (RouteGrid.Turn t : plan.turns) {
			int end = t.kind == RouteGrid.Turn.END ? t.point + 1 : t.point;
			o.s(end - start);
			for (int[] pt : plan.points.subList(start, end)) {
				o.i(pt[0] - last[0]).i(pt[1] - last[1]);
				last = pt;
			}
			o.b(1).i(0).i(10001 + road.id).s(0).b(0).i(0);
			if (Double.parseDouble(ver) >= 4.3) o.i(0);
			else o.s(0);
			o.str8(road.name);
			road = t.road;
			start = end;
		}
		int names = 0;
		for (RouteGrid.Turn t : plan.turns) names += t.kind == RouteGrid.Turn.END ? 0 : 1;
		o.b(0xC).i(plan.distance).s(1).s(0).i(0).i(0).s(0).i(RouteImgHandlers.version()).s(names).str16(grid.city).str16(grid.city).s(0);
		o.b(0).str16(plan.first == null ? "" : plan.first.name).b(0).s(plan.turns.size()).i(0)
				.i(plan.points.size() - 1).i(plan.distance);
		int from = 0;
		for (int k = 0; k < plan.turns.size(); k++) {
			RouteGrid.Turn t = plan.turns.get(k);
			boolean end = t.kind == RouteGrid.Turn.END;
			// the last route ends one past the last point, as VNaviData reads it
			o.i(from).i(end ? t.point + 1 : t.point).i(t.distance * CAR_MS_PER_METRE);
			// the junction image of the turn (background, arrow) in the served packs
			String[] image = RouteImgHandlers.junctionImage(grid.cityCode, t.kind);
			o.s(t.kind <= RouteGrid.Turn.UTURN ? t.kind : 1).s(0).s(t.kind == RouteGrid.Turn.VIA ? 1 : 0).b(1).i(0).b(0).str8(image[0]).str8(image[1]);
			if (Double.parseDouble(ver) >= 4.1) o.i(grid.cityCode);
			o.b(0);
			if (end) {
				o.b(1).str8(sound(t.kind)).b(1).b(0);
			} else {
				o.b(3).str8(sound(t.kind)).str8("77").str8(String.valueOf(10001 + t.road.id)).b(1).b(1).str8(t.road.name);
			}
			from = t.point;
		}
	}

	/**
	 * The traffic along a route (VNaviPath, for the route screen's home and company rows): the time,
	 * then each stretch's length and traffic code; the stand-in knows no traffic (code 0).
	 */
	static byte[] pathList(RouteGrid grid, Map<String, String> p) {
		RouteGrid.Plan plan = grid.plan(points(p));
		Out o = new Out();
		o.i(plan.distance * CAR_MS_PER_METRE).s(plan.turns.size());
		for (RouteGrid.Turn t : plan.turns) o.i(t.distance).b(0);
		return o.toByteArray();
	}

	/** The walk route answer (WalkDataParse): the points and one section per manoeuvre, in JSON. */
	static byte[] walkRoute(RouteGrid grid, Map<String, String> p) throws Exception {
		RouteGrid.Plan plan = grid.plan(points(p));
		JSONArray coords = new JSONArray(), sections = new JSONArray(), via = new JSONArray();
		for (int[] pt : plan.points) coords.put(pt[0]).put(pt[1]);
		int from = 0;
		String road = plan.first == null ? null : plan.first.name;
		for (RouteGrid.Turn t : plan.turns) {
			boolean end = t.kind == RouteGrid.Turn.END, isVia = t.kind == RouteGrid.Turn.VIA;
			JSONObject s = new JSONObject().put("dir", end || isVia ? 1 : t.kind).put("start", from).put("end", t.point)
					.put("distance", t.distance).put("time", t.distance * WALK_MS_PER_METRE).put("from", road);
			if (isVia) {
				s.put("via", true);
				via.put(t.point);
			}
			if (!end) s.put("to", t.road.name);
			sections.put(s);
			road = t.road.name;
			from = t.point;
		}
		JSONObject route = new JSONObject().put("distance", plan.distance).put("time", plan.distance * WALK_MS_PER_METRE)
				.put("coords", coords).put("via", via).put("sections", sections);
		return new JSONObject().put("routes", new JSONArray().put(route)).toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * The guidance data downloads (PolyDownLoadManager, NaviVoiceXmlManager): asked for the version,
	 * "version=N,updateType=1" when the data file is newer than the version sent, else updateType=2;
	 * asked for the download, the file: the voice configuration as it is, the polyphone list packed
	 * as PolyDownLoadManager reads poly.dat.
	 */
	static StandInServer.Answer download(StandInServer.Request request) throws Exception {
		String type = request.param("type");
		int have = Integer.parseInt(request.param("version"));
		byte[] file;
		int version;
		if ("VoiceXml".equals(type)) {
			file = StandInServer.data("route/navivoiceconfig.xml");
			String xml = new String(file, StandardCharsets.UTF_8);
			version = Integer.parseInt(xml.replaceAll("(?s).*<navi-config[^>]*\\sversion=\"(\\d+)\".*", "$1"));
		} else if ("Poly".equals(type)) {
			String[] lines = new String(StandInServer.data("route/poly.txt"), StandardCharsets.UTF_8).split("\n");
			version = 0;
			java.util.List<String[]> entries = new java.util.ArrayList<String[]>();
			for (String line : lines) {
				String[] f = line.trim().split("\\s+");
				if (f[0].isEmpty() || f[0].startsWith("#")) continue;
				if (f[0].equals("version")) version = Integer.parseInt(f[1]);
				else entries.add(f);
			}
			Out o = new Out();
			o.i(version).i(entries.size());
			for (String[] e : entries) {
				for (String s : e) {
					o.b(s.length());
					for (char c : s.toCharArray()) o.s(c);
				}
			}
			file = o.toByteArray();
		} else {
			return StandInServer.Answer.text("error=1", StandardCharsets.UTF_8);
		}
		if (!"true".equals(request.param("download"))) {
			return StandInServer.Answer.text("version=" + version + ",updateType=" + (version > have ? 1 : 2), StandardCharsets.UTF_8);
		}
		return zipped("1".equals(request.param("GZ")), file);
	}
}
