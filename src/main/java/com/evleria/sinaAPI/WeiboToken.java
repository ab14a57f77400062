package com.evleria.sinaAPI;

/**
 * 
 *         微博令牌管理类
 * 
 */
public class WeiboToken
		extends OAuthToken
{
	/**
	 * Token without a secret.
	 */
	public WeiboToken(String token)
	{
		super(token);
	}

	/**
	 * 
	 * @param token
	 *            微博令牌
	 * @param secret
	 *            微博security
	 */
	public WeiboToken(String token, String secret)
	{
		// secret is later used as the second half of the HMAC-SHA1 signing key.
		super(token, secret);
	}
}
