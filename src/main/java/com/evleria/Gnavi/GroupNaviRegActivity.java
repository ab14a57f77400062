/*
 * Registers a group-navigation account and then logs in with it. CheckRegInfo validates the form
 * and posts one error code to mHandler, or stores the nickname and password. checkNickName then
 * starts a NetThread to ask the server whether the nickname is free while a spinner shows. A free
 * nickname makes mHandler build the registration URL and start a second NetThread, whose reply
 * AnalyseRegisterResult maps to a message. Both "registered" and "already registered" open the
 * login dialog, whose show event calls mGNavi.login. The observer sends success to mHandlerlogin,
 * which sets result 272 and finishes.
 */
package com.evleria.Gnavi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.Constant;
import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.tools.NetTool;
import com.evleria.xmpp.Friend;
import com.evleria.xmpp.Team;

/*
 * 群组导航注册界面
 * 注册完成后自动登录
 */
public class GroupNaviRegActivity extends BaseActivity {

	/**
	 * Nickname and password are assigned only after CheckRegInfo passes; they feed the
	 * registration URL, the login call and the engine setters.
	 */
	private String m_sNickName = null;
	private String m_sPwd = null;
	private NetThread m_RegisterThread = null;

	private GrouperEngine mGNavi = NaviManager.getInstance().GetGrouperEngine();
	private Handler mHandler = null;
	private Handler mHandlerlogin = null;
	private NetThread m_NickThread = null;
	private NetThread m_RegThread = null;
	ProgressDialog m_netDlg = null;

