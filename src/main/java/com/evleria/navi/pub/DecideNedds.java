/*
 * Static helpers that read the phone number and IMSI through the Android telephony service, find a
 * device IPv4 address and the connection type, and turn camera voice IDs, headings and lengths
 * into speeds, icon codes and Chinese distance text. The telephony and network methods get their
 * Context from the NaviManager singleton, so it must hold a Context before they are called. The
 * helpers keep no state, and each call reads the system or its arguments afresh.
 */
package com.evleria.navi.pub;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evleria.NaviManager;
import com.evleria.navi.dataprocessing.VNaviData;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 利用判断
 * 
 * 
 */
public class DecideNedds {
	/**
	 * Extra telephony service names that getPhoneImsi tries, in this order, when the default
	 * service gives no IMSI.
	 */
	private static final String TELEPHONY_SERVICE_1 = "phone";
	private static final String TELEPHONY_SERVICE_2 = "phone2";

	/**
	 * 获取手机号码
	 * 
	 * @return 号码字符串
	 */
	public static String getPMdn() {
		String strMdn = null;
		try {
			
			TelephonyManager phoneManager = (TelephonyManager) NaviManager
					.getInstance()
					.getContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception on the way is swallowed, so callers must handle a null result.
			strMdn = phoneManager.getLine1Number();
		} catch (Exception e) {

			e.printStackTrace();
		}
		return strMdn;
	}

	/**
	 * 获取手机Imsi号
	 * 
	 * @return IMSI编号
	 */
	public static String getPImsi() {
		String strImsi = null;
		try {
			
			TelephonyManager phoneManager = (TelephonyManager) NaviManager
					.getInstance()
					.getContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			strImsi = phoneManager.getSubscriberId();
		} catch (Exception e) {

			e.printStackTrace();
		}
		return strImsi;
	}

	/**
	 * 取手机IMSI码
	 * 
	 * @return
	 */
	public static String getPhoneImsi() {

		// Starts empty so that TextUtils.isEmpty drives the fallbacks; an exception turns the
		// result into null instead.
		String IMSI = "";
		try {
			TelephonyManager phoneManager = (TelephonyManager) NaviManager
					.getInstance()
					.getContext()
					.getSystemService(Context.TELEPHONY_SERVICE);

			if (phoneManager != null) {

				IMSI = phoneManager.getSubscriberId();
			}

			// 双卡的情况
			if (TextUtils.isEmpty(IMSI)
					&& !Context.TELEPHONY_SERVICE.equals(TELEPHONY_SERVICE_1)) {
				TelephonyManager phoneManager1 = (TelephonyManager) NaviManager
						.getInstance()
						.getContext()
						.getSystemService(TELEPHONY_SERVICE_1);

				if (phoneManager1 != null) {
					IMSI = phoneManager1.getSubscriberId();
				}
			}
			if (TextUtils.isEmpty(IMSI)) {
				TelephonyManager phoneManager2 = (TelephonyManager) NaviManager
						.getInstance()
						.getContext()
						.getSystemService(TELEPHONY_SERVICE_2);

				if (phoneManager2 != null) {
					IMSI = phoneManager2.getSubscriberId();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			IMSI = null;
		}
		return IMSI;
	}

	/**
	 * 获取手机Psdn_ip（数据连接）
	 * 
	 * @return
	 */
	public static String getPsdnIp() {
		String strIp = "";
		try {
			// Interfaces and their addresses are walked in enumeration order, and the first
			// non-loopback IPv4 address wins; IPv6 addresses are passed over, and "" means none
			// was found or enumeration failed.
			for (Enumeration<NetworkInterface> nis = NetworkInterface
					.getNetworkInterfaces(); nis.hasMoreElements();) {
				NetworkInterface ni = nis.nextElement();
				for (Enumeration<InetAddress> ias = ni.getInetAddresses(); ias
						.hasMoreElements();) {
					InetAddress ia = ias.nextElement();
					if (ia.isLoopbackAddress()) {
						continue;
					}
					if (ia instanceof Inet4Address) {
						strIp = ia.getHostAddress().toString();
						return strIp;
					}
				}
			}
		} catch (Exception e) {
			return "";
		}
		return strIp;
	}

	/**
	 * 检测网络状态：移动网络返回1，wifi返回2，网络不可用返回0
	 */
	public static int checkNetworkInfo() {
		ConnectivityManager conMan = (ConnectivityManager) NaviManager
				.getInstance().getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Type 0 is the mobile network; a connected or connecting mobile link returns 1 even when
		// Wi-Fi is also up.
		NetworkInfo mobileInfo = conMan.getNetworkInfo(
				/* ConnectivityManager.TYPE_MOBILE */0);
		NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
		if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) { // 移动中
																		// 2G/3G网络
			return 1;
		}

		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
			return 2;
		}

		return 0;// 网络不可用
	}

