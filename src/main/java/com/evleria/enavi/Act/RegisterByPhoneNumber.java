/*
 * Registers an account by phone number: the user enters a number, asks for a verification code,
 * then submits the code with a typed password or, when HttpHelper.cxcc is "0", with a password cut
 * from the number itself. Each request goes through the NaviManager record manager after mHandler
 * is set as its handler, so every result returns as a message to mHandler. That handler shows the
 * already-registered dialog for one code itself; any other message is first offered to
 * LoginController, and only when it declines does the local switch run. The code countdown posts
 * to the same handler and is cancelled in onDestroy.
 */
package com.evleria.enavi.Act;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.base.map.MapActivity;
import com.evleria.NaviManager;
import com.evleria.integral.ThreadAddIntegralData;
import com.evleria.tools.HttpHelper;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.CustomToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.LoginController;
import unnamed.RegisterDialogs;

public class RegisterByPhoneNumber extends BaseActivity implements View.OnClickListener {

	private EditText inputPhoneNumber = null;
	private EditText inputActivationCode = null;
	private Button tvActivationCode = null;

	private LinearLayout layout_etPassword = null;
	private EditText password = null;
	private RelativeLayout layout_password = null;
	private TextView tv_password = null;

	private TextView register = null;

	/**
	 * Replaced on each valid code request; onDestroy cancels the latest one.
	 */
	private MyCount myCount = null;
	private boolean isBound = false;
	private String strDialog = null;

	private ImageButton btnImgBack = null;
	private Button btn_showpwd = null;

	private TextView tv_agreement = null;
	
	private CheckBox mCheckAgree;
	
	/**
	 * True while the password is masked, so the next tap on btn_showpwd reveals it.
	 */
	private boolean isOnclick = true;

	private static final int MSG_TIME_OVER = 0;
	private static final int DIALOG_HAS_REGISTER = 0;
	private static final int DIALOG_EXIT = 1;
	private View mErrorLayout;
	private TextView mErrorView;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (RegisterByPhoneNumber.this == null || RegisterByPhoneNumber.this.isFinishing()) {
				return;
			}

