/*
 * Handles a tap on the reset row of the traffic stats dialog by asking for confirmation. It
 * carries the total views and session byte counts that getTrafficStats captured and passes them to
 * ResetConfirmListener, while ResetCancelListener and ResetKeyListener handle the other paths.
 */
package com.evleria.dlg;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.evleria.base.EnaviAplication;

class ResetTrafficClickListener implements View.OnClickListener {
	private final Activity act;
	private final EnaviAplication app;
	private final TextView tvStatsMobileTotal;
	private final Long lStatsMobile;
	private final TextView tvStatsWifiTotal;
	private final Long lStatsWifi;
	private final TextView tvStatsTotal;
	private final TextView tvResetTime;

	ResetTrafficClickListener(Activity activity, EnaviAplication aplication, TextView tvStatsMobileTotal, Long lStatsMobile, TextView tvStatsWifiTotal, Long lStatsWifi, TextView tvStatsTotal, TextView tvResetTime) {
		this.act = activity;
		this.app = aplication;
		this.tvStatsMobileTotal = tvStatsMobileTotal;
		this.lStatsMobile = lStatsMobile;
		this.tvStatsWifiTotal = tvStatsWifiTotal;
		this.lStatsWifi = lStatsWifi;
		this.tvStatsTotal = tvStatsTotal;
		this.tvResetTime = tvResetTime;
	}

	public void onClick(View v) {
		
		// Built and shown directly, not through showDialog, so each tap creates a new confirmation
		// dialog.
		new AlertDialog.Builder(act).setTitle("提示").setMessage("重置上一次的流量统计数据？")
		.setPositiveButton("重置",	new ResetConfirmListener(this, app, tvStatsMobileTotal, lStatsMobile, tvStatsWifiTotal, lStatsWifi, tvStatsTotal, tvResetTime))
		.setNegativeButton("取消", new ResetCancelListener(this))
		.setOnKeyListener(new ResetKeyListener(this)).show();
	}

}
