/*
 * Lists the AroundPoi results from the pois extra, each row showing the name with the distance in
 * metres, the address and the phone, under a title built from typeName. Tapping a row makes that
 * POI current and opens Poi_action with entry around.
 */
package com.evleria.navi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.navi.obj.AroundPoi;

import java.util.ArrayList;

public class AroundPoiList extends NavitoListActivity {
	
	private String typeName = "";
	/**
	 * Stays empty without extras; rows are added in its order, so a row position indexes it
	 * directly.
	 */
	private ArrayList<AroundPoi> pois = new ArrayList<AroundPoi>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uidoublelist);
	
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		PoiItemArrayAdapter adapter = new PoiItemArrayAdapter(this);
		
		
		if (bundle != null) {
			typeName = bundle.getString("typeName");
			TextView tv = (TextView) findViewById(R.id.second_title);
			tv.setText(new StringBuffer().append("完成：").append(typeName).append("…"));
			pois = bundle.getParcelableArrayList("pois");
			for (int i = 0; i < pois.size(); i++) {				
				adapter.addItem(new PoiItem(this.getResources().getDrawable(R.drawable.lefticon),
						new StringBuffer().append(pois.get(i).getPoi().name).append("(").append(pois.get(i).getDist()).append("米)").toString(),
						pois.get(i).getPoi().address,pois.get(i).getPoi().tel, false,-1,-1));
			}
						
		}
		setListAdapter(adapter);		

	}
	protected void onListItemClick(ListView l, View v, int position, long id) {
		MainInfo.GetInstance().setPoiBase(pois.get(position).getPoi());
		// The MainInfo current POI and the static Poi_action.poi are both set before Poi_action
		// starts.
		Poi_action.poi = pois.get(position).getPoi();
		super.onListItemClick(l, v, position, id);
		final Intent intent = new Intent();
		intent.putExtra("entry", "around");
	    intent.setClass(AroundPoiList.this, Poi_action.class);
	    startActivity(intent);
	}
}
