/*
 * Screen for setting the home and company addresses: onCreate wires the title bar and the two
 * rows, saves any destination passed in the launching intent, and fills the labels through
 * resetUI. A tap either shows a stored place on the map through showPoiOnMap or, when none is
 * stored, sets the DestinationManager's type and opens a search screen through pageJump. A picked
 * place comes back in onActivityResult, is saved through the same manager and redraws the labels.
 * saveLastPoi, updShortCut and generateBundle branch on the manager's current type to refresh an
 * existing desktop shortcut.
 */
package com.evleria.enavi.Act;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.MapActivity;
import com.evleria.base.map.MapNaviState;
import com.evleria.base.map.RouteMapState;
import com.evleria.poi.onekey.ShortcutHelper;
import com.evleria.pubobj.PoiBase;
import com.evleria.pubobj.PoiInDb;
import com.evleria.widget.CustomToast;

import java.util.ArrayList;

import unnamed.DestinationManager;
import unnamed.DestinationSetBackListener;
import unnamed.DestinationType;
import unnamed.DialogFactory;
import unnamed.NaviIntentHandler;
import unnamed.SetBackSource;

/**
 * 地址设定界面
 */
public class DestinationActivity extends BaseActivity implements View.OnClickListener,
		DestinationSetBackListener {

	private ImageButton btn_left = null;
	private ImageButton btn_right = null;
	private TextView btn_title = null;

	private RelativeLayout homeLayout = null; // 家
	private LinearLayout homeEdit = null; // 家编辑
	private LinearLayout homeShortCut = null; // 家快捷

	private RelativeLayout companyLayout = null; // 公司
	private LinearLayout companyEdit = null; // 公司编辑
	private LinearLayout companyShortCut = null; // 公司快捷

	private TextView homeAddr = null; // 家 地址信息
	private TextView companyAddr = null; // 公司 地址信息

	/**
	 * Obtained in onCreate, and every click, result and shortcut handler uses it, so none of them
	 * may run before onCreate.
	 */
	private DestinationManager destinationInterface = null; // 地址设置接口

	/**
	 * Scratch holder shared by onClick and resetUI; each overwrites it with the place it last
	 * queried.
	 */
	private PoiBase poiBase = null;
	/**
	 * mapData and mAct are read from NaviManager when the activity object is constructed, before
	 * onCreate runs.
	 */
	private RouteMapState mapData = NaviManager.getInstance().getMapController();
	/**
	 * Filled by saveLastPoi and passed by updShortCut to generateBundle; null means no place is
	 * stored for the current type, which yields an empty bundle.
	 */
	private PoiBase lastPoi = null;

	private MapActivity mAct = NaviManager.getInstance().getMapActivity();

	/** 当界面第一次被创建的时候, 这个方法被调用 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.destination_edit_layout);

		View v = findViewById(R.id.top_title);
		btn_left = (ImageButton) v.findViewById(R.id.title_left);
		btn_left.setImageResource(R.drawable.ui_title_btn_back);
		btn_left.setOnClickListener(this);

		btn_right = (ImageButton) v.findViewById(R.id.title_right);
		btn_right.setVisibility(View.INVISIBLE);

		btn_title = (TextView) v.findViewById(R.id.title);
		btn_title.setText("家和公司设置");

		homeLayout = (RelativeLayout) findViewById(R.id.rl_top_home);
		homeLayout.setOnClickListener(this);

		homeEdit = (LinearLayout) findViewById(R.id.home_edit);
		homeEdit.setOnClickListener(this);

		homeAddr = (TextView) findViewById(R.id.home_address);

		homeShortCut = (LinearLayout)findViewById(R.id.home_shorcut);
		homeShortCut.setOnClickListener(this);
		
		companyShortCut = (LinearLayout)findViewById(R.id.company_shorcut);
		companyShortCut.setOnClickListener(this);
		
		companyLayout = (RelativeLayout) findViewById(R.id.rl_top_company);
		companyLayout.setOnClickListener(this);

		companyEdit = (LinearLayout) findViewById(R.id.company_edit);
		companyEdit.setOnClickListener(this);

		companyAddr = (TextView) findViewById(R.id.company_address);

		destinationInterface = NaviManager.getInstance().getDataManager(this);

		// A destination handed over under "destination" is saved before resetUI, so the labels
		// already show it on first draw.
		Bundle bundle = getIntent().getExtras();
		if (null != bundle && bundle.containsKey("destination")) {
			PoiBase poi = (PoiBase) bundle.getSerializable("destination");
			destinationInterface.saveDestination(poi);
		}

		// 地址更新
		resetUI();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			// 返回
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
			break;
		case R.id.rl_top_home:
			// 显示家的位置
			poiBase = destinationInterface.queryHome();
			// With a stored home the tap shows it on the map; without one it behaves like the edit
			// button and opens search with page index 0, while the company rows use 1.
			if (null != poiBase) {
				showPoiOnMap(poiBase, MSG_ACT_RC_DESTINATION_HOME);
			} else {
				destinationInterface.setType(DestinationType.HOME);
				RouteMapState.sPageIndex = 0;
				pageJump();
			}
			break;
		case R.id.home_edit:
			// 编辑家的地址信息
			destinationInterface.setType(DestinationType.HOME);
			RouteMapState.sPageIndex = 0;
			pageJump();
			break;
			case R.id.home_shorcut:
				// 家的快捷方式设置
				PoiBase poi = destinationInterface.queryHome();
				if (poi != null) {
					// The shortcut is looked up by its label "回家"; if it exists only a toast is
					// shown, so a second tap does not add another.
					boolean has = ShortcutHelper.hasShortcut(DestinationActivity.this, "回家");
					if (has) {//判断是否已设置
						CustomToast.makeToast(DestinationActivity.this, "桌面快捷方式已存在", Toast.LENGTH_SHORT).show();
					} else {
						destinationInterface.setType(DestinationType.HOME);
						ShortcutHelper.addHomeShortcut(EnaviAplication.getInstance());
					}
				} else {
					// No stored home: the search opens without setting sPageIndex, so it keeps
					// whatever value the last row tap left.
					destinationInterface.setType(DestinationType.HOME);
					pageJump();
				}
				break;
		case R.id.rl_top_company:
			// 显示公司的位置
			poiBase = destinationInterface.queryCompany();
			if (null != poiBase) {
				showPoiOnMap(poiBase, MSG_ACT_RC_DESTINATION_COMPANY);
			} else {
				destinationInterface.setType(DestinationType.COMPANY);
				RouteMapState.sPageIndex = 1;
				pageJump();
			}
			break;
		case R.id.company_edit:
			// 编辑公司的地址信息
			destinationInterface.setType(DestinationType.COMPANY);
			RouteMapState.sPageIndex = 1;
			pageJump();
			break;
			case R.id.company_shorcut:
				// 公司的快捷方式设置
				PoiBase companyPoi = destinationInterface.queryCompany();
				if (companyPoi != null) {
					boolean hasCompanyShortcut = ShortcutHelper.hasShortcut(DestinationActivity.this, "上班");
					if (hasCompanyShortcut) {
						CustomToast.makeToast(DestinationActivity.this, "桌面快捷方式已存在", Toast.LENGTH_SHORT).show();
					} else {
						ShortcutHelper.addCompanyShortcut(EnaviAplication.getInstance());
					}
				} else {
					destinationInterface.setType(DestinationType.COMPANY);
					pageJump();
				}
				break;
		default:
			break;
		}
	}

	// 跳转到地点搜索界面
	private void pageJump() {
		// Every launch uses request code 0, and the static RouteMapState fields set below are
		// process-wide, so they stay set after this screen is left.
		Intent intent = new Intent();
		intent.setClass(DestinationActivity.this,
				RoutePoiSearchNew.class);
		intent.putExtra("entry", "DestinationActivity");
		intent.putExtra("PoiListType", 0);
		intent.putExtra("className", "DestinationActivity");
		intent.putExtra("type", 2);
		RouteMapState.sDisplayMode = 3;
		RouteMapState.sPoiSelectionActive = true;
		RouteMapState.sLastMode = 2;
		RouteMapState.sMapReady = true;

		startActivityForResult(intent, 0);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids above 144 (such as 145, removed in onDestiantionSetBack) are built by DialogFactory
		// with this activity as the set-back listener; lower ids use the default handling.
		if (id > 144) {
			return DialogFactory.getInstance().createDialog(this, id, this);
		}
		return super.onCreateDialog(id);
	}

	/** 界面跳转返回的数据 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 286 carrying a "poi" extra is handled; the request code is not checked,
		// so any picker started with code 0 can deliver the place.
		switch (resultCode) {
		case 286:
			Bundle returnBundle = data.getExtras();
			if (returnBundle != null && returnBundle.containsKey("poi")) {
				PoiBase poi = (PoiBase) returnBundle.getSerializable("poi");
				destinationInterface.saveDestination(poi);
				resetUI();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void saveData() {
	}

	// 快捷方式

	private void saveLastPoi() {
		// Stores a clone of the place for the current type in lastPoi, or null when none is
		// stored; the query runs twice, once for the null test and once for the copy.
		if (destinationInterface.getType() == DestinationType.HOME) {
			if (destinationInterface.queryHome() != null)
				lastPoi = destinationInterface.queryHome().clone();
			else
				lastPoi = null;
		} else if (destinationInterface.getType() == DestinationType.COMPANY) {
			if (destinationInterface.queryCompany() != null)
				lastPoi = destinationInterface.queryCompany().clone();
			else
				lastPoi = null;
		}
	}

	private void updShortCut() {
		// Only refreshes a shortcut that already exists under "回家" or "上班", pointing it at APIMain
		// with the bundle built from lastPoi; no shortcut is created here.
		if (destinationInterface.getType() == DestinationType.HOME) {
			if (ShortcutHelper.hasShortcut(DestinationActivity.this, "回家")) {// 更新
				ShortcutHelper.updateShortcut(EnaviAplication.getInstance(), EnaviAplication.getInstance()
								.getPackageName(), "com.evleria.enavi.Act.APIMain", "回家",
						generateBundle(lastPoi));
			}
		} else if (destinationInterface.getType() == DestinationType.COMPANY) {
			if (ShortcutHelper.hasShortcut(DestinationActivity.this, "上班")) {
				ShortcutHelper.updateShortcut(EnaviAplication.getInstance(), EnaviAplication.getInstance()
								.getPackageName(), "com.evleria.enavi.Act.APIMain", "上班",
						generateBundle(lastPoi));
			}
		}
	}

	private Bundle generateBundle(PoiBase poi) {
		Bundle b = new Bundle();
		if (poi != null) {
			
			// Coordinates are kept as integers scaled by 3,600,000; for example x = 419,040,000
			// gives lon 116.4. Casting to float keeps about seven significant digits.
			float lon = (float) ((poi.x / 3.6E06));
			float lat = (float) ((poi.y / 3.6E06));
			b.putFloat("lon", lon);
			b.putFloat("lat", lat);
			if (!TextUtils.isEmpty(poi.name)) {
				b.putString("name", poi.name);
			}
			if (!TextUtils.isEmpty(poi.address)) {
				b.putString("address", poi.address);
			}
			// Fixed extras are added only when poi is non-null; a null poi returns an empty
			// bundle.
			b.putInt("code", 3);
			b.putInt("navi_set", 0);
			b.putString("navi_type", NaviIntentHandler.NAVI_ONEKEY_TYPE);
		}
		return b;
	}

	private void resetUI() {
		// Per row the address is written first and a name overwrites it unless it is "地图点选地点", so
		// a map-picked point shows its address; with neither set, the label keeps its previous
		// text.
		poiBase = destinationInterface.queryHome();
		if (null != poiBase) {
			if (!TextUtils.isEmpty(poiBase.address)) {
				homeAddr.setText(poiBase.address);
			}
			if (!TextUtils.isEmpty(poiBase.name) && !poiBase.name.equals("地图点选地点")) {
				homeAddr.setText(poiBase.name);
			}
		}else{
			homeAddr.setText("地址尚未设定");
		}

		poiBase = destinationInterface.queryCompany();
		if (null != poiBase) {
			if (!TextUtils.isEmpty(poiBase.address)) {
				companyAddr.setText(poiBase.address);
			}
			
			if (!TextUtils.isEmpty(poiBase.name) && !poiBase.name.equals("地图点选地点")) {
				companyAddr.setText(poiBase.name);
			}
		}else{
			companyAddr.setText("地址尚未设定");
		}
	}
	
	private void showPoiOnMap(PoiBase poi, int intentType) {
		Intent t = new Intent();
		
		// Bit 0x10000 of the global map state is cleared before opening the map; showFavoritePOIs
		// sets it again when it shows favorites.
		if ((MapNaviState.getState() & 0x10000L) > 0){
			MapNaviState.clearState(65536L);
		}
		
		t.putExtra("intent", intentType);
		t.setClass(this, MapActivity.class);
		startActivity(t);
		
		// startActivity only schedules the launch, so the clear and the markers below act on the
		// shared map object at once.
		NaviManager.getInstance().getMapInfo().clearMap();
		
		// Favorites are redrawn only when bit 1 of the map activity's saved flags is set.
		if ((mAct.getSavedFlags() & 1L) > 0L) {
			showFavoritePOIs();
		}
		NaviManager.getInstance().getMapInfo().showHistoryMarker(poi, true, true);
	}
	
	/** 在地图上显示收藏的地点 */
	private void showFavoritePOIs() {
		// loadCollections is called again for each use, including every loop step; copying from
		// the end reverses the order, so [A, B, C] becomes [C, B, A].
		if (m_App.loadCollections().size() > 0) {
			ArrayList<PoiBase> plist = new ArrayList<PoiBase>();
			for (int i = m_App.loadCollections().size() - 1; i >= 0; i--) {
				plist.add(((PoiInDb) m_App.loadCollections().get(i)).poi);
			}
			// Favorites go into group 1 with flag 1, stored with -1 and selected with -1 in that
			// group.
			mapData.addFlags(1);
			mapData.setGroupKey(1);
			mapData.storePois(plist, -1);
			mapData.selectPoiInGroup(-1, 1);
			if ((MapNaviState.getState() & 0x10000L) == 0){
				MapNaviState.setState(MapNaviState.mState | 0x10000L);
			}
			NaviManager.getInstance().getMapInfo().showSearchPois(0);
			mAct.sendPanelMessage(5);
			// This runs inside the size > 0 check, so message 9 is sent unless this call returns
			// an empty list.
			if (m_App.loadCollections().size() == 0) {
				mAct.sendPanelMessage(8);
			} else {
				mAct.sendPanelMessage(9);
			}

			// Forces flag 0x10000 on in the pending flags, and saves the controller flags beside
			// them.
			long pFlags = mAct.getPendingFlags();
			if ((pFlags & 0x10000L) > 0)
				pFlags &= ~0x10000L;
			pFlags |= 0x10000L;
			mAct.setPendingFlags(pFlags);
			mAct.setSavedFlags(NaviManager.getInstance().getMapController()
					.getFlags());
			NaviManager.getInstance().getMapActivity().markNotRecovered();
			NaviManager.getInstance().getMap().postInvalidate();
		}
	}

	@Override
	public void onDestiantionSetBack(SetBackSource type) {
		// Dialog 145 is removed first, so the next showing rebuilds it through onCreateDialog.
		removeDialog(145);
		// Keyword, collection and history open pickers with request code 0 whose results reach
		// onActivityResult; the map choice uses startActivity and returns no result here.
		if (SetBackSource.KEY_WORD == type) {
			Intent intent = new Intent();
			// Keyword search opens RoutePoiSearch, not the RoutePoiSearchNew used by pageJump, and
			// leaves the RouteMapState fields untouched.
			intent.setClass(DestinationActivity.this, RoutePoiSearch.class);
			intent.putExtra("entry", "DestinationActivity");
			intent.putExtra("PoiListType", 0);
			intent.putExtra("type", 2);
			startActivityForResult(intent, 0);
		} else if (SetBackSource.MAP_POI == type) {
			Intent t = new Intent();
			
			if ((MapNaviState.getState() & 0x10000L) > 0){
				MapNaviState.clearState(65536L);
			}
			
			// The last query is tagged "DestinationActivity" and state bit 0x10000 is cleared
			// before the map opens, as in showPoiOnMap.
			NaviManager.getInstance().getMapController().setLastQuery("DestinationActivity");
			t.putExtra("intent", MSG_ACT_RC_DESTINATION);
			t.setClass(DestinationActivity.this, MapActivity.class);
			startActivity(t);
		} else if (SetBackSource.COLLECTION == type) {
			Intent intent = new Intent(DestinationActivity.this, CollectionList.class);
			intent.putExtra("PoiListType", 3);
			intent.putExtra("type", 2);
			intent.putExtra("entry", "DestinationActivity");
			startActivityForResult(intent, 0);
		} else if (SetBackSource.HISTORY == type) {
			Intent intent = new Intent(DestinationActivity.this, HistoryList.class);
			intent.putExtra("PoiListType", 2);
			intent.putExtra("type", 2);
			intent.putExtra("entry", "DestinationActivity");
			startActivityForResult(intent, 0);
		}
	}
}
