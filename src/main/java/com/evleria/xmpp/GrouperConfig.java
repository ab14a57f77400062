/*
 * Grouper reads this flag once at class load to choose its native library.
 */
package com.evleria.xmpp;

public class GrouperConfig {
	private static boolean m_bIsUser = false;
	public static void setLibType(boolean isUser){
		m_bIsUser = isUser;
	}
	public static boolean isUsr(){
		return m_bIsUser;
	}
}
