/*
 * Hosts the chat screen that the chat controller supplies, turns incoming intents into page
 * requests, and runs the location and route-planning steps started from chat. Most intent paths
 * build a Bundle keyed by "id_pagetype" and post it as MSG_SHOW_PAGE to the chat controller's
 * message handler, so pages appear in posting order. Location requests pair a
 * LocalBroadcastManager receiver, a Timer whose timeout goes through mTimeoutHandler, a managed
 * loading dialog and a screen wake lock; a fix, a cancel, a timeout or onDestroy tears that set
 * down. Planning results, fee answers and bus-query replies come back through the inner
 * MessageHandler installed as sNaviHandler, which opens MapActivity after a successful plan.
 * Static fields and the AppState start, via and end POIs are shared with other classes.
 */
package com.evleria.chat.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.evleria.MapConstants;
import com.evleria.NaviManager;
import com.evleria.base.ActivityHandler;
import com.evleria.base.FeatureFlags;
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.MapActivity;
import com.evleria.base.map.MapNaviState;
import com.evleria.base.map.RouteMapState;
import com.evleria.bus.BusQueryThread;
import com.evleria.bus.BusSegment;
import com.evleria.fee.BuyActivity;
import com.evleria.fee.BuyForGnetActivity;
import com.evleria.fee.FeeFunctionPoint;
import com.evleria.navi.NaviEngineDialog;
import com.evleria.navi.VNInterface;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.pubobj.PoiBase;
import com.evleria.pubobj.RouteInfo;
import com.evleria.pubobj.WalkSegment;
import com.evleria.tools.MapScaleHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.tools.HttpHelper;
import com.evleria.tts.TtsDialogs;
import com.evleria.tts.TtsMessageController;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.CustomToast;
import com.evleria.widget.SingleGearLoadingDialog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ChatContact;
import unnamed.BasePage;
import unnamed.MeetingCreatePage;
import unnamed.GroupMembersPage;
import unnamed.ChatFragment;
import unnamed.AppState;
import unnamed.CommonDialogs;
import unnamed.RouteDialogs;
import unnamed.RequestParams;
import unnamed.PosFailStat;
import unnamed.PhotoUploadTask;
import unnamed.RegisterDialogs;
import unnamed.TtsVoiceManager;
import unnamed.DialogHelper;
import unnamed.IntentDispatcher;

/**
 * Permission results are not handled here; onRequestPermissionsResult forwards them to the chat
 * controller.
 */
