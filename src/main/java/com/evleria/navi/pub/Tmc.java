/*
 * Traffic-message record, and toString outputs the location, TMC code and direction, leaving out
 * the event code.
 */
package com.evleria.navi.pub;

public class Tmc{
	/** 位置点编码 **/
	public int m_iLocCode;
	/** 事件代码 **/
	public int m_iEvtCode;
	/** 方向 **/
	public int m_iDest;
	public int m_iTmcCode;

	public String toString() {
		return (m_iLocCode + "," + m_iTmcCode + "," + m_iDest);

	}
}
