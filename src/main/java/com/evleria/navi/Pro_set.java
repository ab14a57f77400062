/*
 * Shows four rows that each lead to a point: a position fix through PositionHelper, a keyword
 * search dialog, or the History and CollectionList screens started for a result. The position path
 * shares static state in Constant (isSeek, progressDialog, timer) with the handler mhl. A
 * successful fix stores a PoiBase built from the posted MapCoordinate in MainInfo and finishes
 * with result 204, while what 1001 shows an error dialog. A child screen that returns 201 makes
 * this screen pass 201 on and finish. The static isInit, read from the incoming extras, picks the
 * title and the tag handed to search dialogs and child screens.
 */
package com.evleria.navi;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.evleria.R;
import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.maper.PositionHelper;
import com.evleria.navi.obj.PoiBase;

import java.util.ArrayList;

/**
 * 设置出发地/目的地
 */
public class Pro_set extends NavitoListActivity {
	/**
	 * Static, so when the starting intent has no "isInit" extra, the value from the previous
	 * launch stays in effect.
	 */
	public static boolean isInit = true;
	/**
	 * Row positions match the order of the addItem calls in onCreate, so reordering those calls
	 * means changing these constants.
	 */
	private final int ITEM_LOC = 0;
	private final int ITEM_KEY_SEARCH = 1;
	private final int ITEM_HISTORY = 2;
	private final int ITEM_COL = 3;

	/**
	 * Null until a lookup starts; onStop and the failure branch stop it only while it is still
	 * registered.
	 */
	private PositionHelper pt = null;

	@Override
	public void onStop() {
		// Nulling after dismiss lets the rest of the code test the shared static field for null.
		if (Constant.progressDialog != null) {
			Constant.progressDialog.dismiss();
			Constant.progressDialog = null;
		}

		if (pt != null && pt.isRegistered()) {
			pt.stop();
		}
		super.onStop();
	}

	/**
	 * Takes messages posted by PositionHelper and by the progress dialog built with it: what 1001
	 * means failure, and any other what is handled as success carrying a MapCoordinate in obj.
	 */
	Handler mhl = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				// locating failed
				Constant.isSeek = false;
				if (Constant.progressDialog != null) {
					Constant.progressDialog.dismiss();
					Constant.progressDialog = null;
				}

				if (pt != null && pt.isRegistered()) {
					pt.stop();
				}

				// Skips the error dialog once the activity is finishing, since it could not be
				// shown on a closing window.
				if (!isFinishing()) {
					showDialog(12);
				}
				break;
			default:
				// Clearing isSeek keeps onCreate from restarting a lookup if the activity is
				// created again.
				Constant.isSeek = false;
				if (Constant.progressDialog != null) {
					Constant.progressDialog.dismiss();
					Constant.progressDialog = null;
				}

				if (Constant.timer != null) {
					Constant.timer.cancel();
					Constant.timer = null;
				}

