/*
 * Shows the user's total and monthly active-day counts, taken from the ActiveInfo that NaviManager
 * holds, with "暂无" shown for any empty value; the back button just finishes the screen.
 */
package com.evleria.enavi.Act;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.NaviManager;
import com.evleria.base.BaseActivity;

import unnamed.ActiveInfo;

public class PersonalActive extends BaseActivity implements OnClickListener {

    private ImageButton imgBtnBack = null;
    private ProgressBar progressbar = null;
    private TextView message = null;
    private TextView activeAll = null;
    private TextView activeMonth = null;

    private ActiveInfo userActive = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.user_active);
	((TextView) findViewById(R.id.title)).setText("活跃天数");
	imgBtnBack = (ImageButton) findViewById(R.id.title_left);
	imgBtnBack.setImageResource(R.drawable.ui_title_btn_back);
	imgBtnBack.setOnClickListener(this);
	ImageButton imageBtn_right = (ImageButton) findViewById(R.id.title_right);
	imageBtn_right.setVisibility(View.INVISIBLE);

	message = (TextView) findViewById(R.id.message);
	message.setText(R.string.user_activt_message);
	activeAll = (TextView) findViewById(R.id.activeAll);
	activeMonth = (TextView) findViewById(R.id.activeMonth);
	initUserActive();
    }

    private void initUserActive() {
	// The values are read once, at creation, and are not refreshed on resume. getWiManager must
	// return a non-null object, because its getters are called directly.
	userActive = NaviManager.getInstance().getWiManager();
	// TextUtils.isEmpty treats both null and "" as empty, so either one falls back to the
	// placeholder text.
	if (!TextUtils.isEmpty(userActive.getActiveAll())) {
	    activeAll.setText(userActive.getActiveAll());
	} else {
	    activeAll.setText("暂无");
	}
	if (!TextUtils.isEmpty(userActive.getActiveMonth())) {
	    activeMonth.setText(userActive.getActiveMonth());
	} else {
	    activeMonth.setText("暂无");
	}
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.title_left:
	    // Calls finish directly instead of going through onKeyDown as the other screens' back
	    // arrows do.
	    this.finish();
	    break;
	}
    }

    @Override
    protected void saveData() {
    }
}
