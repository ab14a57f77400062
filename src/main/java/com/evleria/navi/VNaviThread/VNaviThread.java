/*
 * Downloads navigation route data and route-name data from a navigation server over HTTP and
 * leaves the bytes in the public fields pbRes and routeName, which the caller reads after the
 * method returns. The four HttpClient methods build a fresh client with 15-second timeouts, and
 * when the request throws or its status check fails they hand off to one of the java.net
 * URL-connection methods. Every response body is read whole into a growing byte array, through
 * gzip unless the DZIP setting is "0". Results and failures go to an Android Handler as
 * NAVI_CB_TYPE_PATH messages, and stopVNaviThread can shut the shared client and report a cancel
 * while a fetch is in progress.
 */
package com.evleria.navi.VNaviThread;

import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.evleria.NaviManager;
import com.evleria.navi.VNInterface;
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
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class VNaviThread {
	/**
	 * Used for both the connect timeout and the socket read timeout of every HttpClient built
	 * here, in milliseconds.
	 */
	private final int TIMEOUT = 15000;//超时时间
	/**
	 * Set to true at the start of every fetch and to false only by stopVNaviThread. The catch
	 * blocks send a network-failure message only while it is still true, so a fetch that was
	 * stopped does not also report a network error.
	 */
	private boolean isStopThread = true;
	private Handler m_Handler = null;
	/**
	 * Replaced by a new client at the start of each HttpClient fetch and set to null by
	 * stopVNaviThread. The hc == null checks inside the fetch methods are how a stop that lands
	 * mid-request ends the download early.
	 */
	HttpClient hc = null;

	/**
	 * Holds the navigation response bytes after a successful fetch and is null after a failure or
	 * a stop. On success its length equals the number of bytes read, because the read is followed
	 * by a trim step.
	 */
	public byte[] pbRes = null;
	public int dataLength = 0;
	/**
	 * Holds the route-name response bytes. Unlike pbRes it is not trimmed, so its length is the
	 * grown buffer capacity (8192 plus a multiple of 4096) and not the count of bytes received.
	 */
	public byte[] routeName = null;
	/**
	 * False while a fetch is running. It becomes true after stopVNaviThread, and after a failure
	 * in the route-name methods and in the java.net methods.
	 */
	public boolean stopState = false;

	// 环境初始化
	public VNaviThread() {
		isStopThread = true;
	}

	// 停止服务
	public void stopVNaviThread() {
		// Clearing the results first means a caller that polls pbRes or routeName after a stop
		// sees null rather than partial data.
		pbRes = null;
		stopState = true;
		routeName = null;
		isStopThread = false;
		if (hc != null) {
			// Shutting down the connection manager makes an in-progress execute or stream read
			// fail, which sends the running fetch into its catch block. Because isStopThread is
			// already false, that block stays silent.
			hc.getConnectionManager().shutdown();
		}
		hc = null;
		// m_Handler is non-null only between the start of a fetch and its finally block, so the
		// cancel message is sent only when a fetch is actually in progress.
		if (m_Handler != null) {
			m_Handler.sendMessage(m_Handler.obtainMessage(
					VNInterface.NAVI_CB_TYPE_PATH,
					VNInterface.NAVI_PATHFIND_CANCELED, -1));
		}
	}

	/**
	 * Fetches navigation data with a GET to GetDataAddress(serverAddr) + url_xml and stores the
	 * body in pbRes. A thrown request or a status of 400 or more falls back to onLineNaviData_URL
	 * with the same full URL. A failure after the response arrives nulls pbRes and sends
	 * NAVI_PATHFIND_NETWORK. The Handler parameter is used for messages, and it is also kept in
	 * m_Handler so stopVNaviThread can reach it.
	 */
	public void onLineNaviData(String url_xml, boolean is_Overall, Handler Handler,String serverAddr) {
		// Resetting to true here undoes any earlier stop, so failures of this new fetch are
		// reported again.
		isStopThread = true;
		if (pbRes != null) {
			pbRes = null;
		}
		stopState = false;
		m_Handler = Handler;
		// 定义两个功能：
		// 1、第一个功能为，请求设置超时：
		// 2、第二个功能为，接收设置超时 ：
		BasicHttpParams httpParams = new BasicHttpParams();
		// The connection timeout bounds how long the TCP connect may take. The socket timeout
		// bounds each wait for data while reading the response.
		HttpConnectionParams.setConnectionTimeout(httpParams,
				TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);

		hc = new DefaultHttpClient(httpParams);
		try {
			// The flow record opened here is closed in the finally block with the same URL string,
			// so both calls must build it identically.
			if (NaviConfigInterface.getInterface().GetSQL_boolean(
					NaviConfigInterface.SQL.NeedFlowCount)) {
				NaviManager.getInstance()
						.getFlowCount()
						.addRecord(
								GetDataAddress(is_Overall,serverAddr)
										+ url_xml, false, true);
			}
			VLogInterface.getInterface()
					.LogAdd(
							"HttpClient Net VNaviThread url = "
									+ GetDataAddress(is_Overall,serverAddr)
									+ url_xml);
			Log.d("navidev", "url="+GetDataAddress(is_Overall,serverAddr)+url_xml);
			HttpGet get = new HttpGet(GetDataAddress(is_Overall,serverAddr)
					+ url_xml);
			

			InputStream is = null;
			try {
				get.addHeader("user-agent", HttpHelper.userAgent);
				get.addHeader("x-up-devcap-appinfo", HttpHelper.appInfo);
				get.addHeader("client_info", URLEncoder.encode(Build.MODEL));
				// stopVNaviThread may have cleared hc since it was created. Returning here still
				// runs the finally block, which clears m_Handler and closes the flow record.
				if(hc==null){
					return;
				}
				HttpResponse response = hc.execute(get);
				// Only 4xx and 5xx trigger the fallback. Any lower status, including redirects
				// that the client does not follow, is read as data.
				if (response.getStatusLine().getStatusCode() >= 400) {
					onLineNaviData_URL(GetDataAddress(is_Overall,serverAddr)
							+ url_xml, Handler);
					return;
				}
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
			}catch(Exception e){
				
				// On the fallback path the java.net method fills pbRes and sends its own failure
				// messages. This method then returns without a message of its own, and its finally
				// still shuts hc down.
				onLineNaviData_URL(GetDataAddress(is_Overall,serverAddr)
						+ url_xml, Handler);
				e.printStackTrace();
				return;
			}
			// If a stop happened while execute was returning, the response is dropped and pbRes
			// stays null.
			if(hc==null){
				pbRes = null;
				return;
			}	
			InputStream isZip = null;
			// A DZIP value of "0" means the body is plain bytes. Any other value wraps the stream
			// in GZIPInputStream, which throws on a body without a gzip header and lands in the
			// outer catch.
			if (NaviConfigInterface.getInterface().GetSQL_String(
					NaviConfigInterface.SQL.DZIP).equals("0")) {
				isZip = new BufferedInputStream(is, 8192);
			} else {
				isZip = new GZIPInputStream(is);
			}
			// The read loop keeps sum as the count of bytes stored so far and nSumLength as the
			// current capacity of pbRes. Because it grows before the free space reaches zero,
			// every read asks for at least one byte.
			int sum = 0;
			pbRes = new byte[8192];
			// A read may return fewer bytes than requested. The loop keeps reading until read
			// returns -1 at the end of the stream.
			int len = isZip.read(pbRes, 0, 8192);
			int nSumLength = 8192;
			while (len != -1) {
				sum += len;
				// Example: for a 10000-byte body, the first read fills 8192 and capacity becomes
				// 12288. The next read appends 1808 bytes at offset 8192, sum becomes 10000, and
				// the following read returns -1.
				if (sum >= nSumLength) {
					nSumLength += 4096;
					byte[] resTemp = new byte[nSumLength];
					ByteBuffer byteBuffer = ByteBuffer.wrap(resTemp);
					byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
					byteBuffer.put(pbRes, 0, sum);
					pbRes = resTemp;
				}
				// The read starts at offset sum and is limited to the free space, so the bytes
				// already stored are never overwritten.
				len = isZip.read(pbRes, sum, nSumLength - sum);
			}
			if(pbRes==null){
				return;
			}
			// Trims the buffer to exactly sum bytes. In the 10000-byte example, the 12288-byte
			// array becomes a 10000-byte array. An empty body gives a zero-length pbRes, not null.
			if (sum < pbRes.length) {
				byte[] resTemp = new byte[sum];
				ByteBuffer byteBuffer = ByteBuffer.wrap(resTemp);
				byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
				byteBuffer.put(pbRes, 0, sum);
				pbRes = resTemp;
			}

			// available() is logged before the streams are closed, because calling it afterwards
			// could throw.
			VLogInterface.getInterface().LogAdd(
					"HttpClient Net VNaviThread url =  available = "
							+ is.available() + " pbRes = " + pbRes.length
							+ " bufferavailable = " + isZip.available());
			is.close();
			isZip.close();
		} catch (Exception e) {
			// Any exception, including an IO or gzip error during the read, leaves pbRes null so a
			// caller cannot use partial data.
			pbRes = null;
			VLogInterface.getInterface().LogAdd(
					" 导航计算结果 = 失败 ; 网络访问失败");
			if (isStopThread) {
				Handler.sendMessage(Handler.obtainMessage(
						VNInterface.NAVI_CB_TYPE_PATH,
						VNInterface.NAVI_PATHFIND_NETWORK, -1));
			}
			e.printStackTrace();

		}finally{
			
			// Clearing m_Handler here stops stopVNaviThread from sending a cancel message for a
			// fetch that has already finished.
			m_Handler = null;
			if (hc != null) {
				hc.getConnectionManager().shutdown();
			}
			// Closes the flow record opened at the start, on every exit path, including the early
			// returns.
			if (NaviConfigInterface.getInterface().GetSQL_boolean(
					NaviConfigInterface.SQL.NeedFlowCount)) {
				NaviManager.getInstance()
						.getFlowCount()
						.finishRecord(
								GetDataAddress(is_Overall,serverAddr)
										+ url_xml);
			}
		}
	}

	/**
	 * POSTs navigation data to GetURL(serverAddr). The body is data joined by getURLDataStr, and
	 * urlStr supplies the request headers and the urlType switch. A thrown request or any status
	 * other than 200 hands off to onLineNaviData_URL_Post with the unencrypted body, which redoes
	 * the urlType check itself. The response is read into pbRes in the same way as in
	 * onLineNaviData.
	 */
	public void onLineNaviDataPost(Map<String, String> urlStr, Map<String, String> data, Handler Handler,String serverAddr) {
		isStopThread = true;
		if (pbRes != null) {
			pbRes = null;
		}
		stopState = false;
		m_Handler = Handler;
		
		
		BasicHttpParams httpParams = new BasicHttpParams();  
        HttpConnectionParams.setConnectionTimeout(httpParams,TIMEOUT);  
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);  
        
		hc = new DefaultHttpClient(httpParams);
		
		HttpPost httpRequest = new HttpPost(GetURL(serverAddr));
		try {
			if (NaviConfigInterface.getInterface().GetSQL_boolean(
					NaviConfigInterface.SQL.NeedFlowCount)) {
				NaviManager.getInstance()
						.getFlowCount()
						.addRecord(GetURL(serverAddr), false,
								true);
			}
			
			
			
			// urlStr_String is null when data is null or empty. In that case no entity is set and
			// the POST goes out without a body.
			String urlStr_String = getURLDataStr(data);
			Log.d("navidev", " url = "+urlStr_String);
			Log.d("navidev", " url = "+getURLDataStr(urlStr));
			VLogInterface.getInterface().LogAdd(urlStr_String);
			
			if(!TextUtils.isEmpty(urlStr_String)){
				// Requires urlStr to hold a numeric "urlType". A missing or non-numeric value
				// throws during parsing and is reported through the outer catch as a network
				// failure. A value of 1 sends the body encrypted with DesCrypto's default key, and
				// any other number sends it as plain text.
				if (Integer.parseInt(urlStr.get("urlType"))==1) {
					httpRequest.setEntity(new StringEntity(DesCrypto.encryptWithDefaultKey(urlStr_String)));
				}else{
					httpRequest.setEntity(new StringEntity(urlStr_String));	
				}	
			}
	
			HttpResponse response = null;				
			try {
				// The two client identity headers are added only when set, while the fields from
				// urlStr below are added as they are.
				if(HttpHelper.userAgent!=null){
					httpRequest.addHeader("User-Agent", HttpHelper.userAgent);	
				}
				if(HttpHelper.appInfo!=null){
					httpRequest.addHeader("x-up-devcap-appinfo", HttpHelper.appInfo);	
				}
				
				httpRequest.addHeader("client_info", URLEncoder.encode(Build.MODEL));
				// These headers copy entries from urlStr one for one. The map key "urlType" is
				// sent under the header name "urltype".
				httpRequest.addHeader("req", urlStr.get("req"));
				httpRequest.addHeader("platform", urlStr.get("platform"));
				httpRequest.addHeader("imsi", urlStr.get("imsi"));
				httpRequest.addHeader("mdn", urlStr.get("mdn"));
				httpRequest.addHeader("ip", urlStr.get("ip"));
				httpRequest.addHeader("netType", urlStr.get("netType"));
				httpRequest.addHeader("GZ", urlStr.get("GZ"));
				httpRequest.addHeader("DV", urlStr.get("DV"));
				httpRequest.addHeader("Edition", urlStr.get("Edition"));
				httpRequest.addHeader("naviVer", urlStr.get("naviVer"));
				httpRequest.addHeader("urltype", urlStr.get("urlType"));
				
			
				if(hc==null){
					return;
				}
				
				// The inner catch handles a failed execute. The outer catch covers exceptions from
				// the header and status steps. Both hand off to the java.net POST with the same
				// URL, body and headers.
				try {
					response = hc.execute(httpRequest);
				} catch (Exception e1) {
					e1.printStackTrace();
					onLineNaviData_URL_Post(GetURL(serverAddr) ,urlStr_String,urlStr, Handler);
					return;
				}	

		
				// Only an exact 200 is read as data here. Other 2xx codes and redirects also go to
				// the fallback.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					onLineNaviData_URL_Post(GetURL(serverAddr) ,urlStr_String,urlStr, Handler);
					return;
				}
			} catch (Exception e) {
				onLineNaviData_URL_Post(GetURL(serverAddr) ,urlStr_String,urlStr, Handler);
				e.printStackTrace();
				return;
			}
				
			// A stop that cleared hc after the response arrived drops the response instead of
			// reading it.
			if(hc==null){
				pbRes = null;
				return;
			}	
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			// A null content stream means there is no body to read. pbRes stays null and no
			// message is sent.
			if(is==null){
				return;
			}
			InputStream isZip = null;
			if (NaviConfigInterface.getInterface().GetSQL_String(
					NaviConfigInterface.SQL.DZIP).equals("0")) {
				isZip = new BufferedInputStream(is, 8192);
			} else {
				isZip = new GZIPInputStream(is);
			}
			// The buffer grows and is trimmed exactly as in onLineNaviData. For example, a
			// 20000-byte body grows the capacity from 8192 to 12288, 16384 and 20480, then pbRes
			// is trimmed to 20000.
			int sum = 0;
			pbRes = new byte[8192];
			int len = isZip.read(pbRes, 0, 8192);
			int nSumLength = 8192;
			while (len != -1) {
				sum += len;
				if (sum >= nSumLength) {
					nSumLength += 4096;
					byte[] resTemp = new byte[nSumLength];
					ByteBuffer byteBuffer = ByteBuffer.wrap(resTemp);
					byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
					byteBuffer.put(pbRes, 0, sum);
					pbRes = resTemp;
				}
				len = isZip.read(pbRes, sum, nSumLength - sum);
			}
			if(pbRes==null){
				return;
			}
			if (sum < pbRes.length) {
				byte[] resTemp = new byte[sum];
				ByteBuffer byteBuffer = ByteBuffer.wrap(resTemp);
				byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
				byteBuffer.put(pbRes, 0, sum);
				pbRes = resTemp;
			}

			VLogInterface.getInterface().LogAdd(
					"HttpClient Net VNaviThread url =  available = "
							+ is.available() + " pbRes = " + pbRes.length
							+ " bufferavailable = " + isZip.available());
			is.close();
			isZip.close();
		} catch (Exception e) {
			pbRes = null;
			VLogInterface.getInterface().LogAdd(
					" 导航计算结果 = 失败 ; 网络访问失败");
			if (isStopThread) {
				Handler.sendMessage(Handler.obtainMessage(
						VNInterface.NAVI_CB_TYPE_PATH,
						VNInterface.NAVI_PATHFIND_NETWORK, -1));
			}
			e.printStackTrace();

		}finally{
			
				m_Handler = null;
			if (hc != null) {
				hc.getConnectionManager().shutdown();
			}
			if (NaviConfigInterface.getInterface().GetSQL_boolean(
					NaviConfigInterface.SQL.NeedFlowCount)) {
				NaviManager.getInstance()
						.getFlowCount()
						.finishRecord(GetURL(serverAddr));
			}
		}
	}

	/**
	 * Fetches route-name data with a GET to GetVoiceAddress(serverAddr) + url_str into routeName.
	 * A status of 400 or more, or a thrown request, falls back to onLineRouteName_URL with that
	 * full URL. No extra headers are added to this request.
	 */
	public void onLineRouteName(String url_str, Handler Handler,String serverAddr) {
		isStopThread = true;
		m_Handler = Handler;
		if (pbRes != null) {
			pbRes = null;
		}
		// A null url_str returns before any state is set, so stopState keeps its previous value
		// and nothing is sent to the Handler.
		if (url_str == null) {return;}
		stopState = false;
		// 定义两个功能：
		// 1、第一个功能为，请求设置超时：
		// 2、第二个功能为，接收设置超时 ：
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,
				TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
		
		hc = new DefaultHttpClient(httpParams);
		try {
			if (NaviConfigInterface.getInterface().GetSQL_boolean(
					NaviConfigInterface.SQL.NeedFlowCount)) {
				NaviManager.getInstance().getFlowCount()
						.addRecord(GetVoiceAddress(serverAddr) + url_str, false,
								true);
			}
			VLogInterface.getInterface().LogAdd(
					"HttpClient Net VNaviThread url = "
							+ GetVoiceAddress(serverAddr) + url_str);
			Log.d("navidev", "url="+GetVoiceAddress(serverAddr) + url_str);
			InputStream is = null;
			try {
				HttpGet get = new HttpGet(GetVoiceAddress(serverAddr)
						+ url_str);
				get.getParams().getParameter("true");

				if(hc==null){
					return;
				}
				HttpResponse response = hc.execute(get);
				// As in the navigation GET, only a status of 400 or more counts as a failure here.
				if (response.getStatusLine().getStatusCode() >= 400) {
					onLineRouteName_URL(GetVoiceAddress(serverAddr)
							+ url_str, Handler);
					return;
				}
				HttpEntity entity = response.getEntity();

				is = entity.getContent();
			} catch (Exception e) {
				// Clears routeName before the fallback, so a stale result cannot survive if the
				// fallback also fails.
				routeName = null;
				onLineRouteName_URL(GetVoiceAddress(serverAddr)
						+ url_str, Handler);
				e.printStackTrace();
				return;
			}
			// After a stop it nulls pbRes, not routeName. routeName still holds whatever was there
			// before, and in this method it is already null unless an earlier call filled it.
			if(hc==null){
				pbRes = null;
				return;
			}
			InputStream isZip = null;
			if (NaviConfigInterface.getInterface().GetSQL_String(
					NaviConfigInterface.SQL.DZIP).equals("0")) {
				isZip = new BufferedInputStream(is, 8192);
			} else {
				isZip = new GZIPInputStream(is);
			}
			int sum = 0;
			// The growth steps match the pbRes loop, but nothing trims the result afterwards. A
			// 100-byte body leaves an 8192-byte routeName whose first 100 bytes are the data.
			routeName = new byte[8192];
			int len = isZip.read(routeName, 0, 8192);
			int nSumLength = 8192;
			while (len != -1) {
				sum += len;
				if (sum >= nSumLength) {
					nSumLength += 4096;
					byte[] resTemp = new byte[nSumLength];
					ByteBuffer byteBuffer = ByteBuffer.wrap(resTemp);
					byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
					byteBuffer.put(routeName, 0, sum);
					routeName = resTemp;
				}
				len = isZip.read(routeName, sum, nSumLength - sum);
			}

			// routeName was just allocated here, so this check does not fail. The log line that
			// follows records its capacity and not the number of bytes received.
			if(routeName==null){
				return;
			}
			VLogInterface.getInterface().LogAdd(
					"HttpClient Net VNaviThread RouteName url =  available = "
							+ is.available() + " routeName = "
							+ routeName.length + " bufferavailable = "
							+ isZip.available());
			is.close();
			isZip.close();
		} catch (Exception e) {
			routeName = null;
			// The route-name methods mark the fetch as ended on failure. The navigation GET and
			// POST leave stopState false in the same case.
			stopState = true;
			VLogInterface.getInterface().LogAdd(
					" 导航计算结果 = 失败 ; 网络访问失败");
			if (isStopThread) {
				Handler.sendMessage(Handler.obtainMessage(
						VNInterface.NAVI_CB_TYPE_PATH,
						VNInterface.NAVI_PATHFIND_NETWORK, -1));
			}
			e.printStackTrace();

		}finally{
			m_Handler= null;
			if (hc != null) {
				hc.getConnectionManager().shutdown();
			}
			if (NaviConfigInterface.getInterface().GetSQL_boolean(
					NaviConfigInterface.SQL.NeedFlowCount)) {
				NaviManager.getInstance().getFlowCount()
						.finishRecord(GetVoiceAddress(serverAddr) + url_str);
				}
		}
	}
	
	/**
	 * POSTs to GetURL(serverAddr) with a body made by passing url_str through
	 * DesCrypto.decryptWithDefaultKey. The flow record and log entries use
	 * GetVoiceAddress(serverAddr) + url_str, and any request or status failure falls back to the
	 * route-name GET on that voice address. The response goes into routeName, unlike the pbRes of
	 * the navigation methods.
	 */
	public void onLineRouteNamePost(String url_str, Handler Handler,String serverAddr) {
		isStopThread = true;
		m_Handler = Handler;
		if (pbRes != null) {
			pbRes = null;
		}
		if (url_str == null) {return;}
		stopState = false;
		
		BasicHttpParams httpParams = new BasicHttpParams();  
	    HttpConnectionParams.setConnectionTimeout(httpParams,TIMEOUT);  
	    HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT); 
	    
	    hc = new DefaultHttpClient(httpParams);
	    HttpPost httpRequest = new HttpPost(GetURL(serverAddr));
	    try{
	    	if (NaviConfigInterface.getInterface().GetSQL_boolean(
					NaviConfigInterface.SQL.NeedFlowCount)) {
				NaviManager.getInstance().getFlowCount()
						.addRecord(GetVoiceAddress(serverAddr) + url_str, false,
								true);
			}
			VLogInterface.getInterface().LogAdd(
					"HttpClient Net VNaviThread url = "
							+ GetVoiceAddress(serverAddr) + url_str);
			
			Log.d("navidev", "url="+GetVoiceAddress(serverAddr) + url_str);
			if(!TextUtils.isEmpty(url_str)){
				// An empty url_str sends no entity. A null url_str has already returned above.
				httpRequest.setEntity(new StringEntity(DesCrypto.decryptWithDefaultKey(url_str)));
			}
			
			// Like the other hc checks, this lets a stop that came in before execute end the call,
			// and the finally block still runs.
			if(hc==null){
				return;
			}
			HttpResponse response = null;				
			try {
				try {
					response = hc.execute(httpRequest);
				} catch (Exception e1) {
					// Unlike the outer catch, this path does not clear routeName before falling
					// back. The fallback clears pbRes but overwrites routeName only once it reads
					// new data or fails.
					onLineRouteName_URL(GetVoiceAddress(serverAddr)
					+ url_str, Handler);
					return;
				}	

		
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					onLineRouteName_URL(GetVoiceAddress(serverAddr)
					+ url_str, Handler);
					return;
				}
			} catch (Exception e) {
				// The fallback builds a GET on the voice address, so the POST body is not resent.
				routeName = null;
				onLineRouteName_URL(GetVoiceAddress(serverAddr)
				+ url_str, Handler);
				e.printStackTrace();
				return;
			}
				
			if(hc==null){
				pbRes = null;
				return;
			}	
					
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			InputStream isZip = null;
			if (NaviConfigInterface.getInterface().GetSQL_String(
					NaviConfigInterface.SQL.DZIP).equals("0")) {
				isZip = new BufferedInputStream(is, 8192);
			} else {
				isZip = new GZIPInputStream(is);
			}
			int sum = 0;
			// Same grow-without-trim read as onLineRouteName. The length of routeName is a
			// capacity, not a byte count.
			routeName = new byte[8192];
			int len = isZip.read(routeName, 0, 8192);
			int nSumLength = 8192;
			while (len != -1) {
				sum += len;
				if (sum >= nSumLength) {
					nSumLength += 4096;
					byte[] resTemp = new byte[nSumLength];
					ByteBuffer byteBuffer = ByteBuffer.wrap(resTemp);
					byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
					byteBuffer.put(routeName, 0, sum);
					routeName = resTemp;
				}
				len = isZip.read(routeName, sum, nSumLength - sum);
			}

			if(routeName==null){
				return;
			}
			VLogInterface.getInterface().LogAdd(
					"HttpClient Net VNaviThread RouteName url =  available = "
							+ is.available() + " routeName = "
							+ routeName.length + " bufferavailable = "
							+ isZip.available());
			is.close();
			isZip.close();
	    }catch(Exception e){
	    	// Any read or gzip error leaves routeName null and marks the fetch as stopped before
	    	// the network-failure message is sent.
	    	routeName = null;
			stopState = true;
			VLogInterface.getInterface().LogAdd(
					" 导航计算结果 = 失败 ; 网络访问失败");
			if (isStopThread) {
				Handler.sendMessage(Handler.obtainMessage(
						VNInterface.NAVI_CB_TYPE_PATH,
						VNInterface.NAVI_PATHFIND_NETWORK, -1));
			}
			e.printStackTrace();
	    }finally{
	    	
			m_Handler= null;
			if (hc != null) {
				hc.getConnectionManager().shutdown();
			}
			if (NaviConfigInterface.getInterface().GetSQL_boolean(
					NaviConfigInterface.SQL.NeedFlowCount)) {
				NaviManager.getInstance().getFlowCount()
						.finishRecord(GetVoiceAddress(serverAddr) + url_str);
				}
		}
	}

	/**
	 * The java.net fallback for navigation GETs. It opens url_xml with URL.openConnection, which
	 * sends no custom headers, and reads the body into pbRes with the same grow-and-trim loop. It
	 * has no hc, so stopVNaviThread cannot interrupt it by shutting down the client, and it has no
	 * 4xx check of its own. For HTTP URLs, getInputStream throws on error statuses, which the
	 * inner catch reports.
	 */
	public void onLineNaviData_URL(String url_xml, Handler Handler) {
		isStopThread = true;
		m_Handler = Handler;
		if (pbRes != null) {
			pbRes = null;
		}
		stopState = false;

		try {
			if (NaviConfigInterface.getInterface().GetSQL_boolean(
					NaviConfigInterface.SQL.NeedFlowCount)) {
				NaviManager.getInstance().getFlowCount().addRecord(url_xml, false,
						true);
			}
			VLogInterface.getInterface().LogAdd(
					"URL Net VNaviThread url = " + url_xml);

			// A malformed URL throws MalformedURLException here, which the outer catch reports as
			// a network failure.
			URL poUrl = new URL(url_xml);
			Log.d("navidev", "url="+url_xml);
			if (poUrl == null) {
				Handler.sendMessage(Handler.obtainMessage(
						VNInterface.NAVI_CB_TYPE_PATH,
						VNInterface.NAVI_PATHFIND_NETWORK, -1));
			}
			// openConnection does not connect yet. The connection is made when getInputStream is
			// called below.
			URLConnection urlConnection = poUrl.openConnection();
			InputStream is = null;
			try {
				urlConnection.setDoInput(true);
				urlConnection.setDoOutput(false);
				is = urlConnection.getInputStream();
			} catch (Exception e) {
				// This failure message is sent without checking isStopThread, so a stop during
				// connect can send both a cancel and a network failure.
				pbRes = null;
				stopState = true;
				VLogInterface.getInterface().LogAdd(
						" 导航计算结果 = 失败 ; 网络访问失败");
				Handler.sendMessage(Handler.obtainMessage(
						VNInterface.NAVI_CB_TYPE_PATH,
						VNInterface.NAVI_PATHFIND_NETWORK, -1));
				e.printStackTrace();
				return;
			}
			InputStream isZip = null;
			if (NaviConfigInterface.getInterface().GetSQL_String(
					NaviConfigInterface.SQL.DZIP).equals("0")) {
				isZip = new BufferedInputStream(is, 8192);
			} else {
				isZip = new GZIPInputStream(is);
			}
			int sum = 0;
			// Same grow-and-trim read as onLineNaviData. A 5000-byte body fits in the first 8192
			// bytes and is trimmed to 5000.
			pbRes = new byte[8192];
			int len = isZip.read(pbRes, 0, 8192);
			int nSumLength = 8192;
			while (len != -1) {
				sum += len;
				if (sum >= nSumLength) {
					nSumLength += 4096;
					byte[] resTemp = new byte[nSumLength];
					ByteBuffer byteBuffer = ByteBuffer.wrap(resTemp);
					byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
					byteBuffer.put(pbRes, 0, sum);
					pbRes = resTemp;
				}
				len = isZip.read(pbRes, sum, nSumLength - sum);
			}
			if(pbRes==null){
				return;
			}
			if (sum < pbRes.length) {
				byte[] resTemp = new byte[sum];
				ByteBuffer byteBuffer = ByteBuffer.wrap(resTemp);
				byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
				byteBuffer.put(pbRes, 0, sum);
				pbRes = resTemp;
			}

			VLogInterface.getInterface().LogAdd(
					"URL Net VNaviThread url =  available = "
							+ is.available() + " pbRes = " + pbRes.length
							+ " bufferavailable = " + isZip.available());
			is.close();
			isZip.close();
		} catch (Exception e) {
			// Failures after the stream opens clear pbRes. Unlike the HttpClient version, this
			// also sets stopState.
			pbRes = null;
			stopState = true;
			VLogInterface.getInterface().LogAdd(
					" 导航计算结果 = 失败 ; 网络访问失败");
			if (isStopThread) {
				Handler.sendMessage(Handler.obtainMessage(
						VNInterface.NAVI_CB_TYPE_PATH,
						VNInterface.NAVI_PATHFIND_NETWORK, -1));
			}
			e.printStackTrace();
		}finally{
			// No client needs shutting down here. Clearing m_Handler ends the window in which
			// stopVNaviThread sends a cancel message.
			m_Handler = null;
			if (NaviConfigInterface.getInterface().GetSQL_boolean(
					NaviConfigInterface.SQL.NeedFlowCount)) {
				NaviManager.getInstance().getFlowCount().finishRecord(url_xml);
			}
		}
	}

	/**
	 * The java.net fallback for navigation POSTs. It encrypts body when urlStr's "urlType" is 1,
	 * sends the same headers as onLineNaviDataPost, and reads the reply into pbRes with the
	 * grow-and-trim loop. The body passed in is expected to be unencrypted, since the encryption
	 * happens here.
	 */
	public void onLineNaviData_URL_Post(String url_xml,String body,Map<String, String> urlStr,Handler Handler) {
		isStopThread = true;
		m_Handler = Handler;
		if (pbRes != null) {
			pbRes = null;
		}
		stopState = false;

		try {
			if (NaviConfigInterface.getInterface().GetSQL_boolean(
					NaviConfigInterface.SQL.NeedFlowCount)) {
				NaviManager.getInstance().getFlowCount().addRecord(url_xml, false,
						true);
			}

			VLogInterface.getInterface().LogAdd(
					"URL Net VNaviThread url = " + url_xml);

			URL poUrl = new URL(url_xml);
			Log.d("navidev", "url="+url_xml);
			if (poUrl == null) {
				Handler.sendMessage(Handler.obtainMessage(
						VNInterface.NAVI_CB_TYPE_PATH,
						VNInterface.NAVI_PATHFIND_NETWORK, -1));
			}

			HttpURLConnection  conn =  (HttpURLConnection ) poUrl.openConnection();
			// setRequestMethod and setDoOutput must come before getOutputStream. Once the output
			// stream is opened, the request is committed and its method can no longer change.
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			
			// The urlType check runs only for a non-empty body and throws on a missing or
			// non-numeric value. A null or empty body becomes "" so the write below has something
			// to send.
			if (!TextUtils.isEmpty(body)) {
				if (Integer.parseInt(urlStr.get("urlType"))==1) {
					body = DesCrypto.encryptWithDefaultKey(body);
				}
			}else{
				body = "";
			}
			
			// Every request property has to be added before getOutputStream, because after the
			// connection starts, adding properties throws IllegalStateException.
			conn.addRequestProperty("User-Agent", HttpHelper.userAgent);
			conn.addRequestProperty("x-up-devcap-appinfo", HttpHelper.appInfo);
			conn.addRequestProperty("client_info", URLEncoder.encode(Build.MODEL));
			
			conn.addRequestProperty("req", urlStr.get("req"));
			conn.addRequestProperty("platform", urlStr.get("platform"));
			conn.addRequestProperty("imsi", urlStr.get("imsi"));
			conn.addRequestProperty("mdn", urlStr.get("mdn"));
			conn.addRequestProperty("ip", urlStr.get("ip"));
			conn.addRequestProperty("netType", urlStr.get("netType"));
			conn.addRequestProperty("GZ", urlStr.get("GZ"));
			conn.addRequestProperty("DV", urlStr.get("DV"));
			conn.addRequestProperty("Edition", urlStr.get("Edition"));
			conn.addRequestProperty("naviVer", urlStr.get("naviVer"));
			conn.addRequestProperty("urltype", urlStr.get("urlType"));
			
			// The body is encoded with the platform default charset and sent whole. The request
			// goes out once the output stream is closed and the input stream is asked for.
			byte[] buffer = body.toString().getBytes();
			conn.getOutputStream().write(buffer, 0, buffer.length);
			conn.getOutputStream().flush();
			conn.getOutputStream().close();
			
			// getInputStream throws for HTTP error statuses, so a non-2xx reply is reported here
			// as a network failure, without checking isStopThread.
			DataInputStream is = null;
			try {
				is = new DataInputStream(conn.getInputStream());
				
			} catch (Exception e) {
				pbRes = null;
				stopState = true;
				VLogInterface.getInterface().LogAdd(
						" 导航计算结果 = 失败 ; 网络访问失败");
				Handler.sendMessage(Handler.obtainMessage(
						VNInterface.NAVI_CB_TYPE_PATH,
						VNInterface.NAVI_PATHFIND_NETWORK, -1));
				e.printStackTrace();
				return;
			}
			InputStream isZip = null;
			if (NaviConfigInterface.getInterface().GetSQL_String(
					NaviConfigInterface.SQL.DZIP).equals("0")) {
				isZip = new BufferedInputStream(is, 8192);
			} else {
				isZip = new GZIPInputStream(is);
			}
			// Same grow-and-trim loop. An empty reply leaves pbRes as a zero-length array.
			int sum = 0;
			pbRes = new byte[8192];
			int len = isZip.read(pbRes, 0, 8192);
			int nSumLength = 8192;
			while (len != -1) {
				sum += len;
				if (sum >= nSumLength) {
					nSumLength += 4096;
					byte[] resTemp = new byte[nSumLength];
					ByteBuffer byteBuffer = ByteBuffer.wrap(resTemp);
					byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
					byteBuffer.put(pbRes, 0, sum);
					pbRes = resTemp;
				}
				len = isZip.read(pbRes, sum, nSumLength - sum);
			}
			if(pbRes==null){
				return;
			}
			if (sum < pbRes.length) {
				byte[] resTemp = new byte[sum];
				ByteBuffer byteBuffer = ByteBuffer.wrap(resTemp);
				byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
				byteBuffer.put(pbRes, 0, sum);
				pbRes = resTemp;
			}

			VLogInterface.getInterface().LogAdd(
					"URL Net VNaviThread url =  available = "
							+ is.available() + " pbRes = " + pbRes.length
							+ " bufferavailable = " + isZip.available());
			is.close();
			isZip.close();
		} catch (Exception e) {
			pbRes = null;
			stopState = true;
			VLogInterface.getInterface().LogAdd(
					" 导航计算结果 = 失败 ; 网络访问失败");
			if (isStopThread) {
				Handler.sendMessage(Handler.obtainMessage(
						VNInterface.NAVI_CB_TYPE_PATH,
						VNInterface.NAVI_PATHFIND_NETWORK, -1));
			}
			e.printStackTrace();
		}finally{
			
			m_Handler = null;
			if (NaviConfigInterface.getInterface().GetSQL_boolean(
					NaviConfigInterface.SQL.NeedFlowCount)) {
				NaviManager.getInstance().getFlowCount().finishRecord(url_xml);
			}
		}
	}

	/**
	 * The java.net fallback for route-name GETs. It reads url_str into routeName with the
	 * untrimmed growth loop, and unlike the navigation fallback it checks isStopThread before
	 * reporting a connect failure.
	 */
	public void onLineRouteName_URL(String url_str, Handler Handler) {
		isStopThread = true;
		m_Handler = Handler;
		if (pbRes != null) {
			pbRes = null;
		}
		// A null url_str returns after pbRes is cleared and the Handler stored, but before any
		// flow record is opened, and the finally block is skipped.
		if (url_str == null) {
			return;
		}
		stopState = false;

		try {
			if (NaviConfigInterface.getInterface().GetSQL_boolean(
					NaviConfigInterface.SQL.NeedFlowCount)) {
				NaviManager.getInstance().getFlowCount().addRecord(url_str,
						false, true);
			}
			// A malformed url_str throws here and goes to the outer catch, which nulls routeName
			// and sends a network failure if no stop occurred.
			URL sUrl = new URL(url_str);
			VLogInterface.getInterface().LogAdd(
					"URL Net VNaviThread url = " + url_str);
			Log.d("navidev", "url="+url_str);
			if (sUrl == null) {
				Handler.sendMessage(Handler.obtainMessage(
						VNInterface.NAVI_CB_TYPE_PATH,
						VNInterface.NAVI_PATHFIND_NETWORK, -1));
			}
			URLConnection urlConnection = sUrl.openConnection();
			InputStream is = null;
			try {
				urlConnection.setDoInput(true);
				urlConnection.setDoOutput(false);
				is = urlConnection.getInputStream();
			} catch (Exception e) {
				// Clears routeName and marks the fetch ended. The message is suppressed when
				// stopVNaviThread has already sent a cancel.
				routeName = null;
				stopState = true;
				VLogInterface.getInterface().LogAdd(
						" 导航计算结果 = 失败 ; 网络访问失败");
				if (isStopThread) {
					Handler.sendMessage(Handler.obtainMessage(
							VNInterface.NAVI_CB_TYPE_PATH,
							VNInterface.NAVI_PATHFIND_NETWORK, -1));
				}
				e.printStackTrace();
				return;
			}
			InputStream isZip = null;
			if (NaviConfigInterface.getInterface().GetSQL_String(
					NaviConfigInterface.SQL.DZIP).equals("0")) {
				isZip = new BufferedInputStream(is, 8192);
			} else {
				isZip = new GZIPInputStream(is);
			}
			int sum = 0;
			// As in the other route-name reads, routeName ends with a capacity of 8192 plus some
			// multiple of 4096, and only its first sum bytes hold the data.
			routeName = new byte[8192];
			int len = isZip.read(routeName, 0, 8192);
			int nSumLength = 8192;
			while (len != -1) {
				sum += len;
				if (sum >= nSumLength) {
					nSumLength += 4096;
					byte[] resTemp = new byte[nSumLength];
					ByteBuffer byteBuffer = ByteBuffer.wrap(resTemp);
					byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
					byteBuffer.put(routeName, 0, sum);
					routeName = resTemp;
				}
				len = isZip.read(routeName, sum, nSumLength - sum);
			}
			if(routeName==null){
				return;
			}
			VLogInterface.getInterface().LogAdd(
					"URL Net VNaviThread RouteName url =  available = "
							+ is.available() + " routeName = "
							+ routeName.length + " bufferavailable = "
							+ isZip.available());
			is.close();
			isZip.close();
		} catch (Exception e) {
			routeName = null;
			stopState = true;
			VLogInterface.getInterface().LogAdd(
					" 导航计算结果 = 失败 ; 网络访问失败");
			if (isStopThread) {
				Handler.sendMessage(Handler.obtainMessage(
						VNInterface.NAVI_CB_TYPE_PATH,
						VNInterface.NAVI_PATHFIND_NETWORK, -1));
			}
			e.printStackTrace();
		}finally{
			m_Handler = null;
			if (NaviConfigInterface.getInterface().GetSQL_boolean(
					NaviConfigInterface.SQL.NeedFlowCount)) {
				NaviManager.getInstance().getFlowCount().finishRecord(url_str);
			}
		}
	}

	// 服务器地址
	public String GetDataAddress(boolean bAll,String serverAddr) {
		// The returned base ends in "platform=", so the url_xml appended by callers continues that
		// query parameter. The bAll argument does not change the result.
		if(serverAddr!=null){
			return serverAddr+ "/VNavi4WD?req=true&platform=";
		}else{
			return "http://platform.navi.example/NaviTransferDemo/VNavi4WD?req=true&platform=";
		}	
	}

	// 语音服务器地址
	public String GetVoiceAddress(String serverAddr) {
		// The returned base ends in "qid=", so url_str from the route-name callers becomes that
		// parameter's value.
		if(serverAddr!=null){
			return serverAddr + "/VNaviProxy?qid=";
		}else{
			return "http://engine.navi.example/androidnavi/VNaviProxy?qid=";
		}
	}

	/**
	 * No null check here: string concatenation turns a null serverAddr into the text
	 * "null/VNavi4WD", which only fails once it is used as a URL.
	 */
	public String GetURL(String serverAddr) {
		return serverAddr + "/VNavi4WD";
	}
	
	/**
	 * Joins the entries as key=value pairs separated by "&", in the map's iteration order. Keys
	 * and values are not URL-encoded. Example: a map iterating a=1 then b=2 gives "a=1&b=2".
	 */
	public String getURLDataStr(Map<String, String> urlStr){
		// Returns null for a null or empty map. The POST caller relies on this through
		// TextUtils.isEmpty to skip setting the entity.
		if(urlStr!=null && urlStr.size()>0){
			StringBuffer strBuf = new StringBuffer();  
			int i = 0;  
			for(Map.Entry<String, String> entry : urlStr.entrySet()){  
			Object key = entry.getKey();  
			Object val = entry.getValue();  
			// The counter i leaves the "&" off the first pair only. A null value appears as the
			// text "null".
			if(i == 0){  
			 strBuf.append(key + "=" + val);  
			}else{  
			 strBuf.append("&" + key + "=" + val);  
			}  
			i++;  
			} 
			return strBuf.toString();
		}
		return null;
	}
	
	
}
