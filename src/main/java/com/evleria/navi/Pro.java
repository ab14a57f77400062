/*
 * Lets the user pick a start point, a destination and a travel mode, then starts either driving
 * navigation or a bus-transit query. The three list rows mirror the start and end held in
 * MainInfo's map addons. Picking a row opens Pro_set, whose result comes back through
 * onActivityResult and the mhl handler, which writes the chosen POI into the map addons and
 * refreshes the row. When one end is missing, the route button asks PositionHelper for the current
 * position, whose fix arrives in mhl's default branch; otherwise it goes straight on. Transit
 * results and progress events arrive on bus_handler from a BusListThread, while
 * Constant.progressDialog and Constant.isSeek are static state shared with other screens.
 */
package com.evleria.navi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.evleria.R;
import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.maper.NaviControler;
import com.evleria.navi.maper.PositionHelper;
import com.evleria.navi.maper.panels.DialogManager;
import com.evleria.navi.obj.PoiBase;

public class Pro extends NavitoListActivity {

    /**
     * Indices into methods and values of method: 0 selects driving navigation, 1 the bus-transit
     * query.
     */
    public static final int IDX_SELF_RIDE = 0;
    public static final int IDX_BUS = 1;
    /**
     * Message codes for mhl; the two private set codes are posted only from onActivityResult.
     */
    public static final  int MSG_REFRESH = 5001;
    private static final  int MSG_SET_INIT = 5002;
    private static final  int MSG_SET_DESC = 5003;

    private SelectItemArrayAdapter adapter;

