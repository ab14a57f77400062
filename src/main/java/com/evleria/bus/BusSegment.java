/*
 * Holds one segment's integer position, text label and type code, all set by the constructor.
 */
package com.evleria.bus;

/**
 * 描述交通工具路段信息的类
 */
public class BusSegment {

	public BusSegment(int x, int y, String text, int type) 
	{
		this.posX = x;
		this.posY = y;
		this.text = text;
		this.type = type;
	}
	
	public int posX = 0;
	public int posY = 0;
	public String text = "";
	public int type = 0;

}
