/*
 * Rewrites a name into new text: SoundPlayerProcess strips the first bracketed part, swaps a few
 * characters and character pairs, then puts a space before each digit of multi-digit runs, while
 * getRouteQ tests how a name ends. Both methods are static and keep no state between calls.
 */
package com.evleria.navi.dataprocessing;

import java.util.regex.Pattern;

public class VNSoundPlayerProcess {
	private static VNSoundPlayerProcess process = null;
	
	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static VNSoundPlayerProcess getInstance() {
		if(process == null) {
			process = new VNSoundPlayerProcess();
		}
		return process;
	}

	/**
	 * Returns null for null input. Example: "G107(东段)" loses "(东段)", G becomes g, and the
	 * three-digit run gives "g 1 0 7".
	 */
	public static String SoundPlayerProcess(String soundname) {
		if (soundname == null)
				return null;
		// 判断数字
		Pattern pattern = Pattern.compile("[0-9]*");
		char[] str_char = soundname.toCharArray();
		// Up to five digit runs: isNumber holds the index of a run's latest digit or -1, and
		// isNumberLength holds its digit count.
		int[] isNumber = {-1, -1, -1, -1, -1};
		int[] isNumberLength = new int[5];
		int index = 0;
		boolean isQuanSZ = true;
		int length_1 = 0,length_2 = 0;
		int j;
		
		// 删除括号及其内容
		for (j = 0; j < str_char.length; j++) {

			// The last opening bracket before the first closing one sets the cut; a closing
			// bracket with no opening before it cuts from the start.
			if (str_char[j] == "(".toCharArray()[0] || str_char[j] == "（".toCharArray()[0]) {
				length_1 = j;
			}

			if (str_char[j] == ")".toCharArray()[0] || str_char[j] == "）".toCharArray()[0]) {
				length_2 = j + 1;
				break;
			}
		}
		// 括号不完整时保留原串
		if (length_2 <= length_1) {
			length_1 = 0;
			length_2 = 0;
		}
		// With both bounds 0 the name is kept whole; "人民路(东段)" gives bounds 3 and 7 and leaves
		// "人民路".
		String pwszTmp_temp = soundname.substring(0, length_1) + soundname.substring(length_2, soundname.length());
		
		str_char = pwszTmp_temp.toCharArray();
		

		for (j = 0; j < str_char.length; j++) {

			// Swaps happen in place, so later checks of the previous character see the replaced
			// one.
			if (j >= 1 && 
					(str_char[j] == "藏".toCharArray()[0] && str_char[j - 1] == "京".toCharArray()[0])) {
				str_char[j] = "葬".toCharArray()[0];
			}
			// 上帝街
			if (j >= 1
					&& (str_char[j] == "地".toCharArray()[0] && str_char[j - 1] == "上"
							.toCharArray()[0])) {
				str_char[j] = "帝".toCharArray()[0];
			}
			if (j < str_char.length - 1
					&& (str_char[j] == "地".toCharArray()[0] && str_char[j + 1] == "街"
							.toCharArray()[0])) {
				str_char[j] = "帝".toCharArray()[0];
			}
			// 替换#为号
			if (str_char[j] == "#".toCharArray()[0]) {
				str_char[j] = "号".toCharArray()[0];
			}
			// 替换G为g
			if (str_char[j] == "G".toCharArray()[0]) {
				str_char[j] = "g".toCharArray()[0];
			}

			if (str_char[j] == "-".toCharArray()[0]) {
				str_char[j] = "杠".toCharArray()[0];
			}

			if (pattern.matcher(String.valueOf(str_char[j])).matches() && isQuanSZ && index < isNumber.length) {

				if (isNumber[index] == -1 && str_char[j] == "0".toCharArray()[0] || j!=0 && 
						(Character.isLowerCase(str_char[j-1]) || Character.isUpperCase(str_char[j-1]))) {
					isNumber[index] = -1;
				}
				if (j - isNumber[index] != 1 && isNumber[index] != -1) {
					isNumber[index] = -1;
				} else {
					isNumberLength[index]++;
				}
				isNumber[index] = j;

			} else if (index < isNumber.length && String.valueOf(str_char[j]).equals("号")) {

				// A run directly followed by 号 is dropped, so "12号" gets no spaces; any other
				// non-digit right after a run moves on to the next slot.
				if (isNumber[index] != -1 && j - isNumber[index] == 1) {
					isNumberLength[index] = 0;
					isNumber[index] = -1;
				}
			} else {
				if (index < isNumber.length && isNumber[index] != -1 && j - isNumber[index] == 1) {
					index++;
				}
			}
		}
		// 数字添加空格
		if (isQuanSZ && isNumberLength != null && isNumber != null) {
			int length_Index = 0;
			for (int i = 0; i < isNumber.length; i++) {
				// Single-digit runs get no spaces, so only counts above one widen the result, by
				// one space per digit.
				if (isNumberLength[i] != 1) {
					length_Index += isNumberLength[i];
				}
			}
			char[] resultChars = new char[str_char.length + length_Index];
			int length_index = 0;
			int length_INdex = 0;
			for (int i = 0; i < str_char.length; i++) {

				if (length_INdex < isNumber.length && i > isNumber[length_INdex] && isNumber[length_INdex] > -1) {
					length_INdex++;
				}

				// The window starts count places before the run's last digit, so the character
				// just before the run falls inside it but is copied unchanged.
				if (length_INdex < isNumber.length && i >= isNumber[length_INdex] - isNumberLength[length_INdex] && isNumberLength[length_INdex] > 1) {
					if (pattern.matcher(String.valueOf(str_char[i])).matches()) {
						resultChars[length_index] = " ".toCharArray()[0];
						resultChars[length_index + 1] = str_char[i];
						length_index += 1;
					} else {
						resultChars[length_index] = str_char[i];
					}
					length_index += 1;
				} else {
					resultChars[length_index] = str_char[i];
					length_index += 1;
				}
			}
			str_char = resultChars;

		}

		return String.valueOf(str_char); 
	}
	
	/**
	 * Returns false only when a name of two or more characters ends in 桥 not preceded by 盘, as in
	 * "立交桥"; a null name throws NullPointerException.
	 */
	public static boolean getRouteQ(String routeName) {

		boolean ret = true;

		char[] namelist = routeName.toCharArray();

		if (namelist.length > 1 && namelist[namelist.length - 1] == '桥'
				&& namelist[namelist.length - 2] != '盘') {
			ret = false;
		}

		return ret;

	}
}
