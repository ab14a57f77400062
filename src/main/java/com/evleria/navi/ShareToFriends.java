/*
 * Lets the user send a text message to one phone number, either typed or picked from contacts. The
 * pick button launches a contacts picker whose result onActivityResult copies into the receiver
 * field. The send button checks the number against an 11-digit mobile pattern and sends the text
 * through SmsManager, split into parts when long. After the first send it registers one receiver
 * that toasts each sent-status result; onDestroy unregisters it.
 */
package com.evleria.navi;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evleria.R;

import java.util.List;

public class ShareToFriends extends NavitoActivity {

	private EditText m_oETReceiver;

	private EditText m_oETMessage;

	private Button m_oBtnSend;

	private Button m_oBtnSelReceiver;

	/**
	 * The same string builds the PendingIntent and the receiver's IntentFilter, so they must match
	 * for results to be seen.
	 */
	private static final String ACTION_SMS_SEND = "SENT_SMS_ACTION";

	private static final String ACTION_SMS_DELIVERY = "DELIVERED_SMS_ACTION";

	/**
	 * Created lazily on the first send and unregistered in onDestroy; null means not registered.
	 */
	private SMSReceiver m_oSMSReceiver = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uishare);
		setTitle(R.string.newMSM);
		m_oETReceiver = (EditText) findViewById(R.id.msmReceiver);
		m_oETMessage = (EditText) findViewById(R.id.message);
		m_oBtnSend = (Button) findViewById(R.id.sendBtn);
		m_oBtnSelReceiver = (Button) findViewById(R.id.btnSelReceiver);
		m_oBtnSelReceiver.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(ShareToFriends.this, "请选择收件人!",
						Toast.LENGTH_LONG).show();
				// The chosen phone row's uri comes back in onActivityResult under request code 0.
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("vnd.android.cursor.dir/phone");
				startActivityForResult(intent, 0);
			}
		});
		m_oBtnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String strNumber = m_oETReceiver.getText().toString();
				// Accepts exactly 11 digits starting with 13, 15 or 18. For example 13812345678
				// passes, while 1381234567 (10 digits), 12812345678, or a number with spaces or a
				// +86 prefix fails.
				if (!strNumber.matches("^(13|15|18)\\d{9}$")) // 接收人手机号码不合法
				{
					Toast.makeText(ShareToFriends.this, "接收人手机号码不合法，请输入正确的手机号",
							Toast.LENGTH_LONG).show();
					return;
				}
				String strMSM = m_oETMessage.getText().toString();
				SmsManager smsManager = SmsManager.getDefault();
				// Request code 0 and flags 0 give the same broadcast for every send. No delivery
				// intent is passed, so only sent-status broadcasts follow.
				PendingIntent sentPI = PendingIntent.getBroadcast(
						ShareToFriends.this, 0, new Intent(ACTION_SMS_SEND), 0);// 发送
				// PendingIntent
				if (strNumber.length() > 0 && strMSM.length() > 0) {
					// Above 70 characters, divideMessage splits the text and each part is sent
					// with the same sentPI, so each part produces its own sent broadcast and
					// toast.
					if (strMSM.length() > 70) // 短信内容超过70
					{
						List<String> divideContents = smsManager
								.divideMessage(strMSM);
						for (String text : divideContents) {
							smsManager.sendTextMessage(strNumber, null, text,
									sentPI, null);
						}
						registerSMSReceiver();
					} else // 短信内容小于70
					{
						smsManager.sendTextMessage(strNumber, null, strMSM,
								sentPI, null);
						registerSMSReceiver();
					}
				} else // 接收人或短信内容为空
				{
					Toast.makeText(ShareToFriends.this, "接收人和短信内容不能为空！",
							Toast.LENGTH_LONG).show();
				}

			}
		});
	}

	/**
	 * Registers the receiver once, after the first send; it shows one toast for each result
	 * broadcast it gets.
	 */
	private void registerSMSReceiver() {
		if (m_oSMSReceiver == null) {
			m_oSMSReceiver = new SMSReceiver();
			registerReceiver(m_oSMSReceiver, new IntentFilter(ACTION_SMS_SEND));
		}
	}

	@Override
	public void onDestroy() {
		// Unregistering only when registered avoids the IllegalArgumentException thrown for an
		// unknown receiver, and clearing the field makes a second call harmless.
		if (m_oSMSReceiver != null) {
			unregisterReceiver(m_oSMSReceiver);
			m_oSMSReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * 响应回调函数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case 0:// 选择收件人
			// A cancelled pick returns a null intent and leaves the receiver field unchanged.
			if (intent != null) {
				Uri uri = intent.getData();
				// A null cursor, an empty cursor or a missing "number" column throws into the
				// catch, leaving the field as it was; finally closes any cursor.
				Cursor cursor = this.getContentResolver().query(uri, null,
						null, null, null);
				try {
					cursor.moveToFirst();
					String number = cursor
							.getString(cursor.getColumnIndexOrThrow("number"));
					m_oETReceiver.setText(number);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null)
						cursor.close();
				}
			}
			break;
		}
	}

	/**
	 * 接收短信发送结果并提示
	 */
	private class SMSReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String strAction = intent.getAction();
			// getResultCode reads the result the SMS framework set on this broadcast; only
			// ACTION_SMS_SEND is in the registered filter.
			int nResultCode = getResultCode();
			if (strAction.equals(ACTION_SMS_SEND)) {
				// RESULT_OK shows success, the four listed SmsManager errors show failure, and any
				// other code is ignored without a toast.
				switch (nResultCode) {
				case Activity.RESULT_OK:
					// 短信发送成功
					Toast.makeText(ShareToFriends.this, "短信发送成功！",
							Toast.LENGTH_LONG).show();
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				case SmsManager.RESULT_ERROR_RADIO_OFF:
				case SmsManager.RESULT_ERROR_NULL_PDU:
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					// 短信发送失败
					Toast.makeText(ShareToFriends.this, "短信发送失败！",
							Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			} else if (strAction.equals(ACTION_SMS_DELIVERY)) {

				switch (nResultCode) {
				case Activity.RESULT_OK:
					// 短信发送成功
					Toast.makeText(ShareToFriends.this, "短信发送成功！",
							Toast.LENGTH_LONG).show();
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				case SmsManager.RESULT_ERROR_RADIO_OFF:
				case SmsManager.RESULT_ERROR_NULL_PDU:
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					// 短信发送失败
					Toast.makeText(ShareToFriends.this, "短信发送失败！",
							Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
		}

	}
}
