/*
 * Shows a login form and hands the account and password to the shared record manager, whose
 * replies come back through mHandler. The extras "back_to_map" and BACK_FINALIZE decide what back
 * and a successful login do. With back_to_map, back asks whether to quit and success opens
 * MapActivity. Without it, success returns result 257 to the caller, and BACK_FINALIZE makes back
 * just finish. Register passes both flags on to the phone registration screen.
 */
package com.evleria.enavi.Act;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.R;
import com.evleria.NaviManager;
import com.evleria.base.BaseActivity;
import com.evleria.base.map.MapActivity;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.CustomToast;

import unnamed.LoginController;
import unnamed.RegisterDialogs;

/**
 * 登录界面
 */
public class LoadActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * These ids must stay at or below 1048576, or onCreateDialog would send them to
	 * RegisterDialogs instead of building them here.
	 */
	private static final int DIALOG_HAS_REGISTER = 0;
	private static final int DIALOG_EXIT = 1;

	// edit-account info
	private EditText editAccount = null;
	private EditText editPassword = null;
	private TextView tvLoad = null;
	private TextView tvGetPassword = null;
	private TextView tvRegister = null;

	private String strDialog = null;

	private ImageButton btnImgBack = null;
	private boolean isBackMap = false;
	/**
	 * The same key is forwarded to the registration screen in onClick.
	 */
	public static final String BACK_FINALIZE = "back_finalize";
	private boolean isBackFinalize = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.enavi_load);
		// 得到页面状态
		Bundle bundle = this.getIntent().getExtras();
		// Without extras both flags stay false, so back falls through to the default key handling.
		if (bundle != null) {
			isBackMap = bundle.getBoolean("back_to_map", false);
			isBackFinalize = bundle.getBoolean(BACK_FINALIZE, false);
		}
		
		editAccount = (EditText) findViewById(R.id.account);
		editPassword = (EditText) findViewById(R.id.password);
		editPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
		tvLoad = (TextView) findViewById(R.id.load);
		tvLoad.setOnClickListener(this);
		tvGetPassword = (TextView) findViewById(R.id.getUserPassword);
		tvGetPassword.setOnClickListener(this);
		tvRegister = (TextView) findViewById(R.id.register);
		tvRegister.setOnClickListener(this);

		// top
		btnImgBack = (ImageButton) findViewById(R.id.title_left);
		btnImgBack.setImageResource(R.drawable.ui_title_btn_back);
		btnImgBack.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("登录");

		ImageButton mapBtn = (ImageButton) findViewById(R.id.title_right);
		mapBtn.setVisibility(View.INVISIBLE);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (LoadActivity.this == null
					|| (LoadActivity.this != null && LoadActivity.this
							.isFinishing())) {
				return;
			}

			// 589836 is checked before LoginController, so that controller never sees it.
			// removeDialog makes the register prompt rebuild on each message.
			if (msg.what == 589836) {
				strDialog = (String) msg.obj;
				removeDialog(DIALOG_HAS_REGISTER);
				showDialog(DIALOG_HAS_REGISTER);
				return;
			}
			
			// Any other message goes to LoginController first; only messages it declines reach the
			// switch.
			if (LoginController.handleMessage(msg, LoadActivity.this, mHandler)) {
				return;
			}
			
			switch (msg.what) {
				// 589837 ends the login. With back_to_map it opens the map screen; otherwise it
				// sets result 257 and finishes.
				case 589837:
					if(isBackMap){
						Intent intent = new Intent(LoadActivity.this,MapActivity.class);
						startActivity(intent);
						LoadActivity.this.finalize();
					}else{
						LoadActivity.this.setResult(257);
						LoadActivity.this.finish();
					}
					break;
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// The test is strictly greater than, so id 1048576 itself goes to the local switch and
		// ends in the default branch.
		if (id > 1048576) {
			dialog = RegisterDialogs.createDialog(this, mHandler, id);
			if (dialog == null)
				this.removeDialog(id);
		} else {
			CustomAlertDialog alertDialog;
			switch (id) {
			case DIALOG_HAS_REGISTER:
				alertDialog = new CustomAlertDialog(this);
				dialog = alertDialog;
				alertDialog.setTitle("提示");
				alertDialog.setMessage(getString(R.string.user_register_sistant));
				alertDialog.setPositiveButton("拨打客服", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Unlike ACTION_DIAL, ACTION_CALL places the call at once and needs the
						// call-phone permission.
						Intent intent = new Intent(
								android.content.Intent.ACTION_CALL,
								Uri.parse("tel:4000000000"));
						startActivity(intent);
					}
				});
				alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				break;

			case DIALOG_EXIT:
				alertDialog = new CustomAlertDialog(this);
				dialog = alertDialog;
				alertDialog.setTitle("退出");
				alertDialog.setMessage("确定要退出示例应用？");
				alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Closes this screen first and then asks NaviManager to finalize.
						LoadActivity.this.finish();
						NaviManager.getInstance().finalize();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				break;
			default:
				return super.onCreateDialog(id);
			}
		}

		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 257, the same code this screen returns after a login, is acted on;
		// other results are ignored.
		switch (resultCode) {
		case 257:
			finalize();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Both fields are read before the switch, so this happens on every click, including back.
		String strAccount = editAccount.getText().toString();
		String strPassword = editPassword.getText().toString();
		switch (v.getId()) {
		case R.id.load:
			// The account is checked before the password, so when both are empty only the account
			// prompt appears.
			if(TextUtils.isEmpty(strAccount) ){
				CustomToast.makeToast(this, "请输入您的帐号", Toast.LENGTH_LONG).show();
				return;
			}else if(TextUtils.isEmpty(strPassword)){
				CustomToast.makeToast(this, "请输入您的密码", Toast.LENGTH_LONG).show();
				return;
			}else{
				// mHandler replaces the record manager's handler, with its current mode kept,
				// before the request is sent, so the login replies arrive here.
				NaviManager.getInstance().getRecordManager().setHandlerAndMode(mHandler, NaviManager.getInstance().getRecordManager().getMode());
				NaviManager.getInstance().getRecordManager().startLoginRequest(this, strAccount, strPassword);
			}
			break;
		case R.id.getUserPassword:
			Intent nIntent = new Intent(this, WebViewAct.class);
			nIntent.putExtra("url", ServerUrls.getInstance().getPassword());
			// This uses request code 0; onActivityResult looks only at the result code.
			startActivityForResult(nIntent, 0);
			break;
		case R.id.register:
			Intent intent = new Intent();
			intent.setClass(this, RegisterByPhoneNumber.class);
			Bundle bundle = new Bundle();
			// Both flags are forwarded so that the registration screen handles back and success
			// the same way this screen does.
			if(isBackMap){
				bundle.putBoolean("back_to_map", true);
			}else{
				bundle.putBoolean("back_to_map", false);
			}
			if(isBackFinalize){
				bundle.putBoolean("back_finalize", true);
			}else{
				bundle.putBoolean("back_finalize", false);
			}
			intent.putExtras(bundle);
			startActivity(intent);
			break;

		case R.id.title_left:
			// The title back button reuses the key handling and passes a null KeyEvent.
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back_to_map takes precedence: when it is set, back always shows the exit dialog,
		// whatever BACK_FINALIZE says.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isBackMap){
				showDialog(DIALOG_EXIT);
				return true;
			}else{
				if(isBackFinalize){
					finish();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void saveData() {
	}


}