    private PositionHelper positionHelper = null;
    /**
     * Dialog ids handed to showDialog; each must match a case in onCreateDialog.
     */
    private final int DIALOG_PLACE_EMPTY = 201;
    private final int DIALOG_PLACE_SAME =202;
    private final int DIALOG_PRO_METHOD = 203;
    /**
     * List positions of the three rows; they follow the addItem order in onCreate, so updItem and
     * onListItemClick break if that order changes.
     */
    private final int ITEM_INIT = 0;
    private final int ITEM_DESC = 1;
    private final int ITEM_METHOD = 2;
    /**
     * Labels for the travel-mode choices (driving, bus transfer), indexed by method.
     */
    private final String[] methods = {"自驾车","公交换乘"};
    /**
     * Current transit query thread; the route button stops an older one before starting a new one,
     * and cancelling the waiting dialog stops it.
     */
    private BusListThread busThread = null;
	/**
	 * Static, so the chosen mode survives leaving and reopening this screen; it also sets the
	 * checked item in the mode dialog.
	 */
	public static int method = 1; //默认是1，公交换乘
    /**
     * Placeholder row texts shown until the map addons hold a start or end POI.
     */
    private String initName ="默认使用我的位置";
    private String descName ="默认使用我的位置";
    /**
     * Receives events from BusListThread; msg.obj carries a dialog id for code 2 and the result
     * text for code 7.
     */
    private Handler bus_handler = new Handler(){
        public void handleMessage(Message msg) {
			switch(msg.what) {
			case 2:
				// msg.obj holds the dialog id as text, e.g. "7" shows the transfer-search-failed
				// dialog built in onCreateDialog.
				showDialog(Integer.parseInt(msg.obj.toString()));
				break;
            case 4:
                // The waiting dialog may never have been built, hence the null check.
                if (Constant.progressDialog != null ){
                    Constant.progressDialog.dismiss();
                }
                break;
            // A result is handed on to BusListActivity as the resultValue string extra.
            case 7:
                Intent intent = new Intent();
                intent.setClass(Pro.this,BusListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("resultValue",msg.obj.toString());
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case 103://等待框
                // showDialog reuses a cached dialog, so removing it first forces onCreateDialog to
                // build a new ProgressDialog and store it in Constant.progressDialog.
                removeDialog(103);
                showDialog(103);break;
			default:
				break;
            }
		}
    };
	/**
	 * Code 1001 ends the position lookup with a failure toast; codes 2, MSG_REFRESH and the two
	 * set codes come from this screen; any other code is taken as a position fix.
	 */
	Handler mhl = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:

				// Clearing isSeek keeps onCreate from restarting the lookup on a later visit.
				Constant.isSeek = false;

				if (Constant.progressDialog != null) { // 关闭进度框
					Constant.progressDialog.dismiss();
					Constant.progressDialog = null;
				}
				// Location updates are stopped only while the helper is still registered.
				if (positionHelper != null && positionHelper.isRegistered()) { // 关闭GPS查询
					positionHelper.stop();
				}

				Toast.makeText(Pro.this, R.string.toast_gps_fail, 500).show();// 提示GPS查询失败！

				break;
			case 2:
				showDialog(Integer.parseInt(msg.obj.toString()));
				break;
                case MSG_REFRESH:
                    // Rewrites only the mode row with the label of the current method, then
                    // reattaches the adapter so the list redraws.
                    adapter.updItem(ITEM_METHOD, new SelectItem(getResources().getDrawable(R.drawable.lefticon), "行程方式", methods[method], false));
                    setListAdapter(adapter);
                    break;
                case MSG_SET_INIT:      //设置起点完成
                    // Pro_set leaves the chosen POI in MainInfo; a null POI or a null name leaves
                    // the start and the row unchanged.
                    PoiBase poi_init = MainInfo.GetInstance().getPoi();
                    if (poi_init != null && poi_init.name !=null){
                        // Hides any route drawn for the old endpoints before the start is
                        // replaced.
                        MainInfo.GetInstance().GetMapAddons().SetShowRoute(false);
                        MainInfo.GetInstance().GetMapAddons().SetStartPointbyPOI(poi_init);
                        adapter.updItem(ITEM_INIT,new SelectItem(getResources().getDrawable(R.drawable.lefticon),"出发地",poi_init.name,false));
                        setListAdapter(adapter);
                    }break;
                case MSG_SET_DESC:
                    PoiBase poi_desc = MainInfo.GetInstance().getPoi();
                    if (poi_desc != null && poi_desc.name !=null){
                        MainInfo.GetInstance().GetMapAddons().SetShowRoute(false);
                        MainInfo.GetInstance().GetMapAddons().SetEndPointbyPOI(poi_desc);
                        adapter.updItem(ITEM_DESC,new SelectItem(getResources().getDrawable(R.drawable.lefticon),"目的地",poi_desc.name,false));
                        setListAdapter(adapter);
                    }break;
			default:
				// Any other code is a position fix: the seek state, progress dialog and timer are
				// cleared before it is used.
				Constant.isSeek = false;

				if (Constant.progressDialog != null) { // 关闭进度框
					Constant.progressDialog.dismiss();
					Constant.progressDialog = null;
				}
				if (Constant.timer != null ){
					Constant.timer.cancel();
					Constant.timer = null;
				}

				// Unlisted codes must carry a MapCoordinate in obj, or this cast throws
				// ClassCastException.
				MapCoordinate cord = (MapCoordinate) msg.obj ;

				// Fills each missing end with the fix; after the route button path exactly one end
				// is missing, but a lookup resumed in onCreate may fill both with the same point.
				if (MainInfo.GetInstance().GetMapAddons().GetCurSartPoint() == null){
					MainInfo.GetInstance().GetMapAddons().SetShowRoute(false);
					MainInfo.GetInstance().GetMapAddons().SetStartPoint(cord);
				}

				if (MainInfo.GetInstance().GetMapAddons().GetCurEndPoint() == null){
					MainInfo.GetInstance().GetMapAddons().SetShowRoute(false);
					MainInfo.GetInstance().GetMapAddons().SetEndPoint(cord);
				}

				// Same dispatch as the route button's final branch, now that the missing end has
				// been filled.
				switch (Pro.method) {
                    case 0:
						Intent intent = new Intent(Pro.this, NaviControler.class);
						intent.putExtra("setupcode", 3);
						startActivity(intent);
						break;
                    case 1://公交换乘
                        MapCoordinate CoorStart = MainInfo.GetInstance().GetMapAddons().GetCurSartPoint();
                        MapCoordinate CoorEnd = MainInfo.GetInstance().GetMapAddons().GetCurEndPoint();
                        // The query URL carries each coordinate divided by 3600000.0, e.g. x =
                        // 419400000 gives initX=116.5.
                        busThread = new BusListThread(bus_handler,new StringBuffer().append(Constant.domain_bus_server_transit)
                                .append("Bus?initX=")
                                .append(CoorStart.x / 3600000.0)
                                .append("&initY=")
                                .append(CoorStart.y / 3600000.0)
                                .append("&descX=")
                                .append(CoorEnd.x / 3600000.0)
                                .append("&descY=")
                                .append(CoorEnd.y / 3600000.0).toString());
                        busThread.start();
                        break;
				}
				break;
			}
		}
	};

	/**
	 * Builds the three rows from the map addons' current start and end POIs, sizes the two buttons
	 * and resumes a lookup left pending by an earlier instance.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.uipro);

        PoiBase poiStart =  MainInfo.GetInstance().GetMapAddons().GetStartPoint();
        PoiBase poiEnd =  MainInfo.GetInstance().GetMapAddons().GetEndPoint();
		if (poiStart != null){
			initName = poiStart.name;
		}

		if (poiEnd != null){
			descName = poiEnd.name;
		}

        adapter = new SelectItemArrayAdapter(this);
        adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.lefticon), "出发地", initName, false));
        adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.lefticon), "目的地", descName, false));
        adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.lefticon), "行程方式", methods[method], false));
        setListAdapter(adapter);

		int viewWidth = getResources().getDisplayMetrics().widthPixels;
		Button routeBut = (Button) findViewById(R.id.route);
		Button cancelBut = (Button) findViewById(R.id.cancel);
		// Each button takes half the screen width, e.g. 480 pixels each on a 960-pixel-wide
		// screen.
		routeBut.setWidth(viewWidth / 2);
		cancelBut.setWidth(viewWidth / 2);

        routeBut.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {
                // Both ends missing or identical shows an error dialog, one missing end triggers a
                // position lookup, and otherwise the route starts.
                MapCoordinate CoorStart = MainInfo.GetInstance().GetMapAddons().GetCurSartPoint();
                MapCoordinate CoorEnd = MainInfo.GetInstance().GetMapAddons().GetCurEndPoint();
                if (CoorStart == null && CoorEnd == null) {//没有设置起点，也没有目的地
                    showDialog(DIALOG_PLACE_EMPTY);
                } else if (CoorStart != null && CoorEnd != null && CoorStart.x == CoorEnd.x && CoorStart.y == CoorEnd.y) {
                    showDialog(DIALOG_PLACE_SAME);
                } else if (CoorStart == null || CoorEnd == null){
                    // isSeek marks a pending lookup; the fix or the failure arrives on mhl, which
                    // clears it.
                    Constant.isSeek = true;
                    positionHelper = new PositionHelper(v.getContext(), mhl);
                    positionHelper.start();
                    Constant.getProgressDialog(Pro.this, positionHelper,mhl);
                    Constant.progressDialog.show();
                } else {
                    switch (Pro.method) {
                        case 0: //驾车
                            Intent intent = new Intent(Pro.this, NaviControler.class);
                            intent.putExtra("setupcode", 3);
                            startActivity(intent);
                            break;
                        case 1://公交换乘
                            // Stops a previous query so a repeated tap does not leave an older
                            // thread running.
                            if (busThread !=  null){
                                busThread.Stop();
                                busThread = null;
                            }
                            busThread = new BusListThread(bus_handler, new StringBuffer().append(Constant.domain_bus_server_transit).append("Bus?initX=")
                                    .append(CoorStart.x / 3600000.0)
                                    .append("&initY=")
                                    .append(CoorStart.y / 3600000.0)
                                    .append("&descX=")
                                    .append(CoorEnd.x / 3600000.0)
                                    .append("&descY=")
                                    .append(CoorEnd.y / 3600000.0).toString());
                            busThread.start();
                            break;
                    }
                }
            }
			});

		cancelBut.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// Result 0 is the same code the back key sets.
						setResult(0);
						finish();
					}
				});

		// isSeek is static and outlives this activity; onStop stops the helper but leaves the flag
		// set, so a recreated screen restarts the lookup here.
		if (Constant.isSeek) { //前次是GPS查询状态
			positionHelper = new PositionHelper(this, mhl);
			positionHelper.start();
			Constant.getProgressDialog(this, positionHelper,mhl).show();
		}

	}

	/**
	 * Builds each dialog by id when it is first shown; callers that need a fresh one, as for ids
	 * 15, 19 and 103, call removeDialog first.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// An instance is needed because getProOptionDialog and getBusOptionDialog are called on an
		// object, unlike the static getDialog.
		Constant c = new Constant();
		switch (id) {
		case 10:
			dialog = Constant.getDialog(this,
					"网络连接失败，请稍后再试。");
			return dialog;

            case 15: //驾车选项
                dialog = c.getProOptionDialog(this);break;
            case 19: //公交换乘选项
                dialog = c.getBusOptionDialog(this);break;

            // The message takes DialogManager.strKey as it stands when the dialog is built.
            case 6://搜索无结果
                dialog = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.lefticon)
                        .setTitle(R.string.ui_notify)
                        .setMessage("搜索\""+DialogManager.strKey+"\"无结果，请更换关键字重新搜索。")
                        .setPositiveButton(
                                R.string.ui_center,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                    }
                                })
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog,
                                                 int keyCode, KeyEvent event) {
                                // Consuming the back key keeps the dialog open until its button is
                                // pressed; the other notice dialogs use the same listener.
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    return true;
                                } else {
                                    return false; // 默认返回 false
                                }
                            }
                        }).create();
                break;
            case 7://换乘路线搜索失败
                dialog = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.lefticon)
                        .setTitle(R.string.ui_notify)
                        .setMessage("换乘路线搜索失败。")
                        .setPositiveButton(
                                R.string.ui_center,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                    }
                                })
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog,
                                                 int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    return true;
                                } else {
                                    return false; // 默认返回 false
                                }
                            }
                        }).create();
                break;
            // 101 and 102 report that transit search is unsupported for the city or between
            // cities.
            case 101:
                dialog = new AlertDialog.Builder(Pro.this)
                        .setIcon(R.drawable.lefticon)
                        .setTitle(R.string.ui_notify)
                        .setMessage("目前不支持该城市的公交换乘功能。")
                        .setPositiveButton(
                                R.string.ui_center,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                    }
                                })
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog,
                                                 int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    return true;
                                } else {
                                    return false; // 默认返回 false
                                }
                            }
                        }).create();
                break;
            case 102://目前不支持城际间的公交换乘。
                dialog = new AlertDialog.Builder(Pro.this)
                        .setIcon(
                                R.drawable.lefticon).setTitle(
                                R.string.ui_notify).setMessage(
                                "目前不支持城际间的公交换乘功能。")
                        .setPositiveButton(
                                R.string.ui_center,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                    }
                                })
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog,
                                                 int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    return true;
                                } else {
                                    return false; // 默认返回 false
                                }
                            }
                        }).create();
                break;
            case 201://请设置起点
                dialog = Constant.getDialog(Pro.this,"请设置出发地或者目的地。");
                break;
            case 202: //出发地和目的地相同
                dialog= Constant.getDialog(Pro.this,"出发地和目的地相同，请重新设置。");
                break;
            case 203: //行程方式
                dialog = new AlertDialog.Builder(Pro.this)
                        .setTitle("行程方式").setSingleChoiceItems(methods,method,new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        method = which;
                        if (which == 0){
                            removeDialog(15);
                            showDialog(15);
                        } else {
                            removeDialog(19);
                            showDialog(19);
                        }

                        // Closing this dialog fires the dismiss listener set below.
                        dismissDialog(DIALOG_PRO_METHOD);
                    }
                }).setNegativeButton(R.string.ui_cancle,new DialogInterface.OnClickListener(){

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                ).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK){
                            return true;
                        } else {
                            return false;
                        }
                    }
                }).create();
                // Runs on every close, including the cancel button, so the mode row follows the
                // current method.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mhl.sendEmptyMessage(MSG_REFRESH);
                    }
                });
                break;
            case 103://等待框
                // Kept in Constant.progressDialog so bus_handler code 4 and onStop can dismiss it.
                Constant.progressDialog = new ProgressDialog(this);
                Constant.progressDialog.setTitle(R.string.ui_wait);
                Constant.progressDialog.setMessage(MainInfo.m_oContext
                        .getString(R.string.ui_connecting));
                Constant.progressDialog
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling the wait stops the running transit query.
                                if (busThread != null){
                                    busThread.Stop();
                                }
                            }
                        });
                dialog = Constant.progressDialog;
                break;

		// Unknown ids return null.
		default:
			dialog = null;
		}
		return dialog;
	}



	/**
	 * Rows 0 and 1 open Pro_set with isInit telling which end to set; both use request code 0, so
	 * onActivityResult tells them apart through the static Pro_set.isInit.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		switch (position){
			case ITEM_INIT: //设置起点
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isInit", true);
                intent.putExtras(bundle);
                intent.setClass(this, Pro_set.class);
                startActivityForResult(intent, 0);break;

            case ITEM_DESC:
                Intent intent1 = new Intent();
                Bundle bundle1 = new Bundle();
                bundle1.putBoolean("isInit", false);
                intent1.putExtras(bundle1);
                intent1.setClass(this, Pro_set.class);
                startActivityForResult(intent1, 0);break;

            case ITEM_METHOD:
                showDialog(DIALOG_PRO_METHOD);
                break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Result 0 is set here so the caller receives it when the default back handling closes the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(0);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 204 and 201 both mean an end was chosen and take the same path; Pro_set.isInit
		// picks which row to update, and any other code changes nothing.
		if (  resultCode == 204 ){ //设置了起点或者目的地
            if (Pro_set.isInit){
                mhl.sendEmptyMessage(MSG_SET_INIT);
            } else {
                mhl.sendEmptyMessage(MSG_SET_DESC);
            }
        } else if (resultCode == 201) {
            if (Pro_set.isInit){
                mhl.sendEmptyMessage(MSG_SET_INIT);
            } else {
                mhl.sendEmptyMessage(MSG_SET_DESC);
            }
        }
	}
	@Override
	public void onStop() {
		// Dismisses the shared progress dialog and stops position updates while the screen is
		// hidden; the static isSeek flag is left set.
		if (Constant.progressDialog != null) {
			Constant.progressDialog.dismiss();
			Constant.progressDialog = null;

		}
		if (positionHelper != null && positionHelper.isRegistered()) {
			positionHelper.stop();
		}

		super.onStop();
	}

}
