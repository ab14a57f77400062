/*
 * Shows the chat friend list as a self-contained RelativeLayout: it inflates the friend layout,
 * fills `friends` from the chat controller's friend map, gives each contact a letter group, sorts
 * the list and shows it through FriendAdapter. A letter side bar jumps to a group, and the search
 * box filters by name substring or pinyin prefix. List refreshes and keyboard-driven layout
 * changes both go through `handler`: getAllFriend posts MSG_UPDATE_LIST, and container resizes
 * post MSG_RESIZE_LAYOUT. While a filter is active the adapter may hold a separate list, so check
 * states are copied back to `friends` by chat id. An item tap shares a location, opens the detail
 * page or toggles selection, depending on selectMode and IsItemCanClick.
 */
package com.evleria.chat.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.chat.activity.Chat_MainActivity;
import com.evleria.chat.util.ChatConfig;
import com.evleria.chat.util.ChatFriendSideBar;
import com.evleria.chat.util.ChatHelper;
import com.evleria.chat.util.ImageViewBinder;
import com.evleria.chat.util.PinyinHelper;
import com.evleria.chat.util.ResizeLayout;
import com.evleria.chat.util.SortKeyComparator;
import com.evleria.widget.CustomToast;
import com.evleria.widget.PaddingFixer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.BasePage;
import unnamed.ChatContact;
import unnamed.RequestParams;
import unnamed.CommonDialogs;
import unnamed.ReportExecutor;
import unnamed.RouteShareFragment;
import unnamed.ZoneKey;

public class Chat_FriendListview extends RelativeLayout{
	
	public static final int MSG_UPDATE_LIST = 1;
	public static final int MSG_NOTIFY_ADAPTER = 2;
	public static final int MSG_CLEAR_SEARCH = 3;
	public static final int MSG_HIDE_KEYBOARD = 4;
	public static final int MSG_SHOW_EMPTY = 5;
	public static final int MSG_SELECT_ITEM = 6;
	public static final int MSG_RESIZE_LAYOUT = 7;
	/**
	 * afterTextChanged cuts the search text to this many characters and shows mToast when the
	 * limit is exceeded.
	 */
	private static final int MAX_FILTER_LENGTH = 20;
	/**
	 * 列表适配器
	 */
	public FriendAdapter adapter;
	
	private ListView listView;
	public LinearLayout bottomLayout;
	public EditText filterEdit;
	/**
	 * Static, so it is shared by every instance; each call to initViews overwrites it with that
	 * view's side bar, and the resize handler resizes whichever bar was assigned last.
	 */
	public static ChatFriendSideBar indexBar;
	private TextView mDialogText;
	private Bundle bundle;
	private LinearLayout llEmpty;
	private PinyinHelper mPinyinHelper;
	/**
	 * 联系人比较器
	 */
	private SortKeyComparator touristComparator;
	/**
	 * 好友列表
	 */
	public List<ChatContact> friends = new ArrayList<ChatContact>();
	/**
	 * 顶部上部搜索框的父容器
	 */
	private RelativeLayout search_right_layout;
	
	private FrameLayout layout_topbar;
	/**
	 * fullScreen is false while the resize handler treats the soft keyboard as shown, and true
	 * once it treats it as hidden.
	 */
	public  boolean fullScreen=true,ListDialog2=true;
	private ImageView image1;
	private CustomToast mToast = null;
	boolean IsItemCanClick = true;
	private ResizeLayout rl_container;
	
	private TextView deletetext;
	private ImageView delet;
	/**
	 * Converts 10 dp to pixels at field initialisation, which runs after super(mContext) so
	 * getResources is usable; at a density of 2.0 this gives 20 px, and 18 dp below gives 36 px.
	 */
	float paddingSmall = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
	float paddingLarge = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
	
