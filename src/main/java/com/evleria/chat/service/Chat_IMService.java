/*
 * Runs as a bound and started Android service that owns the chat client and chat database,
 * reconnects a stored account, and posts or cancels status-bar notifications for incoming chat
 * messages. onCreate registers the service with NaviManager and calls initServices, which creates
 * the database and client and schedules a reconnect when stored credentials exist. Later callers
 * reach the client through getImClient or its two aliases. showNotification records each message
 * in UnreadManager's unread map and posts a notification under an id cached per sender in
 * notificationIds. cancelNotificationsFor removes those ids and resumes the map's scrolling text
 * once the cache is empty.
 */
package com.evleria.chat.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.map.MapNaviState;
import com.evleria.chat.db.ChatDataManager;
import com.evleria.chat.util.ChatConfig;
import com.evleria.chat.util.ChatHelper;
import com.evleria.chat.util.UnreadManager;
import com.evleria.enavi.Act.APIMain;

import java.util.HashMap;

import org.jivesoftware.smack.packet.Message;

import unnamed.ChatConnectionManager;
import unnamed.ChatRoomManager;
import unnamed.IMMessage;
import unnamed.NamedList;
import unnamed.UserInfo;
import unnamed.UserInfoStore;

@SuppressWarnings("deprecation")
public class Chat_IMService extends Service {
	/**
	 * onBind returns this binder, so every bound client gets the same LocalBinder and, through
	 * getService, this same service instance.
	 */
	private LocalBinder binder = new LocalBinder();
	/**
	 * Intent action that onStartCommand answers by calling stopSelf.
	 */
	public static final String ACTION_STOP_SELF = "STOPSELF";
	private ChatConnectionManager imClient;
	public ChatDataManager chatDb;
	
	// 标识
	HashMap<String, Integer> notificationIds = new HashMap<String, Integer>();
	// 最后一个通知标识
	int lastNotificationId = 1;
	// 当前通知个数
	int notificationCount = 0;

	// 获取公共设置
	SharedPreferences preferences = NaviManager.getInstance().getChatController()
			.getPreferences();
	
