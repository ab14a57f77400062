/*
 * Downloads one request's response bytes over HTTP by GET or POST. It reports the outcome to a
 * NetGetPostListener as a numeric code plus data, followed by onFinish. Each HttpClient method is
 * tried first and falls back to its URLConnection twin when the request throws or the status is
 * rejected, and the fallback reports through the same listener. All methods share the pbRes result
 * buffer, the isStop flag set by onStop, and a timer that sends elapsed time to the listener every
 * 500 ms until the response stream opens. When the NeedFlowCount setting is on, each attempt is
 * bracketed by addRecord and finishRecord on the flow counter.
 */
package com.evleria.navi.net;

import android.text.TextUtils;

import com.evleria.NaviManager;
import com.evleria.navi.config.NaviConfigInterface;
import com.evleria.navi.log.VLogInterface;
import com.evleria.navi.pub.ByteBuffer;
import com.evleria.navi.pub.ByteOrder;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * pbRes, isStop and the timer fields belong to the instance and are reset by each download method,
 * so two downloads running at once on one instance would overwrite each other's state.
 */
public class DownloadNaviClass extends DownloadNaviInterface {
	/**
	 * Set by onStop and polled only by the two POST methods; the GET methods never read it.
	 * DownloadPost_HttpClent clears it on entry, but DownloadPost_URLConnection does not.
	 */
	boolean isStop = false;
	boolean isFinish = false;
	/**
	 * Milliseconds, applied as both the connect and the socket read timeout on the HttpClient
	 * paths; the URLConnection paths set no timeouts of their own.
	 */
	private final int TIMEOUT = 15000;
	HttpClient hc = null;
	
	/**
	 * Start time of the current attempt; each timer tick reports the current time minus this
	 * value, so it must be set before DownloadTimer runs.
	 */
	long m_lTime = 0;
	Timer m_nTimer = null;
	TimerTask m_nTask = null;
	
	/**
	 * Result buffer: grown while reading, trimmed to the exact byte count at the end, and set to
	 * null at the start of each download, on failure and by clearData.
	 */
	byte pbRes[] ;
	FileRequest request = null;
	public DownloadNaviClass(FileRequest requestClass){
		request = requestClass;
	}

	@Override
	public byte[] DownloadGet(DownloadThread.NetGetPostListener listener) {
		return null;
	}

	@Override
	public byte[] DownloadPost(DownloadThread.NetGetPostListener listener) {
		return null;
	}

