/*
 * Shows the meeting entries as a one-level expandable list, or an empty-state scroll view with a
 * create button when there are none. Every refresh goes through refreshHandler: requestRefresh
 * posts MSG_REFRESH, and the handler reloads ChatRoomManager.shareItems, sorts them, copies them
 * into meetings and switches which layout is visible. Tapping a row or a create control sends a
 * what=1 message with a page bundle to the chat controller's page handler. A long press offers
 * leaving the room: leaveRoom runs on a worker thread, which reports back through refreshHandler.
 * Creating a meeting may first pass through a fee query whose reply arrives on eventHandler.
 */
package com.evleria.chat.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.R;
import com.evleria.NaviManager;
import com.evleria.base.EnaviAplication;
import com.evleria.base.FeatureFlags;
import com.evleria.chat.activity.Chat_MainActivity;
import com.evleria.chat.util.ChatHelper;
import com.evleria.chat.util.ImageFetcher;
import com.evleria.fee.BuyActivity;
import com.evleria.fee.BuyForGnetActivity;
import com.evleria.tools.HttpHelper;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.CustomToast;
import com.evleria.widget.PaddingFixer;
import com.evleria.widget.SingleGearLoadingDialog;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

import org.jivesoftware.smackx.muc.MultiUserChat;

import unnamed.ChatRoomManager;
import unnamed.ReportExecutor;
import unnamed.ShareItem;
import unnamed.ZoneKey;
import unnamed.ChatConnectionManager;
import unnamed.RequestParams;

public class Chat_MeetingListview extends RelativeLayout{
	private RelativeLayout rootView;
	private ScrollView emptyScrollView;
	private RelativeLayout listLayout;
	private Button firstButton;
	LinearLayout bottomLayout;
	ExpandableListView expandList;
	Button  topButton;
	MeetingAdapter adapter;
	/**
	 * Backing list for the adapter. It is rebuilt only in MSG_REFRESH, and rows, clicks and long
	 * presses all index into it by group position.
	 */
	Vector<ShareItem> meetings = new Vector<ShareItem>();
	Bundle bundle;
	MultiUserChat multiUserChat;
	CustomToast toast;
	Chat_MyGridView gridView;
	
	/**
	 * Message codes handled by refreshHandler. The other senders use requestRefresh or
	 * sendEmptyMessage with these values.
	 */
	final  int MSG_REFRESH = 1 ;  
	final  int MSG_UNUSED = 2 ;
	final  int MSG_DISMISS_DIALOG = 3 ;
	final  int MSG_SERVER_ERROR = 4;
	
	/**
	 * The no-argument Handler runs messages on the Looper of the thread that builds this view. The
	 * worker thread that leaves a room therefore posts here and never touches the views itself.
	 */
	Handler refreshHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case MSG_REFRESH: 
				// The list is cleared first and filled last. sortMeetings sorts the shared
				// ChatRoomManager.shareItems in place, so the copy already comes out in
				// newest-first order.
				meetings.clear();
				
				ChatRoomManager.loadShareItems();
				sortMeetings();
				meetings.addAll(ChatRoomManager.shareItems);
				
				// With zero meetings, only the empty-state scroll view with the first-meeting
				// button shows. Otherwise the list and the bottom create bar show instead.
				if(meetings.size()==0)
				{
					emptyScrollView.setVisibility(VISIBLE);
					listLayout.setVisibility(GONE);
					bottomLayout.setVisibility(GONE);
				}else{
					emptyScrollView.setVisibility(GONE);
					listLayout.setVisibility(VISIBLE);
					bottomLayout.setVisibility(VISIBLE);
				}
				rootView.postInvalidate();
				adapter.notifyDataSetChanged();
				break;
	        case MSG_DISMISS_DIALOG:
	            if (progressDialog != null && progressDialog.isShowing()) 
	            {
	                progressDialog.cancel();
	                progressDialog = null;
	            }
	            break;
	        case MSG_SERVER_ERROR:
				CustomToast.makeToast(Chat_MainActivity.sInstance,Chat_MainActivity.sInstance.getResources().getString(R.string.chat_servererror), Toast.LENGTH_SHORT).show();
				break;
	        default:
	            break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Requires Chat_MainActivity.sInstance to be set before construction, since the divider
	 * drawable and the toasts are taken from it.
	 */
	public Chat_MeetingListview(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
		rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.chat_meeting_layout, null);
		emptyScrollView = (ScrollView) rootView.findViewById(R.id.first_meeting_scrollView);
		PaddingFixer paddingFixer = PaddingFixer.getInstance();
		paddingFixer.fixScrollViewPadding(emptyScrollView);
		emptyScrollView.setVerticalScrollBarEnabled(true);
		listLayout = (RelativeLayout) rootView.findViewById(R.id.second_meeting_layout);
		
