/*
 * Wraps a Grouper client for group navigation: request methods such as login, createTeam and
 * joinTeam pass a GROUPER_OPT_* code to the Grouper and store the caller's ObserverOut in the
 * static m_ObOut. The Grouper later calls Grouper_OpResObserver, Grouper_DataObserver and
 * Grouper_MsgObserver, which update the cached team state and forward results to whichever
 * observer was stored last. Toasts, dialogs and redraws are posted to the static mHandler and use
 * the static mContext, so SetContext must run before any callback that shows UI. One daemon Timer
 * sends the position every 5 s while in a team and re-requests the vCard every 20 s while not in
 * one. A separate static watchdog, GroupTimerCreate, forces Rebind when no result arrives within
 * OUTTIME.
 */
package com.evleria.Gnavi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.evleria.Constant;
import com.evleria.NaviManager;
import com.evleria.base.BaseActivity;
import com.evleria.base.BaseHandler;
import com.evleria.base.map.MapActivity;
import com.evleria.enavi.Act.PoiList;
import com.evleria.enavi.Act.RoutePoiSearch;
import com.evleria.maplet.MapCoordinate;
import com.evleria.pubobj.PoiBase;
import com.evleria.navi.soundplayer.VNSoundTools;
import com.evleria.xmpp.Friend;
import com.evleria.xmpp.Grouper;
import com.evleria.xmpp.GrouperDataObserver;
import com.evleria.xmpp.Team;
import com.evleria.xmpp.TeamInfo;
import com.evleria.xmpp.TeamRight;
import com.evleria.xmpp.Vcard;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/*
 * 群组导航引擎类
 */
public class  GrouperEngine implements GrouperDataObserver {
	
	
	
	/**
	 * Operation codes passed to the Grouper with each request and matched against nOpCode in
	 * Grouper_OpResObserver; GROUPER_OPT_GETMYVCARD is also a message code for mHandler.
	 */
	public static final int GROUPER_OPT_NONE 			= 1000;		//行为函数
	public static final int GROUPER_OPT_LOGIN 			= 1001;		//登录
	public static final int GROUPER_OPT_CREATE_TEAM		= 1002;		//创建群组
	public static final int GROUPER_OPT_GETMYVCARD		= 1003;		//获取用户VCARD
	public static final int GROUPER_OPT_GETTEAMINFO		= 1004;		//获取群组注册信息
	public static final int GROUPER_OPT_GET_TEAMLIST	= 1005;		//获取用户相关群组列表	
	public static final int GROUPER_OPT_JION_TEAM 		= 1006; 	//加入群组
	public static final int GROUPER_OPT_TEAMPWD_MODIFY	= 1007;		//群组密码修改
	public static final int GROUPER_OPT_TERMINATETEAM	= 1008;		//删除群组
	public static final int GROUPER_OPT_LEAVETEAM		= 1009;		//离开群组
	public static final int GROUPER_OPT_TEAMEELIST		= 1010;		//获取群组成员列表
	
	
	public static final int ERROR_TEAMPWD_MODIFY 		= 1201;		//群组密码修改出错
	/**
	 * Message code for mHandler, posted by MyTimerTask to trigger one position upload.
	 */
	public static final int GROUPER_LOCATION_SEND 		= 1202;		//用户位置消息发送
	
	/**
	 * Ids accepted by ProcessDlgShow(int, Context); any id without a case there, GROUP_DLG_BASE
	 * included, yields null.
	 */
	public static final int GROUP_DLG_BASE				= 2304;		//等待对话框编号基数
	public static final int DIALOG_CREATE_TEAM			= 2305;		//创建群组
	public static final int DIALOG_GET_TEAMINFO			= 2306;		//获取群组信息
	public static final int DIALOG_JOIN_TEAM			= 2307;		//加入群组
	public static final int DIALOG_MODIFYPWD			= 2308;		//修改密码
	public static final int DIALOG_GET_TEAMLIST			= 2309;		//获取群组列表
	public static final int DIALOG_DELETE_TEAM			= 2310;		//删除群组
	public static final int DIALOG_GET_TEAMEELIST		= 2311;		//获取成员列表
	public static final int DIALOG_LOGIN				= 2312;		//登录
	public static final int DIALOG_CHECK_MDNREGISTER	= 2313;		//验证群组注册信息
	
	/**
	 * Message codes for mHandler in CreateHandler; a code with no case there reaches default and
	 * does nothing.
	 */
	public static final int LOGIN_S				 		= 11000;		//登录成功
	public static final int LOGIN_F						= 11001;		//登录失败
	public static final int DEAM_DEL					= 11002;		//群组被删除，系统消息对话框
	public static final int DEAM_NAVIDEST_ALERT			= 11003;		//群组目的地被管理员修改
	public static final int DEAM_FRIENDS_DREW			= 11004;		//绘制群组好友
	/**
	 * Watchdog delay in milliseconds, so 9 s without a result triggers Rebind.
	 */
	public static final int OUTTIME						= 9000;
	 
	//请求超时后重新绑定
	private  static Handler handler =new Handler(){
		// Ignores msg.what: any message rebinds the engine held by NaviManager. The watchdog posts
		// 515 here, so Rebind, with its Toast and finish, runs on this handler's thread instead of
		// the Timer thread.
		public void handleMessage(Message msg){
			NaviManager.getInstance().GetGrouperEngine().Rebind();
		}
	};

	/**
	 * Shared by every request method, which dismiss it on a -1 result; mHandler cases 0 and 2
	 * dismiss it too.
	 */
	public static ProgressDialog progressDlg = null;
	private Vcard m_MyVCard = null;
	public Team m_CurTeam = null;		//所选群组
	private TeamInfo m_CurTeamInfo = null;		//群组信息
	private ArrayList<Team> m_TeamList = null;		//群组列表
	private ArrayList<Friend> mTeameelist = null;
	private String		msTeamPwd = null;	//群组密码
	private PoiBase   mDestPoi = null;
	/**
	 * Friends whose positions are drawn on the map; entries are added on change code 13 and
	 * removed by ClearTeamData.
	 */
	private FriendLocGroup	mFlocGroup = new FriendLocGroup();
	private String m_groupPwd = null;		//群组密码;

