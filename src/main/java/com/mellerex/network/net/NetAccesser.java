/*
 * Posts gzip-compressed UTF-8 text over HTTP and caps the compressed bytes sent per calendar
 * month, keeping the running total in a FlowLimit through ActionStatService. postUrlRequest
 * measures the compressed size, checks or rolls over the month, configures the connection with
 * setProxy, writes the body, reads the reply with streamToString, then adds the size and saves the
 * total. Over the cap or on any exception it returns null.
 */
package com.mellerex.network.net;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.mellerex.network.db.ActionStatService;
import com.mellerex.network.model.FlowLimit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Properties;
import java.util.zip.GZIPOutputStream;

public final class NetAccesser {
	/**
	 * Monthly cap on compressed bytes sent: 3*1024*1024 = 3,145,728.
	 */
	private static final long MAX_SEND_FLOW = 3*1024*1024;
	private static final String TAG = NetAccesser.class.getSimpleName();
	private static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

	@SuppressWarnings("resource")
	public static String postUrlRequest(Context context,String url,String content){
		
		try {
			ActionStatService actionStatService = ActionStatService.getInstance(context);
			// Locking the shared service makes check, send and count update one step across
			// concurrent calls, so two posts cannot both pass a nearly full limit.
			synchronized (actionStatService) {
				byte[] contentBytes = content.getBytes("UTF-8");
				
				// Gzip size is measured up front so the limit is checked before any connection
				// opens.
				int size = getSizeByCompress(contentBytes);
				// Calendar.MONTH counts from 0, so +1 gives 1 to 12.
				int currentMonth  = Calendar.getInstance().get(Calendar.MONTH) + 1;
				//超过配置上限
				FlowLimit flowLimit = actionStatService.getFlowLimit();
				if(flowLimit == null){
					flowLimit = new FlowLimit();
					flowLimit.month = currentMonth;
					actionStatService.saveFlowLimit(flowLimit);
				} else {
					if(flowLimit.month == currentMonth){
						// Example: 3,100,000 already sent plus a 50,000-byte body gives 3,150,000,
						// over 3,145,728, so nothing is sent.
						if(flowLimit.flowValue + size > MAX_SEND_FLOW){
							return null;
						}
					}else{
						// New month restarts the count at zero; the reset is persisted only after
						// a successful send.
						flowLimit.month = currentMonth;
						flowLimit.flowValue = 0 ;
					}
				}
				
				URL u = new URL(url);
				HttpURLConnection uc = (HttpURLConnection)u.openConnection();
				uc.setConnectTimeout(15000);
				uc.setReadTimeout(15000);
				setProxy(context, uc);
				uc.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.16) Gecko/20110319 Firefox/3.6.16");
				uc.setRequestProperty("Connection", "Keep-Alive");
				uc.setDoInput(true);
				uc.setDoOutput(true);
				uc.setRequestMethod("POST");
				GZIPOutputStream dos = new GZIPOutputStream(uc.getOutputStream()); 
				dos.write(contentBytes);
				dos.flush();
				dos.close();
				
				String result = streamToString(uc.getInputStream(),"UTF-8");
				// 累计本月已发送的压缩后流量
				flowLimit.flowValue += size;
				// Reached only after the reply was read, so a failed post never uses up quota.
				actionStatService.updateFlowLimit(flowLimit);
				return result;
			}
		}catch(IOException e) {
			return null;
		}  catch (Exception e) {
			return null;
		}
	}
	
	
	/**
	 * When the preferred APN row names a proxy, sets JVM-wide http.proxyHost and http.proxyPort,
	 * affecting later connections too, and adds a Basic Proxy-Authorization header from the row's
	 * user and password.
	 */
	private static void setProxy(Context c,HttpURLConnection uc) {
		Cursor cur = null;
		try {
			ContentResolver resolver = c.getContentResolver();
			cur = resolver.query(PREFERRED_APN_URI, null, null, null, null);
			if (cur != null){
				cur.moveToFirst();
				String proxy = cur.getString(cur.getColumnIndex("proxy"));
				if (!TextUtils.isEmpty(proxy)){
					Properties prop = System.getProperties();  
					System.getProperties().put("proxySet", "true");
					prop.setProperty("http.proxyHost",cur.getString(cur.getColumnIndex("proxy")));  
					prop.setProperty("http.proxyPort",cur.getString(cur.getColumnIndex("port")));
					String authentication = cur.getString(cur.getColumnIndex("user")) + ":" + cur.getString(cur.getColumnIndex("password"));
					String authencodr = Base64.encode(authentication);
					uc.setRequestProperty("Proxy-Authorization", " Basic " + authencodr);
				}
				cur.close();
			}
		}  catch (Exception e) {
		}
	}
	/**
	 * 将输入流读取为字符串
	 */
	static String streamToString(InputStream inStream, String encoding) throws IOException { 
		if (inStream != null) {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream(); 
			byte[] tempBytes = new byte[1024]; 
			int count = -1; 
			while ((count = inStream.read(tempBytes)) != -1) { 
				outStream.write(tempBytes, 0, count); 
			} 
		
			// Decoding the whole buffer at once keeps multibyte characters split across 1024-byte
			// chunks intact.
			String content = new String(outStream.toByteArray(), encoding);
			inStream.close();
			outStream.close();
			return content;
		}
		return null;
	}
	
	/**
	 * Returns the gzip length, or 0 if compression fails, which then counts nothing toward the
	 * limit.
	 */
	static int getSizeByCompress(final byte[] contentBytes){
		
	    int size = 0;
	     try {
	    	 ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	    	 GZIPOutputStream dos = new GZIPOutputStream(byteArrayOutputStream); 
			 dos.write(contentBytes);
			 dos.flush();
			 dos.close();
			 byte[] bytes = byteArrayOutputStream.toByteArray();
			 size = bytes.length;
		} catch (Exception e) {
		}
		return size;
	}
}
