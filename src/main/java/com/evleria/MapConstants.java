/*
 * Gathers the map module's shared values in one class of statics: download modes, 3D availability
 * states, map type ids, numbered return codes grouped by subsystem, status strings for an IP
 * lookup service, a table from POI category names to icon resources, and two small helpers. Most
 * members are compile-time constants. Several fields are plain mutable statics that every caller
 * in the process shares: enabled, sdkAtLeast14, widget, defaultCityCode, versionName, state, the
 * city arrays and the icon table. sdkAtLeast14 and the icon table are filled once, when the class
 * is initialized.
 */
package com.evleria;

import android.location.Location;
import android.os.Build;

import com.evleria.widget.SingleGearLoadingDialog;

import java.util.Hashtable;

public class MapConstants {

	/************ 常用坐标系的地理范围和地图方块个数 *****************/
	public static int maxValue = 65535;
	public static int maxCount = 128;// 一个zoom相对应的地图中方块个数

	/**
	 * The download modes take only the values 0, 1 and 2; no other mode value is defined here.
	 */
	public static final int DOWNLOAD_MODE_NONE = 0;// NONE_MODE,无下载
	public static final int DOWNLOAD_MODE_ALL_WIFI = 1;// ALL_WIFI
	public static final int DOWNLOAD_MODE_ONLY_WIFI = 2;// ONLY_WIFI

	/**
	 * A process-wide flag; nothing in this class changes it after its initial false.
	 */
	public static boolean enabled = false;// 是否开启横屏模式
	/**
	 * Evaluated once during class initialization. If the SDK string cannot be parsed,
	 * getSdkVersion yields 0 and this flag stays false.
	 */
	public static boolean sdkAtLeast14 = getSdkVersion() >= 14;

	/**
	 * Parses the string field Build.VERSION.SDK, the API level as text. A NumberFormatException is
	 * swallowed, so a non-numeric value gives 0 instead of failing class initialization; for
	 * example "19" gives 19.
	 */
	public static int getSdkVersion() {
		int num = 0;
		try {
			num = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException numformatexception) {
		}
		return num;
	}

	/**
	 * Maps the provider name to a source type: "gps" gives 1, "network" 2, "aps" 3 and "cnet" 4. A
	 * null location, a null provider, or any other name such as "passive" gives -1. The order of
	 * the checks does not follow the numbering, so a new provider needs an unused number, not the
	 * next branch's position.
	 */
	public static int getLocationSourceType(Location location) {
		int i = -1;
		if (location == null || location.getProvider() == null)
			return i;
		else if ("network".equals(location.getProvider()))// 基站 2
			i = 2;
		else if ("gps".equals(location.getProvider()))// GPS 1
			i = 1;
		else if ("cnet".equals(location.getProvider()))// cnet 4
			i = 4;
		else if ("aps".equals(location.getProvider()))// wifi 3
			i = 3;
		return i;
	}

	/**
	 * cityNames and cityCodes are parallel arrays read by the same index, so entry i of one
	 * belongs with entry i of the other, and any change must keep both the same length and order.
	 * All three entries currently hold the same city, and their code equals defaultCityCode.
	 */
	public static String[] cityNames = { "北京", "北京", "北京" };
	public static int[] cityCodes = { 110000, 110000, 110000 };

	// POI 分类名称 -> 分类图标资源
	public static Hashtable<String, Integer> poiTypeIcons = new Hashtable<String, Integer>();

