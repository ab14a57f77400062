/*
 * Activity where the user requests an SMS verification code for a product and submits it to
 * complete the order through FeeManager2, whose callbacks come back to this class. onCreate reads
 * the product id from the Intent and registers an SMS content observer when push is enabled. It
 * then either requests a code or resumes the resend countdown if one was recorded for this product
 * under 60 seconds ago. The countdown is a Runnable reposted on timerHandler each second, and the
 * resend area stays disabled until remainingSeconds runs out. Incoming SMS from the fixed sender
 * are scanned for four digits to fill the input, and the purchase outcome is shown through managed
 * dialogs.
 */
package com.evleria.fee;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.base.FeatureFlags;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.CustomToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.RequestParams;
import unnamed.CommonDialogs;
import unnamed.SmsColumns;
import unnamed.SmsObserver;
import unnamed.SmsRecord;

/**
 * 
 * 类说明：输入验证码activity,输入完成后购买业务
 */
public class VerificationBuy extends BaseActivity implements View.OnClickListener, FeeManager2.BuyCallback {

	FeeManager2 verifyRequest;

	/**
	 * Length of the resend lockout in seconds; onCreate writes the same window as 60 * 1000 ms.
	 */
	private final int resendSeconds = 60;

	String productId;
	String inviteMdn;

	/**
	 * Only SMS whose trimmed, lower-cased address equals this number are used for autofill; it is
	 * also handed to SmsObserver.
	 */
	private final String smsSenderNumber = "1065987320001"; // 短信发送者

	private final int STATE_IDLE = 0;
	private final int STATE_SENDING = 1;
	private final int STATE_SENT = 2;

	TextView introText;
	TextView carsistantText = null;
	EditText checkResultInput = null;
	TextView sendButton = null;
	LinearLayout networkTwoLayout = null;
	ImageButton titleLeftButton = null;
	ImageButton titleRightButton = null;
	TextView titleText = null;
	TextView timeText = null;

	private View errorMsgLayout;

	private TextView errorMsgText;

	private ContentObserver smsObserver; // 短信状态监听器

	/**
	 * Text for whichever dialog is shown next; each caller sets it, then removes and re-shows the
	 * dialog so it is rebuilt with the new text.
	 */
	private String dialogMessage = "";

