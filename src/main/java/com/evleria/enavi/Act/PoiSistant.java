/*
 * Confirms a destination POI held in AppState.homePoi. It shows the POI's name and address,
 * fetching the address in the background when it is empty, and toggles the POI in favorites,
 * asking for a new name first when the POI has a placeholder name. It starts real navigation,
 * simulation or route preview, each of which sets m_iCurStatus (16, 128 or 32) and the end point.
 * Real and simulated navigation then run a fee query or a TTS sound check whose replies reach
 * NewHandler, where handlerTTSMsg calls startPos2Route; preview calls startPos2Route directly.
 * startPos2Route uses a recent fix or waits for a location broadcast under a Timer and a wake
 * lock, then dealSucLoc2Route hands the fix to the navi engine, whose results return through
 * NewHandler. Dialogs are built in onCreateDialog by id range, and m_bRoute, bRegister, mGeoTimer
 * and mWakeLock are shared between these callbacks.
 */
package com.evleria.enavi.Act;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.MapConstants;
import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.ActivityHandler;
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.base.FeatureFlags;
import com.evleria.base.map.MapActivity;
import com.evleria.base.map.MapNaviState;
import com.evleria.base.map.RouteMapState;
import com.evleria.fee.BuyActivity;
import com.evleria.fee.BuyForGnetActivity;
import com.evleria.fee.FeeFunctionPoint;
import com.evleria.navi.NaviEngineDialog;
import com.evleria.navi.VNInterface;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.pubobj.PoiBase;
import com.evleria.pubobj.PoiInDb;
import com.evleria.sinaAPI.ShareHelper;
import com.evleria.weibo.WeiboDialog;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.MapScaleHelper;
import com.evleria.tts.TtsDialogs;
import com.evleria.tts.TtsMessageController;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.CustomToast;
import com.evleria.widget.MenuEntry;
import com.evleria.widget.MenuItemAdapter;
import com.evleria.widget.PaddingFixer;
import com.evleria.widget.SingleGearLoadingDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppState;
import unnamed.CommonDialogs;
import unnamed.DestinationFetchDialogs;
import unnamed.MapDialogs;
import unnamed.PoiDetailTask;
import unnamed.PosFailStat;
import unnamed.ShareUrlTask;
import unnamed.SistantMessageHandler;
import unnamed.TtsVoiceManager;

public class PoiSistant extends BaseActivity {
    private static final int DLG_BASE = 0;
    /**
     * Dialog ids below 80 are built in onCreateDialog's own switch, while ids from 80 upward are
     * routed to shared dialog helpers, so any new local id must stay under 80.
     */
    private static final int DLG_RENAME_OPTIONS = 1;
    private static final int DLG_NAVI_OPTIONS = 2;
    private static final int DLG_ADDCHANNEL_OPTIONS = 6;

    /**
     * Static, so the value outlives this instance; saveData writes it into mEntity's bundle, and
     * onCreate reads it back from there when the intent carries back=true.
     */
    private static String entry = null;
    /**
     * The what code that the positioning timer posts to mTimeOutHandler.
     */
    private final int MSG_POS_TIMEOUT_ROUTE = 0;
    private TextView btn_addcollect;
    private LinearLayout btn_startnavi;
    private TextView tv_poiTitle;
    private TextView tv_poiAddress;
    private PoiDetailTask mGetDetailThread = null;
    /**
     * Zero-based index of this POI in the list it was opened from, or -1 when there is none; the
     * counter badge shows it one-based.
     */
    private int mPosition = -1;
    private ImageButton mIbLeft = null;
    private ImageButton mIbRight = null;
    boolean m_isLayoutOnTouch = false;
    int m_isLayoutIndex = 0;
    /**
     * Mirrors whether homePoi is among the favorites; the favorite button flips it, and
     * getAddColResult sets it after a successful add.
     */
    private boolean isColl = false;
    private boolean bHasTel = false;
    /**
     * Mode bits used as the map state and passed to VNInterfaceLoadNaviData: setNavi sets 16,
     * setNaviSim sets 128 and route preview sets 32. The value is 1 until one of them runs.
     */
    private int m_iCurStatus = 1;
    /**
     * Lets dealSucLoc2Route request a route only once per attempt; each mode setter clears it
     * before positioning starts.
     */
    private boolean m_bRoute = false;
    /**
     * The homePoi reference captured in onCreate, which the share handler passes to ShareHelper as
     * the center point.
     */
    private PoiBase m_oPoi = null;

    /** 开始导航 **/
    private static final int OP_STARTNAVI_MENUITEMID = 0;
    /** 模拟导航 **/
    private static final int OP_SIMNAVI_MENUITEMID = 1;
    /** 路线预览 **/
    private static final int OP_PATHPREVIEW_MENUITEMID = 2;
    private StringBuffer sbr = null;

    private ShareUrlTask mAsyncGetShortUrl = null;

    /**
     * Builds the share text. A what of 2 with a String payload appends that string to sbr, and
     * every message then republishes the text and point through ShareHelper and rebuilds dialog
     * 2049, which onCreateDialog routes to the sharing dialog.
     */
    private Handler mHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    if (PoiSistant.this == null || PoiSistant.this.isFinishing())
		return;

