/*
 * Coordinates positioning from GPS and three network sources (WiFi, mobile network, cell) through
 * static state that every instance shares. StartPos starts GPS through LocationBroadcaster and
 * registers one receiver for its fixes and for network results, while the network sources form a
 * fallback chain of WiFi, then CNet, then cell. Each result is converted to map coordinates and
 * km/h and forwarded to the registered Handler as a MSG_POS_SUCCESS_* message, with m_nPosState
 * recording the best source so far. Status messages for positioning, timeout and missing GPS are
 * turned into dialogs by handleMessagePos and onCreateDialog in the host Activity.
 */
package com.evleria.loc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.map.panels.SatelliteSkyView;
import com.evleria.gisencoder.gisencoder;
import com.evleria.maplet.MapCoordinate;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class LocModuleInterface {
	

	/**
	 * Message codes sent to the host Handler start above 1024, and dialog ids start 80 higher, so
	 * DIALOG_NO_GPS is 1105.
	 */
	public static final int MSG_BASE_POS = 1024;
	public static final int MSG_POS_SUCCESS_CELL = MSG_BASE_POS + 1; // 小区关联定位成功
	public static final int MSG_POS_SUCCESS_CNET = MSG_BASE_POS + 2; // 移动定位成功
	public static final int MSG_POS_SUCCESS_WIFI = MSG_BASE_POS + 3; // WIFI定位成功
	public static final int MSG_POS_SUCCESS_GPS = MSG_BASE_POS + 4; // GPS定位成功
	public static final int MSG_CHECK_NO_GPS = MSG_BASE_POS + 5; // 当前没有启动GPS
	public static final int MSG_POS_ING = MSG_BASE_POS + 6; // 正在定位
	public static final int MSG_POS_OVERTIME = MSG_BASE_POS + 7; // 定位超时

	public static final int DIALOG_POS_BASE = MSG_BASE_POS + 80;
	public static final int DIALOG_NO_GPS = DIALOG_POS_BASE + 1; // 当前没有启动GPS
	public static final int DIALOG_POS_ING = DIALOG_POS_BASE + 2; // 正在定位
	public static final int DIALOG_POS_OVERTIME = DIALOG_POS_BASE + 3; // 定位超时
	public static final int DIALOG_SATELLITE_VIEW = DIALOG_POS_BASE + 4; // 星空图

	/**
	 * ACTION_LOCATION_NET carries network results with extras success, type, city and loc;
	 * ACTION_RECEIVELOCATION carries GPS fixes in extra loc, sent by LocationBroadcaster.
	 */
	public static final String ACTION_LOCATION_NET = "NetWorkLocation";
	public static final String ACTION_RECEIVELOCATION = "receiveLocation";
	
	/**
	 * 是否拒绝所有消息(现默认用于拒绝所有定位消息)
	 */
	private static boolean bIsRefuseMsg = false;

	/**
	 * Set by the receiver on any successful result and cleared by SetOverTime; the timeout task
	 * reports a timeout only while it is still false.
	 */
	private static boolean bSuccess = false;
	
	/**
	 * 定位方式：{@value #LOC_POS_BY_CELL} 基站定位  , {@value #LOC_POS_BY_CNET} 移动定位  <br>
	 * {@value #LOC_POS_BY_WIFI}  WIFI定位   ,  {@value #LOC_POS_BY_GPS} GPS定位
	 */	
	public static final int LOC_POS_BY_CELL = 2;
	public static final int LOC_POS_BY_CNET = 3;
	public static final int LOC_POS_BY_WIFI = 4;
	/**
	 * The values also rank the sources, because m_nPosState only moves upward: GPS (5) outranks
	 * WiFi (4), CNet (3) and cell (2).
	 */
	public static final int LOC_POS_BY_GPS = 5;
	
	/**
	 * True while GPS listening is off; StartGPS and StopGPS check and flip it so the receiver and
	 * status listener are registered and unregistered once per cycle.
	 */
	private static boolean m_bGPSStopped = true;
	private static byte m_gpsNum = 0; // 参与定位的卫星数
	
	private static LocationManager mLocationManager = null;
	private static Context mContext;
	private static LocationBroadcaster m_oLB = null;
	private static Handler mHandler;
	
	/**
	 * Each assisted source exists only while it runs: the start methods create it when null, and
	 * the stop methods stop it and reset it to null, so a second start while it runs does nothing.
	 */
	public static CNetAssistedPos mCNetAssiPos = null;
	public static CellAssistedPos mCellAssiPos = null;
	public static WifiAssistedPos mWifiAssiPos = null;
	public static int LOC_LASTPOS = 1;
	
	/**
	 * Highest-ranked source that has delivered a fix; 0 before the first success or after
	 * ReSetPosState. Once it equals LOC_POS_BY_GPS, network results are no longer forwarded.
	 */
	private static int m_nPosState = 0;
	
	private static SatelliteSkyView m_skyView = null; //星状图

	/**
	 * Latest GPS status, passed back into getGpsStatus as the buffer to refill and handed to the
	 * sky view through GetCurGSV.
	 */
	private static GpsStatus m_curgsv = null;

	/**
	 * On each satellite status event this recounts from zero the satellites used in the fix, so 12
	 * visible with 7 used gives m_gpsNum 7. Other events are ignored.
	 */
	private static GpsStatus.Listener gpssvlistener = new GpsStatus.Listener()/* 卫星状态监听器 */{

		@Override
		public void onGpsStatusChanged(int event) {
			do {
				if (mLocationManager == null || mLocationManager == null) {
					break;
				}

				switch (event) {
				// 卫星状态改变  
				case GpsStatus.GPS_EVENT_SATELLITE_STATUS:

					m_curgsv = mLocationManager.getGpsStatus(m_curgsv);

					m_gpsNum = 0;
					if (m_curgsv != null) {  
						// 获取所有卫星  
						Iterable<GpsSatellite> sats = m_curgsv.getSatellites();
						Iterator<GpsSatellite> iter = sats.iterator();
						// 统计参与定位的卫星数量  
						while (iter.hasNext()) {					
							GpsSatellite sat = iter.next();
							if (sat.usedInFix()) {								
								m_gpsNum++;
							}
						}
					}
					break;
				}

			} while (false);

		}
	};
	
	/**
	 * Stores the context and handler in static fields, so a later instance replaces them for every
	 * user of the class. A context must be set before StartGPS or any assisted start.
	 */
	public LocModuleInterface(Context context, Handler mHandler) {
		mContext = context;
		LocModuleInterface.mHandler = mHandler;
	}	
	
	/**
	 * Shows msg.obj as toast text; messages without obj, or sent before a context is set, are
	 * dropped.
	 */
	private static Handler mToastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if( mContext != null && msg != null && msg.obj != null) {
				Toast.makeText(mContext, msg.obj.toString(),
						1000).show();
			}
		}
	};	
	
	/**
	 * 用于处理消息提示，定位超时，正在定位，未设置GPS等情况
	 * 处理定位信息，如果不是定位信息返回false
	 * @param msg
	 * @param act
	 * @return
	 */
	public static boolean handleMessagePos(Message msg, Activity act) {
		boolean ret = false;
		
		switch (msg.what) {
			case MSG_CHECK_NO_GPS:
				ret = true;
				// Removing before showing discards the cached dialog, so onCreateDialog builds it
				// anew each time.
				act.removeDialog(DIALOG_NO_GPS);					
				act.showDialog(DIALOG_NO_GPS);
				break;
			case MSG_POS_ING:
				ret = true;
				act.removeDialog(DIALOG_POS_ING);
				act.showDialog(DIALOG_POS_ING);
				break;
			case MSG_POS_OVERTIME:
				ret = true;
				// The timeout dialog replaces the progress dialog, which is closed first.
				act.removeDialog(DIALOG_POS_ING);
				act.removeDialog(DIALOG_POS_OVERTIME);
				act.showDialog(DIALOG_POS_OVERTIME);
				break;
			default:	
				break;
		}

		return ret;
	}
	
	/**
	 * 当前没有启动GPS   DIALOG_NO_GPS <br>
	 * 正在定位     DIALOG_POS_ING  <br>
	 * 定位超时     DIALOG_POS_OVERTIME
	 * 上面三个状态均属于消息提示状态
	 * 
	 * @param act
	 * @param id
	 * @return
	 */
	public static Dialog onCreateDialog(Activity act, int id) {
		// Lets the host Activity's onCreateDialog delegate here; ids not handled by createDialog
		// yield null.
		return createDialog(act, id);
	}	
	
	/**
	 * 当前没有启动GPS   DIALOG_NO_GPS <br>
	 * 正在定位     DIALOG_POS_ING  <br>
	 * 定位超时     DIALOG_POS_OVERTIME <br>
	 * 查看卫星图 DIALOG_SATELLITE_VIEW
	 * 
	 * @param act
	 * @param id
	 * @return
	 */
	private static Dialog createDialog(final Activity act, int id) {
		Dialog ret = null;

		switch (id) {
		case DIALOG_NO_GPS:

			AlertDialog builder = new AlertDialog.Builder(act)
					.setIcon(android.R.drawable.ic_dialog_alert).setTitle("提示")
					.setMessage("尚未打开GPS定位功能，打开GPS可获得更精准的位置，是否现在进行设置？")
					.setPositiveButton("设置", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {

							try {
								Intent gpsOptionsIntent = new Intent(
										android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								// Opens the system location source settings; a failure to start
								// that screen is ignored and the dialog simply closes.
								act.startActivityForResult(gpsOptionsIntent, 0);
							} catch (Exception ex) {
							}
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {

						}
					}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						// Consumes the search key so it cannot act behind the dialog; every other
						// key gets default handling, so back still dismisses it.
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							boolean result = true;
							switch (keyCode) {
							case KeyEvent.KEYCODE_SEARCH:
								result = true;
								break;
							default:
								result = false;
								break;
							}
							return result;
						}
					}).create();

			ret = builder;
			break;
		case DIALOG_POS_ING:

			ProgressDialog progressDialog = new ProgressDialog(act);
			progressDialog.setTitle("提示");
			progressDialog.setMessage("正在定位...");

			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling the progress dialog blocks all later location broadcasts
							// and the timeout message until a start method or ReSetPosState clears
							// the flag.
							bIsRefuseMsg = true;
							
							act.removeDialog(DIALOG_POS_ING);
						}
					});
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean result = true;
					switch (keyCode) {
					case KeyEvent.KEYCODE_SEARCH:
						result = true;
						break;
					default:
						result = false;
						break;
					}
					return result;
				}
			});
			ret = progressDialog;
			break;
		case DIALOG_POS_OVERTIME:

			AlertDialog builderPos = new AlertDialog.Builder(act)
					.setIcon(android.R.drawable.ic_dialog_alert).setTitle("提示")
					.setMessage("定位超时，请重新定位")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {

						}
					})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							boolean result = true;
							switch (keyCode) {
							case KeyEvent.KEYCODE_SEARCH:
								result = true;
								break;
							default:
								result = false;
								break;
							}
							return result;
						}
					}).create();

			ret = builderPos;
			break;
		case DIALOG_SATELLITE_VIEW:
			
			ret = getSatelliteView(act);
			break;
			
		}

		return ret;
	}
	
	/**
	 * 启动星状图
	 * 
	 * @param act
	 * @return
	 */
	private static Dialog getSatelliteView(final Activity act) {
		Dialog builderPos = null;
		
		// Only one sky view is live at a time, so an earlier one stops its updates before it is
		// replaced.
		if (m_skyView != null)
		{
			m_skyView.stopUpdates();
			m_skyView = null;
		}
		
		// Saved so that cancelling can restore the orientation after portrait is forced below.
		final int orientation = act.getRequestedOrientation();
		
		builderPos = new Dialog(act, R.style.Dialog_Fullscreen_With_Background_Black);
		act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		m_skyView = new SatelliteSkyView(act);
		// Seeds the view with the current satellite status held by the NaviManager's location
		// module.
		m_skyView.setGpsStatus(NaviManager.getInstance().getLocModule().GetCurGSV());
		m_skyView.startUpdates();	 

		LinearLayout layout = new LinearLayout(act);		
		
		builderPos.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Stops redraw updates and restores the orientation saved before portrait was
				// forced.
				if (m_skyView != null) {
					m_skyView.stopUpdates();
					m_skyView = null;
				}
				act.setRequestedOrientation(orientation);
			}
		});
		
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT)); 
		layout.addView(m_skyView);
		
		builderPos.setOwnerActivity(act);
		
		builderPos.setOnKeyListener(new Dialog.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean result = true;
				switch (keyCode) {
				case KeyEvent.KEYCODE_MENU:
					result = true;
					break;
				case KeyEvent.KEYCODE_SEARCH:
					result = true;
					break;
				// Back cancels the dialog, which runs the cancel listener above, and then removes
				// it so the next show builds a fresh sky view. Result stays true, so the key is
				// consumed, as are menu and search.
				case KeyEvent.KEYCODE_BACK:
					dialog.cancel();
					act.removeDialog(DIALOG_SATELLITE_VIEW);
					break;
				default:
					result = false;
					break;
				}
				return result;
			}
		});

		builderPos.addContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		return builderPos;
	}	
	
	/**
	 * Handles both network results and GPS fixes; everything is ignored while bIsRefuseMsg is set.
	 */
	private static BroadcastReceiver locationReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (bIsRefuseMsg)
			{
				return;
			}
			
			do {
				// The type extra names the source that answered; city is put into arg2 only when
				// present, meaning not -1.
				if (intent.getAction().equals(ACTION_LOCATION_NET)) {
					boolean bSuc = intent.getBooleanExtra("success", false);
					int type = intent.getIntExtra("type", 0);
					int nPostCity = intent.getIntExtra("city",-1);
					if (bSuc) {
						// The fix is kept in the static location field, which the success check
						// below also reads.
						location = (Location) intent.getParcelableExtra("loc");
						
						// 转换为地图坐标，速度换算为公里每小时
						gisencoder giscode = new gisencoder();
						MapCoordinate mapCoor = giscode.GetGPSRes(location, null);
						location.setLongitude(mapCoor.x);
						location.setLatitude(mapCoor.y);
						// Location speed is in metres per second, and times 3.6 gives km/h, so 10
						// m/s becomes 36.
						location.setSpeed(location.getSpeed() * (float)3.6 );
						
						
					}

					// Once GPS has fixed, network results are neither forwarded nor used to
					// advance the fallback chain.
					if (m_nPosState != LOC_POS_BY_GPS) {
						if (type == LOC_POS_BY_WIFI) {

							if (bSuc) {
								Message Wifi_Msg = new Message();
								Wifi_Msg.what = MSG_POS_SUCCESS_WIFI;
								Wifi_Msg.obj = location;
								Wifi_Msg.arg1 = LOC_POS_BY_WIFI;
								if(nPostCity != -1){
									Wifi_Msg.arg2 = nPostCity;
								}
								if (mHandler != null) {
									mHandler.sendMessage(Wifi_Msg);
								}              
							} else {

								// WiFi failed, so the chain falls back to the mobile network
								// source; the WiFi source is stopped either way.
								startCNetAssistedPos();

							}
							stopWifiAssistedPos();

						} else if (type == LOC_POS_BY_CNET) {
							if (bSuc) {
								Message CNet_Msg = new Message();
								CNet_Msg.what = MSG_POS_SUCCESS_CNET;
								CNet_Msg.obj = location;
								CNet_Msg.arg1 = LOC_POS_BY_CNET;
								if(nPostCity != -1){
									CNet_Msg.arg2 = nPostCity;
								}
								if (mHandler != null) {
									mHandler.sendMessage(CNet_Msg);
								}
							} else {

								// Mobile network failed, so the chain falls back to cell
								// positioning.
								startCellAssistedPos();
							}
							stopCNetAssistedPos();
						}
						else if (type == LOC_POS_BY_CELL){
							if (bSuc) {
								Message Cell_Msg = new Message();
								Cell_Msg.what = MSG_POS_SUCCESS_CELL;
								Cell_Msg.obj = location;
								Cell_Msg.arg1 = LOC_POS_BY_CELL;
								if(nPostCity != -1){
									Cell_Msg.arg2 = nPostCity;
								}
								if (mHandler != null) {
									mHandler.sendMessage(Cell_Msg);
								}
							}
							// Cell is the last step, and a failure here starts nothing further.
							stopCellAssistedPos();
						}
					}
				
					if (bSuc && location != null) {
						// Only raises the state. A WiFi success (4) after a CNet one (3) moves it
						// to 4; a CNet success after WiFi leaves it at 4 but was still forwarded
						// above.
						if (m_nPosState < type) {
							m_nPosState = type;
						}
						
						bSuccess = true;
					}
				} else if (intent.getAction().equals(ACTION_RECEIVELOCATION)) {
					// This local variable shadows the static location field, so GPS fixes do not
					// overwrite the last network fix kept there.
					Location location = (Location) intent.getParcelableExtra("loc");

					// 星状图
					if (location == null || location.getLatitude() <= 0.0 || location.getLongitude() <= 0.0) // 经纬度错误
					{
						// Fixes with latitude or longitude at or below zero are dropped before the
						// sky view, the state or the handler sees them.
						break;
					}

					// The sky view gets the fix as delivered, before conversion to map
					// coordinates.
					if (m_skyView != null && m_skyView.isShown()) {
						m_skyView.setLocation(location);
						m_skyView.postInvalidate();
					}

					// 转换为地图坐标，速度换算为公里每小时
					gisencoder giscode = new gisencoder();
					MapCoordinate mapCoor = giscode.GetGPSRes(location, null);
					location.setLongitude(mapCoor.x);
					location.setLatitude(mapCoor.y);
					location.setSpeed(location.getSpeed() * (float)3.6 );

					// GPS ranks highest, so each valid GPS fix sets the state to 5 and is
					// forwarded; arg2 is 0 because GPS carries no city.
					if (m_nPosState <= LOC_POS_BY_GPS) {
						m_nPosState = LOC_POS_BY_GPS;
						if (mHandler != null) {
							Message GPS_Msg = new Message();
							GPS_Msg.what = MSG_POS_SUCCESS_GPS;
							GPS_Msg.obj = location; 
							GPS_Msg.arg1 = LOC_POS_BY_GPS;
							GPS_Msg.arg2 = 0;
							mHandler.sendMessage(GPS_Msg);
						}
					}

					bSuccess = true;
				}
			} while (false);
		}
	};

	private Timer timer = null;

	/**
	 * Last network fix, kept between broadcasts.
	 */
	private static Location location;

	
	/**
	 * 超时时间(毫秒)
	 * 
	 * @param lTime
	 */
	public void SetOverTime(long lTime) {
		// Clears success first so that a result from an earlier attempt cannot suppress this
		// timeout. mHandler must already be set, because the progress message is sent without a
		// null check.
		bSuccess = false;
		mHandler.sendEmptyMessage(MSG_POS_ING); // 正在定位
		timer = new Timer();
		// After lTime ms, for example 30000, reports a timeout only if no fix has arrived and
		// messages are not blocked, then blocks further location broadcasts.
		timer.schedule(new TimerTask() {
			public void run() {
				if (mHandler != null && ! bSuccess && ! bIsRefuseMsg) {
					mHandler.sendEmptyMessage(MSG_POS_OVERTIME); // 定位超时
					bIsRefuseMsg = true;
				}
			}
		}, lTime);
	}	
	
	/**
	 * 设置Handler
	 * @param mHandler
	 */
	public void setHandler(Handler mHandler) {
		LocModuleInterface.mHandler = mHandler;
	}
	
	public int GetPosState(){
		return m_nPosState;
	}
	
    /**
     * 重新设置m_nPosState=0
     */	
	public void ReSetPosState(){
		// Lets network results be forwarded again and clears any block set by a timeout or a
		// cancel.
		m_nPosState = 0;
		bIsRefuseMsg = false;
	}

	public static byte getGpsNum() {
		return m_gpsNum;
	}

	public static void setGpsNum(byte gpsNum) {
		m_gpsNum = gpsNum;
	}	
	
	/**
	 * Null until the first satellite status event after StartGPS.
	 */
	public GpsStatus GetCurGSV() {
		return m_curgsv;
	}	
	
	/**
	 * GPS是否已打开
	 */
	public boolean CheckGPS() {
		// Reports whether the GPS provider is enabled in system settings, not whether StartGPS has
		// run.
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 开始GPS
	 * 
	 * @return
	 */
	public static boolean StartGPS() {
		boolean bRet = false;
		bIsRefuseMsg = false;

		// 启动GPS
		if (m_bGPSStopped) {
			// The broadcaster is created once and reused across stop/start cycles; its start
			// result is what this method returns.
			if (m_oLB == null)
				m_oLB = new LocationBroadcaster(mContext);
			bRet = m_oLB.start();

			if (mLocationManager == null)
				mLocationManager = (LocationManager) mContext
						.getSystemService(Context.LOCATION_SERVICE);

			// The receiver and satellite listener are registered only when a LocationManager
			// exists, the same condition StopGPS checks before unregistering.
			if (mLocationManager != null) {
				IntentFilter f = new IntentFilter();
				f.addAction(ACTION_RECEIVELOCATION);
				f.addAction(ACTION_LOCATION_NET);
				// From Android 13 on, a runtime receiver must declare its export status; not
				// exported limits it to broadcasts from this app.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					mContext.registerReceiver(locationReceiver, f, Context.RECEIVER_NOT_EXPORTED);
				} else {
					mContext.registerReceiver(locationReceiver, f);
				}

				mLocationManager.addGpsStatusListener(gpssvlistener);
			}

			m_bGPSStopped = false;
		}

		return bRet;
	}

	public static void StopGPS() {
		// The broadcaster is stopped even when GPS is already marked stopped.
		if (m_oLB != null) {
			m_oLB.stop();
		}

		if (false == m_bGPSStopped) {
			// The satellite count drops to 0, since no status events arrive after unregistering.
			setGpsNum((byte) 0);

			if (mLocationManager != null) {
				mContext.unregisterReceiver(locationReceiver);
				mLocationManager.removeGpsStatusListener(gpssvlistener);
			}

			m_bGPSStopped = true;
		}
	}	

	
	/**
	 * Starts only WiFi; the mobile network and cell sources join through the receiver's fallback
	 * chain or an explicit start.
	 */
	public void StartAGPS(){
		bIsRefuseMsg = false;		
		startWifiAssistedPos();

	}

	/**
	 * Stops all three sources, each a no-op if it is not running.
	 */
	public void StopAGPS(){
		stopCNetAssistedPos();
		stopWifiAssistedPos();
		stopCellAssistedPos();
	}
	
	public static void startCNetAssistedPos(){
		bIsRefuseMsg = false;		
		if(null == mCNetAssiPos){
			mCNetAssiPos = new CNetAssistedPos(mContext);
			mCNetAssiPos.start(0);		
		}

	}

	public static void stopCNetAssistedPos(){
		if(mCNetAssiPos != null){
			mCNetAssiPos.stop();
			mCNetAssiPos = null;
		}
	}
	
	public static void startWifiAssistedPos(){
		bIsRefuseMsg = false;		
		if(null == mWifiAssiPos){
			mWifiAssiPos = new WifiAssistedPos(mContext);
			// WiFi is started with 3000, where the mobile network and cell sources pass 0.
			mWifiAssiPos.start(3000);
		}

	}

	public static void stopWifiAssistedPos(){
		if(mWifiAssiPos != null){
			mWifiAssiPos.stop();
			mWifiAssiPos = null;
		}
	}
	
	public static void startCellAssistedPos(){
		bIsRefuseMsg = false;

		if(null == mCellAssiPos){
			mCellAssiPos = new CellAssistedPos(mContext);
			mCellAssiPos.start(0);
		}
	}
	
	public static void stopCellAssistedPos(){
		if(mCellAssiPos != null){
			mCellAssiPos.stop();
			mCellAssiPos = null;
		}
	}

	/**
	 * 启动GPS与AGPS
	 * 
	 * @param bIsAssisted
	 */
	public void StartPos(boolean bIsAssisted) {
		// In assisted mode GPS, WiFi and the mobile network start together, so a WiFi failure
		// finds CNet still running, unless it has finished, and starts nothing new.
		bIsRefuseMsg = false;

		if (!bIsAssisted) {
			StartGPS();
		} else {
			StartGPS();
			StartAGPS();
			startCNetAssistedPos();
		}

	}

	public void StopPos() {
		StopGPS();
		StopAGPS();
	}	
	
	/**
	 * Gives package classes the toast handler; send it a Message whose obj is the text.
	 */
	protected static Handler getToastHander() {
		return mToastHandler;
	}	
	
}// LocModuleInterface
