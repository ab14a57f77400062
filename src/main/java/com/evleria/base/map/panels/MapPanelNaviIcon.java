/*
 * Shows up to two stacked map alert icons during navigation: slot 0 for a camera or speed camera,
 * slot 1 for a danger sign, each in a fixed-size container inside a vertical inner panel.
 * updateIcons is called with each NaviInfo and, per slot, compares it with the stored iconState
 * and iconIndex to decide whether to attach or detach that slot's container. Each attach or detach
 * is mirrored into the map info's icon records through NaviManager. setPos recomputes paddings
 * from drawable sizes and the current orientation, and the constructor runs it only after
 * iconPanel exists. clearIcons detaches everything and clears the records.
 */
package com.evleria.base.map.panels;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.MapIconTable;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.NaviInfo;

public class MapPanelNaviIcon extends LinearLayout {

	Context context;
	final int maxIconCount = 2;                     //最大显示个数
	/**
	 * Per slot, 1 once updateIcons has marked the slot shown and 0 otherwise; removeIconsFrom and
	 * clearIcons reset it to 0 when they detach a container.
	 */
	int[] iconState = new int[maxIconCount];        //是否显示状态
	/**
	 * Per slot, the m_iIndex of the item whose icon is shown; it is compared with the current
	 * index so a different item taking over the slot is noticed.
	 */
	int[] iconIndex = new int[maxIconCount];        //当前模拟信息的索引号
	
	LinearLayout[] iconContainers;                  //导航图标的容器
	ImageView[] iconViews;                          //用于显示导航图标
	LinearLayout iconPanel;
	
	/**
	 * 位置数据: 图标的宽与高
	 */
	int cameraIconWidth = 0;                //电子眼图标宽度
	int headBgHeight;                       //顶部区域的高度	
	int verticalBgWidth;					//顶部区域宽度(竖屏)
	/**
	 * Both containers are sized to the camera drawable's intrinsic size and are created detached;
	 * updateIcons attaches them to iconPanel only when a slot has something to show.
	 */
	public MapPanelNaviIcon(Context context) {
		super(context);
		this.context = context;
		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.BOTTOM | Gravity.LEFT);
		
		//初始化布局信息
		int camera_icon_width = this.getResources().getDrawable(R.drawable.ui_navi_camera).getIntrinsicWidth();					
		int camera_icon_height = this.getResources().getDrawable(R.drawable.ui_navi_camera).getIntrinsicHeight();	
		
		iconContainers = new LinearLayout[maxIconCount];
		iconViews = new ImageView[maxIconCount];
		
		//第一个图标容器(电子眼、)
		iconContainers[0] = new LinearLayout(context);
		iconContainers[0].setGravity(Gravity.CENTER);
		iconContainers[0].setLayoutParams(new LayoutParams(camera_icon_width, camera_icon_height));
		
		//第二个图标容器(交通事件)
		iconContainers[1] = new LinearLayout(context);
		iconContainers[1].setGravity(Gravity.CENTER);
		iconContainers[1].setLayoutParams(new LayoutParams(camera_icon_width, camera_icon_height));
		
		//添加图标
		iconPanel = new LinearLayout(context);
		iconPanel.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		iconPanel.setOrientation(LinearLayout.VERTICAL);
		iconPanel.setGravity(Gravity.BOTTOM | Gravity.LEFT);

		/*第一个图标*/
		iconViews[0] = new ImageView(context);
		iconViews[0].setPadding(0, 0, 0, 5);
		iconContainers[0].addView(iconViews[0]);
		
		/*第二个图标*/
		iconViews[1] = new ImageView(context);
		iconViews[1].setPadding(0, 0, 0, 5);
		iconContainers[1].addView(iconViews[1]);	
		
		cameraIconWidth = this.getResources().getDrawable(R.drawable.ui_navi_camera).getIntrinsicWidth();					

