/*
 * Shows the steps of one bus transfer plan as a list. The rows are the start, a walk to the first
 * boarding stop, one row per bus or subway leg, a final walk, and the end. The leg vector and the
 * start and end points come from the shared map data, and the activity finishes at once if the
 * vector is null. createAdapter also builds a matching BusPoi array and a description list and
 * writes them, together with the adapter, back into the map data for the map screen. Tapping a row
 * records its position, sets map status 512, returns result 258 and closes.
 */
package com.evleria.bus;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.base.map.MapActivity;
import com.evleria.base.map.MapStatus;
import com.evleria.maplet.tools.GisToolSet;
import com.evleria.navi.obj.BusPoi;
import com.evleria.pubobj.BusRoute;
import com.evleria.pubobj.PoiBase;
import com.evleria.widget.RouteItem;
import com.evleria.widget.RouteItemAdapter;

import java.util.ArrayList;
import java.util.Vector;

//公交路线详情
public class BusPlanDetailActivity extends BaseActivity{
	/**
	 * Filled in createAdapter; the click listener stores it into the map data again.
	 */
	private RouteItemAdapter adapter = null;
	
	private Vector<BusRoute> vec = null;
	
	/**
	 * One text per adapter row, in the same order as the rows.
	 */
	private ArrayList<String> mArrayList = new ArrayList<String>(); 
	
	public final int ICON_BUS_START = R.drawable.icon211;//起点图标
	public final int ICON_BUS_END = R.drawable.icon212;//终点图标
	public final int ICON_BUS_WALK = R.drawable.icon_walk;
	public final int ICON_BUS_BUS = R.drawable.icon_bus;
	public final int ICON_BUS_SUBWAY = R.drawable.icon_subway;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		
		LinearLayout oLinear = new LinearLayout(this);
		oLinear.setBackgroundResource(R.drawable.background);
		oLinear.setOrientation(LinearLayout.VERTICAL);
			
		vec = NaviManager.getInstance().GetMapData().getBusPlanVec();
	  
		if(vec == null){
			finish();
			// Returning here stops the rest of onCreate, which indexes vec, from running.
			return;
		}
		
