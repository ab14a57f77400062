/*
 * Entry activity that chooses between an ordinary launch and a launch driven by extras from
 * another app. With no extras it forwards to MainPage. With extras it sets the static
 * m_bLauncherbyAPI flag, shows a loading dialog and initialises the map data. It then turns the
 * integer "code" extra into a "setupcode" on the shared intent field, which startAct hands to
 * NaviControler. Network POI searches finish later through the handler, which returns the joined
 * result to the caller with result code 1. Screen constants, server domains and the IMSI are
 * written into the static Constant fields before either path runs.
 */
package com.evleria.navi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.mellerex.network.stat.NetStat;
import com.evleria.R;
import com.evleria.navi.maper.NaviControler;
import com.evleria.navi.maper.panels.DialogManager;
import com.evleria.navi.update.Utils;
import com.evleria.onenavi.MainPage;

import java.util.ArrayList;
import java.util.Vector;

public class APIMain extends Activity {
	/**
	 * Dialog ids stay below 256 because onCreateDialog hands every id of 256 or more to
	 * DialogManager.
	 */
	private static final int		DIALOG_NO_GPS			= 0;
	private static final int		DIALOG_SHOW_VERIOSN		= 1;
	// 用于API接口调用
	private static final int		CODE_ROUTE_SHOW			= 0x0;
	private static final int		CODE_POI_SHOW			= 0x1;
	private static final int		CODE_POI_SEARCH			= 0x2;
	/**
	 * These values are matched against the "code" extra in setStatus. Code 3 is not defined and
	 * falls into the default branch, which closes the activity. CODE_POI_SEARCH is also used as a
	 * handler message id.
	 */
	private static final int		CODE_POI_SEARCH_RESULT	= 0x4;

	/**
	 * Loading dialog, created only on the extras path and dismissed in onDestroy.
	 */
	private ProgressDialog			progress;
	/**
	 * Cleared when the GPS check fails; from then on onKeyDown finishes the activity on any key it
	 * receives.
	 */
	private boolean					m_bGps					= true;
	/**
	 * Set true only when a "code" extra is present, and copied into the forwarded bundle under
	 * "m_bEntrance".
	 */
	private boolean					m_bEntrance				= false;
	/**
	 * Outgoing intent, created in onCreate, filled by setStatus and launched by startAct, so
	 * startAct must not run before onCreate has assigned it.
	 */
	private Intent					intent;
	public static boolean 			m_bLauncherbyAPI		= false; // 区分是普通启动还是API启动

