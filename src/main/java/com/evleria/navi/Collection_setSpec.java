/*
 * Lets the user choose the location for one special-point slot by keyword search, by a GPS fix or
 * from the history list, and saves it with OpDB.saveSpec. The slot index colID comes from the "id"
 * extra, and the title is chosen by whether it is 0. Search and positioning report back through
 * the handler. A GPS fix is stored in lon/lat and opens a name dialog that saves the point. Search
 * results open the Result activity, and results from it or from History arrive in
 * onActivityResult. Progress and seek state are shared through static fields on Constant, so the
 * handler, onStop and onCreate must all clear or resume them together.
 */
package com.evleria.navi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.evleria.R;
import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.maper.PositionHelper;
import com.evleria.navi.obj.PoiBase;

import java.util.ArrayList;

public class Collection_setSpec extends NavitoListActivity {
	private static final int DIALOG_EDIT_NAME = 0;
	private final int REQ_CODE_HISTORY = 0;
	
	/**
	 * Slot index passed to every saveSpec call; stays 0 when the extra is absent.
	 */
	public static int colID = 0;
	
	private final int IDX_SEARCH = 0;
	private final int IDX_LOC = 1;
	private final int IDX_HISTORY = 2;
	private final static int DIALOG_NAME_EMPTY = 11;
	
	/**
	 * Coordinates of the last GPS fix, read by the name dialog's save button.
	 */
	private int lon;
	private int lat;
	private PositionHelper pt;
	
