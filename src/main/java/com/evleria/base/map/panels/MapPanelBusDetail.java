/*
 * Shows one bus or subway route as a step list with share and chat actions, and syncs that route
 * back to the map controller. show3 calls updateRouteInfo, which reads the route stack and
 * endpoints from NaviManager's map controller. buildRouteAdapter then turns them into list rows,
 * share texts (routeTexts) and a BusSegment array handed back to the controller. Row taps, D-pad
 * presses and busHandler messages all go to showRouteOnMap, which switches from the list to the
 * map. listVisible and navLevel hold the list/map mode that the back button and toggle button
 * change. bindListeners must be called once after construction so the buttons respond.
 */
package com.evleria.base.map.panels;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.base.FeatureFlags;
import com.evleria.base.map.MapActivity;
import com.evleria.base.map.MapNaviState;
import com.evleria.bus.BusSegment;
import com.evleria.chat.activity.Chat_MainActivity;
import com.evleria.fee.BuyActivity;
import com.evleria.fee.BuyForGnetActivity;
import com.evleria.pubobj.PoiBase;
import com.evleria.pubobj.RouteInfo;
import com.evleria.pubobj.WalkSegment;
import com.evleria.sinaAPI.ShareHelper;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.MapScaleHelper;
import com.evleria.view.NoScrollListView;
import com.evleria.widget.BusDetailAdapter;
import com.evleria.widget.BusDetailItem;
import com.evleria.widget.CustomToast;
import com.evleria.widget.PaddingFixer;

import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AppState;
import unnamed.LocationMessage;
import unnamed.NaviIntentHandler;
import unnamed.ShareUrlTask;

/**
 * 通用公交线路详情面板
 */
@SuppressLint("ResourceAsColor")
public class MapPanelBusDetail extends LinearLayout {

    public final int pointIconRes = R.drawable.icon211;

    public final int lineIconRes = R.drawable.icon212;

    public final int walkIconRes = R.drawable.icon_walk_list;

    public final int busIconRes = R.drawable.icon_bus_list;

    public final int subwayIconRes = R.drawable.icon_subway_list;

    /**
     * Replaced by a new adapter on every buildRouteAdapter call.
     */
    private BusDetailAdapter busAdapter = null;

    /**
     * Copy of the controller's route stack. Only WalkSegment and RouteInfo elements produce rows
     * and segments.
     */
    private Vector<Object> segments = null;

    /**
     * Own copy of the controller's start POI, made in updateRouteInfo. buildRouteAdapter reads its
     * name and coordinates, so it must be set before the adapter is built.
     */
    PoiBase startPoi = null;

    PoiBase endPoi = null;

    /**
     * One entry per list row, in order: start name, one text per walk or ride segment, end name.
     * The SMS and chat shares join these entries with no separator.
     */
    private ArrayList<String> routeTexts = new ArrayList<String>();

    @SuppressWarnings("deprecation")
    public MapPanelBusDetail(final Context context) {
        super(context);
        // Taken from NaviManager rather than the context argument. It is used for the adapter,
        // MapScaleHelper and forwarding the back key.
        activity = NaviManager.getInstance().getMapActivity();
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        
        setBackgroundResource(R.drawable.black02);

        // Inflated with a null parent, so the layout root's own layout_ attributes are not
        // applied. The view is attached below with addView.
        RelativeLayout busDetailLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
                R.layout.ui_bus_detail, null);
        // The panel starts in list mode. toggleListVisible and refreshListVisible both read this
        // flag.
        listVisible = true;
        topBackLayout = (LinearLayout) busDetailLayout.findViewById(R.id.backbtn_top);
        rightListLayout = (LinearLayout) busDetailLayout.findViewById(R.id.routebook_right_list);
        listToggleImage = (ImageView) busDetailLayout.findViewById(R.id.list_image);
        titleLayout = (RelativeLayout) busDetailLayout.findViewById(R.id.routebook_title);

