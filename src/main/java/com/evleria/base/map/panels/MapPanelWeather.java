/*
 * Shows a full-screen weather map panel with a title bar, a collapsible province-and-city picker
 * and a subscribe button whose visibility depends on fee state. The constructor inflates the
 * layout, builds the picker through getCityView and then calls setupListeners, which show calls
 * again each time the panel becomes visible. The province and city name arrays are static, so they
 * are built once and shared by every instance. Picking a city stores its code in AppState, posts
 * it to the map handler and to the traffic info view, then folds the picker away.
 * WeatherMsgHandler receives fee query replies and toggles the subscribe button.
 */
package com.evleria.base.map.panels;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.ActivityHandler;
import com.evleria.base.FeatureFlags;
import com.evleria.base.map.MapNaviState;
import com.evleria.pubobj.RegionNode;
import com.evleria.tools.CityList;
import com.evleria.tools.HttpHelper;
import com.evleria.widget.CityListAdapter;
import com.evleria.widget.PaddingFixer;
import com.evleria.widget.SingleGearLoadingDialog;

import java.util.Vector;

import unnamed.AppState;
import unnamed.SdkOrderHelper;

/**
 * 天气面板
 */
public class MapPanelWeather extends LinearLayout {

	View contentView = null;
	View cityView = null;
	Context context = null;
	Handler msgHandler = null;

	/**
	 * Static, so one value is shared by every panel instance.
	 */
	private static SingleGearLoadingDialog cachedPanel;
	/**
	 * Reused as scratch: it holds the child list of whichever province was read last, in
	 * getCityView or in a child click.
	 */
	private static Vector<RegionNode> cityList = null;
	private static String[][] cityChildren = null;
	private static String[] provinceNames = null;

	TextView titleView;
	TextView subscribeView;
	ImageButton leftButton; // 左按钮
	ImageButton rightButton;
	LinearLayout cityListLayout;

	@SuppressLint("WrongViewCast")
	public MapPanelWeather(Context context) {
		super(context);
		this.context = context;

		// Inflated with no parent, so the root's layout params are not applied until addView
		// below.
		contentView = LayoutInflater.from(context).inflate(R.layout.mappanel_weather, null);
		leftButton = (ImageButton) contentView.findViewById(R.id.title_left);
		rightButton = (ImageButton) contentView.findViewById(R.id.title_right);
		titleView = (TextView) contentView.findViewById(R.id.title);
		subscribeView = (TextView) contentView.findViewById(R.id.subscribe);
		subscribeView.setVisibility(View.GONE);
		cityListLayout = (LinearLayout) contentView.findViewById(R.id.ly_list);

		leftButton.setImageResource(R.drawable.ui_title_left_selector);
		
		// Assigned after getCityView returns, so the child click handler, which hides this field,
		// acts on the container built here.
		cityView = getCityView();
		cityView.setVisibility(View.GONE);

		titleView.setText("天气地图");
		cityListLayout.addView(cityView);
		addView(contentView);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setPadding(0, 0, 0, 20);

		setupListeners();
	}

