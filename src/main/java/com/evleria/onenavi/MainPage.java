/*
 * Start-up screen that prepares global state and then moves on to the next page. onCreate
 * registers this activity with MainInfo, optionally starts NetStat reporting, copies server
 * domains from resources into static Constant fields, seeds default settings in OpDB, and works
 * out the IMSI and phone number, falling back to the database and then to a background HTTP
 * lookup. If GPS is off, a dialog decides the next step; otherwise a Timer runs one of two
 * TimerTasks after 2.5 s, which start the next activity and finish this one. Constant.mdn is
 * shared between onCreate, the lookup thread and ReTimerTask3.
 */
package com.evleria.onenavi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.mellerex.network.stat.NetStat;
import com.evleria.R;
import com.evleria.navi.Constant;
import com.evleria.navi.FontSizeManager;
import com.evleria.navi.Main;
import com.evleria.navi.MainInfo;
import com.evleria.navi.OpDB;
import com.evleria.navi.Sistant;
import com.evleria.navi.Sistant_confirm_mdn;
import com.evleria.navi.register.Activation;
import com.evleria.navi.register.HttpRequest;

import java.util.Timer;
import java.util.TimerTask;

public class MainPage extends Activity {
	public MainPage mp=this;
	private String m_strExtra = null;
	private Timer tt;
	/**
	 * Application id passed to NetStat.init when statistics are enabled.
	 */
	private final String APPID="7";
	/**
	 * Dialog id shared by the showDialog call and the onCreateDialog switch.
	 */
	private static final int DIALOG_NO_GPS = 3;
	/**
	 * Upper-cased device model, static so other classes can read it after this page has run.
	 */
	public static String mobileType;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // onActivityResult later shows its toast through MainInfo.m_oContext, which relies on this
        // context being set.
        MainInfo.GetInstance().SetContext(this);

		if(MainInfo.GetInstance().IsNeedNetStat()){
	        NetStat.init(this, APPID, 0);
	        NetStat.onError(this);
		}
		
		// show version
		PackageManager pm = getPackageManager();
		PackageInfo pi;
		// Stays empty if the package lookup fails, so the log then prints an empty version.
		String soft_edition_id="";
		try {
			pi = pm.getPackageInfo(getPackageName(), 0);
			soft_edition_id = pi.versionName;
		} 
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.v("enavi", "version:" + soft_edition_id);
		
		Constant.domain_user_server=getString(R.string.user_server);
		Constant.domain_enavi_server=getString(R.string.enavi_server);
		Constant.domain_bus_server=getString(R.string.bus_server);
		Constant.domain_bus_server_transit=getString(R.string.bus_server_transit);
		Constant.domain_bus_info_server=getString(R.string.bus_info_server);
		Constant.domain_traffic_server=getString(R.string.traffic_server);
		Constant.domain_map_server=getString(R.string.map_server);
		Constant.domain_location_server=getString(R.string.location_server);
		Constant.domain_route_server=getString(R.string.route_server);
		
		mobileType = android.os.Build.MODEL.toUpperCase();
		
		//初始化数据库内缺省信息(例如，搜索半径)     
		if(new OpDB(MainPage.this).getSetting("radius")==-1){
			new OpDB(MainPage.this).insertRaduis();
		}
		
		if(new OpDB(MainPage.this).getSetting("fontsize")==-1){
			new OpDB(MainPage.this).insertFonstSize();
		}
		if(new OpDB(MainPage.this).getSetting("nevershow")==-1){
			new OpDB(MainPage.this).insertNeverShow();
		}
		if(new OpDB(MainPage.this).getSetting("delay")==-1){
			new OpDB(MainPage.this).insertDelay();
		}
				
		// Checked after the defaults are inserted, so a stored value of 1 enlarges fonts from this
		// start on.
		if(new OpDB(MainPage.this).getSetting("fontsize")==1){
			FontSizeManager.enlarge();
		}
             
