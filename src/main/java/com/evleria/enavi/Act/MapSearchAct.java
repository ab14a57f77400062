/*
 * Runs a map search screen: typing in the field starts a suggestion search scoped to the current
 * city, and clearing it shows saved search history. Submitting starts a full search, category
 * buttons start an offline search by a fixed type code, and a city picker changes the scope.
 * mSearch_Handler takes history taps and suggestion lists and fills SearchResultAdapter through
 * setPreSearchAdpter, while NHandler takes city changes, search results and failures and opens the
 * result screens. LISTTYPE decides whether taps on preListView act, and mLastSearchKey holds the
 * last normalized query so an unchanged query is not searched again. Location requests share
 * bRegister, mGeoTimer and mWakeLock among the receiver, the timeout timer and the loading dialog.
 */
package com.evleria.enavi.Act;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.MapConstants;
import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.ActivityHandler;
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.MapActivity;
import com.evleria.base.map.RouteMapState;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.Point2;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.pubobj.RegionNode;
import com.evleria.pubobj.PoiBase;
import com.evleria.widget.IconTextItem;
import com.evleria.widget.ImageTextAdapter;
import com.evleria.widget.PaddingFixer;
import com.evleria.widget.PoiListItem;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.CustomToast;
import com.evleria.widget.SearchResultAdapter;
import com.evleria.widget.SingleGearLoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppState;
import unnamed.CommonDialogs;
import unnamed.QueryTextUtils;
import unnamed.RecognitionCallback;
import unnamed.ReportExecutor;
import unnamed.SearchManager;
import unnamed.SearchResult;
import unnamed.SearchResult2;
import unnamed.UpdateController;
import unnamed.UpdateDialogs;
import unnamed.VoiceRecognitionDialog;
import unnamed.ZoneKey;

public class MapSearchAct extends BaseActivity implements View.OnClickListener {
	/**
	 * Messages reach this handler from two places: ImageTextAdapter, which is built with it in
	 * onCreate, and SearchManager.startCitySearch, which is given it in the text watcher. Both are
	 * handled on the thread that created the activity.
	 */
	private Handler mSearch_Handler = new Handler() {
		public void handleMessage(Message msg) {
			if (MapSearchAct.this == null || MapSearchAct.this.isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 100:
				if (m_atvSearchInput != null && msg.obj != null&&msg.obj instanceof Integer) {
					 
					// msg.obj is a row position in the history list, not an index into newstrings.
					int index = (Integer) msg.obj;
					if (newstrings != null && newstrings.size() > index) {
						// The history list is filled from the last stored entry to the first, so
						// the row position is mirrored. With 5 entries, row 0 maps to index 4 and
						// row 4 maps to index 0.
						index = newstrings.size() - index - 1;
						if (!TextUtils.isEmpty(newstrings.get(index))) {
							m_atvSearchInput.setText(newstrings.get(index)
									.toString());
							m_atvSearchInput.setSelection(m_atvSearchInput
									.getText().length());
							// getSearch sets the field again and starts the full search. Filling
							// the field alone only triggers the suggestion search.
							getSearch(newstrings.get(index).toString());
							// The report label carries value 1 here because the tap also searched.
							// Case 101 reports value 0 because it only fills the field.
							ZoneKey record = new ZoneKey(4, 3);

							JSONObject js = new JSONObject();
							try {
								js.put("value", 1);
								record.setLabel(js.toString());
							} catch (JSONException ex) {

							}
							ReportExecutor.getInstance().submit(record);
						}
					}
				}
				break;
			case 101:
				if (m_atvSearchInput != null && msg.obj != null&&msg.obj instanceof Integer) {
					 
					int index = (Integer) msg.obj;
					if (newstrings != null && newstrings.size() > index) {
						index = newstrings.size() - index - 1;
						if (!TextUtils.isEmpty(newstrings.get(index))) {
							m_atvSearchInput.setText(newstrings.get(index)
									.toString());
							m_atvSearchInput.setSelection(m_atvSearchInput
									.getText().length());
						}
					}
					// The report is sent even when the position fell outside the history, as long
					// as the position was an Integer.
					ZoneKey record = new ZoneKey(4, 3);

					JSONObject js = new JSONObject();
					try {
						js.put("value", 0);
						record.setLabel(js.toString());
					} catch (JSONException ex) {

					}
					ReportExecutor.getInstance().submit(record);
				}
				break;
			case 102:
				EnaviAplication tempApp=(EnaviAplication)NaviManager.getInstance().getContext().getApplicationContext();
				tempApp.clearAllSearchHistory();
				// Dropping newstrings makes later 100/101 messages fail their null check until
				// onTextChanged reloads the history.
				newstrings = null;
				if (historyList != null) {
					historyLayout.setVisibility(View.GONE);
					historyList.setVisibility(View.GONE);
				}
				break;
			case 3858:
				// b_StopSearchPre is set when the field is emptied, so a suggestion list that
				// arrives after that is dropped instead of covering the history view.
				if (!b_StopSearchPre) {
					setPreSearchAdpter((ArrayList<PoiBase>) msg.obj);
				}
				break;
			default:
				break;
			}
		}
	};

	private Toast toast = null;
	private boolean b_StopSearchPre = false;// 输入为空时停止联想结果刷新列表
	private ImageTextAdapter m_HisAdapter = null;
	
