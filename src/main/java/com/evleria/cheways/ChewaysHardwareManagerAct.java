/*
 * Menu screen for the in-car terminal features. onCreate inflates the layout, caches the entry
 * views, hides all of them except the bind entry, and registers the activity itself as the one
 * click listener. onClick then dispatches on the clicked view id. Car location and electronic
 * fence both open MapActivity, differing only in the int extra under key "intent"; the other
 * entries open the track playback, remote camera and manual bind screens.
 */
package com.evleria.cheways;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.base.map.MapActivity;

public class ChewaysHardwareManagerAct extends BaseActivity implements View.OnClickListener {
	
	private View mycarlocationView;
	private View trackplaybackView;
	private View remotecameraView;
	private View electronicfenceView;
	
	private View hardwareBindView;
	private View hardwareSettingView;
	private View hardwareOrderingView;
	
	private ImageButton backView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cheways_hardwaremanager_activity);

		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText("我的硬件");
		
		backView = (ImageButton) findViewById(R.id.title_left);
		backView.setImageResource(R.drawable.ui_title_btn_back);
		
		mycarlocationView = findViewById(R.id.mycarlocation);
		trackplaybackView = findViewById(R.id.trackplayback);
		remotecameraView = findViewById(R.id.remotecamera);
		electronicfenceView = findViewById(R.id.electronicfence);
		
		hardwareBindView = findViewById(R.id.hardware_bind);
		hardwareSettingView  = findViewById(R.id.hardware_setting);
		hardwareOrderingView = findViewById(R.id.hardware_ordering);
		
		// Both calls dereference the cached fields, so they must stay after every findViewById
		// above; moved earlier, they would throw NullPointerException.
		updateButtonVisibility();
		setListeners();
	}
	
	private void setListeners() {
		backView.setOnClickListener(this);
		hardwareBindView.setOnClickListener(this);
		hardwareSettingView.setOnClickListener(this);
		hardwareOrderingView.setOnClickListener(this);
		
		mycarlocationView.setOnClickListener(this);
		trackplaybackView.setOnClickListener(this);
		remotecameraView.setOnClickListener(this);
		electronicfenceView.setOnClickListener(this);
	}
	
	private void updateButtonVisibility() {
        // Only the bind entry is shown; setting and ordering stay GONE, and their ids have no case
        // in onClick, so they reach the default branch.
        hardwareBindView.setVisibility(View.VISIBLE);
        hardwareSettingView.setVisibility(View.GONE);
        hardwareOrderingView.setVisibility(View.GONE);
	}
	
	@Override
	protected void saveData() {
		
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.title_left:
			finishToBack();
			break;
		case R.id.mycarlocation:
            intent = new Intent(this, MapActivity.class);
            // The fence case below uses the same key "intent"; only this int value differs between
            // the two MapActivity launches.
            intent.putExtra("intent", MSG_ACT_RC_CHEWAYS_CARLOCATION);
            startActivity(intent);			
			break;
		case R.id.trackplayback:
            intent = new Intent(this, ChewaysTrackplaybackAct.class);
            startActivity(intent);			
			break;
		case R.id.remotecamera:
            intent = new Intent(this, ChewaysRemoteCameraAct.class);
            startActivity(intent);			
			break;
		case R.id.electronicfence:
            intent = new Intent(this, MapActivity.class);
            intent.putExtra("intent", MSG_ACT_RC_CHEWAYS_ELECTRICFENCE);
            startActivity(intent);			
			break;
		case R.id.hardware_bind:
            intent = new Intent(this, ChewaysManualBindAct.class);
            startActivity(intent);			
			break;
		default:
			break;
		}
	}

}
