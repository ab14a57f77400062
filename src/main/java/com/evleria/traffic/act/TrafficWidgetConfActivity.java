/*
 * Activity for managing traffic channels. Each channel is a named point that the user follows.
 * onCreate loads channels into a ChannelManager, syncs them with the road-traffic store in
 * DataManager, shows them through a ChannelListAdapter and may add a channel passed in the
 * starting intent. Tapping a channel opens it. Opening either goes through a fee check answered
 * through ChannelMessageHandler, or goes straight to finishing: finishing starts
 * TrafficRuteActivity when the screen was opened from a POI detail, or otherwise returns the
 * channel id as the result. New channels come from POI lists, nearby search or the current
 * location, and all of them pass through addChannel. The static selectedChannel carries the chosen
 * channel between the tap and the later callbacks that read it.
 */
package com.evleria.traffic.act;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.base.ActivityHandler;
import com.evleria.base.FeatureFlags;
import com.evleria.NaviManager;
import com.evleria.data.cache.DataManager;
import com.evleria.enavi.Act.AroundPoiSearch;
import com.evleria.enavi.Act.CollectionList;
import com.evleria.enavi.Act.HistoryList;
import com.evleria.fee.BuyActivity;
import com.evleria.fee.BuyForGnetActivity;
import com.evleria.pubobj.PoiBase;
import com.evleria.tools.HttpHelper;
import com.evleria.widget.PaddingFixer;
import com.evleria.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChannelItem;
import unnamed.ChannelManager;
import unnamed.RequestParams;
import unnamed.TrafficWidgetDialogs;
import unnamed.ChannelListAdapter;

public class TrafficWidgetConfActivity extends BaseActivity {
	private ImageButton leftButton = null;
	private ImageButton rightButton = null;
	private TextView titleView = null;
	private LinearLayout addLayout = null; // 添加频道区域
	private List<ChannelItem> channels;     // 频道数据列表
	private ListView listView;              // 频道列表视图
	private ChannelListAdapter adapter;     // 频道列表适配器
	private ChannelManager channelManager = null;
	/**
	 * True while the list holds only the blank placeholder item; while it is true, taps, long
	 * presses and the delete-all menu do nothing.
	 */
	private boolean emptyPlaceholder = false;

	/**
	 * 当前频道位置
	 */
	public static int selectedPosition;

	/**
	 * 当前活动的频道
	 */
	public static ChannelItem selectedChannel = null;

	/**
	 * 当前频道已选中的ID
	 */
	public long selectedId = -1;

	/**
	 * 上次Activity中传递的Extra数据
	 */
	private Bundle extras;

	/**
	 * 标识是否为等待获取当前位置的状态
	 */
	public static boolean awaitingLocation = false;

	private boolean fromPoiDetail = false;

	private DataManager dataManager = null;

	// 收到消息时按消息编号打开对应频道
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// Message.what is used as the list position; this handler is handed to the adapter so
			// it can request opening a row.
			openChannel(message.what);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before the dialogs and the fee manager are used, because both are given
		// m_oHandler.
		m_oHandler = new ChannelMessageHandler(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uiwidgetconf);
		View v = findViewById(R.id.top_title);
		leftButton = (ImageButton) v.findViewById(R.id.title_left);
		rightButton = (ImageButton) v.findViewById(R.id.title_right);
		rightButton.setVisibility(View.INVISIBLE);
		titleView = (TextView) v.findViewById(R.id.title);
		titleView.setText("频道管理");
		leftButton.setImageResource(R.drawable.ui_title_btn_back);// 返回
		rightButton.setVisibility(View.INVISIBLE);
		addLayout = (LinearLayout) this.findViewById(R.id.ll_add);
		bindTitleListeners();

		listView = (ListView) findViewById(R.id.poilist);
		PaddingFixer.getInstance().fixListViewPadding(listView);
		listView.setDivider(null);
		bindListListeners();

		dataManager = DataManager.getInstance();
		// 获得频道管理器
		channelManager = new ChannelManager(this);

