/*
 * Bus search screen: the user types a keyword, picks a city, and runs either a line query or a
 * station query. Each query builds a request URL from the current city code and the encoded
 * keyword. It stores the code in AppState.currentSearch and the loader in
 * AppState.locationManager, then starts that loader, which reports back through NHandler. On
 * success NHandler opens BusRouteList or BusStationList; on failure it shows a no-result dialog
 * that onCreateDialog builds from SearchKey. onResume and the 2305 message both refresh the city
 * button through setCity.
 */
package com.evleria.enavi.Act;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.base.ActivityHandler;
import com.evleria.bus.BusDetailLoader;
import com.evleria.bus.BusListLoader;
import com.evleria.NaviManager;
import com.evleria.pubobj.RegionNode;
import com.evleria.tools.ServerUrls;
import com.evleria.tools.ChannelUtil;
import com.evleria.widget.CustomToast;

import unnamed.AppState;
import unnamed.CommonDialogs;

public class BusQuery extends BaseActivity {
	/**
	 * Derived ids are 1793 (station found) and 1794 (station error); NHandler switches on them.
	 * The two dialog ids stay below 80, so onCreateDialog builds them here and not through
	 * CommonDialogs.
	 */
	private static final int MSG_BUS_BASE = 1792;
	public static final int MSG_BUS_STATION_SUCCESS = MSG_BUS_BASE + 1;
	public static final int MSG_BUS_STATION_ERR = MSG_BUS_BASE + 2;
	private final int DIALOG_NO_RESULT = 0;
	private final int DIALOG_STATION_NO_RESULT = 1;
	// 允许输入的汉字字符个数
	private int INPUT_MAX_LENGTH = 20;
	private EditText m_editText;

