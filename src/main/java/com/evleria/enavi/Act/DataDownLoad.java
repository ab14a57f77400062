/*
 * Presents a one-item download menu whose only entry opens the voice-prompt download dialog.
 * onCreate builds the list in code and adds it to the title layout. Tapping row 0 creates a
 * TtsVoiceManager that is given this activity's NewHandler. Dialog ids above 32768 are built by
 * TtsVoiceManager, and NewHandler passes each message to TtsVoiceManager.handleMessage while the
 * activity is not finishing.
 */
package com.evleria.enavi.Act;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.base.ActivityHandler;
import com.evleria.base.BaseActivity;
import com.evleria.widget.PaddingFixer;
import com.evleria.widget.RightAccessoryItem;
import com.evleria.widget.SelectItemAdapter;

import unnamed.TtsVoiceManager;

public class DataDownLoad extends BaseActivity
{
	private SelectItemAdapter    m_Adapter = null;	
	
	private ListView      m_ListView;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.ui_enavititle);
		// Assigned before the list is built, because the row tap handler passes m_oHandler to
		// TtsVoiceManager.
		m_oHandler = new NewHandler(this);
		TextView title = (TextView)findViewById(R.id.title);
		title.setText("数据下载");
		
		m_ListView = new ListView(this);
		PaddingFixer.getInstance().fixListViewPadding(m_ListView);
		m_Adapter = new SelectItemAdapter(this);
		// Row labels; the position switch in the click listener must follow this order.
		String[] mDes = { "提示语音下载" };
		
		for(int i = 0 ;i < mDes.length; i++)
		{
		  m_Adapter.add(new RightAccessoryItem(null, mDes[i], null, false));
		}
		
		m_ListView.setAdapter(m_Adapter);
		m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				switch (position)
				{
				case 0:
					   TtsVoiceManager oTts = new TtsVoiceManager(DataDownLoad.this, m_oHandler);
					   oTts.showListDialog();				   
					   break;
					 }
		    }
		}
		);
		
		m_ListView.setScrollingCacheEnabled(false);
		m_ListView.setBackgroundColor(Color.WHITE);
		
		LinearLayout addresslist = (LinearLayout)findViewById(R.id.layout);
		
		addresslist.addView(m_ListView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	
	 @Override
		public void onConfigurationChanged(Configuration newConfig)
		{
			super.onConfigurationChanged(newConfig);
		}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		  // Ids above 32768 belong to TtsVoiceManager; all others go to the base class.
		  if(id > 32768) 
		    return TtsVoiceManager.createDialog(this, id);     
		
		return super.onCreateDialog(id);
	}

	@Override
	protected void saveData() {}
	
	
	class NewHandler extends ActivityHandler
	{
	 	public NewHandler(Activity act)
		{
			m_oAct = act;
		}

	 	@Override
		public boolean handleMsg(Message msg)
	 	{
		   boolean ok = true;
		   // The condition reduces to "activity set and not finishing"; otherwise handleMsg
		   // returns false.
		   if((m_oAct != null) && !(m_oAct != null && m_oAct.isFinishing())) 
		   {
		       // Messages that TtsVoiceManager does not handle reach an empty switch, and ok still
		       // stays true.
		       if(!TtsVoiceManager.handleMessage(msg, m_oAct)) 
		       {
		           switch(msg.what)
		           {
		           default:
		           }    
		         
		       }
		   }
		   else {
		       	ok = false;
		         }
		  return ok;
	 	}
	}
	
}
