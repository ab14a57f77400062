/*
 * Lets the user name a group meeting, pick a destination and choose friends, then creates a
 * multi-user chat room for it. The constructor builds the views and a friend list, and puts a
 * default meeting name in timeView, which holds the meeting name rather than a time. The
 * destination comes back through the arguments and the POI search, and the name can be edited in a
 * dialog. The list's bottom action checks login and selection, packs destination and name into
 * destinationInfo, and starts CreateMeetingTask. That task creates the room off the UI thread,
 * invites every starred friend and asks the main handler to open the room.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.RouteMapState;
import com.evleria.chat.activity.Chat_MainActivity;
import com.evleria.chat.service.Chat_IMService;
import com.evleria.chat.util.ChatConfig;
import com.evleria.chat.util.DateUtils;
import com.evleria.chat.util.PoiHandler;
import com.evleria.chat.util.PoiHolder;
import com.evleria.chat.view.Chat_FriendListview;
import com.evleria.enavi.Act.RoutePoiSearchNew;
import com.evleria.integral.ThreadAddIntegralData;
import com.evleria.pubobj.PoiBase;
import com.evleria.tools.HttpHelper;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.SingleGearLoadingDialog;
import com.evleria.widget.CustomToast;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.jivesoftware.smackx.muc.MultiUserChat;

public class MeetingCreatePage extends BasePage {

	RelativeLayout rootView;
	LinearLayout bottomBar;
	TextView destinationView;
	TextView timeView;
	ImageView destinationIcon;
	ImageView timeIcon;
	Chat_FriendListview friendList;
	/**
	 * Taken once when the page is built; both the create task and the bottom action use this
	 * reference.
	 */
	Chat_IMService imService = NaviManager.getInstance().getChatController().getImService();

	PoiBase destination;
	MultiUserChat chatRoom;
	boolean customView;

	private Toast toast = null;
	SingleGearLoadingDialog progressDialog;

	public MeetingCreatePage(Bundle args) {
		super(args);
		customView = true;
		rootView = (RelativeLayout) LayoutInflater.from(NaviManager.getInstance().getContext()).inflate(
				R.layout.chat_creatmeeting_layout, null);
		this.bottomBar = (LinearLayout) rootView.findViewById(R.id.meetint_bootom);

		this.destinationView = (TextView) rootView.findViewById(R.id.bt_destination);
		this.timeView = (TextView) rootView.findViewById(R.id.bt_time);

		destinationView.setOnClickListener(this.clickListener);
		timeView.setOnClickListener(this.clickListener);
		// 默认聚会名为“昵称+发起的聚会”，昵称未知时先向服务器查询
		if (ChatConfig.getAccountInfoWithLocation().getDisplayName() != null
				&& !(ChatConfig.getAccountInfoWithLocation().getDisplayName().equals("NULL"))) {
			timeView.setText(ChatConfig.getAccountInfoWithLocation().getDisplayName() + "\u53d1\u8d77\u7684\u805a\u4f1a");
		} else {
			// The placeholder stays until a vCard reply replaces it. The fetch runs only when the
			// label is also missing and the chat service is running.
			timeView.setText("--");
			if (ChatConfig.getAccountInfoWithLocation().getLabelText() == null
					|| ChatConfig.getAccountInfoWithLocation().getLabelText().equals("NULL")) {
				Context ct = NaviManager.getInstance().getContext();

				// handler is a field initializer, so it already exists when this constructor body
				// runs and can receive the msgSetTitle reply.
				if (((EnaviAplication) ct.getApplicationContext()).getChatService() != null) {
				Chat_IMService service = NaviManager.getInstance().getChatController().getImService();
				// The reply comes back through handler as msgSetTitle, with a ChatContact in msg.obj.
				service.getImClient().fetchVCardAsync(ChatConfig.getCurrentJid(), handler, msgSetTitle, null);
				}

			}
		}
		destinationIcon = (ImageView) rootView.findViewById(R.id.more1);
		timeIcon = (ImageView) rootView.findViewById(R.id.more2);
		destinationIcon.setOnClickListener(this.clickListener);
		timeIcon.setOnClickListener(this.clickListener);
		this.arguments = args;
		friendList = new Chat_FriendListview(Chat_MainActivity.sInstance, true);
		// clickListener is also given to the list's bottom action. Its bootm_add_friend_layout
		// case is the only one that starts room creation.
		this.bottomBar.addView(friendList);
		friendList.reloadFriends();

		friendList.setBottomAction(R.drawable.chat_new_meeting, "\u53d1\u8d77\u805a\u4f1a", this.clickListener);
		friendList.setItemCanClick(false);
		restoreArguments(args);
		// A single toast is kept and reused, so repeated taps with no friend selected update it
		// instead of stacking new toasts.
		toast = CustomToast.makeToast(Chat_MainActivity.sInstance, "\u8bf7\u9009\u62e9\u597d\u53cb", Toast.LENGTH_LONG);
	}

	/**
	 * Unlike setDestination, this shows the POI name exactly as given, with no address or geocode
	 * fallback.
	 */
	public void restoreArguments(Bundle args) {
		this.arguments = args;
		title = args.getString("pagetitle_params");
		PoiBase poi = (PoiBase) args.getSerializable("DES_POI");
		if (poi != null) {
			this.destinationView.setText(poi.name);
			this.destination = poi;
		}
	}

	public Bundle getArguments() {
		return this.arguments;
	}

	@Override
	public void updateArguments(Bundle args) {
		super.updateArguments(args);
		this.arguments = args;
		restoreArguments(args);
	}

	@Override
	public void setTitle2(String strTitle) {
		super.setTitle2(strTitle);
		NaviManager.getInstance().getChatController().setTitle(title);
	}

	@SuppressWarnings("deprecation")
	public void refreshFromArguments(Bundle arguments) {
		this.arguments = arguments;
		PoiBase poi = (PoiBase) arguments.getSerializable("DES_POI");
		if (poi != null) {
			setDestination(poi);
		}
		String roomTime = arguments.getString("ROOM_TIME");
		if (roomTime != null && !roomTime.equals("")) {
			timeView.setText(roomTime);
		}
		if (poi == null && roomTime == null) {
			friendList.reloadFriends();
		}
	}

	@Override
	public void initTitleBar() {
		super.initTitleBar();
		NaviManager.getInstance().getChatController().setTitleBar(-1, null, null);
	}

	/**
	 * 设置聚会地点；名称为空或为默认名称时，用地址或逆地理编码结果代替
	 * 
	 * @param des
	 */
	public void setDestination(PoiBase des) {
		// A missing name, or one of the two placeholder names, is replaced by the address. Without
		// an address, a reverse geocode runs, and its PoiHolder updates the label when notified.
		// The label is set at once from the current name, and that callback may overwrite it
		// later.
		if (des != null) {
			this.destination = des;
			if (this.destination.name == null || this.destination.name.startsWith("\u6211\u7684\u4f4d\u7f6e") || "\u5730\u56fe\u70b9\u9009\u5730\u70b9".equals(this.destination.name)) {
				if (this.destination.address != null && !this.destination.address.equals("")) {
					this.destination.name = this.destination.address;
				} else {
					PoiHolder ph = new PoiHolder(this.destination) {
						@Override
						public void notifyChanged() {
							destinationView.setText(poi.name);
							super.notifyChanged();
						}

					};
					PoiHandler handler = new PoiHandler(ph);
					NaviManager.getInstance().getPhManager().startFlaggedNamedGeocode(handler, this.destination.x, this.destination.y, true);
				}
			}
			this.destinationView.setText(this.destination.name);
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message is dropped while the chat activity is missing or finishing, because
			// each case uses that activity.
			if (null != Chat_MainActivity.sInstance && !(Chat_MainActivity.sInstance.isFinishing())) {
				switch (msg.what) {
				case msgFailed:
					CustomToast.makeToast(Chat_MainActivity.sInstance, "\u521b\u5efa\u805a\u4f1a\u5931\u8d25", Toast.LENGTH_SHORT).show();
					break;
				case msgShowProgress:
					// A new dialog is created on each show, and msgHideProgress cancels it and
					// clears the field, so show and hide messages must come in pairs.
					progressDialog = new SingleGearLoadingDialog(Chat_MainActivity.sInstance);
					progressDialog.setTitleText("\u63d0\u793a");
					progressDialog.setMessageText("\u6b63\u5728\u521b\u5efa\u805a\u4f1a");
					progressDialog.show();
					break;
				case msgHideProgress:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.cancel();
						progressDialog = null;
					}
					break;
				case msgAddIntegral:
					// Sent only after a room has been created.
					ThreadAddIntegralData.addIntegral("2172001", null, null);
					break;
				case msgSetTitle:
					// This is the reply to the constructor's vCard fetch; the contact's label plus
					// the fixed suffix becomes the default meeting name.
					ChatContact buddytmp = (ChatContact) msg.obj;
					if (buddytmp != null)
						timeView.setText(buddytmp.getLabelText() + "\u53d1\u8d77\u7684\u805a\u4f1a");
				}
				super.handleMessage(msg);
			}
		}
	};

	final int msgFailed = 1;
	final int msgShowProgress = 2;
	final int msgHideProgress = 3;
	final int msgAddIntegral = 4;
	final int msgSetTitle = 5;

	/**
	 * Runs on its own thread, so it reaches the UI only through handler messages. Progress is
	 * shown before createRoom and hidden right after it returns, or when anything in the body
	 * throws.
	 */
	class CreateMeetingTask extends Thread {
		String groupName;
		String location;

		public CreateMeetingTask(String groupnam, String destinatioName) {
			this.groupName = groupnam;
			this.location = destinatioName;
		}

		@Override
		public void run() {
			handler.sendEmptyMessage(msgShowProgress);
			try {
				int i;
				chatRoom = imService.getImClient().createRoom(this.groupName, false, "", this.location, true);
				handler.sendEmptyMessage(msgHideProgress);
				if (chatRoom != null) {
					handler.sendEmptyMessage(msgAddIntegral);

					// 邀请选中的好友
					for (i = 0; i < friendList.friends.size(); i++) {
						ChatContact buddy = (ChatContact) friendList.friends.get(i);
						if (buddy.starred) {
							imService.getImClient().inviteToRoom(chatRoom, buddy.getChatId());
						}
					}
					// Sends a message with what 1 to the main handler, with chatType 2 and the
					// room id in CHATTO. isBackSkipHome is added only when needsRefresh is set.
					Bundle args = new Bundle();
					args.putInt("chatType", 2);
					args.putBoolean("isShowTop", true);
					args.putInt("id_pagetype", 3);
					if (needsRefresh) {
						args.putBoolean("isBackSkipHome", needsRefresh);
					}
					args.putString("pagetitle_params", this.groupName + "\u53d1\u8d77\u7684\u805a\u4f1a");
					args.putString("CHATTO", chatRoom.getRoom());
					Message m = new Message();
					m.what = 1;
					m.setData(args);
					NaviManager.getInstance().getChatController().getMainHandler().sendMessage(m);

				} else {
					handler.sendEmptyMessage(msgFailed);
				}
			} catch (Exception e) {
				// Any exception, including one thrown while inviting after the room exists, hides
				// the progress and shows the failure toast.
				handler.sendEmptyMessage(msgHideProgress);
				handler.sendEmptyMessage(msgFailed);
				e.printStackTrace();
			}

			super.run();
		}

	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.more1:
			case R.id.bt_destination:
				// Both the destination label and its icon open the POI search and report event
				// 2172002 with one empty parameter.
				openRoutePicker();
				RequestParams params = new RequestParams();
				params.append("");
				NaviManager.getInstance().reportEvent(2172002, params);
				break;
			case R.id.more2:
			case R.id.bt_time:
				// Both the name label and its icon open the meeting-name dialog.
				createNoteDialog().show();
				break;
			case R.id.bootm_add_friend_layout:

				InputMethodManager imm = (InputMethodManager) Chat_MainActivity.sInstance.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard from the list's filter box, then requires login. Without it,
				// the toast tells the case of no network apart from an unresponsive server.
				imm.hideSoftInputFromWindow(friendList.filterEdit.getWindowToken(), 0);
				if (!NaviManager.getInstance().getChatController().isLoggedIn()){
					if (!HttpHelper.isNetworkAvailable(NaviManager.getInstance().getContext())) {
						CustomToast.makeToast(Chat_MainActivity.sInstance, Chat_MainActivity.sInstance.getResources().getString(R.string.chat_nonet), Toast.LENGTH_SHORT).show();
					} else {
						CustomToast.makeToast(Chat_MainActivity.sInstance, Chat_MainActivity.sInstance.getResources().getString(R.string.chat_neterror), Toast.LENGTH_SHORT).show();
					}
					return ;
				}
				
				String roomName;
                // The room name starts as the user's display name, fetching the vCard when account
                // info is null. The text in timeView then replaces it, dropping the first five
                // characters when the label prefix appears anywhere in that text.
                ChatContact md = ChatConfig.getAccountInfoWithLocation();
                if (md == null) {
                    md = imService.getImClient().fetchVCard(ChatConfig.getAccountInfoWithLocation());
                }
                roomName = md.getDisplayName();
				if (timeView.getText() != null && !"".equals(timeView.getText())) {
					roomName = (String) timeView.getText();
					// 去掉“聚会名称:”前缀
					if (roomName.indexOf("\u805a\u4f1a\u540d\u79f0:")>=0){
						roomName = roomName.substring(5);
					}
				}
				// Falls back to the display name plus the suffix when the name is null or the name
				// view is empty.
				if (roomName == null
						|| "".equals(timeView.getText())) {
					roomName = md.getDisplayName() + "\u53d1\u8d77\u7684\u805a\u4f1a";
				}
                String location = (String) destinationView.getText();
				// 聚会信息格式：地点名#x#y#聚会名，缺项用--代替
				if (destination!=null && location!=null && !location.equals("") && !location.equals("\u5730\u70b9")) {
					destinationInfo = (destination.name + "#"+ destination.x + "#" + destination.y);
				} else {
					destinationInfo = ("--#--#--");					
				}
				
				// location is reused here to hold the meeting-name text, which becomes the fourth
				// field.
				location = (String) timeView.getText();
				if (location!=null && !location.equals("") && !location.equals("\u65f6\u95f4")) {
					destinationInfo = (destinationInfo + "#"+ location);
				} else {
					destinationInfo = (destinationInfo + "#--");					
				}	
				
				int i = 0;
				boolean isSelectFriend = false;
				// Stops at the first starred friend; at least one must be selected.
				for (i = 0; i < friendList.friends.size(); i++) {
					ChatContact tmp = (ChatContact) friendList.friends.get(i);
					if (tmp.starred) {
						isSelectFriend = true;
						break;
					}
				}
				if (!isSelectFriend){
					toast.setText("\u8bf7\u5148\u9009\u62e9\u597d\u53cb");
					toast.show();
					return ;
				}
				
				if (imService != null) {
					// More than 20 starred friends are refused: with 21 selected, the limit toast
					// appears and no task starts.
					int mFriendCount = 0;
					for (i = 0; i < friendList.friends.size(); i++) {
						ChatContact buddy = (ChatContact) friendList.friends.get(i);
						if (buddy.starred) {
							mFriendCount++;
						}
					}
					if (mFriendCount > 20) {
						CustomToast.makeToast(Chat_MainActivity.sInstance, "\u7fa4\u7ec4\u6700\u591a\u5bb9\u7eb320\u4eba", Toast.LENGTH_SHORT).show();
						break;
					}
					new CreateMeetingTask(roomName,destinationInfo).start();
				}

				
				
				break;
			}

		}
	};

	String destinationInfo = "";
	public boolean keyboardHidden;

	/**
	 * Edits the meeting name shown in timeView, starting from its current text. The watcher caps
	 * input at 20 characters, and confirm writes back any non-empty trimmed value.
	 */
	private Dialog createNoteDialog() {
		final EditText nn = new EditText(Chat_MainActivity.sInstance);
		nn.setBackgroundResource(R.drawable.ui_route_point_bg);
		nn.setTextSize(16);
		nn.setTextColor(Chat_MainActivity.sInstance.getResources().getColor(R.color.defaulttextcolor));
		nn.setFocusable(true);
		if (timeView.getText() != null) { nn.setText(timeView.getText().toString()); }
		LinearLayout.LayoutParams ly = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		ly.setMargins(10, 0, 10, 0);
		nn.setPadding(15, 0, 15, 0);
		nn.setLayoutParams(ly);
		// 聚会名最多20个字符
		nn.setMaxLines(2);
		nn.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Typing past 20 characters cuts back to the first 20 and moves the cursor to the
				// end. The setText call runs this watcher again, but the length is then 20.
				if (s.length() > 20) {
					CustomToast.makeToast(Chat_MainActivity.sInstance, "\u805a\u4f1a\u540d\u4e0d\u80fd\u8d85\u8fc720\u4e2a\u5b57\u7b26", Toast.LENGTH_SHORT).show();
					nn.setText(s.subSequence(0, 20));
					nn.setSelection(nn.getText().length());
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		nn.setSelection(nn.getText().toString().length());
		CustomAlertDialog dialog = new CustomAlertDialog(Chat_MainActivity.sInstance);
		dialog.setTitle("\u5907\u6ce8\u4fe1\u606f");
		dialog.addContentView(nn);
		dialog.setPositiveBackground(R.drawable.btn_red_selector);
		dialog.setPositiveButton("\u786e\u8ba4", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String aliasName = nn.getText().toString().trim();
				// Input is trimmed first. Empty input is refused, and the over-20 branch covers
				// text the watcher did not cut.
				if (aliasName.length() == 0) {
					CustomToast.makeToast(Chat_MainActivity.sInstance, "\u8bf7\u8f93\u5165\u805a\u4f1a\u540d\uff0c\u805a\u4f1a\u540d\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
				} else if (aliasName.length() > 20) {
					CustomToast.makeToast(Chat_MainActivity.sInstance, "\u805a\u4f1a\u540d\u4e0d\u7b26\u5408\u8981\u6c42\uff0c\u8bf7\u8f93\u51650~20\u4e2a\u5b57\u7b26", Toast.LENGTH_SHORT).show();
				} else {
					timeView.setText(aliasName);
				}
			}
		});
		dialog.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		return dialog;
	}

	@Override
	public View createView() {
		super.createView();
		return rootView;
	}

	/**
	 * Opens the POI search for a result with request code 1280, which returns to
	 * Chat_MainActivity. The RouteMapState statics are set before the launch.
	 */
	private void openRoutePicker() {

		Intent intent = new Intent();
		intent.setClass(Chat_MainActivity.sInstance, RoutePoiSearchNew.class);
		intent.putExtra("entry", "ChatPoi");
		intent.putExtra("PoiListType", 0);
		intent.putExtra("type", 2);
		intent.putExtra("className", "ConversationAct.action=sendpos");
		RouteMapState.sDisplayMode = 3;
		RouteMapState.sPoiSelectionActive = true;
		RouteMapState.sLastMode = 2;
		RouteMapState.sMapReady = true;
		Chat_MainActivity.sInstance.startActivityForResult(intent,
				1280);
	}


	private DatePicker datePicker;
	private TimePicker timePicker;

	public void showTimePicker() {
		// The dialog is shown before the pickers are set up. Both pickers already live inside the
		// dialog's view, so the later calls still change what is on screen. Confirm formats the
		// chosen values as yyyy-MM-dd HH:mm into timeView.
		LinearLayout ll = (LinearLayout) LayoutInflater.from(NaviManager.getInstance().getContext()).inflate(
				R.layout.activity_datatimepicker, null);
		datePicker = (DatePicker) ll.findViewById(R.id.dpPicker);
		timePicker = (TimePicker) ll.findViewById(R.id.tpPicker);

		new AlertDialog.Builder(Chat_MainActivity.sInstance).setTitle("\u65f6\u95f4\u8bbe\u7f6e").setView(ll)
				.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						int year = datePicker.getYear();
						int month = datePicker.getMonth();
						int day = datePicker.getDayOfMonth();
						int hour = timePicker.getCurrentHour();
						int min = timePicker.getCurrentMinute();
						Calendar calendar = Calendar.getInstance();
						calendar.set(year, month, day, hour, min);
						SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						String selectData = sd.format(calendar.getTime());
						timeView.setText(selectData);
						CustomToast.makeToast(Chat_MainActivity.sInstance, selectData, Toast.LENGTH_SHORT).show();
					}
				}).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();

		// 已设置过时间时以其为初值，否则用当前时间
		Calendar calendar = Calendar.getInstance();

		// Text containing ':' is parsed as yyyy-MM-dd HH:mm, and a null parse result falls back to
		// the current time.
		if (timeView.getText() != null && ((String) timeView.getText()).contains(":")) {
			calendar = DateUtils.parseCalendarWithPattern((String) timeView.getText(), "yyyy-MM-dd HH:mm");
			if (calendar==null){
				calendar = Calendar.getInstance();
			}
		}
		calendar.add(Calendar.DATE, 0);
		int year = calendar.get(Calendar.YEAR);
		// Calendar months are zero-based, which is what DatePicker.init takes, so no adjustment is
		// needed.
		int month = calendar.get(Calendar.MONTH) ;
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		String tmin = min + "";
		if (min < 10) {
			tmin = "0" + tmin;
		}

		tmin = hour + "";
		if (hour < 10) {
			tmin = "0" + tmin;
		}

		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(min);
		datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			}
		});

		timePicker.setIs24HourView(true);
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hour, int minute) {
			}
		});

	}

	/**
	 * 按 yyyy-MM-dd HH:mm 解析日期
	 *
	 * @param s
	 * @return
	 */
	public static Date parseDate(String s) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Uses the ParsePosition form of parse, which returns null instead of throwing when the
		// text does not match.
		return simpleDateFormat.parse(s, new ParsePosition(0));
	}

	/**
	 * 按 yyyy-MM-dd HH:mm:ss 格式化日期
	 *
	 * @param d
	 * @return
	 */
	public static String formatDate(Date d) {
		// This pattern includes seconds, unlike parseDate's, so its output does not parse back
		// with parseDate.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return simpleDateFormat.format(d);
	}

	@Override
	public boolean canGoBack() {
		// Hides the keyboard from the friend list's window, records that in keyboardHidden, and
		// always returns false.
		InputMethodManager imm = (InputMethodManager) Chat_MainActivity.sInstance.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(friendList.getWindowToken(), 0);
		keyboardHidden = true;
		return false;
	}

}
