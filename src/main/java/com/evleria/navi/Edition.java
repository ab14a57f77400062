/*
 * Shows the app's versionName followed by the map data, map engine and navigation engine versions
 * read from MainInfo.
 */
package com.evleria.navi;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.evleria.R;

public class Edition extends NavitoActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uiabout);
		
		TextView tv = (TextView) this.findViewById(R.id.about);
		PackageManager pm = getPackageManager();
		// Stays empty if the package lookup throws NameNotFoundException.
		String soft_edition_id = "";
		
		try {
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			soft_edition_id = pi.versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			
			// If any MainInfo call throws, the catch shows only the software version line.
			String strInfo = "软件版本：" + soft_edition_id + "\n\n" + "地图版本：" + MainInfo.GetInstance().GetMap().getDataVersion() + "\n\n" +
			        "地图引擎：" + MainInfo.GetInstance().GetMap().getMapEngineVersion() + "\n\n" +
			        "导航引擎：" + MainInfo.GetInstance().GetVNavi().getVNaviVersion();

			tv.setText(strInfo);
			
		} catch (Exception e)
		{
			tv.setText("软件版本：" + soft_edition_id  + "\n");
		}
	}	
}
