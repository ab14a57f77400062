/*
 * Asks for a phone number and pre-fills it from the database entry keyed by Constant.imsi when one
 * exists. Submit or Enter validates the number, stores it when it differs and starts
 * SaveMdnThread. The handler reacts to message 13 by starting GetPoiFromServiceThread, and passes
 * every message, with the shared progress dialog, to Constant.handleMessage. onCreateDialog serves
 * the two local validation ids plus 10, 14 and any other id.
 */
package com.evleria.navi;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evleria.R;

public class Sistant_confirm_mdn extends NavitoActivity {

	/**
	 * Number loaded in onCreate; null means none is stored yet, which selects the entry prompt and
	 * forces a database write on submit.
	 */
	private String mdn;
	private OpDB db = new OpDB(this);
	private EditText tel_et;
	private final int DIALOG_MDN_EMPTY = 1;
	private final int DIALOG_MDN_ERROR = 2;

	/**
	 * Static, so every instance shares it; it is set only when dialog 14 is built and cleared in
	 * onDestroy, so messages handled earlier pass null.
	 */
	private static ProgressDialog m_ProgressDlg = null;
	/**
	 * Latest lookup thread, kept so cancelling the progress dialog can stop it.
	 */
	private GetPoiFromServiceThread thread = null;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 13:
				// MDN saved, now fetch the destination
				thread = new GetPoiFromServiceThread(handler);
				thread.start();
				break;
			}
			// Runs for every message, including 13, after the switch.
			Constant.handleMessage(Sistant_confirm_mdn.this, msg,
					m_ProgressDlg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.uisistant_confirm_mdn);
		mdn = db.getMDN(Constant.imsi);
		tel_et = (EditText) findViewById(R.id.tel);
		TextView tip_tv = (TextView) findViewById(R.id.tip);

		tel_et.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					// Key-down of Enter is consumed without action so submit runs once, on key-up.
					if (event.getAction() != KeyEvent.ACTION_UP) {
						return true;
					}
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(tel_et.getWindowToken(), 0);
					submit();
					return true;
				}
				return false;
			}

		});

		if (mdn == null) {
			tip_tv.setText("请输入您的手机号码");
		} else {
			tip_tv.setText("请您确认手机号码");
			tel_et.setText(mdn);
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int viewWidth = dm.widthPixels;

		Button submitBut = (Button) findViewById(R.id.submit);
		Button cancelBut = (Button) findViewById(R.id.cancel);
		// Each button takes half the screen width so the pair fills one row.
		submitBut.setWidth(viewWidth / 2);
		cancelBut.setWidth(viewWidth / 2);
		submitBut.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}

		});
		cancelBut.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Sistant_confirm_mdn.this.finish();
			}

		});

	}

	private void submit() {

		// Works on the trimmed text: a blank entry shows the empty dialog, and any length other
		// than 11 shows the error dialog; e.g. a 10-character entry lands in the second branch.
		if (tel_et != null
				&& (tel_et.getText() == null || tel_et.getText().toString()
						.trim().equals(""))) {
			showDialog(DIALOG_MDN_EMPTY);
			tel_et.requestFocus();
		} else if (tel_et.getText().toString().trim().length() != 11) {
			showDialog(DIALOG_MDN_ERROR);
			tel_et.requestFocus();
		} else {

			// Writes only when the trimmed entry differs from the stored number, but the save
			// thread starts either way.
			if (mdn == null || !mdn.equals(tel_et.getText().toString().trim())) {
				db.saveCardInfo(tel_et.getText().toString().trim(),
						Constant.imsi);
			}

			new SaveMdnThread(handler).start();
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_MDN_EMPTY:
			dialog = Constant.getDialog(this, "请输入电话号码。");
			break;
		case DIALOG_MDN_ERROR:
			dialog = Constant.getDialog(this, "请检查您输入的电话号码。");
			break;
		case 10:
			dialog = Constant.getDialog(this, "网络连接失败，请稍后再试。");
			break;
		case 14: {
			m_ProgressDlg = new ProgressDialog(this);
			m_ProgressDlg.setTitle(R.string.ui_wait);
			m_ProgressDlg.setMessage("获取您设置的目的地，请稍候...");
			// Cancelling the wait dialog stops the lookup thread if one was started.
			m_ProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if (thread != null) {
						thread.Stop();
					}
				}
			});
			dialog = m_ProgressDlg;
			break;
		}
		// Any other id falls back to the not-found message.
		default:
			dialog = Constant.getDialog(this, "对不起，目的地设置尚未找到，请再次尝试联系客服。");
			break;
		}
		return dialog;
	}

	@Override
	public void onDestroy() {
		// Drops the static reference to this activity's dialog before teardown.
		m_ProgressDlg = null;
		super.onDestroy();
	}
}
