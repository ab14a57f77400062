/*
 * Runs the group-navigation entry screen. The create button opens CTInfoActivity. The join button
 * shows a progress dialog whose show event checks the network and then asks the shared
 * GrouperEngine for the team info (when already in a team) or for the team list. Engine results
 * come back through mObOut, which cancels the engine timer and posts to msgHandler, so dialog
 * removal, toasts and activity launches run on the thread that built the handlers. The activity
 * passes itself and mObOut to the engine in onCreate and again in onResume.
 */
package com.evleria.Gnavi;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.tools.NetTool;
import com.evleria.xmpp.Friend;
import com.evleria.xmpp.Team;

/*
 * 群组接入首页面,接入时直接跳到进入界面
 * 创建群组时跳转到群组创建界面
 * 并且完成获取当前群组的各项参数
 */
public class GNaviHomePage extends BaseActivity {
	private static final int ERROR_MSG = 1;
	/**
	 * Engine instance taken from the NaviManager singleton when the field initialises;
	 * GroupNaviRegActivity gets the same one.
	 */
	private GrouperEngine mGNavi = NaviManager.getInstance().GetGrouperEngine();
	/**
	 * Last dialog built by onCreateDialog; the show listeners pass it to GroupTimerCreate.
	 */
	private ProgressDialog mdlg = null;
	/**
	 * mHandler starts requests once a dialog is visible, and msgHandler carries engine results
	 * back.
	 */
	private Handler mHandler = null;
	private Handler msgHandler = null;
	/**
	 * Set by the observer just before ERROR_MSG is posted, then cleared once the toast is shown.
	 */
	private String mMsgToast = null;
	private GrouperEngine.ObserverOut mObOut = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage);
		// Both handlers and the observer must exist before SetContext hands mObOut to the engine
		// and before any dialog can post to them.
		CreateHandler();
		CreateObserber();
		mGNavi.SetContext(this, mObOut);
		TextView titleText = (TextView) findViewById(R.id.textView1);
		titleText.setTextColor(Color.BLACK);
		Button createButton = (Button) findViewById(R.id.createButton);
		createButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(GNaviHomePage.this,
						CTInfoActivity.class), 0);
			}
		});
		Button joinButton = (Button) findViewById(R.id.joinTeambutton);
		joinButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the dialog id is chosen here; its show listener in onCreateDialog issues
				// the matching engine request.
				if (mGNavi.isInTeam()) {
					showDialog(GrouperEngine.DIALOG_GET_TEAMINFO);
				} else {
					showDialog(GrouperEngine.DIALOG_GET_TEAMLIST);
				}
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// GroupNaviRegActivity also calls SetContext with its own observer, so re-registering on
		// resume routes engine results back to this screen.
		mGNavi.SetContext(this, mObOut);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Both cancel and dismiss stop the engine timer, so closing the dialog either way ends the
		// timer started in onShow.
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
			case GrouperEngine.DIALOG_GET_TEAMLIST: {
				mdlg.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						// The request goes through mHandler from onShow, so it starts only after
						// the dialog is on screen; offline, message 2 closes it with a toast
						// instead.
						NaviManager.getInstance().GetGrouperEngine()
								.GroupTimerCreate(mdlg);
						Log.v("gnavi..", "DIALOG_GET_TEAMLIST onShow......");
						if (!NetTool.isNetworkAvailable(GNaviHomePage.this)) {
							Log.v("gnavi..", "net not available......");
							mHandler.sendEmptyMessage(2);
						} else {
							Log.v("gnavi..", "net available......");
							mHandler.sendEmptyMessage(GrouperEngine.DIALOG_GET_TEAMLIST);
						}
					}
				});
				return mdlg;
			}
			case GrouperEngine.DIALOG_GET_TEAMINFO: {
				mdlg.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						NaviManager.getInstance().GetGrouperEngine()
								.GroupTimerCreate(mdlg);
						if (!NetTool.isNetworkAvailable(GNaviHomePage.this)) {
							mHandler.sendEmptyMessage(2);
						} else {
							mHandler.sendEmptyMessage(GrouperEngine.DIALOG_GET_TEAMINFO);
						}
					}
				});
				return mdlg;
			}
		}
		// Ids other than the two engine dialogs fall back to the base implementation.
		return super.onCreateDialog(id);
	}

	private void CreateHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// Posted from either show listener when NetTool reports no network;
					// RemoveDialog closes whichever of the two dialogs is open.
					case 2:
						RemoveDialog();
						Toast
								.makeText(GNaviHomePage.this, "网络不可用，请稍后再试。",
										Toast.LENGTH_SHORT).show();
						break;
					case GrouperEngine.DIALOG_GET_TEAMLIST:
						mGNavi.getTeamList(mObOut);
						break;
					case GrouperEngine.DIALOG_GET_TEAMINFO:
						mGNavi.getTeamInfo(mObOut);
						break;
					default:
						break;
				}
			}
		};
		msgHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// Shows the text the observer stored in mMsgToast, for an empty list or a
					// failed fetch.
					case ERROR_MSG:
						RemoveDialog();
						if (mMsgToast != null) {
							Toast
									.makeText(GNaviHomePage.this, mMsgToast,
											Toast.LENGTH_SHORT).show();
							mMsgToast = null;
						}
						break;
					case GrouperEngine.GROUPER_OPT_GETTEAMINFO:
						// The progress dialog is removed before the next screen opens, so it is
						// not left behind on return.
						removeDialog(GrouperEngine.DIALOG_GET_TEAMINFO);
						mGNavi.StartTeamInfoActivity(GNaviHomePage.this);
						break;
					case GrouperEngine.GROUPER_OPT_GET_TEAMLIST:
						removeDialog(GrouperEngine.DIALOG_GET_TEAMLIST);
						startActivityForResult(new Intent(GNaviHomePage.this, TeamListActivity.class), 0);
						break;
				}
			}
		};
	}

	public void CreateObserber() {
		Log.v("gnavi..", "new ObserverOut....");
		mObOut = new GrouperEngine.ObserverOut() {
			// For the team list, rescode 1 with a null obj means an empty list and any other
			// rescode means failure; team-info results go to msgHandler whatever their rescode.
			// True is returned only for a successful team-list fetch.
			public boolean OpResObserver(int opcode, int rescode, Object obj) {
				NaviManager.getInstance().GetGrouperEngine().GroupTimerCancel();
				Log.v("gnavi..", "observer....... opcode=" + opcode
						+ ";rescode=" + rescode + ";");
				switch (opcode) {
					case GrouperEngine.GROUPER_OPT_GET_TEAMLIST:
						if (rescode == 1) {
							if (obj == null) {
								mMsgToast = "群组列表为空，请创建群组。";
								msgHandler
										.sendEmptyMessage(ERROR_MSG);
							} else {
								msgHandler
										.sendEmptyMessage(GrouperEngine.GROUPER_OPT_GET_TEAMLIST);
							}
							return true;
						} else {
							mMsgToast = "获取群组列表失败";
							msgHandler.sendEmptyMessage(ERROR_MSG);
						}
						break;
					case GrouperEngine.GROUPER_OPT_GETTEAMINFO:
						msgHandler
								.sendEmptyMessage(GrouperEngine.GROUPER_OPT_GETTEAMINFO);
						break;
					default:
						break;
				}
				return false;
			}

			@Override
			public boolean DataObserver(int changeCode, Team g, Friend f) {
				return false;
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Branches on resultCode, not requestCode; 272 is the value GroupNaviRegActivity sets
		// after a successful login, and it opens TeamInfoOptionActivity.
		switch (resultCode) {
			case 272: {
				Intent tIntent = new Intent(GNaviHomePage.this,
						TeamInfoOptionActivity.class);
				startActivityForResult(tIntent, 0);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Removes both engine dialogs, because the caller does not know which one is showing.
	 */
	void RemoveDialog() {
		removeDialog(GrouperEngine.DIALOG_GET_TEAMLIST);
		removeDialog(GrouperEngine.DIALOG_GET_TEAMINFO);
	}

	@Override
	protected void saveData() {
	}
}
