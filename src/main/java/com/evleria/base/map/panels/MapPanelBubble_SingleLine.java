/*
 * Map bubble view that shows the name of a selected or tapped map point above the map, with an
 * around-search button on its left and a navigation button on its right, and that turns taps into
 * navigation, route, chat, shortcut, submit or detail screens depending on global MapNaviState
 * bits. updateBubble takes its text either from NaviManager's last POI or from map tiles found at
 * a point, then sizes and styles the bubble. For location-style or id -100 points it also starts a
 * geocode, and the reply comes back through the Handler as message 515 to add an address line.
 * showBubble and hideBubble put the view on the map and take it off again, and they keep the
 * attached and detached flags that updateBubble checks. The listeners installed by
 * setOnClickListener share selectedPoi, candidates and hasPoiResults with updateBubble, and they
 * write their results into AppState fields before starting other activities.
 */
package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.base.FeatureFlags;
import com.evleria.base.map.MapNaviState;
import com.evleria.base.map.RouteMapState;
import com.evleria.chat.activity.Chat_MainActivity;
import com.evleria.enavi.Act.AroundActivity;
import com.evleria.enavi.Act.DestinationActivity;
import com.evleria.enavi.Act.NaviSearch;
import com.evleria.enavi.Act.PoiDetail;
import com.evleria.enavi.Act.PoiSubmitActivity;
import com.evleria.enavi.Act.RouteActivity;
import com.evleria.enavi.Act.VideoActivity;
import com.evleria.enavi.Act.WebViewNotForThirdParty;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.Point2;
import com.evleria.maplet.RegionInfo;
import com.evleria.maplet.mapex.MapController;
import com.evleria.maplet.mapex.MapLayoutParams;
import com.evleria.maplet.mapex.OverlayItem;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.poi.onekey.ShortCutGenerateAct;
import com.evleria.pubobj.PoiBase;
import com.evleria.widget.CustomToast;

import java.util.ArrayList;
import java.util.Vector;

import unnamed.AppState;
import unnamed.ChatFragment;
import unnamed.RequestParams;
import unnamed.GroupMembersPage;
import unnamed.MeetingCreatePage;

/**
 * Registered with the map controller for status 8 only, in the constructor; onMapStatusChanged
 * turns that status into panel message 1 and does nothing for any other status.
 */
