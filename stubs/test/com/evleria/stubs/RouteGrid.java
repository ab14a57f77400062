package com.evleria.stubs;

import com.evleria.navi.pub.GisToolSet;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the route server's routing engine: plans a route along the road grid of
 * {@code stubs/data/route/roads.txt} through the request's points (start, via points, end), each
 * stretch first north-south along the road nearest its start, then east-west along the road nearest
 * its end, with a turn at each corner, and between two points the alternatives through other corners.
 * Coordinates are in 1/3600000 degree, as the program sends them.
 */
public class RouteGrid {
	/** A north-south road lies at a longitude, an east-west one at a latitude. */
	static class Road {
		final boolean northSouth;
		final int at;
		final String name;
		final int id;

		Road(boolean northSouth, int at, String name, int id) {
			this.northSouth = northSouth;
			this.at = at;
			this.name = name;
			this.id = id;
		}
	}

	/** One manoeuvre: where it is, what it is, the road after it and the stretch before it. */
	public static class Turn {
		public static final int STRAIGHT = 1, LEFT = 2, RIGHT = 3, UTURN = 8, VIA = 100, END = 101;
		public int point;
		public int kind;
		public Road road;
		public int distance;
	}

	/** The planned route: its points, manoeuvres (one at the end of each stretch) and length. */
	public static class Plan {
		public final List<int[]> points = new ArrayList<int[]>();
		public final List<Turn> turns = new ArrayList<Turn>();
		public Road first;
		public int distance;
	}

	public final String city;
	public final int cityCode;
	private final List<Road> roads = new ArrayList<Road>();

	public RouteGrid() throws Exception {
		String city = null;
		int code = 0;
		for (String line : new String(StandInServer.data("route/roads.txt"), StandardCharsets.UTF_8).split("\n")) {
			String[] f = line.trim().split("\\s+");
			if (f.length < 3 || f[0].startsWith("#")) continue;
			if (f[0].equals("city")) {
				city = f[1];
				code = Integer.parseInt(f[2]);
			} else {
				roads.add(new Road(f[0].equals("ns"), (int) Math.round(Double.parseDouble(f[1]) * 3600000), f[2], roads.size()));
			}
		}
		this.city = city;
		this.cityCode = code;
	}

	/** The road of that direction nearest the coordinate (a longitude for north-south roads). */
	Road nearest(boolean northSouth, int at) {
		return nearest(northSouth, at, 0);
	}

	/** The nearest one on that side of the coordinate (1: beyond it, -1: short of it, 0: either); null if none. */
	Road nearest(boolean northSouth, int at, int side) {
		Road best = null;
		for (Road r : roads) {
			if (r.northSouth == northSouth && (side == 0 || Integer.signum(r.at - at) == side)
					&& (best == null || Math.abs(r.at - at) < Math.abs(best.at - at))) best = r;
		}
		return best;
	}

	/** Metres from the point to the nearest road of the grid. */
	public int distanceToRoad(int x, int y) {
		Road ns = nearest(true, x), ew = nearest(false, y);
		double a = ns == null ? Double.MAX_VALUE : GisToolSet.GetLonLatDist(x, y, ns.at, y);
		double b = ew == null ? Double.MAX_VALUE : GisToolSet.GetLonLatDist(x, y, x, ew.at);
		return (int) Math.min(a, b);
	}

	/** Plans through the points given as x, y pairs; the points in between are via points. */
	public Plan plan(int... xy) {
		return plan(xy, new ArrayList<Integer>());
	}

	/**
	 * The plans between two points on other roads both ways, as a route server offers them: the grid plan,
	 * the one east-west first (the box's other corner) and the one round by the east-west road past the end;
	 * through via points, or along one road, the grid plan alone.
	 */
	public List<Plan> plans(int... xy) {
		List<Plan> plans = new ArrayList<Plan>();
		plans.add(plan(xy));
		if (xy.length == 4 && nearest(true, xy[0]) != nearest(true, xy[2]) && nearest(false, xy[1]) != nearest(false, xy[3])) {
			plans.add(plan(new int[] { xy[0], xy[1], xy[2], xy[1], xy[2], xy[3] }, java.util.Arrays.asList(1)));
			Road past = nearest(false, xy[3], Integer.signum(xy[3] - xy[1]));
			if (past != null) plans.add(plan(new int[] { xy[0], xy[1], xy[0], past.at, xy[2], past.at, xy[2], xy[3] }, java.util.Arrays.asList(1, 2)));
		}
		return plans;
	}

	/** Plans through the points; those in between are via points but the corners (their indexes). */
	private Plan plan(int[] xy, List<Integer> corners) {
		Plan plan = new Plan();
		add(plan.points, xy[0], xy[1]);
		List<Integer> vias = new ArrayList<Integer>();
		List<Road> roadOf = new ArrayList<Road>(); // the road of the stretch that ends at each point
		roadOf.add(null);
		for (int i = 2; i + 1 < xy.length; i += 2) {
			int x0 = xy[i - 2], y0 = xy[i - 1], x = xy[i], y = xy[i + 1];
			if (y != y0 && add(plan.points, x0, y)) roadOf.add(nearest(true, x0));
			if (add(plan.points, x, y)) roadOf.add(x != x0 ? nearest(false, y) : nearest(true, x0));
			if (i + 2 < xy.length && !corners.contains(i / 2)) vias.add(plan.points.size() - 1);
		}
		int last = plan.points.size() - 1;
		plan.first = last > 0 ? roadOf.get(1) : null;
		int from = 0;
		for (int p = 1; p <= last; p++) {
			boolean via = vias.contains(p);
			Turn t = p == last ? turn(Turn.END) : via ? turn(Turn.VIA) : turn(direction(plan.points, p));
			if (t.kind == Turn.STRAIGHT && !via) continue; // no manoeuvre where the road runs on
			t.point = p;
			t.road = p < last ? roadOf.get(p + 1) : roadOf.get(p);
			for (int q = from; q < p; q++) t.distance += dist(plan.points.get(q), plan.points.get(q + 1));
			plan.distance += t.distance;
			plan.turns.add(t);
			from = p;
		}
		return plan;
	}

	private static Turn turn(int kind) {
		Turn t = new Turn();
		t.kind = kind;
		return t;
	}

	/** The turn at point p, from the direction before it to the one after it. */
	private static int direction(List<int[]> pts, int p) {
		int[] a = pts.get(p - 1), b = pts.get(p), c = pts.get(p + 1);
		long dx1 = Long.signum(b[0] - a[0]), dy1 = Long.signum(b[1] - a[1]);
		long dx2 = Long.signum(c[0] - b[0]), dy2 = Long.signum(c[1] - b[1]);
		long cross = dx1 * dy2 - dy1 * dx2;
		if (cross > 0) return Turn.LEFT;
		if (cross < 0) return Turn.RIGHT;
		return dx1 * dx2 + dy1 * dy2 < 0 ? Turn.UTURN : Turn.STRAIGHT;
	}

	static int dist(int[] a, int[] b) {
		return (int) Math.round(GisToolSet.GetLonLatDist(a[0], a[1], b[0], b[1]));
	}

	private static boolean add(List<int[]> pts, int x, int y) {
		int[] l = pts.isEmpty() ? null : pts.get(pts.size() - 1);
		if (l != null && l[0] == x && l[1] == y) return false;
		pts.add(new int[] { x, y });
		return true;
	}
}
