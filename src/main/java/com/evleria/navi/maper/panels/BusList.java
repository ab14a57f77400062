/*
 * A dialog-themed activity that lists bus route plans parsed from the "resultValue" extra and also
 * passes the raw result to the map addons. Tapping a plan starts a BusDetailThread, which reports
 * back through the handler. Message 7 carries the plan detail, which is parsed into segments and
 * drawn as bus lines and labelled BusPoi markers. Message 4 dismisses the progress dialog and
 * closes the activity, 2 asks the navi controller to show a dialog, and 103 shows a progress
 * dialog whose cancel stops the thread. The handler reads the vec and position fields that
 * onCreate and the click listener set.
 */
package com.evleria.navi.maper.panels;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evleria.R;
import com.evleria.navi.BusDetailThread;
import com.evleria.navi.Constant;
import com.evleria.navi.MainInfo;
import com.evleria.navi.NavitoActivity;
import com.evleria.navi.Tool;
import com.evleria.navi.maper.MapExMenuAdapter;
import com.evleria.navi.maper.MapExMenuItem;
import com.evleria.navi.obj.BusDetailObj;
import com.evleria.navi.obj.BusInfo;
import com.evleria.navi.obj.BusPoi;
import com.evleria.navi.obj.PoiBase;

import java.util.ArrayList;
import java.util.Vector;

public class BusList extends NavitoActivity
{
	/**
	 * Set in onDestroy so that message 4 does not call finish on an activity that is already
	 * destroyed.
	 */
	private boolean isDestroy=false;
	private BusDetailThread  thread;
	/**
	 * Index of the tapped plan, kept so that message 7 can look up that plan's vecRD labels after
	 * the thread finishes.
	 */
	private int position;
	// 公交方案列表
	private Vector<BusInfo> vec;
	private Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// 显示对话框
				if(thread.isShow)
					MainInfo.GetInstance().getNaviControler().showDialog(Integer.parseInt(msg.obj.toString()));
				break;
			case 4:
				if(Constant.progressDialog != null)
					Constant.progressDialog.dismiss();
				if(!isDestroy)
					finish();
				break;
			case 7:
				if(MainInfo.GetInstance().getNaviControler() == null){
				}
				else{
					// The previous bus panel is removed before a new MapPanelBusBrowser is added
					// below, so only one browser panel is in place at a time.
					MainInfo.GetInstance().getNaviControler().getMPManager().removeBusPanel();
					MainInfo.GetInstance().getNaviControler().getMPManager().SetState(0);
					// 取得当前起点
					PoiBase start = MainInfo.GetInstance().GetMapAddons().GetStartPoint();
					Tool t=new Tool();
					ArrayList<BusDetailObj> vec2=t.parserBusDetail(msg.obj.toString());
					int len=vec2.size();
					int count=1;
					int j=0;
					BusPoi poi[] = null;
					Vector<String> vecRD = vec.get(position).vecRD;
					int lineNum = 0;
					int pointNum = 0;
					// Outside walk mode, marker labels come from the plan's vecRD list and marker
					// 0 is the start point. In walk mode there is one marker per segment, labelled
					// with the segment's own RD.
					if(!Constant.isWalk)
					{
						poi=new BusPoi[vecRD.size()];
						poi[0]=new BusPoi(start.x, start.y, vecRD.get(0).toString());
					}else{
						poi=new BusPoi[len];
					}
					for(int i=0;i<len;i++)
					{
						// Every segment adds one line, and segments whose RT is not 1 also add two
						// points; e.g. segments with RT 1, 2, 1 give lineNum 3 and pointNum 2.
						if(vec2.get(i).RT!=1){
							pointNum+=2;
							lineNum++;
						}else{
							lineNum++;
						}
						
						if(Constant.isWalk)
						{
							poi[j]=new BusPoi(vec2.get(i).SX,vec2.get(i).SY,vec2.get(i).RD);
						}else{
							// Each segment fills two slots, its start (SX,SY) and end (DX,DY),
							// labelled from vecRD at the same index. With two segments this fills
							// slots 1 to 4, so vecRD must hold five labels.
							poi[count]=new BusPoi(vec2.get(i).SX,vec2.get(i).SY,vec.get(position).vecRD.get(count).toString());
							count++;
							poi[count]=new BusPoi(vec2.get(i).DX,vec2.get(i).DY,vec.get(position).vecRD.get(count).toString());
							count++;
						}
						j++;
					}
					MainInfo.GetInstance().GetMapAddons().AddBusObj(vec2, pointNum, lineNum);
					MainInfo.GetInstance().GetMapAddons().SetBusPois(poi);					
					MainInfo.GetInstance().GetMap().setCenter(start.x,start.y);
					// The text is stored before ReSet, because ReSet displays the stored text,
					// here the first marker's label.
					MainInfo.GetInstance().getNaviControler().getMPManager().getM_MPBus().setText(poi[0].desc);
					MainInfo.GetInstance().getNaviControler().getMPManager().getM_MPBus().ReSet();
					MapPanelBusBrowser bp = new MapPanelBusBrowser(MainInfo.m_oContext);
					bp.setOnClickListener(MainInfo.GetInstance().getNaviControler());
					bp.SetPos();
					MainInfo.GetInstance().getNaviControler().getMPManager().addBusPanel(bp);
					MainInfo.GetInstance().GetMap().refresh();	
					MainInfo.GetInstance().GetMap().postInvalidate();	
					MainInfo.GetInstance().getNaviControler().getMPManager().HideMapInfo();
				}				
				break;
			case 103: {// 显示进度框
				// Removing the managed dialog first makes showDialog call onCreateDialog again, so
				// a new progress dialog is built instead of a cached one being reused.
				removeDialog(103);
				showDialog(103);
				break;
			}

