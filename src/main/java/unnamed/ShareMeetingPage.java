/*
 * Lets the user pick groups to share a location or a route with. loadData fills meetingList from
 * ChatRoomManager's share items, dropping any whose prefix is not a key in chatRooms, and
 * allocates checkedItems with one flag per remaining item. List rows show those flags, and tapping
 * a row flips one. Tapping the share bar checks the chat connection, the route and that at least
 * one group is checked, then asks for confirmation; on confirm it sends to each checked group's
 * prefix and goes back. meetingList and checkedItems must keep the same length, so changes to the
 * list go through loadData.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.chat.activity.Chat_MainActivity;
import com.evleria.chat.service.Chat_IMService;
import com.evleria.chat.util.ChatHelper;
import com.evleria.tools.HttpHelper;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.CustomToast;
import com.evleria.widget.PaddingFixer;

import java.util.ArrayList;

public
class ShareMeetingPage extends BasePage {

	Chat_IMService chatService = NaviManager.getInstance().getChatController()
			.getImService();

	/**
	 * Caches a row's child views in the row's tag, so a recycled row skips findViewById.
	 */
	class MeetingItemHolder {
		TextView	titleView;
		TextView	locationView;
		ImageView	iconView;
		CheckBox	checkBox;
	}

	class MeetingAdapter extends BaseAdapter {

		MeetingItemHolder	currentHolder	= null;

		@Override
		public int getCount() {

			return meetingList.size();
		}

		@Override
		public Object getItem(int position) {

			return meetingList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated and gets its holder attached as the tag, while a recycled
			// convertView reuses its tag. In both cases the row is then filled from position.
			currentHolder = null;
			if (convertView == null) {
				convertView = NaviManager
						.getInstance()
						.getChatController()
						.inflateView(R.layout.chat_meeting_share_location_item);
				currentHolder = new MeetingItemHolder();
				currentHolder.titleView = (TextView) convertView
						.findViewById(R.id.tv_title);
				currentHolder.locationView = (TextView) convertView
						.findViewById(R.id.tv_location);
				currentHolder.iconView = (ImageView) convertView
						.findViewById(R.id.image);
				currentHolder.checkBox = (CheckBox) convertView
						.findViewById(R.id.cb_check);

				convertView.setTag(currentHolder);
			} else {
				currentHolder = (MeetingItemHolder) convertView.getTag();
			}
			// The checkbox is not clickable, so row taps reach itemClickListener, which owns the
			// checked state; the box only mirrors checkedItems[position].
			currentHolder.checkBox.setClickable(false);
			currentHolder.checkBox.setChecked(checkedItems[position]);
			// The second line joins the item's link and thumb with two tabs.
			currentHolder.titleView.setText(meetingList.get(position).getTitle());
			currentHolder.locationView.setText(meetingList.get(position).link
					+ "\t\t" + meetingList.get(position).thumb);

			return convertView;
		}
	}

	int									shareType;
	/**
	 * Parallel to meetingList: checkedItems[i] says whether meetingList.get(i) is selected. Every
	 * loadData reallocates it with all flags false.
	 */
	boolean								checkedItems[];
	ArrayList<ShareItem>				meetingList	= new ArrayList<ShareItem>();

	MeetingAdapter						adapter;

	AdapterView.OnItemClickListener		itemClickListener	= new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// Flips the row's flag and redraws the list so the checkbox follows.
			checkedItems[position] = !checkedItems[position];
			adapter.notifyDataSetChanged();
		}
	};
	LocationMessage						route;
	/**
	 * Inflated in the field initializer, which runs before the constructor body. It must stay
	 * declared above meetingListView, whose initializer looks up the list inside it.
	 */
	RelativeLayout						rootView			= (RelativeLayout) LayoutInflater
																	.from(NaviManager
																			.getInstance()
																			.getContext())
																	.inflate(
																			R.layout.chat_routshare_meeting_layout,
																			null);
	LinearLayout						shareLayout;
	ListView							meetingListView		= (ListView) rootView
																	.findViewById(R.id.meetinglist);

	View.OnClickListener				shareClickListener	= new View.OnClickListener() {
																@Override
																			public void onClick(
																					View v) {

																				switch (v.getId()) {
																					case R.id.bootm_sharemeeting_layout:

																						// Nothing is sent without a chat connection. The
																						// toast tells apart having no network at all from
																						// having a network while the chat connection is
																						// down.
																						if (!NaviManager
																								.getInstance()
																								.getChatController()
																								.isConnected()) {
																							if (!HttpHelper
																									.isNetworkAvailable(NaviManager
																											.getInstance()
																											.getContext())) {
																								CustomToast
																										.makeToast(
																												Chat_MainActivity.sInstance,
																												Chat_MainActivity.sInstance
																														.getResources()
																														.getString(
																																R.string.chat_nonet),
																												Toast.LENGTH_SHORT)
																										.show();
																							} else {
																								CustomToast
																										.makeToast(
																												Chat_MainActivity.sInstance,
																												Chat_MainActivity.sInstance
																														.getResources()
																														.getString(
																																R.string.chat_neterror),
																												Toast.LENGTH_SHORT)
																										.show();
																							}
																							return;
																						}
																						// Share type 3 shares a single location, and other
																						// types share a route. Both need route; only the
																						// toast text differs.
																						if (shareType == 3) {
																							if (route == null) {
																								CustomToast
																										.makeToast(
																												Chat_MainActivity.sInstance,
																												"获取位置点失败",
																												Toast.LENGTH_SHORT)
																										.show();
																								return;
																							}
																						} else {
																							if (route == null) {
																								CustomToast
																										.makeToast(
																												Chat_MainActivity.sInstance,
																												"路线不正确",
																												Toast.LENGTH_SHORT)
																										.show();
																								return;
																							}
																						}
																						// Counts the checked flags over meetingList's
																						// indexes, which relies on checkedItems having the
																						// same length as the list.
																						int count = 0;
																						for (int i = 0; i < meetingList
																								.size(); i++) {
																							if (checkedItems[i]) {
																								count++;
																							}
																						}
																						if (count == 0) {
																							CustomToast
																									.makeToast(
																											Chat_MainActivity.sInstance,
																											"请选择群组",
																											Toast.LENGTH_SHORT)
																									.show();
																							return;
																						}

																						final CustomAlertDialog dialog = new CustomAlertDialog(
																								Chat_MainActivity.sInstance);
																						dialog.setTitle("提示");
																						// The confirmation text shows only startName for a
																						// location, and startName to endName for a route.
																						if (shareType == 3) {
																							dialog.setMessage("分享："
																									+ route.startName);
																						} else {
																							dialog.setMessage("分享："
																									+ route.startName
																									+ " 到 "
																									+ route.endName);
																						}
																						dialog.setNegativeButton(
																								"取消",
																								null);
																						dialog.setPositiveButton(
																								"分享",
																								new DialogInterface.OnClickListener() {
																									@Override
																									public void onClick(
																											DialogInterface dialog,
																											int which) {

																										// Sends once to the prefix of each checked group.
																										// Type 3 uses sendLocationShare with second argument
																										// 1. Otherwise sendRouteMessage gets 2 when
																										// routeType is "1", and 3 for any other or null
																										// routeType. For example, two checked groups with
																										// routeType "1" give two sendRouteMessage calls with
																										// 2.
																										ShareItem currentItem = null;
																										for (int i = 0; i < meetingList
																												.size(); i++) {
																											currentItem = meetingList
																													.get(i);
																											// 分享
																											if (checkedItems[i]) {
																												if (shareType == 3) {
																													ChatHelper
																															.sendLocationShare(
																																	2,
																																	1,
																																	currentItem.prefix,
																																	route,
																																	true);
																												} else {
																													if (route.routeType != null
																															&& route.routeType
																																	.equals("1")) {
																														ChatHelper
																																.sendRouteMessage(
																																		2,
																																		2,
																																		currentItem.prefix,
																																		route,
																																		true);
																													} else {
																														ChatHelper
																																.sendRouteMessage(
																																		2,
																																		3,
																																		currentItem.prefix,
																																		route,
																																		true);
																													}
																												}
																											}
																										}
																										// One toast follows the loop, then the page closes
																										// through the controller's back handling.
																										CustomToast
																												.makeToast(
																														Chat_MainActivity.sInstance,
																														"已发送",
																														Toast.LENGTH_SHORT)
																												.show();
																										NaviManager
																												.getInstance()
																												.getChatController()
																												.onBackPressed();
																									}
																								});
																						dialog.show();
																						break;
																					default :
																						break;
																				}
																			}
															};

	public ShareMeetingPage(Bundle arguments) {

		super(arguments);
		PaddingFixer.getInstance().fixListViewPadding(meetingListView);
		meetingListView.setVerticalScrollBarEnabled(true);
		meetingListView.setCacheColorHint(R.color.transparent_color);
		meetingListView.setOnItemClickListener(itemClickListener);
		shareLayout = (LinearLayout) rootView
				.findViewById(R.id.bootm_sharemeeting_layout);
		shareLayout.setOnClickListener(shareClickListener);
		// The field initializers have already inflated rootView and found meetingListView. The
		// adapter must exist before loadData, because loadData calls adapter.notifyDataSetChanged.
		adapter = new MeetingAdapter();
		meetingListView.setAdapter(adapter);
		this.arguments = arguments;
		loadData(arguments);
	}

	/**
	 * Reads route and share type from the bundle, reloads the list with the share items, and keeps only those
	 * whose prefix is a key of ChatRoomManager.chatRooms.
	 */
	public
	void loadData(Bundle arguments) {
		this.arguments = arguments;
		route = (LocationMessage) arguments.getSerializable("ROUTLINE_FRIEND");
		shareType = arguments.getInt("CHAT_SHARE_TYPE");
		title = "选择群组";
		// loadShareItems refreshes ChatRoomManager.shareItems before they are copied.
		ChatRoomManager.loadShareItems();
		meetingList.clear();
		meetingList.addAll(ChatRoomManager.shareItems);
		// Removing at i shifts the next item into i, so i-- makes the loop check it too. With [A,
		// B, C] and A unknown, A is removed, and B, now at index 0, is checked next.
		for (int i = 0; i < meetingList.size(); i++) {
			ShareItem sitem = meetingList.get(i);

			if (!ChatRoomManager.chatRooms.containsKey(sitem.prefix)) {
				meetingList.remove(i);
				i--;
			}
		}
		// Allocated after filtering, so its length equals the final list size and every group
		// starts unchecked.
		checkedItems = new boolean[meetingList.size()];
		adapter.notifyDataSetChanged();
	}

	@Override
	public
	void updateArguments(Bundle arguments) {

		super.updateArguments(arguments);
		this.arguments = arguments;
		// A new bundle reloads the list and clears every selection.
		loadData(arguments);
	}

	public
	Bundle getArguments() {

		return arguments;
	}

	@Override
	public
	void setTitle2(String title) {

		super.setTitle2(title);
		// Forwards this.title, which loadData sets, to the controller after super.setTitle2 has
		// run.
		NaviManager.getInstance().getChatController().setTitleText(this.title);
	}

	public
	void setArguments(Bundle arguments) {

		this.arguments = arguments;
	}

	@Override
	public
	void initTitleBar() {

		super.initTitleBar();
		NaviManager.getInstance().getChatController().setTitleBarButton(-1, null, null);
	}

	@Override
	public
	View createView() {

		super.createView();
		// Returns the view inflated at field initialization, the same instance on each call.
		return rootView;
	}

}
