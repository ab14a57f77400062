/*
 * Tracks the members of one multi-user chat room and the positions they post. The constructor
 * builds a message filter and three listeners, and SetMessageListener must then attach them to a
 * MultiUserChat, since the subject and participant listeners read m_muc. Participant presences
 * create or update Friend entries in the shared list. isPos parses group-chat bodies shaped like
 * "lon#lat" into two shared fields, which phraseGroupchat copies into the sender's Friend before
 * notifying each Postionlistener. A room subject with three comma-separated parts notifies each
 * TeamdestListener.
 */
package org.jivesoftware.smack.gnavi;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.SubjectUpdatedListener;
import org.jivesoftware.smackx.packet.MUCUser;
import org.jivesoftware.smackx.packet.VCard;

public class GrouperXMLInterceptor {
	

	private  Connection m_conn = null;
	/**
	 * Holds each Friend seen in the room, not only online ones; members who leave stay here with
	 * their online flag cleared.
	 */
	private  List<Friend> m_OnlineFriendList = new ArrayList<Friend>();
	/**
	 * Scratch values written by isPos and read by phraseGroupchat right after it; -1 means no
	 * valid value, so a real coordinate of -1 is rejected.
	 */
	private int m_nlon = -1;
	private int m_nlat = -1;
	private List<Postionlistener> m_PositonListenerlist = new ArrayList<Postionlistener>();
	private List<TeamdestListener> m_DestListenerlist = new ArrayList<TeamdestListener>();
	
	/**
	 * Set when a presence's nickname matches the room's own nickname, or by SetMySelf and
	 * SetMyVCard.
	 */
	private Friend m_mySelf = null;
	
	private PacketFilter m_packetFilter = null;
	private SubjectUpdatedListener m_SubjectListener = null;
	private PacketListener m_msgListener = null;
	private PacketListener m_ParticipantListener = null;
	private MultiUserChat m_muc = null;
	
	/**
	 * The listeners are created here but stay detached until SetMessageListener receives a room.
	 */
	public GrouperXMLInterceptor(Connection connection)
	{
		m_conn = connection;
		CreateMsgPacketFilter();
		createMessageListeners();
	}
	
	/**
	 * A null room leaves m_muc null, which makes the later room add and remove methods do nothing.
	 */
	public void SetMessageListener(MultiUserChat muc)
	{
		m_muc = muc;
		if(m_muc != null)
		{			
			if(m_msgListener != null)
				m_muc.addMessageListener(m_msgListener);
			if(m_SubjectListener != null)
				m_muc.addSubjectUpdatedListener(m_SubjectListener);
			if(m_ParticipantListener != null)
				m_muc.addParticipantListener(m_ParticipantListener);
		}
	
	}
    
    private void createMessageListeners()
    {
    	//群聊的时候收购位置信息	
    	m_msgListener = new PacketListener() {
    		// Only groupchat messages reach phraseGroupchat; other message types are ignored.
    		public void processPacket(Packet packet)
    		{
    			if (packet instanceof Message)
    			{
    				Message msg = (Message)packet;
    				if(msg.getType() == Message.Type.groupchat)
    				{
    					phraseGroupchat(msg);
    				}
    			}
    		}
    	};
    
    	//监听目的地变化
    	 m_SubjectListener = new SubjectUpdatedListener() {   		
    		 @Override
    		 public void subjectUpdated(String subject, String from) {
    			 if(from != null && !from.equals(""))
    			 {
    				 String aArray[] = from.split("/");
    				 // Takes the part before "/" of the sender, e.g. "room@service" from
    				 // "room@service/alice", so subject changes from another room are skipped.
    				 if(m_muc.getRoom().equals(aArray[0]))
    				 {
    					 if(subject != null && !subject.equals(""))
    					 {
    						 String arrCSt[] = subject.split(",");
    						 // Only exactly three comma-separated parts count, e.g. "a,b,c"
    						 // notifies while "a,b" does not; the subject itself is not passed to
    						 // listeners.
    						 if(3 == arrCSt.length && m_DestListenerlist != null)
    						 {
    							 for(int i = 0;i<m_DestListenerlist.size();i++)
    							 {
    								 TeamdestListener l = m_DestListenerlist.get(i);
    								 l.OnDestUpdate();
    							 }
    						 }
    					 }
    				 }
    			 }
    		}
    	};
    	
    	 m_ParticipantListener = new PacketListener() {
    		 public void processPacket(Packet packet) {
    			 Presence presence = (Presence)packet;
    			 if (!presence.getType().equals("available"))
    			 {
    				 final String	PRESENCE_EXTENSION_NAMESPACE = "http://jabber.org/protocol/muc#user";
    				 PacketExtension ext = presence.getExtension(PRESENCE_EXTENSION_NAMESPACE);
    				 // A presence whose muc#user extension has a destroy element returns here
    				 // without adding or changing any Friend.
    				 if(ext != null)
    				 {
    					 
    					 MUCUser mucUser = (MUCUser) ext;
    					 if(mucUser != null && mucUser.getDestroy() != null)
    					 {
    						 return;
    					 }
    				 }
    			 }
    			 String jid = presence.getFrom();
    			 Presence.Type type = presence.getType();
    			 // Lookup uses the full room JID including the nickname, so a member who changes
    			 // nickname arrives as a new entry.
    			 Friend fr = FindFriend(jid);
    			 if(null == fr)
    			 {
    				 fr = new Friend(jid);
    				 fr.setOcupantInfo(presence);
    				 if(Presence.Type.unavailable != type)
    					 fr.setOnline(true);
    				 else
    					 fr.setOnline(false);
    				 // The own occupant is recognised by nickname, and only when its entry is
    				 // first created.
    				 if(m_muc.getNickname().equals(fr.getNickName()))
    				 {
    					 m_mySelf = fr;
    				 }
    				 AddFreind(fr);
    			 }
    			 else
    			 {    				 
    				 // Known members only get their online flag updated; affiliation, role and
    				 // nickname are not refreshed.
    				 if(Presence.Type.unavailable != type)
    					 fr.setOnline(true);
    				 else
    					 fr.setOnline(false);
    				
    			 }
    			
    		 }
    	 };
    	 return;
    }
    
