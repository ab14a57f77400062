package com.evleria.pubobj;

/**
 * @file AutoInfoBase.java
 * @brief Data structure of auto adhint information base.
 */
public class AutoInfoBase {

	private String m_strName = null;			// auto info name
	/**
	 * Starts hidden, and only setShow changes it afterwards.
	 */
	private boolean m_bIsShow = false;			// show state
	
	/**
	 * @brief Get auto info whether to show.
	 */
	public boolean isShow() {
		return m_bIsShow;
	}
	
	/**
	 * @brief Set show state of auto info.
	 */
	public void setShow(boolean isShow) {
		m_bIsShow = isShow;
	}
	
}
