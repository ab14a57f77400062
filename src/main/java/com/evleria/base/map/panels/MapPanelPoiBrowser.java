/*
 * Shows a pair of previous/next buttons in the bottom-right of the map and steps through whichever
 * list the current map mode shows: route steps, bus line choices, trip stops or a group of POIs.
 * The mode comes from bits of MapNaviState.getState(), tested in a fixed order (0x20, then 0x200,
 * then 0x20000, then 0x10000), so the first set bit decides both what a click moves and how
 * refresh() greys out the buttons. All selection state lives in the RouteMapState returned by
 * NaviManager, which the click handlers change and the update methods read back. updatePadding()
 * uses the same bits plus screen orientation to keep the buttons clear of other map controls.
 */
package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.MapNaviState;
import com.evleria.base.map.RouteMapState;
import com.evleria.bus.BusSegment;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppState;
import unnamed.ReportExecutor;
import unnamed.ZoneKey;

public class MapPanelPoiBrowser extends LinearLayout
{

    private ImageButton leftButton;
    private ImageButton rightButton;
    private DisplayMetrics displayMetrics;
    /**
     * Smaller of the screen's width and height in pixels, e.g. 1080 for a 1080×1920 screen in
     * either orientation.
     */
    private int shortSide;
    /**
     * Position in POI group 0, copied from RouteMapState by updateButtons() and read by
     * updateButtonsPoi(); the click handlers do not change it.
     */
    int currentIndex;

    /**
     * Fills the whole parent and inflates the buttons at once, so NaviManager must already return
     * a map controller: initView() reads it through updateLeftButton() without a null check.
     */
    public MapPanelPoiBrowser(Context context)
    {
        super(context);
        currentIndex = 0;
        displayMetrics = getResources().getDisplayMetrics();
        shortSide = displayMetrics.heightPixels >= displayMetrics.widthPixels ? displayMetrics.widthPixels : displayMetrics.heightPixels;
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        initView(context);
    }

    private void initView(Context context)
    {
        // Inflated without a parent and then added, so the XML root's layout attributes are not
        // applied against this panel.
        View view = LayoutInflater.from(context).inflate(R.layout.ui_map_panel_poibrowser, null);
        leftButton = (ImageButton)view.findViewById(R.id.Img_btn_list_l);
        rightButton = (ImageButton)view.findViewById(R.id.Img_btn_list_r);
        addView(view);
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        // Keeps the inflated buttons in the bottom-right corner.
        setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        // Initial enabled states and drawables come from updateLeftButton(); padding is computed
        // here once and again on every show().
        updateLeftButton();
        updatePadding();
    }

