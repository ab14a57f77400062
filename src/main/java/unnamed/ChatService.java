package unnamed;

import org.jivesoftware.smack.packet.Message;

/**
 * 通道服务接口
 * 
 */
public interface ChatService {
	/**
	 * 登录
	 * 
	 * @throws ChatCauseException
	 */
	public boolean login(String account,String pwd) 
			throws ChatCauseException;
	/**
     * 是否已登录
     */
    public boolean isLoggedIn();
    /**
     * 断开连接
     */
    public void sendOnlinePresence();
    /**
     * 重连
     */
    public void reconnect();
	/**
	 * 加入群组
	 * 
	 * @param groupCode
	 * 群组ID
	 * @param groupName
	 * 群组名称
	 * 
	 * @throws ChatCauseException
	 */
	public boolean joinGroup(String groupCode,String groupName) throws ChatCauseException;
	
	/**
	 * 是否在线
	 */
	public
	boolean isOnline(String chatId) throws ChatCauseException;
	/**
	 * 发送消息
	 */
	public
	void sendMessage(String to,String content,String threadId) throws ChatCauseException;
	
	/**
	 * Turns notifications for the given jid on or off.
	 */
	public
	boolean setNotifyEnabled(String jid,boolean enable);
	
	/**
	 * 删除好友或群组
	 */
	public boolean deleteChat(String account);
	
	/**
	 * 查看是否在群组中
	 */
	public boolean isJoined(String groupName);
	
	/**
	 * 发送消息包
	 */
	public boolean sendMessagePacket(String to,Message message,int type);
	/**
	 * 发送获取状态IQ
	 */
	public String queryStatus(String from);
	
	/**
	 * Whether the chat session is up: connected and signed in. Unlike isLoggedIn it does not look at
	 * the network.
	 */
	public
	boolean isConnected();
}