	/**
	 * Rebuilds the suggestion list in a fixed order. City matches come first, or a single location
	 * row if no city matches; then the POIs from the search. onItemClick relies on this order to
	 * map a row back into list.
	 */
	private void setPreSearchAdpter(ArrayList<PoiBase> lists) {
		if(null==m_Adapter||null==preListView){
			return;
		}
		
		
		m_Adapter.clear();
		m_Adapter.notifyDataSetChanged();
		// Cities are looked up only for keys of two or more characters. A one-character key shows
		// POIs alone.
		if (mLastSearchKey.length() >= 2) {

			ArrayList<RegionNode> cs = NaviManager.getInstance().getStatsCollector()
					.searchCities(mLastSearchKey);
			if (cs != null && cs.size() > 0) {

				int size = cs.size();
				for (int i = 0; i < size; i++) {
					m_Adapter.addItem(new PoiListItem(cs.get(i).name, cs.get(i)));
				}
				m_Adapter.setCityMode(size);
				m_Adapter.notifyDataSetChanged();
			} else {
				if(QueryTextUtils.isLocationQuery(mLastSearchKey)) {
				 m_Adapter.addItem(new PoiListItem("我的位置"));
				 m_Adapter.setLocationMode();
				 m_Adapter.notifyDataSetChanged();
				}
			}
		}

		// list holds only the POIs, never the city rows. saveData stores it, and POI taps index
		// into it.
		list = lists;
		if (list != null && list.size() > 0) {
			LISTTYPE = SEARCH_PRE;
			for (int i = 0; i < list.size(); i++) {

				m_Adapter.addItem(new PoiListItem(null,list.get(i), false, -1, Color.rgb(104, 112, 120)));

			}
			preListView.setAdapter(m_Adapter);
			m_Adapter.notifyDataSetChanged();
			preListView.postInvalidate();

			preListView.setVisibility(View.VISIBLE);

			layoutAround.setVisibility(View.GONE);
			historyLayout.setVisibility(View.GONE);

		} else if(m_Adapter.getCount()>0) {
			preListView.setAdapter(m_Adapter);
			m_Adapter.notifyDataSetChanged();
			preListView.postInvalidate();

			preListView.setVisibility(View.VISIBLE);
			layoutAround.setVisibility(View.GONE);
			historyLayout.setVisibility(View.GONE);
		}
		else 
		{
			// Nothing matched. Only the suggestion list is hidden; the history and category panels
			// keep the visibility they had.
			preListView.setVisibility(View.GONE);
		}
	}

	/** 搜索历史 */
	private List<String> newstrings;
	private final int SEARCH_HIS = 0;
	private final int SEARCH_PRE = 1;

	/**
	 * Taps on preListView act only while this is SEARCH_PRE.
	 */
	private int LISTTYPE = SEARCH_HIS;// 0为显示历史纪录；1位显示预览列表

	/**
	 * onTextChanged cuts input longer than this and shows a hint toast.
	 */
	private final int INPUT_MAX_LENGTH = 20;
	private ImageView m_BtnVoiceSearch;
	private ImageButton m_BtnSearch;

	private EditText m_atvSearchInput;

	private ListView historyList;
	private LinearLayout historyLayout;
	public LinearLayout layoutAround;
	private LinearLayout layoutSearchHis;
	private RelativeLayout layoutStation;
	private RelativeLayout layoutPark;
	private RelativeLayout layoutFoot;
	private RelativeLayout layoutBank;
	private RelativeLayout layoutWC;
	private RelativeLayout layoutMark;
	private RelativeLayout layoutscenic;
	private RelativeLayout layoutMore;
	private SearchResultAdapter m_Adapter;
	private ListView preListView;
	private TextView cityTv;
	private ArrayList<PoiBase> list;

	/**
	 * mLastInputKey is the raw text. mLastSearchKey is the normalized key that was last sent to
	 * the suggestion search, and it is null after the field is cleared.
	 */
	private String mLastInputKey;
	private String mLastSearchKey;
	public static final int DIALOG_MAPSEARCH_NO_RESULT = 11;
	// 搜索框历史数据key
	private final String SEARCH_NAME = "search_name";
	/**
	 * Keys in mEntity's bundle. saveData writes them, and onCreate reads the name back when the
	 * intent has "back" set.
	 */
	private final String SEARCH_DATA = "search_data";

	private String cenerName;
	private int centerX = 0, centerY = 0;
	private Timer mGeoTimer = null;
	private String m_strCType = null;
	private String m_strOSA = null;
	private String strCenter;
	private boolean bIsMyPos = false;
	private boolean m_bFirstLoc = false;
	private boolean bRegister = false;
	/**
	 * Held only while the locating dialog is up; setScreen acquires and releases it.
	 */
	private PowerManager.WakeLock mWakeLock = null;
	private static final int DIALOG_POS_SHOW = 5;
	private static final int DIALOG_POS_TIMEOUT = 6;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// m_oHandler must exist before the dialogs and searches below are set up, because they all
		// hand it on.
		m_oHandler = new NHandler(this);
		// Android requires window features to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_poisearch);
		toast = CustomToast.makeToastFromResource(this,
				R.string.ui_enavi_hint, Toast.LENGTH_SHORT);
		preListView = (ListView) findViewById(R.id.pre_Poilist);
		historyList = (ListView) findViewById(R.id.historyPoilist);
		historyLayout = (LinearLayout) findViewById(R.id.historyLayout);
		layoutAround = (LinearLayout) findViewById(R.id.layoutAround);
		layoutStation = (RelativeLayout) findViewById(R.id.stationLayout);
		layoutPark = (RelativeLayout) findViewById(R.id.parkLayout); // 停车场
		layoutFoot = (RelativeLayout) findViewById(R.id.eatLayout); // 美食
		layoutBank = (RelativeLayout) findViewById(R.id.bankLayout); // 银行
		layoutWC = (RelativeLayout) findViewById(R.id.WCLayout); // 厕所
		layoutMark = (RelativeLayout) findViewById(R.id.markLayout); // 地标
		layoutscenic = (RelativeLayout) findViewById(R.id.scenicLayout);
		layoutMore = (RelativeLayout) findViewById(R.id.moreLayout); // 更多
		layoutSearchHis = (LinearLayout) findViewById(R.id.searchHistoryLayout);
		layoutStation.setOnClickListener(this);
		layoutPark.setOnClickListener(this);
		layoutFoot.setOnClickListener(this);
		layoutBank.setOnClickListener(this);
		layoutWC.setOnClickListener(this);
		layoutMark.setOnClickListener(this);
		layoutscenic.setOnClickListener(this);
		layoutMore.setOnClickListener(this);
		cityTv = (TextView) findViewById(R.id.btn_city);

		PaddingFixer.getInstance().fixListViewPadding(historyList);

