package com.evleria.volley.toolbox;

import java.util.Map;

import unnamed.NetworkResponse;
import unnamed.RequestCache;

/**
 * Reads the headers of a NetworkResponse.
 */
public class HttpHeaderParser {

	/** The charset named by Content-Type, ISO-8859-1 when it names none (as HTTP says). */
	public static String parseCharset(Map<String, String> headers) {
		String contentType = headers == null ? null : headers.get("Content-Type");
		if (contentType != null) {
			for (String param : contentType.split(";")) {
				String[] pair = param.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
					return pair[1].trim();
				}
			}
		}
		return "ISO-8859-1";
	}

	public static RequestCache.Entry parseCacheHeaders(NetworkResponse response) {
		RequestCache.Entry entry = new RequestCache.Entry();
		entry.data = response.data;
		entry.responseHeaders = response.headers;
		entry.etag = response.headers == null ? null : response.headers.get("ETag");
		return entry;
	}
}
