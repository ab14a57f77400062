/*
 * Static helper that maps a destination type code to a path type code.
 */
package com.evleria.navi.pub;

/**
 * 诱导计算时需要的Path相关函数的工具类
 */
public class NaviPathTools {
	

	/**
	 * 获取路径的类型
	 * @param iDestType 目的的类型
	 * @return 路径的类型
	 */
	public static int getNaviPathType(int iDestType){
		int iRet = 0;
		
		// Maps 4 to 2, 8 to 1 and 16 to 3. Every other value, including 0, returns 0.
		switch (iDestType) {
			case 4:
				iRet = 2;
				break;
			case 8:
				iRet = 1;
				break;
			case 16:
				iRet = 3;
				break;
			default:
				break;
		}
		
		return iRet;
	}
	
	
}
