/*
 * Turns navigation guidance into text for speech. It maps guide types and distances to sound ids
 * and builds sentences from id arrays through VNSoundPlayerRes lookups and DecideNedds number
 * wording. It also checks whether there is time to speak before the next guide point, and rewrites
 * road names: width normalization, road-number prefixes to road classes, and digits to Chinese
 * characters. All methods are static and share no state.
 */
package com.evleria.navi.soundplayer;

import com.evleria.navi.dataprocessing.VNaviDataManager;
import com.evleria.navi.log.VLogInterface;
import com.evleria.navi.pub.CommonDefination;
import com.evleria.navi.pub.DecideNedds;

/**
 * 语音播报信息生成工具类
 * 将引导信息转换为播报信息
 **/
public class VNSoundTools {
	public static boolean m_bTest = true; //语音测试标志位

	public VNSoundTools() {
	}

	/**
	 * 获取巡航模式代码
	 * @param guideType 附属引导类型
	 * @return 巡航模式代码
	 */
	public static int getNaviPathType(int guideType) {
		// Only 1, 4, 8 and 16 map to a sound id; anything else, including combinations such as 5,
		// returns 0.
		int soundId = 0;
		switch(guideType) {
			case 1:
				soundId =  591;
				break;
			case 4:
				soundId =  593;
				break;
			case 8:
				soundId =  592;
				break;
			case 16:
				soundId =  594;
				break;
		}
		return soundId;
	}

	/**
	 * 获取导航速度，单位m/s
	 * @param data 导航信息
	 * @return 速度
	 */
	public static int getNaviSpeed(VNaviDataManager data) {
		// In simulation, speed is 10 × step distance × multiple, truncated: step 2 with multiple 3
		// gives 60. Otherwise km/h becomes m/s by integer division, so 50 km/h gives 50000 / 3600
		// = 13.
		if(CommonDefination.VN_MODE_NV_SIM == data.m_nMode) {  //模拟导航时，根据模拟步长计算速度
			return (int)(10F * (data.nSimStepDis * data.m_iSIMMultiple));
		} else {
			return data.m_iSpeed * 1000 / 3600;	//单位m/s
		}
	}

	/**
	 * 获取导航速度，单位km/h
	 * @param data 导航信息
	 * @return 速度
	 */
	public static int getNaviSpeedToKmH(VNaviDataManager data) {
		if(CommonDefination.VN_MODE_NV_SIM == data.m_nMode) {	//模拟导航时，根据模拟步长计算速度
			// The simulated m/s value is scaled by 3600 / 1000 with integer math, e.g. 60 m/s
			// gives 216 km/h.
			return (int)(10F*(data.nSimStepDis*data.m_iSIMMultiple)) * 60 * 60 / 1000;  //单位km/h
		} else {
			return data.m_iSpeed; //单位km/h
		}
	}