	private String m_sMyName = "";
	/**
	 * Created on the first incoming message, so getMsgList returns null until then.
	 */
	private ArrayList<String> m_MsgList = null;
	//---------------------------------------------------------
	private boolean bNetError = false;

	
	/**
	 * After login this holds the id with "@" and the server domain appended, not the raw id.
	 */
	public String  m_sUsrId = "";			//用户 ID
	public String m_sPwd = "";			//用户 PWD
	private String m_sTeamPwd = "";		//群组PWD;
	public Grouper	m_Grouper = null;			//群组

	/**
	 * mTimer is a daemon Timer created in the constructor and shared by the location task and the
	 * vCard retry task; each has at most one pending instance.
	 */
	private MyTimerTask mTimerTask;
	private Timer	mTimer;
	/**
	 * These fields are static, so they are shared by every engine; each constructor's
	 * CreateHandler call replaces mHandler.
	 */
	private static Context mContext = null;
	private static Handler mHandler = null;	
	private static int mMsgcount = 0;
	/**
	 * Each request method overwrites this, so only the latest caller receives results; leaveTeam
	 * sets it to null.
	 */
	private static ObserverOut m_ObOut = null;   //观察者回调接口
	private static String m_sProgressMsg = null;     //等待对话框显示文字
	private static String m_sToastStr = null;    //提示文字
	private static String m_sImsi = null;	//用户IMEI
	private String m_sMDN = "";	
	private boolean m_bRelogin = false;
	private boolean m_isTeamOwner;
	
////////////////////////////////////////////////////////////////////////
	private Friend m_MySelf = null;
	private boolean isLogin = false;
	private boolean m_IsInTeam = false;
	/**
	 * Pending vCard retry task; cancelled by StartGetMyVcardTimer and Rebind.
	 */
	private NetErrorTimerTask m_myVcardTimer = null;
	/**
	 * Handed to the location module in TestGps to receive position fixes.
	 */
	private Handler m_NHandler = new NHandler(null);

	//--------------------------------------------------------
	/**
	 * 网络连接状态 
	 */
	private String m_sState = "";
	
	//---------------------------------------------------------------
	private static TimerTask		m_groupTask;								//请求操作计数任务
	private static Timer			m_groupTimer;								//请求操作计数定时器	
	/**
	 * Only one watchdog exists at a time because the timer is static; starting a new one cancels
	 * the old one. If no Grouper_OpResObserver call cancels it within OUTTIME, the task clears
	 * itself, posts to handler for Rebind, dismisses mdlg and drops the login and in-team flags.
	 */
	public void GroupTimerCreate(final Dialog  mdlg)	//请求网络操作计时器
	{
		if(m_groupTimer != null)
			GroupTimerCancel();
		m_groupTimer = new Timer();
		m_groupTask = new TimerTask(){
			@Override
			public void run() {				
				// A null m_groupTask means GroupTimerCancel already ran, so nothing is torn down.
				if(m_groupTask != null)
				{
					m_groupTask.cancel();
					m_groupTask = null;
					
					m_groupTimer.cancel();
					m_groupTimer = null;
					handler.sendEmptyMessage(515);
					if(mdlg!= null && mdlg.isShowing())
						mdlg.dismiss();
					setLogin(false);
					setInTeam(false);
				}
			}
		};		
		m_groupTimer.schedule(m_groupTask, OUTTIME);
	}
	
	/**
	 * Grouper_OpResObserver calls this first, so any result, success or failure, stops the
	 * watchdog.
	 */
	public void GroupTimerCancel()	//移除请求网络操作计时器
	{
		if(m_groupTimer != null)
		{
			if(m_groupTask != null)
			{
				m_groupTask.cancel();
				m_groupTask = null;
			}
			
			m_groupTimer.cancel();
			m_groupTimer = null;
		}
	}

//---------------------------------------------------------------
	public PoiBase getmDestPoi() {
		return mDestPoi;
	}

	public void setmDestPoi(PoiBase mDestPoi) {
		this.mDestPoi = mDestPoi;
	}

	public String getMsTeamPwd() {
		return msTeamPwd;
	}

	public void setMsTeamPwd(String msTeamPwd) {
		this.msTeamPwd = msTeamPwd;
	}

	//初始化群组引擎
	public GrouperEngine(String sImsi)
	{
		// The IMSI is kept in a static field so that login can build a new Grouper after Rebind
		// has freed the old one.
		m_sImsi = sImsi;
		Log.v("kelin..","imei="+sImsi);
		m_Grouper = new Grouper(sImsi);
		// Handler() binds to the calling thread's Looper, so the engine must be constructed on a
		// Looper thread such as the main thread.
		CreateHandler();
		mTimer = new Timer(true);
		// Registration routes the Grouper's result, data and message callbacks to this engine.
		m_Grouper.registGrouperDataObserver(this);
	}
	
	public void SetMDN(String smdn)		//设置MDN	
	{
		m_sMDN = smdn;
	}
	
	public Grouper GetGrouper()
	{
		return m_Grouper;
	}
	
	public void SetTeamPwd(String spwd)
	{
		m_sTeamPwd = spwd;
	}
	
	public ArrayList<String> getMsgList()
	{
		return m_MsgList;
	}
	
	public void SetGroupPwd(String spwd) //设置群组密码
	{
		m_groupPwd = spwd;
	}
	
	public String GetGroupPwd()
	{
		return m_groupPwd;
	}

