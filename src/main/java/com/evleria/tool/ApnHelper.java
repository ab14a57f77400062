/*
 * Reads and switches the phone's preferred mobile APN through the telephony carriers content
 * provider, and turns Wi-Fi on or off. changeApnType drives the main path: it checks the active
 * network type and reads the preferred APN through getDefaultAPN. If that APN's user does not
 * already start with the requested type, it looks up a carrier row matching the SIM's MCC, MNC,
 * operator numeric and target user name. It then writes that row's id as the preferred APN and
 * starts the mobile network feature. The SIM operator string is split into MCC (first three
 * characters) and MNC (the rest).
 */
package com.evleria.tool;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class ApnHelper
{
	/**
	 * Full carriers table, searched by selectApnInfo.
	 */
	private static final Uri CONTENT_URI = Uri.parse("content://telephony/carriers");
	/**
	 * Preferred-APN view, read by getDefaultAPN and updated by setDefaultApn.
	 */
	private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	private Context m_context;
	private ContentResolver m_contentResolver;
	private ConnectivityManager m_ConnectivityManager;
	private WifiManager  m_WiFiManager;
	/**
	 * Set only by changeApnType when a type other than CTWAP is requested, and never cleared; read
	 * through isApnChanged().
	 */
	private boolean isApnChanged=false;
	/**
	 * CTWAP and CTNET are matched as prefixes of APN user names and passed as the mobile network
	 * feature name.
	 */
	public final static String CTWAP="ctwap";
	public final static String CTNET="ctnet";
	public final static String OPENWIFI="open";
	public final static String CLOSEWIFI="close";
	public ApnHelper(Context context)
	{
		this.m_context = context;
		this.m_contentResolver = context.getContentResolver();
		this.m_ConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private String getMCC()
	{
		TelephonyManager tm = (TelephonyManager) m_context.getSystemService(Context.TELEPHONY_SERVICE);
		// Example: an operator string "46003" gives MCC "460"; a string shorter than three
		// characters makes substring throw.
		String mcc = tm.getSimOperator().substring(0, 3);
		return mcc;
	}

	/**
	 * 获取MNC码
	 * 
	 * @return
	 */
	private String getMNC()
	{
		TelephonyManager tm = (TelephonyManager) m_context.getSystemService(Context.TELEPHONY_SERVICE);
		String numeric = tm.getSimOperator();
		// With the same example, MNC is "03", everything after the first three characters.
		String mnc = numeric.substring(3, numeric.length());
		return mnc;
	}

	/**
	 * 获取sim卡的运营商代码
	 * 
	 * @return
	 */
	private String getSimOperator()
	{
		TelephonyManager tm = (TelephonyManager) m_context.getSystemService(Context.TELEPHONY_SERVICE);
		String UimOperator = tm.getSimOperator();
		return UimOperator;
	}

	/**
	 * 获取默认APN
	 * 
	 * @return 返回：默认APN信息，没有时为null
	 */
	public ApnInfo getDefaultAPN()
	{
		Cursor cursor = m_contentResolver.query(PREFERRED_APN_URI, null, null, null, null);
        if (cursor == null) 
        {  
        	return null;
        }  
        // On an empty result the cursor sits after the last row, so the method closes it and
        // returns null.
        cursor.moveToFirst();
        if(cursor.isAfterLast())
        {
        	cursor.close();
        	return null;
        }
        
		ApnInfo apn = new ApnInfo();
		
		apn.setId(Integer.valueOf(cursor.getString(cursor.getColumnIndex("_id"))));
		apn.setName(cursor.getString(cursor.getColumnIndex("name")));
		apn.setUser(cursor.getString(cursor.getColumnIndex("user")));
		apn.setApn(cursor.getString(cursor.getColumnIndex("apn")));
		apn.setProxy(cursor.getString(cursor.getColumnIndex("proxy")));
		apn.setPort(cursor.getString(cursor.getColumnIndex("port")));
		apn.setMcc(cursor.getString(cursor.getColumnIndex("mcc")));
		apn.setMnc(cursor.getString(cursor.getColumnIndex("mnc")));
		apn.setNumeric(cursor.getString(cursor.getColumnIndex("numeric")));
        
        cursor.close();
                
		return apn;
	}

	/**
	 * 更改APN的值
	 * 
	 * @param index 索引值
	 * @return
	 */
	private boolean setDefaultApn(int index)
	{
		boolean res = false;
		try
		{
			ContentValues values = new ContentValues();
			values.put("apn_id", index);
			// Writing apn_id into the preferapn view selects that carrier row as the preferred
			// APN.
			m_contentResolver.update(PREFERRED_APN_URI, values, null, null);
			//检测是否设置成功
			Cursor c = m_contentResolver.query(PREFERRED_APN_URI, new String[] { "name", "apn" }, "_id=" + index, null, null);
			if (c != null)
			{
				res = true;
				c.close();
			}
		}
		catch (Exception e)
		{
		}
		return res;
	}

	/**
	 * 获取默认连接网络的方式
	 * 
	 * @return -1:无连接或异常<BR>
	 *         ConnectivityManager.TYPE_WIFI : WIFI连接<BR>
	 *         ConnectivityManager.TYPE_MOBILE : 移动网络连接 <BR>
	 */
	public int getNetWorkType()
	{
		int type = -1;
		// Returns -1 when either the manager or the active network is missing.
		NetworkInfo info = m_ConnectivityManager != null ? m_ConnectivityManager.getActiveNetworkInfo() : null;
		if (info != null)
		{
			type = info.getType();
		}
		return type;
	}

	/**
	 * 按条件查询APN
	 * 
	 * @param whereQuery
	 * @param whereParams
	 * @return
	 */
	private ApnInfo selectApnInfo(String whereQuery, String[] whereParams)
	{
		Cursor cursor = null;
		ApnInfo apn = null;
		try
		{
			cursor = m_contentResolver.query(CONTENT_URI, null, whereQuery, whereParams, null);

			// When no row matches, null is returned and the finally block still closes the cursor.
			if (!cursor.moveToFirst() || cursor.isAfterLast())
			{
				return null;
			}
			apn = new ApnInfo();
			apn.setId(Integer.valueOf(cursor.getString(cursor.getColumnIndex("_id"))));
			apn.setName(cursor.getString(cursor.getColumnIndex("name")));
			apn.setUser(cursor.getString(cursor.getColumnIndex("user")));
			apn.setApn(cursor.getString(cursor.getColumnIndex("apn")));
			apn.setProxy(cursor.getString(cursor.getColumnIndex("proxy")));
			apn.setPort(cursor.getString(cursor.getColumnIndex("port")));
			apn.setMcc(cursor.getString(cursor.getColumnIndex("mcc")));
			apn.setMnc(cursor.getString(cursor.getColumnIndex("mnc")));
			apn.setNumeric(cursor.getString(cursor.getColumnIndex("numeric")));
		}
		finally
		{
			if (cursor != null)
					cursor.close();
		}
		return apn;
	}

	public boolean isApnChanged()
	{
		return isApnChanged;
	}
	/**
	 * 更改APN类型
	 *
	 * @return
	 */	
	public boolean changeApnType(String apnTypeChange)
	{
		//目标APN的用户名
		String apnTypeCurrent;
		// Any value other than CTWAP, compared case-insensitively, targets the ctnet user name and
		// sets isApnChanged.
		if(apnTypeChange.equalsIgnoreCase(CTWAP))
		{
			apnTypeCurrent="ctwap@mycdma.cn";
		}
		else
		{
			apnTypeCurrent="ctnet@mycdma.cn";
			isApnChanged=true;
		}
		boolean bRet=false;
		String whereQuery;
		String[] whereParams;
		// Only an active mobile connection leads to a switch; with Wi-Fi or no connection the
		// method returns false.
		int type = getNetWorkType();
		switch (type)
		{
			case ConnectivityManager.TYPE_WIFI:
				//WiFi
				break;
			case ConnectivityManager.TYPE_MOBILE:
				ApnInfo temp = getDefaultAPN();
				//当前APN已是目标类型
				if (temp != null && temp.getUser() != null && temp.getUser().toLowerCase().startsWith(apnTypeChange) )
				{
					bRet=true;
					break;
				}
				// The target row must match the SIM codes and the lowercased user, and must have a
				// non-null current column.
				whereQuery="mcc=? and mnc=? and numeric=? and lower(user) =? and  current is not null";
				whereParams=new String[] { getMCC(), getMNC(), getSimOperator(),apnTypeCurrent};
				ApnInfo apn = selectApnInfo(whereQuery, whereParams);
				if(apn==null)
				{

					break;
				}
				if (setDefaultApn(apn.getId()))
				{
					// The requested type string itself is used as the feature name once the
					// preference has been written.
					m_ConnectivityManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, apnTypeChange);
					bRet=true;
				}
				break;
			default:
				//无连接
		}
		return bRet;
	}

	/**
	 * 更改WIFI连接状态
	 * 
	 * @param isOpenRequest true为打开 false为关闭
	 * @return
	 */
	public boolean changeWiFiStatus(boolean isOpenRequest)
	{
		// Only the ENABLED and DISABLED states lead to action; transitional states do nothing, and
		// the method returns true whatever happens.
		m_WiFiManager = (WifiManager) m_context.getSystemService(Context.WIFI_SERVICE);
		if (isOpenRequest)
		{
			switch (m_WiFiManager.getWifiState())
			{
			//WIFI开启
				case WifiManager.WIFI_STATE_ENABLED:
					break;
				//WIFI关闭
				case WifiManager.WIFI_STATE_DISABLED:
					if (m_WiFiManager.setWifiEnabled(true))
					{
						showToast("WiFi\u5df2\u7ecf\u6253\u5f00", true);
					}
					break;
				default:
					break;
			}
		}
		else
		{
			switch (m_WiFiManager.getWifiState())
			{
			//WIFI开启
				case WifiManager.WIFI_STATE_ENABLED:
					if (m_WiFiManager.setWifiEnabled(false))
					{
						showToast("WiFi\u5df2\u5173\u95ed", true);
					}
					break;
				//WIFI关闭
				case WifiManager.WIFI_STATE_DISABLED:
					break;
				default:
					break;
			}
		}
		return true;
	}

	
	public boolean isConnectInternet()
	{
		  NetworkInfo networkInfo = m_ConnectivityManager.getActiveNetworkInfo();  
		     // Returns false when no network is active.
		     return (networkInfo != null)? networkInfo.isAvailable() : false;  
	}
	
	/**
	 *切换到ctwap移动网络
	 * @param newWorkType
	 */
	public void connectNetwork(int newWorkType)
	{
		ConnectivityManager cm = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Requests the ctwap feature on the mobile network whatever value newWorkType holds.
		cm.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "ctwap");
	}

	/**
	 * 提示消息（当前不做任何显示）
	 * 
	 * @param value 消息内容
	 * @param isLong 长消息
	 */
	private void showToast(String value, boolean isLong)
	{
	}

}
