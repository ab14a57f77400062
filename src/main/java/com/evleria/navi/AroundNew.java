/*
 * Shows the top-level place categories for a nearby search and tracks the current position that
 * searching depends on. On creation it clears the stored position, lists the parent categories,
 * starts PositionHelper with handler mhl and registers a receiver for network location broadcasts.
 * A fix from either source is stored as a PoiBase, and a broadcast fix also stops the helper. A
 * category click hands its child names and codes to AroundNewLeafType, while the search button
 * starts an online keyword search whose progress and results return to m_Handler as numbered
 * messages. The progress dialog and the radius index live in static fields of Constant, which
 * AroundNewLeafType also uses.
 */
package com.evleria.navi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.R;
import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.maper.PositionHelper;
import com.evleria.navi.obj.PoiBase;
import com.evleria.tool.ChineseST;

import java.util.ArrayList;
import java.util.Vector;

public class AroundNew extends NavitoListActivity{
	/**
	 * Dialog id for the radius picker; the other dialog ids here are plain numbers: 103 progress,
	 * 23 no results, 10 network failure, 5 empty keyword.
	 */
	public final static int DIALOG_DISTANCE_CHOICE = 1;
	private POITypeParser m_TypeParser = new POITypeParser();
	private String m_TypeName = null;
	/**
	 * Always null in this class, because keyword searches send no category codes.
	 */
	private int []m_TypeCode = null; 
	private String  m_TypeKey = null;
	public Vector<TypeNode>  m_VMainTypes;  
	/**
	 * Tracks whether locationReceiver is registered, so onStop unregisters only once and onRestart
	 * never registers it twice; the receiver also ignores broadcasts while this is false.
	 */
	private boolean  isRegistered = false ;
	private PositionHelper pt = null;	
	/**
	 * Row picked in the radius dialog, held until OK copies it to Constant.distance_idx.
	 */
	private int m_SelectedIndex = 0;
	private ArrayList<String> leafTypeNameList;
	private ArrayList<int []> leafTypeCodeList;

