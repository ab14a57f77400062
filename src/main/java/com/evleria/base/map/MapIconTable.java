/*
 * Maps numeric codes from route, speed-limit and traffic-sign data to drawable resource ids
 * through parallel arrays filled once in static blocks. Within each table, index i of the code
 * array pairs with index i of its icon arrays. Every getter scans its code array from index 0,
 * returns the icon at the first matching index, and otherwise returns a fixed default (or -1 for
 * speed limits). The route-code array is shared by three getters, so its order must stay aligned
 * with routeIcons, routeBookIcons and backupIcons.
 */
package com.evleria.base.map;

import com.evleria.R;

public class MapIconTable {

	/**
	 * Length of routeCodes, backupIcons and routeBookIcons; indices 0 to 41 are filled below, so a
	 * new route takes the next free index and must stay under this size or the static initialiser
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static int capacity = 50;

	// route type icons in start
	private static int[] routeCodes = new int[capacity];
	private static int[] routeIcons = new int[capacity + 8];
	/**
	 * No slot is set in the static blocks here, so each entry stays 0, which getBackupIcon treats
	 * as having no backup and answers from routeIcons instead.
	 */
	private static int[] backupIcons = new int[capacity];
	/**
	 * Filled for only some codes; codes such as 22, 27, 28 and 117 to 131 keep 0 here, and
	 * getRouteBookIcon returns that 0 rather than its default.
	 */
	private static int[] routeBookIcons = new int[capacity];
	
