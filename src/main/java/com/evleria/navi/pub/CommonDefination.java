/*
 * Holds the shared numeric codes and thresholds of the navigation code: road classes, route
 * schemes and calculation options, simulation states and speeds, re-navigation modes, guidance
 * icon codes, distance sound and voice prompt ids, road-binding results and distances, pathfinder
 * results and error codes, navigation modes, playback status flags and one TTS data path. Every
 * field is public static final. All but the TTS path are compile-time constants, so Java copies
 * their values into each class that reads them, and a changed value only takes effect in callers
 * once they are recompiled. Groups reuse the same numbers (0, 1, 200, 1001 and more), so a value
 * only has meaning together with the group it came from.
 */
package com.evleria.navi.pub;

import com.evleria.NaviManager;

/**
 * Reading a primitive constant does not initialize this class, but the first read of
 * DEFAULT_TTSDATA_PATH does, and that calls NaviManager.getInstance().getBasePath() once. The path
 * is then fixed for the life of the class, so a later change to the base path is not seen here. If
 * that call throws, the class fails to initialize, and every later access to the path ends in
 * NoClassDefFoundError. The literal "locdata/ttsdata/" has no leading separator, so the joined
 * path only works if the base path ends with one. A null base path would become the text "null" at
 * the front of the path.
 */
public class CommonDefination {
	// TRAFFIC INFORMATION
	public static final byte TUNNEL_ROAD = 6;	// 隧道
	/**
	 * Road classes are bytes, so each value must stay within -128..127. The values are not in
	 * declaration order and cover 0 to 7 plus 10. PRECEDE_RIGHT and PRECEDE_LEFT below use 8 and
	 * 9, which do not clash with any road class.
	 */
	public static final byte ONSHIP_ROAD = 10;		// 轮渡
	public static final byte IN_OUT_ROAD = 3;		// 进出口路
	public static final byte GENERAL_ROAD = 1;		// 普通道路
	public static final byte HIGHSPEED_ROAD = 2;	// 高速公路
	public static final byte CONNECTION_ROAD = 0;	// 匝道
	public static final byte ANNULAR_ROAD = 5;		// 转盘
	public static final byte CONNECTION_RING_ROAD = 4; //环行路线
	public static final byte AUXILIARY_ROAD= 7; 	//辅路
	
	public static final int PATHPOINT_MAX_SIZE = 1; // 路线点MAX_SIZE
	
	/**
	 * This truncated value is about 5.4e-8 smaller than Math.PI, so results that use it differ
	 * slightly from results that use Math.PI.
	 */
	public static final double PI = 3.1415926;	// PI
	
	/**
	 * This is an int. Multiplying it by anything above 596 overflows int, since 2^31 / 3600000 is
	 * about 596.5. For example, 180 * 3600000 = 648,000,000 still fits, but 600 * 3600000 does
	 * not, so widen to long before multiplying larger operands.
	 */
	public static final int MAPDATAFACTOR = 3600000;	//地图数据因子
	
	/**
	 * These ids sit in the 10000 range, away from the smaller voice ids below. The values used are
	 * 10000, 10001, 10002, 10004 and 10005; no constant here has 10003.
	 */
	public static final int MIN_ROAD_VOICEID = 10000;	 	//最小路名ID
	public static final int MIN_CURROAD_VOICEID = 10001;	//最小当前路名ID
	public static final int MIN_ROAD_END_NAME = 10002;		//终点ID
	
	public static final int ESTIMATE_DIS = 10004;		//估计距离
	public static final int ESTIMATE_TIME= 10005;    //估计时间
	
	public static final int MIN_DIS_SE = 50;        //估计起终点的距离
	/**
	 * These two values tell the navigation kinds apart and are compared as plain ints.
	 */
	public static final int TBT = 0;				//TBT导航
	public static final int WTBT = 1;				//WTBT导航
	
	public static final int	MAX_CONDITION_CONSIDER_DIS = 60000;			//路况信息
	
	/**
	 * The f suffix makes these float literals. Without it, 11.5 would be a double and would not
	 * compile into a float field.
	 */
	public static final float VN_READ_TIME_ONE = 245f;	// 读取数据时间
	public static final float VN_GENERATE_TIME_ONE = 11.5f;	//生成数据时间
	 
	public static final byte PRECEDE_LEFT = 9;	//前方靠左行
	public static final byte PRECEDE_RIGHT = 8;	//前方靠右行
	
	/**
	 * 0x1b, the value of VN_ICON_CAMERA, is 27, the same number as VN_SPEEDCAMERA_TYPE_MIN.
	 */
	public static final int VN_SPEEDCAMERA_MIN = 20;				//测速
	public static final int VN_SPEEDCAMERA_MAX = 120;
	public static final int VN_SPEEDCAMERA_TYPE_MIN = 27;
	public static final int VN_SPEEDCAMERA_TYPE_MAX = 37;
	

	public static final byte PATH_ERROR_BASE = 0;	//异常查询  路线ERROR
	public static final byte PATH_ERROR_NOGPS = 1;	//异常查询路线  没有GPS信号
	public static final byte PATH_ERROR_GPS = 2;	//异常查询路线  有GPS信号
	
	/**
	 * BASEROADNAMEID and SOUND_FILE_NAME are both 20000. Java rejects a switch that has case
	 * labels for both, because duplicate case values do not compile.
	 */
	public static final int BASEROADNAMEID = 20000;	//基础路名ID
	

