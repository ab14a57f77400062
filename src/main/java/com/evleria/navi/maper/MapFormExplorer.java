/*
 * Runs the map-browsing screen: it keeps the map centered on the user's position, answers the back
 * and search keys, and builds an options menu for category search, route planning, favorites,
 * clearing the map and leaving. The constructor and several handlers drive the shared panel
 * manager by sending state codes to its handler, often reading its state bits first. Position
 * updates come through SetGPSPoint or SetCurPoint into updateCurPosition, and the static m_bGPS
 * flag they set picks the notice BTChewei shows. Category search runs on a ContentSearchThread
 * whose messages a handler built in onOptionsItemSelected turns into dialogs.
 */
package com.evleria.navi.maper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.evleria.R;
import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.APIMain;
import com.evleria.navi.Collection;
import com.evleria.navi.Constant;
import com.evleria.navi.ContentSearchThread;
import com.evleria.navi.Main;
import com.evleria.navi.MainInfo;
import com.evleria.navi.OpDB;
import com.evleria.navi.Pro;
import com.evleria.navi.Tool;
import com.evleria.navi.maper.panels.DialogManager;
import com.evleria.navi.obj.ContentObj;

import java.util.ArrayList;

/**
 * 地图浏览界面
 */

public class MapFormExplorer extends MapForm {
	/**
	 * onActivityResult compares the result code against these same values, 1 and 0;
	 * PRO_RESULT_CODE is also the request code used to open the route screen.
	 */
	public static final int AROUND_RESULT_CODE = 1;
	public static final int PRO_RESULT_CODE = 0;
	// 当前为GPS点
	private static boolean m_bToast = false;
	/**
	 * Static, so every instance shares it: set true by SetGPSPoint and false by SetCurPoint.
	 */
	private static boolean m_bGPS = true;
	private ProgressDialog progressDialog;// 进度条
	/**
	 * Kept in a field so the progress dialog's cancel listener can stop the search that is
	 * running.
	 */
	private ContentSearchThread thread = null;// 搜索的线程
	private Activity act;// 定义界面的引用
	private static final int SEARCH_MENUITEMID = 0;
	private static final int ROUTE_MENUITEMID = 1;
	private static final int COLLECTION_MENUITEMID = 2;
	private static final int CLEAR_MENUITEMID = 3;
	private static final int BACK_MENUITEMID = 4;

	/**
	 * 显示有GPS信号定位
	 * 
	 * @param form
	 * @param coorGPS
	 *            GPS点坐标
	 */
	public static void SetGPSPoint(MapForm form, MapCoordinate coorGPS) {
		m_bGPS = true;
		((MapFormExplorer) form).updateCurPosition(coorGPS.x, coorGPS.y);
	}

	/**
	 * 显示用户的最后位置
	 * 
	 * @param form
	 * @param coorGPS
	 *            GPS点坐标
	 */
	public static void SetCurPoint(MapForm form, MapCoordinate coorGPS) {
		m_bGPS = false;
		((MapFormExplorer) form).updateCurPosition(coorGPS.x, coorGPS.y);
	}

	/**
	 * Returns true only when the view was already centered before the move; it then recenters and
	 * hides the car icon. Otherwise it just schedules a redraw.
	 */
	boolean updateCurPosition(int nX, int nY) {
		// 更新当前位置
		boolean bAtCenter = isAtCenter();

		// 设置当前位置，并刷新地图
		int nState = MainInfo.GetInstance().getNaviControler().getMPManager()
				.GetState();
		// The map addons' current-position marker is moved only while bit 0x4000 of the panel
		// state is clear.
		if ((nState & 0x4000) == 0) {
			MainInfo.GetInstance().GetMapAddons().UpdateCurPosition(nX, nY);
		}
		// isAtCenter was read before this call, since the new center would change its answer.
		SetCenter(nX, nY);
		if (bAtCenter) {
			backToCenter();
			m_Map.setShowCar(false, 1.0f);
			return true;
		} else {
			m_Map.postInvalidate();
		}

		return false;
	}

	public MapFormExplorer(NaviControler controler, int modecode) {
		super(controler, modecode);
		act = controler;

		// 状态转换
		Handler handler = m_Controler.getMPManager().GetHandler();
		// Only mode codes 12 and 3 send an initial state message; other modes leave the panel
		// state unchanged.
		switch (modecode) {
		case 12:
			handler.sendMessage(handler.obtainMessage(0));
			break;
		case 3:
			// Mode 3 also fills in the route distance before sending its state.
			m_Map.setShowCar(false, 1.0f);
			setRouteInfo();
			handler.sendMessage(handler
					.obtainMessage(259));
			break;
		default:
			break;
		}
	}

