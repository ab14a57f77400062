package com.evleria.enavi.Act;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.MapActivity;

import unnamed.MapDialogs;

/**
 * The start page (APIMain opens it): it shows the terms until the user has agreed with "don't
 * show again" (setting 25), then opens the map once the application's data is read.
 */
public class MainPage extends BaseActivity {

	/** Set when the user agreed to the terms in this run. */
	public static int m_nNevershow_mianze = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Integer noHint = m_App.getIntSettings().get(25);
		if (noHint != null && noHint.intValue() == 1) {
			StartLaunchThread();
		} else {
			showDialog(MapDialogs.DIALOG_TERMS_FULL);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return MapDialogs.createDialog(this, id);
	}

	/**
	 * Opens the map when the application's data is ready (at once if it is already), with what
	 * APIMain handed on (an outside app's extras and link).
	 */
	public void StartLaunchThread() {
		m_App.setDataInitListener(new EnaviAplication.DataInitListener() {
			@Override
			public void onDataInitFinish() {
				startActivity(new Intent(MainPage.this, MapActivity.class).setData(getIntent().getData()).putExtras(getIntent()));
				finish();
			}
		});
	}

	@Override
	protected void saveData() {
	}
}
