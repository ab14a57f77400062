/*
 * Holds one contact's id, name, coordinates, online flag, vcard and team rights, which classes in
 * this package set directly. update copies every field except the id from another instance, so a
 * cached object can be refreshed in place.
 */
package com.evleria.xmpp;

public class Friend {
	String m_pID;
	String m_pName;
	int m_iNameLength;
	int m_iLon;
	int m_iLat;
	boolean m_bOnline;
	Vcard m_vCard;
	TeamRight m_right;
	
	public String getM_pName() {
		return m_pName;
	}
	public int getM_iNameLength() {
		return m_iNameLength;
	}
	public int getM_iLon() {
		return m_iLon;
	}
	public int getM_iLat() {
		return m_iLat;
	}
	public boolean isM_bOnline() {
		return m_bOnline;
	}
	public Vcard getM_vCard() {
		return m_vCard;
	}
	public TeamRight getM_right() {
		return m_right;
	}
	
	public void update(Friend friend) {
		// A null argument leaves this object unchanged.
		if (friend != null) {
			m_bOnline = friend.m_bOnline;
			m_iLat = friend.m_iLat;
			m_iLon = friend.m_iLon;
			m_iNameLength = friend.m_iNameLength;
			m_pName = friend.m_pName;
			m_right = friend.m_right;
			m_vCard = friend.m_vCard;
		}
	}
}
