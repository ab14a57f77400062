/*
 * Builds the Android managed dialogs that the navigation screens show while a route is computed,
 * when it fails, times out or is too short, and when simulated, voice or real navigation is
 * stopped. onCreateDialog maps each id constant to a builder, and each builder attaches button,
 * cancel and key listeners that change shared state held by NaviManager singletons (navigation
 * interface, map controller, map info) and the MapNaviState bit set. Most handlers end by calling
 * removeDialog with their own id, so the next showDialog builds a fresh instance instead of
 * reusing a cached one. Cancel paths stop the route worker, drop pending navigation-handler
 * messages and, when a path run is active, post one message with code DIALOG_BASE_NAVI and arg1 6.
 */
package com.evleria.navi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.base.FeatureFlags;
import com.evleria.base.map.MapActivity;
import com.evleria.base.map.MapNaviState;
import com.evleria.navi.config.NaviConfigInterface;
import com.evleria.navi.log.VLogInterface;
import com.evleria.navi.log.VNBindScLog;
import com.evleria.navi.pub.CommonDefination;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.InternalParamterPass;
import com.evleria.tools.BitmapUtils;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.MenuEntry;
import com.evleria.widget.MenuItemAdapter;
import com.evleria.widget.SingleGearLoadingDialog;

import unnamed.RequestParams;

/**
 * Every method is static and takes the host Activity; the class keeps no state of its own, so all
 * effects go through NaviManager, VNInterface and MapNaviState.
 */
public class NaviEngineDialog {
	/**
	 * These ids go to Activity.showDialog and removeDialog, and DIALOG_BASE_NAVI and
	 * DIALOG_PATHFIND_STATE also serve as message codes on the navigation handler, so renumbering
	 * them changes which pending messages removeMessages clears below.
	 */
	public static final int DIALOG_BASE_NAVI=1280;
	public static final int DIALOG_PATHFIND_STATE=DIALOG_BASE_NAVI+1;
	public static final int DIALOG_PATHFIND_TOO_CLOSE=DIALOG_BASE_NAVI+2;
	public static final int DIALOG_PATHFIND_TOO_ERROR=DIALOG_BASE_NAVI+3;
	public static final int DIALOG_PATHFIND_NETWORK_ERROR=DIALOG_BASE_NAVI+4;
	public static final int DIALOG_PATHFIND_NAVI_STOP=DIALOG_BASE_NAVI+5;
	public static final int DIALOG_PATHFIND_NAVISIM_STOP=DIALOG_BASE_NAVI+6;
	public static final int DIALOG_PATHFIND_NAVI_VOICE_STOP=DIALOG_BASE_NAVI+7;
	public static final int DIALOG_PATHFIND_NAVISIM_ONE_STOP=DIALOG_BASE_NAVI+8;
	public static final int DIALOG_PATHFIND_STATE_ROUTE=DIALOG_BASE_NAVI+9; 
	public static final int DIALOG_PATHFIND_TIMEOUT=DIALOG_BASE_NAVI+10;
	
	/**
	 * Looks a resource up by name in the host package at run time; getIdentifier returns 0 when no
	 * resource matches, and callers pass that value straight into setters without checking it.
	 */
	public static int getPackResourcesID(Activity act,String typeStr,String resourcesStr){
		return act.getResources().getIdentifier(resourcesStr, typeStr, act.getPackageName());
	}

