/*
 * Screen for creating a group team. It checks the name, password, confirmation and description,
 * then runs a two-step request through the shared grouper engine. A click posts a dialog id to
 * mHandler, which shows a progress dialog. When that dialog appears, it starts the engine timer
 * and posts the same id to mGHandler, which issues the request. The observer's DataObserver reacts
 * to code 16 by storing the new team and starting the team-info request. OpResObserver then saves
 * the password and team info, returns result 272 and finishes the activity.
 */
package com.evleria.Gnavi;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.tools.NetTool;
import com.evleria.xmpp.Friend;
import com.evleria.xmpp.Team;
import com.evleria.xmpp.TeamInfo;
import com.evleria.xmpp.Vcard;

public class CTInfoActivity extends BaseActivity{
	private String mTeamName = null;
	private String mTeamPwd = null;
	private String msTeamDiscribe = null;
	private Context mContext = null;
	/**
	 * The engine is fetched from the NaviManager singleton once, when the activity object is
	 * built.
	 */
	private GrouperEngine mGNavi = NaviManager.getInstance().GetGrouperEngine();
	private ProgressDialog mdlg = null;
	private Handler mHandler = null;
	private Handler mGHandler = null;
	private GrouperEngine.ObserverOut mObOut = null;
	
	@Override
	public void onResume() {
		super.onResume();
		// Registers this activity and its observer with the shared engine again each time the
		// activity returns to the foreground, as onCreate does.
		mGNavi.SetContext(this, mObOut);
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ctinfopage);
		mContext = getApplicationContext();
		Button mbutton = (Button)findViewById(R.id.bt_createteam);
		
