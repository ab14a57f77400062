/*
 * Builds the map screen's dialogs: createDialog maps each id to a builder, and a few helpers build
 * or show dialogs directly. Static fields carry state between them: the layer panel reloads its
 * 3D, satellite, traffic and collection flags from the map on each build and its items flip them;
 * the route preview keeps its list, distance text and tab views for Rest and routeStates;
 * skipDisclaimer backs the disclaimer checkboxes. Actions go through the NaviManager singleton,
 * and panel clicks are reported as ZoneKey objects submitted to ReportExecutor, plus NetStat
 * events while stats are enabled. Building a dialog again replaces the stored references.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellerex.network.stat.NetStat;
import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.tools.BitmapUtils;
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.base.FeatureFlags;
import com.evleria.base.map.MapActivity;
import com.evleria.base.map.RouteMapState;
import com.evleria.base.map.MapNaviState;
import com.evleria.base.map.NaviDirRes;
import com.evleria.base.map.panels.MapPanelSimpNaviView;
import com.evleria.dynamiclayer.LayerManager;
import com.evleria.dlg.DialogManager;
import com.evleria.enavi.Act.AroundActivity;
import com.evleria.enavi.Act.Lz_ImsiActivity;
import com.evleria.enavi.Act.MainPage;
import com.evleria.enavi.Act.NaviSearch;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.NaviEngineDialog;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.pubobj.PoiInDb;
import com.evleria.pubobj.PoiBase;
import com.evleria.sinaAPI.ShareHelper;
import com.evleria.tools.DeviceInfo2;
import com.evleria.trfReport.UploadView;
import com.evleria.tts.TTSListActivity;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.BaseDialog;
import com.evleria.widget.CustomToast;
import com.evleria.widget.VersionAdapter;
import com.evleria.widget.MenuEntry;
import com.evleria.widget.MenuItemAdapter;
import com.evleria.widget.PaddingFixer;
import com.evleria.widget.RouteItem;
import com.evleria.widget.RouteItemAdapter;
import com.evleria.widget.RoutePoiBase;
import com.evleria.widget.SingleGearLoadingDialog;
import com.evleria.weibo.WeiboDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MapDialogs {
    static LinearLayout layoutTop;
    static LinearLayout layoutBottom;
    static LinearLayout layoutLeft;
    static LinearLayout layoutRight;
    static LinearLayout layoutCenter;
    static LinearLayout layoutHeader;
    static LinearLayout layoutFooter;
    static LinearLayout layoutMain;
    static TextView titleView;
    static TextView subtitleView;
    static TextView messageView;
    static TextView hintView;
    /**
     * Set by showViewDialog; holds the latest dialog it built.
     */
    public static CustomAlertDialog viewDialog;
    /**
     * Taps on the first row of the version list; the scheduler sets it back to 0 two seconds after
     * the first tap of a round.
     */
    private static int clickCount;
    /**
     * Route preview dialog built by getRouteResult; its row clicks and its cancel listener remove
     * this id.
     */
    public static final int DIALOG_ID_256 = 0x100;
    private static CheckBox noRemindCheckBox;
    /**
     * Sent to the map activity's handler by every exit of the GPS prompt.
     */
    public static final int MSG_DIALOG_DISMISS = 0x101;
    public static final int MSG_DIALOG_CANCEL = 0x103;
    public static final int DIALOG_NAV_OPTIONS = 0x12e;
    public static final int DIALOG_DETAIL = 0x12d;
    public static final int DIALOG_COPYRIGHT = 0x133;
    public static final int DIALOG_VERSION = 0x134;
    public static final int DIALOG_TERMS = 0x135;
    public static final int DIALOG_TERMS_FULL = 0x137;
    public static final int DIALOG_MAP_PANEL = 0x138;
    public static final int DIALOG_RESUME_ROUTE = 0x139;
    public static final int DIALOG_END_MISSING = 0x13a;
    public static final int DIALOG_UPLOAD = 0x13b;
    public static final int DIALOG_GPS_PROMPT = 0x13c;
    public static final int DIALOG_TTS_PROMPT = 0x13e;
    public static final int DIALOG_LAYER = 0x13f;
    /**
     * Exit dialog id; its choices either finish the activity or remove this id.
     */
    public static final int DIALOG_FLAG_EXIT = 0x800000;
    public static final int DIALOG_AGREEMENT = 0x140;
    public static final int DIALOG_SA_LAYER = 0x141;
    public static final int ICON_ROUTE_START = R.drawable.icon211;
    public static final int ICON_ROUTE_END = R.drawable.icon212;
    static int pendingRequestCode;
    static int pendingIndex;
    static int pendingFlag;
    /**
     * Single-thread timer created once in the static block; it only resets clickCount.
     */
    private static ScheduledExecutorService scheduler;
    /**
     * These four flags are flipped by the layer items and copied onto their selected state;
     * createLayerDialog reloads them from the map before the items are drawn.
     */
    private static boolean is3dEnabled;
    private static boolean isSatelliteEnabled;
    private static boolean isTrafficEnabled;
    public static boolean isCollectionShown;
    /**
     * Starts true in the static block, so each no-hint checkbox starts checked; both checkbox
     * listeners write it back.
     */
    public static boolean skipDisclaimer;
    /**
     * Replaced on every createDialog call with a handler bound to that activity; searchAlongRoute
     * hands it to RouteSearchTask.
     */
    static SearchHandler searchHandler;
    /**
     * True while the dynamic layer item is hidden; every layer panel report sends it as value 1,
     * else value 0.
     */
    private static boolean isDynamicLayerHidden;
    /**
     * Latest layer panel; its item listeners cancel this field rather than a local, so a rebuild
     * redirects them to the newest dialog.
     */
    public static Dialog layerDialog;
    public static Dialog saLayerDialog;
    /**
     * Set by createMapPanelDialog and cleared when that dialog is cancelled; refreshSimpNaviView
     * checks it for null.
     */
    public static MapPanelSimpNaviView simpNaviView;
    /**
     * Set by createUploadDialog and cleared when that dialog is cancelled.
     */
    public static UploadView uploadView;
    public static SingleGearLoadingDialog loadingDialog;
    /**
     * Per search keyword, the last accepted location as an "x,y" integer string; see
     * shouldUpdatePosition.
     */
    private static HashMap<String, String> lastPositions;
    /**
     * Per keyword search count; shouldUpdatePosition only reads it and needs an entry for each
     * keyword it has stored a position for.
     */
    public static HashMap<String, Integer> searchCounts;

    /**
     * Returns null for a null activity or an id with no case. A new SearchHandler is created
     * before the switch for every id, so along-route results go to the activity that built the
     * latest dialog. DIALOG_TERMS and DIALOG_TERMS_FULL share createTermsDialog, which picks its
     * form from the id.
     */
    public static Dialog createDialog(final Activity activity, final int id) {
        Dialog dialog = null;
        if (activity == null) {
            return dialog;
        }
        searchHandler = new SearchHandler(activity);
        switch (id) {
            case DIALOG_ID_256: {
                dialog = getRouteResult(activity);
                break;
            }
            case DIALOG_DETAIL: {
                dialog = createDetailDialog(activity);
                break;
            }
            case DIALOG_NAV_OPTIONS: {
                dialog = createNaviOptionDialog(activity);
                break;
            }
            case DIALOG_COPYRIGHT: {
                dialog = createCopyrightDialog(activity);
                break;
            }
            case DIALOG_VERSION: {
                dialog = createVersionDialog(activity);
                break;
            }
            case DIALOG_TERMS: {
                dialog = createTermsDialog(activity, DIALOG_TERMS);
                break;
            }
            case DIALOG_TERMS_FULL: {
                dialog = createTermsDialog(activity, DIALOG_TERMS_FULL);
                break;
            }
            case DIALOG_MAP_PANEL: {
                dialog = createMapPanelDialog(activity);
                break;
            }
            case DIALOG_RESUME_ROUTE: {
                dialog = createResumeDialog(activity);
                break;
            }
            case DIALOG_END_MISSING: {
                dialog = createEndPointMissingDialog(activity);
                break;
            }
            case DIALOG_UPLOAD: {
                dialog = createUploadDialog(activity);
                break;
            }
            case DIALOG_GPS_PROMPT: {
                dialog = createGpsPromptDialog(activity);
                break;
            }
            case DIALOG_TTS_PROMPT: {
                dialog = createTtsPromptDialog(activity);
                break;
            }
            case DIALOG_LAYER: {
                dialog = createLayerDialog(activity);
                break;
            }
            case DIALOG_FLAG_EXIT: {
                dialog = createExitDialog(activity);
                break;
            }
            case DIALOG_AGREEMENT: {
                dialog = createAgreementDialog(activity, DIALOG_AGREEMENT);
                break;
            }
            case DIALOG_SA_LAYER: {
                dialog = createSaLayerDialog(activity);
                break;
            }
        }
        return dialog;
    }

    /**
     * Builds the right-side layer panel with 3D, satellite, collection, dynamic layer, share and
     * clear items. layerDialog is replaced before the check below, but null is returned when the
     * map activity or its panels are missing. Placement depends on orientation and on whether the
     * navigation info or plan detail panel is visible, and the toggle states are read from the map
     * on each build.
     */
    public static Dialog createLayerDialog(final Activity activity) {
        layerDialog = new Dialog(activity, R.style.Dialog_Fullscreen_transparent_1);
        final MapActivity mapAct = NaviManager.getInstance().getMapActivity();
        final RouteMapState mapController = NaviManager.getInstance().getMapController();
        Dialog dialog = null;
        if (mapAct != null && mapAct.mapPanels != null) {
            CustomToast.makeText(activity, "\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528", Toast.LENGTH_LONG);
            LinearLayout dialogView = new LinearLayout(activity);
            dialogView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            dialogView.setGravity(Gravity.RIGHT);
            FrameLayout layout = null;
            // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE; the _land layout is used only
            // when state bit 0x200 is also set, otherwise the plain layout is used even in
            // landscape.
            final int config = activity.getResources().getConfiguration().orientation;
            int noScene = 0;
            if (config == 2 && (MapNaviState.getState() & 0x200L) > 0L) {
                noScene = 1;
            }
            if (noScene != 0) {
                layout = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.map_panel_layer_land, null);
            } else {
                layout = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.map_panel_layer, null);
            }
            final ImageButton closeBtn = (ImageButton) layout.findViewById(R.id.ib_frame_layer);
            final LinearLayout frameLayout = (LinearLayout) layout.findViewById(R.id.ib_frame_layout);
            final TextView item3d = (TextView) layout.findViewById(R.id.tv_3d);
            final TextView itemSatellite = (TextView) layout.findViewById(R.id.tv_statellitemap);
            final TextView itemCollection = (TextView) layout.findViewById(R.id.tv_collection);
            final TextView itemLayer = (TextView) layout.findViewById(R.id.tv_dynamiclayer);
            final ImageView layerSplit = (ImageView) layout.findViewById(R.id.splitline_dynamiclayer);
            // The dynamic layer item shows only when neither the plan detail panel nor the
            // navigation info panel is visible; isDynamicLayerHidden records the result for every
            // report below.
            if ((mapAct.mapPanels.getPlanDetailPanel() == null || mapAct.mapPanels.getPlanDetailPanel().getVisibility() != View.VISIBLE) && (mapAct.mapPanels.getNaviInfoPanel() == null || mapAct.mapPanels.getNaviInfoPanel().getVisibility() != View.VISIBLE)) {
                itemLayer.setVisibility(View.VISIBLE);
                layerSplit.setVisibility(View.VISIBLE);
                isDynamicLayerHidden = false;
            } else {
                itemLayer.setVisibility(View.GONE);
                isDynamicLayerHidden = true;
            }

            // Building the panel is reported as event (1, 5) with label {"value":1} when the
            // dynamic layer is hidden, {"value":0} otherwise. If put throws, the key is submitted
            // without a label.
            ZoneKey logData = new ZoneKey(1, 5);
            JSONObject jsonEventData = new JSONObject();
            try {
                if (isDynamicLayerHidden) {
                    jsonEventData.put("value", 1);
                } else {
                    jsonEventData.put("value", 0);
                }
                logData.setLabel(jsonEventData.toString());
            } catch (JSONException e) {

            }
            ReportExecutor.getInstance().submit(logData);

            // The close button shows the pressed layer image with no background.
            closeBtn.setBackgroundDrawable(null);
            closeBtn.setImageResource(R.drawable.ui_map_panel_llayer_p);
            final ImageView splitLine = (ImageView) layout.findViewById(R.id.splitline_dynamiclayer);
            final TextView itemShareMap = (TextView) layout.findViewById(R.id.tv_sharemap);
            final TextView itemResumeMap = (TextView) layout.findViewById(R.id.tv_clearmap);
            final DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            // The shorter screen side, so in landscape the panel is as wide as in portrait; e.g.
            // 1280x720 gives 720.
            int widthPixels = dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels;
            // 10dp in pixels, kept as a float for the multiples below; at density 1.5 it is 15.0
            // and margin is 15.
            float marginDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, activity.getResources().getDisplayMetrics());
            int margin = (int) marginDp;
            // top is the margin plus the search bar background height, the first row of controls
            // the panel has to clear.
            int top = margin + EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_map_topsearch_bg2).getIntrinsicHeight();
            int navigationButtonHeight = activity.getResources().getDrawable(R.drawable.ui_routebook_navistart).getIntrinsicHeight();
            int routepreviewsSpace = BitmapUtils.dipToPx(activity, 16.0f);
            int routeStartEndButtonHeight = activity.getResources().getDrawable(R.drawable.ui_route_start_x).getIntrinsicHeight();
            int layerHeight = activity.getResources().getDrawable(R.drawable.ui_map_panel_llayer_p).getIntrinsicHeight();
            LinearLayout.LayoutParams layoutParams = null;
            int bottomMargin = margin;
            int rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, activity.getResources().getDisplayMetrics());
            // Landscape. With navigation info, full width below the start/end button, 16dp and
            // five margins. With plan detail, shorter-side width shifted right by (w-h)/2*2
            // (1280x720 gives 560, and 1281x720 also 560 from integer division), with a right
            // margin of three margins plus two layer buttons. Otherwise shorter-side width below
            // top plus one margin.
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (mapAct != null && mapAct.mapPanels != null) {
                    if (mapAct.mapPanels.getNaviInfoPanel() != null && mapAct.mapPanels.getNaviInfoPanel().getVisibility() == View.VISIBLE) {
                        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(0, top + routeStartEndButtonHeight + routepreviewsSpace + (int) (5.0f * marginDp), 0, bottomMargin);
                    } else if (mapAct.mapPanels.getPlanDetailPanel() != null && mapAct.mapPanels.getPlanDetailPanel().getVisibility() == View.VISIBLE) {
                        int leftMargin = (dm.widthPixels - dm.heightPixels) / 2 * 2;
                        layoutParams = new LinearLayout.LayoutParams(widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(leftMargin, top + margin, margin * 3 + 2 * layerHeight, bottomMargin);
                        rightMargin = 0;
                    } else {
                        int topMargin = margin + top;
                        layoutParams = new LinearLayout.LayoutParams(widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(0, topMargin, 0, bottomMargin);
                    }
                }
            } else if (mapAct != null && mapAct.mapPanels != null) {
                if (mapAct.mapPanels.getNaviInfoPanel() != null && mapAct.mapPanels.getNaviInfoPanel().getVisibility() == View.VISIBLE) {
                    layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, top + navigationButtonHeight + routepreviewsSpace + (int) (6.0f * marginDp), 0, 0);
                } else if (mapAct.mapPanels.getPlanDetailPanel() != null && mapAct.mapPanels.getPlanDetailPanel().getVisibility() == View.VISIBLE) {
                    layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, top + routepreviewsSpace, 0, 0);
                } else {
                    int topMargin = margin + top + (int) (activity.getResources().getDrawable(R.drawable.ui_map_menu_panel_autoinfo).getIntrinsicHeight() + marginDp);
                    layoutParams = new LinearLayout.LayoutParams(widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, topMargin, 0, 0);
                }
            }
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0f, activity.getResources().getDisplayMetrics());
            // Right padding is 10dp except in the landscape plan detail case, where rightMargin is
            // 0 and the layout's own right margin covers three margins plus two layer buttons.
            frameLayout.setPadding(0, 0, rightMargin, 0);
            LinearLayout.LayoutParams closeBtnlayoutParams = (LinearLayout.LayoutParams) closeBtn.getLayoutParams();
            closeBtnlayoutParams.setMargins(0, 0, 0, 0);
            dialogView.addView(layout, layoutParams);
            // A tilt of 90 is the flat view the 3D item sets when turned off; any other tilt
            // counts as 3D.
            if (90.0F != NaviManager.getInstance().getMap().getController().getTilt()) {
                is3dEnabled = true;
            } else {
                is3dEnabled = false;
            }
            // Satellite state follows whether the map draws tiles.
            if (NaviManager.getInstance().getMap().isShowTiles()) {
                isSatelliteEnabled = true;
            } else {
                isSatelliteEnabled = false;
            }
            // pendingUpdate is set to the inverse of the traffic state; isTrafficEnabled is then
            // true only when traffic is on and isPendingUpdate() reads false.
            if (NaviManager.getInstance().getMap().getTrafInfoStat()) {
                NaviManager.getInstance().setPendingUpdate(false);
            } else {
                NaviManager.getInstance().setPendingUpdate(true);
            }
            if (NaviManager.getInstance().getMap().getTrafInfoStat()) {
                if (NaviManager.getInstance().isPendingUpdate()) {
                    isTrafficEnabled = false;
                } else {
                    isTrafficEnabled = true;
                }
            } else {
                isTrafficEnabled = false;
            }
            // The collection counts as shown while POI group 1 holds at least one item.
            if (mapController.getPoiGroup(1) != null && mapController.getPoiGroup(1).size() > 0) {
                isCollectionShown = true;
            } else {
                isCollectionShown = false;
            }
            // The selected state of the three toggle items is set from the flags just read.
            updateThreeDState(item3d);
            updateSatelliteState(itemSatellite);
            updateCollectionState(itemCollection);
            // Tapping the panel, the area around it or the close button cancels the dialog.
            layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    layerDialog.cancel();
                }
            });
            dialogView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    layerDialog.cancel();
                }
            });
            closeBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    layerDialog.cancel();
                }
            });
            item3d.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Item reports share event (1, 6) and differ by index: 0 here, 2 collection, 3
                    // dynamic layer, 4 share, 5 clear. The satellite item sends no ZoneKey, only a
                    // NetStat event.
                    ZoneKey report = new ZoneKey(1, 6);
                    JSONObject value = new JSONObject();
                    try {
                        if (isDynamicLayerHidden) {
                            value.put("value", 1);
                        } else {
                            value.put("value", 0);
                        }
                        value.put("index", 0);
                        report.setLabel(value.toString());
                    } catch (JSONException e) {
                    }
                    ReportExecutor.getInstance().submit(report);
                    // The flag flips first so the item shows the new state before the map changes.
                    is3dEnabled = !is3dEnabled;
                    updateThreeDState(item3d);
                    // Turning 3D on sets navigation mode off on the HelloMap controller, restores
                    // the default tilt and sends panel message 4194304 (0x400000); turning it off
                    // sets the flat tilt of 90.
                    if (is3dEnabled) {

                        if (FeatureFlags.getStatEnabled()) {
                            NetStat.onEvent("0070021003", "\u56fe\u5c423d", "3d");
                        }
                        MapNaviState.getState();
                        HelloMap.getInstance().getController().setNaviMode(false);
                        NaviManager.getInstance().getMap().getController().setTilt(NaviManager.getInstance().getMap().getController().getDefaultBits());
                        mapAct.sendPanelMessage(4194304);
                    } else {
                        if (FeatureFlags.getStatEnabled()) {
                            NetStat.onEvent("0070021003", "\u56fe\u5c423d", "2d");
                        }
                        NaviManager.getInstance().getMap().getController().setTilt(90.0F);
                    }
                    // postInvalidate schedules a redraw of the map after the tilt change; the
                    // panel then closes.
                    NaviManager.getInstance().getMap().postInvalidate();
                    layerDialog.cancel();
                }
            });
            itemSatellite.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (FeatureFlags.getStatEnabled()) {
                        NetStat.onEvent("0070021005", "\u56fe\u5c42\u536b\u661f\u56fe", null);
                    }
                    isSatelliteEnabled = !isSatelliteEnabled;
                    updateSatelliteState(itemSatellite);
                    // For version string "201", turning satellite on goes through the fee
                    // manager's order query with request 8207 instead of showing tiles here,
                    // although the flag and item are already switched. Otherwise tiles are shown
                    // and the scale rule text turns white; turning off restores the default text
                    // color.
                    if (isSatelliteEnabled) {
                        if (FeatureFlags.getVersionString().equals("201")) {
                            NaviManager.getInstance().getFeeManager().setHandler(NaviManager.getInstance().getMapActivity().getMapHandler());
                            NaviManager.getInstance().getFeeManager().queryOrderIfEnabled((Context) activity, 8207);
                        } else {
                            NaviManager.getInstance().getMap().setShowTiles(true);
                            if (NaviManager.getInstance().getMapActivity() != null && NaviManager.getInstance().getMapActivity().mapPanels != null && NaviManager.getInstance().getMapActivity().mapPanels.getMapRule() != null) {
                                NaviManager.getInstance().getMapActivity().mapPanels.getMapRule().setRuleTextColor(mapAct.getResources().getColor(R.color.white));
                            }
                        }
                    } else {
                        NaviManager.getInstance().getMap().setShowTiles(false);
                        if (NaviManager.getInstance().getMapActivity() != null && NaviManager.getInstance().getMapActivity().mapPanels != null && NaviManager.getInstance().getMapActivity().mapPanels.getMapRule() != null) {
                            NaviManager.getInstance().getMapActivity().mapPanels.getMapRule().setRuleTextColor(mapAct.getResources().getColor(R.color.defaulttextcolor));
                        }
                    }
                    layerDialog.cancel();
                }
            });
            itemCollection.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (FeatureFlags.getStatEnabled()) {
                        NetStat.onEvent("0070021006", "\u56fe\u5c42\u6536\u85cf\u5939", null);
                    }
                    ZoneKey report = new ZoneKey(1, 6);
                    JSONObject value = new JSONObject();
                    try {
                        if (isDynamicLayerHidden) {
                            value.put("value", 1);
                        } else {
                            value.put("value", 0);
                        }
                        value.put("index", 2);
                        report.setLabel(value.toString());
                    } catch (JSONException e) {
                    }
                    ReportExecutor.getInstance().submit(report);
                    // When turning on with an empty collection, a toast is shown and the method
                    // returns before updateCollectionState runs.
                    isCollectionShown = !isCollectionShown;
                    if (isCollectionShown) {
                        EnaviAplication aplication = (EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext();
                        ArrayList<PoiBase> poiList = new ArrayList<PoiBase>();
                        if (aplication.loadCollections().size() == 0) {
                            CustomToast.makeText(NaviManager.getInstance().getMapActivity(), "\u6536\u85cf\u5939\u4e3a\u7a7a\uff01", Toast.LENGTH_SHORT).show();
                            layerDialog.cancel();
                            return;
                        }
                        // Collected POIs are added last to first, so stored [A, B, C] reaches the
                        // map as [C, B, A].
                        for (int i = aplication.loadCollections().size() - 1; i >= 0; --i) {
                            poiList.add(((PoiInDb) aplication.loadCollections().get(i)).poi);
                        }
                        // Flag 1 and group key 1 use the same number createLayerDialog checks with
                        // getPoiGroup(1).
                        mapController.addFlags(1);
                        mapController.setGroupKey(1);
                        mapController.storePois(poiList, -1);
                        mapController.selectPoiInGroup(-1, 1);
                        // State bit 0x10000 is added only when missing; hiding the collection
                        // clears it again only when no route flags remain.
                        if (0L == (MapNaviState.getState() & 0x10000L)) {
                            MapNaviState.setState(MapNaviState.mState | 0x10000L);
                        }
                        NaviManager.getInstance().getMapInfo().showSearchPois(0);
                        mapAct.sendPanelMessage(5);
                        // loadCollections is read once more; panel message 8 for an empty list, 9
                        // otherwise.
                        if (aplication.loadCollections().size() == 0) {
                            mapAct.sendPanelMessage(8);
                        } else {
                            mapAct.sendPanelMessage(9);
                        }
                        // set the collection bit in the pending flags
                        MapActivity p1 = mapAct;
                        long pendingFlags = p1.getPendingFlags();
                        // Clearing and then OR-ing always leaves 0x10000 set with other bits
                        // unchanged; e.g. 0x10003 and 0x00003 both become 0x10003.
                        if ((pendingFlags & 0x10000L) > 0L) {
                            pendingFlags &= ~0x10000L;
                        }
                        p1.setPendingFlags(pendingFlags |= 0x10000L);
                        // The saved flags follow the controller's current flags, now including
                        // group 1.
                        mapAct.setSavedFlags(NaviManager.getInstance().getMapController().getFlags());
                        NaviManager.getInstance().getMapActivity().markNotRecovered();
                        NaviManager.getInstance().getMap().postInvalidate();
                        isCollectionShown = true;
                    } else {
                        // Hiding removes overlay group 1 and controller flag 1; state bit 65536
                        // (0x10000) is cleared only when RouteMapState.getFlags() is 0 afterwards.
                        NaviManager.getInstance().getMapInfo().hidePoiOverlay(1);
                        mapController.removeFlags(1);
                        if (RouteMapState.getFlags() == 0 && 0L < (MapNaviState.getState() & 0x10000L)) {
                            MapNaviState.clearState(65536L);
                        }
                        mapAct.sendPanelMessage(5);
                        // clear the collection bit in the pending flags
                        MapActivity p2 = mapAct;
                        long pendingFlags = p2.getPendingFlags();
                        if ((pendingFlags & 0x10000L) > 0L) {
                            pendingFlags &= ~0x10000L;
                        }
                        // The bit is cleared and other bits kept; e.g. 0x10003 becomes 0x00003.
                        p2.setPendingFlags(pendingFlags);
                        mapAct.setSavedFlags(NaviManager.getInstance().getMapController().getFlags());
                        isCollectionShown = false;
                        NaviManager.getInstance().getMap().postInvalidate();
                    }
                    updateCollectionState(itemCollection);
                    layerDialog.cancel();
                }
            });
            // The panel is cancelled first, and the special-topic web dialog opens only when this
            // activity is a MapActivity, using NaviManager's map activity.
            if (null != itemLayer) {
                itemLayer.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ZoneKey report = new ZoneKey(1, 6);
                        JSONObject value = new JSONObject();
                        try {
                            if (isDynamicLayerHidden) {
                                value.put("value", 1);
                            } else {
                                value.put("value", 0);
                            }
                            value.put("index", 3);
                            report.setLabel(value.toString());
                        } catch (JSONException e) {
                        }
                        ReportExecutor.getInstance().submit(report);
                        layerDialog.cancel();
                        if (null != activity && activity instanceof MapActivity) {
                            NaviManager.getInstance().getSpecialtopicMgr().getSpeciltopicWebDlg(NaviManager.getInstance().getMapActivity());
                        }
                    }
                });
            }
            itemShareMap.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (FeatureFlags.getStatEnabled()) {
                        NetStat.onEvent("0070021007", "\u56fe\u5c42\u5206\u4eab", null);
                    }
                    ZoneKey report = new ZoneKey(1, 6);
                    JSONObject value = new JSONObject();
                    try {
                        if (isDynamicLayerHidden) {
                            value.put("value", 1);
                        } else {
                            value.put("value", 0);
                        }
                        value.put("index", 4);
                        report.setLabel(value.toString());
                    } catch (JSONException e) {
                    }
                    ReportExecutor.getInstance().submit(report);
                    // The background bitmap covers the screen minus the status bar; e.g. 720x1280
                    // with a 50px bar gives 720x1230.
                    int dpiWidth = activity.getResources().getDisplayMetrics().widthPixels;
                    int dpiHeight = activity.getResources().getDisplayMetrics().heightPixels - DeviceInfo2.getStatusBarHeight(activity);
                    final Bitmap backgroundBitmap2 = Bitmap.createBitmap(dpiWidth, dpiHeight, Bitmap.Config.ARGB_8888);
                    // new Handler() binds to the looper of the thread running this click; message
                    // 1 is ignored once the activity is finishing.
                    final Handler handler = new Handler() {
                        public void handleMessage(Message msg) {
                            if (activity != null && !activity.isFinishing()) {
                                switch (msg.what) {
                                    case 1: {
                                        System.out.println("Got the bitmap");
                                        NaviManager.getInstance().getMap().invalidate();
                                        Bitmap bitmap = null;
                                        try {
                                            // mergeBitmaps draws a capture of the panels' root
                                            // layout over the background bitmap and recycles both,
                                            // so only the merged result is used after this.
                                            bitmap = mergeBitmaps(backgroundBitmap2, captureView(NaviManager.getInstance().getMapActivity().mapPanels.rootLayout));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // One of two share texts is chosen at random and put after
                                        // the fixed #-delimited prefix.
                                        ShareHelper.setShareText("#\u5929\u7ffc\u5bfc\u822a#" + (new Random().nextBoolean() ? "\u5929\u7ffc\u5bfc\u822a\uff0c\u7ec4\u7fa4\u51fa\u884c\uff0c\u4e00\u8def\u968f\u884c" : "\u5929\u7ffc\u5bfc\u822a\uff0c\u7ffc\u89e6\u5373\u53d1"));
                                        // The share dialog appears only when shareBitmap returns true.
                                        // The merged bitmap is recycled afterwards in both cases.
                                        if (ShareHelper.saveShareImage(bitmap, activity)) {
                                            activity.showDialog(WeiboDialog.DIALOG_SHARE_TYPE_CHOISE);
                                        }
                                        if (bitmap != null) {
                                            bitmap.recycle();
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    };
                    // Message 1 targets the handler above and carries the empty bitmap; it is
                    // passed to the map's handleMessage rather than sent, and case 1 above merges
                    // that same bitmap object.
                    Message message = handler.obtainMessage(1);
                    message.obj = backgroundBitmap2;
                    NaviManager.getInstance().getMap().handleMessage(message);
                    // dismiss rather than cancel, so the dialog's cancel listener does not run.
                    layerDialog.dismiss();
                }
            });
            itemResumeMap.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (FeatureFlags.getStatEnabled()) {
                        NetStat.onEvent("0070021008", "\u56fe\u5c42\u6e05\u7a7a", null);
                    }
                    ZoneKey report = new ZoneKey(1, 6);
                    JSONObject value = new JSONObject();
                    try {
                        if (isDynamicLayerHidden) {
                            value.put("value", 1);
                        } else {
                            value.put("value", 0);
                        }
                        value.put("index", 5);
                        report.setLabel(value.toString());
                    } catch (JSONException e) {
                    }
                    ReportExecutor.getInstance().submit(report);
                    // Clearing resets the map: activity stack, map contents and every POI overlay
                    // (-1), navigation data, stored destination and via points, traffic (with
                    // panel message 2097152, 0x200000) and satellite tiles, the layer flags,
                    // controller flags, last POI, state, GPS, view, rotation, voice and the layer
                    // manager.
                    ActivityStack.getInstance().reset();
                    NaviManager.getInstance().getMapInfo().clearMap();
                    NaviManager.getInstance().getMapActivity().resetState();
                    NaviManager.getInstance().getMapInfo().clearPoiOverlays(true, -1);
                    NaviManager.getInstance().getNaviInterface().VNInterfaceClearVNData();
                    EnaviAplication enaviApp = (EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext();
                    enaviApp.clearDestPoint();
                    enaviApp.clearViaPoint();
                    if (NaviManager.getInstance().getMap().getTrafInfoStat()) {
                        NaviManager.getInstance().getMap().setTrafInfoStat(false);
                        mapAct.sendPanelMessage(2097152);
                    }
                    if (NaviManager.getInstance().getMap().isShowTiles()) {
                        NaviManager.getInstance().getMap().setShowTiles(false);
                    }
                    // The traffic, collection and satellite flags are reset and the satellite and
                    // collection items redrawn before the panel messages 3 and 8 are sent.
                    isTrafficEnabled = false;
                    isCollectionShown = false;
                    isSatelliteEnabled = false;
                    updateSatelliteState(itemSatellite);
                    updateCollectionState(itemCollection);
                    mapController.removeFlags(0);
                    mapAct.sendPanelMessage(3);
                    mapAct.sendPanelMessage(8);
                    NaviManager.getInstance().setLastPoi((PoiBase) null);
                    // The navigation state is set to 1 outright, dropping every other bit, and GPS
                    // use is turned off.
                    MapNaviState.setState(1L);
                    MapNaviState.disableGps();
                    NaviManager.getInstance().getMap().postInvalidate();
                    NaviManager.getInstance().getMap().resetView();
                    layerDialog.dismiss();
                    NaviManager.getInstance().getMap().getController().setRotation(0.0F);
                    FeatureFlags.setVoiceEnabled(false);
                    LayerManager.getInstance().onCleared();
                }
            });
            layerDialog.setContentView(dialogView);
            // Search and menu are consumed while the panel is open; back still cancels.
            layerDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU) {
                        return true;
                    }
                    return false;
                }
            });
            layerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                }
            });
            dialog = layerDialog;
        }
        return dialog;
    }

    /**
     * Builds the along-route search panel with gas station, parking and service area items.
     * saLayerDialog is replaced first, but null is returned without a map activity or panels. The
     * panel is positioned only when the plan detail panel is visible.
     */
    public static Dialog createSaLayerDialog(final Activity activity) {
        saLayerDialog = new Dialog(activity, R.style.Dialog_Fullscreen_transparent_1);
        final MapActivity mapAct = NaviManager.getInstance().getMapActivity();
        Dialog dialog = null;
        if (mapAct == null || mapAct.mapPanels == null) {
            return dialog;
        }
        LinearLayout dialogView = new LinearLayout(activity);
        dialogView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialogView.setGravity(Gravity.RIGHT);
        FrameLayout layout = null;
        layout = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.map_panel_sa_layer, null);
        final ImageButton closeBtn = (ImageButton) layout.findViewById(R.id.ib_frame_layer);
        final LinearLayout frameLayout = (LinearLayout) layout.findViewById(R.id.ib_frame_layout);
        final TextView itemGas = (TextView) layout.findViewById(R.id.tv_gasstation);
        final TextView itemPark = (TextView) layout.findViewById(R.id.tv_parking);
        final TextView itemSA = (TextView) layout.findViewById(R.id.tv_servicearea);
        final DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Shorter screen side, used as the landscape panel width.
        final int width = dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels;
        float top = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, activity.getResources().getDisplayMetrics());
        int rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0f, activity.getResources().getDisplayMetrics());
        int titleHeight = activity.getResources().getDrawable(R.drawable.ui_title).getIntrinsicHeight();
        int layerPanelHeight = activity.getResources().getDrawable(R.drawable.ui_map_panel_llayer).getIntrinsicHeight();
        int trafficHeight = activity.getResources().getDrawable(R.drawable.ui_map_panel_traffic).getIntrinsicHeight();
        // portraitTopMargin stacks the title, 16dp, the layer button, two 10dp gaps and the
        // traffic button; e.g. heights 60, 50 and 50 at density 1.5 give 60 + 24 + 50 + 30 + 50 =
        // 214. The cast comes before the doubling, so 13.3px counts as 26.
        int portraitTopMargin = titleHeight;
        int bottomMargin = BitmapUtils.dipToPx(activity, 16.0f);
        portraitTopMargin += bottomMargin;
        portraitTopMargin += layerPanelHeight;
        portraitTopMargin += (int) top * 2;
        portraitTopMargin += trafficHeight;
        LinearLayout.LayoutParams layoutParams = null;
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mapAct != null && mapAct.mapPanels != null && mapAct.mapPanels.getPlanDetailPanel() != null && mapAct.mapPanels.getPlanDetailPanel().getVisibility() == View.VISIBLE) {
                // Same shift as the layer panel, (w-h)/2*2, e.g. 560 for 1280x720, with the panel
                // below the title plus 10dp.
                int leftMargin = (dm.widthPixels - dm.heightPixels) / 2 * 2;
                layoutParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(leftMargin, titleHeight + (int) top, 0, (int) top);
            }

        } else if (mapAct != null && mapAct.mapPanels != null && mapAct.mapPanels.getPlanDetailPanel() != null && mapAct.mapPanels.getPlanDetailPanel().getVisibility() == View.VISIBLE) {
            // rightMargin here holds portraitTopMargin and is applied as the top margin.
            rightMargin = portraitTopMargin;
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, rightMargin, 0, 0);
        }

        closeBtn.setBackground(null);
        // The right padding uses the 10dp value held in top, not rightMargin.
        frameLayout.setPadding(0, 0, (int) top, 0);
        LinearLayout.LayoutParams closeBtnlayoutParams = (LinearLayout.LayoutParams) closeBtn.getLayoutParams();
        closeBtnlayoutParams.setMargins(0, 0, 0, 0);
        dialogView.addView(layout, layoutParams);
        saLayerDialog.setContentView(dialogView);
        // Touching outside the panel or pressing back cancels it.
        saLayerDialog.setCanceledOnTouchOutside(true);
        saLayerDialog.setCancelable(true);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saLayerDialog.cancel();
            }
        });
        // Each item cancels the panel, reports event (13, 1) with value 1, 2 or 3 and searches for
        // that same type number: 1 for the gas station item, 2 for parking, 3 for the service area
        // item.
        itemGas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saLayerDialog.cancel();
                ZoneKey report = new ZoneKey(13, 1);
                JSONObject value = new JSONObject();
                try {
                    value.put("value", 1);
                } catch (JSONException e) {
                }
                // setLabel sits outside the try, so the label is set even when put throws.
                report.setLabel(value.toString());
                ReportExecutor.getInstance().submit(report);
                searchAlongRoute(1, activity);
            }
        });
        itemPark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saLayerDialog.cancel();
                ZoneKey report = new ZoneKey(13, 1);
                JSONObject value = new JSONObject();
                try {
                    value.put("value", 2);
                } catch (JSONException e) {
                }
                report.setLabel(value.toString());
                ReportExecutor.getInstance().submit(report);
                searchAlongRoute(2, activity);
            }
        });
        itemSA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saLayerDialog.cancel();
                ZoneKey report = new ZoneKey(13, 1);
                JSONObject value = new JSONObject();
                try {
                    value.put("value", 3);
                } catch (JSONException e) {
                }
                report.setLabel(value.toString());
                ReportExecutor.getInstance().submit(report);
                searchAlongRoute(3, activity);
            }
        });
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saLayerDialog.cancel();
            }
        });
        dialogView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saLayerDialog.cancel();
            }
        });
        return saLayerDialog;

    }


    /**
     * The current route's link ids are the search key; null returns without searching. When route
     * layers are loaded and the controller's keyword matches, the answer comes from them: the type
     * is shown if any loaded point has it, otherwise typed POIs are cleared and a toast is shown.
     * Otherwise a RouteSearchTask runs, and searchHandler handles its message 1 the same way.
     */
    private static void searchAlongRoute(final int searchType, final Activity activity) {
        List<PointInfo> mSource = NaviManager.getInstance().getMapController().getRouteLayers();
        final String sKeyword = NaviManager.getInstance().getMapInfo().getLinkIds();
        if (sKeyword == null) {
            return;
        }
        if (mSource != null && mSource.size() > 0 && NaviManager.getInstance().getMapController().getSearchKeyword().equals(sKeyword)) {
            // results for this route are loaded already; look for the requested type among them
            boolean isInLayer = false;
            final Iterator<PointInfo> it = mSource.iterator();
            while (it.hasNext()) {
                if (it.next().getType() == searchType) {
                    isInLayer = true;
                    break;
                }
            }
            if (isInLayer) {
                NaviManager.getInstance().getMapInfo().showTypedPois(searchType);
            } else {
                NaviManager.getInstance().getMapInfo().clearTypedPois();
                Toast.makeText(activity, "\u672a\u641c\u7d22\u5230\u6cbf\u9014\u76f8\u5173\u5730\u70b9", Toast.LENGTH_SHORT).show();
            }
        } else {
            // A new cached thread pool is created for each search.
            ExecutorService executors = Executors.newCachedThreadPool();
            new RouteSearchTask(sKeyword, activity, searchHandler, searchType).executeOnExecutor(executors);
        }

    }

    /**
     * Each update*State helper copies one flag to the view's selected state.
     */
    private static void updateThreeDState(final TextView textView) {
        if (is3dEnabled) {
            textView.setSelected(true);
        } else {
            textView.setSelected(false);
        }
    }

    private static void updateSatelliteState(final TextView textView) {
        if (isSatelliteEnabled) {
            textView.setSelected(true);
        } else {
            textView.setSelected(false);
        }
    }

    private static void updateTrafficState(final TextView textView) {
        if (isTrafficEnabled) {
            textView.setSelected(true);
        } else {
            textView.setSelected(false);
        }
    }

    private static void updateCollectionState(final TextView textView) {
        if (isCollectionShown) {
            textView.setSelected(true);
        } else {
            textView.setSelected(false);
        }
    }

    /**
     * The positive button opens TTSListActivity through BaseActivity.startActivity(intent, true),
     * so the activity must be a BaseActivity; the negative button and cancel do nothing more. Menu
     * and search are consumed.
     */
    public static Dialog createTtsPromptDialog(final Activity activity) {
        final CustomAlertDialog alertDialog = new CustomAlertDialog(activity);
        alertDialog.setTitle("\u63d0\u793a");
        alertDialog.setMessage("\u60a8\u5c1a\u672a\u4e0b\u8f7d\u8bed\u97f3\u6587\u4ef6\uff0c\u4f1a\u5f71\u54cd\u5230\u60a8\u5bfc\u822a\u529f\u80fd\u7684\u4f7f\u7528");
        alertDialog.setPositiveButton("\u9a6c\u4e0a\u4e0b\u8f7d", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int whichButton) {
                final Intent intent = new Intent(activity, TTSListActivity.class);
                ((BaseActivity) activity).startActivity(intent, true);
            }
        }).setNegativeButton("\u6211\u77e5\u9053\u4e86", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int whichButton) {
            }
        });
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU
                        || keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        });
        return alertDialog;
    }

    /**
     * Every exit sends MSG_DIALOG_DISMISS to the map handler: the settings button, the cancel button, and back.
     * The caller therefore gets one follow-up message whatever the user picks.
     */
    public static Dialog createGpsPromptDialog(final Activity activity) {
        final CustomAlertDialog alertDialog = new CustomAlertDialog(activity);
        alertDialog.setTitle("\u63d0\u793a");
        alertDialog.setMessage("\u5b9e\u65f6\u5bfc\u822a\u9700\u8981\u6253\u5f00GPS\u5b9a\u4f4d\u529f\u80fd\uff0c\u662f\u5426\u73b0\u5728\u8fdb\u884c\u8bbe\u7f6e\uff1f");
        alertDialog.setPositiveButton("\u8bbe\u7f6e", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int whichButton) {
                try {
                    // The request code is 519 with verboseLog and 0 otherwise. If the settings
                    // screen is missing, the exception is ignored and MSG_DIALOG_DISMISS is still sent.
                    final Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                    if (FeatureFlags.verboseLog) {
                        activity.startActivityForResult(intent, 519);
                    } else {
                        activity.startActivityForResult(intent, 0);
                    }
                } catch (Exception ex) {
                }
                // getMapActivity() must be non-null here and in the two listeners below.
                NaviManager.getInstance().getMapActivity().getMapHandler().sendEmptyMessage(MSG_DIALOG_DISMISS);
            }
        });
        alertDialog.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int whichButton) {
                // Cancel opens NaviSearch unless FeatureFlags.autoUpdate is set, and sends
                // MSG_DIALOG_DISMISS either way.
                if (!FeatureFlags.autoUpdate) {
                    final Intent intent = new Intent(activity, NaviSearch.class);
                    activity.startActivity(intent);
                }
                NaviManager.getInstance().getMapActivity().getMapHandler().sendEmptyMessage(MSG_DIALOG_DISMISS);
            }
        });
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                NaviManager.getInstance().getMapActivity().getMapHandler().sendEmptyMessage(MSG_DIALOG_DISMISS);
            }
        });
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                // Menu and search are consumed; back still cancels, which sends the dismiss
                // message through the cancel listener.
                return keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH;
            }
        });
        return alertDialog;
    }

    public static Dialog createExitDialog(final Activity activity) {
        // Item 0 finishes the activity; item 1 and the negative button remove the dialog so the
        // next showDialog builds a new one.
        final String[] items = {"\u5173\u95ed\u5e94\u7528", "\u8fd4\u56de"};
        final CustomAlertDialog dialog = new CustomAlertDialog(activity);
        dialog.setTitle("\u8bf7\u9009\u62e9");
        dialog.setItems(items, new DialogInterface.OnClickListener() {
            protected void applyWindowFlag(final int defaultFlag, final Dialog dialog) {
                dialog.getWindow().addFlags(0x800000);
            }

            public void onClick(final DialogInterface dialog, final int which) {
                switch (which) {
                    case 0: {
                        activity.finish();
                        break;
                    }
                    case 1: {
                        activity.removeDialog(DIALOG_FLAG_EXIT);
                        break;
                    }
                }
            }
        });
        dialog.setNegativeButton("\u8fd4\u56de", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int whichButton) {
                activity.removeDialog(DIALOG_FLAG_EXIT);
            }
        });
        return dialog;
    }

    /**
     * Capture the view by converting the drawing of the whole view to bitmap.
     *
     * @param view The view whose image need to be captured.
     * @return The bitmap that represents the captured image.
     */
    public static Bitmap captureView(View view) {
        view.clearFocus();
        view.setPressed(false);
        // store the cache status
        boolean willNotCache = view.willNotCacheDrawing();
        // The drawing cache is forced on with a transparent background; a cache built with another
        // background color is destroyed first so buildDrawingCache draws it again.
        view.setWillNotCacheDrawing(false);
        int color = view.getDrawingCacheBackgroundColor();
        view.setDrawingCacheBackgroundColor(0);
        if (color != 0) {
            view.destroyDrawingCache();
        }

        view.buildDrawingCache();
        Bitmap cacheBitmap = view.getDrawingCache();
        if (cacheBitmap == null) {
            return null;
        }
        // A copy is returned because the cache bitmap is destroyed just after; the original cache
        // settings are then restored.
        Bitmap bmp = Bitmap.createBitmap(cacheBitmap);
        // restore the cache status
        view.destroyDrawingCache();
        view.setWillNotCacheDrawing(willNotCache);
        view.setDrawingCacheBackgroundColor(color);
        return bmp;
    }

    /**
     * Draws the map bitmap and then the ui bitmap onto a new bitmap and recycles both inputs.
     *
     * @param mapBitmap The underlayer map bitmap.
     * @param uiBitmap  The top ui bitmap.
     * @return The composited bitmap.
     */
    public static Bitmap mergeBitmaps(Bitmap mapBitmap, Bitmap uiBitmap) {
        // The output takes the map bitmap's size; the ui bitmap is drawn unscaled at 0,0, so any
        // part beyond that size is cut off.
        Bitmap outBitmap = Bitmap.createBitmap(mapBitmap.getWidth(),
                mapBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBitmap);

        canvas.drawBitmap(mapBitmap, 0, 0, null);
        canvas.drawBitmap(uiBitmap, 0, 0, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        // Callers must not draw either input afterwards; the share handler only uses the returned
        // bitmap.
        mapBitmap.recycle();
        uiBitmap.recycle();

        return outBitmap;
    }

    /**
     * Full-screen detail for NaviManager.getLastPoi(), which must be non-null: name, optional
     * address and phone rows, and buttons for navigation, start here, go here, nearby search, add
     * to collection and share. Sizes are fractions of the screen width.
     */
    private static Dialog createDetailDialog(final Activity activity) {
        LinearLayout mainView = new LinearLayout(activity);
        mainView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mainView.setOrientation(LinearLayout.VERTICAL);
        final PoiBase poi = NaviManager.getInstance().getLastPoi();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        final int height = activity.getResources().getDisplayMetrics().heightPixels;
        // In landscape the height is the shorter side, so the portrait width is used; e.g. 720
        // gives margins 48 (/15), 20 (/36) and 13 (/54).
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = height;
        }
        final TextView title = new TextView(activity);
        title.setBackgroundResource(R.drawable.ui_title);
        title.setGravity(Gravity.CENTER);
        final SpannableString text = new SpannableString("\u8be6\u7ec6\u4fe1\u606f");
        final AbsoluteSizeSpan span = new AbsoluteSizeSpan(20, true);
        text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        title.setText(text);
        title.setTextColor(-1);
        title.setTextAppearance(activity, R.style.TitleStyleText);
        title.setPadding(0, 0, 0, 0);
        mainView.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ScrollView dialogViewer = new ScrollView(activity);
        final LinearLayout dialog = new LinearLayout(activity);
        dialog.setOrientation(LinearLayout.VERTICAL);
        final ViewGroup.MarginLayoutParams dialogLayout = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogLayout.setMargins(width / 15, 0, width / 36, width / 54);
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(dialogLayout);
        final TextView textView1 = new TextView(activity);
        textView1.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        final SpannableString sp1 = new SpannableString(poi.name);
        final AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(20, true);
        sp1.setSpan(absoluteSizeSpan, 0, sp1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        textView1.setTextColor(Color.BLACK);
        textView1.setText(sp1);
        textView1.setPadding(0, width / 36, 0, 0);
        dialog.addView(textView1, contentLayoutParams);
        final ViewGroup.MarginLayoutParams dialogLayout2 = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogLayout2.setMargins(width / 36, 0, width / 36, -2);
        final LinearLayout.LayoutParams contentLayoutParams2 = new LinearLayout.LayoutParams(dialogLayout2);
        // Address and phone rows are added only for non-empty values.
        if (poi.address != null && !poi.address.equals("")) {
            final LinearLayout item = new LinearLayout(activity);
            item.setOrientation(LinearLayout.HORIZONTAL);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setBackgroundResource(R.drawable.ui_halfframebtn);
            final TextView text1 = new TextView(activity);
            text1.setText("\u5730\u5740 :   ");
            text1.getPaint().setFakeBoldText(true);
            text1.setTextColor(Color.BLACK);
            text1.setGravity(Gravity.TOP);
            item.addView(text1);
            final TextView text2 = new TextView(activity);
            text2.setTextColor(Color.argb(255, 133, 177, 192));
            text2.setText(poi.address);
            item.addView(text2);
            item.setPadding(width / 36, width / 54, width / 36, width / 54);
            dialog.addView(item, contentLayoutParams2);
        }
        if (poi.tel != null && !poi.tel.equals("")) {
            final LinearLayout layout = new LinearLayout(activity);
            layout.setBackgroundResource(R.drawable.ui_halfframebtn2);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            final TextView textView2 = new TextView(activity);
            textView2.setText("\u7535\u8bdd :   ");
            textView2.getPaint().setFakeBoldText(true);
            textView2.setTextColor(Color.BLACK);
            textView2.setGravity(Gravity.BOTTOM);
            layout.addView(textView2);
            final TextView textView3 = new TextView(activity);
            textView3.setTextColor(Color.argb(255, 133, 177, 192));
            textView3.setText(poi.tel);
            layout.addView(textView3);
            layout.setPadding(width / 36, width / 54, width / 36, width / 54);
            dialog.addView(layout, contentLayoutParams2);
        }
        final ViewGroup.MarginLayoutParams buttonLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.setMargins(width / 36, width / 27, width / 36, width / 36);
        final LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(buttonLayoutParams);
        LinearLayout buttonContainer = new LinearLayout(activity);
        buttonContainer.setOrientation(LinearLayout.VERTICAL);
        final EnaviAplication aplication = (EnaviAplication) activity.getApplicationContext();
        final Button navButton = new Button(activity);
        navButton.setText("\u5bfc\u822a");
        navButton.setBackgroundResource(R.drawable.ui_bluebtnon_selector);
        navButton.setPadding(0, 0, 0, 0);
        buttonContainer.addView(navButton, buttonLayout);
        navButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            }
        });
        // Each paired button asks for (width - 20) / 2 with weight 1; e.g. 720 gives 350 each.
        final int btnWidthPx = width - 20;
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(btnWidthPx / 2, -2, 1.0f);
        final LinearLayout buttonLayout2 = new LinearLayout(activity);
        buttonLayout2.setOrientation(LinearLayout.HORIZONTAL);
        final Button button = new Button(activity);
        button.setBackgroundResource(R.drawable.ui_framebtn_selector);
        button.setText("\u4ece\u8fd9\u91cc\u51fa\u53d1");
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Start here sets the controller's start point from the POI.
                NaviManager.getInstance().getMapController().setStartFromPoi(poi);
            }
        });
        final Button button2 = new Button(activity);
        button2.setBackgroundResource(R.drawable.ui_framebtn_selector);
        button2.setText("\u5230\u8fd9\u91cc\u53bb");
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Go here sets the end point, then clears the stored destination and via points.
                NaviManager.getInstance().getMapController().setEndFromPoi(poi);
                final EnaviAplication aplication = (EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext();
                aplication.clearDestPoint();
                aplication.clearViaPoint();
            }
        });
        buttonLayout2.addView(button, layoutParams);
        buttonLayout2.addView(button2, layoutParams);
        buttonContainer.addView(buttonLayout2, buttonLayout);
        final LinearLayout buttonLayout3 = new LinearLayout(activity);
        buttonLayout3.setOrientation(LinearLayout.HORIZONTAL);
        final Button button3 = new Button(activity);
        button3.setBackgroundResource(R.drawable.ui_framebtn_selector);
        button3.setText("\u67e5\u627e\u5468\u8fb9");
        button3.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // The POI is left in AppState.companyPoi before AroundActivity starts from the map
                // activity with request code 0.
                AppState.companyPoi = poi;
                final Intent i = new Intent(NaviManager.getInstance().getMapActivity(), AroundActivity.class);
                NaviManager.getInstance().getMapActivity().startActivityForResult(i, 0);
            }
        });
        final Button button4 = new Button(activity);
        button4.setBackgroundResource(R.drawable.ui_framebtn_selector);
        button4.setText("\u52a0\u5165\u6536\u85cf");
        button4.setOnLongClickListener(null);
        buttonLayout3.addView(button3, layoutParams);
        buttonLayout3.addView(button4, layoutParams);
        buttonContainer.addView(buttonLayout3, buttonLayout);
        button4.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // addPoiRecord result 1 shows dialog 96, 2 shows 97, any other result 95.
                int id = 95;
                switch (aplication.addPoiRecord(poi, true)) {
                    case 1: {
                        id = 96;
                        break;
                    }
                    case 2: {
                        id = 97;
                        break;
                    }
                }
                activity.showDialog(id);
            }
        });
        final Button shareBtn = new Button(activity);
        shareBtn.setText("\u5206\u4eab");
        shareBtn.setBackgroundResource(R.drawable.ui_bluebtnon_selector);
        shareBtn.setPadding(0, 0, 0, 0);
        buttonContainer.addView(shareBtn, buttonLayout);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Joins the non-empty name, address and phone with ";", skipping the literal
                // "null"; e.g. name A, address "null" and phone 123 give "A;123".
                final StringBuffer buffer = new StringBuffer();
                if (poi.name != null && !poi.name.equals("")) {
                    buffer.append(poi.name);
                }
                if (poi.address != null && !poi.address.equals("") && !poi.address.equals("null")) {
                    if (buffer.length() > 0) {
                        buffer.append(";");
                    }
                    buffer.append(poi.address);
                }
                if (poi.tel != null && !poi.tel.equals("") && !poi.tel.equals("null")) {
                    if (buffer.length() > 0) {
                        buffer.append(";");
                    }
                    buffer.append(poi.tel);
                }
                // No bitmap is set, so the share carries the text and the POI as center point.
                ShareHelper.setShareBitmap((Bitmap) null);
                ShareHelper.setShareText(buffer.toString());
                ShareHelper.setCenterPoint(poi);
                // removeDialog drops the activity's cached instance, so showDialog builds the dialog
                // again with the new share content.
                activity.removeDialog(WeiboDialog.DIALOG_SHARE_TYPE_CHOISE);
                activity.showDialog(WeiboDialog.DIALOG_SHARE_TYPE_CHOISE);
            }
        });
        dialog.addView(buttonContainer);
        dialogViewer.setScrollbarFadingEnabled(true);
        dialogViewer.cancelLongPress();
        dialogViewer.addView(dialog);
        mainView.addView(dialogViewer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Dialog finalDialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        finalDialog.setContentView(mainView);
        return finalDialog;
    }

    /**
     * Start or simulate navigation. Rows are picked by the id the adapter reports; the entries are
     * created with 0 and 1 and text color -16777216, which is opaque black. Every exit removes the
     * dialog so the next showDialog builds a new one.
     */
    private static Dialog createNaviOptionDialog(final Activity activity) {
        ListView list = new ListView(activity);
        PaddingFixer.getInstance().fixListViewPadding(list);
        MenuItemAdapter adapter = new MenuItemAdapter(activity, R.layout.ui_linear_list_single_btn);
        MenuEntry item = new MenuEntry(0x0, null, "\u5f00\u59cb\u5bfc\u822a", "\u5b9e\u65f6\u5bfc\u822a", -16777216);
        adapter.addItem(item);
        item = new MenuEntry(0x1, null, "\u6a21\u62df\u5bfc\u822a", "\u9884\u89c8\u5bfc\u822a\u884c\u7a0b", -16777216);
        adapter.addItem(item);
        list.setAdapter(adapter);
        list.setCacheColorHint(-1);
        list.setBackgroundColor(-1);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                switch ((int) id) {
                    case 0: {
                        // Version string "201" goes through the fee manager's order query with
                        // request 8210; otherwise the TTS handler is set, the voice files are
                        // checked and state 16 is added.
                        if (FeatureFlags.getVersionString().equals("201")) {
                            NaviManager.getInstance().getFeeManager().setHandler(NaviManager.getInstance().getMapActivity().getMapHandler());
                            NaviManager.getInstance().getFeeManager().queryOrderIfEnabled((Context) activity, 8210);
                        } else {
                            NaviManager.getInstance().setTtsHandler(NaviManager.getInstance().getMapActivity().getMapHandler());
                            NaviManager.getInstance().getTtsEngine().checkSound(NaviManager.getInstance().resolveTtsPath(), NaviManager.getInstance().getTtsResourceName());
                            MapNaviState.addState(16);
                        }
                        activity.removeDialog(DIALOG_NAV_OPTIONS);
                        break;
                    }
                    case 1: {
                        // Simulation checks the voice files and adds state 128 without setting the
                        // TTS handler.
                        NaviManager.getInstance().getTtsEngine().checkSound(NaviManager.getInstance().resolveTtsPath(), NaviManager.getInstance().getTtsResourceName());
                        MapNaviState.addState(128);
                        activity.removeDialog(DIALOG_NAV_OPTIONS);
                        break;
                    }
                }
            }

        });
        CustomAlertDialog dialog = new CustomAlertDialog(activity);
        dialog.setTitle("\u5bfc\u822a\u9009\u9879");
        dialog.addContentView(list);
        dialog.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int whichButton) {
                activity.removeDialog(DIALOG_NAV_OPTIONS);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                activity.removeDialog(DIALOG_NAV_OPTIONS);
            }
        });
        return dialog;
    }

	/**
	 * Route preview list built by getRouteResult; Rest uses it and textview_right, so it may only
	 * run after that dialog has been built.
	 */
	private static ListView lv = null;
    /**
     * Refreshes the open route preview after a new route: a new adapter from the current point
     * list and a new total distance text.
     */
    public static void Rest(Activity act){
    	lv.setAdapter(resetResult(act));
    	String str = getNaviRouteDis();
    	textview_right.setText(str);    	
	}
    private static TextView textview_right;
   
    /**
     * Tab bar sizes and views kept for routeStates; the selected tab takes the down image height,
     * the others the up image height.
     */
    static int nTabDownHeight;
    static int nTabUpHeight;
    static int nViewWidth;
    static LinearLayout changeLeastBG;
    static LinearLayout subwayFristBG;
    static LinearLayout feiyognBG;
    static TextView changeLeastTv;
    static TextView subwayFristTv;
    static TextView feiyongTV;
    /**
     * Builds the full-screen route preview: a title bar whose button opens the navigation options,
     * a total distance row, a header, the list of maneuvers and a bottom bar of three route style
     * tabs. Tapping a row selects that route set; tapping a tab recomputes the route in that
     * style.
     */
    private static Dialog getRouteResult(final Activity act) 
    {
    	
    	// A new list replaces lv on each build, so Rest updates the newest one.
    	lv=new ListView(act);
    	final EnaviAplication m_App = (EnaviAplication) act.getApplicationContext();
		FrameLayout oFrame = new FrameLayout(act);
		LinearLayout layout=new LinearLayout(act);
		layout.setOrientation(LinearLayout.VERTICAL);

		DisplayMetrics outMetrics = act.getResources().getDisplayMetrics();               		
		
		ImageView m_ImageViewTopline = new ImageView(act);
		m_ImageViewTopline.setBackgroundResource(R.drawable.topline);
		m_ImageViewTopline.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,act.getResources().getDrawable(R.drawable.topline).getIntrinsicHeight()));
		
		RelativeLayout layout_top_0 = new RelativeLayout(act);
		layout_top_0.setGravity(Gravity.CENTER_HORIZONTAL);
		layout_top_0.setBackgroundResource(R.drawable.ui_map_menu_panel_searchbarbg);
		layout_top_0.setPadding(0, 0, 0, 0);
		
		RelativeLayout.LayoutParams title_rlpara = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		title_rlpara.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView textview_top=new TextView(act);
		textview_top.setTextColor(Color.WHITE);
		textview_top.setTextSize(25);
		textview_top.setText("路线预览");
		textview_top.setGravity(Gravity.CENTER);
		textview_top.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		textview_top.setPadding(0, 0, 0, 0);
		
		RelativeLayout.LayoutParams title_rlpara_button = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		title_rlpara_button.addRule(RelativeLayout.CENTER_VERTICAL);
		title_rlpara_button.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		title_rlpara_button.setMargins(5,0,5,0);
		Button button = new Button(act);
		button.setBackgroundResource(R.drawable.ui_map_menu_panel_whitebtn_selector);
		button.setPadding(10,1,10,1);
		button.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
		button.setText("导航");
		button.setTextSize(16);
		button.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		button.setFocusable(false);
		button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				act.showDialog(DIALOG_NAV_OPTIONS);				
			}
		});
		layout_top_0.addView(textview_top, title_rlpara);
		layout_top_0.addView(button, title_rlpara_button);
		
		
		FrameLayout layout_top_1 = new FrameLayout(act);
		layout_top_1.setBackgroundColor(Color.WHITE);		
		TextView textview_left=new TextView(act);
		textview_left.setTextColor(Color.BLACK);
		textview_left.setTextSize(18);
		textview_left.setText("总里程");
		textview_left.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		textview_left.setPadding(20, 10, 0, 10);
		
		textview_right=new TextView(act);
		textview_right.setTextColor(Color.argb(255,133,177,192));
		textview_right.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
		textview_right.setTextSize(18);
		// Total distance from the navigation interface, formatted by getNaviRouteDis.
		String strtext = getNaviRouteDis();
		textview_right.setText(strtext);
		textview_right.setPadding(0, 10, 20, 10);
		
		layout_top_1.addView(textview_left);		
		textview_right.setGravity(Gravity.RIGHT);		
		layout_top_1.addView(textview_right);		
		
		TextView textview_top_2 = new TextView(act);
		textview_top_2.setTextColor(Color.WHITE);
		textview_top_2.setBackgroundResource(R.drawable.ui_map_dialog_routeresult);
		textview_top_2.setText("   路线详情");
		textview_top_2.setPadding(1, 0, 1, 0);
		
		layout.addView(m_ImageViewTopline);
		layout.addView(layout_top_0);
		layout.addView(layout_top_1);
		layout.addView(textview_top_2);

		// resetResult returns null when there is no point list, which leaves the list empty.
		lv.setAdapter(resetResult(act));
		LinearLayout mbtnLinear = new LinearLayout(act);
		mbtnLinear.setId(300);
		mbtnLinear.setOrientation(LinearLayout.HORIZONTAL);
		mbtnLinear.setGravity(Gravity.BOTTOM);
		
		nViewWidth = act.getResources().getDisplayMetrics().widthPixels;
		// Tab texts sit a fifth of the down image height above the tab bottom.
		nTabDownHeight = act.getResources().getDrawable(R.drawable.tab_busplan_bg_down).getIntrinsicHeight();
		nTabUpHeight = act.getResources().getDrawable(R.drawable.tab_busplan_bg_up).getIntrinsicHeight();
		 changeLeastBG = new LinearLayout(act);
		changeLeastBG.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);		
		changeLeastTv = new TextView(act);	
		changeLeastTv.setText("路径最短");
		changeLeastTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
		changeLeastTv.setPadding(0,0,0,nTabDownHeight/5);
		changeLeastBG.addView(changeLeastTv);
		 subwayFristBG = new LinearLayout(act);
		subwayFristBG.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);		
		 subwayFristTv = new TextView(act);
		 subwayFristTv.setText("时间最短");
		 subwayFristTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
		 subwayFristTv.setPadding(0,0,0,nTabDownHeight/5);	
		 subwayFristBG.addView(subwayFristTv);
		 feiyognBG = new LinearLayout(act);
		feiyognBG.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);		
		feiyongTV = new TextView(act);
		feiyongTV.setText("费用最少");
		feiyongTV.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
		feiyongTV.setPadding(0,0,0,nTabDownHeight/5);
		feiyognBG.addView(feiyongTV);
		// setting 14 holds the selected route style
		int routeStyle = ((EnaviAplication) act.getApplicationContext()).getIntSettings().get(14);
		// The stored setting must be a non-null Integer or the unboxing throws. routeStates runs only
		// here, after all three tab views exist.
		routeStates(routeStyle);
		// Tabs go left to right as style 0 (shortest time), 1 (shortest path) and 2 (lowest cost),
		// by their labels.
		mbtnLinear.addView(subwayFristBG);
		mbtnLinear.addView(changeLeastBG);
		mbtnLinear.addView(feiyognBG);		
		// Each tab passes its style to RouteMath, which saves it and reloads the route.
		changeLeastBG.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RouteMath(act, m_App, 1);	
			}
		});
		subwayFristBG.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RouteMath(act, m_App, 0);
			}
		});
		feiyognBG.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RouteMath(act, m_App, 2);
			}
		});
		
		
		
        
		final Dialog dialog=new Dialog(act,R.style.Dialog_Fullscreen_No_Background);
		lv.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Outside the map activity, result 258 is set and the activity finishes; the
				// selection below still runs and goes to NaviManager's map activity.
				if(!(act instanceof MapActivity)) 
				{
					act.setResult(258);
					act.finish();
				}
				// SelectSet takes the row position, then panel message 1 is sent and the dialog
				// removed so the next show builds it again.
				NaviManager.getInstance().GetMapData().SelectSet(position);
				NaviManager.getInstance().getMapActivity().sendPanelMessage(1);
				act.removeDialog(DIALOG_ID_256);
			}
		});

		lv.setScrollingCacheEnabled(false);
		lv.setFocusable(false);
		lv.requestFocus();
		
		// -1 means no route is selected; otherwise the list scrolls to the saved one.
		if(NaviManager.getInstance().GetMapData().getSelectIndex() != -1)
			lv.setSelection(NaviManager.getInstance().GetMapData().getSelectIndex()); 

		layout.setBackgroundColor(Color.argb(255, 229, 244, 255));
		layout.addView(lv,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// Bottom padding keeps the last rows clear of the tab bar, which the FrameLayout draws
		// over the list.
		layout.setPadding(0, 0, 0, nTabUpHeight);
		
		oFrame.addView(layout);
		oFrame.addView(mbtnLinear);
		
		dialog.setContentView(oFrame);
		dialog.show();
		
		dialog.setOnCancelListener(new OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				act.removeDialog(DIALOG_ID_256);
			}		
		});	
		return dialog;
	}
    /**
     * Formats the total distance: below 1000 as metres with "m"; up to 9999 as kilometres with one
     * decimal, rounded by the last two digits; from 10000 as whole kilometres rounded up. E.g. 850
     * gives "850m", 3030 gives 3, 3420 gives 3.4, 3460 gives 3.5, 3980 gives 4 and 12001 gives 13,
     * each km value with the kilometre suffix. Three spaces are appended to every result.
     */
    private static String getNaviRouteDis()
    {
    	int disleft = NaviManager.getInstance().getNaviInterface().VNInterfaceGetDistance();
        StringBuffer str;
        if(disleft < 1000)
        {
        	str= new StringBuffer();        	
        	str.append(disleft);
        	str.append("m");
        }
        else if(disleft < 10000)
        {
        	str= new StringBuffer();       	
        	int dis;
        	// Remainders above 950 round up to the next whole kilometre, so the decimal never
        	// reaches 10: 3951 gives 4, while 3950 gives 9 tenths (50 is not above 50) and reads
        	// 3.9.
        	if(disleft%1000 > 950)
        	{
        		dis = disleft/1000+1;
        		str.append(dis);
        	}
        	else if(disleft%1000 <= 950 && disleft%1000 > 50)
        	{
        		int nNum = disleft%1000;
        		int nNm  = nNum/100; 
        		if(nNum%100 > 50)
        			nNm++;
        		str.append(disleft/1000);
        		str.append(".");
        		str.append(nNm);
        	}
        	else
        	{
        		str.append(disleft/1000);
        	}
        	str.append("千米");
        }
        else
        {
            // Any remainder rounds up: 12000 stays 12, 12001 becomes 13.
            disleft = disleft/1000   + (disleft%1000==0?0:1);
          str= new StringBuffer();
          str.append(disleft);
          str.append("千米");
        }
		String strtext = new StringBuilder(str.toString()).append("   ").toString();
		
		return strtext;
    }
    /**
     * Saves the chosen style to setting 14 and pushes the config before reloading, so the reload
     * uses the new style. The path-finding dialog is shown before the load starts.
     */
    private static void RouteMath(Activity act,EnaviAplication mApp,int nWhich)
    {
    	// The tabs are redrawn first, so the new choice shows before the route reload.
    	routeStates(nWhich);
    	mApp.saveIntSetting(14, nWhich);
    	NaviManager.getInstance().configureNavi(0);
    	// Start and end come from the current map data and are passed with 32 to the load.
    	MapCoordinate CoorStart = NaviManager.getInstance().GetMapData().GetStartPoint();
		MapCoordinate CoorEnd   = NaviManager.getInstance().GetMapData().GetEndPoint();
		act.showDialog(NaviEngineDialog.DIALOG_PATHFIND_STATE);
		NaviManager.getInstance().getNaviInterface().VNInterfaceLoadNaviData(32, CoorStart, CoorEnd);
	}
	/**
	 * Marks one tab selected with the down image, its height and white text; the other two get the
	 * up image, its height and black text. Any value other than 0, 1 or 2 changes nothing. All
	 * three tab views must exist, which getRouteResult ensures before its first call.
	 */
	private static void routeStates(int nWhich)
	{
		switch(nWhich)
		{
		case 0:
			subwayFristBG.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, nTabDownHeight, 1));
			subwayFristBG.setBackgroundResource(R.drawable.tab_busplan_bg_down);
			subwayFristBG.setPadding(0, 0, 0, 0);
			changeLeastBG.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, nTabUpHeight, 1));
			changeLeastBG.setBackgroundResource(R.drawable.tab_busplan_bg_up);
			changeLeastBG.setPadding(0, 0, 0, 0);
			feiyognBG.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, nTabUpHeight, 1));
			feiyognBG.setBackgroundResource(R.drawable.tab_busplan_bg_up);
			feiyognBG.setPadding(0, 0, 0, 0);
			subwayFristTv.setTextColor(Color.WHITE);
			changeLeastTv.setTextColor(Color.BLACK);
			feiyongTV.setTextColor(Color.BLACK);
			break;
		case 1:
			subwayFristBG.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, nTabUpHeight, 1));
			subwayFristBG.setBackgroundResource(R.drawable.tab_busplan_bg_up);
			subwayFristBG.setPadding(0, 0, 0, 0);
			changeLeastBG.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, nTabDownHeight, 1));
			changeLeastBG.setBackgroundResource(R.drawable.tab_busplan_bg_down);
			changeLeastBG.setPadding(0, 0, 0, 0);
			feiyognBG.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, nTabUpHeight, 1));
			feiyognBG.setBackgroundResource(R.drawable.tab_busplan_bg_up);
			feiyognBG.setPadding(0, 0, 0, 0);
			changeLeastTv.setTextColor(Color.WHITE);
			subwayFristTv.setTextColor(Color.BLACK);
			feiyongTV.setTextColor(Color.BLACK);
			break;
		case 2:
			subwayFristBG.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, nTabUpHeight, 1));
			subwayFristBG.setBackgroundResource(R.drawable.tab_busplan_bg_up);
			subwayFristBG.setPadding(0, 0, 0, 0);
			changeLeastBG.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, nTabUpHeight, 1));
			changeLeastBG.setBackgroundResource(R.drawable.tab_busplan_bg_up);
			changeLeastBG.setPadding(0, 0, 0, 0);
			feiyognBG.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, nTabDownHeight, 1));
			feiyognBG.setBackgroundResource(R.drawable.tab_busplan_bg_down);
			feiyognBG.setPadding(0, 0, 0, 0);
			feiyongTV.setTextColor(Color.WHITE);
			subwayFristTv.setTextColor(Color.BLACK);
			changeLeastTv.setTextColor(Color.BLACK);
			break;
		}
	}
    /**
     * One row per point in the map data's list. Each row shows the distance of the following
     * point, so row i reads list[i+1].dist: below 1000 in metres, else whole kilometres rounded up
     * (1001 gives 2, 2000 gives 2). Middle rows use the point's spoken text, or a camera-warning
     * label when it is null or "null", and its color array; the first and last rows get four zero
     * colors.
     */
    private static RouteItemAdapter resetResult(Activity act) {
		RouteItemAdapter adapter = new RouteItemAdapter(act);	
		ArrayList<RoutePoiBase> list = NaviManager.getInstance().GetMapData().getPoiList();
		if(null == list)
			return null;
		
		for(int i=0; i<list.size(); ++i)
		{
			int aloneColor[] = new int[4];
			short	routeDir = list.get(i).routeDir;
			int dist = 0;
			if(i+1 < list.size())
			{
				dist = list.get(i+1).dist;
			}
			
			String strDist;
			if(dist < 1000)
			{
				strDist = new StringBuffer().append(dist).append("米").toString();
			}
			else
			{					
				dist = dist/1000   + (dist%1000==0?0:1);
				strDist = new StringBuffer().append(dist).append("千米").toString();
			}
			String routeName;
			// The first row gets the start label and the last row the arrival label.
			if(i==0) routeName = "开始点";
			else if(i==list.size()-1) routeName = "到达目的地";
			else{
				routeName = list.get(i).soundPlayerString;
				aloneColor = list.get(i).aloneColor;
				if (routeName == null || routeName.equals("null")) {
					routeName = "注意摄像头";
				}
			}
			// The last row has no distance text; the first gets a go-ahead prefix and the others a
			// continue prefix.
			if(i == list.size() -1) strDist = null;
			else if(i==0) strDist = "前行"+strDist;
			else
				strDist = "继续前行"+strDist;
			
			boolean isIndex =false;
			if(i==list.size()) isIndex = true;
			else isIndex = false;
			boolean isHerf = true;
			
			// The icon comes from NaviDirRes by the point's direction code.
			adapter.addItem(new RouteItem(act.getResources().getDrawable(
					NaviDirRes.getResID(routeDir)),routeName, strDist,aloneColor,isHerf,isIndex));	

		}
		return adapter;
	}
    /**
     * Shows the map's censor code; the back button removes the dialog.
     */
    private static Dialog createCopyrightDialog(final Activity activity) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.ui_above, null);
        ((TextView) layout.findViewById(R.id.textview)).setText("\u5ba1\u56fe\u53f7\uff1a" + NaviManager.getInstance().getMap().getCensorCode());
        ImageButton btnLeft = (ImageButton) layout.findViewById(R.id.title_left);
        btnLeft.setImageResource(R.drawable.ui_title_btn_back);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                activity.removeDialog(DIALOG_COPYRIGHT);
            }
        });
        ((TextView) layout.findViewById(R.id.title)).setText("\u77e5\u8bc6\u4ea7\u6743");
        ImageButton btnRight = (ImageButton) layout.findViewById(R.id.title_right);
        btnRight.setVisibility(View.INVISIBLE);
        Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        dialog.setContentView(layout);
        return dialog;
    }

    /**
     * Agreement page in a full-screen dialog. The title bar with its back button is left out only
     * for DIALOG_TERMS_FULL; createDialog passes DIALOG_AGREEMENT.
     */
    private static Dialog createAgreementDialog(final Activity activity, final int id) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (DIALOG_TERMS_FULL != id) {
            View titleBar = LayoutInflater.from(activity).inflate(R.layout.ui_title, null);
            ((TextView) titleBar.findViewById(R.id.title)).setText("\u670d\u52a1\u534f\u8bae");
            ImageButton btnLeft = (ImageButton) titleBar.findViewById(R.id.title_left);
            btnLeft.setImageResource(R.drawable.ui_title_btn_back);
            btnLeft.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    activity.removeDialog(DIALOG_AGREEMENT);
                }
            });
            ((ImageButton) titleBar.findViewById(R.id.title_right)).setVisibility(View.INVISIBLE);
            layout.addView(titleBar);
        } else {
            layout.setBackgroundResource(R.drawable.white);
        }
        ScrollView scrollView = new ScrollView(activity);
        PaddingFixer.getInstance().fixScrollViewPadding(scrollView);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // the id lets addNoRemindCheckBox find the scroll view again
        scrollView.setId(1000);
        scrollView.addView((LinearLayout) LayoutInflater.from(activity).inflate(R.layout.layout_agreement, null));
        layout.addView(scrollView);
        Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        dialog.setContentView(layout);
        return dialog;
    }

    private static Dialog createTermsDialog(final Activity activity, final int id) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // DIALOG_TERMS gets a full-screen layout with a title bar and back button.
        // DIALOG_TERMS_FULL instead returns the BaseDialog built below.
        if (DIALOG_TERMS_FULL != id) {
            View titleBar = LayoutInflater.from(activity).inflate(R.layout.ui_title, null);
            ((TextView) titleBar.findViewById(R.id.title)).setText("\u4f7f\u7528\u6761\u6b3e\u53ca\u9690\u79c1\u58f0\u660e");
            ImageButton btnLeft = (ImageButton) titleBar.findViewById(R.id.title_left);
            btnLeft.setImageResource(R.drawable.ui_title_btn_back);
            btnLeft.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    activity.removeDialog(DIALOG_TERMS);
                }
            });
            ((ImageButton) titleBar.findViewById(R.id.title_right)).setVisibility(View.INVISIBLE);
            layout.addView(titleBar);
        } else {
            layout.setBackgroundResource(R.drawable.white);
        }
        ScrollView scrollView = new ScrollView(activity);
        PaddingFixer paddingFixer = PaddingFixer.getInstance();
        paddingFixer.fixScrollViewPadding(scrollView);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.setId(1000);
        LinearLayout content = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.ui_mianze_layout, null);
        TextView motoTitle = (TextView) content.findViewById(R.id.motoMianze);
        TextView motoText = (TextView) content.findViewById(R.id.motoMianzeText);
        TextView privacyTitle = (TextView) content.findViewById(R.id.yinsi);
        TextView privacyExpense = (TextView) content.findViewById(R.id.yinsi_expense);
        TextView privacyProperty = (TextView) content.findViewById(R.id.yinsi_property);
        privacyProperty.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            }
        });
        // The moto texts show only when NaviManager.isMotoModel(activity) is true.
        if (NaviManager.getInstance().isMotoModel(activity)) {
            motoTitle.setVisibility(View.VISIBLE);
            motoText.setVisibility(View.VISIBLE);
        } else {
            motoTitle.setVisibility(View.GONE);
            motoText.setVisibility(View.GONE);
        }
        // LinkMovementMethod makes links in these texts clickable; the touch listener returns
        // false so the text view still handles touches itself.
        privacyExpense.setMovementMethod(LinkMovementMethod.getInstance());
        privacyExpense.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        privacyProperty.setMovementMethod(LinkMovementMethod.getInstance());
        scrollView.addView(content);
        layout.addView(scrollView);
        Dialog dialog;
        if (DIALOG_TERMS_FULL == id) {
            final BaseDialog disclaimerDialog = new BaseDialog(activity);
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.customdialog_view_mianze, null);
            ((TextView) dialogView.findViewById(R.id.tv_title)).setText("\u5929\u7ffc\u5bfc\u822a\u4f7f\u7528\u6761\u6b3e\u53ca\u9690\u79c1\u58f0\u660e");
            ((TextView) dialogView.findViewById(R.id.tv_message)).setVisibility(View.GONE);
            ScrollView messageScroll = (ScrollView) dialogView.findViewById(R.id.sv_message);
            paddingFixer.fixScrollViewPadding(messageScroll);
            // The message area is half the screen height; e.g. 1280 gives 640.
            messageScroll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    activity.getResources().getDisplayMetrics().heightPixels / 2));
            LinearLayout disclaimerLayout = (LinearLayout) dialogView.findViewById(R.id.ll_mianzelayout);
            disclaimerLayout.setVisibility(View.VISIBLE);
            TextView disclaimerMotoTitle = (TextView) disclaimerLayout.findViewById(R.id.motoMianze);
            TextView disclaimerMotoText = (TextView) disclaimerLayout.findViewById(R.id.motoMianzeText);
            if (NaviManager.getInstance().isMotoModel(activity)) {
                disclaimerMotoTitle.setVisibility(View.VISIBLE);
                disclaimerMotoText.setVisibility(View.VISIBLE);
            } else {
                disclaimerMotoTitle.setVisibility(View.GONE);
                disclaimerMotoText.setVisibility(View.GONE);
            }
            ((TextView) disclaimerLayout.findViewById(R.id.yinsi_property)).setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                }
            });
            final CheckBox noHintBox = (CheckBox) dialogView.findViewById(R.id.cb_nohint);
            // The box starts from skipDisclaimer and writes it back on every change.
            noHintBox.setChecked(skipDisclaimer);
            noHintBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    skipDisclaimer = isChecked;
                    if (FeatureFlags.getStatEnabled()) {
                        NetStat.onEvent("0000020005", "\u4e0d\u518d\u63d0\u793a", "\u514d\u8d23\u58f0\u660e");
                    }
                }
            });
            noHintBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                }
            });
            ((LinearLayout) dialogView.findViewById(R.id.ll_checkbox)).setOnClickListener(new View.OnClickListener() {
                // Tapping the row toggles the box, which fires the change listener.
                public void onClick(final View v) {
                    if (noHintBox.isChecked()) {
                        noHintBox.setChecked(false);
                    } else {
                        noHintBox.setChecked(true);
                    }
                }
            });
            ((LinearLayout) dialogView.findViewById(R.id.ll_cb_nohint)).setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    // performClick toggles the box and runs its empty click listener.
                    noHintBox.performClick();
                }
            });
            TextView rejectButton;
            TextView acceptButton;
            // which view takes which role depends on the platform version
            if (Build.VERSION.SDK_INT >= 14) {
                rejectButton = (TextView) dialogView.findViewById(R.id.btn_ok);
                acceptButton = (TextView) dialogView.findViewById(R.id.btn_cancel);
            } else {
                acceptButton = (TextView) dialogView.findViewById(R.id.btn_ok);
                rejectButton = (TextView) dialogView.findViewById(R.id.btn_cancel);
            }
            // The reject button gets the red background and the cancel text.
            rejectButton.setBackgroundResource(R.drawable.btn_red_selector);
            acceptButton.setText("\u786e\u5b9a");
            acceptButton.setFocusable(true);
            acceptButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    // Accept marks the disclaimer as seen in MainPage, saves the box as setting 25
                    // (1 checked, 0 not) and starts MainPage's launch thread, so the activity must
                    // be a MainPage.
                    MainPage.m_nNevershow_mianze = 1;
                    if (disclaimerDialog != null) {
                        disclaimerDialog.dismiss();
                    }
                    if (FeatureFlags.getStatEnabled()) {
                        NetStat.onEvent("0000020003", "\u540c\u610f", "\u514d\u8d23\u58f0\u660e");
                    }
                    ((EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext()).saveIntSetting(25, noHintBox.isChecked() ? 1 : 0);
                    ((MainPage) activity).StartLaunchThread();
                }
            });
            rejectButton.setText("\u53d6\u6d88");
            rejectButton.setFocusable(true);
            rejectButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    if (disclaimerDialog != null) {
                        disclaimerDialog.dismiss();
                    }
                    // The reject event is sent before stats are switched off, so it is the last
                    // one reported. Then the activity finishes, NaviManager shuts down and the
                    // process exits.
                    if (FeatureFlags.getStatEnabled()) {
                        NetStat.onEvent("0000020004", "\u4e0d\u540c\u610f", "\u514d\u8d23\u58f0\u660e");
                        FeatureFlags.setStatEnabled(false);
                    }
                    activity.finish();
                    NaviManager.getInstance().finalize();
                    System.exit(0);
                }
            });
            disclaimerDialog.setContentView(dialogView);
            // Back counts as rejecting: the event goes out with a different label, stats are
            // switched off and the process exits.
            disclaimerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {
                    if (FeatureFlags.getStatEnabled()) {
                        NetStat.onEvent("0000020004", "\u4e0d\u540c\u610f", "\u8054\u7f51\u63d0\u9192");
                        FeatureFlags.setStatEnabled(false);
                    }
                    activity.finish();
                    NaviManager.getInstance().finalize();
                    System.exit(0);
                }
            });
            dialog = disclaimerDialog;
        } else {
            dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
            dialog.setContentView(layout);
        }
        return dialog;
    }

    /**
     * Adds the no-remind checkbox under the scroll view with id 1000, which createAgreementDialog
     * and createTermsDialog set; without it findViewById returns null. The screen is locked to
     * portrait (1), the scroll view gets height 0 and weight 1 so it fills the space above the
     * box, and the box is placed by rules 11 (ALIGN_PARENT_RIGHT) and 14 (CENTER_HORIZONTAL). It
     * starts from and writes skipDisclaimer.
     */
    private static void addNoRemindCheckBox(LinearLayout layout, Activity activity) {
        if (layout != null) {
            activity.setRequestedOrientation(1);
            ScrollView scrollView = (ScrollView) layout.findViewById(1000);
            PaddingFixer.getInstance().fixScrollViewPadding(scrollView);
            scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));
            RelativeLayout container = new RelativeLayout(activity);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(11);
            params.addRule(14, -1);
            noRemindCheckBox = new CheckBox(activity);
            noRemindCheckBox.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            noRemindCheckBox.setTextColor(Color.BLACK);
            noRemindCheckBox.setText("\u4e0d\u518d\u663e\u793a");
            noRemindCheckBox.setChecked(skipDisclaimer);
            noRemindCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    skipDisclaimer = isChecked;
                    if (FeatureFlags.getStatEnabled()) {
                        NetStat.onEvent("0000020005", "\u4e0d\u518d\u63d0\u793a", "\u514d\u8d23\u58f0\u660e");
                    }
                }
            });
            container.addView(noRemindCheckBox, params);
            container.setPadding(0, 0, 10, 0);
            layout.addView(container);
        }
    }

    /**
     * Shows four rows: app version, map data, map engine and navigation engine. Labels and values
     * are paired by index in VersionAdapter.
     */
    private static Dialog createVersionDialog(final Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        View titleBar = LayoutInflater.from(activity).inflate(R.layout.ui_title, null);
        ((TextView) titleBar.findViewById(R.id.title)).setText("\u7248\u672c\u4fe1\u606f");
        ImageButton btnLeft = (ImageButton) titleBar.findViewById(R.id.title_left);
        btnLeft.setImageResource(R.drawable.ui_title_btn_back);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                activity.removeDialog(DIALOG_VERSION);
            }
        });
        ((ImageButton) titleBar.findViewById(R.id.title_right)).setVisibility(View.INVISIBLE);
        layout.addView(titleBar);
        PackageManager packageManager = activity.getPackageManager();
        String appVersion = "";
        try {
            // versionName is joined to "", so a null name becomes the text "null"; a fixed suffix
            // follows any non-empty value.
            appVersion = "" + packageManager.getPackageInfo(activity.getPackageName(), 0).versionName;
            if (!TextUtils.isEmpty(appVersion)) {
                NaviManager.getInstance();
                appVersion = appVersion + "@20170217";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String mapVersion;
        String engineVersion;
        String naviVersion;
        // If any of these queries throws, all three values become empty, even those already read.
        try {
            mapVersion = "" + NaviManager.getInstance().getMap().getDataVersion();
            engineVersion = "" + NaviManager.getInstance().getMap().getMapEngineVersion();
            naviVersion = "" + NaviManager.getInstance().getNaviInterface().getVNaviVersion();
            String censorCode = "" + NaviManager.getInstance().getMap().getCensorCode();
        } catch (Exception e) {
            mapVersion = "";
            engineVersion = "";
            naviVersion = "";
        }
        ListView versionList = new ListView(activity);
        String[] labels = {"\u8f6f\u4ef6\u7248\u672c", "\u5730\u56fe\u7248\u672c", "\u5730\u56fe\u5f15\u64ce",
                "\u5bfc\u822a\u5f15\u64ce"};
        String[] values = {appVersion, mapVersion, engineVersion, naviVersion};
        versionList.setAdapter(new VersionAdapter(activity, labels, values));
        versionList.setScrollingCacheEnabled(false);
        versionList.setFocusable(true);
        versionList.requestFocus();
        versionList.setSelection(0);
        versionList.setDividerHeight(1);
        versionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // tapping the first row five times within two seconds opens Lz_ImsiActivity
                if (position == 0) {
                    // The first tap of a round schedules the reset two seconds later, and the
                    // fifth tap before it opens the activity. Taps at 0, 0.5, 1, 1.5 and 1.9 s
                    // open it; later taps in the same round do not open it again.
                    if (clickCount == 0) {
                        scheduler.schedule(new Runnable() {
                            @Override
                            public void run() {
                                clickCount = 0;
                            }
                        }, 2000L, TimeUnit.MILLISECONDS);
                    }
                    ++clickCount;
                    if (clickCount == 5) {
                        Intent intent = new Intent();
                        intent.setClass(activity, Lz_ImsiActivity.class);
                        activity.startActivity(intent);
                    }
                }
            }
        });
        layout.addView(versionList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        dialog.setContentView(layout);
        return dialog;
    }

    /**
     * Shows MapPanelSimpNaviView locked to portrait; cancelling restores the orientation read
     * here, removes the dialog, hides the view and clears simpNaviView. Menu and search are
     * consumed.
     */
    private static Dialog createMapPanelDialog(final Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen_With_Background_Black);
        simpNaviView = new MapPanelSimpNaviView(activity);
        dialog.setContentView(simpNaviView);
        final int originalOrientation = activity.getRequestedOrientation();
        activity.setRequestedOrientation(1);
        dialog.setOwnerActivity(activity);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(final DialogInterface d) {
                activity.setRequestedOrientation(originalOrientation);
                activity.removeDialog(DIALOG_MAP_PANEL);
                simpNaviView.hide(activity);
                simpNaviView = null;
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH;
            }
        });
        simpNaviView.show(activity);
        return dialog;
    }

    /**
     * Cancels the view's timer only while the view exists and is visible.
     */
    public static void refreshSimpNaviView() {
        if (simpNaviView != null && simpNaviView.getVisibility() == View.VISIBLE) {
            simpNaviView.cancelTimer();
        }
    }

    /**
     * Offers to resume the last navigation. Confirm reports event 210011 with an empty parameter
     * and, with AppState.lastPoi set, makes it the destination, clears path data, reloads a via
     * point only when both its x and y are positive ((0, 0) counts as none), runs fee query 8218
     * for version string "201", clears the stored points and sets the route source. Without
     * lastPoi it shows DIALOG_END_MISSING.
     */
    private static Dialog createResumeDialog(final Activity activity) {
        final CustomAlertDialog builder = new CustomAlertDialog(activity);
        builder.setTitle(activity.getResources().getString(R.string.ui_notify));
        builder.setMessage("\u662f\u5426\u7ee7\u7eed\u4e0a\u4e00\u6b21\u5bfc\u822a\uff1f");
        builder.setPositiveButton(activity.getResources().getString(R.string.ui_center), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int whichButton) {
                RequestParams db = new RequestParams();
                db.append("");
                NaviManager.getInstance().reportEvent(210011, db);
                activity.removeDialog(DIALOG_RESUME_ROUTE);
                if (AppState.lastPoi != null) {
                    AppState.destPoi = AppState.lastPoi;
                    NaviManager.getInstance().getMapController().setEndFromPoi(AppState.lastPoi);
                    NaviManager.getInstance().getNaviInterface().VNInterfaceDeleteAllPathData();
                    if (AppState.viaPoi != null && AppState.viaPoi.x > 0 && AppState.viaPoi.y > 0) {
                        final GemoPoint viaPt = NaviManager.getInstance().getMapController().toGemoPoint(AppState.viaPoi);
                        NaviManager.getInstance().getNaviInterface().VNInterfaceLoadPathData(viaPt, 0);
                    }
                    if (FeatureFlags.getVersionString().equals("201")) {
                        NaviManager.getInstance().getFeeManager().setHandler(NaviManager.getInstance().getMapActivity().getMapHandler());
                        NaviManager.getInstance().getFeeManager().queryOrderIfEnabled((Context) NaviManager.getInstance().getMapActivity(), 8218);
                    }
                    final EnaviAplication aplication = (EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext();
                    aplication.clearDestPoint();
                    aplication.clearViaPoint();
                    NaviManager.getInstance().getDataLoader().setRoute(2, 2, 400014);
                    NaviManager.getInstance().getMapController().toGemoPoint(AppState.destPoi).SetMapFlowSource(NaviManager.getInstance().getDataLoader().getFlowType(), NaviManager.getInstance().getDataLoader().getSourceEndType());
                } else {
                    activity.showDialog(DIALOG_END_MISSING);
                }
            }
        });
        // The second button, given the cancel text, clears the stored points, stops calculating
        // and forgets lastPoi; cancelling with back does the same but keeps lastPoi.
        builder.setPositiveButtonRes(R.string.ui_cancle, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int whichButton) {
                final EnaviAplication aplication = (EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext();
                aplication.clearDestPoint();
                aplication.clearViaPoint();
                NaviManager.getInstance().getMapController().setCalculating(false);
                AppState.lastPoi = null;
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(final DialogInterface dialog) {
                final EnaviAplication aplication = (EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext();
                aplication.clearDestPoint();
                aplication.clearViaPoint();
                NaviManager.getInstance().getMapController().setCalculating(false);
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_SEARCH;
            }
        });
        return builder;
    }

    /**
     * Its button removes the dialog; search is consumed.
     */
    private static Dialog createEndPointMissingDialog(final Activity activity) {
        final CustomAlertDialog builder = new CustomAlertDialog(activity);
        builder.setTitle(R.string.ui_notify);
        builder.setMessage("\u5bfc\u822a\u7ec8\u70b9\u4e0d\u5b58\u5728\u3002");
        builder.setNegativeButtonRes(R.string.ui_center, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int whichButton) {
                activity.removeDialog(DIALOG_END_MISSING);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(final DialogInterface dialog) {
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_SEARCH;
            }
        });
        return builder;
    }

    /**
     * Hosts a new UploadView; uploadView points to it until the dialog is cancelled. Menu and
     * search are consumed.
     */
    private static Dialog createUploadDialog(final Activity activity) {
        uploadView = new UploadView(activity);
        final CustomAlertDialog builder = new CustomAlertDialog(activity);
        builder.setTitle("\u4ea4\u901a\u4fe1\u606f\u4e0a\u62a5");
        builder.addContentView(uploadView);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                uploadView = null;
            }
        });
        return builder;
    }

    /**
     * Replaces loadingDialog with a new cancellable one and shows it at once.
     */
    public static void showLoadingDialog(final Context ctx, final String msg) {
        loadingDialog = new SingleGearLoadingDialog(ctx);
        loadingDialog.setMessageText(msg);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    /**
     * Wraps view with a close button and returns it without showing it; viewDialog keeps the
     * latest one.
     */
    public static Dialog showViewDialog(final Context ctx, final View view) {
        viewDialog = new CustomAlertDialog(ctx);
        viewDialog.addContentView(view);
        viewDialog.setNegativeButton("\u5173\u95ed", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
            }
        });
        return viewDialog;
    }

    /**
     * A message with one positive button, returned without showing it.
     */
    public static Dialog createMessageDialog(final Context ctx, final String msg) {
        final CustomAlertDialog dialog = new CustomAlertDialog(ctx);
        dialog.setMessage(msg);
        dialog.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
            }
        });
        return dialog;
    }

    /**
     * Decides whether a search for keyword should use location, an "x,y" pair of integers. Null
     * input gives false, and an unseen keyword stores location and gives true. A known keyword
     * gives false when it was searched at least once and the new point lies under 1000 from the
     * stored one by GisToolSet.GetLonLatDist; otherwise location replaces the stored one and true
     * is returned. Distance is thus measured from the last accepted location.
     */
    public static boolean shouldUpdatePosition(final String keyword, final String location) {
        boolean result = true;
        if (keyword == null || location == null) {
            return false;
        }
        if (lastPositions.containsKey(keyword)) {
            final String lastLocation = lastPositions.get(keyword);
            // A part that is not an integer makes Integer.valueOf throw NumberFormatException.
            final String[] nowLotLat = location.split(",");
            final String[] lastLotLat = lastLocation.split(",");
            final double distance = GisToolSet.GetLonLatDist((int) Integer.valueOf(nowLotLat[0]), (int) Integer.valueOf(nowLotLat[1]), (int) Integer.valueOf(lastLotLat[0]), (int) Integer.valueOf(lastLotLat[1]));
            // searchCounts must hold keyword here, or unboxing the count throws.
            if (searchCounts.get(keyword) >= 1 && distance < 1000.0) {
                result = false;
            } else {
                lastPositions.remove(keyword);
                lastPositions.put(keyword, location);
            }
        } else {
            if (keyword == null || location == null) {
                result = false;
            } else {
                lastPositions.put(keyword, location);
            }
        }
        return result;
    }

    public static void startNavigationOrOptions(final Activity act) {
        // A missing location service skips the GPS prompt. When GPS is off, the GPS dialog is removed
        // first so that showDialog rebuilds it.
        if (((EnaviAplication) act.getApplication()).getLocationService() != null && !((EnaviAplication) act.getApplication()).getLocationService().isGpsEnabled()) {
            act.removeDialog(DialogManager.DIALOG_NAVI_GPS);
            act.showDialog(DialogManager.DIALOG_NAVI_GPS);
        } else if (FeatureFlags.getVersionString().equals("201")) {
            // Version string "201" goes through the fee query with request 8210.
            NaviManager.getInstance().getFeeManager().setHandler(NaviManager.getInstance().getMapActivity().getMapHandler());
            NaviManager.getInstance().getFeeManager().queryOrderIfEnabled((Context) act, 8210);
        } else {
            // setCeTime takes the state before bit 16 is added; then the TTS handler is set and
            // the voice files checked.
            NaviManager.getInstance().getMapController().setCeTime(MapNaviState.getState());
            MapNaviState.addState(16);
            NaviManager.getInstance().setTtsHandler(NaviManager.getInstance().getMapActivity().getMapHandler());
            NaviManager.getInstance().getTtsEngine().checkSound(NaviManager.getInstance().resolveTtsPath(), NaviManager.getInstance().getTtsResourceName());
        }
    }

    /**
     * Starts simulation without the GPS or version checks: the state is recorded, bit 128 added,
     * the TTS handler set and the voice files checked.
     */
    public static void startNavigation(final Activity act) {
        NaviManager.getInstance().getMapController().setCeTime(MapNaviState.getState());
        MapNaviState.addState(128);
        NaviManager.getInstance().setTtsHandler(NaviManager.getInstance().getMapActivity().getMapHandler());
        NaviManager.getInstance().getTtsEngine().checkSound(NaviManager.getInstance().resolveTtsPath(), NaviManager.getInstance().getTtsResourceName());
    }


    static {
        // Runs once when the class loads; skipDisclaimer starts true and both maps start empty.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        is3dEnabled = false;
        isSatelliteEnabled = false;
        isTrafficEnabled = false;
        MapDialogs.isCollectionShown = false;
        MapDialogs.skipDisclaimer = true;
        isDynamicLayerHidden = false;
        lastPositions = new HashMap<String, String>();
        searchCounts = new HashMap<String, Integer>();
    }

    /**
     * Handles message 1 of the along-route search, with the point type in arg1. It binds to the
     * looper of the thread that runs createDialog and keeps that activity for the toast.
     */
    static class SearchHandler extends Handler {
        private Activity activity;

        public SearchHandler(final Activity activity) {
            this.activity = null;
            this.activity = activity;
        }

        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == 1) {
                boolean isInLayer = false;
                // isInLayer ends true only if some loaded point has the type; e.g. types 1 and 3
                // with arg1 2 give false, so typed POIs are cleared and the toast is shown.
                final List<PointInfo> mSource = NaviManager.getInstance().getMapController().getRouteLayers();
                if (mSource != null && mSource.size() > 0) {
                    isInLayer = true;
                }
                if (isInLayer && mSource != null) {
                    final Iterator<PointInfo> it = mSource.iterator();
                    while (it.hasNext()) {
                        isInLayer = (it.next().getType() == msg.arg1);
                        if (isInLayer) {
                            break;
                        }
                    }
                }
                if (isInLayer) {
                    NaviManager.getInstance().getMapInfo().showTypedPois(msg.arg1);
                } else {
                    NaviManager.getInstance().getMapInfo().clearTypedPois();
                    Toast.makeText(this.activity, "\u672a\u641c\u7d22\u5230\u6cbf\u9014\u76f8\u5173\u5730\u70b9", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
