package com.evleria.xmpp;

public class Vcard {
	/**
	 * Fields are package-private, and JsonTool in the same package fills them directly. m_pID has
	 * no getter.
	 */
	int m_iIcon;
	String m_pNickName;
	int m_iSex;
	String m_pTelephone;
	String m_pEmail;
	String m_pBirthday;
	String m_pDescribe;
	String m_pPortraitURL;
	String m_pID;
	
	/**
	 * 获取好友头像图标
	 * @return int - 图标ID
	 */
	public int getM_iIcon() {
		return m_iIcon;
	}
	
	/**
	 * 获取好友昵称
	 * @return String - 好友昵称
	 */
	public String getM_pNickName() {
		return m_pNickName;
	}
	
	/**
	 * 获取好友性别
	 * @return int - 好友性别
	 */
	public int getM_iSex() {
		return m_iSex;
	}
	
	/**
	 * 获取好友电话
	 * @return String - 好友电话
	 */
	public String getM_pTelephone() {
		return m_pTelephone;
	}
	
	/**
	 * 获取好友邮箱
	 * @return String - 好友邮箱
	 */
	public String getM_pEmail() {
		return m_pEmail;
	}
	
	/**
	 * 获取好友生日
	 * @return String - 好友生日
	 */
	public String getM_pBirthday() {
		return m_pBirthday;
	}
	
	/**
	 * 获取好友描述
	 * @return String - 好友描述
	 */
	public String getM_pDescribe() {
		return m_pDescribe;
	}
	
	/**
	 * 获取好友头像的URL
	 * @return String - 好友头像的URL
	 */
	public String getM_pPortraitURL() {
		return m_pPortraitURL;
	}
	
	/**
	 * 更新当前Vcard的信息
	 * @param pVcardTemp - 更新到的名片实例
	 */
	public void update(Vcard pVcardTemp) {
		// A null argument leaves this card unchanged. m_pID is not copied, so the card keeps its
		// identity.
		if (pVcardTemp != null) {
			m_iIcon = pVcardTemp.m_iIcon;
			m_iSex = pVcardTemp.m_iSex;
			m_pBirthday = pVcardTemp.m_pBirthday;
			m_pDescribe = pVcardTemp.m_pDescribe;
			m_pEmail = pVcardTemp.m_pEmail;
			m_pNickName = pVcardTemp.m_pNickName;
			m_pPortraitURL = pVcardTemp.m_pPortraitURL;
			m_pTelephone = pVcardTemp.m_pTelephone;
		}	
	}
}
