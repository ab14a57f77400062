/*
 * Overlay menu that keeps a portrait and a landscape copy of the same menu layout stacked in one
 * frame, and shows only the copy that matches the current orientation. Each item in both copies
 * calls one handler that sends a statistics event through AppRuntime and closes the panel via the
 * main activity; every handler except the kit one then opens a screen or an in-app page. show and
 * hide fade the visible copy in and out, a touch on the overlay while it is visible dismisses it,
 * and onOrientationChanged swaps the copies and refreshes the new-item badges.
 */
package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evleria.R;
import com.evleria.ad.AdManager;
import com.evleria.base.AppSettings;
import com.evleria.enavi.Act.AdListAct;
import com.evleria.enavi.Act.EnaviHelp;
import com.evleria.enavi.Act.PersonalCenter;
import com.evleria.enavi.Act.NaviSetting;
import com.evleria.maplet.offlinedownload.ProvinceListActivity;
import com.evleria.poi.onekey.ShortCutGenerateAct;
import com.evleria.traffic.act.TrafficRuteActivity;

import unnamed.AppRuntime;
import unnamed.OneKeyState;
import unnamed.StatEvent;
import unnamed.StatisticsAgent;

public class PanelMenu extends LinearLayout
{
  private Context context;
  private LinearLayout landAdLayout = null;
  private ImageView landAdNewBadge = null;
  private LinearLayout landHelpLayout = null;
  private LinearLayout landKitLayout = null;
  private LinearLayout landMapDownloadLayout = null;
  private ImageView landMapNewBadge = null;
  private LinearLayout landOneKeyLayout = null;
  private LinearLayout landPersonCenterLayout = null;
  private LinearLayout landSettingLayout = null;
  private LinearLayout landTrafficLayout = null;
  /**
   * Root of the inflated landscape layout; every land* view field is looked up inside it.
   */
  private View landMenuView = null;
  /**
   * Frame that holds both layout copies on top of each other; it is the only child added to this
   * view.
   */
  private FrameLayout contentFrame = null;
  /**
   * Captured once from AppRuntime when the object is built, so launches through it keep using that
   * activity. Some handlers launch through the runtime's current main activity instead.
   */
  private Activity hostActivity = AppRuntime.getInstance().getMainActivity();
  private DisplayMetrics displayMetrics = null;
  /**
   * 1 means portrait and 2 means landscape, the same values as Configuration.ORIENTATION_PORTRAIT
   * and ORIENTATION_LANDSCAPE, so it compares directly with newConfig.orientation.
   */
  private int orientation = 0;
  /**
   * Root of the inflated portrait layout; every port* view field is looked up inside it.
   */
  private View portMenuView = null;
  private ImageView portAdNewBadge = null;
  private LinearLayout portAdLayout = null;
  private LinearLayout portHelpLayout = null;
  private LinearLayout portKitLayout = null;
  private LinearLayout portMapDownloadLayout = null;
  private ImageView portMapNewBadge = null;
  private LinearLayout portOneKeyLayout = null;
  private LinearLayout portPersonCenterLayout = null;
  private LinearLayout portSettingLayout = null;
  private LinearLayout portTrafficLayout = null;

  public PanelMenu(Context context)
  {
    super(context);
    this.context = context;
    // The menu starts hidden; show makes it visible.
    setVisibility(View.GONE);
    initViews();
  }

