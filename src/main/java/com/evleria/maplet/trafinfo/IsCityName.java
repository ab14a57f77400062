/*
 * Maps an integer longitude/latitude pair to a city by testing it against one fixed rectangle per
 * city, held in the start/end constants. getCityCode returns a numeric code and getCityName
 * returns a name. Both test the rectangles in the same order and return on the first hit, so a
 * point inside two rectangles gets the earlier city. A point outside every rectangle gives 0 or
 * null.
 */
package com.evleria.maplet.trafinfo;

/**
 * <p>
 * 帮助类
 * <br> 根据城市坐标范围获取城市名称
 *
 */
public class IsCityName {
	// 城市坐标范围
	//北京市
	public final static int bjstartlon = 414859690;
	/**
	 * Each city uses four constants: the lon start/end pair is compared with cenlon and the lan
	 * start/end pair with cenlat. Start must be below end, or no point can ever match.
	 */
	public final static int bjstartlan = 141546618;
	public final static int bjendlon = 423350161;
	public final static int bjendlan = 148491334;
	//上海市
	public final static int shhstartlon = 435963182;
	public final static int shhstartlan = 111427527;
	public final static int shhendlon = 438775113;
	public final static int shhendlan = 113446083;
	//深圳市
	public final static int shzhstartlon = 409670244;
	public final static int shzhstartlan = 80809221;
	public final static int shzhendlon = 412468113;
	public final static int shzhendlan = 82215154;
	//广州市
	public final static int gzhstartlon = 406673168;
	public final static int gzhstartlan = 81203432;
	public final static int gzhendlon = 410536458;
	public final static int gzhendlan = 86163289;
	//南京市
	public final static int njstartlon = 426093084;
	public final static int njstartlan = 112431279;
	public final static int njendlon = 429254316;
	public final static int njendlan = 117401853;
	//沈阳市
	public final static int shystartlon = 440721072;
	public final static int shystartlan = 148298029;
	public final static int shyendlon = 445674960;
	public final static int shyendlan = 154932303;
	//苏州市
	public final static int szhstartlon = 433082016;
	public final static int szhstartlan = 111504423;
	public final static int szhendlon = 435648240;
	public final static int szhendlan = 114465074;
	/**
	 * <br>根据坐标范围获取城市编号
	 * @param cenlon 经度
	 * @param cenlat 纬度
	 * @return int 城市编号
	 */
	public static int getCityCode(int cenlon, int cenlat) {

		// All comparisons are strict, so a point lying exactly on an edge, such as cenlon equal to
		// bjstartlon, is not Beijing and falls through to the later tests.
		if (cenlon > bjstartlon && cenlon < bjendlon && cenlat > bjstartlan
				&& cenlat < bjendlan) { //北京市
            return 110000;
		} else if (cenlon > shhstartlon && cenlon < shhendlon
				&& cenlat > shhstartlan && cenlat < shhendlan) {//上海市
            return 310000;
		} else if (cenlon > shzhstartlon && cenlon < shzhendlon
				&& cenlat > shzhstartlan && cenlat < shzhendlan) {//深圳市
            // The Shenzhen and Guangzhou rectangles overlap; lon 410000000, lat 82000000 lies
            // inside both. Shenzhen is tested first, so such points return 440300, never 440100.
            return 440300;
		} else if (cenlon > gzhstartlon && cenlon < gzhendlon
				&& cenlat > gzhstartlan && cenlat < gzhendlan) {//广州市的编号
            return 440100;
		} else if (cenlon > njstartlon && cenlon < njendlon
				&& cenlat > njstartlan && cenlat < njendlan) {//南京市
            return 320100;
		} else if (cenlon > shystartlon && cenlon < shyendlon
				&& cenlat > shystartlan && cenlat < shyendlan) {//沈阳市
            return 210100;
		} else if (cenlon > szhstartlon && cenlon < szhendlon
				&& cenlat > szhstartlan && cenlat < szhendlan) {//苏州市
            return 320500;
		} else {
            // 0 means the point lies outside every rectangle; it is not a real code.
            return 0;
		}

	}

	/**
	 * <br>根据坐标范围获取城市名称
	 * @param cenlon 经度
	 * @param cenlat 纬度
	 * @return String 城市名称
	 */
	public static String getCityName(int cenlon, int cenlat) {
		
		// Uses the same rectangle order as getCityCode, so the name and the code for a point
		// agree. A new city has to be added to both chains in the same position.
		if (cenlon > bjstartlon && cenlon < bjendlon && cenlat > bjstartlan
				&& cenlat < bjendlan) { //北京市
			return "北京市";
		} else if (cenlon > shhstartlon && cenlon < shhendlon
				&& cenlat > shhstartlan && cenlat < shhendlan) {//上海市
			return "上海市";
		} else if (cenlon > shzhstartlon && cenlon < shzhendlon
				&& cenlat > shzhstartlan && cenlat < shzhendlan) {//深圳市
			// The same overlap rule applies here: a point in both rectangles is named 深圳市.
			return "深圳市";
		} else if (cenlon > gzhstartlon && cenlon < gzhendlon
				&& cenlat > gzhstartlan && cenlat < gzhendlan) {//广州市
			return "广州市";
		} else if (cenlon > njstartlon && cenlon < njendlon
				&& cenlat > njstartlan && cenlat < njendlan) {//南京市
			return "南京市";
		} else if (cenlon > shystartlon && cenlon < shyendlon
				&& cenlat > shystartlan && cenlat < shyendlan) {//沈阳市
			return "沈阳市";
		} else if (cenlon > szhstartlon && cenlon < szhendlon
				&& cenlat > szhstartlan && cenlat < szhendlan) {//苏州市
			return "苏州市";
		} else {
			// Returns null, not an empty string, when no rectangle matches.
			return null;
		}
		
	}
}