		//获取cityid     
	    try{
	        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
	        CellLocation cellLocation=tm.getCellLocation();
	        // instanceof is false for a null location or a non-CDMA cell, so only CDMA system ids
	        // set the auto city; any exception is swallowed and the city is left unchanged.
	        if(cellLocation instanceof CdmaCellLocation){
		        CdmaCellLocation mycdmaCellLocation = (CdmaCellLocation) tm.getCellLocation();
		        int CityId = mycdmaCellLocation.getSystemId();
		        new OpDB(MainPage.this).setAutoCity(CityId);
	        }
	    }
	    catch(Exception e){        
	    }
		
		// timer that opens the next page after 2.5s
        tt = new Timer();
		
		 Bundle bundle = getIntent().getExtras();
		 if (bundle!=null)
			 m_strExtra=bundle.getString("extra");
		 
		 TelephonyManager telMgr=(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		 
		 String mdn="";
		 String imsi="";
		 if(telMgr.getSubscriberId()!=null){
			 imsi=telMgr.getSubscriberId();
		 }
		 Constant.imsi=imsi;
		 
		 // A number is accepted only if it has exactly 11 characters; otherwise the number stored
		 // in OpDB for this IMSI is used, and only when the IMSI is non-empty.
		 if(telMgr.getLine1Number()!=null && telMgr.getLine1Number().length()==11){
			 mdn=telMgr.getLine1Number();
		 }
		 else{
			 if(!imsi.equals("")){
				 OpDB db=new OpDB(MainPage.this);
				 String mdn_db=db.getMDN(Constant.imsi);
				 if(mdn_db!=null && !mdn_db.equals("")){
					 mdn=mdn_db;
				 }
			 }
		 }
		 // Constant.mdn is overwritten only by a non-empty number, so a value already set in this
		 // process is kept.
		 if(mdn!=null && !mdn.equals("")){
			Constant.mdn=mdn;
		 }
		 
		 // The lookup runs in parallel with the 2.5 s timer; if it has not finished when
		 // ReTimerTask3 runs, that task sees an empty number and opens Sistant_confirm_mdn.
		 if(Constant.mdn==null || Constant.mdn.equals("")){
			new getMdnFromImsi().start();
		 }
		

		MainInfo.GetInstance().InitBG();
        
        // Without GPS no timer is scheduled here; the dialog's buttons decide what runs next.
        if(!MainInfo.GetInstance().CheckGPS())
			showDialog(DIALOG_NO_GPS);
		else{
			// Only an "extra" value ending in "smsnavi" selects ReTimerTask3.
			if(m_strExtra!=null && m_strExtra.endsWith("smsnavi"))
				tt.schedule(new ReTimerTask3(), 2500); // 2.5s
			else
				tt.schedule(new ReTimerTask(), 2500); // 2.5s
		}
	}
	@Override
	public void onDestroy() {
        // Cancelling stops a pending task from starting another page after this activity is gone.
        if(tt!=null){
        	tt.cancel();
        	tt=null;
        }
		
        super.onDestroy();
	}
	
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean bRet = false;
    	switch (keyCode) {
    		case KeyEvent.KEYCODE_BACK: 
    			// The key is reported as handled by returning true, and this activity is not
    			// finished here.
    			MainInfo.GetInstance().finalize();
    			bRet = true;
    			break;
    		default:
        		bRet = super.onKeyDown(keyCode, event);
        		break;
    	}
    	
