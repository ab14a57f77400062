/*
 * Lists the ContentObj entries passed in the "list" extra and runs a server search when one is
 * tapped. A tap reads the city code from OpDB, builds a query URL with the entry's NDID and starts
 * a ContentSearchThread. The thread reports back through the handler with message codes: 103 opens
 * the progress dialog, 4 closes it, 2 shows a dialog whose id is in msg.obj, and 7 delivers the
 * reply text. A reply whose first entry has NDTYPE 0 reopens this activity one level deeper. Any
 * other reply is turned into "^^"-joined strings and passed to Result.
 */
package com.evleria.navi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.evleria.R;
import com.evleria.navi.obj.ContentObj;

import java.util.ArrayList;

public class ContentList extends NavitoListActivity
{
	/**
	 * Entries in adapter order, so a clicked row position indexes this list directly.
	 */
	private ArrayList<ContentObj> list ;
	/**
	 * Kept after the handler builds it so onActivityResult can relaunch Result with the same
	 * entries.
	 */
	private ArrayList<String> pois;
	/**
	 * Latest search thread; the progress dialog's cancel listener stops it.
	 */
	private ContentSearchThread thread = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uisinglelist);
		
    	Intent intent = getIntent();
    	
    	Bundle bundle = intent.getExtras();
    	
    	// The launching intent must carry extras with a "list" key. Row i of the adapter shows the
    	// CN of list.get(i).
    	list = bundle.getParcelableArrayList("list");
    	
    	SelectItemArrayAdapter adapter = new SelectItemArrayAdapter(this);
    	
    	for( int i = 0 ; i < list.size() ; i ++ )
    	{
    		adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.lefticon),
            		list.get(i).CN, null, false));
    	}
    	setListAdapter(adapter);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		
		int citycode = 0;
		
		OpDB op = new OpDB(this);
		// city[1] becomes the AC query parameter and must be a decimal integer string, or parseInt
		// throws NumberFormatException.
		String[] city = op.getCity("desc");
		citycode = Integer.parseInt(city[1]);
		
		// The ContentSearchThread constructor already posts 103, so the progress dialog is
		// requested before the thread starts. ID is always 55 and DV always 1001.
		thread = new ContentSearchThread( handler,
			Constant.domain_enavi_server+"ContentEditor/Content?ID="+"55"
				+"&AC="+citycode+"&NDID="+list.get(position).NDID+"&DV=1001" );
					
    	thread.start();
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
	    switch(id)
	    {
	    	// Dialog 17 comes from message 2 when the reply is null, blank or starts with "error".
	    	// The back key is consumed, so only the button closes it.
	    	case 17:
	    	{
	    		return new AlertDialog.Builder(this)
					.setIcon(R.drawable.lefticon)
					.setTitle(R.string.ui_notify)
					.setMessage("分类搜索无结果。")
					.setPositiveButton(R.string.ui_center,
							new DialogInterface.OnClickListener() {	
								@Override
								public void onClick(DialogInterface dialog,
										int which) {							
									
								}
					}).setOnKeyListener(new DialogInterface.OnKeyListener(){

						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if ( keyCode == KeyEvent.KEYCODE_BACK)
							{
								return true;
							}
							return false;
						}						
					}).create();
	    	}
		 	case 103:
		 	{
		    	// Stored in Constant so handler case 4 can dismiss it outside this method.
		    	Constant.progressDialog = new ProgressDialog(this);
		    	Constant.progressDialog.setTitle(R.string.ui_wait);
		    	Constant.progressDialog.setMessage(getString(R.string.ui_connecting));
		    	Constant.progressDialog.setOnCancelListener(
		    		new DialogInterface.OnCancelListener() {
		    			
						@Override
						public void onCancel(DialogInterface dialog) {
							// Stop clears the thread's isShow flag, so a reply that arrives later
							// posts nothing.
							if ( thread != null )
								thread.Stop();
						}
					});
		    	return Constant.progressDialog;
		 	}
	    }
	    return null;
	}
	
	private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            	case 103:            		
            		// removeDialog drops the cached dialog, so onCreateDialog builds a new
            		// ProgressDialog and Constant.progressDialog points at the one being shown.
            		removeDialog(103);
                    showDialog(103);
            		break;
                case 4:
                	if(Constant.progressDialog!=null)
                    {
                        Constant.progressDialog.dismiss();
            		}
                    break;
                case 2:
                	// msg.obj holds the dialog id, for example 17 from ContentSearchThread.
                	showDialog(Integer.parseInt(msg.obj.toString()));
                	break;
                case 7:
                {
                	Tool t = new Tool();
                	ArrayList<ContentObj> conts = t.FormatResult(msg.obj.toString());
                	  
                	// NDTYPE 0 of the first entry means another level, and this activity is opened
                	// again with the new list. An empty result opens Result with no places.
                	if ( !conts.isEmpty() && conts.get(0).NDTYPE == 0 )
                	{
                		Intent intent = new Intent();
        		        Bundle bundle = new Bundle();
                		bundle.putParcelableArrayList("list", conts);
        		        intent.putExtras(bundle);   
        				intent.setClass(ContentList.this, ContentList.class);
        				startActivity(intent);
        				break;
                	}
                	pois = new ArrayList<String>();
                	 for ( int i = 0 ; i < conts.size() ; i ++ )
                	 {
                		 // For CN "A", lon 1, lat 2, addr "X", tel "Y" the string is
                		 // "A^^1^^2^^addr:X^^tel:Y".
                		 pois.add(new StringBuffer().append(conts.get(i).CN)
                				 .append("^^").append(conts.get(i).lon).append("^^")
                				 .append(conts.get(i).lat).append("^^")
                				 .append("addr:").append(conts.get(i).addr)
                				 .append("^^").append("tel:").append(conts.get(i).tel) .toString());
                	 }
					Intent intent = new Intent();
					intent.setClass(ContentList.this, Result.class);
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("pois", pois);
					intent.putExtras(bundle);
					// Request code 0 is the one onActivityResult checks.
					ContentList.this.startActivityForResult(intent, 0);
                	break;
                }
            }
        }
    };
	
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	if ( requestCode == 0 )
    	{
    		// Result code 201 relaunches Result with the stored pois and then opens Poi_action for
    		// the place held in MainInfo.
    		if ( resultCode == 201 )
    		{
    			Intent intent = new Intent();
    			intent.setClass(this, Result.class);
    			Bundle bundle = new Bundle();
    			bundle.putStringArrayList("pois", pois);
    			intent.putExtras(bundle);
    			startActivityForResult(intent, 0);
    			// The intent is reused, so only the Poi_action launch carries "entry" along with
    			// "pois".
    			intent.putExtra("entry", "navi");

                Poi_action.poi = MainInfo.GetInstance().getPoi();
    			
                intent.setClass(this, Poi_action.class);
    			startActivityForResult(intent, 0);
    		}
    	}
    }
}
