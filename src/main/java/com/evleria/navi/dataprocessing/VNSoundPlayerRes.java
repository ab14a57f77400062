/*
 * Holds a fixed table that maps integer IDs to Chinese phrases and looks up a phrase by ID. The
 * static initializer fills two parallel arrays slot by slot before any lookup can run, and
 * getResString scans them in order, so callers use the class without an instance.
 */
package com.evleria.navi.dataprocessing;

public class VNSoundPlayerRes {
	
	/**
	 * Parallel arrays where resID[i] pairs with resStr[i]; only the first 109 of the 256 slots are
	 * filled, and the rest keep ID 0 and a null string.
	 */
	private static int[] resID = new int[256];
	private static String[] resStr = new String[256];
	static{
		// index is the next free slot and rises by one per entry; more than 256 entries would
		// throw ArrayIndexOutOfBoundsException and the class would fail to initialize.
		int index = 0; 
		// IDs go up in order but with gaps such as 1003 and 1007; the lookup does not depend on
		// this order.
		resID[index]= 1001; resStr[index]= "大约一公里"; index++;
		resID[index]= 1002; resStr[index]= "大约两公里"; index++;
		resID[index]= 1004; resStr[index]= "大约一百米"; index++;
		resID[index]= 1005; resStr[index]= "三百米"; index++;
		resID[index]= 1006; resStr[index]= "四百米"; index++;
		resID[index]= 1008; resStr[index]= "六百米"; index++;
		resID[index]= 1009; resStr[index]= "七百米"; index++;
		resID[index]= 1010; resStr[index]= "九百米"; index++;
		// A trailing comma is part of the stored text and comes back unchanged from getResString.
		resID[index]= 1014; resStr[index]= "到达目的地,"; index++;
		resID[index]= 1016; resStr[index]= "进入道路入口,"; index++;
		resID[index]= 1017; resStr[index]= "进入道路出口,"; index++;
		resID[index]= 1020; resStr[index]= "然后"; index++;
		resID[index]= 1036; resStr[index]= "感谢使用示例导航服务"; index++;
		resID[index]= 1038; resStr[index]= "重新导航"; index++;
		resID[index]= 1039; resStr[index]= "环岛"; index++;
		resID[index]= 1040; resStr[index]= "返回正确路线"; index++;
		resID[index]= 1041; resStr[index]= "偏离路线"; index++;
		resID[index]= 1042; resStr[index]= "前方,"; index++;
		resID[index]= 1043; resStr[index]= "欢迎使用示例通信示例导航,"; index++;
		resID[index]= 1044; resStr[index]= "保持直行,"; index++;
		resID[index]= 1045; resStr[index]= "向左转,"; index++;
		resID[index]= 1046; resStr[index]= "向右转,"; index++;
		resID[index]= 1047; resStr[index]= "向左前方转,"; index++;
		resID[index]= 1048; resStr[index]= "向右前方转,"; index++;
		resID[index]= 1049; resStr[index]= "向左后方转,"; index++;
		resID[index]= 1050; resStr[index]= "向右后方转,"; index++;
		resID[index]= 1051; resStr[index]= "调头"; index++;
		resID[index]= 1053; resStr[index]= "靠右行驶,"; index++;
		resID[index]= 1054; resStr[index]= "靠左行驶,"; index++;
		resID[index]= 1055; resStr[index]= "大约两百米"; index++;
		resID[index]= 1057; resStr[index]= "大约五百米"; index++;
		resID[index]= 1059; resStr[index]= "大约八百米"; index++;
		resID[index]= 1061; resStr[index]= "红绿灯路口"; index++;
		resID[index]= 1062; resStr[index]= "加油站就在附近"; index++;
		resID[index]= 1063; resStr[index]= "注意摄像头,"; index++;
		resID[index]= 1064; resStr[index]= "收费站就在附近请注意减速"; index++;
		resID[index]= 1068; resStr[index]= "立交桥"; index++;
		resID[index]= 1069; resStr[index]= "进入环岛,"; index++;
		// IDs 1070 to 1075 give the first to sixth exit in sequence.
		resID[index]= 1070; resStr[index]= "第一出口驶出,"; index++;
		resID[index]= 1071; resStr[index]= "第二出口驶出,"; index++;
		resID[index]= 1072; resStr[index]= "第三出口驶出,"; index++;
		resID[index]= 1073; resStr[index]= "第四出口驶出,"; index++;
		resID[index]= 1074; resStr[index]= "第五出口驶出,"; index++;
		resID[index]= 1075; resStr[index]= "第六出口驶出,"; index++;
		resID[index]= 1077; resStr[index]= "进入"; index++;
		resID[index]= 1079; resStr[index]= "盘桥行驶"; index++;
		resID[index]= 1080; resStr[index]= "请及时并线"; index++;
		resID[index]= 1081; resStr[index]= "继续行驶在"; index++;
		resID[index]= 1082; resStr[index]= "本路线途经"; index++;
		resID[index]= 1091; resStr[index]= "目的地附近请减速慢行"; index++;
		resID[index]= 1093; resStr[index]= "保持行驶在当前道路"; index++;
		resID[index]= 1101; resStr[index]= "网络繁忙启动简单模式"; index++;
		resID[index]= 1111; resStr[index]= "您有新短消息请注意查收"; index++;
		resID[index]= 1200; resStr[index]= "进入主路,"; index++;
		resID[index]= 1201; resStr[index]= "进入出口,"; index++;
		resID[index]= 1202; resStr[index]= "进入右侧岔路,"; index++;
		resID[index]= 1203; resStr[index]= "进入左侧岔路,"; index++;
		resID[index]= 1204; resStr[index]= "岔路直行,"; index++;
		resID[index]= 1208; resStr[index]= "在下次提示前,保持行驶在当前道路"; index++;
		resID[index]= 1209; resStr[index]= "驶往"; index++;
		resID[index]= 1210; resStr[index]= "方向"; index++;
		resID[index]= 1211; resStr[index]= "经过服务区"; index++;
		resID[index]= 1212; resStr[index]= "经过停车区"; index++;
		resID[index]= 1231; resStr[index]= "路口"; index++;
		resID[index]= 1241; resStr[index]= "环岛直行"; index++;
		resID[index]= 1242; resStr[index]= "环岛左侧出口驶出"; index++;
		resID[index]= 1243; resStr[index]= "环岛右侧出口驶出"; index++;
		resID[index]= 1244; resStr[index]= "环岛左后方出口驶出"; index++;
		resID[index]= 1245; resStr[index]= "环岛右后方出口驶出"; index++;
		resID[index]= 1246; resStr[index]= "环岛左前方出口驶出"; index++;
		resID[index]= 1247; resStr[index]= "环岛右前方出口驶出"; index++;
		resID[index]= 1248; resStr[index]= "环岛调头"; index++;
		resID[index]= 1249; resStr[index]= "隧道行驶注意安全"; index++;
		resID[index]= 1250; resStr[index]= "进入左转车道,"; index++;
		resID[index]= 1251; resStr[index]= "进入右转车道,"; index++;
		resID[index]= 1252; resStr[index]= "下一路段"; index++;
		// Distances are spread over the table: 1262 to 1264 cover three to five kilometres, while
		// one and two kilometres sit at 1001 and 1002.
		resID[index]= 1262; resStr[index]= "三公里"; index++;
		resID[index]= 1263; resStr[index]= "四公里"; index++;
		resID[index]= 1264; resStr[index]= "五公里"; index++;
		resID[index]= 1265; resStr[index]= "大约五十米"; index++;
		resID[index]= 1289; resStr[index]= "本路线共计约"; index++;
		resID[index]= 1301; resStr[index]= "当前超速请小心驾驶"; index++;
		resID[index]= 1302; resStr[index]= "电量过低请及时充电"; index++;
		resID[index]= 1306; resStr[index]= "需要轮渡请注意"; index++;
		// Strings may mix full-width punctuation such as 。 with ASCII commas, and they are
		// returned exactly as written.
		resID[index]= 1307; resStr[index]= "轮渡过程中,建议您关闭导航以节省手机电量。"; index++;
		resID[index]= 1308; resStr[index]= "前方合适位置调头"; index++;
		resID[index]= 1309; resStr[index]= "请选择正确车道"; index++;
		resID[index]= 1310; resStr[index]= "长途旅行中,请您不要疲劳驾驶,祝您一路平安。"; index++;
		resID[index]= 1315; resStr[index]= "测速区,"; index++;
		// Limits from twenty to one hundred fifty kilometres step by ten over the consecutive IDs
		// 1316 to 1329.
		resID[index]= 1316; resStr[index]= "限速二十公里"; index++;
		resID[index]= 1317; resStr[index]= "限速三十公里"; index++;
		resID[index]= 1318; resStr[index]= "限速四十公里"; index++;
		resID[index]= 1319; resStr[index]= "限速五十公里"; index++;
		resID[index]= 1320; resStr[index]= "限速六十公里"; index++;
		resID[index]= 1321; resStr[index]= "限速七十公里"; index++;
		resID[index]= 1322; resStr[index]= "限速八十公里"; index++;
		resID[index]= 1323; resStr[index]= "限速九十公里"; index++;
		resID[index]= 1324; resStr[index]= "限速一百公里"; index++;
		resID[index]= 1325; resStr[index]= "限速一百一十公里"; index++;
		resID[index]= 1326; resStr[index]= "限速一百二十公里"; index++;
		resID[index]= 1327; resStr[index]= "限速一百三十公里"; index++;
		resID[index]= 1328; resStr[index]= "限速一百四十公里"; index++;
		resID[index]= 1329; resStr[index]= "限速一百五十公里"; index++;
		resID[index]= 1362; resStr[index]= "入口"; index++;
		resID[index]= 1363; resStr[index]= "到达途经点"; index++;
		resID[index]= 1364; resStr[index]= "辅路"; index++;
		resID[index]= 1365; resStr[index]= "主路"; index++;
		resID[index]= 1366; resStr[index]= "在左侧车道行驶"; index++;
		// Last filled slot, index 108, which leaves the counter at 109.
		resID[index]= 1367; resStr[index]= "在右侧车道行驶"; index++;
	}
	
	/**
	 * Scans all 256 slots and returns the first matching string. An unknown ID gives null, and so
	 * does 0, since unused slots hold ID 0 with a null string; a duplicated ID would resolve to
	 * its earlier entry.
	 */
	public static String getResString(int nID){
		for(int i = 0 ; i < resID.length; i++){
			if( resID[i]  == nID){
				return resStr[i];
			}
		}
		// Reached when no slot, filled or unused, holds nID.
		return null;
	}
}
