/*
 * Drives a screen that shares the app with friends by text message. On create it shows a loading
 * panel, locks input with setButton(false) and starts path task 1 to fetch the recommendation
 * text. NHandler then either fills the SMS text view and unlocks input, or shows a failure line
 * with a tappable retry span that restarts the same task. The send button checks that both number
 * fields are non-empty and starts task 2; on success it opens MapActivity and closes this screen.
 * A contact picker reads the device contacts, tracks ticked rows in a shared index list and merges
 * the chosen numbers, comma separated, into the friend-number field.
 */
package com.evleria.enavi.Act;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.base.ActivityHandler;
import com.evleria.base.map.MapActivity;
import com.evleria.NaviManager;
import com.evleria.tools.HttpHelper;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.SingleGearLoadingDialog;
import com.evleria.widget.CustomToast;
import com.evleria.widget.CheckableItem;
import com.evleria.widget.MenuItemAdapter;

import java.net.URLEncoder;
import java.util.ArrayList;

public class ShareFriendsEnavi extends BaseActivity
{
	/**
	 * Sized to the contacts cursor's column count each time the contact list is loaded.
	 */
	String[]                 strstr = null;
	public static final int MSG_GET_NO_RESULT      = 2;              //接口返回无结果
	public static final int MSG_GET_ERROR          = 3;              //连接错误
	public static final int MSG_SEND_NO_RESULT     = 4;              //发送短信接口返回无结果
	public static final int MSG_SEND_ERROR         = 5;              //发送短信接口连接错误
	public static final int MSG_SEND_FAIL          = 8;              //发送短信接口失败
	public static final int MSG_GET_SUCCESS        = 6;              //获取推荐信息成功
	public static final int MSG_SEND_SUCCESS        = 7; 
	/**
	 * Passed as the initial checked flag of every contact row; nothing in this class assigns it,
	 * so rows open unticked.
	 */
	private static   boolean  m_iFriendNum=false; 
	/**
	 * Static so the static MyURLSpan can post the retry task to the same handler that the activity
	 * created.
	 */
	private static Handler m_oHandler          = null;
	/**
	 * Rebuilt by getFriendNumList each time the picker dialog is created; a row's adapter position
	 * is its index here.
	 */
	private static ArrayList<PhoneNumInfo> mContactData  = null;
	private static ArrayList<PhoneNumInfo> mContactData1  = null;
	/**
	 * Entries are adapter positions in tick order, which is also the order the numbers are joined
	 * on confirm.
	 */
	private static ArrayList<Integer> in = null;         //存放所选择的选项
    final private  int DIALOG_CHANGE_FRIEND = 0;
    /**
     * Static so MyURLSpan, which holds no activity fields, can clear the text and show the loader
     * on retry.
     */
    static FrameLayout loadingView = null;
    static TextView tView = null;
    final private   int DIALOG_SENDSMS = 11;
    EditText m_EFriendNum = null;
    EditText m_EUserNum = null;
    /**
     * Collects the comma-joined numbers during one confirm and is reset to the empty string after
     * each confirm.
     */
    String str =null;
	Button mButton = null;
	TextView mBtnChooseContact = null;
	LinearLayout mLlChooseContact = null;
	TextView tip = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ui_share_friends);
		// Created before either task starts, because both tasks report back through this handler.
		m_oHandler = new   NHandler(this);
		m_EUserNum = (EditText) findViewById(R.id.num);
		m_EFriendNum = (EditText) findViewById(R.id.friendnum);
		mButton = (Button) findViewById(R.id.btn_sms);
		// Prefills the user's own number when HttpHelper already holds one.
		if (HttpHelper.mdn !=null && HttpHelper.mdn !="")
        {
			m_EUserNum.setText(HttpHelper.mdn);
        }
		
		
		mButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				
				String sNum = m_EUserNum.getText().toString(); //获取用户输入的用户号码
				// URLEncoder.encode on a non-null string never returns null, and an empty field
				// stays empty, so only the empty check below matters; commas become %2C.
				String sFriendNum =URLEncoder.encode(m_EFriendNum.getText().toString() ); //获取用户输入的好友号码
				// The user number is checked first, so with both fields empty only the "your
				// number" toast appears.
				if(null!=sNum&&!sNum.equals(""))
				{
					if(null!=sFriendNum&&!sFriendNum.equals(""))
				{
					// 发送分享短信
					NaviManager.getInstance().startPathTask(m_oHandler, ShareFriendsEnavi.this,2,sNum,URLEncoder.encode(""),sFriendNum);
				}
					else
					{
				CustomToast.makeToast(ShareFriendsEnavi.this, "好友手机号不能为空", Toast.LENGTH_SHORT).show();
					}
				 }
				else{
					CustomToast.makeToast(ShareFriendsEnavi.this, "您的手机号不能为空", Toast.LENGTH_SHORT).show();
					}
			}
		});
		
		// The label and its surrounding layout both open the picker, giving two tap targets for
		// the same dialog.
		mBtnChooseContact = (TextView) findViewById(R.id.BtnChooseContact);
		mBtnChooseContact.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDialog(DIALOG_CHANGE_FRIEND);
			}
		});
		
		mLlChooseContact = (LinearLayout) findViewById(R.id.LlChooseContact);
		mLlChooseContact.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDialog(DIALOG_CHANGE_FRIEND);
			}
		});
		
		tView = (TextView) findViewById(R.id.SMSContent);
		tView.setGravity(Gravity.CENTER);
		loadingView = (FrameLayout)findViewById(R.id.load);
        // Forces the loading panel to wrap its content so it takes only the room the tip needs.
        ViewGroup.LayoutParams params = loadingView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        loadingView.setLayoutParams(params);
        tip = (TextView)loadingView.findViewById(R.id.tip);
        tip.setText("    正在载入推荐信息...");
        // Input stays locked until MSG_GET_SUCCESS calls setButton(true) with the recommendation
        // text.
        setButton(false);
        // 载入推荐信息
        NaviManager.getInstance().startPathTask(m_oHandler, ShareFriendsEnavi.this,1,null,null,null);
	}

	/**
	 * Uses focusable-in-touch-mode for the text fields rather than disabling them, and only turns
	 * off clicks on the two picker targets.
	 */
	public void setButton(boolean enable)
	{
		m_EUserNum.setFocusableInTouchMode(enable);
		m_EFriendNum.setFocusableInTouchMode(enable);
		mButton.setEnabled(enable);
		mBtnChooseContact.setClickable(enable);
		mLlChooseContact.setClickable(enable);
	}
	
	@Override
	protected Dialog onCreateDialog(int id)	
	{
		Dialog dialog = null;
		switch (id)
		{
		case DIALOG_CHANGE_FRIEND:
		{
			// Contacts are requeried every time the dialog is built; cancel, confirm and back all
			// call removeDialog, so each opening starts fresh.
			getFriendNumList();
            final MenuItemAdapter menuAdapter = new MenuItemAdapter(ShareFriendsEnavi.this,
									android.R.layout.simple_list_item_single_choice);
            // mContactData is null only when the contacts query returned no cursor; an address
            // book with no numbers yields an empty list and an empty picker.
            if(mContactData != null)
            {
            	// ss advances with i, so each item's id equals its list position.
            	int ss = 0;
            	for(int i = 0; i < mContactData.size(); i++)
            	{
            		menuAdapter.addItem(new CheckableItem(ss++, null, mContactData.get(i).m_sName,
							mContactData.get(i).m_sNum, m_iFriendNum, true, Color.BLACK));
            	}
            	in = new ArrayList<Integer>();         //存放所选择的选项
        	    CustomAlertDialog alertDialog =  new CustomAlertDialog(this);
            	alertDialog.setTitle("好友选择");
            	alertDialog.setAdapter(menuAdapter, -1,
    					new DialogInterface.OnClickListener()
    					{
    						public void onClick(DialogInterface dialog, int which)
    						{
    							 // Toggles the row and keeps in in step. Example: tick row 2 then
    							 // row 0 gives [2, 0]; unticking row 2 calls remove with
    							 // indexOf(2), which is 0, removing by position and leaving [0].
    							 if( (((CheckableItem)menuAdapter.getItemAt(which)).isChecked()))
                    	            {
                    	            	((CheckableItem)menuAdapter.getItemAt(which)).setChecked(false);
                    	            	in.remove(in.indexOf(which));          	
                    	            }
                    	            else
                    	            {
                    	            	((CheckableItem)menuAdapter.getItemAt(which)).setChecked(true);
                    	            	if(!in.contains(which))
                    	            	{
                    	            		in.add(which);	
                    	            	}               	
                    	            }	 
    							 menuAdapter.notifyDataSetChanged();
    						}
    					}).setPositiveButtonRes(R.string.ui_cancle,
    		 					new DialogInterface.OnClickListener()
    		 					{
    		 						public void onClick(DialogInterface dialog, int which)
    		 						{
    		 							removeDialog(DIALOG_CHANGE_FRIEND);
    		 						}
    		 					}).setNegativeButtonRes(R.string.ui_center,new DialogInterface.OnClickListener()
           						{
           							public void onClick(DialogInterface dialog, int which)
           							{	
           								           	
           								// Joins the numbers of the ticked rows in tick order.
           								// Example: in = [2, 0] with numbers N2 and N0 gives str
           								// "N2,N0".
           								mContactData1 = new ArrayList<PhoneNumInfo>();
           								for(int i = 0;i < in.size(); i++)
           								   {
           									   if(null != mContactData.get(in.get(i)))
           									   {
           										   mContactData1.add(mContactData.get(in.get(i)));
           										   if(null!=str&&!"".equals(str))
           										   {
           											   str += ","+mContactData1.get(i).m_sNum;
           										   }
           										   else
           										   {
           											   str = mContactData1.get(i).m_sNum;
           										   }

           									   }
           								   }
           								// 未选择任何好友时按空串处理
           								if(null==str)
           								{
           									str = "";
           								}
           								String m_sEFNT = "";
           								
           								   // When the field already has text, the selection is
           								   // merged into it instead of replacing it.
           								   if(null!=m_EFriendNum.getText().toString()&&!"".equals(m_EFriendNum.getText().toString()))
           								   {
           									   String sEFN = m_EFriendNum.getText().toString();
           									   // With several numbers already typed, only selected
           									   // numbers not found in the field text are appended.
           									   // Example: field "A,B", str "B,C" gives split [B,
           									   // C]; B is found and skipped, so m_sEFNT is "C" and
           									   // the field becomes "A,B,C".
           									   if(-1!=sEFN.indexOf(","))
           									   {
           										   if(-1!=str.indexOf(","))
           										   {
           											   String[] split = str.split(",");  
           											   int num = 0;
           											   for(int i = 0; i <split.length-1; i++)
           											   {
           												   num = i;
           												   if(!sEFN.contains(split[num]))
           												   {
           												    m_sEFNT +=split[i]+",";
           												   }
           											   }
           											   if(!sEFN.contains(split[split.length-1]))
        												   m_sEFNT +=split[split.length-1];
           									   }
           									   else 
           									   {
           										   if(!sEFN.contains(str))
           										   {
           										   m_sEFNT +=str; 
           										   }
           									   }
           									  if(m_sEFNT != "")
        									   {
           										 // Avoids a doubled comma when the typed list already
           										 // ends with one.
           										 if(sEFN.endsWith(","))
        									     m_EFriendNum.setText(sEFN+ m_sEFNT);
           										 else
           										 m_EFriendNum.setText(sEFN+","+ m_sEFNT);
        									   }
           								   }
           									 else
           								   {
           										 // With a single typed number, the whole selection is
           										 // appended after a comma without the containment
           										 // check.
           										 m_EFriendNum.setText(sEFN+","+str);  
           								   }            		   
           							      }
           								else
           								{
           								   // An empty field is simply replaced by the joined
           								   // selection.
           								   m_EFriendNum.setText(str);
           								}
           								// Cleared so the next confirm does not append to this
           								// selection.
           								str = "";
           								 removeDialog(DIALOG_CHANGE_FRIEND);       							
           							}
           						})
    						.setOnCancelListener(new DialogInterface.OnCancelListener()
    						{
           							public void onCancel(DialogInterface dialog)
           							{
           								removeDialog(DIALOG_CHANGE_FRIEND);
           							}
    						});
            	dialog = alertDialog;
            	break;
            }
		// With no contact data this case falls through, so the call returns the sending-progress
		// dialog built below.
		CustomToast.makeToast(this, "通讯录为空", Toast.LENGTH_SHORT).show();
		// 无通讯录数据时继续执行下一分支
		}
		
		case DIALOG_SENDSMS:
		{
			SingleGearLoadingDialog alertDialog = new SingleGearLoadingDialog(this);
            alertDialog.setTitleText("提示");
            alertDialog.setMessageText("正在发送...");
			// Backing out of the progress dialog cancels the running path task, if NaviManager
			// still holds one.
			alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dlg)
				{
					if(NaviManager.getInstance().getPathTask()!=null)
					{
						NaviManager.getInstance().getPathTask().cancel();
					}
					
				}
			});
			dialog = alertDialog;
			break;
		}
		
		// Any other id is left to the base activity.
		default:
			dialog =  super.onCreateDialog(id);			
			break;
		}
		
		return dialog;
	}
	
	/**
	 * For each contact, queries its phone rows by CONTACT_ID and adds one PhoneNumInfo per
	 * non-null number, so a contact with two numbers yields two picker rows; each name is prefixed
	 * with a space.
	 */
	private void getFriendNumList()
	{
		 ContentResolver cr = getContentResolver();
		       Cursor phones = cr.query(ContactsContract.Contacts.CONTENT_URI,  null, null, null, null);
		       String gg ="";
		       if (phones != null)
		       {
		    	  strstr = new String[phones.getColumnCount()];
		    	  mContactData = new ArrayList<PhoneNumInfo>();
		          while (phones.moveToNext())
		          {
		             
		          String name = " " + phones.getString(phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
		          gg+=name;
		          String Id = phones.getString(phones.getColumnIndex(ContactsContract.Contacts._ID));
				 
				  // One phone query runs per contact, so the load time grows with the size of the
				  // address book.
				  Cursor phs = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + Id, null, null);
				  while (phs.moveToNext())
				     {
					  PhoneNumInfo pninf = new PhoneNumInfo();
				    String num = phs.getString(phs.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1 ));
				    gg+=":"+num;
					   if(num != null)
					    {
					    	pninf.m_sName = name;
					    	pninf.m_sNum = num;					   
					    	mContactData.add(pninf);
					    }
				     }
				  phs.close();
				  CustomToast.makeToast(this, gg, 1000);
				  
		          }
			      phones.close();
		       }
			     
	}
	/**
	 * Each comma-separated part must contain a '1', and the text from its first '1' to the end
	 * must be 1 followed by ten digits. Example: "+8613812345678" has its first '1' at index 3,
	 * leaving "13812345678", which passes. An empty part between commas is rejected, while
	 * String.split drops trailing empty parts, so a trailing comma passes.
	 */
	private boolean checkNum(String str)
	{
		if(-1 != str.indexOf(",") )
		  {
		    String[] split = str.split(",");
		    for(int i = 0; i <split.length; i++)
			  {
			 if(!split[i].equals("") && split[i] != null)
			    {
			      if(-1!=split[i].indexOf("1")&&(split[i].substring(split[i].indexOf("1"),split[i].length()).matches("^(1)\\d{10}$")))
			        {
			          continue;
			         }
			     else
			          {
			     CustomToast.makeToast(this,"'"+split[i]+"' 不是有效手机号码，请重新输入", Toast.LENGTH_SHORT).show();
			    	 return false;
			          }
			     }
			 else
			     {
				CustomToast.makeToast(this,"手机号前不能含空号，请重新输入", Toast.LENGTH_SHORT).show();
			     return false;
			     }
			  }
		    }
		 else
			 {
			 if(-1==str.indexOf("1")||!(str.substring(str.indexOf("1"),str.length()).matches("^(1)\\d{10}$")))
		     {
		    	 CustomToast.makeToast(this,"'"+str+"' 不是有效手机号码，请重新输入", Toast.LENGTH_SHORT).show();
			    	 return false;
				 }		 
			 }
		    return true;
	}
	
	int index = 0;
	
	/**
	 * Clickable "retry" span: clears the text, shows the loader and reissues task 1 through the
	 * static handler.
	 */
	static class MyURLSpan extends ClickableSpan
	{
		private Activity act;
		MyURLSpan(Activity act)
		{
			this.act = act;
		}
		
		@Override
		public void updateDrawState(TextPaint ds)
		{
			// Draws the link opaque black and underlined instead of the theme's link colour.
			ds.setColor(Color.argb(255, 0, 0, 0));
			ds.setUnderlineText(true);
		}
			
		@Override
		public void onClick(View widget)
		{
		    tView.setText("");
			loadingView.setVisibility(FrameLayout.VISIBLE);
			NaviManager.getInstance().startPathTask(m_oHandler, act,1,null,null,null);
		}
			
	}
	
	/**
	 * One picker row: a display name and a single phone number.
	 */
	class PhoneNumInfo
	{
		String m_sName = null;
		String m_sNum = null;
		
	}
	
	/**
	 * Maps the task result codes onto UI changes for this screen; every message is reported as
	 * handled by returning true.
	 */
	class NHandler extends ActivityHandler
	{
		public NHandler(Activity act)
		{
			this.m_oAct = act;
		}
		
		@Override
		public boolean handleMsg(Message msg)
		{
			// Messages that arrive after the activity starts finishing are dropped, so no view or
			// dialog is touched on a closing screen.
			if(m_oAct != null && !m_oAct.isFinishing())
			{
				switch (msg.what)
				{
				case MSG_GET_NO_RESULT:
				case MSG_GET_ERROR:         //载入出现问题
				{
					loadingView.setVisibility(FrameLayout.GONE);
					// "    载入失败！" is 4 spaces plus 5 characters, so spanStart is 9 and the "重试" span
					// covers 9 to 11.
					int spanStart = "    载入失败！".length();
					String a = "重试";
					int len = a.length();
					int spanEnd = spanStart+len;
					String strFailed = "    载入失败！"+a;
					SpannableString spannable = new SpannableString(strFailed);
					spannable.setSpan(new MyURLSpan(ShareFriendsEnavi.this), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tView.setText(spannable);
					// LinkMovementMethod is what routes taps to the ClickableSpan; returning false
					// from the touch listener leaves the event to it.
					tView.setMovementMethod(LinkMovementMethod.getInstance());
					tView.setOnTouchListener(new View.OnTouchListener()
					{
						@Override
						public boolean onTouch(View v, MotionEvent event)
						{
							return false;
						}
					});
				} break;
				// Both send problems close the progress dialog and show the same network message.
				case MSG_SEND_NO_RESULT:
				case MSG_SEND_ERROR:
				{
					removeDialog(DIALOG_SENDSMS);
					CustomToast.makeToast(ShareFriendsEnavi.this, "网络暂时无法连接，请稍后再试！", Toast.LENGTH_SHORT).show();
				} break;
				// msg.obj carries the recommendation text as a String; it is shown left-aligned
				// and input is unlocked.
				case MSG_GET_SUCCESS:
				{
					String strDesc = (String)msg.obj;
					loadingView.setVisibility(FrameLayout.GONE);
					tView.setGravity(Gravity.LEFT);
					tView.setText(strDesc);
					setButton(true);
				} break;
				// After a successful send the screen opens MapActivity with an "intent" extra and
				// finishes itself.
				case MSG_SEND_SUCCESS:
				{
					removeDialog(DIALOG_SENDSMS);
					CustomToast.makeToast(ShareFriendsEnavi.this, "发送成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(m_oAct, MapActivity.class);
					intent.putExtra("intent", 258); //设置参数
					m_oAct.startActivity(intent);
					m_oAct.finish();
				} break;
				case MSG_SEND_FAIL:                     //发送失败
				{
					removeDialog(DIALOG_SENDSMS);
					CustomToast.makeToast(ShareFriendsEnavi.this, "发送失败！请检查输入的手机号码是否正确。", Toast.LENGTH_SHORT).show();
				} break;
				case 3841:         // 显示发送进度框
				{
					showDialog(DIALOG_SENDSMS);
				} break;
				case 3842:         // 关闭进度框
				{
					removeDialog(DIALOG_SENDSMS);
					loadingView.setVisibility(FrameLayout.GONE);
				} break;
				case 3869:         // 显示载入框
				{
					loadingView.setVisibility(FrameLayout.VISIBLE);
				} break;
				default:
					break;
				}
			}
			return true;
		}
	}
	
	@Override
	protected void saveData()
	{
	}
}
