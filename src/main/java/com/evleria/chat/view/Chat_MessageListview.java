/*
 * Builds the chat home screen: a RelativeLayout around a ListView whose rows all come from one
 * shared ArrayList of IMMessage. refreshView clears that list and refills it in a fixed order.
 * loadRooms puts group rows built from ChatRoomManager.articleMap at the top. queryMessages asks
 * chatDb for inviter rows, whose Cursor arrives through dataHandler case 3 at onMessagesLoaded,
 * which adds one validation row and then calls loadAdItems. getMessageFromMap merges pending chat
 * messages by timestamp. Each row's count field (1 to 5) picks its avatar, title, unread dot,
 * click target and delete steps.
 */
package com.evleria.chat.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.NaviManager;
import com.evleria.ad.AdInfo;
import com.evleria.base.EnaviAplication;
import com.evleria.chat.activity.Chat_MainActivity;
import com.evleria.chat.db.InviterContract;
import com.evleria.chat.service.Chat_IMService;
import com.evleria.ad.AdFetchTask;
import com.evleria.chat.util.ChatConfig;
import com.evleria.chat.util.ChatHelper;
import com.evleria.chat.util.ImageFetcher;
import com.evleria.chat.util.ImageViewBinder;
import com.evleria.chat.util.UnreadManager;
import com.evleria.enavi.Act.WebViewNotForThirdParty;
import com.evleria.tools.HttpHelper;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.CustomToast;
import com.evleria.widget.PaddingFixer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smackx.muc.MultiUserChat;

import unnamed.ApplyRecord;
import unnamed.ChatContact;
import unnamed.ChatHomeFragment;
import unnamed.ChatPageManager;
import unnamed.ChatRoomManager;
import unnamed.RequestParams;
import unnamed.IMMessage;
import unnamed.NamedList;
import unnamed.ShareArticle;
import unnamed.ShareItem;

/**
 * 聊天首页
 */
public class Chat_MessageListview extends RelativeLayout {

	Bundle bundle;
	/**
	 * Rows behind the adapter, shared by every loader and listener here. Only refreshView and the
	 * clear-all dialog empty it, so loadRooms, loadAdItems and onMessagesLoaded each check for an
	 * existing row before adding one.
	 */
	ArrayList<IMMessage> items = new ArrayList<IMMessage>();
	MessageAdapter adapter;
	private ListView listView;
	TextView errorText;

	/**
	 * Holds the intro flag and a per-group hidden flag keyed by group title; confirmDelete writes
	 * that flag and loadRooms reads it. It is re-fetched wherever it is found null.
	 */
	private SharedPreferences prefs = null;
	/**
	 * Mirrors the "isFirstShowMessage" preference; while false, loadRooms schedules the intro
	 * popup.
	 */
	private boolean firstShowDone = false;

	public Chat_MessageListview(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
		adapter = new MessageAdapter();
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with no parent and attached by addView at the end of the constructor, so the
		// MATCH_PARENT params set on this view size the whole screen.
		RelativeLayout iView = (RelativeLayout) inflater.inflate(
				R.layout.chat_message_layout, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		this.setLayoutParams(params);

		errorText = (TextView) iView.findViewById(R.id.tv_net_error);
		deleteLayout = (LinearLayout) iView
				.findViewById(R.id.bootm_delete_layout);
		deleteLayout.setOnClickListener(deleteClickListener);
		listView = (ListView) iView.findViewById(R.id.listview);
		PaddingFixer.getInstance().fixListViewPadding(listView);
		listView.setAdapter(adapter);
		// Reads resources through Chat_MainActivity.sInstance, so that activity instance must
		// already exist when this view is constructed.
		listView.setDivider(Chat_MainActivity.sInstance.getResources()
				.getDrawable(R.drawable.divider_line));
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
		this.setVerticalScrollBarEnabled(true);
		// 核验是否已经显示引导界面
		prefs = NaviManager.getInstance().getChatController()
				.getShowHintPrefsOrInit();
		firstShowDone = prefs.getBoolean("isFirstShowMessage",
				false);
		this.addView(iView);

	}

	/**
	 * Each time the page is entered, the keyboard is hidden and the whole list is rebuilt through
	 * refreshView.
	 */
	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
		// 隐藏键盘
		InputMethodManager imm = (InputMethodManager) Chat_MainActivity.sInstance
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
		refreshView();
	}

