/*
 * Shows the bus transfer plans between a start and an end point and opens the chosen plan on the
 * map. onCreate takes the endpoints from AppState.searchPoi and destPoi when both are set,
 * otherwise from the map controller. loadRoutes then reuses a cached list adapter when the
 * coordinates match the last run, or reports an event when both AppState points are set. Adapters,
 * route data and name lists are static, so they outlive the activity and are shared between
 * instances. Messages from the query thread and list key presses arrive through BusPlanHandler,
 * which shows dialogs, finishes a query and opens the route map for a chosen index.
 */
package com.evleria.bus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evleria.MapConstants;
import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.ActivityHandler;
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.MapActivity;
import com.evleria.base.map.MapNaviState;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.pubobj.PoiBase;
import com.evleria.widget.BusPlanAdapter;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.PaddingFixer;
import com.evleria.widget.SingleGearLoadingDialog;

import java.util.Vector;

import unnamed.AppState;
import unnamed.RequestParams;
import unnamed.CommonDialogs;

/**
 * 公交规划详情页面
 */

@SuppressLint("ResourceAsColor")
public class BusPlanActivity extends BaseActivity 
{	
	/**
	 * Cancelled and cleared on destroy, on message 3845 and when the waiting dialog is cancelled.
	 */
	private BusQueryThread queryThread;

	/**
	 * One cached adapter per display mode, indexed by int setting 12 (0 or 1); both slots are
	 * cleared when the endpoints change.
	 */
	private static BusPlanAdapter[] routeAdapters = {null,null};
	/**
	 * Per-plan route stacks for mode 0; openRouteMap hands the entry at the chosen index to the
	 * map controller.
	 */
	private static Vector<Vector<Object>> transferRouteData;
	/**
	 * Same role as transferRouteData, but read for mode 1.
	 */
	private static Vector<Vector<Object>> busRouteData;
	/**
	 * Primary label per plan for mode 0; routeNamesAlt and the two stop lists hold the mode 1 and
	 * secondary labels, and all four are cleared together when the endpoints change.
	 */
	private static Vector<String> routeNames = new Vector<String>();
	private static Vector<String> routeNamesAlt = new Vector<String>();
	private static Vector<String> stopNames = new Vector<String>();
	private static Vector<String> stopNamesAlt = new Vector<String>();
	private String title = null;
	private GemoPoint startPoint = null;
	private GemoPoint endPoint = null;

	private TextView startText = null;
	private TextView endText = null;
	private ImageButton titleLeftButton = null;
	private ImageView carButton = null;
	private ListView routeList = null;
	/**
	 * Coordinates of the last loaded endpoints, static so a new instance with the same points
	 * reuses the cached adapter. They start at 0, so a first run whose four coordinates are all 0
	 * counts as unchanged.
	 */
	private static int lastStartX;
	private static int lastStartY;
	private static int lastEndX;
	private static int lastEndY;
	
    private String[] queryParams;
	
	/**
	 * Display mode to restore when the waiting dialog is cancelled; -1 means no restore.
	 */
	public int selectedIndex = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		// Created before loadRoutes, which hands it to a cached adapter, and before the list key
		// listener, which posts to it.
		m_oHandler = new BusPlanHandler(this);
		setContentView(R.layout.ui_bus_activity_list);
		startText = (TextView)findViewById(R.id.starttext);
		endText = (TextView)findViewById(R.id.endtext);
		titleLeftButton = (ImageButton)findViewById(R.id.title_left);
		carButton = (ImageView)findViewById(R.id.car_btn);
		routeList = (ListView)this.findViewById(R.id.list_busroute);
		
		PaddingFixer.getInstance().fixListViewPadding(routeList);
		// The title uses the AppState names only when both are set; otherwise both names come from
		// the map controller, whose start and end POIs must then be non-null.
		if(AppState.searchPoi!=null&&AppState.destPoi!=null)
		{
			title=AppState.searchPoi.name+"->"+AppState.destPoi.name;
		}else
		{
			PoiBase start=NaviManager.getInstance().getMapController().getStartPoi();
			PoiBase end=NaviManager.getInstance().getMapController().getEndPoi();
			title=start.name+"->"+end.name;
		}
		
		// Each label falls back to the map controller on its own, so a mix of AppState and
		// controller names is possible.
		if(AppState.searchPoi!=null)
			startText.setText(AppState.searchPoi.name);
		else
			startText.setText(NaviManager.getInstance().getMapController().getStartPoi().name);
		