        busTitleView = (TextView) busDetailLayout.findViewById(R.id.bustitleName);
        detailScrollView = (ScrollView) busDetailLayout.findViewById(R.id.scrollview);
        PaddingFixer.getInstance().fixScrollViewPadding(detailScrollView);

        introduceView = (TextView) busDetailLayout.findViewById(R.id.routebus_detail_introduce);
        busRouteList = (NoScrollListView) busDetailLayout.findViewById(R.id.list_busroute);
        // A null divider removes separators between step rows.
        busRouteList.setDivider(null);

        smsLayout = (LinearLayout) busDetailLayout.findViewById(R.id.sms);
        privateSmsLayout = (LinearLayout) busDetailLayout.findViewById(R.id.plsms);
        meetLayout = (LinearLayout) busDetailLayout.findViewById(R.id.meet);

        privateSmsImage = (ImageView) busDetailLayout.findViewById(R.id.imageplsms);
        meetImage = (ImageView) busDetailLayout.findViewById(R.id.imagemeet);
        privateSmsText = (TextView) busDetailLayout.findViewById(R.id.txplsms);
        meetText = (TextView) busDetailLayout.findViewById(R.id.txmeet);

        listBackground = (LinearLayout) busDetailLayout.findViewById(R.id.list_bg);

        addView(busDetailLayout);
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    }
    
    private void adjustSize(int w,int h){
    	
    }

    /** Re-applies the list or detail view after the screen turns. */
    public void updateLayout() {
        // Re-applies the current mode without flipping it, unlike toggleListVisible.
        refreshListVisible();
    }

    /**
     * Refreshes the chat buttons first, then rebuilds the list. If the route stack or either
     * endpoint is missing, it returns early and the previous adapter and titles stay in place.
     */
    @SuppressWarnings("deprecation")
    public void updateRouteInfo() {

        // Chat disabled: text turns grey (193,193,193) and the icons change to disabled ones.
        // setOnClickListener marks a view clickable, so the disable only holds if this runs after
        // bindListeners.
        if (NaviManager.getInstance().getMapController().isChatDisabled()) {
            privateSmsText.setTextColor(Color.rgb(193, 193, 193));
            privateSmsImage.setImageResource(R.drawable.unable_private_message);
            meetText.setTextColor(Color.rgb(193, 193, 193));
            meetImage.setImageResource(R.drawable.unable_meetcreat);

            meetLayout.setClickable(false);
            privateSmsLayout.setClickable(false);
        } else {
            privateSmsText.setTextColor(getResources().getColor(R.color.defaulttextcolor));
            privateSmsImage.setImageResource(R.drawable.ui_map_panel_routebook_plsms);
            meetText.setTextColor(getResources().getColor(R.color.defaulttextcolor));
            meetImage.setImageResource(R.drawable.chat_new_meeting);

            meetLayout.setClickable(true);
            privateSmsLayout.setClickable(true);
        }

        segments = NaviManager.getInstance().getMapController().getRouteStackCopy();
        if (segments == null) {
            return;
        }

        PoiBase start = NaviManager.getInstance().getMapController().getStartPoi();
        PoiBase end = NaviManager.getInstance().getMapController().getEndPoi();
        if (start == null || end == null) {
            return;
        }

        // Copies the endpoints field by field, so buildRouteAdapter and the controller's route
        // endpoints work from this panel's snapshot.
        startPoi = new PoiBase(start.name, start.address, start.tel, start.x, start.y);
        endPoi = new PoiBase(end.name, end.address, end.tel, end.x, end.y);

        busTitleView.setText(NaviManager.getInstance().getMapController().getPrimaryLabel());
        // Wraps the secondary label in parentheses: "X" becomes "(X)".
        introduceView.setText("("+NaviManager.getInstance().getMapController().getSecondaryLabel()+")");

        busRouteList.setScrollingCacheEnabled(false);
        // Building the adapter also pushes segments, texts and endpoints to the controller and
        // draws the route on the map.
        busRouteList.setAdapter(buildRouteAdapter());
    }

    /**
     * A negative position is ignored; for example, a ListView with no selection reports -1. Row n
     * lines up with busSegments[n]: row 0 is the start, segment i is row i+1, the end is the last
     * row.
     */
    public void showRouteOnMap(int selectedPosition) {
        if (selectedPosition < 0) {
            return;
        }

        // Toggles rather than forcing the map, so the result depends on the current listVisible
        // value.
        toggleListVisible();
        Intent i = new Intent();
        i.setClass(activity, MapActivity.class);
        MapNaviState.setState(512L);
        NaviManager.getInstance().getMap().setZoom(3);
        // Both controller selections are set to the tapped row index before panel message 1 is
        // sent and the map is refreshed.
        NaviManager.getInstance().getMapController().setSelectionK(selectedPosition);
        NaviManager.getInstance().getMapController().setSelectionL(selectedPosition);
        NaviManager.getInstance().getMapActivity().sendPanelMessage(1);
        NaviManager.getInstance().getMap().refresh();
    }

    /**
     * Public so it can be handed to BusDetailAdapter. Messages 3870 and 3871 both mark a deeper
     * level and show row arg1 on the map. Nothing happens once the map activity is gone or
     * finishing.
     */
    public Handler busHandler = new Handler() {
        public void handleMessage(Message message) {
            if ((NaviManager.getInstance().getMapActivity() == null)
                    || NaviManager.getInstance().getMapActivity().isFinishing()) {
                return;
            }
            switch (message.what) {
                case 3870:
                    navLevel = 1;
                    showRouteOnMap(message.arg1);
                    break;
                case 3871:
                    navLevel = 1;
                    showRouteOnMap(message.arg1);
                    break;
            }
        }
    };

    /**
     * Receives the ShareUrlTask result started by searchRoute. Only what==2 with a String obj
     * supplies a link; any other message still sends the SMS, with an empty link.
     */
    private Handler smsHandler = new Handler() {
    	 @Override
    	 public void handleMessage(Message msg) {

    		 	if(NaviManager.getInstance().getMapActivity() == null 
                         || NaviManager.getInstance().getMapActivity().isFinishing())
                 {
                 	return;
                 }
            
            StringBuffer href = new StringBuffer();
            switch (msg.what) {
                case 2:
                    if (msg.obj != null && msg.obj instanceof String) {
                        href.append((String) msg.obj);
                    }
                    break;
                default:
                    break;
            }
            
            // The link is followed by a space. The share bitmap is cleared so no image from an
            // earlier share is reused.
            ShareHelper.setShareText("#路线助手#路线分享："+"\n" + href.toString() + " ");// 新浪微博短文
            ShareHelper.setShareBitmap((Bitmap) null);
            // 开启短信分享
            
            String text = "";
            
            PoiBase start =NaviManager.getInstance().getMapController().getStartPoi();
            PoiBase end =NaviManager.getInstance().getMapController().getEndPoi();
            
            String ts = "";
            if (start != null) {
                ts = start.name;
            }
            String te = "";
            if (end != null) {
                // When the end is the map-picked placeholder name and its address is non-empty,
                // the address replaces the name. For example, start "A" and address "B" give "A 到
                // B".
                if (end.address != null && "地图点选地点".equals(end.name) && (!"".equals(end.address))) {
                    te = end.address;
                    text += ts + " 到  " + te;
                } else {
                    te = end.name;
                    text += ts + " 到  " + te;
                }
            } else {
                // With no end point, only the start name leads the message.
                text += ts;
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < routeTexts.size(); i++) {
                sb.append(routeTexts.get(i));
            }
            // The step texts follow the fixed "的公交路线" line, joined with no separator, e.g.
            // ["A","步行200米至","B"] becomes "A步行200米至B".
            text += "的公交路线\n" + sb.toString();
            
            text = text + href.toString() + " 【路线助手】";

            // The smsto: URI has no recipient, so the SMS composer opens with only the body filled
            // in.
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            smsIntent.putExtra("sms_body", text);
            NaviManager.getInstance().getMapActivity().startActivity(smsIntent);
        }
    };

    /**
     * Wires every button and list listener. Call it once after construction, before the panel is
     * used.
     */
    public void bindListeners(Activity activity) {
        smsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchRoute();
            }
        });
        
        privateSmsLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first POI from getPoiLists(true) becomes the via point when the list is
                // non-empty; otherwise the via fields stay unset.
                PoiBase car = null;
                ArrayList<PoiBase> carPois = NaviManager.getInstance().getMapController().getPoiLists(true);
                if (carPois == null || carPois.size() == 0) {
                    car = null;
                } else {
                    car = carPois.get(0);
                }
                PoiBase start = NaviManager.getInstance().getMapController().getStartPoi();
                PoiBase end = NaviManager.getInstance().getMapController().getEndPoi();
                // Both endpoints are required; without them the tap does nothing.
                if (start == null || end == null) {
                    return;
                }

                LocationMessage locMsg = new LocationMessage();
                // Coordinates are sent as decimal strings built by concatenation with "".
                locMsg.startX = "" + start.x;
                locMsg.startY = "" + start.y;
                locMsg.startName = start.name;
                locMsg.endX = "" + end.x;
                locMsg.endY = "" + end.y;
                locMsg.endName = end.name;
                locMsg.routeType = "1";
                if (car != null) {
                    locMsg.viaX = "" + car.x;
                    locMsg.viaY = "" + car.y;
                    locMsg.viaName = car.name;
                }
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < routeTexts.size(); i++) {
                    sb.append(routeTexts.get(i));
                }
                // Uses the same concatenation of routeTexts as the SMS body.
                locMsg.routeDesc = sb.toString();

                Intent i = new Intent();
                Bundle b = new Bundle();
                // The message is nested in a Bundle under ROUT_BANDLE and sent with
                // SHARE_FRIEND_ACTION to the chat activity.
                b.putSerializable("ROUTLINE_FRIEND", locMsg);
                b.putBoolean("isAddToHistory", false);
                i.putExtra("ROUT_BANDLE", b);
                i.setAction("SHARE_FRIEND_ACTION");
                i.setClass(NaviManager.getInstance().getMapActivity(), Chat_MainActivity.class);
                NaviManager.getInstance().getMapActivity().startActivity(i);
            }
        });
        meetLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
               // For version string "201", opening a meeting first goes through a fee query. Its
               // result comes back to meetHandler, which opens the meeting or a purchase screen;
               // other versions open the meeting at once.
               if(FeatureFlags.getVersionString().equals("201")){
                   
                   NaviManager.getInstance().getFeeManager().setHandler(meetHandler);
                   NaviManager.getInstance().getFeeManager().queryOrderIfEnabled(NaviManager.getInstance().getContext(), 8219);
                   return;
               }
               
                openCreateMeeting();
            }
        });

        // The empty listener still makes the title clickable, so taps on it are consumed there.
        titleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        busRouteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Level 1 tells the back button to return to the list instead of leaving the
                // panel.
                navLevel = 1;
                showRouteOnMap(position);
            }
        });

        busRouteList.setOnKeyListener(new OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on key-down of DPAD_CENTER with a selected row, routing through
                // busHandler. It returns false so the list still handles the key itself.
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    {
                        if (v instanceof ListView) {
                            ListView l = (ListView) v;
                            if (l.getSelectedView() != null) {
                                busHandler.sendMessage(busHandler.obtainMessage(
                                        3870, l.getSelectedItemPosition(),
                                        0));
                            }

                        }
                    }
                }
                return false;
            }
        });

        topBackLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: after a row tap, navLevel is 1 and the list is hidden. Back sets it to
                // 0 and shows the list; the next back goes to the activity as KEYCODE_BACK with a
                // null event.
                if (navLevel != 0) {
                    navLevel--;
                    if (listBackground.getVisibility() != LinearLayout.VISIBLE) {
                        listToggleImage.setImageResource(R.drawable.ui_route_right_map);
                        listBackground.setVisibility(LinearLayout.VISIBLE);
                        detailScrollView.setVisibility(LinearLayout.VISIBLE);
                        listVisible = true;
                    } else {
                        listToggleImage.setImageResource(R.drawable.ui_title_right_list_selector);
                        listBackground.setVisibility(LinearLayout.GONE);
                        detailScrollView.setVisibility(LinearLayout.GONE);
                        listVisible = false;
                    }
                    
                } else {
                    MapPanelBusDetail.this.activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                }
            }
        });
        rightListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual toggling also counts as a deeper level, so back reverses it.
                navLevel = 1;
                toggleListVisible();
            }
        });
    }

    /**
     * Starts an asynchronous share-link request for the current route. The result goes to
     * smsHandler, which composes the SMS; without both endpoints nothing happens.
     */
    public void searchRoute() {

        PoiBase start = NaviManager.getInstance().getMapController().getStartPoi();

        PoiBase end = NaviManager.getInstance().getMapController().getEndPoi();
        if (start == null || end == null) {
            return;
        }
        EnaviAplication allApp = (EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext();

        // key 12 holds the route type
        Object tmp = 0;
        // The route type comes from int setting 12 and defaults to 0 when the key is absent. The
        // cast below expects an Integer value.
        if (allApp.getIntSettings().containsKey(Integer.valueOf(12))) {
            tmp = allApp.getIntSettings().get(Integer.valueOf(12));
        }
        int routeType = (Integer) tmp;
        ExecutorService exec = Executors.newCachedThreadPool();
        // Each coordinate is divided by 3.6E06 and passed y before x. For example, x 419040000
        // becomes 116.4.
        String googleUrl = NaviIntentHandler.buildGoogleRouteUrl(start.y / 3.6E06, start.x / 3.6E06, start.name,
                end.y / 3.6E06, end.x / 3.6E06, end.name, 1, routeType);
        // The task is kept in routeSearchTask and runs on its own executor.
        routeSearchTask = new ShareUrlTask(NaviManager.getInstance().getMapActivity(), googleUrl, smsHandler);
        routeSearchTask.executeOnExecutor(exec);

    }

    /**
     * Latest share-link task; each searchRoute call replaces it.
     */
    ShareUrlTask routeSearchTask = null;

    private LinearLayout topBackLayout = null;

    private LinearLayout rightListLayout = null;

    private ImageView listToggleImage = null;

    private TextView busTitleView = null;

    private TextView introduceView = null;

    private NoScrollListView busRouteList = null;

    private ScrollView detailScrollView = null;

    private LinearLayout listBackground = null;

    private Activity activity = null;

    private RelativeLayout titleLayout = null;

    /**
     * True while the step list and detail scroll view are shown; false while the map is shown.
     */
    private boolean listVisible = false;

    /**
     * 0 at the top level. Set to 1 by row selection or the toggle button, and lowered by the back
     * button.
     */
    private int navLevel = 0;

    /**
     * Sets the views for the opposite of the current mode, then flips the flag so it matches what
     * is shown.
     */
    private void toggleListVisible() {
        if (listVisible) {
            listToggleImage.setImageResource(R.drawable.ui_title_right_list_selector);
            listBackground.setVisibility(LinearLayout.GONE);
            detailScrollView.setVisibility(LinearLayout.GONE);
        } else {
            listToggleImage.setImageResource(R.drawable.ui_route_right_map);
            listBackground.setVisibility(LinearLayout.VISIBLE);
            detailScrollView.setVisibility(LinearLayout.VISIBLE);
        }
        listVisible = !listVisible;
    }

    private void refreshListVisible() {
        if (listVisible) {
            listToggleImage.setImageResource(R.drawable.ui_route_right_map);
            listBackground.setVisibility(LinearLayout.VISIBLE);
            detailScrollView.setVisibility(LinearLayout.VISIBLE);
        } else {
            listToggleImage.setImageResource(R.drawable.ui_title_right_list_selector);
            listBackground.setVisibility(LinearLayout.GONE);
            detailScrollView.setVisibility(LinearLayout.GONE);
        }
    }

    /**
     * Needs startPoi, endPoi and segments set, which updateRouteInfo ensures before calling. Rows,
     * routeTexts and busSegments are built in one pass, so their order matches.
     */
    private BusDetailAdapter buildRouteAdapter() {

        busAdapter = new BusDetailAdapter(activity, busHandler);

        // Reuses the list when present, so texts from a previous build never carry over.
        if (routeTexts != null) {
            routeTexts.clear();
        }
        if (routeTexts == null) {
            routeTexts = new ArrayList<String>();
        }
        BusDetailItem startItem = new BusDetailItem(startPoi.name, null, null, null, null,
                R.drawable.ui_bus_detail_icon_start, false, true);
        busAdapter.addStop(startItem);
        routeTexts.add(startPoi.name);
        // Two extra slots hold the endpoints. With 3 segments the array has 5 entries: start at 0,
        // segments at 1..3, end at 4. A segment of any other type leaves its slot null.
        BusSegment[] busSegments = new BusSegment[segments.size() + 2];
        // Start takes nextId and end takes nextId+1, then the counter moves up by 2. For example,
        // with nextId 10 the start gets 10, the end 11, and the first walk segment 12.
        busSegments[0] = new BusSegment(startPoi.x, startPoi.y, startPoi.name, NaviManager.getInstance()
                .getMapController().getNextId());
        busSegments[segments.size() + 1] = new BusSegment(endPoi.x, endPoi.y, endPoi.name, NaviManager.getInstance()
                .getMapController().getNextId()
                + 1);

        NaviManager.getInstance().getMapController()
                .setNextId(NaviManager.getInstance().getMapController().getNextId() + 2);
        for (int i = 0; i < segments.size(); i++) {
            if (segments.get(i) instanceof WalkSegment) {
                WalkSegment walkSegment = (WalkSegment) segments.get(i);
                int distance = walkSegment.length;
                StringBuilder directionString = new StringBuilder();
                StringBuilder distanceString = new StringBuilder();
                distanceString.append("步行");
                distanceString.append(distance).append("米");
                // Only a walk that is not the last segment gets "至" plus the next segment's start
                // station. That next segment is cast to RouteInfo. Example: 300 m followed by
                // station S gives "步行300米至" with direction "S".
                if (i != segments.size() - 1) {
                    distanceString.append("至");
                    directionString.append(((RouteInfo) segments.get(i + 1)).getStartStation());
                }
                BusDetailItem item = new BusDetailItem(distanceString.toString(), directionString.toString(), null,
                        null, null, R.drawable.ui_bus_detail_icon_foot, true, true);
                busAdapter.addStop(item);
                busSegments[i + 1] = new BusSegment(walkSegment.start.x, walkSegment.start.y,
                        distanceString.toString(), NaviManager.getInstance().getMapController().getNextId());
                // Each walk segment consumes one id from the controller's counter.
                NaviManager.getInstance().getMapController()
                        .setNextId(NaviManager.getInstance().getMapController().getNextId() + 1);
                routeTexts.add(distanceString.toString());
            }
            if (segments.get(i) instanceof RouteInfo) {

                RouteInfo routeInfo = (RouteInfo) segments.get(i);
                StringBuilder smsText = new StringBuilder();
                // Share text: line name, "，经过", stop count from getStatus, "站，到达", then getPrefix.
                smsText.append(routeInfo.getName()).append("，经过").append(routeInfo.getStatus()).append("站，到达")
                        .append(routeInfo.getPrefix());

                StringBuilder arriveText = new StringBuilder();
                arriveText.append(routeInfo.getName() + "至");
                StringBuilder number = new StringBuilder();
                number.append(routeInfo.getPrefix());
                StringBuilder directionString = new StringBuilder();
                String segmentName = routeInfo.getSegNameInfo();
                // A trailing "站" in the segment name is swapped for "方向": "A站" gives "A方向" and "B"
                // gives "B方向". An empty name gives an empty direction.
                if (TextUtils.isEmpty(segmentName)) {
                    directionString.append("");
                } else {
                    String end = segmentName.substring((segmentName.length() - 1), segmentName.length());
                    if (end.equals("站")) {
                        directionString.append(segmentName.substring(0, segmentName.length() - 1) + "方向");
                    } else {
                        directionString.append(segmentName + "方向");
                    }
                }

                StringBuilder exit = new StringBuilder();
                if (TextUtils.isEmpty(routeInfo.getSuffix())) {
                    exit.append("");
                } else {
                    // A non-empty suffix becomes " " + suffix + "出"; an empty one leaves the exit
                    // text empty.
                    exit.append(" " + routeInfo.getSuffix() + "出");
                }
                StringBuilder size = new StringBuilder();
                size.append(routeInfo.getStatus());
                int numberLenght = 2;
                int exitLength = 2;
                int nameLength = ((RouteInfo) segments.get(i)).getName().length();
                int[] colorLengthList = new int[] { numberLenght, nameLength + exitLength };
                int icon = 0;

                // Line names containing "地铁" get the subway icon; all others get the bus icon.
                if (routeInfo.getName().contains("地铁")) {
                    icon = R.drawable.ui_bus_detail_icon_subway;
                } else {
                    icon = R.drawable.ui_bus_detail_icon_bus;
                }
                BusDetailItem item = new BusDetailItem(arriveText.toString(), number.toString(),
                        directionString.toString(), exit.toString(), size.toString(), icon, true, true);

                busAdapter.addStop(item);
                routeTexts.add(smsText.toString());
                // Ride segments use the route's transport mode as their id and do not advance the
                // controller's counter.
                busSegments[i + 1] = new BusSegment(routeInfo.getStartPoint().x, routeInfo.getStartPoint().y,
                        routeInfo.getStartStation(), routeInfo.getTransportMode());

            }
        }

        // The array is handed over with both endpoint slots already filled.
        NaviManager.getInstance().getMapController().setBusLines(busSegments);

        // The end row is added last, so it follows every segment row.
        BusDetailItem endItem = new BusDetailItem("到达终点 " + endPoi.name, null, null, null, null,
                R.drawable.ui_bus_detail_icon_end, true, false);
        busAdapter.addStop(endItem);
        routeTexts.add(endPoi.name);
        NaviManager.getInstance().getMapController().setTextItems(routeTexts);

        NaviManager.getInstance().getMapController().setRouteStartPoi(startPoi);
        NaviManager.getInstance().getMapController().setRouteEndPoi(endPoi);

        Log.e("hm", "mArrayList=" + routeTexts.size());
        Log.e("hm", "vec=" + segments.size());

        // Draws the route on the map; hide() removes it with clearBusRoute.
        NaviManager.getInstance().getMapInfo().showBusRoute();

        // The map scale is set only when rectPoints exists and the selected route index is inside
        // it.
        if (AppState.eventBus.rectPoints != null
                && NaviManager.getInstance().getMapController().getSelectedRouteIndex() < AppState.eventBus.rectPoints.size()) {
            MapScaleHelper.getInstance().init(activity,
                    AppState.eventBus.rectPoints.get(NaviManager.getInstance().getMapController().getSelectedRouteIndex()));

        }
        return busAdapter;
    }

    /**
     * Back while visible clears state flag 512L, sets 8388608L, sends panel message 23 and reports
     * the key handled. Other keys, or back while hidden, go to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && getVisibility() == VISIBLE) {
            handled = true;
            MapNaviState.clearState(512L);
            MapNaviState.setState(8388608L);
            NaviManager.getInstance().getMapActivity().sendPanelMessage(23);
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    public void onDestroy() {
    }

    /**
     * Rebuilds only when not already visible, and always reopens in list mode. A null activity is
     * ignored.
     */
    public void show3(Activity activity) {
        if (activity == null) {
            return;
        }
        if (this.getVisibility() != View.VISIBLE) {

            updateRouteInfo();
            listVisible = true;
            refreshListVisible();
            this.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Removes the drawn route and hides the panel as INVISIBLE, so it keeps its layout space.
     */
    public void hide(Activity activity) {
        if (activity == null) {
            return;
        }
        if (this.getVisibility() == View.VISIBLE) {
            NaviManager.getInstance().getMapInfo().clearBusRoute();

            this.setVisibility(View.INVISIBLE);
        }

    }

    private LinearLayout smsLayout = null;

    private LinearLayout privateSmsLayout = null;

    private LinearLayout meetLayout = null;

    private ImageView privateSmsImage = null;

    private ImageView meetImage = null;

    private TextView privateSmsText = null;

    private TextView meetText = null;

    /**
     * Result handler for the fee query started from the meeting button. 8197 opens the meeting
     * when getFeeGathering returns "0", otherwise a purchase screen. 8198 shows a network error
     * toast. 8196 opens the meeting directly.
     */
    private Handler meetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if((NaviManager.getInstance().getMapActivity() == null)
                    || NaviManager.getInstance().getMapActivity().isFinishing()){
                return;
            }
            switch(msg.what){
                case 8197:
                    if ("0".equals(NaviManager.getInstance().getFeeHelper().getFeeGathering())) {
                        openCreateMeeting();
                    } else {
                        openFeeActivity(msg);
                    }
                    break;
                case 8198:
                    // Duration 0 is the short toast length.
                    CustomToast.makeText(NaviManager.getInstance().getContext(), "网络暂时无法连接，请稍后再试！", 0).show();
                    break;
                    
                case 8196:
                    openCreateMeeting();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The current end POI is serialized as DES_POI and may be null. isBackSkipHome is set to true
     * for the chat activity.
     */
    private void openCreateMeeting() {
        PoiBase end = NaviManager.getInstance().getMapController().getEndPoi();

        Intent i = new Intent();
        i.setAction("CHAT_CREAT_MEETING_ACTION");
        i.setClass(NaviManager.getInstance().getMapActivity(), Chat_MainActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("DES_POI", end);
        b.putBoolean("isAddToHistory", false);
        b.putBoolean("isBackSkipHome", true);
        i.putExtras(b);
        NaviManager.getInstance().getMapActivity().startActivity(i);
    }
    
    /**
     * HttpHelper.cxcc equal to "0" picks BuyActivity; any other value picks BuyForGnetActivity.
     * The request code is parsed from msg.obj's text, so "42" gives 42; a missing or non-numeric
     * obj throws.
     */
    private void openFeeActivity(Message msg){

        Intent intent = new Intent();
        if (HttpHelper.cxcc.equals("0")) {
            intent.setClass(NaviManager.getInstance().getContext(), BuyActivity.class);
            intent.putExtra("CHECK_FEE", true);
            NaviManager.getInstance().getMapActivity().startActivityForResult(intent, Integer.parseInt(msg.obj.toString()));
        } else {
            intent.setClass(NaviManager.getInstance().getMapActivity(), BuyForGnetActivity.class);
            intent.putExtra("CHECK_FEE", true);
            NaviManager.getInstance().getMapActivity().startActivityForResult(intent, Integer.parseInt(msg.obj.toString()));
        }
    }

}
