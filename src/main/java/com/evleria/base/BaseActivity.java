/*
 * Base for the app's screens that keeps a shared back stack (ActivityStack) in step with
 * navigation and pauses location work when the app goes to the background. Every startActivity
 * call ends in startActivityForResult, which records an explicit target as a PageEntry unless the
 * start is a back navigation. The back key runs finishToBackWithData, which walks that stack and
 * reopens the previous page with isFormBack true. finish detaches the activity from the stack but
 * never really finishes MapActivity. onPause arms a one-second timer that stops location once the
 * app is in the background, and onResume cancels that timer or restarts what it stopped.
 */
package com.evleria.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.mellerex.network.stat.NetStat;
import com.evleria.MapConstants;
import com.evleria.NaviManager;
import com.evleria.base.map.MapActivity;
import com.evleria.base.map.MapNaviState;
import com.evleria.enavi.Act.MainPage;
import com.evleria.maplet.HelloMap;
import com.evleria.navi.VNInterface;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.tools.ToolsManager;
import com.evleria.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.RequestParams;
import unnamed.CommonDialogs;
import unnamed.PageEntry;
import unnamed.PageNavigator;
import unnamed.ActivityStack;
import unnamed.StatisticsManager;
import unnamed.NlpMsgApi;

public abstract class BaseActivity extends Activity {
	public static final int MSG_ACT_QC_DEFAULT = 0;

	/**
	 * Result codes passed back through setResult sit above MSG_ACT_RC_BASE (257 to 292); request
	 * codes sit above MSG_ACT_QC_BASE (513 to 524).
	 */
	protected static final int MSG_ACT_RC_BASE = 256;
	public static final int MSG_ACT_RC_DEFAULT = 257;
	public static final int MSG_ACT_RC_FINISH = 258;
	public static final int MSG_ACT_RC_ROUTE_POSITION = 259;
	public static final int MSG_ACT_RC_ROUTE_POSITION_FOR_MAP_START = 260; // 起点
	public static final int MSG_ACT_RC_ROUTE_POSITION_FOR_MAP_VIA = 261; // 途经点
	public static final int MSG_ACT_RC_ROUTE_POSITION_FOR_MAP_DEST = 262; // 终点
	public static final int MSG_ACT_RC_ROUTE_POSITION_FOR_MAP_GNAVI = 263;
	public static final int MSG_ACT_RC_AROUND_SETCENTER = 264; // 周边设置中心点
	public static final int MSG_ACT_RC_ROUTE_POILIST = 265; // 路线poi选择：周边poi、地图poi
	public static final int MSG_ACT_RC_POILIST_DETAIL = 266;
	public static final int MSG_ACT_RC_CLOSE = 267;
	public static final int MSG_ACT_TRAFFICWIDGET = 268;
	public static final int MSG_ACT_TRAFFICWIDGETPOI = 269;
	public static final int MSG_ACT_GOURPER_LEAVE = 270;
	public static final int MSG_ACT_GOURPER_MYPOI_SHOW = 271;
	public static final int MSG_ACT_GOURPER_OTHERPOI_SHOW = 272;
	public static final int MSG_ACT_RC_GROUP = 273;
	public static final int MSG_ACT_GOURPER_CREAT_LEAVE = 274;
	public static final int MSG_ACT_WEIBO_SHARE = 275; // 微博分享
	public static final int MSG_ACT_UNSUBSCRIBE = 276;
	public static final int MSG_ACT_RC_ONEKEY_POI_MAPSELECT = 277; // 一键到底，地图poi
	                                                               // 选择
	public static final int MSG_ACT_POISUBMIT_SET_POI = 278;
	public static final int MSG_ACT_GNET_BUY_FEE = 279;
	public static final int MSG_ACT_POISUBMIT_SHOWSEARCHDLG = 280;
	public static final int MSG_ACT_RC_AROUND_POI_MAPSELECT = 281; // 周边POI地图选点
	public static final int MSG_ACT_MAP_SET_CITY = 282; // 地图选择城市
	public static final int MSG_ACT_MAP_SET_MYLOC = 283;

