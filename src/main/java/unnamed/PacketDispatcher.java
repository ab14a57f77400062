/*
 * Routes each incoming XMPP packet from Smack to the chat UI, the local database and system
 * notifications. A chat message is filtered and turned into an IMMessage. Special group traffic
 * (announcements, shared positions, position requests) is handled apart; any other message is
 * posted to the open chat page through the chat controller's Handler or shown as a notification,
 * then stored in the recent-messages map and usually in history. Presence packets drive the friend
 * list and the join and leave notices for group chats, and IQ packets only refresh the ping
 * timestamp. Asynchronous vCard and room-info fetches report back through uiHandler.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evleria.NaviManager;
import com.evleria.base.EnaviAplication;
import com.evleria.chat.activity.Chat_MainActivity;
import com.evleria.chat.service.Chat_IMService;
import com.evleria.chat.util.ChatConfig;
import com.evleria.chat.util.ChatHelper;
import com.evleria.integral.ThreadAddIntegralData;
import com.evleria.pubobj.PoiBase;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

public class PacketDispatcher implements PacketListener{

	/**
	 * Source of chatDb, the IM client and showNotification; the branches below dereference it
	 * without a null check.
	 */
	Chat_IMService imService;
	public PacketDispatcher(Chat_IMService imService){
		this.imService = imService;
	}

	/**
	 * Dispatches on the packet's runtime type. Packets that are not a Message, Presence or IQ fall
	 * through untouched.
	 */
	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof org.jivesoftware.smack.packet.Message) {// message
			org.jivesoftware.smack.packet.Message msg = (org.jivesoftware.smack.packet.Message) packet;
			// Drops messages with no body, bodies equal to the literal text "null", error-type
			// messages and anything from one fixed sender address.
			if (msg != null && msg.getBody() != null && !msg.getBody().equals("null") && !msg.getType().equals(org.jivesoftware.smack.packet.Message.Type.error) 
					&& !packet.getFrom().equals("openfire.chat.example")) {
					Object property = msg.getProperty("msg_property");
					// A msg_property equal to one of reservedKeys skips the message entirely. An
					// absent property counts as not reserved, and the cast assumes the property is
					// a String.
					if(property!=null ? isNotReserved((String)property): true){
					boolean add = true;
					IMMessage imMsg = new IMMessage();
					// The sender's TIME property, when present, becomes the stored timestamp;
					// otherwise the local clock is used.
					if (msg.getProperty("TIME")!=null) {
						imMsg.setData(msg.getProperty("TIME")+ "");
					}else{
						imMsg.setData(System.currentTimeMillis() + "");
					}
					// Bare chat address with the resource after '/' removed, e.g. "room@host/nick"
					// gives "room@host".
					String chatToReal = msg.getFrom().split("\\/")[0];// chat to
					// count doubles as the chat kind: 2 for group chat and 1 for every other type.
					// Later branches test it instead of the message type.
					if (msg.getType().equals(org.jivesoftware.smack.packet.Message.Type.groupchat)) {
						imMsg.count = 2;
					} else {
						imMsg.count = 1;
					}
					String chatToInfo = msg.getFrom().split("\\/")[0];// chat to
					// In a group chat the resource part names the sender. A message with no
					// resource is dropped, as is one whose resource ends in the self suffix.
					if(imMsg.count==2){
						String[] fromParts = msg.getFrom().split("\\/");
						if(fromParts.length<2){
							return;
						}
						chatToInfo = fromParts[1];
						if(chatToInfo.endsWith(ChatConfig.getSelfSuffix())){
							return;
						}
					}
					// Normalizes the sender to a full id by appending the JID suffix when it is
					// missing; ids that already contain it stay as they are.
					if (chatToInfo != null && !chatToInfo.contains(ChatConfig.getJidSuffix())) {
						chatToInfo = chatToInfo + ChatConfig.getJidSuffix();
					}
					String content = msg.getBody();
					Bundle bundle;
					// A group body that starts with pg_msg and contains '#' is an announcement. It
					// is posted to the chat page with priority 5, saved under the fixed key
					// "pg_msg" and kept out of the normal path below.
					if (imMsg.count==2 && content!=null && content.contains("#") && content.startsWith("pg_msg")) {
						bundle = new Bundle();
						imMsg.setKey("\u516c\u544a\u4fe1\u606f");
						imMsg.setText("pg_msg");
						imMsg.setSubtitle(content);
						imMsg.setUrl("pg_msg");
						imMsg.setTime("pg_msg");
						imMsg.setIcon(msg.getPacketID());
						imMsg.priority =5;
						// These bundle keys, together with what = 1, form the layout the chat
						// controller's Handler receives. The same layout is built in three other
						// places in this file.
						bundle.putParcelable("chatdmessage_params", imMsg);
						bundle.putBoolean("isAddToHistory", false);
						int fromPage = 3;//chat page
						bundle.putInt("id_pagetype", fromPage);
						bundle.putString("CHATTO", chatToReal);
						bundle.putString("pagetitle_params",chatToReal);
						Message msgOut = new Message();
						msgOut.setData(bundle);
						msgOut.what =1;
						NaviManager.getInstance().getChatController().getHandler().sendMessage(msgOut);
						// Saved here because the return below skips the history write at the end
						// of the normal path.
						imService.chatDb.saveMessage("pg_msg", chatToReal, imMsg, imMsg.getData(), msg.getPacketID());
						return;
					}
					
					// Group position share: the GROUP_POI_ACTION text must contain '*' and is
					// split by ChatHelper.parseFiveParts into two integers for a new PoiBase, then
					// a note, a label text and a chat id.
					Object groupAction = msg.getProperty(ChatConfig.GROUP_POI_ACTION);
					if (imMsg.count==2 && groupAction != null) {
						String action = (String)groupAction;
						if(action.contains("*")){
							String[] contents  = ChatHelper.parseFiveParts(action);
							if(contents!=null &&contents.length==5){
								// Only rooms already present in the controller's share items are
								// updated. The member is keyed by the normalized sender id and is
								// created the first time it is seen.
								ShareItem shareItem = (ShareItem)NaviManager.getInstance().getChatController().getShareItems().get(chatToReal);
								if(shareItem!=null){
									ChatContact member = shareItem.contacts.get(chatToInfo);
									if(member==null){
										member= new ChatContact();
									}
									PoiBase poi;
									// If either of the first two fields is not a number, the whole
									// update is abandoned, leaving the member, the cache and the
									// map unchanged.
									try {
										poi = new PoiBase("", "",  (Integer.parseInt(contents[0])), Integer.parseInt(contents[1]));
									} catch (NumberFormatException e) {
										return;
									}
									poi.poitime =System.currentTimeMillis();
									member.note =contents[2];
									member.setLabelText(contents[3]);
									member.setChatId(contents[4]);
									shareItem.contacts.put(chatToInfo, member);
									// The position is cached under the fifth field and carries the
									// local receive time.
									ChatHelper.poiCache.put(contents[4], poi);
									NaviManager.getInstance().getChatController().getShareItems().put(chatToReal, shareItem);
								}
								return;
							}
						}
						// Every message with this property returns here, malformed ones included,
						// so it is never shown or stored as chat.
						return;
					}
					
					// A group position request is passed to ChatHelper.sendPoiToGroup with the
					// property's text; nothing is shown or saved.
					Object requestPoiaction = msg.getProperty(ChatConfig.REQUEST_POI_ACTION);
					if (imMsg.count==2 && requestPoiaction != null) {
						ChatHelper.sendPoiToGroup((String)requestPoiaction);
						return;
					}
					// Normal message: key holds the body, url the sender id, time the bare chat
					// address and icon the packet id.
					imMsg.setKey(content);
					imMsg.setText((String)msg.getProperty("msg_type"));
					imMsg.setSubtitle((String)msg.getProperty("msg_property"));
					imMsg.setUrl(chatToInfo);
					imMsg.setTime(chatToReal);
					imMsg.setIcon(msg.getPacketID());
					imMsg.priority =2;  // 普通消息
					// Any exception from the display or notification work is printed and
					// swallowed. The history save after the try still runs unless a return fired
					// inside it.
					try {
					// If the user has this conversation open, the message goes straight to the
					// chat page; otherwise a system notification is raised.
					if (NaviManager.getInstance().getChatController().isChatting(chatToReal)) {
						bundle = new Bundle();
						// A CHANGE property marks a room-info change. Messages whose sender ends
						// in the self suffix are dropped. For the rest, the page is asked to
						// refresh room info, priority becomes 3, and add is cleared so the message
						// is not written to history.
						if(msg.getProperty("CHANGE")!=null){
							if(chatToInfo.endsWith(ChatConfig.getSelfSuffix())){
								return;
							}
							add = false;
							imMsg.priority =3;  // 高优先级
							bundle.putParcelable("chatdmessage_params", imMsg);
							bundle.putBoolean("REFRESH_ROOM_INFO", true);
						} 
						bundle.putParcelable("chatdmessage_params", imMsg);
						bundle.putBoolean("isAddToHistory", false);
						int fromPage = 3;//chat page
						bundle.putInt("id_pagetype", fromPage);
						bundle.putString("CHATTO", chatToReal);
						bundle.putString("pagetitle_params",chatToReal);
						Message msgOut = new Message();
						msgOut.setData(bundle);
						msgOut.what =1;
						NaviManager.getInstance().getChatController().getHandler().sendMessage(msgOut);
						// The recent-messages map is keyed by bare chat address. For a group whose
						// sender has a display name, the preview is a copy prefixed with that
						// name, e.g. "Bob:hi".
						HashMap<String, Object> messages = NaviManager.getInstance().getChatController().getRecentMessages();
						boolean roomsend = false;
						if(imMsg.count==2){//chat group
							HashMap<String, Object> rooms = NaviManager.getInstance().getChatController().getFriends();
							if(rooms!=null){
								ChatContact contact = (ChatContact)rooms.get(chatToInfo);
								if(contact!=null){
									String dispalyName = contact.getDisplayName();
									if(dispalyName!=null){
										IMMessage newMessage = imMsg.copy();
										newMessage.setKey(dispalyName+":"+content);
										// Rooms listed in ChatRoomManager.articleMap get no
										// recent-messages entry in this branch, either here or by
										// the check below.
										if(ChatRoomManager.articleMap.get(chatToReal)!=null){
											newMessage.index =2;
										}else{
											messages.put(chatToReal,newMessage);
										}
										roomsend = true;
									}
								} 
							}
						}
						if(!roomsend &&!ChatRoomManager.articleMap.containsKey(chatToReal)){
							messages.put(chatToReal, imMsg);
						}
					} else {
					// notification keeps the value returned by showNotification, which is later
					// stored in imMsg.level. It stays 0 when no notification is raised.
					int notification =0;
					// One-to-one chat: the title is the friend's display name, or a fixed label
					// when the sender is not a friend or the name is null, "null" or "NULL". The
					// notification type is 1.
					if(imMsg.count==1){
						ChatContact contact = ChatHelper.findFriend(chatToReal);
						if (contact == null) {
							notification =imService.showNotification(chatToReal, "您的好友", "您的好友 " + content, 1);
						} else {
							String name = contact.getDisplayName();
							if(name==null ||name.equals("null") ||name.equals("NULL")){
								name = "您的好友";
							}
							notification =imService.showNotification(chatToReal, name, name + " " + content, 1);
						}
					}else if(imMsg.count==2){//chat room
						// A group CHANGE message with the value "1" or "2" starts an async
						// room-info fetch with uiHandler and the value 1, and refreshes an open
						// group ChatFragment. Every CHANGE message ends here, with no notification
						// and no history entry.
						Object roomcontent = msg.getProperty("CHANGE");
						if(roomcontent!=null){
							if(roomcontent.equals("2") ||roomcontent.equals("1")){
								imService.getImClient().fetchRoomInfoAsync(chatToReal,uiHandler,1);//fetch room info
								if(NaviManager.getInstance().getChatController().isChatPageShowing()){
									BasePage currentPage = NaviManager.getInstance().getChatController().getCurrentPage();
									if(currentPage instanceof ChatFragment){
										ChatFragment currentPage2 =(ChatFragment)currentPage;
										if(currentPage2.getChatType()==2){
											currentPage2.refreshRoomInfo();
											return;
										}
									}
								}
							}
							return;
						}else{
							// Plain group message: the title comes from the share item, falling
							// back to articleMap. The notification type is 6 for articleMap rooms
							// and 2 otherwise.
							ShareItem item =  (ShareItem)NaviManager.getInstance().getChatController().getShareItems().get(chatToReal);
							if(item==null){
								item = ChatRoomManager.articleMap.get(chatToReal);
							}
							int type = 2;
							if(ChatRoomManager.articleMap.get(chatToReal)!=null){
								type = 6;
							}
							if(item!=null){
								notification = imService.showNotification(chatToReal,item.getTitle(), item.getTitle() + " " + content, type);
							}else{
								// With no known room, the title is the local part of the room
								// address, e.g. "room42@host" gives "room42", followed by a fixed
								// suffix.
								String name =chatToReal.split("\\@")[0];
								notification = imService.showNotification(chatToReal,name+"\u53d1\u8d77\u7684\u805a\u4f1a" ,chatToInfo + " " + content, type);
							}
						}
					}
					// Disables the entry and records the notification value before it enters the
					// recent-messages map and history.
					imMsg.setEnabled(false);
					imMsg.level = notification;
					Chat_MainActivity chatHost = NaviManager.getInstance().getChatController().getChatActivity();
					HashMap<String, Object> messages = NaviManager.getInstance().getChatController().getRecentMessages();
					boolean roomsend = false;
					if(imMsg.count==2){//chat group
						HashMap<String, Object> rooms = NaviManager.getInstance().getChatController().getFriends();
						if(rooms!=null){
							ChatContact contact = (ChatContact)rooms.get(chatToInfo);
							if(contact!=null){
								String dispalyName = contact.getDisplayName();
								if(dispalyName!=null){
									IMMessage newMessage = imMsg.copy();
									newMessage.setKey(dispalyName+":"+content);
									messages.put(chatToReal,newMessage);
									roomsend = true;
								}
							} 
						}
					}
					// Unlike the chatting branch, a group preview with a display name is stored
					// even for articleMap rooms; other entries for those rooms are skipped.
					if(!roomsend &&ChatRoomManager.articleMap.get(chatToReal)==null){
						messages.put(chatToReal, imMsg);
					}
					// If the chat activity is alive and the message tab is shown, both the message
					// list and home are refreshed; if only the home page is shown, just home is
					// refreshed. The cast assumes getHomePage returns a ChatHomeFragment.
					ChatHomeFragment currentPage = (ChatHomeFragment)NaviManager.getInstance().getChatController().getHomePage();
					if(chatHost!=null &&!chatHost.mDestroyed && NaviManager.getInstance().getChatController().isMessageTabShowing()){
						if(currentPage!=null){
							currentPage.requestMessageRefresh();
							currentPage.refreshHome();
						}
					}else if(currentPage!=null && NaviManager.getInstance().getChatController().isHomePageShowing()){
						if(currentPage!=null){
							currentPage.refreshHome();
						}
					}
		         }
                } catch (Exception e) {
			    e.printStackTrace();
				}
				  //add to history 
				if (add) {
					// The history entry is keyed by sender id and bare chat address, with the
					// chosen timestamp and the packet id.
					imService.chatDb.saveMessage(chatToInfo, chatToReal, imMsg, imMsg.getData(), msg.getPacketID());
				}
			}
		  }
		} else if (packet instanceof Presence) {//presence
			Presence msg = (Presence) packet;
			// Subscription request from an existing friend: the chat with that address is deleted
			// through the IM client and nothing else happens. Processing stops early if the
			// application has no chat service.
			if (msg.getType().equals(Presence.Type.subscribe)) {// subscribe
				String chatTo = msg.getFrom().split("\\/")[0];
				HashMap<String, Object> friends = NaviManager.getInstance().getChatController().getFriends();
				if(friends.containsKey(chatTo)){
					EnaviAplication application = (EnaviAplication)NaviManager.getInstance().getContext().getApplicationContext();
					if(application.getChatService()==null){
						return ;
					}
						Chat_IMService chatService = NaviManager.getInstance().getChatController().getImService();
						if(chatService!=null){
							chatService.getImClient().deleteChat(chatTo);
							return;
						}
				}
				// Otherwise the requester's vCard is fetched asynchronously with uiHandler, the
				// code 2 and a timestamp string (the TIME property when present). Case 2 of
				// uiHandler reads a ChatContact and an extradata string.
				String data = System.currentTimeMillis()+"";
				if (msg.getProperty("TIME")!=null) {
					data= (String)msg.getProperty("TIME");
				}
				imService.getImClient().fetchVCardAsync(chatTo,uiHandler,2,data);
			} else if (msg.getType().equals(Presence.Type.subscribed)) {//subscribed
				String from = msg.getFrom().split("\\/")[0];
				 // After 3 seconds a one-shot Timer calls ThreadAddIntegralData.addIntegral with
				 // the current friend count as text.
				 TimerTask task = new TimerTask(){
					 public void run() {
					 HashMap<String, Object> friends = NaviManager.getInstance().getChatController().getFriends();
					if(friends!=null){
						ThreadAddIntegralData.addIntegral("2171007",null,friends.size()+"");
					}}};
				Timer timer = new Timer();
				timer.schedule(task, 3000);
				ChatContact contact = new ChatContact();
				contact.setChatId(from);
				HashMap<String, Object> local_friends = NaviManager.getInstance().getChatController().getFriends();
				// Only addresses not yet in the friend map are processed. The vCard is fetched
				// synchronously on this thread, an invite state is saved, a type-5 notification is
				// shown and the friend map is persisted.
				if (!local_friends.containsKey(from)) {
					ChatContact fetchVCard = imService.getImClient().fetchVCard(contact);
					if(fetchVCard!=null){
						// The name the friend list shows: the nickname, else the number.
						String name = fetchVCard.getDisplayName() != null ? fetchVCard.getDisplayName() : from.split("\\@")[0];
						imService.chatDb.saveInviteState(from, name+" 同意好友添加", "true", "1",System.currentTimeMillis()+"");
						imService.showNotification(from, name, name+"\u540c\u610f\u597d\u53cb\u6dfb\u52a0", 5);
						local_friends.put(from, fetchVCard);
						NaviManager.getInstance().getChatController().saveFriends();
						BasePage currentPage = NaviManager.getInstance().getChatController().getCurrentPage();
						Chat_MainActivity chatHost = NaviManager.getInstance().getChatController().getChatActivity();
						ChatHomeFragment  currentPage2 = (ChatHomeFragment)NaviManager.getInstance().getChatController().getHomePage();
						// Same refresh rules as for messages. When only home is shown, the friend
						// list is also refreshed if tab 1 is selected; otherwise an open
						// ApplyMessagePage reloads its records.
						if(chatHost!=null &&!chatHost.mDestroyed && NaviManager.getInstance().getChatController().isMessageTabShowing()){
							if(currentPage2!=null){
								currentPage2.requestMessageRefresh();
								currentPage2.refreshHome();
							}
						}else if(currentPage2!=null && NaviManager.getInstance().getChatController().isHomePageShowing()){
							if(currentPage2!=null){
								currentPage2.refreshHome();
							}
							if(currentPage2.getSelectedTab()==1){
								currentPage2.requestFriendRefresh();
							}
						}else if(currentPage!=null && currentPage instanceof ApplyMessagePage){
							((ApplyMessagePage)currentPage).reloadRecords();
						}
						local_friends.put(from, fetchVCard);
						NaviManager.getInstance().getChatController().saveFriends();
					}
				}
			} else if (msg.getType().equals(Presence.Type.unsubscribe)) {// unsubscribe
				// The friend is removed from the in-memory map at once and the friend tab is
				// refreshed if it is visible. saveFriends then runs on a new thread, so the save
				// does not block packet processing.
				String from = msg.getFrom().split("\\/")[0];
				HashMap<String, Object> friends = NaviManager.getInstance().getChatController().getFriends();
				if(friends!=null){
					friends.remove(from);
					ChatHomeFragment currentPage = (ChatHomeFragment)NaviManager.getInstance().getChatController().getHomePage();
					if(NaviManager.getInstance().getChatController().isFriendTabShowing()){
						if(currentPage!=null){
							currentPage.requestFriendRefresh();
							currentPage.refreshHome();
						}
					}
				    new Thread(){
				    	public void run() {
					     NaviManager.getInstance().getChatController().saveFriends();
				    	}}.start();
				}
			} else if (msg.getType().equals(Presence.Type.unsubscribed)) {// unsubscribed
			}else if (msg.getType().equals(Presence.Type.unavailable)) {// unavailable
				String from = msg.getFrom().split("\\/")[0];
				HashMap<String, Object> friends = NaviManager.getInstance().getChatController().getFriends();
			// A presence from a known friend sets that contact's muted flag to the presence's
			// availability.
			if(friends.get(from)!=null){
					((ChatContact)friends.get(from)).muted = msg.isAvailable();
				} 
			// Room presence arrives as room/member with exactly two parts. If the member id
			// carries the JID suffix and the room is open, a leave notice (count 3, priority 3)
			// with a room-info refresh is posted to the chat page. Members ending in the self
			// suffix and articleMap rooms are skipped. The notice is never saved to history.
			String groups[] = msg.getFrom().split("\\/");
			if(groups!=null && groups.length==2){
					String chatId = groups[0];
					String destId = groups[1];
				if(destId.contains(ChatConfig.getJidSuffix())){
					if(NaviManager.getInstance().getChatController().isChatting(chatId)){
						// The title defaults to the member id's local part, e.g. "alice@host"
						// gives "alice", and is replaced by the friend's display name when one is
						// found.
						String title = destId.split("\\@")[0];
						ChatContact contact = ChatHelper.findFriend(destId);
						if (contact == null) {
							contact = ChatHelper.findFriend(destId);
						}
						if(contact!=null){
							title = contact.getDisplayName();
						}
					    IMMessage newMessage = new IMMessage();
					    newMessage.setData(System.currentTimeMillis()+"");
					    newMessage.count = 3;
					    if(!destId.endsWith(ChatConfig.getSelfSuffix())){
						if(!ChatRoomManager.articleMap.containsKey(chatId)){
						newMessage.setKey(title+"\u79bb\u5f00\u4e86\u805a\u4f1a");
						newMessage.setUrl(destId);
						newMessage.setTime(chatId);
						newMessage.setIcon(msg.getPacketID());
						newMessage.priority =3;
						Bundle bundle = new Bundle();
						bundle.putParcelable("chatdmessage_params", newMessage);
						bundle.putBoolean("isAddToHistory", false);
						int fromPage = 3;//chat page
						bundle.putInt("id_pagetype", fromPage);
						bundle.putString("CHATTO", chatId);
						bundle.putBoolean("REFRESH_ROOM_INFO", true);
						bundle.putString("pagetitle_params",chatId);
						android.os.Message msgOut = new android.os.Message();
						msgOut.setData(bundle);
						msgOut.what =1;
						NaviManager.getInstance().getChatController().getHandler().sendMessage(msgOut);
					}}}
				}else{
					@SuppressWarnings("unused")
					String roomChatId =  msg.getFrom().split("\\/")[0];
				}
			}
			} else if (msg.getType().equals(Presence.Type.available)) {// available
			// Mirrors the unavailable branch but posts a join notice instead of a leave notice.
			String from = msg.getFrom().split("\\/")[0];
			HashMap<String, Object> friends = NaviManager.getInstance().getChatController().getFriends();
		if(friends.get(from)!=null){
				((ChatContact)friends.get(from)).muted = msg.isAvailable();
			} 
		String groups[] = msg.getFrom().split("\\/");
		if(groups!=null && groups.length==2){
				String chatId = groups[0];
				String destId = groups[1];
			if(destId.contains(ChatConfig.getJidSuffix())){
				if(NaviManager.getInstance().getChatController().isChatting(chatId)){
					String title = destId.split("\\@")[0];
					ChatContact contact = ChatHelper.findFriend(destId);
					if (contact == null) {
						contact = ChatHelper.findFriend(destId);
					}
					if(contact!=null){
						title = contact.getDisplayName();
					}
				    IMMessage newMessage = new IMMessage();
				    newMessage.setData(System.currentTimeMillis()+"");
				    newMessage.count = 3;
				    if(!destId.endsWith(ChatConfig.getSelfSuffix())){
					if(!ChatRoomManager.articleMap.containsKey(chatId)){
					newMessage.setKey(title+"\u52a0\u5165\u4e86\u805a\u4f1a");
					newMessage.setUrl(destId);
					newMessage.setTime(chatId);
					newMessage.setIcon(msg.getPacketID());
					newMessage.priority =3;  
					Bundle bundle = new Bundle();
					bundle.putParcelable("chatdmessage_params", newMessage);
					bundle.putBoolean("isAddToHistory", false);
					int fromPage = 3;//chat page
					bundle.putInt("id_pagetype", fromPage);
					bundle.putString("CHATTO", chatId);
					bundle.putBoolean("REFRESH_ROOM_INFO", true);
					bundle.putString("pagetitle_params",chatId);
					android.os.Message msgOut = new android.os.Message();
					msgOut.setData(bundle);
					msgOut.what =1;
					NaviManager.getInstance().getChatController().getHandler().sendMessage(msgOut);
				}}}
			}else{
				@SuppressWarnings("unused")
				String roomChatId =  msg.getFrom().split("\\/")[0];
			}
		}
		}
		}else if( packet instanceof IQ ){
			IQ  msg = (IQ)packet;
			// Only an IQ whose packet id matches ChatConnectionManager.lastPingId counts; its
			// arrival time goes into the static lastPingTime.
			if(packet!=null && msg.getPacketID().equals(ChatConnectionManager.lastPingId)){
				ChatConnectionManager.lastPingTime =System.currentTimeMillis();
			}
		}
	}

   /**
    * Created with the dispatcher, so it is bound to the Looper of the thread that constructs it.
    * The async fetches above report back here.
    */
   Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
		  // Friend request: the controller's Handler gets a message with the default what of 0,
		  // carrying "from" and a fixed text. The invite is saved and notified only when chatDb
		  // has no matching record, so a repeated request is not stored twice.
		  case 2:// friend request
			  if(msg.obj==null){
				  return ;
			  }
				ChatContact contact = (ChatContact) msg.obj;
				if (contact != null) {
					Message messageit = new Message();
					String contactChatId = contact.getChatId();
					Bundle contactData = new Bundle();
					contactData.putString("from", contactChatId);
					contactData.putString("text", "\u8bf7\u6c42\u6dfb\u52a0\u60a8\u4e3a\u597d\u53cb");
					messageit.obj = contactData;
					NaviManager.getInstance().getChatController().getHandler().sendMessage(messageit);
					if(!imService.chatDb.hasInviter(contactChatId, "","false", "1")){
				    //send notification
						String data =System.currentTimeMillis()+"";
						Bundle data2 = msg.getData();
						// The extradata string, which is the subscribe timestamp, replaces the
						// local clock when present.
						if(data2!=null && data2.getString("extradata")!=null){
							data = data2.getString("extradata");
						}
						// The name the friend list shows: the nickname, else the number.
						String name = contact.getDisplayName() != null ? contact.getDisplayName() : contactChatId.split("\\@")[0];
						imService.chatDb.saveInviter(contactChatId, name,"", "","",name+" \u8bf7\u6c42\u6dfb\u52a0\u60a8\u4e3a\u597d\u53cb","false", "1",data);
						imService.showNotification(contactChatId,name, name+"\u8bf7\u6c42\u6dfb\u52a0\u60a8\u4e3a\u597d\u53cb", 3 );
						Chat_MainActivity chatHost = NaviManager.getInstance().getChatController().getChatActivity();
						 BasePage currentPage = NaviManager.getInstance().getChatController().getCurrentPage();
						 ChatHomeFragment  currentPage2 = (ChatHomeFragment)NaviManager.getInstance().getChatController().getHomePage();
				    if(chatHost!=null &&!chatHost.mDestroyed && NaviManager.getInstance().getChatController().isMessageTabShowing()){
							if(currentPage2!=null){
								currentPage2.requestMessageRefresh();
								currentPage2.refreshHome();
							}
					}else if(currentPage2!=null && NaviManager.getInstance().getChatController().isHomePageShowing()){
							if(currentPage2!=null){
								currentPage2.refreshHome();
							}
					}else if(currentPage!=null &&currentPage instanceof ApplyMessagePage){
						((ApplyMessagePage)currentPage).reloadRecords();
					}
				}}
			break;
		// A ShareItem result is forwarded to the map activity's handler as what 263; any other
		// object is ignored.
		case 1:// share group
			Object item = msg.obj;
			if (item != null && item instanceof ShareItem) {
				Message messageit = new Message();
				messageit.what = 263;
				messageit.obj = item;
				NaviManager.getInstance().getMapActivity().getMapHandler().sendMessage(messageit);
			}
			break;
		default:
			break;
		}
		super.handleMessage(msg);
		}
	};
	
	final int  firstCode= 1;//ShareItem
	final int  secondCode =  2;
 	final int thirdCode =  3;
 	/**
 	 * Returns false only for an exact, case-sensitive match with one of reservedKeys; null and
 	 * every other value count as not reserved. For example, "pic" gives false and "Pic" gives
 	 * true.
 	 */
 	public boolean isNotReserved(String property){
 		if(property!=null){
 			for(int i=0;i<reservedKeys.length;i++){
 				if(property.equals(reservedKeys[i])){
 				  return false; 
 				}
 			}
 			return true;
 		}
 		return true;
 	}
 	/**
 	 * The five msg_property values that make processPacket drop a message before doing any other
 	 * work.
 	 */
 	String reservedKeys[] = new String[]{"pic","voice","emoticons",
 			"reserve1","reserve2"};
	
}
