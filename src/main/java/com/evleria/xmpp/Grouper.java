/*
 * Connects the app to a native group-messaging engine. A static block loads one of two native
 * libraries, chosen by GrouperConfig, and the constructor resets the shared caches and starts the
 * engine. The instance methods pass requests, mostly by id, to native calls. Results arrive later
 * through the static Grouper_* callbacks: they parse JSON with JsonTool, swap each parsed object
 * for the cached one with the same id, and pass it to the single registered observer. The parser,
 * caches and observer are static, so every instance shares them and each constructor call replaces
 * them.
 */
package com.evleria.xmpp;

import android.util.Log;

import java.util.ArrayList;

public class Grouper {
	private static final String TAG = "Grouper";
	/**
	 * grouper用于表征登录登出状态的编码
	 */
	public static final int GROUPER_DCCODE_FON = 1;					//好友登录
	public static final int GROUPER_DCCODE_FOFF = 2;				//好友退出
	public static final int GROUPER_DCCODE_FLOC = 3;				//好友订阅了自己的位置
	public static final int GROUPER_DCCODE_FADD = 4;				//新增好友
	public static final int GROUPER_DCCODE_FDEL = 5;				//好友删除
	public static final int GROUPER_DCCODE_TLOC = 10;				//群组订阅了自己的位置
	public static final int GROUPER_DCCODE_TFON = 11;				//群组好友登录
	public static final int GROUPER_DCCODE_TFOFF = 12;				//群组好友退出
	public static final int GROUPER_DCCODE_TFLOC = 13;				//群组好友订阅了自己的位置
	public static final int GROUPER_DCCODE_TFADD = 14;				//新增群组好友
	public static final int GROUPER_DCCODE_TFDEL = 15;				//群组好友删除
	public static final int GROUPER_DCCODE_TIADD = 16;				//用户加入一个群组
	public static final int GROUPER_DCCODE_TIDEL = 17;				//用户主动退出群组
	public static final int GROUPER_DCCODE_TDEL = 18;				//群组被解散
	public static final int GROUPER_DCCODE_CHGPWD = 19;				//密码变更
	public static final int GROUPER_DCCODE_TIKICK = 22;				//用户被踢出群组
	
	/**
	 * grouper用于表征结果响应的编码
	 */
	public static final int GROUPER_RESCODE_ERROR = 0;
	public static final int GROUPER_RESCODE_SUCCESS = 1;
	public static final int GROUPER_RESCODE_NETERROR = 2;
	public static final int GROUPER_AUTH_FAILURE = 401;				//身份验证失败
	public static final int GROUPER_TEAMNOTEXIST = 404;				//群组不存在
	public static final int GROUPER_NICK_USED = 409;				//昵称已经被使用
	public static final int GROUPER_DCCODE_MAXUSRRECH = 503;		//超过GROUPER最大并发处理用户数量
	
	/**
	 * grouper的操作结果的错误码
	 */
	public static final int REQUEST_RESCODE_PARAM_ERRO 		= -1;	//参数错误
	/**
	 * Codes returned straight away by the request methods. They report whether the command was
	 * sent (0), not what the operation did; that outcome comes later through
	 * Grouper_OpResObserver.
	 */
	public static final int REQUEST_RESCODE_SUCCESS			= 0;	//发送指令成功
	public static final int REQUEST_RESCODE_NET_DROPPED  	= 10;	//数据被丢弃
	public static final int REQUEST_RESCODE_NET_NODNS    	= 4;
	public static final int REQUEST_RESCODE_NET_NOSOCK		= 5;
	public static final int REQUEST_RESCODE_NET_NOCONN		= 6;
	public static final int REQUEST_RESCODE_NET_RWERR		= 7;
	public static final int REQUEST_RESCODE_NET_NOTSUPP		= 8;
	public static final int REQUEST_RESCODE_NET_TLSFAIL		= 9;
	public static final int REQUEST_RESCODE_NET_UNKNOWN		= 11;	//未知错误
	