	/**
	 * Handles three completion messages: what 0 from setStatus's default branch, 130 carrying a
	 * list of POI strings, and CODE_POI_SEARCH.
	 */
	private	Handler handler = new Handler()
	{
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
			case 0x0:
				finish();
				MainInfo.GetInstance().finalize();
				// 区分是普通启动还是API启动
				APIMain.m_bLauncherbyAPI = false;
				break;
			case 130: // 搜索POI列表
				// A 130 message without a list is ignored and leaves the activity open.
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<String> str = (ArrayList<String>) msg.obj;
					String strPOI = "";
					// Joins entries with "&" and adds no trailing separator, e.g. ["A","B","C"]
					// gives "A&B&C"; an empty list gives an empty string.
					for (int i = 0; i < str.size(); i++) {
						if (i != 0)
							strPOI += "&";
						strPOI += str.get(i);
					}
					if (MainInfo.GetInstance().GetPOISearchNetT() != null)
						MainInfo.GetInstance().GetPOISearchNetT().OnStop();

					Intent intent = new Intent();
					intent.putExtra("result", strPOI);
					// The caller receives result code 1 with the joined list under "result".
					APIMain.this.setResult(1, intent);
					finish();
					MainInfo.GetInstance().finalize();
				}
				break;
			case CODE_POI_SEARCH: // 快速搜索
				if (MainInfo.GetInstance().GetPOISearchNetT() != null)
					MainInfo.GetInstance().GetPOISearchNetT().OnStop();
				Intent intent = new Intent();
				// Same result code 1, but with no "result" extra.
				APIMain.this.setResult(1, intent);
				finish();
				MainInfo.GetInstance().finalize();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Only a name ending in WVGA, HVGA or QVGA changes SCR_TYPE; any other name leaves the
		// previous value in place.
		Utils tools = new Utils(this);
		// 根据屏幕类型设置参数
		String scr_type = tools.Translate(tools.Getdisplaly());
		if (scr_type.endsWith("WVGA"))
			Constant.SCR_TYPE = Constant.SCR_TYPE_WVGA;
		else if (scr_type.endsWith("HVGA"))
			Constant.SCR_TYPE = Constant.SCR_TYPE_HVGA;
		else if (scr_type.endsWith("QVGA"))
			Constant.SCR_TYPE = Constant.SCR_TYPE_QVGA;
		DisplayMetrics dis = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dis);
		Constant.SCR_H = dis.heightPixels;

		// Width and tip height are fixed per type, while height is measured. Any type other than
		// WVGA or HVGA, including an unchanged earlier value, gets 240 and 24.
		if (Constant.SCR_TYPE == Constant.SCR_TYPE_WVGA) {
			Constant.TIPHEIGHT = 36;
			Constant.SCR_W = 480;
		} else if (Constant.SCR_TYPE == Constant.SCR_TYPE_HVGA) {
			Constant.SCR_W = 320;
			Constant.TIPHEIGHT = 23;
		} else {
			Constant.SCR_W = 240;
			Constant.TIPHEIGHT = 24;
		}
		Constant.domain_user_server = getString(R.string.user_server);
		Constant.domain_enavi_server = getString(R.string.enavi_server);
		Constant.domain_bus_server = getString(R.string.bus_server);
		Constant.domain_bus_server_transit = getString(R.string.bus_server_transit);
		Constant.domain_bus_info_server = getString(R.string.bus_info_server);
		Constant.domain_traffic_server = getString(R.string.traffic_server);
		Constant.domain_map_server = getString(R.string.map_server);
		Constant.domain_location_server = getString(R.string.location_server);
		Constant.domain_route_server = getString(R.string.route_server);
		intent = new Intent();
		Bundle bundle = getIntent().getExtras();

		TelephonyManager telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Defaults to an empty string when the telephony service returns no subscriber id, so
		// Constant.imsi is never null.
		String imsi = "";
		if (telMgr.getSubscriberId() != null)
			imsi = telMgr.getSubscriberId();
		Constant.imsi = imsi;
		if (bundle == null) {
			intent.setClass(this, MainPage.class);
			startActivity(intent);
			// 区分是普通启动还是API启动
			APIMain.m_bLauncherbyAPI = false;
			finish();
		} else {
			m_bLauncherbyAPI = true;	// 是API启动
			// 是否显示软件版本
			if (bundle.getBoolean("showversion", false) == true) {
				// Version-prompt path: it returns before the progress dialog and map init, so none
				// of the rest of onCreate runs.
				MainInfo.GetInstance().SetContext(this);
				this.showDialog(DIALOG_SHOW_VERIOSN);
				return;
			}
			// 显示"请稍等"的对话框
			if (progress != null && progress.isShowing())
				progress.dismiss();
			progress = new ProgressDialog(this);
			progress.setTitle("请稍等");
			progress.setMessage("正在加载数据，请稍后...");

			// 当通过api接口调用中断时
			progress.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the wait dialog abandons the call and releases MainInfo.
					APIMain.this.finish();
					MainInfo.GetInstance().finalize();
				}
			});

			progress.show();

			MainInfo.GetInstance().SetContext(this);
			// If the map data fails to load, the activity closes without setting a result.
			if (MainInfo.GetInstance().InitMap(getApplicationContext()))
				MainInfo.GetInstance().InitBG();
			else {
				this.finish();
				return;
			}

			// 设置状态信息
			if (getExtraStatus() != -1) {
				m_bEntrance = true;
				Bundle enterbd = getIntent().getExtras();
				if (enterbd == null) {
					enterbd = new Bundle();
				}
				enterbd.putBoolean("m_bEntrance", m_bEntrance);
				boolean enter = setStatus(enterbd);
				intent.putExtras(enterbd);
				// False means a network search will answer later through the handler, or the
				// activity is already closing, so the GPS check and startAct are skipped.
				if (!enter)
					return;
			}

			// Without GPS the dialog decides what happens next: open location settings (continuing
			// in onActivityResult), or carry on anyway through the negative button.
			if (!MainInfo.GetInstance().CheckGPS()) {
				m_bGps = false;
				this.showDialog(DIALOG_NO_GPS);
			} else {
				if (MainInfo.GetInstance().IsNeedNetStat()) {
					NetStat.init(this,"7",0);
					NetStat.onError(this);
				}
				startAct();
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id >= 256)
			return DialogManager.onCreateDialog(this, id);

		switch (id) {
		case DIALOG_NO_GPS:
			dialog = new AlertDialog.Builder(this).setIcon(R.drawable.lefticon)
					.setTitle(R.string.ui_notify).setMessage(R.string.ui_gps_noset)
					.setPositiveButton(R.string.ui_center, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							try {
								// Request code 0 is not checked; onActivityResult continues on any
								// result. A failure to open settings is caught and ignored.
								Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivityForResult(intent, 0);
							} catch (Exception e) {
							}
						}
					}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							// Back returns false, so the dialog cancels normally through the
							// cancel listener. Every other key is consumed and only clears the API
							// flag.
							if (keyCode == KeyEvent.KEYCODE_BACK){
								return false;
							}else {
								// 区分是普通启动还是API启动
								APIMain.m_bLauncherbyAPI = false;
								return true;
							}
						}
					}).setOnCancelListener(new OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							MainInfo.GetInstance().finalize();
							APIMain.this.finish();
							// 区分是普通启动还是API启动
							APIMain.m_bLauncherbyAPI = false;
						}
					}).setNegativeButton(R.string.ui_cancle, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Continues to navigation even though GPS is off.
							startAct();
						}
					}).create();
			break;

		case DIALOG_SHOW_VERIOSN:
			// Extras exist here because this dialog is only shown from the extras branch of
			// onCreate.
			String vername = getIntent().getExtras().getString("version");
			dialog = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("检测到新版本："+vername+"\n\t是否需要升级？")
				.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						MainInfo.GetInstance().finalize();
						APIMain.m_bLauncherbyAPI = false;
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The upgrade path forwards all of the original extras plus exit=true to
						// Help, then closes this activity.
						Intent intent = new Intent();
						intent.putExtra("exit", true);
						intent.putExtras(APIMain.this.getIntent().getExtras());
						intent.setClass(APIMain.this, Help.class);

						APIMain.this.startActivity(intent);
						APIMain.this.finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling or declining releases MainInfo and clears the flag, but does
						// not finish this activity.
						MainInfo.GetInstance().finalize();
						APIMain.m_bLauncherbyAPI = false;
					}
				}).setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK)
							return false;
						return true;
					}
				}).create();
			break;

		default:
			break;
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Navigation starts whatever the user did in settings; the toast only warns when GPS is
		// still off.
		if (!MainInfo.GetInstance().CheckGPS()) {
			Toast.makeText(MainInfo.GetInstance().m_oContext, R.string.toast_prompt_gps_no_use,
					Toast.LENGTH_LONG).show();
		}
		startAct();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After a failed GPS check, any key reaching the activity closes it and returns false
		// instead of running the normal key handling.
		if (!m_bGps) {
			finish();
			// 区分是普通启动还是API启动
			APIMain.m_bLauncherbyAPI = false;
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// 启动导航
	private void startAct() {
		intent.setClass(this, NaviControler.class);
		// Keeps a setupcode already set by setStatus; 12 is the same default the quick-search code
		// uses.
		if (!intent.hasExtra("setupcode"))
			intent.putExtra("setupcode", 12);
		// If NaviControler is already in the task, the activities above it are cleared instead of
		// stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		this.finish();
	}

	@Override
	public void onDestroy() {
		// Dismissing here keeps the dialog window from outliving the activity.
		if (progress != null && progress.isShowing())
			progress.dismiss();
		super.onDestroy();
	}

	// 设置状态信息
	private boolean setStatus(Bundle enterbd) {
		// Re-reads the code extra. It returns true when navigation should start now (codes 0, 1,
		// 2) and false when the activity waits for a search or closes (code 4 or anything else).
		switch (getExtraStatus()) {
		// API接口调用或是显示路径
		case CODE_ROUTE_SHOW:
			intent.putExtra("setupcode", 3);
			return true;
			// 显示POI点
		case CODE_POI_SHOW:
			intent.putExtra("setupcode", 7);
			return true;
			// 调用API接口
		case CODE_POI_SEARCH:
			intent.putExtra("setupcode", 12);
			// Quick search passes the query name, and success=true if the city resolves.
			// getCityCode(true) also stores that city in the database.
			enterbd.putString("name", getIntent().getExtras().getString("name"));
			if (getCityCode(true) != -1) {
				enterbd.putBoolean("success", true);
			}
			return true;
		case CODE_POI_SEARCH_RESULT: {// 联网搜索POI
			// The city code is resolved without being saved, and -1 is passed through when the
			// city is unknown. The handler is handed to the search.
			int citycode = getCityCode(false);
			MainInfo.GetInstance().StartPOISearchNet(handler, this,
					getIntent().getExtras().getString("name"), citycode);
			break;
		}
		default:
			// An unknown code closes the activity through handler message 0.
			handler.sendEmptyMessage(0x0);
			break;
		}
		return false;
	}

	// 获取调用码
	private int getExtraStatus() {
		// Stays -1 when there is no intent, no extras or no "code" key.
		int extraStatus = -1;

		Intent intent = getIntent();
		if (intent != null) {
			Bundle m_bundle = intent.getExtras();
			if (m_bundle != null && m_bundle.containsKey("code"))
				extraStatus = m_bundle.getInt("code", -1);
		}

		return extraStatus;
	}

	// 获取城市的AC
	private int getCityCode(boolean isUpdate) {
		int citycode = -1;

		Intent intent = getIntent();
		Bundle m_bundle = intent.getExtras();

		String pName = null;
		String cName = null;

		if (m_bundle != null) {
			pName = m_bundle.getString("proName");
			cName = m_bundle.getString("cityName");
		}
		// 如果城市为空就不用找code了
		if (cName == null || cName.trim().equals("")) {
			return citycode;
		}

		int pCode;
		// Province code 0 is used when no province name is given or none matches; when several
		// match, the last one wins.
		pCode = 0;

		if (pName != null && !pName.trim().equals("")) {
			String strProv[] = MainInfo.GetInstance().GetCityList().getProvList();
			int codeProv[] = MainInfo.GetInstance().GetCityList().getProvCodeList();
			for (int i = 0; i < strProv.length; i++) {
				if (strProv[i].equals(pName)) {
					pCode = codeProv[i];
				}
			}
		}

		Vector<RegionNode> v = MainInfo.GetInstance().GetCityList().getCities(pCode);
		// The last city whose name matches exactly supplies its AC, and no match keeps -1.
		// Example: a blank proName with cityName "X" searches getCities(0) for "X".
		for (int i = 0; i < v.size(); i++) {
			if (v.get(i).name.equals(cName)) {
				citycode = v.get(i).AC;
			}
		}
		if (isUpdate)
			setCity(cName, citycode);
		return citycode;
	}

	private void setCity(String cName, int citycode) {
		// Only a found city is stored, written three times under the tags "search", "init" and
		// "desc".
		if (citycode != -1) {
			OpDB odb = new OpDB(this);
			odb.setCity(cName, citycode, "search");
			odb.setCity(cName, citycode, "init");
			odb.setCity(cName, citycode, "desc");
		}
	}

	@Override
	protected void onPause() {
		final String name = this.getClass().getName();
		if (MainInfo.GetInstance().IsNeedNetStat()) {
			// Keeps the leading dot, e.g. "com.evleria.navi.APIMain" becomes ".APIMain".
			NetStat.onPausePage(name.substring(name.lastIndexOf(".")));
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (MainInfo.GetInstance().IsNeedNetStat()) {
			NetStat.onResumePage();
		}
	}

}