    	return bRet;
    }
    
	protected Dialog onCreateDialog(int id) {
		Dialog dialog=null;
		switch (id) 
		{
			case DIALOG_NO_GPS:
				dialog=new AlertDialog.Builder(this)
				.setIcon(R.drawable.lefticon)
				.setTitle(R.string.ui_notify)
				.setMessage(R.string.ui_gps_noset)
				.setPositiveButton(
									R.string.ui_center, 
									new DialogInterface.OnClickListener() 
									{
										public void onClick(DialogInterface dialog, int whichButton) {
											try{
												Intent gpsOptionsIntent = new Intent(
														Settings.ACTION_LOCATION_SOURCE_SETTINGS);
												// The settings screen is opened for a result, so
												// returning from it lands in onActivityResult.
												gpsOptionsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivityForResult(gpsOptionsIntent,0);	
							            	}
						                    catch (Exception e) {
							            		
						                    }
										}
									}
									)
									.setOnKeyListener(
									new DialogInterface.OnKeyListener() {     
										public boolean onKey(    
														DialogInterface dialog,    
														int            keyCode,    
														KeyEvent       event) { // only the back key is passed on
															// Returning true consumes every key except back, so
															// back alone reaches the dialog and cancels it,
															// which runs onCancel.
															return keyCode != KeyEvent.KEYCODE_BACK;
									
														}
									})
									.setOnCancelListener(
									new DialogInterface.OnCancelListener() 
									{   
										public void onCancel(DialogInterface dialog) 
										{ 
											MainInfo.GetInstance().finalize();
											MainPage.this.finish();
										}
									})
								.setNegativeButton(
											R.string.ui_cancle, 
											new DialogInterface.OnClickListener() 
											{
												public void onClick(DialogInterface dialog,
															int which) {
												// Repeats the onCreate choice of task; the new Timer
												// replaces the field that onDestroy cancels.
												Bundle bundle = (MainPage.this).getIntent().getExtras();
												if (bundle != null) 
													m_strExtra = bundle.getString("extra");
												tt = new Timer();
												if(m_strExtra!=null && m_strExtra.endsWith("smsnavi"))
													tt.schedule(new ReTimerTask3(), 2500); // 2.5s
												else
													tt.schedule(new ReTimerTask(), 2500); // 2.5s
												}
						                             }).create();
			break;        			         
		}
		return dialog;
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are ignored: a toast warns if GPS is still off, and Activation
        // is always opened next.
        if(!MainInfo.GetInstance().CheckGPS())
			Toast.makeText(MainInfo.m_oContext, R.string.toast_prompt_gps_no_use, Toast.LENGTH_LONG).show();
        Intent intent = new Intent();
		intent.setClass(MainPage.this, Activation.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		MainPage.this.finish();
    }
		
	class ReTimerTask extends TimerTask {
		public void run() 
      	{	
			Intent intent = new Intent();
			// A device model equal to "sdk", ignoring case, goes straight to Main instead of
			// Activation.
			if(android.os.Build.MODEL.equalsIgnoreCase("sdk"))
				intent.setClass(MainPage.this, Main.class);
			else
				intent.setClass(MainPage.this, Activation.class);
			startActivity(intent);
			// Finishing removes this page from the back stack once the next one starts.
			MainPage.this.finish();
      	}
	}
	class ReTimerTask3 extends TimerTask {
		public void run() 
      	{	
			Intent intent = new Intent();
			// Without a known number the user is asked to confirm it first; otherwise Sistant is
			// opened with the smsnavi flag.
			if(Constant.mdn==null || Constant.mdn.equals("")){
				intent.setClass(MainPage.this, Sistant_confirm_mdn.class);
			}
			else{
				intent.setClass(MainPage.this, Sistant.class);
				intent.putExtra("smsnavi",true);
			}	
			startActivity(intent);
			MainPage.this.finish();
      	}
	}	
	class getMdnFromImsi extends Thread{
		public void run(){
			String mdn=HttpRequest.getHttpTel(Constant.imsi);
			// Rejects null, empty and the literal text "null"; a valid number is saved with the
			// IMSI through saveCardInfo, and onCreate queries getMDN with that same IMSI.
			if(mdn!=null && !mdn.equals("") && !mdn.equals("null")){
				Constant.mdn=mdn;
				OpDB db=new OpDB(MainPage.this);
				db.saveCardInfo(Constant.mdn,Constant.imsi);
			}
		}
	}	
    // 开始网络状态上报
	@Override
	protected void onPause() {
		String uri = this.getClass().getName();
		if (MainInfo.GetInstance().IsNeedNetStat())
			NetStat.onPausePage(uri.substring(uri.lastIndexOf(".")));
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reporting resumes only after super.onResume, mirroring onPause, which reports before
		// calling super.
		if (MainInfo.GetInstance().IsNeedNetStat())
			NetStat.onResumePage();
	}

	// 结束网络状态上报
}