	/**
	 * 判断当前位置到下一个引导点的时间是否足够播报
	 * @param data 导航信息
	 * @param info 播报信息
	 * @param soundRouteInfo 内部统计信息
	 * @return 时间是否足够
	 */
	public static boolean getCurPosToNextPointTime(VNaviDataManager data, String info, SoundRouteInfo soundRouteInfo) {
		if(info == null) {
			VLogInterface.getInterface().LogAdd(" navi 速度：Trfstr NULL");
			return false;
		}
		int speed = getNaviSpeed(data); //速度m/s
		// A standing vehicle counts as having enough time.
		if(speed == 0) {
			VLogInterface.getInterface().LogAdd(" navi 速度：Speed = 0");
			return true;
		}
		int nextPointDis = VNSoundPlayerGetNextPointDis(soundRouteInfo.m_iDist3Notice); //得到距离下一个引导的点长度
		VLogInterface.getInterface().LogAdd((new StringBuilder(" navi 速度 ：")).append(speed).append(",").
				append(info).append(",").append(soundRouteInfo.m_iDist3Notice).append(",").append(nextPointDis).toString());
		if(nextPointDis == -1) {
			VLogInterface.getInterface().LogAdd(" navi 速度：m_iCurToNextDis = -1");
			return false;
		}
		// Whole seconds to the point, less 256 ms per character. Example: a notice distance of 560
		// leaves 30 m, which at 10 m/s is 3000 ms. A 10-character text reserves 2560 ms, leaving
		// 440, so the result is true.
		int time = nextPointDis / speed;
		int textLength = info.length();
		int reserveMillis = textLength * 256;
		time = time * 1000 - reserveMillis; //预留足够的时间来播放语音
		VLogInterface.getInterface().LogAdd((new StringBuilder(" navi 速度：")).append(time).toString());
		if(time > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取当前位置到下一个引导点的距离(根据合并后的距离)
	 * @param dis 道路长度
	 * @return 合并后的距离
	 */
	public static int VNSoundPlayerGetNextPointDis(int dis) {
		// Subtracts the largest of 530, 230 or 80 that the distance exceeds: 600 gives 70, 300
		// gives 70, 100 gives 20, and 80 or less gives -1.
		if(dis - 530 > 0) {
			dis = dis - 530;
		} else if(dis - 230 > 0) {
			dis = dis - 230;
		} else if(dis - 80 > 0) {
			dis = dis - 80;
		} else {
			dis = -1;
		}
		return dis;
	}

	/**
	 * 获取当前位置到下一个引导点的距离
	 * @param theRoadLevel 道路等级
	 * @param i 方向
	 * @param dis 道路长度
	 * @return 合并后的距离
	 */
	public static int VNSoundPlayerGetNextCuePointDis(int theRoadLevel, int i, int dis) {
		// With i == 1, only road levels 44 and 63 are handled. Level 44 caps distances above 310
		// at 310; level 63 caps distances above 610 at 610 and 151–610 at 150. An exact threshold
		// gives -1, smaller values pass through, and other levels give -1.
		if(i == 1) {
			switch(theRoadLevel) {
				case 44:
					if(dis > 310) {
						dis = 310;
					} else if(dis == 310) {
						dis = -1;
					}
					break;
				case 63:
					if(dis > 610) {
						dis = 610;
					} else if(dis > 150) {
						dis = 150;
					} else if(dis == 150) {
						dis = -1;
					}
					break;
				default:
					dis = -1;
					break;
			}
		} else if(dis > 2100) {
			dis = 2100;
		} else if(dis > 1100) {
			dis = 1100;
		} else if(dis > 610) {
			dis = 610;
		} else if(dis > 310) {
			dis = 310;
		} else if(dis > 150) {
			dis = 150;
		} else if(dis > 20) {
			dis = 20;
		} else if(dis > 20) {
			return dis;
		} else {
			dis = -1;
		}
		return dis;
	}

	/**
	 * 将语音id数组转换为播报文字
	 * 逐一id进行处理，距离id进行数字处理，其他id查找对应文字
	 * @param guidInfo 语音id数组
	 * @param dis 两个引导点的距离
	 * @param isMale 播报声音是否由男声播报
	 * @return 处理后的字符信息
	 */
	public static String VNSoundPlayerGetSoundToID(int guidInfo[], int dis, boolean isMale) {
		// Id 20 sets flag for itself and every later id. The text lookups receive flag in their
		// isMale position; isMale itself only reaches the number wording.
		boolean flag = false;
		if(guidInfo != null) {
			StringBuffer stringbuffer = new StringBuffer();
			for(int j = 0; j < guidInfo.length; j++) {
				if(guidInfo[j] == 20) {
					flag = true;
				}
				// Id 400 with a known distance becomes the distance in words; with dis -1 it is
				// looked up like other ids below 1000. Ids 0 and 1000+ are skipped, and one failed
				// lookup or an empty result gives null.
				if(guidInfo[j] == 400 && dis != -1) {
					String s = DecideNedds.TransNumToCh_Aid(dis, isMale); //进行数字处理，不是直接播报数字，而是将数字拼凑起来拼凑对应文字
					if(s == null || s.equals("")) {
						s = "";
					}
					stringbuffer.append(s);
				} else if(guidInfo[j] < 1000 && guidInfo[j] != 0) {
					String s1 = VNSoundPlayerGetStr(guidInfo[j], flag);
					if(s1 == null) {
						return null;
					}
					stringbuffer.append(s1);
				}
			}

			if(stringbuffer != null && !stringbuffer.toString().equals("")) {
				return stringbuffer.toString();
			}
		}
		return null;
	}

	/**
	 * 步行导航时，将语音id数组转换为播报文字
	 * 逐一id进行处理，距离id进行数字处理，其他id查找对应文字
	 * @param guidInfo 语音id数组
	 * @param dis 两个引导点的距离
	 * @param isMale 播报声音是否由男声播报
	 * @return 处理后的字符信息
	 */
	public static String VNSoundPlayerGetWalkSoundToID(int guidInfo[], int dis, boolean isMale) {
		// Same rules as VNSoundPlayerGetSoundToID, but the text comes from the walking resources.
		boolean flag = false;
		if(guidInfo != null) {
			StringBuffer stringbuffer = new StringBuffer();
			for(int i = 0; i < guidInfo.length; i++) {
				if(guidInfo[i] == 20) {
					flag = true;
				}
				if(guidInfo[i] == 400 && dis != -1)	{
					String s = DecideNedds.TransNumToCh_Aid(dis, isMale);
					if(s == null || s.equals("")) {
						s = "";
					}
					stringbuffer.append(s);
				} else if(guidInfo[i] < 1000 && guidInfo[i] != 0) {
					String s1 = VNSoundPlayerGetFootStr(guidInfo[i], flag);
					if(s1 == null) {
						return null;
					}
					stringbuffer.append(s1);
				}
			}

			if(stringbuffer != null && !stringbuffer.toString().equals("")) {
				return stringbuffer.toString();
			}
		}
		return null;
	}

	/**
	 * 获取步行导航时预备播报时相对应的语音id
	 * @param dis 道路直线长度
	 * @param c 无用参数
	 * @return 对应的语音id
	 */
	public static int getWalkSoundDisID(int dis, int c) {
		// 3–8 gives 288, 11–20 gives 700, 41–70 gives 265, 101–130 gives 4 and 191–229 gives 55.
		// Gaps between these bands give -1, and c is not read.
		int id = -1;
		if(dis > 2) {
			if(dis > 2 && dis <= 8) {
				id = 288;
			} else if(dis > 10 && dis <= 20) {
				id = 700;
			} else if(dis > 40 && dis <= 70) {
				id = 265;
			} else if(dis > 100 && dis <= 130) {
				id = 4;
			} else if(dis > 190 && dis < 230) {
				id = 55;
			}
		}
		return id;
	}

	/**
	 * 汽车导航时预备播报时相对应的语音id
	 * @param dis 道路直线长度
	 * @param b 近距离时的分类参数
	 * @return 对应的语音id
	 */
	public static int VNSoundPlayerGetSoundID(int dis, int b) {
		// From 6 to 150 the result depends on b: 0 or 1 give 0, 2 gives 0 only up to 50, and other
		// values give -1. Above that, 181–230 gives 55, 491–530 gives 57, 901–1100 gives 1 and
		// 1901–2099 gives 2; the rest is -1.
		int id = -1;
		if(dis > 5) {
			if(dis > 5 && dis <= 150) {
				switch(b) {
					default:
						id = -1;
						break;
					case 0:
						if(dis > 5 && dis <= 150) {
							id = 0;
						} else {
							id = -1;
						}
						break;
					case 1:
						if(dis > 5 && dis <= 150) {
							id = 0;
						} else {
							id = -1;
						}
						break;
					case 2:
						if(dis > 5 && dis <= 50) {
							id = 0;
						} else {
							id = -1;
						}
						break;
				}
			} else if(dis > 180 && dis <= 230) {
				id = 55;
			} else if(dis > 490 && dis <= 530) {
				id = 57;
			} else if(dis > 900 && dis <= 1100) {
				id = 1;
			} else if(dis > 1900 && dis < 2100) {
				id = 2;
			}
		}
		return id;
	}

	/**
	 * 判断数组中是否有某个数字
	 * @param guidInfo 数组
	 * @param dis 数字
	 * @return boolean 判断结果
	 */
	public static boolean getSoundHaveThis(int guidInfo[], int dis) {
		boolean flag = false;
		if(guidInfo == null || guidInfo.length == 0) {
			return flag;
		}
		for(int i = 0; i < guidInfo.length; i++) {
			if(guidInfo[i] == dis) {
				return true;
			}
		}
		return flag;
	}

	/**
	 * 获取导航预备信息所对应的语音id(全部)
	 * @param dis 道路直线长度
	 * @return 语音id
	 */
	public static int VNSoundPlayerGetWholeSoundID(int dis) {
		int ID = -1;
		// Only 131–190 (4), 231–320 (5), 321–420 (6) and 421–520 (57) give an id; every other
		// distance gives -1.
		if(dis > 50) {
			if(dis > 100 && dis <= 50) {
				ID = 0;
			} else if(dis > 130 && dis <= 190) {
				ID = 4;
			} else if(dis > 230 && dis <= 320) {
				ID = 5;
			} else if(dis > 320 && dis <= 420) {
				ID = 6;
			} else if(dis > 420 && dis <= 520) {
				ID = 57;
			}
		}
		return ID;
	}

	//根据距离判断第一个语音的id
	public static  int JudgeFirstSoundID(int j) {
		// Gives the distance id 400 for 2101–2299, 1101–1899, 531–899, 231–489 and below 180, and
		// -1 elsewhere. The -1 ranges cover the bands where VNSoundPlayerGetSoundID picks a fixed
		// id.
		if((j > 2100 && j < 2300) || (j < 1900 && j > 1100) || (j < 900 && j > 530) || (j < 490 && j > 230) || j < 180) {
			return 400;
		} else {
			return -1;
		}
	}

	//获取4个变量中，最大的一个
	public static  int Maximum(int i, int j, int k, int l) {
		return Math.max(Math.max(Math.max(i, j), k), l);
	}

	/**
	 * 查找路口引导信息
	 * @param navicueType 引导类型
	 * @param isMale 是否男声
	 * @return 语音信息
	 */
	public static String VNSoundPlayerGetStr(int navicueType, boolean isMale) {
		// Resource keys are offset by 1000, so type 5 reads key 1005; the walking lookup uses the
		// same offset.
		return VNSoundPlayerRes.getResString(1000 + navicueType, isMale);
	}

	//获取步行引导信息
	public static String VNSoundPlayerGetFootStr(int i, boolean isMale) {
		return VNSoundPlayerRes.getFootResString(1000 + i, isMale);
	}


	/**
	 * 路名转换工具
	 * 将路名中的数字转换为汉字，将道路编号前缀字母转换为道路等级
	 * @param name 路名
	 * @param isTextIG 是否转换为汉字播报形式
	 * @return 转换后路名
	 */
	public static String VNSoundPlayerNameTransform(String name, boolean isTextIG) {
		if(name == null) {
			return null;
		}
		// Half-width conversion comes first, so full-width letters and digits are seen as ASCII
		// below. A name containing '/' is returned after only that step.
		name = ToDBC(name); //半角化
		if(name.contains("/")) {
			return name;
		}

		char ac[] = name.toCharArray();

		if(ac != null && ac.length > 1) {
			//查找第一段数字之后的位置
			int i = 0;
			boolean flag = false;
			// Finds the first digit run. i ends on the first non-digit after it, at the length if
			// the digits reach the end, or at -1 if there are no digits.
			while(true) {
				if(i >= ac.length) {
					if(!flag) {
						i = -1;
					}
					break;
				}
				// isNum also accepts a lone '+' or '-', so those characters count as digits here.
				// A name starting with a digit is returned whole.
				if(!flag && isNum(String.valueOf(ac[i]))) {
					if(i == 0) {
						if(isTextIG) {
							name = getNumToCharacter(name);
						}
						return name;
					}
					flag = true;
				} else if(flag && !isNum(String.valueOf(ac[i]))) {
					// A '号' after the digits, unless it is the last character, returns the name
					// unchanged.
					if(i < ac.length - 1 && ac[i] == '号') {
						return name;
					}
					break;
				}
				i++;
			}

			// ac becomes the prefix up to the end of the digit run and name the rest; e.g.
			// "G107国道" gives ac "G107" and rest "国道".
			if(i != -1) {
				String s = name.substring(i, name.length());
				ac = name.substring(0, i).toCharArray();
				name = s;
			}
			String s2;
			String s4;
			// For G and S, a four-character prefix drops the letter, spells out the three digits
			// and adds the road class. Lengths 2, 3 and 5 spell out the whole prefix and add 高速;
			// other lengths drop the prefix. Without isTextIG the prefix is kept as written.
			if(ac[0] == 'Ｇ' || ac[0] == 'G') {
				if(ac.length == 4) {
					if(isTextIG) {
						s4 = getNumToCharacter(String.valueOf(ac, 1, ac.length - 1));
						s2 = s4 != null ? (new StringBuilder(String.valueOf(s4))).append("国道").toString() : String.valueOf(ac);
					} else {
						s2 = String.valueOf(ac);
					}
				} else if(ac.length == 2 || ac.length == 3 || ac.length == 5) {
					if(isTextIG) {
						s4 = getNumToCharacter(String.valueOf(ac, 0, ac.length));
						s2 = s4 != null ? (new StringBuilder(String.valueOf(s4))).append("高速").toString() : String.valueOf(ac);
					} else {
						s2 = String.valueOf(ac);
					}
				} else {
					s2 = "";
				}
			} else if(ac[0] == 'Ｓ' || ac[0] == 'S') {
				if(ac.length == 4) {
					if(isTextIG) {
						s4 = getNumToCharacter(String.valueOf(ac, 1, ac.length - 1));
						s2 = s4 != null ? (new StringBuilder(String.valueOf(s4))).append("省道").toString() : String.valueOf(ac);
					} else {
						s2 = String.valueOf(ac);
					}
				} else if(ac.length == 2 || ac.length == 3 || ac.length == 5) {
					if(isTextIG) {
						s4 = getNumToCharacter(String.valueOf(ac, 0, ac.length));
						s2 = s4 != null ? (new StringBuilder(String.valueOf(s4))).append("高速").toString() : String.valueOf(ac);
					} else {
						s2 = String.valueOf(ac);
					}
				} else {
					s2 = "";
				}
			} else if(ac[0] == 'Ｘ' || ac[0] == 'X') {
				if(isTextIG) {
					s4 = getNumToCharacter(String.valueOf(ac, 1, ac.length - 1));
					s2 = s4 != null ? (new StringBuilder(String.valueOf(s4))).append("县道").toString() : String.valueOf(ac);
				} else {
					s2 = String.valueOf(ac);
				}
			} else if(ac[0] == 'Ｙ' || ac[0] == 'Y') {
				if(isTextIG) {
					s4 = getNumToCharacter(String.valueOf(ac, 1, ac.length - 1));
					s2 = s4 != null ? (new StringBuilder(String.valueOf(s4))).append("乡道").toString() : String.valueOf(ac);
				} else {
					s2 = String.valueOf(ac);
				}
			} else if(ac[0] != 'Ｚ' && ac[0] != 'Z' && ac[0] != 'Ｑ' && ac[0] != 'Q' && (ac[0] == 'Ｃ' || ac[0] == 'C' || ac[0] == 'Ｈ' || ac[0] == 'H' || ac[0] == 'Ｉ' || ac[0] == 'I' || ac[0] == 'Ｊ' || ac[0] == 'J' || ac[0] == 'Ｋ' || ac[0] == 'K' || ac[0] == 'Ｌ' || ac[0] == 'L' || ac[0] == 'Ｍ' || ac[0] == 'M' || ac[0] == 'Ｐ' || ac[0] == 'P')) {
				if(isTextIG) {
					s4 = getNumToCharacter(String.valueOf(ac, 1, ac.length - 1));
					s2 = s4 != null ? (new StringBuilder(String.valueOf(s4))).append("村道").toString() : String.valueOf(ac);
				} else {
					s2 = String.valueOf(ac);
				}
			} else {
				s2 = "";
			}

			name = (new StringBuilder(String.valueOf(s2))).append(name).toString();

			if(name == null || name.equals("")) {
				name = null;
			}
			return name;
		}
		else
		{
			return null;
		}

	}


	/**
	 * 将数字转化成汉字
	 * @param numstr 数字
	 * @return 对应汉字
	 */
	public static String getNumToCharacter(String numstr) {
		String s = null;

		// Null gives null. Each ASCII digit d becomes the character at index d of the table, and
		// other characters are copied. The isDigit test keeps parseInt off the '+' and '-' that
		// isNum accepts.
		if(numstr != null) {
			int i = numstr.length();
			s = "";

			for(int j = 0; j < i; j++) {
				String s2 = numstr.substring(j, j + 1);

				if(!isNum(s2) || !Character.isDigit(s2.charAt(0))) {
					StringBuilder stringbuilder = new StringBuilder(String.valueOf(s));
					stringbuilder.append(s2);
					s = stringbuilder.toString();
				} else {
					int l = Integer.parseInt(s2);
					s = (new StringBuilder(String.valueOf(s))).append("零幺二三四五六七八九".charAt(l)).toString();
				}
			}
		}
		return s;
	}

	/**
	 * 判定是否为数字
	 * @param str String 字符串
	 * @return boolean 判断结果
	 */
	public static boolean isNum(String str) {
		// Accepts an optional sign followed by an integer, a decimal or a fraction like ".5".
		// Because the last alternative may be empty, the empty string and a lone sign match too.
		return str.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$");
	}

	/**
	 * 将字符串里面的全角字符转换为半角
	 * @param strinput 原始字符串
	 * @return 半角化后的字符串
	 */
	public static String ToDBC(String strinput) {
		char ac[] = strinput.toCharArray();
		// The ideographic space becomes an ASCII space, and U+FF01–U+FF5E shift down by 0xFEE0;
		// e.g. full-width Ｇ (U+FF27) becomes G (U+0047).
		for(int i = 0; i < ac.length; i++) {
			if(ac[i] == '\u3000') {
				ac[i] = 32;
			} else if(ac[i] > '\uFF00' && ac[i] < '\uFF5F') {
				ac[i] -= 0xfee0;
			}
		}
		return new String(ac);
	}

	/**
	 * 将字符串里面的半角字符转换为全角
	 * @param strinput 原始字符串
	 * @return 全角化的字符串
	 */
	public static String ToSBC(String strinput) {
		char ac[] = strinput.toCharArray();
		// The ASCII space becomes the ideographic space, and every other character below 0x7F,
		// control characters included, shifts up by 0xFEE0; e.g. 'A' becomes U+FF21.
		for(int i = 0; i < ac.length; i++) {
			if(ac[i] == ' ') {
				ac[i] = '\u3000';
			} else if(ac[i] < '\177') {
				ac[i] += 0xfee0;
			}
		}
		return new String(ac);
	}
}
