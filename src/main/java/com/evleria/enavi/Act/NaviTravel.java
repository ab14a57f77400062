/*
 * Builds a three-tab screen: a list of traffic cities, an expandable list of per-city camera
 * videos, and a fixed expandable list of travel tools. Tab contents are built when first shown, in
 * createTabContent. The city and video tabs reuse lists cached in TransferData; otherwise they
 * start an AsyncTask that fetches JSON from the server, stores it in that cache and fills the view
 * on the UI thread. Picking a city either switches the map at once and finishes, or, when the fee
 * version type is "201", starts the fee module. The switch then completes later in NHandler or
 * onActivityResult, both of which read the city saved in m_City.
 */
package com.evleria.enavi.Act;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.besttone.statapi.StatApi;
import com.mellerex.network.stat.NetStat;
import com.evleria.Constant;
import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.AppModel;
import com.evleria.base.BaseActivity;
import com.evleria.base.BaseHandler;
import com.evleria.base.map.MapStatus;
import com.evleria.data.TransferData;
import com.evleria.dlg.DialogManager;
import com.evleria.fee.BuyActivity;
import com.evleria.pubobj.City;
import com.evleria.pubobj.RegionNode;
import com.evleria.tools.NetTool;
import com.evleria.view.NoScrollExpandableListView;
import com.evleria.view.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * 功能：出行工具，包括：list根据出行工具列表、webbrowser查看具体天气、公交、航班信息
 */
public class NaviTravel extends BaseActivity implements TabHost.OnTabChangeListener,TabHost.TabContentFactory{

    private ScrollView m_ScrollView;
    private TabHost m_TabHost;
    private TabWidget m_TabWidget;
    /**
     * Tab tags; createTabSpec, changeTab and createTabContent all compare against these strings,
     * so a changed value must still match in all three.
     */
    private String m_Tab_Tag_Traffic = "traffic";
    private String m_Tab_Tag_Video = "video";
    private String m_Tab_Tag_Tool = "tool";
    /**
     * Views behind each tab, looked up by id when createTabContent first builds that tab;
     * changeTab checks the two expandable ones for null before touching them.
     */
    private NoScrollExpandableListView m_TabView_Megaeyes;
    private NoScrollExpandableListView m_TabView_Tools;
    private NoScrollListView m_TabView_Traffic;
    /**
     * City chosen while fee authorization is pending; NHandler case 8196 and onActivityResult read
     * it, so it must be assigned before startDelayChargeFeeAuth is called.
     */
    private City m_City = null;

    /**
     * Sets up the tab host with this activity as content factory, selects the traffic tab and
     * applies its highlight directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ui_navitravel);

        // Created before any tab content so the city click listeners can pass it to the fee
        // module.
        m_oHandler = new NHandler(this);

        m_TabHost = (TabHost) findViewById(R.id.tabhost);
        // A TabHost found by id needs setup() before tabs can be added to it.
        m_TabHost.setup();
        m_TabWidget = m_TabHost.getTabWidget();

        m_TabHost.addTab(createTabSpec(m_Tab_Tag_Traffic, "路况"));
        m_TabHost.addTab(createTabSpec(m_Tab_Tag_Video, "全球眼"));
        m_TabHost.addTab(createTabSpec(m_Tab_Tag_Tool, "出行工具"));
        m_TabHost.setOnTabChangedListener(this);
        m_TabHost.setCurrentTabByTag(m_Tab_Tag_Traffic);

        m_ScrollView = (ScrollView) findViewById(R.id.sv_ScrollView);
        // Posted so the scroll runs after layout has measured the content; a direct scrollTo here
        // would run before that.
        m_ScrollView.post(new Runnable() {
            @Override
            public void run() {
                m_ScrollView.scrollTo(0, 0);
            }
        });
        // Called explicitly because the traffic tab is already current when the listener is
        // attached, so no change event fires for it.
        changeTab(m_Tab_Tag_Traffic);

    }

    /**
     * Only result code 8204 together with request code 8206, the code used for the delayed fee
     * auth and for BuyActivity, is handled here. Every other combination goes straight to the
     * superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch (resultCode) {
		case 8204: {
			switch (requestCode) {
				case 8206: {
					// 计费结束后地图定位到所选中的城市
                    NaviManager.getInstance().getMap().setCenter(m_City.getLon(), m_City.getLat());
                    if (!NaviManager.getInstance().getMap().getTrafInfoStat()) {
                        // 默认打开路况
                        NaviManager.getInstance().getMap().setTrafInfoStat(true);
                    }
                    // 如果当前正在轨迹记录，需要保存
                    if (MapStatus.IsTrace()) {
                        MapStatus.StopTrace();
                    }
                    // Same status flag, result code and finish sequence as the non-fee path in the
                    // click listeners and in NHandler, so the caller sees the same outcome either
                    // way.
                    MapStatus.AddMapStatus(131072);
                    setResult(258);
                    finish();
                    super.onActivityResult(requestCode, resultCode, data);
					break;
				}
				default:
					super.onActivityResult(requestCode, resultCode, data);
					break;
			}
			break;
		}
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
    }

    /**
     * Left empty; this screen saves nothing here.
     */
    @Override
    protected void saveData() {
    }

