/*
 * Shows subway maps city by city. On start it reads the saved city code, using 11000 when none is
 * stored, and loads the city list through SubwayDataManager. It then either opens that city's map
 * or shows the selectable city list. Almost every screen change goes through MessageHandler:
 * clicks, back presses and loader callbacks post message codes to it, and it swaps between the
 * city list and a ViewArea map, shows or removes dialogs and places the station bubble. A non-null
 * viewArea means a map is on screen, and selectedIndex indexes stations.
 */
package com.evleria.subway;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.R;
import com.evleria.base.ActivityHandler;
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.pubobj.PoiBase;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.PaddingFixer;
import com.evleria.widget.PoiListAdapter;
import com.evleria.widget.PoiListItem;

import java.util.List;

public class SubWayActivity extends BaseActivity {
	private SubwayMap pointPositioner = null;
	private TextView titleText = null;
	private ImageButton backButton = null;
	private ImageButton cityListButton = null;
	private ListView listView;
	private LinearLayout topLayout;
	private SubWayBuddle buddle;
	private List<CityInfo> stations;
	private ViewArea viewArea;
	private LinearLayout buddleLayout;
	private LinearLayout viewAreaLayout;
	private LinearLayout.LayoutParams viewLayoutParams;
	private SubwayZoomView zoomView = null;
	