public class MapPanelBubble_SingleLine
  extends LinearLayout
  implements MapController.MapStatusListener
{
  /**
   * Named tiles found by updateBubble's tile lookup at the bubble point, with duplicate names
   * dropped. Only element 0 is ever shown or acted on. A new Vector is created on each lookup, and
   * the bubble tap reads it only while hasPoiResults is true.
   */
  private Vector<OverlayItem> candidates;
  private LinearLayout container;
  private Context context;
  private Drawable naviDrawable;
  /**
   * These three flags are set by the ACTION_MOVE branch of the matching touch listener when the
   * finger slides outside that view. The next ACTION_UP still restores the normal drawable and
   * plays the click, but it skips the action once and clears the flag, so dragging off a button
   * cancels the tap.
   */
  private boolean ignoreAroundTouch = false;
  private boolean ignoreBubbleTouch = false;
  private boolean ignoreNaviTouch = false;
  /**
   * One scratch buffer shared by all three touch listeners for getLocationOnScreen; x goes in
   * index 0 and y in index 1. Touches arrive on one thread, so the listeners never use it at the
   * same time.
   */
  private int[] locationOnScreen = new int[2];
  /**
   * True only when updateBubble's last run took the tile path and skipped no item. A bubble tap
   * then copies candidates[0] into selectedPoi and fills in any empty address or phone from the
   * map.
   */
  private boolean hasPoiResults = false;
  /**
   * Fraction of minScreenSize given to the ellipsized title. It is 0.48 for the normal bubble,
   * which shares the row with two buttons, and 0.69 for the alternate bubble, where the buttons
   * are hidden. Example: with minScreenSize 720 the title may be 0.48*720-10 = 335.6 px wide, or
   * 486.8 px at 0.69.
   */
  private float widthRatio = 0.8F;
  /**
   * Every sizing path sets bubbleWidth to the measured text width plus 10, raised to at least
   * bubbleDrawableAlt's intrinsic width. The two-line paths also cap it at minScreenSize minus
   * three navi icon widths. bubbleHeight is always bubbleDrawable's intrinsic height.
   */
  private int bubbleWidth = 0;
  private int bubbleHeight = 0;
  /**
   * Field initializers run after super(context) returns, so getResources() already has a context
   * when these drawables load.
   */
  private Drawable bubbleDrawable = getResources().getDrawable(R.drawable.ui_map_bubble);
  private Drawable bubbleDrawableAlt = getResources().getDrawable(R.drawable.ui_map_bubble2);
  private Drawable aroundSearchDrawable = getResources().getDrawable(R.drawable.ui_single_around_search);
  private final int maxLines = 5;
  /**
   * Flag 1 is Paint.ANTI_ALIAS_FLAG. The constructor sets this paint to 18 px per density unit,
   * and every width in the class is measured with it, not with the TextView's own 16 dip size.
   */
  private TextPaint textPaint = new TextPaint(1);
  private PoiBase selectedPoi;
  /**
   * Vertical offset applied as -scrollOffset when showBubble places the view on the map. setScr
   * sets it, and updateBubble resets it to 0 for the "我的位置" names.
   */
  private int scrollOffset = 0;
  private DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
  /**
   * The smaller of the two screen dimensions, so bubble limits stay the same in portrait and
   * landscape. Example: a 1080x1920 display gives 1080.
   */
  private int minScreenSize = this.displayMetrics.heightPixels < this.displayMetrics.widthPixels ? this.displayMetrics.heightPixels : this.displayMetrics.widthPixels;
  private TextView titleView;
  /**
   * mapCenter is refreshed from the map centre on updateBubble's second path. anchorPoint is the
   * map point the bubble is pinned to and is passed to MapLayoutParams in showBubble.
   */
  Point2 mapCenter = new Point2();
  Point2 anchorPoint = new Point2();
  private Handler handler;
  /**
   * True selects the normal bubble drawable with both buttons, and only when none of the seven
   * picking state bits is set. False forces the alternate drawable. updateBubble sets it from the
   * POI type, setRLHidePanel sets it directly, and hideBubble resets it to true.
   */
  private boolean normalBubble = true;
  private String defaultTitle = "地图点选地点";
  private LinearLayout bubbleLayout = null;
  private ImageButton aroundButton = null;
  private ImageButton naviButton = null;
  /**
   * While true, ACTION_UP on any of the three views still restores the drawable and plays the
   * click, then returns without acting.
   */
  private boolean clickDisabled = false;
  private boolean suppressFlag = false;
  /**
   * attached is set by showBubble and cleared by hideBubble. detached is true only for the span of
   * hideBubble. updateBubble works only while attached is true and detached is false, so it does
   * nothing before the first showBubble or during a hide.
   */
  private boolean detached = false;
  private boolean myPos = false;
  private boolean attached = false;
  /**
   * Time of the first ACTION_DOWN on the bubble, moved forward only when a repeat down arrives
   * within 100 ms of it; see the down branch of the bubble listener.
   */
  private long lastTouchTime = 0L;
  
  public MapPanelBubble_SingleLine(Context context)
  {
    super(context);
    this.naviDrawable = getResources().getDrawable(R.drawable.ui_single_navi);
    // Handler(Callback) binds to the Looper of the thread running the constructor. updateBubble
    // passes this handler to startGeocode and startNamedGeocode, so geocode replies run here.
    // Returning false lets the Handler's own handleMessage run afterwards.
    this.handler = new Handler(new Handler.Callback()
    {
      @Override
      public boolean handleMessage(Message message)
      {
        // Replies that arrive after the map activity is gone or finishing are dropped, for example
        // a geocode finishing after the user has left the map screen.
        if (NaviManager.getInstance().getMapActivity() != null && !NaviManager.getInstance().getMapActivity().isFinishing())
        {
          switch (message.what)
          {
          // These codes put the bubble back to a single line with only the name and no address
          // line. The code reads selectedPoi.name without a null check, so selectedPoi must be set
          // when these codes arrive.
          case 513: 
          case 514: 
          case 516: 
          case 517: 
          case 518: 
          {
            StringBuffer buffer = new StringBuffer(MapPanelBubble_SingleLine.this.selectedPoi.name);
            SpannableString spannable = new SpannableString(buffer);
            // "我的位置 " is 5 chars (four characters and a space), so the grey span covers the
            // accuracy text after it.
            if (MapPanelBubble_SingleLine.this.selectedPoi.name.startsWith("我的位置 精确到")) {
              spannable.setSpan(new ForegroundColorSpan(Color.GRAY), 5, buffer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Width is the full name plus 10, raised to the alternate drawable's width. Example: a
            // name measuring 200 px with a 150 px drawable gives 210. Unlike the two-line paths,
            // there is no upper cap here.
            int textWidth = (int)MapPanelBubble_SingleLine.this.textPaint.measureText(MapPanelBubble_SingleLine.this.selectedPoi.name);
            int minWidth = MapPanelBubble_SingleLine.this.bubbleDrawableAlt.getIntrinsicWidth();
            MapPanelBubble_SingleLine.this.bubbleWidth = textWidth + 10;
            if (MapPanelBubble_SingleLine.this.bubbleWidth < minWidth) {
              MapPanelBubble_SingleLine.this.bubbleWidth = minWidth;
            }
            MapPanelBubble_SingleLine.this.bubbleHeight = MapPanelBubble_SingleLine.this.bubbleDrawable.getIntrinsicHeight();
            // Layout params are reset to WRAP_CONTENT in both directions (-2) so the view shrinks
            // back after a wider two-line address layout.
            MapPanelBubble_SingleLine.this.titleView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
            MapPanelBubble_SingleLine.this.titleView.setGravity(Gravity.CENTER);
            MapPanelBubble_SingleLine.this.titleView.setSingleLine(true);
            MapPanelBubble_SingleLine.this.titleView.setText(spannable);
            MapPanelBubble_SingleLine.this.bubbleLayout.setVisibility(View.VISIBLE);
            break;
          }
          // Geocode reply: obj is expected to be an android.location.Address whose extras carry
          // area code, permanent id and detail type. Any other obj leaves the bubble unchanged.
          case 515: 
            if (message.obj != null && message.obj instanceof Address)
            {
              Address address = (Address)message.obj;
              if (address != null && address.getExtras() != null)
              {
                Bundle extras = address.getExtras();
                // Each extra overwrites the matching selectedPoi field only when present and
                // non-empty, so a partial reply keeps the earlier values of the missing fields.
                String areaCode = extras.getString("areacode");
                String permanentId = extras.getString("permanentid");
                String detailType = extras.getString("detailtype");
                if (MapPanelBubble_SingleLine.this.selectedPoi != null)
                {
                  if (!TextUtils.isEmpty(areaCode)) {
                    // If the text does not parse as an integer, the exception is printed and
                    // selectedPoi.ac keeps its earlier value; the same holds for type below.
                    try
                    {
                      MapPanelBubble_SingleLine.this.selectedPoi.ac = Integer.parseInt(areaCode);
                    }
                    catch (NumberFormatException e)
                    {
                      e.printStackTrace();
                    }
                  }
                  if (!TextUtils.isEmpty(permanentId)) {
                    MapPanelBubble_SingleLine.this.selectedPoi.permanentid = permanentId;
                  }
                  if (!TextUtils.isEmpty(detailType)) {
                    try
                    {
                      MapPanelBubble_SingleLine.this.selectedPoi.type = Integer.parseInt(detailType);
                    }
                    catch (NumberFormatException e)
                    {
                      e.printStackTrace();
                    }
                  }
                }
              }
              // The feature name becomes selectedPoi.address, and the bubble tap then finds the
              // address already filled and does not query the map for it.
              String featureName = address.getFeatureName();
              if (MapPanelBubble_SingleLine.this.selectedPoi != null && MapPanelBubble_SingleLine.this.selectedPoi.name != null)
              {
                int nameWidth = (int)MapPanelBubble_SingleLine.this.textPaint.measureText(MapPanelBubble_SingleLine.this.selectedPoi.name);
                StringBuffer buffer = new StringBuffer(MapPanelBubble_SingleLine.this.selectedPoi.name);
                // The text is laid out as name, newline, address. The newline sits at index
                // name.length(), which is where the smaller-size span below starts.
                buffer.insert(MapPanelBubble_SingleLine.this.selectedPoi.name.length(), "\n");
                int textWidth;
                if (featureName != null)
                {
                  MapPanelBubble_SingleLine.this.selectedPoi.address = featureName;
                  // Only the first 17 chars are shown, followed by "...". Example: a 25-char
                  // feature name is shown as 20 chars, and its width is measured from that
                  // shortened text, while selectedPoi.address keeps the full name.
                  if (featureName.length() > 17)
                  {
                    String shortName = featureName.substring(0, 17);
                    buffer.append(shortName).append("...");
                    textWidth = (int)MapPanelBubble_SingleLine.this.textPaint.measureText(shortName + "...");
                  }
                  else
                  {
                    buffer.append(featureName);
                    textWidth = (int)MapPanelBubble_SingleLine.this.textPaint.measureText(featureName);
                  }
                }
                else
                {
                  // With no feature name the second line stays empty, and the bubble width comes
                  // from the name alone through the nameWidth comparison below.
                  textWidth = 0;
                }
                SpannableString spannable = new SpannableString(buffer);
                if (MapPanelBubble_SingleLine.this.selectedPoi.name.startsWith("我的位置 精确到")) {
                  // The grey span ends at the name length here, so it colours only the accuracy
                  // part of the first line and not the address line.
                  spannable.setSpan(new ForegroundColorSpan(Color.GRAY), 5, MapPanelBubble_SingleLine.this.selectedPoi.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // AbsoluteSizeSpan(12, true) sets the size in dip, so the newline and address line
                // draw at 12 dip while the name keeps the TextView's 16 dip.
                spannable.setSpan(new AbsoluteSizeSpan(12, true), MapPanelBubble_SingleLine.this.selectedPoi.name.length(), buffer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (nameWidth > textWidth) {
                  textWidth = nameWidth;
                }
                int minWidth = MapPanelBubble_SingleLine.this.bubbleDrawableAlt.getIntrinsicWidth();
                // Upper bound that leaves room for three navi icon widths. Example: minScreenSize
                // 720 and an 80 px icon give 480. A 600 px address line is clamped to 480, and the
                // TextView wraps it.
                int maxWidth = MapPanelBubble_SingleLine.this.minScreenSize - MapPanelBubble_SingleLine.this.naviDrawable.getIntrinsicWidth() * 3;
                textWidth += 10;
                MapPanelBubble_SingleLine.this.bubbleWidth = textWidth;
                if (MapPanelBubble_SingleLine.this.bubbleWidth < minWidth) {
                  MapPanelBubble_SingleLine.this.bubbleWidth = minWidth;
                } else if (MapPanelBubble_SingleLine.this.bubbleWidth > maxWidth) {
                  MapPanelBubble_SingleLine.this.bubbleWidth = maxWidth;
                }
                MapPanelBubble_SingleLine.this.bubbleHeight = MapPanelBubble_SingleLine.this.bubbleDrawable.getIntrinsicHeight();
                MapPanelBubble_SingleLine.this.titleView.setGravity(Gravity.CENTER);
                // Single-line mode is turned off so the newline in the buffer starts a real second
                // line.
                MapPanelBubble_SingleLine.this.titleView.setSingleLine(false);
                MapPanelBubble_SingleLine.this.titleView.setText(spannable);
                MapPanelBubble_SingleLine.this.bubbleLayout.setVisibility(View.VISIBLE);
              }
            }
            break;
          default: 
            break;
          }
        }
        return false;
      }
    });
    this.context = context;
    // Registering here means the map controller holds this view from construction on; status 8
    // reaches onMapStatusChanged.
    NaviManager.getInstance().getMap().getController().addStatusListener(this, 8);
    // Text size in pixels is 18 times density. For example, density 2.0 gives 36 px. All later
    // measureText calls use this size.
    this.textPaint.setTextSize(18.0F * this.displayMetrics.density);
    // Initial title before any POI is known, measured against 80% of minScreenSize. selectedPoi is
    // still null here, so ellipsize changes no POI name, but the state bits can still swap the
    // text for a pick title.
    String text = ellipsize(this.defaultTitle, this.minScreenSize * this.widthRatio - 10.0F, this.textPaint);
    int textWidth = (int)this.textPaint.measureText(text);
    int minWidth = this.bubbleDrawableAlt.getIntrinsicWidth();
    this.bubbleWidth = (textWidth + 10);
    if (this.bubbleWidth < minWidth) {
      this.bubbleWidth = minWidth;
    }
    this.bubbleHeight = this.bubbleDrawable.getIntrinsicHeight();
    // The container is a horizontal LinearLayout (the default orientation) holding the around
    // button, the bubble and the navi button, left to right. The touch listeners are not installed
    // here; setOnClickListener must be called separately.
    this.container = new LinearLayout(context);
    this.container.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
    this.titleView = new TextView(context);
    this.titleView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
    this.titleView.setTextColor(context.getResources().getColor(R.color.defaulttextcolor));
    this.titleView.setTextSize(1, 16.0F);
    this.titleView.setGravity(Gravity.CENTER);
    this.titleView.setText(text);
    this.titleView.setSingleLine(true);
    this.bubbleLayout = new LinearLayout(context);
    this.bubbleLayout.setBackgroundDrawable(this.bubbleDrawable);
    this.bubbleLayout.setOrientation(LinearLayout.HORIZONTAL);
    this.bubbleLayout.setGravity(Gravity.CENTER);
    this.bubbleLayout.addView(this.titleView);
    this.aroundButton = new ImageButton(context);
    this.aroundButton.setBackgroundDrawable(this.aroundSearchDrawable);
    this.aroundButton.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
    this.naviButton = new ImageButton(context);
    this.naviButton.setBackgroundDrawable(this.naviDrawable);
    this.naviButton.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
    this.container.addView(this.aroundButton);
    this.container.addView(this.bubbleLayout);
    this.container.addView(this.naviButton);
    addView(this.container);
  }
  
  public void setIsMyPos(boolean isMyPos)
  {
    this.myPos = isMyPos;
  }
  
  public boolean getMyPos()
  {
    return this.myPos;
  }
  
  /**
   * Refreshes the bubble's text, style and anchor and returns whether it should be shown.
   * usePoiPosition chooses, on the second path, between the POI's coordinates and the map centre
   * for the lookup point. The method is synchronized because geocode replies and UI calls can
   * interleave with it.
   */
  public synchronized boolean updateBubble(boolean usePoiPosition)
  {
    boolean result;
    if (this.attached && !this.detached)
    {
      this.selectedPoi = NaviManager.getInstance().getLastPoi();
      // First path: the last POI has a real type, anything other than -1, and is shown as it is.
      // No tile lookup and no geocode run, and hasPoiResults is cleared so a tap does not take the
      // candidates.
      if (this.selectedPoi != null && this.selectedPoi.nPoiType != -1)
      {
        this.hasPoiResults = false;
        this.anchorPoint.x = this.selectedPoi.x;
        this.anchorPoint.y = this.selectedPoi.y;
        // Type 0 and any type other than 1 or 2 get the normal bubble with both buttons and ratio
        // 0.48. Types 1 and 2 get the alternate bubble with the buttons hidden and ratio 0.69.
        if (this.selectedPoi.nPoiType == 0)
        {
          this.normalBubble = true;
          this.widthRatio = 0.48F;
          this.bubbleLayout.setBackgroundResource(R.drawable.ui_map_bubble);
          this.aroundButton.setVisibility(View.VISIBLE);
          this.naviButton.setVisibility(View.VISIBLE);
        }
        else if (this.selectedPoi.nPoiType == 1)
        {
          this.normalBubble = false;
          this.widthRatio = 0.69F;
          this.bubbleLayout.setBackgroundResource(R.drawable.ui_map_bubble2);
          this.aroundButton.setVisibility(View.GONE);
          this.naviButton.setVisibility(View.GONE);
        }
        else if (this.selectedPoi.nPoiType == 2)
        {
          this.normalBubble = false;
          this.widthRatio = 0.69F;
          this.bubbleLayout.setBackgroundResource(R.drawable.ui_map_bubble2);
          this.aroundButton.setVisibility(View.GONE);
          this.naviButton.setVisibility(View.GONE);
        }
        else
        {
          this.normalBubble = true;
          this.widthRatio = 0.48F;
          this.bubbleLayout.setBackgroundResource(R.drawable.ui_map_bubble);
          this.aroundButton.setVisibility(View.VISIBLE);
          this.naviButton.setVisibility(View.VISIBLE);
        }
        String text = ellipsize(this.selectedPoi.name, this.minScreenSize * this.widthRatio - 10.0F, this.textPaint);
        int textWidth = (int)this.textPaint.measureText(text);
        int minWidth = this.bubbleDrawableAlt.getIntrinsicWidth();
        this.bubbleWidth = (textWidth + 10);
        if (this.bubbleWidth < minWidth) {
          this.bubbleWidth = minWidth;
        }
        this.bubbleHeight = this.bubbleDrawable.getIntrinsicHeight();
        this.titleView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        this.titleView.setGravity(Gravity.CENTER);
        this.titleView.setSingleLine(true);
        this.titleView.setText(text);
        setTextViewBitMap(this.titleView);
        this.bubbleLayout.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
        // This path returns true without setting AppState.tempPoi or sending panel message 24,
        // unlike the successful exits of the second path.
        result = true;
      }
      else
      {
        // Second path: there is no last POI or its type is -1. The style depends on normalBubble
        // and on the same seven state bits the touch listener tests.
        if (this.normalBubble)
        {
          // The normal style is used only when all seven bits 0x1000, 0x4000, 0x2000, 0x2000000,
          // 0x100000, 0x8000 and 0x400000 are clear. Any one of them switches to the alternate
          // bubble with both buttons hidden.
          if ((MapNaviState.getState() & 0x1000L) == 0L && (MapNaviState.getState() & 0x4000L) == 0L && (MapNaviState.getState() & 0x2000L) == 0L
              && (MapNaviState.getState() & 0x2000000L) == 0L && (MapNaviState.getState() & 0x100000L) == 0L && (MapNaviState.getState() & 0x8000L) == 0L
              && (MapNaviState.getState() & 0x400000L) == 0L)
          {
            this.widthRatio = 0.48F;
            this.bubbleLayout.setBackgroundResource(R.drawable.ui_map_bubble);
            this.aroundButton.setVisibility(View.VISIBLE);
            this.naviButton.setVisibility(View.VISIBLE);
          }
          else
          {
            this.widthRatio = 0.69F;
            this.bubbleLayout.setBackgroundResource(R.drawable.ui_map_bubble2);
            this.aroundButton.setVisibility(View.GONE);
            this.naviButton.setVisibility(View.GONE);
          }
        }
        else
        {
          // When normalBubble is false, the visibility of the two buttons is left as it was.
          this.widthRatio = 0.69F;
          this.bubbleLayout.setBackgroundResource(R.drawable.ui_map_bubble2);
        }
        Point2 position = new Point2();
        HelloMap map = NaviManager.getInstance().getMap();
        // Lookup point: the POI's own coordinates when the caller asks for them and a POI exists,
        // otherwise the current map centre.
        if (usePoiPosition && this.selectedPoi != null)
        {
          position.x = this.selectedPoi.x;
          position.y = this.selectedPoi.y;
        }
        else
        {
          map.getCenter(position);
        }
        this.anchorPoint.x = position.x;
        this.anchorPoint.y = position.y;
        // mapCenter always follows the map centre, even when the anchor is the POI position.
        Point2 center = new Point2();
        map.getCenter(center);
        this.mapCenter.x = center.x;
        this.mapCenter.y = center.y;
        RegionInfo region;
        // A POI that already has a name skips the tile lookup and goes to the named branch below
        // with region null. Only a null or nameless POI queries map tiles at the point.
        if (this.selectedPoi != null && !TextUtils.isEmpty(this.selectedPoi.name))
        {
          if (this.selectedPoi.name.equals("我的位置") || this.selectedPoi.name.startsWith("我的位置 精确到")) {
            this.scrollOffset = 0;
          }
          region = null;
        }
        else
        {
          region = map.getRegionInfo(position.x, position.y);
        }
        // Tile path: the map has named items at the point. Candidate names are gathered in tile
        // order and the first kept one becomes the bubble text.
        if (region != null && region.getTiles() != null && region.getTiles().size() != 0)
        {
          this.hasPoiResults = true;
          setVisibility(View.VISIBLE);
          this.naviButton.setBackgroundResource(R.drawable.ui_single_navi);
          ArrayList list = region.getTiles();
          if (list.size() != 0)
          {
            Vector<String> names = new Vector<>();
            this.candidates = new Vector<>();
            for (int i = 0; i < list.size(); i++)
            {
              OverlayItem item = (OverlayItem)list.get(i);
              // A null or unnamed item, or one whose name was already taken, is skipped and also
              // clears hasPoiResults for the whole call, even when other candidates are kept.
              // Example: tiles A, B, A keep [A, B] with hasPoiResults false.
              if (item != null && !TextUtils.isEmpty(item.name) && !names.contains(item.name))
              {
                // An item with the same id and name as selectedPoi replaces every earlier
                // candidate and ends the scan, so only that item remains.
                if (this.selectedPoi != null && this.selectedPoi.id == item.id && this.selectedPoi.name != null
                    && this.selectedPoi.name.equals(item.name))
                {
                  this.candidates.removeAllElements();
                  this.candidates.add(item);
                  break;
                }
                this.candidates.add(item);
                names.add(item.name);
              }
              else
              {
                this.hasPoiResults = false;
              }
            }
            // No named item survived, so the bubble is hidden and the method returns false.
            if (this.candidates.size() == 0)
            {
              setVisibility(View.GONE);
              return false;
            }
            // ellipsize runs before selectedPoi takes the candidate's name. Any pick title it
            // writes into selectedPoi.name is then overwritten by the candidate name, while the
            // shown text keeps the pick title.
            String text = ellipsize(this.candidates.get(0).name, this.minScreenSize * this.widthRatio - 10.0F, this.textPaint);
            if (this.selectedPoi == null)
            {
              this.selectedPoi = new PoiBase(this.candidates.get(0).name, null, this.candidates.get(0).x, this.candidates.get(0).y);
            }
            else
            {
              this.selectedPoi.x = this.candidates.get(0).x;
              this.selectedPoi.y = this.candidates.get(0).y;
              this.selectedPoi.name = this.candidates.get(0).name;
            }
            int textWidth = (int)this.textPaint.measureText(text);
            int minWidth = this.bubbleDrawableAlt.getIntrinsicWidth();
            this.bubbleWidth = (textWidth + 10);
            if (this.bubbleWidth < minWidth) {
              this.bubbleWidth = minWidth;
            }
            this.bubbleHeight = this.bubbleDrawable.getIntrinsicHeight();
            this.titleView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
            this.titleView.setGravity(Gravity.CENTER);
            this.titleView.setSingleLine(true);
            this.titleView.setText(text);
            setTextViewBitMap(this.titleView);
            this.bubbleLayout.setVisibility(View.VISIBLE);
            // A successful tile lookup calls the onBubbleShown hook, publishes selectedPoi as
            // AppState.tempPoi and notifies the map activity with panel message 24 before
            // returning true.
            if (this.candidates.get(0).name != null)
            {
              onBubbleShown();
              this.bubbleLayout.setVisibility(View.VISIBLE);
              setVisibility(View.VISIBLE);
              new PoiBase(this.selectedPoi.name, this.selectedPoi.address, this.selectedPoi.tel, this.selectedPoi.x, this.selectedPoi.y, this.selectedPoi.id);
              AppState.tempPoi = this.selectedPoi;
              NaviManager.getInstance().getMapActivity().sendPanelMessage(24);
              return true;
            }
            setVisibility(View.GONE);
            return false;
          }
          setVisibility(View.GONE);
          result = false;
        }
        else
        {
          // Named or tile-less path: the bubble shows selectedPoi itself. Three layouts follow:
          // location names, id -100 points, and plain POIs.
          this.hasPoiResults = false;
          if (this.selectedPoi != null)
          {
            setVisibility(View.VISIBLE);
            // A name that is blank after trim hides the bubble and returns false.
            if (this.selectedPoi.name != null && (this.selectedPoi.name == null || !this.selectedPoi.name.trim().equals("")))
            {
              if (this.selectedPoi != null && this.selectedPoi.name != null && (this.selectedPoi.name.equals("我的位置")
                  || this.selectedPoi.name.startsWith("我的位置 精确到")
                  || this.selectedPoi.name.equals("上次定位成功的位置")))
              {
                // The pressed navi drawable is shown for location names because the navi listener
                // consumes every touch on these names without acting, so the button stays in that
                // look.
                this.naviButton.setBackgroundResource(R.drawable.ui_single_navi_p);
                int nameWidth = (int)this.textPaint.measureText(this.selectedPoi.name);
                // A placeholder second line is shown until the geocode reply (message 515)
                // replaces it with the feature name.
                int loadingWidth = (int)this.textPaint.measureText("正在加载地址...");
                StringBuffer buffer = new StringBuffer(this.selectedPoi.name);
                buffer.insert(this.selectedPoi.name.length(), "\n");
                buffer.append("正在加载地址...");
                SpannableString spannable = new SpannableString(buffer);
                if (this.selectedPoi.name.startsWith("我的位置 精确到")) {
                  spannable.setSpan(new ForegroundColorSpan(Color.GRAY), 5, this.selectedPoi.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                spannable.setSpan(new AbsoluteSizeSpan(12, true), this.selectedPoi.name.length(), buffer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Width is the wider of the name and placeholder lines plus 10, clamped between
                // the alternate drawable width and minScreenSize minus three icon widths. Example:
                // a 150 px name and 190 px placeholder give 200 before clamping.
                if (nameWidth <= loadingWidth) {
                  nameWidth = loadingWidth;
                }
                int minWidth = this.bubbleDrawableAlt.getIntrinsicWidth();
                int maxWidth = this.minScreenSize - this.naviDrawable.getIntrinsicWidth() * 3;
                nameWidth += 10;
                this.bubbleWidth = nameWidth;
                if (this.bubbleWidth < minWidth) {
                  this.bubbleWidth = minWidth;
                } else if (this.bubbleWidth > maxWidth) {
                  this.bubbleWidth = maxWidth;
                }
                this.bubbleHeight = this.bubbleDrawable.getIntrinsicHeight();
                this.titleView.setGravity(Gravity.CENTER);
                this.titleView.setSingleLine(false);
                this.titleView.setText(spannable);
                setTextViewBitMap(this.titleView);
                this.bubbleLayout.setVisibility(View.VISIBLE);
                // A named geocode is used unless the name contains "我的位置" or "地图点选". "上次定位成功的位置"
                // contains neither, so it takes the named geocode, while both "我的位置" forms take
                // the plain one. Either reply reaches this.handler.
                if (this.selectedPoi.name != null && !this.selectedPoi.name.contains("我的位置")
                    && !this.selectedPoi.name.contains("地图点选")) {
                  NaviManager.getInstance().getPhManager().startNamedGeocode(this.handler, this.selectedPoi.x, this.selectedPoi.y, this.selectedPoi.name);
                } else {
                  NaviManager.getInstance().getPhManager().startGeocode(this.handler, this.selectedPoi.x, this.selectedPoi.y);
                }
              }
              else if (this.selectedPoi != null && this.selectedPoi.name != null && this.selectedPoi.id == -100)
              {
                this.naviButton.setBackgroundResource(R.drawable.ui_single_navi);
                int nameWidth = (int)this.textPaint.measureText(this.selectedPoi.name);
                int loadingWidth = (int)this.textPaint.measureText("正在加载地址...");
                StringBuffer buffer = new StringBuffer(this.selectedPoi.name);
                buffer.insert(this.selectedPoi.name.length(), "\n");
                buffer.append("正在加载地址...");
                SpannableString spannable = new SpannableString(buffer);
                spannable.setSpan(new AbsoluteSizeSpan(12, true), this.selectedPoi.name.length(), buffer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (nameWidth <= loadingWidth) {
                  nameWidth = loadingWidth;
                }
                int minWidth = this.bubbleDrawableAlt.getIntrinsicWidth();
                int maxWidth = this.minScreenSize - this.naviDrawable.getIntrinsicWidth() * 3;
                nameWidth += 10;
                this.bubbleWidth = nameWidth;
                if (this.bubbleWidth < minWidth) {
                  this.bubbleWidth = minWidth;
                } else if (this.bubbleWidth > maxWidth) {
                  this.bubbleWidth = maxWidth;
                }
                this.bubbleHeight = this.bubbleDrawable.getIntrinsicHeight();
                this.titleView.setGravity(Gravity.CENTER);
                this.titleView.setSingleLine(false);
                this.titleView.setText(spannable);
                setTextViewBitMap(this.titleView);
                this.bubbleLayout.setVisibility(View.VISIBLE);
                if (this.selectedPoi.name != null && !this.selectedPoi.name.contains("我的位置")
                    && !this.selectedPoi.name.contains("地图点选")) {
                  NaviManager.getInstance().getPhManager().startNamedGeocode(this.handler, this.selectedPoi.x, this.selectedPoi.y, this.selectedPoi.name);
                } else {
                  NaviManager.getInstance().getPhManager().startGeocode(this.handler, this.selectedPoi.x, this.selectedPoi.y);
                }
              }
              else
              {
                // A plain POI keeps a single ellipsized line and starts no geocode, so its address
                // is filled only by the tap path or by whoever built the POI.
                this.naviButton.setBackgroundResource(R.drawable.ui_single_navi);
                String text = ellipsize(this.selectedPoi.name, this.minScreenSize * this.widthRatio - 10.0F, this.textPaint);
                int textWidth = (int)this.textPaint.measureText(text);
                int minWidth = this.bubbleDrawableAlt.getIntrinsicWidth();
                this.bubbleWidth = (textWidth + 10);
                if (this.bubbleWidth < minWidth) {
                  this.bubbleWidth = minWidth;
                }
                this.bubbleHeight = this.bubbleDrawable.getIntrinsicHeight();
                this.titleView.setGravity(Gravity.CENTER);
                this.titleView.setSingleLine(true);
                this.titleView.setText(text);
                setTextViewBitMap(this.titleView);
                this.bubbleLayout.setVisibility(View.VISIBLE);
              }
              new PoiBase(this.selectedPoi.name, this.selectedPoi.address, this.selectedPoi.tel, this.selectedPoi.x, this.selectedPoi.y, this.selectedPoi.id);
              // Every shown result on the named path is published as AppState.tempPoi and
              // announced with panel message 24, the same as on the tile path.
              AppState.tempPoi = this.selectedPoi;
              NaviManager.getInstance().getMapActivity().sendPanelMessage(24);
              result = true;
            }
            else
            {
              setVisibility(View.GONE);
              result = false;
            }
          }
          else
          {
            // With neither a POI nor tiles, false is returned and the view's visibility is left as
            // it was.
            result = false;
          }
        }
      }
    }
    else
    {
      result = false;
    }
    return result;
  }
  
  /**
   * Puts a left compound icon on the title for the first set bit, checked in the order 0x1000,
   * 0x4000, 0x2000, 0x8000, 0x100000, 0x2000000, and clears the icon otherwise. Bits 0x400000 and
   * 0x200000 are not checked, so those states show no icon.
   */
  public void setTextViewBitMap(TextView view)
  {
    if ((MapNaviState.getState() & 0x1000L) > 0L) {
      view.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon211), null, null, null);
    } else if ((MapNaviState.getState() & 0x4000L) > 0L) {
      view.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon212), null, null, null);
    } else if ((MapNaviState.getState() & 0x2000L) > 0L) {
      view.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon217), null, null, null);
    } else if ((MapNaviState.getState() & 0x8000L) > 0L) {
      view.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon212), null, null, null);
    } else if ((MapNaviState.getState() & 0x100000L) > 0L) {
      view.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon212), null, null, null);
    } else if ((MapNaviState.getState() & 0x2000000L) > 0L) {
      view.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon212), null, null, null);
    } else {
      view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }
  }
  
  /**
   * Empty hook called on the tile path just before the result is published. The class is not
   * final, so a subclass can override it.
   */
  public void onBubbleShown() {}
  
  /**
   * Stores the vertical offset that showBubble applies negated. It takes effect only on the next
   * showBubble call.
   */
  public void setScr(int offset)
  {
    this.scrollOffset = offset;
  }
  
  /** Cuts the text to the given pixel width and appends an ellipsis when it is too long. */
  private String ellipsize(String text, float maxWidth, TextPaint paint)
  {
    int i = 0;
    StringBuffer buffer = new StringBuffer();
    String padded;
    // Short texts are padded so tiny names still give a readable width. Example: "Ab" becomes "
    // Ab    " (10 chars). Texts of 5 or more chars pass through unchanged, and the replacement
    // names set below are never padded.
    if (text != null && text.length() < 5) {
      padded = "    " + text + "    ";
    } else {
      padded = text;
    }
    // Besides returning text, this method rewrites selectedPoi.name, when there is one: to the
    // default pick name when text is null, and to a fixed pick name when one of the state bits
    // below is set. Callers that read selectedPoi.name afterwards see the replaced name, not the
    // one passed in.
    if (padded == null)
    {
      padded = "地图点选地点";
      if (this.selectedPoi != null) this.selectedPoi.name = "地图点选地点";
    }
    // Only the first set bit in the order 0x1000, 0x4000, 0x200000, 0x2000 applies. The first
    // three give the same text as defaultTitle; 0x2000 gives the waypoint text.
    if ((MapNaviState.getState() & 0x1000L) > 0L)
    {
      padded = "地图点选地点";
      if (this.selectedPoi != null) this.selectedPoi.name = "地图点选地点";
    }
    else if ((MapNaviState.getState() & 0x4000L) > 0L)
    {
      padded = "地图点选地点";
      if (this.selectedPoi != null) this.selectedPoi.name = "地图点选地点";
    }
    else if ((MapNaviState.getState() & 0x200000L) > 0L)
    {
      padded = "地图点选地点";
      if (this.selectedPoi != null) this.selectedPoi.name = "地图点选地点";
    }
    else if ((MapNaviState.getState() & 0x2000L) > 0L)
    {
      padded = "地图点选途经点";
      if (this.selectedPoi != null) this.selectedPoi.name = "地图点选途经点";
    }
    // Char widths are summed one at a time, with the sum truncated to int at each step. At the
    // first char that would pass maxWidth, "…" is appended and the loop stops, so the result can
    // be wider than maxWidth by the ellipsis. Example: maxWidth 100 and 30 px chars give three
    // chars and then "…".
    int length = padded.length();
    int width = 0;
    for (; i < length; i++)
    {
      width = (int)(width + paint.measureText(padded.substring(i, i + 1)));
      if (width > maxWidth)
      {
        int previous = i - 1;
        buffer.append("…");
        break;
      }
      buffer.append(padded.substring(i, i + 1));
    }
    return buffer.toString();
  }
  
  /**
   * Sets clickDisabled. While it is true, taps on the bubble and both buttons still give visual
   * and sound feedback but do nothing.
   */
  public void setOnClickDelet(boolean disabled)
  {
    this.clickDisabled = disabled;
  }
  
  /**
   * Stores the given normalBubble value but always switches to the alternate drawable and hides
   * both buttons, whatever value is passed. The next updateBubble or touch restyles the bubble
   * from that stored flag.
   */
  public void setRLHidePanel(boolean normal)
  {
    this.normalBubble = normal;
    this.bubbleLayout.setBackgroundResource(R.drawable.ui_map_bubble2);
    this.aroundButton.setVisibility(View.GONE);
    this.naviButton.setVisibility(View.GONE);
  }
  
  /**
   * Does nothing during a hide, while detached is true. Setting attached here is what lets later
   * updateBubble calls run.
   */
  public void showBubble(Activity activity)
  {
    if (activity != null && !this.detached)
    {
      setVisibility(View.VISIBLE);
      this.attached = true;
      HelloMap map = NaviManager.getInstance().getMap();
      // A View can have only one parent, so the view is removed before being re-added with fresh
      // layout params. The existing parent is assumed to be the map.
      if (getParent() != null) {
        map.removeView(this);
      }
      map.addView(this, new MapLayoutParams(-2, -2, this.anchorPoint, 0, -this.scrollOffset, 81));
      map.postInvalidate();
    }
  }
  
  /**
   * Takes the bubble off the map and cancels any running geocode, so its reply cannot fill a
   * bubble that is no longer shown.
   */
  public void hideBubble(Activity activity)
  {
    if (activity != null)
    {
      // detached stays true for the rest of this method so any updateBubble call arriving
      // meanwhile returns false at once. attached stays false afterwards until the next
      // showBubble.
      this.detached = true;
      this.attached = false;
      // The geocode is cancelled for the names that started one: the default pick name, "我的位置",
      // its accuracy form and id -100. A geocode started for "上次定位成功的位置" is not cancelled here.
      if (this.selectedPoi != null && this.selectedPoi.name != null && (this.selectedPoi.name.equals("地图点选地点")
          || this.selectedPoi.name.equals("我的位置")
          || this.selectedPoi.name.startsWith("我的位置 精确到") || this.selectedPoi.id == -100)) {
        NaviManager.getInstance().getPhManager().cancelGeocode();
      }
      setVisibility(View.GONE);
      // normalBubble is reset so the next shown bubble defaults to the normal style unless
      // updateBubble or setRLHidePanel changes it.
      this.normalBubble = true;
      HelloMap map = NaviManager.getInstance().getMap();
      if (getParent() != null)
      {
        map.removeView(this);
        map.postInvalidate();
      }
      this.detached = false;
    }
  }
  
  /**
   * Status 8 is the only one registered in the constructor; it is forwarded to the map activity as
   * panel message 1.
   */
  @Override
  public void onMapStatusChanged(int status, int value)
  {
    switch (status)
    {
    case 8: 
      NaviManager.getInstance().getMapActivity().sendPanelMessage(1);
      break;
    default: 
      break;
    }
  }
  
  /**
   * Installs touch listeners on the bubble and both buttons. Nothing in the constructor calls it,
   * so it must be called once after construction or the bubble ignores taps. Each listener acts on
   * ACTION_UP (1), shows a pressed look on ACTION_DOWN (0), and on ACTION_MOVE (2) marks the tap
   * cancelled when the finger leaves the view.
   */
  public void setOnClickListener()
  {
    this.bubbleLayout.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View view, MotionEvent event)
      {
        boolean handled;
        // Touches within 250 ms of the map controller's timestamp return false, so they are not
        // consumed and pass to the views underneath, the map included.
        if (System.currentTimeMillis() - NaviManager.getInstance().getMapController().getTimestamp() < 250L)
        {
          handled = false;
        }
        else
        {
          switch (event.getAction())
          {
          // Down debounce: the first down ever records its time, and a later down within 100 ms of
          // the stored time moves the time forward and is swallowed. Example: first down at 1000
          // stores 1000; a down at 1050 is swallowed and stores 1050; a down at 5000 goes through
          // and leaves 1050 stored.
          case 0: 
            if (MapPanelBubble_SingleLine.this.lastTouchTime == 0L)
            {
              MapPanelBubble_SingleLine.this.lastTouchTime = System.currentTimeMillis();
            }
            else if (System.currentTimeMillis() - MapPanelBubble_SingleLine.this.lastTouchTime < 100L)
            {
              MapPanelBubble_SingleLine.this.lastTouchTime = System.currentTimeMillis();
              return true;
            }
            // The pressed drawable matches the style updateBubble chose: the normal pressed bubble
            // only with normalBubble true and all seven bits clear, and the alternate pressed
            // bubble otherwise.
            if (MapPanelBubble_SingleLine.this.normalBubble)
            {
              if ((MapNaviState.getState() & 0x1000L) == 0L && (MapNaviState.getState() & 0x4000L) == 0L && (MapNaviState.getState() & 0x2000L) == 0L
                  && (MapNaviState.getState() & 0x2000000L) == 0L && (MapNaviState.getState() & 0x100000L) == 0L
                  && (MapNaviState.getState() & 0x8000L) == 0L && (MapNaviState.getState() & 0x400000L) == 0L)
              {
                MapPanelBubble_SingleLine.this.bubbleLayout.setBackgroundResource(R.drawable.ui_map_bubble_p);
                break;
              }
              MapPanelBubble_SingleLine.this.bubbleLayout.setBackgroundResource(R.drawable.ui_map_bubble2_p);
              break;
            }
            MapPanelBubble_SingleLine.this.bubbleLayout.setBackgroundResource(R.drawable.ui_map_bubble2_p);
            break;
          case 1: 
          {
            if (MapPanelBubble_SingleLine.this.normalBubble)
            {
              if ((MapNaviState.getState() & 0x1000L) == 0L && (MapNaviState.getState() & 0x4000L) == 0L && (MapNaviState.getState() & 0x2000L) == 0L
                  && (MapNaviState.getState() & 0x2000000L) == 0L && (MapNaviState.getState() & 0x100000L) == 0L
                  && (MapNaviState.getState() & 0x8000L) == 0L && (MapNaviState.getState() & 0x400000L) == 0L) {
                MapPanelBubble_SingleLine.this.bubbleLayout.setBackgroundResource(R.drawable.ui_map_bubble);
              } else {
                MapPanelBubble_SingleLine.this.bubbleLayout.setBackgroundResource(R.drawable.ui_map_bubble2);
              }
            }
            else
            {
              MapPanelBubble_SingleLine.this.bubbleLayout.setBackgroundResource(R.drawable.ui_map_bubble2);
            }
            MapPanelBubble_SingleLine.this.bubbleLayout.setSoundEffectsEnabled(true);
            MapPanelBubble_SingleLine.this.bubbleLayout.playSoundEffect(0);
            // If the finger left the bubble during this gesture, the tap is cancelled once here,
            // after the drawable has been restored.
            if (MapPanelBubble_SingleLine.this.ignoreBubbleTouch)
            {
              MapPanelBubble_SingleLine.this.ignoreBubbleTouch = false;
              break;
            }
            if (MapPanelBubble_SingleLine.this.clickDisabled) {
              return true;
            }
            // After a tile lookup the tap commits candidates[0] into selectedPoi, which
            // updateBubble has already set on that path. Address and phone are looked up from the
            // map only when still empty.
            if (MapPanelBubble_SingleLine.this.hasPoiResults)
            {
              int id = MapPanelBubble_SingleLine.this.candidates.get(0).id;
              int x = MapPanelBubble_SingleLine.this.candidates.get(0).x;
              int y = MapPanelBubble_SingleLine.this.candidates.get(0).y;
              MapPanelBubble_SingleLine.this.selectedPoi.name = MapPanelBubble_SingleLine.this.candidates.get(0).name;
              MapPanelBubble_SingleLine.this.selectedPoi.x = x;
              MapPanelBubble_SingleLine.this.selectedPoi.y = y;
              if (TextUtils.isEmpty(MapPanelBubble_SingleLine.this.selectedPoi.address)) {
                MapPanelBubble_SingleLine.this.selectedPoi.address = NaviManager.getInstance().getMap().getPoiAddress(x, y, id);
              }
              if (TextUtils.isEmpty(MapPanelBubble_SingleLine.this.selectedPoi.tel)) {
                MapPanelBubble_SingleLine.this.selectedPoi.tel = NaviManager.getInstance().getMap().getPoiTel(x, y, id);
              }
            }
            // lastPoi is always replaced while state bit 0x10000 and route flag 1 are both set.
            // Otherwise it is replaced only when a last POI exists and has no address, has the
            // default pick name, or has id -100, so a complete last POI is kept.
            updateLastPoi:
            {
              if (0L < (MapNaviState.getState() & 0x10000L))
              {
                NaviManager.getInstance().getMapController();
                if ((RouteMapState.getFlags() & 1) > 0)
                {
                  NaviManager.getInstance().setLastPoi(MapPanelBubble_SingleLine.this.selectedPoi);
                  break updateLastPoi;
                }
              }
              if (NaviManager.getInstance().getLastPoi() != null && (NaviManager.getInstance().getLastPoi().address == null
                  || NaviManager.getInstance().getLastPoi().name.equals("地图点选地点")
                  || NaviManager.getInstance().getLastPoi().id == -100)) {
                NaviManager.getInstance().setLastPoi(MapPanelBubble_SingleLine.this.selectedPoi);
              }
            }
            PoiBase poi;
            // Type 2 POIs are copied field by field through the long constructor; all other types
            // are cloned. The copy gets renamed below, so selectedPoi keeps its own name.
            if (MapPanelBubble_SingleLine.this.selectedPoi.nPoiType == 2) {
              poi = new PoiBase(MapPanelBubble_SingleLine.this.selectedPoi.name,
                  MapPanelBubble_SingleLine.this.selectedPoi.address,
                  MapPanelBubble_SingleLine.this.selectedPoi.tel,
                  MapPanelBubble_SingleLine.this.selectedPoi.x, MapPanelBubble_SingleLine.this.selectedPoi.y,
                  MapPanelBubble_SingleLine.this.selectedPoi.id,
                  MapPanelBubble_SingleLine.this.selectedPoi.mPoiId,
                  MapPanelBubble_SingleLine.this.selectedPoi.iconurl,
                  MapPanelBubble_SingleLine.this.selectedPoi.nPoiType,
                  MapPanelBubble_SingleLine.this.selectedPoi.actname,
                  MapPanelBubble_SingleLine.this.selectedPoi.content,
                  MapPanelBubble_SingleLine.this.selectedPoi.wapurl);
            } else {
              poi = MapPanelBubble_SingleLine.this.selectedPoi.clone();
            }
            // Only the first set bit acts, in the order 0x1000, 0x4000, 0x2000, 0x8000, 0x100000,
            // 0x400000, 0x200000, 0x2000000. With none set, the POI is opened by its type.
            if ((MapNaviState.getState() & 0x1000L) > 0L)
            {
              // Start-point pick: the renamed copy becomes the route start through setRouteStart,
              // which clears bit 0x1000. Then the route source is recorded and the map activity
              // finishes.
              poi.name = "地图点选地点";
              NaviManager.getInstance().getMapActivity().sendPanelMessage(8);
              MapPanelBubble_SingleLine.this.setRouteStart(poi);
              NaviManager.getInstance().getDataLoader().setRoute(1, 1, 400005);
              NaviManager.getInstance().getMapController().toGemoPoint(poi).SetMapFlowSource(NaviManager.getInstance().getDataLoader().getFlowType(), NaviManager.getInstance().getDataLoader().getSourceStartType());
              NaviManager.getInstance().getMapActivity().finish();
            }
            else if ((MapNaviState.getState() & 0x4000L) > 0L)
            {
              poi.name = "地图点选地点";
              // Entry from "NaviSearch" starts navigation straight away with selectedPoi, not the
              // renamed copy. Entry from "RouteActivity" sets the copy as route end. Either way
              // the route source is recorded afterwards and the app's destination and via points
              // are cleared.
              if (NaviManager.getInstance().getMapController().getEntrySource().equals("NaviSearch"))
              {
                if (poi != null)
                {
                  NaviManager.getInstance().getMapActivity().sendPanelMessage(8);
                  MapPanelBubble_SingleLine.this.startNavigation(MapPanelBubble_SingleLine.this.selectedPoi);
                  if (NaviManager.getInstance().getLastPoi() != null)
                  {
                    AppState.homePoi = NaviManager.getInstance().getLastPoi();
                    ((EnaviAplication)NaviManager.getInstance().getContext().getApplicationContext()).addPoiRecord(AppState.homePoi, false);
                  }
                }
              }
              else if (NaviManager.getInstance().getMapController().getEntrySource().equals("RouteActivity"))
              {
                NaviManager.getInstance().getMapActivity().sendPanelMessage(8);
                MapPanelBubble_SingleLine.this.setRouteEnd(poi);
              }
              NaviManager.getInstance().getDataLoader().setRoute(2, 2, 400005);
              NaviManager.getInstance().getMapController().toGemoPoint(poi).SetMapFlowSource(NaviManager.getInstance().getDataLoader().getFlowType(), NaviManager.getInstance().getDataLoader().getSourceEndType());
              EnaviAplication application = (EnaviAplication)NaviManager.getInstance().getContext().getApplicationContext();
              application.clearDestPoint();
              application.clearViaPoint();
            }
            else if ((MapNaviState.getState() & 0x2000L) > 0L)
            {
              // Waypoint pick: setRouteWaypoint stores the copy and clears bit 0x2000; the map
              // activity finishes here because setRouteWaypoint does not finish it.
              poi.name = "地图点选途经点";
              MapPanelBubble_SingleLine.this.setRouteWaypoint(poi);
              NaviManager.getInstance().getDataLoader().setRoute(3, 3, 400005);
              NaviManager.getInstance().getMapController().toGemoPoint(poi).SetMapFlowSource(NaviManager.getInstance().getDataLoader().getFlowType(), NaviManager.getInstance().getDataLoader().getSourceViaType());
              NaviManager.getInstance().getMapActivity().finish();
            }
            else if ((MapNaviState.getState() & 0x8000L) > 0L)
            {
              // Chat entry: for "sendpos" the POI is sent to the chat through sendToChat, which
              // clears only bit 0x8000. Every other chat entry opens the chat screen with an
              // action chosen from the chat controller's current page.
              if (NaviManager.getInstance().getMapController().getEntrySource().equals("ConversationAct.action=sendpos"))
              {
                MapPanelBubble_SingleLine.this.sendToChat(MapPanelBubble_SingleLine.this.selectedPoi);
              }
              else
              {
                if (NaviManager.getInstance().getMapController().getEntrySource().equals("ConversationAct.action=setdest")) {}
                Intent intent = new Intent(NaviManager.getInstance().getMapActivity(), Chat_MainActivity.class);
                if (NaviManager.getInstance().getChatController().isChatActive())
                {
                  Bundle bundle = new Bundle();
                  bundle.putInt("id_pagetype", 3);
                  ChatFragment chat = (ChatFragment)NaviManager.getInstance().getChatController().getCurrentPage();
                  // Chat type 2 also sets "isShowTop"; the chat type, page title and chat jid
                  // always travel in the nested bundle.
                  if (chat.getChatType() == 2) {
                    bundle.putBoolean("isShowTop", true);
                  }
                  bundle.putInt("chatType", chat.getChatType());
                  bundle.putString("pagetitle_params", chat.getPageTitle());
                  bundle.putString("CHATTO", chat.chatJid);
                  intent.putExtra("CHAT_ACTION__PARAMS", bundle);
                  intent.setAction("CHAT_ACTION");
                }
                else if (NaviManager.getInstance().getChatController().getCurrentPage() instanceof GroupMembersPage)
                {
                  intent = new Intent(NaviManager.getInstance().getMapActivity(), Chat_MainActivity.class);
                  intent.setAction("GROUP_SETPOI_ACTION_PARAMS");
                }
                else if (NaviManager.getInstance().getChatController().getCurrentPage() instanceof MeetingCreatePage)
                {
                  intent = new Intent(NaviManager.getInstance().getMapActivity(), Chat_MainActivity.class);
                  intent.setAction("CHAT_CREAT_MEETING_ACTION");
                }
                NaviManager.getInstance().getMapActivity().startActivityForResult(intent, 0);
                // clearState(getState()) clears every bit set at this point, not only 0x8000,
                // before the activity is reset and finished.
                MapNaviState.clearState(MapNaviState.getState());
                NaviManager.getInstance().getMapActivity().resetState();
                NaviManager.getInstance().getMapActivity().finish();
                NaviManager.getInstance().getDataLoader().setRoute(2, 2, 400005);
                NaviManager.getInstance().getMapController().toGemoPoint(poi).SetMapFlowSource(NaviManager.getInstance().getDataLoader().getFlowType(), NaviManager.getInstance().getDataLoader().getSourceEndType());
              }
            }
            else if ((MapNaviState.getState() & 0x100000L) > 0L)
            {
              Intent intent = new Intent();
              Bundle bundle = new Bundle();
              // Shortcut pick: selectedPoi itself, not the copy, is passed under "onekeypoi". Bit
              // 0x100000 is cleared before the map activity finishes.
              bundle.putSerializable("onekeypoi", MapPanelBubble_SingleLine.this.selectedPoi);
              intent.putExtras(bundle);
              intent.setClass(NaviManager.getInstance().getMapActivity(), ShortCutGenerateAct.class);
              NaviManager.getInstance().getMapActivity().startActivityForResult(intent, 0);
              MapNaviState.setState(MapNaviState.getState() & ~0x100000L);
              NaviManager.getInstance().getMapActivity().finish();
            }
            else if ((MapNaviState.getState() & 0x400000L) > 0L)
            {
              Intent intent = new Intent();
              Bundle bundle = new Bundle();
              // Around pick: selectedPoi is passed to AroundActivity under "aroundpoi", and bit
              // 0x400000 is cleared in the same way.
              bundle.putSerializable("aroundpoi", MapPanelBubble_SingleLine.this.selectedPoi);
              intent.putExtras(bundle);
              intent.setClass(NaviManager.getInstance().getMapActivity(), AroundActivity.class);
              NaviManager.getInstance().getMapActivity().startActivityForResult(intent, 0);
              MapNaviState.setState(MapNaviState.getState() & ~0x400000L);
              NaviManager.getInstance().getMapActivity().finish();
            }
            else if ((MapNaviState.getState() & 0x200000L) > 0L)
            {
              poi.name = "地图点选地点";
              NaviManager.getInstance().getMapActivity().sendPanelMessage(8);
              Intent intent = new Intent();
              Bundle bundle = new Bundle();
              bundle.putInt("POISUBMIT_TYPE", 1);
              // POI submit: the copy is renamed but selectedPoi is what goes in the bundle under
              // "submitPoi", with POISUBMIT_TYPE 1. Bit 0x200000 is then cleared.
              bundle.putSerializable("submitPoi", MapPanelBubble_SingleLine.this.selectedPoi);
              intent.putExtras(bundle);
              intent.setClass(NaviManager.getInstance().getMapActivity(), PoiSubmitActivity.class);
              NaviManager.getInstance().getMapActivity().startActivityForResult(intent, 0);
              if ((MapNaviState.getState() & 0x200000L) > 0L) {
                MapNaviState.setState(MapNaviState.getState() & ~0x200000L);
              }
              NaviManager.getInstance().getMapActivity().finish();
            }
            else if ((MapNaviState.getState() & 0x2000000L) > 0L)
            {
              Intent intent = new Intent();
              Bundle bundle = new Bundle();
              bundle.putSerializable("destination", MapPanelBubble_SingleLine.this.selectedPoi);
              intent.putExtras(bundle);
              // The destination screen is chosen by entry source: NaviSearch, RouteActivity or
              // DestinationActivity for the three matching strings. Bit 0x2000000 is cleared
              // afterwards.
              if (NaviManager.getInstance().getMapController().getEntrySource().equals("NaviSearchDestiNation")) {
                intent.setClass(NaviManager.getInstance().getMapActivity(), NaviSearch.class);
              } else if (NaviManager.getInstance().getMapController().getEntrySource().equals("RouteActivityDestiNation")) {
                intent.setClass(NaviManager.getInstance().getMapActivity(), RouteActivity.class);
              } else if (NaviManager.getInstance().getMapController().getEntrySource().equals("DestinationActivity")) {
                intent.setClass(NaviManager.getInstance().getMapActivity(), DestinationActivity.class);
              }
              NaviManager.getInstance().getMapActivity().startActivityForResult(intent, 0);
              MapNaviState.setState(MapNaviState.getState() & ~0x2000000L);
              NaviManager.getInstance().getMapActivity().finish();
            }
            else
            {
              // Plain tap: the copy becomes AppState.homePoi. Type 1 opens a web view, type 2
              // plays a video, and every other type opens the POI detail screen.
              AppState.homePoi = poi;
              if (poi == null) {
                return false;
              }
              switch (poi.nPoiType)
              {
              case 1: 
              {
                Intent intent = new Intent(MapPanelBubble_SingleLine.this.context, WebViewNotForThirdParty.class);
                // The page URL is wapurl followed by "?id=" and mPoiId. Example: wapurl W and
                // mPoiId 42 give "W?id=42"; no other query string is added.
                intent.putExtra("url", poi.wapurl + "?id=" + poi.mPoiId);
                intent.putExtra("type", 1);
                NaviManager.getInstance().getMapActivity().startActivity(intent, false);
                break;
              }
              case 2: 
              {
                // Without a video URL a toast is shown and no activity starts.
                if (TextUtils.isEmpty(poi.wapurl))
                {
                  CustomToast.makeToast(NaviManager.getInstance().getMapActivity(), "服务地址异常，请稍后再试！", 1).show();
                  break;
                }
                Intent intent = new Intent(NaviManager.getInstance().getMapActivity(), VideoActivity.class);
                intent.putExtra("video_name", poi.name);
                intent.putExtra("video_url", poi.wapurl);
                NaviManager.getInstance().getMapActivity().startActivityForResult(intent, 0);
                break;
              }
              default: 
              {
                // Before the detail screen opens, POI overlay 4 is hidden and page flag 16 is set.
                NaviManager.getInstance().getMapInfo().hidePoiOverlay(4);
                NaviManager.getInstance().getMapController().setPageFlag(16);
                Intent intent = new Intent(MapPanelBubble_SingleLine.this.context, PoiDetail.class);
                intent.putExtra("POI_INFO", poi);
                intent.putExtra("entry", "BubbleDetail");
                NaviManager.getInstance().getMapActivity().startActivityForResult(intent, 0);
                NaviManager.getInstance().getDataLoader().setWeight(400005);
                break;
              }
              }
            }
            // Each ACTION_UP that reaches the dispatch clears AppState.tempPoi, which updateBubble
            // published. The cancelled-tap and clickDisabled exits leave it set.
            AppState.tempPoi = null;
            break;
          }
          case 2: 
          {
            // Hit test in raw screen coordinates: the width comes from the laid-out bubble and the
            // height from the drawable's intrinsic height. Example: left 100, width 300, top 400,
            // height 80 keeps a finger at (250, 470) inside; (250, 500) cancels the tap.
            MapPanelBubble_SingleLine.this.bubbleLayout.getLocationOnScreen(MapPanelBubble_SingleLine.this.locationOnScreen);
            int left = MapPanelBubble_SingleLine.this.locationOnScreen[0];
            int top = MapPanelBubble_SingleLine.this.locationOnScreen[1];
            int right = MapPanelBubble_SingleLine.this.bubbleLayout.getWidth() + left;
            int rawX = (int)event.getRawX();
            int rawY = (int)event.getRawY();
            if (MapPanelBubble_SingleLine.this.normalBubble)
            {
              if (rawX >= left && rawX <= right && rawY >= top
                  && rawY <= MapPanelBubble_SingleLine.this.bubbleDrawable.getIntrinsicHeight() + top) {
                break;
              }
              MapPanelBubble_SingleLine.this.ignoreBubbleTouch = true;
              if ((MapNaviState.getState() & 0x1000L) == 0L && (MapNaviState.getState() & 0x4000L) == 0L && (MapNaviState.getState() & 0x2000L) == 0L
                  && (MapNaviState.getState() & 0x2000000L) == 0L && (MapNaviState.getState() & 0x100000L) == 0L
                  && (MapNaviState.getState() & 0x8000L) == 0L && (MapNaviState.getState() & 0x400000L) == 0L)
              {
                MapPanelBubble_SingleLine.this.bubbleLayout.setBackgroundResource(R.drawable.ui_map_bubble);
                break;
              }
              MapPanelBubble_SingleLine.this.bubbleLayout.setBackgroundResource(R.drawable.ui_map_bubble2);
              break;
            }
            if (rawX >= left && rawX <= right && rawY >= top
                && rawY <= MapPanelBubble_SingleLine.this.bubbleDrawableAlt.getIntrinsicHeight() + top) {
              break;
            }
            MapPanelBubble_SingleLine.this.ignoreBubbleTouch = true;
            MapPanelBubble_SingleLine.this.bubbleLayout.setBackgroundResource(R.drawable.ui_map_bubble2);
            break;
          }
          default: 
            break;
          }
          handled = true;
        }
        return handled;
      }
    });
    // Around button: a tap searches around selectedPoi, with the same 250 ms suppression and
    // drag-off cancel as the bubble.
    this.aroundButton.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View view, MotionEvent event)
      {
        boolean handled;
        if (System.currentTimeMillis() - NaviManager.getInstance().getMapController().getTimestamp() < 250L)
        {
          handled = false;
        }
        else
        {
          switch (event.getAction())
          {
          case 0: 
            MapPanelBubble_SingleLine.this.aroundButton.setBackgroundResource(R.drawable.ui_single_around_search_p);
            break;
          case 1: 
            MapPanelBubble_SingleLine.this.aroundButton.setBackgroundResource(R.drawable.ui_single_around_search);
            MapPanelBubble_SingleLine.this.aroundButton.setSoundEffectsEnabled(true);
            MapPanelBubble_SingleLine.this.aroundButton.playSoundEffect(0);
            if (MapPanelBubble_SingleLine.this.ignoreAroundTouch)
            {
              MapPanelBubble_SingleLine.this.ignoreAroundTouch = false;
              break;
            }
            if (MapPanelBubble_SingleLine.this.clickDisabled) {
              return true;
            }
            // Fallback order: selectedPoi, then NaviManager's last POI, then a new point at the
            // map centre named with the default pick name and id -100. The last is the id that
            // updateBubble and hideBubble treat as geocoded.
            if (MapPanelBubble_SingleLine.this.selectedPoi == null) {
              MapPanelBubble_SingleLine.this.selectedPoi = NaviManager.getInstance().getLastPoi();
            }
            if (MapPanelBubble_SingleLine.this.selectedPoi == null)
            {
              Point2 center = new Point2();
              NaviManager.getInstance().getMap().getCenter(center);
              GemoPoint point = new GemoPoint(center);
              MapPanelBubble_SingleLine.this.selectedPoi = new PoiBase("地图点选地点", null, point.x, point.y, -100);
            }
            // The point reaches AroundActivity through AppState.companyPoi, not through intent
            // extras.
            AppState.companyPoi = MapPanelBubble_SingleLine.this.selectedPoi;
            NaviManager.getInstance().getMapActivity()
                .startActivityForResult(new Intent(NaviManager.getInstance().getMapActivity(), AroundActivity.class), 0);
            break;
          case 2: 
          {
            // Unlike the bubble, both bounds here come from the drawable's intrinsic size, not the
            // view's measured size.
            MapPanelBubble_SingleLine.this.aroundButton.getLocationOnScreen(MapPanelBubble_SingleLine.this.locationOnScreen);
            int left = MapPanelBubble_SingleLine.this.locationOnScreen[0];
            int top = MapPanelBubble_SingleLine.this.locationOnScreen[1];
            int rawX = (int)event.getRawX();
            int rawY = (int)event.getRawY();
            if (rawX >= left && rawX <= left + MapPanelBubble_SingleLine.this.aroundSearchDrawable.getIntrinsicWidth()
                && rawY >= top
                && rawY <= MapPanelBubble_SingleLine.this.aroundSearchDrawable.getIntrinsicHeight() + top) {
              break;
            }
            MapPanelBubble_SingleLine.this.ignoreAroundTouch = true;
            MapPanelBubble_SingleLine.this.aroundButton.setBackgroundResource(R.drawable.ui_single_around_search);
            break;
          }
          default: 
            break;
          }
          handled = true;
        }
        return handled;
      }
    });
    // Navi button: a tap starts navigation to selectedPoi. For the three location names every
    // event is consumed and nothing happens.
    this.naviButton.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View view, MotionEvent event)
      {
        boolean handled;
        if (System.currentTimeMillis() - NaviManager.getInstance().getMapController().getTimestamp() < 250L)
        {
          handled = false;
        }
        else if (MapPanelBubble_SingleLine.this.selectedPoi != null && MapPanelBubble_SingleLine.this.selectedPoi.name != null
            && (MapPanelBubble_SingleLine.this.selectedPoi.name.equals("我的位置")
            || MapPanelBubble_SingleLine.this.selectedPoi.name.startsWith("我的位置 精确到")
            || MapPanelBubble_SingleLine.this.selectedPoi.name.equals("上次定位成功的位置")))
        {
          // Returning true consumes the touch so it does not reach the map, yet no drawable
          // changes; updateBubble has already set the pressed look for these names.
          handled = true;
        }
        else
        {
          switch (event.getAction())
          {
          case 0: 
            MapPanelBubble_SingleLine.this.naviButton.setBackgroundResource(R.drawable.ui_single_navi_p);
            break;
          case 1: 
          {
            MapPanelBubble_SingleLine.this.naviButton.setBackgroundResource(R.drawable.ui_single_navi);
            MapPanelBubble_SingleLine.this.naviButton.setSoundEffectsEnabled(true);
            MapPanelBubble_SingleLine.this.naviButton.playSoundEffect(0);
            if (MapPanelBubble_SingleLine.this.ignoreNaviTouch)
            {
              MapPanelBubble_SingleLine.this.ignoreNaviTouch = false;
              break;
            }
            if (MapPanelBubble_SingleLine.this.clickDisabled) {
              return true;
            }
            // startNavigation either shows dialog 119 or starts navigation; the report and mode
            // setup below run in both cases. Event 210009 is sent with a single empty value.
            MapPanelBubble_SingleLine.this.startNavigation(MapPanelBubble_SingleLine.this.selectedPoi);
            RequestParams dataBuilder = new RequestParams();
            dataBuilder.append("");
            NaviManager.getInstance().configureNavi(0);
            NaviManager.getInstance().reportEvent(210009, dataBuilder);
            // startNavigation's non-"201" branch adds state 32, which is bit 0x20, so after that
            // branch this test is true and GPS is set active with the route hidden. After the
            // dialog or the "201" branch the result depends on the earlier state.
            if ((MapNaviState.getState() & 0x20L) > 0L)
            {
              NaviManager.getInstance().getMapController().setGpsActive(true);
              NaviManager.getInstance().getMapController().setRouteHidden(true);
            }
            else
            {
              NaviManager.getInstance().getMapController().setGpsActive(false);
              NaviManager.getInstance().getMapController().setRouteHidden(false);
            }
            // The last POI, not selectedPoi, is recorded as homePoi and added to the app's POI
            // records.
            if (NaviManager.getInstance().getLastPoi() != null)
            {
              AppState.homePoi = NaviManager.getInstance().getLastPoi();
              ((EnaviAplication)NaviManager.getInstance().getContext().getApplicationContext()).addPoiRecord(AppState.homePoi, false);
            }
            break;
          }
          case 2: 
          {
            MapPanelBubble_SingleLine.this.naviButton.getLocationOnScreen(MapPanelBubble_SingleLine.this.locationOnScreen);
            int left = MapPanelBubble_SingleLine.this.locationOnScreen[0];
            int top = MapPanelBubble_SingleLine.this.locationOnScreen[1];
            int rawX = (int)event.getRawX();
            int rawY = (int)event.getRawY();
            if (rawX >= left && rawX <= left + MapPanelBubble_SingleLine.this.naviDrawable.getIntrinsicWidth()
                && rawY >= top && rawY <= MapPanelBubble_SingleLine.this.naviDrawable.getIntrinsicHeight() + top) {
              break;
            }
            MapPanelBubble_SingleLine.this.ignoreNaviTouch = true;
            MapPanelBubble_SingleLine.this.naviButton.setBackgroundResource(R.drawable.ui_single_navi);
            break;
          }
          default: 
            break;
          }
          handled = true;
        }
        return handled;
      }
    });
  }
  
  /**
   * Stores the start point in AppState, opens the route screen with isMyPos false, then clears bit
   * 0x1000. The caller finishes the map activity itself.
   */
  public void setRouteStart(PoiBase poi)
  {
    AppState.startPoi = poi;
    Intent intent = new Intent();
    Bundle bundle = new Bundle();
    bundle.putBoolean("isMyPos", false);
    intent.putExtras(bundle);
    intent.setClass(NaviManager.getInstance().getMapActivity(), RouteActivity.class);
    NaviManager.getInstance().getMapActivity().startActivityForResult(intent, 0);
    if ((MapNaviState.getState() & 0x1000L) > 0L) {
      MapNaviState.setState(MapNaviState.getState() & ~0x1000L);
    }
  }
  
  /**
   * Same as setRouteStart but for a via point and bit 0x2000; the caller also finishes the map
   * activity here.
   */
  public void setRouteWaypoint(PoiBase poi)
  {
    AppState.viaPoi = poi;
    Intent intent = new Intent();
    Bundle bundle = new Bundle();
    bundle.putBoolean("isMyPos", false);
    intent.putExtras(bundle);
    intent.setClass(NaviManager.getInstance().getMapActivity(), RouteActivity.class);
    NaviManager.getInstance().getMapActivity().startActivityForResult(intent, 0);
    if ((MapNaviState.getState() & 0x2000L) > 0L) {
      MapNaviState.setState(MapNaviState.getState() & ~0x2000L);
    }
  }
  
  /**
   * Unlike the start and via versions, this one finishes the map activity itself before clearing
   * bit 0x4000.
   */
  public void setRouteEnd(PoiBase poi)
  {
    AppState.destPoi = poi;
    Intent intent = new Intent();
    Bundle bundle = new Bundle();
    bundle.putBoolean("isMyPos", false);
    intent.putExtras(bundle);
    intent.setClass(NaviManager.getInstance().getMapActivity(), RouteActivity.class);
    NaviManager.getInstance().getMapActivity().startActivityForResult(intent, 0);
    NaviManager.getInstance().getMapActivity().finish();
    if ((MapNaviState.getState() & 0x4000L) > 0L) {
      MapNaviState.setState(MapNaviState.getState() & ~0x4000L);
    }
  }
  
  /**
   * Opens the chat screen with the POI under "poi" and clears only bit 0x8000 before resetting the
   * map activity's state; the activity is not finished.
   */
  public void sendToChat(PoiBase poi)
  {
    Intent intent = new Intent();
    Bundle bundle = new Bundle();
    bundle.putSerializable("poi", poi);
    intent.putExtras(bundle);
    intent.setClass(NaviManager.getInstance().getMapActivity(), Chat_MainActivity.class);
    NaviManager.getInstance().getMapActivity().startActivity(intent);
    MapNaviState.setState(MapNaviState.getState() & ~0x8000L);
    NaviManager.getInstance().getMapActivity().resetState();
  }
  
  private void startNavigation(PoiBase poi)
  {
    // Assigned before the location check, so it is already set when dialog 119 is shown instead.
    // handleActivityResult's 520 and 521 paths call startNavigation(AppState.destPoi) and rely on it.
    AppState.destPoi = poi;
    // Without a location service navigation starts. Dialog 119 appears only when the service
    // exists and has no fix yet.
    if (((EnaviAplication)NaviManager.getInstance().getMapActivity().getApplication()).getLocationService() != null
        && !((EnaviAplication)NaviManager.getInstance().getMapActivity().getApplication()).getLocationService().isLocating())
    {
      NaviManager.getInstance().getMapActivity().removeDialog(119);
      NaviManager.getInstance().getMapActivity().showDialog(119);
    }
    else
    {
      // Order matters: navigation is marked running and old path data is deleted before either
      // build-specific step, so both the fee check and the sound check start from an empty route.
      NaviManager.getInstance().getMapController().setNaviRunning(true);
      NaviManager.getInstance().getMapController().setRouteMode(0);
      NaviManager.getInstance().getNaviInterface().VNInterfaceDeleteAllPathData();
      // The "201" version string routes through the fee manager's order query, code 8210, with
      // replies sent to the map handler. Every other version goes straight to the TTS sound check.
      if (FeatureFlags.getVersionString().equals("201"))
      {
        NaviManager.getInstance().getFeeManager().setHandler(NaviManager.getInstance().getMapActivity().getMapHandler());
        NaviManager.getInstance().getFeeManager().queryOrderIfEnabled((Context)NaviManager.getInstance().getMapActivity(), 8210);
      }
      else
      {
        // Saved state is recorded after adding 32 (0x20) but before adding 16 (0x10). Example:
        // state 0 becomes 0x20, saves 0x20, then becomes 0x30, so the saved copy lacks the 0x10
        // bit unless it was already set.
        if ((MapNaviState.getState() & 0x20L) == 0L) {
          MapNaviState.addState(32);
        }
        NaviManager.getInstance().getMapController().setSavedState(MapNaviState.getState());
        if ((MapNaviState.getState() & 0x10L) == 0L) {
          MapNaviState.addState(16);
        }
        NaviManager.getInstance().setTtsHandler(NaviManager.getInstance().getMapActivity().getMapHandler());
        NaviManager.getInstance().getTtsEngine().checkSound(NaviManager.getInstance().resolveTtsPath(), NaviManager.getInstance().getTtsResourceName());
      }
    }
  }
  
  /**
   * Handles result codes 520 and 521 from activities this bubble's flow started, and returns false
   * for any other code so the caller can handle it.
   */
  public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
  {
    boolean handled = true;
    switch (requestCode)
    {
    case 520: 
      startNavigation(AppState.destPoi);
      break;
    // Code 521 starts navigation to AppState.destPoi unless the app mode is 128; in mode 128 it
    // only reruns the TTS sound check.
    case 521: 
      if (EnaviAplication.getCurrentMode() != 128)
      {
        startNavigation(AppState.destPoi);
        break;
      }
      if (EnaviAplication.getCurrentMode() == 128)
      {
        NaviManager.getInstance().setTtsHandler(NaviManager.getInstance().getMapActivity().getMapHandler());
        NaviManager.getInstance().getTtsEngine().checkSound(NaviManager.getInstance().resolveTtsPath(), NaviManager.getInstance().getTtsResourceName());
      }
      break;
    default: 
      // Unknown request codes return false, leaving them to the caller.
      handled = false;
      break;
    }
    return handled;
  }
}
