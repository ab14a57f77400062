/*
 * Holds one image request's names, city code, type and indices; isNULL is true if either name is
 * missing, and toString joins all but the download index with underscores.
 */
package com.evleria.navi.image;

public class ImageInfo {
	public ImageInfo(){
		m_BG = null;	//背景图片名称
		m_Arrow = null;	//线条图片名称
		cityCode = 0;
		m_Type = 0;
		m_Index = 0;
		
		m_DownloadIndex = 0;
	}
	
	public boolean isNULL(){
		return m_BG == null||m_Arrow == null;
	}
	
	public String toString(){
		
		return m_BG + "_" + m_Arrow + "_" +cityCode+"_" +m_Type+"_" +m_Index;
	}
	
	public String m_BG;		//背景图片名称
	public String m_Arrow;	//线条图片名称
	public int cityCode;
	
	public int m_Type;
	public int m_Index;
	public int m_DownloadIndex;
}
