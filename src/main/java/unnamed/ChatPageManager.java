/*
 * Runs the chat screen's navigation, its cached data and its IM connection. Page requests arrive
 * as Bundles with an "id_pagetype" key on messageHandler. showPage then builds or reuses the
 * matching page, records it on pageStack and swaps its view into contentLayout. onBackPressed
 * posts an earlier page's arguments back to the same handler, so forward and back share one path.
 * Rooms, messages and friends are file-backed maps, loaded on first use and saved on background
 * threads. checkLoginAndNetwork and ensureImConnected start a Timer that polls until
 * Chat_IMService reports a connection. createMainLayout must run before any page is shown, since
 * it sets contentLayout, titleView and the header buttons.
 */
package unnamed;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.MapActivity;
import com.evleria.base.map.MapNaviState;
import com.evleria.base.map.RouteMapState;
import com.evleria.chat.activity.Chat_MainActivity;
import com.evleria.chat.service.Chat_IMService;
import com.evleria.chat.util.ChatConfig;
import com.evleria.chat.util.ChatHelper;
import com.evleria.chat.util.UnreadManager;
import com.evleria.enavi.Act.LoadActivity;
import com.evleria.enavi.Act.RegisterByPhoneNumber;
import com.evleria.pubobj.PoiBase;
import com.evleria.tools.HttpHelper;
import com.evleria.widget.CustomToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Chat page coordinator: owns the page stack, creates pages and switches
// between them, and holds the header buttons and the content layout.
public class ChatPageManager {
	/**
	 * Cached IM service; getImService asks the application for it on each call while it is still
	 * null.
	 */
	Chat_IMService imService;
	TextView titleView;
	ImageButton rightButton;
	ImageButton leftButton;
	LinearLayout contentLayout;
	/**
	 * Repeating poll timer; startImPolling and pauseChat cancel any running one before dropping
	 * the reference.
	 */
	Timer pollTimer;
	/**
	 * Ticks since the last startImPolling, which resets it to 0.
	 */
	int pollCount = 0;
	/**
	 * Set by page type 6 to the hashCode of its permission label; onRequestPermissionsResult
	 * compares against it before replaying pendingArgs.
	 */
	private int requestCode = 0;
	/**
	 * Built once by page type 1 and reused after that; every type-1 request resets pageStack to
	 * just this page.
	 */
	ChatHomeFragment homePage;
	// page stack
	ArrayList<BasePage> pageStack = new ArrayList<BasePage>();
	// current page
	BasePage currentPage;
	// parent activity
	Chat_MainActivity hostActivity;

	/**
	 * Arguments of the most recent showPage call, kept so a permission result can run the same
	 * request again.
	 */
	Bundle pendingArgs = null;
	// page types
	public static final int STATE_ONE = 1;
	/**
	 * Named page types; types 5 to 16 appear in showPage only as literal case labels.
	 */
	public static final int STATE_TWO = 2;
	public static final int STATE_THREE = 3;
	public static final int STATE_FOUR = 4;

	// switches pages on what == 1
	public Handler messageHandler = new Handler() {

		// Runs on the Looper of the thread that constructed the manager, since new Handler() binds
		// to it; that thread needs a Looper when the manager is built.
		@Override
		public void handleMessage(Message msg) {
			// A request that arrives while the chat activity is gone or finishing is dropped, so
			// no page is built for a dead screen.
			if (Chat_MainActivity.sInstance != null && !Chat_MainActivity.sInstance.isFinishing()) {
				switch (msg.what) {
					case 1:
						// Only what == 1 is handled; a message without data shows a toast instead
						// of switching pages.
						Bundle b = msg.getData();
						if (b != null) {
							b.getInt("id_pagetype", -1);
							showPage(b);
						} else {
							CustomToast.makeToast(NaviManager.getInstance().getContext(), "bundle数据为空", Toast.LENGTH_LONG).show();
						}
						break;
					default:
						break;
				}

			}
		}
	};
	/**
	 * Loaded lazily by getMessages from a file named after the account current at load time.
	 */
	private HashMap<String, Object> messageCache;
	// account whose message file messageCache was loaded from
	private String messageAccount;
	private HashMap<String, Object> friendCache;

	/**
	 * The field initializer already creates the loader during construction, so this returns that
	 * same instance unless the field was null.
	 */
	public ImageLoader getChatHelper() {
		if (m_chatHelper == null) {
			m_chatHelper = new ImageLoader(NaviManager.getInstance().getContext());
		}
		return m_chatHelper;
	}

	/**
	 * Writes isFirstAdd = false with a synchronous commit and returns the file it wrote to.
	 */
	private SharedPreferences markFirstAddDone() {
		SharedPreferences sp = NaviManager.getInstance().getContext()
				.getSharedPreferences(ChatConfig.ADD_FRIEND_CONTACT_ACTION, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isFirstAdd", false);

		editor.commit();
		return sp;
	}

	/**
	 * Returns the preference file named by ChatConfig.ADD_FRIEND_CONTACT_ACTION, the same one the
	 * constructor and markFirstAddDone use.
	 */
	public SharedPreferences getChatPrefs() {
		SharedPreferences sp = NaviManager.getInstance().getContext()
				.getSharedPreferences(ChatConfig.ADD_FRIEND_CONTACT_ACTION, Context.MODE_PRIVATE);
		if (sp == null)
			return markFirstAddDone();
		return sp;
	}

	/**
	 * Returns the preference file named by CHAT_FIRST_SHOW_SP_NAME_KEY. The block below writes the
	 * isFirstShow keys, with Meet and AskWhere set to true and the other five set to false.
	 */
	public SharedPreferences getShowHintPrefs() {
		SharedPreferences sp = NaviManager.getInstance().getContext()
				.getSharedPreferences(ChatConfig.CHAT_FIRST_SHOW_SP_NAME_KEY, Context.MODE_PRIVATE);
		if (sp == null) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("isFirstShowMessage", false);
			editor.putBoolean("isFirstShowMeetting", false);
			editor.putBoolean("isFirstShowMap", false);
			editor.putBoolean("isFirstShowWoDe", false);
			editor.putBoolean("isFirstShowSms", false);
			editor.putBoolean("isFirstShowMeet", true);
			editor.putBoolean("isFirstShowAskWhere", true);
			editor.commit();
		}
		return sp;
	}