	public static final int MSG_ACT_RC_CHAT_MEETING = 284;
	public static final int MSG_ACT_RC_CHAT_MORE = 285;
	public static final int MSG_ACT_RC_DESTINATION = 286;
	public static final int MSG_ACT_RC_DESTINATION_HOME = 287;
	public static final int MSG_ACT_RC_DESTINATION_COMPANY = 288;
	public static final int MSG_ACT_RC_CARSISTANT_BAK = 289;
	public static final int MSG_ACT_RC_POSITION_MY = 290;
	public static final int MSG_ACT_RC_CHEWAYS_ELECTRICFENCE = 291;
	public static final int MSG_ACT_RC_CHEWAYS_CARLOCATION = 292;

	protected static final int MSG_ACT_QC_BASE = 512;
	public static final int MSG_ACT_QC_FROM = 513;
	public static final int MSG_ACT_QC_TO = 514;
	public static final int MSG_ACT_QC_DIAL_FOR_POI = 515;
	public static final int MSG_ACT_QC_SEE_VIDEO = 516;
	public static final int MSG_ACT_QC_COLLECTION = 517;
	public static final int MSG_ACT_QC_ROUTE_SEARCH_VIA = 518;
	public static final int MSG_ACT_QC_ONEKEY_NOGPS_TO_NAVI = 519;
	public static final int MSG_ACT_QC_ONCE_CHECKGPS_NAVI = 520;
	public static final int MSG_ACT_QC_ONCE_CHECKTTS_NAVI = 521;
	public static final int MSG_ACT_QC_CHAT_MORE = 522;
	public static final int MSG_ACT_QC_ONCE_CHECKGPS_ROUTEBOOK_NAVI = 523; // 行程本开始导航，gps检查
	public static final int MSG_ACT_QC_ONCE_CHECKTTS_ROUTEBOOK_NAVI = 524;

	/**
	 * Page entry taken from the stack's default in onCreate; onPause calls saveData only when it
	 * is non-null.
	 */
	protected PageEntry mEntity;

	protected static final String TAG_BACK = "back";
	protected static final String TAG_CITY = "city";

	// 上一个页面的类名
	protected static final String TAG_FROM = "preAct";

	public BackEndListener mBackEndListener;

	public static int ACTIVITY_ID_MAP = 256;

	/**
	 * Shared by every instance: nNum counts MapActivity resumes so NLP messaging starts on the
	 * first one, bMapAct2Start turns true once any MapActivity has resumed and is never reset
	 * here, and mNLPMsgApi is the single NLP client.
	 */
	private static int nNum = 0;
	private static boolean bMapAct2Start = false;
	private static NlpMsgApi mNLPMsgApi = null;

	PageNavigator mBackStackInterface = ActivityStack.getInstance();

	/**
	 * Time of the last back request, handled or ignored, used by finishToBackWithData for its 500
	 * ms debounce.
	 */
	long timeMillions = 0;

	// 几个常用变量
	public int m_nActID = -1;
	protected Handler m_oHandler = null;

	/**
	 * 每个Activity对应的broadcast receiver
	 */
	protected BroadcastReceiver m_BR = null;
	public EnaviAplication m_App = (EnaviAplication) NaviManager.getInstance()
			.getContext().getApplicationContext();

	/**
	 * bStopLoc is per instance, so only the activity whose own pause timer stopped location
	 * restarts it in onResume.
	 */
	private Timer mStopGpsTimer = null;
	private boolean bStopLoc = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		ToolsManager.getInstance().init(getApplicationContext());
		// With no map activity registered, any screen other than MainPage and MapActivity closes
		// itself; finish does not return, so the rest of onCreate still runs, including the
		// receiver registration that onDestroy undoes.
		if (NaviManager.getInstance().getMapActivity() == null) {
			if (!this.getClass().getName()
					.equals("com.evleria.enavi.Act.MainPage")
					&& !this.getClass().getName()
							.equals("com.evleria.base.map.MapActivity")) {
				finish();
			}
		}
		mEntity = mBackStackInterface.getDefault();

		if (MapConstants.sdkAtLeast14) {
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		} else {
			setTheme(android.R.style.Theme_NoTitleBar);
		}

