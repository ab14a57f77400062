package com.evleria.stubs;

import com.evleria.navi.pub.GisToolSet;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in server handlers: the bus plan, line, station and route servers, from the bus lines of
 * {@code stubs/data/route/bus.txt}. A plan rides from the stop nearest the start to the one nearest
 * the end, on one line or changing once at a shared stop, in the XML that XmlResponseParser reads
 * (parseBusPlan, parseBusRoutes, parseBusStations).
 */
public class BusHandlers {
	private static final int MAX_WALK = 3000; // metres to or from a stop
	private static final int MAX_PLANS = 3;

	static class Stop {
		String name, x, y;
		int id;

		double dist(double lon, double lat) {
			return GisToolSet.GetLonLatDist(deg(Double.parseDouble(x)), deg(Double.parseDouble(y)), deg(lon), deg(lat));
		}
	}

	static class Line {
		int id, price;
		String name, desc;
		final List<Stop> stops = new ArrayList<Stop>();
	}

	/** One ride of a plan: a line from one stop index to another. */
	static class Ride {
		Line line;
		int from, to;
	}

	static class Plan {
		final List<Ride> rides = new ArrayList<Ride>();
		double walk, score;
	}

	static int deg(double d) {
		return (int) Math.round(d * 3600000);
	}

	static List<Line> lines() throws Exception {
		List<Line> lines = new ArrayList<Line>();
		for (String[] f : PlaceHandlers.rows("route/bus.txt")) {
			Line line = new Line();
			line.id = Integer.parseInt(f[0]);
			line.name = f[1];
			line.desc = f[2];
			line.price = Integer.parseInt(f[3]);
			for (String s : f[4].split(";")) {
				String[] p = s.split(",");
				Stop stop = new Stop();
				stop.name = p[0];
				stop.x = p[1];
				stop.y = p[2];
				stop.id = line.id * 100 + line.stops.size();
				line.stops.add(stop);
			}
			lines.add(line);
		}
		return lines;
	}

	public static void register(StandInServer server) throws Exception {
		final List<Line> lines = lines();
		server.handle("bus_plan_engine_server", request -> xml(plan(lines, request)));
		server.handle("bus_line_engine_server", request -> {
			StringBuilder sb = new StringBuilder("<result><errid>0</errid>");
			String key = request.param("QBL");
			for (Line line : lines) if (key != null && line.name.contains(key.trim())) line(sb, line);
			return xml(sb.append("</result>"));
		});
		server.handle("bus_route_engine_server", request -> {
			StringBuilder sb = new StringBuilder("<result><errid>0</errid>");
			for (Line line : lines) if (String.valueOf(line.id).equals(request.param("QBI"))) line(sb, line);
			return xml(sb.append("</result>"));
		});
		server.handle("bus_station_engine_server", request -> {
			StringBuilder sb = new StringBuilder("<result><errid>0</errid>");
			String key = request.param("QBS");
			for (Line line : lines) {
				for (Stop s : line.stops) {
					if (key == null || !s.name.contains(key.trim())) continue;
					sb.append("<routeno><busid>").append(line.id).append("</busid><busname>").append(line.name)
							.append("</busname><stationname>").append(s.name).append("</stationname><station_x>").append(s.x)
							.append("</station_x><station_y>").append(s.y).append("</station_y><stationid>").append(s.id)
							.append("</stationid></routeno>");
				}
			}
			return xml(sb.append("</result>"));
		});
	}

	private static StandInServer.Answer xml(CharSequence text) {
		return StandInServer.Answer.xml(text.toString(), StandardCharsets.UTF_8);
	}

	/** A line as parseBusRoutes reads it: its first and last bus, its points joined by '#', its stops as name#x,y->... */
	private static void line(StringBuilder sb, Line line) {
		StringBuilder xys = new StringBuilder(), way = new StringBuilder();
		for (Stop s : line.stops) {
			xys.append(xys.length() == 0 ? "" : "#").append(s.x).append(',').append(s.y);
			way.append(way.length() == 0 ? "" : "->").append(s.name).append('#').append(s.x).append(',').append(s.y);
		}
		String[] times = line.desc.split("-"); // first and last bus
		sb.append("<routeno><busid>").append(line.id).append("</busid><busname>").append(line.name).append("</busname><busdesc>")
				.append(line.desc).append("</busdesc><stime>").append(minutes(times[0])).append("</stime><etime>")
				.append(minutes(times[1])).append("</etime><price>").append(line.price).append("</price><xys>").append(xys)
				.append("</xys><way>").append(way).append("</way></routeno>");
	}

	/** Minutes of the day of a time H:MM, as the program reads a line's first and last bus. */
	private static int minutes(String time) {
		String[] f = time.trim().split(":");
		return Integer.parseInt(f[0]) * 60 + Integer.parseInt(f[1]);
	}

	private static int nearest(Line line, double lon, double lat) {
		int best = 0;
		for (int i = 1; i < line.stops.size(); i++) {
			if (line.stops.get(i).dist(lon, lat) < line.stops.get(best).dist(lon, lat)) best = i;
		}
		return best;
	}

