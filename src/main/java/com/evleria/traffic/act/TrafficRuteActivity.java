/*
 * Fetches spoken road-traffic text for the selected channel and the current map position, lists
 * it, and reads it aloud one item at a time through the shared TTS normalizer. refreshRoute gives
 * the channel and position to routeController and shows a loading dialog. onResult fills the
 * adapter and routeNames, passes the texts to voiceGuide and, while playing, starts a sound check.
 * That check answers with messages 1539, 1540 or 1541 to RouteMessageHandler, and event 4099 in
 * onEvent steps to the next item. isPlaying, pendingRefresh and autoPlayed are shared across these
 * paths. A second panel lists cities, cached or fetched by CityListTask, and opens the map on the
 * one picked.
 */
package com.evleria.traffic.act;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.ActivityHandler;
import com.evleria.base.BaseActivity;
import com.evleria.base.FeatureFlags;
import com.evleria.base.map.MapActivity;
import com.evleria.base.map.MapNaviState;
import com.evleria.fee.BuyActivity;
import com.evleria.fee.BuyForGnetActivity;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.pubobj.RegionNode;
import com.evleria.pubobj.TitledItem;
import com.evleria.weibo.WeiboDialog;
import com.evleria.tools.CallStateListener;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.tts.TTSListActivity;
import com.evleria.tts.TtsDialogs;
import com.evleria.tts.TtsManager;
import com.evleria.tts.TtsMessageController;
import com.evleria.tts.TtsPlayer;
import com.evleria.tts.TtsTextNormalizer;
import com.evleria.view.NoScrollListView;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.CustomToast;
import com.evleria.widget.PaddingFixer;
import com.evleria.widget.SingleGearLoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppState;
import unnamed.ChannelItem;
import unnamed.ChannelManager;
import unnamed.MapDialogs;
import unnamed.PlaybackSchedule;
import unnamed.TrafficRequester;
import unnamed.TrafficService;
import unnamed.TrafficWidgetDialogs;
import unnamed.TtsVoiceManager;
import unnamed.UpgradeTipDialog;

/**
 * 路况播报
 *  
 */
public class TrafficRuteActivity extends BaseActivity implements TtsPlayer.PlayerListener, TrafficService.Listener{

	/**
	 * Request code used when the channel settings screen is opened from either title control; the
	 * default branch of onActivityResult checks for it.
	 */
	private static final int		CHANNEL_REQUEST	= 1;

	// 语音播报控制器
	private TtsTextNormalizer		voiceGuide		= null;
	// 道路列表
	private ArrayList<String>		routeNames		= null;
	// 路况信息
	private ListView				trafficListView	= null;
	// 播报状态
	private boolean					isPlaying;
	// 等待刷新标记
	private boolean					pendingRefresh;
	// 信息适配器
	private RouteTextAdapter		routeAdapter	= null;
	// 开始/停止按钮
	private ImageButton				startButton;
	// 路况提示信息
	private TextView				infoText;
	// 频道信息
	private ChannelManager			channelManager;
	// 路况拥堵指数
	private int						jamCount		= 0;

	/**
	 * Set false each time a fresh result is posted to the list. While it is true, the next-item
	 * step in onEvent still moves the highlight but leaves the list's scroll position alone.
	 */
	private boolean					isScrolling		= false;

	private String					pendingText		= "";

	private RelativeLayout	 widgetLayout;
	private LinearLayout	 trafficLayout;
	/**
	 * setupLayout reads this to choose which panel to show after each rebuild; initServices sets
	 * it back to true on every call.
	 */
	private boolean 		   showTrafficPanel = true;
	private final int	  	 MODE_NORMAL					= 0;
	private final int	  	 MODE_ALT						= 1;
	private NoScrollListView cityListView;
	/**
	 * True once message 1539 or 1540 has started speech from item 0. Combined with pendingRefresh,
	 * it lets the next such message resume instead of restart. The next and previous channel
	 * buttons clear it so a new channel starts from its first item.
	 */
	private boolean		 	 autoPlayed	= false;
	private DisplayMetrics 	 displayMetrics = null;
	/**
	 * setupLayout sets 1 when the screen is taller than wide and 2 otherwise, so a square screen
	 * counts as 2. These match Configuration.ORIENTATION_PORTRAIT and ORIENTATION_LANDSCAPE, which
	 * onConfigurationChanged compares against.
	 */
	private int 			 screenOrientation = 0;
	/**
	 * Performs the fetch for the chosen channel and position; this activity is registered as its
	 * listener, so outcomes arrive in onResult.
	 */
	private TrafficService routeController;
	/**
	 * City picked in the city list. It is held here so openSelectedTraffic can use it later, after
	 * the fee check answers through handler message 8196 or 8197 or result code 8205.
	 */
	private TitledItem selectedCity = null;
	/**
	 * Kept so onDestroy can unregister the same listener with LISTEN_NONE.
	 */
	private PhoneStateListener callStateListener = null;
	
	/**
	 * 弹出Loading状态窗口
	 */
	private SingleGearLoadingDialog	loadingDialog	= null;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// initServices must run first because the channel branches below use voiceGuide and
		// routeController. The "id" extra wins, and "widgetChannelID" is read only when "id" is
		// missing or -1. Each branch installs a fresh ChannelManager with the chosen channel, and
		// refreshRoute then passes that channel to routeController.
		this.initServices();
		Intent intent = getIntent();
		long channelID = intent.getLongExtra("id", -1);
		if (channelID != -1) {
			channelManager = new ChannelManager(this);
			channelManager.selectChannel(channelID);
			if (null != voiceGuide)
				voiceGuide.pausePlayback();// 暂停当前语音播报
			pendingRefresh = false;
			refreshRoute();
		} else {
			channelID = intent.getLongExtra("widgetChannelID", -1);
			if (channelID != -1) {
				channelManager = new ChannelManager(this);
				channelManager.selectChannel(channelID);

				if (null != voiceGuide)
					voiceGuide.pausePlayback();// 暂停当前语音播报

				updateChannelInfo();
				pendingRefresh = false;
				refreshRoute();
			}
		}
		
