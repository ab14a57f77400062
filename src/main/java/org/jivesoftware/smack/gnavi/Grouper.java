/*
 * Keeps one XMPP connection and a set of multi-user chat rooms for a group-navigation client. It
 * connects, logs in, creates or joins rooms, and sends chat text, positions and a shared
 * destination. It also maps Smack errors to user-facing Chinese messages. Calls must follow an
 * order: ConnectToServer, then LogIn, which builds the interceptor and discovery manager on the
 * current connection, then CreateTeam or JoinTeam. JoinTeam and CreateTeam set m_muc, which most
 * room-level methods read. Those methods return quietly, or return null, 0 or false, when no room
 * is joined.
 */
package org.jivesoftware.smack.gnavi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.Occupant;
import org.jivesoftware.smackx.muc.RoomInfo;
import org.jivesoftware.smackx.packet.VCard;

/**
 * 
 * @Description:XMPP连接功能管理类
 * @ClassName Grouper
 */
public class Grouper {

	/**
	 * Replaced on every ConnectToServer and null until the first call, so most methods check it
	 * before use.
	 */
	private XMPPConnection m_conn = null;
	private String m_sHostName = "";
	private int m_nPort = 0;
	private String m_sUserName = "";
	private String m_sPwd = "";
	private String m_sNickName = "";
	/**
	 * Multi-user chat service domain. CreateTeam appends it after "@" to build room JIDs, and
	 * GetTeamList searches it for hosted rooms.
	 */
	private String sServerService = "";
	/**
	 * Current room. CreateTeam and JoinTeam set it; leaveTeam, DeleteTeam and Reconnect set it to
	 * null.
	 */
	public MultiUserChat m_muc = null;
	public ServiceDiscoveryManager mSDManager = null;
	/**
	 * Created anew by each successful LogIn and null before it. CreateTeam and JoinTeam use it
	 * without a null check, so LogIn must come first.
	 */
	private GrouperXMLInterceptor m_GrouperIntecepter = null;
	public Collection<HostedRoom> m_HostedRooms = null;
	/**
	 * Room objects already created or joined on the current connection. JoinTeam reuses an entry
	 * with the same room JID instead of building a second MultiUserChat. ConnectToServer and
	 * DisConnect empty it.
	 */
	public ArrayList<MultiUserChat> m_RoomChatList = new ArrayList<MultiUserChat>();

	/**
	 * 创建Grouper连接对象
	 * @param sServer
	 * @param nPort
	 * @param sServerService
	 */
	public Grouper(String sServer, int nPort, String sServerService) {
		this.m_sHostName = sServer;
		this.m_nPort = nPort;
		this.sServerService = sServerService;
	}