	public static final int SOUND_FILE_NAME = 20000;	//发音文件名称
	/**
	 * The four volume levels go down 100, 70, 35, 0. As bytes, none may go above 127.
	 */
	public static final byte SOUND_VOLUME_LOUD = 100;	//发音音量  大声
	public static final byte SOUND_VOLUME_MID = 70;		//发音音量  中声
	public static final byte SOUND_VOLUME_SMALL = 35;	//发音音量  小声
	public static final byte SOUND_VOLUME_MUTE = 0;		//发音音量  无声
	
	
	// 	路线规划方案
	public static final byte NAVI_PATHSCHEME_FASTEST = 0;			// 最快捷
	/**
	 * Schemes are the consecutive values 0 to 4. FASTEST (0) and SHORTEST (1) have the same
	 * numbers as VNAVI_OPT_FASTEST and VNAVI_OPT_SHORTEST.
	 */
	public static final byte NAVI_PATHSCHEME_SHORTEST = 1;			// 最短程
	public static final byte NAVI_PATHSCHEME_RECOMMEND = 2;			// 推荐路径
	public static final byte NAVI_PATHSCHEME_LEASTCOST = 3;			// 最少花费
	public static final byte NAVI_PATHSCHEME_FASTROAD = 4;			// 最高速
	
	// 模拟导航状态
	public static final int SIM_STATE_RUN = 0;		// 正常运行
	/**
	 * The simulation states are 0, 1 and 2, which are separate from the speed values below,
	 * although both groups include 1 and 2.
	 */
	public static final int SIM_STATE_Next = 1;		// 下一个
	public static final int SIM_STATE_PRE = 2;		// 上一个
	
	// 	模拟导航倍速
	public static final int SIM_SPEED_0X = 0;			// 暂停
	/**
	 * Each speed value equals the multiplier in its name, from 0 up to 8. For example,
	 * SIM_SPEED_4X is 4.
	 */
	public static final int SIM_SPEED_1X = 1;			// 1倍速
	public static final int SIM_SPEED_2X = 2;			// 2倍速
	public static final int SIM_SPEED_4X = 4;			// 4倍速
	public static final int SIM_SPEED_8X = 8;			// 8倍速
	
	
	public static final int VN_RENAVI_TIME = 3000;		//重新导航 延时3秒
	
	
	// 	重新导航方式
	public static final int	RENAVI_TYPE_LUKOU = 1001;		// 提示路口
	/**
	 * These values (1001 to 1004 and 1010) also appear as PATHFINDER_ERROR_CODE_1001 to 1004 and
	 * 1010, so they must not be mixed in one comparison.
	 */
	public static final int	RENAVI_TYPE_PIANLI_80 = 1002;	// 80m后偏离提示
	public static final int	RENAVI_TYPE_CHAO_30 = 1003;		// >30提示
	public static final int	RENAVI_TYPE_MP = 1004;		    // MP重算
	public static final int	RENAVI_TYPE_NONE = 1010;		// 不提示重算
	
	/**
	 * The next four constants all equal 200, the same as VN_VOICE_ENTERHIGHROUTE.
	 */
	public static final int POINT_CAMERA_PROP = 22270;
	public static final int ICON_ADVANCE_DEST_DANGER = 200;
	public static final int ICON_ADVANCE_DEST_CAMERA = 200;
	public static final int ICON_ADVANCE_DEST_SPEEDCAMERS = 200;
	public static final int MAP_INTERSECT_DISTANCE = 200;
	
	// 图片类型
	public static final int IMGAE_TYPE_2D = 0;
	/**
	 * Image types are the consecutive values 0 to 5.
	 */
	public static final int IMGAE_TYPE_3D = 1;
	public static final int IMGAE_TYPE_CRCG = 2;
	public static final int IMGAE_TYPE_CRPG = 3;
	public static final int IMGAE_TYPE_HEG = 4;
	public static final int IMGAE_TYPE_SIGNBOARD = 5;
	
	// 导航线路引导图标
	public static final int	VN_ICON_STRAIGHT = 1;	       	// 直行
	/**
	 * Icon codes are written partly in decimal and partly in hex. 0x1b is 27, 0x1e is 30, 0x23 is
	 * 35, 0x2a to 0x2e are 42 to 46, and 0x1f5 to 0x1f7 are 501 to 503. The decimal fork codes are
	 * 47 to 52, and VN_ICON_LOOP is 29. Check a new code against all of these before adding it.
	 */
	public static final int	VN_ICON_LEFT = 2; 	           	// 左转
	public static final int	VN_ICON_RIGHT = 3;   	           	// 右转
	public static final int	VN_ICON_LLEFT = 4;   
	public static final int	VN_ICON_RRIGHT = 5;  
	public static final int	VN_ICON_LEFTBACK = 6;          	// 左后转
	public static final int	VN_ICON_RIGHTBACK = 7; 	// 右后转
	public static final int	VN_ICON_TURNOVER = 8;	    	// 掉头
	public static final int	VN_ICON_ROUTEENTRANCE = 9;   	// 驶入高速
	public static final int	VN_ICON_ROUTEEXIT = 10;	    	// 汽车出口
	public static final int	VN_ICON_ROUTETURNRIGHT = 11;	// 驶向汽车右转
	public static final int	VN_ICON_LEFTFORK = 12;     	// 左避让 	
	public static final int	VN_ICON_RIGHTFORK = 13; 	// 右避让
	public static final int	VN_ICON_STRAIGHTFORK = 14; 	// 直行
	public static final int	VN_ICON_ROUTETURNLEFT = 15;
	public static final int	VN_ICON_LEFTFORK_RIGHT = 48;    	
	public static final int	VN_ICON_RIGHTFORK_LEFT = 49;        	
	public static final int	VN_ICON_RIGHTFORK_3F = 50;    
	public static final int	VN_ICON_LEFTFORK_3F = 51;
	public static final int	VN_ICON_STRAIGHTFORK_3F = 52;
	public static final int	VN_ICON_STRAIGHTFORK_RIGHT = 47;  	
	public static final int	VN_ICON_LOOP = 29;		 	    // 经过环岛状况
	public static final int VN_ICON_CAMERA = 0x1b;			// 测速摄像头
	public static final int VN_ICON_FEESTATION = 0x23;	   	// 收费站
	public static final int	VN_ICON_LOOP_GOTO = 0x1e;   
	public static final int VN_ICON_SERVICE = 0x2a;	    	// 休息站
	public static final int	VN_ICON_TUNNE = 0x2b;		   	// 隧道
	public static final int	VN_ICON_PARK = 0x2c;		    // 停车场
	public static final int	VN_ICON_ONSHIP = 0x2d; 	    	// 上船
	public static final int	VN_ICON_ONSHIP_STOP = 0x2e;
	public static final int	VN_ICON_START = 0x1f5;      	// 开始
	public static final int	VN_ICON_END = 0x1f6;	    	// 终点
	
