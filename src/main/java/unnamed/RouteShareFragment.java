/*
 * Lets the user send a location, a location request, a route or other share data to a chat friend,
 * or fall back to an SMS. The constructor builds the friend list and calls applyArguments, which
 * reads the bundle into routeLine, shareType and shareData and may start geocoding to replace
 * placeholder place names. shareLocation checks the connection and the input, then either goes
 * straight to the SMS path or shows a confirm dialog. Confirming shows a loading dialog and asks
 * the IM client asynchronously; statusHandler then calls startChat, which sends the chat message
 * and opens the chat activity, or shows a toast and takes the SMS path. On the SMS path a
 * ShareUrlTask builds a link, and one of four handlers writes the SMS text and opens the SMS
 * composer; all of them read the shared friend, routeLine and shareType fields.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.chat.activity.Chat_MainActivity;
import com.evleria.chat.service.Chat_IMService;
import com.evleria.chat.util.ChatConfig;
import com.evleria.chat.util.ChatHelper;
import com.evleria.chat.util.ContactLookup;
import com.evleria.chat.util.PoiHandler;
import com.evleria.chat.util.PoiHolder;
import com.evleria.chat.view.Chat_FriendListview;
import com.evleria.integral.ThreadAddIntegralData;
import com.evleria.pubobj.PoiBase;
import com.evleria.tools.HttpHelper;
import com.evleria.widget.BaseDialog;
import com.evleria.widget.CustomToast;
import com.evleria.widget.SingleGearLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 选择聊天好友或短信发送位置页面
 * 
 */

public class RouteShareFragment extends BasePage {

	/**
	 * Location or route to share, read from bundle key "ROUTLINE_FRIEND" and possibly null; the
	 * geocode callbacks may later overwrite startName and endName, and the SMS handlers read
	 * whatever names are present when they run.
	 */
	LocationMessage routeLine;

	/**
	 * Set only for shareType 4 from "CHAT_SHARE_DATA"; startChat writes the current mdn into it
	 * before sending.
	 */
	ShareMessage shareData;
	Chat_IMService imService = NaviManager.getInstance().getChatController()
			.getImService();
	/**
	 * Chat preferences that hold the "isFirstShowSms" flag, which markFirstShown writes and
	 * applyArguments reads.
	 */
	private SharedPreferences preferences = null;
	private boolean firstShowSms = false;

	/**
	 * 分享类型： 1分享好友位置和2请求好友位置
	 */
	int shareType;
	/**
	 * Rebuilt on every non-SMS call to shareLocation; both of its buttons dismiss it.
	 */
	BaseDialog shareDialog;

	RelativeLayout shareView;
	// 选择分享好友列表
	Chat_FriendListview friendListView;
	// 被选中的好友
	public ChatContact friend;

	// 显示菊花
	SingleGearLoadingDialog loadingDialog;
	/**
	 * What codes for statusHandler. msgCheckOnline is public because it is passed to the IM client
	 * as the reply code for the status query.
	 */
	final int msgShowLoading = 0x02;
	final int msgHideLoading = 0x03;
	public final int msgCheckOnline = 0x04;
	final int msgOfflineToast = 0x05;

