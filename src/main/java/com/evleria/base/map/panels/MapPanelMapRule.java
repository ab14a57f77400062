/*
 * Builds the map's on-screen zoom-in/zoom-out button column and a scale ruler (a bar plus a
 * distance label) and keeps them in step with the map. In the constructor it registers as a map
 * status listener for code 4; each such callback posts a message to refreshHandler, which
 * recomputes the ruler and both button states on the handler's thread. setRefurbish measures a
 * ground distance from the map centre and rounds it to a 1/2/5 step, or uses the controller's
 * fixed scale, to size the bar. updateLayoutPadding places both widgets by padding, chosen from
 * MapNaviState bits, orientation and screen size, and is rerun by showPanel.
 */
package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellerex.network.stat.NetStat;
import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.base.FeatureFlags;
import com.evleria.base.map.MapNaviState;
import com.evleria.dynamiclayer.LayerManager;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.Point2;
import com.evleria.maplet.mapex.MapController.MapStatusListener;
import com.evleria.tools.MercatorTiles;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HaversineDistance;
import unnamed.ReportExecutor;
import unnamed.ZoneKey;

public class MapPanelMapRule extends LinearLayout implements MapStatusListener {
	
  private int zoomInBackground = R.drawable.ui_map_menu_panel_zoominbg;
  private int zoomInPressedBackground = R.drawable.ui_map_menu_panel_zoominbg2;
  private int zoomOutBackground = R.drawable.ui_map_menu_panel_zoomoutbg;
  private int zoomOutPressedBackground = R.drawable.ui_map_menu_panel_zoomoutbg2;
  private int rulerBackground = R.drawable.ui_map_menu_panel_ruler;

  private ImageButton zoomInButton;
  private ImageButton zoomOutButton;
  private TextView scaleBar;
  private TextView scaleText;
  /**
   * Captured once when the view is built, so later layout maths in this class use the screen size
   * from that moment.
   */
  private DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
  /**
   * Shorter screen side in pixels; the constructor divides it by 60 to get the ruler's top
   * padding.
   */
  private int minScreenSize = (displayMetrics.heightPixels < displayMetrics.widthPixels) 
                            ? displayMetrics.heightPixels : displayMetrics.widthPixels;

  /**
   * 100 dp in pixels, from the application's density (150 at density 1.5). It is the base length
   * for both the measured ruler span and the bar width.
   */
  int unitWidth = (int) (EnaviAplication.getInstance().getResources().getDisplayMetrics().density * 100);
  private TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
  private float textScale;

  private RelativeLayout scaleBarLayout;
  private LinearLayout zoomButtonLayout;

