/*
 * Talks to the weibo server in two ways. authorize shows the OAuth 2 page in a dialog WebView,
 * catches the redirect to redirectUrl, parses it into a Bundle and hands that, or an error, to the
 * callback. execute builds the OAuth 1.0 parameters, signs method, URL and sorted parameters,
 * sends them with an Authorization header and returns the reply text. setKeys and setRedirectUrl
 * must run first, since authorize reads appKey and redirectUrl and execute reads appKey.
 */
package com.evleria.sinaAPI;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.dynamiclayer.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * The weibo server's client: the OAuth 2 authorization page, and requests signed as OAuth 1.0 asks
 * (HMAC-SHA1 by HmacSha1Signer, keyed by the app secret and the token's secret).
 */
public class WeiboAuth {
	/** The API's address (string resource weibo_api). */
	public static final String BASE_URL = EnaviAplication.getInstance().getString(R.string.weibo_api) + "2/";

	/**
	 * Created lazily by getInstance, which is synchronized so that racing threads share one
	 * instance.
	 */
	private static WeiboAuth instance = null;
	/**
	 * The keys are static, so setKeys on any instance changes them for all, and getConsumerSecret
	 * reads the secret without an instance.
	 */
	private static String appKey;
	private static String appSecret;
	/**
	 * Prefix that marks the redirect in shouldOverrideUrlLoading. It must be non-null before
	 * authorize, since startsWith(null) throws.
	 */
	private String redirectUrl;
	/**
	 * Kept for callers through setToken and getToken. execute signs with its token argument, not
	 * with this field.
	 */
	private OAuthToken token;

	public static synchronized WeiboAuth getInstance() {
		if (instance == null) {
			instance = new WeiboAuth();
		}
		return instance;
	}

	public static String getConsumerSecret() {
		return appSecret;
	}

	public void setKeys(String key, String secret) {
		appKey = key;
		appSecret = secret;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setRedirectUrl(String url) {
		redirectUrl = url;
	}

	public void setToken(OAuthToken token) {
		this.token = token;
	}

	public OAuthToken getToken() {
		return token;
	}

	/**
	 * Shows the authorization page; the server then redirects to the redirect URL with the token
	 * (access_token, expires_in) or an error, which go to the callback.
	 */
	public void authorize(Activity activity, final WeiboAuthCallback callback) {
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar);
		WebView web = new WebView(activity);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(redirectUrl)) {
					return false;
				}
				dialog.dismiss();
				// The token comes in the fragment, an error in the query.
				Uri uri = Uri.parse(url);
				Bundle values = new Bundle();
				// Query and fragment are joined and split on "&". A missing part becomes the text
				// "null", which has no "=" and is skipped. For example,
				// "#access_token=abc&expires_in=3600" gives
				// "null&access_token=abc&expires_in=3600", so values holds those two. A name found
				// in both parts keeps the fragment's value, because it is put last.
				for (String pair : (uri.getEncodedQuery() + "&" + uri.getEncodedFragment()).split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						values.putString(Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1)));
					}
				}
				String error = values.getString("error");
				String code = values.getString("error_code");
				// Only an "error" entry marks failure. A missing error_code is passed on as 0.
				if (error == null) {
					callback.onComplete(values);
				} else {
					callback.onError(new WeiboException(error, code == null ? 0 : Integer.parseInt(code),
							values.getString("error_description")));
				}
				// True keeps the WebView from loading the redirect address itself.
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// A page that fails to load ends the flow with a WeiboRequestException whose
				// status is 0.
				dialog.dismiss();
				callback.onWeiboException(new WeiboRequestException(description));
			}
		});
		// Cancelling the dialog, for example with Back, lands here. The dismiss() calls on the
		// other paths don't fire this listener, so only one callback hears of the outcome.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				callback.onCancel();
			}
		});
		dialog.setContentView(web);
		dialog.show();
		// Loaded after show(). Both values are Uri-encoded, so the redirect URL travels as one
		// parameter.
		web.loadUrl(EnaviAplication.getInstance().getString(R.string.weibo_api) + "oauth2/authorize?client_id="
				+ Uri.encode(appKey) + "&response_type=token&display=mobile&redirect_uri=" + Uri.encode(redirectUrl));
	}

	/**
	 * Sends a request signed with the app's keys and the token; "pic" names a file to upload
	 * (multipart, not signed). Returns the answer's body; an answer other than 200 throws with the
	 * server's error text and the HTTP status.
	 */
	public String execute(Context context, String url, OAuthParams params, String method, OAuthToken token)
			throws WeiboRequestException {
		HmacSha1Signer signer = new HmacSha1Signer();
		OAuthParams oauth = new OAuthParams();
		oauth.put("oauth_consumer_key", appKey);
		// Masking the sign bit keeps the nonce a non-negative decimal.
		oauth.put("oauth_nonce", String.valueOf(new Random().nextLong() & Long.MAX_VALUE));
		oauth.put("oauth_signature_method", "HMAC-SHA1");
		oauth.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		oauth.put("oauth_token", token.getKey());
		oauth.put("oauth_version", "1.0");
		signer.appendParams(params, oauth);
		OAuthParams all = new OAuthParams();
		all.putAll(oauth);
		all.putAll(params);
		// The base string is METHOD&enc(url)&enc(params). Each name and value is encoded once in
		// normalize, and the joined string again here, so status="a b" becomes status=a%20b and
		// then status%3Da%2520b. The url must carry no query, since GET parameters are appended
		// only later.
		String signature = signer.sign(method + "&" + OAuthSignerBase.percentEncode(url) + "&"
				+ OAuthSignerBase.percentEncode(normalize(all)), token);

		OAuthParams header = signer.extractOAuthParams(all);
		header.put("oauth_signature", signature);
		StringBuilder auth = new StringBuilder("OAuth ");
		// "OAuth " is 6 characters long, so a comma goes before every entry except the first
		// written, and null values are left out. For example: OAuth
		// oauth_consumer_key="k",oauth_nonce="42".
		for (int i = 0; i < header.size(); i++) {
			if (header.getValueAt(i) != null) {
				auth.append(auth.length() > 6 ? "," : "").append(header.keyAt(i)).append("=\"")
						.append(OAuthSignerBase.percentEncode(header.getValueAt(i))).append('"');
			}
		}
		String form = normalize(params);
		String pic = params.get("pic");
		try {
			boolean post = method.equals("POST");
			HttpURLConnection conn = (HttpURLConnection) new URL(post || form.length() == 0 ? url : url + "?" + form)
					.openConnection();
			conn.setRequestMethod(method);
			conn.setRequestProperty("Authorization", auth.toString());
			if (post) {
				String boundary = "weibo" + oauth.get("oauth_nonce");
				byte[] body = pic == null ? form.getBytes("UTF-8") : multipart(params, pic, boundary);
				conn.setRequestProperty("Content-Type", pic == null ? "application/x-www-form-urlencoded"
						: "multipart/form-data; boundary=" + boundary);
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = conn.getResponseCode();
			// A status of 400 or above is read from the error stream, which may be null, and then
			// the loop reads nothing.
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; in != null && (n = in.read(buf)) > 0;) {
				answer.write(buf, 0, n);
			}
			String text = answer.toString("UTF-8");
			// Any status other than 200, even another 2xx, throws. A JSON reply's "error" field
			// becomes the message; otherwise the whole text does.
			if (status != HttpURLConnection.HTTP_OK) {
				try {
					text = new JSONObject(text).optString("error", text);
				} catch (JSONException e) {
					// not a JSON answer: its text is the message
				}
				throw new WeiboRequestException(text, status);
			}
			return text;
		} catch (IOException e) {
			// Connection and file failures are wrapped with their cause and status 0. The
			// WeiboRequestException thrown above is not an IOException, so it passes through
			// unchanged.
			throw new WeiboRequestException(e);
		}
	}

	/** The parameters sorted by name, "name=value" percent-encoded and joined by "&" (the file apart). */
	private static String normalize(OAuthParams params) {
		// The TreeMap sorts by encoded name in String order and keeps only the last value for a
		// repeated name.
		TreeMap<String, String> sorted = new TreeMap<String, String>();
		for (int i = 0; i < params.size(); i++) {
			// pic is left out, so an uploaded file is neither signed nor sent in the form.
			if (params.getValueAt(i) != null && !params.keyAt(i).equals("pic")) {
				sorted.put(OAuthSignerBase.percentEncode(params.keyAt(i)), OAuthSignerBase.percentEncode(params.getValueAt(i)));
			}
		}
		StringBuilder s = new StringBuilder();
		for (Map.Entry<String, String> e : sorted.entrySet()) {
			s.append(s.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
		}
		return s.toString();
	}

	private static byte[] multipart(OAuthParams params, String pic, String boundary) throws IOException {
		// A file that FileUtils can't read raises FileNotFoundException, an IOException that
		// execute wraps.
		byte[] file = FileUtils.readFileBytes(pic);
		if (file == null) {
			throw new FileNotFoundException(pic);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < params.size(); i++) {
			if (params.getValueAt(i) != null && !params.keyAt(i).equals("pic")) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + params.keyAt(i) + "\"\r\n\r\n"
						+ params.getValueAt(i) + "\r\n").getBytes("UTF-8"));
			}
		}
		// The file part always comes last. It is named by the path's last segment and labelled
		// image/png whatever the file is.
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\""
				+ new File(pic).getName() + "\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
		out.write(file);
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}
}