	public static final int	VN_ICON_VIAPOINT	= 0x1f7;	// 途经点
	/**
	 * These icons fill the hex range 0x74 to 0x83, which is 116 to 131, and each value in that
	 * range is used exactly once.
	 */
	public static final int	VN_ICON_UNDERPASS	= 0x77;		// 地下通道
	public static final int	VN_ICON_OVERPASS	= 0x76;    	// 过街天桥
	public static final int	VN_ICON_SQUARE	= 0x78;    		// 广场
	public static final int	VN_ICON_PARKS	= 0x79;        	// 公园
	public static final int	VN_ICON_STAIRCASE = 0x7a;		// 楼梯
	public static final int	VN_ICON_LIFT	= 0x7b;			// 电梯
	public static final int	VN_ICON_ARRIVED_TUNNEL	= 0x74;	// 到达隧道
	public static final int	VN_ICON_CROSSWALK	= 0x75;		// 人行横道
	public static final int	VN_ICON_CABLEWAY	= 0x7c;		// 索道
	
	public static final int	VN_ICON_WALK_ROAD	= 0x7f;		// 步行道路
	public static final int	VN_ICON_SKY_CHANNEL	= 0x7d;		// 天桥
	public static final int	VN_ICON_CHANNEL = 0x7e;			// 通道
	public static final int	VN_ICON_CRUISE_ROUTE = 0x80;	// 巡航路线
	public static final int	VN_ICON_SIGHTSEEING_BUSLINE	= 0x81;
																
																
	public static final int	VN_ICON_SLIDEWAY	= 0x82;		// 滑道
	public static final int	VN_ICON_LADDER = 0x83;			// 梯子	
	
	/**
	 * Distance sound ids mix small decimals (1, 2, 4, 5, 6, 8, 10) with hex values from 0x106.
	 * 0x106 is 262.
	 */
	public static final int	VN_SOUND_1K = 1;
	public static final int	VN_SOUND_2K = 2;
	public static final int	VN_SOUND_3K = 0x106;
	public static final int	VN_SOUND_4K = 0x107;
	public static final int	VN_SOUND_5K = 0x108;

	// 站外引导位置鉴别
	public static final byte VN_ROAD_DIRECTION_1	= 1;	//第一位 大于180度 路段起点
	/**
	 * These are the consecutive values 1 to 4, not separate bits, so compare them with equality
	 * rather than a mask.
	 */
	public static final byte VN_ROAD_DIRECTION_2	= 2;	//第二位 大于180度 路段终点 
	public static final byte VN_ROAD_DIRECTION_3	= 3;	//第三位 小于180度 路段起点
	public static final byte VN_ROAD_DIRECTION_4	= 4;	//第四位 小于180度 路段中点
	
	/**
	 * The values 0x112 to 0x117 are 274 to 279.
	 */
	public static final int VN_SOUND_4K_5K = 0x112;
	public static final int	VN_SOUND_5K_5K = 0x113;
	public static final int	VN_SOUND_6K_5K = 0x114;
	public static final int	VN_SOUND_7K_5K = 0x115;
	public static final int	VN_SOUND_8K_5K = 0x116;
	public static final int	VN_SOUND_9K_5K = 0x117;
	public static final int	VN_SOUND_100 = 4;
	public static final int	VN_SOUND_50 = 0x109;
	public static final int	VN_SOUND_150 = 0x118;
	public static final int	VN_SOUND_200 = 0x37;
	public static final int	VN_SOUND_250 = 0x119;
	public static final int	VN_SOUND_300 = 5;
	public static final int	VN_SOUND_350 = 0x11a;
	public static final int	VN_SOUND_400 = 6;
	public static final int	VN_SOUND_450 = 0x11b;
	public static final int	VN_SOUND_500 = 0x39;
	public static final int	VN_SOUND_550 = 0x11b;
	public static final int	VN_SOUND_600 = 8;
	public static final int	VN_SOUND_650 = 0x11c;
	public static final int	VN_SOUND_700 = 9;
	public static final int	VN_SOUND_750 = 0x11d;
	public static final int	VN_SOUND_800 = 0x3b;
	public static final int	VN_SOUND_850 = 0x11e;
	public static final int	VN_SOUND_900 = 10;
	public static final int	VN_SOUND_950 = 0x11f;
	/**
	 * The values 0x2bc to 0x2c0 are 700 to 704, a block apart from the other distance sounds.
	 */
	public static final int	VN_SOUND_20 = 0x2bc;
	public static final int	VN_SOUND_80 = 0x2bd;
	public static final int	VN_SOUND_120 = 0x2be;
	public static final int	VN_SOUND_180 = 0x2bf;
	public static final int	VN_SOUND_220 = 0x2c0;
	
