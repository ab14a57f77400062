/*
 * Runs the chat screen for one conversation: one-to-one (chatType 1), a group room (2) or a public
 * group (3). The constructor inflates the page, wires the list adapter, the bottom "more" popup
 * and the input limit, then calls applyArguments, which resolves title and peer JID, clears
 * notifications and unread state, inflates the room header and starts loadHistory. History comes
 * from the local message table in pages of 10 on an AsyncTask and is inserted at the front of the
 * shared messages list that ChatListAdapter draws. sendChatMessage appends outgoing messages to
 * the same list before sending them through the IM service. Background threads report back through
 * roomHandler, smsHandler, feeHandler and friendInfoHandler, and one clickListener dispatches
 * every button by view id.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.base.FeatureFlags;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.MapActivity;
import com.evleria.base.map.MapNaviState;
import com.evleria.base.map.MapNavigationHelper;
import com.evleria.chat.activity.Chat_MainActivity;
import com.evleria.chat.addfriend.PoiLocationHelper;
import com.evleria.chat.db.Chat_MeassageProvider;
import com.evleria.chat.service.Chat_IMService;
import com.evleria.chat.util.ChatConfig;
import com.evleria.chat.util.ChatHelper;
import com.evleria.chat.util.ImageFetcher;
import com.evleria.chat.util.ImageViewBinder;
import com.evleria.chat.util.PoiHandler;
import com.evleria.chat.util.PoiHolder;
import com.evleria.chat.util.UnreadManager;
import com.evleria.chat.util.UrlLinkMovementMethod;
import com.evleria.chat.view.PullListView;
import com.evleria.enavi.Act.WebViewNotForThirdParty;
import com.evleria.fee.BuyActivity;
import com.evleria.fee.BuyForGnetActivity;
import com.evleria.fee.FeeFunctionPoint;
import com.evleria.integral.ThreadAddIntegralData;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.pubobj.PoiBase;
import com.evleria.tools.HttpHelper;
import com.evleria.widget.CustomAlertDialog;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * A page object rather than an Android Fragment: the constructor builds the whole view tree at
 * once, and createView only hands back rootLayout.
 */
public class ChatFragment extends BasePage {
	/**
	 * 1 selects the one-to-one layouts and behaviour; 2 and 3 select the room layouts.
	 * applyArguments rereads it from the arguments and forces 3 whenever
	 * ChatRoomManager.articleMap holds an entry for chatJid.
	 */
	int chatType = 1;
	/**
	 * The TextWatcher cuts the input back to this many characters and shows hintToast.
	 */
	private static final int MAX_INPUT_LENGTH = 100;
	/**
	 * Projection for queryHistory. addHistoryMessages looks each column up by name, so dropping
	 * one here leaves getColumnIndex returning -1 for it.
	 */
	private static final String[] messageColumns = { "_from", "_date", "_jid",
			"_type", "_property", "_message", "_pid" };
	/**
	 * 设置内容布局顶部
	 */
	private int moreLayoutTop;

	/**
	 * 设置内容布局底部
	 */
	private int moreLayoutBottom;
	/**
	 * Inflated once in the constructor and returned unchanged by createView; the ViewStubs for the
	 * room and public group headers sit inside it.
	 */
	private RelativeLayout rootLayout; // page layout
	private PullListView listView; // message list
	private ChatListAdapter adapter; // chat list adapter

	/**
	 * Ordered oldest first. History pages are inserted at index 0 and new or sent messages are
	 * appended, so an adapter position equals an index here. The accept and cancel buttons store
	 * that index as a string tag.
	 */
	private ArrayList<IMMessage> messages = new ArrayList<IMMessage>(); // chat message cache

	/**
	 * May arrive without an "@"; loadHistory adds the server or conference suffix before querying.
	 */
	public String chatJid;
	/**
	 * Filled by roomHandler (msgRoomInfo) and by the loadRoomInfo thread. The layout_route click
	 * parses author and source from it as integer coordinates.
	 */
	ShareItem roomInfo;
	ChatContact chatFriend;
	private LinearLayout moreButtonLayout; // more layout
	private ImageView moreButton; // more button
	private TextView sendButton; // send button
	private EditText inputEdit; // edit input text
	private PopupWindow morePopup; // More PopupWindow
	private RelativeLayout morePanel; // more panel
	private LinearLayout morePanelContent;
	LinearLayout publicGroupLayout;
	private LinearLayout myLocationLayout; // my location window
	private LinearLayout searchLayout; // search
	private LinearLayout favoritesLayout;
	private LinearLayout historyLayout;
	private LinearLayout pickFromMapLayout;
	private LinearLayout whereLayout;
	ImageButton rightButton; // right button
	TextView locationText;
	TextView memberCountText;
	private LinearLayout groupLayout;
	private LinearLayout groupDesLayout;
	private LinearLayout routeLayout;
	TextView publicGroupText;
	ImageView noticeImage;
	/**
	 * Fetched lazily from the chat controller the first time a friend lookup is needed.
	 */
	HashMap friendMap;

	MultiUserChat multiUserChat; // chat room object
	ShareArticle publicGroupInfo;
	/**
	 * Row views keyed by each message's getData() value, which holds its timestamp string. Soft
	 * references let the garbage collector drop them; canGoBack sets the map to null and getView
	 * builds a new one.
	 */
	Map<String, SoftReference<View>> viewCache = new HashMap<String, SoftReference<View>>();
	/**
	 * Views waiting on a vCard, keyed by sender JID. getView registers them and roomHandler
	 * updates them when the msgUserInfo reply arrives.
	 */
	private HashMap<String, ImageView> avatarViews = new HashMap<String, ImageView>();
	private HashMap<String, TextView> nameViews = new HashMap<String, TextView>();
	/**
	 * JIDs whose vCard has already been requested, so redrawing a row does not request it again.
	 */
	ArrayList<String> pendingUsers = new ArrayList<String>();

	private com.evleria.widget.CustomToast hintToast = null;
	private RouteFlags accountSession = NaviManager.getInstance()
			.getDataLoader();