		ImageView topLine_im = new ImageView(this);
		topLine_im.setBackgroundResource(R.drawable.topline);
		oLinear.addView(topLine_im, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		
		//标题
		TextView m_otTitle = new TextView(this, null, android.R.attr.textAppearanceMedium);
		m_otTitle.setBackgroundResource(R.drawable.ui_map_menu_panel_searchbarbg);
		m_otTitle.setGravity(Gravity.CENTER);
		m_otTitle.setText("公交路线详情");
		m_otTitle.setTextColor(Color.WHITE);
		m_otTitle.setPadding(0, 0, 0, 0);
		
		oLinear.addView(m_otTitle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		
		//第一行
		TextView m_otTop1 = new TextView(this);
		m_otTop1.setBackgroundColor(Color.WHITE);
		m_otTop1.setText(NaviManager.getInstance().GetMapData().getBusWays());
		m_otTop1.setTextColor(Color.argb(255, 133, 177, 192));
		m_otTop1.setGravity(Gravity.LEFT);
		m_otTop1.setTextSize(18);								//大小
		m_otTop1.setPadding(0, 10, 20, 10);
		
		oLinear.addView(m_otTop1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		       
		//第二行
		TextView m_otTop2 = new TextView(this);
		m_otTop2.setTextColor(Color.WHITE);
		m_otTop2.setBackgroundResource(R.drawable.ui_map_dialog_routeresult);
		m_otTop2.setText("   路线详情");							//前置3个空格
		m_otTop2.setPadding(1, 0, 1, 0);															//左右各留出1像素
		
		oLinear.addView(m_otTop2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		
		ListView listView = new ListView(this);
	
		listView.setBackgroundColor(Color.WHITE);
		listView.setScrollingCacheEnabled(false);
		
		listView.setAdapter(createAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
        	{
            	Intent intent = new Intent();
                intent.setClass(BusPlanDetailActivity.this, MapActivity.class);
                
                // The row position indexes the same layout as the rows: 0 start, 1 first walk, 2
                // to n+1 legs, n+2 last walk, n+3 end, where n is vec.size().
                MapStatus.SetMapStatus(512);//切换至地图界面显示公交提示
                
                //记录选中项，地图界面据此显示对应位置
                NaviManager.getInstance().GetMapData().setBusSelectedPoi(position);
                NaviManager.getInstance().GetMapData().setBusRouteAdapter(adapter);//设置adapter
                // Result code 258 tells the calling activity to switch to the main map view.
                setResult(258, intent);//切换到主地图界面                
                finish();
        	}
        });

		oLinear.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		
		setContentView(oLinear);
	}
	
	/*
	 * 创建adapter并初始化列表
	 */
	private RouteItemAdapter createAdapter(){
		adapter = new RouteItemAdapter(this);
		
		PoiBase poiStart = NaviManager.getInstance().GetMapData().GetStartPointPOI();
		PoiBase poiEnd = NaviManager.getInstance().GetMapData().GetEndPointPOI();
		
		//起点
		adapter.addItem(new RouteItem(getResources().getDrawable(ICON_BUS_START), poiStart.name, null, null, true, false));
		mArrayList.add(poiStart.name);
		
		//第一步步行：起点->首上点
		StringBuilder sbFristWalk = new StringBuilder();
		sbFristWalk.append("步行");
		
		// Distance from the start point to the boarding point of the first leg.
		int nFristWalk = GisToolSet.GetLonLatDist(NaviManager.getInstance().GetMapData().GetStartPoint(), vec.get(0).getM_upPoint());
		
		if (nFristWalk>=1000) {
			// Integer division plus one rounds up to whole kilometres. Examples: 2300 becomes 3千米,
			// 2000 also becomes 3, and 999 stays as 999米.
			sbFristWalk.append(nFristWalk/1000+1).append("千米");
		} else {
			sbFristWalk.append(nFristWalk).append("米");
		}
		
		sbFristWalk.append("，到").append(vec.get(0).getM_strBusUpName());
		
		adapter.addItem(new RouteItem(getResources().getDrawable(ICON_BUS_WALK), sbFristWalk.toString(), null, null, true, false));
		mArrayList.add(sbFristWalk.toString());
		
		// Size n+4 gives index 0 the start, 1 the first walk (placed at the start coordinates), 2
		// to n+1 each leg's boarding stop, n+2 the last leg's alighting stop, and n+3 the end. Two
		// legs give six entries.
		BusPoi[] m_busPois = new BusPoi[vec.size()+4];
		// The four non-leg entries take consecutive ids from getPoiMaxId(), and the counter then
		// advances by 4 so the next plan does not reuse them. Boarding entries use the stop ids
		// from the route instead.
		m_busPois[0] = new BusPoi(poiStart.x, poiStart.y, poiStart.name, NaviManager.getInstance().GetMapData().getPoiMaxId());
		m_busPois[1] = new BusPoi(poiStart.x, poiStart.y, sbFristWalk.toString(), NaviManager.getInstance().GetMapData().getPoiMaxId()+1);
		m_busPois[vec.size() + 2] = new BusPoi(vec.get(vec.size() - 1).getM_downPoint().x, vec.get(vec.size() - 1).getM_downPoint().y, vec.get(vec.size() - 1).getM_strBusDownName(), NaviManager.getInstance().GetMapData().getPoiMaxId()+2);
		m_busPois[vec.size() + 3] = new BusPoi(poiEnd.x, poiEnd.y, poiEnd.name, NaviManager.getInstance().GetMapData().getPoiMaxId()+3);
		NaviManager.getInstance().GetMapData().setPoiMaxId(NaviManager.getInstance().GetMapData().getPoiMaxId()+4);
		
		//中间乘坐的公交或地铁
		for (int i=0; i<vec.size(); i++) {				
			//格式：乘坐[线路]，经过[n]站，到达[站名]
			StringBuilder sbMidDesc = new StringBuilder();
			sbMidDesc.append("乘坐").append(vec.get(i).getM_strBusName()).append("，").append("经过").append(vec.get(i).getM_nBusCnt()).append("站，到达").append(vec.get(i).getM_strBusDownName());
			
			//先判断公交车地铁
			//添加个性颜色规则
			int[] nAloneColor = {2,vec.get(i).getM_strBusName().length()+2};//指定乘坐的路，以便给这段字符串设定独特颜色
			
			// A leg is shown as subway when its line name contains 地铁; otherwise it is shown as a
			// bus.
			if (vec.get(i).getM_strBusName().contains("地铁")) {
				adapter.addItem(new RouteItem(getResources().getDrawable(ICON_BUS_SUBWAY), sbMidDesc.toString(), null, nAloneColor,  true, false));
			} else {
				adapter.addItem(new RouteItem(getResources().getDrawable(ICON_BUS_BUS), sbMidDesc.toString(), null, nAloneColor,  true, false));
			}			
			
			mArrayList.add(sbMidDesc.toString());
			
			//添加乘车点
			m_busPois[i+2] = new BusPoi(vec.get(i).getM_upPoint().x, vec.get(i).getM_upPoint().y, vec.get(i).getM_strBusUpName(), vec.get(i).getM_nBusUpId());
		}
		
		NaviManager.getInstance().GetMapData().setBusPois(m_busPois);
		
		//公交->终点的步行
		StringBuilder sbLastWalk = new StringBuilder();
		sbLastWalk.append("步行");
		
		// Distance from the last leg's alighting point to the end point, rounded in the same way
		// as the first walk.
		int nLastWalk = GisToolSet.GetLonLatDist(vec.get(vec.size()-1).getM_downPoint(), NaviManager.getInstance().GetMapData().GetEndPoint());
		
		if (nLastWalk>=1000) {
			sbLastWalk.append(nLastWalk/1000+1).append("千米");
		} else {
			sbLastWalk.append(nLastWalk).append("米");
		}
		sbLastWalk.append(",").append("到终点");		
		
		//最后一步
		adapter.addItem(new RouteItem(getResources().getDrawable(ICON_BUS_WALK), sbLastWalk.toString(), null, null,  true, false));
		mArrayList.add(sbLastWalk.toString());
		
		//终点
		adapter.addItem(new RouteItem(getResources().getDrawable(ICON_BUS_END), poiEnd.name, null, null,  true, false));
		mArrayList.add(poiEnd.name);

		// Stored here as well, so the map data holds the adapter even when no row is tapped.
		NaviManager.getInstance().GetMapData().setBusRouteAdapter(adapter);
		NaviManager.getInstance().GetMapData().setBusPlanDetailDescs(mArrayList);
		
		return adapter;
	}

	@Override
	protected void saveData() {
	}
}
