/*
 * Declares the three signing steps WeiboAuth.execute runs through HmacSha1Signer, plus the
 * percent-encoding that it and execute share.
 */
package com.evleria.sinaAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** The request signer that HmacSha1Signer is. */
public abstract class OAuthSignerBase {

	public abstract void appendParams(OAuthParams params, OAuthParams oauthParams);

	public abstract OAuthParams extractOAuthParams(OAuthParams params);

	public abstract String sign(String message, OAuthToken token) throws WeiboRequestException;

	/** RFC 3986 percent-encoding, as OAuth signing asks. */
	public static String percentEncode(String s) {
		if (s == null) {
			return "";
		}
		try {
			// URLEncoder writes a space as "+", leaves "*" as is and encodes "~", so the
			// replacements swap those. For example, "a b*~" gives "a%20b%2A~".
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