	/**
	 * 通过电子眼性质判断电子眼图标
	 * 
	 * @return 图标代码
	 */
	public static int GetRouteCameraSpeedIcon(CamPoint p) {
		int nSpeed = -1;
		// Stops one short of the end so j + 1 stays in range; the ID right after the first 315 is
		// mapped to a camera type and then a speed. With no 315, or 315 only in last place, the
		// result stays -1.
		for (int j = 0; j < p.m_iLength - 1; j++) {
			if (315 == p.m_iSoundList[j]) {
				int nCamType = VNaviData
						.GetCamTypeByVoiceID(p.m_iSoundList[j + 1]);
				nSpeed = VNaviData.GetSpeedByCamType(nCamType);
				break;
			}
		}
		return nSpeed;
	}

	/**
	 * 获取平台行进方向图标 (圆弧取点)
	 * 
	 * @param srcDir
	 * @param dstDir
	 */
	public static int getEndDirection(double srcDir, double dstDir, int nSpeed) {

		int eMark = 0;
		// Below speed 20 no icon is chosen and -1 is returned.
		if (nSpeed < 20) {
			return -1;
		}

		// For headings in [0, 360), shifting srcDir into [-180, 180) and wrapping once puts the
		// difference in [0, 360). For example, src 350 and dst 10 give -10 and then 20, so 390,
		// while src 10 and dst 350 give 340, so 389; exactly 0 or 180 gives 0.
		if (srcDir >= 180) {
			srcDir = srcDir - 360;
		}
		double jiao = dstDir - srcDir;

		if (jiao < 0) {
			jiao += 360;
		} else if (jiao >= 360) {
			jiao -= 360;
		}

		if (jiao > 0 && jiao < 180) {
			eMark = 390;
		} else if (jiao == 0 || jiao == 180) {
			eMark = 0;
		} else {
			eMark = 389;
		}

		return eMark;
	}

	/***
	 * 根据方向判断方向图标
	 * 
	 * @param dir
	 * @return
	 */
	public static int getDirection(double dir) {
		int dirRes = 0;

		// Truncation splits the circle into 16 sectors of 22.5 degrees, paired into 8 icon codes,
		// and sectors 0 and 15 share a code so 337.5 through 22.5 map together. For example, 100 /
		// 22.5 = 4.44 gives sector 4 and code 381; 360 or more, or -22.5 and below, matches no
		// case and returns 0.
		int iMapDir = (int) (dir / 22.5d);
		
		switch (iMapDir) {
		case 0:
		case 15:
			dirRes = 384;
			break;
			
		case 1:
		case 2:
			dirRes = 385;
			break;
			
		case 3:
		case 4:
			dirRes = 381;
			break;
			
		case 5:
		case 6:
			dirRes = 387;
			break;
			
		case 7:
		case 8:
			dirRes = 383;
			break;
			
		case 9:
		case 10:
			dirRes = 388;
			break;
			
		case 11:
		case 12:
			dirRes = 382;
			break;
			
		case 13:
		case 14:
			dirRes = 386;
			break;
		}
		return dirRes;
	}

