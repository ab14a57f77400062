/*
 * A bottom panel that shows the current chat room's members in a horizontally scrolling grid
 * inside a sliding drawer, with a button that toggles location sharing for that room. setMembers
 * copies incoming contacts into the members list and posts a refresh or hide message to the map
 * panel handler. refreshList re-shows the grid and notifies MemberAdapter, which reads that same
 * list. Tapping a member centres the map on the member's cached position and selects that member
 * in the map activity. The share toggle writes the room's ShareItem back through the chat
 * controller.
 */
package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.chat.activity.Chat_MainActivity;
import com.evleria.chat.util.ChatHelper;
import com.evleria.chat.util.ImageViewBinder;
import com.evleria.chat.view.SlidingDrawerView;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.pubobj.PoiBase;

import java.util.ArrayList;

import org.jivesoftware.smackx.muc.MultiUserChat;

import unnamed.ChatContact;
import unnamed.ChatRoomManager;
import unnamed.ShareItem;

public class ChatMeetingShareLocationSlidingDrawer extends LinearLayout{
	public GridView gridView;
	private MemberAdapter adapter;
	private ImageButton shareButton;
	
	private Activity activity = null;
	public static final int STATE_NORMAL = 0;
	public static final int STATE_SELECTED = 1;
	/**
	 * Flipped by every share-button click, even when updateShareState finds no ShareItem and so
	 * changes neither the icon nor the stored flag.
	 */
	private int shareState = 0;
	private HorizontalScrollView scrollView;
	public int columnWidth = 0;
	public SlidingDrawerView slidingDrawer;
	/**
	 * Shared by setMembers and MemberAdapter. The adapter reads it directly, so it must be
	 * notified after the list changes.
	 */
	ArrayList<ChatContact> members = new ArrayList<ChatContact>();
	private View panelHandle;
	private View panelContent;
	/**
	 * Set once the content panel has been sized against the screen width, so the pre-draw listener
	 * does its sizing only once.
	 */
	private boolean layoutAdjusted;

