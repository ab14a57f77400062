/*
 * Opens one connection per request, with the retry policy's current timeout and the request
 * headers. It writes a POST body if there is one, then reads the status, the headers and the whole
 * body into a NetworkResponse.
 */
package com.evleria.volley.toolbox;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import unnamed.HttpStack;
import unnamed.NetworkException;
import unnamed.NetworkResponse;
import unnamed.Request2;
import unnamed.RequestError;
import unnamed.ServerError;
import unnamed.TimeoutError;

/**
 * Sends a request with HttpURLConnection, with the request's headers and body and its retry
 * policy's timeout. An HTTP status of 400 or more is a ServerError.
 */
public class HurlStack implements HttpStack {

	@Override
	public NetworkResponse performRequest(Request2<?> request) throws RequestError {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
			// The same value limits both connecting and each read.
			int timeout = request.getRetryPolicy().getCurrentTimeout();
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setUseCaches(false);
			for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
				// Headers with null values are skipped.
				if (header.getValue() != null) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			// Method code 1 sends POST. Any other code keeps the connection's default method.
			if (request.getMethod() == 1) {
				connection.setRequestMethod("POST");
				byte[] body = request.getBody();
				if (body != null) {
					connection.setDoOutput(true);
					// A caller's own Content-Type header wins over this form default.
					if (connection.getRequestProperty("Content-Type") == null) {
						connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					}
					OutputStream out = connection.getOutputStream();
					out.write(body);
					out.close();
				}
			}
			int status = connection.getResponseCode();
			// Case-insensitive keys let lookups such as "ETag" match any casing, and only the
			// first value of each header is kept.
			Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
				// The null key is the status line, which is left out.
				if (header.getKey() != null && !header.getValue().isEmpty()) {
					headers.put(header.getKey(), header.getValue().get(0));
				}
			}
			// Status 400 and above has its body in the error stream, which may be null, so an
			// empty body results.
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					data.write(buffer, 0, n);
				}
				in.close();
			}
			// Status 304 is marked as not modified.
			NetworkResponse response = new NetworkResponse(status, data.toByteArray(), headers, status == 304);
			if (status >= 400) {
				throw new ServerError(response);
			}
			return response;
		} catch (SocketTimeoutException e) {
			throw new TimeoutError();
		} catch (IOException e) {
			throw new NetworkException(e);
		} finally {
			// Runs on success and on every failure.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
