/*
 * Assistant screen with two half-width buttons, one to call a service number and one to fetch a
 * destination. Fetching runs a GetPoiFromServiceThread whose handler forwards every message, with
 * the activity and the static progress dialog, to Constant.handleMessage. That path shows dialog
 * ids that onCreateDialog builds. Dialog 14 is the progress dialog, whose cancel stops the thread.
 */
package com.evleria.navi;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.evleria.R;

public class Sistant extends NavitoActivity {

	/**
	 * Static and passed to Constant.handleMessage on every message; set when dialog 14 is built
	 * and cleared in onDestroy.
	 */
	private static ProgressDialog m_ProgressDlg = null;

	private GetPoiFromServiceThread thread = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.uisistant);

		Intent intent = getIntent();

		// When launched with smsnavi true, fetching starts at once, without pressing submit or
		// checking Constant.mdn.
		boolean isSms = intent.getBooleanExtra("smsnavi", false);

		if (isSms) {
			StartGetPoiThread();
		}

		int width = getResources().getDisplayMetrics().widthPixels;
		Button telBut = (Button) findViewById(R.id.tel);
		Button submitBut = (Button) findViewById(R.id.submit);

		// Each button gets half the screen width in pixels; for example 480 px gives 240 each.
		telBut.setWidth(width / 2);
		submitBut.setWidth(width / 2);

		// 拨打电话
		telBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent();

				// A null or empty Constant.mdn opens the confirmation screen first. In both
				// branches the call intent below is started afterward.
				if (Constant.mdn == null || Constant.mdn.equals("")) {
					intent.setClass(Sistant.this, Sistant_confirm_mdn.class);
					startActivity(intent);
				} else {
					intent.setClass(Sistant.this, Sistant_next.class);
					startActivity(intent);
				}

				Intent dial_intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + getString(R.string.tel_sistant)));
				startActivity(dial_intent);
			}
		});

		// 发送数据
		submitBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Constant.mdn == null || Constant.mdn.equals("")) {
					Intent intent = new Intent();
					intent.setClass(Sistant.this, Sistant_confirm_mdn.class);
					startActivity(intent);
				} else {
					StartGetPoiThread();
				}

			}
		});
	}

	/**
	 * 启动从服务器侧获取POI信息的线程
	 */
	private void StartGetPoiThread() {
		// Created on the main thread from onCreate or a click, so Constant.handleMessage runs
		// there.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Constant.handleMessage(Sistant.this, msg, m_ProgressDlg);
			}
		};
		// Each call replaces thread with a new one, so cancelling the progress dialog stops only
		// the latest.
		thread = new GetPoiFromServiceThread(handler);
		thread.start();
	}

	@Override
	protected Dialog onCreateDialog(int nDialogID) {
		Dialog oDialog = null;
		// Any id other than 10 and 14 gets the destination-not-found message.
		switch (nDialogID) {
		case 10: {
			oDialog = Constant.getDialog(Sistant.this, "网络连接失败，请稍后再试。");
			break;
		}
		case 14: {
			m_ProgressDlg = new ProgressDialog(Sistant.this);
			m_ProgressDlg.setTitle(R.string.ui_wait);
			m_ProgressDlg.setMessage("获取您设置的目的地,请稍候...");
			m_ProgressDlg
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							if (thread != null) {
								thread.Stop();
							}
						}
					});
			oDialog = m_ProgressDlg;
			break;
		}
		default: {
			oDialog = Constant.getDialog(Sistant.this, "对不起，目的地设置尚未找到，请再次尝试联系客服。");
			break;
		}
		}
		return oDialog;
	}

	public void onDestroy() {
		m_ProgressDlg = null;
		super.onDestroy();
	}

}
