/*
 * Shows four actions for one saved place (navigate, view on map, rename, delete) and carries them
 * out against the local database through OpDB. onCreate reads the record id and the isSpec flag
 * from the intent into static fields, and the dialogs built in onCreateDialog use those fields to
 * pick which list to search and which update or delete to run. A rename builds a new PoiBase from
 * the current MainInfo point. It stores that point both in MainInfo and in the static poi field,
 * so onResume and the map action can push it back as the current point.
 */
package com.evleria.navi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.evleria.R;
import com.evleria.navi.maper.NaviControler;
import com.evleria.navi.obj.PoiBase;
import com.evleria.navi.obj.PoiInDB;

import java.util.Vector;

public class Collection_poi_action extends NavitoListActivity {
	/**
	 * These ids must equal the literal case labels 0, 1, 5 and 6 in onCreateDialog, which switches
	 * on numbers rather than on these constants.
	 */
	private final int DIALOG_EDIT = 0;
	private final int DIALOG_DEL = 1;
	private final int DIALOG_INPUT_EMPTY = 5;
	private final int DIALOG_SAVE_NAME = 6;
	
	private final int MSG_REFRESH = 0;
	
	/**
	 * Static, so it outlives this instance: the activity restarted after a collection rename gets
	 * no "id" extra and keeps using this value.
	 */
	private static int id;
	
	/**
	 * Positions must follow the order in which onCreate adds the list items.
	 */
	private final int IDX_NAVI = 0;
	private final int IDX_MAP = 1;
	private final int IDX_EDIT = 2;
	private final int IDX_DEL = 3;
	
	/**
	 * True selects the special-point list and its save calls instead of the ordinary collection
	 * table; a missing extra leaves the previous value in place.
	 */
	public static boolean isSpec = false;
	
	/**
	 * Holds the renamed point; stays null until a rename succeeds.
	 */
	public static PoiBase poi = null;
	
    @Override
    public void onResume()
    {
    	
    	super.onResume();
    	
    	// Re-applies the renamed point when returning here, so MainInfo's current point shows the
    	// new name.
    	if (null != poi) {
    		MainInfo.GetInstance().setPoiBase(poi);
		}
    	
    }
    
  	@Override
  	public void onConfigurationChanged(Configuration newConfig) {
  		super.onConfigurationChanged(newConfig);
  	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.uisinglelist);
        
        // Without a current point the layout's default title is kept.
        if (null != MainInfo.GetInstance().getPoi()) {
        	setTitle(MainInfo.GetInstance().getPoi().name);
		}
        
