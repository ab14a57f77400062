/*
 * Shows the members of the group chat room named by the GROUP_JID argument and lets the user
 * invite friends, open a member's details, change the gathering's destination, name and time, and
 * leave the room. Member loading and room-subject changes run on background threads and report
 * back to the UI through the handler using the msg* codes. The group's ShareItem in the chat
 * controller's groups map is shared state: each edit rewrites its fields and suffix, puts it back,
 * and pushes "title*suffix" as the room subject. The constructor must call loadMembers before
 * reading the group, because loadMembers is what sets groupJid.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.evleria.chat.util.ChatHelper;
import com.evleria.chat.util.DateUtils;
import com.evleria.chat.util.PoiHandler;
import com.evleria.chat.util.PoiHolder;
import com.evleria.enavi.Act.RoutePoiSearchNew;
import com.evleria.pubobj.PoiBase;
import com.evleria.tools.HttpHelper;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.CustomToast;
import com.evleria.widget.PaddingFixer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import org.jivesoftware.smackx.muc.MultiUserChat;

public class GroupMembersPage extends BasePage {
	
	/**
	 * Backing list for MemberAdapter; loadMembers clears it, and each msgRefreshMembers payload
	 * replaces its whole contents.
	 */
	ArrayList<ChatContact> members = new ArrayList<ChatContact>();
	
	/**
	 * Key into both the controller's groups map and ChatRoomManager.chatRooms; loadMembers sets it
	 * from the bundle.
	 */
	String groupJid = "";
	
	boolean autoSave = true;
	
	MemberAdapter adapter;
	
	/**
	 * JIDs returned by getRoomMembers in the second loading stage; it stays null until then, and
	 * the adapter treats null as every member being present.
	 */
	Vector<String> memberJids;
	
	/**
	 * Both pickers are looked up in showTimePicker's inflated view and read later by that dialog's
	 * confirm thread.
	 */
	private DatePicker datePicker;
	private TimePicker timePicker;
    
	/**
	 * Copy of the group as it was last pushed to the room; showTimePicker compares the live room
	 * subject against its link, coordinates and caption to choose which change notice to send.
	 */
	ShareItem savedGroup;
	
    /**
     * Handler message codes; msgSetTime only writes obj into timeView, and setGroupName uses it to
     * show the new name.
     */
    final int msgRefreshMembers = 1;
    final int msgDisableActions = 2;
    final int msgShowToast = 3;
    final int msgSetTitle = 4;
    final int msgRefreshGroup = 5;
    final int msgSetTime = 6;
    final int msgSetName = 7;
	
    
    
	/**
	 * Runs on the looper of the thread that builds the page; every message is dropped once the
	 * main chat activity is gone or finishing, so background threads can post results after the
	 * page closes.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			if(Chat_MainActivity.sInstance==null||Chat_MainActivity.sInstance.isFinishing()){
				return;
			}
			switch (msg.what) {
			case msgRefreshMembers:
			{
				// A null obj only re-notifies the adapter; the count label is rewritten only for a
				// non-empty list, so an empty result leaves the previous count showing.
				if(msg.obj!=null){
					members.clear();
					Vector loadedMembers = (Vector)msg.obj;
					members.addAll(loadedMembers);
					if(loadedMembers.size()>0){
						countView.setText("成员"+loadedMembers.size()+"人");
					}
				}
				adapter.notifyDataSetChanged();
				break;
			}
			case msgDisableActions:
			{
				// Removes the listeners from the destination and time text views and swaps in the
				// disabled icons and plain background.
				destinationView.setOnClickListener(null);
				timeView.setOnClickListener(null);
				destinationView.setBackgroundResource(R.drawable.chat_add_friend_contact_white);
				timeView.setBackgroundResource(R.drawable.chat_add_friend_contact_white);
				
				destinationView.setCompoundDrawablesWithIntrinsicBounds(Chat_MainActivity.sInstance.getResources().getDrawable(R.drawable.unable_des), null, null, null);
				timeView.setCompoundDrawablesWithIntrinsicBounds(Chat_MainActivity.sInstance.getResources().getDrawable(R.drawable.unable_watch), null, null, null);
				break;
			}
			case msgSetTitle:
			{
				String str = (String)msg.obj;
				
				destinationView.setText(str);
				break;
			}
			case msgRefreshGroup:
			{
				adapter.notifyDataSetChanged();
				break;
			}
			case msgShowToast:
			{
				// The string is also written into timeView before the toast, so a chosen time
				// shows even if the later subject change fails.
				String str = (String)msg.obj;
				timeView.setText(str);
				CustomToast.makeToast(Chat_MainActivity.sInstance, str, Toast.LENGTH_SHORT).show();
				break;
			}				
			case msgSetTime: {
				timeView.setText(msg.obj + "");
				break;
			}
			case msgSetName: {
				// arg1 of 1 with a name in obj applies that name through setGroupName; any other
				// arg1 shows obj as the toast text. In both branches a null obj falls back to a
				// fixed failure text.
				if (msg.arg1 == 1) {
					if (msg.obj != null) {
						setGroupName((String) msg.obj);
					} else {
						CustomToast.makeToast(Chat_MainActivity.sInstance, "聚会名称设置失败",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					if (msg.obj != null) {
						CustomToast.makeToast(Chat_MainActivity.sInstance, (String) msg.obj, Toast.LENGTH_SHORT).show();
					} else {
						CustomToast.makeToast(Chat_MainActivity.sInstance, "聚会名称设置失败",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			default:
				break;
		}
	  }
	};
	
	/**
	 * Positions at or past members.size() belong to the footer row, which addFooterView places
	 * after the last member. That row opens the invite page (type 13) with the current member list
	 * and groupJid. A member row opens the details page (type 9), with details type 7 when the
	 * member is in the friends map and 9 otherwise. Both send what=1 to the controller's page
	 * handler.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position >= members.size()) {
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("NOW_MEMBER", members);
				bundle.putInt("id_pagetype", 13);
				bundle.putString("pagetitle_params", "邀请好友");
				bundle.putString("GROUP_JID", groupJid);
				
				Message msg = new Message();
				msg.setData(bundle);
				msg.what = 1;
				NaviManager.getInstance().getChatController().getPageHandler().sendMessage(msg);
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("id_pagetype", 9);
				bundle.putString("pagetitle_params", "详情资料");
				
				if(NaviManager.getInstance().getChatController().getFriends().containsKey(members.get(position).getChatId())){
					bundle.putInt("chat_friend_details_type", 7);
				}else{
					bundle.putInt("chat_friend_details_type", 9);
				}
				bundle.putSerializable("chatFriend", members.get(position));
	        	Message msg = new Message();
	        	msg.setData(bundle);
	        	msg.what = 1;
	        	NaviManager.getInstance().getChatController().getPageHandler().sendMessage(msg);
			}
		}
	};
	
	public Bundle getBundle(){
		
		return arguments;
	}
	
	@Override
	public void updateArguments(Bundle b){
		super.updateArguments(b);
		
		arguments = b;
		loadMembers(b);
		
	}
	
	@Override
	public void setTitle2(String text){
		super.setTitle2(text);
		NaviManager.getInstance().getChatController().setTitleText(title);
	}
	
	/**
	 * Sets groupJid and the title and clears the list right away. A background thread then posts
	 * the list in two stages: first the raw room members, and then, when the room is joined, the
	 * same members reordered by presence.
	 */
	public void loadMembers(Bundle b){
		groupJid = b.getString("GROUP_JID");
		
		ShareItem group = (ShareItem)NaviManager.getInstance().getChatController().getGroups().get(groupJid);
		
		this.title = "成员信息";
		
		members.clear();
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Chat_IMService ims = NaviManager.getInstance().getChatController().getImService();
	            	// Stops before any remote call when the chat service is absent; in that case
	            	// no refresh message is sent.
	            	if(((EnaviAplication)NaviManager.getInstance().getContext().getApplicationContext()).getChatService()==null){
	            		return;
	            	}
					Vector roomMembers = ims.getImClient().loadRoomMembers(groupJid);
					
					boolean found = false;
					
					// The current user may be missing from the loaded list, so their own account
					// entry is inserted at index 0 when no chat id matches.
					for(int i = 0; i < roomMembers.size(); i++){
						if(((ChatContact)roomMembers.get(i)).getChatId().equals(ChatConfig.getCurrentJid())){
							found = true;
							break;
						}
					}
					if(!found){
						roomMembers.add(0, ChatConfig.getAccountInfoWithLocation());
					}
					// First stage, posted immediately so the list fills before the slower presence
					// query.
					Message msg = new Message();
					msg.what = msgRefreshMembers;
					msg.obj = roomMembers;
					handler.sendMessage(msg);
					
					MultiUserChat chat = ChatRoomManager.chatRooms.get(groupJid);
					// The second stage needs a joined room (an entry in chatRooms) and at least
					// one member.
					if(chat !=null && roomMembers.size()>0){
						memberJids = ims.getImClient().getRoomMembers(chat);
						
						// members present in the room are listed first
						Vector orderedMembers = new Vector();
						
						// Walks backwards, inserting present members at the front and appending
						// absent ones. Present members keep their order and absent ones end up
						// reversed. Example: [A,B,C,D] with B and D present gives D → [D], C →
						// [D,C], B → [B,D,C], A → [B,D,C,A].
						for(int i = roomMembers.size()-1; i >= 0; i--){
							ChatContact buddy = (ChatContact)roomMembers.elementAt(i);
							if(memberJids.contains(buddy.getChatId())){
								orderedMembers.add(0, buddy);
							}else{
								orderedMembers.add(buddy);
							}
						}
						
						// Drops the first-stage message if it is still queued, so only the ordered
						// list is applied; that list is then posted one second later.
						handler.removeMessages(msgRefreshMembers);
						
						Message orderedMsg = new Message();
						orderedMsg.what = msgRefreshMembers;
						orderedMsg.obj = orderedMembers;
						handler.sendMessageDelayed(orderedMsg, 1000);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	}
	
	// View
	public RelativeLayout rootView;
	TextView destinationView,timeView;
	ListView listView;
	TextView countView;
	
	LinearLayout quitButton;
	ImageView destinationButton, timeButton;
	
	public GroupMembersPage(Bundle bundle) {
		// Requires the groups map to already hold an entry for the bundle's GROUP_JID, since the
		// group's link and title are read at the end.
		super(bundle);
		pageType = 1;
		rootView = (RelativeLayout)LayoutInflater.from(NaviManager.getInstance().getContext()).inflate(R.layout.chat_groupmembers_layout, null);
		
		destinationView = (TextView)rootView.findViewById(R.id.bt_destination);
		timeView = (TextView)rootView.findViewById(R.id.bt_time);
		destinationView.setOnClickListener(clickListener);
		timeView.setOnClickListener(clickListener);
		listView = (ListView)rootView.findViewById(R.id.friend_list);
		PaddingFixer.getInstance().fixListViewPadding(listView);
		countView = (TextView)rootView.findViewById(R.id.tv_num);
		
		quitButton = (LinearLayout)rootView.findViewById(R.id.bt_quit);
		
		destinationButton = (ImageView)rootView.findViewById(R.id.more1);
		timeButton = (ImageView)rootView.findViewById(R.id.more2);
		
		destinationButton.setOnClickListener(clickListener);
		timeButton.setOnClickListener(clickListener);
		
		quitButton.setOnClickListener(clickListener);
		
		listView.setVerticalScrollBarEnabled(true);
		
		adapter = new MemberAdapter();
		
		LinearLayout footerView = (LinearLayout)LayoutInflater.from(NaviManager.getInstance().getContext()).inflate(R.layout.chat_groupmembers_footer_layout, null);
		
		// The footer is added before setAdapter, which older ListView versions require; it is the
		// invite row handled in itemClickListener.
		listView.addFooterView(footerView);
		listView.setDivider(Chat_MainActivity.sInstance.getResources().getDrawable(R.drawable.divider_line));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		
		this.arguments = bundle;
		loadMembers(bundle);
		
		ShareItem group = (ShareItem) NaviManager.getInstance().getChatController().getGroups().get(groupJid);
		
		savedGroup = group;
		
		// The destination view shows the group's link, and the time view starts with the group
		// title (its name).
		destinationView.setText(group.link);
		timeView.setText(group.getTitle());
		
	}
	
	/**
	 * The destination text or its icon opens the route picker and reports event 2172002 with one
	 * empty parameter. The time text or its icon opens the name dialog from buildRemarkDialog, not
	 * the time picker. Quit asks for confirmation before leaving.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_destination:
			case R.id.more1:
				
				openRoutePicker();
				RequestParams params = new RequestParams();
				params.append("");
				NaviManager.getInstance().reportEvent(2172002, params);
				break;
			case R.id.bt_time:
			case R.id.more2:
				buildRemarkDialog().show();
				break;
				
			case R.id.bt_quit:
			{
				CustomAlertDialog dialog = new CustomAlertDialog(Chat_MainActivity.sInstance);
				dialog.setTitle("提示");
				dialog.setPositiveBackground(R.drawable.btn_red_selector);
				dialog.setMessage("确定要退出聚会？");
				dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Network and connection are checked on the UI thread so the user gets a
						// toast before any background work starts.
						if(!HttpHelper.isNetworkAvailable(NaviManager.getInstance().getContext())){
							CustomToast.makeToast(Chat_MainActivity.sInstance, Chat_MainActivity.sInstance.getResources().getString(R.string.chat_nonet), Toast.LENGTH_SHORT).show();
							return;
						}
						if(!NaviManager.getInstance().getChatController().getImService().getImClient().isConnected()){
							CustomToast.makeToast(Chat_MainActivity.sInstance, Chat_MainActivity.sInstance.getResources().getString(R.string.chat_neterror), Toast.LENGTH_SHORT).show();
							return;
						}
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								// leaveRoom is called only for a joined room while the chat
								// service exists. If the service is gone, it returns without
								// calling onGroupQuit. If the room is not joined, onGroupQuit
								// still runs.
								MultiUserChat chat = ChatRoomManager.chatRooms.get(groupJid);
								if(chat !=null){
									if(((EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext()).getChatService() !=null){
										NaviManager.getInstance().getChatController().getImService().getImClient().leaveRoom(chat);
										
									}else{
										return;
									}
								}
								
								NaviManager.getInstance().getChatController().onGroupQuit();
							}
						}).start();
					}
				});
				dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				});
				dialog.show();
				break;
			}
			default:
				break;
			}
		}
	};
	
	@Override
	public void initTitleBar(){
		super.initTitleBar();
		NaviManager.getInstance().getChatController().setTitleButton(-1, null, clickListener);
	}
	
	@Override
	public View createView(){
		super.createView();
		return rootView;
	}

    /**
     * Sets the static RouteMapState flags before starting RoutePoiSearchNew, so the search screen
     * opens in POI-selection mode; the result returns to the activity under request code 1280.
     */
    private void openRoutePicker()
    {
        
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
        Chat_MainActivity.sInstance.startActivityForResult(intent, 1280);
    }
	
	/**
	 * Builds the group-name editor: it is pre-filled with the current title, the 20-character
	 * limit is enforced while typing, and the name is validated again on confirm.
	 */
	private Dialog buildRemarkDialog() {
		final EditText input = new EditText(Chat_MainActivity.sInstance);
		input.setBackgroundResource(R.drawable.ui_route_point_bg);
		input.setTextSize(16f);
		input.setTextColor(Chat_MainActivity.sInstance.getResources().getColor(R.color.defaulttextcolor));
		input.setFocusable(true);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 0, 10, 0);
		
		input.setPadding(15, 0, 15, 0);
		
		input.setLayoutParams(params);
		input.setMaxLines(2);
		
		ShareItem group = (ShareItem) NaviManager.getInstance().getChatController().getGroups().get(groupJid);
		if (group != null) {
			if (group.getTitle() != null) input.setText(group.getTitle());
		}
		
		
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Cuts the text back to 20 characters and puts the cursor at the end; pasting 25
				// characters keeps the first 20. The resulting setText fires this callback again
				// with length 20, which does nothing.
				if (s.length() > 20) {
					CustomToast.makeToast(Chat_MainActivity.sInstance, "聚会名不能超过20个字符", Toast.LENGTH_SHORT).show();
					input.setText(s.subSequence(0, 20));
					input.setSelection(input.getText().length());
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		// Puts the cursor after the pre-filled name.
		input.setSelection(input.getText().toString().length());
		
		CustomAlertDialog dialog = new CustomAlertDialog(Chat_MainActivity.sInstance);
		dialog.setPositiveBackground(R.drawable.btn_red_selector);
		dialog.setTitle("备注信息");
		dialog.addContentView(input);
		dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The name is trimmed before validation, so whitespace alone counts as empty.
				String loc = input.getText().toString().trim();
				if (loc.length() == 0) {
					CustomToast.makeToast(Chat_MainActivity.sInstance, "请输入聚会名，聚会名不能为空", Toast.LENGTH_SHORT).show();
					return;
				} else if (loc.length() > 20) {
					CustomToast.makeToast(Chat_MainActivity.sInstance, "聚会名不符合要求，请输入0~20个字符", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(((EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext()).getChatService() ==null){
					return;
				}
				
				if(!NaviManager.getInstance().getChatController().getImService().getImClient().isConnected()){
					CustomToast.makeToast(Chat_MainActivity.sInstance, "设置失败，您已掉线", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The chosen name goes through ChatHelper.searchKeywords, which reports to the
				// handler under msgSetName; the rename itself happens only from that message.
				ChatHelper.searchKeywords( loc, handler, msgSetName);
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
		return dialog;
	}
	
	/**
	 * On a background thread, sets the room subject to "name*suffix", keeping the existing
	 * destination part. Only after the server accepts it is the title stored and the new name sent
	 * to the time view through msgSetTime. The groups map must hold groupJid.
	 */
	public void setGroupName(final String groupName) {
		try {
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					ShareItem group = (ShareItem) NaviManager.getInstance().getChatController().getGroups().get(groupJid);
					// room subject: name*destination info
					String info  = groupName + "*" + group.getSuffix();
					Chat_IMService ims = NaviManager.getInstance().getChatController().getImService();
					if(ims!=null){
						NaviManager.getInstance().getChatController().getGroups().put(groupJid, group);
						MultiUserChat chat = ChatRoomManager.chatRooms.get(groupJid);
						if(chat !=null  && ims.getImClient().changeRoomSubject(chat, info)){
							group.setTitle(groupName);
							NaviManager.getInstance().getChatController().getGroups().put(groupJid, group);
							Message msg = new Message();
							msg.what = msgSetTime;
							msg.obj = groupName;
							handler.sendMessage(msg);
						}
					}
				}
			}).start();
    	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    PoiBase destination;
    
    public void setDestination(PoiBase destinationPoi){
    	// A null POI is ignored.
    	if(destinationPoi!=null){
			destination = destinationPoi;
			
			// A missing name, a "my location" prefix or the map-pick placeholder is replaced by
			// the address when there is one. Otherwise a reverse geocode is started and its
			// callback puts the resolved name into destinationView.
			if(destination.name==null||destination.name.startsWith("我的位置")||"地图点选地点".equals(destination.name)){
				if(destination.address!=null&&!destination.address.equals("")){
					destination.name = destination.address;
				}else{
					PoiHolder PH = new PoiHolder(destination){
						@Override
						public void notifyChanged() {
							destinationView.setText(poi.name);
							super.notifyChanged();
						}
			    	};
			    	
					PoiHandler h = new PoiHandler(PH);
					NaviManager.getInstance().getPhManager().startFlaggedNamedGeocode(h, destination.x, destination.y, true);
				}
			}
			destinationView.setText(destination.name);
			
			// Saves right away with the name set at this point; the geocode callback updates only
			// the view.
			saveDestination();
    	}
    }
    
    /**
     * Copies the destination into the group: name into link, x into author, y into source. It
     * builds suffix link#x#y#caption and subject title*suffix, e.g. name Park, x 116.3, y 39.9,
     * caption T gives "Park#116.3#39.9#T". Only a successful subject change sends the CHANGE=2
     * notice and updates savedGroup.
     */
    private void saveDestination(){
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				ShareItem group = (ShareItem) NaviManager.getInstance().getChatController().getGroups().get(groupJid);
				group.link = destination.name;
				group.author = destination.x + "";
				group.source = destination.y + "";
				
				String dInfo = group.link +"#"+group.author+"#"+group.source+"#"+group.caption;
				group.setSuffix(dInfo);
				String info  = group.getTitle() +"*"+dInfo;
				
				Chat_IMService ims = NaviManager.getInstance().getChatController().getImService();
				if(ims!=null){

					NaviManager.getInstance().getChatController().getGroups().put(groupJid, group);
					MultiUserChat chat = ChatRoomManager.chatRooms.get(groupJid);
					if(chat !=null  && ims.getImClient().changeRoomSubject(chat, info)){
						org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message();
						msg.setBody(ChatConfig.getAccountInfoWithLocation().getNickname()+"改变了聚会地点");
						msg.setProperty("CHANGE", "2");
						ims.sendMessage(groupJid, msg, 2);
						savedGroup = group;
					}
				}
			}
		}).start();
    }
    
    /**
     * Acts only when a DES_POI is present: it applies that destination, then a non-empty ROOM_TIME
     * replaces the time view text.
     */
    public void applyArguments(Bundle bundle) {
    	arguments = bundle;
    	// poi
    	PoiBase poi = (PoiBase)bundle.getSerializable("DES_POI");
    	if(poi!=null){
			setDestination(poi);
			String time = bundle.getString("ROOM_TIME");
			if(time!=null&&!time.equals("")){
				timeView.setText(time);
			}
	    	
			if(timeView.getText()!=null){
				String tt = (String)timeView.getText();
			}
    	}
    }
    
    /**
     * Shows the dialog first and sets up the pickers afterwards from the time view text. That text
     * is parsed as yyyy-MM-dd HH:mm only when it contains ':', and the current time is used
     * otherwise. On confirm, a thread formats the picked time, shows it, and writes it into the
     * group caption and suffix. After a successful subject change, it sends a notice chosen by
     * comparing the room subject with savedGroup.
     */
    public void showTimePicker(){
    	View view = (LinearLayout)LayoutInflater.from(NaviManager.getInstance().getContext()).inflate(R.layout.activity_datatimepicker, null);
    	
    	new AlertDialog.Builder(Chat_MainActivity.sInstance).setTitle("时间设置")
				.setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								int year = datePicker.getYear();
								// DatePicker months are zero-based like Calendar's, so the value
								// goes straight into Calendar.set without adjustment.
								int month = datePicker.getMonth();
								int day = datePicker.getDayOfMonth();
								
								int hour = timePicker.getCurrentHour();
								int minute = timePicker.getCurrentMinute();
								
								Calendar c = Calendar.getInstance();
								c.set(year, month, day, hour, minute);
								
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
								String time = sdf.format(c.getTime());
								
				    			if(time!=null){
				    				Message msg = new Message();
				    				msg.what = msgShowToast;
				    				msg.obj = time;
				    				handler.sendMessage(msg);
				    				MultiUserChat chat = ChatRoomManager.chatRooms.get(groupJid);
				    				Chat_IMService ims = NaviManager.getInstance().getChatController().getImService();
				    				if(ims!=null){
				    					ShareItem group = (ShareItem) NaviManager.getInstance().getChatController().getGroups().get(groupJid);
				    					String dInfo = group.link +"#"+group.author+"#"+group.source+"#"+time;
				    					String info  = group.getTitle() +"*"+dInfo;
				    					group.setSuffix(dInfo);
				    					group.caption = time;
				    					NaviManager.getInstance().getChatController().getGroups().put(groupJid, group);
				    					
				    					if(chat !=null && ims.getImClient().changeRoomSubject(chat, info)){
				    						org.jivesoftware.smack.packet.Message subjectNotice = new org.jivesoftware.smack.packet.Message();
				    						String ldInfo = savedGroup.link +"#"+savedGroup.author+"#"+savedGroup.source;
				    						
				    						// A null subject sends the time notice (CHANGE=3).
				    						// Otherwise ldInfo is the saved link#author#source. If
				    						// it contains ldInfo but not the saved caption, that
				    						// is CHANGE=3. If it contains both, that is CHANGE=1.
				    						// If it contains only the caption, that is CHANGE=2.
				    						// If it contains neither, that is CHANGE=1.
				    						String subject = chat.getSubject();
											if (subject == null) {
												subjectNotice.setBody("聚会时间改变");
			    								subjectNotice.setProperty("CHANGE", "3");
			    								ims.sendMessage(groupJid, subjectNotice, 2);
			    								savedGroup = group;
				    						} else {
			    								if (subject.contains(ldInfo) || subject.contains(savedGroup.caption)) {
			    									if (subject.contains(ldInfo)) {
														if (!subject.contains(savedGroup.caption)) {
															subjectNotice.setBody("聚会时间改变");
			    											subjectNotice.setProperty("CHANGE", "3");
														} else {
															subjectNotice.setBody(ChatConfig.getAccountInfoWithLocation().getNickname()+"改变了聚会地点和时间");
						    								subjectNotice.setProperty("CHANGE", "1");
														}
			    									} else {
			    										subjectNotice.setBody(ChatConfig.getAccountInfoWithLocation().getNickname()+"改变了聚会地点");
					    								subjectNotice.setProperty("CHANGE", "2");
			    									}
			    								} else {
				    								subjectNotice.setBody(ChatConfig.getAccountInfoWithLocation().getNickname()+"改变了聚会地点和时间");
				    								subjectNotice.setProperty("CHANGE", "1");
			    								}
			    								ims.sendMessage(groupJid, subjectNotice, 2);
			    								savedGroup = group;
				    						}
				    					}
				    				}
				    			}
							}
						}).start();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).show();
		
		Calendar c = Calendar.getInstance();
		
		// A text without ':' (such as a group title) or one that fails to parse leaves the pickers
		// at the current time.
		if(timeView.getText()!=null&&((String)timeView.getText()).contains(":")){
			c = DateUtils.parseCalendarWithPattern((String)timeView.getText(), "yyyy-MM-dd HH:mm");
			if(c==null){
				c = Calendar.getInstance();
			}
		}
		
		
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		
		// Pads to two digits, so hour 9 and minute 5 become "09:05".
		String minuteStr = minute+"";
		if(minute<10){
			minuteStr = "0" + minuteStr;
		}
		String hourStr = hour+"";
		if(hour<10){
			hourStr = "0" + hourStr;
		}
		timeText = hourStr+":"+minuteStr;
		
		dateText = month+"-"+day;
		timeText = hourStr+":"+minuteStr;
		
		datePicker = (DatePicker) view.findViewById(R.id.dpPicker);
		timePicker = (TimePicker)view.findViewById(R.id.tpPicker);
		timePicker.setIs24HourView(true);
		
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		
		datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
			
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
			}
		});
		timePicker.setIs24HourView(true);
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			}
		});
    }
    
    String dateText = "";
    String timeText = "";
    
    
    
	/**
	 * The count excludes the footer; views are reused through MemberHolder kept in each row's tag.
	 */
	class MemberAdapter extends BaseAdapter{
		MemberHolder holder = null;
		@Override
		public int getCount() {
			return members.size();
		}

		@Override
		public Object getItem(int position) {
			return members.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			holder = null;
			if (convertView == null) {
				
				convertView = NaviManager.getInstance().getChatController().inflate(R.layout.chat_groupmember_item);

					holder = new MemberHolder();
					holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
					holder.introView = (TextView) convertView.findViewById(R.id.tv_introduction);
					holder.avatarView = (ImageView) convertView.findViewById(R.id.image);
					convertView.setTag(holder);
					
			} else {
				holder = (MemberHolder) convertView.getTag();
			}

			// A null remark shows an empty name.
			String remark = members.get(position).getRemark() !=null ? members.get(position).getRemark():"";
			
			holder.nameView.setText(remark);
			
			String signature = "";
			
			if(members.get(position).getSignature()!=null){
				signature = members.get(position).getSignature();
				
				// A signature stored as the literal text "null" is shown as empty.
				if(signature.equals("null")){
					signature = "";
				}
			}
			holder.introView.setText(signature);
			
			// Stays true while memberJids is not loaded; after that it holds whether this member's
			// JID is in the room list, and it is passed as loadHeadImage's third argument.
			boolean isOnly = true;
			if(memberJids!=null){
				isOnly = memberJids.contains(members.get(position).getChatId());
			}
			ChatHelper.loadHeadImage(holder.avatarView, members.get(position).getAvatar(), isOnly);
			
			return convertView;
		}
	}
	
	/**
	 * Caches a row's three views so getView skips findViewById on recycled rows.
	 */
	class MemberHolder{
		TextView nameView;
		TextView introView;
		ImageView avatarView;
	}
}