public class Chat_MainActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * The `what` value of messages posted to the chat controller's handler; the message data
     * Bundle carries "id_pagetype" plus that page's arguments.
     */
    private static final int MSG_SHOW_PAGE = 1;

    /**
     * Dialog ids of 896 or less skip every range delegation in onCreateDialog and are built by its
     * own switch.
     */
    public static final int DIALOG_ROUTE_FAILED = 3;
    public static final int DIALOG_START_END_UNSET = 4;
    public static final int DIALOG_START_EQUALS_END = 5;
    public static final int DIALOG_START_VIA_TOO_CLOSE = 6;

    public static final int DIALOG_END_VIA_TOO_CLOSE = 7;

    /**
     * DIALOG_LOCATING is shown by requestGpsOrNetLocation(false), DIALOG_LOCATING_WAIT by
     * requestGpsOrNetLocation(true), and DIALOG_LOCATE_TIMEOUT replaces either of them when
     * timeout message 1 arrives.
     */
    public static final int DIALOG_LOCATING = 8;
    public static final int DIALOG_LOCATING_WAIT = 9;
    public static final int DIALOG_LOCATE_TIMEOUT = 10;
    public static final int DIALOG_UNUSED_11 = 11;
    public static final int DIALOG_START_UNSET = 12;
    public static final int DIALOG_END_UNSET = 13;
    /**
     * Set in onCreate and onNewIntent; inner classes and helpers use it as the context for
     * dialogs, activities and system services.
     */
    public static Chat_MainActivity sInstance = null;

    public static final int KEY_UP_SEARCH = 263;
    public static final int RESULT_ROUTE_OK = 264;
    /**
     * DIALOG_LOCATING_CHAT belongs to requestLocation; mLocReceiver removes it when a fix arrives,
     * and timeout message 0 swaps it for DIALOG_LOCATE_TIMEOUT_CHAT.
     */
    public static final int DIALOG_LOCATING_CHAT = 265;
    public static final int DIALOG_LOCATE_TIMEOUT_CHAT = 272;

    public static final int DIALOG_LOCATING_GPS = 273;
    public static final int DIALOG_LOCATE_TIMEOUT_GPS = 274;
    public static final int DIALOG_LOCATING_NET = 275;

    /**
     * Gets the first look at every onActivityResult call; when it reports the result as handled,
     * the activity's own handling is skipped.
     */
    public IntentDispatcher mPermissionHelper;
    /**
     * The MessageHandler created in onCreate. It is handed to the navi interface, fee manager, TTS
     * setup, TtsDialogs, RouteDialogs and BusQueryThread, so their replies reach
     * MessageHandler.handleMsg; setNaviHandler can replace it.
     */
    public static Handler sNaviHandler = null;
    /**
     * Passed to DialogHelper.createDialog for dialog ids from 458752 up to, but not including,
     * 1048576.
     */
    public static HashMap<String, Object> sExtraParams = new HashMap<>();
    /**
     * True from onDestroy until the next onCreate or onNewIntent resets it.
     */
    public boolean mDestroyed;

    /**
     * Chooses how planRoute gets endpoints: when true, one endpoint comes from a fresh location
     * fix and the other must already be set; when false, both must be set in AppState.
     */
    private static boolean sUseCurrentLocation = true;
    public static boolean sRouteOnline = true;
    /**
     * Picks which endpoint the fix fills in onLocationReceived (true fills endPoi, false fills
     * startPoi), which endpoint planRoute requires beforehand, and the flow type sent to the data
     * loader.
     */
    private static boolean mStartIsMyPosition = false;
    /**
     * Records whether the last path load included a via point; it becomes true only when
     * AppState.viaPoi has positive x and y.
     */
    private static boolean mHasViaPoint = false;
    /**
     * When true, onLocationReceived sets flow type 3, ahead of the start-position choice.
     */
    private static boolean mIsGroupMode = false;

    /**
     * Starts at 1; prepareRoute sets 16. Bit 0x10 makes mGpsReceiver accept only "gps_loc" and
     * send its fix to startNaviFromLocation, and the whole value is passed to
     * VNInterfaceLoadNaviData.
     */
    private int mRouteMode = 1;
    /**
     * Reset by prepareRoute and set by the first usable fix in startNaviFromLocation, so later
     * fixes do not reload navigation data.
     */
    private boolean mHasLocated = false;
    /**
     * Set by planRoute before it asks for a fix and cleared by onLocationReceived when it plans,
     * so one planRoute call leads to one plan.
     */
    private boolean mNeedRoute = true;
    /**
     * The running bus-plan query; message 3845 cancels it and drops the reference.
     */
    private BusQueryThread mRouteTask;
    /**
     * Destination used by startRoute and prepareRoute; null makes startRoute show a toast instead
     * of planning.
     */
    public PoiBase mDestination;
    /**
     * Tracks whether mLocReceiver is registered, so it is registered at most once and unregistered
     * only while registered.
     */
    private boolean mReceiverRegistered = false;
    /**
     * Set by requestLocation; createMyPositionPoi drops fixes while it is false and clears it
     * after each call, so one request yields at most one position POI.
     */
    private boolean mLocating = false;
    /**
     * Fires the chat-locate timeout; replaced on each requestLocation and cancelled by a fix, a
     * dialog cancel or onDestroy.
     */
    private java.util.Timer mLocateTimer = null;
    /**
     * Receives the broadcast fix for requestLocation, tears down its timer, dialog and wake lock,
     * and hands the fix to createMyPositionPoi.
     */
    private BroadcastReceiver mLocReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            // A null intent is ignored and the receiver stays registered, so the timeout can still
            // fire.
            if (null == intent) {
                return;
            }

            String action = intent.getAction();
            // Only the "cur_loc" action, the one requestLocation registers for, is processed.
            if (false == action.equals("cur_loc")) {
                return;
            }

            // Cancelling before the dialog is removed keeps a pending timeout from replacing a
            // success with the timeout dialog.
            if (null != mLocateTimer) {
                mLocateTimer.cancel();
                mLocateTimer = null;
            }

            removeDialog(Chat_MainActivity.DIALOG_LOCATING_CHAT);
            toggleWakeLock(false);

            // The fix travels in the "curloc" extra; a missing fix makes createMyPositionPoi
            // return without sending anything.
            Location loc = (Location) intent.getParcelableExtra("curloc");
            createMyPositionPoi(loc);
            // Unregistering after the first fix means later "cur_loc" broadcasts do not send the
            // position again.
            if (mReceiverRegistered) {
                LocalBroadcastManager.getInstance(Chat_MainActivity.this).unregisterReceiver(mLocReceiver);
                mReceiverRegistered = false;
            }
        }
    };
    /**
     * Created lazily by toggleWakeLock and set back to null when released, so the next acquire
     * builds a new lock.
     */
    private PowerManager.WakeLock mWakeLock = null;

    /**
     * The two final int fields must be assigned here, as they have no initializers.
     */
    public Chat_MainActivity() {
        mModeNone = 0;
        mModeOne = 1;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A reused activity reattaches itself to the chat controller and becomes sInstance again
        // before the new intent is handled.
        super.onNewIntent(intent);
        mDestroyed = false;
        NaviManager.getInstance().getChatController().attachActivity(this);
        sInstance = this;
        // Only handleIntent runs here, so a "poi" extra or the GROUP_SETPOI action that onCreate
        // understands has no effect on a reused instance.
        handleIntent(intent);
        if (NaviManager.getInstance().getMapActivity() != null) {
            NaviManager.getInstance().getMapActivity().stopFriendTracking();
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, which throws once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        sInstance = this;
        mDestroyed = false;
        mPermissionHelper = new IntentDispatcher(this);
        // The controller gets the activity before getRootView, so the root view can be built
        // against this activity.
        NaviManager.getInstance().getChatController().attachActivity(sInstance);
        setContentView(NaviManager.getInstance().getChatController().getRootView());
        // The handler is created before any branch below, because those branches can start work
        // whose replies are sent to sNaviHandler.
        sNaviHandler = new MessageHandler(Chat_MainActivity.this);
        Intent intent = this.getIntent();
        // With no intent the home page is shown and friend tracking on the map is stopped.
        if (intent == null) {
            showHomePage();
            if (NaviManager.getInstance().getMapActivity() != null) {
                NaviManager.getInstance().getMapActivity().stopFriendTracking();
            }
            return;
        }
        Bundle b = intent.getExtras();
        String action = intent.getAction();
        // The home page message is posted before handleIntent posts the chat page; both go through
        // the same handler queue, so the chat page is handled second.
        if (null != action && action.equals("CHAT_ACTION")) {
            showHomePage();
            handleIntent(intent);
        } else if (null != b && b.containsKey("poi")) {
            final PoiBase poi = (PoiBase) b.getSerializable("poi");
            // In an open chat the intent is rewritten as CHAT_ACTION for the current chat so
            // handleIntent reopens it, then the POI is sent as a chat message.
            if (NaviManager.getInstance().getChatController().isChatActive()) {
                showHomePage();
                b.putInt("id_pagetype", 3);
                ChatFragment page = (ChatFragment) NaviManager.getInstance().getChatController().getCurrentPage();
                b.putInt("chatType", page.getChatType());
                // The title starts as the jid before the first '@', e.g. "alice@host" gives
                // "alice"; a friend-map entry replaces it with the display name, and an empty
                // display name with the fixed fallback text.
                String title = page.chatJid.split("\\@")[0];
                HashMap<String, Object> friendMap = NaviManager.getInstance().getChatController().getFriendMap();
                if (friendMap.get(page.chatJid) != null) {
                    title = ((ChatContact) friendMap.get(page.chatJid)).getDisplayName();
                    if (title == null || title.equals("")) {
                        title = "您的好友";
                    }
                }
                b.putString("pagetitle_params", title);
                b.putBoolean("SELECT_POI_MAP", true);
                b.putString("CHATTO", page.chatJid);
                // The launch extras bundle itself, now holding the chat parameters, is nested
                // under "CHAT_ACTION__PARAMS", the key handleIntent reads.
                intent.putExtra("CHAT_ACTION__PARAMS", b);
                intent.setAction("CHAT_ACTION");
                handleIntent(intent);
                if (poi != null) {
                    NaviManager.getInstance().getChatController().sendPoi(poi);
                    return;
                }
            } else if (NaviManager.getInstance().getChatController().getCurrentPage() instanceof MeetingCreatePage) {
                Bundle pageBundle = ((MeetingCreatePage) NaviManager.getInstance().getChatController().getCurrentPage()).getArguments();
                if (pageBundle == null) return;
                int page_type = pageBundle.getInt("id_pagetype", -2);
                if (pageBundle != null) {
                    pageBundle.putSerializable("DES_POI", poi);
                    Message msg = new Message();
                    msg.setData(pageBundle);
                    msg.what = MSG_SHOW_PAGE;
                    NaviManager.getInstance().getChatController().getMessageHandler().sendMessage(msg);
                    return;
                }
            } else if (NaviManager.getInstance().getChatController().getCurrentPage() instanceof GroupMembersPage) {
                Bundle pageBundle = ((GroupMembersPage) NaviManager.getInstance().getChatController().getCurrentPage()).getBundle();
                int page_type = pageBundle.getInt("id_pagetype", -2);
                if (pageBundle != null) {
                    pageBundle.putSerializable("DES_POI", poi);
                    Message msg = new Message();
                    msg.setData(pageBundle);
                    msg.what = MSG_SHOW_PAGE;
                    NaviManager.getInstance().getChatController().getMessageHandler().sendMessage(msg);
                    return;
                }
            }

        } else if (null != action && (action.equals("SHARE_FRIEND_ACTION"))) {
            Bundle bandle = intent.getBundleExtra("ROUT_BANDLE");

            if (bandle != null) {
                bandle.putBoolean("isBackSkipHome", true);
                bandle.putBoolean("isAddToHistory", false);
                bandle.putInt("id_pagetype", 14);
                bandle.putString("pagetitle_params", "路线分享");
                Message msg = new Message();
                msg.setData(bandle);
                msg.what = MSG_SHOW_PAGE;
                NaviManager.getInstance().getChatController().getMessageHandler().sendMessage(msg);
                return;
            }

        } else if (null != action && (action.equals("SHARE_MEETING_ACTION"))) {
            Bundle bandle = intent.getBundleExtra("ROUT_BANDLE");
            if (bandle != null) {
                bandle.putBoolean("isBackSkipHome", true);
                bandle.putBoolean("isAddToHistory", false);
                bandle.putInt("id_pagetype", 15);
                bandle.putString("pagetitle_params", "路线分享");
                Message msg = new Message();
                msg.setData(bandle);
                msg.what = MSG_SHOW_PAGE;
                NaviManager.getInstance().getChatController().getMessageHandler().sendMessage(msg);
                return;
            }

        } else if (null != action && (action.equals("CHAT_INVIDATE_ACTION"))) {
            Bundle listParams = new Bundle();
            listParams.putInt("id_pagetype", 7);
            listParams.putString("pagetitle_params", "验证消息");
            Message msg = new Message();
            msg.setData(listParams);
            msg.what = MSG_SHOW_PAGE;
            NaviManager.getInstance().getChatController().getMessageHandler().sendMessage(msg);
            return;

        }else if (null != action && action.equals("GROUP_SETPOI_ACTION_PARAMS")) {
            Bundle pageBundle = ((GroupMembersPage) NaviManager.getInstance().getChatController().getCurrentPage()).getBundle();
            int page_type = pageBundle.getInt("id_pagetype", -2);
            if (pageBundle != null) {
                pageBundle.putSerializable("DES_POI", null);
                Message msg = new Message();
                msg.setData(pageBundle);
                msg.what = MSG_SHOW_PAGE;
                NaviManager.getInstance().getChatController().getMessageHandler().sendMessage(msg);
                return;
            }


        } else if (null != action && (action.equals("CHAT_CREAT_MEETING_ACTION"))) {
            // Meeting creation goes through handleIntent, then reaches stopFriendTracking below.
            handleIntent(intent);

        } else if (NaviManager.getInstance().getChatController().isChatActive()) {
            View page_view = NaviManager.getInstance().getChatController().getCurrentPage().createView();
            NaviManager.getInstance().getChatController().showPage(page_view);
            return;
        } else {
            showHomePage();
        }
        // Reached only by branches that did not return above.
        if(NaviManager.getInstance().getMapActivity()!=null){
            NaviManager.getInstance().getMapActivity().stopFriendTracking();
        }
    }

    public void showHomePage() {

        // Page type 1 is the home page; an "id_homepage" value from the launch intent is passed
        // along when present, and getInt gives 0 if that entry is not an int.
        Bundle listParams = new Bundle();
        listParams.putInt("id_pagetype", 1);
        Intent i = this.getIntent();
        if (i != null) {
            Bundle b;
            b = i.getExtras();
            if (b != null)
                if (b.containsKey("id_homepage"))
                    listParams.putInt("id_homepage", b.getInt("id_homepage", 0));
        }

        Message msg = new Message();
        msg.setData(listParams);
        msg.what = MSG_SHOW_PAGE;
        // The page is shown when the handler processes the message, not before this method
        // returns.
        NaviManager.getInstance().getChatController().getMessageHandler().sendMessage(msg);

    }

    public void handleIntent(Intent intent) {
        // A null or unrecognized action posts nothing.
        String action = intent.getAction();
        if (null != action && action.equals("CHAT_CREAT_MEETING_ACTION")) {
            // The intent's extras, or an empty bundle, are reused as page arguments and extended
            // with checkbox, bottom-button and title settings for page type 12.
            Bundle listParams = intent.getExtras();
            if (listParams == null)
                listParams = new Bundle();
            listParams.putBoolean("isShowCheckbox", true);
            listParams.putBoolean("isShowBottomButton", true);
            listParams.putString("buttontext", "发起聚会");
            listParams.putInt("bottom_button_clickType", 2);
            listParams.putInt("id_pagetype", 12);
            listParams.putString("pagetitle_params", "创建聚会");
            Message msg = new Message();
            msg.setData(listParams);
            msg.what = MSG_SHOW_PAGE;
            NaviManager.getInstance().getChatController().getMessageHandler().sendMessage(msg);

        } else if (null != action && action.equals("CHAT_ACTION")) {
            // CHAT_ACTION needs its parameters under "CHAT_ACTION__PARAMS"; page type 3 is forced
            // onto that bundle.
            Bundle chat_params = intent.getBundleExtra("CHAT_ACTION__PARAMS");
            chat_params.putInt("id_pagetype", 3);
            Message msg = new Message();
            msg.setData(chat_params);
            msg.what = MSG_SHOW_PAGE;
            NaviManager.getInstance().getChatController().getMessageHandler().sendMessage(msg);


        } else if (null != action && (action.equals("SHARE_FRIEND_ACTION"))) {
            // Same page types 14 and 15 as in onCreate; nothing is shown without a "ROUT_BANDLE"
            // bundle.
            Bundle bandle = intent.getBundleExtra("ROUT_BANDLE");

            if (bandle != null) {
                bandle.putInt("id_pagetype", 14);
                bandle.putString("pagetitle_params", "路线分享");
                bandle.putBoolean("isBackSkipHome", true);
                bandle.putBoolean("isAddToHistory", false);
                Message msg = new Message();
                msg.setData(bandle);
                msg.what = MSG_SHOW_PAGE;
                NaviManager.getInstance().getChatController().getMessageHandler().sendMessage(msg);
            }
        } else if (null != action && (action.equals("SHARE_MEETING_ACTION"))) {
            Bundle bandle = intent.getBundleExtra("ROUT_BANDLE");
            if (bandle != null) {
                bandle.putInt("id_pagetype", 15);
                bandle.putBoolean("isBackSkipHome", true);
                bandle.putBoolean("isAddToHistory", false);
                bandle.putString("pagetitle_params", "路线分享");
                Message msg = new Message();
                msg.setData(bandle);
                msg.what = MSG_SHOW_PAGE;
                NaviManager.getInstance().getChatController().getMessageHandler().sendMessage(msg);
            }

        } else if (null != action && (action.equals("CHAT_INVIDATE_ACTION"))) {
            Bundle listParams = new Bundle();
            listParams.putInt("id_pagetype", 7);
            listParams.putString("pagetitle_params", "验证消息");
            Message msg = new Message();
            msg.setData(listParams);
            msg.what = MSG_SHOW_PAGE;
            NaviManager.getInstance().getChatController().getMessageHandler().sendMessage(msg);
        }
    }


    // -----------------------自定义dialog------------------------------

    protected Dialog onCreateDialog(int id) {
        // Ids are routed by range, checked from the highest: 1048576 and up to RegisterDialogs,
        // 458752 and up to DialogHelper, above 32768 to TtsVoiceManager, above 1536 to TtsDialogs,
        // above 1280 to NaviEngineDialog, above 896 to RouteDialogs. For example 1281 goes to
        // NaviEngineDialog and 904 to RouteDialogs. When RegisterDialogs, DialogHelper or
        // NaviEngineDialog returns null, the id is removed and control falls through to the
        // switch, where such ids reach the default case.
        Dialog dialog = null;
        if (id >= 1048576) {
            dialog = RegisterDialogs.createDialog(this, null, id);
            if (dialog != null)
                return dialog;
            else
                this.removeDialog(id);
        }
        else if (id >= 458752) {
            dialog = DialogHelper.createDialog(this, null, id, sExtraParams);
            if (dialog != null)
                return dialog;
            else
                this.removeDialog(id);
        }

        else if (id > 32768) {
            return TtsVoiceManager.createDialog(this, id);
        }
        else if (id > 1536) {
            return TtsDialogs.createDialog(this, sNaviHandler, id);
        }
        else if (id > 1280) {  //导航dialog
            dialog = NaviEngineDialog.onCreateDialog(this, id);
            if (dialog != null)
                return dialog;
            else
                this.removeDialog(id);
        }
        else if (id > 896) {
            return RouteDialogs.createDialog(this, id, sNaviHandler);
        }

        switch (id) {
            case DIALOG_ROUTE_FAILED:
                // These cases build plain message dialogs with the fixed texts that planRoute and
                // onLocationReceived select.
                dialog = CommonDialogs.createMessageDialog(this, "路线规划失败");
                break;
            case DIALOG_START_END_UNSET:
                dialog = CommonDialogs.createMessageDialog(this, "出发地和目的地未设置，请先设置出发地和目的地");
                break;
            case DIALOG_START_EQUALS_END:
                dialog = CommonDialogs.createMessageDialog(this, "起点和终点相同，请重新设置后再试！");
                break;
            case DIALOG_START_VIA_TOO_CLOSE:
                dialog = CommonDialogs.createMessageDialog(this, "起点和途经点距离过近，请重新设置后再试！");
                break;
            case DIALOG_END_VIA_TOO_CLOSE:
                dialog = CommonDialogs.createMessageDialog(this, "终点和途经点距离过近，请重新设置后再试！");
                break;
            case DIALOG_START_UNSET:
                dialog = CommonDialogs.createMessageDialog(this, "出发地未设置，请先设置出发地");
                break;
            case DIALOG_END_UNSET:
                dialog = CommonDialogs.createMessageDialog(this, "目的地未设置，请先设置目的地");
                break;
            case DIALOG_LOCATING:
                // Building the dialog takes the wake lock, which is why callers remove the dialog
                // before showing it: a cached dialog would not run this code again.
                toggleWakeLock(true);
                SingleGearLoadingDialog dlg = new SingleGearLoadingDialog(this);
                dialog = dlg;
                dlg.setTitleText("提示");
                dlg.setMessageText("正在定位...");
                dlg.setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling stops the pending GPS wait entirely: timer, receiver, wake
                        // lock, the map controller's pending flag and coordinates, and the
                        // waiting-route bit.
                        if (mGpsTimer != null) {
                            mGpsTimer.cancel();
                            mGpsTimer = null;
                        }
                        if (mGpsReceiverRegistered) {
                            LocalBroadcastManager.getInstance(Chat_MainActivity.this).unregisterReceiver(mGpsReceiver);
                            mGpsReceiverRegistered = false;
                        }
                        toggleWakeLock(false);
                        NaviManager.getInstance().getMapController().setPending(false);
                        NaviManager.getInstance().getMapController().resetCoordinates();

                        // Bit 0x10 is the one startPayRoute adds; for state 0x30, 0x30 & 0x10 =
                        // 0x10 > 0, so clearState(16) removes that bit and leaves 0x20.
                        if (0L < (MapNaviState.getState() & 0x10L)) {
                            MapNaviState.clearState(16L);
                        }
                    }
                });
                // Search and menu presses are consumed while locating; returning false passes
                // other keys, back included, to the dialog's default handling.
                dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_SEARCH
                                || keyCode == KeyEvent.KEYCODE_MENU)
                            return true;
                        return false;
                    }
                });
                break;
            case DIALOG_LOCATING_WAIT:
                // Same teardown as DIALOG_LOCATING; only the message text differs, asking the user
                // to move outdoors.
                toggleWakeLock(true);
                dlg = new SingleGearLoadingDialog(this);
                dialog = dlg;
                dlg.setTitleText("提示");
                dlg.setMessageText("正在努力确定您的位置...\n请到室外空旷处。");
                dlg.setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mGpsReceiverRegistered) {
                            LocalBroadcastManager.getInstance(Chat_MainActivity.this).unregisterReceiver(mGpsReceiver);
                            mGpsReceiverRegistered = false;
                        }
                        if (mGpsTimer != null) {
                            mGpsTimer.cancel();
                            mGpsTimer = null;
                        }
                        NaviManager.getInstance().getMapController().setPending(false);
                        NaviManager.getInstance().getMapController().resetCoordinates();
                        if (0L < (MapNaviState.getState() & 0x10L)) {
                            MapNaviState.clearState(16L);
                        }
                        toggleWakeLock(false);
                    }
                });
                dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_SEARCH
                                || keyCode == KeyEvent.KEYCODE_MENU)
                            return true;
                        return false;
                    }
                });
                break;
            case DIALOG_LOCATE_TIMEOUT:
                // The OK button calls cancel, so the cancel listener runs whether the user taps OK
                // or backs out.
                CustomAlertDialog timeoutDialog = new CustomAlertDialog(this);
                dialog = timeoutDialog;
                timeoutDialog.setTitle("提示");
                timeoutDialog.setMessage("定位超时，请重新定位。").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Clears the map controller's pending route; when a route was waiting on
                        // bit 0x10, that bit is cleared and a positioning failure is reported.
                        NaviManager.getInstance().getMapController().setPending(false);
                        NaviManager.getInstance().getMapController().resetCoordinates();
                        if (0L < (MapNaviState.getState() & 0x10L)) {
                            MapNaviState.clearState(16L);
                            PosFailStat.getInstance(Chat_MainActivity.this).report();
                        }
                    }
                });
                break;

            //聊天定位对话框
            case DIALOG_LOCATING_CHAT:
                // The chat locate dialog only tears down the chat request (mLocateTimer,
                // mLocReceiver, wake lock); map and route state are left alone.
                toggleWakeLock(true);
                SingleGearLoadingDialog chatDia = new SingleGearLoadingDialog(this);
                dialog = chatDia;
                chatDia.setTitleText("提示");
                chatDia.setMessageText("正在定位...");
                chatDia.setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (null != mLocateTimer) {
                            mLocateTimer.cancel();
                            mLocateTimer = null;
                        }
                        if (mReceiverRegistered) {
                            LocalBroadcastManager.getInstance(Chat_MainActivity.this).unregisterReceiver(mLocReceiver);
                            mReceiverRegistered = false;
                        }
                        toggleWakeLock(false);
                    }
                });
                chatDia.setOnKeyListener(new OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_SEARCH
                                || keyCode == KeyEvent.KEYCODE_MENU) {
                            return true;
                        }
                        return false;
                    }
                });
                break;
            case DIALOG_LOCATE_TIMEOUT_CHAT:
                // Shown by timeout message 0; its OK listener does nothing itself.
                CustomAlertDialog chatTimeoutDialog = new CustomAlertDialog(this);
                dialog = chatTimeoutDialog;
                chatTimeoutDialog.setTitle("提示");
                chatTimeoutDialog.setMessage("定位超时，请重新定位。");
                chatTimeoutDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                break;
            case DIALOG_LOCATING_GPS:
                // Like DIALOG_LOCATING, and its cancel also drops mGpsTimerTask.
                toggleWakeLock(true);
                SingleGearLoadingDialog gpsDia = new SingleGearLoadingDialog(this);
                dialog = gpsDia;
                gpsDia.setTitleText("提示");
                gpsDia.setMessageText("正在定位...");
                gpsDia.setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        if (mGpsTimerTask != null) {
                            mGpsTimerTask.cancel();
                            mGpsTimerTask = null;
                        }
                        if (mGpsTimer != null) {
                            mGpsTimer.cancel();
                            mGpsTimer = null;
                        }
                        if (mGpsReceiverRegistered) {
                            LocalBroadcastManager.getInstance(Chat_MainActivity.this).unregisterReceiver(mGpsReceiver);
                            mGpsReceiverRegistered = false;
                        }
                        toggleWakeLock(false);
                        NaviManager.getInstance().getMapController().setPending(false);
                        NaviManager.getInstance().getMapController().resetCoordinates();
                        if (0L < (MapNaviState.getState() & 0x10L)) {
                            MapNaviState.clearState(16L);
                        }
                    }
                });
                gpsDia.setOnKeyListener(new OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_SEARCH
                                || keyCode == KeyEvent.KEYCODE_MENU) {
                            return true;
                        }
                        return false;
                    }
                });
                break;
            case DIALOG_LOCATE_TIMEOUT_GPS:
                // Its OK listener does nothing, so the map reset in the cancel listener runs only
                // when the dialog is cancelled, unlike DIALOG_LOCATE_TIMEOUT.
                CustomAlertDialog gpsTimeoutDialog = new CustomAlertDialog(this);
                dialog = gpsTimeoutDialog;
                gpsTimeoutDialog.setTitle("提示");
                gpsTimeoutDialog.setMessage("定位超时，请重新定位。");
                gpsTimeoutDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                gpsTimeoutDialog.setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        NaviManager.getInstance().getMapController().setPending(false);
                        NaviManager.getInstance().getMapController().resetCoordinates();

                        if (0L < (MapNaviState.getState() & 0x10L)) {
                            MapNaviState.clearState(16L);
                            PosFailStat.getInstance(Chat_MainActivity.this).report();
                        }
                    }
                });
                break;
            case DIALOG_LOCATING_NET:
                // Same teardown as DIALOG_LOCATING_GPS with the outdoor-hint text.
                toggleWakeLock(true);
                SingleGearLoadingDialog netDia = new SingleGearLoadingDialog(this);
                dialog = netDia;
                netDia.setTitleText("提示");
                netDia.setMessageText("正在努力确定您的位置...\n请到室外空旷处。");
                netDia.setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mGpsTimerTask != null) {
                            mGpsTimerTask.cancel();
                            mGpsTimerTask = null;
                        }
                        if (mGpsTimer != null) {
                            mGpsTimer.cancel();
                            mGpsTimer = null;
                        }
                        if (mGpsReceiverRegistered) {
                            LocalBroadcastManager.getInstance(Chat_MainActivity.this).unregisterReceiver(mGpsReceiver);
                            mGpsReceiverRegistered = false;
                        }
                        NaviManager.getInstance().getMapController().setPending(false);
                        NaviManager.getInstance().getMapController().resetCoordinates();
                        if (0L < (MapNaviState.getState() & 0x10L)) {
                            MapNaviState.clearState(16L);
                        }
                        toggleWakeLock(false);
                    }
                });
                netDia.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_SEARCH
                                || keyCode == KeyEvent.KEYCODE_MENU)
                            return true;
                        return false;
                    }
                });

                break;
            case 3841: {
                MapConstants.widget = new SingleGearLoadingDialog(this);
                MapConstants.widget.setTitleText(EnaviAplication.getInstance().getResources().getString(com.evleria.R.string.ui_wait));
                MapConstants.widget.setMessageText("正在获取数据...");
                MapConstants.widget
                        .setOnCancelListener(new OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                            }
                        });
                dialog = MapConstants.widget;
            }
            break;
            default:
                // Unknown ids, including those whose helpers returned null above, go to the
                // framework default.
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Receives replies from navigation, TTS, fee and bus-query components posted to sNaviHandler.
     * handleMsg offers each message to TtsVoiceManager, VNInterface, TtsMessageController and
     * handleNaviMessage in that order, and stops at the first that accepts it; the rest reach its
     * own switch.
     */
    class MessageHandler extends ActivityHandler {

        public MessageHandler(Activity oAct) {
            m_oAct = oAct;
        }

        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMsg(Message msg) {
            // A null or finishing activity drops the message and returns false.
            if (m_oAct == null || ((m_oAct != null) && m_oAct.isFinishing()))
                return false;
            if (TtsVoiceManager.handleMessage(msg, m_oAct)) {
                return true;
            }

            // Messages VNInterface accepts are post-processed here; what 1280 with arg1 1 builds
            // the planned route and shows it on the map.
            if (VNInterface.handleMessageGetData(msg, m_oAct, NaviManager.getInstance().getNaviInterface())) {
                EnaviAplication application = (EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext();
                if (msg.what == 1280 &&
                        msg.arg1 == 1) {
                    NaviManager.getInstance().getMapController().resetRouteBookIndex();
                    // Worked through with nextId 10 and a route book size of 5: the summary size
                    // becomes 11 and nextId becomes 10 + 2 + 5 = 17.
                    NaviManager.getInstance().getNaviInterface().VNInterfaceSetRouteSumInfoSize(NaviManager.getInstance().getMapController().getNextId() + 1);
                    if (NaviManager.getInstance().getNaviInterface().VNIntefaceGetRouteBook() != null)
                        NaviManager.getInstance().getMapController().setNextId(NaviManager.getInstance().getMapController().getNextId() + 2 +
                                NaviManager.getInstance().getNaviInterface().VNIntefaceGetRouteBook().m_RouteBookSumInfoSize);
                    NaviManager.getInstance().getMapController().setStartFromPoi(AppState.startPoi);
                    NaviManager.getInstance().getMapController().setEndFromPoi(AppState.endPoi);
                    NaviManager.getInstance().getMapController().setAltEndpoints(AppState.startPoi, AppState.endPoi);
                    NaviManager.getInstance().getMapController().setPending(true);
                    RouteMapState routeMapState = NaviManager.getInstance().getMapController();
                    // A real route step is saved as int setting 14 before the step is reset to -1.
                    if (routeMapState.getRouteStep() != -1) {
                        application.saveIntSetting(
                                14,
                                routeMapState.getRouteStep());
                    }
                    NaviManager.getInstance().getMapController().setRouteStep(-1);
                    // Bit 0x20 is the flag handleNaviMessage and onLocationReceived clear and
                    // notifyPoiSelected checks.
                    MapNaviState.addState(32);

                    NaviManager.getInstance().getMapInfo().clearNaviLayers();
                    NaviManager.getInstance().getMapController().buildNaviRouteList();

                    MapScaleHelper.getInstance().init(m_oAct, NaviManager.getInstance().getNaviInterface().VNInterfaceGetRect(1));

                    // FLAG_ACTIVITY_CLEAR_TOP brings an existing MapActivity in the task forward
                    // and finishes the activities above it; when this handler's activity is a
                    // MapActivity, the flag bit is set if missing and the map refreshes.
                    if (false == (m_oAct instanceof MapActivity)) {//规划成功跳转页面
                        Intent intent = new Intent(m_oAct,
                                MapActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(sInstance, MapActivity.class);
                        startActivity(intent);
                    } else {
                        if (0L == (MapNaviState.getState() & 0x20L)) {
                            MapNaviState.addState(32);
                            NaviManager.getInstance().getMapActivity().refreshFlags();
                        }
                    }
                    NaviManager.getInstance().getMapActivity().sendPanelMessage(1);
                } else if (msg.what == 1280 &&
                        (msg.arg1 == 2 ||
                                msg.arg1 == 3 ||
                                msg.arg1 == 4 ||
                                msg.arg1 == 7 ||
                                msg.arg1 == 8 ||
                                msg.arg1 == 9 ||
                                msg.arg1 == 5 ||
                                msg.arg1 == 6)) {

                    // For arg1 values 2 to 9 the planning request is abandoned: nothing pending
                    // and no route step.
                    NaviManager.getInstance().getMapController().setPending(false);

                    NaviManager.getInstance().getMapController().setRouteStep(-1);

                }

                // Any message VNInterface accepted counts as handled, whatever its what and arg1.
                return true;
            } else if (TtsMessageController.dispatchDialog(msg, m_oAct)) {
                return true;
            } else if (handleNaviMessage(msg, m_oAct)) {
                return true;
            }

            switch (msg.what) {
                // The request code in msg.obj, which must be an Integer, picks the next step: 8208
                // starts the bus query, 8210 starts the sound check; 8208 comes from planRoute and
                // onLocationReceived, 8210 from prepareRoute.
                case 8196:

                    switch ((Integer) msg.obj) {
                        case 8208:
                            requestRouteFromNet();
                            break;
                        case 8210:
                            startPayRoute();
                            break;
                        default:
                            break;
                    }

                    break;
                case 8197:

                    // Same codes, but each step runs only when its fee string is "0"; otherwise
                    // the buy screen opens with the code as its request code.
                    FeeFunctionPoint feeFunction = NaviManager.getInstance().getFeeHelper();
                    switch ((Integer) msg.obj) {
                        case 8208:
                            if ("0".equals(feeFunction.getFeeBusRoute())) {
                                requestRouteFromNet();
                            } else {
                                startBuyActivity(msg);
                            }
                            break;
                        case 8210:
                            if ("0".equals(feeFunction.getFeeRealTimeNavi())) {
                                startPayRoute();
                            } else {
                                startBuyActivity(msg);
                            }
                            break;
                        default:
                            break;
                    }

                    break;
                case 8198:
                    CustomToast.makeToast(
                            sInstance, "网络暂时无法连接，请稍后再试！",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 3845:
                    // Cancels the bus query, clears destination and via, resets the controller's
                    // endpoints from AppState, closes dialog 904, replaces the whole MapNaviState
                    // with 8388608 and opens MapActivity with "intent" 258.
                    if (mRouteTask != null) {
                        mRouteTask.cancel();
                        mRouteTask = null;
                    }
                    Chat_MainActivity.this.m_App.clearDestPoint();
                    Chat_MainActivity.this.m_App.clearViaPoint();
                    NaviManager.getInstance().getMapController().setStartFromPoi(AppState.startPoi);

                    NaviManager.getInstance().getMapController().setEndFromPoi(AppState.endPoi);

                    m_oAct.removeDialog(904);
                    MapNaviState.setState(8388608L);
                    Intent it = new Intent(m_oAct, MapActivity.class);
                    it.putExtra("intent", 258);
                    m_oAct.startActivity(it);
                    break;
                case 3859:
                    // A String is shown as a message after dialogs 904 and 3841 are closed;
                    // otherwise the object's text is parsed as a code.
                    if (msg.obj instanceof String) {
                        m_oAct.removeDialog(904);
                        m_oAct.removeDialog(3841);
                        CommonDialogs.createMessageDialog(m_oAct, msg.obj.toString()).show();
                    } else {
                        // Text that is not a number leaves err at -1, which matches no case, so
                        // nothing is shown.
                        int err = -1;
                        try {
                            err = Integer.parseInt(msg.obj.toString());
                        } catch (NumberFormatException eNumberFormatException) {
                        }
                        switch (err) {
                            case 82:
                                m_oAct.removeDialog(904);
                                m_oAct.showDialog(906);
                                break;
                            case 83:
                                m_oAct.removeDialog(904);
                                m_oAct.showDialog(907);
                                break;
                            case 84:
                                m_oAct.removeDialog(904);
                                m_oAct.showDialog(908);
                                break;
                            // Removing before showing makes onCreateDialog build dialog 904 afresh
                            // instead of reusing the cached one.
                            case 3841:
                                m_oAct.removeDialog(904);
                                m_oAct.showDialog(904);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
            // Unknown what values still count as handled.
            return true;
        }

        /**
         * Shows dialog 904 and starts a BusQueryThread from AppState start to end against the
         * bus-plan server, keeping it in mRouteTask so message 3845 can cancel it; replies come
         * back to sNaviHandler.
         */
        private void requestRouteFromNet() {
            m_oAct.showDialog(904);
            GemoPoint start = NaviManager.getInstance().getMapController().toGemoPoint(AppState.startPoi);
            GemoPoint end = NaviManager.getInstance().getMapController().toGemoPoint(AppState.endPoi);
            String s = ServerUrls.getInstance().getBusPlanEngineServer();
            mRouteTask = new BusQueryThread(m_oAct, sNaviHandler, start, end, s);
            mRouteTask.start();
        }

        private void startPayRoute() {
            // The TTS handler must be set before checkSound so its replies reach this handler; bit
            // 16 marks a route waiting for a position.
            NaviManager.getInstance().setTtsHandler(sNaviHandler);

            NaviManager.getInstance().getTtsEngine().checkSound(NaviManager.getInstance().resolveTtsPath(),
                    NaviManager.getInstance().getTtsResourceName());
            MapNaviState.addState(16);
        }


        /**
         * HttpHelper.cxcc equal to "0" picks BuyActivity, any other value BuyForGnetActivity;
         * msg.obj becomes the request code, and onActivityResult's default branch receives it.
         */
        private void startBuyActivity(Message msg) {
            Intent intent = new Intent();
            if (HttpHelper.cxcc.equals("0")) {
                intent.setClass(sInstance, BuyActivity.class);
                intent.putExtra("CHECK_FEE", true);
                Chat_MainActivity.this.startActivityForResult(intent, (Integer) msg.obj);
            } else {
                intent.setClass(sInstance, BuyForGnetActivity.class);
                intent.putExtra("CHECK_FEE", true);
                Chat_MainActivity.this.startActivityForResult(intent, (Integer) msg.obj);
            }
        }

        /**
         * Returns true for what 1538, which needs nothing, and for 1539 or 1540 when no route
         * waits for a position; in that case the map route flag and calculating state are cleared
         * and the activity finishes with result 258.
         */
        public boolean handleNaviMessage(Message msg, Activity m_oAct) {
            boolean handled = true;
            switch (msg.what) {
                case 1538:
                    return handled;
                case 1539:
                case 1540:
                    // while a route request waits for a position, locate again instead of leaving
                    if (0L < (MapNaviState.getState() & 0x10L)) {
                        requestGpsOrNetLocation(true);
                        // The break leads to returning false, so handleMsg goes on to its own
                        // switch, whose default also reports the message handled.
                        break;
                    }
                    if (0L < (MapNaviState.getState() & 0x20L)) {
                        MapNaviState.clearState(32L);
                    }
                    NaviManager.getInstance().getMapController().setCalculating(false);
                    m_oAct.setResult(258);
                    m_oAct.finish();
                    return handled;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Replaces the static handler; later route, fee and bus requests send replies to the new one.
     */
    public static void setNaviHandler(Handler handler) {
        sNaviHandler = handler;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back goes to the chat controller first; if it does not handle it, the case falls
                // through to default and then to the superclass.
                if (NaviManager.getInstance().getChatController() != null && NaviManager.getInstance().getChatController().handleBackKey()) {
                    return true;
                }
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 with RESULT_OK starts a PhotoUploadTask on a new cached thread pool; for
        // other codes, result 259 or 285 passes the data to handlePoiResult.
        if (mPermissionHelper != null && mPermissionHelper.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
                    new PhotoUploadTask(this, NaviManager.getInstance().getRecordManager().getHandler()).executeOnExecutor(cachedThreadPool);
                }
                break;
            default:
                if (resultCode == 259) {
                    handlePoiResult(data);
                }
                if(resultCode == 285){
                    handlePoiResult(data);
                }
        }
    }

    /**
     * A POI returned by another screen goes to the current page: sent in a chat, set as the
     * meeting place or set as the group place, and ignored for any other page; data must not be
     * null.
     */
    public void handlePoiResult(Intent data){
        Bundle extras = data.getExtras();
        if (extras != null && extras.containsKey("poi")) {
            final PoiBase poi = (PoiBase)extras.getSerializable("poi");
            if (poi!=null) {
                BasePage page = NaviManager.getInstance().getChatController().getCurrentPage();
                if(page instanceof ChatFragment){
                    NaviManager.getInstance().getChatController().sendPoi(poi);
                }else if(page instanceof  MeetingCreatePage){
                    NaviManager.getInstance().getChatController().setMeetingPoi(poi);
                }else if(page instanceof  GroupMembersPage){

                    NaviManager.getInstance().getChatController().setGroupPoi(poi);
                }
            }
        }
    }

    protected void onStart() {
        super.onStart();
    }

    public void onResume() {
        super.onResume();

    }

    protected void onPause() {
        super.onPause();
    }

    protected void onStop() {
        // Chat state is paused and saved before the superclass stops the activity.
        NaviManager.getInstance().getChatController().pauseChat();
        NaviManager.getInstance().getChatController().saveChatState();
        super.onStop();
    }

    public void onDestroy() {
        // Tears down both location requests, drops queued timeout messages so no timeout dialog
        // appears after destruction, and releases the wake lock.
        mDestroyed = true;
        if (null != mLocateTimer) {
            mLocateTimer.cancel();
            mLocateTimer = null;
        }
        if (null != mGpsTimer) {
            mGpsTimer.cancel();
            mGpsTimer = null;
        }
        if (mReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocReceiver);
            mReceiverRegistered = false;
        }
        if (mGpsReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mGpsReceiver);
            mGpsReceiverRegistered = false;
        }
        mTimeoutHandler.removeCallbacksAndMessages(null);
        if (mWakeLock != null) {
            toggleWakeLock(false);
        }
        super.onDestroy();
    }

    @Override
    protected void saveData() {

    }

    /**
     * Returns a position POI at once when a recent location exists; otherwise returns null and the
     * POI comes later through mLocReceiver and createMyPositionPoi, which also sends it into the
     * chat. With no location service nothing is requested and null is returned.
     */
    public PoiBase requestLocation() {
        mLocating = true;
        if (((EnaviAplication) sInstance.getApplication()).getLocationService() != null) {
            Location loc = ((EnaviAplication) sInstance.getApplication()).getRecentLocation();
            if (null != loc) {
                return createMyPositionPoi(loc);
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction("cur_loc");
            if (!mReceiverRegistered) {
                LocalBroadcastManager.getInstance(this).registerReceiver(mLocReceiver, filter);
                mReceiverRegistered = true;
            }
            ((EnaviAplication) sInstance.getApplication()).startCnetLocationService();
            // Int setting 26 indexes this table of seconds, so it must be 0 to 3: 0 waits 30 s, 3
            // waits 180 s; without the setting index 0 is used.
            long[] times = {30, 60, 120, 180};
            if (mLocateTimer != null) {
                mLocateTimer.cancel();
                mLocateTimer = null;
            }
            mLocateTimer = new Timer();

            // Removing first forces a fresh dialog and with it a new wake-lock acquire in
            // onCreateDialog.
            removeDialog(DIALOG_LOCATING_CHAT);
            showDialog(DIALOG_LOCATING_CHAT);

            int index = 0;
            if (NaviManager.getInstance().getMapActivity().m_App.getIntSettings().containsKey(26)) {
                index = (Integer) NaviManager.getInstance().getMapActivity().m_App.getIntSettings().get(26);
            }

            // The TimerTask runs on the Timer's own thread, so it hands the timeout to
            // mTimeoutHandler; removing queued what-0 messages first keeps a single timeout
            // pending.
            mLocateTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    if (mReceiverRegistered) {
                        LocalBroadcastManager.getInstance(Chat_MainActivity.this).unregisterReceiver(mLocReceiver);
                        mReceiverRegistered = false;
                    }
                    mTimeoutHandler.removeMessages(0);
                    mTimeoutHandler.sendEmptyMessage(0);
                }
            }, times[index] * 1000);
        }
        return null;
    }

    private PoiBase createMyPositionPoi(Location loc) {
        // Returns null and changes nothing unless requestLocation is waiting.
        if (!mLocating) {
            return null;
        }
        PoiBase poi = null;
        // Only positive latitude and longitude are accepted; both are cast to int, which
        // truncates, e.g. 116.4 becomes 116.
        if (null != loc && loc.getLatitude() > 0 && loc.getLongitude() > 0) {
            GemoPoint point = new GemoPoint(
                    (int) loc.getLongitude(),
                    (int) loc.getLatitude(),
                    MapConstants.getLocationSourceType(loc),
                    6);
            NaviManager.getInstance().getMapController().setAnchorPoint(point);

            NaviManager.getInstance().getMapActivity().sendPanelMessage(
                    7, loc);
            poi = new PoiBase("我的位置", "", (int) loc.getLongitude(), (int) loc.getLatitude());
            NaviManager.getInstance().getChatController().sendPoi(poi);
        }
        // Cleared even for a rejected fix, so one requestLocation yields at most one attempt.
        mLocating = false;
        return poi;
    }

    /**
     * A SCREEN_BRIGHT wake lock keeps the screen on while a locating dialog is shown. Every
     * locating dialog acquires it in onCreateDialog and releases it in its cancel listener, or where
     * a fix, a timeout or onDestroy removes the dialog.
     */
    private void toggleWakeLock(boolean on) {
        // The lock is created on first use and again after each release, because release also
        // drops the reference.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) sInstance.getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                        sInstance.getPackageName());
            }
        }
        if (mWakeLock == null) {
            return;
        }
        if (on) {
            // Releasing before acquiring keeps repeated dialog creation from stacking acquires on
            // the reference-counted lock.
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            mWakeLock.acquire();
        } else {
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
                mWakeLock = null;
            }
        }
    }

    public void startRoute(){
        // Without a destination only a toast is shown; otherwise prepareRoute does the planning
        // work.
        PoiBase destination = getDestination();
        if(destination!=null){
            GemoPoint endPoi = NaviManager.getInstance().getMapController().toGemoPoint(destination);
            endPoi.SetMapFlowSource(NaviManager.getInstance().getDataLoader().getFlowType(), NaviManager.getInstance().getDataLoader().getSourceEndType());
            prepareRoute();
        }else{
            CustomToast.makeToast(this, "目的地未设置。", Toast.LENGTH_SHORT).show();
        }
    }

    private void prepareRoute() {
        // With GPS off, dialog 119 is rebuilt and shown and nothing is planned.
        if (((EnaviAplication) getApplication()).getLocationService() != null &&
                !((EnaviAplication) getApplication()).getLocationService().isGpsEnabled()) {
            removeDialog(119);
            showDialog(119);
        } else {
            // Mode 16 puts bit 0x10 in mRouteMode, so mGpsReceiver takes only GPS fixes and routes
            // them to startNaviFromLocation; mHasLocated is reset so the next fix counts.
            mRouteMode = 16;
            mHasLocated = false;
            NaviManager.getInstance().getMapController().setEndFromPoi(getDestination());

            // With version string "201" the fee manager is asked with code 8210 and its answer
            // reaches MessageHandler cases 8196 or 8197; otherwise the sound check starts at once.
            if (FeatureFlags.getVersionString().equals("201")) {
                NaviManager.getInstance().getFeeManager().setHandler(sNaviHandler);
                NaviManager.getInstance().getFeeManager().queryOrderIfEnabled((Context) this, 8210);
            } else {
                NaviManager.getInstance().setTtsHandler(sNaviHandler);

                NaviManager.getInstance().getTtsEngine().
                        checkSound(NaviManager.getInstance().resolveTtsPath(),
                                NaviManager.getInstance().getTtsResourceName());
            }
            // The app's destination and via points are cleared once the request is started or
            // handed to the fee manager.
            m_App.clearDestPoint();
            m_App.clearViaPoint();
        }
    }


    /**
     * Read by startRoute and prepareRoute.
     */
    public void setDestination(PoiBase destination) {
        this.mDestination = destination;
    }

    public PoiBase getDestination() {
        return mDestination;
    }


    // --------------从当前位置获取路线
    private void startNaviFromLocation(Location loc) {
        // Only the first fix with positive latitude and longitude after prepareRoute loads
        // navigation data; that fix becomes the anchor and the start, and the route runs from it
        // to the controller's end POI in mode mRouteMode.
        if (!mHasLocated && null != loc &&
                loc.getLatitude() > 0 && loc.getLongitude() > 0) {
            mHasLocated = true;
            int speed = (int) loc.getSpeed();
            GemoPoint point = new GemoPoint(
                    (int) loc.getLongitude(),
                    (int) loc.getLatitude(),
                    MapConstants.getLocationSourceType(loc),
                    6);
            long time = loc.getTime();
            double dHeight = loc.getAltitude();
            NaviManager.getInstance().getMapController().setAnchorPoint(point);
            NaviManager.getInstance().getMapController().setMyLocationStart(point);
            removeDialog(DIALOG_LOCATING_CHAT);
            showDialog(1281);
            NaviManager.getInstance().getNaviInterface().setNavi_Handler(sNaviHandler);
            // Int settings 14 (mode) and 41 (nonzero for provincial) must both be present as
            // Integers, because they are unboxed directly.
            int mode = (Integer) EnaviAplication.getInstance().getIntSettings().get(14);
            boolean bProvincial = ((Integer) EnaviAplication.getInstance().getIntSettings().get(41)) != 0;
            NaviManager.getInstance().configureNaviByMode(mode, bProvincial);
            // Old path data and both slot-0 entries are cleared before the new start and end are
            // loaded.
            NaviManager.getInstance().getNaviInterface().VNInterfaceDeleteAllPathData();
            NaviManager.getInstance().getMapController().clearSlot(0, false);
            NaviManager.getInstance().getMapController().clearSlot(0, true);
            GemoPoint start_point = new GemoPoint(point);

            start_point.SetGemoPointSetNameL("我的位置", null, null, -1);
            start_point.SetGemoPointProcess(loc.getSpeed(),
                    loc.getAccuracy(), loc.getBearing(),
                    loc.getTime());

            GemoPoint end_point = NaviManager.getInstance().getMapController().toGemoPoint(NaviManager.getInstance().getMapController().getEndPoi());
            NaviManager.getInstance().getNaviInterface().VNInterfaceLoadNaviData(mRouteMode, start_point, end_point);
        }
    }

    // -----------------收到本地及网络定位--------------------
    private void onLocationReceived(Location loc) {
        // Hides both route locating dialogs, whether the fix came from a broadcast or from a
        // recent location.
        removeDialog(DIALOG_LOCATING_WAIT);
        removeDialog(DIALOG_LOCATING);
        if (loc != null) {
            GemoPoint point = new GemoPoint(
                    (int) loc.getLongitude(),
                    (int) loc.getLatitude(),
                    MapConstants.getLocationSourceType(loc),
                    1);

            NaviManager.getInstance().getMapController().setAnchorPoint(point);
            NaviManager.getInstance().getMapActivity().sendPanelMessage(
                    7, loc);
            PoiBase poi = new PoiBase("我的位置", null, null, (int) loc.getLongitude(), (int) loc.getLatitude());

            // Flow type 3 in group mode, 1 when the start is not my position, 2 otherwise; the
            // source type below is stored against that flow.
            if (mIsGroupMode) {
                NaviManager.getInstance().getDataLoader().setFlowType(3);
            } else if (!mStartIsMyPosition) {
                NaviManager.getInstance().getDataLoader().setFlowType(1);
            } else {
                NaviManager.getInstance().getDataLoader().setFlowType(2);
            }

            // Providers "aps", "cnet", "network" and "gps" map to source types 400002, 400003,
            // 400001 and 400000; any other provider leaves the source type unchanged.
            if ("aps".equals(loc.getProvider())) {
                NaviManager.getInstance().getDataLoader().setSourceType(
                        NaviManager.getInstance().getDataLoader().getFlowType(),
                        400002);
            } else if ("cnet".equals(loc.getProvider())) {
                NaviManager.getInstance().getDataLoader().setSourceType(
                        NaviManager.getInstance().getDataLoader().getFlowType(),
                        400003);
            } else if ("network".equals(loc.getProvider())) {
                NaviManager.getInstance().getDataLoader().setSourceType(
                        NaviManager.getInstance().getDataLoader().getFlowType(),
                        400001);
            } else if ("gps".equals(loc.getProvider())) {
                NaviManager.getInstance().getDataLoader().setSourceType(
                        NaviManager.getInstance().getDataLoader().getFlowType(),
                        400000);
            }

            // When a route waits on bit 0x10, the shown-route bit is cleared and MapActivity opens
            // with "intent" 258; bit 0x10 itself is not cleared here.
            if ((MapNaviState.getState() & 0x10L) > 0L) {

                if (0L < (MapNaviState.getState() & 0x20L)) {
                    MapNaviState.clearState(32L);
                }

                showDialog(1281);

                NaviManager.getInstance().getMapController().setCalculating(false);
                Intent intent = new Intent(sInstance, MapActivity.class);
                intent.putExtra("intent", 258);
                sInstance.startActivity(intent);
            }
            // mNeedRoute is cleared first, so only the first fix after planRoute plans; the fix
            // fills endPoi when mStartIsMyPosition is true and startPoi otherwise.
            if (sUseCurrentLocation && mNeedRoute) {
                mNeedRoute = false;
                if (mStartIsMyPosition) {
                    if (null != poi) {
                        AppState.endPoi = poi;
                    }
                } else {
                    if (null != poi) {
                        AppState.startPoi = poi;
                    }
                }

                // A start or end too near the via point shows its dialog and stops before anything
                // is loaded.
                if (AppState.startPoi != null && AppState.viaPoi != null && NaviManager.getInstance().getMapInfo().isNear(AppState.startPoi, AppState.viaPoi)) {
                    showDialog(DIALOG_START_VIA_TOO_CLOSE);
                } else if (AppState.viaPoi != null && AppState.endPoi != null &&
                        NaviManager.getInstance().getMapInfo().isNear(AppState.endPoi, AppState.viaPoi)) {
                    showDialog(DIALOG_END_VIA_TOO_CLOSE);
                } else {
                    GemoPoint start = NaviManager.getInstance().getMapController().toGemoPoint(AppState.startPoi);
                    GemoPoint end = NaviManager.getInstance().getMapController().toGemoPoint(AppState.endPoi);
                    start.SetMapFlowSource(NaviManager.getInstance().getDataLoader().getFlowType(), NaviManager.getInstance().getDataLoader().getSourceStartType());
                    end.SetMapFlowSource(NaviManager.getInstance().getDataLoader().getFlowType(), NaviManager.getInstance().getDataLoader().getSourceEndType());
                    // Online planning loads a via only when it has positive x and y, then the
                    // route book with code 32; offline planning selects index 1 and runs the bus
                    // query, through the fee manager with code 8208 under version "201".
                    if (sRouteOnline) {
                        NaviManager.getInstance().getNaviInterface().setNavi_Handler(sNaviHandler);
                        NaviManager.getInstance().configureNavi(0);

                        if (AppState.viaPoi != null && AppState.viaPoi.x > 0 && AppState.viaPoi.y > 0) {
                            mHasViaPoint = true;
                            GemoPoint via = NaviManager.getInstance().getMapController().toGemoPoint(AppState.viaPoi);
                            via.SetMapFlowSource(NaviManager.getInstance().getDataLoader().getFlowType(), NaviManager.getInstance().getDataLoader().getSourceViaType());
                            NaviManager.getInstance().getNaviInterface().VNInterfaceLoadPathData(via, 0);
                        } else {
                            mHasViaPoint = false;
                            NaviManager.getInstance().getNaviInterface().VNInterfaceLoadPathData(null, 0);
                        }

                        NaviManager.getInstance().getMapController().setSelectedIndex(0);
                        NaviManager.getInstance().getNaviInterface().VNInterfaceLoadRouteBookData(
                                32, start, end);
                    } else {
                        NaviManager.getInstance().getMapController().setSelectedIndex(1);
                        if (FeatureFlags.getVersionString().equals("201")) {
                            NaviManager.getInstance().getFeeManager().setHandler(sNaviHandler);
                            NaviManager.getInstance().getFeeManager().queryOrderIfEnabled((Context) sInstance, 8208);
                        } else {
                            showDialog(904);
                            String s = ServerUrls.getInstance().getBusPlanEngineServer();
                            mRouteTask = new BusQueryThread(sInstance, sNaviHandler,
                                    start, end, s);
                            mRouteTask.start();
                        }
                    }
                }
            }
        }

    }

    public void planRoute() {


        // The via-distance checks run before any POI is recorded or route data cleared.
        if (AppState.startPoi != null && AppState.viaPoi != null && NaviManager.getInstance().getMapInfo().isNear(AppState.startPoi, AppState.viaPoi)) {
            showDialog(DIALOG_START_VIA_TOO_CLOSE);
        } else if (AppState.viaPoi != null && AppState.endPoi != null && NaviManager.getInstance().getMapInfo().isNear(AppState.endPoi, AppState.viaPoi)) {
            showDialog(DIALOG_END_VIA_TOO_CLOSE);
        } else {

            // Each set endpoint is offered to notifyPoiSelected in start, via, end order.
            if (AppState.startPoi != null) {
                notifyPoiSelected(AppState.startPoi);
            }
            if (AppState.viaPoi != null) {
                notifyPoiSelected(AppState.viaPoi);
            }

            if (AppState.endPoi != null) {
                notifyPoiSelected(AppState.endPoi);
            }

            GemoPoint start = NaviManager.getInstance().getMapController().toGemoPoint(AppState.startPoi);
            GemoPoint via = NaviManager.getInstance().getMapController().toGemoPoint(AppState.viaPoi);
            GemoPoint end = NaviManager.getInstance().getMapController().toGemoPoint(AppState.endPoi);

            // switchState is 1 when the endpoint the fix will not fill is set, e.g.
            // mStartIsMyPosition false and an end set gives 1, so the fix later fills the start.
            int switchState = 0;
            if (sUseCurrentLocation) {
                if (mStartIsMyPosition) {
                    switchState = start == null ? 0 : 1;
                } else {
                    switchState = end == null ? 0 : 1;
                }

            }

            // Old path data, route line and slot-0 entries are cleared and dialog 1281 shown
            // before the outcome branches run, even when one of them ends in an error dialog.
            NaviManager.getInstance().getNaviInterface().VNInterfaceDeleteAllPathData();
            NaviManager.getInstance().getMapInfo().clearRouteLine();
            NaviManager.getInstance().getMapController().clearSlot(0, true);
            NaviManager.getInstance().getMapController().clearSlot(0, false);
            showDialog(1281);

            // Planning goes ahead either when using the current location with switchState 1, or
            // when not using it and both start and end are set; && binds before ||.
            if ((sUseCurrentLocation && (switchState == 1)) ||
                    (!sUseCurrentLocation) && (start != null) && (end != null)) {

                // Identical start and end are rejected only without current location, since with
                // it one endpoint comes from the fix.
                if (((start != null) & (end != null)) && (start.x == end.x) && (start.y == end.y) && (!sUseCurrentLocation)) {
                    removeDialog(DIALOG_START_EQUALS_END);
                    showDialog(DIALOG_START_EQUALS_END);

                } else {
                    if (sRouteOnline) {

                        // With current location the plan waits for a fix:
                        // requestGpsOrNetLocation(false) leads to onLocationReceived, which plans
                        // once mNeedRoute is true.
                        if (sUseCurrentLocation) {
                            mNeedRoute = true;
                            requestGpsOrNetLocation(false);
                        } else {

                            NaviManager.getInstance().getNaviInterface().setNavi_Handler(sNaviHandler);
                            NaviManager.getInstance().configureNavi(0);
                            if (AppState.viaPoi != null && AppState.viaPoi.x > 0 && AppState.viaPoi.y > 0) {
                                mHasViaPoint = true;
                                via = NaviManager.getInstance().getMapController().toGemoPoint(AppState.viaPoi);
                                NaviManager.getInstance().getNaviInterface().VNInterfaceLoadPathData(via, 0);
                                // Event 2000200 carries a blank, start name, x, y, a blank, end
                                // name, x, y, the mode from int setting 14 or a blank, then a
                                // blank and the via name, x, y.
                                RequestParams params = new RequestParams();
                                params.append("")
                                        .append(AppState.startPoi.name)
                                        .append(start.x)
                                        .append(start.y)
                                        .append("")
                                        .append(AppState.endPoi.name)
                                        .append(end.x)
                                        .append(end.y);
                                if (sInstance.m_App.getIntSettings()
                                        .containsKey(14)) {
                                    int naviMode = (Integer) sInstance.m_App.getIntSettings()
                                            .get(14);
                                    params.append(naviMode);
                                } else {
                                    params.append("");
                                }
                                params.append("")
                                        .append(AppState.viaPoi.name)
                                        .append(AppState.viaPoi.x)
                                        .append(AppState.viaPoi.y);
                                NaviManager.getInstance().reportEvent(2000200,
                                        params);
                            } else {
                                mHasViaPoint = false;
                                RequestParams params = new RequestParams();
                                params.append("")
                                        .append(AppState.startPoi.name)
                                        .append(start.x)
                                        .append(start.y)
                                        .append("")
                                        .append(AppState.endPoi.name)
                                        .append(end.x)
                                        .append(end.y);
                                if (sInstance.m_App.getIntSettings()
                                        .containsKey(14)) {
                                    int mode = (Integer) sInstance.m_App.getIntSettings()
                                            .get(14);
                                    params.append(mode);
                                } else {
                                    params.append("");
                                }
                                // Without a via point the last four fields are blank, keeping the
                                // event's field count the same.
                                params.append("")
                                        .append("")
                                        .append("")
                                        .append("");
                                NaviManager.getInstance().reportEvent(2000200,
                                        params);

                                NaviManager.getInstance().getNaviInterface().VNInterfaceLoadPathData(null, 0);
                            }
                            NaviManager.getInstance().getMapController().setSelectedIndex(0);
                            NaviManager.getInstance().getNaviInterface().VNInterfaceLoadRouteBookData(32, start, end);
                            // Under version "201" the fee manager is pointed at sNaviHandler, but
                            // no order query is made here.
                            if (FeatureFlags.getVersionString().equals("201")) {
                                NaviManager.getInstance().getFeeManager().setHandler(sNaviHandler);
                            }
                        }

                    } else {

                        if (sUseCurrentLocation) {
                            mNeedRoute = true;
                            requestGpsOrNetLocation(false);
                        } else {
                            NaviManager.getInstance().getMapController().setSelectedIndex(1);
                            if (FeatureFlags.getVersionString().equals("201")) {
                                NaviManager.getInstance().getFeeManager().setHandler(sNaviHandler);
                                NaviManager.getInstance().getFeeManager().queryOrderIfEnabled((Context) sInstance, 8208);
                            } else {
                                showDialog(904);
                                String s = ServerUrls.getInstance().getBusPlanEngineServer();
                                mRouteTask = new BusQueryThread(sInstance, sNaviHandler,
                                        start, end, s);
                                mRouteTask.start();
                            }
                        }
                    }
                }
            } else if (sUseCurrentLocation) {
                if (mStartIsMyPosition) {
                    if (start == null) {
                        showDialog(DIALOG_START_UNSET);
                    }
                } else {
                    if (end == null) {
                        showDialog(DIALOG_END_UNSET);
                    }
                }
            } else if (start == null && end == null) {//请设置起点和终点
                showDialog(DIALOG_START_END_UNSET);
            } else {
                // Reached with exactly one endpoint unset, so one of these two dialogs is shown.
                if (start == null) {
                    showDialog(DIALOG_START_UNSET);
                } else if (end == null) {
                    showDialog(DIALOG_END_UNSET);
                }
            }
        }

    }

    private void notifyPoiSelected(PoiBase poi) {
        // Only the final branch records the POI in the app's history; the earlier branches look at
        // the current route, return or finish without recording, so POIs met while a route or trip
        // view is up are not added.
        RouteMapState routeMapState = NaviManager.getInstance().getMapController();
        if (poi != null && poi.id != 0 && (MapNaviState.getState() & 0x20L) > 0L) {
            // a route is already shown: nothing is recorded
        } else if (poi != null && poi.id != 0 && (MapNaviState.getState() & 0x20000L) > 0L) {
            int idx = routeMapState.getTripIndex();
            // The trip index from the controller must be a valid index into AppState.historyList.
            RouteInfo route = AppState.historyList.get(idx);
            if (null == route || null == route.getPoints()) {
                return;
            }
            Vector<PoiBase> stopList = route.getStops();
            if (null == stopList) {
                return;
            }
            PoiBase stopPoi = null;
            for (int i = 0; i < stopList.size(); i++) {
                if (stopList.get(i).id == poi.id) {
                    stopPoi = stopList.get(i);
                    break;
                }
            }
        } else if (poi != null && (MapNaviState.getState() & 0x200L) > 0L) {
            Vector<Object> routeStackCopy = NaviManager.getInstance().getMapController().getRouteStackCopy();
            if (null == routeStackCopy) {
                return;
            }
            BusSegment busLines[] = NaviManager.getInstance().getMapController().getBusLines();
            // True when no bus segments exist or none of the first, second, second-to-last and
            // last segments has a type equal to the POI id; only then is the route stack scanned
            // for a RouteInfo whose mode or sort index matches.
            if ((null == busLines || busLines.length == 0 ||
                    (busLines[0] == null || busLines[0].type != poi.id) &&
                    (busLines.length < 2 || busLines[1] == null || busLines[1].type != poi.id) &&
                    (busLines.length < 2 || busLines[busLines.length - 2] == null
                            || busLines[busLines.length - 2].type != poi.id)) &&
                    (busLines == null || busLines.length == 0 ||
                            busLines[busLines.length - 1] == null ||
                            busLines[busLines.length - 1].type != poi.id)) {
                for (int i = 0; i < routeStackCopy.size(); i++) {
                    if (routeStackCopy.get(i) instanceof RouteInfo) {
                        RouteInfo route = (RouteInfo) routeStackCopy.get(i);
                        if (route.getTransportMode() == poi.id || route.getSortIndex() == poi.id) {
                            return;
                        }
                    } else if (routeStackCopy.get(i) instanceof WalkSegment) {
                    }
                }
            }
        } else {
            sInstance.m_App.addPoiRecord(poi, false);
        }

    }

    /**
     * Registration flag, timer and task for the route-locating receiver, kept apart from the chat
     * request's fields so both can run side by side.
     */
    private boolean mGpsReceiverRegistered = false;
    private Timer mGpsTimer = null;
    private TimerTask mGpsTimerTask = null;

    /**
     * Receives route fixes requested by requestGpsOrNetLocation and passes each to
     * onLocationReceived or startNaviFromLocation.
     */
    private BroadcastReceiver mGpsReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }

            // With bit 0x10 in mRouteMode only "gps_loc" passes, e.g. mRouteMode 16 & 0x10 = 16
            // rejects "cur_loc"; with mRouteMode 1 both actions pass the next check.
            if ((mRouteMode & 0x10) > 0
                    && !intent.getAction().equals("gps_loc")) {
                return;
            }

            if (!(intent.getAction().equals("cur_loc") ||
                    intent.getAction().equals("gps_loc"))) {
                return;
            }

            // Timers are cancelled before the dialogs go so a pending timeout cannot follow a
            // successful fix.
            if (null != mGpsTimerTask) {
                mGpsTimerTask.cancel();
                mGpsTimerTask = null;
            }
            if (null != mGpsTimer) {
                mGpsTimer.cancel();
                mGpsTimer = null;
            }

            removeDialog(DIALOG_LOCATING_WAIT);
            removeDialog(DIALOG_LOCATING);
            toggleWakeLock(false);

            Location loc = (Location) intent.getParcelableExtra("curloc");
            // A broadcast fix for a route from prepareRoute goes to startNaviFromLocation. A fix
            // that planRoute waits for goes to onLocationReceived, like a recent fix found
            // immediately by requestGpsOrNetLocation.
            if (mNeedRoute && (mRouteMode & 0x10) == 0) {
                onLocationReceived(loc);
            } else {
                startNaviFromLocation(loc);
            }
            // Unregistering after the first accepted fix limits each registration to one fix.
            if (mGpsReceiverRegistered) {
                LocalBroadcastManager.getInstance(Chat_MainActivity.this).unregisterReceiver(mGpsReceiver);
                mGpsReceiverRegistered = false;
            }
        }
    };


    // -----------使用当前位置------------
    private void requestGpsOrNetLocation(boolean useGps) {
        // Without a location service nothing happens: no dialog, receiver or timer.
        if (((EnaviAplication) sInstance.getApplication()).getLocationService() != null) {
            Location loc = ((EnaviAplication) sInstance.getApplication()).getRecentLocation();
            // && binds before ||, so a recent fix is used when GPS is not required, or when it is
            // and the fix came from "gps"; it goes straight to onLocationReceived without a
            // dialog.
            if (null != loc && (useGps && loc.getProvider().equals("gps") || !useGps)) {
                onLocationReceived(loc);
            } else {
                IntentFilter filter = new IntentFilter();
                // Both "gps_loc" and "cur_loc" are registered for GPS requests; mGpsReceiver's
                // mode check then filters them.
                if (useGps) {
                    filter.addAction("gps_loc");
                }
                filter.addAction("cur_loc");
                // An already registered receiver keeps its earlier filter, so a later call's
                // different action set is not applied.
                if (!mGpsReceiverRegistered) {

                    LocalBroadcastManager.getInstance(Chat_MainActivity.this).registerReceiver(mGpsReceiver, filter);

                    mGpsReceiverRegistered = true;
                }
                // The network location service is started only when GPS is not required.
                if (!useGps) {
                    ((EnaviAplication) sInstance.getApplication()).startCnetLocationService();
                }
                long[] times = {30, 60, 120, 180};
                if (mGpsTimer != null) {
                    mGpsTimer.cancel();
                    mGpsTimer = null;
                }
                mGpsTimer = new Timer();

                // GPS requests show the outdoor-hint dialog, others the plain locating dialog,
                // each rebuilt so its wake lock is acquired again.
                if (useGps) {

                    removeDialog(DIALOG_LOCATING_WAIT);
                    showDialog(DIALOG_LOCATING_WAIT);
                } else {

                    removeDialog(DIALOG_LOCATING);
                    showDialog(DIALOG_LOCATING);
                }
                // The timeout uses the same int setting 26 index into the 30/60/120/180-second
                // table as requestLocation.
                int index = 0;
                if (NaviManager.getInstance().getMapActivity().m_App.getIntSettings()
                        .containsKey(26)) {
                    index = (Integer) NaviManager.getInstance().getMapActivity().m_App.getIntSettings()
                            .get(26);
                }
                // On timeout the receiver is unregistered from the Timer thread and message 1 is
                // posted, replacing any queued one.
                mGpsTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (mGpsReceiverRegistered) {
                            LocalBroadcastManager.getInstance(Chat_MainActivity.this).unregisterReceiver(mGpsReceiver);
                            mGpsReceiverRegistered = false;
                        }
                        mTimeoutHandler.removeMessages(1);
                        mTimeoutHandler.sendEmptyMessage(1);
                    }
                }, times[index] * 1000);
            }
        }
    }

    /**
     * Case 0 replaces the chat locating dialog with its timeout dialog, case 1 the route's locating
     * dialogs with theirs. The dialog calls go through runOnUiThread because they must run on the
     * UI thread.
     */
    private class TimeoutMessageHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            // Because dispatchMessage is overridden instead of handleMessage, a posted Runnable
            // would not be run; only the what values below have an effect.
            switch (msg.what) {
                case 0:
                    sInstance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_LOCATING_CHAT);
                            toggleWakeLock(false);
                            removeDialog(DIALOG_LOCATE_TIMEOUT_CHAT);
                            showDialog(DIALOG_LOCATE_TIMEOUT_CHAT);
                        }
                    });
                    break;
                case 1:
                    sInstance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_LOCATING);
                            removeDialog(DIALOG_LOCATING_WAIT);
                            toggleWakeLock(false);
                            removeDialog(DIALOG_LOCATE_TIMEOUT);
                            showDialog(DIALOG_LOCATE_TIMEOUT);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    //----------------超时Handle
    private Handler mTimeoutHandler = new TimeoutMessageHandler();
    private final int mModeNone;
    private final int mModeOne;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // The chat controller handles all permission results; nothing is decided here.
        NaviManager.getInstance().getChatController().dispatchPermissionResult(requestCode, permissions, grantResults);
    }

}