    /**
     * Caller-supplied listeners are only registered once a room has been set; otherwise the call
     * is ignored.
     */
    public void AddPresenceListener(PacketListener participantListener)
	{
		if(m_muc != null && participantListener != null)
		{
			m_muc.addParticipantListener(participantListener);
		}
	}
    
	/**
	 * Also requires the room to still be joined, so after leaving the room this call does nothing.
	 */
	public void RemovePresenceListener(PacketListener participantListener)
	{
		if(m_muc != null && m_muc.isJoined() && participantListener != null)
		{
			m_muc.removeParticipantListener(participantListener);  
		}
	}
    
    //响应群聊信息
    private void phraseGroupchat(Message msg)
    {
    	// The sender is the occupant's room JID. An unknown sender is built from
    	// m_muc.getOccupant, and if that returns null the Friend has no nickname, so AddFreind
    	// skips storing it although its position still reaches listeners.
    	String sJid = msg.getFrom();
    	String sbody = msg.getBody();
    	if( sJid == null || sJid.equals("") || sbody == null)
    		return;
    	Friend fr = FindFriend(sJid);
    	if(null == fr)
    	{
    		fr = new Friend(sJid);
    		fr.setOcupantInfo(m_muc.getOccupant(sJid));
    		AddFreind(fr);
    	}
    	if(fr != null && isPos(sbody))
    	{    		
    		// Must follow isPos, which leaves the parsed values in m_nlon and m_nlat; they are
    		// reset to -1 afterwards so the next message starts clean.
    		fr.SetLoaction(m_nlon,m_nlat);
    		for(int i = 0;i<m_PositonListenerlist.size();i++)
    		{
    			Postionlistener postionlistener = m_PositonListenerlist.get(i);
    			if(postionlistener != null)
    			{
    				postionlistener.onFriendShowPosion(fr);
    			}
    		}
    		m_nlon = -1;
    		m_nlat = -1;
    	}
		return;
    }
    
    /**
     * Entries without a nickname, or with a JID already listed, are dropped silently, keeping one
     * Friend per JID.
     */
    public void AddFreind(Friend fr)
    {
    	if(null != fr && fr.getNickName() != null)
    	{
    		Friend friend = FindFriend(fr.GetJid());
    		if(null == friend)
    			m_OnlineFriendList.add(fr);
    	}
    }
    
    public void removeFriend(Friend fr)
    {
    	if(fr != null)
    	{
    		m_OnlineFriendList.remove(fr);
    	}
    }
    
    /**
     * Linear search that returns the first Friend whose JID matches exactly; null or empty input
     * gives null.
     */
    public Friend FindFriend(String jid)
    {
    	if(jid == null || jid.equals(""))
    		return null;
    	ArrayList<Friend> aliFriends = (ArrayList<Friend>) m_OnlineFriendList;
    	for(Friend fr:aliFriends)
    	{
    		if(fr.Equals(jid))
    		{
    			return fr;
    		}
    	}
    	return null;
    }
    
    /**
     * Leaves m_nlon and m_nlat set only when it returns true. Example: "500000000#126000000" gives
     * 138 and 35 after division by 3600000, both under 180, so it returns true. Tokens after the
     * second are ignored, and a single token fails because lat is still -1 from the last reset.
     */
    public boolean isPos(String msg)
    {
    	StringTokenizer st = new StringTokenizer(msg,"#");
    	if(st.hasMoreTokens())
    	{
    		String slon = st.nextToken();
    		try{
    			m_nlon = Integer.parseInt(slon);
    		}catch (Exception e){
    			m_nlon = -1;
    			m_nlat = -1;
    			return false;
    		}
    	}
    	if(st.hasMoreTokens())
    	{
    		String slat = st.nextToken();
    		try{
    			m_nlat = Integer.parseInt(slat);
    		}catch (Exception e){
    			m_nlon = -1;
    			m_nlat = -1;
    			return false;
    		}
    	}
    	// Integer division lets values up to 647999999 pass; negative values other than -1 pass as
    	// well.
    	if( m_nlon != -1 && m_nlat != -1 && (m_nlon/3600000 <180) && (m_nlat/3600000 <180))// 检查Lon、Lat 小于180度
    	{
    		return true;
    	}
    	else
    	{
    		m_nlon = -1;
			m_nlat = -1;
    		return false;
    	}    	
    }
    
