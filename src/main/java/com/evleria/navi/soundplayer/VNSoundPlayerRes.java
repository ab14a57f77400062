/*
 * Maps numeric voice-prompt ids to the Chinese phrase text that navigation speaks. Each row holds
 * up to three texts: a driving form, a short distance form and a walking form. A static
 * initializer fills the parallel arrays resID and resStr once, at class load. getResString and
 * getFootResString then scan them for the first matching id and pick a column, using isDisVoiceStr
 * to handle distance phrases differently. In getResString, ids 1500 to 1550 skip the table and go
 * to VNSoundTrfcSignRes with 500 subtracted. A separate static map holds four route-plan names,
 * set through setNaviPathString and read back by getNaviPathString.
 */
package com.evleria.navi.soundplayer;

import com.evleria.navi.download.NaviVoiceXml;

import java.util.HashMap;
import java.util.Map;

public class VNSoundPlayerRes  {

	// Version
	private static final int version = 0;
	
	// Sound resource IDs
	
	@SuppressWarnings("unused")
	static private int[] resID = new int[1000];
	
	/**
	 * Row i holds the texts for resID[i]. Column 0 is the default driving phrase, column 1 a short
	 * distance form and column 2 the walking form. Any column may be null, and rows past the
	 * filled ones are null in all three columns.
	 */
	@SuppressWarnings("unused")
	static private String resStr[][] = new String[1000][3];
	
	/**
	 * Keyed by voice id and filled only by setNaviPathString, so getNaviPathString returns null
	 * for every key until that has been called.
	 */
	static private Map<Integer, String> pathString = new HashMap<Integer, String>();	// 路径说明

	// Distance voice ids
	private static final int[] nDisIDs = 
		{1288,1700,1265,1701,1004,1702,1280,1703,1055,1704,
		 1281,1005,1282,1006,1283,1057,1283,1057,1705,1008,
		 1284,1009,1285,1059,1286,1010,1287,1001,1002,1262,
		 1263,1264,1266,1267,1268,1269,1270,1271,1272,1273,
		 1274,1275,1276,1277,1278,1279
		};

	/**
	 * Inclusive bounds of the id range that getResString sends to the traffic-sign lookup instead
	 * of resStr; both 1500 and 1550 are inside the range.
	 */
	private static final int m_iTrfcSignBoundaryLeft=1500;
	private static final int m_iTrfcSignBoundaryRight=1550;
	