	public void setupListeners() {
		subscribeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SdkOrderHelper.getInstance().createOrder(NaviManager.getInstance().getMapActivity());
			}
		});
		// 关闭按钮事件
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 0x10000000L equals 268435456L, so the test and the clear below act on the same
				// bit that MapPanelWeatherIcon sets.
				if ((MapNaviState.getState() & 0x10000000L) > 0L) {
					MapNaviState.clearState(268435456L);
					NaviManager.getInstance().getTrafficInfo().hide();
					NaviManager.getInstance().getMapActivity().refreshFlags();
				}
			}
		});

		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cityView.getVisibility() == View.VISIBLE) {
					cityView.setVisibility(View.GONE);
				} else {
					cityView.setVisibility(View.VISIBLE);
				}
			}
		});
		// A new handler is made on every call, and it replaces the one given to the fee manager.
		msgHandler = new WeatherMsgHandler(NaviManager.getInstance().getMapActivity());

		// In the "201" branch the subscribe button keeps its current visibility until
		// WeatherMsgHandler gets the reply to the 8223 query; otherwise it is set here.
		if (HttpHelper.cxcc.equals("0")) {

			if (FeatureFlags.getVersionString().equals("201")) {
				NaviManager.getInstance().getFeeManager().setHandler(msgHandler);
				NaviManager.getInstance().getFeeManager().queryOrderInfoWithFlag(NaviManager.getInstance().getMapActivity(), 8223, false);
			} else {
				if (HttpHelper.cxcc.equals("0")) {
					this.subscribeView.setVisibility(View.VISIBLE);
				} else {
					this.subscribeView.setVisibility(View.GONE);
				}
			}
		} else {
			this.subscribeView.setVisibility(View.GONE);
		}
	}

	public View getCityView() {
		final CityList cities = NaviManager.getInstance().getStatsCollector();
		// The arrays are built only while any of them is null; after that every new panel reuses
		// them.
		if (null == cityList || null == cityChildren || null == provinceNames) {
			// The arrays hold one slot fewer than the source list, so the first entry is expected
			// to be "全国", which is skipped. For names ["全国","A","B"], areaIndex becomes 1 and
			// provinceNames becomes ["A","B"].
			provinceNames = new String[cities.getCityNames().length - 1];
			cityChildren = new String[cities.getCityNames().length - 1][];
			int areaIndex = 0;
			for (int i = 0; i < cities.getCityNames().length; i++) {
				if (i == 0 && cities.getCityNames()[i].equals("全国")) {
					areaIndex = 1;
					continue;
				}
				provinceNames[i - areaIndex] = cities.getCityNames()[i];
				int cityCode = cities.getCityCodes()[i];

				cityList = cities.getChildCities(cityCode);
				// A province with no child list keeps a null row in cityChildren.
				if (cityList != null) {
					cityChildren[i - areaIndex] = new String[cityList.size()];
					for (int j = 0; j < cityList.size(); j++) {
						cityChildren[i - areaIndex][j] = cityList.get(j).name;
					}
				}
			}
		}

		ExpandableListView cityListView = new ExpandableListView(context);

		CityListAdapter cityListAdapter = new CityListAdapter(context, provinceNames, cityChildren);

		PaddingFixer.getInstance().fixListViewPadding(cityListView);
		cityListView.setAdapter(cityListAdapter);
		cityListView.setGroupIndicator(null);
		cityListView.setDivider(null);
		// Group 0 is opened at start, so the first province's cities are visible at once.
		cityListView.expandGroup(0);

		cityListView.setCacheColorHint(0x00000000);

		cityListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
				return false;
			}
		});

		cityListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View ccView, int groupPosition, int childPosition, long id) {
				if (NaviManager.getInstance().getPathTask() != null) NaviManager.getInstance().getPathTask().running = false;
				// The +1 undoes the skipped first entry, so group 0 maps to codes index 1.
				int cityCode = cities.getCityCodes()[groupPosition + 1];

				cityList = cities.getChildCities(cityCode);

				RegionNode cityInfo = cityList.get(childPosition);
				AppState.defaultCityCode = cityInfo.AC;

				// The picked RegionNode is posted as the message object under code 2305.
				Message msg = NaviManager.getInstance().getMapActivity().getMapHandler().obtainMessage(2305, cityInfo);
				NaviManager.getInstance().getMapActivity().getMapHandler().sendMessage(msg);

				NaviManager.getInstance().getTrafficInfo().showCity(cityInfo);
				
				cityView.setVisibility(View.GONE);
				// Returning false leaves the default click handling in place.
				return false;
			}
		});

		// This local container, not the field of the same name, is what gets returned.
		LinearLayout cityView = new LinearLayout(context);
		cityView.setOrientation(LinearLayout.VERTICAL);
		cityView.addView(cityListView);

		return cityView;
	}

	public void show(Activity activity) {
		// Listeners and the fee query run again only when the panel goes from hidden to visible.
		if (getVisibility() != View.VISIBLE) {
			setupListeners();
			setVisibility(VISIBLE);
		}
	}

	public void hide(Activity activity) {
		if (getVisibility() == View.VISIBLE) {
			setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back is routed through the close button, so it clears the weather bit only when
				// it is set, and the key is always consumed.
				leftButton.performClick();
				result = true;
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}

	class WeatherMsgHandler extends ActivityHandler {
		public WeatherMsgHandler(Activity m_oAct) {
			this.m_oAct = m_oAct;
		}

		@Override
		public boolean handleMsg(Message msg) {
			// Messages are acted on only while the activity exists and is not finishing; true is
			// returned in every case.
			if (null != m_oAct && (null == m_oAct || !m_oAct.isFinishing())) {
				switch (msg.what) {
					case 8196: {
						int functionId = (Integer) msg.obj;
						switch (functionId) {
							// The button is hidden when the weather layer fee value is "1" and
							// shown otherwise.
							case 8223:
								if ("1".equals(NaviManager.getInstance().getFeeHelper().getFeeWeatherLayer())) {
									// 已订购
									MapPanelWeather.this.subscribeView.setVisibility(View.GONE);

								} else {
									// 未订购
									MapPanelWeather.this.subscribeView.setVisibility(View.VISIBLE);

								}
								break;
							default:
								break;
						}
						break;
					}
					case 8197: {
						int functionId = (Integer) msg.obj;
						switch (functionId) {
							// The same check as the 8196 case.
							case 8223:
								if ("1".equals(NaviManager.getInstance().getFeeHelper().getFeeWeatherLayer())) {
									// 已订购
									MapPanelWeather.this.subscribeView.setVisibility(View.GONE);

								} else {
									// 未订购
									MapPanelWeather.this.subscribeView.setVisibility(View.VISIBLE);

								}
								break;
							default:
								break;
						}
						break;
					}
					// This code always hides the subscribe button.
					case 8198:
						MapPanelWeather.this.subscribeView.setVisibility(View.GONE);
						break;
					default:
						break;
				}
			}
			return true;
		}
	}
}