	/**
	 * 连接服务器（开始初始化Grouper）
	 * 
	 * @throws Exception
	 */
	public void ConnectToServer() throws Exception {
		// The cached room objects belong to the connection that is about to be replaced, so they
		// are dropped.
		if (m_RoomChatList.size() > 0) {
			m_RoomChatList.clear();
		}
		// 初始化连接服务器的参数
		ConnectionConfiguration config = new ConnectionConfiguration(m_sHostName, m_nPort);
		// With SASL disabled, Smack logs in with the older non-SASL authentication.
		config.setSASLAuthenticationEnabled(false);
		// 设置Reconnection 允许自动连接
		config.setReconnectionAllowed(true);
		// Closes the previous connection before the field is overwritten, so the old socket is not
		// left open.
		if (m_conn != null) {
			m_conn.disconnect();
		}
		m_conn = new XMPPConnection(config, null);
		//应答超时40s
		try {
			// This timeout is a static Smack setting: 40000 ms, or 40 s, for every request on
			// every connection.
			SmackConfiguration.setPacketReplyTimeout(40000);
			// Loading these classes runs their static initializers, which register the
			// reconnection and discovery managers for connections. This is done before connect().
			Class.forName("org.jivesoftware.smack.ReconnectionManager");
			Class.forName("org.jivesoftware.smackx.ServiceDiscoveryManager");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Throws on failure. m_conn then keeps an unconnected object, so IsConnected returns false
		// while IsNeedReconnect returns true.
		m_conn.connect();
	}

	/**
	 * 判断当前是否连接上服务器
	 * 
	 * @return
	 */
	public boolean IsConnected() {
		return (m_conn != null) ? m_conn.isConnected() : false;
	}

	/**
	 * 登陆Grouper
	 * 
	 * @param sAccound
	 * @param sPwd
	 * @return
	 * @throws Exception
	 */
	public boolean LogIn(String sAccound, String sPwd) throws Exception {
		// Credentials are stored before the connection check, so Reconnect can reuse them even
		// when this call returns false.
		m_sUserName = sAccound;
		m_sPwd = sPwd;
		boolean brtv=false;
		// Returns false without trying when not connected. A login failure throws out of here
		// before the interceptor is rebuilt, so the old one stays.
		if (m_conn != null && m_conn.isConnected()) {
			m_conn.login(m_sUserName, m_sPwd);
			// 实例化服务器解析管理者
			mSDManager = new ServiceDiscoveryManager(m_conn);
			// 实例化消息拦截器
			m_GrouperIntecepter = new GrouperXMLInterceptor(m_conn);
			// If the vCard load fails, m_sNickName keeps its earlier value: "" initially, or
			// whatever SetMyNicName set. A successful load with a nickname overwrites a nickname
			// set before LogIn; a vCard without a nickname keeps the earlier value.
			try {
				VCard vCard = new VCard();
				vCard.load(m_conn);
				String sVCardNick = vCard.getNickName();
				if (sVCardNick != null) {
					m_sNickName = sVCardNick;
				}
			} catch (Exception exception) {
				// The vCard error is discarded, so a missing or unreadable vCard never fails the
				// login.
				exception.getStackTrace();
			}
			brtv=true;
		}
		return brtv;
	}

	/**
	 * 创建群，并创建自己为群主
	 * 默认为持久性群
	 * @param sRoomName 群组名称
	 * @param sPwd 群组密码
	 * @param sDesc 群组描述
	 * @return
	 * @throws Exception
	 */
	public boolean CreateTeam(String sRoomName, String sPwd, String sDesc)
			throws Exception {
		if (m_conn != null && m_conn.isConnected()) {
			Calendar.getInstance().getTimeInMillis();
			String roomName = sRoomName;
			String RoomID = roomName + "@" + sServerService;
			m_muc = new MultiUserChat(m_conn, RoomID);
			// 创建成功后默认加入该群
			m_muc.create(m_sNickName);
			// 获取系统提供的默认配置表单
			Form form = m_muc.getConfigurationForm();
			// Create a new form to submit based on the original form
			Form answerForm = form.createAnswerForm();
			// Add default answers to the form to submit
			Iterator<FormField> iter = form.getFields();
			// Copies the default for each visible field that has a variable, so the submitted form
			// covers every field. Fields not set below keep the server's values.
			while (iter.hasNext()) {
				FormField field = iter.next();
				if(!FormField.TYPE_HIDDEN.equals(field.getType()) && field.getVariable() != null)
				{
					answerForm.setDefaultAnswer(field.getVariable());
				}
			}
			// 允许入群为永久性
			answerForm.setAnswer("muc#roomconfig_persistentroom", true);
			// 设置群名称
			answerForm.setAnswer("muc#roomconfig_roomname", sRoomName);
			// 不允许修改主题
			answerForm.setAnswer("muc#roomconfig_changesubject", false);
			// 设置用户数为10人
			List<String> userNumberlist = new ArrayList<String>();
			// The max-users field takes a list, here with the single value "10". GetRoomMaxUserNum
			// reads it back.
			userNumberlist.add("10");
			answerForm.setAnswer("muc#roomconfig_maxusers", userNumberlist);
			// 设置为公开群
			answerForm.setAnswer("muc#roomconfig_publicroom", true);
			//设置为非主持群
			answerForm.setAnswer("muc#roomconfig_moderatedroom", false);
			// 所有人都可以加入该群
			answerForm.setAnswer("muc#roomconfig_membersonly", false);
			// 允许用户邀请其他用户
			answerForm.setAnswer("muc#roomconfig_allowinvites", true);
			//允许用户注册
			answerForm.setAnswer("x-muc#roomconfig_registration", true);
			// 设置群组密码
			if (sPwd != null && !sPwd.equals("")) {
				// A non-empty password sets both the secret and the protected flag. A null or
				// empty password only turns protection off.
				answerForm.setAnswer("muc#roomconfig_roomsecret", sPwd);
				answerForm.setAnswer("muc#roomconfig_passwordprotectedroom",true);
			} else {
				answerForm.setAnswer("muc#roomconfig_passwordprotectedroom",false);
			}
			// 设置群管理员
			List<String> bowners = new ArrayList<String>();
			// The admin JID is built from the login name and the host used to connect, e.g.
			// "user1@host". IsOwer later strips everything after "@" and compares the rest to a
			// user name.
			bowners.add(m_sUserName + "@" + m_sHostName);
			answerForm.setAnswer("muc#roomconfig_roomadmins", bowners);
			// 设置描述
			if (sDesc != null && !sDesc.equals("")) {
				answerForm.setAnswer("muc#roomconfig_roomdesc", sDesc);
			} else {
				// An empty or null description is replaced by a fixed placeholder text.
				answerForm.setAnswer("muc#roomconfig_roomdesc", "无");
			}
			//设置广播角色
			List<String> broadcastRoles = new ArrayList<String>();
			// Presence is broadcast for all three roles, so every occupant sees everyone's joins
			// and leaves.
			broadcastRoles.add("moderator");
			broadcastRoles.add("participant");
			broadcastRoles.add("visitor");
			answerForm.setAnswer("muc#roomconfig_presencebroadcast", broadcastRoles);
			//提交配置表单
			m_muc.sendConfigurationForm(answerForm);
			// The room is added to the cache only after the configuration is sent. An exception
			// earlier leaves it out of the list even though m_muc already points to it.
			m_RoomChatList.add(m_muc);
			//设置监听消息
			m_GrouperIntecepter.SetMessageListener(m_muc);
			//获取占有者实体信息
			Occupant mSelf = m_muc.getOccupant(RoomID + "/" + m_sNickName);
			//清除之前保留的数据
			m_GrouperIntecepter.ClearFriends();
			//获取到成员实体
			if(mSelf!=null)
			{
				//第一次创建，需获取成员的角色信息等
				Friend curUser=new Friend(RoomID + "/" + m_sNickName);
				// The occupant record supplies affiliation and role. The self entry's JID is
				// "room/nick", the same key used for the lookup.
				curUser.setAffiliation(mSelf.getAffiliation());
				curUser.setNickName(m_sNickName);
				curUser.setOnline(true);
				curUser.setRole(mSelf.getRole());
				//设置自己实例
				m_GrouperIntecepter.SetMySelf(curUser);
			}else
			{
				// Used when the server has not yet reported this occupant. The affiliation is
				// assumed to be owner because this user just created the room, and the role stays
				// unset.
				Friend curUser = new Friend(RoomID + "/" + m_sNickName);
				curUser.setNickName(m_sNickName);
				curUser.setOnline(true);
				//设置自己实例
				m_GrouperIntecepter.SetMySelf(curUser);
				//设置自己是群组创建者
				curUser.setAffiliation("owner");//群主
			}
			return true;
		} else {
			return false;
		}
	}
	/**
	 * 申请加入群组
	 * @param sRoomID
	 * @param sPwd
	 * @return
	 * @throws XMPPException
	 */
	public boolean JoinTeam(String sRoomID, String sPwd) throws XMPPException {
		boolean bRt=false;
		if (m_conn != null && m_conn.isConnected()) {
			boolean IsJoin = false;
			// Exact string match on the room JID. A differently written JID for the same room
			// creates a new object.
			for (int i = 0; i < m_RoomChatList.size(); i++) {
				MultiUserChat muc = m_RoomChatList.get(i);
				// 查看该群这个muc是否已经创建
				if (muc.getRoom().equals(sRoomID)) {
					m_muc = muc;
					IsJoin = true;
					break;
				}
			}
			try {
				if (IsJoin == false) {
					m_muc = new MultiUserChat(m_conn, sRoomID);
					m_RoomChatList.add(m_muc);
				}
				// A password-protected room needs the password. A null or empty password joins
				// without one.
				if (sPwd != null && !sPwd.equals("")) {
					m_muc.join(m_sNickName, sPwd);
				} else {
					m_muc.join(m_sNickName);
				}
				//设置信息监听
				m_GrouperIntecepter.SetMessageListener(m_muc);
				bRt=true;
			} catch (IllegalStateException e) {
				// Both runtime exceptions are rethrown as XMPPException, so callers handle one
				// type. Only the message is kept, and bRt stays false.
				throw new XMPPException(e.getMessage());
			} catch (NullPointerException e) {
				throw new XMPPException(e.getMessage());
			}
			//获取群组详细信息
			MultiUserChat.getRoomInfo(m_conn, sRoomID);
			//清除缓存的成员信息
			m_GrouperIntecepter.ClearFriends();
			// Same self-entry logic as CreateTeam, but with no owner fallback: the affiliation is
			// left unset when the occupant is unknown.
			Occupant mSelf = m_muc.getOccupant(sRoomID + "/" + m_sNickName);
			//获取到成员实体
			if(mSelf!=null)
			{
				Friend curUser = new Friend(sRoomID + "/" + m_sNickName);
				curUser.setAffiliation(mSelf.getAffiliation());
				curUser.setNickName(m_sNickName);
				curUser.setOnline(true);
				curUser.setRole(mSelf.getRole());
				//设置自己实例
				m_GrouperIntecepter.SetMySelf(curUser);
			}else
			{
				Friend curUser=new Friend(sRoomID + "/" + m_sNickName);
				curUser.setNickName(m_sNickName);
				curUser.setOnline(true);
				//设置自己实例
				m_GrouperIntecepter.SetMySelf(curUser);
				
			}
				
		}
		// False only when not connected. Any join failure leaves through an exception instead.
		return bRt;
	}

	/**
	 * 设置我的昵称
	 * @param sNick
	 */
	public void SetMyNicName(String sNick) {
		// Affects later CreateTeam and JoinTeam calls only; the nickname in a room already joined
		// is unchanged. A later LogIn overwrites it with the vCard nickname when one exists.
		m_sNickName = sNick;
	}

	/**
	 * 获取群组列表
	 * @return
	 * @throws Exception
	 */
	public Collection<HostedRoom> GetTeamList() throws Exception {
		// Checks only that a connection object exists, not that it is connected. The result is
		// also kept in m_HostedRooms.
		if (m_conn != null) {
			this.m_HostedRooms = MultiUserChat.getHostedRooms(m_conn,sServerService);
			return m_HostedRooms;
		} else {
			return null;
		}
	}

	/**
	 * 获取当前群组的联系人列表
	 * @return
	 * @throws XMPPException
	 */
	public ArrayList<Friend> GetTeameeList() throws XMPPException {
		ArrayList<Friend> friendList = null;
		// Returns null when no room is joined. Otherwise it returns the interceptor's list.
		if (m_muc != null && m_muc.isJoined()) {
			friendList = getCurFriendList();
		}
		return friendList;
	}

	/**
	 * 修改密码
	 * @param newPwd
	 * @throws XMPPException
	 */
	public void ChangeTeamPwd(String newPwd) throws XMPPException {
		if (m_conn != null && m_conn.isConnected() && m_muc != null
				&& m_muc.isJoined()) {
			Form newForm = m_muc.getConfigurationForm();
			Form newsubmitForm = newForm.createAnswerForm();
			// Only the password fields are answered. An empty password turns protection off but
			// leaves the old secret as it was.
			if (newPwd != null && !newPwd.equals("") && newPwd.length() > 0) {
				newsubmitForm.setDefaultAnswer("muc#roomconfig_roomsecret");
				newsubmitForm.setDefaultAnswer("muc#roomconfig_passwordprotectedroom");
				newsubmitForm.setAnswer("muc#roomconfig_roomsecret", newPwd);
				newsubmitForm.setAnswer("muc#roomconfig_passwordprotectedroom",true);
			} else {
				newsubmitForm.setDefaultAnswer("muc#roomconfig_passwordprotectedroom");
				newsubmitForm.setAnswer("muc#roomconfig_passwordprotectedroom",false);
			}
			m_muc.sendConfigurationForm(newsubmitForm);
		}
	}

	/**
	 * 发送当前位置给群组内的用户
	 * @param x
	 * @param y
	 * @throws Exception
	 */
	public void SendLoaction(int x, int y) throws Exception {
		// Both coordinates must be positive. Otherwise nothing is sent and no error is raised.
		if (m_muc != null && m_muc.isJoined() && x > 0 && y > 0) {
			// For example, x=120 and y=35 give "#120#35#". MsgIsFriendLocation is used to
			// recognise such messages on receipt.
			String mUserpos = "#" + Integer.toString(x) + "#"
					+ Integer.toString(y) + "#";
			if (m_conn != null && m_conn.isConnected()) {
				m_muc.sendMessage(mUserpos);
			}
		}
	}

	/**
	 * 发送我的目的地
	 * 
	 * @param x
	 * @param y
	 * @throws XMPPException
	 */
	public void SetTeamDestination(int x, int y, String DestName)
			throws XMPPException {
		if (m_conn != null && m_conn.isConnected()) {
			if (m_muc != null && m_muc.isJoined() && x > 0 && y > 0) {
				// The destination travels as the room subject, so every occupant gets it and
				// GetSubject returns it.
				String myDestination = Integer.toString(x) + "," +
						Integer.toString(y)+","+DestName;
				m_muc.changeSubject(myDestination);
			}
		} else {
			// Throws only when disconnected. Not being in a room or non-positive coordinates are
			// silently ignored.
			throw new XMPPException("网络连接已断开。");
		}
	}

	/**
	 * 删除群，如果为群主
	 * 
	 * @throws XMPPException
	 */
	public void DeleteTeam() throws XMPPException {
		if (m_muc != null && m_muc.isJoined()) {

			String sCurTeamJid = m_muc.getRoom();
			if (sCurTeamJid != null && !sCurTeamJid.equals("")) 
			{
				// Destroys the room with an empty reason and its own JID as the alternate address.
				// Server errors propagate and leave m_muc and the cache unchanged.
				m_muc.destroy("", sCurTeamJid);
				m_RoomChatList.remove(m_muc);
				// Cleared only after a successful destroy, so IsInteam becomes false.
				m_muc = null;
   			}else
   			{
   				return;
   			}
		} else {
			return;
		}
	}

	/**
	 * 离开当前聊天室
	 */
	public void leaveTeam() {
		if (m_muc != null && m_muc.isJoined()) {
			//退出群组
			m_muc.leave();
			// The left room stays in m_RoomChatList, so a later JoinTeam for the same JID reuses
			// the object.
			m_muc = null;
		}
	}
	/**
	 * 清除当前群组的数据
	 */
	public void ClearCurTeamData()
	{
		if (m_GrouperIntecepter != null) 
		{
			// Removes the interceptor's listeners. The interceptor itself stays, so LogIn need not
			// be repeated.
			m_GrouperIntecepter.RemovePacketListener();
		}
	}
	/**
	 * 断开与服务器连接
	 */
	public void DisConnect() {
		if (m_conn != null && m_conn.isConnected()) {
			// Order of the steps: cached rooms are cleared, listeners removed, the current room
			// left, then the socket closed. m_muc is not set to null.
			if (m_RoomChatList.size() > 0) {
				m_RoomChatList.clear();
			}
			//清除当前成员信息
			ClearCurTeamData();	
			//离开当前群组
			if(IsInteam())
			{
				m_muc.leave();
			}
			//断开与服务器的连接
			m_conn.disconnect();
		}
	}
	/**
	 * 获取当前的群组名称
	 * @return
	 */
	public String GetTeamName()
	{
		return (m_muc != null && m_muc.isJoined()) ? m_muc.getRoom()
				: null;
	}
	
	/**
	 * 获取当前的联系人列表
	 * @return
	 */
	public final ArrayList<Friend> getCurFriendList()
	{
		// Null before the first LogIn.
		return (m_GrouperIntecepter != null) ? m_GrouperIntecepter.GetFriendList()
				: null;
	}
	
	/**
	 * 判断当前消息是否为好友位置信息
	 * @param message
	 * @return
	 */
	public boolean MsgIsFriendLocation(String message)
	{
		return (m_GrouperIntecepter!=null)?m_GrouperIntecepter.isPos(message):false;
	}
	/**
	 * 添加聊天的监听器
	 * 
	 * @param listener
	 */
	public void AddMutiChatMessagelisener(PacketListener listener) {
		if (m_muc != null && m_muc.isJoined()) {
			// Registered both on the room and, through the interceptor, on the connection.
			// removeMutichatMessaglistener removes it from both places.
			m_muc.addMessageListener(listener);
			//添加信息的同步
			if(m_GrouperIntecepter!=null)
			{
				// Registering on the connection is skipped when LogIn has not yet created the
				// interceptor.
				m_GrouperIntecepter.ConnAddPacketListener(listener);
			}
		}
	}
	
	/**
	 * 添加联系人上下线监听器
	 * @param listener
	 */
	public void AddPresenceListener(PacketListener listener)
	{
		if(m_GrouperIntecepter!=null)
		{
			m_GrouperIntecepter.AddPresenceListener(listener);
		}
	}
	/**
	 * 删除联系人上下线监听器
	 * @param listener
	 */
	public void RemovePresenceListener(PacketListener listener)
	{
		if(m_GrouperIntecepter!=null)
		{
			m_GrouperIntecepter.RemovePresenceListener(listener);
		}
	}
	/**
	 * 移除聊天监听器
	 * 
	 * @param listener
	 */
	public void removeMutichatMessaglistener(PacketListener listener) {
		if (m_muc != null && m_muc.isJoined()) {
			m_muc.removeMessageListener(listener);
			// Undoes both registrations made in AddMutiChatMessagelisener. It does nothing when no
			// room is joined.
			m_conn.removePacketListener(listener);
		}
	}

	/**
	 * 发送文本信息
	 * 
	 * @param message
	 * @throws XMPPException
	 */
	public void SendChatMessage(String message) throws XMPPException {
		// Throws when disconnected, but returns silently when connected and no room is joined.
		if (m_conn != null && m_conn.isConnected()) {
			if (m_muc != null && m_muc.isJoined()) {
				try {
					m_muc.sendMessage(message);
				} catch (IllegalStateException e) {
					throw new XMPPException(e.getMessage());
				} catch (NullPointerException e) {
					throw new XMPPException(e.getMessage());
				}
			}
		} else {
			throw new XMPPException("网络连接已断开。");
		}
	}
	
	/**
	 * 异常捕捉解析
	 * 
	 * @param e
	 * @return
	 */
	public static String SmackErrorParse(Exception e) {
		// "false" is the result when e is null, when its message is null or empty, or when a known
		// code comes with an unexpected error type.
		String result = "false";
		if (e != null) {
			if (e instanceof XMPPException) 
			{
				XMPPError error = ((XMPPException) e).getXMPPError();
				if (error != null) {
					// Each listed code maps to text only with the expected error type. For
					// example, 408 with type WAIT stays "false". An unlisted code such as 400
					// gives a generic text that ends with the code.
					int errorCode = error.getCode();
					switch (errorCode) {
					case 401:
						if (error.getCondition().equals("not-authorized")) 
						{
							result = "用户名或密码错误！";
						}
						break;
					case 403:
						if (error.getType() == XMPPError.Type.AUTH) {
							result = "该用户被禁止。";
						}
						break;
					case 404:
						if (error.getType() == XMPPError.Type.WAIT) {
							result = "收件人不可用。";
						}
						break;
					case 408:
						if (error.getType() == XMPPError.Type.CANCEL) {
							result = "请求超时！";
						}
						break;
					case 409:
						if (error.getType() == XMPPError.Type.CANCEL) {
							result = "操作冲突。";
						}
						break;
					case 500:
						if (error.getType() == XMPPError.Type.WAIT) {
							result = "内部服务器错误";
						}
						break;
					case 501:
						if (error.getType() == XMPPError.Type.CANCEL) {
							result = "功能未实现";
						}
						break;
					case 502:
						if (error.getType() == XMPPError.Type.CANCEL) {
							result = "远程服务器出错。";
						}
						break;
					case 503:
						if (error.getType() == XMPPError.Type.CANCEL) {
							result = "服务器不可用。";
						}
						break;
					case 504:
						if (error.getType() == XMPPError.Type.WAIT) {
							result = "远程服务器连接超时。";
						}
						break;
					default:
						result = "未知错误，错误码：" + Integer.toString(errorCode);
						break;
					}
				} 
				else {
					// Without an XMPPError, the exception message is matched; both wordings of "no
					// response" map to the same text. Other messages are returned as they are.
					String message = e.getMessage();
					if (message != null) {
						if ("No response from the server.".equals(message)) {
							result = "服务器无响应。";
						} else if ("Not connected to server.".equals(message)) {
							result = "网络连接已断开。";
						} else 
						if ("No response from server.".equals(message)) 
						{
							result = "服务器无响应。";
						} else {
							result = message;
						}
					}
				}
			} else {
				// Non-XMPP exceptions use the same mapping. An empty message leaves "false".
				String message = e.getMessage();
				if(message!=null&&!message.equals(""))
				{
					if ("Not connected to server.".equals(message)) {
						result = "网络连接已断开。";
					} else if ("No response from server.".equals(message)) {
						result = "服务器无响应。";
					} else {
						result = message;
					}
				}
			}
		} 
		return result;
	}
	
	/**
	 * 创建群时异常捕捉解析
	 * 
	 * @param e
	 * @return
	 */
	public static String CreateTeamErrorParse(XMPPException e) {
		// Without an XMPPError, the exception message is returned. It may be null when the
		// exception has no message.
		String result = "";
		XMPPError error = e.getXMPPError();
		if (error != null) {
			// In this context, code 401 is reported as a duplicate room name, not as bad
			// credentials.
			int errorCode = error.getCode();
			switch (errorCode) {
			case 400:
				result = "群组名称格式错误，请修改群组名称。";
				break;
			case 401:
				result = "群组名称重复，请修改群组名称。";
				break;
			case 405:
				result = "不允许创建群组。";
				break;
			default:
				result = "未知错误，错误码:" + Integer.toString(errorCode);
				break;
			}
		} 
		else {
			result = e.getMessage();
			if ("No response from server.".equals(result)) {
				result = "服务器无响应。";
			} else if ("Not connected to server.".equals(result)) {
				result = "网络连接已断开。";
			} else if ("Creation failed - User already joined the room.".equals(result)) {
				result = "创建失败，您已经加入该群组。";
			} else if ("Creation failed - Missing acknowledge of room creation.".equals(result)) {
				result = "创建失败，该群组似乎已存在。";
			}
		}
		return result;
	}
	/**
	 * 加入群信息异常捕捉解析
	 * @param e
	 * @return
	 */
	public static String JoinTeamErrorParse(XMPPException e)
	{
		String result="";
		XMPPError error = e.getXMPPError();
			if (error != null) 
			{
				// Code 503 is reported as the room being full at ten members, matching the limit
				// CreateTeam sets.
				int errorCode = error.getCode();
				switch (errorCode) {
				case 401:
					result="密码错误，请重新输入。";
					break;
				case 403:
					result="禁止加入。";
					break;
				case 404:
					result="房间不存在。";
					break;
				case 409:
					result="昵称已存在，请在个人中心修改昵称后操作";
					break;
				case 503:
					result="群组人数已达到10人上限。";
					break;
				default:
					result="未知错误,错误代码："+Integer.toString(errorCode);
					break;
				}
			} else {
				result=e.getMessage();
				if ("No response from server.".equals(result)) {
					result = "服务器无响应。";
				} else if ("Not connected to server.".equals(result)) {
					result = "网络连接已断开。";
				}
			}
		return result;
	}
	/**
	 * 当前用户是否认证（登录）
	 * 
	 * @return 认证（登录）成功返回true，否则返回false
	 */
	public boolean isAuthenticated() {
		// Reflects the connection's own state, which drops after a disconnect.
		return (m_conn != null) ? m_conn.isAuthenticated() : false;
	}
	/**
	 * 判断双方是否已连接，true代表连接
	 * 
	 * @return
	 */
	public boolean IsRealConnected()
	{
		return (m_conn != null) ? m_conn.isConnected() : false;
	}
	/**
	 * 判断当前用户是否已经加入到某个群组中
	 * 
	 * @return
	 */
	public boolean IsInteam() {
		// Unlike most room methods, this works with no room joined and returns false.
		return (m_muc != null) ? m_muc.isJoined() : false;
	}
	/**
	 * 获取当前登录用户昵称
	 * 
	 * @return
	 */
	public String GetMyNick() {
		return m_sNickName;
	}

	/**
	 * 添加聊天联系人位置监听器
	 * 
	 * @param listener
	 */
	public void AddFriendLoadtionListener(Postionlistener listener) {
		// A null listener or a missing interceptor is ignored. Each LogIn builds a new
		// interceptor, so listeners must be added again after logging in.
		if (listener != null && m_GrouperIntecepter != null) {
			m_GrouperIntecepter.AddFriendPositionListener(listener);
		}
	}
	/**
	 * 移除位置监听器
	 * @param listener
	 */
	public void RemoveFriendLocationListener(Postionlistener listener)
	{
		if(listener!=null&&m_GrouperIntecepter!=null)
		{
			m_GrouperIntecepter.RemoveFriendPostionListener(listener);
		}
	}
	/**
	 * 添加聊天联系人目的地监听器
	 * 
	 * @param listener
	 */
	public void AddDestinationListener(TeamdestListener listener) {
		if (listener != null && m_GrouperIntecepter != null) {
			m_GrouperIntecepter.AddDestinationListener(listener);
		}
	}
	
	/**
	 * 移除群目的地监听器
	 * @param listener
	 */
	public void RemoveDestinationListener(TeamdestListener listener)
	{
		if(listener!=null&&m_GrouperIntecepter!=null)
		{
			m_GrouperIntecepter.RemoveDestinationListener(listener);
		}
	}
	/**
	 * 返回自己
	 * 
	 * @return
	 */
	public Friend GetMyself() {
		return (m_GrouperIntecepter != null) ? m_GrouperIntecepter.GetMySelf()
				: null;
	}
	/**
	 * 返回当前群的总人数
	 * @return
	 */
	public int GetCurTeamOccupantcount()
	{
		// Any exception, and the not-in-a-room case, give 0.
		try {
			if (m_muc != null && m_muc.isJoined()) {
				return m_muc.getOccupantsCount();
			}
		} catch (Exception e) {
		}
		return 0;
	}
	/**
	 * 添加同步监听器及其过滤器
	 * @param listener
	 * @param filter
	 */
	public void AddConnectionPacketListener(PacketListener listener,PacketFilter filter)
	{
		if(m_conn!=null&&m_conn.isConnected())
		{
			// The listener is bound to the current connection object and is lost when
			// ConnectToServer replaces it.
			m_conn.addPacketListener(listener, filter);
		}
	}
	/**
	 * 添加连接服务器、登录等监听器
	 * @param listener
	 */
	public void AddConnectionListener(ConnectionListener listener)
	{
		if(m_conn!=null)
		{
			// Works before connect(), but only for the connection object that exists now.
			m_conn.addConnectionListener(listener);
		}
	}
	/**
	 * 重新连接服务器和重新登录
	 * @throws Exception
	 */
	public void Reconnect() throws Exception
	{
		// This goes through ConnectToServer, which empties m_RoomChatList, and logs in again with
		// the credentials stored by LogIn. Logging in through LogIn rebuilds the interceptor and
		// discovery manager on the new connection object, and the current room is dropped.
		if(m_conn!=null)
		{
			//进行服务器的连接
			ConnectToServer();
			//进行重新的登录
			m_muc = null;
			// m_muc is set to null first, so no room is current after reconnecting even if the
			// login fails.
			if(m_conn.isConnected())
			{
				LogIn(m_sUserName, m_sPwd);
			}
		}
	}
	/**
	 * 是否需要进行重连操作
	 * @return
	 */
	public boolean IsNeedReconnect()
	{
		// True once ConnectToServer has run at least once, whether or not the connection is alive.
		return (m_conn!=null)?true:false;
	}
	/**
	 * 返回群组的最大人数，获取失败时返回10
	 * @return
	 */
	public int GetRoomMaxUserNum()
	{
		if(m_muc!=null&&m_conn!=null&&m_conn.isConnected())
		{
			try {
				//获取当前的最大人数
				FormField maxUserfield1=m_muc.getConfigurationForm().getField("muc#roomconfig_maxusers");
				Iterator<String> values1=maxUserfield1.getValues();
				String userNum="";
				if(values1.hasNext())
				{
					userNum=values1.next();
				}
				return Integer.parseInt(userNum);
				
			} catch (XMPPException e) {
				e.printStackTrace();
				return 10;
			}catch(NumberFormatException e)
			{
				return 10;
			}catch(Exception e)
			{
				return 10;
			}
		}
		else
		{
			return 10;
		}
	}
	/**
	 * 修改群组的人数
	 * @throws Exception 
	 */
	public void ModifyMaxUserNum() throws Exception
	{
		// Reads the limit, then writes it back one higher: 10 becomes 11. When the read fails, the
		// fallback is 10, so 11 is written.
		int maxUserNum=GetRoomMaxUserNum();
		if(maxUserNum<=0)
		{
			return;
		}
		else
		{
			if(m_conn!=null&&m_conn.isConnected()&&m_muc!=null)
			{
					Form curform = m_muc.getConfigurationForm();
					//可以设置修改的项，但这里只做了把群人数的上限加一的操作
					Form newForm = curform.createAnswerForm();
					newForm.setDefaultAnswer("muc#roomconfig_maxusers");
					newForm.setDefaultAnswer("muc#roomconfig_maxusers");
					List<String> userNumberlist = new ArrayList<String>();
					// Pre-increment, so the incremented value is the one sent.
					userNumberlist.add(Integer.toString(++maxUserNum));
					newForm.setAnswer("muc#roomconfig_maxusers", userNumberlist);
					m_muc.sendConfigurationForm(newForm);
			}
		}
	}
	/**
	 * 判断当前账号是否是群的管理者
	 * @param sUserName
	 * @return
	 */
	public boolean IsOwer(String sUserName)
	{
		if(m_muc!=null&&m_conn!=null&&m_conn.isConnected())
		{
			try {
				//管理者
				FormField oweruser = m_muc.getConfigurationForm().getField("muc#roomconfig_roomadmins");
				Iterator<String> iter = oweruser.getValues();
				String ower = null;
					if(iter.hasNext())
					{
						 ower = iter.next();
						 int indexTem=ower.indexOf("@");
						 ower=ower.substring(0,indexTem);
						if(ower.equals(sUserName))
						{
							return true;
						}
						else
						{
							return false;
						}
						
					}
					else
					{
						return false;
					}

			} catch (XMPPException e) {
				e.printStackTrace();
				return false;
			}
			catch (NumberFormatException e) {
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	/**
	 * 群内是否有其他群主或管理员
	 * @return
	 */
	public boolean IsAdminInside()
	{
		//遍历群内成员，查找身份为owner或admin的成员
		Iterator<String> con_iterator = m_muc.getOccupants();
		boolean IsAdmin=false;
		while (con_iterator.hasNext()) 
		{
			String tem=con_iterator.next();
			Occupant ofriend = m_muc.getOccupant(tem);
			// Occupants without a record, such as ones not yet reported, are skipped.
			if(ofriend==null)
			{
				continue;
			}
			if(GetMyself()!=null&&!GetMyself().equals(tem))
			{
				// Returns on the first owner or admin that passes the self check above. Otherwise
				// it returns false.
				if (ofriend.getAffiliation().equals("owner")
						||ofriend.getAffiliation().equals("admin"))
				{
					IsAdmin=true;
					return IsAdmin;
				}
			}
		}
		return IsAdmin;
	}
	/**
	 * 获取当前群内的联系人
	 * @return
	 */
	public Iterator<String> GetOccupants()
	{
		// Null rather than an empty iterator when no room is joined.
		return (m_muc != null && m_muc.isJoined()) ? m_muc.getOccupants()
				: null;
	}
	/**
	 * 获取群内占有者实体信息
	 * @param sRoom
	 * @return
	 */
	public Occupant GetOccupantPresence(String sRoom)
	{
		return (m_muc != null && m_muc.isJoined()) ? m_muc.getOccupant(sRoom)
				: null;
	}
	/**
	 * 获取群主题
	 * @return
	 */
	public String GetSubject()
	{
		return (m_muc != null && m_muc.isJoined()) ? m_muc.getSubject()
				: null;
	}
	/**
	 * 获取群组的信息
	 * @param sRoom
	 * @return
	 */
	public RoomInfo GetRoomInfo(String sRoom)
	{
		try {
			if(m_conn!=null&&m_conn.isConnected())
			{
				return MultiUserChat.getRoomInfo(m_conn, sRoom);
			}
		} catch (Exception e) {
		}
		return null;
	}
	/**
	 * 获取当前群组的Jid
	 * @return
	 */
	public String getCurTeamJid()
	{
		// Returns "" rather than null when no room is joined, unlike GetTeamName.
		return (m_muc!=null&&m_muc.isJoined())?m_muc.getRoom():"";
	}
	/**
	 * 获取群组在线的联系人信息(只有JID等基本信息)
	 * @return
	 */
	public  ArrayList<Friend> getPresenceFriendsList()
	{
		String sFrom;
		ArrayList<Friend> mFriendList = null;
		// Null when no room is joined or the room reports zero occupants. Otherwise the list may
		// still be empty.
		if(m_muc!=null&&m_muc.isJoined()&&m_muc.getOccupantsCount()>0)
		{
			mFriendList=new ArrayList<Friend>();
			Iterator<String> con_iterator=m_muc.getOccupants();
			if(con_iterator!=null)
			{
				while (con_iterator.hasNext()) {
					sFrom =con_iterator.next();
				if (sFrom!=null&&sFrom.length()>0) {
					Presence ifemiPre = m_muc.getOccupantPresence(sFrom);
					// Only occupants with a known presence and sender are added, one Friend each,
					// keyed by the presence's from address.
					if (ifemiPre != null && ifemiPre.getFrom() != null) {
							Friend curf = new Friend(ifemiPre.getFrom());
							curf.setOcupantInfo(ifemiPre);
							mFriendList.add(curf);	
						}
					}
				}
			}
		}
		else
		{
			return null;
		}
		
		return mFriendList;
	}
	/**
	 * 获取当前的XMPPConnection连接对象
	 * @return
	 */
	public XMPPConnection getXmppCon()
	{
		return m_conn;
	}
	/**
	 * 邀请新人加入组内
	 * @param who
	 * @param reason
	 */
	public void inviteFriends(String who,String reason)
	{
		if(m_conn!=null&&m_conn.isConnected()&&m_muc!=null)
		{
			String invitee=who+"@grouper.example/Smack";
			m_muc.invite(invitee, reason);
		}
	}
	
}
