/*
 * Shows a bubble on the map for one POI, with a text area and a navigation button, and starts
 * route planning or a detail screen when either is tapped. setData fills the texts and the anchor
 * point, show attaches the view to the map at that point and hide detaches it; setData has to run
 * before any tap, because the touch handlers read poi. Both touch listeners share touchInside and
 * locationOnScreen: a press arms the action, and a move outside the bubble's rectangle disarms it,
 * so lifting the finger acts only if it is inside at the last move. startRoute passes the start
 * POI, this POI and any via points from the map controller to the navigation interface, picking
 * the load call from the current map state bits.
 */
package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.MapNaviState;
import com.evleria.enavi.Act.PoiDetail;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.Point2;
import com.evleria.maplet.mapex.MapLayoutParams;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.pubobj.PoiBase;

import java.util.ArrayList;

import unnamed.ReportExecutor;
import unnamed.RequestParams;
import unnamed.AppState;
import unnamed.ZoneKey;

public class MapPanelBubble_Single_NaviStopCar extends LinearLayout
{
    LinearLayout container = null;
    LinearLayout textLinear = null;

    TextView nameText = null;
    TextView detailText = null;
    ImageView naviButton = null;

    private Context context;
    PoiBase poi = null;

    /**
     * The intrinsic size of this drawable fixes the text row height, bounds the touch hit test,
     * and is subtracted from the portrait text width limit.
     */
    private Drawable naviBackground = this.getResources().getDrawable(R.drawable.ui_single_navi);
    private Drawable stopCarBackground = this.getResources().getDrawable(R.drawable.ui_stopcar_poi);
    int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
    int screenHeight = this.getResources().getDisplayMetrics().heightPixels;

    Point2 mapPoint = new Point2();
    /**
     * Vertical offset handed to MapLayoutParams in show; 120 is only the initial value, since the
     * constructor replaces it with the stop-car drawable's intrinsic height and setHeight can
     * change it again.
     */
    int height = 120;

    /**
     * One buffer reused by every ACTION_MOVE for getLocationOnScreen, filled as {x, y}.
     */
    private int[] locationOnScreen = new int[2];
    /**
     * Shared by both listeners and read inverted from its name: false means the finger is within
     * the bubble and a release will act, true means it has left; it starts as true.
     */
    boolean touchInside = true;

    /**
     * Cached by setData and read by show.
     */
    String name = "";
    String address = "";

    public MapPanelBubble_Single_NaviStopCar(Context context)
    {
        super(context);
        this.context = context;
        // Inflated without a root, so the layout params for the container are set explicitly
        // below.
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ui_map_bubblesingle_new, null);