    /**
     * Installs both click handlers; taking an Activity makes this an overload beside
     * View.setOnClickListener(OnClickListener), not a replacement of it.
     */
    public void setOnClickListener(final Activity activity)
    {
        leftButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                // Fetched on each click so the handler works on the current controller; the mode
                // bits are re-read for every test rather than cached.
                RouteMapState routemapstate = NaviManager.getInstance().getMapController();
                if((MapNaviState.getState() & 0x20L) > 0L)
                {
                    // Navigation clicks in route-step and bus modes report a ZoneKey(2, 5) whose
                    // label is JSON such as {"value":0,"type":0}: value 0 for left and 1 for
                    // right, type 0 for route steps and 1 for bus choices. A JSONException leaves
                    // the label unset, but the key is still submitted.
                    ZoneKey zoneKey = new ZoneKey(2, 5);
                    JSONObject label = new JSONObject();
                    try
                    {
                        label.put("value", 0);
                        label.put("type", 0);
                        zoneKey.setLabel(label.toString());
                    }
                    catch(JSONException e) { }
                    ReportExecutor.getInstance().submit(zoneKey);
                    routemapstate.selectPrevRouteStep();
                    // routeSumIndex is read after the step, so left greys out when the step lands
                    // on index 1; right is always re-enabled because moving back leaves a next
                    // item.
                    if(1 == routemapstate.routeSumIndex)
                    {
                        leftButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_l_bg_j);
                        leftButton.setEnabled(false);
                    } else
                    {
                        leftButton.setEnabled(true);
                    }
                    rightButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_r);
                    rightButton.setEnabled(true);
                } else
                if((MapNaviState.getState() & 0x200L) > 0L)
                {
                    ZoneKey zoneKey = new ZoneKey(2, 5);
                    JSONObject label = new JSONObject();
                    try
                    {
                        label.put("value", 0);
                        label.put("type", 1);
                        zoneKey.setLabel(label.toString());
                    }
                    catch(JSONException e) { }
                    ReportExecutor.getInstance().submit(zoneKey);
                    // Selection value 1 is passed over: from 2, left goes to 0; from 3, it goes to
                    // 2. The right handler mirrors this by going from 0 straight to 2.
                    if(2 == routemapstate.getSelectionK())
                        routemapstate.applyRouteSelection(0);
                    else
                        routemapstate.applyRouteSelection(-1 + routemapstate.getSelectionK());
                    // Left is disabled when displayIndex, read after the new selection is applied,
                    // equals 1.
                    if(1 == routemapstate.displayIndex)
                    {
                        leftButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_l_bg_j);
                        leftButton.setEnabled(false);
                    } else
                    {
                        leftButton.setEnabled(true);
                    }
                    rightButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_r);
                    rightButton.setEnabled(true);
                } else
                if((MapNaviState.getState() & 0x20000L) > 0L)
                {
                    // Trip-stop mode sends no report. The selection passed is one less than
                    // getTripStep(), e.g. step 4 becomes 3, and tripStep == 1 afterwards disables
                    // left.
                    routemapstate.applyRouteSelection(-1 + routemapstate.getTripStep());
                    if(1 == routemapstate.tripStep)
                    {
                        leftButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_l_bg_j);
                        leftButton.setEnabled(false);
                    } else
                    {
                        leftButton.setEnabled(true);
                    }
                    rightButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_r);
                    rightButton.setEnabled(true);
                } else
                if((MapNaviState.getState() & 0x10000L) > 0L && routemapstate != null)
                {
                    // POI mode sends panel message 9 to the map activity before the selection
                    // moves; the right handler sends it only after.
                    NaviManager.getInstance().getMapActivity().sendPanelMessage(9);
                    // A single-POI group disables both buttons and leaves the selection untouched.
                    if(1 == routemapstate.getPoiGroup(0).size())
                    {
                        leftButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_l_bg_j);
                        rightButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_r_bg_j);
                        leftButton.setEnabled(false);
                        rightButton.setEnabled(false);
                    } else
                    {
                        // groupPoiIndex is tested before selectPoiInGroup runs, so this checks the
                        // position before the step back.
                        if(1 == routemapstate.groupPoiIndex)
                        {
                            leftButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_l_bg_j);
                            leftButton.setEnabled(false);
                        } else
                        {
                            leftButton.setEnabled(true);
                        }
                        rightButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_r);
                        rightButton.setEnabled(true);
                        // Selects the index before getIndexForGroup(0) within group 0; e.g. from 3
                        // it selects 2.
                        routemapstate.selectPoiInGroup(-1 + routemapstate.getIndexForGroup(0), 0);
                    }
                }
            }

        });
        rightButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                RouteMapState routemapstate = NaviManager.getInstance().getMapController();
                if((MapNaviState.getState() & 0x20L) > 0L)
                {
                    ZoneKey zoneKey = new ZoneKey(2, 5);
                    JSONObject label = new JSONObject();
                    try
                    {
                        label.put("value", 1);
                        label.put("type", 0);
                        zoneKey.setLabel(label.toString());
                    }
                    catch(JSONException e) { }
                    ReportExecutor.getInstance().submit(zoneKey);
                    routemapstate.selectNextRouteStep();
                    // After moving forward, right greys out on the last step. Left gets its normal
                    // drawable and is enabled in every case, since a previous step now exists.
                    if(routemapstate.isLastRouteStep())
                    {
                        rightButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_r_bg_j);
                        rightButton.setEnabled(false);
                    } else
                    {
                        leftButton.setEnabled(true);
                    }
                    leftButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_l);
                    leftButton.setEnabled(true);
                } else
                if((MapNaviState.getState() & 0x200L) > 0L)
                {
                    ZoneKey zoneKey = new ZoneKey(2, 5);
                    JSONObject label = new JSONObject();
                    try
                    {
                        label.put("value", 1);
                        label.put("type", 1);
                        zoneKey.setLabel(label.toString());
                    }
                    catch(JSONException e) { }
                    ReportExecutor.getInstance().submit(zoneKey);
                    // 0 maps to 2 and any other value n to n + 1, e.g. 2 to 3; this mirrors the
                    // left handler's jump from 2 to 0.
                    if(routemapstate.getSelectionK() == 0)
                        routemapstate.applyRouteSelection(2);
                    else
                        routemapstate.applyRouteSelection(1 + routemapstate.getSelectionK());
                    // A null bus-line array skips the end test and keeps right enabled. Otherwise
                    // right is disabled once displayIndex reaches the last index, e.g. 2 in a
                    // 3-element array.
                    BusSegment abussegment[] = routemapstate.getBusLines();
                    if(null != abussegment && routemapstate.displayIndex == -1 + abussegment.length)
                    {
                        rightButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_r_bg_j);
                        rightButton.setEnabled(false);
                    } else
                    {
                        rightButton.setEnabled(true);
                    }
                    leftButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_l);
                    leftButton.setEnabled(true);
                } else
                if((MapNaviState.getState() & 0x20000L) > 0L)
                {
                    // Moves one trip stop forward without a report.
                    routemapstate.applyRouteSelection(1 + routemapstate.getTripStep());
                    // The limit is the stop count of history entry tripIndex minus 2, read after
                    // the selection is applied, e.g. 3 for a 5-stop trip. AppState.historyList
                    // must be non-null and hold that entry, or this line throws.
                    if(routemapstate.tripStep == -2 + AppState.historyList.get(routemapstate.tripIndex).getStops().size())
                    {
                        rightButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_r_bg_j);
                        rightButton.setEnabled(false);
                    } else
                    {
                        rightButton.setEnabled(true);
                    }
                    leftButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_l);
                    leftButton.setEnabled(true);
                } else
                if((MapNaviState.getState() & 0x10000L) > 0L)
                {
                    // Unlike the left handler, the selection moves first, so the single-POI check
                    // and the groupPoiIndex test read the state after the step.
                    routemapstate.selectPoiInGroup(1 + routemapstate.getIndexForGroup(0), 0);
                    if(1 == routemapstate.getPoiGroup(0).size())
                    {
                        leftButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_l_bg_j);
                        rightButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_r_bg_j);
                        leftButton.setEnabled(false);
                        rightButton.setEnabled(false);
                    } else
                    {
                        // Right is disabled when groupPoiIndex equals group size minus 2, e.g. 3
                        // in a 5-POI group.
                        if(routemapstate.groupPoiIndex == -2 + routemapstate.getPoiGroup(0).size())
                        {
                            rightButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_r_bg_j);
                            rightButton.setEnabled(false);
                        } else
                        {
                            rightButton.setEnabled(true);
                        }
                        leftButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_l);
                        leftButton.setEnabled(true);
                    }
                    // Panel message 9 is sent after the buttons are updated, on every POI-mode
                    // click, including for a single-POI group.
                    NaviManager.getInstance().getMapActivity().sendPanelMessage(9);
                }
            }
        });
    }

    /**
     * Does nothing for a null activity. Padding is recomputed on every call because mode and
     * orientation can change while visible. The left button is reset only on the change to
     * visible, so repeated calls keep the state that clicks have set.
     */
    public void show(Activity activity)
    {
        if(activity == null)
            return;
        updatePadding();
        if(getVisibility() != View.VISIBLE)
        {
            setVisibility(View.VISIBLE);
            updateLeftButton();
        }
    }

    /**
     * INVISIBLE keeps the panel's layout space, unlike GONE, so a later show() does not shift the
     * surrounding views.
     */
    public void hide(Activity activity)
    {
        if(activity == null)
            return;
        if(getVisibility() == View.VISIBLE)
            setVisibility(View.INVISIBLE);
    }

    /**
     * Sets only right and bottom padding, which, with the bottom-right gravity, moves the buttons
     * in from the screen corner. Branches are tested in order: 0x200; 0x20; 0x10000 with
     * RouteMapState flag 0x20 or 0x80; plain 0x10000; 0x800000; then a default. A state with
     * several bits takes the first match.
     */
    public void updatePadding()
    {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // width is the zoom-in icon's intrinsic width, used only in landscape bus mode. height is
        // the menu panel background's intrinsic height, added to the bottom padding in some modes.
        int width = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_map_menu_panel_zoomin).getIntrinsicWidth();
        int height = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_map_menu_panel_bg).getIntrinsicHeight();

        // heightPix is 10dp in pixels and serves as the spacing unit: 10 at density 1.0, 20 at
        // density 2.0.
        float heightPix = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f,
                getResources().getDisplayMetrics());


       int mapBtnbgWidth = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_map_panel_mapbtnbg).getIntrinsicWidth();
       int tmpBtnHeight = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_routebook_navistart).getIntrinsicHeight();
       
        if((MapNaviState.getState() & 0x200L) > 0L)
        {
            // In bus mode the bottom padding is a fixed 20dp. In portrait the right padding is 4
            // units plus the map-button background width, e.g. 4 × 20 + 100 = 180 at density 2.0
            // with a 100px background; landscape adds 1 more unit and the zoom-in icon width.
            int bottom=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f,
                    getResources().getDisplayMetrics());
            if(EnaviAplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                setPadding(0, 0, (int)((float)width + heightPix*5+(float)mapBtnbgWidth), bottom);
            else
                setPadding(0, 0, (int)(heightPix*4+(float)mapBtnbgWidth), bottom);
        } else
        if((MapNaviState.getState() & 0x20L) > 0L)
        {
            // setPadding's third argument is the right edge, so leftWidth becomes the right
            // padding and bottomWidth the bottom padding.
            int leftWidth=0;
            int bottomWidth = 0;
            if(EnaviAplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                // (int)heightPix is truncated before the multiply. Landscape reserves 6 units plus
                // one navistart button height at the bottom, and 1 unit at the right.
                bottomWidth = (int)heightPix*6+tmpBtnHeight;
                leftWidth = (int)heightPix;
            }
            else{
                // Portrait reserves 6 units plus the map-button background at the right. At the
                // bottom it reserves 3 units, the submit button height and two navistart button
                // heights.
                leftWidth = (int)(heightPix*6+(float)mapBtnbgWidth);
                int submitBtnHeight = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.btn_submit).getIntrinsicHeight();
                bottomWidth = (int)(heightPix*3+submitBtnHeight);
                bottomWidth+=tmpBtnHeight*2;
            }
            setPadding(0, 0, leftWidth, bottomWidth);
        } else
        if(0L < (MapNaviState.getState() & 0x10000L) && (RouteMapState.getFlags() & 0x20) > 0)
            setPadding(0, 0, (int)((float)mapBtnbgWidth+heightPix*4), height + (int)(heightPix*2));
        else
            if (0L < (MapNaviState.getState() & 0x10000L) && (RouteMapState.getFlags() & 0x80) > 0)
            setPadding(0, 0, (int)((float)mapBtnbgWidth+heightPix*4), height + (int)(heightPix*2));
       else
        if((MapNaviState.getState() & 0x10000L) > 0L)
            setPadding(0, 0, (int)((float)mapBtnbgWidth+heightPix*4), (int)(heightPix*2));
        else
        if((MapNaviState.getState() & 0x800000L) > 0L)
        {
            // In mode 0x800000 the right padding matches POI mode. The bottom is 1 unit in
            // landscape, or the submit button height plus 3 units in portrait.
            int leftDistance = (int)(heightPix*4+(float)mapBtnbgWidth);
            int rightDistance = 0;
            if(EnaviAplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                rightDistance = (int) (heightPix);
            }
            else{
                int submitBtnHeight = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.btn_submit).getIntrinsicHeight();
                rightDistance = (int) ( submitBtnHeight+heightPix*3);
            }
            setPadding(0, 0, leftDistance, rightDistance);
        } else
        {
            // The default uses the POI-mode right padding and a bottom that clears the menu panel
            // background plus 2 units, e.g. 100 + 40 = 140 at density 2.0 with a 100px background.
            int rightDistance = height + (int)(heightPix*2);
            setPadding(0, 0, (int)(heightPix*4+(float)mapBtnbgWidth), rightDistance);
        }
    }

    /**
     * Re-syncs both buttons with the controller after the selection changes elsewhere. Call it
     * after the mode bits are set, since the button rules depend on them.
     */
    public void refresh()
    {
        updateButtons();
    }

    /**
     * Copies the POI index into currentIndex before dispatching, so updateButtonsPoi() sees the
     * value at refresh time. Mode bits are tested in the same order as in the click handlers; with
     * none set, the buttons keep their current state.
     */
    private void updateButtons()
    {
        RouteMapState routemapstate = NaviManager.getInstance().getMapController();
        currentIndex = routemapstate.getIndexForGroup(0);
        if((MapNaviState.getState() & 0x20L) > 0L)
            updateButtonsPlain(routemapstate);
        else
        if((MapNaviState.getState() & 0x200L) > 0L)
            updateButtonsBus(routemapstate);
        else
        if((MapNaviState.getState() & 0x20000L) > 0L)
            updateButtonsRoute(routemapstate);
        else
        if((MapNaviState.getState() & 0x10000L) > 0L)
            updateButtonsPoi(routemapstate);
    }

    /**
     * The last-step test comes first, so a current step that is both first and last leaves right
     * disabled and left enabled.
     */
    private void updateButtonsPlain(RouteMapState routemapstate)
    {
        routemapstate.getRouteBookSum(routemapstate.routeBookIndex);
        if(routemapstate.isLastRouteStep())
        {
            rightButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_r_bg_j);
            leftButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_l);
            rightButton.setEnabled(false);
            leftButton.setEnabled(true);
        } else
        if(routemapstate.routeSumIndex == 0 && routemapstate.routeBookIndex == 0)
        {
            rightButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_r);
            leftButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_l_bg_j);
            leftButton.setEnabled(false);
            rightButton.setEnabled(true);
        } else
        {
            leftButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_l);
            rightButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_r);
            leftButton.setEnabled(true);
            rightButton.setEnabled(true);
        }
    }

    /**
     * A null bus-line array skips the end test. A displayIndex of 0 then disables left, and any
     * other value enables both buttons.
     */
    private void updateButtonsBus(RouteMapState routemapstate)
    {
        BusSegment abussegment[] = routemapstate.getBusLines();
        if((null != abussegment) && (routemapstate.displayIndex == -1 + abussegment.length))
        {
            rightButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_r_bg_j);
            leftButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_l);
            rightButton.setEnabled(false);
            leftButton.setEnabled(true);
        } else
        if(routemapstate.displayIndex == 0)
        {
            leftButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_l_bg_j);
            rightButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_r);
            leftButton.setEnabled(false);
            rightButton.setEnabled(true);
        } else
        {
            leftButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_l);
            rightButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_r);
            leftButton.setEnabled(true);
            rightButton.setEnabled(true);
        }
    }

    /**
     * The outer if has no braces and governs the whole chain, so no button changes when the mode
     * bit is clear or group 0 is null. Tests run in order: single POI, then last index (size − 1),
     * then index 0. In a 4-POI group, currentIndex 3 disables right and 0 disables left.
     */
    private void updateButtonsPoi(RouteMapState routemapstate)
    {
        if((MapNaviState.getState() & 0x10000L) > 0L && routemapstate.getPoiGroup(0) != null)
            if(1 == routemapstate.getPoiGroup(0).size())
            {
                leftButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_l_bg_j);
                rightButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_r_bg_j);
                leftButton.setEnabled(false);
                rightButton.setEnabled(false);
            } else
            if(currentIndex == -1 + routemapstate.getPoiGroup(0).size())
            {
                leftButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_l);
                rightButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_r_bg_j);
                rightButton.setEnabled(false);
                leftButton.setEnabled(true);
            } else
            if(currentIndex == 0)
            {
                leftButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_l_bg_j);
                rightButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_r);
                leftButton.setEnabled(false);
                rightButton.setEnabled(true);
            } else
            {
                leftButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_l);
                rightButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_r);
                leftButton.setEnabled(true);
                rightButton.setEnabled(true);
            }
    }

    /**
     * The && chain stops at the first null and falls through to the tripStep == 0 test. The end is
     * the last stop index, e.g. 4 for a 5-stop trip.
     */
    private void updateButtonsRoute(RouteMapState routemapstate)
    {
        if(AppState.historyList != null && AppState.historyList.get(routemapstate.tripIndex) != null && AppState.historyList.get(routemapstate.tripIndex).getStops() != null && routemapstate.tripStep == -1 + AppState.historyList.get(routemapstate.tripIndex).getStops().size())
        {
            rightButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_r_bg_j);
            leftButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_l);
            rightButton.setEnabled(false);
            leftButton.setEnabled(true);
        } else
        if(routemapstate.tripStep == 0)
        {
            leftButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_l_bg_j);
            rightButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_r);
            leftButton.setEnabled(false);
            rightButton.setEnabled(true);
        } else
        {
            leftButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_l);
            rightButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_r);
            leftButton.setEnabled(true);
            rightButton.setEnabled(true);
        }
    }

    /**
     * Used at construction and on show(). It tests routeSumIndex, displayIndex, tripStep and
     * groupPoiIndex in that order, regardless of mode, and the first match decides. A
     * routeSumIndex, displayIndex or groupPoiIndex of 0 greys out left and enables right. A
     * tripStep of −1 only swaps the drawable and leaves the enabled states alone. With no match,
     * nothing changes.
     */
    private void updateLeftButton()
    {
        RouteMapState routemapstate = NaviManager.getInstance().getMapController();
        if(routemapstate.routeSumIndex == 0)
        {
            leftButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_l_bg_j);
            leftButton.setEnabled(false);
            rightButton.setEnabled(true);
        } else
        if(routemapstate.displayIndex == 0)
        {
            leftButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_l_bg_j);
            leftButton.setEnabled(false);
            rightButton.setEnabled(true);
        } else
        if(routemapstate.tripStep == -1)
            leftButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_l_bg);
        else
        if(routemapstate.groupPoiIndex == 0)
        {
            leftButton.setBackgroundResource(R.drawable.ui_map_menu_panel_brower_l_bg_j);
            leftButton.setEnabled(false);
            rightButton.setEnabled(true);
        }
    }
}