	/**
	 * Each message code ends or advances one async step. Positioning failure and success both
	 * clear Constant.isSeek and dismiss the shared progress dialog. On failure the listener is
	 * also stopped; on success the timer is cancelled.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				Constant.isSeek = false;
				if (Constant.progressDialog != null) {
					Constant.progressDialog.dismiss();
					Constant.progressDialog = null;
				}
				if(pt!=null){
					if (pt.isRegistered())
						pt.stop();
				}
				Toast.makeText(Collection_setSpec.this, R.string.toast_gps_fail,
						500).show();
				break;
			case 10:
				Constant.isSeek = false;
				if (Constant.progressDialog != null) {
					Constant.progressDialog.dismiss();
					Constant.progressDialog = null;
				}
				if (null != Constant.timer) {
					Constant.timer.cancel();
					Constant.timer = null;
				}
				// The fix's x and y become lon and lat, then dialog 0 asks for a name.
				MapCoordinate cord = (MapCoordinate) msg.obj;
				lon = cord.x;
				lat = cord.y;
				showDialog(0);
				break;
			case 130:
				Intent intent = new Intent();
				intent.setClass(Collection_setSpec.this, Result.class);
				Bundle bundle = new Bundle();
				// Search results are passed as a list of strings under "pois".
				bundle.putStringArrayList("pois", (ArrayList<String>) msg.obj);
				intent.putExtras(bundle);
				startActivityForResult(intent,0);
				break;
			case 103:
				// Removing first forces a new ProgressDialog, so Constant.progressDialog refers to
				// the one shown.
				removeDialog(103);
				showDialog(103);
				break;
			case 2:
				// msg.obj carries the dialog id to show, and the network search is stopped.
				showDialog(Integer.parseInt(msg.obj.toString()));
				if (MainInfo.GetInstance().GetPOISearchNetT() != null)
				{
					MainInfo.GetInstance().GetPOISearchNetT().OnStop();
				}
				break;
			case 4:
				if(Constant.progressDialog!=null)
					Constant.progressDialog.dismiss();
				break;
			}

		}

	};
	
	/**
	 * Dismisses progress and unregisters positioning so neither outlives the visible activity.
	 */
	@Override  
	public void onStop() {
		if (Constant.progressDialog != null) {
			Constant.progressDialog.dismiss();
			Constant.progressDialog = null;
		}
		if(pt!=null){
			if (pt.isRegistered())
				pt.stop();
		}
		super.onStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(null!=bundle){
			if(bundle.containsKey("id")){
				colID = bundle.getInt("id");
			}
		}
        setContentView(R.layout.uisinglelist);
        if(colID==0){
        	setTitle(R.string.ui_config_myhome);
        }else{
        	setTitle(R.string.ui_config_myoffice);
        	
        }
        final SelectItemArrayAdapter adapter = new SelectItemArrayAdapter(this);
        adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.lefticon),"关键字搜索", "输入关键字进行搜索", false));
        adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.lefticon),"自我定位", "通过GPS定位当前自己的位置", false));
        adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.lefticon),"近期地点记录", "从近期地点中选择", false));  
        setListAdapter(adapter);
        // The seek flag is still set if positioning was running when this activity was created
        // again, so a new helper and progress dialog resume the search.
        if(Constant.isSeek){
			pt=new PositionHelper(this, handler);
			pt.start();
			Constant.getProgressDialog(this, pt,
					handler).show();
			}
	}
	
	/**
	 * Shared between case 0 and its button listeners; inflated only when dialog 0 is first
	 * created.
	 */
	private View textEntryView = null;
	private LayoutInflater factory = null;
	protected Dialog onCreateDialog(int id) {
		Constant cons = new Constant();
		Dialog dialog = null;
		switch (id) {
		case 0:
			factory = LayoutInflater.from(this);
			textEntryView = factory.inflate(R.layout.uicollection_edit_dialog, null);
			dialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.lefticon)
				.setTitle(R.string.ui_editname)
				.setView(textEntryView)
				.setPositiveButton(R.string.ui_center, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						InputMethodManager imm = (InputMethodManager)MainInfo.GetInstance().m_oContext.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(textEntryView.getWindowToken(), 0);
						EditText edit = (EditText)textEntryView.findViewById(R.id.name); 
						String newName = edit.getText().toString();
						// A blank name shows dialog 11, whose OK button reopens this dialog with
						// its text kept.
						if(newName.trim().equals("")){
							showDialog(DIALOG_NAME_EMPTY);
						}else{
							OpDB db = new OpDB(Collection_setSpec.this);
				        	// The slot is saved with the typed name, null address and phone, and
				        	// the GPS coordinates.
				        	db.saveSpec(new PoiBase(newName,null,null,lon,lat), colID);
							Intent intent = new Intent();
							intent.setClass(Collection_setSpec.this, Collection.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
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
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if(keyCode == KeyEvent.KEYCODE_BACK)	return false;
						return false;
					}
				})
				.create();
		break;
		// Search-related dialogs come from Constant and are tagged "search".
		case 2: 
			dialog = cons.getKeySearchDialog(handler, this, "search");
			break;
		case 3:
			dialog = cons.getProvDialog(this, "search");
			break;
		case 4:
			dialog = cons.getCityDialog(this, "search");
			break;
		case 5: //输入为空
			dialog = cons.getInputEmptyDialog(this);
			break;
		case 6: //无结果
			dialog = cons.getNoResultDialog(this);
			break;
		case 10: //网络出错
			dialog = Constant.getDialog(this, "网络连接失败，请稍后再试。");
			break;
		case 11:	//名称为空，点击保存按钮
			dialog = new AlertDialog.Builder(this)
		    .setIcon(R.drawable.lefticon)
		    .setTitle(R.string.ui_notify)
		    .setMessage("请输入地点名称。")
		    .setPositiveButton(R.string.ui_center, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	showDialog(DIALOG_EDIT_NAME);
		            }
		    })
		    .setOnKeyListener(new OnKeyListener(){
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if(keyCode == KeyEvent.KEYCODE_BACK)	return false;
						return true;
					}
			})
		    .create();
		break;
		// Stored in the shared field so the handler and onStop can dismiss it. Cancelling stops
		// the network search.
		case 103:
			Constant.progressDialog = new ProgressDialog(this);
			Constant.progressDialog.setTitle(R.string.ui_wait);
	        Constant.progressDialog.setMessage("正在搜索数据...");
	        Constant.progressDialog.setOnCancelListener(new OnCancelListener()
	        {
				public void onCancel(DialogInterface dialog) {
					if (MainInfo.GetInstance().GetPOISearchNetT() != null)
						MainInfo.GetInstance().GetPOISearchNetT().OnStop();
					if (MainInfo.GetInstance().GetPOISearchNetT() != null)
						MainInfo.GetInstance().GetPOISearchNetT().OnStop();
				}
	        	
	        });
			dialog = Constant.progressDialog;
			break;
		}
		return dialog;
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		switch( position )
        {
        	case IDX_SEARCH: 
        		showDialog(2);
        		break;
        	case IDX_HISTORY: 
        		startActivityForResult(new Intent(this, History.class), REQ_CODE_HISTORY);
        		break;
        	case IDX_LOC:
				// The flag is set before starting so that a recreated activity resumes the search;
				// the progress dialog is shown through the shared Constant field.
				Constant.isSeek = true;
				pt=new PositionHelper(v.getContext(), handler);
				pt.start();
				Constant.getProgressDialog(this, pt,
						handler);
				Constant.progressDialog.show();
				break;
        }
	}
	
	/**
	 * Whatever the request code, the result is passed on and this activity ends. Code 201 first
	 * saves MainInfo's current point into slot colID.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==201){
			OpDB db = new OpDB(this);
			db.saveSpec(MainInfo.GetInstance().getPoi(), colID);
		}
		setResult(resultCode);
		finish();
	}
}
