/*
 * Shows a list of navigation settings and edits each one in a dialog. Tapping a row copies the
 * stored value from the application's int or text settings into a field, then shows a dialog built
 * in onCreateDialog. Taps inside the dialog change only that field. The positive button writes the
 * field back with saveIntSetting or saveTextSetting, sometimes followed by a NaviManager call so
 * the change takes effect. Some dialogs chain into others: safe driving opens the mileage picker,
 * the overspeed list opens a per-road editor that returns to it, and day/night opens time pickers.
 * The volume dialog uses the inner SeekBarVolumizer, which drives the music stream and shares the
 * field volume with the activity.
 */
package com.evleria.enavi.Act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.base.BaseHandler;
import com.evleria.base.EnaviAplication;
import com.evleria.tts.downcheck.CheckSoundData;
import com.evleria.tts.downcheck.DataDownLoadTTS;
import com.evleria.navi.maper.MapExMenuAdapter;
import com.evleria.navi.maper.MapExMenuItemCheckable;
import com.evleria.widget.SelectItem;
import com.evleria.widget.SelectItemArrayAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

public class NaviSetting extends BaseActivity {
	/**
	 * Route-planning choice while its dialog is open: 0, 1 or 2, matching the three rows. It is
	 * loaded from int setting 14 and saved back only on OK.
	 */
	private static int isTimeShort_init;
	private static int isTimeShort_old;
	/**
	 * Row index chosen in the voice data list. Being static, it keeps its value across instances.
	 * getSoundList resets it to 0 and then moves it to the row whose data name equals the stored
	 * path.
	 */
	private static int m_idown_id_list;
	private ListView m_ListView;
	private SelectItemArrayAdapter m_Adapter = null;
	private int mWhichButton;
	/**
	 * iAutoCity seeds the initial check of the city dialog and autocity holds the pending choice.
	 * Both are loaded from int setting 3 before the dialog is built, so OK with no tap re-saves
	 * the stored value.
	 */
	private static int iAutoCity = 0;
	private static int autocity = 0;
	/**
	 * Same pairing for the simulated-speed dialog: iMonivol is the initial check and monivol the
	 * pending index into navivols, kept in int setting 7.
	 */
	private static int iMonivol = 0;
	private static int monivol = 0;
	private static int iChoose = 0;
	/**
	 * The fatigue reminder stores the index into this array in int setting 18, not the distance.
	 * For example, "120KM" is saved as 2.
	 */
	public final static String[] KILOMETERS = { "50KM", "80KM", "120KM",
			"160KM", "220KM" };
	private String[] autoCitySet = new String[] { "关闭", "开启" };
	private String[] navivols = new String[] { "20km/h", "40km/h", "80km/h",
			"160km/h" };
	private String[] overspeed = new String[] { "高速路", "快速路", "一般路" };
	/**
	 * The overspeed dialog ids are ordered like the overspeed array, so tapping row i of the
	 * overspeed list opens DIALOG_OVERSPEEDS[i].
	 */
	private final int DIALOG_OVERSPEED_0 = 12;
	private final int DIALOG_OVERSPEED_1 = 14;
	private final int DIALOG_OVERSPEED_2 = 15;
	private final int[] DIALOG_OVERSPEEDS = { DIALOG_OVERSPEED_0,
			DIALOG_OVERSPEED_1, DIALOG_OVERSPEED_2, };

	// --------语音---------------------
	private static int iTTS_Onoff = 0;

	// **********GPS超时*******************
	private static int checkedItem = 0;
	/**
	 * The GPS timeout dialog stores the row index into this array in int setting 26, not the
	 * seconds.
	 */
	private final static String[] delays = { "30 秒", "60 秒", "2 分钟", "3 分钟" };

	// ********* 数据更新 *********
	private static int iDateUpdate = 0;

	/**
	 * seek, text_vol, vol, rbChecked and sId are shared by createDialog and its listeners. Each
	 * call overwrites them, so only the most recently built road editor drives them.
	 */
	private Button btn_navireset;
	private int sId = 0;
	private int vol = 0;
	private SeekBar seek;
	private TextView text_vol;
	private int rbChecked = 0;
	/**
	 * Settings 15 to 17 store 0 for enabled and 1 for disabled. These ints hold the raw values and
	 * the booleans below hold the inverted, checkbox form.
	 */
	private int Monitor = 0;
	private int LineDr = 0;
	private int RestTip = 0;
	private boolean isMonitor = true;
	private boolean isLineDr = true;
	private boolean isRestTip = true;

	// ------------防疲劳驾驶----------
	private final int DIALOG_KM = 16;
	private int kilometer = 0;
	/**
	 * Value label of the volume dialog. It must be assigned before SeekBarVolumizer is
	 * constructed, because initSeekBar writes to it.
	 */
	private TextView tv = null;
	/**
	 * Current music stream volume, shared by the activity and SeekBarVolumizer. It is written on
	 * every drag or key step and saved to int setting 0 when the volume dialog is confirmed.
	 */
	private int volume = 6;
	private String[] Time = { "白天模式时间设置", "黑夜模式时间设置" };
	private final int DIALOG_BTHY_SETTING = 17;
	private final int DIALOG_BT_SETTING = 18;
	private final int DIALOG_HY_SETTING = 19;
	/**
	 * Ordered like the Time array, so row 0 of the day/night list opens the day picker and row 1
	 * the night picker.
	 */
	private final int[] DIALOG_DAY_NIGHT = { DIALOG_BT_SETTING,
			DIALOG_HY_SETTING };
	/**
	 * Switch times are packed as hour * 100 + minute. For example, 730 means 07:30 and 1830 means
	 * 18:30.
	 */
	private int index1 = 0;
	private int index2 = 0;
	private int mInitialHour;
	private int mInitialMinute;
	private int mHour;
	private int mMinute;