    @Override
    public void onTabChanged(String tabId) {
        changeTab(tabId);
    }

    /**
     * Resets every indicator title to the off background, then turns on the one whose index
     * matches the tag. Indices 0, 1 and 2 follow the order in which onCreate added the tabs.
     */
    private void changeTab(String tabId) {
        int childNum = m_TabWidget.getChildCount();
        RelativeLayout tabView = null;
        for (int i = 0; i < childNum; i++) {
            tabView = (RelativeLayout) m_TabWidget.getChildAt(i);
            TextView titleView = (TextView) tabView.findViewById(R.id.tv_TabTitle);
            titleView.setBackgroundResource(R.drawable.ui_map_menu_panel_tab_off);
        }

        if (tabId.equals(m_Tab_Tag_Traffic)){
            tabView = (RelativeLayout) m_TabWidget.getChildAt(0);
            TextView titleView = (TextView) tabView.findViewById(R.id.tv_TabTitle);
            titleView.setBackgroundResource(R.drawable.ui_map_menu_panel_tab_on);
        } else if (tabId.equals(m_Tab_Tag_Video)) {
            tabView = (RelativeLayout) m_TabWidget.getChildAt(1);
            TextView titleView = (TextView) tabView.findViewById(R.id.tv_TabTitle);
            titleView.setBackgroundResource(R.drawable.ui_map_menu_panel_tab_on);

            // 单层的直接展开第一层
            if (m_TabView_Megaeyes != null && m_TabView_Megaeyes.getAdapter() != null
            		&& m_TabView_Megaeyes.getAdapter().getCount() == 1) {
            	// getAdapter() returns the flattened row adapter, so its count is 1 only while a
            	// single group is still collapsed. An already expanded group, or a list with
            	// several groups, is left alone.
            	m_TabView_Megaeyes.expandGroup(0);
            }
        } else if (tabId.equals(m_Tab_Tag_Tool)){
            tabView = (RelativeLayout) m_TabWidget.getChildAt(2);
            TextView titleView = (TextView) tabView.findViewById(R.id.tv_TabTitle);
            titleView.setBackgroundResource(R.drawable.ui_map_menu_panel_tab_on);

            // 单层的直接展开第一层
            if (m_TabView_Tools != null && m_TabView_Tools.getAdapter() != null
            		&& m_TabView_Tools.getAdapter().getCount() == 1) {
            	m_TabView_Tools.expandGroup(0);
            }
        } 
    }

