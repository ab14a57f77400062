/*
 * Form screen for binding a terminal by hand. submitBind checks the model, card and serial fields,
 * then starts BindTask with the serial. BindTask shows a loading dialog and calls
 * ChewaysApi.fetchUserToken off the main thread. When the reply's success flag is set, it stores
 * the returned id in the shared static TrackSettings.deviceId.
 */
package com.evleria.cheways;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.tools.TrackSettings;
import com.evleria.widget.SingleGearLoadingDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.RouteSettings;

public class ChewaysManualBindAct extends BaseActivity {

	private EditText modelInput;
	private EditText cardInput;
	private EditText serialInput;
	private EditText plateInput;
	private Button okButton;
	
	private ImageButton backView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cheways_manualbind_layout);

		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText("手动输入");
		
		backView = (ImageButton) findViewById(R.id.title_left);
		backView.setImageResource(R.drawable.ui_title_btn_back);
		
		modelInput = (EditText) findViewById(R.id.model);
		cardInput = (EditText) findViewById(R.id.card);
		serialInput = (EditText) findViewById(R.id.terminal_serial_number);
		plateInput = (EditText) findViewById(R.id.plate_number);
		okButton = (Button) findViewById(R.id.bind_ok);
		
		setListeners();
	}

	public void setListeners() {
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishToBack();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitBind();
			}
		});
	}

	public void submitBind() {
		String card = cardInput.getText().toString();
		String model = modelInput.getText().toString();
		String serial = serialInput.getText().toString();
		plateInput.getText().toString();
		
		// Checks run in the order model, card, serial and stop at the first empty field, so each
		// tap shows at most one toast.
		if (TextUtils.isEmpty(model)) {
			Toast.makeText(ChewaysManualBindAct.this, "型号不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(card)) {
			Toast.makeText(ChewaysManualBindAct.this, "卡号不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(serial)) {
			Toast.makeText(ChewaysManualBindAct.this, "终端串号不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// A new cached thread pool is created on each tap, so each submission runs its request on
		// a fresh executor.
		ExecutorService exec = Executors.newCachedThreadPool();
		// The serial number is what fetchUserToken posts as the imsi form field.
		new BindTask(this).executeOnExecutor(exec, serial);
	}

	@Override
	protected void saveData() {
		
	}
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on the executor, so
	 * the dialog is created and dismissed only on the UI thread.
	 */
	private class BindTask extends AsyncTask<String, Void, RouteSettings> {

		private Activity activity = null;
		private SingleGearLoadingDialog dialog;
		public BindTask(Activity activity) {
			this.activity = activity;
		}
		
		protected RouteSettings requestToken(String... params) {
			String imsi = params[0];
			return ChewaysApi.fetchUserToken(imsi);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		protected void dismissDialog(RouteSettings item) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}
		
		@Override
		protected void onPreExecute() {
			dialog = new SingleGearLoadingDialog(activity);
			dialog.setTitleText("请稍候");
			dialog.setMessageText("正在绑定终端……");
			// The cancel listener has an empty body. Cancelling the dialog leaves the request
			// running, and onPostExecute still fires.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});

			dialog.show();

			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			if (!isCancelled()) {
				super.onProgressUpdate(values);
			}
		}

		@Override
		protected RouteSettings doInBackground(String... params) {
			return requestToken(params);
		}

		@Override
		protected void onPostExecute(RouteSettings result) {
			// The dialog is dismissed before the result is checked, so it also closes when the
			// request fails.
			dismissDialog(result);
			// Success is read from voiceEnabled and the id from startName, matching where
			// fetchUserToken stores the Success and Result keys. A null result or a false flag
			// leaves deviceId unchanged.
			if (result != null && result.isVoiceEnabled()) {
				TrackSettings.deviceId = result.getStartName();
			}
		}
		
	}

}
