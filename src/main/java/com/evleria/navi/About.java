/*
 * Shows the about text, with the installed package's version name placed between two resource
 * strings, and sets the window title. If the package lookup throws, the version appears empty.
 */
package com.evleria.navi;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.evleria.R;

/**
 * About Activity : 关于界面
 */
public class About extends NavitoActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uiabout);

		TextView tv = (TextView) findViewById(R.id.about);
		PackageManager pm = getPackageManager();
		PackageInfo pi;
		String soft_edition_id = "";
		try {
			pi = pm.getPackageInfo(getPackageName(), 0);
			soft_edition_id = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String string = getResources().getString(R.string.ui_about1);
		// Text order is ui_about1, then this version line, then ui_about2.
		String s = "2、软件版本：" + soft_edition_id + "\n";
		tv.setText(string + s + getResources().getString(R.string.ui_about2));

		setTitle(R.string.ui_about_title);

	}
}
