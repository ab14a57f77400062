/*
 * Shows one group-navigation team in four switchable panels (team info, destination, members,
 * chat) and runs team operations through the GrouperEngine shared by NaviManager. Buttons open
 * confirmation dialogs, and those open engine progress dialogs. Each progress dialog's show
 * listener posts an operation code to mGHandler, which calls the engine and passes it the observer
 * mObOut. The observer turns results, chat lines and destination changes into messages for
 * mHandler or mGMsgHandler, which update views and remove the progress dialogs, so the observer
 * and handlers must exist before the engine is given this activity. Route display and navigation
 * go through NewHandler, which chains TTS, location and data-loading messages and starts loading
 * from the first usable position fix.
 */
package com.evleria.Gnavi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.AppModel;
import com.evleria.base.BaseActivity;
import com.evleria.base.BaseHandler;
import com.evleria.base.map.MapStatus;
import com.evleria.dlg.DialogManager;
import com.evleria.fee.BuyActivity;
import com.evleria.loc.LocModuleInterface;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.NaviEngineDialog;
import com.evleria.navi.VNInterface;
import com.evleria.pubobj.PoiBase;
import com.evleria.tools.NetTool;
import com.evleria.tts.TTSCheckDialog;
import com.evleria.tts.TtsMessageController;
import com.evleria.tts.downcheck.DataDownLoadTTS;
import com.evleria.weibo.WeiboDialog;
import com.evleria.xmpp.Friend;
import com.evleria.xmpp.Team;

import java.util.ArrayList;
import java.util.HashMap;

public class TeamInfoOptionActivity extends BaseActivity{
	/**
	 * Every local dialog id is below 0x400, so onCreateDialog reaches its own switch for them. Ids
	 * of 80 or more (0x101 = 257 upward) are first offered to DialogManager, while 0x30 = 48 skips
	 * it. DIALOG_GET_TEAMEE_F, DIALOG_GET_TEAMEE_S and UPDATE_DESTINATION are used only as handler
	 * message codes; DIALOG_DELETE_TEAM_S and _F serve as both a message code and a dialog id.
	 */
	private static final int DIALOG_MODIFYPWD=0x30;		//修改密码
	private static final int DIALOG_PWDEMPTY_CONFIRM=0x101;  //密码为空提示
	private static final int DIALOG_DELETE_TEAM=0x102;			//删除群组
	private static final int DIALOG_DELETE_TEAM_S=0x103;		//删除群组成功
	private static final int DIALOG_DELETE_TEAM_F=0x104;		//删除群组失败
	private static final int DIALOG_GET_TEAMEE_F = 0x105;		//获得群成员列表失败
	private static final int DIALOG_GET_TEAMEE_S = 0x106;		//获得群成员列表成功
	private static final int DIALOG_SHOW_SETDEST = 0x107;		//设定目的地
	private static final int DIALOG_LEAVETEAM = 0x108;  //退出群组
	private static final int UPDATE_DESTINATION=0x109; //更新目的地
    /**
     * Progress dialog of the running team operation. It is static, so every instance of this
     * activity shares it, and the show listeners hand it to the engine's timer.
     */
    private static ProgressDialog mdlg=null;
	private ImageView teaminfo=null;
	private ImageView dest=null;
	private ImageView companion=null; 
	private ImageView chatImge=null;
	/**
	 * Taken from NaviManager when the instance is constructed; it is the source of the current
	 * team, destination POI, password, member list and chat history read below.
	 */
	private GrouperEngine mGNavi=NaviManager.getInstance().GetGrouperEngine();
    /**
     * New password accepted by the change dialog. mGHandler reads it when sending the change, and
     * OpResObserver stores it on success, so it must be set before GrouperEngine.DIALOG_MODIFYPWD
     * is shown.
     */
    String spwd=null;
    private GrouperEngine.ObserverOut mObOut=null;
    /**
     * Turns result codes from mObOut into view updates on the thread that created it, which is the
     * UI thread because CreateHandler runs inside onCreate.
     */
    private Handler mHandler=null;
    /**
     * Runs team operations that progress dialogs request, plus UPDATE_DESTINATION and code 2, the
     * shared no-network path.
     */
    private Handler mGHandler=null;
    /**
     * Appends incoming chat lines; each message carries its text under the key "msg".
     */
    private Handler mGMsgHandler=null;
    /**
     * Mode used by NewHandler for loading and map status: StatrNavi sets 16 and ShowRouteInfo sets
     * 32. Bit 0x20 selects the route-display branch once loading finishes.
     */
    private int m_iCurStatus = 1;
    private boolean  m_bRoute = false;
    
