package com.evleria.sinaAPI;

import javax.crypto.spec.SecretKeySpec;

/** A token: its key, its secret, the signing key built from them, and when it expires. */
public class OAuthToken {
	private String key;
	private String secret;
	private SecretKeySpec keySpec;
	private long expiresTime;

	public OAuthToken(String key) {
		this.key = key;
	}

	public OAuthToken(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}

	public String getKey() {
		return key;
	}

	public String getSecret() {
		return secret;
	}

	public SecretKeySpec getKeySpec() {
		return keySpec;
	}

	public void setKeySpec(SecretKeySpec keySpec) {
		this.keySpec = keySpec;
	}

	/** expiresIn: seconds from now, as the authorization page returns it. */
	public void setExpiresIn(String expiresIn) {
		if (expiresIn != null && !expiresIn.equals("")) {
			expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		}
	}

	public long getExpiresTime() {
		return expiresTime;
	}
}
