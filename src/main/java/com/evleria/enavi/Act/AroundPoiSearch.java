/*
 * Keyword search screen for points of interest, limited to one chosen region or run nationwide.
 * onCreate reads how it was launched, and initSearch builds the input field, the history list and
 * all listeners; setCity then fixes the region, its label and the hint. Typing sends suggestion
 * queries through SearchManager, and mSearch_Handler shows the results in the same ListView that
 * otherwise shows search history. Pressing search, the IME action, a history row or voice input
 * starts NaviManager.startRouteTask, whose replies NHandler handles: a result list opens PoiList,
 * an error shows a dialog. LISTTYPE and b_StopSearchPre are shared between the text watcher and
 * both handlers and decide what a list tap or a late result may do.
 */
package com.evleria.enavi.Act;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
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
import com.evleria.NaviManager;
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.base.ActivityHandler;
import com.evleria.pubobj.PoiBase;
import com.evleria.pubobj.RegionNode;
import com.evleria.widget.PoiListItem;
import com.evleria.widget.SearchResultAdapter;
import com.evleria.widget.ImageTextAdapter;
import com.evleria.widget.IconTextItem;
import com.evleria.widget.PaddingFixer;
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

/**
 * One ListView serves two modes: LISTTYPE tells whether its rows come from m_HisAdapter (history
 * plus a trailing clear row) or from m_searchAdapter (suggestions backed by list).
 */
public class AroundPoiSearch extends BaseActivity{  
	private EditText m_etSearchInput;	
	private ListView m_lvPoiList;
	private ImageButton m_BtnSearch; 
	private ImageView m_BtnVoiceSearch;
	private SearchResultAdapter m_searchAdapter;
	private TextView tv_cityname = null;
	private RelativeLayout m_rlSearchInput;
	/**
	 * True only when the intent extra TrafficWidget equals TrafficWidgetConActivityByKey; it
	 * selects city choice slot 5 instead of 4, result 268 instead of 264, and the widget extras
	 * for PoiList.
	 */
	private boolean m_bTrafficWidget = false;
	
	/**
	 * Longer input is cut back to this many characters in onTextChanged, with a toast.
	 */
	private int INPUT_MAX_LENGTH = 20;
	/**
	 * Normalized key of the last suggestion query sent; a change that normalizes to the same key
	 * sends no new query.
	 */
	private String mLastSearchKey;
	private String mLastInputKey;
	/**
	 * Set when the field is emptied, so a suggestion result still in flight is dropped instead of
	 * replacing the history list; cleared when a new query starts.
	 */
	private boolean b_StopSearchPre = false;
	 
    private ImageTextAdapter m_HisAdapter = null;
    /**
     * History rows are added from the last entry to the first, so row position p maps back to
     * index size - p - 1.
     */
    private List<String>    newstrings;
   
	private final int SEARCH_HIS = 0; 
    private final int SEARCH_PRE = 1; 
	/**
	 * List item clicks act only in SEARCH_PRE mode; history rows act through mSearch_Handler
	 * instead.
	 */
	private int LISTTYPE = SEARCH_HIS;

	private Toast toast = null;
    /**
     * Latest suggestion result; item click positions index into it.
     */
    private ArrayList<PoiBase> list = null;
    