	Chat_IMService imService = NaviManager.getInstance().getChatController()
			.getImService();
	/**
	 * Set from the fetchUnreadAsync reply via friendInfoHandler. shareLocation sends an SMS link
	 * only while this is false and the friend is not muted.
	 */
	boolean pendingRequest = false;
	int friendInfoType = 2;
	long lastRefreshTime;
	/**
	 * Bound to the looper of the thread that builds the page; it only copies a Boolean reply into
	 * pendingRequest.
	 */
	Handler friendInfoHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.obj != null) {
				boolean result = (Boolean) msg.obj;
				pendingRequest = result;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Pull-to-refresh loads the next older page of history.
	 */
	PullListView.OnRefreshListener refreshListener = new PullListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			loadHistory();
		}
	};

	/**
	 * what codes handled by roomHandler. refreshRoomInfo, loadRoomInfo and the fetchVCardAsync
	 * calls post them.
	 */
	final int msgRoomInfo = 1;
	final int msgHistory = 3;
	final int msgNotify = 4;
	final int msgUserInfo = 5;
	final int msgFriendInfo = 6;

	/**
	 * Receives results from the room, history and vCard workers on the looper of the thread that
	 * built the page, so the view updates here run there.
	 */
	Handler roomHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// If the activity is gone or finishing the message is dropped without calling super,
			// so no view is touched.
			if (Chat_MainActivity.sInstance == null
					|| Chat_MainActivity.sInstance.isFinishing()) {
				return;
			}
			switch (msg.what) {
			case msgRoomInfo:
				// Room info is applied only to chatType 2 pages; for any other type the handler
				// returns without calling super.
				if (chatType == 2) {
					roomInfo = (ShareItem) msg.obj;
					roomInfo = ChatHelper.fixGroupInfo(roomInfo);
					// caption is overwritten with the current time in milliseconds before the room
					// is cached in the controller's rooms map.
					roomInfo.caption = "" + System.currentTimeMillis();
					NaviManager.getInstance().getChatController()
							.getRooms().put(chatJid, roomInfo);
					// loadRoomInfo's worker sets arg1 to 1000. Such updates skip saveRoomsAsync,
					// while refreshRoomInfo's cached-room post triggers a save.
					if (msg != null && msg.arg1 != 1000) {
						NaviManager.getInstance().getChatController()
								.saveRoomsAsync();
					}
					locationText.setText(roomInfo.link);
					// The title is replaced only while it still contains "_"; any other title set
					// earlier is kept.
					if (title != null && title.contains("_")) {
						title = roomInfo.getTitle();
						setTitle2(title);
					}
					break;
				}
				return;
			case msgNotify:
				adapter.notifyDataSetChanged();
				break;
			case msgHistory:
				if (msg.obj != null) {
					addHistoryMessages((Cursor) msg.obj);
				}
				break;
			// Reply to a vCard request made in getView. The avatar and name views are updated only
			// if an avatar view was registered for that chat id, and the list is redrawn.
			case msgUserInfo:
				if (msg.obj != null) {
					ChatContact buddy = (ChatContact) msg.obj;
					ImageView iconView = avatarViews.get(buddy.getChatId());
					TextView nameView = nameViews.get(buddy.getChatId());
					if (iconView != null) {
						ChatHelper.loadHeadImage(iconView,
								buddy.getAccount(), true);
						if (nameView != null) {
							nameView.setText(buddy.getDisplayName());
						}
						adapter.notifyDataSetChanged();
					}

				}
				break;
			// Reply to a vCard request made by tapping an unknown sender's avatar. It opens the
			// details page (page type 9) through the controller's message handler, with details
			// type 7 for a friend and 9 otherwise.
			case msgFriendInfo:
				if (msg.obj != null) {
					ChatContact buddy = (ChatContact) msg.obj;
					Bundle mBundle = new Bundle();
					mBundle.putInt("id_pagetype", 9);
					mBundle.putString("pagetitle_params", "详情资料");
					if (NaviManager.getInstance().getChatController()
							.getFriends().containsKey(buddy.getChatId())) {
						mBundle.putInt("chat_friend_details_type", 7);
					} else {
						mBundle.putInt("chat_friend_details_type", 9);
					}
					mBundle.putSerializable("chatFriend", buddy);
					Message msgMessage = new Message();
					msgMessage.setData(mBundle);
					msgMessage.what = 1;
					NaviManager.getInstance().getChatController()
							.getMessageHandler().sendMessage(msgMessage);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The order matters: the layout and adapter must exist, and chatType must be read from args,
	 * before the more panel is chosen. applyArguments runs last because loadHistory needs listView
	 * and the adapter. chatType must be 1, 2 or 3 here, since morePanel is inflated only for those
	 * values and is dereferenced right after.
	 */
	public ChatFragment(Bundle args) {
		super(args);
		pageType = 1;
		// needsRefresh comes from the "isBackSkipHome" argument, which defaults to false.
		needsRefresh = args.getBoolean("isBackSkipHome", false);
		paused = true;
		// One toast is built here and reused for every over-length warning.
		hintToast = com.evleria.widget.CustomToast.makeToastFromResource(
				NaviManager.getInstance().getContext(),
				R.string.ui_enavi_hint, 1);
		rootLayout = (RelativeLayout) LayoutInflater.from(
				Chat_MainActivity.sInstance).inflate(
				R.layout.chat_chatlist_mainlayout, null);
		listView = (PullListView) rootLayout.findViewById(R.id.chat_list);

		listView.setBackgroundColor(Color.WHITE);
		adapter = new ChatListAdapter();

		listView.setAdapter(adapter);
		arguments = args;
		// Rows have no item click handler; taps are handled by clickListener, which is set on
		// views inside each row.
		listView.setOnItemClickListener(null);
		listView.setDivider(null);
		listView.setonRefreshListener(refreshListener);

		// 获取控件
		moreButtonLayout = (LinearLayout) rootLayout
				.findViewById(R.id.ly_morefunctions);
		moreButton = (ImageView) rootLayout.findViewById(R.id.bt_morefunctions);
		sendButton = (TextView) rootLayout.findViewById(R.id.bt_send);
		inputEdit = (EditText) rootLayout.findViewById(R.id.et_chatcontent);
		chatType = args.getInt("chatType", 1);
		if (chatType == 2 || chatType == 3) {
			morePanel = (RelativeLayout) LayoutInflater.from(
					NaviManager.getInstance().getContext()).inflate(
					R.layout.chat_chatmore_party_layout, null);
		} else if (chatType == 1) {
			morePanel = (RelativeLayout) LayoutInflater.from(
					NaviManager.getInstance().getContext()).inflate(
					R.layout.chat_chatmore_layout, null);
		}

		this.morePanelContent = (LinearLayout) morePanel
				.findViewById(R.id.pop_linearLayout);
		myLocationLayout = (LinearLayout) morePanel
				.findViewById(R.id.bt_mylocation);
		searchLayout = (LinearLayout) morePanel.findViewById(R.id.bt_search);
		favoritesLayout = (LinearLayout) morePanel
				.findViewById(R.id.bt_favorites);
		historyLayout = (LinearLayout) morePanel.findViewById(R.id.bt_history);
		pickFromMapLayout = (LinearLayout) morePanel
				.findViewById(R.id.bt_pickfrommap);

		// 给按钮设置监听
		myLocationLayout.setOnClickListener(clickListener);
		searchLayout.setOnClickListener(clickListener);
		favoritesLayout.setOnClickListener(clickListener);
		historyLayout.setOnClickListener(clickListener);
		pickFromMapLayout.setOnClickListener(clickListener);
		// Only the one-to-one panel layout has the "where are you" entry, so it is looked up and
		// wired only for chatType 1.
		if (chatType == 1) {
			whereLayout = (LinearLayout) morePanel
					.findViewById(R.id.bt_you_where);
			whereLayout.setOnClickListener(clickListener);
		}

		moreButtonLayout.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		sendButton.setOnClickListener(clickListener);

		// 获取内容布局上下坐标
		morePanel.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {

						moreLayoutTop = morePanelContent.getTop();
						moreLayoutBottom = morePanelContent.getBottom();
						return true;
					}
				});

		// On ACTION_UP, a tap above or below the content block closes the popup. For example, with
		// top 40 and bottom 300, y=20 dismisses and y=150 does not. Returning true consumes every
		// touch on the panel.
		morePanel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int scrolly = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (scrolly < moreLayoutTop || scrolly > moreLayoutBottom) {
						morePopup.dismiss();
					}
				}
				return true;
			}
		});
		inputEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Setting the truncated text fires this callback again, but the length is then exactly
			// MAX_INPUT_LENGTH, so it does not loop. Pasting 120 characters keeps the first 100
			// and puts the cursor at the end.
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > MAX_INPUT_LENGTH) {
					inputEdit.setText(s.subSequence(0, MAX_INPUT_LENGTH));
					inputEdit.setSelection(inputEdit.getText().length());
					hintToast.setText(R.string.ui_enavi_hint);
					hintToast.show();
				}
			}
		});
		applyArguments(args);
	}

	public int getChatType() {
		return chatType;
	}

	public String getTitle() {
		return title;
	}

	public String getPageTitle() {
		return getTitle();
	}

	/**
	 * Cleanup when leaving the page, with false returned in every case. For public groups the
	 * "lasttime"+room preference is removed. The row view cache is dropped, the keyboard hidden,
	 * and the controller asked to save messages.
	 */
	@Override
	public boolean canGoBack() {
		if(chatType==3){
			MultiUserChat multiUserChat=ChatRoomManager.getCurrentRoom();
			if(multiUserChat!=null){
				SharedPreferences.Editor editor=NaviManager.getInstance().getChatController().getShowHintPrefsOrInit().edit();
				editor.remove("lasttime"+multiUserChat.getRoom());
				editor.commit();
			}
		}
		
		if (viewCache != null) {
			viewCache.clear();
			viewCache = null;
		}
		InputMethodManager imm = (InputMethodManager) Chat_MainActivity.sInstance
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
		NaviManager.getInstance().getChatController().saveMessagesThrottled();
		return false;
	}

	/**
	 * Runs from the constructor and again from updateArguments when the page is reused, so every
	 * view creation below is guarded against a second pass. The title is cut at the first "@" and
	 * then at the first "*": "amy@host*x" becomes "amy".
	 */
	public void applyArguments(Bundle arguments) {
		title = arguments.getString("pagetitle_params");
		if (title == null) {
			title = " ";
		}
		if (title.contains("@")) {
			String t[] = title.split("\\@");
			title = t[0];
		}
		if (title.contains("*")) {
			String t[] = title.split("\\*");
			title = t[0];
		}
		// An optional message passed in with the arguments. It is appended before history loads,
		// and history is inserted ahead of it, so it stays last.
		IMMessage chatMessage = (IMMessage) arguments.getParcelable("chatdmessage_params");
		chatJid = arguments.getString("CHATTO");
		if (imService != null) {
			imService.cancelNotificationsFor(chatJid);
		}
		// A page opened from a notice also clears the notifications filed under "INVIATE".
		if (imService != null && arguments.getBoolean("BYNOTICE", false)) {
			imService.cancelNotificationsFor("INVIATE");
		}
		// Marks the conversation's latest message as enabled; hasUnread counts any disabled entry
		// as unread.
		IMMessage msg = (IMMessage) NaviManager.getInstance()
				.getChatController().getMessages().get(chatJid);
		if (msg != null) {
			msg.setEnabled(true);
			NaviManager.getInstance().getChatController().getMessages()
					.put(chatJid, msg);
		}

		// Clears this conversation's unread items and schedules a save only when there was
		// something to clear.
		NamedList list = (NamedList) UnreadManager.getInstance().getUnreadMap()
				.get(chatJid);
		if (list != null && list.getItems().size() > 0) {
			list.getItems().clear();
			UnreadManager.getInstance().scheduleSave(100);
		}
		chatType = arguments.getInt("chatType", 1);
		if (ChatRoomManager.articleMap.containsKey(chatJid)) {
			chatType = 3;
		}
		if (chatType == 2) {
			// A ViewStub can be inflated only once and is replaced by its layout, so the null
			// check keeps a second applyArguments from inflating it again.
			if (locationText == null) {
			RelativeLayout toplayout = (RelativeLayout) ((ViewStub) rootLayout
					.findViewById(R.id.toplayout)).inflate();
			locationText = (TextView) toplayout.findViewById(R.id.tv_location);
			memberCountText = (TextView) toplayout.findViewById(R.id.tv_num);
			groupDesLayout = (LinearLayout) toplayout
					.findViewById(R.id.group_des);
			groupLayout = (LinearLayout) toplayout
					.findViewById(R.id.layout_group);
			routeLayout = (LinearLayout) toplayout
					.findViewById(R.id.layout_route);
			toplayout.setOnClickListener(clickListener);
			groupDesLayout.setOnClickListener(clickListener);
			groupLayout.setOnClickListener(clickListener);
			routeLayout.setOnClickListener(clickListener);
			}

			refreshRoomInfo();
		} else if (chatType == 3) {
			if (publicGroupLayout == null) {
			publicGroupLayout = (LinearLayout) ((ViewStub) rootLayout
					.findViewById(R.id.toplayout_publicgroup)).inflate();
			publicGroupText = (TextView) publicGroupLayout
					.findViewById(R.id.tv_content);
			noticeImage = (ImageView) publicGroupLayout
					.findViewById(R.id.im_notice);
			publicGroupLayout.setOnClickListener(clickListener);
			}
			// The public group header starts hidden; refreshRoomInfo shows it only when the group
			// article has a URL.
			publicGroupLayout.setVisibility(View.GONE);
			refreshRoomInfo();
		}
		if (chatMessage != null) {
			messages.add(chatMessage);
		}

		// The default title is " ", which is not empty, so only a title that splits to an empty
		// string, such as "@host", causes a lookup of the friend's display name.
		if (title.isEmpty() && chatType == 1) {
			friendMap = NaviManager.getInstance().getChatController()
					.getFriends();
			if (friendMap != null) {
				chatFriend = (ChatContact) friendMap.get(chatJid);
				if (chatFriend != null) {
					title = chatFriend.getDisplayName();
				}
			}
		}
		// Only unmuted friends are queried; the Boolean reply arrives in friendInfoHandler and
		// sets pendingRequest.
		if (chatType == 1) {
			if (chatFriend != null && !chatFriend.muted) {
				NaviManager.getInstance().getChatController().getImService()
						.getConnection().fetchUnreadAsync(chatFriend.getChatId(),
								friendInfoHandler, friendInfoType);
			}
		}
		loadHistory();
	}

	/**
	 * Scans the controller's latest-message map and returns true at the first entry whose
	 * getEnabled is false. Returns false for a null or empty map. Every value is cast to
	 * IMMessage.
	 */
	public boolean hasUnread() {
		HashMap<String, Object> map = NaviManager.getInstance()
				.getChatController().getMessages();
		if (map == null) {
			return false;
		}
		if (map.size() > 0) {
			Set<Map.Entry<String, Object>> set = map.entrySet();
			Iterator<Map.Entry<String, Object>> iter = set.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Object> entry = iter.next();
				IMMessage chatMessages = (IMMessage) entry.getValue();
				if (!chatMessages.getEnabled()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Does nothing unless the chat service exists and the IM connection is up. Otherwise it posts
	 * the cached room info, makes this room current, starts loadRoomInfo, takes the title from the
	 * cached room and fills the public group header from articleMap.
	 */
	public void refreshRoomInfo() {
		if (((EnaviAplication) NaviManager.getInstance().getContext()
				.getApplicationContext()).getChatService() != null
				&& NaviManager.getInstance().getChatController().getImService()
						.getConnection().isConnected()) {
			if (chatType == 2) { // 加载本地发现的房间信息
				Message message = new Message();
				// chatManager is a field declared further down, but all field initializers run
				// before the constructor body, so it is set by the time applyArguments calls this.
				ShareItem room = (ShareItem) chatManager.getRooms()
						.get(chatJid);
				message.what = msgRoomInfo;
				message.obj = room;
				if (message.obj != null) {
					roomHandler.sendMessage(message);
				}
			}

			multiUserChat = ChatRoomManager.chatRooms.get(chatJid);
			if (multiUserChat != null) {
				ChatRoomManager.setCurrentRoom(multiUserChat);
			}
			loadRoomInfo();
			ShareItem room = (ShareItem) NaviManager.getInstance()
					.getChatController().getRooms().get(chatJid);
			if (room != null && room.getTitle() != null) {
				this.title = room.getTitle();
			}
			publicGroupInfo = ChatRoomManager.articleMap.get(chatJid);
			if (publicGroupInfo != null) {
				// The header stub may still be uninflated when the page was not opened as chatType
				// 3 but the room now has an article, so it is inflated here on demand.
				if (publicGroupLayout == null || publicGroupText == null) {
					publicGroupLayout = (LinearLayout) ((ViewStub) rootLayout
							.findViewById(R.id.toplayout_publicgroup))
							.inflate();
					publicGroupText = (TextView) publicGroupLayout
							.findViewById(R.id.tv_content);
					noticeImage = (ImageView) publicGroupLayout
							.findViewById(R.id.im_notice);
					publicGroupLayout.setOnClickListener(clickListener);
				}
				// A null or blank brief hides the text line rather than showing an empty one.
				if (publicGroupInfo.getBrief() != null
						&& !publicGroupInfo.getBrief().trim().equals("")) {
					publicGroupText.setText(publicGroupInfo.getBrief());
				} else {
					publicGroupText.setVisibility(View.GONE);
				}
				// Tapping the header opens the article URL, so the header is shown only when there
				// is a URL to open.
				if (publicGroupInfo.getUrl() == null) {
					publicGroupLayout.setVisibility(View.GONE);
				} else {
					publicGroupLayout.setVisibility(View.VISIBLE);
				}
				// A non-null return is set on the view right away; otherwise the image is left to
				// the binder that wraps the view.
				if (publicGroupInfo.getPicUrl() != null) {
					noticeImage.setVisibility(View.VISIBLE);
					ImageViewBinder binder = new ImageViewBinder(noticeImage);
					Bitmap bitmap = NaviManager.getInstance()
							.getChatController().getChatHelper()
							.loadBitmapAsync(publicGroupInfo.getPicUrl(), binder);
					if (bitmap != null) {
						noticeImage.setImageBitmap(bitmap);
					}
				}
			}

		}
	}

	ChatPageManager chatManager = NaviManager.getInstance()
			.getChatController();
	/**
	 * Paging cursor for history, kept as strings. loadHistory runs only while both are equal. From
	 * "0"/"0", a page loads and loadedOffset becomes "10"; a full page of 10 rows moves nextOffset
	 * to "10" too, so the next pull asks for offset 10. A short page leaves them unequal, and
	 * later pulls only end the refresh animation.
	 */
	String loadedOffset = "0";
	String nextOffset = "0";
	int pageSize = 10;
	/**
	 * The first batch scrolls to the newest message; later batches keep the reader near where they
	 * were.
	 */
	boolean firstLoad = true;

	/**
	 * Group rooms first ask ImageFetcher for the member count. A worker thread then joins the room
	 * if it is not the current joined room: public groups use joinRecentRoom and others
	 * joinRoomWithHistory. It refreshes room info for chatType 2 and fetches the article once for
	 * chatType 3. Any exception is printed and dropped.
	 */
	public void loadRoomInfo() {
		if (chatType == 2) {
			ImageFetcher.getInstance().loadMemberCount(chatJid, memberCountText,
					"人");
		}

		// 创建群组聊天对象
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					MultiUserChat currentRoom = ChatRoomManager
							.getCurrentRoom();
					Chat_IMService service = chatManager
							.getImService();
					if (((EnaviAplication) NaviManager.getInstance()
							.getContext().getApplicationContext())
							.getChatService() != null) {
						// Rejoins when there is no current room, the current room is another JID,
						// or it has left the room.
						if ((currentRoom == null)
								|| (!chatJid
										.equals(currentRoom.getRoom()))
								|| (!currentRoom.isJoined())) {
							MultiUserChat muc = null;
							if (chatType == 3) {
								muc = service.getConnection()
										.joinRecentRoom(chatJid);
							} else {
								muc = service.getConnection()
										.joinRoomWithHistory(chatJid);
							}
							if (muc != null) {
								ChatRoomManager.chatRooms.put(muc.getRoom(),
										muc);
								ChatRoomManager.setCurrentRoom(muc);
							}

						}
						if (ChatRoomManager.getCurrentRoom() != null) {
							if (chatType == 2) {
								roomInfo = service.getConnection().getRoomInfo(
										chatJid);
								chatManager.getRooms().put(chatJid, roomInfo);
								Message message = new Message();
								message.what = msgRoomInfo;
								// arg1 1000 tells roomHandler this room was already stored, so it
								// skips saveRoomsAsync.
								message.arg1 = 1000;
								message.obj = chatManager.getRooms().get(
										chatJid);
								if (message.obj != null) {
									roomHandler.sendMessage(message);
								}
							}
							String url = ChatRoomManager.getCurrentRoom()
									.getRoom();
							if (chatType == 3) {
								if (!ChatRoomManager.articleMap
										.containsKey(url)) {
									ShareArticle article = service
											.getConnection().getRoomDetail(url);
									if (article != null) {
										ChatRoomManager.articleMap.put(url,
												article);
									}
								}
							}
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.setName("RoomInfo");
		thread.start();
		// The member list is loaded at most once per JID while its joinedFlags entry stays true.
		// The flag is set before the thread starts, so repeated calls do not start a second load.
		if (ChatRoomManager.joinedFlags.get(chatJid) == null
				|| !ChatRoomManager.joinedFlags.get(chatJid)) {
			ChatRoomManager.joinedFlags.put(chatJid, true);
			new Thread(new Runnable() {
				public void run() {
					try {
						ChatPageManager chatController = NaviManager
								.getInstance().getChatController();
						if (((EnaviAplication) NaviManager.getInstance()
								.getContext().getApplicationContext())
								.getChatService() != null) {
							Vector<ChatContact> list = chatController.getImService()
									.getConnection().loadRoomMembers(chatJid);
							if (list != null
									&& list.size() > 0
									&& (!list.get(0).getChatId()
											.equals(ChatConfig
													.getCurrentJid()) || list
											.size() == 0)) {
								list.add(0, ChatConfig
										.getAccountInfoWithLocation());
							} else if (list != null && list.size() == 0) {
								list.add(0, ChatConfig
										.getAccountInfoWithLocation());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}).start();
		}
	}

	/**
	 * Builds the query JID and starts one HistoryLoadTask. A bare id gets the server suffix, or
	 * the conference suffix for chatType 2 and 3. If the paging offsets differ, there is no more
	 * history, and the method only closes the pull-to-refresh header.
	 */
	public void loadHistory() {
		if (!nextOffset.equals(loadedOffset)) {
			listView.onRefreshComplete();
			return;
		}

		String query = chatJid;
		if (!chatJid.contains("@")) {
			query = chatJid + ChatConfig.getServerSuffix();
			if (chatType == 2 || chatType == 3) {
				query = chatJid + ChatConfig.getConferenceSuffix();
			}
		}

		// The parameters are packed as String[][] { {queryJid, offset} }, which queryHistory
		// unpacks from params[0].
		HistoryLoadTask task = new HistoryLoadTask();
		task.executeOnExecutor(Executors.newCachedThreadPool(),
				new String[][] { new String[] { query, nextOffset } });
	}

	/**
	 * A raw AsyncTask: queryHistory runs on a worker thread and onHistoryLoaded on the UI thread.
	 * loadedOffset and nextOffset are written from the worker.
	 */
	class HistoryLoadTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			return queryHistory((String[][]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onHistoryLoaded((Cursor) result);
		}

		protected Cursor queryHistory(String[]... params) {
			String[] p = params[0];
			int start = Integer.parseInt(p[1]); // current history offset
			loadedOffset = "" + (start + pageSize);
			// Rows for this JID addressed to the current account, newest first, limited by
			// "offset,count". For example, "10,10" returns the 11th to 20th newest rows.
			Cursor cursor = Chat_MeassageProvider.queryDatabase(true,
					"chatmessage_table", messageColumns,
					"_jid=? and _TOWHO=?", new String[] {
							"" + p[0], ChatConfig.getCurrentJid() }, null,
					null, "_date desc", p[1] + ","
							+ pageSize);
			// Only a full page moves nextOffset forward; a short page marks the end of history.
			if (cursor != null && cursor.getCount() == pageSize) {
				nextOffset = loadedOffset;
			}
			return cursor;
		}

		/**
		 * The refresh header is closed even when the query returned no cursor.
		 */
		protected void onHistoryLoaded(Cursor c) {
			if (c != null) {
				addHistoryMessages(c);
			}
			listView.onRefreshComplete();
		}
	}

	/**
	 * The cursor is newest first and each row is inserted at index 0, so the list ends oldest
	 * first: rows dated 30, 20, 10 become [10, 20, 30, …]. Rows whose _from is null or starts with
	 * "@" are skipped. The message's priority picks the row layout in getView.
	 */
	public void addHistoryMessages(Cursor cursor) {
		if (cursor != null) {
			int firstpos = cursor.getCount();
			int pos = 0;
			while (cursor.moveToNext()) {
				pos++;
				IMMessage msg = new IMMessage();
				String from = cursor.getString(cursor
						.getColumnIndex("_from"));
				if (from != null && !from.startsWith("@")) {
					msg.setUrl(from);
					// 1 marks the current account (right-hand bubble). 3 marks one fixed sender id
					// (centred item). 5 marks "pg_msg" senders (public group card). Everyone else
					// gets 2 (left-hand bubble).
					if (from.equals(ChatConfig.getCurrentJid())) {
						msg.priority = 1;
					} else if (from.equals("openfire.chat.example")) {
						msg.priority = 3;
					} else if (from.equals("pg_msg")) {
						msg.priority = 5;
					} else {
						msg.priority = 2;
					}
					msg.sent = false;
					// Column mapping shared with sendChatMessage: _message is the display text
					// (key), _type the numeric message type (text), _property the payload
					// (subtitle), _pid the packet id (icon), and _date the timestamp (data, also
					// the view cache key).
					msg.setKey(cursor.getString(cursor
							.getColumnIndex("_message")));
					msg.setText(cursor.getString(cursor
							.getColumnIndex("_type")));
					msg.setSubtitle(cursor.getString(cursor
							.getColumnIndex("_property")));
					msg.setIcon(cursor.getString(cursor
							.getColumnIndex("_pid")));
					String timestamp = cursor.getString(cursor
							.getColumnIndex("_date"));
					if (timestamp != null) {
						msg.setData(timestamp);
					}

					// Only the first row read, the newest in this page, is marked read; getView
					// shows a timestamp only on read rows.
					if (pos == 1 && timestamp != null) {
						msg.read = true;
					}
					messages.add(0, msg);
				}
			}
			cursor.moveToFirst();
			cursor.close();
			adapter.notifyDataSetChanged();
			// firstpos counts every row in the cursor, skipped ones included. After the first
			// load, a page of 10 rows selects position 11, just below the block that was inserted.
			if (firstLoad) {
				if (adapter.getCount() > 1) {
					listView.setSelection(adapter.getCount() - 1);
				}
				firstLoad = false;
			} else {
				if (firstpos > 1) {
					listView.setSelection(firstpos + 1);
				} else {
					listView.setSelection(firstpos);
				}
			}
			updateClearButton();
		}
	}

	/**
	 * Acts only for chatType 1, after initTitleBar has stored rightButton. With no messages the
	 * right button is cleared (drawable -1, no listener). Otherwise it shows the delete icon,
	 * whose tap reaches the clear-history dialog in clickListener's imageButton_right case.
	 */
	public void updateClearButton() {
		if (rightButton != null && messages.size() == 0
				&& chatType == 1) {
			NaviManager.getInstance().getChatController()
					.configureRightButton(-1, null, null);
		} else if (rightButton != null && chatType == 1) {
			NaviManager
					.getInstance()
					.getChatController()
					.configureRightButton(R.drawable.chat_frienddetails_del,
							null, clickListener);
		}
	}

	/**
	 * Appends an incoming message. The last visible position is read before the redraw, so the
	 * list follows new messages only if the user was within the last few rows. With 20 messages
	 * after the append, lastPos 18 scrolls to 19 and lastPos 10 stays put.
	 */
	public void onNewMessage(Bundle mBundle) {
		IMMessage msg = (IMMessage) mBundle.getParcelable("chatdmessage_params");
		if (msg != null) {
			messages.add(msg);
		}
		int lastPos = listView.getLastVisiblePosition();
		adapter.notifyDataSetChanged();
		// Only scroll if we're near the end
		if (lastPos >= messages.size() - 3) {
			listView.setSelection(messages.size() - 1);
		}

		// The sender can ask for the room to be reloaded, for example after a membership change.
		if (mBundle.getBoolean("REFRESH_ROOM_INFO")) {
			loadRoomInfo();
		}
		updateClearButton();
	}

	/**
	 * Reuses this page for new arguments by running the same setup as the constructor.
	 */
	@Override
	public void updateArguments(Bundle args) {
		super.updateArguments(args);
		this.arguments = args;
		applyArguments(args);
	}

	/**
	 * The parameter shadows the title field. The raw value goes to super; the substituted one goes
	 * to the controller. For chatType 1 the placeholder "您的好友" is replaced by the friend's display
	 * name, and later branches may override it with the room or article title, or cut it at "@".
	 */
	@Override
	public void setTitle2(String title) {
		super.setTitle2(title);
		if (title == null) {
			title = "好友";
		}
		if (chatType == 1 && title.equals("您的好友")) {
			ChatContact buddy = ChatHelper.findFriend(chatJid);
			if (buddy != null && buddy.getDisplayName() != null) {
				title = buddy.getDisplayName();
			}
		}
		if (chatType == 2) {
			ShareItem room = (ShareItem) NaviManager.getInstance()
					.getChatController().getRooms().get(chatJid);
			if (room != null && room.getTitle() != null) {
				title = room.getTitle();
			}
		} else if (chatType == 3) {
			publicGroupInfo = ChatRoomManager.articleMap.get(chatJid);
			if (publicGroupInfo != null) {
				title = publicGroupInfo.getTitle();
			} else {
				// Without an article the field title, set by applyArguments or refreshRoomInfo, is
				// used instead of the parameter.
				title = this.title;
			}
		} else {
			if (title.contains("@")) {
				title = title.split("@")[0];
			}
			if (title != null && title.equals("openfire.chat.example")) {
				title = "畅行助手";
			}
		}
		NaviManager.getInstance().getChatController().setTitle(title);
	}

	/**
	 * Clears the right button first, then sets it per chat type. Only chatType 1 keeps the button
	 * reference, which updateClearButton requires, and there it starts with no icon until messages
	 * exist.
	 */
	@Override
	public void initTitleBar() {
		super.initTitleBar();
		NaviManager.getInstance().getChatController()
				.configureRightButton(-1, null, null);
		if (chatType == 2) {
			NaviManager
					.getInstance()
					.getChatController()
					.configureRightButton(
							R.drawable.ui_title_right_map_selector, null,
							clickListener);
		} else if (chatType == 3) {
			NaviManager
					.getInstance()
					.getChatController()
					.configureRightButton(R.drawable.chat_publicgroupdetail,
							null, clickListener);
		} else {
			rightButton = (ImageButton) NaviManager.getInstance()
					.getChatController().configureRightButton(-1, null, clickListener);
		}
	}

	@Override
	public View createView() {
		super.createView();
		return rootLayout;
	}

	/**
	 * Clears the input first. A "my location" or map-picked point without an address is
	 * reverse-geocoded first: the send happens in notifyChanged and this call returns. One with an
	 * address takes the address as its name. For chatType 1 nothing is sent when the JID is not in
	 * the friend map.
	 */
	public void shareLocation(final PoiBase poi) {
		inputEdit.setText("");
		if (poi != null) {
			if ("我的位置".equals(poi.name) || "地图点选地点".equals(poi.name)) {
				if (poi.address == null || poi.address.equals("")) {
					PoiHolder poiHolder = new PoiHolder(poi) {
						@Override
						public void notifyChanged() {
							// In the geocoded path, a muted friend gets an in-chat location
							// message and any other friend gets an SMS share link.
							if (chatType == 1) {
								if (friendMap == null) {
									friendMap = NaviManager.getInstance()
											.getChatController().getFriends();
								}
								chatFriend = (ChatContact) friendMap.get(chatJid);
								if (chatFriend != null) {
									if (chatFriend.muted) {
										LocationMessage locMessage = new LocationMessage();
										locMessage.startX = "" + poi.x;
										locMessage.startY = "" + poi.y;
										locMessage.startName = poi.name;

										sendChatMessage(1, locMessage);
									} else {
										requestMode = 0;
										// SMS payload "<ownJid>|1|<text>|x,y*name", for example
										// "…|1200,3400*Park". requestMode 0 makes smsHandler use
										// the share wording once the short URL comes back.
										StringBuilder mStringBuilder = new StringBuilder();
										mStringBuilder
												.append(ChatConfig
														.getCurrentJid())
												.append("|")
												.append("1")
												.append("|")
												.append("好友")
												.append(ChatConfig
														.getAccountInfoWithLocation()
														.getDisplayName())
												.append("分享了一个位置 ").append("|")
												.append(poi.x).append(",")
												.append(poi.y).append("*")
												.append(poi.name);
										sendSms(mStringBuilder.toString());
									}
								}
							} else {
								LocationMessage locMessage = new LocationMessage();
								locMessage.startX = "" + poi.x;
								locMessage.startY = "" + poi.y;
								locMessage.startName = poi.name;
								sendChatMessage(1, locMessage);
							}
							super.notifyChanged();
						}
					};
					PoiHandler poiHandler = new PoiHandler(poiHolder);
					NaviManager.getInstance().getPhManager()
							.startFlaggedNamedGeocode(poiHandler, poi.x, poi.y, true);
					return;
				} else {
					poi.name = poi.address;
				}
			}
			if (chatType == 1) {
				if (friendMap == null) {
					friendMap = NaviManager.getInstance().getChatController()
							.getFriends();
				}
				chatFriend = (ChatContact) friendMap.get(chatJid);
				if (chatFriend != null) {
					// Here the SMS path is taken only when no request is pending and the friend is
					// not muted; otherwise the location goes as a chat message of type 1.
					if (!pendingRequest && !chatFriend.muted) {
						requestMode = 0;
						StringBuilder mStringBuilder = new StringBuilder();
						mStringBuilder.append(ChatConfig.getCurrentJid())
								.append("|").append("1").append("|")
								.append("好友")
								.append(ChatConfig.getAccountInfoWithLocation()
										.getDisplayName())
								.append("分享了一个位置 ").append("|")
								.append(poi.x).append(",").append(poi.y)
								.append("*").append(poi.name);
						sendSms(mStringBuilder.toString());
					} else {
						LocationMessage locMessage = new LocationMessage();
						locMessage.startX = "" + poi.x;
						locMessage.startY = "" + poi.y;
						locMessage.startName = poi.name;

						sendChatMessage(1, locMessage);
					}
				}
			} else {
				LocationMessage locMessage = new LocationMessage();
				locMessage.startX = "" + poi.x;
				locMessage.startY = "" + poi.y;
				locMessage.startName = poi.name;

				sendChatMessage(1, locMessage);
			}
		}
	}

	/**
	 * Sends one message of the given type. It returns early with a toast when the IM connection
	 * cannot be ensured (no network versus network error) or when a chatType 1 peer is neither a
	 * friend nor an admin. The local copy is appended and shown before sending, and it is stored
	 * in the database only if sendMessage returns true.
	 */
	public void sendChatMessage(int msgType, LocationMessage mLocationMessage) {
		if (!NaviManager.getInstance().getChatController()
				.ensureImConnected()) {
			if (!HttpHelper.isNetworkAvailable(NaviManager.getInstance()
					.getContext())) {
				com.evleria.widget.CustomToast
						.makeToast(
								Chat_MainActivity.sInstance,
								Chat_MainActivity.sInstance.getResources()
										.getString(R.string.chat_nonet),
								Toast.LENGTH_SHORT).show();
			} else {
				com.evleria.widget.CustomToast
						.makeToast(
								Chat_MainActivity.sInstance,
								Chat_MainActivity.sInstance.getResources()
										.getString(R.string.chat_neterror),
								Toast.LENGTH_SHORT).show();
			}
			return;
		}

		ChatContact buddy = (ChatContact) NaviManager.getInstance().getChatController()
				.getFriends().get(chatJid);
		if (chatType == 1) {
			if (buddy == null) {
				if (!ChatConfig.getAdminList().contains(chatJid)) {
					com.evleria.widget.CustomToast.makeToast(
							Chat_MainActivity.sInstance, "对方不是你的好友",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}
		String text = "";
		final IMMessage chatMessages = new IMMessage();
		final org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
		String property = "";
		switch (msgType) {
		case 0:
			// Empty text is dropped silently here; the send button case shows the toast.
			if (inputEdit.getText() == null
					|| "".equals(inputEdit.getText().toString())) {
				return;
			}
			text = inputEdit.getText().toString();
			inputEdit.setText("");
			break;
		case 1:
			// Location payload "x,y*name", for example "1200,3400*Park". getView passes this
			// string to ChatHelper.parseRouteInfo.
			property = mLocationMessage.startX + "," + mLocationMessage.startY
					+ "*" + mLocationMessage.startName;
			message.setProperty("msg_property", property);
			if ("我的位置点".equals(mLocationMessage.startName)) {
				text = "发给您一个位置点";
			} else {
				if (mLocationMessage.startName == null) {
					mLocationMessage.startName = "我的位置点";
				}
				text = "发给您一个位置【" + mLocationMessage.startName + "】";
			}
			break;
		case 2:
			// Route payload "sx,sy*start#ex,ey*end#routeType". A null field is concatenated as the
			// text "null", which is why the route click checks viaX against "null".
			property = mLocationMessage.startX + "," + mLocationMessage.startY
					+ "*" + mLocationMessage.startName + "#"
					+ mLocationMessage.endX + "," + mLocationMessage.endY + "*"
					+ mLocationMessage.endName + "#"
					+ mLocationMessage.routeType;
			message.setProperty("msg_property", property);
			text = "发给您一条公交路线【" + mLocationMessage.startName + "到"
					+ mLocationMessage.endName + "】";
			break;
		case 3:
			property = mLocationMessage.startX + "," + mLocationMessage.startY
					+ "*" + mLocationMessage.startName + "#"
					+ mLocationMessage.endX + "," + mLocationMessage.endY + "*"
					+ mLocationMessage.endName + "#"
					+ mLocationMessage.routeType;
			message.setProperty("msg_property", property);
			text = "发给您一条驾车路线【" + mLocationMessage.startName + "到"
					+ mLocationMessage.endName + "】";
			break;
		case 4:
			property = "request";
			message.setProperty("msg_property", "request");
			text = ChatConfig.getAccountInfoWithLocation().getDisplayName()
					+ "正在请求您的位置";
			break;
		case 6:
			property = "voice";
			message.setProperty("msg_property", "voice");
			text = "";
			break;
		case 7:
			property = "emoticons";
			message.setProperty("msg_property", "emoticons");
			text = "";
			break;
		case 8:
			property = "reserve1";
			message.setProperty("msg_property", "reserve1");
			text = "";
			break;
		case 9:
			property = "reserve2";
			message.setProperty("msg_property", "reserve2");
			text = "";
			break;
		case 10:
			property = "pic";
			message.setProperty("msg_property", "pic");
			text = "";
			break;
		default:
			break;
		}
		// In room chats, every "发给您" in the text is replaced by "发送了".
		if (chatType != 1) {
			if (text.contains("发给您")) {
				text = text.replace("发给您", "发送了");
			}
		}
		message.setProperty("msg_type", "" + msgType);
		message.setBody(text);

		// Fills the local copy with the same field mapping addHistoryMessages reads: type code in
		// text, payload in subtitle, sender in url, body in key, priority 1 for the right-hand
		// layout, and the send time in data, which becomes its view cache key.
		chatMessages.setText("" + msgType);
		chatMessages.setSubtitle(property);
		chatMessages.setUrl(ChatConfig.getCurrentJid());
		chatMessages.setKey(text);
		chatMessages.priority = 1;
		chatMessages.sent = false;
		if (chatType == 1) {
			chatMessages.count = 1;
		} else if (chatType == 2 || chatType == 3) {
			chatMessages.count = 2;
		}
		chatMessages.setData("" + System.currentTimeMillis());

		// setTime stores the conversation JID; the accept and cancel handlers pass getTime() to
		// updateMessage.
		chatMessages.setTime(chatJid);
		messages.add(chatMessages);

		adapter.notifyDataSetChanged();
		if (adapter.getCount() > 1) {
			listView.setSelection(adapter.getCount() - 1);
		}

		// Rooms of both kinds (chatType 2 and 3) use send type 2; one-to-one uses 1.
		int type = chatType > 1 ? 2 : 1;
		if (imService.sendMessage(chatJid, message, type)) {
			imService.chatDb.saveMessage(ChatConfig.getCurrentJid(), chatJid,
					chatMessages, "" + System.currentTimeMillis(),
					message.getPacketID());
			// The conversation's latest-message entry is updated for chatType 1 and 2 only.
			if (chatType == 1) {
				NaviManager.getInstance().getChatController().getMessages()
						.put(chatJid, chatMessages);
			} else if (chatType == 2) {
				NaviManager.getInstance().getChatController().getMessages()
						.put(chatJid, chatMessages);
			} else if (chatType == 3) {

			}
		}
		updateClearButton();
	}

	/**
	 * Opens the location picker with arguments 0 and 3, the same call the accept button makes for
	 * location requests.
	 */
	public void showAddFriendPage() {
		PoiLocationHelper.getInstance().pickLocation(Chat_MainActivity.sInstance, 0, 3);
	}

	/**
	 * Only for chatType 1 and a known friend. A muted friend gets an in-chat request (type 4). Any
	 * other friend gets an SMS link built from "<ownJid>|4|<text>|request", with requestMode 1
	 * selecting the request wording in smsHandler.
	 */
	public void requestLocation() {
		if (chatType == 1) {
			if (friendMap == null) {
				friendMap = NaviManager.getInstance().getChatController()
						.getFriends();
			}
			chatFriend = (ChatContact) friendMap.get(chatJid);
			if (chatFriend != null) {
				if (chatFriend.muted) {
					sendChatMessage(4, null);
				} else {
					requestMode = 1;
					StringBuilder mStringBuilder = new StringBuilder();
					mStringBuilder.append(ChatConfig.getCurrentJid())
							.append("|").append("4").append("|").append("好友")
							.append(ChatConfig.getAccountInfoWithLocation()
									.getDisplayName()).append("正在请求您的位置 ")
							.append("|").append("request");
					sendSms(mStringBuilder.toString());
				}
			}
		}
	}

	/**
	 * @param message
	 * 打开计费页面
	 */
	private void startFeeActivity(Message message) {
		// The buy activity depends on HttpHelper.cxcc. The request code is msg.obj parsed as an
		// int, so obj must hold a numeric string such as 8220.
		Intent intent = new Intent();
		if (HttpHelper.cxcc.equals("0")) {
			intent.setClass(Chat_MainActivity.sInstance,
					BuyActivity.class);
			intent.putExtra("CHECK_FEE", true);
			Chat_MainActivity.sInstance.startActivityForResult(intent,
					Integer.parseInt(message.obj.toString()));
		} else {
			intent.setClass(Chat_MainActivity.sInstance,
					BuyForGnetActivity.class);
			intent.putExtra("CHECK_FEE", true);
			Chat_MainActivity.sInstance.startActivityForResult(intent,
					Integer.parseInt(message.obj.toString()));
		}
	}

	/**
	 * 
	 * @return 是否正在导航
	 */
	public boolean isNavigating() {
		// If any of the four bit masks is set in the map state, a modal notice is shown and true
		// is returned. clickListener then ignores every button except send.
		if ((MapNaviState.getState() & 0x10L) > 0L
				|| (MapNaviState.getState() & 0x80L) > 0L
				|| (MapNaviState.getState() & 0x100L) > 0L
				|| (MapNaviState.getState() & 0x400L) > 0L) {
			CustomAlertDialog dlg = new CustomAlertDialog(
					Chat_MainActivity.sInstance);
			dlg.setTitle("提示");
			dlg.setMessage("为了您的驾驶安全，需关闭导航，再进行其它操作！");
			dlg.setPositiveBackground(R.drawable.btn_submit);
			dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dlg.show();
			return true;
		}
		return false;
	}

	/**
	 * @param context
	 * 创建更多窗口界面
	 */
	private PopupWindow createMorePopup(Context context) {
		// A new popup wraps the single morePanel on every open. The ColorDrawable set later
		// replaces the resource background set just before it. Focusable plus outside-touchable
		// makes taps outside the popup close it.
		PopupWindow pw = new PopupWindow(morePanel,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		pw.setBackgroundDrawable(NaviManager.getInstance().getContext()
				.getResources()
				.getDrawable(R.drawable.chatlist_bottom_more_background_q));
		pw.setAnimationStyle(R.style.AnimBottom);
		pw.setBackgroundDrawable(new ColorDrawable(0));
		pw.setFocusable(true);
		pw.setTouchable(true);
		pw.setOutsideTouchable(true);
		return pw;
	}

	/**
	 * 
	 * 发送短信
	 */
	Handler smsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (Chat_MainActivity.sInstance == null
					|| Chat_MainActivity.sInstance.isFinishing()) {
				return;
			}
			StringBuffer myShortUrl = new StringBuffer();
			switch (msg.what) {
			case 2:
				if (msg.obj != null && msg.obj instanceof String) {
					myShortUrl.append((String) msg.obj);
				}
				break;
			default:
				break;
			}
			String myDialogContent = "";
			// 判断发送请他人发送还是自己简要发送
			if (requestMode == 0) {
				myDialogContent = "好友"
						+ ChatConfig.getAccountInfoWithLocation()
								.getDisplayName() + "分享了位置" + "  点击"
						+ myShortUrl.toString() + " 【畅行助手】";
			} else if (requestMode == 1) {
				myDialogContent = "好友"
						+ ChatConfig.getAccountInfoWithLocation()
								.getDisplayName() + "正在请求您的位置" + "  点击"
						+ myShortUrl.toString() + " 【畅行助手】";
			}
			Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			it.putExtra("sms_body", myDialogContent);
			Chat_MainActivity.sInstance.startActivity(it);
		}
	};

	/**
	 * 0 selects the share wording in smsHandler and 1 the request wording; it is set just before
	 * each sendSms call.
	 */
	int requestMode = 0;

	/**
	 * share link task
	 * 
	 * @param url
	 */
	private void sendSms(String url) {
		ExecutorService service = Executors.newCachedThreadPool();
		ShareUrlTask urlTask = new ShareUrlTask(Chat_MainActivity.sInstance,
				NaviIntentHandler.buildGroupShareUrl(url), smsHandler);
		urlTask.executeOnExecutor(service);
	}

	/**
	 * Called from the invite-join worker thread, so the work is posted to roomHandler's looper. It
	 * puts the invite back to pending: the old subtitle returns, and hidden and starred are set
	 * again so getView re-enables both buttons. It also updates the database, drops the cached row
	 * so it is rebuilt, and shows a network error toast.
	 */
	private void restoreInvite(final IMMessage inviteMsg, final String subtitle) {
		roomHandler.post(new Runnable() {
			public void run() {
				inviteMsg.setSubtitle(subtitle);
				inviteMsg.hidden = true;
				inviteMsg.starred = true;
				imService.chatDb.updateMessage(chatJid, chatJid, inviteMsg,
						inviteMsg.getData(), inviteMsg.getIcon());
				if (viewCache != null) {
					viewCache.remove(inviteMsg.getData());
				}
				adapter.notifyDataSetChanged();
				com.evleria.widget.CustomToast.makeToastFromResource(
						Chat_MainActivity.sInstance, R.string.chat_neterror,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			// Short-circuit order: isNavigating, which may show its dialog, runs only for buttons
			// other than send.
			if (view.getId() == R.id.bt_send || isNavigating() == false) {
				switch (view.getId()) {
				case R.id.bt_mylocation: {
					if (morePopup != null && morePopup.isShowing()) {
						morePopup.dismiss();
					}
					ThreadAddIntegralData.addIntegral("2020024", null, null);
					// For version "201" the fee manager is queried with feature code 8220;
					// feeHandler later either opens the picker or starts the fee activity. Other
					// versions open the picker at once.
					if (FeatureFlags.getVersionString().equals("201")) {
						NaviManager.getInstance().getFeeManager()
								.setHandler(feeHandler);
						NaviManager
								.getInstance()
								.getFeeManager()
								.queryOrderIfEnabled((Context) Chat_MainActivity.sInstance,
										8220);
					} else {
						showAddFriendPage();
					}
					// Each panel entry reports its own index string ("0" to "5") under one event
					// id for one-to-one chats and another for rooms.
					RequestParams mData = new RequestParams();
					if (chatType == 1) {
						mData.append("0");
						NaviManager.getInstance().reportEvent(2170001,
								mData);
					} else {
						mData.append("0");
						NaviManager.getInstance().reportEvent(
								2170002, mData);
					}
					break;
				}
				case R.id.bt_you_where: {
					if (morePopup != null && morePopup.isShowing()) {
						morePopup.dismiss();
					}
					inputEdit.setText("");

					if (FeatureFlags.getVersionString().equals("201")) {
						NaviManager.getInstance().getFeeManager()
								.setHandler(feeHandler);
						NaviManager
								.getInstance()
								.getFeeManager()
								.queryOrderIfEnabled((Context) Chat_MainActivity.sInstance,
										8221);
					} else {
						requestLocation();
					}

					RequestParams eventParams = new RequestParams();
					if (chatType == 1) {
						eventParams.append("1");
						NaviManager.getInstance().reportEvent(2170001,
								eventParams);
					} else {
						eventParams.append("1");
						NaviManager.getInstance().reportEvent(
								2170002, eventParams);
					}
					break;
				}
				case R.id.bt_search: {
					if (morePopup != null && morePopup.isShowing()) {
						morePopup.dismiss();
					}
					PoiLocationHelper.getInstance().pickLocation(Chat_MainActivity.sInstance, 2, 3);
					
					RequestParams eventParams = new RequestParams();
					if (chatType == 1) {
						eventParams.append("2");
						NaviManager.getInstance().reportEvent(2170001,
								eventParams);
					} else {
						eventParams.append("2");
						NaviManager.getInstance().reportEvent(
								2170002, eventParams);
					}
					break;
				}
				case R.id.bt_favorites: {
					if (morePopup != null && morePopup.isShowing()) {
						morePopup.dismiss();
					}
					PoiLocationHelper.getInstance().pickLocation(Chat_MainActivity.sInstance, 3, 3);
					
					RequestParams eventParams = new RequestParams();
					if (chatType == 1) {
						eventParams.append("4");
						NaviManager.getInstance().reportEvent(2170001,
								eventParams);
					} else {
						eventParams.append("4");
						NaviManager.getInstance().reportEvent(
								2170002, eventParams);
					}
					break;
				}
				case R.id.bt_history: {
					if (morePopup != null && morePopup.isShowing()) {
						morePopup.dismiss();
					}
					PoiLocationHelper.getInstance().pickLocation(Chat_MainActivity.sInstance, 4, 3);
					
					RequestParams eventParams = new RequestParams();
					if (chatType == 1) {
						eventParams.append("3");
						NaviManager.getInstance().reportEvent(2170001,
								eventParams);
					} else {
						eventParams.append("3");
						NaviManager.getInstance().reportEvent(
								2170002, eventParams);
					}
					break;
				}
				case R.id.bt_pickfrommap: {
					if (morePopup != null && morePopup.isShowing()) {
						morePopup.dismiss();
					}
					PoiLocationHelper.getInstance().pickLocation(Chat_MainActivity.sInstance,
							1, 3);		
					RequestParams eventParams = new RequestParams();
					if (chatType == 1) {
						eventParams.append("5");
						NaviManager.getInstance().reportEvent(2170001,
								eventParams);
					} else {
						eventParams.append("5");
						NaviManager.getInstance().reportEvent(
								2170002, eventParams);
					}
					break;
				}
				case R.id.ly_morefunctions:
				// The popup is rebuilt on every open, shown at the bottom centre, and the keyboard
				// is hidden so it does not cover the panel.
				case R.id.bt_morefunctions: {
					if (morePopup != null && morePopup.isShowing()) {
						morePopup.dismiss();
					}
					morePopup = createMorePopup(NaviManager.getInstance()
							.getContext());
					morePopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					InputMethodManager imm = (InputMethodManager) NaviManager
							.getInstance().getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(inputEdit.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					break;
				}
				case R.id.bt_send: {
					// The toast is shown but sendChatMessage is still called; it returns early on
					// empty input.
					if ("".equals(inputEdit.getText().toString())) {

						com.evleria.widget.CustomToast.makeToastFromResource(
								Chat_MainActivity.sInstance,
								R.string.notice_noinput, Toast.LENGTH_SHORT)
								.show();
					}
					if (morePopup != null && morePopup.isShowing()) {
						morePopup.dismiss();
					}
					sendChatMessage(0, null);
					listView.setSelection(messages.size());
					RequestParams eventParams = new RequestParams();
					if (chatType == 1) {
						eventParams.append("");
						NaviManager.getInstance().reportEvent(2170003, eventParams);
					} else {
						eventParams.append("");
						NaviManager.getInstance().reportEvent(
								2170004, eventParams);
					}
					break;
				}
				case R.id.group_des:
				case R.id.toplayout:
				case R.id.layout_group: {
					if (morePopup != null && morePopup.isShowing()) {
						morePopup.dismiss();
					}
					Bundle mBundle = new Bundle();
					mBundle.putInt("id_pagetype", 5);
					mBundle.putString("pagetitle_params", "群组信息");
					mBundle.putString("GROUP_JID", chatJid);
					Message msgMessage = new Message();
					msgMessage.setData(mBundle);
					msgMessage.what = 1;
					NaviManager.getInstance().getChatController()
							.getMessageHandler().sendMessage(msgMessage);
					RequestParams params = new RequestParams();
					params.append("");
					NaviManager.getInstance().reportEvent(2172005,
							params);

					break;
				}
				case R.id.layout_route: {
					if (morePopup != null && morePopup.isShowing()) {
						morePopup.dismiss();
					}
					// "NULL", "null" and "--" all mean the room has no destination set. Otherwise
					// author and source must parse as integers, since they become the
					// destination's x and y.
					if (roomInfo.author == null
							|| roomInfo.author.equals("NULL")
							|| roomInfo.author.equals("null")
							|| roomInfo.author.equals("--")) {
						com.evleria.widget.CustomToast.makeToast(
								Chat_MainActivity.sInstance, "目的地尚未设置，请到设置界面设置目的地",
								Toast.LENGTH_SHORT).show();
						return;
					}

					PoiBase poi = new PoiBase(roomInfo.link, null,
							Integer.parseInt(roomInfo.author),
							Integer.parseInt(roomInfo.source));
					Chat_MainActivity.sInstance.setDestination(poi);
					PoiBase destination = Chat_MainActivity.sInstance
							.getDestination();
					// Sets the end point, starts from the current map point when one exists,
					// clears any via point, flags a meeting navigation and asks the activity to
					// plan the route.
					NaviManager.getInstance().getMapController().setEndFromPoi(destination);
					GemoPoint pt = NaviManager.getInstance().getMapController()
							.getCurrentPoint();
					if (pt != null) {
						AppState.searchPoi = new PoiBase("", "", pt.x, pt.y);
						AppState.searchPoi.name = "当前位置点";
					}
					AppState.destPoi = destination;
					AppState.viaPoi = null;
					NaviManager
							.getInstance()
							.getMapController()
							.toGemoPoint(AppState.destPoi)
							.SetMapFlowSource(
									NaviManager.getInstance().getDataLoader()
											.getFlowType(),
									NaviManager.getInstance().getDataLoader()
											.getSourceEndType());
					NaviManager.getInstance().getMapController()
							.setNaviRequested(true);
					Chat_MainActivity.sRouteOnline = true;
					NaviManager.getInstance().getMapController()
							.setMeetingNavi(true);

					Chat_MainActivity.sInstance.planRoute();

					RequestParams params3 = new RequestParams();
					params3.append("");
					NaviManager.getInstance().reportEvent(2172006,
							params3);

					break;
				}
				// Tags set in getView: idtag is the row's list index, idtag1 its message type, and
				// idtag2 the room to join for invites. Without a connection it only toasts and
				// returns, leaving the buttons active.
				case R.id.bt_ok: {
					if (morePopup != null && morePopup.isShowing()) {
						morePopup.dismiss();
					}
					String currentPosition1 = (String) view
							.getTag(R.id.idtag);
					String messageType = (String) view.getTag(R.id.idtag1);
					if (currentPosition1 != null) {
						IMMessage msg = (IMMessage) messages
								.get(Integer.parseInt(currentPosition1));
						if (!imService.getConnection().isConnected()) {
							if (!HttpHelper.isNetworkAvailable(NaviManager
									.getInstance().getContext())) {
								com.evleria.widget.CustomToast
										.makeToast(
												Chat_MainActivity.sInstance,
												Chat_MainActivity.sInstance
														.getResources()
														.getString(
																R.string.chat_nonet),
												Toast.LENGTH_SHORT).show();
							} else {
								com.evleria.widget.CustomToast
										.makeToast(
												Chat_MainActivity.sInstance,
												Chat_MainActivity.sInstance
														.getResources()
														.getString(
																R.string.chat_neterror),
												Toast.LENGTH_SHORT).show();
							}
							return;
						}
						// Invite (type 5): the row is marked accepted in memory and in the
						// database first, then the room is joined on a worker thread. Success
						// stores the room unlocked, saves the rooms and opens it as a chatType 2
						// page. A null result or any exception reverts the row through
						// restoreInvite.
						if (messageType != null && messageType.equals("5")) {
							final IMMessage inviteMsg = msg;
							final String inviteSubtitle = msg.getSubtitle();
							msg.setText("5");
							msg.setSubtitle("agree");
							msg.sent = true;
							msg.starred = false;
							msg.hidden = false;
							((Button) view).setText("已接受");
							imService.chatDb.updateMessage(chatJid,
									chatJid, msg,
									msg.getData(), msg.getIcon());
							new Thread(new Runnable() {
								public void run() {
									try {
										String tag2 = (String) view
												.getTag(R.id.idtag2);
										MultiUserChat muc = imService.getConnection().joinRoomWithHistory(
												tag2);
										if (muc != null) {
											ShareItem room = imService.getConnection().getRoomInfo(
													muc.getRoom());
											if (room != null
													&& room.prefix != null) {
												room.locked = false;
												ChatRoomManager.chatRooms.put(
														room.prefix, muc);
												NaviManager.getInstance()
														.getChatController()
														.getRooms()
														.put(room.prefix, room);
												NaviManager.getInstance()
														.getChatController()
														.saveRoomsAsync();
											}
											ShareItem room2 = imService.getConnection()
													.getRoomInfo(muc.getRoom());
											Bundle mBundle = new Bundle();
											mBundle.putInt(
													"chatType",
													2);
											mBundle.putInt(
													"id_pagetype",
													3);
											mBundle.putString(
													"pagetitle_params",
													room2.getTitle());
											mBundle.putString(
													"CHATTO",
													room2.prefix);
											Message msg = new Message();
											msg.setData(mBundle);
											msg.what = 1;
											NaviManager
													.getInstance()
													.getChatController()
													.getMessageHandler()
													.sendMessage(msg);
										} else {
											restoreInvite(inviteMsg, inviteSubtitle);
										}
									} catch (Exception e) {
										e.printStackTrace();
										restoreInvite(inviteMsg, inviteSubtitle);
									}
								}
							}).start();
						} else {
							// Location request (type 4): marks the row agreed and opens the
							// location picker so the reply can be a location share.
							msg.setText("4");
							msg.setSubtitle("agree");
							msg.starred = false;
							msg.hidden = false;
							((Button) view).setText("已接受");
							PoiLocationHelper.getInstance().pickLocation(Chat_MainActivity.sInstance,
									0, 3); 
							imService.chatDb.updateMessage(msg.getTime(),
									chatJid, msg, msg.getData(),
									msg.getIcon());
						}
					}

					// Both buttons are greyed and made unclickable right away, without waiting for
					// the redraw.
					view.setClickable(false);
					view.setBackgroundResource(R.drawable.chat_add_friend_contact_white);
					Button cancle1 = (Button) ((View) view.getParent())
							.findViewById(R.id.bt_cancel);
					cancle1.setClickable(false);
					cancle1.setBackgroundResource(R.drawable.chat_add_friend_contact_white);
					adapter.notifyDataSetChanged();
					break;
				}
				// Marks the row refused, restoring its type code from idtag1, saves it, and
				// disables both buttons.
				case R.id.bt_cancel: {
					if (morePopup != null && morePopup.isShowing()) {
						morePopup.dismiss();
					}
					String currentPosition = (String) view
							.getTag(R.id.idtag);
					String messageType = (String) view.getTag(R.id.idtag1);
					if (currentPosition != null) {
						IMMessage msg = messages.get(Integer
								.parseInt(currentPosition));
						msg.setText(messageType);
						msg.setSubtitle("refuse");
						msg.starred = false;
						msg.hidden = false;
						imService.chatDb.updateMessage(msg.getTime(),
								chatJid, msg, msg.getData(),
								msg.getIcon());
					}

					view.setClickable(false);
					view.setBackgroundResource(R.drawable.chat_add_friend_contact_white);
					Button ok = (Button) ((View) view.getParent())
							.findViewById(R.id.bt_ok);
					ok.setClickable(false);
					ok.setBackgroundResource(R.drawable.chat_add_friend_contact_white);
					adapter.notifyDataSetChanged();
					break;
				}

				// 群组地图交互按钮
				case R.id.imageButton_right: {
					// chatType 2 opens the meeting map with roomInfo. chatType 1 asks to clear the
					// history: on confirm it deletes this JID's rows, empties the list, hides the
					// button and blanks the conversation's preview text. chatType 3 opens the
					// public group detail page.
					if (chatType == 2) {
						ChatHelper.requestPoi(chatJid);
						NaviManager.getInstance().getMapInfo().clearMap();
						Intent intent = null;
						Bundle bundle = null;
						intent = new Intent();
						bundle = new Bundle();
						bundle.putSerializable("meetinfo_item",
								roomInfo);
						intent.putExtras(bundle);
						intent.setClass(Chat_MainActivity.sInstance,
								MapActivity.class);
						intent.putExtra("intent",
								BaseActivity.MSG_ACT_RC_CHAT_MEETING);
						Chat_MainActivity.sInstance.startActivity(intent);
						RequestParams params2 = new RequestParams();
						params2.append("");
						NaviManager.getInstance().reportEvent(2172007,
								params2);
					} else if (chatType == 1) {

						final CustomAlertDialog dialog = new CustomAlertDialog(
								Chat_MainActivity.sInstance);
						dialog.setTitle("提示");
						dialog.setMessage("您确定清空历史记录吗？");

						dialog.setNegativeButton("取消", null);
						dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (imService != null) {
									imService.chatDb.deleteMessagesByJid(chatJid);
									messages.clear();
									adapter.notifyDataSetChanged();
									updateClearButton();
									HashMap<String, Object> map = NaviManager.getInstance().getChatController().getMessages();
									IMMessage cMessage=(IMMessage)map.get(chatJid);
										if (cMessage != null) {
											cMessage.setKey("");
											map.put(chatJid, cMessage);
										}
								}
							}
						});
						dialog.show();
					} else if (chatType == 3) {
						Bundle mBundle = new Bundle();
						mBundle.putInt("id_pagetype",
								16);
						mBundle.putBoolean(
								"isAddToHistory", true);
						mBundle.putString("PUBLIC_GROUP_JID",
								chatJid);
						mBundle.putString("pagetitle_params", title);
						Message msgMessage = new Message();
						msgMessage.setData(mBundle);
						msgMessage.what = 1;
						NaviManager.getInstance().getChatController()
								.getMessageHandler().sendMessage(msgMessage);
					}
					break;
				}
				case R.id.toplayout_publicgroup: {
					// The header opens the article URL in the in-app web view only when a URL
					// exists.
					if (publicGroupInfo != null
							&& publicGroupInfo.getUrl() != null) {
						Intent jumpIntent = new Intent(
								Chat_MainActivity.sInstance,
								WebViewNotForThirdParty.class);
						jumpIntent.putExtra("url", publicGroupInfo.getUrl());
						jumpIntent.putExtra("isHideBottom", false);
						Chat_MainActivity.sInstance.startActivity(jumpIntent);
					}
					break;
				}
				case R.id.user_ima: {
					// A ChatContact tag (self, a friend, or anyone when the friend map is null)
					// opens details type 7; admins also get 7; public group members get 9. Any
					// other contact gets a "not a friend" toast. A String tag marks a sender with
					// no contact yet: its vCard is requested and roomHandler opens details on
					// reply.
					Object tag = view.getTag(R.id.idtag);
					if (tag != null && tag instanceof ChatContact) {
						ChatContact buddy = (ChatContact) tag;
						HashMap<String, Object> map = NaviManager.getInstance()
								.getChatController().getFriends();
						if (ChatConfig.getCurrentJid().equals(
								buddy.getChatId())
								|| map == null
								|| map.containsKey(buddy.getChatId())) {
							Bundle mBundle = new Bundle();
							mBundle.putInt("id_pagetype", 9);
							mBundle.putString("pagetitle_params",
									"详情资料");
							mBundle.putInt(
									"chat_friend_details_type", 7);
							mBundle.putSerializable(
									"chatFriend",
									(ChatContact) tag);
							Message msgMessage = new Message();
							msgMessage.setData(mBundle);
							msgMessage.what = 1;
							NaviManager.getInstance().getChatController()
									.getMessageHandler()
									.sendMessage(msgMessage);
						} else if (ChatConfig.getAdminList().contains(
								buddy.getChatId())) {
							Bundle mBundle = new Bundle();
							mBundle.putInt("id_pagetype", 9);
							mBundle.putString("pagetitle_params",
									"详情资料");
							mBundle.putInt(
									"chat_friend_details_type", 7);
							mBundle.putSerializable(
									"chatFriend",
									(ChatContact) tag);
							Message msgMessage = new Message();
							msgMessage.setData(mBundle);
							msgMessage.what = 1;
							NaviManager.getInstance().getChatController()
									.getMessageHandler()
									.sendMessage(msgMessage);
						} else if (chatType == 3) {
							Bundle mBundle = new Bundle();
							mBundle.putInt("id_pagetype", 9);
							mBundle.putString("pagetitle_params",
									"详情资料");
							mBundle.putInt(
									"chat_friend_details_type", 9);
							mBundle.putSerializable(
									"chatFriend",
									(ChatContact) tag);
							Message msgMessage = new Message();
							msgMessage.setData(mBundle);
							msgMessage.what = 1;
							NaviManager.getInstance().getChatController()
									.getMessageHandler()
									.sendMessage(msgMessage);
						} else {
							com.evleria.widget.CustomToast.makeToast(
									Chat_MainActivity.sInstance, "对方不是您的好友",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						if (tag instanceof String) {
							pendingUsers.add((String) tag);
							if (imService != null) {
								imService
										.getConnection()
										.fetchVCardAsync((String) tag,
												roomHandler, msgFriendInfo,
												null);
								com.evleria.widget.CustomToast.makeToast(
										Chat_MainActivity.sInstance, "正在获取好友资料",
										Toast.LENGTH_SHORT).show();
							}
						}

					}
					break;
				}
				case R.id.mian_chat_layout: {
					if (morePopup != null && morePopup.isShowing()) {
						morePopup.dismiss();
					}

					// idtag holds a point, shown on the map; idtag1 holds a route. Route
					// coordinates must be numeric strings, since they are parsed with
					// Integer.parseInt.
					Object poiObj = view.getTag(R.id.idtag);
					Object routeObj = view.getTag(R.id.idtag1);
					if (poiObj != null) {
						PoiBase poi2 = (PoiBase) poiObj;
						if (poi2 != null) {
							NaviManager.getInstance().getChatController()
									.showPoiOnMap(poi2);
						}
					} else if (routeObj != null) {
						LocationMessage locMessage = (LocationMessage) routeObj;
						PoiBase startPoi = new PoiBase(locMessage.startName, "",
								Integer.parseInt(locMessage.startX),
								Integer.parseInt(locMessage.startY));
						PoiBase endPoi = new PoiBase(locMessage.endName, "",
								Integer.parseInt(locMessage.endX),
								Integer.parseInt(locMessage.endY));
						PoiBase viaPoi;

						// Via coordinates can hold the text "null" because payloads are built by
						// string concatenation, so both null and "null" mean no via point.
						if (locMessage.viaX != null
								&& !"null".equals(locMessage.viaX)) {
							viaPoi = new PoiBase(locMessage.viaName, "",
									Integer.parseInt(locMessage.viaX),
									Integer.parseInt(locMessage.viaY));

						} else {
							viaPoi = null;
						}
						String routeType = locMessage.routeType;
						MapNavigationHelper helper = new MapNavigationHelper();
						AppState.viaPoi = null;
						// Route type "0" starts a drive route (with or without via) and brings
						// MapActivity to the front; "1" starts a bus route; any other value does
						// nothing.
						if (routeType != null && routeType.equals("0")) {
							if (viaPoi != null) {
								helper.startRouteWithWaypoint(startPoi, viaPoi,
										endPoi);
							} else {
								helper.startRouteWithWaypoint(startPoi, null,
										endPoi);
							}
							Intent intent = new Intent(
									Chat_MainActivity.sInstance,
									MapActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Chat_MainActivity.sInstance.startActivity(intent);
						} else if (routeType != null && routeType.equals("1")) {
							helper.startBusRoute(startPoi, endPoi,
									NaviManager.getInstance().getMapActivity());
						} else {
							return;
						}
					}
					break;
				}
				default:
					break;
				}

			}
		}
	};

	/**
	 * Replies from the fee manager; msg.obj carries the feature code, 8220 for "my location" or
	 * 8221 for "where are you". what 8196 runs the feature directly. 8197 checks the fee flags.
	 * 8198 shows a network toast.
	 */
	Handler feeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (Chat_MainActivity.sInstance == null
					|| Chat_MainActivity.sInstance.isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 8196:
				int Feetype = Integer.parseInt(msg.obj.toString());
				switch (Feetype) {

				case 8220:
					showAddFriendPage();
					break;
				case 8221:
					requestLocation();
					break;
				default:
					break;
				}
				break;

			case 8197:
				FeeFunctionPoint feeMoudle = NaviManager.getInstance()
						.getFeeHelper();
				// When getFeeMyPosition is not "0", both codes go to the fee activity. In the else
				// branch it is "0", so 8220 ends in showAddFriendPage, while 8221 depends on
				// getFeeYourPosition.
				boolean isFeeMyLocation = ("0".equals(feeMoudle
						.getFeeMyPosition()) ? false : true);
				if (!isFeeMyLocation) {
					switch (Integer.parseInt(msg.obj.toString())) {
					case 8220:
						isFeeMyLocation = "0".equals(feeMoudle
								.getFeeMyPosition()) ? false : true;
						if (isFeeMyLocation) {
							startFeeActivity(msg);
						} else {
							showAddFriendPage();
						}
						break;
					case 8221:
						isFeeMyLocation = "0".equals(feeMoudle
								.getFeeYourPosition()) ? false : true;
						if (isFeeMyLocation) {
							startFeeActivity(msg);
						} else {
							requestLocation();
						}
						break;
					default:
						break;
					}

				} else {
					startFeeActivity(msg);
				}
				break;
			case 8198:
				com.evleria.widget.CustomToast
						.makeToast(
								Chat_MainActivity.sInstance,
								"网络暂时无法连接，请稍后再试！",
								Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Positions map straight to indices of messages, and the item id is the position.
	 */
	class ChatListAdapter extends BaseAdapter {
		public int getCount() {
			return messages.size();
		}

		public Object getItem(int pos) {
			return messages.get(pos);
		}

		public long getItemId(int pos) {
			return pos;
		}

		/**
		 * Rows are cached by message timestamp instead of relying on convertView. A cached row is
		 * reused after its button tags are rewritten, because prepending history shifts positions:
		 * after 10 older rows are inserted, the cached view for index 3 is now at 13.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final IMMessage msg = messages.get(position);
			String type = msg.getText();
			final String property = msg.getSubtitle();
			View root = convertView;
			LinearLayout shareLayout;
			if (viewCache == null) {
				viewCache = new HashMap<String, SoftReference<View>>();
			}
			SoftReference<View> cachedView = viewCache.get(msg.getData());
			if (cachedView != null) {
				root = cachedView.get();
				if (root != null) {
					View okView = root.findViewById(R.id.bt_ok);
					if (okView != null) {
						okView.setTag(R.id.idtag, position + "");
					}
					View cancelView = root.findViewById(R.id.bt_cancel);
					if (cancelView != null) {
						cancelView.setTag(R.id.idtag, position + "");
					}
					if (msg.priority == 2) {
						TextView nameView = (TextView) root
								.findViewById(R.id.name);
						if (nameView != null) {
							String name = nameView.getText().toString();
							// An 11-character sender name has every occurrence of its 4th to 6th
							// characters replaced by "xxxx": "abcdefghijk" becomes "abcxxxxghijk".
							// The result has 12 characters, so a reused row is not masked twice.
							if (!TextUtils.isEmpty(name) && name.length() == 11) {
								name = name.replace(name.substring(3, 6),
										"xxxx");
								nameView.setText(name);
							}
						}
					}
					return root;
				}
			}
			// Layout by priority: 1 right bubble (own), 2 left bubble, 3 centred item, 4 centred
			// warning, 5 public group card.
			if (msg.priority == 2) {
				root = NaviManager.getInstance().getChatController()
						.inflateView(R.layout.chat_list_leftitem);
			} else if (msg.priority == 3) {
				root = NaviManager.getInstance().getChatController()
						.inflateView(R.layout.chat_list_middleitem);
			} else if (msg.priority == 1) {
				root = NaviManager.getInstance().getChatController()
						.inflateView(R.layout.chat_list_rightitem);
			} else if (msg.priority == 4) {
				root = NaviManager.getInstance().getChatController()
						.inflateView(R.layout.chat_list_middleitem_woraing);
			} else if (msg.priority == 5) {
				root = NaviManager.getInstance().getChatController()
						.inflateView(R.layout.chat_publicmessage_layout);
			}

			cachedView = new SoftReference<View>(root);
			viewCache.put(msg.getData(), cachedView);
			// Public group cards need type "pg_msg" and a payload that splits on "#" into exactly
			// five parts: [1] is the title, [2] the second line, [3] the link opened on tap and
			// [4] the image URL. Blank parts hide their view.
			if (msg.priority == 5) {
				final TextView nameView = (TextView) root
						.findViewById(R.id.tv_content);
				final TextView timeView = (TextView) root
						.findViewById(R.id.tv_content1);
				final ImageView iconView = (ImageView) root
						.findViewById(R.id.im_notice);
				if (type != null && type.equals("pg_msg")) {
					if (property != null && property != null
							&& property.contains("#")) {
						final String arrays[] = property.split("\\#");
						if (arrays != null && arrays.length == 5) {
							nameView.setText(arrays[1]);
							timeView.setText(arrays[2]);
							if (arrays[1] != null
									&& !arrays[1].trim().equals("")) {
								nameView.setText(arrays[1]);
							} else {
								nameView.setVisibility(View.GONE);
							}
							if (arrays[2] != null
									&& !arrays[2].trim().equals("")) {
								timeView.setText(arrays[2]);
							} else {
								timeView.setVisibility(View.GONE);
							}
							if (arrays[4] != null
									&& !arrays[4].trim().equals("")) {
								iconView.setVisibility(View.VISIBLE);
								ImageViewBinder binder = new ImageViewBinder(
										iconView);
								Bitmap bitmap = NaviManager.getInstance()
										.getChatController().getChatHelper()
										.loadBitmapAsync(arrays[4], binder);
								if (bitmap != null) {
									iconView.setImageBitmap(bitmap);
								}
							} else {
								iconView.setVisibility(View.GONE);
							}
							if (arrays[3] != null
									&& !arrays[3].trim().equals("")) {
								root.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View view) {
										Intent jumpIntent = new Intent(
												Chat_MainActivity.sInstance,
												WebViewNotForThirdParty.class);
										jumpIntent.putExtra("url", arrays[3]);
										jumpIntent.putExtra("isHideBottom",
												false);
										Chat_MainActivity.sInstance
												.startActivity(jumpIntent);
									}
								});

							}
						}
					}
				}
			} else {
				// Ordinary rows. Linkify makes web URLs tappable; setMovementMethod makes the text
				// view clickable, so the next call turns that back off.
				TextView timeView = (TextView) root.findViewById(R.id.time);
				final TextView contentView = (TextView) root
						.findViewById(R.id.tv_content);
				contentView.setText(msg.getKey());
				// Add click support to URLs
				if (Linkify.addLinks(contentView, Linkify.WEB_URLS)) {
					contentView
							.setMovementMethod(UrlLinkMovementMethod.getSharedInstance());
				}
				contentView.setClickable(false);
				LinearLayout locationLayout = (LinearLayout) root
						.findViewById(R.id.chat_myLocation_layout);
				// Centred items (priority 3) show only the text; the rest have bubbles, buttons,
				// avatar and name.
				if (msg.priority != 3) {
					View chatLayout = root.findViewById(R.id.mian_chat_layout);
					LinearLayout contanLayout = (LinearLayout) root
							.findViewById(R.id.contant_layout);
					boolean isFirstShowAskWhere = false;
					boolean isFirstShowMeeting = false;
					if (type != null && !"".equals(type)) {
						int msgType = -1;
						try {
							// A non-numeric type leaves msgType at -1, which matches no case.
							msgType = Integer.parseInt(type);
						} catch (NumberFormatException e1) {
							e1.printStackTrace();
						}
						switch (msgType) {

						// Location (type 1): the map block is shown and, for own messages, "发给您"
						// is replaced by "发送". A point tag is set only when startX exists;
						// clickListener's mian_chat_layout case then shows it on the map.
						case 1: {
							LocationMessage locMessage = ChatHelper
									.parseRouteInfo(property);
							if (msg.priority == 1) {
								locationLayout.setVisibility(View.VISIBLE);

							} else if (msg.priority == 2) {
								locationLayout.setVisibility(View.VISIBLE);
							}

							if (msg.priority == 1) {
								String content = msg.getKey().replace(
										"发给您", "发送");
								contentView.setText(content);
							}
							chatLayout.setClickable(true);
							if (locMessage.startX != null) {

								chatLayout
										.setTag(R.id.idtag,
												new PoiBase(
														locMessage.startName,
														"",
														Integer.parseInt(locMessage.startX),
														Integer.parseInt(locMessage.startY)));
								chatLayout.setOnClickListener(clickListener);
							}

						}
							break;
						// Route rows carry the parsed route as idtag1, which clickListener uses to
						// start drive or bus navigation.
						case 2: {
							LocationMessage locMessage = ChatHelper
									.parseRouteInfo(property);
							if (msg.priority == 1) {
								String content = msg.getKey().replace(
										"发给您", "发送");
								contentView.setText(content);
							}
							locationLayout.setVisibility(View.VISIBLE);
							chatLayout.setTag(R.id.idtag1, locMessage);
							chatLayout.setOnClickListener(clickListener);
							break;
						}
						case 3: {
							LocationMessage locMessage1 = ChatHelper
									.parseRouteInfo(property);
							if (msg.priority == 1) {
								String content = msg.getKey().replace(
										"发给您", "发送");
								contentView.setText(content);
							}
							locationLayout.setVisibility(View.VISIBLE);
							chatLayout.setTag(R.id.idtag1, locMessage1);
							chatLayout.setOnClickListener(clickListener);
							break;
						}
						// Location request (type 4). A pending "request" sets sent, hidden and
						// starred so both buttons become active below. The first time an incoming
						// request is drawn, a one-off hint is inflated and the
						// "isFirstShowAskWhere" preference is cleared. "agree" and "refuse" leave
						// only the done state.
						case 4:
							if (msg.priority == 1) {
								ChatContact buddy = ChatHelper
										.findFriend(chatJid);
								if (buddy != null
										&& buddy.getDisplayName() != null) {
									contentView.setText("正在请求"
											+ buddy.getDisplayName() + "的位置");
								} else {
									contentView.setText("正在请求对方位置");
								}
							}
							if (property.equals("request")) {
								msg.sent = true;
								msg.hidden = true;
								msg.starred = true;
								SharedPreferences sp = NaviManager
										.getInstance().getChatController()
										.getShowHintPrefsOrInit();

								isFirstShowAskWhere = sp.getBoolean(
										"isFirstShowAskWhere", true);
								if (isFirstShowAskWhere
										&& msg.priority != 1) {
									ViewStub viewStub = (ViewStub) root
											.findViewById(R.id.woraing);
									try {
										RelativeLayout chatLayout4 = (RelativeLayout) viewStub
												.inflate();
										TextView contentView2 = (TextView) chatLayout4
												.findViewById(R.id.tv_content);
										contentView2
												.setText(Chat_MainActivity.sInstance
														.getResources()
														.getString(
																R.string.chat_askwhere_woraing));
										SharedPreferences.Editor edit = sp.edit();
										edit.putBoolean(
												"isFirstShowAskWhere",
												false);
										edit.commit();
									} catch (Resources.NotFoundException e) {
										e.printStackTrace();
									}
								}

							} else if (property.equals("agree")) {
								msg.sent = true;
								msg.hidden = false;
								msg.starred = false;
							} else if (property.equals("refuse")) {
								msg.sent = true;
								msg.hidden = false;
								msg.starred = false;
							}
							break;
						// 群组邀请
						case 5:
							if (msg.priority == 1) {
								contentView.setText("请求对方加入聚会");
							}
							if (property.contains("request")) {
								SharedPreferences sp = NaviManager
										.getInstance().getChatController()
										.getShowHintPrefsOrInit();
								msg.sent = true;
								msg.hidden = true;
								msg.starred = true;
								isFirstShowMeeting = sp.getBoolean(
										"isFirstShowMeet", true);
								if (isFirstShowMeeting && msg.priority != 1) {
									ViewStub viewStub = (ViewStub) root
											.findViewById(R.id.woraing);
									RelativeLayout layout = (RelativeLayout) viewStub
											.inflate();
									TextView contentView4 = (TextView) layout
											.findViewById(R.id.tv_content);
									contentView4
											.setText(Chat_MainActivity.sInstance
													.getResources()
													.getString(
															R.string.chat_meeting_woraing));
									SharedPreferences.Editor editor = sp.edit();
									editor.putBoolean(
											"isFirstShowMeet", false);
									editor.commit();
								}
							} else if (property.equals("agree")) {
								msg.sent = true;
								msg.hidden = false;
								msg.starred = false;
							} else if (property.equals("refuse")) {
								msg.sent = true;
								msg.hidden = false;
								msg.starred = false;
							}
							break;
						// Share card (type 6): the payload is JSON for ShareMessage. Only when
						// message, button text and url are all non-empty is the normal bubble
						// hidden and the card inflated. Its button dispatches the url with the
						// "inviteMdn" extra through the activity's permission helper.
						case 6:
							if (!TextUtils.isEmpty(property)) {
								JsonParser jsonParser = new JsonParser();
								final ShareMessage shareMessage =
										jsonParser.fromJson(property,
												ShareMessage.class);
								if (shareMessage != null) {
									if (!TextUtils
											.isEmpty(shareMessage.message)
											&& !TextUtils
													.isEmpty(shareMessage.buttonText)
											&& !TextUtils
													.isEmpty(shareMessage.url)) {
										contanLayout.setVisibility(View.GONE);
										ViewStub viewStub = (ViewStub) root
												.findViewById(R.id.share_layout);
										shareLayout = (LinearLayout) viewStub
												.inflate();
										TextView textView = (TextView) shareLayout
												.findViewById(R.id.tv_msg);
										TextView tvBtn = (TextView) shareLayout
												.findViewById(R.id.tv_btn);

										// may contains HTML markup
										textView.setText(Html
												.fromHtml(shareMessage.message));
										tvBtn.setText(Html
												.fromHtml(shareMessage.buttonText));

										tvBtn.setOnClickListener(new View.OnClickListener() {

											public void onClick(View v) {
												Uri uri = Uri.parse(shareMessage.url);
												if (uri != null) {
													Intent intent = new Intent();
													intent.setData(uri);
													// 设置邀请码
													Bundle bundle = new Bundle();
													bundle.putString("inviteMdn", shareMessage.mdn);
													Chat_MainActivity.sInstance.mPermissionHelper
															.dispatchIntentWithExtras(intent, bundle);
												}
											}
										});

									}
								}

							}
							break;
						default:
							break;
						}
					}
					// 加好友或者正在请求位置点按钮控制
					if (msg.priority == 2 && msg.sent) {
						Button ok = (Button) root.findViewById(R.id.bt_ok);
						Button cancle = (Button) root
								.findViewById(R.id.bt_cancel);
						ok.setTag(R.id.idtag, position + "");
						cancle.setTag(R.id.idtag, position + "");
						if (type != null && !"".equals(type)) {
							int key = Integer.parseInt(type);
							ok.setTag(R.id.idtag1, key + "");
							cancle.setTag(R.id.idtag1, key + "");
							if (key == 5
									&& property.indexOf("request|") >= 0) {
								ok.setTag(R.id.idtag2,
										property.substring("request|"
												.length()));
							}
						}
						ok.setVisibility(View.VISIBLE);
						cancle.setVisibility(View.VISIBLE);
						if (msg.hidden) {
							ok.setClickable(true);
							ok.setOnClickListener(clickListener);
						} else {
							if (property != null && property.equals("agree")) {
								ok.setText("已接受");
							}
							ok.setClickable(false);
							ok.setBackgroundResource(R.drawable.chat_add_friend_contact_white);
						}
						if (msg.starred) {
							cancle.setClickable(true);
							cancle.setOnClickListener(clickListener);
						} else {
							cancle.setClickable(false);
							cancle.setBackgroundResource(R.drawable.chat_add_friend_contact_white);
						}

					}

					// 发送人头像
					ImageView headView = (ImageView) root
							.findViewById(R.id.user_ima);
					headView.setOnClickListener(clickListener);
					// 发送人姓名
					final TextView nameView = (TextView) root
							.findViewById(R.id.name);
					String name = "";
					// Own rows use the account name, replaced by the profile display name when one
					// exists.
					if (msg.priority == 1) {
						name = ChatConfig.getCurrentAccount();
						if (ChatConfig.getAccountInfoWithLocation() != null
								&& ChatConfig.getAccountInfoWithLocation()
										.getDisplayName() != null) {
							name = ChatConfig.getAccountInfoWithLocation()
									.getDisplayName();
						}
						ChatHelper.loadHeadImage(headView,
								ChatConfig.getAccountInfoWithLocation()
										.getAccount(), true);
						headView.setTag(R.id.idtag, ChatConfig
								.getAccountInfoWithLocation());
					} else if (msg.priority == 2) {
						name = msg.getUrl().split("\\@")[0];
						if (name != null && name.length() == 11) {
							name = name.replace(name.substring(3, 6), "xxxx");
						}
						ChatContact buddy = ChatHelper.findFriend(msg.getUrl());
						if (buddy == null) {
							if (!pendingUsers.contains(msg.getUrl())) {
								pendingUsers.add(msg.getUrl());
								if (imService != null) {
									imService.getConnection().fetchVCardAsync(msg.getUrl(),
											roomHandler, msgUserInfo, null);
									avatarViews.put(msg.getUrl(), headView);
									nameViews.put(msg.getUrl(), nameView);
								}
							}
						} else {
							ChatHelper.loadHeadImage(headView, buddy.getAccount(), true);
						}
						if (buddy != null) {
							headView.setTag(R.id.idtag, buddy);
							name = buddy.getDisplayName();
						} else {
							headView.setTag(R.id.idtag, msg.getUrl());
						}

						if (name == null) {
							name = msg.getUrl().split("\\@")[0];
							if (name != null && name.length() == 11) {
								name = name
										.replace(name.substring(3, 6), "xxxx");
							}
						}

					}
					if (name != null) {
						nameView.setText(name);
					}

					// 消息发送时间
					boolean showTime = msg.read && !isFirstShowAskWhere
							&& !isFirstShowMeeting;
					if (showTime) {
						timeView.setVisibility(View.VISIBLE);
						String timestamp = ChatHelper.formatTimestamp(msg
								.getData());
						timeView.setText(timestamp);
					} else {
						timeView.setVisibility(View.GONE);
					}
				}
			}

			return root;
		}
	}

}
