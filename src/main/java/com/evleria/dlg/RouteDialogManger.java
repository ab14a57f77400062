/*
 * Builds the route screen's dialogs for an Activity, chosen by integer ID in onCreateDialog. The
 * position dialog maps the tapped row to a RouteActivity action and then removes itself. The two
 * preference dialogs read int setting 14 (self-drive) or 12 (bus) from the application. They track
 * the tapped choice in the shared static isTimeShort_init, save it on confirm, and ask
 * RouteActivity to reset its plan settings.
 */
package com.evleria.dlg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;

import com.evleria.NaviManager;
import com.evleria.base.EnaviAplication;
import com.evleria.enavi.Act.RouteActivity;
import com.evleria.navi.maper.MapExMenuAdapter;
import com.evleria.navi.maper.MapExMenuItem;
import com.evleria.navi.maper.MapExMenuItemCheckable;

public class RouteDialogManger {
	/**
	 * Each ID is DIALOG_BASE (896) plus a small offset, so DIALOG_SET_POSITION_DEST is 898 and
	 * DIALOG_SETPOSITION_PLANPROGRESS is 902.
	 */
	public static final int DIALOG_BASE = 1024 - 128;
	public static final int DIALOG_SET_POSITION_START = DIALOG_BASE + 1;
	public static final int DIALOG_SET_POSITION_DEST = DIALOG_BASE + 2;
	public static final int DIALOG_SETPOSITION_SELFDRIVE_OPTION = DIALOG_BASE + 3;
	public static final int DIALOG_SETPOSITION_BUS_OPTION = DIALOG_BASE + 4;
	public static final int DIALOG_SETPOSITION_PLANFAIL = DIALOG_BASE + 5;
	public static final int DIALOG_SETPOSITION_PLANPROGRESS = DIALOG_BASE + 6;
	
