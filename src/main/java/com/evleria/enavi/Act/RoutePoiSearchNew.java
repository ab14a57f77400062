/*
 * Implements the screen where the user picks a point for route planning, by typed or spoken
 * keyword, from the map, from favorites or as the current position. Each text change starts a city
 * suggestion search through SearchManager, whose results reach mSearch_Handler and replace the
 * history list. A submitted search goes through NaviManager.startRouteTask; its progress and
 * results reach mSearchHandler, which opens PoiList. The RouteMapState flags read in onCreate and
 * the "entry" extra decide which map intent, favorites request code and result code are used. The
 * LISTTYPE and b_StopSearchPre fields keep list clicks and late suggestion results in step with
 * what the list is showing.
 */
package com.evleria.enavi.Act;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.R;
import com.evleria.NaviManager;
import com.evleria.base.ActivityHandler;
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.MapActivity;
import com.evleria.base.map.MapNaviState;
import com.evleria.base.map.RouteMapState;
import com.evleria.pubobj.PoiBase;
import com.evleria.pubobj.RegionNode;
import com.evleria.widget.PoiListItem;
import com.evleria.widget.SearchResultAdapter;
import com.evleria.widget.ImageTextAdapter;
import com.evleria.widget.IconTextItem;
import com.evleria.widget.PaddingFixer;
import com.evleria.widget.SingleGearLoadingDialog;
import com.evleria.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppState;
import unnamed.ActivityStack;
import unnamed.CommonDialogs;
import unnamed.QueryTextUtils;
import unnamed.RecognitionCallback;
import unnamed.ReportExecutor;
import unnamed.SearchManager;
import unnamed.TtsVoiceManager;
import unnamed.UpdateController;
import unnamed.UpdateDialogs;
import unnamed.VoiceRecognitionDialog;
import unnamed.ZoneKey;

/**
 * The picked point goes back to the calling activity through setResult, and results from child
 * screens are passed on in onActivityResult.
 */
public class RoutePoiSearchNew extends BaseActivity {

	private EditText								m_etSearchInput;				// 查询表达式输入框

	/**
	 * Copied from RouteMapState.sTrackingEnabled in onCreate. When true, the map pick uses the via
	 * intent and favorites are opened with request code 518.
	 */
	private boolean									isVia;
	private SearchResultAdapter						m_searchAdapter;

	private boolean									bIsMyPosWhoStartDest;

	/**
	 * Dialog id for the "input cannot be empty" message built in onCreateDialog.
	 */
	private final static int						DIALOG_EMPTY			= 0;

	/**
	 * Progress dialog id. mSearchHandler shows it on message 3841 and removes it on 3842.
	 * Cancelling it cancels the running route task.
	 */
	private final static int						DIALOG_SEARCH_PROGRESS	= 11;

	private View headView;

	private ImageButton m_BtnSearch;
	private ImageView m_BtnVoiceSearch;
	private String mLastInputKey;
	/**
	 * Normalized key of the last suggestion search started. A text change that normalizes to the
	 * same key is skipped. The field is reset to null when the input is emptied, so retyping that
	 * key searches again.
	 */
	private String mLastSearchKey;

	/**
	 * Set when the input is cleared so that suggestion results arriving later are ignored by
	 * mSearch_Handler. It is reset before each new suggestion search.
	 */
	private boolean													b_StopSearchPre	= false;
	private View                                                   m_rlSearchInput;

	private TextView												tv_cityname;
	private ImageTextAdapter										m_HisAdapter	= null;

	/**
	 * Search history from the application. The history adapter shows it from last element to
	 * first, so a click index must be mirrored to reach the stored entry.
	 */
	private List<String>											newstrings;
	private final int												SEARCH_HIS		= 0;
	private final int												SEARCH_PRE		= 1;

	/**
	 * Holds SEARCH_HIS while the history list is shown and SEARCH_PRE while suggestions are shown.
	 * Item clicks only pick a point in SEARCH_PRE.
	 */
	private int														LISTTYPE		= 0;

	private ListView												m_lvPoiList;
	private String													m_strEntry		= "";						// 进入路线规划获结果页的源ACTIVITY

	private String													className		="";
	private int														nPoiListType	= 0;						// 进入列表页的入口
	private int														type			= 0;

	/**
	 * Typed text longer than this is cut back to 20 characters and the hint toast is shown.
	 */
	private int														INPUT_MAX_LENGTH=20;

	private Toast													toast			= null;

