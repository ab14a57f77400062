/*
 * Provides the map's around search panel, a single row with an input field, a search icon button
 * and a settings button. The search button checks the text, stores it in DialogManager with the
 * type code and name cleared, records the map center as the base POI in MainInfo, and starts the
 * around network search with this panel's handler. The handler forwards wait-dialog codes to the
 * controller's progress handler and shows error dialogs. It also loads result lists into m_pois,
 * and for paging it moves to the next distance step and restarts the search with the stored key.
 * setOnClickListener must be called to wire the buttons.
 */
package com.evleria.navi.maper.panels;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evleria.R;
import com.evleria.base.AutoTextView;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.Point2;
import com.evleria.navi.Around_search_type_choose;
import com.evleria.navi.Constant;
import com.evleria.navi.MainInfo;
import com.evleria.navi.OpDB;
import com.evleria.navi.obj.PoiBase;

import java.util.ArrayList;

public class MapPanelSearchAround extends LinearLayout{
	private AutoTextView m_etInput=null;
	private Button m_btSearch=null;
	private Button m_btSetting=null;
	
	/**
	 * Results of the last around search: cleared before each new search and set from code-7
	 * messages.
	 */
	public ArrayList<PoiBase> m_pois=null; 	
	/**
	 * Text size of the settings label.
	 */
	private int m_nSize = 16;
	private boolean m_bResetHint=false ;//为了还原提示用的。
    
	//构造函数
    public MapPanelSearchAround(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		android.widget.LinearLayout.LayoutParams lp = new LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		setLayoutParams(lp);
		//edittext    
		m_etInput = new AutoTextView(context, null);
		//button1    
		m_btSearch = new Button(context);
		m_btSearch.setBackgroundResource(android.R.drawable.ic_menu_search);
		//button2    
		m_btSetting = new Button(context);
		m_btSetting.setText("设置");
		m_btSetting.setTextSize(m_nSize);      
		      
		addView(m_etInput);
		addView(m_btSearch);
		addView(m_btSetting);
		// Sets the fixed hint at construction.
		ReSet();
	}
    