	private static Ride ride(Line line, int from, int to) {
		Ride r = new Ride();
		r.line = line;
		r.from = from;
		r.to = to;
		return r;
	}

	/** The plans between the stops nearest the two points: on one line, or changing once at a shared stop. */
	static CharSequence plan(List<Line> lines, StandInServer.Request request) {
		String sx = request.param("SX"), sy = request.param("SY"), dx = request.param("DX"), dy = request.param("DY");
		if (!String.valueOf(request.param("SAC")).equals(String.valueOf(request.param("DAC")))) return "<result><errid>20</errid></result>";
		double slon = Double.parseDouble(sx), slat = Double.parseDouble(sy), dlon = Double.parseDouble(dx), dlat = Double.parseDouble(dy);
		List<Plan> plans = new ArrayList<Plan>();
		boolean tooFar = false;
		for (Line a : lines) {
			int board = nearest(a, slon, slat);
			for (Line b : lines) {
				int alight = nearest(b, dlon, dlat);
				Plan p = new Plan();
				if (a == b) {
					if (board == alight) continue;
					p.rides.add(ride(a, board, alight));
				} else {
					int[] change = null; // the shared stop on a and on b where the ride changes lines
					for (int i = 0; i < a.stops.size(); i++) {
						for (int j = 0; j < b.stops.size(); j++) {
							if (i != board && j != alight && a.stops.get(i).name.equals(b.stops.get(j).name)) change = new int[] { i, j };
						}
					}
					if (change == null) continue;
					p.rides.add(ride(a, board, change[0]));
					p.rides.add(ride(b, change[1], alight));
				}
				double in = a.stops.get(board).dist(slon, slat), out = b.stops.get(alight).dist(dlon, dlat);
				if (in > MAX_WALK || out > MAX_WALK) {
					tooFar = true;
					continue;
				}
				p.walk = in + out;
				p.score = p.walk + 1000 * (p.rides.size() - 1);
				for (Ride r : p.rides) p.score += 250 * Math.abs(r.to - r.from);
				plans.add(p);
			}
		}
		if (plans.isEmpty()) return "<result><errid>" + (tooFar ? 14 : 3) + "</errid></result>";
		Collections.sort(plans, new Comparator<Plan>() {
			public int compare(Plan p, Plan q) {
				return Double.compare(p.score, q.score);
			}
		});
		StringBuilder sb = new StringBuilder("<result><errid>0</errid>");
		for (int k = 0; k < Math.min(MAX_PLANS, plans.size()); k++) {
			Plan p = plans.get(k);
			sb.append("<routeno type=\"").append(k == 0 ? "推荐方案" : "备选方案" + k).append("\">");
			String fx = sx, fy = sy;
			int total = 0;
			for (Ride r : p.rides) total += r.line.price;
			for (Ride r : p.rides) {
				Stop up = r.line.stops.get(r.from), down = r.line.stops.get(r.to);
				walk(sb, fx, fy, up.x, up.y);
				StringBuilder xys = new StringBuilder();
				for (int i = r.from; ; i += r.to > r.from ? 1 : -1) {
					Stop s = r.line.stops.get(i);
					xys.append(xys.length() == 0 ? "" : "$").append(s.x).append(',').append(s.y);
					if (i == r.to) break;
				}
				String name = r.to > r.from ? r.line.name : r.line.name.replaceFirst("\\((.*)-(.*)\\)", "($2-$1)"); // its ends in the ride's order
				sb.append("<busroute><busid>").append(r.line.id).append("</busid><busname>").append(name)
						.append("</busname><busdesc>").append(r.line.desc).append("</busdesc><buscnt>").append(Math.abs(r.to - r.from))
						.append("</buscnt><price>").append(r.line.price).append("</price><totalprice>").append(total)
						.append("</totalprice><up>").append(up.name).append("</up><upid>").append(up.id).append("</upid><upx>")
						.append(up.x).append("</upx><upy>").append(up.y).append("</upy><down>").append(down.name)
						.append("</down><downid>").append(down.id).append("</downid><downx>").append(down.x).append("</downx><downy>")
						.append(down.y).append("</downy><xys>").append(xys).append("</xys></busroute>");
				fx = down.x;
				fy = down.y;
			}
			walk(sb, fx, fy, dx, dy);
			sb.append("</routeno>");
		}
		return sb.append("</result>");
	}

	/** A walk between two points (lon, lat as text), unless they coincide. */
	private static void walk(StringBuilder sb, String x1, String y1, String x2, String y2) {
		int d = (int) Math.round(GisToolSet.GetLonLatDist(deg(Double.parseDouble(x1)), deg(Double.parseDouble(y1)),
				deg(Double.parseDouble(x2)), deg(Double.parseDouble(y2))));
		if (d == 0) return;
		sb.append("<froute><orv>").append(x1).append(',').append(y1).append("</orv><dnv>").append(x2).append(',').append(y2)
				.append("</dnv><flength>").append(d).append("</flength><xys>").append(x1).append(',').append(y1).append('$')
				.append(x2).append(',').append(y2).append("</xys></froute>");
	}
}
