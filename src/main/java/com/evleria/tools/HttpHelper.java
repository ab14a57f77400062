/*
 * Sends HTTP GET and POST requests for the app and attaches to each one the device and client
 * headers held in the public static fields. Callers set those fields first. Each request method
 * then copies them into headers, passing identifying values through
 * DesCrypto.encryptWithDefaultKey and sending the plain value whenever that call throws. Public
 * entry points such as getString, openStream and the post methods wrap a worker method between
 * NaviManager recordFlow and finishFlow calls. String-returning workers read the whole body as
 * UTF-8 and report failure as ERROR_PREFIX plus a numeric code or as null, while stream-returning
 * workers hand back the open response stream or null.
 */
package com.evleria.tools;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.evleria.NaviManager;
import com.evleria.base.EnaviAplication;
import com.evleria.gateway.EnaviKeyProvider;
import com.evleria.maplet.Point2;
import com.evleria.pubobj.RegionNode;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP访问类
 * 
 */
public class HttpHelper
{

	/**
	 * HTTP请求头：用户代理
	 */
	public static String userAgent = "";
	/**
	 * HTTP请求头：应用信息
	 */
	public static String appInfo = "";
	/**
	 * HTTP请求头：IMSI号
	 */
	public static String imsi = "";
	/**
	 * HTTP请求头：MDN号
	 */
	public static String mdn = "";
	/**
	 * HTTP请求头：终端标识
	 */
	public static String platformId = "";
	/**
	 * HTTP请求头：BREW授权
	 */
	public static String brewLicense = "-1,-1,-1";
	/**
	 * HTTP请求头：本地IP
	 */
	public static String hostIp = "";
	/**
	 * HTTP请求头：MAC地址
	 */
	public static String macAddr = "";
	/**
	 * HTTP请求头：mobile码
	 */
	public static String cxcc = "-1";
	/**
	 * HTTP请求头：城市码
	 */
	public static String cityCode = "-1";
	/**
	 * HTTP请求头：SDK版本
	 */
	public static String sdkVersion = String.valueOf(Build.VERSION.RELEASE);
	/**
	 * HTTP请求头：IMEI号
	 */
	public static String imei = "";
	/**
	 * Holds the client created by httpGetStream, doPostBytes or doPostStringStream. Those methods
	 * return a live response stream, so they leave the client open here for shutdownClient to
	 * release. Each call replaces the field, so shutdownClient only reaches the most recently
	 * created client.
	 */
	private static HttpClient httpClient = null;

	public static InputStream openStream(String urlStr)
	{
		// Brackets httpGetStream with recordFlow and finishFlow for the same URL. finishFlow runs
		// as soon as the stream is opened, before the caller reads it. The result can be null.
		NaviManager.getInstance().recordFlow(urlStr, false, true);
		InputStream is = httpGetStream(urlStr);
		NaviManager.getInstance().finishFlow(urlStr);
		return is;
	}

	public static InputStream httpGetStream(String urlStr)
	{
		InputStream is = null;
		Log.e(" hm ", "请求URL：" + urlStr);
		HttpParams params = new BasicHttpParams();
		// Both the connect and the socket timeout are 15 s here. The URLConnection fallback only
		// sets the connect timeout.
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
		httpClient = new DefaultHttpClient(params);

		try
		{
			URL url = new URL(urlStr);

			HttpGet httpGet = new HttpGet(url.toURI());

			httpGet.addHeader(HEAD_USER_AGENT, userAgent);
			httpGet.addHeader(HEAD_APP_INFO, appInfo);
			// Each optional identity value is sent only when non-empty. If encryption throws, the
			// plain value is used so the header is still present.
			if (!TextUtils.isEmpty(imsi))
			{
				try
				{
					httpGet.addHeader(HEAD_IMSI, DesCrypto.encryptWithDefaultKey(imsi));
				} catch (Exception e)
				{
					httpGet.addHeader(HEAD_IMSI, imsi);
				}
			}
			// When encryption works, the IMEI is sent under both the IMEI and the MEID names. If
			// it throws, only the plain IMEI header is added on this path.
			if (!TextUtils.isEmpty(imei))
			{
				try
				{
					httpGet.addHeader(HEAD_IMEI, DesCrypto.encryptWithDefaultKey(imei));
					httpGet.addHeader(HEAD_MEID, DesCrypto.encryptWithDefaultKey(imei));
				} catch (Exception e)
				{
					httpGet.addHeader(HEAD_IMEI, imei);
				}
			}
			// mdn is sent twice, under the calling-line-id header here and under the MDN header
			// below, and each copy is encrypted by a separate call.
			if (!TextUtils.isEmpty(mdn))
			{
				try
				{
					httpGet.addHeader(HEAD_CALLING_LINE_ID, DesCrypto.encryptWithDefaultKey(mdn));
				} catch (Exception e)
				{
					httpGet.addHeader(HEAD_CALLING_LINE_ID, mdn);
				}
			}
			httpGet.addHeader(HEAD_SDK_VERSION, sdkVersion);
			// The user agent is sent both as user-agent and as the x-up-agent header.
			httpGet.addHeader(HEAD_AGENT, userAgent);
			if (!TextUtils.isEmpty(mdn))
			{
				try
				{
					httpGet.addHeader(HEAD_MDN, DesCrypto.encryptWithDefaultKey(mdn));
				} catch (Exception e)
				{
					httpGet.addHeader(HEAD_MDN, mdn);
				}
			}
			if (!TextUtils.isEmpty(platformId))
			{
				try
				{
					httpGet.addHeader(HEAD_PLATFORM_ID, DesCrypto.encryptWithDefaultKey(platformId));
				} catch (Exception e)
				{
					httpGet.addHeader(HEAD_PLATFORM_ID, platformId);
				}
			}
			// brewLicense, hostIp and cxcc are added unconditionally and unencrypted, even while
			// they still hold their initial defaults.
			httpGet.addHeader(HEAD_BREW_LICENSE, brewLicense);
			httpGet.addHeader(HEAD_HOST_IP, hostIp);
			if (!TextUtils.isEmpty(macAddr))
			{
				try
				{
					httpGet.addHeader(HEAD_MAC_ADDR, DesCrypto.encryptWithDefaultKey(macAddr));
				} catch (Exception e)
				{
					httpGet.addHeader(HEAD_MAC_ADDR, macAddr);
				}
			}

			httpGet.addHeader(HEAD_CXCC, cxcc);

			// The entity stream is returned as it is. The static client stays open because the
			// stream still reads through its connection.
			HttpResponse httpResponse = httpClient.execute(httpGet);
			is = httpResponse.getEntity().getContent();

		} catch (Exception e)
		{
			// Retries with a plain URLConnection carrying the same headers. A null result means
			// both attempts failed.
			e.printStackTrace();
			is = openUrlStream(urlStr);
		}

		return is;
	}

	/**
	 * Instance method that acts on the shared static client. It closes the connections that a
	 * stream from httpGetStream, doPostBytes or doPostStringStream reads from, so call it only
	 * after that stream is consumed. It does nothing when no client has been created.
	 */
	public void shutdownClient()
	{
		if (httpClient != null)
			httpClient.getConnectionManager().shutdown();
	}