	    switch (msg.what) {
	    case 2:
		if (msg.obj != null && msg.obj instanceof String

		&& m_oPoi != null) {
		    sbr.append((String) msg.obj);
		}
		break;
	    default:
		break;
	    }
	    ShareHelper.setShareText("#示例导航#位置分享：\n" + sbr.toString() + " ");
	    ShareHelper.setShareBitmap(null);
	    ShareHelper.setCenterPoint(m_oPoi);
	    // removeDialog before showDialog drops the cached dialog instance, so onCreateDialog runs
	    // again and the dialog picks up current data; the same pairing is used throughout this
	    // class.
	    removeDialog(2049);
	    showDialog(2049);
	}
    };

    @Override
    public void onResume() {
	super.onResume();
    }

    /**
     * Handles replies from the TTS sound check. 1538 is only consumed. For 1539 and 1540: if
     * map-state bit 0x10 is set, positioning starts again. Otherwise, if no route calculation is
     * running and bit 0x10 or 0x80 is set, bit 0x20 is cleared, the activity returns result 258
     * and finishes. In every other case positioning starts, and status 16 clears m_bRoute first.
     * Example: state 0x80 with no calculation running returns 258.
     */
    public boolean handlerTTSMsg(Message msg, Activity m_oAct) {
	boolean bRet = false;
	switch (msg.what) {
	case 1538:
	    bRet = true;
	    break;
	case 1539:
	case 1540:
	    bRet = true;
	    if (0L < (MapNaviState.getState() & 0x10L)) {
		startPos2Route(false);
	    } else {
		long curState = MapNaviState.getState();
		if ((!NaviManager.getInstance().getMapController().isCalculating())
			&& (0L != (curState & 0x10L) || 0L != (curState & 0x80L))) {
		    if (0L < (curState & 0x20L))
			MapNaviState.clearState(32L);

		    m_oAct.setResult(258);
		    m_oAct.finish();
		} else {
		    if (m_iCurStatus == 16) {
			m_bRoute = false;
			startPos2Route(false);
		    } else {
			startPos2Route(false);
		    }
		}
	    }
	    break;
	}
	return bRet;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Finishes at once without a current POI name. The rest of the class reads AppState.homePoi
	// without null checks.
	if (AppState.homePoi == null
		|| AppState.homePoi.name == null) {
	    finish();
	    return;
	}
	// Runs before the name check below, so it receives the name as it arrived.
	m_App.addPoiRecord(AppState.homePoi, false);
	// Any name containing the 'accurate to' suffix is cut back to '我的位置', which the favorite
	// button then treats as a placeholder that must be renamed before it can be saved.
	if (AppState.homePoi.name.contains("我的位置 精确到"))
	    AppState.homePoi.name = "我的位置";
	// m_oHandler is the reply target for the fee manager, the assistant loader, TTS and the navi
	// engine; it is registered with the fee manager here, again in onActivityResult, and again in
	// setNavi.
	m_oHandler = new NewHandler(this);

	NaviManager.getInstance().getFeeManager().setHandler(m_oHandler);

	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.ui_poi_sistant);

	TextView tv = (TextView) findViewById(R.id.title);
	tv.setText("目的地确认");

	Bundle bundle = getIntent().getExtras();
	// With back=true, entry and ListPosition come from the bundle that saveData filled, and a
	// missing ListPosition reads as 0 through Bundle.getInt. Otherwise they come from the
	// launching intent, and ListPosition defaults to -1.
	if (getIntent().getBooleanExtra("back", false)) {
	    bundle = mEntity.getBundle();
	    entry = bundle.getString("entry");
	    mPosition = bundle.getInt("ListPosition");
	} else {
	    mPosition = getIntent().getIntExtra("ListPosition", -1);
	    bundle = getIntent().getExtras();
	    if (bundle != null)
		entry = bundle.getString("entry");
	}

	mIbLeft = (ImageButton) findViewById(R.id.title_left);
	mIbLeft.setImageResource(R.drawable.ui_title_btn_back);
	mIbLeft.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// The title back arrow reuses onKeyDown for the back key and passes no event.
		PoiSistant.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
	    }
	});
	mIbRight = (ImageButton) findViewById(R.id.title_right);

	mIbRight.setVisibility(View.INVISIBLE);

	btn_addcollect = (TextView) findViewById(R.id.tv_collection);
	btn_startnavi = (LinearLayout) findViewById(R.id.tv_startnavi);
	tv_poiTitle = (TextView) findViewById(R.id.tv_name);

	// The starting favorite state comes from a name match in the cached collection, so isColl, the
	// button label and its selection start out in agreement.
	if (m_App.hasFavoriteName(m_App.getCollectionCache(),
		AppState.homePoi, AppState.homePoi.name)) {
	    isColl = true;
	    btn_addcollect.setText("取消收藏");
	    btn_addcollect.setSelected(true);
	} else {
	    isColl = false;
	    btn_addcollect.setText("收藏");
	    btn_addcollect.setSelected(false);
	}
	tv_poiTitle.setText(AppState.homePoi.name);// 显示poi名称

	TextView tvSearchNum = (TextView) findViewById(R.id.iv_countNum);
	if (mPosition != -1) {
	    // Example: list position 0 is shown as 1.
	    tvSearchNum.setText("" + (mPosition + 1));
	    tvSearchNum.setVisibility(View.VISIBLE);
	} else
	    tvSearchNum.setVisibility(View.GONE);

	tv_poiAddress = (TextView) findViewById(R.id.tv_address);
	tv_poiAddress.setText(AppState.homePoi.address);
	// 如果poi没有address，则启动线程获取详细信息（即详细地址）
	if (AppState.homePoi.address == null
		|| AppState.homePoi.address.equals("")) {
	    // Any earlier detail task is cancelled first, so only one task at a time posts to
	    // m_oHandler.
	    if (mGetDetailThread != null) {
		mGetDetailThread.cancel();
		mGetDetailThread = null;
	    }
	    mGetDetailThread = new PoiDetailTask(m_oHandler);
	    mGetDetailThread.start();
	    if (AppState.homePoi.address == null
		    || AppState.homePoi.address.equals("")) {
		tv_poiAddress.setText("正在查询…");
	    }
	}

	btn_addcollect.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// Removing a favorite needs no confirmation. Adding a POI named '地图点选地点' or '我的位置' opens
		// the rename dialog first; any other name is added at once, and the result code goes to
		// getAddColResult.
		if (isColl) {// 如果当前poi已经收藏了
		    isColl = false;
		    PoiBase poi = AppState.homePoi;
		    m_App.removeCollectionItem(poi);

		    CustomToast.makeToast(PoiSistant.this, "取消收藏", Toast.LENGTH_SHORT)
			    .show();
		    btn_addcollect.setText("收藏");
		    btn_addcollect.setSelected(false);
		} else {
		    if (AppState.homePoi.name.equals("地图点选地点") || AppState.homePoi.name.equals("我的位置")) {
			removeDialog(DLG_RENAME_OPTIONS);
			showDialog(DLG_RENAME_OPTIONS);
		    } else {
			int num = m_App.addPoiRecord(
				AppState.homePoi, true);
			getAddColResult(num);
		    }
		}
	    }
	});

	// 保存当前poi引用
	if (AppState.homePoi != null) {
	    m_oPoi = AppState.homePoi;
	}

	// 作为终点
	TextView tv_setend = (TextView) findViewById(R.id.tv_setend);
	tv_setend.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		bHasTel = true;
		NaviManager.getInstance().getShManager().startSistantLoad(PoiSistant.this);
	    }
	});

	LinearLayout setStartLayout = (LinearLayout) findViewById(R.id.ll_setstart);
	setStartLayout.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// When HttpHelper.mdn is null or empty, dialog 1794 (DestinationFetchDialogs range) is
		// shown instead. Otherwise m_oHandler is registered before the load starts, so its replies
		// reach NewHandler.
		if (HttpHelper.mdn == null
			|| HttpHelper.mdn.equals("")) {
		    showDialog(1794);
		} else {
		    NaviManager.getInstance().getShManager().setHandler(m_oHandler);
		    NaviManager.getInstance().getShManager().startSistantLoad(PoiSistant.this);
		}

	    }
	});

	RelativeLayout addr_rLayout = (RelativeLayout) findViewById(R.id.rl_addr);
	addr_rLayout.setClickable(false);

	// 开始导航
	btn_startnavi.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		// Sets the data loader's route values before setNavi runs, and setNavi's last step reads
		// the loader's flow and source-end types.
		NaviManager.getInstance().getDataLoader().setRoute(2, 2, 400011);
		PoiSistant.this.setNavi();
	    }
	});

	ImageView ivSplitRight = (ImageView) findViewById(R.id.iv_split_right);
    }

    /**
     * Refreshes the title and address from homePoi. A null value leaves the existing text, and a
     * view that has not been looked up yet is skipped.
     */
    public void ResetDetails() {
	if (AppState.homePoi.name != null && tv_poiTitle != null)
	    tv_poiTitle.setText(AppState.homePoi.name);
	if (AppState.homePoi.address != null && tv_poiAddress != null)
	    tv_poiAddress.setText(AppState.homePoi.address);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
	Dialog dialog;
	// Ids are routed by range. Above 32768 goes to the voice manager, 2049 to 32768 to sharing,
	// and 1792 to 2048 to DestinationFetchDialogs. 1537 to 1791 goes to TtsDialogs, 1281 to 1536 to
	// NaviEngineDialog, and 80 to 1280 to CommonDialogs. Examples: 2049 goes to sharing, 1794 to
	// DestinationFetchDialogs, 1281 to NaviEngineDialog, and 119 to CommonDialogs.
	if (id > 32768) {
	    dialog = TtsVoiceManager.createDialog(this, id);
	} else if (id > 2048) {
	    dialog = WeiboDialog.onCreateDialog(this, id);
	} else {
	    if (id >= 1792) {
		dialog = DestinationFetchDialogs.createDialog(this, m_oHandler, id);
		// When a helper has no dialog for this id, the cached entry is removed and the code falls
		// through to super.onCreateDialog.
		if (dialog != null)
		    return dialog;
		else
		    removeDialog(id);
	    } else if (id > 1536) {
		return TtsDialogs.createDialog(this, m_oHandler, id);
	    } else if (id > 1280) {
		return NaviEngineDialog.onCreateDialog(this, id);
	    } else if (id >= 80) {
		dialog = CommonDialogs.createDialogById(this, m_oHandler, id);
		if (dialog != null)
		    return dialog;
		else
		    removeDialog(id);
	    } else {
		switch (id) {
		case DLG_RENAME_OPTIONS:
		    return getRename();
		case DLG_NAVI_OPTIONS:
		    return getNaviMenu();
		// Shown by startPos2Route while it waits for a fix from any provider; the screen wake lock
		// is held while this dialog is up.
		case DIALOG_POS_ING:
		    setScreen(true);
		    SingleGearLoadingDialog dialog2 = new SingleGearLoadingDialog(
			    this);
		    dialog = dialog2;
		    dialog2.setTitleText("提示");
		    dialog2.setMessageText("正在定位...");
		    // Cancelling stops the timeout timer and unregisters the receiver first, so neither
		    // can later start routing or show the timeout dialog. It then releases the wake lock,
		    // resets the controller's route and coordinates, and clears map-state bit 0x10.
		    dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			    if (mGeoTimer != null) {
				mGeoTimer.cancel();
				mGeoTimer = null;
			    }

			    if (bRegister) {
				LocalBroadcastManager.getInstance(PoiSistant.this).unregisterReceiver(
					mLBReceiver);
				bRegister = false;
			    }

			    setScreen(false);

			    NaviManager.getInstance().getMapController().setRouteReady(false);

			    NaviManager.getInstance().getMapController().resetCoordinates();

			    if (0L < (MapNaviState.getState() & 0x10L)) {
				MapNaviState.clearState(16L);
			    }
			}
		    });
		    // Menu and search keys are swallowed while this dialog is up; every other key falls
		    // through to the dialog's default handling.
		    dialog2.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			    if ((keyCode == KeyEvent.KEYCODE_MENU)
				    || (KeyEvent.KEYCODE_SEARCH == keyCode)) {
				return true;
			    }
			    return false;
			}
		    });
		    return dialog;
		// The variant used when startPos2Route demands a GPS fix. Its cancel path does the same
		// work as the plain dialog, except that the wake lock is released last.
		case DIALOG_POS_ING_GPS:
		    setScreen(true);
		    SingleGearLoadingDialog dialog3 = new SingleGearLoadingDialog(
			    this);
		    dialog = dialog3;
		    dialog3.setTitleText("提示");
		    dialog3.setMessageText("正在努力确定您的位置...\n请到室外空旷处。");
		    dialog3.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			    if (mGeoTimer != null) {
				mGeoTimer.cancel();
				mGeoTimer = null;
			    }

			    if (bRegister) {
				LocalBroadcastManager.getInstance(PoiSistant.this).unregisterReceiver(
					mLBReceiver);
				bRegister = false;
			    }

			    NaviManager.getInstance().getMapController().setRouteReady(false);

			    NaviManager.getInstance().getMapController().resetCoordinates();

			    if (0L < (MapNaviState.getState() & 0x10L)) {
				MapNaviState.clearState(16L);
			    }
			    setScreen(false);
			}
		    });
		    dialog3.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			    if ((keyCode == KeyEvent.KEYCODE_MENU)
				    || (KeyEvent.KEYCODE_SEARCH == keyCode)) {
				return true;
			    }
			    return false;
			}
		    });
		    return dialog;
		// Shown by mTimeOutHandler when the timer expires. Confirming cancels the dialog, and the
		// cancel path resets routing; if bit 0x10 was set, it also clears that bit and reports a
		// positioning failure.
		case DIALOG_POS_TIMEOUT: {
		    CustomAlertDialog alertDialog = new CustomAlertDialog(this);
		    dialog = alertDialog;
		    alertDialog.setTitle("提示");
		    alertDialog.setMessage("定位超时，请重新定位。");
		    alertDialog.setPositiveButton("确定",
			    new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,
					int which) {
				    dialog.cancel();
				}
			    });
		    alertDialog
			    .setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
				    NaviManager.getInstance().getMapController()
					    .setRouteReady(false);

				    NaviManager.getInstance().getMapController()
					    .resetCoordinates();

				    if (0L < (MapNaviState.getState() & 0x10L)) {
					MapNaviState.clearState(16L);
					PosFailStat.getInstance(PoiSistant.this).report();
				    }
				}
			    });
		    return dialog;
		}
		default:
		    break;
		}
	    }
	    // Ids 1792 to 2048 and 80 to 1280 reach this line only when their helper returned null,
	    // and so does any id below 80 that the switch does not handle.
	    dialog = super.onCreateDialog(id);
	}
	return dialog;
    }

    /**
     * 弹出导航选项菜单
     */
    private Dialog getNaviMenu() {
	// The click handler switches on the item id that MenuItemAdapter reports and matches it
	// against the OP_*_MENUITEMID values given to each MenuEntry.
	ListView listView = new ListView(this);
	PaddingFixer.getInstance().fixListViewPadding(listView);
	listView.setBackgroundColor(Color.argb(255, 255, 255, 255));
	MenuItemAdapter listAdapter = new MenuItemAdapter(this,
		R.layout.ui_linear_list_single_btn);
	listAdapter.addItem(new MenuEntry(OP_STARTNAVI_MENUITEMID, null,
		"开始导航", null, Color.BLACK));
	listAdapter.addItem(new MenuEntry(OP_SIMNAVI_MENUITEMID, null,
		"模拟导航", null, Color.BLACK));
	listAdapter.addItem(new MenuEntry(OP_PATHPREVIEW_MENUITEMID, null,
		"路线预览", null, Color.BLACK));
	listView.setAdapter(listAdapter);
	listView.setCacheColorHint(Color.WHITE);
	listView.setBackgroundColor(Color.WHITE);
	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view,
		    int position, long id) {
		switch ((int) id) {
		case OP_STARTNAVI_MENUITEMID:
		    setNavi();
		    break;
		case OP_SIMNAVI_MENUITEMID:
		    setNaviSim();
		    break;
		case OP_PATHPREVIEW_MENUITEMID:
		    // Preview sets status 32 and goes straight to positioning; it skips setNavi's
		    // GPS-enabled check, the fee query and the TTS check.
		    m_iCurStatus = 32;
		    if (AppState.homePoi != null) {
			m_bRoute = false;
			NaviManager.getInstance().getMapController()
				.setEndFromPoi(AppState.homePoi);
			startPos2Route(false);
			m_App.clearDestPoint();
			m_App.clearViaPoint();
		    }
		    break;
		}
		// The menu is removed rather than kept after every choice, so the next showDialog builds a
		// fresh instance.
		removeDialog(DLG_NAVI_OPTIONS);
	    }
	});

	final CustomAlertDialog alertDialog = new CustomAlertDialog(this);
	alertDialog.setTitle("选项");
	alertDialog.addContentView(listView);
	alertDialog.setNegativeButton("取消",
		new DialogInterface.OnClickListener() {

		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			removeDialog(DLG_NAVI_OPTIONS);
		    }
		});
	alertDialog
		.setOnCancelListener(new DialogInterface.OnCancelListener() {

		    @Override
		    public void onCancel(DialogInterface dialog) {
			removeDialog(DLG_NAVI_OPTIONS);
		    }
		});
	return alertDialog;
    }

    /**
     * 其他功能返回后直接回到此
     **/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	// 重新设置收费类的handler
	NaviManager.getInstance().getFeeManager().setHandler(m_oHandler);
	// Request 520 resumes navigation directly. For any other request, a canceled result for
	// request 515 repeats the set-start button's logic, and then the result code is checked: 275
	// opens dialog 2050 in the sharing range, and 8205 clears the calculating flag. For request
	// 8210, which is the code feeFailed uses for real-time navigation, 8205 also starts the TTS
	// check in status 16, as feeRealTimeNaiv does.
	switch (requestCode) {
	case 520:
	    setNavi();
	    break;
	default:
	    if (requestCode == 515) {
		switch (resultCode) {

		case RESULT_CANCELED:
		    if (HttpHelper.mdn == null
			    || HttpHelper.mdn.equals("")) {
			showDialog(1794);
		    } else {
			NaviManager.getInstance().getShManager().setHandler(m_oHandler);
			NaviManager.getInstance().getShManager().startSistantLoad(this);
		    }
		    break;
		}
	    }

	    switch (resultCode) {
	    case 275:
		showDialog(2050);
		break;
	    case 8205:
		NaviManager.getInstance().getMapController().setCalculating(false);
		if (8210 == requestCode) {
		    NaviManager.getInstance().setTtsHandler(m_oHandler);
		    NaviManager.getInstance().getTtsEngine().checkSound(NaviManager.getInstance().resolveTtsPath(),
			    NaviManager.getInstance().getTtsResourceName());
		    m_iCurStatus = 16;
		}
		break;
	    }

	    super.onActivityResult(requestCode, resultCode, data);
	    break;
	}
    }

    @Override
    public void onDestroy() {
	// Cancels and drops the detail task before the base class tears down.
	if (mGetDetailThread != null) {
	    mGetDetailThread.cancel();
	    mGetDetailThread = null;
	}
	super.onDestroy();
    }

    /**
     * Central reply handler. It offers each message in turn to the voice manager, the assistant
     * handler, the navi engine data handler, handleMessageNavi, the TTS dialog controller,
     * handlerTTSMsg and finally its own switch. The first one to claim the message stops the
     * chain, so this order decides which handler wins when several accept the same what.
     */
    class NewHandler extends ActivityHandler {
	public NewHandler(Activity act) {
	    m_oAct = act;
	}

	@Override
	public boolean handleMsg(Message msg) {
	    boolean bRet = false;

	    // Messages that arrive once the activity is finishing are ignored and left unclaimed.
	    if (m_oAct == null
		    || (m_oAct != null && m_oAct.isFinishing()))
		return bRet;

	    if (TtsVoiceManager.handleMessage(msg, m_oAct)) {
		bRet = true;
	    } else if (SistantMessageHandler.handleMessage(msg, m_oAct, PoiSistant.this.m_oHandler)) {
		bRet = true;
	    } else if (VNInterface.handleMessageGetData(msg, m_oAct, NaviManager.getInstance().getNaviInterface())) {
		EnaviAplication enaviApp = (EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext();
		// A what of 1280 with arg1 1 is treated as a finished route. The start and end are copied,
		// the route is flagged ready, and m_iCurStatus becomes the map state. Only the preview bit
		// then opens MapActivity: for 32, 32 & 0x20 is nonzero, so the map opens; for 16 the
		// result is 0, and only the calculating flag is cleared.
		if (msg.what == 1280 && msg.arg1 == 1) {
		    PoiBase oStart = NaviManager.getInstance().getMapController().getStartPoi();
		    PoiBase oEnd = NaviManager.getInstance().getMapController().getEndPoi();
		    NaviManager.getInstance().getMapController().setAltEndpoints(oStart, oEnd);
		    NaviManager.getInstance().getMapController().setRouteReady(true);
		    MapNaviState.setState((long) m_iCurStatus);
		    NaviManager.getInstance().getMapController().buildNaviRouteList();

		    if ((m_iCurStatus & 0x20) > 0) {
			RouteMapState oRMS = NaviManager.getInstance().getMapController();
			// A valid route step is stored in int setting 14 before being reset to -1;
			// dealSucLoc2Route reads setting 14 back when it configures the next route.
			if (oRMS.getRouteStep() != -1) {
			    enaviApp.saveIntSetting(14, oRMS.getRouteStep());
			}
			NaviManager.getInstance().getMapController().setRouteStep(-1);

			NaviManager.getInstance().getMapInfo().refresh();

			MapScaleHelper.getInstance().init(m_oAct,
				NaviManager.getInstance().getNaviInterface().VNInterfaceGetRect(1));

			Intent intent = new Intent(m_oAct, MapActivity.class);
			intent.putExtra("intent", 258);
			m_oAct.startActivity(intent);
			NaviManager.getInstance().getMapActivity().sendPanelMessage(1);

		    } else {
			NaviManager.getInstance().getMapController().setCalculating(false);
		    }
		} else if (msg.what == 1280
			&& (msg.arg1 == 2 || msg.arg1 == 3 || msg.arg1 == 4 || msg.arg1 == 7 || msg.arg1 == 8
				|| msg.arg1 == 9 || msg.arg1 == 5 || msg.arg1 == 6)) {
		    // For the other listed arg1 values, the route ready flag is cleared and the step is
		    // reset.
		    NaviManager.getInstance().getMapController().setRouteReady(false);
		    NaviManager.getInstance().getMapController().setRouteStep(-1);
		}
		bRet = true;

	    } else {
		if (handleMessageNavi(msg, m_oAct, NaviManager.getInstance().getNaviInterface())) {
		    bRet = true;

		} else if (TtsMessageController.dispatchDialog(msg, m_oAct)) {
		    bRet = true;
		} else if (handlerTTSMsg(msg, m_oAct)) {
		    bRet = true;
		} else {

		    switch (msg.what) {
		    // -1 shows '暂无' only if no address has arrived. 0 shows the address or '暂无', or
		    // finishes the activity when the POI or its name is gone.
		    case -1:
			if (AppState.homePoi.address == null
				|| AppState.homePoi.address.equals("")) {
			    tv_poiAddress.setText("暂无");
			}
			return true;
		    case 0:
			if (AppState.homePoi != null
				&& AppState.homePoi.name != null) {
			    if (AppState.homePoi.address != null
				    && !AppState.homePoi.address.equals("")) {
				tv_poiAddress.setText(AppState.homePoi.address);
			    } else {
				tv_poiAddress.setText("暂无");
			    }
			    return true;
			}
			PoiSistant.this.finish();
			return true;
		    case 3863:
			PoiSistant.this.removeDialog(106);
			CustomToast.makeToast(m_oAct,
				"网络暂时无法连接，请稍后再试！", Toast.LENGTH_SHORT)
				.show();
			return true;
		    // 3865 starts simulated navigation and 3866 starts real navigation. 3867 and 3868 hand
		    // off to MapDialogs and then close this screen.
		    case 3865:
			setNaviSim();
			return true;
		    case 3866:
			setNavi();
			return true;
		    case 3867:
			MapDialogs.startNavigation(PoiSistant.this);
			PoiSistant.this.finish();
			return true;
		    case 3868:
			MapDialogs.startNavigationOrOptions(PoiSistant.this);
			PoiSistant.this.finish();
			return true;

		    // For 8196 and 8197, msg.obj carries a feature code: 8209 for the assistant and 8210
		    // for real-time navigation. 8196 runs the feature at once. 8197 runs it only when the
		    // fee helper reports "0" for that feature, and otherwise opens the purchase screen.
		    case 8196:
			switch ((Integer) msg.obj) {
			case 8209:
			    feeSecretary();
			    return true;
			case 8210:
			    feeRealTimeNaiv();
			    return true;
			default:
			    break;
			}
			// Under 8196, any other code leaves the switch with bRet still false, so the message
			// stays unclaimed.
			break;

		    case 8197:
			FeeFunctionPoint oFunction = NaviManager.getInstance().getFeeHelper();
			switch ((Integer) msg.obj) {
			case 8209: {
			    if ("0".equals(oFunction.getFeeSecretary()))
				feeSecretary();
			    else
				feeFailed(msg);
			    return true;
			}
			case 8210: {
			    if ("0".equals(oFunction.getFeeRealTimeNavi())) {
				feeRealTimeNaiv();
			    } else
				feeFailed(msg);
			    return true;
			}
			default:
			    return true;
			}
		    case 8198:
			CustomToast.makeToast(PoiSistant.this,
				"网络连接超时，请检查网络，稍后再试。",
				Toast.LENGTH_SHORT).show();
			return true;
		    }
		}
	    }
	    return bRet;
	}

	private void feeSecretary() {
	    NaviManager.getInstance().getShManager().startSistantLoad(PoiSistant.this);
	}

	/**
	 * Runs the same TTS check that setNavi uses on builds other than "201"; the check's reply
	 * comes back through handlerTTSMsg, which starts positioning in status 16.
	 */
	private void feeRealTimeNaiv() {
	    // 赋值背景导航
	    NaviManager.getInstance().getMapController().setCalculating(false);
	    NaviManager.getInstance().setTtsHandler(PoiSistant.this.m_oHandler);
	    NaviManager.getInstance().getTtsEngine().checkSound(NaviManager.getInstance().resolveTtsPath(),
		    NaviManager.getInstance().getTtsResourceName());
	    m_iCurStatus = 16;
	}

	/**
	 * Opens BuyActivity when HttpHelper.cxcc is "0" and BuyForGnetActivity otherwise. The feature
	 * code is the request code, so onActivityResult can tell which purchase came back.
	 */
	private void feeFailed(Message msg) {
	    // 转到计费提示
	    Intent intent = new Intent();
	    if (HttpHelper.cxcc.equals("0")) {
		intent.setClass(PoiSistant.this, BuyActivity.class);
		intent.putExtra("CHECK_FEE", true);
		PoiSistant.this.startActivityForResult(intent, (Integer) msg.obj);
	    } else {
		intent.setClass(PoiSistant.this,
			BuyForGnetActivity.class);
		intent.putExtra("CHECK_FEE", true);
		PoiSistant.this.startActivityForResult(intent, (Integer) msg.obj);
	    }
	}

	/**
	 * For 1280 with arg1 0, this reports the route end and the navi config id to the stat manager,
	 * asking for the variant for map-state bit 0x20 when that bit is set. It always returns false,
	 * so the chain goes on.
	 */
	public boolean handleMessageNavi(Message msg, Activity m_oActivity, VNInterface m_oVNInterface) {
	    if (m_oActivity == null
		    || (m_oActivity != null && m_oActivity.isFinishing()))
		return false;

	    switch (msg.what) {
	    case 1280:
		if (msg.arg1 == 0) {// 算路成功后统计
		    GemoPoint gpEnd = NaviManager.getInstance().getNaviInterface().VNInterfaceGetEndPos();
		    int configID = 0;
		    if ((MapNaviState.getState() & 0x20L) > 0L) {
			configID = NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviConfigID(true);
		    } else
			configID = NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviConfigID(false);
		    NaviManager.getInstance().getStatManager().updatePosition(gpEnd.x, gpEnd.y, configID);
		}
		break;
	    }
	    return false;
	}
    }

    /**
     * 弹出重命名编辑框
     */
    private Dialog getRename() {
	final View viewET = LayoutInflater.from(this).inflate(
		R.layout.ui_edittext, null);

	final EditText editName = (EditText) viewET.findViewById(R.id.etName);
	editName.setText(AppState.homePoi.name);
	editName.setSelection(editName.length());

	CustomAlertDialog alertDialog = new CustomAlertDialog(this);
	alertDialog.setTitle("请输入名称");
	alertDialog
		.addContentView(viewET)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
			String poiName_rename = editName.getText().toString();
			// Blank input shows dialog 84. A name that is unchanged and is not a placeholder
			// returns without saving. A name that hasFavoriteName finds in the collection shows
			// dialog 96. Example: keeping '我的位置' unchanged goes on to the duplicate check and the
			// save.
			if (poiName_rename != null
				&& !poiName_rename.trim().equals("")) {
			    if (poiName_rename.equals(AppState.homePoi.name)
				    && !poiName_rename.equals("地图点选地点")
				    && !poiName_rename.equals("我的位置")) {
				return;
			    } else {
				if (m_App.hasFavoriteName(m_App.getCollectionCache(),
					AppState.homePoi, poiName_rename)) {
				    showDialog(96);
				} else {
				    // The name is changed in place on AppState.homePoi, so the same object is
				    // saved and shown.
				    AppState.homePoi.name = poiName_rename;
				    tv_poiTitle.setText(AppState.homePoi.name);
				    // The POI is recorded with false first and then with true; the result code of
				    // the second call drives getAddColResult.
				    m_App.addPoiRecord(AppState.homePoi,
					    false);
				    int num = m_App.addPoiRecord(
					    AppState.homePoi, true);
				    getAddColResult(num);
				}
			    }
			} else {
			    showDialog(84);
			}
		    }
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {

		    }
		});

	return alertDialog;
    }

    /**
     * 获取收藏结果
     *
     * @param result
     *            收藏操作的结果码
     */
    private void getAddColResult(int result) {
	// 0 marks the POI as a favorite. 1 and 4 reopen the rename dialog with a toast, 2 only warns,
	// and any other code changes nothing.
	switch (result) {
	case 0:
	    NaviManager.getInstance().getMapController();
	    // When map-state bit 0x10000 and route flag bit 1 are both set, the controller's group 1
	    // is reloaded with the whole collection in reverse cache order and its first entry is
	    // selected. Example: a cache of A, B, C is stored as C, B, A.
	    if ((0L < (MapNaviState.getState() & 0x10000L))
		    && (RouteMapState.getFlags() & 1) > 0) {

		ArrayList<PoiBase> list = new ArrayList<PoiBase>();
		int size = m_App.getCollectionCache().size();

		for (int i = size - 1; i >= 0; --i) {
		    list.add(((PoiInDb) m_App.getCollectionCache().get(i)).poi);
		}

		RouteMapState routeState = (NaviManager.getInstance())
			.getMapController();
		routeState.setGroupKey(1);
		routeState.storePois(list, 0);

		routeState.selectPoiInGroup(0, 1);
	    }
	    isColl = true;
	    btn_addcollect.setText("取消收藏");
	    btn_addcollect.setSelected(true);
	    CustomToast.makeToast(PoiSistant.this, "收藏成功!",
		    Toast.LENGTH_SHORT).show();
	    break;
	case 1:// 重名
	    removeDialog(DLG_RENAME_OPTIONS);
	    showDialog(DLG_RENAME_OPTIONS);
	    CustomToast.makeToast(PoiSistant.this, "收藏夹已存在同名地点！",
		    Toast.LENGTH_SHORT).show();
	    break;
	case 2:// 满
	    CustomToast.makeToast(PoiSistant.this, "收藏夹已满，收藏地点失败！",
		    Toast.LENGTH_SHORT).show();
	    break;
	case 4:
	    removeDialog(DLG_RENAME_OPTIONS);
	    showDialog(DLG_RENAME_OPTIONS);
	    CustomToast.makeToast(PoiSistant.this, "请先修改名称！",
		    Toast.LENGTH_SHORT).show();
	    break;
	}

    }

    /**
     * 设置导航状态 普通导航
     */
    private void setNavi() {

	// When a location service exists and GPS is off, dialog 119 from the CommonDialogs range is
	// shown and nothing else runs; with no location service the check is skipped.
	if (((EnaviAplication) getApplication()).getLocationService() != null) {
	    if (!((EnaviAplication) getApplication()).getLocationService()
		    .isGpsEnabled()) {
		removeDialog(119);
		showDialog(119);
		return;
	    }
	}

	m_iCurStatus = 16;
	if (AppState.homePoi != null) {
	    m_bRoute = false;
	    NaviManager.getInstance().getMapController()
		    .setEndFromPoi(AppState.homePoi);
	    NaviManager.getInstance().getMapController().setCalculating(false);

	    // Builds whose version string is "201" run a fee query with code 8210, the same feature
	    // code NewHandler matches under 8196 and 8197; all other builds start the TTS check at
	    // once.
	    if (FeatureFlags.getVersionString().equals("201")) {

		NaviManager.getInstance().getFeeManager()
			.setHandler(m_oHandler);
		NaviManager.getInstance().getFeeManager()
			.queryOrderIfEnabled((Context) PoiSistant.this, 8210);
	    } else {
		NaviManager.getInstance().setTtsHandler(PoiSistant.this.m_oHandler);
		NaviManager.getInstance().getTtsEngine().checkSound(NaviManager.getInstance().resolveTtsPath(),
			NaviManager.getInstance().getTtsResourceName());
	    }

	    m_App.clearDestPoint();
	    m_App.clearViaPoint();
	}
	// Finally, the end point is converted and tagged with the data loader's flow type and
	// source-end type.
	NaviManager.getInstance().getMapController().toGemoPoint(AppState.homePoi)
		.SetMapFlowSource(NaviManager.getInstance().getDataLoader().getFlowType(),
			NaviManager.getInstance().getDataLoader().getSourceEndType());
    }

    /**
     * 模拟导航
     */
    private void setNaviSim() {
	// Simulation sets status 128 and skips the GPS check and the fee query, going straight to the
	// TTS check.
	m_iCurStatus = 128;
	if (AppState.homePoi != null) {
	    m_bRoute = false;
	    NaviManager.getInstance().getMapController()
		    .setEndFromPoi(AppState.homePoi);
	    NaviManager.getInstance().setTtsHandler(PoiSistant.this.m_oHandler);
	    NaviManager.getInstance().getTtsEngine().checkSound(NaviManager.getInstance().resolveTtsPath(),
		    NaviManager.getInstance().getTtsResourceName());
	    m_App.clearDestPoint();
	    m_App.clearViaPoint();
	}
    }

    // 设置屏幕等待锁
    private PowerManager.WakeLock mWakeLock = null;

    /**
     * True while mLBReceiver is registered; each unregister path checks it and then clears it.
     */
    private boolean bRegister = false;
    /**
     * Positioning timeout, cancelled when a fix arrives or when a positioning dialog is cancelled.
     */
    private Timer mGeoTimer = null;
    /**
     * Local dialog ids, below 80 like the other ids handled in onCreateDialog's own switch.
     */
    private static final int DIALOG_POS_ING = 7;
    private static final int DIALOG_POS_ING_GPS = 8;
    private static final int DIALOG_POS_TIMEOUT = 9;

    /**
     * true acquires the lock, first releasing one that is already held so the reference count
     * stays at one. false releases the lock and drops it, so the next true builds a new one.
     */
    private void setScreen(boolean flag) {
	if (mWakeLock == null) {
	    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	    if (pm != null) {
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
			getPackageName());
	    }
	}

	if (mWakeLock != null) {
	    if (flag) {
		if (mWakeLock.isHeld()) {
		    mWakeLock.release();
		}
		mWakeLock.acquire();
	    } else {
		if (mWakeLock != null) {
		    mWakeLock.release();
		    mWakeLock = null;
		}
	    }
	}
    }

    /**
     * Consumes a position fix after the wake lock and dialogs are gone. If map-state bit 0x10 is
     * set, it clears bit 0x20 and opens MapActivity with 258 instead of routing. Otherwise, on the
     * first fix with positive latitude and longitude, it sets m_bRoute and makes the fix the
     * anchor and start. It then shows dialog 1281, clears earlier path data, configures the engine
     * and loads navi data for m_iCurStatus; the engine then reports back through m_oHandler.
     */
    private void dealSucLoc2Route(Location location) {

	if (mWakeLock != null && mWakeLock.isHeld())
	    setScreen(false);
	if (location != null) {
	    int speed = 0;
	    removeDialog(DIALOG_POS_ING_GPS);
	    removeDialog(DIALOG_POS_ING);

	    if ((MapNaviState.getState() & 0x10L) > 0L) {
		long curState = MapNaviState.getState();
		if (0L < (curState & 0x20L)) {
		    MapNaviState.clearState(32L);
		}
		NaviManager.getInstance().getMapController().setCalculating(false);
		Intent intent = new Intent(PoiSistant.this, MapActivity.class);
		intent.putExtra("intent", 258);
		startActivity(intent);
	    } else if (m_bRoute
		    || (location != null && location.getLatitude() > 0.0 && location
			    .getLongitude() > 0.0)) {
		if (!m_bRoute) {// 定位成功，立即算路
		    m_bRoute = true;

		    speed = (int) location.getSpeed();

		    // The delivered fix is already in map units (1/3600000 degree), which the int casts
		    // keep whole: a longitude of 116.39 arrives as 419004000.
		    GemoPoint gpBeginPos = new GemoPoint(
			    (int) location.getLongitude(),
			    (int) location.getLatitude(),
			    MapConstants.getLocationSourceType(location),
			    11);

		    long time = location.getTime();

		    double alt = location.getAltitude();

		    NaviManager.getInstance().getMapController()
			    .setAnchorPoint(gpBeginPos);
		    NaviManager.getInstance().getMapController().setMyLocationStart(gpBeginPos);
		    showDialog(1281);

		    NaviManager.getInstance().getMapController().prepareRoute();
		    NaviManager.getInstance().getNaviInterface().setNavi_Handler(m_oHandler);// 路线规划返回

		    GemoPoint gpStart = new GemoPoint(gpBeginPos);
		    gpStart.SetGemoPointSetNameL("我的位置", null, null, -1);
		    gpStart.SetGemoPointProcess(location.getSpeed(),
			    location.getAccuracy(), location.getBearing(),
			    location.getTime());

		    GemoPoint gpEnd = NaviManager.getInstance()
			    .getMapController().toGemoPoint(
				    NaviManager.getInstance().getMapController()
					    .getEndPoi());

		    // 清空上次算路的数据
		    NaviManager.getInstance()
			    .getNaviInterface().VNInterfaceDeleteAllPathData();
		    NaviManager.getInstance().getMapInfo()
			    .removeFirstWaypoint(false);
		    NaviManager.getInstance().getMapInfo()
			    .removeFirstWaypoint(true);
		    NaviManager.getInstance().getMapController()
			    .clearSlot(0, false);
		    NaviManager.getInstance().getMapController()
			    .clearSlot(0, true);

		    // Setting 14 is the route step that NewHandler saves after a preview; a nonzero
		    // setting 41 becomes the boolean argument.
		    NaviManager
			    .getInstance()
			    .configureNaviByMode(((Integer) EnaviAplication.getInstance().getIntSettings()
					    .get(14)).intValue(),
				    ((Integer) EnaviAplication.getInstance().getIntSettings()
					    .get(41)).intValue() != 0);

		    NaviManager.getInstance().getNaviInterface()
			    .VNInterfaceLoadNaviData(m_iCurStatus, gpStart, gpEnd);
		}
	    }
	}
    }

    /**
     * bPosDada true demands a GPS fix, and a recent fix that qualifies is routed at once.
     * Otherwise mLBReceiver listens for 'cur_loc', plus 'gps_loc' when GPS is demanded or status
     * bit 0x10 is set. The network location service starts unless GPS is demanded, a positioning
     * dialog is shown and the timer is armed. With no location service, nothing happens.
     */
    private void startPos2Route(boolean bPosDada) {
	if (((EnaviAplication) getApplication()).getLocationService() != null) {

	    Location location = ((EnaviAplication) getApplication()).getRecentLocation();
	    if (location != null
		    && (bPosDada && location.getProvider().equals("gps") || !bPosDada)) {
		dealSucLoc2Route(location);
	    } else {
		IntentFilter filter = new IntentFilter();
		if (bPosDada || (m_iCurStatus & 0x10) > 0) {
		    filter.addAction("gps_loc");
		}

		filter.addAction("cur_loc");
		// Registers only once, so a second call while the receiver is still waiting keeps the
		// first registration and its filter.
		if (!bRegister) {
		    LocalBroadcastManager.getInstance(this).registerReceiver(mLBReceiver,
			    filter);
		    bRegister = true;
		}
		if (!bPosDada) {
		    ((EnaviAplication) getApplication()).startCnetLocationService();
		}

		// Int setting 26 indexes these timeouts in seconds. Example: when the setting is absent
		// the index is 0, giving 30000 ms; an index of 2 gives 120000 ms.
		long[] PosTimeOut = { 30, 60, 120, 180 };

		if (mGeoTimer != null) {
		    mGeoTimer.cancel();
		    mGeoTimer = null;
		}

		mGeoTimer = new Timer();

		if (bPosDada) {
		    removeDialog(DIALOG_POS_ING_GPS);
		    showDialog(DIALOG_POS_ING_GPS);
		} else {
		    removeDialog(DIALOG_POS_ING);
		    showDialog(DIALOG_POS_ING);
		}

		int posTypeId = 0;

		if (NaviManager.getInstance().getMapActivity().m_App
			.getIntSettings().containsKey(26))
		    posTypeId = (Integer) NaviManager.getInstance().getMapActivity().m_App
			    .getIntSettings().get(26);

		mGeoTimer.schedule(new TimerTask() {

		    @Override
		    public void run() {
			// Runs on the timer thread, so it only unregisters the receiver and posts to
			// mTimeOutHandler; removing any pending message first keeps at most one timeout
			// queued.
			if (bRegister) {
			    LocalBroadcastManager.getInstance(PoiSistant.this)
				    .unregisterReceiver(mLBReceiver);
			    bRegister = false;
			}

			mTimeOutHandler.removeMessages(MSG_POS_TIMEOUT_ROUTE);
			mTimeOutHandler.sendEmptyMessage(MSG_POS_TIMEOUT_ROUTE);
		    }
		}, (long) (PosTimeOut[posTypeId] * 1000));

	    }

	}
    }

    /**
     * Overrides dispatchMessage rather than handleMessage, and wraps the dialog work in
     * runOnUiThread so it runs on the UI thread.
     */
    private Handler mTimeOutHandler = new Handler() {

	@Override
	public void dispatchMessage(Message msg) {

	    switch (msg.what) {
	    case MSG_POS_TIMEOUT_ROUTE:
		runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
			removeDialog(DIALOG_POS_ING);
			removeDialog(DIALOG_POS_ING_GPS);
			if (mWakeLock != null && mWakeLock.isHeld())
			    setScreen(false);
			removeDialog(DIALOG_POS_TIMEOUT);
			showDialog(DIALOG_POS_TIMEOUT);
		    }
		});
		break;

	    }

	}
    };

    /**
     * Accepts only 'cur_loc' or 'gps_loc', and when status bit 0x10 is set only 'gps_loc' counts.
     * Example: status 16 ignores 'cur_loc', while status 128 takes either. A match stops the
     * timer, unregisters the receiver, removes the dialogs and passes the 'curloc' extra to
     * dealSucLoc2Route.
     */
    private BroadcastReceiver mLBReceiver = new BroadcastReceiver() {

	@Override
	public void onReceive(Context context, Intent intent) {
	    if (intent != null
		    && (((m_iCurStatus & 0x10) <= 0) || intent
			    .getAction().equals("gps_loc"))
		    && (intent.getAction().equals("cur_loc")
			    || intent.getAction().equals("gps_loc"))) {

		if (mGeoTimer != null) {
		    mGeoTimer.cancel();
		    mGeoTimer = null;
		}

		if (bRegister) {
		    LocalBroadcastManager
			    .getInstance(PoiSistant.this).unregisterReceiver(
				    mLBReceiver);
		    bRegister = false;
		}
		removeDialog(DIALOG_POS_ING);
		removeDialog(DIALOG_POS_ING_GPS);

		Location location = intent
			.getParcelableExtra("curloc");
		dealSucLoc2Route(location);
	    }
	}

    };

    /**
     * 保存界面数据
     */

    @Override
    protected void saveData() {
	// Replaces the contents of mEntity's bundle with entry and ListPosition, the pair that
	// onCreate reads back when started with back=true.
	if (mEntity != null) {
	    Bundle bundle;
	    bundle = mEntity.getBundle();
	    if (bundle != null) {
		bundle.clear();
		bundle.putString("entry", entry);
		bundle.putInt("ListPosition", mPosition);
	    }
	}
    }

    /**
     * 显示到地图中
     */
    private void mapShowPoi(PoiBase data) {

	// Centers the map on the POI. If route-state group 4 exists, the POI is appended, the entry
	// after the group's current index is selected and MapActivity reopens with 258. Example: index
	// 2 selects 3. Otherwise MapActivity starts with a one-item list of type 4 and
	// MSG_ACT_RC_ROUTE_POILIST.
	RouteMapState routeMapState = NaviManager.getInstance().getMapController();
	NaviManager.getInstance().getMap()
		.setCenter(data.x, data.y);
	NaviManager.getInstance().getMapActivity().sendPanelMessage(9);

	if (routeMapState.getPoiGroup(4) != null) {
	    NaviManager.getInstance().getMapInfo().clearPoiOverlays(false, 4);

	    routeMapState.setGroupKey(4);
	    routeMapState.addPoiToGroup(data);
	    int newIndex = routeMapState.getIndexForGroup(4) + 1;
	    routeMapState.selectPoiInGroup(newIndex, 4);

	    NaviManager.getInstance().getMapInfo().refresh();

	    Intent intent = new Intent(PoiSistant.this, MapActivity.class);
	    intent.putExtra("intent", 258);
	    startActivity(intent);

	} else {
	    Intent intent = new Intent();
	    Bundle bundle = new Bundle();
	    ArrayList<PoiBase> pList = new ArrayList<PoiBase>();

	    pList.add(data);
	    bundle.putSerializable("poi", pList);
	    bundle.putInt("PoiListType", 4);
	    bundle.putInt("PoiListItem", 0);
	    intent.putExtras(bundle);
	    intent.setClass(PoiSistant.this, MapActivity.class);
	    intent.putExtra("intent", MSG_ACT_RC_ROUTE_POILIST);
	    startActivity(intent);
	}
    }

}