	/**
	 * Any ID outside the six constants returns null.
	 */
	public static Dialog onCreateDialog(final Activity act, int nID) {
		Dialog dialog;
		switch (nID) {
		case DIALOG_SET_POSITION_START:
			dialog = getSetPostion(act,false);
			break;
		case DIALOG_SET_POSITION_DEST:
			dialog = getSetPostion(act,true);
			break;
		case DIALOG_SETPOSITION_SELFDRIVE_OPTION:
			dialog=getSelfDriveOptionDlg(act);
			break;
		case DIALOG_SETPOSITION_BUS_OPTION:
			dialog=getBusOptionDlg(act);
		break;
		case DIALOG_SETPOSITION_PLANFAIL:
			dialog=getRoutePlanFailDlg(act);
			break;
		case DIALOG_SETPOSITION_PLANPROGRESS:
			dialog=getRoutePlanProgressDlg(act);
			break;
		default:
			dialog=null;
			break;
		} 
		
		return dialog;

	}
	/**
	 * Both preference dialogs share this field. In the bus dialog, 0 means fewest transfers and 1
	 * means metro first.
	 */
	private  static int isTimeShort_init=0;//0:时间短 1:路程短 2:经济
	/**
	 * isDest chooses both the title and which dialog ID is removed after a row is tapped.
	 */
	private static Dialog getSetPostion(final Activity act,final boolean isDest){
		
		AlertDialog.Builder builder=new AlertDialog.Builder(act);
		int[] itemNum;
		if(isDest){
			builder.setTitle("设置终点");
		}else{
			builder.setTitle("设置起点");
		}
		MapExMenuAdapter menuadapter=new MapExMenuAdapter(act, android.R.layout.simple_list_item_single_choice);
		// itemNum maps list positions to actions; "my position" is offered only when not setting it already
		if(!((RouteActivity)act).getSettingMe()){
			// With "my position" listed, row and action line up one to one: tapping the third row
			// runs action 2, picking on the map.
			itemNum = new int[] {
					0,
					1,//
					2,//
					3,
					4,
			};
			menuadapter.addItem(new MapExMenuItem(0,null,"我的位置",null,Color.BLACK));
		}else{
			// Without that row, every row shifts up by one, so tapping row 0 reads itemIds[0] = 1
			// and starts a keyword search.
			itemNum = new int[] {
					1,//
					2,//
					3,
					4,
			};
		}
		menuadapter.addItem(new MapExMenuItem(1,null,"关键字搜索",null,Color.BLACK));
		menuadapter.addItem(new MapExMenuItem(2,null,"在地图上点选",null,Color.BLACK));
		menuadapter.addItem(new MapExMenuItem(3,null,"从收藏夹中选择",null,Color.BLACK));
		menuadapter.addItem(new MapExMenuItem(4,null,"从历史记录中选择",null,Color.BLACK));
		final int[] itemIds=itemNum;
		
		builder.setSingleChoiceItems(menuadapter, -1,  new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int which )
			{
				// which is the tapped row position. itemIds turns it into an action number, so the
				// switch works whether or not the first row exists.
				switch ( itemIds[which] )
				{
				case 0:
					if(act instanceof RouteActivity){
					((RouteActivity)act).orientation();
					}
					break;
				case 1:
					if(act instanceof RouteActivity){
					((RouteActivity)act).search();
					}
					break;
				case 2:
					if(act instanceof RouteActivity)
					((RouteActivity)act).mapSetPosition();
					break;
				case 3:
					if(act instanceof RouteActivity)
					((RouteActivity)act).setPositionByCol(true);
					break;
				case 4:
					if(act instanceof RouteActivity)
					((RouteActivity)act).setPositionByCol(false);
					break;
				}
				// removeDialog drops the cached dialog, so the next time it is shown it is built
				// again and getSettingMe is checked afresh.
				if(isDest){
					act.removeDialog( DIALOG_SET_POSITION_DEST );
				}else{
					act.removeDialog( DIALOG_SET_POSITION_START );
				}

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	
		// Consumes the menu key while the dialog is open and lets every other key through.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU) {

					return true;
				} else {
					return false;
				}
			}
		});
		return builder.create();
	}
	
	private static Dialog getSelfDriveOptionDlg(final Activity act) 
	{
		final EnaviAplication app = (EnaviAplication)act.getApplicationContext();
		// setting 14: self-drive route preference
		isTimeShort_init=(Integer)app.getIntSettings().get(14);
		// A one-element final array lets the anonymous listeners update the pending choice. Only
		// the confirm button writes it to settings.
		final int[] choice = { isTimeShort_init };
		MapExMenuAdapter menuadapter=new MapExMenuAdapter(act, android.R.layout.simple_list_item_single_choice);
		// A row starts checked when its index equals the stored preference; for example, a stored
		// 1 checks only "shortest path".
		menuadapter.addItem(new MapExMenuItemCheckable(0,null,"时间最短",null,isTimeShort_init==0,false,Color.BLACK));
		menuadapter.addItem(new MapExMenuItemCheckable(1,null,"路径最短",null,isTimeShort_init==1,false,Color.BLACK));
		menuadapter.addItem(new MapExMenuItemCheckable(2,null,"费用最少",null,isTimeShort_init==2,false,Color.BLACK));
		final MapExMenuAdapter adapter=menuadapter;
		
		AlertDialog.Builder builder=new AlertDialog.Builder(act);
		// The checked index passed here is -1, so only the adapter items' own check state shows
		// which row is selected.
		builder.setTitle ("路线规划设置")
		.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener()        
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// A which outside 0..2 leaves the previous value in place.
				switch(which)
				{
				case 0:
					isTimeShort_init = 0;
					break;
				case 1:
					isTimeShort_init = 1;
					break;
				case 2:
					isTimeShort_init = 2;
					break;
				}
				choice[0] = isTimeShort_init;
				// Every one of the three rows is rewritten, so after a tap exactly the chosen row
				// is checked.
				for(int i = 0; i < 3; i++)
				{
					if(i == isTimeShort_init)
						((MapExMenuItemCheckable)adapter.getItem(i)).setCheckStat(true);
					else
						((MapExMenuItemCheckable)adapter.getItem(i)).setCheckStat(false);
				}
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener()   
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// The value is saved before NaviManager.setConfig and ResetPlanSetting run, so
				// both of them come after the new setting is stored.
				app.saveIntSetting(14 , choice[0]);
				NaviManager.getInstance().setConfig();
		        if(act instanceof RouteActivity)
				((RouteActivity)act).ResetPlanSetting();
				dialog.cancel();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.cancel();
			}
		});
		// The cancel listener does nothing, so closing the dialog by cancel or back leaves setting
		// 14 unchanged.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() 
		{

			@Override
			public void onCancel(DialogInterface dialog) 
			{
			}
		});

		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Menu and search keys are consumed so they do not reach the activity while the
				// dialog is open; all other keys pass through.
				if (keyCode == KeyEvent.KEYCODE_MENU
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false;
				}
			}
		});
		return builder.create();
		
	}


   private static Dialog getBusOptionDlg(final Activity act) 
	{
	   final EnaviAplication app = (EnaviAplication)act.getApplicationContext();
	   // setting 12: bus route preference
	   isTimeShort_init=(Integer)app.getIntSettings().get(12);
		MapExMenuAdapter menuadapter=new MapExMenuAdapter(act, android.R.layout.simple_list_item_single_choice);
		// There are only two rows: a stored 0 checks the first, a stored 1 checks the second, and
		// any other stored value leaves both unchecked.
		menuadapter.addItem(new MapExMenuItemCheckable(1,null,"换乘最少",null,isTimeShort_init==0,false,Color.BLACK));
		menuadapter.addItem(new MapExMenuItemCheckable(1,null,"地铁优先",null,isTimeShort_init==1,false,Color.BLACK));
		final MapExMenuAdapter adapter=menuadapter;
		
		AlertDialog.Builder builder=new AlertDialog.Builder(act);
		builder.setTitle("路线规划设置")
		.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener()        
		{
			// Only taps on rows 0 and 1 change isTimeShort_init.
			public void onClick(DialogInterface dialog, int which)
			{
				switch(which)
				{
				case 0:
					isTimeShort_init = 0;
					break;
				case 1:
					isTimeShort_init = 1;
					break;
				}
				// The loop bound of 2 matches the two rows added above.
				for(int i = 0; i < 2; i++)
				{
					if(i == isTimeShort_init)
						((MapExMenuItemCheckable)adapter.getItem(i)).setCheckStat(true);
					else
						((MapExMenuItemCheckable)adapter.getItem(i)).setCheckStat(false);
				}
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener()   
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// Saves isTimeShort_init, which holds either the value read when the dialog was
				// built or the latest tap, as setting 12.
				app.saveIntSetting(12 , isTimeShort_init);
		        if(act instanceof RouteActivity)
				((RouteActivity)act).ResetPlanSetting();
				dialog.cancel();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.cancel();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() 
		{

			@Override
			public void onCancel(DialogInterface dialog) 
			{
			}
		});

		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Menu and search keys are consumed here in the same way as in the self-drive
				// dialog.
				if (keyCode == KeyEvent.KEYCODE_MENU
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false;
				}
			}
		});
		return builder.create();
		
	}
  
	
	/**
	 * A simple alert whose OK handler does nothing beyond the dialog's own dismissal on a button
	 * press.
	 */
	private  static Dialog getRoutePlanFailDlg(final Activity act){
		  AlertDialog alertDialog = new AlertDialog.Builder(act)
		  .setIcon(android.R.drawable.ic_dialog_alert)
		  .setTitle("提示")
		  .setMessage("路线规划失败")
		  .setPositiveButton("确定",
		  	new android.content.DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					return;
				}
			})
		.create();
		  return alertDialog;
	  }
	/**
	 * The cancel button and cancel listener are both empty, so cancelling only closes the dialog
	 * and changes no other state.
	 */
	private static Dialog getRoutePlanProgressDlg(final Activity act){
		ProgressDialog mProgressDialog = new ProgressDialog(act);
		mProgressDialog.setMessage("获取路线数据...");
		mProgressDialog.setButton("取消",new DialogInterface.OnClickListener(){

			public void onClick(DialogInterface dialog, int which) {
			}
		});
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				
			}
		});
	
		return mProgressDialog;
	}
}