	public ArrayList<Friend> getmTeameelist() {
		return mTeameelist;
	}

	public void setmTeameelist(ArrayList<Friend> mTeameelist) {
		this.mTeameelist = mTeameelist;
	}

	public ArrayList<Team> getM_TeamList() {
		return m_TeamList;
	}

	public void setM_TeamList(ArrayList<Team> m_TeamList) {
		this.m_TeamList = m_TeamList;
	}
	
	/**
	 * Return code handling shared by the request methods: -1 dismisses the progress dialog, stops
	 * the watchdog and calls Rebind. A value of 4 or more calls NetErrorDialog, which also
	 * rebinds. Any other value is returned to the caller, and the outcome arrives later through
	 * Grouper_OpResObserver.
	 */
	public int changeTeamPwd(Team team,String spwd,ObserverOut ObOut)//群组密码修改
	{
		m_ObOut = ObOut;
		int nflg = m_Grouper.changeTeamPwd(team,spwd,GROUPER_OPT_TEAMPWD_MODIFY);
		if (nflg == -1)
		{
			if (progressDlg != null)
			{
				if (progressDlg.isShowing())
					progressDlg.dismiss();
			}
			 GroupTimerCancel();
			 Rebind();
		}
		if (nflg >= 4)
		{
			NetErrorDialog();
		}
		return nflg;
	}
	
	public int createTeam(String name,String disc,String nickname,String psw,ObserverOut ObOut)
	{
		int nflg = 0;
		m_ObOut = ObOut;
		nflg = m_Grouper.createTeam(name, disc, nickname, psw, GROUPER_OPT_CREATE_TEAM);
		if (nflg == -1)
		{
			if (progressDlg != null)
			{
				if (progressDlg.isShowing())
					progressDlg.dismiss();
			}
			 GroupTimerCancel();
			 Rebind();
		}
		if (nflg >= 4)
		{
			NetErrorDialog();
		}
		return nflg;
	}
	
	public int getTeamInfo(ObserverOut ObOut)
	{
		int nflg = 0;
		m_ObOut = ObOut;
		// Requests info for m_CurTeam, so a team must be selected first with SetCurTeam.
		nflg = m_Grouper.getTeamInfo(m_CurTeam,GROUPER_OPT_GETTEAMINFO);
		if (nflg == -1)
		{
			if (progressDlg != null)
			{
				if (progressDlg.isShowing())
					progressDlg.dismiss();
			}
			 GroupTimerCancel();
			 Rebind();
		}
		
		if (nflg >= 4)
		{
			NetErrorDialog();
		}
		return nflg;
	}
	
	public int getTeamList(ObserverOut ObOut)
	{
		int nflg = 0;
		m_ObOut = ObOut;
		nflg = m_Grouper.getTeamList(GROUPER_OPT_GET_TEAMLIST);
		if (nflg == -1)
		{
			if (progressDlg != null)
			{
				if (progressDlg.isShowing())
					progressDlg.dismiss();
			}
			GroupTimerCancel();
			Rebind();
		}
		Log.v("kelin..","group jar.........nflg="+nflg);
		if (nflg >= 4)
		{
			NetErrorDialog();
		}
		return nflg;
	}
	
	public int getTeameeList(Team team,ObserverOut ObOut)
	{
		int nflg = 0;
		m_ObOut = ObOut;
		nflg = m_Grouper.getTeameeList(team,GROUPER_OPT_TEAMEELIST);
		if (nflg == -1)
		{
			if (progressDlg != null)
			{
				if (progressDlg.isShowing())
					progressDlg.dismiss();
			}
			 GroupTimerCancel();
			 Rebind();
		}
		if (nflg >= 4)
		{
			NetErrorDialog();
		}
		return nflg;
	}
	
	/**
	 * With no current team this returns 0 without sending anything. The name is converted with
	 * VNSoundTools.ToSBC before it is sent.
	 */
	public int setTeamDestination(int lon,int lat,String destName)
	{
		// Unlike the other requests, this leaves m_ObOut unchanged and passes no operation code.
		int nFlg = 0;
		
		Team team = GetCurTeam();
		if(team ==null)
			return 0;
		nFlg = m_Grouper.setTeamDestination(GetCurTeam(), lon, lat,VNSoundTools.ToSBC(destName));
		if (nFlg == -1)
		{
			if (progressDlg != null)
			{
				if (progressDlg.isShowing())
					progressDlg.dismiss();
			}
			 GroupTimerCancel();
			 Rebind();
		}
		if (nFlg >= 4)
		{
			NetErrorDialog();
		}
		return nFlg;
	}
	
	public int joinTeam(Team team,String psw,String nickname,ObserverOut ObOut)
	{
		int nflg = 0;
		m_ObOut = ObOut;
		Log.v("kelin..","team==null........"+(team==null));
		// team must be non-null, because its m_pID is read here before the request is sent.
		Log.v("kelin..","team.m_pID........"+team.m_pID);
		Log.v("kelin..","nickname="+nickname);
		nflg = m_Grouper.joinTeam(team, psw, nickname,GROUPER_OPT_JION_TEAM);
		if (nflg == -1)
		{
			if (progressDlg != null)
			{
				if (progressDlg.isShowing())
					progressDlg.dismiss();
			}
			 GroupTimerCancel();
			 Rebind();
		}
		Log.v("kelin..","nflg="+nflg);
		if (nflg >= 4)
		{
			NetErrorDialog();
		}
		return nflg;
	}
	
	/**
	 * The return value of sendMsg is not checked, so a failed send gives no rebind or dialog.
	 */
	public void sendMsgToTeam(String str,ObserverOut ObOut)
	{
		m_ObOut = ObOut;
		m_Grouper.sendMsg(str, GetCurTeam());
	}
	
