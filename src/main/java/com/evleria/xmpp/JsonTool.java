/*
 * Turns JSON text from org.json into Friend, Team, TeamInfo and Vcard objects, and lists of them.
 * Each String overload parses the text, expects a top-level object and hands it to the matching
 * JSONObject overload. That overload reads each known key only when present, keeps a default
 * otherwise, and copies the values into a new instance. The three list methods pull a named array
 * out of a wrapper object and convert each element. Failures print a stack trace and return null
 * instead of throwing, so callers must check every result for null.
 */
package com.evleria.xmpp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * JSON解析工具，使用JSON API库实现
 */
class JsonTool
{
	/**
	 * JSON字符串转化为自定义好友类(Friend)
	 * @param pJsonStr - 需要被转化的JSON字符串
	 * @return Friend - 好友类
	 */
	public Friend json2FriendObj(String pJsonStr) {
		// A null string returns null at once, before any parsing.
		if (pJsonStr == null)
			return null;
		JSONObject jsonobject;
		try {
			// nextValue reads only the first JSON value. If the text starts with an array or a
			// scalar, the cast to JSONObject throws ClassCastException, which the broad catch
			// below turns into null just like malformed text.
			JSONTokener jsonParser = new JSONTokener(pJsonStr);
			// 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
			// 如果此时的读取顺序不对，会抛出json.JSONExecption异常。
			jsonobject = (JSONObject) jsonParser.nextValue();
		} catch (Exception e) {
			// Callers get the same null for a null argument, unparsable text, or a non-object
			// top-level value, so they cannot tell these cases apart.
			e.printStackTrace();
			return null;
		}
		// Delegating keeps the key-to-field mapping in one place, shared with the list methods
		// that already hold JSONObject elements.
		return json2FriendObj(jsonobject);
	}
	
