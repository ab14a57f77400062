/*
 * Shows the route-planning detail panel on the map screen. Two swipeable pagers let the user pick
 * one of the engine's planned routes, and an expandable turn list can replace them. fillPages
 * builds both pagers from VNInterface line data as a wrap-around carousel, and onPageSelected
 * turns a swipe into the engine's selected book index, then refreshes the map, the summary text
 * and the list adapter. updateForOrientation rebuilds the layout for landscape or portrait and
 * must run before any method that touches the view fields. Buttons start guidance, recompute or
 * share the route through NaviManager and the application object; both start paths share a 1200 ms
 * guard kept in lastStartTime.
 */
package com.evleria.base.map.panels;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.TextBadgeDrawable;
import com.evleria.base.map.MapNaviState;
import com.evleria.base.map.MapIconTable;
import com.evleria.chat.activity.Chat_MainActivity;
import com.evleria.fee.BuyActivity;
import com.evleria.fee.BuyForGnetActivity;
import com.evleria.navi.VNInterface;
import com.evleria.navi.newClass.LineInfo;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.NaviPathTools;
import com.evleria.navi.routebook.RouteBookInfo;
import com.evleria.pubobj.PoiBase;
import com.evleria.sinaAPI.ShareHelper;
import com.evleria.tools.MapScaleHelper;
import com.evleria.tools.HttpHelper;
import com.evleria.view.NoScrollExpandableListView;
import com.evleria.widget.RouteBookButtonTitlePage;
import com.evleria.widget.RouteBookAdapter;
import com.evleria.widget.RouteItem;
import com.evleria.widget.RouteItemAdapter;
import com.evleria.widget.RoutePoiBase;
import com.evleria.widget.PaddingFixer;
import com.evleria.widget.CustomToast;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ZoneKey;
import unnamed.ReportExecutor;
import unnamed.NaviIntentHandler;
import unnamed.ActivityStack;
import unnamed.AppState;
import unnamed.RequestParams;
import unnamed.ShareLoadTask;

/**
 * 规划详情界面
 * 
 */
@SuppressLint("ResourceAsColor")
public class MapPanelRouteBook extends LinearLayout implements ViewPager.OnPageChangeListener {

	/**
	 * Start-guidance and detail buttons. Only the landscape branch of updateForOrientation looks
	 * these up, so bindListeners checks them for null.
	 */
	private LinearLayout startNaviLayout = null;
	private LinearLayout detailLayout = null;
	private LinearLayout linkDetailLayout = null;
	private LinearLayout rightNaviLayout = null;
	private RelativeLayout topLayout = null;

	private TextView startText = null;
	private TextView endText = null;
	private TextView distanceText = null;
	private NoScrollExpandableListView routeList = null;
	private LinearLayout simNaviStartLayout = null;
	private LinearLayout changeNaviLayout = null;
	private LinearLayout naviShareLayout = null;
	private ScrollView scrollView = null;

	private EnaviAplication app = null;
	private RouteBookAdapter routeBookAdapter = null;
	private Context context = null;
	/**
	 * True while the scrolling turn list is shown instead of the route pager. The toggle handlers
	 * keep it in step with setViewVisibility.
	 */
	private boolean panelExpanded = false;

	private Activity activity = null;
	/**
	 * Both layouts are inflated once in the constructor and then swapped in and out.
	 * updateForOrientation re-points the view fields into whichever one it attaches.
	 */
	private View landView = null;
	private View portView = null;
	/**
	 * Time of the last accepted start or recompute. Presses within 1200 ms of it are ignored by
	 * both requestRouteAgain and startNaviFromRoute.
	 */
	private long lastStartTime = 0;
	/**
	 * Back-press depth. A non-zero value makes the next back press toggle between list and pager
	 * instead of leaving the panel. Expanding sets it to 1 and onKeyDown counts it down.
	 */
	private int groupExpandState = 0;
	/**
	 * Extra pixel offset added to the list scroll targets. It is reset to 0 on each layout switch
	 * and is not otherwise assigned in this class.
	 */
	private int scrollOffset = 0;
	private MapPanelPlanDetail.RouteBookListener panelListener = null;

	private ViewPager routePager = null;
	private ViewPager planPager = null;

	// 路线tab页
	RouteBookButtonTitlePage routePagerAdapter = null;
	// 方案tab页
	RouteBookButtonTitlePage planPagerAdapter = null;

	/**
	 * Number of routes the engine reported at the last fillPages. A value of 1 turns paging into a
	 * toast, and values above 1 enable the wrap-around carousel.
	 */
	private int routeCount = 0;

	/**
	 * Set while fillPages rebuilds the pagers. The onPageSelected callbacks fired by its
	 * setCurrentItem calls then return at once and do not change the engine's selected route.
	 */
	private boolean pagesRefreshing = false;

	/**
	 * Engine route index read at the end of a multi-route fillPages and used to choose the opening
	 * page.
	 */
	public int routeIndex = -1;

	public MapPanelRouteBook(Context context, MapPanelPlanDetail.RouteBookListener panelListener) {
		super(context);
		this.context = context;
		this.activity = NaviManager.getInstance().getMapActivity();
		app = NaviManager.getInstance().getMapActivity().m_App;
		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		setBackgroundResource(R.drawable.black02);
		panelExpanded = false;
		landView = LayoutInflater.from(context).inflate(R.layout.routeesultbook_land, null);
		portView = LayoutInflater.from(context).inflate(R.layout.routeesultbook_port, null);
		// The pager adapters are created before updateForOrientation because that method attaches
		// them to the pagers of the chosen layout. The same two adapters are reused across
		// orientation changes, so their pages survive a layout swap until fillPages rebuilds them.
		routePagerAdapter = new RouteBookButtonTitlePage(shareHandler);
		planPagerAdapter = new RouteBookButtonTitlePage(shareHandler);
		updateForOrientation(EnaviAplication.getInstance().getResources().getConfiguration().orientation);

		// Stored after the first layout pass. The listeners bound there read panelListener only
		// when clicked, not while being bound.
		this.panelListener = panelListener;
	}