	static {
		// Each entry sets a code and its icons at the same index; codes are not sorted (501 to 503
		// sit before 117), which works because every lookup scans linearly instead of searching by
		// order.
		routeCodes[0] = 1;
		routeIcons[0] = R.drawable.icon1001;
		routeBookIcons[0] = R.drawable.routebook_icon1001;
	
		routeCodes[1] = 2;
		routeIcons[1] = R.drawable.icon1002;
		routeBookIcons[1] = R.drawable.routebook_icon1002;
		
		routeCodes[2] = 3;
		routeIcons[2] = R.drawable.icon1003;
		routeBookIcons[2] = R.drawable.routebook_icon1003;
		
		routeCodes[3] = 4;
		routeIcons[3] = R.drawable.icon1004;
		routeBookIcons[3] = R.drawable.routebook_icon1004;
		
		routeCodes[4] = 5;
		routeIcons[4] = R.drawable.icon1005;
		routeBookIcons[4] = R.drawable.routebook_icon1005;
		
		routeCodes[5] = 6;
		routeIcons[5] = R.drawable.icon1006;
		routeBookIcons[5] = R.drawable.routebook_icon1006;
		
		routeCodes[6] = 7;
		routeIcons[6] = R.drawable.icon1007;
		routeBookIcons[6] = R.drawable.routebook_icon1007;
		
		routeCodes[7] = 8;
		routeIcons[7] = R.drawable.icon1008;
		routeBookIcons[7] = R.drawable.routebook_icon1008;
		
		routeCodes[8] = 9;
		routeIcons[8] = R.drawable.icon1009;
		routeBookIcons[8] = R.drawable.routebook_icon1009;
		
		routeCodes[9] = 10;
		routeIcons[9] = R.drawable.icon1010;
		routeBookIcons[9] = R.drawable.routebook_icon1010;
		
		routeCodes[10] = 11;
		routeIcons[10] = R.drawable.icon1011;
		routeBookIcons[10] = R.drawable.routebook_icon1011;
		
		routeCodes[11] = 12;
		routeIcons[11] = R.drawable.icon1012;
		routeBookIcons[11] = R.drawable.routebook_icon1012;
		
		routeCodes[12] = 13;
		routeIcons[12] = R.drawable.icon1013;		
		routeBookIcons[12] = R.drawable.routebook_icon1013;
		
		routeCodes[13] = 14;
		routeIcons[13] = R.drawable.icon1014;		
		routeBookIcons[13] = R.drawable.routebook_icon1014;
		
		routeCodes[14] = 15;
		routeIcons[14] = R.drawable.icon1015;		
		routeBookIcons[14] = R.drawable.routebook_icon1015;
		
		routeCodes[15] = 22;
		routeIcons[15] = R.drawable.icon1022;		
		
		routeCodes[16] = 27;
		routeIcons[16] = R.drawable.icon1027;

		routeCodes[17] = 28;
		routeIcons[17] = R.drawable.icon1028;
		
		routeCodes[18] = 29;
		routeIcons[18] = R.drawable.icon1029;
		routeBookIcons[18] = R.drawable.routebook_icon1029;
		
		routeCodes[19] = 30;
		routeIcons[19] = R.drawable.icon1030;
		routeBookIcons[19] = R.drawable.routebook_icon1030;
		
		routeCodes[20] = 35;
		routeIcons[20] = R.drawable.icon1035;
		routeBookIcons[20] = R.drawable.routebook_icon1035;

		routeCodes[21] = 42;
		routeIcons[21] = R.drawable.icon1042;
		routeBookIcons[21] = R.drawable.routebook_icon1042;
		
		routeCodes[22] = 43;
		routeIcons[22] = R.drawable.icon1043;
		routeBookIcons[22] = R.drawable.routebook_icon1043;
		
		routeCodes[23] = 44;
		routeIcons[23] = R.drawable.icon1044;
		routeBookIcons[23] = R.drawable.routebook_icon1044;
		
		routeCodes[24] = 45;
		routeIcons[24] = R.drawable.icon1045;
		routeBookIcons[24] = R.drawable.routebook_icon1045;

		routeCodes[25] = 47;
		routeIcons[25] = R.drawable.icon1047;
		routeBookIcons[25] = R.drawable.routebook_icon1047;
		
		routeCodes[26] = 48;
		routeIcons[26] = R.drawable.icon1048;
		routeBookIcons[26] = R.drawable.routebook_icon1048;

		routeCodes[27] = 49;
		routeIcons[27] = R.drawable.icon1049;
		routeBookIcons[27] = R.drawable.routebook_icon1049;

		routeCodes[28] = 50;
		routeIcons[28] = R.drawable.icon1050;
		routeBookIcons[28] = R.drawable.routebook_icon1050;

		routeCodes[29] = 51;
		routeIcons[29] = R.drawable.icon1051;
		routeBookIcons[29] = R.drawable.routebook_icon1051;

		routeCodes[30] = 52;
		routeIcons[30] = R.drawable.icon1052;
		routeBookIcons[30] = R.drawable.routebook_icon1052;
		
		// Codes 501 and 502 take their route-book icons from the bus-detail start and end
		// drawables rather than from a routebook_ drawable.
		routeCodes[31] = 501;
		routeIcons[31] = R.drawable.icon1501;
		routeBookIcons[31] = R.drawable.ui_bus_detail_icon_start;
		
		routeCodes[32] = 502;
		routeIcons[32] = R.drawable.icon1502;
		routeBookIcons[32] = R.drawable.ui_bus_detail_icon_end;

		routeCodes[33] = 503;
		routeIcons[33] = R.drawable.icon1503;
		routeBookIcons[33] = R.drawable.routebook_icon1503;
		
		routeCodes[34] = 117;
		routeIcons[34] = R.drawable.icon1117;
		
		routeCodes[35] = 118;
		routeIcons[35] = R.drawable.icon1118;

		routeCodes[36] = 119;
		routeIcons[36] = R.drawable.icon1119;
		
		routeCodes[37] = 122;
		routeIcons[37] = R.drawable.icon1122;
		
		routeCodes[38] = 123;
		routeIcons[38] = R.drawable.icon1123;
		
		routeCodes[39] = 124;
		routeIcons[39] = R.drawable.icon1124;
		
		routeCodes[40] = 130;
		routeIcons[40] = R.drawable.icon1130;
		
		routeCodes[41] = 131;
		routeIcons[41] = R.drawable.icon1131;
	}
	
	/**
	 * Linear scan over all 50 code slots: code 35 matches index 20 and yields icon1035, while an
	 * unlisted code such as 16 passes every slot and gets icon1001.
	 */
	public static int getRouteIcon(int code) {
		for (int i=0 ; i < routeCodes.length ; i++) {
			if (routeCodes[i] == code) {
				return routeIcons[i];
			}
		}
		
		return R.drawable.icon1001;	// default
	}
	
	/**
	 * Uses the same routeCodes index as getRouteIcon, e.g. 501 matches index 31 and yields
	 * ui_bus_detail_icon_start; an unlisted code returns routebook_icon1001.
	 */
	public static int getRouteBookIcon(int code){
		for (int i=0 ; i < routeCodes.length ; i++) {
			if (routeCodes[i] == code) {
				return routeBookIcons[i];
			}
		}
		
		return R.drawable.routebook_icon1001;	// default
	}
	