	private TextView m_CurPos;
	/**
	 * Receives search progress keyed by message what: 103 shows progress, 2 shows the dialog whose
	 * id is in obj, 7 delivers results, 8 retries with the next radius index.
	 */
	private Handler m_Handler =new Handler() {
		public void handleMessage(android.os.Message aMsg) {
			switch(aMsg.what) {
                case 103:
                	// A progress dialog already on screen is left alone. Otherwise removeDialog
                	// forces onCreateDialog to run again, so Constant.progressDialog points at the
                	// dialog actually shown, since onStop may have nulled it.
                	if(Constant.progressDialog != null&&Constant.progressDialog.isShowing())
						;//不做处理
					else
					{
						removeDialog(103);
						showDialog(103);
					}
                    break;
				case 2:
					//隐藏等待画面
					if(Constant.progressDialog != null)
					{
						Constant.progressDialog.dismiss();
					}
					// obj carries a dialog id as text; for example "23" opens the no-results
					// dialog built with the current m_TypeKey. The running search is then stopped.
					showDialog(Integer.parseInt(aMsg.obj.toString()));
					if (MainInfo.GetInstance().GetPOISearchANetT() != null)
						MainInfo.GetInstance().GetPOISearchANetT().OnStop();
					break;
				case 7:	
					//隐藏等待画面
					if(Constant.progressDialog != null)
					{
						Constant.progressDialog.dismiss();
					}
					Intent intent = new Intent();
					intent.setClass(AroundNew.this, AroundPoiList.class);
					Bundle mbundle = new Bundle();
					mbundle.putString("typeName", m_TypeName);
					// obj is the result list, passed to AroundPoiList together with m_TypeName
					// under "typeName".
					ArrayList<PoiBase> pois = (ArrayList<PoiBase>)aMsg.obj;
					mbundle.putParcelableArrayList("pois", (ArrayList) pois);				
					intent.putExtras(mbundle);
					startActivity(intent);
					break;
				case 8:
					//上次设置的动态搜索范围已无POI可查
					Constant.distance_idx++;
					//POI搜索，在线
					MainInfo.GetInstance().StartPOISearchANet(m_Handler,AroundNew.this,m_TypeKey,m_TypeCode,m_TypeName);
					break;
			}
			super.handleMessage(aMsg);
		};
	};
	@Override
	public void onCreate(Bundle icicle) {
	    super.onCreate(icicle);
		setContentView(R.layout.uiaround);
		// Clears any earlier position, so the search button and category clicks show a locating
		// toast until mhl stores a new fix.
		MainInfo.GetInstance().setPoiBase(null);
		Button btnChangeCity=(Button)findViewById(R.id.top_btn_changecity);
		btnChangeCity.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AroundNew.this,Around.class);
				// Request code 0; onActivityResult reacts only to result code 204.
				startActivityForResult(intent, 0);
			}
			
		});		
		final EditText edtSearch = (EditText)findViewById(R.id.editText_searchKey);	
		edtSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
		Button btnSearch = (Button)findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View s) {
				if (MainInfo.GetInstance().getPoi() != null) {
					String tmpStr  = edtSearch.getText().toString().trim();
					if(!tmpStr.equals("")&&tmpStr!=null)
					{
						// The trimmed keyword passes through ChineseST.toSimple and is then used
						// as both key and display name, with no category codes.
						tmpStr = ChineseST.toSimple(tmpStr);
						m_TypeCode = null;
						m_TypeName = tmpStr;
						m_TypeKey = tmpStr;
						MainInfo.GetInstance().StartPOISearchANet(m_Handler,AroundNew.this,m_TypeKey,m_TypeCode,m_TypeName);
					}			
					else 			
					{
						// A blank or whitespace-only entry opens dialog 5 instead of searching.
						showDialog(5);
					}
				}
				else {
					Toast.makeText(AroundNew.this, "正在定位,请稍后…", Toast.LENGTH_SHORT).show();
				}
			}			
		});
		m_CurPos = (TextView)findViewById(R.id.top_textview_curlocation);
		
		AroundItemAdapter adapter = new AroundItemAdapter(this);  
   		String mainTypeList[] = m_TypeParser.getMainTypeList();
		m_VMainTypes = m_TypeParser.getAllParents();
   
		
        // mainTypeList must have at least as many slots as getAllParents returns entries, or this
        // loop throws ArrayIndexOutOfBoundsException. Rows are added in parser order, so list
        // position i maps back to m_VMainTypes.get(i) in onListItemClick.
        for (int i = 0; i < m_VMainTypes.size(); i++) {   
            adapter.addItem(adapter.new AroundItem(getResources().getDrawable(R.drawable.lefticon), m_VMainTypes.get(i).name, 
            		getResources().getDrawable(R.drawable.ui_right)));
            mainTypeList[i]= m_VMainTypes.get(i).name;
        }   
        setListAdapter(adapter);	
	
		// Position results from the helper arrive on mhl; locationReceiver is a second source that
		// reports to the same handler.
		pt = new PositionHelper(this,mhl);						
    	pt.start();	
    	
    	//注册定位广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("NetWorkLocation");
		// The flag-taking overload and RECEIVER_NOT_EXPORTED exist from API 33; older releases use
		// the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(this.locationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(this.locationReceiver, filter);
		}
		
		MainInfo.GetInstance().startAssistedPos();
		//更新状态
		isRegistered = true;		
	}

	@Override
	protected void	onStop()
	{
		// Clears the flag set by the radius dialog's OK button each time the screen leaves view.
		Constant.isSetDistance_idx = false;
		//取消广播
		if(isRegistered){			
			// Guarded because unregistering a receiver that is not registered throws
			// IllegalArgumentException.
			unregisterReceiver(locationReceiver);
			//更新状态
			isRegistered = false;
		}	
		if(Constant.progressDialog != null)
        {
        	Constant.progressDialog.dismiss();
        	// Nulled so later checks see no progress dialog and message 103 builds a fresh one.
        	Constant.progressDialog = null;
        }
		if(pt != null && pt.isRegistered())
        { 
        	pt.stop();
        }
		super.onStop();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Position sources stopped in onStop are started again while no position is known.
		if(MainInfo.GetInstance().getPoi() == null){
			// The flag keeps a receiver that is already registered from being registered a second
			// time.
			if(!isRegistered){
				IntentFilter filter = new IntentFilter();
				filter.addAction("NetWorkLocation");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					registerReceiver(this.locationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					registerReceiver(this.locationReceiver, filter);
				}
				isRegistered = true;
			}
			if(pt != null && !pt.isRegistered())
			{
				pt.start();
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu aMenu) {
		super.onCreateOptionsMenu(aMenu);		
		aMenu.add(0, 0, 0,"设定搜索半径");
		//设置图标
		aMenu.findItem(0).setIcon(R.drawable.lefticon);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem aMenuItem) {		
		// Removing it first makes onCreateDialog rebuild the dialog, so its checked row and
		// m_SelectedIndex start from the current Constant.distance_idx rather than a cached copy.
		removeDialog(DIALOG_DISTANCE_CHOICE);
		showDialog(DIALOG_DISTANCE_CHOICE);		
		return super.onOptionsItemSelected(aMenuItem);
	}
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		// Names of nine or more characters are cut to seven plus "...". A ten-character name shows
		// its first seven characters, while an eight-character name is shown whole.
		if(resultCode==204){
			PoiBase pb=MainInfo.GetInstance().getPoi();
			if(pb!=null){				
				if(pb.name.length() >= 9)
					this.m_CurPos.setText(pb.name.substring(0, 7) + "...");
				else
					this.m_CurPos.setText(pb.name);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Without a stored position the child list is not opened, and a locating toast is shown
		// instead.
		if (MainInfo.GetInstance().getPoi() != null) {   			
			String mainType = m_VMainTypes.get(position).name;
			//自定义的分类树
			Vector<TypeNode> leafVec = m_TypeParser.getChildren(mainType);
			leafTypeNameList=null;
			leafTypeNameList = new ArrayList<String>();
			leafTypeCodeList= new ArrayList<int []>();
			// Builds two parallel lists, with a name and its code array at the same index, which
			// AroundNewLeafType reads back by row position. An ArrayList of int arrays is
			// Serializable, so it can travel in the bundle.
			for(int i=0;i<leafVec.size();i++){
				leafTypeNameList.add(leafVec.get(i).name);
				leafTypeCodeList.add(leafVec.get(i).codes);
			}
			Intent intent = new Intent();
			Bundle mbundle = new Bundle();
			mbundle.putStringArrayList("leafTypeNameList",leafTypeNameList);
			mbundle.putSerializable("leafTypeCodeList", leafTypeCodeList);	
			intent.putExtras(mbundle);
			intent.setClass(this, AroundNewLeafType.class);
			startActivity(intent);
		}
		else {
			Toast.makeText(this, "正在定位,请稍后…", Toast.LENGTH_SHORT).show();
		}
	}   
    @Override
    protected Dialog onCreateDialog(int id) {
		Dialog ly2 = null;
    	switch (id) {
    	        case DIALOG_DISTANCE_CHOICE: 
    	    			m_SelectedIndex = Constant.distance_idx;
    	    			ly2=new AlertDialog.Builder(AroundNew.this)
    					.setIcon(R.drawable.lefticon)
    					.setTitle("设定搜索半径")
    					.setSingleChoiceItems(Constant.DISTANCELIST, Constant.distance_idx, 
    									new DialogInterface.OnClickListener() {
    										public void onClick(DialogInterface dialog, int whichButton) {
    											// Picking a row only records it; nothing changes
    											// until OK.
    											m_SelectedIndex = whichButton;
    									}
    								})
    					.setPositiveButton("确定",
    									new DialogInterface.OnClickListener() {
    										public void onClick(DialogInterface dialog,
    												int whichButton) {
    											// OK commits the pick and marks the radius as
    											// chosen, until onStop clears the flag.
    											Constant.distance_idx =m_SelectedIndex;
    											Constant.isSetDistance_idx = true;
    										}
    								})
    					.setNegativeButton("取消",
    									new DialogInterface.OnClickListener() {
    										public void onClick(DialogInterface dialog,
    												int whichButton) {
    										}
    								})
    					.setOnKeyListener(new DialogInterface.OnKeyListener() {
    								@Override
    								public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    									// Returning true keeps the search key from reaching the
    									// dialog's default key handling.
    									if (keyCode == KeyEvent.KEYCODE_SEARCH) {
    										return true;
    									}
    									return false;
    								}
    								})
    					.create();
    		break;
    		case 103:
			{
        		// The new dialog is published in Constant.progressDialog so handlers and onStop in
        		// this and the leaf screen can dismiss it. Cancelling it stops the running search
        		// if one exists.
        		Constant.progressDialog = new ProgressDialog(this);
        		Constant.progressDialog.setTitle(R.string.ui_wait);
        		Constant.progressDialog.setMessage("正在搜索数据...");    			
        		Constant.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {						
    				@Override
    				public void onCancel(DialogInterface dialog) {						
    					if (MainInfo.GetInstance().GetPOISearchANetT() != null)
    						MainInfo.GetInstance().GetPOISearchANetT().OnStop();
    				}
    			});    			
    			ly2 = Constant.progressDialog;
			}
				break;
    		case 23:
    			ly2 = 
    				new AlertDialog.Builder(this)
    				.setIcon(R.drawable.lefticon)
    				.setTitle("提示")
    				.setMessage(new StringBuffer("未搜索到包含").append(m_TypeKey).append("的地点").toString())
    				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int whichButton) {
    						// Removed on OK because the message text is fixed when the dialog is
    						// built; the next no-results dialog is rebuilt with the current
    						// m_TypeKey.
    						removeDialog(23);
    					}
    				})
    				.setOnKeyListener(new DialogInterface.OnKeyListener() {
    					@Override
    					public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
    						if (keyCode == KeyEvent.KEYCODE_SEARCH) {
    							return true;
    						}
    						return false;
    					}
    				})
    				.create();
    		break;
    		case 10:
    			//连接失败
    			ly2 = Constant.getDialog(AroundNew.this, "网络连接失败，请稍后再试。");
    			break;
    		case 5:
    			ly2 = Constant.getDialog(AroundNew.this, "关键字不能为空");
    			break;
			default:
				ly2 = super.onCreateDialog(id);
		}
    	return ly2;
    }
    @Override
    public void onDestroy(){
    	super.onDestroy();
    }
	/**
	 * Position events from PositionHelper and locationReceiver. Every what except 1001 is treated
	 * as a fix whose obj is a MapCoordinate; the receiver sends what 10.
	 */
	private Handler mhl = new Handler() {
		public void handleMessage(Message msg) {
			 switch(msg.what){
			 		default:
		    		{
		    			//定位成功
		    			Constant.isSeek = false;
		    			if(Constant.progressDialog != null)
		    			{
		    				Constant.progressDialog.dismiss();
		    				Constant.progressDialog = null;
		    			}

		    			// Any pending Constant.timer is cancelled once a fix arrives.
		    			if(Constant.timer != null)
		    			{
		    				Constant.timer.cancel();
		    				Constant.timer = null;
		    			}				
		    			
		    			MapCoordinate cord = (MapCoordinate)msg.obj;					
						// The fix becomes the stored position that the search button and category
						// clicks require.
						MainInfo.GetInstance().setPoiBase(new PoiBase("当前位置", null, null, cord.x, cord.y));
						m_CurPos.setText("当前位置");						
		    		}	
	    			break;	    				    			
	    			// Ends locating without a position: progress is closed and the helper stopped,
	    			// but no PoiBase is stored, so clicks keep showing the locating toast.
	    			case 1001:
		    		{
		    			Constant.isSeek = false;
		    			if(Constant.progressDialog != null)
		    			{
		    				Constant.progressDialog.dismiss();
		    				Constant.progressDialog = null;
		    			}

		    			if(pt != null &&pt.isRegistered())
		    			{
		    				pt.stop();
		    			}			    			
		    		}
	    			break;
		    }
		}
	};	
	
	//广播接收器
	private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive after onStop cleared the flag are ignored.
			if(isRegistered){
				if(intent.getAction().equals("NetWorkLocation")){
			        Location location = (Location) intent.getParcelableExtra("loc");
			        // a failed network fix comes without a location
			        if (location == null) return;
					// The Location is converted to map coordinates and handed to mhl as what 10,
					// which takes the default branch and stores the position.
					MapCoordinate mapCoor = MainInfo.GetInstance().GetGisEncoder().GetGPSRes(location, null);		
		    		Message msg = mhl.obtainMessage(10, 1, 1, mapCoor);
		    		mhl.sendMessage(msg);	
    				// sendMessage only queues the message, so this dismissal and the helper stop
    				// run before mhl handles the fix.
    				if(Constant.progressDialog != null)
    				{		    				
	    				//隐藏等待画面
	    				Constant.progressDialog.dismiss();
	    				Constant.progressDialog = null;
    				}
    				if(pt != null && pt.isRegistered())
    		        { 
    		        	pt.stop();
    		        }	
		        }
			}			
		}
	};
}
