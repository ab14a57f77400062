/*
 * Shows three bus query options for the search city returned by OpDB.getCity("search"). The first
 * opens Pro with Pro.method set to 1. The other two build a server URL for a bus line or bus
 * station lookup with the city's area code and open it in WebViewActivity.
 */
package com.evleria.navi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.evleria.R;

/**
 * 公交查询
 *
 */
public class BusInfo extends NavitoListActivity {
	/**
	 * These values must match the row order added in onCreate.
	 */
	private final int ITEM_BUS_CHANGE = 0;
	private final int ITEM_BUS_ROUTE = 1;
	private final int ITEM_BUS_SITE = 2;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uisinglelist);

		final SelectItemArrayAdapter adapter = new SelectItemArrayAdapter(this);
		adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.lefticon), 
				"公交线路查询 ", null, false));
		adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.lefticon), 
				"公交车次查询 ", null, false));
		adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.lefticon), 
				"公交站点查询 ", null, false));
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		OpDB db = new OpDB(this);
		String[] city = db.getCity("search");
		super.onListItemClick(l, v, position, id);

		StringBuffer sbf = new StringBuffer();
		sbf.append(Constant.domain_bus_info_server);
		switch (position) {
		case ITEM_BUS_CHANGE:
			Pro.method = 1;
			startActivity(new Intent().setClass(BusInfo.this, Pro.class));
			break;
		case ITEM_BUS_ROUTE:
			// WebViewActivity reads its URL from this static field, so the field must be set
			// before startActivity. The URL ends with areacode= followed by city[1].
			WebViewActivity.strUrl = sbf.append("telecomnavi/BusSearchSv?action=city&querybus=busline&areacode=")
			.append(city[1]).toString();
			startActivity(new Intent().setClass(BusInfo.this, WebViewActivity.class));
			break;
		case ITEM_BUS_SITE:
			WebViewActivity.strUrl = sbf.append("telecomnavi/BusSearchSv?action=city&querybus=busstation&areacode=")
			.append(city[1]).toString();
			startActivity(new Intent().setClass(BusInfo.this, WebViewActivity.class));
			break;
		}
	}

}
