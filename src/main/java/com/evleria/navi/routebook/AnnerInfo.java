/*
 * Holds one traffic voice prompt for a route book entry: type, sound ID, icon index, text and
 * sound; Free resets every field.
 */
package com.evleria.navi.routebook;

/**
 *路书交通语音诱导
 */
public class AnnerInfo {
	
	public int    m_iType;      //语音类型
    public int    m_iPointID;   //音ID
    public int    m_iICON;      //图标序号
    public String m_iName;      //交通诱导描述
    public String sound;
  

	public AnnerInfo() {
		super();
	
	}
	
	public void Free(){
		m_iType     = 0;
		m_iPointID  = 0;
		m_iICON     = 0;
		m_iName     = null;
		sound       = null;
		
	}
}
