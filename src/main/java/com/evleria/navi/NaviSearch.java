/*
 * Search screen: it lists four fixed menu entries, shows the current city read from OpDB, and runs
 * a keyword place search for that city through MainInfo. Search progress and results come back as
 * messages to the handler field, which shows or dismisses dialogs or opens Result with the found
 * entries. Changing the city goes through the province dialog (id 3), then the city dialog (id 4),
 * which stores the pick and refreshes the city display. The city dialog reads Constant.prov_which,
 * so that value must be set before dialog 4 is built. onActivityResult passes a POI chosen in a
 * child screen on to Poi_action.
 */
package com.evleria.navi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.besttone.statapi.StatApi;
import com.mellerex.network.stat.NetStat;
import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.AutoTextView;
import com.evleria.navi.obj.ContentObj;
import com.evleria.tool.ChineseST;

import java.util.ArrayList;
import java.util.Vector;

public class NaviSearch extends NavitoListActivity
{
	private LinearLayout singleLine;
	
	private OpDB db = new OpDB(this);
	/**
	 * Default city name and code, kept when OpDB has no city stored under "desc".
	 */
	private String cityname = "北京市";
	private int citycode = 110000;
	private SelectItemArrayAdapter adapter;
	private String[] cityList;
	private int[] citycodeList;
	/**
	 * Static, so the last search keyword is shared by all instances; dialog 6 puts it into its
	 * message.
	 */
	private static String strKey ="";
	private CityListBuilder build = new CityListBuilder();
	/**
	 * Kept so that cancelling the progress dialog can stop the most recent category fetch.
	 */
	private ContentSearchThread thread = null;
	private AutoTextView atvSearch = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uisearch);
				
		adapter= new SelectItemArrayAdapter(this);
		adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.lefticon), "我的收藏", null, false));
		adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.lefticon), "近期地点记录", null, false));
		adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.lefticon), "分类推荐", null, false));
		adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.lefticon), "导航秘书", null, false));
		setListAdapter(adapter);
		
		singleLine = (LinearLayout) this.findViewById(R.id.singleLine);
		atvSearch = (AutoTextView) findViewById(R.id.search_name);
		atvSearch.setFocusable(true);
		setCity();
		setChangeCityCommand();
		setChooseCommand();
	}
	
	/**
	 * Loads the city saved under "desc" and chooses between two layouts by name length; it runs
	 * again after each city change. It throws NumberFormatException if the stored code is not
	 * numeric.
	 */
	private void setCity()
	{	
		String[] city = null;
		city = db.getCity("desc");
		if (city != null)
		{
			cityname = city[0];
			citycode = Integer.parseInt(city[1]);
		}
		// The name may be up to 4 characters in portrait or 6 in landscape before the single-line
		// layout gives way to the sentence label.
		int num = 4;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			num = 6;
		if (cityname.length() <= num)
		{
			singleLine.setVisibility(View.VISIBLE);
			this.findViewById(R.id.cityStr).setVisibility(View.INVISIBLE);
			TextView tv = (TextView) this.findViewById(R.id.search_city);
			tv.setText(cityname);
		}
		else
		{
			singleLine.setVisibility(View.INVISIBLE);
			TextView tv = (TextView) this.findViewById(R.id.cityStr);
			tv.setVisibility(View.VISIBLE);
			
			// In portrait (num 4), a 5-character name still fits whole in the sentence; a
			// 6-character name is cut to its first 3 characters plus "...".
			if(cityname.length() < num+2)
				tv.setText(new StringBuffer().append("在  ")
						.append(cityname).append(" 搜索 ")
						.toString());
			else
				tv.setText(new StringBuffer().append("在  ")
						.append(cityname.substring(0, num-1))
						.append("...").append(" 搜索 ").toString());
		}
	}
	public void setChangeCityCommand()
	{
		Button btn = (Button) this.findViewById(R.id.changecity);
		btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// 省份列表
				showDialog(3);
			}
		});
	}
	
	public void setChooseCommand()
	{
		Button btn = (Button) this.findViewById(R.id.GO);
		btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The keyword is converted with ChineseST.toSimple and then checked after
				// trimming, but it is stored and searched untrimmed.
				strKey= atvSearch.getText().toString();
				strKey=ChineseST.toSimple(strKey);
				if(strKey!=null&&!strKey.trim().equals(""))
				{
					new OpDB(NaviSearch.this).addSearchKey(strKey);
					// The search runs with the current citycode and reports back through the
					// handler field below.
					MainInfo.GetInstance().StartPOISearchNet(handler, NaviSearch.this, strKey, citycode);
				}
				else 
					// 关键字为空提示
					showDialog(5);				
			}
		});
	}
	
	/**
	 * Message codes: 103 shows a fresh progress dialog, 2 carries a dialog id in obj and stops the
	 * POI search thread, 4 dismisses the progress dialog, and 130 carries an ArrayList<String> of
	 * results for Result.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 103:
					removeDialog(103);
					showDialog(103);
					break;

				case 2:
					// removeDialog comes before showDialog so the dialog is built again; otherwise
					// dialog 6 would keep the keyword it was first built with.
					removeDialog(Integer.parseInt(msg.obj.toString()));
					showDialog(Integer.parseInt(msg.obj.toString()));
					if (MainInfo.GetInstance().GetPOISearchNetT() != null)
						MainInfo.GetInstance().GetPOISearchNetT().OnStop();					
					break;
					
				case 4:
					if (Constant.progressDialog != null)
						Constant.progressDialog.dismiss();
					break;

				case 130:
					Intent intent = new Intent();
					intent.setClass(NaviSearch.this, Result.class);
					Bundle bundle = new Bundle();					
					// The unchecked cast assumes the sender of code 130 always puts an
					// ArrayList<String> in obj.
					bundle.putStringArrayList("pois", (ArrayList<String>)msg.obj);
					intent.putExtras(bundle);
					NaviSearch.this.startActivityForResult(intent, 0);
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		Constant c = new Constant();
		switch (id)
		{
			// 省份列表
			case 3:
				dialog = c.getProvDialog(this, "search");
				break;
				
			// 城市列表
			case 4:
				// Maps the chosen province index to a province code, then fills the parallel name
				// and code arrays by index, so which refers to the same entry in both.
				int position = build.getProvCodeList()[Constant.prov_which];
					Vector<RegionNode> cityVec = build.getCities(position);
					cityList = new String[cityVec.size()];
					citycodeList = new int[cityVec.size()];
					for (int i = 0; i < cityVec.size(); i++)
					{
						cityList[i] = cityVec.get(i).name;
						citycodeList[i] = cityVec.get(i).AC;
					}

					dialog = new AlertDialog.Builder(this).setTitle(
							R.string.ui_modify_city).setItems(cityList, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							OpDB db = new OpDB(NaviSearch.this);
							// Saves the picked city and calls setCity so the label and the later
							// search citycode both update.
							db.setCity(cityList[which], citycodeList[which], "desc");
							setCity();
						}
					}).setOnKeyListener(new DialogInterface.OnKeyListener()
					{
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event)
						{
							// Returning true consumes the search key, so it does not act while the
							// dialog is open.
							if (keyCode == KeyEvent.KEYCODE_SEARCH)
								return true;
							else
								return false;
						}
					}).setNegativeButton(R.string.ui_reback,
							new DialogInterface.OnClickListener()
							{
								// Both the back button and cancelling return the user to the
								// province list rather than closing the flow.
								public void onClick(DialogInterface dialog,
										int whichButton)
								{
									showDialog(3);
								}
							}).setOnCancelListener(new DialogInterface.OnCancelListener()
							{
								public void onCancel(DialogInterface dialog)
								{
									showDialog(3);
								}
							}).create();
					break;
					
				case 5:
					dialog = Constant.getDialog(this, "关键字不能为空");
					break;
					
				case 6:
					dialog = Constant.getDialog(this, new StringBuffer("未查询到包含")
							.append(strKey).append("的地点").toString());
					break;
					
				case 10:
					dialog = Constant.getDialog(this, "网络连接失败，请稍后再试！");
					break;
					
				// 联网等待进度框
				case 103:
					// The progress dialog is stored in the static Constant.progressDialog so that
					// both handlers can dismiss it on message 4.
					Constant.progressDialog = new ProgressDialog(
							NaviSearch.this);
					Constant.progressDialog.setTitle(R.string.ui_wait);
					Constant.progressDialog.setMessage(NaviSearch.this.getString(R.string.ui_connecting));
					Constant.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						public void onCancel(DialogInterface dialog)
						{
							// Cancelling stops the category fetch, if one has started, and resets
							// MainInfo's POI search thread, so a late result does not reach the
							// screen.
							if (thread != null) thread.Stop();
							MainInfo.GetInstance().ReSetPOISearchNetT();
						}
					});
					dialog = Constant.progressDialog;
					break;
					
				case 17:
					dialog = new AlertDialog.Builder(this).setIcon(R.drawable.lefticon)
					.setTitle(R.string.ui_notify)
					.setMessage("分类搜索无结果。")
					.setPositiveButton(R.string.ui_center, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,int whichButton)
						{														
						}
					})
					.setOnKeyListener(new DialogInterface.OnKeyListener()
					{
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event)
						{
							if (keyCode == KeyEvent.KEYCODE_SEARCH)
								return true;
							else
								return false;
						}
					})
					.create();	
			break;	
		}
		return dialog;
	}
	
	/**
	 * Positions follow the adapter order set in onCreate: 0 favourites, 1 history, 2 category
	 * recommendations, 3 the assistant.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		Intent intent;
		switch(position)
		{
			case 0:
				intent =new Intent(this, CollectionList.class);
				Bundle bundle = new Bundle();
				bundle.putString("action", "setNavi");
				intent.putExtras(bundle);
				// Request code 302 is how onActivityResult tells a favourites result apart from a
				// history result.
				startActivityForResult(intent,302);
				break;
			
			case 1:
				intent = new Intent(this,History.class);
				startActivityForResult(intent,0);
				break;				
				
			case 2:
				if(MainInfo.GetInstance().IsNeedNetStat())
					NetStat.onEvent("0070021028", "分类推荐", "分类推荐");				
				StatApi.onEvent(this, "分类推荐");
				
				// This local handler serves the category fetch only; on code 7 it turns the
				// response string into ContentObj entries for ContentList.
				Handler handler = new Handler()
				{
					@Override
					public void handleMessage(Message msg)
					{
						switch (msg.what)
						{
							case 2 :
								showDialog(Integer.parseInt(msg.obj.toString()));							
								break;
	
							case 103:
								removeDialog(103);
								showDialog(103);							
								break;
							
							case 7 :
								Tool tool = new Tool();								
								ArrayList<ContentObj> obj = tool.FormatResult(msg.obj.toString());
								
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putParcelableArrayList("list", obj);
								intent.putExtras(bundle);
								intent.setClass(NaviSearch.this, ContentList.class);
								startActivity(intent);
								break;
								
							case 4 :
								if (Constant.progressDialog != null)
									Constant.progressDialog.dismiss();
								break;
						}
					}
				};
				
				// With citycode 110000 this builds the server domain followed by
				// "ContentEditor/Content?ID=55&AC=110000&NDID=0&DV=1001".
				String url =  new StringBuffer().append(Constant.domain_enavi_server).append("ContentEditor/Content")
				.append("?ID=").append("55")
				.append("&AC=").append(citycode)
				.append("&NDID=").append("0")
				.append("&DV=").append("1001")
				.toString();				
				// Each click replaces the thread field, so a cancel only stops the newest fetch.
				thread = new ContentSearchThread(handler, url);
				thread.start();	
				break;

			case 3:
				if(MainInfo.GetInstance().IsNeedNetStat())
					NetStat.onEvent("0070021029", "导航秘书", "导航秘书");	
				StatApi.onEvent(this, "导航秘书");
				
				//收费版本先进入计费流程
				if(MainInfo.getCurAppFeeVersionType() == 0x0201)
					{
					NaviManager.getInstance().getAppFeeModule().startDelayChargeFeeAuth(this, 257);
					return;
				}
				else
				{
					intent = new Intent();
					intent.setClass(this, Sistant.class);
					startActivity(intent);
				}				
				break;				
		}
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		
		// A 206 result for request 305 opens the assistant; it is also checked by the branch
		// below, which acts only on 201.
		if (resultCode == 206){
			switch (requestCode) {
			case 305:
				startActivity(new Intent(this,Sistant.class));
				break;
			}
		}
		if(requestCode == 302)
		{
			if(resultCode ==201)
			{
				// MainInfo's current POI is copied into the static Poi_action.poi before the
				// start, because the Intent carries only the entry tag.
				Poi_action.poi = MainInfo.GetInstance().getPoi();
				Intent intent = new Intent();
				intent.putExtra("entry", "col");
				intent.setClass(NaviSearch.this, Poi_action.class);
				startActivity(intent);
			}				
		}
		else
		{
			// Every request other than 302 that returns 201, history included, opens Poi_action
			// with the entry tag "navi".
			if(resultCode ==201)
			{
				Poi_action.poi = MainInfo.GetInstance().getPoi();
				Intent intent = new Intent();
				intent.putExtra("entry", "navi");
				intent.setClass(NaviSearch.this, Poi_action.class);
				startActivity(intent);
			}
		}
	}
}
