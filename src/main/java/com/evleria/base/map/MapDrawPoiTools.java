/*
 * Draws POI lists as icon overlays on a HelloMap and keeps their overlay handles in
 * m_nPointPOIList, indexed like m_Pois, with -1 marking a slot that has no overlay. AddPOIList
 * removes the previous overlays and redraws the whole list, setResAddPoint redraws one index,
 * AddPoiListSuper appends one extra marker, and ClearPOIList removes everything. Icons come from
 * getDrawable according to MapData's current list type. getDrawable also sets m_isConstant, which
 * setResAddPoint reads to decide between a new numbered icon and the last drawable.
 */
package com.evleria.base.map;

import android.graphics.drawable.Drawable;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.maplet.HelloMap;
import com.evleria.pubobj.PoiBase;

import java.util.ArrayList;
import java.util.Arrays;

public class MapDrawPoiTools {
	// <!--Poi绘制参数-->
	private HelloMap m_Map = null;// 地图实例
	private MapData m_MapData = null;//地图数据
	private ArrayList<PoiBase> m_Pois; // poi列表
	// 点集的句柄
	private int[] m_nPointPOIList = null;
	/**
	 * Never changed from 0, and passed to every marker added.
	 */
	private int m_iconHeight = 0;
	private Drawable m_Drawable;
	/**
	 * False only after getDrawable handled list type 0, whose icons carry a per-item number.
	 */
	private boolean m_isConstant = true;


	public MapDrawPoiTools(HelloMap mMap,MapData mMapData) {
		m_Map = mMap;
		m_MapData= mMapData;
	}
 
	public void AddPOIList(ArrayList<PoiBase> pois,int LastIndex,int type ){
		// A null or empty list returns at once and leaves the markers already drawn untouched.
		if(pois==null||(pois!=null&&pois.size()==0)){
			return ;
		}							
		if (m_nPointPOIList != null) {
			for (int h : m_nPointPOIList) {
				if (h != -1) {
					m_Map.removeOverlay(h);
				}
			}
		}
		m_Pois = pois;
		m_nPointPOIList = new int[m_Pois.size()];	
		// Every slot starts at -1; skipped or null entries keep it.
		Arrays.fill(m_nPointPOIList, -1);
		for (int i = 0; i < m_Pois.size(); i++) {
			// LastIndex is skipped here and added after all the others; -1 means no item is
			// singled out, while a value at or beyond the list size fails in the get below.
			if(i==LastIndex){
				continue;
			}
			PoiBase poi = m_Pois.get(i);		
			if (poi != null) {		
				if (-1 != m_nPointPOIList[i]) {
					m_Map.removeOverlay(m_nPointPOIList[i]);
				}
				m_Drawable = getDrawable(i,type);
				// 如果数据成功了,就画点图
				m_nPointPOIList[i] = m_Map.addPoiIconMarker(poi.id, poi.x, poi.y, poi.name, m_Drawable, m_iconHeight, -1, -1);
			} else {
				m_nPointPOIList[i] = -1;
			}
		}
		//LastIndex对应的poi点最后绘制
		if(LastIndex>=0){
			PoiBase poi = m_Pois.get(LastIndex);
			m_Drawable=getDrawable(LastIndex,type);
			m_nPointPOIList[LastIndex] = m_Map.addPoiIconMarker(poi.id, poi.x, poi.y, poi.name, m_Drawable, m_iconHeight, -1, -1);  
		}
	}
	
	public void setResAddPoint(int index){
	    if(!(m_Pois ==null||m_nPointPOIList==null||index>=m_nPointPOIList.length)){
	            // Calls made before any list is drawn, or with an index past the end, are ignored.
	            m_Map.removeOverlay(m_nPointPOIList[index]);//remove  index下的图标
	            // Numbered mode gets a new icon showing index+1, e.g. index 2 shows "3"; other
	            // types reuse the drawable from the last getDrawable call.
	            if(!m_isConstant){
	                  m_Drawable= new MapPoiDrawable(NaviManager.getInstance().getContext() , index+1);//设置index下的图标
	            }	
				PoiBase poi = m_Pois.get(index);
				m_nPointPOIList [index]= m_Map.addPoiIconMarker(poi.id, poi.x, poi.y, poi.name, m_Drawable, m_iconHeight, -1, -1);//add index下的poi图标
	    }
	}
	