		m_Adapter = new SearchResultAdapter(this);
		m_atvSearchInput = (EditText) findViewById(R.id.searchInput);
		m_atvSearchInput.setHintTextColor(Color.argb(130, 128, 128, 128));

		String base = "";
		// With a start pending, the label shows the whole-country scope and the map level is left
		// unchanged.
		if (NaviManager.getInstance().getMapController().isStartPending()) {
			base = "全国";
			cityTv.setText(base);
		} else {
			RegionNode info = null;
			try {
				// City choice 0 supplies the label and map level. A null entry or any exception
				// falls back to the fixed RegionNode below.
				if (m_App.getCityChoices().get(0) != null) {
					info = (RegionNode) m_App.getCityChoices().get(0);
				} else {
					info = new RegionNode((byte) 0, "京", "北京市", "13824",
							110000,
							new int[] { 419031529, 143659566 },
							(short) 0, (byte) 1, (byte) 1, (byte) 0);
				}
			} catch (Exception e) {
				info = new RegionNode((byte) 0, "京", "北京市", "13824", 110000,
						new int[] { 419031529, 143659566 }, (short) 0,
						(byte) 1, (byte) 1, (byte) 0);
			}
			NaviManager.getInstance().getMapController()
					.setMapLevel(info.AC);
			base = info.name;
			cityTv.setText(base);
			// AppState.apiKey copies the label text; getASearchByType and onClick compare
			// AppState.userId against it.
			AppState.apiKey = cityTv.getText().toString();
		}

		// A long name keeps its first 7 characters plus an ellipsis. A 10-character name becomes 8
		// characters.
		if (base.length() > 8) { // 城市名过长时截断
			base = base.substring(0, 7) + "…";
		}

		// 添加搜索内容
		String SearchInputString = "在" + base + "搜索";
		SpannableString ss = new SpannableString(SearchInputString);