	/**
	 * Formats the remaining distance for the panel. Below 5 km it shows metres, otherwise whole
	 * kilometres rounded half up: 5600 gives 5, then 600 >= 500 makes "6 KM", while 4800 gives
	 * "4800 m". A distance of 0 or less passes null.
	 */
	private void setRouteInfo() {
		if (null != m_NaviEngine) {
			int nDis = m_NaviEngine.VNInterfaceGetDistance();
			int nLen = nDis / 1000;
			if (nLen >= 5 && (nDis % 1000) >= 500)
				nLen++;

			String strInfo = null;
			if (nDis > 0) {
				if (5 > nLen)
					strInfo = new String(nDis + " m");
				else
					strInfo = new String(nLen + " KM");
			}

			m_Controler.getMPManager().setDistance(strInfo);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // check center
			// A back press first recenters the map if the user has panned away; only a press made
			// while already centered leaves the screen.
			boolean bAtCenter = isAtCenter();
			if (!bAtCenter) {
				backToCenter();
				m_Map.setShowCar(false, 1.0f);

				// In mode 3 the current state is re-sent with bit 0x100 set, after the distance is
				// refreshed.
				int nState = m_Controler.getMPManager().GetState();
				Handler handler = m_Controler.getMPManager().GetHandler();
				switch (m_iModeCode) {
				case 3:
					m_Map.setShowCar(false, 1.0f);
					setRouteInfo();
					handler.sendMessage(handler
							.obtainMessage((nState | 0x100)));
					break;
				}

			} else {
				// When started through the API the whole app exits; otherwise only the navigation
				// activity finishes.
				if (APIMain.m_bLauncherbyAPI) {
					MainInfo.GetInstance().Exit();
					MainInfo.GetInstance().finalize();
				} else {
					MainInfo.GetInstance().getNaviControler().finish();
				}
			}
			// Runs on both paths, so the panel manager is reset even when leaving.
			m_Controler.getMPManager().ReSet();
			return true;
		// The search key is handed to the panel manager as is.
		case KeyEvent.KEYCODE_SEARCH:
			return MainInfo.GetInstance().getNaviControler().getMPManager()
					.onKeyDown(keyCode, event);
		}

		return false;
	}

	/**
	 * Branches on the result code, not the request code: 0 resets the left browser panel, 1 sets
	 * panel state 16.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 0) {
			MainInfo.GetInstance().getNaviControler().getMPManager()
					.getM_MPBrowserLeft().ReSet();
		}
		if (resultCode == 1) {
			MainInfo.GetInstance().getNaviControler().getMPManager()
					.SetState(16);
		}
	}

	@Override
	public void handleNaviCallback(int type, int param) {

	}

	/**
	 * Returns true without adding items; the items are added in onPrepareOptionsMenu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 屏蔽掉默认的menu实现
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		OpDB db = new OpDB(MainInfo.m_oContext);
		switch (item.getItemId()) {
		case SEARCH_MENUITEMID:
			// The city code sent with the query is the second entry returned for "search";
			// Integer.parseInt throws if it is not numeric.
			String city[] = db.getCity("search");
			int citycode = Integer.parseInt(city[1]);
			// Messages from the search thread: 103 opens a cancelable progress dialog, 4 dismisses
			// it, 7 parses the returned text into content items and shows the content-search
			// dialog, and 2 shows the dialog whose id is in msg.obj.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 2:
						MainInfo.GetInstance().getNaviControler()
								.showDialog(Integer.parseInt(msg.obj.toString()));
						break;
					case 7:
						Tool t = new Tool();
						ArrayList<ContentObj> conts = t.FormatResult(msg.obj
								.toString());
						MainInfo.GetInstance().getNaviControler()
								.getMPManager().SetConts(conts);
						MainInfo.GetInstance().getNaviControler()
								.showDialog(DialogManager.DIALOG_CONTENT_SEARCH);
						break;
					case 103:
						progressDialog = new ProgressDialog(act);
						progressDialog.setTitle(R.string.ui_wait);
						progressDialog.setMessage(MainInfo.m_oContext
								.getString(R.string.ui_connecting));
						// Cancelling the dialog stops whatever search thread the field holds at
						// that moment.
						progressDialog
								.setOnCancelListener(new DialogInterface.OnCancelListener() {
									public void onCancel(DialogInterface dialog) {
										// 缩短线程的生存周期
										if (thread != null) {
											thread.Stop();
										}
									}
								});
						progressDialog.show();
						break;
					case 4:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						break;
					}
				}
			};
			// The query URL is the server domain plus the content path, with the city code in the
			// AC parameter.
			String url = new StringBuffer().append(
					Constant.domain_enavi_server).append(
					"ContentEditor/Content?ID=55"
							+ "&AC=" + citycode + "&NDID=0&DV=1001").toString();
			// The field is replaced on each search, so a cancel reaches only the latest thread.
			thread = new ContentSearchThread(handler, url);
			thread.start();
			break;
		case ROUTE_MENUITEMID:
			// Pro.method is reset to 0 before the route screen opens.
			Pro.method = 0;
			Intent intent1 = new Intent();
			intent1.setClass(m_Controler, Pro.class);
			m_Controler.startActivityForResult(intent1, PRO_RESULT_CODE);// 跳转到选路界面
			break;
		case COLLECTION_MENUITEMID:
			Intent intent2 = new Intent();
			intent2.setClass(m_Controler, Collection.class);
			m_Controler.startActivity(intent2);
			break;
		// Clears the current-position icon and every addon overlay, stops the VN interface, sets
		// panel state 3, then clears the map's lines and user data and shows the car again.
		case CLEAR_MENUITEMID:
			Clear();
			MainInfo.GetInstance().GetMapAddons().DeleteEndPoint();
			MainInfo.GetInstance().GetMapAddons().DeleteStartPoint();
			MainInfo.GetInstance().GetMapAddons().ClearCurPOI();
			MainInfo.GetInstance().GetMapAddons().ClearNaviLine();
			MainInfo.GetInstance().GetMapAddons().ClearNaviText();
			MainInfo.GetInstance().GetMapAddons().ClearRedLine();
			MainInfo.GetInstance().GetVNavi().VNInterfaceStopVN();
			MainInfo.GetInstance().getNaviControler().getMPManager().SetState(
					3);
			MainInfo.GetInstance().getNaviControler().getMPManager()
					.removeBusPanel();
			m_Controler.getMPManager().getM_MPBrowserLeft().ReSet();

			m_Map.clearLines();

			m_Map.releaseUserData();
			m_Map.setShowCar(true, 1.0f);
			m_Map.refresh();
			m_Map.postInvalidate();
			break;
		case BACK_MENUITEMID:
			// Follows the back key's exit rule; otherwise Main is started with
			// FLAG_ACTIVITY_CLEAR_TOP, closing the activities above it.
			if (APIMain.m_bLauncherbyAPI) {
				MainInfo.GetInstance().Exit();
				MainInfo.GetInstance().finalize();
			} else {
				intent
						.setClass(m_Controler,
								Main.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				m_Controler.startActivity(intent);
			}
		}
		return true;
	}

	@Override
	public void update() {
		m_Map.postInvalidate();
	}

	/**
	 * The menu is rebuilt on each opening; the search and route items appear only when the app was
	 * not launched through the API.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// 先删除所有
		menu.clear();

		if (APIMain.m_bLauncherbyAPI == false) {
			menu.add(Menu.NONE, SEARCH_MENUITEMID, Menu.NONE, "分类推荐").setIcon(
					R.drawable.lefticon);
			menu.add(Menu.NONE, ROUTE_MENUITEMID, Menu.NONE, "路线").setIcon(
					R.drawable.lefticon);
		}

		menu.add(1, COLLECTION_MENUITEMID, Menu.NONE, "我的收藏").setIcon(
				R.drawable.lefticon);
		menu.add(1, CLEAR_MENUITEMID, Menu.NONE, "清空地图").setIcon(
				R.drawable.lefticon);
		menu.add(Menu.NONE, BACK_MENUITEMID, Menu.NONE, "返回").setIcon(
				R.drawable.lefticon);
		return true;

	}

	/**
	 * Removes only the current-position icon; the clear menu item calls this before removing the
	 * other overlays.
	 */
	@Override
	public void Clear() {
		// 删除当前位置图标
		MainInfo.GetInstance().GetMapAddons().ClearCurPositionIcon();

	}

