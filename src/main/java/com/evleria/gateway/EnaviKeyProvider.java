package com.evleria.gateway;

/**
 * The program's key in the "enaviKey" request header (HttpHelper.buildHeadersWithEnaviKey). The
 * gateway's product lists carry a key per product (OrderProduct); this program holds none of its
 * own, so the header goes out empty.
 */
public class EnaviKeyProvider {

	public static String getEnaviKey() {
		return "";
	}
}