		// 获取频道数据
		if (dataManager.getRoadTrafficInterface().exist()) {
			// Data already in the store wins: the rows are read, the store's original data is
			// cleaned, and each row is replayed into the manager. The manager's resulting list is
			// then used.
			channels = dataManager.getRoadTrafficInterface().select();
			dataManager.getRoadTrafficInterface().cleanOriginalData();
			for (int i = 0; i < channels.size(); i++) {
				ChannelItem channelItem = (ChannelItem) channels.get(i);
				channelManager.addChannel(channelItem);
			}
			channels = channelManager.getChannels();

		} else {
			// With nothing stored yet, the manager's list is written to the store to seed it.
			channels = channelManager.getChannels();
			dataManager.getRoadTrafficInterface().insert(
					(ArrayList<ChannelItem>) channels);
		}
		if (channels == null) {
			channels = new ArrayList<ChannelItem>();
		}
		// 添加占位频道
		if (channels != null && channels.size() == 0) {
			// A blank item with id 0 keeps the list from being empty; emptyPlaceholder marks it so
			// it is never opened or deleted.
			channels.add(new ChannelItem(0, ""));
			emptyPlaceholder = true;
		}
		// 装载列表适配器
		adapter = new ChannelListAdapter(this, channels, emptyPlaceholder,
				handler);
		listView.setAdapter(adapter);

