/*
 * Shows the bus lines that pass one station, picked out of AppState.collectionList by station
 * name. Picking a row sends a route query for that line's id through BusDetailLoader. NHandler
 * opens BuslineDetailAct when 3845 arrives and shows a no-result dialog on 3857. The station name
 * is saved to mEntity's bundle in saveData and read back in onCreate when the "back" extra is
 * true.
 */
package com.evleria.enavi.Act;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.base.ActivityHandler;
import com.evleria.bus.BusDetailLoader;
import com.evleria.pubobj.RegionNode;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.RouteListAdapter;
import com.evleria.widget.PaddingFixer;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import unnamed.AppState;
import unnamed.CommonDialogs;

public class BusRouteList_station extends BaseActivity {
	private String strStationName;
	private final int DIALOG_NO_RESULT = 0;
	/**
	 * Bus ids in the same order as the listed names, so the line in row i has the id
	 * m_vecBusId.get(i).
	 */
	private Vector<Integer> m_vecBusId = new Vector<Integer>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_poilist);

		 TextView tvTips = (TextView)this.findViewById(R.id.tv_tips);
		View v = this.findViewById(R.id.top_title);
		ImageButton imgLeft = (ImageButton) v.findViewById(R.id.title_left);
		ImageButton imgRight = (ImageButton) v.findViewById(R.id.title_right);
		TextView tvTitle = (TextView) v.findViewById(R.id.title);

		imgLeft.setImageResource(R.drawable.ui_title_btn_back);
		imgRight.setVisibility(View.INVISIBLE);

		imgLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
		final ScrollView scrollPoiTips = (ScrollView) this.findViewById(R.id.scrollview_tips);
		scrollPoiTips.setVisibility(View.GONE);
		PaddingFixer op = PaddingFixer.getInstance();
		op.fixScrollViewPadding(scrollPoiTips);
		// Created before the list is filled, so a query started from mHandler always has a handler
		// to report to.
		m_oHandler = new NHandler(this);

		final Intent intent = getIntent();
		final boolean isBack = intent.getBooleanExtra("back", false);
		// On a return the name comes from the bundle written by saveData, otherwise from the
		// launch extra.
		if (isBack) {
			strStationName = mEntity
			.getBundle().getString("stationName");
		} else {
			strStationName = getIntent()
					.getStringExtra("stationName");
		}

		tvTitle.setText("途经此站点的车次：");

		ListView lstPoi = (ListView) this.findViewById(R.id.poilist);
		op.fixListViewPadding(lstPoi);
		// With no station data there is nothing to list, so the screen closes at once.
		if (AppState.collectionList == null) {
			finish();
		} else {
			final List<String> addrList = new ArrayList<String>();
			for (int i = 0; i < AppState.collectionList.size(); i++) {

				// Keeps only entries whose station name equals this station; each match adds a
				// name and an id together so the two lists stay aligned.
				if(strStationName.equals(AppState.collectionList.get(i).getStationName())){
					addrList.add(AppState.collectionList.get(i).getBusName());
					m_vecBusId.add(AppState.collectionList.get(i).getBusId());
				}
			}
			lstPoi
					.setAdapter(new RouteListAdapter(
							BusRouteList_station.this,
							mHandler,
							addrList));
			lstPoi.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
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

			if (BusRouteList_station.this == null) {
				return;
			}

			if (BusRouteList_station.this.isFinishing()) {
				return;
			}

			switch (msg.what) {
			case 3870:
			case 3871: {
				// Rows outside 0 to size minus 1 are ignored, which includes a D-pad press with no
				// row selected.
				if (m_vecBusId != null&&m_vecBusId.size()>msg.arg1&&msg.arg1>=0) {
					// City code order: the code left by the last search in AppState.currentSearch,
					// else the chosen city under key 6, else the fixed fallback code.
					String currentSearch = (!TextUtils
							.isEmpty(AppState.currentSearch)) ? AppState.currentSearch
							: (((m_App
									.getCityChoices().get(Integer.valueOf(6))) != null) ? (""
									+ ((RegionNode) m_App
											.getCityChoices()
											.get(Integer.valueOf(6))).AC)
									: "110000");
					// The line id goes in QBI, and the loader replaces the shared slot that
					// onDestroy cancels.
					AppState.locationManager = new BusDetailLoader(
							m_oHandler, 
									new StringBuffer()
									.append(ServerUrls.getInstance().getBusRouteEngineServer()).append("&AC=")
									.append(currentSearch).append("&QBI=").append(m_vecBusId.get(msg.arg1))
									.toString());
					AppState.locationManager.start();
				}
			}
				break;
			}
		}
	};

	class NHandler extends ActivityHandler {
		public NHandler(Activity act) {
			m_oAct = act;
		}
		@Override 
		public boolean handleMsg(Message msg) {
			// Unlike BusQuery's handler, this one reports a message as handled when the activity
			// is null or finishing; only ids it does not know return false.
			boolean handled = true;
			if (m_oAct == null) {
				return handled;
			}

			if (m_oAct != null && m_oAct.isFinishing()) {
				return handled;
			}
			
			switch(msg.what) {
			case 3845: {
				// 跳转到显示页面
				startActivityForResult(new Intent(BusRouteList_station.this,
						BuslineDetailAct.class), 0);
				handled = true;
			}
			break; 
			case 3857: {//公交查询错误页面
				// The text is fixed, so reusing the cached dialog without removeDialog shows the
				// same message.
				showDialog(DIALOG_NO_RESULT);
				handled = true;
			}
			break;
			default:
				handled = false;
				break;
			}
			return handled;
		}
	}
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		// Ids of 80 and up come from CommonDialogs. If it returns null, the id is dropped and the
		// switch yields null.
		if (id >= 80) {
			dialog = CommonDialogs.createDialogById(
					this, m_oHandler, id);
			if (dialog != null)
				return dialog;
			else
				removeDialog(id); // 清除对象
		}

		switch (id) {
		case DIALOG_NO_RESULT:
			String content = "未查询到该车次详情，请稍后再试。";
			dialog = CommonDialogs.createMessageDialog(this, content);
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}
	
	@Override
	public void onDestroy() {
		// Cancels whatever loader is in the shared slot when this screen is destroyed, including a
		// route query that is still running.
		if (AppState.locationManager != null) {
			AppState.locationManager.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void saveData() {
		// 此处使用bundle，还可以使用其他数据类型，如字符串
		if (mEntity != null) {
			// Only the station name is kept; the rows and ids are rebuilt from
			// AppState.collectionList when the screen comes back.
			Bundle b = mEntity.getBundle();
			if (b != null) {
				b.clear();
				b.putString("stationName",strStationName);
			}
		}
	}
}
