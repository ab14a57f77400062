/*
 * OAuth signer using HMAC-SHA1. It adds no extra parameters, picks the standard oauth fields out
 * of a request's parameters, and signs a base string with a key cached on the token.
 */
package com.evleria.sinaAPI;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSha1Signer extends OAuthSignerBase {

	public HmacSha1Signer() {
		super();
	}

	@Override
	public void appendParams(OAuthParams params, OAuthParams oauthParams) {
		//HmacSha1: do nothing
	}

	@Override
	public OAuthParams extractOAuthParams(OAuthParams params) {
		// Null or empty input yields null; otherwise all eight keys are copied, each with whatever
		// value the input holds for it.
		OAuthParams oauthParams = null;
		if(params != null && params.size() != 0){
			if(oauthParams == null) oauthParams = new OAuthParams();
			oauthParams.put("oauth_consumer_key", params.get("oauth_consumer_key"));
			oauthParams.put("oauth_nonce", params.get("oauth_nonce"));
			oauthParams.put("oauth_signature_method", params.get("oauth_signature_method"));
			oauthParams.put("oauth_timestamp", params.get("oauth_timestamp"));
			oauthParams.put("oauth_token", params.get("oauth_token"));
			oauthParams.put("oauth_verifier" , params.get("oauth_verifier"));
			oauthParams.put("oauth_version", params.get("oauth_version"));
			oauthParams.put("source", params.get("source"));
		}
		return oauthParams;
	}

	@Override
	public String sign(String message, OAuthToken token) throws WeiboRequestException {
		byte[] ret;
		String key;
		try{
			Mac mac = Mac.getInstance("HmacSHA1");
			// The key is the percent-encoded consumer secret and token secret joined by "&". It is
			// built once and stored on the token, so later signatures reuse it.
			if (token.getKeySpec() == null) {
				key = percentEncode(WeiboAuth.getConsumerSecret()) + "&" + percentEncode(token.getSecret());
				SecretKeySpec secret = new SecretKeySpec(key.getBytes(), "HmacSHA1");
				token.setKeySpec(secret);
			}
			mac.init(token.getKeySpec());
			byte[] data = mac.doFinal(message.getBytes());
			ret = data;
		}catch(InvalidKeyException e){
			throw new WeiboRequestException(e);
		}catch(NoSuchAlgorithmException e){
			throw new WeiboRequestException(e);
		}
		// The raw MAC bytes are Base64-encoded; the key and the message use the platform default
		// charset.
		return String.valueOf(Base64Util.encode(ret));
	}

}