	/**
	 * 通过URLConnection发起GET请求，HttpClient失败时使用
	 * 
	 * @param urlStr
	 * @return
	 */
	public static InputStream openUrlStream(String urlStr)
	{
		// Returns the connection's input stream, or null on any failure.
		InputStream is = null;
		try
		{
			URL url = new URL(urlStr);
			URLConnection conn;
			
			conn = url.openConnection();
			
			// Only the connect timeout is set on this path. No read timeout is applied.
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setRequestProperty(HEAD_USER_AGENT, userAgent);
			
			conn.setRequestProperty(HEAD_APP_INFO, appInfo);
			
			// The header set mirrors httpGetStream. setRequestProperty replaces any earlier value
			// of the same name instead of adding a second header.
			if (!TextUtils.isEmpty(imsi))
			{
				try
				{
					conn.setRequestProperty(HEAD_IMSI, DesCrypto.encryptWithDefaultKey(imsi));
				} catch (Exception e)
				{
					
					conn.setRequestProperty(HEAD_IMSI, imsi);
				}
			}
			if (!TextUtils.isEmpty(imei))
			{
				try
				{
					
					conn.setRequestProperty(HEAD_IMEI, DesCrypto.encryptWithDefaultKey(imei));
					conn.setRequestProperty(HEAD_MEID, DesCrypto.encryptWithDefaultKey(imei));
				}
				catch (Exception e)
				{
					
					conn.setRequestProperty(HEAD_IMEI, imei);
				}
			}
			if (!TextUtils.isEmpty(mdn))
			{
				try
				{
					
					conn.setRequestProperty(HEAD_CALLING_LINE_ID, DesCrypto.encryptWithDefaultKey(mdn));
				} 
				catch (Exception e)
				{
					
					conn.setRequestProperty(HEAD_CALLING_LINE_ID, mdn);
				}
			}
			
			conn.setRequestProperty(HEAD_SDK_VERSION, sdkVersion);
			conn.setRequestProperty(HEAD_AGENT, userAgent);
			if (!TextUtils.isEmpty(mdn))
			{
				try
				{
					
					conn.setRequestProperty(HEAD_MDN, DesCrypto.encryptWithDefaultKey(mdn));
				} 
				catch (Exception e)
				{
					
					conn.setRequestProperty(HEAD_MDN, mdn);
				}
			}
			if (!TextUtils.isEmpty(platformId))
			{
				try
				{
					
					conn.setRequestProperty(HEAD_PLATFORM_ID, DesCrypto.encryptWithDefaultKey(platformId));
				} 
				catch (Exception e)
				{
					
					conn.setRequestProperty(HEAD_PLATFORM_ID, platformId);
				}
			}
			
			conn.setRequestProperty(HEAD_BREW_LICENSE, brewLicense);
			conn.setRequestProperty(HEAD_HOST_IP, hostIp);
			if (!TextUtils.isEmpty(macAddr))
			{
				try
				{
					
					conn.setRequestProperty(HEAD_MAC_ADDR, DesCrypto.encryptWithDefaultKey(macAddr));
				} 
				catch (Exception e)
				{
					
					conn.setRequestProperty(HEAD_MAC_ADDR, macAddr);
				}
			}
			
			conn.setRequestProperty(HEAD_CXCC, cxcc);
			is = conn.getInputStream();
		} 
		catch (Exception e)
		{
			// For an HTTP URL, getInputStream throws on error statuses, so network failures and
			// HTTP errors both end here and give null.
			e.printStackTrace();
		}
		return is;
	}

	/**
	 * Connect and socket timeout in milliseconds for the HttpClient paths. 15000 ms is 15 seconds.
	 */
	private static final int TIMEOUT_MS = 15000;
	/**
	 * Initial size of the body buffers and of the BufferedInputStream. The buffers grow by half of
	 * this value, 4096 bytes, each time they fill.
	 */
	private static final int BUFFER_SIZE = 8192;

	/**
	 * Header names shared by every request builder. HttpClient paths add them with addHeader,
	 * URLConnection paths with setRequestProperty, and buildHeaders uses them as map keys.
	 */
	private static final String HEAD_USER_AGENT = "user-agent";
	private static final String HEAD_APP_INFO = "x-up-devcap-appinfo";
	private static final String HEAD_IMSI = "x-up-imsi";
	private static final String HEAD_IMEI = "x-up-imei";
	private static final String HEAD_MEID = "x-up-meid";
	private static final String HEAD_CALLING_LINE_ID = "x-up-calling-line-id";
	private static final String HEAD_SDK_VERSION = "x-up-sdk-version";
	private static final String HEAD_AGENT = "x-up-agent";
	private static final String HEAD_MDN = "x-up-mdn";
	private static final String HEAD_PLATFORM_ID = "x-up-devcap-platform-id";
	private static final String HEAD_BREW_LICENSE = "x-up-devcap-brewlicense";
	private static final String HEAD_HOST_IP = "x-up-hostip";
	private static final String HEAD_MAC_ADDR = "x-up-macaddr";
	private static final String HEAD_CXCC = "x-up-cxcc";
	/**
	 * Only buildHeaders sets these two names. None of the request methods here sends the city code
	 * or the location.
	 */
	private static final String HEAD_CITY_CODE = "x-up-citycode";
	private static final String HEAD_LOCAL_POINT = "x-up-locp";

	// custom error codes
	public static final int ERROR_NO_CONNECTION = 1000000;
	/**
	 * The codes are distinct integers written after ERROR_PREFIX, so a caller tells failure kinds
	 * apart by parsing the text that follows the prefix.
	 */
	public static final int ERROR_NO_CONFIG = 1000001;
	public static final int ERROR_HTTP_STATUS = 1000002;
	public static final int ERROR_EMPTY_RESPONSE = 1000003;
	public static final int ERROR_EXCEPTION = 1000004;

	/**
	 * String methods report failure as this prefix plus a code. For example, ERROR_EMPTY_RESPONSE
	 * becomes "error=1000003" and ERROR_HTTP_STATUS becomes "error=1000002". Successful bodies are
	 * returned as plain text, so callers must test for the prefix.
	 */
	public static final String ERROR_PREFIX = "error=";

	public static String getString(String urlStr)
	{
		// Same recordFlow and finishFlow bracketing as openStream, around httpGetString. Every
		// return path of httpGetString and urlGetString yields a non-null string, so the result is
		// either the trimmed body or an error string.
		NaviManager.getInstance().recordFlow(urlStr, false, true);
		String responseStr = httpGetString(urlStr);
		NaviManager.getInstance().finishFlow(urlStr);
		return responseStr;
	}

