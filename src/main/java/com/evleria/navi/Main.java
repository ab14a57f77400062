/*
 * Runs the home screen: a grid of twelve image buttons, each of which opens a feature screen, plus
 * a weather line and an offer to resume a saved navigation. onCreate picks a 3x4 or 6x2 grid from
 * the orientation, places the buttons and focuses the one at the static index nSelect. Clicks and
 * D-pad keys move nSelect, choose() focuses that button and execute() starts the matching
 * activity. The GetWeather thread fills the static info and icon fields, then posts MSG_WEATHER so
 * weather_show updates the views on the UI thread. When the stored isNavi setting is 1, a dialog
 * can start PositionHelper and a timeout timer, and both report to messageHandler.
 */
package com.evleria.navi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mellerex.network.stat.NetStat;
import com.evleria.R;
import com.evleria.base.AlwaysMarqueeTextView;
import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.maper.NaviControler;
import com.evleria.navi.maper.PositionHelper;
import com.evleria.navi.obj.PoiBase;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 *
 * Home Page
 */
public class Main extends Activity {
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// variables
	private Bitmap m_Bitmap = null;
	private Bitmap m_BitmapTitle = null;
	private ProgressDialog progressDialog;
	private PositionHelper positionHelper;
	private Timer timer;

	/**
	 * Receives the outcome of a resumed navigation. The timer from getProgressDialog sends what
	 * 1001 as the positioning timeout; any other message is treated as a fix, and its obj must be
	 * a MapCoordinate.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			switch (msg.what) {
			case 1001:// 定位超时
				// On timeout the seek flag, the progress dialog and the location listener are all
				// torn down, so a late fix cannot arrive after the failure toast.
				Constant.isSeek = false;
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				if (positionHelper != null && positionHelper.isRegistered()) {/* 停止监听 */
					positionHelper.stop();
				}
				// 弹出提示
				Toast.makeText(Main.this, R.string.toast_gps_fail, 500).show();
				// The stored isNavi flag is reset to 0 so the next launch does not offer to
				// resume; this DB write is skipped while the activity is finishing.
				if (!isFinishing()) {
					new OpDB(Main.this).updSetting("isNavi", 0);
					isNavi = 0;
				}
				break;
			default:
				// A fix arrived, so the pending timer is cancelled; otherwise it would still post
				// 1001 and reset isNavi after navigation has started.
				Constant.isSeek = false;
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				MapCoordinate cord = (MapCoordinate) msg.obj;
				// The located coordinate becomes the route start, with route display off, and
				// NaviControler opens with setupcode 1; the end point was set earlier from the
				// saved destination in the DIALOG_NAVI confirm handler.
				MainInfo.GetInstance().GetMapAddons().SetShowRoute(false);
				MainInfo.GetInstance().GetMapAddons().SetStartPoint(cord);
				intent.setClass(Main.this, NaviControler.class);
				intent.putExtra("setupcode", 1);
				Main.this.startActivity(intent);
				break;
			}

		}
	};
	
	// 天气infomationi
	private static String info = "";
	/**
	 * These fields are static, so they outlive the activity instance. -1 means no city is known
	 * yet. A nonzero nIcon makes onCreate reuse the cached weather instead of fetching again.
	 */
	private static int areacode = -1;
	private static int nIcon = 0;
	private static int nIcon1 = 0;
	private final int MSG_WEATHER = 0;
	
	// icon
	private int nLength = 12;

	/**
	 * pos holds each icon's top-left corner and gridPos the top-left of its cell. Both are indexed
	 * like butlist and nSelect.
	 */
	private int[][] pos = new int[nLength][2];
	private int[][] gridPos = new int[nLength][2];
	private int iconW = 0, iconH = 0;
	private int gridW = 0, gridH = 0;
	/**
	 * Columns times rows must equal nLength (3x4 or 6x2 = 12): onKeyUp wraps within this grid and
	 * indexes butlist with the result.
	 */
	private int num_w = 3;
	private int num_h = 4;
	private int top = 0;
	private int bottom = 0;
	private Vector<ImageButton> butlist = new Vector<ImageButton>();
	/**
	 * Static, so the focused cell survives recreation, for example after rotation. It is a
	 * row-major index from 0 to 11.
	 */
	private static int nSelect = 0;

	private ImageButton  but_map = null;
	private ImageButton but_navi = null;
	private ImageButton but_journey = null;
	private ImageButton but_sistant = null;
	private ImageButton but_self = null;
	private ImageButton but_bus = null;
	private ImageButton but_traffic = null;
	private ImageButton but_around = null;
	private ImageButton but_collection = null;
	private ImageButton but_weather = null;
	private ImageButton but_flight = null;
	private ImageButton but_train = null;
	private ImageView icon_iv;
	private ImageView icon_iv1;
	private AlwaysMarqueeTextView tv;

	// 启动后intent
	public static int isNavi = 0;// 提醒启动navicontrol

	private static final int DIALOG_EXIT = 0;
	private static final int DIALOG_NAVI = 200;

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// handler
	private Handler handler = new Handler() {

		// Runs on the thread that created the activity, which is why GetWeather posts here instead
		// of touching views itself.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WEATHER:
				weather_show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void weather_show() {
		// Icon code 0 hides an icon; any other code is mapped through getDrawable_2.
		tv.setText(info);
		if (nIcon == 0)
			icon_iv.setVisibility(View.INVISIBLE);
		else {
			icon_iv.setVisibility(View.VISIBLE);
			icon_iv.setBackgroundResource(getDrawable_2(nIcon));
		}
		if (nIcon1 == 0)
			icon_iv1.setVisibility(View.INVISIBLE);
		else {
			icon_iv1.setVisibility(View.VISIBLE);
			icon_iv1.setBackgroundResource(getDrawable_2(nIcon1));
		}
	}

	/**
	 * function 获取图片
	 * 
	 * @param icon
	 * @return
	 */
	private int getDrawable_2(int icon) {
		// Codes 1601 to 1617 map in order to b0 to b16; for example, 1605 gives b4. Any other
		// nonzero code leaves -1 as the resource id.
		int drawable = -1;
		switch (icon) {
		case 1601:
			drawable = R.drawable.b0;
			break;
		case 1602:
			drawable = R.drawable.b1;
			break;
		case 1603:
			drawable = R.drawable.b2;
			break;
		case 1604:
			drawable = R.drawable.b3;
			break;
		case 1605:
			drawable = R.drawable.b4;
			break;
		case 1606:
			drawable = R.drawable.b5;
			break;
		case 1607:
			drawable = R.drawable.b6;
			break;
		case 1608:
			drawable = R.drawable.b7;
			break;
		case 1609:
			drawable = R.drawable.b8;
			break;
		case 1610:
			drawable = R.drawable.b9;
			break;
		case 1611:
			drawable = R.drawable.b10;
			break;
		case 1612:
			drawable = R.drawable.b11;
			break;
		case 1613:
			drawable = R.drawable.b12;
			break;
		case 1614:
			drawable = R.drawable.b13;
			break;
		case 1615:
			drawable = R.drawable.b14;
			break;
		case 1616:
			drawable = R.drawable.b15;
			break;
		case 1617:
			drawable = R.drawable.b16;
			break;
		}
		return drawable;
	}

	/**
	 * function get weather data
	 * 
	 */
	private class GetWeather extends Thread {
		public void run() {

			// The area code is Constant.city if set; otherwise it is the second field of the
			// stored "search" city. If neither exists, -1 is sent in the AC parameter.
			OpDB db = new OpDB(Main.this);

			Tool t = new Tool();

			areacode = Constant.city;
			if (areacode == -1) {
				String[] cityObj = db.getCity("search");
				if (cityObj != null) {
					// A non-numeric second field throws here and ends the thread without posting,
					// so the weather line stays as it was.
					areacode = Integer.parseInt(cityObj[1]);
				}
			}

			// The reply is the string that Tool.getInput returns for this request. It is parsed on
			// this background thread, and only the post to handler reaches the UI.
			String weather = t.getInput(Constant.domain_enavi_server
					+ "telecomnavi/valueaddedsv?" + "ID=20&AC=" + areacode + "&DV=1001");
			// The reply counts as weather only when "INF=" appears past index 0 and "$LNK" follows
			// it; anything else, including a null reply, shows the fallback text and leaves both
			// icon codes as they were.
			if (weather != null && weather.indexOf("INF=") > 0
					&& weather.indexOf("$LNK") >= weather.indexOf("INF=") + 4) {
				// ICN1 is read as exactly the four characters after "ICN1=", ICN2 runs up to
				// "$INF" and the text runs from "INF=" up to "$LNK"; a reply lacking the icon
				// markers throws here and no message is posted.
				nIcon = Integer.parseInt(weather.substring(weather.indexOf("ICN1=") + 5, weather.indexOf("ICN1=") + 9));
				nIcon1 = Integer.parseInt(weather.substring(weather.indexOf("ICN2=") + 5, weather.indexOf("$INF")));
				info = "    " + weather.substring(weather.indexOf("INF=") + 4, weather.indexOf("$LNK"));
				
				handler.sendEmptyMessage(MSG_WEATHER);
			}else{
				
				// The fallback text replaces info, but nIcon and nIcon1 keep their earlier values,
				// so weather_show may still show the previous icons.
				info = "    "+"天气信息暂无，稍候恢复。";
				handler.sendEmptyMessage(MSG_WEATHER);
			}
			
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Overriding
	@Override
	public void onRestart() {
		super.onRestart();
		// Weather is fetched again only when the selected city differs from the one last fetched.
		// The cache is cleared first, so onCreate will not reuse stale icons.
		if (areacode != Constant.city) {
			info = "";
			nIcon = 0;
			nIcon1 = 0;
			
			new GetWeather().start();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On this one device model, when the launch intent's flags equal exactly this value, the
		// activity finishes at once. None of the setup below runs, so every view field stays null.
		if (Build.MODEL.equals("HTC S710d") && 1073741824 == getIntent().getFlags()) {
			finish();
		} else {
			// 初始化
			MainInfo.GetInstance().CheckContext(this);
			// Note that setContentView below requires the title-less window feature to be
			// requested first; calling it after setContentView throws.
			MainInfo.GetInstance().RestartGPS();
			
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.uimain);
			int viewWidth = getResources().getDisplayMetrics().widthPixels;
			int viewHeight = getResources().getDisplayMetrics().heightPixels;
			// 设置图标间距及个数
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				num_w = 6;
				num_h = 2;
				top = 60;
				bottom = 60;
			} else {
				num_w = 3;
				num_h = 4;
				top = 50;
				bottom = 50;
			}
			// 设置背景
			FrameLayout layout = (FrameLayout) findViewById(R.id.bgLayout);
			// 释放资源
			if (m_BitmapTitle != null) {
				m_BitmapTitle.recycle();
				m_BitmapTitle = null;
			}
			// 读图片
			Bitmap BMTemp = BitmapFactory.decodeResource(getResources(), R.drawable.index);
			// 自适应屏幕横向
			m_BitmapTitle = Bitmap.createScaledBitmap(BMTemp, viewWidth, BMTemp.getHeight(), true);

			LinearLayout lyTitle = (LinearLayout) findViewById(R.id.title);
			lyTitle.setBackgroundDrawable(new BitmapDrawable(m_BitmapTitle));

			icon_iv = (ImageView) findViewById(R.id.icon);
			icon_iv1 = (ImageView) findViewById(R.id.icon1);
			tv = (AlwaysMarqueeTextView) findViewById(R.id.weather);
			tv.setMaxWidth(viewWidth);
			tv.setSingleLine();

			OpDB db = new OpDB(this);
			// On the first launch the stored search city seeds both areacode and Constant.city, so
			// the comparison just below and the one in onRestart start out equal.
			if (areacode == -1) {
				String[] cityObj = db.getCity("search");
				if (cityObj != null) {
					areacode = Integer.parseInt(cityObj[1]);
					Constant.city = areacode;
				}
			}
			if (areacode != Constant.city) {
				info = "";
				nIcon = 0;
				nIcon1 = 0;
			}
			// With no cached icon, a fetch starts. Otherwise the static cache from an earlier
			// instance is shown immediately with no network call.
			if (nIcon == 0) {
				new GetWeather().start();
			} else {
				weather_show();
			}

			// Example for a 480x800 portrait screen: gridW = 480/3 = 160 and gridH = (800-50-50)/4
			// = 175. Button i=4 is in column 1, row 1, so its cell starts at (160, 175+50 = 225).
			gridW = viewWidth / num_w;
			gridH = (viewHeight - top - bottom) / num_h;
			for (int i = 0; i < nLength; i++) {
				gridPos[i][0] = (i % num_w) * gridW;
				gridPos[i][1] = (i / num_w) * gridH + top;
				pos[i][0] = ((gridW - iconW) / 2) + gridPos[i][0];
				pos[i][1] = ((gridH - iconH) / 2) + gridPos[i][1];
			}
			but_map = new ImageButton(this);
			// Each listener's index must match the button's slot in butlist and its case in
			// execute; the D-pad navigation relies on the same numbering.
			but_map.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					nSelect = 0;
					choose();
					execute();
				}
			});
			but_navi = new ImageButton(this);
			but_navi.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					nSelect = 1;
					choose();
					execute();
				}
			});
			//
			but_journey = new ImageButton(this);
			but_journey.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					nSelect = 2;
					choose();
					execute();
				}
			});
			//
			but_sistant = new ImageButton(this);
			but_sistant.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					nSelect = 3;
					choose();
					execute();
				}
			});
			//
			but_self = new ImageButton(this);
			but_self.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					nSelect = 4;
					choose();
					execute();
				}
			});
			//
			but_bus = new ImageButton(this);
			but_bus.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					nSelect = 5;
					choose();
					execute();
				}
			});
			//
			but_traffic = new ImageButton(this);
			but_traffic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					nSelect = 6;
					choose();
					execute();
				}
			});
			//
			but_around = new ImageButton(this);
			but_around.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					nSelect = 7;
					choose();
					execute();
				}
			});
			//
			but_collection = new ImageButton(this);
			but_collection.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					nSelect = 8;
					choose();
					execute();
				}
			});
			//
			but_weather = new ImageButton(this);
			but_weather.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					nSelect = 9;
					choose();
					execute();
				}
			});
			//
			but_flight = new ImageButton(this);
			but_flight.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					nSelect = 10;
					choose();
					execute();
				}
			});
			//
			but_train = new ImageButton(this);
			but_train.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					nSelect = 11;
					choose();
					execute();
				}
			});

			//
			butlist.setSize(nLength);
			butlist.set(0, but_map);
			butlist.set(1, but_navi);
			butlist.set(2, but_journey);
			butlist.set(3, but_sistant);
			butlist.set(4, but_self);
			butlist.set(5, but_bus);
			butlist.set(6, but_traffic);
			butlist.set(7, but_around);
			butlist.set(8, but_collection);
			butlist.set(9, but_weather);
			butlist.set(10, but_flight);
			butlist.set(11, but_train);

			AbsoluteLayout al = new AbsoluteLayout(this);
			for (int i = 0; i < nLength; i++) {
				// A failure while placing one button is swallowed, and the rest are still added.
				try {
					butlist.get(i).setLayoutParams(new AbsoluteLayout.LayoutParams(iconW, iconH, pos[i][0], pos[i][1]));
					al.addView(butlist.get(i));
				} catch (Exception e) {
				}
			}
			((LinearLayout) findViewById(R.id.grid)).addView(al, viewWidth, viewHeight);
			// The static nSelect restores the previous focus when the screen is rebuilt.
			butlist.get(nSelect).requestFocus();

			choose();

			// 是否在路径规划中
			isNavi = db.getSetting("isNavi");
			// A stored isNavi of 1 means a navigation was in progress. Orientation stops following
			// the sensor, and the resume prompt opens.
			if (isNavi == 1) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
				showDialog(DIALOG_NAVI);
			} else if (isNavi == 1 && Constant.isSeek) { // 之前有导航信息

				positionHelper = new PositionHelper(this, messageHandler);
				positionHelper.start();

				progressDialog.show();
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_EXIT:
			Constant c = new Constant();
			dialog = c.getExitDialog(this);
			break;
		case DIALOG_NAVI:
			// Confirming reads the last saved destination and makes it the route end. Positioning
			// starts only when a destination exists. getProgressDialog must run before show()
			// because it creates progressDialog. removeDialog makes the next showDialog build a
			// fresh dialog.
			dialog = (new AlertDialog.Builder(this)).setIcon(R.drawable.lefticon).setTitle(R.string.ui_notify)
					.setMessage("是否要继续导航？").setPositiveButton(R.string.ui_center, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							OpDB db = new OpDB(Main.this);
							PoiBase poi = db.getDesPoint();
							/* 最后一次保存的目的点 */
							MainInfo.GetInstance().GetMapAddons().SetShowRoute(false);
							MainInfo.GetInstance().GetMapAddons().SetEndPointbyPOI(poi);
							
							if (poi != null) {
								Constant.isSeek=true;
								positionHelper = new PositionHelper(Main.this, messageHandler);
								positionHelper.start();
								getProgressDialog(Main.this, positionHelper, messageHandler);
								progressDialog.show();
								removeDialog(DIALOG_NAVI);
							}
							
						}
					}).setNegativeButton(R.string.ui_cancle, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Declining clears the stored flag, so the prompt does not return on
							// the next launch.
							new OpDB(null).updSetting("isNavi", 0);
							isNavi = 0;
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling the prompt, which the BACK key can do, closes the whole
							// app and not only this screen.
							finish();
							MainInfo.GetInstance().Exit();
							MainInfo.GetInstance().finalize();
						}
					}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

							// Every key except BACK is consumed. BACK is left to the dialog's
							// default handling, which cancels it and runs the exit above.
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								return false;
							} else {
								return true;
							}
						}
					}).create();
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// BACK opens the exit dialog instead of finishing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showDialog(DIALOG_EXIT);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			execute();
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			// nSelect is split into row i and column j, and each D-pad move wraps around inside
			// the grid. In portrait (3x4), RIGHT from 2 (row 0, column 2) gives column 0 and
			// nSelect 0; UP from 1 wraps to row 3, giving 3*3+1 = 10.
			int i = nSelect / num_w;
			int j = nSelect % num_w;
			nSelect = i * num_w + j;
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				if (i == 0)
					i = num_h - 1;
				else
					i--;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				if (i == num_h - 1)
					i = 0;
				else
					i++;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				if (j == num_w - 1)
					j = 0;
				else
					j++;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				if (j == 0)
					j = num_w - 1;
				else
					j--;
			}
			nSelect = i * num_w + j;
			choose();
		}
		// The base class gets the key-up even when it was handled here.
		return super.onKeyUp(keyCode, event);
	}

	private void choose() {
		switch (nSelect) {
		default:
			// nSelect must be between 0 and 11, or butlist.get throws.
			butlist.get(nSelect).requestFocus();
			break;
		}
	}

	private void execute() {
		Intent intent = new Intent();
		// FLAG_ACTIVITY_CLEAR_TOP applies only to the cases that use this intent; cases 9 to 11
		// start WebViewActivity with a new Intent that has no flags.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		switch (nSelect) {
		case 1:
			intent.setClass(this, NaviSearch.class);
			startActivity(intent);
			break;
		case 0:// 地图
			// The tip height is the screen height minus the grid view's height; for example, 800 -
			// 640 gives 160.
			Constant.TIPHEIGHT = getResources().getDisplayMetrics().heightPixels - findViewById(R.id.grid).getHeight();/*
																														 * 设置提示框高度
																														 */
			MainInfo.GetInstance().clearMap();

			intent.setClass(this, NaviControler.class);
			intent.putExtra("setupcode", 12);
			startActivity(intent);
			break;
		case 2:// 出行
			intent.setClass(this, Info.class);
			startActivity(intent);
			break;
		case 3:// 助理

			intent.setClass(this, Sistant.class);
			startActivity(intent);
			break;
		case 4:// 个人中心
			intent.setClass(this, Self.class);
			startActivityForResult(intent, 0);
			break;
		case 5:// 公交
			intent.setClass(this, BusInfo.class);
			startActivity(intent);
			break;
		case 6:// 交通

			intent.setClass(this, Traffic.class);
			startActivity(intent);
			break;
		case 7:// 周边
			intent.setClass(this, Around.class);
			startActivity(intent);
			break;
		case 8:// 收藏
			intent.setClass(this, Collection.class);
			startActivity(intent);
			break;
		case 9:// 天气
			String[] city = new OpDB(this).getCity("search");
			// The URL is passed through the static field WebViewActivity.strUrl, which must be set
			// before the activity starts. The area code is the second field of the stored search
			// city.
			WebViewActivity.strUrl = Constant.domain_enavi_server
					+ "telecomnavi/valueaddedsv?action=weatherold&areacode="
					+ city[1];
			startActivity(new Intent().setClass(this, WebViewActivity.class));
			break;
		case 10:// 飞机
			WebViewActivity.strUrl = Constant.domain_enavi_server
					+ "FlightProject/FlightSH/FlightAlone_index.jsp";
			startActivity(new Intent().setClass(this, WebViewActivity.class));
			break;
		case 11:// 火车
			WebViewActivity.strUrl = Constant.domain_enavi_server
					+ "telecomnavi/train/index.jsp";
			startActivity(new Intent().setClass(this, WebViewActivity.class));
			break;
		}
	}

	/**
	 * function 进度条
	 * 
	 * @param context
	 * @param positionHelper
	 * @param handler
	 * @return
	 */
	private ProgressDialog getProgressDialog(Context context, final PositionHelper positionHelper, final Handler handler) {


		// Any earlier dialog and timer are discarded first, so only one timeout is ever pending.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		//
		OpDB db = new OpDB(context);
		// The stored "delay" setting indexes delays, and -1 (unset) becomes index 0. For example,
		// setting 2 gives 120 * 1000 = 120000 ms.
		int n = db.getSetting("delay");
		if (n == -1)
			n = 0;
		delay = delays[n] * 1000;

		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(R.string.ui_wait);
		progressDialog.setMessage("定位中,请稍候...");
		// Cancelling stops the listener and the timer and clears the stored isNavi flag, the same
		// cleanup as a timeout but without the toast.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				Constant.isSeek = false;
				if (positionHelper != null && positionHelper.isRegistered()) {/* 停止监听 */
					positionHelper.stop();
					System.out.println(" Constant.isSeek  " + Constant.isSeek);
				}
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				/* 取消定位 提示首页展示 */
				// 保存一次状态
				new OpDB(Main.this).updSetting("isNavi", 0);/* 首页不展示提示框 */
				isNavi = 0;

			}
		});
		// A one-shot task that runs on the Timer's own thread. It only posts 1001, so the handling
		// happens on the handler's thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {

				Message msg = handler.obtainMessage(1001);
				handler.sendMessage(msg);

			}
		}, delay);

		return progressDialog;
	}

	public void onStop() {
		// Leaving the screen dismisses the progress dialog and stops location listening.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (positionHelper != null && positionHelper.isRegistered()) {/* 停止监听 */
			positionHelper.stop();
		}

		super.onStop();

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item ids 0 to 3 are the ids handled in onOptionsItemSelected.
		menu.add(0, 0, 0, "推荐给好友");
		menu.findItem(0).setIcon(R.drawable.lefticon);
		menu.add(0, 1, 0, "版本信息");
		menu.findItem(1).setIcon(R.drawable.lefticon);
		menu.add(0, 2, 0, "免责声明");
		menu.findItem(2).setIcon(R.drawable.lefticon);
		menu.add(0, 3, 0, "关于");
		menu.findItem(3).setIcon(R.drawable.lefticon);
		return true;
	}


	public boolean onOptionsItemSelected(MenuItem aMenuItem) {
		switch (aMenuItem.getItemId()) {
		case 0:
			startActivity(new Intent(this, ShareToFriends.class));
			break;
		case 2:
			startActivity(new Intent(this, AboutAnnounce.class));
			break;
		case 3:
			startActivity(new Intent(this, About.class));
			break;
		case 1:
			startActivity(new Intent(this, Edition.class));
			break;
		default:
			break;
		}
		// After starting the screen for the item, the method returns the base class's result.
		return super.onOptionsItemSelected(aMenuItem);
	}

	@Override
	public void onDestroy() {
		// Both bitmaps are recycled and cleared before the base teardown.
		if (m_Bitmap != null) {
			m_Bitmap.recycle();
			m_Bitmap = null;
		}
		if (m_BitmapTitle != null) {
			m_BitmapTitle.recycle();
			m_BitmapTitle = null;
		}

		super.onDestroy();
	}

	/**
	 * 统计页面停留时间
	 */
	protected void onPause() {
		String pagename = getClass().getName();
		if (MainInfo.GetInstance().IsNeedNetStat()) {
			// The page name keeps the leading dot, e.g. "com.evleria.navi.Main" becomes ".Main".
			NetStat.onPausePage(pagename.substring(pagename.lastIndexOf(".")));
		}
		super.onPause();
	}

	/**
	 * 统计页面停留时间
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Resume tracking runs only when MainInfo reports that network statistics are needed, the
		// same check onPause makes.
		if (MainInfo.GetInstance().IsNeedNetStat()) {
			NetStat.onResumePage();
		}

	}
	/**
	 * Positioning timeouts in seconds, indexed by the stored "delay" setting from 0 to 3.
	 */
	private final int[] delays = { 30, 60, 120, 180 };
	private int delay = 0;

}