    //设置按钮监听
    public void setOnClickListener(final Activity act)
	{
    	//设置
		m_btSetting.setOnClickListener(new OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			MainInfo.GetInstance().getNaviControler().showDialog(DialogManager.DIALOG_AROUND_SETTING);	   		
    		}});
    	//搜索按钮
		m_btSearch.setOnClickListener(new OnClickListener(){
    		@Override
    		public void onClick(View v) {
        		String strKey = m_etInput.getText().toString();
        		// Blank input shows an empty-input hint, shakes the field and aborts; m_bResetHint
        		// makes the next valid search restore the normal hint.
        		if(strKey == null||strKey.trim().equals("")){
        			m_etInput.setHint("输入为空");
        			m_bResetHint = true;
        		    //晃动提示	    	
        		    Animation shake = AnimationUtils.loadAnimation(act, R.anim.shake);
        		    m_etInput.startAnimation(shake);	
        			return;
        		}
        		
        		new OpDB(act).addSearchKey(strKey);
        		
        		if(m_bResetHint)
        			ReSet();
        	    		
        		//隐藏键盘
        		InputMethodManager imm = (InputMethodManager)MainInfo.GetInstance().getNaviControler().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
                
                // The key is also stored as typeKey, and typeCode and typeName are cleared, so a
                // code-8 paging restart repeats a plain keyword search rather than a type search.
                DialogManager.strKey = strKey;
                DialogManager.typeKey = strKey;
                DialogManager.typeCode = null;
                DialogManager.typeName = null;
                m_pois = null;
                
                //周边检索启动  
                //以地图中心点为基点
                Point2 coor = new Point2();
                MainInfo.GetInstance().GetMap().getCenter(coor);
                PoiBase basePoi = new PoiBase(null,null,null,coor.x,coor.y);
                MainInfo.GetInstance().setPoiBase(basePoi);
                
                // handler is already set here, because field initializers run before the
                // constructor body wherever they appear in the file.
                MainInfo.GetInstance().StartPOISearchANet(handler,act,strKey,null,null);
		}});
    }
		
	//重置界面
	public void ReSet()
	{
		// Unlike the main search panel, the hint is fixed and needs no stored city.
		String hint = "在地图中心点查找周边";	
		m_etInput.setHint(hint);
		
		m_bResetHint = false;
	}

	/**
	 * Portrait makes the input 3/5 of the screen minus 40, so 480 px gives 248. Landscape pads the
	 * left by 2/7 of the screen and makes the input 2/5 minus 30, so 800 px gives padding 228 and
	 * input 290. Top padding is 4 in both cases.
	 */
	public void SetPos()
	{
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		int top = 4;
		int right = 0;
		int left = 0;
		int nW = 0;
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			left = 0;
			nW = dm.widthPixels * 3 / 5 - 40;
			m_etInput.setWidth(nW);
			setPadding(left, top, right, 0);    			
		}
		else
		{
			left = dm.widthPixels * 2 / 7;
			nW = dm.widthPixels * 2 / 5 - 30;
			m_etInput.setWidth(nW);
			setPadding(left, top, right, 0); 					
		}
	}
	//调用接口
	public Handler getHandler()
	{
		return handler;
	}
		
	/**
	 * Every code, including the super call, is ignored while there is no navi controller.
	 */
	private Handler handler=new Handler() {

 		public void handleMessage(Message msg) {

 			    if(MainInfo.GetInstance().getNaviControler() != null)
 			    {
					// Codes 4 and 103 go to the controller's progress handler instead of a dialog
					// owned by this panel.
					switch (msg.what) {
				    case 4:        //关闭等待框
				    	MainInfo.GetInstance().getNaviControler().getProgressHandler().sendEmptyMessage(4);
						break;
				    case 103:			//开启等待框
				    	MainInfo.GetInstance().getNaviControler().getProgressHandler().sendEmptyMessage(103);
						break;
		            case 2:        //错误提示框
		            	//弹出对话框

		        		MainInfo.GetInstance().getNaviControler().removeDialog(Integer.parseInt(msg.obj.toString()));
		         	   	MainInfo.GetInstance().getNaviControler().showDialog(Integer.parseInt(msg.obj.toString()));
		        		if (MainInfo.GetInstance().GetPOISearchANetT() != null) //关闭线程
		        			MainInfo.GetInstance().GetPOISearchANetT().OnStop();//停止掉
		        		int nDlgID = Integer.parseInt(msg.obj.toString());    	
		     		
		        		MainInfo.GetInstance().getNaviControler().removeDialog(nDlgID);
		         	   	MainInfo.GetInstance().getNaviControler().showDialog(nDlgID);
		        		if (nDlgID == 264) {
		        			MainInfo.GetInstance().getNaviControler().getMPManager().ReSet();
		      			
		        		} 
						break;
					case 7:	//解析数据
			            if(msg.obj != null)
			        	{
				            	// Clears the main search panel's results so only the around
				            	// results remain. msg.obj is cast unchecked to a PoiBase list: a
				            	// non-empty list selects index 0 through SelectSet before the
				            	// reset, and an empty one adds flag 8 to the state and shows a
				            	// toast.
				            	MainInfo.GetInstance().getNaviControler().getMPManager().getM_MPSearch().m_pois = null;
				            	Around_search_type_choose.poi = MainInfo.GetInstance().getPoi();
				         	    m_pois = (ArrayList<PoiBase>) msg.obj;
					  		    int nState = MainInfo.GetInstance().getNaviControler().getMPManager().GetState(); 				  		    
					  		    if (m_pois != null && m_pois.size() > 0) {
					  		    	MainInfo.GetInstance().getNaviControler().getMPManager().SelectSet(0);
					  		    	MainInfo.GetInstance().getNaviControler().getMPManager().ReSet();
					  		    } else {
					  		         m_pois=null;
					  		         MainInfo.GetInstance().getNaviControler().getMPManager().exChangeState(nState | 8);        	//状态改变
					  		         Toast.makeText(MainInfo.GetInstance().getNaviControler(), R.string.toast_no_result,500).show();
					  		    }
					  		    if (MainInfo.GetInstance().GetPOISearchANetT() != null) //关闭线程
					  		         MainInfo.GetInstance().GetPOISearchANetT().OnStop();//停止掉
				           	}
			            break;
					case 8://分页
						// Paging moves to the next distance_idx and restarts the search. It reuses
						// the key, code and name that the last search kept in DialogManager.
						Constant.distance_idx +=1 ;

						if (MainInfo.GetInstance().GetPOISearchANetT() != null) //关闭线程
							MainInfo.GetInstance().GetPOISearchANetT().OnStop();//停止掉
						
						MainInfo.GetInstance().StartPOISearchANet(
								handler, MainInfo.GetInstance().getNaviControler(), DialogManager.typeKey, DialogManager.typeCode, DialogManager.typeName);
					  break;    			  	
					}             
		 			super.handleMessage(msg);
 			    }
 		}  
   }; 	
}
