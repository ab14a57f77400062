/*
 * Builds the dialogs the app's screens show, mostly through one dispatcher, onCreateDialog, which
 * an activity calls with a dialog ID. IDs of 256 and up are passed to MapDialogs; the rest choose
 * a local builder, and an unmatched ID gives null. Several dialogs share static state: the
 * province index links the province and city pickers, the type lists link the two levels of the
 * type picker, and introList holds the feature-introduction bitmaps until that dialog is
 * cancelled. Results leave through the caller's Handler as messages, through
 * startActivityForResult with a request code, or through NaviManager calls. Most dialogs consume
 * the search key so it is not handled further.
 */
package com.evleria.dlg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.AppModel;
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.MapActivity;
import com.evleria.base.map.MapNavigationHelper;
import com.evleria.data.TransferData;
import com.evleria.enavi.Act.AroundActivity;
import com.evleria.enavi.Act.MainPage;
import com.evleria.enavi.Act.MapPanelMoreAct;
import com.evleria.enavi.Act.MapSearchAct;
import com.evleria.enavi.Act.PoiSubmitActivity;
import com.evleria.enavi.Act.RoutePoiSearchNew;
import com.evleria.gpstest.GpsTestMainView;
import com.evleria.gpstest.GpsTestView;
import com.evleria.pubobj.RegionNode;
import com.evleria.tools.CityList;
import com.evleria.tools.POITypeParser;
import com.evleria.tools.VideoView;
import unnamed.AppState;
import unnamed.MapDialogs;
import com.evleria.widget.IntroduceAdapter;
import com.evleria.widget.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 
 * @ClassName: DialogManager
 * @Description: 弹出对话框的创建类
 * 
 */

public class DialogManager {

	/**
	 * All local dialog IDs run from 84 to 125, below 256, so none of them is ever routed to
	 * MapDialogs by onCreateDialog.
	 */
	public static final int DIALOG_BASE = 80;
	public static final int DIALOG_EMPTY = DIALOG_BASE + 4;
	public static final int DIALOG_SEARCH_PROGRESS = DIALOG_BASE + 5;
	public static final int DIALOG_PROV_CHOICE = DIALOG_BASE + 6;
	public static final int DIALOG_CITY_CHOICE = DIALOG_BASE + 7;
	public static final int DIALOG_NO_RESULT = DIALOG_BASE + 8;
	public static final int DIALOG_NET_ERROR = DIALOG_BASE + 9;
	public static final int DIALOG_SEARCH_TYPE_LIST = DIALOG_BASE + 10;
	public static final int DIALOG_SHOW_POI_DETAIL = DIALOG_BASE + 11;
	public static final int DIALOG_EXIT = DIALOG_BASE + 12;
	public static final int DIALOG_COL_EMPTY = DIALOG_BASE + 13;
	public static final int DIALOG_HIS_EMPTY = DIALOG_BASE + 14;
	public static final int DIALOG_COL_SUCCESS = DIALOG_BASE + 15;
	public static final int DIALOG_COL_EXISTED = DIALOG_BASE + 16;
	public static final int DIALOG_SYSTEM_NET = DIALOG_BASE + 17;
	public static final int DIALOG_COL_MAX =  DIALOG_BASE + 18;
	public static final int DIALOG_VER_INTRODUCE =  DIALOG_BASE + 19;
	public static final int DIALOG_TRAFFIC_STATS =  DIALOG_BASE + 20;
	//GPS信号测试
	public static final int DIALOG_GPS_TEST_MAIN =  DIALOG_BASE + 21;
	public static final int DIALOG_GPS_TEST =  DIALOG_BASE + 22;
	//版本新特性加载窗口
	public static final int DIALOG_VER_INTRODUCE_LOADING =  DIALOG_BASE + 23;
	//地点纠错
	public static final int DIALOG_POI_CORRECT =  DIALOG_BASE + 25;
	//拨打客服电话设置导航目的地
	public static final int DIALOG_SISTANT_CALL =  DIALOG_BASE + 28;
	//语音识别有多个结果时选择其一
	public static final int DIALOG_VOICE_RESULTS =  DIALOG_BASE + 29;
	//事件上报、导航前GPS未开启
	public static final int DIALOG_REPORT_GPS =  DIALOG_BASE + 35;
	//GPS自检
	public static final int DIALOG_GPS_CHECK =  DIALOG_BASE + 37;
	public static final int DIALOG_NAVI_GPS =  DIALOG_BASE + 38;
	public static final int DIALOG_NAVI_GPS_POI =  DIALOG_BASE + 39;
	//关键字只有符号
	public static final int DIALOG_KEYWORD_INVALID =  DIALOG_BASE + 40;
	//启动时定位、网络未开启
	public static final int DIALOG_NO_GPS_NO_NET =  DIALOG_BASE + 42;
	public static final int DIALOG_NO_GPS =  DIALOG_BASE + 43;
	public static final int DIALOG_NO_NET =  DIALOG_BASE + 44;
	public static final int DIALOG_ROUTE_GPS =  DIALOG_BASE + 45;
	
