/*
 * Wraps one NaviInfoViewer in a full-size vertical layout. ReSet fetches the current navigation
 * info from the MainInfo singleton, passes it to the viewer and asks for a redraw, and it does
 * nothing when no info is available.
 */
package com.evleria.navi.maper.panels;

import android.content.Context;
import android.widget.LinearLayout;

import com.evleria.navi.MainInfo;
import com.evleria.navi.pub.NaviInfo;

public class MapPanelNaviInfo extends LinearLayout
{	
	protected NaviInfoViewer m_NaviInfoViewer = null;
	
	public MapPanelNaviInfo(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,    //layout
				LayoutParams.FILL_PARENT));			

		m_NaviInfoViewer = new NaviInfoViewer(context);			
		addView(m_NaviInfoViewer);								
	}
	
    public void ReSet() {		
		NaviInfo ni = MainInfo.GetInstance().GetVNavi().VNInterfaceGetNaviInfo();
		if(ni != null)
		{
			m_NaviInfoViewer.setNaviInfo(ni);	
			
			postInvalidate();
		}
    }
}