	public void onCreate(Bundle savedInstanceState) 
    { 
        // The window feature is requested before setContentView, as Android requires, and
        // initSearch runs before setCity because setCity writes the hint into the field that
        // initSearch looks up.
        super.onCreate(savedInstanceState); 
        m_oHandler = new NHandler(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        setContentView(R.layout.ui_around_poi_search);             
        toast = CustomToast.makeToastFromResource(this, R.string.ui_enavi_hint, Toast.LENGTH_SHORT); 
        
        String from = getIntent().getStringExtra("TrafficWidget");
        if(from != null){
        	if(from.equals("TrafficWidgetConActivityByKey")){
        		m_bTrafficWidget = true;
        	}
        }
        
        tv_cityname = (TextView) findViewById(R.id.btn_city);
		tv_cityname.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			           // Id 86 falls in the range that onCreateDialog passes to CommonDialogs.
			           showDialog(86);
			}
			
		});
		
			
        initSearch();
        setCity();
    }  

    
    
    /**
     * Looks up the views, fills the history list and wires every listener; the city code set here
     * from slot 0 is then overwritten by setCity.
     */
    private void initSearch(){
        getResources().getDisplayMetrics();
     
         
		// 初始化
		m_lvPoiList = (ListView) findViewById(R.id.poilist_around);
		
		PaddingFixer.getInstance().fixListViewPadding(m_lvPoiList);
		
		m_searchAdapter = new SearchResultAdapter(this);
    	m_etSearchInput = (EditText) findViewById(R.id.searchInput);
    	m_etSearchInput.setHintTextColor(Color.argb(130, 128, 128, 128));
    	
    	String strCityName;
    	// In nationwide mode no region is read; otherwise slot 0 of the city choices is used, with
    	// a fixed fallback region when it is null or the lookup throws.
    	if(NaviManager.getInstance().getMapController().isNationwide()){
    		strCityName ="全国";
    	}
    	else{
    		RegionNode oCityInfo;
    		try {
    			if(m_App.getCityChoices().get(0) != null){
    				oCityInfo = (RegionNode) m_App.getCityChoices().get(0);
    			} else {
    				int[] areacodes = {419031529,143659566};
    				oCityInfo = new RegionNode((byte) 0, "京", "北京市", "13824", 110000, areacodes, (short) 0, (byte) 1, (byte) 1, (byte) 0);
    			}
			} catch (Exception  e) {
				int[] areacodes = {419031529,143659566};
				oCityInfo = new RegionNode((byte) 0, "京", "北京市", "13824", 110000, areacodes, (short) 0, (byte) 1, (byte) 1, (byte) 0);
				
			}

			NaviManager.getInstance().getMapController().setCityCode(oCityInfo.AC);
    		strCityName = oCityInfo.name;
    	}
    	
		// A name longer than 8 characters keeps its first 7 plus an ellipsis; a 10-character name
		// shows as 8.
		if (strCityName.length() > 8 )
    		strCityName = strCityName.substring(0, 7) +"…";  
		
        // The hint is italic at 15 dip over its whole length; setCity later replaces it with a
        // plain hint naming the region.
        SpannableString ss = new SpannableString("关键字搜索");// 定义hint的值  
        StyleSpan italicSpan = new StyleSpan(Typeface.ITALIC);
        ss.setSpan(italicSpan, 0, "关键字搜索".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(15, true), 0, "关键字搜索".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体大小 true表示单位为dip  
      
        m_etSearchInput.setHint(ss); 
        
        if(AppState.keyword != null)
        	m_etSearchInput.setText(AppState.keyword);
              
        m_etSearchInput.setTextColor(Color.rgb(104, 112, 120));
        m_etSearchInput.setPadding(0, 0, 0, 0);
        
		m_BtnSearch = (ImageButton) findViewById(R.id.btnSearch);
		
        m_etSearchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The field always starts empty, whatever keyword held when the screen opened.
        m_etSearchInput.setText("");
        m_etSearchInput.setSelection(m_etSearchInput.getText().length());
		
   		LISTTYPE = SEARCH_HIS;
        // The adapter is given mSearch_Handler, whose cases 100 to 102 act on history rows by
        // position.
        m_HisAdapter = new ImageTextAdapter(this, mSearch_Handler);
        
        newstrings = ((EnaviAplication)getApplicationContext()).getSearchHistory();
        
        if(newstrings != null && newstrings.size()>0){
        	// With 3 entries, rows 0, 1 and 2 show indices 2, 1 and 0, and row 3 is the clear row.
        	for (int i = newstrings.size()-1; i >= 0 ; i--){
        		 m_HisAdapter.addItem(new IconTextItem(this.getResources().getDrawable(R.drawable.item_searchkey),
            			newstrings.get(i), false, Color.rgb(104, 112, 120)));
        	}
        	m_HisAdapter.addItem(new IconTextItem(this.getResources().getDrawable(R.drawable.ui_route_history_delete),
        			true, "清空历史记录", true, Color.rgb(104, 112, 120)));
        	m_lvPoiList.setAdapter(m_HisAdapter);
        	m_HisAdapter.notifyDataSetChanged();
    		m_lvPoiList.setVisibility(View.VISIBLE);
    		LISTTYPE = SEARCH_HIS;
        }
        else{
        	// With no history the list is hidden and the mode starts as SEARCH_PRE.
        	m_lvPoiList.setVisibility(View.GONE);
   		 	LISTTYPE = SEARCH_PRE;
        }
		m_rlSearchInput = (RelativeLayout) findViewById(R.id.InputLayout);
		//点击输入区域时转给搜索框
		m_rlSearchInput.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				m_etSearchInput.performClick();
			}
			
		});
		m_BtnVoiceSearch = (ImageView) findViewById(R.id.Img_sound);
		m_BtnVoiceSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A ZoneKey event is submitted before the voice dialog opens; the recognized text
				// reaches searchPoi through RecognitionCallback.DATA_BACK.
				ZoneKey zoneKey = new ZoneKey(4, 1);
				ReportExecutor.getInstance().submit(zoneKey);			
				VoiceRecognitionDialog.showVoiceDialog(AroundPoiSearch.this, new RecognitionCallback(){
					@Override
					public void doAfter() {
						searchPoi(RecognitionCallback.DATA_BACK);
					}				 
				}).show();
			}
		});
		m_etSearchInput.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Non-empty text may start a suggestion query; empty text rebuilds the history
				// list.
				if (!TextUtils.isEmpty(s)) {
					if (s.length() > INPUT_MAX_LENGTH) {
						showMyToast();
						// Setting the cut text re-enters this callback with the shorter text.
						m_etSearchInput.setText(s.subSequence(0, INPUT_MAX_LENGTH));
						m_etSearchInput.setSelection(m_etSearchInput.getText()
								.length());
					}
					// 消除特殊字符
					CharSequence searchKey = QueryTextUtils.normalizeText(s);
					if (!TextUtils.isEmpty(searchKey)) {
						mLastInputKey = s.toString();
						// A query is sent only when the normalized key differs from the last one
						// sent; if "ab" and "ab!" normalized to the same key, typing the "!" would
						// send nothing.
						if (TextUtils.isEmpty(mLastSearchKey)
								|| !mLastSearchKey.equals(searchKey.toString())) {
							// The list stays hidden until mSearch_Handler gets the result; the
							// end-pending flag set by getSearch is cleared and late results are
							// accepted again.
							m_lvPoiList.setVisibility(View.GONE);
							NaviManager.getInstance().getMapController().setEndPending(false);
							b_StopSearchPre = false;
							LISTTYPE = SEARCH_PRE;
							SearchManager.getInstance().startCitySearch(mSearch_Handler, searchKey.toString());	
							mLastSearchKey = searchKey.toString();
						}
					}
				} else{
					// 清空时 不发出查询
					b_StopSearchPre = true;
					m_HisAdapter.clear();
		            m_HisAdapter.notifyDataSetChanged();
		            newstrings = ((EnaviAplication)getApplicationContext()).getSearchHistory();
		            
		            if(newstrings != null && newstrings.size()>0){
		            	for (int i = newstrings.size()-1; i >= 0 ; i--){
		            		 m_HisAdapter.addItem(new IconTextItem(getResources().getDrawable(R.drawable.item_searchkey),
		                			newstrings.get(i), false, Color.rgb(104, 112, 120)));
		            	}
		            	m_HisAdapter.addItem(new IconTextItem(getResources().getDrawable(R.drawable.ui_route_history_delete), 
		            			true, "清空历史记录", true, Color.rgb(104, 112, 120)));
		            	m_lvPoiList.setAdapter(m_HisAdapter);
		            	m_HisAdapter.notifyDataSetChanged();
		        		m_lvPoiList.postInvalidate();
		            	m_lvPoiList.setVisibility(View.VISIBLE);
		        		LISTTYPE = SEARCH_HIS;
		            }
		            else{
		            	m_lvPoiList.setVisibility(View.GONE);
		        		LISTTYPE = SEARCH_PRE;
		            }
				}
			}

			private void showMyToast() {
				toast.setText(R.string.ui_enavi_hint);
				toast.show();
			}
		});
		// The IME search key runs the same getSearch as the search button.
		m_etSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					getSearch();
					handled = true;
				}
				return handled;
			}
		});

		m_lvPoiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (LISTTYPE == SEARCH_PRE) {
					// Taps on an empty list or at a position beyond list are ignored.
					if((list==null || list.size()==0) || 
							position>list.size()-1)  {
						return;
					}
					PoiBase p = list.get(position);
					m_etSearchInput.setText(p.name);
					m_etSearchInput.setSelection(m_etSearchInput.getText().length());
					m_App.addPoiRecord(list.get(position), false);
					// The widget entry returns the chosen POI in the intent under "poi" with
					// result 268. Otherwise the POI goes to AppState.companyPoi with result
					// 264.
					if(m_bTrafficWidget){
						Intent intent = new Intent();
						Bundle bundle=new Bundle();   
						bundle.putSerializable("poi", p); 
						intent.putExtras(bundle);
						setResult(268,intent);
						finish();
						return;
					}
					AppState.companyPoi = list.get(position);
					AroundPoiSearch.this.setResult(264);
					finish();
				}
			}
		});
		m_BtnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getSearch runs before the report, so the reported key is the raw field text and
				// citycode is the one in effect then; a JSONException only leaves the label unset,
				// and the event is still submitted.
				getSearch();
				ZoneKey zoneKey = new ZoneKey(4, 2);
				JSONObject valueJson = new JSONObject();
				try {
					valueJson.put("key", m_etSearchInput.getText().toString());
					valueJson.put("citycode",NaviManager.getInstance().getMapController().getCityCode());
					zoneKey.setLabel(valueJson.toString());
				} catch (JSONException e1) {
				}
				ReportExecutor.getInstance().submit(zoneKey);
			}
		});
		LinearLayout bg_ll = (LinearLayout) findViewById(R.id.bg_ll);
		bg_ll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){

				}
				// Returning false leaves the touch unconsumed, so normal handling continues.
				return false;
			}
		});
    }

    
    /**
     * Cancels any pending suggestion query and stores the field text in AppState.keyword, then
     * checks it in two stages: blank text shows dialog 84, text that normalizes to empty shows
     * dialog 120. A valid key starts the route task in the current city, and its replies are
     * handled by NHandler.
     */
    private void getSearch() {
			SearchManager.getInstance().cancelCitySearch();
			AppState.keyword = m_etSearchInput.getText().toString();
			if (AppState.keyword == null || AppState.keyword.trim().equals("")) {
				showDialog(84);
				return;
			} 
			else {// 消除特殊字符
				AppState.keyword = QueryTextUtils.normalizeText(AppState.keyword).toString();
				if (TextUtils.isEmpty(AppState.keyword)) {
					showDialog(120);
					return;
				}
			}
				// The end is marked pending here. Any later text change clears the flag
				// again.
				NaviManager.getInstance().getMapController().setEndPending(true);
				
				NaviManager.getInstance().startRouteTask(m_oHandler, this,
						AppState.keyword, NaviManager.getInstance().getMapController().getCityCode());
	}
	
	/**
	 * Runs the same two checks on text from voice recognition. Writing the normalized text into
	 * the field fires onTextChanged, so a suggestion query can start as well; unlike getSearch it
	 * neither cancels that query nor sets end pending.
	 */
	public void searchPoi(String keyButton) {
		if (keyButton == null
				|| keyButton.trim().equals("")) {
			showDialog(84);
			return;
		} else {
			keyButton = QueryTextUtils.normalizeText(keyButton).toString();
			// 消除特殊字符
			if (TextUtils.isEmpty(keyButton)) {
				showDialog(120);
				return;
			}
		}

		if (m_etSearchInput != null) {
			m_etSearchInput.setText(keyButton);
			m_etSearchInput.setSelection(m_etSearchInput.getText().length());
		}

		AppState.keyword = keyButton;		
		NaviManager.getInstance().startRouteTask(m_oHandler, this,
				AppState.keyword, NaviManager.getInstance().getMapController().getCityCode());
	}

    /**
     * Reads the region from city choice slot 5 for the widget entry or slot 4 otherwise; a null or
     * any exception falls back to a fixed region. It then sets the city code, shows the name
     * shortened for the orientation, and derives nationwide mode from the shown text.
     */
    private void setCity() {
    	RegionNode oCityInfo = null;
    		try {
    			if(m_bTrafficWidget){
    				oCityInfo = (RegionNode) NaviManager.getInstance().getMapActivity().m_App.getCityChoices().get(5);
    			} else {
    				oCityInfo = (RegionNode) NaviManager.getInstance().getMapActivity().m_App.getCityChoices().get(4);
    			}
			} catch (Exception  e) {
				
			}
			if(oCityInfo == null){
				int[] areacodes = {419031529,143659566};
				oCityInfo = new RegionNode((byte) 0, "京", "北京市", "13824", 110000, areacodes, (short) 0, (byte) 1, (byte) 1, (byte) 0);
				
			}
    
			NaviManager.getInstance().getMapController().setCityCode(oCityInfo.AC);
				String strCityName = oCityInfo.name;
				final int size;
			// Landscape allows 8 characters, portrait 5; a longer name keeps size - 1 characters
			// plus "...", so a 7-character name in portrait shows 4 characters and the dots.
			if(EnaviAplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				size = 8;
			}else{
				size = 5;
			}
				
			if (strCityName.length() <= size)
				tv_cityname.setText(strCityName); 
			else{
				StringBuilder builder = new StringBuilder();
				builder.append(strCityName.substring(0, size - 1)).append("...");
				Spannable spannable = new SpannableString(builder.toString());
				tv_cityname.setText(spannable);		
			}
			// Nationwide mode is set only when the shown text is exactly 全国, so a shortened name
			// always clears it.
			if(tv_cityname.getText().equals("全国")){
				NaviManager.getInstance().getMapController().setNationwide(true);
			}
			else{
				NaviManager.getInstance().getMapController().setNationwide(false);
			}
			
    	if(NaviManager.getInstance().getMapController().isNationwide()){
    		tv_cityname.setText("全国");
    		m_etSearchInput.setHint("在 全国 搜索");  
    	}
    	else{
    		CharSequence cs=strCityName;
    		// The hint uses its own limit: names over 8 characters keep 7 plus an ellipsis.
    		if (cs.length() > 8 )
        			cs = strCityName.substring(0, 7) +"…";
            m_etSearchInput.setHint("在 "+cs+" 搜索");
    	}
    } 
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { 
    	switch (resultCode) { 
    	case RESULT_OK: //直接完成
    		if (requestCode == 4096 ) {
    			ArrayList<String> list = NaviManager.getInstance().getVoiceRecognition().getVoiceRecognitionResult(requestCode, resultCode, data);
    			if(list!=null && list.size()==1 && list.get(0) != null && !list.get(0).trim().equals("")){//正确结果
    				searchPoi(list.get(0));
    				break;
    			}else{
    				NaviManager.getInstance().getMapController().setVoiceResults(list);
    				removeDialog(109);
    				showDialog(109);    		
    				break;
    			} 
    		} 
    	default: 
        	super.onActivityResult(requestCode, resultCode, data);
        	break;
    	} 
    } 
    
	/**
	 * Handles the route task's replies; update and progress messages go to UpdateController first,
	 * and false means this class did not handle the message.
	 */
	class NHandler extends ActivityHandler {
		public NHandler(final Activity oActivity) {
			m_oAct = oActivity;
		}

		@Override
		public boolean handleMsg(final Message msg) {
			if (m_oAct == null
					|| (m_oAct != null && m_oAct.isFinishing()))
				return false;
			if (UpdateController.handleUpdateMessage(msg, m_oAct, AroundPoiSearch.this.m_oHandler))
				return true;
			if (UpdateController.handleProgressMessage(msg, m_oAct))
				return true;

			switch (msg.what) {
			// The region is stored in the same slot, 5 or 4, that setCity reads, so setCity then
			// shows it.
			case 2305:
				//UI视图切到用户选择的城市
				if(m_bTrafficWidget){
					AroundPoiSearch.this.m_App.setCity((RegionNode)msg.obj,5);
				} else {
					AroundPoiSearch.this.m_App.setCity((RegionNode)msg.obj,4);
				}
				setCity();

				return true;
				
				
			case 2306:
				// Only the label and hint change here; the nationwide flag is left as it is.
				tv_cityname.setText("全国");
				m_etSearchInput.setHint("在 全国 搜索");  
				return true;

			// A keyword enters history only here, once a result list arrives; PoiList is started
			// with request code 269 for the widget entry or 0 otherwise.
			case 3858:
				if (!TextUtils.isEmpty(AppState.keyword)) {
					AroundPoiSearch.this.m_App.addSearchHistory(AppState.keyword);
				}
				Intent intent = new Intent(AroundPoiSearch.this,PoiList.class);
				Bundle bundle=new Bundle();  
				if(m_bTrafficWidget){
					bundle.putString("entry", "TrafficWidgetConActivityByKey");   
					bundle.putSerializable("pois", (ArrayList<PoiBase>)msg.obj); 
					intent.putExtras(bundle);
					AroundPoiSearch.this.startActivityForResult(intent, 269);
				}else{
					bundle.putString("entry", "AroundPoi");   
					bundle.putInt("PoiListEntry", 2);    
					bundle.putSerializable("pois", (ArrayList<PoiBase>)msg.obj); 
					intent.putExtras(bundle);
					AroundPoiSearch.this.startActivityForResult(intent, 0);
				}
				return true;
			case 3859:
				// A String payload is shown as a message dialog, any other payload is read as a
				// dialog id; either way the running route task is cancelled.
				if (msg.obj instanceof String) {
					Dialog githubDialog = CommonDialogs.createMessageDialog(m_oAct, msg.obj.toString());
					githubDialog.show();
				} else {
					m_oAct.removeDialog(Integer.parseInt(msg.obj.toString()));
					m_oAct.showDialog(Integer.parseInt(msg.obj.toString()));
				}

				if (NaviManager.getInstance().getRouteTask() != null)
					NaviManager.getInstance().getRouteTask().cancel();

				return true;
			default:
				break;
			}

			return false;
		}
	}
	@Override
	protected  android.app.Dialog onCreateDialog(int id) {
		Dialog d;
		// Dialog ids are routed by range: above 32768 to TtsVoiceManager, 512 to 32768 to
		// UpdateDialogs, 80 to 511 to CommonDialogs, and anything lower to the base class. A null
		// result from the first two ranges removes the id.
		if (id > 32768){// TTS对话框
			d = TtsVoiceManager.createDialog(this, id) ;
			if(d == null) {        		
				removeDialog(id);
			}				
		} 
		// 更新对话框
		else if(id>=512){
			d = UpdateDialogs.createDialog(this, m_oHandler, id);
			if(d == null) {        		
				removeDialog(id);
			}
			
		}
		else
			if(id >= 80 ) {
				// Unlike the two ranges above, a null from CommonDialogs is returned without
				// removing the id.
				d = CommonDialogs.createDialogById(this, m_oHandler, id);
				
			}
			else {
				d = super.onCreateDialog(id);
			}
		return d;
	}
	
	/**
	 * Receives suggestion results (3858) and history row actions; cases 100 and 101 both map row p
	 * to index size - p - 1, so with 4 entries row 0 is index 3.
	 */
	private Handler mSearch_Handler =  new Handler() {
		
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

			if(AroundPoiSearch.this== null || AroundPoiSearch.this.isFinishing())
				return;
			switch (msg.what) {
			case 3858:
				if(b_StopSearchPre)
					return;
				// list is replaced even by an empty result, so item clicks check positions against
				// the new size.
				list =  (ArrayList<PoiBase>) msg.obj;
				m_searchAdapter.clear();
				m_searchAdapter.notifyDataSetChanged();
				if (list != null && list.size() > 0) {
					for (int k = 0; k < list.size(); k++) {
						m_searchAdapter.addItem(new PoiListItem(null, list.get(k), false, -1,-1));
			        }
					m_lvPoiList.setAdapter(m_searchAdapter);
					m_searchAdapter.notifyDataSetChanged();
					m_lvPoiList.postInvalidate();
					m_lvPoiList.setVisibility(View.VISIBLE);
					
				} else {
					m_lvPoiList.setVisibility(View.GONE);
				}
				break;
			case 100: // 历史记录条目点击，填入并搜索
			{     
				if(m_etSearchInput!=null){
					if(msg.obj == null || !(msg.obj instanceof Integer))
						return;
			    	int item = (Integer)msg.obj; 
			    	// Positions past the history, such as the trailing clear row, are ignored;
			    	// with 3 entries, row 3 fails this check.
			    	if(newstrings!=null && newstrings.size()>item){
			        	int id = newstrings.size() - item - 1;
			        	if (!TextUtils.isEmpty(newstrings.get(id))) {
			        		// The text change can start a suggestion query, which getSearch then
			        		// cancels before searching.
			        		m_etSearchInput.setText(newstrings.get(id).toString());
			        		m_etSearchInput.setSelection(m_etSearchInput.getText().length());
			        		ZoneKey zoneKey = new ZoneKey(4, 3);
			    			JSONObject valueJson = new JSONObject();
			    			try {
			    				valueJson.put("value", 1);
			    				zoneKey.setLabel(valueJson.toString());
			    			} catch (JSONException e1) {
			    			}
			    			ReportExecutor.getInstance().submit(zoneKey);
			        		getSearch();
			        	}
			    	}
				}
		    	break;
			}
			case 101: // 历史记录条目点击，只填入
			{     
				if(m_etSearchInput!=null){
					if(msg.obj == null || !(msg.obj instanceof Integer))
						return;
			    	int item = (Integer)msg.obj; 
			    	if(newstrings!=null && newstrings.size()>item){
			        	int id = newstrings.size() - item - 1;
			        	if (!TextUtils.isEmpty(newstrings.get(id))) {
			        		// Fills the field without searching, yet the text change still starts
			        		// a suggestion query; the report value is 0 here and 1 in case 100.
			        		m_etSearchInput.setText(newstrings.get(id).toString());
			        		m_etSearchInput.setSelection(m_etSearchInput.getText().length());
			        		ZoneKey zoneKey = new ZoneKey(4, 3);
			    			JSONObject valueJson = new JSONObject();
			    			try {
			    				valueJson.put("value", 0);
			    				zoneKey.setLabel(valueJson.toString());
			    			} catch (JSONException e1) {
			    			}
			    			ReportExecutor.getInstance().submit(zoneKey);
			        	}
			    	}
				}
		    	break;
			}
			case 102: // 清空历史记录
			{       
				((EnaviAplication)NaviManager.getInstance().getContext().getApplicationContext()).clearAllSearchHistory();
				// The history adapter keeps its rows until the field is next emptied and the list
				// is rebuilt.
				newstrings = null;
				if(m_lvPoiList != null)
	    			m_lvPoiList.setVisibility(View.GONE);	 
				break;       	
			}
			default:	
			}
			
		}		
	};
	
	@Override 
	public void onDestroy() { 
		// The pending suggestion query is cancelled before base teardown, so its result is not
		// delivered to this screen.
		SearchManager.getInstance().cancelCitySearch();
		super.onDestroy();
	} 

	@Override
	protected void saveData() {

	}

}
