/*
 * Carries arrow and background names with their image bytes; getImageData sets m_iType 0 for
 * offline data and 1 otherwise.
 */
package com.evleria.navi.image;

public class ImagePngData {
	public ImagePngData(){
		m_Arrow = "";
		m_ArrowByte = null;
		m_BG	= "";
		m_BgByte = null;
		m_iType = 0;
	}
	public String m_Arrow;		//线条名称
	public byte[] m_ArrowByte;	//线条图片数据
	public String m_BG;			//背景名称
	public byte[] m_BgByte;		//背景图片数据
	
	public int    m_iType;		//图片类型
	
}
