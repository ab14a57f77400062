/*
 * Provides the map's main keyword search panel: an input field limited to 20 characters on top,
 * with search and setting buttons beside it and collection and recent buttons below. Pressing
 * search runs Search, which checks the text, saves it through OpDB, hides the keyboard, reads the
 * search city code and starts the network POI search with this panel's handler. That handler shows
 * and dismisses the wait dialog, shows error dialogs, and turns result lists into m_pois before
 * switching the panel manager's state. setOnClickListener must be called before the buttons do
 * anything, and SetPos should run after orientation changes; both end by calling ReSet, which
 * rebuilds the hint from the stored city.
 */
package com.evleria.navi.maper.panels;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evleria.R;
import com.evleria.base.AutoTextView;
import com.evleria.navi.MainInfo;
import com.evleria.navi.OpDB;
import com.evleria.navi.Tool;
import com.evleria.navi.obj.PoiBase;

import java.util.ArrayList;

public class MapPanelSearch extends LinearLayout{
	private AutoTextView m_etInput=null;
	private Button m_btSearch=null;
	private Button m_btSetting=null;
	private Button m_btCollection=null;
	private Button m_btRecent=null;
	/**
	 * Raw result list from the last code-130 message that carried an object.
	 */
	private ArrayList<String> list=null;

	/**
	 * Parsed results of the last network search, or null after an empty one; the around-search
	 * panel also sets this to null when its own results arrive.
	 */
	public ArrayList<PoiBase> m_pois=null; 	
	private LinearLayout layout1=null;
	private LinearLayout layout2=null;
	private LinearLayout layout3=null;
	private LinearLayout layout4=null;
	
	private boolean m_bResetHint=false ;//为了还原提示用的。
	/**
	 * Sum of the intrinsic widths of the two bottom-row button drawables, used by SetPos to center
	 * the panel in landscape.
	 */
	private int m_nPanelWidth=0;
	