	static {
		// Hashtable rejects null keys and values, and get on an unlisted category returns null, so
		// a caller must check the result before unboxing it to an int. Keys match exactly, so a
		// category with different spelling gets no icon. Some categories share one icon: "商城购物"
		// and "超市", "银行/ATM" and "ATM", "餐饮美食" and "餐馆".
		poiTypeIcons.put("加油站", R.drawable.ui_type_gas);
		poiTypeIcons.put("快餐", R.drawable.ui_type_fastfood);
		poiTypeIcons.put("公共厕所", R.drawable.ui_type_toilet);
		poiTypeIcons.put("美容美发", R.drawable.ui_type_haircut);
		poiTypeIcons.put("综合医院", R.drawable.ui_type_hospital);
		poiTypeIcons.put("营业厅", R.drawable.ui_type_yyt);
		poiTypeIcons.put("KTV", R.drawable.ui_type_ktv);
		poiTypeIcons.put("商城购物", R.drawable.ui_type_supermarket);
		poiTypeIcons.put("超市", R.drawable.ui_type_supermarket);
		poiTypeIcons.put("酒吧", R.drawable.ui_type_pub);
		poiTypeIcons.put("停车场", R.drawable.ui_type_park);
		poiTypeIcons.put("溜冰", R.drawable.ui_type_skating);
		poiTypeIcons.put("银行/ATM", R.drawable.ui_type_atm);
		poiTypeIcons.put("ATM", R.drawable.ui_type_atm);
		poiTypeIcons.put("宾馆酒店", R.drawable.ui_type_hotel);
		poiTypeIcons.put("餐饮美食", R.drawable.ui_type_restaurant);
		poiTypeIcons.put("餐馆", R.drawable.ui_type_restaurant);
		poiTypeIcons.put("风景名胜", R.drawable.ui_type_sce);
	}

	/**
	 * A single dialog instance shared through a static field. It stays null until some caller
	 * assigns it, so readers must handle null.
	 */
	public static SingleGearLoadingDialog widget = null;
	/**
	 * Holds the same value as the entries in cityCodes but is a separate mutable field, so
	 * changing one does not change the other.
	 */
	public static int defaultCityCode = 110000;
	/**
	 * Null until assigned; nothing in this class copies it from BuildConfig.VERSION_NAME.
	 */
	public static String versionName;
	public static int state;
	/**
	 * The 3D states run from 0 to 7 with no repeats, so each can be told apart by value alone.
	 */
	public static final int THREE_D_AVAILABLE = 0;// 3d可用
	public static final int THREE_D_DATA_UNAVAILABLE = 1;// 3d不可用：3d数据不可用
	public static final int THREE_D_DATA_UNSUITABLE = 2;// 3d不可用：3d数据不适合显示
	public static final int THREE_D_LAYER_LOAD_FAILED = 3;// 3d不可用：图层读取失败
	public static final int THREE_D_DEVICE_LIMIT_REACHED = 4;// 3d不可用：支持3d的设备数量达到上限
	public static final int THREE_D_VIEW_LEVEL_TOO_LOW = 5;// 3d不可用：非3级以上视角
	public static final int THREE_D_PENDING = 6;// 3d不可用：未决状态
	public static final int THREE_D_BECAME_AVAILABLE = 7;// 3d不可用：弹框由不可用变为可用

	// 地图类型
	/**
	 * 电子地图
	 */
	public static final int MAP_TYPE_ELECTRONIC = 1;
	/**
	 * 矢量地图
	 */
	public static final int MAP_TYPE_VECTOR = 2;
	/**
	 * 影像地图
	 */
	public static final int MAP_TYPE_IMAGE = 3;
	/**
	 * 电子相交注记
	 */
	public static final int MAP_TYPE_ELECTRONIC_ANNOTATED = 4;
	/**
	 * 三维实景地图 5
	 */
	public static final int MAP_TYPE_3D_REAL_SCENE = 5;
	/**
	 * MAP_TYPE_6 to MAP_TYPE_10 carry the map type numbering on from 6 to 10 without labels, so
	 * the map type values 1 through 10 have no gaps.
	 */
	public static final int MAP_TYPE_6 = 6;
	public static final int MAP_TYPE_7 = 7;
	public static final int MAP_TYPE_8 = 8;
	public static final int MAP_TYPE_9 = 9;
	public static final int MAP_TYPE_10 = 10;

	/**
	 * Off is 2 rather than 0, so a zero or unset int matches neither state.
	 */
	public static final int ELECTRONIC_EYE_ON = 1;// 开启电子眼
	public static final int ELECTRONIC_EYE_OFF = 2;// 关闭电子眼

	/**
	 * 实景导航
	 */
	public static final int REAL_SCENE_NAVIGATION = 11;

