/*
 * Holds app-wide values shared through static fields: business type codes, Handler message codes,
 * channel and fee version tags, zoom defaults, map day/night/auto options, a table from POI
 * category names to icon drawables, server domain fields and one shared progress dialog. The final
 * fields are fixed constants. The other statics are mutable and shared, so a value written by one
 * class is seen by every later reader.
 */
package com.evleria;

import android.app.ProgressDialog;

import java.util.Hashtable;

/**
 * 公共的常量
 * 
 */

public class Constant{
	// 业务类型
	public static final int BUSSINESS_SEARCH = 0;
	/**
	 * Business type codes; the value 1 is not assigned among them.
	 */
	public static final int BUSSINESS_DESC = 2;
	public static final int BUSSINESS_LXGH = 3;
	public static final int BUSSINESS_ZB = 4;

	// message类型
	public static final int	MSG_BASE						= 512;
	/**
	 * Each message code is MSG_BASE plus an offset, giving 513 to 532. The offsets 1 to 20 are
	 * each used once except 6, so no two codes are equal. They are not in declared order:
	 * MSG_DEL_NET_PHOTO is 520, between MSG_LOC_SUCCESS 519 and MSG_SHOW_MAP 521.
	 */
	public static final int MSG_PROGRESS_DIALOG 			= MSG_BASE+1;
	public static final int MSG_PROGRESS_DIALOG_DISMISS 	= MSG_BASE+2;
	public static final int MSG_SUBMIT						= MSG_BASE+3;
	public static final int MSG_NO_RESULT 					= MSG_BASE+4;
	public static final int MSG_SUCCESS						= MSG_BASE+5;
	public static final int MSG_LOC_SUCCESS					= MSG_BASE+7;
	public static final int MSG_SHOW_MAP					= MSG_BASE+9;
	public static final int MSG_IS_REGISTER					= MSG_BASE+10;
	public static final int MSG_UN_REGISTER					= MSG_BASE+11;
	public static final int MSG_SHOW_PHOTO					= MSG_BASE+12;
	public static final int MSG_DEL_NET_PHOTO				= MSG_BASE+8;
	public static final int MSG_PROGRESS_DIALOG_GETPHOTOLIST= MSG_BASE+14;
	public static final int MSG_DEL_NET_PHOTO_ERROR			= MSG_BASE+13;
	public static final int MSG_NO_MDN			= MSG_BASE+15;
	public static final int MSG_PROGRESS_DIALOG_CHECKNICK	= MSG_BASE+16;
	public static final int MSG_ERR							= MSG_BASE+17;
	public static final int MSG_POI_END						= MSG_BASE+18;
	public static final int MSG_DIALOG						=MSG_BASE+19;
	public static final int MSG_NET_ERR						=MSG_BASE+20;

	
	/**
	 * These share values with BUSSINESS_LXGH (3) and BUSSINESS_DESC (2), so a switch over both
	 * sets could not tell them apart.
	 */
	public static final int MYADDR = 3;
	public static final int MYXML = 2;

	//应用版本类型
	public final static String APP_VERSION_CHANNELTYPE_TYWEB="tyweb";
	public final static String APP_VERSION_CHANNELTYPE_MOTOAPP="motoapp";
	public final static String APP_VERSION_CHANNELTYPE_PORTAL="portal";
	public final static String APP_VERSION_CHANNELTYPE_PREINSTALL="preinstall";
	public final static String APP_VERSION_CHANNELTYPE_ANMARKET="anmarket";
	public final static String APP_VERSION_CHANNELTYPE_TYMARKET="tymarket";
	
	//地图费用版本类型
	public final static String APP_FEE_VERSION_TYPE_ALLCHARGE="101";
	public final static String APP_FEE_VERSION_TYPE_DELAY="201";
	public final static String APP_FEE_VERSION_TYPE_FREE="301";
	
	//导航缩放级别
	public static int DefaultMapZoomVal = 12;
	public static int DefaultNaviZoomVal = 7;
	
	public static boolean isWalk = false;
	
	public static String mobileType;//手机型号
	
	/**
	 * Map display modes numbered 0 to 2.
	 */
	public final static int OPTION_MAP_DAY 		= 0 ;
	public final static int OPTION_MAP_NIGHT    = 1 ;
	public final static int OPTION_MAP_AUTO     = 2 ;
	
	/**
	 * The initial city lists hold three identical entries, and the code 110000 matches the default
	 * in city.
	 */
	public static String[] cityNames = {"北京", "北京", "北京"};
	public static int[] cityCodes = {110000 , 110000, 110000};
	public static int iProvWhich;
	
	
	 /**
	  * Maps POI category names to drawable ids and is filled once by the static block when the
	  * class loads. A name not listed returns null, so unboxing the result straight to int would
	  * throw NullPointerException.
	  */
	 public static Hashtable<String, Integer> hstType = new Hashtable <String, Integer>();
     static {
             
          hstType.put("ATM", R.drawable.ui_type_atm);
          hstType.put("快餐", R.drawable.ui_type_fastfood);
          hstType.put("加油站", R.drawable.ui_type_gas);
          hstType.put("美容美发", R.drawable.ui_type_haircut);
          hstType.put("综合医院", R.drawable.ui_type_hospital);
          hstType.put("宾馆酒店", R.drawable.ui_type_hotel);
          hstType.put("KTV", R.drawable.ui_type_ktv);
          hstType.put("停车场", R.drawable.ui_type_park);
          hstType.put("酒吧", R.drawable.ui_type_pub);
          hstType.put("餐馆", R.drawable.ui_type_restaurant);
          hstType.put("溜冰", R.drawable.ui_type_skating);
          hstType.put("超市", R.drawable.ui_type_supermarket);
          hstType.put("公共厕所", R.drawable.ui_type_toilet);
     }
     
     
   //域名地址
 	public static String domain_user_server = null;
 	/**
 	 * The server domain fields all start as null and hold null until some code assigns them.
 	 */
 	public static String domain_enavi_server = null;
 	
 	public static String domain_enavi_engine_server = null;
 	public static String domain_enavi_engine = null;
 	
 	public static String domain_enavi_server_ = null;

 	public static String domain_bus_server = null;
 	public static String domain_bus_server_transit = null;
 	
 	public static String domain_bus_info_server = null;
 	public static String domain_traffic_server = null;
 	
 	public static String domain_map_server = null;
 	public static String domain_location_server = null;
 	public static String domain_route_server = null;
 	public static String domain_gzqg_server = null;
 	public static String domain_route_binddist_server = null;
 	public static String domain_poi_depth_server = null;
 	public static String domain_poi_around_server = null;
	public static String domain_gnavi_server1 = null;
	public static String domain_gnavi_server2 = null;
	public static String domain_gnavi_server3 = null;
	public static String domain_gnavi_server4 = null;
	
	public static String domain_flowCount_server = null;
	
	/**
	 * A single progress dialog slot for the whole app; null when none is held.
	 */
	public static ProgressDialog progressDialog = null;
	
	/**
	 * Default city code; it is the same value as the entries in cityCodes.
	 */
	public static int city = 110000;
}
