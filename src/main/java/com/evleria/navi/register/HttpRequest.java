/*
 * Fetches the order information before the buy screen and keeps it in static fields that
 * BuyActivity and BuyThread read later. RequestInfo() calls getHttp. getHttp resolves the phone
 * number from Constant.mdn or through getHttpTel, then requests the order info and parses
 * ProductId and userMsg from the '$'-delimited reply. RequestInfo reduces that reply to a
 * one-character LTYPE code. IntentApnSetting supplies the settings screen that the failure dialogs
 * open.
 */
package com.evleria.navi.register;

import android.content.Intent;

import com.evleria.R;
import com.evleria.navi.Constant;
import com.evleria.navi.MainInfo;
import com.evleria.navi.OpDB;
import com.evleria.onenavi.MainPage;
import com.evleria.tool.ApnHelper;
import com.evleria.tool.ApnInfo;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class HttpRequest {
	/**
	 * Read by BuyThread to build the order URL; reset to "" whenever getHttp throws.
	 */
	static String ProductId = "";
	 /**
	  * Last raw reply of getHttp, kept across calls.
	  */
	 static  String myString = "";
     /**
      * One-character result of RequestInfo(); BuyActivity chooses its second button from it.
      */
     static String RequestInfo = "";
     static String userMsg = "";

	public static String getHttp(String imsi) {
		try {
			String Tel = Constant.mdn;
			// A missing or empty cached number is looked up by IMSI.
			if( Tel == null ||  Tel.equals("") )
			{
				Tel = getHttpTel(imsi);
			}
			// A lookup answer of "null" skips the order request and returns "$LTYPE=1", so
			// RequestInfo reads code 1. An empty answer from a failed lookup passes through and is
			// cached.
			if (Tel.equals("null"))
				return "$LTYPE=1";
			Constant.mdn = Tel;
			URL url = new URL(Constant.domain_enavi_server
					+ "evleria_nmsc/GetOrderInfo?ID=60&flag=1");
			
			URLConnection urlConnection = null;
			ApnHelper mApnHelper = new ApnHelper(MainInfo.m_oContext);
			int type = mApnHelper.getNetWorkType();
			
			String proxy = null;
			ApnInfo apninfo = mApnHelper.getDefaultAPN();
			if( apninfo != null )
			{
				proxy = apninfo.getProxy();
			}		
			// 1: WiFi, no proxy
			if( type != 1 )
			{
				// The default APN's proxy only decides whether a proxy is used; the address and
				// port always come from the wap_proxy resources.
				if( proxy != null && !proxy.equals("") )
				{
					java.net.Proxy p = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(MainInfo.m_oContext.getString(R.string.wap_proxy), Integer.parseInt(MainInfo.m_oContext.getString(R.string.wap_proxy_port))));
					urlConnection = url.openConnection(p);
				}
				else
				{
					urlConnection = url.openConnection();							
				}
			}
			else
			{
				urlConnection = url.openConnection();
			}					
			urlConnection.setRequestProperty("user-agent", 
			MainInfo.m_oContext.getString(R.string.userAgent));
			urlConnection.setRequestProperty("x-up-devcap-appinfo", MainInfo.m_oContext.getString(R.string.appinfo));
			urlConnection.setRequestProperty("x-up-imsi",  imsi);
			urlConnection.setRequestProperty("x-up-calling-line-id", Tel);
			urlConnection.setRequestProperty("x-up-devcap-platform-id", MainPage.mobileType);
			urlConnection.setRequestProperty("x-up-devcap-brewlicense", "-1,-1,-1");
			InputStream is = urlConnection.getInputStream();
			int current = 0;
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			while ((current = is.read()) != -1) {
				baf.append((byte) current);
			}
			myString = new String(baf.toByteArray(), "UTF-8").trim();
			String s1 = "$PDCTID=";
			int s1_idx = myString.indexOf(s1);
			int l1 = s1.length();
			// Takes a fixed 21 characters after "$PDCTID=". On a shorter reply, substring throws
			// and the catch resets ProductId.
			ProductId = myString.substring(s1_idx + l1, s1_idx + l1 + 21);
			// Splits the reply on '$', takes segment index 2, and keeps the text between its first
			// and second '='. A reply that starts with '$' has an empty segment 0.
			userMsg = myString.split("\\$")[2].split("=")[1];
			is.close();
			return myString;
		} catch (Exception e) {
			ProductId = "";
			e.printStackTrace();
		}
		// After a failure this returns whatever myString held before: an earlier reply, or "".
		return myString;
	}
	/**
	 * Asks the mdn server for the number that belongs to the IMSI, choosing the proxy the same way
	 * as getHttp. Returns the trimmed body, or "" on any exception.
	 */
	public static String getHttpTel(String imsi) {
		String ret="";
		try {

			URL url = new URL(MainInfo.m_oContext.getString(R.string.mdn_server) + "sample/mdn.jsp?imsi=" + imsi);

			URLConnection urlConnection = null;
			ApnHelper mApnHelper = new ApnHelper(MainInfo.m_oContext);
			int type = mApnHelper.getNetWorkType();
			
			String proxy = null;
			ApnInfo apninfo = mApnHelper.getDefaultAPN();
			if( apninfo != null )
			{
				proxy = apninfo.getProxy();
			}		
			if( type != 1 )
			{
				if( proxy != null && !proxy.equals("") )
				{
					java.net.Proxy p = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(MainInfo.m_oContext.getString(R.string.wap_proxy), Integer.parseInt(MainInfo.m_oContext.getString(R.string.wap_proxy_port))));
					urlConnection = url.openConnection(p);
				}
				else
				{
					urlConnection = url.openConnection();							
				}
			}
			else
			{
				urlConnection = url.openConnection();
			}						
			InputStream is = urlConnection.getInputStream();
			int current = 0;
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			while ((current = is.read()) != -1) {
				baf.append((byte) current);
			}
			ret = new String(baf.toByteArray(), "UTF-8").trim();				
			is.close();
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	public static String RequestInfo()
	{
		String ret = "";
		
		ret = getHttp(Activation.imsi);
		String ResultCode = null;		
		int s1_idx, l1;
		if (ret == null || ret.length() <= 0)
		{
			ResultCode = "";
		}
		else
		{
			String s1 = "$LTYPE=";
			// The offset is fixed at 0, so the character at index 7 is taken: "$LTYPE=0$..." gives
			// "0".
			s1_idx = 0;
			l1 = s1.length();		
			ResultCode = ret.substring(s1_idx + l1, s1_idx + l1 + 1);
		}
		OpDB db = new OpDB(null);
		
		// A purchase recorded in the local database turns any non-empty server code into "1". An
		// empty code, meaning no reply, stays empty.
		if( db.isBuy() == 1 && !ResultCode.equals(""))
		{
			ResultCode = "1";
		}
		// Stored for BuyActivity.onCreate, which reads it.
		RequestInfo = ResultCode;
		
		return ResultCode;
	}
		/**
		 * Builds an Intent for the system APN settings with FLAG_ACTIVITY_CLEAR_TOP, or returns
		 * null if construction throws.
		 */
		public static Intent IntentApnSetting()
		{
			String sAction = "android.settings.APN_SETTINGS";
				Intent i = null;
				try
				{
				i = new Intent(sAction);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 

				}catch(Exception e)
				{
					i = null;
				}
				return i;
	}
}