		if(AppState.destPoi!=null)
			endText.setText(AppState.destPoi.name);
		else
			endText.setText(NaviManager.getInstance().getMapController().getEndPoi().name);
		
		// Int setting 12 selects the display mode, defaulting to 0 when absent; the same key is
		// read in onConfigurationChanged, openRouteMap and the query thread.
		int currIndex = 0;
		if(m_App.getIntSettings().containsKey(12)) {
			currIndex = (Integer)m_App.getIntSettings().get(12);
		}
		applyMode(currIndex);

		// Controller coordinates are the default; both are replaced only when both AppState points
		// are set, converted through toGemoPoint.
		startPoint=NaviManager.getInstance().getMapController().getStartGemo();
		endPoint=NaviManager.getInstance().getMapController().getEndGemo();
		if(AppState.searchPoi!=null&&AppState.destPoi!=null)
		{
			startPoint=toGemoPoint(AppState.searchPoi);
			endPoint=toGemoPoint(AppState.destPoi);
		}

		// Without both points nothing can be loaded, so the page goes back at once and no
		// listeners are attached.
		if (startPoint == null ||endPoint == null)
		{
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
			return;
		}

		// currIndex indexes routeAdapters, so it must be 0 or 1.
		loadRoutes(currIndex);
		
		carButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{

			}
		});
		// Resets AppState.searchPoi and destPoi to the controller's POIs, then goes back.
		titleLeftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppState.destPoi=NaviManager.getInstance().getMapController().getEndPoi();
				AppState.searchPoi=NaviManager.getInstance().getMapController().getStartPoi();
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
		
		//方向键移动处理
		routeList.setOnKeyListener(new View.OnKeyListener() 
		{
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) 
			{
				// Only a D-pad center press with a selected row posts 3870 with the row position
				// as arg1; returning false lets the list still handle the key.
				if (keyCode==KeyEvent.KEYCODE_DPAD_CENTER && event.getAction()==KeyEvent.ACTION_DOWN )
				{
					if (v instanceof ListView)
					{
						ListView list = (ListView) v;
						View item = list.getSelectedView();
						if (item!=null)
						{
							m_oHandler.sendMessage(m_oHandler.obtainMessage(3870, list.getSelectedItemPosition(), 0));
						}	
					}				
				} 
				return false;
			}
		});
	}
	
	@SuppressLint("ResourceAsColor")
