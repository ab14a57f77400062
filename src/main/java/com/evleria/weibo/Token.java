/*
 * Parses the token and secret from a query-style answer; the verifier is set later.
 */
package com.evleria.weibo;

import android.net.Uri;

/** A token, read from the server's "oauth_token=...&oauth_token_secret=..." answer. */
public class Token {
	private String token;
	private String tokenSecret;
	private String verifier;

	public Token(String res) {
		// The "?" prefix makes Uri read the answer as a query:
		// "oauth_token=a&oauth_token_secret=b" gives a and b, and a missing key gives null.
		Uri uri = Uri.parse("?" + res);
		token = uri.getQueryParameter("oauth_token");
		tokenSecret = uri.getQueryParameter("oauth_token_secret");
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public void setVerifier(String verifier) {
		this.verifier = verifier;
	}

	public String getVerifier() {
		return verifier;
	}
}
