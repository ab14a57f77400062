/*
 * Lists saved route recordings from DBRouteRecoder and lets the user view, export, rename or
 * delete each one, or clear all of them. onCreate loads the route names into vector and builds
 * numbered rows, and the click handler, the dialogs from onCreateDialog and m_Handler all share
 * vector, road_id and record. When the launching intent's extras carry action "setPro", a tap
 * instead sets the map's start and end points from the route's first and last coordinates and
 * finishes with result code 202. Rename and delete-all post a message to m_Handler, which reloads
 * names from the database and rebuilds the adapter.
 */
package com.evleria.navi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.evleria.R;
import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.maper.NaviControler;
import com.evleria.navi.obj.PoiBase;
import com.evleria.navi.routerecoder.DBRouteRecoder;
import com.evleria.navi.routerecoder.OutPutKML;
import com.evleria.navi.routerecoder.Route;

import java.util.Vector;

public class Address extends NavitoListActivity {

	/**
	 * Replaced by a fresh adapter on every rebuild rather than cleared, so stale rows never
	 * remain.
	 */
	private IdxSelectItemArrayAdapter adapter;
	/**
	 * onListItemClick indexes this by list position, so row order must follow this vector's order.
	 */
	private Vector<Route> vector;
	private String name = "";
	private DBRouteRecoder dbRouteRecoder;
	/**
	 * Id of the route last tapped; DIALOG_EDIT and DIALOG_DEL act on it later, so it must be set
	 * before either dialog is shown.
	 */
	private int road_id;
	/**
	 * Coordinates of the tapped route; its first point becomes the start and its last point the
	 * end.
	 */
	private Vector<MapCoordinate> record;
	private Intent intent;
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog.
	 */
	private static final int DIALOG_INPUT_EMPTY = 0;
	private static final int DIALOG_EDIT = 1;
	private static final int DIALOG_NAME_EXIST = 2;
	private final int DIALOG_DEL = 3;
	private final int DIALOG_DEL_ALL = 4;
	/**
	 * Message codes for m_Handler's switch.
	 */
	private final int MSG_UPD = 0;
	private final int MSG_DEL_SUCCESS = 1;
	private final int MSG_MODIFY_SUCCESS = 2;

	/**
	 * Extras of the launching intent; its "action" key selects pick mode in onListItemClick.
	 */
	private Bundle bundle = null;