	/**
	 * Clears the whole message list from the bottom bar. An empty list only shows a toast.
	 * Otherwise a confirmation dialog runs the clearing steps.
	 */
	View.OnClickListener deleteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bootm_delete_layout:						
				// 上报
				RequestParams sb = new RequestParams();
				sb.append("");
				NaviManager.getInstance().reportEvent(
						2170005, sb);
				
				
				if (items != null) {
					if (items.size() == 0) {
						CustomToast.makeToast(Chat_MainActivity.sInstance,
								"消息列表已为空！", 0).show();
					} else {
						CustomAlertDialog alert = new CustomAlertDialog(
								Chat_MainActivity.sInstance);
						alert.setTitle("提示");
						alert.setMessage("您确定清空历史记录吗？");
						alert.setNegativeButton("取消", null);
						alert.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// Ad rows (count 4) are cleaned up first. Each one's title
										// leaves the ADNOTICE unread list, and every
										// ChatHelper.adList entry whose url equals the row's
										// summary is marked dismissed and recorded in the
										// deleted-ads store. This keeps loadAdItems from adding it
										// again.
										for (int i = 0; i < items.size(); i++) {
											IMMessage item = items.get(i);
											if (item != null
													&& item.count == 4) {
												NamedList model = (NamedList) UnreadManager
														.getInstance()
														.getUnreadMap()
														.get("ADNOTICE");
												if (model != null) {
													ArrayList<String> unreadList = model.getItems();
													if (unreadList.contains(item.getUrl())) {
														unreadList.remove(item.getUrl());
													}
												}
												for (int j = 0; j < ChatHelper.adList
														.size(); j++) {
													AdInfo info = ChatHelper.adList
															.get(j);
													if (info.getUrl() != null
															&& info.getUrl()
																	.equals(item
																			.getSummary())) {
														info.setDismissed(true);
														// The deleted-ads store is emptied wholesale once it
														// holds more than 10 entries, so it never grows past
														// 11. For example, at 11 entries the next deletion
														// clears it first, leaving 1.
														if (ChatHelper
																.getDeletedAds()
																.size() > 10) {
															ChatHelper
																	.getDeletedAds()
																	.clear();
														}
														ChatHelper
																.getDeletedAds()
																.put(item
																		.getSummary(),
																		info);
														ChatHelper
																.saveDeletedAds();

														ChatHelper.adList
																.remove(j);
														// Stepping j back after remove(j) makes the loop
														// test the element that shifted into slot j, so
														// adjacent matching ads are not skipped.
														j--;
													}
												}
											}
										}
										UnreadManager.getInstance()
												.clearUnread();

										// The remaining steps need the chat service. Without it,
										// only the unread counts above are cleared and the rows
										// stay on screen.
										if (((EnaviAplication) NaviManager
												.getInstance().getContext()
												.getApplicationContext())
												.getChatService() != null) {

											// Validation records are deleted from the database by
											// their time value. This stops the next queryMessages
											// from bringing them back.
											for (int i = 0; i < validationMessages
													.size(); i++) {
												ApplyRecord record = validationMessages
														.get(i);
												NaviManager
														.getInstance()
														.getChatController()
														.getImService().chatDb
														.deleteInviterByTime(record.time);
											}
											validationMessages.clear(); // 清空验证消息

											// The controller's pending-message map feeds
											// getMessageFromMap, so it must be emptied too.
											// Otherwise the next refresh restores the chat rows.
											NaviManager.getInstance()
													.getChatController()
													.getMessages().clear();
											Chat_IMService service = NaviManager
													.getInstance()
													.getChatController()
													.getImService();
											if (service != null) {
												service.getNotificationIds()
														.clear();
											}
											items.clear();
											// After the clear, ads are reloaded. Ads dismissed
											// just above are skipped by loadAdItems, so only ads
											// that were not in the list come back. Group rows
											// return on the next refreshView.
											loadAdItems();
											adapter.notifyDataSetChanged();

										}

									}
								});
						alert.show();
					}
				}
				break;
			}
		}

	};

	/**
	 * Opens a single or public-group chat for the row at position. The row's getTime() value is
	 * both the chat target sent as CHATTO and the lookup key for titles. Rows without one do
	 * nothing. The Bundle goes to the controller's message handler as what 1 with id_pagetype 3.
	 */
	public void openItem(int position) {
		Bundle bundle = new Bundle();
		String chatTo = items.get(position).getTime();
		if (chatTo != null) {
			String chatName;
			// Count 2 rows get chatType 3 when the target is also an articleMap key, otherwise 2.
			// The title is the room title from the controller's rooms, falling back to the raw
			// target.
			if (items.get(position).count == 2) {
				if (ChatRoomManager.articleMap.get(chatTo) != null) {
					bundle.putInt("chatType", 3);
				} else {
					bundle.putInt("chatType", 2);
				}
				ShareItem room = (ShareItem) NaviManager.getInstance()
						.getChatController().getRooms().get(chatTo);
				if (room != null) {
					chatName = room.getTitle();
				} else {
					chatName = chatTo;
				}
			} else {
				// Other rows are titled by the friend's display name when it is non-empty,
				// otherwise by the raw target.
				ChatContact f = ChatHelper.findFriend(chatTo);
				if (f != null && f.getDisplayName() != null
						&& !f.getDisplayName().equals("")) {
					chatName = f.getDisplayName();
				} else {
					chatName = chatTo;
				}
			}
			// Marks the row as read before opening. getMessageFromMap and onMessagesLoaded read
			// this enabled flag to decide whether anything is still unread.
			items.get(position).setEnabled(true);
			bundle.putInt("id_pagetype", 3);
			bundle.putString("pagetitle_params", chatName);
			Message message = new Message();
			bundle.putString("CHATTO", chatTo);
			message.setData(bundle);
			message.what = 1;
			// 发送消息
			NaviManager.getInstance().getChatController().getMessageHandler()
					.sendMessage(message);
		}
	}

	/**
	 * Routes a tap by row kind: count 5 opens a group chat, count 4 opens the ad's web page, count
	 * 3 opens the validation page, and anything else goes to openItem.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			IMMessage item = items.get(position);
			if (item != null && item.count == 5) {// 群组
				// Tapping a group row cancels a still-pending intro popup task, so the popup does
				// not cover the chat page being opened.
				if (delayHandler != null && delayTask != null) {
					delayHandler.removeCallbacks(delayTask);
				}
				Bundle bundle = new Bundle();
				bundle.putInt("chatType", 3);
				bundle.putInt("id_pagetype", 3);
				bundle.putString("pagetitle_params", items
						.get(position).getUrl());
				bundle.putString("CHATTO", items.get(position)
						.getTime());
				Message message = new Message();
				message.setData(bundle);
				message.what = 1;
				// 发送消息
				NaviManager.getInstance().getChatController()
						.getMessageHandler().sendMessage(message);

				// 上报
				RequestParams sb = new RequestParams();
				sb.append("");
				NaviManager.getInstance().reportEvent(
						2172004, sb);

				// When the room is not yet in ChatRoomManager.chatRooms, it is joined with history
				// on a new thread, so the network work stays off the UI thread. The joined room is
				// cached under its own room name.
				if (ChatRoomManager.chatRooms.get(items.get(position).getTime()) == null) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							if (((EnaviAplication) NaviManager.getInstance()
									.getContext().getApplicationContext())
									.getChatService() != null) {
								MultiUserChat imChatRoom = NaviManager
										.getInstance().getChatController()
										.getImService().getImClient()
										.joinRoomWithHistory(items.get(position).getTime());
								if (imChatRoom != null) {
									if (ChatRoomManager.chatRooms != null) {
										ChatRoomManager.chatRooms.put(
												imChatRoom.getRoom(),
												imChatRoom);
									}
								}
							}
						}
					}).start();
				}
			} else if (item != null
					&& item.count == 4) {
				// 打开应用网址
				RequestParams sb = new RequestParams();
				sb.append("");
				NaviManager.getInstance().reportEvent(
						2010003, sb);

				String page = Uri.parse(item.getSummary()).toString();
				Intent intent = new Intent(Chat_MainActivity.sInstance,
						WebViewNotForThirdParty.class);
				intent.putExtra("url", page);
				intent.putExtra("isHideBottom", false);
				Chat_MainActivity.sInstance.startActivity(intent);

				// The read flag is stored in the global prefs under the row's title (getUrl).
				// loadAdItems reads the same key to mark the rebuilt row as enabled.
				SharedPreferences prefs = NaviManager.getInstance()
						.getChatController().getGlobalPrefs();
				SharedPreferences.Editor editor = prefs.edit();
				// 标记为已读取
				editor.putBoolean(item.getUrl(), true);
				editor.commit();
				item.setEnabled(true);

				// 清空未读消息
				NamedList model = (NamedList) UnreadManager.getInstance()
						.getUnreadMap().get("ADNOTICE");
				if (model != null) {
					ArrayList<String> unreadList = model.getItems();
					if (unreadList.contains(item.getUrl())) {
						unreadList.remove(item.getUrl());
					}
				}
				adapter.notifyDataSetChanged();

			} else if (item != null
					&& item.count == 3) {

				Bundle bundle = new Bundle();
				bundle.putInt("id_pagetype", 7);
				bundle.putString("pagetitle_params", "验证消息");
				// The whole validationMessages list is handed to page type 7 as a Serializable
				// extra. Any INVIATE notifications are then cancelled.
				bundle.putSerializable("Chat_ValidationMessage",
						validationMessages);
				Message message = new Message();
				message.setData(bundle);
				message.what = 1;
				// 发送消息
				NaviManager.getInstance().getChatController()
						.getMessageHandler().sendMessage(message);

				Chat_IMService service = NaviManager.getInstance()
						.getChatController().getImService();
				if (service != null) {
					service.cancelNotificationsFor("INVIATE");
				}

			} else {
				openItem(position);
			}

		}
	};
	/**
	 * 开启长按事件选择菜单，目前只开启了删除功能
	 */
	AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// 第一项不可删除
			if (position != 0) {
				String[] menuItem = { "删除该消息" };
				new AlertDialog.Builder(
						Chat_MainActivity.sInstance)
						.setItems(menuItem,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										confirmDelete(Chat_MainActivity.sInstance,
												position);

									}
								}).show();
				return true;
			}
			return false;
		}
	};

	/**
	 * 定义消息列表适配器，及界面布局控件
	 */
	class MessageAdapter extends BaseAdapter {
		ViewHolder holder = null;

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			holder = null;

			// Recycled rows reuse the ViewHolder stored in the view's tag. Only new rows inflate
			// the layout and look up their child views.
			if (convertView == null) {
				convertView = NaviManager.getInstance().getChatController()
						.inflateView(R.layout.chat_message_item);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_left1);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.tv_left2);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.avatarView = (ImageView) convertView
						.findViewById(R.id.image);
				holder.pointView = (ImageView) convertView
						.findViewById(R.id.im_point);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			IMMessage item = items.get(position);

			// The friend is looked up by getTime() for every row, but only the count 1 avatar and
			// name code use the result.
			ChatContact model = ChatHelper.findFriend(item.getTime());

			// 设置头像
			if (item.count == 5) { // 群创建消息
				// Groups without an icon label get the default group icon. Otherwise
				// loadBitmapAsync either returns a bitmap at once or returns null and later sets
				// the image through the ImageViewBinder, in which case the default icon shows
				// meanwhile.
				if (item.label == null || "".equals(item.label)) {
					holder.avatarView.setImageDrawable(Chat_MainActivity.sInstance.getResources()
							.getDrawable(R.drawable.chat_cargroup_icon_));
				} else {
					Bitmap bitmap = NaviManager
							.getInstance()
							.getChatController()
							.getChatHelper()
							.loadBitmapAsync(item.label,
									new ImageViewBinder(holder.avatarView));
					if (bitmap != null) {
						holder.avatarView.setImageBitmap(bitmap);
					} else {
						holder.avatarView
								.setImageDrawable(Chat_MainActivity.sInstance.getResources()
										.getDrawable(R.drawable.chat_cargroup_icon_));
					}
				}
				holder.timeView.setGravity(Gravity.CENTER_HORIZONTAL);
			    Drawable drawable = null;
				// Group rows get centred time text with no right-hand compound drawable.
				holder.timeView.setCompoundDrawables(null, null, drawable, null);
			} else if (item.count == 4) {// 广播
				holder.avatarView.setImageResource(R.drawable.app_icon);
			} else if (item.count == 3) {// 验证消息
				holder.avatarView
						.setImageResource(R.drawable.chat_validation_icon);
			} else if (item.count == 2) { // 公共群组
				holder.avatarView
						.setImageResource(R.drawable.chat_groupmessag_icon);
			} else if (item.count == 1) { // 聊天列表
				if (model != null && model.getAccount() != null
						&& !model.getAccount().equals("")) {
					ChatHelper.loadHeadImage(holder.avatarView,
							model.getAccount(), true);
				} else {
					holder.avatarView
							.setImageResource(R.drawable.ui_headimg_default);
				}
			}

			// 设置好友名称

			if (item.getUrl() == null) {
				item.setUrl(item.getTime());
			}

			// The default title is the part before the first "@". For example, "alice@host" gives
			// "alice". Count 1 and count 2 rows then override it.
			String name = item.getUrl().split("\\@")[0];
			if (item.count == 1) {
				// Single chats prefer the remark, then the display name, then the local part of the
				// conversation's jid (the url names the last message's sender, the user after a reply).
				name = model != null ? model.getRemark() : null;
				if (model == null || name == null || name.equals("")) {
					if (model != null && model.getDisplayName() != null
							&& !model.getDisplayName().equals("")) {
						name = model.getDisplayName();
					} else {
						name = item.getTime().split("\\@")[0];
					}
				}

			} else if (item.count == 2) {
				// Public group rows with a positive index take the article title, or a fixed label
				// when there is none. Rows with index 0 or below take the room title when the room
				// is known.
				if (item.index > 0) {
					ShareArticle article = ChatRoomManager.articleMap.get(item
							.getTime());
					if (article != null && article.getTitle() != null)
						name = article.getTitle();
					else
						name = "公共群组";

				} else {
					ShareItem room = (ShareItem) NaviManager.getInstance()
							.getChatController().getRooms().get(item.getTime());
					if (room != null) {
						name = room.getTitle();
					}
				}
			}
			// This one account name is shown under a fixed display label instead of its raw name.
			if (name != null && name.equals("openfire.chat.example")) {
				name = "系统助手";
			}
			holder.nameView.setText(name);

			String msg = item.getKey();
			String summary = item.getKey();
			// When the row's url equals the current user's jid, one phrase in the content is
			// replaced with another before display. The stored key is left unchanged.
			if (item.getUrl().equals(ChatConfig.getCurrentJid())) {
				if (summary != null && summary.contains("发给您"))
					msg = summary.replace("发给您", "发送");
			}

			holder.contentView.setText(msg);

			String time = ChatHelper.formatTimestamp(item
					.getData());
			// Group rows do not get time text; other rows show getData() formatted by
			// ChatHelper.formatTimestamp.
			if (item.count == 5) {
				ShareArticle model1 = ChatRoomManager.articleMap
						.get(items.get(position));

			} else {
				holder.timeView.setText(time);
			}

			// 设置聊天室或个人聊天的消息提醒，根据号码获取未读消息列表
			String dataTo = item.getTime();
			if (item.count == 4) {
				dataTo = "ADNOTICE";
			} else if (item.count == 3){ // 邀请消息
				dataTo = "INVIATE"; 
			}
			// An ad row shows the dot only if its own title is still in the shared ADNOTICE list,
			// and then returns early. For other kinds, any non-empty list under the key shows the
			// dot.
			if (item.count == 4) {
				NamedList model1 = (NamedList) UnreadManager.getInstance()
						.getUnreadMap().get(dataTo);
				if (model1 != null) {
					ArrayList<String> unreadList = model1.getItems();
					if (unreadList.contains(item.getUrl())) {
						holder.pointView.setVisibility(View.VISIBLE);
					} else {
						holder.pointView.setVisibility(View.GONE);
					}
				} else {
					holder.pointView.setVisibility(View.GONE);
				}
				return convertView;
			}

			ArrayList<String> unreadList;
			HashMap<String, Object> unreadMap = UnreadManager.getInstance()
					.getUnreadMap();
			NamedList model1 = (NamedList) unreadMap.get(dataTo);
			if (model1 != null) {
				unreadList = model1.getItems();
			} else {
				unreadList = null;
			}

			if (unreadList != null && unreadList.size() > 0) {
				holder.pointView.setVisibility(View.VISIBLE);
			} else {
				holder.pointView.setVisibility(View.GONE);
			}

			return convertView;
		}

	}

	/**
	 * Caches the five child views of a row so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView nameView;
		TextView contentView;
		TextView timeView;
		ImageView avatarView;
		ImageView pointView;
	}

	/**
	 * 加载地库列表
	 */
	public void loadRooms() {
		// The loop is bounded by the map size and advances one iterator. Each article becomes a
		// count 5 row whose target, url and title all equal the article title. Rows are added only
		// when no row already has that target and the hint prefs do not flag the title as hidden.
		refreshCount++;
		int requestCount = 0;
		Iterator<?> itr = ChatRoomManager.articleMap.entrySet().iterator();
		for (int i = 0; i < ChatRoomManager.articleMap.size(); i++) {
			Map.Entry<String, ShareArticle> entry = (Map.Entry<String, ShareArticle>) itr
					.next();
			String key = entry.getKey();
			ShareArticle value = (ShareArticle) entry.getValue();
			IMMessage item = new IMMessage();
			item.setTime(value.getTitle());
			item.count = 5;
			item.setKey(value.getBrief());
			item.setUrl(value.getTitle());
			item.label = value.getIcon();

			boolean contain = false;
			for (int ii = 0; ii < items.size(); ii++) {
				String address = items.get(ii).getTime();
				if (address != null && items.get(ii).getTime().equals(value.getTitle())) {
					contain = true;
				}
			}
			if (!contain) {
				if (prefs == null) {
					prefs = NaviManager.getInstance().getChatController()
							.getShowHintPrefsOrInit();
				}
				// 已标记删除的不加入列表
				if (prefs.getBoolean(value.getTitle(), false) == false) {
					// Each new group goes to index 0, so groups sit above all other rows, and the
					// last one iterated ends up on top.
					items.add(0, item);
				}
			}

			// requestCount is 0 only for the first article, so ImageFetcher is asked once per
			// call, with MSG_STATE as the reply code to dataHandler.
			if (requestCount == 0) {
				ImageFetcher.getInstance().fetch(value.getTitle(), dataHandler,
						MSG_STATE);
				requestCount++;
			}
		}
		// When articleMap is empty the loop does not run and requestCount stays 0, so loadRooms
		// posts itself again after 2000 ms. This repeats every 2 seconds while the map stays
		// empty.
		if (ChatRoomManager.articleMap.size() == 0 && requestCount < 3) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					loadRooms();
				}
			}, 2000);
		}
		// The intro popup is scheduled 1000 ms later only when it has not been dismissed before
		// and groups exist. The task skips showing when a popup is already up.
		if (!firstShowDone) {
			if (ChatRoomManager.articleMap.size() > 0) {
				delayHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
					}
				};
				delayTask = new Runnable() {

					@Override
					public void run() {
						if (introPopup == null || !introPopup.isShowing()) {
							showIntroPopup(0, 0);
						}

					}
				};
				delayHandler.postDelayed(delayTask, 1000);
			}
		}

		// Notifying the adapter here shows the group rows at once, without waiting for the
		// asynchronous query.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 刷新计数器
	 */
	int refreshCount = 0;
	/**
	 * Set from arg1 of each MSG_STATE message.
	 */
	int listState = 1;
	final int RETRY_LIMIT = 3;
	/**
	 * 刷新列表消息
	 */
	public static final int MSG_REFRESH_LIST = 400;

	/**
	 * 列表状态消息
	 */
	final int MSG_STATE = 4;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * 页面数据处理，如广告栏，点地库Item，消息推送，邀请列表
	 */
	Handler dataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH_LIST:
				loadAdItems();
				adapter.notifyDataSetChanged();
				break;
			case MSG_STATE:
				listState = msg.arg1;
				adapter.notifyDataSetChanged();
				break;
			// Code 3 matches the token queryMessages passes to queryAsync. A null Cursor skips
			// validation handling and only reloads ads.
			case 3:
				if (msg.obj != null) {
					onMessagesLoaded((Cursor) msg.obj);
				} else {
					loadAdItems();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Projection for the inviter query. onMessagesLoaded looks up each of these columns by name.
	 */
	private static final String[] MESSAGE_COLUMNS = { "_invitaterid",
			"_nickname", "_roomid", "title", 
			"_content", "_state", 
			"_type", "_time"};

	/**
	 * Filled only by onMessagesLoaded and emptied by both delete paths. The validation row shows
	 * its last record, and the validation page receives the whole list.
	 */
	ArrayList<ApplyRecord> validationMessages = new ArrayList<ApplyRecord>();

	// 查询未读验证
	public void queryMessages() {
		Chat_IMService service = NaviManager.getInstance()
				.getChatController().getImService();
		// Without a service no query starts, so onMessagesLoaded and its loadAdItems call do not
		// run for this refresh.
		if (service != null) {
			// Selects the inviter rows whose _TOWHO equals the current user's jid.
			service.chatDb.queryAsync(3, dataHandler,
					InviterContract.CONTENT_URI,
					MESSAGE_COLUMNS, "_TOWHO=?", new String[] { ChatConfig.getCurrentJid() }, null);

		}
		
	}


	/**
	 * Rebuilds validationMessages from the Cursor in cursor order and closes the Cursor. It then
	 * adds or keeps one validation row, loads ad rows, and empties the INVIATE unread list when no
	 * records remain.
	 */
	public void onMessagesLoaded(Cursor rs) {

		validationMessages.clear();

		if (rs != null) {
			while (rs.moveToNext()) {

				String nickname = rs.getString(rs
						.getColumnIndex("_nickname"));
				String content = rs.getString(rs
						.getColumnIndex("_content"));
				String inviterId = rs.getString(rs
						.getColumnIndex("_invitaterid"));
				String type = rs.getString(rs
						.getColumnIndex("_type"));
				String state = rs.getString(rs
						.getColumnIndex("_state"));
				String time = rs.getString(rs
						.getColumnIndex("_time"));

				
				ApplyRecord item = new ApplyRecord();
				item.nickname = nickname;
				item.type = type;
				item.content = content;
				item.inviterId = inviterId;
				// Optional columns are read only when getColumnIndex finds them, which avoids the
				// -1 index that getString cannot use.
				int passWordColumn = rs
						.getColumnIndex("_password");
				if (passWordColumn > -1)
					item.password = rs.getString(passWordColumn);
				int roomIdColumn = rs
						.getColumnIndex("_roomid");
				if (roomIdColumn > -1)
					item.roomId = rs.getString(roomIdColumn);
				int titleColumn = rs
						.getColumnIndex("title");
				if (titleColumn > -1)
					item.title = rs.getString(titleColumn);
				if ("false".equals(state)) {

				}
				item.state = state;
				item.time = time;

				validationMessages.add(item);
			}
			rs.close();

			Chat_IMService service = NaviManager.getInstance()
					.getChatController().getImService();
			boolean isNotify = false;
			// When the service still has an INVIATE notification id, the home fragment is
			// refreshed and isNotify is set. This leaves isApplyed true, so the row below is shown
			// greyed.
			if (service != null
					&& service.getNotificationIds().get("INVIATE") != null) {
				ChatHomeFragment homeFragment = (ChatHomeFragment) NaviManager
						.getInstance().getChatController().getHomePage();
				if (homeFragment != null) {
					homeFragment.refreshHome();
				}
				isNotify = true;
			}
			boolean isApplyed = true;// 用来标记是否提醒缩略信息
			if (!isNotify) { // 避免两次提醒
				HashMap<String, Object> messages;
				IMMessage temp;
				// Without a notification, isApplyed turns false if the controller's map is
				// missing, holds no INVIATE message, or holds one already enabled. In every other
				// case the row is greyed.
				if ((messages = NaviManager.getInstance()
						.getChatController().getMessages()) == null
						|| messages.get("INVIATE") == null
						|| (temp = (IMMessage) messages.get("INVIATE")) == null
						|| temp.getEnabled()) {
					isApplyed = false;
				}

			}
			if (validationMessages.size() > 0) {

				final ApplyRecord last_applyMessage = validationMessages
						.get(validationMessages.size() - 1);
				IMMessage item = new IMMessage();
				item.setUrl("验证消息");
				item.setKey(last_applyMessage.content);
				item.count = 3;
				if (isApplyed) { // 如果已经处理或则已经提醒，则改为false, 置灰验证消息。
					item.setEnabled(false);
				}
				item.setData(last_applyMessage.time);

				// 首先查找有没验证消息
				for (int i = 0; i < this.items.size(); i++) {
					if (this.items.get(i).count == 3) {
						IMMessage value = this.items.get(i);
						adapter.notifyDataSetChanged();
						return;
					}
				}

				// 显示在合适的位置
				if (ChatHelper.adList.size() > this.items.size()) {
					this.items.add(item);
				} else {
					int size = ChatRoomManager.articleMap
							.size() + ChatHelper.adList.size();
					if (size > this.items.size()) {
						this.items.add(item);
					} else {
						this.items.add(size, item);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}

		loadAdItems();
		if (validationMessages.size() == 0) {
			// 清空未读消息
			HashMap<String, Object> unreadMap = UnreadManager.getInstance()
					.getUnreadMap();
			NamedList model = (NamedList) unreadMap.get("INVIATE");
			if (model != null) {
				ArrayList<String> unreadList = model
						.getItems();
				unreadList.clear();
			}
		}
	}

	/**
	 * 加载推广信息
	 */
	public void loadAdItems() {
		// 检测附加信息
		SharedPreferences prefs = NaviManager.getInstance()
				.getChatController().getGlobalPrefs();
		if (ChatHelper.adList.size() > 0) {
			for (int i = 0; i < ChatHelper.adList
					.size(); i++) {
				IMMessage item = new IMMessage();
				item.setUrl(ChatHelper.adList
						.get(i).getTitle());
				item.setKey(ChatHelper.adList
						.get(i).getTitle());
				item.setSummary(ChatHelper.adList
						.get(i).getUrl());
				item.count = 4;
				// The enabled flag comes from the global prefs under the ad title, which is the
				// key itemClickListener writes when the ad is opened.
				if (prefs.getBoolean(ChatHelper.adList
						.get(i).getTitle(),
						false)) {
					item.setEnabled(true);
				} else {
					item.setEnabled(false);
				}
				item.setData("");
				boolean contain = false;
				for (int j = 0; j < this.items.size(); j++) {
					if (item.getUrl() != null
							&& item.getUrl().equals(
									this.items.get(j)
											.getUrl())) {
						contain = true;
						break;
					}
				}
				// Ads already listed (same url), dismissed, or recorded in the deleted-ads store
				// are skipped. This is how deleted ads stay out after a reload.
				if (!contain) {
					if (ChatHelper.adList
							.get(i).isDismissed()
							|| ChatHelper
									.getDeletedAds()
									.get(item.getSummary()) != null) {
						continue;
					}
					// Ads are inserted right after the group rows: the index is the articleMap
					// size, capped at the list size. For example, with 3 groups and 1 row present,
					// the ad goes to index 1.
					this.items.add(
							Math.min(ChatRoomManager.articleMap
									.size(), this.items.size()), item);

				}
			}
			adapter.notifyDataSetChanged();
		} else {
			// When no ads are held, at most two fetches are started (each raises
			// adRequestCount). AdFetchTask is given dataHandler to report back.
			if (ChatConfig.adRequestCount < 2) {
				ChatConfig.adRequestCount++;
				// The shared ad list is emptied before a fresh fetch. The fetched results are then
				// reported back through dataHandler.
				ChatHelper.adList.clear();
				ExecutorService pool = Executors.newCachedThreadPool();
				AdFetchTask refreshTask = new AdFetchTask(getContext(), dataHandler, false);
				refreshTask.executeOnExecutor(pool);
			}
		}
	}

	/**
	 * Merges the controller's pending messages into the rows. Within this method, the local items
	 * is the controller's map and this.items is the row list.
	 */
	public void getMessageFromMap() {
		// 应用层暂存消息处理，如果已经加入了列表的则不需要加载
		HashMap<String, Object> items = NaviManager.getInstance()
				.getChatController().getMessages();
		if (items != null) {
			Iterator<?> it = ChatRoomManager.articleMap
					.entrySet().iterator();
			// Keys that name an articleMap group, plus the "INVIATE" entry, are removed from the
			// controller's map. loadRooms and onMessagesLoaded show those as their own rows.
			for (int j = 0; j < ChatRoomManager.articleMap.size(); j++) {
				if (!it.hasNext()) {
					break;
				}
				Map.Entry<?, ?> entry = (Map.Entry<?, ?>) it.next();
				Object addr = entry.getKey();
				if (items.containsKey(addr)) {
					items.remove(addr);
				}
			}
			if (items.containsKey("INVIATE")) {
				items.remove("INVIATE");
			}
			List<String> invalidates = new ArrayList<String>();
			boolean isExist = false;
			if (items.size() > 0) {
				for (Map.Entry<?, ?> entry : items.entrySet()) {
					Object address = entry.getKey();
					entry.getValue();

					IMMessage item = (IMMessage) entry.getValue();
					// Any message not yet enabled counts as unread. That result becomes
					// ChatHelper.syncing and triggers a home refresh after the loop.
					if (!item.getEnabled()) {
						isExist = true;

					}
					String dataTo = item.getData();
					// While the client is connected, single-chat messages from addresses that are
					// not in the friend map are collected here and removed from the map after the
					// loop. Removing them inside the entrySet loop would throw
					// ConcurrentModificationException.
					if (NaviManager.getInstance().getChatController().getImService() != null
							&& NaviManager.getInstance().getChatController().getImService().getImClient().isConnected()
							&& !NaviManager.getInstance().getChatController().getFriends().containsKey(address)
							&& item.count == 1) {
						invalidates.add((String) address);
						continue;
					}

					boolean setted = false;
					// Messages are kept newest first by their numeric getData() timestamp. Group
					// and ad rows are skipped, since their data is not a timestamp. For example,
					// rows with data 300 and 100 receive 200 at index 1, giving 300, 200, 100. A
					// message newer than none of them is appended.
					for (int j = 0; j < this.items.size(); j++) {
						String addr = this.items.get(j).getData();
						if (this.items.get(j).count == 5
								|| this.items.get(j).count == 4) {
							continue;
						}
						if (Long.parseLong(dataTo) > Long.parseLong(addr)) {
							this.items.add(j, item);
							setted = true;
							break;
						}
					}
					if (!setted) {
						this.items.add(item);
					}
				}
			}
			for (int j = 0; j < invalidates.size(); j++) {
				items.remove(invalidates.get(j));
			}
			ChatHelper.syncing = isExist;
			if (isExist) {
				ChatHomeFragment homeFragment = (ChatHomeFragment) NaviManager
						.getInstance().getChatController().getHomePage();
				if (homeFragment != null) {
					homeFragment.refreshHome();
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	public void setTopRightButton() {
		NaviManager.getInstance().getChatController()
				.configureRightButton(-1, (String) null, (View.OnClickListener) null);
	}

	// 底部删除栏
	LinearLayout deleteLayout;

	/**
	 * 显示删除消息弹框
	 */
	private void confirmDelete(Context context, final int position) {
		CustomAlertDialog alert = new CustomAlertDialog(context);
		alert.setTitle("提示");
		alert.setPositiveBackground(R.drawable.btn_red_selector);
		alert.setMessage("确定要删除该消息？");
		alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ChatPageManager manager = NaviManager.getInstance()
						.getChatController();
				// 调用服务组件
				if (((EnaviAplication) NaviManager.getInstance().getContext()
						.getApplicationContext()).getChatService() != null) {

					Chat_IMService service = manager.getImService();

					// Group rows are hidden by a true flag under their title in the hint prefs.
					// loadRooms checks that flag before re-adding the group.
					IMMessage item = items.get(position);
					if (item != null
							&& item.count == 5) {
						if (prefs == null) {
							prefs = NaviManager.getInstance()
									.getChatController()
									.getShowHintPrefsOrInit();
						}
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean(item.getTime(), true);
						editor.commit();
					} else if (item != null
							&& item.count == 4) {
						// Ad rows take the same cleanup as in the clear-all dialog: the title
						// leaves the ADNOTICE unread list, and matching ads are dismissed,
						// recorded in the deleted-ads store and removed from adList.
						NamedList model = (NamedList) UnreadManager
								.getInstance().getUnreadMap()
								.get("ADNOTICE");
						if (model != null) {
							ArrayList<String> unreadList = model.getItems();
							if (unreadList.contains(item.getUrl())) {
								unreadList.remove(item.getUrl());
							}
						}
						for (int j = 0; j < ChatHelper.adList
								.size(); j++) {
							AdInfo info = ChatHelper.adList
									.get(j);
							if (info.getUrl() != null
									&& info.getUrl().equals(
											item.getSummary())) {
								info.setDismissed(true);
								if (ChatHelper
										.getDeletedAds()
										.size() > 10) {
									ChatHelper
											.getDeletedAds()
											.clear();
								}
								ChatHelper
										.getDeletedAds()
										.put(item.getSummary(),
												info);
								ChatHelper
										.saveDeletedAds();
								ChatHelper.adList
										.remove(j);
								j--;
							}
						}

					} else if (item != null
							&& item.count == 3) {
						// Deleting the validation row removes every validation record, not just
						// the one shown. It also drops the INVIATE notification id and empties the
						// INVIATE unread list.
						for (int i = 0; i < validationMessages.size(); i++) {
							ApplyRecord record = validationMessages.get(i);
							NaviManager.getInstance().getChatController().getImService().chatDb
									.deleteInviterByTime(record.time);

						}
						validationMessages.clear(); // 清空验证消息
						if (service != null) {
							service.getNotificationIds().remove(
									"INVIATE");
						}

						HashMap<String, Object> _unreadMap = UnreadManager
								.getInstance().getUnreadMap();
						// 清空未读消息
						NamedList model = (NamedList) _unreadMap
								.get("INVIATE");
						if (model != null) {
							ArrayList<String> unreadList = model.getItems();
							unreadList.clear();
						}
					} else {
						HashMap<String, Object> items = NaviManager
								.getInstance().getChatController().getMessages();
						// For a chat row, the notification stored in the pending message's level
						// is cancelled first, while the message is still in the map. The entry is
						// then removed, and the target's notifications and unread list are
						// cleared.
						IMMessage temp = ((IMMessage) items.get(item.getTime()));
						if (service != null && temp != null) {
							service.cancelNotification(temp.level);
						}
						items.remove(item.getTime());
						// 清空消息通知
						if (service != null) {
							service.cancelNotificationsFor(item.getTime());
							service.getNotificationIds().remove(item.getTime());
						}

						// 清空未读消息
						HashMap<String, Object> _unreadMap = UnreadManager
								.getInstance().getUnreadMap();
						NamedList model = (NamedList) _unreadMap.get(item
								.getTime());
						if (model != null) {
							ArrayList<String> unreadList = model.getItems();
							unreadList.clear();
						}

					}
					refreshView();

				}
			}
		});
		alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});

		DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// 84 is Android's KEYCODE_SEARCH; returning true consumes that key while the
				// dialog shows and passes every other key on.
				if (keyCode == 84) {
					return true;
				} else {
					return false;
				}
			}
		};
		alert.setOnKeyListener(keylistener);
		alert.show();
	}

	/**
	 * Shows the connection error when there is no service or the client is disconnected. The toast
	 * and text depend on whether the network is reachable at all. It then rebuilds the rows in
	 * order: groups, then the validation query, then pending chat messages.
	 */
	public void refreshView() {
		Chat_IMService service = NaviManager
				.getInstance().getChatController().getImService();
		// 显示服务未连接的提示
		if (service == null || !service.getImClient().isConnected()) {
			errorText.setVisibility(View.VISIBLE);
			if (!HttpHelper.isNetworkAvailable(NaviManager
					.getInstance().getContext())) {
				CustomToast.makeToast(
						Chat_MainActivity.sInstance,
						Chat_MainActivity.sInstance.getResources().getString(
								R.string.chat_nonet), 0)
						.show();
				errorText.setText(Chat_MainActivity.sInstance.getResources().getString(
						R.string.chat_nonet));
			} else {

				CustomToast.makeToast(
						Chat_MainActivity.sInstance,
						Chat_MainActivity.sInstance.getResources().getString(
								R.string.chat_neterror),
						0).show();
				errorText.setText(Chat_MainActivity.sInstance.getResources().getString(
						R.string.chat_neterror));
			}
		} else {
			errorText.setVisibility(View.GONE);
		}

		items.clear();
		loadRooms();
		queryMessages();
		getMessageFromMap();
	}

	// 相关第一次显示数据
	private PopupWindow introPopup;
	private RelativeLayout introLayout;
	private ImageView introImage;

	public void showIntroPopup(int x, int y) {
		// Skips showing when the activity is finishing, or when the list is shown while the
		// activity reports itself destroyed.
		if ((listView.isShown()
				&& Chat_MainActivity.sInstance.mDestroyed)
				|| Chat_MainActivity.sInstance.isFinishing()) {
			return;
		}
		
		LayoutInflater inflater = LayoutInflater.from(NaviManager.getInstance().getContext());
		introLayout = (RelativeLayout) inflater.inflate(
				R.layout.introduce_chat_create_message, null);
		introImage = (ImageView) introLayout.findViewById(R.id.chat_message_introduce_im);
		introImage.setImageResource(R.drawable.chat_message_help);

		// A full-screen focusable popup with a dimming background. Its dismissal, whether by
		// tapping the image, the background or outside it, records that the intro has been seen.
		introPopup = new PopupWindow(introLayout, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		introPopup.setWidth(LayoutParams.MATCH_PARENT);
		introPopup.setHeight(LayoutParams.MATCH_PARENT);

		ColorDrawable cd = new ColorDrawable(0xb0000000);
		introPopup.setBackgroundDrawable(cd);

		introPopup.setFocusable(true);
		introPopup.setTouchable(true);
		introPopup.setOutsideTouchable(true);
		introPopup.setContentView(introLayout);

		// showAtLocation can throw when the anchor's window is not ready. That failure is only
		// printed, and the listeners below are still attached.
		try {
			introPopup.showAtLocation(listView, Gravity.CENTER, x, y);
		} catch (Exception e) {
			e.printStackTrace();
		}

		introPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				Chat_MessageListview.this.onIntroDismissed();
			}
		});

		introImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (introPopup != null && introPopup.isShowing()) {
					introPopup.dismiss();
					// The field is set to null after dismissing, so the delay task's null check
					// treats the popup as not showing.
					introPopup = null;
				}
			}
		});

		introLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (introPopup != null && introPopup.isShowing()) {
					introPopup.dismiss();
					introPopup = null;
				}
			}
		});
	}

	/**
	 * Persists the seen flag with commit, which writes before returning. The next time this view
	 * is constructed it reads true, and loadRooms stops scheduling the popup.
	 */
	private void onIntroDismissed() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isFirstShowMessage", true);
		editor.commit();
		firstShowDone = true;
	}

	/**
	 * 地库延时显示弹出框任务
	 */
	Handler delayHandler;
	/**
	 * Created together with delayHandler in loadRooms whenever groups exist and the intro is still
	 * pending. Tapping a group row removes it before it can run.
	 */
	Runnable delayTask;

}