    /**
     * Inflates a custom indicator carrying the title, and sets this activity as content factory so
     * createTabContent supplies the view when the tab is first shown.
     */
    private TabHost.TabSpec createTabSpec(String tag, String title) {
        TabHost.TabSpec tabSpec = m_TabHost.newTabSpec(tag);
        RelativeLayout indicatorView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.ui_tab_indicator, null);
        TextView titleView = (TextView) indicatorView.findViewById(R.id.tv_TabTitle);
        titleView.setText(title);
        tabSpec.setIndicator(indicatorView);
        tabSpec.setContent(this);
        return tabSpec;
    }

    /**
     * Returns views already present in the layout, found by id, rather than new ones. Each is
     * filled from the TransferData cache or later by a background task, so it may be returned
     * empty. An unknown tag yields null.
     */
    @Override
    public View createTabContent(String tag) {
        if (tag.equals(m_Tab_Tag_Traffic)) {
            // 有缓存的城市列表时直接使用，否则从服务器获取
        	m_TabView_Traffic = (NoScrollListView) findViewById(R.id.nslv_traffic);
        	m_TabView_Traffic.setVisibility(View.VISIBLE);

            // A null cache and an empty cache both start a fetch; the task fills m_TabView_Traffic
            // when it completes.
            final ArrayList<City> data = TransferData.m_TravelCityList;
            if (data != null) {
                int cnt = data.size();
            	if (cnt > 0) {
	                // Names are copied in list order, so an adapter position equals the index into
	                // data, which the click listener relies on.
	                String[] list = new String[cnt];
	                
	                for (int i = 0; i < cnt; i++) {
	                	list[i] = data.get(i).getName();
	                }
	                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.ui_simple_list_item, list);
	                m_TabView_Traffic.setAdapter(adapter);
	                m_TabView_Traffic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	                	
	                	@Override
	                	public void onItemClick(AdapterView<?> parent, View view,
	                			int position, long id) {
	                		final City city = data.get(position);

                            // Fee path: the city is stored and the handler handed to the fee
                            // module; the map change then happens in NHandler or onActivityResult
                            // instead of here.
                            if(AppModel.getCurAppFeeVersionType().equals("201")) {
                                // 需要计费
                                m_City = city;
                                NaviManager.getInstance().getAppFeeModule().setHandler(m_oHandler);
                                // 使用延时计费方式
                                NaviManager.getInstance().getAppFeeModule().startDelayChargeFeeAuth(NaviTravel.this, 8206);
                            } else {
                                // Non-fee path: recentre on the city, make sure traffic display is
                                // on, and stop any running trace before leaving.
                                NaviManager.getInstance().getMap().setCenter(city.getLon(), city.getLat());
                                if (!NaviManager.getInstance().getMap().getTrafInfoStat()) {
                                    NaviManager.getInstance().getMap().setTrafInfoStat(true);
                                }
                                // 如果当前正在轨迹记录，需要保存
                                if (MapStatus.IsTrace()) {
                                    MapStatus.StopTrace();
                                }
                                // Flags the map status, returns 258 to the caller and closes;
                                // every city-selection path ends with these three steps.
                                MapStatus.AddMapStatus(131072);
                                setResult(258);
                                finish();
                            }
	                	}
	    			});
            	} else {
            		new InitTrafficTabSyncTask().execute();
            	}
            } else {
            	new InitTrafficTabSyncTask().execute();
            }

            return m_TabView_Traffic;
        } else if (tag.equals(m_Tab_Tag_Video)) {
        	m_TabView_Megaeyes = (NoScrollExpandableListView) findViewById(R.id.nselv_megaeyes);
            
            // Each entry becomes one group: the key is the city name, the value its list of
            // "road|#|url" strings from getCityMegaeyesMap. Groups follow HashMap iteration order,
            // not the server's order.
            Map<String, ArrayList<String>> mapData = TransferData.m_TravelMegaeyesMap;
            if (mapData != null) {
                int cnt = mapData.size();
            	if (cnt > 0) {
					final TreeListViewAdapter adapter = new TreeListViewAdapter(this, true);
		            Iterator iter = mapData.entrySet().iterator();
		            while(iter.hasNext()) {
		            	Entry entry = (Entry) iter.next();
		                String cityname = (String) entry.getKey();
		                ArrayList<String> child = (ArrayList<String>)entry.getValue();
		                adapter.addGroup(cityname, child);
		            }
		            m_TabView_Megaeyes.setVisibility(View.VISIBLE);
	                m_TabView_Megaeyes.setAdapter(adapter);
	                // Only a lone group is opened automatically.
	                if (adapter.getGroupCount() == 1) {
	                	m_TabView_Megaeyes.expandGroup(0);
	                }
	                m_TabView_Megaeyes.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
	        			
	        			@Override
	        			public boolean onChildClick(ExpandableListView parent, View v,
	        					int groupPosition, int childPosition, long id) {
	        				// Child strings join road and video address with "|#|", and the text
	        				// after index + 3 is the address. Example: in "A|#|B" the separator is
	        				// at index 1, so the substring starts at 4 and yields "B".
	        				String url = (String) adapter.getChild(groupPosition, childPosition);
	        				DialogManager.getVideo(NaviTravel.this, url.substring(url.indexOf("|#|") + 3)).show();
	        				return false;
	        			}
	        		});
            	} else {
            		new InitMegaeyesTabSyncTask().execute();
            	}
            } else {
            	new InitMegaeyesTabSyncTask().execute();
            }
        	
            return m_TabView_Megaeyes;
        } else if (tag.equals(m_Tab_Tag_Tool)) {
        	initToolsTabView();
            return m_TabView_Tools;
        } else {
            return null;
        }
    }
    
    /**
     * Builds one fixed group of tool names. The click handler picks its action by child position,
     * so the order of the add calls decides what each entry does.
     */
    private void initToolsTabView() {
    	m_TabView_Tools = (NoScrollExpandableListView) findViewById(R.id.nselv_tools);
    	
    	TreeListViewAdapter adapter = new TreeListViewAdapter(this, false);
        String group = "全国";
        ArrayList<String> child = new ArrayList<String>();
        child.add("天气预报");
		child.add("公交查询");
		child.add("列车时刻");
		// The flight entry is added only when the upper-cased device model does not contain "SCH".
		// It is added last, so leaving it out shifts no other position.
		if (!Build.MODEL.toUpperCase().contains("SCH")) {
			child.add("航班查询");
		}
        
        adapter.addGroup(group, child);
        
    	m_TabView_Tools.setVisibility(View.VISIBLE);
    	m_TabView_Tools.setAdapter(adapter);
    	if (adapter.getGroupCount() == 1) {
        	m_TabView_Tools.expandGroup(0);
        }
    	m_TabView_Tools.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
			    // Takes the first entry of the app's city choices; only the weather case uses it,
			    // for its AC value in the page address.
			    RegionNode city = (RegionNode) m_App.getCityChoices().get(0);
				// Group 1 cases only show a toast; this adapter holds a single group added above,
				// so this list never reaches them.
				switch (groupPosition) {
				case 0:
					switch (childPosition) {
					case 0:
					    if (AppModel.IsNeedNetStat()) {
							NetStat.onEvent("0070021010", "天气预报", "宫格进天气预报");
						}
						StatApi.onEvent(NaviTravel.this, "天气预报");
					    Toast.makeText(NaviTravel.this, "天气预报", Toast.LENGTH_SHORT).show();
					    // Hands the page address and title to WebBrowser through its static
					    // fields, which must be set before the startActivityForResult after the
					    // switch.
					    WebBrowser.strUrl = new StringBuffer().append(Constant.domain_enavi_server).append("telecomnavi/valueaddedsv?action=weatherold&areacode=").append(city.AC).toString();
                        WebBrowser.topTitle = "天气预报";
						break;
					case 1:
						// Bus query opens its own activity and returns at once, so the WebBrowser
						// launch after the switch is skipped.
						startActivityForResult(new Intent().setClass(NaviTravel.this, BusQuery.class), 0);
						return false;
					case 2:
						if (AppModel.IsNeedNetStat()) {
							NetStat.onEvent("0070021012", "火车时刻", "火车时刻");
						}
						StatApi.onEvent(NaviTravel.this, "火车时刻");
						// A duration of 0 has the same value as Toast.LENGTH_SHORT.
						Toast.makeText(NaviTravel.this, "列车时刻", 0).show();
                        WebBrowser.strUrl = "http://wap.118114.cn/bst/train/c.jsp?fr=tydh";
                        WebBrowser.topTitle = "列车时刻";
						break;
					case 3:
						if (AppModel.IsNeedNetStat()) {
							NetStat.onEvent("0070021011", "航班查询", "航班查询");
						}
						StatApi.onEvent(NaviTravel.this, "航班查询");
						Toast.makeText(NaviTravel.this, "航班查询", 0).show();
                        WebBrowser.strUrl = "http://wap.118114.cn/bst/planticket/txt.jsp?colid=2009&fr=tydh";
                        WebBrowser.topTitle = "航班查询";
						break;
					default:
						break;
					}
					// Runs for every group 0 child except position 1, which has already returned.
					startActivityForResult(new Intent().setClass(NaviTravel.this, WebBrowser.class), 0);
					break;
				case 1:
					switch (childPosition) {
					case 0:
						Toast.makeText(NaviTravel.this, "广州地铁", Toast.LENGTH_SHORT).show();
						break;
					case 1:
						Toast.makeText(NaviTravel.this, "广珠轻轨", Toast.LENGTH_SHORT).show();
						break;
					case 2:
						Toast.makeText(NaviTravel.this, "广州轮渡", Toast.LENGTH_SHORT).show();
						break;
					case 3:
						Toast.makeText(NaviTravel.this, "广州机场大巴", Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
    }

    /**
     * Expandable adapter keyed by group index. addGroup stores each child list under the group
     * count before the add, so group i's children sit at m_Children.get(i). Row views are inflated
     * fresh on every call rather than reused from convertView.
     */
    private class TreeListViewAdapter extends BaseExpandableListAdapter {

        private ArrayList<String> m_Group;
        /**
         * Scratch holder for the last child list looked up; each getter reassigns it before use.
         */
        private ArrayList<String> m_Child;
        private HashMap<Integer, ArrayList<String>> m_Children;
        /**
         * When true, child rows show an icon that opens the video; when false the icon is hidden.
         */
        private boolean m_IsMegaeyes = false;
        private Context m_Context;

        public TreeListViewAdapter(Context context, boolean isMegaeyes) {
            this.m_Context = context;
            this.m_IsMegaeyes = isMegaeyes;
            m_Group = new ArrayList<String>();
            m_Child = new ArrayList<String>();
            m_Children = new HashMap<Integer, ArrayList<String>>();
        }

        public void addGroup (String group, ArrayList<String> child) {
            // Using size() before add gives keys 0, 1, 2 in insertion order. The list reference
            // itself is stored, so later changes to it by the caller show through.
            m_Children.put(m_Group.size(), child);
            m_Group.add(group);
        }

        public Object getChild(int groupPosition, int childPosition) {
            m_Child = m_Children.get(groupPosition);
            return m_Child.get(childPosition);
        }

        /**
         * Ids are just child positions and repeat across groups; hasStableIds reports false.
         */
        public long getChildId(int groupPosition, int childPosition) {
            m_Child = m_Children.get(groupPosition);
            return childPosition;
        }

        public int getChildrenCount(int groupPosition) {
            m_Child = m_Children.get(groupPosition);
            return m_Child.size();
        }

        public Object getGroup(int groupPosition) {
            return m_Group.get(groupPosition);
        }

        public int getGroupCount() {
            return m_Group.size();
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            m_Child = m_Children.get(groupPosition);
            final String childName = m_Child.get(childPosition);
        	convertView = LayoutInflater.from(m_Context).inflate(R.layout.ui_megaeyes_item_child, null);

            TextView title = (TextView) convertView.findViewById(R.id.tv_title);
            // Shows only the road part before "|#|"; strings without it, such as the tool names,
            // are shown whole. A separator at index 0 also falls to the else branch, since the
            // test is > 0.
            if (childName.indexOf("|#|") > 0) {
            	title.setText(childName.substring(0, childName.indexOf("|#|")));
            } else {
            	title.setText(childName);
            }
            ImageView icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            if (m_IsMegaeyes) {
            	icon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Same split as the child-click listener: everything after the separator
						// is the video address.
						String url = childName.substring(childName.indexOf("|#|") + 3);
						DialogManager.getVideo(NaviTravel.this, url).show();
					}
				});
            } else {
            	icon.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
        		ViewGroup parent) {
            final String groupName = m_Group.get(groupPosition);
        	convertView = LayoutInflater.from(m_Context).inflate(R.layout.ui_megaeyes_item_group, null);
            TextView title = (TextView) convertView.findViewById(R.id.tv_title);
            title.setText(groupName);
            ImageView icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            // The group icon reflects the expanded state passed in for that row.
            if (isExpanded) {
            	icon.setBackgroundResource(R.drawable.ui_expandlistview_item_group_open);
            } else {
            	icon.setBackgroundResource(R.drawable.ui_expandlistview_item_group_close);
            }
            return convertView;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }
    
    // 延时获取出行的城市列表
    private class InitTrafficTabSyncTask extends AsyncTask<Void, Void, ArrayList<City>> {
    	
    	/**
    	 * Shown from onPreExecute until onPostExecute; cancelling it cancels the task and closes
    	 * the whole screen.
    	 */
    	private ProgressDialog m_ProgressDialog;

    	@Override
    	protected void onPreExecute() {
    		m_ProgressDialog = new ProgressDialog(NaviTravel.this);
            m_ProgressDialog.setTitle("请稍候");
            m_ProgressDialog.setMessage("正在获取路况城市列表……");
            m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					InitTrafficTabSyncTask.this.cancel(true);
					NaviTravel.this.finish();
				}
			});
            m_ProgressDialog.show();
    		super.onPreExecute();
    	}
    	
		@Override
		protected ArrayList<City> doInBackground(Void... params) {
			// Starts empty and stays empty, or only partly filled, if the fetch or parsing throws,
			// since the exception is only printed. onPostExecute treats an empty list as a network
			// failure.
			ArrayList<City> cityList = new ArrayList<City>();
			StringBuilder url = new StringBuilder();
			url.append(Constant.domain_enavi_server).append("eNaviTraffic/getTrafficList.json");
			
			try{
				// 获取并保存路况城市数据
				String cityListStr = NetTool.getData(url.toString());
				// Expects a JSON array of objects with string cityname and citycode and integer
				// lon and lat.
				JSONArray array = new JSONArray(cityListStr);
				for(int i = 0; i < array.length(); i++) {
					JSONObject jsonObj = array.getJSONObject(i);
				    City city = new City();
				    city.setName(jsonObj.getString("cityname"));
				    city.setCode(jsonObj.getString("citycode"));
				    city.setLon(jsonObj.getInt("lon"));
				    city.setLat(jsonObj.getInt("lat"));
				    cityList.add(city);
				}
				// Reached only when the whole array parses. A partly parsed list is still returned
				// to the UI but is not cached, so the next visit fetches again.
				TransferData.m_TravelCityList = cityList;
			} catch(Exception e) {
				e.printStackTrace();
			}
		
			return cityList;
		}
		
		@Override
		protected void onPostExecute(final ArrayList<City> result) {
			if (isCancelled()) {
                return;
            }
			
			if (m_ProgressDialog != null && m_ProgressDialog.isShowing()) {
                m_ProgressDialog.dismiss();
                m_ProgressDialog = null;
            }
			
			// result is never null, because doInBackground always returns the list it created.
			int totalCount = result.size();
            if (totalCount > 0) {
                String[] cityNameList = new String[totalCount];
                for (int i = 0; i < totalCount; i++) {
                	cityNameList[i] = result.get(i).getName();
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(NaviTravel.this, R.layout.ui_simple_list_item, cityNameList);
                m_TabView_Traffic.setAdapter(adapter);
                // Same selection logic as the cached-list listener in createTabContent, reading
                // from the fetched result instead; changes must be made in both.
                m_TabView_Traffic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        final City city = result.get(position);

                        if(AppModel.getCurAppFeeVersionType().equals("201")) {
                            // 需要计费
                            m_City = city;
                            NaviManager.getInstance().getAppFeeModule().setHandler(m_oHandler);
                            // 使用延时计费方式
                            NaviManager.getInstance().getAppFeeModule().startDelayChargeFeeAuth(NaviTravel.this, 8206);
                        } else {
                        	NaviManager.getInstance().getMap().setCenter(city.getLon(), city.getLat());
                            if (!NaviManager.getInstance().getMap().getTrafInfoStat()) {
                                NaviManager.getInstance().getMap().setTrafInfoStat(true);
                            }
                            // 如果当前正在轨迹记录，需要保存
                            if (MapStatus.IsTrace()) {
                                MapStatus.StopTrace();
                            }
                            MapStatus.AddMapStatus(131072);
                            setResult(258);
                            finish();
                        }
                    }
                });
            } else {
                // An empty result, whether from a failed fetch or an empty server array, leaves
                // the list blank and only shows this toast.
                Toast.makeText(NaviTravel.this, "网络异常，暂无法获取到路况城市列表，请稍后重试！", Toast.LENGTH_SHORT).show();
            }
            
			super.onPostExecute(result);
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			if (isCancelled()) {
                return;
            }
			super.onProgressUpdate(values);
		}
    	
    }
    
    // 延时获取全球眼的视频列表
    private class InitMegaeyesTabSyncTask extends AsyncTask<Void, Void, Map<String, ArrayList<String>>> {
    	
    	private ProgressDialog m_ProgressDialog;
    	/**
    	 * Only read in onPostExecute, where it gates the error toast together with an empty map.
    	 */
    	private boolean isError = false;

    	@Override
    	protected void onPreExecute() {
    		m_ProgressDialog = new ProgressDialog(NaviTravel.this);
            m_ProgressDialog.setTitle("请稍候");
            m_ProgressDialog.setMessage("正在获取全球眼列表……");
            m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					InitMegaeyesTabSyncTask.this.cancel(true);
					NaviTravel.this.finish();
				}
			});
            m_ProgressDialog.show();
    		super.onPreExecute();
    	}
    	
		@Override
		protected Map<String, ArrayList<String>> doInBackground(Void... params) {
			// Unlike the traffic task, the cache is written even when the fetch fails, with an
			// empty map. createTabContent treats an empty map like null, so the next visit fetches
			// again.
			Map<String, ArrayList<String>> cityMap= getCityMegaeyesMap();
			// 将全球眼数据保存到Transfer中，以便避免重新获取
			TransferData.m_TravelMegaeyesMap = cityMap;
			return cityMap;
		}

		/*********************** 全球眼 ***********************/
		private Map<String, ArrayList<String>> getCityMegaeyesMap() {
			Map<String, ArrayList<String>> cMap = new HashMap<String, ArrayList<String>>();
			StringBuilder url = new StringBuilder();
            url.append(Constant.domain_enavi_server).append("eNaviTraffic/getMegaeyesList.json");
            
            String cityListStr = NetTool.getData(url.toString());
            try{
            	// 全球眼
    			JSONArray array = new JSONArray(cityListStr);
    			// Expects an array of objects with a city name and a megaeyeslist array of road
    			// and url pairs. Each camera becomes "road|#|url"; road "X" with url "Y" gives
    			// "X|#|Y".
    			for(int i = 0; i < array.length(); i++) {
    				JSONObject jsonObj = array.getJSONObject(i);
    				ArrayList<String> megaeyesList = new ArrayList<String>();
    				JSONArray subArray = jsonObj.getJSONArray("megaeyeslist");
    				int subLength = subArray.length();
    				for (int j = 0; j < subLength; j++) {
    					JSONObject jObj = subArray.getJSONObject(j);
    					// 用"|#|"来分隔road和url
    					megaeyesList.add(new StringBuilder(jObj.getString("road"))
    							.append("|#|").append(jObj.getString("url")).toString());
    		        }
    				// A repeated city name replaces the earlier list, because the map is keyed by
    				// name.
    				cMap.put(jsonObj.getString("city"), megaeyesList);
    			}
            } catch(Exception e) {
            	e.printStackTrace();
			}
		
			// Returns whatever was parsed before any exception, possibly an empty map.
			return cMap;
		}
		
		@Override
		protected void onPostExecute(final Map<String, ArrayList<String>> mapData) {
			if (isCancelled()) {
                return;
            }
			
			if (m_ProgressDialog != null && m_ProgressDialog.isShowing()) {
                m_ProgressDialog.dismiss();
                m_ProgressDialog = null;
            }
            
			// Mirrors the cached branch in createTabContent: one group per city, auto-expanded
			// when alone, and the same address split on child click.
			final TreeListViewAdapter adapter = new TreeListViewAdapter(NaviTravel.this, true);
            Iterator iter = mapData.entrySet().iterator();
            while(iter.hasNext()) {
            	Entry entry = (Entry) iter.next();
                String cityname = (String) entry.getKey();
                ArrayList<String> child = (ArrayList<String>)entry.getValue();
                adapter.addGroup(cityname, child);
            }
            // The list is shown and given an adapter even when the map is empty, leaving a visible
            // but empty list.
            m_TabView_Megaeyes.setVisibility(View.VISIBLE);
            m_TabView_Megaeyes.setAdapter(adapter);
            if (adapter.getGroupCount() == 1) {
            	m_TabView_Megaeyes.expandGroup(0);
            }
            m_TabView_Megaeyes.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
    			
    			@Override
    			public boolean onChildClick(ExpandableListView parent, View v,
    					int groupPosition, int childPosition, long id) {
    				String url = (String) adapter.getChild(groupPosition, childPosition);
    				DialogManager.getVideo(NaviTravel.this, url.substring(url.indexOf("|#|") + 3)).show();
    				return false;
    			}
    		});
            
            // 如果数据获取为空且出现了异常提示用户
            if (mapData.size() == 0 && isError) {
            	Toast.makeText(NaviTravel.this, "网络连接错误，本服务需要开启WiFi或者3G网络，请更改网络连接稍后重试！", Toast.LENGTH_SHORT).show();;
            }
            
			super.onPostExecute(mapData);
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			if (isCancelled()) {
                return;
            }
			super.onProgressUpdate(values);
		}
    	
    }
    
    /**
     * Receives fee-module results after startDelayChargeFeeAuth. 8196 finishes the city switch
     * using m_City, 8197 opens BuyActivity with request code 8206 so onActivityResult can finish
     * it, and 8198 shows a timeout toast. Any other code returns false, reporting it as not
     * handled.
     */
    class NHandler extends BaseHandler {

        public NHandler(Activity act) {
            m_oAct = act;
        }

        @Override
        public boolean handleMsg(Message msg) {
            boolean bRes = true;

            switch (msg.what) {
                case 8196: {
                    NaviManager.getInstance().getMap().setCenter(m_City.getLon(), m_City.getLat());
                    if (!NaviManager.getInstance().getMap().getTrafInfoStat()) {
                        NaviManager.getInstance().getMap().setTrafInfoStat(true);
                    }
                    // 如果当前正在轨迹记录，需要保存
                    if (MapStatus.IsTrace()) {
                        MapStatus.StopTrace();
                    }
                    MapStatus.AddMapStatus(131072);
                    setResult(258);
                    finish();
                    break;
                }
                case 8197: {
                    Intent intent = new Intent(NaviTravel.this, BuyActivity.class);
                    // Request code 8206 matches the case onActivityResult checks, together with
                    // result code 8204, to complete the switch.
                    startActivityForResult(intent, 8206);
                    break;
                }
                case 8198: {
                	Toast.makeText(NaviTravel.this, "网络连接超时，请检查网络，稍后再试。", Toast.LENGTH_SHORT).show();
                    break;
                }
                default: {
                    bRes = false;
                    break;
                }
            }
            return bRes;
        }
    }

}
