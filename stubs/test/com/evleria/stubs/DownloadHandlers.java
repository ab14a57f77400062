package com.evleria.stubs;

import com.evleria.stubs.StandInServer.Answer;
import com.evleria.stubs.StandInServer.Request;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * Stand-in for the download servers: the offline map data list and its files (map_server_offline),
 * the voice packs (tts_update), the app update check and its package (update_server) and the GPS help
 * image (update_gpstest_server), all from the folder stubs/data/offline (maps.properties,
 * voices.properties, update.properties and the files they name). Downloads resume from a Range.
 */
public class DownloadHandlers {
	static void register(StandInServer server) {
		server.handle("map_server_offline", DownloadHandlers::offlineMaps)
				.handle("tts_update", DownloadHandlers::voicePacks)
				.handle("update_server", DownloadHandlers::appUpdate)
				.handle("update_gpstest_server", request -> {
					String name = request.param("FILENAME");
					if (name == null || !name.matches("\\w[\\w.]*")) return Answer.status(404);
					return file(request, StandInServer.data("offline/" + name), "image/png");
				});
	}

	/** The list (the address itself) or one province's data, gzip-compressed ({areaCode}.gz). */
	private static Answer offlineMaps(Request request) throws Exception {
		String base = StandInServer.path("map_server_offline");
		Map<String, String> maps = list("offline/maps.properties");
		String version = maps.remove("version");
		String name = request.path.substring(base.length());
		if (name.isEmpty()) {
			String url = StandInServer.address("map_server_offline");
			StringBuilder xml = new StringBuilder("<mapdata ver=\"" + version + "\">");
			for (Map.Entry<String, String> map : maps.entrySet()) {
				xml.append("<prov ver=\"").append(version).append("\" protype=\"0\"><areaCode>").append(map.getKey())
						.append("</areaCode><name>").append(map.getValue()).append("</name><fileSize>")
						.append(gzip(StandInServer.data("offline/maps/" + map.getKey() + ".dat")).length)
						.append("</fileSize><url>").append(url).append(map.getKey()).append(".gz</url></prov>");
			}
			return Answer.xml(xml.append("</mapdata>").toString(), StandardCharsets.UTF_8);
		}
		String code = name.replace(".gz", "");
		if (!maps.containsKey(code)) return Answer.status(404);
		return file(request, gzip(StandInServer.data("offline/maps/" + code + ".dat")), "application/x-gzip");
	}

	/**
	 * APP=tts2: where the list is; list?FILE=tts.xml: the list; Download?FILENAME=: a pack; APP=tts with a
	 * listed TTSNAME: that pack's download information (its address and size); APP=tts with a TTSLISTVERSION
	 * older than the list's: the list (name:label pairs). Anything else: RES=1.
	 */
	private static Answer voicePacks(Request request) throws Exception {
		String url = StandInServer.address("tts_update");
		Map<String, String> packs = list("offline/voices.properties");
		String version = packs.remove("version");
		String action = request.path.substring(StandInServer.path("tts_update").length());
		if (action.equals("list")) {
			StringBuilder xml = new StringBuilder("<ttsdata ver=\"" + version + "\">");
			for (Map.Entry<String, String> pack : packs.entrySet()) {
				xml.append("<tts ver=\"").append(version).append("\"><name>").append(pack.getValue()).append("</name><filename>")
						.append(pack.getKey()).append("</filename><fileSize>")
						.append(StandInServer.data("offline/voices/" + pack.getKey() + ".dat").length)
						.append("</fileSize><downloaded>0</downloaded><url>").append(url).append("Download?FILENAME=")
						.append(pack.getKey()).append("</url></tts>");
			}
			return Answer.xml(xml.append("</ttsdata>").toString(), StandardCharsets.UTF_8);
		}
		if (action.equals("Download")) {
			String name = request.param("FILENAME");
			if (!packs.containsKey(name)) return Answer.status(404);
			return file(request, StandInServer.data("offline/voices/" + name + ".dat"), "application/octet-stream");
		}
		if ("tts2".equals(request.param("APP"))) {
			return Answer.text("RES=0;URL=" + url + "list?FILE=tts.xml", StandardCharsets.UTF_8);
		}
		String name = request.param("TTSNAME");
		if ("tts".equals(request.param("APP")) && packs.containsKey(name)) {
			return Answer.text("RES=0;FILENAME=" + url + "Download?FILENAME=" + name + ";FILESIZE="
					+ StandInServer.data("offline/voices/" + name + ".dat").length, StandardCharsets.UTF_8);
		}
		String listed = request.param("TTSLISTVERSION");
		if ("tts".equals(request.param("APP")) && listed != null && compare(version, listed) > 0) {
			StringBuilder list = new StringBuilder();
			for (Map.Entry<String, String> pack : packs.entrySet()) {
				list.append(list.length() == 0 ? "" : "&").append(pack.getKey()).append(':').append(pack.getValue());
			}
			return Answer.text("RES=0;TTSVERSION=" + version + ";LISTNUM=" + packs.size() + ";LISTDATA=" + list, StandardCharsets.UTF_8);
		}
		return Answer.text("RES=1;REASON=", StandardCharsets.UTF_8);
	}

