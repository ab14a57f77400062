/*
 * Full-screen overlay for stepping through route points. It holds a direction arrow and a row of
 * three buttons (previous, list, next), centred near the bottom of the screen. The point list
 * m_pois comes from ShowPOI, which reads it from the MP manager, or from ReSetResult, which builds
 * it from the engine's route info. SelectSet clamps the chosen index, resets the map zoom and
 * updates the arrow and the map's navigation text for that point. The list button and the back key
 * open dialog 300 for the current index, and isShowArrow and m_bStatus, with the controller's
 * show-dialog flag, decide what the back key does next.
 */
package com.evleria.navi.maper.panels;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evleria.R;
import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.MainInfo;
import com.evleria.navi.RoutePoiBase;
import com.evleria.navi.pub.NaviRoute;
import com.evleria.navi.pub.NaviRouteInfo;
import com.evleria.navi.obj.PoiBase;

import java.util.ArrayList;

public class MapRBBrowser extends FrameLayout{
	private Button btnList = null;
	private Button prev,next;
	private LinearLayout m_layout = null;
	/**
	 * Sum of the intrinsic widths of the three button backgrounds; SetPos uses it to centre the
	 * row horizontally.
	 */
	private int m_w = 0;
	/**
	 * Kept within 0 to m_pois.size()-1 by SelectSet, and reset to 0 when the list is empty.
	 */
	private int m_nIndex; //当前所选位置
	private int m_nSize = 15;
	private NaviRouteInfo naviInfo = null;
	public ArrayList<RoutePoiBase> m_pois;
	private MapCoordinate coordinate[] = null;
	private int hort[] = null;
	private MapAddArrow arrow;
	/**
	 * Copied from the controller's show-dialog flag in each SelectSet; when true and no dialog is
	 * showing, the back key reopens dialog 300 instead of leaving the mode.
	 */
	private boolean isShowArrow = false;
	/**
	 * Set whenever this panel opens dialog 300; a back press that takes the last branch of
	 * onKeyDown clears it, so the following back press can take the exit branch.
	 */
	boolean m_bStatus = false;
	public MapRBBrowser(Context context) {
		super(context);
		m_w += getResources().getDrawable(R.drawable.ui_panel_poibrowser_1).getIntrinsicWidth();
		m_w += getResources().getDrawable(R.drawable.ui_panel_poibrowser_2).getIntrinsicWidth();
		m_w += getResources().getDrawable(R.drawable.ui_panel_poibrowser_3).getIntrinsicWidth();
		this.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		m_layout = new LinearLayout(context);
		m_layout.setOrientation(LinearLayout.HORIZONTAL);
		m_nIndex = 0;
		
		prev = new Button(context);
		prev.setBackgroundResource(R.drawable.ui_panel_poibrowser_1);
		next= new Button(context);
		next.setBackgroundResource(R.drawable.ui_panel_poibrowser_3);
		btnList=new Button(context);
		btnList.setBackgroundResource(R.drawable.ui_panel_poibrowser_2);
		// The arrow is added before the button row, so the FrameLayout draws the buttons over it.
		arrow = new MapAddArrow(context);
		arrow.setLonLat(null);
		addView(arrow);
		m_layout.addView(prev);
		m_layout.addView(btnList);
		m_layout.addView(next);
		SetPos();
		addView(m_layout);
		// m_pois has not been assigned yet during construction, so the panel starts invisible.
		if(m_pois==null||m_pois.size()==0)this.setVisibility(View.INVISIBLE);
	}
	public void ReSet(){
		MainInfo.GetInstance().getNaviControler().getMPManager();
		if(m_pois==null||m_pois.size()==0){
			this.setVisibility(View.INVISIBLE);
		}else{
			this.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Rebuilds m_pois with one entry per non-null route segment: segment i's end point, plus the
	 * end point of segment i+1 as a second point (null for the last segment or a null successor).
	 * With 3 segments, i=0 and i=1 get a second point and i=2 does not.
	 */
	void ReSetResult()
	{
		m_nIndex = 0;
		m_pois = new ArrayList<RoutePoiBase>();
		NaviRouteInfo m_RouteInfo = MainInfo.GetInstance()
				.GetVNavi().VNInterfaceGetNaviRouteInfo();
		if (m_RouteInfo == null)
		{
			// m_pois is already a new empty list here, so the panel sees no points.
			return;
		}
		for (int i = 0; i < m_RouteInfo.m_nRouteNum; ++i)
		{
			NaviRoute m_pNaviRoute = m_RouteInfo.m_pNaviRoute[i];
			PoiBase poi_dest = null;
			if (i+1 < m_RouteInfo.m_nRouteNum)
			{
				NaviRoute m_dNaviRoute = m_RouteInfo.m_pNaviRoute[i+1];
				if (m_dNaviRoute != null)
				{
					poi_dest = new PoiBase(m_dNaviRoute.m_paeRouteName,"",
							m_dNaviRoute.m_corEndPoint.x,m_dNaviRoute.m_corEndPoint.y);
				}
			}
			
			if (m_pNaviRoute != null)
			{
				int dist = m_pNaviRoute.m_nRouteDist;
				m_pois.add(new RoutePoiBase(dist, m_pNaviRoute.m_nRouteDir,
						new PoiBase(m_pNaviRoute.m_paeRouteName,"",
								m_pNaviRoute.m_corEndPoint.x,m_pNaviRoute.m_corEndPoint.y),poi_dest,m_pNaviRoute.m_nSoundPlayer));
			}
		}
	}
	/**
	 * Clamps the requested index into the list: with 5 points, -1 becomes 0 and 7 becomes 4.
	 */
	void SelectSet(int index){
		if(m_pois==null||m_pois.size()==0){
			m_nIndex=0;
			return;
		}
		if(MainInfo.GetInstance().GetMap().getZoom()!=0){
			MainInfo.GetInstance().GetMap().setZoom(0);
			MainInfo.GetInstance().GetMap().refresh();
		}
		m_nIndex=index;
		if(m_nIndex<0)m_nIndex=0;
		else if(m_nIndex>=m_pois.size())
			m_nIndex=m_pois.size()-1;
		
		if(MainInfo.GetInstance().getNaviControler().getShowDialog()){
			isShowArrow = true;
		} else{
			isShowArrow = false;
		}
		naviInfo = MainInfo.GetInstance().GetVNavi().VNInterfaceGetNaviRouteInfo();
		if(naviInfo!=null){
			// Arrow coordinates are fetched only for intermediate segments; the first and last
			// segments clear the arrow, and an index past the last segment leaves it as it was.
			if(m_nIndex>0&&m_nIndex<naviInfo.m_nRouteNum-1){
				coordinate = MainInfo.GetInstance().GetVNavi()
							.VNInterfaceGetNaviArraw(naviInfo.m_pNaviRoute[m_nIndex].m_nRouteId,
									naviInfo.m_pNaviRoute[m_nIndex].m_nRouteId_portreeve);
				arrow.setLonLat(coordinate);
			}
			else if(m_nIndex == 0||m_nIndex==naviInfo.m_nRouteNum-1){
				arrow.setLonLat(null);
			}
			MainInfo.GetInstance().GetMapAddons().NaviTextMove(m_nIndex);
			MainInfo.GetInstance().getNaviControler().setShowDialog(false);
			// The map info view is hidden only for points strictly between the first and the last.
			if(m_nIndex>0&&m_nIndex<m_pois.size()-1){
				MainInfo.GetInstance().getNaviControler().getMPManager().getM_MapInfo().setVisibility(View.INVISIBLE);
			}
		}
		
	}
	void SetPos()
	{
		DisplayMetrics dp = this.getResources().getDisplayMetrics();
		// The row's top edge sits 200 px above the bottom of the screen; for example, a 480 px
		// wide screen with m_w of 300 gives a left padding of 90.
		int top = dp.heightPixels - 200;
		int left = (dp.widthPixels-m_w)/2;
		m_layout.setPadding(left, top, 0, 0);
	}
	public void ShowPOI(){
		ArrayList<RoutePoiBase> pois=MainInfo.GetInstance().getNaviControler().getMPManager().GetRBPOIS();
		if(pois!=null){
			// ArrayList.equals compares element by element, so an equal list keeps the current
			// selection. A null list changes nothing.
			if(pois.equals(m_pois))return;
			m_nIndex=0;
			m_pois=pois;
			SelectSet(m_nIndex);
		}
	}
	public void setOnClickListener(Activity act){
		prev.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					prev.setBackgroundResource(R.drawable.ui_panel_poibrowser_1_p);
					MainInfo.GetInstance().Vibrate(20);
					break;
				case MotionEvent.ACTION_UP:
					prev.setBackgroundResource(R.drawable.ui_panel_poibrowser_1);
					
					// Steps back one point on release; SelectSet clamps the result at 0.
					SelectSet(m_nIndex-1);
					break;
				}
				return true;
			}
		});
		btnList.setOnTouchListener(new OnTouchListener() {		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnList.setBackgroundResource(R.drawable.ui_panel_poibrowser_2_p);
					MainInfo.GetInstance().Vibrate(20);
					break;
				case MotionEvent.ACTION_UP:
					btnList.setBackgroundResource(R.drawable.ui_panel_poibrowser_2);
					MainInfo.GetInstance().getNaviControler().removeDialog(300);
					// The current index is published through DialogManager.m_nIndex before dialog
					// 300 is removed and shown again.
					DialogManager.m_nIndex = m_nIndex;
					isShowArrow = false;
					m_bStatus = true;
					MainInfo.GetInstance().getNaviControler().setShowDialog(true);
					MainInfo.GetInstance().getNaviControler().showDialog(300);
					break;

				default:
					break;
				}
				return true;
			}
		});
		next.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					next.setBackgroundResource(R.drawable.ui_panel_poibrowser_3_p);
					MainInfo.GetInstance().Vibrate(20);
					break;
				case MotionEvent.ACTION_UP:
					next.setBackgroundResource(R.drawable.ui_panel_poibrowser_3);
					SelectSet(m_nIndex+1);
					break;
				}
				return true;
			}
		});
		prev.setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				SelectSet(0);
				return true;
			}
		});
		next.setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				SelectSet(m_pois.size()-1);
				return true;
			}
		});
	}
	
	public void ShowPanel(Activity act)
	{
		if(act==null||this.getVisibility()==View.VISIBLE) return;
		this.setVisibility(View.VISIBLE);
	}
	
	public void HidePanel(Activity act)
	{
		if(act==null||this.getVisibility()!=View.VISIBLE)return;
		this.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			if(!MainInfo.GetInstance().getNaviControler().getShowDialog() && !isShowArrow && !m_bStatus){
				MainInfo.GetInstance().GetMapAddons().ClearNaviText();
				MainInfo.GetInstance().getNaviControler().onModeChange(-1, 3);
				int nState=MainInfo.GetInstance().getNaviControler().getMPManager().GetState();
				// Clears bit 0x1000 of the MP manager state when it is set; subtraction equals
				// clearing here, e.g. 0x1003 becomes 0x0003.
				if((nState&0x1000)>0)
				{
					MainInfo.GetInstance().getNaviControler().getMPManager().exChangeState(nState-0x1000);
				}
				MainInfo.GetInstance().getNaviControler().getMPManager().ReSet();
				return true;
			} else if(!MainInfo.GetInstance().getNaviControler().getShowDialog() && isShowArrow) {
				MainInfo.GetInstance().getNaviControler().removeDialog(300);
				DialogManager.m_nIndex = m_nIndex;
				isShowArrow = false;
				m_bStatus = true;
				MainInfo.GetInstance().getNaviControler().setShowDialog(true);
				MainInfo.GetInstance().getNaviControler().showDialog(300);
				return true;
			} else {
				m_bStatus = false;
			}
		}
		// Other keys, and back presses in the last branch, return false and so are passed on.
		return false;
	}
}