	/**
	 * 编辑规划详情面板
	 */
	public void updateForOrientation(int orientation) {
		// The argument is only logged. Which layout is used is decided from the activity's current
		// configuration.
		NaviManager.getInstance().writeNavitoLog("RouteBook = " + orientation);
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (portView != null && portView.getParent() != null)
				removeView(portView);

			scrollOffset = 0;

			startNaviLayout = (LinearLayout) landView.findViewById(R.id.startnavi_ly);
			detailLayout = (LinearLayout) landView
					.findViewById(R.id.detail_ly);
			topLayout = (RelativeLayout) landView.findViewById(R.id.top_rl);

			rightNaviLayout = (LinearLayout) landView
					.findViewById(R.id.routebook_right_navi);
			linkDetailLayout = (LinearLayout) landView
					.findViewById(R.id.routebook_link_detail);
			startText = (TextView) landView
					.findViewById(R.id.routebook_text_start);
			endText = (TextView) landView.findViewById(R.id.routebook_text_end);
			distanceText = (TextView) landView
					.findViewById(R.id.routebook_dis);
			routeList = (NoScrollExpandableListView) landView
					.findViewById(R.id.routebook_list);
			// Zero dividers, no group indicator and no scrolling cache; the portrait branch
			// applies the same three settings.
			routeList.setDividerHeight(0);
			routeList.setScrollingCacheEnabled(false);
			routeList.setGroupIndicator(null);
			simNaviStartLayout = (LinearLayout) landView
					.findViewById(R.id.simnavi_start);
			changeNaviLayout = (LinearLayout) landView
					.findViewById(R.id.navichange);
			naviShareLayout = (LinearLayout) landView
					.findViewById(R.id.navifx);
			scrollView = (ScrollView) landView.findViewById(R.id.scrollview);
			PaddingFixer.getInstance().fixScrollViewPadding(
					(ScrollView) scrollView);

			planPager = (ViewPager) landView.findViewById(R.id.planpage);
			// Both pagers report to this panel, and onPageSelected maps their page positions to
			// route indexes.
			planPager.setAdapter(planPagerAdapter);
			planPager.setOnPageChangeListener(this);

			routePager = (ViewPager) landView.findViewById(R.id.viewpager);
			routePager.setAdapter(routePagerAdapter);
			routePager.setOnPageChangeListener(this);

			// bindListeners runs each time this layout is newly attached. Each set...Listener call
			// replaces the earlier listener, so rebinding after a rotation does not stack
			// handlers.
			if (landView != null && landView.getParent() == null) {
				addView(landView, new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT));
				bindListeners(activity);
			}

		} else {
			// Portrait does not look up startNaviLayout or detailLayout. The same actions are
			// wired to ly_navi and ly_detail on each route page in createRouteItemView.
			if (landView != null && landView.getParent() != null)
				removeView(landView);

			scrollOffset = 0;
			topLayout = (RelativeLayout) portView
					.findViewById(R.id.top_rl);

			rightNaviLayout = (LinearLayout) portView
					.findViewById(R.id.routebook_right_navi);
			linkDetailLayout = (LinearLayout) portView
					.findViewById(R.id.routebook_link_detail);
			startText = (TextView) portView
					.findViewById(R.id.routebook_text_start);
			endText = (TextView) portView.findViewById(R.id.routebook_text_end);
			distanceText = (TextView) portView
					.findViewById(R.id.routebook_dis);
			routeList = (NoScrollExpandableListView) portView
					.findViewById(R.id.routebook_list);
			routeList.setDividerHeight(0);
			routeList.setGroupIndicator(null);
			routeList.setScrollingCacheEnabled(false);
			simNaviStartLayout = (LinearLayout) portView
					.findViewById(R.id.simnavi_start);
			changeNaviLayout = (LinearLayout) portView
					.findViewById(R.id.navichange);
			naviShareLayout = (LinearLayout) portView
					.findViewById(R.id.navifx);
			scrollView = (ScrollView) portView.findViewById(R.id.scrollview);
			PaddingFixer.getInstance().fixScrollViewPadding(
					(ScrollView) scrollView);

			planPager = (ViewPager) portView.findViewById(R.id.planpage);
			planPager.setAdapter(planPagerAdapter);
			planPager.setOnPageChangeListener(this);

			routePager = (ViewPager) portView.findViewById(R.id.viewpager);
			routePager.setAdapter(routePagerAdapter);
			routePager.setOnPageChangeListener(this);

			if (portView != null && portView.getParent() == null) {
				addView(portView, new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT));
				bindListeners(activity);
			}
		}

	}

	/**
	 * 跳转到下一条路线
	 */
	public void moveToNextRoute() {
		// Page k+1 of each pager shows route k, so the target is the page holding the route the
		// engine currently reports: route index 1 sends both pagers to page 2. A single-route
		// panel has only page 0 and is left alone.
		if (routeCount > 1) {
			int nextPage = NaviManager.getInstance().getNaviInterface()
					.VNInterfaceGetRouteIndex() + 1;
			// Skipped when the route pager is already there, so no extra onPageSelected fires.
			if (routePager.getCurrentItem() != nextPage) {
				updateNaviInfo();
				routePager.setCurrentItem(nextPage, true);
				planPager.setCurrentItem(nextPage, true);
			}
		}
	}

	/**
	 * 填充tab页
	 */
	public void fillPages() {
		pagesRefreshing = true;

		// Old pages are dropped from both pagers and both adapters before anything is added, so no
		// page from the previous route set survives the rebuild.
		routePager.removeAllViews();
		planPager.removeAllViews();
		routePagerAdapter.clearPages();
		routePagerAdapter.refreshPages();
		planPagerAdapter.clearPages();
		planPagerAdapter.refreshPages();

		VNInterface vni = NaviManager.getInstance().getNaviInterface();
		if (vni == null) {
			pagesRefreshing = false;
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(activity);
		View routePageView;
		routeCount = vni.VNInterfaceGetDataSize();
		// With no routes both adapters stay empty.
		if (0 == routeCount) {
			return;
		} else if (1 == routeCount) {
			// One route: a single page per pager at index 0 and no wrap-around copies.
			routePageView = createRouteItemView(vni, inflater, 0, routeCount);
			if (routePageView != null) {
				routePagerAdapter.addPage(0, routePageView);
				routePagerAdapter.refreshPages();

				// 添加一页方案
				routePager.setCurrentItem(0);
				View planPageView = createPlanTypeView(vni, inflater, 0, routeCount);
				if (planPageView != null) {
					planPagerAdapter.addPage(0, planPageView);
					planPagerAdapter.refreshPages();
					planPager.setCurrentItem(0);
				} else {
					// A null page, caused by absent line info or an absent start or end POI,
					// clears the adapter that failed and stops. Pages already added to the other
					// adapter stay.
					planPagerAdapter.clearPages();
					planPagerAdapter.refreshPages();
					return;
				}
			} else {
				routePagerAdapter.clearPages();
				routePagerAdapter.refreshPages();
				return;
			}
		} else {
			// With N > 1 routes each pager gets N + 2 pages. Page 0 repeats route N-1, pages 1..N
			// hold routes 0..N-1, and page N+1 repeats route 0, so swiping past either end lands
			// on a copy that onPageSelected swaps for the real page. This first page is the
			// leading copy.
			int pageCount = 0;
			// 添加一页路线
			View pageview = createRouteItemView(vni, inflater, routeCount - 1, routeCount);
			if (pageview != null) {
				routePagerAdapter.addPage(pageCount, pageview);
				routePagerAdapter.refreshPages();
			} else {
				routePagerAdapter.clearPages();
				routePagerAdapter.refreshPages();
				return;
			}

			pageCount = 0;
			// 添加一页方案
			pageview = createPlanTypeView(vni, inflater, routeCount - 1, routeCount);
			if (pageview != null) {
				planPagerAdapter.addPage(pageCount, pageview);
				planPagerAdapter.refreshPages();

				// Real pages: route i goes to page i + 1, so N = 3 fills pages 1, 2 and 3.
				for (int i = 0; i < routeCount; i++) {
					pageCount = i;
					// 添加一页路线
					pageview = createRouteItemView(vni, inflater, i, routeCount);
					if (pageview != null) {
						routePagerAdapter.addPage(pageCount + 1, pageview);
						routePagerAdapter.refreshPages();
					} else {
						routePagerAdapter.clearPages();
						routePagerAdapter.refreshPages();
						return;
					}

					// 添加一页方案
					pageview = createPlanTypeView(vni, inflater, i, routeCount);
					if (pageview != null) {
						planPagerAdapter.addPage(pageCount + 1, pageview);
						planPagerAdapter.refreshPages();
					} else {
						planPagerAdapter.clearPages();
						planPagerAdapter.refreshPages();
						return;
					}
				}

				// Trailing copy: route 0 at page N + 1, which is page 4 when N = 3.
				pageCount = 0;
				// 添加一页路线
				pageview = createRouteItemView(vni, inflater, pageCount, routeCount);
				if (pageview != null) {
					routePagerAdapter.addPage(routeCount + 1, pageview);
					routePagerAdapter.refreshPages();
				} else {
					routePagerAdapter.clearPages();
					routePagerAdapter.refreshPages();
					return;
				}

				pageCount = 0;
				// 添加一页方案
				pageview = createPlanTypeView(vni, inflater, pageCount, routeCount);
				if (pageview != null) {
					planPagerAdapter.addPage(routeCount + 1, pageview);
					planPagerAdapter.refreshPages();
				} else {
					planPagerAdapter.clearPages();
					planPagerAdapter.refreshPages();
					return;
				}
				routePagerAdapter.refreshPages();
				planPagerAdapter.refreshPages();

				// Opens on the engine's current route: index 2 selects page 3. Both -1 (no
				// selection) and 0 select page 1, the real first route rather than the copy at
				// page 0.
				routeIndex = NaviManager.getInstance().getNaviInterface().VNInterfaceGetRouteIndex();
				if (routeIndex != -1 && routeIndex != 0) {
					routePager.setCurrentItem(routeIndex+1);
					planPager.setCurrentItem(routeIndex+1);
				} else {
					routePager.setCurrentItem(1);
					planPager.setCurrentItem(1);
				}
			} else {
				planPagerAdapter.clearPages();
				planPagerAdapter.refreshPages();
				return;
			}
		}
		pagesRefreshing = false;
	}

	/**
	 * 创建方案tab页
	 */
	private View createPlanTypeView(final VNInterface vni, LayoutInflater inflater, int routeIndex, final int count) {
		// Builds one scheme page showing the route's path name, with a pair of arrows whose layout
		// depends on orientation. It returns null when the engine has no line info for routeIndex,
		// and fillPages treats that as a failed rebuild.
		LineInfo li = vni.VNInterfaceGetLineInfo(routeIndex);
		if (null == li) {
			return null;
		}
		View view = null;
		if (EnaviAplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			view = inflater.inflate(R.layout.ui_routebook_plantype_land, null);
			ImageView topPageView = (ImageView) view.findViewById(R.id.top_page);
			ImageView buttonPageView = (ImageView) view.findViewById(R.id.button_page);
			TextView detailTextView = (TextView) view.findViewById(R.id.plandetail);
			// Plain arrows for a single route, the _p variants when there are several.
			if (1 == count) {
				topPageView.setImageResource(R.drawable.ui_routebook_top_arrow);
				buttonPageView.setImageResource(R.drawable.ui_routebook_button_arrow);
			} else {
				topPageView.setImageResource(R.drawable.ui_routebook_top_arrow_p);
				buttonPageView.setImageResource(R.drawable.ui_routebook_button_arrow_p);
			}
			detailTextView.setText(li.m_uPathName);
			topPageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ZoneKey key = new ZoneKey(13, 3);
					ReportExecutor.getInstance().submit(key);
					// With one route the arrows only show a toast. Otherwise they move planPager
					// one page, and onPageSelected turns the new position into a route index.
					if (1 == count) {
						CustomToast.makeToast(context, "当前只有一种规划方案,不可更换", Toast.LENGTH_SHORT).show();
					} else {
						// At page 0 the back arrow does nothing, so the pager is never asked for
						// page -1.
						if (planPager != null && 0 < planPager.getCurrentItem()) {
							planPager.setCurrentItem(planPager.getCurrentItem() - 1, true);
						}
					}
				}
			});
			buttonPageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ZoneKey key = new ZoneKey(13, 2);
					ReportExecutor.getInstance().submit(key);
					if (1 == count) {
						CustomToast.makeToast(context, "当前只有一种规划方案,不可更换", Toast.LENGTH_SHORT).show();
					} else {
						if (planPager != null && Integer.MAX_VALUE > planPager.getCurrentItem()) {
							planPager.setCurrentItem(planPager.getCurrentItem() + 1, true);
						}
					}
				}
			});
		} else {
			// Portrait uses a left/right pair with the same behaviour as the landscape top/bottom
			// pair.
			view = inflater.inflate(R.layout.ui_routebook_plantype_port, null);
			ImageView leftPageView = (ImageView) view.findViewById(R.id.left_page);
			ImageView rightPageView = (ImageView) view.findViewById(R.id.right_page);
			TextView detailTextView = (TextView) view.findViewById(R.id.plandetail);
			if (1 == count) {
				leftPageView.setImageResource(R.drawable.ui_routebook_left_arrow);
				rightPageView.setImageResource(R.drawable.ui_routebook_right_arrow);
			} else {
				leftPageView.setImageResource(R.drawable.ui_routebook_left_arrow_p);
				rightPageView.setImageResource(R.drawable.ui_routebook_right_arrow_p);
			}
			detailTextView.setText(li.m_uPathName);
			leftPageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ZoneKey key = new ZoneKey(13, 3);
					ReportExecutor.getInstance().submit(key);
					if (1 == count) {
						CustomToast.makeToast(context, "当前只有一种规划方案,不可更换", Toast.LENGTH_SHORT).show();
					} else {
						if (planPager != null && 0 < planPager.getCurrentItem()) {
							planPager.setCurrentItem(planPager.getCurrentItem() - 1, true);
						}
					}
				}
			});
			rightPageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ZoneKey key = new ZoneKey(13, 2);
					ReportExecutor.getInstance().submit(key);
					if (1 == count) {
						CustomToast.makeToast(context, "当前只有一种规划方案,不可更换", Toast.LENGTH_SHORT).show();
					} else {
						if (planPager != null && Integer.MAX_VALUE > planPager.getCurrentItem()) {
							planPager.setCurrentItem(planPager.getCurrentItem() + 1, true);
						}
					}
				}
			});
		}
		return view;
	}

	/**
	 * 生成路线tab页
	 */
	private View createRouteItemView(final VNInterface vni, LayoutInflater inflater, int routeIndex, final int count) {
		// Builds one route page: start--end names, the route's path name, distance and duration,
		// arrows that page routePager, and a checkbox bound to integer setting 41. It returns null
		// when the line info, the start POI or the end POI is absent.
		LineInfo li = vni.VNInterfaceGetLineInfo(routeIndex);
		View view = null;
		if (null == li) {
			return null;
		}
		if (EnaviAplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			view = inflater.inflate(R.layout.ui_routebook_button_title_land, null);
			ImageView leftPageView = (ImageView) view.findViewById(R.id.left_page);
			ImageView rightPageView = (ImageView) view.findViewById(R.id.right_page);
			CheckBox truckCheckBox = (CheckBox) view.findViewById(R.id.check_box);
			TextView destTextView = (TextView) view.findViewById(R.id.destname);
			TextView planTypeTextView = (TextView) view.findViewById(R.id.plantype);
			TextView planDetailTextView = (TextView) view.findViewById(R.id.plandetail);
			if (1 == count) {
				leftPageView.setImageResource(R.drawable.ui_routebook_left_arrow);
				rightPageView.setImageResource(R.drawable.ui_routebook_right_arrow);
			} else {
				leftPageView.setImageResource(R.drawable.ui_routebook_left_arrow_p);
				rightPageView.setImageResource(R.drawable.ui_routebook_right_arrow_p);
			}
			// The checkbox starts checked for any non-zero setting 41. The setting must exist as
			// an Integer, since it is cast and unboxed.
			truckCheckBox.setChecked(0 != ((Integer) (EnaviAplication.getInstance().getIntSettings().get(41))).intValue());
			leftPageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ZoneKey key = new ZoneKey(13, 3);
					ReportExecutor.getInstance().submit(key);
					if (1 == count) {
						CustomToast.makeToast(context, "当前只有一种规划方案,不可更换", Toast.LENGTH_SHORT).show();
					} else {
						if (routePager != null && 0 < routePager.getCurrentItem()) {
							routePager.setCurrentItem(routePager.getCurrentItem() - 1, true);
						}
					}
				}
			});
			rightPageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ZoneKey key = new ZoneKey(13, 2);
					ReportExecutor.getInstance().submit(key);
					if (1 == count) {
						CustomToast.makeToast(context, "当前只有一种规划方案,不可更换", Toast.LENGTH_SHORT).show();
					} else {
						if (routePager != null && Integer.MAX_VALUE > routePager.getCurrentItem()) {
							routePager.setCurrentItem(routePager.getCurrentItem() + 1, true);
						}
					}
				}
			});
			// Checking switches the map to truck mode 1, resets the book index to 0, recomputes
			// with navi mode 1 and reports value 3. Unchecking clears truck mode, recomputes with
			// the mode in setting 14 and reports that setting. The JSONException catches are
			// empty, so a failed put only drops the label value.
			truckCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					ZoneKey key = new ZoneKey(11, 10);
					JSONObject json = new JSONObject();
					if (isChecked) {
						try {
							json.put("value", 3);
						} catch (JSONException e) {
						}
						NaviManager.getInstance().getMapController().setTruckMode(1);
						NaviManager.getInstance().getNaviInterface().VNInterfaceSetBookIndex(0);
						startNavi(NaviManager.getInstance().getMapActivity(), 1, false);
					} else {
						try {
							json.put("value", EnaviAplication.getInstance().getIntSettings().get(14));
						} catch (JSONException e) {
						}
						NaviManager.getInstance().getMapController().setTruckMode(0);
						startNavi(NaviManager.getInstance().getMapActivity(), ((Integer) EnaviAplication.getInstance().getIntSettings().get(14)).intValue(), false);
					}
					key.setLabel(json.toString());
					ReportExecutor.getInstance().submit(key);
				}
			});
			// Produces text such as "2.4km  25分钟": formatDistance for this route index, two
			// spaces, then formatDuration of its navigation time.
			planDetailTextView.setText(formatDistance(false, routeIndex) + "  " + formatDuration(li.getVNaviMerg().m_NaviTime));
			planTypeTextView.setText(li.m_uPathName + ":");
			PoiBase startPoi = NaviManager.getInstance().getMapController().getStartPoi();
			PoiBase endPoi = NaviManager.getInstance().getMapController().getEndPoi();
			// Absent endpoints abort the page, and fillPages then clears the route pager.
			if (null != startPoi && null != endPoi) {
				destTextView.setText(startPoi.name + "--" + endPoi.name);
			} else {
				return null;
			}
		} else {
			view = inflater.inflate(R.layout.ui_routebook_button_title_port, null);
			ImageView leftPageView = (ImageView) view.findViewById(R.id.left_page);
			ImageView rightPageView = (ImageView) view.findViewById(R.id.right_page);
			CheckBox truckCheckBox = (CheckBox) view.findViewById(R.id.check_box);
			TextView destTextView = (TextView) view.findViewById(R.id.destname);
			TextView planTypeTextView = (TextView) view.findViewById(R.id.plantype);
			TextView planDetailTextView = (TextView) view.findViewById(R.id.plandetail);
			LinearLayout ly_detail = (LinearLayout) view.findViewById(R.id.ly_detail);
			LinearLayout ly_navi = (LinearLayout) view.findViewById(R.id.ly_navi);
			if (1 == count) {
				leftPageView.setImageResource(R.drawable.ui_routebook_left_arrow);
				rightPageView.setImageResource(R.drawable.ui_routebook_right_arrow);
			} else {
				leftPageView.setImageResource(R.drawable.ui_routebook_left_arrow_p);
				rightPageView.setImageResource(R.drawable.ui_routebook_right_arrow_p);
			}
			truckCheckBox.setChecked(0 != ((Integer) (EnaviAplication.getInstance().getIntSettings().get(41))).intValue());
			// Tapping the summary area toggles between the pager and the turn list, as the
			// landscape detail button does.
			ly_detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					panelListener.onListModeChanged(true);
					setPanelExpanded(!panelExpanded);
				}
			});
			leftPageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ZoneKey key = new ZoneKey(13, 3);
					ReportExecutor.getInstance().submit(key);
					if (1 == count) {
						CustomToast.makeToast(context, "当前只有一种规划方案,不可更换", Toast.LENGTH_SHORT).show();
					} else {
						if (routePager != null && 0 < routePager.getCurrentItem()) {
							routePager.setCurrentItem(routePager.getCurrentItem() - 1, true);
						}
					}
				}
			});
			rightPageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ZoneKey key = new ZoneKey(13, 2);
					ReportExecutor.getInstance().submit(key);
					if (1 == count) {
						CustomToast.makeToast(context, "当前只有一种规划方案,不可更换", Toast.LENGTH_SHORT).show();
					} else {
						if (routePager != null && Integer.MAX_VALUE > routePager.getCurrentItem()) {
							routePager.setCurrentItem(routePager.getCurrentItem() + 1, true);
						}
					}
				}
			});
			truckCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					ZoneKey key = new ZoneKey(11, 10);
					JSONObject json = new JSONObject();
					if (isChecked) {
						NaviManager.getInstance().getNaviInterface().VNInterfaceSetBookIndex(0);
						NaviManager.getInstance().getMapController().setTruckMode(1);
						startNavi(NaviManager.getInstance().getMapActivity(), 1, false);
						try {
							json.put("value", 3);
						} catch (JSONException e) {
						}
					} else {
						try {
							json.put("value", EnaviAplication.getInstance().getIntSettings().get(14));
						} catch (JSONException e) {
						}
						NaviManager.getInstance().getMapController().setTruckMode(0);
						startNavi(NaviManager.getInstance().getMapActivity(), ((Integer) EnaviAplication.getInstance().getIntSettings().get(14)).intValue(), false);
					}
					key.setLabel(json.toString());
					ReportExecutor.getInstance().submit(key);
				}
			});
			planDetailTextView.setText(formatDistance(false, routeIndex) + "  " + formatDuration(li.getVNaviMerg().m_NaviTime));
			planTypeTextView.setText(li.m_uPathName + ":");
			PoiBase startPoi = NaviManager.getInstance().getMapController().getStartPoi();
			PoiBase endPoi = NaviManager.getInstance().getMapController().getEndPoi();
			if (null != startPoi && null != endPoi) {
				destTextView.setText(startPoi.name + "--" + endPoi.name);
			} else {
				return null;
			}
			// Reports the tap and starts guidance from this page, the same action as the landscape
			// start button.
			ly_navi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ZoneKey key = new ZoneKey(13, 5);
					ReportExecutor.getInstance().submit(key);
					startNaviFromRoute();
				}
			});
		}
		return view;
	}

	public String formatDuration(int naviTime) {
		// Turns milliseconds into hours and minutes, dropping leftover seconds. For example,
		// 3,725,000 ms is 3725 s, giving 1 hour and 2 minutes, "1小时2分钟". Minute values below 2
		// print as 1, so 30,000 ms gives "1分钟". Input under 1000 ms, including zero and negatives,
		// returns an empty string.
		int totalSeconds = naviTime / 1000;
		int h = 0;
		int m = -1;
		StringBuffer sb = null;
		if (totalSeconds > 0) {
			h = totalSeconds / 3600;
			m = (totalSeconds % 3600) / 60;
			sb = new StringBuffer();
			if (h > 0) {
				sb.append(h);
				sb.append("小时");
			}
			sb.append(m > 1 ? m : 1);
			sb.append("分钟");
		}
		return (sb != null) ? sb.toString() : "";
	}

	private void setViewVisibility(boolean show) {
		// true shows the header, the detail strip and the scrolling turn list and hides the route
		// pager; false does the reverse. planPager is not touched here.
		if (show) {
			topLayout.setVisibility(View.VISIBLE);
			linkDetailLayout.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.VISIBLE);
			routePager.setVisibility(View.GONE);
		} else {
			linkDetailLayout.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
			scrollView.setVisibility(View.GONE);
			routePager.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled only while the panel is visible. While groupExpandState is non-zero,
		// back toggles between list and pager and counts the state down. At zero it leaves the
		// route book.
		if (keyCode == KeyEvent.KEYCODE_BACK && this.getVisibility() == View.VISIBLE) {
			if (groupExpandState != 0) {
				groupExpandState--;
				if (View.VISIBLE != scrollView.getVisibility()) {
					setViewVisibility(true);
					panelExpanded = true;
					panelListener.onListModeChanged(true);
					scrollToSelectedRoute();
				} else {
					setViewVisibility(false);
					panelListener.onListModeChanged(false);
					panelExpanded = false;
				}
			} else {
				// Leaving restores the map, clears route drawings and collapses the list first.
				NaviManager.getInstance().getMapController().setVisible(true);
				NaviManager.getInstance().getMapInfo().clearMap();
				setViewVisibility(false);
				panelListener.onListModeChanged(false);
				panelExpanded = false;
				// With no route-plan flag and no activity history, the map screen stays and only
				// the panel state is cleared. Otherwise the endpoints are saved in AppState before
				// finishToBack, and the key is passed on to the superclass.
				if (!NaviManager.getInstance().getMapController().getRoutePlanFlag()
						&& !ActivityStack.getInstance().hasHistory()) {
					MapNaviState.clearState(32L);
					MapNaviState.clearState(8388608L);
					NaviManager.getInstance().getMapActivity().sendPanelMessage(21);
					NaviManager.getInstance().getMapController().setRouteBookShown(false);
				} else {
					NaviManager.getInstance().getMapController().setRouteBookShown(false);
					MapNaviState.clearState(32L);
					MapNaviState.clearState(8388608L);
					NaviManager.getInstance().getMapActivity().sendPanelMessage(21);
					AppState.endPoi = NaviManager.getInstance().getMapController().getEndPoi();
					AppState.startPoi = NaviManager.getInstance().getMapController().getStartPoi();
					NaviManager.getInstance().getMapActivity().finishToBack();
					return super.onKeyDown(keyCode, event);
				}
			}
			// Back is consumed whenever the panel handled it and the screen stays.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void bindListeners(final Activity activity) {
		// Wires the buttons of the layout updateForOrientation last chose, so it must run after
		// the view fields have been filled.
		naviShareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZoneKey key = new ZoneKey(2, 17);
				ReportExecutor.getInstance().submit(key);
				requestRouteCalc();
			}
		});
		// An empty listener still makes the strip clickable, so taps on it do not fall through to
		// views behind it.
		linkDetailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		if (startNaviLayout != null) {
			startNaviLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Delegates to the right-side start button so both buttons share
					// startNaviFromRoute.
					rightNaviLayout.performClick();
				}
			});
		}
		if (detailLayout != null) {
			detailLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ZoneKey key = new ZoneKey(13, 4);
					ReportExecutor.getInstance().submit(key);
					panelListener.onListModeChanged(true);
					setPanelExpanded(!panelExpanded);

				}
			});
		}

		rightNaviLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startNaviFromRoute();
			}
		});

		routeList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
				ZoneKey key = new ZoneKey(2, 9);
				ReportExecutor.getInstance().submit(key);
				// Group clicks toggle the view only for route book type 1. The handler returns
				// false in every case, so the list still expands or collapses the group itself.
				if (NaviManager.getInstance().getMapController().getRouteBookType() == 1) {
					panelListener.onListModeChanged(false);
					groupExpandState = 1;
					NaviManager.getInstance().getMapController().setRouteBookSelection(0, groupPosition);
					if (panelExpanded) {
						setViewVisibility(false);
					} else {
						setViewVisibility(true);
					}
					panelExpanded = panelExpanded ? false : true;
				}
				return false;
			}
		});

		routeList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(final int groupPosition) {
				ZoneKey key = new ZoneKey(2, 9);
				ReportExecutor.getInstance().submit(key);
				// 只保留当前展开的分组
				for (int i = 0; i < routeBookAdapter.getGroupCount(); i++) {
					if (groupPosition != i && routeList.isGroupExpanded(i)) {
						routeList.collapseGroup(i);
					}
				}
				groupExpandState = 1;
				routeList.setSelectionFromTop(groupPosition, 0);
				// Posted so the scroll runs after the list has laid out the expanded group. At
				// density 2, group 1 gives (1 + 1) * 112 + 0 + 45 = 269 pixels.
				scrollView.post(new Runnable() {
					@Override
					public void run() {
						int top = (groupPosition + 1) * (int) (112 * context.getResources().getDisplayMetrics().density / 2) + scrollOffset
								+ (int) (45 * context.getResources().getDisplayMetrics().density / 2);
						scrollView.scrollTo(0, top);
						scrollView.smoothScrollTo(0, top);
					}
				});
			}
		});
		routeList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				ZoneKey key = new ZoneKey(2, 9);
				ReportExecutor.getInstance().submit(key);
				// Selects the tapped turn, then swaps list and pager using the current
				// panelExpanded value.
				NaviManager.getInstance().getMapController().setRouteBookSelection(groupPosition, childPosition);
				panelListener.onListModeChanged(false);
				if (panelExpanded) {
					setViewVisibility(false);
				} else {
					setViewVisibility(true);
				}
				panelExpanded = panelExpanded ? false : true;
				return false;
			}
		});
		simNaviStartLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recomputes the route rather than starting guidance directly.
				requestRouteAgain();
			}
		});
		changeNaviLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZoneKey key = new ZoneKey(2, 7);
				ReportExecutor.getInstance().submit(key);
				// Marks a route change and resets the book index before recomputing with the mode
				// in setting 14.
				NaviManager.getInstance().getMapController().setRouteChanging(true);
				NaviManager.getInstance().getMapController().resetRouteBookIndex();
				startNavi(activity, ((Integer) EnaviAplication.getInstance().getIntSettings().get(14)).intValue(), true);
			}
		});
	}

	private void requestRouteAgain() {
		// Recomputes the route between the stored start and end with mode 128 and also makes 128
		// the application's current mode.
		NaviManager.getInstance().getMapController().setNaviRunning(true);
		ZoneKey key = new ZoneKey(2, 6);
		ReportExecutor.getInstance().submit(key);
		NaviManager.getInstance().writeNavitoLog(" MapPanelRouteBook = 2");
		// Ignores presses within 1200 ms of the last accepted start or recompute.
		if (System.currentTimeMillis() - lastStartTime > 1200) {
			// Each waypoint slot is rewritten and its point reloaded into the engine at the same
			// index. Null entries are replaced but not loaded.
			if (NaviManager.getInstance().getMapController().hasAnySlot(true)) {
				ArrayList<PoiBase> wayPoi = NaviManager.getInstance().getMapController().getPoiLists(true);
				if (wayPoi != null) {
					for (int i = 0; i < wayPoi.size(); i++) {
						NaviManager.getInstance().getMapController().replaceSlot(wayPoi.get(i), i, false);
						if (wayPoi.get(i) != null) {
							GemoPoint path_edit = NaviManager.getInstance().getMapController().toGemoPoint(wayPoi.get(i));
							NaviManager.getInstance().getNaviInterface().VNInterfaceLoadPathData(path_edit, i);
						}
					}
				}
			}
			NaviManager.getInstance().configureNavi(0);
			NaviManager.getInstance().getMapController().setNaviState(0);
			lastStartTime = System.currentTimeMillis();
			NaviManager.getInstance().getMapController().setRouteChanged(true);
			EnaviAplication app = (EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext();
			NaviManager.getInstance().writeNavitoLog(" MapPanelRouteBook = 1");
			// The start and end POIs must be non-null here, because their coordinates are logged
			// and passed to startPoiNavi.
			NaviManager.getInstance().writeNavitoLog(" VN = 2  " + NaviManager.getInstance().getMapController().getStartPoi().x + "," + NaviManager.getInstance().getMapController().getStartPoi().y + "," + NaviManager.getInstance().getMapController().getEndPoi().x + "," + NaviManager.getInstance().getMapController().getEndPoi().y);
			app.startPoiNavi(NaviManager.getInstance().getMapController().getStartPoi(), NaviManager.getInstance().getMapController().getEndPoi(), 128, true);
			app.setCurrentMode(128);
		}
	}

	private void startNaviFromRoute() {
		// Starts guidance on the engine's selected route. If a location service exists and its GPS
		// is off, dialog 125 is shown and nothing else happens; guidance that is already running
		// also ends the call.
		if (((EnaviAplication) NaviManager.getInstance().getMapActivity().getApplication()).getLocationService() != null
				&& !((EnaviAplication) NaviManager.getInstance().getMapActivity().getApplication()).getLocationService().isGpsEnabled()) {
			NaviManager.getInstance().getMapActivity().removeDialog(125);
			NaviManager.getInstance().getMapActivity().showDialog(125);
			return;
		}
		if (NaviManager.getInstance().getMapController().isNaviRunning()) {
			return;
		}
		if (NaviManager.getInstance().getMapController().getRoutePlanFlag()) {
			NaviManager.getInstance().getMapController().setRoutePlanFlag(true);
		} else {
			NaviManager.getInstance().getMapController().setRoutePlanFlag(false);
		}
		// Same 1200 ms guard as requestRouteAgain, sharing lastStartTime.
		if (System.currentTimeMillis() - lastStartTime > 1200) {
			NaviManager.getInstance().getMapController().setNaviRunning(true);
			int index = NaviManager.getInstance().getNaviInterface().VNInterfaceGetRouteIndex();
			LineInfo lineinfo = NaviManager.getInstance().getNaviInterface().VNInterfaceGetLineInfo(index);
			NaviManager.getInstance().getMapController().setRouteChanged(true);
			// Truck guidance is used when setting 41 equals 1.
			boolean isTruck = ((Integer) EnaviAplication.getInstance().getIntSettings().get(41)).intValue() == 1;
			// Guidance is configured from the selected route's path ID, mapped through
			// NaviPathTools.
			NaviManager.getInstance().configureNaviByMode(NaviPathTools.getNaviPathType(lineinfo.m_bPathID), isTruck);
			NaviManager.getInstance().getMapController().setNaviState(0);
			lastStartTime = System.currentTimeMillis();
			// 开始导航
			RequestParams params = new RequestParams();
			params.append("");
			NaviManager.getInstance().reportEvent(210007, params);
			JSONObject json;

			json = new JSONObject();
			ZoneKey key = new ZoneKey(2, 8);
			try {
				// The report records whether the turn list was open: value 1 when expanded, 0
				// otherwise.
				if (panelExpanded) {
					json.put("value", 1);
				} else {
					json.put("value", 0);
				}
				key.setLabel(json.toString());
			} catch (JSONException e) {
			}
			ReportExecutor.getInstance().submit(key);
			// A destination already held in AppState is started first. Then the waypoints are
			// reloaded, and the stored start and end are started with mode 16.
			if (AppState.destPoi != null) {
				EnaviAplication app = (EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext();
				app.startPoiNavi(AppState.destPoi, false);
			}
			if (NaviManager.getInstance().getMapController().hasAnySlot(true)) {
				ArrayList<PoiBase> wayPoi = NaviManager.getInstance().getMapController().getPoiLists(true);
				if (wayPoi != null) {
					for (int i = 0; i < wayPoi.size(); i++) {
						NaviManager.getInstance().getMapController().replaceSlot(wayPoi.get(i), i, false);
						if (wayPoi.get(i) != null) {
							GemoPoint path_edit = NaviManager.getInstance().getMapController().toGemoPoint(wayPoi.get(i));
							NaviManager.getInstance().getNaviInterface().VNInterfaceLoadPathData(path_edit, i);
						}
					}
				}

			}
			EnaviAplication app = (EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext();

			app.startPoiNavi(NaviManager.getInstance().getMapController().getStartPoi(), NaviManager.getInstance().getMapController().getEndPoi(), 16, true);
		}
	}

	public void requestRouteCalc() {
		// Builds a route link from the start, the first waypoint if any, and the end, then runs a
		// ShareLoadTask for it on a background executor, handing it shareHandler. Coordinates are
		// divided by 3.6E06 with y passed before x, and the mode comes from setting 14.
		PoiBase wayPoi = null;
		ArrayList<PoiBase> pois = NaviManager.getInstance().getMapController().getPoiLists(true);
		// Only the first waypoint is used. A null or empty list gives a direct start-to-end link.
		if (pois != null && pois.size() != 0) {
			wayPoi = pois.get(0);
		}
		PoiBase startPoi = NaviManager.getInstance().getMapController().getStartPoi();
		PoiBase endPoi = NaviManager.getInstance().getMapController().getEndPoi();

		if (wayPoi == null) {
			routeRequest = new ShareLoadTask(NaviManager.getInstance().getMapActivity(),
					NaviIntentHandler.buildGoogleRouteUrl(startPoi.y / 3.6E06, startPoi.x / 3.6E06, startPoi.name,
							endPoi.y / 3.6E06, endPoi.x / 3.6E06, endPoi.name, 0, ((Integer) EnaviAplication.getInstance().getIntSettings()
									.get(14)).intValue()), shareHandler);
		} else {
			routeRequest = new ShareLoadTask(NaviManager.getInstance().getMapActivity(),
					NaviIntentHandler.buildGoogleViaRouteUrl(startPoi.y / 3.6E06, startPoi.x / 3.6E06, startPoi.name,
							wayPoi.y / 3.6E06, wayPoi.x / 3.6E06, wayPoi.name, endPoi.y / 3.6E06,
							endPoi.x / 3.6E06, endPoi.name, 0, ((Integer) EnaviAplication.getInstance().getIntSettings().get(14)).intValue()),
					shareHandler);
		}

		ExecutorService executor = Executors.newCachedThreadPool();
		routeRequest.executeOnExecutor(executor);
	}

	public void refreshForOrientation(int orientation) {
		// Order matters. The views are re-pointed first, the list adapter is attached to the new
		// list, and the expanded or collapsed state is restored. The pagers are rebuilt last
		// because their pages were inflated for the old orientation.
		updateForOrientation(orientation);
		routeList.setAdapter(routeBookAdapter);
		if (panelExpanded) {
			setViewVisibility(true);
			scrollToSelectedRoute();
		} else {
			setViewVisibility(false);
		}
		setNaviInfo();
	}

	public void setNaviInfo() {
		// Rebuilds the pagers, then writes the start and end names and a summary such as "2.4km
		// 约25分钟 红绿灯3个" for the engine's selected route. The traffic-light count is added only when
		// positive. If either endpoint is absent, it stops right after the pager rebuild.
		fillPages();
		updateNaviInfo();
		PoiBase startPoi = NaviManager.getInstance().getMapController().getStartPoi();
		PoiBase endPoi = NaviManager.getInstance().getMapController().getEndPoi();
		if (null == startPoi || null == endPoi) {
			return;
		}
		String distanceText = MapPanelRouteBook.formatDistance(true, NaviManager.getInstance().getNaviInterface().VNInterfaceGetRouteIndex());
		startText.setText(startPoi.name);
		endText.setText(endPoi.name);
		if (this.distanceText != null) {
			this.distanceText.setText(distanceText);
		}
		LineInfo li = NaviManager.getInstance().getNaviInterface().VNInterfaceGetLineInfo(NaviManager.getInstance().getNaviInterface().VNInterfaceGetRouteIndex());
		if (li != null) {
			this.distanceText.append(" 约" + formatDuration(li.getVNaviMerg().m_NaviTime));
			short light = li.getM_poAfterLine().m_rLightNum;
			if (light > 0) {
				this.distanceText.append(" 红绿灯" + light + "个");
			}
		}
	}

	/**
	 * 显示规划详情界面
	 */
	public void showRouteBook(Activity activity) {
		if (NaviManager.getInstance().getMapController().getRoutePlanFlag()) {
		}
		// Fills the summary and pagers, then builds a fresh turn-list adapter for the current
		// route book.
		this.setNaviInfo();
		setListAdapter(activity);
	}

	private void setListAdapter(Activity activity) {
		// A new adapter is built from the engine's current route book on each call, so the list
		// follows the route chosen in the pager. The list-or-pager state is then reapplied to
		// match panelExpanded.
		routeBookAdapter = new RouteBookAdapter(NaviManager.getInstance().getNaviInterface().VNIntefaceGetRouteBook(), activity);
		routeList.setGroupIndicator(null);
		routeList.setAdapter(routeBookAdapter);
		if (panelExpanded) {
			setViewVisibility(true);
		} else {
			setViewVisibility(false);
		}

	}

	private static RouteItemAdapter buildItemList(Activity act) {
		// Builds a flat list of turn items from the controller's route segments, or returns null
		// when the controller has none.
		RouteItemAdapter itemListAdapter = new RouteItemAdapter(act);
		ArrayList<RoutePoiBase> list = NaviManager.getInstance().getMapController().getRouteSegments();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				String icon = null;
				String title = null;
				int reference[] = new int[4];
				short ID = list.get(i).routeDir;
				// Each item shows the distance stored on the following segment, so the last item
				// gets 0.
				int dis = (i + 1) < list.size() ? list.get(i + 1).dist : 0;
				String disStr = "";
				if (dis < 1000) {
					disStr = new StringBuffer().append(dis).append("M").toString();
				} else {
					// Kilometres round up: 1001 m gives 2KM, 2000 m gives 2KM, and 999 m stays
					// 999M.
					int km = dis / 1000 + (dis % 1000 == 0 ? 0 : 1);
					disStr = new StringBuffer().append(km).append("KM").toString();
				}
				boolean istwo = false;
				// The first item is named after the start POI and the last after the end POI, each
				// with a fixed fallback. Middle items use the segment's own start POI name and its
				// color reference.
				if (i == 0) {
					if (NaviManager.getInstance().getMapController().useSelectedPoi()) {
						if (NaviManager.getInstance().getMapController().getStartPoi() != null) {
							icon = NaviManager.getInstance().getMapController().getStartPoi().name;
						} else {
							icon = "开始点";
						}
					} else {
						if (NaviManager.getInstance().getMapController().getStartPoi() != null) {
							icon = NaviManager.getInstance().getMapController().getStartPoi().name;
						} else {
							icon = "开始点";
						}
					}
				} else if (i == list.size() - 1) {
					if (NaviManager.getInstance().getMapController().useSelectedPoi()) {
						if (NaviManager.getInstance().getMapController().getEndPoi() != null) {
							icon = NaviManager.getInstance().getMapController().getEndPoi().name;
						} else {
							icon = "到达目的地";
						}
					} else {
						if (NaviManager.getInstance().getMapController().getEndPoi() != null) {
							icon = NaviManager.getInstance().getMapController().getEndPoi().name;
						} else {
							icon = "到达目的地";
						}
					}
				} else {
					icon = list.get(i).poi_start.name;
					reference = list.get(i).aloneColor;
					// An absent name, or the literal text "null", gets a fixed caption.
					if (icon == null || icon.equals("null")) {
						icon = "注意摄像头";
					}
				}
				// The last item reads as arrival, the first as go ahead, and the rest as continue,
				// each with the distance text.
				if (i == list.size() - 1) {
					title = "到达目的地";
				} else {
					if (i == 0) {
						title = "前行" + disStr;
					} else {
						title = "继续前行" + disStr;
					}
				}
				if (i == list.size()) {
					istwo = true;
				}
				// The icon is chosen from the segment's direction through MapIconTable.
				itemListAdapter.addItem(new RouteItem(act.getResources().getDrawable(MapIconTable.getRouteBookIcon(ID)), icon, title, reference, true, istwo, null));
			}
		} else {
			itemListAdapter = null;
		}
		return itemListAdapter;
	}

	/**
	 * 格式化路线距离
	 * 
	 * @return
	 */
	private static String formatDistance(boolean showDistance, int routeIndex) {
		// Formats the total distance of the route at routeIndex, or returns an empty string when
		// the engine has no line info. Under 1000 m it prints metres, e.g. "850m"; otherwise it
		// prints kilometres with at most one decimal.
		String disString = "";
		LineInfo li = NaviManager.getInstance().getNaviInterface().VNInterfaceGetLineInfo(routeIndex);
		if (li == null) {
			return disString;
		}
		int dis = li.getVNaviMerg().m_iAnywayDistance;
		StringBuffer sb = null;
		String unit = "m";
		if (dis < 1000) {
			sb = new StringBuffer();
			sb.append(dis);
			sb.append(unit);
		} else {
			sb = new StringBuffer();
			unit = "km";
			// A remainder above 950 m rounds up to the next whole kilometre, so 2960 m gives
			// "3km". Because of this, the tenths digit in the next branch never reaches 10.
			if (dis % 1000 > 950)
				sb.append(dis / 1000 + 1);
			else if (dis % 1000 <= 950 && dis % 1000 > 50) {
				// Remainders from 51 to 950 get one decimal, rounding up only when the last two
				// digits exceed 50. For example, 2360 m has remainder 360, tenths 3 plus 1 because
				// 60 > 50, giving "2.4km"; 2350 m gives "2.3km".
				int s = dis % 1000;
				int n = s / 100;
				if (s % 100 > 50) {
					n += 1;
				}
				sb.append(dis / 1000);
				sb.append(".").append(n);
			} else {
				// Remainders up to 50 drop the fraction: 2040 m gives "2km".
				sb.append(dis / 1000);
			}
			sb.append(unit);
		}
		disString = sb.toString();
		return disString;
	}

	private void startNavi(Activity activity, int naviMode, boolean isTruck) {
		// Recomputes the route book with naviMode. It stores the mode, copies the start and end
		// POIs into AppState, reloads each waypoint into the engine at its index, and asks the
		// engine for route book data between the two points. A null waypoint list removes all path
		// data instead.
		NaviManager.getInstance().getMapController().setRouteChanged(true);
		NaviManager.getInstance().getMapController().setNaviMode(naviMode);
		NaviManager.getInstance().configureNavi(naviMode);
		AppState.searchPoi = NaviManager.getInstance().getMapController().getStartPoi();
		AppState.destPoi = NaviManager.getInstance().getMapController().getEndPoi();
		GemoPoint start_pois = NaviManager.getInstance().getMapController().toGemoPoint(AppState.searchPoi);
		GemoPoint end_pois = NaviManager.getInstance().getMapController().toGemoPoint(AppState.destPoi);
		ArrayList<PoiBase> wayPoi = NaviManager.getInstance().getMapController().getPoiLists(true);

		if (wayPoi == null) {
			NaviManager.getInstance().getNaviInterface().VNInterfaceDeleteAllPathData();
		} else {
			for (int i = 0; i < wayPoi.size(); i++) {
				PoiBase way_poi_base = wayPoi.get(i);
				// A waypoint counts only when it is non-null with positive x and y; it is then
				// reported with event 2000200 and loaded. Any other entry is reported with empty
				// fields and loaded as null for its index.
				if ((way_poi_base != null) && (way_poi_base.x > 0) && (way_poi_base.y > 0)) {
					RequestParams params = new RequestParams();
					// AppState.searchPoi, destPoi and their converted points must be non-null
					// here, since their fields are read.
					params.append("").append(AppState.searchPoi.name).append(start_pois.x).append(start_pois.y).append("").append(AppState.destPoi.name).append(end_pois.x).append(end_pois.y);
					// Setting 14 is appended when present; otherwise an empty field takes its
					// place.
					if (app.getIntSettings().containsKey(14)) {
						params.append(((Integer) app.getIntSettings().get(14)).intValue());
					} else {
						params.append("");
					}
					params.append("").append(way_poi_base.name).append(way_poi_base.x).append(way_poi_base.y);
					NaviManager.getInstance().reportEvent(2000200, params);

					GemoPoint path_edit = NaviManager.getInstance().getMapController().toGemoPoint(way_poi_base);
					if (path_edit != null) {
						NaviManager.getInstance().getNaviInterface().VNInterfaceLoadPathData(path_edit, i);
					}
				} else {
					RequestParams params = new RequestParams();
					params.append("").append(AppState.searchPoi.name).append(start_pois.x).append(start_pois.y).append("").append(AppState.destPoi.name).append(end_pois.x).append(end_pois.y);
					if (app.getIntSettings().containsKey(14)) {
						params.append(((Integer) app.getIntSettings().get(14)).intValue());
					} else {
						params.append("");
					}
					params.append("").append("").append("").append("");
					NaviManager.getInstance().reportEvent(2000200, params);
					NaviManager.getInstance().getNaviInterface().VNInterfaceLoadPathData(null, i);
				}
			}
		}
		// After the waypoints, state 32 is added, dialog 1289 is shown and panel message 8 is
		// sent, all before the engine load begins.
		MapNaviState.addState(32);
		activity.showDialog(1289);
		NaviManager.getInstance().getMapActivity().sendPanelMessage(8);
		NaviManager.getInstance().setLastPoi(null);
		NaviManager.getInstance().getNaviInterface().VNInterfaceLoadRouteBookData(32, start_pois, end_pois);
	}

	public void setPanelExpanded(boolean state) {
		// Sets groupExpandState to 1 so the next back press toggles the view rather than leaving.
		// Expanding also scrolls the list to the selected turn.
		groupExpandState = 1;
		if (!state) {
			this.setViewVisibility(false);
		} else {
			setViewVisibility(true);
			scrollToSelectedRoute();
		}
		panelExpanded = state;
	}

	public void show(Activity act) {
		// Re-applies the layout for the current orientation and hides the search panel, ignoring
		// any exception from that lookup. A panel that was not visible opens collapsed, with the
		// pager showing.
		if (act != null) {
			updateForOrientation(EnaviAplication.getInstance().getResources().getConfiguration().orientation);
			try {
				NaviManager.getInstance().getMapActivity().mapPanels.getSearchPanel().setVisibility(View.INVISIBLE);
			} catch (Exception e) {
			}
			if (this.getVisibility() != View.VISIBLE) {
				setViewVisibility(false);
				panelListener.onListModeChanged(false);
				panelExpanded = false;
				this.setVisibility(View.VISIBLE);
			}
		}
	}

	public void hide(Activity act) {
		// A null activity does nothing. The map's route drawings are cleared only if the panel was
		// visible.
		if (act == null)
			return;
		if (this.getVisibility() == View.VISIBLE) {
			NaviManager.getInstance().getMapInfo().clearMap();
			this.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 滚动到选择的路线面板
	 * */
	public void scrollToSelectedRoute() {
		// Selection group 0, child 0 scrolls to the top. Otherwise, when there is more than one
		// route book the selected group is expanded first, and the offset is computed once layout
		// has run.
		if (NaviManager.getInstance().getMapController().routeBookChild == 0 && NaviManager.getInstance().getMapController().routeBookGroup == 0) {
			scrollView.smoothScrollTo(0, 0);
		} else {
			RouteBookInfo rbi = NaviManager.getInstance().getNaviInterface().VNIntefaceGetRouteBook();
			if (rbi != null) {
				if (rbi.m_RouteBookNum != 1) {
					routeList.expandGroup(NaviManager.getInstance().getMapController().routeBookGroup);
				}
				scrollView.post(new Runnable() {
					@Override
					public void run() {
						// Re-read once layout has run; a null book skips the scroll.
						RouteBookInfo rbi = NaviManager.getInstance().getNaviInterface().VNIntefaceGetRouteBook();
						if (rbi != null) {
							int top;
							// One route book: child * (int)(116 * density / 2) + (int)(22 *
							// density / 2), so at density 2 child 3 gives 3 * 116 + 22 = 370.
							// Several books: (group + 1) * 112 + (child + 1) * 116 + scrollOffset
							// + 22 at density 2, so group 0, child 1 gives 112 + 232 + 22 = 366.
							if (rbi.m_RouteBookNum == 1) {
								top = NaviManager.getInstance().getMapController().routeBookChild * (int) (116 * context.getResources().getDisplayMetrics().density / 2) + (int) (22 * context.getResources().getDisplayMetrics().density / 2);
							} else {
								top = (NaviManager.getInstance().getMapController().routeBookGroup + 1) * (int) (112 * context.getResources().getDisplayMetrics().density / 2)
										+ (NaviManager.getInstance().getMapController().routeBookChild + 1) * (int) (116 * context.getResources().getDisplayMetrics().density / 2) + scrollOffset
										+ (int) (22 * context.getResources().getDisplayMetrics().density / 2);
							}
							scrollView.scrollTo(0, top);
							scrollView.smoothScrollTo(0, top);
						}
					}
				});
			}
		}
	}

	/**
	 * Last route-link task started by requestRouteCalc.
	 */
	private ShareLoadTask routeRequest = null;

	/**
	 * Turns a route-link result into an SMS draft. Message 2 with a String payload supplies the
	 * link text; any other message still opens the draft, without that text. Nothing happens once
	 * the map activity is gone or finishing.
	 */
	private Handler shareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (NaviManager.getInstance().getMapActivity() != null && !NaviManager.getInstance().getMapActivity().isFinishing()) {
				StringBuffer text = new StringBuffer();
				String header;

				switch (msg.what) {
				case 2:
					if (msg.obj != null && msg.obj instanceof String) {
						text.append((String) msg.obj);
					}
					break;
				default:
					break;
				}
				// The same header and link are also handed to ShareHelper, with no bitmap.
				header = "#示例地图#路线分享：\n";
				header = header + text.toString() + " ";
				ShareHelper.setShareText(header);
				ShareHelper.setShareBitmap((Bitmap) null);
				PoiBase startPoi = NaviManager.getInstance().getMapController().getStartPoi();
				PoiBase endPoi = NaviManager.getInstance().getMapController().getEndPoi();
				String intro = "";
				if (startPoi != null) {
					intro = startPoi.name;
				}
				if (endPoi != null) {
					// A point picked on the map carries the fixed name "地图点选地点", so its address is
					// used instead when it is non-empty.
					if (endPoi.address != null && "地图点选地点".equals(endPoi.name) && !"".equals(endPoi.address)) {
						intro += " 到  " + endPoi.address;
					} else {
						intro += " 到  " + endPoi.name;
					}
				}
				intro += "的驾车路线   全程约" + MapPanelRouteBook.formatDistance(true, NaviManager.getInstance().getNaviInterface().VNInterfaceGetRouteIndex());
				intro += text.toString() + " " + "【示例地图】";

				// smsto: with no number opens a message composer with the body prefilled.
				Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
				it.putExtra("sms_body", intro);
				NaviManager.getInstance().getMapActivity().startActivity(it);
			}
		}
	};

	private void shareToChat() {
		// Opens the chat screen for result with request code 0, passing the destination POI and
		// two flags in the bundle.
		PoiBase endPoi = NaviManager.getInstance().getMapController().getEndPoi();
		Intent chatIntent = new Intent();
		chatIntent.setAction("CHAT_CREAT_MEETING_ACTION");
		chatIntent.setClass(NaviManager.getInstance().getMapActivity(), Chat_MainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("DES_POI", endPoi);
		bundle.putBoolean("isAddToHistory", false);
		bundle.putBoolean("isBackSkipHome", true);
		chatIntent.putExtras(bundle);
		NaviManager.getInstance().getMapActivity().startActivityForResult(chatIntent, 0);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Clears the TTS checking flag for each result, then handles request codes 523 and 524.
		// Any other code returns false so another handler can take it.
		NaviManager.getInstance().getTtsEngine().setChecking(false);
		switch (requestCode) {
		case 523:
			startNaviFromRoute();
			return true;
		case 524:
			// For 524, mode 128 recomputes the route and any other mode starts guidance; both
			// report the result as handled.
			if (EnaviAplication.getCurrentMode() != 128) {
				startNaviFromRoute();
				return true;
			}
			if (EnaviAplication.getCurrentMode() == 128) {
				requestRouteAgain();
			}
			return true;
		default:
			return false;
		}
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Ignored while fillPages rebuilds. With one route it only pins book index 0 and refreshes
		// the summary.
		if (pagesRefreshing) {
			return;
		}
		if (routeCount == 1) {
			NaviManager.getInstance().getNaviInterface().VNInterfaceSetBookIndex(0);
			updateNaviInfo();
			return;
		}
		// 切换方案
		int currentItem;
		// Maps the page to a route and to its real page. With N = 3, page 0 selects route 2 and
		// real page 3, page 4 selects route 0 and real page 1, and page 2 selects route 1 and
		// stays.
		if (0 == position) {
			currentItem = routeCount;
			NaviManager.getInstance().getNaviInterface().VNInterfaceSetBookIndex(routeCount - 1);
		} else if ((routeCount + 1) == position) {
			currentItem = 1;
			NaviManager.getInstance().getNaviInterface().VNInterfaceSetBookIndex(0);
		} else {
			currentItem = position;
			NaviManager.getInstance().getNaviInterface().VNInterfaceSetBookIndex(position - 1);
		}

		// The map, summary and turn list are refreshed for the new route even when a jump to the
		// real page is still pending.
		NaviManager.getInstance().getMapInfo().refresh();
		updateNaviInfo();
		setListAdapter(activity);

		// On a real page, each route gets a badge at its index, white for the selected route and
		// grey for the rest; then the scale, route line and map selection are refreshed. A route
		// without line info stops the loop early and skips those refreshes.
		if (position == currentItem) {
			for (int i = 0; i < NaviManager.getInstance().getNaviInterface().VNInterfaceGetDataSize(); i++) {
				LineInfo linfo = NaviManager.getInstance().getNaviInterface().VNInterfaceGetLineInfo(i);
				if (null == linfo) {
					return;
				}
				TextBadgeDrawable badge = null;
				if (i == NaviManager.getInstance().getNaviInterface().VNInterfaceGetRouteIndex()) {
					badge = new TextBadgeDrawable(NaviManager.getInstance().getMapActivity(), linfo.m_uPathName, R.drawable.ui_route_poi, Color.WHITE);
				} else {
					badge = new TextBadgeDrawable(NaviManager.getInstance().getMapActivity(), linfo.m_uPathName, R.drawable.ui_route_poi_p, Color.rgb(104, 112, 120));
				}
				NaviManager.getInstance().getMap().addDrawable(i, badge, 0);
			}
			MapScaleHelper.getInstance().init(NaviManager.getInstance().getMapActivity(), NaviManager.getInstance().getNaviInterface().VNInterfaceGetRect(1));
			NaviManager.getInstance().getMapController().refreshRouteLine();

			NaviManager.getInstance().getMapActivity().sendPanelMessage(8);
			NaviManager.getInstance().getMap().selectRoute(NaviManager.getInstance().getNaviInterface().VNInterfaceGetRouteIndex());
		} else {
			// On a copy page the panel jumps to the real page, which fires onPageSelected again
			// and lands in the branch above. Only the route pager moves while collapsed, and only
			// the plan pager while expanded.
			if (!panelExpanded) {
				routePager.setCurrentItem(currentItem, true);
			} else {
				planPager.setCurrentItem(currentItem, true);
			}
		}
	}

	/**
	 * Handles chat and fee messages. 8196 shares to chat, 8197 shares only when fee gathering is
	 * "0" and otherwise opens the purchase screen, and 8198 shows a network-error toast. Messages
	 * are dropped once the map activity is gone or finishing.
	 */
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (NaviManager.getInstance().getMapActivity() != null && !NaviManager.getInstance().getMapActivity().isFinishing()) {
				switch (msg.what) {
				case 8196:
					shareToChat();
					break;
				case 8197:
					if ("0".equals(NaviManager.getInstance().getFeeHelper().getFeeGathering())) {
						shareToChat();
					} else {
						openFeeActivity(msg);
					}
					break;
				case 8198:
					CustomToast.makeToast(NaviManager.getInstance().getMapActivity(), "网络暂时无法连接，请稍后再试！", Toast.LENGTH_SHORT).show();
					break;
				}
			} else {
				return;
			}
			super.handleMessage(msg);
		}
	};

	public void updateNaviInfo() {
		// Writes the selected route's distance, duration and positive traffic-light count into
		// distanceText. Nothing changes when the engine has no line info for its selected index.
		LineInfo li = NaviManager.getInstance().getNaviInterface().VNInterfaceGetLineInfo(NaviManager.getInstance().getNaviInterface().VNInterfaceGetRouteIndex());
		if (li != null) {
			String distanceText = MapPanelRouteBook.formatDistance(true, NaviManager.getInstance().getNaviInterface().VNInterfaceGetRouteIndex());
			if (this.distanceText != null) {
				this.distanceText.setText(distanceText);
			}
			this.distanceText.append(" 约" + formatDuration(li.getVNaviMerg().m_NaviTime));
			short light = li.getM_poAfterLine().m_rLightNum;
			if (light > 0) {
				this.distanceText.append(" 红绿灯" + light + "个");
			}
		}
	}

	private void openFeeActivity(Message msg) {
		// Chooses one of two purchase screens by HttpHelper.cxcc. msg.obj must hold a decimal
		// integer string, used as the request code; otherwise parseInt throws.
		Intent bt = new Intent();
		if (HttpHelper.cxcc.equals("0")) {
			bt.setClass(NaviManager.getInstance().getMapActivity(), BuyActivity.class);
			bt.putExtra("CHECK_FEE", true);
			NaviManager.getInstance().getMapActivity().startActivityForResult(bt, Integer.parseInt(msg.obj.toString()));
		} else {
			bt.setClass(NaviManager.getInstance().getMapActivity(), BuyForGnetActivity.class);
			bt.putExtra("CHECK_FEE", true);
			NaviManager.getInstance().getMapActivity().startActivityForResult(bt, Integer.parseInt(msg.obj.toString()));
		}

	}

}
