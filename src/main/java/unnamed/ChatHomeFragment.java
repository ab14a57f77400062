/*
 * Builds a three-tab chat home page in which a ViewPager holds message, friend and meeting list
 * views, and three text labels act as tabs. Tab clicks, page swipes, the constructor and
 * updateArguments all go through selectTab. selectTab restyles the labels, hands the shared
 * arguments bundle to the chosen list, reports an event and posts a home refresh. Outside callers
 * request refreshes by posting codes to uiHandler, which refreshes a list or the unread dot. On
 * the meeting tab a full-screen intro popup appears until it has been dismissed once, and a
 * preference flag remembers that dismissal.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.ad.AdManager;
import com.evleria.chat.activity.Chat_MainActivity;
import com.evleria.chat.util.UnreadManager;
import com.evleria.chat.view.Chat_FriendListview;
import com.evleria.chat.view.Chat_MeetingListview;
import com.evleria.chat.view.Chat_MessageListview;
import com.evleria.fee.BuyActivity;
import com.evleria.fee.BuyForGnetActivity;
import com.evleria.tools.HttpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatHomeFragment extends BasePage
{

	TextView titleText = null;
	private LinearLayout contentView = null;
	private Bitmap cachedBitmap = null;
	private SharedPreferences prefs = null;
	/**
	 * Loaded from preferences in the constructor and set to true by markIntroShown; while it is
	 * false, selecting the meeting tab may show the intro tip.
	 */
	private boolean firstShowMeeting = false;// 群组引导是否已显示过

	private ViewPager pager = null;

	/**
	 * Codes handled by uiHandler. MSG_REFRESH_HOME and MSG_REFRESH_UNREAD both end in
	 * updateUnreadDot, so they differ only in which public method posts them.
	 */
	public final int MSG_REFRESH_MESSAGES = 1121;
	public final int MSG_REFRESH_HOME = 1122;
	public final int MSG_REFRESH_UNREAD = 1123;
	public final int MSG_REFRESH_FRIENDS = 1124;
	public final int MSG_REFRESH_MEETINGS = 1125;

	/**
	 * Drops every message while the main chat activity is absent or finishing. Codes 8196 and 8197
	 * open a purchase screen for result 8218, picking between two purchase activities by whether
	 * HttpHelper.cxcc equals "0". Code 8198 shows dialog 89. Every message that gets past the
	 * first check, including these, is then also passed to LoginController.handleMessage.
	 */
	private Handler feeHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (Chat_MainActivity.sInstance == null
					|| (Chat_MainActivity.sInstance != null && Chat_MainActivity.sInstance
							.isFinishing()))
				return;

			switch (msg.what)
			{
				case 8196:
				case 8197:
					Intent intent = new Intent();
					if (HttpHelper.cxcc.equals("0"))
					{
						intent.setClass(Chat_MainActivity.sInstance, BuyActivity.class);
						intent.putExtra("CHECK_FEE", true);
						Chat_MainActivity.sInstance.startActivityForResult(intent, 8218);
					}
					else
					{
						intent.setClass(Chat_MainActivity.sInstance, BuyForGnetActivity.class);
						intent.putExtra("CHECK_FEE", true);
						Chat_MainActivity.sInstance.startActivityForResult(intent, 8218);
					}
					break;
				case 8198:
					Chat_MainActivity.sInstance.showDialog(89);
					break;
				default:
					break;
			}

			if (LoginController.handleMessage(msg, Chat_MainActivity.sInstance, feeHandler))
			{
				return;
			}
		}
	};
	/**
	 * Messages go to LoginController first, and any message it reports as handled stops here. Only
	 * the rest reach the refresh dispatch below.
	 */
	private Handler uiHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{

			if (Chat_MainActivity.sInstance == null
					|| (Chat_MainActivity.sInstance != null && Chat_MainActivity.sInstance
							.isFinishing()))
			{
				return;
			}
			if (LoginController.handleMessage(msg, Chat_MainActivity.sInstance, uiHandler))
			{
				switch (msg.what)
				{
					case 589826:
					case 589828:
					case 589827:
					case 589825:
						break;
				}
				return;
			}

			switch (msg.what)
			{
				case MSG_REFRESH_MESSAGES:
				{
					messageList.refreshView();
				}
					break;
				case MSG_REFRESH_HOME:
				{
					updateUnreadDot();
				}
					break;
				case MSG_REFRESH_UNREAD:
				{
					updateUnreadDot();
				}
					break;
				case MSG_REFRESH_FRIENDS:
				{
					friendList.refresh();
				}
					break;
				case MSG_REFRESH_MEETINGS:
				{
					meetingList.refresh();
				}
					break;

				default:
					break;
			}

		}
	};

	private List<View> pages = null;
	Chat_MessageListview messageList = null;
	Chat_FriendListview friendList = null;
	Chat_MeetingListview meetingList = null;

	ChatTabAdapter adapter = null;
	int selectedTab = 0;

	ImageView unreadDot = null;
	TextView messageTab = null;
	TextView friendTab = null;
	TextView meetingTab = null;

	/**
	 * Builds the whole view tree at construction, so createView only returns contentView. The
	 * starting tab comes from "id_homepage" in args and defaults to 0.
	 */
	public ChatHomeFragment(Bundle args)
	{
		super(args);
		pageType = 0;
		this.arguments = args;
		contentView = (LinearLayout) NaviManager.getInstance().getChatController()
				.inflateLayout(R.layout.chat_maincontent_layout);
		pager = (ViewPager) contentView.findViewById(R.id.viewpager);
		unreadDot = (ImageView) contentView.findViewById(R.id.im_point);
		messageTab = (TextView) contentView.findViewById(R.id.tv_message);
		friendTab = (TextView) contentView.findViewById(R.id.tv_friend);
		meetingTab = (TextView) contentView.findViewById(R.id.tv_meeting);

		// Page order is fixed: index 0 messages, 1 friends, 2 meetings. selectTab's casts of
		// pages.get(tab) depend on this order.
		pages = new ArrayList<View>();
		messageList = new Chat_MessageListview(NaviManager.getInstance().getContext());
		friendList = new Chat_FriendListview(NaviManager.getInstance().getContext(), false);
		meetingList = new Chat_MeetingListview(NaviManager.getInstance().getContext());
		pages.add(messageList);
		pages.add(friendList);
		pages.add(meetingList);
		adapter = new ChatTabAdapter(pages);

		messageTab.setOnClickListener(tabClickListener);
		friendTab.setOnClickListener(tabClickListener);
		meetingTab.setOnClickListener(tabClickListener);

		selectedTab = args.getInt("id_homepage", 0);
		prefs = NaviManager.getInstance().getChatController().getPreferences();
		firstShowMeeting = prefs.getBoolean("isFirstShowMeetting", false);

		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(pageChangeListener);
		pager.setCurrentItem(selectedTab, true);

		// Called directly so the labels and arguments are set even if the pager reports no page
		// change for the starting item.
		selectTab(selectedTab);

		// The unread dot is updated here only when AdManager reports unread items. Otherwise it is
		// left to the refresh that selectTab posts.
		if (AdManager.getInstance().hasUnread(Chat_MainActivity.sInstance))
		{
			updateUnreadDot();
		}
	}

	public Chat_FriendListview getFriendList()
	{
		return friendList;
	}

	public Chat_MessageListview getMessageList()
	{
		return messageList;
	}

	/**
	 * The dot is always hidden on tab 0. On tabs 1 and 2 it shows only when UnreadManager reports
	 * a positive count, e.g. tab 2 with 3 unread gives VISIBLE, tab 0 with 3 unread gives GONE.
	 */
	private void updateUnreadDot()
	{
		if (selectedTab == 0)
		{
			unreadDot.setVisibility(View.GONE);
		}
		else
		{
			if (UnreadManager.getInstance().getUnreadCount() > 0)
			{
				unreadDot.setVisibility(View.VISIBLE);
			}
			else
			{
				unreadDot.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Posts instead of refreshing directly, so the refresh runs on the handler's thread whatever
	 * thread calls this.
	 */
	public void requestMessageRefresh()
	{
		uiHandler.sendEmptyMessage(MSG_REFRESH_MESSAGES);
	}

	public void requestFriendRefresh()
	{
		uiHandler.sendEmptyMessage(MSG_REFRESH_FRIENDS);
	}

	/**
	 * Unlike the request methods, this refreshes on the calling thread without going through
	 * uiHandler.
	 */
	public void refreshMeetingList()
	{
		meetingList.refresh();
	}

	/**
	 * Posts the dot update, then refreshes the chat badge on the map's main menu only when the
	 * activity, its mapPanels and the menu all exist.
	 */
	public void refreshHome()
	{
		uiHandler.sendEmptyMessage(MSG_REFRESH_HOME);
		if (NaviManager.getInstance().getMapActivity() != null
				&& NaviManager.getInstance().getMapActivity().mapPanels != null
				&& NaviManager.getInstance().getMapActivity().mapPanels.getMenuMain() != null)
		{
			NaviManager.getInstance().getMapActivity().mapPanels.getMenuMain().updateChatBadge();
		}
	}

	/**
	 * Same as refreshHome except for the message code, which leads to the same updateUnreadDot.
	 */
	public void refreshAll()
	{
		uiHandler.sendEmptyMessage(MSG_REFRESH_UNREAD);
		if (NaviManager.getInstance().getMapActivity() != null
				&& NaviManager.getInstance().getMapActivity().mapPanels != null
				&& NaviManager.getInstance().getMapActivity().mapPanels.getMenuMain() != null)
		{
			NaviManager.getInstance().getMapActivity().mapPanels.getMenuMain().updateChatBadge();
		}
	}

	/**
	 * A tap on the tab already selected does nothing. Otherwise the pager and selectTab are both
	 * moved to the tapped index.
	 */
	View.OnClickListener tabClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.tv_message:
				{
					if (selectedTab != 0)
					{
						selectedTab = 0;
						pager.setCurrentItem(selectedTab, true);
						selectTab(selectedTab);
					}
				}
					break;
				case R.id.tv_friend:
				{
					if (selectedTab != 1)
					{
						selectedTab = 1;
						pager.setCurrentItem(selectedTab, true);
						selectTab(selectedTab);
					}
				}
					break;
				case R.id.tv_meeting:
				{
					if (selectedTab != 2)
					{
						selectedTab = 2;
						pager.setCurrentItem(selectedTab, true);
						selectTab(selectedTab);
					}
				}
					break;

				default:
					break;
			}

		}
	};

	/**
	 * Replaces the bundle that selectTab writes the current tab back into, then moves to the tab
	 * it names.
	 */
	@Override
	public void updateArguments(Bundle args)
	{
		this.arguments = args;
		selectedTab = args.getInt("id_homepage", 0);
		pager.setCurrentItem(selectedTab, true);
		selectTab(selectedTab);
	}

	public int getSelectedTab()
	{
		return selectedTab;
	}

	@Override
	public View createView()
	{
		super.createView();
		return contentView;
	}

	/**
	 * Stores the index in arguments under "id_homepage" so the bundle always names the current
	 * tab. The selected label gets white text and the btn_submit background, and the other two get
	 * gray text and background. Each tab reports its own event code. An index outside 0 to 2 skips
	 * the switch and only sets the title, notifies the adapter and refreshes home.
	 */
	private void selectTab(int tab)
	{

		selectedTab = tab;
		arguments.putInt("id_homepage", selectedTab);
		switch (tab)
		{
			case 0:
				Chat_MessageListview currentListview = (Chat_MessageListview) pages.get(tab);

				messageTab.setTextColor(Color.parseColor("#ffffff"));
				friendTab.setTextColor(Color.parseColor("#687078"));
				meetingTab.setTextColor(Color.parseColor("#687078"));
				messageTab.setBackgroundResource(R.drawable.btn_submit);
				friendTab.setBackgroundResource(R.color.chat_gray);
				meetingTab.setBackgroundResource(R.color.chat_gray);

				currentListview.setBundle(arguments);

				currentListview.setTopRightButton();
				RequestParams db = new RequestParams();
				db.append("");
				NaviManager.getInstance().reportEvent(2170000, db);

				break;
			case 1:
				Chat_FriendListview currentFriend = (Chat_FriendListview) pages.get(tab);

				messageTab.setTextColor(Color.parseColor("#687078"));
				friendTab.setTextColor(Color.parseColor("#ffffff"));
				meetingTab.setTextColor(Color.parseColor("#687078"));
				messageTab.setBackgroundResource(R.color.chat_gray);
				friendTab.setBackgroundResource(R.drawable.btn_submit);
				meetingTab.setBackgroundResource(R.color.chat_gray);

				currentFriend.setBundle(arguments);

				currentFriend.setTopRightButton();
				db = new RequestParams();
				db.append("");
				NaviManager.getInstance().reportEvent(2171000, db);
				break;
			case 2:
				Chat_MeetingListview currentMeeting = (Chat_MeetingListview) pages.get(tab);

				messageTab.setTextColor(Color.parseColor("#687078"));
				friendTab.setTextColor(Color.parseColor("#687078"));
				meetingTab.setTextColor(Color.parseColor("#ffffff"));
				messageTab.setBackgroundResource(R.color.chat_gray);
				friendTab.setBackgroundResource(R.color.chat_gray);
				meetingTab.setBackgroundResource(R.drawable.btn_submit);

				currentMeeting.setBundle(arguments);
				currentMeeting.setTopRightButton();
				db = new RequestParams();
				db.append("");
				NaviManager.getInstance().reportEvent(2172000, db);
				// The tip is shown only when it has never been dismissed and
				// ChatRoomManager.shareItems is empty. A tip still on screen is dismissed first,
				// which also runs markIntroShown through the dismiss listener.
				if (!firstShowMeeting)
				{
					if (ChatRoomManager.shareItems.size() == 0)
					{
						if (tipPopup != null && tipPopup.isShowing())
						{
							tipPopup.dismiss();
						}
						meetingTab.getTop();
						showIntroTip(0, 0);
					}

				}

				break;
			default:
				break;
		}
		// The title is the same whichever tab is selected.
		NaviManager.getInstance().getChatController().setTitle("\u597d\u53cb");
		adapter.notifyDataSetChanged();
		refreshHome();
	}

	/**
	 * Serves the three fixed views. instantiateItem returns the view itself, so isViewFromObject
	 * can compare by identity.
	 */
	class ChatTabAdapter extends PagerAdapter
	{
		private List<View> pages = null;

		public ChatTabAdapter(List<View> views)
		{
			this.pages = views;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView(pages.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// Inserted at child index 0. The pager positions the views by page, not by child
			// order.
			container.addView(pages.get(position), 0);
			return pages.get(position);
		}

		@Override
		public int getCount()
		{
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		public void setPages(List<View> pages)
		{
			this.pages = pages;
		}

	}

	/**
	 * Swipes reach selectTab through onPageSelected. Scroll callbacks are ignored.
	 */
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageScrollStateChanged(int state)
		{

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{

		}

		@Override
		public void onPageSelected(int position)
		{
			selectTab(position);
		}
	};

	/**
	 * Dismissing here also fires the dismiss listener, so the tip counts as shown.
	 */
	public void dismissTip()
	{
		if (tipPopup != null && tipPopup.isShowing())
		{
			tipPopup.dismiss();
		}
	}

	/***
	 * 设置二级界面的标题
	 * 
	 * @param title2
	 */
	@Override
	public void setTitle2(String title2)
	{
		super.setTitle2(title2);
	}

	/***
	 * 标题栏左侧返回键
	 */
	@Override
	public void setBackButton()
	{
		super.setBackButton();
	}

	/***
	 * 标题栏显示
	 */
	@Override
	public void initTitleBar()
	{
		super.initTitleBar();
	}

	@Override
	public void release()
	{
		super.release();

	}

	/**
	 * Returns basePath/photo/<photomd5>.jpg. mkdir creates only the last directory level, and the
	 * file itself is never created here.
	 */
	public static File getPhotoFile(String photomd5)
	{
		String basePath = NaviManager.getInstance().getBasePath();
		File dir = new File(basePath, "photo");
		if (!dir.exists())
			dir.mkdir();
		return new File(dir.getAbsolutePath() + File.separator + photomd5 + ".jpg");
	}

	/**
	 * True only when the path exists and is a regular file, not a directory.
	 */
	public boolean hasPhotoFile(String photomd5)
	{
		File f = getPhotoFile(photomd5);
		if (f.isFile() && f.exists())
			return true;
		else
			return false;
	}

	/**
	 * RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha. BitmapFactory.decodeFile
	 * returns null when the file cannot be decoded.
	 */
	private Bitmap decodePhoto(String path)
	{
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inJustDecodeBounds = false;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		return BitmapFactory.decodeFile(path, opt);
	}

	/**
	 * Holds one bitmap, so path is used only while the cache is null. A later call with another
	 * path returns the first bitmap.
	 */
	private Bitmap getCachedPhoto(String path)
	{
		if (cachedBitmap == null)
			cachedBitmap = decodePhoto(path);
		return cachedBitmap;
	}

	/**
	 * 
	 * @param x
	 *            指定弹出框位置：横向
	 * @param y
	 *            指定弹出框位置：纵向
	 */
	private PopupWindow tipPopup = null;;
	private RelativeLayout tipLayout = null;
	private ImageView tipImage = null;

	/**
	 * Each call inflates a fresh layout and replaces tipPopup. The popup fills the screen over a
	 * translucent dark background and takes focus. Tapping the image, the layout or outside closes
	 * it.
	 */
	public void showIntroTip(int x, int y)
	{
		tipLayout = (RelativeLayout) LayoutInflater.from(NaviManager.getInstance().getContext())
				.inflate(R.layout.introduce_chat_create_meetting, null);
		tipImage = (ImageView) tipLayout.findViewById(R.id.chat_meetting_introduce_im);
		tipImage.setImageResource(R.drawable.chat_meetting_help);

		tipPopup = new PopupWindow(tipLayout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		tipPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		tipPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		tipPopup.setBackgroundDrawable(dw);
		tipPopup.setFocusable(true);
		tipPopup.setTouchable(true);
		tipPopup.setOutsideTouchable(true);
		tipPopup.setContentView(tipLayout);
		// With Gravity.CENTER the offsets move the popup away from the screen center. Passing 0, 0
		// leaves it centered. A page opened on this tab is not in a window yet, so the tip is shown
		// once the tab is, unless a later tip has taken its place.
		final PopupWindow popup = tipPopup;
		meetingTab.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Comparing against the current tipPopup skips showing a popup that was replaced
				// or cleared before this ran.
				if (popup == tipPopup)
					popup.showAtLocation(meetingTab, Gravity.CENTER, x, y);
			}
		});
		// Every dismissal path, whether a tap, dismissTip or selectTab, records the tip as shown.
		tipPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				markIntroShown();
			}
		});
		tipImage.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Clearing tipPopup after dismissing also stops a still-pending post from showing
				// it.
				if (tipPopup != null && tipPopup.isShowing())
				{
					tipPopup.dismiss();
					tipPopup = null;
				}
			}
		});
		tipLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (tipPopup != null && tipPopup.isShowing())
				{
					tipPopup.dismiss();
					tipPopup = null;
				}
			}
		});
	}

	/**
	 * commit writes synchronously, and the in-memory flag is updated too, so selectTab stops
	 * showing the tip in this session as well.
	 */
	private void markIntroShown()
	{
		SharedPreferences.Editor ditor = prefs.edit();
		ditor.putBoolean("isFirstShowMeetting", true);
		ditor.commit();
		firstShowMeeting = true;
	}
}
