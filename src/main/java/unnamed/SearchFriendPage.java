/*
 * Runs the friend search screen: a text field offers the saved search history as suggestions, and
 * a button or the keyboard search action starts a worker thread for the query. The worker calls
 * FriendQueryJson, then either hands a found contact to the chat controller's handler or asks
 * uiHandler to show a progress, failure, empty or result dialog on the main activity. History is
 * kept both in historyList and as a comma-terminated string under the "history" preference, and
 * saveHistory updates the two together. The searching flag and searchThread are shared between the
 * UI thread and the worker, which resets them when it ends.
 */
package unnamed;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.chat.activity.Chat_MainActivity;
import com.evleria.chat.addfriend.ChatSearchAdvancedAutoCompleteTextView;
import com.evleria.chat.addfriend.FriendQueryJson;
import com.evleria.chat.addfriend.FriendSearchAdapter;
import com.evleria.chat.util.ChatConfig;
import com.evleria.widget.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索好友界面
 * 
 */
public class SearchFriendPage extends BasePage {

	/**
	 * Message codes read by uiHandler; the worker posts them through sendUiMessage so that dialogs
	 * are changed on the handler's thread.
	 */
	public static final int		MSG_SHOW_PROGRESS	= 0;
	public static final int		MSG_HIDE_PROGRESS	= 1;
	public static final int		MSG_SHOW_RESULT		= 2;
	public static final int		MSG_SHOW_FAILURE	= 3;
	public static final int		MSG_SHOW_EMPTY		= 4;
	// 是否正在搜索
	private volatile boolean	searching			= false;