	// route type icons in end
	
	
	// speed limit icons in start
	private static int[] speedLimits = new int[11];
	/**
	 * Parallel to speedLimits: eleven entries for 20 to 120 in steps of 10, so index i pairs a
	 * limit with its icon.
	 */
	private static int[] speedLimitIcons = new int[11];
	static {
		speedLimits[0] = 20;
		speedLimitIcons[0] = R.drawable.navi_speed_20;
		
		speedLimits[1] = 30;
		speedLimitIcons[1] = R.drawable.navi_speed_30;
		
		speedLimits[2] = 40;
		speedLimitIcons[2] = R.drawable.navi_speed_40;
		
		speedLimits[3] = 50;
		speedLimitIcons[3] = R.drawable.navi_speed_50;
		
		speedLimits[4] = 60;
		speedLimitIcons[4] = R.drawable.navi_speed_60;
		
		speedLimits[5] = 70;
		speedLimitIcons[5] = R.drawable.navi_speed_70;
		
		speedLimits[6] = 80;
		speedLimitIcons[6] = R.drawable.navi_speed_80;
		
		speedLimits[7] = 90;
		speedLimitIcons[7] = R.drawable.navi_speed_90;
		
		speedLimits[8] = 100;
		speedLimitIcons[8] = R.drawable.navi_speed_100;
		
		speedLimits[9] = 110;
		speedLimitIcons[9] = R.drawable.navi_speed_110;
		
		speedLimits[10] = 120;
		speedLimitIcons[10] = R.drawable.navi_speed_120;
	}
	
	/**
	 * Exact match only: 60 returns navi_speed_60, but 65 or 130 matches nothing and returns -1, so
	 * callers must test for -1 before loading a drawable.
	 */
	public static int getSpeedLimitIcon(int limit) {
		for (int i=0 ; i < speedLimits.length ; i++) {
			if (speedLimits[i] == limit) {
				return speedLimitIcons[i];
			}
		}
		
		return -1;	// default
	}

	/**
	 * Shares the routeCodes index with getRouteIcon, so backup and route icons stay paired; a zero
	 * backup slot falls through to routeIcons[i], and an unlisted code gets icon1001 as in
	 * getRouteIcon.
	 */
	public static int getBackupIcon(int code) {
		for (int i=0 ; i < routeCodes.length ; i++) {
			if (routeCodes[i] == code) {
				return backupIcons[i] != 0 ? backupIcons[i] : routeIcons[i];
			}
		}
		
		return R.drawable.icon1001;	// default
	}
	
