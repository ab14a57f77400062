package com.evleria.testing;

import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;

/**
 * A small HTTP server on the address that server string resources name (127.0.0.1, their paths):
 * it keeps each request body and answers every request with the body set last. Waits while another run
 * holds the port.
 */
public class LocalServer {
	private final HttpServer server;
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	public volatile String answer;
	/** When set, answers each request by its path and query instead of with {@link #answer}. */
	public volatile java.util.function.Function<String, byte[]> answers;
	/** The HTTP status of the answers. */
	public volatile int status = 200;
	/** The Authorization header of the last request. */
	public volatile String authorization;

	public LocalServer(String answer, int... urlRes) throws Exception {
		this.answer = answer;
		Uri uri = Uri.parse(RuntimeEnvironment.getApplication().getString(urlRes[0]));
		HttpServer s = null;
		for (int i = 0; s == null; i++) {
			try {
				s = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
			} catch (BindException e) {
				if (i > 600) throw e;
				Thread.sleep(200);
			}
		}
		server = s;
		for (int res : urlRes) {
		server.createContext(Uri.parse(RuntimeEnvironment.getApplication().getString(res)).getPath(), exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) body.write(buf, 0, n);
			authorization = exchange.getRequestHeaders().getFirst("Authorization");
			requests.add(exchange.getRequestURI().getPath() + " " + body.toString("UTF-8"));
			byte[] out = answers != null ? answers.apply(exchange.getRequestURI().toString()) : LocalServer.this.answer.getBytes("UTF-8");
			exchange.sendResponseHeaders(status, out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		});
		}
		server.start();
	}

	/** The body of the last request to the given path, or null. */
	public String bodyFor(String path) {
		for (int i = requests.size() - 1; i >= 0; i--) {
			if (requests.get(i).startsWith(path + " ")) return requests.get(i).substring(path.length() + 1);
		}
		return null;
	}

	public void stop() {
		server.stop(0);
	}

	/** Runs the main looper until done (an answer that arrives on another thread), for 10 s at most. */
	public static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		}
	}
}