		// Call-state listener is registered here and removed in onDestroy.
		TelephonyManager mTm =
                (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		callStateListener = new CallStateListener(this);
		mTm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * 初始化
	 */
	private void initServices() {
		// Runs from onCreate and again when the channel screen returns RESULT_OK. Every call makes
		// a new handler, ChannelManager and requester and rebuilds the layout. releaseEngine is
		// called on the shared normalizer before this activity registers as the TTS listener.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		NaviManager.getInstance().acquireWakeLock();
		m_oHandler = new RouteMessageHandler(this);
		
		channelManager = new ChannelManager(this);
		routeController = new TrafficRequester(channelManager.getCurrentChannel());
		routeController.setListener(this);
		
		voiceGuide = TtsTextNormalizer.getInstance();
		voiceGuide.releaseEngine();

		// 设置语音播报监听
		TtsManager.getInstance().setListener(this);
		showTrafficPanel = true;
		this.setupLayout();
	}

	private void setupLayout() {
		// Also runs after an orientation change. The info text and highlight index are read before
		// the new layout is inflated, because afterwards findViewById returns the new, empty
		// views.
		String strCurrTrafficText = "";
		if( infoText != null )
			strCurrTrafficText = infoText.getText().toString();

		int nHighLightIndex = 0;
		if( null != routeAdapter )
			nHighLightIndex = routeAdapter.getHighlightIndex();
		
		displayMetrics = getResources().getDisplayMetrics();
		
		if(displayMetrics.widthPixels < displayMetrics.heightPixels)
			screenOrientation = 1;
		else
			screenOrientation = 2;
		
		LayoutInflater factory = LayoutInflater.from(this);
		View v = factory.inflate(R.layout.trafficvoiceroute, null);
		setContentView(v);
		if( v != null )
			v.requestFocus();
		((TextView)findViewById(R.id.title)).setText(R.string.TrafficVoice_Route);

		widgetLayout = (RelativeLayout)findViewById(R.id.ll_widget);
		trafficLayout = (LinearLayout)findViewById(R.id.ll_traffic);
		trafficListView = (ListView) findViewById(R.id.trafficInfoList);

		PaddingFixer.getInstance().fixListViewPadding(trafficListView);

		trafficListView.setItemsCanFocus(true);
		trafficListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		trafficListView.setVerticalFadingEdgeEnabled( false );

		infoText = (TextView) findViewById(R.id.trafficInfo_txtview);
		// Repaints the jam bars from the stored count, since the freshly inflated bars carry only
		// their layout defaults.
		this.updateJamBars(jamCount);
		
		// 返回按钮
		ImageButton backbtn = (ImageButton) findViewById(R.id.title_left);
		backbtn.setImageResource(R.drawable.ui_title_btn_back);
		backbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
		
		// 频道设置界面切换
		ImageButton diffbtn = (ImageButton) findViewById(R.id.title_right);
		diffbtn.setImageResource(R.drawable.ui_title_btn_trafficset);
		diffbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(TrafficRuteActivity.this,TrafficWidgetConfActivity.class);
				
				List<ChannelItem> channels = channelManager.getChannels();
				int index = 0;
				long channelID = 0;
				// Finds the current channel's position in the list. With channels whose ids are 5,
				// 9 and 12 and a current id of 9, the loop stops at 1. With an empty list or no
				// current name the position stays 0, and with no matching id the loop ends at
				// channels.size().
				if (channels != null && channels.size() != 0 && channelManager.getCurrentName() != null) {
					channelID = channelManager.getCurrentId();
					for (index = 0; index < channels.size(); index++) {
						if (channels.get(index).getId() == channelID) {
							break;
						}
					}
				}

				// The extra carries the list position, not the channel id.
				intent.putExtra("id", index);
				TrafficRuteActivity.this.startActivityForResult(intent, CHANNEL_REQUEST);
			}
		});
		
		final LinearLayout channelLayout = (LinearLayout)findViewById(R.id.channel_layout);
		// Tapping the channel strip opens the same settings screen, with the same position lookup
		// as the title button.
		channelLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(TrafficRuteActivity.this,TrafficWidgetConfActivity.class);
				
				List<ChannelItem> channels = channelManager.getChannels();
				int index = 0;
				long channelID = 0;
				if (channels != null && channels.size() != 0 && channelManager.getCurrentName() != null) {
					channelID = channelManager.getCurrentId();
					for (index = 0; index < channels.size(); index++) {
						if (channels.get(index).getId() == channelID) {
							break;
						}
					}
				}

				intent.putExtra("id", index);
				TrafficRuteActivity.this.startActivityForResult(intent, CHANNEL_REQUEST);
			}
		});
		
		// 语音播报开/停控制按钮事件监听器
		this.startButton = (ImageButton) findViewById(R.id.trafficvoice_start);
		// Restores the button icon from isPlaying, since a rebuild starts from the new layout's
		// views.
		if (this.isPlaying)
			this.startButton.setImageResource(R.drawable.btn_trafficvoice_stop);
		else
			this.startButton.setImageResource(R.drawable.btn_trafficvoice_start);
		this.startButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// With an empty list, refreshRoute fetches first; onResult runs the sound check
				// itself if isPlaying is true when the result arrives. Otherwise the handler is
				// registered as the TTS handler and the check runs now. Its outcome comes back as
				// the 1539, 1540 or 1541 messages handled in handleTtsMessage.
				if (!isPlaying) {
					startButton.setImageResource(R.drawable.btn_trafficvoice_stop);
					// 获取路况信息
					if (routeAdapter.getCount() == 0) {
						refreshRoute();
					} else {
						// 启动语音播报
						NaviManager.getInstance().setTtsHandler(m_oHandler);
						NaviManager.
						getInstance().
						getTtsEngine().
						checkSound(NaviManager.getInstance().resolveTtsPath(), NaviManager.getInstance().getTtsResourceName());
					}
					isPlaying = true;
				} else {
					// Stopping ends any fetch and clears queued playback messages so a pending
					// start message cannot restart speech. Speech is suspended, and pendingRefresh
					// is set so the next 1539 or 1540 resumes where it stopped, provided
					// autoPlayed is true.
					routeController.stop();
					dismissLoading();
					startButton.setImageResource(R.drawable.btn_trafficvoice_start);
					isPlaying = false;
					cancelPendingMessages();
					if (null != voiceGuide) {
						voiceGuide.suspendPlayback();
						pendingRefresh = true;
					}
				}
			}
		});
		
		// 下一个语音播报频道
		final ImageButton nextButton = (ImageButton) findViewById(R.id.trafficvoice_next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When nextChannel returns false nothing changes. Otherwise autoPlayed is reset so
				// the new channel's text is read from item 0.
				if (channelManager.nextChannel()) {
					pendingRefresh = false;
					autoPlayed = false;
					refreshRoute();
				}
			}
		});
		// 上一个语音播报频道
		final ImageButton preButton = (ImageButton) findViewById(R.id.trafficvoice_pre);
		preButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (channelManager.previousChannel()) {
					pendingRefresh = false;
					autoPlayed = false;
					refreshRoute();
				}
			}
		});

		// The adapter is created once and reused across rebuilds, so fetched items survive an
		// orientation change.
		if (this.routeAdapter == null) {
			this.routeAdapter = new RouteTextAdapter(this);
		}
		trafficListView.setAdapter(routeAdapter);
		trafficListView.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}});
		
		// 尝试恢复滚动条位置
		routeAdapter.setHighlightIndex(nHighLightIndex);
		routeAdapter.notifyDataSetChanged();
		trafficListView.setSelection( nHighLightIndex );
		
		//更新频道信息
		updateChannelInfo();
		
		// Shows either the list or the info text, never both; an empty list brings back the
		// message that was on screen before the rebuild.
		if( routeAdapter.getCount() != 0)
		{
			trafficListView.setVisibility(View.VISIBLE);
			infoText.setVisibility(View.INVISIBLE);
			infoText.setText( "" );
		}
		else
		{
			trafficListView.setVisibility(View.INVISIBLE);
			infoText.setVisibility(View.VISIBLE);
			infoText.setText( strCurrTrafficText );
		}
		
		if( this.showTrafficPanel )
			this.showWidgetPanel();
		else
		{
			this.showChannelPanel();
			this.loadCityList();
		}		
	}
	
	private void updateChannelInfo()
	{
		// The number label is the 1-based list position; for example, the third channel shows
		// "CH3". When there are no channels or no current name, only the name label changes, to
		// the public-channel text, and the number label keeps its old value.
		TextView tv = (TextView)findViewById(R.id.txt_channel);
		TextView num = (TextView)findViewById(R.id.txt_channel_num);
		
		List<ChannelItem> channels = channelManager.getChannels();
		if (channels != null && channels.size() != 0 && channelManager.getCurrentName() != null) {
			long channelID = channelManager.getCurrentId();
			int index;
			for (index = 0; index < channels.size(); index++) {
				if (channels.get(index).getId() == channelID) {
					break;
				}
			}
			
			num.setText("CH" + (index + 1));
			num.setBackgroundResource(R.drawable.trafficvoice_info_num);
			tv.setText(channelManager.getCurrentName());
		}
		else
			tv.setText("公共频道");
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Rebuilds only when the orientation really changed, which keeps the list and highlight
		// from being reset on other configuration changes.
		if( this.screenOrientation != newConfig.orientation)
		{
			this.screenOrientation = newConfig.orientation;
			this.setupLayout();
		}
	}
	
	public void showChannelPanel()
	{
		// Swaps only when the widget panel is showing, so repeated calls do nothing. The title and
		// jam count are hidden along with it.
		if( this.widgetLayout.getVisibility() == View.VISIBLE )
		{
		    TextView trafficTitleTextView = (TextView)findViewById(R.id.traffictitle);
		    LinearLayout jamNumLayout = (LinearLayout)findViewById(R.id.trafficjam_num_layout);
			trafficTitleTextView.setVisibility(View.INVISIBLE);
			jamNumLayout.setVisibility(View.INVISIBLE);
			
			this.trafficLayout.setVisibility(View.VISIBLE);
			this.widgetLayout.setVisibility(View.INVISIBLE);				
		}

	}
	
	public void showWidgetPanel()
	{
		// Inverse of showChannelPanel: it acts only when the channel panel is visible and also
		// brings back the title and the jam count row.
		if( this.trafficLayout.getVisibility() == View.VISIBLE )
		{
		    TextView trafficTitleTextView = (TextView)findViewById(R.id.traffictitle);
		    LinearLayout jamNumLayout = (LinearLayout)findViewById(R.id.trafficjam_num_layout);
			LinearLayout trafficInfoList = (LinearLayout)findViewById(R.id.ll_traffic);
			trafficTitleTextView.setVisibility(View.VISIBLE);
			jamNumLayout.setVisibility(View.VISIBLE);
			trafficInfoList.setVisibility(View.VISIBLE);
			
			this.trafficLayout.setVisibility(View.INVISIBLE);
			this.widgetLayout.setVisibility(View.VISIBLE);				
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		// The ranges are tested from the highest down, so the order of these branches decides the
		// owner of each id. Ids above 36864 go to UpgradeTipDialog, 32769 to 36864 to
		// TtsVoiceManager, 8193 to 32768 to TrafficWidgetDialogs, 2048 to 8192 to
		// WeiboDialog, 1537 to 2047 to TtsDialogs, 256 to 1536 to MapDialogs, and anything
		// below 256 to the switch. A null result removes the id so it is not kept as a managed
		// dialog.
		if (id > 36864) {
			dlg = UpgradeTipDialog.createDialog(this, m_oHandler, id);
			if (dlg == null)
				this.removeDialog(id);
		}else
		if (id > 32768) {
			dlg = TtsVoiceManager.createDialog(this, id);
			if (dlg == null)
				this.removeDialog(id);
		}else
		if (id > 8192) {
			dlg = TrafficWidgetDialogs.createDialog(this, m_oHandler, null, id);
			if (dlg == null)
				this.removeDialog(id);
		}else
		if (id >= 2048) {
			dlg = WeiboDialog.onCreateDialog(this, id);
			if (dlg == null)
				this.removeDialog(id);
		} else 
		if (id > 1536) {
			dlg = TtsDialogs.createDialog(this, m_oHandler, id);
			if (dlg == null)
				this.removeDialog(id);
		}else 
		if (id >= 256) {
			dlg = MapDialogs.createDialog(this, id);
			if (dlg == null)
				this.removeDialog(id);
		} else {
			switch (id) {

				// Shown from handleTtsMessage on message 1541. Confirming opens the TTS voice
				// list, and cancelling only closes the dialog.
				case 1:
					dlg = new CustomAlertDialog(this);
					((CustomAlertDialog)dlg).setTitle("路况播报");
					((CustomAlertDialog)dlg).setMessage("语音文件不存在,是否下载语音文件?");
					((CustomAlertDialog)dlg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(TrafficRuteActivity.this, TTSListActivity.class),true);
						}
					});
					((CustomAlertDialog)dlg).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {}
					});
					break;
					
				default :
					dlg = super.onCreateDialog(id);
					break;
			}
		}
		return dlg;
	}
	
	/**
	 * 更新拥堵指数
	 * @param jamNum
	 */
	private void updateJamBars( int jamNum )
	{
		// Bars are painted as jammed only when jamNum is at most the child count; the rest up to
		// the second-to-last child are painted easy, and the last child is left alone. With 5 bars
		// and jamNum 2, bars 0 and 1 are jammed, 2 and 3 easy, and 4 unchanged. With jamNum 6, no
		// bar is jammed and bars 0 to 3 are easy.
		LinearLayout jamLayout = (LinearLayout)findViewById(R.id.layout_trafficjamnum);
		if( jamLayout != null )
		{
			int nBarCount = jamLayout.getChildCount();
			int i;
			
			for(i = 0; i < jamNum && jamNum <= nBarCount; i++)
				jamLayout.getChildAt(i).setBackgroundResource(R.drawable.ui_traffic_jam);

			// 填充剩余的bar
			if( i < (nBarCount-1) )
			{
				for(; i<nBarCount-1; i++)
					jamLayout.getChildAt(i).setBackgroundResource(R.drawable.ui_traffic_easy);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The title back button also calls this, with a null event. Back clears the playing state
		// and queued messages, pauses speech, and drops dialog 99 on the map activity when it is
		// still alive, then defers to the default back handling.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				this.isPlaying = false;
				this.cancelPendingMessages();
				if (null != voiceGuide)
					voiceGuide.pausePlayback();
				if(NaviManager.getInstance().getMapActivity() != null && !NaviManager.getInstance().getMapActivity().isFinishing())
					NaviManager.getInstance().getMapActivity().removeDialog(99);
				break;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onDestroy() {
		// Releases the wake lock taken in initServices and unregisters the call listener before
		// stopping the fetch and speech.
		NaviManager.getInstance().releaseWakeLock();
		
		if (callStateListener != null) {
			((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE))
					.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
			callStateListener = null;
		}
		
		isPlaying = false;

		if(routeController != null)
			routeController.stop();
		
		this.cancelPendingMessages();
		
		if (null != voiceGuide)
			voiceGuide.pausePlayback();
		super.onDestroy();
	}
	
	private void loadCityList() {
        this.cityListView = (NoScrollListView)findViewById(R.id.nslv_traffic);

        this.cityListView.setVisibility(View.VISIBLE);
        
        // Uses the list cached in AppState by an earlier CityListTask. A null or empty cache
        // starts a new fetch instead of building the adapter here.
        ArrayList<TitledItem> routes = AppState.routeList;
        
        if( routes != null ) {

			int n = routes.size();
			if (n > 0) {

				String[] items = new String[n];

				for (int i = 0; i < n; i++) {
					TitledItem item = routes.get(i);
					items[i] = item.getTitle();
				}

				ArrayAdapter<String> aa = new ArrayAdapter<String>(TrafficRuteActivity.this,
						R.layout.ui_simple_list_item, items);

				cityListView.setAdapter(aa);

				cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						TitledItem item = routes.get(position);
						// Build "201" goes through a fee query with request code 8206, and its
						// answer continues in onActivityResult or in handler messages 8196 and
						// 8197. Other builds jump straight to the map without the RegionNode step
						// in openSelectedTraffic.
						if (FeatureFlags.getVersionString().equals("201")) {
							selectedCity = item;
							NaviManager.getInstance().getFeeManager().setHandler(m_oHandler);
							NaviManager.getInstance().getFeeManager().queryOrderIfEnabled((Context) TrafficRuteActivity.this, 8206);
						} else {
							// 设置是否显示实时路况信息
							
							NaviManager.getInstance().getMap().setCenter(item.getStartPos(),item.getEndPos());
							
							// Turns the traffic overlay on only if it is off, and tells the map
							// panel with message 1048576 only in that case.
							if (!NaviManager.getInstance().getMap().getTrafInfoStat()) {
								NaviManager.getInstance().getMap().setTrafInfoStat(true);
								NaviManager.getInstance().getMapActivity().sendPanelMessage(1048576);
							}
							
							// GPS is disabled and state 524288 added before MapActivity is started
							// with intent code 258; this activity then finishes.
							if (MapNaviState.isGpsEnabled())
								MapNaviState.disableGps();
							
							MapNaviState.addState(524288);
							
							Intent intent = new Intent(TrafficRuteActivity.this,MapActivity.class);
							intent.putExtra("intent", 258);
							TrafficRuteActivity.this.startActivity(intent);

							TrafficRuteActivity.this.finish();
						}
					}
				});

			}else {
				final ExecutorService pool = Executors.newCachedThreadPool();
				new CityListTask().executeOnExecutor(pool);
			}
		}else {
			final ExecutorService pool = Executors.newCachedThreadPool();
			new CityListTask().executeOnExecutor(pool);
		}

    }

	private void openSelectedTraffic() {
		// Needs a selected city with both a title and a summary. The summary is parsed as an int
		// city code for the RegionNode. A parse failure or any other exception in that block is
		// swallowed, and the map is still centred and zoomed to level 7.
		if(this.selectedCity != null && this.selectedCity.getTitle() != null && this.selectedCity.getSummary() != null)
		{
			// 抓取天气信息，并直接更新到widget上
			int[] citypoint = {selectedCity.getStartPos(),selectedCity.getEndPos()};
			try {
				RegionNode cityinfo = new RegionNode((byte)0, null, selectedCity.getTitle(),
						null, Integer.parseInt(selectedCity.getSummary()),
						citypoint, (short) 0, (byte) 0, (byte) 0, (byte) 0);
				NaviManager.getInstance().getTrafficInfo().showCity(cityinfo);
				NaviManager.getInstance().getMapActivity().refreshFlags();
			} catch (Exception e) {
				
			}				
           
			NaviManager.getInstance().getMap().setCenter(selectedCity.getStartPos(),selectedCity.getEndPos());		
			NaviManager.getInstance().getMap().setZoom(7);
			
			if (!NaviManager.getInstance().getMap().getTrafInfoStat()) {
				NaviManager.getInstance().getMap().setTrafInfoStat(true);
				NaviManager.getInstance().getMapActivity().sendPanelMessage(1048576);
			}
			
			if (MapNaviState.isGpsEnabled())
				MapNaviState.disableGps();
			
			MapNaviState.addState(524288);
			
			Intent intent = new Intent(TrafficRuteActivity.this,MapActivity.class);
			intent.putExtra("intent", 258);
			TrafficRuteActivity.this.startActivity(intent);

			TrafficRuteActivity.this.finish();
		}
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch is on resultCode; requestCode is only looked at for 8205 and in the default
		// branch. Codes 257, 269 and 8205 never reach super.onActivityResult.
		switch (resultCode) {
			case 257:
				break;
			case MSG_ACT_RC_ROUTE_POILIST:
			{
				data.putExtra("intent", MSG_ACT_RC_ROUTE_POILIST);
				data.setClass(this, MapActivity.class);
				startActivity(data);
				break;
			}
			case 269:
			{
				// Result 269 picks a channel from the returned "id", defaulting to 1, marks
				// playback as on, and starts the fetch directly. Unlike refreshRoute, this path
				// does not check whether a current position exists. An id not found in the list
				// falls back to the first channel.
				long channelID = 1;
				channelID = data.getLongExtra("id", channelID);
				channelManager = new ChannelManager(this);
				channelManager.selectChannel(channelID);
				startButton.setImageResource(R.drawable.btn_trafficvoice_stop);
				isPlaying = true;

				int index;
				List<ChannelItem> channels = channelManager.getChannels();
				for (index = 0; index < channels.size(); index++) {
					if (channels.get(index).getId() == channelID) {
						break;
					}
				}
				if (index == channels.size())
					index = 0;

				updateChannelInfo();

				routeController.setCellInfo(channels.get(index));
				routeController.setPoint(NaviManager.getInstance().getMapController().getCurrentPoint());
				
				routeController.start();
				showLoading();
				break;
			}
			case 8205:
				switch (requestCode) {
					case 8206:
						openSelectedTraffic();
						return;
				}
				return;
			default:
				switch (requestCode) {
					case CHANNEL_REQUEST: {
						if (resultCode == Activity.RESULT_OK) {	
							// A confirmed channel screen rebuilds all services before switching to
							// the returned channel id. A missing id (-1) leaves the rebuilt
							// default channel shown without a fetch.
							initServices();
							long channelID = data.getLongExtra("id", -1);
							if (channelID != -1) {
								channelManager = new ChannelManager(this);
								channelManager.selectChannel(channelID);
			
								if (null != voiceGuide)
									voiceGuide.pausePlayback();// 暂停当前语音播报
			
								pendingRefresh = false;
								refreshRoute();
							}
						}
						break;		        
					}
				}
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		// A missing "id" extra selects channel 1. Speech is paused before the refetch so old text
		// does not keep playing over the new channel.
		long channelID = intent.getLongExtra("id", 1);
		channelManager = new ChannelManager(this);
		channelManager.selectChannel(channelID);

		if (null != voiceGuide)
			voiceGuide.pausePlayback();// 暂停当前语音播报

		pendingRefresh = false;
		refreshRoute();

		super.onNewIntent(intent);
	}

	@Override
	public void onResult(int status, Object result) {
		// The dialog is dismissed and the list cleared for every status, so a failed fetch leaves
		// the list empty. Status 0 carries a PlaybackSchedule, and 1 to 5 show error text. Any
		// other status leaves the list empty and the info text as it was.
		dismissLoading();
		routeAdapter.clearItems();
		routeAdapter.notifyDataSetChanged();
		switch (status) {
			case 0:
				PlaybackSchedule ps = (PlaybackSchedule) result;

				// 获取路况信息
				trafficListView.setVisibility(View.VISIBLE);
				infoText.setVisibility(View.INVISIBLE);
				infoText.setText( "" );
				if (routeNames == null) {
					routeNames = new ArrayList<String>();
				}
				routeNames.clear();
				for (int i = 0; i < ps.getCount(); i++) {
					routeAdapter.addItem(ps.getText(i));
					routeNames.add(ps.getText(i));
				}

				// Posted so the reset to item 0 runs after the list view has taken in the adapter
				// change.
				trafficListView.post(new Runnable() {
					public void run() {
						trafficListView.setSelection(0);
						routeAdapter.setHighlightIndex(0);
						routeAdapter.notifyDataSetChanged();
						isScrolling = false;
					}
				});

				// 设置播报文本
				jamCount = ps.getMaxLevel();
				if (null != voiceGuide) {
					voiceGuide.setItems(routeNames);
				}
				
				// The sound check runs only if the user still wants playback; speech begins when
				// message 1539 or 1540 comes back.
				if (this.isPlaying) {
					// 启动语音播报
					NaviManager.getInstance().setTtsHandler(m_oHandler);
					NaviManager.
					getInstance().
					getTtsEngine().
					checkSound(NaviManager.getInstance().resolveTtsPath(), NaviManager.getInstance().getTtsResourceName());
				}

				break;

			case 1:
				showErrorState("更新路况失败，请重试");
				break;

			case 2:
				showErrorState("网络暂时无法连接，请稍后再试！");
				break;

			case 3:
				showErrorState("没有当前位置信息，请定位成功后重试");
				break;

			case 4:
				showErrorState("网络暂时无法连接，请稍后再试！");
				break;
			case 5:
				showErrorState("网络暂时无法连接，请稍后再试！");
				break;
		}
		updateJamBars(jamCount);
		
		routeAdapter.notifyDataSetChanged();

	}
	
	private void showErrorState(String message)
	{
		// Shared by the fetch error codes: hides the list, shows the message, zeroes the jam count
		// and turns playback off so no queued message starts speech.
		trafficListView.setVisibility(View.INVISIBLE);
		infoText.setVisibility(View.VISIBLE);
		infoText.setText( message );
		jamCount = 0;
		this.startButton.setImageResource(R.drawable.btn_trafficvoice_start);
		isPlaying = false;
		cancelPendingMessages();
	}
	
	private void showLoading() {
		// The dialog is built once and reused. Its cancel action stops the fetch, clears the list
		// and turns playback off. The message is reset on every show so it names the channel being
		// fetched now.
		if( loadingDialog == null )
		{
			loadingDialog = new SingleGearLoadingDialog(this);
			loadingDialog.setTitleText("请稍候");
			loadingDialog.
			setCanceledOnTouchOutside(false);
			
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) 
				{
				    routeController.stop();				
					trafficListView.setVisibility(View.INVISIBLE);
					infoText.setVisibility(View.VISIBLE);
					infoText.setText( "请选择一个频道" );
					startButton.setImageResource(R.drawable.btn_trafficvoice_start);
					isPlaying = false;
					cancelPendingMessages();
					routeAdapter.clearItems();
				}});			
		}
		loadingDialog.setMessageText("正在下载频道："+channelManager.getCurrentName()+ " 的信息，请等待...");

		loadingDialog.show();
	}
	
	private void dismissLoading(){
		if( loadingDialog != null )
			loadingDialog.dismiss();	
	}
	
	@Override
	protected void onPause() {
		// Speech is suspended and resumed only while playback is on, leaving a user-stopped state
		// alone.
		if(voiceGuide != null && isPlaying)
			voiceGuide.suspendPlayback();

		super.onPause();
	}

	@Override
	public void onResume() {
		if(voiceGuide != null && isPlaying)
			voiceGuide.resumePlayback();

		super.onResume();
	}

	/**
	 * 按当前频道和当前位置重新获取路况信息
	 */
	private void refreshRoute() {
		// Locates the current channel in the list, falling back to the first entry when its id is
		// not found. Without a current map position, no fetch starts and playback is turned off.
		// The channel labels are refreshed either way.
		if (null != voiceGuide)
			voiceGuide.pausePlayback();

		List<ChannelItem> channels = channelManager.getChannels();
		long channelID = channelManager.getCurrentId();
		int index;
		for (index = 0; index < channels.size(); index++) {
			if (channels.get(index).getId() == channelID) {
				break;
			}
		}
		if (index == channels.size())
			index = 0;

		routeController.setCellInfo(channels.get(index));
		GemoPoint point = NaviManager.getInstance().getMapController().getCurrentPoint();
		if (point != null) {
			routeController.setPoint(point);
			routeController.start();
			showLoading();
		} else {
			trafficListView.setVisibility(View.INVISIBLE);
			infoText.setVisibility(View.VISIBLE);
			infoText.setText( "频道信息下载失败，没有当前位置信息，请定位成功后重试" );
			jamCount = 0;
			updateJamBars(jamCount);
			if (isPlaying) {
				startButton.setImageResource(R.drawable.btn_trafficvoice_start);
				isPlaying = false;
				cancelPendingMessages();
			}
		}
		updateChannelInfo();
	}

	class RouteMessageHandler extends ActivityHandler {
		/**
		 * Keeps the activity in m_oAct for TtsVoiceManager and the dialog helpers. Messages are
		 * offered first to TtsVoiceManager, then to handleTtsMessage, and only then to the cases
		 * below.
		 */
		public RouteMessageHandler(Activity act) {
			this.m_oAct = act;
		}

		@Override
		public boolean handleMsg(Message msg) {
			boolean bHandled = false;
			
			if( TtsVoiceManager.handleMessage(msg, m_oAct))
				return true;
				
			if( handleTtsMessage(msg, m_oAct))
				return true;				
			
			switch (msg.what)
			{
				case 8196: {
					openSelectedTraffic();
					bHandled = true;
					break;
				}
				case 8197: {
					// A fee value of "0" opens the city at once. Otherwise a purchase screen is
					// started, chosen by HttpHelper.cxcc, with CHECK_FEE set, and the city is not
					// opened here.
					if ("0".equals(NaviManager.getInstance().getFeeHelper().getFeeTraffic())) {
						openSelectedTraffic();
						bHandled = true;
					} else {
						Intent intent = new Intent();
						if (HttpHelper.cxcc.equals("0")) {
							intent.setClass(TrafficRuteActivity.this, BuyActivity.class);
							intent.putExtra("CHECK_FEE", true);
							startActivity(intent);
						} else {
							intent.setClass(TrafficRuteActivity.this, BuyForGnetActivity.class);
							intent.putExtra("CHECK_FEE", true);
							startActivity(intent);
						}
						bHandled = true;
					}
					break;
				}
				case 8198: {
					CustomToast.
					makeToast(
							TrafficRuteActivity.this, 
							"网络暂时无法连接，请稍后再试！", 
							Toast.LENGTH_SHORT
					).show();
					bHandled = true;
					break;
				}
				// Sent by onEvent after the last item has been spoken; it returns the button to
				// its start state.
				case 0: {
					isPlaying = false;
					startButton.setImageResource(R.drawable.btn_trafficvoice_start);
					bHandled = true;
					break;
				}
			}
			return bHandled;
		}
		
		public boolean handleTtsMessage(Message msg, Activity act) {
			// Returns true for the four codes it handles so handleMsg stops there, and false for
			// all others.
			boolean result = true;

			switch (msg.what) {
			case 1537: {
				result = TtsMessageController.dispatchDialog(msg, act);
				break;
			}
			case 1539: {
				if (voiceGuide != null && isPlaying) {
						// 启动语音播报
						if (pendingRefresh && autoPlayed) {
							voiceGuide.resumePlayback();
						} else {
							voiceGuide.pausePlayback();
							routeAdapter.setHighlightIndex(0);
							routeAdapter.notifyDataSetChanged();
							voiceGuide.speakAt(0, 17);
							autoPlayed = true;
						}
						startButton.setImageResource(R.drawable.btn_trafficvoice_stop);
				}
				pendingRefresh = false;
				break;
			}
			case 1540: {
				// Same handling as message 1539.
				if (voiceGuide != null && isPlaying) {
					if (pendingRefresh && autoPlayed) {
						voiceGuide.resumePlayback();
					} else {
						voiceGuide.pausePlayback();
						routeAdapter.setHighlightIndex(0);
						routeAdapter.notifyDataSetChanged();

						voiceGuide.speakAt(0, 17);
						autoPlayed = true;
					}
					startButton.setImageResource(R.drawable.btn_trafficvoice_stop);
				}
				pendingRefresh = false;
				break;
			}
			case 1541:
				// Playback is turned off and dialog 1 offers to download voice files. It is
				// removed first so onCreateDialog builds it again.
				isPlaying = false;
				pendingRefresh = false;
				startButton.setImageResource(R.drawable.btn_trafficvoice_start);
				removeDialog(1);
				showDialog(1);
				break;
			default:
				result = false;
				break;
			}
			
			return result;
		}
	}

	@Override
	public void onEvent(int event) {
		// Advances only when the current index is between 0 and size-2; the last index ends
		// playback with message 0. With 3 items, index 1 highlights item 2 and speaks it with
		// argument 18. Index 2 resets the index and sends 0. An index of -1 does nothing beyond
		// the pause.
		switch (event) {
			case 4099: {
				final int nextIndex;
				if (voiceGuide != null && routeNames != null && routeNames.size() > 0) {
					voiceGuide.pausePlayback();// 暂停当前语音播报
					if (voiceGuide.getCurrentIndex() >= 0 && voiceGuide.getCurrentIndex() < routeNames.size() - 1) {
						// 设置播报文本
						nextIndex = voiceGuide.getCurrentIndex() + 1;
						trafficListView.post(new Runnable() {
							public void run() {
								// The adapter may have been cleared by a new result before this
								// runs, so the highlight moves only when the index still exists.
								if( nextIndex < routeAdapter.getCount() )
								{
									routeAdapter.setHighlightIndex(nextIndex);
									routeAdapter.notifyDataSetChanged();
								}
								// 列表不滚动
								if( !isScrolling )
									trafficListView.setSelection(nextIndex);
							}
						});
						
						if (isPlaying)
							voiceGuide.speakAt(voiceGuide.getCurrentIndex() + 1, 18);
					} else if (voiceGuide.getCurrentIndex() >= 0 && voiceGuide.getCurrentIndex() == routeNames.size() - 1) {
						voiceGuide.pausePlayback();// 暂停当前语音播报
						voiceGuide.resetIndex();
						m_oHandler.sendEmptyMessage(0);
					}
				}
				break;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * 取消正在等待的所有消息
	 */
	private void cancelPendingMessages() 
	{
		// 取消消息序列
		this.m_oHandler.removeMessages(1540);
		// Together with 1540 above, this removes every code from 1537 to 1541, so a message
		// already queued cannot restart speech after a stop.
		this.m_oHandler.removeMessages(1541);
		this.m_oHandler.removeMessages(1539);
		this.m_oHandler.removeMessages(1537);
		this.m_oHandler.removeMessages(1538);
	}
	
	public void stopVoice() {
		// Has an effect only while playing: it stops the fetch, clears queued messages and pauses
		// speech.
		if (isPlaying) {
			isPlaying = false;
			startButton.setImageResource(R.drawable.btn_trafficvoice_start);
			if (routeController != null)
				routeController.stop();
			this.cancelPendingMessages();
			if (null != voiceGuide)
				voiceGuide.pausePlayback();
		}
	}
	
	@Override
	protected void saveData() {
		
	}

 
	
	/**
	 * Fetches the city list as a JSON array whose objects have cityname, citycode, lon and lat.
	 * lon is stored as the start position and lat as the end position. The AppState cache is
	 * replaced only after every entry parses. On any exception the items parsed so far are still
	 * returned; for example, a failure at the third entry returns two cities and leaves the cache
	 * as it was.
	 */
	private class CityListTask extends AsyncTask<Void, Void, ArrayList<TitledItem>> {

		private SingleGearLoadingDialog progressDialog;

		@Override
		protected ArrayList<TitledItem> doInBackground(Void... params) {
			ArrayList<TitledItem> routeList = new ArrayList<TitledItem>();


			String url = ServerUrls.getInstance().getEnaviServer() + "eNaviTraffic/getTrafficList.json";
			try {
				String s = HttpHelper.getString(url);
				JSONArray array = new JSONArray(s);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					TitledItem item = new TitledItem();
					item.setTitle(obj.getString("cityname"));
					item.setSummary(obj.getString("citycode"));
					item.setStartPos(obj.getInt("lon"));
					item.setEndPos(obj.getInt("lat"));
					routeList.add(item);
				}

				AppState.routeList = routeList;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return routeList;
		}

		@Override
		protected void onPreExecute() {

			this.progressDialog = new SingleGearLoadingDialog(TrafficRuteActivity.this);
			this.progressDialog.setTitleText("请稍候");
			this.progressDialog.setMessageText("正在获取路况城市列表……");
			// Cancelling the progress dialog cancels the task and closes the activity.
			this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					CityListTask.this.cancel(true);
					TrafficRuteActivity.this.finish();
				}
			});

			this.progressDialog.show();

			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			if (!isCancelled()) {
				super.onProgressUpdate(values);
			}
		}

		@Override
		protected void onPostExecute(final ArrayList<TitledItem> result) {
			// The list is built only if the activity is still open and the task was not cancelled.
			// An empty result, from a failed request or an empty array, shows a toast instead.
			if (TrafficRuteActivity.this != null && !TrafficRuteActivity.this.isFinishing() && !isCancelled()) {
				if ((this.progressDialog != null) && this.progressDialog.isShowing()) {
					this.progressDialog.dismiss();
					this.progressDialog = null;
				}

				int n = result.size();
				if (n > 0) {

					String[] items = new String[n];

					for (int i = 0; i < n; i++) {
						TitledItem item = result.get(i);
						items[i] = item.getTitle();
					}

					ArrayAdapter<String> aa = new ArrayAdapter<String>(TrafficRuteActivity.this,
							R.layout.ui_simple_list_item, items);
					cityListView.setAdapter(aa);
					cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Here selectedCity is set before the build check, and non-"201"
							// builds go through openSelectedTraffic, which also shows the city's
							// region before opening the map.
							TitledItem item = result.get(position);
							selectedCity = item;
							if (FeatureFlags.getVersionString().equals("201")) {
								NaviManager.getInstance().getFeeManager().setHandler(m_oHandler);
								NaviManager.getInstance().getFeeManager().queryOrderIfEnabled((Context) TrafficRuteActivity.this, 8206);
							} else {
								openSelectedTraffic();
							}
						}
					});

				} else {
					CustomToast.makeToast(TrafficRuteActivity.this, "网络异常，暂无法获取到路况城市列表，请稍后重试！", Toast.LENGTH_SHORT).show();
				}

				super.onPostExecute(result);
			}

		}

	}
	
}
