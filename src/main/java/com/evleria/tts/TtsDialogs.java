/*
 * Builds the text-to-speech alert dialogs that an activity shows under the DIALOG_* ids.
 * createDialog maps an id to one of the builders. Each builder wires the buttons and the cancel
 * and key listeners of a CustomAlertDialog. For the download and SD-card dialogs, closing the
 * dialog clears a navigation flag in the shared MapNaviState, and both buttons also remove the
 * dialog from the activity. The download dialog's buttons also turn off the TTS engine's checking,
 * and its confirm button opens TTSListActivity for a result.
 */
package com.evleria.tts;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;

import com.evleria.NaviManager;
import com.evleria.base.BaseActivity;
import com.evleria.base.map.MapActivity;
import com.evleria.base.map.MapNaviState;
import com.evleria.widget.CustomAlertDialog;

public class TtsDialogs {
	
	public static final int DIALOG_NONE = 0x600;
	public static final int DIALOG_NO_SDCARD = 0x601;
	public static final int DIALOG_SDCARD_REMOVED = 0x602;
	public static final int DIALOG_UNUSED = 0x603;
	public static final int DIALOG_VOICE_MISSING = 0x604;
	public static final int DIALOG_DOWNLOAD = 0x605;
	public static final int DIALOG_DOWNLOAD_FORCED = 0x606;
	
	/**
	 * Returns null for any type other than DIALOG_NO_SDCARD, DIALOG_DOWNLOAD and
	 * DIALOG_DOWNLOAD_FORCED. The voice-missing dialog is only available by calling
	 * createVoiceMissingDialog directly.
	 */
	public static Dialog createDialog(final Activity activity, final Handler handler, int type) {
		Dialog dialog = null;
		switch(type) {
		case DIALOG_NO_SDCARD:
			dialog = createSdCardDialog(activity);
			break;
		case DIALOG_DOWNLOAD:
			dialog = createDownloadDialog(activity, handler, false);
			break;
		case DIALOG_DOWNLOAD_FORCED:
			dialog = createDownloadDialog(activity, handler, true);
			break;
		}
		return dialog;
	}

