/*
 * Lets the user choose where a nearby search starts, through four list rows (a GPS fix, a keyword
 * search dialog, recent places or favorites), and offers a menu for the search radius. A fix comes
 * either from PositionHelper posting to messageHandler or from a location broadcast that
 * locationReceiver turns into a MapCoordinate and posts there too. The handler stores the fix as
 * the current POI and opens Around_search_type_choose. The static Constant.isSeek marks a locate
 * in progress so onCreate can restart it, while Constant.progressDialog, Constant.timer and
 * Constant.distance_idx are shared with other screens.
 */
package com.evleria.navi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.R;
import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.maper.PositionHelper;
import com.evleria.navi.obj.PoiBase;

import java.util.ArrayList;

public class Around extends NavitoListActivity {
	public final static int DIALOG_DISTANCE_CHOICE = 1;
	private int selected = 0;
	private PositionHelper positionHelper = null;
	/**
	 * True while locationReceiver is registered; onStop unregisters only when it is set, because
	 * unregistering a receiver that is not registered throws IllegalArgumentException.
	 */
	private boolean isRegistered = false;
	/**
	 * Ends a locate attempt: what 1001 is a failure, and any other what carries a MapCoordinate in
	 * obj, as the receiver's what 10 does.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				// Both branches clear isSeek first so that onCreate of a later instance does not
				// restart locating.
				Constant.isSeek = false;
				if (Constant.progressDialog != null) {
					Constant.progressDialog.dismiss();
					Constant.progressDialog = null;
				}
				if (null != positionHelper && positionHelper.isRegistered()) {
					positionHelper.stop();
				}
				Toast.makeText(Around.this, R.string.toast_gps_fail, 500).show();
				break;
			default:
				Constant.isSeek = false;
				if (Constant.progressDialog != null) {
					Constant.progressDialog.dismiss();
					Constant.progressDialog = null;
				}
				if (Constant.timer != null) {
					Constant.timer.cancel();
					Constant.timer = null;
				}

				MapCoordinate cord = (MapCoordinate) msg.obj;
				// The fix becomes the current POI with only a label and coordinates, with address
				// and phone null; the static poi field is set before startActivity.
				MainInfo.GetInstance().setPoiBase(new PoiBase("当前位置", null, null, cord.x, cord.y));
				Around_search_type_choose.poi = MainInfo.GetInstance().getPoi();
				startActivity(new Intent(Around.this,Around_search_type_choose.class));
				Around.this.finish();
				break;
				}
			}
	};
	// 服务提供的GPS信息的广播接收器
    private final BroadcastReceiver locationReceiver = new BroadcastReceiver()
    {
    	public void onReceive(Context context, Intent intent)
    	{
			// Broadcasts are ignored unless isRegistered is set.
			if (isRegistered)
			{
				if (intent.getAction().equals("NetWorkLocation")||intent.getAction().equals("GSMNetWorkLocation")||intent.getAction().equals("WIFINetWorkLocation"))
				{			
					Location location = (Location)intent.getParcelableExtra("loc");
					// a failed network fix comes without a location
					if (location == null) return;
					// The GIS encoder converts the Location, and the result goes to messageHandler
					// as what 10 with arg1 and arg2 of 1, which falls to the handler's default
					// branch.
					MapCoordinate mapCoor = MainInfo.GetInstance().GetGisEncoder().GetGPSRes(location, null);
					Message msg = messageHandler.obtainMessage(10, 1, 1, mapCoor);
					messageHandler.sendMessage(msg);
					
					if (Constant.progressDialog != null) {
						Constant.progressDialog.dismiss();
						Constant.progressDialog = null;
					}
					// The handler's default branch does not stop positionHelper, so the receiver
					// stops it here.
					if (null != positionHelper && positionHelper.isRegistered()) {
						positionHelper.stop();
					}					
				}				
			}
    	}
    };

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uidoublelist);
		TextView tv = (TextView) findViewById(R.id.second_title);
		tv.setText("第一步：在什么地方查找周边设施？");
		// Row order fixes the positions onListItemClick switches on: 0 locate, 1 keyword, 2 recent
		// places, 3 favorites.
		SelectItemArrayAdapter adapter = new SelectItemArrayAdapter(this);
		adapter.addItem(new SelectItem(this.getResources().getDrawable(
				R.drawable.lefticon), "自我定位", "通过GPS定位当前自己的位置", false));
		adapter.addItem(new SelectItem(this.getResources().getDrawable(
				R.drawable.lefticon), "关键字查询", "通过搜索关键字设定地点", false));
		adapter.addItem(new SelectItem(this.getResources().getDrawable(
				R.drawable.lefticon), "近期地点记录", "从近期地点中选择", false));
		adapter.addItem(new SelectItem(this.getResources().getDrawable(
				R.drawable.lefticon), "收藏夹", "从收藏夹中选择", false));
		setListAdapter(adapter);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// A caller can open any dialog id at once through the dialog extra.
		if (null != bundle && bundle.containsKey("dialog"))
			showDialog(bundle.getInt("dialog"));	
		// If Constant.isSeek is still set, no handler has ended the locate, so this instance
		// starts it again with its own helper, progress dialog and receiver.
		if(Constant.isSeek){
			this.positionHelper = new PositionHelper(this, messageHandler);
			this.positionHelper.start();
			Constant.getProgressDialog(this, this.positionHelper,
					this.messageHandler).show();
			final IntentFilter filter = new IntentFilter();
			filter.addAction("NetWorkLocation");
			filter.addAction("GSMNetWorkLocation");
			filter.addAction("WIFINetWorkLocation");
			registerReceiver(locationReceiver, filter);
			MainInfo.GetInstance().startAssistedPos();
			this.isRegistered = true;
		}
	}
	@Override
	public void onStop(){
		// Cleanup leaves isSeek as it is, so leaving the screen stops locating now while a new
		// instance can resume it.
		if (isRegistered)
		{
			unregisterReceiver(locationReceiver);
			isRegistered = false;
		}
		if (Constant.progressDialog != null) {
			Constant.progressDialog.dismiss();
			Constant.progressDialog = null;
		}
		if (null != positionHelper && positionHelper.isRegistered()) {
			positionHelper.stop();
		}
		super.onStop();
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item id 0 is the only item; findItem(0) fetches it to set its icon.
		menu.add(0, 0, 0, "设定搜索半径");
		MenuItem muMenuItem = menu.findItem(0);
		muMenuItem.setIcon(R.drawable.lefticon);

		return true;
	}

	public boolean onOptionsItemSelected(MenuItem aMenuItem) {
		// Every menu item opens the radius dialog, built afresh so that it starts at the current
		// radius.
		removeDialog(DIALOG_DISTANCE_CHOICE);
		showDialog(DIALOG_DISTANCE_CHOICE);
		return super.onOptionsItemSelected(aMenuItem);
	}

	protected Dialog onCreateDialog(int id) {
		// getKeySearchDialog, getProvDialog and getCityDialog are called on this instance rather
		// than statically.
		Constant c = new Constant();
		switch (id) {
		case DIALOG_DISTANCE_CHOICE:
			// The choice is kept in selected and copied to Constant.distance_idx only on OK.
			// Cancel or Back leaves the radius unchanged. selected starts at the current radius
			// and changes when an entry is tapped.
			selected = Constant.distance_idx;
			Dialog dialog = new AlertDialog.Builder(Around.this).setIcon(
					R.drawable.lefticon).setTitle("设定搜索半径").setSingleChoiceItems(
					Constant.DISTANCELIST, Constant.distance_idx,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
							selected = whichButton;
						}
					}).setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
							Constant.distance_idx = selected;
						}
					}).setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).setOnKeyListener(new DialogInterface.OnKeyListener() {
				// Back returns false so the dialog treats it as a cancel and the radius stays;
				// every other key is consumed and ignored.
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK)
						return false;
					return true;
				}
			}).create();
			return dialog;
		// Id 2 is the keyword search dialog; its handler takes progress and result messages while
		// a search runs.
		case 2:
			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					// 103 drops and rebuilds the progress dialog so that a new ProgressDialog and
					// cancel listener are created.
					case 103:
						removeDialog(103);
						showDialog(103);

						break;
					// 2 opens the dialog whose id is in msg.obj as text, then stops the running
					// POI search.
					case 2:
						showDialog(Integer.parseInt(msg.obj.toString()));
						if (null != MainInfo.GetInstance().GetPOISearchNetT()) {
							MainInfo.GetInstance().GetPOISearchNetT().OnStop();
						}
						break;
					// 4 only dismisses; Constant.progressDialog keeps its reference.
					case 4:
						if (Constant.progressDialog != null) {
							Constant.progressDialog.dismiss();
						}
						break;
					// 130 passes the found places, as strings, to AroundResult in the pois extra.
					case 130:
						Intent intent = new Intent();
						intent.setClass(Around.this, AroundResult.class);
						Bundle bundle = new Bundle();
						bundle.putStringArrayList("pois",
								(ArrayList<String>) msg.obj);
						intent.putExtras(bundle);
						startActivity(intent);

						break;
					default:
						break;
					}
					super.handleMessage(msg);
				}
			};
			dialog = c.getKeySearchDialog(handler, this, "search");
			return dialog;

		case 3:
			return c.getProvDialog(this, "search");

		case 4:
			return c.getCityDialog(this, "search");
		case 5:
			return Constant.getDialog(this, "关键字不能为空");

		// Id 6 reports no match for Constant.strKey, and OK reopens the keyword dialog; since
		// showDialog reuses a created dialog, the text holds the keyword from creation time.
		case 6:
			return new AlertDialog.Builder(this)
					.setIcon(R.drawable.lefticon)
					.setTitle("提示")
					.setMessage(
							new StringBuffer("未查询到包含").append(Constant.strKey)
									.append("的地点").toString())
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialogInterface,
										int i) {
									showDialog(2);
								}
							}).setOnKeyListener(
							new DialogInterface.OnKeyListener() {
								public boolean onKey(DialogInterface dialog,
										int keyCode, KeyEvent event) {
									if (keyCode == KeyEvent.KEYCODE_BACK)
										return false;
									return true;
								}
							}).create();

		case 10:
			return Constant.getDialog(this, "网络连接失败，请稍后再试。");

		// Id 103 creates the shared progress dialog; cancelling it stops the running POI search
		// through OnStop.
		case 103:
			Constant.progressDialog = new ProgressDialog(Around.this);
			Constant.progressDialog.setTitle(R.string.ui_wait);
			Constant.progressDialog.setMessage("正在搜索数据...");
			Constant.progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							if (null != MainInfo.GetInstance()
									.GetPOISearchNetT())
								MainInfo.GetInstance().GetPOISearchNetT()
										.OnStop();
						}
					});
			return Constant.progressDialog;

		}
		// Unknown ids get no dialog.
		return null;
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		switch (position) {
		// Row 0 sets isSeek, listens for the three network location actions, starts assisted
		// positioning and a PositionHelper reporting to messageHandler, and shows the progress
		// dialog.
		case 0:
			IntentFilter filter = new IntentFilter();
			filter.addAction("NetWorkLocation");
			filter.addAction("GSMNetWorkLocation");
			filter.addAction("WIFINetWorkLocation");
			registerReceiver(locationReceiver, filter);
			isRegistered = true;
			MainInfo.GetInstance().startAssistedPos();
			Constant.isSeek = true;
			this.positionHelper = new PositionHelper(v.getContext(),
					this.messageHandler);
			this.positionHelper.start();
			Constant.getProgressDialog(this, this.positionHelper,
					this.messageHandler);
			Constant.progressDialog.show();
			break;
		case 1:
			// removeDialog before showDialog makes onCreateDialog build a fresh search dialog and
			// handler each time.
			removeDialog(2);
			showDialog(2);
			break;
		case 2:
			// Recent places and favorites open for a result; favorites gets the action setAround.
			startActivityForResult(new Intent(this, History.class), 0);
			break;
		case 3:
			final Intent collection = new Intent(this, CollectionList.class);
			final Bundle bundle = new Bundle();
			bundle.putString("action", "setAround");
			collection.putExtras(bundle);
			startActivityForResult(collection, 0);
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 0xc9 continues to Around_search_type_choose; any other result,
		// including a plain Back, leaves this screen showing.
		if (resultCode == 0xc9) {

			Intent around = new Intent(Around.this, Around_search_type_choose.class);
			startActivity(around);
			
		}
	}
}