	/**
	 * APP=enavi: the update if the settings' version is newer than the request's VERSION (its address asks
	 * FILE=/name in its query: the program names the download after the last "/" and appends its device
	 * parameters with "&"); the package itself.
	 */
	private static Answer appUpdate(Request request) throws Exception {
		Map<String, String> update = list("offline/update.properties");
		String file = update.get("file");
		if (("/" + file).equals(request.param("FILE"))) {
			return file(request, StandInServer.data("offline/" + file), "application/vnd.android.package-archive");
		}
		if (!"enavi".equals(request.param("APP"))) return Answer.text("RES=1", StandardCharsets.UTF_8);
		JSONObject answer = new JSONObject().put("result", "00");
		if (compare(update.get("version"), request.param("VERSION")) <= 0) {
			answer.put("updateType", "2");
		} else {
			answer.put("updateType", update.get("update_type")).put("ver", update.get("version").replace('.', '_'))
					.put("fileSize", String.valueOf(StandInServer.data("offline/" + file).length))
					.put("fileUrl", StandInServer.address("update_server") + "?FILE=/" + file).put("updateDescription", update.get("description"));
		}
		return Answer.text(answer.toString(), StandardCharsets.UTF_8);
	}

	/** Compares versions such as 1.0 and 2_1 part by part. */
	static int compare(String a, String b) {
		String[] x = a.split("[._]"), y = (b == null ? "0" : b).split("[._]");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
			int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
			if (p != q) return Integer.compare(p, q);
		}
		return 0;
	}

	/** A file's bytes, from the offset of a "bytes=N-" Range (then 206). */
	static Answer file(Request request, byte[] data, String type) {
		String range = request.headers.get("range");
		int from = range == null ? 0 : Integer.parseInt(range.replaceAll("^\\D*(\\d+).*$", "$1"));
		if (from == 0 || from >= data.length) return Answer.bytes(data, type);
		return new Answer(206, type, Arrays.copyOfRange(data, from, data.length));
	}

	static byte[] gzip(byte[] data) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream zip = new GZIPOutputStream(out);
		zip.write(data);
		zip.close();
		return out.toByteArray();
	}

	/** The name=value lines of a data file, in their order. */
	static Map<String, String> list(String name) throws Exception {
		Map<String, String> entries = new LinkedHashMap<String, String>();
		for (String line : new String(StandInServer.data(name), StandardCharsets.UTF_8).split("\n")) {
			int eq = line.indexOf('=');
			if (!line.startsWith("#") && eq > 0) entries.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
		}
		return entries;
	}
}
