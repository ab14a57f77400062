package com.evleria.xmpp;

public class Team {
	/**
	 * Fields other than m_pID are package-private, so JsonTool in the same package fills them
	 * directly.
	 */
	String m_pName;
	int m_iNameLength;
	String m_pDescription;
	int m_iDescriptionLength;
	boolean m_bNeedPassword;
	boolean m_bIAmUser;
	boolean m_bIAmMgr;
	int m_iDesLon;
	int m_iDesLat;
	String m_pDestination;
	public String m_pID;
	
	/**
	 * 获取群组名称
	 * @return String - 群组名称
	 */
	public String getM_pName(){
		return m_pName;
	}
	
	/**
	 * 获取群组名称的字符个数
	 * @return int - 群组名称的字符个数
	 */
	public int getM_iNameLength(){
		return m_iNameLength;
	}
	
	/**
	 * 获取群组名称描述
	 * @return String - 群组名称描述
	 */
	public String getM_pDescription(){
		return m_pDescription;
	}
	
	/**
	 * 获取群组描述的字符个数
	 * @return int - 群组描述的字符个数
	 */
	public int getM_iDescriptionLength(){
		return m_iDescriptionLength;
	}
	
	/**
	 * 群组是否需要密码
	 * @return boolean - 是否需要密码，true则需要
	 */
	public boolean isM_bNeedPassword(){
		return m_bNeedPassword;
	}
	
	/**
	 * 自己是否是一个群组的成员
	 * @return boolean - true则是成员，否则不是
	 */
	public boolean isM_bIAmUser(){
		return m_bIAmUser;
	}
	
	/**
	 * 自己在群组中是否为管理员
	 * @return boolean - true则是管理员，否则不是
	 */
	public boolean isM_bIAmMgr(){
		return m_bIAmMgr;
	}
	
	/**
	 * 获取群组目的地的经度坐标
	 * @return int - 经度
	 */
	public int getM_iDesLon(){
		return m_iDesLon;
	}
	
	/**
	 * 获取群组目的地的纬度坐标
	 * @return int - 纬度
	 */
	public int getM_iDesLat(){
		return m_iDesLat;
	}
	
	/**
	 * 获取群组所定位到的目的地名称
	 * @return String - 目的地名称
	 */
	public String getM_pDestination(){
		return m_pDestination;
	}
	
	/**
	 * 更新当前群组信息
	 * @param pTeamTemp - 将要更新到的群组
	 */
	public void update(Team pTeamTemp) {
		// A null argument leaves this team unchanged. m_pID is not copied, so the team keeps its
		// identity.
		if (pTeamTemp != null) {
			m_bIAmMgr = pTeamTemp.m_bIAmMgr;
			m_bIAmUser = pTeamTemp.m_bIAmUser;
			m_bNeedPassword = pTeamTemp.m_bNeedPassword;
			m_iDescriptionLength = pTeamTemp.m_iDescriptionLength;
			m_iDesLat = pTeamTemp.m_iDesLat;
			m_iDesLon = pTeamTemp.m_iDesLon;
			m_iNameLength = pTeamTemp.m_iNameLength;
			m_pDescription = pTeamTemp.m_pDescription;
			m_pDestination = pTeamTemp.m_pDestination;
			m_pName = pTeamTemp.m_pName;
		}
	}
	
	/**
	 * 判断当前群组是否和目标群组相同
	 * @param pTeamTemp - 另一个群组
	 * @return boolean - 是否为同一个群组
	 */
	public boolean equals(Team pTeamTemp) {
		// Two teams are the same when their m_pID strings match, and all other fields are ignored.
		// This overloads equals(Object) rather than overriding it, so collections do not use it.
		return (pTeamTemp != null) && (m_pID.equals(pTeamTemp.m_pID));
	}
}
