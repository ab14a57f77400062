/*
 * Shows the user's saved cars in a list and acts on taps inside each row. onCreate binds the
 * application's car list to a CarInfoAdapter, whose click callback sends the tapped view id to
 * onItem. Picking a car makes it the default and reloads the list. The limit entry opens a web
 * page for a city area code. The violation entry opens a query page, but when no user info is
 * stored for the current IMSI it first runs UserInfoTask and opens the page from sysRegHandler
 * instead.
 */
package com.evleria.enavi.Act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.NaviManager;
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.pubobj.RegionNode;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.CarInfo;
import com.evleria.widget.CarInfoAdapter;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ReportExecutor;
import unnamed.UserInfoStore;
import unnamed.UserInfoTask;
import unnamed.ZoneKey;

public class CarInfoListAct extends BaseActivity
{
	/**
	 * Request code given to UserInfoTask and matched in sysRegHandler, so the handler can
	 * recognise the message for this request.
	 */
	private final static int SYSREG_WODE_MY_VIOLATION_QUERY=4;
	private ListView listView;
	private CarInfoAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carinfo_list_act);
		TextView title = (TextView)findViewById(R.id.title);
		title.setText("车辆信息");
		ImageButton leftBtn = (ImageButton)findViewById(R.id.title_left);
		leftBtn.setImageResource(R.drawable.ui_title_btn_back);
		listView = (ListView)findViewById(R.id.listview);
		EnaviAplication app = EnaviAplication.getInstance();
		List<CarInfo> list = app.getAllCarInfos();
		
		adapter = new CarInfoAdapter(this, list);
		listView.setAdapter(adapter);
		// The callback reports the row position and the id of the tapped view; onItem switches on
		// that view id, not on the row.
		adapter.setOnItemClickListener(new CarInfoAdapter.OnCarItemClickListener(){

			@Override
			public void onItemClick(int layoutPos, Object item, int viewId) {
				onItem(viewId,layoutPos);
				
			}
			
		});
		
		leftBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
	
	@Override
	protected void saveData() {}
	
	/**
	 * Only codes 2, 3 and 5 do anything; any other value passes through the switch with no effect.
	 */
	public void onItem(int viewId,int position)
	{
		switch(viewId)
		{
		
			// 选中车牌
			case 2:
			{
				EnaviAplication app = EnaviAplication.getInstance();
				CarInfo info = (CarInfo)adapter.getItem(position);
				// After the default changes, the whole list is fetched again from the application
				// rather than edited in place, so the adapter shows the application's current view
				// of every car.
				app.setDefaultCar(info.plate);
				List<CarInfo> list = app.getAllCarInfos();
				adapter.setCars(list);
				adapter.notifyDataSetChanged();
			}
			break;

			// 限行预览
			case 3:
				limiteAct();
				break;
				
			case 5:
			{
				// 违章查询统计上报
				ZoneKey key = new ZoneKey(9, 13);
				ReportExecutor.getInstance().submit(key);
				// With no stored record for HttpHelper.imsi, any record under that IMSI is deleted
				// and UserInfoTask runs; the page is then opened only by sysRegHandler.
				if (UserInfoStore.getInstance(this).containsImsi(HttpHelper.imsi))
				   GoToMyViolationQuery();
				else
				{
					UserInfoStore.getInstance(this).deleteByImsi(HttpHelper.imsi);
					ExecutorService service = Executors.newCachedThreadPool(); 
					new UserInfoTask(this, sysRegHandler, SYSREG_WODE_MY_VIOLATION_QUERY).executeOnExecutor(service);;
				}
				break;
			}
		}
		
	}
	
    /**
     * Created with the no-argument constructor during field setup, so it handles messages on the
     * thread that built the activity; every code except SYSREG_WODE_MY_VIOLATION_QUERY is ignored.
     */
    private Handler sysRegHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
        	switch(msg.what)
        	{ 
        	    case SYSREG_WODE_MY_VIOLATION_QUERY:
        	    	GoToMyViolationQuery();
        		    break;
        		default:
        			break;
        	}
        }
    }; 
    
    public void limiteAct() {
    	
    	ZoneKey key = new ZoneKey(9, 17);
		ReportExecutor.getInstance().submit(key);
    	
    	// Entry 0 of the city choices supplies the area code; when it is missing the code stays
    	// 110000 and the URL ends with "?areacode=110000".
    	RegionNode cityInfo = (RegionNode) m_App.getCityChoices().get(Integer.valueOf(0));
        int cityCode = 110000;
        if (cityInfo == null) {
        } else {
            cityCode = cityInfo.AC;
        }
        // The intent uses the navigation manager's map activity as its context but is started from
        // here, so any result returns to this activity.
        Intent intent = new Intent(NaviManager.getInstance().getMapActivity(), WebViewAct.class);
        intent.putExtra("isHideBottom", false);
        intent.putExtra("back_close_act", false);
        intent.putExtra("url", new StringBuffer().append(ServerUrls.getInstance().getCarlimitServer()).append(
                "?areacode=").append(cityCode).toString());
        startActivityForResult(intent, 0);
    }
    
    private void GoToMyViolationQuery()
    {
        Intent intent = new Intent(this, WebGroupAct.class);
        // The encoded info from HttpHelper is joined straight onto the server address, with no
        // separator added here.
        intent.putExtra("url", ServerUrls.getInstance().getPeccancyqueryServer() + HttpHelper.buildEncodedInfo());
        intent.putExtra("isHideBottom", false);
        intent.putExtra("title_back", true);
        startActivity(intent);
    }
}