		CreateHandler();
		CreateObserber();
		mGNavi.SetContext(this, mObOut);
		mbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText mEditTeamName = (EditText) findViewById(R.id.info_teamName);
	            Editable mEditableName = mEditTeamName.getText();
	            mTeamName = mEditableName.toString();
				// The emptiness test uses the trimmed name, but the length test uses the untrimmed
				// one, so " a " (length 3) passes while "a" fails.
				if (mTeamName.trim().equals("")) {
					Toast.makeText(
						mContext,
						"群组名称不能为空",Toast.LENGTH_SHORT).show();
				} else if (mTeamName.length() < 2
					|| mTeamName.length() > 10) {
					Toast.makeText(
						mContext,
						"群组名称不符合要求，请输入2~10个字符",Toast.LENGTH_SHORT).show();
				} else {
					EditText  mEditTeamPwd = (EditText) findViewById(R.id.info_teamPwd);
					EditText  mEditTeamPwdConfirm = (EditText) findViewById(R.id.info_teamPwdcomfirm);
			        mTeamPwd =mEditTeamPwd.getText().toString();
			        String sTeamPwdConfirm = mEditTeamPwdConfirm.getText().toString();
			        EditText  mDis = (EditText) findViewById(R.id.teamdiscribe);
			        msTeamDiscribe =mDis.getText().toString();
			        // The password must be 5 to 20 ASCII letters or digits: "abc12" passes, while
			        // "abc1" or "abc_12" fails.
			        if (!mTeamPwd.matches("[0-9a-zA-Z]{5,20}")) {
			        	Toast.makeText(
			        		CTInfoActivity.this,
			        		"密码不符合要求，请输入5~20个数字或者英文字母",Toast.LENGTH_SHORT).show();
				     } else if (msTeamDiscribe.length() > 20) {
				    	 Toast.makeText(
				    		mContext,
				    		"群组描述不符合要求，限20字以内",Toast.LENGTH_SHORT).show();
				     } else {
				        // The confirmation is checked only after the format and description checks
				        // pass.
				        if (!mTeamPwd.equals(sTeamPwdConfirm)) {
					    	 Toast.makeText(
					    		mContext,
					    		"两次输入密码不一致",Toast.LENGTH_SHORT).show();
				        } else {
				        	// Message 2 reports that the network is down. Otherwise the dialog id
				        	// is posted, and the request itself waits until the dialog is shown.
				        	if(!NetTool.isNetworkAvailable(CTInfoActivity.this)){
				        		mHandler.sendEmptyMessage(2);
				        	} else
				        		mHandler.sendEmptyMessage(GrouperEngine.DIALOG_CREATE_TEAM);
				        }
				   }
				}
			}
		});
	}
	/**
	 * Goes through the Activity managed-dialog mechanism, which calls onCreateDialog the first
	 * time an id is shown.
	 */
	void ShowDlg(int nId){
		showDialog(nId);
	}

	void CreateTeam(){
		if (null!=msTeamDiscribe&&!msTeamDiscribe.equals("")) {
			String sTeamDiscribe = msTeamDiscribe;
		}
		
		// Used as the nickname when the engine holds no own vCard.
		String sNickName = "暂无";
		Vcard myVcard = mGNavi.getM_MyVCard();
		if(null!=myVcard ){
			sNickName = myVcard.getM_pNickName();
		}
		
		// Any current team's data is cleared before a new team is requested.
		if (null!=this.mGNavi.GetCurTeam()) {
			this.mGNavi.ClearTeamData();
		}
		this.mGNavi.createTeam(mTeamName, msTeamDiscribe, sNickName, mTeamPwd, this.mObOut);  
		 
	}
	void GetTeamInfo(){
		this.mGNavi.getTeamInfo(this.mObOut);
	}
	/**
	 * Removing the cached dialogs makes the next showDialog rebuild them through onCreateDialog,
	 * which registers fresh listeners.
	 */
	private void DeleteDialog(){
		removeDialog(GrouperEngine.DIALOG_CREATE_TEAM);
		removeDialog(GrouperEngine.DIALOG_GET_TEAMINFO);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Cancelling or dismissing either dialog stops the engine timer, so no timer outlives its
		// dialog.
		mdlg = GrouperEngine.ProcessDlgShow(id, this);
		mdlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				NaviManager.getInstance().GetGrouperEngine().GroupTimerCancel();
			}
		});

		mdlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				NaviManager.getInstance().GetGrouperEngine().GroupTimerCancel();
			}
		});
		switch (id) {
		case GrouperEngine.DIALOG_CREATE_TEAM:
			// The timer is created only once the dialog is visible. The request is then posted to
			// mGHandler so that it runs after the show callback returns.
			mdlg.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					NaviManager.getInstance().GetGrouperEngine()
							.GroupTimerCreate(mdlg);
					mGHandler.sendEmptyMessage(GrouperEngine.DIALOG_CREATE_TEAM);
				}
			});
			return mdlg;
		case GrouperEngine.DIALOG_GET_TEAMINFO:
			mdlg.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					NaviManager.getInstance().GetGrouperEngine()
					.GroupTimerCreate(mdlg);
					mGHandler.sendEmptyMessage(GrouperEngine.DIALOG_GET_TEAMINFO);
				}
			});
			return mdlg;
		default:
			return super.onCreateDialog(id);
		}
	}
	
	private void CreateHandler(){	
		 mHandler = new Handler() {  
		    	public void handleMessage(Message msg) {
		    		switch(msg.what){
		    		// What 2 means the network is unavailable; any other value is treated as a
		    		// dialog id to show.
		    		case 2:
		    			Toast.makeText(
		    					CTInfoActivity.this,
				    		"网络不可用，请稍后再试。",Toast.LENGTH_SHORT).show();
		    			break;
		    		default:
		    			ShowDlg(msg.what);
		    			break;
		    		}
		    	}
		};
		// Turns a dialog id into the matching engine request; other ids are ignored.
		mGHandler = new Handler() {  
		    	public void handleMessage(Message msg) {
		    		switch(msg.what){
		    		case GrouperEngine.DIALOG_CREATE_TEAM:
		    			CreateTeam();
		    			break;
		    		case GrouperEngine.DIALOG_GET_TEAMINFO:
		    			GetTeamInfo();
		    			break;
		    		}
		    	}
		};
		
	}
	public void CreateObserber(){
		mObOut = new GrouperEngine.ObserverOut() {
			@Override
			public boolean OpResObserver(int opcode, int rescode,Object obj) {
				// Every result callback stops the timer before checking which operation it
				// reports.
				boolean bRet = false;
				NaviManager.getInstance().GetGrouperEngine()
				.GroupTimerCancel();
				
				Log.v("kelin..", "observer....... opcode="+opcode+";rescode="+rescode+";");
				switch (opcode) {
				// The last step: the team info reached the engine, so the password and info are
				// stored on shared objects before the screen closes.
				case GrouperEngine.GROUPER_OPT_GETTEAMINFO:								//用户创建团队
					DeleteDialog();
					TeamInfo teaminfo = (TeamInfo)obj ;
					NaviManager.getInstance().GetGrouperEngine().setMsTeamPwd(mTeamPwd);
					NaviManager.getInstance().GetMapData().SetGnaviTeamInfo(teaminfo);
					// Result code 272 tells the caller that the team was created and its info
					// loaded.
					setResult(272);
					finish();
					bRet = true;
					break;
				default:
					break;
				}
				return bRet;
			}
	
			@Override
			public boolean DataObserver(int changeCode, Team team,Friend friend) {
				boolean bRet = false;
				switch(changeCode){
				// Code 16 comes after the team has been created. The team becomes current, and the
				// second dialog starts the team-info request.
				case 16:							//用户创建团队成功后，获取团队详细信息
					DeleteDialog();
					mGNavi.SetCurTeam(team);
					mHandler.sendEmptyMessage(GrouperEngine.DIALOG_GET_TEAMINFO);
					bRet = true;
					break;
				default:
					break;
				}
				return bRet;
			}  
		};
	}

	@Override
	protected void saveData() {
	}
}
