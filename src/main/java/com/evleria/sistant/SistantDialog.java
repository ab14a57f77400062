/*
 * Builds, by id, the dialogs of the destination-fetch flow for an activity that calls showDialog;
 * SistantInterface.handleMessageSistant decides which id to show. Cancelling the progress dialog
 * stops both worker threads. The phone-number dialog checks the typed number and starts the save
 * thread. The failure dialogs can retry the fetch. The host can be either Sistant or PoiDetail,
 * and each callback reaches the worker threads through that activity's getSistantInterface after
 * an instanceof check.
 */
package com.evleria.sistant;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.dlg.DialogManager;
import com.evleria.enavi.Act.PoiDetail;
import com.evleria.enavi.Act.Sistant;
import com.evleria.tools.NetTool;

public class SistantDialog {
	/**
	 * The ids run from 0x701 to 0x707, below the 0x800 range used for handler messages.
	 */
	public static final int DIALOG_BASE_SISTANT = 0x700;                     //base
	public static final int DIALOG_SISTANT_PROGRESS = DIALOG_BASE_SISTANT+1; //进度条
	public static final int DIALOG_SISTANT_MDN = DIALOG_BASE_SISTANT+2;      //手机号码
	public static final int DIALOG_SISTANT_NET_ERROR = DIALOG_BASE_SISTANT+3;//网络故障
	public static final int DIALOG_SISTANT_NOINFO = DIALOG_BASE_SISTANT+4;   //无目的地信息
	public static final int DIALOG_SISTANT_OTHERERR = DIALOG_BASE_SISTANT+5; //其他错误
	public static final int DIALOG_MDN_EMPTY = DIALOG_BASE_SISTANT+6;        //手机号码不能为空
	public static final int DIALOG_MDN_ERROR = DIALOG_BASE_SISTANT+7;        //手机号码不正确

