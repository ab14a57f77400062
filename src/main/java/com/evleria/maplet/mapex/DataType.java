package com.evleria.maplet.mapex;

/**
 * Byte tags for the three geometry kinds, valued 1 to 3; no kind uses 0.
 */
public class DataType { // 类型
	public final static byte POINT = 0x01;

	public final static byte PLINE = 0x02;

	public final static byte REGION = 0x03;
}
