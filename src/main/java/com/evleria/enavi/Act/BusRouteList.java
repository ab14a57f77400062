/*
 * Lists the names of all bus lines in AppState.historyList under a title taken from the search
 * keyword. Choosing a row, through the adapter or the D-pad centre key, reaches mHandler, which
 * opens BuslineDetailAct with the row index as "position". saveData stores the keyword in
 * mEntity's bundle, and onCreate reads it back when the activity is reopened with the "back"
 * extra.
 */
package com.evleria.enavi.Act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.widget.RouteListAdapter;
import com.evleria.widget.PaddingFixer;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppState;

public class BusRouteList extends BaseActivity {
	private String strTitle;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_poilist);

		View v = this.findViewById(R.id.top_title);
		ImageButton imgLeft = (ImageButton) v.findViewById(R.id.title_left);
		ImageButton imgRight = (ImageButton) v.findViewById(R.id.title_right);
		TextView tvTitle = (TextView) v.findViewById(R.id.title);

		imgLeft.setImageResource(R.drawable.ui_title_btn_back);
		imgRight.setVisibility(View.INVISIBLE);

		imgLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});

		final Intent intent = getIntent();

		final boolean isBack = intent.getBooleanExtra("back", false);
		if (isBack) {
			strTitle = mEntity.getBundle().getString("BusRouteSearchKey");
		} else {
			strTitle = intent.getStringExtra("BusRouteSearchKey");
		}

		// With no keyword, the fixed title is shown instead.
		if (strTitle != null) {
			tvTitle.setText(strTitle);
		} else {
			tvTitle.setText("公交路线");
		}

		ListView lstPoi = (ListView) this.findViewById(R.id.poilist);
		com.evleria.widget.PaddingFixer op = com.evleria.widget.PaddingFixer
				.getInstance();
		op.fixListViewPadding(lstPoi);
		final ScrollView scrollPoiTips = (ScrollView) this
				.findViewById(R.id.scrollview_tips);
		scrollPoiTips.setVisibility(View.GONE);
		op.fixScrollViewPadding(scrollPoiTips);
		// With no result list there is nothing to show, so the screen closes at once.
		if (AppState.historyList == null) {
			finish();
		} else {
			final List<String> addrList = new ArrayList<String>();
			for (int i = 0; i < AppState.historyList.size(); i++) {
				addrList.add((AppState.historyList.get(i)).getName());
			}
			lstPoi
					.setAdapter(new RouteListAdapter(
							BusRouteList.this,
							mHandler,
							addrList));
			lstPoi.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							// Sends the selected row index as arg1; returning false leaves the key
							// to the list as well.
							if (v instanceof ListView) {
								ListView lstPoi = (ListView) v;
								mHandler.sendMessage(mHandler.obtainMessage(
										3870,
										lstPoi.getSelectedItemPosition(), 0));
							}
						}
					}
					return false;
				}
			});
		}
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (BusRouteList.this == null) {
				return;
			}

			if (BusRouteList.this.isFinishing()) {
				return;
			}

			switch (msg.what) {
			// Names were added in AppState.historyList order, so the row index in arg1 is also
			// that list's index, passed on as "position".
			case 3870:
			case 3871: {
				Intent intent = new Intent(BusRouteList.this,
						BuslineDetailAct.class);
				intent.putExtra("position", msg.arg1);
				startActivityForResult(intent, 0);
			}
				break;
			}
		}
	};

	@Override
	protected void saveData() {
		// 此处使用bundle，还可以使用其他数据类型，如字符串
		if (mEntity != null) {
			// Only the title is kept; the rows are rebuilt from AppState.historyList when the
			// screen comes back.
			Bundle b = mEntity.getBundle();
			if (b != null) {
				b.clear();
				b.putString("BusRouteSearchKey", strTitle);
			}
		}
	}
}
