/*
 * Builds a list of route waypoints for the transit or walking plan passed in the intent, shows
 * each one with an icon, and on a tap hands the whole plan to the map screen. createList fills
 * m_busPois, the icon list and the segment counters once, during onCreate. onListItemClick later
 * pushes those same values into the shared map add-ons before starting NaviControler, so a tap
 * relies on createList having finished.
 */
package com.evleria.navi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.evleria.R;
import com.evleria.navi.maper.NaviControler;
import com.evleria.navi.obj.BusDetailObj;
import com.evleria.navi.obj.BusPoi;
import com.evleria.navi.obj.PoiBase;

import java.util.ArrayList;

/**
 * @Description: 路线列表视图
 */
public class BusRouteTextActivity extends NavitoListActivity {
	// 图标
	public final int  ICON_BUS_START = R.drawable.icon_start;
	public final int  ICON_BUS_END   = R.drawable.icon_end;
	public final int  ICON_BUS_WALK  = R.drawable.icon_walk;
	public final int  ICON_BUS_BUS   = R.drawable.icon_bus;
	public final int  ICON_BUS_SUBWAY= R.drawable.icon_subway;
	public final int  ICON_BUS_SHIP  = R.drawable.icon_ship;
	private Context m_oContext = null;
	private ArrayList<BusDetailObj> m_list = null;
	/**
	 * Waypoints in display order; index i matches list row i and the position sent to the map
	 * screen.
	 */
	private BusPoi[] m_busPois = null;
	/**
	 * Adds two for each non-walking segment and nothing for walking ones; it goes to AddBusObj
	 * together with m_lineCount, which counts every segment.
	 */
	private int m_pointCount = 0;
	private int m_lineCount = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_oContext = this;
		
		setContentView(R.layout.uisinglelist);
		createList();
	}

	private void createList() {

		ArrayList<Integer> iconId = new ArrayList<Integer>();
		// In transit mode this array holds one description per waypoint after the start point;
		// without it nothing is built and the list never gets an adapter.
		String RDString[] = getIntent().getStringArrayExtra("bus_RDString");
		if(!Constant.isWalk&&RDString==null)
		{
			return;
		}
		int count = 0;
		m_list = (ArrayList<BusDetailObj>) getIntent().getSerializableExtra("bus_detailobj_list");
		int size = m_list.size();
        PoiBase poiStart = MainInfo.GetInstance().GetMapAddons().GetStartPoint();
        PoiBase poiEnd = MainInfo.GetInstance().GetMapAddons().GetEndPoint();
        // Walk mode lays out the start, then one entry per segment at its start coordinates, then
        // the end, so the array has size + 2 slots.
        if (Constant.isWalk) {
        	m_busPois = new BusPoi[size + 2];
        	m_busPois[0] = new BusPoi(poiStart.x, poiStart.y, poiStart.name);
        	iconId.add(0, ICON_BUS_START);
        }else{
        	// Transit mode needs RDString.length == 2 * size + 1. Slot 1 repeats the start with
        	// RDString[0], each segment fills two slots (boarding at SX,SY and leaving at DX,DY),
        	// and the end lands at 2 * size + 2. For size 2 that is 5 strings and 7 slots.
        	m_busPois = new BusPoi[RDString.length + 2];
        	m_busPois[0] = new BusPoi(poiStart.x, poiStart.y, poiStart.name);
        	iconId.add(0, ICON_BUS_START);
        	m_busPois[1] = new BusPoi(poiStart.x, poiStart.y, RDString[0].toString());
        	iconId.add(1, ICON_BUS_WALK);
		}	
        count=1;
        for (int i = 0; i < size; i++) {
        	m_lineCount++;
			if(m_list.get(i).RT==1)//walk
			{
				
			}
			else{
				m_pointCount += 2;
			}
			
			
			if (Constant.isWalk) {
				m_busPois[count] = new BusPoi(m_list.get(i).SX, m_list.get(i).SY,
						m_list.get(i).RD);
				// The index passed to iconId.add always equals the list's current size here, so it
				// appends and stays aligned with m_busPois.
				iconId.add(count, getBusIconId(i));
				count++;
			}else{
				
				m_busPois[count+1] = new BusPoi(m_list.get(i).SX, m_list.get(i).SY, RDString[count]);
				iconId.add(count+1, getBusIconId(i));
				count++;
				
				m_busPois[count+1] = new BusPoi(m_list.get(i).DX, m_list.get(i).DY ,RDString[count]);
				iconId.add(count+1, ICON_BUS_WALK);
				count++;
			}
			
			
		}
		// After the loop count is size + 1 in walk mode and 2 * size + 1 in transit mode, which
		// puts the end point in the last slot.
		if (Constant.isWalk) {
			m_busPois[count] = new BusPoi(poiEnd.x, poiEnd.y, poiEnd.name);
			iconId.add(count, ICON_BUS_END);
		}else{
			m_busPois[count+1] = new BusPoi(poiEnd.x, poiEnd.y, poiEnd.name);
			iconId.add(count+1, ICON_BUS_END);
		}
		
		SelectItemArrayAdapter adapter = new SelectItemArrayAdapter(this);
		for (int i = 0; i < m_busPois.length; i++) {
			adapter.addItem(new SelectItem(getResources().getDrawable(
					iconId.get(i)), m_busPois[i].desc,null ,false));
		}
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent();
		intent.setClass(this, NaviControler.class);
		intent.putExtra("setupcode", 20);
		intent.putExtra("busPois_position", position);
		// Old lines and user data are cleared before the new plan is added, so the map shows only
		// this route; refresh comes after both setters.
		MainInfo.GetInstance().GetMap().clearLines();
		MainInfo.GetInstance().GetMap().releaseUserData();
		
		MainInfo.GetInstance().GetMapAddons().AddBusObj(m_list, m_pointCount,m_lineCount);
		MainInfo.GetInstance().GetMapAddons().SetBusPois(m_busPois);
		MainInfo.GetInstance().GetMap().refresh();
		startActivity(intent);
		
	}
    
    private int getBusIconId(int index) {
		if (index < 0 || index >= m_busPois.length) {
			return ICON_BUS_BUS;
		}
		// RT codes 1 to 4 pick the walk, bus, subway and ship icons; any other value falls back to
		// the bus icon.
		switch (m_list.get(index).RT) {
		case 1:
			return ICON_BUS_WALK;
		case 2:
			return ICON_BUS_BUS;
		case 3:
			return ICON_BUS_SUBWAY;
		case 4:
			return ICON_BUS_SHIP;
		}
		return ICON_BUS_BUS;
	}

}