	/**
	 * 0x120 is 288. 0x10a to 0x111 are 266 to 273, which follow 0x109 (265, VN_SOUND_50) and come
	 * just before the 274 block above.
	 */
	public static final int	VN_SOUND_0 = 0x120;
	public static final int	VN_SOUND_10K = 0x10e;
	public static final int VN_SOUND_1K_5K = 0x10f;
	public static final int	VN_SOUND_2K_5K = 0x110;
	public static final int VN_SOUND_3K_5K = 0x111;
	public static final int	VN_SOUND_6K = 0x10a;
	public static final int	VN_SOUND_7K = 0x10b;
	public static final int	VN_SOUND_8K = 0x10c;
	public static final int	VN_SOUND_9K = 0x10d;
	
	// 提示放音内容
	public static final int VN_VOICE_ENTERHIGHROUTE= 200;		//进入高速公路
	/**
	 * The prompt ids 200 to 204 are consecutive. VN_VOICE_ALLSTRAIGHT (208) and VN_VOICE_GOTO
	 * (209) later continue this neighbourhood.
	 */
	public static final int VN_VOICE_EXITHIGHROUTE = 201;		//离开高速公路
	public static final int VN_VOICE_RIGHTFORK= 202;			//前方右避让
	public static final int VN_VOICE_LEFTFORK= 203;				//前方左避让
	public static final int VN_VOICE_FORKSTRAIGHT= 204;			//前方直行
	// 环岛行驶[按第几个出口出]
	public static final int VN_VOICE_CIRCLE_STRAIGHT = 241;
	/**
	 * Together with the other VN_VOICE_CIRCLE constants further down, the roundabout prompts fill
	 * 241 to 248, from STRAIGHT 241 to BACK 248.
	 */
	public static final int VN_VOICE_CIRCLE_RIGHT = 243;
	
	public static final int VN_VOICE_FAILED_NET= 101;			//网络连接失败，寻路失败
	
	public static final int VN_VOICE_GOAHEAD= 93;				//约 X100 米前方
	public static final int VN_VOICE_GOSTRAIGHT = 411;		//请直行
	public static final int VN_VOICE_ROUTEENTRANCE= 16;			//...路段上汽车入口
	public static final int VN_VOICE_ROUTEEXIT= 17;				//下一路段汽车出口
	// 算路选项
	public static final byte VNAVI_OPT_FASTEST = 0;

	/**
	 * Apart from FASTEST (0), each option is one bit (1, 2, 4, 8, 16, 32), so options can be
	 * joined with bitwise OR and tested with AND. For example, EVADEPAY | EVADERUSH is 10. All six
	 * bits together make 63, which fits in a byte.
	 */
	public static final byte VNAVI_OPT_SHORTEST = 1;

	public static final byte VNAVI_OPT_EVADEPAY = 2;

	public static final byte VNAVI_OPT_EVADELIGHT = 4;

	public static final byte VNAVI_OPT_EVADERUSH = 8;

	public static final byte VNAVI_OPT_REALTIMEROUTE = 16;

	public static final byte VNAVI_OPT_RENAVI = 32;
	/**
	 * Voice style values are 1 and 2.
	 */
	public static final int VOICE_STYPE_HIGHSPEED = 1;
	public static final int VOICE_STYPE_GENERIC = 2;
	public static final int MAP_CL_VOICE_NUM = 45;
	/**
	 * 0x25b is 603. The unnamed-style prompts below use 0x262 to 0x26c, which is 610 to 620.
	 */
	public static final int VN_VOICE_AFTER_THE = 0x25b;	//随后
	// 行驶
	public static final int VN_VOICE_DRIVING = 0x26c;
	// 左路行驶
	public static final int VN_VOICE_LEFT_ROUTE = 0x26a;
	// 请继续
	public static final int VN_VOICE_PLEASE_CONTINUE = 0x269;
	// 请保持
	public static final int VN_VOICE_PLEASE_KEEP = 0x268;
	// 靠右行驶
	public static final int VN_VOICE_RIGHT_ROUTE = 0x26b;
	// 行驶在
	public static final int VN_VOICE_DRIVING_ALONG_THE_ROAD = 0x267;
	// 左侧岔路直行
	public static final int VN_VOICE_LEFT_FORK_STRAIGHT = 0x263;
	// 右侧岔路直行
	public static final int VN_VOICE_RIGHT_FORK_STRAIGHT = 0x264;
	// 中间岔路直行
	public static final int VN_VOICE_CENTER_FORK_STRAIGHT = 0x262;
	/**
	 * 0x28a is 650.
	 */
	public static final int VN_VOICE_TRUNNER_LAMP = 0x28a;

