/*
 * Shows a list of people from the IM client's recent contacts, with an empty-state layout while
 * there are none. The constructor inflates the views and starts a GuessKnowLoader thread, which
 * fetches the contacts and posts message codes to the page's handler. The handler shows or hides
 * the progress dialog, shows a network error dialog, or calls refreshList, which switches between
 * the empty layout and a new GuessFriendAdapter. Tapping a row posts a navigation message that
 * opens that contact's details page.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.chat.activity.Chat_MainActivity;
import com.evleria.chat.addfriend.GuessFriendAdapter;
import com.evleria.chat.service.Chat_IMService;
import com.evleria.widget.PaddingFixer;

import java.util.ArrayList;

public class GuessKnowPage extends BasePage {

	private RelativeLayout rootLayout = null;

	private LinearLayout emptyLayout = null; // 列表为空时显示的提示布局

	private ListView listView = null;

	/**
	 * Message codes for handler; handleMessage switches on them and ignores any other value.
	 */
	public static final int MSG_SHOW_PROGRESS = 0;

	public static final int MSG_HIDE_PROGRESS = 1;

	public static final int MSG_SHOW_ERROR = 2;

	public static final int MSG_REFRESH_LIST = 3;

	private GuessFriendAdapter friendAdapter = null;

	/**
	 * Set by the loader thread and read by refreshList and the row listener; it stays null until a
	 * load returns contacts.
	 */
	private ArrayList<ChatContact> friends = null;

	private GuessKnowLoader loader = null;

	public GuessKnowPage(Bundle args) {
		super(args);
		this.pageType = 2;
		this.arguments = args;
		// args must not be null; the title comes from the same pagetitle_params key the other
		// pages use.
		this.title = this.arguments.getString("pagetitle_params");
		// Views are built before loading starts, because a MSG_REFRESH_LIST message calls
		// refreshList, which uses emptyLayout and listView.
		initViews();
		startLoading();
	}

	private void initViews() {
		rootLayout = (RelativeLayout) NaviManager.getInstance().getChatController().inflate(
				R.layout.chat_add_friend_guess_know);

		emptyLayout = (LinearLayout) rootLayout
				.findViewById(R.id.chat_friend_list_layout);

		listView = (ListView) rootLayout
				.findViewById(R.id.chat_add_friend_guess_know_listView);

		PaddingFixer.getInstance().fixListViewPadding(listView);
		listView.setBackgroundColor(Color.WHITE);
		listView.setOnItemClickListener(itemClickListener);
		listView.setVerticalScrollBarEnabled(true);

	}

	private void startLoading() {
		if (loader == null) {
			loader = new GuessKnowLoader();
		}

		loader.start();
	}

	private void refreshList() {
		// A null or empty list shows the empty layout and hides the list; otherwise a new adapter
		// is built from the current friends on each refresh.
		if (friends == null || friends.size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			emptyLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			friendAdapter = new GuessFriendAdapter(friends);
			listView.setAdapter(friendAdapter);
			listView.setOnItemClickListener(itemClickListener);
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowId) {

			if (friends.get(position) == null) {
				return;
			}

			final ChatContact buddy = friends.get(position);
			buddy.setGroup("0");
			// The name becomes the chat id up to the first '@', so "user1@host" gives "user1".
			buddy.setName(buddy.getChatId().split("\\@")[0]);

			Bundle bundle = new Bundle();
			if ("0".equals(buddy.getGroup())) {
				bundle.putInt("id_pagetype", 9);
				bundle.putInt("chat_friend_details_type", 9);
			}

			bundle.putString("pagetitle_params", "详情资料");
			bundle.putString("from_guess_konw", "true");

			bundle.putSerializable("chatFriend", buddy);

			Message msg = new Message();
			msg.setData(bundle);
			msg.what = 1;
			NaviManager.getInstance().getChatController().getPageHandler().sendMessage(msg);

		}

	};

	/**
	 * Handles only imageButton_right, posting a navigation message with page type 2; any other id
	 * is ignored.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageButton_right: {
				Bundle bundle = new Bundle();
				bundle.putInt("id_pagetype", 2);
				bundle.putString("pagetitle_params", "添加好友");

				Message msg = new Message();
				msg.setData(bundle);
				msg.what = 1;

				NaviManager.getInstance().getChatController().getPageHandler().sendMessage(msg);

			}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Only the title and arguments change; the contact list is not loaded again.
	 */
	@Override
	public void updateArguments(Bundle args) {
		super.updateArguments(args);
		this.title = args.getString("pagetitle_params");
		this.arguments = args;

	}

	@Override
	public View createView() {
		super.createView();
		return rootLayout;
	}

	@Override
	public void setTitle(String title) {
		super.setTitle(title);
		NaviManager.getInstance().getChatController().setTitle(title);
	}

	@Override
	public void initTitleBar() {
		super.initTitleBar();
		NaviManager.getInstance().getChatController().setRightButton(-1, null, null);
	}

	@Override
	public void release() {
		super.release();
	}

	/**
	 * Called from the loader thread; the handler delivers each code to handleMessage.
	 */
	public void postToHandler(int what) {
		Message message = new Message();
		message.what = what;
		handler.sendMessage(message);
	}

	class GuessKnowLoader extends Thread {

		public boolean loading = false;

		@Override
		public void run() {
			Looper.prepare();
			loading = true;

			postToHandler(MSG_SHOW_PROGRESS);
			Chat_IMService interactService = NaviManager.getInstance().getChatController()
					.getIMService();

			// Contacts are read only when the IM service exists and its client is connected;
			// otherwise the progress dialog is hidden and the error dialog shown.
			if (interactService != null
					&& interactService.getImClient().isConnected()) {
				// 如果服务还在
				if (interactService.getImClient().getRecentContacts() != null) {
					friends = interactService.getImClient().getRecentContacts();
				}
				postToHandler(MSG_HIDE_PROGRESS);
				if (friends != null) {
					postToHandler(MSG_REFRESH_LIST);
				}
			} else {
				postToHandler(MSG_HIDE_PROGRESS);
				postToHandler(MSG_SHOW_ERROR);
			}

			// Clearing loader makes the next startLoading create a new thread instead of reusing
			// this one.
			loading = false;
			loader = null;
			Looper.myLooper().quit();
			Looper.loop();
		}

	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the chat activity is gone or finishing are dropped, so no
			// dialog is shown on a dead activity.
			if (Chat_MainActivity.sInstance == null
					|| Chat_MainActivity.sInstance.isFinishing()) {
				// if chat is gone, then don't go further!
				return;
			}

			switch (msg.what) {
			case MSG_SHOW_PROGRESS: {
				Chat_MainActivity.sInstance.showDialog(DialogHelper.loadingProgress);
			}
				break;
			case MSG_HIDE_PROGRESS: {
				Chat_MainActivity.sInstance.removeDialog(DialogHelper.loadingProgress);
			}
				break;
			case MSG_SHOW_ERROR: {
				Chat_MainActivity.sInstance.showDialog(DialogHelper.networkErrorAlt);
			}
				break;
			case MSG_REFRESH_LIST: {
				refreshList();
			}
				break;

			}
		}

	};

}