	//operate type of return value
	private static final int NULLSTRUCT = 0;
	private static final int FRIENDLISTSTRUCT = 100;
	private static final int TEAMEELISTSTRUCT = 101;
	private static final int TEAMLISTSTRUCT = 102;
	private static final int TEAMSTRUCT = 103;   //单个群
	private static final int TEAMINFOSTRUCT = 104;//查询群详情
	private static final int VCARDSTRUCT = 105;
	
	
	/**
	 * The static callbacks use this parser, so a Grouper must have been constructed before the
	 * engine delivers any callback.
	 */
	private static JsonTool m_jsontool = null;
	/**
	 * Only one observer is held, and registering replaces the previous one.
	 */
	private static GrouperDataObserver subjectListener = null;
	
	/**
	 * Caches keyed by m_pID, so callbacks hand out the same Friend, Team or Vcard object for the
	 * same id across events.
	 */
	private static ArrayList<Friend> m_pFriendList = null;
	private static ArrayList<Team> m_pTeamList = null;
	private static ArrayList<Vcard> m_pVcardList = null;
	
	static {
		// Runs once, when the class is first loaded, so GrouperConfig.isUsr() is read only at that
		// moment. Calling setLibType later does not change which library is loaded.
		try {
			if (GrouperConfig.isUsr()) {
				Log.e("yinxy", "load -----uuu");
				System.loadLibrary("grouper_u");
			} else {
				Log.e("yinxy", "load grouper");
				System.loadLibrary("grouper");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public Grouper(String imei) {
		// The static state is reassigned, so objects cached before are dropped. The caches are
		// created before initGrouperEngine, so they exist once the engine starts.
		m_jsontool = new JsonTool();
		m_pFriendList = new ArrayList<Friend>();
		m_pTeamList = new ArrayList<Team>();
		m_pVcardList = new ArrayList<Vcard>();
		initGrouperEngine(imei);
	}
	
	public void freeGrouper() {
		GrouperFree();
	}
	
	public void registGrouperDataObserver(GrouperDataObserver obs) {
		subjectListener = obs;
	}
	
	public void unRegistGrouperDataObserver(GrouperDataObserver obs) {
		// The argument is ignored: whatever observer is registered is cleared.
		subjectListener = null;
	}
	
	public boolean setMyLocation(int lon, int lat) {
		return GrouperSetMyLocation(lon, lat);
	}
	
	public void addMyLocTeamRecver(Team team) {
		// A null team is ignored without any error code, unlike the int-returning methods below.
		if (team != null) {
			GrouperAddMyLocTeamRecver(team.m_pID);
		}
	}
	
	public void GrouperAddMyLocFriendRecver(Friend friend) {
		if (friend != null) {
			GrouperAddMyLocFriendRecver(friend.m_pID);
		}
	}
	
	public void removeMyLocTeamRecver(Team team) {
		if (team != null) {
			GrouperRemoveMyLocTeamRecver(team.m_pID);
		}
	}
	
	public void removeMyLocFriendRecver(Friend friend) {
		if (friend != null) {
			GrouperRemoveMyLocFriendRecver(friend.m_pID);
		}
	}
	
	public int setTeamDestination(Team team, int lon, int lat, String destination) {
		// A null team gives REQUEST_RESCODE_PARAM_ERRO (-1) without calling native code. Otherwise
		// the native send code is returned. The methods below follow the same pattern.
		if (team != null) {
			return GrouperSetTeamDestination(team.m_pID, lon, lat, destination);
		} else {
			return REQUEST_RESCODE_PARAM_ERRO;
		}
	}
	
	public void sendMsg(String msg, Object toObj) {
		// A Team target is sent with isteam true and a Friend target with false. Any other type,
		// null included, sends nothing, and the native return code is discarded.
		if (toObj instanceof Team) {
			GrouperSendMsg(msg, ((Team)toObj).m_pID, true);
		} else if (toObj instanceof Friend) {
			GrouperSendMsg(msg, ((Friend)toObj).m_pID, false);
		}
	}
	
	public boolean login(String username, String password, int opcode) {
		return GrouperLogin(username, password, opcode);
	}
	
	public boolean logout() {
		return GrouperLogout();
	}
	
	public int getTeamList(int opcode) {
		// The opcode is passed to the engine, and Grouper_OpResObserver receives an opcode with
		// each result.
		return GrouperGetTeamList(opcode);
	}
	
	public int getFriendList(int opcode) {
		return GrouperGetFriendList(opcode);
	}
	
	public int getTeameeList(Team team, int opcode) {
		if (team != null) {
			return GrouperGetTeameeList(team.m_pID, opcode);
		} else {
			return REQUEST_RESCODE_PARAM_ERRO;
		}
	}
	
	public int createTeam(String name, String disc, String nickname, String psw, int opcode) {
		return GrouperCreateTeam(name, disc, nickname, psw, opcode);
	}
	
	public int joinTeam(String teamid, String psw, String nickname, int opcode) {
		// Only teamid is checked for null; psw and nickname go to native code as given.
		if (teamid != null) {
			return GrouperJoinTeam(teamid, psw, nickname, opcode);
		} else {
			return REQUEST_RESCODE_PARAM_ERRO;
		}
	}
	
	public int joinTeam(Team team, String psw, String nickname, int opcode) {
		if (team != null) {
			return GrouperJoinTeam(team.m_pID, psw, nickname, opcode);
		} else {
			return REQUEST_RESCODE_PARAM_ERRO;
		}
	}
	
	public int leaveTeam(Team team, int opcode) {
		if (team != null) {
			return GrouperLeaveTeam(team.m_pID, opcode);
		} else {
			return REQUEST_RESCODE_PARAM_ERRO;
		}
	}
	
	public int changeTeamPwd(Team team, String pwd, int opcode) {
		if (team != null) {
			return GrouperChangeTeamPwd(team.m_pID, pwd, opcode);
		} else {
			return REQUEST_RESCODE_PARAM_ERRO;
		}
	}
	
	public int terminateTeam(Team team, int opcode) {
		if (team != null) {
			return GrouperTerminateTeam(team.m_pID, opcode);
		} else {
			return REQUEST_RESCODE_PARAM_ERRO;
		}
	}
	
	public int kickTeamOccupant(Team team, Friend friend, int opcode) {
		// Both team and friend must be non-null; otherwise -1 is returned.
		if (team != null && friend != null) {
			return GrouperKickTeamOccupant(team.m_pID, friend.m_pID, opcode);
		} else {
			return REQUEST_RESCODE_PARAM_ERRO;
		}
	}
	
	public int setMyIcon(int iconIndex, int opcode) {
		return GrouperSetMyIcon(iconIndex, opcode);
	}
	
	public int setMyNick(String wnick, int opcode) {
		return GrouperSetMyNick(wnick, opcode);
	}
	
	public int getFriendVcard(Friend friend, int opcode) {
		if (friend != null) {
			return GrouperGetFriendVcard(friend.m_pID, opcode);
		} else {
			return REQUEST_RESCODE_PARAM_ERRO;
		}
	}
	
	public int getMyVcard(int opcode) {
		return GrouperGetMyVcard(opcode);
	}
	
	public int getTeamInfo(Team team, int opcode) {
		if (team != null) {
			return GrouperGetTeamInfo(team.m_pID, opcode);
		} else {
			return REQUEST_RESCODE_PARAM_ERRO;
		}
	}
	
	/**
	 * 数据发生变化回调函数
	 * @param changeCode	数据变化类型代码
	 * @param teamStruct	数据变更的群组(json)
	 * @param friendStruct	数据变更的好友或群成员(json)
	 * @note teamStruct为空时表示好友状态变化
	 */
	public static void Grouper_DataObserver(int changeCode, String teamStruct, String friendStruct) {
		// Both JSON strings are parsed before the observer is checked. Each parsed object is then
		// replaced by its cached instance, so the observer sees the same object for an id across
		// events. As the javadoc notes, a missing team marks a friend status change.
		Team team = m_jsontool.json2TeamObj(teamStruct);
		Friend friend = m_jsontool.json2FriendObj(friendStruct);
		if (subjectListener != null) {
			subjectListener.Grouper_DataObserver(changeCode, 
					(Team)updateObjRef(team), (Friend)updateObjRef(friend));
		} else {
			Log.e(TAG, "subjectListener = NULL");
		}
	}
	
	public static void Grouper_MsgObserver(String msg, String teamStruct, String friendStruct) {
		// Follows the same path as Grouper_DataObserver but carries chat text. The interface notes
		// that a null team means a message from a friend rather than a group.
		Team team = m_jsontool.json2TeamObj(teamStruct);
		Friend friend = m_jsontool.json2FriendObj(friendStruct);
		if (subjectListener != null) {
			subjectListener.Grouper_MsgObserver(msg, 
					(Team)updateObjRef(team), (Friend)updateObjRef(friend));
		} else {
			Log.e(TAG, "subjectListener = NULL");
		}
	}
	
	/**
	 * 异步操作结果回调函数
	 * @param type	结果数据的结构类型
	 * @param opcode	功能号
	 * @param rescode	 结果码
	 * @param resdataStruct	 结果(json)
	 */
	public static void Grouper_OpResObserver(int type, int opcode, int rescode, String resdataStruct) {
		Object res = null;
		// For example, type 102 parses a team list and maps each entry to its cached Team. Type
		// 104 returns the parsed team info without caching. Type 0 or an unknown type gives a null
		// result, but opcode and rescode are still passed on.
		switch (type) {
		case NULLSTRUCT:
			res = null;
			break;
		case FRIENDLISTSTRUCT:
			res = m_jsontool.jsonFriendList2FriendList(resdataStruct);
			if (res != null) {
				res = updateFriendListRef((ArrayList<Friend>)res);
			}
			break;
		case TEAMEELISTSTRUCT:
			res = m_jsontool.jsonTeameeList2TeameeList(resdataStruct);
			if (res != null) {
				res = updateFriendListRef((ArrayList<Friend>)res);
			}
			break;
		case TEAMLISTSTRUCT:
			res = m_jsontool.jsonTeamList2TeamList(resdataStruct);
			if (res != null) {
				res = updateTeamListRef((ArrayList<Team>)res);
			}
			break;
		case TEAMSTRUCT:
			res = m_jsontool.json2TeamObj(resdataStruct);
			// updateObjRef returns null for null input, so this case needs no null check, unlike
			// the list cases above.
			res = updateObjRef(res);
			break;
		case VCARDSTRUCT:
			res = m_jsontool.json2VcardObj(resdataStruct);
			res = updateObjRef(res);
			break;
		case TEAMINFOSTRUCT:
			res = m_jsontool.json2TeamInfoObj(resdataStruct);
			break;
			
		default:
			res = null;
			break;
		}
		if (subjectListener != null) {
			subjectListener.Grouper_OpResObserver(opcode, rescode, res);
		} else {
			Log.e(TAG, "subjectListener = NULL");
		}
	}
	
	private static ArrayList<Friend> updateFriendListRef(ArrayList<Friend> list) {
		// Builds a new list rather than editing the input. It holds the cached instances in input
		// order, and two input entries with the same id map to the same cached object.
		ArrayList<Friend> res = null;
		if (list == null) {
			res = null;
		} else {
			res = new ArrayList<Friend>();
			for (Friend friend : list) {
				res.add((Friend)updateObjRef(friend));
			}
		}
		return res;
	}
	
	private static ArrayList<Team> updateTeamListRef(ArrayList<Team> list) {
		ArrayList<Team> res = null;
		if (list == null) {
			res = null;
		} else {
			res = new ArrayList<Team>();
			for (Team team : list) {
				res.add((Team)updateObjRef(team));
			}
		}
		return res;
	}
	
	/**
	 * Returns the cached object whose m_pID matches (compared with equals), after merging the new
	 * fields into it. Otherwise the object is added to the cache and returned. Cache entries are
	 * never removed. Types other than Friend, Team and Vcard give null.
	 */
	private static Object updateObjRef(Object obj) {
		Object res = null;
		if (obj == null) {
			res = null;
		} else if (obj instanceof Friend) {
			Friend fobj = (Friend) obj;
			for (Friend friend : m_pFriendList) {
				// Ids are compared by value, and two null ids count as equal, so all friends
				// without an id collapse into one cached entry. For example, two friends with id
				// "a" arriving in separate events resolve to the first object cached.
				if (friend.m_pID == null ? fobj.m_pID == null : friend.m_pID.equals(fobj.m_pID)) {
					friend.update(fobj);
					return friend;
				}
			}
			// The incoming object itself becomes the cache entry, so later updates change the
			// instance returned here.
			m_pFriendList.add(fobj);
			return fobj;
		} else if (obj instanceof Team) {
			Team tobj = (Team) obj;
			for (Team team : m_pTeamList) {
				if (team.m_pID == null ? tobj.m_pID == null : team.m_pID.equals(tobj.m_pID)) {
					team.update(tobj);
					return team;
				}
			}
			m_pTeamList.add(tobj);
			return tobj;
		} else if (obj instanceof Vcard) {
			Vcard vcobj = (Vcard) obj;
			for (Vcard vc : m_pVcardList) {
				if (vc.m_pID == null ? vcobj.m_pID == null : vc.m_pID.equals(vcobj.m_pID)) {
					vc.update(vcobj);
					return vc;
				}
			}
			m_pVcardList.add(vcobj);
			return vcobj;
		}
		return res;
	}
	
	@SuppressWarnings("unused")
	private static Object getObjRef(Object obj) {
		Object res = null;
		if (obj == null) {
			res = null;
		} else if (obj instanceof Friend) {
			Friend fobj = (Friend) obj;
			for (Friend friend : m_pFriendList) {
				if (friend.m_pID == fobj.m_pID) {
					return friend;
				}
			}
		} else if (obj instanceof Team) {
			Team tobj = (Team) obj;
			for (Team team : m_pTeamList) {
				if (team.m_pID == tobj.m_pID) {
					return team;
				}
			}
		}
		return res;
	}
	
	/**
	 * These are implemented by the library loaded in the static block; calling one before it is
	 * loaded throws UnsatisfiedLinkError.
	 */
	@Deprecated
	private native void GrouperSetProxy(String proxy);
	private native boolean GrouperLogin(String username, String password, int opcode);
	private native boolean GrouperLogout();
	private native boolean GrouperSetMyLocation(int lon, int lat);
	private native void GrouperAddMyLocTeamRecver(String teamId);
	private native void GrouperAddMyLocFriendRecver(String friendId);
	private native void GrouperRemoveMyLocTeamRecver(String teamId);
	private native void GrouperRemoveMyLocFriendRecver(String friendId);
	private native int GrouperSendMsg(String msg, String toId, boolean isteam);
	private native int GrouperSetTeamDestination(String teamId, int lon, int lat, String destination);
	private native int GrouperGetFriendList(int opcode);
	private native int GrouperGetTeamList(int opcode);
	private native int GrouperGetTeameeList(String teamId, int opcode);
	private native int GrouperCreateTeam(String name, String disc, String nickname, String psw, int opcode);
	private native int GrouperJoinTeam(String teamId, String psw, String nickname, int opcode);
	private native int GrouperLeaveTeam(String teamId, int opcode);
	private native int GrouperChangeTeamPwd(String teamId, String pwd, int opcode);
	private native int GrouperTerminateTeam(String teamId, int opcode);
	private native int GrouperKickTeamOccupant(String teamId, String friendId, int opcode);
	/**
	 * The only public native method; callers pass raw ids rather than Team and Friend objects.
	 */
	public native boolean GrouperFriendIsMgrOfTeam(String teamId, String friendId);
	private native int GrouperSetMyIcon(int iconIndex, int opcode);
	private native int GrouperSetMyNick(String wnick, int opcode);
	private native int GrouperGetFriendVcard(String friendId, int opcode);
	private native int GrouperGetMyVcard(int opcode);
	private native int GrouperGetTeamInfo(String teamId, int opcode);
	/**
	 * Called only from freeGrouper. It does not clear the Java caches or the observer.
	 */
	private native void GrouperFree();
	private native void initGrouperEngine(String imei);

}