	/**
	 * VALUE_2, INDEX_2, LEVEL_2, MAP_TYPE_VECTOR, ELECTRONIC_EYE_OFF and DOWNLOAD_MODE_ONLY_WIFI
	 * are all 2, so a bare int cannot show which group it belongs to; that has to come from the
	 * context in which it is passed.
	 */
	public static final int VALUE_2 = 2;
	public static final int VALUE_3 = 3;

	// 序号 1 - 16
	public static final int INDEX_1 = 1;
	/**
	 * Each INDEX constant equals its suffix, from 1 to 16, so used as a position into a 0-based
	 * array it needs one subtracted.
	 */
	public static final int INDEX_2 = 2;
	public static final int INDEX_3 = 3;
	public static final int INDEX_4 = 4;
	public static final int INDEX_5 = 5;
	public static final int INDEX_6 = 6;
	public static final int INDEX_7 = 7;
	public static final int INDEX_8 = 8;
	public static final int INDEX_9 = 9;
	public static final int INDEX_10 = 10;
	public static final int INDEX_11 = 11;
	public static final int INDEX_12 = 12;
	public static final int INDEX_13 = 13;
	public static final int INDEX_14 = 14;
	public static final int INDEX_15 = 15;
	public static final int INDEX_16 = 16;

	// 级别 1 - 5
	public static final int LEVEL_1 = 1;
	public static final int LEVEL_2 = 2;
	public static final int LEVEL_3 = 3;
	public static final int LEVEL_4 = 4;
	public static final int LEVEL_5 = 5;

	/**
	 * FLAG_0 and FLAG_1 are 0 and 1, the two values of an int flag.
	 */
	public static final int FLAG_0 = 0;
	public static final int FLAG_1 = 1;

	/****************** 定位返回码 *********************/
	public static final int CODE_3840 = 3840;
	/**
	 * The location return codes run without a gap from 3840 to 3845.
	 */
	public static final int CODE_3841 = 3841;
	public static final int CODE_3842 = 3842;
	public static final int CODE_3843 = 3843;
	public static final int CODE_3844 = 3844;
	public static final int CODE_3845 = 3845;

	/****************** 导航帮助 *********************/
	/**
	 * 算路返回码
	 */
	public static final int CODE_3847 = 3847;
	/**
	 * Each code constant is named after its own value, so a return code seen in a log or response
	 * leads straight to the constant of that name.
	 */
	public static final int CODE_3848 = 3848;
	public static final int CODE_3849 = 3849;
	public static final int CODE_3850 = 3850;
	public static final int CODE_3851 = 3851;
	public static final int CODE_3852 = 3852;
	public static final int CODE_3853 = 3853;
	public static final int CODE_3854 = 3854;
	public static final int CODE_3855 = 3855;
	public static final int CODE_3856 = 3856;
	public static final int CODE_3857 = 3857;
	public static final int CODE_3858 = 3858;
	public static final int CODE_3859 = 3859;
	public static final int CODE_3860 = 3860;
	public static final int CODE_3861 = 3861;
	public static final int CODE_3863 = 3863;
	public static final int CODE_3864 = 3864;
	public static final int CODE_3865 = 3865;
	public static final int CODE_3866 = 3866;
	public static final int CODE_3867 = 3867;
	public static final int CODE_3868 = 3868;
	public static final int CODE_3869 = 3869;
	public static final int CODE_3870 = 3870;
	public static final int CODE_3871 = 3871;
	public static final int CODE_3872 = 3872;
	public static final int CODE_3873 = 3873;
	public static final int CODE_3874 = 3874;
	public static final int CODE_3875 = 3875;
	public static final int CODE_3876 = 3876;
	public static final int CODE_3877 = 3877;
	public static final int CODE_3878 = 3878;
	public static final int CODE_3879 = 3879;
	public static final int CODE_3880 = 3880;
	public static final int CODE_3881 = 3881;
	public static final int CODE_3882 = 3882;
	/**
	 * CODE_1000501 sits in this block, but its value lies far outside the 3847–3882 range of the
	 * codes around it.
	 */
	public static final int CODE_1000501 = 1000501;

