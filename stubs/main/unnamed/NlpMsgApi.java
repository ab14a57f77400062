// Stand-in for the network-location vendor's NLP message SDK client (its real package is lost;
// BaseActivity imports it as unnamed.NlpMsgApi). Only the members BaseActivity calls, in test
// mode: it keeps the headers and server it is given and whether it runs; it sends nothing
// and logs nothing.
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class NlpMsgApi {
	private final Map<String, String> headers = new HashMap<String, String>();
	private String server = null;
	private boolean running = false;

	public NlpMsgApi(Context context) {
	}

	public void setLogEnabled(boolean enabled) {
	}

	public void setDebugEnabled(boolean enabled) {
	}

	public void configure(Map<String, String> headers) {
		this.headers.putAll(headers);
	}

	public void configure(String server) {
		this.server = server;
	}

	public void start() {
		running = true;
	}

	public void stop() {
		running = false;
	}
}