    /**
     * The order matters here. The observer and handlers are built before SetContext hands mObOut
     * to the engine and before any button can post to them. m_oHandler exists before any
     * navigation button can use it.
     */
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.teaminfoandoption);
        SetTeamInfo();
        //创建observer
        CreateObserber();
        //创建内部handler
        CreateHandler();
         
        // Runs after setContentView, because it looks up the four panels by id.
        SetLayoutHeightAboveBottom();
        
        this.mGNavi.SetContext(this,mObOut);
        this.mGNavi.setInTeam(true);
        //设置身份权限
        SetIdentityTeamInfo();
        
        m_oHandler = new NewHandler(this); //create handler
        
        teaminfo=(ImageView)findViewById(R.id.teaminfo);
        dest=(ImageView)findViewById(R.id.dest);
        companion=(ImageView)findViewById(R.id.companion);
        chatImge=(ImageView)findViewById(R.id.chatimge);
        
        // The "ViewId" extra picks the starting panel. "GNaviTeam" opens the members panel and
        // fetches the list at once; "GNaviDest" opens the destination panel with the owner or
        // member buttons. Any other value leaves the panels as the layout declares them, and no
        // extra opens team info.
        Bundle bundle=this.getIntent().getExtras();
        if(bundle!=null&&bundle.getString("ViewId")!=null){
        	if(bundle.getString("ViewId").equals("GNaviTeam")){
           	    this.showDialog(GrouperEngine.DIALOG_GET_TEAMEELIST);
           	    teaminfo.setBackgroundResource(R.drawable.tab_busplan_bg_up);
        	    this.dest.setBackgroundResource(R.drawable.tab_busplan_bg_up);
        	    chatImge.setBackgroundResource(R.drawable.tab_busplan_bg_up);
        	    this.companion.setBackgroundResource(R.drawable.tab_busplan_bg_down);
        	    this.ChangeViewByiD(R.id.teameeLayout);
        	}else if(bundle.getString("ViewId").equals("GNaviDest")){
        		SetIdentityDest();
        		teaminfo.setBackgroundResource(R.drawable.tab_busplan_bg_up);
        		this.dest.setBackgroundResource(R.drawable.tab_busplan_bg_down);
        		this.companion.setBackgroundResource(R.drawable.tab_busplan_bg_up);
        		chatImge.setBackgroundResource(R.drawable.tab_busplan_bg_up);
        		this.ChangeViewByiD(R.id.DestLayout);
        	}
        }else{  
            this.ChangeViewByiD(R.id.teaminfolayout);
        }
        teaminfo.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        	}
        });
        // Each tab's touch listener switches the panel and highlight on ACTION_DOWN and returns
        // false. The event is therefore not consumed, and the click listener on the same view
        // still runs.
        teaminfo.setOnTouchListener(new View.OnTouchListener(){
        	public boolean onTouch(View v,MotionEvent event){
        		if(event.getAction()==MotionEvent.ACTION_DOWN){
        			teaminfo.setBackgroundResource(R.drawable.tab_busplan_bg_down);
        			dest.setBackgroundResource(R.drawable.tab_busplan_bg_up);
        			companion.setBackgroundResource(R.drawable.tab_busplan_bg_up);
        			chatImge.setBackgroundResource(R.drawable.tab_busplan_bg_up);
        			ChangeViewByiD(R.id.teaminfolayout);
        		}
        		return false;
        	}
        });
        // Every click on this tab re-applies owner or member button visibility from IsTeamOwner.
        dest.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
               SetIdentityDest();
        	}
        });
        dest.setOnTouchListener(new View.OnTouchListener(){
        	public boolean onTouch(View v, MotionEvent event) {
        		if(event.getAction()==MotionEvent.ACTION_DOWN){
        			teaminfo.setBackgroundResource(R.drawable.tab_busplan_bg_up);
        			dest.setBackgroundResource(R.drawable.tab_busplan_bg_down);
        			companion.setBackgroundResource(R.drawable.tab_busplan_bg_up);
        			chatImge.setBackgroundResource(R.drawable.tab_busplan_bg_up);
        			ChangeViewByiD(R.id.DestLayout);
        		}
				return false;
			}
        });
        // Opening the member tab always refetches the list through a progress dialog.
        companion.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		TeamInfoOptionActivity.this.showDialog(GrouperEngine.DIALOG_GET_TEAMEELIST);
        	}
        });
        companion.setOnTouchListener(new View.OnTouchListener(){
        	public boolean onTouch(View v,MotionEvent event){
        		if(event.getAction()==MotionEvent.ACTION_DOWN){
        			teaminfo.setBackgroundResource(R.drawable.tab_busplan_bg_up);
        			dest.setBackgroundResource(R.drawable.tab_busplan_bg_up);
        			chatImge.setBackgroundResource(R.drawable.tab_busplan_bg_up);
        			companion.setBackgroundResource(R.drawable.tab_busplan_bg_down);
        			ChangeViewByiD(R.id.teameeLayout);
        		}
        		return false;
        	}
        });
        chatImge.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        	}
        });
        chatImge.setOnTouchListener(new View.OnTouchListener(){
        	public boolean onTouch(View v,MotionEvent event){
        		if(event.getAction()==MotionEvent.ACTION_DOWN){
        			companion.setBackgroundResource(R.drawable.tab_busplan_bg_up);
        			teaminfo.setBackgroundResource(R.drawable.tab_busplan_bg_up);
        			dest.setBackgroundResource(R.drawable.tab_busplan_bg_up);
        			chatImge.setBackgroundResource(R.drawable.tab_busplan_bg_down);
        			ChangeViewByiD(R.id.chatLayout);
        		}
        		return false;
        	}
        });
        Button mButton;
        mButton = (Button)findViewById(R.id.pwdmodifybutton);
        mButton.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		TeamInfoOptionActivity.this.showDialog(DIALOG_MODIFYPWD);
        	}
        });

        mButton = (Button)findViewById(R.id.deleteTeam);
        mButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TeamInfoOptionActivity.this.showDialog(DIALOG_DELETE_TEAM);	
			}
		});
        // Builds an SMS invitation with the team name and the stored password, or 无 when none is
        // stored. The member-layout button below builds the same text but starts the composer for
        // a result with request code 0.
        mButton = (Button)findViewById(R.id.invitfriends);
        mButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v){
        		 Uri smsToUri = Uri.parse("smsto:");
				 Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri); 
				 String sInfo="群组名："+mGNavi.GetCurTeam().getM_pName()+",密码：";
				 if(mGNavi.getMsTeamPwd()!=null){
					 sInfo+=mGNavi.getMsTeamPwd(); 
				 }else{
					 sInfo+="无";
				 } 				 
				 mIntent.putExtra("sms_body","我正在使用示例导航的群组导航服务，邀你一起加入！"+sInfo);
				 TeamInfoOptionActivity.this.startActivity(mIntent);
			}
		} );
        mButton = (Button)findViewById(R.id.memberinvitfriends);
        mButton.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		Uri smsToUri = Uri.parse("smsto:");
				 Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri); 
				 String sInfo="群组名："+mGNavi.GetCurTeam().getM_pName()+",密码：";
				 if(mGNavi.getMsTeamPwd()!=null){
					 sInfo+=mGNavi.getMsTeamPwd(); 
				 }else{
					 sInfo+="无";
				 } 				 
				 mIntent.putExtra("sms_body","我正在使用示例导航的群组导航服务，邀你一起加入！"+sInfo);
				 TeamInfoOptionActivity.this.startActivityForResult(mIntent,0);
        	}
        });
        mButton = (Button)findViewById(R.id.leaveTeam);
        mButton.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
				TeamInfoOptionActivity.this.showDialog(DIALOG_LEAVETEAM);
			}
        });
        // Empty input is ignored. The sent text is not added to the view here, so the chat view
        // only changes when the observer reports a message.
        mButton = (Button)findViewById(R.id.chatSendButton);
        mButton.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		EditText edit=(EditText)findViewById(R.id.chatinput);
        		String sinfo=edit.getText().toString();
        		if(sinfo!=null&&!sinfo.equals("")){
        			mGNavi.sendMsgToTeam(sinfo,mObOut); 
        			edit.setText("");
        		}
        	}
        });
        this.mGNavi.SetContext(this,mObOut);
        // Restores earlier chat history, joined by newlines with no trailing break; for example
        // ["a: hi", "b: ok"] becomes "a: hi\nb: ok".
        final ArrayList<String> msgList=mGNavi.getMsgList();
        if(msgList!=null&&msgList.size()>0){
        	TextView Msgview=(TextView)findViewById(R.id.chatInfo);
        	String sInfo="";
        	for(int i=0;i<msgList.size();i++){
        		String smsg=msgList.get(i);
        		if(i==0){
        			sInfo+=smsg;
        		}else{
        			sInfo+="\n"+smsg;
        		}
        	}
        	Msgview.setText(sInfo);
        }
        // Runs last because it may post UPDATE_DESTINATION to mGHandler, which exists by this
        // point.
        InitDestScreenItem();
    }
    /**
     * Fills the team-info panel and the title from the team record in map data. A null or empty
     * destination shows 未设置, and the member count is shown as stored rather than recounted.
     */
    void SetTeamInfo(){
    	TextView txtview;
    	txtview=(TextView)findViewById(R.id.textView_teamName);
    	String sInfo=NaviManager.getInstance().GetMapData().getGnaviTeamInfo().getM_pName();
    	txtview.setText("群组名："+sInfo);
    	txtview=(TextView)findViewById(R.id.textView_teamDest);
    	sInfo=NaviManager.getInstance().GetMapData().getGnaviTeamInfo().getM_pDestination();
    	sInfo="目的地："+((sInfo==null||sInfo.equals(""))?"未设置":sInfo);
    	txtview.setText(sInfo);
    	txtview=(TextView)findViewById(R.id.textView_TeamMembers);
    	int nNum=NaviManager.getInstance().GetMapData().getGnaviTeamInfo().getM_iOccupants();
    	txtview.setText("成    员："+nNum+"人");
    	txtview=(TextView)findViewById(R.id.textView_TeamOwner);
    	txtview.setText("创建者："+NaviManager.getInstance().GetMapData().getGnaviTeamInfo().getM_pOwner());
    	txtview=(TextView)findViewById(R.id.title);
    	txtview.setText(NaviManager.getInstance().GetMapData().getGnaviTeamInfo().getM_pName());
    }
    public boolean onTouchEvent(MotionEvent event){
    	return super.onTouchEvent(event);
    }
    public boolean dispatchKeyEvent(KeyEvent event){
	   event.getAction();
       return super.dispatchKeyEvent(event);
   }

    /**
     * Builds the change-password dialog from two masked fields and a hint. OK validates in this
     * order: both fields blank after trimming, then the whole first field against 5 to 20 ASCII
     * letters or digits, then equality with the confirmation. Only when all three pass is spwd set
     * and the engine progress dialog shown. For example, "abc12"/"abc12" passes, "ab1" fails on
     * length and "abc_12" fails on the character set. A single blank field fails the pattern or
     * mismatch test.
     */
    private Dialog showNickDialog(Context mcontext){
    	Dialog dlg;
    	LinearLayout mlayout=new LinearLayout(mcontext);
    	mlayout.setOrientation(LinearLayout.VERTICAL);
    	
    	final EditText mEditText1 = new EditText(mcontext);
    	mEditText1.setHint("新密码");
    	mEditText1.setTransformationMethod(PasswordTransformationMethod.getInstance());
    	mEditText1.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
    	mlayout.addView(mEditText1);
    	final EditText mEditText2 = new EditText(mcontext);
    	mEditText2.setHint("确认新密码");
    	mEditText2.setTransformationMethod(PasswordTransformationMethod.getInstance());
    	mEditText2.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
    	mlayout.addView(mEditText2);
    	TextView mTextView=new TextView(mcontext);
      	mTextView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
      	mTextView.setText("群组密码由5~20个字符组成");
      	mTextView.setTextSize(16);
      	mTextView.setGravity(Gravity.CENTER);
      	mlayout.addView(mTextView);

    	dlg=(new AlertDialog.Builder(mcontext)).setTitle("修改密码").setView(mlayout).setPositiveButton("确定",
    			new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
	             		String spwdnew=mEditText1.getText().toString();
	                    String sConfirm=mEditText2.getText().toString();
	                    if(spwdnew.trim().equals("")&&sConfirm.trim().equals("")){
	                    	Toast.makeText(TeamInfoOptionActivity.this, "群组密码不能为空,请输入5至20个字母或数字", Toast.LENGTH_SHORT).show();
	                    }else if(!spwdnew.matches("[0-9a-zA-Z]{5,20}")){
	                    	Toast.makeText(TeamInfoOptionActivity.this, "密码字符非法,请输入5至20个字母或数字", Toast.LENGTH_SHORT).show();
	                    }else if(!spwdnew.equals(sConfirm)){
	                    	Toast.makeText(TeamInfoOptionActivity.this, "两次输入密码不一致,请重新输入", Toast.LENGTH_SHORT).show();
	                    }else{ 
	                    	spwd=spwdnew;
	                        TeamInfoOptionActivity.this.showDialog(GrouperEngine.DIALOG_MODIFYPWD);
	                    }
                   }
             }).setNegativeButton("取消",
            		  new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int which) {
                        
                     }
             }).create();
       return dlg;
    }
    
    /**
     * The framework's default for this overload calls onCreateDialog(int), so both entry points
     * reach the dispatcher below.
     */
    protected Dialog onCreateDialog(int id,Bundle args){
    	return super.onCreateDialog(id,args);
    }
    
    protected Dialog onCreateDialog(int id) {
		Dialog dlgRes=null;
		// Ranges are tested from the highest down, so each id goes to exactly one module: above
		// 0x8000 to TTS download, 0x901 to 0x8000 to ShowGrouperDialog, 0x801 to 0x900 to weibo,
		// 0x601 to 0x800 to TTS check, 0x501 to 0x600 to the navi engine and 0x401 to 0x500 to
		// location. Everything else falls to the block below.
		if (id > 0x8000) {// TTS
			dlgRes = DataDownLoadTTS.onCreateDialog(this, id);
		}else if(id > 0x900) {// grouper
			dlgRes = ShowGrouperDialog(id);
		} else if (id > 0x800) {// weibo
			dlgRes = WeiboDialog.onCreateDialog(this, id);
		} else if (id > 0x600) {// tts check
			dlgRes = TTSCheckDialog.onCreateDialog(this, m_oHandler, id);
		} else if (id > 0x500) {// navi engine
			dlgRes = NaviEngineDialog.onCreateDialog(this, id);
		} else if (id > 0x400) {// locModule
			dlgRes = LocModuleInterface.onCreateDialog(this, id);
		} else{
			// When DialogManager returns null, the cached entry is removed and this class's switch
			// is tried; an id the switch does not match yields null.
			if(id>=80){
			    dlgRes = DialogManager.onCreateDialog(this, m_oHandler, id);
			    if (dlgRes != null) return dlgRes;
			    removeDialog(id);
			}
		    switch (id) {
				case DIALOG_MODIFYPWD:
			    	dlgRes=this.showNickDialog(this);
					break;
				// Confirming starts the password change with whatever spwd currently holds.
				case DIALOG_PWDEMPTY_CONFIRM:
					 TextView txtview=new TextView(this);
					 txtview.setText("请确认是否要删除该群组密码.");
					 dlgRes=(new AlertDialog.Builder(this)).setTitle("提示").setView(txtview).setPositiveButton("确定",
								new DialogInterface.OnClickListener(){
			                         public void onClick(DialogInterface dialog, int which) {
					    	               TeamInfoOptionActivity.this.showDialog(GrouperEngine.DIALOG_MODIFYPWD);
				                     }
			                    }
			                 ).setNegativeButton("取消",
					                 new DialogInterface.OnClickListener() {
			                         public void onClick(DialogInterface dialog, int which) {
				                  }
					              }
			                 ).create();
					 break;
				// Deleting takes two steps: this confirmation only opens the engine progress
				// dialog, and that dialog's show listener sends the terminate request.
				case DIALOG_DELETE_TEAM:
					txtview=new TextView(this);
					txtview.setText("如果删除群组，群组内所有成员都将被迫退出，仍然要删除？");
					 dlgRes=(new AlertDialog.Builder(this)).setTitle("提示").setView(txtview).setPositiveButton("确定",
								new DialogInterface.OnClickListener(){
					               public void onClick(DialogInterface dialog, int which) {
			                	      TeamInfoOptionActivity.this.showDialog(GrouperEngine.DIALOG_DELETE_TEAM);
		                          }
		                        }
						       ).setNegativeButton("取消",
				                    new DialogInterface.OnClickListener() {
		                             public void onClick(DialogInterface dialog, int which) {
		                             }
			                        }
					        ).create();
				    break;
				// OK reports result 268 to the caller before finishing. Cancelling, for example
				// with back, finishes without setting a result.
				case DIALOG_DELETE_TEAM_S:
					TextView dtsview=new TextView(this);
					dtsview.setText("群组删除成功");
					dlgRes=(new AlertDialog.Builder(this)).setTitle("提示").setView(dtsview).setPositiveButton("确定",
							new DialogInterface.OnClickListener(){
                             public void onClick(DialogInterface dialog, int which) {
                            	 setResult(268);
                            	 TeamInfoOptionActivity.this.finish();
                             }
                          }).setOnCancelListener(new DialogInterface.OnCancelListener(){
                            	 public void onCancel(DialogInterface dialog){
                            		 TeamInfoOptionActivity.this.finish();
                            	 }
                          }).create();
				    break;
				// On failure, either OK or cancel closes the whole screen without a result code.
				case DIALOG_DELETE_TEAM_F:
					TextView dtfview=new TextView(this);
					dtfview.setText("群组删除失败");
					dlgRes=(new AlertDialog.Builder(this)).setTitle("提示").setView(dtfview).setPositiveButton("确定",
                             new DialogInterface.OnClickListener() {
                             public void onClick(DialogInterface dialog, int which) {
                            	 TeamInfoOptionActivity.this.finish();
                             }
                           }).setOnCancelListener(new DialogInterface.OnCancelListener(){
                            	 public void onCancel(DialogInterface dialog){
                            		 TeamInfoOptionActivity.this.finish();
                              }
                          }).create();
				    break;
				case DIALOG_SHOW_SETDEST:
					dlgRes = ShowSetDestDlg();
					break;
				// Leaving needs no progress dialog: mGHandler calls the engine directly and closes
				// the screen.
				case DIALOG_LEAVETEAM:   //退出群组
			    	  dlgRes=(new AlertDialog.Builder(this)).setTitle("提示").
					         setMessage("退出群组？").setPositiveButton("确定",
							 new DialogInterface.OnClickListener() {
			                          public void onClick(DialogInterface dialog, int which) {
			                             mGHandler.sendEmptyMessage(GrouperEngine.GROUPER_OPT_LEAVETEAM);
	                     	          }
	                         }).setNegativeButton("取消",
                                  new DialogInterface.OnClickListener() {
	                                  public void onClick(DialogInterface dialog, int which) {
		                              }
	                         }).create();
			         break;
			}
		}
		return dlgRes;
	}

	/**
	 * Builds the observer passed to every engine call. It never touches views itself; it only
	 * turns callbacks into handler messages, so views change on the handlers' thread.
	 */
	public void CreateObserber(){
		mObOut=new GrouperEngine.ObserverOut(){
			// Chat addressed to any other team is dropped, and a matching one becomes a "sender:
			// text" line. Every message returns true.
			public boolean MsgObserver(String msg, Team team, Friend friend) {
				if (team.equals(mGNavi.GetCurTeam())) {
					String sName=friend.getM_pName();
					Message Msg=new Message();
					Bundle bundle=new Bundle();
					bundle.putString("msg",sName+": "+msg);
					Msg.setData(bundle);
					mGMsgHandler.sendMessage(Msg);
				}
				return true;
			}
			@Override
			public boolean OpResObserver(int opcode, int rescode, Object obj)
			{
				// Every operation result stops the engine's timeout timer first, whatever its
				// opcode. Success codes differ: 19 for a password change, 1 for deleting the team
				// and for the member list.
				NaviManager.getInstance().GetGrouperEngine().GroupTimerCancel();
				switch(opcode) {
					case GrouperEngine.GROUPER_OPT_TEAMPWD_MODIFY:	            //修改密码
						// The new password is stored on the engine only after the change reports
						// 19.
						if(rescode==19){
							mGNavi.setMsTeamPwd(spwd);
							mHandler.sendEmptyMessage(19);	
						}else{
							mHandler.sendEmptyMessage(GrouperEngine.ERROR_TEAMPWD_MODIFY);
						}
						break;
					case GrouperEngine.GROUPER_OPT_TERMINATETEAM:		//删除群组
						if(rescode==1){
							mHandler.sendEmptyMessage(DIALOG_DELETE_TEAM_S);
						}else{
							mHandler.sendEmptyMessage(DIALOG_DELETE_TEAM_F);
						}
						break;
					case GrouperEngine.GROUPER_OPT_TEAMEELIST:	//获得群组成员列表
						if(rescode==1){
							mHandler.sendEmptyMessage(DIALOG_GET_TEAMEE_S);
						}else{
							mHandler.sendEmptyMessage(DIALOG_GET_TEAMEE_F);
						}
						break;
					default:break;
				}
				return false;
			}
			// Only change code 10 is forwarded. The UI then reads the new POI from the engine
			// rather than from this callback.
			public boolean DataObserver(int changeCode, Team team, Friend friend) {
				switch(changeCode) {
				case 10:	//目的地已更改
					mHandler.sendEmptyMessage(10);
					break;
				default:break;
				}
				return false;
			}
		};
	}
	private void CreateHandler(){
		 // Appends one line to the chat text, then scrolls to the bottom. The scroll is posted as
		 // a runnable so it runs after this message returns and the longer text can be measured
		 // first.
		 mGMsgHandler=new Handler(){
				public void handleMessage(Message msg){
					String sInfo=msg.getData().getString("msg");
					final TextView chatText=(TextView)findViewById(R.id.chatInfo);
					String sChatView=chatText.getText().toString();
					sChatView+="\n"+sInfo;
					chatText.setText(sChatView);
					chatText.postInvalidate();
					final ScrollView mSV=(ScrollView)findViewById(R.id.chatScrollView);
					mSV.post(new Runnable(){
						public void run(){
							mSV.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
					super.handleMessage(msg);
				}
			};
			// Each result branch except code 10 first removes the engine progress dialogs through
			// DeleteDialog.
			mHandler=new Handler(){
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 10:        //目的地已更改
						// Expects the engine to hold a destination POI when code 10 arrives. The
						// name is copied both to the destination panel and to the team-info line.
						String sName=mGNavi.getmDestPoi().name;
						Button mButton=(Button)findViewById(R.id.destmodify_button);
						mButton.setText("更改目的地");
						mButton.postInvalidate();
						TextView mtextview=(TextView)findViewById(R.id.destname_text);
						mtextview.setText(sName);
						mtextview.postInvalidate();
						mtextview=(TextView)findViewById(R.id.textView_teamDest);
				    	mtextview.setText("目的地："+sName);
				    	mtextview.postInvalidate();
				    	FrameLayout mFlayout=(FrameLayout)findViewById(R.id.FramechangeLayout);
						mFlayout.postInvalidate();
						break;
					case 19:  //密码修改成功
						DeleteDialog();
						Toast.makeText(TeamInfoOptionActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
						break;
					// Shown after the progress dialog is removed; its OK button returns 268 and
					// closes the screen.
					case DIALOG_DELETE_TEAM_S:		 
						DeleteDialog();
						showDialog(msg.what);
						break;
					case DIALOG_DELETE_TEAM_F:
						DeleteDialog();
						showDialog(msg.what);
						break;
					case DIALOG_GET_TEAMEE_F:
						DeleteDialog();
						Toast.makeText(TeamInfoOptionActivity.this, "获取成员列表失败。", Toast.LENGTH_SHORT).show();
						break;
					case DIALOG_GET_TEAMEE_S:
						DeleteDialog();
						SetTeameeListView();
						break;
					case GrouperEngine.ERROR_TEAMPWD_MODIFY:  //密码修改失败
						DeleteDialog();
						Toast.makeText(TeamInfoOptionActivity.this, "密码修改失败", Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				}
			};
			// Runs on the UI thread's queue once a progress dialog is showing. Code 2 removes any
			// progress dialog and shows the no-network toast.
			this.mGHandler=new Handler(){
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 2: //网络不可用
						DeleteDialog();
						Toast.makeText(TeamInfoOptionActivity.this, "网络不可用，请稍后再试。", Toast.LENGTH_SHORT).show();
						break;
					case GrouperEngine.GROUPER_OPT_TEAMPWD_MODIFY:
						Team mCurTeam=mGNavi.GetCurTeam();
						mGNavi.changeTeamPwd(mCurTeam,spwd, mObOut);
						break;
					case GrouperEngine.GROUPER_OPT_TERMINATETEAM:
						mCurTeam=mGNavi.GetCurTeam();
						mGNavi.terminateTeam(mCurTeam, mObOut);
						break;
					// With no current team, the message does nothing.
					case GrouperEngine.GROUPER_OPT_LEAVETEAM:
						 mCurTeam=mGNavi.GetCurTeam(); 
						 if(mCurTeam!=null){
							 mGNavi.leaveTeam();
							 mGNavi.setInTeam(false);
							 setResult(268);
							 finish();
						 }
						break;
					// Sends the engine's destination POI from a new thread so the network check
					// and request stay off the UI thread. Without a network, code 2 is posted back
					// to this handler.
					case UPDATE_DESTINATION:
						new Thread(){
						  public void run(){
							 PoiBase poi=mGNavi.getmDestPoi();
						     if(!NetTool.isNetworkAvailable(TeamInfoOptionActivity.this)){
				                 mGHandler.sendEmptyMessage(2);
				             }else{
                                 mGNavi.setTeamDestination(poi.x, poi.y,poi.name);
				             }
						  }
						}.start();
						break;
					case GrouperEngine.GROUPER_OPT_TEAMEELIST:
						mCurTeam=mGNavi.GetCurTeam();
						mGNavi.getTeameeList(mCurTeam, mObOut);
						break;
					default:
						break;
					}
				}
			};
	}
	/**
	 * Back always reports 268 and finishes, instead of the default behaviour.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	       boolean ret;
	       if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	   this.setResult(268);
	    	   this.finish();
	    	   ret=false;
	       }else
               ret=super.onKeyDown(keyCode, event);
	       return ret;
	}
	/**
	 * Shows exactly the panel whose id is passed and hides the other three, colouring its tab
	 * label white and the rest black. An id that matches none of the four hides them all.
	 */
	private void ChangeViewByiD(int nid){
    	if(nid==R.id.teameeLayout){
    		 TextView textview=(TextView)findViewById(R.id.companiontext);
    		 textview.setTextColor(Color.WHITE);
    		 LinearLayout layout=(LinearLayout)findViewById(R.id.teameeLayout);
    		 layout.setVisibility(LinearLayout.VISIBLE);
    	}else{
    		 TextView textview=(TextView)findViewById(R.id.companiontext);
    		 textview.setTextColor(Color.BLACK);
    		 LinearLayout layout=(LinearLayout)findViewById(R.id.teameeLayout);
    		 layout.setVisibility(LinearLayout.INVISIBLE);
     	}
    	if(nid==R.id.teaminfolayout){
    		 TextView textview=(TextView)findViewById(R.id.teaminfotext);
    		 textview.setTextColor(Color.WHITE);
    		 LinearLayout layout=(LinearLayout)findViewById(R.id.teaminfolayout);
    		 layout.setVisibility(LinearLayout.VISIBLE);
    	}else{
    		 TextView textview=(TextView)findViewById(R.id.teaminfotext);
    		 textview.setTextColor(Color.BLACK);
    		 LinearLayout layout=(LinearLayout)findViewById(R.id.teaminfolayout);
    		 layout.setVisibility(LinearLayout.INVISIBLE);
     	}
         if(nid==R.id.DestLayout){
        	 TextView textview=(TextView)findViewById(R.id.destext);
   		     textview.setTextColor(Color.WHITE);
   		     RelativeLayout Rlayout=(RelativeLayout)findViewById(R.id.DestLayout);
   		     Rlayout.setVisibility(LinearLayout.VISIBLE);
    	}else{
    		 TextView textview=(TextView)findViewById(R.id.destext);
    		 textview.setTextColor(Color.BLACK);
    		 RelativeLayout Rlayout=(RelativeLayout)findViewById(R.id.DestLayout);
    		 Rlayout.setVisibility(LinearLayout.INVISIBLE);
         }
         if(nid==R.id.chatLayout){
        	 TextView textview=(TextView)findViewById(R.id.chattext);
    		 textview.setTextColor(Color.WHITE);
    		 RelativeLayout Rlayout=(RelativeLayout)findViewById(R.id.chatLayout);
    		 Rlayout.setVisibility(LinearLayout.VISIBLE);
    	 }else{
    		 TextView textview=(TextView)findViewById(R.id.chattext);
    		 textview.setTextColor(Color.BLACK);
    		 RelativeLayout Rlayout=(RelativeLayout)findViewById(R.id.chatLayout);
    		 Rlayout.setVisibility(LinearLayout.INVISIBLE);
         }
         FrameLayout mFlayout=(FrameLayout)findViewById(R.id.FramechangeLayout);
    	 mFlayout.postInvalidate();
    }
	/**
	 * Rebuilds the member list from the engine, keeping only online members. data and SaveList are
	 * filled in the same order, so a list position is also an index into the member list stored in
	 * map data; the click handler relies on this through SetGnaviMemberIndex. When the engine
	 * returns null, a toast is shown but the click listener is still attached.
	 */
	private void SetTeameeListView(){
        final ListView listView=(ListView)findViewById(R.id.TeamListView);
    	if(listView!=null){
    		ArrayList<Friend> teameelist=mGNavi.getmTeameelist();
    		if(teameelist!=null){
  			  ArrayList<HashMap<String,Object>> data=new ArrayList<HashMap<String,Object>>();
  			  ArrayList<Friend> SaveList = new ArrayList<Friend>();
  			  for(int i=0;i<teameelist.size();i++){
  				  Friend friend=teameelist.get(i);
  				  if(friend.isM_bOnline()){
	  				  HashMap<String,Object> map=new HashMap<String,Object>();
		  			  map.put("friend", friend);
		  			  data.add(map);
		  			  SaveList.add(friend);
  				  }
  			  }
  			  NaviManager.getInstance().GetMapData().SetGnaviMember(SaveList);
  			  if(teameelist!=null){
  				 TeameeListAdapter adapter=new TeameeListAdapter(TeamInfoOptionActivity.this);
   				 adapter.SetMySelfName(mGNavi.getMyName());
   				 adapter.SetData(data);
   				 adapter.notifyDataSetChanged();
   				 adapter.notifyDataSetInvalidated();
		   	  	 listView.setAdapter(adapter);
  			  }
    		}else{
    			Toast.makeText(TeamInfoOptionActivity.this, "获取群组列表失败", Toast.LENGTH_SHORT).show();
    		}
    		// Tapping a member clears status bit 16384, sets 65536 and sends panel message 5 to
    		// the map activity. It then centres the map on the member and closes with 269 if the
    		// name is the user's own, or 270 otherwise. A null friend entry still applies the
    		// status changes but keeps the screen open.
    		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Log.d("ding","xx");
					MapStatus.RemoveMapStatus(16384);
					MapStatus.AddMapStatus(65536);
				    NaviManager.getInstance().getMapActivity().sendPanelMessage(5);
			        HashMap<String, Object> mapItem = (HashMap<String, Object>) parent.getItemAtPosition(position);
		            NaviManager.getInstance().GetMapData().SetGnaviMemberIndex(position);
		            Friend friend=(Friend)mapItem.get("friend");
		            if(friend!=null){
		            	HelloMap map=NaviManager.getInstance().getMap();
		            	//将地图移动到当前好友地图中心
		            	map.setCenter(friend.getM_iLon(), friend.getM_iLat());
		            	if(mGNavi.getMyName().equals(friend.getM_pName()))
		            	   setResult(269);
		            	else
		            	   setResult(270);
		            	TeamInfoOptionActivity.this.finish(); 
		            }
				}	
    		});
    	}
    }
	/**
	 * Sets the destination panel from the engine's POI and wires its buttons. The owner and member
	 * layouts each have their own route and navigation buttons, which call the same methods.
	 */
	public void InitDestScreenItem(){
		Button mButton;
		TextView mtextview;
		mButton=(Button)findViewById(R.id.destmodify_button);
		mtextview=(TextView)findViewById(R.id.destname_text);
		PoiBase destPoi=mGNavi.getmDestPoi();
		if(destPoi==null){
			mButton.setText("设置目的地");
		}else{
			mtextview.setText(destPoi.name);
			mButton.setText("更改目的地");
		}
		mButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
			    // The dialog is removed first, so each press rebuilds it instead of reusing the
			    // cached instance.
			    removeDialog(DIALOG_SHOW_SETDEST);
				TeamInfoOptionActivity.this.showDialog(DIALOG_SHOW_SETDEST);
			}
		});
		mButton=(Button)findViewById(R.id.showroute_button);
		mButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				ShowRouteInfo();	
			}
		});
		mButton=(Button)findViewById(R.id.startnavi_button);
		mButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				StatrNavi();
			}
		});
		
		mButton=(Button)findViewById(R.id.showroute_member);
		mButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ShowRouteInfo();	
			}
		});
		mButton=(Button)findViewById(R.id.startnavi_member);
		mButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				StatrNavi();
			}
		});
		
		// Handles the return from picking on the map, where option 3 of ShowSetDestDlg stored this
		// class name as a marker before closing. With a POI present, the name is shown, sent to
		// the team through UPDATE_DESTINATION and the marker cleared, so the update happens once.
		// Without a POI the marker stays.
		if(NaviManager.getInstance().GetMapData().getSetDestClassName().equals("TeamInfoOptionActivity")){
			PoiBase poi=mGNavi.getmDestPoi();
			if(poi!=null){
				String sName=poi.name;
				mtextview.setText(sName);
				mtextview=(TextView)findViewById(R.id.textView_teamDest);
		    	mtextview.setText("目的地："+sName);
		    	mGHandler.sendEmptyMessage(UPDATE_DESTINATION);
	            NaviManager.getInstance().GetMapData().setSetDestClassName("");
			}
		}
	}
	/**
	 * Offers four ways to choose a destination. Keyword search, favourites and history are handled
	 * by GrouperEngine helpers, the boolean selecting favourites or history. Picking on the map
	 * closes this screen with result 261 and leaves the marker that InitDestScreenItem reads.
	 */
	public AlertDialog ShowSetDestDlg(){
		 String[] items = new String[] { "关键字搜索","从收藏夹中选择","从历史记录中选择","在地图上点选" };
		 AlertDialog alert = new AlertDialog.Builder(TeamInfoOptionActivity.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("设置目的地").setItems(items,new DialogInterface.OnClickListener(){
					     public void onClick(DialogInterface dialog, int which) {
					         switch(which){
						         case 0:
							        GrouperEngine.searchPoi(TeamInfoOptionActivity.this);
							        break;
						         case 1:
						             GrouperEngine.setPositionByCol(TeamInfoOptionActivity.this,true);
						             break;
						         case 2:
						              GrouperEngine.setPositionByCol(TeamInfoOptionActivity.this,false);
						             break;
						         case 3:
						             NaviManager.getInstance().GetMapData().setSetDestClassName("TeamInfoOptionActivity");
						             Intent intent=new Intent();
						             setResult(261,intent);
						             finish();
						             break;
					         }
					      }
					}).setNegativeButton("取消", 
								new DialogInterface.OnClickListener(){
					             public void onClick(DialogInterface dialog, int which){
					            	 
					              }
					}).create();
		 return alert;
	}
	/**
	 * Builds the engine progress dialog for nId; cancel and dismiss both stop the engine timer.
	 * For the three handled ids, the show listener starts the timer with this dialog and then
	 * posts the matching operation, so a request is sent only once the dialog is visible. The
	 * delete path skips the network check, and any other id gets no show listener and starts
	 * nothing.
	 */
	private ProgressDialog ShowGrouperDialog(int nId){
		 removeDialog(nId);
		 mdlg=GrouperEngine.ProcessDlgShow(nId, this);
         mdlg.setOnCancelListener(new DialogInterface.OnCancelListener(){
	      	   public void onCancel(DialogInterface dialog) {
	      		   NaviManager.getInstance().GetGrouperEngine().GroupTimerCancel();
	      	   }
	     });
	     mdlg.setOnDismissListener(new DialogInterface.OnDismissListener(){
             public void onDismiss(DialogInterface dialog) {
                  NaviManager.getInstance().GetGrouperEngine().GroupTimerCancel();
             }
	     });
         switch(nId){
             case GrouperEngine.DIALOG_MODIFYPWD:	//修改密码
            	 mdlg.setOnShowListener(new DialogInterface.OnShowListener(){
		        	public void onShow(DialogInterface dialog) {
		        		 NaviManager.getInstance().GetGrouperEngine().GroupTimerCreate(mdlg);
		        		 if(!NetTool.isNetworkAvailable(TeamInfoOptionActivity.this)){
		                     mGHandler.sendEmptyMessage(2);
		                 }else{
		                	 mGHandler.sendEmptyMessage(GrouperEngine.GROUPER_OPT_TEAMPWD_MODIFY);
		                 }
		        	}
		        });
	  		    break;
             case GrouperEngine.DIALOG_DELETE_TEAM:	//删除群组
            	mdlg.setOnShowListener(new DialogInterface.OnShowListener(){
                 	public void onShow(DialogInterface dialog) {
                 		 NaviManager.getInstance().GetGrouperEngine().GroupTimerCreate(mdlg);
                 		 mGHandler.sendEmptyMessage(GrouperEngine.GROUPER_OPT_TERMINATETEAM);
                 		
                 	}
                 });
		         break;
             case GrouperEngine.DIALOG_GET_TEAMEELIST:	//获取群组成员列表
            	mdlg.setOnShowListener(new DialogInterface.OnShowListener(){
             	    public void onShow(DialogInterface dialog) {
             		     NaviManager.getInstance().GetGrouperEngine().GroupTimerCreate(mdlg);
                   	     if(!NetTool.isNetworkAvailable(TeamInfoOptionActivity.this)){
        	                 mGHandler.sendEmptyMessage(2);
	                     }else{
                		     mGHandler.sendEmptyMessage(GrouperEngine.GROUPER_OPT_TEAMEELIST);
                 	     }
             		}
		    	});
             	break;
		}
		 return mdlg;
	}
	/**
	 * Results without an Intent are only passed to the superclass. Result 259 with a serializable
	 * "poi" sets the destination, posts UPDATE_DESTINATION and returns early, skipping the
	 * superclass call; 259 without one only refreshes the destination buttons. Result 8204 for
	 * request 8209 rechecks TTS sound.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if(data!=null){
		   Bundle bundle=data.getExtras();
		   switch(resultCode){
			   case 259:
		           if(bundle!=null && bundle.containsKey("poi")){
			           PoiBase poi=(PoiBase)bundle.getSerializable("poi");
			           if(poi!=null){
			              this.mGNavi.setmDestPoi(poi);
			              this.mGHandler.sendEmptyMessage(UPDATE_DESTINATION);
			              return;
			           }
	               }
	               SetIdentityDest();
	               break;
		       case 8204:
			       if (requestCode == 8209) {
	         	      // 购买完成后进行TTS声音检查
	        		   NaviManager.getInstance().getTtsEngine().checkSound(NaviManager.getInstance().resolveTtsPath(), NaviManager.getInstance().getTtsResourceName());
	      	       }
			       break;
			   default:
			       break;
			   }
	     }
		 super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Handles TTS outcome codes for NewHandler and returns false for any other code, so the caller
	 * falls through to its own switch. Code 1538 is consumed with no action.
	 */
	public boolean handlerTTSMsg(Message msg, Activity act) {
		boolean bRet = true;

		switch (msg.what) {
		case 1538:

			break;

		case 1539:
		case 1540: {
			// When not navigating and the map status has bit 0x10 or 0x80, the screen closes with
			// 258, clearing bit 0x20 first if set; for example, status 0x30 clears 32 and closes.
			// Otherwise positioning starts, and its fixes go to NewHandler.
			int nMapStatus = MapStatus.GetMapStatus();
			if (!NaviManager.getInstance().GetMapData().getIsNavi()
					&& ((nMapStatus & 0x10) != 0 || (nMapStatus & 0x80) != 0)) {
	           if((nMapStatus & 0x20) > 0) {
		            MapStatus.RemoveMapStatus(32);
	           }
				act.removeDialog(256);
				act.setResult(258);
				act.finish();
			} else {
				NaviManager.getInstance().getLocModule().setHandler(m_oHandler);
				NaviManager.getInstance().getLocModule().StartAGPS();

				LocModuleInterface locIntf = NaviManager.getInstance().getLocModule();

				// 定位超时设置(秒)
				int i = (Integer) m_App.getIntSettings().get(26);
				locIntf.SetOverTime((new long[]{30L, 60L, 120L, 180L})[i] * 1000L);
			}
		}
		break;

		default:
			bRet = false;
			break;
		}

		return bRet;
	}
	@Override
	public void onResume() {
		// Re-binds the engine to this activity and observer each time the screen returns to the
		// front.
		mGNavi.SetContext(this, this.mObOut);
		super.onResume();
	}
	/**
	 * The owner sees the owner layout with the member layout hidden, and members see the reverse;
	 * INVISIBLE keeps both in the layout.
	 */
	private void SetIdentityTeamInfo(){
		LinearLayout layoutOwner=(LinearLayout)this.findViewById(R.id.layout_owner);
		LinearLayout layoutMember=(LinearLayout)this.findViewById(R.id.layout_member);
		if(this.mGNavi.IsTeamOwner()){
			layoutMember.setVisibility(LinearLayout.INVISIBLE);
			layoutOwner.setVisibility(LinearLayout.VISIBLE);
			return ;
		}
		layoutMember.setVisibility(LinearLayout.VISIBLE);
		layoutOwner.setVisibility(LinearLayout.INVISIBLE);
	}
	private void SetIdentityDest(){
		LinearLayout layoutdestbtnOwner=(LinearLayout)this.findViewById(R.id.layout_destbtn_owner);
		LinearLayout layoutdestbtnMember=(LinearLayout)this.findViewById(R.id.layout_destbtn_member);
		if(this.mGNavi.IsTeamOwner()){
			layoutdestbtnOwner.setVisibility(LinearLayout.VISIBLE);
			layoutdestbtnMember.setVisibility(LinearLayout.INVISIBLE);
			return ;
		}
		layoutdestbtnOwner.setVisibility(LinearLayout.INVISIBLE);
		layoutdestbtnMember.setVisibility(LinearLayout.VISIBLE);
	}
	/**
	 * Message handler for navigation work. Handlers are tried in a fixed order and the first to
	 * claim a message wins: TTS download, location, navigation data, TTS dialogs, handlerTTSMsg,
	 * then the switch below. The return value says whether the message was handled.
	 */
	class NewHandler extends BaseHandler {
		public NewHandler(Activity act) {
			m_oAct = act;
		}

		public boolean handleMsg(Message msg) {
			boolean bRet = false;

			if (DataDownLoadTTS.handleMsg(msg, m_oAct)) {
				bRet = true;
			} else if (LocModuleInterface.handleMessagePos(msg, m_oAct)) {
	            // 定位模块消息
				bRet = true;
			} else if (VNInterface.handleMessageGetData(msg, m_oAct, NaviManager
					.getInstance().getNaviInterface())) {
				// 语音导航提取数据发送过来的的消息处理
				if (msg.what == 1280
						&& msg.arg1 == 1) {
					// After navigation data loads (1280 with arg1 1), the map takes the requested
					// mode. Route mode 32 has bit 0x20, so it adds the route line, resets the
					// route book and shows dialog 256; mode 16 only clears the navigating flag.
					// Any other navigation-data message is consumed with no further action.
					MapStatus.SetMapStatus(m_iCurStatus);

					if ((m_iCurStatus & 0x20) > 0) {
						NaviManager.getInstance().GetMapAddons().AddNaviTXTLine();
						NaviManager.getInstance().GetMapData()
								.ReSetResultRouteBook();
						TeamInfoOptionActivity.this.showDialog(256);
					} else {
						NaviManager.getInstance().GetMapData().setIsNavi(false);
					}
				}
                bRet = true;
			} else if (TtsMessageController.dispatchDialog(msg, m_oAct)) {
				bRet = true;
			} else if (handlerTTSMsg(msg, m_oAct)) {
				bRet = true;
			} else {
				switch (msg.what) {
				case 1025: // 定位结果
				case 1026:
				case 1027:
				case 1028:
					// m_bRoute lets just one fix start loading per StatrNavi or ShowRouteInfo, which
					// reset it to false. Later position messages are consumed and ignored.
					if (m_bRoute) {
						bRet = true;
						return bRet;
					}

					// Only a fix with positive latitude and longitude starts loading. Any other
					// position message is still consumed, leaving m_bRoute false so a later fix
					// can try.
					Location oGPS = null;
					if (msg.obj != null)
						oGPS = (Location) msg.obj;
					if (oGPS != null && oGPS.getLatitude() > 0
							&& oGPS.getLongitude() > 0) {
						m_bRoute = true;
						int nAngle = (int) oGPS.getSpeed();

						MapCoordinate FixedPosition = new MapCoordinate();
						FixedPosition.x = (int) oGPS.getLongitude();
						FixedPosition.y = (int) oGPS.getLatitude();
						long lTime = oGPS.getTime();
						double altitude = oGPS.getAltitude();
						// The same fix becomes both the GPS point and the route start. The end
						// point was set earlier by StatrNavi or ShowRouteInfo from the destination
						// POI.
						NaviManager.getInstance().GetMapData().SetGPSPoint(FixedPosition);
						// 设置当前定位坐标
						NaviManager.getInstance().GetMapData().SetStartPoint(FixedPosition);
						// Dialog 1106 is removed and 1281 shown before loading starts with the
						// current mode.
						removeDialog(1106);
						TeamInfoOptionActivity.this.showDialog(1281);
						// 设置Handler
						NaviManager.getInstance().getNaviInterface().setNavi_Handler(
								m_oHandler);
						// 设置引擎的配置参数
						NaviManager.getInstance().configureNavi(0);
						// 加载导航数据
						NaviManager.getInstance().getNaviInterface()
								.VNInterfaceLoadNaviData(m_iCurStatus,
										FixedPosition,
										NaviManager.getInstance().GetMapData().GetEndPoint());
						// AppFee模块设置消息处理专柜
						if (AppModel.getCurAppFeeVersionType().equals("201")) {
							NaviManager.getInstance().getAppFeeModule().setHandler(m_oHandler);
						}
					}
					bRet = true;
					break;

				// 8196 carries an Integer code, and only 8209 rechecks TTS sound. 8197 opens the
				// purchase screen with obj as the request code; its result returns through
				// onActivityResult.
				case 8196:
					int nPara1 = (Integer) msg.obj;
					switch (nPara1) {
					case 8209:
						NaviManager
								.getInstance()
								.getTtsEngine()
								.checkSound(
										NaviManager.getInstance()
												.resolveTtsPath(),
										NaviManager.getInstance().getTtsResourceName());
						break;
					default:
						break;
					}
					bRet = true;
					break;
				case 8197: // 需要界面跳转
					int nPara = (Integer) msg.obj;
					TeamInfoOptionActivity.this.startActivityForResult(new Intent(TeamInfoOptionActivity.this,BuyActivity.class), nPara);

					bRet = true;
					break;
				case 8198:
					Toast.makeText(TeamInfoOptionActivity.this,"网络连接超时，请检查网络，稍后再试。",Toast.LENGTH_SHORT).show();
				    bRet = true;
				    break;
				default:
					break;
				}
			}

			return bRet;
		}
	}
	/**
	 * Needs a destination. Sets mode 32, points the end at the destination and starts positioning
	 * directly with the timeout from setting 26 (0 to 3). Loading follows from the first usable
	 * fix in NewHandler. Without a destination it shows a toast and changes nothing.
	 */
	void ShowRouteInfo(){
		PoiBase destPoi=this.mGNavi.getmDestPoi();
		if(destPoi!=null){

    	    // Route display uses mode 32. As in StatrNavi, m_bRoute is reset so the next fix plans.
    	    m_iCurStatus = 32;
           m_bRoute = false;
  	       NaviManager.getInstance().GetMapData().SetEndPointbyPOI(this.mGNavi.getmDestPoi());
  	       //服务接口模块设置消息处理专柜
  	       NaviManager.getInstance().setTtsHandler(m_oHandler);
  	       NaviManager.getInstance().getLocModule().setHandler(m_oHandler);
           NaviManager.getInstance().getLocModule().StartAGPS();
               
           LocModuleInterface locIntf = NaviManager.getInstance().getLocModule();       
           int i = (Integer) m_App.getIntSettings().get(26);
  	       locIntf.SetOverTime((new long[]{30L, 60L, 120L, 180L})[i] * 1000L);
  	       m_App.clearDestPoint();
            
		}else{
		   Toast.makeText(TeamInfoOptionActivity.this,"目的地未设置。",Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Prepares navigation in mode 16. Unlike ShowRouteInfo, it does not start positioning itself;
	 * in fee version "201" it begins delayed fee authorisation with request 8209, otherwise it
	 * checks TTS sound. Positioning is started by the 1539/1540 branch of handlerTTSMsg.
	 */
	void StatrNavi(){
		PoiBase destPoi=this.mGNavi.getmDestPoi();
		if(destPoi!=null){
    	    m_iCurStatus = 16;
           m_bRoute = false;
          NaviManager.getInstance().GetMapData().SetEndPointbyPOI(this.mGNavi.getmDestPoi());
          //服务接口模块设置消息处理专柜
          NaviManager.getInstance().setTtsHandler(m_oHandler);

           if (AppModel.getCurAppFeeVersionType().equals("201")) {

           	    NaviManager.getInstance().getAppFeeModule().setHandler(m_oHandler);
               NaviManager.getInstance().getAppFeeModule().startDelayChargeFeeAuth(this, 8209);
           	}else{
           		NaviManager.getInstance().getTtsEngine().checkSound(NaviManager.getInstance().resolveTtsPath(), NaviManager.getInstance().getTtsResourceName());
           	}
           m_App.clearDestPoint();
		}else{
			   Toast.makeText(TeamInfoOptionActivity.this,"目的地未设置。",Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Recomputes the bottom padding under the new configuration before the superclass handles the
	 * change.
	 */
	public void onConfigurationChanged(Configuration newConfig){
		// 重新设置各页面底部留白
		SetLayoutHeightAboveBottom() ;
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * Pads each panel's bottom by the tab background's intrinsic height so content ends above the
	 * tabs, with 12 more pixels on the chat panel. For example, a 60 px tab gives 60 on three
	 * panels and 72 on chat.
	 */
	void SetLayoutHeightAboveBottom() {
		int nTabUpHeight = this.getResources().getDrawable(R.drawable.tab_busplan_bg_up).getIntrinsicHeight();
		
		 RelativeLayout Rlayout=(RelativeLayout)findViewById(R.id.DestLayout);
		 Rlayout.setPadding(0, 0, 0, nTabUpHeight);
		 LinearLayout Llayout=(LinearLayout)findViewById(R.id.teameeLayout);
		 Llayout.setPadding(0, 0, 0, nTabUpHeight);
		 RelativeLayout Rlayout1=(RelativeLayout)findViewById(R.id.chatLayout);
		 Rlayout1.setPadding(0, 0, 0, nTabUpHeight+12);
		 LinearLayout Llayout1=(LinearLayout)findViewById(R.id.teaminfolayout); 
		 Llayout1.setPadding(0, 0, 0, nTabUpHeight);
	}
	/**
	 * removeDialog dismisses a dialog that is showing, which fires its dismiss listener and stops
	 * the timer. It also makes the next showDialog build the dialog anew.
	 */
	private void DeleteDialog(){
		removeDialog(GrouperEngine.DIALOG_MODIFYPWD);
		removeDialog(GrouperEngine.DIALOG_DELETE_TEAM);
		removeDialog(GrouperEngine.DIALOG_GET_TEAMEELIST);
	}

	@Override
	protected void saveData() {
	}
}
