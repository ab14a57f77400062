/*
 * Turns the "pois" string list from the starting intent into PoiBase objects and matching list
 * rows. A tap stores the chosen point in MainInfo, adds it through OpDB.addCol, and finishes with
 * result 201.
 */
package com.evleria.navi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.evleria.R;
import com.evleria.navi.obj.PoiBase;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * <b>功能描述：</b>POI返回数据展示 <br>
 */
public class Result extends NavitoListActivity {
	private ArrayList<String> list;
	private ArrayList<PoiBase> pois = new ArrayList<PoiBase>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uisinglelist);
		Intent in = getIntent();
		Bundle bundle = in.getExtras();
		PoiItemArrayAdapter mSchedule = new PoiItemArrayAdapter(this);
		if (bundle != null) {
			list = bundle.getStringArrayList("pois");

			int listSize = list.size();

			for (int i = 0; i < listSize; i++) {
				try {
					// entry format: name^lon^lat[^addr^tel]
					String tmp =  list.get(i);
					// StringTokenizer takes "^^" as a set of delimiter characters, so each single
					// caret separates fields and empty fields are skipped; "A^12^34" gives name A,
					// lon 12, lat 34.
					StringTokenizer stk=new StringTokenizer(tmp, "^^");
					String name=stk.nextToken();
					int lon=Integer.parseInt(stk.nextToken());
					int lat=Integer.parseInt(stk.nextToken());
					String addr="";
					String tel="";
					if(stk.hasMoreTokens())
					{
						// substring(5) and substring(4) drop fixed-length prefixes; a shorter
						// field, or an address with no phone field after it, throws and the entry
						// is dropped.
						addr=stk.nextToken().substring(5);
						tel=stk.nextToken().substring(4);
					}
					pois.add(new PoiBase(name,addr,tel,lon,lat));
					// Only the displayed name gets full-width parentheses; the PoiBase already
					// added keeps the original name.
					name=name.replaceAll("\\(", "\uff08");
					name=name.replaceAll("\\)", "\uff09");
					mSchedule.addItem(new PoiItem(getResources().getDrawable(
							R.drawable.lefticon), name,addr,tel,
							false,-1,-1));
				} catch (Exception e) {
					// drop malformed entries
					list.remove(i);
					i--;
					listSize--;
					e.printStackTrace();
				}
			}
			setListAdapter(mSchedule);
		}

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The row position indexes pois directly because rows and pois were appended together.
		MainInfo.GetInstance().setPoiBase(pois.get(position));
		OpDB db = new OpDB(this);
		db.addCol(pois.get(position), false);
		setResult(201);
		finish();

	}


}
