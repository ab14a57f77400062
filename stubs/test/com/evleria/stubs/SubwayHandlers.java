package com.evleria.stubs;

import com.evleria.subway.BinaryIo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server handlers: the subway server, from {@code stubs/data/route/subway.txt}: the city
 * list (SubwayXml: its version check, then the list as SubwayDataManager.parseCities reads it) and a
 * city's map file (SubwayData: the .sub file that SubwayMap.loadCity reads: the city's placeholder
 * map image, its lines and stations, the stations placed on the image by their position).
 */
public class SubwayHandlers {
	static class City {
		String name, image;
		int code, version;
		final List<String[]> lines = new ArrayList<String[]>(); // id, name, first, last, stations
	}

	public static void register(StandInServer server) throws Exception {
		server.handle("subway_server", request -> {
			String version = null;
			Map<Integer, City> cities = new LinkedHashMap<Integer, City>();
			for (String row : new String(StandInServer.data("route/subway.txt"), StandardCharsets.UTF_8).split("\n")) {
				String[] f = row.trim().split("\\s+");
				if (f[0].equals("version")) version = f[1];
				if (f[0].equals("city")) {
					City c = new City();
					c.name = f[1];
					c.code = Integer.parseInt(f[2]);
					c.version = Integer.parseInt(f[3]);
					c.image = f[4];
					cities.put(c.code, c);
				}
				if (f[0].equals("line")) cities.get(Integer.parseInt(f[1])).lines.add(Arrays.copyOfRange(f, 2, 7));
			}
			if (request.path.endsWith("SubwayXml")) {
				if (!"true".equals(request.param("download"))) {
					String errid = version.equals(request.param("version")) ? "1" : "2";
					return StandInServer.Answer.text("version=" + version + ",errid=" + errid, StandardCharsets.UTF_8);
				}
				StringBuilder sb = new StringBuilder("<map version=\"" + version + "\">");
				for (City c : cities.values()) {
					sb.append("<city><cityname>").append(c.name).append("</cityname><citycode>").append(c.code)
							.append("</citycode><version>").append(c.version).append("</version></city>");
				}
				return StandInServer.Answer.xml(sb.append("</map>").toString(), StandardCharsets.UTF_8);
			}
			City city = cities.get(Integer.parseInt(request.param("citycode")));
			if (!request.path.endsWith("SubwayData") || city == null) return StandInServer.Answer.text("errid=1,error", StandardCharsets.UTF_8);
			byte[] file = cityFile(city);
			int offset = request.param("offset") == null ? 0 : Integer.parseInt(request.param("offset"));
			return StandInServer.Answer.bytes(Arrays.copyOfRange(file, Math.min(offset, file.length), file.length), "application/octet-stream");
		});
	}

	/** The city's .sub file: version, map image, line table, station table, an end mark. */
	static byte[] cityFile(City city) throws Exception {
		byte[] png = StandInServer.data("route/" + city.image);
		int width = java.nio.ByteBuffer.wrap(png, 16, 8).getInt(), height = java.nio.ByteBuffer.wrap(png, 20, 4).getInt();
		// stations by name, in order of first appearance: their position and the lines through them
		Map<String, double[]> where = new LinkedHashMap<String, double[]>();
		Map<String, List<Integer>> through = new LinkedHashMap<String, List<Integer>>();
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (int l = 0; l < city.lines.size(); l++) {
			for (String s : city.lines.get(l)[4].split(";")) {
				String[] p = s.split(",");
				double x = Double.parseDouble(p[1]), y = Double.parseDouble(p[2]);
				where.put(p[0], new double[] { x, y });
				if (!through.containsKey(p[0])) through.put(p[0], new ArrayList<Integer>());
				through.get(p[0]).add(l);
				minX = Math.min(minX, x);
				maxX = Math.max(maxX, x);
				minY = Math.min(minY, y);
				maxY = Math.max(maxY, y);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BinaryIo.writeInt(out, city.version);
		BinaryIo.writeInt(out, png.length);
		out.write(png);
		BinaryIo.writeInt(out, city.lines.size());
		for (String[] line : city.lines) {
			BinaryIo.writeInt(out, Integer.parseInt(line[0]));
			out.write(new byte[] { (byte) line[4].split(";").length, 0, 0 });
			BinaryIo.writeString(out, line[1]);
		}
		BinaryIo.writeInt(out, where.size());
		int id = 1;
		int margin = 30;
		for (Map.Entry<String, double[]> st : where.entrySet()) {
			BinaryIo.writeInt(out, id++);
			BinaryIo.writeInt(out, margin + (int) ((st.getValue()[0] - minX) / (maxX - minX) * (width - 2 * margin)));
			BinaryIo.writeInt(out, margin + (int) ((maxY - st.getValue()[1]) / (maxY - minY) * (height - 2 * margin)));
			BinaryIo.writeString(out, st.getKey());
			out.write(through.get(st.getKey()).size());
			for (int l : through.get(st.getKey())) {
				String[] line = city.lines.get(l);
				String[] stops = line[4].split(";");
				String first = stops[0].split(",")[0], last = stops[stops.length - 1].split(",")[0];
				// one entry per direction that runs on from here: towards each end of the line
				List<String> towards = new ArrayList<String>();
				if (!st.getKey().equals(last)) towards.add(last);
				if (!st.getKey().equals(first)) towards.add(first);
				BinaryIo.writeInt(out, Integer.parseInt(line[0]));
				out.write(towards.size());
				for (String t : towards) {
					BinaryIo.writeString(out, t);
					for (String time : new String[] { line[2], line[3] }) {
						out.write(Integer.parseInt(time.split(":")[0]));
						out.write(Integer.parseInt(time.split(":")[1]));
					}
				}
			}
		}
		BinaryIo.writeInt(out, 0);
		return out.toByteArray();
	}
}
