/*
 * Shows the detail of one bus route taken from AppState.historyList: its name, first and last
 * times, and a list of its stops. The route index arrives as the "position" extra, or from the
 * entity bundle written by saveData when the screen is reopened with the "back" flag. Both the
 * stop's right-hand item and the title's map button set the map controller's trip index to this
 * route and open MapActivity. The stop click also chooses that stop as the trip step, while the
 * map button resets the step.
 */
package com.evleria.enavi.Act;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.base.map.MapActivity;
import com.evleria.base.map.MapNaviState;
import com.evleria.pubobj.PoiBase;
import com.evleria.pubobj.RouteInfo;
import com.evleria.tools.ChannelUtil;
import com.evleria.tools.MapScaleHelper;
import com.evleria.widget.BuslineStationAdapter;
import com.evleria.widget.PaddingFixer;

import unnamed.AppState;

public class BuslineDetailAct extends BaseActivity {
	BuslineStationAdapter mAdapter;
	ListView mListView;
	TextView tvLineName;
	TextView tvStartTime;
	TextView tvEndTime;
	/**
	 * Index into AppState.historyList. It is -1 until onCreate reads it, and saveData writes it
	 * back.
	 */
	private int Line_Index = -1;
	private RouteInfo busRoute = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 取消标题
		setContentView(R.layout.busline_detail);

		if (getIntent().getBooleanExtra("back", false)) {
			Bundle bundle = mEntity.getBundle();
			// A missing key defaults to 0, the first route in the history list.
			Line_Index = bundle.getInt("position", 0);
		} else {
			Intent intent = getIntent();
			Line_Index = intent.getIntExtra("position", 0);
		}
		if (Line_Index < 0 || AppState.historyList == null
				|| AppState.historyList.size() <= Line_Index
				|| AppState.historyList.get(Line_Index) == null) {
			// For a negative or out-of-range index, or a null entry, busRoute stays null and the
			// layout stays unfilled. initTitle and initView both read the route, so they are
			// skipped.
			return;
		}

		busRoute = AppState.historyList.get(Line_Index);
		initTitle();
		initView();

	}

	private void initView() {
		tvLineName = (TextView) findViewById(R.id.bus_name);
		tvStartTime = (TextView) findViewById(R.id.time_start);
		tvEndTime = (TextView) findViewById(R.id.time_end);
		mListView = (ListView) findViewById(R.id.detail_list);

		tvLineName.setText(busRoute.getName());
		int startHour, startMinute, endHour, endMinute;
		String startTime, endTime;
		// Type code and direction are treated as minute counts and shown as HH:MM. For example,
		// 390 gives startHour = 6 and startMinute = 30, shown as "06:30".
		startHour = (int) (busRoute.getTypeCode() / 60.0);
		startMinute = busRoute.getTypeCode() % 60;
		endHour = (int) (busRoute.getDirection() / 60.0);
		endMinute = busRoute.getDirection() % 60;

		// Each part is left-padded to two digits. For example, a direction of 1335 gives 22 and
		// 15, so the end text is "22:15".
		startTime = new Integer(startHour).toString();
		startTime = startHour >= 10 ? startTime : "0" + startTime;
		startTime += ":";
		String startMinuteText = new Integer(startMinute).toString();
		startTime += startMinute >= 10 ? startMinuteText : "0" + startMinuteText;

		endTime = new Integer(endHour).toString();
		endTime = endHour >= 10 ? endTime : "0" + endTime;
		endTime += ":";
		String endMinuteText = new Integer(endMinute).toString();
		endTime += endMinute >= 10 ? endMinuteText : "0" + endMinuteText;

		// append adds the time after whatever text the layout already put in these views.
		tvStartTime.append(startTime);
		tvEndTime.append(endTime);

		AppState.cityName = busRoute.getName();
		if(ChannelUtil.isOverScrollSupported()) {
			mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		PaddingFixer.getInstance().fixListViewPadding(mListView);
		// Rows may hold focusable views, and with CHOICE_MODE_NONE the list keeps no checked
		// state.
		mListView.setItemsCanFocus(true);
		mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		mAdapter = new BuslineStationAdapter(this, busRoute.getStops());
		mListView.setAdapter(mAdapter);
		mAdapter
				.setOnItemClickListener(new BuslineStationAdapter.RightItemClickListener() {

					@Override
					public void onRightItemClickListener(
							AdapterView<?> parent, View view, int position) {
						// Map state, trip index and trip step are all set before MapActivity
						// starts. The step is the clicked position, which also indexes getStops().
						MapNaviState.setState(131072L);
						NaviManager.getInstance().getMapController().setTripIndex(Line_Index);
						NaviManager.getInstance().getMapController().setTripStep(position);
						PoiBase poi = (PoiBase) busRoute.getStops().get(position);
						// The clicked stop becomes the manager's last POI, and the map zoom is set
						// to 1 before the map opens.
						NaviManager.getInstance().setLastPoi(poi);// 锁定位置
						NaviManager.getInstance().getMap().setZoom(1);
						Intent intent = new Intent(BuslineDetailAct.this,
								MapActivity.class);
						intent.putExtra("intent",
								258);
						BuslineDetailAct.this.startActivity(intent, false);
					}

				});
	}

	private void initTitle() {
		View titleView = findViewById(R.id.top_title);
		ImageButton btul = (ImageButton) titleView
				.findViewById(R.id.title_left);
		ImageButton btur = (ImageButton) titleView
				.findViewById(R.id.title_right);
		TextView txttitle = (TextView) titleView.findViewById(R.id.title);
		txttitle.setText("线路详情");
		btul.setImageResource(R.drawable.ui_title_btn_back);
		btur.setImageResource(R.drawable.ui_title_right_map_selector);
		btul.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});

		btur.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the stop click, this path first sets up MapScaleHelper from the route's
				// getBoundsAlt bounds. It then calls resetTripStep instead of choosing a stop.
				MapScaleHelper.getInstance().init(BuslineDetailAct.this,
						((RouteInfo) AppState.historyList.get(Line_Index))
								.getBoundsAlt());
				MapNaviState.setState(131072L);
				NaviManager.getInstance().getMapController().setTripIndex(Line_Index);
				NaviManager.getInstance().getMapController().resetTripStep();
				Intent intent = new Intent();
				intent.setClass(BuslineDetailAct.this, MapActivity.class);
				intent.putExtra("intent",
						258);
				startActivity(intent, false);
			}
		});

	}

	@Override
	protected void saveData() {
		// Stores the index under "position", the key onCreate reads when reopened with "back". Any
		// other keys are cleared first.
		if (mEntity != null) {
			Bundle bundle = mEntity.getBundle();
			if (bundle != null) {
				bundle.clear();
				bundle.putInt("position", Line_Index);
			}
		}
	}

}