	public boolean leaveTeam()
	{
		// Cleared before the null check, so even a false return leaves no observer registered.
		m_ObOut = null;
		if (m_CurTeam ==null)
		{
			return false;
		}
		// Local state is cleared right after the request without waiting for the result. The vCard
		// timer then starts because ClearTeamData set the in-team flag to false.
		m_Grouper.leaveTeam(m_CurTeam,GROUPER_OPT_LEAVETEAM);		
		ClearTeamData();
		StartGetMyVcardTimer();
		return true;
	}
		
	public boolean login(String sUserId,String sPwd,ObserverOut ObOut)
	{
		m_ObOut =ObOut;
		// For example, user "abc" becomes "abc@" followed by Constant.domain_gnavi_server3.
		m_sUsrId = sUserId+"@"+Constant.domain_gnavi_server3;
		m_sPwd = sPwd;
		// Rebind sets m_Grouper to null, and only this method recreates it, so the other request
		// methods need a login first after a rebind.
		if(m_Grouper == null )
		{
			m_Grouper = new Grouper(m_sImsi);
			m_Grouper.registGrouperDataObserver(this);
		}
		Log.v("kelin..","m_sUsrId="+m_sUsrId);
		// The Grouper's boolean is returned directly, without the -1 or 4-and-above handling the
		// other requests use.
		return m_Grouper.login(m_sUsrId, m_sPwd, GROUPER_OPT_LOGIN);		
	}

	public int terminateTeam(Team team,ObserverOut ObOut)
	{ 
		int nFlg = 0;
		m_ObOut = ObOut;
		nFlg = m_Grouper.terminateTeam(team,GROUPER_OPT_TERMINATETEAM);
		if (nFlg == -1)
		{
			if (progressDlg != null)
			{
				if (progressDlg.isShowing())
					progressDlg.dismiss();
			}
			 GroupTimerCancel();
			 Rebind();
		}
		// Team data is cleared whatever nFlg is, before the server answers; a successful result
		// clears it again in Grouper_OpResObserver.
		ClearTeamData();
		StartGetMyVcardTimer();
		return nFlg;
	}

	public void Grouper_DataObserver(int changeCode, Team change_team,Friend change_friend)
	{
		BaseActivity Act = null;
			// mContext is cast to BaseActivity in case 10 and to Activity in cases 12 and 13, so
			// it must be an activity of those types.
			switch(changeCode)
			{
				// Stores the team's new destination first, then either forwards to the observer
				// when the info option screen is showing or, during navigation by a non-owner,
				// posts DEAM_NAVIDEST_ALERT.
				case 10:
					TeamDestinationChanged(change_team);
					Act = (BaseActivity)mContext;
					if(Act instanceof TeamInfoOptionActivity)
					{
						if(m_ObOut != null)
							m_ObOut.DataObserver(changeCode, change_team, change_friend);
						break;
					}
					if(NaviManager.getInstance().GetMapData().getIsNavi() && !IsTeamOwner())
						mHandler.sendEmptyMessage(DEAM_NAVIDEST_ALERT);//显示提示对话框
				break;
				// Redraws only friends already tracked in mFlocGroup and only when the map screen
				// is current; the drawing itself runs on mHandler.
				case 12:       //好友位置变化                                          
						if(mFlocGroup.Contains(change_friend))
						{
							Activity map = (Activity)mContext;
							if(map instanceof MapActivity )
							{
								mHandler.sendEmptyMessage(DEAM_FRIENDS_DREW);
							}
						}
				break;
				// Adds a friend to mFlocGroup unless it is the user; m_MySelf must already be set
				// by code 16, or the name comparison fails.
				case 13:                  
						if(!m_MySelf.getM_pName().equals(change_friend.getM_pName()))
						{
							if(!mFlocGroup.Contains(change_friend))
								mFlocGroup.addFriendLoc(change_friend,false);
							Activity map = (Activity)mContext;
							if(map instanceof MapActivity )
							{
								mHandler.sendEmptyMessage(DEAM_FRIENDS_DREW);
							}
						}
				break;
				case 16:   //群收到注册信息
						if(change_team != null)
						{                                                                                                
							if(change_friend!=null)
							{
								m_MySelf = change_friend;
								// Both owner and admin rights set m_isTeamOwner, so admins are
								// also spared the destination and deletion alerts.
								if (TeamRight.Right_Owner == change_friend.getM_right() || TeamRight.Right_Admin == change_friend.getM_right())
									m_isTeamOwner = true;
								else
									m_isTeamOwner = false;
								m_Grouper.addMyLocTeamRecver(change_team);
								setMyName(change_friend.getM_pName());
								// setInTeam(true) must come before StartLocationTimer, which
								// schedules the upload only while isInTeam() is true.
								setInTeam(true);
								TestGps();
								StartLocationTimer();
								if(m_ObOut != null)
									if(m_ObOut.DataObserver(changeCode, change_team, change_friend))
									return;
							}
							else
								m_MySelf = null;
						}
				break;
				case 17:
					if(m_ObOut != null)
						if(m_ObOut.DataObserver(changeCode, change_team, change_friend))
						return;
				break;
				
				// Only members who are not owner or admin see the deletion dialog; for an owner
				// nothing is cleared here.
				case 18:                                                   
						if(!IsTeamOwner()){
							mHandler.sendEmptyMessage(DEAM_DEL);//显示群删除对话框
						}
				break;                  
			}
	}