	private static int iZY = 0;
	private static int zhouye = 0;
	/**
	 * Navigation dialog ids run from 0x200 to 0x214. That keeps them apart from the small ids 12
	 * to 19 and below the 0x8000 threshold that onCreateDialog hands to DataDownLoadTTS.
	 */
	private final int DIALOG_NAVI_BASE = 0x200;
	private final int DIALOG_CITY_SETTING = DIALOG_NAVI_BASE + 0x0;
	private final int DIALOG_SIMSPEED_SETTING = DIALOG_NAVI_BASE + 0x1;
	private final int DIALOG_LXGH_SETTING = DIALOG_NAVI_BASE + 0x2;
	private final int DIALOG_BUS_SETTING = DIALOG_NAVI_BASE + 0x3;
	private final int DIALOG_CSBJ_SETTING = DIALOG_NAVI_BASE + 0x4;
	private final int DIALOG_SAFEDRIVING = DIALOG_NAVI_BASE + 0x6;
	private final int DIALOG_VOL_SETTING = DIALOG_NAVI_BASE + 0x7;
	// 定位超时
	private final int DIALOG_GPS_DELAY_SETTING = DIALOG_NAVI_BASE + 0xa;
	// 数据更新
	private final int DIALOG_DATA_UPDATE = DIALOG_NAVI_BASE + 0x0b;
	private final int DIALOG_ZHOUYE_SETTING = DIALOG_NAVI_BASE + 0x0c;
	private final int DIALOG_SOUND_SETTING_LIST = DIALOG_NAVI_BASE + 0x0d;
	private final int DIALOG_RESET_SETTING = DIALOG_NAVI_BASE + 0x14;
	/**
	 * Rebuilt each time the volume dialog is created. Its stop method must run when the dialog
	 * closes so the content observer and seek bar listeners are released.
	 */
	private SeekBarVolumizer mNotificationSeekBarVolumizer;

