/*
 * Menu screen with two entries, bus query and subway query. Each submits a ZoneKey report and
 * starts its screen for a result with request code 0, and the bus entry also logs a NetStat event
 * when stats are enabled. The title back button is routed through onKeyDown with KEYCODE_BACK.
 */
package com.evleria.enavi.Act;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mellerex.network.stat.NetStat;
import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.base.FeatureFlags;
import com.evleria.subway.SubWayActivity;
import com.evleria.widget.PaddingFixer;

import unnamed.ReportExecutor;
import unnamed.ZoneKey;

public class PublicTrafficAct extends BaseActivity implements View.OnClickListener{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ui_mine_publictraffic);
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        PaddingFixer.getInstance().fixScrollViewPadding(scrollView);
        findViewById(R.id.busLayout).setOnClickListener(this);
    	findViewById(R.id.subwayLayout).setOnClickListener(this);
    	
    	((TextView)findViewById(R.id.title)).setText("公共交通");
    	ImageButton leftButton = (ImageButton)findViewById(R.id.title_left);
    	leftButton.setImageResource(R.drawable.ui_title_btn_back);
    	leftButton.setOnClickListener(this);
    }
	
	@Override
	protected void saveData() {
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.title_left:
				this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
				break;
		case R.id.busLayout:
				// The NetStat event depends on the stats flag, but the ZoneKey report below is
				// always submitted.
				if(FeatureFlags.getStatEnabled()){
			    	NetStat.onEvent("0070021019", "公交查询", null);
		        }
				ZoneKey busKey = new ZoneKey(9, 15);
				ReportExecutor.getInstance().submit(busKey);
			 	Intent intent = new Intent(PublicTrafficAct.this, BusQuery.class);
			    // Both entries use request code 0, so a returned result cannot be told apart by
			    // its code.
			    startActivityForResult(intent, 0);
			 	break;
		case R.id.subwayLayout:{//地铁查询
				// The subway entry submits its own ZoneKey but logs no NetStat event.
				ZoneKey subwayKey = new ZoneKey(9, 14);
			    ReportExecutor.getInstance().submit(subwayKey);
				Intent subwayIntent = new Intent(PublicTrafficAct.this,
						SubWayActivity.class);
				startActivityForResult(subwayIntent, 0);
			}
		    break;
		}
	}
	
}
