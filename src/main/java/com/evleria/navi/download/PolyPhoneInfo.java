/*
 * Holds the three strings of one poly.dat entry; each starts as an empty string.
 */
package com.evleria.navi.download;

/**
 * PolyPhoneInfo.java
 * 文件描述：PolyPhoneInfo 类型
 */
public class PolyPhoneInfo{
	public  String primitiveName = "";
	public  String alterName = "";
	public  String pinyinName = "";
}