	/**
	 * Runs initViews before setting the flags; this is fine because getView reads showCheckBox
	 * only when rows are drawn later. checkIsSingel is forced to false, so this constructor starts
	 * in multi-select mode.
	 */
	public Chat_FriendListview(Context mContext, boolean CheckBox) {
		super(mContext);
		initViews(mContext);
		
		showCheckBox = CheckBox;
		checkIsSingel = false;
	}
	/*界面消息*/
	public    Handler handler = new Handler(){
    @Override
    public void handleMessage(Message msg) {
    	switch (msg.what) {
    		case MSG_UPDATE_LIST:
    			// With no friends, the empty-state layout replaces the search box, top bar and
    			// image1; otherwise they are restored.
    			if(friends.size() ==0){
    				llEmpty.setVisibility(View.VISIBLE);
    				search_right_layout.setVisibility(View.GONE);
    				layout_topbar.setVisibility(View.GONE);
    				image1.setVisibility(View.GONE);
    			}else{
    				llEmpty.setVisibility(View.GONE);
    				search_right_layout.setVisibility(View.VISIBLE);
    				layout_topbar.setVisibility(View.VISIBLE);
    				image1.setVisibility(View.VISIBLE);
    			}
    		    // sortAndGroup returns a new list holding the same contact objects with their
    		    // roles set, so `friends` and the adapter both switch to that new list here.
    		    friends = sortAndGroup(friends);
    			Collections.sort(friends, touristComparator);
    		    adapter.setItems(friends);
    		    adapter.notifyDataSetChanged();
    			break;
    		case MSG_NOTIFY_ADAPTER:
    			adapter.setItems(friends);
    			adapter.notifyDataSetChanged();
    			break;
    		// The item listeners send the literal 5 to close the soft keyboard for the filter box.
    		case 5://关闭软件盘
    			InputMethodManager mInputManager = (InputMethodManager) Chat_MainActivity.sInstance.getSystemService(Context.INPUT_METHOD_SERVICE);
    			mInputManager.hideSoftInputFromWindow(filterEdit.getWindowToken(), 0);
    			break;
    			//布局自适应大小
    		case MSG_RESIZE_LAYOUT:
				// arg1 comes from onResize: 4 means the keyboard is shown and 3 means it is
				// hidden, and any value other than 3 takes the shown branch. The bottom bar is
				// hidden or restored only while ListDialog allows it, so a bar switched off by
				// setBottomVisibility stays off.
				switch (msg.arg1) {
	    			default ://keyboard show
						indexBar.setPaintSize(8);
						image1.setVisibility(View.GONE);
						if(ListDialog)
							bottomLayout.setVisibility(View.GONE);
						fullScreen = false;
						indexBar.postInvalidate();
						bottomLayout.postInvalidate();
						rl_container.postInvalidate();
						adapter.notifyDataSetChanged();
	    				break;
	    			case 3 ://keyboard hide
	    				indexBar.setPaintSize(18);
	    				image1.setVisibility(View.VISIBLE);
	    				if(ListDialog)
	    					bottomLayout.setVisibility(View.VISIBLE);
	    				fullScreen = true;
						indexBar.postInvalidate();
						bottomLayout.postInvalidate();
						rl_container.postInvalidate();
						adapter.notifyDataSetChanged();
	    				break;
    			}
			default:
				break;
    	}
      super.handleMessage(msg);
    }
	};
	
	/**
	 * 添加Handler
	 * @param mhandler
	 */
	public void setHandler(Handler mhandler){
		handler = mhandler;
	}
	/**
	 * 获取好友列表handler
	 * @return
	 */
	@Override
	public Handler getHandler(){
		return handler;
	}
	