	/**
	 * 数字转换为中文 传出的值必须小于100000
	 * 
	 * @param nValue
	 * @return
	 */
	public static String TransNumToCh(int nValue) {
		boolean bMeter = false;

		// Non-positive input gives null.
		if (nValue <= 0)
			return null;

		// 注意这个地方只有当小于1000米的时候才有米，否则为公里
		if (nValue < 1000) {
			bMeter = true; // 传出的是米
		} else {
			// 采用四舍五入的方式
			boolean bRoundUp = nValue % 1000 > 500;
			nValue = nValue / 1000; // 传出的是千米
			if (bRoundUp)
				nValue += 1;
			bMeter = false;
		}

		String[] chinaNum = { "零", "一", "两", "三", "四", "五", "六", "七", "八", "九" };
		StringBuffer strBuff = new StringBuffer();
		int tempValue;
		if (strBuff == null)
			return null;
		// 注意，传入的值之能为5位整数
		if (100000 <= nValue)
			return null;
		int nPower = 1;
		tempValue = nValue;
		while (tempValue > 0) {
			// A 零 goes in when the remainder is below the next lower power, meaning a digit was
			// skipped: 105 gives 一百, then the remainder 5 is under 10, so 零 and then 五, making
			// 一百零五米.
			if (nPower >= 10 && tempValue < nPower / 10)
				strBuff.append(chinaNum[0]); // 如果权重大，则全为0的字段不需要读出
			if (10000 <= tempValue) // 万的权重
			{
				nPower = 10000;
				strBuff.append(chinaNum[tempValue / nPower]);
				strBuff.append("万");
				tempValue -= tempValue / nPower * nPower;
				continue;
			}
			if (1000 <= tempValue) // 千的权重
			{
				nPower = 1000;
				strBuff.append(chinaNum[tempValue / nPower]);
				strBuff.append("千");
				tempValue -= tempValue / nPower * nPower;
				continue;
			}
			if (100 <= tempValue) // 百的权重
			{
				nPower = 100;
				strBuff.append(chinaNum[tempValue / nPower]);
				strBuff.append("百");
				tempValue -= tempValue / nPower * nPower;
				continue;
			}
			if (10 <= tempValue) // 十的权重
			{
				nPower = 10;
				// 十位为1且数值不超过100时不读“一”
				if (tempValue / nPower > 1 || nValue > 100) {
					if (tempValue / nPower == 2)
						strBuff.append("二");
					else
						strBuff.append(chinaNum[tempValue / nPower]);
				}
				strBuff.append("十");
				tempValue -= tempValue / nPower * nPower;
				continue;
			}
			nPower = 1;
			// A lone 2 stays 两, but after other digits it becomes 二, so 12 gives 十二米.
			if (tempValue == 2
					&& (!strBuff.toString().equals(""))) // 这个地方增加要过滤为空的情况，不然“两米”能传出去“二米”
				strBuff.append("二");
			else
				strBuff.append(chinaNum[tempValue]);
			// Zeroes the remainder and ends the loop.
			tempValue -= tempValue;
		}
		if (true == bMeter)
			strBuff.append("米");
		else
			strBuff.append("公里");

		return strBuff.toString();
	}

