/*
 * Shows a chat contact's profile and decides what its action button does. The constructor inflates
 * the views, then either shows the ChatContact passed in the arguments or first fetches that
 * contact's vCard asynchronously. showFriend fills the views and sets the friend id, number,
 * verified flag and note that the click handlers use later. Replies from the IM client, the
 * contact lookup and the note-saving steps all arrive as messages on dataHandler, which updates
 * the views. For a non-friend, the button either opens an SMS invite or asks the IM client about
 * the contact; a Boolean reply then enables notifications with or without a progress dialog, and
 * the SMS share-link path is the fallback.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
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
import com.evleria.chat.util.ChatConfig;
import com.evleria.chat.util.ChatHelper;
import com.evleria.chat.util.ContactLookup;
import com.evleria.chat.util.ImageLoader;
import com.evleria.chat.util.ImageViewBinder;
import com.evleria.chat.util.ImageViewDrawableCallback;
import com.evleria.tools.HttpHelper;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.CustomToast;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FriendDetailsPage extends BasePage {
	//更新好友详情
	public static final int MSG_CONTACT_INFO = 1;
	/**
	 * Codes 1 to 7 are the what values dataHandler switches on. That one handler receives replies
	 * from the vCard fetch, the unread checks, the contact lookup and the remark steps, so every
	 * code must stay distinct.
	 */
	public static final int MSG_NOTE_UPDATED = 2;
	public static final int MSG_NOTE_FAILED = 3;
	public static final int MSG_FRIEND_LOADED = 4;
	public static final int MSG_ONLINE_CHECK = 5;
	public static final int MSG_OFFLINE_CHECK = 6;
	public static final int MSG_REMARK_SAVE = 7;

	/**
	 * These fields are static, so every instance of this page shares them and they outlive the
	 * page. showFriend overwrites both, while initTitleBar and the static createNoteDialog read
	 * them.
	 */
	private static String friendUserId = null;
	private static String noteText = null;
	/**
	 * Public and static so the running note thread stays reachable from outside the page. Each
	 * successful remark reply replaces it with a newly started thread.
	 */
	public static LoginThread noteThread = null;
	
	private RelativeLayout rootLayout = null;
	private LinearLayout contactGroup = null;
	private View contactLine = null;
	private ImageView avatarView = null;
	private TextView nicknameView = null;
	private TextView noteView = null;
	private TextView contactNameView = null;
	private TextView areaView = null;
	private TextView signView = null;
	
	private TextView addFriendButton = null;
	
	private ImageLoader imageLoader = new ImageLoader();
	
	private RelativeLayout moreMenuView;
	private RelativeLayout popupRootLayout;
	private PopupWindow morePopup;
	private RelativeLayout noteButtonLayout;
	private RelativeLayout deleteButtonLayout;
	
	/**
	 * isFriend decides what the button means: opening a chat or adding a friend. isVerified is set
	 * from the contact's status in showFriend, and for non-friends it chooses an SMS invite over
	 * the IM online check.
	 */
	private boolean isFriend = false;
	private boolean isVerified = false;
	private String friendMdn = null;
	private ChatContact friendInfo = null;
	private Dialog noteDialog = null;
	
	/**
	 * Every reply is dropped while the chat activity is missing or finishing, because each case
	 * uses that activity for dialogs, toasts or resources.
	 */
	private Handler dataHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(Chat_MainActivity.sInstance == null || Chat_MainActivity.sInstance.isFinishing()){
				return;
			}
			switch (msg.what) {
			// The progress dialog opened in initFriendData is removed on every reply, and the
			// contact is shown only when one actually arrives.
			case MSG_FRIEND_LOADED:
				Chat_MainActivity.sInstance.removeDialog(DialogHelper.fetchingState);
				if (msg.obj != null) {
					ChatContact friend = (ChatContact)msg.obj;
					showFriend(friend);
				}
				break;
			// This is the reply to the fetchUnreadAsync call made with the number plus the server
			// suffix. A true Boolean enables notifications with the progress dialog. False enables
			// them silently and then opens the SMS fallback. A null reply does nothing.
			case MSG_ONLINE_CHECK:
				if (msg.obj != null) {
					boolean online = (Boolean)msg.obj;
					if (online) {
						sendMessageWithProgress();
					} else {
						sendMessageSilently();
						sendSmsFallback();
					}
				}
				break;
			// Same as the case above, but for the check made with friendUserId alone. The two
			// senders used here take the number from the part of friendUserId before '@'.
			case MSG_OFFLINE_CHECK:
				if (msg.obj != null) {
					boolean isOnline = (Boolean)msg.obj;
					if (isOnline) {
						sendToFriendMessage();
					} else {
						sendSilentlyToFriend();
						sendSmsFallback();
					}
				}
				break;
				
			// A non-empty string becomes the shown note and the cached noteText. Null or empty
			// hides the note row and leaves noteText unchanged. Every branch dismisses noteDialog,
			// so the dialog must already have been created from the note menu before this message
			// arrives.
			case MSG_NOTE_UPDATED:
				if (msg.obj != null) {
					String update = (String)msg.obj;
					if (!"".equals(update)) {
						noteDialog.dismiss();
						CustomToast.makeToast(Chat_MainActivity.sInstance, "修改备注成功！", Toast.LENGTH_LONG).show();
						noteView.setText(update);
						noteText = update;
						noteView.setVisibility(View.VISIBLE);
					}else {
						noteDialog.dismiss();
						noteView.setText("");
						noteView.setVisibility(View.GONE);
					}
				} else {
					noteDialog.dismiss();
					noteView.setText("");
					noteView.setVisibility(View.GONE);
				}
				break;
			// Closes the note dialog and reports the failure; the shown note and noteText stay as
			// they were.
			case MSG_NOTE_FAILED:
				noteDialog.dismiss();
				CustomToast.makeToast(Chat_MainActivity.sInstance, "修改备注失败！", Toast.LENGTH_LONG).show();
				break;
				// 备注设置
			case MSG_REMARK_SAVE:
				
				 // An arg1 of 1 with a String starts a new LoginThread for friendUserId with that
				 // string, and the thread reports back to this handler. No thread starts when
				 // friendUserId is empty. Any other reply shows the returned text as a toast, or a
				 // generic failure message when no text was returned.
				 if (msg.arg1 == 1) {// 成功
					 if (msg.obj != null) {
							if (!TextUtils.isEmpty(friendUserId)) {
								noteThread = new LoginThread(friendUserId, (String)msg.obj, dataHandler, Chat_MainActivity.sInstance);
								noteThread.start();
							}
					 }else {
						 String hintStr = "备注设置失败";
							CustomToast.makeToast(Chat_MainActivity.sInstance, hintStr, Toast.LENGTH_SHORT).show();
					 }
				} else {// 失败
					 if (msg.obj != null) {
							CustomToast.makeToast(Chat_MainActivity.sInstance, (String)msg.obj, Toast.LENGTH_SHORT).show();
						} else {
							String hintStr = "备注设置失败";
							CustomToast.makeToast(Chat_MainActivity.sInstance, hintStr, Toast.LENGTH_SHORT).show();
						}
				}
					
					break;
			// This is the result of ContactLookup.lookupContactName. A null bundle, a missing name
			// or phone key, or the NOCONTACT or NOFIND names all hide the contact row and its
			// divider line.
			case MSG_CONTACT_INFO:{
				Bundle data = msg.getData();
				if(data!=null){
				if (data.getString("contact_name")!=null&&data.getString("contact_phone")!=null) {
					String contactName = data.getString("contact_name");
					String contactPhone = data.getString("contact_phone");
					
					StringBuffer sb = new StringBuffer();
					if ("NOCONTACT".equals(contactName)||"NOFIND".equals(contactName)) {
						contactNameView.setText("");
						contactGroup.setVisibility(View.GONE);
						contactLine.setVisibility(View.GONE);
					}else{
						if (contactPhone!=null&&!"".equals(contactPhone)) {
							// Characters at positions 3 to 6 become X: 12345678901 gives
							// 123XXXX8901, and the five-character 12345 gives 123XX.
							char[] orign = contactPhone.toCharArray();
							char [] after = new char[orign.length];
							for (int i = 0; i < orign.length; i++) {
								if ((i>2)&&(i<7)) {
									after[i] = 'X';
								}else{
									after[i] = orign[i];
								}	
							}
							
							for (int i = 0; i < after.length; i++) {
								sb.append(after[i]);
							}
							
						}
						// With an empty phone, sb stays empty, so the row shows only the name
						// followed by a trailing space.
						contactNameView.setText(contactName +" "+sb.toString());
						contactGroup.setVisibility(View.VISIBLE);
						contactLine.setVisibility(View.VISIBLE);
						
					}
				}else {
					contactNameView.setText("");
					contactGroup.setVisibility(View.GONE);
					contactLine.setVisibility(View.GONE);
				}
				}else{
					contactNameView.setText("");
					contactGroup.setVisibility(View.GONE);
					contactLine.setVisibility(View.GONE);
				}
				}
				break;
				default:
					break;
			}
		};
	};
	
	/**
	 * hideActionButton is read before initFriendData, because showFriend can run inside it and
	 * checks that flag. initViews must come first because initFriendData writes into the views it
	 * finds.
	 */
	public FriendDetailsPage(Bundle arguments) {
		super(arguments);
		pageType = 2;
		title = arguments.getString("pagetitle_params");
		this.arguments = arguments;
		hideActionButton = arguments.getBoolean("ISNOYSHOWBT",false);
		initViews();
		initFriendData(arguments);
	}
	
	/**
	 * Inflates both the page and the more-menu layout. The menu's backdrop, its note and delete
	 * rows, and the action button all share clickListener, which branches on the view id.
	 */
	private void initViews(){
		rootLayout = (RelativeLayout) NaviManager.getInstance().getChatController().inflateLayout(R.layout.chat_friend_details_ty);
		 contactGroup = (LinearLayout) rootLayout.findViewById(R.id.collectionLayout);
		 contactLine = rootLayout.findViewById(R.id.contact_line);
		
		avatarView = (ImageView) rootLayout.findViewById(R.id.iv_chatFriendDetails_phono);
	
		nicknameView = (TextView) rootLayout.findViewById(R.id.tv_chatFriendDetails_nickName);
		noteView = (TextView) rootLayout.findViewById(R.id.tv_chatFriendDetails_note);
		contactNameView = (TextView) rootLayout.findViewById(R.id.tv_chatFriendDetails_contact_name);
		areaView = (TextView) rootLayout.findViewById(R.id.tv_chatFriendDetails_area);
		signView = (TextView) rootLayout.findViewById(R.id.tv_chatFriendDetails_sign);
		
		addFriendButton = (TextView) rootLayout.findViewById(R.id.bt_chatFriendDetails);
		
		moreMenuView = (RelativeLayout) LayoutInflater.from(NaviManager.getInstance().getContext()).inflate(R.layout.chat_friend_details_ty_more, null);
		popupRootLayout = (RelativeLayout) moreMenuView.findViewById(R.id.rl_Layout);
		noteButtonLayout = (RelativeLayout)moreMenuView.findViewById(R.id.note_ly);
		deleteButtonLayout = (RelativeLayout)moreMenuView.findViewById(R.id.del_ly);
		
		popupRootLayout.setOnClickListener(clickListener);
		noteButtonLayout.setOnClickListener(clickListener);
		deleteButtonLayout.setOnClickListener(clickListener);
		
		addFriendButton.setOnClickListener(clickListener);
	}
	
	/**
	 * A type of 9 marks a non-friend. Any other value marks a friend, including a missing key,
	 * which getInt reads as 0.
	 */
	private void initFriendData(Bundle arguments){
		int pageType = arguments.getInt("chat_friend_details_type");
		if(pageType==9){
			isFriend = false;
			addFriendButton.setText("添加好友");
		}else{
			isFriend = true;
			addFriendButton.setText("发消息");
		}
		//赋值
		if (arguments.getSerializable("chatFriend")!=null) {
			friendInfo = (ChatContact)arguments.getSerializable("chatFriend");
			// The contact is refreshed from the server only when from_guess_konw is exactly
			// "true". The progress dialog stays up until the MSG_FRIEND_LOADED reply removes it.
			if (arguments.getString("from_guess_konw")!=null&&"true".equals(arguments.getString("from_guess_konw"))) {
				Chat_MainActivity.sInstance.showDialog(DialogHelper.fetchingState);
				NaviManager.getInstance().getChatController().getImService().getImClient().fetchVCardAsync(friendInfo.getChatId(), dataHandler, MSG_FRIEND_LOADED, null);
			} else {
				showFriend(friendInfo);
			}
		}else {
			// With no contact the page stays blank and showFriend never runs, so the static
			// friendUserId and noteText keep whatever values were stored before.
			avatarView.setBackgroundResource(R.drawable.ui_headimg_default);
			nicknameView.setText("");
			noteView.setText("");
			areaView.setText("");
			signView.setText("");
			noteView.setVisibility(View.GONE);
			//电话 联系人名字
			contactGroup.setVisibility(View.GONE);
			contactLine.setVisibility(View.GONE);
		}
	}
	
	public void setHeadImage(String _url, int viewId,View rootView) {
        ImageView iv = (ImageView) rootView.findViewById(viewId);

        ImageViewDrawableCallback callback = new ImageViewDrawableCallback(iv);
        
        // A non-null return is shown at once; otherwise the default head image appears and the
        // callback bound to the view is left with the loader.
        Drawable d = imageLoader.loadDrawable(_url, callback);

        if (d != null) {
            iv.setImageDrawable(d);
        } else {
            iv.setImageResource(R.drawable.ui_headimg_default);
        }
    }
	
	@Override
	public void updateArguments(Bundle arguments) {
		super.updateArguments(arguments);
		// Only stores the new bundle; the views keep showing the contact set up at construction.
		this.arguments=arguments;
	}
	
	@Override
	public View createView() {
		super.createView();
		
		return rootLayout;
	}
	
	@Override
	public void setTitle2(String tag) {
		super.setTitle2(tag);
		NaviManager.getInstance().getChatController().setTitle(title);
	}
	
	@Override
	public void initTitleBar(){
		super.initTitleBar();
		// The more button appears only for a friend whose id is known and is not in the admin
		// list; otherwise the right button is cleared. friendUserId is static, so its value here
		// is the last one showFriend stored.
		if(isFriend && (friendUserId!=null) && !ChatConfig.getAdminList().contains(friendUserId)){
			NaviManager.getInstance().getChatController().setRightButton(R.drawable.chat_friend_details_more_more_icon, null, clickListener);
		}else{
			NaviManager.getInstance().getChatController().setRightButton(-1, (String)null, (View.OnClickListener)null);
		}
	};
	
	@Override
	public void release(){
		super.release();
	}
	
	boolean hideActionButton;
	
	View.OnClickListener clickListener = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {				
			switch (v.getId()) {
			// A fresh popup is built on each tap, after any popup still showing has been
			// dismissed.
			case R.id.imageButton_right:
				if(morePopup!=null && morePopup.isShowing()){
					morePopup.dismiss();
				}
				
				morePopup = createMorePopup(NaviManager.getInstance().getContext());
				
				morePopup.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
				
				
				break;
			case R.id.bt_chatFriendDetails:
				// For a non-friend, a verified contact gets an SMS invite. Otherwise the number,
				// when it is known and the chat service exists, is checked as the number plus the
				// server suffix; failing that, the bare friendUserId is checked. The Boolean reply
				// comes back as MSG_ONLINE_CHECK or MSG_OFFLINE_CHECK respectively.
				if (!isFriend) {
					if(isVerified){
						sendSmsInvite();
					}else {
						if(!("".equals(friendMdn)) && (friendMdn != null)){
							EnaviAplication app = (EnaviAplication)NaviManager.getInstance().getContext().getApplicationContext();
							if (app.getChatService() != null) {
								NaviManager.getInstance().getChatController().getImService().getImClient().fetchUnreadAsync(friendMdn+ChatConfig.getServerSuffix(), dataHandler, MSG_ONLINE_CHECK);
							}
						}else if(!("".equals(friendUserId)) && (friendUserId != null)){
							
							NaviManager.getInstance().getChatController().getImService().getImClient().fetchUnreadAsync(friendUserId, dataHandler, MSG_OFFLINE_CHECK);
						}
					}
				}else {
					
					// For a friend, a message with what 1 and id_pagetype 3 goes to the
					// controller's page handler. It carries the display name as the title, and
					// friendUserId as CHATTO when that id is known.
					Bundle arguments = new Bundle();
					arguments.putInt("id_pagetype", 3);
					arguments.putString("pagetitle_params", friendInfo != null ? friendInfo.getDisplayName() : "");
					Message message = new Message();
					if (!("".equals(friendUserId)) && (friendUserId != null)) {
						arguments.putString("CHATTO", friendUserId);
					}
					message.setData(arguments);
					message.what = 1;
					NaviManager.getInstance().getChatController().getPageHandler().sendMessage(message);
				}
			 break;
			case R.id.rl_Layout:
				if(morePopup!=null && morePopup.isShowing()){
					morePopup.dismiss();
				}
				break;
			case R.id.note_ly:
				if(morePopup!=null && morePopup.isShowing()){
					morePopup.dismiss();
				}
				// The dialog is kept in noteDialog because the note replies in dataHandler dismiss
				// it.
				noteDialog = createNoteDialog(Chat_MainActivity.sInstance, dataHandler, noteText);
				noteDialog.show();
				break;
			case R.id.del_ly:
				 if (morePopup!=null && morePopup.isShowing()) {
			    		morePopup.dismiss();
			    	}
				
				// Deleting needs a live chat connection. When there is none, the toast tells the
				// case of no network apart from an unresponsive server.
				if (!NaviManager.getInstance().getChatController().isChatConnected()) {
		    		if (!HttpHelper.isNetworkAvailable(NaviManager.getInstance().getContext())) { /** 没有可用的网络 */
						String msg = Chat_MainActivity.sInstance.getResources().getString(R.string.chat_nonet);
						CustomToast.makeToast(Chat_MainActivity.sInstance, msg, Toast.LENGTH_SHORT).show();;            				
					} else { /** 主机未响应 */
						String msg = Chat_MainActivity.sInstance.getResources().getString(R.string.chat_neterror);
						CustomToast.makeToast(Chat_MainActivity.sInstance, msg, Toast.LENGTH_SHORT).show();;             
					}
		    		return;
				}
				
				// The nickname and number are put into sExtraParams before the confirmation dialog
				// opens. Without a display name, only a failure toast is shown.
				if (!("".equals(friendInfo.getDisplayName())) && (friendInfo.getDisplayName() != null)) {
					Chat_MainActivity.sExtraParams.put("nickname", friendInfo.getDisplayName());
					Chat_MainActivity.sExtraParams.put("mdn", friendMdn);
					Chat_MainActivity.sInstance.showDialog(DialogHelper.deleteContactConfirm);
				} else {
					CustomToast.makeToast(Chat_MainActivity.sInstance, "好友删除失败", Toast.LENGTH_SHORT).show();
				}
				
				
				break;
			}
		}
	};

	private PopupWindow createMorePopup(Context context) {
		// The popup spans the full width and wraps the menu's height. With a background set and
		// both focusable and outside-touchable on, a tap outside the menu closes it.
		PopupWindow popup = new PopupWindow(moreMenuView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(NaviManager.getInstance().getContext()
				.getResources()
				.getDrawable(R.drawable.ui_coverage));
		popup.setAnimationStyle(R.style.AnimBottom);
		popup.setBackgroundDrawable(new ColorDrawable(0xB0000000));
		popup.setFocusable(true);
		popup.setTouchable(true);
		popup.setOutsideTouchable(true);
		return popup;
	}
	
	/**
	 * Builds the remark editor, pre-filled with the current note. Confirm only sends a request:
	 * valid input goes to ChatHelper.searchKeywords, whose reply reaches the given handler as
	 * MSG_REMARK_SAVE. noteDialog is dismissed later, by MSG_NOTE_UPDATED or MSG_NOTE_FAILED.
	 */
	private static Dialog createNoteDialog(final Activity activity, final Handler handler, String editstr) {
		final EditText editText = new EditText(activity);
		editText.setBackgroundResource(R.drawable.ui_route_point_bg);
		editText.setTextSize(16.f);
		editText.setTextColor(activity.getResources().getColor(R.color.defaulttextcolor));
		editText.setFocusable(true);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(20, 0, 20, 0);
		editText.setPadding(25, 0, 25, 0);
		editText.setLayoutParams(params);
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		if(!TextUtils.isEmpty(editstr)){
			editText.setText(editstr);
		}
		//限制只可以输入10个字符
		editText.addTextChangedListener(new TextWatcher(){
			 @Override
			 public void onTextChanged(CharSequence s, int start, int before, int count) { 
				 // Typing past 10 characters cuts the text back to the first 10, shows a hint and
				 // moves the cursor to the end. setText runs this watcher again, but the length is
				 // then 10, so nothing further happens.
				 if (s.length() > 10) { 
					 CustomToast.makeToastFromResource(activity, R.string.ui_enavi_hint, Toast.LENGTH_SHORT).show();
					 editText.setText(s.subSequence(0, 10));
					 editText.setSelection(editText.getText().length()); 
				 }
			   }

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
		});
		
		editText.setSelection(editText.getText().toString().length());
		final CustomAlertDialog dlg = new CustomAlertDialog(activity);
		dlg.setTitle("备注信息");
		dlg.addContentView(editText);
		dlg.setPositiveBackground(R.drawable.btn_submit);
		dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String nickName = editText.getText().toString().trim();
				// Checks run in order: empty after trimming, unchanged from noteText, length
				// between 1 and 10, then isValidNickname. Input equal to the user's own nickname
				// passes all of them but sends nothing and shows no message.
				if((null == nickName) || ("".equals(nickName))){
					CustomToast.makeToast(activity, "修改用户备注不能为空", Toast.LENGTH_SHORT).show();
				}else {
					if (noteText.equals(nickName)) {
						CustomToast.makeToast(activity, "请修改备注！", Toast.LENGTH_SHORT).show();
					} else {
						if ((nickName.length() > 10) || (nickName.length() < 1)) {
							CustomToast.makeToast(activity, "用户备注不符合要求，请输入1~10个字符", Toast.LENGTH_SHORT).show();
						} else {
							if (!RegisterDialogs.isValidNickname(nickName.trim())) {
								CustomToast.makeToast(activity, "用户备注不符合要求，不能有特殊字符", Toast.LENGTH_SHORT).show();
							} else {
								if(!nickName.equals(AppState.routeConfig.getNickname())) {
									ChatHelper.searchKeywords(nickName, handler, MSG_REMARK_SAVE);
								}
							}
						}
					}
				}
				
			}
		});
		
		dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
		return dlg;
	}

	
	/**
	 * Fills every view from the contact and derives the state the click handlers use. Throughout,
	 * the literal string "null" is treated the same as a missing value.
	 */
	public void showFriend(ChatContact group){
		if(group!=null){
			final String _mdn = group.getAccount();
		   // The avatar is loaded only for a contact with a chat id and an account. A bitmap the
		   // loader returns at once is shown; otherwise the default image appears and the
		   // ImageViewBinder stays with the async load.
		   if (!"null".equals(group.getChatId()) && !"".equals(group.getChatId()) && group.getChatId()!=null) {
				if (null != _mdn && !"".equals(_mdn)) {
					Bitmap bm = NaviManager.getInstance().getChatController().getImageLoader().loadBitmapAsync(_mdn, new ImageViewBinder(avatarView));
					if (bm != null) {
						avatarView.setImageBitmap(bm);
					} else {
						avatarView.setImageDrawable(Chat_MainActivity.sInstance.getResources().getDrawable(R.drawable.ui_headimg_default));
					}
				} else {
					avatarView.setImageDrawable(Chat_MainActivity.sInstance.getResources().getDrawable(R.drawable.ui_headimg_default));
				}
			}
		}
		// A status of "0", empty or missing means not verified; any other value means verified.
		if (!"null".equals(group.getStatus()) && !"".equals(group.getStatus()) && group.getStatus()!=null) {
			if ("0".equals(group.getStatus())) {
				isVerified = false;
			} else {
				isVerified = true;
			}
		} else {
			isVerified = false;
		}
		
		if (!"null".equals(group.getLabelText()) && !"".equals(group.getLabelText())&&group.getLabelText()!=null) {
			String mem = "昵称：";
			mem += group.getLabelText();
			nicknameView.setText(mem);
		}
		else {
			nicknameView.setText("");
		}
		
		if (!"null".equals(group.getChatId()) && !"".equals(group.getChatId())&&group.getChatId()!=null) {
			friendUserId = group.getChatId();
		} else {
			friendUserId = null;
			addFriendButton.setEnabled(true);
		}
		
		if (!"null".equals(group.getName()) && !"".equals(group.getName())&&group.getName()!=null) {
			friendMdn = group.getName();
		} else {
			// Without a name, the number becomes the part of the chat id before its first '@', or
			// the whole id when it has none, and is written back into the contact.
			group.setName(group.getChatId().split("\\@")[0]);
			friendMdn = group.getName();
		}
		
		// The email field feeds the area view, and the literal 操作成功 is treated as empty.
		if (!"null".equals(group.getEmail()) && !"操作成功".equals(group.getEmail()) && !"".equals(group.getEmail())&&group.getEmail()!=null) {
			areaView.setText(group.getEmail());
		}
		else {
			areaView.setText("");
		}
		
		if (!"null".equals(group.getAddress()) && !"".equals(group.getAddress())&& group.getAddress()!=null) {
			signView.setText(group.getAddress());
		} else {
			signView.setText("");
		}
		
		//判断是否是自己
		
		if(!("".equals(group.getLabelText()))&&group.getLabelText()!=null&&!("".equals(group.getName()))&&
				group.getName()!=null&&group.getName().equals(AppState.routeConfig.getMdn())){
				// When the contact's number equals the signed-in user's own, the button is hidden,
				// isFriend is cleared and the right-hand more button is removed.
				addFriendButton.setVisibility(View.GONE);
				isFriend = false;
				//去掉右上角更多按钮
				NaviManager.getInstance().getChatController().setRightButton(-1, null, clickListener);
		}
		
		if (hideActionButton) {
			addFriendButton.setVisibility(View.GONE);
		}
		
		if (!("".equals(group.getRemark())) && (group.getRemark() != null)&&!("null".equals(group.getRemark()))) {
			noteView.setText(group.getRemark());
			noteView.setVisibility(View.VISIBLE);
			noteText = group.getRemark();
		}else {
			noteView.setText("");
			noteView.setVisibility(View.GONE);
			// noteText is reset to an empty string rather than null, so the note dialog's
			// unchanged-note check always compares against a value.
			noteText = "";
		}
		
		// The lookup answers with MSG_CONTACT_INFO, which this page's handler treats as the
		// contact lookup result.
		if ((friendMdn != null) && !"".equals(friendMdn)) {
			// The lookup runs only with a number; otherwise the contact row is hidden right away.
			ContactLookup.getInstance().lookupContactName(friendMdn, MSG_CONTACT_INFO, dataHandler);
		}else {
			contactNameView.setText("");
			contactGroup.setVisibility(View.GONE);
			contactLine.setVisibility(View.GONE);
		}
	}
	
	public void sendMessageWithProgress(){
		// Enables notifications for friendUserId, or for the number plus the server suffix when
		// there is no id. On success the progress dialog stays open for 1000 ms and then closes
		// with a 已发送 toast. On failure, or without a chat service, it closes at once.
		Chat_MainActivity.sExtraParams.put("nickname", nicknameView.getText().toString());
		Chat_MainActivity.sExtraParams.put("mdn", friendMdn);
		Chat_MainActivity.sInstance.showDialog(DialogHelper.addFriendProgress);
		
		EnaviAplication app = (EnaviAplication)NaviManager.getInstance().getContext().getApplicationContext();
		if (app.getChatService() != null) {
			boolean isSuccess = false;
			if (!("".equals(friendUserId)) && (friendUserId != null)) {
				isSuccess = app.getChatService().getImClient().setNotifyEnabled(friendUserId, true);
			} else {
				isSuccess = app.getChatService().getImClient().setNotifyEnabled(friendMdn+ChatConfig.getServerSuffix(), true);
			}
			if (isSuccess) {
				android.os.Handler handler = new android.os.Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Chat_MainActivity.sInstance.removeDialog(DialogHelper.addFriendProgress);
						CustomToast.makeToast(NaviManager.getInstance().getContext(), "已发送", Toast.LENGTH_SHORT).show();
					}
				}, 1000);
			} else {
				Chat_MainActivity.sInstance.removeDialog(DialogHelper.addFriendProgress);
			}
		} else {
			Chat_MainActivity.sInstance.removeDialog(DialogHelper.addFriendProgress);
		}
	}
	
	/**
	 * Send the request without a progress dialog, used when the friend is offline
	 */
	public void sendMessageSilently(){
		Chat_MainActivity.sExtraParams.put("nickname", nicknameView.getText().toString());
		Chat_MainActivity.sExtraParams.put("mdn", friendMdn);
		
		EnaviAplication app = (EnaviAplication)NaviManager.getInstance().getContext().getApplicationContext();
		if (app.getChatService() != null) {
			// Chooses the target the same way as sendMessageWithProgress; the result is ignored
			// because no dialog waits on it.
			if (!("".equals(friendUserId)) && (friendUserId != null)) {
				app.getChatService().getImClient().setNotifyEnabled(friendUserId, true);
			} else {
				app.getChatService().getImClient().setNotifyEnabled(friendMdn+ChatConfig.getServerSuffix(), true);
			}
		}
	}
	
	/**
	 * Send message to friend if friend is online
	 */
	public void sendToFriendMessage(){
		Chat_MainActivity.sExtraParams.put("nickname", nicknameView.getText().toString());
		// The number is cut from friendUserId before '@', because this path runs only when the
		// check was made with friendUserId rather than a number.
		Chat_MainActivity.sExtraParams.put("mdn",friendUserId.split("\\@")[0]);
		Chat_MainActivity.sInstance.showDialog(DialogHelper.addFriendProgress);
		
		EnaviAplication app = (EnaviAplication)NaviManager.getInstance().getContext().getApplicationContext();
		if (app.getChatService() != null) {
			boolean isSuccess = false;
			if (!("".equals(friendUserId)) && (friendUserId != null)) {
				isSuccess = app.getChatService().getImClient().setNotifyEnabled(friendUserId, true);
			} 
			if (isSuccess) {
				android.os.Handler handler = new android.os.Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Chat_MainActivity.sInstance.removeDialog(DialogHelper.addFriendProgress);
						CustomToast.makeToast(NaviManager.getInstance().getContext(), "已发送", Toast.LENGTH_SHORT).show();
					}
				}, 1000);
			} else {
				Chat_MainActivity.sInstance.removeDialog(DialogHelper.addFriendProgress);
			}
		} else {
			Chat_MainActivity.sInstance.removeDialog(DialogHelper.addFriendProgress);
		}
	}
	
	/**
	 * Send message silently to friend
	 */
	public void sendSilentlyToFriend() {
		Chat_MainActivity.sExtraParams.put("nickname", nicknameView.getText().toString());
		Chat_MainActivity.sExtraParams.put("mdn", friendUserId.split("\\@")[0]);
		
		EnaviAplication app = (EnaviAplication)NaviManager.getInstance().getContext().getApplicationContext();
		if (app.getChatService() != null) {
			if (!("".equals(friendUserId)) && (friendUserId != null)) {
				app.getChatService().getImClient().setNotifyEnabled(friendUserId, true);
			}
		}
	}
	
	/**
	 * Smsing to the friend, invite the number to add you as a friend
	 */
	public void sendSmsInvite(){
		if((friendMdn != null) && !"".equals(friendMdn)){
			Uri uri = Uri.parse("smsto:");
			// The recipient is filled in only when the number is a key in the contact lookup's
			// phone map; otherwise the SMS app opens with no recipient. The message body is added
			// only when the user's own nickname and number are both known.
			if (isCachedFriend(friendMdn)) {
				uri = Uri.parse("smsto:" + friendMdn);
			}
			Intent shareIntent = new Intent (Intent.ACTION_SENDTO, uri);
			if ((AppState.routeConfig.getNickname() != null) && (AppState.routeConfig.getMdn() != null)) {
				String addupMessage = "好友" + AppState.routeConfig.getNickname() + "请求加你为好友，点击" +
						Chat_MainActivity.sInstance.getString(R.string.chat_addfriend) + " 【示例导航】";
				shareIntent.putExtra ("sms_body", addupMessage);
			}
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			Chat_MainActivity.sInstance.startActivity(shareIntent);
		}else {
			CustomToast.makeToast(Chat_MainActivity.sInstance, "电话号码不能为空！", Toast.LENGTH_LONG).show();
		}
	}
	
	private void sendSmsFallback() {
		// Shows a toast, then builds the payload and runs a ShareUrlTask on a new cached thread
		// pool. smsHandler receives the task's result and opens the SMS screen either way.
		CustomToast.makeToast(Chat_MainActivity.sInstance, "好友不在线，需转到短信添加好友", Toast.LENGTH_SHORT).show();
		
		StringBuilder sb = new StringBuilder();
		String jid = ChatConfig.getCurrentJid();
		// Builds the share payload as fields joined by "|": jid, 7, 添加好友, addfriend, then the
		// current account's name: its nickname, else its number.
		String own = ChatConfig.getAccountInfoWithLocation().getLabelText();
		sb.append(jid).append("|").append("7").append("|").append("添加好友").append("|").append("addfriend")
		.append("|").append(own != null ? own : ChatConfig.getCurrentAccount());
		
		ExecutorService exec = Executors.newCachedThreadPool();
		String url = NaviIntentHandler.buildGroupShareUrl(sb.toString());
		ShareUrlTask task = new ShareUrlTask(NaviManager.getInstance().getMapActivity(), url, smsHandler);
		task.executeOnExecutor(exec);
	}
	
	private Handler smsHandler = new Handler() {  
        @Override
        public void handleMessage(android.os.Message msg) {  
        	StringBuffer sb = new StringBuffer();
        	switch(msg.what) {
        	// MSG_SUCCESS carries the share link as a String. Any other reply still opens the SMS
        	// screen, just without a link.
        	case ShareUrlTask.MSG_SUCCESS:
        		if (msg.obj != null && msg.obj instanceof String) {
					sb.append((String)msg.obj);
        		}
        		break;
        	}
        	// The sender as requests name it: the nickname, else the number.
        	String own = ChatConfig.getAccountInfoWithLocation().getDisplayName();
        	String msg_body = "好友" + (own != null ? own : ChatConfig.getCurrentAccount()) + "请求添加您为好友" + sb.toString() + " 【示例导航】";
         	String friendMdn2 = "";
         	// As in sendSmsInvite, the recipient is filled in only for a number held in the
         	// contact lookup map.
         	if (isCachedFriend(friendMdn)) {
         		friendMdn2 = friendMdn;
         	}
    		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+friendMdn2));
    		intent.putExtra("sms_body", msg_body);
    		NaviManager.getInstance().getMapActivity().startActivity(intent);
        }
	};
	
	public boolean isCachedFriend(String mdn) {
		// Returns true only when the lookup's phone map exists and holds this exact number as a
		// key.
		HashMap cachedFriends = ContactLookup.getInstance().getPhoneNameMap();
		
		if (cachedFriends !=null && cachedFriends.containsKey(mdn)) {
			return true;
		}
		return false;
	}
}
