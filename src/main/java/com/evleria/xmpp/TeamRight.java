package com.evleria.xmpp;

/**
 * 用户在群组中的角色
 */
public enum TeamRight{
	/**
	 * 无权限，不在群组中
	 */
	Right_None,
	/**
	 * 管理员
	 */
	Right_Admin,
	/**
	 * 拥有者
	 */
	Right_Owner,
	/**
	 * 普通成员
	 */
	Right_Member,
	/**
	 * 已经被踢出群组
	 */
	Right_Outcast
}
