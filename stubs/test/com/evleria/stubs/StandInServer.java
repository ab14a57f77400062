package com.evleria.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the program's servers (they can't be had here): one HTTP server on the address that
 * the server string resources name (127.0.0.1:8090), one handler per address. Handlers are registered
 * by the name of the string resource that holds the address, and compute each answer from the request
 * and from the data files under {@code stubs/data}.
 */
public class StandInServer {
	/** Computes the answer to one request. */
	public interface Handler {
		Answer handle(Request request) throws Exception;
	}

	/** One request: its path, query and body as sent. */
	public static class Request {
		public final String method;
		public final String path;
		/** The raw query, without '?', or "" */
		public final String query;
		public final byte[] body;
		public final Map<String, String> headers = new LinkedHashMap<String, String>();

		Request(HttpExchange exchange, byte[] body) {
			this.method = exchange.getRequestMethod();
			URI uri = exchange.getRequestURI();
			this.path = uri.getRawPath();
			this.query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
			this.body = body;
			for (Map.Entry<String, java.util.List<String>> h : exchange.getRequestHeaders().entrySet()) {
				headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
			}
		}

		/** The query's and the form body's parameters, decoded with the given charset. */
		public Map<String, String> params(Charset charset) {
			Map<String, String> params = new LinkedHashMap<String, String>();
			parse(query, charset, params);
			String type = headers.get("content-type");
			if (body.length > 0 && (type == null || type.contains("form-urlencoded"))) {
				parse(new String(body, StandardCharsets.ISO_8859_1), charset, params);
			}
			return params;
		}

		/** A parameter of the query or form body, decoded as UTF-8, or null. */
		public String param(String name) {
			return params(StandardCharsets.UTF_8).get(name);
		}

		public String bodyText(Charset charset) {
			return new String(body, charset);
		}

		static void parse(String text, Charset charset, Map<String, String> into) {
			for (String pair : text.split("&")) {
				if (pair.isEmpty()) continue;
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				try {
					into.put(URLDecoder.decode(name, charset.name()), URLDecoder.decode(value, charset.name()));
				} catch (Exception e) {
					into.put(name, value);
				}
			}
		}
	}

	/** An answer: status, content type and body. */
	public static class Answer {
		public final int status;
		public final String contentType;
		public final byte[] body;

		public Answer(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		public static Answer text(String text, Charset charset) {
			return new Answer(200, "text/plain; charset=" + charset.name(), text.getBytes(charset));
		}

		public static Answer xml(String xml, Charset charset) {
			return new Answer(200, "text/xml; charset=" + charset.name(), xml.getBytes(charset));
		}

		public static Answer bytes(byte[] body, String contentType) {
			return new Answer(200, contentType, body);
		}

		public static Answer status(int status) {
			return new Answer(status, "text/plain", new byte[0]);
		}
	}

	/** Where the stand-ins' data files are: {@code stubs/data} of the project. */
	public static final File DATA = new File(System.getProperty("stubs.data", "stubs/data"));

	public static byte[] data(String name) throws IOException {
		return Files.readAllBytes(new File(DATA, name).toPath());
	}

	private final HttpServer server;

	/** Binds the address of the server string resources; waits while another run holds the port. */
	public StandInServer() throws Exception {
		URI uri = URI.create(RuntimeEnvironment.getApplication().getString(resource("EIService_501")));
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
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in server");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", exchange -> answer(exchange, null));
	}

	private static int resource(String name) {
		android.content.Context app = RuntimeEnvironment.getApplication();
		int id = app.getResources().getIdentifier(name, "string", app.getPackageName());
		if (id == 0) throw new IllegalArgumentException("no server address named " + name);
		return id;
	}

	/** The full address that the string resource of this name holds. */
	public static String address(String addressName) {
		return RuntimeEnvironment.getApplication().getString(resource(addressName)).trim();
	}

	/** The path of the address that the string resource of this name holds. */
	public static String path(String addressName) {
		return URI.create(address(addressName)).getRawPath();
	}

	/** Answers the requests to the address that the string resource of this name holds (and below it). */
	public StandInServer handle(String addressName, Handler handler) {
		return handlePath(path(addressName), handler);
	}

	/** Answers the requests to this path (and below it). */
	public StandInServer handlePath(String path, Handler handler) {
		server.createContext(path, exchange -> answer(exchange, handler));
		return this;
	}

	private static void answer(HttpExchange exchange, Handler handler) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) body.write(buf, 0, n);
		Request request = new Request(exchange, body.toByteArray());
		Answer answer;
		if (handler == null) {
			System.out.println("stand-in server: no handler for " + request.path);
			answer = Answer.status(404);
		} else {
			try {
				answer = handler.handle(request);
			} catch (Exception e) {
				System.out.println("stand-in server: " + request.path + " failed: " + e);
				answer = Answer.status(500);
			}
		}
		exchange.getResponseHeaders().set("Content-Type", answer.contentType);
		exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(answer.body);
		os.close();
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}
}
