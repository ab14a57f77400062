/*
 * Presents a list of eleven navigation settings and opens one dialog per entry to show and change
 * a value kept through OpDB. A row click usually copies the stored value into a field, calls
 * removeDialog so onCreateDialog builds a fresh dialog, then calls showDialog. Each dialog keeps
 * the user's pick in a pending field and writes it back only from its positive button. Some
 * dialogs chain: the over-speed list opens a per-road threshold dialog that returns to the list,
 * and the fatigue reminder opens a distance picker that returns to the safe-driving dialog. The
 * volume dialog uses the inner SeekBarVolumizer to change the music stream live, saving the level
 * on confirm and restoring the stored one on cancel.
 */
package com.evleria.navi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evleria.R;

/**
 * 设置
 */
public class Setting extends NavitoListActivity {

	/**
	 * Labels for the location-timeout choices; the stored "delay" setting is an index into this
	 * array, so reordering it changes what saved values mean.
	 */
	private static final String[] delays = new String[] { "30 秒", "60 秒","2 分钟","3 分钟"};
	
	private ListView lv;
	private SeekBar seek;
	private TextView text_vol;
	private OpDB op;
	/**
	 * Holds the stored bus preference when its dialog is built and then the pending choice written
	 * back on confirm.
	 */
	private int iChoose = 0;// 设置参数
	private String[] options;// 选项
	/**
	 * Pending picks for simulated speed and auto-city; each starts as the stored value copied in
	 * the click handler and is written only when the dialog's positive button runs.
	 */
	private int monivol = 0;
	private int autocity = 0;// 自动切换城市
	
	private int zhouye = 0;
	/**
	 * Pending route-planning choice, written to "xlguihua" on confirm.
	 */
	private int xluguihua = 0;
	private String[] navivols;
	private String[] autoCitySet;
	
	private String[] overspeed;//超速预警
	
	private String[] font_size;//字体大小

	/**
	 * Stored night and day switch times as HHMM integers, read when the time pickers are built.
	 */
	private int index2 = 0;
	private int index1 = 0;
	/**
	 * Stored values read just before showDialog and used as each dialog's initially checked row,
	 * so the click handler must set them before onCreateDialog runs.
	 */
	private int iAutoCity = 0;// 自动切换城市
	private int iMonivol = 0;// 模拟小车速度
	/**
	 * Stored timeout index, with -1 mapped to the first entry when the dialog is built.
	 */
	int checkedItem = 0;// 定位超时的选项
	/**
	 * Pending timeout choice, saved on confirm.
	 */
	private int mWhichButton;
	private int iZY = 0;// 昼夜切换
	private int iXlguihua = 0;// 路线规划的选项
	private int whichDistance = 0;
	/**
	 * Font size index: read from storage on click, then updated as the user picks; 0 selects the
	 * standard size and any other value the enlarged one.
	 */
	private int whichSize = 0;

	// 列表项位置
	private final int ITEM_AUTO_CITY_SETTING = 0;
	/**
	 * Row positions in the list; they must follow the order of the options and messages arrays
	 * built in onCreate, since onItemClick switches on the raw position.
	 */
	private final int ITEM_SIM_SPEED_SETTING = 1;
	private final int ITEM_METHOD_SETTING = 2;
	private final int ITEM_BUS_SETTING = 3;
	private final int ITEM_EXCEED_SPEED_SETTING = 4;
	private final int ITEM_AVOID_SETTING = 5;
	private final int ITEM_SAVE_SETTING = 6;
	private final int ITEM_VOLUMN_SETTING = 7;
	private final int ITEM_FONT_SETTING = 8;
	private final int ITEM_LOC_TIMEOUT_SETTING = 9;
	private final int ITEM_RESTORE_SETTING = 10;

	/**
	 * Ids passed to showDialog and onCreateDialog; each must differ from every other dialog id
	 * here, including the over-speed and day/night ids, because the activity keeps one dialog per
	 * id.
	 */
	private final int DIALOG_CITY_SETTING = 32;
	private final int DIALOG_SIMSPEED_SETTING = 33; // 模拟导航
	
	private final int DIALOG_LXGH_SETTING = 35;// 路线规划
	
	private final int DIALOG_CSBJ_SETTING = 36;
	private final int DIALOG_DODGE = 37;// 规避设置
	private final int DIALOG_SAFEDRIVING = 39;
	private final int DIALOG_VOL_SETTING = 40;
	private final int DIALOG_FONT_SIZE_SETTING = 42;
	private final int DIALOG_GPS_DELAY_SETTING = 43;
	private final int DIALOG_RESET_SETTING = 44;

	// 超速
	private final int DIALOG_OVERSPEED_0 = 12;
	private final int DIALOG_OVERSPEED_1 = 14;
	private final int DIALOG_OVERSPEED_2 = 15;
	/**
	 * Maps the index tapped in the over-speed road list (0..2) to its threshold dialog id, e.g.
	 * index 1 opens DIALOG_OVERSPEED_1, id 14.
	 */
	private final int DIALOG_OVERSPEEDS[] = {DIALOG_OVERSPEED_0,DIALOG_OVERSPEED_1,DIALOG_OVERSPEED_2};
	
