/*
 * Shows places passed as strings in the pois extra, parsing each into a PoiBase and a list row.
 * Tapping a row makes that place the current POI and opens Around_search_type_choose with it. The
 * options menu opens a radius dialog that writes the same Constant.distance_idx that Around uses.
 */
package com.evleria.navi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.evleria.R;
import com.evleria.navi.obj.PoiBase;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class AroundResult extends NavitoListActivity {
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uiaround_result);
	
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		PoiItemArrayAdapter adapter = new PoiItemArrayAdapter(this);
		
		if (bundle != null) {
			list =	bundle.getStringArrayList("pois");
			for(int i = 0; i < list.size(); i++){
				String tmp = list.get(i);
				// StringTokenizer treats each character of ^^ as a delimiter and skips empty
				// tokens, so a^^b and a^b split alike. Name, lon and lat are required, and a
				// fourth token requires a fifth; the first five and four characters are dropped
				// from them, so ADDR=Main St gives Main St.
				StringTokenizer stk = new StringTokenizer(tmp, "^^");
				String name = stk.nextToken();
				
				int lon = Integer.parseInt(stk.nextToken());
				int lat = Integer.parseInt(stk.nextToken());
				String addr = "";
				String tel = "";
				if(stk.hasMoreTokens()){
					addr = stk.nextToken().substring(5);
					tel = stk.nextToken().substring(4);
				}
					
				// pois and the adapter grow together, so a row position indexes pois.
				pois.add(new PoiBase(name, addr, tel, lon, lat));
				adapter.addItem(new PoiItem(
						 this.getResources().getDrawable(R.drawable.poiicon201),
						 name,
						 addr,tel,false,-1,-1));
			}
						
		}
		setListAdapter(adapter);		

	}
	protected void onListItemClick(ListView l, View v, int position, long id) {
		MainInfo.GetInstance().setPoiBase(pois.get(position));
		super.onListItemClick(l, v, position, id);
	    Intent intent = new Intent();
	    Around_search_type_choose.poi = MainInfo.GetInstance().getPoi();
	    intent.setClass(AroundResult.this, Around_search_type_choose.class);
	    startActivity(intent);
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// 选择半径
		menu.add(0, 0, 0, "设定搜索半径");
		MenuItem muMenuItem = menu.findItem(0);
		muMenuItem.setIcon(R.drawable.lefticon);

		return true;
	}
	public boolean onOptionsItemSelected(MenuItem aMenuItem) {
		// Without a removeDialog first, showDialog reuses the dialog built the first time, so its
		// checked entry stays where it was then.
		showDialog(Around.DIALOG_DISTANCE_CHOICE);
		return super.onOptionsItemSelected(aMenuItem);
	}
	private int selected = 0;
	/**
	 * Raw result strings from the pois extra.
	 */
	private ArrayList<String> list;
	private ArrayList<PoiBase> pois= new ArrayList<PoiBase>();
	/**
	 * Every dialog id gets the radius dialog. It shares Constant.distance_idx with Around, and OK
	 * copies selected into it, where selected starts at that radius and changes when an entry is
	 * tapped.
	 */
	protected Dialog onCreateDialog(int id) {
		selected = Constant.distance_idx;

		final Dialog dialog = new AlertDialog.Builder(this).setIcon(
				R.drawable.lefticon).setTitle("设定搜索半径").setSingleChoiceItems(
				Constant.DISTANCELIST, Constant.distance_idx,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						selected = whichButton;
					}
				}).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						Constant.distance_idx = selected;
					}
				}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back falls through to the dialog's cancel, leaving the radius unchanged; other
				// keys are consumed.
				if (keyCode == KeyEvent.KEYCODE_BACK)
					return false;
				return true;
			}
		}).create();
		return dialog;
		   
	}

}