	public ChatMeetingShareLocationSlidingDrawer(Context context) {
		super(context);
		// Inflation and the screen width both use the map activity from NaviManager, not the
		// context passed in.
		activity = NaviManager.getInstance().getMapActivity();
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.BOTTOM);
		initViews();
	}
	
	private void initViews() {
		// Inflated with no parent, so the root's own XML layout parameters are not applied. The
		// root is added to this view at the end of initViews.
		RelativeLayout root = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.chat_meeting_share_location_sliding_drawer, null);
		scrollView = (HorizontalScrollView)root.findViewById(R.id.home_scroll);
		slidingDrawer = (SlidingDrawerView) root.findViewById(R.id.leftPanel);
		panelHandle = root.findViewById(R.id.panelHandle);
		panelContent = root.findViewById(R.id.panelContent);
		shareButton = (ImageButton)root.findViewById(R.id.startShareLocation);
		slidingDrawer.setOpen(true, true);
		
		gridView = (GridView) root.findViewById(R.id.home_grid);
		adapter = new MemberAdapter(activity);
		gridView.setAdapter(adapter);
		// 60 sp converted with the NaviManager context's metrics, e.g. 120 px at a scaled density
		// of 2.0. With NO_STRETCH and zero spacing, every column is exactly this wide.
		columnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 60, NaviManager.getInstance().getContext().getResources().getDisplayMetrics());  
		gridView.setColumnWidth(columnWidth);
		gridView.setHorizontalSpacing(0);
		gridView.setStretchMode(GridView.NO_STRETCH);
		shareButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(shareState ==STATE_NORMAL){
					shareState = STATE_SELECTED;
				}else{
					shareState = STATE_NORMAL;
				}
				updateShareState(shareState);
			}
		});
		
		// The handle's measured width is only known after layout, so the content panel is sized on
		// the first pre-draw. Its width is the screen width minus the handle width, e.g. 1080 -
		// 120 = 960 px. Returning true lets that draw go ahead.
		panelHandle.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                if (!layoutAdjusted) {

                    final int handleWidth = panelHandle.getMeasuredWidth();

                    // Adjust width of content panel so that the panel itself is
                    // totally visible on the screen
                    LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(activity.getWindowManager().getDefaultDisplay().getWidth()
                            - handleWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    panelContent.setLayoutParams(contentParams);
                    
                    // Unqualified LayoutParams here is LinearLayout.LayoutParams, inherited from
                    // this class. The grid wraps its content in both directions.
                    LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    gridView.setLayoutParams(params);

                    layoutAdjusted = true;
                }
                return true;
            }
        });
		
		// Any focus change in the window scrolls the member strip back to its start.
		scrollView.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
			@Override
			public void onGlobalFocusChanged(View oldFocus, View newFocus) {
				scrollView.smoothScrollTo(0, 0);
			}
        });
		addView(root);
	}
	
	/**
	 * Does the same sizing as the pre-draw listener on demand, using the current screen width. If
	 * the handle has not been measured yet, its width reads as 0. It also sets layoutAdjusted, so
	 * the listener skips its own pass.
	 */
	public void updateLayoutParams(){
		final int handleWidth = panelHandle.getMeasuredWidth();

        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(activity.getWindowManager().getDefaultDisplay().getWidth()
                - handleWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        panelContent.setLayoutParams(contentParams);
        
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        gridView.setLayoutParams(params);

        layoutAdjusted = true;
	}

	public void show(Activity activity) {
		if (activity == null)
			return;
		if (getVisibility() != View.VISIBLE)
			setVisibility(View.VISIBLE);
	}

	/**
	 * Uses INVISIBLE, so the panel keeps its space. A null activity makes this a no-op.
	 */
	public void hide(Activity activity) {
		if (activity == null)
			return;
		if (getVisibility() == View.VISIBLE)
			setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Makes the grid visible again after hideList, then asks the adapter to rebind from members.
	 */
	public void refreshList(){
		gridView.setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
	}
	
	public void hideList(){
		// GONE takes the grid out of layout entirely, unlike hide, which keeps the panel's space.
		gridView.setVisibility(View.GONE);
	}
	
	/**
	 * Without a current room whose name keys a ShareItem in the share states, nothing changes.
	 * NORMAL stores enabled = true, SELECTED stores enabled = false, and each change is written
	 * back and saved at once.
	 */
	public void updateShareState(int state){
		MultiUserChat currentRoom = ChatRoomManager.getCurrentRoom();
		ShareItem item = null;
		if(currentRoom!=null)
			item = (ShareItem) NaviManager.getInstance().getChatController().getShareStates().get(currentRoom.getRoom());
		if(item == null)
			return;
		
		switch (state) {
		case STATE_NORMAL:
			shareButton.setBackgroundResource(R.drawable.chat_position_no);
			item.enabled = true;
			NaviManager.getInstance().getChatController().getShareStates().put(currentRoom.getRoom(), item);
			NaviManager.getInstance().getChatController().saveShareStates();
			break;
		case STATE_SELECTED:
			shareButton.setBackgroundResource(R.drawable.chat_position_off);
			item.enabled = false;
			NaviManager.getInstance().getChatController().getShareStates().put(currentRoom.getRoom(), item);
			NaviManager.getInstance().getChatController().saveShareStates();
			break;
		default:
			break;
		}
	}
	
	public void setMembers(ArrayList<ChatContact> members){
		// A null or empty list leaves the previous members in place and sends MSG_HIDE_SHARE_LIST.
		// Otherwise the list is copied element by element, so later changes by the caller do not
		// reach the adapter, and MSG_REFRESH_SHARE_LIST is sent.
		if(members!=null&&members.size()!=0){
			this.members.clear();
			if(members!=null){
				for(int i = 0; i < members.size(); i++){
					this.members.add(members.get(i));
				}
				if(this.members.size() != 0){
					Message msg = new Message();
					msg.what = MapPanelManager.MSG_REFRESH_SHARE_LIST;
					NaviManager.getInstance().getMapActivity().mapPanels.getHandler().sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.what = MapPanelManager.MSG_HIDE_SHARE_LIST;
					NaviManager.getInstance().getMapActivity().mapPanels.getHandler().sendMessage(msg);
				}
			}
		}else{
			Message msg = new Message();
			msg.what = MapPanelManager.MSG_HIDE_SHARE_LIST;
			NaviManager.getInstance().getMapActivity().mapPanels.getHandler().sendMessage(msg);
		}
	}
	
	class MemberAdapter extends BaseAdapter {  
	  
	    private Context context;
		/**
		 * A single holder field shared by all rows. getView reassigns it on every call before
		 * using it, so it always refers to the row being bound.
		 */
		ViewHolder holder = null;

	    public MemberAdapter(Context context) {  
	        this.context = context;  
	    }  
	  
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A new row is inflated only when no recycled view is offered. The holder stores
				// the avatar and name views in the row's tag, so a recycled row skips
				// findViewById.
				convertView = NaviManager.getInstance().getChatController().inflate(
						R.layout.chat_meetting_sliding_drawer_item);
				holder = new ViewHolder();
				holder.avatar = (ImageView) convertView.findViewById(R.id.im_head);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if(members != null || members.size() != 0){
				ChatContact contact = (ChatContact)members.get(position);
				if(!TextUtils.isEmpty(contact.getDisplayName())){
					// Names longer than four characters are cut to four plus an ellipsis, e.g.
					// "Alexander" shows as "Alex...". A null or empty name leaves whatever text a
					// recycled row already had.
					if(contact.getDisplayName().length() > 4){
						holder.nameView.setText((contact.getDisplayName()).substring(0, 4) + "...");
					}else{
						holder.nameView.setText((contact.getDisplayName()));
					}
				}
				
				if(contact.account != null && !"".equals(contact.account)){
					// The loader gets an ImageViewBinder around this row's avatar. A null return
					// puts the default head image in place instead.
					Bitmap avatarBitmap = NaviManager.getInstance().getChatController().getImageLoader().loadBitmapAsync(contact.account,
							new ImageViewBinder(holder.avatar));
					if (avatarBitmap != null) {
						holder.avatar.setImageBitmap(avatarBitmap);
					} else {
						holder.avatar.setImageDrawable(Chat_MainActivity.sInstance.getResources().getDrawable(R.drawable.ui_headimg_default));
					}
				}else{
					holder.avatar.setImageDrawable(Chat_MainActivity.sInstance.getResources().getDrawable(R.drawable.ui_headimg_default));
				}
			}
			// A new listener is attached on every bind, so the captured position always matches
			// the item now shown in the row.
			convertView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					ChatContact person = members.get(position);
					GemoPoint destP = null;
					// Looks up the member's last known position by chat id. A zero on either axis
					// skips recentring, but the member is still selected and set as the friend
					// filter.
					PoiBase poi = ChatHelper.poiCache.get(person.getChatId());
					destP = new GemoPoint(poi.x, poi.y);
					
					if(destP.x != 0 && destP.y != 0) {
						NaviManager.getInstance().getMap().setCenter(destP.x, destP.y);
					}
					NaviManager.getInstance().getMapActivity().selectMember(person);
					NaviManager.getInstance().getMapActivity().friendFilter = person.getChatId();
				}});
			return convertView;
		}
		
		class ViewHolder {
			ImageView avatar;
			TextView nameView;
		}
	}  
}
