/*
 * Reads and switches the phone's preferred APN through the telephony carriers content provider,
 * and checks or toggles network and WiFi state through Android system services. changeApnType is
 * the main path. It maps the requested type to a user name and asks getNetWorkType whether the
 * active network is mobile. It then reads the current preferred APN via getDefaultAPN, and if that
 * doesn't match, finds a carrier row for the SIM's codes with selectApnInfo and writes its id
 * through setDefaultApn. The Context given to the constructor supplies the resolver and every
 * system service used, and isApnChanged is the only state kept between calls.
 */
package com.evleria.maplet.mapex;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.evleria.tool.ApnInfo;

/**
 * APN操作
 */
public class ApnHelper {
  
    public static final String CTNET = "ctnet";
    public static final String CTWAP = "ctwap";    
    public static final String OPENWIFI = "open";
    public static final String CLOSEWIFI = "close";
    
     // 查询所有APN
    private static final Uri CONTENT_URI = Uri
            .parse("content://telephony/carriers");
    // 查询当前正在使用APN
    private static final Uri PREFERRED_APN_URI = Uri
            .parse("content://telephony/carriers/preferapn");
    
    /**
     * Set to true by changeApnType whenever a type other than ctwap is requested, before and
     * whether or not the switch succeeds; nothing in this class sets it back to false.
     */
    private boolean isApnChanged = false;
    
    private Context m_context = null;
    private ContentResolver m_contentResolver = null;
    private WifiManager m_WiFiManager = null;
    
    public ApnHelper(Context context) {
            m_context = context;
            // The resolver is fetched once here and reused for every APN query and update.
            m_contentResolver = context.getContentResolver();
    }

    /**
     * 返回国家标示
     * 
     * @return
     */
    private String getMCC() {
        TelephonyManager tm = (TelephonyManager) m_context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Takes the first three characters of the SIM operator code as the country code; for an
        // operator code "12345" this gives "123".
        String mcc = tm.getSimOperator().substring(0, 3);
        return mcc;
    }

    /**
     * 返回网络标示
     * 
     * @return
     */
    private String getMNC() {
        TelephonyManager tm = (TelephonyManager) m_context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String numeric = tm.getSimOperator();
        // The rest after the first three characters is the network code: "12345" gives "45", and a
        // six-character code gives three characters.
        String mnc = numeric.substring(3, numeric.length());

        return mnc;
    }

    /**
     * 返回SIM卡的运营商代码
     * 
     * @return
     */
    private String getSimOperator() {
        TelephonyManager tm = (TelephonyManager) m_context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String UimOperator = tm.getSimOperator();
        return UimOperator;
    }

    /**
     * 获取默认的APN
     * 
     * @return
     */
    public ApnInfo getDefaultAPN() {
        // The preferapn URI yields the row the system currently prefers; all columns are requested
        // because nine of them are mapped below.
        Cursor cursor = m_contentResolver.query(PREFERRED_APN_URI, null,
                null, null, null);
        if (cursor == null)
            return null;

        // On an empty cursor moveToFirst leaves it past the end, so isAfterLast catches the
        // no-preferred-APN case and returns null after closing.
        cursor.moveToFirst();
        if (cursor.isAfterLast()) {
            cursor.close();
            return null;
        }

        ApnInfo apnInfo = new ApnInfo();
        // _id is read as a string and parsed with Integer.valueOf, so a non-numeric value throws
        // NumberFormatException out of this method.
        apnInfo.setId(Integer.valueOf(cursor.getString(
                cursor.getColumnIndex("_id"))).intValue());
        apnInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
        apnInfo.setUser(cursor.getString(cursor.getColumnIndex("user")));
        apnInfo.setApn(cursor.getString(cursor.getColumnIndex("apn")));
        apnInfo.setProxy(cursor.getString(cursor.getColumnIndex("proxy")));
        apnInfo.setPort(cursor.getString(cursor.getColumnIndex("port")));
        apnInfo.setMcc(cursor.getString(cursor.getColumnIndex("mcc")));
        apnInfo.setMnc(cursor.getString(cursor.getColumnIndex("mnc")));
        apnInfo.setNumeric(cursor.getString(cursor.getColumnIndex("numeric")));
        cursor.close();
        return apnInfo;
    }

    /**
     * 设置默认APN
     * 
     * @param id
     * @return
     */
    private boolean setDefaultApn(int id) {
        boolean res = false;
        try {
            ContentValues values = new ContentValues();
            // Writing apn_id to the preferapn URI asks the provider to make the carrier row with
            // that id the preferred one.
            values.put("apn_id", id);
            m_contentResolver.update(PREFERRED_APN_URI, values, null, null);
            // The follow-up query only decides res: it becomes true when the provider returns any
            // cursor, since its rows aren't read; an exception from update or query yields false.
            Cursor c = m_contentResolver.query(PREFERRED_APN_URI, new String[] {
                    "name", "apn" }, "_id=" + id, null, null);
            if (c != null) {
                res = true;
                c.close();
            }
        } catch (Exception e) {
            return res;
        }

        return res;
    }
    
