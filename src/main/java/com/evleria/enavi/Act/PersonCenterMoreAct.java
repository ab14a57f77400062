/*
 * A "more features" screen with two entries, each of which first submits a ZoneKey report. The
 * car-limit entry opens WebViewAct on the car-limit server URL, with the area code of the first
 * city choice, or 110000 when none is set. The other entry shows dialog 117.
 */
package com.evleria.enavi.Act;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.NaviManager;
import com.evleria.base.BaseActivity;
import com.evleria.tools.ServerUrls;

import unnamed.ReportExecutor;
import unnamed.ZoneKey;

public class PersonCenterMoreAct extends BaseActivity implements OnClickListener {
    private ImageButton titleLeft, titleRight, commitImageBtn,GpsImageBtn;
    private TextView title;
    private TextView commitTv , GpsTv;
    private RelativeLayout commitReLayout,GpsReLayout;
    private Intent mIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.personcenter_more);
	titleLeft = (ImageButton) findViewById(R.id.title_left);
	titleRight = (ImageButton) findViewById(R.id.title_right);
	title = (TextView) findViewById(R.id.title);
	commitReLayout = (RelativeLayout) findViewById(R.id.limitRelayout);
	GpsReLayout = (RelativeLayout) findViewById(R.id.GpsRelayout);
	commitImageBtn = (ImageButton) findViewById(R.id.limitImageButton);
	GpsImageBtn = (ImageButton) findViewById(R.id.GpsImgButton);
	commitTv = (TextView) findViewById(R.id.limitText);
	GpsTv = (TextView) findViewById(R.id.GpsText);
	commitReLayout.setOnClickListener(this);
	GpsReLayout.setOnClickListener(this);
	GpsReLayout.setOnClickListener(this);
	titleLeft.setImageResource(R.drawable.ui_title_btn_back);
	titleLeft.setOnClickListener(this);
	title.setText("更多功能");
	titleRight.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	// The row, its label and its button share one branch, but only the row gets a click listener
	// in this class.
	case R.id.limitRelayout:
	case R.id.limitText:
	case R.id.limitImageButton:
	    ZoneKey zoneKey = new ZoneKey(9, 17);
	    ReportExecutor.getInstance().submit(zoneKey);
	    int areaCode;
	    // Key 0 of the city choices supplies AC. When there is none, 110000 is used, giving a URL
	    // such as base?areacode=110000.
	    if (m_App.getCityChoices().get(Integer.valueOf(0)) != null) {
		areaCode = m_App
			.getCityChoices()
			.get(Integer.valueOf(0)).AC;
	    } else {
		areaCode = 110000;
	    }
	    // The intent's context is the map activity from NaviManager, but this activity starts it,
	    // with request code 0.
	    mIntent = new Intent(NaviManager.getInstance()
		    .getMapActivity(), WebViewAct.class);
	    mIntent.putExtra("isHideBottom", false);
	    mIntent.putExtra("back_close_act", false);
	    mIntent.putExtra("url", new StringBuffer()
		    .append(ServerUrls.getInstance().getCarlimitServer())
		    .append("?areacode=").append(areaCode).toString());
	    startActivityForResult(mIntent, 0);
	    break;

	case R.id.GpsRelayout:
	case R.id.GpsImgButton:
	case R.id.GpsText:
	    zoneKey = new ZoneKey(9, 18);
	    ReportExecutor.getInstance().submit(zoneKey);
	    // Removing the dialog first makes showDialog build dialog 117 again rather than reuse a
	    // cached instance.
	    removeDialog(117);
	    showDialog(117);
	    break;
	case R.id.title_left:
	    onKeyDown(KeyEvent.KEYCODE_BACK, null);
	    break;
	}
    }

    @Override
    protected void saveData() {
    }

}