	private
	LinearLayout				rootLayout			= null;
	private
	ImageButton					searchButton		= null;
	private
	ChatSearchAdvancedAutoCompleteTextView	searchInput;
	private
	FriendSearchAdapter				suggestAdapter;
	/**
	 * Written by the UI thread when a search starts and by SearchThread when it ends, hence
	 * volatile. A new thread is only created while this is null.
	 */
	private volatile
	SearchThread				searchThread		= null;
	/**
	 * Mirror of the "history" preference in stored order, oldest first; saveHistory evicts the
	 * oldest entry once it holds 10.
	 */
	private
	ArrayList<String>				historyList			= new ArrayList<String>();
	private
	SharedPreferences			preferences			= null;
	/**
	 * Created with no looper argument, so it delivers on the thread that constructs the page;
	 * every dialog change from the worker goes through here.
	 */
	private
	Handler						uiHandler			= new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Drops the message when the main activity is gone or finishing, so a search that ends
			// after the user leaves does not touch that activity.
			if (Chat_MainActivity.sInstance == null
					|| Chat_MainActivity.sInstance.isFinishing()) {
				return;
			}
			// Each code maps to one dialog id on the main activity: progress is shown and later
			// removed, while result, failure and empty each show their own dialog.
			switch (msg.what) {
				case MSG_SHOW_PROGRESS :
					Chat_MainActivity.sInstance.showDialog(458770);
					break;
				case MSG_HIDE_PROGRESS :
					Chat_MainActivity.sInstance.removeDialog(458770);
					break;
				case MSG_SHOW_RESULT :
					Chat_MainActivity.sInstance
							.showDialog(458753);
					break;
				case MSG_SHOW_FAILURE :
					Chat_MainActivity.sInstance
							.showDialog(458795);
					break;
				case MSG_SHOW_EMPTY :
					Chat_MainActivity.sInstance
							.showDialog(458755);
					break;
			}
		}

	};
	View.OnClickListener		clickListener		= new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			v.getId();
		}
	};

	/**
	 * Order matters: preferences must be set before loadHistory reads them, and loadHistory must
	 * fill historyList before initViews hands that list to the suggestion adapter.
	 */
	public SearchFriendPage(Bundle arguments) {
		super(arguments);
		paused = true;
		pageType = 2;
		this.arguments = arguments;
		title = arguments.getString("pagetitle_params");
		preferences = Chat_MainActivity.sInstance.getSharedPreferences(
				"preferences", Context.MODE_PRIVATE);
		loadHistory();
		initViews();
	}

	@Override
	public boolean canGoBack() {
		InputMethodManager imm = (InputMethodManager) Chat_MainActivity.sInstance
				.getSystemService(Service.INPUT_METHOD_SERVICE);// 隐藏输入法面板
		imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
		return false;
	}

	/**
	 * 初始化视图
	 */
	private
	void initViews() {

		rootLayout = (LinearLayout) NaviManager
				.getInstance()
				.getChatController()
				.inflateView(
						R.layout.chat_searchfriend_layout);
		searchInput = (ChatSearchAdvancedAutoCompleteTextView) rootLayout
				.findViewById(R.id.et_search_content);
		searchInput.setThreshold(0);
		searchInput.getAutoCompleteTextView().setOnEditorActionListener(
				new TextView.OnEditorActionListener() {
					@Override
					public
					boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						// A hardware Enter key arrives with a non-null event; it hides the
						// keyboard and records the text in history, but starts no search on its
						// own.
						if (event != null
								&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
							InputMethodManager imm = (InputMethodManager) Chat_MainActivity.sInstance
									.getSystemService(Service.INPUT_METHOD_SERVICE);

							imm.hideSoftInputFromWindow(
									v.getApplicationWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);

							saveHistory();
						}
						// The keyboard search action repeats the button's logic. When Enter also
						// reports this action, the second saveHistory call finds the text already
						// stored and adds nothing.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							if (!TextUtils.isEmpty(searchInput
									.getAutoCompleteTextView().getText()
									.toString())) {
								saveHistory();
								if (!searching) {
									if (searchThread == null) {
										searchThread = new SearchThread(
												searchInput.getAutoCompleteTextView()
														.getText()
														.toString());
									}
									searchThread.start();
									searching = true;
								} else {
									// While a search runs, a second request only clears the flag
									// and the reference. The running worker is not stopped, and it
									// still clears both when it finishes.
									searchThread = null;
									searching = false;
								}
							}

						}
						// Returning false leaves the editor's default handling of the action in
						// place.
						return false;
					}
				});
		searchInput.getAutoCompleteTextView().addTextChangedListener(
				new TextWatcher() {

					@Override
					public
					void onTextChanged(CharSequence s, int start, int before,
							int count) {

						// Keeps the search button enabled only while the field holds at least one
						// character.
						if (s.length() > 0) {
							searchButton.setClickable(true);
							searchButton.setEnabled(true);
						} else {
							searchButton.setClickable(false);
							searchButton.setEnabled(false);
						}
					}

					@Override
					public
					void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public
					void afterTextChanged(Editable s) {

					}
				});
		// The adapter is given historyList and the preferences; saveHistory invalidates it after
		// each addition.
		suggestAdapter = new FriendSearchAdapter(Chat_MainActivity.sInstance,
				historyList, 10, preferences);
		searchInput.setAdapter(suggestAdapter);

		searchButton = (ImageButton) rootLayout.findViewById(R.id.bt_search);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public
			void onClick(View v) {

				// Same path as the keyboard search action, except that empty text shows a no-input
				// toast instead of doing nothing.
				if (!TextUtils.isEmpty(searchInput.getAutoCompleteTextView()
						.getText()
						.toString())) {
					saveHistory();
					if (!searching) {
						if (searchThread == null) {
							searchThread = new SearchThread(searchInput.getAutoCompleteTextView()
									.getText()
									.toString());
						}

						searchThread.start();
						searching = true;
					} else {
						searchThread = null;
						searching = false;
					}
				} else {
					CustomToast.makeToastFromResource(Chat_MainActivity.sInstance,
							R.string.notice_noinput, Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
		// The text watcher only fires on later edits, so the button's starting state is set here
		// from the initial text.
		if (TextUtils.isEmpty(searchInput.getAutoCompleteTextView().getText()
				.toString())) {
			searchButton.setClickable(false);
			searchButton.setEnabled(false);
		}
	}

	/**
	 * 加载搜索历史
	 * 
	 */
	private
	void loadHistory() {

		// The preference holds entries that each end in a comma, e.g. "bus,taxi,". split drops the
		// trailing empty piece, giving ["bus", "taxi"]. A blank value leaves the list empty.
		String pre = preferences.getString("history", "");
		if (!pre.trim().equals("")) {
			String[] split = pre.split(",");
			for (int i = 0; i < split.length; i++) {
				historyList.add(split[i]);
			}
		}
	}

	/**
	 * 保存搜索历史
	 * 
	 */
	private
	void saveHistory() {

		// Blank input is ignored. Otherwise the trimmed text is added once, to both the preference
		// string and historyList, and duplicates are skipped.
		String content = searchInput.getAutoCompleteTextView().getEditableText()
				.toString();
		if (content == null || content.trim().length() == 0) {
			return;
		}
		String pre = preferences.getString("history", "");
		if (!containsHistory(content)) {
			// At 10 entries the oldest is dropped from both stores. With "a,b,...,j," the
			// substring after the first comma starts at "b", and index 0 of the list, "a", is
			// removed; then "k," is appended.
			if (historyList.size() >= 10) {
				pre = pre.substring(pre.indexOf(",") + 1, pre.length());
				historyList.remove(0);
			}
			StringBuilder builder = new StringBuilder(pre);
			builder.append(content.trim() + ",");
			preferences.edit().putString("history", builder.toString()).commit();
			historyList.add(content.trim());
			this.suggestAdapter.notifyDataSetInvalidated();
		}
	}

	/**
	 * 判断是否已经保存了该搜索内容
	 */
	private
	boolean containsHistory(String content) {

		// Compares the trimmed content against the stored preference entries rather than
		// historyList, using exact, case-sensitive matches.
		String pre = preferences.getString("history", "");
		if (!pre.trim().equals("")) {
			String[] split = pre.split(",");
			for (int i = 0; i < split.length; i++) {
				String entry = split[i];
				if (entry.equals(content.trim())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * One-shot worker for a single keyword. It reports only through uiHandler, the chat
	 * controller's handler and Chat_MainActivity.sExtraParams, and it clears the page's search
	 * state at the end.
	 */
	class SearchThread extends Thread {

		public boolean	running	= false;
		private
		String			keyword	= null;

		public SearchThread(String keyword) {
			this.keyword = keyword;
		}

		@Override
		public
		void run() {

			running = true;
			sendUiMessage(MSG_SHOW_PROGRESS);
			String response = FriendQueryJson.encryptQuery(keyword, 1);
			// A null response counts as a failed request: the progress dialog is removed before
			// the failure dialog is shown.
			if (response != null) {
				sendUiMessage(MSG_HIDE_PROGRESS);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map = FriendQueryJson.parseUserInfo(response);
				String result = (String) map.get("result");
				// Result "0" with data opens the details page. Anything else shows the server's "des"
				// text, or the empty dialog when there is none.
				if ("0".equals(result) && map.get("data") != null) {
					ChatContact find = null;
					if (map.get("data") != null) {
						find = (ChatContact) map.get("data");
						// The chat id is the contact's name plus the configured server suffix; the
						// same key is then looked up in the controller's friends map.
						find.setChatId(find.getName() + ChatConfig.getServerSuffix());
					}
					HashMap<String, Object> friends = NaviManager
							.getInstance()
							.getChatController()
							.getFriends();
					// When the found user is already a friend, that friend's stored remark
					// replaces the one from the server, unless the friend has none.
					if (friends != null && friends.containsKey(find.getChatId())) {
						ChatContact friend = (ChatContact) friends.get(find
								.getChatId());
						if (friend.getRemark() != null) {
							find.setRemark(friend.getRemark());
						}
					}
					Bundle params = new Bundle();
					params.putInt("id_pagetype", 9);
					params.putString("pagetitle_params","详情资料");
					// Group "1" selects details type 7 and group "0" selects type 9. Any other
					// value, or an empty one, leaves the key out of the bundle.
					if (find.getGroup() != null
							&& !"".equals(find.getGroup())) {
						if ("1".equals(find.getGroup())) {
							params.putInt("chat_friend_details_type", 7);
						}
						if ("0".equals(find.getGroup())) {
							params.putInt("chat_friend_details_type", 9);
						}

					}
					params.putSerializable("chatFriend", find);
					// Message what 1 carries the bundle to the chat controller's handler instead
					// of uiHandler.
					Message m = new Message();
					m.setData(params);
					m.what = 1;
					NaviManager.getInstance().getChatController()
							.getHandler().sendMessage(m);
				} else {
					String des = (String) map.get("des");
					if (des == null) {
						uiHandler.sendEmptyMessage(MSG_SHOW_EMPTY);
					} else {
						// Double quotes are stripped, and the trimmed text is stored under
						// "search_result" in the activity's shared extras before the result
						// message is sent.
						String doubleCode = "\"";
						des = des.replaceAll(doubleCode, "");
						Chat_MainActivity.sExtraParams.put("search_result",
								des.trim());
						sendUiMessage(MSG_SHOW_RESULT);
					}
				}
			} else {
				sendUiMessage(MSG_HIDE_PROGRESS);
				sendUiMessage(MSG_SHOW_FAILURE);
			}
			// Both branches end here. Clearing searchThread lets the next search build a new
			// thread with the current text, since a Thread can be started only once.
			running = false;
			searchThread = null;
			searching = false;
		}
	}

	@Override
	public
	void updateArguments(Bundle arguments) {

		super.updateArguments(arguments);
		this.arguments = arguments;
	}

	@Override
	public
	void setTitle2(String title) {

		super.setTitle2(title);
		// Forwards this.title to the controller after super.setTitle2 has run.
		NaviManager.getInstance().getChatController().setTitleText(this.title);
	}

	@Override
	public
	void initTitleBar() {

		super.initTitleBar();
		NaviManager.getInstance().getChatController().setTitleBarButton(-1, null, null);
	}

	@Override
	public
	View createView() {

		super.createView();
		// Returns the layout inflated once in the constructor, so every call hands back the same
		// view.
		return rootLayout;
	}

	public
	void sendUiMessage(int action) {

		// Wraps an action code in a Message for uiHandler; the worker uses this so that dialog
		// work runs on the handler's thread.
		Message msg = new Message();
		msg.what = action;
		uiHandler.sendMessage(msg);
	}
}