	// speed limit icons in end
	
	
	// traffic sign icons in start
	private static int[] trafficSignCodes = new int[50];
	/**
	 * Parallel to trafficSignCodes; of its 50 slots, indices 0 to 41 are filled.
	 */
	private static int[] trafficSignIcons = new int[50];
	static {
		// Codes run 1 to 31, then 36, then 38 to 47; codes in the gaps such as 32 or 37 fall to
		// the default icon.
		trafficSignCodes[0] = 1;
		trafficSignIcons[0] = R.drawable.ui_navi_trfcsign_1;
		
		trafficSignCodes[1] = 2;
		trafficSignIcons[1] = R.drawable.ui_navi_trfcsign_2;
		
		trafficSignCodes[2] = 3;
		trafficSignIcons[2] = R.drawable.ui_navi_trfcsign_3;
		
		trafficSignCodes[3] = 4;
		trafficSignIcons[3] = R.drawable.ui_navi_trfcsign_4;
		
		trafficSignCodes[4] = 5;
		trafficSignIcons[4] = R.drawable.ui_navi_trfcsign_5;
		
		trafficSignCodes[5] = 6;
		trafficSignIcons[5] = R.drawable.ui_navi_trfcsign_6;
		
		trafficSignCodes[6] = 7;
		trafficSignIcons[6] = R.drawable.ui_navi_trfcsign_7;
		
		trafficSignCodes[7] = 8;
		trafficSignIcons[7] = R.drawable.ui_navi_trfcsign_8;
		
		trafficSignCodes[8] = 9;
		trafficSignIcons[8] = R.drawable.ui_navi_trfcsign_9;
		
		trafficSignCodes[9] = 10;
		trafficSignIcons[9] = R.drawable.ui_navi_trfcsign_10;
		
		trafficSignCodes[10] = 11;
		trafficSignIcons[10] = R.drawable.ui_navi_trfcsign_11;
		
		trafficSignCodes[11] = 12;
		trafficSignIcons[11] = R.drawable.ui_navi_trfcsign_12;
		
		trafficSignCodes[12] = 13;
		trafficSignIcons[12] = R.drawable.ui_navi_trfcsign_13;
		
		trafficSignCodes[13] = 14;
		trafficSignIcons[13] = R.drawable.ui_navi_trfcsign_14;
		
		trafficSignCodes[14] = 15;
		trafficSignIcons[14] = R.drawable.ui_navi_trfcsign_15;
		
		trafficSignCodes[15] = 16;
		trafficSignIcons[15] = R.drawable.ui_navi_trfcsign_16;
		
		trafficSignCodes[16] = 17;
		trafficSignIcons[16] = R.drawable.ui_navi_trfcsign_17;
		
		trafficSignCodes[17] = 18;
		trafficSignIcons[17] = R.drawable.ui_navi_trfcsign_18;
		
		trafficSignCodes[18] = 19;
		trafficSignIcons[18] = R.drawable.ui_navi_trfcsign_19;
		
		trafficSignCodes[19] = 20;
		trafficSignIcons[19] = R.drawable.ui_navi_trfcsign_20;
		
		trafficSignCodes[20] = 21;
		trafficSignIcons[20] = R.drawable.ui_navi_trfcsign_21;
		
		trafficSignCodes[21] = 22;
		trafficSignIcons[21] = R.drawable.ui_navi_trfcsign_22;
		
		trafficSignCodes[22] = 23;
		trafficSignIcons[22] = R.drawable.ui_navi_trfcsign_23;
		
		trafficSignCodes[23] = 24;
		trafficSignIcons[23] = R.drawable.ui_navi_trfcsign_24;
		
		trafficSignCodes[24] = 25;
		trafficSignIcons[24] = R.drawable.ui_navi_trfcsign_25;
		
		trafficSignCodes[25] = 26;
		trafficSignIcons[25] = R.drawable.ui_navi_trfcsign_26;
		
		trafficSignCodes[26] = 27;
		trafficSignIcons[26] = R.drawable.ui_navi_trfcsign_27;
		
		trafficSignCodes[27] = 28;
		trafficSignIcons[27] = R.drawable.ui_navi_trfcsign_28;
		
		trafficSignCodes[28] = 29;
		trafficSignIcons[28] = R.drawable.ui_navi_trfcsign_29;
		
		trafficSignCodes[29] = 30;
		trafficSignIcons[29] = R.drawable.ui_navi_trfcsign_30;
		
		trafficSignCodes[30] = 31;
		trafficSignIcons[30] = R.drawable.ui_navi_trfcsign_31;
		
		trafficSignCodes[31] = 36;
		trafficSignIcons[31] = R.drawable.ui_navi_trfcsign_36;
		
		trafficSignCodes[32] = 38;
		trafficSignIcons[32] = R.drawable.ui_navi_trfcsign_38;
		
		trafficSignCodes[33] = 39;
		trafficSignIcons[33] = R.drawable.ui_navi_trfcsign_39;
		
		trafficSignCodes[34] = 40;
		trafficSignIcons[34] = R.drawable.ui_navi_trfcsign_40;
		
		trafficSignCodes[35] = 41;
		trafficSignIcons[35] = R.drawable.ui_navi_trfcsign_41;
		
		trafficSignCodes[36] = 42;
		trafficSignIcons[36] = R.drawable.ui_navi_trfcsign_42;
		
		trafficSignCodes[37] = 43;
		trafficSignIcons[37] = R.drawable.ui_navi_trfcsign_43;
		
		trafficSignCodes[38] = 44;
		trafficSignIcons[38] = R.drawable.ui_navi_trfcsign_44;
		
		trafficSignCodes[39] = 45;
		trafficSignIcons[39] = R.drawable.ui_navi_trfcsign_45;
		
		trafficSignCodes[40] = 46;
		trafficSignIcons[40] = R.drawable.ui_navi_trfcsign_46;
		
		trafficSignCodes[41] = 47;
		// Code 47 shows the same drawable as code 3.
		trafficSignIcons[41] = R.drawable.ui_navi_trfcsign_3;
	}

	/**
	 * Returns the icon at the first matching index, e.g. 36 sits at index 31 and yields
	 * ui_navi_trfcsign_36; an unlisted code yields ui_navi_trfcsign_1, the same icon as code 1, so
	 * the result alone cannot tell the two apart.
	 */
	public static int getTrafficSignIcon(int code) {
		for (int i=0 ; i < trafficSignCodes.length ; i++) {
			if (trafficSignCodes[i] == code) {
				return trafficSignIcons[i];
			}
		}
		
		return R.drawable.ui_navi_trfcsign_1;	// default
	}
	
	// traffic sign icons in end
}