  private void initViews()
  {
    // The menu sits at the bottom center.
    setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    this.contentFrame = new FrameLayout(this.context);
    // Both layouts are inflated up front without a parent, so a change of orientation only
    // switches visibility and never inflates again.
    this.portMenuView = LayoutInflater.from(this.context).inflate(R.layout.ui_panel_menu_port, null);
    this.landMenuView = LayoutInflater.from(this.context).inflate(R.layout.ui_panel_menu_land, null);
    this.contentFrame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    this.displayMetrics = getResources().getDisplayMetrics();
    // Orientation is guessed from the display size: 1080 by 1920 gives 1 (portrait), while 1920 by
    // 1080 or a square display gives 2 (landscape).
    if (this.displayMetrics.widthPixels < this.displayMetrics.heightPixels)
      this.orientation = 1;
    else
      this.orientation = 2;
    // Both layouts reuse the same ids, so each lookup runs on its own copy's root rather than on
    // this view. Both new badges start hidden until refreshMapNewBadge or setAdNewShow changes
    // them.
    this.portAdNewBadge = ((ImageView)this.portMenuView.findViewById(R.id.iv_ad_new));
    this.portAdNewBadge.setVisibility(View.GONE);
    this.portMapNewBadge = ((ImageView)this.portMenuView.findViewById(R.id.iv_map_new));
    this.portMapNewBadge.setVisibility(View.GONE);
    this.portTrafficLayout = ((LinearLayout)this.portMenuView.findViewById(R.id.layout_traffic));
    this.portMapDownloadLayout = ((LinearLayout)this.portMenuView.findViewById(R.id.layout_map_download));
    this.portOneKeyLayout = ((LinearLayout)this.portMenuView.findViewById(R.id.layout_oneKeyNavi));
    this.portAdLayout = ((LinearLayout)this.portMenuView.findViewById(R.id.layout_ad));
    this.portPersonCenterLayout = ((LinearLayout)this.portMenuView.findViewById(R.id.layout_person_center));
    this.portKitLayout = ((LinearLayout)this.portMenuView.findViewById(R.id.layout_kit));
    this.portSettingLayout = ((LinearLayout)this.portMenuView.findViewById(R.id.layout_setting));
    this.portHelpLayout = ((LinearLayout)this.portMenuView.findViewById(R.id.layout_help));
    this.landAdNewBadge = ((ImageView)this.landMenuView.findViewById(R.id.iv_ad_new));
    this.landAdNewBadge.setVisibility(View.GONE);
    this.landMapNewBadge = ((ImageView)this.landMenuView.findViewById(R.id.iv_map_new));
    this.landMapNewBadge.setVisibility(View.GONE);
    this.landTrafficLayout = ((LinearLayout)this.landMenuView.findViewById(R.id.layout_traffic));
    this.landMapDownloadLayout = ((LinearLayout)this.landMenuView.findViewById(R.id.layout_map_download));
    this.landOneKeyLayout = ((LinearLayout)this.landMenuView.findViewById(R.id.layout_oneKeyNavi));
    this.landAdLayout = ((LinearLayout)this.landMenuView.findViewById(R.id.layout_ad));
    this.landPersonCenterLayout = ((LinearLayout)this.landMenuView.findViewById(R.id.layout_person_center));
    this.landKitLayout = ((LinearLayout)this.landMenuView.findViewById(R.id.layout_kit));
    this.landSettingLayout = ((LinearLayout)this.landMenuView.findViewById(R.id.layout_setting));
    this.landHelpLayout = ((LinearLayout)this.landMenuView.findViewById(R.id.layout_help));
    AdManager.getInstance().checkNewAds(this.hostActivity);
    // -1 is MATCH_PARENT. Both copies stay attached, so either one can be shown through visibility
    // alone.
    this.contentFrame.addView(this.portMenuView, new ViewGroup.LayoutParams(-1, -1));
    this.contentFrame.addView(this.landMenuView, new ViewGroup.LayoutParams(-1, -1));
    this.portMenuView.setVisibility(View.GONE);
    this.landMenuView.setVisibility(View.GONE);
    // Only the copy for the guessed orientation is shown, matching the orientation checks in show,
    // hide and the badge methods.
    if (this.orientation == 1)
    {
      this.portMenuView.setVisibility(View.VISIBLE);
      this.landMenuView.setVisibility(View.GONE);
    }
    else
    {
      this.landMenuView.setVisibility(View.VISIBLE);
      this.portMenuView.setVisibility(View.GONE);
    }
    addView(this.contentFrame);
    // Every item has a portrait listener and a landscape twin that call the same handler, so an
    // item added to the layouts needs a listener on both copies to work in both orientations.
    this.portTrafficLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        PanelMenu.this.onTrafficClick();
      }
    });
    this.landTrafficLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        PanelMenu.this.onTrafficClick();
      }
    });
    this.portMapDownloadLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        PanelMenu.this.onOfflineMapClick();
      }
    });
    this.landMapDownloadLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        PanelMenu.this.onOfflineMapClick();
      }
    });
    this.portOneKeyLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        PanelMenu.this.onOneKeyClick();
      }
    });
    this.landOneKeyLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        PanelMenu.this.onOneKeyClick();
      }
    });
    this.portPersonCenterLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        PanelMenu.this.onPersonCenterClick();
      }
    });
    this.landPersonCenterLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        PanelMenu.this.onPersonCenterClick();
      }
    });
    this.portAdLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        PanelMenu.this.onAdClick();
      }
    });
    this.landAdLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        PanelMenu.this.onAdClick();
      }
    });
    this.portKitLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        PanelMenu.this.onKitClick();
      }
    });
    this.landKitLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        PanelMenu.this.onKitClick();
      }
    });
    this.portSettingLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        PanelMenu.this.onSettingClick();
      }
    });
    this.landSettingLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        PanelMenu.this.onSettingClick();
      }
    });
    this.portHelpLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        PanelMenu.this.onHelpClick();
      }
    });
    this.landHelpLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        PanelMenu.this.onHelpClick();
      }
    });
    // While the menu is visible, a touch hides it at once, without the fade that hide uses, and
    // the touch is consumed; while the menu is hidden, the touch is passed on.
    setOnTouchListener(new View.OnTouchListener()
    {
      public boolean onTouch(View view, MotionEvent event)
      {
        if (PanelMenu.this.getVisibility() == View.VISIBLE)
        {
          PanelMenu.this.setVisibility(View.GONE);
          return true;
        }
        return false;
      }
    });
  }

  /**
   * Unlike the other handlers, this one closes the panel before sending its event. It opens the ad
   * list with startActivity, so no result comes back.
   */
  private void onAdClick()
  {
    AppRuntime.getInstance().getMainActivity().closePanel(16);
    StatEvent statEvent = new StatEvent();
    statEvent.setLabel("");
    AppRuntime.getInstance().sendEvent(2010001, statEvent);
    AppRuntime.getInstance().getMainActivity().startActivity(new Intent(AppRuntime.getInstance().getMainActivity(), AdListAct.class));
  }

  private void onHelpClick()
  {
    // Sends the event, closes the panel, then opens help through hostActivity with request code 0,
    // the code used by every startActivityForResult call in this class.
    StatEvent statEvent = new StatEvent();
    statEvent.setLabel("");
    AppRuntime.getInstance().sendEvent(2020021, statEvent);
    AppRuntime.getInstance().getMainActivity().closePanel(16);
    this.hostActivity.startActivityForResult(new Intent(this.hostActivity, EnaviHelp.class), 0);
  }

  /**
   * Only records the event and closes the panel; no screen is opened.
   */
  private void onKitClick()
  {
    StatEvent statEvent = new StatEvent();
    statEvent.setLabel("");
    AppRuntime.getInstance().sendEvent(2020019, statEvent);
    AppRuntime.getInstance().getMainActivity().closePanel(16);
  }

  //位于工具栏的离线地图
  private void onOfflineMapClick()
  {
    StatEvent statEvent = new StatEvent();
    statEvent.setLabel("");
    AppRuntime.getInstance().sendEvent(2020001, statEvent);
    AppRuntime.getInstance().getMainActivity().closePanel(16);
    // This second statistics call depends on AppSettings.isStatisticsEnabled, while the sendEvent
    // above always runs.
    if (AppSettings.isStatisticsEnabled())
      StatisticsAgent.onEvent("0070021026", "离线地图", null);
    // For channel "201", the current page is saved as the return page, an in-app page opens
    // through the page manager, and the method returns. Any other channel starts
    // ProvinceListActivity instead.
    if (AppSettings.getChannel().equals("201"))
    {
      AppRuntime.getInstance().getPageManager().setReturnPage(AppRuntime.getInstance().getMainActivity().getCurrentPage());
      AppRuntime.getInstance().getPageManager().openPage((Context)AppRuntime.getInstance().getMainActivity(), 8216);
      return;
    }
    AppRuntime.getInstance().getMainActivity().startActivityForResult(new Intent(AppRuntime.getInstance().getMainActivity(), ProvinceListActivity.class), 0);
  }

  private void onOneKeyClick()
  {
    StatEvent statEvent = new StatEvent();
    statEvent.setLabel("");
    AppRuntime.getInstance().sendEvent(2020017, statEvent);
    AppRuntime.getInstance().getMainActivity().closePanel(16);
    // The shared selection is cleared first, so the "onekeypoi" extra put into the bundle below
    // always holds null.
    OneKeyState.selectedPoi = null;
    Intent intent = new Intent(AppRuntime.getInstance().getMainActivity(), ShortCutGenerateAct.class);
    Bundle bundle = new Bundle();
    bundle.putSerializable("onekeypoi", OneKeyState.selectedPoi);
    intent.putExtras(bundle);
    AppRuntime.getInstance().getMainActivity().startActivityForResult(intent, 0);
  }

  private void onPersonCenterClick()
  {
    StatEvent statEvent = new StatEvent();
    statEvent.setLabel("");
    AppRuntime.getInstance().sendEvent(2020018, statEvent);
    AppRuntime.getInstance().getMainActivity().closePanel(16);
    Intent intent = new Intent();
    intent.setClass(this.hostActivity, PersonalCenter.class);
    this.hostActivity.startActivityForResult(intent, 0);
  }

  private void onSettingClick()
  {
    StatEvent statEvent = new StatEvent();
    statEvent.setLabel("");
    AppRuntime.getInstance().sendEvent(2020020, statEvent);
    AppRuntime.getInstance().getMainActivity().closePanel(16);
    this.hostActivity.startActivityForResult(new Intent(this.hostActivity, NaviSetting.class), 0);
  }

  //位于工具栏的交通出行
  private void onTrafficClick()
  {
    StatEvent statEvent = new StatEvent();
    statEvent.setLabel("");
    AppRuntime.getInstance().sendEvent(2020016, statEvent);
    AppRuntime.getInstance().getMainActivity().closePanel(16);
    // Follows the same pattern as onOfflineMapClick: an optional second statistics event, then
    // channel "201" opens an in-app page with an extra true flag and returns, while other channels
    // start TrafficRuteActivity.
    if (AppSettings.isStatisticsEnabled())
      StatisticsAgent.onEvent("0070021016", "工具栏播报", null);
    if (AppSettings.getChannel().equals("201"))
    {
      AppRuntime.getInstance().getPageManager().setReturnPage(AppRuntime.getInstance().getMainActivity().getCurrentPage());
      AppRuntime.getInstance().getPageManager().openPage(AppRuntime.getInstance().getMainActivity(), 8215, true);
      return;
    }
    AppRuntime.getInstance().getMainActivity().startActivityForResult(new Intent().setClass(AppRuntime.getInstance().getMainActivity(), TrafficRuteActivity.class), 0);
  }

  /**
   * The badge shows when the "MAPOFFLINE" preference is false or missing, and hides when it is
   * true. Only the badge for the current orientation changes.
   */
  private void refreshMapNewBadge()
  {
    // Mode 0 is Context.MODE_PRIVATE. The preference file and the key share the name "MAPOFFLINE",
    // and a missing key reads as false, which shows the badge.
    boolean mapOffline = this.context.getSharedPreferences("MAPOFFLINE", 0).getBoolean("MAPOFFLINE", false);
    int visibility = View.GONE;
    if (!mapOffline)
      visibility = View.VISIBLE;
    // The hidden copy's badge keeps its old state; onOrientationChanged calls this after each swap
    // so that the newly shown copy catches up.
    if (this.orientation == 1)
    {
      if (this.portMapNewBadge != null)
        this.portMapNewBadge.setVisibility(visibility);
      return;
    }
    if (this.landMapNewBadge != null)
      this.landMapNewBadge.setVisibility(visibility);
  }

  /**
   * Fades out the copy for the current orientation and sets this view GONE only in onAnimationEnd,
   * so the menu stays visible, with its touch listener active, during the fade. A null activity
   * does nothing, and if that copy's view is null, no animation runs and the menu stays visible.
   */
  public void hide(Activity activity)
  {
    if (activity == null)
      return;
    Animation fadeOut = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
    fadeOut.setAnimationListener(new Animation.AnimationListener()
    {
      public void onAnimationEnd(Animation animation)
      {
        PanelMenu.this.setVisibility(View.GONE);
      }

      public void onAnimationRepeat(Animation animation)
      {
      }

      public void onAnimationStart(Animation animation)
      {
      }
    });
    if (this.orientation == 1)
    {
      if (this.portMenuView != null)
        this.portMenuView.startAnimation(fadeOut);
      return;
    }
    if (this.landMenuView != null)
      this.landMenuView.startAnimation(fadeOut);
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Back hides the menu only while it is visible. Any other key, or back while the menu is
    // hidden, is left unhandled.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (getVisibility() == View.VISIBLE))
    {
      // Hiding goes through the main activity's panels.menuPanel reference and uses this panel's
      // hostActivity to load the fade.
      AppRuntime.getInstance().getMainActivity().panels.menuPanel.hide(this.hostActivity);
      return true;
    }
    this.displayMetrics = getResources().getDisplayMetrics();
    if (this.displayMetrics.widthPixels < this.displayMetrics.heightPixels);
    return false;
  }

  /**
   * Only a real change swaps the copies: with stored 1 and new 2, the landscape copy is shown and
   * the portrait one hidden, and any new value other than 1 is treated as landscape. Ads are
   * rechecked and the map badge refreshed on every call, changed or not.
   */
  public void onOrientationChanged(Configuration newConfig)
  {
    if (this.orientation != newConfig.orientation)
    {
      this.orientation = newConfig.orientation;
      if (this.orientation == 1)
      {
        this.portMenuView.setVisibility(View.VISIBLE);
        this.landMenuView.setVisibility(View.GONE);
      }
      else
      {
        this.landMenuView.setVisibility(View.VISIBLE);
        this.portMenuView.setVisibility(View.GONE);
      }
    }
    AdManager.getInstance().checkNewAds(this.hostActivity);
    if (getVisibility() == View.VISIBLE)
    {
      // Dropping and then requesting focus lets a focusable, visible menu keep receiving key
      // events such as back, which onKeyDown uses to hide it.
      clearFocus();
      requestFocus();
    }
    refreshMapNewBadge();
  }

  /**
   * Only the current orientation's ad badge changes; the other copy keeps its old state. The
   * update is posted to the badge view, so it runs on the UI thread even when called from another
   * thread.
   */
  public void setAdNewShow(final boolean visible)
  {
    if (this.orientation == 1)
    {
      if (this.portAdNewBadge != null)
        this.portAdNewBadge.post(new Runnable()
        {
          public void run()
          {
            PanelMenu.this.portAdNewBadge.setVisibility(visible ? View.VISIBLE : View.GONE);
          }
        });
      return;
    }
    if (this.landAdNewBadge != null)
      this.landAdNewBadge.post(new Runnable()
      {
        public void run()
        {
          PanelMenu.this.landAdNewBadge.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
      });
  }

  /**
   * Sets the view VISIBLE at once and then fades in the current copy, so the overlay takes touches
   * from the start of the animation. A null activity leaves the menu unchanged; the given
   * activity, not hostActivity, is used for the ad check and the animation.
   */
  public void show(Activity activity)
  {
    if (activity == null)
      return;
    AdManager.getInstance().checkNewAds(activity);
    setVisibility(View.VISIBLE);
    Animation fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
    fadeIn.setAnimationListener(new Animation.AnimationListener()
    {
      public void onAnimationEnd(Animation animation)
      {
      }

      public void onAnimationRepeat(Animation animation)
      {
      }

      public void onAnimationStart(Animation animation)
      {
      }
    });
    if (this.orientation == 1)
    {
      if (this.portMenuView != null)
        this.portMenuView.startAnimation(fadeIn);
    }
    else if (this.landMenuView != null)
      this.landMenuView.startAnimation(fadeIn);
    // Focus is taken so the back key reaches onKeyDown while the menu is open.
    clearFocus();
    requestFocus();
    refreshMapNewBadge();
  }

  /**
   * The touch listener from initViews sees each touch first and consumes it while the menu is
   * visible. When a touch does reach here while the menu is visible, the panel closes through the
   * main activity instead of only hiding this view.
   */
  public boolean onTouchEvent(MotionEvent event)
  {
    if (getVisibility() == View.VISIBLE)
    {
      AppRuntime.getInstance().getMainActivity().closePanel(16);
      return true;
    }
    return super.onTouchEvent(event);
  }
}