private void applyMode(int index)
	{
		
	}
	
	/**
	 * 处理屏幕设置变更事件
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		// Reapplies the stored display mode after a configuration change, with the same default of
		// 0.
		int carBtnIdx=0;
		if(m_App.getIntSettings().containsKey(12)) 
		{
			carBtnIdx = (Integer)m_App.getIntSettings().get(12);
		}
		applyMode(carBtnIdx);
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onDestroy()
	{
		// Cancelling clears the thread's running flag so its later checks skip the result
		// messages; cancel itself still posts 3842.
		if (this.queryThread != null) 
		{
            this.queryThread.cancel();
            this.queryThread = null;
        }
		super.onDestroy();
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		// Dialog ids are the BusQueryThread error codes plus 3841 for the waiting dialog; any
		// other id returns null.
		switch (id) 
		{
			// Each error dialog goes back when cancelled, and its button only cancels, so pressing
			// it also leaves the page.
			case BusQueryThread.ERROR_CROSS_CITY:
		{
			CustomAlertDialog confirmDialog = new CustomAlertDialog(this);
			dialog = confirmDialog;
			confirmDialog.setTitle(R.string.ui_notify);
			confirmDialog.setMessage("公交规划不支持跨城市规划,请重新设置出发地目的地!");
			confirmDialog.setNegativeButtonRes(R.string.ui_center, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					onKeyDown(KeyEvent.KEYCODE_BACK, null);
				}
			});

			confirmDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if(keyCode==KeyEvent.KEYCODE_SEARCH&&keyCode==KeyEvent.KEYCODE_MENU)
					{
						return true;
					}
					else{
						return false;
					}
				}
			});
		}
			break;
			
			case BusQueryThread.ERROR_SAME_POINTS:
		{
			CustomAlertDialog confirmDialog = new CustomAlertDialog(this);
			dialog = confirmDialog;
			confirmDialog.setTitle(EnaviAplication.getInstance().getResources().getString(R.string.ui_notify));
			confirmDialog.setMessage("起点和终点相同，请重新设置后再试！");
			confirmDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() 
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
				}
			});
			
			confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) 
				{
					onKeyDown(KeyEvent.KEYCODE_BACK, null);
				}
			});
			
			confirmDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					
					if(keyCode==KeyEvent.KEYCODE_SEARCH&&keyCode==KeyEvent.KEYCODE_MENU)
					{
						return true;
					}
					else{
						return false;
					}
				}
			});
		}
			break;
			
			// Shown for code 84, which the query thread sends when no stream opens.
			case BusQueryThread.ERROR_NETWORK://网络问题 
				{
					CustomAlertDialog confirmDialog = new CustomAlertDialog(this);
					dialog = confirmDialog;
					confirmDialog.setTitle(EnaviAplication.getInstance().getResources().getString(R.string.ui_notify));
					confirmDialog.setMessage("网络暂时无法连接，请稍后再试！");
					confirmDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() 
					{
						
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.cancel();
						}
					});
					confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
					{
						
						@Override
						public void onCancel(DialogInterface dialog) 
						{
							onKeyDown(KeyEvent.KEYCODE_BACK, null);
						}
					});
				}
				break;
				
			case BusQueryThread.ERROR_TRANSFER_FAILED://换乘搜索失败
				{
					CustomAlertDialog confirmDialog = new CustomAlertDialog(this);
					dialog = confirmDialog;
					confirmDialog.setTitle(R.string.ui_notify);
					confirmDialog.setMessage("换乘路线搜索失败。");
					confirmDialog.setNegativeButtonRes(R.string.ui_center, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							onKeyDown(KeyEvent.KEYCODE_BACK, null);
						}
					});

					confirmDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if(keyCode==KeyEvent.KEYCODE_SEARCH&&keyCode==KeyEvent.KEYCODE_MENU)
							{
								return true;
							}
							else{
								return false;
							}
						}
					});
				}
				break;
		
	        // The waiting dialog is kept in the shared MapConstants.widget so
	        // BusQueryThread.handleResultMessage can dismiss it on 3842.
	        case 3841:
	        	MapConstants.widget = new SingleGearLoadingDialog(this);
	        	MapConstants.widget.setTitleText(EnaviAplication.getInstance().getResources().getString(R.string.ui_wait));
	        	MapConstants.widget.setMessageText("正在获取数据……");
	        	MapConstants.widget.setOnCancelListener(new DialogInterface.OnCancelListener() {			
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the wait cancels the query, saves selectedIndex as setting 12 if
					// one was recorded, then leaves the page.
					if (BusPlanActivity.this.queryThread != null) {
						BusPlanActivity.this.queryThread.cancel();
					}
					// 取消时恢复已选的显示模式
					if(selectedIndex != -1 )
					{
						m_App.saveIntSetting(12, selectedIndex);
						applyMode(selectedIndex);
					}
					onKeyDown(KeyEvent.KEYCODE_BACK, null);
				}
			});
			dialog = MapConstants.widget;
			break;
		}
		
		return dialog;
	}
	
	/**
	 * Routes messages from the query thread and the list to this activity; handleMsg returns true
	 * for every message, including ones it ignores.
	 */
	class BusPlanHandler  extends ActivityHandler
	{
		public BusPlanHandler(Activity activity) 
		{
			m_oAct = activity;
		}
		
		@Override
		public boolean handleMsg(Message msg) 
		{
			switch (msg.what) 
			{
			// Removing first makes onCreateDialog build a fresh waiting dialog instead of reusing
			// the cached one.
			case 3841://创建等待对话框
			{
				removeDialog(3841);
				showDialog(3841);
			}
				break;
				
			case 3859://错误时弹出提示或对话框 
			{
				removeDialog(3841);
				// A String obj is shown as text; any other obj must print as an int dialog id,
				// such as 84 for a network failure, or parseInt throws.
				if(msg.obj instanceof String)
				{
					CommonDialogs.createMessageDialog((Context)m_oAct, msg.obj.toString()).show();
				}
				else
					showDialog(Integer.parseInt(msg.obj.toString()));
			}
				break;
						
			// On success the query is dropped, the controller's start and end are set from the
			// AppState points, the stored destination and via points are cleared and the waiting
			// dialog is removed.
			case 3845://查询完成，消除等待框
			{
				if(queryThread != null){
					queryThread.cancel();
					queryThread = null;
				}
				resetRoute();
				NaviManager.getInstance().getMapController().setStartFromPoi(AppState.searchPoi);
				NaviManager.getInstance().getMapController().setEndFromPoi(AppState.destPoi);
				m_App.clearDestPoint();
				m_App.clearViaPoint();
				removeDialog(3841);
			}
			break;
			
			// 3871 and 3870 both open the map for the plan index in arg1; 3870 comes from the
			// list's D-pad listener.
			case 3871://打开公交线路图
			{
				openRouteMap(msg.arg1);
				break;
			}
						
			case 3870://打开公交线路图
			{
				openRouteMap(msg.arg1);
			}			
			} // end switch
			return true;
		}// end handleMsg
	}// end class BusPlanHandler
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void saveData()
	{
	}
	
	private void resetRoute()
	{
	}
	
	/**
	 * 加载公交路线，起终点未变化时复用已有的列表
	 * @param currIndex
	 */
	private void loadRoutes(int currIndex)
	{
		// Compares the static last coordinates with the current points; any difference clears both
		// cached adapters and the four name lists.
		boolean isParamsChanged = true;
		if(lastStartX==startPoint.x&&lastStartY==startPoint.y&&lastEndX==endPoint.x&&lastEndY==endPoint.y )
		{
			isParamsChanged = false;
		}
		else
		{
			routeAdapters[0] = null;
			routeAdapters[1] = null;
			routeNames.clear();
			routeNamesAlt.clear();
			stopNames.clear();
			stopNamesAlt.clear();
		}
		
		// A cached adapter is reused only when the points are unchanged, and it gets this
		// instance's handler since the cached one may hold an earlier instance's handler.
		if (routeAdapters[currIndex] != null && isParamsChanged == false)
		{
			routeAdapters[currIndex].setHandler(m_oHandler);
			routeList.setAdapter(routeAdapters[currIndex]);
			routeList.setScrollingCacheEnabled(false);
		}
		else if(AppState.searchPoi!=null&&AppState.destPoi!=null){
			// Event 2000201 carries start type, name, x, y, end type, name, x, y and then setting
			// 14, or an empty string when it is unset, for nine fields in all.
			RequestParams o=new RequestParams();
			o.append(startPoint.m_iType).append(AppState.searchPoi.name).append(startPoint.x).append(startPoint.y).append(endPoint.m_iType).append(AppState.destPoi.name).append(endPoint.x).append(endPoint.y);
			if(m_App.getIntSettings().containsKey(14)) 
			{
				int qt = (Integer)m_App.getIntSettings().get(14);
				o.append(qt);
			}else
			{
				o.append("");
			}
			NaviManager.getInstance().reportEvent(2000201,o);
		}
		// Stored after either branch, so the next call compares against these points even when
		// nothing was loaded.
		lastStartX=startPoint.x;
		lastStartY=startPoint.y;
		lastEndX=endPoint.x;
		lastEndY=endPoint.y;
	}
	
	/**
	 * 转到公交线路图界面
	 * 
	 * @param routeIndex
	 */
	private void openRouteMap(int routeIndex) 
	{
		// Negative indexes are ignored; a valid one must lie within the chosen mode's lists, since
		// get throws otherwise.
		if (routeIndex >= 0) 
		{
			Intent intent = new Intent(BusPlanActivity.this,MapActivity.class);
			NaviManager.getInstance().getMapController().setRouteType(0);
			NaviManager.getInstance().getMapController().setRouteIndex(routeIndex);
			int cIndex = 0;
			if(m_App.getIntSettings().containsKey(12)) 
			{
				cIndex = (Integer)m_App.getIntSettings().get(12);
			}
			// Mode 0 reads the transfer lists and mode 1 the bus lists; any other mode sets no
			// labels or stack but still opens the map.
			switch(cIndex) 
			{
			case 0:
				NaviManager.getInstance().getMapController().setSecondaryLabel(stopNames.get(routeIndex));
				NaviManager.getInstance().getMapController().setPrimaryLabel(routeNames.get(routeIndex));
				NaviManager.getInstance().getMapController().setRouteStack(transferRouteData.get(routeIndex));
				break;
			case 1:
				NaviManager.getInstance().getMapController().setSecondaryLabel(stopNamesAlt.get(routeIndex));
				NaviManager.getInstance().getMapController().setPrimaryLabel(routeNamesAlt.get(routeIndex));
				NaviManager.getInstance().getMapController().setRouteStack(busRouteData.get(routeIndex));
				break;
			}
			MapNaviState.setState(512L);
			intent.putExtra("intent", 0x102);
			startActivity(intent);
		}
	}
	
	private GemoPoint toGemoPoint(PoiBase point) 
	{
		// Returns null for a null POI, otherwise the controller's conversion.
		return point == null ? null : NaviManager.getInstance().getMapController().toGemoPoint(point);
	}
	

} // end class BusPlanActivity