	/**
	 * Display size in pixels, refreshed on configuration changes and passed to
	 * SubwayMap.computePosition to place the bubble.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	private SubwayDataManager loader;
	/**
	 * Position of the chosen city in stations, or -1 until a city is matched or clicked; handlers
	 * index stations with it directly.
	 */
	private int selectedIndex = -1;
	private DialogFactory dialogs;
	private int cityCode = 0;
	/**
	 * True when the activity opened straight on a saved city; back presses and message 4194311
	 * then finish the activity.
	 */
	private boolean showingDetail = false;
	private int statusBarHeight = 0;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		onScreenChanged();
	}
    
	/**
	 * Re-reads the display size, hides the bubble because its pinned position no longer matches
	 * the screen, and lets the map re-measure.
	 */
	private void onScreenChanged(){
		if ( EnaviAplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			screenWidth = EnaviAplication.getInstance().getResources().getDisplayMetrics().widthPixels;
			screenHeight = EnaviAplication.getInstance().getResources().getDisplayMetrics().heightPixels;
		}else{
			screenWidth = EnaviAplication.getInstance().getResources().getDisplayMetrics().widthPixels;
			screenHeight = EnaviAplication.getInstance().getResources().getDisplayMetrics().heightPixels;
		}
		m_oHandler.sendEmptyMessage(4194406);
		if(viewArea != null){
			viewArea.refreshScreenSize();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_oHandler = new MessageHandler(this);
		setContentView(R.layout.subway_activity);
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible display frame is kept as the status bar height.
		statusBarHeight = frame.top;
		screenWidth = EnaviAplication.getInstance().getResources().getDisplayMetrics().widthPixels;
		screenHeight = EnaviAplication.getInstance().getResources().getDisplayMetrics().heightPixels;
		topLayout = (LinearLayout) findViewById(R.id.subtop);
		listView = (ListView) findViewById(R.id.listview);
		PaddingFixer.getInstance().fixListViewPadding(listView);
		buddle = new SubWayBuddle(this);
		buddleLayout = (LinearLayout) findViewById(R.id.buddle);
		buddleLayout.addView(buddle);
		// The bubble starts hidden; message 4194404 shows it when a station is picked.
		buddleLayout.setVisibility(View.GONE);
		viewAreaLayout = (LinearLayout) findViewById(R.id.ll_viewArea);
		zoomView = (SubwayZoomView) findViewById(R.id.zoomcontrols);
		// Zoom-out stays disabled until a zoom-in click or a zoom-limit message enables it.
		zoomView.setIsZoomOutEnabled(false);
		// Shared by every ViewArea added in showViewArea, so each map fills its container.
		viewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		listView.setDividerHeight(0);
		initTitleBar();
		initContent();
	}
	
	private void initTitleBar() {
		View title = findViewById(R.id.top_title);
		backButton = (ImageButton)title.findViewById(R.id.title_left);
		cityListButton = (ImageButton)title.findViewById(R.id.title_right);
		titleText = (TextView)title.findViewById(R.id.title);
		backButton.setImageResource(R.drawable.ui_title_btn_back);
		cityListButton.setImageResource(R.drawable.ui_subway_citylist);
	}
	
	/**
	 * Chooses the first screen. With a city code it hides the list, shows the city loading dialog
	 * and opens the map at once if that city is downloaded and found in the list. With code 0 it
	 * shows the list title and either rebuilds the list from cached data or shows the lines
	 * loading dialog. In both cases it then asks the loader to check for updates, passing whether
	 * a city view is opening, and binds listeners.
	 */
	@SuppressWarnings("unchecked")
	private void initContent(){
		boolean haveCities = false;
		boolean observeUpdate =  false;
		// 37 is the key of the saved subway city setting
		if(m_App.getIntSettings().containsKey(37)){
			cityCode = (Integer)m_App.getIntSettings().get(37);
		}else{
			cityCode = 11000;
		}
		m_oHandler = new MessageHandler(this);
		loader = new SubwayDataManager(this, m_oHandler, ServerUrls.getInstance().getSubwayServer());
		dialogs = new DialogFactory();
		pointPositioner = new SubwayMap();
		// Reports whether a cached city list was read; stations is still checked for null below.
		haveCities = loader.loadFromFile();
		stations = loader.getCities();
		if(cityCode != 0){
			// Called for its side effect: it sets selectedIndex when the code is in the list.
			findStationById(cityCode);
			showingDetail = true;
			listView.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
			m_oHandler.sendEmptyMessage(4194306);
			if(cityListButton.getVisibility()!= View.VISIBLE)
				cityListButton.setVisibility(View.VISIBLE);
			// The map only opens here when the data is on disk and the code matched a list entry;
			// otherwise it waits for a later loader message.
			if(SubwayDataManager.isDownloaded(cityCode) && stations != null && selectedIndex != -1)
				m_oHandler.sendEmptyMessage(4194409);
			zoomView.setVisibility(View.VISIBLE);
			observeUpdate = true;
		}else{
			if(cityListButton.getVisibility() == View.VISIBLE)
				cityListButton.setVisibility(View.INVISIBLE);
			titleText.setText("\u5730\u94c1\u6982\u51b5\u56fe");
			showingDetail = false;
			if(haveCities && stations != null){
				m_oHandler.sendEmptyMessage(SubwayFileUtil.MSG_UPDATE_AVAILABLE);
			}else{
				m_oHandler.sendEmptyMessage(4194305);
			}
			zoomView.setVisibility(View.GONE);
		}
		loader.checkUpdate(observeUpdate);
		bindListeners();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		if(id > 4096)
			return dialogs.createDialog(this, id, m_oHandler);
		return super.onCreateDialog(id);
	}
	
	/**
	 * Linear search by cityCode that also stores the match position in selectedIndex. On duplicate
	 * codes the first match wins. It returns null and leaves selectedIndex unchanged when the list
	 * is missing or lacks the code.
	 */
	private CityInfo findStationById(int id){
		if(stations == null )
			stations = loader.getCities();
		if(stations != null ){
			for(int i = 0; i < stations.size(); i++){
				if(stations.get(i) != null && stations.get(i).cityCode == id){
					selectedIndex = i;
					return stations.get(i);
				}
			}
			return null;
		}else{
			return null;
		}
	}
	
	/**
	 * Switches to the city list: shows the list and top bar and hides the zoom controls. Each call
	 * rebuilds the adapter with one row per city in list order, so a row position equals an index
	 * into stations.
	 */
	private void showStationList(){
		if(listView == null || topLayout == null)
			return;
		if(listView.getVisibility() != View.VISIBLE)
			listView.setVisibility(View.VISIBLE);
		titleText.setText("\u5730\u94c1\u6982\u51b5\u56fe");
		zoomView.setVisibility(View.GONE);
		if(topLayout.getVisibility() != View.VISIBLE)
			topLayout.setVisibility(View.VISIBLE);
		if(stations == null )
			stations = loader.getCities();
		if(stations != null ){
			PoiListAdapter adapter = new PoiListAdapter(this, 5, m_oHandler);
			for(int i = 0; i < stations.size(); i++){
				PoiBase station = new PoiBase(stations.get(i).cityName,null,0,0);
				PoiListItem item = new PoiListItem(null,station,false,-1,Color.rgb(104,112,120));
				adapter.addItem(item);
				adapter.setShowDetail(false);
			}
			listView.setAdapter(adapter);
			// Handles a row click the same way as message 3870: it saves the choice under setting
			// 37, shows the loading dialog and opens the map at once if downloaded. It then always
			// calls downloadCity, whose completion message rebuilds the map.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Clicks are ignored while a map is open; resetViewArea clears viewArea to
					// re-enable them.
					if(viewArea != null){
						return;
					}
					selectedIndex = position;
					m_App.saveIntSetting(37, stations.get(position).cityCode);
					m_oHandler.sendEmptyMessage(4194306);
					if(SubwayDataManager.isDownloaded(stations.get(position).cityCode))
						m_oHandler.sendEmptyMessage(4194409);
					loader.downloadCity(stations.get(position).cityCode, stations.get(position).version);
				}
			});
		}
	}
	
	private void bindListeners(){
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View un){
				handleBack();
			}
		});
		cityListButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				listView.setVisibility(View.VISIBLE);
				topLayout.setVisibility(View.VISIBLE);
				// Message 4194407 tears down the current map through resetViewArea before the list
				// is rebuilt.
				m_oHandler.sendEmptyMessage(4194407);
				showStationList();
			}});
		zoomView.setOnZoomInClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Zoom failures are only logged. Zoom-out is enabled only after setInZoom returns;
				// later limits come from messages 4194412, 4194413 and 4194415.
				if(viewArea != null && viewArea.getImage() != null){
					try {
						viewArea.getImage().setInZoom();
						zoomView.setIsZoomOutEnabled(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			});
		
		zoomView.setOnZoomOutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(viewArea != null && viewArea.getImage() != null){
					try {
						viewArea.getImage().setOutZoom();
						zoomView.setIsZoomInEnabled(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			});
	}
	
	/**
	 * Replaces any current map with a new ViewArea for the city at selectedIndex. The old view is
	 * detached and its bitmap recycled first. Zoom is then reset to in-enabled and out-disabled,
	 * and the title is set from the city name. Callers must have set selectedIndex to a valid
	 * position.
	 */
	private void showViewArea(int index){
		if(viewArea != null){
			if(viewArea.getParent() != null ){
				viewAreaLayout.removeView(viewArea);
			}
			viewArea.recycleBitmap();
			viewArea = null;
		}
		
		viewArea = new ViewArea(this,stations.get(selectedIndex).cityCode, pointPositioner,m_oHandler);
		// A missing image only shows a toast; the view is still attached.
		if (viewArea == null || viewArea.getImage() == null) {
			Toast.makeText(this, "\u57ce\u5e02\u52a0\u8f7d\u5931\u8d25", Toast.LENGTH_SHORT).show();
		}
		viewAreaLayout.addView(viewArea,viewLayoutParams);
		zoomView.setVisibility(View.VISIBLE);
		zoomView.setIsZoomInEnabled(true);
		zoomView.setIsZoomOutEnabled(false);
		
		titleText.setText(stations.get(selectedIndex).cityName + "\u5730\u94c1");
		if(cityListButton.getVisibility()!= View.VISIBLE)
			cityListButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Dispatches the message codes that drive this activity's screens, dialogs and bubble.
	 */
	class MessageHandler extends ActivityHandler{
	
		public MessageHandler(Activity a){
			m_oAct = a;
		}
		
		@Override
		public boolean handleMsg(Message msg) {
			// Messages that arrive once the activity is finishing are dropped.
			if(m_oAct == null || (m_oAct != null && m_oAct.isFinishing()) )
				return false;
			// SubwayDataManager sees each message first; codes it consumes never reach the switch.
			if(SubwayDataManager.handleMessage(msg, m_oAct)){
				return true;
			}
			switch(msg.what){
			// Cancels loader work. In detail mode the activity finishes; otherwise it stays on the
			// list.
			case 4194311:
				if(loader != null){
					loader.cancel();
				}
				if(showingDetail){
					finish();
					return true;
				}
				break;
			case 4194308:
				removeDialog(DialogFactory.DIALOG_LOADING_LINES);
				restoreSelection();
				break;
			// arg1 selects the case: MSG_NO_SPACE_UPDATE finishes the activity, while
			// MSG_NO_SPACE_DOWNLOAD returns to the list and leaves detail mode, but only if the
			// list is not already visible.
			case 4194410:
				if(msg.arg1 == SubwayFileUtil.MSG_NO_SPACE_UPDATE){
					finish();
					return true;
				}else if(msg.arg1 == SubwayFileUtil.MSG_NO_SPACE_DOWNLOAD){
					if(listView.getVisibility() != View.VISIBLE){
						listView.setVisibility(View.VISIBLE);
						topLayout.setVisibility(View.VISIBLE);
						m_oHandler.sendEmptyMessage(4194407);
						if(cityListButton.getVisibility() == View.VISIBLE)
							cityListButton.setVisibility(View.INVISIBLE);
						showingDetail = false;
						showStationList();
					}
				}
				break;
			case 4194305:
				// Removing before showing makes showDialog build a fresh dialog instead of reusing
				// the cached one for that id.
				removeDialog(DialogFactory.DIALOG_LOADING_LINES);
				showDialog(DialogFactory.DIALOG_LOADING_LINES);
				break;
			case 4194306:
				removeDialog(DialogFactory.DIALOG_LOADING_CITY);
				showDialog(DialogFactory.DIALOG_LOADING_CITY);
				break;
			case SubwayFileUtil.MSG_UPDATE_AVAILABLE:
				removeDialog(DialogFactory.DIALOG_LOADING_LINES);
				restoreSelection();
				break;
			case SubwayFileUtil.MSG_NO_UPDATE:
				removeDialog(DialogFactory.DIALOG_LOADING_LINES);
				showDialog(DialogFactory.DIALOG_LINES_LOAD_FAILED);
				break;
			case 4194310:
				removeDialog(DialogFactory.DIALOG_LOADING_CITY);
				showDialog(DialogFactory.DIALOG_CITY_LOAD_FAILED);
				break;
			case SubwayFileUtil.MSG_DOWNLOAD_ERROR:
				removeDialog(DialogFactory.DIALOG_LOADING_CITY);
				removeDialog(DialogFactory.DIALOG_LOADING_LINES);
				if(msg.arg1 == SubwayFileUtil.MSG_NO_SPACE_DOWNLOAD){
					showDialog(DialogFactory.DIALOG_NO_SPACE_RETRY);
				}else{
					showDialog(DialogFactory.DIALOG_NO_SPACE);
				}
				break;
			// Both the already-downloaded shortcut and download completion open the map; when both
			// arrive, the second call replaces the first map.
			case 4194409:
				removeDialog(DialogFactory.DIALOG_LOADING_CITY);
				showViewArea(selectedIndex);
				break;
			case SubwayFileUtil.MSG_FILE_COMPLETE:
				removeDialog(DialogFactory.DIALOG_LOADING_CITY);
				showViewArea(selectedIndex);
				break;
			// msg.obj is the tapped Station and arg1/arg2 are its coordinates. SubwayMap turns
			// them into bubble offsets from the screen size, the image and the bitmap size, so
			// viewArea must exist.
			case 4194404:
				buddleLayout.setVisibility(View.VISIBLE);
				buddle.setStationInfo((Station)msg.obj);
				buddle.setPosition(
					pointPositioner.computePosition(screenWidth, 
							screenHeight, 
							msg.arg1, 
							msg.arg2, 
							viewArea.getImage(),
							viewArea.getBitmapW(),
							viewArea.getBitmapH())
				);
				break;
			// Recomputes the bubble position from the image's current station point; it does
			// nothing when there is no map or no station.
			case 4194405:
				if(viewArea == null){
					return true;
				}
				Station s = viewArea.getImage().getSubWayPoint();
				if(s == null)
					return true;
				buddle.setPosition(
						pointPositioner.computePosition(screenWidth, 
								screenHeight, 
								s.x, 
								s.y, 
								viewArea.getImage(),
								viewArea.getBitmapW(),
								viewArea.getBitmapH())
					);
				break;
			case 4194406:
				if(buddle != null){
					buddle.hide(SubWayActivity.this);
				}
				break;
			case 4194407:
				resetViewArea();
				break;
			// Row click posted through the adapter, with arg1 as the row position; it is handled
			// like the listener in showStationList.
			case 3870:
				if(viewArea != null){
					return true;
				}
				selectedIndex = msg.arg1;
				m_App.saveIntSetting(37, stations.get(selectedIndex).cityCode);
				m_oHandler.sendEmptyMessage(4194306);
				if(SubwayDataManager.isDownloaded(stations.get(selectedIndex).cityCode))
					m_oHandler.sendEmptyMessage(4194409);
				loader.downloadCity(stations.get(selectedIndex).cityCode, stations.get(selectedIndex).version);
				break;
			case 4194411:
				if(viewArea != null)
					viewArea.invalidate();
				break;
			// Zoom-limit states: 4194412 enables both buttons, 4194413 disables zoom-in, 4194415
			// disables zoom-out.
			case 4194412:
				zoomView.setIsZoomInEnabled(true);
				zoomView.setIsZoomOutEnabled(true);
				break;
			case 4194413:
				zoomView.setIsZoomInEnabled(false);
				zoomView.setIsZoomOutEnabled(true);
				break;
			case 4194415:
				zoomView.setIsZoomOutEnabled(false);
				zoomView.setIsZoomInEnabled(true);
				break;
			}
			return true;
		}
		
		/**
		 * Hides the bubble. If a map exists it restores the list title, hides the zoom and
		 * city-list buttons, detaches the view when attached and recycles its bitmap. viewArea
		 * then becomes null, which re-enables list clicks.
		 */
		private void resetViewArea(){
			if(buddle != null){
				buddle.hide(SubWayActivity.this);
			}
			if(viewArea != null){
				zoomView.setVisibility(View.GONE);
				titleText.setText("\u5730\u94c1\u6982\u51b5\u56fe");
				if(cityListButton.getVisibility() == View.VISIBLE)
					cityListButton.setVisibility(View.INVISIBLE);
				if(viewArea.getParent() != null){
					viewAreaLayout.removeView(viewArea);
					viewArea.recycleBitmap();
					viewArea = null;
				}else{
					viewArea.recycleBitmap();
					viewArea = null;
				}
			}
		}
		
		
		/**
		 * Runs once the city list is ready. With city code 0 it shows the list. Otherwise it
		 * downloads the remembered city, using selectedIndex before a lookup by cityCode, and
		 * falls back to the list when the code is not found. With no list at all it shows the city
		 * loading dialog.
		 */
		private void restoreSelection(){
			if(cityCode == 0){
				showStationList();
			}else{
				CityInfo cur = null;
				if(stations == null )
					stations = loader.getCities();
				if(stations == null ){
					showDialog(DialogFactory.DIALOG_LOADING_CITY);
				}else{
					
					if(selectedIndex == -1){
						cur = findStationById(cityCode);
					}else{
						cur = stations.get(selectedIndex);
					}
					if(cur == null){
						showStationList();
					}else{
						loader.downloadCity(cur.cityCode, cur.version);
					}
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch (keyCode){
		case KeyEvent.KEYCODE_BACK:
			return handleBack();
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * In detail mode, back finishes when a map is open, and with the list showing it reopens the
	 * selected city and hides the list, or finishes if none was selected. In list mode with no map
	 * it finishes. Every other case tears down the map through 4194407. It always returns true.
	 */
	private boolean handleBack(){
		if(showingDetail){
			if(viewArea != null){
				finish();
				return true;
			}else if(listView.getVisibility() == View.VISIBLE){
				if(selectedIndex == -1){
					finish();
					return true;
				}
				m_App.getIntSettings().put(37, stations.get(selectedIndex).cityCode);
				m_oHandler.sendEmptyMessage(4194306);
				if(SubwayDataManager.isDownloaded(stations.get(selectedIndex).cityCode))
					m_oHandler.sendEmptyMessage(4194409);
				loader.downloadCity(stations.get(selectedIndex).cityCode, stations.get(selectedIndex).version);
				listView.setVisibility(View.GONE);
				return true;
			}
		}else{
			if(viewArea == null){
				finish();
				return true;
			}
		}
		m_oHandler.sendEmptyMessage(4194407);
		return true;
	}

	@Override
	public void onDestroy(){
		if(viewArea != null){
			viewArea.recycleBitmap();
		}
		super.onDestroy();
	}

	@Override
	protected void saveData() {
	}
}
