// Stand-in for the Sina Weibo OAuth 1 SDK's token (com.evleria.weibo.Token): parsed from the
// server's "oauth_token=...&oauth_token_secret=..." answer.
package com.evleria.weibo;

import android.net.Uri;

public class Token {
	private String token;
	private String tokenSecret;
	private String verifier;

	public Token(String res) {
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