	public void Grouper_MsgObserver(String msg, Team team,Friend sendFriend)
	{
		if(m_MsgList == null)
			m_MsgList = new ArrayList<String>();
		// Only messages for the current team are kept, as "name:message"; sendFriend must be
		// non-null in that case. Every message is still forwarded to the observer.
		if(team != null)
			if(team.equals(m_CurTeam))
				m_MsgList.add(sendFriend.getM_pName()+":"+msg);
		if(m_ObOut != null)
			if(m_ObOut.MsgObserver(msg, team,sendFriend))
					return;
	}
	public void Grouper_OpResObserver(int nOpCode, int nTag, Object param)
	{
		// Stops the watchdog of the engine held by NaviManager, which this code expects to be this
		// engine.
		NaviManager.getInstance().GetGrouperEngine().GroupTimerCancel();
		// nTag 2 means the network is unreachable for any operation: the toast is shown and the
		// result is not forwarded.
		if(nTag == 2){
			mHandler.sendEmptyMessage(2);//网络不通
			return ;
		}
		switch(nOpCode)
		{
			case  GROUPER_OPT_LOGIN://用户登录
				Log.v("kelin..","engine  GROUPER_OPT_LOGIN............");
				if(1 == nTag)
				{
					// A repeated login success is ignored so that the vCard request and retry
					// timer start only once per login.
					if(isLogin())
						return ; 
					setLogin(true);
					m_Grouper.getMyVcard(GROUPER_OPT_GETMYVCARD);
					StartGetMyVcardTimer();
				}
				// nTag 0 shows a toast; any other tag, such as the 1 handled above, is forwarded
				// to the observer.
				if(0 == nTag)//登录失败
				{
					Log.v("kelin..","pwd err.2........");
					m_sToastStr = "用户名密码错误。";
					mHandler.sendEmptyMessage(0);
				}
				else
				{
					if(m_ObOut != null)
						if(m_ObOut.OpResObserver(nOpCode, nTag, param))
							return;
				}
			break;
			case GROUPER_OPT_CREATE_TEAM:
				if(nTag == 0){
					m_sToastStr = "创建群组失败。";
					mHandler.sendEmptyMessage(0);
					return;
				}
				// On success the new team becomes m_CurTeam; this result is not forwarded to
				// m_ObOut.
				if (param != null)
				{
					m_CurTeam = (Team) param;
				}
			break;
			case GROUPER_OPT_GETMYVCARD:
			{
				if(1 == nTag)
				{
					set_MyVCard((Vcard)param);
				}
			}
			break;	
			case GROUPER_OPT_GETTEAMINFO:
			{
				if(nTag == 0)
				{
					m_sToastStr = "获取群组信息失败。";
					mHandler.sendEmptyMessage(0);
					return;
				}
				if (param != null)
				{				
					m_CurTeamInfo = (TeamInfo) param;
					if(m_ObOut != null)
						if(m_ObOut.OpResObserver(nOpCode, nTag, param))
							return;
				}
			}
			break;
			case GROUPER_OPT_GET_TEAMLIST:		//获取用户相关群组列表
			{
				if(nTag == 0)
				{
					m_sToastStr = "获取群组列表失败。";
					mHandler.sendEmptyMessage(0);
					return;
				}
				// param is cast unchecked to a list of Team and cached before forwarding.
				setM_TeamList((ArrayList<Team>) param);
				if(m_ObOut != null)
					if(m_ObOut.OpResObserver(nOpCode, nTag, param))
						return;
			
			}
			break;
			case GROUPER_OPT_JION_TEAM:	//申请加入群组
			{
				if(nTag == 0)
				{
					m_sToastStr = "加入群组失败。";
					mHandler.sendEmptyMessage(0);
					return;
				}
				// m_CurTeam must be non-null here. The destination is read from m_CurTeam, not
				// from the returned team.
				// A destination with latitude 0 or longitude 0 counts as unset. For example,
				// lon 1163900 with lat 0 gives no POI.
				if(m_CurTeam.getM_iDesLat()!=0 && m_CurTeam.getM_iDesLon()!=0)
				{
					PoiBase poi = new PoiBase(m_CurTeam.getM_pDestination(),"",m_CurTeam.getM_iDesLon(),m_CurTeam.getM_iDesLat());
					setmDestPoi(poi);
				}else
				{
					setmDestPoi(null);
				}
				if(m_ObOut != null)
					if(m_ObOut.OpResObserver(nOpCode, nTag, param))
						return;
			}
			break;
			case GROUPER_OPT_TEAMPWD_MODIFY:
			{
				if(nTag == 0)
				{
					m_sToastStr = "群组密码修改失败。";
					mHandler.sendEmptyMessage(0);
					return;
				}
				if(m_ObOut != null)
					if(m_ObOut.OpResObserver(nOpCode, nTag, param))
						return;			
			}
			break;
			case GROUPER_OPT_TERMINATETEAM:
			{
				if(nTag == 0)
				{
					m_sToastStr = "删除群组失败。";
					mHandler.sendEmptyMessage(0);
					return;
				}
				// Only tag 1 clears the local team state; other tags are only forwarded.
				if(1 == nTag)
				{
					setInTeam(false);
					SetCurTeam(null);
					m_CurTeamInfo = null;
					setmTeameelist(null);
				}
				
				if(m_ObOut != null)
					if(m_ObOut.OpResObserver(nOpCode, nTag, param))
						return;						
			}
			break;
			case GROUPER_OPT_TEAMEELIST:
			{
				if(nTag == 0)
				{
					m_sToastStr = "获取群组成员列表失败。";
					mHandler.sendEmptyMessage(0);
					return;
				}
				
				// Only tag 1 caches the member list; the observer receives every non-zero tag.
				if(1 == nTag)
				{
					mTeameelist = (ArrayList<Friend>)param;
				}
				
				if(m_ObOut != null)
					if(m_ObOut.OpResObserver(nOpCode, nTag, param))
						return;						
				
			}
			break;
		}
	}
	