	private final int DIALOG_KM = 16;
	
	private final int DIALOG_BT_SETTING = 18;
	private final int DIALOG_HY_SETTING = 19;
	private final int DIALOG_DAY_NIGHT[] = {DIALOG_BT_SETTING,DIALOG_HY_SETTING};
	private final int DIALOG_BUS_SETTING = 20;
	/**
	 * mHour and mMinute receive the picked time; mHour1 and mMinute1 hold the stored time split up
	 * as the picker's start.
	 */
	private int mHour, mMinute;
	private int mHour1, mMinute1;
	/**
	 * State of the threshold dialog from createDialog; it is reloaded from storage each time one
	 * is built.
	 */
	private int vol = 0;
	private int rbChecked = 0;
	private int sId = 0;
	
	private String[] messages = null;
	
	/**
	 * Pending checkmarks for the avoid dialog, loaded from storage when it is built.
	 */
	private boolean isEvadeLight = false;
	private boolean isEvadePay = false;
	
	/**
	 * Pending checkmarks for the safe-driving prompts; true means the prompt is on, the inverse of
	 * the stored value.
	 */
	private boolean isMonitor = true;
	private boolean isLineDr = true;
	private boolean isRestTip = true;
	
	/**
	 * Raw stored values for the safe-driving prompts, where 1 means the prompt is off.
	 */
	private int Monitor = 0;
	private int LineDr  = 0;
	private int RestTip = 0;
	/**
	 * Index into Constant.KILOMETERS for the fatigue reminder.
	 */
	private int kilometer = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uisinglelist);

		// Field used by the click handler and by SeekBarVolumizer.
		op = new OpDB(this);
		
		// 左边的选项
		options = new String[] {"自动设置默认城市",
				getString(R.string.ui_setting_main_model_volcity),
				getString(R.string.ui_setting_main_routingconfig),
				getString(R.string.ui_setting_bus),
				getString(R.string.ui_setting_main_alart),
				getString(R.string.ui_setting_main_routing_guibi),
				getString(R.string.ui_setting_main_safe_driver),
				getString(R.string.ui_setting_main_volume_control),
				"字体大小设置",
				"定位超时设置",
				getString(R.string.ui_setting_main_reinit)};

		// 模拟导航小车速度的选择
		navivols = new String[] { "快速", "中速", "慢速" };
		// 自动设置默认城市的开关
		autoCitySet = new String[] { "关闭", "开启" };
		// 超速速度设置
		overspeed = new String[]{"高速路","快速路","一般路"};
		// 字体大小
		font_size = new String[]{"标准字体","超大字体"};
		// 文字提示
		messages = new String[] { "设置默认城市为您当前所处的城市",
				"控制模拟导航时小车的移动速度", "支持时间最短和路程最短",
				"支持少换乘和地铁优先", "当车速超过设定值时软件将报警","路线规划时将尽量绕过选中的对象",
				"该功能可以更好的保障您驾驶安全", "调节您的导航提示音量","设置功能菜单的字体大小","设置定位超时的时间","恢复系统设置内选项为默认状态"};

		// One row per option, pairing each title with the message at the same index, so both
		// arrays must keep the same length.
		SelectItemArrayAdapter adapter = new SelectItemArrayAdapter(this);
		for (int i = 0, size = options.length; i < size; i++) {
			adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.lefticon), options[i], messages[i], false));
		}

		lv = getListView();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows that call removeDialog first get a dialog rebuilt with the current stored
				// value; without it showDialog would reuse the first instance and its old initial
				// selection.
				switch (position) {
				//自动设置默认城市
				case ITEM_AUTO_CITY_SETTING:
					iAutoCity = op.getSetting("isAutoCity");
					autocity = iAutoCity;
					removeDialog(DIALOG_CITY_SETTING);
					showDialog(DIALOG_CITY_SETTING);
					break;
				case ITEM_SIM_SPEED_SETTING:
					iMonivol = op.getSetting("monivol");
					monivol = iMonivol;
					removeDialog(DIALOG_SIMSPEED_SETTING);
					showDialog(DIALOG_SIMSPEED_SETTING);
				    break;
				case ITEM_METHOD_SETTING:
					iXlguihua = op.getSetting("xlguihua");
					xluguihua = iXlguihua;
					removeDialog(DIALOG_LXGH_SETTING);
					showDialog(DIALOG_LXGH_SETTING);
					
					break;
				 case ITEM_BUS_SETTING:
	                 removeDialog(DIALOG_BUS_SETTING);
	                 showDialog(DIALOG_BUS_SETTING);
	                 break;
				 case ITEM_EXCEED_SPEED_SETTING:
					 removeDialog(DIALOG_CSBJ_SETTING);
					 showDialog(DIALOG_CSBJ_SETTING);
					 break;
				 case ITEM_AVOID_SETTING:
					 removeDialog(DIALOG_DODGE);
					 showDialog(DIALOG_DODGE);
					 break;
				 case ITEM_SAVE_SETTING:
					 removeDialog(DIALOG_SAFEDRIVING);
					 showDialog(DIALOG_SAFEDRIVING);
					 break;
				 case ITEM_VOLUMN_SETTING:
					 removeDialog(DIALOG_VOL_SETTING);
					 showDialog(DIALOG_VOL_SETTING);
					 break;
				 case ITEM_FONT_SETTING:
					   // Loaded here rather than in onCreateDialog, since the dialog uses
					   // whichSize as its checked row.
					   whichSize = op.getSetting("fontsize");
					   removeDialog(DIALOG_FONT_SIZE_SETTING);
					   showDialog(DIALOG_FONT_SIZE_SETTING);
					   break;
				 case ITEM_LOC_TIMEOUT_SETTING:
					 removeDialog(DIALOG_GPS_DELAY_SETTING);
					 showDialog(DIALOG_GPS_DELAY_SETTING);
					 break;
				 case ITEM_RESTORE_SETTING:
					 // The reset dialog is not removed first, so the instance built on the first
					 // click is shown again; it holds no per-open state.
					 showDialog(DIALOG_RESET_SETTING);
					 break;
				 
				default:
					break;
				}
			}
		});

		// Makes the hardware volume keys adjust the music stream while this screen has focus, the
		// same stream the volume dialog edits.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * 创建设置对话框
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// A local OpDB that shadows the field; the listeners created below capture this one.
		final OpDB op = new OpDB(this);
		Dialog dialog = null;

		switch (id) {
		// 自动设置城市
		case DIALOG_CITY_SETTING:
			dialog = new AlertDialog.Builder(this)
			.setTitle("自动设置默认城市")
			.setSingleChoiceItems(autoCitySet, iAutoCity,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Only records the pick; nothing is stored until the positive button,
							// so Cancel and Back leave the setting as it was.
							autocity = whichButton;
						}
					})
			.setPositiveButton(R.string.ui_center, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							op.updSetting("isAutoCity", autocity);
							 //判断参数
							if( autocity == 1 ){
								 TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
								 if( (telManager.getCellLocation() instanceof CdmaCellLocation) ){
									 CdmaCellLocation location = (CdmaCellLocation) telManager.getCellLocation();
									 int sid = location.getSystemId();
									 op.setAutoCity( sid );
								 }
							}
						}
					})
			.setNegativeButton(R.string.ui_cancle, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					})
			.setOnKeyListener(new OnKeyListener() {
				
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					 // Reports every key except Back as handled, so only Back reaches the dialog's
					 // own handling and cancels it; the same listener recurs in most dialogs
					 // below.
					 return keyCode != KeyEvent.KEYCODE_BACK;
				}
			}).
			create();

			break;
		// 模拟导航的项
		case DIALOG_SIMSPEED_SETTING:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.ui_setting_main_model_volcity)
					.setSingleChoiceItems(navivols, iMonivol,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// 模拟速度
									monivol = whichButton;
								}
							})
					.setPositiveButton(R.string.ui_center,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// 设置模拟速度
									op.updSetting("monivol", monivol);
								}
							})
					.setNegativeButton(R.string.ui_cancle,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
							.setOnKeyListener(new OnKeyListener() {
								
								public boolean onKey(DialogInterface dialog, int keyCode,
										KeyEvent event) {
									 return keyCode != KeyEvent.KEYCODE_BACK;
								}
							})
					.create();

			break;
			//路径规划的项
		case DIALOG_LXGH_SETTING:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.ui_setting_main_routingconfig)
					.setSingleChoiceItems(R.array.rounting_config, iXlguihua,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									xluguihua = whichButton;
								}
							})
					.setPositiveButton(R.string.ui_center,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									op.updSetting("xlguihua", xluguihua);
								}
							})
					.setNegativeButton(R.string.ui_cancle,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setOnKeyListener(new OnKeyListener() {

						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							return keyCode != KeyEvent.KEYCODE_BACK;
						}
					})
					.create();

			break;
			//超速预警
		case DIALOG_CSBJ_SETTING:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.ui_setting_main_alart)
					.setItems(overspeed,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									showDialog(DIALOG_OVERSPEEDS[whichButton]);
								}
							})
					.setPositiveButton(R.string.ui_center,
							new DialogInterface.OnClickListener() {
								// Both buttons only close the list; thresholds are saved by each
								// road's own dialog.
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setNegativeButton(R.string.ui_cancle,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
							.setOnKeyListener(new OnKeyListener() {
						
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							 return keyCode != KeyEvent.KEYCODE_BACK;
						}
					})
					.create();

			break;
		//规避设置
		case DIALOG_DODGE:
			// Any nonzero stored flag shows as checked, and the positive button writes back
			// exactly 1 or 0.
			isEvadeLight = op.getSetting("isLight") != 0;
			isEvadePay = op.getSetting("isEludeFee") != 0;
			
			final CharSequence[] items= {"规避红绿灯","规避收费路段 "};
			boolean[] itemsState = {isEvadeLight,isEvadePay};
			dialog = new  AlertDialog.Builder(Setting.this).setTitle("规避设置").setMultiChoiceItems(items,
			           itemsState, new DialogInterface.OnMultiChoiceClickListener() {
			       public void onClick(DialogInterface dialog, int which, boolean isChecked) {
			           switch (which) {
			           case 0:{
			        	    isEvadeLight = isChecked;
			           }
			           break;
			           case 1:{
			        	   isEvadePay = isChecked;
			           }
			        	break;
			        default:
			        	break;
			           }						
			   }
			}) .setPositiveButton(R.string.ui_center, new DialogInterface.OnClickListener() {
       
                public void onClick(DialogInterface dialog, int whichButton) {
               
                    op.updSetting("isLight", isEvadeLight ? 1:0);
                    op.updSetting("isEludeFee", isEvadePay ? 1:0);	      
                }
            }) .setNegativeButton(R.string.ui_cancle, new DialogInterface.OnClickListener() {
               
                public void onClick(DialogInterface dialog, int whichButton) {
               
                       // Discards this instance so the next open rebuilds it from storage.
                       removeDialog(DIALOG_DODGE);	               
                }
            }) .setOnKeyListener(new OnKeyListener() {
				
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					 return keyCode != KeyEvent.KEYCODE_BACK;
				}
			}).create();   
		
		break;
		case DIALOG_SAFEDRIVING:
			
			final CharSequence[] items1 = {"摄像头提示","直行提示","防疲劳驾驶提醒"};
			final OpDB db = new OpDB(this); 
			Monitor = db.getSetting("monitor");
			LineDr  = db.getSetting("zhixingmonitor");
			RestTip = db.getSetting("resttip");
			
			// Storage is inverted here: monitor=1 gives an unchecked box, while 0 or any other
			// value gives a checked one.
			if(Monitor == 1)
			{
				isMonitor = false;
			}else{
				isMonitor = true;
			}
			if(LineDr == 1)
			{
				isLineDr = false;
			}else{
				isLineDr = true;
			}
			if(RestTip == 1)
			{
				isRestTip = false;
			}else{
				isRestTip = true;
			}
			boolean[] itemsStates = {isMonitor,isLineDr,isRestTip};		
			dialog = new AlertDialog.Builder(Setting.this )
		    .setTitle("安全驾驶提示" )
		     .setMultiChoiceItems(items1,
	                         itemsStates,				                
		                     new DialogInterface.OnMultiChoiceClickListener() {          
		                        public void onClick(DialogInterface dialog, int which, boolean isCheckd) {
		                        	switch (which) {
			                           case 0:{
						        	    isMonitor = isCheckd;
						        	    System.out.println("isMonitor=......"+isMonitor);
			                           }
			                           break;
			                           case 1:{
			                        	  
			                        	   isLineDr  = isCheckd;
			                        	   System.out.println("isLineDr=......"+isLineDr);
			                           }
			                        	break;
			                           case 2:{
			                        	  
			                        	   isRestTip = isCheckd;
			                        	   // Checking the fatigue reminder opens the distance
			                        	   // picker over this dialog; unchecking it opens nothing.
			                        	   if(isRestTip)
			                        	   {
			                        		   
			                        		   showDialog(DIALOG_KM);
			                        	   }
			                           }
			                           break;
			                        default:
			                        	break;
			                           }	
		                        	
		                        }
		     })
		     .setPositiveButton(R.string.ui_center, new DialogInterface.OnClickListener() {
		                  public void onClick(DialogInterface dialog, int whichButton) {
		                     
		                       // Writes the inverse back: a checked box stores 0, an unchecked one
		                       // stores 1.
		                       db.updSetting("monitor", isMonitor ? 0:1);
		                       db.updSetting("zhixingmonitor", isLineDr ? 0:1);
		                       db.updSetting("resttip", isRestTip ? 0:1);
		                  }
		   })
		           .setNegativeButton(R.string.ui_cancle, new DialogInterface.OnClickListener() {
		              
		                public void onClick(DialogInterface dialog, int whichButton) {
		                      removeDialog(DIALOG_SAFEDRIVING);
		                }
		    })
		    .setOnKeyListener(new OnKeyListener() {
				
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					 return keyCode != KeyEvent.KEYCODE_BACK;
				}
			})
		    .create();			
		
		    break;
		case DIALOG_VOL_SETTING:
			LayoutInflater inflater=LayoutInflater.from(this);  
	        View rightView=inflater.inflate(R.layout.uivolumeset, null);
	        SeekBar mSeekBar = (SeekBar) rightView.findViewById(R.id.volume_seekbar);
	        // tv must be set before the volumizer is built, because its constructor writes the
	        // stored level into this label.
	        tv = (TextView) rightView.findViewById(R.id.showvol);
	        // Building the volumizer applies the stored level to the music stream at once and
	        // starts watching the system volume setting; stop must run on each close path to
	        // unregister that watcher.
	        mNotificationSeekBarVolumizer = new SeekBarVolumizer(getApplicationContext(), mSeekBar, AudioManager.STREAM_MUSIC);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.ui_setting_main_volume_control)
			.setView(rightView)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (mNotificationSeekBarVolumizer != null) {
								// Stopping first detaches the bar's listeners, so touch no longer
								// changes the stream after the value is saved.
								mNotificationSeekBarVolumizer.stop();
							}
							// Saves volume, which touch changes and the volume keys update.
							op.updSetting("vol", volume);
							removeDialog(DIALOG_VOL_SETTING);
						}
					})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (mNotificationSeekBarVolumizer != null) {
								// Restores the stored level to the stream, undoing changes made
								// live while dragging.
								mNotificationSeekBarVolumizer.revertVolume();
								mNotificationSeekBarVolumizer.stop();
							}
							removeDialog(DIALOG_VOL_SETTING);
						}
					})
			.setOnCancelListener(new OnCancelListener() {
					    public void onCancel(DialogInterface dialog) {
						removeDialog(DIALOG_VOL_SETTING);
						if (mNotificationSeekBarVolumizer != null) {
						mNotificationSeekBarVolumizer.revertVolume();
						mNotificationSeekBarVolumizer.stop();
						}
					}})
			.setOnKeyListener(new OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Only key-down events act: volume up and down step the level through the
						// volumizer and return false, Back returns false, and any other key is
						// consumed; key-up events all return false.
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
								mNotificationSeekBarVolumizer.changeVolume(true);

							} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
								mNotificationSeekBarVolumizer.changeVolume(false);
							} else if (keyCode != KeyEvent.KEYCODE_BACK) {
								return true;  
							}
						}
						return false;
				}}).
			create();

			break;

			//速度阈值
		case DIALOG_OVERSPEED_0:
			// Each road type passes its own storage keys for the speed threshold and the on/off
			// flag.
			dialog = createDialog(id,"高速路","caosu1","rb1");
			break;
		case DIALOG_OVERSPEED_1:
			dialog = createDialog(id,"快速路","caosu2","rb2");
			break;
		case DIALOG_OVERSPEED_2:
			dialog = createDialog(id,"一般路","caosu3","rb3");
			break;
		case DIALOG_FONT_SIZE_SETTING:
			      dialog = new AlertDialog.Builder(Setting.this)
			      .setIcon(R.drawable.lefticon)
			      .setTitle("设定系统字体大小")
			      .setSingleChoiceItems(font_size, whichSize, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								whichSize = which;
							}
			     })
			     .setPositiveButton(R.string.ui_center, new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                    	 // Saves the index first, then applies it through FontSizeManager: 0
                    	 // normalizes, any other value enlarges.
                    	 op.updSetting("fontsize", whichSize);
                    	if (whichSize == 0) {
	                    		 FontSizeManager.normalize();
	                    	} else {
	                    		 FontSizeManager.enlarge();
	                    	}
	                    	 // Starts a new instance and finishes this one, so the list is built
	                    	 // again from onCreate after the change.
	                    	 Setting.this.startActivity(new Intent(Setting.this, Setting.class));
	        	        	 Setting.this.finish();
                     }
                 }).setNegativeButton(R.string.ui_cancle, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							 removeDialog(DIALOG_FONT_SIZE_SETTING);
						}
					})
					.setOnCancelListener(new OnCancelListener() {
							    public void onCancel(DialogInterface dialog) {
									removeDialog(DIALOG_FONT_SIZE_SETTING);
					        }})
				.setOnKeyListener(new OnKeyListener() {
						
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							 return keyCode != KeyEvent.KEYCODE_BACK;
						}
					})
                         .create();   
			 break;
		case DIALOG_KM:{
			final OpDB kmTx = new OpDB(this);
			// Stored index into Constant.KILOMETERS, used as the initially checked row.
			kilometer =  kmTx.getSetting("kmtx");
			dialog = new AlertDialog.Builder(Setting.this).setTitle("防疲劳驾驶提醒")
            			.setSingleChoiceItems(Constant.KILOMETERS, kilometer, new DialogInterface.OnClickListener() {
               
                		public void onClick(DialogInterface dialog, int whichButton) {
                    	    kilometer = whichButton;
                    	    
               }
                }).setPositiveButton(R.string.ui_center, new DialogInterface.OnClickListener() {
                   
                    public void onClick(DialogInterface dialog, int which) {
                      kmTx.updSetting("kmtx", kilometer);  
                      // Every way out of this picker removes it and shows the safe-driving dialog
                      // again; as that dialog was not removed, showDialog returns its existing
                      // instance with the checkmarks as the user left them.
                      removeDialog(DIALOG_KM);
                      showDialog(DIALOG_SAFEDRIVING);
                   }
                   })
        .setNegativeButton(R.string.ui_cancle, new DialogInterface.OnClickListener() {
            
                public void onClick(DialogInterface dialog, int whichButton) {
                
                       removeDialog(DIALOG_KM);
                       showDialog(DIALOG_SAFEDRIVING);
                }
                })
        .setOnCancelListener(new OnCancelListener() {
            
                public void onCancel(DialogInterface dialog) {
                       removeDialog(DIALOG_KM);
                       showDialog(DIALOG_SAFEDRIVING);
                }
              })
        .setOnKeyListener(new OnKeyListener() {
				
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					 return keyCode != KeyEvent.KEYCODE_BACK;
				}
			}).create();   
		}
			break;
			//白天切换
		case DIALOG_BT_SETTING:{		
			// Times are stored as HHMM integers, so 730 becomes 7 hours and 30 minutes for the
			// picker's start.
			index1 = op.getSetting("daytime");
			mHour1 = updateHour(index1);
			mMinute1 = updateMinute(index1);
			
			 OnTimeSetListener mTimeSetListener =
				new OnTimeSetListener() {
				    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				    	mHour = hourOfDay;
				    	mMinute = minute;
				    	// Joins the hour with a two-digit minute and parses the result: 7:05 gives
				    	// "705", stored as 705; 0:05 gives "005", stored as 5, which updateHour
				    	// and updateMinute read back as 0 and 5.
				    	op.updSetting("daytime", Integer.parseInt(mHour+""+format(mMinute)));
				    }
				};
				 
				 // The final true asks for a 24-hour picker, matching the 0..23 hours kept in
				 // storage.
				 TimePickerDialog dg1 =  new TimePickerDialog(this, mTimeSetListener, mHour1, mMinute1, true);
				 dg1.setTitle("请设置白天切换时间");
				 dialog = dg1;
		}
		    break;
		    
		case DIALOG_HY_SETTING:{
			index2 = op.getSetting("nighttime");
			mHour1 = updateHour(index2);
			mMinute1 = updateMinute(index2);
			
			 OnTimeSetListener mTimeSetListener2 =
				new OnTimeSetListener() {
				    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				    	mHour = hourOfDay;
				    	mMinute = minute;
				    	// Same HHMM encoding as the day time, stored under "nighttime".
				    	op.updSetting("nighttime",  Integer.parseInt(mHour+""+format(mMinute)));
				    }
				};
				 TimePickerDialog dg2 =  new TimePickerDialog(this, mTimeSetListener2, mHour1, mMinute1, true);
				 dg2.setTitle("请设置黑天切换时间");
				 dialog = dg2;
		}
			 break;
		case DIALOG_BUS_SETTING:
			iChoose = op.getSetting("bus");
			dialog = new AlertDialog.Builder(
					Setting.this).setTitle(R.string.ui_setting_bus)
					.setSingleChoiceItems(R.array.bus_setting,
							iChoose,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									iChoose = whichButton;
								}
							})
					.setPositiveButton(R.string.ui_center,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									op.updSetting("bus", iChoose);
								}
							})
					.setNegativeButton(R.string.ui_cancle,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
							.setOnKeyListener(new OnKeyListener() {
								
								public boolean onKey(DialogInterface dialog, int keyCode,
										KeyEvent event) {
									 return keyCode != KeyEvent.KEYCODE_BACK;
								}
							})
					.create();
			break;
		
		case DIALOG_GPS_DELAY_SETTING:
			checkedItem = op.getSetting("delay");
			// A stored -1 is shown as the first entry.
			if (checkedItem == -1) {
				checkedItem = 0;
			}
			mWhichButton = checkedItem;
			dialog = new AlertDialog.Builder(
					Setting.this).setTitle("设置定位超时时间")
					.setSingleChoiceItems(delays, checkedItem,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									mWhichButton = whichButton;
								}
							})
                    .setPositiveButton(
                    		R.string.ui_center
                    		,new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            // Stores the index into delays, not a duration.
                            op.updSetting("delay", mWhichButton);
                            removeDialog(DIALOG_GPS_DELAY_SETTING);
                        }
                    })
                    .setNegativeButton(
                    		R.string.ui_cancle
                            ,new DialogInterface.OnClickListener()
                    {
                    	
                        public void onClick(DialogInterface dialog, int which) {
                        	removeDialog(DIALOG_GPS_DELAY_SETTING);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                    	 public void onCancel(DialogInterface dialog) {
         					removeDialog(DIALOG_GPS_DELAY_SETTING);
                    	 }
                     })
                     .setOnKeyListener(new OnKeyListener() {
							
							public boolean onKey(DialogInterface dialog, int keyCode,
									KeyEvent event) {
								 return keyCode != KeyEvent.KEYCODE_BACK;
							}
						})
                    .create();
			break;
		case DIALOG_RESET_SETTING:
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.ui_setting_main_reinit)
				.setMessage("确定生效，取消则不设置")
				.setPositiveButton(R.string.ui_center, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						FontSizeManager.normalize();
						// Resets the font size before op.onCreateSettings runs and the screen is
						// relaunched.
						op.onCreateSettings();
						Intent intent = new Intent();
						intent.putExtra("extra", "noannounce");
						intent.setClass(Setting.this, Setting.class);
						// Relaunches this screen with an extra and CLEAR_TOP, which finishes any
						// activities above an existing instance of Setting in the task.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Setting.this.startActivity(intent);
		            }})
		        .setNegativeButton(R.string.ui_cancle, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
		            }})
		        .setOnKeyListener(new OnKeyListener() {
								
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						 return keyCode != KeyEvent.KEYCODE_BACK;
					}})
		        .create();
			break;
		}
		return dialog;
	}

	/**
	 * 更新时间 先获取时
	 */
	private int updateHour(int x) {
		// Hour part of an HHMM value, e.g. 2145 / 100 = 21.
		return x / 100;
	}

	/**
	 * 更新时间 获得分
	 */
	private int updateMinute(int x) {
		// Minute part of an HHMM value: 2145 - 2100 = 45, the same as x % 100 for non-negative
		// input.
		return x - (x / 100 * 100);
	}

	/**
	 * 格式化时间，如果个位数 1变成01
	 */
	private String format(int x) {
		String value = x + "";
		// Pads a single digit, so 5 becomes "05" while 12 stays "12".
		if (value.length() == 1) {
			value = "0" + value;
		}
		return value;
	}

	/**
	 * 创建速度对话框
	 */
	private Dialog createDialog(final int id,String title,final String  DB_NAME_CAOSU,final String DB_NAME_RB){
		// Builds a threshold dialog for one road type: a radio pair turns the warning on or off
		// and a seek bar picks the speed. DB_NAME_CAOSU and DB_NAME_RB are the storage keys for
		// the speed and the flag, and id is this dialog's own id so every close path can remove it
		// and go back to the road list.
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.uidialog, null);
		// seek and text_vol are fields, reassigned on each call so the listeners below act on the
		// views of the dialog being built.
		seek = (SeekBar) textEntryView.findViewById(R.id.seek);
		text_vol = (TextView) textEntryView.findViewById(R.id.showvol);
		RadioGroup rg = (RadioGroup)textEntryView.findViewById(R.id.menu);
	
		 RadioButton rb = (RadioButton)textEntryView.findViewById(R.id.start); 
		 RadioButton rb1 = (RadioButton)textEntryView.findViewById(R.id.stop); 
		 // The start button's id is kept so the change listener can tell on from off.
		 sId = rb.getId();
		 //取得数据中状态
		 vol = op.getSetting(DB_NAME_CAOSU);
		 rbChecked = op.getSetting(DB_NAME_RB);
		 
		 // Flag 1 checks start and 0 checks stop; any other value leaves the radios as the layout
		 // has them, and the bar's state then follows whichever is checked.
		 if( rbChecked == 1 ){
			 rb.setChecked(true);
			 rb1.setChecked(false);
		 }
		 if( rbChecked == 0 ){
			 rb1.setChecked(true);
			 rb.setChecked(false);
		 }
		 if( rb1.isChecked() ){
			 seek.setEnabled(false);
			 seek.setFocusable(false);
		 }
		 if( rb.isChecked() ){
			 seek.setEnabled(true);
			 seek.setFocusable(true);
		 }
		 
		 // Flipping the radios enables or disables the bar and records the flag to save, 1 for on
		 // and 0 for off.
		 rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				public void onCheckedChanged(RadioGroup group, int checkedId) {
					
					if( checkedId == sId ){
						seek.setEnabled(true);
						seek.setFocusable(true);
						rbChecked = 1;
					}else{
						seek.setEnabled(false);
						seek.setFocusable(false);
						rbChecked = 0;
					}
				}
			});
		 // The label shows the stored value as it is, while the bar sits 40 below it, so a stored
		 // 80 puts the bar at 40.
		 text_vol.setText(vol+"");
		 seek.setProgress(vol-40);
		 seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// 向上取整到 10 的倍数
				 int rounded= (progress/10);
				 // Adds 40 after rounding: progress 23 gives 30 and a value of 70, progress 40
				 // stays 40 and gives 80, progress 0 gives 40.
				 rounded=rounded*10;
                 if(progress%10>0){
                	 rounded+=10;
                 }
				 vol = 0;
				 vol= (rounded+40);
				 text_vol.setText(vol+"");
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			 
		 });
	
			return new  AlertDialog.Builder(this) .setTitle(title) 
		                 .setView(textEntryView) .setPositiveButton(R.string.ui_center, new DialogInterface.OnClickListener() {
		                    
		                     public void onClick(DialogInterface dialog, int whichButton) {
		                        // Saves both values; if the bar was never moved, vol still holds
		                        // the stored value and is written back unchanged.
		                        op.updSetting(DB_NAME_CAOSU, vol);
		        		 		op.updSetting(DB_NAME_RB, rbChecked);	       
		                        removeDialog(id);
		                        // Reopens the road list so another road type can be set.
		                        showDialog(DIALOG_CSBJ_SETTING);
		                     }
		                     }) .setNegativeButton(R.string.ui_cancle, new DialogInterface.OnClickListener() {
		                     
		                      public void onClick(DialogInterface dialog, int whichButton) {
		                      
		                             removeDialog(id);
		                             showDialog(DIALOG_CSBJ_SETTING);
		                      }
		                     })
               .setOnCancelListener(new OnCancelListener() {
		                     
		                           public void onCancel(DialogInterface dialog) {
		                               removeDialog(id);
		                               showDialog(DIALOG_CSBJ_SETTING);
		                           }
		                         })
               .setOnKeyListener(new OnKeyListener() {
					
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						 return keyCode != KeyEvent.KEYCODE_BACK;
					}
				})
       .create();
	}
	
	/**
	 * Created anew each time the volume dialog is built; the dialog's listeners reach it through
	 * this field.
	 */
	private SeekBarVolumizer mNotificationSeekBarVolumizer;
	private TextView tv = null;// 用于显示音量值
	/**
	 * The level to save; initSeekBar replaces the 5 with the stored value, and touch or volume-key
	 * changes update it.
	 */
	private int volume = 5;// 默认值为5

	/**
	 * Links a seek bar to one audio stream: dragging sets the stream volume through a posted
	 * Runnable, a preview sound plays on changes, and a ContentObserver replays it when the system
	 * volume setting changes.
	 */
	public class SeekBarVolumizer implements OnFocusChangeListener,
			OnSeekBarChangeListener, Runnable {
		private int mStreamType = 0;
		private Context mContext = null;
		private AudioManager mAudioManager = null;
		/**
		 * Bound to the thread that builds the volumizer, where the posted volume changes then run.
		 */
		private Handler mHandler = new Handler();
		private Ringtone mRingtone = null;
		private SeekBar mSeekBar = null;
		/**
		 * Latest touch position, waiting to be applied by run.
		 */
		private int mLastProgress = 0;

		/**
		 * Fires when this stream's system volume setting changes, for example from the volume
		 * keys, and plays the preview if it is idle.
		 */
		private ContentObserver mVolumeObserver = new ContentObserver(mHandler) {
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				if (mRingtone != null && !mRingtone.isPlaying()) {
					sample();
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

			// The maximum comes from the stream, so a bar position equals a stream volume index.
			seekBar.setMax(mAudioManager.getStreamMaxVolume(mStreamType));

			volume = op.getSetting("vol");
			tv.setText(new Integer(volume).toString());
			mSeekBar.setProgress(volume);
			// Applies the stored level at once; flags 0 shows no system volume UI and plays no
			// sound.
			mAudioManager.setStreamVolume(mStreamType, volume, 0);
			// Listeners are attached only after setProgress, so the initial position does not
			// reach onProgressChanged.
			seekBar.setOnSeekBarChangeListener(this);
			seekBar.setOnFocusChangeListener(this);

			// VOLUME_SETTINGS is indexed by stream type to get the system setting for this stream.
			mContext.getContentResolver().registerContentObserver(
					Settings.System.getUriFor(Settings.System.VOLUME_SETTINGS[mStreamType]), false,
					mVolumeObserver);

			// The music stream previews with the default notification sound and any other stream
			// with the default ringtone; every caller of sample checks for a null ringtone first.
			mRingtone = RingtoneManager.getRingtone(mContext,
					(mStreamType == AudioManager.STREAM_MUSIC) ? Settings.System.DEFAULT_NOTIFICATION_URI
							: Settings.System.DEFAULT_RINGTONE_URI);
			if (mRingtone != null) {
				// Plays the preview on the stream being adjusted, so it is heard at the new level.
				mRingtone.setStreamType(mStreamType);
			}
		}

		/**
		 * Must run when the dialog closes: stops the preview, unregisters the observer and
		 * detaches the bar's listeners.
		 */
		public void stop() {
			stopSample();
			mContext.getContentResolver().unregisterContentObserver(
					mVolumeObserver);
			mSeekBar.setOnSeekBarChangeListener(null);
			mSeekBar.setOnFocusChangeListener(null);
		}

		public void revertVolume() {
			// Recreates the OpDB if the field is null, then reads the saved level and applies it
			// to the stream.
			if (op == null) {
				op = new OpDB(Setting.this);
			}
			volume = op.getSetting("vol");
			mAudioManager.setStreamVolume(mStreamType, volume, 0);
		}

		/* SeekBar.OnSeekBarChangeListener */
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromTouch) {
			// The label follows every progress change, including ones set from code by
			// changeVolume.
			tv.setText(new Integer(progress).toString());
			if (fromTouch) {
				postSetVolume(progress);
				// volume follows only touch changes here. Progress set from code updates the
				// label but not this value; changeVolume records it itself.
				volume = progress;
			}
		}

		/**
		 * Plays the preview first if it is idle, so the step is heard.
		 */
		public void changeVolume(boolean add) {
			if (mRingtone != null) {
				if (!mRingtone.isPlaying()) {
					sample();
				}
			}
			// Steps from the stream's current level and clamps it to 0..15. It moves the bar and
			// label and records the value to save; the stream volume itself is not set here
			// because the change is not from touch.
			int progress = mAudioManager.getStreamVolume(mStreamType);
			if (add) {
				if (progress < 15) {
					progress++;
				}
			} else {
				if (progress > 0) {
					progress--;
				}
			}
			tv.setText(new Integer(progress).toString());
			mSeekBar.setProgress(progress);
			volume = progress;
		}

		private void postSetVolume(int progress) {
			// Do the volume changing separately to give responsive UI
			mLastProgress = progress;
			// Dropping any pending post before posting keeps at most one queued update, so a fast
			// drag applies only the latest position.
			mHandler.removeCallbacks(this);
			mHandler.post(this);
			if (mRingtone != null) {
				if (!mRingtone.isPlaying()) {
					sample();
				}
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			// Replays the preview when the finger lifts, if it is idle.
			if (mRingtone != null) {
				if (!mRingtone.isPlaying()) {
					sample();
				}
			}
		}

		public void run() {
			// Runs on the handler's thread and applies the latest touch position with flags 0.
			mAudioManager.setStreamVolume(mStreamType, mLastProgress, 0);
		}

		private void sample() {
			// Expects a non-null ringtone; its callers check first.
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

		public void onFocusChange(View v, boolean hasFocus) {
			// Gaining focus plays the preview, if idle.
			if (hasFocus && mRingtone != null) {
				if (!mRingtone.isPlaying()) {
					sample();
				}
			}
		}
	}
}
