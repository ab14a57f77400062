package com.evleria.xmpp;

/**
 * Grouper calls these from its static callbacks with cached instances, so a repeated id gives the
 * same object. team and friend may be null. resdata is a list, Team, Vcard, team info object or
 * null, depending on the result type.
 */
public interface GrouperDataObserver {
	/**
	 * 消息回调函数
	 * @param msg			消息内容
	 * @param team	消息所属的群组
	 * @param friend	消息相关的好友
	 * @note team为空时表示好友消息，否则是组消息
	 */
	public void Grouper_MsgObserver(String msg, Team team, Friend friend);
	/**
	 * 数据发生变化回调函数
	 * @param changeCode	数据变化类型代码
	 * @param team	数据变更的群组
	 * @param friend	数据变更的好友或群成员
	 * @note team为空时表示好友状态变化
	 */
	public void Grouper_DataObserver(int changeCode, Team team, Friend friend);
	/**
	 * 异步操作结果回调函数
	 * @param opcode	功能号
	 * @param rescode	 结果码
	 * @param resdata	 结果
	 */
	public void Grouper_OpResObserver(int opcode, int rescode, Object resdata);
}
