/*
 * Turns road-condition codes into bit flags so that conditions can be combined and tested with
 * bitwise AND.
 */
package com.evleria.navi.newClass;

public class Utils {
	
	/**
	 * 获取路段状态
	 * 
	 * @param status  路况类型
	 * @return  获取路段状态数据。
	 */
	public static int GetPath(int status){
		// Codes 1, 2 and 3 map to 8, 4 and 16; any other code falls back to 1.
		int value = 1;
		switch (status) {
		case 1:	//绿色
			value = 8;
			break;
		case 2:	//黄色
			value = 4;
			break;
		case 3:	//红色
			value = 16;
			break;
		}
		return value;
	}
	
	/**
	 * 判断路段状态是否存在
	 * 
	 * @param left  左边路段计算数
	 * @param right  右边路段计算数
	 * @return  true：按位与值 大于0   false：按位与值不大于0
	 */
	public static boolean GetPathStatusExits(int left, int right) {
		// Example: GetPath(2) = 4 tested against a mask containing 4 gives true, while 8 against 4
		// gives false.
		int value = (left & right);
		return value > 0;
	}

	/**
	 * 获取路段状态
	 * 
	 * @param src  路况数据（例如：1100100011001000）
	 * @return  路段状态数值
	 */
	public static int GetPathStatus(String src) {
		// Null gives 0, and any other string starts from bit 1, so a string with no '1' still
		// gives 1. Each '1' at position i sets 1 << (i + 1): "1100100011001000" has positions 0,
		// 1, 4, 8, 9 and 12 set, giving 1 + 2 + 4 + 32 + 512 + 1024 + 8192 = 9767.
		int result = 0;
		if (src != null) {
			result = 1;
			int i = 0;
			for(char code : src.toCharArray() ){
				if(code == '1'){
					int status = GetPathMode(i);
					result |= status;
				}
				i++;
			}
		}
		return result;
	}
	
	private static int GetPathMode(int index){
		// Positions past 17 return 1, which is already set, so they add nothing.
		int result = 1;
		switch (index) {
		case 0:
			result = 1 << 1;
			break;
		case 1:
			result = 1 << 2;
			break;
		case 2:
			result = 1 << 3;
			break;
		case 3:
			result = 1 << 4;
			break;
		case 4:
			result = 1 << 5;
			break;
		case 5:
			result = 1 << 6;
			break;
		case 6:
			result = 1 << 7;
			break;
		case 7:
			result = 1 << 8;
			break;
		case 8:
			result = 1 << 9;
			break;
		case 9:
			result = 1 << 10;
			break;
		case 10:
			result = 1 << 11;
			break;
		case 11:
			result = 1 << 12;
			break;
		case 12:
			result = 1 << 13;
			break;
		case 13:
			result = 1 << 14;
			break;
		case 14:
			result = 1 << 15;
			break;
		case 15:
			result = 1 << 16;
			break;
		case 16:
			result = 1 << 17;
			break;
		case 17:
			result = 1 << 18;
			break;
		default:
			break;
		}
		return result;
	}

}
