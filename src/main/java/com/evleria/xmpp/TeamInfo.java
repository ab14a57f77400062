package com.evleria.xmpp;

public class TeamInfo {
	/**
	 * Fields are package-private, and JsonTool in the same package fills them directly. The class
	 * has no setters.
	 */
	String m_pName;
	/**
	 * The length fields hold the number sent in the JSON and are not computed from the strings, so
	 * they can disagree with them.
	 */
	int m_iNameLength;
	String m_pDescription;
	int m_iDescriptionLength;
	boolean m_bNeedPassword;
	String m_pDestination;
	int m_iDestinationLength;
	String m_pCreateDate;
	int m_iOccupants;
	String m_pOwner;
	int m_iOwnerLength;
	
	/**
	 * 获取群组名称
	 * @return String - 群组名称
	 */
	public String getM_pName() {
		return m_pName;
	}
	
	/**
	 * 获取群组名称的字符个数
	 * @return int - 群组名称的字符个数
	 */
	public int getM_iNameLength() {
		return m_iNameLength;
	}
	
	/**
	 * 获取群组描述
	 * @return String - 群组描述
	 */
	public String getM_pDescription() {
		return m_pDescription;
	}
	
	/**
	 * 获取群组描述的字符个数
	 * @return int - 群组描述的字符个数
	 */
	public int getM_iDescriptionLength() {
		return m_iDescriptionLength;
	}

	/**
	 * 群组是否需要密码
	 * @return boolean - 是否需要密码，true则需要
	 */
	public boolean isM_bNeedPassword() {
		return m_bNeedPassword;
	}

	/**
	 * 获取群组目的地名称
	 * @return String - 群组目的地名称
	 */
	public String getM_pDestination() {
		return m_pDestination;
	}

	/**
	 * 获取群组目的地名称的字符个数
	 * @return int - 群组目的地的字符个数
	 */
	public int getM_iDestinationLength() {
		return m_iDestinationLength;
	}

	/**
	 * 获取群组的创建日期
	 * @return String - 群组的创建日期
	 */
	public String getM_pCreateDate() {
		return m_pCreateDate;
	}

	/**
	 * 获取群组当前的成员个数
	 * @return int - 群组当前的成员个数
	 */
	public int getM_iOccupants() {
		return m_iOccupants;
	}

	/**
	 * 获取群组的拥有者的名称
	 * @return String - 群组拥有者名称
	 */
	public String getM_pOwner() {
		return m_pOwner;
	}

	/**
	 * 获取群组拥有者名称的字符个数
	 * @return int - 群组拥有者名称的字符个数
	 */
	public int getM_iOwnerLength() {
		return m_iOwnerLength;
	}
}