	/**
	 * Shared reference, replaced by setVoiceXml; it starts as null.
	 */
	private static NaviVoiceXml xml = null;
	
	
	/**
	 * Runs once, at class load. Each row increments i before writing, so the order here is the
	 * order the lookups scan. Because the scan stops at the first match, an id written more than
	 * once, such as 1288 or 1700, only ever returns its earliest row. Rows that are never written
	 * keep resID 0 and null texts. Writing more rows than the 1000 slots would throw during class
	 * initialization.
	 */
	static
	{
		int i = 0;
		resID[i] = 1288;resStr[i][0]="";
		i++;resID[i] = 1700;resStr[i][0]="";resStr[i][2]="即将";
		i++;resID[i] = 1265;resStr[i][0]="即将";resStr[i][2]="五十米后";
		i++;resID[i] = 1701;resStr[i][0]="八十米后";
		i++;resID[i] = 1004;resStr[i][0]="一百米后,";resStr[i][1]="一百米";
		i++;resID[i] = 1702;resStr[i][0]="一百二十米后,";
		i++;resID[i] = 1280;resStr[i][0]="一百五十米后,";resStr[i][1]="一百五十米";
		i++;resID[i] = 1703;resStr[i][0]="一百八十米后";
		i++;resID[i] = 1055;resStr[i][0]="二百米后,";resStr[i][1]="二百米";
		i++;resID[i] = 1704;resStr[i][0]="二百二十米后";
		i++;resID[i] = 1281;resStr[i][0]="二百五十米后,";resStr[i][1]="二百五十米后";
		i++;resID[i] = 1005;resStr[i][0]="三百米后,";resStr[i][1]="三百米";
		i++;resID[i] = 1282;resStr[i][0]="三百五十米后,";resStr[i][1]="三百五十米";
		i++;resID[i] = 1006;resStr[i][0]="四百米后,";resStr[i][1]="四百米";
		i++;resID[i] = 1283;resStr[i][0]="四百五十米后,";resStr[i][1]="四百五十米";
		i++;resID[i] = 1057;resStr[i][0]="五百米后,";resStr[i][1]="五百米";
		i++;resID[i] = 1284;resStr[i][0]="五百五十米后,";resStr[i][1]="五百五十米";
		i++;resID[i] = 1008;resStr[i][0]="六百米后,";resStr[i][1]="六百米";
		i++;resID[i] = 1285;resStr[i][0]="六百五十米后,";resStr[i][1]="六百五十米";
		i++;resID[i] = 1009;resStr[i][0]="七百米后,";resStr[i][1]="七百米";
		i++;resID[i] = 1286;resStr[i][0]="七百五十米后,";resStr[i][1]="七百五十米";
		i++;resID[i] = 1059;resStr[i][0]="八百米后,";resStr[i][1]="八百米";
		i++;resID[i] = 1287;resStr[i][0]="八百五十米后,";resStr[i][1]="八百五十米";
		i++;resID[i] = 1010;resStr[i][0]="九百米后,";resStr[i][1]="九百米";
		i++;resID[i] = 1288;resStr[i][0]="九百五十米后,";resStr[i][1]="九百五十米";
		i++;resID[i] = 1001;resStr[i][0]="一公里后,";resStr[i][1]="一公里";
		i++;resID[i] = 1271;resStr[i][0]="一点五公里后,";resStr[i][1]="一点五公里";
		i++;resID[i] = 1002;resStr[i][0]="二公里后,";resStr[i][1]="二公里";
		i++;resID[i] = 1262;resStr[i][0]="三公里后,";
		i++;resID[i] = 1263;resStr[i][0]="四公里后,";
		i++;resID[i] = 1264;resStr[i][0]="五公里后,";
		i++;resID[i] = 1014;resStr[i][0]="到达目的地,";
		i++;resID[i] = 1016;resStr[i][0]="进入入口";
		i++;resID[i] = 1017;resStr[i][0]="进入出口";
		i++;resID[i] = 1288;resStr[i][0]="";
		i++;resID[i] = 1700;resStr[i][0]="";
		i++;resID[i] = 1020;resStr[i][0]="随后";
		i++;resID[i] = 1036;resStr[i][0]="感谢使用导航服务";
		i++;resID[i] = 1037;resStr[i][0]="规划方式";
		i++;resID[i] = 1038;resStr[i][0]="重新规划路线";
		i++;resID[i] = 1039;resStr[i][0]="环岛";
		i++;resID[i] = 1040;resStr[i][0]="您的行驶方向于规划方向不同,请合适位置切换方向,返回正确路线";
		i++;resID[i] = 1041;resStr[i][0]="您已偏离路线,请按规划路线...";
		i++;resID[i] = 1042;resStr[i][0]="前方,";
		i++;resID[i] = 1043;resStr[i][0]="开始导航,规划方式是";resStr[i][2]="步行导航开始,";
		i++;resID[i] = 1044;resStr[i][0]="请直行,";resStr[i][2]="直行";
		i++;resID[i] = 1045;resStr[i][0]="左转,";
		i++;resID[i] = 1046;resStr[i][0]="右转,";
		i++;resID[i] = 1047;resStr[i][0]="左前方行驶,";resStr[i][2]="左前方转";
		i++;resID[i] = 1048;resStr[i][0]="右前方行驶,";resStr[i][2]="右前方转";
		i++;resID[i] = 1049;resStr[i][0]="左后方转,";
		i++;resID[i] = 1050;resStr[i][0]="右后方转,";
		i++;resID[i] = 1051;resStr[i][0]="调头";
		i++;resID[i] = 1053;resStr[i][0]="请靠右行驶";
		i++;resID[i] = 1054;resStr[i][0]="请靠左行驶";
		i++;resID[i] = 1061;resStr[i][0]="红绿灯路口";
		i++;resID[i] = 1062;resStr[i][0]="经过加油站";
		i++;resID[i] = 1063;resStr[i][0]="注意摄像头,";
		i++;resID[i] = 1064;resStr[i][0]="进入收费站";
		i++;resID[i] = 1068;resStr[i][0]="立交桥";
		i++;resID[i] = 1069;resStr[i][0]="进入环岛,";
		i++;resID[i] = 1070;resStr[i][0]="从第一出口驶出,";
		i++;resID[i] = 1071;resStr[i][0]="从第二出口驶出,";
		i++;resID[i] = 1072;resStr[i][0]="从第三出口驶出,";
		i++;resID[i] = 1073;resStr[i][0]="从第四出口驶出,";
		i++;resID[i] = 1074;resStr[i][0]="从第五出口驶出,";
		i++;resID[i] = 1075;resStr[i][0]="从第六出口驶出,";
		i++;resID[i] = 1077;resStr[i][0]="进入";
		i++;resID[i] = 1079;resStr[i][0]="盘桥行驶";
		i++;resID[i] = 1080;resStr[i][0]="请及时并线";
		i++;resID[i] = 1081;resStr[i][0]="继续行驶在";
		i++;resID[i] = 1082;resStr[i][0]="本路线途经";
		i++;resID[i] = 1091;resStr[i][0]="目的地附近请减速慢行,";resStr[i][2]="到达目的地附近";
		i++;resID[i] = 1093;resStr[i][0]="请沿&R继续行驶";resStr[i][2]="请沿&R继续步行";
		i++;resID[i] = 1094;resStr[i][0]="有违章摄像,";
		i++;resID[i] = 1095;resStr[i][0]="有监控摄像,";
		i++;resID[i] = 1096;resStr[i][0]="有公交专用道摄像,";
		i++;resID[i] = 1097;resStr[i][0]="有闯红灯拍照,";
		i++;resID[i] = 1098;resStr[i][0]="有应急车道拍照,";
		i++;resID[i] = 1101;resStr[i][0]="网络繁忙启动简单模式";
		i++;resID[i] = 1111;resStr[i][0]="您有新短消息请注意查收";
		i++;resID[i] = 1200;resStr[i][0]="进入主路,";
		i++;resID[i] = 1201;resStr[i][0]="进入出口,";
		i++;resID[i] = 1202;resStr[i][0]="进入右侧岔路,";
		i++;resID[i] = 1203;resStr[i][0]="进入左侧岔路,";
		i++;resID[i] = 1204;resStr[i][0]="岔路直行,";
		i++;resID[i] = 1208;resStr[i][0]="在下次提示前,请沿当前道路行驶";
		i++;resID[i] = 1209;resStr[i][0]="驶往";
		i++;resID[i] = 1210;resStr[i][0]="方向";
		i++;resID[i] = 1211;resStr[i][0]="经过服务区";
		i++;resID[i] = 1212;resStr[i][0]="经过停车区";
		i++;resID[i] = 1231;resStr[i][0]="路口";
		i++;resID[i] = 1241;resStr[i][0]="环岛直行";
		i++;resID[i] = 1242;resStr[i][0]="环岛左侧出口驶出";
		i++;resID[i] = 1243;resStr[i][0]="环岛右侧出口驶出";
		i++;resID[i] = 1244;resStr[i][0]="环岛左后方出口驶出";
		i++;resID[i] = 1245;resStr[i][0]="环岛右后方出口驶出";
		i++;resID[i] = 1246;resStr[i][0]="环岛左前方出口驶出";
		i++;resID[i] = 1247;resStr[i][0]="环岛右前方出口驶出";
		i++;resID[i] = 1248;resStr[i][0]="环岛调头";
		i++;resID[i] = 1249;resStr[i][0]="进入隧道";
		i++;resID[i] = 1250;resStr[i][0]="进入左侧待转车道,";
		i++;resID[i] = 1251;resStr[i][0]="进入右转专用车道,";
		i++;resID[i] = 1252;resStr[i][0]="下一路段";
		i++;resID[i] = 1289;resStr[i][0]="全程约";
		i++;resID[i] = 1301;resStr[i][0]="当前超速请小心驾驶";
		i++;resID[i] = 1302;resStr[i][0]="电量过低请及时充电";
		i++;resID[i] = 1303;resStr[i][0]="GPS信号已丢失";
		i++;resID[i] = 1304;resStr[i][0]="GPS信号已恢复";
		i++;resID[i] = 1306;resStr[i][0]="进入轮渡区域";
		i++;resID[i] = 1307;resStr[i][0]="轮渡过程中,建议您关闭导航以节省手机电量。";
		i++;resID[i] = 1308;resStr[i][0]="前方合适位置调头";
		i++;resID[i] = 1309;resStr[i][0]="请选择正确车道";
		i++;resID[i] = 1310;resStr[i][0]=",您已疲劳驾驶，请注意休息。";
		i++;resID[i] = 1315;resStr[i][0]=",有限速摄像,";
		i++;resID[i] = 1316;resStr[i][0]="限速二十";
		i++;resID[i] = 1317;resStr[i][0]="限速三十";
		i++;resID[i] = 1318;resStr[i][0]="限速四十";
		i++;resID[i] = 1319;resStr[i][0]="限速五十";
		i++;resID[i] = 1320;resStr[i][0]="限速六十";
		i++;resID[i] = 1321;resStr[i][0]="限速七十";
		i++;resID[i] = 1322;resStr[i][0]="限速八十";
		i++;resID[i] = 1323;resStr[i][0]="限速九十";
		i++;resID[i] = 1324;resStr[i][0]="限速一百";
		i++;resID[i] = 1325;resStr[i][0]="限速一百一十";
		i++;resID[i] = 1326;resStr[i][0]="限速一百二十";
		i++;resID[i] = 1327;resStr[i][0]="限速一百三十";
		i++;resID[i] = 1328;resStr[i][0]="限速一百四十";
		i++;resID[i] = 1329;resStr[i][0]="限速一百五十";
		i++;resID[i] = 1362;resStr[i][0]="入口";
		i++;resID[i] = 1363;resStr[i][0]="到达途经点";
		i++;resID[i] = 1364;resStr[i][0]="辅路";
		i++;resID[i] = 1365;resStr[i][0]="主路";
		i++;resID[i] = 1366;resStr[i][0]="在左侧车道行驶";
		i++;resID[i] = 1367;resStr[i][0]="在右侧车道行驶";
		i++;resID[i] = 1368;resStr[i][0]="交通信息";
		i++;resID[i] = 1369;resStr[i][0]="开始模拟导航,";
		i++;resID[i] = 1370;resStr[i][0]="驶出环岛,";
		i++;resID[i] = 1371;resStr[i][0]="第七出口驶出,";
		i++;resID[i] = 1372;resStr[i][0]="第八出口驶出,";
		i++;resID[i] = 1373;resStr[i][0]="第九出口驶出,";
		i++;resID[i] = 1374;resStr[i][0]="第十出口驶出,";
		i++;resID[i] = 1375;resStr[i][0]="第十一出口驶出,";
		i++;resID[i] = 1376;resStr[i][0]="第十二出口驶出,";
		i++;resID[i] = 1377;resStr[i][0]="第十三出口驶出,";
		i++;resID[i] = 1378;resStr[i][0]="第十四出口驶出,";
		i++;resID[i] = 1379;resStr[i][0]="第十五出口驶出,";
		i++;resID[i] = 1380;resStr[i][0]="第十六出口驶出,";
		i++;resID[i] = 1381;resStr[i][0]="向东行驶";resStr[i][2]="向东走";
		i++;resID[i] = 1382;resStr[i][0]="向西行驶";resStr[i][2]="向西走";
		i++;resID[i] = 1383;resStr[i][0]="向南行驶";resStr[i][2]="向南走";
		i++;resID[i] = 1384;resStr[i][0]="向北行驶";resStr[i][2]="向北走";
		i++;resID[i] = 1385;resStr[i][0]="向东北方向行驶";resStr[i][2]="向东北方向行走";
		i++;resID[i] = 1386;resStr[i][0]="向西北方向行驶";resStr[i][2]="向西北方向行走";
		i++;resID[i] = 1387;resStr[i][0]="向东南方向行驶";resStr[i][2]="向东南方向行走";
		i++;resID[i] = 1388;resStr[i][0]="向西南方向行驶";resStr[i][2]="向西南方向行走";
		i++;resID[i] = 1389;resStr[i][0]="目的地在道路左侧";
		i++;resID[i] = 1390;resStr[i][0]="目的地在道路右侧";
		i++;resID[i] = 1410;resStr[i][0]="路线计算成功";
		i++;resID[i] = 1411;resStr[i][0]="顺行";
		i++;resID[i] = 1420;resStr[i][0]="您已超速";
		i++;resID[i] = 1421;resStr[i][0]=",您已超速";
		i++;resID[i] = 1422;resStr[i][0]=",您当前车速&R";
		i++;resID[i] = 1425;resStr[i][0]="请选择合适位置调头,然后按规划道路行驶";
		i++;resID[i] = 1551;resStr[i][0]=",请靠左侧行驶";
		i++;resID[i] = 1552;resStr[i][0]=",请靠右侧行驶";
		i++;resID[i] = 1553;resStr[i][0]=",请注意并线";
		i++;resID[i] = 1560;resStr[i][0]="经过途经点";
		i++;resID[i] = 1561;resStr[i][0]="经过途经点一";
		i++;resID[i] = 1562;resStr[i][0]="经过途经点二";
		i++;resID[i] = 1563;resStr[i][0]="经过途经点三";
		i++;resID[i] = 1564;resStr[i][0]="经过途经点四";
		i++;resID[i] = 1565;resStr[i][0]="经过途经点五";
		i++;resID[i] = 1566;resStr[i][0]="经过途经点六";
		i++;resID[i] = 1567;resStr[i][0]="经过途经点七";
		i++;resID[i] = 1568;resStr[i][0]="经过途经点八";
		i++;resID[i] = 1569;resStr[i][0]="即将到达途经点附近";
		i++;resID[i] = 1570;resStr[i][0]="驶出轮渡区域";
		i++;resID[i] = 1571;resStr[i][0]=",驶往:";
		i++;resID[i] = 1580;resStr[i][0]="驶出隧道,";
		i++;resID[i] = 1581;resStr[i][0]="经过";
		i++;resID[i] = 1582;resStr[i][0]="经过连续隧道,请安全驾驶";
		i++;resID[i] = 1591;resStr[i][0]="系统推荐,";
		i++;resID[i] = 1592;resStr[i][0]="躲避拥堵,";
		i++;resID[i] = 1593;resStr[i][0]="路线最短,";
		i++;resID[i] = 1594;resStr[i][0]="费用最少,";
		i++;resID[i] = 1595;resStr[i][0]="路线计算失败,继续上次导航";
		i++;resID[i] = 1596;resStr[i][0]="网络连接失败,继续上次导航";
		i++;resID[i] = 1602;resStr[i][0]="请驶入";resStr[i][2]="请到达";
		i++;resID[i] = 1603;resStr[i][0]="后,";
		i++;resID[i] = 1610;resStr[i][0]="沿中间岔路行驶,";
		i++;resID[i] = 1611;resStr[i][0]="沿左侧岔路直行,";
		i++;resID[i] = 1612;resStr[i][0]="沿右侧岔路直行,";
		i++;resID[i] = 1613;resStr[i][0]="靠左侧岔路行驶,";
		i++;resID[i] = 1614;resStr[i][0]="靠右侧岔路行驶,";
		i++;resID[i] = 1615;resStr[i][0]="请沿道路方向行驶";
		i++;resID[i] = 1616;resStr[i][0]="请保持";
		i++;resID[i] = 1617;resStr[i][0]="请继续";
		i++;resID[i] = 1618;resStr[i][0]="左侧道路";
		i++;resID[i] = 1619;resStr[i][0]="右侧道路";
		i++;resID[i] = 1620;resStr[i][0]="行驶";
		i++;resID[i] = 1621;resStr[i][0]="沿中间道路行驶";
		i++;resID[i] = 1622;resStr[i][0]="沿左侧道路行驶";
		i++;resID[i] = 1623;resStr[i][0]="沿右侧道路行驶";
		i++;resID[i] = 1624;resStr[i][0]="走三岔路中间岔路,";
		i++;resID[i] = 1625;resStr[i][0]="走三岔路左侧岔路,";
		i++;resID[i] = 1626;resStr[i][0]="走三岔路右侧岔路,";
		i++;resID[i] = 1627;resStr[i][0]="经道路出口";
		i++;resID[i] = 1628;resStr[i][0]="经道路入口";
		i++;resID[i] = 1629;resStr[i][0]="驶出高速";
		i++;resID[i] = 1630;resStr[i][0]="驶入高速";
		i++;resID[i] = 1631;resStr[i][0]="到达";
		i++;resID[i] = 1632;resStr[i][0]="出口";
		i++;resID[i] = 1633;resStr[i][0]="在";
		i++;resID[i] = 1640;resStr[i][0]="第一";
		i++;resID[i] = 1641;resStr[i][0]="第二";
		i++;resID[i] = 1642;resStr[i][0]="第三";
		i++;resID[i] = 1643;resStr[i][0]="第四";
		i++;resID[i] = 1644;resStr[i][0]="第五";
		i++;resID[i] = 1645;resStr[i][0]="第六";
		i++;resID[i] = 1646;resStr[i][0]="第七";
		i++;resID[i] = 1647;resStr[i][0]="第八";
		i++;resID[i] = 1648;resStr[i][0]="第九";
		i++;resID[i] = 1649;resStr[i][0]="第十";
		i++;resID[i] = 1650;resStr[i][0]=",请注意开启大灯";
		i++;resID[i] = 1651;resStr[i][0]=",请减速";
		i++;resID[i] = 1652;resStr[i][0]=",直行";
		i++;resID[i] = 1653;resStr[i][0]="匝道";
		i++;resID[i] = 1654;resStr[i][0]="下坡,";
		i++;resID[i] = 1655;resStr[i][0]="上坡,";
		i++;resID[i] = 1656;resStr[i][0]="不要";
		i++;resID[i] = 1657;resStr[i][0]="个";
		i++;resID[i] = 1658;resStr[i][0]="最";
		i++;resID[i] = 1659;resStr[i][0]="请";
		i++;resID[i] = 1660;resStr[i][0]=",预计耗时";
		i++;resID[i] = 1661;resStr[i][0]="车道";
		i++;resID[i] = 1662;resStr[i][0]="走";
		i++;resID[i] = 1663;resStr[i][0]="左侧";
		i++;resID[i] = 1664;resStr[i][0]="右侧";
		i++;resID[i] = 1665;resStr[i][0]="中间";
		i++;resID[i] = 1666;resStr[i][0]="距离下一个";
		i++;resID[i] = 1667;resStr[i][0]="服务区";
		i++;resID[i] = 1668;resStr[i][0]="还有";
		i++;resID[i] = 1670;resStr[i][0]="第";
		i++;resID[i] = 1801;resStr[i][2]="过马路";
		i++;resID[i] = 1802;resStr[i][2]="过马路";
		i++;resID[i] = 1803;resStr[i][2]="地下通道";
		i++;resID[i] = 1804;resStr[i][2]="天桥";
		i++;resID[i] = 1805;resStr[i][2]="无标线";
		i++;resID[i] = 1809;resStr[i][2]="禁止过街";
		i++;resID[i] = 1810;resStr[i][2]="直梯";
		i++;resID[i] = 1811;resStr[i][2]="扶梯";
		i++;resID[i] = 1812;resStr[i][2]="阶梯";
		i++;resID[i] = 1813;resStr[i][2]="走斜坡";
		i++;resID[i] = 1814;resStr[i][2]="索道";
		i++;resID[i] = 1816;resStr[i][2]="地下通道";
		i++;resID[i] = 1817;resStr[i][2]="建筑物";
		i++;resID[i] = 1818;resStr[i][2]="公园";
		i++;resID[i] = 1819;resStr[i][2]="公园";
		i++;resID[i] = 1820;resStr[i][2]="广场";
		i++;resID[i] = 1821;resStr[i][2]="街道";
		i++;resID[i] = 1822;resStr[i][2]="进入";
		i++;resID[i] = 1823;resStr[i][2]="经过";
		i++;resID[i] = 1824;resStr[i][2]="上";
		i++;resID[i] = 1825;resStr[i][2]="通过";
	}
	
	
	// Switch the voice mode, longer voice vs short voice
	static public String getResString(int nResID, boolean bNotCorrectGoing) {

		// The range check runs before the table scan, so an id from 1500 to 1550 never reads
		// resStr. For example, 1551 falls outside the range and is looked up in the table.
		if ((nResID>=m_iTrfcSignBoundaryLeft) && (nResID<=m_iTrfcSignBoundaryRight)){
			return getTrfcSignResString(nResID);				
		} else {		
			// Scans all 1000 rows. Unfilled rows have resID 0, so an id of 0 matches the first
			// unfilled row and returns null, the same result as an unknown id.
			for (int i=0; i<resStr.length; i++) {
				if (resID[i] == nResID) {
					String str = null;
					// Distance ids choose a column strictly by the flag. True gives column 1,
					// which is null for rows that never set it, such as 1701. False gives column
					// 0. For 1004, true yields the short form and false yields the form ending in
					// a comma.
					if( isDisVoiceStr(nResID) ){
						if(bNotCorrectGoing) {
							str = resStr[i][1];
						} else {
							str = resStr[i][0];
						}
					} else {
						// Other ids prefer column 1 and fall back to column 0. Rows that set only
						// column 2, from 1801 onward, therefore return null here.
						str = resStr[i][1] != null ? resStr[i][1] : resStr[i][0];
					}
					
					return str;
				}
			}
		}
		
		return null;
	}
	