	/**
	 * The names from here on are in alphabetical order, not numeric order. Before adding one,
	 * search for its number, because the list also shares ranges with the hex prompts above.
	 */
	public static final int VN_VOICE_3KS = 36;
	public static final int VN_VOICE_AHEAD = 42;
	public static final int VN_VOICE_ALLSTRAIGHT = 208;
	public static final int VN_VOICE_ALONGLEFT = 54;
	public static final int VN_VOICE_ALONGLEFT2 = 205;
	public static final int VN_VOICE_ALONGRIGHT = 53;
	public static final int VN_VOICE_ALONGRIGHT2 = 206;
	public static final int VN_VOICE_BACK = 40;
	public static final int VN_VOICE_BLEFT = 49;
	public static final int VN_VOICE_BRIDGE = 68;
	public static final int VN_VOICE_BRIGHT = 50;
	public static final int VN_VOICE_BUILDING = 817;
	public static final int VN_VOICE_CABLEWAY = 814;
	public static final int VN_VOICE_CAMERA = 63;
	public static final int VN_VOICE_CAMERA_2 = 94;
	public static final int VN_VOICE_CAMERA_3 = 95;
	public static final int VN_VOICE_CAMERA_4 = 96;
	public static final int VN_VOICE_CHOOSELANE = 309;
	public static final int VN_VOICE_CIRCLE_BACK = 248;
	public static final int VN_VOICE_CIRCLE_LB = 244;
	public static final int VN_VOICE_CIRCLE_LEFT = 242;
	public static final int VN_VOICE_CIRCLE_LF = 246;
	public static final int VN_VOICE_CIRCLE_RF = 247;
	public static final int VN_VOICE_CIRCLT_RB = 245;
	public static final int VN_VOICE_CITYINFO = 391;
	public static final int VN_VOICE_CROSSING = 231;
	public static final int VN_VOICE_CUSTOM_ID = 600;
	/**
	 * The negative id -1 stays apart from all the positive prompt ids, as do -2 and -3 below.
	 */
	public static final int VN_VOICE_DEFTYPT = -1;
	public static final int VN_VOICE_DIRECTION = 210;
	/**
	 * The compass directions use 381 to 388, and END_LEFT and END_RIGHT follow as 389 and 390.
	 */
	public static final int VN_VOICE_DIRECTION_EAST = 381;
	public static final int VN_VOICE_DIRECTION_END_LEFT = 389;
	public static final int VN_VOICE_DIRECTION_END_RIGHT = 390;
	public static final int VN_VOICE_DIRECTION_NORTH = 384;
	public static final int VN_VOICE_DIRECTION_NORTHEAST = 385;
	public static final int VN_VOICE_DIRECTION_NORTHWEST = 386;
	public static final int VN_VOICE_DIRECTION_SOUTH = 383;
	public static final int VN_VOICE_DIRECTION_SOUTHEAST = 387;
	public static final int VN_VOICE_DIRECTION_SOUTHWEST = 388;
	public static final int VN_VOICE_DIRECTION_WESTERN = 382;
	public static final int VN_VOICE_DISTANCE_CUSTOM = 400;
	public static final int VN_VOICE_END = 14;
	public static final int VN_VOICE_END_NAME = 571;
	public static final int VN_VOICE_ENTER = 77;
	public static final int VN_VOICE_ENTERFERRY = 306;
	public static final int VN_VOICE_ESCALATOR = 811;
	public static final int VN_VOICE_FEESTATION = 64;
	public static final int VN_VOICE_FINDPATH_SUCCESS = 410;
	public static final int VN_VOICE_FOOTBRIDGE = 804;
	public static final int VN_VOICE_FOOT_ADOPT = 825;
	public static final int VN_VOICE_FOOT_AFTER = 823;
	public static final int VN_VOICE_FOOT_ENTER = 822;
	public static final int VN_VOICE_FOOT_UP = 824;
	public static final int VN_VOICE_FREE_PARK = 818;
	public static final int VN_VOICE_GOON = 81;
	public static final int VN_VOICE_GOTO = 209;
	public static final int VN_VOICE_GPSINVALID = 303;
	public static final int VN_VOICE_GPSRESUME = 304;
	public static final int VN_VOICE_LADDER = 812;
	public static final int VN_VOICE_LEFT = 45;
	public static final int VN_VOICE_LLEFT = 47;
	public static final int VN_VOICE_LOOP = 69;
	public static final int VN_VOICE_LOOP_EXPORT = 601;
	public static final int VN_VOICE_LOOP_LEAVING = 370;
	public static final int VN_VOICE_LOOP_SEVEN = 371;
	public static final int VN_VOICE_LOOP_SIXTEEN = 380;
	public static final int VN_VOICE_NAVI_SUCCESS_TURN = 425;
	public static final int VN_VOICE_NEAR_END = 91;
	public static final int VN_VOICE_NEEDCHARGE = 302;
	public static final int VN_VOICE_NO_MARKING = 805;
	public static final int VN_VOICE_OILSTATION = 62;
	public static final int VN_VOICE_ONSHIP = 307;
	public static final int VN_VOICE_ONSHIP_STOP = 570;
	public static final int VN_VOICE_OUT = 41;
	public static final int VN_VOICE_OVERSPEED = 301;
	public static final int VN_VOICE_OVERSPEED_CAMERA = 420;
	public static final int VN_VOICE_OVERSPEED_CAMERA_MERGER = 421;
	public static final int VN_VOICE_PARK = 212;
	public static final int VN_VOICE_PASS = 82;
	public static final int VN_VOICE_PATH_DIS = 592;
	public static final int VN_VOICE_PATH_FY = 593;
	public static final int VN_VOICE_PATH_JISUAN_ERROR = 595;
	public static final int VN_VOICE_PATH_SZGS = 594;
	public static final int VN_VOICE_PATH_TIME = 591;
	public static final int VN_VOICE_PATH_WANGLUO_ERROR = 596;
	public static final int VN_VOICE_PEDESTRIAN_PARALLEL_CROSS = 802;
	public static final int VN_VOICE_PEDESTRIAN_ZEBRA_CROSS = 801;
	public static final int VN_VOICE_PLASE_ENTER = 602;
	public static final int VN_VOICE_PROCESS = 581;
	public static final int VN_VOICE_PROHIBIT_CROSSING = 809;
	public static final int VN_VOICE_RECEIVE = 821;
	public static final int VN_VOICE_RELYON_LEFT_FORK = 613;
	public static final int VN_VOICE_RELYON_RIGHT_FORK = 614;
	public static final int VN_VOICE_RESTART = 38;
	public static final int VN_VOICE_RIGHT = 46;
	public static final int VN_VOICE_ROUTETURNLEFT = 250;
	public static final int VN_VOICE_ROUTETURNRIGHT = 251;
	public static final int VN_VOICE_RRIGHT = 48;
	public static final int VN_VOICE_SERVICE = 211;
	public static final int VN_VOICE_SMS = 111;
	public static final int VN_VOICE_SOUND_ADVANCE_ANDLINE = 553;
	public static final int VN_VOICE_SOUND_ADVANCE_ANDLINE_L = 551;
	public static final int VN_VOICE_SOUND_ADVANCE_ANDLINE_R = 552;
	public static final int VN_VOICE_SPEEDCAMERA_AREA = 315;
	/**
	 * The speed camera prompt ids run from 316 (BASE) to 329 (MAX), which makes a span of 14.
	 */
	public static final int VN_VOICE_SPEEDCAMERA_BASE = 316;
	public static final int VN_VOICE_SPEEDCAMERA_MAX = 329;
	public static final int VN_VOICE_SQUARE = 820;
	public static final int VN_VOICE_START = 43;
	public static final int VN_VOICE_START_SIM = 369;
	public static final int VN_VOICE_STEEP_HIL = 813;
	public static final int VN_VOICE_STRAIGHT = 44;
	/**
	 * 8010 is far outside the 801 to 825 range of the walking prompts around it.
	 */
	public static final int VN_VOICE_STRAIGHT_LADDER = 8010;
	public static final int VN_VOICE_TAKEAREST = 310;
	public static final int VN_VOICE_THEN = 20;
	public static final int VN_VOICE_TOLL_PARK = 819;
	public static final int VN_VOICE_TOTAL_PRE = 289;
	public static final int VN_VOICE_TRAFFIC = 368;
	public static final int VN_VOICE_TRAFLIGHT = 61;
	public static final int VN_VOICE_TRFCSIGN_BASE = 500;
	public static final int VN_VOICE_TRUNNER_INSIDE = 580;
	public static final int VN_VOICE_TUNNEL = 249;
	public static final int VN_VOICE_TUNNEL_CONTINUS = 582;
	public static final int VN_VOICE_TURNAROUND = 308;
	public static final int VN_VOICE_TURNOVER = 51;
	public static final int VN_VOICE_UNDERGROUND_PASSAGE = 803;
	public static final int VN_VOICE_UNDERGROUND_PASSAGE_2 = 816;
	public static final int VN_VOICE_V = 254;
	/**
	 * The via-point ids sit together: BASE 560, ONE 561, NEAR 569. VN_VOICE_ONSHIP_STOP takes the
	 * next value, 570.
	 */
	public static final int VN_VOICE_VIA_POINT_BASE = 560;
	public static final int VN_VOICE_VIA_POINT_NEAR = 569;
	public static final int VN_VOICE_VIA_POINT_ONE = 561;
	public static final int VN_VOICE_WELCOME = 311;

