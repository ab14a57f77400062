/*
 * Shows a white list of three fixed add-friend options and turns a tap into a page change.
 * populateItems fills the shared items list and tells MenuAdapter to redraw, and getView reads
 * that list by position. A tap first checks that the chat controller is online; if it is not, a
 * toast is shown instead. Otherwise the listener puts the target page's settings in a Bundle,
 * posts it as a message with what = 1 to the controller's page handler, and reports an event with
 * an id tied to that row.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.chat.activity.Chat_MainActivity;
import com.evleria.tools.HttpHelper;
import com.evleria.widget.CustomToast;
import com.evleria.widget.PaddingFixer;

import java.util.ArrayList;

public class AddFriendPage extends BasePage {

	ListView listView;

	/**
	 * Backing list for MenuAdapter, read by position in getCount and getView; only populateItems
	 * changes its contents.
	 */
	ArrayList<MenuItem> items = new ArrayList<MenuItem>();

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView iconView;

		TextView titleView;
	}

	class MenuItem {

		String title;

		Drawable icon;
	}

	MenuAdapter itemAdapter;

	public AddFriendPage(Bundle args) {

		super(args);

		pageType = 1;

		listView = new ListView(NaviManager.getInstance().getContext());
		PaddingFixer.getInstance().fixListViewPadding(listView);
		listView.setBackgroundColor(Color.WHITE);

		listView.setOnItemClickListener(itemClickListener);

		listView.setDivider(Chat_MainActivity.sInstance.getResources()
				.getDrawable(R.drawable.divider_line));

		itemAdapter = new MenuAdapter();
		listView.setAdapter(itemAdapter);

		// Must run after the adapter is created, because populateItems ends with
		// itemAdapter.notifyDataSetChanged and would fail on a null adapter.
		populateItems(args);
	}

	public void populateItems(Bundle args) {
		this.title = args.getString("pagetitle_params");
		this.arguments = args;

		// Clearing first makes repeated calls, such as from updateArguments, replace the rows;
		// without it a second call would leave six rows.
		items.clear();
		MenuItem item;

		// The loop index decides each row's position, and onItemClick switches on that same
		// position, so changing the order here also changes which page each row opens.
		for (int i = 0; i < 3; i++) {
			item = new MenuItem();
			switch (i) {
			case 0:
				item.title = "搜索";
				item.icon = NaviManager.getInstance().getContext()
						.getResources()
						.getDrawable(R.drawable.chat_add_friend_search);

				break;
			case 1:
				item.title = "从通讯录添加";
				item.icon = NaviManager.getInstance().getContext()
						.getResources()
						.getDrawable(R.drawable.chat_add_friend_contact);

				break;
			case 2:
				item.title = "猜你认识的人";
				item.icon = NaviManager.getInstance().getContext()
						.getResources()
						.getDrawable(R.drawable.chat_add_friend_guess_know);

				break;
			}
			items.add(item);
		}

		itemAdapter.notifyDataSetChanged();

	}

	class MenuAdapter extends BaseAdapter {
		/**
		 * Reset at the start of each getView call and then set from the inflated row or from the
		 * recycled row's tag.
		 */
		ViewHolder holder = null;

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			holder = null;
			// A new row is inflated once and its holder stored in the tag; a recycled convertView
			// gets its holder back from the tag.
			if (convertView == null) { // 当前行没有被初始化过
				convertView = NaviManager.getInstance().getChatController().inflate(
						R.layout.chat_addfriend_item);
				holder = new ViewHolder();
				holder.titleView = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.titleView.setText(items.get(position).title);
			// The icon is drawn at the left of the title text, at its own size.
			holder.titleView.setCompoundDrawablesWithIntrinsicBounds(items
					.get(position).icon, null, null, null);
			return convertView;
		}
	}

	/**
	 * New arguments rebuild the menu, so the title and arguments follow the latest Bundle.
	 */
	public void updateArguments(Bundle args) {
		super.updateArguments(args);
		populateItems(args);
	}

	/**
	 * Reacts only to the view with id imageButton_right; any other id does nothing.
	 */
	View.OnClickListener addFriendClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageButton_right: {
				CustomToast.makeToast(
						NaviManager.getInstance().getContext(), "添加好友",
						Toast.LENGTH_SHORT).show();
			}
				break;
			default:
				break;
			}
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView adapterView, View view, int row,
				long id) {

			// No page is opened while offline; the toast text depends on the network: chat_nonet
			// when none is available, chat_neterror when one is.
			if (!NaviManager.getInstance().getChatController()
					.isOnline()) {
				if (!HttpHelper.isNetworkAvailable(NaviManager
						.getInstance().getContext())) {
					CustomToast.makeToast(
							Chat_MainActivity.sInstance,
							Chat_MainActivity.sInstance.getResources()
									.getString(R.string.chat_nonet),
							Toast.LENGTH_SHORT).show();
				} else {
					CustomToast.makeToast(
							Chat_MainActivity.sInstance,
							Chat_MainActivity.sInstance.getResources()
									.getString(R.string.chat_neterror),
							Toast.LENGTH_SHORT).show();
				}
			} else {

				// row is the list position, so 0, 1 and 2 match the order populateItems adds the
				// items in.
				switch (row) {
				case 0: { // 搜索

					// The receiving page reads these keys, and id_pagetype selects which page the
					// handler shows.
					Bundle bundle = new Bundle();
					bundle.putInt("id_pagetype", 4);
					bundle.putString("pagetitle_params", "搜索");
					bundle.putBoolean("isShowCheckbox", true);
					bundle.putBoolean("isShowBottomButton", true);
					bundle.putInt("bottom_button_clickType", 1);
					bundle.putString("buttontext", "搜索");

					Message msg = new Message();
					msg.setData(bundle);
					msg.what = 1;
					NaviManager.getInstance().getChatController().getPageHandler()
							.sendMessage(msg);

					// Reported after the navigation message is posted; each row uses its own event
					// id and an empty parameter.
					RequestParams builder = new RequestParams();
					builder.append("");
					NaviManager
							.getInstance()
							.reportEvent(2171003, builder);
				}
					break;
				case 1: { // 从通讯录添加

					Bundle bundle = new Bundle();
					bundle.putInt("id_pagetype", 6);

					// The title depends on the isFirstAdd preference; when the key is missing, the
					// default false chooses the second title.
					if (NaviManager.getInstance().getChatController()
							.getPreferences().getBoolean("isFirstAdd", false)) {
						bundle.putString("pagetitle_params", "手机通讯录");
					} else {
						bundle.putString("pagetitle_params", "手机通讯录匹配");
					}
					Message msg = new Message();
					msg.setData(bundle);
					msg.what = 1;
					NaviManager.getInstance().getChatController()
							.getPageHandler().sendMessage(msg);

					RequestParams builder = new RequestParams();
					builder.append("");
					NaviManager
							.getInstance()
							.reportEvent(2171004, builder);
				}
					break;
				case 2: { // 猜你认识的人

					Bundle bundle = new Bundle();
					bundle.putInt("id_pagetype", 8);
					bundle.putString("pagetitle_params", "猜你认识的人");
					Message msg = new Message();
					msg.setData(bundle);
					msg.what = 1;
					NaviManager.getInstance().getChatController()
							.getPageHandler().sendMessage(msg);

					RequestParams builder = new RequestParams();
					builder.append("");
					NaviManager
							.getInstance()
							.reportEvent(2171005, builder);
				}
					break;

				default:
					break;
				}
			}
		}

	};

	/**
	 * Passes this.title, not the argument, to the controller; base createView calls this with
	 * this.title, so there the two are the same.
	 */
	public void setTitle(String title) {
		super.setTitle(title);
		NaviManager.getInstance().getChatController().setTitle(this.title);

	}

	public void initTitleBar() {
		super.initTitleBar();

		NaviManager.getInstance().getChatController()
				.setRightButton(-1, null, null);

	}

	/**
	 * The base call sets the back button, title bar and title in that order; the list itself is
	 * the page content.
	 */
	public View createView() {
		super.createView();
		return listView;
	}

	/**
	 * The base release is not called; after this, populateItems or the adapter would fail on the
	 * null fields, so the page must not be used again.
	 */
	public void release() {
		items = null;
		listView = null;
		arguments = null;
		itemAdapter = null;
	}

}
