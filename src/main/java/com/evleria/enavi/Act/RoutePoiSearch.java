/*
 * Lets the user search for a place by keyword, in a chosen city or nationwide, and returns the
 * picked place to the calling screen. Typing in the input field starts SearchManager city
 * searches, whose results arrive on mSearch_Handler as a suggestion list. Clearing the field swaps
 * the same ListView back to search history; LISTTYPE records which list is current, and
 * b_StopSearchPre decides whether late suggestions are dropped. Submitting a search starts a
 * NaviManager route task that reports to mSearchHandler, which shows the progress dialog and opens
 * PoiList; result codes 259 or 286 from there, or a tapped suggestion, go back to the caller
 * through setResult before the activity finishes. NewHandler handles city changes and update
 * messages, and setCity must run after init because it writes to widgets that init looks up.
 */
package com.evleria.enavi.Act;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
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

import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.base.ActivityHandler;
import com.evleria.NaviManager;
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

import unnamed.ZoneKey;
import unnamed.ReportExecutor;
import unnamed.AppState;
import unnamed.CommonDialogs;
import unnamed.SearchManager;
import unnamed.VoiceRecognitionDialog;
import unnamed.RecognitionCallback;
import unnamed.QueryTextUtils;
import unnamed.TtsVoiceManager;
import unnamed.UpdateDialogs;
import unnamed.UpdateController;

public class RoutePoiSearch extends BaseActivity{

    /** 空窗口 */
    private static final int DIALOG_EMPTY = 0;
    /**
     * Id of the loading dialog built in onCreateDialog; mSearchHandler removes and shows it as
     * route-search progress messages arrive.
     */
    private static final int DIALOG_SEARCH_PROGRESS = 11;
    
    
    /**
     * The history adapter and the suggestion adapter share this view; LISTTYPE says which one is
     * attached.
     */
    private ListView m_lvPoiList;
    private EditText m_etSearchInput;
    private ImageButton m_BtnSearch;
	private ImageView m_BtnVoiceSearch; //语音搜索
    private TextView tv_cityname;
    /**
     * Set when the input is emptied, so suggestion results that arrive later on mSearch_Handler
     * are ignored; cleared again before each new city search.
     */
    private boolean b_StopSearchPre = false;
    private ImageTextAdapter m_HisAdapter = null;