			// Checked before LoginController sees the message, so this code never reaches it.
			if (msg.what == 589836) {
				isBound = true;
				strDialog = (String)msg.obj;

				// Removing before showing makes onCreateDialog build the dialog again instead of
				// reusing a cached one.
				removeDialog(DIALOG_HAS_REGISTER);
				showDialog(DIALOG_HAS_REGISTER);
			} else if (!LoginController.handleMessage(msg, RegisterByPhoneNumber.this, mHandler)) {
				switch (msg.what) {
				// Sent by MyCount.onFinish once the 60-second countdown ends, restoring the button
				// that onTick greyed out.
				case MSG_TIME_OVER:
					tvActivationCode.setVisibility(View.VISIBLE);
					tvActivationCode.setTextColor(Color.BLACK);
					tvActivationCode.setClickable(true);
					tvActivationCode.setText("获取验证码");
					break;
				case 589837:
					// Every branch sets result 257; isBackMap opens MapActivity with CLEAR_TOP,
					// while otherwise isBackFinalize chooses between finish and finalize.
					if (isBackMap) {
						// 跳转到地图
						setResult(257);
						Intent registerIntent = new Intent();
						registerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						registerIntent.setClass(RegisterByPhoneNumber.this, MapActivity.class);
						RegisterByPhoneNumber.this.startActivity(registerIntent);
						RegisterByPhoneNumber.this.finalize();
					} else {
						setResult(257);
						if (isBackFinalize) {
							RegisterByPhoneNumber.this.finish();
						} else {
							RegisterByPhoneNumber.this.finalize();
						}
					}
					break;
				case 589858:
					ThreadAddIntegralData.addIntegral("3020002", null, null);
					break;
				}
			}
		}
	};

	/**
	 * Both default to false and are set only from the launching intent's extras in onCreate.
	 */
	private boolean isBackMap = false;
	private boolean isBackFinalize = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.system_register);

		Bundle data = getIntent().getExtras();
		if (data != null) {
			// 注册后返回地图页面的启动状态：true。
			// register成功后，返回地图页面
			isBackMap = data.getBoolean("back_to_map", false);
			isBackFinalize = data.getBoolean("back_finalize", false);
		}

		inputPhoneNumber = (EditText)findViewById(R.id.inputPhoneNumber);
		inputActivationCode = (EditText)findViewById(R.id.inputActivationCode);
		tvActivationCode = (Button)findViewById(R.id.tv_activationCode);
		tvActivationCode.setOnClickListener(this);

		layout_etPassword = (LinearLayout)findViewById(R.id.layout_etPassword);
		password = (EditText)findViewById(R.id.password);
		layout_password = (RelativeLayout)findViewById(R.id.layout_password);
		tv_password = (TextView)findViewById(R.id.tv_password);

		register = (TextView)findViewById(R.id.register);
		register.setOnClickListener(this);

		btnImgBack = (ImageButton)findViewById(R.id.title_left);
		btnImgBack.setImageResource(R.drawable.ui_title_btn_back);
		btnImgBack.setOnClickListener(this);

		TextView titleName = (TextView)findViewById(R.id.title);
		titleName.setText("注册");

		ImageButton btnImgRight = (ImageButton)findViewById(R.id.title_right);
		btnImgRight.setVisibility(View.INVISIBLE);

		btn_showpwd = (Button)findViewById(R.id.btn_showpwd);
		btn_showpwd.setOnClickListener(this);

		tv_agreement = (TextView)findViewById(R.id.tv_agreement);
		tv_agreement.setOnClickListener(this);

		// With cxcc "0" the password is never typed, because registration derives it from the
		// phone number.
		if (HttpHelper.cxcc.equals("0")) {
			layout_etPassword.setVisibility(View.GONE);
			layout_password.setVisibility(View.GONE);
			tv_password.setVisibility(View.GONE);
		} else {
			password.setVisibility(View.VISIBLE);
		}

		mCheckAgree = (CheckBox)findViewById(R.id.check);
		// Registration is enabled only while the agreement box is checked.
		mCheckAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					register.setEnabled(true);
				} else {
					register.setEnabled(false);
				}
			}
		});
		
		mErrorLayout = findViewById(R.id.error_msg_lay);
		mErrorView = (TextView) findViewById(R.id.error_msg);
	}
	
	/**
	 * A null or empty message hides the error area; any other text shows it.
	 */
	private void showError(String msg) {
		if (msg == null || msg.equals("")) {
			mErrorLayout.setVisibility(View.INVISIBLE);
		} else {
			mErrorLayout.setVisibility(View.VISIBLE);
			mErrorView.setText(msg);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void onDestroy() {

		// Stops the countdown so onTick and onFinish no longer touch views or post to mHandler
		// after destruction.
		if (myCount != null) {
			myCount.cancel();
		}

		super.onDestroy();
	}

	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void onFinish() {
			mHandler.sendEmptyMessage(MSG_TIME_OVER);
		}

		public void onTick(long millisUntilFinished) {
			// Integer division floors the remaining time, e.g. 59500 ms shows 59.
			tvActivationCode.setText("重新发送(" + millisUntilFinished / 1000 + ")秒");
			tvActivationCode.setTextColor(Color.GRAY);
			tvActivationCode.setClickable(false);
		}
	}

	public void onClick(View v) {

		String nickname = inputPhoneNumber.getText().toString();
		switch (v.getId()) {
		case R.id.register:
			
			// Clears any earlier error before the checks below, which stop at the first failure.
			showError(null);
			
			String unique = inputActivationCode.getText().toString();
			String pwd = password.getText().toString();

			// The code is checked before the number, so with both empty only the code error is
			// shown.
			if (TextUtils.isEmpty(unique)) {
				
				showError("请输入您的验证码");
				break;
			}
			if (TextUtils.isEmpty(nickname)) {
				
				showError("请输入您的手机号");
				break;
			}
			
			if (!isPhoneNumber(nickname)) {
				
				showError("您输入的手机号不正确，请重新输入");
				break;
			}

			if (HttpHelper.cxcc.equals("0")) {
				NaviManager.getInstance().getRecordManager().setHandlerAndMode(mHandler,
						NaviManager.getInstance().getRecordManager().getMode());
				// The number serves as both identifier arguments, and the password is six digits
				// from it: for "13812345678" (length 11) substring(4, 10) gives "234567".
				// isPhoneNumber has already ensured 11 characters, so the bounds are valid.
				NaviManager.getInstance().getRecordManager().startUpdateTask(RegisterByPhoneNumber.this, nickname, nickname,
						nickname.substring(nickname.length() - 7, nickname.length() - 1), unique);

			} else {

				if (TextUtils.isEmpty(pwd)) {
					
					showError("请输入您的密码");
					break;
				}
				
				// The typed password is checked with RegisterDialogs.isValidNickname before any
				// request is sent.
				if (!RegisterDialogs.isValidNickname(pwd)) {
					showError("您输入的密码不符合要求，请重新输入");
					break;
				}

				NaviManager.getInstance().getRecordManager().setHandlerAndMode(mHandler,
						NaviManager.getInstance().getRecordManager().getMode());
				NaviManager.getInstance().getRecordManager().startUpdateTask(RegisterByPhoneNumber.this, nickname, null, pwd, unique);
			}

			break;
		case R.id.title_left:
			// The back button in the title bar takes the same path as the hardware back key.
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
			break;
		case R.id.btn_showpwd:
			if (isOnclick) {
				password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				Editable pwdText = password.getText();
				// Puts the cursor at the end of the text after the input type changes, in both
				// branches.
				Selection.setSelection(pwdText, pwdText.length());
				btn_showpwd.setText("隐藏密码");
				isOnclick = false;
			} else {
				password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				Editable pwdText = password.getText();
				Selection.setSelection(pwdText, pwdText.length());
				btn_showpwd.setText("显示密码");
				isOnclick = true;
			}
			break;
		case R.id.tv_activationCode:
			// Returns early with a toast, so no countdown starts and no request is sent.
			if (TextUtils.isEmpty(nickname)) {
				CustomToast.makeToast(RegisterByPhoneNumber.this, "请输入您的手机号", Toast.LENGTH_SHORT).show();
				return;
			}

			if (isPhoneNumber(nickname)) {
				tvActivationCode.setVisibility(View.VISIBLE);

				// Counts down 60 seconds in 1-second ticks; onTick keeps the button unclickable
				// until MSG_TIME_OVER restores it.
				myCount = new MyCount(60000, 1000);
				myCount.start();

				NaviManager.getInstance().getRecordManager().setHandlerAndMode(mHandler,
						NaviManager.getInstance().getRecordManager().getMode());
				NaviManager.getInstance().getRecordManager().startRegisterTask(RegisterByPhoneNumber.this, nickname);

			} else {

				CustomToast.makeToast(RegisterByPhoneNumber.this, "您输入的手机号不正确，请重新输入",
						Toast.LENGTH_SHORT).show();
			}
			break;
			case R.id.tv_agreement:
				// This id matches neither case in onCreateDialog, so building the agreement dialog
				// is left to the superclass.
				removeDialog(320);
				showDialog(320);
			break;
		}
	}

	/**
	 * Builds dialogs on demand for showDialog; ids other than the two constants fall through to
	 * the superclass.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		CustomAlertDialog builder = null;

		switch (id) {
		case DIALOG_HAS_REGISTER:
			builder = new CustomAlertDialog(this);
			dialog = builder;

			builder.setTitle("提示");
			builder.setMessage(getString(R.string.user_register_sistant));
			builder.setPositiveButton("拨打客服",
					new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// 呼叫客服
								Intent lResIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4000000000"));
								RegisterByPhoneNumber.this.startActivity(lResIntent);
							}
						});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int which) {
						}
					});
			break;
		case DIALOG_EXIT:
			builder = new CustomAlertDialog(this);
			dialog = builder;

			builder.setTitle("退出");
			builder.setMessage("确定要退出星途导航？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int which) {
					RegisterByPhoneNumber.this.finish();
					NaviManager.getInstance().finalize();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int which) {
					dialog.dismiss();
				}
			});
			break;

		default:
			return super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * Accepts exactly 11 digits starting with 1: "13812345678" matches, while "1381234567" (10
	 * digits) and "23812345678" fail.
	 */
	private boolean isPhoneNumber(String str) {

		Pattern p = Pattern.compile("^(1)\\d{10}$");
		Matcher m = p.matcher(str);
		return m.matches();
	}

	@Override
	protected void saveData() {

	}
	
	/**
	 * When isBackFinalize is set, back returns result 257 and closes this screen; otherwise
	 * default handling applies.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent evt) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isBackFinalize) {

			setResult(257);
			finish();
			return true;
			}
		}
		return super.onKeyDown(keyCode, evt);
	}
}
