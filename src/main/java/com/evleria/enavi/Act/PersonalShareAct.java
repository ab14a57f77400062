/*
 * Presents three location-sharing entries: send my position, ask for the other party's position,
 * and create a group meeting. Each entry opens Chat_MainActivity with its own action and extras.
 * Every tap first submits a ZoneKey report. When FeatureFlags.getVersionString() is "201", the
 * launch waits on the fee manager: it is given feeHandler and a request id (8220, 8221 or 8219),
 * and NewHandler later gets that id back in msg.obj and either opens the screen or calls
 * feeFailed. Otherwise onClick navigates directly.
 */
package com.evleria.enavi.Act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.ActivityHandler;
import com.evleria.base.BaseActivity;
import com.evleria.base.FeatureFlags;
import com.evleria.chat.activity.Chat_MainActivity;
import com.evleria.fee.BuyActivity;
import com.evleria.fee.BuyForGnetActivity;
import com.evleria.fee.FeeFunctionPoint;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.tools.HttpHelper;
import com.evleria.widget.CustomToast;

import unnamed.LocationMessage;
import unnamed.ReportExecutor;
import unnamed.ZoneKey;

public class PersonalShareAct extends BaseActivity implements View.OnClickListener {
	private RelativeLayout whereRelayout ;
	private RelativeLayout locationRelayout;
	private RelativeLayout sendMettingRelayout;
	private ImageButton    titleLeft;
    private ImageButton    titleRight;
    private TextView       title;
    /**
     * Installed on the shared fee manager before every fee query, so query results are delivered
     * to this activity's NewHandler.
     */
    private Handler feeHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.sharelayout);
	    whereRelayout     = (RelativeLayout)findViewById(R.id.whereRelayout);
	    locationRelayout  = (RelativeLayout)findViewById(R.id.locationRelayout);
	    sendMettingRelayout  = (RelativeLayout)findViewById(R.id.sendMeettingRelayout);	   
	    titleLeft         = (ImageButton)findViewById(R.id.title_left);
	    titleRight        = (ImageButton)findViewById(R.id.title_right);
	    title             = (TextView)findViewById(R.id.title);
	           
	    whereRelayout.setOnClickListener(this);
	    locationRelayout.setOnClickListener(this);
	    sendMettingRelayout.setOnClickListener(this);
	    
	    titleRight.setVisibility(View.INVISIBLE);
	    titleLeft.setImageResource(R.drawable.ui_title_btn_back);
	    titleLeft.setOnClickListener(this);
	    title.setText("位置共享");
	    // Must exist before any click, because onClick hands it to the fee manager; it keeps this
	    // activity so handleMsg can drop results once the screen is finishing.
	    feeHandler   = new NewHandler(this);
	}

	@Override
	protected void saveData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			// The title back button goes through onKeyDown with KEYCODE_BACK and a null event, so
			// back-key handling must accept a null KeyEvent.
			this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			break;
		case R.id.whereRelayout:{
			ZoneKey key = new ZoneKey(9, 20);
			ReportExecutor.getInstance().submit(key);
			// Only on version "201" is the action gated by fees; 8221 comes back as msg.obj and
			// NewHandler maps it to goToYourPoistion, so ids here and in handleMsg must stay in
			// step.
			if(FeatureFlags.getVersionString().equals("201")){
				NaviManager.getInstance().getFeeManager().setHandler(feeHandler);
				NaviManager.getInstance().getFeeManager().queryOrderIfEnabled(PersonalShareAct.this, 8221);
			}else{
				goToYourPoistion();
			}
			break;
		}
		case R.id.locationRelayout:{
			ZoneKey key = new ZoneKey(9, 21);
			ReportExecutor.getInstance().submit(key);
			// Request id 8220 is mapped back to goToMyPoistion in NewHandler.
			if(FeatureFlags.getVersionString().equals("201")){
				NaviManager.getInstance().getFeeManager().setHandler(feeHandler);
				NaviManager.getInstance().getFeeManager().queryOrderIfEnabled(PersonalShareAct.this, 8220);
			}else{
				goToMyPoistion();
		    }
			break;
		}
		case R.id.sendMeettingRelayout:{//自由约会
			ZoneKey key = new ZoneKey(9, 22);
			ReportExecutor.getInstance().submit(key);
			 // Request id 8219 is mapped back to goToCreateGroup in NewHandler.
			 if(FeatureFlags.getVersionString().equals("201")){
					NaviManager.getInstance().getFeeManager().setHandler(feeHandler);
					NaviManager.getInstance().getFeeManager().queryOrderIfEnabled(PersonalShareAct.this, 8219);
			 }else{
				 goToCreateGroup();
			 }			
			break;
		}
		}
	}
	
	 /**
	   * 组队自由约会
	   * */
	 public void goToCreateGroup() {
		    // Uses the meeting-creation action with isAddToHistory false and isBackSkipHome true;
		    // the class is set against this activity but the start is done by the map activity.
		    Intent intent = new Intent();
			intent.setAction("CHAT_CREAT_MEETING_ACTION");
            intent.setClass(this,Chat_MainActivity.class);
            Bundle bandle = new Bundle();
		    bandle.putBoolean("isAddToHistory", false);
		    bandle.putBoolean("isBackSkipHome", true);
		    intent.putExtras(bandle);
		    NaviManager.getInstance().getMapActivity().startActivity(intent);
	  }
	 /**
	   * 我的位置
	   * */
	 public void goToMyPoistion() {
		  //正向分享位置
			GemoPoint startPoint = NaviManager.getInstance().getMapController().getCurrentPoint();
			// With no current map point there is nothing to share, so only a short toast is shown
			// and no screen opens.
			if (startPoint == null) {
				Toast.makeText(NaviManager.getInstance().getContext(),
						"未获取到位置信息", Toast.LENGTH_SHORT).show();
				return;
			}

			LocationMessage locMessage = new LocationMessage();
			locMessage.startX = ""+startPoint.x;
			locMessage.startY = ""+startPoint.y;
			locMessage.startName = startPoint.m_sName;

			Intent intent = new Intent();
			Bundle bandle1 = new Bundle();
			bandle1.putSerializable("ROUTLINE_FRIEND", locMessage);
			bandle1.putBoolean("isAddToHistory", false);
			// Type 1 is the forward share and carries the ROUTLINE_FRIEND location;
			// goToYourPoistion sends type 2 with no location. Both wrap their extras in
			// ROUT_BANDLE.
			bandle1.putInt("CHAT_SHARE_TYPE", 1);
			intent.putExtra("ROUT_BANDLE", bandle1);
			intent.setAction("SHARE_FRIEND_ACTION");
			intent.setClass(NaviManager.getInstance().getMapActivity(),
					Chat_MainActivity.class);
			NaviManager.getInstance().getMapActivity().startActivity(intent);
	  }
	 /**
	   * 你的位置
	   * */
       public void goToYourPoistion() {
    	   //反向分享位置
			Intent intent = new Intent();
			Bundle bandle = new Bundle();
			bandle.putInt("CHAT_SHARE_TYPE", 2);// 反向分享
			bandle.putBoolean("isAddToHistory", false);
			intent.putExtra("ROUT_BANDLE", bandle);
			intent.setAction("SHARE_FRIEND_ACTION");
			intent.setClass(NaviManager.getInstance().getMapActivity(),
					Chat_MainActivity.class);
			NaviManager.getInstance().getMapActivity().startActivity(intent);
	  }
       /**
        * Receives fee-manager results; msg.what picks the outcome and, for 8197 and 8196, msg.obj
        * carries the request id given in onClick.
        */
       class NewHandler extends ActivityHandler{
     	  public NewHandler(Activity act){
     		  super();
     		  m_oAct = act;
     	  }
     	  
     	  @Override
     	  public boolean handleMsg(Message msg) {
     		 // Results that arrive after the activity is gone or finishing are consumed without
     		 // acting.
     		 if (m_oAct == null || m_oAct.isFinishing()) {
     			 return true;
     		 }
     	     switch (msg.what){ 
	     	     // Network failure: only a toast, no navigation.
	     	     case 8198:
	     			 CustomToast.makeToast(PersonalShareAct.this, "网络暂时无法连接，请稍后再试！", Toast.LENGTH_SHORT).show();
	    			 break;
	    		 // Query result: the fee helper's per-feature value must be "0" to open the
	    		 // screen. Any other value, including null, goes to feeFailed.
	    		 case 8197:
	    			 FeeFunctionPoint point = NaviManager.getInstance().getFeeHelper(); 
	    			 // msg.obj must be a non-null Integer here; unboxing anything else throws.
	    			 int id1 = (Integer)msg.obj;
	    			 switch (id1){
	 		           case 8220:
	 		      	        if("0".equals(point.getFeeMyPosition())){
	 	    			    	goToMyPoistion();
	 		      	        }else{
	 	    			    	feeFailed(msg);
	 		      			}
	 		      		     break;
	 		           case 8221:		      	
	 		      		    if("0".equals(point.getFeeYourPosition())){
	 		      		    	goToYourPoistion();
	 		      		    }else{
	 		      		    	feeFailed(msg);
	 		      		    }
	 		      		    break;
	 		           case 8219://组队自由约会
	 		      	        if("0".equals(point.getFeeGathering())){
	 		      	        	goToCreateGroup();
	 		      	        }else{
	 		      	        	feeFailed(msg);
	 		      	        }
	 		      	     break;
	    			 }
	    			 break;
	    		 // Navigates straight to the requested screen without checking the fee helper's
	    		 // values.
	    		 case 8196:
	    		 	 int id = (Integer)msg.obj;
	    		 	 switch (id){
		    		 	 case 8220://我的位置
		    	 		 	 goToMyPoistion();
		    	 		     break;
		    	 	     case 8221://你的位置
		    	 	    	 goToYourPoistion();
		    	 	    	 break;
		    	 	     case 8219://组队自由约会
		    	 	    	 goToCreateGroup();
		    	 	    	 break;
		    		 }
	    		 	 break;
	    		 default:
	    			 break;
	    	 }
     	     // Every message, including unknown ones, is reported as handled.
     	     return true;
     	 }
     }
     
     /**
      * Picks the purchase screen by HttpHelper.cxcc: "0" opens BuyActivity, any other value opens
      * BuyForGnetActivity. Both get CHECK_FEE true and start from this activity, unlike the goTo
      * methods.
      */
     public void feeFailed(Message msg){
			Intent intent = new Intent();
			if (HttpHelper.cxcc.equals("0")){
			   intent.setClass(PersonalShareAct.this, BuyActivity.class);
			   intent.putExtra("CHECK_FEE", true);
			   startActivity(intent);
			}else{
				intent.setClass(PersonalShareAct.this,
						BuyForGnetActivity.class);
				intent.putExtra("CHECK_FEE", true);
				startActivity(intent);
			}
     }
}