	/**
	 * Created by each code-103 message and dismissed by code 4; only the most recently created
	 * dialog is referenced.
	 */
	private ProgressDialog progressDialog=null;
	/**
	 * Created during field initialization, so it is bound to the looper of the thread that builds
	 * the panel; Search passes it to the network search, which posts its messages here.
	 */
	private Handler handler=new Handler() {

 		public void handleMessage(Message msg) {

 			  switch (msg.what) {  
              case 103:
            	 // msg.obj must be a Context able to host a dialog, or the cast fails.
            	 progressDialog = new ProgressDialog((Context)msg.obj);
  				 progressDialog.setTitle(R.string.ui_wait);
  				 progressDialog.setMessage("正在搜索数据...");
  				 // Cancelling the wait dialog stops the running network search, if there is one.
  				 progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
  					 public void onCancel(DialogInterface dialog) {
  						 if (MainInfo.GetInstance().GetPOISearchNetT() != null)
  							MainInfo.GetInstance().GetPOISearchNetT().OnStop();
  					 }
  				 });
  				 progressDialog.show(); 
				break;
             case 2:
             	
         	    if(MainInfo.GetInstance().getNaviControler() != null)
         	    {
         	    	//弹出对话框

             		MainInfo.GetInstance().getNaviControler().removeDialog(Integer.parseInt(msg.obj.toString()));
         	   		MainInfo.GetInstance().getNaviControler().showDialog(Integer.parseInt(msg.obj.toString()));
              		if (MainInfo.GetInstance().GetPOISearchNetT() != null) //关闭线程
              			MainInfo.GetInstance().GetPOISearchNetT().OnStop();//停止掉
              		int nDlgID = Integer.parseInt(msg.obj.toString());    	
              		
             		MainInfo.GetInstance().getNaviControler().removeDialog(nDlgID);
         	   		MainInfo.GetInstance().getNaviControler().showDialog(nDlgID);
              		if (nDlgID == 264) {
              			MainInfo.GetInstance().getNaviControler().getMPManager().ReSet();      			
              		
             	}
         	}
 				break;
             case 4:        //关闭等待框
            	 if (progressDialog != null)
            		{
            		   progressDialog.dismiss(); 
            		}
 				break;
               case 130:	//网络搜索POI
            	   if(msg.obj != null)
            	   {
            		    // msg.obj is cast unchecked to a list of strings, which Tool.FormatResult
            		    // turns into PoiBase objects.
            		    list = (ArrayList<String>)msg.obj;
           			    // The state is read before any change so that the result only adds a flag
           			    // to it, keeping the other bits: 0x10 when there are results, 4 when there
           			    // are none.
           			    int nState = MainInfo.GetInstance().getNaviControler().getMPManager().GetState();      			
           			    if (list != null && list.size() > 0) 
           			    {
           			    	Tool t = new Tool();
           			    	m_pois = t.FormatResult(list);	           			    	
           			    	// The bus panel is removed only on the success path, before the state
           			    	// switch and reset.
           			    	MainInfo.GetInstance().getNaviControler().getMPManager().removeBusPanel();
           			     	MainInfo.GetInstance().getNaviControler().getMPManager().exChangeState(nState | 0x10);        
           			    	MainInfo.GetInstance().getNaviControler().getMPManager().ReSet();
           			    }
           			    else
           			    {
           			    	m_pois=null;
           			    	
           			    	MainInfo.GetInstance().getNaviControler().getMPManager().exChangeState(nState | 4);
           			    	Toast.makeText(MainInfo.GetInstance().getNaviControler(), R.string.toast_no_result,500).show();
           			    }
           			    // The search thread is stopped on both paths once a result message has
           			    // been handled.
           			    if (MainInfo.GetInstance().GetPOISearchNetT() != null) //关闭线程
           			    	MainInfo.GetInstance().GetPOISearchNetT().OnStop();//停止掉
            	   }
 				break;

			case 4097:
				MainInfo.GetInstance().getNaviControler().getMPManager().ReSet();
 				break;
              default:  
                 break;  
              } 
 			super.handleMessage(msg);
 		}  
   }; 	
   
	
  	//构造函数
    public MapPanelSearch(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		android.widget.LinearLayout.LayoutParams lp = new LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		setLayoutParams(lp);
	    layout1 = new LinearLayout(context);
		layout1.setOrientation(LinearLayout.HORIZONTAL);
		layout1.setGravity(Gravity.TOP | Gravity.LEFT );
		layout2 = new LinearLayout(context);
		layout2.setOrientation(LinearLayout.HORIZONTAL);
		
		layout3 = new LinearLayout(context);
		layout3.setOrientation(LinearLayout.HORIZONTAL);
		layout3.setGravity(Gravity.LEFT | Gravity.AXIS_PULL_BEFORE);
		layout4 = new LinearLayout(context);
		layout4.setOrientation(LinearLayout.HORIZONTAL);
		
		//edittext    
		m_etInput = new AutoTextView(context, null);		
		m_etInput.setBackgroundResource(R.drawable.ui_panel_search_bg);
		// The input is as wide as its background drawable's intrinsic width.
		m_etInput.setWidth(getResources().getDrawable(R.drawable.ui_panel_search_bg).getIntrinsicWidth());
		m_etInput.setSingleLine(true);
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(20);
		m_etInput.setFilters(filters);

		//button1    
		m_btSearch = new Button(context);
		m_btSearch.setBackgroundResource(R.drawable.ui_panel_search_1);
		
		//button2    
		m_btSetting = new Button(context);
		m_btSetting.setBackgroundResource(R.drawable.ui_panel_search_2);

		//button3    
		m_btCollection = new Button(context);
		m_btCollection.setBackgroundResource(R.drawable.ui_panel_search_3);
		
		//button4    
		m_btRecent = new Button(context);
		m_btRecent.setBackgroundResource(R.drawable.ui_panel_search_4);
    
		// Row one (layout1) holds the input (layout2) and the search and setting buttons
		// (layout3); row two (layout4) holds the collection and recent buttons.
		layout2.addView(m_etInput);
    
		layout3.addView(m_btSearch);
		layout3.addView(m_btSetting);
    
		layout4.addView(m_btCollection);
		layout4.addView(m_btRecent);
						
		layout1.addView(layout2);
		layout1.addView(layout3);		
		addView(layout1);
		
		addView(layout4);
		
		m_nPanelWidth = getResources().getDrawable(R.drawable.ui_panel_search_3).getIntrinsicWidth() + 
		                 getResources().getDrawable(R.drawable.ui_panel_search_4).getIntrinsicWidth();		
		// Sets the first hint from the stored search city.
		ReSet();
			
	}
    
    /**
     * Overloads View.setOnClickListener with an Activity parameter and installs touch listeners,
     * not click listeners; act is later used by Search. Each button switches to its pressed
     * drawable on ACTION_DOWN, then restores it and acts on ACTION_UP. Returning true consumes
     * every event, so normal click handling never runs.
     */
    public void setOnClickListener(final Activity act){
    	m_btCollection.setOnTouchListener(new OnTouchListener(){

    		@Override	
    		public boolean onTouch(View v, MotionEvent event) {		 

    			switch (event.getAction()) { 
    			case MotionEvent.ACTION_DOWN: 
    				m_btCollection.setBackgroundResource(R.drawable.ui_panel_search_3_p);    			
    				break;      
    			case MotionEvent.ACTION_UP:
    				m_btCollection.setBackgroundResource(R.drawable.ui_panel_search_3);    				
    				MainInfo.GetInstance().getNaviControler().showDialog(DialogManager.DIALOG_MY_COLLECTION_BROWSE);					
    				break;    		  
    			}				
    			return true;    		
    		}
    	});
    	
    	m_btRecent.setOnTouchListener(new OnTouchListener(){

    		@Override	
    		public boolean onTouch(View v, MotionEvent event) {		 

    			switch (event.getAction()) { 
    			case MotionEvent.ACTION_DOWN: 
    				m_btRecent.setBackgroundResource(R.drawable.ui_panel_search_4_p);    			
    				break;      
    			case MotionEvent.ACTION_UP:
    				m_btRecent.setBackgroundResource(R.drawable.ui_panel_search_4);    				
    				MainInfo.GetInstance().getNaviControler().showDialog(DialogManager.DIALOG_RECENT_RECORD);					
    				break;    		  
    			}				
    			return true;    		
    		}
    	});  

    	
    	m_btSetting.setOnTouchListener(new OnTouchListener(){

    		@Override	
    		public boolean onTouch(View v, MotionEvent event) {		 

    			switch (event.getAction()) { 
    			case MotionEvent.ACTION_DOWN: 
    				m_btSetting.setBackgroundResource(R.drawable.ui_panel_search_2_p);    			
    				break;      
    			case MotionEvent.ACTION_UP:
    				m_btSetting.setBackgroundResource(R.drawable.ui_panel_search_2);    				
					// Sets the shared DialogManager.strBussiness to "search", the same key that
					// ReSet and Search pass to OpDB.getCity.
					DialogManager.strBussiness= "search";
    				MainInfo.GetInstance().getNaviControler().showDialog(DialogManager.DIALOG_PROV_CHOICE);					
    				break;    		  
    			}				
    			return true;    		
    		}
    	});
    	
    	m_btSearch.setOnTouchListener(new OnTouchListener(){

    		@Override	
    		public boolean onTouch(View v, MotionEvent event) {		 

    			switch (event.getAction()) { 
    			case MotionEvent.ACTION_DOWN: 
    				m_btSearch.setBackgroundResource(R.drawable.ui_panel_search_1_p);
    				break;      
    			case MotionEvent.ACTION_UP:
    				m_btSearch.setBackgroundResource(R.drawable.ui_panel_search_1);
    				Search(act);
    				break;    		  
    			}				
    			return true;    		
    		}
    	});    	
    } 

    private void Search(Activity act)
	{
		String strKey = m_etInput.getText().toString();
		// Blank or whitespace-only input shows the empty-input hint, shakes the field and returns
		// without searching; m_bResetHint makes the next valid search restore the normal hint.
		if(strKey == null||strKey.trim().equals("")){
			m_etInput.setHint("输入为空");
			m_bResetHint = true;
		    //晃动提示	    	
		    Animation shake = AnimationUtils.loadAnimation(act, R.anim.shake);
		    m_etInput.startAnimation(shake);	
			return;
		}
		
		// The key is saved before the search starts, so it is recorded even if the search later
		// fails.
		new OpDB(act).addSearchKey(strKey);
		
		if(m_bResetHint)
			ReSet();
    	
		//隐藏键盘
		InputMethodManager imm = (InputMethodManager)MainInfo.GetInstance().getNaviControler().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
        imm.hideSoftInputFromWindow(m_etInput.getWindowToken(), 0);  
        
        DialogManager.strKey = strKey;
        
        OpDB opdb = new OpDB(MainInfo.m_oContext);
        // The code expects getCity to give a display name at index 0 and a numeric city code
        // string at index 1; a non-numeric code makes parseInt throw before any search starts.
        String area[] = opdb.getCity("search");
		int citycode = Integer.parseInt(area[1]);    
        
        //POI
        MainInfo.GetInstance().StartPOISearchNet(handler, act,strKey,citycode);
	}
  
	//重置界面
	public void ReSet()
	{
		OpDB opdb = new OpDB(MainInfo.m_oContext);
        String area[] = opdb.getCity("search");
        // Names longer than 6 characters are cut to their first 5 plus "...": a 7-character name
        // shows 5 characters and the dots, while names of 6 or fewer are used whole.
        if (area[0].length() > 6) {
			area[0] = area[0].substring(0, 5) + "...";
		}
		String hint = "在" + area[0] + "搜索";
		m_etInput.setHint(hint);
		
		// postInvalidate can be called from any thread, so ReSet may run off the UI thread.
		m_etInput.postInvalidate();
		m_bResetHint = false;
	}

	//关闭输入法
  	public void CloseIME()
	{
		InputMethodManager imm = (InputMethodManager)MainInfo.GetInstance().getNaviControler().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
        imm.hideSoftInputFromWindow(this.getWindowToken(), 0);  
	}

	/**
	 * Portrait keeps a single-line input and no left padding. Landscape lets the input wrap and
	 * pads the left edge to center the bottom row: a screen 800 px wide with m_nPanelWidth 200
	 * gives a left padding of 300.
	 */
	public void SetPos()
	{
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		int top = 0;
		int right = 0;
		int left = 0;
		
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			left = 0;
			m_etInput.setSingleLine(true);
			
			setPadding(left, top, right, 0);    			
		}
		else
		{
			left = (dm.widthPixels - m_nPanelWidth) / 2;
			m_etInput.setSingleLine(false);
			setPadding(left, top, right, 0); 					
		}
		
		layout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
	    		LinearLayout.LayoutParams.WRAP_CONTENT));
		// Row heights come from the intrinsic heights of the input background and the search
		// button drawable.
		layout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
				getResources().getDrawable(R.drawable.ui_panel_search_bg).getIntrinsicHeight()));
		layout3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
				getResources().getDrawable(R.drawable.ui_panel_search_1).getIntrinsicHeight()));
		layout4.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
	    		LinearLayout.LayoutParams.WRAP_CONTENT));
		ReSet();		
	}
	//调用接口
	public Handler getHandler()
	{
		return handler;
	}

	/**
	 * Fills the input with strKey and takes the same Search path as the button; with null, the
	 * current text is searched. The threshold of 100 is higher than the 20-character input filter
	 * set in the constructor.
	 */
	public void searchKey(String strKey,Activity act){
		if(strKey != null){
			m_etInput.setText(strKey);
			m_etInput.setThreshold(100);
		}
		Search(act);	
	}
	
}
