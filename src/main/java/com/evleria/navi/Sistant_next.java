/*
 * Offers a step where the submit button starts GetPoiFromServiceThread with a new handler that
 * passes every message, plus the shared progress dialog, to Constant.handleMessage, while cancel
 * closes the screen. onCreateDialog supplies dialog 10, the cancellable progress dialog 14 and a
 * fallback for any other id.
 */
package com.evleria.navi;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import com.evleria.R;

public class Sistant_next extends NavitoActivity {

	private GetPoiFromServiceThread thread = null;
	/**
	 * Static and shared across instances; it is assigned only when dialog 14 is built, so messages
	 * handled before that pass null.
	 */
	private static ProgressDialog m_ProgressDlg = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.uisistant_next);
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
				// A new handler is made per click; it reads m_ProgressDlg when each message is
				// handled, not when the handler is created.
				final Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						Constant.handleMessage(Sistant_next.this, msg,
								m_ProgressDlg);
					}
				};
				// Overwrites the field on every click, so cancelling the progress dialog stops
				// only the most recent thread.
				thread = new GetPoiFromServiceThread(handler);
				thread.start();
			}

		});
		cancelBut.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Sistant_next.this.finish();
			}

		});

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 10:
			dialog = Constant.getDialog(this, "网络连接失败，请稍后再试。");
			break;
		case 14:
			m_ProgressDlg = new ProgressDialog(this);
			m_ProgressDlg.setTitle(R.string.ui_wait);
			m_ProgressDlg.setMessage("获取您设置的目的地,请稍候...");
			m_ProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if (thread != null) {
						thread.Stop();
					}
				}
			});
			dialog = m_ProgressDlg;
			break;
		default:
			dialog = Constant.getDialog(this, "对不起，目的地设置尚未找到，请再次尝试联系客服。");
			break;
		}
		return dialog;
	}

	@Override
	public void onDestroy() {
		// Drops the static dialog reference when this activity is torn down.
		m_ProgressDlg = null;
		super.onDestroy();
	}

}
