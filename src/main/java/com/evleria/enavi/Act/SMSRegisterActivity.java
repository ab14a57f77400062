/*
 * Registers the device by text message: a button sends HttpHelper.imsi to a number read from
 * string resources and shows a non-cancellable loading dialog. The outcome comes either from the
 * send-result broadcast handled by SMSReceiver or from a 60-second timer, and either path closes
 * the screen, opening MapActivity first unless the user chose to come here. b_isReceive makes the
 * broadcast path do nothing once the timer has fired, and SMSReceiver cancels the timer when the
 * broadcast comes first. saveData stores b_isByUser so that onCreate can read it back when it is
 * started with the "back" extra.
 */
package com.evleria.enavi.Act;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.base.map.MapActivity;
import com.evleria.tools.HttpHelper;
import com.evleria.widget.SingleGearLoadingDialog;
import com.evleria.widget.CustomToast;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.CommonDialogs;

public class SMSRegisterActivity extends BaseActivity {
	
	private SingleGearLoadingDialog m_PDialog = null;
	private Timer timer = null;	// 计时器
	/**
	 * Set false by the timeout so a broadcast arriving afterwards is ignored.
	 */
	private boolean b_isReceive = true;
	
	/**
	 * When false, back shows dialog 92 and both completion paths open MapActivity before
	 * finishing.
	 */
	private boolean b_isByUser = false;	// 是否是用户要求进入这个界面的，默认为系统强制

	private static final String ACTION_SMS_SEND = "SENT_SMS_ACTION";	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.smsregister);
		
		Bundle bundle = null;
		// With "back" set, the flag comes from the bundle that saveData filled, not from the
		// intent extras.
		if (getIntent().getBooleanExtra("back", false)) {
			bundle = mEntity.getBundle();
		} else {
			bundle = getIntent().getExtras();
		}
		if (bundle != null) {
			b_isByUser = bundle.getBoolean("bByUser", false);
		}
		
		Button btn = (Button)findViewById(R.id.button1);
		btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// 60秒超时
				timer = new Timer();
			    timer.schedule(new TimerTask() {
					
					public void run() {
						if (null != m_PDialog) {
							m_PDialog.dismiss();
							m_PDialog = null;
						}
						b_isReceive = false;
						if (!b_isByUser) {
							startActivity(new Intent(SMSRegisterActivity.this, MapActivity.class));
						}
						finish();
					}
				}, 60000);
			    String number = getString(R.string.smsregister_number);
			    String content = HttpHelper.imsi;
			    SmsManager smsmanager = SmsManager.getDefault();
			    PendingIntent sentIntent = PendingIntent.getBroadcast(SMSRegisterActivity.this, 0,new Intent(ACTION_SMS_SEND), 0);
			    // Nothing is sent when the number or the content is empty, and the timer is
			    // cancelled so the screen stays open.
			    if (!(number.length() > 0 && content.length() > 0)) {
			    	CustomToast.makeToast(SMSRegisterActivity.this, "接收人和短信内容不能为空！", Toast.LENGTH_LONG).show();
			    	timer.cancel();
			    	timer = null;
			    } else {
			    	smsmanager.sendTextMessage(number, null, content, sentIntent, null);
				    // The receiver listens for the same action as sentIntent, so the radio's send
				    // result reaches SMSReceiver.
				    registerReceiver(new SMSReceiver(), new IntentFilter(ACTION_SMS_SEND));
				    m_PDialog = new SingleGearLoadingDialog(SMSRegisterActivity.this);
				    m_PDialog.setMessageText("正在发送注册短信...");
				    m_PDialog.setCancelable(false);
				    m_PDialog.show();
			    }
			}
		});
	}

	private class SMSReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (b_isReceive) {
				String action = intent.getAction();
				int code = getResultCode();
				if (action.equals(ACTION_SMS_SEND)) {
					// Cancelling here stops the timeout from also closing the screen.
					if (null != timer) {
						timer.cancel();
						timer = null;
					}
					// Only success and these four failures show a toast; any other result code
					// ends the screen without one.
					switch(code) {
					case Activity.RESULT_OK:
						CustomToast.makeToast(SMSRegisterActivity.this, "短信发送成功！", Toast.LENGTH_SHORT).show();
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					case SmsManager.RESULT_ERROR_RADIO_OFF:
					case SmsManager.RESULT_ERROR_NULL_PDU:
					case SmsManager.RESULT_ERROR_NO_SERVICE:
						CustomToast.makeToast(SMSRegisterActivity.this, "短信发送失败！", Toast.LENGTH_SHORT).show();
						break;
					}
				}

				if (null != m_PDialog) {
					m_PDialog.cancel();
				}
				if (!b_isByUser) {
					startActivity(new Intent(SMSRegisterActivity.this, MapActivity.class));
				}
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (!b_isByUser)) {
			showDialog(92);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		return CommonDialogs.createDialogById(SMSRegisterActivity.this, null, id);
	}

	@Override
	protected void saveData() {
		// Clears the bundle first so that bByUser is the only value left in it.
		if (null != mEntity) {
			Bundle b = mEntity.getBundle();
			if (null != b) {
				b.clear();
				b.putBoolean("bByUser", b_isByUser);
			}
		}
	}

}
