/*
 * Shows the distinct station names from AppState.collectionList as a list and opens
 * BusRouteList_station for the chosen name. onCreate fills m_vecStation and the adapter's list in
 * the same order, so a list position is also an index into m_vecStation when mHandler handles a
 * selection message. The title comes from the launching intent. When the screen is reopened with
 * the "back" flag, it comes instead from the entity bundle that saveData wrote.
 */
package com.evleria.enavi.Act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.widget.PaddingFixer;
import com.evleria.widget.RouteListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import unnamed.AppState;

/**
 * 
 * 请求数据为交通站点 下一层为交通路线列表
 * 
 */
public class BusStationList extends BaseActivity {
	/**
	 * Station names in list order. The handler reads this by position, so it must stay parallel to
	 * the list given to the adapter.
	 */
	private Vector<String> m_vecStation = new Vector<String>();
	/**
	 * Handles selection messages on the main thread, with arg1 carrying the list position. The
	 * adapter is also given this handler.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (BusStationList.this == null
					|| BusStationList.this.isFinishing())
				return;
			switch (msg.what) {
			case 3870:
			// Codes 3870 and 3871 are handled alike. 3870 is the one sent by the key listener in
			// onCreate.
			case 3871: {
				Intent intent = new Intent(BusStationList.this,
						BusRouteList_station.class);
				Log.e("hm", "get position:" + msg.arg1);
				Log.e("hm", "当前站点：" + m_vecStation.get(msg.arg1));
				intent.putExtra("stationName", m_vecStation.get(msg.arg1));
				startActivityForResult(intent, 0);
				break;
			}

			}
		}

		;
	};
	private String strTitle;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 取消标题
		getWindow().requestFeature(Window.FEATURE_PROGRESS); // 添加进度条

		setContentView(R.layout.ui_poilist);
		View titleView = findViewById(R.id.top_title);
		ImageButton btul = (ImageButton) titleView
				.findViewById(R.id.title_left);
		ImageButton btur = (ImageButton) titleView
				.findViewById(R.id.title_right);
		TextView txttitle = (TextView) titleView.findViewById(R.id.title);
		btul.setImageResource(R.drawable.ui_title_btn_back);
		btur.setVisibility(View.INVISIBLE);
		btul.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the title back button through the same onKeyDown path as the hardware back
				// key, with no KeyEvent.
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
		ScrollView scrollView_tips = (ScrollView) findViewById(R.id.scrollview_tips);
		scrollView_tips.setVisibility(View.GONE);
		PaddingFixer.getInstance().fixScrollViewPadding(scrollView_tips);
		ListView poiList = (ListView) findViewById(R.id.poilist);
		PaddingFixer.getInstance().fixListViewPadding(poiList);

		Intent intent = getIntent();
		// With "back" set, the title is read from the bundle that saveData filled rather than from
		// the intent extras.
		if (getIntent().getBooleanExtra("back", false)) {
			Bundle bundle = mEntity.getBundle();
			strTitle = bundle.getString("BusStationSearchKey");
		} else {
			strTitle = intent.getStringExtra("BusStationSearchKey");

		}
		if (strTitle != null) {
			txttitle.setText(strTitle);
		} else {
			txttitle.setText("公交站点");
		}
		if (AppState.collectionList == null) {
			// With no collected results there is nothing to list, so the screen closes without
			// setting an adapter.
			finish();
		} else {
			// 更新公交站点列表
			List<String> l = new ArrayList<String>();
			for (int i = 0; i < AppState.collectionList.size(); i++) {
				// Vector.contains compares names with equals, so a repeated station name keeps
				// only its first occurrence, and both lists get the same entries in the same
				// order. For example, names A, B, A give the list [A, B].
				if (!m_vecStation.contains(AppState.collectionList.get(i)
						.getStationName())) {
					m_vecStation.add(AppState.collectionList.get(i).getStationName());
					l.add(AppState.collectionList.get(i).getStationName());
				}
			}
			poiList.setAdapter(new RouteListAdapter(this, mHandler, l));
			poiList.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						// Only a real selection is forwarded. INVALID_POSITION (-1) would index
						// outside m_vecStation.
						if (v instanceof ListView
								&& ((ListView) v).getSelectedItemPosition() != ListView.INVALID_POSITION) {
							ListView list = (ListView) v;
							mHandler.sendMessage(mHandler.obtainMessage(
									3870,
									list.getSelectedItemPosition(), 0));
						}
					}
					// Returning false lets the list go on handling the key in its usual way.
					return false;
				}
			});
		}
	}

	@Override
	protected void saveData() {
		if (mEntity != null) {
			Bundle bundle = mEntity.getBundle();
			if (bundle != null) {
				// Clearing first leaves only the title key, which is the same key onCreate reads
				// when reopened with "back".
				bundle.clear();
				bundle.putString("BusStationSearchKey", strTitle);
			}
		}
	}
}