	/**
	 * Builds the screen from a reset button and a ten-row list. Each row's position selects one
	 * dialog in the click switch.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_navisetting);

		// The handler is created here. getSoundList passes m_oHandler to DataDownLoadTTS, so it
		// must exist before the voice dialog can start a download.
		m_oHandler = new NewHandler(this);
		btn_navireset = (Button) findViewById(R.id.btn_navireset);

		btn_navireset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(DIALOG_RESET_SETTING);
			}
		});

		m_ListView = new ListView(this);
		m_Adapter = new SelectItemArrayAdapter(this);
		// The row order here must match the case numbers in the click switch. Inserting a row
		// shifts every later case.
		String[] mStrings = new String[] { "自动设置默认城市", "模拟导航速度", "线路规划设置",
				"公交换乘策略设置", "超速报警设置", "安全驾驶提示", "导航音量调节", "语音设置", "定位超时设置",
				"昼夜模式设置" };
		for (int i = 0; i < mStrings.length; i++) {
			m_Adapter.addItem(new SelectItem(null, mStrings[i], null, false));
		}
		m_ListView.setAdapter(m_Adapter);
		m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// For rows 0, 1 and 9, the stored value is copied into both the initial-check
				// field and the pending field before the dialog is built. Cancel therefore leaves
				// them equal, and OK with no tap saves the same value.
				switch (position) {
				case 0:
					iAutoCity = (Integer) m_App.getIntSettings().get(3);
					autocity = iAutoCity;
					// removeDialog discards the cached dialog so onCreateDialog runs again and
					// reads the current settings. Without it, showDialog would reuse the first
					// instance with stale checks.
					removeDialog(DIALOG_CITY_SETTING);
					showDialog(DIALOG_CITY_SETTING);
					break;
				case 1:
					iMonivol = (Integer) m_App.getIntSettings().get(7);
					monivol = iMonivol;
					removeDialog(DIALOG_SIMSPEED_SETTING);
					showDialog(DIALOG_SIMSPEED_SETTING);
					break;
				case 2:
					removeDialog(DIALOG_LXGH_SETTING);
					showDialog(DIALOG_LXGH_SETTING);
					break;
				case 3:
					removeDialog(DIALOG_BUS_SETTING);
					showDialog(DIALOG_BUS_SETTING);
					break;
				case 4:
					removeDialog(DIALOG_CSBJ_SETTING);
					showDialog(DIALOG_CSBJ_SETTING);
					break;
				case 5:
					removeDialog(DIALOG_SAFEDRIVING);
					showDialog(DIALOG_SAFEDRIVING);
					break;
				case 6:
					removeDialog(DIALOG_VOL_SETTING);
					showDialog(DIALOG_VOL_SETTING);
					break;
				case 7:
					removeDialog(DIALOG_SOUND_SETTING_LIST);
					showDialog(DIALOG_SOUND_SETTING_LIST);
					break;
				case 8:
					// ************************ 定位超时 ****************
					removeDialog(DIALOG_GPS_DELAY_SETTING);
					showDialog(DIALOG_GPS_DELAY_SETTING);
					break;
				// ***********昼夜模式 ************************
				case 9:
					iZY = (Integer) m_App.getIntSettings().get(8);
					zhouye = iZY;
					removeDialog(DIALOG_ZHOUYE_SETTING);
					showDialog(DIALOG_ZHOUYE_SETTING);
					break;
				}
			}
		});
		m_ListView.setScrollingCacheEnabled(false);
		m_ListView.setBackgroundColor(Color.WHITE);
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
		layout.addView(m_ListView, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id > 0x8000)
			dialog = DataDownLoadTTS.onCreateDialog(this, id);
		else {

			switch (id) {
			// ************************************ 超速报警 ************************************************
			case DIALOG_OVERSPEED_0:
				// Each road type passes its title, the int setting holding its speed threshold and
				// the int setting holding its on/off flag. For example, the highway editor uses
				// settings 9 and 21.
				dialog = createDialog(DIALOG_OVERSPEED_0, "高速路", 9, 21);
				break;
			case DIALOG_OVERSPEED_1:
				dialog = createDialog(DIALOG_OVERSPEED_1, "快速路", 10, 22);
				break;
			case DIALOG_OVERSPEED_2:
				dialog = createDialog(DIALOG_OVERSPEED_2, "一般路", 11, 23);
				break;
			// ************************************ 防疲劳驾驶 ************************************************
			case DIALOG_KM:
				// Reloaded every time the dialog is built. OK saves the chosen index. OK, Cancel
				// and back all remove this dialog and show the safe-driving dialog again, so the
				// user always returns to it.
				kilometer = (Integer) m_App.getIntSettings().get(18);
				dialog = new AlertDialog.Builder(this).setTitle("防疲劳驾驶提醒")
						.setSingleChoiceItems(KILOMETERS, kilometer,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										kilometer = whichButton;
									}
								}).setPositiveButton(R.string.ui_center,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										m_App.saveIntSetting(18, kilometer);

										removeDialog(DIALOG_KM);
										showDialog(DIALOG_SAFEDRIVING);
									}
								})
						.setNegativeButton(R.string.ui_cancle,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										removeDialog(DIALOG_KM);
										showDialog(DIALOG_SAFEDRIVING);
									}
								})

						.setOnCancelListener(
								new DialogInterface.OnCancelListener() {
									public void onCancel(DialogInterface dialog) {
										removeDialog(DIALOG_KM);
										showDialog(DIALOG_SAFEDRIVING);
									}
								})
						.setOnKeyListener(new DialogInterface.OnKeyListener() {
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								// Returning true consumes the search key so it has no effect while
								// the dialog is open. Every other key is left unconsumed. The
								// other dialogs repeat this same listener.
								if (keyCode == KeyEvent.KEYCODE_SEARCH)
									return true;
								return false;
							}
						}).create();
				break;

			// ************************************昼夜模式************************************************
			case DIALOG_BTHY_SETTING:
				dialog = new AlertDialog.Builder(this)
						.setTitle("请设置白天黑夜时间")
						.setItems(Time, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								removeDialog(DIALOG_DAY_NIGHT[which]);
								showDialog(DIALOG_DAY_NIGHT[which]);
							}
						})
						.setNegativeButton(R.string.ui_cancle,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialogInterface,
											int whichButton) {
									}
								}).create();
				break;
			case DIALOG_BT_SETTING:

				// The stored packed time is split for the picker. For example, 1830 gives hour 18
				// and minute 30.
				index1 = (Integer) m_App.getIntSettings().get(19);
				mInitialHour = updateHour(index1);
				mInitialMinute = updateMinute(index1);
				TimePickerDialog.OnTimeSetListener bt = new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						mHour = hourOfDay;
						mMinute = minute;

						// The time is packed by concatenating the hour with the two-digit minute
						// and parsing the result. For example, 7:05 gives "7"+"05" = 705, and 0:05
						// gives "005" = 5, which updateHour and updateMinute read back as 0 and 5.
						m_App.saveIntSetting(
								19,
								Integer.parseInt(mHour + format(mMinute) + ""));

					}
				};
				// The final true makes the picker use the 24-hour form, which matches the 0 to 23
				// hours the packing assumes.
				dialog = new TimePickerDialog(this, bt, mInitialHour, mInitialMinute, true);
				((TimePickerDialog) dialog).setTitle("请设置白天切换时间");
				break;
			case DIALOG_HY_SETTING:
				index2 = (Integer) m_App.getIntSettings().get(20);
				mInitialHour = updateHour(index2);
				mInitialMinute = updateMinute(index2);
				TimePickerDialog.OnTimeSetListener ht = new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						mHour = hourOfDay;
						mMinute = minute;

						m_App.saveIntSetting(
								20,
								Integer.parseInt(mHour + format(mMinute) + ""));

					}
				};
				dialog = new TimePickerDialog(this, ht, mInitialHour, mInitialMinute, true);
				((TimePickerDialog) dialog).setTitle("请设置黑天切换时间");
				break;

			// ▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼ 自动设置默认城市▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼
			case DIALOG_CITY_SETTING:
				dialog = new AlertDialog.Builder(this)
						.setTitle("自动设置默认城市")
						.setSingleChoiceItems(autoCitySet, iAutoCity,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										autocity = whichButton;
									}
								})
						.setPositiveButton(R.string.ui_center,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// The flag is saved first. Only when it is turned on is
										// the city also set, from the system id of the current
										// CDMA cell.
										m_App.saveIntSetting(3, autocity);
										// 开启时按当前CDMA基站的系统号设置城市
										if (autocity == 1) {
											TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
											// instanceof is false both for a non-CDMA cell
											// location and for null. In either case only the flag
											// is saved and setAutoCity is not called.
											if (tm.getCellLocation() instanceof CdmaCellLocation) {
												CdmaCellLocation div = (CdmaCellLocation) tm
														.getCellLocation();
												int sid = div.getSystemId();
												m_App.setAutoCity(sid);
											}
										}
									}
								})
						.setNegativeButton(R.string.ui_cancle,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialogInterface,
											int whichButton) {
									}
								})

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

			// ▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼ 模拟导航速度▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼
			case DIALOG_SIMSPEED_SETTING:
				dialog = new AlertDialog.Builder(this)
				.setTitle(
						R.string.ui_setting_main_model_volcity)
				.setSingleChoiceItems(navivols , iMonivol,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									monivol = whichButton;
								}
							})

					.setPositiveButton(R.string.ui_center,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
															int which) {
																m_App.saveIntSetting(7, monivol);
														}
											})

											.setNegativeButton(R.string.ui_cancle,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialogInterface,
																int whichButton) {
													}
												})

										.setOnKeyListener(new DialogInterface.OnKeyListener() {
											public boolean onKey(DialogInterface dialog,
														int keyCode, KeyEvent event) {

													if (keyCode == KeyEvent.KEYCODE_SEARCH) {
														return true;
													} else
														return false;
													}

									}).create();
				break;

			// ▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼ 路线规划▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼
			case DIALOG_LXGH_SETTING:
				// isTimeShort_old keeps the loaded value while isTimeShort_init follows the user's
				// taps.
				isTimeShort_init = (Integer) m_App.getIntSettings().get(14);
				isTimeShort_old = isTimeShort_init;
				MapExMenuAdapter menuadapter = new MapExMenuAdapter(
						this,
						android.R.layout.simple_list_item_single_choice);
				menuadapter.addItem(new MapExMenuItemCheckable(0, null, "时间最短",
						null, isTimeShort_init == 0, false, Color.BLACK));
				menuadapter.addItem(new MapExMenuItemCheckable(1, null, "路径最短",
						null, isTimeShort_init == 1, false, Color.BLACK));
				menuadapter.addItem(new MapExMenuItemCheckable(2, null, "费用最少",
						null, isTimeShort_init == 2, false, Color.BLACK));
				// The list uses custom checkable items, so -1 is passed as the dialog's own
				// checked position. The check marks come from each item's check state, set in the
				// click handler below.
				dialog = new AlertDialog.Builder(this)
						.setTitle("线路规划设置")
						.setSingleChoiceItems(menuadapter, -1,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialogInterface,
											int which) {
										// Positions past the three rows are ignored, so
										// isTimeShort_init stays within 0 to 2.
										if (which >= 3)
											return;
										switch (which) {
										case 0:
											isTimeShort_init = 0;
											break;
										case 1:
											isTimeShort_init = 1;
											break;
										case 2:
											isTimeShort_init = 2;
											break;
										}
										// Every row is updated so that exactly one item carries
										// the check. For example, which = 2 clears rows 0 and 1
										// and checks row 2.
										for (int i = 0; i < 3; i++) {
											if (i == isTimeShort_init)
												((MapExMenuItemCheckable) menuadapter
														.getItem(i))
														.setCheckStat(true);
											else
												((MapExMenuItemCheckable) menuadapter
														.getItem(i))
														.setCheckStat(false);
										}
									}
								})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Only OK stores the choice. configureNavi then runs so the
										// new routing preference takes effect.
										m_App.saveIntSetting(14,
												isTimeShort_init);
										NaviManager.getInstance().configureNavi(0);
									}
								})

						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										return;
									}
								})

						.setOnCancelListener(
								new DialogInterface.OnCancelListener() {
									public void onCancel(DialogInterface dialog) {
										return;
									}
								})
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

			// ▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼ 公交换乘▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼
			case DIALOG_BUS_SETTING:
				// iChoose is preloaded from int setting 12, the same value used as the initial
				// check, so OK with no tap re-saves the stored value.
				iChoose = (Integer) m_App.getIntSettings().get(12);
				dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.ui_setting_bus)
				.setSingleChoiceItems(R.array.bus_setting,
					(Integer) m_App.getIntSettings().get(
					 12), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
										int whichButton) {
										iChoose = whichButton;
									}
								})

					.setPositiveButton(R.string.ui_center,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
												m_App.saveIntSetting(12,
														iChoose);
										}
									})

								.setNegativeButton(R.string.ui_cancle,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialogInterface,
													int whichButton) {
													}
											})

									.setOnKeyListener(new DialogInterface.OnKeyListener() {
										public boolean onKey(
													DialogInterface dialog,
													int keyCode, KeyEvent event) {
										if (keyCode == KeyEvent.KEYCODE_SEARCH)
										return true;
											else
											return false;
											}

												}).create();
				break;

			// ▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼ 车速报警▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼
			case DIALOG_CSBJ_SETTING:
				// The overspeed list only opens editors. Its OK and Cancel buttons close it
				// without saving, because each road editor saves its own values.
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.ui_setting_main_alart)
						.setItems(overspeed,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										// whichButton, from 0 to 2, indexes DIALOG_OVERSPEEDS. The
										// editor removes itself on every exit, so the next tap
										// rebuilds it from the stored values.
										showDialog(DIALOG_OVERSPEEDS[whichButton]);
									}
								})
						.setPositiveButton(R.string.ui_center,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
									}
								}).setNegativeButton(R.string.ui_cancle,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialogInterface,
											int whichButton) {
									}
								}).setOnKeyListener(new DialogInterface.OnKeyListener() {
									public boolean onKey(DialogInterface dialog,
											int keyCode, KeyEvent event) {
										if (keyCode == KeyEvent.KEYCODE_SEARCH)
											return true;
										else
											return false;
									}

								}).create();
				break;

			// ▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼ 安全驾驶提示 ▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼
			case DIALOG_SAFEDRIVING:
				CharSequence[] items = { "摄像头提示", "直行提示", "防疲劳驾驶提醒" };
				Monitor = (Integer) m_App.getIntSettings().get(15);
				LineDr = (Integer) m_App.getIntSettings().get(16);
				RestTip = (Integer) m_App.getIntSettings().get(17);
				// The stored 0/1 values are inverted into checkbox states. For example, Monitor =
				// 1 means the camera row starts unchecked.
				if (Monitor == 1) // 如果是1， 说明没有选中，ShowDialog时不显示
					isMonitor = false;
				else
					// 如果是0， 说明选中，ShowDialog是显示
					isMonitor = true;
				if (LineDr == 1)
					isLineDr = false;
				else
					isLineDr = true;
				if (RestTip == 1)
					isRestTip = false;
				else
					isRestTip = true;

				boolean[] checkedItems = { isMonitor, isLineDr, isRestTip };

				dialog = new AlertDialog.Builder(this)
						.setTitle("安全驾驶提示")
						.setMultiChoiceItems(items, checkedItems,
								new DialogInterface.OnMultiChoiceClickListener() {
									public void onClick(
											DialogInterface dialog, int which,
											boolean isChecked) {
										switch (which) {
										case 0:
											isMonitor = isChecked;
											System.out
													.println("isMonitor=......"
															+ isMonitor);
											break;
										case 1:
											isLineDr = isChecked;
											System.out
													.println("isLineDr=......"
															+ isLineDr);
											break;
										case 2:
											isRestTip = isChecked;
											// Checking the fatigue row opens the mileage picker on
											// top of this dialog. Unchecking it opens nothing.
											if (isRestTip)
												showDialog(DIALOG_KM);
											break;

										}
									}
								}).setPositiveButton(R.string.ui_center,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// The checkbox states are mapped back to the stored form, true to
								// 0 and false to 1.
								m_App.saveIntSetting(15, isMonitor ? 0 : 1);
								m_App.saveIntSetting(16, isLineDr ? 0 : 1);
								m_App.saveIntSetting(17, isRestTip ? 0 : 1);
							}
								}).setNegativeButton(R.string.ui_cancle,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// Cancel removes the dialog so the next showing reloads
										// settings 15 to 17, discarding the unsaved checkbox
										// changes.
										removeDialog(DIALOG_SAFEDRIVING);
									}
								}).setOnKeyListener(new DialogInterface.OnKeyListener() {
									public boolean onKey(DialogInterface dialog,
											int keyCode, KeyEvent event) {
										if (keyCode == KeyEvent.KEYCODE_SEARCH)
											return true;
										else
											return false;
									}
								}).create();
				break;

			// ▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼ 导航音量▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼
			case DIALOG_VOL_SETTING:

				LayoutInflater factory = LayoutInflater.from(this);
				// tv is assigned before the volumizer is built because its constructor reads the
				// stream volume into tv.
				final View textEntryView = factory.inflate(R.layout.uivolumeset,null);
				final SeekBar seekBar = (SeekBar) textEntryView.findViewById(R.id.volume_seekbar);
				tv = (TextView) textEntryView.findViewById(R.id.showvol);
				mNotificationSeekBarVolumizer = new SeekBarVolumizer(
					this.getApplicationContext(), seekBar,
					AudioManager.STREAM_MUSIC);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.ui_setting_main_volume_control)
						.setView(textEntryView)
						.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The stream volume was already applied while dragging. OK only
								// releases the volumizer and records the current volume in int
								// setting 0.
								if (mNotificationSeekBarVolumizer != null)
									mNotificationSeekBarVolumizer.stop();
								m_App.saveIntSetting(0, volume);
								removeDialog(DIALOG_VOL_SETTING);
							}
						})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Cancel and back restore the stream to the volume stored
										// in int setting 0, then release the volumizer.
										if (mNotificationSeekBarVolumizer != null) {
											mNotificationSeekBarVolumizer
													.revertVolume();
											mNotificationSeekBarVolumizer
													.stop();
										}
										removeDialog(DIALOG_VOL_SETTING);
									}
								})
						.setOnCancelListener(
								new DialogInterface.OnCancelListener() {
									public void onCancel(DialogInterface dialog) {
										removeDialog(DIALOG_VOL_SETTING);
										if (mNotificationSeekBarVolumizer != null) {
											mNotificationSeekBarVolumizer
													.revertVolume();
											mNotificationSeekBarVolumizer
													.stop();
										}
									}
								})
						.setOnKeyListener(
								new DialogInterface.OnKeyListener() {
									public boolean onKey(
											DialogInterface dialog,
											int keyCode, KeyEvent event) {
										// On key down, the volume keys and key codes 58 and 57
										// step the stream by one through changeVolume. Returning
										// false leaves the event unconsumed.
										if (event.getAction() == KeyEvent.ACTION_DOWN) {
											// handle volume
											switch (keyCode) {
											case KeyEvent.KEYCODE_VOLUME_UP:
											case 58:
												mNotificationSeekBarVolumizer
														.changeVolume(true);
												break;
											case KeyEvent.KEYCODE_VOLUME_DOWN:
											case 57:
												mNotificationSeekBarVolumizer
														.changeVolume(false);
												break;
											}
										}

										return false;
									}
								}).create();
				break;

			// ************************************ 定位超时 ************************************
			case DIALOG_GPS_DELAY_SETTING:
				// A stored -1 is shown as the first row. mWhichButton starts at the loaded index
				// so OK with no tap keeps it.
				checkedItem = (Integer) m_App.getIntSettings().get(26);
				if (checkedItem == -1)
					checkedItem = 0;
				mWhichButton = checkedItem;
				dialog = new AlertDialog.Builder(this)
						.setTitle("定位超时设置")
						.setSingleChoiceItems(delays, checkedItem,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										mWhichButton = which;
									}
								})
						.setPositiveButton(R.string.ui_center,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										m_App.saveIntSetting(26,
												mWhichButton);
										removeDialog(DIALOG_GPS_DELAY_SETTING);
									}
								}).setNegativeButton(R.string.ui_cancle,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										removeDialog(DIALOG_GPS_DELAY_SETTING);
									}
								})
						.setOnCancelListener(
								new DialogInterface.OnCancelListener() {
									public void onCancel(DialogInterface dialog) {
										removeDialog(DIALOG_GPS_DELAY_SETTING);
									}
								})
						.setOnKeyListener(new DialogInterface.OnKeyListener() {
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_SEARCH) {
									return true;
								} else
									return false;
							}

						}).create();
				break;
			case DIALOG_DATA_UPDATE:
				// The chosen row index of data_update_setting is kept in iDateUpdate and saved to
				// int setting 27 on OK.
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.ui_setting_data_update)
						.setSingleChoiceItems(
								R.array.data_update_setting,
								(Integer) m_App.getIntSettings().get(
										27),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										iDateUpdate = whichButton;
									}
								}).setPositiveButton(R.string.ui_center,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										m_App.saveIntSetting(27,
												iDateUpdate);
									}
								}).setNegativeButton(R.string.ui_cancle,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialogInterface,
											int whichButton) {
									}
								}).setOnKeyListener(new DialogInterface.OnKeyListener() {
									public boolean onKey(DialogInterface dialog,
											int keyCode, KeyEvent event) {
										if (keyCode == KeyEvent.KEYCODE_SEARCH)
											return true;
										else
											return false;
									}

								}).create();
				break;
			// **********************************昼夜模式****************************
			case DIALOG_ZHOUYE_SETTING:
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.ui_setting_main_dayornight)
						.setSingleChoiceItems(R.array.dayornight, iZY,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Choosing row 2 immediately opens the day/night time list
										// on top. Saving the mode itself still waits for OK, which
										// then calls applyNightMode so it takes effect.
										zhouye = whichButton;
										if (zhouye == 2)
											showDialog(DIALOG_BTHY_SETTING);
									}
								}).setPositiveButton(R.string.ui_center,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										m_App.saveIntSetting(8, zhouye);
										NaviManager.getInstance()
												.applyNightMode();
									}
								}).setNegativeButton(R.string.ui_cancle,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).create();
				break;

			case DIALOG_SOUND_SETTING_LIST:
				dialog = getSoundList(this).create();
				break;
			// ***********************************恢复出厂设置**************************
			case DIALOG_RESET_SETTING:
				// Confirming calls onCreateSettings, then starts this activity with
				// FLAG_ACTIVITY_CLEAR_TOP and the extra "noannounce". The running instance is then
				// replaced and the list is rebuilt.
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.ui_setting_main_reinit)
						.setMessage("确定生效，取消则不设置")
						.setPositiveButton(R.string.ui_center,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										m_App.onCreateSettings();
										Intent intent = new Intent();
										intent.putExtra("extra",
												"noannounce");
										intent.setClass(NaviSetting.this,
												NaviSetting.class);
										intent
												.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);

									}
								}).setNegativeButton(R.string.ui_cancle,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								})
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
			}
		}
		return dialog;

	}

	// 语音数据选择对话框
	private AlertDialog.Builder getSoundList(final Activity act) {
		EnaviAplication m_App = (EnaviAplication) act.getApplicationContext();
		String path = (String) m_App.getTextSettings().get(28);
		Properties pro = new Properties();
		// If the properties asset cannot be read, the trace is printed and pro stays empty, so no
		// row finds a label and each shows its own entry text.
		try {
			InputStream is = NaviManager.getInstance().getContext().getAssets().open("ttslist.properties");
			pro.load(is);
		} catch (IOException e) {
			e.printStackTrace();
		}

		AlertDialog.Builder dg = new AlertDialog.Builder(act);
		CheckSoundData m_checksd;
		m_checksd = new CheckSoundData();
		m_checksd.getCurSoundDataIfExist_Setting(NaviManager.getInstance()
				.getTtsResourceName());// 检查语音文件的数量
		final String[] m_strInt = m_checksd.getSoundData();
		// A null or empty data list turns the builder into a download prompt instead of a chooser.
		if (m_strInt == null || m_strInt.length <= 0) {
			dg.setTitle("系统提示");
			dg.setMessage("手机中没有语音数据,是否使用[数据下载]功能进行下载?");
			dg.setPositiveButton(R.string.ui_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The download is started with m_oHandler, so its messages come back
							// through NewHandler and DataDownLoadTTS.handleMsg.
							DataDownLoadTTS datadown = new DataDownLoadTTS(act,
									m_oHandler);
							datadown.ThreadStart();
							act.removeDialog(DIALOG_SOUND_SETTING_LIST);
						}
					});
			dg.setNegativeButton(R.string.ui_canel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							act.removeDialog(DIALOG_SOUND_SETTING_LIST);
						}
					});
			dg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					act.removeDialog(DIALOG_SOUND_SETTING_LIST);
					return;
				}
			});
			return dg;
		}
		// Entries that are null or not listed in the properties file show the data name itself in
		// this array, at the same index as the data name.
		String[] strTemp = new String[m_strInt.length];
		m_idown_id_list = 0;
		for (int i = 0; i < m_strInt.length; i++) {
			strTemp[i] = String.valueOf(m_strInt[i]);
			if (m_strInt[i] != null)
				if (pro.containsKey(m_strInt[i])) {
					String str = null;
					try {
						// Properties.load reads the file as ISO-8859-1. Turning the value back
						// into those bytes and decoding them as UTF-8 recovers UTF-8 text written
						// raw in the file.
						str = new String(pro.getProperty(m_strInt[i])
								.getBytes("ISO-8859-1"), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// If decoding fails, str stays null and String.valueOf makes the row read
					// "null".
					strTemp[i] = String.valueOf(str);
					// Only rows with a properties entry can become the preselected row.
					if (path.equals(m_strInt[i])) {
						m_idown_id_list = i;
					}
				}
		}
		// m_idown_id_list is static. If no entry matches the saved path, the first row is
		// preselected.
		dg.setSingleChoiceItems(strTemp, m_idown_id_list,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						m_idown_id_list = whichButton;
					}
				});
		dg.setPositiveButton(R.string.ui_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The data name at the chosen index is saved, not its display label, and
						// initTtsData then reloads speech with it.
						m_App.saveTextSetting(28,
								m_strInt[m_idown_id_list]);
						NaviManager.getInstance().initTtsData();// 重新设置TTS语音
					}
				});
		dg.setNegativeButton(R.string.ui_canel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						act.removeDialog(DIALOG_SOUND_SETTING_LIST);
					}
				});
		dg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				act.removeDialog(DIALOG_SOUND_SETTING_LIST);
				return;
			}
		}).create();
		dg.setTitle("语音设置");
		return dg;

	}

	/**
	 * Builds one road's overspeed editor: a start/stop radio pair and a seek bar for the speed
	 * threshold. The threshold is kept in int setting DB_NAME_CAOSU and the flag in DB_NAME_RB.
	 * Every exit removes this dialog and reshows the overspeed list.
	 */
	private Dialog createDialog(final int id, String title,
			final int DB_NAME_CAOSU, final int DB_NAME_RB) {

		LayoutInflater factory = LayoutInflater
				.from(getApplicationContext());
		final View textEntryView = factory.inflate(R.layout.uidialog, null);
		seek = (SeekBar) textEntryView.findViewById(R.id.seek);
		text_vol = (TextView) textEntryView.findViewById(R.id.showvol);
		RadioGroup rg = (RadioGroup) textEntryView.findViewById(R.id.menu);
		RadioButton start_rb = (RadioButton) textEntryView
				.findViewById(R.id.start);
		RadioButton stop_rb = (RadioButton) textEntryView
				.findViewById(R.id.stop);
		// sId records the start button's id so the radio listener can tell the two buttons apart.
		sId = start_rb.getId();
		/* 获取数据状态,以便创建DIALOG默认的时候所用 */
		vol = (Integer) m_App.getIntSettings().get(DB_NAME_CAOSU);
		rbChecked = (Integer) m_App.getIntSettings().get(DB_NAME_RB);
		// Flag 1 checks start and enables the seek bar, and flag 0 checks stop and disables it.
		// Any other value leaves the radios as the layout sets them.
		if (rbChecked == 1) {
			start_rb.setChecked(true);
			stop_rb.setChecked(false);
		}
		if (rbChecked == 0) {
			stop_rb.setChecked(true);
			start_rb.setChecked(false);
		}
		if (stop_rb.isChecked()) {
			seek.setEnabled(false);
			seek.setFocusable(false);
		}
		if (start_rb.isChecked()) {
			seek.setEnabled(true);
			seek.setFocusable(true);
		}
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == sId) {
					seek.setEnabled(true);
					seek.setFocusable(true);
					// rbChecked follows the radio so OK saves 1 for start and 0 for stop.
					rbChecked = 1;
				} else {
					seek.setEnabled(false);
					seek.setFocusable(false);
					rbChecked = 0;
				}

			}

		});
		text_vol.setText(vol + "");
		// The seek bar counts from 40, so progress is the threshold minus 40. For example, a
		// stored 120 shows progress 80.
		seek.setProgress(vol - 40);
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// 进度向上取整到10的倍数，速度从40起
				int i = progress / 10;
				// Progress is rounded up to the next multiple of 10 and 40 is added. For example,
				// progress 73 gives 80 and vol 120, while progress 70 gives 70 and vol 110.
				int result = i * 10 + ((progress % 10 > 0) ? 10 : 0);
				vol = 0;
				vol = result + 40;
				text_vol.setText(vol + ""); // 设置显示到文本框的值
			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		return new AlertDialog.Builder(this)
				.setTitle(title).setView(textEntryView)
				.setPositiveButton(R.string.ui_center,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The threshold and the flag are saved together. Removing this
								// dialog makes the next showing rebuild it from the saved values.
								m_App.saveIntSetting(DB_NAME_CAOSU, vol);
								m_App.saveIntSetting(DB_NAME_RB, rbChecked);
								removeDialog(id);
								showDialog(DIALOG_CSBJ_SETTING);
							}
						})
				.setNegativeButton(R.string.ui_cancle,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								removeDialog(id);
								showDialog(DIALOG_CSBJ_SETTING);
							}
						}).setOnCancelListener(
						new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								removeDialog(id);
								showDialog(DIALOG_CSBJ_SETTING);
							}
						}).setOnKeyListener(new DialogInterface.OnKeyListener() {

					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {

						if (keyCode == KeyEvent.KEYCODE_SEARCH)
							return true;
						else
							return false;
					}

				}).create();
	}

	/**
	 * Extracts the hour from a packed time. For example, 1830 gives 18.
	 */
	private int updateHour(int x) {
		return x / 100;
	}

	/**
	 * Extracts the minute as the remainder after whole hundreds. For example, 1830 - 1800 = 30.
	 */
	private int updateMinute(int x) {
		return x - (x / 100) * 100;
	}

	/**
	 * Pads a one-digit value with a leading zero so minutes keep two places in the packed time.
	 * For example, 5 becomes "05" and 12 stays "12".
	 */
	private String format(int x) {
		String s = "" + x;
		if (s.length() == 1)
			s = "0" + s;
		return s;
	}

	/**
	 * Passes every message to DataDownLoadTTS.handleMsg together with the activity. The result of
	 * that call is not used and handleMsg always reports the message as handled.
	 */
	class NewHandler extends BaseHandler {

		public NewHandler(Activity act) {
			m_oAct = act;
		}

		public boolean handleMsg(Message msg) {
			if (!DataDownLoadTTS.handleMsg(msg, m_oAct)) {
			} else {
			}
			return true;
		}
	}

	/**
	 * Binds a seek bar to one audio stream. Dragging sets the stream volume through a posted run
	 * and plays the default ringtone on that stream as a sample. It reads and writes the
	 * activity's volume field, and stop must be called to unregister its observer and listeners.
	 */
	public class SeekBarVolumizer implements View.OnFocusChangeListener,
			SeekBar.OnSeekBarChangeListener, Runnable {
		private Context mContext;
		/**
		 * The handler is created with the object, on the UI thread here, so posted runs and
		 * observer callbacks come back on that thread.
		 */
		private Handler mHandler = new Handler();
		private AudioManager mAudioManager;
		
		private SeekBar mSeekBar;
		private int mStreamType; // the audio stream type
		private Ringtone mRingtone;

		/**
		 * While the sample is playing, a change to this stream's system volume setting is
		 * overwritten with the activity's volume.
		 */
		private ContentObserver mVolumeObserver = new ContentObserver(mHandler) {

			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				if (mRingtone != null && mRingtone.isPlaying()) {
					mAudioManager.setStreamVolume(mStreamType, volume, 0);
				}
			}
		};

		public SeekBarVolumizer(Context context, SeekBar seekBar, int streamType) {
			mContext = context;
			mAudioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			mStreamType = streamType;
			mSeekBar = seekBar;
			
			initSeekBar(seekBar);

		}

		private void initSeekBar(SeekBar seekBar) {

			// The bar spans 0 to the stream's maximum. It starts at the live stream volume rather
			// than at int setting 0.
			seekBar.setMax(mAudioManager.getStreamMaxVolume(mStreamType));
			volume = mAudioManager.getStreamVolume(mStreamType);

			tv.setText((new Integer(volume)).toString());
			mSeekBar.setProgress(volume);
			mAudioManager.setStreamVolume(mStreamType, volume, 0);
			seekBar.setOnSeekBarChangeListener(this);
			seekBar.setOnFocusChangeListener(this);
			// Watches the system volume key for this stream. VOLUME_SETTINGS is indexed by stream
			// type.
			mContext.getContentResolver().registerContentObserver(
					Settings.System.getUriFor(Settings.System.VOLUME_SETTINGS[mStreamType]),
					false, mVolumeObserver);
			Uri defaultUri = Settings.System.DEFAULT_RINGTONE_URI;
			// The default ringtone may be null. Every caller of sample checks for that first.
			mRingtone = RingtoneManager.getRingtone(mContext, defaultUri);
			if (mRingtone != null) {
				mRingtone.setStreamType(mStreamType);
			}
		}

		public void stop() {
			stopSample();
			mContext.getContentResolver().unregisterContentObserver(
					mVolumeObserver);
			mSeekBar.setOnSeekBarChangeListener(null);
			mSeekBar.setOnFocusChangeListener(null);
		}

		/**
		 * Restores the volume saved in int setting 0 to both the shared field and the stream.
		 */
		public void revertVolume() {
			volume = (Integer) m_App.getIntSettings().get(0);
			mAudioManager.setStreamVolume(mStreamType, volume, 0);
		}

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromTouch) {
			// The label follows every progress change, including ones set by changeVolume. Only
			// touches from the user change the volume.
			tv.setText((new Integer(progress)).toString());
			if (fromTouch) {
				postSetVolume(progress);
				volume = progress;
			}
		}

		/**
		 * Steps the live stream volume by one, limited to 0 to 15. For example, at 15 a raise
		 * stays 15. A sample starts first if one is not already playing.
		 */
		public void changeVolume(boolean isAdd) {

			// if play music
			if (mRingtone != null) {
				if (mRingtone.isPlaying()) {
					mAudioManager.setStreamVolume(mStreamType, volume, 0);
				} else {
					// play sample
					sample();
				}
			}

			volume = mAudioManager.getStreamVolume(mStreamType);
			if (isAdd) {
				if (volume < 15)
					volume++;
			} else {
				if (volume > 0)
					volume--;
			}
			mAudioManager.setStreamVolume(mStreamType, volume, 0);
			tv.setText((new Integer(volume)).toString());
			mSeekBar.setProgress(volume);
		}

		/**
		 * removeCallbacks before post leaves at most one pending run, so a fast drag applies only
		 * the latest volume.
		 */
		private void postSetVolume(int progress) {
			volume = progress;
			mHandler.removeCallbacks(this);
			mHandler.post(this);

			// if play music
			if (mRingtone != null) {
				if (mRingtone.isPlaying()) {
					mAudioManager.setStreamVolume(mStreamType, volume, 0);
				} else {
					// play sample
					sample();
				}
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		// 松开SEEKBAR时试听音量
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (mRingtone != null) {
				if (mRingtone.isPlaying()) {
					mAudioManager.setStreamVolume(mStreamType, volume, 0);
				} else {
					// play sample
					sample();
				}
			}
		}

		/**
		 * Runs on mHandler and applies the shared volume to the stream.
		 */
		public void run() {
			mAudioManager.setStreamVolume(mStreamType, volume, 0);

		}

		// 播放铃声
		private void sample() {
			mRingtone.play();
		}

		public void stopSample() {
			if (mRingtone != null) {
				mRingtone.stop();
			}
		}

		public SeekBar getSeekBar() {
			return mSeekBar;
		}

		/**
		 * Gaining focus plays the sample at the current level, or re-applies the volume if it is
		 * already playing.
		 */
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				if (mRingtone != null) {
					if (mRingtone.isPlaying()) {
						mAudioManager.setStreamVolume(mStreamType, volume, 0);
					} else {
						// play sample
						sample();
					}
				}
			}
		}
	}

	/**
	 * Empty because every setting is saved by its dialog's positive button.
	 */
	@Override
	protected void saveData() {
	}
}