	/**
	 * A long press first closes the keyboard, then offers a single choice. Picking it reads the
	 * row at the captured position from the adapter's current list, stores the contact's display
	 * name and name in the activity's extra params, and asks the activity to show dialog 458761.
	 */
	AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// 关闭软件盘
			handler.sendEmptyMessage(5);
			// 指定对话框内容
			new AlertDialog.Builder(Chat_MainActivity.sInstance)
					.setItems(new String[] { "删除好友" },
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// getName returns the part of the chat id before "@", because
									// getView writes it into the contact when the row is drawn.
									ChatContact contact = adapter.getItems().get(position);
									String nickname = contact.getDisplayName();//昵称
									String number = contact.getName();//Mdn号码
									Chat_MainActivity.sExtraParams.put("nickname",nickname);
									Chat_MainActivity.sExtraParams.put("mdn",number);
									Chat_MainActivity.sInstance.showDialog(458761);
								}
							}).show();
			return true;
		}
	};
	/**
	 * Records whether the bottom bar is allowed to appear; setBottomVisibility sets it and the
	 * resize handler consults it.
	 */
	boolean ListDialog = true;
	
	/**
	 * 是否显示底部操作栏
	 * @param visible
	 */
	public void setBottomVisibility(boolean visible) {
		// Before the bottom layout exists, the call does nothing and the flag is left unchanged.
		if (bottomLayout != null) {
			if (visible) {
				ListDialog = true;
				bottomLayout.setVisibility(View.VISIBLE);
			} else {
				ListDialog = false;
				bottomLayout.setVisibility(View.GONE);
			}
		}
	}
	boolean showCheckBox;
	/**
	 * Both constructors overwrite this default with false; setCheckSingle switches between single
	 * and multi selection.
	 */
	boolean checkIsSingel = true;
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cb_check:
				Object tag = v.getTag(R.id.idtag);
				if(tag != null){
					// The tag holds the adapter position written in getView, so the contact is
					// taken from the adapter's list and its state is copied to friends by chat id.
					int item = Integer.parseInt((String) (tag));
					ChatContact picked = adapter.getItems().get(item);
					// The new state is the opposite of the row's current state.
					boolean state = !picked.starred;
					// Single mode clears every other contact in `friends`. For example, with A
					// checked, tapping B sets A to false and B to true. Multi mode changes only
					// the entries whose chat id matches.
					if (checkIsSingel) {
						for(int i=0;i<friends.size();i++){
							if(!picked.getChatId().equals(friends.get(i).getChatId()))
								friends.get(i).starred = false;
							else
								friends.get(i).starred  = state;
						}
					}else{
						for(int i=0;i<friends.size();i++){
							if(picked.getChatId().equals(friends.get(i).getChatId()))
								friends.get(i).starred  = state;
						}
					}
					// Also set on the adapter's object, since a filtered adapter list may not be
					// `friends` itself.
					picked.starred = state;
					adapter.notifyDataSetChanged();
				}
					break;
			//底部的按钮点击（默认添加好友）
			case R.id.bootm_add_friend_layout:
				ReportExecutor.getInstance().submit(new ZoneKey(14,1));
				InputMethodManager mInputManager = (InputMethodManager) Chat_MainActivity.sInstance.getSystemService(Context.INPUT_METHOD_SERVICE);
				mInputManager.hideSoftInputFromWindow(filterEdit.getWindowToken(), 0);
				if(NaviManager.getInstance().getChatController().checkState(false)){//判断当前状态
					Bundle b = new Bundle();
					b.putInt("id_pagetype", 2);
					b.putString("pagetitle_params", "添加好友");
					Message msg = new Message();
					msg.setData(b); 
					msg.what=1;
					NaviManager.getInstance().getChatController().getPageHandler().sendMessage(msg);
				}
				break;
			}
		}
	};
	/**
	 * Handles a tap in one of three modes. In select mode the contact goes to the listener, but
	 * only if it is a RouteShareFragment. Otherwise, if items are clickable, the contact detail
	 * page opens. If neither applies, the tap toggles selection.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			//关闭软件盘
			handler.sendEmptyMessage(5);
			//如果是选择模式
			if(selectMode){
				if(listener!= null && listener instanceof RouteShareFragment)
					((RouteShareFragment)listener).shareLocation(adapter.getItems().get(position),false);
			}else if(IsItemCanClick){
				//选择好友为进入好友详细信息
					InputMethodManager mInputManager = (InputMethodManager) Chat_MainActivity.sInstance.getSystemService(Context.INPUT_METHOD_SERVICE);
					mInputManager.hideSoftInputFromWindow(filterEdit.getWindowToken(), 0);
					Bundle b = new Bundle();
					b.putInt("id_pagetype", 9);//切换到详情资料
					b.putString("pagetitle_params","详情资料");
					b.putInt("chat_friend_details_type", 7);
					// The contact is passed by casting it to Serializable, so ChatContact must
					// implement Serializable or this cast throws.
					b.putSerializable("chatFriend", (Serializable) adapter.getItems().get(position));//传联系人列表界面的实体类
					Message msg = new Message();
					msg.setData(b); 
					msg.what=1;
					NaviManager.getInstance().getChatController().getPageHandler().sendMessage(msg); 
			}else{
				//切换选中状态，并同步到好友列表
				if (checkIsSingel) {
					for(int i=0;i<adapter.getItems().size();i++){
						if(position != i)
							adapter.getItems().get(i).starred = false;
						else
							adapter.getItems().get(i).starred  = !adapter.getItems().get(i).starred;
						ChatContact friend = adapter.getItems().get(i);
						for(int j=0;j<friends.size();j++){
							if(friend.getChatId().equals( friends.get(j).getChatId())){
								friends.get(j).starred = friend.starred;
								break;
							}
						}
					}
				}else{
					// Multi mode toggles only the tapped row and copies its state to every
					// `friends` entry with the same chat id.
					adapter.getItems().get(position).starred  = !adapter.getItems().get(position).starred;
					ChatContact friend = adapter.getItems().get(position);
					for(int j=0;j<friends.size();j++){
						if(friend.getChatId().equals( friends.get(j).getChatId())){
							friends.get(j).starred = friend.starred;
						}
					}
				}
				adapter.notifyDataSetChanged();
			}
      }
	};
	private ImageView msearch_clean_btn;
	private BasePage listener;
	private boolean selectMode;
	/**
	 * Same as the other constructor, but it also keeps the page that receives shares in select
	 * mode.
	 */
	public Chat_FriendListview(BasePage listen,Context mContext, boolean CheckBox , boolean selectmode) {
		super(mContext);
		initViews(mContext);
		listener = listen;
		showCheckBox = CheckBox;
		checkIsSingel = false;
		selectMode = selectmode;
	}
	
	public void setCheckSingle(boolean b){
		checkIsSingel = b;
	}

	/**
	 * 初始化各个UI控件
	 * 
	 * @param context
	 */
	private void initViews(Context context) {

		mPinyinHelper = PinyinHelper.getInstance();
		touristComparator = new SortKeyComparator();
		mToast = CustomToast.makeToastFromResource(context, R.string.ui_enavi_hint, Toast.LENGTH_LONG);

		// Inflates through the activity's static instance rather than the passed context, so
		// Chat_MainActivity.sInstance must be set before this view is constructed.
		rl_container = (ResizeLayout)LayoutInflater.from(Chat_MainActivity.sInstance).inflate(R.layout.chat_friend_layout,null);
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		//底部布局，底部按钮
		bottomLayout = (LinearLayout) rl_container.findViewById(R.id.bootm_add_friend_layout);
		search_right_layout = (RelativeLayout) rl_container.findViewById(R.id.above_search_layout);
		layout_topbar = (FrameLayout) rl_container.findViewById(R.id.friend_list_layout);
		/*删除图标&底部按钮*/
		deletetext = (TextView) rl_container.findViewById(R.id.delettext);
		bottomLayout.setOnClickListener(onClickListener);
		//底部按钮的图标
		delet = (ImageView) rl_container.findViewById(R.id.deletimg);
		
		// 列表显示
		listView = (ListView) rl_container.findViewById(R.id.country_lvcountry);
		PaddingFixer.getInstance().fixListViewPadding(listView);
		// 字母ScrollBar
		indexBar = (ChatFriendSideBar) rl_container.findViewById(R.id.sidrbar);
		mDialogText = (TextView) rl_container.findViewById(R.id.dialog);
		// The side bar shows the letter being touched in this text view.
		indexBar.setTextView(mDialogText);
		// 搜索框部分
		filterEdit = (EditText) rl_container
				.findViewById(R.id.filter_edit);
		msearch_clean_btn = (ImageView) rl_container.findViewById(R.id.chat_btn_clean_search);
		llEmpty = (LinearLayout) rl_container.findViewById(R.id.chat_friend_list_layout);
		image1 = (ImageView) rl_container.findViewById(R.id.image1);
		this.setBackgroundColor(Color.WHITE);

		// The adapter starts on the same list object as `friends`, so clearing `friends` also
		// empties the adapter until either one is reassigned.
		adapter = new FriendAdapter(friends);
		listView.setAdapter(adapter);
		listView.setVerticalScrollBarEnabled(true);
		listView.setDivider(Chat_MainActivity.sInstance.getResources().getDrawable(R.drawable.divider_line));
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);

		// ========================================Listener=====================================================
		rl_container.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			int arg;
			@Override
			public void onResize(int w, int h, int oldw, int oldh) {
				if (h < oldh - 72) {
					arg = 4;//keyboard show
				} else {
					arg = 3;//keyboard hide
				}
				Message msg = new Message();
    			msg.what = MSG_RESIZE_LAYOUT;
    			msg.arg1 = arg;
    			handler.sendMessage(msg);
			}
		});

		indexBar.setOnTouchingLetterChangedListener(new ChatFriendSideBar.OnTouchingLetterChangedListener() {
			public void onTouchingLetterChanged(String s) {
				// Only the first character of the touched letter is used. The adapter returns -1
				// when no row's role starts with it, and in that case the list is not scrolled.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}
				InputMethodManager mInputManager = (InputMethodManager) Chat_MainActivity.sInstance.getSystemService(Context.INPUT_METHOD_SERVICE);
				mInputManager.hideSoftInputFromWindow(indexBar.getWindowToken(),	0);
			}
		});

		filterEdit.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				// On touch-down, event 2171001 is reported with an empty parameter. Returning
				// false lets the EditText still take focus and place the caret.
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					RequestParams builder = new RequestParams();
					builder.append("");
					NaviManager.getInstance().reportEvent(
							2171001, builder);
				}
				return false;
			}
		});

		filterEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,	KeyEvent keyEvent) {
						boolean consumed = false;
						// handle click event
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							String key = filterEdit.getText().toString().trim();
							if ("".equals(key))
								CommonDialogs.createMessageDialog(
										Chat_MainActivity.sInstance, "输入不能为空。")
										.show();
							else
								onSearchChanged(key.toString());

							consumed = true;
						}

						return consumed;
					}

				});
		/**过滤TextChangedListerner*/
		filterEdit.addTextChangedListener(new TextWatcher() {
			// Filters on every change. The truncation in afterTextChanged calls setText, which
			// fires onTextChanged again with the shortened text, and the cursor is then moved to
			// the end.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				onSearchChanged(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				if (s.length() > MAX_FILTER_LENGTH) {
					filterEdit.setText(s.subSequence(0, MAX_FILTER_LENGTH));
					filterEdit.setSelection(filterEdit.getText().length());
					mToast.setText(R.string.ui_enavi_hint);
					mToast.show();
				}
			}
		});

		// Clearing the text fires onTextChanged with an empty string, which restores the full
		// list.
		msearch_clean_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				msearch_clean_btn.setVisibility(View.GONE);
				filterEdit.setText("");
			}
		});

		addView(rl_container);

	}

	/**
	 * 设置联系人列表数据
	 */
	public void refresh() {
		reloadFriends(); // init list view content
	}

	/**
	 * 设置Bundle
	 * @param bundle
	 */
	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
		InputMethodManager mInputManager = (InputMethodManager) Chat_MainActivity.sInstance.getSystemService(Context.INPUT_METHOD_SERVICE);
		mInputManager.hideSoftInputFromWindow(getWindowToken(), 0);

		if ("".equals(filterEdit.getText().toString()))
			reloadFriends();
	}

	/**
	 * 刷新好友列表
	 */
	public void reloadFriends() {
		// Drops any exclusions set by setExcludeList before reloading.
		excludeList = null;
		friends.clear();
		getAllFriend();
		//根据标志延迟刷新列表
		if(ChatConfig.IS_ENABLED_FLAG){
			// While ChatConfig.IS_ENABLED_FLAG is set, the adapter is refreshed once more after
			// 3000 ms and the flag is cleared, so this delayed refresh happens once per setting of
			// the flag.
			handler.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	handler.sendEmptyMessage(MSG_NOTIFY_ADAPTER);
	    			ChatConfig.IS_ENABLED_FLAG = false;
	            }
	        }, 3000);
		}
		
	}
	/**排除的联系人*/
	ArrayList<ChatContact> excludeList;
	/**刷新排除列表*/
	public void setExcludeList(ArrayList<ChatContact>  exclude){
		excludeList = exclude;
		friends.clear();
		getAllFriend();
	}

	/**
	 * 设置底部功能键
	 * @param iconId
	 * @param text
	 * @param buttonListener
	 */
	public void setBottomAction(int iconId,String text,OnClickListener buttonListener){
		if(iconId > 0){
			delet.setImageResource(iconId);
			bottomLayout.setOnClickListener(buttonListener);
			deletetext.setText(text);
		}	
	}

	/**
	 * 设置列表项是否可点击
	 * @param canClick
	 */
	public void setItemCanClick(boolean canClick){
		IsItemCanClick = canClick;
	}
	
	/**
	 * 获取好友列表
	 */
	public void getAllFriend(){
		Iterator<Map.Entry<String, Object>> iter = NaviManager.getInstance().getChatController().getFriendMap().entrySet().iterator();
	    while (iter.hasNext()) {
	        @SuppressWarnings("rawtypes")
			Map.Entry entry = (Map.Entry) iter.next();
	        ChatContact val = (ChatContact) entry.getValue();
	        // 如果没有自定义昵称，则从缓存中取最新值.
	        if (val != null && val.getLabelText() == null && ChatHelper.friendCache.get(val.getChatId()) != null) {
	          val = ChatHelper.friendCache.get(val.getChatId());
	        }
	        //默认未选中
	        val.starred = false;
	        boolean excluded = false;
	        //跳过排除列表中的好友
	        if(excludeList != null){
	        	for(int i=0;i<excludeList.size();i++){
	        		if(excludeList.get(i).getChatId().equals(val.getChatId())){
	        			excluded = true;
	        			break;
	        		}
	        	}
	        }
	        if(!excluded)
	        	friends.add(val);
	    }
		handler.sendEmptyMessage(MSG_UPDATE_LIST);
	}
	/**
	 * 设置右上角按钮
	 */
	public void setTopRightButton() {
	    // The shared click listener acts only on the cb_check and bootm_add_friend_layout ids.
	    NaviManager.getInstance().getChatController().setTitleButton(-1, null, onClickListener);
	}
	
	/**
	 * 联系人列表转换成字母导航名称
	 * @param origin
	 * @return
	 */
	private List<ChatContact> sortAndGroup(List<ChatContact> origin) {
		List<ChatContact> touristList = new ArrayList<ChatContact>();

		for (int i = 0; i < origin.size(); i++) {
			ChatContact t = new ChatContact();
			t = origin.get(i);
			if (origin.get(i).getDisplayName() != null&& !"".equals(origin.get(i).getDisplayName())) {
				String py = mPinyinHelper.getPinyin(
						origin.get(i).getDisplayName()).substring(0, 1)
						.toUpperCase();
				if (py.matches("[A-Z]")) // AlphaBet
					t.setRole(py.toUpperCase());
				else // 非字母归入#分组
					t.setRole("#");
			} else {
				t.setRole("#");
			}
			touristList.add(t);
		}
		return touristList;
	}

	/**
	 * 处理过滤联系人事件
	 * @param filterStr
	 */
	private void filterFriends(String filterStr) {
		List<ChatContact> filterList = new ArrayList<ChatContact>();
		// An empty filter uses `friends` itself, so the sort below reorders `friends` as well.
		if (TextUtils.isEmpty(filterStr)) {
			filterList = friends;
		} else {
			filterList.clear();
			//判断是否为空
			if(friends.size()==0 || friends == null)
				getAllFriend();
			for (ChatContact t : friends) {
				if (t.getDisplayName() != null &&!"".equals(t.getDisplayName())) {
						String name = t.getDisplayName();

						// Matches a substring of the display name or a prefix of its pinyin, both
						// case-sensitive. Contacts with a null or empty display name never match a
						// non-empty filter.
						if (name.indexOf(filterStr.toString()) != -1 || mPinyinHelper.getPinyin(name).startsWith(filterStr.toString())) {
							filterList.add(t);
						}
				}
			}
		}

		Collections.sort(filterList, touristComparator);
		adapter.setItems(filterList);
		adapter.notifyDataSetChanged();

	}

	/**
	 * 在搜索框内显示相关联系人
	 * 
	 * @param newText
	 */
	private void onSearchChanged(String newText) {
		// Whitespace-only text, such as "  ", shows an empty list and keeps the clean button
		// visible; truly empty text restores the full list and hides it.
		if ("".equals(newText.toString().trim())
				&& newText.toString().length() > 0) {
			List<ChatContact> filterList = new ArrayList<ChatContact>();
			msearch_clean_btn.setVisibility(View.VISIBLE);
			adapter.setItems(filterList);
			adapter.notifyDataSetChanged();
		} else {

			filterFriends(newText.toString());
			if (newText.toString() == null || "".equals(newText.toString())) {
				msearch_clean_btn.setVisibility(View.GONE);

			} else {
				msearch_clean_btn.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * ViewHolder就是一个静态类，里面会有一些view组件，通过Tag属性来达到快速查找的目的
	 */
	static class ViewHolder {
		TextView nameText;
		TextView introText;
		ImageView avatarView;
		CheckBox checkBox;
		
	}

	/**
	 * 好友列表适配器
	 */
	public class FriendAdapter extends BaseAdapter {
		/**
		 * 联系人列表
		 */
		private List<ChatContact> items = new ArrayList<ChatContact>();

		/**
		 * Reset on every getView call and then taken from the row's tag or freshly created.
		 */
		ViewHolder holder = null;

		public FriendAdapter(List<ChatContact> item) {
			items = item;
		}
		public int getCount() {
			return items.size();
		}

		public List<ChatContact> getItems() {
			return items;
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		public void setItems(List<ChatContact> item) {
			items = item;
		}

		/**
		 * Rows are recycled through the tag on convertView. The name comes from the display name
		 * of the contact's current entry in the friend map, and the label and chat-id branches are
		 * reached only when that value is null.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			holder = null;
			if (convertView == null) {
				convertView = NaviManager.getInstance().getChatController().inflateView(R.layout.chat_friend_item);
				
				holder = new ViewHolder();
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				holder.introText = (TextView) convertView.findViewById(R.id.tv_introduction);
				holder.avatarView = (ImageView) convertView.findViewById(R.id.image);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> friendslist = NaviManager.getInstance().getChatController().getFriendMap();
			String labben = "";
			// The friend map is read for every row on each draw, so renamed friends show their
			// current name.
			if(friendslist != null && friendslist.get(items.get(position).getChatId())!= null){
				labben = ((ChatContact) friendslist.get(items.get(position).getChatId())).getDisplayName();
			}
			String displaynamber = items.get(position).getLabel();
			String username = items.get(position).getChatId();
			String avatar = items.get(position).account;
			if(labben != null){
				holder.nameText.setText(labben);
			}else if(displaynamber != null){
				holder.nameText.setText(displaynamber);
			}else {
				// Falls back to the part of the chat id before "@", for example "user1" from
				// "user1@example".
				holder.nameText.setText(username.split("\\@")[0]);
			}
			String signature = items.get(position).getAddress();
			// Both null and the literal text "null" count as no signature.
			if(signature == null || signature.equals("null")){
				holder.introText.setText("");
			}else{
				holder.introText.setText(signature);	
			}
			if (avatar != null && !"".equals(avatar)) {
				Bitmap resultBitmap = NaviManager.getInstance().getChatController().getImageLoader().loadBitmapAsync(avatar, new ImageViewBinder(holder.avatarView));
				// When the loader returns no bitmap right away, the default head image is shown
				// for this draw.
				if (resultBitmap != null) {
					holder.avatarView.setImageBitmap(resultBitmap);
				} else {
					holder.avatarView.setImageDrawable(Chat_MainActivity.sInstance.getResources().getDrawable(R.drawable.ui_headimg_default));
				}
			} else {
				holder.avatarView.setImageDrawable(Chat_MainActivity.sInstance.getResources().getDrawable(R.drawable.ui_headimg_default));
			}
			String[] userAndAddress = username.split("\\@");
			// Writes the chat id prefix into the contact's name as a side effect of drawing, and
			// the long-press dialog reads it back as the number.
			items.get(position).setName(userAndAddress[0]);
			if(showCheckBox){
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.checkBox.setChecked(items.get(position).starred);
				// The row position is stored as a String because the click listener parses the tag
				// with Integer.parseInt; the position indexes the adapter's current list.
				holder.checkBox.setTag(R.id.idtag, position+"");
				holder.checkBox.setOnClickListener(onClickListener);
			}else{
				holder.checkBox.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * 获取指定位置联系人的首字母。
		 * @param section
		 * @return
		 */
		public int getSection(int section) {
			// Returns the character code of the first character of the role at the given position.
			return items.get(section).getRole().charAt(0);
		}

		/**
		 * 遍历视图上的所有元素，将匹配的项返回。
		 * @param section
		 * @return
		 */
		public int getPositionForSection(int section) {
			// Returns the first index whose role starts with the given character after
			// upper-casing. For example, with roles [#, A, A, B], 'B' gives 3. The scan stops at
			// the first row without a role and returns -1.
			for (int i = 0; i < getCount(); i++) {
				if (items.get(i).getRole() == null) {
					break;
				}
				if (items.get(i).getRole().toUpperCase().charAt(0) == section) {
					return i;
				}
			}
			return -1;
		}
		
		private String getInitial(String str) {
			// Takes the first character after trimming. For example, " bob" gives "B", and any
			// first character outside A–Z gives "#".
			String key = str.trim().substring(0, 1).toUpperCase();
			if (!key.matches("[A-Z]"))
				key = "#";
			return key;
		}
	}
}
