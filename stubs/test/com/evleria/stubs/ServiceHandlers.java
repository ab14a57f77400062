package com.evleria.stubs;

import static com.evleria.stubs.AccountHandlers.decrypted;
import static com.evleria.stubs.AccountHandlers.envelope;
import static com.evleria.stubs.PlaceHandlers.UTF8;
import static com.evleria.stubs.PlaceHandlers.metres;
import static com.evleria.stubs.PlaceHandlers.nearest;
import static com.evleria.stubs.PlaceHandlers.number;
import static com.evleria.stubs.PlaceHandlers.rows;

import com.evleria.stubs.PlaceHandlers.Place;
import com.evleria.stubs.StandInServer.Answer;
import com.evleria.stubs.StandInServer.Request;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.DesCipher2;

/**
 * Stand-in for the traffic widget server (tmc_server: …/traffic/Widget weather, traffic list and
 * position report of TIService), the app gateway's product list (gateway_server), the user's cars
 * (querycars, and addcar that keeps them for the run) and the map-centre city look-up
 * (city_lookup_server: …/PositionService/InverseComplexServlet of CityLookup). Answers come from
 * stubs/data/place/places.txt and traffic.txt, stubs/data/start/area_info.json,
 * stubs/data/offline/maps.properties (city names) and stubs/data/account/order.json (products; unpaid
 * unless a test's own OrderHandlers.setPaid says otherwise).
 */
public class ServiceHandlers {
	/** The cars each number added, in their order. */
	private static final Map<String, JSONArray> cars = new ConcurrentHashMap<String, JSONArray>();

	static void register(StandInServer server) {
		cars.clear();
		server.handle("tmc_server", ServiceHandlers::widget)
				.handle("gateway_server", ServiceHandlers::products)
				.handle("querycars", request -> Answer.text(new JSONObject().put("result", true)
						.put("cars", cars.getOrDefault(String.valueOf(sender(request)), new JSONArray())).toString(), UTF8))
				.handle("addcar", ServiceHandlers::addCar)
				.handle("city_lookup_server", ServiceHandlers::city);
	}

	/** The name of a city (its province's two digits in maps.properties). */
	private static String cityName(int city) throws Exception {
		return DownloadHandlers.list("offline/maps.properties").getOrDefault(String.valueOf(city / 10000), "");
	}

	// ---- tmc_server

	/**
	 * …/traffic/Widget?x=&y= (1/3,600,000 degrees): type=weather, the weather of the nearest place's
	 * city (area_info.json) as text when that place is within a city's reach (50 km), else the program's
	 * no-forecast text; type=cl (position report),
	 * the nearest slow report of traffic.txt within 2 km as an alert (int 1, int length, UTF-16 text),
	 * else nothing; else the traffic list TIMsgList reads (the voice broadcast's list without its length).
	 */
	private static Answer widget(Request request) throws Exception {
		double lon = number(request.param("x"), 0) / 3600000.0, lat = number(request.param("y"), 0) / 3600000.0;
		if ("weather".equals(request.param("type"))) {
			Place p = nearest(lon, lat);
			JSONObject areas = new JSONObject(StartHandlers.read("area_info.json"));
			String key = String.valueOf(p.city);
			String text = areas.has(key) && p.distance <= 50000 ? cityName(p.city) + "：" + areas.getJSONObject(key).getString("weather") : "暂无天气预报信息";
			return Answer.text(text, UTF8);
		}
		if ("cl".equals(request.param("type"))) {
			String[] alert = null;
			for (String[] f : rows("place/traffic.txt")) {
				double d = metres(lon, lat, Double.parseDouble(f[1]), Double.parseDouble(f[2]));
				if (Integer.parseInt(f[4]) >= 3 && d <= 2000 && (alert == null
						|| d < metres(lon, lat, Double.parseDouble(alert[1]), Double.parseDouble(alert[2])))) alert = f;
			}
			if (alert == null) return Answer.bytes(new byte[0], "application/octet-stream");
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(body);
			out.writeInt(1);
			out.writeInt(alert[5].length());
			out.writeChars(alert[5]);
			return Answer.bytes(body.toByteArray(), "application/octet-stream");
		}
		byte[] framed = PlaceHandlers.trafficVoice(request).body;
		return Answer.bytes(Arrays.copyOfRange(framed, 4, framed.length), "application/octet-stream");
	}

	// ---- gateway_server

	/**
	 * The products of order.json's price list as the gateway list (proviceList) OrderManager reads;
	 * a product's numbers (productid) hold the request's number only when it has ordered.
	 */
	private static Answer products(Request request) throws Exception {
		JSONObject order = new JSONObject(new String(StandInServer.data("account/order.json"), UTF8));
		String mdn = AccountHandlers.number(request);
		JSONArray list = new JSONArray();
		JSONArray prices = order.getJSONArray("priceList");
		for (int i = 0; i < prices.length(); i++) {
			JSONObject price = prices.getJSONObject(i);
			JSONObject info = new JSONObject().put("desc", price.getString("desc")).put("productDesc", price.getString("productDesc"))
					.put("phone", price.getString("phone")).put("orderList", new JSONArray().put(price));
			JSONArray ordered = new JSONArray();
			if (mdn != null && OrderHandlers.paid.contains(mdn)) ordered.put(mdn);
			list.put(new JSONObject().put("name", price.getString("desc")).put("orderType", 1).put("productid", ordered)
					.put("url", price.getString("orderUrl")).put("orderInfo", info));
		}
		return envelope(0, new JSONObject().put("proviceList", list), false);
	}

	// ---- querycars, addcar

	/** The number in the "headers" form field (DES-encrypted JSON of the program's headers), or null. */
	private static String sender(Request request) throws Exception {
		String headers = decrypted(request.params(UTF8).get("headers"));
		return headers == null ? null : new JSONObject(headers).optString("mdn", null);
	}

	/** addcar: keeps the car for the sending number; the first is its default car. */
	private static Answer addCar(Request request) throws Exception {
		String mdn = sender(request);
		Map<String, String> form = request.params(UTF8);
		if (mdn == null) return Answer.text(new JSONObject().put("result", false).put("msg", "请先登录").toString(), UTF8);
		JSONArray list = cars.computeIfAbsent(mdn, k -> new JSONArray());
		list.put(new JSONObject().put("plateNo", form.get("plateNo")).put("engineNo", form.get("engineNo"))
				.put("frameNo", form.get("frameNo")).put("isDefault", list.length() == 0 ? 1 : 0));
		return Answer.text(new JSONObject().put("result", true).put("msg", "添加车辆成功").toString(), UTF8);
	}

	// ---- city_lookup_server

	/** …/PositionService/InverseComplexServlet?lon=&lat= (degrees, DesCipher2-encrypted or plain): "city=…;areacode=…". */
	private static Answer city(Request request) throws Exception {
		Place p = nearest(plain(request.param("lon")), plain(request.param("lat")));
		return Answer.text("city=" + cityName(p.city) + ";areacode=" + p.city, UTF8);
	}

	private static double plain(String value) {
		try {
			return Double.parseDouble(DesCipher2.decrypt(value));
		} catch (Exception e) {
			return Double.parseDouble(value);
		}
	}
}
