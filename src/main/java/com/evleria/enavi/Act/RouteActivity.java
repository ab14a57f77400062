/*
 * Screen where the user picks a start, an optional via point and a destination, and starts a
 * driving, bus or walking route plan. It also offers home and company shortcuts with a path
 * preview and a car-settings entry. The chosen points live in the shared AppState statics, and
 * static flags record which side is the user's current position and which side a picker result
 * fills, so they outlive a single instance. setRoutePath checks the points, saves the trip to
 * history and either plans at once or calls startPos2Route. startPos2Route gets a location from
 * the cache or a local broadcast and continues in dealSucLoc2Route. Engine, bus and fee replies
 * come back as messages to NHandler, picker screens return through onActivityResult, and saveData
 * and onCreate carry the point flags across a return to this screen.
 */
package com.evleria.enavi.Act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.R;
import com.evleria.MapConstants;
import com.evleria.NaviManager;
import com.evleria.base.ActivityHandler;
import com.evleria.base.AppModel;
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.MapActivity;
import com.evleria.base.map.RouteMapState;
import com.evleria.base.map.MapNaviState;
import com.evleria.bus.BusQueryThread;
import com.evleria.bus.BusSegment;
import com.evleria.fee.BuyActivity;
import com.evleria.fee.BuyForGnetActivity;
import com.evleria.fee.FeeFunctionPoint;
import com.evleria.navi.NaviEngineDialog;
import com.evleria.navi.VNInterface;
import com.evleria.navi.pub.BeamClass;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.pubobj.PoiBase;
import com.evleria.pubobj.RouteInfo;
import com.evleria.tools.MapScaleHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.tools.HttpHelper;
import com.evleria.view.NoScrollListView;
import com.evleria.widget.RouteSave;
import com.evleria.widget.RouteHistoryAdapter;
import com.evleria.widget.PaddingFixer;
import com.evleria.widget.CarInfo;
import com.evleria.widget.CarInfoEditDialog;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.SingleGearLoadingDialog;
import com.evleria.widget.CustomToast;

import com.evleria.tts.TtsDialogs;
import com.evleria.tts.TtsMessageController;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppState;
import unnamed.ZoneKey;
import unnamed.ReportExecutor;
import unnamed.DestinationManager;
import unnamed.DestinationType;
import unnamed.DestinationSetBackListener;
import unnamed.DialogFactory;
import unnamed.SetBackSource;
import unnamed.CommonDialogs;
import unnamed.RouteDialogs;
import unnamed.WalkRouteManager;
import unnamed.RequestParams;
import unnamed.PosFailStat;
import unnamed.UserInfoTask;
import unnamed.TtsVoiceManager;
import unnamed.UserInfoStore;

/**
 * <p>
 * Title: RouteActivity
 * </p>
 * <p>
 * Description: 路线规划选点页面
 * </p>
 */
@SuppressLint("ResourceAsColor")
public class RouteActivity extends BaseActivity implements DestinationSetBackListener {

    /**
     * Message handler for this screen. handleMsg offers each message in turn to TtsVoiceManager,
     * VNInterface's data handler, handleMessageNavi, TtsMessageController and handlerTTSMsg, and
     * only then to its own switch; the first that returns true ends the chain. The dialog ids it
     * shows are resolved by onCreateDialog's id ranges: for example 904 and 906 to 914 fall in the
     * RouteDialogs range of 897 to 1280.
     */
    class NHandler extends ActivityHandler {

        /**
         * Keeps the activity whose dialogs and launches this handler drives; onCreate passes this
         * screen.
         */
        public NHandler(Activity act) {
            m_oAct = act;
        }