			default:
				break;
			}
		}
	};
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		String res=bundle.getString("resultValue");
		Tool tool = new Tool();
		vec = tool.parseBusMethod(res);
		MainInfo.GetInstance().GetMapAddons().SetBusWays(res);
		
        setTheme(android.R.style.Theme_Light);
        setTheme(android.R.style.Theme_Dialog); 
        // A window feature has to be requested before setContentView; afterwards the left icon
        // drawable can be set.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);    
        setContentView(R.layout.ui_buslist);   
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_menu_more);      
        setTitle(R.string.ui_pro_bus);
        ListView listview=(ListView)findViewById(R.id.list);
        listview.setBackgroundColor(Color.argb(255, 255, 255, 255));
        MapExMenuAdapter menuadapter = new MapExMenuAdapter(getApplicationContext(),R.layout.ui_linear_list_single_btn);
		for (int i = 0; i < vec.size(); i++) {					
			MapExMenuItem item = new MapExMenuItem(i, null,vec.get(i).desc, null);				
			menuadapter.addItem(item);
		}
		listview.setAdapter(menuadapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long itemid) {
				// The listener's position parameter shadows the field, so the field is assigned
				// explicitly for the handler to read later.
				BusList.this.position = position;
				// Walk mode and normal mode request the detail from different server paths; both
				// pass the plan's TID.
				if(Constant.isWalk)
				{
					thread = new BusDetailThread(handle,BusList.this,Constant.domain_bus_server+"busproject/busSearchDetailInfo?ID=45&TID="+vec.get(position).TID+"&DV=1001");
					thread.start();
				}else{
					thread = new BusDetailThread(handle,BusList.this,Constant.domain_bus_server+"telecomnavi/BusSearchSv?ID=42&TID="+vec.get(position).TID+"&DV=1001");
					thread.start();
				}
			}
        });
	}
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 103:
			// The dialog is stored in Constant, which lets message 4 dismiss it from the handler.
			// Only id 103 builds a dialog; any other id returns null.
			Constant.progressDialog = new ProgressDialog(this);
			Constant.progressDialog.setTitle(R.string.ui_wait);
			Constant.progressDialog.setMessage(MainInfo.m_oContext.getString(R.string.ui_connecting));
			Constant.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// Cancelling the progress dialog stops a running detail thread; this check
					// covers a cancel that happens before any plan was tapped.
					if(thread != null)
						thread.Stop();			
				}
			});
			dialog = Constant.progressDialog;
			break;
		}
		return dialog;
	}
	public void onDestroy(){
		isDestroy=true;
		super.onDestroy();
	}
}