        int width = EnaviAplication.getInstance().getResources().getDisplayMetrics().widthPixels;
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        textLinear = (LinearLayout) container.findViewById(R.id.text_linear);
        // The text row gets the navigation drawable's intrinsic height, the same height the touch
        // hit test uses as the bubble's bottom edge.
        textLinear.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, naviBackground.getIntrinsicHeight()));
        nameText = (TextView) container.findViewById(R.id.single_text);
        // In landscape the limit is two thirds of the shorter side; in portrait the button width
        // is subtracted as well, e.g. 1080x1920 with a 120 px button gives 720 - 120 = 600 px,
        // while 1920x1080 gives 720 px.
        nameText.setMaxWidth(screenWidth > screenHeight ? screenHeight * 2 / 3 : screenWidth * 2 / 3 - naviBackground.getIntrinsicWidth());
        detailText = (TextView) container.findViewById(R.id.single_detail);
        detailText.setMaxWidth(screenWidth > screenHeight ? screenHeight * 2 / 3 : screenWidth * 2 / 3 - naviBackground.getIntrinsicWidth());
        naviButton = (ImageView) container.findViewById(R.id.navi_btn);

        // Replaces the default 120 so the offset used by show matches the stop-car marker
        // drawable's height.
        height = NaviManager.getInstance().getContext().getResources().getDrawable(R.drawable.ui_stopcar_poi).getIntrinsicHeight();
        addView(container);

        // Runs last because the listeners reference naviButton and textLinear, which are found
        // above.
        setOnClickListener();
    }

    /**
     * Installs one touch listener on the navigation button and one on the text row; both track
     * presses by hand through touchInside and the bubble's screen rectangle instead of relying on
     * click events.
     */
    public void setOnClickListener()
    {
        naviButton.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                case MotionEvent.ACTION_DOWN:
                    // A press arms the action and shows the pressed background.
                    touchInside = false;
                    naviButton.setBackgroundResource(R.drawable.ui_single_navi_tc_p);
                    break;
                case MotionEvent.ACTION_UP:
                    // The normal background is restored on every release, whether or not the
                    // action fires.
                    naviButton.setBackgroundResource(R.drawable.ui_single_navi);
                    if (!touchInside)
                    {
                        startRoute(NaviManager.getInstance().getMapActivity());
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // the press stays valid only while the finger is over the bubble
                    container.getLocationOnScreen(locationOnScreen);
                    int left = locationOnScreen[0];
                    int top = locationOnScreen[1];
                    // The rectangle starts at the container's top-left and spans the text row plus
                    // the button width; e.g. container at (100, 500), text row 200 px, button
                    // 60x80 gives x 100..360, y 500..580, so a raw touch at (370, 540) sets
                    // touchInside to true and the release does nothing.
                    int right = left + textLinear.getWidth() + naviBackground.getIntrinsicWidth();
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();

                    if (x >= left && x <= right && y >= top && y <= top + naviBackground.getIntrinsicHeight())
                    {
                        touchInside = false;
                    }
                    else
                    {
                        touchInside = true;
                    }
                    break;
                }
                // Consuming every event, ACTION_DOWN included, is what keeps the later MOVE and UP
                // events of the gesture coming to this listener.
                return true;
            }
        });

        // Same press tracking as the button, but a release opens the detail screen for type 5 POIs
        // and starts routing for any other type.
        textLinear.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                case MotionEvent.ACTION_DOWN:
                    touchInside = false;
                    textLinear.setBackgroundResource(R.drawable.ui_map_bubble2_tc_p);
                    // Setting a background resource applies that drawable's padding to the view,
                    // so padding is zeroed again after each swap to keep the text in place.
                    textLinear.setPadding(0, 0, 0, 0);
                    break;
                case MotionEvent.ACTION_UP:
                    textLinear.setBackgroundResource(R.drawable.ui_map_bubble2_tc);
                    textLinear.setPadding(0, 0, 0, 0);
                    if (!touchInside)
                    {
                        // Reads poi, so setData must have been called first; for type 5 the
                        // overlay and view state are changed before PoiDetail is started with the
                        // POI under the POI_INFO extra.
                        if (poi.nPoiType == 5)
                        {
                            NaviManager.getInstance().getMapInfo().hidePoiOverlay(4);
                            NaviManager.getInstance().getMapController().setViewState(16);
                            Intent intent = new Intent(context, PoiDetail.class);
                            intent.putExtra("POI_INFO", poi);
                            intent.putExtra("entry", "BubbleDetail");
                            NaviManager.getInstance().getMapActivity().startActivityForResult(intent, 0);
                            NaviManager.getInstance().getDataLoader().setWeight(400005);
                        }
                        else
                        {
                            startRoute(NaviManager.getInstance().getMapActivity());
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    container.getLocationOnScreen(locationOnScreen);
                    int left = locationOnScreen[0];
                    int top = locationOnScreen[1];
                    int right = left + textLinear.getWidth() + naviBackground.getIntrinsicWidth();
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();

                    if (x >= left && x <= right && y >= top && y <= top + naviBackground.getIntrinsicHeight())
                    {
                        touchInside = false;
                    }
                    else
                    {
                        touchInside = true;
                    }
                    break;
                }
                return true;
            }
        });

    }

    /**
     * Sets navigation and route-book modes from state bit 0x20, converts the controller's start
     * POI and this POI to GemoPoints, and submits a zone report whose values depend on the same
     * bit.
     */
    private void startRoute(Activity activity)
    {
        GemoPoint gemoPoint1 = null;
        PoiBase poiStart = null;
        GemoPoint gemoPoint2 = null;
        if ((MapNaviState.getState() & 0x20L) > 0L)
        {
            NaviManager.getInstance().getMapController().setNaviMode(true);
            NaviManager.getInstance().getMapController().setRouteBookMode(true);
            poiStart = NaviManager.getInstance().getMapController().getStartPoi();
            gemoPoint1 = NaviManager.getInstance().getMapController().toGemoPoint(poiStart);
            gemoPoint2 = NaviManager.getInstance().getMapController().toGemoPoint(poi);
            ZoneKey zoneKey = new ZoneKey(2, 15);
            ReportExecutor.getInstance().submit(zoneKey);
        }
        else
        {
            NaviManager.getInstance().getMapController().setNaviMode(false);
            NaviManager.getInstance().getMapController().setRouteBookMode(false);

            poiStart = NaviManager.getInstance().getMapController().getStartPoi();
            gemoPoint1 = NaviManager.getInstance().getMapController().toGemoPoint(poiStart);
            gemoPoint2 = NaviManager.getInstance().getMapController().toGemoPoint(poi);
            ZoneKey zoneKey = new ZoneKey(3, 8);
            ReportExecutor.getInstance().submit(zoneKey);
        }

        // When either conversion yields null nothing is loaded, reported or shown.
        if (gemoPoint1 != null && gemoPoint2 != null)
        {
            AppState.startPoi = new PoiBase(poiStart);
            AppState.endPoi = new PoiBase(poi);
            // Via points; a null list clears all loaded path data instead.
            ArrayList<PoiBase> poiList = NaviManager.getInstance().getMapController().getPoiLists(false);
            if (poiList == null)
            {
                NaviManager.getInstance().getNaviInterface().VNInterfaceDeleteAllPathData();
            }
            else
            {
                // Slot i always matches the list index, so invalid entries still take their slot,
                // loaded with null.
                for (int i = 0; i < poiList.size(); i++)
                {
                    PoiBase poiTemp = poiList.get(i);
                    // A via point is used only if both coordinates are positive.
                    if (poiTemp != null && poiTemp.x > 0 && poiTemp.y > 0)
                    {
                        RequestParams loadRouteReport = new RequestParams();
                        // Report fields in order: blank, start name, start x, y, blank, end name,
                        // end x, y, then setting 14 or a blank, then blank, via name, via x, y.
                        loadRouteReport.append("").append(AppState.startPoi.name).append(gemoPoint1.x).append(gemoPoint1.y).append("").append(AppState.endPoi.name).append(gemoPoint2.x).append(gemoPoint2.y);
                        // Appending a blank when setting 14 is absent keeps the field count the
                        // same.
                        if (NaviManager.getInstance().getMapActivity().m_App.getIntSettings().containsKey(14))
                        {
                            loadRouteReport.append(((Integer) NaviManager.getInstance().getMapActivity().m_App.getIntSettings().get(14)).intValue());
                        }
                        else
                        {
                            loadRouteReport.append("");
                        }
                        loadRouteReport.append("").append(poiTemp.name).append(poiTemp.x).append(poiTemp.y);
                        NaviManager.getInstance().reportEvent(2000200, loadRouteReport);
                        GemoPoint gemoPoint = NaviManager.getInstance().getMapController().toGemoPoint(poiTemp);
                        NaviManager.getInstance().getNaviInterface().VNInterfaceLoadPathData(gemoPoint, i);
                    }
                    else
                    {
                        RequestParams loadRouteReport = new RequestParams();
                        loadRouteReport.append("").append(AppState.startPoi.name).append(gemoPoint1.x).append(gemoPoint1.y).append("").append(AppState.endPoi.name).append(gemoPoint2.x).append(gemoPoint2.y);
                        if (NaviManager.getInstance().getMapActivity().m_App.getIntSettings().containsKey(14))
                        {
                            loadRouteReport.append(((Integer) NaviManager.getInstance().getMapActivity().m_App.getIntSettings().get(14)).intValue());
                        }
                        else
                        {
                            loadRouteReport.append("");
                        }
                        // Four blanks stand in for the via fields so invalid entries report the
                        // same number of fields.
                        loadRouteReport.append("").append("").append("").append("");
                        NaviManager.getInstance().reportEvent(2000200, loadRouteReport);
                        NaviManager.getInstance().getNaviInterface().VNInterfaceLoadPathData(null, i);
                    }
                }
            }
            // The state is read again here, after the mode setters above have run, and decides
            // which load call is made.
            if ((MapNaviState.getState() & 0x20L) > 0L)
            {
                activity.showDialog(1289);
                NaviManager.getInstance().getMapActivity().sendPanelMessage(8);
                NaviManager.getInstance().setLastPoi((PoiBase) null);
                NaviManager.getInstance().getNaviInterface().VNInterfaceLoadRouteBookData(32, gemoPoint1, gemoPoint2);
            }
            else if ((MapNaviState.getState() & 0x10L) > 0L)
            {// start again from the current location
                // Bit 0x10 is checked only when 0x20 is clear.
                NaviManager.getInstance().getMapActivity().sendPanelMessage(8);
                activity.showDialog(1281);
                // The chosen start point is discarded, and the route is recomputed from the
                // current location, which also becomes AppState.startPoi and the controller's
                // start POI.
                gemoPoint1.clearData();
                GemoPoint gemopointLoc = NaviManager.getInstance().getMapController().getAnchorPoint();
                poiStart = new PoiBase("我的位置", "", gemopointLoc.x, gemopointLoc.y);
                AppState.startPoi = new PoiBase(poiStart);
                NaviManager.getInstance().getMapController().setStartFromPoi(poiStart);
                NaviManager.getInstance().getNaviInterface().VNInterfaceLoadInNaviData(16, gemopointLoc, gemoPoint2);
            }
            else
            {
                // Neither bit set: the route is loaded between the chosen start and this POI.
                NaviManager.getInstance().getMapActivity().sendPanelMessage(8);
                activity.showDialog(1281);
                NaviManager.getInstance().getNaviInterface().VNInterfaceLoadInNaviData(128, gemoPoint1, gemoPoint2);
            }
        }
    }

    public void reset()
    {
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    /**
     * Clears the cached texts first; with a null POI the name stays empty while the text views and
     * mapPoint keep their earlier values.
     */
    public void setData(PoiBase poi)
    {
        name = "";
        address = "";

        if (poi != null)
        {
            name = poi.name;
            nameText.setText(name);

            address = poi.address;
            // TextUtils.isEmpty treats null and an empty string alike, so the detail line is
            // hidden for both.
            if (!TextUtils.isEmpty(poi.address))
            {
                detailText.setVisibility(VISIBLE);
                detailText.setText(address);
            }
            else
            {
                detailText.setVisibility(GONE);
            }

            mapPoint.x = poi.x;
            mapPoint.y = poi.y;
        }
        // Runs even when poi is null, so poi is always replaced by a newly constructed PoiBase.
        this.poi = new PoiBase(poi);
    }

    /**
     * Does nothing without an activity; otherwise makes the bubble visible and adds it to the map
     * at mapPoint.
     */
    public void show(Activity activity)
    {
        if (activity == null) return;

        if (this.getVisibility() != View.VISIBLE)
        {
            setVisibility(View.VISIBLE);
        }

        HelloMap map = NaviManager.getInstance().getMap();

        // addView rejects a view that already has a parent, so the bubble is detached before being
        // added again.
        if (getParent() != null)
        {
            map.removeView(this);
        }

        String maxLength = "";
        for (int i = 0; i < name.length(); i++)
        {
            maxLength += "一";
        }
        float nameLength = nameText.getPaint().measureText(maxLength);
        float detailLength = 0.0f;
        if (!TextUtils.isEmpty(address))
        {
            maxLength = "";
            for (int i = 0; i < address.length(); i++)
            {
                maxLength += "一";
            }
            detailLength = detailText.getPaint().measureText(maxLength);
        }
        int length = (int) (nameLength > detailLength ? nameLength : detailLength);

        // 32 dp converted to pixels, e.g. density 3 gives 96, used as the negative horizontal
        // offset.
        int x = (int) (32.0F * EnaviAplication.getInstance().getResources().getDisplayMetrics().density);
        // The bubble is anchored to mapPoint with offsets -x and -height and gravity LEFT |
        // BOTTOM.
        map.addView(this, new MapLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, mapPoint, -x, -height, Gravity.LEFT | Gravity.BOTTOM));
        map.postInvalidate();
    }

    /**
     * Hides the bubble and, when it is attached, removes it from the map and redraws; a null
     * activity leaves everything unchanged.
     */
    public void hide(Activity activity)
    {
        if (activity == null) return;

        setVisibility(View.GONE);

        HelloMap map = NaviManager.getInstance().getMap();
        if (getParent() != null)
        {
            map.removeView(this);

            map.postInvalidate();
        }
    }

}