	public void CreateHandler()
	{ 
		// Every UI effect of the engine runs here: m_sToastStr is written before message 0 is
		// posted and read when the message is handled.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
				{
					if (progressDlg != null)
					{
						if (progressDlg.isShowing())
							progressDlg.dismiss();
					}				
					Toast.makeText(mContext,m_sToastStr, Toast.LENGTH_SHORT).show();
				}
				break;
				case 2:                                  
				{
					if (progressDlg != null)
					{
						if (progressDlg.isShowing())
							progressDlg.dismiss();
					}				
					Toast.makeText(mContext,"网络不可用，请稍后再试。", Toast.LENGTH_SHORT).show();
				}
				break;
				// Sends the current map position if one exists, then reschedules itself. The
				// upload repeats about every 5 s until StartLocationTimer finds the user out of
				// the team.
				case GROUPER_LOCATION_SEND:
				{
					MapCoordinate coor = NaviManager.getInstance().GetMapData().GetCurPos();
					if(coor != null)
					{
						if(m_Grouper != null)
							m_Grouper.setMyLocation(coor.x, coor.y);
					}
					StartLocationTimer();
				}
				break;
				// Re-requests the vCard and reschedules 20 s later; the loop stops when the
				// request returns 4 or more, or once the user is in a team.
				case GROUPER_OPT_GETMYVCARD:
				{	
						if(m_Grouper != null)
						{
							if(4 <=	m_Grouper.getMyVcard(GROUPER_OPT_GETMYVCARD))
								return;
						}
						
						StartGetMyVcardTimer();
				}
				break;
				case LOGIN_S:
				{
					Log.v("kelin..","dlg 3...............");
					ProcessDlgShow(DIALOG_LOGIN, mContext);
				}
				break;
				case DEAM_DEL:
				{
					// With no context the message is dropped and the team data stays.
					if (mContext == null)
                                                return;
					// Cleared before the dialog appears, so the team is gone even if the dialog is
					// never answered.
					ClearTeamData(); 
					String sMsg = null;
					if(NaviManager.getInstance().GetMapData().getIsNavi())
						sMsg = "您已被迫退出群组，因为群组被创建者删除，是否现在停止导航？";
					else
						sMsg = "您已被迫退出群组，因为群组被创建者删除。";
					AlertDialog dlg = new AlertDialog.Builder(mContext)
								 .setTitle("提示")
								 .setMessage(sMsg)
								 .setPositiveButton("确定",new DialogInterface.OnClickListener(){
							          public void onClick(DialogInterface dialog, int whichButton){
							        	  OnTeamDelete();
							          }
								}).create();
					// Dismissing with back runs the same OnTeamDelete path as the OK button.
					dlg.setOnCancelListener(new DialogInterface.OnCancelListener(){
						public void onCancel(DialogInterface dialog) {
							OnTeamDelete();
						}						
					});
					dlg.show();
				}
				break;
				case DEAM_NAVIDEST_ALERT:
				{
					AlertDialog dlg = new AlertDialog.Builder(mContext)
					 .setTitle("提示")
					 .setMessage("群组导航目的地已被创建者更改，是否重新发起导航？")
					 .setPositiveButton("重新导航",new DialogInterface.OnClickListener(){
				          public void onClick(DialogInterface dialog, int whichButton){
				        	  // During navigation, navigation is ended on the map; otherwise the
				        	  // current screen finishes with result 258. "Cancel" does nothing.
				        	  if(NaviManager.getInstance().GetMapData().getIsNavi()){
				        		  NaviManager.getInstance().GetMapAddons().OnEnd();//把地图上关闭掉
				        		  NaviManager.getInstance().getMapActivity().sendPanelMessage(3);
				        		  NaviManager.getInstance().getMap().postInvalidate();
				        		  NaviManager.getInstance().GetMapData().setIsNavi(false);
				        	  }else{
				        		  // mContext must be a BaseActivity here, or the cast fails.
				        		  BaseActivity Act = (BaseActivity)mContext;
				        		  Act.setResult(258);
				        		  Act.finish();
				        	  }
				          }
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
  
                        }
                    }).create();
					dlg.show();
				}
				break;
				// Drawing runs on mHandler's thread with friend positions gathered by cases 12 and
				// 13.
				case DEAM_FRIENDS_DREW:
				{
					mFlocGroup.DrawFriends(NaviManager.getInstance().getMap());
				}
				break;
				default:
					break;
				}
			}
		};
	}

	public Vcard getM_MyVCard() {
		return m_MyVCard;
	}

	public void set_MyVCard(Vcard m_MyVCard) {
		this.m_MyVCard = m_MyVCard;
	}
	/**
	 * Only builds the spinner dialog; the caller has to show it.
	 */
	private static ProgressDialog ProcessDlgShow(String sMsg,Context context)
	{
		ProgressDialog mpDialog = new ProgressDialog(context);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mpDialog.setTitle("提示");
        mpDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
			public void onCancel(DialogInterface dialog) {
			}
        });
		// Touching outside does not close it, but the back key still cancels it, because dialogs
		// are cancelable by default and the cancel listener is empty.
		mpDialog.setCanceledOnTouchOutside(false);
        mpDialog.setMessage(sMsg);
        return mpDialog;
	}
	
	public void SetCurTeam(Team team)
	{
		this.m_CurTeam = team;
	}
	public Team GetCurTeam()
	{
		return m_CurTeam;
	}
	
	public TeamInfo GetCurTeamInfo()
	{
		return m_CurTeamInfo;
	}
	
	/**
	 * Returns null for an id without a case here.
	 */
	public static ProgressDialog ProcessDlgShow(int id , Context context){
		ProgressDialog dlg = null;
		switch (id)
		{
		case DIALOG_CHECK_MDNREGISTER:				
			dlg = ProcessDlgShow("正在验证群组注册信息......",context);				
		break;
		case DIALOG_CREATE_TEAM:
			dlg = ProcessDlgShow("正在创建群组......",context);	
		break;	
		case DIALOG_GET_TEAMINFO:
			dlg = ProcessDlgShow("正在获取群组信息......",context);	
		break;
		case DIALOG_JOIN_TEAM:
			dlg = ProcessDlgShow("正在加入群组......",context);	
		break;
		case DIALOG_MODIFYPWD:
			dlg = ProcessDlgShow("正在修改密码......",context);	
		break;
		case DIALOG_GET_TEAMLIST:
			dlg = ProcessDlgShow("正在获取群组列表......",context);	
		break;
		case DIALOG_DELETE_TEAM:
			dlg = ProcessDlgShow("正在删除群组......",context);	
		break;
		case DIALOG_GET_TEAMEELIST:
			dlg = ProcessDlgShow("正在获取成员列表......",context);	
		break;
		case DIALOG_LOGIN:
			dlg = ProcessDlgShow("正在登录，请稍候......",context);
		}
		return dlg;
	}
	
	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public boolean isInTeam() {
		return m_IsInTeam;
	}

	public void setInTeam(boolean isInTeam) {
		this.m_IsInTeam = isInTeam;
	}
	
	/**
	 * Both fields are static, so the latest call wins for every engine. The context is cast to
	 * BaseActivity on several paths, so it should be one.
	 */
	public void SetContext(Context context,ObserverOut ObOut)
	{
		mContext = context;
		m_ObOut = ObOut;
	}

	/**
	 * Callbacks receive results forwarded by the engine; MsgObserver defaults to false, so
	 * subclasses need to override it only for chat.
	 */
	public static abstract class ObserverOut
	{
		public abstract boolean OpResObserver(int nOpCode, int nTag, Object param);
		public  abstract boolean DataObserver(int changeCode, Team change_team,Friend change_friend);
		public boolean MsgObserver(String msg,Team team,Friend sendFriend){
			return false;
		}
	}