        @Override
        public boolean handleMsg(Message msg) {

            // The test amounts to m_oAct being set and not finishing; only then is the message
            // processed, otherwise false is returned. Once inside, every path returns true, so a
            // message that no handler and no case recognises is still reported as handled.
            if (m_oAct != null && (m_oAct == null || !m_oAct.isFinishing())) {
                if (TtsVoiceManager.handleMessage(msg, m_oAct)) {
                    return true;
                } else if (VNInterface.handleMessageGetData(msg, m_oAct,
                        NaviManager.getInstance().getNaviInterface())) {
                    EnaviAplication app = (EnaviAplication) NaviManager.getInstance().getContext()
                            .getApplicationContext();

                    if (msg.what == 1280 && msg.arg1 == 1) {// 路径数据获取成功
                        // Walking needs none of the route-book bookkeeping below: the app's
                        // destination and via points are dropped, the controller gets the AppState
                        // start and end, map state becomes 262144 and MapActivity opens with extra
                        // 258.
                        if (m_bDrivingType == 2) {
                            m_App.clearDestPoint();
                            m_App.clearViaPoint();
                            NaviManager.getInstance().getMapController().setStartFromPoi(AppState.startPoi);
                            NaviManager.getInstance().getMapController().setEndFromPoi(AppState.destPoi);
                            MapNaviState.setState(262144L);

                            Intent intent = new Intent(m_oAct, MapActivity.class);
                            intent.putExtra("intent", 258);
                            m_oAct.startActivity(intent);

                            NaviManager.getInstance().getMapController().setMapLocked(isFromChat);
                        } else {
                            // Non-walking success: any non-empty text returned by
                            // VNInterfaceGetLimitWord(-1) is shown as a long toast before the map
                            // state is rebuilt.
                            String sError = VNInterface.GetInstance().VNInterfaceGetLimitWord(-1);
                            if (!TextUtils.isEmpty(sError)) {
                                Toast.makeText(RouteActivity.this, sError, Toast.LENGTH_LONG).show();
                            }
                            NaviManager.getInstance().getMapController().setMapLocked(isFromChat);
                            NaviManager.getInstance().getMapController().resetRouteBookIndex();
                            // Reserves ids after the route book. With getNextId() at 5 and a route
                            // book whose m_RouteBookSumInfoSize is 3, the summary size becomes 5 +
                            // 1 = 6 and nextId becomes 5 + 2 + 3 = 10. With no route book nextId
                            // keeps its value.
                            NaviManager.getInstance().getNaviInterface()
                            .VNInterfaceSetRouteSumInfoSize(
                                    NaviManager.getInstance().getMapController().getNextId() + 1);
                            if (NaviManager.getInstance().getNaviInterface().VNIntefaceGetRouteBook() != null)
                                NaviManager.getInstance()
                                .getMapController()
                                .setNextId(
                                        NaviManager.getInstance().getMapController().getNextId()
                                        + 2
                                        + NaviManager.getInstance().getNaviInterface()
                                        .VNIntefaceGetRouteBook().m_RouteBookSumInfoSize);
                            NaviManager.getInstance().getMapController()
                            .setStartFromPoi(AppState.startPoi);
                            // Slot 0 is written under both flag values, or cleared under both when
                            // there is no via point, so its two copies are updated together.
                            // AppState.viaPoi is then dropped and the slot holds the via point
                            // from here on.
                            if (AppState.viaPoi != null) {
                                NaviManager.getInstance().getMapController()
                                .setSlotPoi(AppState.viaPoi, 0, false);
                                NaviManager.getInstance().getMapController()
                                .setSlotPoi(AppState.viaPoi, 0, true);
                            } else {
                                NaviManager.getInstance().getMapController().clearSlot(0, true);
                                NaviManager.getInstance().getMapController().clearSlot(0, false);
                            }
                            AppState.viaPoi = null;
                            NaviManager.getInstance().getMapController().setEndFromPoi(AppState.destPoi);
                            NaviManager.getInstance().getMapController()
                            .setAltEndpoints(AppState.startPoi, AppState.destPoi);
                            // The controller is marked pending before the map opens; a failure
                            // reply (arg1 2 to 9) clears it again.
                            NaviManager.getInstance().getMapController().setPending(true);

                            RouteMapState cur = NaviManager.getInstance().getMapController();

                            // The route step is stored in int setting 14 before being reset to -1,
                            // and setRoutePath appends setting 14 to its 2000200 report. A step of
                            // -1 is not stored, so the last real value survives repeated resets.
                            if (cur.getRouteStep() != -1) {
                                app.saveIntSetting(14, cur.getRouteStep());
                            }
                            NaviManager.getInstance().getMapController().setRouteStep(-1);
                            // Bit 32 is the same bit the code elsewhere tests as 0x20; the
                            // MapActivity branch below adds it again only when that test shows it
                            // clear.
                            MapNaviState.addState(32);
                            NaviManager.getInstance().getMapInfo().showRoutes();
                            MapScaleHelper
                            .getInstance()
                            .init(m_oAct,
                                    NaviManager.getInstance().getNaviInterface()
                                    .VNInterfaceGetRect(1));

                            // When the handler's activity is not a MapActivity, a MapActivity is
                            // started with FLAG_ACTIVITY_CLEAR_TOP; otherwise the current map only
                            // has its flags refreshed. Panel message 1 is sent in both cases.
                            if (!(m_oAct instanceof MapActivity)) {
                                Intent intent = new Intent(m_oAct, MapActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.setClass(RouteActivity.this, MapActivity.class);
                                RouteActivity.this.startActivity(intent);
                            } else {
                                if ((MapNaviState.getState() & 0x20L) == 0L) {
                                    MapNaviState.addState(32);
                                    NaviManager.getInstance().getMapActivity().refreshFlags();
                                }
                            }
                            NaviManager.getInstance().getMapActivity().sendPanelMessage(1);
                        }
                    }
                    // 编码失败
                    else if (msg.what == 1280 && (msg.arg1 == 2 || msg.arg1 == 3 || msg.arg1 == 4
                            || msg.arg1 == 7 || msg.arg1 == 8 || msg.arg1 == 9
                            || msg.arg1 == 5 || msg.arg1 == 6)) {
                        // Any of arg1 2 to 9 undoes the pending flag and the route step set for
                        // the request, so the next success starts from a clean state.
                        NaviManager.getInstance().getMapController().setPending(false);
                        NaviManager.getInstance().getMapController().setRouteStep(-1);
                    }
                    // Every message VNInterface handled is consumed here, whatever its what and
                    // arg1 values.
                    return true;
                } else if (handleMessageNavi(msg, m_oAct, NaviManager.getInstance()
                        .getNaviInterface())) {
                    return true;
                } else if (TtsMessageController.dispatchDialog(msg, m_oAct)) {
                    return true;
                } else if (handlerTTSMsg(msg, m_oAct)) {
                    return true;
                } else {
                    switch (msg.what) {
                        // msg.obj is a position in routesTemp, the newest-first list the adapter
                        // shows. An item click fills the form from that saved route, hides the
                        // current route and plans it straight away; MSG_PLAN_CLICK below only
                        // fills the form and scrolls to the top.
                        case MSG_ITEM_CLICK: {
                            RequestParams dbc = new RequestParams();
                            dbc.append("");
                            NaviManager.getInstance().reportEvent(2000203, dbc);
                            // 调动规划逻辑
                            setUIFfromListData((Integer) msg.obj);
                            NaviManager.getInstance().getMapController().setRouteHidden(true);
                            mScrollView.smoothScrollTo(0, 0);
                            setRoutePath();
                            break;
                        }
                        case MSG_PLAN_CLICK: {
                            RequestParams data = new RequestParams();
                            data.append("");
                            NaviManager.getInstance().reportEvent(2000204, data);
                            setUIFfromListData((Integer) msg.obj);
                            mScrollView.smoothScrollTo(0, 0);
                            break;
                        }
                        // Message 3845 opens the map for the current start and destination with
                        // extra 258, like the walking success branch, after dropping the app's
                        // destination and via points and setting the map state for the mode.
                        case 3845: {
                            m_App.clearDestPoint();
                            m_App.clearViaPoint();
                            NaviManager.getInstance().getMapController().setStartFromPoi(AppState.startPoi);
                            NaviManager.getInstance().getMapController().setEndFromPoi(AppState.destPoi);
                            // For bus, the running query is cancelled and its progress dialog 904
                            // removed before switching to the map. Walking resets WalkRouteManager
                            // instead.
                            if (m_bDrivingType == 1) {
                                if (listThread != null) {
                                    listThread.cancel();
                                    listThread = null;
                                }
                                m_oAct.removeDialog(904);
                                MapNaviState.setState(8388608L);
                            } else if (m_bDrivingType == 2) {
                                WalkRouteManager.getInstance().cancelCurrent();
                                MapNaviState.setState(262144L);
                            }
                            Intent intent = new Intent(m_oAct, MapActivity.class);
                            intent.putExtra("intent", 258);
                            m_oAct.startActivity(intent);
                            NaviManager.getInstance().getMapController().setMapLocked(isFromChat);
                            break;
                        }
                        // Bus query outcome. A String obj is an error text: setting 12 is toggled
                        // and the text shown in a message dialog. Otherwise obj holds a numeric
                        // code that picks the dialog to show. Dialogs 909 and 904 are removed
                        // first so no progress dialog stays up.
                        case 3859:
                            m_oAct.removeDialog(909);
                            m_oAct.removeDialog(904);
                            if (msg.obj instanceof String) {
                                changeBusPlanSetting();
                                CommonDialogs.createMessageDialog(m_oAct, msg.obj.toString())
                                .show();
                                break;
                            }
                            switch (Integer.parseInt(msg.obj.toString())) {
                                case 82:
                                    changeBusPlanSetting();
                                    m_oAct.removeDialog(904);
                                    m_oAct.showDialog(906);
                                    break;
                                // Code 83 retries once. With busCFJS true, setting 12 is flipped
                                // (absent counts as 0, so it becomes 1), busCFJS is cleared and a
                                // new BusQueryThread runs for the same points. A second 83 finds
                                // busCFJS false, restores it to true and shows dialog 907 instead
                                // of trying again.
                                case 83:// 没有找到公共交通线路
                                    if (busCFJS) {
                                        busCFJS = false;
                                        int nType = 0;
                                        if (m_App.getIntSettings().containsKey(12)) {
                                            nType = ((Integer) m_App.getIntSettings().get(12)).intValue();
                                        }
                                        if (nType == 0) {
                                            m_App.saveIntSetting(12, 1);
                                        } else {
                                            m_App.saveIntSetting(12, 0);
                                        }

                                        GemoPoint ganglos = NaviManager.getInstance()
                                                .getMapController().toGemoPoint(AppState.startPoi);
                                        GemoPoint ganglod = NaviManager.getInstance()
                                                .getMapController().toGemoPoint(AppState.destPoi);
                                        String strUrl = ServerUrls.getInstance()
                                                .getBusPlanEngineServer();
                                        // The running query is cancelled and replaced by a new one
                                        // for the same start and end points, reporting to the same
                                        // handler.
                                        listThread.cancel();
                                        listThread = new BusQueryThread(m_oAct, m_oHandler,
                                                ganglos, ganglod, strUrl);
                                        listThread.start();
                                    } else {
                                        busCFJS = true;
                                        m_oAct.removeDialog(904);
                                        m_oAct.showDialog(907);
                                    }
                                    break;
                                case 84:
                                    changeBusPlanSetting();
                                    m_oAct.removeDialog(904);
                                    m_oAct.showDialog(908);
                                    break;
                                // Here and in the cases below, removeDialog before showDialog
                                // makes the activity drop its cached managed dialog, so
                                // onCreateDialog builds a fresh instance instead of reshowing the
                                // old one.
                                case 3841:
                                    m_oAct.removeDialog(904);
                                    m_oAct.showDialog(904);
                                    break;
                                case 134217729:
                                    m_oAct.removeDialog(911);
                                    m_oAct.showDialog(911);
                                    break;
                                case 134217730:
                                    m_oAct.removeDialog(912);
                                    m_oAct.showDialog(912);
                                    break;
                                case 134217731:
                                    m_oAct.removeDialog(910);
                                    m_oAct.showDialog(910);
                                    break;
                                case 134217732:
                                    m_oAct.removeDialog(913);
                                    m_oAct.showDialog(913);
                                    break;
                                case 134217733:
                                    m_oAct.removeDialog(914);
                                    m_oAct.showDialog(914);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        // 3875 and 3880 are consumed with no action; 3879 redraws the home and
                        // company previews from cached paths; 3881 and 3882 act like a tap on the
                        // driving button, which plans the current points by car.
                        case 3875:
                        case 3880:
                            return true;
                        case 3879:
                            resetUI_Beam();
                            return true;
                        case 3881:
                        case 3882:
                            m_btnSelfDrive.performClick();
                            return true;
                        //会员权限
                        case 8196:
                            // For 8196 the feature in msg.obj proceeds at once without asking the
                            // fee helper; an unknown feature code is consumed with no action.
                            switch ((Integer) msg.obj) {
                                case 8208://公交规划收费
                                    feeBus();
                                    return true ;
                                case 8210://实时路联网算路收费
                                    feeRealTimeNaiv();
                                    return true ;
                            }
                            return true ;
                        //会员权限回调
                        case 8197: {
                            // For 8197 a fee helper value of "0" lets the feature run. Any other
                            // value sends the user to a purchase screen through feeFailed, whose
                            // result code 8205 comes back to onActivityResult with the feature
                            // code as the request code.
                            FeeFunctionPoint fee = NaviManager.getInstance().getFeeHelper();
                            switch ((Integer) msg.obj) {
                                case 8208://公交规划收费
                                    if ("0".equals(fee.getFeeBusRoute())) {
                                        feeBus();
                                    } else {
                                        feeFailed(msg);
                                    }
                                    return true ;
                                case 8210://实时路联网算路收费
                                    if ("0".equals(fee.getFeeRealTimeNavi())) {
                                        feeRealTimeNaiv();
                                    } else {
                                        feeFailed(msg);
                                    }
                                    return true ;
                            }
                            return true ;
                        }
                        // 8198 only shows a network failure toast.
                        case 8198:
                            CustomToast.makeToast(RouteActivity.this, "网络暂时无法连接，请稍后再试！", Toast.LENGTH_SHORT).show();
                            return true;
                        default:
                            break;
                    }
                    return true;
                }
            } else {
                return false;
            }
        }


        /**
         * 处理收费
         */
        private void feeFailed(Message msg) {
            Intent newIntent = new Intent();

            // HttpHelper.cxcc chooses between the two purchase activities. Both get CHECK_FEE and
            // use the feature code from msg.obj as the request code, so onActivityResult can tell
            // bus (8208) from real-time navigation (8210).
            if (HttpHelper.cxcc.equals("0")) {
                newIntent.setClass(RouteActivity.this, BuyActivity.class);
                newIntent.putExtra("CHECK_FEE", true);
                startActivityForResult(newIntent, ((Integer) msg.obj).intValue());
            } else {
                newIntent.setClass(RouteActivity.this, BuyForGnetActivity.class);
                newIntent.putExtra("CHECK_FEE", true);
                startActivityForResult(newIntent, ((Integer) msg.obj).intValue());
            }
        }


        /**
         * Real-time navigation path: the TTS handler is pointed at this screen before checkSound,
         * and state bit 16 (tested as 0x10) is set. With that bit set, TTS replies 1539 and 1540
         * request a location, mLBReceiver accepts only gps_loc, and dealSucLoc2Route opens the
         * map.
         */
        private void feeRealTimeNaiv() {
            NaviManager.getInstance().setTtsHandler(m_oHandler);
            NaviManager.getInstance().getTtsEngine().checkSound(NaviManager.getInstance().resolveTtsPath(), NaviManager.getInstance().getTtsResourceName());
            MapNaviState.addState(16);
        }

        /**
         * Starts a bus query for the current AppState points under progress dialog 904. busCFJS is
         * set back to true so one code-83 retry is allowed for this query.
         */
        private void feeBus() {
            busCFJS = true;
            m_oAct.showDialog(904);
            GemoPoint ganglos = NaviManager.getInstance().getMapController().toGemoPoint(AppState.startPoi);
            GemoPoint ganglod = NaviManager.getInstance().getMapController().toGemoPoint(AppState.destPoi);
            String strUrl = ServerUrls.getInstance().getBusPlanEngineServer();
            listThread = new BusQueryThread(m_oAct, m_oHandler, ganglos, ganglod,
                    strUrl);
            listThread.start();
        }

        /**
         * Handles TTS replies. For 1539 or 1540 with state bit 0x10 set, a location is requested
         * for routing and the method returns false, so handleMsg carries on to its own switch.
         * Without the bit, bit 0x20 is cleared, calculation stops and the screen finishes with
         * result 258. 1538 is consumed with no action.
         */
        public boolean handlerTTSMsg(Message msg, Activity activity) {

            switch (msg.what) {
                case 1538:
                    return true;
                case 1539:
                case 1540:
                    if ((MapNaviState.getState() & 0x10L) > 0L) {
                        RouteActivity.this.startPos2Route(false, 0);
                        break;
                    }
                    if ((MapNaviState.getState() & 0x20L) > 0L) {
                        MapNaviState.clearState(32L);
                    }
                    NaviManager.getInstance().getMapController().setCalculating(false);
                    activity.setResult(258);
                    activity.finish();
                    return true;
                default:
                    break;
            }

            return false;
        }

        /**
         * Only records statistics: for a 1280 message with arg1 0 it passes the engine's end
         * position and navigation config id (asked for with true when state bit 0x20 is set) to
         * the stat manager. It always returns false, so the message continues down handleMsg's
         * chain.
         */
        public boolean handleMessageNavi(Message msg, Activity activity, VNInterface vni) {
            if (activity != null && (activity == null || !activity.isFinishing())) {
                if (msg.what == 1280) {

                    switch (msg.arg1) {
                        case 0:
                            GemoPoint end = NaviManager.getInstance().getNaviInterface().VNInterfaceGetEndPos();
                            int nConfig = -1;
                            if ((MapNaviState.getState() & 0x20L) > 0L) {
                                nConfig = NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviConfigID(true);
                            } else {
                                nConfig = NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviConfigID(false);
                            }
                            NaviManager.getInstance().getStatManager().updatePosition(end.x, end.y, nConfig);
                            break;
                        default:
                            break;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Travel-mode constants. m_bDrivingType itself uses 0, 1 and 2, while saved RouteSave types
     * use 1 for driving, 2 for bus and 3 for walking; addRoutePathToSQL and setUIFfromListData
     * convert between the two.
     */
    public static final int BUS = 2;
    public static final int DRIVER_SELF = 1;
    public static final int FOOT = 3;

    /**
     * Messages from the history adapter; msg.obj carries the list position in routesTemp.
     */
    public static final int MSG_ITEM_CLICK = 16;
    public static final int MSG_PLAN_CLICK = 17;

    /**
     * Tag given to UserInfoTask. It comes back as arg1 of message 589834 in sysRegHandler, which
     * then opens the violation query page.
     */
    private static final int SYSREG_WODE_MY_VIOLATION_QUERY = 4;

    // 点对话框类型
    private static final int DIALOG_PLAN_FAIL = 3;
    /**
     * Dialog ids of 144 or below are built by onCreateDialog's own switch; higher ids are handed
     * to other factories by range.
     */
    private static final int DILAOG_START_DEST_NOT_EXIST = 4;
    private static final int DILAOG_START_DEST_SAME = 5;
    private static final int DILAOG_START_VIA_NEAR = 6; // start near via
    private static final int DILAOG_VIA_DEST_NEAR = 7; // via near dest
    private static final int DIALOG_POS_ING = 8;
    private static final int DIALOG_POS_ING_GPS = 9;
    private static final int DIALOG_POS_TIMEOUT = 10;
    private static final int DIALOG_CLEARROUTE = 11;
    private static final int DILAOG_START_DEST_START_NOT_EXIST = 12;
    private static final int DILAOG_START_DEST_END_NOT_EXIST = 13;

    /**
     * Allows one automatic bus retry after code 83. It is cleared when that retry starts and set
     * again when a new query starts through feeBus or when the retry also returns 83.
     */
    private boolean busCFJS = true;

    /**
     * Gate for dealSucLoc2Route. A fix fills the my-position side and plans only while this is
     * true, and it is cleared on first use, so a later broadcast does not plan a second time. The
     * planning paths set it just before startPos2Route.
     */
    private boolean bCarLoadNavi = true;

    /**
     * Read from the FROM_CHAT extra and passed to setMapLocked whenever the map is opened.
     */
    private boolean isFromChat = false;

    /**
     * Per-instance copy of the isMyPos extra, false when there is no intent. setStartViaDestName
     * uses it to decide whether my-position mode stays on.
     */
    private boolean isMyPos = true;

    /**
     * Current bus query, kept so it can be cancelled or replaced.
     */
    private BusQueryThread listThread;

    /**
     * Static, so it survives the activity being recreated. True when one side of the trip is the
     * user's current position; that side stays null in AppState and is filled only after a
     * location fix.
     */
    private static boolean bIsMyPos = true;
    private static boolean bIsMyPosWhoStartDest = false; //false startpos; true destpos
    private static boolean m_bVia = false; // 是否有途经点
    private TextView m_tvStart = null;
    private TextView m_tvVia = null;
    private TextView m_tvDest = null;
    private LinearLayout mLayoutViewStart = null;
    private LinearLayout mLayoutViewVia = null;
    private LinearLayout mLayoutViewEnd = null;
    private ImageView mImageViewAdd = null;
    private ImageView mImageViewChange = null;
    private ImageButton btn_left = null;
    private ImageButton btn_right = null;

    private TextView btn_title = null;// 标题
    /**
     * Mode buttons. setBusPlanClick and setFootPlanClick disable bus and walk while the via row is
     * shown; choosing bus or walk clears m_bVia.
     */
    private LinearLayout m_btnSelfDrive = null;
    private LinearLayout m_btnBus = null; // Button
    private LinearLayout m_btnFoot = null;

    private int m_bDrivingType = 0; // 选择的出行方式：0 驾车，1 公交，2 步行

    // 选路历史
    private List<RouteSave> routes = null;
    /**
     * routes is the stored list loaded at creation. routesTemp is a newest-first copy rebuilt by
     * setDataInversion, and it is the list the adapter shows and the click positions index.
     */
    private List<RouteSave> routesTemp = new ArrayList<RouteSave>();

    private ScrollView mScrollView = null;
    private NoScrollListView m_ListView = null;
    private RouteHistoryAdapter routeHistoryAdapter = null;
    private TextView m_DelectText = null;
    private ImageView m_DelectImage = null;
    private LinearLayout routePathHistory = null;
    private RouteSave route = null; // 临时存储历史列表点击的路线
    // 最近目的地
    private View destination = null;
    private LinearLayout homeLayout = null;
    private LinearLayout companyLayout = null;
    private LinearLayout home_beam_layout = null;
    private LinearLayout company_beam_layout = null;
    private TextView homeName = null;
    private TextView homeAddr = null;
    private TextView companyName = null;
    private TextView companyAddr = null;

    /**
     * Scratch field for the last home or company query; each user queries again before reading it.
     */
    private PoiBase poiBase = null;
    private DestinationManager destinationInterface = null;

    private Bitmap shortcutIcon = null;

    /**
     * Screen wake lock held while a locating dialog is up; see setScreen.
     */
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * bRegister and bRegisterBeam track whether mLBReceiver and mLBReceiverBeam are registered, so
     * each is registered at most once and unregistered only when registered.
     */
    private boolean bRegister = false;
    private boolean bRegisterBeam = false;
    /**
     * One-shot timer for the location timeout; cancelled when a fix arrives or the locating dialog
     * is cancelled.
     */
    private Timer mGeoTimer = null;

    private TextView carinfo;
    private View car_setting;

    /*
     * recevier for location broadcast
     */
    private BroadcastReceiver mLBReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            // While state bit 0x10 is set only gps_loc broadcasts count as a fix; otherwise
            // cur_loc and gps_loc both do.
            if ((MapNaviState.getState() & 0x10L) > 0L
                    && !intent.getAction().equals("gps_loc")) {
                return;
            }

            if (intent.getAction().equals("cur_loc")
                    || intent.getAction().equals("gps_loc")) {

                // A fix ends the wait: the timeout timer is stopped and the receiver unregisters
                // itself before the locating dialogs are removed, so one request yields one fix.
                if (mGeoTimer != null) {
                    mGeoTimer.cancel();
                    mGeoTimer = null;
                }

                if (bRegister) {
                    LocalBroadcastManager.getInstance(RouteActivity.this).unregisterReceiver(
                            mLBReceiver);
                    bRegister = false;
                }

                removeDialog(DIALOG_POS_ING);
                removeDialog(DIALOG_POS_ING_GPS);

                Location loc = intent.getParcelableExtra("curloc");

                // The same fix plans the pending route and refreshes the home and company
                // previews.
                dealSucLoc2Route(loc);
                dealSucLoc2Beam(loc);
            }
        }
    };

    /**
     * Receiver for preview requests only (startPos2Route with type 1). It unregisters on the first
     * broadcast and hands the location to dealSucLoc2Beam, with no dialog, wake lock or timer
     * message involved.
     */
    private BroadcastReceiver mLBReceiverBeam = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (bRegisterBeam) {
                LocalBroadcastManager.getInstance(RouteActivity.this).unregisterReceiver(
                        mLBReceiverBeam);
                bRegisterBeam = false;
            }

            Location loc = intent.getParcelableExtra("curloc");

            dealSucLoc2Beam(loc);
        }
    };

    /**
     * Only message id of mTimeOutHandler; it is posted from the timer thread in startPos2Route.
     */
    private final int MSG_POS_TIMEOUT_ROUTE = 0;
    /**
     * 定位超时
     */
    @SuppressLint("HandlerLeak")
    private Handler mTimeOutHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // The timeout work is posted with runOnUiThread: the locating dialogs are removed, the
            // wake lock is dropped, and the timeout dialog is rebuilt and shown.
            switch (msg.what) {
                case MSG_POS_TIMEOUT_ROUTE:
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            removeDialog(DIALOG_POS_ING);
                            removeDialog(DIALOG_POS_ING_GPS);
                            if (mWakeLock != null) setScreen(false);
                            removeDialog(DIALOG_POS_TIMEOUT);
                            showDialog(DIALOG_POS_TIMEOUT);
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Flips int setting 12 between 0 and 1; when the setting is absent nothing is written, unlike
     * the code-83 retry, which treats an absent value as 0.
     */
    private void changeBusPlanSetting() {

        if (m_App.getIntSettings().containsKey(12)) {
            int mBusPlan = ((Integer) m_App.getIntSettings().get(12)).intValue();
            if (mBusPlan == 0) {
                m_App.saveIntSetting(12, 1);
            } else {
                m_App.saveIntSetting(12, 0);
            }
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // The handler must exist before the fee manager, the adapter and the navigation interface
        // are given m_oHandler.
        m_oHandler = new NHandler(this);
        /*
         * This activity has no title bar
         */
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.ui_route_new);

        // Loader priority 300002 is set here and again in onResume.
        NaviManager.getInstance().getDataLoader().setPriority(300002);
        NaviManager.getInstance().getFeeManager().setHandler(m_oHandler);
        // 历史 取到所有的数据
        routes = m_App.loadRouteSaves();
        // 搜索浏览返回过来的数据
        Intent intent = getIntent();
        Bundle data = null;
        if (intent == null) {
            isMyPos = false;
        }
        // After a return to this screen with the back extra, the flags come from the saved entity
        // bundle that saveData wrote; otherwise they come from the launch extras.
        if (getIntent().getBooleanExtra("back", false) && mEntity != null) {
            data = mEntity.getBundle();
        } else {
            data = intent.getExtras();
        }
        // isMyPosWho 0 means the current position is the start and 1 the destination; any other
        // value leaves the static flags as they were.
        if (data != null && data.containsKey("isMyPos")) {
            isFromChat = data.getBoolean("FROM_CHAT", false);
            isMyPos = data.getBoolean("isMyPos");
            if (data.containsKey("isMyPosWho")) {
                if (data.getInt("isMyPosWho") == 0) {
                    bIsMyPosWhoStartDest = false;
                    bIsMyPos = true;
                } else if (data.getInt("isMyPosWho") == 1) {
                    bIsMyPosWhoStartDest = true;
                    bIsMyPos = true;
                }
            }
        }

        // The m_bEnd, m_bStart and m_bVia flags only say that a point existed. The point itself is
        // taken from the map controller, and only when AppState has none, so a point already
        // chosen is kept.
        if (data != null && data.containsKey("m_bEnd")
                && data.getBoolean("m_bEnd")) {
            if (AppState.destPoi == null) {
                AppState.destPoi = NaviManager.getInstance().getMapController().getEndPoi();
            }
        }

        if (data != null && data.containsKey("m_bSettingDest")) {
            m_bSettingDest = data.getBoolean("m_bSettingDest");
        }
        if (data != null && data.containsKey("m_bStart")
                && data.getBoolean("m_bStart")) {
            if (AppState.startPoi == null) {
                AppState.startPoi = NaviManager.getInstance().getMapController().getStartPoi();
            }
        }
        // The via point comes from the first entry of getPoiLists(true) and only when that list is
        // non-empty.
        if (data != null && data.containsKey("m_bVia")) {
            m_bVia = data.getBoolean("m_bVia");
            if (m_bVia
                    && NaviManager.getInstance().getMapController().getPoiLists(true) != null
                    && NaviManager.getInstance().getMapController().getPoiLists(true).size() > 0) {
                if (AppState.viaPoi == null) {
                    AppState.viaPoi = (PoiBase) NaviManager.getInstance().getMapController().getPoiLists(true).get(0);
                }
            }
        }

        car_setting = findViewById(R.id.car_setting);
        carinfo = (TextView) findViewById(R.id.carinfo);

        updateCarInfo();


        // 车辆设置
        car_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no car stored, the add dialog passes the entered car, with state 1, to
                // AddCarTask. Otherwise the tap is reported and the violation query page opens;
                // when the user store has no entry for the current IMSI, UserInfoTask runs first
                // and sysRegHandler opens the page on success.
                int count = EnaviAplication.getInstance().getCarInfoCount();
                if (count == 0) {
                    Dialog dialog = CarInfoEditDialog.create(RouteActivity.this, null,
                            new CarInfoEditDialog.OnDialogResultListener() {
                                @Override
                                public void OnDialogClick(CarInfo info) {
                                    info.state = 1;
                                    ExecutorService exec = Executors.newCachedThreadPool();
                                    new AddCarTask(RouteActivity.this).executeOnExecutor(exec, info);
                                }
                            }, CarInfoEditDialog.MODE_ADD, null);
                    dialog.show();
                } else {
                    ZoneKey key = new ZoneKey(9, 13);
                    ReportExecutor.getInstance().submit(key);

                    if (!UserInfoStore.getInstance(RouteActivity.this).containsImsi(HttpHelper.imsi)) {
                        UserInfoStore.getInstance(RouteActivity.this).deleteByImsi(HttpHelper.imsi);
                        ExecutorService exe = Executors.newCachedThreadPool();
                        new UserInfoTask(RouteActivity.this, sysRegHandler, SYSREG_WODE_MY_VIOLATION_QUERY).executeOnExecutor(exe);
                    } else {
                        GoToMyViolationQuery();
                    }
                }
            }
        });

        destinationInterface = NaviManager.getInstance().getDataManager(this);

        // A destination extra is saved through the data manager before init, so resetUI already
        // sees it.
        if (data != null && data.containsKey("destination")) {
            PoiBase poiBase = (PoiBase) data.getSerializable("destination");
            destinationInterface.saveDestination(poiBase);
        }

        // init binds the views and listeners and must run before resetUI, which writes to the home
        // and company views it looks up.
        init(isMyPos);
        resetUI();
        mScrollView.smoothScrollTo(0, 0);
        // A poi extra goes to the start, via or destination according to the static isVia and
        // m_bSettingDest flags left by the last pick.
        if (data != null && data.containsKey("poi")) {
            PoiBase poi = (PoiBase) data.getSerializable("poi");
            if (!data.getBoolean("isMyPos") && m_bSettingDest == bIsMyPosWhoStartDest) {
            }
            setStartViaDest(poi);
        }
    }