    /*
     * 获取当前手机网络类型
     */
    public int getNetWorkType(){
        ConnectivityManager connectivityManager = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                // The type is a ConnectivityManager constant; changeApnType treats 0 as mobile and
                // 1 as WiFi.
                return networkInfo.getType();
                }
            } 
        // -1 means there was no connectivity service or no active network.
        return -1;
    }
    
    private ApnInfo selectApnInfo(String whereQuery,String[] whereParams){
        
        ApnInfo apnInfo = null;
        Cursor cursor = null;
        try {
            // All columns are requested so the same nine-field mapping as getDefaultAPN can be
            // filled; only the first matching row is used.
            cursor = m_contentResolver.query(CONTENT_URI, null,
                    whereQuery, whereParams, null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isAfterLast()) {
                apnInfo = new ApnInfo();
                apnInfo.setId(Integer.valueOf(cursor.getString(cursor.getColumnIndex("_id"))).intValue());
                apnInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
                apnInfo.setUser(cursor.getString(cursor.getColumnIndex("user")));
                apnInfo.setApn(cursor.getString(cursor.getColumnIndex("apn")));
                apnInfo.setProxy(cursor.getString(cursor.getColumnIndex("proxy")));
                apnInfo.setPort(cursor.getString(cursor.getColumnIndex("port")));
                apnInfo.setMcc(cursor.getString(cursor.getColumnIndex("mcc")));
                apnInfo.setMnc(cursor.getString(cursor.getColumnIndex("mnc")));
                apnInfo.setNumeric(cursor.getString(cursor.getColumnIndex("numeric")));
            }
        } finally {
            // The finally block closes the cursor even when parsing _id throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return apnInfo;
        
    }
    
    public boolean isApnChanged(){
        return isApnChanged;
    }
    
    /*
     * 根据指定的type切换ApnType
     * type - ctwap or ctnet
     */
    public boolean changeApnType(String type){
        
        boolean bRet = false;
        
        String typeValue = "";        
        // Only ctwap (any case) maps to the ctwap user name; every other string, not just ctnet,
        // maps to the ctnet user name and sets isApnChanged.
        if (type.equalsIgnoreCase(CTWAP)) {
            typeValue = "ctwap@mycdma.cn";
        } else {
            isApnChanged = true;
            typeValue = "ctnet@mycdma.cn";
        }
        
        int net_type = getNetWorkType();
        // A switch is only tried on mobile data; WiFi (1), other types and no network (-1) all
        // return false.
        if (net_type == 0) {            
            // 移动网络: 若当前APN不是指定类型, 则在已有APN中查找并设为首选
            ApnInfo defaultApn = getDefaultAPN();
            if (defaultApn != null && defaultApn.getUser() != null && defaultApn.getUser().toLowerCase().startsWith(type)) //是否已经为指定类型
                bRet = true;
            else {
                    // A row matches only with the SIM's country code, network code and full
                    // operator code, the exact lowercase user name, and a non-null current column.
                    ApnInfo apnInfo = selectApnInfo("mcc=? and mnc=? and numeric=? and lower(user) =? and  current is not null",new String[] {
                            getMCC(),getMNC(), getSimOperator(),typeValue});
                    if (apnInfo != null) {
                        // bRet stays false when no row matches.
                        bRet = setDefaultApn(apnInfo.getId());
                    }
                }
        } else if (net_type == 1) { //WIFI
             bRet = false;
        } else {             
            bRet = false;
        }     
        
        return bRet;
    }
    
    public boolean changeWiFiStatus(boolean isOpen){
        
        // The manager is fetched again on every call and kept in the field.
        m_WiFiManager = (WifiManager) m_context.getSystemService(Context.WIFI_SERVICE);
        
        if (isOpen) {
        // Enabling is only requested from the fully disabled state; the enabling, enabled,
        // disabling and unknown cases leave the switch without doing anything.
        switch(m_WiFiManager.getWifiState()){
        case WifiManager.WIFI_STATE_DISABLED:
        if (m_WiFiManager.setWifiEnabled(true)) {
            showToast("WiFi已经打开",true);
        }
        break;
        case WifiManager.WIFI_STATE_DISABLING:
        case WifiManager.WIFI_STATE_ENABLING:
        case WifiManager.WIFI_STATE_ENABLED:
        case WifiManager.WIFI_STATE_UNKNOWN:
        }
        } else {
            switch(m_WiFiManager.getWifiState()){
            // Disabling is likewise only requested from the fully enabled state.
            case WifiManager.WIFI_STATE_ENABLED:
               if (m_WiFiManager.setWifiEnabled(false)) {
                 showToast("WiFi已关闭",true);
               }
               break;
            case WifiManager.WIFI_STATE_ENABLING:
            case WifiManager.WIFI_STATE_DISABLING:
            case WifiManager.WIFI_STATE_DISABLED:
            case WifiManager.WIFI_STATE_UNKNOWN:
               
        }
       
        }
        
        // The result is true whatever state was found and whether or not setWifiEnabled succeeded.
        return true;
    }
    
    private void showToast(String message,boolean isLong){
    }
    
    public boolean isConnectInternet(){
        
        ConnectivityManager conManager = (ConnectivityManager)m_context.getSystemService
            (Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as not
        // connected.
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        if (networkInfo != null)  // 需要ACCESS_NETWORK_STATE权限
            return networkInfo.isAvailable();
        
        return false;
    }
    
    /* 连接指定网络 */
    public void connectNetwork(int newWorkType){
        ((ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .startUsingNetworkFeature(newWorkType, CTWAP);
    }
    
}
