/*
 * Keeps the service URLs used by navigation. They are set one at a time or from a map through
 * URL_Set and read through URL_Get, both keyed by the URLConfig enum. The NaviURL key maps to the
 * PathURL field, not to a field of its own name. The fields are also public, so code can read or
 * write them without the enum methods, and an unset URL reads as null.
 */
package com.evleria.navi.config;

import com.evleria.navi.config.NaviConfigInterface.URLConfig;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Navi_URLConfig {
	public String PathURL;//交通路径规划URL
	public String LogUploadURL;//日志上传URL
	public String ImageURL;//图片路线加载URL
	public String BindURL;//积分绑定URL
	public String PolyURL;//边线数据下载URL
	public String USJspURL;//住哪你导航食物服地址
	public String TrafficURL;//起终点的交通地图数据下载。
	public String NaviDownURL;//导航食物服地址请求路线所需数据包地址,在导航期间也用这个
	public String NaviWalkURL;//行走导航路线请求
	public String MpURL;//截图上传
	/**
	 * The fields nulled here return null from URL_Get afterwards, until they are set again.
	 */
	public void finish() {
		
		PathURL = null;
		LogUploadURL = null;
		ImageURL = null;
		BindURL = null;
		PolyURL = null;
		USJspURL = null;
		TrafficURL = null;
		NaviDownURL = null;
		MpURL = null;
		System.gc();
	}
	
	/**
	 * Stores pUrl without checks, so passing null clears the entry; keys not listed are ignored.
	 */
	public void URL_Set(URLConfig nType ,String pUrl ) {
		switch (nType) {
			case BindURL:
				BindURL = pUrl;
				break;
			case ImageURL:
				ImageURL = pUrl;
				break;
			case LogUploadURL:
				LogUploadURL = pUrl;
				break;
			case NaviURL:
				 PathURL = pUrl;
				break;
			case USJspURL:
				USJspURL = pUrl;
				break;
			case TrafficURL:
				TrafficURL = pUrl;
				break;
			case NaviDownURL:
				NaviDownURL =pUrl;
				break;
			case NaviWalkURL:
				NaviWalkURL = pUrl;
				break;
			case MPURL:
				MpURL = pUrl;
				break;
		default:
			break;
		}

	}
	
	/**
	 * Only keys present in the map are written, so a partial map updates just the named services
	 * and leaves every other URL as it was.
	 */
	public void URL_Set(Map<URLConfig,String> pConfigs) {
		Set<URLConfig> oKey = pConfigs.keySet();
		for (Iterator<URLConfig> iterator = oKey.iterator(); iterator.hasNext();) {
			URLConfig type = iterator.next();
			String url = pConfigs.get(type);
			switch (type) {
				case NaviURL:
					PathURL = url;
					break;
				case LogUploadURL:
					LogUploadURL = url;
					break;
				case ImageURL:
					ImageURL = url;
					break;
				case BindURL:
					BindURL = url;
					break;
				case USJspURL:
					USJspURL = url;
					break;
				case TrafficURL:
					TrafficURL = url;
					break;
				case NaviDownURL:
					NaviDownURL = url;
					break;
				case NaviWalkURL:
					NaviWalkURL = url;
					break;
				case MPURL:
					MpURL = url;
					break;
					default:
						break;
			}
		}
	}
	
	
	/**
	 * Returns null both for keys not listed and for any URL not yet set, so callers must handle
	 * null.
	 */
	public String URL_Get(URLConfig pUrlEnum){
		String url = null;
		switch (pUrlEnum) {
		case BindURL:
			url = BindURL;
			break;
		case ImageURL:
			url = ImageURL;
			break;
		case LogUploadURL:
			url = LogUploadURL;
			break;
		case NaviURL:
			url = PathURL;
			break;
		case USJspURL:
			url = USJspURL;
			break;
		case TrafficURL:
			url = TrafficURL;
			break;
		case NaviDownURL:
			url = NaviDownURL;
			break;
		case NaviWalkURL:
			url = NaviWalkURL;
			break;
		case MPURL:
			url = MpURL;
			break;
		default:
			break;
		}
		return url;
	}
}