	/**
	 * Index into the province list. The province dialog sets it and getCityDialog reads it when
	 * the city dialog is next built; it stays 0 until a province is chosen.
	 */
	public static int  prov_which=0;
	/**
	 * The disclaimer's "不再显示" box, kept in a field so the agree button can read it later; replaced
	 * each time SetButton runs.
	 */
	private static CheckBox m_Check;
	/**
	 * Built when the class loads; mainTypeList and every leaf list come from this one parser.
	 */
	static POITypeParser typeParser = new POITypeParser();
	/**
	 * Names here and codes in leafTypeCodeList belong to the children of the last chosen main
	 * type. MainTypeClickListener fills both together, so one index picks a matching pair in
	 * LeafTypeClickListener.
	 */
	static String[] leafTypeNameList;
	static String[] mainTypeList = typeParser.getMainTypeList();
	static Vector<String> leafTypeCodeList ;
	/**
	 * Rebuilt each time getCityDialog runs. The city click reads it by index, so it must still
	 * hold the nodes of the list that dialog shows.
	 */
	private static Vector<RegionNode> cityVec;
	private static String[] cityList;
	/**
	 * Filled by getIntroduce and emptied by both intro cancel listeners; only getIntroduce's
	 * cancel recycles the bitmaps.
	 */
	public static List<Bitmap> introList = new ArrayList<Bitmap>();//版本新特性图片集
	/**
	 * 省市选择窗口
	 */
	public static Dialog getProvDialog(final Activity act) {
		CityList build = NaviManager.getInstance().getStatsCollector();
		return new AlertDialog.Builder(act)
				.setTitle(R.string.ui_modify_city)
				.setItems(build.getProvList(),

				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The index has to be stored before the city dialog is built, because
						// getCityDialog reads it at that moment.
						prov_which=which;				    
						// Removing the city dialog first makes onCreateDialog build it again for
						// the new province. showDialog alone would reuse the cached list of the
						// previous province.
						act.removeDialog(DIALOG_CITY_CHOICE);
						act.showDialog(DIALOG_CITY_CHOICE);							
					}
				}).setNegativeButton(R.string.ui_reback, new DialogInterface.OnClickListener() {

							// Empty listener: AlertDialog closes itself after any button click, so
							// this button only closes it.
							public void onClick(DialogInterface dialog, int whichButton) {

							}

						})

				// 屏蔽系统按键
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog,
							int keyCode, KeyEvent event) {
						// Returning true consumes the search key. Every other key, back included,
						// keeps its default handling.
						if (keyCode == KeyEvent.KEYCODE_SEARCH)
							return true;
						else
							return false;
					}
				})
				.create();
	}
	
	/**
	 * 城市选择对话框，由省市选择后出现
	 */
	public static Dialog getCityDialog(final Activity act, final Handler handler){
		CityList build = NaviManager.getInstance().getStatsCollector();
		// Province code and name come from parallel arrays at the same index; for example,
		// prov_which 3 picks the fourth entry of each.
		int provCode=build.getProvCodeList()[prov_which];
		String provName=build.getProvList()[prov_which];
		// cityVec and cityList are static and overwritten here, so the click handler below always
		// reads the nodes of the most recently built city dialog.
		cityVec = build.getChildCities(provCode);
		cityList = new String[cityVec.size()];
		
		// Copies each node's name so that list item i and cityVec.get(i) refer to the same city.
		for(int i=0,n=cityVec.size();i<n;i++)         
			cityList[i]=cityVec.get(i).name;       
	
		return new AlertDialog.Builder(act)
		.setTitle(provName)
		.setItems(cityList,						
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					RegionNode node = cityVec.get(which);
					// The city code is stored globally before the message is sent, so the handler
					// can already read it when the message arrives.
					TransferData.citycode = node.AC;
					// The chosen RegionNode travels as the message object of what 2305, which the
					// map screen and the route searches read as the city choice.
					Message msg = handler.obtainMessage(2305, node);
					handler.sendMessage(msg);					
				}
			}).setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH)
						return true;
					else
						return false;
				}
			})
			.setNegativeButton(R.string.ui_reback, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Back returns to the province list instead of only closing, and the
							// cancel listener below does the same.
							act.showDialog(DIALOG_PROV_CHOICE);
						}
					})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					act.showDialog(DIALOG_PROV_CHOICE);
					
				}
			}).create();
	}	

	/**
	 * 只有确定和屏蔽搜索键的信息提示框
	 */
	public static Dialog getDialog(Context context, String message) {
		// A plain notice with one OK button. The text is fixed at creation, so a managed dialog
		// keeps its first message until it is removed.
		return new AlertDialog.Builder(context)
				.setTitle("提示").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					// Empty on purpose: the click just closes the notice.
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_SEARCH) {
							return true;
						} else
							return false;
					}
				}).create();
	}

	/**
	 * 带有点击确定按钮就掉用finalize方法退出的对话框
	 * 
	 * @param act
	 *            当前activity
	 * @param message
	 *            提示消息
	 * @return dialog对象
	 */
	public static Dialog getExitDialog(final Activity act, String message) {
		// Used when the app cannot go on; OK shuts the app down through NaviManager.finalize().
		return new AlertDialog.Builder(act).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						NaviManager.getInstance().finalize();
					}

				})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Back is consumed as well as search, so no key can close this dialog and
						// the OK button is the way out.
						if (keyCode == KeyEvent.KEYCODE_SEARCH
								|| keyCode == KeyEvent.KEYCODE_BACK)
							return true;
						else
							return false;
					}
				}).create();
	}

	/**
	 * onCreateDialog被创建时调用
	 * 
	 * @param act
	 *            当前activity
	 * @param nID
	 *            对话框id
	 * @return dialog对象
	 */
	public static Dialog onCreateDialog(final Activity act, final Handler handler, int nID) {
		Dialog dialog = null;
		if( nID >= 256){//map窗口的引用
			// MapDialogs decides the dialog for these IDs, and its result is returned unchanged,
			// even when it is null.
			dialog = MapDialogs.createDialog(act, nID);
			return dialog;
		}
		// An ID that matches no case below, such as an unused offset between the constants, leaves
		// dialog null.
		switch (nID) {
		case DIALOG_SEARCH_PROGRESS:// 搜索处理的正在搜索对话框
			// Shown while a search or a route plan is running. Cancelling it, for example with
			// back, stops every job that is still going.
			dialog = new ProgressDialog(act);
			ProgressDialog mProgressDialog = (ProgressDialog) dialog;
			mProgressDialog.setTitle("请等待");
			mProgressDialog.setMessage("正在搜索...");
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						public void onCancel(DialogInterface dialog) {
							// Each job is checked for null first, because the search task, the
							// plan task or the thread may never have been started.
							if(NaviManager.getInstance().getSearchTask() != null)
								NaviManager.getInstance().getSearchTask().cancel();

							if(NaviManager.getInstance().getPlanTask() != null)
								NaviManager.getInstance().getPlanTask().cancel();
							
							if(TransferData.m_Thread != null)
								TransferData.m_Thread.Stop();
						}
					});
			break;
			
		case DIALOG_PROV_CHOICE:// 省市选择主界面			
			
			dialog = getProvDialog(act);
			break;

		case DIALOG_CITY_CHOICE:// 定位到出行城市
			dialog = getCityDialog(act, handler);
		
			break;
			
		case DIALOG_EMPTY:// 提示输入不能为空
			dialog = getDialog(act, "输入不能为空。");
			break;
			
		// The keyword is read only at first creation; later shows reuse the cached text unless the
		// dialog is removed.
		case DIALOG_NO_RESULT:// 提示"未查询到包含***的结果"
			dialog = getDialog(act, new StringBuffer("未查询到包含").append(
							AppState.keyword).append("的地点").toString());
			break;
			
		case DIALOG_NET_ERROR:// 网络连接失败
			dialog = 
				getDialog(act, "网络连接失败，请稍后再试！");
			break;

		case DIALOG_SEARCH_TYPE_LIST:// 分类列表
			// First level of the type picker. A pick opens the leaf list through
			// MainTypeClickListener, which also receives the handler for the final search-type
			// message.
			dialog = new AlertDialog.Builder(act).setTitle("全部类别").setItems(
					mainTypeList, new MainTypeClickListener(act, handler))
					.setNegativeButton("返回", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {

						}

						
					})

					// 屏蔽系统按键
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_SEARCH)
								return true;
							else
								return false;
						}
					}).create();
			break;

		case DIALOG_EXIT:
			dialog = getExitDlg(act);
			break;
			
		case DIALOG_COL_EMPTY://收藏夹为空
			dialog = 
				getDialog(act, "收藏夹为空！");
			break;
			
		case DIALOG_HIS_EMPTY://历史记录为空
			dialog = 
				getDialog(act, "历史记录为空！");
			break;
			
		case DIALOG_COL_SUCCESS://收藏成功
			dialog = 
				getDialog(act, "收藏成功！");
			break;
			
		case DIALOG_COL_EXISTED://收藏列表已存在同名地点
			dialog = 
				getDialog(act, "收藏列表已存在同名地点！");		
			break;
		case DIALOG_SYSTEM_NET://联网提醒
			dialog=
				getMianZe(act);
			break;	
		case DIALOG_COL_MAX://收藏列表已满，收藏失败！
			dialog = 
				getDialog(act, "收藏列表已满，收藏失败！");		
			break;	
		case DIALOG_VER_INTRODUCE:
			dialog = 
				getIntroduce(act,handler);
			break;
		case DIALOG_TRAFFIC_STATS:
			dialog = 
				getTrafficStats(act);
			break;
		case DIALOG_GPS_TEST_MAIN:
			dialog = 
				getGpsTestMainDialog(act);
			break;
		case DIALOG_GPS_TEST:
			dialog = 
				getGpsTestDialog(act);
			break;
		case DIALOG_VER_INTRODUCE_LOADING:
			dialog = 
				getIntroProgress(act,handler);
			break;
		// The place that PoiActions.showPoiDialog stored in AppState.homePoi.
		case DIALOG_POI_CORRECT:
			dialog = 
				getPoiCorrect(act);
			break;
		// The assistant's number, dialled with the request code (515) that its callers'
		// onActivityResult checks again.
		case DIALOG_SISTANT_CALL:
			dialog = 
				getSistantCall(act);
			break;
		case DIALOG_VOICE_RESULTS:
			dialog = 
				getVoiceResults(act);
			break;
		// Each settings page answers to the request code that its callers' onActivityResult
		// checks again: 116 the accident report, 520/521 the lists' and the bubble's
		// navigation, 523 the route book's.
		case DIALOG_REPORT_GPS:
			dialog = 
				getSettingDialog(act, null, R.string.map_report_gps, Settings.ACTION_LOCATION_SOURCE_SETTINGS, 116);
			break;
		case DIALOG_GPS_CHECK:
			// Builds the same GPS test view as DIALOG_GPS_TEST_MAIN, but under a second ID, so the
			// activity caches it separately.
			dialog = 
				getGpsTestMainDialog(act);
			break;
		case DIALOG_NAVI_GPS:
			dialog = 
				getSettingDialog(act, null, R.string.map_navi_gps, Settings.ACTION_LOCATION_SOURCE_SETTINGS, 521);
			break;
		case DIALOG_NAVI_GPS_POI:
			dialog = 
				getSettingDialog(act, null, R.string.map_navi_gps, Settings.ACTION_LOCATION_SOURCE_SETTINGS, 520);
			break;
		case DIALOG_KEYWORD_INVALID:
			// The message is looked up from resources once, when the dialog is first created.
			dialog = 
				getDialog(act, act.getString(R.string.map_keyword_invalid));
			break;
		// Shown instead of the update check at the start; closing them goes on with it (257).
		case DIALOG_NO_GPS_NO_NET:
			dialog = 
				getSettingDialog(act, handler, R.string.map_no_gps_no_net, Settings.ACTION_SETTINGS, 0);
			break;
		case DIALOG_NO_GPS:
			dialog = 
				getSettingDialog(act, handler, R.string.map_no_gps, Settings.ACTION_LOCATION_SOURCE_SETTINGS, 0);
			break;
		case DIALOG_NO_NET:
			dialog = 
				getSettingDialog(act, handler, R.string.map_no_net, Settings.ACTION_WIFI_SETTINGS, 0);
			break;
		case DIALOG_ROUTE_GPS:
			dialog = 
				getSettingDialog(act, null, R.string.map_navi_gps, Settings.ACTION_LOCATION_SOURCE_SETTINGS, 523);
			break;
		default : 
			break;
		}
		// Still null when no case built a dialog.
		return dialog;
	}
			
	/**
	 * 语音识别的多个结果，选中的按所在页面搜索单个结果的方式搜索
	 */
	private static Dialog getVoiceResults(final Activity act) {
		// The names are copied into an array once, at creation, and the click handler reads that
		// copy by index.
		final String[] names = NaviManager.getInstance().getMapController().getRecentNames().toArray(new String[0]);
		return new AlertDialog.Builder(act)
				.setTitle(R.string.ui_select)
				.setItems(names, new DialogInterface.OnClickListener() {
					// Dispatches on the concrete screen type. On an activity of any other type the
					// pick has no effect, although the dialog still closes.
					public void onClick(DialogInterface dialog, int which) {
						// as each screen searches a single result
						if (act instanceof MapActivity)
							new MapNavigationHelper().sendSearchResult(names[which], null, null);
						else if (act instanceof AroundActivity)
							((AroundActivity) act).getASearchByKey(names[which]);
						else if (act instanceof MapPanelMoreAct)
							((MapPanelMoreAct) act).getASearchByKey(names[which]);
						else if (act instanceof RoutePoiSearchNew)
							((RoutePoiSearchNew) act).searchPoi(names[which]);
						else if (act instanceof MapSearchAct)
							((MapSearchAct) act).getSearch(names[which]);
					}
				}).setNegativeButton(R.string.ui_cancle, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
	}

	/**
	 * 地点纠错：AppState.homePoi的名称、地址、电话在纠错页面（类型2，以该地点填充）修改后提交
	 */
	private static Dialog getPoiCorrect(final Activity act) {
		// The message reads AppState.homePoi.name at creation, so homePoi must be set before this
		// dialog is first built, or a NullPointerException follows.
		return new AlertDialog.Builder(act)
				.setTitle(R.string.map_poi_correct)
				.setMessage(act.getString(R.string.map_poi_correct_message, AppState.homePoi.name))
				.setPositiveButton(R.string.map_poi_correct_go, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Starts PoiSubmitActivity in correction mode; its result comes back to
						// act.onActivityResult with request code 0.
						Intent intent = new Intent(act, PoiSubmitActivity.class);
						intent.putExtra(PoiSubmitActivity.POISUBMIT_TYPE, 2);
						act.startActivityForResult(intent, 0);
					}
				}).setNegativeButton(R.string.ui_cancle, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
	}

	/**
	 * 拨打客服电话，由客服设置导航目的地；拨号页面以MSG_ACT_QC_DIAL_FOR_POI返回
	 */
	private static Dialog getSistantCall(final Activity act) {
		// The number is read from resources once and used both in the message and in the dial URI.
		final String tel = act.getString(R.string.tel_sistant);
		return new AlertDialog.Builder(act)
				.setTitle(R.string.ui_notify).setMessage(act.getString(R.string.map_sistant_call, tel))
				.setPositiveButton(R.string.map_call, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// ACTION_DIAL opens the dialer with the number filled in, and the user
						// still places the call.
						act.startActivityForResult(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)),
								BaseActivity.MSG_ACT_QC_DIAL_FOR_POI);
					}
				}).setNegativeButton(R.string.ui_cancle, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
	}

	/**
	 * 提示打开系统设置，“设置”打开设置页面并以requestCode返回；handler不为空时关闭后继续更新检查（257）
	 */
	private static Dialog getSettingDialog(final Activity act, final Handler handler, int message,
			final String action, final int requestCode) {
		// message is a string resource ID, action names the system settings screen, and
		// requestCode identifies the return in the caller's onActivityResult.
		Dialog dialog = new AlertDialog.Builder(act)
				.setTitle(R.string.ui_notify).setMessage(message)
				.setPositiveButton(R.string.map_setting, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Starting the settings screen can fail, for example when no activity
						// handles the action. Any exception is dropped, and the dialog closes as
						// after any button click.
						try {
							act.startActivityForResult(new Intent(action), requestCode);
						} catch (Exception e) {
						}
					}
				}).setNegativeButton(R.string.ui_cancle, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_SEARCH)
							return true;
						else
							return false;
					}
				}).create();
		// A dismiss listener runs on every way of closing, including the settings button, cancel
		// and back, so each close sends message 257 once.
		if (handler != null) {
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					handler.sendEmptyMessage(257);
				}
			});
		}
		return dialog;
	}

	private static Dialog getExitDlg(final Activity act) {
		// Asks before quitting: OK calls NaviManager.finalize(), and Cancel only dismisses the
		// dialog.
		return new AlertDialog.Builder(act)
				.setTitle("注意").setMessage("您确定要退出吗？").setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int which) {
								NaviManager.getInstance().finalize();
							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).create();
	}
    /**
     * 
     * @return dialog 对象 根据标题初始化显示AlertDialig
     */
	public static Dialog setAlertDialog(Activity act,String title,String message, boolean bHasBtn)	{
		// The title and the OK button are optional. A null title leaves the dialog without one,
		// and bHasBtn false gives a dialog with no buttons at all.
		AlertDialog.Builder dialog = new AlertDialog.Builder(act);
		 if(title!=null)
			 dialog.setTitle(title);
		 if(bHasBtn)
			 dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {	                	
	                }});
		 dialog.setMessage(message);
		 dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if(keyCode == KeyEvent.KEYCODE_SEARCH)
						return true;
					else
						return false;
				}
			});
		 return dialog.create();
	}
	/**
	 * 免责申明
	 * @param act
	 * @return免责声明对话框
	 */
	private static Dialog getMianZe(final Activity act){
		// Builds the disclaimer layout by hand: a top line image, a title bar and a scrolling
		// text. SetButton then appends the checkbox row and the two buttons.
		LinearLayout layout = new LinearLayout(act);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		ImageView m_ImageViewTopline = new ImageView(act);
		m_ImageViewTopline.setBackgroundResource(R.drawable.topline);
		// The height is the drawable's own intrinsic height, so the line is not stretched
		// vertically.
		m_ImageViewTopline.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,act.getResources().getDrawable(R.drawable.topline).getIntrinsicHeight()));
		
		
		TextView textview_top = new TextView(act);
		textview_top.setTextColor(Color.WHITE);
		textview_top.setTextSize(20);
		textview_top.setText("联网提醒");
		textview_top.setGravity(Gravity.CENTER);
		textview_top.setBackgroundResource(R.drawable.ui_map_menu_panel_searchbarbg);
		textview_top.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		textview_top.setPadding(0, 0, 0, 0);

		
		layout.addView(m_ImageViewTopline);
		layout.addView(textview_top);
		
		ScrollView Sv = new ScrollView(act);
		Sv.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		// SetButton looks the scroll view up by this ID, so the two values must match.
		Sv.setId(1000);
		
		
		TextView tv = new TextView(act);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(16);
		tv.setPadding(10, 10, 10, 20);
		tv.setText(R.string.ui_system_net);
		// LinkMovementMethod makes links in the text clickable and lets the text move with them.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		// Returning false leaves every touch to the text view's own handling, which the links
		// depend on.
		tv.setOnTouchListener  (new OnTouchListener()   {   
		         public boolean onTouch (View v, MotionEvent event)   {   
		              return false;
		         }   
		});

		Sv.addView(tv);	
		layout.addView(Sv);

		
		final Dialog dialog = new Dialog(act,R.style.Dialog_Fullscreen);
		dialog.setContentView(layout);
		
		// Must run after the scroll view has been added to layout, because it finds that view by
		// ID inside layout.
		SetButton(layout, act);
		
		// Closing the disclaimer with back counts as refusing: the app shuts down, as with "不同意".
		dialog.setOnCancelListener(
				new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						NaviManager.getInstance().finalize();
					}
				});
		
		return dialog;
		
	}
	/**
	 * 免责声明窗口按钮设置
	 * @param Mlayout
	 */
	private static void SetButton(final LinearLayout Mlayout,final Activity act){
		if(Mlayout!=null){
			// Laid out again with height 0 and weight 1, so the text takes only the space left
			// over by the checkbox row and buttons and they stay on screen however long the text
			// is.
			ScrollView Sv = (ScrollView)Mlayout.findViewById(1000);
			Sv.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, 0,1.0f));
			
			RelativeLayout layoutCheck = new RelativeLayout(act);
			// Rules for the checkbox inside its row; the right-edge rule puts it at the right
			// side.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);   
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				
			m_Check = new CheckBox(act);
			// These params are replaced by the RelativeLayout params passed to addView below.
			m_Check.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			m_Check.setTextColor(Color.BLACK);
			m_Check.setText("不再显示");

			
			layoutCheck.addView(m_Check, params);		
			Mlayout.addView(layoutCheck);
			
			LinearLayout layout = new LinearLayout(act);
			layout.setOrientation(LinearLayout.HORIZONTAL);
	
			Button mButtonL = new Button(act);
			// Equal weights with zero width split the row evenly between the two buttons.
			mButtonL.setLayoutParams(new LinearLayout.LayoutParams(
					0,LayoutParams.WRAP_CONTENT,1.0f));
			mButtonL.setText("同意");
			mButtonL.setTextColor(Color.BLACK);
			mButtonL.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					// Setting 30 records the box, 1 when checked and 0 otherwise, and then
					// MainPage continues its launch. act must therefore be a MainPage, or the cast
					// throws ClassCastException.
					EnaviAplication app = (EnaviAplication)(NaviManager.getInstance().getContext().getApplicationContext());
					app.saveIntSetting(30, m_Check.isChecked()?1:0);
					((MainPage)act).StartLaunchThread();
				}
			});		
			layout.addView(mButtonL);

			Button mButtonR = new Button(act);
			mButtonR.setLayoutParams(new LinearLayout.LayoutParams(
					0,LayoutParams.WRAP_CONTENT,1.0f));
			mButtonR.setText("不同意");
			mButtonR.setTextColor(Color.BLACK);
			mButtonR.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Refusing shuts the app down at once.
					NaviManager.getInstance().finalize();
				}
			});				
			layout.addView(mButtonR);
							
			Mlayout.addView(layout);
			
		}
	}	
	
	/**
	 * 
	 * 版本新特性介绍加载进度条
	 */
	private static ProgressDialog getIntroProgress(Activity act,final Handler handler) {
		// Spinner shown while the introduction loads. Cancelling it empties introList and removes
		// the two pending handler messages, so those queued steps do not run after the cancel.
		ProgressDialog mProgressDialog = new ProgressDialog(act);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//设置风格为圆形进度条
        mProgressDialog.setTitle("新特性介绍");
        mProgressDialog.setMessage("正在加载信息...");
        mProgressDialog.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				introList.clear();
				handler.removeMessages(38145);
				handler.removeMessages(38144);
				
			}
		});
        return mProgressDialog;
	}
	
	/**
	 * 版本新特性介绍
	 * @param act
	 * @param handler 
	 * @return 新特性介绍对话框
	 */
	private static Dialog getIntroduce(final Activity act,final Handler handler){
		
		// The current orientation request is saved here and restored by the cancel listener below.
		int orientation = act.getRequestedOrientation();
		//在加载新特性介绍前应将横竖屏切换为垂直
		act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Three images, decoded below in this order. introList is appended to, so it must be empty
		// beforehand if the gallery is to hold only these three.
		int[] introducePicID = new int[]{R.drawable.enavi_introduce1,
				R.drawable.enavi_introduce2,R.drawable.enavi_introduce3};//版本新特性图片
		
		View view = LayoutInflater.
			from(act).inflate(act.getResources().getLayout(R.layout.ui_introduce),null);
		final Gallery gallery = (Gallery) view.findViewById(R.id.images);
		
		// Decoded from resources; the bitmaps stay in introList until the cancel listener recycles
		// them.
		introList.add(BitmapFactory.decodeResource(act.getResources(),
				introducePicID[0]));
		introList.add(BitmapFactory.decodeResource(act.getResources(),
				introducePicID[1]));
		introList.add(BitmapFactory.decodeResource(act.getResources(),
				introducePicID[2]));
		
		IntroduceAdapter mAdapter = new IntroduceAdapter(act, introList);
		gallery.setAdapter(mAdapter);
		
		LinearLayout indicatorLayout = (LinearLayout) view.findViewById(R.id.pageIndicator);
		final PageIndicatorView mIndicatorView = new PageIndicatorView(act);
		// The page indicator is created in code and placed in the layout's indicator container.
		indicatorLayout.addView(mIndicatorView);
		
		final Dialog dialog = new Dialog(act,R.style.Dialog_Fullscreen_No_Background);
		gallery.setOnItemSelectedListener(new OnItemSelectedListener(){
	        @Override
	        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	        	// Example with three images: selecting index 1 writes setting 32 = 1 and records the
	        	// intro as shown, and selecting index 2, the last, cancels the dialog.
	        	mIndicatorView.showPageIndicators(position, gallery.getCount()-1);
	        	if(gallery.getCount()-1 == position+1){
	        		((MapActivity)NaviManager.getInstance().getMapActivity()).m_App.saveIntSetting(32, 1);
	        		act.getSharedPreferences("enavi_config", 0).edit().putBoolean("enavi_has_show_intrduce", true).commit();
	        	}
	        	
	        	if(gallery.getCount() == position+1){
	        		dialog.cancel();
	        	}
	        }

	        @Override
	        public void onNothingSelected(AdapterView<?> parent) {
	        }
		         
	        
	      });
		dialog.setContentView(view);
		
		// The close button cancels rather than dismisses, so the cleanup in the cancel listener
		// runs.
		ImageButton closeBtn = (ImageButton) view.findViewById(R.id.closeBtn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		//屏蔽系统按键
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_SEARCH)
					return true;
				else
					return false;
			}
		});
		
		//对话框销毁时回收相关资源
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Each bitmap is recycled before the list is cleared, which frees its pixel memory
				// right away instead of waiting for collection.
				for(Bitmap bitmap : introList){
					bitmap.recycle();
				}
				
				introList.clear();
				handler.removeMessages(38145);
				handler.removeMessages(38144);
				// Removing the managed dialog makes the next showDialog build it again with
				// freshly decoded images, because these ones have just been recycled.
				act.removeDialog(DIALOG_VER_INTRODUCE);
				// Restores the orientation request saved when the dialog was built.
				act.setRequestedOrientation(orientation);
				
			}
		});
		
		return dialog;
		
	}
	
	/**
	 * 视频解码显示视频播放窗口
	 * @param act
	 * @param strUrl 视频地址
	 * @return 视频播放窗口
	 */
	public static Dialog getVideo(final Activity act, final String strUrl) {
		//保存屏幕切换方向
		final int orientation = act.getRequestedOrientation();
		//视频播放前应将横竖屏切换为水平
		act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		  
		final VideoView mVideoView;
		LinearLayout oLinear = new LinearLayout(act);
		oLinear.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		oLinear.setOrientation(LinearLayout.VERTICAL);
		oLinear.setGravity(Gravity.CENTER);	
		
		LinearLayout mLinear = new LinearLayout(act);
		mLinear.setGravity(Gravity.CENTER);
		mVideoView = new VideoView(act);  
		mLinear.addView(mVideoView);
		oLinear.addView(mLinear);
		
		mVideoView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		// This dialog does not go through onCreateDialog: the caller shows it, and playback starts
		// only once it is on screen, through VideoShowListener.
		final Dialog dialog = new Dialog(act,R.style.VideoDialog);
		dialog.setContentView(oLinear);
		
		dialog.setOnShowListener(new VideoShowListener(mVideoView, strUrl, act));
		
		// Cancelling, for example with back, leads straight to dismissal, where the cleanup is
		// done.
		dialog.setOnCancelListener( new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		//屏蔽系统按键
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_SEARCH)
					return true;
				else
					return false;
			}
		});
		// Dismissal stops playback, restores the saved orientation and closes the "getVideo" flow
		// record that VideoShowListener.onShow opened.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				mVideoView.stopPlayback();
				//恢复用户设置的屏幕切换方向
				act.setRequestedOrientation(orientation);
				
				if(AppModel.IsNeedFlowCount())
				{
					NaviManager.getInstance().getFlowCount().finishRecord("getVideo");
				}
			}


		});
		
		  
		 
		return dialog;

	} 
	
	
	/**
	 * 
	 * 车e导航流量统计
	 * @param act 
	 * 		: 当前所在acticity
	 * @return 流量统计显示窗口
	 */
	private static Dialog getTrafficStats(final Activity act){
		// Shows this session's traffic next to running totals, all in KB with integer division.
		View view = LayoutInflater.
			from(act).inflate(act.getResources().getLayout(R.layout.ui_flowstatistics),null);
		final EnaviAplication app = (EnaviAplication) act.getApplicationContext();
		TextView tv_stats_mobile_this = (TextView) view.findViewById(R.id.stats_mobile_this);
		TextView tv_stats_wifi_this = (TextView) view.findViewById(R.id.stats_wifi_this);
		TextView tv_stats_ststs_this = (TextView) view.findViewById(R.id.stats_this);
		final TextView tv_stats_mobile_total = (TextView) view.findViewById(R.id.stats_mobile_total);
		final TextView tv_stats_wifi_total = (TextView) view.findViewById(R.id.stats_wifi_total);
		final TextView tv_stats_ststs_total = (TextView) view.findViewById(R.id.stats_total);
		// The totals are refreshed first, so the byte getters below return current counts.
		NaviManager.getInstance().getFlowCount().updateTotals();
		// Session bytes for each network are up plus down; for example, 3000 up and 5000 down make
		// 8000, shown as 8000/1024 = "7KB".
		final Long lStats_moble = NaviManager.getInstance().getFlowCount().getMobileUpBytes()
		+NaviManager.getInstance().getFlowCount().getMobileDownBytes();
		final Long lStats_wifi = NaviManager.getInstance().getFlowCount().getWifiUpBytes()
		+NaviManager.getInstance().getFlowCount().getWifiDownBytes();
		tv_stats_mobile_this.setText(lStats_moble/1024+"KB");
		tv_stats_wifi_this.setText(lStats_wifi/1024+"KB");
		tv_stats_ststs_this.setText((lStats_moble+lStats_wifi)/1024+"KB");
		
		// A total adds the amount stored by the application to the session bytes before dividing;
		// for example, 8000 session plus 2240 stored gives 10240/1024 = "10KB".
		tv_stats_mobile_total.setText((lStats_moble+app.getMobleFromTrafficStats().intValue())/1024+"KB");
		tv_stats_wifi_total.setText((lStats_wifi+app.getWifiFromTrafficStats().intValue())/1024+"KB");
		tv_stats_ststs_total.setText((lStats_moble+lStats_wifi+app.getMobleFromTrafficStats().intValue()+
				app.getWifiFromTrafficStats().intValue())/1024+"KB");
		
		TextView view1 = (TextView) view.findViewById(R.id.tvReset);
		RelativeLayout rlRest = (RelativeLayout) view.findViewById(R.id.ResetLayout);
		final TextView tvResetTime = (TextView) view.findViewById(R.id.ResetTime);
		
		// The last reset time is shown only when the application has one stored; otherwise the
		// layout's default text stays.
		if(app.getTimeFromTrafficStats()!=null){
			tvResetTime.setText("上次重置："+app.getTimeFromTrafficStats());
		}
		// The listener receives the total views and the session counts, so a confirmed reset can
		// rewrite the totals in place.
		rlRest.setOnClickListener(new ResetTrafficClickListener(act, app, tv_stats_mobile_total, lStats_moble, tv_stats_wifi_total, lStats_wifi, tv_stats_ststs_total, tvResetTime));
		
		final Dialog dialog = new Dialog(act,R.style.Dialog_Fullscreen);
		dialog.setContentView(view);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_SEARCH)
					return true;
				else
					return false;
			}
		});
		// Empty cancel listener, so cancelling only closes the dialog.
		dialog.setOnCancelListener( new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
			}
		});
		
		return dialog;
	}


	/**
	 * GPS信号测试窗口
	 * @param act
	 * @return
	 */
	public static Dialog getGpsTestMainDialog(Activity act){
		final GpsTestMainView mGpsTestMainView = new GpsTestMainView(act);
		Dialog dialog = new Dialog(act){
			// Window sizing is done in onCreate, before super.onCreate, so it takes effect when
			// the dialog is first shown.
			protected void onCreate(Bundle savedInstanceState) {
				// 绑定到窗口顶部
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				int maxHeight = act.getResources().getDisplayMetrics().heightPixels;
				// Three quarters of the screen height in pixels; for example, 800 becomes 600, and
				// integer division rounds down.
				lp.height = (maxHeight *3) /4;  //屏幕高
				lp.width = act.getResources().getDisplayMetrics().widthPixels;  //屏幕宽
				lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL; //显示在顶部
				// No vertical offset, so the window sits against the top edge.
				lp.y = 0;
				getWindow().setAttributes(lp);
				super.onCreate(savedInstanceState);
			};
		
		};
		
		// Has to come before setContentView, because a window feature cannot be requested once
		// content has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除dialog standed的标题栏
		dialog.setContentView(mGpsTestMainView);
		
		
		return dialog;
	}
	


	public static Dialog getGpsTestDialog(Activity act) {
		// The same top-anchored window as getGpsTestMainDialog, holding the GPS test view instead.
		Dialog dialog = new Dialog(act){
			protected void onCreate(Bundle savedInstanceState) {
				// 绑定到窗口顶部
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				int maxHeight = act.getResources().getDisplayMetrics().heightPixels;
				lp.height = (maxHeight *3) /4;  //屏幕高
				lp.width = act.getResources().getDisplayMetrics().widthPixels;  //屏幕宽
				lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL; //显示在顶部
				lp.y = 0;
				getWindow().setAttributes(lp);
				super.onCreate(savedInstanceState);
			};
		
		};
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除dialog standed的标题栏
		final GpsTestView mGpsTestView = new GpsTestView(act);
		dialog.setContentView(mGpsTestView);
		
		
		
		// Cancelling stops the view's detection. A plain dismiss does not reach this listener.
		dialog.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if(mGpsTestView!=null){
					mGpsTestView.stopDetection();
				}
				
			}
		});
		return dialog;
	}




}
