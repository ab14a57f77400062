/*
 * Shows the IMSI and MDN held in HttpHelper's static fields next to a subscriber id read fresh
 * from TelephonyManager, so the stored values and the current one appear side by side.
 */
package com.evleria.enavi.Act;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.tools.HttpHelper;

public class Lz_ImsiActivity extends BaseActivity {
	private TextView imsiText;
	private TextView mdnText;
	private TextView refreshImsiText;
	private TelephonyManager manager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.lz_imsi);

		imsiText = (TextView)findViewById(R.id.imsi_1);
		mdnText = (TextView)findViewById(R.id.imsi_2);
		refreshImsiText = (TextView)findViewById(R.id.imsi_3);

		imsiText.setText("IMSI:\n" + HttpHelper.imsi);
		mdnText.setText("MDN:\n" + HttpHelper.mdn);

		manager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		// getSubscriberId needs phone-state permission and can return null, which string
		// concatenation shows as "null".
		refreshImsiText.setText("重新获取IMSI：\n" + manager.getSubscriberId());
	}

	@Override
	protected void saveData() {

	}
}