	private boolean bIsMyPos = false;
	int pageID = -1;
	private boolean m_bSettingDest;
	private boolean isDestination;
	private int position;
	/**
	 * Category passed as "type" to CollectionList. onCreate derives it from the display mode: 3
	 * gives 2, 2 gives 3, and anything else gives 1.
	 */
	final int[] positionType = new int[1];

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_around_poi_search_new);

		findViewById(R.id.title_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//返回键事件
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});

		// These flags must be read before init(), because initSearch uses bIsMyPos and position to
		// decide whether the "my location" header row is visible.
		isVia = RouteMapState.sTrackingEnabled;
		m_bSettingDest = RouteMapState.sSettingDest;
		bIsMyPos = RouteMapState.sPoiSelectionActive;
		position = RouteMapState.sDisplayMode;
		isDestination = RouteMapState.sMapReady;
		if (position == 3) {
			positionType[0] = 2;
		} else if (position == 2) {
			positionType[0] = 3;
		} else {
			positionType[0] = 1;
		}

		// init() creates tv_cityname and the input box, which setCity writes to. setCity runs
		// afterwards, so its city hint replaces the styled keyword hint set in initSearch.
		init();
		setCity();

		Bundle bundle = null;
		// When the screen is re-entered with "back" set, the extras come from the bundle filled by
		// saveData, not from the intent.
		if (getIntent().getBooleanExtra("back", false)) {
			bundle = mEntity.getBundle();
		} else {
			bundle = this.getIntent().getExtras();
		}
		if (null != bundle) {
			if (bundle.containsKey("entry")) {
				m_strEntry = bundle.getString("entry");
			}

			if (bundle.containsKey("PoiListType")) {
				nPoiListType = bundle.getInt("PoiListType");
			}
			if (bundle.containsKey("type")) {
				type = bundle.getInt("type");
			}

			if (bundle.containsKey("className")) {
				className = bundle.getString("className");
			}
		}

		// Handles update, city-choice and search-failure messages. UpdateDialogs receives it in
		// onCreateDialog, and it must exist before any such dialog is shown.
		m_oHandler = new NewHandler(this);
		toast = CustomToast.makeToastFromResource(RoutePoiSearchNew.this,
                R.string.ui_enavi_hint, Toast.LENGTH_SHORT);
	}

	/**
	 * A null name leaves the label unchanged.
	 */
	public void ResetCity(String citysname) {
		if (citysname != null) {
			tv_cityname.setText(citysname);
		}
	}

	// 加载UI框架
	private void init() {
	    tv_cityname = (TextView) findViewById(R.id.btn_city);

        tv_cityname.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Id 86 is not in this class's dialog switch, so the base class builds it.
                showDialog(86);
            }
        });

		initSearch();

	}

	private void initSearch()
	{
		getResources().getDisplayMetrics();

		m_lvPoiList = (ListView)this.findViewById(R.id.poilist_around);
		PaddingFixer.getInstance().fixListViewPadding(m_lvPoiList);
		m_searchAdapter = new SearchResultAdapter(this);
		m_etSearchInput = (EditText)this.findViewById(R.id.searchInput);
		m_etSearchInput.setHintTextColor(Color.argb(0x82, 0x80, 0x80, 0x80));
		String city = "";

		// When not nationwide, the first stored city choice is used. If that lookup is null or
		// throws, a fixed fallback region is built instead. Either way its AC value becomes the
		// map controller's city code.
		if (true == NaviManager.getInstance().getMapController().isNationwide())
		{
			city = "全国";
		}
		else
		{
			RegionNode ci;
			try
			{
				if (m_App.getCityChoices().get(0) != null) {
					ci = (RegionNode) m_App.getCityChoices().get(0);
				}
				else {
					ci = new RegionNode((byte) 0, "京", "北京市", "13824",
                            110000, new int[] { 419031529, 143659566 },
                            (short) 0, (byte) 0x01, (byte) 0x01, (byte)0);
				}
			}
			catch (Exception e)
			{
				ci = new RegionNode((byte) 0, "京", "北京市", "13824", 110000,
						new int[] { 419031529, 143659566 }, (short) 0,
                        (byte) 0x01, (byte) 0x01, (byte)0); // 防止得不到设置的城市
			}
			NaviManager.getInstance().getMapController().setCityCode(ci.AC);
			city = ci.name;
		}


		if (city.length() > 8)
		{
			city = city.substring(0, 7) + "…";
		}
		// The hint is set italic at 15dip. setCity later replaces it with a plain "search in
		// <city>" hint.
		String hintinfo = "关键字搜索";
		SpannableString ss = new SpannableString(hintinfo);
		ss.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, hintinfo.length(),
		             Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(15, true), 0, hintinfo.length(),
	             Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		m_etSearchInput.setHint(ss);
		if(AppState.keyword!=null){
			m_etSearchInput.setText(AppState.keyword);
		}
		m_etSearchInput.setTextColor(getResources().getColor(R.color.defaulttextcolor));
		m_etSearchInput.setPadding(0, 0, 0, 0);

		m_BtnSearch = (ImageButton)findViewById(R.id.btnSearch);

		m_etSearchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// The text watcher is attached further down, so this clear does not start a suggestion
		// search or rebuild the history list.
		m_etSearchInput.setText("");
		m_etSearchInput.setSelection(m_etSearchInput.getText().length());


		LISTTYPE = SEARCH_HIS;
		m_HisAdapter = new ImageTextAdapter(this,mSearch_Handler);
		// The history list is read once here. onResume rebuilds the adapter from this same
		// reference.
		newstrings = ((EnaviAplication) this.getApplicationContext()).getSearchHistory();

		headView = this.getLayoutInflater().inflate(R.layout.ui_route_plann_part_list_head, null);

		LinearLayout llyt_to_tc = (LinearLayout)headView.findViewById(R.id.top_top_right);
		LinearLayout llyt_to_ts = (LinearLayout)headView.findViewById(R.id.top_buttom_right);
		// Each header action first reports a ZoneKey(6,5) event whose JSON label has its own
		// value: 0 for my location, 1 for the input area, 2 for the map, 3 for favorites and 4 for
		// a route pick. If the label cannot be built, the key is still submitted without it.
		llyt_to_tc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	ZoneKey key=new ZoneKey(6,5);
            	JSONObject jOb=new JSONObject();
            	try
        		{
        			jOb.put("value", 2);
        			key.setLabel(jOb.toString());
        		}
        		catch (JSONException e)
        		{
        		}
                ReportExecutor.getInstance().submit(key);

                mapSetPosition(isDestination,className);
           }
        });

        llyt_to_ts.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	ZoneKey key=new ZoneKey(6,5);
            	JSONObject jOb=new JSONObject();
            	try
        		{
        			jOb.put("value", 3);
        			key.setLabel(jOb.toString());
        		}
        		catch (JSONException e)
        		{
        		}
         		ReportExecutor.getInstance().submit(key);

                setPositionByCol(positionType[0],m_strEntry);
            }
        });

        LinearLayout my_location = (LinearLayout)headView.findViewById(R.id.my_location_lay);
        // The row is VISIBLE (0) only when not already choosing the current position and the
        // display mode is not 2; otherwise it is GONE (8).
        if ((!bIsMyPos) && (position != 2)) {
            my_location.setVisibility(0);
        } else {
            my_location.setVisibility(8);
        }

        my_location.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
            	ZoneKey key=new ZoneKey(6,5);
            	JSONObject jOb=new JSONObject();
            	try
        		{
        			jOb.put("value", 0);
        			key.setLabel(jOb.toString());
        		}
        		catch (JSONException e)
        		{
        		}
         		ReportExecutor.getInstance().submit(key);

               // The "AroundPoi" caller gets result 264 with AppState.companyPoi cleared. Every
               // other caller gets 290, and neither result carries an intent.
               if(m_strEntry.equals("AroundPoi")){
               	AppState.companyPoi=null;
            	   setResult(264);
            	   }else{
            	   setResult(290);
            	   }

                finish();
            }

        });
		// Entries are added from the last element to the first, and a "clear history" row is
		// appended. Example: history [a, b, c] is listed as c, b, a, clear.
		if (newstrings != null && newstrings.size() > 0) {
			for (int i = newstrings.size() - 1; i >= 0; i--) {
				m_HisAdapter.addItem(new IconTextItem(getResources().getDrawable(
                        R.drawable.item_searchkey), newstrings.get(i), false,
                        Color.rgb(0x68, 0x70, 0x78)));
			}
			m_HisAdapter.addItem(new IconTextItem(getResources().getDrawable(
                    R.drawable.ui_route_history_delete), true, "清空历史记录", true,
                    Color.rgb(0x68, 0x70, 0x78)));
			m_HisAdapter.notifyDataSetChanged();
			LISTTYPE = SEARCH_HIS;
		} else {
			LISTTYPE = SEARCH_PRE;
		}
		m_lvPoiList.setVisibility(View.VISIBLE);
		// ListView only accepts a header before an adapter is set on older Android releases. For
		// that reason the header is added here before setAdapter, and the empty-input branch
		// clears the adapter first.
		m_lvPoiList.addHeaderView(headView);

		m_lvPoiList.setAdapter(m_HisAdapter);
		m_lvPoiList.postInvalidate();

		m_rlSearchInput = findViewById(R.id.InputLayout);
		m_rlSearchInput.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	ZoneKey key=new ZoneKey(6,5);
            	JSONObject jOb=new JSONObject();
            	try
        		{
        			jOb.put("value", 1);
        			key.setLabel(jOb.toString());
        		}
        		catch (JSONException e)
        		{
        		}
         		ReportExecutor.getInstance().submit(key);
            	// Taps on the surrounding layout are forwarded to the EditText after the event is
            	// reported.
            	m_etSearchInput.performClick();
            }
        });

		 // 语音搜索
		m_BtnVoiceSearch = (ImageView) this.findViewById(R.id.Img_sound);
		m_BtnVoiceSearch.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ZoneKey vkey = new ZoneKey(4, 1);
				ReportExecutor.getInstance().submit(vkey);

				// The recognized text comes back through the static RecognitionCallback.DATA_BACK.
				// Setting it into the box triggers the text watcher's suggestion search. DATA_BACK
				// is then emptied so a later callback cannot reuse the old text.
				VoiceRecognitionDialog.showVoiceDialog(
						RoutePoiSearchNew.this, new RecognitionCallback()
						{
							@Override
							public void doAfter()
							{
								m_etSearchInput.setText(RecognitionCallback.DATA_BACK);
								// 输入可能已被截断,光标按实际文本长度放置
								m_etSearchInput.setSelection(m_etSearchInput.getText().toString().length());
								RecognitionCallback.DATA_BACK = "";
							}
						}).show();
			}
		});

		m_etSearchInput.addTextChangedListener( new TextWatcher()
		{

			@Override
			public void afterTextChanged(Editable s)
			{

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			/***
			 * 监听输入框,实现联想搜索功能
			 */
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (!TextUtils.isEmpty(s)) {

					// setText here calls this method again with the shortened text.
					if (s.length() > INPUT_MAX_LENGTH){
						this.showMyToast();
						m_etSearchInput.setText(s.subSequence(0, INPUT_MAX_LENGTH));
						m_etSearchInput.setSelection(m_etSearchInput.getText().length());
					}

				    // If normalization leaves nothing, no suggestion search is started and the
				    // list is left as it is.
				    CharSequence newKey = QueryTextUtils.normalizeText(s);
                    if (TextUtils.isEmpty(newKey)) {
                    	return;
                    }

                    mLastInputKey = s.toString();

                    // Example: if "ab" was already searched, an edit whose normalized form is
                    // again "ab" returns here without restarting the search.
                    if (!TextUtils.isEmpty(mLastSearchKey)
                    		&& mLastSearchKey.equals(newKey.toString())) {
                    	return;
                    }

                    if(m_searchAdapter!=null){
					m_searchAdapter.clear();
                    m_searchAdapter.notifyDataSetChanged();
                    }
                    m_lvPoiList.postInvalidate();
                    // Marks suggestion mode. getSearch sets this back to true before a full
                    // search.
                    NaviManager.getInstance().getMapController().setSearchActive(false);

					b_StopSearchPre = false;
					LISTTYPE = SEARCH_PRE;
					// Results come back to mSearch_Handler as message 3858. The key is recorded
					// only after the search has started.
					SearchManager.getInstance().startCitySearch(mSearch_Handler, newKey.toString());

                    mLastSearchKey = newKey.toString();
				}else {
				    // Emptied input switches back to history. Late suggestions are blocked, and
				    // the history is reloaded from the application and rebuilt
				    // newest-stored-last-first. The header, which suggestion results remove, is
				    // re-added, and the history adapter is reattached. With no history, LISTTYPE
				    // becomes SEARCH_PRE even though the list is then empty.
				    b_StopSearchPre = true;
				    mLastSearchKey = null;

    				if(m_searchAdapter!=null){
    					m_searchAdapter.clear();
    					m_searchAdapter.notifyDataSetChanged();
                        m_searchAdapter.notifyDataSetInvalidated();
                    }
					m_HisAdapter.clear();
					m_HisAdapter.notifyDataSetChanged();
					newstrings = ((EnaviAplication) getApplicationContext()).getSearchHistory();
					if (newstrings != null && newstrings.size() > 0) {
						for (int i = newstrings.size() - 1; i >= 0; i--) {
							m_HisAdapter.addItem(new IconTextItem(getResources().getDrawable(
	                                R.drawable.item_searchkey), newstrings.get(i), false,
	                                Color.rgb(0x68, 0x70, 0x78)));
						}
						m_HisAdapter.addItem(new IconTextItem(getResources().getDrawable(
                                R.drawable.ui_route_history_delete), true, "清空历史记录",
	                            true, Color.rgb(0x68, 0x70, 0x78)));
						LISTTYPE = SEARCH_HIS;
					} else {
						LISTTYPE = SEARCH_PRE;

					}
					m_HisAdapter.notifyDataSetChanged();
					m_lvPoiList.setAdapter(null);
					if(m_lvPoiList.getHeaderViewsCount() == 0){
					m_lvPoiList.addHeaderView(headView);
					}
					m_lvPoiList.setAdapter(m_HisAdapter);
					m_lvPoiList.setVisibility(View.VISIBLE);
					m_lvPoiList.postInvalidate();
				}
			}


			private void showMyToast()
			{
				toast.setText(R.string.ui_enavi_hint);
				toast.show();
			}
		});
		// 软键盘搜索按钮
		m_etSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{

				// Consumes the keyboard's search action and runs the same full search as the
				// search button.
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					getSearch();
					return true;
				}
				return false;
			}
		});
		m_lvPoiList.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(
					AdapterView<?> parent, View view, int position, long id)
			{
				// The header is removed whenever suggestions are shown, so the click position
				// indexes the suggestion list directly.
				if (LISTTYPE == SEARCH_PRE && RoutePoiSearchNew.this.list!=null) {
					final PoiBase p = RoutePoiSearchNew.this.list.get(position);
					ZoneKey key=new ZoneKey(4,4);
					JSONObject jOb=new JSONObject();
					try
					{
						jOb.put("key", m_etSearchInput.getText().toString());
						jOb.put("index", position);
						jOb.put("citycode", NaviManager.getInstance().getMapController().getCityCode());
						key.setLabel(jOb.toString());
					}
					catch (JSONException e)
					{
					}
					ReportExecutor.getInstance().submit(key);

					m_etSearchInput.setText(p.name);
					m_etSearchInput.setSelection(m_etSearchInput.getText().length());
					// The picked POI is stored as a record and its name is added to the search
					// history before returning.
					m_App.addPoiRecord(p, false);
					((EnaviAplication) RoutePoiSearchNew.this.getApplicationContext())
							.addSearchHistory(p.name);
                    Intent intent = new Intent();
                    Bundle bund = new Bundle();
                    bund.putSerializable("poi", p);
                    bund.putBoolean("isMyPos", false);
                    intent.putExtras(bund);

			// The result depends on the caller. An entry containing NaviSearch, RouteActivity or
			// DestinationActivity gets 286 with the POI; RouteActivity also reports event value 4.
			// An entry equal to "AroundPoi" stores the POI in AppState.companyPoi and returns 264
			// with no intent. A null or any other entry gets 259 with the POI.
			if (m_strEntry != null && m_strEntry.contains("NaviSearch")) {
				setResult(286, intent);
			}
			else if (m_strEntry != null && m_strEntry.contains("RouteActivity")) {
				ZoneKey key2=new ZoneKey(6,5);
            	JSONObject jOb2=new JSONObject();
            	try
        		{
        			jOb2.put("value", 4);
        			key2.setLabel(jOb2.toString());
        		}
        		catch (JSONException e)
        		{
        		}
         		ReportExecutor.getInstance().submit(key2);
				setResult(286,intent);
			}else if (m_strEntry != null && m_strEntry.contains("DestinationActivity")) {
				setResult(286, intent);
			}else if(m_strEntry != null&&m_strEntry.equals("AroundPoi")){
				AppState.companyPoi=p;
					setResult(264);
				} else {
					setResult(259, intent);
				}
				finish();
			}
			}
		});
		// 搜索按钮
		m_BtnSearch.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The search runs first. The reported event carries the raw input text, not the
				// normalized keyword.
				getSearch();
				ZoneKey key=new ZoneKey(4,2);
		    	JSONObject jOb=new JSONObject();
		    	try
				{
					jOb.put("key", m_etSearchInput.getText().toString());
					jOb.put("citycode", NaviManager.getInstance().getMapController().getCityCode());
					key.setLabel(jOb.toString());
				}
				catch (JSONException e)
				{
				}
				ReportExecutor.getInstance().submit(key);

			}
		});

		((LinearLayout) this.findViewById(R.id.bg_ll)).setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:

						break;
					case MotionEvent.ACTION_MOVE:
						break;
				}
				// Returning false leaves every touch to the normal view handling.
				return false;
			}
		});
	}

	/**
	 * Opens favorites in list type 3. The request code is 518 for a via point and 522 for the
	 * "ConversationAct.action=sendpos" caller, which gets no type extra. Every other caller uses
	 * 0. onActivityResult relays by result code, not by request code.
	 */
	public void setPositionByCol(int type,String entry)
	{
		Intent  aIntent = new Intent(this, CollectionList.class);
		aIntent.putExtra("PoiListType", 3);
		aIntent.putExtra("entry", entry);
		//如果是途径点
		if (isVia) {
            aIntent.putExtra("type", type);
            startActivityForResult(aIntent, 518);
        }
		else if(className.equals("ConversationAct.action=sendpos")){

            startActivityForResult(aIntent, 522);
			}
		else
		{
            aIntent.putExtra("type", type);
            startActivityForResult(aIntent, 0);
        }
	}

	/**
	 * Opens the map in a pick mode and closes this screen. For a destination, a non-empty
	 * className selects the conversation or destination mode; an empty or null className selects
	 * the around-POI map select. Otherwise the route screen is the entry, and the mode is via,
	 * start or destination, in that order of checks.
	 */
	public void mapSetPosition(boolean isDestination, String className) {
		Intent intent = new Intent();

        // Clears the 0x10000 bit (written as 65536 in the clear call) of the map navigation state
        // when it is set, before the map opens.
        if((MapNaviState.getState() & 0x10000L) > 0L)
        {//设置地图状态
            MapNaviState.clearState(65536L);
        }

		if (isDestination) {
			if (!("".equals(className)) && className != null) {
				if (className.equals("ConversationAct.action=sendpos")) {
					NaviManager.getInstance().getMapController().setEntryClassName(className);
					intent.putExtra("intent", MSG_ACT_RC_ROUTE_POSITION_FOR_MAP_GNAVI);
				} else {
					NaviManager.getInstance().getMapController().setEntryClassName(className);
					intent.putExtra("intent", MSG_ACT_RC_DESTINATION);
				}
			} else {
				intent.putExtra("intent", MSG_ACT_RC_AROUND_POI_MAPSELECT);
			}
		} else {
			NaviManager.getInstance().getMapController().setEntryClassName("RouteActivity");
			if (isVia) {
                intent.putExtra("intent", MSG_ACT_RC_ROUTE_POSITION_FOR_MAP_VIA);
            }
            else if (!m_bSettingDest) {
                intent.putExtra("intent", MSG_ACT_RC_ROUTE_POSITION_FOR_MAP_START);
            }
            else {
                intent.putExtra("intent", MSG_ACT_RC_ROUTE_POSITION_FOR_MAP_DEST);
            }
		}
		intent.setClass(this, MapActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Any pending suggestion search is cancelled first. The raw text goes to AppState.keyword.
	 * Blank input shows dialog 84, and input that normalizes to nothing shows dialog 120; the base
	 * class builds both. Otherwise the search is flagged active and the route task reports to
	 * mSearchHandler.
	 */
	private void getSearch(){
		SearchManager.getInstance().cancelCitySearch();
		AppState.keyword = m_etSearchInput.getText().toString();
		if (AppState.keyword == null || AppState.keyword.trim().equals("")) {
			showDialog(84);
		} else {
			AppState.keyword = QueryTextUtils.normalizeText(AppState.keyword)
					.toString();
			if (TextUtils.isEmpty(AppState.keyword)) {
				this.showDialog(120);
				return;
			}
			NaviManager.getInstance().getMapController().setSearchActive(true);
			NaviManager.getInstance().startRouteTask(mSearchHandler, this, AppState.keyword,
					NaviManager.getInstance().getMapController().getCityCode());

		}
	}

    /**
     * Runs a full search from a given string, used for a single voice result. The normalized key
     * is written into the input box, which also starts a suggestion search through the text
     * watcher. Unlike getSearch, it neither cancels the city search nor flags the search active.
     */
    public void searchPoi(String strKey)
    {
        if (null == strKey || strKey.trim().equals(""))
        {
            showDialog(84);
        }
        else
        {
            String newKey = QueryTextUtils.normalizeText(strKey).toString();
            if (TextUtils.isEmpty(newKey))
            {
                this.showDialog(120);
                return;
            }
            if (null != m_etSearchInput)
            {
                m_etSearchInput.setText(newKey);
                m_etSearchInput.setSelection(m_etSearchInput.getText()
                        .length());
            }

            AppState.keyword = newKey;

            NaviManager.getInstance().startRouteTask(mSearchHandler, this, newKey,
                    NaviManager.getInstance().getMapController().getCityCode());
        }
    }

	/**
	 * Uses city choice slot 3, the slot NewHandler fills on message 2305, and falls back to a
	 * fixed region when that slot is empty. The label allows 5 characters in portrait and 8 in
	 * landscape. Example: a 7-character name in portrait becomes its first 4 characters plus
	 * "...".
	 */
	public void setCity() {
		// 获得传递城市名
		RegionNode ci = (RegionNode) m_App.getCityChoices().get(3);
		if (null == ci)
		{
			ci = new RegionNode("北京市", 110000);
		}
		NaviManager.getInstance().getMapController().setCityCode(ci.AC);
		String cityname = ci.name;

		int cityNamesize = 5;
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			cityNamesize = 8;
		}

		if (cityname.length() <= cityNamesize)
		{
			tv_cityname.setText(cityname);
		}
		else
		{
			String shortName = cityname.substring(0, cityNamesize - 1) + "...";
			SpannableString ss = new SpannableString(shortName);
			tv_cityname.setText(ss);
		}

		// 判断选到城市
		if (tv_cityname.getText().equals("全国"))
		{
			NaviManager.getInstance().getMapController().setNationwide(true);
		}
		else
		{
			NaviManager.getInstance().getMapController().setNationwide(false);
		}
		if (NaviManager.getInstance().getMapController().isNationwide())
		{
			tv_cityname.setText("全国");
			m_etSearchInput.setHint("在 全国 搜索");

		}
		else
		{
			String hintCity = cityname;
			if (cityname.length() > 8)
			{
				hintCity = cityname.substring(0, 7) + "…";
			}
			m_etSearchInput.setHint("在 " + hintCity + " 搜索");

		}
	}

	/**
	 * 初始化对话框
	 *
	 * @param dialogId
	 *            int 对话框类型
	 */
	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dlg = null;
		// Ids above 0x8000 (32768) go to TtsVoiceManager, ids from 512 up to that go to
		// UpdateDialogs, and lower ids are built here. A null dialog is removed so a later
		// showDialog tries to create it again.
		if (dialogId > 0x00008000) {
			dlg = TtsVoiceManager.createDialog(this, dialogId);
			if (dlg == null) {
				removeDialog(dialogId);
			}
		}
		else if (dialogId >= 512)
		{
			dlg = UpdateDialogs.createDialog(this, m_oHandler, dialogId);
			if (dlg == null) {
				removeDialog(dialogId);
			}
		}
		else {
			switch (dialogId)
			{
				case DIALOG_EMPTY:
				{
					dlg = CommonDialogs.createMessageDialog((Context) this, "输入不能为空。");
					break;
				}
				case 88:
				{
					dlg = CommonDialogs.createMessageDialog((Context) this, "未搜索到相关地点。");
					break;
				}
				case DIALOG_SEARCH_PROGRESS:
				{
					SingleGearLoadingDialog sdlg = new SingleGearLoadingDialog(this);
					dlg = sdlg;
					sdlg.setTitleText("请等待");
					sdlg.setMessageText("正在努力为您搜索…");
					// The SEARCH and MENU keys are swallowed while the search runs. Other keys
					// keep their normal behavior, so back still cancels the dialog.
					sdlg.setOnKeyListener(new OnKeyListener() {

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
					sdlg.setOnCancelListener(new OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							if (NaviManager.getInstance().getRouteTask() != null) {
								NaviManager.getInstance().getRouteTask().cancel();
							}
						}
					});
					break;
				}
				default:
				{
					dlg = super.onCreateDialog(dialogId);
					break;
				}
			}
		}
		return dlg;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A voice result (request 4096) with exactly one non-blank string is searched directly.
		// Any other result list is handed to the map controller and shown in dialog 109, which is
		// removed first so it is rebuilt with the new list.
		if (resultCode == Activity.RESULT_OK)
		{
			// 语音识别返回
			if (requestCode == 4096)
			{
				ArrayList<String> voiceResult = NaviManager.getInstance().getVoiceRecognition()
				        .getVoiceRecognitionResult(requestCode, resultCode, data);

				if (voiceResult != null && voiceResult.size() == 1 &&
				        voiceResult.get(0) != null && !voiceResult.get(0).trim().equals(""))
				{
				    searchPoi(voiceResult.get(0));
				}
				else
				{
					NaviManager.getInstance().getMapController().setVoiceResults(voiceResult);
					this.removeDialog(109);
					this.showDialog(109);
				}
				return;
			}
		}
		else
		{
			// Codes 286 and 285 are passed straight to this screen's caller. Code 259 goes back
			// through ActivityStack when it has history, and otherwise is passed to the caller.
			// 259 returns without calling the base class; every other path reaches it.
			switch (resultCode)
			{
				case 286:
				{
					setResult(286, data);
					finish();
				}
				break;
				case 259:
				{
					if (ActivityStack.getInstance().isAvailable()
				            && ActivityStack.getInstance().hasHistory())
				    {
				        finishToBackWithData(data.getExtras());
				    }
				    else
				    {
    					setResult(259, data);
    					finish();
				    }
				}
				return;
				case 285:
				{
					setResult(285, data);
					finish();
				}
				break;
				default:
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void saveData()
	{
		if (null == mEntity)
		{
			return;
		}
		// Keeps entry, PoiListType and type in the entity bundle, which onCreate reads back when
		// the intent has "back" set.
		Bundle bundle = mEntity.getBundle();
		if (null == bundle)
		{
			return;
		}
		bundle.clear();
		bundle.putString("entry", m_strEntry);
		bundle.putInt("PoiListType", nPoiListType);
		bundle.putInt("type", type);
	}

	@Override
	public void onDestroy()
	{
		// Cancels the suggestion search so its results do not arrive after the screen is gone.
		SearchManager.getInstance().cancelCitySearch();
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		// Rebuilds the history rows, newest-stored-last-first, when history exists. LISTTYPE and
		// the adapter attached to the list are left unchanged.
		if (m_HisAdapter != null && newstrings != null && newstrings.size() > 0) {
			m_HisAdapter.clear();
			for (int i = newstrings.size() - 1; i >= 0; i--) {
				m_HisAdapter.addItem(new IconTextItem(getResources().getDrawable(
                        R.drawable.item_searchkey), newstrings.get(i), false,
                        Color.rgb(0x68, 0x70, 0x78)));
			}
			m_HisAdapter.addItem(new IconTextItem(getResources().getDrawable(
                    R.drawable.ui_route_history_delete), true, "清空历史记录",
                    true, Color.rgb(0x68, 0x70, 0x78)));
			m_HisAdapter.notifyDataSetChanged();
		}

		super.onResume();
	}

	/**
	 * Receives the full-search messages. 3841 (re)shows the progress dialog and 3842 removes it.
	 * 3858 adds the keyword to history and opens PoiList with the result list and this screen's
	 * entry data. 3859 reads a dialog id from msg.obj's text, shows that dialog and cancels the
	 * route task.
	 */
	private Handler	mSearchHandler	= new Handler()
	{
		@Override
        public void handleMessage(Message msg) {
            if (RoutePoiSearchNew.this == null || RoutePoiSearchNew.this.isFinishing())
            {
                return;
            }

	        switch (msg.what) {
	        case 3842:// 搜索完成
	        	RoutePoiSearchNew.this.removeDialog(DIALOG_SEARCH_PROGRESS);
	            break;
	        case 3841:// 开始搜索
	        	RoutePoiSearchNew.this.removeDialog(DIALOG_SEARCH_PROGRESS);
	        	RoutePoiSearchNew.this.showDialog(DIALOG_SEARCH_PROGRESS);
	            break;
	        case 3858:// 搜索结果列表
	        	if (!TextUtils.isEmpty(AppState.keyword))
	        	{
	        		m_App.addSearchHistory(AppState.keyword);
	        	}
	        	Intent i = new Intent(RoutePoiSearchNew.this, PoiList.class);
	            i.putExtra("entry", m_strEntry);
	            i.putExtra("PoiListType", nPoiListType);
	            i.putExtra("type", type);
                i.putExtra("pois", (ArrayList<?>) msg.obj);
	        	RoutePoiSearchNew.this.startActivityForResult(i, 0);
	            break;
	        case 3859:// 搜索失败,显示对应对话框
	        	if (!RoutePoiSearchNew.this.isFinishing())
	        	{
	        		RoutePoiSearchNew.this.removeDialog(Integer.parseInt(msg.obj.toString()));
	        		RoutePoiSearchNew.this.showDialog(Integer.parseInt(msg.obj.toString()));
	        	}
	        	if (NaviManager.getInstance().getRouteTask() != null) {
	        		NaviManager.getInstance().getRouteTask().cancel();
	        	}
	            break;
	        }
	        super.handleMessage(msg);
		}

	};

	/**
	 * Latest suggestion results. Item clicks index into this list while LISTTYPE is SEARCH_PRE.
	 */
	private  ArrayList<PoiBase> list = null;
	private Handler mSearch_Handler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			if(RoutePoiSearchNew.this==null||RoutePoiSearchNew.this.isFinishing()){
				return;
			}
			switch (msg.what) {
		case 3858:// 联想搜索结果
			// Suggestions that arrive after the input was cleared are dropped. A non-empty list
			// removes the header and replaces the history adapter; an empty list hides the list
			// view.
			if (!b_StopSearchPre)
			{
				list = (ArrayList<PoiBase>)msg.obj;
				m_searchAdapter.clear();
				m_searchAdapter.notifyDataSetChanged();
				if(list!=null&&list.size()>0) {
					for (int i = 0; i < list.size(); ++i) {
						m_searchAdapter.addItem(new PoiListItem(null, list.get(i), false, -1, -1));
					}
					m_lvPoiList.removeHeaderView(headView);
					m_lvPoiList.setAdapter(m_searchAdapter);
					m_searchAdapter.notifyDataSetChanged();
					m_lvPoiList.postInvalidate();
					m_lvPoiList.setVisibility(View.VISIBLE);
				}else {
					m_lvPoiList.setVisibility(View.GONE);
				}
			}
			break;
		// History row click with the adapter index in msg.obj. Because rows are shown in reverse,
		// the stored entry is at size - index - 1. Example: with 3 entries, index 0 reads entry 2.
		// The size check rejects the index of the trailing clear row.
		case 100/** 历史,数据单击 **/:
			if (m_etSearchInput != null && msg.obj != null && msg.obj instanceof Integer) {
				int indext=(Integer) msg.obj;
				if (newstrings != null && newstrings.size() > indext) {
					int j=newstrings.size()-indext-1;
					if (!TextUtils.isEmpty(newstrings.get(j))) {
						m_etSearchInput.setText(newstrings.get(j).toString());
						m_etSearchInput.setSelection(m_etSearchInput.getText()
								.length());
						getSearch();
					}
				}
				ZoneKey key=	new ZoneKey(4,3) ;
				JSONObject jOb=new JSONObject() ;
				try {
					jOb.put("value", 1);
					key.setLabel(jOb.toString());
				} catch (JSONException e) {
				}
				ReportExecutor.getInstance().submit(key);

		}
			break;
		// Same index mapping as message 100, but the keyword is only placed in the box. The text
		// watcher then starts a suggestion search; no full search is run.
		case 101/** 历史,仅填入关键字 **/:
			if (m_etSearchInput != null && msg.obj != null && msg.obj instanceof Integer) {
				int indext=(Integer)msg.obj;
				if (newstrings != null && newstrings.size() > indext) {
					int i=newstrings.size()-indext-1;
					if (!TextUtils.isEmpty(newstrings.get(i))) {
						m_etSearchInput.setText(newstrings.get(i)
								.toString());
						m_etSearchInput.setSelection(m_etSearchInput.getText()
								.length());
					}
				}

				ZoneKey key=	new ZoneKey(4,3) ;
				JSONObject jOb=new JSONObject() ;
				try {
					jOb.put("value", 0);
					key.setLabel(jOb.toString());
				} catch (JSONException e) {
				}
				ReportExecutor.getInstance().submit(key);

		}

			break;
		// Clears the stored history, empties the adapter and switches to SEARCH_PRE, so later
		// clicks go to the suggestion path.
		case 102 /** 历史,尾部列表单击 **/:
			((EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext()).clearAllSearchHistory();
			m_lvPoiList.setVisibility(View.VISIBLE);

			m_HisAdapter.clear();
			m_HisAdapter.notifyDataSetChanged();
			LISTTYPE = SEARCH_PRE;
			m_lvPoiList.postInvalidate();
			break;

		    default:
		    	break;
		}
		}
	};

	/**
	 * Returns whether a message was consumed. Update messages are tried first, then progress
	 * messages, then the city and failure codes below.
	 */
	class NewHandler extends ActivityHandler
	{
		public NewHandler(Activity act)
		{
			this.m_oAct = act;
		}

		@Override
		public boolean handleMsg(Message msg)
		{
			boolean bHandled = false;
			if (m_oAct == null || m_oAct.isFinishing())
			{
				return bHandled;
			}
			if (UpdateController.handleUpdateMessage(msg, m_oAct, RoutePoiSearchNew.this.m_oHandler))
	        {
				bHandled = true;
			}
			else if (UpdateController.handleProgressMessage(msg, m_oAct))
	        {
				bHandled = true;
			}
			else
			{
				switch (msg.what)
				{
					case 2305:
					{
						// 取出选择列表
						RegionNode ci = (RegionNode) msg.obj;
						// Stores the chosen region in slot 3 and calls setCity, which reads that
						// slot to update the city code, label and hint.
						RoutePoiSearchNew.this.m_App.setCity(ci, 3);
						RoutePoiSearchNew.this.setCity();
						bHandled = true;
						break;
					}
					case 2306:
					{
						// Only the label and hint are changed here. The map controller's
						// nationwide flag is set the next time setCity runs.
						RoutePoiSearchNew.this.tv_cityname.setText("全国");
						RoutePoiSearchNew.this.m_etSearchInput.setHint("在 全国 搜索");
						bHandled = true;
						break;
					}
					case 3859:
					{
						// A String payload is shown as message text. Any other payload is treated
						// as a dialog id, and the route task is cancelled in both cases.
						if (msg.obj instanceof java.lang.String)
						{
							CommonDialogs.createMessageDialog(
									(Context) this.m_oAct, msg.obj.toString()).show();
						}
						else
						{
							m_oAct.removeDialog(Integer.parseInt(msg.obj.toString()));
							m_oAct.showDialog(Integer.parseInt(msg.obj.toString()));
						}
						if (NaviManager.getInstance().getRouteTask() != null) {
							NaviManager.getInstance().getRouteTask().cancel();
						}
						bHandled = true;
						break;
					}
				}
			}
			return bHandled;
		}
	}

}
