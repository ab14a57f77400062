/*
 * Builds the dialogs that the channel configuration activity shows by id, and runs the one-shot
 * location request started from the destination chooser. createDialog sends each id to a builder,
 * and most builders cast the activity to TrafficWidgetConfActivity and read or change its selected
 * channel. Static fields hold the state shared across dialogs: the activity last given to the
 * destination chooser, a receiver for the location broadcast, a timeout timer and handler, and a
 * screen wake lock. A location request ends in one of three ways: a "cur_loc" broadcast arrives,
 * the timer fires, or the loading dialog is cancelled. Each of these unregisters the receiver,
 * removes the loading dialog and releases the wake lock.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.data.cache.DataManager;
import com.evleria.pubobj.PoiBase;
import com.evleria.traffic.act.TrafficWidgetConfActivity;
import com.evleria.tts.TtsManager;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.CustomToast;
import com.evleria.widget.MenuEntry;
import com.evleria.widget.MenuItemAdapter;
import com.evleria.widget.SingleGearLoadingDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TrafficWidgetDialogs {

	/**
	 * The ids below are this base plus 8 to 17, so with 8 * 1024 = 8192 they run from 8200 to
	 * 8209; createDialog switches on them.
	 */
	public static final int DIALOG_ID_BASE = 8 * 1024;

	public static final int DIALOG_DELETE_CHANNEL_CONFIRM = DIALOG_ID_BASE + 8;
	public static final int DIALOG_CHANNEL_MENU = DIALOG_ID_BASE + 9;
	public static final int DIALOG_RENAME_CHANNEL = DIALOG_ID_BASE + 10;
	public static final int DIALOG_EMPTY_KEYWORD = DIALOG_ID_BASE + 11;
	public static final int DIALOG_DESTINATION_CHOICE = DIALOG_ID_BASE + 12;
	public static final int DIALOG_RESERVED = DIALOG_ID_BASE + 13;
	public static final int DIALOG_RENAME_CHANNEL_ERROR = DIALOG_ID_BASE + 14;
	public static final int DIALOG_ILLEGAL_NAME = DIALOG_ID_BASE + 15;
	public static final int DIALOG_LOCATING = DIALOG_ID_BASE + 16;
	public static final int DIALOG_LOCATE_TIMEOUT = DIALOG_ID_BASE + 17;

	/**
	 * Limit enforced live by the rename field's text watcher, which cuts longer text back to this
	 * many characters.
	 */
	private static int maxRoadNamNum = 20;

	/**
	 * Created by createChannelMenuDialog and reused by the rename field's length hint, so the
	 * channel menu must be built before that hint can fire.
	 */
	private static Toast hintToast = null;

	/**
	 * Set by createDestinationDialog and read by the receiver and the timeout handler below, so
	 * both act on the activity that last built the destination chooser.
	 */
	private static Activity activity = null;

	/**
	 * Receives the location fix requested from the destination chooser; it is registered there
	 * with a "cur_loc" filter and unregisters itself on the first match.
	 */
	private static BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null && intent.getAction().equals("cur_loc")) {
				// Stopping the timer here keeps a pending timeout from following a fix that has
				// already arrived.
				if(locateTimer != null) {
					locateTimer.cancel();
					locateTimer = null;
				}
				// Unregistering before handling means a later broadcast cannot deliver a second
				// fix for the same request.
				LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
				activity.removeDialog(TrafficWidgetDialogs.DIALOG_LOCATING);
				// Releases the lock that was acquired when the loading dialog was built.
				if(wakeLock != null) {
					updateWakeLock(activity, false);
				}
				// getParcelableExtra returns null when the extra is absent, so onLocationReceived
				// can receive null.
				Location loc = (Location)intent.getParcelableExtra("curloc");
				((TrafficWidgetConfActivity)activity).onLocationReceived(loc);
			}

		}
	};

	/**
	 * Pending timeout for the current location request; any earlier timer is cancelled and
	 * replaced when a new request starts.
	 */
	private static Timer locateTimer = null;

	/**
	 * Screen-bright wake lock, created lazily by updateWakeLock and set back to null when it is
	 * released.
	 */
	private static PowerManager.WakeLock wakeLock = null;

	private static final int MESSAGE_LOCATE_TIMEOUT = 0;
	/**
	 * The timer task sends MESSAGE_LOCATE_TIMEOUT here; the teardown then runs through
	 * runOnUiThread because it removes and shows dialogs.
	 */
	private static Handler timeoutHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch(msg.what) {
			case MESSAGE_LOCATE_TIMEOUT:
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Same teardown as the receiver: stop listening, drop the loading dialog
						// and release the lock, then show the timeout alert.
						LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
						activity.removeDialog(TrafficWidgetDialogs.DIALOG_LOCATING);
						if(wakeLock != null) {
							updateWakeLock(activity, false);
						}
						// Removing before showing makes showDialog build a fresh alert instead of
						// reusing one cached from an earlier timeout.
						activity.removeDialog(TrafficWidgetDialogs.DIALOG_LOCATE_TIMEOUT);
						activity.showDialog(TrafficWidgetDialogs.DIALOG_LOCATE_TIMEOUT);
					}
				});
				break;
			}
		}
	};

	/**
	 * Returns null for any id not listed, including DIALOG_RESERVED; handler is passed only to the
	 * destination builder.
	 */
	public static Dialog createDialog(final Activity act, Handler handler, Message msg, int id) {
		Dialog dialog = null;
		switch(id) {
		// Both ids share one builder; the id is passed on so the buttons know which variant they
		// belong to.
		case DIALOG_RENAME_CHANNEL:
		case DIALOG_RENAME_CHANNEL_ERROR:
			dialog = createRenameDialog(act, id);
			break;
		case DIALOG_CHANNEL_MENU:
			dialog = createChannelMenuDialog(act);
			break;
		case DIALOG_DELETE_CHANNEL_CONFIRM:
			dialog = createDeleteConfirmDialog(act);
			break;
		case DIALOG_EMPTY_KEYWORD:
			dialog = createEmptyKeywordDialog(act);
			break;
		case DIALOG_DESTINATION_CHOICE:
			dialog = createDestinationDialog(act, handler);
			break;
		case DIALOG_ILLEGAL_NAME:
			dialog = createIllegalNameDialog(act);
			break;
		case DIALOG_LOCATING:
			// The lock is acquired whenever the loading dialog is built and released on whichever
			// path ends the request.
			updateWakeLock(act, true);
			SingleGearLoadingDialog l = new SingleGearLoadingDialog(act);
			dialog = l;
			l.setTitleText("提示");
			l.setMessageText("正在定位...");
			// Cancelling abandons the request: the timer stops, the lock is released and the
			// receiver is unregistered, so a late fix is ignored.
			l.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					act.removeDialog(TrafficWidgetDialogs.DIALOG_LOCATING);
					if(locateTimer != null) {
						locateTimer.cancel();
						locateTimer = null;
					}
					TrafficWidgetDialogs.updateWakeLock(act, false);
					LocalBroadcastManager.getInstance(act).unregisterReceiver(receiver);
				}});
			l.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Returning true consumes the search and menu keys while locating; other keys,
					// back included, get normal handling.
					if(keyCode ==KeyEvent.KEYCODE_SEARCH
					|| keyCode ==KeyEvent.KEYCODE_MENU) {
						return true;
					}
					return false;
				}
			});
			 break;
		case DIALOG_LOCATE_TIMEOUT:
			CustomAlertDialog cl = new CustomAlertDialog(act);
			dialog = cl;
			cl.setTitle("提示");
			cl.setMessage("定位超时，请重新定位。");
			cl.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			cl.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				};
			});
			break;
		}
		return dialog;
	}

	/**
	 * Builds the two-item menu for the selected channel: item 0 opens the rename dialog and item 1
	 * opens the delete confirmation.
	 */
	public static Dialog createChannelMenuDialog(final Activity act) {

		// Creates the shared hint toast that the rename field's length check shows later.
		hintToast = CustomToast.makeToastFromResource(act, R.string.ui_enavi_hint, Toast.LENGTH_SHORT);
		CustomAlertDialog dialog = new CustomAlertDialog(act);
		dialog.setTitle(R.string.ui_notify);
		String[] items = { "修改名称" , "删除频道" };
		final Activity activity = act;
		dialog.setItems(items, new DialogInterface.OnClickListener() {

		    public void onClick(DialogInterface dialog, int item) {
		        switch(item) {
		        case 0:
		        	// Removing first forces the rename dialog to be rebuilt, so its field is
		        	// prefilled with the current selected channel's name.
		        	activity.removeDialog(DIALOG_RENAME_CHANNEL);
		        	activity.showDialog(DIALOG_RENAME_CHANNEL);
		        	break;
		        case 1:
		        	// The delete path also removes this menu; the rename path leaves it in place.
		        	activity.removeDialog(DIALOG_CHANNEL_MENU);
		        	activity.removeDialog(DIALOG_DELETE_CHANNEL_CONFIRM);
		        	activity.showDialog(DIALOG_DELETE_CHANNEL_CONFIRM);
		        	break;
		        }
		    }
		});

		dialog.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		return dialog;
	}

	/**
	 * Reads the channel name at TrafficWidgetConfActivity.selectedPosition when the dialog is
	 * built; the channel menu removes the cached confirmation before showing it, so each one names
	 * the current selection.
	 */
	public static Dialog createDeleteConfirmDialog(Activity act) {
		final TrafficWidgetConfActivity confAct = (TrafficWidgetConfActivity) act;
		final Activity activity = act;
		String channelName = confAct.getChannels().get(TrafficWidgetConfActivity.selectedPosition).getName();

		CustomAlertDialog dialog = new CustomAlertDialog(act);
		dialog.setTitle("注意");
		dialog.setMessage("您确定要删除频道 “" + channelName + "” 吗？");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Removes the channel by the selected id, refreshes the list, and then writes the
				// whole remaining channel list through the data manager.
				confAct.getChannelManager().removeChannel(confAct.getSelectedId());
				confAct.getAdapter().notifyDataSetChanged();
				DataManager.getInstance().getRoadTrafficInterface()
					.insert((ArrayList<ChannelItem>)confAct.getChannelManager().getChannels());

				// After the last channel is deleted, a new TrafficWidgetConfActivity is started
				// for a result and the current one finishes.
				if(confAct.getChannelManager().getChannels().size() == 0) {
						Intent intent = new Intent(activity, TrafficWidgetConfActivity.class);
						activity.startActivityForResult(intent, 0);
						activity.finish();
				}
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		return dialog;
	}

	/**
	 * With DIALOG_RENAME_CHANNEL a confirmed name renames an existing channel; with
	 * DIALOG_RENAME_CHANNEL_ERROR it is set on selectedChannel and passed to addChannel as a point
	 * at the channel's destination. Because the field is prefilled from selectedChannel, that
	 * field must be non-null when this runs.
	 */
	public static Dialog createRenameDialog(final Activity act, int id) {
		final Activity activity = act;
		final TrafficWidgetConfActivity confAct = (TrafficWidgetConfActivity) act;
		final int dialogId = id;
		final EditText nameInput = new EditText(act);

		OnClickListener positiveListener = new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
					String str = nameInput.getText().toString();
					// The watcher already trims input to 20, so this branch is a second check;
					// longer text reopens the dialog as the error variant.
					if (str.length() > 20) {
						CustomToast.makeToast(activity, "频道名称大于20个字,请重新输入", Toast.LENGTH_LONG)
								.show();
						activity.removeDialog(DIALOG_RENAME_CHANNEL);
						activity.removeDialog(DIALOG_RENAME_CHANNEL_ERROR);
						activity.showDialog(DIALOG_RENAME_CHANNEL_ERROR);
					/* 控制文本不为空 */
					} else if (str.trim().equals("")) {
						// Blank or whitespace-only text, for example "   ", shows the
						// empty-keyword alert instead of renaming.
						activity.showDialog(DIALOG_EMPTY_KEYWORD);
					} else {

   						if (DIALOG_RENAME_CHANNEL == dialogId) {
   							// renameChannel returning false is handled as a duplicate name: a
   							// prompt is played through TtsManager and the dialog is rebuilt,
   							// prefilled again from the unchanged selectedChannel.
   							if(confAct.getChannelManager().renameChannel(confAct.selectedChannel.getId(), str)) {
   								confAct.getAdapter().notifyDataSetChanged();
   								// Clearing the selection after a successful rename means a channel
   								// must be selected again before the next rename.
   								confAct.selectedChannel = null;
   								activity.removeDialog(DIALOG_RENAME_CHANNEL);
   							} else {
								TtsManager.getInstance().playWithCallback(NaviManager.getInstance().getUiHandler(), 3,
   										"频道名称已存在,请重新输入", -1L, false);
								activity.removeDialog(DIALOG_RENAME_CHANNEL);
								activity.showDialog(DIALOG_RENAME_CHANNEL);
   							}
   						} else {
   							confAct.selectedChannel.setName(str);
   							String channelName = confAct.selectedChannel.getName();
   							// getDestX is used as longitude and getDestY as latitude when the
   							// PoiBase is built.
   							int lon = confAct.selectedChannel.getDestX();
   							int lat = confAct.selectedChannel.getDestY();
   							PoiBase poi = new PoiBase(channelName, null, lon, lat);
							confAct.addChannel(poi, confAct.selectedChannel.getId());
   						}
					}

				}
			};


		OnClickListener negativeListener = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel removes only the variant this instance was built for.
				if (DIALOG_RENAME_CHANNEL == dialogId) {
					activity.removeDialog(DIALOG_RENAME_CHANNEL);
				} else {
					activity.removeDialog(DIALOG_RENAME_CHANNEL_ERROR);
				}
			}
		};

		RelativeLayout rl = new RelativeLayout(act);
		// 设置背景色为白色
		rl.setBackgroundColor(Color.WHITE);

		nameInput.setMaxHeight(30);
		// The LengthFilter caps typed text at 100 characters; the watcher below trims to 20 before
		// that cap is reached.
		InputFilter[] filters = { new InputFilter.LengthFilter(
				100) };
		nameInput.setFilters(filters);
		nameInput.setSingleLine(true);
		nameInput.setBackgroundResource(R.drawable.ui_map_inputclick);
		nameInput.setTextColor(act.getResources().getColor(R.color.defaulttextcolor));

		nameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Example: pasting 25 characters gives s.length() 25 > 20, so the hint shows, the
				// text becomes its first 20 characters and the cursor moves to the end. The
				// setText call runs this callback again with length 20, which passes the check and
				// stops.
				if (s.length() > maxRoadNamNum) {
					showLengthHint();
					nameInput.setText(s.subSequence(0, maxRoadNamNum));
					nameInput.setSelection(nameInput.getText().toString()
							.length());
				}
			}
			private void showLengthHint() {
				hintToast.setText(R.string.ui_enavi_hint);
				hintToast.show();
			}
		});
		// Any exception thrown while placing the cursor at the end of the prefilled name is caught
		// and ignored.
		String channelName = TrafficWidgetConfActivity.selectedChannel.getName();
		nameInput.setText(channelName);
		try {
			nameInput.setSelection(channelName.length());
		} catch (Exception e) {
		}

		// The field fills the layout's width with 10-pixel margins on the left and right.
		MarginLayoutParams lpPara = new MarginLayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lpPara.setMargins(10, 0, 10, 0);
		LayoutParams param = new LayoutParams(lpPara);
		param.addRule(RelativeLayout.BELOW, 100);
		rl.addView(nameInput, param);

		CustomAlertDialog dialog = new CustomAlertDialog(act);
		dialog.setTitle("频道名字修改");
		dialog.addContentView(rl);
		dialog.setPositiveButton("确定", positiveListener);
		dialog.setNegativeButton("取消", negativeListener);

		return dialog;
	}

	/**
	 * Shown by the rename dialog when the entered name is blank.
	 */
	public static Dialog createEmptyKeywordDialog(Activity act) {
		CustomAlertDialog dialog = new CustomAlertDialog(act);
		dialog.setTitle("提示");
		dialog.setMessage("关键字不能为空！");
		dialog.setPositiveButton("",  new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		return dialog;
	}

	/**
	 * Built for DIALOG_ILLEGAL_NAME; none of the builders here check the name's characters.
	 */
	public static Dialog createIllegalNameDialog(Activity act) {
		CustomAlertDialog dialog = new CustomAlertDialog(act);
		dialog.setTitle("提示");
		dialog.setMessage("名称含非法字符，请重新输入！（仅限汉字、数字、括号）");
		dialog.setPositiveButton("",  new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		return dialog;
	}

	/**
	 * Builds the four-choice destination picker. Choice 0 uses the recent location or starts a
	 * location request, and choices 1 to 3 hand off to the activity. The picker is removed after
	 * any choice.
	 */
	public static Dialog createDestinationDialog(Activity act, Handler handler) {
		CustomAlertDialog dialog = new CustomAlertDialog(act);
		dialog.setTitle("选择目的地");
		// Must be set before a location request starts, because the receiver and the timeout
		// handler use this field.
		activity = act;
		MenuItemAdapter adapter = new MenuItemAdapter(act, android.R.layout.simple_list_item_single_choice);
		adapter.addItem(new MenuEntry(0, null, "我的位置", null, R.color.defaulttextcolor));
		adapter.addItem(new MenuEntry(1, null, "关键字搜索", null, R.color.defaulttextcolor));
		adapter.addItem(new MenuEntry(2, null, "从收藏夹中选择", null, R.color.defaulttextcolor));
		adapter.addItem(new MenuEntry(3, null, "从历史记录中选择", null, R.color.defaulttextcolor));

		// 定位、关键字搜索、收藏夹、历史记录
		final int[] choices = { 0, 1, 2, 3 };
		final Activity activity = act;
		dialog.setAdapter(adapter, -1, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// choices maps each list position to an action; the current mapping is the
				// identity.
				switch(choices[which]) {
				case 0:
					// Set before the fix is delivered, whether it comes from the recent location
					// or from a later broadcast.
					TrafficWidgetConfActivity.awaitingLocation = true;
					// Without a location service, choice 0 only sets the flag and closes the
					// picker.
					if (((EnaviAplication)activity.getApplication()).getLocationService() != null) {
						Location loc = ((EnaviAplication)activity.getApplication()).getRecentLocation();
						if(null != loc) {
							((TrafficWidgetConfActivity)activity).onLocationReceived(loc);
						} else {
							IntentFilter filter = new IntentFilter();
							filter.addAction("cur_loc");
							// Unregistering first keeps the receiver registered at most once, even
							// when the picker is used again.
							LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
							LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
							((EnaviAplication)activity.getApplication()).startCnetLocationService();
							// Timeout in seconds, indexed by int setting 26, which must be 0 to 3.
							// The default index 2 gives 120 s, and a stored 0 schedules 30 * 1000
							// = 30000 ms.
							final long[] timeout = {30, 60, 2 * 60, 3 * 60};
							if(locateTimer != null) {
								locateTimer.cancel();
								locateTimer = null;
							}
							locateTimer = new Timer();
							activity.removeDialog(TrafficWidgetDialogs.DIALOG_LOCATING);
							// Building the loading dialog also acquires the wake lock.
							activity.showDialog(TrafficWidgetDialogs.DIALOG_LOCATING);
							int index = 2;
							if(((EnaviAplication)activity.getApplication()).getIntSettings().containsKey(26)){
								index = ((EnaviAplication)activity.getApplication()).getIntSettings().get(26);
							}
							locateTimer.schedule(new TimerTask() {

							@Override
							public void run() {
								// Removing any queued message first leaves at most one timeout
								// message pending.
								timeoutHandler.removeMessages(MESSAGE_LOCATE_TIMEOUT);
								timeoutHandler.sendEmptyMessage(MESSAGE_LOCATE_TIMEOUT);
							}
							}, timeout[index] * 1000);
						}
					}
					break;
				case 1:
					((TrafficWidgetConfActivity)activity).startAroundSearch();
					break;
				case 2:
					((TrafficWidgetConfActivity)activity).openPoiList(true);
					break;
				case 3:
					((TrafficWidgetConfActivity)activity).openPoiList(false);
					break;
				}
				// The picker is discarded after every choice, so the next showDialog rebuilds it.
				activity.removeDialog(TrafficWidgetDialogs.DIALOG_DESTINATION_CHOICE);
			}
		});

		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consumes the menu key while the picker is open.
				if(keyCode == KeyEvent.KEYCODE_MENU) {
					return true;
				}
				return false;
			}
		});
		return dialog;
	}

	/**
	 * With isToAdd true, creates the lock if needed and acquires it, releasing it first if held so
	 * there is at most one hold. With false, releases the lock and drops the instance, so the next
	 * acquire creates a new one.
	 */
	private static void updateWakeLock(Activity act, boolean isToAdd) {
		if(wakeLock == null) {
			PowerManager pm = (PowerManager)act.getSystemService(Context.POWER_SERVICE);
			if(pm != null) {
				wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, act.getPackageName());
			}
		}
		// Returns without change when no PowerManager could be obtained.
		if(wakeLock == null) {
			return;
		}

		if(isToAdd) {
			if(wakeLock.isHeld()) {
				wakeLock.release();
			}
			wakeLock.acquire();
		} else {
			if(wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
			}
		}
	}
}