	/** 记录用户输入的关键字 */
	private String SearchKey = "";
	private Toast toast = null;
	private TextView m_BtnCity = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_bus);
		toast = CustomToast.makeToastFromResource(this, R.string.ui_enavi_hint,
				Toast.LENGTH_SHORT);
		// Cleared on entry; BusRouteList_station falls back to the chosen city when this is empty.
		AppState.currentSearch = null;
		// Created before any query or dialog, since the loaders and CommonDialogs are handed
		// m_oHandler.
		m_oHandler = new NHandler(this);

		// 城市选择按钮
		m_BtnCity = (TextView) this.findViewById(R.id.btn_city);
		m_BtnCity.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Id 86 is at least 80, so onCreateDialog gets this dialog from CommonDialogs
				// along with m_oHandler.
				showDialog(86);
			}
		});

		m_editText = (EditText) findViewById(R.id.editText);
		m_editText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Example: pasting text that makes 25 characters shows the hint toast, keeps the
				// first 20 and moves the cursor to the end; setText fires this listener again, but
				// the length is then 20, so it stops there.
				if (s.length() > INPUT_MAX_LENGTH) {
					showMyToast();
					m_editText.setText(s.subSequence(0, INPUT_MAX_LENGTH));
					m_editText.setSelection(m_editText.getText().length());
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}

			private void showMyToast() {

				toast.setText(R.string.ui_enavi_hint);
				toast.show();
			}
		});

		LinearLayout btnBusRoate = (LinearLayout) findViewById(R.id.btnBusRoate);
		LinearLayout btnBusStation = (LinearLayout) findViewById(R.id.btnBusStation);
		btnBusRoate.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				getBusLine();
			}
		});

		btnBusStation.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				getBusStation();
			}
		});

		ImageButton imgLeft = (ImageButton) this.findViewById(R.id.title_left);
		imgLeft.setImageResource(R.drawable.ui_title_btn_back);
		imgLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
		TextView tvTitle = (TextView) ((TextView) this.findViewById(R.id.title));
		tvTitle.setText("公交查询");
		ImageButton imgRight = (ImageButton) this.findViewById(R.id.title_right);
		imgRight.setVisibility(View.INVISIBLE);
		
		// Optional launch extras: "key" prefills the box with the cursor at its end, and
		// "citycode" (default -1) replaces the chosen city only when the collector finds a city
		// for that code.
		final Bundle extras = this.getIntent().getExtras();
		if(extras != null){
			String key = extras.getString("key");
			if(!TextUtils.isEmpty(key)){
				m_editText.setText(key);
				m_editText.setSelection(m_editText.getText().toString().length());
			}
			
			int code = extras.getInt("citycode", -1);
			RegionNode city = NaviManager.getInstance().getStatsCollector().getCityByCode(code);
			if(city != null){
				m_App.setCity(city, 6);
			}
		}
	}
	
	@Override
	public void onResume() {
		// Runs on every return to this screen, so a city chosen elsewhere shows on the button.
		setCity();
		super.onResume();
	}

	/**
	 * An empty keyword shows dialog 84, built by CommonDialogs since it is at least 80. Otherwise
	 * a line query is sent with AC set to the city code and QBL set to the encoded keyword. The
	 * reply arrives in NHandler as 3845 or 3857.
	 */
	private void getBusLine() {
		SearchKey = m_editText.getText().toString().trim();

		if (SearchKey == null || SearchKey.trim().equals("")) {
			showDialog(84);
			return;
		} else {
			// Keywords over 50 characters only raise a toast and send no query.
			if (SearchKey.trim().length() > 50) {
				CustomToast.makeToast(BusQuery.this, "您输入的关键字太多，请不要超过50个字", Toast.LENGTH_SHORT).show();
			} else {

				// The city code comes from the city choice under key 6, or the fixed fallback code
				// when none is chosen.
				if (m_App.getCityChoices().get(6) != null) { // 取当前城市码
					AppState.currentSearch = ""
							+ ((RegionNode) m_App.getCityChoices().get(6)).AC;
				} else {
					AppState.currentSearch = "110000";
				}

				// Replaces the shared loader slot; onDestroy cancels whatever loader is held there
				// at that time.
				AppState.locationManager = new BusDetailLoader(
						m_oHandler,
						new StringBuffer()
								.append(ServerUrls.getInstance().getBusLineEngineServer())
								.append("&AC=").append(AppState.currentSearch)
								.append("&QBL=").append(ChannelUtil.encode(SearchKey))
								.toString());
				AppState.locationManager.start();
			}
		}
	}

	/**
	 * Station counterpart of getBusLine: same empty and length checks and the same city code, but
	 * a BusListLoader with the keyword in QBS; NHandler's station cases handle its success and
	 * error.
	 */
	private void getBusStation() {
		SearchKey = m_editText.getText().toString().trim();

		if (SearchKey == null || SearchKey.trim().equals("")) {
			showDialog(84);
			return;
		} else {
			if (SearchKey.trim().length() > 50) {
				CustomToast.makeToast(BusQuery.this, "您输入的关键字太多，请不要超过50个字", Toast.LENGTH_SHORT).show();
			} else {

				if (m_App.getCityChoices().get(6) != null) { // 取当前城市码
					AppState.currentSearch = ""
							+ ((RegionNode) m_App.getCityChoices().get(6)).AC;
				} else {
					AppState.currentSearch = "110000";
				}

				AppState.locationManager = new BusListLoader(
						m_oHandler,
						new StringBuffer()
								.append(ServerUrls.getInstance().getBusStationEngineServer())
								.append("&AC=").append(AppState.currentSearch)
								.append("&QBS=").append(ChannelUtil.encode(SearchKey))
								.toString());
				AppState.locationManager.start();

			}
		}
	}
	
	/**
	 * Shows the chosen city on the button, or a built-in fallback city when none is chosen; the
	 * fallback is only displayed, never stored as the choice.
	 */
	private void setCity(){
		RegionNode city = (RegionNode) m_App.getCityChoices().get(6);
		if(city == null){
			int[] mapCode = new int[2];
			mapCode[0] = 419031529;
			mapCode[1] = 143659566;
			city = new RegionNode((byte) 0, "京", "北京市", "13824", 110000, mapCode,
					(short) 0, (byte) 1, (byte) 1, (byte) 0);
		}

		String cityname = city.name;
		// Names over five characters become the first four plus an ellipsis, so a six-character
		// name shows four characters and "…", while a five-character name is shown whole.
		if(cityname.length() > 5){
			cityname = cityname.substring(0, 4) + "…";
		}

		m_BtnCity.setText(cityname);
	}

	/**
	 * Routes loader and dialog messages back to this activity and drops every message, returning
	 * false, once the activity is null or finishing.
	 */
	class NHandler extends ActivityHandler {

		public NHandler(Activity act) {
			m_oAct = act;
		}

		@Override
		public boolean handleMsg(Message msg) {
			boolean handled = false;
			if (m_oAct == null) {
				return handled;
			}

			if (m_oAct != null && m_oAct.isFinishing()) {
				return handled;
			}

			switch (msg.what) {
			case 2305: {// 热门城市选择成功
				// msg.obj must be a RegionNode; it becomes the city under key 6, and the button
				// label is refreshed at once instead of waiting for onResume.
				BusQuery.this.m_App.setCity((RegionNode) msg.obj, 6);
				setCity();
				handled = true;
			}
				break;

			case MSG_BUS_STATION_SUCCESS: // 公交站点查询成功
			{
				Intent intent = new Intent(BusQuery.this, BusStationList.class);
				// Hands the keyword to the result list so it can show it.
				intent.putExtra("BusStationSearchKey", SearchKey);
				startActivityForResult(intent, 0);
				handled = true;
			}
				break;

			case MSG_BUS_STATION_ERR: // 公交站点查询错误页面
			{
				// removeDialog drops the cached dialog so showDialog rebuilds it in onCreateDialog
				// with the current SearchKey; without it the message from the first failed keyword
				// would be shown again.
				removeDialog(DIALOG_STATION_NO_RESULT);
				showDialog(DIALOG_STATION_NO_RESULT);
				handled = true;
			}
				break;

			case 3857: // 公交线路查询错误页面
			{
				removeDialog(DIALOG_NO_RESULT);
				showDialog(DIALOG_NO_RESULT);
				handled = true;
			}
				break;

			case 3845: // 公交线路查询成功
			{
				Intent intent = new Intent(BusQuery.this, BusRouteList.class);
				intent.putExtra("BusRouteSearchKey", SearchKey);
				startActivityForResult(intent, 0);
				handled = true;
			}
				break;

			// Dialog 89 comes from CommonDialogs; handled stays false for this case.
			case 3860:
				showDialog(89);
				break;
			}

			return handled;
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		// Ids of 80 and up come from CommonDialogs. If it returns null, the id is dropped and the
		// switch below also yields null.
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
			// The message text is fixed when the dialog is built, which is why NHandler removes
			// the dialog before each show.
			dialog = CommonDialogs.createMessageDialog(this, "未查询到包含"
					+ SearchKey + "的车次。");
			break;
		case DIALOG_STATION_NO_RESULT:
			dialog = CommonDialogs.createMessageDialog(this, "未查询到包含"
					+ SearchKey + "的站点。");
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	@Override
	protected void saveData() {
	}

	@Override
	public void onDestroy() {
		// Cancels whichever loader sits in the shared slot, which may be a query this screen
		// started and is still running.
		if (AppState.locationManager != null) {
			AppState.locationManager.cancel();
		}
		super.onDestroy();
	}
}