	/**
	 * 绑路相关常数
	 */
	public static final int  MAP_VN_BIND_NO	= 0;
	/**
	 * The binding results are not in numeric order: 0, 16 to 18, 20, 24 to 27, 32 to 34 and 256.
	 * Compare them with equality.
	 */
	public static final int  MAP_VN_BIND_SUCCESS	= 16;
	public static final int  MAP_VN_BIND_SAME	= 17;
	public static final int  MAP_VN_BIND_FORWARD	= 18;
	public static final int  MAP_VN_BIND_BACKWARD	= 27;
	public static final int  MAP_VN_BIND_NEAR_END	= 26;
	public static final int  MAP_VN_BIND_END	= 24;
	public static final int  MAP_VN_BIND_NEWROAD	= 20;
	public static final int  MAP_VN_BIND_INVALID	= 25;
	public static final int  MAP_VN_BIND_FAILED	= 32;
	public static final int  MAP_VN_BIND_FAILED_OFFROUTE	= 33;
	public static final int  MAP_VN_BIND_RENAVI	= 34;
	/**
	 * 256 does not fit in a byte, which is one reason this group is typed int.
	 */
	public static final int  MAP_VN_BIND_OFFROUTE	= 256;
	public static final int  MAP_VN_BIND_END_DIS	= 50;
	/**
	 * MAP_VN_BIND_END_DIS and MAP_VN_BIND_NEAREND_DIS50 both equal 50.
	 */
	public static final int  MAP_VOICE_ALLSTRAIGHT_DIS 	= 2500; 
	public static final int  MAP_VN_BIND_NEAREND_DIS150	= 150; 
	public static final int  MAP_VN_BIND_NEAREND_DIS300	= 300; 
	public static final int  MAP_VN_BIND_NEAREND_DIS500	= 500; 
	public static final int  MAP_VN_BIND_NEAREND_DIS50	= 50; 
	public static final int  MAP_VN_RENAVI_DIS	= 150; 
	public static final int  MAP_VN_END_DIS	= 32; 
	public static final int  MAP_VN_END_DIS_STRAIGHT	= 20; 
	public static final int  MAP_VN_DIS_400	= 400; 
	/**
	 * Callers get the values, not the numbers in the names. For example, MAP_VN_DIS_100 gives 200
	 * and MAP_VN_DIS_2700 gives 2600. From DIS_100 onward the values rise: 200, 300, 650, 850,
	 * 1200, 1700, 2300, 2600 and so on up to 5300.
	 */
	public static final int  MAP_VN_DIS_100	= 200; 
	public static final int  MAP_VN_DIS_200	= 300; 
	public static final int  MAP_VN_DIS_600	= 650; 
	public static final int  MAP_VN_DIS_800	= 850; 
	public static final int  MAP_VN_DIS_1200	= 1200; 
	public static final int  MAP_VN_DIS_1700	= 1700; 
	public static final int  MAP_VN_DIS_2300	= 2300; 
	public static final int  MAP_VN_DIS_2700	= 2600; 
	public static final int  MAP_VN_DIS_3300	= 3300; 
	public static final int  MAP_VN_DIS_3700	= 3700; 
	public static final int  MAP_VN_DIS_4300	= 4300; 
	public static final int  MAP_VN_DIS_4700	= 4700; 
	public static final int  MAP_VN_DIS_5300	= 5300; 
	public static final int  MAP_VN_DIS_TAKEAREST	= 10000; 
	public static final int				 MAP_VN_RENAVI_DIS_NOBIND = 500;
	/**
	 * MAP_VN_BIND_DIS (80) is larger than MAP_VN_BIND_DISMIN (16) and MAP_VN_BIND_DIS_WK (25).
	 */
	public static final int  MAP_VN_BIND_DIS	= 80;
	public static final int  MAP_VN_BIND_END_RNUM = 2;
	public static final int  MAP_VN_BIND_DISMIN = 16; 
	public static final int  MAP_VN_BIND_DIS_WK = 25; 
	/**
	 * These are counts: 5 for one use and 20 for the pathfinding variant.
	 */
	public static final int				 MAP_GPSPOINT_KEEP_NUM = 5;
	public static final int				 MAP_GPSPOINT_FINDPATH_KEEP_NUM = 20;
	/**
	 * These failure counts are 3 and 4, so RENAVI_BINDFAIL_NUM is one higher than
	 * OUTROAD_BINDFAIL_NUM.
	 */
	public static final int  OUTROAD_BINDFAIL_NUM = 3;
	public static final int  RENAVI_BINDFAIL_NUM = 4;
	
	
	/**
	 * 算路返回值
	 */
	public static final byte  FINDRES_TO_BE_CONTINUE	= 1;
	/**
	 * The result codes are bytes 1 to 4. No result uses 0.
	 */
	public static final byte  FINDRES_FOUND_EXACT	= 2;
	public static final byte  FINDRES_FOUND_FUZZY	= 3;
	public static final byte  FINDRES_NOT_FOUND	= 4;
	
	
	
