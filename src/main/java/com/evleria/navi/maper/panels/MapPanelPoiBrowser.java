/*
 * Shows prev, list and next buttons for stepping through the POI results held by the panel
 * manager. It shows the selected POI on the map through the navigation controller. SelectSet
 * fetches the list again and resets the index before clamping the requested one, so each selection
 * works against the manager's latest list. The row hides itself when that list is null or empty,
 * and ReSet leaves it alone in navigation statuses 1 and 2 or in GPS view.
 */
package com.evleria.navi.maper.panels;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evleria.R;
import com.evleria.navi.Constant;
import com.evleria.navi.MainInfo;
import com.evleria.navi.obj.AroundPoi;
import com.evleria.navi.obj.PoiBase;

import java.util.ArrayList;

public class MapPanelPoiBrowser extends LinearLayout{
	private Button				prev = null;
	private Button				btnList = null;
	private Button				next = null;
	
	/**
	 * Raw list that may hold AroundPoi wrappers or PoiBase entries; SelectSet unwraps either kind.
	 */
	private ArrayList 			m_pois;
	private int              	m_nSize = 15;
	/**
	 * Sum of the three button drawable widths, used by SetPos to center the row.
	 */
	private int 			    m_w = 0;
	private int                 m_nIndex;
	
	public MapPanelPoiBrowser(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,    //layout
				LayoutParams.FILL_PARENT));						
		
		m_pois = MainInfo.GetInstance().getNaviControler().getMPManager().GetPOIS();
		m_nIndex = 0;
				
		prev = new Button(context);
		prev.setBackgroundResource(R.drawable.ui_panel_poibrowser_1);
		next = new Button(context);
		next.setBackgroundResource(R.drawable.ui_panel_poibrowser_3);
		btnList = new Button(context);		
		btnList.setBackgroundResource(R.drawable.ui_panel_poibrowser_2);
		btnList.setTextSize(m_nSize);
		
 		addView(prev);
		addView(btnList);	
		addView(next);
		
		// Starts hidden when there are no results; ReSet makes it visible once the manager has
		// some.
		if (m_pois == null || m_pois.size() == 0) {
			setVisibility(INVISIBLE);		
		}

		m_w += getResources().getDrawable(R.drawable.ui_panel_poibrowser_1).getIntrinsicWidth();
		m_w += getResources().getDrawable(R.drawable.ui_panel_poibrowser_2).getIntrinsicWidth();
		m_w += getResources().getDrawable(R.drawable.ui_panel_poibrowser_3).getIntrinsicWidth();
	}
	
    public void ReSet() {
    	int nState = MainInfo.GetInstance().getNaviControler().getM_iCurStatus(); 	

	// nothing to browse in navigation states 1 and 2 or in GPS view
	if(nState==1 || nState==2 || 
			MainInfo.GetInstance().getNaviControler().isMbToGpsView()) {
			return;
		} 
		else 
		{
			if(m_pois != null && m_pois.size() != 0) {
				this.setVisibility(VISIBLE);
			} 
			else 
			{
				this.setVisibility(INVISIBLE);	
			}
			
			// Re-shows the current index, which SelectSet clamps against the freshly fetched list.
			SelectSet(m_nIndex);
		}
    }
    
    void ReSetResult()
    {
    	m_nIndex = 0;
    	m_pois = MainInfo.GetInstance().getNaviControler().getMPManager().GetPOIS();
    }
    
    /**
     * Clamps the index into 0..size-1. With 10 POIs, 10 becomes 9 and -1 becomes 0, so prev on the
     * first item or next on the last re-shows the same POI.
     */
    void SelectSet(int index)
    {
    	ReSetResult();
	
    	if(m_pois != null && m_pois.size() != 0 )
        {    		
    		m_nIndex = index;
    		
    		if(m_nIndex < 0)
    			m_nIndex = 0;    		
    		else if(m_nIndex >= m_pois.size())
    			m_nIndex = m_pois.size() -1;
    		
			Object o = m_pois.get(m_nIndex);
			PoiBase poi;

		// AroundPoi entries are unwrapped and any other entry is cast straight to PoiBase, so the
		// list has to hold only these two types or the cast throws.
		if ((o instanceof AroundPoi)) {
			poi = ((AroundPoi) m_pois.get(m_nIndex)).getPoi();
		} else {
			poi = (PoiBase) m_pois.get(m_nIndex);
		}

		MainInfo.GetInstance().getNaviControler().ShowPOIForMap(poi);
         }  
		else {
			m_nIndex = 0;
		}
    }
    
    /**
     * Centers the row horizontally and places it a fixed distance above the bottom: 200 px on
     * WVGA, 120 px otherwise. For example, an 800 px tall WVGA screen gives 600 px of top padding.
     */
    void SetPos() {	
    	setGravity(Gravity.CENTER_HORIZONTAL);
    	
		DisplayMetrics dp = getResources().getDisplayMetrics();
		int dy = 0;
		if (Constant.SCR_TYPE == Constant.SCR_TYPE_WVGA)
			dy = dp.heightPixels - 200;
		else
			dy = dp.heightPixels - 120; 
				
		int dx = (dp.widthPixels - m_w)/2;	
		setPadding(dx, dy, 0, 0);	
    }

    /**
     * Reselects only when the manager's list is not equal to the held one. Repeated calls with the
     * same results therefore keep the user's current position.
     */
    public void ShowPOI() {
		ArrayList pois = MainInfo.GetInstance().getNaviControler().getMPManager().GetPOIS();
			if(pois != null && !pois.equals(m_pois)) {
				m_nIndex = 0;
				m_pois = pois;
				SelectSet(m_nIndex);	
			}
    }
    
    public void setOnClickListener(final Activity act)
    {
    	prev.setOnTouchListener(new View.OnTouchListener() {			
			public boolean onTouch(View v, MotionEvent event) {
			
					switch ( event.getAction() )
					{
					case (MotionEvent.ACTION_DOWN):
						prev.setBackgroundResource(R.drawable.ui_panel_poibrowser_1_p);
						break;
					case (MotionEvent.ACTION_MOVE):
						break;
					case (MotionEvent.ACTION_UP):
						prev.setBackgroundResource(R.drawable.ui_panel_poibrowser_1);
						SelectSet(m_nIndex-1);
						break;
					case (MotionEvent.ACTION_CANCEL):						
						break;
					}

				// Returning false lets the button's own touch handling run, which the long-click
				// listeners below depend on.
				return false;
			}
		});
    	
    	btnList.setOnTouchListener(new View.OnTouchListener() {			
			public boolean onTouch(View v, MotionEvent event) {
			
					switch ( event.getAction() )
					{
					case (MotionEvent.ACTION_DOWN):
						btnList.setBackgroundResource(R.drawable.ui_panel_poibrowser_2_p);
						break;
					case (MotionEvent.ACTION_MOVE):
						break;
					case (MotionEvent.ACTION_UP):
						btnList.setBackgroundResource(R.drawable.ui_panel_poibrowser_2);
						// dialog 265: POI list
						MainInfo.GetInstance().getNaviControler().removeDialog(DialogManager.DIALOG_RESULT_SHOW);
						MainInfo.GetInstance().getNaviControler().showDialog(DialogManager.DIALOG_RESULT_SHOW);
						break;
					case (MotionEvent.ACTION_CANCEL):						
						break;
					}

				return true;
			}
		});
    	
    	next.setOnTouchListener(new View.OnTouchListener() {			
			public boolean onTouch(View v, MotionEvent event) {
			
					switch ( event.getAction() )
					{
					case (MotionEvent.ACTION_DOWN):
						next.setBackgroundResource(R.drawable.ui_panel_poibrowser_3_p);
						break;
					case (MotionEvent.ACTION_MOVE):
						break;
					case (MotionEvent.ACTION_UP):
						next.setBackgroundResource(R.drawable.ui_panel_poibrowser_3);
						SelectSet(m_nIndex+1);
						break;
					case (MotionEvent.ACTION_CANCEL):						
						break;
					}

				return false;
			}
		});
    	// long press jumps to the first or last POI
    	prev.setOnLongClickListener(new View.OnLongClickListener() {
			
			// After a long press the UP event still steps once more, but clamping keeps the
			// selection at the first item.
			public boolean onLongClick(View v) {
				SelectSet(0);
				return true;
			}
		});
    	
    	next.setOnLongClickListener(new View.OnLongClickListener() {
			
			public boolean onLongClick(View v) {
				// m_pois is read at press time; the UP that follows asks for size, which SelectSet
				// clamps back to size-1.
				SelectSet(m_pois.size()-1);
				return true;
			}
		});
    }
    
    /**
     * Shows the row only when an Activity is given; unlike MapPanelRight, no animation is applied.
     */
    public void ShowPanel(Activity act)
    {
    	if(act!=null && getVisibility()!=View.VISIBLE) {
	    	setVisibility(View.VISIBLE);
    	}
    }
    
    public void HidePanel(Activity act)
    {
    	if(act!=null && View.INVISIBLE!=getVisibility()){
    		setVisibility(View.INVISIBLE);    		
    	}
    }
}
