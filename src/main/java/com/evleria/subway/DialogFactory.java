/*
 * Creates the map screen's dialogs by id and connects their buttons and cancel actions to a
 * Handler. The load-failure and low-space alerts share one title string. On their confirm button
 * they dismiss themselves and post message 4194410, with arg1 set to
 * SubwayFileUtil.MSG_NO_SPACE_DOWNLOAD or MSG_NO_SPACE_UPDATE. The two loading dialogs post
 * 4194311 when cancelled. Two of the cancel paths also finish the calling activity.
 */
package com.evleria.subway;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;

import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.SingleGearLoadingDialog;

public class DialogFactory {
	
	
	/**
	 * Ids run consecutively from 4096; DIALOG_NONE has no case in createDialog, so it and any
	 * unknown id yield null.
	 */
	public static final int DIALOG_NONE = 4096;
	public static final int DIALOG_LOADING_CITY = 4097;
    public static final int DIALOG_LOADING_LINES = 4098;
    public static final int DIALOG_LINES_LOAD_FAILED = 4099;
    public static final int DIALOG_CITY_LOAD_FAILED = 4100;
    public static final int DIALOG_NO_SPACE = 4101;
    public static final int DIALOG_NO_SPACE_RETRY = 4102;
	
	public static Dialog createDialog(Activity activity, int dialogId, Handler handler) {
		Dialog dialog = null;
		switch(dialogId) {
			case DIALOG_LOADING_CITY:
				dialog = createLoadingCityDialog(activity, handler);
				break;
			case DIALOG_LOADING_LINES:
				dialog = createLoadingLinesDialog(activity, handler);
				break;
			case DIALOG_LINES_LOAD_FAILED:
				dialog = createLinesLoadFailedDialog(activity, handler); 
				break;
			case DIALOG_CITY_LOAD_FAILED:
				dialog = createCityLoadFailedDialog(activity, handler); 
				break;
			case DIALOG_NO_SPACE:
				dialog = createNoSpaceDialog(activity, handler);
				break;
			case DIALOG_NO_SPACE_RETRY:
				dialog = createNoSpaceRetryDialog(activity, handler);
				break;
			default:
				break;
		}
		return dialog;
	}
	
	/**
	 * Confirm sends MSG_NO_SPACE_DOWNLOAD, the same arg1 as createNoSpaceRetryDialog, while
	 * cancelling only dismisses the dialog.
	 */
	public static Dialog createCityLoadFailedDialog(Activity activity, final Handler handler) {
		CustomAlertDialog alertDialog =  new CustomAlertDialog(activity);
		alertDialog.setTitle("\u5730\u94c1\u6982\u51b5\u56fe");
        alertDialog.setMessage("\u5f53\u524d\u57ce\u5e02\u5730\u94c1\u6570\u636e\u52a0\u8f7d\u5931\u8d25,\u8bf7\u91cd\u8bd5...");
        alertDialog.setPositiveButton("\u786e\u5b9a",     
        		new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                        // obtainMessage(what, arg1, arg2) puts the SubwayFileUtil constant in arg1
                        // and 0 in arg2.
                        handler.sendMessage(handler.obtainMessage(4194410, SubwayFileUtil.MSG_NO_SPACE_DOWNLOAD, 0));
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
        return alertDialog;
	}
	
	
	/**
	 * Unlike the city variant, confirm sends MSG_NO_SPACE_UPDATE, and cancelling finishes the
	 * activity, so backing out of this dialog leaves the screen.
	 */
	public static Dialog createLinesLoadFailedDialog(Activity activity, final Handler handler) {
		CustomAlertDialog alertDialog =  new CustomAlertDialog(activity); 
		alertDialog.setTitle("\u5730\u94c1\u6982\u51b5\u56fe");
		alertDialog.setMessage("\u5730\u94c1\u5217\u8868\u6570\u636e\u52a0\u8f7d\u5931\u8d25,\u8bf7\u91cd\u8bd5...");
        alertDialog.setPositiveButton("\u786e\u5b9a",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        handler.sendMessage(handler.obtainMessage(4194410, SubwayFileUtil.MSG_NO_SPACE_UPDATE, 0));
                    }
                });
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.finish();
            }
        });
		return alertDialog;
	}
	
	/**
	 * Same buttons and cancel behaviour as createNoSpaceRetryDialog, except that confirm sends
	 * MSG_NO_SPACE_UPDATE instead of MSG_NO_SPACE_DOWNLOAD.
	 */
	public static Dialog createNoSpaceDialog(Activity activity, final Handler handler) {
		CustomAlertDialog alertDialog = new CustomAlertDialog(activity);
		alertDialog.setTitle("\u5730\u94c1\u6982\u51b5\u56fe");
        alertDialog.setMessage("\u7a7a\u95f4\u4e0d\u8db3\uff0c\u8bf7\u6e05\u7406\u4e4b\u540e\u91cd\u8bd5\uff01").setPositiveButton(
                "\u786e\u5b9a", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                        handler.sendMessage(handler.obtainMessage(4194410, SubwayFileUtil.MSG_NO_SPACE_UPDATE, 0));
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });

        return alertDialog;
	}
	
	public static Dialog createNoSpaceRetryDialog(Activity activity, final Handler handler) {
		CustomAlertDialog alertDialog =  new CustomAlertDialog(activity);
		alertDialog.setTitle("\u5730\u94c1\u6982\u51b5\u56fe");
		alertDialog.setMessage("\u7a7a\u95f4\u4e0d\u8db3\uff0c\u8bf7\u6e05\u7406\u4e4b\u540e\u91cd\u8bd5\uff01");
        alertDialog.setPositiveButton("\u786e\u5b9a",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        handler.sendMessage(handler.obtainMessage(4194410, SubwayFileUtil.MSG_NO_SPACE_DOWNLOAD, 0));
                    }
                });
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
		return alertDialog;
	}
	
	/**
	 * Only a cancel listener is attached; cancelling posts the empty message 4194311 and leaves
	 * the activity running.
	 */
	public static Dialog createLoadingCityDialog(Activity activity, final Handler handler) {
		
		SingleGearLoadingDialog dialog =  new SingleGearLoadingDialog(activity);
		dialog.setTitleText("\u5730\u94c1\u6982\u51b5\u56fe");
		dialog.setMessageText("\u6b63\u5728\u52a0\u8f7d\u5f53\u524d\u57ce\u5e02\u5730\u94c1\u6570\u636e,\u8bf7\u7a0d\u5019!");
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                handler.sendEmptyMessage(4194311);
                
            }
        });
        return dialog;
	}
	
	/**
	 * Same as createLoadingCityDialog, except that cancelling also finishes the activity after
	 * posting 4194311.
	 */
	public static Dialog createLoadingLinesDialog(Activity activity, final Handler handler) {
		
		SingleGearLoadingDialog dialog =  new SingleGearLoadingDialog(activity);
		dialog.setTitleText("\u5730\u94c1\u6982\u51b5\u56fe");
		dialog.setMessageText("\u6b63\u5728\u52a0\u8f7d\u5730\u94c1\u5217\u8868\u6570\u636e,\u8bf7\u7a0d\u5019!");
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                handler.sendEmptyMessage(4194311);
                activity.finish();
            }
        });
        return dialog;
	}
}
