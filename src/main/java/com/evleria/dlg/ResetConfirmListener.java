/*
 * Carries out a confirmed traffic reset. It clears the totals kept by the application, rewrites
 * the stats dialog's three total fields so they show only this session's mobile and Wi-Fi bytes,
 * and stamps the reset time.
 */
package com.evleria.dlg;

import android.content.DialogInterface;
import android.widget.TextView;

import com.evleria.base.EnaviAplication;
import com.evleria.update.Utils;

import java.util.Calendar;

class ResetConfirmListener implements DialogInterface.OnClickListener {
	final ResetTrafficClickListener outer;
	private final EnaviAplication app;
	private final TextView tvStatsMobileTotal;
	private final Long lStatsMobile;
	private final TextView tvStatsWifiTotal;
	private final Long lStatsWifi;
	private final TextView tvStatsTotal;
	private final TextView tvResetTime;

	ResetConfirmListener(ResetTrafficClickListener outer, EnaviAplication aplication, TextView tvStatsMobileTotal, Long lStatsMobile, TextView tvStatsWifiTotal, Long lStatsWifi, TextView tvStatsTotal, TextView tvResetTime) {
		this.outer = outer;
		this.app = aplication;
		this.tvStatsMobileTotal = tvStatsMobileTotal;
		this.lStatsMobile = lStatsMobile;
		this.tvStatsWifiTotal = tvStatsWifiTotal;
		this.lStatsWifi = lStatsWifi;
		this.tvStatsTotal = tvStatsTotal;
		this.tvResetTime = tvResetTime;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		app.ReSetTrafficStats();
		// After the reset the stored part is gone, so each total equals the session count; for
		// example, 5120 mobile bytes shows "5KB", and integer division drops any remainder.
		tvStatsMobileTotal.setText(lStatsMobile/1024+"KB");
		tvStatsWifiTotal.setText(lStatsWifi/1024+"KB");
		tvStatsTotal.setText((lStatsMobile+lStatsWifi)/1024+"KB");
		// The current time, formatted as year to minute, with the same "上次重置：" prefix that
		// getTrafficStats uses for the stored time.
		tvResetTime.setText("上次重置："+Utils.getDateString((Calendar.getInstance().getTimeInMillis()), "yyyy/MM/dd HH:mm"));
	}

}