	//按poi列表类型获得图标
	private Drawable getDrawable(int i,int type){
        // Types 1 and 3 give the collection icon, 2, 4 and 5 the history icon, 6 history for type
        // 1002 and the plain POI icon otherwise, 0 a numbered icon (i+1), and any other type null.
        Drawable dra =null;
		if((m_MapData.getPoiListType()==2)){
        	m_isConstant=true;
     	   dra = NaviManager.getInstance().getContext().getResources().getDrawable(R.drawable.ui_map_poi_add_history);
     	   // Bounds put the icon's bottom center at the anchor, e.g. a 40x60 image gets (-20, -60,
     	   // 20, 0).
     	   dra.setBounds(-dra.getIntrinsicWidth() / 2, -dra.getIntrinsicHeight(), dra.getIntrinsicWidth() / 2, 0);
		}
        else if((m_MapData.getPoiListType()==1)){
        	m_isConstant=true;
        	dra =NaviManager.getInstance().getContext().getResources().getDrawable(R.drawable.ui_map_poi_collection);			
			dra.setBounds(-dra.getIntrinsicWidth() / 2, -dra.getIntrinsicHeight(),dra.getIntrinsicWidth()/ 2, 0);
		}
		else if((m_MapData.getPoiListType())==3){
			m_isConstant=true;
			dra =NaviManager.getInstance().getContext().getResources()
			.getDrawable(R.drawable.ui_map_poi_collection);
			dra.setBounds(-dra.getIntrinsicWidth() / 2, -dra.getIntrinsicHeight(),
					dra.getIntrinsicWidth() / 2, 0);
		}
		else if((m_MapData.getPoiListType())==4){
			m_isConstant=true;
			dra =NaviManager.getInstance().getContext().getResources()
			.getDrawable(R.drawable.ui_map_poi_add_history);
			dra.setBounds(-dra.getIntrinsicWidth() / 2, -dra.getIntrinsicHeight(),
					dra.getIntrinsicWidth() / 2, 0);
		}
		else if((m_MapData.getPoiListType())==5){
			m_isConstant=true;
			dra =NaviManager.getInstance().getContext().getResources()
			.getDrawable(R.drawable.ui_map_poi_add_history);
			dra.setBounds(-dra.getIntrinsicWidth() / 2, -dra.getIntrinsicHeight(),
					dra.getIntrinsicWidth() / 2, 0);
		}
		else if((m_MapData.getPoiListType())==6){
			m_isConstant=true;
			if(type==1002){
				dra =NaviManager.getInstance().getContext().getResources().getDrawable(R.drawable.ui_map_poi_add_history);
			}else{
				dra =NaviManager.getInstance().getContext().getResources().getDrawable(R.drawable.ui_map_poi);
			}

			dra.setBounds(-dra.getIntrinsicWidth() / 2, -dra.getIntrinsicHeight(),
					dra.getIntrinsicWidth() / 2, 0);
		}
        else if((m_MapData.getPoiListType()==0)){
        	m_isConstant=false;
        	dra = new MapPoiDrawable(NaviManager.getInstance().getContext(), i + 1);
        }
		return dra;
	}
	
	/**
	 * 添加巨型POI点到poi点列表
	 * @param poi
	 */
	public void AddPoiListSuper(PoiBase poi){
        if(poi!=null){
				// Starting from null gives one -1 slot that the copy grows to two, so the first
				// extra marker lands at index 1.
				if(m_nPointPOIList==null){
					m_nPointPOIList=new int[1];
					m_nPointPOIList[0] = -1;
				}
				int[] poilist_temp = new int[m_nPointPOIList.length];
				System.arraycopy(m_nPointPOIList, 0, poilist_temp, 0, m_nPointPOIList.length);
				// The array is copied into one a slot longer; m_Pois itself is not extended.
				m_nPointPOIList = new int[poilist_temp.length+1];
				System.arraycopy(poilist_temp, 0, m_nPointPOIList, 0, poilist_temp.length);
				m_nPointPOIList[m_nPointPOIList.length-1] = -1;
				HelloMap m_Map= NaviManager.getInstance().getMap();
				if (-1 != m_nPointPOIList[m_nPointPOIList.length-1]) {
					m_Map.removeOverlay(m_nPointPOIList[m_nPointPOIList.length-1]);
				}
				// Index 0 with type 0, so the icon follows the current list type, and in numbered
				// mode it reads "1".
				Drawable dra =getDrawable(0,0);
				m_nPointPOIList[m_nPointPOIList.length-1] = m_Map.addPoiIconMarker(poi.id, poi.x, poi.y, poi.name, dra, m_iconHeight, -1, -1);			
			}

	}
	
	/**
	 * 点类,清空ＰＯＩ点列表
	 */
	public void ClearPOIList() {
		if (m_nPointPOIList != null) {
			for (int i = 0; i < m_nPointPOIList.length; i++) {
				if (m_nPointPOIList[i] != -1) {
					NaviManager.getInstance().getMap().removeOverlay(m_nPointPOIList[i]);
					m_nPointPOIList[i] = -1;
				}
			}
		}
		// The map is redrawn after the removals; m_Pois is kept, while the handle array is dropped
		// so the next add starts from scratch.
		NaviManager.getInstance().getMap().refresh();//删除后，重绘
		m_nPointPOIList = null;
	}


}