	/**
	 * 路线类型
	 */
	public static final int  ROUTE_PATH_TYPE_NAVI	= 0;
	/**
	 * These have the same values as PATHFINDER_TYPE_NAVI (0) and PATHFINDER_TYPE_ROUTEBOOK (1).
	 */
	public static final int  ROUTE_PATH_TYPE_ROUTEBOOK	= 1;
	/**
	 * 路书算路方式
	 */
	public static final int  ROUTEBOOK_ROUTETYPE_HIGH	= 0;
	/**
	 * The route book calculation types are the consecutive values 0 to 2.
	 */
	public static final int  ROUTEBOOK_ROUTETYPE_COMMON	= 1;
	public static final int  ROUTEBOOK_ROUTETYPE_VIAPOINT	= 2;
	
	/**
	 * 巡航图标
	 */
	public static final int  ICON_MSG_BASE	= 0;
	/**
	 * Each value after ICON_MSG_CAMERA is defined as the previous one plus 1, which gives 1 to 7
	 * ending with FEESTATION 7. Putting a new entry into the middle of this chain shifts every
	 * value after it.
	 */
	public static final int  ICON_MSG_CAMERA	= 1;
	public static final int  ICON_MSG_SPEED_CAMERA	= ICON_MSG_CAMERA+1;
	public static final int  ICON_MSG_DANGER	= ICON_MSG_SPEED_CAMERA + 1;
	public static final int  ICON_MSG_SOUND_POINT	= ICON_MSG_DANGER+1;
	public static final int  ICON_MSG_SERVER	= ICON_MSG_SOUND_POINT + 1;
	public static final int  ICON_MSG_PARK	= ICON_MSG_SERVER+1;
	public static final int  ICON_MSG_FEESTATION	= ICON_MSG_PARK+1;
	
	
	/**
	 * 特殊点类型
	 */
	public static final int TYPE_SPECIAL_SERVER	= 0;
	/**
	 * The special point types are 0 to 2.
	 */
	public static final int TYPE_SPECIAL_PARK	= 1;
	public static final int TYPE_SPECIAL_FEESTATION	= 2;
	
	/**
	 * Each error code's name ends with its own value, so PATHFINDER_ERROR_CODE_2103 is 2103.
	 */
	public static final int	PATHFINDER_ERROR_CODE_1	= 1;
	public static final int	PATHFINDER_ERROR_CODE_2	= 2;
	public static final int	PATHFINDER_ERROR_CODE_3	= 3;
	public static final int	PATHFINDER_ERROR_CODE_4	= 4;
	public static final int	PATHFINDER_ERROR_CODE_5	= 5;
	public static final int	PATHFINDER_ERROR_CODE_6	= 6;
	public static final int	PATHFINDER_ERROR_CODE_7	= 7;
	public static final int	PATHFINDER_ERROR_CODE_8	= 8;
	public static final int	PATHFINDER_ERROR_CODE_9	= 9;
	public static final int	PATHFINDER_ERROR_CODE_10	= 10;
	public static final int	PATHFINDER_ERROR_CODE_11	= 11;
	public static final int	PATHFINDER_ERROR_CODE_12	= 12;
	public static final int	PATHFINDER_ERROR_CODE_13	= 13;
	public static final int	PATHFINDER_ERROR_CODE_14	= 14;
	public static final int	PATHFINDER_ERROR_CODE_1001	= 1001;
	public static final int	PATHFINDER_ERROR_CODE_1002	= 1002;
	public static final int	PATHFINDER_ERROR_CODE_1003	= 1003;
	public static final int	PATHFINDER_ERROR_CODE_1004	= 1004;
	public static final int	PATHFINDER_ERROR_CODE_1005	= 1005;
	public static final int	PATHFINDER_ERROR_CODE_1006	= 1006;
	public static final int	PATHFINDER_ERROR_CODE_1007	= 1007;
	public static final int	PATHFINDER_ERROR_CODE_1008	= 1008;
	public static final int	PATHFINDER_ERROR_CODE_1009	= 1009;
	public static final int	PATHFINDER_ERROR_CODE_1010	= 1010;
	public static final int	PATHFINDER_ERROR_CODE_2001	= 2001;
	public static final int	PATHFINDER_ERROR_CODE_2002	= 2002;
	public static final int	PATHFINDER_ERROR_CODE_2100	= 2100;
	public static final int	PATHFINDER_ERROR_CODE_2103	= 2103;
	