	/**
	 * A new instance starts with no cached notification ids. It registers itself with NaviManager
	 * before super.onCreate(), then sets up its database and chat client.
	 */
	@Override
	public void onCreate() {
		// 初始化的时候需要清空一次标识
		notificationIds.clear();
		NaviManager.getInstance().setChatService(this);
		super.onCreate();
		initServices();
	}
	/**
	 * 控制chat后台job信息
	 * */
	public void initServices() {
		// Runs before onStartCommand or sendMessage, which reach the client through getImClient. getImClient
		// is the only path that creates the client on demand.
		chatDb = new ChatDataManager(this);
		imClient = new ChatConnectionManager(this);
		// reconnectIfLoggedIn reads the imClient field directly rather than through getImClient,
		// so it must run after the client is assigned on the line above.
		reconnectIfLoggedIn();
	}
	/**
	 * A Looper is prepared on the calling thread if it has none, so a background caller has one
	 * before the client is built or used. The client is then created lazily when releaseImClient
	 * has cleared it.
	 */
	public ChatConnectionManager getImClient() {
		if (Looper.myLooper() == null) {
            Looper.prepare();
        }
		if(imClient == null){
			imClient = new ChatConnectionManager(this);
		}
		return imClient;
	}
	// the names other callers use for getImClient
	public ChatConnectionManager getConnection() {
		return getImClient();
	}
	public ChatConnectionManager getClient() {
		return getImClient();
	}
	/**
	 * Only drops the reference. The next getImClient call builds a fresh ChatConnectionManager,
	 * but reconnectIfLoggedIn needs the field set and does not recreate it.
	 */
	public void releaseImClient(){
		this.imClient = null;
	}
	/**
	 * Takes the user from RecordManager and, if its MDN is empty, falls back to the copy saved in
	 * UserInfoStore, giving up when that is also missing or empty. Nothing happens when
	 * RecordManager has no user at all.
	 */
	public void reconnectIfLoggedIn() {
		UserInfo userInfo = NaviManager.getInstance().getRecordManager().getUserInfo();
		if(userInfo !=null){
			if(TextUtils.isEmpty(userInfo.getMdn())){
				userInfo = UserInfoStore.getInstance(NaviManager.getInstance().getContext()).loadUserInfo();
				if(userInfo == null || TextUtils.isEmpty(userInfo.getMdn())){
					return;
				}
			}
			// The MDN and password are written into ChatConfig's global state before being read
			// back. Other readers of ChatConfig therefore see this account even when the password
			// is empty and no reconnect is scheduled.
			ChatConfig.setCurrentAccount(userInfo.getMdn());
			ChatConfig.DEFAULT_ACCOUNT_NAME = userInfo.getPassword();
			String userId = ChatConfig.getCurrentAccount();
			String passWord = ChatConfig.DEFAULT_ACCOUNT_NAME;
			
		if (!TextUtils.isEmpty(userId)
				&& !TextUtils.isEmpty(passWord)) {
				// Any exception from scheduling is printed and swallowed, so a failed reconnect
				// never aborts onCreate.
				try {
					imClient.scheduleReconnect(5);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A connectivity-change action schedules a reconnect with argument 100, and a STOPSELF
		// action stops the service. Any other action, including the boot action from
		// NewMessageBroadcastReceiver, is ignored.
		String action = intent.getAction();
		if (action != null) {
			// 网络变化
			if (TextUtils.equals(action,
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				// Goes through getImClient, so a client cleared by releaseImClient is recreated
				// before the reconnect is scheduled.
				getImClient().scheduleReconnect(100);
			} else if (TextUtils.equals(action, ACTION_STOP_SELF)) {
				stopSelf();
			}
		}
		// START_REDELIVER_INTENT makes the system restart the service with the last delivered
		// intent if it is killed before finishing.
		return START_REDELIVER_INTENT;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return this.binder;
	}

	@Override
	public void onDestroy() {
		// Only the database reference is dropped; the imClient field is left as it is.
		chatDb = null;
		super.onDestroy();
	}

	/**
	 * Lets components in the same process that bind through onBind call this service's public
	 * methods directly.
	 */
	public class LocalBinder extends Binder {
		public Chat_IMService getService() {
			return Chat_IMService.this;
		}
	}

	// --------------------------------------
	// service methods that are called by UI
	// 发消息
	public boolean sendMessage(String to, Message msg, int mtype) {
		// Delegates to the client's sendMessagePacket and passes its boolean result back
		// unchanged.
		return getImClient().sendMessagePacket(to, msg, mtype);
	}

	// 通知
	/**
	 * @param msgType 消息类型
	 * @return 通知标识
	 */
	public int showNotification(String from, String title, String message,
			int msgType) {

		// 暂停离线任务
		if (NaviManager.getInstance().getMapActivity() != null
				&& NaviManager.getInstance().getMapActivity().mapPanels != null
				&& NaviManager.getInstance().getMapActivity().mapPanels
						.getAutoInfoPanel().getTextView() != null) {
			// The map's scrolling info text is paused on every call, even when message is null.
			// cancelNotificationsFor resumes it once no cached ids remain.
			NaviManager.getInstance().getMapActivity().mapPanels.getAutoInfoPanel().getTextView().pause();
		}
		// A null message returns 0 after the text has been paused and before the unread map is
		// touched. Real ids are never 0: lastNotificationId starts at 1 and is incremented before
		// use, and invitations use 100.
		if (message == null) {
			return 0;
		}
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		// 是否需要声音提醒
		boolean showInformation = true;
		// Types 3 and 5 share one unread entry under "INVIATE". Every other type is keyed by the
		// sender.
		String key = from;
		if(msgType == 3 || msgType == 5){
			key = "INVIATE";
		}
				
		// Sound is suppressed when the chat preference PUBLIC_CAR_NOTICE is 2 and the sender is in
		// ChatRoomManager.articleMap, or when the key already has unread items. As a result, only
		// the first unread message for a key can ring.
		NamedList ms = (NamedList)UnreadManager.getInstance().getUnreadMap().get(key);
		//  有未读阅消息
		if((preferences.getInt("PUBLIC_CAR_NOTICE", 0) == 2
				&& (ChatRoomManager.articleMap.containsKey(from)))
		|| (ms != null && ms.getItems().size() > 0)){
			showInformation = false;
		}
		
		// Each call appends the current time to the key's unread list, so the list size counts
		// notifications. A new list is named after the sender even when it is stored under the
		// shared invitation key.
		if(ms!= null ){
			ms.getItems().add(""+System.currentTimeMillis());
		}else{
			ms = new NamedList();
			ms.setName(from);
			ms.getItems().add(""+System.currentTimeMillis());
			//插入到消息
			UnreadManager.getInstance().getUnreadMap().put(key, ms);
		}
		UnreadManager.getInstance().scheduleSave(100);

		
		// The ticker and body use only the text before the first '@'. For example, "hi@x" becomes
		// "hi", while a message with no '@' is used whole.
		String tickerText = message.split("@", -1)[0];
		// 使用当前时间戳创建一个Notification实例
		long when = System.currentTimeMillis();
		Notification n = new Notification(R.drawable.app_icon, tickerText, when);

		// 如果设置可响铃
		if (showInformation && (MapNaviState.getState() & 0x10L) <= 0
				&& (MapNaviState.getState() & 0x80L) <= 0
				&& (MapNaviState.getState() & 0x100L) <= 0
				&& (MapNaviState.getState() & 0x400L) <= 0) {
			// 使用默认的通知声音
			n.defaults = Notification.DEFAULT_SOUND;
		}
		// Assigned after defaults, so tapping the notification removes it.
		n.flags = Notification.FLAG_AUTO_CANCEL;
		
		String contentText = message.split("@", -1)[0];
		Intent intent = new Intent(this,
			   APIMain.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		
		RemoteViews contentView = new RemoteViews(NaviManager.getInstance().getContext()
				.getPackageName(), R.layout.ui_custom_notification);
		
		contentView.setImageViewResource(R.id.image, R.drawable.app_icon);
		contentView.setTextViewText(R.id.title, "示例应用");
		contentView.setTextViewText(R.id.text, contentText);
		n.contentView = contentView;
		
		// Incremented on every non-null call and used as the PendingIntent request code. Two
		// notifications with the same action and target thus get separate PendingIntents, and
		// FLAG_UPDATE_CURRENT does not overwrite the extras of an older one.
		notificationCount++;

		// 当点击消息时就如同你点击了通知栏中的"清除"一般,这样就可以清除该消息了
		// 延迟意向，当事件发生时执行动作
		// 设置PendingIntent
		if(msgType == 1 || msgType == 5){
			// Types 1 and 5 open chat page 3 marked BYNOTICE; type 2 adds chatType 2 and type 6
			// adds chatType 3. Types 3 and 4 open page 7 under CHAT_INVIDATE_ACTION. Any other
			// type gets no action and no nested bundle.
			intent.setAction("CHAT_ACTION");
			Bundle bundle = new Bundle();
			bundle.putInt("id_pagetype", 3);
			bundle.putString("pagetitle_params", title);
			bundle.putString("CHATTO", from);
			bundle.putBoolean("BYNOTICE", true);
			intent.putExtra("CHAT_ACTION__PARAMS", bundle);
		}else if(msgType == 2){
			intent.setAction("CHAT_ACTION");
			Bundle bundle = new Bundle();
			
			bundle.putInt("chatType", 2);
			bundle.putInt("id_pagetype", 3);
			bundle.putString("pagetitle_params", title);
			bundle.putString("CHATTO", from);
			intent.putExtra("CHAT_ACTION__PARAMS", bundle);
		}else if(msgType == 3 || msgType == 4){
			intent.setAction("CHAT_INVIDATE_ACTION");
			Bundle bundle = new Bundle();
			bundle.putInt("id_pagetype", 7);
			bundle.putString("pagetitle_params", "验证消息");
			intent.putExtra("CHAT_ACTION__PARAMS", bundle);
		}else if(msgType == 6){
			intent.setAction("CHAT_ACTION");
			Bundle bundle = new Bundle();
			bundle.putInt("chatType", 3);
			bundle.putInt("id_pagetype", 3);
			bundle.putString("pagetitle_params", title);
			bundle.putString("CHATTO", from);
			intent.putExtra("CHAT_ACTION__PARAMS", bundle);
		}
		
		// The "code" extra is added for every type, next to the nested CHAT_ACTION__PARAMS bundle.
		Bundle bundle = new Bundle();
		bundle.putInt("code", 18);
		intent.putExtras(bundle);
		PendingIntent contentIntent = PendingIntent.getActivity(this,
				notificationCount,
				// 如果该PendingIntent已经存在了就不会创建一个新的
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		n.contentIntent = contentIntent;
		

		HashMap<String, Object> messageMap = NaviManager.getInstance()
				.getChatController().getMessageMap();
		if (messageMap != null) {
			IMMessage im = (IMMessage) messageMap.get(from);
		}
		
		int notificationId;

		// Types 3 and 5 always use the fixed id 100, so a new invitation replaces the previous
		// one. A disabled IMMessage is also stored under "INVIATE" in the chat controller's
		// message map.
		if (msgType == 3 || msgType == 5) {
			nm.notify(100, n);
			notificationIds.put("INVIATE", 100);
			notificationId = 100;
			IMMessage im = new IMMessage();
			im.setEnabled(false);
			if(messageMap!=null){
				messageMap.put("INVIATE", im);
			}
		} else {
			// For a sender that already has a cached id, the notification is re-posted under that
			// id, so it replaces the sender's earlier one. Type 4 posts nothing here but still
			// returns the cached id.
			if (notificationIds.containsKey(from)) {
				Integer oldId = notificationIds.get(from);
				notificationId = oldId;

				if (msgType == 2) {
					nm.notify(notificationId, n);
				} else if (msgType == 6) {
					// This reads PUBLIC_CAR_NOTICE from the "GROUP" preferences, not from the chat
					// preferences field used above. A value of 2 posts the notification, 0 or 1
					// cancels it, and any other value does nothing.
					int publicCarNotice = NaviManager.getInstance().getContext()
							.getSharedPreferences("GROUP", 0).getInt(
									"PUBLIC_CAR_NOTICE", 0);
					if (publicCarNotice == 2) {
						// 通知
						nm.notify(notificationId, n);
					} else if (publicCarNotice == 1 || publicCarNotice == 0) {
						// 移除
						cancelNotification(notificationId);
					}
				}else if(msgType == 1 || msgType == 5){
					nm.notify(notificationId, n);
				}
			} else {
				// The id is incremented before any branch, so it is consumed even when nothing is
				// posted. For example, the first call moves it from 1 to 2.
				lastNotificationId++;
				if (msgType == 2) {
					nm.notify(lastNotificationId, n);
					notificationIds.put(from, lastNotificationId);
				} else if (msgType == 6) {
					// 获取cars room notice 配置信息
					int publicCarNotice = NaviManager.getInstance().getContext()
							.getSharedPreferences("GROUP", 0).getInt(
									"PUBLIC_CAR_NOTICE", 0);
					if (publicCarNotice == 2) {
						// 通知
						nm.notify(lastNotificationId, n);
						// Only ids that were actually posted are cached. A cancelled type-6 id is
						// still returned but is never stored.
						notificationIds.put(from, lastNotificationId);
					} else if (publicCarNotice == 1 || publicCarNotice == 0) {
						// 移除
						cancelNotification(lastNotificationId);
					}
				}else if(msgType == 1 || msgType == 5){
					nm.notify(lastNotificationId, n);
					notificationIds.put(from, lastNotificationId);
				}
				notificationId = lastNotificationId;

			}
		}
		// Callers receive 100 for invitations, the cached or new per-sender id otherwise, and 0
		// only for a null message.
		return notificationId;
	}

	public void cancelNotification(int id) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(id);
	}

	/**
	 * A null sender returns at once. Otherwise the method cancels the id held in the IMMessage's
	 * level for that sender, then the cached per-sender id, and removes the cache entry.
	 */
	public void cancelNotificationsFor(String from) {
		if (from == null)
			return;

		HashMap<String, Object> messageMap = NaviManager.getInstance()
				.getChatController().getMessageMap();
		if (messageMap != null) {
			IMMessage im = (IMMessage) messageMap.get(from);
			if (im != null) {
				cancelNotification(im.level);
			}
		}
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationIds.containsKey(from)) {
			// 取消通知
			Integer id = notificationIds.get(from);
			nm.cancel(id);

			// 移除缓存
			notificationIds.remove(from);
		}

		// 清除邀请的不需要from
		if (from.equals("INVIATE")) {
			if (messageMap != null) {
				messageMap.remove("INVIATE");
			}
			// The entry for this key was removed just above, so get returns null here and id 100
			// is always cancelled for "INVIATE".
			if (notificationIds.get(from) == null)
				nm.cancel(100);
		}

		// 如果不存在
		if (notificationIds.size() == 0) {
			if (from.equals("INVIATE") && messageMap != null) {
				messageMap.remove("INVIATE");
			}
			// Once no cached ids remain, the syncing flag is cleared and the scrolling text paused
			// in showNotification is resumed.
			ChatHelper.syncing = false;
			// 如果没有任何通知启动离线任务
			if (NaviManager.getInstance().getMapActivity() != null
					&& NaviManager.getInstance().getMapActivity().mapPanels != null
					&& NaviManager.getInstance().getMapActivity().mapPanels
							.getAutoInfoPanel().getTextView() != null) {
				NaviManager.getInstance().getMapActivity().mapPanels
						.getAutoInfoPanel().getTextView().resume();
			}

		}

	}
	
	/**
	 * Returns the live map, so changes a caller makes affect which ids cancelNotificationsFor
	 * later finds.
	 */
	public HashMap<String, Integer> getNotificationIds(){
		return notificationIds;
	}
}
