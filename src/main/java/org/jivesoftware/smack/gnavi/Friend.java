/*
 * Holds what the client knows about one room member. GrouperXMLInterceptor creates it keyed by the
 * member's room JID, fills nickname, affiliation and role through setOcupantInfo, flips the online
 * flag from presences, and stores the position parsed from chat messages through SetLoaction.
 */
package org.jivesoftware.smack.gnavi;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.Occupant;
import org.jivesoftware.smackx.packet.MUCUser;
import org.jivesoftware.smackx.packet.VCard;

public class Friend {
	
	/**
	 * In the integer units parsed by GrouperXMLInterceptor.isPos; 0 until SetLoaction is called.
	 */
	private int m_nLon = 0;
	private int m_nLat = 0;
	private VCard m_Vcard = null;
	private String m_sJid = null;
	/**
	 * Starts true, so a Friend counts as online until a presence says otherwise.
	 */
	private boolean m_bOnline = true;
	
	private String m_sNick = null;
	private String m_sAffiliation = null;
	private String m_sRole = null;//租 参加者
	
	private Object m_object = null;
	
	public Friend(String sJID)
	{
		m_sJid = sJID;
	}
	
	public String getNickName()
	{
		return m_sNick;
	}
	
	public  void setNickName(String nickname)
	{
		m_sNick = nickname;
	}
	
	public String GetJid()
	{
		return m_sJid;
	}
	
	public void setAffiliation(String Affiliation)
	{
		m_sAffiliation = Affiliation;
	}
	
	public void setRole(String Role)
	{
		m_sRole = Role;
	}
	
	/**
	 * True only for the affiliations "admin" and "owner"; a null affiliation gives false.
	 */
	public boolean IsAddmin()
	{
		if(m_sAffiliation != null && (m_sAffiliation.equals("admin") || m_sAffiliation.equals("owner")))
			return true;
		return false;
	}
	
	
	public boolean isOnline()
	{
		return m_bOnline;
	}
	
	public void setOnline(boolean online)
	{
		m_bOnline = online;
	}

	public void SetLoaction(int lon,int lat)
	{
		m_nLon = lon;
		m_nLat = lat;
	}
	
	public int GetLon()
	{
		return m_nLon;
	}
	
	public int GetLat()
	{
		return m_nLat;
	}
	
	public VCard GetMyVcard()
	{
		return m_Vcard;
	}
	
	public void SetVCard(VCard vcard)
	{
		m_Vcard = vcard;
	}
	
	/**
	 * Exact, case-sensitive match; false when either side is null, so a Friend with a null JID
	 * matches nothing.
	 */
	public boolean Equals(String destjid)
	{
		if(destjid != null && m_sJid != null)
		{
			return m_sJid.equals(destjid);
		}
			
		else
		{			
			return false;
		}
	}
	
	/**
	 * Expects the muc#user extension; the nickname is the resource, e.g. "room@service/alice"
	 * gives "alice".
	 */
	public void setOcupantInfo(Presence presence)
	{
		@SuppressWarnings("deprecation")
		MUCUser mucuserExtension = (MUCUser)presence
		        .getExtension("x","http://jabber.org/protocol/muc#user");
        MUCUser.Item item = mucuserExtension.getItem();       
        m_sAffiliation = item.getAffiliation();
        m_sRole = item.getRole();
        m_sNick = StringUtils.parseResource(presence.getFrom());
	}
	
	public void setOcupantInfo(Occupant occupant)
	{
		// A null occupant leaves all three fields unchanged.
		if(occupant != null)
		{			
			m_sAffiliation = occupant.getAffiliation();
			m_sRole = occupant.getRole();
			m_sNick = occupant.getNick();
		}
	}
	
	public void setMapitemView(Object obj)
	{
		m_object = obj;
	}

	public Object getMapItemView()
	{
		return m_object;
	}
}
