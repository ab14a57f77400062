/*
 * Shows the announcement screen with agree and disagree buttons; agreeing either hands a fixed
 * request result of "1" straight to the Activation screen or, when MainInfo reports fee version
 * type 258, runs a RegisterThread behind a progress dialog and forwards its response there. The
 * thread's reply arrives on threadHandler, while a 30-second Timer posts NET_TIMEOUT to
 * timeOutHandler. Whichever handler runs first cancels the timer, dismisses the shared
 * Constant.progressDialog and stops the thread, so the other finds nothing left to tear down. The
 * back key and the disagree button both open the exit confirmation, and onStop and onDestroy
 * cancel any pending timer.
 */
package com.evleria.navi.register;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellerex.network.stat.NetStat;
import com.evleria.R;
import com.evleria.navi.Constant;
import com.evleria.navi.MainInfo;
import com.evleria.navi.OpDB;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class Mianze extends Activity {
	private static final int DIALO_EXIT = 1;
	/**
	 * Static, so it holds the stored "nevershow" setting as read by the most recent onCreate; the
	 * agree button writes the setting but does not update this field.
	 */
	static boolean neverShow = false;
	private static final int NET_TIMEOUT = 2;
	private static final int STATE_DONE = 3;
	private static final int STATE_RUNNING = 4;
	private static final int NET_UNCONNECTED = 5;
	private RegisterThread rt;
	Thread t;
	String RequestInfo;
	Message msg;
	private int result;
	int stat = STATE_RUNNING;
	private ConnectivityManager cm;
	private Timer timer = null;
	/**
	 * Alias of the activity for use inside anonymous listeners, where this would name the listener
	 * object.
	 */
	private Mianze self=this ;

	// 我们的Handler，用来处理子线程中的消息
	Handler threadHandler = new Handler(new Handler.Callback() {
		// Receives the RegisterThread result or the direct "1" from the agree button. Teardown
		// runs first in every case: cancelling the timer keeps NET_TIMEOUT from firing after a
		// reply, and rt.onStop clears the thread's flag and restores sensor orientation.
		public boolean handleMessage(Message msg) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if(Constant.progressDialog!=null)
				Constant.progressDialog.dismiss();
			if (rt != null) {
				rt.onStop();
				rt = null;
			}
			// 处理网络连接异常
			if (msg.what == 2 && (msg.obj == null || msg.obj.equals("null"))) {
				// Only a message with what 2 and no usable payload opens dialog 2 here.
				showDialog(2);
			}

			// 更改UI
			if (msg.obj != null && !msg.obj.equals("null")) {
				// Any non-null payload other than the text "null" counts as a reply; it goes to
				// Activation under the key "RequestInfo", and this screen is finished so it is not
				// left on the back stack.
				String res = msg.obj.toString();
				Bundle b = new Bundle();
				b.putString("RequestInfo", res);
				Intent i = new Intent(self, Activation.class);
				i.putExtras(b);
				self.finish();
				Mianze.this.startActivity(i);
			}
			return true;
		}
	});

	// 超时Handler
	Handler timeOutHandler = new Handler(new Handler.Callback() {
		// The only sender is the 30-second TimerTask, whose message carries what NET_TIMEOUT (2)
		// and no obj, so after the same teardown as threadHandler it opens the network timeout
		// dialog.
		public boolean handleMessage(Message msg) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if(Constant.progressDialog!=null)
				Constant.progressDialog.dismiss();
			if (rt != null) {
				rt.onStop();
				rt = null;
			}
			// 处理网络连接异常
			if (msg.what == 2 && (msg.obj == null || msg.obj.equals("null"))) {
				showDialog(2);
			}
			return true;
		}
	});

	/**
	 * Back shows the exit confirmation and returns false without calling super, so the key itself
	 * does not finish the activity; other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			showDialog(DIALO_EXIT);
		else
			return super.onKeyDown(keyCode, event);
		return false;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uiannouncew);
		OpDB opDB = new OpDB(Mianze.this);
		// Any nonzero stored value means the announcement should not be shown again.
		neverShow = ((opDB.getSetting("nevershow")!=0) ? true : false);
		final int w = getResources().getDisplayMetrics().widthPixels;
		final int h = getResources().getDisplayMetrics().heightPixels;
		LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
		// The bottom bar gets a fixed 180 px and the text takes the screen height less 180 and
		// another 50 px, e.g. an 800 px tall screen gives a 570 px text area.
		bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(w, 180));
		final TextView textView = (TextView) findViewById(R.id.text);
		textView.setLayoutParams(new LinearLayout.LayoutParams(w, h - 180 - 50));
		// On MOTO phones the extra announcement is placed before the common one in the same text.
		if (MainInfo.GetInstance().IsMOTOPhone(this)){
			StringBuffer sb=new StringBuffer();
			sb.append(getText(R.string.moto_announce)); 
			sb.append(getText(R.string.navito_announce));
			textView.setText(sb.toString());
		}else
			textView.setText(R.string.navito_announce);

		// 设置超链接
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		// 设置超链接点击后颜色改变
		textView.setOnTouchListener(new View.OnTouchListener() {
			// Returning false lets the touch still reach the view, so LinkMovementMethod can
			// follow the link.
			public boolean onTouch(View v, MotionEvent event) {
				textView.setTextColor(Color.WHITE);
				return false;
			}
		});
		Button agreeBut = (Button) findViewById(R.id.agree);
		Button disagreeBut = (Button) findViewById(R.id.disagree);
		agreeBut.setWidth(w / 2);
		disagreeBut.setWidth(w / 2);
		agreeBut.setText("同意");
		disagreeBut.setText("不同意");
		final CheckBox check = (CheckBox) findViewById(R.id.check);
		check.setText("不再显示");
		check.setTextColor(Color.WHITE);
		agreeBut.setOnClickListener(new View.OnClickListener() {// 点击按钮激活按钮
					public void onClick(View v) {
						OpDB opDB = new OpDB(v.getContext());
						// Only a checked box is persisted; leaving it unchecked never clears an
						// earlier stored 1.
						if (check.isChecked()) {
							opDB.updSetting("nevershow", 1);
						}
						// Removing dialog 103 first makes onCreateDialog rebuild it, so its
						// message reflects the current purchase state instead of a cached one.
						removeDialog(103);
						if(MainInfo.getCurAppFeeVersionType()==258){
							showDialog(103);
							rt = new RegisterThread(Mianze.this, threadHandler,
									Activation.imsi);
							rt.start();
	
							// 网络链接等待超时控制
							if (timer == null) {
								timer = new Timer();
								timer.schedule(new TimerTask() {
									public void run() {
										Message msg = new Message();
										msg.what = NET_TIMEOUT;
										timeOutHandler.sendMessage(msg);
									}
								}, 30000);
							}
						}else{
							// The path without a request still goes through threadHandler, so the
							// result "1" takes the same route as a network reply and opens
							// Activation.
							Message msg = new Message();
							String res = "1";
							msg.obj = res;
							threadHandler.sendMessage(msg);
						}
					}
				});
		disagreeBut.setOnClickListener(new View.OnClickListener() { // 点击按钮退出
					public void onClick(View v) {
						showDialog(DIALO_EXIT);
					}
				});
	}

	/**
	 * Builds dialogs by id: 103 is the wait dialog, 1 the exit confirmation, 2 the network timeout
	 * notice and 5 the no-network notice. The activity caches each dialog after it is first built.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 103:
			// The message defaults to verifying user information. It switches to checking network
			// when isBuy returns 1, or returns 2 with an unsubscribe date in the current year and
			// month: an unsubscribe in March of this year checked in March switches it, while
			// March of last year does not.
			String setString="正在验证用户信息";
			OpDB opDB=new OpDB(this);
			int buy=opDB.isBuy();
			if(buy==1){
				setString="正在检测网络";
			}else if (buy==2) {
				Calendar curCal=Calendar.getInstance();
				Calendar unsubcal=opDB.getUnsub();
				if (unsubcal.get(Calendar.YEAR)==curCal.get(Calendar.YEAR)&&unsubcal.get(Calendar.MONTH)==curCal.get(Calendar.MONTH)) {
					setString="正在检测网络";
				}
			}
			// Kept in the shared Constant.progressDialog so both handlers and the timeout dialog
			// can dismiss it.
			Constant.progressDialog = new ProgressDialog(this);
			Constant.progressDialog.setTitle("语音导航");
			Constant.progressDialog.setMessage(setString);
			Constant.progressDialog.setCancelable(true);
			Constant.progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						// Cancelling by back or an outside tap stops the wait the same way a reply
						// does; the stopped thread posts nothing once it sees its flag cleared.
						public void onCancel(DialogInterface dialog) {
							if (timer != null) {
								timer.cancel();
								timer = null;
							}
							if (dialog != null) {
								dialog.dismiss();
							}
							if (rt != null) {
								rt.onStop();
								rt = null;
							}
						}
					});
			dialog = Constant.progressDialog;
			break;
		case 1:
			dialog = new AlertDialog.Builder(self)
					.setIcon(R.drawable.lefticon)
					.setTitle("注意")
					.setMessage("您确定要退出吗？")
					.setPositiveButton("确定",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									self.finish();
									ActivityManager actMgr = (ActivityManager) Mianze.this
											.getSystemService(ACTIVITY_SERVICE);
									actMgr.restartPackage(getPackageName());
									MainInfo.GetInstance().Exit();
									MainInfo.GetInstance().finalize();
								}
							})
					.setNegativeButton(
							"取消",
							new android.content.DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						// Consuming back keeps the dialog open until a button is chosen; the
						// timeout and no-network notices do the same.
						public boolean onKey(DialogInterface dialog, int i,
								KeyEvent event) {
							if (i == KeyEvent.KEYCODE_BACK) {
								return true;
							}
							return false;
						}
					}).create();
			break;
		case 2:
			dialog = new AlertDialog.Builder(self)
					.setIcon(R.drawable.lefticon).setTitle("提示")
					.setMessage("网络超时，请设置网络为wap(互联星空)，如果您开启WIFI，请关闭。")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							if (timer != null) {
								timer.cancel();
								timer = null;
							}
							if(Constant.progressDialog!=null)
								Constant.progressDialog.dismiss();
							if (rt != null) {
								rt.onStop();
								rt = null;
							}
						}
					})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int i,
								KeyEvent event) {
							if (i == KeyEvent.KEYCODE_BACK) {
								return true;
							}
							return false;
						}
					}).create();
			break;
		// Id 5 matches NET_UNCONNECTED; its OK button only closes the dialog.
		case 5:
			dialog = new AlertDialog.Builder(self)
					.setIcon(R.drawable.lefticon).setTitle("提示")
					.setMessage("无法连接至网络")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int i,
								KeyEvent event) {
							if (i == KeyEvent.KEYCODE_BACK) {
								return true;
							}
							return false;
						}
					}).create();

		}
		return dialog;
	}

	/**
	 * Cancelling here keeps a pending timeout from posting once the screen is hidden; the
	 * registration thread itself is not stopped.
	 */
	public void onStop() {
		super.onStop();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onPause() {
		// The name passed to NetStat keeps the dot, e.g. com.evleria.navi.register.Mianze becomes
		// .Mianze.
		String className = this.getClass().getName();		
		if (MainInfo.GetInstance().IsNeedNetStat())
		      NetStat.onPausePage(className.substring(className.lastIndexOf(".")));
		super.onPause();
	}

	@Override
	public void onResume() {
		// Page statistics are reported only when MainInfo enables them, matching onPause.
		super.onResume();
		if (MainInfo.GetInstance().IsNeedNetStat())
		      NetStat.onResumePage();
	}
	
}