    /**
     * Formats metres as kilometres with at most one decimal. 12345 gives k 12 and remainder 345: m
     * is 3 and the rest 45 is not over 50, so "12.3公里". 12360 gives "12.4公里". A remainder of 50 or
     * less, as in 12030, drops the decimal, and one over 950, as in 12960, rounds up to "13公里".
     * The decimal stays between 1 and 9 because remainders from 951 up take the round-up branch.
     */
    private StringBuffer getDisString(int dist) {
        StringBuffer sb = new StringBuffer() ;
        int k = dist / 1000;
        if (dist % 1000 > 950) {
            k += 1;
        }

        sb.append(k);

        if (dist % 1000 <= 950 && dist % 1000 > 50) {
            int m = (dist % 1000) / 100;// 百米
            int rem = (dist % 1000) % 100; // 小于百米部分
            int nn = 0;
            if (rem > 50) {
                nn = m + 1;
            } else {
                nn = m;
            }
            sb.append(".").append(nn);
        }

        sb.append("公里") ;

        return sb ;
    }

    /**
     * 两个坐标距离判断 单位是米，在1000米到100公里之间返回true
     */
    private boolean DistanceJudgment1000(GemoPoint startPoi, GemoPoint m_Pos) {
        // True only when both points are valid and their distance is from 1000 m to 100 km
        // inclusive; 500 m, 150 km or an invalid point give false.
        double dist;
        if (startPoi != null && startPoi.getPointStatus() && m_Pos != null && m_Pos.getPointStatus()) {// 地图已经加载成功
            dist = GisToolSet.GetLonLatDist(startPoi, m_Pos);
            if (dist < 1000.0 || dist > 100000) {
                return false;
            }
        } else { // 地图未加载成功
            return false;
        }
        return true;
    }

    /**
     * 两个坐标距离判断 距离过远不预约
     */
    private boolean DistanceJudgment100km(GemoPoint startPoi, GemoPoint m_Pos) {
        // Like DistanceJudgment1000 without the lower bound: true for up to 100 km between two
        // valid points, so 200 m gives true and 120 km false.
        double dist;
        if (startPoi != null && startPoi.getPointStatus() && m_Pos != null && m_Pos.getPointStatus()) {// 地图已经加载成功
            dist = GisToolSet.GetLonLatDist(startPoi, m_Pos);
            if (dist > 100000) {// 超过100公里 不预约
                return false;
            }
        } else { // 地图未加载成功
            return false;
        }
        return true;
    }

    /**
     * 重新设置界面
     */
    private void resetUI_Beam() {
        // Redraws the home and company previews from whatever path the engine has cached, without
        // the age and position checks dealSucLoc2Beam applies. Each layout is emptied before its
        // view is added. Under 1000 m the length is shown in metres, otherwise through
        // getDisString.
        BeamClass b = NaviManager.getInstance().getNaviInterface().VNInterfaceGetVNaviPath("home");
        if(b != null) {
            View view = NaviManager.getInstance().getInfoProvider().createNaviBeamView(this, "home") ;
            if(view != null) {
                if (b.m_Dest < 1000) {
                    homeAddr.setText("全程约" + b.m_Dest + "米");
                } else {
                    homeAddr.setText("全程约" + getDisString(b.m_Dest));
                }
                home_beam_layout.setVisibility(View.VISIBLE) ;
                Log.d("RouteLog", " 1 - 20 ");
                home_beam_layout.removeAllViews();
                home_beam_layout.addView(view);
            }
        }

        b = NaviManager.getInstance().getNaviInterface().VNInterfaceGetVNaviPath("company");
        if(b != null) {
            View view = NaviManager.getInstance().getInfoProvider().createNaviBeamView(this, "company") ;
            if(view != null) {
                if (b.m_Dest < 1000) {
                    companyAddr.setText("全程约" + b.m_Dest + "米");
                } else {
                    companyAddr.setText("全程约" + getDisString(b.m_Dest));
                }
                company_beam_layout.setVisibility(View.VISIBLE) ;
                Log.d("RouteLog", " 1 - 21 ");
                company_beam_layout.removeAllViews();
                company_beam_layout.addView(view);
            }
        }
    }

    /**
     * Requests one location for the previews when home or company is stored. dealSucLoc2Beam
     * handles both destinations from that fix, so the company query here matters only when home is
     * absent.
     */
    private void beamMgr() {
        poiBase = destinationInterface.queryHome();
        if (poiBase != null) {
            startPos2Route(false, 1); //去预约
        } else {
            poiBase = destinationInterface.queryCompany();
            if (poiBase != null) {
                startPos2Route(false, 1); //去预约
            }
        }
    }

    /**
     * 定位成功后
     * @param loc
     */
    private void dealSucLoc2Beam(Location loc) {
        if (loc == null) {
            return;
        }

        // 移动地图 My Pos
        GemoPoint anchorPoint = new GemoPoint((int) loc.getLongitude(),
                (int) loc.getLatitude(), MapConstants.getLocationSourceType(loc),
                1);
        // The fix becomes the map anchor and is sent to the map panel as message 7 before the
        // previews are checked.
        NaviManager.getInstance().getMapController().setAnchorPoint(anchorPoint);
        NaviManager.getInstance().getMapActivity().sendPanelMessage(7, loc);

        PoiBase curPois = new PoiBase("我的位置", null, null,
                (int) loc.getLongitude(), (int) loc.getLatitude());
        GemoPoint curs = NaviManager.getInstance().getMapController().toGemoPoint(curPois);
        GemoPoint ganglod;

        /*
         * 再看是否符合预约条件
         */
        poiBase = destinationInterface.queryHome();
        // Home preview: nothing is shown for a home more than 100 km away or for an invalid point.
        // Otherwise the engine's cached home path is reused or a new one is fetched.
        if (poiBase != null) {
            ganglod = NaviManager.getInstance().getMapController().toGemoPoint(poiBase);
            if (DistanceJudgment100km(curs, ganglod)) {// 100公里以内才预约
                BeamClass b = NaviManager.getInstance().getNaviInterface().VNInterfaceGetVNaviPath("home");
                if (b != null  // 有数据 && 五分钟以内 && 家坐标和缓存一致 && 起点未远离
                        && (System.currentTimeMillis() - b.m_PathTime) <= (5 * 60 * 1000)
                        && b.m_EndPos != null && b.m_EndPos.equals(ganglod)
                        && !DistanceJudgment1000(curs, b.m_StartPos)) {
                    // All four checks held: the cached path is at most 5 * 60 * 1000 = 300000 ms
                    // old, ends where home is now, and the current position is not 1000 m to 100
                    // km from its start. Its view is reused and the length shown, without a new
                    // fetch.
                    View view = NaviManager.getInstance().getInfoProvider().createNaviBeamView(this, "home") ;

                    if(view != null) {
                        homeAddr.setGravity(Gravity.RIGHT);
                        if (b.m_Dest < 1000) {
                            homeAddr.setText("全程约:" + b.m_Dest + "米");
                        } else {
                            homeAddr.setText("全程约:" + getDisString(b.m_Dest));
                        }

                        home_beam_layout.setVisibility(View.VISIBLE) ;
                        Log.d("RouteLog", " 1 - 22 ");
                        home_beam_layout.addView(view);
                    }
                } else {
                    // 缓存不可用，重新计算
                    if (DistanceJudgment1000(curs, ganglod)) {// 小于1000 不预约
                        // Home is already known to be within 100 km here, so a false
                        // DistanceJudgment1000 means it is under 1000 m away and the nearby text
                        // replaces a fetch.
                        NaviManager.getInstance().getInfoProvider().fetchNaviPath(m_oHandler, "home", curs, ganglod);
                    } else {
                        homeAddr.setGravity(Gravity.LEFT);
                        homeAddr.setText("您就在家附近");
                    }
                }
            }
        }

        // The company preview follows the same rules as home, with its own cached path and texts.
        poiBase = destinationInterface.queryCompany();
        if (poiBase != null) {
            ganglod = NaviManager.getInstance().getMapController().toGemoPoint(poiBase);
            if (DistanceJudgment100km(curs, ganglod)) {// 100公里以内才预约
                BeamClass b = NaviManager.getInstance().getNaviInterface().VNInterfaceGetVNaviPath("company");
                if (b != null  // 有数据 && 五分钟以内 && 公司坐标和缓存一致 && 起点未远离
                        && (System.currentTimeMillis() - b.m_PathTime) <= (5 * 60 * 1000)
                        && b.m_EndPos != null && b.m_EndPos.equals(ganglod)
                        && !DistanceJudgment1000(curs, b.m_StartPos)) {
                    View view = NaviManager.getInstance().getInfoProvider().createNaviBeamView(this, "company") ;
                    if(view != null) {
                        companyAddr.setGravity(Gravity.RIGHT);
                        if (b.m_Dest < 1000) {
                            companyAddr.setText("全程约:" + b.m_Dest + "米");
                        } else {
                            companyAddr.setText("全程约:" + getDisString(b.m_Dest));
                        }
                        company_beam_layout.setVisibility(View.VISIBLE) ;
                        company_beam_layout.addView(view);
                    }
                } else {
                    // 缓存不可用，重新计算
                    if (DistanceJudgment1000(curs, ganglod)) {// 小于1000 不预约
                        NaviManager.getInstance().getInfoProvider().fetchNaviPath(m_oHandler, "company", curs, ganglod);
                    } else {
                        companyAddr.setGravity(Gravity.LEFT);
                        companyAddr.setText("您就在公司附近");
                    }
                }
            }
        }
    }
    /**
     * 重置家和公司的显示
     */
    private void resetUI() {
        // Empties both preview layouts and shows the stored names, or "尚未设置" when none is set. For
        // an unset home or company the engine's cached path is deleted so no old preview is
        // reused. beamMgr then requests a fresh preview.
        home_beam_layout.removeAllViews();
        company_beam_layout.removeAllViews();

        home_beam_layout.setVisibility(View.GONE);
        company_beam_layout.setVisibility(View.GONE);

        poiBase = destinationInterface.queryHome();
        if (poiBase != null) {
            homeAddr.setGravity(Gravity.LEFT);
            homeAddr.setText(poiBase.name);
        } else {
            NaviManager.getInstance().getNaviInterface().VNInterfaceDeleteVNaviPathData("home");
            homeAddr.setGravity(Gravity.LEFT);
            homeAddr.setText("尚未设置");
        }

        poiBase = destinationInterface.queryCompany();
        if (poiBase != null) {
            companyAddr.setGravity(Gravity.LEFT);
            companyAddr.setText(poiBase.name);
        } else {
            NaviManager.getInstance().getNaviInterface().VNInterfaceDeleteVNaviPathData("company");
            companyAddr.setGravity(Gravity.LEFT);
            companyAddr.setText("尚未设置");
        }

        beamMgr();
    }

