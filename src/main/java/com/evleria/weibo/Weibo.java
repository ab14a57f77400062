package com.evleria.weibo;

import android.content.Context;

import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.sinaAPI.OAuthParams;
import com.evleria.sinaAPI.OAuthToken;
import com.evleria.sinaAPI.WeiboAuth;
import com.evleria.sinaAPI.WeiboRequestException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The weibo server's OAuth 1.0 client: a request token, the access token for the verifier that the
 * authorization page gives, the account, and status updates. WeiboAuth signs and sends each request
 * with the consumer keys set here.
 */
public class Weibo {
	public static final String APP_KEY = "YOUR_APP_KEY";
	public static final String APP_SECRET = "YOUR_APP_SECRET";
	public static final String URL__CALLBACK = "weibo4android://OAuthActivity";
	private static final String API = EnaviAplication.getInstance().getString(R.string.weibo_api);
	public static final String URL_AUTHENTICATION = API + "oauth/authorize";

	private static Weibo instance = null;
	private String consumerKey = APP_KEY;
	private String consumerSecret = APP_SECRET;
	private RequestToken requestToken;
	private String accessToken;
	private String accessTokenSecret;

	public static synchronized Weibo getInstance() {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	public void setupConsumerConfig(String key, String secret) {
		consumerKey = key;
		consumerSecret = secret;
	}

	/** A token from elsewhere (the bound account) comes without the secret of this login. */
	public void setAccessToken(String token) {
		if (!token.equals(accessToken)) {
			accessTokenSecret = null;
		}
		accessToken = token;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public RequestToken getRequestToken() {
		return requestToken;
	}

	public RequestToken generateRequestToken(Context context, String key, String secret, String callback)
			throws WeiboException {
		setupConsumerConfig(key, secret);
		OAuthParams params = new OAuthParams();
		params.put("oauth_callback", callback);
		requestToken = new RequestToken(request(context, "oauth/request_token", params, "POST", new OAuthToken(null)));
		return requestToken;
	}

	public void generateAccessToken(Context context, RequestToken token) throws WeiboException {
		OAuthParams params = new OAuthParams();
		params.put("oauth_verifier", token.getVerifier());
		Token access = new Token(request(context, "oauth/access_token", params, "POST",
				new OAuthToken(token.getToken(), token.getTokenSecret())));
		accessToken = access.getToken();
		accessTokenSecret = access.getTokenSecret();
	}

	public User verifyCredentials(Context context) throws WeiboException {
		String answer = request(context, "account/verify_credentials.json", new OAuthParams(), "GET", accessToken());
		try {
			JSONObject user = new JSONObject(answer);
			return new User(user.getString("id"), user.getString("screen_name"));
		} catch (JSONException e) {
			throw new WeiboException(e.getMessage(), 0);
		}
	}

	/** A status with the picture of the file at path; lon and lat (the order its callers give) may be null. */
	public void updateStatus(Context context, String status, String path, String lon, String lat)
			throws WeiboException {
		OAuthParams params = new OAuthParams();
		params.put("status", status);
		params.put("pic", path);
		params.put("lat", lat);
		params.put("long", lon);
		request(context, "statuses/upload.json", params, "POST", accessToken());
	}

	public void updateStatus(Context context, String status, String lon, String lat) throws WeiboException {
		OAuthParams params = new OAuthParams();
		params.put("status", status);
		params.put("lat", lat);
		params.put("long", lon);
		request(context, "statuses/update.json", params, "POST", accessToken());
	}

	private OAuthToken accessToken() {
		return new OAuthToken(accessToken, accessTokenSecret);
	}

	/** The answer of a request to the API, signed with this client's consumer keys and the token. */
	private String request(Context context, String path, OAuthParams params, String method, OAuthToken token)
			throws WeiboException {
		WeiboAuth auth = WeiboAuth.getInstance();
		auth.setKeys(consumerKey, consumerSecret);
		try {
			return auth.execute(context, API + path, params, method, token);
		} catch (WeiboRequestException e) {
			throw new WeiboException(e.getMessage(), e.getStatusCode());
		}
	}
}