	/**
	 * forceAdding only changes the request code used to open the list activity: 524 when true and
	 * 521 when false. This lets the result handler tell the two cases apart.
	 */
	private static Dialog createDownloadDialog(final Activity activity, final Handler handler, final boolean forceAdding) {
		//自封装对话框
		CustomAlertDialog dialog = new CustomAlertDialog(activity);
		dialog.setTitle("提示");
		dialog.setMessage("使用导航功能需要先下载提示语音,现在下载？");
		dialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// Both buttons turn checking off. Here it happens before the list activity is
            	// started.
            	NaviManager.getInstance().getTtsEngine().setChecking(false);
            	// Only the first set flag is cleared, in the order 0x10, 0x80, 0x100. For example,
            	// with both 0x10 and 0x100 set, only 0x10 goes and 0x100 stays set. The same chain
            	// repeats in the listeners below.
            	if (0L < (MapNaviState.getState() & 0x10L)) {
        			MapNaviState.clearState(16L);
        		
        		} else if (0L < (MapNaviState.getState() & 0x80L)) {
        			MapNaviState.clearState(128L);
        		
        		} else if (0L < (MapNaviState.getState() & 0x100L)) {
        			MapNaviState.clearState(256L);	
        		}
            	
            	Intent intent = new Intent();
            	intent.setClass(activity, TTSListActivity.class);
            	// The cast requires the activity to be a BaseActivity, or a ClassCastException is
            	// thrown. The three-argument startActivityForResult belongs to BaseActivity.
            	if (forceAdding) {
            		((BaseActivity)activity).startActivityForResult(intent, 524, true);
            	} else {
            		((BaseActivity)activity).startActivityForResult(intent, 521, true);
            	}

            	// Removing the managed dialog drops the activity's cached instance, so the next
            	// request for this id builds it again through createDialog.
            	activity.removeDialog(DIALOG_DOWNLOAD);
            	
            }
        });
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	
            	if (0L < (MapNaviState.getState() & 0x10L)) {
        			MapNaviState.clearState(16L);
        		
        		} else if (0L < (MapNaviState.getState() & 0x80L)) {
        			MapNaviState.clearState(128L);
        		
        		} else if (0L < (MapNaviState.getState() & 0x100L)) {
        			MapNaviState.clearState(256L);	
        		}
            	//选择"取消"不下载离线语音时,默认为在线模式
            	NaviManager.getInstance().getTtsEngine().setChecking(false);

            	activity.removeDialog(DIALOG_DOWNLOAD);
            }
		});
		// A cancel clears the flag but, unlike the buttons, neither turns off checking nor removes
		// the dialog.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (0L < (MapNaviState.getState() & 0x10L)) {
        			MapNaviState.clearState(16L);
        		
        		} else if (0L < (MapNaviState.getState() & 0x80L)) {
        			MapNaviState.clearState(128L);
        		
        		} else if (0L < (MapNaviState.getState() & 0x100L)) {
        			MapNaviState.clearState(256L);	
        		}
			}
			
		});
		// Runs for every key event, down and up alike, and its flag chain covers only 0x10 and
		// 0x80. Returning true consumes only KEYCODE_SEARCH; every other key passes through to the
		// dialog.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (0L < (MapNaviState.getState() & 0x10L)) {
        			MapNaviState.clearState(16L);
        		} else if (0L < (MapNaviState.getState() & 0x80L)) {
        			MapNaviState.clearState(128L);
        		}
            	return keyCode == KeyEvent.KEYCODE_SEARCH;
            }
        });
		return (Dialog) dialog;
	}
	
	/**
	 * Every listener here skips the flag clearing when the host is a MapActivity, so in that case
	 * the navigation state stays untouched.
	 */
	public static Dialog createSdCardDialog(final Activity activity) {
		//自封装对话框
		CustomAlertDialog dialog = new CustomAlertDialog(activity);
		dialog.setTitle("提示");
		dialog.setMessage("SD卡不存在,请插入SD卡并下载语音数据!");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	if (!(activity instanceof MapActivity)) {
            		if (0L < (MapNaviState.getState() & 0x10L)) {
            			MapNaviState.clearState(16L);
            		
            		} else if (0L < (MapNaviState.getState() & 0x80L)) {
            			MapNaviState.clearState(128L);	
            		}
            	
            	}
            	activity.removeDialog(DIALOG_SDCARD_REMOVED);
            }
        });
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	if (!(activity instanceof MapActivity)) {
            		if (0L < (MapNaviState.getState() & 0x10L)) {
            			MapNaviState.clearState(16L);
            		
            		} else if (0L < (MapNaviState.getState() & 0x80L)) {
            			 MapNaviState.clearState(128L);	
            		}
            	
            	}
            	activity.removeDialog(DIALOG_SDCARD_REMOVED);
            }
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (!(activity instanceof MapActivity)) {
            		if (0L < (MapNaviState.getState() & 0x10L)) {
            			MapNaviState.clearState(16L);
            		
            		} else if (0L < (MapNaviState.getState() & 0x80L)) {
            			MapNaviState.clearState(128L);	
            		}
            	
            	}
            	return keyCode == KeyEvent.KEYCODE_SEARCH;
            }
        });
		return (Dialog) dialog;
		
	}
	
	/**
	 * Touches no navigation state. Both buttons only remove the dialog, and the key listener only
	 * swallows the search key.
	 */
	public static Dialog createVoiceMissingDialog(final Activity activity) {
		//自封装对话框
		CustomAlertDialog dialog = new CustomAlertDialog(activity);
		dialog.setTitle("提示");
		dialog.setMessage("您选择的语音不存在,请设置选择其他语音!");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	activity.removeDialog(DIALOG_VOICE_MISSING);
            }
        });
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	activity.removeDialog(DIALOG_VOICE_MISSING);
            }
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_SEARCH;
            }
        });
		return (Dialog) dialog;
		
	}
}