    private final int SEARCH_HIS = 0; 
    private final int SEARCH_PRE = 1;
    /**
     * SEARCH_PRE makes item clicks select a PoiBase from list; SEARCH_HIS leaves history rows to
     * the messages their adapter sends to mSearch_Handler.
     */
    private int LISTTYPE = SEARCH_HIS;
    private String mLastInputKey;
    /**
     * Normalized key of the last city search started from the TextWatcher; an edit that normalizes
     * to the same key starts no new search, and null lets the next key search.
     */
    private String mLastSearchKey;
    private RelativeLayout m_rlSearchInput;
    private SearchResultAdapter m_searchAdapter;
    /**
     * Name of the calling screen; item clicks check it for substrings to choose result code 286 or
     * 259, and PoiList receives it as well.
     */
    private String m_strEntry = "";
	/**
	 * Kept in the order getSearchHistory returns; the list shows it reversed, so row p maps to
	 * index size - 1 - p.
	 */
	private List<String> newstrings;  // 搜索历史记录数据项
    private int nPoiListType = 0;
    private int type = 0;
    /**
     * Input longer than this is cut to this many characters and a toast is shown.
     */
    private int INPUT_MAX_LENGTH = 20;
    private Toast toast = null;
    int pageID = -1;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ui_around_poi_search);
        
        // init runs first because setCity writes the label and hint on views looked up there;
        // setCity then replaces the city code that initSearch set from the first city choice.
        init();
        // 设置城市;
        setCity();
        Bundle bundle = null;      
        // When returning with "back", the arguments come from the bundle that saveData filled, so
        // the same three keys are read either way.
        if(this.getIntent().getBooleanExtra("back", false))
        { 
        	bundle = mEntity.getBundle();
            
        }
        else
        { 
           bundle =  getIntent().getExtras();   
        }        
       
        if(bundle != null)
        {       
            if(bundle.containsKey("entry"))
            {
                m_strEntry = bundle.getString("entry");
            } 
            
            if(bundle.containsKey("PoiListType"))
            {
                nPoiListType = bundle.getInt("PoiListType");
            }  
            
            if(bundle.containsKey("type"))
            {
                type = bundle.getInt("type");
            } 
        }
        // m_oHandler is built after init and setCity. onCreateDialog passes it to UpdateDialogs,
        // and NewHandler hands it to UpdateController.
        m_oHandler = new NewHandler(this);
        // One toast instance, reused by showMyToast for every over-length warning.
        toast = CustomToast.makeToastFromResource(this, R.string.ui_enavi_hint, Toast.LENGTH_SHORT);
    }

	/**
	 * 设置城市名称
	 * @param str 城市名
	 */
	public void ResetCity(String str)
	{
		// A null name leaves the current label unchanged.
		if (str!=null)tv_cityname.setText(str);
	}

	/**
	 * 初始化各控件
	 */
    private void init(){
        tv_cityname = (TextView)findViewById(R.id.btn_city);
        tv_cityname.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Dialog 86 matches no case in this class's onCreateDialog, so it is created by
                // super.onCreateDialog.
                showDialog(86);
            }
            
        });
        initSearch();
    }

    
    /**
     * 处理搜索
     */
    private void initSearch(){
        getResources().getDisplayMetrics();
        m_lvPoiList = (ListView)findViewById(R.id.poilist_around);
        PaddingFixer.getInstance().fixListViewPadding(m_lvPoiList);

        m_searchAdapter = new SearchResultAdapter(this);

        m_etSearchInput = (EditText)findViewById(R.id.searchInput);
        //设置提示文本的颜色
        m_etSearchInput.setHintTextColor(Color.argb(0x82, 0x80, 0x80, 0x80));
        
        String str = "";
        // Nationwide mode shows 全国 and keeps the current city code; otherwise the first city
        // choice sets the code.
        if ( NaviManager.getInstance().getMapController().isNationwide() )
        {
            str = "全国";
        }
        else
        {
            RegionNode nCity = null;
            try{
                // If the first city choice is null, or reading it throws, for example on an empty
                // list, the built-in default RegionNode is used.
                nCity = ((RegionNode)m_App.getCityChoices().get(0))!=null ?
                    (RegionNode)m_App.getCityChoices().get(0) : new RegionNode((byte) 0, "京", "北京市", "13824", 110000,
                            new int[] {419031529, 143659566}, (short) 0, (byte) 1, (byte) 1, (byte) 0);
            }catch(Exception e){
                nCity =  new RegionNode((byte) 0, "京", "北京市", "13824", 110000,
                        new int[] {419031529, 143659566}, (short) 0, (byte) 1, (byte) 1, (byte) 0);
            }
            NaviManager.getInstance().getMapController().setCityCode(nCity.AC);
            str = nCity.name;
        }
   
        //默认城市名太长的话用省略号略去
        String strInitShowCityName = str;
        // Example: a 10-character name becomes its first 7 characters plus "…", 8 characters in
        // total.
        if(strInitShowCityName.length()>8){
            strInitShowCityName = strInitShowCityName.substring(0,7)+"…";
        }
      
        String strHint="关键字搜索";
        SpannableString sp=new SpannableString(strHint);
        // Italic at 15 dip over the whole hint; setCity, which runs after init, replaces this hint
        // with a plain one naming the city.
        sp.setSpan(new StyleSpan(Typeface.ITALIC), 0, "关键字搜索".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new AbsoluteSizeSpan(15,true), 0, "关键字搜索".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        m_etSearchInput.setHint(sp);
        if ( AppState.keyword != null )
        {
            m_etSearchInput.setText( AppState.keyword );
        }
        // 设置输入文本颜色 
        final int color = getResources().getColor(R.color.defaulttextcolor);
        m_etSearchInput.setTextColor(color);
        m_etSearchInput.setPadding(0, 0, 0, 0);

        m_BtnSearch = (ImageButton)findViewById(R.id.btnSearch);
        //设置显示模式
        
        m_etSearchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The TextWatcher is attached further down, so setting and clearing the text here triggers
        // neither a search nor a history reload.
        m_etSearchInput.setText("");
        m_etSearchInput.setSelection(m_etSearchInput.getText().length());
        LISTTYPE = SEARCH_HIS;
        // The adapter is given mSearch_Handler, whose cases 100, 101 and 102 act on history rows.
        m_HisAdapter = new ImageTextAdapter(this,mSearch_Handler);
        EnaviAplication nApp = (EnaviAplication)this.getApplicationContext();
        newstrings = nApp.getSearchHistory();
        
        if (newstrings != null && newstrings.size()>0){
            // Newest entry first: history [a, b, c] is shown as c, b, a, followed by the 清空历史记录
            // row.
            for(int s=newstrings.size()-1;s>=0;s-- ){
                m_HisAdapter.addItem(new IconTextItem(getResources().getDrawable(R.drawable.item_searchkey),newstrings.get(s), false,Color.rgb(0x68, 0x70, 0x78)));
            }
            m_HisAdapter.addItem(new IconTextItem(getResources().getDrawable(R.drawable.ui_route_history_delete), true,"清空历史记录", true, Color.rgb(0x68, 0x70, 0x78)));
            m_lvPoiList.setAdapter(m_HisAdapter);
            m_HisAdapter.notifyDataSetChanged();
            m_lvPoiList.setVisibility(View.VISIBLE);
            LISTTYPE = SEARCH_HIS;
        }else{
            // With no history the list is hidden and suggestion mode is set, so the first typed
            // key fills the list.
            m_lvPoiList.setVisibility(View.GONE);
            LISTTYPE = SEARCH_PRE;
        }
        // add voice recognition interface
        m_rlSearchInput=(RelativeLayout)findViewById(R.id.InputLayout);
        m_rlSearchInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap anywhere in the input row is forwarded to the EditText.
				m_etSearchInput.performClick();  //获得焦点
			}
		});
        m_BtnVoiceSearch = (ImageView)findViewById(R.id.Img_sound);
        //语音搜索
        m_BtnVoiceSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Each tap on the voice button submits a report key before the recognition dialog
            	// opens.
            	ZoneKey key = new ZoneKey(4,1);
				ReportExecutor.getInstance().submit(key);
				VoiceRecognitionDialog.showVoiceDialog(RoutePoiSearch.this,new RecognitionCallback() {
					@Override
					public void doAfter() {
						// The recognized text goes into the field and so triggers the
						// TextWatcher's city search; DATA_BACK is reset so a later dialog does not
						// reuse it.
						m_etSearchInput.setText(RecognitionCallback.DATA_BACK);
						m_etSearchInput.setSelection(RecognitionCallback.DATA_BACK.length());
						RecognitionCallback.DATA_BACK = "";
					}
				}).show();
            }
        });
        
        m_etSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) { }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	if (!TextUtils.isEmpty(s)) {
            		//限制搜索长度
            		if (s.length() > INPUT_MAX_LENGTH) {
						showMyToast();
						m_etSearchInput.setText(s.subSequence(0, INPUT_MAX_LENGTH));
						m_etSearchInput.setSelection(m_etSearchInput.getText().length());
            		}
            		//判断是否重复
            		CharSequence key = QueryTextUtils.normalizeText(s);
            		// Text that normalizes to nothing starts no search and leaves the current list
            		// as it is.
            		if (TextUtils.isEmpty(key)) {
						return;
					}
            		mLastInputKey = s.toString();
            		// Example: if the last search used key K and an edit still normalizes to K, no
            		// new request is made.
            		if (!TextUtils.isEmpty(mLastSearchKey)
							&& mLastSearchKey.equals(key.toString())) {
						return;
					}
                    // Old suggestions are cleared and the list is hidden until mSearch_Handler
                    // receives new results as message 3858.
                    if (m_searchAdapter != null) {
                    	m_searchAdapter.clear();
                    	m_searchAdapter.notifyDataSetChanged();
					}
                    m_lvPoiList.postInvalidate();   
                    m_lvPoiList.setVisibility(View.GONE);
                    NaviManager.getInstance().getMapController().setSearchActive( false );
                    // Turns result handling back on after an earlier empty input turned it off.
                    b_StopSearchPre = false;
                    LISTTYPE = SEARCH_PRE;
                    SearchManager.getInstance().startCitySearch(mSearch_Handler, key.toString());
                    mLastSearchKey = key.toString();
                }
            	else {
					// Stops pending suggestion results from refilling the list, and lets the same
					// key search again once it is retyped.
					b_StopSearchPre = true;
					mLastSearchKey = null;
                    if (m_searchAdapter != null) {
                    	m_searchAdapter.clear();
                    	m_searchAdapter.notifyDataSetChanged();
                    	m_searchAdapter.notifyDataSetInvalidated();
					}
                    
                    m_HisAdapter.clear();
                    m_HisAdapter.notifyDataSetChanged();
                    // History is reread because item selections and finished searches add entries
                    // to it after the list was first built.
                    EnaviAplication m_App = (EnaviAplication)RoutePoiSearch.this.getApplicationContext();
                    newstrings = m_App.getSearchHistory();
                    if (newstrings != null && newstrings.size()>0){
                        for(int i=newstrings.size()-1;i>=0;i-- ){
                            m_HisAdapter.addItem(new IconTextItem(getResources().getDrawable(R.drawable.item_searchkey),newstrings.get(i), false, Color.rgb(0x68, 0x70, 0x78)));
                        }
                        m_HisAdapter.addItem(new IconTextItem(getResources().getDrawable(R.drawable.ui_route_history_delete), true,"清空历史记录", true, Color.rgb(0x68, 0x70, 0x78)));
                        m_lvPoiList.setAdapter(m_HisAdapter);
                        m_HisAdapter.notifyDataSetChanged();
                        m_lvPoiList.postInvalidate();
                        m_lvPoiList.setVisibility(View.VISIBLE);
                        LISTTYPE = SEARCH_HIS;
                    }else{
                        m_lvPoiList.setVisibility(View.GONE);
                        LISTTYPE = SEARCH_PRE;
                    }
					return;
                }
            }

			private void showMyToast() {
				toast.setText(R.string.ui_enavi_hint);
				toast.show();
			}
        });
        
        // The keyboard's search action runs the same full search as the search button.
        m_etSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {

                    getSearch();
                    return true;
                }
                return false;
            }           
        }); 
        
        m_lvPoiList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {

                // Only suggestion rows are handled here; position indexes list directly because
                // mSearch_Handler adds the items in list order.
                if(LISTTYPE==SEARCH_PRE&&list!=null){
                    PoiBase poi = (PoiBase)list.get(position);
                    ZoneKey key = new ZoneKey(4,4);
                    JSONObject json = new JSONObject();
                    try {
                        // The report label carries the typed text, the tapped position and the
                        // city code as JSON; on a JSONException the label is left unset and the
                        // key is still submitted.
                        json.put("key", m_etSearchInput.getText().toString());
                        json.put("index", position);
                        json.put("citycode", NaviManager.getInstance().getMapController().getCityCode());
                        key.setLabel(json.toString());
                    } catch (JSONException e) {
                    }
                    
                    ReportExecutor.getInstance().submit(key);
	
                    // Setting the text also triggers the TextWatcher before the activity finishes.
                    m_etSearchInput.setText(poi.name);
                    m_etSearchInput.setSelection(m_etSearchInput.getText().length());
                    // The picked place is stored both as a POI record and as a history keyword.
                    m_App.addPoiRecord(poi, false);
                    EnaviAplication nApp = (EnaviAplication)RoutePoiSearch.this.getApplicationContext();
                    nApp.addSearchHistory(poi.name);
                    Intent intent = new Intent();
                    Bundle b = new Bundle();
                    b.putSerializable("poi", poi);
                    b.putBoolean("isMyPos", false);
                    intent.putExtras(b);
                    // A caller whose entry contains NaviSearch, RouteActivity or
                    // DestinationActivity gets 286; any other entry, including an empty one, gets
                    // 259.
                    if (m_strEntry != null && m_strEntry.contains("NaviSearch")) {
                        setResult(286, intent);
					} else if (m_strEntry != null
							&& m_strEntry.contains("RouteActivity")) {
						setResult(286, intent);
					} else if(m_strEntry!=null&&m_strEntry.contains("DestinationActivity")){
                        setResult(286, intent);
                    }
					else {
                        setResult(259, intent);
					}
                    finish();
                }
            }
            
        });
        m_BtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report is submitted after getSearch, with the text as it stands then and the
                // current city code.
                getSearch();
        		ZoneKey key = new ZoneKey(4,2);
                JSONObject json = new JSONObject();
                try {
                    json.put("key", m_etSearchInput.getText().toString());
                    json.put("citycode", NaviManager.getInstance().getMapController().getCityCode());
                    key.setLabel(json.toString());
                } catch (JSONException e) {
                }
    			ReportExecutor.getInstance().submit(key);

            }
        });
        
        LinearLayout bg_Layout=(LinearLayout)findViewById(R.id.bg_ll);
        bg_Layout.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
                case MotionEvent.ACTION_MOVE:
                    
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                default:
                    break;
                }
                // Returning false leaves every touch unconsumed.
                return false;
            }
        });
    }
    
    /**
     * Receives progress and results from the route task started in getSearch and searchPoi.
     */
    private Handler mSearchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	 if (RoutePoiSearch.this == null || RoutePoiSearch.this.isFinishing()) {
				return;
			} 
            switch(msg.what) {
                case 3841:
                    // Removing the dialog first makes onCreateDialog build a new loading dialog
                    // instead of reusing the cached one.
                    RoutePoiSearch.this.removeDialog(DIALOG_SEARCH_PROGRESS);
                    RoutePoiSearch.this.showDialog(DIALOG_SEARCH_PROGRESS);
                    break;
                    
                case 3842:
                    RoutePoiSearch.this.removeDialog(DIALOG_SEARCH_PROGRESS);
                    break;
                    
                case 3858:
                    // The keyword is saved to history only when a result list arrives; PoiList
                    // then opens with request code 0 and the same caller details, and its result
                    // comes back through onActivityResult.
                    if(!TextUtils.isEmpty(AppState.keyword)){
                        RoutePoiSearch.this.m_App.addSearchHistory(AppState.keyword);
                        
                    } 
                    Intent i = new Intent(RoutePoiSearch.this, PoiList.class);
                    i.putExtra("entry", m_strEntry);
                    i.putExtra("PoiListType", nPoiListType);
                    i.putExtra("type", type);
                    i.putExtra("pois", (ArrayList<PoiBase>)msg.obj);
                    
                    RoutePoiSearch.this.startActivityForResult(i,0);
                    break;
                    
                case 3859:
                    if(!RoutePoiSearch.this.isFinishing()) {
                        // msg.obj carries a dialog id as text, and Integer.parseInt throws if it
                        // holds anything else; any pending route task is cancelled afterwards.
                        RoutePoiSearch.this.removeDialog(Integer.parseInt(msg.obj.toString()));
                        RoutePoiSearch.this.showDialog(Integer.parseInt(msg.obj.toString()));
                    }
                    
                    if(NaviManager.getInstance().getRouteTask() != null) {
                        NaviManager.getInstance().getRouteTask().cancel();
                    }
                    
                    break;
            }
            super.handleMessage(msg);
        }
    };
    
    private void getSearch(){
        // The suggestion search is cancelled before the full search begins.
        SearchManager.getInstance().cancelCitySearch();
        AppState.keyword = m_etSearchInput.getText().toString();
        // Blank or whitespace-only input shows dialog 84, and input that normalizes to empty shows
        // dialog 120; both ids go to super.onCreateDialog.
        if(AppState.keyword == null || AppState.keyword.trim().equals("")) {
            showDialog(84);
        }
        else {
            AppState.keyword = QueryTextUtils.normalizeText(AppState.keyword).toString();
            if (TextUtils.isEmpty(AppState.keyword)) {
				showDialog(120);
			}
            else {
            	// AppState keeps the normalized keyword, and message 3858 later stores that form
            	// in history.
            	NaviManager.getInstance().getMapController().setSearchActive( true );
            	NaviManager.getInstance().startRouteTask(mSearchHandler,
            			this,
            			AppState.keyword,
            			NaviManager.getInstance().getMapController().getCityCode());
			}
        }
    }
    
    /**
     * Public entry that searches a given key; here it handles a single voice result. Unlike
     * getSearch, it writes the key into the input field and starts the route task without
     * cancelling the suggestion search or setting the map controller's search flag.
     */
    public void searchPoi(String key) {
        if(key == null || key.trim().equals("")) {
            showDialog(84);
            
        }else {
            key = QueryTextUtils.normalizeText(key).toString();
            if (TextUtils.isEmpty(key)) {
				showDialog(120);
			}
            else {
            	if (m_etSearchInput!=null) {
            		// setText also triggers the TextWatcher's suggestion search for the same key.
            		m_etSearchInput.setText(key);
					m_etSearchInput.setSelection(m_etSearchInput.getText().length());
				}
            	
            	AppState.keyword = key;
            	NaviManager.getInstance().startRouteTask(mSearchHandler,
            			this,
            			key,
            			NaviManager.getInstance().getMapController().getCityCode());
			}
        }
    }

    
    /**
     * 设定城市到窗口
     */
    public void setCity(){
        // Slot 3 holds the city chosen through message 2305. Unlike initSearch, this read has no
        // try/catch, so getCityChoices() must hold at least four entries.
        RegionNode nCity = (RegionNode)m_App.getCityChoices().get(3);
        // A null slot falls back to a default region, so the code below has a name and an area
        // code to use.
        if (nCity == null) {
            nCity = new RegionNode("北京市", 110000);
        }
        
        NaviManager.getInstance().getMapController().setCityCode(nCity.AC);
        String str = nCity.name;
        // Example: a 7-character name in portrait is longer than 5, so the label shows its first 4
        // characters plus "...".
        int maxlenght = 5;
        //横屏幕最大长度为8
        if(EnaviAplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            maxlenght = 8;
        }
        if(str.length()<=maxlenght){
            tv_cityname.setText(str);
        }else{
            StringBuilder sb = new StringBuilder();
            sb.append(str.substring(0, maxlenght-1)).append("...");
            SpannableString sp=new SpannableString(sb.toString());
            tv_cityname.setText(sp);
        }
        
        // The nationwide flag follows whether the label now reads 全国.
        if ( tv_cityname.getText().equals("全国"))
        {
            NaviManager.getInstance().getMapController().setNationwide( true );
        }
        else
        {
            NaviManager.getInstance().getMapController().setNationwide( false );
            
        }
        
        if ( NaviManager.getInstance().getMapController().isNationwide() )
        {
            str = "全国";
            tv_cityname.setText( str );
            m_etSearchInput.setHint("在 " + str + " 搜索");
        }
        else
        {
            //默认城市名太长的话用省略号略去
            String strInitShowCityName = str;
            // The hint has its own limit: a name over 8 characters keeps its first 7 and gains
            // "…".
            if(!TextUtils.isEmpty(strInitShowCityName) &&
               strInitShowCityName.length()>8){
                strInitShowCityName = strInitShowCityName.substring(0,7)+"…";
            }
            
            m_etSearchInput.setHint("在 " + strInitShowCityName+ " 搜索");
        }           
    }
    
    /**
     * {@inheritDoc}
     * 创建弹出对话框
     * @param id
     * @return the dialog that was created. The Activity will show this dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) 
    {
        // Ids above 32768 go to TtsVoiceManager, and ids from 512 to 32768 go to UpdateDialogs
        // with m_oHandler; when either returns null, the id is removed so nothing is cached for
        // it.
        if (id > 32768)
        {
            Dialog dialog = TtsVoiceManager.createDialog(this, id);
            if (dialog == null)
                removeDialog(id);
            return dialog;
        } else if (id >= 512) {
        	Dialog dialog= UpdateDialogs.createDialog(this, m_oHandler, id);
            if(dialog==null){
                removeDialog(id);
            }
            return dialog;
        }
        Dialog dialog;                                      // 弹出窗口实例
        switch ( id )                                       // 给窗口选择不同的样式
        {
            case DIALOG_SEARCH_PROGRESS:
                
                SingleGearLoadingDialog pb = new SingleGearLoadingDialog(this);
                pb.setTitleText("请等待");
                pb.setMessageText("正在努力为您搜索…");
                pb.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    // 这一个监听方主要用来提供进度条进行屏蔽功能
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Search and menu keys are consumed while the loading dialog is up; other
                        // keys, including back, pass on.
                        switch(keyCode) {
                            case KeyEvent.KEYCODE_SEARCH:
                                return true;
                            case KeyEvent.KEYCODE_MENU:
                                return true;
                        }
                        return false;
                        
                    }
                });
                pb.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the dialog stops the running route task's search, if a task
                        // exists.
                        if(NaviManager.getInstance().getRouteTask() != null) {
                            NaviManager.getInstance().getRouteTask().stopSearch();
                        }
                        
                    }
                });
                dialog = pb;
                break;

                
            case DIALOG_EMPTY:
                dialog = CommonDialogs.createMessageDialog((Context) this, "输入不能为空。");
                break;
                
            case 88:
                dialog = CommonDialogs.createMessageDialog((Context) this,"未搜索到相关地点。");
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
    
    /**
     * {@inheritDoc}
     * 事务的返回接收的结果，进行相应的操作。
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

      // Codes 259 and 286 come back from PoiList and are passed to this activity's caller
      // unchanged before it finishes.
      switch (resultCode) {
        // 搜索poi结果
      case 259:
          setResult(259,data);
          finish();
    	  break;
    	  
      case 286:

          setResult(286,data);
          finish();
          break;
        // 语音识别
        case RESULT_OK:
        	// RESULT_OK with request 4096 is a voice recognition result: exactly one non-blank
        	// phrase is searched directly, and anything else goes to the map controller and is
        	// shown through dialog 109. The return skips super for this case.
        	if ( requestCode == 4096 )
        	{
        		ArrayList<String> list = NaviManager.getInstance().getVoiceRecognition().getVoiceRecognitionResult( requestCode, resultCode, data );
        		if ( list != null && list.size() == 1 && list.get( 0 ) != null && !list.get( 0 ).trim().equals( "" ) )
        		{
        			searchPoi( list.get( 0 ) );
        		} 
        		else
        		{
        			NaviManager.getInstance().getMapController().setVoiceResults( list );
        			removeDialog( 109 );
        			showDialog( 109 );
        		}
        		return;
        	}
        	break;
        default:
          break;
      }
      super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void saveData() {
        // Writes the same three keys that onCreate reads, so a later start with "back" restores
        // the caller details; clear drops any other keys.
        if (mEntity!=null) {
            Bundle mBundle = mEntity.getBundle();
            if (mBundle!=null) {
                mBundle.clear();
                mBundle.putString("entry", m_strEntry);
                mBundle.putInt("PoiListType", nPoiListType);
                mBundle.putInt("type", type);
            }
        }
    }

    
    /**
     * Handles suggestion results from startCitySearch and the messages sent for history rows.
     */
    private Handler mSearch_Handler=new Handler(){
        
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
        	 if (RoutePoiSearch.this == null || RoutePoiSearch.this.isFinishing()) {
                 return;
             }
            switch(msg.what){
                case 3858:
                	if(!b_StopSearchPre){
	                    // list is replaced only while suggestions are allowed; item clicks index
	                    // this last accepted result.
	                    list = (ArrayList<PoiBase>)msg.obj;
	                    m_searchAdapter.clear();
                        m_searchAdapter.notifyDataSetChanged();
                        if (list != null && list.size()>0){
                      	
		                    for(int j=0;j<list.size();j++){
		                        m_searchAdapter.addItem(new PoiListItem(null, list.get(j), false,-1, -1));
		                    }
		                    m_lvPoiList.setAdapter(m_searchAdapter);
		                    m_searchAdapter.notifyDataSetChanged();
		                    m_lvPoiList.postInvalidate();   
		                    m_lvPoiList.setVisibility(View.VISIBLE);
                        }else{
                        	// An empty or null result hides the list, and list still holds that
                        	// result.
                        	m_lvPoiList.setVisibility(View.GONE);
                        }
                	}
                    break;
	            
                case 100://联想关键字
                    if(m_etSearchInput!=null && msg.obj!=null && msg.obj instanceof Integer){
                        int index_size = (Integer)msg.obj;
                        // obj is a row position in the reversed history. Example: for history [a,
                        // b, c], position 0 gives index 2, which is c; the clear row at position 3
                        // fails the size > 3 check.
                        if((newstrings != null && newstrings.size()>index_size))
                        {
                            int index=newstrings.size()-index_size-1;
                            if(!TextUtils.isEmpty(newstrings.get(index))){
                                // Choosing a history row this way fills the field and runs the
                                // full search; message 101 below only fills the field.
                                m_etSearchInput.setText(newstrings.get(index).toString());
                                m_etSearchInput.setSelection(m_etSearchInput.getText().length());
                                // 执行搜索
                                getSearch();
                            }
                        }
                        
                        ZoneKey key = new ZoneKey(4,3);
                    	JSONObject json = new JSONObject();
                    	
                    	try {
                			// Value 1 marks a row that also ran a search; message 101 reports 0.
                			json.put("value", 1);
                			key.setLabel(json.toString());
                		} catch (JSONException e) {
                		}
                     
                    	ReportExecutor.getInstance().submit(key);	
                    }
                    
                    break;
                
                case 101://填入一个关键字
                    
                    if(m_etSearchInput!=null && msg.obj!=null && msg.obj instanceof Integer){
                        int index_size = (Integer)msg.obj;
                        if((newstrings != null && newstrings.size()>index_size))
                        {
                            int index=newstrings.size()-index_size-1;
                            if(!TextUtils.isEmpty(newstrings.get(index))){
                                // Filling the field triggers the TextWatcher, which starts a
                                // suggestion search for the chosen keyword.
                                m_etSearchInput.setText(newstrings.get(index).toString());
                                m_etSearchInput.setSelection(m_etSearchInput.getText().length());
                            }
                        }
                        ZoneKey key = new ZoneKey(4,3);
                    	JSONObject json = new JSONObject();
                    	
                    	try {
                			json.put("value", 0);
                			key.setLabel(json.toString());
                		} catch (JSONException e) {
                		}
                     
                    	ReportExecutor.getInstance().submit(key);
                    }
                    break;   
                case 102://清除所有关键字
                    EnaviAplication nApp = (EnaviAplication)NaviManager.getInstance().getContext().getApplicationContext();
                    // With newstrings set to null, later 100 and 101 messages do nothing until the
                    // history is reread.
                    nApp.clearAllSearchHistory();
                    newstrings = null;
                    if (m_lvPoiList!=null) m_lvPoiList.setVisibility(View.GONE);
                    break;

            }
        }
    };
    
    @Override
    public void onDestroy(){
        // Cancels the suggestion search started from the TextWatcher before the activity is
        // destroyed.
        SearchManager.getInstance().cancelCitySearch();
        super.onDestroy();
    }

    /**
     * Last suggestion results accepted by mSearch_Handler; null until the first ones arrive.
     */
    private ArrayList<PoiBase> list = null;
    /**
     * Stored in m_oHandler. Update messages are tried first, then this class's own cases;
     * returning false marks a message as not handled.
     */
    class NewHandler extends ActivityHandler {
        public NewHandler(Activity act) {
            this.m_oAct = act;
        }
        @Override
        public boolean handleMsg(Message msg) {
            
            if (m_oAct==null||(m_oAct!=null&&m_oAct.isFinishing())) {
                return false;
            }
            
           //在运行时处理VoicePack的消息
            if (UpdateController.handleUpdateMessage(msg, m_oAct, RoutePoiSearch.this.m_oHandler))
            {
                return true;
            }
            else if(UpdateController.handleProgressMessage(msg, m_oAct))
            {
            	return true;
            }
            
            switch(msg.what) {
                case 3859:
                    // A String obj is shown as message text, and anything else is read as a dialog
                    // id; the route task is cancelled in both cases.
                    if(msg.obj instanceof String) {
                        CommonDialogs.createMessageDialog((Context) m_oAct, msg.obj.toString()).show();
                    }
                    else {
                        m_oAct.removeDialog(Integer.parseInt(msg.obj.toString()));
                        m_oAct.showDialog(Integer.parseInt(msg.obj.toString()));
                    }
                    
                    if(NaviManager.getInstance().getRouteTask() != null) {
                        NaviManager.getInstance().getRouteTask().cancel();
                    }
                    return true;
                case 2305:
                    RegionNode cityInfo = (RegionNode)msg.obj;
                    // Stores the chosen city in slot 3, which setCity then reads to refresh the
                    // code, label and hint.
                    RoutePoiSearch.this.m_App.setCity(cityInfo, 3);
                    setCity();
                    return true;

                case 2306:
                	// Only the label and hint change here; the map controller's nationwide flag
                	// and city code are left as they are.
                	tv_cityname.setText("全国");
                    m_etSearchInput.setHint("在 全国 搜索");
                	return true;
            }
            
            return false;
        }
    }
}