///////////////////////////////////////////////////////////////////////////////
public static void searchPoi(BaseActivity bbact) {
	// Opens the route POI search with entry "RoutePoi" and request code 0.
	Intent intent = new Intent().setClass(
			(BaseActivity) bbact,
			RoutePoiSearch.class);
	intent.putExtra("entry", "RoutePoi");
	bbact.startActivityForResult(intent, 0);
}
/**
 * Returns result 261 with an empty intent and finishes the caller.
 */
public static void mapSetPosition(BaseActivity bbact) {

	Intent intent = new Intent();
	bbact.setResult(261, intent);
	bbact.finish();

}

/**
 * PoiListType is 1 when isShow is true, otherwise 2.
 */
public static void setPositionByCol(BaseActivity act, boolean isShow) {
	Intent intent = new Intent(act, PoiList.class);
	intent.putExtra("entry", "RoutePoi");

	if (isShow) {
		intent.putExtra("PoiListType", 1);
	} else {
		intent.putExtra("PoiListType", 2);
	}
	act.startActivityForResult(intent, 0);
}

private void TeamDestinationChanged(Team team)
{
	// Unlike the join path, there is no zero check here, so a 0 latitude or longitude still
	// becomes a POI; a null team keeps the previous destination.
	if(team != null)
	{
		PoiBase poi = new PoiBase(team.getM_pDestination(),null,team.getM_iDesLon(),team.getM_iDesLat());
		if(poi != null)
			setmDestPoi(poi);
	}
}
	/**
	 * Cancelling before scheduling keeps at most one pending upload; the task is one-shot at 5000
	 * ms and the handler reschedules it.
	 */
	public void StartLocationTimer()
	{
		if (mTimer != null)
		{
	 		if (mTimerTask != null)
	    	{
	    		mTimerTask.cancel();
	    		mTimerTask = null;
	    	}
	 		if(isInTeam())
	 		{
		 		mTimerTask = new MyTimerTask();
		    	mTimer.schedule(mTimerTask, 5000);
	 		}
		}
	}
	/**
	 * Schedules a one-shot retry after 20000 ms, only while not in a team, replacing any pending
	 * one.
	 */
	public void StartGetMyVcardTimer()
	{
		if (mTimer != null)
		{
	 		if (m_myVcardTimer != null)
	    	{
	 			m_myVcardTimer.cancel();
	 			m_myVcardTimer = null;
	    	}
	 		
	 		if(!isInTeam())
	 		{
	 			m_myVcardTimer = new NetErrorTimerTask();
	 			mTimer.schedule(m_myVcardTimer, 20000);
	 		}
		}
	}
	/**
	 * Runs on team entry; it starts positioning only when the map has no current position, and
	 * fixes then arrive in m_NHandler.
	 */
	private void TestGps()
	{
		MapCoordinate coor =	NaviManager.getInstance().GetMapData().GetCurPos();
		if(coor == null)
		{
			// GPS and assisted positioning, as the map does without a position: the assisted
			// fixes too come through the receiver that only StartGPS registers.
			NaviManager.getInstance().getLocModule().StartPos(true);
			NaviManager.getInstance().getLocModule().setHandler(m_NHandler);
		}
	}

	/* return my name .  */
	public String getMyName() {
		return m_sMyName;
	}
	/* set my name. */
	public void setMyName(String mName) {
	this.m_sMyName = mName ;
	}
	public boolean IsTeamOwner()
	{
		return m_isTeamOwner;
	}
	
	public void StartTeamInfoActivity(BaseActivity Act)
	{
		// Does nothing until team info has been received. The info goes to TeamInfoOptionActivity
		// through MapData rather than through the intent.
		if(m_CurTeamInfo != null)
		{
			Intent intent = new Intent();
			TeamInfo teaminfo = NaviManager.getInstance().GetGrouperEngine().GetCurTeamInfo();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isMyPos", false);
			intent.putExtras(bundle);					
			intent.setClass(Act, TeamInfoOptionActivity.class);
			NaviManager.getInstance().GetMapData().SetGnaviTeamInfo(teaminfo);
			Act.startActivityForResult(intent, 0);
		}

	}
	public void ClearTeamData()
	{
		// Must run before m_CurTeam is nulled, or there is no team left to remove from location
		// reporting.
		if(m_CurTeam != null && m_Grouper != null)
			m_Grouper.removeMyLocTeamRecver(m_CurTeam);
		// Login state, m_MySelf and m_isTeamOwner are left unchanged.
		m_CurTeam = null;
		m_IsInTeam = false;
		m_CurTeamInfo = null;
		m_groupPwd = null;
		mTeameelist = null;
		if(m_MsgList != null)
			m_MsgList.clear();
		if(mFlocGroup != null)
		{
			mFlocGroup.RemoveAll();
		}
		setmDestPoi(null);
	}

	void OnTeamDelete()
	{ 
		NaviManager.getInstance().getMap().refresh();
		// Navigation is ended only while active; in both branches a screen other than the map then
		// finishes with result 258.
		if(NaviManager.getInstance().GetMapData().getIsNavi()){
			NaviManager.getInstance().GetMapAddons().OnEnd();//把地图上关闭掉
			NaviManager.getInstance().getMapActivity().sendPanelMessage(3);
			NaviManager.getInstance().getMap().postInvalidate();
			NaviManager.getInstance().GetMapData().setIsNavi(false);
			
			BaseActivity Act = (BaseActivity)mContext;	
			if(!(Act instanceof MapActivity)){
				Act.setResult(258);
				Act.finish();
			}
		}else{
			BaseActivity Act = (BaseActivity)mContext;	
			if(!(Act instanceof MapActivity)){
				Act.setResult(258);
				Act.finish();
			}
		}
	}
	//检查网络状态
	public void SetNetState(String sState)
	{
		// The check runs before storing the value, so it compares against the previous state. For
		// example, "" followed by any state, or "wifi" followed by "mobile", triggers a rebind
		// while logged in.
		CheckNetState(sState);
		m_sState = sState;
	}
	
	public void CheckNetState(String sState)
	{
		if(!isLogin())
		{
			return;
		}
		// While logged in, an empty stored state always counts as a change, so the first report
		// after login rebinds.
		if(!m_sState.equals(sState) || m_sState.equals(""))
		{
			NetErrorDialog();
		}
	}
	
	/**
	 * Cancels both tasks and clears the login and team flags. m_CurTeam and the cached lists stay
	 * set.
	 */
	private void Rebind()
	{
		if (m_myVcardTimer != null)
		{
				m_myVcardTimer.cancel();
				m_myVcardTimer = null;
		}
		if(mTimerTask != null)
		{
			mTimerTask.cancel();
			mTimerTask = null;
		}
		setLogin(false);
		setInTeam(false);
		if (m_Grouper != null)
		{
			// The Grouper is freed and set to null, so the next login builds a fresh one with the
			// stored IMSI.
			m_Grouper.freeGrouper();
			m_Grouper = null;
		}
		Toast.makeText(mContext, "网络中断，请点击群组导航按钮，重新进入。", Toast.LENGTH_SHORT).show();
		BaseActivity Act = (BaseActivity) mContext;
		// The map screen stays open; any other screen finishes with result 271.
		if (!(Act instanceof MapActivity)) 
		{
			  Act.setResult(271);
			  Act.finish();
		}
	}
	//网络断开对话框显示
	void NetErrorDialog()
	{
		// Shows no dialog: a network error is handled only by rebinding.
		Rebind();
		return;
	}

	/**
	 * Acts only when the current screen is not the map: it finishes with 258, cancels the tasks,
	 * clears team and login state, frees the Grouper and posts the network toast.
	 */
	void NetErrorDialog_old()
	{
		BaseActivity Act = (BaseActivity)mContext;	
		if(!(Act instanceof MapActivity)){
			Act.setResult(258);
			Act.finish();
			
			if(m_myVcardTimer != null)
			{
				m_myVcardTimer.cancel();
				m_myVcardTimer = null;
			}
			
			if(mTimerTask != null)
			{
				mTimerTask.cancel();
				mTimerTask = null;
			}
			ClearTeamData();
			setLogin(false);
			m_Grouper.freeGrouper();
			m_Grouper = null;
			mHandler.sendEmptyMessage(2);
		}
	}
	/////////////////////////////////////////////////////////////////////////////////
	class NHandler extends BaseHandler
	{
		/**
		 * The engine builds this with a null activity.
		 */
		public NHandler(Activity act) {
			super();
			this.m_oAct = act;
		}
		
		public boolean handleMsg(Message msg) {
			Location location;
			// The cast runs for every message, so any message sent here must carry a Location or
			// null.
			location = (Location) msg.obj ;
			
			switch (msg.what) 
			{
			// Each of the four codes is treated as a fix and stored as the map's GPS point.
			case 1025: 
			case 1026: 
			case 1027: 
			case 1028: {
				MapCoordinate ai = new MapCoordinate();
				// The position module sends the fix in map units (1/3600000 degree), which the int
				// cast keeps: a longitude of 116.397499 arrives as 419030996.
				ai.x = (int)location.getLongitude();
				ai.y = (int)location.getLatitude();
				NaviManager.getInstance().GetMapData().SetGPSPoint(ai);
				}
				break;
			}
			// Always returns false, whatever the message.
			return false;
		}
	}
	/**
	 * Posts to mHandler, so the upload runs on the handler's thread, not on the Timer thread.
	 */
	class MyTimerTask extends TimerTask
	{
		@Override
		public void run() {
			mHandler.sendEmptyMessage(GROUPER_LOCATION_SEND);
		}
	}
	
	/**
	 * Each firing posts GROUPER_OPT_GETMYVCARD, which makes mHandler request the vCard again.
	 */
	class NetErrorTimerTask extends TimerTask
	{
		@Override
		public void run() {
			mHandler.sendEmptyMessage(GROUPER_OPT_GETMYVCARD);
		}
	}
}