  /**
   * The Handler is built with no Looper argument, so it binds to the thread that creates this
   * view. Refreshes skip when the map activity is missing or finishing, so views are not touched
   * during teardown.
   */
  Handler refreshHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (NaviManager.getInstance().getMapActivity() != null && !NaviManager.getInstance().getMapActivity()
          .isFinishing()) {
        setRefurbish();
        updateZoomInButton();
        updateZoomOutButton();
      }
    }
  };

  private HaversineDistance distanceCalculator = new HaversineDistance();

  /**
   * Simple constructor to use when creating a view from code.
   *
   * @param context The Context in which this view is running.
   */
  public MapPanelMapRule(Context context) {
    super(context);
    DisplayMetrics outMetrics = new DisplayMetrics();
    // Scaled density relative to 1.5, so textScale is 1.0 on a 1.5 device; setRefurbish divides
    // the measured span by it.
    textScale = context.getApplicationContext().getResources().getDisplayMetrics().scaledDensity / 1.5f;

    setOrientation(LinearLayout.VERTICAL);
    setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

    // Pairs with onMapStatusChanged, which acts only on state 4; without this call the ruler would
    // never refresh after construction.
    NaviManager.getInstance().getMap().getController().addStatusListener(this, 4);

    FrameLayout frameLayout = new FrameLayout(context);
    frameLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

    // Left layer of the frame, bottom-aligned, holding the zoom button column; scaleBarLayout is
    // the overlapping right/bottom layer holding the ruler.
    final RelativeLayout layout = new RelativeLayout(context);
    layout.setGravity(Gravity.BOTTOM);
    layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));

    //缩放按钮的两个按钮放在一个linearlayout中装饰
    zoomButtonLayout = new LinearLayout(context);
    zoomButtonLayout.setOrientation(LinearLayout.VERTICAL);
    zoomButtonLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    //比例尺放到relativelayout中，设置位置
    scaleBarLayout = new RelativeLayout(context);
    scaleBarLayout.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
    scaleBarLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));

    // Must run after zoomButtonLayout and scaleBarLayout exist, since it only sets their padding.
    updateLayoutPadding();

    LinearLayout ll1 = new LinearLayout(context);
    
    ll1.setGravity(Gravity.CENTER);//设置对齐方式
    zoomInButton = new ImageButton(context);
    zoomInButton.setBackgroundResource(R.drawable.panel_maprule_zoomin_selector);
    //防止setBackground()改变了原资源的大小，这里固定资源图片大小
    int zoominW = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_map_menu_panel_zoomin).getIntrinsicWidth();
    int zoominH = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_map_menu_panel_zoomin).getIntrinsicHeight();
    ll1.addView(zoomInButton,new LinearLayout.LayoutParams(zoominW,zoominH));
    
    LinearLayout ll2 = new LinearLayout(context);
    ll2.setGravity(Gravity.CENTER);//设置对齐方式
    zoomOutButton = new ImageButton(context);
    zoomOutButton.setBackgroundResource(R.drawable.panel_maprule_zoomout_selector);
    //防止setBackground()改变了原资源的大小，这里固定资源图片大小
    int zoomoutW = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_map_menu_panel_zoomout).getIntrinsicWidth();
    int zoomoutH = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_map_menu_panel_zoomout).getIntrinsicHeight();
    ll2.addView(zoomOutButton,new LinearLayout.LayoutParams(zoomoutW,zoomoutH));
		
    // Overlays the bar row and the label in one FrameLayout, so the text sits over the bar instead
    // of beside it.
    FrameLayout wrapCotent = new FrameLayout(context);
    wrapCotent.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    
    //将尺子和文字显示合成一个view
    LinearLayout ll3 = new LinearLayout(context);
    scaleBar = new TextView(context);
    // Initial size only: a 5-pixel-high bar 1.5 units wide, which setRefurbish replaces with a
    // width derived from the scale.
    scaleBar.setHeight(5);
    scaleBar.setWidth(unitWidth * 3 / 2);
    scaleBar.setGravity(Gravity.BOTTOM);
    scaleBar.setBackgroundResource(rulerBackground);
    ll3.addView(scaleBar);
    ll3.setPadding(0, minScreenSize / 60, 0, 0);
    wrapCotent.addView(ll3);

    scaleText = new TextView(context);
    scaleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
	scaleText.setTextColor(getResources().getColor(R.color.defaulttextcolor));
    scaleText.setGravity(Gravity.CENTER);
    //尺子显示的数值
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
    scaleText.setPadding(0, 0, 0, 0);
    // Color.alpha(0) is 0, so the label background is fully transparent and the bar stays visible
    // under the text.
    scaleText.setBackgroundColor(Color.alpha(0));
    wrapCotent.addView(scaleText);
    
    zoomButtonLayout.addView(ll1);
    zoomButtonLayout.addView(ll2);
    layout.addView(zoomButtonLayout);
    
    // Pins the ruler to the right edge of scaleBarLayout; its right padding, set in
    // updateLayoutPadding, then shifts it inward.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    scaleBarLayout.addView(wrapCotent, params);
    
    frameLayout.addView(layout);
    frameLayout.addView(scaleBarLayout);

    addView(frameLayout);
    setPadding(0, 0, 0, 0);

    // Sets the first label, bar width and button states from the current map, before any status
    // callback arrives.
    setRefurbish();
    updateZoomInButton();
    updateZoomOutButton();
  }

  /**
   * Replaces the default text colour set in the constructor.
   */
  public void setRuleTextColor(int color) {
    scaleText.setTextColor(color);
  }

  /**
   * 设置地图缩放按钮的事件
   * @param activity
   */
  public void setOnClickListener(final Activity activity) {
    // The constructor attaches no click handlers, so the buttons react only after this is called.
    zoomInButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // 打桩分析用户点击行为 - 放大地图
        ZoneKey report = new ZoneKey(1, 8);
        try {
          JSONObject obj = new JSONObject();
          obj.put("value", 0);// 0 表示map zoom in
          report.setLabel(obj.toString());
        } catch (JSONException e) {
        }
        ReportExecutor.getInstance().submit(report);
        
        // When state bit 0x10 or 0x80 is set, the controller is told the zoom is manual and the
        // current zoom is saved. Unlike zoom-out, this branch also calls VNInterfaceGetNaviInfo
        // first.
        if((MapNaviState.getState() & 0x10L) > 0 || (MapNaviState.getState() & 0x80L) > 0)
        {
        	NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviInfo();
        	NaviManager.getInstance().getMapController().setManualZoom(true);	
        	NaviManager.getInstance().getMapController().setSavedZoom(
        			NaviManager.getInstance().getMap().getZoom());
        }

        // 统计放大按钮点击事件
        if(FeatureFlags.getStatEnabled())
        {
    	    NetStat.onEvent("0070021009", "地图放大", null);
        }
        // When the map reports isMoving, its animation is stopped, a redraw is posted and a layer
        // update is scheduled after 1500; otherwise only the button's pressed background is shown.
        if (NaviManager.getInstance().getMap().isMoving()) {
          NaviManager.getInstance().getMap().stopAnimation();
          NaviManager.getInstance().getMap().postInvalidate();
          LayerManager.getInstance().scheduleUpdate(1500);
        } else {
          zoomInButton.setBackgroundResource(zoomInPressedBackground);
        }
      }
    });

    // Mirrors the zoom-in handler with label value 1 and stat event 0070021010.
    zoomOutButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // 打桩分析用户点击行为 - 缩小地图
        ZoneKey report = new ZoneKey(1, 8);
        try {
          JSONObject obj = new JSONObject();
          obj.put("value", 1);// 1 表示map zoom out
          report.setLabel(obj.toString());
        } catch (JSONException e) {
        }
        ReportExecutor.getInstance().submit(report);

        if((MapNaviState.getState() & 0x10L) > 0 || (MapNaviState.getState() & 0x80L) > 0)
        {
        	NaviManager.getInstance().getMapController().setManualZoom(true);	
        	NaviManager.getInstance().getMapController().setSavedZoom(
        			NaviManager.getInstance().getMap().getZoom());
        }

        //统计缩小按钮事件
        if(FeatureFlags.getStatEnabled())
        {
	        NetStat.onEvent("0070021010", "地图缩小", null);
        }
        // Here the test is isAnimating, and the true branch calls startAnimation rather than
        // stopAnimation before the same redraw and 1500 layer update.
        if (NaviManager.getInstance().getMap().isAnimating()) {

          NaviManager.getInstance().getMap().startAnimation();
          NaviManager.getInstance().getMap().postInvalidate();
          LayerManager.getInstance().scheduleUpdate(1500);
        } else {
          zoomOutButton.setBackgroundResource(zoomOutPressedBackground);
        }
      }
    });
  }

  /**
   * 设置放大按钮的状态
   */
  private void updateZoomInButton() {
    // Enabled with its selector only while the map reports isMoving; otherwise disabled and held
    // on the pressed image.
    if (NaviManager.getInstance().getMap().isMoving()) {
      zoomInButton.setBackgroundResource(R.drawable.panel_maprule_zoomin_selector);
      zoomInButton.setEnabled(true);
    } else {
      zoomInButton.setEnabled(false);
      zoomInButton.setBackgroundResource(zoomInPressedBackground);
    }
  }

  /**
   * 设置缩小按钮的状态
   */
  private void updateZoomOutButton() {
    // Same pattern as the zoom-in button but keyed on isAnimating.
    if (NaviManager.getInstance().getMap().isAnimating()) {
      zoomOutButton.setBackgroundResource(R.drawable.panel_maprule_zoomout_selector);
      zoomOutButton.setEnabled(true);
    } else {
      zoomOutButton.setEnabled(false);
      zoomOutButton.setBackgroundResource(zoomOutPressedBackground);
    }
  }

  /**
   * 设置Panel的显示
   */
  public void showPanel(Activity activity) {
    // A null activity leaves padding, buttons and visibility unchanged.
    if (activity == null) {
      return;
    }
    //开关按钮
    updateLayoutPadding();
    updateZoomInButton();
    updateZoomOutButton();
    if (this.getVisibility() != View.VISIBLE) {
      setVisibility(View.VISIBLE);
    }
  }

  /**
   * Divides by 10 until one digit remains: 3456 gives 3, and 0 gives 0.
   */
  private int getLeadingDigit(int num) {
    int digits = num;

    while (digits / 10 > 0) {
      digits /= 10;
    }

    return digits;
  }

  /**
   * Counts decimal digits: 3456 gives 4, and 0 gives 1.
   */
  private int countDigits(int num) {
    int digits = 1;
    int testNum = num;

    while (testNum / 10 > 0) {
      testNum /= 10;
      digits++;
    }

    return digits;
  }

  /**
   * GONE hides only the zoom buttons and frees their space; the ruler stays.
   */
  public void setZoomButtonsVisible(boolean bVisible) {
    if (bVisible) {
      zoomButtonLayout.setVisibility(View.VISIBLE);
    } else {
      zoomButtonLayout.setVisibility(View.GONE);
    }
  }

  /**
   * 设置Panel的隐藏
   */
  public void hidePanel(Activity activity) {
    if (activity == null) {
      return;
    }
    // INVISIBLE keeps the panel's space in the parent, unlike GONE used for the zoom buttons.
    if (this.getVisibility() == View.VISIBLE) {
      setVisibility(View.INVISIBLE);
    }

  }