		firstButton = (Button) rootView.findViewById(R.id.chat_first_but);
		firstButton.setOnClickListener(clickListener);
		
		bottomLayout = (LinearLayout) rootView.findViewById(R.id.bootm_meeting_layout);
		expandList = (ExpandableListView) rootView.findViewById(R.id.expandlistview);
		paddingFixer.fixListViewPadding(expandList);
		
		adapter = new MeetingAdapter();
		bottomLayout.setOnClickListener(clickListener);
		
		expandList.setAdapter(adapter);
		expandList.setOnGroupClickListener(groupClickListener);
		
		expandList.setDivider(Chat_MainActivity.sInstance.getResources().getDrawable(R.drawable.divider_line));
		// A null indicator hides the expand arrow, which fits groups that never have children.
		expandList.setGroupIndicator(null);
		
		addView(rootView);
		expandList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,final  int position,
					long id)
			{
				// Checks run in order: room sync in progress, then no network, then an IM client
				// that is not connected. Only the first failing check shows its toast, and the
				// menu opens only when all pass.
				if(ChatConnectionManager.syncingRooms)
				{
					CustomToast.makeToast(Chat_MainActivity.sInstance,"聚会信息正在刷新，请稍后再试", Toast.LENGTH_SHORT).show();
				}else if(!HttpHelper.isNetworkAvailable(NaviManager.getInstance().getContext()))
				{
					CustomToast.makeToast(Chat_MainActivity.sInstance,Chat_MainActivity.sInstance.getResources().getString(R.string.chat_nonet), Toast.LENGTH_SHORT).show();
				}else if(!NaviManager.getInstance().getChatController().getImService().getImClient().isConnected())
				{
					CustomToast.makeToast(Chat_MainActivity.sInstance,Chat_MainActivity.sInstance.getResources().getString(R.string.chat_neterror), Toast.LENGTH_SHORT).show();
				}else
				{
					// Reads the flat list position as a group index, which holds while every group
					// has zero children. The prefix is captured now, so a refresh while the
					// dialogs are open does not change which room is left.
					final String quitPrefix = meetings.get(position).prefix;
					String[] quits = new String[]{"退出聚会"};
					AlertDialog.Builder builder = new AlertDialog.Builder(Chat_MainActivity.sInstance);
					builder.setItems(quits, new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface menuDialog, int which)
						{
							final CustomAlertDialog dialog = new CustomAlertDialog(Chat_MainActivity.sInstance);
							dialog.setTitle("提示");
							dialog.setPositiveBackground(R.drawable.btn_red_selector);
							dialog.setMessage("确定要退出聚会？");
							dialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
									// Network and connection are checked again because either may
									// have dropped while the confirm dialog was open.
									if(!HttpHelper.isNetworkAvailable(NaviManager.getInstance().getContext()))
									{
										CustomToast.makeToast(Chat_MainActivity.sInstance,Chat_MainActivity.sInstance.getResources().getString(R.string.chat_nonet), Toast.LENGTH_SHORT).show();
									}else if(!NaviManager.getInstance().getChatController().getImService().getImClient().isConnected())
									{
										CustomToast.makeToast(Chat_MainActivity.sInstance,Chat_MainActivity.sInstance.getResources().getString(R.string.chat_neterror), Toast.LENGTH_SHORT).show();
									}else
									{
										if(meetings.size()==0)
											return ;
										// leaveRoom is a network call, so it runs on a new thread.
										// Success posts MSG_REFRESH through requestRefresh, and
										// failure posts MSG_SERVER_ERROR.
										new Thread(new Runnable()
										{

											@Override
											public void run()
											{
												// Returns without any message if the prefix is no
												// longer in ChatRoomManager.chatRooms or the
												// application has no chat service.
												MultiUserChat chat = ChatRoomManager.chatRooms.get(quitPrefix);
												if(chat==null || ((EnaviAplication)NaviManager.getInstance().getContext().getApplicationContext()).getChatService()==null)
													return ;
												
												if(NaviManager.getInstance().getChatController().getImService().getImClient().leaveRoom(chat))
												{
													requestRefresh();
												}else
												{
													refreshHandler.sendEmptyMessage(MSG_SERVER_ERROR);
												}
											}
											
										}).start();
									}
								}
							});
							dialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
									
								}
							});
							dialog.show();
						}
						
					});
					builder.show();
				}
				// Returning true consumes the long press, so the group click listener does not
				// fire as well.
				return true;
			}
			
		});
	}
	
	 /**
	  * Opens the chat page for a tapped meeting when the chat is connected. Otherwise it shows a
	  * no-network or a connection-error toast, depending on whether the network is available.
	  */
	 ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {  

	        public boolean onGroupClick(ExpandableListView parent, View view,  
	                final  int groupPosition, long id) {  
	        	
	        	if (!NaviManager.getInstance().getChatController().isChatConnected()) {
        			if (!HttpHelper
        					.isNetworkAvailable(NaviManager.getInstance()
        							.getContext())) {
        				// The previous toast is cancelled before a new one is shown, so repeated
        				// taps replace it instead of queuing more.
        				if(toast!=null)
        					toast.cancel();
        				toast = CustomToast.makeToast(Chat_MainActivity.sInstance, Chat_MainActivity.sInstance
        								.getResources().getString(
        										R.string.chat_nonet),
        								Toast.LENGTH_SHORT);
        				toast.show();
        			} else {
        				if(toast!=null)
        					toast.cancel();
        				toast = CustomToast.makeToast(Chat_MainActivity.sInstance, Chat_MainActivity.sInstance
        								.getResources().getString(
        										R.string.chat_neterror),
        								Toast.LENGTH_SHORT);
        				toast.show();
        			}
        		} else {
        			Bundle bundle = new Bundle();
        			// chatType is 3 when the item's position field is positive and 2 otherwise.
        			// CHATTO carries the room prefix that the chat page opens.
        			if(meetings.get(groupPosition).position>0)
        				bundle.putInt("chatType", 3);
        			else
        				bundle.putInt("chatType", 2);
        			bundle.putInt("id_pagetype", 3);
        			bundle.putString("pagetitle_params", meetings.get(groupPosition).getTitle());
        			bundle.putString("CHATTO",meetings.get(groupPosition).prefix);
	                Message msg = new Message(); 
	                msg.setData(bundle);
	                msg.what = 1; 
	                NaviManager.getInstance().getChatController().getPageHandler().sendMessage(msg); 
					RequestParams params = new RequestParams();
					params.append("");
					NaviManager.getInstance().reportEvent(2172004, params);
	        	}
	            // Returning false leaves default expand handling to the list. With zero children,
	            // nothing expands.
	            return false;  
	        }  
	        }; 


	/**
	 * Dismissed by MSG_DISMISS_DIALOG, which also nulls it. The null and isShowing checks make a
	 * repeated dismiss message a no-op.
	 */
	SingleGearLoadingDialog progressDialog; // 加载框

	/**
	 * Rows are groups only: getChildrenCount is always 0 and children are not selectable.
	 */
	@SuppressLint("SimpleDateFormat") 
	public class MeetingAdapter extends BaseExpandableListAdapter
	{

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return false;
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		/**
		 * One holder field is shared across calls and reassigned on each getGroupView, either from
		 * a new inflate or from the recycled view's tag.
		 */
		MeetingHolder holder = null;
		@Override
		public View getGroupView(int position, boolean isExpanded, View convertView, ViewGroup parent)
		{
			if(convertView==null)
			{
				convertView = (RelativeLayout) NaviManager.getInstance().getChatController().inflateView(R.layout.chat_meeting_item);
				holder = new MeetingHolder();
				holder.numView = (TextView)convertView.findViewById(R.id.tv_num_cur);
				holder.titleView = (TextView)convertView.findViewById(R.id.tv_title);
				holder.locationView = (TextView)convertView.findViewById(R.id.tv_location);
				holder.dividerView = convertView.findViewById(R.id.tv_devider);
				convertView.setTag(holder);
			}else
			{
				holder = (MeetingHolder) convertView.getTag();
			}
			
			// Positions past the end of meetings return the view unchanged, with no text set.
			if(position<=meetings.size()-1)
			{
				holder.titleView.setText(meetings.get(position).getTitle());
				String str = "";
				if(meetings.get(position).link!=null)
				{
					String realRelationName = meetings.get(position).link;
					 // Names longer than four characters show their first three plus an ellipsis,
					 // so "abcdef" becomes "abc...". Names of four characters or fewer are shown
					 // whole.
					 if(realRelationName.length() > 4)
			            	str = "相约:" + realRelationName.substring(0, 3) + "...";
			            else
			            	str = "相约:" + meetings.get(position).link;
				}
				final	String time = meetings.get(position).caption;
				final String created_time = meetings.get(position).desc;
				// The caption holds epoch milliseconds and is formatted to minute precision. If
				// that text equals desc, the creation-time label is shown; otherwise the caption
				// shows as the last-visit time. Without a caption, a non-empty desc is shown as
				// the creation time.
				if(time!=null && !time.equals(""))
				{
	                long loginDate = Long.parseLong(time);
	                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	     		   Date loginT = new Date(loginDate);
	     		   String loginTime = format.format(loginT);
	     		   if(loginTime.equals(created_time))
	     			  holder.locationView.setText(str + "\t\t" +  "创建时间:" + created_time);
	     		  else
	     			 holder.locationView.setText(str + "\t\t" +  "最后访问时间:" + loginTime);
				}else if(created_time!=null && !created_time.equals(""))
				{
					holder.locationView.setText(str + "\t\t" +  "创建时间:" + created_time);
				}
				
				// The tag is expected to be a String of milliseconds. If there is no tag,
				// lastUpdateTime stays 0, so the age test exceeds 20000 and the count is fetched
				// again.
				Object obj = holder.numView.getTag(R.id.idtag1);
				long lastUpdateTime = 0;
				if(obj!=null)
					lastUpdateTime = Long.parseLong((String)obj);
				SpannableString content = ChatRoomManager.textCache.get(meetings.get(position).prefix);
				// cached text is reused for at most 20 seconds
				if(content == null || content.toString().equals("-/-") || System.currentTimeMillis()-lastUpdateTime >20 * 1000)
				{
					// A count is fetched when there is no cached text, when the cache holds the
					// "-/-" placeholder, or when the cache is stale. Otherwise the cached
					// SpannableString is shown directly.
					ImageFetcher.getInstance().loadMemberCount(meetings.get(position).prefix, holder.numView,null);
				}else
				{
					SpannableString textCone = ChatRoomManager.textCache.get(meetings.get(position).prefix);
					holder.numView.setText(textCone);
				}
				boolean contains = meetings.get(position).enabled;

			}
			return convertView;
		}

		/**
		 * IDs are just positions and hasStableIds is false, so the list does not keep row identity
		 * across refreshes.
		 */
		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		@Override
		public int getGroupCount()
		{
			return meetings.size();
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return meetings.get(groupPosition);
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			return 0;
		}

		/**
		 * With zero children per group this is not requested. It returns a fresh blank TextView
		 * only to meet the adapter contract.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent)
		{
			return new TextView(Chat_MainActivity.sInstance);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return 0;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			return null;
		}
	}

	class MeetingHolder
	{
		TextView numView,titleView,locationView;
		View dividerView;
	}
	
	/**
	 * Hides the soft keyboard for this view's window, then queues a refresh.
	 */
	public void setBundle(Bundle bundle)
	{
		this.bundle = bundle;
		((InputMethodManager)Chat_MainActivity.sInstance.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getWindowToken(), 0);
		requestRefresh();
	}

	/**
	 * Sorts ChatRoomManager.shareItems in place, newest caption first, after deriving desc from
	 * each item's prefix. Captions are compared as strings: equal-length millisecond values order
	 * numerically, but "999" sorts above "1000". A null caption sorts as an empty one.
	 */
	public void sortMeetings()
	{
		Comparator<Object> comp = new Comparator<Object>() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return compareMeetings((ShareItem)lhs, (ShareItem)rhs);
			}

			public int compareMeetings(ShareItem mInfo1, ShareItem mInfo2) {
				//比较聚会时间,由近到远
				String caption1 = mInfo1.caption == null ? "" : mInfo1.caption;
				String caption2 = mInfo2.caption == null ? "" : mInfo2.caption;
				int tag = caption1.compareTo(caption2);
				
				return -tag;
			}
		};

		// desc is recomputed from each prefix before sorting. The row view compares it with the
		// formatted caption to choose between the creation and last-visit labels.
		for (int i = 0; i < ChatRoomManager.shareItems.size(); i++) {
			ShareItem item = ChatRoomManager.shareItems.get(i);
			item.desc = ChatHelper.parseTimeFromId(item.prefix);
		}
		Collections.sort(ChatRoomManager.shareItems, comp);
	}

	public void refresh()
	{
		requestRefresh();
		
	}
   /**
    * Posting instead of rebuilding directly makes this callable from any thread. The list and
    * views change only inside refreshHandler.
    */
   public void requestRefresh()
    {
    	refreshHandler.sendEmptyMessage(MSG_REFRESH);
    }

	/**
	 * Clears the controller's top-right button by passing -1 and null text and listener.
	 */
	public void setTopRightButton()
	{
		NaviManager.getInstance().getChatController().setTopRightButton(-1, (String) null, (View.OnClickListener) null);
	}
	
	/**
	 * msg.obj must be an Integer; it is unboxed as the request code. The activity chosen depends
	 * on whether HttpHelper.cxcc equals "0", and both get CHECK_FEE set to true.
	 */
	private void startBuyActivity(Message msg)
	{
		Intent intent = new Intent();
		if (HttpHelper.cxcc.equals("0"))
		{
			intent.setClass(Chat_MainActivity.sInstance, BuyActivity.class);
			intent.putExtra("CHECK_FEE", true);
			Chat_MainActivity.sInstance.startActivityForResult(intent, (Integer)msg.obj);
		} else
		{
			intent.setClass(Chat_MainActivity.sInstance, BuyForGnetActivity.class);
			intent.putExtra("CHECK_FEE", true);
			Chat_MainActivity.sInstance.startActivityForResult(intent, (Integer)msg.obj);
		}
	}
	
	/**
	 * Installed as the fee manager's handler just before queryOrderIfEnabled. 8196 opens creation
	 * directly, and 8197 opens it only when fee gathering is "0", otherwise starting a purchase.
	 * 8198 shows a network toast.
	 */
	private Handler eventHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case  8196:
				openCreateMeeting();
				break;
			case  8197:
				if ("0".equals(NaviManager.getInstance().getFeeHelper().getFeeGathering()))
				{
					openCreateMeeting();
				}
				else
				{
					startBuyActivity(msg);
				}
				break;
			case  8198:
				CustomToast.makeToast(Chat_MainActivity.sInstance,"网络暂时无法连接，请稍后再试！" , Toast.LENGTH_SHORT).show();
				break;	
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	 /**
	  * The empty-state button and the bottom bar share this path. A ZoneKey(14, 2) report is
	  * submitted on each click before creation starts.
	  */
	 OnClickListener  clickListener = new OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.chat_first_but:
			case R.id.bootm_meeting_layout:
				ZoneKey key = new ZoneKey(14, 2);
				ReportExecutor.getInstance().submit(key);
				// When the version string is "201", creation waits for the fee query reply on
				// eventHandler. For any other version it opens right away.
				if(FeatureFlags.getVersionString().equals("201"))
				{
					NaviManager.getInstance().getFeeManager().setHandler(eventHandler);
					NaviManager.getInstance().getFeeManager().queryOrderIfEnabled(Chat_MainActivity.sInstance, 8219);
				}else
				openCreateMeeting();
				// Without braces, only openCreateMeeting belongs to the else. This event is
				// reported on every click, in either branch, before any fee reply comes in.
				RequestParams param =new RequestParams();
				param.append("");
				NaviManager.getInstance().reportEvent(2172001, param);
				break;

			default:
				break;
			}
		}
	};
	
	private void openCreateMeeting()
	{
		// Runs only when checkLoginState(false) returns true. Otherwise nothing is sent. The page
		// handler receives a what=1 message, the same as for opening a meeting's chat page.
		if(NaviManager.getInstance().getChatController().checkLoginState(false))
		{
			Bundle bundle =new Bundle();
			bundle.putBoolean("isShowCheckbox", true);
			bundle.putBoolean("isShowBottomButton", true);
			bundle.putString("buttontext", "发起聚会");
			bundle.putInt("bottom_button_clickType", 2);// 发起聚会
			bundle.putInt("id_pagetype", 12);
			bundle.putString("pagetitle_params","创建聚会");
			// 下面开始发布消息
			Message msg = new Message(); 
			msg.setData(bundle);
			msg.what = 1; 
			NaviManager.getInstance().getChatController().getPageHandler().sendMessage(msg); 
		}
	}
}