		// 检查，如果活动的参数存在，则直接尝试添加频道
		Intent intent = this.getIntent();
		extras = intent.getExtras();
		// Both extras must be present; the POI is then added at once, using channelId as the new
		// channel's id.
		if ((extras != null) && extras.containsKey("addchannelpoi")
				&& extras.containsKey("channelId")) {
			PoiBase poi = (PoiBase) extras.getSerializable("addchannelpoi");
			addChannel(poi, intent.getLongExtra("channelId", 0));
		}
		if (extras != null) {
			String comeFrom = extras.getString("comefrom");
			// Controls what finishing a selection does: start the route activity, or return the id
			// to the caller.
			if (null != comeFrom && comeFrom.equals("PoiDetail")) {
				fromPoiDetail = true;
			}
		}
		// 跳转到指定频道位置
		int id = intent.getIntExtra("id", 0);
		// Scrolls to the position given by the "id" extra, or to the top when it is absent.
		listView.setSelection(id);
	}

	private void bindTitleListeners() {
		addLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 最多只容纳64个频道
				if (channelManager.getChannels().size() > 63) {
					// At 63 channels one more may be added, bringing the total to 64; at 64 this
					// toast shows instead.
					CustomToast.makeToast(TrafficWidgetConfActivity.this,
							"当前关注频道数已满，请先删除",
							Toast.LENGTH_LONG).show();
				} else {
					// Removing first forces onCreateDialog to build the dialog again instead of
					// reusing a cached instance.
					removeDialog(8204);
					showDialog(8204);
				}
			}
		});
		leftButton
				.setOnClickListener(new android.view.View.OnClickListener() {

					public void onClick(View view) {
						onKeyDown(KeyEvent.KEYCODE_BACK, null);
					}
				});
	}

	private void openChannel(int position) {
		// 如果点击的不是占位频道，则选择该频道
		if (!emptyPlaceholder) {
			// Stored in the static field so the fee-callback path and onActivityResult can read it
			// after this method returns.
			selectedChannel = (ChannelItem) channelManager.getChannels().get(position);
			// For this version string the order query runs with request code 8215; the outcome
			// arrives later as a message to m_oHandler.
			if (FeatureFlags.getVersionString().equals("201")) {
				// 触发收费判断框架
				NaviManager.getInstance().getFeeManager().setHandler(m_oHandler);
				NaviManager.getInstance().getFeeManager().queryOrderIfEnabled((Context) this, 8215);
			} else {
				// Without the fee check the channel is finished right away, in the same two ways
				// as finishWithSelection.
				if(fromPoiDetail)
				{
					long id = selectedChannel.getId();
					Intent intent = new Intent(this,
							com.evleria.traffic.act.TrafficRuteActivity.class);
					intent.putExtra("id", id);
					startActivity(intent);
					finish();
				}
				else
				{
					long id = selectedChannel.getId();
					Intent intent = new Intent();
					intent.putExtra("id", id);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		}
	}

	private void bindListListeners() {
		// 点击列表中项目时时，执行如何操作
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				openChannel(position);
			}
		});

		// 长按列表中的项目，显示对话框
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (emptyPlaceholder) {
					return true;
				}
				// Built-in channels fill the first getBuiltinCount() positions and cannot be
				// deleted, so a long press on them is consumed with no dialog.
				if (position < channelManager.getBuiltinCount()) {
					// 内置频道不能删除
					return true;
				}
				// The id, position and channel are saved so the 8201 dialog, built through
				// m_oHandler, knows which channel to act on.
				selectedId = id;
				selectedPosition = position;
				selectedChannel = channelManager.getChannel(selectedId);
				removeDialog(8201); // 保证已存在的对话框被移除
				showDialog(8201);
				return true;
			}
		});
	}

	// 对话框响应
	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids above 8192 are built by TrafficWidgetDialogs, which sends its results to m_oHandler.
		if (id > 8192)
			return TrafficWidgetDialogs.createDialog(this, m_oHandler, null, id);
		else
			return super.onCreateDialog(id);
	}

	class ChannelMessageHandler extends ActivityHandler {
		public ChannelMessageHandler(Activity activity) {
			this.m_oAct = activity;
		}

		@Override
		public boolean handleMsg(android.os.Message msg) {
			switch (msg.what) {
			case 8196:
				// msg.obj holds the request code from queryOrderIfEnabled; only 8215, the
				// channel-open query, is handled here.
				switch ((Integer) msg.obj) {
				case 8215:
					finishWithSelection();
					return true;
				}
				return false;
			case 8197:
				// A fee widget value of "0" lets the selection finish; any other value opens a
				// purchase screen, and the channel is not opened.
				if ("0".equals(NaviManager.getInstance().getFeeHelper()
								.getFeeWidget())) {
					finishWithSelection();
				} else {
					Intent btnIntent = new Intent();
					// cxcc chooses which purchase activity to open; both get CHECK_FEE set to
					// true.
					if (HttpHelper.cxcc.equals("0"))
					{
						btnIntent.setClass(TrafficWidgetConfActivity.this,
								BuyActivity.class);
						btnIntent.putExtra("CHECK_FEE", true);
						TrafficWidgetConfActivity.this.startActivity(btnIntent);
					} else
					{
						btnIntent.setClass(TrafficWidgetConfActivity.this,
								BuyForGnetActivity.class);
						btnIntent.putExtra("CHECK_FEE", true);
						TrafficWidgetConfActivity.this.startActivity(btnIntent);
					}
				}
				return true;
			case 8198:
				CustomToast.makeToast(
						TrafficWidgetConfActivity.this,
						"网络暂时无法连接，请稍后再试！",
						Toast.LENGTH_SHORT).show();
				return true;
			}
			return false;
		}

		/**
		 * Reads the static selectedChannel set by openChannel before the fee query.
		 */
		private void finishWithSelection() {
			// 跳转到显示路况信息的activity
			{
				if(fromPoiDetail)
				{
					long id = selectedChannel.getId();
					Intent intent = new Intent(TrafficWidgetConfActivity.this,
							com.evleria.traffic.act.TrafficRuteActivity.class);
					intent.putExtra("id", id);
					TrafficWidgetConfActivity.this.startActivity(intent);
					TrafficWidgetConfActivity.this.finish();
				}
				else
				{
					long id = selectedChannel.getId();
					Intent intent = new Intent();
					intent.putExtra("id", id);
					TrafficWidgetConfActivity.this.setResult(Activity.RESULT_OK, intent);
					TrafficWidgetConfActivity.this.finish();
				}
			}
		}

	}

	@Override
	protected void saveData() {
	}

	// 获取频道列表
	public List<ChannelItem> getChannels() {
		return channels;
	}

	public ChannelManager getChannelManager() {
		return channelManager;
	}

	public long getSelectedId() {
		return selectedId;
	}

	// 获取频道列表适配器
	public ChannelListAdapter getAdapter() {
		return adapter;
	}

	public void addChannel(PoiBase poi, long timestamp) {
		// 最多只容纳64个频道
		if (channelManager.getChannels().size() > 63) {
			CustomToast.makeToast(this,
					"当前关注频道数已满，请先删除",
					Toast.LENGTH_LONG).show();
			return;
		}

		// The timestamp becomes the channel id, and the POI name is used for both the name and the
		// last field.
		selectedChannel = new ChannelItem(timestamp, poi.name, poi.x, poi.y,
				poi.name);
		// 记录日志
		RequestParams actionDataBuilder = new RequestParams();
		actionDataBuilder.append(poi.name).append(poi.x).append(poi.y);
		// Logs event 2000700 with the POI's name and coordinates before the add is tried.
		NaviManager.getInstance().reportEvent(2000700,
				actionDataBuilder);
		// A false result means the manager rejected the channel; the toast treats this as a
		// duplicate name and dialog 8206 is opened.
		if (channelManager.addChannel(selectedChannel)) {
			// 添加成功，刷新频道列表
			dataManager.getRoadTrafficInterface().insert(
					(ArrayList<ChannelItem>) channelManager.getChannels());
			CustomToast.makeToast(this, "频道添加成功！", Toast.LENGTH_LONG)
					.show();
			// The first real channel ends placeholder mode, so the adapter and the tap handlers
			// treat the rows as real.
			emptyPlaceholder = false;
			adapter.setEmpty(false);
			adapter.notifyDataSetChanged();
		} else {
			// 提示用户频道已经存在
			CustomToast.makeToast(this, "频道名称已存在,请修改", Toast.LENGTH_LONG)
					.show();
			removeDialog(8206);
			showDialog(8206);
		}
	}

	// 打开地点列表选择目的地
	public void openPoiList(boolean isCollection) {
		Intent i;
		// The list type 3 marks the favourites list and type 2 marks history; both return through
		// onActivityResult with request code 0.
		if (isCollection) {
			// 收藏夹
			i = new Intent(this, CollectionList.class);
			i.putExtra("PoiListType", 3);
		} else {
			i = new Intent(this, HistoryList.class);
			i.putExtra("PoiListType", 2);
		}
		
		i.putExtra("entry", "TrafficWidgetConActivity");
		this.startActivityForResult(i, 0);
	}

	// 接收poi回调信息
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (dataManager == null) {
			dataManager = DataManager.getInstance();
		}
		switch (resultCode) {
		// Result code 268 carries a chosen POI under "poi"; it is added with the current time as
		// its id.
		case 268:
			// 收藏夹和历史记录选择目的地
			if (null != data) {
				Bundle bundle = data.getExtras();
				if (null != bundle && bundle.containsKey("poi")) {
					PoiBase poi = (PoiBase) bundle.getSerializable("poi");
					addChannel(poi, System.currentTimeMillis());
					return;
				}
			}
			break;
		// Only the 8215 request code finishes with the selected channel's id here.
		case 8205:
			switch (requestCode) {
			case 8215:
				long id = selectedChannel.getId();
				Intent intent = new Intent();
				intent.putExtra("id", id);
				setResult(Activity.RESULT_OK, intent);
				finish();
				return;
			default:
				break;
			}
			break;
		}
		// Results not handled above go to the base class.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// 清空菜单项目
		menu.clear();
		// 尝试存入菜单
		if (!emptyPlaceholder) {
			// A single "删除全部" item, so onOptionsItemSelected treats any selection as delete-all.
			int i = 0;
			MenuItem item;
			item = menu.add(0, i++, 0, "删除全部");
			item.setIcon(android.R.drawable.ic_menu_delete);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (!emptyPlaceholder) {

			channels = channelManager.getChannels();
			int count = channels.size();
			int builtinCount = channelManager.getBuiltinCount();

			// 删除全部
			for (int i = count - 1; i >= builtinCount; i--) {
				// Walking from the end down to builtinCount removes only user channels, and lower
				// indices stay valid even if the list shrinks as entries go.
				channelManager.removeChannel(channels.get(i).getId());
			}
			// 刷新用户频道列表
			channels = channelManager.getChannels();
			adapter.notifyDataSetChanged();
			// The remaining list, built-ins only, is written back to the store.
			dataManager.getRoadTrafficInterface().update(
					(ArrayList<ChannelItem>) channels);

		}
		return true;
	}

	public void startAroundSearch() {
		Intent btnIntent = new Intent();
		btnIntent.putExtra("TrafficWidget", "TrafficWidgetConActivityByKey");
		btnIntent.putExtra("entry", "TrafficWidgetConActivity");
		btnIntent.setClass(this, AroundPoiSearch.class);
		// Nearby POI search is started with request code 269.
		startActivityForResult(btnIntent, 269);
	}

	/**
	 * 收到位置定位后的回调接口，可在此处理新的位置信息
	 * 
	 * @param newLocation
	 */
	public void onLocationReceived(android.location.Location newLocation) {
		// Ignored unless a location was requested; the flag is cleared after one use, so only the
		// first fix after a request adds a channel.
		if (awaitingLocation) {
			// 关闭对话框
			this.removeDialog(8208);

			int y = (int) newLocation.getLatitude();
			int x = (int) newLocation.getLongitude();
			long timestamp = System.currentTimeMillis();
			PoiBase poi = new PoiBase("我的位置", null, x, y);
			// 以当前位置添加频道
			this.addChannel(poi, timestamp);
			awaitingLocation = false;
		}
	}

	// 监听按键事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The title's back button calls this with a null event, which this branch never reads.
			finish();
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
}
