/*
 * Shows the stored messages as a list, or a "暂无消息" tip when there are none. refreshData reloads
 * the messages from MessageDao on every onResume and hands the same ArrayList to MsgAdapter, so
 * messagePush and the adapter's list are one object, and a change to either shows after
 * notifyDataSetChanged. Tapping a row dispatches the message's URL through IntentDispatcher and
 * marks the message read. The two bottom buttons delete all messages or mark them all read.
 * Results from started activities are offered to the dispatcher first.
 */
package com.evleria.enavi.Act;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.widget.PaddingFixer;

import java.util.ArrayList;

import unnamed.DeviceInfo;
import unnamed.IntentDispatcher;
import unnamed.MessageDao;
import unnamed.MessageInfo;

/**
 * 消息中心
 */
public class MessageBoxAct extends BaseActivity implements OnClickListener {
    IntentDispatcher apiManager;
    LinearLayout clear_msg;
    LinearLayout read_allmsg;
    ListView mListView;
    TextView tv_tips;
    ScrollView scrollview_tips;
    MessageDao messageTools = new MessageDao();
    /**
     * Null until the first onResume; after that it is the same list object that mAdapter holds.
     */
    private ArrayList<MessageInfo> messagePush;
    private MsgAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.ui_messagebox);
	apiManager = new IntentDispatcher(this);
	initView();
    }

    private void initView() {
	((TextView) findViewById(R.id.title)).setText("消息中心");
	ImageButton imageBtn_left = (ImageButton) findViewById(R.id.title_left);
	imageBtn_left.setImageResource(R.drawable.ui_title_btn_back);
	ImageButton imageBtn_right = (ImageButton) findViewById(R.id.title_right);
	imageBtn_right.setVisibility(View.INVISIBLE);
	tv_tips = (TextView) findViewById(R.id.tv_tips);
	scrollview_tips = (ScrollView) findViewById(R.id.scrollview_tips);
	mListView = (ListView) findViewById(R.id.msglist);
	// A cache colour hint of 0 makes it transparent, so the list background shows while scrolling.
	mListView.setCacheColorHint(0);
	PaddingFixer.getInstance().fixListViewPadding(mListView);
	mAdapter = new MsgAdapter();
	mListView.setAdapter(mAdapter);
	clear_msg = (LinearLayout) findViewById(R.id.clear_msg);
	read_allmsg = (LinearLayout) findViewById(R.id.read_allmsg);
	imageBtn_left.setOnClickListener(this);
	clear_msg.setOnClickListener(this);
	read_allmsg.setOnClickListener(this);
	mListView.setOnItemClickListener(new OnItemClickListener() {
	    public void onItemClick(AdapterView<?> adapterview, View view,
		    int position, long id) {
		// Taps before any data is loaded, or after the list is cleared, are ignored. The position
		// can index messagePush directly because the adapter shows this same list.
		if (messagePush == null || messagePush.size() <= 0) {
		    return;
		}
		MessageInfo messageInfo = messagePush.get(position);
		if (messageInfo == null) {
		    return;
		}
		// A message without a URL opens nothing, but it is still marked read below.
		Uri uri = messageInfo.messageUrl != null ? Uri.parse(messageInfo.messageUrl) : null;
		if (uri != null) {
		    Intent i = new Intent();
		    i.setData(uri);
		    apiManager.dispatchIntent(i);
		}
		// The local flag changes first so the red dot goes at once. getView treats 0 as unread and
		// anything else as read. The stored flag is then set by messageType, not for the single
		// message.
		messageInfo.readStatus = 1;
		mAdapter.notifyDataSetChanged();
		// 设置为已读
		messageTools.setRead(messageInfo.messageType, true);
	    }
	});
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
	// When the query comes back empty, only the tip is shown and the adapter keeps whatever list
	// it had before.
	messagePush = messageTools.queryAll();
	if (messagePush == null || messagePush.size() == 0) {
	    tv_tips.setVisibility(View.VISIBLE);
	    scrollview_tips.setVisibility(View.VISIBLE);
	    tv_tips.setText("暂无消息");
	} else {
	    tv_tips.setVisibility(View.GONE);
	    scrollview_tips.setVisibility(View.GONE);
	    mAdapter.setData(messagePush);
	    mAdapter.notifyDataSetChanged();
	}
    }

    @Override
    public void onDestroy() {
	super.onDestroy();
    }

    @Override
    public void onResume() {
	super.onResume();
	refreshData();
    }

    @Override
    protected void saveData() {
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.title_left:
	    // Sends the back arrow through the same onKeyDown path as the hardware back key.
	    onKeyDown(KeyEvent.KEYCODE_BACK, null);
	    break;
	case R.id.clear_msg:
	    // The store is deleted from first. The shared list is then cleared in place, which also
	    // empties the adapter because it holds the same object.
	    if (messagePush != null && messagePush.size() > 0) {
		messageTools.deleteAll(messagePush);
	    }
	    if (messagePush != null) {
		messagePush.clear();
		mAdapter.notifyDataSetChanged();
	    }
	    tv_tips.setVisibility(View.VISIBLE);
	    scrollview_tips.setVisibility(View.VISIBLE);
	    tv_tips.setText("暂无消息");
	    break;
	case R.id.read_allmsg:
	    // Marks every stored message read, then reloads from the store so the red dots follow the
	    // stored state rather than local flags.
	    if (messagePush != null && messagePush.size() > 0) {
		messageTools.setReadAll(messagePush, true);
	    }
	    refreshData();
	    break;
	}
    }

    /**
     * Holds the caller's list without copying it, so the caller must call notifyDataSetChanged
     * after changing that list.
     */
    class MsgAdapter extends BaseAdapter {
	private ArrayList<MessageInfo> mlist;

	public void setData(ArrayList<MessageInfo> list) {
	    mlist = list;
	}

	public int getCount() {
	    return mlist != null ? mlist.size() : 0;
	}

	public MessageInfo getItem(int position) {
	    return mlist != null ? mlist.get(position) : null;
	}

	public long getItemId(int position) {
	    return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder;
	    // View-holder pattern: child views are looked up once per inflated row and reused later
	    // through the view's tag.
	    if (convertView == null) {
		holder = new ViewHolder();
		convertView = LayoutInflater.from(MessageBoxAct.this).inflate(
			R.layout.item_msgbox, null);
		holder.mTitle = (TextView) convertView.findViewById(R.id.title);
		holder.mTime = (TextView) convertView.findViewById(R.id.time);
		holder.redImg = (ImageView) convertView
			.findViewById(R.id.redimg);
		convertView.setTag(holder);
	    } else {
		holder = (ViewHolder) convertView.getTag();
	    }

	    // With no data, the recycled or freshly inflated row is returned without being filled in.
	    if (mlist == null || mlist.size() <= 0) {
		return convertView;
	    }
	    MessageInfo messageInfo = mlist.get(position);
	    if (messageInfo == null) {
		return convertView;
	    }
	    holder.mTitle.setText(messageInfo.messageTitle);
	    holder.mTime.setText(DeviceInfo.formatTime(messageInfo.createTime,
		    "yyyy-MM-dd HH:mm"));
	    // INVISIBLE rather than GONE keeps the dot's space, so the title and time do not shift
	    // between read and unread rows.
	    if (messageInfo.readStatus == 0) {
		holder.redImg.setVisibility(View.VISIBLE);
	    } else {
		holder.redImg.setVisibility(View.INVISIBLE);
	    }
	    return convertView;
	}
    }

    class ViewHolder {
	public TextView mTitle;
	public TextView mTime;
	
	public ImageView redImg;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// The dispatcher gets the first chance at the result. The superclass gets it only when the
	// dispatcher is missing or does not claim it.
	if (apiManager == null
		|| !apiManager
			.handleActivityResult(requestCode, resultCode, data)) {
	    super.onActivityResult(requestCode, resultCode, data);
	}
    }
}
