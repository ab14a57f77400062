/*
 * Lists three entries and, on a tap, puts the matching page address into the static
 * WebViewActivity.strUrl before starting that activity, which reads it from there.
 */
package com.evleria.navi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.evleria.R;

/**
 * 出行信息：天气、航班、火车的网页入口。WebViewActivity 的 goBack 回到这里。
 */
public class Info extends NavitoListActivity {
	private String arrs[] = new String[] { "天气", "航班", "火车" };

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uisinglelist);
		SelectItemArrayAdapter adapter = new SelectItemArrayAdapter(this);
		for (int i = 0; i < arrs.length; i++) {
			// Every row gets the same left icon and no second text.
			adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.lefticon), arrs[i], null, false));
		}
		setListAdapter(adapter);
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		switch (position) {
		case 0:
			// The weather page needs the area code, element 1 of the city that OpDB stores under
			// "search".
			WebViewActivity.strUrl = Constant.domain_enavi_server
					+ "telecomnavi/valueaddedsv?action=weatherold&areacode="
					+ new OpDB(this).getCity("search")[1];
			break;
		case 1:
			WebViewActivity.strUrl = Constant.domain_enavi_server
					+ "FlightProject/FlightSH/FlightAlone_index.jsp";
			break;
		// Any position past 1 opens the train page.
		default:
			WebViewActivity.strUrl = Constant.domain_enavi_server
					+ "telecomnavi/train/index.jsp";
			break;
		}
		startActivity(new Intent().setClass(this, WebViewActivity.class));
	}
}