    @Override
    public void onResume() {
        // Each time the screen returns, recommendations are switched on, loader priority is
        // restored and the car label is refreshed.
        NaviManager.getInstance().getMapController().setRecommendEnabled(true);
        NaviManager.getInstance().getMapController().setRecommendShown(true);
        NaviManager.getInstance().getDataLoader().setPriority(300002);

        super.onResume();
        updateCarInfo();
    }

    /**
     * 是否显示清空历史按钮
     */
    public void historyShowHide() {
        // Empty history shows the empty text and hides the delete icon and background; otherwise
        // the clear-history row is shown.
        if (routesTemp == null || routesTemp.size() == 0) {
            routePathHistory.setBackgroundDrawable(null);
            m_DelectText.setText("历史路线为空!");
            m_DelectImage.setVisibility(View.GONE);
        } else {
            routePathHistory
                    .setBackgroundResource(R.drawable.round_corner_bottom_selector);
            m_DelectText.setText("清空历史路线");
            m_DelectImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化界面
     */
    private void init(boolean bMyPos) {
        View titleView = findViewById(R.id.top_title);
        btn_title = (TextView) titleView.findViewById(R.id.title);
        btn_title.setText("路线规划");
        btn_left = (ImageButton) titleView.findViewById(R.id.title_left);
        btn_right = (ImageButton) titleView.findViewById(R.id.title_right);
        btn_left.setImageResource(R.drawable.ui_title_btn_back);
        btn_right.setVisibility(View.INVISIBLE);

        mLayoutViewStart = (LinearLayout) findViewById(R.id.start_layout);
        mLayoutViewVia = (LinearLayout) findViewById(R.id.via_layout);
        mLayoutViewEnd = (LinearLayout) findViewById(R.id.end_layout);

        m_tvStart = (TextView) findViewById(R.id.start_text);
        m_tvVia = (TextView) findViewById(R.id.via_text);
        m_tvDest = (TextView) findViewById(R.id.end_text);

        // Throughout this class text_click_selector marks a filled point and text_click_selector_2
        // an empty one.
        setViewColor(m_tvStart, R.color.text_click_selector);
        setViewColor(m_tvVia, R.color.text_click_selector_2);
        setViewColor(m_tvDest, R.color.text_click_selector_2);

        mImageViewAdd = (ImageView) findViewById(R.id.addcha);
        mImageViewChange = (ImageView) findViewById(R.id.routechange);
        mScrollView = (ScrollView) findViewById(R.id.scollView);
        PaddingFixer.getInstance().fixScrollViewPadding(mScrollView);

        // 路线选择历史
        m_ListView = (NoScrollListView) findViewById(R.id.routelist);
        routeHistoryAdapter = new RouteHistoryAdapter(this, m_oHandler);
        m_DelectText = (TextView) findViewById(R.id.delettext);
        m_DelectImage = (ImageView) findViewById(R.id.deletimg);

        destination = (View) findViewById(R.id.destination);
        homeLayout = (LinearLayout) destination.findViewById(R.id.homeLayout);
        homeName = (TextView) destination.findViewById(R.id.home_name);
        homeAddr = (TextView) destination.findViewById(R.id.home_address);
        home_beam_layout = (LinearLayout) destination.findViewById(R.id.home_beam);

        companyLayout = (LinearLayout) destination.findViewById(R.id.companyLayout);
        companyName = (TextView) destination.findViewById(R.id.company_name);
        companyAddr = (TextView) destination.findViewById(R.id.company_address);
        company_beam_layout = (LinearLayout) destination.findViewById(R.id.company_beam);


        // The history copy is filled before it is handed to the adapter.
        setDataInversion();

        routeHistoryAdapter.setRoutes(routesTemp);
        m_ListView.setAdapter(routeHistoryAdapter);
        m_ListView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Centre-key presses post message 3870 with the selected position in arg1; the key
                // event itself is not consumed.
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN
                        && v instanceof ListView) {
                    ListView listView = (ListView) v;
                    m_oHandler.sendMessage(m_oHandler.obtainMessage(3870, listView.getSelectedItemPosition(), 0));
                }
                return false;
            }
        });