	public static final int	PATHFINDER_ERROR_CODE_2201	= 2201;
	public static final int	PATHFINDER_ERROR_CODE_2202	= 2202;
	public static final int	PATHFINDER_ERROR_CODE_2203	= 2203;
	public static final int	PATHFINDER_ERROR_CODE_2204	= 2204;
	public static final int	PATHFINDER_ERROR_CODE_2205	= 2205;
	public static final int	PATHFINDER_ERROR_CODE_2206	= 2206;
	public static final int	PATHFINDER_ERROR_CODE_2207	= 2207;
	public static final int	PATHFINDER_ERROR_CODE_2208	= 2208;
	public static final int	PATHFINDER_ERROR_CODE_2209	= 2209;
	
	public static final int	PATHFINDER_ERROR_CODE_2300	= 2300;
	public static final int	PATHFINDER_ERROR_CODE_2401	= 2401;
	public static final int	PATHFINDER_ERROR_CODE_2402	= 2402;
	public static final int	PATHFINDER_ERROR_CODE_2403	= 2403;
	
	
	/**
	 * 算路类型
	 */
	public static final int PATHFINDER_TYPE_NAVI = 0;
	/**
	 * The pathfinder types are the consecutive values 0 to 4.
	 */
	public static final int PATHFINDER_TYPE_ROUTEBOOK = 1;
	public static final int PATHFINDER_TYPE_INNAVI = 2;
	public static final int PATHFINDER_TYPE_WALK = 3;
	public static final int PATHFINDER_TYPE_INWALK = 4;
	
	/**
	 * 导航模式
	 */
	public static final byte VN_MODE_IDLE = 0;
	/**
	 * Each active mode is one bit (16, 32, 64, 128, 512, 1024), so modes can be ORed into one int
	 * and tested with AND. 128 and above do not fit in a byte, so only VN_MODE_IDLE (0) is
	 * declared as a byte.
	 */
	public static final int VN_MODE_NV = 16;
	public static final int VN_MODE_NV_TEXT = 32;
	public static final int VN_MODE_NV_PV = 64;
	public static final int VN_MODE_NV_SIM = 128;
	public static final int VN_MODE_WK = 512;
	public static final int VN_MODE_WK_SIM = 1024;
	
	public static final int VN_PATH_BASE = 0;
	/**
	 * The path values are 0 and 16.
	 */
	public static final int VN_PATH_CELL = 16;
	
	
	// 放音状态
	public static final int VN_STATUS_IDLE= 0;				//缺省
	/**
	 * Each status is one bit, so several can be held together. For example, START | GETDATA gives
	 * 0x5, and (status & VN_STATUS_GETDATA) != 0 tests one flag. No constant here uses 0x20 or
	 * 0x80.
	 */
	public static final int VN_STATUS_START= 0x1;				//启动
	public static final int VN_STATUS_DOWNLOADING= 0x2;		//为准备音下载期间，不可放音	
	public static final int VN_STATUS_GETDATA= 0x4;
	public static final int VN_STATUS_GETRNAME= 0x8;
	public static final int VN_STATUS_GETVOICEDATA= 0x10;
	public static final int VN_STATUS_ROUTEOUT= 0x40;
	public static final int VN_STATUS_RENAVI= 0x100;

	// 内容放音
	public static final int	 VN_VOICE_RENAVI = -2;			//重新规划中
	/**
	 * These ids are negative, so they cannot collide with any positive prompt id.
	 */
	public static final int	 VN_VOICE_REMEDIA = -3;			//结束导航，导航结束

    // 引导数据数字
    public static final int MAXVOICELENGTH = 16;				//连续播放数字最大数
    /**
     * These limits are 16 and 10.
     */
    public static final int MAXHEADVOICELENGTH = 10;			//连续引导最大数
    
	// 距离放音编号
	public static final int MAP_VN_SOUND_1K = 1;
	/**
	 * This group repeats the VN_SOUND_* values for the same distances. For example, both
	 * MAP_VN_SOUND_3K and VN_SOUND_3K are 0x106, and both 500 constants are 0x39. If one group is
	 * changed, change the other too so they do not drift apart.
	 */
	public static final int MAP_VN_SOUND_2K = 2;
	public static final int MAP_VN_SOUND_3K = 0x106;
	public static final int MAP_VN_SOUND_4K = 0x107;
	public static final int MAP_VN_SOUND_5K = 0x108;
	public static final int MAP_VN_SOUND_100 = 4;
	public static final int MAP_VN_SOUND_50 = 0x109;
	public static final int MAP_VN_SOUND_200 = 0x37;
	public static final int MAP_VN_SOUND_300 = 5;
	public static final int MAP_VN_SOUND_400 = 6;
	public static final int MAP_VN_SOUND_500 = 0x39;
	public static final int MAP_VN_SOUND_600 = 8;
	public static final int MAP_VN_SOUND_700 = 9;
	public static final int MAP_VN_SOUND_800 = 0x3b;
    
	/**
	 * 10 also equals VN_SOUND_900, and it matches ONSHIP_ROAD (10) numerically as well.
	 */
	public static final int MAP_VN_SOUND_900 = 10;

	// TTS 数据默认路径
	public static final String DEFAULT_TTSDATA_PATH = NaviManager.getInstance().getBasePath() + "locdata/ttsdata/";
}