		// Both spans cover the whole hint; the size is 15 in density-independent units because the
		// second argument is true.
		ss.setSpan(new StyleSpan(Typeface.ITALIC), 0, SearchInputString.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(15, true), 0, SearchInputString.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		m_atvSearchInput.setHint(ss);
		m_atvSearchInput.setTextColor(EnaviAplication.getInstance().getResources().getColor(R.color.defaulttextcolor));

		m_atvSearchInput.setPadding(0, 0, 0, 0);
		m_BtnSearch = (ImageButton) findViewById(R.id.btnSearch);

		// This makes the keyboard's action key a search key, which onEditorAction below turns into
		// getSearch.
		m_atvSearchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// Another program's search in a city (code 22) hands its name as the extra "name"; none
		// leaves the field empty.
		m_atvSearchInput.setText(getIntent().getStringExtra("name"));

		// 显示提示历史数据内容
		LISTTYPE = SEARCH_HIS;
		// History rows run from newest to oldest and end with one clear-all row. With n entries,
		// rows 0 to n-1 are entries and row n clears.
		m_HisAdapter = new ImageTextAdapter(this, mSearch_Handler);
		// 获取搜索历史纪录
		newstrings = m_App.getSearchHistory();
		if (newstrings != null && newstrings.size() > 0) {
			for (int i = newstrings.size() - 1; i >= 0; i--) {
				m_HisAdapter.addItem(new IconTextItem(EnaviAplication.getInstance().getResources().getDrawable(
						R.drawable.item_searchkey), newstrings.get(i), false, Color.rgb(104, 112, 120)));
			}
			m_HisAdapter.addItem(new IconTextItem(EnaviAplication.getInstance().getResources().getDrawable(
					R.drawable.ui_route_history_delete), true, "清空历史记录", true, Color.rgb(104, 112, 120)));
			historyList.setAdapter(m_HisAdapter);
			m_HisAdapter.notifyDataSetChanged();
			historyLayout.setVisibility(View.VISIBLE);
			historyList.setVisibility(View.VISIBLE);
			layoutSearchHis.setVisibility(View.VISIBLE);
			// 显示历史记录

			LISTTYPE = SEARCH_HIS;

		} else {
			layoutSearchHis.setVisibility(View.GONE);
			historyLayout.setVisibility(View.GONE);
			historyList.setVisibility(View.GONE);
			// With no history, suggestion mode is active from the start.
			LISTTYPE = SEARCH_PRE;
		}

		// On return, only the text is restored. mLastSearchKey is set to its normalized form, so
		// the same text does not start a second suggestion search.
		if (getIntent().getBooleanExtra("back", false) && mEntity != null) {
			Bundle bundle = mEntity.getBundle();
			ArrayList<PoiBase> data = (ArrayList<PoiBase>) bundle
					.getSerializable(SEARCH_DATA);

			String name = bundle.getString(SEARCH_NAME);
			if (!TextUtils.isEmpty(name)) {
				m_atvSearchInput.setText(name);
				AppState.keyword = QueryTextUtils.normalizeText(name).toString();
				mLastSearchKey = AppState.keyword;
				m_atvSearchInput.setSelection(m_atvSearchInput.getText()
						.toString().length());
			}

		}
		// 对搜索输入框进行监听
		m_atvSearchInput.addTextChangedListener(new TextWatcher() {

			// The toast reuses the one instance made in onCreate, so repeated overlong input does
			// not stack toasts.
			private void showMyToast() {
				toast.setText(R.string.ui_enavi_hint);
				toast.show();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			/*
			 * 第一次start是字符串查找的位置， before为0，count是新增的字符（与前面比较）
			 * 如果删除字符则，start是相同字符串的位置count 为0，before是删除前后减少的字符
			 */

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty field brings back the category panel and history, and hides
				// suggestions.
				if (TextUtils.isEmpty(s)) {
					layoutAround.setVisibility(View.VISIBLE);
					layoutSearchHis.setVisibility(View.VISIBLE);
					historyLayout.setVisibility(View.VISIBLE);
					preListView.setVisibility(View.GONE);
				}
				// Text longer than 20 characters is cut to its first 20. setText calls this
				// listener again with the shortened text, so that call runs the search branch.
				if (!TextUtils.isEmpty(s)&&s.length() > INPUT_MAX_LENGTH ) {
					showMyToast();
					m_atvSearchInput.setText(s.subSequence(0, 20));
					int newLen = m_atvSearchInput.getText().toString().length();
					m_atvSearchInput.setSelection(newLen);
				} 
				
				
				
				if (!TextUtils.isEmpty(s)) {

					// Normalization can leave nothing, for example when every character is
					// removed; then no search starts.
					CharSequence normalized = QueryTextUtils.normalizeText(s);
					
					if (!TextUtils.isEmpty(normalized)) {
						mLastInputKey = s.toString();
						// A search starts only when the normalized key changed. Edits that
						// normalize to the same key do nothing.
						if (TextUtils.isEmpty(mLastSearchKey)
								|| !mLastSearchKey.equals(normalized.toString())
								) {
							historyLayout.setVisibility(View.GONE);
							historyList.setVisibility(View.GONE);
							
							
							AppState.keyword = normalized.toString();
							
							// Marks this as a suggestion search. getSearch sets the flag true, and
							// NHandler saves history on a result only when it is true.
							NaviManager.getInstance().getMapController().setEndPending(false);
							
							b_StopSearchPre = false;
							LISTTYPE = SEARCH_PRE;
							
							// The result comes back to mSearch_Handler and, unless b_StopSearchPre
							// is set by then, fills the list through setPreSearchAdpter.
							SearchManager.getInstance().startCitySearch(mSearch_Handler, normalized.toString());
							
							mLastSearchKey = normalized.toString();
						}
					}
				} else {
					// Clearing the field blocks late suggestion results. It also resets
					// mLastSearchKey, so typing the same text again searches again.
					b_StopSearchPre = true;// 智能提示不继续搜索
					mLastSearchKey = null;
					m_HisAdapter.clear();
					m_HisAdapter.notifyDataSetChanged();
					// 获取历史数据
					newstrings = m_App.getSearchHistory();
					if (newstrings != null && newstrings.size() > 0) {
						for (int i = (newstrings.size() - 1); i >= 0; i--) {
							// This rebuild skips empty history strings, which the one in onCreate
							// does not.
							if (!newstrings.get(i).equals("")) {
								m_HisAdapter.addItem(new IconTextItem(EnaviAplication.getInstance().getResources()
										.getDrawable(R.drawable.item_searchkey),
										newstrings.get(i), false, Color.rgb(104, 112, 120)));
							}
						}
						m_HisAdapter.addItem(new IconTextItem(EnaviAplication.getInstance()
										.getResources()
										.getDrawable(
												R.drawable.ui_route_history_delete),
										true, "清空历史记录", true, Color.rgb(
												104, 112, 120)));
						historyList.setAdapter(m_HisAdapter);
						m_HisAdapter.notifyDataSetChanged();
						historyList.postInvalidate();
						historyLayout.setVisibility(View.VISIBLE);
						layoutSearchHis.setVisibility(View.VISIBLE);
						historyList.setVisibility(View.VISIBLE);

						LISTTYPE = SEARCH_HIS;

					} else {
						historyLayout.setVisibility(View.GONE);
						layoutSearchHis.setVisibility(View.GONE);
						historyList.setVisibility(View.GONE);
						LISTTYPE = SEARCH_PRE;
					}
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 虚拟键盘搜索键响应事件
		m_atvSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					getSearch(m_atvSearchInput.getText().toString());

					return true;
				}
				return false;
			}
		});
		preListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (LISTTYPE == SEARCH_PRE) {
					// 0: 地点, 1: 城市, 2: 我的位置
					switch(m_Adapter.getItemViewType(position)){
					
					case 0:
						{
							// Cities or the location row fill the first rows, so position minus
							// getTotalCount() indexes list. If getTotalCount() returns 2, row 3
							// maps to list index 1; an index past the end does nothing.
							int index = position - m_Adapter.getTotalCount();
							if(null==list||index>list.size()-1){
								return;
							}
							PoiBase base = list.get(index);// list未用来放置城市
							ZoneKey zoneKey = new ZoneKey(4,4);
							JSONObject obj = new JSONObject();
							try {
								obj.put("key", m_atvSearchInput.getText().toString());
								obj.put("index", index);
								obj.put("citycode", NaviManager.getInstance().getMapController().getMapLevel());
								zoneKey.setLabel(obj.toString());
							} catch (JSONException e) {
							}
							ReportExecutor.getInstance().submit(zoneKey);
							
							// The chosen POI is saved as a record and its name as search history.
							// The whole list plus the index goes to MapActivity, so the map can
							// show all results with one selected.
							m_App.addPoiRecord(base, false);
							m_App.addSearchHistory(base.name);
							Intent intent = new Intent(MapSearchAct.this,
									MapActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("poi", list);
							bundle.putInt("PoiListType", 0);
							bundle.putInt("PoiListItem", index);
							bundle.putInt("PoiListEntry", 1);
							NaviManager.getInstance().getMapController().setPlanningMode(1);
							NaviManager.getInstance().getMapController().setSelectedPois(list);
							bundle.putInt("intent", MSG_ACT_RC_ROUTE_POILIST);
							intent.putExtras(bundle);
							startActivity(intent);
							break;
						}
					case 1:
						// City rows carry their RegionNode in the PoiListItem, not in list.
						RegionNode city = ((PoiListItem)m_Adapter.getItem(position)).city;
						Intent cintent = new Intent(MapSearchAct.this, MapActivity.class);
						cintent.putExtra("intent", MSG_ACT_MAP_SET_CITY);
						cintent.putExtra("city", city);
						startActivity(cintent);
						break;
					case 2:
						Intent aIntent = new Intent(MapSearchAct.this, MapActivity.class);
						aIntent.putExtra("intent", MSG_ACT_MAP_SET_MYLOC);
						startActivity(aIntent);
						break;
					default:
						break;
					}
					m_Adapter.getItem(position);					
				}
			}
		});
		cityTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The city picker is built in onCreateDialog with m_oHandler, which is where
				// city-change messages are handled.
				showDialog(86);
			}
		});

		m_BtnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getSearch(m_atvSearchInput.getText().toString());

				// The report is sent after getSearch has started and carries the typed text and
				// the current map level.
				ZoneKey zoneKey = new ZoneKey(4,2);
				
				JSONObject obj = new JSONObject();
				try {
					obj.put("key", m_atvSearchInput.getText().toString());
					obj.put("citycode", NaviManager.getInstance().getMapController().getMapLevel());
					zoneKey.setLabel(obj.toString());
				} catch (JSONException e) {
				}
				
				ReportExecutor.getInstance().submit(zoneKey);
			}

		});
		m_BtnVoiceSearch = (ImageView) findViewById(R.id.Img_sound);
		m_BtnVoiceSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				ZoneKey zoneKey = new ZoneKey(4,1);
				ReportExecutor.getInstance().submit(zoneKey);
				
				VoiceRecognitionDialog.showVoiceDialog(MapSearchAct.this,
						new RecognitionCallback() {

							@Override
							public void doAfter() {
								// Putting the recognized text in the field triggers the text
								// watcher, so a suggestion search starts. DATA_BACK is then
								// emptied so onCreate does not apply it again.
								m_atvSearchInput.setText(RecognitionCallback.DATA_BACK);
								m_atvSearchInput.setSelection(RecognitionCallback.DATA_BACK
										.length());
								RecognitionCallback.DATA_BACK = "";
							}

						}).show();
			}

		});
		// A voice result left in DATA_BACK when the screen is created is used once and then
		// emptied.
		if(!TextUtils.isEmpty(RecognitionCallback.DATA_BACK)) {
			m_atvSearchInput.setText(RecognitionCallback.DATA_BACK);
			m_atvSearchInput.setSelection(RecognitionCallback.DATA_BACK.length());
			RecognitionCallback.DATA_BACK = "";
		}
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The title's back arrow is treated exactly like the hardware back key.
				MapSearchAct.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
	}

	/**
	 * Sets the field, runs the full search, and NHandler receives the results.
	 */
	public void getSearch(String str) {
		m_atvSearchInput.setText(str);
		m_atvSearchInput.setSelection(m_atvSearchInput.getText().length());
		// setText above can start a suggestion search through the text watcher. Cancelling it here
		// keeps a suggestion list from arriving while the full search runs.
		SearchManager.getInstance().cancelCitySearch();
		if (str == null || str.trim().equals("")) {

			// A blank query shows dialog 84. A query that normalizes to nothing shows dialog 120.
			showDialog(84);

		} else {

			// 规范化搜索词
			AppState.keyword = QueryTextUtils.normalizeText(str).toString();
			
			if (TextUtils.isEmpty(AppState.keyword)) {
				showDialog(120);
			} else {
				// Setting end-pending tells NHandler to save the previous query to history when
				// the result arrives.
				NaviManager.getInstance().getMapController().setEndPending(true);
				SearchManager.getInstance().startActivitySearch(m_oHandler, this, AppState.keyword,NaviManager.getInstance().getMapController().getMapLevel());
			}
		}

	}

	// 保存数据用于返回再次进入该页面时显示
	@Override
	protected void saveData() {
		if(null==mEntity){
			return;
		}
		
		Bundle bundle = mEntity.getBundle();
		if (bundle != null) {
			// The bundle is cleared first, so no keys from an earlier save survive.
			bundle.clear();
			if (m_atvSearchInput != null)// 搜索条
				bundle.putString(SEARCH_NAME, m_atvSearchInput.getText()
						.toString());
			bundle.putSerializable(SEARCH_DATA, list);// 列表数据
		}
		
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids from 0x200 (512) upward are built by UpdateDialogs. A null result removes the id, so
		// a later showDialog tries to build it again instead of reusing a cached dialog.
		if (id >= 0x200) {
			Dialog d = UpdateDialogs.createDialog(this, m_oHandler, id);
			if (d == null) {
				this.removeDialog(id);
			}
			return d;
		}
		switch (id) {
		case DIALOG_POS_SHOW: {
			// The screen stays lit while locating. Cancelling the dialog stops the timer,
			// unregisters the receiver and releases the lock, the same cleanup a location fix
			// does.
			setScreen(true);
			SingleGearLoadingDialog dialog = new SingleGearLoadingDialog(this);
			dialog.setTitleText("提示");
			dialog.setMessageText("正在定位...");
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (mGeoTimer != null) {
						mGeoTimer.cancel();
						mGeoTimer = null;
					}
					if (bRegister) {
						try {
							LocalBroadcastManager.getInstance(MapSearchAct.this).unregisterReceiver(
									mLBReceiver);
						} catch (Exception e) {
							e.printStackTrace();
						}
						bRegister = false;
					}
					MapSearchAct.this.setScreen(false);
				}
			});
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Search and menu keys are consumed so they cannot act behind the dialog.
					// Other keys, including back, pass through.
					if (keyCode == KeyEvent.KEYCODE_SEARCH
							|| keyCode == KeyEvent.KEYCODE_MENU) {
						return true;
					}
					return false;
				}
			});
			return dialog;
		}
		case DIALOG_POS_TIMEOUT: {
			CustomAlertDialog dialog = new CustomAlertDialog(this);
			dialog.setTitle("提示");
			dialog.setMessage("定位超时，请重新定位。");
			dialog.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH
							|| keyCode == KeyEvent.KEYCODE_MENU) {
						return true;
					}
					return false;
				}
			});
			return dialog;
		}
		case 86: {
			return CommonDialogs.createCityPickerDialog(this, m_oHandler);
		}
		case MapSearchAct.DIALOG_MAPSEARCH_NO_RESULT: {
			return CommonDialogs.createMessageDialog(this, "未搜索到相关地点。");
		}
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Handles messages sent to m_oHandler: update messages first, then city changes, search
	 * results and search failures. It returns false when the activity is gone or finishing.
	 */
	class NHandler extends ActivityHandler {
		public NHandler(Activity m_oAct) {
			this.m_oAct = m_oAct;
		}

		@Override
		public boolean handleMsg(Message msg) {
			if (m_oAct == null || m_oAct != null && m_oAct.isFinishing()) {
				return false;
			}
			// Update and progress messages are offered to UpdateController before any other case,
			// so their codes take priority.
			if (UpdateController.handleUpdateMessage(msg, m_oAct, MapSearchAct.this.m_oHandler)) {
				return true;
			} else if (UpdateController.handleProgressMessage(msg, m_oAct)) {
				return true;
			}
			switch (msg.what) {
			case 2305:
				// The picked city is stored in choice slot 7, which setCity reads right back.
				m_App.setCity((RegionNode) msg.obj,
						7);
				setCity();
				return true;
			case 2306:
				cityTv.setText("全国");
				return true;
			case 3845:
				if (msg.obj != null && msg.obj instanceof SearchResult) {
					SearchResult searchResult = (SearchResult) msg.obj;
					Intent newIntent = new Intent();
					newIntent.setClass(MapSearchAct.this, HotAroundList.class);
					newIntent.putExtra("PoiListType", 0);
					newIntent.putExtra("entry", "SearchPoi");
					newIntent.putExtra("PoiListEntry", 2);
					if (NaviManager.getInstance().getMapController()
							.isEndPending()) {
						// The previous AppState.lastQuery is saved to history only for searches
						// started through getSearch. lastQuery is then replaced by this result's
						// category name.
						if (!TextUtils.isEmpty(AppState.lastQuery)) {
							((EnaviAplication) MapSearchAct.this.getApplicationContext())
									.addSearchHistory(AppState.lastQuery);
						}
					}
					AppState.lastQuery = searchResult.getCategoryName();
					newIntent.putExtra("AroundSearchData", searchResult);
					startActivityForResult(newIntent, 0);
				}
				return true;
			case 3858:
				Intent searchIntent = new Intent();

				searchIntent.setClass(MapSearchAct.this,
						MapsSearchPoilist.class);
				searchIntent.putExtra("entry", "SearchPoi");
				searchIntent.putExtra("PoiListType", 0);
				searchIntent.putExtra("PoiListEntry", 3);
				RouteMapState state = NaviManager.getInstance().getMapController();
				if (null!= state) {
					state.setPlanningMode(3);								
					// Planning mode 3 and the result's POI list are put into the map controller
					// before the list screen opens.
					state.setSecondaryPois(((SearchResult2)msg.obj).poiList);
				}
				// FLAG_ACTIVITY_CLEAR_TOP reuses an existing list screen in the task instead of
				// stacking another one.
				searchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle data = msg.getData();
				String searchKey = (String) data.get("searchKey");
				String activityStage = (String) data.get("acitivityFrom");
				searchIntent.putExtra("searchresult",(SearchResult2) msg.obj);
				searchIntent.putExtra("searchKey",searchKey);
				searchIntent.putExtra("activityFrom",activityStage);
				startActivityForResult(searchIntent, 0);
				
				// The normalized keyword is saved to history after the list screen has been
				// started.
				if(!TextUtils.isEmpty(AppState.keyword))
				{
					m_App.addSearchHistory(AppState.keyword);
				}
				return true;
			case 3859: { // 搜索失败
				// A String payload is a message: dialogs 904 and 3841 are closed and a message
				// dialog is shown. Any other payload is read as a dialog id and is removed before
				// being shown, so it is built fresh.
				if (msg.obj instanceof String) {
					m_oAct.removeDialog(904);
					m_oAct.removeDialog(3841);
					CommonDialogs.createMessageDialog(m_oAct,
							msg.obj.toString()).show();
				} else {
					m_oAct.removeDialog(Integer.parseInt(msg.obj.toString()));
					m_oAct.showDialog(Integer.parseInt(msg.obj.toString()));
				}
				// Any running route task is cancelled whenever a search fails.
				if (NaviManager.getInstance().getRouteTask() != null) {
					NaviManager.getInstance().getRouteTask().cancel();
				}
				return true;
			}
			}
			return false;
		}
	}

	/**
	 * Creates the wake lock lazily. Turning on releases a held lock before acquiring, so only one
	 * acquisition is outstanding. Turning off releases the lock and drops it, so the next call
	 * creates a new one.
	 */
	private void setScreen(boolean bOpen) {
		if (mWakeLock == null) {
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			if (powerManager != null) {
				mWakeLock = powerManager.newWakeLock(
						PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
						this.getPackageName());
			}
		}
		if (mWakeLock != null) {
			if (bOpen) {
				if (mWakeLock.isHeld()) {
					mWakeLock.release();
				}
				mWakeLock.acquire();
			} else {
				if (mWakeLock != null) {
					mWakeLock.release();
					mWakeLock = null;
				}
			}
		}
	}

	/**
	 * Takes the first location broadcast. It stops the timeout timer, unregisters itself, closes
	 * the locating dialog and releases the wake lock before passing the "curloc" extra on.
	 */
	private BroadcastReceiver mLBReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (null == intent)
				return;
			String action = intent.getAction();
			// "gps_loc" is registered only when startPos2MyLoc was asked for GPS; "cur_loc" is
			// always registered.
			if (action.equals("cur_loc") || action.equals("gps_loc") ) {
				if (mGeoTimer != null) {
					mGeoTimer.cancel();
					mGeoTimer = null;
				}
				if (bRegister) {
					try {
						LocalBroadcastManager.getInstance(MapSearchAct.this).unregisterReceiver(
								mLBReceiver);
					} catch (Exception e) {
						e.printStackTrace();
					}
					bRegister = false;
				}
				removeDialog(DIALOG_POS_SHOW);
				if (mWakeLock != null) {
					setScreen(false);
				}
				Location loc = (Location) intent
						.getParcelableExtra("curloc");
				dealSucLoc2Route(loc);
			} 
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			// Request 4096 is a voice result. One non-blank phrase is searched directly. Anything
			// else goes to the map controller's recent names, and dialog 109 is rebuilt.
			if (requestCode == 4096) {
				ArrayList<String> query = NaviManager.getInstance().getVoiceRecognition()
						.getVoiceRecognitionResult(requestCode, resultCode,
								data);
				if (query != null && query.size() == 1 && query.get(0) != null
						&& !query.get(0).trim().equals("")) {
					getSearch(query.get(0));
				} else {
					NaviManager.getInstance().getMapController().replaceRecentNames(query);
					removeDialog(109);
					showDialog(109);
				}
				break;
			}
			// 其他请求交给父类处理
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * Applies the city in choice slot 7 to the map level, the label, AppState.apiKey, the
	 * start-pending flag and the hint. A null slot falls back to a fixed city.
	 */
	private void setCity() {
		RegionNode city = (RegionNode) m_App.getCityChoices().get(
				7);
		RegionNode info = (RegionNode) m_App.getCityChoices().get(0);

		if (NaviManager.getInstance().getMapController().isStartPending()) {
			cityTv.setText("全国");
		}

		if (city == null) {
			city = new RegionNode("北京市", 110000);

		}
		NaviManager.getInstance().getMapController().setMapLevel(city.AC);
		String str = city.name;// 获取当前搜索城市名称
		// The label allows 5 characters in portrait and 8 in landscape. A longer name keeps one
		// fewer plus "...", so a 7-character name in portrait shows 4 characters and "...".
		int strlen = 5;
		if (EnaviAplication.getInstance().getResources()
				.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			strlen = 8;
		}

		if (str.length() > strlen) {
			StringBuilder s = new StringBuilder();
			s.append(str.substring(0, strlen - 1));
			s.append("...");
			SpannableString text = new SpannableString(s.toString());
			cityTv.setText(text);
		} else {
			cityTv.setText(str);
		}
		
		AppState.apiKey = cityTv.getText().toString();
		// Start-pending is derived from the label, so it is set only when the label reads the
		// whole-country text.
		if(cityTv.getText().equals("全国")) {
			NaviManager.getInstance().getMapController().setStartPending(true);
		} else {
			NaviManager.getInstance().getMapController().setStartPending(false);
		}
		
		if (NaviManager.getInstance().getMapController().isStartPending()) {
			m_atvSearchInput.setHint("在 " + "全国" + " 搜索");
			cityTv.setText("全国");
		} else {
			// The hint has its own limit: names over 8 characters keep 7 plus an ellipsis,
			// whatever the orientation.
			str = str.length() > 8 ? str.substring(0, 7) + "…" : str;
			m_atvSearchInput.setHint("在 " + str + " 搜索");
		}

	}

	/**
	 * Sets AppState.startPoi as the search origin and starts an offline search for the given type
	 * code; results go to m_oHandler.
	 */
	private void getASearchByType(String forsa) {
		RegionNode city = (RegionNode) m_App.getCityChoices().get(
				7);
		RegionNode info = (RegionNode) m_App.getCityChoices().get(0);

		if (city == null) {
			// When AppState.userId matches the label text, the origin is the map's current center;
			// otherwise it is the chosen city's stored coordinate. With no city and no match,
			// startPoi keeps its old value.
			if (AppState.userId
					.equals(AppState.apiKey)) {
				HelloMap map = NaviManager.getInstance().getMap();
				Point2 pos = new Point2();
				map.getCenter(pos);
				GemoPoint gp = new GemoPoint(pos);
				AppState.startPoi = new PoiBase(null,null,gp.x,gp.y);
			}
		} else if (city != null) {
			if (AppState.userId.equals(AppState.apiKey)) {
				HelloMap map = NaviManager.getInstance().getMap();
				Point2 pos = new Point2();
				map.getCenter(pos);
				GemoPoint gp = new GemoPoint(pos);
				AppState.startPoi = new PoiBase(null,null,gp.x,gp.y);
			} else {
				AppState.startPoi = new PoiBase(null,null,city.mapcoord[0],city.mapcoord[1]);
			}
		}

		m_strCType = forsa;

		NaviManager.getInstance().startOfflineTask(m_oHandler, m_strOSA,
		        	m_strCType, null);
	}

	// 获取定位结果执行规划
	private void startPos2MyLoc(boolean bUseCnet,boolean bNeedDialog) {

		if (((EnaviAplication) getApplication()).getLocationService() != null) {
			Location loc = ((EnaviAplication) getApplication())
					.getRecentLocation();
			// A cached location is used when GPS is not required or it came from GPS. Otherwise
			// the method waits for a broadcast.
			if (loc != null
					&& (bUseCnet && loc.getProvider().equals("gps") || !bUseCnet)) {
				dealSucLoc2Route(loc);
			} else {
				IntentFilter filter = new IntentFilter();
				if(bUseCnet) filter.addAction("gps_loc");
				filter.addAction("cur_loc");

				// bRegister guards against registering the receiver twice. The receiver, the
				// dialog's cancel listener and the timer all clear it when they unregister.
				if (!bRegister) {
					try {
						LocalBroadcastManager.getInstance(this).registerReceiver(
								mLBReceiver, filter);
					} catch (Exception e) {
						e.printStackTrace();
					}
					bRegister = true;
				}
                if(!bUseCnet){
                	((EnaviAplication) getApplication()).startCnetLocationService();
                }
				// Any earlier timer is cancelled so that only one timeout is pending.
				if (mGeoTimer != null) {
					mGeoTimer.cancel();
					mGeoTimer = null;
				}
				mGeoTimer = new Timer();
				if(bNeedDialog) {
					removeDialog(DIALOG_POS_SHOW);
					showDialog(DIALOG_POS_SHOW);
				}
				// TimerTask runs off the main thread, so the timeout only unregisters here and
				// hands the dialog work to mTimeOutHandler. 120000 ms is two minutes.
				mGeoTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						if (bRegister) {
							try {
								LocalBroadcastManager.getInstance(MapSearchAct.this)
										.unregisterReceiver(mLBReceiver);
							} catch (Exception e) {
								e.printStackTrace();
							}
							bRegister = false;
						}
						if(bNeedDialog) {
							mTimeOutHandler.removeMessages(MSG_POS_TIMEOUT_MYLOCATION);
							mTimeOutHandler.sendEmptyMessage(MSG_POS_TIMEOUT_MYLOCATION);
						}
					}
				}, 120000L);
			}
		}
	}

	private final int MSG_POS_TIMEOUT_MYLOCATION = 0;
	/**
	 * Overrides dispatchMessage rather than handleMessage. runOnUiThread puts the dialog changes
	 * on the main thread whichever thread delivers the message.
	 */
	private Handler mTimeOutHandler = new Handler() {
		public void dispatchMessage(final Message msg) {
			switch (msg.what) {
			case MSG_POS_TIMEOUT_MYLOCATION:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						removeDialog(DIALOG_POS_SHOW);
						if (mWakeLock != null) {
							setScreen(false);
						}
						removeDialog(DIALOG_POS_TIMEOUT);
						showDialog(DIALOG_POS_TIMEOUT);
					}
				});
				break;
			}
		}
	};

	/**
	 * Acts only when a location is given and m_bFirstLoc is set, then clears the flag so later
	 * fixes are ignored.
	 */
	private void dealSucLoc2Route(Location loc) {
		if (loc == null || !m_bFirstLoc)
			return;
		removeDialog(DIALOG_POS_SHOW);

		// Longitude and latitude are cast to int for the map anchor, the "my location" POI and the
		// panel message.
		GemoPoint startPos = new GemoPoint((int) loc.getLongitude(),
				(int) loc.getLatitude(), MapConstants.getLocationSourceType(loc), 9);
		NaviManager.getInstance().getMapController().setAnchorPoint(startPos);
		
		NaviManager.getInstance().getMapActivity().sendPanelMessage(7, loc);
		// The location becomes AppState.companyPoi only when the center is already "my location".
		// setCenterPoint then refreshes strCenter from it.
		if (bIsMyPos) {
			PoiBase poi = new PoiBase("我的位置", null, null, (int) loc.getLongitude(),
					(int) loc.getLatitude());
			NaviManager.getInstance().setLastPoi(poi);
			AppState.companyPoi = poi;
			setCenterPoint();

		}
		m_bFirstLoc = false;
	}

	/**
	 * Builds strCenter from AppState.companyPoi and sets bIsMyPos to whether there is none.
	 */
	private void setCenterPoint() {

		String name = "";
		if (AppState.companyPoi == null) {
			name = "我的位置";
			bIsMyPos = true;
		} else {
			if (TextUtils.isEmpty(AppState.companyPoi.name))
				AppState.companyPoi.name = "地图点选地点";
			// ASCII brackets become full-width ones so the cut below finds one kind.
			name = AppState.companyPoi.name.replaceAll("\\(", "（");
			name = name.replaceAll("\\)", "）");
			bIsMyPos = false;
		}
		// Names over 7 characters are cut before the first full-width bracket, then to 7 plus an
		// ellipsis if still long. An 8-character name followed by a bracketed part becomes its
		// first 7 characters and "…". A bracket at index 0 is ignored, and the plain cut applies.
		if (name.length() > 7) {
			if (name.indexOf("（") > 0) {
				name = name.substring(0, name.indexOf("（"));
				if (name.length() > 7) {
					name = name.substring(0, 7) + "…";
				}
			} else {
				name = name.substring(0, 7) + "…";
			}
		}
		strCenter = name;
	}

	@Override
	public void onDestroy() {
		// Cancelling the suggestion search stops a late result from being posted to this activity
		// after it is destroyed.
		SearchManager.getInstance().cancelCitySearch();
		super.onDestroy();
	}
	
	

	@Override
	public void onClick(View v) {
		// Each category reacts to three view ids, its layout, inner layout and text, and sends the
		// same type code for all three.
		switch (v.getId()) {
		case R.id.stationLayout:
		case R.id.stationReLayout:
		case R.id.stationText:
			getASearchByType("010000");
			break;
		case R.id.parkLayout: // 停车场
		case R.id.parkReLayout:
		case R.id.parkText:
			getASearchByType("060000");
			break;
		case R.id.eatLayout: // 美食
		case R.id.eatReLayout:
		case R.id.eatText:
			getASearchByType("030000");
			break;
		case R.id.bankLayout: // 银行 
		case R.id.bankReLayout:
		case R.id.bankText:
			getASearchByType("040000");
			break;
		case R.id.WCLayout: // 厕所
		case R.id.WCReLayout:
		case R.id.WCText:
			getASearchByType("050000");
			break;
		case R.id.markLayout: // 地标
		case R.id.markReLayout:
		case R.id.markText:
			getASearchByType("070000");
			break;
		case R.id.scenicLayout:
		case R.id.scenicReLayout:
		case R.id.scenicText:
             getASearchByType("120000");
			break;
		case R.id.moreLayout: // 更多
		case R.id.moreReLayout:
		case R.id.moreText:
			// "More" sets AppState.endPoi, not startPoi, by the same center-or-city rule as
			// getASearchByType, then opens MapPanelMoreAct.
			RegionNode m_city =null;
			if (m_App.getCityChoices().get(7) != null) {
				 m_city = (RegionNode) m_App.getCityChoices().get(
						7);
			}
		
			if (m_city == null) {
				if (AppState.userId.equals(AppState.apiKey)) {
					HelloMap map = NaviManager.getInstance().getMap();
					Point2 pos = new Point2();
					map.getCenter(pos);
					GemoPoint gp = new GemoPoint(pos);
					
					AppState.endPoi = new PoiBase(null,null,gp.x,gp.y);
				}
			} else if (m_city != null) {
				if (AppState.userId.equals(AppState.apiKey)) {
					HelloMap map = NaviManager.getInstance().getMap();
					Point2 pos = new Point2();
					map.getCenter(pos);
					GemoPoint gp = new GemoPoint(pos);
					
					AppState.endPoi = new PoiBase(null,null,gp.x,gp.y);
				} else {
					AppState.endPoi = new PoiBase(null,null,m_city.mapcoord[0],m_city.mapcoord[1]);
				}
			}
			Intent intent = new Intent();
			intent.setClass(this, MapPanelMoreAct.class);
			startActivity(intent);
			break;
			
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and other keys get the parent's handling unchanged; the title's back arrow also
		// comes here.
		return super.onKeyDown(keyCode, event);
	}
	
}
