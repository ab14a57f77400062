/*
 * Help menu listing four entries, each with a title and a description. A tapped row opens the
 * matching screen through the IDX_ constants. Rows are built from the parallel arrays arrs and
 * desc, so the order of those arrays must match the constants.
 */
package com.evleria.navi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evleria.R;

public class Help extends NavitoListActivity
{
	private SelectItemArrayAdapter adapter;
	ListView lv;
	/**
	 * Must have the same length as desc, since the loop indexes both by i.
	 */
	private String arrs[]= new String[]{"推荐给好友","版本信息","免责声明","关于"};
	private String desc[]= new String[]{"把语音导航推荐给您的好友","软件版本和地图数据版本信息","对免责事项的具体说明","软件供应商和地图数据供应商信息"};
	private final static int IDX_SHARETOFRIENDS = 0;
	private final static int IDX_EDITION = 1;
	private final static int IDX_ANNOUNCE = 2;
	private final static int IDX_ABOUT = 3;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uisinglelist);
		
		adapter = new SelectItemArrayAdapter(this);
		for (int i=0;i<arrs.length;i++) 
		{   
			adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.lefticon),arrs[i],desc[i],false)); 
		} 
		lv = getListView();
		lv.setAdapter(adapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						// Position equals array index. Any position outside the four constants
						// falls through to default and does nothing.
						switch(position)
						{
							case Help.IDX_SHARETOFRIENDS:
							{
								startActivity(new Intent(Help.this, ShareToFriends.class));
								break;
							}
							case Help.IDX_EDITION:
							{
								startActivity(new Intent(Help.this, Edition.class));
								break;
							}
							case Help.IDX_ANNOUNCE:
							{
								startActivity(new Intent(Help.this, AboutAnnounce.class));
								break;
							}
							case Help.IDX_ABOUT:
							{
								startActivity(new Intent(Help.this, About.class));
								break;
							}
							default:
								break;
						}
					}
				});
	}
}