				// Every message other than 1001 must carry a MapCoordinate, or this cast throws.
				MapCoordinate cord = (MapCoordinate) msg.obj;
				MainInfo.GetInstance().setPoiBase(
						new PoiBase("\u5f53\u524d\u4f4d\u7f6e", null, null, cord.x,
								cord.y));
				setResult(204);
				finish();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uisinglelist);

		Intent in = getIntent();
		Bundle bundle = in.getExtras();
		if (bundle != null) {
			if (bundle.containsKey("isInit"))
				isInit = bundle.getBoolean("isInit");
		}
		if (isInit) {
			this.setTitle("\u8bbe\u7f6e\u51fa\u53d1\u5730");
		} else {
			this.setTitle("\u8bbe\u7f6e\u76ee\u7684\u5730");
		}
		SelectItemArrayAdapter mSchedule = new SelectItemArrayAdapter(this);
		mSchedule.addItem(new SelectItem(getResources().getDrawable(
				R.drawable.lefticon), "\u81ea\u6211\u5b9a\u4f4d",
				"\u901a\u8fc7\u5f53\u524d\u4f4d\u7f6e\u8bbe\u5b9a", false));
		mSchedule.addItem(new SelectItem(getResources().getDrawable(
				R.drawable.lefticon), "\u5173\u952e\u5b57\u67e5\u8be2",
				"\u901a\u8fc7\u641c\u7d22\u5173\u952e\u5b57\u8bbe\u5b9a\u5730\u70b9", false));
		mSchedule.addItem(new SelectItem(getResources().getDrawable(
				R.drawable.lefticon), "\u8fd1\u671f\u5730\u70b9",
				"\u4ece\u8fd1\u671f\u5730\u70b9\u4e2d\u9009\u62e9", false));
		mSchedule.addItem(new SelectItem(getResources().getDrawable(
				R.drawable.lefticon), "\u5e38\u7528\u5730\u70b9",
				"\u4ece\u5e38\u7528\u5730\u70b9\u4e2d\u9009\u62e9", false));

		setListAdapter(mSchedule);
		// isSeek still set means a lookup was in progress when this activity was created, so
		// location and its progress dialog are started again.
		if (Constant.isSeek) {
			pt = new PositionHelper(this, mhl);
			pt.start();
			Constant.getProgressDialog(this, pt, mhl).show();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		switch (position) {
		case ITEM_LOC:
			Constant.isSeek = true;
			pt = new PositionHelper(v.getContext(), mhl);
			pt.start();
			// The next line shows Constant.progressDialog, relying on getProgressDialog to have
			// stored the dialog there.
			Constant.getProgressDialog(this, pt, mhl);
			Constant.progressDialog.show();
			break;
		case ITEM_KEY_SEARCH:
			showDialog(2);
			break;
		case ITEM_HISTORY:
			Intent in = new Intent();
			Bundle bundle = new Bundle();
			// Both child screens receive isInit and use request code 301; onActivityResult looks
			// only at the result code.
			bundle.putBoolean("isInit", isInit);
			in.putExtras(bundle);
			in.setClass(this, History.class);
			this.startActivityForResult(in, 301);
			break;
		case ITEM_COL:
			Intent in1 = new Intent();
			Bundle bundle1 = new Bundle();
			bundle1.putString("action", "setPro");
			bundle1.putBoolean("isInit", isInit);
			in1.putExtras(bundle1);
			in1.setClass(this, CollectionList.class);
			this.startActivityForResult(in1, 301);
			break;
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		Constant c = new Constant();
		String bussiness_item;
		if (isInit) {
			bussiness_item = "init";
		} else {
			bussiness_item = "desc";
		}
		switch (id) {
		case 2:
			// Handles messages from the search dialog: what 2 carries in obj the id of another
			// dialog to show and stops any running network search, 130 carries a string list that
			// opens Result, 103 rebuilds the wait dialog, and 4 dismisses it.
			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 2:
						showDialog(Integer.parseInt(msg.obj.toString()));
						if (MainInfo.GetInstance().GetPOISearchNetT() != null) {
							MainInfo.GetInstance().GetPOISearchNetT().OnStop();
						}
						break;
					case 130:
						Intent intent = new Intent();
						intent.setClass(Pro_set.this, Result.class);
						Bundle bundle = new Bundle();
						bundle.putStringArrayList("pois",
								(ArrayList<String>) msg.obj);
						intent.putExtras(bundle);
						Pro_set.this.startActivityForResult(intent, 0);

						break;
					case 103:
						// removeDialog drops the cached instance so case 103 below builds a new
						// ProgressDialog and stores it in Constant.progressDialog.
						Pro_set.this.removeDialog(103);
						Pro_set.this.showDialog(103);
						break;
					case 4: {
						if (Constant.progressDialog != null) {
							Constant.progressDialog.dismiss();
						}
					}
						break;

					}
					super.handleMessage(msg);
				}
			};
			dialog = c.getKeySearchDialog(handler, this, bussiness_item);
			break;
		case 3:
			dialog = c.getProvDialog(this, bussiness_item);
			break;
		case 4:
			dialog = c.getCityDialog(this, bussiness_item);
			break;
		case 5:
			dialog = c.getInputEmptyDialog(this);
			break;
		case 6:
			dialog = c.getNoResultDialog(this);
			break;
		case 103:
			Constant.progressDialog = new ProgressDialog(this);
			Constant.progressDialog.setTitle(R.string.ui_wait);
			Constant.progressDialog.setMessage("\u6b63\u5728\u641c\u7d22\u6570\u636e...");
			Constant.progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							if (MainInfo.GetInstance().GetPOISearchNetT() != null) {
								MainInfo.GetInstance().GetPOISearchNetT()
										.OnStop();
							}
						}

					});
			dialog = Constant.progressDialog;
			break;
		case 10:
			dialog = Constant.getDialog(this, "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u3002");
			break;

		case 12:
			dialog = Constant.getDialog(this, getString(R.string.toast_gps_fail));
			break;
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only 201 is passed up and ends this screen; Result returns 201 after a pick, and any
		// other code, including a cancel, leaves this list open.
		if (resultCode == 201) {
			setResult(resultCode);
			finish();
		}
	}
}