	//Get the navi string for the path information.
	static public String getNaviPathString(final int nId){
		if ( null==pathString ){
			return null;
		}
		// Returns null for any id that setNaviPathString has not stored; that method only ever
		// stores 1591 to 1594.
		return pathString.get(nId);
	}

	//Set the navi String for the path information.
	static public void setNaviPathString( String[] pathString ){
		// A null array leaves earlier entries untouched. Otherwise the array needs at least four
		// elements. With only two, for instance, 1591 and 1592 are stored before an
		// ArrayIndexOutOfBoundsException is thrown at index 2.
		if ( pathString!=null ){
			// Elements 0 to 3 map in order to ids 1591 to 1594, the same ids as the plan-method
			// rows in resStr. Each value gets a trailing comma, and a null element becomes the
			// text null followed by a comma. The class-qualified name is needed because the
			// parameter hides the field.
			VNSoundPlayerRes.pathString.put(1591, pathString[0]+",");
			VNSoundPlayerRes.pathString.put(1592, pathString[1]+",");
			VNSoundPlayerRes.pathString.put(1593, pathString[2]+",");
			VNSoundPlayerRes.pathString.put(1594, pathString[3]+",");
		}
	}

	// Walking navigation strings
	static public String getFootResString(int nResID, boolean bNotCorrectGoing) {
		// Unlike getResString, this method has no traffic-sign range check, so ids 1500 to 1550
		// are looked up only in resStr and return null, since none of them has a row. The
		// first-match rule and the id 0 behaviour are the same as in getResString.
		for (int i=0; i<resStr.length; i++) {
			if (resID[i] == nResID) {
				String str = null;
				// When the flag is set, a distance id returns column 0 with its last two
				// characters removed. For 1004, the five-character phrase loses its final word and
				// comma, leaving three characters. A phrase shorter than two characters, such as
				// the empty text of row 0, is returned unchanged.
				if( isDisVoiceStr(nResID) ){
					if(bNotCorrectGoing) {
						str = resStr[i][0];
						// Drop the trailing two characters of the distance phrase
						if (str.length() >= 2) {
							str = str.substring(0, str.length()-2);
						}
					} else {
						// Without the flag, column 2 is preferred. For example, 1700 returns its
						// walking text, while 1004 has no column 2 and falls back to column 0.
						str = resStr[i][2] != null ? resStr[i][2] : resStr[i][0];
					}
				} else {
					// Non-distance ids use the same column 2 then column 0 order. So rows such as
					// 1801, which set only column 2, return text here, while getResString returns
					// null for them.
					str = resStr[i][2] != null ? resStr[i][2] : resStr[i][0];
				}
				return str;
			}
		}
		return null;
	}
	
	// Whether the id is a distance voice id
	static public boolean isDisVoiceStr(int nId){
		boolean ret = false;
		// Linear membership test over nDisIDs, where repeated entries do not change the result.
		// The set includes ids such as 1266 that have no row in resStr, and 0 is not a member.
		for (int i=0; i<nDisIDs.length; i++) {
			if( nDisIDs[i] == nId ) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	static public String getTrfcSignResString(int nResID) {
		// Shifts the id down by 500, so 1500 to 1550 become 1000 to 1050 before the
		// VNSoundTrfcSignRes lookup. A direct caller gets the same shift applied to any id,
		// whether or not it lies in that range.
		int nTrfcSignResID=nResID-500;
		return (VNSoundTrfcSignRes.getTrfcSignResString(nTrfcSignResID));				
	}

	static public void setVoiceXml(NaviVoiceXml xml2) {
		
		// Replaces the reference shared by every caller of this class; null is stored as given.
		xml = xml2;
	}
}