		// 注册广播接收
		IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		m_BR = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, Intent oIntent) {
				if (oIntent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
					CustomToast
							.makeToast(
									context,
									"星程提示: \n\r 系统语言设置变化，建议您重新启动应用",
									Toast.LENGTH_LONG).show();
					context.startActivity(new Intent(context,
							MapActivity.class)); // 重启应用
					// Detaches the receiving activity from the stack, then finalize calls
					// Activity.finish directly, skipping the overridden finish and its MapActivity
					// exception.
					mBackStackInterface.attachActivity((BaseActivity) context);
					BaseActivity.this.finalize();
				} else if (oIntent.getAction().equals(
						Intent.ACTION_NEW_OUTGOING_CALL)) {
					VNInterface vn = NaviManager.getInstance()
							.getNaviInterface();
					if (vn != null) {
						vn.VNInterfaceSuspend();
					}

					// The start page is open before the map screen exists.
					if (NaviManager.getInstance().getMapActivity() != null)
						NaviManager.getInstance().getMapActivity()
								.setSystemKeyEnabled(false);
				}

			}
		};

		registerReceiver(m_BR, filter);

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids from 80 up are built by CommonDialogs with this activity's m_oHandler, so dialog 85
		// from ActivityHandler's fallback lands here when its activity is a BaseActivity; a failed
		// build is removed and null returned, and ids below 80 always get null.
		if (id >= 80) {
			Dialog dlg = CommonDialogs.createDialogById(this, m_oHandler, id);
			if (dlg != null)
				return dlg;
			removeDialog(id);
		}
		return null;
	}

	@Override
	protected void onPause() {
		RequestParams builder = new RequestParams();
		builder.append("");
		NaviManager.getInstance().reportEvent(3000004, builder);
		if (mEntity != null) {
			saveData();
		}
		String cls = this.getClass().getName();
		if (FeatureFlags.getStatEnabled()) {
			// The substring keeps the leading dot: "com.evleria.enavi.Act.MainPage" is reported as
			// ".MainPage".
			NetStat.onPausePage(cls.substring(cls.lastIndexOf(".")));
		}
		// MainPage never arms the timer. A cancelled Timer cannot schedule again, which is why
		// onResume and onDestroy null it so the next pause creates a fresh one.
		if (!(this instanceof MainPage)) {
			if (mStopGpsTimer == null) {
				mStopGpsTimer = new Timer();
			}
			mStopGpsTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's own thread one second after the pause; if one of the
					// app's activities is in the foreground by then, nothing is stopped.
					boolean bForegound = isAppOnForeground();
					if (!bForegound) {
						Intent intent = new Intent("RESETWIFI");
						sendBroadcast(intent);
						// Location is kept while bit 0x10 of MapNaviState is set; otherwise
						// location and NLP messaging stop and bStopLoc records it for onResume.
						if (m_App != null
								&& (MapNaviState.getState() & 0x10L) == 0L) {
							m_App.stopLocationService();
							if (HelloMap.getInstance() != null)
								HelloMap.getInstance().onStart();
							stopNLPMsg();
							bStopLoc = true;
						}
					}
				}
			}, 1000);
		}
		super.onPause();
		StatisticsManager.getInstance().endSession(this);
	}

	@Override
	public void onResume() {
		RequestParams builder = new RequestParams();
		builder.append("");
		NaviManager.getInstance().reportEvent(3000003, builder);
		if (mStopGpsTimer != null) {
			mStopGpsTimer.cancel();
			mStopGpsTimer = null;
		}
		if (NaviManager.getInstance().getNetChangeReceiver() != null) {
			// With network type 1 the CHECKWIFI broadcast is sent and pendingCheck stays set; any
			// other type just clears the flag.
			if (NaviManager.getInstance().getNetChangeReceiver().pendingCheck) {
				if (NaviManager.getInstance().getNetChangeReceiver().getNetworkType() == 1) {
					Intent i = new Intent("CHECKWIFI");
					sendBroadcast(i);
				} else {
					NaviManager.getInstance().getNetChangeReceiver().pendingCheck = false;
				}
			}
		}

		if (FeatureFlags.getStatEnabled()) {
			NetStat.onResumePage();
		}
		if (this instanceof MapActivity) {
			bMapAct2Start = true;
			// nNum is 0 only before the first MapActivity resume in the process, so this start
			// happens once; later restarts come from the bStopLoc branch below.
			if (nNum == 0) {
				startNLPMsg(BaseActivity.this);
			}
			nNum++;
		}
		if (m_App != null) {
			// Restarts only what this activity's own pause timer stopped, and only after some
			// MapActivity has resumed.
			if (bMapAct2Start && bStopLoc) {
				m_App.startLocationService();
				if (HelloMap.getInstance() != null)
					HelloMap.getInstance().onResume();
				startNLPMsg(BaseActivity.this);
				bStopLoc = false;
			}
		}

		super.onResume();
		StatisticsManager.getInstance().startSession(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 定位相关
		if (mStopGpsTimer != null) {
			// Cancelling keeps a pending pause task from running after the activity is gone; m_BR
			// is nulled so a second call cannot unregister it again.
			mStopGpsTimer.cancel();
			mStopGpsTimer = null;
		}
		if (m_BR != null) {
			this.unregisterReceiver(m_BR);
		}
		m_BR = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is always consumed, even when finishToBack ignores it as a repeat; the search key
		// is swallowed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishToBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void startActivity(Intent intent) {
		startActivity(intent, false);

	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode, false);

	}

	public void startActivityForResult(Intent intent, int requestCode,
			boolean isFormBack) {
		// Only explicit intents that are not back navigation are recorded; the entry keeps the
		// "status" extra (default 0) as tab index and the intent flags as selected index.
		if (!isFormBack && intent.getComponent() != null) {
			PageEntry pe = new PageEntry(intent.getComponent());

			pe.setTabIndex(intent.getIntExtra("status", 0));
			pe.setSelectedIndex(intent.getFlags());
			mBackStackInterface.select(pe);
		}
		super.startActivityForResult(intent, requestCode);

	}

	public void startActivityForResultMap(Intent intent, int requestCode) {

		if (ActivityStack.getInstance().popMapActivity(this) == true) {
			startActivityForResult(intent, requestCode, true);
		} else {
			startActivityForResult(intent, requestCode, false);
		}
	}

	@Override
	public void finalize() {
		super.finish();
	}

	public void startActivity(Intent intent, boolean isFormBack) {
		startActivityForResult(intent, -1, isFormBack);
	}

	@Override
	public void finish() {

		// Every finish detaches the activity from the stack, but MapActivity is never actually
		// finished, so it stays alive under later pages.
		mBackStackInterface.attachActivity(this);

		if (!this.getComponentName().getClassName()
				.equals("com.evleria.base.map.MapActivity")) {
			super.finish();
		}
	}

	public void setBackEndListener(BackEndListener l) {
		mBackEndListener = l;
	}

	public void addBackEndExecutor(Runnable r) {
		if (mBackEndListener != null)
			mBackEndListener.tasks.add(r);
	}

	public interface BackEndListener {

		/**
		 * Interface fields are implicitly static and final, so this single list is shared by every
		 * listener and every activity.
		 */
		ArrayList<Runnable> tasks = new ArrayList<Runnable>();

		void onBackEnd();
	}

	public boolean finishToBack() {
		return finishToBackWithData(null);

	}

	public boolean finishToBackWithData(Bundle packageData) {
		long timeMillis = System.currentTimeMillis();
		// 500毫秒内的重复返回不处理
		if (timeMillis - timeMillions < 500) {
			// The timestamp moves even when a request is ignored, so steady taps never pass: with
			// taps at 0, 300 and 700 ms only the first is handled, since each later gap to the
			// previous tap is under 500.
			timeMillions = timeMillis;
			return false;
		}
		timeMillions = timeMillis;

		// With no usable stack or no history the screen just finishes with MSG_ACT_RC_DEFAULT and
		// false is returned.
		if (mBackStackInterface.isAvailable()) {

			if (mBackStackInterface.hasHistory() == true) {

				Intent intent = new Intent();
				try {

					NaviManager.getInstance().writeNavitoLog(
							" 堆栈个数:" + mBackStackInterface.getCount());
					NaviManager.getInstance().writeNavitoLog(
							" 堆栈内容 : " + this.getComponentName().getClassName()
									+ " - "
									+ mBackStackInterface.getCurrent().getComponent()
											.getClassName());

					// Drops stack entries that still name this class by calling attachActivity
					// each pass, never for MapActivity and never at a count of 2 or less, and
					// stops early once history runs out.
					while (this
							.getComponentName()
							.getClassName()
							.equals(mBackStackInterface.getCurrent().getComponent()
									.getClassName())
							&& !this.getComponentName().getClassName()
									.equals("com.evleria.base.map.MapActivity")
							&& mBackStackInterface.getCount() > 2) {
						NaviManager.getInstance().writeNavitoLog(
								" 删除堆栈 : " + this.getComponentName().getClassName()
										+ " - "
										+ mBackStackInterface.getCurrent().getComponent()
												.getClassName());

						mBackStackInterface.attachActivity(this);

						if (!mBackStackInterface.hasHistory())
							break;
					}

					// If the class cannot be resolved the trace is printed and no page starts, yet
					// onBackEnd still runs and the activity still finishes and returns true.
					Class<?> tab = Class.forName(mBackStackInterface.getCurrent()
							.getComponent().getClassName());

					intent.setClass(this, tab);
					intent.putExtra(TAG_BACK, true);
					intent.putExtra(TAG_FROM, this.getClass().getName());

					if (packageData != null) {
						mBackStackInterface.getCurrent().getBundle().putAll(packageData);
					}

					NaviManager.getInstance().writeNavitoLog(
							this.getClass().getName() + "  name   " + tab);
					// isFormBack true keeps the reopened page from being recorded a second time.
					startActivity(intent, true);

				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (mBackEndListener != null) {
						mBackEndListener.onBackEnd();
					}
				}
				finish();
				return true;

			} else {
				setResult(BaseActivity.MSG_ACT_RC_DEFAULT);
				finish();
			}

		} else {
			setResult(BaseActivity.MSG_ACT_RC_DEFAULT);
			finish();
		}

		return false;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Listed codes are passed on unchanged and this screen closes, so a result travels back
		// through each screen until one handles it; MSG_ACT_RC_DEFAULT stops the chain and unknown
		// codes go to the framework.
		switch (resultCode) {
		case MSG_ACT_RC_DEFAULT:
			break;
		case MSG_ACT_RC_FINISH:
		case MSG_ACT_RC_ROUTE_POSITION_FOR_MAP_START:
		case MSG_ACT_RC_ROUTE_POSITION_FOR_MAP_VIA:
		case MSG_ACT_RC_ROUTE_POSITION_FOR_MAP_DEST:
		case MSG_ACT_RC_ROUTE_POSITION_FOR_MAP_GNAVI:
		case MSG_ACT_RC_AROUND_POI_MAPSELECT:
		case MSG_ACT_RC_AROUND_SETCENTER:
		case MSG_ACT_RC_ROUTE_POILIST:
		case MSG_ACT_TRAFFICWIDGET:
		case MSG_ACT_TRAFFICWIDGETPOI:
		case MSG_ACT_GOURPER_MYPOI_SHOW:
		case MSG_ACT_GOURPER_OTHERPOI_SHOW:
		case MSG_ACT_RC_GROUP:
		case MSG_ACT_RC_ONEKEY_POI_MAPSELECT:
		case MSG_ACT_RC_CARSISTANT_BAK:
			setResult(resultCode, data);
			finish();
			break;
		case MSG_ACT_RC_CLOSE:
			setResult(resultCode, data);
			finish();
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * True only when a running process named after this package has foreground importance; a null
	 * process list counts as background.
	 */
	private boolean isAppOnForeground() {
		ActivityManager am = (ActivityManager) (getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();

		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
				if (appProcess.processName.equals(getPackageName())) {
					if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						return true;
					}
				}
			}
		}

		return false;
	}

	public void startNLPMsg(Activity context) {
		try {
			// Creates the client at most once per process; with FeatureFlags.isTestMode fixed to
			// false this never runs, and any exception during setup is swallowed.
			if (FeatureFlags.isTestMode() && mNLPMsgApi == null) {
				mNLPMsgApi = new NlpMsgApi(context);
				mNLPMsgApi.setLogEnabled(false);
				mNLPMsgApi.setDebugEnabled(false);
				mNLPMsgApi.configure(HttpHelper.buildHeaders());
				mNLPMsgApi.configure(ServerUrls.getInstance().getAutonaviNlp());
				mNLPMsgApi.start();
			}
		} catch (Exception e) {

		}
	}

	public void stopNLPMsg() {
		if (FeatureFlags.isTestMode()) {
			if (mNLPMsgApi != null) {
				mNLPMsgApi.stop();
				mNLPMsgApi = null;
			}
		}
	}

	/**
	 * Called from onPause whenever mEntity is set, before the pause timer is armed.
	 */
	protected abstract void saveData();
}