	/**
	 * Message codes for mHandler; the same switch also handles GrouperEngine constants and 0.
	 */
	private static final int NICKNAME_EMPTY = 1;
	private static final int PWD_EMPTY = 2;
	private static final int CONFIRMPWD_EMPTY = 3;
	private static final int PWD_NOTCONFIRM = 4;
	private static final int NICKNAME_DEST = 5;
	private static final int FW_EVT_SSO_SYS_REG_FAILED = 6;
	private static final int FW_EVT_SSO_ACCT_REG_SUCCEED = 7;
	private static final int FW_EVT_SSO_ACCT_REG_EXIST = 8;
	private static final int NICK_NAME_EXIST = 9;
	private static final int NICK_NAME_SUCCESS = 10;
	private static final int NET_ERROR = 11;
	private static final int REGISTER_NETWORK_DLG = 12;
	private static final int PWD_LENGTH_ERROR = 13;
	private GrouperEngine.ObserverOut m_ObOut = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupregister);
		CreateHandler();
		CreateObServer();
		// Handlers and observer are built first because SetContext passes m_ObOut and validation
		// posts to mHandler.
		mGNavi.SetContext(this, m_ObOut);
		TextView mdnview = (TextView) findViewById(R.id.reg_mdn);
		// strMDN is shown here and is also the account id in the registration URL and in login.
		mdnview.setText(NetTool.strMDN);
		Button mButton = (Button) findViewById(R.id.btn_startRegister);
		mButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CheckRegInfo()) {
					checkNickName();
				}
			}
		});
	}

	@Override
	public void onResume() {
		mGNavi.SetContext(this, m_ObOut);
		super.onResume();
	}

	/**
	 * Checks run in order and stop at the first failure, so each click posts at most one error
	 * message. Format and length are tested on the confirmation field, and the equality test then
	 * carries that rule over to the password.
	 */
	private boolean CheckRegInfo() {
		boolean bFlg = true;
		EditText medittext = (EditText) findViewById(R.id.reg_nickname);

		String snickname = medittext.getText().toString();
		if (snickname == null || snickname.equals("")) {
			mHandler.sendEmptyMessage(GroupNaviRegActivity.NICKNAME_EMPTY);
			bFlg = false;
		}

		// Inclusive bounds of 2 to 10 characters: "a" (1) and "abcdefghijk" (11) both fail.
		if (bFlg && (snickname.length() > 10 || snickname.length() < 2)) {
			mHandler.sendEmptyMessage(GroupNaviRegActivity.NICKNAME_DEST);
			bFlg = false;
		}

		String spwd = null;
		if (bFlg) {
			EditText medittext1 = (EditText) findViewById(R.id.reg_pwd);
			spwd = medittext1.getText().toString();

			if (spwd == null || spwd.equals("")) {
				mHandler.sendEmptyMessage(GroupNaviRegActivity.PWD_EMPTY);
				bFlg = false;
			}

			if (bFlg) {
				EditText medittext2 = (EditText) findViewById(R.id.pwd_confirm);
				String sPwdconfirm = medittext2.getText().toString();
				if (sPwdconfirm == null || sPwdconfirm.equals("")) {
					mHandler
							.sendEmptyMessage(GroupNaviRegActivity.CONFIRMPWD_EMPTY);
					bFlg = false;
				} else {
					// The whole string must be 5 to 20 ASCII letters or digits: "abcd" fails on
					// length and "abc_12" fails on the underscore.
					if (!sPwdconfirm.matches("[0-9a-zA-Z]{5,20}")) {
						mHandler.sendEmptyMessage(GroupNaviRegActivity.PWD_LENGTH_ERROR);
						bFlg = false;
					}
				}

				if (bFlg) {
					if (!spwd.equals(sPwdconfirm)) {
						mHandler.sendEmptyMessage(GroupNaviRegActivity.PWD_NOTCONFIRM);
						bFlg = false;
					}
				}
			}
		}

		if (bFlg) {
			m_sNickName = snickname;
			m_sPwd = spwd;
		}

		return bFlg;
	}

	private void CreateHandler() {
		// Handles only login success; result 272 is what GNaviHomePage.onActivityResult checks for
		// to open TeamInfoOptionActivity.
		mHandlerlogin = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case GrouperEngine.GROUPER_OPT_LOGIN:
						DeleteDialog();
						setResult(272);
						finish();
						break;
				}
			}
		};
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case PWD_EMPTY: {
						Toast.makeText(GroupNaviRegActivity.this, "密码不能为空",
								Toast.LENGTH_SHORT).show();
						break;
					}
					// Code 0 is posted by the observer when login returns a rescode other than 1.
					case 0:
						Log.v("gnavi..", "pwd err.3........");
						Toast.makeText(GroupNaviRegActivity.this, "用户名密码错误。",
								Toast.LENGTH_SHORT).show();
						break;
					case CONFIRMPWD_EMPTY: {
						Toast.makeText(GroupNaviRegActivity.this, "确认密码不能为空",
								Toast.LENGTH_SHORT).show();
						break;
					}
					case NICKNAME_EMPTY: {
						Toast.makeText(GroupNaviRegActivity.this, "昵称不能为空",
								Toast.LENGTH_SHORT).show();
						break;
					}
					case NICKNAME_DEST: {
						Toast.makeText(GroupNaviRegActivity.this,
								"昵称错误，请输入2至10个字符。", Toast.LENGTH_SHORT).show();
						break;
					}
					case PWD_NOTCONFIRM: {
						Toast.makeText(GroupNaviRegActivity.this, "密码两次输入不一致",
								Toast.LENGTH_SHORT).show();
						break;
					}
					case FW_EVT_SSO_SYS_REG_FAILED:
						DeleteDialog();
						Toast.makeText(GroupNaviRegActivity.this, "注册失败",
								Toast.LENGTH_SHORT).show();
						break;
					case FW_EVT_SSO_ACCT_REG_SUCCEED: {
						DeleteDialog();
						Toast.makeText(GroupNaviRegActivity.this, "注册成功",
								Toast.LENGTH_SHORT).show();
						mHandler
								.sendEmptyMessage(GrouperEngine.DIALOG_LOGIN);
						break;
					}
					case FW_EVT_SSO_ACCT_REG_EXIST: {
						DeleteDialog();
						// An already-registered account gets the same toast and login path as a
						// new registration.
						Toast.makeText(GroupNaviRegActivity.this, "注册成功",
								Toast.LENGTH_SHORT).show();
						mHandler
								.sendEmptyMessage(GrouperEngine.DIALOG_LOGIN);
						break;
					}
					case NICK_NAME_EXIST: {
						DeleteDialog();
						Toast.makeText(GroupNaviRegActivity.this,
								"昵称重复，请重新输入", Toast.LENGTH_SHORT).show();
						break;
					}
					case NICK_NAME_SUCCESS: {
						// URL is server2 + MDN + "&PSW=" + encoded password + "&NIC=" + encoded
						// nickname + fixed fields; URLEncoder turns a space into "+", so "a b"
						// becomes "a+b".
						String sInfo = Constant.domain_gnavi_server2;
						sInfo += NetTool.strMDN;
						sInfo += "&PSW=";
						sInfo += encodeParam(m_sPwd);
						sInfo += "&NIC=";
						sInfo += encodeParam(m_sNickName);
						sInfo += "&SEX=0&ICN=0&DV=1001";
						m_RegThread = new NetThread(sInfo, new DataAnalyse() {
							@Override
							public void Show(String sInfo) {
								AnalyseRegisterResult(sInfo);
							}
						});
						m_RegThread.start();
						break;
					}
					case NET_ERROR: {
						DeleteDialog();
						Toast.makeText(GroupNaviRegActivity.this, "网络出错",
								Toast.LENGTH_SHORT).show();
						break;
					}
					case PWD_LENGTH_ERROR: {
						Toast.makeText(GroupNaviRegActivity.this,
								"密码长度错误，请输入5至20个字符。",
								Toast.LENGTH_SHORT).show();
						break;
					}
					case GrouperEngine.GROUPER_OPT_LOGIN:
						// Posted from the login dialog's show listener; success with this same
						// code goes to mHandlerlogin, so here it only starts the login.
						mGNavi.login(NetTool.strMDN, m_sPwd, m_ObOut);
						break;
					case GrouperEngine.DIALOG_LOGIN:
						showDialog(GrouperEngine.DIALOG_LOGIN);
						break;
				}
				super.handleMessage(msg);
			}
		};
	}

	private void DeleteDialog() {
		removeDialog(REGISTER_NETWORK_DLG);
		removeDialog(GrouperEngine.DIALOG_LOGIN);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case REGISTER_NETWORK_DLG: {
				return ShowNetWorkDlg();
			}
			case GrouperEngine.DIALOG_LOGIN:
				// Kept in GrouperEngine's static progressDlg field; the show listener starts login
				// once the dialog is visible.
				GrouperEngine.progressDlg = GrouperEngine.ProcessDlgShow(id,
						this);
				GrouperEngine.progressDlg
						.setOnShowListener(new DialogInterface.OnShowListener() {
							public void onShow(DialogInterface dialog) {
								mHandler.sendEmptyMessage(GrouperEngine.GROUPER_OPT_LOGIN);
							}
						});
				return GrouperEngine.progressDlg;
		}
		return super.onCreateDialog(id);
	}

	private ProgressDialog ShowNetWorkDlg() {
		m_netDlg = new ProgressDialog(this);
		m_netDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_netDlg.setTitle("提示");
		// Cancelling stops both network threads, so a late reply calls no callback.
		m_netDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (m_NickThread != null) {
					m_NickThread.Stop();
				}
				if (m_RegThread != null) {
					m_RegThread.Stop();
				}
			}
		});
		m_netDlg.setCanceledOnTouchOutside(false);
		m_netDlg.setMessage("正在注册");
		return m_netDlg;
	}

	/**
	 * Runs on the registration NetThread. Null posts NET_ERROR; an "error" reply maps to exists or
	 * failed; "$RST=1" splits on "=" into "$RST" and "1" and counts as success. A reply with
	 * neither prefix posts no message.
	 */
	private void AnalyseRegisterResult(String sInfo) {
		if (sInfo == null) {
			mHandler.sendEmptyMessage(NET_ERROR);
			return;
		}
		if (sInfo.startsWith("error")) {
			// 000602: 账号已注册
			if (sInfo.contains("000602")) {
				mHandler.sendEmptyMessage(FW_EVT_SSO_ACCT_REG_EXIST);
			} else {
				mHandler.sendEmptyMessage(FW_EVT_SSO_SYS_REG_FAILED);
			}
		} else if (sInfo.startsWith("$RST=")) {
			if (sInfo.split("=")[1].equals("1")) {
				// Engine name and password are stored on the worker thread before the success
				// message is posted.
				mGNavi.setMyName(m_sNickName);
				mGNavi.SetGroupPwd(m_sPwd);
				mHandler.sendEmptyMessage(FW_EVT_SSO_ACCT_REG_SUCCEED);
			} else {
				mHandler.sendEmptyMessage(FW_EVT_SSO_SYS_REG_FAILED);
			}
		}
	}

	private static String encodeParam(String value) {
		try {
			// UTF-8 must be supported on every Java platform, so the checked exception is rethrown
			// unchecked.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private void checkNickName() {
		// Reply "0" means the nickname is free, "5" means it is taken; anything else, or null, is
		// treated as a network error.
		String sInfo = Constant.domain_gnavi_server1;
		sInfo += encodeParam(m_sNickName);
		m_NickThread = new NetThread(sInfo, new DataAnalyse() {
			@Override
			public void Show(String sInfo) {
				if (sInfo != null) {
					if (sInfo.equals("0")) {
						mHandler.sendEmptyMessage(NICK_NAME_SUCCESS);
					} else if (sInfo.equals("5")) {
						mHandler.sendEmptyMessage(NICK_NAME_EXIST);
					} else {
						mHandler.sendEmptyMessage(NET_ERROR);
					}
				} else {
					mHandler.sendEmptyMessage(NET_ERROR);
				}
			}
		});
		m_NickThread.start();
		// This runs on the UI thread, so the dialog is shown before any reply message from the
		// thread can be handled.
		showDialog(REGISTER_NETWORK_DLG);
	}

	/**
	 * Callback invoked on the NetThread with the raw reply, which may be null.
	 */
	private abstract class DataAnalyse {
		public abstract void Show(final String sInfo);
	}

	/**
	 * Fetches one URL once and hands the reply to its callback on this worker thread.
	 */
	private class NetThread extends Thread {
		String m_sData = null;
		String m_sLinks = null;
		Handler m_handler = null;
		DataAnalyse m_DataAnalyse = null;
		boolean m_bStop = false;

		public NetThread(String sLinks, DataAnalyse show) {
			m_sLinks = sLinks;
			m_sData = null;
			m_DataAnalyse = show;
		}

		@Override
		public void run() {
			try {
				m_sData = NetTool.getData(m_sLinks);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// After Stop, no result is delivered, because the flag is set and the callback
			// cleared.
			if (!m_bStop) {
				if (m_DataAnalyse != null) {
					m_DataAnalyse.Show(m_sData);
				}
			}
		}

		public void Stop() {
			m_bStop = true;
			m_DataAnalyse = null;
		}
	}

	private void CreateObServer() {
		m_ObOut = new GrouperEngine.ObserverOut() {
			// For login, rescode 1 goes to mHandlerlogin and any other value posts 0 to mHandler;
			// login returns true, other opcodes false.
			public boolean OpResObserver(int opcode, int rescode, Object obj) {
				NaviManager.getInstance().GetGrouperEngine().GroupTimerCancel();
				Log.v("gnavi..", "observer....... opcode=" + opcode
						+ ";rescode=" + rescode + ";");
				switch (opcode) {
					case GrouperEngine.GROUPER_OPT_LOGIN: {
						if (1 == rescode) {
							mHandlerlogin
									.sendEmptyMessage(GrouperEngine.GROUPER_OPT_LOGIN);
						} else {
							mHandler.sendEmptyMessage(0);
						}
						return true;
					}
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
	protected void saveData() {
	}
}
