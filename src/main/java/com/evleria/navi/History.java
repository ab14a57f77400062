/*
 * Lists saved places from OpDB.getColList(false) and lets the user pick one or delete them all.
 * The pick goes to MainInfo.setPoiBase. Without an "action" extra the screen returns result 201 to
 * its caller. With one, it opens Poi_action with entry "col". Deleting all runs "delete from
 * history" and restarts this activity so the list reloads.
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
import android.widget.TextView;

import com.evleria.R;
import com.evleria.navi.obj.PoiBase;
import com.evleria.navi.obj.PoiInDB;

import java.util.Vector;

public class History extends NavitoListActivity
{
	private OpDB db = new OpDB(this);
	private Vector<PoiInDB> colVec;
	private String[] nameList = null;
	/**
	 * Filled in the same order as the adapter rows, so a click position indexes it directly.
	 */
	private PoiBase[] poiList = null;
	private final int DIALOG_DEL = 1;
	private final int MSG_DEL_ALL = 0;
	private TextView tvTip = null;
	/**
	 * Any "action" extra switches the click path from returning a result to opening Poi_action.
	 */
	private String action = null;
		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uisinglelist);
		
		tvTip = (TextView)findViewById(R.id.tip);
		
		colVec = db.getColList(false);
		SelectItemArrayAdapter adapter = new SelectItemArrayAdapter(this);
		
		if(colVec.size()>0)
		{
			nameList = new String[colVec.size()];
			poiList = new PoiBase[colVec.size()];
			int colVecSize = colVec.size();
			for(int i = 0; i < colVecSize; i++)
			{
				nameList[i] = colVec.get(i).poi.name;
				poiList[i] = new PoiBase(colVec.get(i).poi.name,null,null,colVec.get(i).poi.x,colVec.get(i).poi.y);
				adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.lefticon),
	            		colVec.get(i).poi.name+"  ",colVec.get(i).poi.address,false));
			}
		}
		else
		{
			// With no saved places the list is hidden and the tip text shows instead. nameList and
			// poiList stay null.
			getListView().setVisibility(View.INVISIBLE);
			tvTip.setText("暂无");
		}
		this.setListAdapter(adapter);
		
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		if ( bundle != null )
		{
			if ( bundle.containsKey("action") )
			{
				action = bundle.getString("action");
			}
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning false shows no menu when the list is empty.
		if(colVec.size() == 0) 
			return false;
		super.onCreateOptionsMenu(menu);
		menu.add(0,MSG_DEL_ALL,0,R.string.ui_del_all);
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem aMenuItem)
	{
		if(colVec.size()== 0)
			return false;
		
		// Only one menu item is added, so any selection opens the delete-all confirmation.
		showDialog(DIALOG_DEL);
		
		return super.onOptionsItemSelected(aMenuItem);
    }
	
	@Override
	protected void onListItemClick(ListView l,View v,int position,long _id)
	{
		if ( colVec.size() == 0 )
			return;
		
		MainInfo.GetInstance().setPoiBase(poiList[position]);
		super.onListItemClick(l, v, position, _id);
		if ( action == null )
		{
			// 201 is the result code ContentList.onActivityResult checks on request 0.
			setResult(201);
			this.finish();
		}
		else
		{
	        Poi_action.poi = MainInfo.GetInstance().getPoi();
			
	        Intent intent = new Intent(this, Poi_action.class);
			intent.putExtra("entry", "col");
			startActivity(intent);
		}
	}	
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
	    switch(id)
	    {
		    case DIALOG_DEL:
		    {
		    	return new AlertDialog.Builder(this)
				.setIcon(R.drawable.lefticon)
				.setTitle(R.string.ui_del_poi)
				.setMessage(R.string.ui_isdel_allpoi)
				.setPositiveButton(R.string.ui_center,
						new DialogInterface.OnClickListener() {	
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Finishing and starting a new History rebuilds the list from the
								// now empty table, which shows the tip instead.
								new OpDB(History.this).onExecSQL("delete from history");
								History.this.finish();
								Intent intent = new Intent(History.this, History.class);
								startActivity(intent);
								
							}
				})
				.setNegativeButton(R.string.ui_cancle,new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						
					}
		        }).setOnKeyListener(new DialogInterface.OnKeyListener(){

					@Override
					public boolean onKey(DialogInterface dialog,
							int keyCode, KeyEvent event) {
						// Back is consumed, so only Confirm or Cancel closes the dialog.
						if ( keyCode == KeyEvent.KEYCODE_BACK)
						{
							return true;
						}
						return false;
					}					
				}).create();
				
		    }	 
	    }
	    return null;
	}
}