	/**
	 * Runs UI steps on the looper of the thread that created the page. Every message is dropped
	 * once the chat activity is gone or finishing, because the dialog and toasts use that activity
	 * as their context.
	 */
	public Handler statusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (Chat_MainActivity.sInstance == null
					|| Chat_MainActivity.sInstance.isFinishing()) {
				return;
			}
			switch (msg.what) {
			case msgCheckOnline:
				// Hides the loading dialog shown when the confirm button was tapped, so it does
				// not stay over the chat or SMS screen that opens next.
				statusHandler.sendEmptyMessage(msgHideLoading);
				// The reply must carry a non-null Boolean, because it is unboxed in the test
				// below.
				Boolean online = (Boolean) msg.obj;
				if (online) {
					startChat(friend);
				} else {
					// The toast is queued and runs after this message, while the SMS request
					// starts at once.
					statusHandler.sendEmptyMessage(msgOfflineToast);
					sendShareMessage(friend);
				}
				break;
			case msgShowLoading:
				// A new dialog is made for each request, and the reference is kept so that
				// msgHideLoading can cancel it.
				loadingDialog = new SingleGearLoadingDialog(
						Chat_MainActivity.sInstance);
				loadingDialog.setTitleText("提示");
				loadingDialog.setMessageText("正在获取好友状态");
				loadingDialog.show();
				break;
			case msgHideLoading:
				// The null and isShowing checks mean an extra hide message does nothing.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.cancel();
					loadingDialog = null;
				}
				break;
			case msgOfflineToast:
				CustomToast.makeToast(Chat_MainActivity.sInstance,
						"您的好友不在线，需转到短信分享位置信息", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * Dialog title for shareType 1 and 3. It is copied from startName in applyArguments, so a name
	 * that the geocode callback writes later does not reach it.
	 */
	String shareTitle = "";
	String destinationName = "";

	/**
	 * 发送短信响应方法
	 * 
	 * */
	private Handler smsHandler = new Handler() {
		// Receives the ShareUrlTask result for requestSmsRoute. Only what 0x02 with a String obj
		// adds link text; any other reply leaves the link empty, but the SMS composer still opens.
		@Override
		public void handleMessage(Message msg) {
			if (Chat_MainActivity.sInstance == null
					|| Chat_MainActivity.sInstance.isFinishing()) {
				return;
			}
			StringBuffer buffer = new StringBuffer();
			switch (msg.what) {
			case 0x02:
				if (msg.obj != null && msg.obj instanceof String) {
					buffer.append((String) msg.obj);
				}
				break;
			}
			String mMessage = "";
			// Wording per type: 1 shares one's own location, 2 asks for the friend's location, 3
			// shares a place. Any other type leaves the body empty.
			if (shareType == 1) {
				mMessage = "好友"
						+ ChatConfig.getAccountInfoWithLocation()
								.getDisplayName() + "分享了他的位置  点击"
						+ buffer.toString() + " 【畅行助手】";

			} else if (shareType == 2) {
				mMessage = "好友"
						+ ChatConfig.getAccountInfoWithLocation()
								.getDisplayName() + "正在请求您的位置  点击"
						+ buffer.toString() + " 【畅行助手】";

			} else if (shareType == 3) {
				mMessage = "好友"
						+ ChatConfig.getAccountInfoWithLocation()
								.getDisplayName() + "分享了一个位置  点击"
						+ buffer.toString() + " 【畅行助手】";

			}
			String mFriendPhone = "";
			// The number is filled in only when a friend is chosen and that friend's id prefix is
			// in the contact phone map; for example "abc@host" gives "abc". Otherwise "smsto:" has
			// no number and the user picks the recipient.
			if (friend != null && isFriendOnline()) {
				mFriendPhone = friend.getChatId().split("\\@")[0];
			}
			// ACTION_SENDTO with an smsto: URI opens the SMS composer, and the sms_body extra
			// fills in the text; the map activity starts it.
			Intent it = new Intent(Intent.ACTION_SENDTO, Uri
					.parse("smsto:" + mFriendPhone));
			it.putExtra("sms_body", mMessage);
			NaviManager.getInstance().getMapActivity().startActivity(it);
		}
	};

	/*** 好友列表右侧按钮及底部短信分享的监听函数 */
	View.OnClickListener addFriendListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			// The right title button and the bottom SMS row both lead here.
			case R.id.imageButton_right:
			case R.id.bootm_add_friend_layout:

				if (shareType == 1) {
					// Points are awarded on this path only for shareType 1.
					ThreadAddIntegralData.addIntegral("2020024", null, null);
				}

				// Clearing friend makes the SMS handlers leave the recipient empty.
				friend = null;
				shareLocation(friend, true);
				break;
			}
		}
	};

	/**
	 * Passed unchanged as the drive strategy in requestDriveRoute; the bus request reads setting
	 * 12 instead.
	 */
	int routeStrategy = -1;
	/** 发送路线的网络请求Task */
	ShareUrlTask routeTask = null;

	/**
	 * 汽车路线响应方法
	 * 
	 * */
	private Handler driveRouteHandler = new Handler() {
		// Result of requestDriveRoute. The text reads "start 到 end的驾车路线", then routeDesc if
		// present, then the link. The end names are read now, so a finished geocode shows up here.
		@Override
		public void handleMessage(Message msg) {
			if (Chat_MainActivity.sInstance == null
					|| Chat_MainActivity.sInstance.isFinishing()) {
				return;
			}
			StringBuffer buffer = new StringBuffer();
			switch (msg.what) {
			case 0x02:
				if (msg.obj != null && msg.obj instanceof String) {
					buffer.append((String) msg.obj);
				}
				break;
			}
			String message;
			if (routeLine.routeDesc != null) {
				message = routeLine.startName + " 到 " + routeLine.endName + "的驾车路线   "
						+ routeLine.routeDesc + buffer.toString() + " 【畅行助手】";
			} else {
				message = routeLine.startName + " 到 " + routeLine.endName + "的驾车路线"
						+ buffer.toString() + " 【畅行助手】";
			}
			String mFriendPhone = "";
			if (friend != null && isFriendOnline()) {
				mFriendPhone = friend.getChatId().split("\\@")[0];
			}
			Intent it = new Intent(Intent.ACTION_SENDTO, Uri
					.parse("smsto:" + mFriendPhone));
			it.putExtra("sms_body", message);
			NaviManager.getInstance().getMapActivity().startActivity(it);
		}
	};

	/**
	 * 公交路线响应方法
	 * 
	 * */
	private Handler busRouteHandler = new Handler() {
		// Result of requestBusRoute, with the same layout as the drive text, but a newline comes
		// before the route description.
		@Override
		public void handleMessage(Message msg) {
			if (Chat_MainActivity.sInstance == null
					|| Chat_MainActivity.sInstance.isFinishing()) {
				return;
			}
			StringBuffer buffer = new StringBuffer();
			switch (msg.what) {
			case 0x02:
				if (msg.obj != null && msg.obj instanceof String) {
					buffer.append((String) msg.obj);
				}
				break;
			}
			String message;
			if (routeLine.routeDesc != null) {
				message = routeLine.startName + " 到 " + routeLine.endName + "的公交路线\n"
						+ routeLine.routeDesc + buffer.toString() + " 【畅行助手】";
			} else {
				message = routeLine.startName + " 到 " + routeLine.endName + "的公交路线"
						+ buffer.toString() + " 【畅行助手】";
			}

			String mFriendPhone = "";
			if (friend != null && isFriendOnline()) {
				mFriendPhone = friend.getChatId().split("\\@")[0];
			}
			Intent it = new Intent(Intent.ACTION_SENDTO, Uri
					.parse("smsto:" + mFriendPhone));
			it.putExtra("sms_body", message);
			NaviManager.getInstance().getMapActivity().startActivity(it);
		}
	};

	/**
	 * 用于反查地址
	 * */
	private Handler addressHandler = new Handler() {
		// Builds a "shared a place" text, with the start name only when it is non-empty, and then
		// opens the SMS composer like the other handlers.
		@Override
		public void handleMessage(Message msg) {
			if (Chat_MainActivity.sInstance == null
					|| Chat_MainActivity.sInstance.isFinishing()) {
				return;
			}
			StringBuffer buffer = new StringBuffer();
			switch (msg.what) {
			case 0x02:
				if (msg.obj != null && msg.obj instanceof String) {
					buffer.append((String) msg.obj);
				}
				break;
			}
			String mMessage;
			if (routeLine.startName != null && !routeLine.startName.equals("")) {
				mMessage = "好友"
						+ ChatConfig.getAccountInfoWithLocation()
								.getDisplayName() + "分享了一个位置:"
						+ routeLine.startName + buffer.toString() + " 【畅行助手】";
			} else {
				mMessage = "好友"
						+ ChatConfig.getAccountInfoWithLocation()
								.getDisplayName() + "分享了一个位置:"
						+ buffer.toString() + " 【畅行助手】";
			}

			String mFriendPhone = "";
			if (friend != null && isFriendOnline()) {
				mFriendPhone = friend.getChatId().split("\\@")[0];
			}
			Intent it = new Intent(Intent.ACTION_SENDTO, Uri
					.parse("smsto:" + mFriendPhone));
			it.putExtra("sms_body", mMessage);
			NaviManager.getInstance().getMapActivity().startActivity(it);
		}
	};

	/**
	 * Preferences must be loaded before applyArguments, which reads them for types 1 and 2. The
	 * friend list is created with this page and the chat activity as its context, and it is set to
	 * single selection with items that cannot be clicked.
	 */
	public RouteShareFragment(Bundle nArguments) {
		super(nArguments);
		preferences = NaviManager.getInstance().getChatController().getPreferences();

		shareView = (RelativeLayout) LayoutInflater.from(
				NaviManager.getInstance().getContext()).inflate(
				R.layout.chat_routshare_layout, null);
		arguments = nArguments;
		friendListView = new Chat_FriendListview(this,
				Chat_MainActivity.sInstance, false, true);
		shareView.addView(friendListView);
		friendListView.reloadFriends();
		friendListView.setBottomVisibility(true);
		friendListView.setBottomAction(R.drawable.sharesms, "通过短信分享位置",
				addFriendListener);
		friendListView.setItemCanClick(false);
		friendListView.setCheckSingle(true);

		// Called last so that friendListView already exists when shareType 4 hides its bottom row.
		applyArguments(nArguments);

	}

	/**
	 * Reapplies the whole bundle; the constructor and updateArguments both call it. A missing
	 * "CHAT_SHARE_TYPE" gives 0, which the other methods treat as a route share.
	 */
	public void applyArguments(Bundle nArguments) {
		this.arguments = nArguments;

		routeLine = (LocationMessage) nArguments
				.getSerializable("ROUTLINE_FRIEND");
		shareType = nArguments.getInt("CHAT_SHARE_TYPE");
		if (shareType == 1 || shareType == 2) {
			// The default is false, so the intro counts as not yet shown until markFirstShown
			// stores true.
			firstShowSms = preferences.getBoolean("isFirstShowSms", false);
			if (firstShowSms == false) {
				statusHandler.sendEmptyMessageDelayed(0, 800);
			} else if (introducePopup != null && introducePopup.isShowing()) {
				introducePopup.dismiss();
			}
		} else if (shareType == 4) {
			shareData = (ShareMessage) nArguments
					.getSerializable("CHAT_SHARE_DATA");
			// Share data goes out only through chat (shareLocation sends type 4 straight to
			// startChat), so the SMS row is hidden.
			friendListView.setBottomVisibility(false);
		}
		if (routeLine != null) {
			// A null startX means there is no start point, so there is no title and no geocode.
			if (routeLine.startX != null) {
				shareTitle = routeLine.startName;
				// The start name is resolved for types 2 and 3, or when it is a placeholder or
				// empty. Coordinates must be integer strings: Integer.parseInt throws
				// NumberFormatException on values like "116.4".
				if (shareType == 3 || shareType == 2
						|| "我的位置".equals(routeLine.startName)
						|| "地图点选地点".equals(routeLine.startName)
						|| "".equals(routeLine.startName)) {
					PoiBase share_start = new PoiBase("", "", Integer
							.parseInt(routeLine.startX), Integer
							.parseInt(routeLine.startY));
					// The subclass copies a non-empty resolved name into routeLine.startName
					// before the normal notification; an empty result keeps the old name.
					PoiHolder holder_shareposi = new PoiHolder(share_start) {
						@Override
						public void notifyChanged() {
							if (poi.name != null && !poi.name.equals("")) {
								routeLine.startName = poi.name;
							}
							super.notifyChanged();
						}
					};
					PoiHandler phHandler = new PoiHandler(holder_shareposi);
					// Placeholder names use the named geocode; a real name for type 2 or 3 is
					// passed along to startFlaggedGeocode.
					if ("我的位置".equals(routeLine.startName)
							|| "地图点选地点".equals(routeLine.startName)) {
						NaviManager.getInstance().getPhManager().startFlaggedNamedGeocode(
								phHandler,
								Double.parseDouble(routeLine.startX),
								Double.parseDouble(routeLine.startY),
								true);
					} else {
						NaviManager.getInstance().getPhManager().startFlaggedGeocode(
								phHandler,
								Double.parseDouble(routeLine.startX),
								Double.parseDouble(routeLine.startY),
								true,
								routeLine.startName);
					}

				}
			}
			if (routeLine.endX != null) {
				destinationName = routeLine.endName;
				// The end point is resolved only for a placeholder or empty name, whatever the
				// share type.
				if ("我的位置".equals(routeLine.endName) || "地图点选地点".equals(routeLine.endName)
						|| "".equals(routeLine.endName)) {
					PoiBase share_end = new PoiBase("", "", Integer
							.parseInt(routeLine.endX), Integer
							.parseInt(routeLine.endY));
					PoiHolder holder_shareposi = new PoiHolder(share_end) {
						@Override
						public void notifyChanged() {
							if (poi.name != null && !poi.name.equals("")) {
								routeLine.endName = poi.name;
							}
							super.notifyChanged();
						}
					};
					PoiHandler phHandler = new PoiHandler(holder_shareposi);
					NaviManager.getInstance().getPhManager().startFlaggedNamedGeocode(
							phHandler,
							Double.parseDouble(routeLine.endX),
							Double.parseDouble(routeLine.endY),
							true);

				}
			}

		}
		// The title is fixed no matter what the bundle holds; setTitle2 pushes this field to the
		// chat controller.
		title = "好友列表";
		ContactLookup.getInstance().lookupContactName("", 0, null);

	}

	@Override
	public void updateArguments(Bundle nArguments) {
		// Lets a reused page take a new bundle; every field is parsed again through
		// applyArguments.
		super.updateArguments(nArguments);
		this.arguments = nArguments;
		applyArguments(nArguments);
	}

	public Bundle getBundle() {
		return arguments;
	}

	/**
	 * 设置页面标题
	 * 
	 * */
	@Override
	public void setTitle2(String mTitle) {
		// The chat controller shows this page's title field, not mTitle.
		super.setTitle2(mTitle);
		NaviManager.getInstance().getChatController().setTitleText(title);
	}

	public void setBundle(Bundle bundle) {
		// Replaces the bundle without parsing it; routeLine and shareType change only through
		// applyArguments.
		this.arguments = bundle;
	}

	/**
	 * 设置页面titlebar样式 方法
	 * 
	 * */
	@Override
	public void initTitleBar() {
		super.initTitleBar();
		// Wires the right title button to the same SMS share path as the bottom row.
		NaviManager.getInstance().getChatController().setRightButton(
				-1,
				null,
				addFriendListener);

	}

	@Override
	public View createView() {
		super.createView();

		// Returns the view inflated in the constructor, so repeated calls give the same instance.
		return shareView;
	}

	/**
	 * 分享位置
	 * 
	 * */
	public void shareLocation(ChatContact contact, boolean isSms) {
		// With no chat connection, the toast tells "no network" apart from "network error" by
		// checking network availability, and nothing is sent.
		if (!NaviManager.getInstance().getChatController().isConnected()) {
			if (!HttpHelper.isNetworkAvailable(NaviManager.getInstance()
					.getContext())) {
				CustomToast.makeToast(
						Chat_MainActivity.sInstance,
						Chat_MainActivity.sInstance.getResources().getString(R.string.chat_nonet),
						Toast.LENGTH_SHORT).show();
			} else {
				CustomToast.makeToast(Chat_MainActivity.sInstance, Chat_MainActivity.sInstance
								.getResources().getString(R.string.chat_neterror),
						Toast.LENGTH_SHORT).show();
			}
			return;
		} else {
			// Types 1 and 3 need routeLine; type 2 needs nothing; type 4 goes straight to chat;
			// every other value is a route share and needs routeLine.
			if (shareType == 3 || shareType == 1) {
				if (routeLine == null) {
					CustomToast.makeToast(
							Chat_MainActivity.sInstance,
							"获取位置点失败",
							Toast.LENGTH_SHORT).show();
					return;
				}
			} else if (shareType == 2) {
			} else {
				if (shareType == 4) {
					// No dialog and no status check. The contact must be non-null, because
					// startChat reads its chat id.
					startChat(contact);
					return;
				} else if (routeLine == null) {
					CustomToast.makeToast(
							Chat_MainActivity.sInstance,
							"路线不正确",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}

			if (isSms) {
				// The SMS path skips the dialog; sendShareMessage chooses its payload only from
				// shareType.
				sendShareMessage((ChatContact) null);
			} else {
				RelativeLayout shareDialogLayout = (RelativeLayout) LayoutInflater
						.from(NaviManager.getInstance().getContext()).inflate(
								R.layout.share_dialog_layout,
								null);
				TextView mDialogTitle = (TextView) shareDialogLayout
						.findViewById(R.id.tv_title);
				TextView mDialogContent = (TextView) shareDialogLayout
						.findViewById(R.id.tv_content);
				LinearLayout mDialogLeft = (LinearLayout) shareDialogLayout
						.findViewById(R.id.ll_left);
				LinearLayout mDialogRight = (LinearLayout) shareDialogLayout
						.findViewById(R.id.ll_right);
				if (shareType == 1) {
					// Only type 1 replaces an empty title, with "我的位置".
					if (shareTitle.trim().equals("")) {
						shareTitle = "我的位置";
					}
					// 分享位置
					mDialogTitle.setText("分享：" + shareTitle);
					mDialogContent.setText(routeLine.startName);
				} else if (shareType == 3) {
					// 分享一个位置
					mDialogTitle.setText("分享：" + shareTitle);
					mDialogContent.setText(routeLine.startName);

				} else if (shareType == 2) {
					// Type 2 uses a different layout and looks up the buttons again, so the
					// listeners below attach to the visible ones.
					shareDialogLayout = (RelativeLayout) LayoutInflater.from(
							NaviManager.getInstance().getContext()).inflate(
							R.layout.share_requesr_dialog_layout,
							null);
					mDialogLeft = (LinearLayout) shareDialogLayout
							.findViewById(R.id.ll_left);
					mDialogRight = (LinearLayout) shareDialogLayout
							.findViewById(R.id.ll_right);
					TextView mDialogContent1 = (TextView) shareDialogLayout
							.findViewById(R.id.tv_content);
					String displayName = "";
					if (contact != null && contact.getDisplayName() != null) {
						displayName = contact.getDisplayName();
					}
					// The display name is coloured. For a name "AB" the text is "确认请求AB的位置吗?" and
					// the span runs from 4 to 6; an empty name gives an empty span.
					SpannableString ss = new SpannableString(
							"确认请求" + displayName + "的位置吗?");
					ss.setSpan(new ForegroundColorSpan(
									0xFF3996D7),
							"确认请求".length(),
							("确认请求" + displayName)
									.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					mDialogContent1.setText(ss);
				} else {
					// 分享路线
					if (routeLine.routeType != null && routeLine.routeType.equals("1")) {
						mDialogTitle.setText("分享："
								+ routeLine.startName
								+ " 到 "
								+ routeLine.endName
								+ "的公交路线");
						mDialogContent.setText(routeLine.routeDesc);
					} else {
						mDialogTitle.setText("分享："
								+ routeLine.startName
								+ " 到 "
								+ routeLine.endName
								+ "的驾车路线   ");
						mDialogContent.setText(routeLine.routeDesc);
					}

				}
				shareDialog = new BaseDialog(Chat_MainActivity.sInstance);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				final View mDialogView = shareDialogLayout;
				// A final copy lets the click listener use the contact chosen when the dialog was
				// built.
				final ChatContact fContact = contact;
				shareDialog.addContentView(mDialogView, params);
				mDialogLeft.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						shareDialog.dismiss();
					}

				});

				mDialogRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Points are awarded two seconds later through a Handler on the current
						// thread, for every share type.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								ThreadAddIntegralData.addIntegral("2020024",
										null,
										null);
							}
						}, 2000);

						// The loading dialog appears before the async query; msgCheckOnline hides
						// it again.
						statusHandler.sendEmptyMessage(msgShowLoading);

						// Stored so that statusHandler and the SMS handlers act on this contact.
						friend = fContact;
						EnaviAplication app = (EnaviAplication) NaviManager
								.getInstance().getContext()
								.getApplicationContext();
						// With no chat service, no query is sent and the dialog stays open.
						if (app.getChatService() != null) {
							// 查询好友是否在线，结果由statusHandler处理
							NaviManager.getInstance().getChatController().getImService()
									.getImClient().fetchUnreadAsync(
											fContact.getChatId(),
											statusHandler,
											msgCheckOnline);
							shareDialog.dismiss();
						}
					}
				});

				shareDialog.show();

			}

		}

	}

	/**
	 * 发送消息并进入聊天页面
	 * 
	 * */
	public void startChat(ChatContact contact) {

		// Message codes per type: 1 and 3 send a location share with 1, 2 sends a request with 4,
		// 4 sends an upgrade message with 6 only when shareData exists, and routes send 2 for bus
		// and 3 for drive.
		if (shareType == 1) {
			ChatHelper.sendLocationShare(1,
					1,
					contact.getChatId(),
					routeLine,
					false);
		} else if (shareType == 3) {
			ChatHelper.sendLocationShare(1,
					1,
					contact.getChatId(),
					routeLine,
					false);
		} else if (shareType == 2) {
			ChatHelper.sendLocationRequest(1,
					4,
					contact.getChatId(),
					false);
		} else if (shareType == 4) {
			if (shareData != null) {
				shareData.mdn = HttpHelper.mdn;
				ChatHelper.sendUpgradeMessage(1,
						6,
						contact.getChatId(),
						shareData,
						false);
			}
		} else {
			// 分享路线(发消息给好友)
			if (routeLine.routeType != null && routeLine.routeType.equals("1")) {
				ChatHelper.sendRouteMessage(1,
						2,
						contact.getChatId(),
						routeLine,
						false);
			} else {
				ChatHelper.sendRouteMessage(1,
						3,
						contact.getChatId(),
						routeLine,
						false);
			}
		}

		// Then opens the chat page with this contact (page type 3, its name as the title, its id
		// as CHATTO). The contact must be non-null here for every type.
		Intent in = new Intent(NaviManager.getInstance().getMapActivity(),
				Chat_MainActivity.class);
		in.setAction("CHAT_ACTION");
		Bundle bundle = new Bundle();
		bundle.putBoolean("isBackSkipHome", true);
		bundle.putInt("id_pagetype",
				3);
		bundle.putString("pagetitle_params",
				contact.getDisplayName());
		bundle.putString("CHATTO", contact.getChatId());
		in.putExtra("CHAT_ACTION__PARAMS", bundle);
		NaviManager.getInstance().getMapActivity().startActivity(in);

	}

	/**
	 * 分享消息
	 * 
	 * */
	public void sendShareMessage(ChatContact contact) {
		// Types 1 to 3 build a pipe-separated payload for a short link; any other type asks for a
		// route link. Type 1 example: "jid|1|好友Name分享了他的位置 |x,y*name".
		if (shareType == 1) {
			// 分享位置
			StringBuilder builder = new StringBuilder();
			builder.append(ChatConfig.getCurrentJid());
			builder.append("|");
			builder.append(1);
			builder.append("|");
			builder.append("好友")
					.append(ChatConfig.getAccountInfoWithLocation()
							.getLabelText()
							+ "分享了他的位置");
			// The separator includes a leading space, so the text field ends with a space before
			// the pipe.
			builder.append(" |");
			builder.append(routeLine.startX + "," + routeLine.startY + "*" + routeLine.startName);
			requestSmsRoute(builder.toString());
		} else if (shareType == 3) {
			// 分享位置
			StringBuilder builder = new StringBuilder();
			builder.append(ChatConfig.getCurrentJid());
			builder.append("|");
			builder.append(1);
			builder.append("|");
			builder.append("好友").append(ChatConfig
							.getAccountInfoWithLocation().getLabelText()
							+ "分享了一个位置【" + routeLine.startName
							+ "】");
			builder.append(" |");
			builder.append(routeLine.startX + "," + routeLine.startY + "*" + routeLine.startName);
			requestSmsRoute(builder.toString());
		} else if (shareType == 2) {
			// 请求位置
			StringBuilder builder = new StringBuilder();
			builder.append(ChatConfig.getCurrentJid());
			builder.append("|");
			builder.append(4);
			builder.append("|");
			builder.append("好友")
					.append(ChatConfig.getAccountInfoWithLocation()
							.getDisplayName() + "正在请求您的位置");
			builder.append(" |");
			// The request carries the literal "request" instead of coordinates, and the type field
			// is 4.
			builder.append("request");
			requestSmsRoute(builder.toString());
		} else {
			// 分享路线
			if (routeLine.routeType != null && routeLine.routeType.equals("1")) {
				requestBusRoute();
			} else {
				requestDriveRoute();
			}
		}
	}

	/**
	 * 发送短信请求
	 * 
	 * */
	private void requestSmsRoute(String message) {
		// Each call makes a new cached pool; the task posts its result to smsHandler.
		ExecutorService exec = Executors.newCachedThreadPool();
		ShareUrlTask task = new ShareUrlTask(NaviManager.getInstance().getMapActivity(),
				NaviIntentHandler.buildGroupShareUrl(message),
				smsHandler);
		task.executeOnExecutor(exec);
	}

	/**
	 * 获取驾车路线
	 * 
	 * */

	public void requestDriveRoute() {

		// Only the first via point is used. Start, via and end come from the map controller, not
		// from routeLine.
		ArrayList<PoiBase> tmpVias = NaviManager.getInstance()
				.getMapController().getPoiLists(true);
		PoiBase viaPoi = null;
		if (tmpVias != null && tmpVias.size() != 0) {
			viaPoi = tmpVias.get(0);
		}
		PoiBase startPoi = NaviManager.getInstance().getMapController()
				.getStartPoi();
		PoiBase endPoi = NaviManager.getInstance().getMapController()
				.getEndPoi();
		if (viaPoi == null) {
			// Each point is passed as y/3.6E06 then x/3.6E06; for example y=143,280,000 gives
			// 39.8. Mode 0 is used with routeStrategy.
			String url = NaviIntentHandler.buildGoogleRouteUrl(startPoi.y
					/ 3.6E06, startPoi.x
					/ 3.6E06, startPoi.name,
					endPoi.y
							/ 3.6E06, endPoi.x
							/ 3.6E06, endPoi.name,
					0, routeStrategy);
			routeTask = new ShareUrlTask(NaviManager.getInstance().getMapActivity(), url,
					driveRouteHandler);
		} else {
			String url = NaviIntentHandler.buildGoogleViaRouteUrl(startPoi.y
					/ 3.6E06, startPoi.x
					/ 3.6E06, startPoi.name,
					viaPoi.y
							/ 3.6E06, viaPoi.x
							/ 3.6E06, viaPoi.name,
					endPoi.y
							/ 3.6E06, endPoi.x
							/ 3.6E06, endPoi.name,
					0, routeStrategy);
			routeTask = new ShareUrlTask(NaviManager.getInstance().getMapActivity(), url,
					driveRouteHandler);
		}

		ExecutorService exec = Executors.newCachedThreadPool();
		routeTask.executeOnExecutor(exec);

	}

	/**
	 * 获取公交路线
	 * 
	 * */
	public void requestBusRoute() {
		PoiBase startPoi = NaviManager.getInstance().getMapController()
				.getStartPoi();
		PoiBase endPoi = NaviManager.getInstance().getMapController()
				.getEndPoi();
		// Strategy comes from int setting 12 and defaults to 0; the request below uses mode 1, and
		// the reply goes to busRouteHandler.
		int tmpRoutStrategy = 0;
		EnaviAplication app = (EnaviAplication) NaviManager.getInstance()
				.getContext().getApplicationContext();
		if (app.getIntSettings().containsKey(
				Integer.valueOf(12))) {
			tmpRoutStrategy = app.getIntSettings().get(
					Integer.valueOf(12)).intValue();
		}
		ExecutorService exec = Executors.newCachedThreadPool();
		String url = NaviIntentHandler.buildGoogleRouteUrl(startPoi.y
				/ 3.6E06, startPoi.x
				/ 3.6E06, startPoi.name,
				endPoi.y
						/ 3.6E06, endPoi.x
						/ 3.6E06, endPoi.name,
				1, tmpRoutStrategy);
		routeTask = new ShareUrlTask(NaviManager.getInstance().getMapActivity(), url,
				busRouteHandler);
		routeTask.executeOnExecutor(exec);
	}

	// 反查短地址
	private void reverseGeocode() {
		String url;
		ExecutorService exec = Executors.newCachedThreadPool();
		url = NaviIntentHandler.buildWapPointUrl(Integer
				.parseInt(routeLine.startY)
				/ 3.6E06, Integer
				.parseInt(routeLine.startX)
				/ 3.6E06);
		routeTask = new ShareUrlTask(Chat_MainActivity.sInstance, url,
				addressHandler);
		routeTask.executeOnExecutor(exec);
	}

	/**
	 * 获取在线好友
	 * 
	 * */
	public boolean isFriendOnline() {
		// True only when a friend is set, the contact phone map exists, and that map has the part
		// of the chat id before "@" as a key.
		boolean isOnline = false;
		if (friend != null) {
			HashMap phoneMap = ContactLookup
					.getInstance().getPhoneNameMap();
			if (phoneMap != null) {
				String numberString = friend.getChatId().split("\\@")[0];
				if (phoneMap.containsKey(numberString)) {
					return true;
				}
			}
		}
		return isOnline;
	}

	/**
	 * Intro popup state; applyArguments dismisses the popup once the flag is set.
	 */
	private PopupWindow introducePopup;
	private RelativeLayout introduceLayout;
	private ImageView introduceImage;

	/**
	 * Shows a help image at the top right of shareView, offset by x and y. Any dismissal runs
	 * markFirstShown and stores the flag.
	 */
	public void showIntroduce(int x, int y) {
		introduceLayout = (RelativeLayout) LayoutInflater.from(
				NaviManager.getInstance().getContext()).inflate(
				R.layout.introduce_chat_create_meetting,
				null);
		introduceImage = (ImageView) introduceLayout
				.findViewById(R.id.chat_meetting_introduce_im);
		introduceImage.setImageResource(R.drawable.chat_sms_share_friend_help);
		introducePopup = new PopupWindow(Chat_MainActivity.sInstance);
		introducePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		introducePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that touches outside can dismiss the popup; alpha 0
		// keeps it invisible.
		ColorDrawable cd = new ColorDrawable(0x000000);
		introducePopup.setBackgroundDrawable(cd);
		introducePopup.setFocusable(true);
		introducePopup.setTouchable(true);
		introducePopup.setOutsideTouchable(true);
		introducePopup.setContentView(introduceLayout);
		introducePopup.showAtLocation(shareView, Gravity.TOP
				| Gravity.RIGHT, x, y);
		introducePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				markFirstShown();
			}
		});
		introduceImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (introducePopup != null && introducePopup.isShowing()) {
					// dismiss triggers the listener above, and clearing the field stops a second
					// dismiss from applyArguments.
					introducePopup.dismiss();
					introducePopup = null;
				}
			}
		});
	}

	private void markFirstShown() {
		// commit writes the flag at once, and the field is updated to match it.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isFirstShowSms", true);
		editor.commit();
		firstShowSms = true;
	}
}