	/**
	 * -1 until a countdown is set up; the countdown runnable decrements it and clamps it at 0.
	 */
	private long remainingSeconds = -1; // 剩余秒数

	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (VerificationBuy.this == null || isFinishing()) {
				return;
			}
			switch (msg.what) {
				case 0:// 重新发送
					networkTwoLayout.setEnabled(true);
					networkTwoLayout.setOnClickListener(VerificationBuy.this);
					sendButton.setText("提交");
					break;
				case 1:// 正在倒数计时
					// For example, 45 shows "重新发送(45)秒", while 0 or any value above 60 falls to
					// the else branch and re-enables the resend area.
					if (remainingSeconds != 0 && remainingSeconds <= resendSeconds && remainingSeconds > 0) {
						timeText.setText("重新发送(" + remainingSeconds + ")秒");
					} else {
						networkTwoLayout.setEnabled(true);
						networkTwoLayout.setOnClickListener(VerificationBuy.this);
						timeText.setText("重新发送");
					}
					break;
				case 2:// 验证码获取完毕
					sendButton.setText("重新发送");
					break;
			}
		}
	};

	private void showError(String err) {
		// A null or empty message hides the error with INVISIBLE, so its layout space is kept.
		if (err != null && !err.equals("")) {
			errorMsgLayout.setVisibility(View.VISIBLE);
			errorMsgText.setText(err);
		} else {
			errorMsgLayout.setVisibility(View.INVISIBLE);
		}
	}

	private void stopCountdown() {
		// 停止运行倒数计时
		if (timerHandler != null && countdownRunnable != null) {
			timerHandler.removeCallbacks(countdownRunnable);
			countdownRunnable = null;
		}
	}

	private Runnable countdownRunnable = null;

	public void startCountdown() {
		// 1.先停掉倒数定时器
		stopCountdown();
		// 2.启动倒数定时器
		countdownRunnable = new Runnable() {
			@Override
			public void run() {
				remainingSeconds--;
				if (remainingSeconds < 0) {
					remainingSeconds = 0;
					networkTwoLayout.setEnabled(true);
					networkTwoLayout.setOnClickListener(VerificationBuy.this);
					stopCountdown();

				} else {
					timerHandler.sendEmptyMessage(1);
					timerHandler.postDelayed(this, 1000);
				}
			}
		};
		timerHandler.postDelayed(countdownRunnable, 1000);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.ui_verification_buy);

		Intent intent = getIntent();
		if (intent != null) {
			productId = intent.getStringExtra("PRODUCTID");
			inviteMdn = intent.getStringExtra("INVITEMDN");
		}

		// Without a product id the activity acts as if Back was pressed and returns before any
		// observer or view setup.
		if (TextUtils.isEmpty(productId)) {
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
			return;
		}

		registerSmsObserver();
		verifyRequest = new FeeManager2(VerificationBuy.this);
		verifyRequest.setBuyListener(this);

		// 标题控件
		titleLeftButton = (ImageButton) findViewById(R.id.title_left);
		titleLeftButton.setImageResource(R.drawable.ui_title_btn_back);
		titleLeftButton.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.title);
		titleText.setText("订购确认");

		// 错误消息
		errorMsgLayout = findViewById(R.id.error_msg_lay);
		errorMsgText = (TextView) findViewById(R.id.error_msg);
		errorMsgLayout.setVisibility(View.INVISIBLE);

		// 右标题
		((ImageButton) findViewById(R.id.title_right)).setVisibility(View.INVISIBLE);

		carsistantText = (TextView) findViewById(R.id.carsistant_text);

		checkResultInput = (EditText) findViewById(R.id.check_result);
		sendButton = (TextView) findViewById(R.id.msg_sendBtn);
		sendButton.setOnClickListener(VerificationBuy.this);

		sendButton.setText("提交");
		introText = (TextView) findViewById(R.id.tv_introduction);

		if (productId.equals("324848"))// 卡将军介绍
		{
			introText.setText(R.string.buy_introduction_carsistant);
		} else {
			introText.setText(R.string.buy_introduction_normal);
		}

		timeText = (TextView) findViewById(R.id.time);
		networkTwoLayout = (LinearLayout) findViewById(R.id.network_two);

		networkTwoLayout.setEnabled(true);
		networkTwoLayout.setOnClickListener(this);
		// Time of the last successful code request for this product, stored by onCaptchaSuccess; 0
		// when none is stored.
		long lastTime = (FeeManager2.LAST_REQUEST_TIMES.get(productId) != null) ? FeeManager2.LAST_REQUEST_TIMES.get(productId) : 0;

		// For example, a request 15 s ago gives 60 - 15 = 45 remaining and no new code request; a
		// stored time at or after now also falls to the else branch and requests a new code.
		if (System.currentTimeMillis() - lastTime < 60 * 1000 && System.currentTimeMillis() - lastTime > 0) {// 倒数计时
			networkTwoLayout.setEnabled(false);
			remainingSeconds = resendSeconds - ((System.currentTimeMillis() - lastTime) / 1000);
			timeText.setText("重新发送(" + remainingSeconds + ")秒");
			startCountdown();
		} else {// 默认的获取验证码
			verifyRequest.fetchCaptcha(productId);
			networkTwoLayout.setEnabled(false);
			remainingSeconds = resendSeconds;
			timeText.setText("重新发送(" + remainingSeconds + ")秒");
			startCountdown();
		}
	}

	/**
	 * 注册短信观察者
	 */
	private void registerSmsObserver() {
		// Registered only under this flag; onDestroy unregisters under the same check.
		if (FeatureFlags.isPushEnabled()) {
			try {
				ContentResolver contentResolver = getContentResolver();
				/* 动态注册短信数据库的变化以监听 */
				smsObserver = new SmsObserver(contentResolver, smsHandler, smsSenderNumber);
				contentResolver.registerContentObserver(SmsColumns.CONTENT_URI, true, smsObserver);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	protected void saveData() {

	}

	@Override
	protected Dialog onCreateDialog(int id) {// 重写dialog创建方法
		// Ids above 0x1000 are built by FeeManager.createDialog; the two local ids, 2 and 3, are
		// handled below.
		if (id > 0x1000) {
			return FeeManager.createDialog(this, id);
		}

		switch (id) {
			// 网络错误
			case VerificationBuy.DIALOG_NETWORK_ERROR:
				return CommonDialogs.createMessageDialog(this, dialogMessage);

			case VerificationBuy.DIALOG_ORDER_SUCCESS:
				CustomAlertDialog dialog = new CustomAlertDialog(this);

				dialog.setTitle("提示");
				dialog.setMessage(dialogMessage);
				// Confirming the success dialog returns result 289 to the caller and closes this
				// activity.
				dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Intent intent = new Intent();
						setResult(289, intent);
						finish();
					}
				});

				return dialog;

		}

		return super.onCreateDialog(id);
	}

	@Override
	public void finish() {
		// Stops the countdown before every close, whichever path calls finish().
		stopCountdown();
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 标题栏左边的按钮
			case R.id.title_left:
				finish();
				break;
			// 提交验证码
			case R.id.msg_sendBtn: {
				// Any earlier error is cleared first; empty input only shows a prompt and sends
				// nothing.
				showError(null);
				if (checkResultInput.getText().toString() == null || checkResultInput.getText().length() == 0) {
					showError("请输入验证码");
				} else {
					// Passes the trade id stored statically by the last onCaptchaSuccess and the
					// invite number from the Intent, which may be null.
					verifyRequest.subscribe(productId, checkResultInput.getText().toString(), FeeManager2.TRADE_ID_KEY, inviteMdn);

					RequestParams requestParams = new RequestParams();
					requestParams.append("");// 操作点击
					NaviManager.getInstance().reportEvent(2200004, requestParams);
				}
			}
			break;
			// 重新发送
			case R.id.network_two: {
				// The lockout and countdown restart immediately, before the code request returns;
				// onCaptchaSuccess restarts the countdown again from 60.
				networkTwoLayout.setEnabled(false);
				timeText.setText("重新发送");
				// Only FeeManager's time is updated here; the per-product time read by onCreate is
				// recorded only on success.
				FeeManager.lastQueryTime = System.currentTimeMillis();
				remainingSeconds = resendSeconds;
				startCountdown();
				verifyRequest.fetchCaptcha(productId);
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		// Drops pending requests with this tag so none reports back after the activity is gone.
		EnaviAplication.getInstance().getRequestQueue().cancelAll("TAG_VERIFICATIONCODE"); // 取消该标签下的请求
		if (FeatureFlags.isPushEnabled()) {
			try {
				ContentResolver content = this.getContentResolver();
				/* 反注册短信数据库的ContentObserver */
				content.unregisterContentObserver(smsObserver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();

	}

	protected static final int DIALOG_NETWORK_ERROR = 0x02;
	protected static final int DIALOG_ORDER_SUCCESS = 0x03;

	@Override
	public void onCaptchaError(String message, int resultCode) {
		// Shows the error inline only; the countdown already running keeps going.
		showError(TextUtils.isEmpty(message) ? "验证码发送失败,请重新发送!" : message);

	}

	@Override
	public void onCaptchaSuccess(String tradeId, String message) {
		// Stored statically so the submit path and later instances of this activity read the same
		// trade id.
		FeeManager2.TRADE_ID_KEY = tradeId;
		FeeManager2.LAST_REQUEST_TIMES.put(productId, System.currentTimeMillis());
		// 显示验证码短信已发送
		CustomToast.makeToast(this, TextUtils.isEmpty(message) ? "您已成功发送了验证码。" : message, Toast.LENGTH_LONG).show();
		FeeManager.lastQueryTime = System.currentTimeMillis();
		remainingSeconds = resendSeconds;
		// Restarts the countdown from 60 even if the resend click already started one.
		networkTwoLayout.setSelected(true);
		startCountdown();

	}

	@Override
	public void onBuySuccess(String message) {
		// Both pay-type fields are reset to "0" before the success dialog is shown.
		FeeManager.payType = "0";// 用完清理订购标示
		FeeManager.currentPayType = "0";
		if (TextUtils.isEmpty(message)) {
			dialogMessage = "订购成功。";
		} else {
			dialogMessage = message;
		}
		removeDialog(DIALOG_ORDER_SUCCESS);
		showDialog(DIALOG_ORDER_SUCCESS);
	}

	@Override
	public void onBuyError(String message, int resultCode) {
		if (TextUtils.isEmpty(message)) {
			dialogMessage = "网络异常,请检查网络后重试!";
		} else {
			dialogMessage = message;
		}
		removeDialog(DIALOG_NETWORK_ERROR);
		showDialog(DIALOG_NETWORK_ERROR);

	}

	/**
	 * Receives SmsRecord objects from SmsObserver; messages carrying anything else are ignored.
	 */
	Handler smsHandler = new Handler() {// 用于处理短信息

		@Override
		public void handleMessage(Message msg) {
			if (msg.obj == null || !(msg.obj instanceof SmsRecord)) {
				return;
			}
			SmsRecord smsRecord = (SmsRecord) msg.obj;
			String address = smsRecord.getPhone().trim().toLowerCase();
			if (address == null || (!address.equals(smsSenderNumber))) {
				return;
			} else if (checkResultInput != null) {
				String msgBody = smsRecord.getBody();
				if (!TextUtils.isEmpty(msgBody)) {
					// Takes the first run of four consecutive digits, so a body containing
					// "123456" fills in "1234".
					Pattern p = Pattern.compile("[0-9]{4}");
					Matcher m = p.matcher(msgBody);
					String keyWord = null;
					if (m.find()) {
						keyWord = m.group(0); // 为匹配到的数字 如 6666
						checkResultInput.setText(keyWord);
						checkResultInput.setSelection(checkResultInput.getText().toString().length()); // 将光标移至文字末尾
					}
				}

			}

		}

	};

	/**
	 * Link-styled span that requests a new code on click; unlike the resend area it starts no
	 * countdown and records no time.
	 */
	class ResendSpan extends ClickableSpan {
		private Activity activity;

		ResendSpan(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.rgb(0x39, 0x96, 0xD7));
			ds.setUnderlineText(true);
		}

		@Override
		public void onClick(View v) {
			verifyRequest.fetchCaptcha(productId);
		}

	}

}