	@Override
	public void keyBackGPSView() {
		// Switches views only when the controller reports being in the GPS view.
		if (m_Controler.isMbToGpsView()) {
			m_Controler.exchangView(false);
		}

	}

	/**
	 * Centers on the stored current position and shows a notice: the last-position notice on each
	 * call while m_bGPS is false, the live-position notice only once per process, because the
	 * static m_bToast is only ever set to true.
	 */
	@Override
	public void BTChewei() {

		MapCoordinate coor = MainInfo.GetInstance().GetUserDataManager()
				.GetCurPos();
		if (null != coor) {
			m_Map.setCenter(coor.x, coor.y);
			// 在当前位置显示图标
			updateCurPosition(coor.x, coor.y);
			if (!m_bGPS) {
				Toast.makeText(m_Controler,
						"提示:\n\t 显示最后一次用户位置", Toast.LENGTH_LONG).show();
			} else {
				if (!m_bToast) {
					Toast.makeText(m_Controler,
							"提示:\n\t 显示用户当前位置", Toast.LENGTH_LONG)
							.show();
					m_bToast = true;
				}
			}
		} else {
			Toast.makeText(m_Controler, "提示:\n\t 尚未获取到用户当前位置，请稍候",
					Toast.LENGTH_LONG).show();
		}

		boolean bReset = false;
		int nState = MainInfo.GetInstance().getNaviControler().getMPManager()
				.GetState();
		// When the position state is past LOC_LASTPOS and bit 0x4000 is clear, the state with that
		// bit set is sent to the panel handler; otherwise the panel is simply reset.
		if (m_Controler.GetPosState() > NaviControler.LOC_LASTPOS
				&& (nState & 0x4000) == 0) {
			// has gps pos
			nState |= 0x4000;
			bReset = true;
		}

		if (bReset) {
			Handler handler = MainInfo.GetInstance().getNaviControler()
					.getMPManager().GetHandler();
			handler.sendMessage(handler.obtainMessage(nState));
		} else {
			m_Controler.getMPManager().ReSet();
		}
	}
}