        // Item order here defines the positions matched by the IDX_ constants.
        final SelectItemArrayAdapter adapter = new SelectItemArrayAdapter(this);
        adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.lefticon),"导航", "导航相关功能", false));
        adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.lefticon),"查看地图", null, false));
        adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.lefticon),"编辑名称", null, false));
        adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.lefticon),"删除地点", null, false));
        setListAdapter(adapter);
        
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Only keys that are present overwrite the static fields.
        if (null != bundle) {
			if (bundle.containsKey("id")){
				id = bundle.getInt("id");
			}
			if (bundle.containsKey("isSpec")){
				isSpec = bundle.getBoolean("isSpec");
			}
		}
    }
    
    /**
     * The parameter id hides the static field id inside this method.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // create intent to start new activity
        switch( position )
        {	
		case IDX_NAVI:
			// Poi_action receives the point through its static field, and the "entry" extra tells
			// it the request came from here.
			Poi_action.poi = MainInfo.GetInstance().getPoi();
			Intent intent = new Intent();
			intent.putExtra("entry", "col");
			intent.setClass(this, Poi_action.class);
			startActivity(intent);
							break;										
		case IDX_MAP:
							// The map is cleared first, then the renamed point (if any) is set.
							// FLAG_ACTIVITY_CLEAR_TOP brings an existing NaviControler forward and
							// closes the activities above it.
							MainInfo.GetInstance().clearMap();
							if (null != poi) {
								MainInfo.GetInstance().setPoiBase(poi);
							}
							intent = new Intent(Collection_poi_action.this, NaviControler.class);
							intent.putExtra("setupcode", 7);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							break;
		case IDX_EDIT:    
							// Removing first makes onCreateDialog run again, so the edit box is
							// refilled from the database rather than showing a cached dialog's old
							// text.
							removeDialog(DIALOG_EDIT);
							showDialog(DIALOG_EDIT);		
							break;
		case IDX_DEL: 	
							showDialog(DIALOG_DEL);		
							break;
        }
    }
    
    /**
     * Ids that match no case return null.
     */
    protected Dialog onCreateDialog(int _id) {
        switch (_id) {
		case 0:
			final View textEntryView = LayoutInflater.from(this).inflate(R.layout.uicollection_edit_dialog, null);
			final EditText edit = (EditText)textEntryView.findViewById(R.id.name); 
			final OpDB db = new OpDB(this);
			PoiBase poi_temp = null;
			// Linear scan of the matching list for the entry whose id equals the static id,
			// stopping at the first match. Special points show their address field; collection
			// entries show their name.
			if(isSpec){
				Vector<PoiInDB> specVec = db.getSpecList();					//取特殊点列表
				for(int i=0; i<specVec.size(); i++){
					if(specVec.get(i).id==id){
						poi_temp = specVec.get(i).poi;
						break;
					}
				}
				if(poi_temp.address!=null){
					edit.setText(poi_temp.address);									//编辑框显示该特殊点地址名
				}
			}else{
				Vector<PoiInDB> colVec = db.getColList_exp_spec();		//取收藏列表(不包括特殊点)
				for(int i=0; i<colVec.size(); i++){
					if(colVec.get(i).id==id){
						poi_temp = colVec.get(i).poi;
						break;
					}
				}
				if(poi_temp.name!=null){
					edit.setText(poi_temp.name);										//编辑框显示该点名称
				}
			}
 
			if(edit.getText()!=null){
				// Puts the cursor after the last character so typing appends.
				edit.setSelection(edit.getText().toString().length());	//光标移至文本结尾
			}
			
			return new AlertDialog.Builder(this)
				.setIcon(R.drawable.lefticon)
				.setTitle(R.string.ui_editname)
				.setView(textEntryView)
				.setPositiveButton(R.string.ui_center, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						InputMethodManager imm = (InputMethodManager)MainInfo.GetInstance().m_oContext.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(textEntryView.getWindowToken(), 0);
						String newName = edit.getText().toString();
						// A blank or whitespace-only name opens the notice dialog, whose OK button
						// reopens this edit dialog.
						if(newName.trim().equals("")){
							showDialog(DIALOG_INPUT_EMPTY);
						}else{
							OpDB db = new OpDB(Collection_poi_action.this);
							// Special points get an empty city; others copy the address of the
							// current point. Phone and x/y always come from the current point, so
							// only the text fields change.
							String city = "";
							if(isSpec){
								city = "";
							}else {
								city = MainInfo.GetInstance().getPoi().address;
							}
							PoiBase poi = new PoiBase(newName, 
													city,
													MainInfo.GetInstance().getPoi().tel,
													MainInfo.GetInstance().getPoi().x,
													MainInfo.GetInstance().getPoi().y);
							MainInfo.GetInstance().setPoiBase(poi);
							Collection_poi_action.poi = poi;
							// A special point is renamed in place and confirmed with dialog 6. A
							// collection entry is saved, then this activity is finished and
							// started again, which rebuilds the title and list from the new
							// current point.
							if(isSpec){	//修改特殊点名称
								db.saveSpecName(newName, id);										
								showDialog(DIALOG_SAVE_NAME);										
							}else{
								db.saveCollectionName(newName, id);
								finish();
								Intent intent = new Intent();
								intent.setClass(Collection_poi_action.this, Collection_poi_action.class);
								Bundle bundle = new Bundle();
								bundle.putInt("dialog", DIALOG_SAVE_NAME);
								intent.putExtras(bundle);
								startActivityForResult(intent, 0);
							}
						}
					}
				})
				.setNegativeButton(R.string.ui_cancle, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						InputMethodManager imm = (InputMethodManager)MainInfo.GetInstance().m_oContext.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(textEntryView.getWindowToken(), 0);
				    }
				})
				.setOnKeyListener(new OnKeyListener(){
					// Returning false for BACK lets the dialog close normally; every other key is
					// passed on to the edit box.
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if(keyCode == KeyEvent.KEYCODE_BACK)	return false;
						return false;
					}
				})
				.create();
		case 1:
			// Confirms deletion before touching the database.
			return new AlertDialog.Builder(this)
            .setIcon(R.drawable.lefticon)
            .setTitle(R.string.ui_del_poi)
            .setMessage(R.string.ui_ceitain_del)
            .setPositiveButton(R.string.ui_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	OpDB db = new OpDB(Collection_poi_action.this);
                	// A special point is not removed: its slot is overwritten with a placeholder
                	// name, null address and phone, and coordinates 0,0.
                	if(isSpec){ //清空特殊点信息
                		PoiBase poi = new PoiBase("未设定",null,null,0,0);
                		db.saveSpec(poi, id);
                	}else{
	    				// The numeric id is appended directly, e.g. id 12 gives "delete from
	    				// collection where id=12".
	    				StringBuffer sql = new StringBuffer();
						sql.append("delete from collection where id=");
						sql.append(id);
						db.onExecSQL(sql.toString());
                	}
                	Intent intent = new Intent();
    				// CLEAR_TOP returns to the existing Collection screen and closes this one, so
    				// the deleted place is not shown again.
    				intent.setClass(Collection_poi_action.this, Collection.class);
    				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    				startActivity(intent); 
                }
            })
            .setNegativeButton(R.string.ui_no, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	
	            }
            })
            .setOnKeyListener(new OnKeyListener(){
					// BACK returns false so the dialog handles it and closes; every other key is
					// consumed by returning true.
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if(keyCode == KeyEvent.KEYCODE_BACK)	return false;
						return true;
					}
			})
            .create();
		// Reopening with showDialog reuses the cached edit dialog, which still holds the rejected
		// text.
		case 5:	//输入为空
			return new AlertDialog.Builder(this)
		    .setIcon(R.drawable.lefticon)
		    .setTitle(R.string.ui_notify)
		    .setMessage(R.string.ui_name_is_not_null)
		    .setPositiveButton(R.string.ui_center, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	showDialog(DIALOG_EDIT);
		            }
		    })
		    .setOnKeyListener(new OnKeyListener(){
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if(keyCode == KeyEvent.KEYCODE_BACK)	return false;
						return true;
					}
			})
		    .create();
		// Final confirmation; OK only closes it.
		case 6:	//保存成功
			return new AlertDialog.Builder(this)
	        .setIcon(R.drawable.lefticon)
	        .setTitle(R.string.ui_notify)
	        .setMessage(R.string.ui_suc_modify)
	        .setPositiveButton(R.string.ui_center, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	
	                }
	        })
	        .setOnKeyListener(new OnKeyListener(){
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if(keyCode == KeyEvent.KEYCODE_BACK)	return false;
						return true;
					}
			})
	        .create();
        }

        return null;
    }
    
    
/**
 * BACK sets result 0 and finishes here, returning true so the default handling does not also run.
 */
public boolean onKeyDown(int keyCode, KeyEvent event) {
		
	if (keyCode == KeyEvent.KEYCODE_BACK) {
			
		        setResult(0);
		        
				finish();
				return true;
				
			}
		
		return super.onKeyDown(keyCode, event);
	}
    
}