	/**
	 * Same file as getShowHintPrefs, with that method as the fallback.
	 */
	public SharedPreferences getShowHintPrefsOrInit() {
		SharedPreferences sp = NaviManager.getInstance().getContext()
				.getSharedPreferences(ChatConfig.CHAT_FIRST_SHOW_SP_NAME_KEY, Context.MODE_PRIVATE);
		if (sp == null)
			sp = getShowHintPrefs();
		return sp;
	}

	/**
	 * Opens the CHAT_AD_SP_NAME_KEY file through the application context, so the result does not
	 * depend on which Context NaviManager holds.
	 */
	private SharedPreferences initGlobalPrefs() {
		SharedPreferences sp =
				((EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext()).getSharedPreferences(
						ChatConfig.CHAT_AD_SP_NAME_KEY, Context.MODE_PRIVATE);

		return sp;
	}

	/**
	 * Returns the CHAT_AD_SP_NAME_KEY file, opened through NaviManager's context first.
	 */
	public SharedPreferences getGlobalPrefs() {
		SharedPreferences sp =
				NaviManager.getInstance().getContext()
						.getSharedPreferences(ChatConfig.CHAT_AD_SP_NAME_KEY, Context.MODE_PRIVATE);
		if (sp == null) {
			return initGlobalPrefs();
		}
		return sp;
	}

	/**
	 * Each call starts its own thread, which reads m_rooms when it runs and writes it to the
	 * "CHAT_ROOMS" file. A write failure is only printed.
	 */
	public void saveRoomsAsync() {
		new Thread() {
			public void run() {
				try {
					ChatHelper.saveMapToFile(m_rooms, "CHAT_ROOMS");
				} catch (IOException e) {
					e.printStackTrace();
				}
				return;
			}
		}.start();

	}

	/**
	 * A null result from the file load becomes an empty map, so callers always receive a non-null
	 * map that is kept for later calls.
	 */
	public HashMap<String, Object> getRooms() {
		if (m_rooms == null) {
			m_rooms = ChatHelper.loadMapFromFile("CHAT_ROOMS");
			if (m_rooms == null) {
				m_rooms = new HashMap<String, Object>();
			}
		}
		return m_rooms;
	}

	/**
	 * Created when the manager is constructed, with the NaviManager context of that moment.
	 */
	private ImageLoader m_chatHelper = new ImageLoader(NaviManager.getInstance().getContext());
	private HashMap<String, Object> m_rooms;

	// message saves requested within this interval of the last one are skipped
	private static final long SAVE_MIN_INTERVAL_MS = 500;
	/**
	 * Time of the last save that went ahead, in milliseconds; 0 lets the first call through.
	 */
	private long lastSaveTime = 0;

	/**
	 * Skips any call within 500 ms of the last accepted one, and a skipped call is not retried.
	 * Example: saves at 1000 ms and 1300 ms; the second is dropped because 300 < 500. A call at
	 * 1500 ms writes. Changes made in between are written only by a later accepted save.
	 */
	public void saveMessagesThrottled() {
		long now = System.currentTimeMillis();
		if (now - lastSaveTime < SAVE_MIN_INTERVAL_MS)
			return;
		lastSaveTime = now;
		// Reads the map and account on the calling thread, so the worker uses the values seen at
		// the call.
		final HashMap<String, Object> cache = messageCache;
		// messageAccount is still null if getMessages never ran; the current account then names
		// the file.
		final String account = messageAccount != null ? messageAccount
				: String.valueOf(ChatConfig.getCurrentAccount());
		new Thread() {
			public void run() {
				try {
					// The file name includes the account the messages were loaded for, so each
					// account has its own message file.
					ChatHelper.saveMapToFile(cache,
							"CHAT_MESSAGE" + account);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return;
			}
		}.start();
	}

	/**
	 * The thread reads friendCache when it runs; the map is written to the single "CHAT_FRIEND"
	 * file, which is shared by all accounts.
	 */
	public void saveFriendsAsync() {
		new Thread() {
			public void run() {
				try {
					ChatHelper.saveMapToFile(friendCache, "CHAT_FRIEND");
				} catch (IOException e) {
					e.printStackTrace();
				}
				return;
			}
		}.start();
	}

	/**
	 * Records the account before loading, so a later save writes to the file it came from.
	 * Example: account 42 reads and writes "CHAT_MESSAGE42". Once loaded, the map is kept even if
	 * the current account changes.
	 */
	public HashMap<String, Object> getMessages() {
		if (messageCache == null) {
			messageAccount = String.valueOf(ChatConfig.getCurrentAccount());
			messageCache = ChatHelper.loadMapFromFile("CHAT_MESSAGE"
					+ messageAccount);
			if (messageCache == null) {
				messageCache = new HashMap<String, Object>();
			}
		}
		return messageCache;
	}

	/**
	 * Lazy like getMessages, but one file name for every account; a null load becomes an empty
	 * map.
	 */
	public HashMap<String, Object> getFriends() {
		if (friendCache == null) {
			friendCache = ChatHelper.loadMapFromFile("CHAT_FRIEND");
			if (friendCache == null) {
				friendCache = new HashMap<String, Object>();
			}
		}
		return friendCache;
	}

	/**
	 * May return null when the application has no chat service yet. The next call asks the
	 * application again.
	 */
	public Chat_IMService getImService() {
		if (imService == null)
			imService =
					((EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext())
							.getChatService();
		return imService;
	}

	/**
	 * All setup is skipped when NaviManager has no context yet. Field initializers, including the
	 * ImageLoader, have already run by this point.
	 */
	public ChatPageManager() {
		if (NaviManager.getInstance().getContext() != null) {
			SharedPreferences sp =
					NaviManager.getInstance().getContext()
							.getSharedPreferences(ChatConfig.ADD_FRIEND_CONTACT_ACTION, Context.MODE_PRIVATE);
			// A missing key reads as false, so a fresh install gets isFirstAdd written as false. A
			// stored true is left alone.
			boolean is_first_add = sp.getBoolean("isFirstAdd", false);
			if (!is_first_add) {
				markFirstAddDone();
			}

			// Both calls only open the files here; their return values are not kept.
			getShowHintPrefs();

			initGlobalPrefs();

			// The worker prepares a Looper for its own thread before the unread map is loaded on
			// it.
			new Thread(new Runnable() {
				public void run() {
					Looper.prepare();
					UnreadManager.getInstance().getUnreadMap();
				}
			}).start();
		}

	}

	/**
	 * The message save obeys the 500 ms throttle, so a call soon after another save writes
	 * nothing. pageStack and homePage are kept; only currentPage and the room state are cleared.
	 */
	public void release() {
		saveMessagesThrottled();
		saveFriendsAsync();
		UnreadManager.getInstance().flushSoon();
		currentPage = null;
		ChatRoomManager.release();
		ChatRoomManager.clearCurrentRoom();
	}

	public Handler getMessageHandler() {
		return messageHandler;
	}

	public ImageButton getRightButton() {
		return rightButton;
	}

	public void setRightButton(ImageButton rightButton) {
		this.rightButton = rightButton;
	}

	public ImageButton getLeftButton() {
		return leftButton;
	}

	public void setLeftButton(ImageButton leftButton) {
		this.leftButton = leftButton;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public void setTitleView(TextView titleView) {
		this.titleView = titleView;
	}

	public void setHostActivity(Chat_MainActivity hostActivity) {
		this.hostActivity = hostActivity;
	}

	public Chat_MainActivity getHostActivity() {
		return hostActivity;
	}

	/**
	 * Only dismisses the home page's tip; does nothing before the home page exists.
	 */
	public void refreshHomePage() {
		if (homePage != null) {
			homePage.dismissTip();
		}
	}

	/**
	 * Stores the bundle first, so a permission replay can rerun this exact request. isAddToHistory
	 * defaults to true and decides whether the new page is pushed and whether it may be popped.
	 * isBackSkipHome defaults to false and becomes the current page's needsRefresh flag.
	 */
	private void showPage(Bundle bundle) {
		
		pendingArgs = bundle;
		boolean isAddToHistory = true;
		boolean isBackSkipHome = false;
		if (pendingArgs != null) {
			isAddToHistory = pendingArgs.getBoolean("isAddToHistory", true);
			isBackSkipHome = pendingArgs.getBoolean("isBackSkipHome", false);
		}

		View view = null;

		// An absent or unknown type matches no case. view stays null and the content is unchanged,
		// but needsRefresh is still set on the existing page.
		int pageType = bundle.getInt("id_pagetype", 0);
		switch (pageType) {

			case STATE_ONE: {
				// A new home page opens tab 0 unless "id_homepage" says otherwise. An existing one
				// keeps its selected tab.
				if (homePage == null) {
					if (!bundle.containsKey("id_homepage"))
						bundle.putInt("id_homepage", 0);

					homePage = new ChatHomeFragment(bundle);
				} else {
					if (!bundle.containsKey("id_homepage"))
						bundle.putInt("id_homepage", homePage.getSelectedTab());

					homePage.updateArguments(bundle);
				}

				view = homePage.createView();

				// clearTransientPages releases pages with a non-zero pageType. clear() then drops
				// the rest without releasing them, and the stack restarts as just the home page.
				clearTransientPages();
				pageStack.clear();
				pageStack.add(homePage);
				currentPage = homePage;
			}

				break;

			case STATE_TWO: {
				AddFriendPage room_list_page = new AddFriendPage(bundle);
				view = room_list_page.createView();
				// backEnabled mirrors isAddToHistory. onBackPressed pops two entries only when the
				// top one has it set.
				room_list_page.backEnabled = isAddToHistory;

				if (isAddToHistory) {
					pageStack.add(room_list_page);
				}
				currentPage = room_list_page;
			}

				break;

			case STATE_THREE: {
				// With no "CHATTO" key the request is ignored and needsRefresh is not updated. For
				// "42@host" the uid is "42". If that chat is already showing and on top, the
				// bundle goes to the open ChatFragment and nothing is pushed.
				String to = bundle.getString("CHATTO");
				if (to != null) {
					String uid = to.split("@")[0].toString();

					if (this.isChattingWith(uid)) {
						((ChatFragment) currentPage).onNewMessage(bundle);
						return;
					}
				} else {
					return;
				}
				ChatFragment chat_page = new ChatFragment(bundle);
				chat_page.backEnabled = isAddToHistory;
				view = chat_page.createView();
				if (isAddToHistory)
					pageStack.add(chat_page);
				currentPage = chat_page;
			}

				break;

			case STATE_FOUR: {
				SearchFriendPage page = new SearchFriendPage(bundle);
				page.backEnabled = isAddToHistory;
				view = page.createView();
				if (isAddToHistory) {
					pageStack.add(page);
				}
				currentPage = page;
			}

				break;

			// A GroupMembersPage already on screen takes the new arguments and rebuilds its view
			// in place. It is not pushed again, and backEnabled is unchanged.
			case 5: {
				if (currentPage instanceof GroupMembersPage) {
					((GroupMembersPage) currentPage).applyArguments(bundle);
					view = ((GroupMembersPage) currentPage).createView();
				} else {
					GroupMembersPage page = new GroupMembersPage(bundle);
					view = page.createView();
					page.backEnabled = isAddToHistory;
					if (isAddToHistory) {
						pageStack.add(page);
					}
					currentPage = page;
				}
			}

				break;

			case 6: {
				// Requests READ_CONTACTS under a code taken from the label's hashCode. If
				// requestPermission returns false, no page is built and view stays null.
				// pendingArgs already holds this bundle for onRequestPermissionsResult.
				final String permission = "添加好友";
				requestCode = permission.hashCode();
				if (PermissionManager.getInstance().requestPermission(hostActivity, permission,
						Manifest.permission.READ_CONTACTS, requestCode)) {
					AddFriendPage page = new AddFriendPage(bundle);
					page.backEnabled = isAddToHistory;
					view = page.createView();
					if (isAddToHistory) {
						pageStack.add(page);
					}
					currentPage = page;
				}
			}

				break;
			case 7: {
				ApplyMessagePage page = new ApplyMessagePage(bundle);
				page.backEnabled = isAddToHistory;
				view = page.createView();
				if (isAddToHistory) {
					pageStack.add(page);
				}
				currentPage = page;
			}

				break;
			case 8: {
				GuessKnowPage page = new GuessKnowPage(bundle);
				page.backEnabled = isAddToHistory;
				view = page.createView();
				if (isAddToHistory) {
					pageStack.add(page);
				}
				currentPage = page;
			}

				break;

			case 9: {
				FriendDetailsPage page = new FriendDetailsPage(bundle);
				page.backEnabled = isAddToHistory;
				view = page.createView();
				if (isAddToHistory) {
					pageStack.add(page);
				}
				currentPage = page;
			}

				break;

			case 10: {
				NonFriendDetailsPage page = new NonFriendDetailsPage(bundle);
				page.backEnabled = isAddToHistory;
				view = page.createView();
				if (isAddToHistory) {
					pageStack.add(page);
				}
				currentPage = page;
			}

				break;

			case 12: {
				// The current MeetingCreatePage is refreshed in place only while keyboardHidden is
				// false. When it is true, a fresh page is created and pushed.
				if (currentPage instanceof MeetingCreatePage) {
					if (((MeetingCreatePage) currentPage).keyboardHidden) {
						MeetingCreatePage page = new MeetingCreatePage(bundle);
						page.backEnabled = isAddToHistory;
						view = page.createView();
						if (isAddToHistory) {
							pageStack.add(page);
						}
						currentPage = page;
					} else {
						((MeetingCreatePage) currentPage).refreshFromArguments(bundle);
						view = ((MeetingCreatePage) currentPage).createView();
					}

				} else {
					MeetingCreatePage page = new MeetingCreatePage(bundle);
					page.backEnabled = isAddToHistory;
					view = page.createView();
					if (isAddToHistory) {
						pageStack.add(page);
					}
					currentPage = page;
				}

			}

				break;

			case 13: {
				InviteMeetingFragment page = new InviteMeetingFragment(bundle);
				page.backEnabled = isAddToHistory;
				view = page.createView();
				if (isAddToHistory) {
					pageStack.add(page);
				}
				currentPage = page;

			}

				break;

			case 14: {
				RouteShareFragment page = new RouteShareFragment(bundle);
				page.backEnabled = isAddToHistory;
				view = page.createView();
				if (isAddToHistory) {
					pageStack.add(page);
				}
				currentPage = page;

			}

				break;

			case 15: {
				ShareMeetingPage page = new ShareMeetingPage(bundle);
				page.backEnabled = isAddToHistory;
				view = page.createView();
				if (isAddToHistory) {
					pageStack.add(page);
				}
				currentPage = page;
			}

				break;

			case 16: {
				GroupMembersPage page = new GroupMembersPage(bundle);
				page.backEnabled = isAddToHistory;
				view = page.createView();
				if (isAddToHistory) {
					pageStack.add(page);
				}
				currentPage = page;
			}

				break;
		}

		// Also applies to a page reused in place. A true value makes the next back press clear the
		// transient pages and point to the home page.
		if (currentPage != null)
			currentPage.needsRefresh = isBackSkipHome;

		// The view is removed from any earlier parent first, because Android rejects adding a
		// child that already has a parent. That step empties the whole old parent, not just this
		// view.
		if (view != null) {
			contentLayout.removeAllViews();
			if (view.getParent() != null)
				((ViewGroup) view.getParent()).removeAllViews();
			contentLayout.addView(view);
		}
	}

	/**
	 * Same swap as the end of showPage, but pageStack and currentPage are not touched.
	 */
	public void setContent(View view) {
		if (view != null) {
			contentLayout.removeAllViews();
			if (view.getParent() != null)
				((ViewGroup) view.getParent()).removeAllViews();
			contentLayout.addView(view);
		}
	}

	// view
	// -------------------------------------------------------------------------------------
	public View createMainLayout() {
	
		// Inflated without a root. Each call rebinds both buttons, the title and contentLayout to
		// the new layout's views.
		RelativeLayout maniew = (RelativeLayout) LayoutInflater.from(NaviManager.getInstance().getContext()).inflate(
				R.layout.chat_framelayout, null);
		leftButton = (ImageButton) maniew.findViewById(R.id.imageButton_left);
		leftButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// With a live host, back goes through the activity's onKeyDown, passing a null
				// event, so its own back handling applies. Otherwise onBackPressed runs directly.
				if (getHostActivity() == null || getHostActivity().isFinishing()) {
					onBackPressed();
				} else {
					getHostActivity().onKeyDown(KeyEvent.KEYCODE_BACK, null);
				}
			}
		});

		rightButton = (ImageButton) maniew.findViewById(R.id.imageButton_right);

		titleView = (TextView) maniew.findViewById(R.id.tv_title);
		contentLayout = null;
		contentLayout = (LinearLayout) maniew.findViewById(R.id.maincontent_layout);

		return maniew;
	}

	/**
	 * Inflates with Chat_MainActivity.sInstance as the context, so that activity must exist.
	 */
	public View inflateView(int id) {
		return LayoutInflater.from(Chat_MainActivity.sInstance).inflate(id, null);
	}

	/**
	 * A null title leaves the previous text in place.
	 */
	public void setTitle(String title) {
		if (title != null) {
			titleView.setText(title);
		}
	}

	public View configureRightButton(int resID, String title, View.OnClickListener listener) {
		// The button is shown only for a positive resource id together with a listener. Otherwise
		// it becomes INVISIBLE and keeps its space. The button is returned either way.
		if (resID > 0 && listener != null) {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setImageResource(resID);
			rightButton.setOnClickListener(listener);
			return rightButton;
		} else {
			rightButton.setVisibility(View.INVISIBLE);
			return rightButton;
		}
	}

	// all page's actions
	// ------------------------------------------------------------------------------
	public boolean onBackPressed() {

		// Returns true when back was handled here. With no current page the host activity finishes
		// and false is returned.
		BasePage page = getCurrentPage();

		if (page == null) {
			hostActivity.finish();
			return false;
		}

		// A paused page that can still go back handles back itself, so the stack is left alone.
		if (page != null && page.paused == true && page.canGoBack() == true) {
			return true;
		}

		// needsRefresh or map state 16 or 128 clears the transient pages and points currentPage at
		// homePage. No switch message is posted, and the method returns false.
		if (page.needsRefresh || MapNaviState.getState() == 16L || MapNaviState.getState() == 128L) {
			this.clearTransientPages();
			currentPage = homePage;
		} else {
			if (pageStack.size() >= 1) {
				BasePage nextPage = pageStack.get(pageStack.size() - 1);

				// Example: stack [home, A, B] where B has backEnabled. B and A are removed and A's
				// arguments are posted, so showPage rebuilds A and the stack becomes [home, A]. If
				// B lacks backEnabled, B's own arguments are posted instead.
				if (pageStack.size() > 1) {

					nextPage = pageStack.get(pageStack.size() - 1);
					page = pageStack.get(pageStack.size() - 2);

					if (nextPage.backEnabled) {
						pageStack.remove(nextPage);
						pageStack.remove(page);
						nextPage = page;

					}

				} else {

					// With one entry left: two type-0 pages send the activity to the back, and two
					// non-zero types go home. Any other mix posts the single entry's arguments
					// again.
					if (currentPage.pageType == 0 && nextPage.pageType == 0) {
						hostActivity.finishToBack();
						return true;
					} else if (pageStack.size() == 1 && currentPage.pageType != 0
							&& nextPage.pageType != 0) {
						goHome();
						return true;
					}

				}

				// The switch is posted, not called, so the next page is built on a later turn of
				// the handler's Looper.
				Message msg = new Message();
				msg.setData(nextPage.arguments);
				msg.what = 1;
				messageHandler.sendMessage(msg);
				return true;
			}
		}

		return false;
	}

	/**
	 * Posts a type-1 request to the handler of the controller NaviManager returns, so that
	 * controller resets its stack to the home page.
	 */
	public void goHome() {
		Bundle b = new Bundle();
		b.putInt("id_pagetype", 1);
		Message msg = new Message();
		msg.setData(b);
		msg.what = 1;
		NaviManager.getInstance().getChatController().getMessageHandler().sendMessage(msg);
	}

	public void clearTransientPages() {
		// Walks from the end, so removing index i does not shift entries still to be checked.
		for (int i = pageStack.size() - 1; i >= 0; i--) {
			// pages with pageType 0 stay on the stack
			if (pageStack.get(i).pageType != 0) {
				pageStack.get(i).release();
				pageStack.remove(i);
			}
		}
	}

	public BasePage getCurrentPage() {
		return currentPage;
	}

	public boolean isOnHomePage() {
		if (currentPage != null && currentPage instanceof ChatHomeFragment)
			return true;
		return false;
	}

	/**
	 * Compares only the part before '@', so "42@host" and "42" match. The chat activity must also
	 * be the top activity of the running task.
	 */
	public boolean isChattingWith(String uid) {
		if (currentPage == null)
			return false;

		if (currentPage instanceof ChatFragment) {
			if (NaviManager.getInstance().getChatController().getHostActivity() == null)
				return false;
			String chatAct =
					NaviManager.getInstance().getChatController().getHostActivity()
							.getLocalClassName();
			if (isTopActivity(chatAct) == false) {
				return false;
			}
			ChatFragment page = (ChatFragment) currentPage;
			String myUid = page.chatJid.split("@")[0].toString();
			if (myUid != null && myUid.equals(uid.split("@")[0].toString())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Compares by substring: the top component's string, as in
	 * "ComponentInfo{pkg/pkg.chat.Chat_MainActivity}", matches a local class name such as
	 * "chat.Chat_MainActivity".
	 */
	public boolean isTopActivity(String cmdName) {
		Context mCxt = NaviManager.getInstance().getContext();
		ActivityManager mActivityManager =
				(ActivityManager) mCxt.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos =
				mActivityManager.getRunningTasks(1);
		String cmpNameTemp = null;

		if (runningTaskInfos != null) {
			cmpNameTemp = (runningTaskInfos.get(0).topActivity).toString();
		}

		if (cmpNameTemp == null) {
			return false;
		}

		return cmpNameTemp.contains(cmdName);
	}

	/**
	 * Unlike isChattingWith, this does not check whether the chat activity is on top.
	 */
	public boolean isInChatRoom() {
		if (currentPage == null)
			return false;

		if (currentPage instanceof ChatFragment) {
			ChatFragment page = (ChatFragment) currentPage;
			if (page.chatJid != null) {
				return true;
			}
		}

		return false;
	}

	/**
	 * A POI is passed on only when the current page is of the matching type; otherwise it is
	 * dropped.
	 */
	public void forwardPoiToChat(PoiBase poi) {
		if (currentPage == null)
			return;

		if (currentPage instanceof ChatFragment) {
			((ChatFragment) currentPage).shareLocation(poi);
		}
	}

	public void forwardPoiToGroup(PoiBase poi) {
		if (currentPage == null)
			return;

		if (currentPage instanceof MeetingCreatePage) {
			((MeetingCreatePage) currentPage).setDestination(poi);
		}
	}

	public void forwardPoiToFriend(PoiBase poi) {
		if (currentPage == null)
			return;

		if (currentPage instanceof GroupMembersPage) {
			((GroupMembersPage) currentPage).setDestination(poi);
		}
	}

	/**
	 * Centers the map on the POI and sends panel message 9, then hides group 0 if that group
	 * exists. If group 4 exists, the POI is added to it and selected before MapActivity opens with
	 * intent 258. Otherwise the POI travels as a one-item list in the Intent. Both paths need
	 * hostActivity to be set.
	 */
	public void showPoiOnMap(PoiBase poi) {

		RouteMapState moS = NaviManager.getInstance().getMapController();
        NaviManager.getInstance().getMap().setCenter(poi.x, poi.y);
		NaviManager.getInstance().getMapActivity().sendPanelMessage(9);
		if (moS.getPoiGroup(0) != null) {
			NaviManager.getInstance().getMapInfo().hidePoiOverlay(0);
			NaviManager.getInstance().getMapController()
					.removeFlags(4);
		}

		if (moS.getPoiGroup(4) != null) {
			NaviManager.getInstance().getMapInfo().hidePoiOverlay(4);
			moS.setGroupKey(4);
			moS.addPoiToGroup(poi);
			int id = moS.getIndexForGroup(4);
			// Selects one past the index that getIndexForGroup returns for group 4.
			moS.selectPoiInGroup(id + 1, 4);
			NaviManager.getInstance().getMapInfo().refreshSearchPois();

			Intent intent = new Intent(hostActivity, MapActivity.class);
			intent.putExtra("intent", 258);
			intent.putExtra("preAct", this.hostActivity.getClass().getName());			
			hostActivity.startActivity(intent);
		} else {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			ArrayList<PoiBase> items = new ArrayList<PoiBase>();
			items.add(poi);
			bundle.putSerializable("poi", items);
			bundle.putInt("PoiListType", 4);
			bundle.putInt("PoiListItem", 0);
			intent.putExtras(bundle);

			intent.setClass(hostActivity, MapActivity.class);
			intent.putExtra("intent", BaseActivity.MSG_ACT_RC_ROUTE_POILIST);
			intent.putExtra("preAct", this.hostActivity.getClass().getName());
			hostActivity.startActivity(intent);
		}

	}

	/**
	 * True only when the home fragment is current and tab 0 is selected.
	 */
	public boolean isHomeTabFirst() {
		if (currentPage == null)
			return false;

		// means at home page currently
		if (currentPage instanceof ChatHomeFragment && homePage.getSelectedTab() == 0) {
			return true;
		}

		return false;
	}

	/**
	 * True only when the home fragment is current and tab 1 is selected.
	 */
	public boolean isHomeTabSecond() {
		if (currentPage == null)
			return false;

		// means at home page currently
		if (currentPage instanceof ChatHomeFragment && homePage.getSelectedTab() == 1) {
			return true;
		}

		return false;
	}

	public BasePage getHomePage() {
		return homePage;
	}

	/**
	 * Result handler for login and network tasks; codes that arrive after the chat screen is gone
	 * are ignored.
	 */
	private Handler networkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (Chat_MainActivity.sInstance == null || Chat_MainActivity.sInstance.isFinishing())
				return;

			switch (msg.what) {
				case 589825:
				case 589828:
					CustomToast.makeToast(Chat_MainActivity.sInstance, "网络访问失败，请稍后再试！",
                                Toast.LENGTH_SHORT).show();
					break;
				case 589826:
					CustomToast.makeToast(Chat_MainActivity.sInstance, "网络访问超时，请稍后再试！",
							Toast.LENGTH_SHORT).show();
					break;
				case 589829:
					Intent intent = new Intent();
					// cxcc equal to "0" opens RegisterByPhoneNumber; any other value opens
					// LoadActivity.
					if (HttpHelper.cxcc.equals("0")) {
						intent.setClass(Chat_MainActivity.sInstance, RegisterByPhoneNumber.class);
					} else {
						intent.setClass(Chat_MainActivity.sInstance, LoadActivity.class);
					}
					Chat_MainActivity.sInstance.startActivity(intent);
					break;
				case 589834: {
					// Registers this handler with PROGRESS_QUIT, so the login task's result comes
					// back to the case below.
					NaviManager.getInstance().getRecordManager().setHandlerAndMode(networkHandler,
							PROGRESS_QUIT);
					NaviManager.getInstance().getRecordManager()
							.startLoginTask(Chat_MainActivity.sInstance, false);
				}
					break;
				// Either code starts the connection polling and closes the connecting dialog.
				case LoginController.MSG_SELECT_ACCOUNT: // the sign-in that startLoginTask began succeeded
				case PROGRESS_QUIT:
					startImPolling();
					Chat_MainActivity.sInstance.removeDialog(IM_CONNECT_DIALOG);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Dialog id used with showDialog and removeDialog on the chat activity.
	 */
	private static final int IM_CONNECT_DIALOG = 458793;
	/**
	 * Mode given to the record manager; it is also handled as a message code above.
	 */
	private static final int PROGRESS_QUIT = 589861;

	/**
	 * mdn counts as absent when it is null, empty or the literal "null". A login is only started,
	 * and false only returned, while the chat activity exists. Without that activity the method
	 * returns true even with no mdn.
	 */
	public boolean ensureTokenPresent() {
		if (Chat_MainActivity.sInstance != null && (HttpHelper.mdn == null
				|| TextUtils.isEmpty(HttpHelper.mdn)
				|| "null".equals(HttpHelper.mdn))) {
			Chat_MainActivity.sInstance.removeDialog(IM_CONNECT_DIALOG);
			// Each attempt builds a new cached thread pool to run the LoginTask.
			ExecutorService exec = Executors.newCachedThreadPool();
			new LoginTask(Chat_MainActivity.sInstance, networkHandler, AppState.routeConfig.getMdn(),
					AppState.routeConfig.getPassword()).executeOnExecutor(exec);
			
			return false;
		} else{ // 有mdn就返回true
			return true;
		}
	}

	/**
	 * Returns true only when the service is connected, or after a reconnect has been started from
	 * the last branch. Returns false while a login is pending or when there is no chat screen.
	 * showToast only matters on the reconnect path.
	 */
	public boolean checkLoginAndNetwork(boolean showToast) {
		if (ensureTokenPresent() == false) {
			return false;
		}

		// Without a chat screen, polling starts the service; false tells the caller the chat is
		// not ready.
		if (Chat_MainActivity.sInstance == null) { // no chat screen: the service is started and bound as the map's start does
			startImPolling();
			return false;
		}

		Chat_IMService imService =
				NaviManager.getInstance().getChatController().getImService();

		// Assumes the service always has an IM client.
		if (imService != null && imService.getImClient().isConnected()) {
			return true;

		} else if (HttpHelper.mdn == null
				|| TextUtils.isEmpty(HttpHelper.mdn) || "null".equals(HttpHelper.mdn)) {

			Chat_MainActivity.sInstance.removeDialog(IM_CONNECT_DIALOG);
			ExecutorService exec = Executors.newCachedThreadPool();
			new LoginTask(Chat_MainActivity.sInstance, networkHandler, AppState.routeConfig.getMdn(),
					AppState.routeConfig.getPassword()).executeOnExecutor(exec);
			return false;

		} else {
			UserInfo regUser = NaviManager.getInstance().getRecordManager().getUserInfo();
			
			// A missing user or empty nickname restarts the login through the record manager,
			// whose PROGRESS_QUIT result starts polling. Otherwise polling starts at once.
			if (regUser == null || regUser.getNickname() == null || regUser.getNickname().equals("")) {
				NaviManager.getInstance().getRecordManager().setHandlerAndMode(networkHandler,
						PROGRESS_QUIT);
				NaviManager.getInstance().getRecordManager()
						.startLoginTask(Chat_MainActivity.sInstance, false);
			} else {
				startImPolling();
				if (Chat_MainActivity.sInstance != null && showToast) {
					// The toast reports no network when none is available, and a network error
					// otherwise.
					if (!HttpHelper.isNetworkAvailable(NaviManager.getInstance().getContext())) {
						CustomToast.makeToast(
								Chat_MainActivity.sInstance,
								Chat_MainActivity.sInstance.getResources().getString(
										R.string.chat_nonet), Toast.LENGTH_SHORT).show();
					}
					
					else
					{
						CustomToast.makeToast(
								Chat_MainActivity.sInstance,
								Chat_MainActivity.sInstance.getResources().getString(
										R.string.chat_neterror), Toast.LENGTH_SHORT).show();
					}
				}
				
			}
			// Closes the connecting dialog on both branches above.
			if (Chat_MainActivity.sInstance != null)
				Chat_MainActivity.sInstance.removeDialog(IM_CONNECT_DIALOG);
		}

		return true;
	}

	/**
	 * True only when the service exists and is connected. With no service,
	 * checkLoginAndNetwork(true) runs and may show toasts. With a disconnected service, polling
	 * restarts.
	 */
	public boolean ensureImConnected() {
		boolean isRunning = false;
		if (getImService() == null) {
			checkLoginAndNetwork(true);
		} else {
			if (!getImService().getImClient().isConnected()) {
				startImPolling();
			} else
				isRunning = true;
		}
		return isRunning;
	}

	/**
	 * Cancels any earlier timer so only one polls. The first tick comes after 1 s and then every 5
	 * s; started at t = 0, it ticks at 1, 6 and 11 s until connected.
	 */
	public void startImPolling() {
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
		}
		pollCount = 0;
		pollTimer = new Timer();
		pollTimer.schedule(new TimerTask() {

			public void run() {
				pollCount++;
				Chat_IMService imService = getImService();
				// A connected service cancels the timer, but this tick still runs to the end.
				if (imService != null && imService.getImClient().isConnected()) {
					if (pollTimer != null) {
						pollTimer.cancel();
					}
					pollTimer = null;
				}

				UserInfo regUser = NaviManager.getInstance().getRecordManager().getUserInfo();
				// Without a stored mdn and password the tick does nothing and the next one tries
				// again.
				if (regUser == null || regUser.getMdn() == null
						|| regUser.getPassword() == null) {
					return;
				}

				if (imService != null) {
					if (imService.getImClient().isConnected() == false) {
						imService.reconnectIfLoggedIn();
					}
				} else {
					// setPackage limits the intent to this app's package. The service is then both
					// started and bound through the application.
					Intent serviceIntent =
							new Intent(NaviManager.getInstance().getContext(), Chat_IMService.class);
					serviceIntent.setPackage(NaviManager.getInstance().getContext()
							.getPackageName());
					NaviManager.getInstance().getContext().startService(serviceIntent);

					((EnaviAplication) NaviManager.getInstance().getContext()
							.getApplicationContext()).bindChatService();
				}
			}
		}, 1000, 5000);
	}

	/**
	 * Only when PermissionManager leaves the result unhandled, the code is 124 and the last
	 * request was the add-friend one, is the saved page request shown again.
	 */
	public void onRequestPermissionsResult(int requestCode, String permissions[],
			int[] grantResults) {
		// PermissionManager sees the result first, along with the saved code. Replaying
		// pendingArgs re-enters showPage, and for type 6 that asks requestPermission again before
		// building the page.
		if (!PermissionManager.getInstance().onRequestPermissionsResult(hostActivity, requestCode,
				permissions, grantResults, this.requestCode)) {
			switch (requestCode) {
				case 124: {
					if ("添加好友".hashCode() == this.requestCode) {
						showPage(pendingArgs);
					}
				}
				break;

				default:
					break;
			}
		}
	}
	// The names the chat's callers use for the members above.
	public Chat_IMService getChatService() { return getImService(); }
	/**
	 * Alias methods; each forwards to one member above with the same arguments.
	 */
	public Chat_IMService getIMService() { return getImService(); }
	public HashMap<String, Object> getGroups() { return getRooms(); }
	public HashMap<String, Object> getGroupMap() { return getRooms(); }
	public HashMap<String, Object> getShareItems() { return getRooms(); }
	public HashMap<String, Object> getShareStates() { return getRooms(); }
	public HashMap<String, Object> getRoomStates() { return getRooms(); }
	public HashMap<String, Object> getShareItemMap() { return getRooms(); }
	public void saveGroups() { saveRoomsAsync(); }
	public void saveShareStates() { saveRoomsAsync(); }
	public HashMap<String, Object> getMessageMap() { return getMessages(); }
	public HashMap<String, Object> getRecentMessages() { return getMessages(); }
	public HashMap<String, Object> getHistoryMessages() { return getMessages(); }
	/**
	 * Subject to the 500 ms throttle of saveMessagesThrottled.
	 */
	public void saveMessages() { saveMessagesThrottled(); }
	public HashMap<String, Object> getFriendMap() { return getFriends(); }
	public HashMap<String, Object> getContacts() { return getFriends(); }
	public void saveFriends() { saveFriendsAsync(); }
	public Handler getHandler() { return messageHandler; }
	public Handler getPageHandler() { return messageHandler; }
	public Handler getMainHandler() { return messageHandler; }
	public SharedPreferences getPreferences() { return getChatPrefs(); }
	public ImageLoader getImageLoader() { return getChatHelper(); }
	public BasePage getHomeFragment() { return homePage; }
	public BasePage getCurrentTarget() { return currentPage; }
	public BasePage getCurrentChat() { return currentPage; }
	public Chat_MainActivity getChatActivity() { return hostActivity; }
	public void attachActivity(Chat_MainActivity activity) { setHostActivity(activity); }
	/**
	 * Inflates a new layout on every call and rebinds contentLayout and the header views to it.
	 */
	public View getRootView() { return createMainLayout(); }
	/**
	 * Unlike the private Bundle overload, this only swaps the content view and leaves pageStack
	 * and currentPage alone.
	 */
	public void showPage(View view) { setContent(view); }
	public View inflate(int id) { return inflateView(id); }
	public View inflateLayout(int id) { return inflateView(id); }
	public void setTitleText(String title) { setTitle(title); }
	/**
	 * Overload of the ImageButton setter; this one configures the current button rather than
	 * replacing it.
	 */
	public View setRightButton(int resID, String title, View.OnClickListener listener) { return configureRightButton(resID, title, listener); }
	public View setTitleButton(int resID, String title, View.OnClickListener listener) { return configureRightButton(resID, title, listener); }
	public View setTitleBarButton(int resID, String title, View.OnClickListener listener) { return configureRightButton(resID, title, listener); }
	public View setTopRightButton(int resID, String title, View.OnClickListener listener) { return configureRightButton(resID, title, listener); }
	public View setTopRight(int resID, String title, View.OnClickListener listener) { return configureRightButton(resID, title, listener); }
	public View setTitleBar(int resID, String title, View.OnClickListener listener) { return configureRightButton(resID, title, listener); }
	public ImageButton getBackButton() { return leftButton; }
	public boolean handleBackKey() { return onBackPressed(); }
	public void returnToMainPage() { goHome(); }
	public void onGroupQuit() { goHome(); }
	public boolean isChatting(String jid) { return isChattingWith(jid); }
	public boolean isChatActive() { return isInChatRoom(); }
	public boolean isChatMode() { return isInChatRoom(); }
	public boolean isInChat() { return isInChatRoom(); }
	public boolean isChatOpen() { return isInChatRoom(); }
	public boolean isChatPageShowing() { return isInChatRoom(); }
	public boolean isHomePageShowing() { return isOnHomePage(); }
	public boolean isMessageTabShowing() { return isHomeTabFirst(); }
	public boolean isFriendTabShowing() { return isHomeTabSecond(); }
	/**
	 * These are not pure queries: each can start polling or a login, as ensureImConnected does.
	 */
	public boolean isConnected() { return ensureImConnected(); }
	public boolean isOnline() { return ensureImConnected(); }
	public boolean isChatConnected() { return ensureImConnected(); }
	public boolean isLoggedIn() { return ensureImConnected(); }
	/**
	 * Same side effects as checkLoginAndNetwork, including a possible login task.
	 */
	public boolean checkState(boolean showToast) { return checkLoginAndNetwork(showToast); }
	public boolean checkLoginState(boolean showToast) { return checkLoginAndNetwork(showToast); }
	public void sendPoi(PoiBase poi) { forwardPoiToChat(poi); }
	public void setMeetingPoi(PoiBase poi) { forwardPoiToGroup(poi); }
	public void setGroupPoi(PoiBase poi) { forwardPoiToFriend(poi); }
	public void dispatchPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/** The chat screen is the activity on top. */
	public boolean isChatVisible() {
		// False when no host activity is attached.
		return hostActivity != null && isTopActivity(hostActivity.getLocalClassName());
	}

	/** The connecting dialog, which PROGRESS_QUIT on networkHandler removes. */
	public void showLoading() {
		// Skipped when the host is missing or finishing; networkHandler removes the same dialog
		// id.
		if (hostActivity != null && !hostActivity.isFinishing()) {
			hostActivity.showDialog(IM_CONNECT_DIALOG);
		}
	}

	/** The chat screen stopped: no more connection polling. */
	public void pauseChat() {
		// The next startImPolling builds a new timer and resets pollCount.
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
		}
	}

	/** Saves the recent messages, friends and unread marks, as release does. */
	public void saveChatState() {
		// Unlike release, this keeps currentPage and the room state, and the message save is still
		// throttled.
		saveMessagesThrottled();
		saveFriendsAsync();
		UnreadManager.getInstance().flushSoon();
	}
}
