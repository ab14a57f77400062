/*
 * Shows a fixed list of seven cities. A tap centres the map on the chosen city and records in
 * isNeedLoc whether it matches the stored search city. It then clears the route and POI overlays
 * and opens NaviControler in its traffic mode.
 */
package com.evleria.navi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.evleria.R;
import com.evleria.navi.maper.NaviControler;

public class Traffic extends NavitoListActivity{
	/**
	 * Static and shared with other screens: true only when the picked city code equals the stored
	 * search city, and false otherwise, including when no city is stored.
	 */
	public static boolean isNeedLoc = true; 
	public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.uisinglelist); 
        // onListItemClick maps positions by this order, so the array and the switch cases must be
        // reordered together.
        String[] mStrings = new String[]{"北京","上海","广州","深圳","南京","苏州","沈阳"};
        SelectItemArrayAdapter adapter = new SelectItemArrayAdapter(this); 
        for (int i = 0; i < mStrings.length; i++) 
        { 
            adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.lefticon), mStrings[i],null,false)); 
        } 
        setListAdapter(adapter); 
	}
	protected void onListItemClick(ListView l, View v, int position, long id) { 
        String city = null;
        // Each case sets the city code that is compared below and the map centre; a position
        // outside 0 to 6 leaves city null, which makes isNeedLoc false.
        switch(position) {
	        case 0:
	        	city = "110000";
	        	MainInfo.GetInstance().GetMap().setCenter(419031529, 143659566);
	        	break;
	        case 1:
	        	city = "310000";
	        	MainInfo.GetInstance().GetMap().setCenter(437263034, 112423532);
	        	break;
	        case 2:
	        	city = "440100";
	        	MainInfo.GetInstance().GetMap().setCenter(407916832, 83196673);
	        	break;
	        case 3:
	        	city = "440300";
	        	MainInfo.GetInstance().GetMap().setCenter(410475931, 81159520);
	        	break;
	        case 4:
	        	city = "320100";
	        	MainInfo.GetInstance().GetMap().setCenter(427602485, 115342448);
	        	break;
	        case 5:
	        	city = "320500";
	        	MainInfo.GetInstance().GetMap().setCenter(434208722, 112703375);
	        	break;
	        case 6:
	        	city = "210100";
	        	MainInfo.GetInstance().GetMap().setCenter(444333834, 150484601);
	        	break;
        }
        String mapcity = null;
        OpDB opdb = new OpDB(this);
		String[] cityObj = opdb.getCity("search");
		if(cityObj != null)
			mapcity = cityObj[1];
		if(mapcity != null && mapcity.equals(city)) {
			isNeedLoc = true;
		} else {
			isNeedLoc = false;
		}
        // Overlays and navigation left over from the previous route are cleared before the new
        // city's screen opens.
        MainInfo.GetInstance().GetMapAddons().SetBusPois(null);
        MainInfo.GetInstance().GetMapAddons().DeleteEndPoint();
	    MainInfo.GetInstance().GetMapAddons().DeleteStartPoint();
	    MainInfo.GetInstance().GetMapAddons().ClearCurPOI();
	    MainInfo.GetInstance().GetMapAddons().ClearNaviLine();
	    MainInfo.GetInstance().GetMapAddons().ClearNaviText();
	    MainInfo.GetInstance().GetMapAddons().ClearRedLine();
	    MainInfo.GetInstance().GetVNavi().VNInterfaceStopVN();
	    // Each link of the controller chain is null-checked before the left browser is reset.
	    if(MainInfo.GetInstance().getNaviControler() != null) {
	    	if(MainInfo.GetInstance().getNaviControler().getMPManager() != null) {
	    		if(MainInfo.GetInstance().getNaviControler().getMPManager().getM_MPBrowserLeft() != null)
	    			MainInfo.GetInstance().getNaviControler().getMPManager().getM_MPBrowserLeft().ReSet();
	    	}
	    }
	    if(MainInfo.GetInstance().GetMap() != null) {
	    	MainInfo.GetInstance().GetMap().clearLines();
	    	MainInfo.GetInstance().GetMap().releaseUserData();
	    	MainInfo.GetInstance().GetMap().setShowCar(true, 1.0f);
	    	MainInfo.GetInstance().GetMap().refresh();
	    	MainInfo.GetInstance().GetMap().postInvalidate();
	    }
        Intent intent = new Intent(this, NaviControler.class);
    	// NaviControler receives setup code 6 and a traffic flag of true in its extras.
    	intent.putExtra("setupcode", 6);
    	Bundle bundle = new Bundle();
    	bundle.putBoolean("traffic", true);
    	intent.putExtras(bundle);
        startActivity(intent);

	}
}
