/*
 * Lists saved places from OpDB and lets the user open, set up or pick one, or clear all saved
 * data. onCreate and the MSG_REFRESH handler both fill colVec and the parallel arrays nameList,
 * idList and poiList, whose indices match the list rows. When the intent carries an "action"
 * extra, the screen works as a picker that returns result 201. Otherwise a tap opens the point's
 * action screen, or the setup screen for a home or company entry without coordinates. Results from
 * those screens either trigger a refresh or are passed up to the caller.
 */
package com.evleria.navi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class CollectionList extends NavitoListActivity {
	/**收藏数据操作实例*/
	private OpDB db = new OpDB(this);
	private Vector<PoiInDB> colVec;
	private String[] nameList = null;
	private int[] idList = null;
	/**
	 * Holds a copy of each row's name and coordinates; an x of 0 marks a point without
	 * coordinates.
	 */
	private PoiBase[] poiList = null;
	/**
	 * Non-null only when the launching intent had an "action" extra, which switches clicks to
	 * picker mode.
	 */
	private String action = null;

	private final int DIALOG_EMPTY = 0;
	private final int DIALOG_DEL = 1;
	private final int DIALOG_DEL_ALL = 2;

	/**
	 * onListItemClick treats rows 0 and 1 as the home and company entries.
	 */
	private final int LIST_POS_MY_HOME = 0;
	private final int LIST_POS_MY_COMPANY = 1;

	private final int MSG_REFRESH = 0;

	private SelectItemArrayAdapter adapter;

	public CollectionList() {
		super();
	}

	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH:
				adapter = new SelectItemArrayAdapter(CollectionList.this);
				// Unlike onCreate, the refresh does not hide the list when there are no rows; it
				// just installs an empty adapter.
				colVec = db.getColList(true);
				int colVecSize = colVec.size();
				nameList = new String[colVecSize];
				idList = new int[colVecSize];
				poiList = new PoiBase[colVecSize];
				for (int i = 0; i < colVecSize; i++) {
					nameList[i] = colVec.get(i).poi.name;
					idList[i] = colVec.get(i).id;
					poiList[i] = new PoiBase(colVec.get(i).poi.name, null, null,
							colVec.get(i).poi.x, colVec.get(i).poi.y);
					adapter.addItem(new SelectItem(getResources().getDrawable(
							R.drawable.lefticon), colVec.get(i).poi.name,
							colVec.get(i).poi.address, false));
				}
				setListAdapter(adapter);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.uisinglelist);

		TextView tvTip = ((TextView) this.findViewById(R.id.tip));

		colVec = db.getColList(true);
		adapter = new SelectItemArrayAdapter(this);
		if (colVec != null && colVec.size() > 0) {
			int colVecSize = colVec.size();
			nameList = new String[colVecSize];
			idList = new int[colVecSize];
			poiList = new PoiBase[colVecSize];
			for (int i = 0; i < colVecSize; i++) {
				nameList[i] = colVec.get(i).poi.name;
				idList[i] = colVec.get(i).id;
				poiList[i] = new PoiBase(colVec.get(i).poi.name, null, null,
						colVec.get(i).poi.x, colVec.get(i).poi.y);
				adapter.addItem(new SelectItem(getResources().getDrawable(
						R.drawable.lefticon), colVec.get(i).poi.name,
						colVec.get(i).poi.address, false));
			}
		} else {
			// With no rows the list is hidden and the tip view shows a placeholder; the empty
			// adapter is still set.
			this.getListView().setVisibility(View.INVISIBLE);
			tvTip.setText("暂无");
		}
		setListAdapter(adapter);

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null && bundle.containsKey("action")) {
			action = bundle.getString("action");
		}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
		menu.add(0, 0, 0, R.string.ui_del_all);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem aMenuItem) {
		// Both collection rows and special points count, so the confirm dialog appears whenever
		// either has data. The menu holds only the delete-all item, so any selection lands here.
		int num = db.getColCount(true);
		num = num + db.getSpecCount();
		if (num > 0) {
			this.showDialog(DIALOG_DEL);
		} else {
			this.showDialog(DIALOG_EMPTY);
		}
		return super.onOptionsItemSelected(aMenuItem);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		int DIALOG_ID = id;
		Dialog dialog = null;
		switch (DIALOG_ID) {
		case DIALOG_EMPTY:
			dialog = Constant
					.getDialog(this, "记录为空，不能进行操作。");
			break;
		case DIALOG_DEL:
			dialog = new AlertDialog.Builder(this).setIcon(R.drawable.lefticon)
					.setTitle(R.string.ui_del_poi).setMessage(
							R.string.ui_isdel_all).setPositiveButton(
							R.string.ui_center,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									OpDB db = new OpDB(CollectionList.this);
									// Collection rows are deleted, but special points stay as
									// rows, reset to an unset address with zero coordinates. Their
									// later clicks then open the setup screen.
									db.onExecSQL("delete from collection");
									db
											.onExecSQL("update specPoi set address='未设定',lon=0,lat=0 ");
									// The refresh is posted so the list rebuilds from the emptied
									// tables, then the success dialog opens.
									m_Handler.sendEmptyMessage(MSG_REFRESH);
									showDialog(DIALOG_DEL_ALL);
								}
							}).setNegativeButton(R.string.ui_cancle,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									/* User clicked Cancel */
								}
							}).setOnKeyListener(new DialogInterface.OnKeyListener(){
								public boolean onKey(DialogInterface dialog,
										int keyCode, KeyEvent event) {
									// Returning false for Back lets the dialog handle it and
									// close; returning true swallows every other key.
									if(keyCode == KeyEvent.KEYCODE_BACK){
										return false;
									}
									return true;
								}
							}).create();
			break;
		case DIALOG_DEL_ALL:
			dialog = Constant.getDialog(this, "删除成功。");
			break;
		default:
			break;
		}
		return dialog;
	};	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Only points with coordinates are stored as the current point. In picker mode this stored
		// point is the only data handed on, since setResult carries no intent.
		if (poiList[position].x != 0) {// 特殊点有坐标
			MainInfo.GetInstance().setPoiBase(poiList[position]);
		}
		super.onListItemClick(l, v, position, id);
		Intent intent;
		Bundle bundle = null;
		if (action == null) {
			intent = new Intent();
			bundle = new Bundle();
			bundle.putInt("id", idList[position]);

			// 我的地点
			if (position == LIST_POS_MY_HOME
					|| position == LIST_POS_MY_COMPANY) {
				// The static isSpec flag is set before either screen opens: true for the first two
				// rows, false for the rest.
				Collection_poi_action.isSpec = true;
				// 没有坐标时先去设置
				if (colVec.get(position).poi.x == 0) {
					intent = new Intent();
					if (bundle != null) {
						intent.putExtras(bundle);
					}
					intent.setClass(this, Collection_setSpec.class);
					startActivityForResult(intent, 301);
					return;
				}

			} else {
				Collection_poi_action.isSpec = false;
			}
		} else {
			// In picker mode a point without coordinates cannot be chosen; the empty dialog shows
			// and the screen stays open.
			if (poiList[position].x == 0) {
				// 如果是从起终点设置界面传递来的无effect
				showDialog(DIALOG_EMPTY);
				return;
			}
			setResult(201);
			finish();
		}

		if (action == null) {
			intent = new Intent();
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			// The chosen point is passed through the static field on Collection_poi_action, while
			// only the row id travels in the bundle.
			Collection_poi_action.poi = poiList[position];
			intent.setClass(this, Collection_poi_action.class);
			startActivityForResult(intent, 0);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 0 (the cancelled result) or any result from the setup screen rebuilds the
		// list. Any other result is passed to the caller and this screen closes, so a code chosen
		// further down reaches the screen that opened this one.
		if(requestCode == 301 || resultCode == 0){
			m_Handler.sendEmptyMessage(MSG_REFRESH);			
		}else{
			setResult(resultCode);
			finish();
		}
	}
	
}