	/****************** 静态地图图层相关 *******************/
	public static final int CODE_210001 = 210001;
	public static final int CODE_210006 = 210006;
	public static final int CODE_210007 = 210007;
	public static final int CODE_210008 = 210008;
	public static final int CODE_210009 = 210009;
	public static final int CODE_210010 = 210010;
	public static final int CODE_210011 = 210011;
	public static final int CODE_210012 = 210012;
	public static final int CODE_210013 = 210013;
	public static final int CODE_210016 = 210016;

	/******************* 3D图层相关 *******************/
	public static final int CODE_2000200 = 2000200;
	public static final int CODE_2000201 = 2000201;
	public static final int CODE_2000202 = 2000202;
	public static final int CODE_2000203 = 2000203;
	public static final int CODE_2000204 = 2000204;
	public static final int CODE_2000205 = 2000205;
	public static final int CODE_2000206 = 2000206;
	public static final int CODE_2000207 = 2000207;
	public static final int CODE_2000208 = 2000208;
	public static final int CODE_2000209 = 2000209;
	public static final int CODE_2000302 = 2000302;
	public static final int CODE_2000405 = 2000405;
	public static final int CODE_2000502 = 2000502;
	public static final int CODE_2000504 = 2000504;
	public static final int CODE_2000505 = 2000505;
	public static final int CODE_2000506 = 2000506;
	public static final int CODE_2000511 = 2000511;
	public static final int CODE_2000700 = 2000700;

	/****************** 路况条相关 ********************/
	public static final int CODE_2010000 = 2010000;
	public static final int CODE_2010001 = 2010001;

	/******************* 媒体图层相关*********************/
	public static final int CODE_2010002 = 2010002;
	public static final int CODE_2010003 = 2010003;