	/**
	 * Returns the trimmed UTF-8 body. It returns NO_CONFIG when userAgent, appInfo or platformId
	 * is null, HTTP_STATUS for status 400 and above, and EXCEPTION when reading fails. If building
	 * or executing the request throws, the result of urlGetString is returned instead.
	 */
	public static String httpGetString(String url)
	{
		// Only null fails this check. Empty configuration values still pass.
		if (userAgent == null || appInfo == null || platformId == null)
			return ERROR_PREFIX + ERROR_NO_CONFIG;

		// instantiate the http client
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
		// This is a local client, separate from the static field. It is shut down in the finally
		// block even when the fallback result is returned.
		HttpClient httpClient = new DefaultHttpClient(params);

		// instantiate the GET request for the url
		try
		{
			URL preUrl = new URL(url);
			InputStream instream;
			try
			{
				HttpGet httpGet = new HttpGet(preUrl.toURI());
				httpGet.addHeader(HEAD_USER_AGENT, userAgent);
				httpGet.addHeader(HEAD_APP_INFO, appInfo);
				if (!TextUtils.isEmpty(imsi))
				{
					try
					{
						httpGet.addHeader(HEAD_IMSI, DesCrypto.encryptWithDefaultKey(imsi));
					} catch (Exception e)
					{
						httpGet.addHeader(HEAD_IMSI, imsi);
					}
				}
				if (!TextUtils.isEmpty(imei))
				{
					try
					{
						httpGet.addHeader(HEAD_IMEI, DesCrypto.encryptWithDefaultKey(imei));
						httpGet.addHeader(HEAD_MEID, DesCrypto.encryptWithDefaultKey(imei));
					} catch (Exception e)
					{
						httpGet.addHeader(HEAD_IMEI, imei);
					}
				}
				if (!TextUtils.isEmpty(mdn))
				{
					try
					{
						httpGet.addHeader(HEAD_CALLING_LINE_ID, DesCrypto.encryptWithDefaultKey(mdn));
					} catch (Exception e)
					{
						e.printStackTrace();
						httpGet.addHeader(HEAD_CALLING_LINE_ID, mdn);
					}
				}
				httpGet.addHeader(HEAD_SDK_VERSION, sdkVersion);
				httpGet.addHeader(HEAD_AGENT, userAgent);
				if (!TextUtils.isEmpty(mdn))
				{
					try
					{
						httpGet.addHeader(HEAD_MDN, DesCrypto.encryptWithDefaultKey(mdn));
					} catch (Exception e)
					{
						e.printStackTrace();
						httpGet.addHeader(HEAD_MDN, mdn);
					}
				}
				if (!TextUtils.isEmpty(platformId))
				{
					try
					{
						httpGet.addHeader(HEAD_PLATFORM_ID, DesCrypto.encryptWithDefaultKey(platformId));
					} catch (Exception e)
					{
						e.printStackTrace();
						httpGet.addHeader(HEAD_PLATFORM_ID, platformId);
					}
				}
				httpGet.addHeader(HEAD_BREW_LICENSE, brewLicense);
				httpGet.addHeader(HEAD_HOST_IP, hostIp);
				if (!TextUtils.isEmpty(macAddr))
				{
					try
					{
						httpGet.addHeader(HEAD_MAC_ADDR, DesCrypto.encryptWithDefaultKey(macAddr));
					} catch (Exception e)
					{
						httpGet.addHeader(HEAD_MAC_ADDR, macAddr);
					}
				}

				httpGet.addHeader(HEAD_CXCC, cxcc);

				HttpResponse response = httpClient.execute(httpGet);
				instream = response.getEntity().getContent();
				// Status codes below 400, including 3xx and 2xx values other than 200, are read as
				// a normal body.
				if (response.getStatusLine().getStatusCode() >= 400)
					return ERROR_PREFIX + ERROR_HTTP_STATUS;
			} catch (Exception e)
			{
				e.printStackTrace();
				// This catch covers only request setup and execution. Errors while reading the
				// body below return ERROR_EXCEPTION and do not fall back.
				return urlGetString(url);
			}
			BufferedInputStream bis = new BufferedInputStream(instream, BUFFER_SIZE);
			
			// Reads the whole body into a growing array. total counts the bytes read so far, and
			// when it reaches the array length the data is copied into an array 4096 bytes larger.
			// For example, a 10000-byte body whose first read fills all 8192 bytes grows to 12288,
			// and the next read stores the remaining 1808 bytes at offset 8192.
			byte[] bytes = new byte[BUFFER_SIZE];
			int total = 0;
			int read = bis.read(bytes, 0, BUFFER_SIZE);
			while (read != -1)
			{
				total += read;
				if (total >= bytes.length)
				{
					byte[] temp = new byte[bytes.length + BUFFER_SIZE / 2];
					// ByteBuffer.wrap writes straight into temp, so put copies the first total
					// bytes into the new array before it replaces bytes.
					ByteBuffer bb = ByteBuffer.wrap(temp);
					bb.put(bytes, 0, total);
					bytes = temp;
				}
				read = bis.read(bytes, total, bytes.length - total);
			}

			// Both the raw stream and its buffered wrapper are closed once the body has been read.
			instream.close();
			bis.close();

			if (bytes.length == 0)
				return ERROR_PREFIX + ERROR_EMPTY_RESPONSE;

			// Decodes only the first total bytes, so unused buffer capacity never reaches the
			// string. trim strips surrounding whitespace from the body.
			String responseString = new String(bytes, 0, total, "UTF-8");
			return responseString.trim();
		} catch (Exception e)
		{
			e.printStackTrace();
			return ERROR_PREFIX + ERROR_EXCEPTION;
		} finally
		{
			// Runs after every return inside the try, including the urlGetString fallback and the
			// HTTP_STATUS return, and releases this call's connections.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * 通过URLConnection获取String，HttpClient请求失败时使用
	 * 
	 * @param url
	 * @return
	 */
	private static String urlGetString(String url)
	{
		// Fallback for httpGetString with the same null-field check and the same headers, sent
		// through URLConnection. No status code is read here: a failed getInputStream becomes
		// NO_CONNECTION, and other failures become EXCEPTION.
		if (userAgent == null || appInfo == null || platformId == null)
			return ERROR_PREFIX + ERROR_NO_CONFIG;

		try
		{
			URL preUrl = new URL(url);
			URLConnection urlConn = preUrl.openConnection();
			urlConn.setConnectTimeout(TIMEOUT_MS);
			urlConn.setRequestProperty(HEAD_USER_AGENT, userAgent);
			urlConn.setRequestProperty(HEAD_APP_INFO, appInfo);
			if (!TextUtils.isEmpty(imsi))
			{
				try
				{
					urlConn.setRequestProperty(HEAD_IMSI, DesCrypto.encryptWithDefaultKey(imsi));
				} catch (Exception e)
				{
					urlConn.setRequestProperty(HEAD_IMSI, imsi);
				}
			}
			if (!TextUtils.isEmpty(imei))
			{
				try
				{
					
					urlConn.setRequestProperty(HEAD_IMEI, DesCrypto.encryptWithDefaultKey(imei));
					urlConn.setRequestProperty(HEAD_MEID, DesCrypto.encryptWithDefaultKey(imei));
				}
				catch (Exception e)
				{
					
					// Unlike openUrlStream, this path also writes the plain IMEI into the MEID
					// header when encryption throws.
					urlConn.setRequestProperty(HEAD_IMEI, imei);
					urlConn.setRequestProperty(HEAD_MEID, imei);
				}
			}
			if (!TextUtils.isEmpty(mdn))
			{
				try
				{
					
					urlConn.setRequestProperty(HEAD_CALLING_LINE_ID, DesCrypto.encryptWithDefaultKey(mdn));
				} catch (Exception e)
				{
					e.printStackTrace();
					
					urlConn.setRequestProperty(HEAD_CALLING_LINE_ID, mdn);
				}
			}
			urlConn.setRequestProperty(HEAD_SDK_VERSION, sdkVersion);
			urlConn.setRequestProperty(HEAD_AGENT, userAgent);
			if (!TextUtils.isEmpty(mdn))
			{
				try
				{
					
					urlConn.setRequestProperty(HEAD_MDN, DesCrypto.encryptWithDefaultKey(mdn));
				} catch (Exception e)
				{
					
					urlConn.setRequestProperty(HEAD_MDN, mdn);
				}
			}
			if (!TextUtils.isEmpty(platformId))
			{
				try
				{
					
					urlConn.setRequestProperty(HEAD_PLATFORM_ID, DesCrypto.encryptWithDefaultKey(platformId));
				} catch (Exception e)
				{
					
					urlConn.setRequestProperty(HEAD_PLATFORM_ID, platformId);
				}
			}
			urlConn.setRequestProperty(HEAD_BREW_LICENSE, brewLicense);
			urlConn.setRequestProperty(HEAD_HOST_IP, hostIp);
			if (!TextUtils.isEmpty(macAddr))
			{
				try
				{
					
					urlConn.setRequestProperty(HEAD_MAC_ADDR, DesCrypto.encryptWithDefaultKey(macAddr));
				} catch (Exception e)
				{
					
					urlConn.setRequestProperty(HEAD_MAC_ADDR, macAddr);
				}
			}
			urlConn.setRequestProperty(HEAD_CXCC, cxcc);
			InputStream instream = null;
			try
			{
				// getInputStream performs the connection and throws for HTTP error statuses, so
				// both network failures and error responses map to NO_CONNECTION.
				instream = urlConn.getInputStream();
			} 
			catch (Exception e)
			{
				e.printStackTrace();
				return ERROR_PREFIX + ERROR_NO_CONNECTION;
			}
			// Same growing-buffer read as httpGetString. There is no finally block because this
			// path creates no client to shut down.
			BufferedInputStream bis = new BufferedInputStream(instream, BUFFER_SIZE);
			byte[] bytes = new byte[BUFFER_SIZE];
			int total = 0;
			int read = bis.read(bytes, 0, BUFFER_SIZE);
			while (read != -1)
			{
				total += read;
				if (total >= bytes.length)
				{
					byte[] temp = new byte[bytes.length + BUFFER_SIZE / 2];
					ByteBuffer bb = ByteBuffer.wrap(temp);
					bb.put(bytes, 0, total);
					bytes = temp;
				}
				read = bis.read(bytes, total, bytes.length - total);
			}

			instream.close();
			bis.close();

			if (bytes.length == 0)
				return ERROR_PREFIX + ERROR_EMPTY_RESPONSE;

			String responseString = new String(bytes, 0, total, "UTF-8");
			return responseString.trim();
		} catch (Exception e)
		{
			e.printStackTrace();
			return ERROR_PREFIX + ERROR_EXCEPTION;
		}
	}

	public static boolean isNetworkAvailable(Context context)
	{
		boolean isNetAvailable = false;
		if (context == null)
		{
			return isNetAvailable;
		}
		try
		{
			ConnectivityManager connectMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectMgr == null)
			{
				return isNetAvailable;
			}
			NetworkInfo[] info = connectMgr.getAllNetworkInfo();
			if (info != null)
			{
				for (int i = 0; i < info.length; i++)
				{
					if (info[i] != null && info[i].getState() == NetworkInfo.State.CONNECTED)
					{
						isNetAvailable = true;
						break;
					}
				}
			}
		} catch (Exception e)
		{
		}
		return isNetAvailable;
	}

	public static String postForm(List<NameValuePair> pairs, String url)
	{
		// Bracketing wrapper around doPostForm. Its null result on failure passes through
		// unchanged.
		NaviManager.getInstance().recordFlow(url, false, true);
		String responseStr = doPostForm(pairs, url);
		NaviManager.getInstance().finishFlow(url);
		return responseStr;
	}

	public static String postString(String content, String url)
	{
		// Bracketing wrapper around doPostString, which reports most failures as error strings but
		// can also return null.
		NaviManager.getInstance().recordFlow(url, false, true);
		String responseStr = doPostString(content, url);
		NaviManager.getInstance().finishFlow(url);
		return responseStr;
	}

	public static String postStringWithGzip(String content, String url, boolean gzip)
	{
		// Bracketing wrapper around doPostStringWithGzip. The gzip flag only decides whether the
		// response is decompressed; the request body is sent as given.
		NaviManager.getInstance().recordFlow(url, false, true);
		String responseStr = doPostStringWithGzip(content, url, gzip);
		NaviManager.getInstance().finishFlow(url);
		return responseStr;
	}

	/**
	 * POST打包的URL参数串
	 * 
	 * @param pairs
	 * @param url
	 * @return
	 */
	public static String doPostForm(List<NameValuePair> pairs, String url)
	{
		// Returns the trimmed body only for status 200. Any other status and any caught exception
		// give null. Unlike the other string methods, it returns no error codes and does not check
		// the configuration fields for null.
		String result = null;
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
		HttpClient httpClient = new DefaultHttpClient(params);
		// HttpPost parses the URL here, before the try, so a malformed URL throws to the caller
		// instead of returning null.
		HttpPost httpPost = new HttpPost(url);
		try
		{
			// The pairs are encoded as name=value&name=value with UTF-8 percent-encoding. A
			// failure here happens inside the try and yields null.
			httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			httpPost.addHeader(HEAD_USER_AGENT, userAgent);
			httpPost.addHeader(HEAD_APP_INFO, appInfo);
			if (!TextUtils.isEmpty(imsi))
			{
				try
				{
					httpPost.addHeader(HEAD_IMSI, DesCrypto.encryptWithDefaultKey(imsi));
				} catch (Exception e)
				{
					e.printStackTrace();
					httpPost.addHeader(HEAD_IMSI, imsi);
				}
			}
			if (!TextUtils.isEmpty(imei))
			{
				try
				{
					httpPost.addHeader(HEAD_IMEI, DesCrypto.encryptWithDefaultKey(imei));
					httpPost.addHeader(HEAD_MEID, DesCrypto.encryptWithDefaultKey(imei));
				} catch (Exception e)
				{
					httpPost.addHeader(HEAD_IMEI, imei);
					httpPost.addHeader(HEAD_MEID, imei);
				}
			}
			if (!TextUtils.isEmpty(mdn))
			{
				try
				{
					httpPost.addHeader(HEAD_CALLING_LINE_ID, DesCrypto.encryptWithDefaultKey(mdn));
				} catch (Exception e)
				{
					e.printStackTrace();
					httpPost.addHeader(HEAD_CALLING_LINE_ID, mdn);
				}
			}
			if (!TextUtils.isEmpty(mdn))
			{
				try
				{
					httpPost.addHeader(HEAD_MDN, DesCrypto.encryptWithDefaultKey(mdn));
				} catch (Exception e)
				{
					e.printStackTrace();
					httpPost.addHeader(HEAD_MDN, mdn);
				}
			}
			httpPost.addHeader(HEAD_SDK_VERSION, sdkVersion);
			httpPost.addHeader(HEAD_AGENT, userAgent);
			if (!TextUtils.isEmpty(platformId))
			{
				try
				{
					httpPost.addHeader(HEAD_PLATFORM_ID, DesCrypto.encryptWithDefaultKey(platformId));
				} catch (Exception e)
				{
					httpPost.addHeader(HEAD_PLATFORM_ID, platformId);
				}
			}
			httpPost.addHeader(HEAD_BREW_LICENSE, brewLicense);
			httpPost.addHeader(HEAD_HOST_IP, hostIp);
			if (!TextUtils.isEmpty(macAddr))
			{
				try
				{
					httpPost.addHeader(HEAD_MAC_ADDR, DesCrypto.encryptWithDefaultKey(macAddr));
				} catch (Exception e)
				{
					httpPost.addHeader(HEAD_MAC_ADDR, macAddr);
				}
			}
			httpPost.addHeader(HEAD_CXCC, cxcc);
			HttpResponse response = httpClient.execute(httpPost);

			// Only exactly 200 is accepted. A 204 or a 3xx status also yields null here.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				return result;

			InputStream instream = response.getEntity().getContent();
			BufferedInputStream bis = new BufferedInputStream(instream, BUFFER_SIZE);
			byte[] bytes = new byte[BUFFER_SIZE];
			int total = 0;
			int read = bis.read(bytes, 0, BUFFER_SIZE);
			while (read != -1)
			{
				total += read;
				if (total >= bytes.length)
				{
					byte[] temp = new byte[bytes.length + BUFFER_SIZE / 2];
					ByteBuffer bb = ByteBuffer.wrap(temp);
					bb.put(bytes, 0, total);
					bytes = temp;
				}
				read = bis.read(bytes, total, bytes.length - total);
			}

			instream.close();
			bis.close();

			if (bytes.length == 0)
				return result;

			String responseString = new String(bytes, 0, total, "UTF-8");
			return responseString.trim();
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		} catch (IllegalStateException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			// The client is local, so it is shut down on every exit, including the early null
			// return for a non-200 status.
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * POST字符串
	 * 
	 * @param content
	 * @param url
	 * @return
	 */
	private static String doPostString(String content, String url)
	{

		// Returns the trimmed UTF-8 body for status 200. Otherwise it returns NO_CONFIG for a null
		// configuration field, NO_CONNECTION when execute throws, HTTP_STATUS for status 400 and
		// above, and EXCEPTION for unexpected errors.
		if (userAgent == null || appInfo == null || platformId == null)
			return ERROR_PREFIX + ERROR_NO_CONFIG;

		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
		HttpClient httpClient = new DefaultHttpClient(params);
		// As in doPostForm, a malformed URL throws here, outside the try and before any error
		// string can be returned.
		HttpPost httpPost = new HttpPost(url);

		try
		{
			// A null or empty content sends the POST with no entity. Content is encoded as UTF-8
			// here, unlike in doPostStringWithGzip and doPostStringStream.
			if (!TextUtils.isEmpty(content))
			{
				httpPost.setEntity(new StringEntity(content, "UTF-8"));
			}
			httpPost.addHeader(HEAD_USER_AGENT, userAgent);
			httpPost.addHeader(HEAD_APP_INFO, appInfo);
			if (!TextUtils.isEmpty(imsi))
			{
				try
				{
					httpPost.addHeader(HEAD_IMSI, DesCrypto.encryptWithDefaultKey(imsi));
				} catch (Exception e)
				{
					e.printStackTrace();
					httpPost.addHeader(HEAD_IMSI, imsi);
				}
			}
			if (!TextUtils.isEmpty(imei))
			{
				try
				{
					httpPost.addHeader(HEAD_IMEI, DesCrypto.encryptWithDefaultKey(imei));
					httpPost.addHeader(HEAD_MEID, DesCrypto.encryptWithDefaultKey(imei));
				} catch (Exception e)
				{
					// On encryption failure, both the plain MEID and the plain IMEI headers are
					// added.
					httpPost.addHeader(HEAD_MEID, imei);
					httpPost.addHeader(HEAD_IMEI, imei);
				}
			}
			if (!TextUtils.isEmpty(mdn))
			{
				try
				{
					httpPost.addHeader(HEAD_CALLING_LINE_ID, DesCrypto.encryptWithDefaultKey(mdn));
				} catch (Exception e)
				{
					e.printStackTrace();
					httpPost.addHeader(HEAD_CALLING_LINE_ID, mdn);
				}
			}
			if (!TextUtils.isEmpty(mdn))
			{
				try
				{
					httpPost.addHeader(HEAD_MDN, DesCrypto.encryptWithDefaultKey(mdn));
				} catch (Exception e)
				{
					e.printStackTrace();
					httpPost.addHeader(HEAD_MDN, mdn);
				}
			}
			httpPost.addHeader(HEAD_SDK_VERSION, sdkVersion);
			httpPost.addHeader(HEAD_AGENT, userAgent);
			if (!TextUtils.isEmpty(platformId))
			{
				try
				{
					httpPost.addHeader(HEAD_PLATFORM_ID, DesCrypto.encryptWithDefaultKey(platformId));
				} catch (Exception e)
				{
					httpPost.addHeader(HEAD_PLATFORM_ID, platformId);
				}
			}
			httpPost.addHeader(HEAD_BREW_LICENSE, brewLicense);
			httpPost.addHeader(HEAD_HOST_IP, hostIp);
			if (!TextUtils.isEmpty(macAddr))
			{
				try
				{
					httpPost.addHeader(HEAD_MAC_ADDR, DesCrypto.encryptWithDefaultKey(macAddr));
				} catch (Exception e)
				{
					httpPost.addHeader(HEAD_MAC_ADDR, macAddr);
				}
			}
			httpPost.addHeader(HEAD_CXCC, cxcc);
			HttpResponse response;
			try
			{
				response = httpClient.execute(httpPost);
			} catch (Exception e)
			{
				e.printStackTrace();
				// Only the execute call maps to NO_CONNECTION. Failures while building headers or
				// reading the body are handled by the outer catches.
				return ERROR_PREFIX + ERROR_NO_CONNECTION; // 网络连接失败
			}
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{

				InputStream instream = response.getEntity().getContent();
				BufferedInputStream bis = new BufferedInputStream(instream, BUFFER_SIZE);
				byte[] bytes = new byte[BUFFER_SIZE];
				int total = 0;
				int read = bis.read(bytes, 0, BUFFER_SIZE);
				while (read != -1)
				{
					total += read;
					if (total >= bytes.length)
					{
						byte[] temp = new byte[bytes.length + BUFFER_SIZE / 2];
						ByteBuffer bb = ByteBuffer.wrap(temp);
						bb.put(bytes, 0, total);
						bytes = temp;
					}
					read = bis.read(bytes, total, bytes.length - total);
				}

				instream.close();
				bis.close();

				if (bytes.length == 0)
					return ERROR_PREFIX + ERROR_EMPTY_RESPONSE;

				String responseString = new String(bytes, 0, total, "UTF-8");
				return responseString.trim();
			} else
			{
				// A status from 201 to 399 matches neither branch and falls through to the final
				// null return.
				if (response.getStatusLine().getStatusCode() >= 400)
				{

					return ERROR_PREFIX + ERROR_HTTP_STATUS;
				}

			}
		} catch (UnsupportedEncodingException e)
		{
			// UnsupportedEncoding, IllegalState and IO failures, including errors while reading
			// the body, are only logged and end in the null return. Only other exception types
			// produce EXCEPTION.
			e.printStackTrace();
		} catch (IllegalStateException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
			return ERROR_PREFIX + ERROR_EXCEPTION;
		} finally
		{
			httpClient.getConnectionManager().shutdown();
		}

		// Reached for 2xx and 3xx statuses other than 200, and after the three logged exception
		// types.
		return null;
	}

	private static String doPostStringWithGzip(String content, String url, boolean gzip)
	{

		// Same request, headers and result codes as doPostString, with the response optionally
		// decompressed before decoding.
		if (userAgent == null || appInfo == null || platformId == null)
			return ERROR_PREFIX + ERROR_NO_CONFIG;

		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
		HttpClient httpClient = new DefaultHttpClient(params);
		HttpPost httpPost = new HttpPost(url);

		try
		{
			if (!TextUtils.isEmpty(content))
			{
				// StringEntity without a charset encodes the content with the library's default
				// charset, not with UTF-8 as doPostString does.
				httpPost.setEntity(new StringEntity(content));
			}
			httpPost.addHeader(HEAD_USER_AGENT, userAgent);
			httpPost.addHeader(HEAD_APP_INFO, appInfo);
			if (!TextUtils.isEmpty(imsi))
			{
				try
				{
					httpPost.addHeader(HEAD_IMSI, DesCrypto.encryptWithDefaultKey(imsi));
				} catch (Exception e)
				{
					e.printStackTrace();
					httpPost.addHeader(HEAD_IMSI, imsi);
				}
			}
			if (!TextUtils.isEmpty(imei))
			{
				try
				{
					httpPost.addHeader(HEAD_IMEI, DesCrypto.encryptWithDefaultKey(imei));
					httpPost.addHeader(HEAD_MEID, DesCrypto.encryptWithDefaultKey(imei));
				} catch (Exception e)
				{
					httpPost.addHeader(HEAD_IMEI, imei);
					httpPost.addHeader(HEAD_MEID, imei);
				}
			}
			if (!TextUtils.isEmpty(mdn))
			{
				try
				{
					httpPost.addHeader(HEAD_CALLING_LINE_ID, DesCrypto.encryptWithDefaultKey(mdn));
				} catch (Exception e)
				{
					e.printStackTrace();
					httpPost.addHeader(HEAD_CALLING_LINE_ID, mdn);
				}
			}
			if (!TextUtils.isEmpty(mdn))
			{
				try
				{
					httpPost.addHeader(HEAD_MDN, DesCrypto.encryptWithDefaultKey(mdn));
				} catch (Exception e)
				{
					e.printStackTrace();
					httpPost.addHeader(HEAD_MDN, mdn);
				}
			}
			httpPost.addHeader(HEAD_SDK_VERSION, sdkVersion);
			httpPost.addHeader(HEAD_AGENT, userAgent);
			if (!TextUtils.isEmpty(platformId))
			{
				try
				{
					httpPost.addHeader(HEAD_PLATFORM_ID, DesCrypto.encryptWithDefaultKey(platformId));
				} catch (Exception e)
				{
					httpPost.addHeader(HEAD_PLATFORM_ID, platformId);
				}
			}
			httpPost.addHeader(HEAD_BREW_LICENSE, brewLicense);
			httpPost.addHeader(HEAD_HOST_IP, hostIp);
			if (!TextUtils.isEmpty(macAddr))
			{
				try
				{
					httpPost.addHeader(HEAD_MAC_ADDR, DesCrypto.encryptWithDefaultKey(macAddr));
				} catch (Exception e)
				{
					httpPost.addHeader(HEAD_MAC_ADDR, macAddr);
				}
			}
			httpPost.addHeader(HEAD_CXCC, cxcc);
			HttpResponse response;
			try
			{
				response = httpClient.execute(httpPost);
			} catch (Exception e)
			{
				e.printStackTrace();
				return ERROR_PREFIX + ERROR_NO_CONNECTION; // 网络连接失败
			}
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{

				InputStream instream = response.getEntity().getContent();
				// decompress
				BufferedInputStream bis;
				// GZIPInputStream reads the gzip header in its constructor. A response that is not
				// gzip data therefore throws an IOException here, which is logged and ends in
				// null.
				if (gzip)
				{
					bis = new BufferedInputStream(new GZIPInputStream(instream), BUFFER_SIZE);
				} else
				{
					bis = new BufferedInputStream(instream, BUFFER_SIZE);
				}
				byte[] bytes = new byte[BUFFER_SIZE];
				int total = 0;
				int read = bis.read(bytes, 0, BUFFER_SIZE);
				while (read != -1)
				{
					total += read;
					if (total >= bytes.length)
					{
						byte[] temp = new byte[bytes.length + BUFFER_SIZE / 2];
						ByteBuffer bb = ByteBuffer.wrap(temp);
						bb.put(bytes, 0, total);
						bytes = temp;
					}
					read = bis.read(bytes, total, bytes.length - total);
				}

				instream.close();
				bis.close();

				if (bytes.length == 0)
					return ERROR_PREFIX + ERROR_EMPTY_RESPONSE;

				// The bytes, decompressed or raw, are decoded as UTF-8 and trimmed.
				String responseString = new String(bytes, 0, total, "UTF-8");
				return responseString.trim();
			} else
			{
				if (response.getStatusLine().getStatusCode() >= 400)
				{

					return ERROR_PREFIX + ERROR_HTTP_STATUS;
				}

			}
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		} catch (IllegalStateException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
			return ERROR_PREFIX + ERROR_EXCEPTION;
		} finally
		{
			httpClient.getConnectionManager().shutdown();
		}

		return null;
	}

	/**
	 * POST字节数组，直接返回InputStream
	 * 
	 * @param bytes
	 * @param url
	 * @return
	 */
	public InputStream postBytes(byte[] bytes, String url)
	{
		// Instance method. The stream it returns reads through the static client, which
		// shutdownClient releases once the caller has finished reading.
		NaviManager.getInstance().recordFlow(url, false, true);
		InputStream is = doPostBytes(bytes, url);
		NaviManager.getInstance().finishFlow(url);
		return is;
	}

	private InputStream doPostBytes(byte[] content, String url)
	{
		// Posts the byte array as the entity and returns the response content only for status 200.
		// Any other status or any exception returns null. The client goes into the static field
		// and stays open while the caller reads.
		InputStream is = null;
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
		httpClient = new DefaultHttpClient(params);

		HttpPost httpPost = new HttpPost(url);
		try
		{
			// ByteArrayEntity rejects a null array. That exception is caught below, so the method
			// returns null.
			httpPost.setEntity(new ByteArrayEntity(content));
			httpPost.addHeader(HEAD_USER_AGENT, userAgent);
			httpPost.addHeader(HEAD_APP_INFO, appInfo);
			if (!TextUtils.isEmpty(imsi))
			{
				try
				{
					httpPost.addHeader(HEAD_IMSI, DesCrypto.encryptWithDefaultKey(imsi));
				} catch (Exception e)
				{
					e.printStackTrace();
					httpPost.addHeader(HEAD_IMSI, imsi);
				}
			}
			if (!TextUtils.isEmpty(imei))
			{
				try
				{
					httpPost.addHeader(HEAD_IMEI, DesCrypto.encryptWithDefaultKey(imei));
					httpPost.addHeader(HEAD_MEID, DesCrypto.encryptWithDefaultKey(imei));
				} catch (Exception e)
				{
					httpPost.addHeader(HEAD_MEID, imei);
					httpPost.addHeader(HEAD_IMEI, imei);
				}
			}
			if (!TextUtils.isEmpty(mdn))
			{
				try
				{
					httpPost.addHeader(HEAD_CALLING_LINE_ID, DesCrypto.encryptWithDefaultKey(mdn));
				} catch (Exception e)
				{
					e.printStackTrace();
					httpPost.addHeader(HEAD_CALLING_LINE_ID, mdn);
				}
			}
			if (!TextUtils.isEmpty(mdn))
			{
				try
				{
					httpPost.addHeader(HEAD_MDN, DesCrypto.encryptWithDefaultKey(mdn));
				} catch (Exception e)
				{
					e.printStackTrace();
					httpPost.addHeader(HEAD_MDN, mdn);
				}
			}
			httpPost.addHeader(HEAD_SDK_VERSION, sdkVersion);
			httpPost.addHeader(HEAD_AGENT, userAgent);
			if (!TextUtils.isEmpty(platformId))
			{
				try
				{
					httpPost.addHeader(HEAD_PLATFORM_ID, DesCrypto.encryptWithDefaultKey(platformId));
				} catch (Exception e)
				{
					httpPost.addHeader(HEAD_PLATFORM_ID, platformId);
				}
			}
			httpPost.addHeader(HEAD_BREW_LICENSE, brewLicense);
			httpPost.addHeader(HEAD_HOST_IP, hostIp);
			if (!TextUtils.isEmpty(macAddr))
			{
				try
				{
					httpPost.addHeader(HEAD_MAC_ADDR, DesCrypto.encryptWithDefaultKey(macAddr));
				} catch (Exception e)
				{
					httpPost.addHeader(HEAD_MAC_ADDR, macAddr);
				}
			}
			httpPost.addHeader(HEAD_CXCC, cxcc);
			HttpResponse response;
			// This execute call has no separate catch. A connection failure goes to the shared
			// catches and simply leaves is as null.
			response = httpClient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				is = response.getEntity().getContent();
			}
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		} catch (IllegalStateException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return is;
	}

	/**
	 * POST字符串，直接返回InputStream
	 * 
	 * @param content
	 * @param url
	 * @return
	 */
	public InputStream postStringStream(String content, String url)
	{
		// Stream-returning counterpart of postString, bracketed by recordFlow and finishFlow for
		// the URL.
		NaviManager.getInstance().recordFlow(url, false, true);
		InputStream is = doPostStringStream(content, url);
		NaviManager.getInstance().finishFlow(url);
		return is;
	}

	private InputStream doPostStringStream(String content, String url)
	{
		// Works like doPostBytes but with a string body encoded in StringEntity's default charset.
		// A null or empty content sends no entity.
		InputStream is = null;
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
		httpClient = new DefaultHttpClient(params);

		HttpPost httpPost = new HttpPost(url);
		try
		{
			if (!TextUtils.isEmpty(content))
			{
				httpPost.setEntity(new StringEntity(content));
			}
			httpPost.addHeader(HEAD_USER_AGENT, userAgent);
			httpPost.addHeader(HEAD_APP_INFO, appInfo);
			if (!TextUtils.isEmpty(imsi))
			{
				try
				{
					httpPost.addHeader(HEAD_IMSI, DesCrypto.encryptWithDefaultKey(imsi));
				} catch (Exception e)
				{
					e.printStackTrace();
					httpPost.addHeader(HEAD_IMSI, imsi);
				}
			}
			if (!TextUtils.isEmpty(imei))
			{
				try
				{
					httpPost.addHeader(HEAD_IMEI, DesCrypto.encryptWithDefaultKey(imei));
					httpPost.addHeader(HEAD_MEID, DesCrypto.encryptWithDefaultKey(imei));
				} catch (Exception e)
				{
					httpPost.addHeader(HEAD_IMEI, imei);
					httpPost.addHeader(HEAD_MEID, imei);
				}
			}
			if (!TextUtils.isEmpty(mdn))
			{
				try
				{
					httpPost.addHeader(HEAD_CALLING_LINE_ID, DesCrypto.encryptWithDefaultKey(mdn));
				} catch (Exception e)
				{
					e.printStackTrace();
					httpPost.addHeader(HEAD_CALLING_LINE_ID, mdn);
				}
			}
			if (!TextUtils.isEmpty(mdn))
			{
				try
				{
					httpPost.addHeader(HEAD_MDN, DesCrypto.encryptWithDefaultKey(mdn));
				} catch (Exception e)
				{
					e.printStackTrace();
					httpPost.addHeader(HEAD_MDN, mdn);
				}
			}
			httpPost.addHeader(HEAD_SDK_VERSION, sdkVersion);
			httpPost.addHeader(HEAD_AGENT, userAgent);
			if (!TextUtils.isEmpty(platformId))
			{
				try
				{
					httpPost.addHeader(HEAD_PLATFORM_ID, DesCrypto.encryptWithDefaultKey(platformId));
				} catch (Exception e)
				{
					httpPost.addHeader(HEAD_PLATFORM_ID, platformId);
				}
			}
			httpPost.addHeader(HEAD_BREW_LICENSE, brewLicense);
			httpPost.addHeader(HEAD_HOST_IP, hostIp);
			if (!TextUtils.isEmpty(macAddr))
			{
				try
				{
					httpPost.addHeader(HEAD_MAC_ADDR, DesCrypto.encryptWithDefaultKey(macAddr));
				} catch (Exception e)
				{
					httpPost.addHeader(HEAD_MAC_ADDR, macAddr);
				}
			}
			httpPost.addHeader(HEAD_CXCC, cxcc);
			HttpResponse response;
			response = httpClient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				is = response.getEntity().getContent();
			}
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		} catch (IllegalStateException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return is;
	}

	/**
	 * POST打包的URL参数串
	 * 
	 * @param context
	 * @param url
	 * @param name
	 * @param json
	 * @return JSONObject
	 */
	public JSONObject postFormJson(Context context, String url, String name,
			String json)
	{

		// get access_point[apn]
		String proxyHost = null;
		// Posts a single form field, named by name and holding the json text. It returns the
		// status-200 body parsed as a JSONObject, or null for any other status or any failure,
		// including a body that is not valid JSON.
		Proxy proxy = null;
		int port = 0;
		// context must be non-null: the connectivity lookup runs before any try block, so a null
		// context or a null manager throws to the caller.
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = conn.getActiveNetworkInfo();
		if (null != network)
		{
			// On Wi-Fi the proxy host and port are read, but no Proxy object is built, so the
			// client connects directly. On other networks the system default proxy, when one is
			// set, is applied to the client below.
			if (network.getType() == ConnectivityManager.TYPE_WIFI)
			{
				proxyHost = android.net.Proxy.getHost(context);
				port = android.net.Proxy.getPort(context);

			} else
			{
				proxyHost = android.net.Proxy.getDefaultHost();
				port = android.net.Proxy.getDefaultPort();
				if (null != proxyHost)
				{
					proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
							proxyHost, port));
				}
			}
		}

		// request
		JSONObject jsonObject = null;
		InputStream is = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		HttpParams params = new BasicHttpParams();
		// Timeouts here are 30 s, twice the TIMEOUT_MS used by the other request methods.
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		HttpClient client = new DefaultHttpClient(params);

		if (null != proxy)
		{

			// HttpClient routes through the host set as DEFAULT_PROXY. The java.net Proxy object
			// only marks that a default proxy was found.
			HttpHost host_proxy = new HttpHost(proxyHost, port);
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					host_proxy);

		}
		HttpPost request = new HttpPost(url);
		try
		{
			try
			{
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair(name, json));
				// The json text is percent-encoded as UTF-8 under the given name. For example,
				// name q with json {"a":1} becomes the body q=%7B%22a%22%3A1%7D.
				request.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
				request.addHeader(HEAD_USER_AGENT, userAgent);
				request.addHeader(HEAD_APP_INFO, appInfo);
				if (!TextUtils.isEmpty(imsi))
				{
					try
					{
						request.addHeader(HEAD_IMSI, DesCrypto
								.encryptWithDefaultKey(imsi));
					} catch (Exception e)
					{
						e.printStackTrace();
						request.addHeader(HEAD_IMSI, imsi);
					}
				}
				if (!TextUtils.isEmpty(imei))
				{
					try
					{
						request.addHeader(HEAD_IMEI, DesCrypto
								.encryptWithDefaultKey(imei));
						request.addHeader(HEAD_MEID, DesCrypto
								.encryptWithDefaultKey(imei));
					} catch (Exception e)
					{
						request.addHeader(HEAD_IMEI, imei);
						request.addHeader(HEAD_MEID, imei);
					}
				}
				if (!TextUtils.isEmpty(mdn))
				{
					try
					{
						request.addHeader(HEAD_CALLING_LINE_ID, DesCrypto
								.encryptWithDefaultKey(mdn));
					} catch (Exception e)
					{
						e.printStackTrace();
						request.addHeader(HEAD_CALLING_LINE_ID, mdn);
					}
				}
				if (!TextUtils.isEmpty(mdn))
				{
					try
					{
						request.addHeader(HEAD_MDN, DesCrypto
								.encryptWithDefaultKey(mdn));
					} catch (Exception e)
					{
						e.printStackTrace();
						request.addHeader(HEAD_MDN, mdn);
					}
				}
				request.addHeader(HEAD_SDK_VERSION, sdkVersion);
				request.addHeader(HEAD_AGENT, userAgent);
				if (!TextUtils.isEmpty(platformId))
				{
					try
					{
						request.addHeader(HEAD_PLATFORM_ID, DesCrypto
								.encryptWithDefaultKey(platformId));
					} catch (Exception e)
					{
						request.addHeader(HEAD_PLATFORM_ID, platformId);
					}
				}
				request.addHeader(HEAD_BREW_LICENSE, brewLicense);
				request.addHeader(HEAD_HOST_IP, hostIp);
				if (!TextUtils.isEmpty(macAddr))
				{
					try
					{
						request.addHeader(HEAD_MAC_ADDR, DesCrypto
								.encryptWithDefaultKey(macAddr));
					} catch (Exception e)
					{
						request.addHeader(HEAD_MAC_ADDR, macAddr);
					}
				}
				request.addHeader(HEAD_CXCC, cxcc);
				if (null != client)
				{
					HttpResponse response = client.execute(request);
					if (HttpStatus.SC_OK == response.getStatusLine()
							.getStatusCode())
					{
						is = response.getEntity().getContent();
						// Copies the body into baos 128 bytes at a time until read returns -1,
						// then decodes the collected bytes as UTF-8 for the JSON parser.
						byte[] buffer = new byte[128];
						int count = 0;
						while ((count = is.read(buffer)) > -1)
						{
							baos.write(buffer, 0, count);
						}
						byte[] contentByte = baos.toByteArray();
						if (null != contentByte)
						{
							jsonObject = new JSONObject(new String(
									contentByte, "UTF-8"));
						}
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		} finally
		{
			// Closes the buffer and the response stream whatever happened above, and ignores any
			// error from close.
			if (null != baos)
			{
				try
				{
					baos.close();
					baos = null;
				} catch (Exception e)
				{
				}
			}
			if (null != is)
			{
				try
				{
					is.close();
					is = null;
				} catch (Exception e)
				{
				}
			}

		}

		return jsonObject;
	}
	
	/**
	 * Builds the common header set as a map. Because it is a map, each name appears once, and the
	 * IMEI is stored only under MEID. The map also carries a city code and an encrypted location
	 * string, which none of the request methods here send.
	 */
	public static Map<String, String> buildHeaders(){
		Map<String, String> header = new HashMap<String, String>();
		header.put(HEAD_USER_AGENT, userAgent);
		header.put(HEAD_APP_INFO, appInfo);
		if (!TextUtils.isEmpty(imei))
		{
			try
			{
				header.put(HEAD_MEID, DesCrypto.encryptWithDefaultKey(imei));
			} catch (Exception e)
			{
				header.put(HEAD_MEID, imei);
			}
		}

		if (!TextUtils.isEmpty(imsi))
		{
			try
			{
				header.put(HEAD_IMSI, DesCrypto.encryptWithDefaultKey(imsi));
			} catch (Exception e)
			{
				header.put(HEAD_IMSI, imsi);
			}
		}
		
		if (!TextUtils.isEmpty(mdn))
		{
			try
			{
				String encrypt = DesCrypto.encryptWithDefaultKey(mdn);
				header.put(HEAD_CALLING_LINE_ID, encrypt);
			} catch (Exception e)
			{
				e.printStackTrace();
				header.put(HEAD_CALLING_LINE_ID, mdn);
			}
		}
		if (!TextUtils.isEmpty(mdn))
		{
			try
			{
				header.put(HEAD_MDN, DesCrypto.encryptWithDefaultKey(mdn));
			} catch (Exception e)
			{
				e.printStackTrace();
				header.put(HEAD_MDN, mdn);
			}
		}
		header.put(HEAD_SDK_VERSION, sdkVersion);
		header.put(HEAD_AGENT, userAgent);
		if (!TextUtils.isEmpty(platformId))
		{
			try
			{
				header.put(HEAD_PLATFORM_ID, DesCrypto.encryptWithDefaultKey(platformId));
			} catch (Exception e)
			{
				header.put(HEAD_PLATFORM_ID, platformId);
			}
		}
		header.put(HEAD_BREW_LICENSE, brewLicense);
		header.put(HEAD_HOST_IP, hostIp);
		if (!TextUtils.isEmpty(macAddr))
		{
			try
			{
				header.put(HEAD_MAC_ADDR, DesCrypto.encryptWithDefaultKey(macAddr));
			} catch (Exception e)
			{
				header.put(HEAD_MAC_ADDR, macAddr);
			}
		}
		header.put(HEAD_CXCC, cxcc);
		header.remove(HEAD_CITY_CODE);
		header.remove(HEAD_LOCAL_POINT);
		try
		{
			// Uses the AC value of the first city choice. Any failure, such as an empty choice
			// list, is swallowed and the city code header is left out.
			RegionNode ci = (RegionNode) ((EnaviAplication)NaviManager.getInstance().getContext().getApplicationContext()).getCityChoices().get(0);
			if(ci != null){
				header.put(HEAD_CITY_CODE, String.valueOf(ci.AC));
			}
		} catch (Exception e)
		{
		}
		
		// The location comes from the application's recent location, or else from the location
		// service's last fix. It stays null if neither has one.
		Location gpsLoc = null;
		// This cast and the context lookup sit outside any try, so a failure here propagates out
		// of buildHeaders.
		EnaviAplication application = (EnaviAplication)(NaviManager.getInstance().getContext().getApplicationContext());
		if(application != null)
		{
			gpsLoc = application.getRecentLocation();
			if(gpsLoc == null)
			{
				if(application.getLocationService() != null)
				{
		    		gpsLoc = application.getLocationService().getLastLocation();
		    		if( gpsLoc == null ){
		    			gpsLoc = null;
		    		}
		    	}
			}
		}
		Point2 pb = new Point2();
		// getCenter fills pb in place. A coordinate of 0 is then replaced by -1, so zero never
		// appears in the header.
		NaviManager.getInstance().getMap().getCenter(pb);
		if(pb == null){
			pb = new Point2(-1, -1);
		}
		if (pb.x == 0) {
			pb.x = -1;
		}
		if (pb.y == 0) {
			pb.y = -1;
		}
		// locp has the form longitude|latitude|x|y, with degrees truncated to whole numbers by the
		// int casts. For example, longitude 116.4, latitude 39.9 and centre (500, 300) give
		// 116|39|500|300. Without a location it becomes -1|-1|500|300.
		String locp = "";
		if (gpsLoc != null) {
			// locp: 经度|纬度|x|y
			int gpsLong1 = (int)gpsLoc.getLongitude();
			int gpsLati1 = (int)gpsLoc.getLatitude();
			locp = gpsLong1 + "|" + gpsLati1 + "|" + pb.x
					+ "|" + pb.y;
		} else {
			locp = "-1|-1|" + pb.x + "|" + pb.y;
		}
		// The encrypted form is stored when encryption succeeds, and the plain string otherwise.
		if(!TextUtils.isEmpty(locp)){
			try
			{
				header.put(HEAD_LOCAL_POINT, DesCrypto.encryptWithDefaultKey(locp));
			} catch (Exception e)
			{
				e.printStackTrace();
				header.put(HEAD_LOCAL_POINT,locp);
			}
		}
		return header;
	}
	
	public static Map<String, String> buildHeadersWithEnaviKey(){
		// Adds the value from EnaviKeyProvider under the name enaviKey on top of the full
		// buildHeaders map, including the city and location entries.
		Map<String, String> header = HttpHelper.buildHeaders();
		header.put("enaviKey", EnaviKeyProvider.getEnaviKey());
		return header;
	}
	
	private static void appendMdnLog(String log)
	{
		// Appends one line to mdn/mdn.txt under NaviManager's base path. The line is the formatted
		// current time, followed directly by log, then a newline. The directory and the file are
		// created when missing.
		SimpleDateFormat sdf= new SimpleDateFormat("dd-MM-dd hh:mm:ss.SSS");
		String time=sdf.format(new Date());
		String str=time+log+"\n";
		String path=NaviManager.getInstance().getBasePath() + File.separator+"mdn";
		File mdnDir = new File(path);
		if(!mdnDir.isDirectory()){
			mdnDir.mkdirs();
		}
		File mdnFile =new File(path+File.separator+"mdn.txt");
		if(!mdnFile.exists()){
			try {
				mdnFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		FileOutputStream out=null;
		try {
			// The second constructor argument opens the file in append mode, so earlier entries
			// are kept.
			out=new FileOutputStream(mdnFile,true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		try {
			// getBytes encodes the line with the platform default charset.
			out.write(str.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static String buildEncodedInfo(){
		// Collects nine of the static fields (not imei, brewLicense or cityCode) into a JSON
		// object and returns its text passed through DesCrypto.encryptWithDefaultKey. Any failure
		// returns null.
		String encodedInfo = null;
		JSONObject jsonObj = new JSONObject();
		try {
			// JSONObject.put with a null value removes the key, so a field that is null is simply
			// absent from the JSON.
			jsonObj.put("userAgent", userAgent);
			jsonObj.put("appinfo", appInfo);
			jsonObj.put("imsi", imsi);
			jsonObj.put("platformId", platformId);
			jsonObj.put("mdn", mdn);
			jsonObj.put("macAddr", macAddr);
			jsonObj.put("cxcc", cxcc);
			jsonObj.put("hostIp", hostIp);
			jsonObj.put("sdkVersion", sdkVersion);
			encodedInfo = DesCrypto.encryptWithDefaultKey(jsonObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encodedInfo;
	}
}
