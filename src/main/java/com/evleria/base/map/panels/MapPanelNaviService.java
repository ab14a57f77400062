/*
 * Shows up to two service area rows taken from the navigation engine's NaviInfo. The constructor
 * inflates the row layout, and bindViews hides both rows, binds their texts and applies
 * updatePadding. updateServices later reads a fresh NaviInfo and shows each present row with its
 * name and destination text. updatePadding places the view below the head area and the compass for
 * the current orientation.
 */
package com.evleria.base.map.panels;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.navi.pub.NaviInfo;
import com.evleria.navi.pub.ServiceArea;

public class MapPanelNaviService extends LinearLayout {
	
	Context context = null;
	//服务区的布局	
	private LinearLayout service1Layout = null;
	private LinearLayout service2Layout = null;
	
	private TextView service1Dest = null;				
	private TextView service2Dest = null;

	//服务区名字	
	private TextView service1Name = null;				
	private TextView service2Name = null;
	
	public MapPanelNaviService(Context context) {
		super(context);
		this.context = context;
		
		LinearLayout inflateLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ui_navi_service, null);
		
		bindViews(inflateLayout);
		addView(inflateLayout);
	}
	
	/**
	 * 绑定界面元素
	 * 
	 * @param view根布局
	 */
	private void bindViews(View view){
		
		//service
		service1Layout = (LinearLayout) view.findViewById(R.id.service1);
		// Both rows stay hidden until updateServices fills them.
		service1Layout.setVisibility(View.GONE);
		
		service2Layout = (LinearLayout) view.findViewById(R.id.service2);		
		service2Layout.setVisibility(View.GONE);
		
		service1Dest = (TextView) view.findViewById(R.id.service1_dest);
		service1Name = (TextView) view.findViewById(R.id.service1_name);
		service2Dest = (TextView) view.findViewById(R.id.service2_dest);
		service2Name = (TextView) view.findViewById(R.id.service2_name);
		
		updatePadding();
	}
	
	public void updateServices() {
		
		NaviInfo info = NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviInfo();
		if(info != null) {
			
			// A length of 1 hides the second row and 0 hides both; larger lengths leave visibility
			// to the loop.
			if(info.m_bServiceLen == 1) {
				service2Layout.setVisibility(View.GONE);
			} else if(info.m_bServiceLen == 0) {
				service1Layout.setVisibility(View.GONE);
				service2Layout.setVisibility(View.GONE);
			}
			
			// Entries past index 1 are read but shown nowhere, and a null entry hides its own row.
			for(int j = 0; j < info.m_bServiceLen; j ++) {
				ServiceArea service = info.m_bServiceArea[j];
				
				if(service == null) {
					if(j == 0) {
						service1Layout.setVisibility(View.GONE);
					} else if(j == 1){
						service2Layout.setVisibility(View.GONE);
					}
					continue;
				}
				
				if(j == 0) {
					service1Layout.setVisibility(View.VISIBLE);
					
					// Names and destinations all get the width of one fixed six-character string
					// measured with service1Name's paint. The second row reuses that measurement,
					// so both rows line up.
					float fw = service1Name.getPaint().measureText("计算屏幕宽度");					
					service1Name.setText(truncateName(service.mServiceName,5));
					service1Name.setWidth((int)fw);
					
					service1Dest.setWidth((int)fw);
					service1Dest.setText(service.mServiceDest);
				} else if(j == 1) {
					service2Layout.setVisibility(View.VISIBLE);
					float fw = service1Name.getPaint().measureText("计算屏幕宽度");	
					service2Name.setText(truncateName(service.mServiceName,5));
					service2Name.setWidth((int)fw);
					
					service2Dest.setWidth((int)fw);	
					service2Dest.setText(service.mServiceDest);
				}
			}
		}
	}
	
	/**
	 * Returns the name unchanged; length has no effect.
	 */
	public String truncateName(String name,int length)
	{
		return name;
	}
	
	public void updatePadding() {				
		
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		float spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, this.getResources().getDisplayMetrics());
		// Portrait left padding is half a spacing, e.g. 10 px when 10 dp is 20 px.
		int shiDaoQuPaddingLeft = (int) spacing / 2;
		int compassBgWidth = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_compass).getIntrinsicHeight();		//指南针高度

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {			
			// Example with a 20 px spacing and a 1280 px width: 1280 * 1 / 3 + 30 = 456. The top
			// padding is the compass drawable's intrinsic height plus three spacings.
			shiDaoQuPaddingLeft = (int) (displayMetrics.widthPixels * 1 / 3 + spacing * 3 / 2);
			int headBgWidth = (int) (spacing * 2);																				//头部区域宽度	
			int marginWidth = (int) spacing;																					//间隔的宽度		
			setPadding(shiDaoQuPaddingLeft, compassBgWidth + headBgWidth + marginWidth, 0, 0);			
		} 
		else {
			// In portrait the top padding is the compass height, plus the horizontal head
			// background height and five spacings, plus one more spacing.
			int allBgWidth = (int) (this.getResources().getDrawable(R.drawable.ui_panel_head_bg_horizontal).getIntrinsicHeight() + spacing * 5);	//顶部区域高度
			int marginWidth = (int) spacing;																					//间隔的宽度
			setPadding(shiDaoQuPaddingLeft, compassBgWidth + allBgWidth + marginWidth, 0, 0);
		}
	}

}
