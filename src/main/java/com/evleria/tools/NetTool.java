/*
 * Performs HTTP GET and POST requests for the app and returns either a stream or the body as a
 * trimmed UTF-8 string. The public entry points getInputStream, getData and PostData wrap the
 * matching Net method with flow-count records when AppModel asks for it; the GET paths send device
 * headers taken from the static str fields and, if the Apache HttpClient request throws, retry
 * once through java.net.URLConnection. String GET results report failures as PREFIX plus an error
 * code rather than throwing, while PostData returns null. On a mobile network whose default APN
 * user starts with ctwap, requests go through that APN's proxy on port 80.
 */
package com.evleria.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.evleria.NaviManager;
import com.evleria.base.AppModel;
import com.evleria.tool.ApnHelper;
import com.evleria.tool.ApnInfo;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class NetTool {

	// 错误代码
	public static final String	PREFIX			= "error=";
	/**
	 * Error results are PREFIX plus one of these codes, e.g. error=1000002 for an HTTP status of
	 * 400 or above.
	 */
	public static final int		ERROR_NET		= 1000000;
	public static final int		ERROR_NO_HEADER	= 1000001;
	public static final int		ERROR_SERVER	= 1000002;
	public static final int		ERROR_NO_DATA	= 1000003;
	public static final int		ERROR_EXP		= 1000004;

	/**
	 * Milliseconds; used for both connect and socket timeouts on HttpClient, but only as the
	 * connect timeout on URLConnection.
	 */
	private static final int	TIMEOUT			= 15000;

	/* HTTP Header */
	public static String		strUserAgent	= null;
	/**
	 * These header fields, with strUserAgent above, must be set before getData: getDataNet and
	 * getData_URLConn return ERROR_NO_HEADER while the user agent, app info or model is null.
	 */
	public static String		strAppInfo		= null;
	public static String		strIMSI			= null;
	public static String		strMDN			= null;
	public static String		strModel		= null;
	/**
	 * strIMSI is the only header left out when it is null or empty.
	 */
	public static String		strLicense		= "-1,-1,-1";

	public InputStream getInputStream(String strUrl) {
		// addRecord before and finishRecord after bracket the whole request, including any
		// fallback.
		if (AppModel.IsNeedFlowCount()) {
			NaviManager.getInstance().getFlowCount().addRecord(strUrl, false, true);
		}
		InputStream is = getInputStreamNet(strUrl);
		if (AppModel.IsNeedFlowCount()) {
			NaviManager.getInstance().getFlowCount().finishRecord(strUrl);
		}
		return is;
	}

	/**
	 * Holds the client from the most recent getInputStreamNet call, which is the one closeConn
	 * shuts down.
	 */
	private HttpClient	m_oHttpClient	= null;
	public InputStream getInputStreamNet(String strUrl) {
		Log.v("devlog..", "strUrl=" + strUrl);
		InputStream is;
		BasicHttpParams oHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(oHttpParams, TIMEOUT);
		HttpConnectionParams.setSoTimeout(oHttpParams, TIMEOUT);
		// The client is not shut down here, because the returned stream reads through its
		// connection; the caller ends it with closeConn.
		m_oHttpClient = new DefaultHttpClient(oHttpParams);

		try {
			URL url = new URL(strUrl);
			ApnHelper apnInfo = new ApnHelper(NaviManager.getInstance().getContext());
			int network_type = apnInfo.getNetWorkType();
			ApnInfo node_apn_info = apnInfo.getDefaultAPN();

			// Proxy routing only applies on a mobile network when the default APN's user name
			// starts with ctwap, ignoring case, and the APN names a non-empty proxy.
			if (network_type == ConnectivityManager.TYPE_MOBILE && node_apn_info != null && node_apn_info.getUser() != null && node_apn_info.getUser().toLowerCase().startsWith("ctwap")) {
				String sProxy = null;
				if (node_apn_info != null) {
					sProxy = node_apn_info.getProxy();
				}
				if (sProxy != null && !sProxy.equals("")) {

					HttpHost proxy = new HttpHost(sProxy, 80);
					m_oHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				}
			}
			HttpGet pageGet = new HttpGet(url.toURI());
			pageGet.addHeader("user-agent", strUserAgent);
			pageGet.addHeader("x-up-devcap-appinfo", strAppInfo);
			if (strIMSI != null && !strIMSI.equals("")) {
				pageGet.addHeader("x-up-imsi", strIMSI);
			}
			pageGet.addHeader("x-up-calling-line-id", strMDN);
			pageGet.addHeader("x-up-devcap-platform-id", strModel);
			pageGet.addHeader("x-up-devcap-brewlicense", strLicense);
			HttpResponse oHttpResponse = m_oHttpClient.execute(pageGet);
			is = oHttpResponse.getEntity().getContent();
		} catch (Exception e) {
			// Any exception from building or sending the request falls back to
			// getInputStream_URLConn, which yields null if it fails too.
			e.printStackTrace();
			is = getInputStream_URLConn(strUrl);
		}
		return is;
	}

	/**
	 * Call only after the stream from getInputStream has been read, since shutting down the
	 * connection manager closes its connections.
	 */
	public void closeConn() {
		if (m_oHttpClient != null) {
			m_oHttpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Sends the same headers over URLConnection, with only the connect timeout set.
	 */
	private InputStream getInputStream_URLConn(String strUrl) {
		URL url;
		URLConnection conn;
		InputStream is = null;
		try {
			url = new URL(strUrl);
			conn = url.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setRequestProperty("user-agent", strUserAgent);
			conn.setRequestProperty("x-up-devcap-appinfo", strAppInfo);
			if (strIMSI != null && !strIMSI.equals("")) {
				conn.setRequestProperty("x-up-imsi", strIMSI);
			}
			conn.setRequestProperty("x-up-calling-line-id", strMDN);
			conn.setRequestProperty("x-up-devcap-platform-id", strModel);
			conn.setRequestProperty("x-up-devcap-brewlicense", strLicense);

			is = conn.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;
	}

	public static String getData(String strUrl) {
		if (AppModel.IsNeedFlowCount()) {
			NaviManager.getInstance().getFlowCount().addRecord(strUrl, false, true);
		}
		String str = getDataNet(strUrl);
		if (AppModel.IsNeedFlowCount()) {
			NaviManager.getInstance().getFlowCount().finishRecord(strUrl);
		}
		return str;
	}
	
	public static String getDataNet(String strUrl) {
		Log.v("devlog..", strUrl);
		HttpClient httpClient;
		// Checked before any network use, so a missing header costs no request.
		if (strUserAgent == null || strAppInfo == null || strModel == null) {
			return PREFIX + ERROR_NO_HEADER;
		}
		BasicHttpParams oHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(oHttpParams, TIMEOUT);
		HttpConnectionParams.setSoTimeout(oHttpParams, TIMEOUT);
		httpClient = new DefaultHttpClient(oHttpParams);

		try {
			InputStream is;
			URL url = new URL(strUrl);
			int nResponseCode;

			try {
				ApnHelper apnInfo = new ApnHelper(NaviManager.getInstance().getContext());
				int network_type = apnInfo.getNetWorkType();
				ApnInfo node_apn_info = apnInfo.getDefaultAPN();
				if (network_type == ConnectivityManager.TYPE_MOBILE && node_apn_info != null && node_apn_info.getUser() != null && node_apn_info.getUser().toLowerCase().startsWith("ctwap")) {
					String sProxy = null;
					if (node_apn_info != null) {
						sProxy = node_apn_info.getProxy();
					}
					if (sProxy != null && !sProxy.equals("")) {
						HttpHost proxy = new HttpHost(sProxy, 80);
						httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);

					}
				}
				HttpGet pageGet = new HttpGet(url.toURI());
				pageGet.addHeader("user-agent", strUserAgent);
				pageGet.addHeader("x-up-devcap-appinfo", strAppInfo);
				if (strIMSI != null && !strIMSI.equals("")) {
					pageGet.addHeader("x-up-imsi", strIMSI);
				}
				pageGet.addHeader("x-up-calling-line-id", strMDN);
				pageGet.addHeader("x-up-devcap-platform-id", strModel);
				pageGet.addHeader("x-up-devcap-brewlicense", strLicense);
				HttpResponse oHttpResponse = httpClient.execute(pageGet);
				is = oHttpResponse.getEntity().getContent();
				nResponseCode = oHttpResponse.getStatusLine().getStatusCode();

			} catch (Exception e) {
				e.printStackTrace();
				// Any exception while sending moves to the URLConnection path; the finally block
				// still shuts this client down once that returns.
				return getData_URLConn(strUrl);
			}
			

			// Statuses of 400 and up are reported without reading the body.
			if (nResponseCode >= 400) {
				return PREFIX + ERROR_SERVER;
			}
			// The buffer starts at 0x2000 bytes and grows by 0x1000 whenever it fills, so a
			// 10000-byte body grows it once, from 8192 to 12288.
			int nSize = 0x2000;
			BufferedInputStream buffer = new BufferedInputStream(is, nSize);
			int nCount = 0;
			byte[] data = new byte[nSize];
			int nRes = buffer.read(data, 0, nSize);
			while (nRes != -1) {
				nCount += nRes;
				if (nCount >= nSize) {
					nSize += 0x1000;
					byte[] dataT = new byte[nSize];
					ByteBuffer buf = ByteBuffer.wrap(dataT);
					// Copies the bytes read so far into the larger array before the next read
					// appends at nCount.
					buf.put(data, 0, nCount);
					data = dataT;
				}
				nRes = buffer.read(data, nCount, nSize - nCount);
			}
			is.close();
			buffer.close();
			if (data.length == 0) {
				return PREFIX + ERROR_NO_DATA;
			}
			// Decodes the whole buffer, not just nCount bytes; the unused tail is zero bytes,
			// which decode to U+0000 and are removed by trim(), as is any leading or trailing
			// whitespace.
			return new String(data, 0, nSize, "UTF-8").trim();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every exit, including after the fallback and the error returns.
			httpClient.getConnectionManager().shutdown();
		}
		return PREFIX + ERROR_EXP;
	}

	private static String getData_URLConn(String strUrl) {
		Log.v("devlog..", strUrl);
		URL url;
		URLConnection conn;
		if (strUserAgent == null || strAppInfo == null || strModel == null) {
			return PREFIX + ERROR_NO_HEADER;
		}

		try {
			url = new URL(strUrl);
			conn = url.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setRequestProperty("user-agent", strUserAgent);
			conn.setRequestProperty("x-up-devcap-appinfo", strAppInfo);
			if (strIMSI != null && !strIMSI.equals("")) {
				conn.setRequestProperty("x-up-imsi", strIMSI);
			}
			conn.setRequestProperty("x-up-calling-line-id", strMDN);
			conn.setRequestProperty("x-up-devcap-platform-id", strModel);
			conn.setRequestProperty("x-up-devcap-brewlicense", strLicense);

			InputStream is;
			try {
				is = conn.getInputStream();
			} catch (Exception e) {
				e.printStackTrace();
				// A failure to open the response stream is reported as ERROR_NET; other exceptions
				// fall through to ERROR_EXP.
				return PREFIX + ERROR_NET;
			}

			int nSize = 0x2000;
			BufferedInputStream buffer = new BufferedInputStream(is, nSize);
			int nCount = 0;
			byte[] data = new byte[nSize];
			int nRes = buffer.read(data, 0, nSize);
			while (nRes != -1) {
				nCount += nRes;
				if (nCount >= nSize) {
					nSize += 0x1000;
					byte[] dataT = new byte[nSize];
					ByteBuffer buf = ByteBuffer.wrap(dataT);
					buf.put(data, 0, nCount);
					data = dataT;
				}
				nRes = buffer.read(data, nCount, nSize - nCount);
			}
			is.close();
			buffer.close();
			if (data.length == 0) {
				return PREFIX + ERROR_NO_DATA;
			}
			return new String(data, 0, nSize, "UTF-8").trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return PREFIX + ERROR_EXP;
	}

	/**
	 * True as soon as any network reports CONNECTED; false when the service or its list is
	 * missing.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static String PostData(List<NameValuePair> postParams, String strUrl) {
		if (AppModel.IsNeedFlowCount()) {
			NaviManager.getInstance().getFlowCount().addRecord(strUrl, false, true);
		}
		String str = PostDataNet(postParams, strUrl);
		if (AppModel.IsNeedFlowCount()) {
			NaviManager.getInstance().getFlowCount().finishRecord(strUrl);
		}
		return str;
	}
	
	public static String PostDataNet(List<NameValuePair> postParams, String strUrl) {
		// Sends postParams as a UTF-8 form body; unlike the GET paths it adds none of the device
		// headers and has no URLConnection fallback.
		BasicHttpParams oHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(oHttpParams, TIMEOUT);
		HttpConnectionParams.setSoTimeout(oHttpParams, TIMEOUT);
		HttpClient httpClient = new DefaultHttpClient(oHttpParams);
		HttpPost httpRequest = new HttpPost(strUrl);
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));

			ApnHelper apnInfo = new ApnHelper(NaviManager.getInstance().getContext());
			int network_type = apnInfo.getNetWorkType();
			ApnInfo node_apn_info = apnInfo.getDefaultAPN();
			if (network_type == ConnectivityManager.TYPE_MOBILE && node_apn_info != null && node_apn_info.getUser() != null && node_apn_info.getUser().toLowerCase().startsWith("ctwap")) {
				String sProxy = null;
				if (node_apn_info != null) {
					sProxy = node_apn_info.getProxy();
				}
				if (sProxy != null && !sProxy.equals("")) {

					HttpHost proxy = new HttpHost(sProxy, 80);
					httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);

				}
			}
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// Only status 200 is read; any other status, like every caught exception, ends in the
			// null at the bottom.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				InputStream is = httpResponse.getEntity().getContent();
				int nSize = 0x2000;
				BufferedInputStream buffer = new BufferedInputStream(is, nSize);
				int nCount = 0;
				byte[] data = new byte[nSize];
				int nRes = buffer.read(data, 0, nSize);
				while (nRes != -1) {
					nCount += nRes;
					if (nCount >= nSize) {
						nSize += 0x1000;
						byte[] dataT = new byte[nSize];
						ByteBuffer buf = ByteBuffer.wrap(dataT);
						buf.put(data, 0, nCount);
						data = dataT;
					}
					nRes = buffer.read(data, nCount, nSize - nCount);
				}
				is.close();
				buffer.close();
				if (data.length == 0) {
					return null;
				}
				// Same whole-buffer decode as getDataNet, with the zero padding removed by trim().
				return new String(data, 0, nSize, "UTF-8").trim();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}
}