	@Override
	public byte[] DownloadGet_HttpClent(DownloadThread.NetGetPostListener listener) {
		
		// The start time is taken before the timer starts because the first tick fires immediately
		// (delay 0).
		m_lTime = System.currentTimeMillis();
		DownloadTimer(listener);
		if (pbRes != null) {
			pbRes = null;
		}

		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);// 设置连接超时
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);// 设置请求超时

		hc = new DefaultHttpClient(httpParameters);

		InputStream istream = null;

		HttpGet httpGet = null;

		try {
			if (NaviConfigInterface.getInterface().GetSQL_boolean(
					NaviConfigInterface.SQL.NeedFlowCount)) {
				NaviManager.getInstance().getFlowCount()
						.addRecord(request.url, false, true);
			}
			VLogInterface.getInterface().LogAdd("HttpClient Net VNaviThread url = "+ request.url);
			httpGet = new HttpGet(request.url);
			try {
				httpGet.addHeader("user-agent", HttpHelper.userAgent);
				httpGet.addHeader("x-up-devcap-appinfo", HttpHelper.appInfo);
				httpGet.addHeader("client_info",URLEncoder.encode(android.os.Build.MODEL));
				if (hc == null) {
					listener.onSaveData(6, null);
					listener.onFinish(true);
					return null;
				}
				// Any status below 400 counts as success. For 400 and above, the URLConnection
				// fallback reports through the listener and this method itself returns null.
				HttpResponse hr = hc.execute(httpGet);

				if (hr.getStatusLine().getStatusCode() >= 400) {
					DownloadGet_URLConnection(listener);
					return null;
				} else {

					istream = hr.getEntity().getContent();
					// The timer is stopped once the entity stream exists, so its ticks cover only
					// connecting and waiting for the response.
					DownloadStopTimer();
				}
			} catch (Exception e) {
				// Any exception while building or executing the request also falls back. The
				// fallback's DownloadTimer stops the old timer before starting a new one.
				DownloadGet_URLConnection(listener);
				e.printStackTrace();
				return null;
			}

			if (hc == null) {
				pbRes = null;
				listener.onSaveData(6, null);
				listener.onFinish(true);
				return null;
			}
			InputStream reader = null;
			// request.bGZip decides whether the body is gunzipped on the fly or just buffered.
			if (!request.bGZip) {
				reader = new BufferedInputStream(
						istream, 8192);

			} else {
				reader = new GZIPInputStream(istream);
			}

			// The buffer starts at 8192 bytes and each read asks for the free space left. Example
			// with a 10000-byte body: the first read fills 8192, dowlen reaches 8192, the buffer
			// grows to 12288, and the next read asks for 4096 and gets 1808. The read after that
			// returns -1, and the result is trimmed to a 10000-byte array.
			pbRes = new byte[8192];
			int rcount = reader.read(pbRes, 0,
					8192);
			int dowlen = 0;
			int deflate_size = 8192;

			while (rcount != -1) {
				dowlen += rcount;

				// Growing whenever the buffer is full keeps the requested length above zero. A
				// read of length 0 returns 0 rather than -1, so without this the loop would never
				// end.
				if (dowlen >= deflate_size) {
					deflate_size += 4096;

					byte[] pTmp = new byte[deflate_size];
					ByteBuffer tmpByteBuffer = ByteBuffer
							.wrap(pTmp);
					ByteOrder order = ByteOrder.LITTLE_ENDIAN;
					tmpByteBuffer.order(order);

					tmpByteBuffer.put(pbRes, 0, dowlen);
					pbRes = pTmp;
				}

				rcount = reader.read(pbRes,
						dowlen, deflate_size - dowlen);
			}

			if (pbRes == null) {
				listener.onSaveData(6, null);
				listener.onFinish(true);
				return null;
			}

			// An empty body leaves dowlen at 0, so the listener receives a zero-length array with
			// code 4, not null.
			if (dowlen < pbRes.length) {
				byte[] pTmp = new byte[dowlen];
				ByteBuffer tmpByteBuffer = ByteBuffer.wrap(pTmp);
				ByteOrder order = ByteOrder.LITTLE_ENDIAN;
				tmpByteBuffer.order(order);

				tmpByteBuffer.put(pbRes, 0,
						dowlen);
				pbRes = null;
				pbRes = pTmp;
			}

			// The data goes to the listener before the streams are closed; an exception from close
			// still lands in the catch below and reports code 6 after the success report.
			listener.onSaveData(4, pbRes);
			listener.onFinish(true);
			istream.close();
			reader.close();
		} catch (Exception e) {
			pbRes = null;
			e.printStackTrace();
			listener.onSaveData(6, null);
			listener.onFinish(true);
			return null;
		}finally {
			if (hc != null) {
				hc.getConnectionManager().shutdown();
			}
			if (NaviConfigInterface.getInterface().GetSQL_boolean(
					NaviConfigInterface.SQL.NeedFlowCount)) {
				NaviManager.getInstance().getFlowCount()
						.finishRecord(request.url);
			}
		}

		return pbRes;
	}

	@Override
	public byte[] DownloadGet_URLConnection(DownloadThread.NetGetPostListener listener) {
		m_lTime = System.currentTimeMillis();
		DownloadTimer(listener);
		if (pbRes != null) {
			pbRes = null;
		}
		try {

			if (NaviConfigInterface.getInterface().GetSQL_boolean(
					NaviConfigInterface.SQL.NeedFlowCount)) {
				NaviManager.getInstance().getFlowCount()
						.addRecord(request.url, false, true);
			}
			URL connURL = null;
			connURL = new URL(request.url);
			if (connURL == null) {
				listener.onSaveData(6, null);
				listener.onFinish(true);
				return null;
			}
			// No connect or read timeout is set here, so blocking follows the URLConnection
			// defaults.
			URLConnection urlConnection = connURL.openConnection();
			InputStream istream = null;

			try {
				urlConnection.setDoInput(true);
				urlConnection.setDoOutput(false);
				// Opening the input stream performs the request. For HTTP URLs an error status
				// makes getInputStream throw, which is reported as code 6.
				istream = urlConnection.getInputStream();
				DownloadStopTimer();
			} catch (Exception e) {
				// The timer is stopped on this path too, because no later step would stop it after
				// the early return.
				DownloadStopTimer();
				pbRes = null;
				e.printStackTrace();
				listener.onSaveData(6, null);
				listener.onFinish(true);
				return null;
			}

			InputStream reader = null;
			if (!request.bGZip) {
				reader = new BufferedInputStream(istream, 4096 * 2);
			} else {
				reader = new GZIPInputStream(istream);
			}

			// Uses the same growth scheme as the HttpClient GET: an initial 8192 bytes, growing by
			// 4096 whenever full, then trimmed to dowlen.
			pbRes = new byte[4096 * 2];
			int rcount = reader
					.read(pbRes, 0, 4096 *2);
			int dowlen = 0;
			int deflate_size = 4096 * 2;

			while (rcount != -1) {
				dowlen += rcount;

				if (dowlen >= deflate_size) {
					deflate_size += 4096;

					byte[] pTmp = new byte[deflate_size];
					ByteBuffer tmpByteBuffer = ByteBuffer
							.wrap(pTmp);
					ByteOrder order = ByteOrder.LITTLE_ENDIAN;
					tmpByteBuffer.order(order);

					tmpByteBuffer.put(pbRes, 0, dowlen);
					pbRes = pTmp;
				}

				rcount = reader.read(pbRes,
						dowlen, deflate_size - dowlen);
			}

			if (pbRes == null) {
				listener.onSaveData(6, null);
				listener.onFinish(true);
				return null;
			}

			if (dowlen < pbRes.length) {
				byte[] pTmp = new byte[dowlen];
				ByteBuffer tmpByteBuffer = ByteBuffer.wrap(pTmp);
				ByteOrder order = ByteOrder.LITTLE_ENDIAN;
				tmpByteBuffer.order(order);

				tmpByteBuffer.put(pbRes, 0,
						dowlen);
				pbRes = pTmp;
			}

			listener.onSaveData(4, pbRes);
			listener.onFinish(true);
			istream.close();
			reader.close();
		} catch (Exception e) {
			pbRes = null;
			e.printStackTrace();
			listener.onSaveData(6, null);
			listener.onFinish(true);
			return null;

		}finally {
			if (NaviConfigInterface.getInterface().GetSQL_boolean(
					NaviConfigInterface.SQL.NeedFlowCount)) {
				NaviManager.getInstance().getFlowCount()
						.finishRecord(request.url);
			}
		}
		return pbRes;
	}

	@Override
	public byte[] DownloadPost_HttpClent(DownloadThread.NetGetPostListener listener) {
		
		VLogInterface.getInterface().LogAdd("downloadclass 下载类 开始");
		// Both the header map and the form data must be non-empty. Otherwise code 6 is reported
		// before any timer or connection is started.
		if (request.headinfo == null || request.headinfo.size() <= 0
				|| request.urldata == null || request.urldata.size() <= 0) {
			listener.onSaveData(6, null);
			listener.onFinish(true);
			VLogInterface.getInterface().LogAdd("downloadclass 下载类 退出 1");
			return null;
		}
		
		
		
		m_lTime = System.currentTimeMillis();
		DownloadTimer(listener);
		
		// Clearing the flag lets an earlier onStop on this instance not abort a new request; an
		// onStop during this call still aborts at the next check.
		isStop = false;
		if (pbRes != null) {
			pbRes = null;
		}

		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);// 设置连接超时
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);// 设置请求超时

		hc = new DefaultHttpClient(httpParameters);

		InputStream istream = null;

		HttpPost httpPost = new HttpPost(request.url);

		try {
			// Each isStop check abandons the request with code 3 and null data.
			if (isStop) {
				VLogInterface.getInterface().LogAdd("downloadclass 下载类 退出 2");
				listener.onSaveData(3, null);
				listener.onFinish(true);
				return null;
			}
			
			if (NaviConfigInterface.getInterface().GetSQL_boolean(
					NaviConfigInterface.SQL.NeedFlowCount)) {
				NaviManager.getInstance().getFlowCount()
						.addRecord(request.url, false, true);
			}

			// The precondition above guarantees non-empty urldata, so urlVal is non-null here.
			String urlVal = getURLDataStr(request.urldata);
			
			// The body must contain both "X1=" and "Y1=" substrings, or code 7 is reported and no
			// request is sent. For example, "X1=1&Y1=2" passes, while "X1=1" alone fails.
			if (!urlVal.contains("X1=")||!urlVal.contains("Y1=")) {
				VLogInterface.getInterface()
				.LogAdd(" DownLoad = 51  class = "
						+ getClass().getName());
				listener.onSaveData(7, null);
				listener.onFinish(true);
				return null;
			}
			
			VLogInterface.getInterface().LogAdd(urlVal);
			// 查询条件的参数
			if (!TextUtils.isEmpty(urlVal)) {
				// A missing or non-numeric urlType throws NumberFormatException, caught by the
				// outer catch as code 6. A value of 1 DES-encrypts the body with the default key,
				// and any other number sends it as plain text.
				int urlType = Integer.parseInt(
						request.headinfo.get("urlType"))	;
				if (urlType == 1) {
					httpPost.setEntity(new StringEntity(
							DesCrypto.encryptWithDefaultKey(urlVal)));
				} else {
					httpPost.setEntity(new StringEntity(urlVal));
				}
			}
			
			if (isStop) {
				VLogInterface.getInterface().LogAdd("downloadclass 下载类 退出 3");
				listener.onSaveData(3, null);
				listener.onFinish(true);
				return null;
			}

			HttpResponse hr = null;
			try {
				VLogInterface.getInterface().LogAdd("downloadclass 下载类 4");
				// User-Agent and appinfo are added only when non-null here, while the
				// URLConnection path adds them unconditionally.
				if (HttpHelper.userAgent != null)
					httpPost.addHeader("User-Agent", HttpHelper.userAgent);
				if (HttpHelper.appInfo != null)					
				httpPost.addHeader("x-up-devcap-appinfo", HttpHelper.appInfo);
				httpPost.addHeader("client_info",URLEncoder.encode(android.os.Build.MODEL));
				// 增加额外字段
				httpPost.addHeader("req", request.headinfo.get("req"));
				httpPost.addHeader("platform",
						request.headinfo.get("platform"));
				httpPost.addHeader("imsi", request.headinfo.get("imsi"));
				httpPost.addHeader("mdn", request.headinfo.get("mdn"));
				httpPost.addHeader("ip", request.headinfo.get("ip"));
				httpPost.addHeader("netType",
						request.headinfo.get("netType"));

				httpPost.addHeader("GZ", request.headinfo.get("GZ"));
				httpPost.addHeader("DV", request.headinfo.get("DV"));
				httpPost.addHeader("Edition",
						request.headinfo.get("Edition"));


				httpPost.addHeader("naviVer",
						request.headinfo.get("naviVer"));


				httpPost.addHeader("urltype",
						request.headinfo.get("urlType"));
				if (isStop) {
					VLogInterface.getInterface().LogAdd("downloadclass 下载类 退出5");
					listener.onSaveData(3, null);
					listener.onFinish(true);
					return null;
				}

				if (hc == null) {
					VLogInterface.getInterface().LogAdd("downloadclass 下载类 退出6");
					listener.onSaveData(6, null);
					listener.onFinish(true);
					return null;
				}

				try {
					// If execute throws after a stop, code 3 is reported; otherwise the request is
					// retried through URLConnection. That fallback does not restart the timer, so
					// ticks keep counting from this method's start time.
					hr = hc.execute(httpPost);
				} catch (Exception e) {
					e.printStackTrace();
					
					if (isStop) {
						VLogInterface.getInterface().LogAdd("downloadclass 下载类 退出7 " + e.getMessage());
						listener.onSaveData(3, null);
						listener.onFinish(true);
						return null;
					}
					
					VLogInterface.getInterface().LogAdd("downloadclass 下载类 7 connection");
					DownloadPost_URLConnection(listener);
					return null;
				}

				if (isStop) {
					VLogInterface.getInterface().LogAdd("downloadclass 下载类 退出 8");
					listener.onSaveData(3, null);
					listener.onFinish(true);
					return null;
				}
				
				// POST accepts only status 200; any other status, including other 2xx codes, falls
				// back to URLConnection.
				if (hr.getStatusLine().getStatusCode() != 200) {
					VLogInterface.getInterface().LogAdd("downloadclass 下载类 9 continue " + hr.getStatusLine().getStatusCode());
					DownloadPost_URLConnection(listener);
					return null;
				}
			} catch (Exception e) {
				VLogInterface.getInterface().LogAdd("downloadclass 下载类  10 continue");
				DownloadPost_URLConnection(listener);
				e.printStackTrace();
				return null;
			}

			if (hc == null) {
				VLogInterface.getInterface().LogAdd("downloadclass 下载类 退出 11");
				pbRes = null;
				listener.onSaveData(6, null);
				listener.onFinish(true);
				return null;
			}
			
			if (isStop) {
				VLogInterface.getInterface().LogAdd("downloadclass 下载类 退出 12");
				listener.onSaveData(3, null);
				listener.onFinish(true);
				return null;
			}
			
			istream = hr.getEntity().getContent();

			if (istream == null) {
				VLogInterface.getInterface().LogAdd("downloadclass 下载类 退出13");
				listener.onSaveData(6, null);
				listener.onFinish(true);
				return null;
			}
			DownloadStopTimer();
			VLogInterface.getInterface().LogAdd(" type = 开始解析数据" + getClass().getName());

			InputStream reader = null;
			// Here the DZIP setting, not request.bGZip, selects decompression. "0" means plain,
			// and any other value gunzips.
			if (NaviConfigInterface.getInterface().GetSQL_String(
					NaviConfigInterface.SQL.DZIP).equals("0")) {
				reader = new BufferedInputStream(istream, 8192);

			} else {
				reader = new GZIPInputStream(istream);
			}

			pbRes = new byte[8192];
			int rcount = reader.read(pbRes, 0,
					8192);
			int dowlen = 0;
			int deflate_size = 8192;
			if (isStop) {
				VLogInterface.getInterface().LogAdd("downloadclass 下载类 退出 14");
				listener.onSaveData(3, null);
				listener.onFinish(true);
				return null;
			}
			while (rcount != -1) {
				dowlen += rcount;

				// The stop flag is checked once per chunk, so an abort takes effect within one
				// read.
				if (isStop) {
					listener.onSaveData(3, null);
					listener.onFinish(true);
					return null;
				}
				
				if (dowlen >= deflate_size) {
					deflate_size += 4096;

					byte[] pTmp = new byte[deflate_size];
					ByteBuffer tmpByteBuffer = ByteBuffer
							.wrap(pTmp);
					ByteOrder order = ByteOrder.LITTLE_ENDIAN;
					tmpByteBuffer.order(order);

					tmpByteBuffer.put(pbRes, 0, dowlen);
					pbRes = pTmp;
				}

				rcount = reader.read(pbRes,
						dowlen, deflate_size - dowlen);
			}

			if (isStop) {
				VLogInterface.getInterface().LogAdd("downloadclass 下载类 退出 15");
				listener.onSaveData(3, null);
				listener.onFinish(true);
				return null;
			}
			
			if (pbRes == null) {
				VLogInterface.getInterface().LogAdd("downloadclass 下载类 退出16");
				listener.onSaveData(6, null);
				listener.onFinish(true);
				return null;
			}

			if (dowlen < pbRes.length) {
				byte[] pTmp = new byte[dowlen];
				ByteBuffer tmpByteBuffer = ByteBuffer.wrap(pTmp);
				ByteOrder order = ByteOrder.LITTLE_ENDIAN;
				tmpByteBuffer.order(order);

				tmpByteBuffer.put(pbRes, 0,
						dowlen);
				pbRes = pTmp;
			}

			if (isStop) {
				VLogInterface.getInterface().LogAdd("downloadclass 下载类 退出17");
				listener.onSaveData(3, null);
				listener.onFinish(true);
				return null;
			}

			VLogInterface.getInterface().LogAdd("downloadclass 下载类  18  + size ="+pbRes.length);
			listener.onSaveData(4, pbRes);
			listener.onFinish(true);

			istream.close();
			reader.close();

		} catch (Exception e) {
			VLogInterface.getInterface().LogAdd("downloadclass 下载类 退出 19");
			pbRes = null;
			e.printStackTrace();
			listener.onSaveData(6, null);
			listener.onFinish(true);
			return null;
		}finally {
			VLogInterface.getInterface().LogAdd("downloadclass 下载类  " +
					" 20 ");
			if (hc != null) {
				hc.getConnectionManager().shutdown();
			}
			if (NaviConfigInterface.getInterface().GetSQL_boolean(
					NaviConfigInterface.SQL.NeedFlowCount)) {
				NaviManager.getInstance().getFlowCount()
						.finishRecord(request.url);
			}
		}
		return pbRes;
	}

	@Override
	public byte[] DownloadPost_URLConnection(DownloadThread.NetGetPostListener listener) {
		
		// This method neither resets m_lTime nor starts a timer. When reached as a fallback, the
		// timer from DownloadPost_HttpClent keeps running until the response stream opens below.
		if (request.headinfo == null || request.headinfo.size() <= 0
				|| request.urldata == null || request.urldata.size() <= 0) {
			VLogInterface.getInterface().LogAdd("downloadclass 下载类 退出 post url 1");
			listener.onSaveData(6, null);
			listener.onFinish(true);
			return null;
		}

		if (pbRes != null) {
			pbRes = null;
		}

		VLogInterface.getInterface().LogAdd("downloadclass 下载类 退出 post url 2");
		try {
			if (NaviConfigInterface.getInterface().GetSQL_boolean(
					NaviConfigInterface.SQL.NeedFlowCount)) {
				NaviManager.getInstance().getFlowCount()
						.addRecord(request.url, false, true);
			}

			URL url=new URL(request.url);
			if (url == null) {
				VLogInterface.getInterface().LogAdd("downloadclass 下载类 退出 post url 3");
				listener.onSaveData(6, null);
				listener.onFinish(true);
				return null;
			}

			if (isStop) {
				VLogInterface.getInterface().LogAdd("downloadclass 下载类 退出 post url 4");
				listener.onSaveData(3, null);
				listener.onFinish(true);
				return null;
			}

			// The cast requires an http or https URL. Any other scheme throws ClassCastException,
			// which the outer catch reports as code 6.
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);

			StringBuilder str = new StringBuilder();// 发送指令
			// getURLDataStr rebuilds the query string from the map on each call, so the text
			// encrypted or appended is the same string that was tested for emptiness.
			if (!TextUtils.isEmpty(getURLDataStr(request.urldata))) {
				int urlType = Integer.parseInt(request.headinfo.get("urlType"));
				if (urlType == 1) {
					str.append(DesCrypto
							.encryptWithDefaultKey(getURLDataStr(request.urldata)));
				} else {
					str.append(getURLDataStr(request.urldata));
				}
			}

			if (isStop) {
				VLogInterface.getInterface().LogAdd("downloadclass 下载类 退出 post url 5");
				listener.onSaveData(3, null);
				listener.onFinish(true);
				return null;
			}

			conn.addRequestProperty("User-Agent", HttpHelper.userAgent);
			conn.addRequestProperty("x-up-devcap-appinfo", HttpHelper.appInfo);
			conn.addRequestProperty("client_info", URLEncoder.encode(android.os.Build.MODEL)); 


			// 增加额外字段
			conn.addRequestProperty("req", request.headinfo.get("req"));
			conn.addRequestProperty("platform", request.headinfo.get("platform"));
			conn.addRequestProperty("imsi", request.headinfo.get("imsi"));
			conn.addRequestProperty("mdn", request.headinfo.get("mdn"));
			conn.addRequestProperty("ip", request.headinfo.get("ip"));
			conn.addRequestProperty("netType", request.headinfo.get("netType"));

			conn.addRequestProperty("GZ",request.headinfo.get("GZ"));
			conn.addRequestProperty("DV",request.headinfo.get("DV"));
			conn.addRequestProperty("Edition",request.headinfo.get("Edition"));


			conn.addRequestProperty("naviVer", request.headinfo.get("naviVer"));

			conn.addRequestProperty("urltype", request.headinfo.get("urlType"));

			// String.getBytes() without an argument encodes with the platform default charset.
			byte[] data = str.toString().getBytes();
			
			conn.getOutputStream().write(data, 0, data.length);
			conn.getOutputStream().flush();
			conn.getOutputStream().close();

			if (isStop) {
				VLogInterface.getInterface().LogAdd("downloadclass 下载类 退出 post url 7");
				listener.onSaveData(3, null);
				listener.onFinish(true);
				return null;
			}

			DataInputStream dis = null;
			try {
				// An error status makes getInputStream throw. That lands in the catch below, which
				// reports code 3 if stopped and code 6 otherwise.
				dis = new DataInputStream(conn.getInputStream());
				DownloadStopTimer();
				
				VLogInterface.getInterface().LogAdd(" type = 数据请求完成"
						+ getClass().getName());
				if (dis == null) {
					VLogInterface.getInterface().LogAdd(" DownLoad = 33  class = "
							+ getClass().getName());
					listener.onSaveData(3, null);
					listener.onFinish(true);
					return null;
				}
			} catch(Exception ex) {
				DownloadStopTimer();
				pbRes = null;
				VLogInterface.getInterface().LogAdd(" 导航计算结果 = 失败 ; 网络访问失败 " + ex.getMessage() );
				ex.printStackTrace();
				if (isStop) {
					VLogInterface.getInterface().LogAdd("downloadclass 下载类 退出 post url 8");
					listener.onSaveData(3, null);
					listener.onFinish(true);
					return null;
				}
				VLogInterface.getInterface().LogAdd("downloadclass 下载类 退出 post url 9");
				listener.onSaveData(6, null);
				listener.onFinish(true);
				return null;
			}

			if (isStop) {
				VLogInterface.getInterface().LogAdd("downloadclass 下载类 退出 post url 10");
				listener.onSaveData(3, null);
				listener.onFinish(true);
				return null;
			}

			InputStream reader = null;
			// Same DZIP rule as the HttpClient POST: "0" reads plain, any other value gunzips.
			if (NaviConfigInterface.getInterface().GetSQL_String(
					NaviConfigInterface.SQL.DZIP).equals("0")) {
				reader = new BufferedInputStream(dis, 8192);
			} else {
				reader = new GZIPInputStream(dis);
			}

			if (isStop) {
				VLogInterface.getInterface().LogAdd("downloadclass 下载类 退出 post url 11");
				listener.onSaveData(3, null);
				listener.onFinish(true);
				return null;
			}

			pbRes = new byte[8192];
			int rcount = reader.read(pbRes, 0,
					8192);
			int dowlen = 0;
			int deflate_size = 8192;
			VLogInterface.getInterface().LogAdd("downloadclass 下载类 退出 post url 12");
			
			while (rcount != -1) {
				// A stop inside this loop calls only onFinish, without an onSaveData report,
				// unlike the other stop checks.
				if (isStop) {
					listener.onFinish(true);
					return null;
				}
				
				dowlen += rcount;

				if (dowlen >= deflate_size) {
					deflate_size += 4096;

					byte[] pTmp = new byte[deflate_size];
					ByteBuffer tmpByteBuffer = ByteBuffer
							.wrap(pTmp);
					ByteOrder order = ByteOrder.LITTLE_ENDIAN;
					tmpByteBuffer.order(order);

					tmpByteBuffer.put(pbRes, 0, dowlen);
					pbRes = pTmp;
				}

				rcount = reader.read(pbRes,
						dowlen, deflate_size - dowlen);
			}

			if (isStop) {
				VLogInterface.getInterface().LogAdd("downloadclass 下载类 退出 post url 13");
				listener.onSaveData(3, null);
				listener.onFinish(true);
				return null;
			}
			
			if (pbRes == null) {
				VLogInterface.getInterface().LogAdd("downloadclass 下载类 退出 post url 14");
				listener.onSaveData(6, null);
				listener.onFinish(true);
				return null;
			}

			if (dowlen < pbRes.length) {
				byte[] pTmp = new byte[dowlen];
				ByteBuffer tmpByteBuffer = ByteBuffer.wrap(pTmp);
				ByteOrder order = ByteOrder.LITTLE_ENDIAN;
				tmpByteBuffer.order(order);

				tmpByteBuffer.put(pbRes, 0,
						dowlen);
				pbRes = pTmp;
			}
			
			if (isStop) {
				VLogInterface.getInterface().LogAdd("downloadclass 下载类 退出 post url 15");
				listener.onSaveData(3, null);
				listener.onFinish(true);
				return null;
			}
			
			// Success is reported only through the listener; this method returns null on every
			// path.
			listener.onSaveData(4, pbRes);
			listener.onFinish(true);
			dis.close();
			reader.close();
			return null;

		} catch (Exception e) {
			// Any other failure stops the timer and reports code 6; pbRes is already null when
			// passed.
			DownloadStopTimer();
			pbRes = null;
			e.printStackTrace();
			VLogInterface.getInterface().LogAdd("downloadclass 下载类 退出 post url 16");
			listener.onSaveData(6, pbRes);
			listener.onFinish(true);
		} finally {
			if (NaviConfigInterface.getInterface().GetSQL_boolean(
					NaviConfigInterface.SQL.NeedFlowCount)) {
				NaviManager.getInstance().getFlowCount()
						.finishRecord(request.url);
			}
		}
		return null;
	}

	@Override
	public void onStop() {
		// The flag is set first so a running POST sees it at its next check; then the timer is
		// stopped and the buffer released.
		isStop = true;
		DownloadStopTimer();
		clearData();
	}

	public void clearData(){
		pbRes = null;
		isFinish = false;
	}
	
	/**
	 * Joins entries as key=value pairs separated by '&', without URL-encoding, in the map's
	 * iteration order, and returns null for a null or empty map. For example, {X1=1, Y1=2} gives
	 * "X1=1&Y1=2" if iterated in that order.
	 */
	public String getURLDataStr(Map<String ,String> urldata) {
		if (urldata != null && urldata.size() > 0) {
			StringBuffer datastr = new StringBuffer();
			int i = 0;
	
			for (Map.Entry<String, String> vaule : urldata.entrySet()) {
				String key = vaule.getKey();
				String val = vaule.getValue();
				// Only the first entry is written without a leading '&', so the string never
				// starts or ends with a separator.
				if (i == 0)
					datastr.append(key + "=" + val);
				else
					datastr.append("&" + key + "=" + val);
				i++;
			}
			return datastr.toString();
		}
		return null;
		
	}

	@Override
	public byte[] DownloadTimer(DownloadThread.NetGetPostListener listener) {
		
		// Any existing timer is cancelled first, so repeated calls leave only one ticking task.
		DownloadStopTimer();
		
		NaviManager.getInstance().writeNavitoLog(" DownLoad = 35  class = "
				+ getClass().getName());
		m_nTimer = new Timer();
		m_nTask = new TimerTask() {
	
			@Override
			public void run() {
				// Runs on the Timer's own thread, not the download thread. It sends code 8 with
				// the elapsed milliseconds since m_lTime, truncated to int.
				listener.onTimer(8,(int) (System.currentTimeMillis() - m_lTime) );
			}
		};
		// The first tick fires immediately, then every 500 ms until DownloadStopTimer cancels it.
		m_nTimer.schedule(m_nTask, 0, 500);
		
		return null;
	
	}

	@Override
	public void DownloadStopTimer() {
		
		NaviManager.getInstance().writeNavitoLog(" DownLoad = 34  class = "
				+ getClass().getName());
		// Both the Timer and its task are cancelled and the fields cleared, so calling this when
		// no timer is running does nothing beyond logging.
		if (m_nTimer != null)
			m_nTimer.cancel();
		if (m_nTask != null)
			m_nTask.cancel();

		m_nTimer = null;
		m_nTask = null;
				
		
	}

}
