/*
 * Serializable pair of a result code and a layer id, kept as public fields.
 */
package com.evleria.dynamiclayer;

import java.io.Serializable;

public class ExtraInfo implements Serializable{
	private static final long serialVersionUID = 8616168872891180068L;
	public int code;    //返回的code 是错误的code还是正确的code  需要判断
	public int layerId; //图层id
}