	/******************* 蜂鸟图层相关 *********************/
	public static final int CODE_2020003 = 2020003;
	public static final int CODE_2020004 = 2020004;
	public static final int CODE_2020005 = 2020005;
	public static final int CODE_2020006 = 2020006;
	public static final int CODE_2020009 = 2020009;
	public static final int CODE_2020015 = 2020015;
	public static final int CODE_2020016 = 2020016;
	public static final int CODE_2020017 = 2020017;
	public static final int CODE_2020019 = 2020019;
	public static final int CODE_2020020 = 2020020;
	public static final int CODE_2020021 = 2020021;
	public static final int CODE_2020033 = 2020033;
	public static final int CODE_2020034 = 2020034;
	public static final int CODE_2020035 = 2020035;
	public static final int CODE_2040000 = 2040000;
	public static final int CODE_2060001 = 2060001;
	public static final int CODE_2060002 = 2060002;
	public static final int CODE_2070001 = 2070001;
	public static final int CODE_2070002 = 2070002;
	public static final int CODE_2080001 = 2080001;
	public static final int CODE_2090001 = 2090001;
	public static final int CODE_2090002 = 2090002;
	public static final int CODE_2090003 = 2090003;
	public static final int CODE_2090004 = 2090004;
	public static final int CODE_2090005 = 2090005;
	public static final int CODE_2100101 = 2100101;
	public static final int CODE_2100102 = 2100102;
	public static final int CODE_2120001 = 2120001;
	public static final int CODE_2120002 = 2120002;
	public static final int CODE_2120003 = 2120003;
	public static final int CODE_2120004 = 2120004;
	public static final int CODE_2120005 = 2120005;
	public static final int CODE_2120006 = 2120006;
	public static final int CODE_2120007 = 2120007;
	public static final int CODE_2120008 = 2120008;
	public static final int CODE_2120009 = 2120009;
	public static final int CODE_2120010 = 2120010;
	public static final int CODE_2120011 = 2120011;
	public static final int CODE_2120012 = 2120012;
	public static final int CODE_2120013 = 2120013;
	public static final int CODE_2130001 = 2130001;
	public static final int CODE_2130002 = 2130002;
	public static final int CODE_2130003 = 2130003;
	public static final int CODE_2130004 = 2130004;
	public static final int CODE_2130005 = 2130005;
	public static final int CODE_2130006 = 2130006;
	public static final int CODE_2130007 = 2130007;
	public static final int CODE_2130008 = 2130008;
	public static final int CODE_2130009 = 2130009;
	public static final int CODE_2130010 = 2130010;
	public static final int CODE_2130011 = 2130011;
	public static final int CODE_2140001 = 2140001;
	public static final int CODE_2150001 = 2150001;
	public static final int CODE_2150002 = 2150002;
	public static final int CODE_2150003 = 2150003;
	public static final int CODE_2160001 = 2160001;
	public static final int CODE_2160002 = 2160002;
	public static final int CODE_2160003 = 2160003;
	public static final int CODE_2160004 = 2160004;
	public static final int CODE_2160005 = 2160005;
	public static final int CODE_2160006 = 2160006;
	public static final int CODE_2160007 = 2160007;
	public static final int CODE_2160008 = 2160008;
	public static final int CODE_2160009 = 2160009;
	public static final int CODE_2160010 = 2160010;
	public static final int CODE_2160011 = 2160011;
	public static final int CODE_2160012 = 2160012;
	public static final int CODE_2160013 = 2160013;
	public static final int CODE_2160014 = 2160014;
	public static final int CODE_2160015 = 2160015;
	public static final int CODE_2170000 = 2170000;
	public static final int CODE_2170001 = 2170001;
	public static final int CODE_2170002 = 2170002;
	public static final int CODE_2170003 = 2170003;
	public static final int CODE_2170004 = 2170004;
	public static final int CODE_2170005 = 2170005;
	public static final int CODE_2171000 = 2171000;
	public static final int CODE_2171001 = 2171001;
	public static final int CODE_2171002 = 2171002;
	public static final int CODE_2171003 = 2171003;
	public static final int CODE_2171004 = 2171004;
	public static final int CODE_2171005 = 2171005;
	public static final int CODE_2172000 = 2172000;
	public static final int CODE_2172001 = 2172001;
	public static final int CODE_2172002 = 2172002;
	public static final int CODE_2172003 = 2172003;
	public static final int CODE_2172004 = 2172004;
	public static final int CODE_2172005 = 2172005;
	public static final int CODE_2172006 = 2172006;
	public static final int CODE_2172007 = 2172007;
	// 以下七个返回码取值相同
	public static final int CODE_2190001 = 2190001;
	/**
	 * Because these seven names share one value, a switch can hold a case for only one of them,
	 * since a duplicate case label does not compile. An equality test against any one of them
	 * matches all seven.
	 */
	public static final int CODE_2190001_SECOND = 2190001;
	public static final int CODE_2190001_THIRD = 2190001;
	public static final int CODE_2190001_FOURTH = 2190001;
	public static final int CODE_2190001_FIFTH = 2190001;
	public static final int CODE_2190001_SIXTH = 2190001;
	public static final int CODE_2190001_SEVENTH = 2190001;
	public static final int CODE_2200001 = 2200001;
	public static final int CODE_2200002 = 2200002;
	public static final int CODE_2200003 = 2200003;
	public static final int CODE_2200004 = 2200004;
	public static final int CODE_2200005 = 2200005;
	public static final int CODE_2200006 = 2200006;
	public static final int CODE_3100000 = 3100000;
	public static final int CODE_3100001 = 3100001;
	public static final int CODE_3000501 = 3000501;
	public static final int CODE_3000502 = 3000502;
	public static final int CODE_3000503 = 3000503;
	public static final int CODE_3000701 = 3000701;
	public static final int CODE_3000001 = 3000001;
	public static final int CODE_3000002 = 3000002;
	public static final int CODE_3000003 = 3000003;
	public static final int CODE_3000004 = 3000004;
	public static final int CODE_3200000 = 3200000;
	public static final int CODE_3300000 = 3300000;
	public static final int CODE_3300001 = 3300001;
	public static final int CODE_340000 = 340000;
	public static final int CODE_350000 = 350000;
	public static final int CODE_350001 = 350001;

	/**
	 * These statuses are strings, so compare them with equals; == against a string built from a
	 * response is not guaranteed to match these literals.
	 */
	public static final String STATUS_301 = "301";// IP服务访问频繁,需更换IP
	public static final String STATUS_201 = "201";// IP服务返回结果为空，需更换IP
	public static final String STATUS_101 = "101";// 获取IP服务内容失败
}