    public Friend GetMySelf()
    {
    	return m_mySelf;
    }
    
    public void ClearFriends()
    {
    	m_OnlineFriendList.clear();
    }
    
    /**
     * Returns the internal list itself, so the caller's changes alter the tracked members.
     */
    public final ArrayList<Friend> GetFriendList()
    {
    	return (ArrayList<Friend>) m_OnlineFriendList;
    }
    
    /**
     * 获取指定账号的Vcard信息
     * @param jid 账号
     * @return Vcard信息，失败时为null
     */
    public VCard getVCard(String jid)
    {
		// A null or empty JID, or a failed load, gives null; the failure is only printed.
		if (jid != null && !jid.equals(""))
		{
			VCard vcard = new VCard();
			try 
			{
				vcard.load(m_conn, jid);
				return vcard;
			}
			catch (XMPPException e) 
			{
				e.printStackTrace();
			}		
		}
		return null;
    }
    
    public void SetMySelf(Friend mySelf) {
		this.m_mySelf = mySelf;
	}
    
    /**
     * 获取本人的Vcard信息
     */
    public void SetMyVCard(String jid)
    {
		// Replaces m_mySelf with a new Friend holding the connection's own VCard and a null JID. A
		// load failure leaves m_mySelf unchanged.
		if (m_conn != null && m_conn.isConnected())
		{
			try 
			{
				VCard vcard = new VCard();
				vcard.load(m_conn);			
				m_mySelf = new Friend(null);
				m_mySelf.SetVCard(vcard);
			}
			catch (XMPPException e) 
			{
				e.printStackTrace();
			}
		}
    }
    
    void CreateMsgPacketFilter()
    {
		m_packetFilter = new PacketFilter() {

			@Override
			public boolean accept(Packet packet) {
				if (packet instanceof org.jivesoftware.smack.packet.Message)
				{
					org.jivesoftware.smack.packet.Message msg = (org.jivesoftware.smack.packet.Message) packet;
					
					String sbody = msg.getBody();
					if(sbody == null || sbody.equals(""))
						return false;
					String sfrom = msg.getFrom();
					// Rejects a missing sender, or one with no "/" after the first character:
					// "room@service" is rejected, while "room@service/alice" passes.
					if(sfrom != null && (sfrom.indexOf("/")<=0) || sfrom == null)
					{
						return false;
					}
					return true;
				}
				// Packets other than messages, such as presences, always pass.
				return true;
			}
		};
    }
    
	public void ConnAddPacketListener(PacketListener packetListener)
	{
		// A listener given while disconnected is not registered, and no error is raised.
		if(m_conn != null &&  m_conn.isConnected())
		{
			m_conn.addPacketListener(packetListener, m_packetFilter);
		}
	}
	
	public void RemovePacketListener()
	{
		// Detaches only the three internal listeners; those added through ConnAddPacketListener or
		// AddPresenceListener stay.
		if(m_msgListener != null && m_muc!= null)
		{			
			m_muc.removeMessageListener(m_msgListener);  
		}
		if(m_ParticipantListener != null && m_muc!= null)
		{			
			m_muc.removeParticipantListener(m_ParticipantListener);  
		}
		if(m_SubjectListener != null && m_muc!= null)
		{			
			m_muc.removeSubjectUpdatedListener(m_SubjectListener);
		}
	}
	
	public void AddFriendPositionListener(Postionlistener postionlistener)
	{
		if(postionlistener != null)
		{
			m_PositonListenerlist.add(postionlistener);
		}
	}
	
	public void RemoveFriendPostionListener(Postionlistener postionlistener)
	{
		if( m_PositonListenerlist != null && m_PositonListenerlist.size()> 0)
		{
			// Matches by identity and removes only the first occurrence, so a listener added twice
			// needs two calls.
			for(int i = 0;i<m_PositonListenerlist.size();i++)
			{
				Postionlistener pL = m_PositonListenerlist.get(i);
				if(pL == postionlistener)
				{
					m_PositonListenerlist.remove(i);
					return;
				}
			}
		}
	}
	
	public void AddDestinationListener(TeamdestListener lis)
	{				
		if(lis != null && m_DestListenerlist != null)
		{
			m_DestListenerlist.add(lis);
		}
	}
	
	public void RemoveDestinationListener(TeamdestListener lis)
	{
		if(m_DestListenerlist == null || m_DestListenerlist.size()<= 0)
			return;
		// Identity match; only the first occurrence is removed.
		for(int i = 0;i<m_DestListenerlist.size();i++)
		{
			TeamdestListener pL = m_DestListenerlist.get(i);
			if(pL == lis)
			{
				m_DestListenerlist.remove(i);
				return;
			}
		}
	}
}
