/*
 * Decides at startup where the user goes next: BuyActivity, an update check, Failure, Mianze or
 * NetWebView. onCreate routes either on a "RequestInfo" extra or, when both agreement flags are
 * set, by starting a RegisterThread whose reply reaches the shared handler, with a 20-second timer
 * posting NET_FAILURE if no reply comes. A reply of "1" calls checkUpdate, whose worker thread
 * queries the update server and posts to mHandler, which parses the KEY=VALUE answer and opens
 * UpdateActivity with the parsed bundle or Main. Progress dialogs are built in onCreateDialog, and
 * the registration one is kept in Constant.progressDialog so the handler can dismiss it.
 */
package com.evleria.navi.register;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.mellerex.network.stat.NetStat;
import com.evleria.R;
import com.evleria.navi.Constant;
import com.evleria.navi.Failure;
import com.evleria.navi.Main;
import com.evleria.navi.MainInfo;
import com.evleria.navi.OpDB;
import com.evleria.navi.update.Utils;
import com.evleria.navi.update.netcheck.TPInterface;
import com.evleria.onenavi.MainPage;
import com.evleria.onenavi.UpdateActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class Activation extends Activity{
	/**
	 * Dialog ids for showDialog and onCreateDialog; NET_TIMEOUT and NET_FAILURE also serve as
	 * Message.what codes for handler.
	 */
	private static final int DIALOG_EXIT = 0;
	private static final int NET_TIMEOUT = 2;
	private static final int BUY_SUCCEED = 3;
	private static final int NET_FAILURE = 5;
	private static final int BUY_FAIL = 6;
	private static final int DIALO_AGREE = 7;
	private TelephonyManager TelephonyMgr;
	private ConnectivityManager cm;
	/**
	 * Subscriber id read in onCreate; null or empty sends the user to Failure.
	 */
	public static String imsi;
	/**
	 * Routing code taken from the launching intent's extras.
	 */
	static String RequestInfo = null;
	private Handler handler;
	private Timer timer;
	private RegisterThread rt;
	private Context context;
	private int result;
	private Bundle mBundle;
	private final int DATA_LOAD = 9;
	private Handler Handler = new Handler();
	/**
	 * Alias for this, used inside anonymous listeners and threads where this would name the inner
	 * object.
	 */
	Activation self = Activation.this;
	/**
	 * ann_neverShow mirrors the "nevershow" setting in OpDB, and net_neverShow is true when
	 * preference "data" holds "1"; onCreate only registers when both are true.
	 */
	private boolean ann_neverShow = false ;	
	private boolean net_neverShow = false ;
	/**
	 * Set when the update-check dialog is cancelled, so the worker thread drops its late reply
	 * instead of starting a second activity.
	 */
	private boolean m_bCancle = false;
	
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    OpDB op = new OpDB(self);
	    int annNeverShow = op.getSetting("nevershow");
	    // Any nonzero stored value counts as set; zero leads to Mianze instead of registering.
	    ann_neverShow = (annNeverShow != 0);
		// Runs on the main thread. Every message, whatever its what, first cancels the timer,
		// dismisses the shared progress dialog and stops the registration thread, so a reply and
		// the timeout cannot both act.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				if (msg.what == NET_TIMEOUT) {
					showDialog(NET_TIMEOUT);
					
				}
				if(msg.what == NET_FAILURE){
					startActivity(new Intent(Activation.this, Failure.class));
				}
				if(timer != null){
					timer.cancel();
				}			
				if (Constant.progressDialog != null){
					Constant.progressDialog.dismiss();
				}
				if(rt != null){
					rt.onStop();
					rt = null;
				}
				// Replies are routed only while the setting is on; msg.obj is compared as text,
				// where "0" and "2" open BuyActivity, "1" starts the update check and anything
				// else opens Failure. A timeout message carries no obj and stops here.
				if(ann_neverShow){
				if(msg.obj != null && !msg.obj.equals("null")){
					String RequestInfoo = msg.obj.toString();
					if(RequestInfoo != null
						   &&!RequestInfoo.equals("null")){
					    if (Constant.progressDialog != null){
							Constant.progressDialog.dismiss();
						}
						if (RequestInfoo.equals("0")) {
							self.finish();
							if (timer != null) {
								timer.cancel();
							}
							if (rt != null) {
								rt.onStop();
								rt = null;
							}
							Intent intent = new Intent(self, BuyActivity.class);
							startActivity(intent);
						} else if (RequestInfoo.equals("1")) {
							// 检查新版本
							if (timer != null) {
								timer.cancel();
							}
							if (rt != null) {
								rt.onStop();
								rt = null;
							}
							checkUpdate();
						} else if (RequestInfoo.equals("2")) {
							self.finish();
							if (timer != null) {
								timer.cancel();
							}
							if (rt != null) {
								rt.onStop();
								rt = null;
							}
							Intent intent = new Intent(self, BuyActivity.class);
							startActivity(intent);
						} else {
							startActivity(new Intent(Activation.this,
									Failure.class));
						}						
					}
				  }
				}
			}
		};
        	
        context = this.getApplicationContext();
		TelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		imsi = TelephonyMgr.getSubscriberId();
		SharedPreferences pre = getSharedPreferences("data",0);
		if(pre == null)pre.edit().putString("data","0").commit();
		// A missing key leaves net_neverShow false, which sends the user to NetWebView below.
		String data = getSharedPreferences("data", 0).getString("data",null);
		if(data != null)
			net_neverShow = data.equals("1") ;
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		mBundle = new Bundle();
		// Extras take priority over registration; for example RequestInfo "2" finishes this
		// activity and opens BuyActivity without touching the network.
		if(bundle != null){
			RequestInfo = bundle.getString("RequestInfo");
			
		   if(RequestInfo.equals("0")){
				self.finish();
				Intent intent2 = new Intent(self, BuyActivity.class);
				startActivity(intent2);
			
		   }else if (RequestInfo.equals("1")) {
			checkUpdate();
		   }else if(RequestInfo.equals("2")){
			self.finish();
			Intent intent2 = new Intent(self, BuyActivity.class);
			startActivity(intent2);
		   }else {
			startActivity(new Intent(Activation.this, Failure.class));
		   }
		}
		else if (imsi == null || imsi.equals("")) {
			startActivity(new Intent(Activation.this, Failure.class));
		} else{			
			if(net_neverShow){
			if(ann_neverShow){
			if(imsi != null){
				
				// Only fee version type 0x0102 registers online; any other type goes straight to
				// the update check through the handler.
				if(MainInfo.getCurAppFeeVersionType()==0x0102){					
					// Called directly, this only triggers showDialog(103), the registration
					// progress dialog; its own return value is null.
					onCreateDialog(DIALO_AGREE);
					rt = new RegisterThread(self, handler,imsi);
					rt.start();
					// If the timer fires first, NET_FAILURE opens Failure and the handler's common
					// cleanup stops the thread.
					timer = new Timer();
				  // 20秒内未完成注册则视为网络失败
				  timer.schedule(new TimerTask() {
					  public void run() {
						  Message msg = new Message();
						  msg.what = NET_FAILURE;
						  handler.sendMessage(msg);
					  }
				  }, 20000); 						
				}
			   else{
					// what stays 0, so neither NET_TIMEOUT nor NET_FAILURE applies; with
					// ann_neverShow true here, the handler reads "1" and calls checkUpdate.
					Message msg =new Message();
					String RequestInfo="1";
					msg.obj=RequestInfo;
					handler.sendMessage(msg);			 
				}
			}
		   }else{
		  	Intent intent1=new Intent(self,Mianze.class);
		  	self.finish();
		  	startActivity(intent1);		  
		  }	 
		 }else {
			 
		 	Intent intent1=new Intent(self,NetWebView.class);
		 	self.finish();
			startActivity(intent1); 
		 }
		 
		}
	}
	
	 public void onResume()
	  {
	  	super.onResume();	
	  	// NetStat page tracking runs only when MainInfo enables it, and an exit flagged elsewhere
	  	// closes this activity as soon as it returns to the front.
	  	if(MainInfo.GetInstance().IsNeedNetStat())
	  	{
		  	NetStat.onResumePage();
	  	}
	  	if(MainInfo.GetInstance().IsExit())
	  	{
	  		this.finish();
	  	}
	  }
	  
	  public void onDestroy()
	  {
	  	super.onDestroy();
	  	// MainInfo cleanup happens only when an exit was requested.
	  	if(MainInfo.GetInstance().IsExit())
	  	{
			MainInfo.GetInstance().Exit();
			MainInfo.GetInstance().finalize();
	  	}
	  }
	  
	  
	  /**
	   * showDialog calls this once per id; ids 9 and 103 are removed with removeDialog before
	   * reuse so their content is rebuilt.
	   */
	  protected Dialog onCreateDialog(int id)
	    {
		  Dialog dialog =null;
		  switch(id){
		  case DIALOG_EXIT:
			  dialog=new AlertDialog.Builder(self)
				   .setIcon(R.drawable.lefticon)
				   .setTitle("注意")
				   .setMessage("您确定要退出吗？")
				   .setPositiveButton("确定"
						   , new DialogInterface.OnClickListener(){
					   public void onClick(DialogInterface dialog ,int which){					  

						    // 需要权限android.permission.RESTART_PACKAGES
							self.finish();
							ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		       				am.restartPackage(getPackageName());
		       				MainInfo.GetInstance().Exit();
		       				MainInfo.GetInstance().finalize();
					   }
				   }).setNegativeButton("取消",
						   new DialogInterface.OnClickListener(){
						   // Empty listener; the AlertDialog button still dismisses the dialog.
						   public void onClick(DialogInterface dialog,
								   int whichButton)
						   {
							  
						   }
					   }).setOnKeyListener(new DialogInterface.OnKeyListener(){
						// Consumes every key except Back, which is passed on to the dialog's
						// default handling; the other dialogs below use the same rule.
						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							
							return keyCode != KeyEvent.KEYCODE_BACK ;
						}
						   
					   })
					   .create();
			   break;
		   case NET_TIMEOUT:
			   dialog = new AlertDialog.Builder(self)     
				   .setIcon(R.drawable.lefticon)
				   .setTitle("提示")
				   .setMessage("网络超时，请设置网络为wap(互联星空)，如果您开启WIFI，请关闭。")
				   .setPositiveButton("确定",
					   new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog,
								   int whichButton) {
							    
							    // Same cleanup as the handler, but the activity stays open.
							    if(timer!=null){
									timer.cancel();
								}
								if(dialog != null){
								dialog.dismiss();	
								}
								if(rt != null){
								rt.onStop();
								rt = null;
								}
						   }
				   }).setOnKeyListener(new DialogInterface.OnKeyListener(){
						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							
							return keyCode != KeyEvent.KEYCODE_BACK ;
						}
						   
					   }).create();
						break;
					case BUY_SUCCEED:
						dialog = new AlertDialog.Builder(self)     
							   .setTitle("提示")
							   .setMessage("订购成功，将重启应用")
							   .setPositiveButton("确定",
								   new DialogInterface.OnClickListener() {
									   public void onClick(DialogInterface dialog,
											   int whichButton) {
										   // Opens MainPage in a new task before MainInfo restarts
										   // and this activity finishes.
										   Intent myIntent = new Intent();
											myIntent.setClass(self, MainPage.class);
											myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(myIntent);
										    MainInfo.GetInstance().ReStart();
										   self.finish();
									   }
							   }).setOnKeyListener(new DialogInterface.OnKeyListener(){
									@Override
									public boolean onKey(DialogInterface dialog,
											int keyCode, KeyEvent event) {
										
										return keyCode != KeyEvent.KEYCODE_BACK ;
									}
									   
								   }).create();
									break;
					case BUY_FAIL:
						dialog = new AlertDialog.Builder(self)     
							   .setTitle("提示")
							   .setMessage("订购失败")
							   .setPositiveButton("确定",
								   new DialogInterface.OnClickListener() {
									   public void onClick(DialogInterface dialog,
											   int whichButton) {
										   self.finish();
											if(MainInfo.GetInstance().IsNeedNetStat())
											{
												NetStat.exit();
											}
											ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
						       				am.restartPackage(getPackageName());
									   }
							   }).setOnKeyListener(new DialogInterface.OnKeyListener(){
									@Override
									public boolean onKey(DialogInterface dialog,
											int keyCode, KeyEvent event) {
										
										return keyCode != KeyEvent.KEYCODE_BACK ;
									}
									   
								   }).create();
									break;
					case DIALO_AGREE:
						// Removing first makes showDialog call onCreateDialog(103) again, so the
						// hint is recomputed each time.
						removeDialog(103) ;
						showDialog(103);
				        break;
					case 103:
						String hint = "正在验证用户信息";
						OpDB db = new OpDB(this);
						// isBuy 1, or 2 with an unsubscription date in the current year and month,
						// switches the hint to "checking network"; any other value keeps the
						// verifying-user hint.
						int isbuy = db.isBuy();
						if (isbuy == 1) {
							hint = "正在检测网络";
						} else if (isbuy == 2) {
							Calendar c = Calendar.getInstance();
							Calendar c_un = db.getUnsub();
							if (c_un.get(Calendar.YEAR) == c.get(Calendar.YEAR)
									&& c_un.get(Calendar.MONTH) == c.get(Calendar.MONTH))
								hint = "正在检测网络";
						}
						// Stored in the static Constant.progressDialog so handler can dismiss it
						// when registration ends.
						Constant.progressDialog = new ProgressDialog(self);
						Constant.progressDialog.setTitle("语音导航");
						Constant.progressDialog.setMessage(hint);
						// Cancelling abandons registration and exits the whole app through
						// MainInfo.
						Constant.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {

								if(timer!=null){
									timer.cancel();
								}
								if(dialog != null){
									dialog.dismiss();	
								}
								if(rt != null){
									rt.onStop();
									rt = null;
									}
								finish();
								MainInfo.GetInstance().Exit();
								MainInfo.GetInstance().finalize();
								
							}
						});
						dialog = Constant.progressDialog;
						break;	
					case 9:
						ProgressDialog mPDialog = new ProgressDialog(this);
						mPDialog.setMessage("请稍候,正在检查新版本.....");
						mPDialog.setIndeterminate(true);
						mPDialog.setCancelable(true);
						// Cancelling sets m_bCancle so the worker's reply is dropped, then goes
						// straight to Main.
						mPDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {

								m_bCancle = true;
								startAct(false);
								
							}

						});
						dialog = mPDialog;
						break;
		  }
		  return dialog;
	  }
	  
	  @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// A child returning result code 1 passes the same code to this activity's caller and
			// closes it.
			if(resultCode == 1){
				setResult(1);
				finish();
			}
		}
	  
	  public boolean onKeyDown(int keyCode, KeyEvent event)
		{
		  // Back marks the app as exiting before the default handling finishes the activity.
		  if (keyCode == KeyEvent.KEYCODE_BACK) {
		  MainInfo.GetInstance().Exit();
		  MainInfo.GetInstance().finalize();
		  }
		  return super.onKeyDown(keyCode, event);
		}
	  
	  /**
	   * Shows dialog 9 and queries the update server off the main thread, with the answer returned
	   * through mHandler unless the dialog was cancelled; nothing happens if the activity is
	   * already finishing.
	   */
	  private void checkUpdate(){
		  final Utils tools = new Utils(Activation.this);
			if (isFinishing() == false) {
				showDialog(9);
				(new Thread() {
					public void run() {
						m_bCancle = false;
						TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
						String IMEI = null, IMSI = null;
						if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
							IMEI = tm.getDeviceId();
							IMSI = tm.getDeviceId();
						} else if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
							IMEI = tm.getDeviceId();
						}
						// Dots in the installed version become underscores, so "2.1.3" is sent as
						// "2_1_3"; a non-null return is the raw server answer that parse reads.
						String apk_name = new TPInterface(null).checkUpdate(
								"enavi", tools.getInstalledVersion().replace(
										".", "_"), Utils.type, tools
										.Translate(tools.Getdisplaly()), Utils.sysVersion
										+ "", "1", "1",
								getString(R.string.update_server), "0",
								MainInfo.GetInstance().getSimInfo(
										Activation.this));
						Message msg = new Message();
						if (apk_name != null) {
							msg.obj = apk_name;
						} else {
							// what 1 marks failure for mHandler, which shows this text and opens
							// Main.
							msg.what = 1;
							msg.obj = "当前网络不可用，请检查网络";
						}
						if (!m_bCancle) {
							mHandler.sendMessage(msg);
						}
					}
				}).start();
			}
	  }
	  
	  // 解析形如 KEY=VALUE;KEY=VALUE 的服务器应答
	  private boolean  parse(String sRes)
		{
			// For example "RES=0;FILENAME=a.apk;VER=2_0" maps RES to 0, FILENAME to a.apk and VER
			// to 2_0; "KEY=ab=c" is rejoined as "ab=c", segments with any other count of '=' are
			// skipped, and a repeated key keeps its last value.
			String[] pstrRes = sRes.split(";");
			HashMap<String, String> hMap = new HashMap<String, String>();
			for (int i = 0; i < pstrRes.length; i++) 
			{
				if(pstrRes[i] != null)
				{
					String[] pstrT = pstrRes[i].split("=");
					if(pstrT != null && pstrT.length == 2)
					{
						hMap.put(pstrT[0], pstrT[1]);
					}
					else if(pstrT != null && pstrT.length == 3)
					{
						hMap.put(pstrT[0], pstrT[1] + "=" + pstrT[2]);
					}
				}
			}
			// A missing RES means no update; RES must be a decimal integer for parseInt.
			String strTemp = hMap.get("RES");
			if(strTemp == null)
			{
				return false;
			}
			int nRes = Integer.parseInt(strTemp);
			// Only RES 0 fills mBundle for UpdateActivity, storing null for keys absent from the
			// answer; any other RES returns false and leads to Main.
			if(nRes == 0)
			{
				mBundle.putString("apk",hMap.get("FILENAME"));
				mBundle.putString("version",hMap.get("VER"));
				mBundle.putString("key",hMap.get("KEY"));
				mBundle.putString("pack",hMap.get("PACK"));
				mBundle.putString("all_size",hMap.get("FILESIZE"));
				return true;
				
			}
			return false;
		}
	  /**
	   * Both branches finish this activity after starting the next one.
	   */
	  private void startAct(boolean update){
			Intent intent = null;
			if(update){
				intent = new Intent(self, UpdateActivity.class);
				if (mBundle != null)
					intent.putExtras(mBundle);
			}
			else
				intent = new Intent(self, Main.class);
			startActivity(intent);
			self.finish();
		}
	  
	  /**
	   * Created during construction of the activity, so it runs on the main thread; removing
	   * dialog 9 lets a later checkUpdate build a fresh one.
	   */
	  private Handler mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				removeDialog(9);
				boolean update = false;
				if (msg.what == 1) {
					// Duration 1 equals Toast.LENGTH_LONG.
					Toast.makeText(Activation.this, msg.obj.toString(), 1)
							.show();
					startAct(false);
				} else {
					update = parse(msg.obj.toString());
					startAct(update);
				}
				return true;
			}
		});
}