		addView(iconPanel);
		//设置位置
		setPos();
	}
		
	/**
	 * 屏幕转向时设置位置
	 */
	public void setPos(){
		EnaviAplication application = EnaviAplication.getInstance();
		int bottomBgHeight = application.getResources().getDrawable(R.drawable.ui_panel_naviingo_setting).getIntrinsicHeight();
		// 10 dp converted to pixels, e.g. 20 at density 2; every offset below is a multiple of it.
		float spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, this.getResources().getDisplayMetrics());
		
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// In landscape the inner panel sits below the head background and keeps the map button
		// width plus three spacings free on its right, while the whole view starts one third
		// across the screen. Example with a 20 px spacing and a 1280 px width: left padding is
		// 1280 * 1 / 3 + 40 = 466.
		if (application.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏		
			
			float mapButtonWidth = application.getResources().getDrawable(R.drawable.ui_map_panel_mapbtnbg).getIntrinsicWidth();

			int Padding = (int) (mapButtonWidth + spacing * 3);

			headBgHeight = application.getResources().getDrawable(R.drawable.ui_panel_head_right_bg_horizontal).getIntrinsicHeight();
						
			iconPanel.setOrientation(LinearLayout.VERTICAL);
			if (iconPanel != null) {
				iconPanel.setPadding(0, (int) (headBgHeight + spacing * 2), Padding, 0);
			}
			
			setPadding((int) (displayMetrics.widthPixels * 1 / 3 + spacing * 2), 0, 0, (int) (mapButtonWidth + spacing * 0.5));			
		} 
		else {//竖屏
			
			verticalBgWidth = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_panel_head_bg_vertical).getIntrinsicWidth();
			headBgHeight = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_panel_head_bg_vertical).getIntrinsicHeight();

			iconPanel.setOrientation(LinearLayout.VERTICAL);
			if (iconPanel != null) {
				iconPanel.setPadding(0, (int) (headBgHeight + spacing * 2), (int) spacing, 0);
			}			

			// Example with a 100 px bottom background and a 20 px spacing: bottom padding is 2 *
			// 100 + 90 = 290 px.
			setPadding((int) spacing, 0, 0, (int) (bottomBgHeight * 2 + spacing * 4.5));//导航面板底部高度的2倍		
		}
	}

	/**
	 * 更新图标
	 * @param info
	 */
	public void updateIcons(NaviInfo info) {
		// A null info leaves every slot and record untouched.
		if (info == null) {
			return;
		}

		// Slot 0 is handled before slot 1. When slot 0 is added, removeIconsFrom detaches slot 1
		// and zeroes its state, so in the same pass slot 1 can be attached again after slot 0.
		for (int index = 0; index < maxIconCount; index++) {
			/*默认值*/
			boolean needAdd = false;                        //是否需要添加显示
			boolean needRemove = false;                     //是否需要移除
			GemoPoint gemoPoint = null;
			int iconIndexInt = -1;
			/*
			 * 说明:通过判断各个图标所应该的显示状态来决定是进行添加还是移除
			 * 注意:优先级
			 */
			switch (index) {
				case 0:	//电子眼、超速/定点测速、...
					// With neither camera present the slot is cleared, and removeIconRecord
					// receives -1, the same value clearIcons passes.
					if (info.m_pCamera == null && info.m_pSpeedCamera == null) {
						//清除相关状态、需要移除
						iconState[index] = 0;
						needRemove = true;
						break;
					}
					
					int testIndex = -1;
					if (info.m_pCamera != null && info.m_pCamera.m_bShowIcon) {
						testIndex = info.m_pCamera.m_iIndex;
						iconIndexInt = 1;	//电子眼
					} 
					
					// When both cameras show an icon, the speed camera's index and kind (2)
					// override the camera's, unless the camera's icon is the one already shown.
					// These are the values the removal check and removeIconRecord receive.
					if (info.m_pSpeedCamera != null && info.m_pSpeedCamera.m_bShowIcon
							&& !(testIndex != -1 && iconState[index] == 1 && iconIndex[index] == testIndex)){
			    		testIndex = info.m_pSpeedCamera.m_iIndex;
			    		iconIndexInt = 2;	//测速
			    	}	
			    	
			    	// A new icon is only picked while the slot is empty. A camera of type 1 is
			    	// checked before a speed camera of type 2, and either one also needs
			    	// m_bShowDesktop and m_bShowIcon.
			    	if (iconState[index] == 0) {
						if (info.m_pCamera != null 
								&& info.m_pCamera.m_iType == 1 
								&& info.m_pCamera.m_bShowDesktop 
								&& info.m_pCamera.m_bShowIcon) {			       
					       iconState[index] = 1;
					       iconIndex[index] = info.m_pCamera.m_iIndex;
					       iconViews[index].setImageResource(R.drawable.ui_navi_camera);
					       needAdd = true;
					       gemoPoint = info.m_pCamera.m_mPoint;
					       break;
					    }
					    
					    if (info.m_pSpeedCamera != null 
					    		&& (info.m_pSpeedCamera.m_iType == 2) 
					    		&& info.m_pSpeedCamera.m_bShowDesktop 
					    		&& info.m_pSpeedCamera.m_bShowIcon) {
					    	//获得指定的超速图标
					    	int id = MapIconTable.getSpeedLimitIcon(info.m_pSpeedCamera.m_iTypeInternal);    	
					    	// When MapIconTable has no icon (-1), the ImageView keeps its previous
					    	// drawable, yet the slot is still marked shown.
					    	if(id != -1){
					    		iconViews[index].setImageResource(id);
					    	}
					       	iconState[index] = 1;
					       	iconIndex[index] = info.m_pSpeedCamera.m_iIndex;
					       	needAdd = true;
					       	gemoPoint = info.m_pSpeedCamera.m_mPoint;
					       	break;
					    }
				    }
			    	
					// Reached when the slot was already showing or nothing qualified. If the
					// stored index no longer equals testIndex, which is -1 when no icon flag is
					// set, the slot is cleared. Example: stored 12, camera now reports 15, so the
					// old icon is removed.
					if (iconIndex[index] != testIndex && iconState[index] == 1) {
						//清除相关状态、需要移除
						iconState[index] = 0;
						needRemove = true;
					}
					break;
				
				case 1: //标志事件图标
					// Slot 1 follows the same pattern with m_pDangerIcon, requiring type 3 and
					// taking its drawable from MapIconTable.getTrafficSignIcon.
					if (info.m_pDangerIcon == null) {
						//清除相关状态、需要移除
						iconState[index] = 0;
						needRemove = true;
						break;
					}
					
					testIndex = -1;
					if (info.m_pDangerIcon != null && info.m_pDangerIcon.m_bShowIcon) {
			    		testIndex = info.m_pDangerIcon.m_iIndex;
			    	}
			    	
			    	if (iconState[index] == 0) {
					    if (info.m_pDangerIcon != null && info.m_pDangerIcon.m_iType == 3 && info.m_pDangerIcon.m_bShowDesktop
					        && info.m_pDangerIcon.m_bShowIcon) {			       
					       iconState[index] = 1;
					       iconIndex[index] = info.m_pDangerIcon.m_iIndex;		    		
					       //获取特定的交通标志
					       int id = MapIconTable.getTrafficSignIcon(info.m_pDangerIcon.m_iTypeInternal);
					       if(id != -1){
					    	   iconViews[index].setImageResource(id);
					       }
					       needAdd = true;
					       gemoPoint = info.m_pDangerIcon.m_mPoint;
					       iconIndexInt = 3;	//危险标志
					       break;
					    }
				    }

					if (iconIndex[index] != testIndex && iconState[index] == 1) {
						//清除相关状态、需要移除
						iconState[index] = 0;
						needRemove = true;
						// Kind 3 makes removeIconRecord drop the danger sign record.
						iconIndexInt = 3;
					}
					break;
				default:
					break;
			}
			
			/*
			 * 添加操作
			 */
			if (needAdd && !needRemove) {
				//添加到面板之前先移除
				if (iconContainers[index].getParent() != null) {
					// Android rejects adding a view that already has a parent, so the container is
					// detached before it is added again.
					iconPanel.removeView(iconContainers[index]);
				}

				// maxIconCount - index detaches only later slots: 2 for slot 0 detaches slot 1,
				// and 1 for slot 1 detaches nothing. This keeps slot 0 ahead of slot 1 in the
				// panel.
				removeIconsFrom(maxIconCount - index);
				
				iconPanel.addView(iconContainers[index]);
				
				//添加备份记录
				NaviManager.getInstance().getMapInfo().addIconRecord(iconIndexInt, gemoPoint);
			}
			else if (needRemove && !needAdd && iconContainers[index].getParent() != null) {
				//查找这个视图，并进行移除
				iconPanel.removeView(iconContainers[index]);
				//移除备份记录
				NaviManager.getInstance().getMapInfo().removeIconRecord(iconIndexInt);
			}
		}	
	}

	/**
	 * 移除从indexint(包括indexint）开始的iconcontainer
	 * @param indexInt
	 * **/
	public void removeIconsFrom(int indexInt) {
		// Accepts 0 to maxIconCount; any other value does nothing.
		if (indexInt > maxIconCount || indexInt < 0) {
			return;
		}
	
		// Runs from the last slot down while index > maxIconCount - indexInt. So an argument of 2
		// detaches slot 1 only, 1 or 0 detaches nothing, and slot 0 is never detached here.
		for (int index = maxIconCount - 1; index > maxIconCount - indexInt; index--) {
			if (iconContainers[index] != null && iconContainers[index].getParent() != null) {
				iconPanel.removeView(iconContainers[index]);
				iconState[index] = 0;
			}
		}
	}
	
	/**
	 * Detaches every attached container and zeroes its state, leaving iconIndex unchanged.
	 */
	public void clearIcons() {
		for (int index = 0; index < maxIconCount; index++) {
			if (iconContainers[index] != null && iconContainers[index].getParent() != null) {
				iconPanel.removeView(iconContainers[index]);
				iconState[index] = 0;
			}
		}
		/*清除备份记录*/
		NaviManager.getInstance().getMapInfo().removeIconRecord(-1);
	}
	
}