        m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row tap is reported and forwarded as a click on the container of the adapter's
                // current view holder.
                if (parent.getAdapter() instanceof RouteHistoryAdapter) {
                    ZoneKey key = new ZoneKey(6, 10);
                    ReportExecutor.getInstance().submit(key);

                    RouteHistoryAdapter hAdapterHolder = (RouteHistoryAdapter) parent.getAdapter();
                    if (hAdapterHolder.getViewHolder() != null
                            && hAdapterHolder.getViewHolder().container != null) {
                        hAdapterHolder.getViewHolder().container.performClick();
                    }
                }
            }
        });

        m_ListView.setFocusable(false);

        routePathHistory = (LinearLayout) findViewById(R.id.history);

        historyShowHide();

        NaviManager.getInstance().getMapController().setLastQuery("");
        // setStartViaDestName turns saved "我的位置" points into my-position mode and draws the labels
        // before the mode buttons are wired.
        setStartViaDestName();

        m_btnSelfDrive = (LinearLayout) findViewById(R.id.selfdrive);
        m_btnBus = (LinearLayout) findViewById(R.id.bus);
        m_btnFoot = (LinearLayout) findViewById(R.id.walk);

        // 驾车
        m_btnSelfDrive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Driving keeps any via point and shows or hides the via row to match m_bVia
                // before planning.
                ZoneKey key = new ZoneKey(6, 6);
                ReportExecutor.getInstance().submit(key);
                // 选择的出行方式
                m_bDrivingType = 0;

                NaviManager.getInstance().getMapController().setRouteHidden(true);
                if (m_bVia) {
                    setCarHasViaUI();
                } else {
                    setCarNotHasVisUI();
                }
                setRoutePath();
            }
        });

        // 公车
        m_btnBus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bus and walk plan without a via point, so m_bVia is cleared before setRoutePath.
                ZoneKey key = new ZoneKey(6, 7);
                ReportExecutor.getInstance().submit(key);
                // 选择的出行方式
                m_bDrivingType = 1;
                m_bVia = false;
                setBusUI();
                setRoutePath();
            }
        });

        // 步行
        m_btnFoot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ZoneKey key = new ZoneKey(6, 11);
                ReportExecutor.getInstance().submit(key);
                // 选择的出行方式
                m_bDrivingType = 2;
                m_bVia = false;
                setRoutePath();
            }
        });

        btn_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });

        if (m_bDrivingType == 0) {
            setCarUI();
        } else if (m_bDrivingType == 1) {
            setBusUI();
        } else if (m_bDrivingType == 2) {
            setFootUI();
        }

        // Start, via and destination rows and labels set the static isVia and m_bSettingDest flags
        // before opening the picker, because setStartViaDest and onActivityResult read them to
        // place the result. pageJump(1, 1) sets the start, (2, 3) the via point with request 518,
        // and (3, 2) the destination.
        mLayoutViewStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ZoneKey key = new ZoneKey(6, 1);
                ReportExecutor.getInstance().submit(key);

                m_bSettingDest = false;
                isVia = false;
                pageJump(1, 1);
            }
        });

        mLayoutViewVia.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ZoneKey key = new ZoneKey(6, 3);
                ReportExecutor.getInstance().submit(key);
                RequestParams dbc = new RequestParams();
                dbc.append("");
                NaviManager.getInstance().reportEvent(2000205, dbc);
                isVia = true;
                pageJump(2, 3);
            }
        });

        mLayoutViewEnd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ZoneKey key = new ZoneKey(6, 2);
                ReportExecutor.getInstance().submit(key);

                m_bSettingDest = true;
                isVia = false;
                pageJump(3, 2);
            }
        });
        m_tvStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ZoneKey key = new ZoneKey(6, 1);
                ReportExecutor.getInstance().submit(key);

                // 设置起点
                isVia = false;
                m_bSettingDest = false;
                pageJump(1, 1);
            }
        });

        m_tvVia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZoneKey key = new ZoneKey(6, 3);
                ReportExecutor.getInstance().submit(key);

                RequestParams dbc = new RequestParams();
                dbc.append("");
                NaviManager.getInstance().reportEvent(2000205,
                        dbc);
                isVia = true;
                pageJump(2, 3);
            }
        });

        m_tvDest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ZoneKey key = new ZoneKey(6, 2);
                ReportExecutor.getInstance().submit(key);

                // 设置终点
                isVia = false;
                m_bSettingDest = true;
                pageJump(3, 2);
            }
        });

        mImageViewChange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 交换起点和终点
                if (bIsMyPos) {
                    // In my-position mode the swap moves the my-position marker to the other side
                    // and carries the one real point with it. With my position as start and
                    // destination D, the result is start D and destination my position. The real
                    // point's old field is cleared because that side is now filled only from a
                    // fix.
                    if (bIsMyPosWhoStartDest) {
                        bIsMyPosWhoStartDest = false;
                        if (AppState.startPoi != null) {
                            AppState.destPoi = AppState.startPoi;
                            AppState.startPoi = null;
                            m_tvDest.setText(AppState.destPoi.name);
                            m_tvStart.setText("我的位置");
                            setViewColor(m_tvStart, R.color.text_click_selector);
                            setViewColor(m_tvDest, R.color.text_click_selector);
                        } else {
                            m_tvDest.setText("设置终点");
                            m_tvStart.setText("我的位置");
                            setViewColor(m_tvStart, R.color.text_click_selector);
                            setViewColor(m_tvDest, R.color.text_click_selector_2);
                        }
                    } else {
                        bIsMyPosWhoStartDest = true;
                        if (AppState.destPoi != null) {
                            AppState.startPoi = AppState.destPoi;
                            AppState.destPoi = null;
                            m_tvStart.setText(AppState.startPoi.name);
                            m_tvDest.setText("我的位置");
                            setViewColor(m_tvStart, R.color.text_click_selector);
                            setViewColor(m_tvDest, R.color.text_click_selector);
                        } else {
                            m_tvStart.setText("设置起点");
                            m_tvDest.setText("我的位置");
                            setViewColor(m_tvStart, R.color.text_click_selector_2);
                            setViewColor(m_tvDest, R.color.text_click_selector);
                        }
                    }
                } else {
                    // Outside my-position mode both points are exchanged, or a single point moves
                    // to the other side and the empty side shows its prompt text.
                    if (AppState.startPoi != null && AppState.destPoi != null) {
                        PoiBase tmp = AppState.startPoi;
                        AppState.startPoi = AppState.destPoi;
                        AppState.destPoi = tmp;

                        m_tvStart.setText(AppState.startPoi.name);
                        m_tvDest.setText(AppState.destPoi.name);
                        setViewColor(m_tvStart, R.color.text_click_selector);
                        setViewColor(m_tvDest, R.color.text_click_selector);
                    } else if (AppState.startPoi != null && AppState.destPoi == null) {
                        AppState.destPoi = AppState.startPoi;
                        AppState.startPoi = null;
                        m_tvDest.setText(AppState.destPoi.name);
                        m_tvStart.setText("设置起点");
                        setViewColor(m_tvStart, R.color.text_click_selector_2);
                        setViewColor(m_tvDest, R.color.text_click_selector);
                    } else if (AppState.startPoi == null && AppState.destPoi != null) {
                        AppState.startPoi = AppState.destPoi;
                        AppState.destPoi = null;
                        m_tvStart.setText(AppState.startPoi.name);
                        m_tvDest.setText("设置终点");
                        setViewColor(m_tvStart, R.color.text_click_selector);
                        setViewColor(m_tvDest, R.color.text_click_selector_2);
                    }
                }
                RequestParams dbc = new RequestParams();
                dbc.append("");
                NaviManager.getInstance().reportEvent(2000202,
                        dbc);

                // 起点和终点的来源也互换
                int sourcebyte1 = NaviManager.getInstance().getDataLoader().getSourceStartType();
                int sourcebyte2 = NaviManager.getInstance().getDataLoader().getSourceEndType();

                // Source slots 1 and 2 belong to start and destination, so their values are read
                // first and then written crosswise, following the swapped points.
                NaviManager.getInstance().getDataLoader().setSourceType(1, sourcebyte2);
                NaviManager.getInstance().getDataLoader().setSourceType(2, sourcebyte1);
            }
        });

        mImageViewAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ZoneKey key = new ZoneKey(6, 4);
                ReportExecutor.getInstance().submit(key);

                // The icon toggles. With the via row shown it deletes the via point: bus and walk
                // are enabled again, the first waypoint is removed and the engine data cleared.
                // Otherwise it opens an empty via row and disables bus and walk. bCarLoadNavi is
                // cleared on delete and set on add.
                if (mLayoutViewVia.getVisibility() == View.VISIBLE) {
                    setBusPlanClick(true);
                    setFootPlanClick(true);
                    // 删除途经点
                    bCarLoadNavi = false;

                    m_bVia = false;
                    AppState.viaPoi = null;
                    setCarNotHasVisUI();
                    NaviManager.getInstance().getMapInfo().removeFirstWaypoint(true);
                    NaviManager.getInstance().getNaviInterface().VNInterfaceClearVNData();
                } else {
                    setBusPlanClick(false);
                    setFootPlanClick(false);
                    bCarLoadNavi = true;

                    // 添加途经点
                    AppState.viaPoi = null;
                    m_bVia = true;
                    setCarHasViaUI();
                }
            }
        });

        routePathHistory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The clear-history confirmation is offered only when there is history to clear.
                if (routesTemp != null && routesTemp.size() > 0) {
                    removeDialog(DIALOG_CLEARROUTE);
                    showDialog(DIALOG_CLEARROUTE);
                }
            }
        });
        homeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ZoneKey key = new ZoneKey(6, 8);
                ReportExecutor.getInstance().submit(key);
                RequestParams dbc = new RequestParams();
                dbc.append("");
                NaviManager.getInstance().reportEvent(2000206,
                        dbc);

                // A stored home becomes the destination, with my position as start, and is planned
                // at once. Without one the destination picker opens with page index 0 for home (1
                // for company); a 286 result carrying a poi is saved by onActivityResult.
                poiBase = destinationInterface.queryHome();
                if (poiBase != null) {
                    setDestination(poiBase);
                    setRoutePath();
                } else {
                    destinationInterface.setType(DestinationType.HOME);
                    RouteMapState.sPageIndex = 0;
                    pageJump();
                }
            }
        });

        // The plan button does the same but only fills the form, leaving planning to the user.
        homeLayout.findViewById(R.id.plan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZoneKey key = new ZoneKey(6, 8);
                ReportExecutor.getInstance().submit(key);
                RequestParams dbc = new RequestParams();
                dbc.append("");
                NaviManager.getInstance().reportEvent(2000208, dbc);
                poiBase = destinationInterface.queryHome();
                if (poiBase != null) {
                    setDestination(poiBase);
                } else {
                    destinationInterface.setType(DestinationType.HOME);
                    RouteMapState.sPageIndex = 0;
                    pageJump();
                }
            }
        });
        // Company shortcut, with the same rules as home and page index 1.
        companyLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                ZoneKey key = new ZoneKey(6, 9);
                ReportExecutor.getInstance().submit(key);

                RequestParams dbc = new RequestParams();
                dbc.append("");
                NaviManager.getInstance().reportEvent(2000207,
                        dbc);
                poiBase = destinationInterface.queryCompany();
                if (poiBase != null) {
                    setDestination(poiBase);
                    setRoutePath();
                } else {
                    destinationInterface.setType(DestinationType.COMPANY);
                    RouteMapState.sPageIndex = 1;
                    pageJump();
                }

            }
        });

        companyLayout.findViewById(R.id.plan1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZoneKey key = new ZoneKey(6, 9);
                ReportExecutor.getInstance().submit(key);
                RequestParams dbc = new RequestParams();
                dbc.append("");
                NaviManager.getInstance().reportEvent(2000209,
                        dbc);
                poiBase = destinationInterface.queryCompany();
                if (poiBase != null) {
                    setDestination(poiBase);
                } else {
                    destinationInterface.setType(DestinationType.COMPANY);
                    RouteMapState.sPageIndex = 1;
                    pageJump();
                }
            }
        });
    }

    /**
     * Loads a ColorStateList from the XML colour resource so the text colour follows press state;
     * any parse failure is swallowed and the previous colour stays.
     */
    public void setViewColor(TextView txt, int resID) {
        Resources resource = getResources();
        XmlResourceParser parser = resource.getXml(resID);
        try {
            ColorStateList cs = ColorStateList.createFromXml(
                    resource, parser);
            txt.setTextColor(cs);
        } catch (Exception e) {
        }
    }

    /**
     * 规划路线
     */
    private void setRoutePath() {
        // Planning entry point for every mode. A via point too close to the start or destination
        // stops planning with a dialog. Otherwise the history list is refreshed, the points are
        // recorded through setColpoi, old path data is cleared, and the request goes out or a
        // missing-point dialog is shown.
        NaviManager.getInstance().getMapController().setRouteHidden(true);

        if (AppState.startPoi != null && AppState.viaPoi != null
                && NaviManager.getInstance().getMapInfo().isNear(AppState.startPoi, AppState.viaPoi)) {
            showDialog(DILAOG_START_VIA_NEAR);
        } else if (AppState.viaPoi != null && AppState.destPoi != null
                && NaviManager.getInstance().getMapInfo().isNear(AppState.destPoi, AppState.viaPoi)) {
            showDialog(DILAOG_VIA_DEST_NEAR);
        } else {
            routeHistoryAdapter.setRoutes(routesTemp);
            routeHistoryAdapter.notifyDataSetChanged();
            historyShowHide();

            if (AppState.startPoi != null) {
                setColpoi(AppState.startPoi);
            }
            if (AppState.viaPoi != null) {
                setColpoi(AppState.viaPoi);
            }
            if (AppState.destPoi != null) {
                setColpoi(AppState.destPoi);
            }

            GemoPoint ganglos, ganglod, gangliv;
            ganglos = NaviManager.getInstance().getMapController().toGemoPoint(AppState.startPoi);
            gangliv = NaviManager.getInstance().getMapController().toGemoPoint(AppState.viaPoi);
            ganglod = NaviManager.getInstance().getMapController().toGemoPoint(AppState.destPoi);

            // datasource is 1 when my-position mode has its other side set: with my position as
            // destination the start must exist, and the reverse. Outside my-position mode both
            // points must exist instead, as the test below checks.
            int datasource = 0;
            if (bIsMyPos) {
                if (bIsMyPosWhoStartDest) {
                    if (ganglos == null)
                        datasource = 0;
                    else
                        datasource = 1;
                } else {
                    if (ganglod == null)
                        datasource = 0;
                    else
                        datasource = 1;
                }
            } else {
                datasource = 0;
            }

            // Old path data and the first waypoint are cleared before any new request, including
            // attempts that end in a missing-point dialog.
            NaviManager.getInstance().getNaviInterface().VNInterfaceDeleteAllPathData();
            NaviManager.getInstance().getMapInfo().removeFirstWaypoint(true);

            if (bIsMyPos && datasource == 1 || !bIsMyPos && ganglos != null && ganglod != null) {

                // Only a plannable trip is saved to history, and the list is rebuilt from storage
                // so the new entry comes first.
                addRoutePathToSQL(AppState.startPoi, AppState.destPoi, AppState.viaPoi);

                setDataInversion();

                historyShowHide();
                // Identical start and end coordinates are rejected only outside my-position mode,
                // since the my-position side has no point yet.
                if (ganglos != null & ganglod != null && ganglos.x == ganglod.x
                        && ganglos.y == ganglod.y && !bIsMyPos) {
                    removeDialog(DILAOG_START_DEST_SAME);
                    showDialog(DILAOG_START_DEST_SAME);
                } else {
                    if (m_bDrivingType == 0) {
                        // With my position involved, planning waits for a fix: bCarLoadNavi lets
                        // dealSucLoc2Route plan once when the location arrives.
                        if (bIsMyPos) {
                            bCarLoadNavi = true;
                            startPos2Route(false, 0);
                        } else {
                            showDialog(1281);
                            NaviManager.getInstance().getNaviInterface().setNavi_Handler(m_oHandler);
                            NaviManager.getInstance().configureNavi(0);

                            // A via point counts only with both coordinates above 0, the same test
                            // dealSucLoc2Route uses, and it is loaded as path data before the
                            // route book request.
                            if (AppState.viaPoi != null && AppState.viaPoi.x > 0
                                    && AppState.viaPoi.y > 0) {
                                m_bVia = true;

                                gangliv = NaviManager.getInstance().getMapController().toGemoPoint(
                                        AppState.viaPoi);
                                NaviManager.getInstance().getNaviInterface()
                                        .VNInterfaceLoadPathData(gangliv, 0);
                                // Report 2000200 holds 13 fields: a blank, start name, x, y, a
                                // blank, destination name, x, y, the route step from setting 14 or
                                // a blank, then a blank, via name, x, y. Without a via point the
                                // last four are blanks, so the record length does not change.
                                RequestParams dbc = new RequestParams();
                                dbc.append("")
                                        .append(AppState.startPoi.name)
                                        .append(ganglos.x)
                                        .append(ganglos.y)
                                        .append("")
                                        .append(AppState.destPoi.name)
                                        .append(ganglod.x)
                                        .append(ganglod.y);
                                if (m_App.getIntSettings().containsKey(14)) {
                                    dbc.append(((Integer) m_App.getIntSettings().get(14)).intValue());
                                } else {
                                    dbc.append("");
                                }
                                dbc.append("")
                                        .append(AppState.viaPoi.name)
                                        .append(AppState.viaPoi.x)
                                        .append(AppState.viaPoi.y);
                                NaviManager.getInstance().reportEvent(2000200, dbc);
                            } else {
                                m_bVia = false;
                                RequestParams dbc = new RequestParams();
                                dbc.append("")
                                        .append(AppState.startPoi.name)
                                        .append(ganglos.x)
                                        .append(ganglos.y)
                                        .append("")
                                        .append(AppState.destPoi.name)
                                        .append(ganglod.x)
                                        .append(ganglod.y);
                                if (m_App.getIntSettings().containsKey(14)) {
                                    dbc.append(((Integer) m_App.getIntSettings().get(14)).intValue());
                                } else {
                                    dbc.append("");
                                }
                                dbc.append("").append("").append("").append("");
                                NaviManager.getInstance().reportEvent(2000200, dbc);
                                NaviManager.getInstance().getNaviInterface()
                                        .VNInterfaceLoadPathData(null, 0);
                            }

                            // Driving uses selected index 0, bus 1 and walking 2.
                            NaviManager.getInstance().getMapController().setSelectedIndex(0);

                            NaviManager.getInstance().getNaviInterface().VNInterfaceLoadRouteBookData(
                                    32, ganglos, ganglod);
                            // With fee version "201" the fee handler is registered so the fee
                            // manager's messages reach this screen.
                            if (AppModel.getCurAppFeeVersionType().equals("201")) {
                                NaviManager.getInstance().getFeeManager().setHandler(m_oHandler);
                            }
                        }
                    } else if (m_bDrivingType == 1) {
                        if (bIsMyPos) {
                            bCarLoadNavi = true;
                            startPos2Route(false, 0);
                        } else {
                            NaviManager.getInstance().getMapController().setSelectedIndex(1);
                            // With fee version "201" the bus query waits on the fee manager for
                            // feature 8208; in NHandler, 8196 and 8197 with that feature lead to
                            // feeBus or a purchase screen. Other versions query at once under
                            // dialog 904.
                            if (AppModel.getCurAppFeeVersionType().equals("201")) {
                                NaviManager.getInstance().getFeeManager().setHandler(m_oHandler);
                                NaviManager.getInstance().getFeeManager().queryOrderIfEnabled(this, 8208);
                            } else {
                                showDialog(904);
                                String strUrl = ServerUrls.getInstance().getBusPlanEngineServer();
                                listThread = new BusQueryThread(this, m_oHandler, ganglos, ganglod, strUrl);
                                listThread.start();
                            }
                        }
                    } else if (m_bDrivingType == 2) {
                        if (bIsMyPos) {
                            bCarLoadNavi = true;
                            startPos2Route(false, 0);
                        } else if (bIsMyPos) {
                            bCarLoadNavi = true;
                            startPos2Route(false, 0);
                        } else {
                            // Walking without my position: index 2, progress dialog 1281 and the
                            // engine handler set before the via and report steps, which match
                            // driving.
                            NaviManager.getInstance().getMapController().setSelectedIndex(2);
                            showDialog(1281);
                            NaviManager.getInstance().getNaviInterface().setNavi_Handler(m_oHandler);

                            if (AppState.viaPoi != null && AppState.viaPoi.x > 0
                                    && AppState.viaPoi.y > 0) {
                                m_bVia = true;

                                gangliv = NaviManager.getInstance().getMapController().toGemoPoint(
                                        AppState.viaPoi);
                                NaviManager.getInstance().getNaviInterface()
                                        .VNInterfaceLoadPathData(gangliv, 0);
                                RequestParams dbc = new RequestParams();
                                dbc.append("")
                                        .append(AppState.startPoi.name)
                                        .append(ganglos.x)
                                        .append(ganglos.y)
                                        .append("")
                                        .append(AppState.destPoi.name)
                                        .append(ganglod.x)
                                        .append(ganglod.y);
                                if (m_App.getIntSettings().containsKey(14)) {
                                    dbc.append(((Integer) m_App.getIntSettings().get(14)).intValue());
                                } else {
                                    dbc.append("");
                                }
                                dbc.append("")
                                        .append(AppState.viaPoi.name)
                                        .append(AppState.viaPoi.x)
                                        .append(AppState.viaPoi.y);
                                NaviManager.getInstance().reportEvent(2000200, dbc);
                            } else {
                                m_bVia = false;
                                RequestParams dbc = new RequestParams();
                                dbc.append("")
                                        .append(AppState.startPoi.name)
                                        .append(ganglos.x)
                                        .append(ganglos.y)
                                        .append("")
                                        .append(AppState.destPoi.name)
                                        .append(ganglod.x)
                                        .append(ganglod.y);
                                if (m_App.getIntSettings().containsKey(14)) {
                                    dbc.append(((Integer) m_App.getIntSettings().get(14)).intValue());
                                } else {
                                    dbc.append("");
                                }
                                dbc.append("").append("").append("").append("");
                                NaviManager.getInstance().reportEvent(2000200, dbc);
                                NaviManager.getInstance().getNaviInterface()
                                        .VNInterfaceLoadPathData(null, 0);
                            }

                            // Walking is requested with VNInterfaceLoadWalkData and the value
                            // 262144, the same value NHandler puts in MapNaviState when a walking
                            // route arrives.
                            NaviManager.getInstance()
                                    .getNaviInterface()
                                    .VNInterfaceLoadWalkData(
                                            ganglos,
                                            ganglod,
                                            262144);
                        }
                    }
                }
            } else {
                // Missing points: in my-position mode only the other side can be missing;
                // otherwise the dialog names the start, the destination or both.
                if (bIsMyPos) {
                    if (bIsMyPosWhoStartDest) {
                        if (ganglos == null)
                            showDialog(DILAOG_START_DEST_START_NOT_EXIST);
                    } else {
                        if (ganglod == null)
                            showDialog(DILAOG_START_DEST_END_NOT_EXIST);
                    }
                } else {
                    if (ganglos == null && ganglod == null) {
                        showDialog(DILAOG_START_DEST_NOT_EXIST);
                    } else if (ganglos == null) {
                        showDialog(DILAOG_START_DEST_START_NOT_EXIST);
                    } else if (ganglod == null) {
                        showDialog(DILAOG_START_DEST_END_NOT_EXIST);
                    }
                }
            }
        }
    }

    /**
     * 显示公交界面
     */
    private void setBusUI() {
        // The via row is shown only while the add icon is hidden, and bus and walk are enabled
        // exactly when the via row is not visible.
        if (mImageViewAdd != null && mLayoutViewVia != null) {
            mImageViewAdd.setImageResource(R.drawable.btn_route_via_add);
            if (mImageViewAdd.getVisibility() == View.VISIBLE) {
                mLayoutViewVia.setVisibility(View.GONE);
            } else {
                mLayoutViewVia.setVisibility(View.VISIBLE);
            }
        }

        setBusPlanClick(!getViaVisible());
        setFootPlanClick(!getViaVisible());
    }

    /**
     * 显示步行界面
     */
    private void setFootUI() {
        // Same layout rules as setBusUI.
        if (mImageViewAdd != null && mLayoutViewVia != null) {
            mImageViewAdd.setImageResource(R.drawable.btn_route_via_add);
            if (mImageViewAdd.getVisibility() == View.VISIBLE) {
                mLayoutViewVia.setVisibility(View.GONE);
            } else {
                mLayoutViewVia.setVisibility(View.VISIBLE);
            }
        }

        setBusPlanClick(!getViaVisible());
        setFootPlanClick(!getViaVisible());
    }

    /**
     * 有途经点的驾车显示
     */
    private void setCarHasViaUI() {
        mLayoutViewVia.setVisibility(View.VISIBLE);
        mImageViewAdd.setImageResource(R.drawable.btn_route_via_delete);
    }

    /**
     * 无途经点
     */
    private void setCarNotHasVisUI() {
        // Resets the via label and hides its row; m_bVia is cleared here too, so callers need not
        // clear it.
        m_tvVia.setText("设置途经点");
        setViewColor(m_tvVia, R.color.text_click_selector_2);
        mLayoutViewVia.setVisibility(View.GONE);
        m_bVia = false;
        mImageViewAdd.setImageResource(R.drawable.btn_route_via_add);
    }

    /**
     * 显示车导航界面
     */
    private void setCarUI() {
        if (m_bVia) {
            setCarHasViaUI();
        } else {
            setCarNotHasVisUI();
        }
        setBusPlanClick(!getViaVisible());
        setFootPlanClick(!getViaVisible());
    }

    /**
     * The target follows the static flags: isVia comes first, then m_bSettingDest chooses the
     * destination over the start. A null poi leaves start and destination untouched.
     */
    public void setStartViaDest(PoiBase poi) {
        if (isVia) {
            m_tvVia.setText(poi.name);
            setViewColor(m_tvVia, R.color.text_click_selector);
            AppState.viaPoi = poi;
        } else {
            if (!m_bSettingDest) {
                if (poi != null) {
                    m_tvStart.setText(poi.name);
                    setViewColor(m_tvStart, R.color.text_click_selector);
                    AppState.startPoi = poi;
                }
            } else {
                if (poi != null) {
                    m_tvDest.setText(poi.name);
                    setViewColor(m_tvDest, R.color.text_click_selector);
                    AppState.destPoi = poi;
                }
            }
        }
    }

    /**
     * 当前是否是当前位置
     */
    public boolean getSettingMe() {
        return bIsMyPos;
    }

    /**
     * Makes my position the side currently being set: the destination when m_bSettingDest is true,
     * otherwise the start. That side's AppState point is cleared.
     */
    public void orientation() {
        bIsMyPos = true;
        if (m_bSettingDest) {
            bIsMyPosWhoStartDest = true;
            AppState.destPoi = null;
            m_tvDest.setText("我的位置");
            setViewColor(m_tvDest, R.color.text_click_selector);
        } else {
            bIsMyPosWhoStartDest = false;
            AppState.startPoi = null;
            m_tvStart.setText("我的位置");
            setViewColor(m_tvStart, R.color.text_click_selector);
        }
    }

    /**
     * 搜索
     */
    public void search(int type, int nType) {
        // Via searches (type 2) use request 518, which onActivityResult excludes from ending
        // my-position mode.
        Intent i = new Intent();
        i.setClass(this, RoutePoiSearch.class);
        i.putExtra("entry", "RoutePoi");
        i.putExtra("PoiListType", 0);
        i.putExtra("type", nType);
        if (type == 2)
            startActivityForResult(i, 518);
        else {
            startActivityForResult(i, 0);
        }
    }


    /**
     * Opens the picker for a home or company destination: the entry value and the className extra
     * mark it as a destination pick, and the RouteMapState statics set its mode.
     */
    private void pageJump() {
        Intent i = new Intent();
        i.setClass(this, RoutePoiSearchNew.class);
        i.putExtra("entry", "RouteActivity");
        i.putExtra("PoiListType", 0);
        i.putExtra("type", 2);
        i.putExtra("className", "RouteActivityDestiNation");

        RouteMapState.sDisplayMode = 3;
        RouteMapState.sPoiSelectionActive = true;
        RouteMapState.sLastMode = 2;
        RouteMapState.sMapReady = true;
        startActivityForResult(i, 0);
    }


    /**
     * Opens the point picker. type and nType are copied to RouteMapState and the intent, the
     * current isVia, m_bSettingDest and bIsMyPos values go with them, and via picks (type 2) use
     * request 518.
     */
    public void pageJump(int type, int nType) {
        Intent i = new Intent();
        i.setClass(this, RoutePoiSearchNew.class);
        i.putExtra("entry", "RoutePoi");
        i.putExtra("PoiListType", 0);
        i.putExtra("type", nType);
        i.putExtra("isVia", isVia);

        RouteMapState.sDisplayMode = type;
        RouteMapState.sLastMode = nType;
        RouteMapState.sTrackingEnabled = isVia;
        RouteMapState.sSettingDest = m_bSettingDest;
        RouteMapState.sPoiSelectionActive = bIsMyPos;
        RouteMapState.sMapReady = false;
        if (type == 2)
            startActivityForResult(i, 518);
        else {
            startActivityForResult(i, 0);
        }
    }

    /**
     * 地图选点
     */
    public void mapSetPosition() {
        Intent intent = new Intent();
        // Clears state bit 0x10000 (65536) and marks the query as coming from this screen before
        // the map opens in the pick mode matching the point being set: via, start or destination.
        if ((MapNaviState.getState() & 0x10000L) > 0L) {
            MapNaviState.clearState(65536L);
        }
        NaviManager.getInstance().getMapController().setLastQuery("RouteActivity");
        if (isVia) {
            intent.putExtra("intent", MSG_ACT_RC_ROUTE_POSITION_FOR_MAP_VIA);
        } else if (!m_bSettingDest) {
            intent.putExtra("intent", MSG_ACT_RC_ROUTE_POSITION_FOR_MAP_START);
        } else {
            intent.putExtra("intent", MSG_ACT_RC_ROUTE_POSITION_FOR_MAP_DEST);
        }

        intent.setClass(this, MapActivity.class);
        startActivity(intent);
    }

    /**
     * 从收藏/历史获取地址
     */
    public void setPositionByCol(boolean bGetCol, int nType) {
        Intent i;
        // Collection and history lists use PoiListType 3 and 2; as with the other pickers, a via
        // pick uses request 518.
        if (bGetCol) {
            i = new Intent(this, CollectionList.class);
            i.putExtra("PoiListType", 3);
            i.putExtra("type", nType);
        } else {
            i = new Intent(this, HistoryList.class);
            i.putExtra("PoiListType", 2);
            i.putExtra("type", nType);
        }
        i.putExtra("entry", "RoutePoi");

        if (isVia)
            startActivityForResult(i, 518);
        else {
            startActivityForResult(i, 0);
        }
    }

    /**
     * 创建对话框
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg = null;
        // Ids are routed by range: above 32768 to TtsVoiceManager, 1537 to 32768 to TtsDialogs,
        // 1281 to 1536 to NaviEngineDialog, 897 to 1280 to RouteDialogs, 145 to 896 to
        // DialogFactory, and 144 or below to the switch here. So 1281, shown before driving and
        // walking requests, comes from NaviEngineDialog, and 904, shown during bus queries, from
        // RouteDialogs.
        if (id > 32768) {
            dlg = TtsVoiceManager.createDialog(this, id);
        } else if (id > 1536) {
            dlg = TtsDialogs.createDialog(this, m_oHandler, id);
        } else if (id > 1280) {
            dlg = NaviEngineDialog.onCreateDialog(this, id);
        } else if (id > 896) {
            dlg = RouteDialogs.createDialog(this, id, m_oHandler);
        } else if (id > 144) {
            dlg = DialogFactory.getInstance().createDialog(this, id, this);
        } else {
            CustomAlertDialog adlg;
            switch (id) {

                case 3841:
                    MapConstants.widget = new SingleGearLoadingDialog(this);
                    MapConstants.widget
                            .setTitleText(EnaviAplication.getInstance().getResources()
                                    .getString(R.string.ui_wait));
                    MapConstants.widget.setMessageText("正在获取数据...");
                    MapConstants.widget.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                        }
                    });

                    dlg = MapConstants.widget;
                    break;

                case DILAOG_START_DEST_NOT_EXIST:
                    dlg =  CommonDialogs.createMessageDialog(this, "出发地和目的地未设置，请先设置出发地和目的地");
                    break;
                case DILAOG_START_DEST_SAME:
                    dlg = CommonDialogs.createMessageDialog(this, "起点和终点相同，请重新设置后再试！");
                    break;
                case DIALOG_PLAN_FAIL:
                    dlg = CommonDialogs.createMessageDialog(this, "路线规划失败");
                    break;
                case DILAOG_START_VIA_NEAR:
                    dlg = CommonDialogs.createMessageDialog(this, "起点和途经点距离过近，请重新设置后再试！");
                    break;
                case DILAOG_VIA_DEST_NEAR:
                    dlg = CommonDialogs.createMessageDialog(this, "终点和途经点距离过近，请重新设置后再试！");
                    break;
                case DIALOG_POS_ING:
                    // Building the locating dialog turns the wake lock on; the cancel listener,
                    // the timeout handler and dealSucLoc2Route each turn it off again.
                    setScreen(true);
                    SingleGearLoadingDialog dialog = new SingleGearLoadingDialog(this);
                    dialog.setTitleText("提示");
                    dialog.setMessageText("正在定位...");
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling abandons the request: the timer and receiver are stopped,
                            // the pending flag and coordinates are reset, and state bit 0x10 is
                            // cleared so later broadcasts are no longer limited to gps_loc.
                            if (mGeoTimer != null) {
                                mGeoTimer.cancel();
                                mGeoTimer = null;
                            }

                            if (bRegister) {
                                LocalBroadcastManager.getInstance(RouteActivity.this)
                                        .unregisterReceiver(mLBReceiver);
                                bRegister = false;
                            }
                            setScreen(false);
                            NaviManager.getInstance().getMapController().setPending(false);
                            NaviManager.getInstance().getMapController().resetCoordinates();
                            if (0L < (MapNaviState.getState() & 0x10L)) {
                                MapNaviState.clearState(16L);
                            }
                        }
                    });
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(final DialogInterface dialog, final int keyCode,
                                             final KeyEvent event) {
                            // Search (84) and menu (82) keys are swallowed while locating; other
                            // keys, back included, fall through.
                            if (keyCode == 84 || keyCode == 82) {
                                return true;
                            }
                            return false;
                        }
                    });
                    dlg = dialog;
                    break;

                case DIALOG_POS_ING_GPS:
                    setScreen(true);
                    SingleGearLoadingDialog gpsdialog = new SingleGearLoadingDialog(
                            this);
                    gpsdialog.setTitleText("提示");
                    gpsdialog.setMessageText("正在努力确定您的位置...\n请到室外空旷处。");
                    gpsdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            if (bRegister) {
                                LocalBroadcastManager.getInstance(RouteActivity.this)
                                        .unregisterReceiver(mLBReceiver);
                                bRegister = false;
                            }

                            if (mGeoTimer != null) {
                                mGeoTimer.cancel();
                                mGeoTimer = null;
                            }

                            NaviManager.getInstance().getMapController().setPending(false);
                            NaviManager.getInstance().getMapController().resetCoordinates();
                            if (0L < (MapNaviState.getState() & 0x10L)) {
                                MapNaviState.clearState(16L);
                            }
                            setScreen(false);
                        }
                    });
                    gpsdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(final DialogInterface dialog, final int keyCode,
                                             final KeyEvent event) {
                            if (keyCode == 84 || keyCode == 82) {
                                return true;
                            }
                            return false;
                        }
                    });
                    dlg = gpsdialog;
                    break;

                case DIALOG_POS_TIMEOUT:
                    adlg = new CustomAlertDialog(this);
                    dlg = adlg;
                    adlg.setTitle("提示");
                    // The OK button calls cancel, so the cancel listener runs whether the user
                    // taps OK or backs out; it reports a location failure only when state bit 0x10
                    // was set.
                    adlg.setMessage("定位超时，请重新定位。")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })

                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    NaviManager.getInstance().getMapController().setPending(false);
                                    NaviManager.getInstance().getMapController().resetCoordinates();
                                    if (0L < (MapNaviState.getState() & 0x10L)) {
                                        MapNaviState.clearState(16L);
                                        PosFailStat.getInstance(RouteActivity.this)
                                                .report();
                                    }
                                }
                            });
                    break;

                case DIALOG_CLEARROUTE:
                    adlg = new CustomAlertDialog(this);
                    adlg.setTitle("提示");
                    adlg.setMessage("确定清除所有历史路线么？");
                    adlg.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The on-screen copy and the stored history are cleared
                                    // together.
                                    routesTemp.clear();
                                    routeHistoryAdapter.setRoutes(routesTemp);
                                    routeHistoryAdapter.notifyDataSetChanged();
                                    historyShowHide();
                                    m_App.clearRouteHistory();
                                    dialog.cancel();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dlg = adlg;
                    break;

                case DILAOG_START_DEST_START_NOT_EXIST:
                    dlg = CommonDialogs.createMessageDialog(this, "出发地未设置，请先设置出发地");
                    break;

                case DILAOG_START_DEST_END_NOT_EXIST:
                    dlg = CommonDialogs.createMessageDialog(this, "目的地未设置，请先设置目的地");
                    break;
                default:
                    dlg = super.onCreateDialog(id);
            }
        }

        return dlg;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 返回时调用
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Bus availability is recomputed from the via row, and m_oHandler is registered with the
        // fee manager again before the result is handled.
        setBusPlanClick(!getViaVisible());
        NaviManager.getInstance().getFeeManager().setHandler(m_oHandler);
        if (data != null) {
            Bundle bundle = data.getExtras();

            switch (resultCode) {
                case 259:
                    // Result 259 carries a picked point. A real point picked for the side that
                    // held my position, when the request was not a via pick (518), ends
                    // my-position mode before setStartViaDest places it.
                    if (bundle != null && bundle.containsKey("poi")) {
                        PoiBase keepPoi = (PoiBase) bundle.getSerializable("poi");
                        if (!bundle.getBoolean("isMyPos")
                                && m_bSettingDest == bIsMyPosWhoStartDest && requestCode != 518) {
                            bIsMyPos = false;
                        }
                        setStartViaDest(keepPoi);
                    }
                    break;
                case 286:
                    // Result 286 saves a home or company destination and rebuilds the previews.
                    if (bundle != null && bundle.containsKey("poi")) {
                        PoiBase poi = (PoiBase) bundle.getSerializable("poi");

                        destinationInterface.saveDestination(poi);
                        resetUI();
                    }
                    break;
            }
        }

        switch (resultCode) {

            // Result 290 makes my position the side currently being set.
            case 290:
                orientation();
                break;

            // Result 8205 follows a purchase screen opened by feeFailed. Its request code is the
            // feature: 8208 starts a bus query and 8210 the TTS check for real-time navigation, as
            // feeBus and feeRealTimeNaiv do.
            case 8205:
                switch (requestCode) {
                    case 8208:
                        showDialog(904);
                        GemoPoint start = NaviManager.getInstance().getMapController()
                                .toGemoPoint(AppState.startPoi);
                        GemoPoint end = NaviManager.getInstance().getMapController()
                                .toGemoPoint(AppState.destPoi);
                        String strUrl = ServerUrls.getInstance().getBusPlanEngineServer();
                        listThread = new BusQueryThread(this, m_oHandler, start, end, strUrl);
                        listThread.start();
                        break;
                    case 8210:
                        NaviManager.getInstance().setTtsHandler(m_oHandler);
                        NaviManager.getInstance().getTtsEngine()
                                .checkSound(NaviManager.getInstance().resolveTtsPath(), NaviManager.getInstance().getTtsResourceName());

                        MapNaviState.addState(16);
                        break;
                }
                break;
        }

        switch (requestCode) {
            // Request 520 starts navigation between the current AppState points whatever the
            // result code.
            case 520:
                ((EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext())
                        .startPoiNavi(AppState.startPoi, AppState.destPoi, 16, false);
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setColpoi(PoiBase poi) {
        RouteMapState curMap = NaviManager.getInstance().getMapController();

        // addPoiRecord runs only in the final else: a point with state bit 0x20 clear or id 0,
        // where neither the 0x20000 branch (non-zero id) nor the 0x200 branch applies. The other
        // two branches only inspect trip or bus data and record nothing, match or not. With bit
        // 0x20 set and a non-zero id nothing happens. setRoutePath passes only non-null points.
        if (poi == null || poi.id == 0 || (MapNaviState.getState() & 0x20L) <= 0L) {
            if (poi != null && poi.id != 0 && (MapNaviState.getState() & 0x20000L) > 0L) {
                int tripIndex = curMap.getTripIndex();
                RouteInfo pathData = AppState.historyList.get(tripIndex);
                if (pathData != null && pathData.getPoints() != null) {
                    Vector<PoiBase> slot = pathData.getStops();
                    if (slot != null) {
                        for (int i = 0; i < slot.size(); ++i) {
                            if (slot.get(i).id == poi.id) {
                                return;
                            }
                        }
                        return;
                    }
                }
            } else if (poi != null && (MapNaviState.getState() & 0x200L) > 0L) {
                Vector<Object> routes = curMap.getRouteStackCopy();
                if (routes != null) {
                    BusSegment[] lines = curMap.getBusLines();// 再看一下相符合的公交名称或是公交站点
                    if ((lines == null || lines.length == 0
                            || (lines[0] == null || lines[0].type != poi.id)
                            && (lines.length < 2 || lines[1] == null || lines[1].type != poi.id)
                            && (lines.length < 2 || lines[lines.length - 2] == null || lines[lines.length - 2].type != poi.id))
                            && (lines == null || lines.length == 0 || lines[lines.length - 1] == null
                            || lines[lines.length - 1].type != poi.id)) {
                        for (int i = 0; i < routes.size(); ++i) {
                            if (routes.get(i) instanceof RouteInfo) {
                                RouteInfo route = (RouteInfo) routes.get(i);
                                if (route.getTransportMode() == poi.id
                                        || route.getSortIndex() == poi.id) {
                                    return;
                                }
                            }
                        }
                    }
                }
            } else {
                m_App.addPoiRecord(poi, false);
            }
        }
    }

    /**
     * Static so a picker result can be placed after this instance is recreated. The row listeners
     * set isVia and m_bSettingDest before pageJump, and setStartViaDest, setStartViaDestName and
     * onActivityResult read them.
     */
    private static boolean isVia = false;// 是否正在设置途经点
    private static boolean m_bSettingDest = false; // 是否设置终点

    /**
     * 设置起始点名称
     *
     */
    private void setStartViaDestName() {
        // A saved point named "我的位置" stands for my position: it is dropped from AppState and turns
        // on my-position mode for that side. When both sides are named so, the destination check
        // runs last and wins.
        if (AppState.startPoi != null
                && AppState.startPoi.name.equals("我的位置")) {
            bIsMyPos = true;
            AppState.startPoi = null;
            bIsMyPosWhoStartDest = false;
        }

        if (AppState.destPoi != null
                && AppState.destPoi.name.equals("我的位置")) {
            bIsMyPos = true;
            AppState.destPoi = null;
            bIsMyPosWhoStartDest = true;
        }
        // When the screen was not opened in my-position mode and the side being set is the
        // my-position side, my-position mode is turned off.
        if(!isVia && !isMyPos && m_bSettingDest == bIsMyPosWhoStartDest){
            bIsMyPos = false;
        }

        if (AppState.viaPoi != null) {
            m_tvVia.setText(AppState.viaPoi.name);
            setViewColor(m_tvVia, R.color.text_click_selector);
            m_bVia = true;
        }

        // The labels are then drawn; the my-position side's AppState point is forced to null
        // because it is filled only from a fix.
        if (bIsMyPos) {
            if (bIsMyPosWhoStartDest) {
                m_tvDest.setText("我的位置");
                setViewColor(m_tvDest, R.color.text_click_selector);
                AppState.destPoi = null;
                if (AppState.startPoi != null) {
                    m_tvStart.setText(AppState.startPoi.name);
                    setViewColor(m_tvStart, R.color.text_click_selector);
                }
            } else {
                m_tvStart.setText("我的位置");
                setViewColor(m_tvStart, R.color.text_click_selector);
                AppState.startPoi = null;
                if (AppState.destPoi != null) {
                    m_tvDest.setText(AppState.destPoi.name);
                    setViewColor(m_tvDest, R.color.text_click_selector);
                }
            }
        } else {
            if (AppState.destPoi != null) {
                m_tvDest.setText(AppState.destPoi.name);
                setViewColor(m_tvDest, R.color.text_click_selector);
            }
            if (AppState.startPoi != null) {
                m_tvStart.setText(AppState.startPoi.name);
                setViewColor(m_tvStart, R.color.text_click_selector);
            }
        }
    }

    /**
     * 将poi转换为坐标点
     *
     * @param poi poi
     */
    private GemoPoint poiBase_to_MapCoordinate(PoiBase poi) {
        // Null-safe conversion: a null poi gives null instead of reaching the controller.
        if (poi == null) {
            return null;
        } else {
            return NaviManager.getInstance().getMapController().toGemoPoint(poi);
        }
    }

    /**
     * 将显示历史数据排序显示成倒序
     */
    private void setDataInversion() {
        // Rebuilds routesTemp newest first from storage: stored [A, B, C] becomes [C, B, A], so
        // adapter position 0 is the latest trip.
        routesTemp.clear();
        for (int i = m_App.loadRouteSaves().size() - 1; i > -1; i--) {
            routesTemp.add(m_App.loadRouteSaves().get(i));
        }
        routeHistoryAdapter.notifyDataSetChanged();
    }

    /**
     * 在选择历史路线后
     *
     */
    private void setUIFfromListData(int routeId) {
        // routeId indexes routesTemp. Saved type 3 restores walking, 2 bus and any other value
        // driving with its via point. A side saved with x and y both 0 or below is the my-position
        // placeholder from addRoutePathToSQL and turns my-position mode back on; the start is
        // checked before the destination.
        route = routesTemp.get(routeId);
        if (route.getType() == 3) {
            m_bDrivingType = 2;
            isVia = false;
            AppState.viaPoi = null;
            setFootUI();
            m_tvStart.setText(route.getStartPoiBase().name);
            m_tvDest.setText(route.getDestPoiBase().name);
            setViewColor(m_tvStart, R.color.text_click_selector);
            setViewColor(m_tvDest, R.color.text_click_selector);
            AppState.startPoi = route.getStartPoiBase();
            AppState.destPoi = route.getDestPoiBase();
            if (AppState.startPoi != null && AppState.startPoi.x <= 0 && AppState.startPoi.y <= 0) {
                bIsMyPos = true;
                bIsMyPosWhoStartDest = false;
            } else if (AppState.destPoi != null && AppState.destPoi.x <= 0
                    && AppState.destPoi.y <= 0) {
                bIsMyPos = true;
                bIsMyPosWhoStartDest = true;
            } else {
                bIsMyPos = false;
            }
        } else if (route.getType() == 2) {
            m_bDrivingType = 1;
            isVia = false;
            AppState.viaPoi = null;
            setBusUI();
            m_tvStart.setText(route.getStartPoiBase().name);
            m_tvDest.setText(route.getDestPoiBase().name);
            setViewColor(m_tvStart, R.color.text_click_selector);
            setViewColor(m_tvDest, R.color.text_click_selector);
            AppState.startPoi = route.getStartPoiBase();
            AppState.destPoi = route.getDestPoiBase();
            if (AppState.startPoi != null && AppState.startPoi.x <= 0 && AppState.startPoi.y <= 0) {
                bIsMyPos = true;
                bIsMyPosWhoStartDest = false;
            } else if (AppState.destPoi != null && AppState.destPoi.x <= 0
                    && AppState.destPoi.y <= 0) {
                bIsMyPos = true;
                bIsMyPosWhoStartDest = true;
            } else {
                bIsMyPos = false;
            }
        } else {
            m_bDrivingType = 0;
            if (route.getViaPoiBase() == null) {
                m_bVia = false;
                AppState.viaPoi = null;
            } else {
                m_tvVia.setText(route.getViaPoiBase().name);
                setViewColor(m_tvVia, R.color.text_click_selector);
                AppState.viaPoi = route.getViaPoiBase();
                m_bVia = true;
            }
            setCarUI();
            m_tvStart.setText(route.getStartPoiBase().name);
            m_tvDest.setText(route.getDestPoiBase().name);
            setViewColor(m_tvStart, R.color.text_click_selector);
            setViewColor(m_tvDest, R.color.text_click_selector);
            AppState.startPoi = route.getStartPoiBase();
            AppState.destPoi = route.getDestPoiBase();
            if (AppState.startPoi != null && AppState.startPoi.x <= 0 && AppState.startPoi.y <= 0) {
                bIsMyPos = true;
                bIsMyPosWhoStartDest = false;
            } else if (AppState.destPoi != null && AppState.destPoi.x <= 0
                    && AppState.destPoi.y <= 0) {
                bIsMyPos = true;
                bIsMyPosWhoStartDest = true;
            } else {
                bIsMyPos = false;
            }
        }
        // Every restored point gets source value 400010, the via point only when present; slots 1,
        // 2 and 3 are start, destination and via.
        NaviManager.getInstance().getDataLoader().setSourceType(1, 400010);
        if (m_bVia) {
            NaviManager.getInstance().getDataLoader().setSourceType(3, 400010);
        }
        NaviManager.getInstance().getDataLoader().setSourceType(2, 400010);
    }

    /**
     * 设置终点
     *
     */
    private void setDestination(PoiBase dest) {
        // Sets up a driving trip from my position to dest, dropping any via point; the home and
        // company shortcuts use it, and the source value matches setUIFfromListData.
        m_bDrivingType = 0;
        m_bVia = false;
        AppState.viaPoi = null;
        setCarUI();
        m_tvStart.setText("我的位置");
        m_tvDest.setText(dest.name);
        setViewColor(m_tvStart, R.color.text_click_selector);
        setViewColor(m_tvDest, R.color.text_click_selector);
        AppState.startPoi = null;
        AppState.destPoi = dest;
        bIsMyPos = true;
        bIsMyPosWhoStartDest = false;
        NaviManager.getInstance().getDataLoader().setSourceType(1, 400010);
        NaviManager.getInstance().getDataLoader().setSourceType(2, 400010);
    }

    /**
     * 保存选择过的路线
     *
     */
    private void addRoutePathToSQL(PoiBase start, PoiBase end, PoiBase via) {
        // The my-position side is stored at 0, 0 but keeps its name and address, so replaying the
        // entry asks for a fresh fix rather than an old location; a null side is stored as "我的位置"
        // at 0, 0. Driving saves the via point with type 1, bus type 2 and walking type 3 without
        // one.
        PoiBase dest = null;
        PoiBase poi = null;

        if (end == null) {
            dest = new PoiBase("我的位置", "", 0, 0);
        } else if (bIsMyPos && bIsMyPosWhoStartDest) {
            dest = new PoiBase(end.name, end.address, 0, 0);
        } else {
            dest = end;
        }

        if (start == null) {
            poi = new PoiBase("我的位置", "", 0, 0);
        } else if (bIsMyPos && !bIsMyPosWhoStartDest) {
            poi = new PoiBase(start.name, start.address, 0, 0);
        } else {
            poi = start;
        }

        if (m_bDrivingType == 0) {
            m_App.addRouteSave(new RouteSave(-1, 1, poi, via,
                    dest));
        } else if (m_bDrivingType == 1) {
            m_App.addRouteSave(new RouteSave(-1, 2, poi, null, dest));
        } else if (m_bDrivingType == 2) {
            m_App.addRouteSave(new RouteSave(-1, 3, poi, null, dest));
        }
    }

    /**
     * @param bClickable 设置界面
     */
    private void setFootPlanClick(boolean bClickable) {
        // Enabled buttons get the submit background and disabled ones the gray background; before
        // init the button is null and the call does nothing.
        if (m_btnFoot != null) {
            if (bClickable) {
                m_btnFoot.setBackgroundResource(R.drawable.btn_submit_selector);
                m_btnFoot.setClickable(true);
            } else {
                m_btnFoot.setBackgroundResource(R.drawable.btn_gray_selector);
                m_btnFoot.setClickable(false);
            }
        }
    }

    /**
     * @param bClickable 设置界面
     */
    private void setBusPlanClick(boolean bClickable) {
        if (m_btnBus != null) {
            if (bClickable) {
                m_btnBus.setBackgroundResource(R.drawable.btn_submit_selector);
                m_btnBus.setClickable(true);
            } else {
                m_btnBus.setBackgroundResource(R.drawable.btn_gray_selector);
                m_btnBus.setClickable(false);
            }
        }
    }

    private boolean getViaVisible() {
        return (mLayoutViewVia != null && mLayoutViewVia.getVisibility() == View.VISIBLE);
    }

    private void setScreen(boolean bAlwaysOn) {
        // The wake lock is created lazily. Turning on releases a held lock before acquiring, so
        // this reference-counted lock is held once at most. Turning off releases it and drops the
        // object, so the next call builds a new one; callers check mWakeLock first.
        if (mWakeLock == null) {
            PowerManager pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (pManager != null) {
                mWakeLock = pManager.newWakeLock(
                        PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getPackageName());
            }
        }
        if (mWakeLock != null) {
            if (bAlwaysOn) {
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

    /*
     * 在成功定位后
     */
    private void dealSucLoc2Route(Location loc) {
        // Dialogs and wake lock are cleared even when loc is null, so a failed fix never leaves
        // the locating dialog up.
        removeDialog(DIALOG_POS_ING_GPS);
        removeDialog(DIALOG_POS_ING);
        if (mWakeLock != null) setScreen(false);

        if (loc == null) {
            return;
        }

        // 移动地图 My Pos
        GemoPoint anchorPoint = new GemoPoint((int) loc.getLongitude(),
                (int) loc.getLatitude(), MapConstants.getLocationSourceType(loc),
                1);
        NaviManager.getInstance().getMapController().setAnchorPoint(anchorPoint);
        NaviManager.getInstance().getMapActivity().sendPanelMessage(7, loc);

        PoiBase curPois = new PoiBase("我的位置", null, null,
                (int) loc.getLongitude(), (int) loc.getLatitude());

        // The flow type records which point the fix fills: 3 for via, 1 for start, 2 for
        // destination.
        if (isVia) {
            NaviManager.getInstance().getDataLoader().setFlowType(3);
        } else {
            if (!bIsMyPosWhoStartDest) {
                NaviManager.getInstance().getDataLoader().setFlowType(1);
            } else {
                NaviManager.getInstance().getDataLoader().setFlowType(2);
            }
        }

        // 按定位来源记录点的来源
        if ("aps".equals(loc.getProvider())) {
            // Provider names map to source values for that flow slot; an unknown provider leaves
            // the slot's source as it was.
            NaviManager.getInstance().getDataLoader().setSourceType(NaviManager.getInstance()
                    .getDataLoader().getFlowType(), 400002);
        } else if ("cnet".equals(loc.getProvider())) {
            NaviManager.getInstance().getDataLoader().setSourceType(NaviManager.getInstance()
                    .getDataLoader().getFlowType(), 400003);
        } else if ("network".equals(loc.getProvider())) {
            NaviManager.getInstance().getDataLoader().setSourceType(NaviManager.getInstance()
                    .getDataLoader().getFlowType(), 400001);
        } else if ("gps".equals(loc.getProvider())) {
            NaviManager.getInstance().getDataLoader().setSourceType(NaviManager.getInstance()
                    .getDataLoader().getFlowType(), 400000);
        }
        // With state bit 0x10 set the fix belongs to real-time navigation: bit 0x20 is cleared and
        // the map opens with extra 258. Route planning below still depends only on bCarLoadNavi.
        if ((MapNaviState.getState() & 0x10L) > 0L) {
            if (0L < (MapNaviState.getState() & 0x20L)) {
                MapNaviState.clearState(32L);
            }

            NaviManager.getInstance().getMapController().setCalculating(false);
            Intent intent = new Intent(this, MapActivity.class);
            intent.putExtra("intent", 258);
            startActivity(intent);
        }

        // The fix fills the my-position side only once per planning request, since bCarLoadNavi is
        // cleared first and a second broadcast finds it false.
        if (bIsMyPos && bCarLoadNavi) {
            bCarLoadNavi = false;

            if (bIsMyPosWhoStartDest) {
                if (curPois != null) {
                    m_tvDest.setText(curPois.name);
                    setViewColor(m_tvDest, R.color.text_click_selector);
                    AppState.destPoi = curPois;
                }
            } else {
                if (curPois != null) {
                    m_tvStart.setText(curPois.name);
                    setViewColor(m_tvStart, R.color.text_click_selector);
                    AppState.startPoi = curPois;
                }
            }

            if (AppState.startPoi != null && AppState.viaPoi != null
                    && NaviManager.getInstance().getMapInfo().isNear(AppState.startPoi, AppState.viaPoi)) {
                showDialog(DILAOG_START_VIA_NEAR);
            } else if (AppState.viaPoi != null && AppState.destPoi != null
                    && NaviManager.getInstance().getMapInfo().isNear(AppState.destPoi, AppState.viaPoi)) {
                showDialog(DILAOG_VIA_DEST_NEAR);
            } else {
                GemoPoint ganglos, ganglod;
                ganglos = NaviManager.getInstance().getMapController().toGemoPoint(AppState.startPoi);
                ganglod = NaviManager.getInstance().getMapController().toGemoPoint(AppState.destPoi);
                // The flow type and the start and end source values are attached to the points
                // before the request goes to the engine.
                ganglos.SetMapFlowSource(NaviManager.getInstance().getDataLoader().getFlowType(),
                        NaviManager.getInstance().getDataLoader().getSourceStartType());
                ganglod.SetMapFlowSource(NaviManager.getInstance().getDataLoader().getFlowType(),
                        NaviManager.getInstance().getDataLoader().getSourceEndType());

                // From here the request matches setRoutePath's direct branches, without the
                // history save and the 2000200 report, which setRoutePath already handled before
                // asking for the fix.
                if (m_bDrivingType == 0) {// 驾车

                    showDialog(1281);
                    NaviManager.getInstance().getNaviInterface().setNavi_Handler(m_oHandler);
                    NaviManager.getInstance().configureNavi(0);

                    if (AppState.viaPoi != null && AppState.viaPoi.x > 0 && AppState.viaPoi.y > 0) {

                        m_bVia = true;
                        GemoPoint gangliv;
                        gangliv = NaviManager.getInstance().getMapController().toGemoPoint(AppState.viaPoi);

                        gangliv.SetMapFlowSource(NaviManager.getInstance().getDataLoader().getFlowType(),
                                NaviManager.getInstance().getDataLoader().getSourceViaType());

                        NaviManager.getInstance().getNaviInterface().VNInterfaceLoadPathData(gangliv, 0);
                    } else {
                        m_bVia = false;
                        NaviManager.getInstance().getNaviInterface().VNInterfaceLoadPathData(null, 0);
                    }

                    NaviManager.getInstance().getMapController().setSelectedIndex(0);
                    NaviManager.getInstance().getNaviInterface().VNInterfaceLoadRouteBookData(
                            32, ganglos, ganglod);
                } else if (m_bDrivingType == 1) {// 公车
                    NaviManager.getInstance().getMapController().setSelectedIndex(1);
                    if (AppModel.getCurAppFeeVersionType().equals("201")) {
                        NaviManager.getInstance().getFeeManager().setHandler(m_oHandler);
                        NaviManager.getInstance().getFeeManager().queryOrderIfEnabled(this, 8208);
                    } else {
                        showDialog(904);
                        String strUrl = ServerUrls.getInstance().getBusPlanEngineServer();
                        listThread = new BusQueryThread(this, m_oHandler, ganglos, ganglod, strUrl);
                        listThread.start();

                    }
                } else if (m_bDrivingType == 2) {// 步行
                    NaviManager.getInstance().getMapController().setSelectedIndex(2);
                    showDialog(1281);
                    NaviManager.getInstance().getNaviInterface().setNavi_Handler(m_oHandler);
                    if (AppState.viaPoi != null && AppState.viaPoi.x > 0 && AppState.viaPoi.y > 0) {
                        m_bVia = true;
                        GemoPoint gangliv;

                        gangliv = NaviManager.getInstance().getMapController().toGemoPoint(AppState.viaPoi);
                        gangliv.SetMapFlowSource(NaviManager.getInstance().getDataLoader().getFlowType(),
                                NaviManager.getInstance().getDataLoader().getSourceViaType());

                        NaviManager.getInstance().getNaviInterface().VNInterfaceLoadPathData(gangliv, 0);
                    } else {
                        m_bVia = false;
                        NaviManager.getInstance().getNaviInterface().VNInterfaceLoadPathData(null, 0);
                    }
                    NaviManager.getInstance()
                            .getNaviInterface()
                            .VNInterfaceLoadWalkData(ganglos, ganglod,
                                    262144);
                }
            }
        }
    }

    /**
     * 获取当前位置后规划路线(type 为 0)或预约家和公司路线(type 为 1)，
     * 没有可用位置时注册定位广播并启动超时计时
     */
    private void startPos2Route(boolean bUseGps, final int type) {
        // Without a location service nothing happens. A recent location is used at once when there
        // is one, from any provider unless bUseGps asks for GPS; an exception while reading it
        // ends the call silently.
        if (((EnaviAplication) getApplication()).getLocationService() != null) {
            Location location;
            try {
                location = ((EnaviAplication) getApplication()).getRecentLocation();
            } catch (Exception e) {
                return;
            }
            try {
                if (location != null && (bUseGps && location.getProvider().equals("gps") || !bUseGps)) {
                    if (type == 1) {
                        dealSucLoc2Beam(location);
                    } else {
                        dealSucLoc2Route(location);
                    }
                } else {
                    // No usable fix: a receiver is registered for the broadcast, the beam receiver
                    // for type 1 and the route receiver otherwise, each only when not already
                    // registered.
                    IntentFilter filter = new IntentFilter();
                    if (bUseGps) {
                        filter.addAction("gps_loc");
                    }
                    filter.addAction("cur_loc");
                    if (type == 1) {
                        if (!bRegisterBeam) {
                            LocalBroadcastManager.getInstance(this).registerReceiver(mLBReceiverBeam, filter);
                            bRegisterBeam = true;
                        }
                    } else if (!bRegister) {
                        LocalBroadcastManager.getInstance(this).registerReceiver(mLBReceiver, filter);
                        bRegister = true;
                    }
                    if (!bUseGps) {
                        ((EnaviAplication) getApplication()).startCnetLocationService();
                    }
                    // Only route requests show a locating dialog; preview requests wait silently.
                    if (type != 1) {
                        if (bUseGps) {
                            removeDialog(DIALOG_POS_ING_GPS);
                            showDialog(DIALOG_POS_ING_GPS);
                        } else {
                            removeDialog(DIALOG_POS_ING);
                            showDialog(DIALOG_POS_ING);
                        }
                    }
                    // 定位超时时间（秒）
                    long[] timeouts = {30L, 60L, 120L, 180L};
                    // Any earlier timer is cancelled so one timeout is pending at a time.
                    if (mGeoTimer != null) {
                        mGeoTimer.cancel();
                        mGeoTimer = null;
                    }
                    mGeoTimer = new Timer();
                    // The timeout index comes from int setting 26 and defaults to 0: index 0 waits
                    // 30 s, 1 60 s, 2 120 s and 3 180 s, so index 2 schedules 120 * 1000 = 120000
                    // ms. An index outside 0 to 3 throws, which the catch below logs.
                    int timeoutIndex = NaviManager.getInstance().getMapActivity().m_App.getIntSettings().containsKey(26)
                            ? ((Integer) NaviManager.getInstance().getMapActivity().m_App.getIntSettings().get(26)).intValue() : 0;
                    mGeoTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The task runs on the timer thread. It unregisters both receivers
                            // and, for route requests, posts to mTimeOutHandler, which moves to
                            // the UI thread to show the timeout dialog.
                            if (bRegister) {
                                LocalBroadcastManager.getInstance(RouteActivity.this).unregisterReceiver(mLBReceiver);
                                bRegister = false;
                            }
                            if (bRegisterBeam) {
                                LocalBroadcastManager.getInstance(RouteActivity.this).unregisterReceiver(mLBReceiverBeam);
                                bRegisterBeam = false;
                            }
                            if (type != 1) {
                                mTimeOutHandler.removeMessages(MSG_POS_TIMEOUT_ROUTE);
                                mTimeOutHandler.sendEmptyMessage(MSG_POS_TIMEOUT_ROUTE);
                            }
                        }
                    }, timeouts[timeoutIndex] * 1000L);
                }
            } catch (Exception e) {
                Log.d("RouteLog", " Error " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void saveData() {
        // Writes the flags onCreate reads when the screen comes back with the back extra: whether
        // start and destination exist, m_bVia, and isMyPos with isMyPosWho 0 for start or 1 for
        // destination. My-position mode is detected from the "我的位置" label text, not from bIsMyPos.
        if (mEntity != null) {
            Bundle bundle = mEntity.getBundle();
            if (bundle != null) {
                // The bundle is cleared first so keys from an earlier save do not linger.
                bundle.clear();
                if (AppState.destPoi != null) {
                    bundle.putBoolean("m_bEnd", true);
                } else {
                    bundle.putBoolean("m_bEnd", false);
                }
                bundle.putBoolean("m_bVia", m_bVia);
                if (AppState.startPoi != null) {
                    bundle.putBoolean("m_bStart", true);
                } else {
                    bundle.putBoolean("m_bStart", false);
                }
                if (m_tvDest != null && m_tvDest.getText().equals("我的位置")
                        || m_tvStart != null && m_tvStart.getText().equals("我的位置")) {
                    bundle.putBoolean("isMyPos", true);
                    bundle.putInt("isMyPosWho", !bIsMyPosWhoStartDest ? 0 : 1);
                } else {
                    bundle.putBoolean("isMyPos", false);
                }
            }
        }
    }

    @Override
    public void onDestiantionSetBack(SetBackSource source) {
        // Dialog 145, in the DialogFactory range, is removed, then the screen for the chosen
        // source opens as a destination pick: keyword search, map pick, collection or history.
        removeDialog(145);
        if (SetBackSource.KEY_WORD == source) {
            Intent intent = new Intent();
            intent.setClass(this, RoutePoiSearch.class);
            intent.putExtra("entry", "RouteActivity");
            intent.putExtra("PoiListType", 0);
            intent.putExtra("type", 2);
            startActivityForResult(intent, 0);
        } else if (SetBackSource.MAP_POI == source) {
            Intent intent = new Intent();
            if ((MapNaviState.getState() & 0x10000L) > 0L) {
                MapNaviState.clearState(65536L);
            }
            NaviManager.getInstance().getMapController().setLastQuery("RouteActivityDestiNation");
            intent.putExtra("intent", MSG_ACT_RC_DESTINATION);
            intent.setClass(this, MapActivity.class);
            startActivity(intent);
        } else if (SetBackSource.COLLECTION == source) {
            Intent intent = new Intent(this, CollectionList.class);
            intent.putExtra("PoiListType", 3);
            intent.putExtra("type", 2);
            intent.putExtra("entry", "RouteActivity");
            startActivityForResult(intent, 0);
        } else if (SetBackSource.HISTORY == source) {
            Intent intent = new Intent(this, HistoryList.class);
            intent.putExtra("PoiListType", 2);
            intent.putExtra("type", 2);
            intent.putExtra("entry", "RouteActivity");
            startActivityForResult(intent, 0);
        }
    }

    private Handler sysRegHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Codes from UserInfoTask: 589825 and 589828 show a network failure toast, 589826 a
            // timeout toast, 589829 opens a registration or login screen chosen by
            // HttpHelper.cxcc, and 589834 with arg1 4 opens the violation query page.
            if (RouteActivity.this == null || RouteActivity.this.isFinishing()) {
                return;
            }

            switch (msg.what) {
                case 589825:
                case 589828:
                    CustomToast.makeToast(RouteActivity.this, "网络访问失败，请稍后再试！",
                            Toast.LENGTH_SHORT).show();
                    break;

                case 589826:
                    CustomToast.makeToast(RouteActivity.this, "网络访问超时，请稍后再试！",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 589829:
                    Intent intent = new Intent();
                    if (HttpHelper.cxcc.equals("0")) {
                        intent.setClass(RouteActivity.this, RegisterByPhoneNumber.class);
                    } else {
                        intent.setClass(RouteActivity.this, LoadActivity.class);
                    }
                    startActivity(intent);
                    break;

                case 589834:
                    switch (msg.arg1) {
                        case SYSREG_WODE_MY_VIOLATION_QUERY:
                            GoToMyViolationQuery();
                            break;
                    }
                    break;
            }
            super.handleMessage(msg);
        }

    };

    private void GoToMyViolationQuery() {
        // The page URL is the query server address followed by the encoded device info from
        // HttpHelper, loaded in WebGroupAct with a back title.
        Intent intent = new Intent(this, WebGroupAct.class);
        intent.putExtra("url", ServerUrls.getInstance().getPeccancyqueryServer()
                + HttpHelper.buildEncodedInfo());
        intent.putExtra("isHideBottom", false);
        intent.putExtra("title_back", true);
        startActivity(intent);
    }

    /**
     * Adds a car in the background: onPreExecute shows a progress dialog, doInBackground calls
     * addCar, and onPostExecute dismisses the dialog, shows the server message or a fallback, and
     * refreshes the car label.
     */
    private class AddCarTask extends AsyncTask<CarInfo, Void, String> {
        private Activity m_Acitvity;
        private SingleGearLoadingDialog progressDialog;

        public AddCarTask(Activity activty) {
            m_Acitvity = activty;
        }

        @Override
        protected String doInBackground(CarInfo... carinfos) {
            CarInfo info = carinfos[0];
            return addCar(info);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (!TextUtils.isEmpty(result)) {
                Toast.makeText(RouteActivity.this, result, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(RouteActivity.this, "添加车辆失败，请检查网络", Toast.LENGTH_LONG)
                        .show();
            }
            updateCarInfo();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new SingleGearLoadingDialog(m_Acitvity);
            progressDialog.setTitleText("请稍候");
            progressDialog.setMessageText("正在添加车辆信息……");
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            if (!isCancelled())
                super.onProgressUpdate(values);
        }

    }

    /**
     * Posts plate, engine and frame numbers with the encoded headers. The server's msg is returned
     * whether result is true or false; the car is stored locally and the config synced only on
     * true. An empty response or bad JSON returns null, which AddCarTask turns into its fallback
     * toast.
     */
    public String addCar(CarInfo info) {
        String url = ServerUrls.getInstance().getAddcar();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("headers", HttpHelper.buildEncodedInfo()));
        nvps.add(new BasicNameValuePair("plateNo", info.plate));
        nvps.add(new BasicNameValuePair("engineNo", info.plateSerial));
        nvps.add(new BasicNameValuePair("frameNo", info.vin));
        String result = HttpHelper.postForm(nvps, url);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject != null) {
                    if (jsonObject.getBoolean("result")) {
                        EnaviAplication.getInstance().insertCarInfo(info);
                        NaviManager.getInstance().syncNaviConfig();
                    }
                    return jsonObject.getString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void updateCarInfo() {
        // Shows the first stored car's plate, or "车辆设置" when none is stored.
        List<CarInfo> infos = EnaviAplication.getInstance().getAllCarInfos();
        if (infos != null && infos.size() > 0) {
            carinfo.setText(infos.get(0).plate);
        } else {
            carinfo.setText("车辆设置");
        }
    }
}
