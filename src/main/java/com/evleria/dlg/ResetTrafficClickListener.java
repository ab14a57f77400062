package com.evleria.dlg;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.evleria.base.EnaviAplication;

/**
 * Asks for confirmation before resetting the stored traffic totals.
 */
class ResetTrafficClickListener implements View.OnClickListener {
	private final Activity act;
	private final EnaviAplication app;
	private final TextView tvStatsMobileTotal;
	/**
	 * This session's byte counts, fixed when the stats dialog was built.
	 */
	private final Long lStatsMobile;
	private final TextView tvStatsWifiTotal;
	private final Long lStatsWifi;
	private final TextView tvStatsTotal;
	private final TextView tvResetTime;

	ResetTrafficClickListener(Activity activity, EnaviAplication aplication, TextView view, Long l, TextView view1, Long l1, TextView view2, TextView view3) {
		this.act = activity;
		this.app = aplication;
		this.tvStatsMobileTotal = view;
		this.lStatsMobile = l;
		this.tvStatsWifiTotal = view1;
		this.lStatsWifi = l1;
		this.tvStatsTotal = view2;
		this.tvResetTime = view3;
	}

	public void onClick(View v) {
		
		// The dialog is built on every click and shown without being managed.
		new AlertDialog.Builder(act).setTitle("提示").setMessage("重置上一次的流量统计数据？")
		.setPositiveButton("重置",	new ResetConfirmListener(this, app, tvStatsMobileTotal, lStatsMobile, tvStatsWifiTotal, lStatsWifi, tvStatsTotal, tvResetTime))
		.setNegativeButton("取消", new ResetCancelListener(this))
		.setOnKeyListener(new ResetKeyListener(this)).show();
	}

}
