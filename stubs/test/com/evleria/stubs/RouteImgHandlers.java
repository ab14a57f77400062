package com.evleria.stubs;

import com.evleria.stubs.StandInServer.Answer;
import com.evleria.stubs.StandInServer.Request;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server handlers: the junction image servers (路口放大图). {@code route_img_Xml_server}: the
 * list of the packs of {@code stubs/data/place/routeimgs.txt} as RouteImgListAct reads it, and each
 * pack (its citycode with ".dat" below the address) in OfflineFileManager's format; {@code route_image}:
 * one image as the guidance downloads it when no pack holds it. The images are the placeholders of
 * {@code stubs/data/place/routeimg/}: a junction background and an arrow per turn, named here for the
 * route server's turns ({@link #junctionImage}).
 */
public class RouteImgHandlers {
	/** The turns that have an arrow, with their arrow files. */
	private static final int[] TURNS = { RouteGrid.Turn.LEFT, RouteGrid.Turn.RIGHT, RouteGrid.Turn.UTURN };
	private static final String[] ARROWS = { "left.png", "right.png", "uturn.png" };

	static void register(StandInServer server) {
		server.handle("route_img_Xml_server", RouteImgHandlers::packs);
		server.handle("route_image", RouteImgHandlers::image);
	}

	/**
	 * The background and arrow names of a turn of this kind in this city ("" where the turn has no
	 * image): the city's junction images when the list has a pack of the city, else the base pack's
	 * model images.
	 */
	public static String[] junctionImage(int cityCode, int kind) throws Exception {
		int pack = 0;
		for (String[] f : PlaceHandlers.rows("place/routeimgs.txt")) {
			if (f[2].equals(String.valueOf(cityCode))) pack = cityCode;
		}
		for (int turn : TURNS) {
			if (turn == kind) return names(pack, kind);
		}
		return new String[] { "", "" };
	}

	/**
	 * A pack's names for a turn, as ImageTools types them: a city's images have a 9-character
	 * background (city code and 000), the base pack's model images an 8-character one from 8 and an
	 * arrow from a digit.
	 */
	private static String[] names(int pack, int kind) {
		return pack == 0 ? new String[] { "80000000", "8000000" + kind } : new String[] { pack + "000", pack + "00" + kind };
	}

	/** The packs' newest version: the route answer's image version, which a pack must not exceed to be used. */
	public static int version() throws Exception {
		int version = 0;
		for (String[] f : PlaceHandlers.rows("place/routeimgs.txt")) version = Math.max(version, Integer.parseInt(f[3]));
		return version;
	}

	/** A pack's images: name with ".png" (as the program looks them up) and placeholder file. */
	private static Map<String, String> images(int cityCode) {
		Map<String, String> images = new LinkedHashMap<String, String>();
		for (int k = 0; k < TURNS.length; k++) {
			String[] names = names(cityCode, TURNS[k]);
			images.put(names[0] + ".png", "road.png");
			images.put(names[1] + ".png", ARROWS[k]);
		}
		return images;
	}

	/**
	 * A pack as OfflineFileManager reads it, big-endian: version, header size, then per image its
	 * name's length, the name as writeUTF writes it, start and length; the PNG files follow the header
	 * (each once), a start counting from the header's last byte.
	 */
	static byte[] pack(String[] pack) throws Exception {
		Map<String, String> images = images(Integer.parseInt(pack[2]));
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		Map<String, int[]> at = new LinkedHashMap<String, int[]>();
		int head = 8;
		for (Map.Entry<String, String> e : images.entrySet()) {
			head += 4 + 2 + e.getKey().getBytes(StandardCharsets.UTF_8).length + 8;
			if (at.containsKey(e.getValue())) continue;
			byte[] png = StandInServer.data("place/routeimg/" + e.getValue());
			at.put(e.getValue(), new int[] { body.size() + 1, png.length });
			body.write(png);
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		out.writeInt(Integer.parseInt(pack[3]));
		out.writeInt(head);
		for (Map.Entry<String, String> e : images.entrySet()) {
			out.writeInt(e.getKey().getBytes(StandardCharsets.UTF_8).length);
			out.writeUTF(e.getKey());
			out.writeInt(at.get(e.getValue())[0]);
			out.writeInt(at.get(e.getValue())[1]);
		}
		body.writeTo(out);
		return b.toByteArray();
	}

	/**
	 * route_img_Xml_server: the packs of routeimgs.txt by division, each with its exact length and
	 * address (the list's version is the newest pack's); a citycode with ".dat" below the address
	 * downloads that pack.
	 */
	static Answer packs(Request request) throws Exception {
		String base = StandInServer.path("route_img_Xml_server");
		String file = request.path.length() > base.length() ? request.path.substring(base.length()) : "";
		List<String[]> packs = PlaceHandlers.rows("place/routeimgs.txt");
		for (String[] f : packs) {
			if ((f[2] + ".dat").equals(file)) return Answer.bytes(pack(f), "application/octet-stream");
		}
		if (!file.isEmpty()) return Answer.status(404);
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><routeimage version=\"")
				.append(version()).append("\">");
		String host = "http://" + request.headers.get("host");
		PlaceHandlers.divisions(out, packs, f -> "<imagefile version=\"" + f[3] + "\" citycode=\"" + f[2] + "\"><name>"
				+ PlaceHandlers.xml(f[1]) + "</name><filesize>" + pack(f).length + "</filesize><url>" + host + base + f[2]
				+ ".dat</url></imagefile>");
		return Answer.xml(out.append("</routeimage>").toString(), StandardCharsets.UTF_8);
	}

	/**
	 * route_image (eNaviUpdate/DownloadRouteImage): the image IMGID of the packs, for DATATYPE 0 after
	 * a 4-byte head (its length), which the program drops, for 1 as it is; "error=80001" for an image
	 * no pack holds.
	 */
	static Answer image(Request request) throws Exception {
		String name = request.param("IMGID") + ".png";
		for (String[] f : PlaceHandlers.rows("place/routeimgs.txt")) {
			String file = images(Integer.parseInt(f[2])).get(name);
			if (file == null) continue;
			byte[] png = StandInServer.data("place/routeimg/" + file);
			if (!"0".equals(request.param("DATATYPE"))) return Answer.bytes(png, "image/png");
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			new DataOutputStream(b).writeInt(png.length);
			b.write(png);
			return Answer.bytes(b.toByteArray(), "application/octet-stream");
		}
		return Answer.text("error=80001", StandardCharsets.UTF_8);
	}
}
