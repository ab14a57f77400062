/*
 * Shows a bottom-aligned walk-navigation button. startFootNavi is reached from a button click or
 * from handleActivityResult. It puts the map controller into foot navigation and loads path data
 * for each slotted POI. It then sets navigation type 0 and mode 536870912, and starts POI
 * navigation between the controller's start and end POIs.
 */
package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.pubobj.PoiBase;

import java.util.ArrayList;

/**
 * 步行导航按钮面板
 */
public class MapPanelWalkNaviBtn extends LinearLayout {
	private View naviView = null;
	/** 步行导航按钮 */
	private View footNaviButton = null;
	private DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
	private int shortSide = (displayMetrics.heightPixels < displayMetrics.widthPixels) ? displayMetrics.heightPixels : displayMetrics.widthPixels;
	
	/** 是否初始化 */
	private static boolean initialized = true;
	public MapPanelWalkNaviBtn(Context context) {
		super(context);
	    // 加入步行导航按钮
		naviView = LayoutInflater.from(context).inflate(
				R.layout.ui_map_panel_walk_navi, null);
		footNaviButton = naviView.findViewById(R.id.btn_foot_navi_btn);
		this.setGravity(Gravity.BOTTOM);
		addView(naviView);
		// Padding and the click handler are set up in the constructor, so the button works without
		// any further calls.
		updatePadding();
		setOnClickListener();
	}

	// 更新padding
	public void updatePadding() {
		// margin is 10 dp converted to whole pixels.
		final int margin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
						.getDisplayMetrics());

		if (EnaviAplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			
		}
		// The left, right and bottom padding all get the margin, and the top gets none.
		setPadding(margin, 0, margin, margin);
	}
	public void show(Activity activity) {
		if (activity != null) {
			updatePadding();
			if (getVisibility() != VISIBLE) {
				setVisibility(View.VISIBLE);
			}
		}
	}
	public void hide(Activity activity) {
		if (activity != null && getVisibility() == VISIBLE) {
			setVisibility(View.INVISIBLE);
		}
	}
	//注册点击事件
	public void setOnClickListener(){
		footNaviButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				startFootNavi();
			}
		});
	}
	
	/**
	 * 步行导航结果处理
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @return boolean
	 */
	 public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		 // Request codes 523 and 524 count as handled even when 524 starts nothing. Any other code
		 // returns false.
		 boolean handle = true;
		// TTS checking is switched off before the switch, so this happens for every request code,
		// including unhandled ones.
		NaviManager.getInstance().getTtsEngine().setChecking(false);
		switch (requestCode) {
		case 523:
			startFootNavi();// 步行导航
			break;
		case 524:// 从联想页面返回
			// A result for request 524 restarts foot navigation only while the app mode is
			// 536870912, the same value startFootNavi sets.
			if (EnaviAplication.getCurrentMode() == 536870912){
				startFootNavi();
			}
			break;
		default:
			handle = false;
		break;
		}
		return handle;
	}
	/**
	 * 步行导航
	 * 
	 */
	private void startFootNavi() {

			// The foot-navigation flag is set before the slots are queried with the true argument.
			NaviManager.getInstance().getMapController().setFootNavi(true);

			boolean hasPoiPos = NaviManager.getInstance().getMapController().hasAnySlot(true);
			if (hasPoiPos) {
				ArrayList<PoiBase> poiAddressList = NaviManager.getInstance().getMapController().getPoiLists(true);
				if (null != poiAddressList) {
					// Each POI is put back into the slot at its own index i. Null entries are
					// still replaced, but path data is loaded only for non-null ones.
					for (int i = 0; i < poiAddressList.size(); i++) {
						PoiBase poiBase = poiAddressList.get(i);
						NaviManager.getInstance().getMapController().replaceSlot(poiBase, i, false);
						if (poiBase != null) {
							GemoPoint point = NaviManager.getInstance().getMapController().toGemoPoint(poiBase);
							NaviManager.getInstance().getNaviInterface().VNInterfaceLoadPathData(point, 0);
						}
					}
				}
			}
		// 设置为步行导航;
		NaviManager.getInstance().configureNavi(0);
		// Navigation is configured with 0 and the controller's navigation type is set to 0 before
		// the search bounds are updated.
		NaviManager.getInstance().getMapController().setNaviType(0);
		// 设置POI搜索区域边界
		NaviManager.getInstance().getMapController().updateSearchBounds(true);
		EnaviAplication locApp = (EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext();
		// The mode is stored on the application before startPoiNavi is called with the same mode
		// value.
		locApp.setCurrentMode(536870912);
		locApp.startPoiNavi(NaviManager.getInstance().getMapController().getStartPoi(),
				NaviManager.getInstance().getMapController().getEndPoi(), 536870912, true);
	}
}
