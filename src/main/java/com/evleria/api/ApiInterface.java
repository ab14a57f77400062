/*
 * Turns outside requests into calls on one ApiManipulate object that the constructor creates:
 * either a Bundle carrying an integer "code", or a Uri. apiManipulateByBundle switches on the code
 * and reads optional extras. It scales degree floats by 3.6E06 into integer coordinates and wraps
 * them in PoiBase objects. apiManipulateByUri URL-decodes the Uri and takes the text after a
 * maps.google.com "?" or a "geo:" prefix. It then tries a fixed series of regular expressions,
 * where order matters because later patterns are looser. When neither prefix is found, the Uri is
 * treated as a contacts row and that contact's postal address is searched instead.
 */
package com.evleria.api;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;

import com.evleria.NaviManager;
import com.evleria.base.map.ApiManipulate;
import com.evleria.pubobj.PoiBase;
import com.evleria.tts.SoundPlayerControler;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiInterface {
	/**
	 * Values accepted for the Bundle's "code" int. API_FLAG_NONE is also the default read when the
	 * key is absent, so such a bundle is rejected.
	 */
	public final static int API_FLAG_NONE = -1;// 无效值
	public final static int API_FLAG_SHOW_ROUTE = 0;// 规划路线
	public final static int API_FLAG_SHOW_POI = 1;// 一般显示
	public final static int API_FLAG_SEARCH_POI = 2;// 按条件搜索显示
	public final static int API_FLAG_NAVI = 3;// 直接导航
	public final static int API_FLAG_SEARCH_POI_FOR_RESULT = 4;// 搜索，并返回
	public final static int API_FLAG_SHOW_ROUTE_BOOK = 5;// 规划路线，但是都不调整
	public final static int API_FLAG_SHOW_POI_TRAFFIC_INFO = 6;// 显示POI的路差情况
	public final static int API_FLAG_WIDGET_SETTING = 7;// boxAndroid设置小插件
	public final static int API_FLAG_SEARCH_POI_AROUND = 8;// 周边搜索
	public final static int API_FLAG_SEARCH_POI_AROUND_FOR_RESULT = 9;// 周边搜索，并返回
	public final static int API_FLAG_DOWNLOAD_TTS = 10;// url语音包下载
	public final static int API_FLAG_CHANNEL = 11;
	public final static int API_FLAG_SISTANT = 12;// 语音助理

	/**
	 * Receives every dispatched action; one instance is created per ApiInterface in the
	 * constructor.
	 */
	private ApiManipulate mApiManipulate = null;
	/**
	 * Passed to the TTS download, channel and assistant calls, and used for content resolver
	 * queries on the contact path of apiManipulateByUri.
	 */
	private Context mContext = null;

	/**
	 * API 构造函数
	 * 
	 * @param context
	 *            调用的Activity的实例
	 */
	public ApiInterface(Context context) {
		mContext = context;
		mApiManipulate = new ApiManipulate();
	}

	/**
	 * 通过参数选择方法调用入口
	 */
	public boolean apiManipulateByBundle(Bundle bundle) {
		if (bundle == null) {
			return false;
		}

		// A bundle without "code" yields API_FLAG_NONE and returns false before any extras are
		// read.
		int nCode = bundle.getInt("code", API_FLAG_NONE);

		if (nCode == API_FLAG_NONE) {
			return false;
		}

		switch (nCode) {
		case API_FLAG_SHOW_POI: {

			// Degrees times 3,600,000 is 3600 arc-seconds times 1000, so units are thousandths of
			// an arc-second; for example 116.4 becomes 419,040,000, and 180 becomes 648,000,000,
			// within int range. Unlike the other cases, a missing key here reads as 0.0f, giving 0
			// rather than -1.
			int nLon = (int) (bundle.getFloat("lon") * 3.6E06F);
			int nLat = (int) (bundle.getFloat("lat") * 3.6E06F);

			String strName = "";
			if (bundle.containsKey("name")) {
				strName = bundle.getString("name");
			}

			String strAddress = "";
			if (bundle.containsKey("address")) {
				strAddress = bundle.getString("address");
			}

			PoiBase poiDest = new PoiBase(strName, strAddress, nLon, nLat);

			mApiManipulate.apiShowPoi(poiDest);

			return true;
		}

		case API_FLAG_SEARCH_POI: {

			String strName = "";
			if (bundle.containsKey("name")) {
				strName = bundle.getString("name");
			}

			String strProName = "";
			if (bundle.containsKey("proName")) {
				strProName = bundle.getString("proName");
			}

			String strCityName = "";
			if (bundle.containsKey("cityName")) {
				strCityName = bundle.getString("cityName");
			}

			mApiManipulate.apiSearchPoi(strName, strProName, strCityName);

			return true;
		}
		// Codes handled this way are accepted but do nothing and report false.
		case API_FLAG_SEARCH_POI_FOR_RESULT: {

			return false;
		}
		case API_FLAG_SHOW_ROUTE:
		case API_FLAG_SHOW_ROUTE_BOOK: {

			// Missing start or destination coordinates are passed on as -1, and missing names or
			// addresses as empty strings.
			int nLonStart = -1;
			if (bundle.containsKey("lon0")) {
				nLonStart = (int) (bundle.getFloat("lon0") * 3.6E06F);
			}

			int nLatStart = -1;
			if (bundle.containsKey("lat0")) {
				nLatStart = (int) (bundle.getFloat("lat0") * 3.6E06F);
			}

			String strNameStart = "";
			if (bundle.containsKey("name0")) {
				strNameStart = bundle.getString("name0");
			}

			String strAddressStart = "";
			if (bundle.containsKey("address0")) {
				strAddressStart = bundle.getString("address0");
			}

			int nLonDest = -1;
			if (bundle.containsKey("lon1")) {
				nLonDest = (int) (bundle.getFloat("lon1") * 3.6E06F);
			}

			int nLatDest = -1;
			if (bundle.containsKey("lat1")) {
				nLatDest = (int) (bundle.getFloat("lat1") * 3.6E06F);
			}

			String strNameDest = "";
			if (bundle.containsKey("name1")) {
				strNameDest = bundle.getString("name1");
			}

			String strAddressDest = "";
			if (bundle.containsKey("address1")) {
				strAddressDest = bundle.getString("address1");
			}

			PoiBase poiStart = new PoiBase(strNameStart, strAddressStart,
					nLonStart, nLatStart);

			PoiBase poiDest = new PoiBase(strNameDest, strAddressDest, nLonDest,
					nLatDest);

			// Both route codes share the parsing above; only the final call differs.
			if (API_FLAG_SHOW_ROUTE == nCode) {
				mApiManipulate.apiShowRoute(poiStart, poiDest);
			} else {
				mApiManipulate.apiShowRouteBook(poiStart, poiDest);
			}

			return true;
		}
		case API_FLAG_NAVI: {

			int nLon = -1;
			if (bundle.containsKey("lon")) {
				nLon = (int) (bundle.getFloat("lon") * 3.6E06F);
			}

			int nLat = -1;
			if (bundle.containsKey("lat")) {
				nLat = (int) (bundle.getFloat("lat") * 3.6E06F);
			}

			String strName = "";
			if (bundle.containsKey("name")) {
				strName = bundle.getString("name");
			}

			String strAddress = "";
			if (bundle.containsKey("address")) {
				strAddress = bundle.getString("address");
			}

			PoiBase poiDest = new PoiBase(strName, strAddress, nLon, nLat);

			mApiManipulate.apiNavi(poiDest);

			return true;
		}
		case API_FLAG_SHOW_POI_TRAFFIC_INFO: {

			return false;
		}
		case API_FLAG_WIDGET_SETTING: {

			return false;
		}
		case API_FLAG_SEARCH_POI_AROUND: {

			// -1 means no type code was given, so the "key" string is used for the search instead.
			int nType = -1;
			int nLon = -1;
			if (bundle.containsKey("lon")) {
				nLon = (int) (bundle.getFloat("lon") * 3.6E06F);
			}

			int nLat = -1;
			if (bundle.containsKey("lat")) {
				nLat = (int) (bundle.getFloat("lat") * 3.6E06F);
			}

			String strName = "";
			if (bundle.containsKey("name")) {
				strName = bundle.getString("name");
			}

			String strAddress = "";
			if (bundle.containsKey("address")) {
				strAddress = bundle.getString("address");
			}

			PoiBase poiDest = new PoiBase(strName, strAddress, nLon, nLat);
			
			if(bundle.containsKey("typeCode")){
				nType = bundle.getInt("typeCode") ;
			}
			
			// A typeCode extra of exactly -1 is treated the same as no typeCode.
			if (nType == -1) {
				String strType = "";
				if (bundle.containsKey("key")) {
					strType = bundle.getString("key");
				}
				mApiManipulate.apiSearPoiAround(poiDest, strType);
			} else {
				mApiManipulate.apiSearPoiAround(poiDest, nType);
			}

			return true;
		}
		case API_FLAG_SEARCH_POI_AROUND_FOR_RESULT: {

			return false;
		}
		case API_FLAG_DOWNLOAD_TTS: {
			mApiManipulate.apiShowTTSDownLoad(mContext);
			return true;
		}
		case API_FLAG_CHANNEL: {
			mApiManipulate.apiShowChannel(mContext);
			return true;
		}
		// The assistant is started, yet this case still returns false.
		case API_FLAG_SISTANT: {
			mApiManipulate.apiSistant(mContext);
			return false;
		}
		default: {
			return false;
		}
		}
	}

	/**
	 * find() is used with these patterns, so each may match anywhere in the decoded text; group 1
	 * captures everything after "?" or "geo:".
	 */
	private final static Pattern mHttpPattern = Pattern.compile(
			"http://maps.google.com/maps\\?(.*)", Pattern.CASE_INSENSITIVE);
	private final static Pattern mGeoPattern = Pattern.compile("geo:(.*)",
			Pattern.CASE_INSENSITIVE);

	// 地点收藏
	// q=纬度,经度(名称)
	private final static Pattern mPointPattern = Pattern.compile(
			"\\S*\\s*q=\\s*\\+?(-?\\d+\\.?\\d*),\\s*\\+?(-?\\d+\\.?\\d*)\\s*(.*)",
			Pattern.CASE_INSENSITIVE);

	// 坐标点
	// 纬度,经度
	private final static Pattern mPointBasePattern = Pattern
			.compile(
					"\\s*\\+?(-?\\d+\\.?\\d*),\\s*\\+?(-?\\d+\\.?\\d*)\\s*(.*)",
					Pattern.CASE_INSENSITIVE);

	// 搜索
	// q=关键字
	private final static Pattern mSearchPattern = Pattern.compile(
			"\\S*\\s*q=\\s*(.+)", Pattern.CASE_INSENSITIVE);

	// 电子路书路线收藏
	// saddr=纬度,经度&daddr=纬度,经度(名称)
	private final static Pattern mRoutePattern = Pattern
			.compile(
					"\\s*saddr\\s*=\\s*\\+?(-?\\d+\\.?\\d*)\\s*,\\s*\\+?(-?\\d+\\.?\\d*)\\s*\\&\\s*daddr\\s*=\\s*\\+?(-?\\d+\\.?\\d*)\\s*,\\s*\\+?(-?\\d+\\.?\\d*)\\s*(.*)",
					Pattern.CASE_INSENSITIVE);

	// 马上导航
	// navi=纬度,经度
	private final static Pattern mNaviPattern = Pattern
			.compile(
					"\\S*\\s*navi=\\s*\\+?(-?\\d+\\.?\\d*),\\s*\\+?(-?\\d+\\.?\\d*)\\s*(.*)",
					Pattern.CASE_INSENSITIVE);

	// 周边搜索
	// searchAround=纬度,经度&key=关键字&typeCode=类型编码

	private final static Pattern mSearchAroundPattern = Pattern
			.compile(
					"\\S*\\s*searchAround\\s*=\\s*\\+?(-?\\d+\\.?\\d*)\\s*,\\s*\\+?(-?\\d+\\.?\\d*)\\s*\\&\\s*key\\s*=\\s*\\+?(-?\\w*)\\s*\\&\\s*typeCode\\s*=\\s*\\+?(-?\\w*)\\s*(.*)",
					Pattern.CASE_INSENSITIVE);
	
	// 语音助理
	private final static Pattern mSistantPattern = Pattern.compile(
			"\\S*\\s*sistant\\s*(.*)", Pattern.CASE_INSENSITIVE);
	

	/**
	 * 通过uri选择方法调用入口
	 */
	public boolean apiManipulateByUri(Uri uri) {
		// If decoding throws, for example on a malformed % escape, the raw Uri string is used
		// instead.
		String strUri = null;
		try{
			strUri = URLDecoder.decode(uri.toString(),"utf-8");
		}catch(Exception e){
			strUri = null;
			e.printStackTrace();
		}
		if( strUri == null ){
			strUri = uri.toString() ;
		}

		String strData = null;
		Matcher matcher;

		// The http form is tried before geo:, and strData stays null when neither prefix appears.
		matcher = mHttpPattern.matcher(strUri);
		if (matcher.find()) {
			strData = matcher.group(1);
		} else {
			matcher = mGeoPattern.matcher(strUri);
			if (matcher.find()) {
				strData = matcher.group(1);
			}
		}
		
		// Contact path: the Uri is queried for its first row's _ID. That id selects a
		// StructuredPostal row, and the street, city and region of the first match become a POI
		// search. It returns true only after that search is issued.
		if( strData == null ){
			Cursor c = null;
			try {
				String id = uri.getLastPathSegment();
				if( id != null ){					
					c = mContext.getContentResolver().query(uri,
							new String[] { CommonDataKinds.Phone._ID,
									CommonDataKinds.Phone.DISPLAY_NAME,
									CommonDataKinds.Phone.NUMBER, Contacts.PHOTO_ID },
							null, null, null);
					try {
						// If the first query returns no rows, id keeps the Uri's last path
						// segment.
						if (c.moveToFirst()) {
							id = c.getString(0);
						}
					} finally {
						c.close();
						c = null;
					}
					// 需要取联系人地址
					c = mContext.getContentResolver().query(
							CommonDataKinds.StructuredPostal.CONTENT_URI, null,
							CommonDataKinds.StructuredPostal._ID + "=?", new String[] {id}, null);
					if( c == null){
						return false;
					}
					int col_strstreet = c.getColumnIndex(CommonDataKinds.StructuredPostal.STREET);
					int col_strcity = c.getColumnIndex(CommonDataKinds.StructuredPostal.CITY);
					int col_strregion = c.getColumnIndex(CommonDataKinds.StructuredPostal.REGION);
					
					if( c.moveToFirst() ){
						String addr = c.getString(col_strstreet);
						String city = c.getString(col_strcity);
						String region = c.getString(col_strregion);
						// The region column fills the province argument, matching apiSearchPoi's
						// order of name, province, city.
						mApiManipulate.apiSearchPoi(addr, region, city);
					}else{
						return false;
					}
				}else{
					return false;
				}
			} catch (Exception e) {
				return false;
			} finally{
				if (c != null){
					c.close();
					c = null;
				}
			}
			return true;
		}
		
		// Checked first, so any data containing "sistant" goes to the assistant, even if it also
		// holds coordinates.
		matcher = mSistantPattern.matcher(strData);
		if (matcher.find()) {
			mApiManipulate.apiSistant(mContext);
			return true;
		}
		
		// Every coordinate pattern captures latitude first, so group 2 is the longitude and group
		// 1 the latitude. For example "saddr=39.9,116.4&daddr=31.2,121.5(Office)" gives a start at
		// 116.4/39.9 and a destination named Office at 121.5/31.2.
		matcher = mRoutePattern.matcher(strData);
		if (matcher.find()) {
			try{
				// 是路线收藏				
				int nLonStart = (int) (Float.parseFloat(matcher.group(2)) * 3.6E06F);

				int nLatStart = (int) (Float.parseFloat(matcher.group(1)) * 3.6E06F);

				String strNameStart = "";
				String strAddressStart = "";

				// Group 5 is whatever text follows the destination longitude.
				String strNameDest = matcher.group(5);

				if (strNameDest != null) {
					// The name is the text between the first "(" and the last ")", for example
					// "(Home)" gives "Home". Trailing text without "(" and a later ")" yields an empty name.
					if (strNameDest.contains("(")
							&& strNameDest.lastIndexOf(")") > strNameDest.indexOf("(")) {
						strNameDest = strNameDest.substring(
								strNameDest.indexOf("(") + 1,
								strNameDest.lastIndexOf(")"));
					} else {
						strNameDest = "";
					}
				} else {
					strNameDest = "";
				}

				int nLonDest = (int) (Float.parseFloat(matcher.group(4)) * 3.6E06F);

				int nLatDest = (int) (Float.parseFloat(matcher.group(3)) * 3.6E06F);

				// The destination gets an empty address; only the start point stays unnamed.
				String strKeyDest = "";

				PoiBase poiStart = new PoiBase(strNameStart, strAddressStart,
						nLonStart, nLatStart);

				PoiBase poiDest = new PoiBase(strNameDest, strKeyDest,
						nLonDest, nLatDest);

				mApiManipulate.apiShowRouteBook(poiStart, poiDest);
			}catch(NumberFormatException e){
				// On a parse failure, this message is spoken through the UI handler, no action is
				// dispatched, and the method still returns true.
				String strMsg = "经纬度格式出错,系统将显示默认位置";
				SoundPlayerControler.getInstance().playInThread(
						NaviManager.getInstance().getUiHandler(),
						3, strMsg,
						-1L, false);
				e.printStackTrace();
			}
			return true;
		}

		matcher = mSearchAroundPattern.matcher(strData);
		if (matcher.find()) {
			try{
				int nLon = (int) (Float.parseFloat(matcher.group(2)) * 3.6E06F);
	
				int nLat = (int) (Float.parseFloat(matcher.group(1)) * 3.6E06F);
	
				String strName = "";
				String strAddress = "";
	
				// key and typeCode are captured with \w*, so either may be empty or non-numeric.
				String strType = matcher.group(3);
	
				String strTypeCode = matcher.group(4);
	
				PoiBase poiDest = new PoiBase(strName, strAddress, nLon, nLat);
	
				// A typeCode of "-1" selects the keyword search. Any other value is parsed as an
				// int, so an empty or alphabetic code throws NumberFormatException and leads to
				// the spoken message below.
				if (strTypeCode.equals("-1")) {
					mApiManipulate.apiSearPoiAround(poiDest, strType);
				} else {
					mApiManipulate.apiSearPoiAround(poiDest,
							Integer.parseInt(strTypeCode));
				}
			}catch(NumberFormatException e){
				String strMsg = "经纬度格式出错,系统将显示默认位置";
				SoundPlayerControler.getInstance().playInThread(
						NaviManager.getInstance().getUiHandler(),
						3, strMsg,
						-1L, false);
				e.printStackTrace();
			}
			return true;
		}		

		// Immediate navigation takes only coordinates; the destination has no name or address.
		matcher = mNaviPattern.matcher(strData);
		if (matcher.find()) {
			try{
				int nLon = (int) (Float.parseFloat(matcher.group(2)) * 3.6E06F);
	
				int nLat = (int) (Float.parseFloat(matcher.group(1)) * 3.6E06F);
	
				String strName = "";
				String strAddress = "";
	
				PoiBase poiDest = new PoiBase(strName, strAddress, nLon, nLat);
	
				mApiManipulate.apiNavi(poiDest);
			}catch(NumberFormatException e){
				String strMsg = "经纬度格式出错,系统将显示默认位置";
				SoundPlayerControler.getInstance().playInThread(
						NaviManager.getInstance().getUiHandler(),
						3, strMsg,
						-1L, false);
				e.printStackTrace();
			}
			return true;
		}

		// This must run before mSearchPattern, which would otherwise also match "q=lat,lon" and
		// treat the coordinates as a keyword. For example "q=39.9,116.4(Home)" shows a POI named
		// Home at longitude 116.4.
		matcher = mPointPattern.matcher(strData);
		if (matcher.find()) {
			
			try{
				int nLon = (int) (Float.parseFloat(matcher.group(2)) * 3.6E06F);
	
				int nLat = (int) (Float.parseFloat(matcher.group(1)) * 3.6E06F);
	
				String strName = matcher.group(3);
				String strAddress = "";
	
				// Same bracket rule as for the route destination: text between the first "(" and
				// the last ")", or empty.
				if (strName != null) {
					if (strName.contains("(")
							&& strName.lastIndexOf(")") > strName.indexOf("(")) {
						strName = strName.substring(strName.indexOf("(") + 1,
								strName.lastIndexOf(")"));
					} else {
						strName = "";
					}
				} else {
					strName = "";
				}
				PoiBase poiDest = new PoiBase(strName, strAddress, nLon, nLat);
	
				mApiManipulate.apiShowPoi(poiDest);
			}catch(NumberFormatException e){
				String strMsg = "经纬度格式出错,系统将显示默认位置";
				SoundPlayerControler.getInstance().playInThread(
						NaviManager.getInstance().getUiHandler(),
						3, strMsg,
						-1L, false);
				e.printStackTrace();
			}
			return true;
		}

		// This handles any "q=" whose value is not a coordinate pair; the whole remainder becomes
		// the keyword.
		matcher = mSearchPattern.matcher(strData);
		if (matcher.find()) {
			String searchKey = matcher.group(1);
			if ((searchKey == null) || (searchKey.equals(""))) {
				String strMsg = "搜索关键字出错";
				SoundPlayerControler.getInstance().playInThread(
						NaviManager.getInstance().getUiHandler(),
						3, strMsg,
						-1L, false);
			} else {
				// google搜索的地址带有'+'
				searchKey = searchKey.replace("+", " ");
				
				// A leading country name is stripped, for example "中国 北京" becomes "北京". "中华人民共和国"
				// drops 7 characters and "中国" drops 2. A keyword that is only "中国" is kept
				// unchanged.
				if (searchKey != null && !searchKey.trim().equals("中国")){
					if (searchKey.startsWith("中国")) {
						searchKey = searchKey.substring(2).trim();
					} else if (searchKey.startsWith("中华人民共和国")) {
						searchKey = searchKey.substring(7).trim();
					}
				}

				// 需要解析省市否
				mApiManipulate.apiSearchPoi(searchKey, null, null);
			}
			return true;
		}

		// Bare "lat,lon" is tried last because it is the loosest pattern and would match digit
		// pairs inside the forms above.
		matcher = mPointBasePattern.matcher(strData);
		if (matcher.find()) {
			try{
				int nLon = (int) (Float.parseFloat(matcher.group(2)) * 3.6E06F);
	
				int nLat = (int) (Float.parseFloat(matcher.group(1)) * 3.6E06F);
	
				String strName = matcher.group(3);
				String strAddress = "";
	
				if (strName != null) {
					if (strName.contains("(")
							&& strName.lastIndexOf(")") > strName.indexOf("(")) {
						strName = strName.substring(strName.indexOf("(") + 1,
								strName.lastIndexOf(")"));
					} else {
						strName = "";
					}
				} else {
					strName = "";
				}
				PoiBase poiDest = new PoiBase(strName, strAddress, nLon, nLat);
	
				mApiManipulate.apiShowPoi(poiDest);
			}catch(NumberFormatException e){
				String strMsg = "经纬度格式出错,系统将显示默认位置";
				SoundPlayerControler.getInstance().playInThread(
						NaviManager.getInstance().getUiHandler(),
						3, strMsg,
						-1L, false);
				e.printStackTrace();
			}
			return true;
		}

		// Data followed a known prefix but matched none of the patterns.
		return false;
	}
}
