/*
 * Provides a tappable panel that recalculates the current route when its road icon is pressed.
 * showMainRoad and showSubRoad set the icon and the mode field, hide resets it, and the click
 * handler turns mode into a route mode for planRoute. planRoute resolves the start and end points
 * and reloads every waypoint slot into the navigation interface. It then shows dialog 1281 and
 * requests navigation data for the new route mode.
 */
package com.evleria.base.map.panels;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.NaviFlags;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.pubobj.PoiBase;

import java.util.ArrayList;

import unnamed.ParamBuilder;
import unnamed.RouteState;

public class MapPanelParallelRoad extends LinearLayout {
	private Context context = null;
	private ImageView icon = null;
	
	/**
	 * Set to 1 by showMainRoad, 2 by showSubRoad, and 0 at construction or by hide.
	 */
	private int mode = 0;
	
	public MapPanelParallelRoad(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout baseLayout = (LinearLayout)inflater.inflate(R.layout.panel_parallel_road, null);
		icon=(ImageView)baseLayout.findViewById(R.id.parallel);
		baseLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Mode 1 requests route mode 2, mode 2 requests route mode 1, and any other mode
				// requests 0.
				if(mode ==1)
				{	
					planRoute(2);
				}
				else if(mode == 2)
				{
					planRoute(1);
				}
				else
				{
					planRoute(0);
				}
			}
		});
		this.addView(baseLayout);
		
		setPos();
	}
	
	// Reloads the waypoints and recalculates the route in the given mode
	private void planRoute(int routeMode)
	{
		PoiBase startPoi = NaviManager.getInstance().getMapController().getStartPoi();/*起点*/
		PoiBase endPoi = NaviManager.getInstance().getMapController().getEndPoi();/*终点*/
		GemoPoint gsPoint = null;
		// Flag bit 0x10 chooses the start: the converted start POI when set, otherwise the
		// navigation start point.
		if ((NaviFlags.getFlags() & 0x10L) > 0L) {
			gsPoint = NaviManager.getInstance().getMapController().toGemoPoint(startPoi);
		} else {
			gsPoint = NaviManager.getInstance().getMapController().getNaviStartPoint();
		}
		GemoPoint geEndPoint = NaviManager.getInstance().getMapController().toGemoPoint(endPoi);
		// If either endpoint fails to resolve, nothing is reloaded and no dialog is shown.
		if (gsPoint != null && null != geEndPoint) {
			RouteState.routeStart = new PoiBase(startPoi);
			RouteState.routeEnd = new PoiBase(endPoi);

			ArrayList<PoiBase> tmp = NaviManager.getInstance().getMapController().getWayPoints(false);
			// A null waypoint list clears all stored path data. Otherwise each list index i is
			// loaded into slot i.
			if (tmp == null) {
				NaviManager.getInstance().getNaviInterface().VNInterfaceDeleteAllPathData();
			} else {
				for (int i = 0; i < tmp.size(); i++) {
					PoiBase p = tmp.get(i);
					// A waypoint counts only if it is non-null with positive x and y. An invalid
					// one still loads slot i, with a null point and empty name and coordinate
					// fields, so later waypoints keep their indices.
					if (null != p && p.x > 0 && p.y > 0) {

						ParamBuilder builder = new ParamBuilder();
						builder.append("").append(RouteState.routeStart.name)
							.append(gsPoint.x).append(gsPoint.y)
							.append("").append(RouteState.routeEnd.name)
							.append(geEndPoint.x).append(geEndPoint.y);
						// The int setting under key 14 is appended when present. Otherwise an
						// empty string is appended, so the event carries the same number of fields
						// either way.
						if ( NaviManager.getInstance().getMapActivity().m_App.getIntSettings().containsKey(14) ) {
							builder.append(((Integer) NaviManager.getInstance().getMapActivity().m_App.getIntSettings().get(14)).intValue());
						} else {
							builder.append("");
						}
						builder.append("")
							.append(p.name).append(p.x).append(p.y);
						NaviManager.getInstance().sendEvent(2000200, builder);

						GemoPoint routeGempoint = NaviManager.getInstance().getMapController().toGemoPoint(p);
						NaviManager.getInstance().getNaviInterface().VNInterfaceLoadPathData(routeGempoint, i);
					}
					else
					{
						ParamBuilder builder = new ParamBuilder();
						builder.append("").append(RouteState.routeStart.name)
							.append(gsPoint.x).append(gsPoint.y)
							.append("").append(RouteState.routeEnd.name)
							.append(geEndPoint.x).append(geEndPoint.y);
						if ( NaviManager.getInstance().getMapActivity().m_App.getIntSettings().containsKey(14) ) {
							builder.append(((Integer) NaviManager.getInstance().getMapActivity().m_App.getIntSettings().get(14)).intValue());
						} else {
							builder.append("");
						}
						builder.append("")
							.append("").append("").append("");
						NaviManager.getInstance().sendEvent(2000200, builder);

						NaviManager.getInstance().getNaviInterface().VNInterfaceLoadPathData(null, i);
					}
				}
			}

			// 0x20 equals 32, so this clears that flag bit before recalculating.
			if ((NaviFlags.getFlags() & 0x20L) > 0L) {
				NaviFlags.removeFlag(32L);
			}

			NaviManager.getInstance().getMapActivity().showDialog(1281);

			// gsPoint is cleared only after its coordinates were appended to the event builders.
			// In this branch the start POI becomes the current position, and loading uses 16 with
			// that point. The other branch uses 128 with the resolved start.
			if ((NaviFlags.getFlags() & 0x10L) > 0L) {
				gsPoint.clearData();
				GemoPoint currentGempoint = NaviManager.getInstance().getMapController().getCurrentPoint();
				PoiBase currentPoi = new PoiBase("我的位置", "", currentGempoint.x, currentGempoint.y);
				NaviManager.getInstance().getMapController().setStartPoi(currentPoi);
				NaviManager.getInstance().getNaviInterface().VNInterfaceLoadInNaviData(16, currentGempoint, geEndPoint, routeMode);
			} else {
				NaviManager.getInstance().getNaviInterface().VNInterfaceLoadInNaviData(128, gsPoint, geEndPoint, routeMode);
			}
		}
	
	
		
	}
	
	
	public void setPos() {
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		// With des as 10dp, right padding is 20dp. Bottom padding is 25dp in landscape, or 70dp
		// plus the settings drawable's height in portrait. At density 3.0, des is 30, giving 60px
		// right and 75px bottom in landscape.
		float des = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
		int mapRight = 0;
		mapRight = EnaviAplication.I().getResources().getDrawable(R.drawable.ui_map_panel_mapbtnbg).getIntrinsicWidth();						
		int bottompadding;
		if(EnaviAplication.I().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		bottompadding = (int) (des * 2.5);
		else
		{	
			float height = EnaviAplication.I().getResources().getDrawable(R.drawable.ui_panel_naviingo_setting)
			       .getIntrinsicHeight();
			bottompadding = (int)(des*7+ height);
		}
		setPadding(0, 0, (int) (des * 2), bottompadding);
	
	}

	public void showMainRoad() {
		// Visibility is restored only from GONE, so an INVISIBLE panel stays hidden. mode and the
		// icon change only if the icon view was found in the inflated layout.
		if(getVisibility() == View.GONE){
			this.setVisibility(View.VISIBLE);
		}
		if (icon != null) {
			mode = 1;
			icon.setImageResource(R.drawable.map_panel_parallel_road_main);
		}
	}

	public void showSubRoad() {
		if(getVisibility() == View.GONE){
			this.setVisibility(View.VISIBLE);
		}
		if (icon != null) {
			mode = 2;
			icon.setImageResource(R.drawable.map_panel_parallel_road_sub);
		}
	}

	public void hide() {
		// Resetting mode means a later tap without a new show call plans with route mode 0.
		mode = 0;
		setVisibility(View.GONE);
	}

}
