/*
 * Builds a panel of four report choices plus a cancel button, and starts a 20-second countdown
 * that shows the seconds left on the cancel button. When the countdown ends, it removes the
 * activity's dialog 315. Any click stops the countdown and restores the plain label. The four
 * choices ask AccidentReportUploader to show dialog types 1 to 4, and every click other than on
 * the background then removes dialog 315.
 */
package com.evleria.trfReport;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evleria.R;
import com.evleria.NaviManager;

public class UploadView extends LinearLayout implements View.OnClickListener {
	private Context context;
	
	private LinearLayout rootView = null;
	private LinearLayout uploadAccidentLayout = null;
	private LinearLayout foundPoliceLayout = null;
	private LinearLayout sharedRoadLayout = null;
	private LinearLayout submitEventLayout = null;
	private Button cancelButton = null;
	
	private CancelCountdown countdown;
	private AccidentReportUploader reporter = null;

	public UploadView(Context context) {
		super(context);

		this.context = context;
		rootView = (LinearLayout)((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.user_upload_data, null);
		uploadAccidentLayout = (LinearLayout) rootView.findViewById(R.id.uploadaccident);
		foundPoliceLayout = (LinearLayout) rootView.findViewById(R.id.foundpolice);
		sharedRoadLayout = (LinearLayout) rootView.findViewById(R.id.sharedroad);
		submitEventLayout = (LinearLayout) rootView.findViewById(R.id.submitevent);
		cancelButton = (Button) rootView.findViewById(R.id.btn_cancle);
		
		// The root has a listener too, so a tap on the panel background only stops the auto-close
		// countdown without choosing anything.
		rootView.setOnClickListener(this);
		uploadAccidentLayout.setOnClickListener(this);
		foundPoliceLayout.setOnClickListener(this);
		sharedRoadLayout.setOnClickListener(this);
		submitEventLayout.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// -2 is WRAP_CONTENT for both width and height.
		setLayoutParams(new LayoutParams(-2, -2));
		addView(rootView);
		if(countdown != null){
			countdown.cancel();
			countdown = null;
		}
		// the dialog closes itself after 20 seconds unless the user interacts
		countdown = new CancelCountdown(20000,1000);
		countdown.start();
		reporter = new AccidentReportUploader(context);
	}
	
	@Override
	public void onClick(View view) {
		// Only the first click cancels the countdown; setting it to null makes later clicks skip
		// this block, and the label stays plain.
		if(countdown != null){
			countdown.cancel();
			countdown = null;
			cancelButton.setText("取消");
		}
		// The cast assumes the view was built with an Activity context; the chosen report dialog
		// is shown before dialog 315 is removed.
		switch (view.getId()) {
		case R.id.uploadaccident:
			reporter.showDialogByType(1);
			((Activity) context).removeDialog(315);
			break;
		case R.id.foundpolice:
			reporter.showDialogByType(2);
			((Activity) context).removeDialog(315);
			break;
		case R.id.sharedroad:
			reporter.showDialogByType(3);
			((Activity) context).removeDialog(315);
			break;
		case R.id.submitevent:
			reporter.showDialogByType(4);
			((Activity) context).removeDialog(315);
			break;
		case R.id.btn_cancle:
			((Activity) context).removeDialog(315);
			break;
		}	
	}

	/**
	 * Calls onTick about once a second with the time remaining and onFinish when the full span has
	 * passed.
	 */
	class CancelCountdown extends CountDownTimer {

		public CancelCountdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Closes the dialog through the map activity from NaviManager rather than the context
			// given to the view.
			NaviManager.getInstance().getMapActivity().removeDialog(315);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction, so 19500 ms left shows 19 seconds.
			cancelButton.setText("取消(" + millisUntilFinished / 1000 + "秒)");
		}
	}

}