	/**
	 * Returns null for any id not listed here.
	 */
	public static Dialog onCreateDialog(final Activity act,final Handler handle, int id) {
		Dialog dialog = null;
		switch (id) {
		case SistantDialog.DIALOG_SISTANT_PROGRESS: {			
			ProgressDialog p = new ProgressDialog(act);
			p.setMessage("正在获取导航目的地...");
			// Cancelling, for example with the back key, stops both threads; each Stop also posts
			// the dismiss message.
			p.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if(act instanceof Sistant){
						if(((Sistant)act).getSistantInterface()!=null){
							((Sistant)act).getSistantInterface().StopSaveMdnThread();
					        ((Sistant)act).getSistantInterface().StopGetPoiThread();
						}
					}else if(act instanceof PoiDetail){
						if(((PoiDetail)act).getSistantInterface()!=null){
							((PoiDetail)act).getSistantInterface().StopSaveMdnThread();
					        ((PoiDetail)act).getSistantInterface().StopGetPoiThread();
						}
					}
				}
			});
			p.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Consumes the search key so it does nothing while the dialog is shown. Other
					// keys return false, so back still cancels.
					if (keyCode == KeyEvent.KEYCODE_SEARCH)
						return true;
					return false;
				}
			});
			dialog = p;
			break;
		}
		case SistantDialog.DIALOG_SISTANT_MDN: {
			dialog = getSistantMdn(act);
			break;
		}
		case SistantDialog.DIALOG_SISTANT_NET_ERROR: {
			// true makes the button retry the fetch. The no-info dialog passes false, so its
			// button does nothing and only back closes it.
			dialog = setSistantFailDialog(act,"导航目的地获取失败，网络连接错误，请检查您的网络设置后再试",true);
			break;
		}
		case SistantDialog.DIALOG_SISTANT_NOINFO: {
			dialog= setSistantFailDialog(act,"导航目的地获取失败，未发现任何目的地信息，请重新拨打客服电话进行设置",false);
			break;
		}
		case SistantDialog.DIALOG_SISTANT_OTHERERR: {
			dialog = setSistantFailDialog(act,"导航目的地获取失败，服务暂时不可用，请稍后再试",true) ;
			break;
		}
		case SistantDialog.DIALOG_MDN_EMPTY:{
			dialog = DialogManager.setAlertDialog(act, "提示", "手机号码不能为空", true);
			break;
		}
		case SistantDialog.DIALOG_MDN_ERROR:{
			dialog = DialogManager.setAlertDialog(act, "提示", "手机号码不正确", true);
			break;
		}
		}
		return dialog;
	}

	private static Dialog getSistantMdn(Activity act) {
		Log.d("ding","getSistantMd");
		final Activity actTemp = act;
		LayoutInflater _LayoutInflater = LayoutInflater.from(act);
		View _View = _LayoutInflater.inflate(act.getResources().getLayout(
				R.layout.uisistant_confirm_mdn), null);
		// Pre-fills the number saved for the current IMSI. When none is saved, the field is left
		// empty with an entry hint.
		String mdn = (String) ((BaseActivity) act).m_App.getMdnMap()
		.get(NetTool.strIMSI);
		final EditText mSistant_tel = (EditText) _View.findViewById(R.id.sistant_tel);
		Button mSistant_obtain = (Button) _View.findViewById(R.id.sistant_obtain);
		if(mdn==null){
			mSistant_tel.setHint("请输入您的手机号码");
		}else{
			mSistant_tel.setHint("请您确认手机号码");
			mSistant_tel.setText(mdn);
		}
		mSistant_tel.setOnKeyListener(new EditText.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter only hides the soft keyboard; submitting happens through the Done action
				// or the button.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) actTemp.getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mSistant_tel.getWindowToken(), 0);
					return true;
				}
				return false;

			}
		});

		// Makes the keyboard offer Done, which the editor listener below treats as submit.
		mSistant_tel.setImeOptions(EditorInfo.IME_ACTION_DONE);

		mSistant_tel.setOnEditorActionListener(new EditText.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Other editor actions return false so their default handling still runs.
				if (actionId != EditorInfo.IME_ACTION_DONE)
					return false;
				// Blank input, including spaces only, shows the empty-number alert. The pattern
				// needs exactly 11 digits starting with 13, 15 or 18, and is checked without
				// trimming. So "13812345678" passes, while "1381234567" and " 13812345678" show
				// the wrong-number alert.
				if (mSistant_tel.getText() == null
						|| mSistant_tel.getText().toString().trim().equals("")) {
					// removeDialog drops the activity's cached instance, so showDialog builds the
					// alert again through onCreateDialog.
					actTemp.removeDialog(DIALOG_MDN_EMPTY);
					actTemp.showDialog(DIALOG_MDN_EMPTY);
					mSistant_tel.requestFocus();
				}else if (!mSistant_tel.getText().toString()
						.matches("^(13|15|18)\\d{9}$")) {
					actTemp.removeDialog(DIALOG_MDN_ERROR);
					actTemp.showDialog(DIALOG_MDN_ERROR);
					mSistant_tel.requestFocus();
				}else{
					// The typed number is stored before the save thread starts. That thread
					// replaces it with the server's number when the reply is valid.
					NetTool.strMDN = mSistant_tel.getText().toString();
					if(actTemp instanceof Sistant){
						if(((Sistant)actTemp).getSistantInterface()!=null)
							((Sistant)actTemp).getSistantInterface().StartSaveMdnThread();
					}else if(actTemp instanceof PoiDetail){
						if(((PoiDetail)actTemp).getSistantInterface()!=null)
							((PoiDetail)actTemp).getSistantInterface().StartSaveMdnThread();
					}	
				}
				// Done is consumed even when validation fails, so the keyboard action does not
				// fall through.
				return true;
			}
		});
		// Repeats the Done-action logic, so a change to validation must be made in both listeners.
		mSistant_obtain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (mSistant_tel.getText() == null
						|| mSistant_tel.getText().toString().trim().equals("")) {
					actTemp.removeDialog(DIALOG_MDN_EMPTY);
					actTemp.showDialog(DIALOG_MDN_EMPTY);		
					mSistant_tel.requestFocus();
				}else if (!mSistant_tel.getText().toString()
						.matches("^(13|15|18)\\d{9}$")) {
					actTemp.removeDialog(DIALOG_MDN_ERROR);
					actTemp.showDialog(DIALOG_MDN_ERROR);
					mSistant_tel.requestFocus();
				}else {
					NetTool.strMDN = mSistant_tel.getText().toString();
					if(actTemp instanceof Sistant){
						if(((Sistant)actTemp).getSistantInterface()!=null)
							((Sistant)actTemp).getSistantInterface().StartSaveMdnThread();
					}else if(actTemp instanceof PoiDetail){
						if(((PoiDetail)actTemp).getSistantInterface()!=null)
						((PoiDetail)actTemp).getSistantInterface().StartSaveMdnThread();
					}	
				}
			}
		});

		Dialog dialog = new Dialog(act, R.style.Dialog_Fullscreen);
		dialog.setContentView(_View);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH)
					return true;
				return false;
			}
		});
		// Backing out of the number dialog stops both threads.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if(actTemp instanceof Sistant){
					if(((Sistant)actTemp).getSistantInterface()!=null){
					((Sistant)actTemp).getSistantInterface().StopSaveMdnThread();
					((Sistant)actTemp).getSistantInterface().StopGetPoiThread();
					}
				}else if(actTemp instanceof PoiDetail){
					if(((PoiDetail)actTemp).getSistantInterface()!=null){
					((PoiDetail)actTemp).getSistantInterface().StopSaveMdnThread();
					((PoiDetail)actTemp).getSistantInterface().StopGetPoiThread();
					}
				}
			}
		});
		return dialog;
	}

	/**
	 * toback decides whether the button retries the fetch.
	 */
	private static Dialog setSistantFailDialog(Activity act,String message,final boolean toback) {
		LayoutInflater _LayoutInflater = LayoutInflater.from(act);
		View _View = _LayoutInflater.inflate(act.getResources().getLayout(
				R.layout.uisistant_fail), null);
		TextView mSistant_msg = (TextView) _View.findViewById(R.id.sistant_msg);
		Button mSistant_obtain = (Button) _View.findViewById(R.id.sistant_obtain);

		mSistant_msg.setText(message);
		final Activity actTemp = act;
		mSistant_obtain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The failure dialog is not dismissed here; the new fetch thread's progress
				// message shows the progress dialog over it.
				if(toback){
					if(actTemp instanceof Sistant){
						if(((Sistant)actTemp).getSistantInterface()!=null)
							((Sistant)actTemp).getSistantInterface().StartGetPoiThread();
					}else if(actTemp instanceof PoiDetail){
						if(((PoiDetail)actTemp).getSistantInterface()!=null)
							((PoiDetail)actTemp).getSistantInterface().StartGetPoiThread();
					}				
				}
			}
		});

		Dialog dialog = new Dialog(act, R.style.Dialog_Fullscreen);
		dialog.setContentView(_View);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH)
					return true;
				return false;
			}
		});
		// Unlike the progress and number dialogs, cancelling this one stops only the fetch thread.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if(actTemp instanceof Sistant){
					if(((Sistant)actTemp).getSistantInterface()!=null)
						((Sistant)actTemp).getSistantInterface().StopGetPoiThread();
				}else if(actTemp instanceof PoiDetail){
					if(((PoiDetail)actTemp).getSistantInterface()!=null)
						((PoiDetail)actTemp).getSistantInterface().StopGetPoiThread();
				}
			}
		});
		return dialog;		
	}
}
