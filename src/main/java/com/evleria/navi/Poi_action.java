/*
 * An activity that lists actions for the point of interest held in MainInfo: start navigation,
 * preview the route, simulate the trip, change options, view the map, and add to favourites.
 * onCreate picks the title and rows from the "entry" extra and records each row's position in an
 * idx_ field, and onListItemClick matches clicks against those fields. The three navigation rows
 * start a PositionHelper with a progress dialog. Its handler then gets either message 1001 for a
 * GPS failure or a coordinate, and for a coordinate it sets the route's start and end and opens
 * NaviControler with a mode code. Constant.isSeek, Constant.progressDialog and Constant.timer are
 * static state shared with that flow.
 */
package com.evleria.navi;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.R;
import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.maper.NaviControler;
import com.evleria.navi.maper.PositionHelper;
import com.evleria.navi.obj.PoiBase;

/**
 * Poi点处理多任务页
 * 
 */
public class Poi_action extends NavitoListActivity {
	
	/**
	 * When set, onResume copies this into MainInfo.
	 */
	public static PoiBase poi=null;
	private static String entry=null;
	private PositionHelper pt; //定位
	private int curSelectedPosition=0;
	
	
	/**
	 * Row positions for each action, or -1 when the current entry leaves that row out; -1 never
	 * equals a list position, so absent rows never match a click.
	 */
	private int idx_vngps=-1;
	private int idx_vnrpv=-1;
	private int idx_vnsim=-1;
	private int idx_option=-1;
	private int idx_map=-1;
	private int idx_col =-1;

	
	Handler mhl = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			
			// GPS failure: clear the seek flag, close the dialog and stop positioning before
			// telling the user.
			case 1001:{//开启GPS设备失败
				Constant.isSeek=false;
				if (Constant.progressDialog!=null) {
					Constant.progressDialog.dismiss();
					Constant.progressDialog=null;
				}
				if (pt!=null&&pt.isRegistered()) {
					pt.stop();
				}
				
				Toast.makeText(Poi_action.this, R.string.toast_gps_fail, 500).show();
			}
				break;
			// Any other message is taken as a fix with msg.obj as a MapCoordinate, so new message
			// codes need their own case ahead of this one.
			default: //获取到当前坐标
			{
				Constant.isSeek=false;
				if (Constant.progressDialog!=null) {
					Constant.progressDialog.dismiss();
					Constant.progressDialog=null;
				}
				if (Constant.timer!=null) {
					Constant.timer.cancel();
					Constant.timer=null;
				}
				
	
			MapCoordinate cord = (MapCoordinate) msg.obj;//当前定位坐标
			
			Intent intent= new Intent();

			MainInfo.GetInstance().GetMapAddons().SetShowRoute(false);
			MainInfo.GetInstance().GetMapAddons().SetStartPoint(cord);
			
			if (MainInfo.GetInstance().getPoi()!=null) {//设置目的地
				MainInfo.GetInstance().GetMapAddons().SetEndPointbyPOI(MainInfo.GetInstance().getPoi());
				intent.putExtra("endname", MainInfo.GetInstance().getPoi().name);
			}
			// The selected row becomes a setup code: 1 for navigation, 3 for route preview and 2
			// for simulation. Any other row starts no activity.
			int nMod=-1;
			if (curSelectedPosition==idx_vngps) {
				nMod=1;
			}else if (curSelectedPosition==idx_vnrpv) {
				nMod=3;
			}else if (curSelectedPosition==idx_vnsim) {
				nMod=2;
			}
			if (nMod!=-1) {
				intent.setClass(Poi_action.this, NaviControler.class);
				intent.putExtra("setupcode", nMod);
				if (nMod!=4) {
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				startActivity(intent);
			} 
			}
				break;
			}
		}
	};
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (poi!=null) {
			
			MainInfo.GetInstance().setPoiBase(poi);
		}
	}
	@Override
	public void onStop() {
		// Closing the dialog and stopping the PositionHelper here keeps fix or failure messages
		// from being handled after the activity leaves the screen.
		if (Constant.progressDialog!=null) {
			Constant.progressDialog.dismiss();
			Constant.progressDialog=null;
		}
		
		if (pt!=null&&pt.isRegistered()) {
			pt.stop();
		}
		
		super.onStop();
	}

	/** Create/Construct */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Without a POI nothing can be shown, so the activity closes.
		if (MainInfo.GetInstance().getPoi()==null) {
			finish();
		}else {
			
			Bundle localBundle = getIntent().getExtras();
			if (localBundle != null) {
				entry = localBundle.getString("entry");
			}
			//进入
			

	       int width = this.getResources().getDisplayMetrics().widthPixels;
	       if (entry.equals("sistant")) {
	    	   this.setContentView(R.layout.uidoublelist);
				TextView tv_second=(TextView)findViewById(R.id.second_title);	
				setTitle(R.string.ui_drive_navi);
				
				
				tv_second.setText("目的地:"+ MainInfo.GetInstance().getPoi().name);
			}else {
		    	   this.setContentView(R.layout.uisinglelist);
			if (entry.equals("around")) {
				setTitle("查找周边设施");
			}else if (entry.equals("col")) {
				setTitle(MainInfo.GetInstance().getPoi().name);
			}else if (entry.equals("search")) {
				setTitle("地图查询");
			}else if (entry.equals("navi")) {
				setTitle("驾车导航");
			}
		}
	      
			
	       SelectItemArrayAdapter sitemAdapter = new SelectItemArrayAdapter(this); 
	       
	       // i counts positions as rows are added. For entry "around" the rows are navigation 0,
	       // preview 1, simulation 2, options 3, map 4 and favourites 5. For "sistant" they are
	       // navigation 0, map 1 and favourites 2. For "col" only positions 0 to 3 exist.
	       int i=0;
	       sitemAdapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.lefticon),"启动驾车导航", "必须在室外启动",false));idx_vngps=i;
		   if (!entry.equals("sistant")) {
			   sitemAdapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.lefticon),"路线预览", "查看导航规划路线(室外启动)",false));i++;idx_vnrpv=i;
               sitemAdapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.lefticon),"模拟导航", "预览导航行程(室外启动)" ,false));i++;idx_vnsim=i;
               sitemAdapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.lefticon),"导航设置", "设置导航规划选项" ,false));i++;idx_option=i;  
		   }
               
		   if (!entry.equals("col")) {
			   sitemAdapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.lefticon),"查看地图",null  ,false));i++;idx_map=i;
		   }
			
		   if (!entry.equals("col")) {  
			   sitemAdapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.lefticon),"加入收藏夹",null  ,false));i++;idx_col=i;
		   }
			
			
			setListAdapter(sitemAdapter);

	       
			// A seek flag still set when the activity is created means a position search was under
			// way, so positioning and its dialog start again.
			if (Constant.isSeek) {
				pt=new PositionHelper(this,mhl);
				pt.start();
				Constant.getProgressDialog(Poi_action.this,pt,mhl).show();
			}
		
			}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		super.onListItemClick(l, v, position, id);
		// The chosen row is stored so the handler can pick the navigation mode once the position
		// arrives.
		if (position==idx_vngps||position==idx_vnrpv||position==idx_vnsim) {
			Constant.isSeek=true;
			curSelectedPosition=position; 
			/* get current position */
				pt=new PositionHelper(v.getContext(),mhl);
				pt.start();
				Constant.getProgressDialog(Poi_action.this,pt,mhl);
				Constant.progressDialog.show();
		}else if (position==idx_option) {
			//导航设置对话框
			removeDialog(15);
			showDialog(15);
		}else if (position==idx_map) {
			
			
		MainInfo.GetInstance().clearMap();
			Intent intent = new Intent(this, NaviControler.class);
			intent.putExtra("setupcode",13);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		else if (position==idx_col) {
			OpDB opdb=new OpDB(this);
			boolean isRepeat = opdb.isColRepeat(MainInfo.GetInstance().getPoi(), true);
			// Favourites are checked in this order: duplicate (dialog 20), a count of exactly 98
			// (dialog 27), then the result of the insert (21 on success, 22 otherwise).
			if (isRepeat) {
				showDialog(20);
			}else if (opdb.getColCount(true)==98) {//收藏数量达到上限
				showDialog(27);
			}else {
				boolean isSucc = opdb.addCol(MainInfo.GetInstance().getPoi(), true);
				if (isSucc) {
					showDialog(21);
				}else {
					showDialog(22);
				}
			}
		
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog=null;
		// Each id matches a showDialog call in onListItemClick. Any id without a case returns
		// null.
		switch (id) {
		case 21:
			dialog=Constant.getDialog(this, "收藏成功！");
			break;
		case 22:
			dialog=Constant.getDialog(this, "收藏中已存在相同的地点！");
			break;
		case 27:
			dialog=Constant.getDialog(this, "达到收藏上限，收藏失败！");
			break;
		case 20:
			dialog=Constant.getDialog(this, "收藏失败，已存在同名地点！");
			break;
		case 15:{
			Constant c=new Constant();
			dialog=c.getProOptionDialog(this);
		}
		default:
			break;
		}
		return dialog;
	}

}
