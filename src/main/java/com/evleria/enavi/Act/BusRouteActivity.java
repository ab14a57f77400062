/*
 * Detail screen for one bus line taken from AppState.historyList at a list position, showing its
 * name, first and last times, an estimated length and its stops. The map button and a chosen stop
 * both set the map controller's trip index to that position and open MapActivity; a stop also sets
 * the step and the last POI. The position survives a return: saveData writes it to mEntity's
 * bundle and onCreate reads it back when the "back" extra is true.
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
import android.widget.TextView;

import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.base.map.MapActivity;
import com.evleria.base.map.MapNaviState;
import com.evleria.NaviManager;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.pubobj.PoiBase;
import com.evleria.pubobj.RouteInfo;
import com.evleria.tools.MapScaleHelper;
import com.evleria.widget.PaddingFixer;
import com.evleria.widget.BusRouteAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppState;

public class BusRouteActivity extends BaseActivity {
	/**
	 * Index into AppState.historyList; -1 only until onCreate sets it.
	 */
	private int position = -1;
	private RouteInfo busRoute = null;

	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.ui_busroute);

		View v = this.findViewById(R.id.top_title);
		ImageButton imgLeft = (ImageButton) v.findViewById(R.id.title_left);
		ImageButton imgRight = (ImageButton) v.findViewById(R.id.title_right);
		TextView tvTitle = (TextView) v.findViewById(R.id.title);

		imgLeft.setImageResource(R.drawable.ui_title_btn_back);
		imgRight.setImageResource(R.drawable.ui_title_right_map_selector);

		imgLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
		imgRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 计算下缩放因数

				MapScaleHelper.getInstance().init(
						BusRouteActivity.this,
						AppState.historyList.get(position).getBoundsAlt());

				// 初始化地图
				MapNaviState.setState(131072L);
				NaviManager.getInstance().getMapController().setTripIndex(position);
				NaviManager.getInstance().getMapController().resetTripStep();
				Intent intent = new Intent();
				intent.setClass(BusRouteActivity.this, MapActivity.class);
				intent.putExtra("intent", 258);
				// 执行启动操作
				startActivity(intent, false);
			}
		});

		final Intent intent = getIntent();
		final boolean isBack = intent.getBooleanExtra("back", false);
		// On a return ("back" true) the position comes from the bundle written by saveData,
		// otherwise from the launch extra; both default to 0.
		if (isBack) {
			position = mEntity
					.getBundle()
					.getInt("position", 0);
		} else {
			position = getIntent()
					.getIntExtra("position", 0);
		}

		busRoute = AppState.historyList.get(position);

		tvTitle.setText(busRoute.getName());
		AppState.cityName = busRoute.getName();
		// 设置首末时间
		int sbh = (int) (busRoute.getTypeCode() / 60d);
		int sbm = busRoute.getTypeCode() % 60;
		int smh = (int) (busRoute.getDirection() / 60d);
		int smm = busRoute.getDirection() % 60;
		TextView tvTime = (TextView) this.findViewById(R.id.tv_time);
		tvTime.setText("首末车时间： "
				+ ((sbh >= 10) ? ("" + sbh) : ("0" + (new Integer(sbh))
						.toString()))
				+ ":"
				+ ((sbm >= 10) ? ("" + sbm) : ("0" + (new Integer(sbm))
						.toString()))
				+ " ~ "
				+ ((smh >= 10) ? ("" + smh) : ("0" + (new Integer(smh))
						.toString()))
				+ ":"
				+ ((smm >= 10) ? ("" + smm) : ("0" + (new Integer(smm))
						.toString())));

		// 设置线路长度
		TextView tvLen = (TextView) this.findViewById(R.id.tv_length);
		int len = 0;
		// Adds the distance between each pair of consecutive points; a route with fewer than two
		// points gives 0.
		for (int i = 0; i < busRoute.getPoints().size() - 1; i++) {

			len += GisToolSet.GetLonLatDist(
					(GemoPoint) busRoute.getPoints().elementAt(i),
					(GemoPoint) busRoute.getPoints().elementAt(i + 1));
		}
		// Integer division and then plus one: a total of 12300 shows "13km", and 0 shows "1km".
		tvLen.setText("线路长度：" + String.valueOf(len / 1000 + 1) + "km");

		ListView lstPoi = (ListView) this.findViewById(R.id.list);
		PaddingFixer.getInstance().fixListViewPadding(lstPoi);
		final List<String> addrList = new ArrayList<String>();

		// Names are added in stop order, so a row index is also an index into getStops, which the
		// map handler relies on.
		for (int i = 0; i < busRoute.getStops().size(); i++) {
			addrList.add(((PoiBase) busRoute.getStops().get(i)).name);
		}

		lstPoi
				.setAdapter(new BusRouteAdapter(
						BusRouteActivity.this,
						mHandler,
						addrList));
		lstPoi.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// D-pad centre sends 3870 with the selected row as arg1, only when a row is
				// selected; returning false lets the list handle the key too.
				if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (v instanceof ListView
								&& ((ListView) v).getSelectedItemPosition() != ListView.INVALID_POSITION) {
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

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (BusRouteActivity.this == null) {
				return;
			}

			if (BusRouteActivity.this.isFinishing()) {
				return;
			}

			switch (msg.what) {
			// 显示公交在地图上
			case 3870:
			case 3871: {
				MapNaviState.setState(131072L);
				NaviManager.getInstance().getMapController().setTripIndex(position);
				NaviManager.getInstance().getMapController().setTripStep(msg.arg1);
				PoiBase poi = (PoiBase) (busRoute.getStops().get(msg.arg1));
				NaviManager.getInstance().setLastPoi(poi);
				NaviManager.getInstance().getMap().setZoom(1);

				Intent intent = new Intent(BusRouteActivity.this,
						MapActivity.class);
				intent.putExtra("intent", 258);
				// 执行启动操作
				startActivity(intent, false);
			}
				break;

			}
		}
	};

	@Override
	protected void saveData() {
		// 此处使用bundle，还可以使用其他数据类型，如字符串
		if (mEntity != null) {
			Bundle b = mEntity.getBundle();
			if (b != null) {
				b.clear();
				b.putInt("position", position);
			}
		}
	}
	
}