	/**
	 * JSONObject对象转化为自定义好友类(Friend)
	 * @param jsonobject - 需要被转化的JSONObject对象
	 * @return Friend - 好友类
	 */
	public Friend json2FriendObj(JSONObject jsonobject) {
		if (jsonobject == null)
			return null;
		// These are the defaults for absent keys: null strings, zero numbers, offline, and no
		// right or vCard.
		String m_pName = null;
		int m_iNameLength = 0;
		int m_iLon = 0;
		int m_iLat = 0;
		boolean m_bOnline = false;
		Vcard m_vCard = null;
		TeamRight m_right = null;

		String m_pID = null;

		try {
			// Each key is checked with has() first, so a missing key keeps its default. A key
			// whose value cannot be converted by the getter throws JSONException, and the catch
			// below then discards the whole Friend.
			if (jsonobject.has("m_pName"))
				m_pName = jsonobject.getString("m_pName");
			if (jsonobject.has("m_iNameLength"))
				m_iNameLength = jsonobject.getInt("m_iNameLength");
			if (jsonobject.has("m_iLon"))
				m_iLon = jsonobject.getInt("m_iLon");
			if (jsonobject.has("m_iLat"))
				m_iLat = jsonobject.getInt("m_iLat");
			if (jsonobject.has("m_bOnline"))
				m_bOnline = jsonobject.getBoolean("m_bOnline");
			if (jsonobject.has("m_pID"))
				m_pID = jsonobject.getString("m_pID");
			if (jsonobject.has("m_right")) {
				int iRight = jsonobject.getInt("m_right");
				// The number is taken as an index into the TeamRight constants in declaration
				// order, so 0 gives Right_None and 2 gives Right_Owner. A value such as 5 or -1
				// throws ArrayIndexOutOfBoundsException, which makes the method return null.
				// Reordering the enum changes what stored numbers mean.
				TeamRight[] rights = TeamRight.values();
				m_right = rights[iRight];
			}
			// getJSONObject throws when the value is not an object, which drops the whole Friend.
			// If the nested object parses but one of its fields fails, json2VcardObj returns null
			// and the Friend is still built with a null vCard.
			if (jsonobject.has("m_vCard"))//递归解析其它自定义类
				m_vCard = json2VcardObj(jsonobject.getJSONObject("m_vCard"));
			
			// The Friend is created only after every key has been read, so a half-filled object is
			// never returned. Fields are assigned directly through package access.
			Friend fObj = new Friend();
			fObj.m_pID = m_pID;
			fObj.m_pName = m_pName;
			fObj.m_iNameLength = m_iNameLength;
			fObj.m_iLon = m_iLon;
			fObj.m_iLat = m_iLat;
			fObj.m_bOnline = m_bOnline;
			fObj.m_right = m_right;
			fObj.m_vCard = m_vCard;
			return fObj;
		} catch (Exception e) {
			// Any failure in reading a field, the right index or the nested card ends here with
			// null.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * JSON字符串转化为自定义群组类（Team）
	 * @param pJsonStr - 需要被转化的JSON字符串
	 * @return Team - 群组类
	 */
	public Team json2TeamObj(String pJsonStr) {
		if (pJsonStr == null)
			return null;
		JSONObject jsonobject;
		try {
			JSONTokener jsonParser = new JSONTokener(pJsonStr);
			// 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
			// 如果此时的读取顺序不对，会抛出json.JSONExecption异常。
			jsonobject = (JSONObject) jsonParser.nextValue();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return json2TeamObj(jsonobject);
	}
	
	/**
	 * JSONObject对象转化为自定义群组类（Team）
	 * @param jsonobject - 需要被转化的JSONObject对象
	 * @return Team - 群组类
	 */
	public Team json2TeamObj(JSONObject jsonobject) {
		if (jsonobject == null)
			return null;
		String m_pName = null;
		String m_pDescription = null;
		String m_pDestination = null;
		String m_pID = null;
		int m_iDescriptionLength = 0;
		int m_iNameLength = 0;
		int m_iDesLon = 0;
		int m_iDesLat = 0;
		// Team defaults all three flags to true when a key is absent, unlike Friend and TeamInfo,
		// which default to false. So a missing m_bNeedPassword means a password is needed.
		boolean m_bNeedPassword = true;
		boolean m_bIAmUser = true;
		boolean m_bIAmMgr = true;

		try {
			if (jsonobject.has("m_pName"))
				m_pName = jsonobject.getString("m_pName");
			if (jsonobject.has("m_pDescription"))
				m_pDescription = jsonobject.getString("m_pDescription");
			if (jsonobject.has("m_pDestination"))
				m_pDestination = jsonobject.getString("m_pDestination");
			if (jsonobject.has("m_pID"))
				m_pID = jsonobject.getString("m_pID");
			if (jsonobject.has("m_iDescriptionLength"))
				m_iDescriptionLength = jsonobject.getInt("m_iDescriptionLength");
			if (jsonobject.has("m_iNameLength"))
				m_iNameLength = jsonobject.getInt("m_iNameLength");
			if (jsonobject.has("m_iDesLon"))
				m_iDesLon = jsonobject.getInt("m_iDesLon");
			if (jsonobject.has("m_iDesLat"))
				m_iDesLat = jsonobject.getInt("m_iDesLat");
			if (jsonobject.has("m_bNeedPassword"))
				m_bNeedPassword = jsonobject.getBoolean("m_bNeedPassword");
			if (jsonobject.has("m_bIAmUser"))
				m_bIAmUser = jsonobject.getBoolean("m_bIAmUser");
			if (jsonobject.has("m_bIAmMgr"))
				m_bIAmMgr = jsonobject.getBoolean("m_bIAmMgr");	
			// m_pID stays null when the key is absent. Team.equals compares m_pID, so teams built
			// from such JSON carry no identity.
			Team team = new Team();
			team.m_pName = m_pName;
			team.m_pDescription = m_pDescription;
			team.m_pDestination = m_pDestination;
			team.m_pID = m_pID;
			team.m_iDescriptionLength = m_iDescriptionLength;
			team.m_iNameLength = m_iNameLength;
			team.m_iDesLon = m_iDesLon;
			team.m_iDesLat = m_iDesLat;
			team.m_bNeedPassword = m_bNeedPassword;
			team.m_bIAmUser = m_bIAmUser;
			team.m_bIAmMgr = m_bIAmMgr;
			return team;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * JSON字符串转化为自定义群组类(TeamInfo)
	 * @param pJsonStr - 需要被转化的JSON字符串
	 * @return TeamInfo - 群组类
	 */
	public TeamInfo json2TeamInfoObj(String pJsonStr) {
		if (pJsonStr == null)
			return null;
		JSONObject jsonobject;
		try {
			JSONTokener jsonParser = new JSONTokener(pJsonStr);
			// 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
			// 如果此时的读取顺序不对，会抛出json.JSONExecption异常。
			jsonobject = (JSONObject) jsonParser.nextValue();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return json2TeamInfoObj(jsonobject);
	}
	
	/**
	 * JSONObject对象转化为自定义群组信息类(TeamInfo)
	 * @param jsonobject - 需要被转化的JSONObject对象
	 * @return TeamInfo - 群组信息类
	 */
	public TeamInfo json2TeamInfoObj(JSONObject jsonobject) {
		if (jsonobject == null)
			return null;
		String m_pName = null;
		String m_pDescription = null;
		String m_pDestination = null;
		String m_pCreateDate = null;
		String m_pOwner = null;
		int m_iNameLength = 0;
		int m_iDescriptionLength = 0;
		int m_iDestinationLength = 0;
		int m_iOccupants = 0;
		int m_iOwnerLength = 0;
		// Here a missing m_bNeedPassword means no password, the opposite of the Team default.
		boolean m_bNeedPassword = false;

		try {
			if (jsonobject.has("m_pName"))
				m_pName = jsonobject.getString("m_pName");
			if (jsonobject.has("m_pDescription"))
				m_pDescription = jsonobject.getString("m_pDescription");
			if (jsonobject.has("m_pDestination"))
				m_pDestination = jsonobject.getString("m_pDestination");
			if (jsonobject.has("m_pCreateDate"))
				m_pCreateDate = jsonobject.getString("m_pCreateDate");
			if (jsonobject.has("m_pOwner"))
				m_pOwner = jsonobject.getString("m_pOwner");
			if (jsonobject.has("m_iNameLength"))
				m_iNameLength = jsonobject.getInt("m_iNameLength");
			if (jsonobject.has("m_iDescriptionLength"))
				m_iDescriptionLength = jsonobject.getInt("m_iDescriptionLength");
			if (jsonobject.has("m_iDestinationLength"))
				m_iDestinationLength = jsonobject.getInt("m_iDestinationLength");
			if (jsonobject.has("m_iOccupants"))
				m_iOccupants = jsonobject.getInt("m_iOccupants");
			if (jsonobject.has("m_iOwnerLength"))
				m_iOwnerLength = jsonobject.getInt("m_iOwnerLength");
			if (jsonobject.has("m_bNeedPassword"))
				m_bNeedPassword = jsonobject.getBoolean("m_bNeedPassword");
			
			// The length and count fields are copied as sent and are not checked against the
			// actual string lengths.
			TeamInfo teamInfo = new TeamInfo();
			teamInfo.m_pName = m_pName;
			teamInfo.m_pDescription = m_pDescription;
			teamInfo.m_pDestination = m_pDestination;
			teamInfo.m_pCreateDate = m_pCreateDate;
			teamInfo.m_pOwner = m_pOwner;
			teamInfo.m_iNameLength = m_iNameLength;
			teamInfo.m_iDescriptionLength = m_iDescriptionLength;
			teamInfo.m_iDestinationLength = m_iDestinationLength;
			teamInfo.m_iOccupants = m_iOccupants;
			teamInfo.m_iOwnerLength = m_iOwnerLength;
			teamInfo.m_bNeedPassword = m_bNeedPassword;
			return teamInfo;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * JSON字符串转化为自定义名片类（Vcard）
	 * @param pJsonStr - 需要被转化的JSON字符串
	 * @return Vcard - 名片类
	 */
	public Vcard json2VcardObj(String pJsonStr) {
		if (pJsonStr == null)
			return null;
		JSONObject jsonobject;
		try {
			JSONTokener jsonParser = new JSONTokener(pJsonStr);
			// 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
			// 如果此时的读取顺序不对，会抛出json.JSONExecption异常。
			jsonobject = (JSONObject) jsonParser.nextValue();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return json2VcardObj(jsonobject);
	}
	
	/**
	 * JSONObject对象转化为自定义名片类（Vcard）
	 * @param jsonobject - 需要被转化的JSONObject对象
	 * @return Vcard - 名片类
	 */
	public Vcard json2VcardObj(JSONObject jsonobject) {
		if (jsonobject == null)
			return null;
		String m_pNickName = null;
		String m_pTelephone = null;
		String m_pEmail = null;
		String m_pBirthday = null;
		String m_pDescribe = null;
		String m_pPortraitURL = null;
		String m_pID = null;
		int m_iIcon = 0;
		int m_iSex = 0;

		// Every Vcard field is optional. m_iIcon and m_iSex fall back to 0 and the strings to
		// null.
		try {
			if (jsonobject.has("m_pNickName"))
				m_pNickName = jsonobject.getString("m_pNickName");
			if (jsonobject.has("m_pTelephone"))
				m_pTelephone = jsonobject.getString("m_pTelephone");
			if (jsonobject.has("m_pEmail"))
				m_pEmail = jsonobject.getString("m_pEmail");
			if (jsonobject.has("m_pBirthday"))
				m_pBirthday = jsonobject.getString("m_pBirthday");
			if (jsonobject.has("m_pDescribe"))
				m_pDescribe = jsonobject.getString("m_pDescribe");
			if (jsonobject.has("m_pPortraitURL"))
				m_pPortraitURL = jsonobject.getString("m_pPortraitURL");
			if (jsonobject.has("m_pID"))
				m_pID = jsonobject.getString("m_pID");
			if (jsonobject.has("m_iIcon"))
				m_iIcon = jsonobject.getInt("m_iIcon");
			if (jsonobject.has("m_iSex"))
				m_iSex = jsonobject.getInt("m_iSex");
			
			// m_pID is read here even though Vcard.update does not copy it.
			Vcard vcard = new Vcard();
			vcard.m_pNickName = m_pNickName;
			vcard.m_pTelephone = m_pTelephone;
			vcard.m_pEmail = m_pEmail;
			vcard.m_pBirthday = m_pBirthday;
			vcard.m_pDescribe = m_pDescribe;
			vcard.m_pPortraitURL = m_pPortraitURL;
			vcard.m_pID = m_pID;
			vcard.m_iIcon = m_iIcon;
			vcard.m_iSex = m_iSex;
			return vcard;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * JSON字符串转化为自定义好友数组列表类
	 * @param pJsonStrList - 需要被转化的JSON字符串
	 * @return ArrayList<Friend> - 自定义好友数组列表类
	 */
	public ArrayList<Friend> jsonFriendList2FriendList(String pJsonStrList) {
		if (pJsonStrList == null)
			return null;
		JSONObject jsonobject;
		try {
			JSONTokener jsonParser = new JSONTokener(pJsonStrList);
			// 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
			// 如果此时的读取顺序不对，会抛出json.JSONExecption异常。
			jsonobject = (JSONObject) jsonParser.nextValue();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		JSONArray jsonArray = null;
		ArrayList<Friend> resultArray;
		// A missing key, or a friendList value that is not an array, leaves jsonArray null. The
		// method then returns null rather than an empty list. An empty array gives an empty list.
		if (jsonobject.has("friendList")){
			try {
				jsonArray = jsonobject.getJSONArray("friendList");
			} catch (JSONException e) {
				e.printStackTrace();
			}//名为friendList子数组
		}	
		if (jsonArray != null) {		
			int len = jsonArray.length();
			// The capacity is set to the element count, because exactly one entry is added per
			// element.
			resultArray = new ArrayList<Friend>(len);		
			for (int i = 0; i < len; i++){
				JSONObject newObj = null;
				try {
					// An element that is not an object fails the cast and leaves newObj null.
					// json2FriendObj(null) then returns null, so a null entry is kept at that
					// index. For example, [{...}, 5] gives a list of size 2 whose second item is
					// null.
					newObj = (JSONObject) jsonArray.get(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An element whose fields fail to parse also becomes a null entry rather than
				// being skipped, so list positions match array positions.
				resultArray.add(json2FriendObj(newObj));
			}
			return resultArray;
		} else {
			return null;
		}
	}

	/**
	 * JSON字符串转化为自定义群组数组列表类
	 * @param pJsonStrList - 需要被转化的JSON字符串
	 * @return ArrayList<Team> - 自定义群组数组列表类
	 */
	public ArrayList<Team> jsonTeamList2TeamList(String pJsonStrList) {
		if (pJsonStrList == null)
			return null;
		JSONObject jsonobject;
		try {
			JSONTokener jsonParser = new JSONTokener(pJsonStrList);
			// 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
			// 如果此时的读取顺序不对，会抛出json.JSONExecption异常。
			jsonobject = (JSONObject) jsonParser.nextValue();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		JSONArray jsonArray = null;
		ArrayList<Team> resultArray;
		// This follows the same wrapper rules as the friend list, under the teamList key. A
		// missing or non-array value returns null.
		if (jsonobject.has("teamList")){
			try {
				jsonArray = jsonobject.getJSONArray("teamList");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}	
		if (jsonArray != null) {		
			int len = jsonArray.length();
			resultArray = new ArrayList<Team>(len);		
			for (int i = 0; i < len; i++){
				JSONObject newObj = null;
				try {
					newObj = (JSONObject) jsonArray.get(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Null entries stand in for elements that are not objects or fail to parse, as in
				// the friend list.
				resultArray.add(json2TeamObj(newObj));
			}
			return resultArray;
		} else {
			return null;
		}
	}
	
	/**
	 * JSON字符串转化为自定义群组成员数组列表类
	 * @param pJsonStrList - 需要被转化的JSON字符串
	 * @return ArrayList<Friend> - 自定义群组成员数组列表类
	 */
	public ArrayList<Friend> jsonTeameeList2TeameeList(String pJsonStrList) {
		if (pJsonStrList == null)
			return null;
		JSONObject jsonobject;
		try {
			JSONTokener jsonParser = new JSONTokener(pJsonStrList);
			// 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
			// 如果此时的读取顺序不对，会抛出json.JSONExecption异常。
			jsonobject = (JSONObject) jsonParser.nextValue();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		JSONArray jsonArray = null;
		ArrayList<Friend> resultArray;
		// Members are stored as Friend objects and parsed with the same mapping as friendList
		// entries, including the m_right index and nested m_vCard.
		if (jsonobject.has("teameeList")){
			try {
				jsonArray = jsonobject.getJSONArray("teameeList");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}	
		if (jsonArray != null) {		
			int len = jsonArray.length();
			resultArray = new ArrayList<Friend>(len);		
			for (int i = 0; i < len; i++){
				JSONObject newObj = null;
				try {
					newObj = (JSONObject) jsonArray.get(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A failing member becomes a null entry at its own index.
				resultArray.add(json2FriendObj(newObj));
			}
			return resultArray;
		} else {
			return null;
		}
	}
}
