/*
 * Sends a route's points to a traffic service as one POST body and parses the plain-text reply
 * into TrafficMessage objects. query builds the body, copies the caller's headers and, on HTTP
 * 200, replaces the stored list that getMessages returns. setUrl must run before query.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 路况服务的客户端：把路线的点（经度、纬度，1/3600000 度）连同头信息 POST 给路况服务，
 * 回答每行一条路况："点下标,文字"。query 成功返回 0，否则返回 HTTP 状态码，连接失败返回 -1。
 */
public class TrafficClient {
	private String url;
	private List<TrafficMessage> messages = new ArrayList<TrafficMessage>();

	public void setUrl(String url) {
		this.url = url;
	}

	public int query(int[] lons, int[] lats, Map<String, String> head) {
		StringBuilder body = new StringBuilder("points=");
		for (int i = 0; i < lons.length; i++) {
			// E.g. lons {1,3} and lats {2,4} give points=1,2;3,4. A lats array shorter than lons
			// throws here, before the try.
			body.append(i == 0 ? "" : ";").append(lons[i]).append(',').append(lats[i]);
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			if (head != null) {
				for (Map.Entry<String, String> e : head.entrySet()) {
					conn.setRequestProperty(e.getKey(), e.getValue());
				}
			}
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				return code;
			}
			List<TrafficMessage> list = new ArrayList<TrafficMessage>();
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			for (String line; (line = in.readLine()) != null;) {
				int comma = line.indexOf(',');
				// Only the first comma splits, so the text may hold commas; lines without a comma,
				// or starting with one, are skipped.
				if (comma > 0) {
					list.add(new TrafficMessage(Integer.parseInt(line.substring(0, comma).trim()), line.substring(comma + 1)));
				}
			}
			in.close();
			// Replaced only after a full read, so any failure keeps the old list.
			messages = list;
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	public List<TrafficMessage> getMessages() {
		return messages;
	}
}