	/**
	 * 初始化对话框
	 */
	public static Dialog onCreateDialog(Activity act, int id) {
		// Each id maps to one builder; the builders are also public or private on their own, so
		// this switch is the only route for the private ones.
		switch (id) {
		
		case DIALOG_PATHFIND_STATE:
			return getDialogNaviEngine(act);
		case DIALOG_PATHFIND_STATE_ROUTE:
			return getDialogRouteEngine(act);
			
		case DIALOG_PATHFIND_TOO_CLOSE:
			return getPahtFind2Close(act);
			
		case DIALOG_PATHFIND_TOO_ERROR:
			act.removeDialog(DIALOG_PATHFIND_TOO_ERROR);
			return getNaviEngineError(act);
			
		case DIALOG_PATHFIND_NETWORK_ERROR:
			return getNaviNetWorkError(act);
			
		case DIALOG_PATHFIND_NAVI_STOP:
			return getDilogNaviStop(act);
			
		case DIALOG_PATHFIND_NAVISIM_STOP:
			return getDilogNaviSimStop(act);
			
		case DIALOG_PATHFIND_NAVI_VOICE_STOP:
			return getDialogNaviVoiceStop(act);
		case DIALOG_PATHFIND_NAVISIM_ONE_STOP:
			return getDialogNaviSimStopOne(act);
		case DIALOG_PATHFIND_TIMEOUT:
			return getDialogNaviPathTimeOut(act);
		// Any id outside the eleven constants above ends up here and yields null.
		default:
			break;
		}
		return null;
	}
	
	
	/**
	 * 路线计算失败重试
	 */
	public static Dialog getDialogNaviPathTimeOut(final Activity act){
		// The retry button restarts route calculation, while the cancel button and a back-key
		// cancel both abandon it with the same cleanup.
		CustomAlertDialog alert = new CustomAlertDialog(act);
		alert.setTitle("导航提示");
		alert.setMessage("路线计算超时,请重试!");
		alert.setPositiveButton("重试", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) 
			{ 
				NaviManager.getInstance().writeNavitoLog("重试");
				NaviManager.getInstance().getNaviInterface();
				// The navigation interface is fetched through NaviManager first, and the retry
				// itself goes through the static ReNavi_TimeOut call.
				VNInterface.ReNavi_TimeOut();
				// The timeout dialog is removed before the progress dialog is shown, so the retry
				// leaves only the route-calculation spinner on screen.
				act.removeDialog(DIALOG_PATHFIND_TIMEOUT);
				act.showDialog(DIALOG_PATHFIND_STATE);
			} 
		});
		alert.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) 
			{ 
				NaviManager.getInstance().writeNavitoLog("取消重试1");
				// Abandoning runs in a fixed order: clear the running flag, restore the start and
				// end points saved before the attempt, mark the interface idle, then drop queued
				// handler work.
				NaviManager.getInstance().getMapController().setNaviRunning(false);
				VNInterface ivn=NaviManager.getInstance().getNaviInterface();
				ivn.VNInterfaceClonePreStartEndPoint(true);
				ivn.VNInterfaceRunning(false);
				
				// removeMessages discards queued messages whose what equals the given code, so no
				// late result from the abandoned attempt reaches the handler after this point.
				ivn.getNavi_Handler().removeMessages(DIALOG_BASE_NAVI);
				ivn.getNavi_Handler().removeMessages(DIALOG_PATHFIND_STATE);
				// Map overlays are cleared only when the host is a MapActivity; other hosts just
				// lose the dialog.
				if (act instanceof MapActivity) {
					NaviManager.getInstance().getMapInfo().clearNaviDisplay();
				}
				act.removeDialog(DIALOG_PATHFIND_TIMEOUT);
			} 
		}); 
		// This body matches the negative button's except for the log text, so a change to one
		// should be made to both.
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				NaviManager.getInstance().writeNavitoLog("取消重试2");
				NaviManager.getInstance().getMapController().setNaviRunning(false);
				VNInterface ivn=NaviManager.getInstance().getNaviInterface();
				ivn.VNInterfaceClonePreStartEndPoint(true);
				ivn.VNInterfaceRunning(false);
				
				ivn.getNavi_Handler().removeMessages(DIALOG_BASE_NAVI);
				ivn.getNavi_Handler().removeMessages(DIALOG_PATHFIND_STATE);
				if (act instanceof MapActivity) {
					NaviManager.getInstance().getMapInfo().clearNaviDisplay();
				}
				act.removeDialog(DIALOG_PATHFIND_TIMEOUT);
			}

		});
		return alert;
	}
	
	/**
	 * 播报停止
	 * @return 对话框
	 */
	public static Dialog getDialogNaviVoiceStop(final Activity act){
		// Confirming ends navigation on the map and clears the controller's running flag;
		// cancelling only discards the dialog.
		CustomAlertDialog dialog = new CustomAlertDialog(act);
		dialog.setTitle("导航提示");
		dialog.setMessage("您要停止语音播报?");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) 
			{ 
				NaviManager.getInstance().getMapInfo().exitNavi(true);
				// postInvalidate only schedules a redraw, and it comes after exitNavi, so the next
				// frame is drawn without the navigation overlay.
				NaviManager.getInstance().getMap().postInvalidate();
				NaviManager.getInstance().getMapController().setNaviRunning(false);
				act.removeDialog(DIALOG_PATHFIND_NAVI_VOICE_STOP);
			} 
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) 
			{ 
				 act.removeDialog(DIALOG_PATHFIND_NAVI_VOICE_STOP);
			} 
		}); 
		return dialog;
	}

	/**
	 * Reports the current route to NaviManager.reportEvent as a fixed sequence of seven appended
	 * values: opType, start x and y, end x and y, then the two destination flags from the
	 * navigation interface.
	 */
	public static void setLogStrBuffer(int opType) {
		GemoPoint naviStartPoint = NaviManager.getInstance().getMapController().getStartGemo();
		GemoPoint naviEndPoint = NaviManager.getInstance().getMapController().getEndGemo();
		RequestParams strbuff = new RequestParams();
		// A missing point is written as -1, -1 so later fields keep their positions; for example a
		// null start with end (5, 7) gives opType, -1, -1, 5, 7, then the two flags.
		if (naviStartPoint == null) {
			strbuff.append(opType + "").append(-1).append(-1);
		}else {
			strbuff.append(opType + "").append(naviStartPoint.x).append(naviStartPoint.y);
		}
		if (naviEndPoint == null) {
			strbuff.append(-1).append(-1);
		}else {
			strbuff.append(naviEndPoint.x).append(naviEndPoint.y);
		}
		// Both flags are converted with String.valueOf before appending, the same way opType is
		// turned into text with + "".
		strbuff.append(String.valueOf(NaviManager
				.getInstance().getNaviInterface()
				.VNInterfaceGetUserNaviDestFirst()));
		strbuff.append(String.valueOf(NaviManager
				.getInstance().getNaviInterface()
				.VNInterfaceGetUserDestFirst()));
		// The event code is passed as a literal and used by no other line here.
		NaviManager.getInstance().reportEvent(3100001, strbuff);
	}
	
	/**
	 * 单形态关闭对话框
	 */
	private static Dialog getDialogNaviSimStopOne(final Activity act){
		// Unlike the voice-stop dialog, confirming here also calls VNInterfaceStopVN before the
		// repaint and the running flag are cleared.
		CustomAlertDialog dialog = new CustomAlertDialog(act);
		dialog.setTitle("导航提示");
		dialog.setMessage("停止模拟导航?");
		// setPositiveButton returns the dialog, which is why setNegativeButton can be chained onto
		// it.
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				NaviManager.getInstance().getMapInfo().exitNavi(true);
				NaviManager.getInstance().getNaviInterface().VNInterfaceStopVN();
				NaviManager.getInstance().getMap().postInvalidate();
				NaviManager.getInstance().getMapController().setNaviRunning(false);
				act.removeDialog(DIALOG_PATHFIND_NAVISIM_ONE_STOP);
			} 
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) 
			{ 
				act.removeDialog(DIALOG_PATHFIND_NAVISIM_ONE_STOP);
			} 
		}); 
		return dialog;
	}
	
	/**
	 * A two-row list inside the alert. The click handler switches on the row id the adapter
	 * reports, so cases 0 and 1 must stay matched to the ids given to these two MenuEntry entries.
	 */
	private static Dialog getDilogNaviSimStop(final Activity act){
		ListView simListView=new ListView(act);
		simListView.setBackgroundColor(Color.argb(255, 255, 255, 255));
		// The row layout is found by name at run time, so renaming the layout resource breaks this
		// list without a compile error.
		int boxid=getPackResourcesID(act,"layout","ui_linear_list_single_btn");
		MenuItemAdapter adapter = new MenuItemAdapter(act,boxid);
		int colorItem = Color.BLACK;
		adapter.addItem(new MenuEntry(0,null,"   开始实时导航",null,colorItem));
		adapter.addItem(new MenuEntry(1,null,"   停止模拟导航",null,colorItem));
		simListView.setAdapter(adapter);
		int transparent = 0xffffffff;
		simListView.setCacheColorHint(transparent);
		simListView.setBackgroundColor(0xffffffff);
		simListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter's row id arrives as a long and is narrowed to int for the switch; ids
            // other than 0 and 1 fall through and leave the dialog open.
            switch((int)id){
                case 0:
                	// The navigation type is reset to -1 before either branch, so both paths start
                	// real navigation from the same type value.
                	NaviManager.getInstance().getMapController().setNaviType(-1);
	                // The version string decides between two different hand-offs; only an exact
	                // match of "201" takes the first one.
	                if(FeatureFlags.getVersionString().equals("201"))
	                {
		            	NaviManager.getInstance().getMapController().setNaviRunning(false);
			            NaviManager.getInstance().getMapController().setRouteMode(0);
			            NaviManager.getInstance().getNaviInterface().VNInterfaceStopVN();
			            // The map handler is given to the fee manager before queryOrderIfEnabled
			            // runs, so any reply from the query can be posted to that handler; the
			            // query uses the map activity as its Context.
			            NaviManager.getInstance().getFeeManager().setHandler(NaviManager.getInstance().getMapActivity().getMapHandler());
			            NaviManager.getInstance().getFeeManager().queryOrderIfEnabled((Context) NaviManager.getInstance().getMapActivity(), 8210);
	                }
	                else
	                {
	                	MapNaviState.setState(16L);  //进入实时导航状态
	                	// The TTS engine checks its sound resources before the panel is switched
	                	// and the mode is changed, and the VN mode is set before the current
	                	// session is stopped.
	                	NaviManager.getInstance().getTtsEngine().checkSound(NaviManager.getInstance().resolveTtsPath(),NaviManager.getInstance().getTtsResourceName());
	                	NaviManager.getInstance().getMapActivity().sendPanelMessage(4);
	                	NaviManager.getInstance().getNaviInterface().VNInterfaceSetVNMode(CommonDefination.VN_MODE_NV);
	                    NaviManager.getInstance().getNaviInterface().VNInterfaceStopVN();
	                }
                    // Reached after either branch, so the dialog is discarded whichever version
                    // path ran.
                    act.removeDialog(DIALOG_PATHFIND_NAVISIM_STOP);
                    break;
                case 1:
                     //停止模拟导航
                    NaviManager.getInstance().getMapInfo().exitNavi(true);
                    NaviManager.getInstance().getNaviInterface().VNInterfaceStopVN();
                    NaviManager.getInstance().getMapActivity().sendPanelMessage(3);
                    NaviManager.getInstance().getMap().postInvalidate();
                    NaviManager.getInstance().getMapController().setNaviRunning(false);
                    act.removeDialog(DIALOG_PATHFIND_NAVISIM_STOP);
                    break;
                }
            }
        });
        // The list becomes the dialog's body, and the dialog offers only a cancel button; rows are
        // chosen by tapping them.
        CustomAlertDialog dialog = new CustomAlertDialog(act);
		dialog.setTitle("导航提示");
		dialog.addContentView(simListView);
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) 
			{ 
				act.removeDialog(DIALOG_PATHFIND_NAVISIM_STOP);
			} 
		});
		return dialog;
	}

	/**
	 * 路线计算
	 */
	private static  Dialog getDialogNaviEngine(final Activity act){
		// Spinner shown while a route is computed; the back key cancels it but a touch outside
		// does not.
		SingleGearLoadingDialog dialog = new SingleGearLoadingDialog(act);
		dialog.setTitleText("路线计算");
		dialog.setMessageText("正在计算路线...");
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// The dialog is removed and the worker thread stopped whether or not a path run is
				// active; everything after the test runs only when VNInterfaceNaviPathRun reports
				// one.
				act.removeDialog(DIALOG_PATHFIND_STATE);
				VLogInterface.getInterface().LogAdd("路线规划取消");
				VNInterface val=NaviManager.getInstance().getNaviInterface();
				val.VNInterfaceStopThread();
				
				if(NaviManager.getInstance().getNaviInterface().VNInterfaceNaviPathRun())
				{
					// Start and end points are restored and the path configuration is cloned back
					// with false before the controller is marked as cancelled.
					val.VNInterfaceClonePreStartEndPoint(true);
					val.VNInterfaceClonePathConfig(false);
					NaviManager.getInstance().getMapController().setNaviCanceled(true);
					// Pending messages are cleared before the new one is sent; in the other order
					// removeMessages would also delete the message this handler just posted.
					val.getNavi_Handler().removeMessages(DIALOG_BASE_NAVI);
					val.getNavi_Handler().removeMessages(DIALOG_PATHFIND_STATE);
					if (val.getNavi_Handler()!=null){
						val.getNavi_Handler().sendMessage(val.getNavi_Handler().obtainMessage(DIALOG_BASE_NAVI, 6, -1));
					}
					// The stop state is raised before the session stops, and the map's route
					// display is stopped last.
					val.VNInterfaceStopState(true);
					val.VNInterfaceStopVN();
					NaviManager.getInstance().getMapInfo().stopNavi();
				}
			}
			
		});
		return dialog;
	}
	
	/**
	 * 路线获取
	 */
	private static  Dialog getDialogRouteEngine(final Activity act){
		// Same spinner as route calculation, with extra handling of MapNaviState bits and the
		// panel when the fetch is cancelled.
		SingleGearLoadingDialog dialog = new SingleGearLoadingDialog(act);
		dialog.setTitleText("路线计算");
		dialog.setMessageText("正在获取路线信息...");
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// This listener removes the dialog under DIALOG_PATHFIND_STATE, the same id the
				// route-calculation spinner uses.
				act.removeDialog(DIALOG_PATHFIND_STATE);
				VLogInterface.getInterface().LogAdd("路线计算取消");
				VNInterface val=NaviManager.getInstance().getNaviInterface();
				val.VNInterfaceStopThread();
				
				if(NaviManager.getInstance().getNaviInterface().VNInterfaceNaviPathRun())
				{
					NaviManager.getInstance().getMapController().setNaviCanceled(true);
					val.getNavi_Handler().removeMessages(DIALOG_BASE_NAVI);
					val.getNavi_Handler().removeMessages(DIALOG_PATHFIND_STATE);
					
					val.VNInterfaceStopState(true);
					val.VNInterfaceStopVN();
					NaviManager.getInstance().getMapInfo().stopNavi();
					val.VNInterfaceClonePreStartEndPoint(true);
					// At most one of bits 16, 128 and 256 is cleared, in that priority; for a
					// state of 16 | 128 = 144 only 16 is cleared, leaving 128 set.
					if (0 < (MapNaviState.getState() & 16L))
					{
						MapNaviState.clearState(16L);
					}else if (0<(MapNaviState.getState() & 128L)) {
						MapNaviState.clearState(128L);
					}else if (0<(MapNaviState.getState() & 256L)){
						MapNaviState.clearState(256L);
					}
 					if (NaviManager.getInstance().getMapController().hasRoute()){
						// Bit 32 is added only when a route is kept and the bit is not already set.
						if (0 == (32L & MapNaviState.getState()))
							MapNaviState.addState(32);
					}

					// The status must equal 256 exactly for panel message 3 to be sent; a status
					// of 257 would not send it.
					if (val.VNInterfaceGetVNStatus() == 256){
						NaviManager.getInstance().getMapActivity().sendPanelMessage(3);
					}
					// Here the message is posted after the stop and the state updates, whereas the
					// route-calculation cancel posts it before stopping.
					if (val.getNavi_Handler()!=null){
						val.getNavi_Handler().sendMessage(val.getNavi_Handler().obtainMessage(DIALOG_BASE_NAVI, 6, -1));
					}
				}
			}

		});
		return dialog;
	}
	
	
	/**
	 * 起点和终点距离太近
	 */
	public static Dialog getPahtFind2Close(final Activity act){
		// Shown when start and end are too close; the button restores the previous points, makes
		// the interface idle and clears the display.
		CustomAlertDialog dialog = new CustomAlertDialog(act);
		dialog.setTitle("导航提示");
		dialog.setMessage("起点和终点距离太近，请重新设置！");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) 
			{ 
				VNInterface val=NaviManager.getInstance().getNaviInterface();
				val.VNInterfaceClonePreStartEndPoint(true);
				val.VNInterfaceRunning(false);
				val.getNavi_Handler().removeMessages(DIALOG_BASE_NAVI);
				val.getNavi_Handler().removeMessages(DIALOG_PATHFIND_STATE);
				if (act instanceof MapActivity){
					NaviManager.getInstance().getMapInfo().clearNaviDisplay();
				}
				act.removeDialog(DIALOG_PATHFIND_TOO_CLOSE);
			} 
		});
		// A back-key cancel only restores the saved points; it does not clear the running flag,
		// flush messages or remove the dialog.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				NaviManager.getInstance().getNaviInterface().VNInterfaceClonePreStartEndPoint(true);
				
			}
		});
		
		return dialog;
	}
	
	/**
	 * 计算路线错误
	 */
	public static Dialog getNaviEngineError(final Activity act){
		
		// The error text is read each time the dialog is built; since the button removes the
		// dialog, the next failure shows the text current at that point.
		String errorstr=InternalParamterPass.getInstance().GetPathFinderErrorStr();
		
		// A null or empty message from the path finder falls back to the generic failure text.
		if (errorstr==null||errorstr.equals("")) {
			errorstr="路线计算失败,请重新尝试!";			
		}
		CustomAlertDialog dialog = new CustomAlertDialog(act);
		dialog.setTitle("导航提示");
		dialog.setMessage(errorstr);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) 
			{ 
				VNInterface val=NaviManager.getInstance().getNaviInterface();
				val.VNInterfaceClonePreStartEndPoint(true);
				val.VNInterfaceRunning(false);
				// With a status of exactly 256, navigation is exited; any other status only clears
				// the drawn route.
				if(NaviManager.getInstance().getNaviInterface().VNInterfaceGetVNStatus()==256)
				{
					NaviManager.getInstance().getMapInfo().exitNavi(true);
				}
				else
				{
					NaviManager.getInstance().getMapInfo().clearNaviDisplay();
				}
				act.removeDialog(DIALOG_PATHFIND_TOO_ERROR);
			} 
		});
		// Returning true consumes the search key so it does not reach the dialog's default key
		// handling; every other key gets false and goes on as usual.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode==KeyEvent.KEYCODE_SEARCH) {
					
					return true;
				}
				return false;
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling repeats the button's reset but has no clearNaviDisplay branch and
				// does not call removeDialog, so the cached instance and its old text stay with
				// the activity.
				VNInterface val=NaviManager.getInstance().getNaviInterface();
				val.VNInterfaceClonePreStartEndPoint(true);
				val.VNInterfaceRunning(false);
				if(NaviManager.getInstance().getNaviInterface().VNInterfaceGetVNStatus()==256)
				{
					NaviManager.getInstance().getMapInfo().exitNavi(true);
				}
				
			}
		});
		
		return dialog;
		
	}
	
	/**
	 * Follows the same reset, search-key and cancel pattern as the route-error dialog, but with
	 * fixed text instead of the path finder's message.
	 */
	public static Dialog getNaviNetWorkError(final Activity act){
		CustomAlertDialog dialog = new CustomAlertDialog(act);
		dialog.setTitle("提示");
		dialog.setMessage("网络暂时无法连接，请稍后再试！");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) 
			{ 
				VNInterface val=NaviManager.getInstance().getNaviInterface();
				val.VNInterfaceClonePreStartEndPoint(true);
				val.VNInterfaceRunning(false);
				if(NaviManager.getInstance().getNaviInterface().VNInterfaceGetVNStatus()==256)
				{
					NaviManager.getInstance().getMapInfo().exitNavi(true);
				}
				else
				{
					NaviManager.getInstance().getMapInfo().clearNaviDisplay();
				}
				act.removeDialog(DIALOG_PATHFIND_NETWORK_ERROR);
			} 
		});
		
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode==KeyEvent.KEYCODE_SEARCH) {
					
					return true;
				}
				return false;
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				VNInterface val=NaviManager.getInstance().getNaviInterface();
				val.VNInterfaceClonePreStartEndPoint(true);
				val.VNInterfaceRunning(false);
				if(NaviManager.getInstance().getNaviInterface().VNInterfaceGetVNStatus()==256)
				{
					NaviManager.getInstance().getMapInfo().exitNavi(true);
				}
			}
		});
		
		return dialog;
	}

	/**
	 * Exit confirmation with a row of three rating buttons above a divider, plus a red positive
	 * button that exits at once and a cancel button.
	 */
	public static Dialog getDilogNaviStop(final Activity act){
		CustomAlertDialog dialog=new CustomAlertDialog(act);
		dialog.setTitle("退出");
		// The pixel size of 1.5 dp is computed once and then multiplied, so any rounding in that
		// conversion is multiplied too; 5 * paddingsize is the row padding and 10 * paddingsize
		// the button padding.
		int paddingsize=BitmapUtils.dipToPx(act, 1.5f);
		LinearLayout buttonsParentLayout=new LinearLayout(act);
		LinearLayout.LayoutParams layoutParent=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonsParentLayout.setLayoutParams(layoutParent);
		buttonsParentLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonsParentLayout.setGravity(Gravity.CENTER_VERTICAL);
		buttonsParentLayout.setPadding(5*paddingsize, 5*paddingsize, 5*paddingsize, 5*paddingsize);
		
		//坏
		LinearLayout feelbadLayout=new LinearLayout(act); 
		// Each column has weight 1, so the three columns split the row's spare width evenly.
		LinearLayout.LayoutParams parentLayout=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT,1);
		feelbadLayout.setLayoutParams(parentLayout);
		feelbadLayout.setGravity(Gravity.CENTER);
		feelbadLayout.setOrientation(LinearLayout.VERTICAL);
		final ImageButton feelbadbtn=new ImageButton(act);
		feelbadbtn.setImageResource(getPackResourcesID(act,"drawable", "im_feelbad"));
		feelbadbtn.setBackgroundResource(getPackResourcesID(act,"drawable", "btn_bg_square_selector"));
		feelbadbtn.setPadding(10*paddingsize, 10*paddingsize, 10*paddingsize, 10*paddingsize);
		TextView feelbadtstr=new TextView(act);
		feelbadtstr.setText("烂");
		feelbadtstr.setTextColor(act.getResources().getColor(getPackResourcesID(act,"color","defaulttextcolor")));
		feelbadtstr.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		feelbadtstr.setPadding(5*paddingsize, 10*paddingsize, 5*paddingsize, 10*paddingsize);
		feelbadLayout.addView(feelbadbtn,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		feelbadLayout.addView(feelbadtstr, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		//还好
		LinearLayout feelnonLayout=new LinearLayout(act); 
		LinearLayout.LayoutParams parentLayout2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT,1);
		feelnonLayout.setLayoutParams(parentLayout2);
		feelnonLayout.setGravity(Gravity.CENTER);
		feelnonLayout.setOrientation(LinearLayout.VERTICAL);
		final ImageButton feelnonbtn=new ImageButton(act);
		feelnonbtn.setImageResource(getPackResourcesID(act,"drawable", "im_feelnon"));
		feelnonbtn.setBackgroundResource(getPackResourcesID(act,"drawable", "btn_bg_square_selector"));
		feelnonbtn.setPadding(10*paddingsize, 10*paddingsize, 10*paddingsize, 10*paddingsize);
		TextView feelnontstr=new TextView(act);
		feelnontstr.setText("还好");
		feelnontstr.setTextColor(act.getResources().getColor(getPackResourcesID(act,"color","defaulttextcolor")));
		feelnontstr.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		feelnontstr.setPadding(5*paddingsize, 10*paddingsize, 5*paddingsize, 10*paddingsize);
		feelnonLayout.addView(feelnonbtn,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		feelnonLayout.addView(feelnontstr, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		//不错
		LinearLayout feelgoodLayout=new LinearLayout(act); 
		LinearLayout.LayoutParams parentLayout3=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT,1);
		feelgoodLayout.setLayoutParams(parentLayout3);
		feelgoodLayout.setGravity(Gravity.CENTER);
		feelgoodLayout.setOrientation(LinearLayout.VERTICAL);
		final ImageButton feelgoodbtn=new ImageButton(act);
		feelgoodbtn.setImageResource(getPackResourcesID(act,"drawable", "im_feelgood"));
		feelgoodbtn.setBackgroundResource(getPackResourcesID(act,"drawable", "btn_bg_square_selector"));
		feelgoodbtn.setPadding(10*paddingsize, 10*paddingsize, 10*paddingsize, 10*paddingsize);
		TextView feelgoodtstr=new TextView(act);
		feelgoodtstr.setText("不错");
		feelgoodtstr.setTextColor(act.getResources().getColor(getPackResourcesID(act,"color","defaulttextcolor")));
		feelgoodtstr.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		feelgoodtstr.setPadding(5*paddingsize, 10*paddingsize, 5*paddingsize, 10*paddingsize);
		feelgoodLayout.addView(feelgoodbtn,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		feelgoodLayout.addView(feelgoodtstr, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		buttonsParentLayout.addView(feelbadLayout);
		buttonsParentLayout.addView(feelnonLayout);
		buttonsParentLayout.addView(feelgoodLayout);
		
		View linelessdiv=new View(act);
		// The divider height is 1.5 times the base pixel size, truncated to int.
		LinearLayout.LayoutParams linelessParentLayout=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(1.5*paddingsize));
		linelessdiv.setLayoutParams(linelessParentLayout);
		linelessdiv.setBackgroundResource(getPackResourcesID(act,"drawable", "divider_line"));
		
		// The bad and middle ratings both lead to the feedback page; only the good rating exits
		// without it.
		feelbadbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ButtonNaviFeedBack(act);
			}
		});
		feelnonbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ButtonNaviFeedBack(act);
			}
		});
		// The good rating does exactly what the direct-exit button does.
		feelgoodbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NaviManager.getInstance().getMapInfo().exitNavi(true);
				NaviManager.getInstance().getMap().postInvalidate();
				NaviManager.getInstance().getMapController().setNaviRunning(false);
				act.removeDialog(DIALOG_PATHFIND_NAVI_STOP);
			}
		});
		
		// Cancelling only dismisses; unlike removeDialog, the activity keeps this instance and
		// shows it again on the next showDialog.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		
		LinearLayout mainLayout=new LinearLayout(act);
		LinearLayout.LayoutParams mainLlayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mainLayout.setLayoutParams(mainLlayoutParams);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		
		mainLayout.addView(buttonsParentLayout);
		mainLayout.addView(linelessdiv);
		dialog.addContentView(mainLayout);
		
		// The red background is set just before the positive button is added.
		dialog.setPositiveBackground(getPackResourcesID(act,"drawable", "btn_red_selector"));
		
		dialog.setPositiveButton("直接退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				NaviManager.getInstance().getMapInfo().exitNavi(true);
                NaviManager.getInstance().getMap().postInvalidate();
                NaviManager.getInstance().getMapController().setNaviRunning(false);
                act.removeDialog(DIALOG_PATHFIND_NAVI_STOP);
			} 
		});
		
		// Cancel also just dismisses, keeping the built layout for reuse.
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) 
			{ 
				dialog.dismiss();
			} 
		});
		
		
		
		
		return dialog;
	}
	
	/**
	 * Runs when the user rates the route as bad or middling: closes the exit dialog, sends the
	 * bound log, exits navigation, opens the configured web page, then tears down any route
	 * calculation still running.
	 */
	private static void ButtonNaviFeedBack(final Activity act){
		act.removeDialog(DIALOG_PATHFIND_NAVI_STOP);
		VNBindScLog.UpdataLoad();
    	try {
    		 // exitNavi comes before Class.forName, so navigation is left even when the configured
    		 // class cannot be found.
    		 NaviManager.getInstance().getMapInfo().exitNavi(true);
    		 Class cls = Class.forName(NaviConfigInterface.getInterface().Get_WebClassName());
             // The activity class name and its URL both come from NaviConfigInterface; the page is
             // started with request code 0 and the entry extra names this dialog.
             Intent intent2 = new Intent(act, cls);
             intent2.putExtra("entry", "NaviEngineDialog");
             intent2.putExtra("url", NaviConfigInterface.getInterface().GetURL(NaviConfigInterface.URLConfig.USJspURL));
             act.startActivityForResult(intent2,0);
 		} catch (ClassNotFoundException e) {
 			e.printStackTrace();
 		}
        // The route-calculation spinner is removed in case it is still cached.
        act.removeDialog(DIALOG_PATHFIND_STATE);
		// The route is reported with op type 0 only while the session has not already been
		// stopped.
		if(!NaviManager.getInstance().getNaviInterface().VNInterfaceGetStopVN())
		{
			setLogStrBuffer(0);
		}
		
		if(NaviManager.getInstance().getNaviInterface().VNInterfaceNaviPathRun())
		{
			VNInterface val=NaviManager.getInstance().getNaviInterface();
			// The cancel message is posted before the stop state and session stop, the same order
			// the route-calculation cancel uses.
			NaviManager.getInstance().getMapController().setNaviCanceled(true);
			if (val.getNavi_Handler()!=null){
				val.getNavi_Handler().sendMessage(val.getNavi_Handler().obtainMessage(DIALOG_BASE_NAVI, 6, -1));
			}
			val.VNInterfaceStopState(true);
			val.VNInterfaceStopVN();
			NaviManager.getInstance().getMapInfo().stopNavi();
			val.VNInterfaceClonePreStartEndPoint(true);
			// setState(1L) is called only when bit 32 is not set.
			if ((MapNaviState.getState() & 32L) == 0)
				MapNaviState.setState(1L);
			
			// This test masks bit 256 instead of comparing for equality, so a status of 257 passes
			// here while it would fail the == 256 tests above.
			if ((val.VNInterfaceGetVNStatus() & 256 )>0) {
				NaviManager.getInstance().getMapActivity().sendPanelMessage(3);
			}
		}
	}
	
	/**
	 * 跳转超链接
	 */
	static class MyURLSpan extends ClickableSpan {
		/**
		 * The span keeps the activity so a tap can remove the exit dialog and start the web page
		 * from it.
		 */
		private Activity act;
		
		MyURLSpan(Activity act){
			this.act=act;
		}
	    /**
	     * Link text is drawn in RGB (57, 150, 215) with no underline.
	     */
	    public void updateDrawState(TextPaint ds) {
	          ds.setColor(Color.rgb(57,150, 215));
	          ds.setUnderlineText(false); 
	    }
	    @Override
	    public void onClick(View widget) {
	    	// A tap repeats only the first half of ButtonNaviFeedBack; it does not touch the route
	    	// calculation, the report or MapNaviState.
	    	act.removeDialog(DIALOG_PATHFIND_NAVI_STOP);
	    	VNBindScLog.UpdataLoad();
	    	try {
	    		NaviManager.getInstance().getMapInfo().exitNavi(true);
	    		Class cls = Class.forName(NaviConfigInterface.getInterface().Get_WebClassName());
	            Intent intent2 = new Intent(act, cls);
	            intent2.putExtra("entry", "NaviEngineDialog");
	            intent2.putExtra("url", NaviConfigInterface.getInterface().GetURL(NaviConfigInterface.URLConfig.USJspURL));
	            act.startActivityForResult(intent2,0);

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
	    }
	  }
}
