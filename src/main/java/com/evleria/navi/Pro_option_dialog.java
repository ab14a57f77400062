/*
 * Shows route-planning options: a choice between shortest time and shortest distance, plus two
 * independent toggles for avoiding traffic lights and toll roads. Values load from OpDB settings
 * xlguihua, isLight and isEludeFee, change only in memory while rows are clicked, and are written
 * back together when OK is pressed. OK finishes with result 205; cancel and the back key finish
 * with result 1.
 */
package com.evleria.navi;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evleria.R;
import com.evleria.navi.maper.MapExMenuAdapter;
import com.evleria.navi.maper.MapExMenuItemCheckable;

public class Pro_option_dialog extends NavitoActivity {
	
	/**
	 * Row positions: rows 0 and 1 form the exclusive pair and rows 2 and 3 are toggles, matching
	 * the addItem order below.
	 */
	private static final int TIME_SHORT_ID = 0;
	private static final int DIST_SHORT_ID = 1;
	private static final int LIGHT_ID = 2;
	private static final int FEE_ID = 3;

	private ListView list;	
	
	/**
	 * Selected planning row, 0 or 1; a stored value outside that range leaves both rows unchecked.
	 */
	private int isTimeShort_init;
	private OpDB db = new OpDB(this);
	private boolean isLight = false;
	private boolean isFee = false;
	private boolean bChanged = false;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		setTheme(android.R.style.Theme_Light);
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_menu_more);
		setTitle("导航设置");
		
		setContentView(R.layout.uipro_option_dialog);
		
		isTimeShort_init = db.getSetting("xlguihua");
		
		MapExMenuAdapter menuadapter = new MapExMenuAdapter(
				getApplicationContext(),
				android.R.layout.simple_list_item_single_choice);
		
		menuadapter.addItem(new MapExMenuItemCheckable(TIME_SHORT_ID, null,
				"时间最短", null, (isTimeShort_init == 0), false));
		menuadapter.addItem(new MapExMenuItemCheckable(DIST_SHORT_ID, null,
				"路径最短", null, (isTimeShort_init == 1), false));
		
		isLight = (db.getSetting("isLight") != 0);
		isFee = (db.getSetting("isEludeFee") != 0);
		
		menuadapter.addItem(new MapExMenuItemCheckable(LIGHT_ID, null, "规避红绿灯", null, isLight, true));
		menuadapter.addItem(new MapExMenuItemCheckable(FEE_ID, null, "规避收费路段 ", null, isFee, true));
		
		list = (ListView) findViewById(R.id.list);
		list.setBackgroundColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));//白色
		list.setAdapter(menuadapter);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		// The list is 40 pixels narrower and 250 pixels shorter than the screen, e.g. 680 by 1030
		// on a 720 by 1280 screen; the buttons each take half of that narrower width.
		int viewWidth = getResources().getDisplayMetrics().widthPixels - 40 ;
		int viewHeight = getResources().getDisplayMetrics().heightPixels;
		list.setLayoutParams(new LinearLayout.LayoutParams(viewWidth,viewHeight - 250));

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adv, View view, int position, long id) {
				// Positions 0 and 1 act as radio buttons: the clicked one is checked and the other
				// unchecked.
				if(position < 2){
					isTimeShort_init = position;
					for(int i = 0; i < 2; i++){
						if(i == isTimeShort_init){
							((MapExMenuItemCheckable)(adv.getAdapter()).getItem(i)).setCheckStat(true);
						}else{
							bChanged = true;
							((MapExMenuItemCheckable)(adv.getAdapter()).getItem(i)).setCheckStat(false);
						}
					}
				}
				else{
					((MapExMenuItemCheckable)(adv.getAdapter()).getItem(position)).setCheckStat(!((MapExMenuItemCheckable)(adv.getAdapter()).getItem(position)).getCheckStat());
					
					switch(position){
						case LIGHT_ID:
							isLight = !isLight;
							bChanged = true;
							break;
						case FEE_ID:
							isFee = !isFee;
							bChanged = true;
							break;
						default:
							break;
					}
				}
			}
		});

		Button okBut = (Button) findViewById(R.id.OK);
		Button cancelBut = (Button) findViewById(R.id.cancel);
		
		okBut.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				bChanged = true;
				// All three settings are saved, even when no row was clicked.
				db.updSetting("xlguihua",isTimeShort_init);
				db.updSetting("isLight",isLight?1:0);
				db.updSetting("isEludeFee",isFee?1:0);
				
				if(bChanged){
					setResult(205);
				}else{
					setResult(1);
				}
				
				finish();
			}

		});

		cancelBut.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				bChanged = false;
				setResult(1);
				finish();
			}

		});

		okBut.setWidth(viewWidth / 2);
		cancelBut.setWidth(viewWidth / 2);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back sets result 1, matching cancel, before the default handling closes the
			// activity.
			setResult(1);
		}
		return super.onKeyUp(keyCode, event);
	}
	

}
