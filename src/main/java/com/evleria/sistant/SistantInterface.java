/*
 * Owns at most one destination-fetch thread and one phone-save thread per instance, and starting
 * either replaces any running one. It defines the message codes both threads post to the shared
 * handler. The static handleMessageSistant turns those messages into dialog changes and
 * navigation. It returns false for other codes, so the host's handler can deal with them.
 */
package com.evleria.sistant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.evleria.NaviManager;
import com.evleria.data.TransferData;
import com.evleria.enavi.Act.PoiDetail;
import com.evleria.enavi.Act.Sistant;

public class SistantInterface {
	
	/**
	 * The codes are 0x801 to 0x804 and 0x807 to 0x80A.
	 */
	private static final int MSG_BASE_SISTANT = 0x800;
	public static final int MSG_SISTANT_NET_ERROR = MSG_BASE_SISTANT+1;           //网络故障
	public static final int MSG_SISTANT_PROGRESS_DIALOG = MSG_BASE_SISTANT+2;     //进度条显示
	public static final int MSG_SISTANT_PROGRESS_DIALOG_DISMISS = MSG_BASE_SISTANT+3;     //进度条关闭
	public static final int MSG_SUCCESS = MSG_BASE_SISTANT+4;                     //跳入目的地详情页

	public static final int MSG_GETMDN_FAIL = MSG_BASE_SISTANT+7;                 //获取手机号码失败
	public static final int MSG_IS_REGISTER= MSG_BASE_SISTANT + 8;                //手机号码注册成功
	public static final int MSG_OTHER_ERROR = MSG_BASE_SISTANT+9;                 //其他错误类型
	public static final int MSG_SISTANT_NO_INFO= MSG_BASE_SISTANT + 10;          //无目的地信息

	/**
	 * Passed to each thread this object starts; the threads post all their results to it.
	 */
	private Handler mHandler;

	private GetPoiFromServiceThread mGetThread = null;
	private SaveMdnThread mSaveMdnThread = null;
	
	private Context mContext;
	
	public SistantInterface(Context context ,Handler handler){
		mContext = context;
		mHandler = handler;
	}
	
	/**获取目的地线程开始**/
	public void StartGetPoiThread() {
		   // The old thread is stopped first. Its dismiss message is queued before the new
		   // thread's progress message, so the progress dialog ends up shown.
		   StopGetPoiThread();
		   mGetThread = new GetPoiFromServiceThread(mContext,mHandler);
		   mGetThread.start();	
	}
	
	public void StopGetPoiThread() {
		if (null !=mGetThread) {
			// Stop does not end the thread. Clearing the reference makes a second call a no-op and
			// lets a new thread be started.
			mGetThread.Stop();			
			mGetThread = null;
		}
	}
	
	/**获取手机号码线程开始**/
	public void StartSaveMdnThread() {
		   StopSaveMdnThread();
		   mSaveMdnThread = new SaveMdnThread(mContext,mHandler);
		   mSaveMdnThread.start();	
	}
	
	public void StopSaveMdnThread() {
		if (null !=mSaveMdnThread) {
			mSaveMdnThread.Stop();		
			mSaveMdnThread = null;
		}
	}
	
	/**
	 * Returns true when msg.what is one of this class's codes.
	 */
	public static boolean handleMessageSistant(Message msg,Activity act,Handler handler) {
		boolean bResult = true;
		Intent intent = null;
		switch (msg.what) {
		case MSG_SISTANT_NET_ERROR:
			// Each error case removes the progress dialog and rebuilds the error dialog instead of
			// reusing a cached one.
			act.removeDialog(SistantDialog.DIALOG_SISTANT_PROGRESS);
			act.removeDialog(SistantDialog.DIALOG_SISTANT_NET_ERROR);
			act.showDialog(SistantDialog.DIALOG_SISTANT_NET_ERROR);
			break;
		case MSG_SISTANT_PROGRESS_DIALOG:
			// Without a preceding removeDialog, showDialog reuses the cached progress dialog.
			act.showDialog(SistantDialog.DIALOG_SISTANT_PROGRESS);
			break;
		case MSG_SISTANT_PROGRESS_DIALOG_DISMISS:
			act.removeDialog(SistantDialog.DIALOG_SISTANT_PROGRESS);
			break;
		case MSG_SUCCESS:
			act.removeDialog(SistantDialog.DIALOG_SISTANT_PROGRESS);
			// The fetch thread stores the point before it sends MSG_SUCCESS, so the point read
			// here is the one just fetched.
			TransferData.m_Poi = NaviManager.getInstance().getLastPoi();
			// Inside PoiDetail the page is refreshed in place. Elsewhere PoiDetail is opened. In
			// both cases the phone-number dialog is dropped.
			if(act instanceof PoiDetail){
				((PoiDetail)act).ResetDetails();
				act.removeDialog(SistantDialog.DIALOG_SISTANT_MDN);
			}else{
				intent = new Intent();
				intent.putExtra("entry", "sistant");
				intent.setClass(act, PoiDetail.class);
				act.startActivityForResult(intent,0);
				act.removeDialog(SistantDialog.DIALOG_SISTANT_MDN);
			}
			break;
		case MSG_GETMDN_FAIL:
			act.removeDialog(SistantDialog.DIALOG_SISTANT_PROGRESS);
			// Reopens the number dialog fresh, so it is pre-filled again from the saved numbers.
			act.removeDialog(SistantDialog.DIALOG_SISTANT_MDN);
			act.showDialog(SistantDialog.DIALOG_SISTANT_MDN);
			break;
		case MSG_IS_REGISTER:
			// The progress dialog is left up; the new fetch thread posts the progress message
			// again when it is built.
			if(act instanceof Sistant){
				((Sistant)act).getSistantInterface().StartGetPoiThread();
			}else if(act instanceof PoiDetail){
				((PoiDetail)act).getSistantInterface().StartGetPoiThread();
			}
			break;
        case MSG_OTHER_ERROR:
        	act.removeDialog(SistantDialog.DIALOG_SISTANT_PROGRESS);
        	act.removeDialog(SistantDialog.DIALOG_SISTANT_OTHERERR);
    		act.showDialog(SistantDialog.DIALOG_SISTANT_OTHERERR);
			break;
        case MSG_SISTANT_NO_INFO:
        	act.removeDialog(SistantDialog.DIALOG_SISTANT_PROGRESS);
        	act.removeDialog(SistantDialog.DIALOG_SISTANT_NOINFO);
        	act.showDialog(SistantDialog.DIALOG_SISTANT_NOINFO);
			break;
		default:
			// Unknown codes are left for the caller's own handling.
			bResult = false;
			break;
		}
		return bResult;
	}
	
}