	/**
	 * Created during construction on the UI thread, so every rebuild it performs runs there.
	 */
	private Handler m_Handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Rebuilds from the current vector without reloading it; routes with no coordinates
			// are deleted from the database but still get a row.
			case MSG_UPD:
				adapter = new IdxSelectItemArrayAdapter(Address.this);
				// counter is decremented for each deleted empty route, so the next route reuses
				// its number: with two routes where the first is empty, counter drops to -1, that
				// row is labelled 0. and the next one 1.
				int counter = 0;
				int size = vector.size();
				for (int i = 0; i < size; i++) {
					if (null == dbRouteRecoder.getRecord(vector.get(i).getId())
							|| dbRouteRecoder.getRecord(vector.get(i).getId())
									.size() == 0) {
						dbRouteRecoder.delete(vector.get(i).getId());
						counter--;
					}
					String itemName = vector.get(i).getName();
					StringBuffer sbf = new StringBuffer();
					// Pads short numbers so labels roughly line up: counter 8 gives "   9. " and
					// counter 9 gives " 10. ".
					if (counter < 9) {
						sbf.append("   ");
					} else {
						sbf.append(" ");
					}
					// Every route gets a row, named or not, and the counter advances either way.
					adapter.addItem(new IdxSelectItem(sbf
							.append((counter + 1)).append(". ").toString(),
							itemName == null ? "" : itemName, -1));
					counter++;
				}
				setListAdapter(adapter);
				break;
			// Sent after delete-all; names are reloaded, and if none remain a toast shows and the
			// screen closes.
			case MSG_DEL_SUCCESS:
				counter = 0;
				vector = dbRouteRecoder.getNames();
				if (null == vector || vector.size() == 0) {
					Toast.makeText(Address.this, R.string.toast_no_route_record,
							1000).show();
					finish();
					break;
				}
				adapter = new IdxSelectItemArrayAdapter(Address.this);
				int length = vector.size();
				for (int i = 0; i < length; i++) {
					String itemName = vector.get(i).getName();
					StringBuffer sbf = new StringBuffer();
					if (counter < 9) {
						sbf.append("   ");
					} else {
						sbf.append(" ");
					}
					// Null names get no row here, yet counter still advances, so numbering keeps a
					// gap for each one.
					if (itemName != null && itemName != "") {
						adapter.addItem(new IdxSelectItem(sbf
								.append((counter + 1)).append(". ").toString(),
								itemName, -1));
					}
					counter++;
				}
				setListAdapter(adapter);
				Toast.makeText(Address.this, R.string.toast_delete_srccuess,
						1000).show();
				break;
			// Sent after a rename; reloads names so the new name appears.
			case MSG_MODIFY_SUCCESS:
				counter = 0;
				vector = dbRouteRecoder.getNames();
				adapter = new IdxSelectItemArrayAdapter(Address.this);
				int len = vector.size();
				for (int i = 0; i < len; i++) {
					String itemName = vector.get(i).getName();
					StringBuffer sbf = new StringBuffer();
					if (counter < 9) {
						sbf.append("   ");
					} else {
						sbf.append(" ");
					}
					// Rebuilds rows in the reloaded list's order so that positions match vector.
					adapter.addItem(new IdxSelectItem(sbf
							.append((counter + 1)).append(". ").toString(),
							itemName == null ? "" : itemName, -1));
					counter++;
				}
				setListAdapter(adapter);
				Toast.makeText(Address.this, R.string.toast_modify_srccuess,
						1000).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.uisinglelist);
		adapter = new IdxSelectItemArrayAdapter(this);
		intent = getIntent();
		bundle = intent.getExtras();
		dbRouteRecoder = new DBRouteRecoder(this);
		vector = dbRouteRecoder.getNames();
		// With no routes the activity finishes at once; the return skips building a list for a
		// closing screen.
		if (null == vector || vector.size() == 0) {
			Toast.makeText(this, R.string.toast_no_route_record, 1000).show();
			finish();
			return;
		}
		int counter = 0;
		int size = vector.size();
		// Same cleanup and numbering as the MSG_UPD case, run once at start.
		for (int i = 0; i < size; i++) {
			if (null == dbRouteRecoder.getRecord(vector.get(i).getId())
					|| dbRouteRecoder.getRecord(vector.get(i).getId()).size() == 0) {
				dbRouteRecoder.delete(vector.get(i).getId());
				counter--;
			}
			String itemName = vector.get(i).getName();
			StringBuffer sbf = new StringBuffer();
			if (counter < 9) {
				sbf.append("   ");
			} else {
				sbf.append(" ");
			}
			adapter.addItem(new IdxSelectItem(
					sbf.append((counter + 1)).append(". ").toString(),
					itemName == null ? "" : itemName, -1));
			counter++;
		}
		setListAdapter(adapter);
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {

		super.onListItemClick(l, v, position, id);

		// Position is used directly as an index into vector.
		road_id = vector.get(position).getId();

		record = dbRouteRecoder.getRecord(road_id);

		// Pick mode: the tap chooses a route for the caller instead of opening the action menu.
		if (bundle != null && bundle.containsKey("action")
				&& bundle.getString("action").equals("setPro")) {
			// A route with no points cannot supply a start or end, so the screen stays open.
			if (record == null || record.size() == 0) {
				Toast.makeText(this, R.string.toast_data_null, 1000).show();
				return;
			}
			name = vector.get(position).getName();
			String result = "";
			if (!name.contains("轨迹记录")) {
				result = result + "轨迹" + name;
			} else {
				result = result + name;
			}
			// 取消SHOW_ROUTE选项

			MainInfo.GetInstance().GetMapAddons().SetShowRoute(false);
			// A route with a single point gives the same coordinate for both start and end.
			MainInfo.GetInstance().GetMapAddons().SetStartPointbyPOI(
					new PoiBase("路线出发地", null, null, record.get(0).x,
							record.get(0).y));
			MainInfo.GetInstance().GetMapAddons().SetEndPointbyPOI(
					new PoiBase("路线目的地", null, null, record
							.get(record.size() - 1).x, record.get(record.size() - 1).y));
			// Result code 202 tells the caller that route endpoints were set before finishing.
			setResult(202);
			finish();
		} else {
			AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);

			// implement the button's
			// listener
			DialogInterface.OnClickListener dlgListener = new DialogInterface.OnClickListener() {
				// Indexes in the full four-item menu; onClick maps shorter-menu positions onto
				// these.
				final int IDX_VIEW = 0;
				final int IDX_OUTPUT = 1;
				final int IDX_EDIT = 2;
				final int IDX_DEL = 3;

				@Override
				public void onClick(DialogInterface dialog, int which) {
					int i = 0;
					// without a data path the "output" item is not shown, so later items shift by one
					if (MainInfo.GetInstance().GetDataPath() == null
							&& which >= IDX_OUTPUT) {
						// Example: with no data path the menu has three items, so tapping the
						// second one (which = 1) gives i = 2, IDX_EDIT.
						i = (which + 1);
					} else {
						i = which;
					}
					switch (i) {
					case IDX_VIEW:
						intent = new Intent(Address.this, NaviControler.class);
						intent.putExtra("setupcode", 33);
						// Reloads the coordinates before viewing; an empty route is deleted, a
						// toast shows and the list is refreshed via MSG_UPD.
						record = dbRouteRecoder.getRecord(road_id);
						if (record == null || record.size() == 0) {
							Toast.makeText(Address.this,
									R.string.toast_data_null, 1000).show();
							dbRouteRecoder.delete(road_id);
							m_Handler.sendEmptyMessage(MSG_UPD);
						} else {
							intent.putExtra("road_id", road_id);
							// 取消SHOW_ROUTE选项
							MapCoordinate point = new MapCoordinate();
							MainInfo.GetInstance().GetMapAddons()
									.SetShowRoute(false);
							point.x = record.get(0).x;
							point.y = record.get(0).y;
							MainInfo.GetInstance().GetMapAddons()
									.SetStartPoint(point);
							MapCoordinate last = new MapCoordinate();
							last.x = record.get(record.size() - 1).x;
							last.y = record.get(record.size() - 1).y;
							MainInfo.GetInstance().GetMapAddons()
									.SetEndPoint(last);
						}
						// Runs in both branches; road_id is only added when the route has points.
						startActivity(intent);
						break;
					case IDX_OUTPUT:
						if(MainInfo.GetInstance().GetDataPath() == null){
							Toast.makeText(Address.this, "提示:\r\n当前没有T卡无法输出",1000).show();
						}else{
						OutPutKML out = new OutPutKML(Address.this, road_id);
						// 1 shows a success toast, 0 a storage read/write toast and 4 an
						// empty-record toast; any other value shows nothing.
						int result = out.createKMLFile();
						if (result == 1) {
							Toast.makeText(Address.this,
									R.string.toast_printout_success, 1000)
									.show();
						}
						if (result == 0) {
							Toast
									.makeText(Address.this,
											R.string.toast_rw_wrong_check_T_FLASH,
											1000).show();

						}
						if (result == 4) {
							Toast
									.makeText(Address.this,
											R.string.toast_record_null_build_fail,
											1000).show();

						}
						}
						break;
					case IDX_EDIT:
						showDialog(DIALOG_EDIT);
						break;
					case IDX_DEL:
						showDialog(DIALOG_DEL);
						break;
					}

				}
			};

			// make an alertDialog

			alertDlg.setIcon(R.drawable.lefticon).setOnKeyListener(
					new DialogInterface.OnKeyListener() {
						// Consumes every key except Back, so only Back reaches the dialog's
						// default handling and closes it.
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								return false;
							}
							return true;
						}
					});
			alertDlg.setTitle(R.string.ui_select);
		// The item count here (four or three) must match the index remapping in dlgListener.
		if (MainInfo.GetInstance().GetDataPath() != null) {
			alertDlg.setItems(new String[] { "查看", "输出", "重命名",
					"删除" }, dlgListener);
		} else {
			alertDlg.setItems(new String[] { "查看", "重命名","删除" },
					dlgListener);
		}

			alertDlg.show();

		}
	}

	// menu
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false with no routes suppresses the menu entirely.
		if (vector.size() == 0) {
			return false;
		}
		super.onCreateOptionsMenu(menu);
		menu.add(0, 0, 0, R.string.ui_del_all);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem aMenuItem) {
		if (vector.size() == 0) {
			return false;
		}
		// The menu holds a single item, so any selection opens the delete-all confirmation.
		showDialog(DIALOG_DEL_ALL);
		return super.onOptionsItemSelected(aMenuItem);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Android's managed dialogs call this once per id and reuse the result, so the rename
		// field keeps text typed on an earlier attempt.
		Dialog dialog = null;

		LayoutInflater factory = null;
		AlertDialog.Builder builder = null;
		switch (id) {
		case DIALOG_INPUT_EMPTY:
			builder = new AlertDialog.Builder(this);
			dialog = builder.setIcon(R.drawable.lefticon).setTitle(
					R.string.ui_notify).setMessage(R.string.ui_name_is_not_null)
					.setPositiveButton(R.string.ui_center,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									// Reopens the rename dialog so the user can enter a name
									// again.
									showDialog(DIALOG_EDIT);
								}
							}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								return false;
							}
							return true;
						}
					}).create();
			break;

		case DIALOG_EDIT:
			factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(
					R.layout.uicollection_edit_dialog, null);
			builder = new AlertDialog.Builder(this);
			builder
					.setIcon(R.drawable.lefticon)
					.setTitle(R.string.ui_editname)
					.setView(textEntryView)
					.setPositiveButton(R.string.ui_center,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									MainInfo.GetInstance();
									// Hides the soft keyboard, which would otherwise stay up after
									// the dialog closes.
									InputMethodManager imm = (InputMethodManager) MainInfo.m_oContext
											.getApplicationContext()
											.getSystemService(
													Context.INPUT_METHOD_SERVICE);
									imm
											.hideSoftInputFromWindow(textEntryView
													.getWindowToken(), 0);
									EditText nameEdit = (EditText) textEntryView
											.findViewById(R.id.name);
									String newName = nameEdit.getText()
											.toString();
									// Whitespace-only names are rejected, but the untrimmed text
									// is what gets checked for duplicates and saved.
									if (newName.trim().equals("")) {
										showDialog(DIALOG_INPUT_EMPTY);
										return;
									}
									if (dbRouteRecoder.isNameExist(newName)) {
										showDialog(DIALOG_NAME_EXIST);
									} else {
										// The database is updated first, then the handler reloads
										// names so the list shows the new one.
										dbRouteRecoder.updateName(road_id,
												newName);
										m_Handler.sendEmptyMessage(MSG_MODIFY_SUCCESS);
									}
								}
							}).setNegativeButton(R.string.ui_cancle,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									MainInfo.GetInstance();
									InputMethodManager imm = (InputMethodManager) MainInfo.m_oContext
											.getApplicationContext()
											.getSystemService(
													Context.INPUT_METHOD_SERVICE);
									imm
											.hideSoftInputFromWindow(textEntryView
													.getWindowToken(), 0);

								}
							}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								return false;
							}
							// Returns false for every key, so unlike the other dialogs typed keys
							// reach the EditText.
							return false;
						}
					});

			dialog = builder.create();
			break;
		case DIALOG_NAME_EXIST:
			builder = new AlertDialog.Builder(this);
			dialog = builder.setIcon(R.drawable.lefticon).setTitle(
					R.string.ui_notify).setMessage("此名称已经存在，请重命名。")
					.setPositiveButton(R.string.ui_center,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									showDialog(DIALOG_EDIT);
								}
							}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								return false;
							}
							return true;
						}
					}).create();
			break;
		case DIALOG_DEL:
			builder = new AlertDialog.Builder(this);
			dialog = builder
					.setIcon(R.drawable.lefticon)
					.setTitle("是否删除此轨迹？")
					.setMessage(R.string.ui_ceitain_del)
					.setPositiveButton(R.string.ui_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Deletes, then restarts this screen so the list reloads from
									// the database; if that was the last route, the new instance
									// shows a toast and closes.
									dbRouteRecoder.delete(road_id);
									finish();
									Intent intent = new Intent();
									intent.setClass(Address.this, Address.class);
									startActivity(intent);
								}
							}).setNegativeButton(R.string.ui_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								return false;
							}
							return true;
						}
					}).create();
			break;

		case DIALOG_DEL_ALL:
			builder = new AlertDialog.Builder(this);
			dialog = builder.setIcon(R.drawable.lefticon).setTitle(
					R.string.ui_del_poi).setMessage(R.string.ui_isdel_all)
					.setPositiveButton(R.string.ui_center,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									// Uses its own DBRouteRecoder to empty both the road and
									// record tables with raw SQL.
									DBRouteRecoder dbRouteRecoder = new DBRouteRecoder(
											Address.this);
									dbRouteRecoder.onExecSQL("delete from road");
									dbRouteRecoder
											.onExecSQL("delete from record");
									m_Handler
											.sendEmptyMessage(MSG_DEL_SUCCESS);

								}
							}).setNegativeButton(R.string.ui_cancle,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								return false;
							}
							return true;
						}
					}).create();
			break;
		}
		return dialog;

	}

}
