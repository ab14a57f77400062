/*
 * Static, process-wide registry for group chat state: joined MultiUserChat rooms keyed by name,
 * the room currently in view, per-room message queues, text and article caches, and a list of
 * share items. release leaves every registered room through the IM client, records each room's
 * leave time in the chat preferences, then sets the queues and the share list to null and empties
 * the room map. loadShareItems rebuilds the share list from the chat controller's map and
 * recreates it first when release has nulled it. Anything else that reads messageQueues or
 * shareItems after release must handle null.
 */
package unnamed;

import android.content.SharedPreferences;
import android.text.SpannableString;

import com.evleria.NaviManager;
import com.evleria.base.EnaviAplication;
import com.evleria.chat.util.ChatHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smackx.muc.MultiUserChat;

public class ChatRoomManager {// 群聊管理
	/**
	 * 群的聊天实例
	 * */
	public static ConcurrentHashMap<String, MultiUserChat> chatRooms = new ConcurrentHashMap<String, MultiUserChat>();
	/**
	 * 群的分享消息
	 * */
	public static ArrayList<ShareItem> shareItems = new ArrayList<ShareItem>();
	public static ConcurrentHashMap<String, Boolean> joinedFlags = new ConcurrentHashMap<String, Boolean>();
	/**
	 * 当前聊天的对象
	 * */
	private static MultiUserChat currentRoom;
	/**
	 * Keyed by room; release sets it to null rather than clearing it.
	 */
	public static ConcurrentHashMap<String, Vector<ChatContact>> messageQueues = new ConcurrentHashMap<String, Vector<ChatContact>>();
	/**
	 * 文字缓存
	 * */
	public static ConcurrentHashMap<String, SpannableString> textCache = new ConcurrentHashMap<String, SpannableString>();
	public static ConcurrentHashMap<String, ShareArticle> articleMap = new ConcurrentHashMap<String, ShareArticle>();

	/**
	 * 设置当前聊天的对象
	 * */
	public static void setCurrentRoom(MultiUserChat chat) {
		currentRoom = chat;
	}

	/**
	 * 获取当前聊天的对象
	 * */
	public static MultiUserChat getCurrentRoom() {
		return currentRoom;
	}

	/**
	 * 设置当前聊天的对象 " 为null "
	 * */
	public static void clearCurrentRoom() {
		currentRoom = null;
	}

	public static void release() {
		if (chatRooms != null) {
			Iterator<Map.Entry<String, MultiUserChat>> iter = chatRooms
					.entrySet().iterator();
			SharedPreferences preferences = NaviManager.getInstance()
					.getChatController().getPreferences();
			SharedPreferences.Editor editor = preferences.edit();
			while (iter.hasNext()) {
				Map.Entry<String, MultiUserChat> entry = iter.next();
				if (entry.getKey() != null) {
					MultiUserChat multiUserChat = entry.getValue();
					if (multiUserChat != null) {
						EnaviAplication app = (EnaviAplication) NaviManager
								.getInstance().getContext()
								.getApplicationContext();
						if (app.getChatService() == null)
							return;
						NaviManager.getInstance().getChatController()
								.getImService().getImClient()
								.leaveRoom(multiUserChat);
						// Stores the current time under "lasttime" followed by the room address,
						// one preference entry per room left.
						editor.putLong("lasttime"
								+ multiUserChat.getRoom(),
								System.currentTimeMillis());
					}
				}
			}
			// A single commit writes all the leave times together after the loop.
			editor.commit();
		}
		messageQueues = null;
		shareItems = null;
		if (chatRooms != null) {
			chatRooms.clear();
		}
	}

	public static void loadShareItems() {
		if (shareItems == null)
			shareItems = new ArrayList<ShareItem>();
		// Cleared before filling so repeated calls do not duplicate entries.
		shareItems.clear();

		Map<String, Object> items = NaviManager.getInstance()
				.getChatController().getShareItemMap();
		for (Map.Entry<String, Object> entry : items.entrySet()) {
			String id = entry.getKey();
			// Items whose id is already in articleMap are left out of the list.
			if (articleMap.containsKey(id)) {
				continue;// 跳过 articleMap 中已有的项
			}
			// Values are cast to ShareItem; a value of any other type throws ClassCastException.
			ShareItem item = (ShareItem) entry.getValue();
			// An item missing its link or thumbnail is replaced by what ChatHelper.fixGroupInfo
			// returns before the checks below.
			if (item.link == null || item.thumb == null) {
				item = ChatHelper.fixGroupInfo(item);
			}
			// Only unlocked items with a non-empty title are listed; getTitle may also split a "*"
			// suffix off the title at this point.
			if (item.getTitle() != null && !"".equals(item.getTitle())
					&& !item.locked) {
				shareItems.add(item);
			}
		}
	}
}