/**
 * Derives the ruler label and bar width from the map centre and zoom. Called from the constructor
 * and from refreshHandler.
 */
public void setRefurbish() {

    StringBuffer scaleString = new StringBuffer();
    HelloMap map = NaviManager.getInstance().getMap();

    // Truncated to int; it multiplies the pixel span below, so a value of 0 gives a zero-length
    // span.
    int mapScaleLevel = (int) NaviManager.getInstance().getMap().getController().getZoomVal();

    Point2 mapCenterPoint = new Point2();
    map.getCenter(mapCenterPoint);
    // Divides centre coordinates by 3,600,000 to get degrees.
    double startLon = mapCenterPoint.x / 3600000.0;
    double startLat = mapCenterPoint.y / 3600000.0;
    // Below zoom 6 the distance is measured on the equator; otherwise latitude is clamped to ±60°,
    // so the measurement never comes from beyond those bands.
    if (map.getZoom() < 6)
    	startLat = 0;
    else if (startLat > 60.0)
    	startLat = 60.0;
    else if (startLat < -60.0)
    	startLat = -60.0;
    float minX = MercatorTiles.lonToX(startLon);
    // Moves unitWidth*3*zoomVal/textScale units east in Mercator X and converts back. Example:
    // unitWidth 150, zoomVal 2 and textScale 1.0 give an offset of 900.
    double endLon = MercatorTiles.xToLon((int) (minX + unitWidth * 3 * mapScaleLevel / textScale));


    // Haversine distance along one latitude between the two longitudes, truncated to whole units;
    // the label treats it as metres.
    int distance = (int) distanceCalculator.distance(startLat, startLon, startLat, endLon);
    
    int scaleLength = 0;
    
    // A non-zero fixed scale from the controller overrides the rounding below.
    if(map.getController().getScaleMeters() != 0)
    {
    	scaleLength = map.getController().getScaleMeters();
    }
    else
    {
	    // Rounds the distance to 1, 2 or 5 times a power of ten. Example: 3456 has leading digit 3
	    // and 4 digits, giving 2*10^3 = 2000. 450 gives 500. 7800 rolls over to 1 with 5 digits,
	    // giving 10000. Leading digits 1 and 2 are kept.
	    int leadingDigit = getLeadingDigit(distance); 
	    int digits = countDigits(distance);
	    int prefixDigit = leadingDigit;
	
	    // 将首位数字取整为 1、2、5 之一
	    if ((leadingDigit <= 6) && (leadingDigit >= 4)) {
	      prefixDigit = 5;
	    } else if (leadingDigit == 3) {
	      prefixDigit = 2;
	    } else if (leadingDigit > 6) {
	      prefixDigit = 1;
	      digits++;
	    }
	
	    int delta = digits - 1;
	
	    scaleLength = prefixDigit * (int) Math.pow(10, delta);
    }

    // Values from 1000 up use integer division, so 2000 shows "2km" and 1500 would show "1km"; 0
    // shows "0m".
    if (scaleLength < 1000) {
      scaleString.append(scaleLength).append("m");
    } else {
      scaleString.append(scaleLength / 1000).append("km");
    }
    scaleText.setText(scaleString.toString());

    // The label is already set; returning here avoids dividing by zero and leaves the bar width
    // unchanged.
    if (distance == 0) {
      return;
    }

    // Scales the 100 dp unit by the rounded-to-measured ratio. Example: 150*2000/3456 = 86 pixels.
    int scaleBarWidth = unitWidth * scaleLength / distance;
    scaleBar.setWidth(scaleBarWidth);
    // Widens the label to at least the bar width so its centred text lines up over the bar. It
    // uses the label's last laid-out width, which is 0 before the first layout.
    if(scaleText.getWidth() < scaleBar.getWidth()){
    	scaleText.setWidth(scaleBarWidth);
    }
    scaleText.setGravity(Gravity.CENTER);
   }

  /**
   * Places the zoom column at the right edge through a large left padding (screen width minus
   * button width minus margin) and raises both widgets through bottom padding. The first matching
   * state branch sets that padding.
   */
  public void updateLayoutPadding() {
    int bottomOffset = 0;
    int searchH, positionPannelH, menuBgH, minH,routeBookH;
    int zoominW = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_map_menu_panel_zoomin).getIntrinsicWidth();
    positionPannelH = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_map_position_panel)
            .getIntrinsicHeight();
    menuBgH = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_map_menu_panel_bg).getIntrinsicHeight();
    searchH = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_map_topsearch_bg).getIntrinsicHeight();
    routeBookH = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_routebook_navistart)
    	    .getIntrinsicHeight();

    // Shorter screen side; 480 or less selects the compact spacing rule below.
    minH = displayMetrics.widthPixels<displayMetrics.heightPixels ?displayMetrics.widthPixels :displayMetrics.heightPixels;
    // 10 dp in pixels (15 at density 1.5): the base unit for every margin here and the ruler's
    // default right margin.
    float panelMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
    int rulerMargin = 0;
    rulerMargin = (int) panelMargin;
    DisplayMetrics dispMetrics = getResources().getDisplayMetrics();
    // First branch: navigation is active and its info panel is shown. getMapActivity() is
    // dereferenced without a null check here.
    if (MapNaviState.isNaviActive()&&NaviManager.getInstance().getMapActivity().mapPanels.isNaviInfoVisible()){
    	// Landscape keeps the ruler low (half a margin) and pushes it left by a third of the
    	// screen width plus two margins; portrait lifts it by the menu background height.
    	if(EnaviAplication.getInstance().getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
    		bottomOffset = (int) panelMargin / 2;
    		rulerMargin = (int) (2*panelMargin+dispMetrics.widthPixels / 3);
    	}else
    		bottomOffset = menuBgH;
    	//判断屏幕Size
      if(minH<=480){
    	// Compact rule: the space left after the search bar, the bottom offset and two position
    	// panels sets the gap. The gap is panelMargin if that space is at least panelMargin, else
    	// space/4 when positive, else 0. With panelMargin 15, space 40 gives 15, 12 gives 3, and 3
    	// or negative gives 0.
    	int margin= minH-searchH-bottomOffset-2*positionPannelH;//计算出zoom上面预留的空间
    	float panelMargin1;
    	if(margin<panelMargin){
    		if(margin/4>0){
    			panelMargin1=margin/4;
    		}else{
    			panelMargin1=0;
    		}
    	}else{
    		panelMargin1=panelMargin;
    	}
    	zoomButtonLayout.setPadding((int) (displayMetrics.widthPixels - zoominW - panelMargin), 0, (int) panelMargin, (int) (menuBgH+positionPannelH+1*panelMargin1));
      }
      else if(EnaviAplication.getInstance().getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
        zoomButtonLayout.setPadding((int) (displayMetrics.widthPixels - zoominW - panelMargin), 0, (int) panelMargin, (int) (positionPannelH+2*panelMargin));
      }else{
        zoomButtonLayout.setPadding((int) (displayMetrics.widthPixels - zoominW - panelMargin), 0, (int) panelMargin, (int) (menuBgH+positionPannelH+2*panelMargin));
      }
      // Raises the ruler by one margin plus the bottom offset chosen above.
      this.scaleBarLayout.setPadding(0, 0, rulerMargin, (int) (panelMargin+bottomOffset));
    } else {
      // State bits are tested in a fixed order (0x20, 0x200, 0x1000000, 0x800000, then the
      // default), and only the first match sets the padding.
      if ((MapNaviState.getState() & 0x20L) > 0) {
    	if(EnaviAplication.getInstance().getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
    		// Landscape reserves nine margins plus the route-book start icon width on the ruler
    		// side and two position-panel heights at the bottom.
    		rulerMargin = (int) (9*panelMargin)+EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_routebook_navistart).getIntrinsicWidth();
    		bottomOffset = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_map_position_panel)
        	                .getIntrinsicHeight()*2;
    		if(minH<=480){
	        	int margin= minH-searchH-bottomOffset-2*positionPannelH;//计算出zoom上面预留的空间
	        	float panelMargin1;
	        	if(margin<panelMargin){
	        		if(margin/4>0){
	        			panelMargin1=margin/4;
	        		}else{
	        			panelMargin1=0;
	        		}
	        	}else{
	        		panelMargin1=panelMargin;
	        	}
	        	zoomButtonLayout.setPadding((int) (displayMetrics.widthPixels - zoominW - panelMargin), 0, (int) panelMargin, (int) (bottomOffset+positionPannelH+2*panelMargin1));
	        }
	        else{
	        	zoomButtonLayout.setPadding((int) (displayMetrics.widthPixels - zoominW - panelMargin), 0, (int) panelMargin, (int) (bottomOffset+positionPannelH+2.5*panelMargin));
	        }
    	}else{
    		// Portrait offset stacks two route-book heights, a position panel and three margins.
    		// Note (int)panelMargin truncates before multiplying.
    		rulerMargin = minH-(int)panelMargin;
    		bottomOffset = routeBookH*2+positionPannelH+3*(int)panelMargin;
    		if(minH<=480){
	        	int margin= minH-searchH-bottomOffset-2*positionPannelH;//计算出zoom上面预留的空间
	        	float panelMargin1;
	        	if(margin<panelMargin){
	        		if(margin/4>0){
	        			panelMargin1=margin/4;
	        		}else{
	        			panelMargin1=0;
	        		}
	        	}else{
	        		panelMargin1=panelMargin;
	        	}
	        	zoomButtonLayout.setPadding((int) (displayMetrics.widthPixels - zoominW - panelMargin), 0, (int) panelMargin, (int) (bottomOffset+positionPannelH+2*panelMargin1));
	        }
	        else{
	        	zoomButtonLayout.setPadding((int) (displayMetrics.widthPixels - zoominW - panelMargin), 0, (int) panelMargin, (int) (bottomOffset+positionPannelH+2.5*panelMargin));
	        }
    	}
    	   // In this branch the ruler's right padding is panelMargin, not the rulerMargin computed
    	   // above.
    	   if(EnaviAplication.getInstance().getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
    		   this.scaleBarLayout.setPadding(0, 0, (int)panelMargin, positionPannelH*2);
    	   }else{
    		   this.scaleBarLayout.setPadding(0, 0, (int)panelMargin, (int) (positionPannelH*3+2*panelMargin));
    	   }
      } else if ((MapNaviState.getState() & 0x200L) > 0) {
        // Fixed 20 dp offset; landscape uses it for the zoom column, while portrait uses the
        // position panel height plus four margins.
        bottomOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        if(EnaviAplication.getInstance().getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
            zoomButtonLayout.setPadding((int) (displayMetrics.widthPixels - zoominW - panelMargin), 0, (int) panelMargin,
                    (int) (bottomOffset + 3 * panelMargin));
            this.scaleBarLayout.setPadding(0, 0, rulerMargin, (int) (2 * panelMargin));
        }else{
        	 zoomButtonLayout.setPadding((int) (displayMetrics.widthPixels - zoominW - panelMargin), 0, (int) panelMargin,
                     (int) (positionPannelH + 4 * panelMargin));
             this.scaleBarLayout.setPadding(0, 0, rulerMargin, (int) panelMargin * 2);
        }
      } else if ((MapNaviState.getState() & 0x1000000L) > 0) {
        bottomOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        if(EnaviAplication.getInstance().getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
            zoomButtonLayout.setPadding((int) (displayMetrics.widthPixels - zoominW - panelMargin), 0, (int) panelMargin,
                    bottomOffset * 6);
            this.scaleBarLayout.setPadding(0, 0, rulerMargin, (int) (8 * panelMargin));
        }else{
        	zoomButtonLayout.setPadding((int) (displayMetrics.widthPixels - zoominW - panelMargin), 0, (int) panelMargin,
                    (int) (positionPannelH + 9 * panelMargin));
            this.scaleBarLayout.setPadding(0, 0, rulerMargin, (int) panelMargin * 8);
        }
      } else if ((MapNaviState.getState() & 0x800000L) > 0) {
    	if(EnaviAplication.getInstance().getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
    		rulerMargin = (int) (9*panelMargin)+EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_routebook_navistart).getIntrinsicWidth();
    		menuBgH = 0;
    	}
    	 if(minH<=480){
         	int margin= minH-searchH-menuBgH-2*positionPannelH;//计算出zoom上面预留的空间
         	float panelMargin1;
         	if(margin<panelMargin){
         		if(margin/4>0){
         			panelMargin1=margin/4;
         		}else{
         			panelMargin1=0;
         		}
         	}else{
         		panelMargin1=panelMargin;
         	}
         	zoomButtonLayout.setPadding((int) (displayMetrics.widthPixels - zoominW - panelMargin), 0, (int) panelMargin, (int) (menuBgH+positionPannelH+2*panelMargin1));
         }
    	 else{
        zoomButtonLayout.setPadding((int) (displayMetrics.widthPixels - zoominW - panelMargin), 0, (int) panelMargin,
                (int) (menuBgH + positionPannelH + 4 * panelMargin));
    	 }
        this.scaleBarLayout.setPadding(0, 0, rulerMargin, (int) (menuBgH + panelMargin));
      } else {
    	// For any of these state bits the menu background height counts only while the main menu
    	// is visible. 0x2000 is tested twice, which changes nothing.
    	if(((MapNaviState.getState() & 0x1000L) > 0)
              || ((MapNaviState.getState() & 0x4000L) > 0)
              || ((MapNaviState.getState() & 0x2000L) > 0)
              || ((MapNaviState.getState() & 0x2000L) > 0)
              || ((MapNaviState.getState() & 0x8000L) > 0)
              || ((MapNaviState.getState() & 0x100000L) > 0)
              || ((MapNaviState.getState() & 0x200000L) > 0)
              || ((MapNaviState.getState() & 0x20000L) > 0)
              || ((MapNaviState.getState() & 0x10000L) > 0)) {
            if(NaviManager.getInstance().getMapActivity() != null && NaviManager.getInstance().getMapActivity().mapPanels != null){
                //判断下载面板是否是本视显示
        		if(NaviManager.getInstance().getMapActivity().mapPanels.getMenuMain().getVisibility()!=View.VISIBLE)
                	menuBgH=0;
            }
        }
        // Default spacing: compact screens use the gap rule; others raise the zoom column four
        // margins above the menu and position panel.
        if(minH<=480){
        	int margin= minH-searchH-menuBgH-2*positionPannelH;//计算出zoom上面预留的空间
        	float panelMargin1;
        	if(margin<panelMargin){
        		if(margin/4>0){
        			panelMargin1=margin/4;
        		}else{
        			panelMargin1=0;
        		}
        	}else{
        		panelMargin1=panelMargin;
        	}
        	zoomButtonLayout.setPadding((int) (displayMetrics.widthPixels - zoominW - panelMargin), 0, (int) panelMargin, (int) (menuBgH+positionPannelH+2*panelMargin1));
        }
        else{
       	zoomButtonLayout.setPadding((int) (displayMetrics.widthPixels - zoominW - panelMargin), 0, (int) panelMargin,
                (int) (menuBgH + positionPannelH + 4 * panelMargin));
        }
        this.scaleBarLayout.setPadding(0, 0, rulerMargin, (int) (menuBgH + panelMargin));
      }
      // Runs after the state chain and overrides its padding whenever panel flag 0x20000 is set.
      // getMapActivity() is assumed non-null here.
      if (NaviManager.getInstance().getMapActivity().mapPanels != null &&
          (NaviManager.getInstance().getMapActivity().mapPanels.getFlags() & 0x20000L) > 0) {
        int pathdefalutMargin = (int) panelMargin;
        // Re-reads the menu height from its drawable, because earlier branches may have set it to
        // 0.
        if (NaviManager.getInstance().getMapActivity().mapPanels.getMenuMain()
                .getVisibility() == android.view.View.VISIBLE) {
          menuBgH = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_map_menu_panel_bg)
                  .getIntrinsicHeight();
        } else {
          menuBgH = 0;
        }
        if(minH<=480){
        	int margin= minH-searchH-menuBgH-2*positionPannelH;//计算出zoom上面预留的空间
        	float panelMargin1;
        	if(margin<panelMargin){
        		if(margin/4>0){
        			panelMargin1=margin/4;
        		}else{
        			panelMargin1=0;
        		}
        	}else{
        		panelMargin1=panelMargin;
        	}
        	zoomButtonLayout.setPadding((int) (displayMetrics.widthPixels - zoominW - panelMargin), 0, (int) panelMargin, (int) (positionPannelH+menuBgH+2*panelMargin1));
        }
        else{
        	zoomButtonLayout.setPadding((int) (displayMetrics.widthPixels - zoominW - panelMargin), 0, (int) panelMargin,
                    (int) (positionPannelH + menuBgH + 4 * panelMargin));
        }
        // The ruler's right padding returns to one margin, discarding any wider rulerMargin from
        // the branches above.
        this.scaleBarLayout.setPadding(0, 0, pathdefalutMargin, (int) (menuBgH + panelMargin));
      }
    }
  }


  /**
   * May be called for any status; only code 4, the one registered in the constructor, triggers a
   * refresh. The refresh is posted through refreshHandler rather than run inline, so the view work
   * happens on that handler's thread.
   */
  @Override
  public void onMapStatusChanged(int mapState, int arg) {
    if (mapState == 4) {
      refreshHandler.sendEmptyMessage(0);
    }
  }
}