	/**
	 * 数字转换为中文 传出的值必须小于100000
	 * 
	 * @param nValue
	 * @return
	 */
	public static String TransNumToCh_Aid(int nValue, boolean bIsAfter) {
		// Unlike TransNumToCh, kilometres are not rounded, and bIsAfter appends 后 after the unit
		// in every non-empty result.
		boolean bMeter = false;

		if (nValue <= 0)
			return null;

		// 注意这个地方只有当小于1000米的时候才有米，否则为公里
		if (nValue < 1000) {
			bMeter = true; // 传出的是米
		} else {
			bMeter = false;
		}

		String[] chinaNum = { "零", "一", "两", "三", "四", "五", "六", "七", "八", "九" };
		StringBuffer strBuff = new StringBuffer();
		int tempValue;
		if (bMeter) {
			int hundredMeter = 0;
			boolean b50mFlag = false;
			// Metres round to whole hundreds, upward only when the tens digit is above 5: 460
			// gives 五百米, 450 gives 四百米, 960 to 999 give 一千米. Under 100 this gives 壹百 for 60 to
			// 99 and "" otherwise.
			hundredMeter = nValue % 100 / 10;
			if (hundredMeter > 5) {
				b50mFlag = true;
			}
			int nPower = nValue / 100;
			if (nPower + (b50mFlag ? 1 : 0) == 10)
				return bIsAfter ? "一千米后" : "一千米";
			if(nPower != 0){
			if (nPower + (b50mFlag ? 1 : 0) > 0) {
				strBuff.append(chinaNum[nPower + (b50mFlag ? 1 : 0)]);
 			}else{
 				strBuff.append("壹");
 			}
			
			strBuff.append("百");
			nValue %= 100;
			}else{
				if(b50mFlag){
					strBuff.append("壹百");
				}else{
					return "";
				}
			}
			if (bIsAfter) {
				strBuff.append("米后");
			}
			else {
				strBuff.append("米");
			}
		}
		else {
			// 公里
			int tempNValue = 0;
			int nValue1000 = 1000;
			int nValue10000 = 10000;
			int nPower = 1;
			// 拆分为整公里数与余下的米数
			tempNValue = nValue % nValue1000;
			nValue /= nValue1000;
			// 万的权重
			nPower = nValue10000;
			tempValue = nValue / nPower;
			if (0 != tempValue) {
				strBuff.append(chinaNum[tempValue]);
				strBuff.append("万");
				nValue %= nValue10000;
			}
			// 千的权重
			nPower = nValue1000;
			tempValue = nValue / nPower;
			if (0 != tempValue) {
				strBuff.append(chinaNum[tempValue]);
				strBuff.append("千");
				nValue %= nValue1000;
			}
			// 百的权重
			int nValue100 = 100;
			nPower = nValue100;
			tempValue = nValue / nPower;

			if (0 != tempValue) {
				strBuff.append(chinaNum[tempValue]);
				strBuff.append("百");
				nValue %= nValue100;
			}
			// 十的权重
			nPower = 10;
			tempValue = nValue / nPower;

			// Unlike TransNumToCh, a tens digit of 1 is kept as 一十, and a zero tens digit after
			// higher digits inserts 零, as in 一百零五公里.
			if (0 != tempValue) {
				if (tempValue == 2) {
					strBuff.append("二");
				} else {
					strBuff.append(chinaNum[tempValue]);
				}
				strBuff.append("十");
				nValue %= 10;
			} else if (0 != nValue && !strBuff.toString().equals("")) {
				strBuff.append(chinaNum[0]);
			}
			// 零的权重
			tempValue = nValue;
			if (0 != tempValue) {
				// A units digit of 2 becomes 二 when digits precede it or a decimal part follows,
				// so 2 km alone reads 两公里.
				if (tempValue == 2
						&& (!strBuff.toString().equals("") || (tempNValue != 0 && tempNValue >= 100)))
					strBuff.append("二");
				else
					strBuff.append(chinaNum[tempValue]);

			}

			if (0 != tempNValue && tempNValue >= 100) {
				strBuff.append("点");

				if (tempNValue / 100 == 2) {
					strBuff.append("二");
				} else {
					strBuff.append(chinaNum[tempNValue / 100]);
				}
			}

			if (bIsAfter) {
				strBuff.append("公里后");
			}
			else {
				strBuff.append("公里");
			}
		}
		return strBuff.toString();
	}
}
