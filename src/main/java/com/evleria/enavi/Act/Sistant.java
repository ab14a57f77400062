/*
 * An activity with two tappable rows, one for phoning and one for fetching. The phone row opens
 * the dialer on a number taken from string resources. The fetch row starts the POI-fetching thread
 * of SistantInterface, but only when a phone number is known in the static NetTool.strMDN;
 * otherwise it shows dialog 1794, which SistantDialog builds. Every handler message goes to
 * SistantInterface.handleMessageSistant. Launching with the boolean extra "smsnavi" set to true
 * starts the fetch straight away, and onDestroy stops both worker threads that SistantInterface
 * holds.
 */
package com.evleria.enavi.Act;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.base.BaseHandler;
import com.evleria.base.EnaviAplication;
import com.evleria.sistant.SistantDialog;
import com.evleria.sistant.SistantInterface;
import com.evleria.tools.NetTool;

public class Sistant extends BaseActivity {

	private LinearLayout mSistant_tel;
	private LinearLayout mSistant_obtain;
	/**
	 * Built when the field is initialised, so it already exists when onCreate passes it to
	 * SistantInterface and onCreateDialog passes it to SistantDialog; their messages come back
	 * through it.
	 */
	private Handler m_oHandler = new NewHandler(this);
	private SistantInterface sistant_interface;
	public SistantInterface getSistantInterface() {
		return sistant_interface;
	}
	
	class NewHandler extends BaseHandler {
		public NewHandler(Activity act) {
			m_oAct = act;
		}

		public boolean handleMsg(Message msg) {
			// The return value of handleMessageSistant is not used; handleMsg returns true for
			// every message.
			if(SistantInterface.handleMessageSistant(msg,m_oAct,m_oHandler)){
			}
				
			return true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.uisistant);
		
		// The number is shared through a static field, so it is read from the application's SIM
		// only while empty; a value set earlier is kept.
		if(NetTool.strMDN==null||NetTool.strMDN.equals("")){
			m_App = (EnaviAplication)getApplicationContext();
			NetTool.strMDN=m_App.getSimMdn();
		}
		
		mSistant_tel = (LinearLayout)findViewById(R.id.sistant_tel);
		mSistant_obtain = (LinearLayout)findViewById(R.id.sistant_obtain);
		sistant_interface=new SistantInterface(this,m_oHandler);
		
		mSistant_tel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent dial_intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+getString(R.string.tel_sistant)));
				// Request code 0x203 matches the check in onActivityResult, so coming back from
				// the dialer can lead to a fetch attempt.
				startActivityForResult(dial_intent, 0x203);
			}
		});
		mSistant_obtain.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				getSistant_obtain();
			}
		});
		
		boolean isSms = getIntent().getBooleanExtra("smsnavi", false);
		// This path starts the fetch without the MDN check that getSistant_obtain makes.
		if(isSms)
		{
			if(getSistantInterface()!=null){
				getSistantInterface().StartGetPoiThread();
			}
		}
		
	}
	
	private void getSistant_obtain()
	{
		if(NetTool.strMDN!=null && !NetTool.strMDN.equals("")){
			if(getSistantInterface()!=null){
				getSistantInterface().StartGetPoiThread();
			}
		}else
			showDialog(1794);
	}
	
	public void onDestroy(){
		if(getSistantInterface()!=null){
			getSistantInterface().StopSaveMdnThread();
			getSistantInterface().StopGetPoiThread();
		}
		super.onDestroy();
	}
	
	public void onResume(){
		super.onResume();
	}
	

	protected Dialog onCreateDialog(int id) {
		Dialog dlgRes = null;
			// Ids below 1792 get no dialog. When SistantDialog returns null for an id,
			// removeDialog drops any cached state, so a later showDialog with that id builds it
			// again.
			if (id>=1792) 
			{			
				dlgRes=SistantDialog.onCreateDialog(this, m_oHandler, id);
				if(dlgRes==null){
					removeDialog(id);
				}
			}

		return dlgRes;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if(requestCode == 0x203)
		{
			switch (resultCode) 
			{
				default:
					break;
				// 0 is Activity.RESULT_CANCELED, the usual result after returning from the dialer;
				// other result codes do nothing.
				case 0:
					getSistant_obtain();
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void saveData() {
	}
}
