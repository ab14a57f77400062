/*
 * Shows a list of Channel objects as rows labelled with a one-based number and the channel name,
 * or a prompt row when the adapter is told there are no channels. The constructor posts a
 * SELECTITEMLIST message to the given handler. getCount, getItem and getItemId all accept a null
 * list, while getView reads the list directly for channel rows.
 */
package com.evleria.traffic.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.topwidget.channel.Channel;

import java.text.SimpleDateFormat;
import java.util.List;

public class TrafficSelectItemListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Channel> mchannelList;
	private SimpleDateFormat dateformat = new SimpleDateFormat("yyyy.MM.dd hh:mm");
	private Context context;
	/**
	 * The what value of the message the constructor posts, so the handler can tell it apart from
	 * its other messages.
	 */
	public static final int SELECTITEMLIST = 1;
	private Handler mHandler;
	private boolean m_bNoChannel;

	public TrafficSelectItemListAdapter(Context ctx,
			List<Channel> channelList, boolean noChannel,Handler handler) {
		this.context = ctx;
		this.mInflater = LayoutInflater.from(this.context);
		this.mchannelList = channelList;
		this.mHandler = handler;
		this.m_bNoChannel = noChannel;

		// Sent at construction, before the adapter is attached to any view; the handler must not
		// be null.
		Message message = this.mHandler.obtainMessage(SELECTITEMLIST);
		this.mHandler.sendMessage(message);
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View ret;
		// In no-channel mode every row is the prompt row and position is not used.
		if (this.m_bNoChannel) {
			ret = mInflater.inflate(R.layout.list_item3, null);
			TextView channel = (TextView) ret.findViewById(R.id.btn_channel);
			channel.setText("您尚未添加任何频道，请点击右上角“添加”按钮来添加频道。");
		} else {

			Channel cnl = mchannelList.get(position);

			ret = mInflater.inflate(R.layout.list_item, null);

			// The Channel is stored on the row so it can be read back from the view.
			ret.setTag(cnl);



			TextView channel = (TextView) ret.findViewById(R.id.btn_channel);
			// Position 0 is labelled 1 and position 4 is labelled 5.
			String channelText = "频道 " + (position + 1) + "："
					+ cnl.getName();
			channel.setText(channelText);
			
		}

		return ret;
	}

	public int getCount() {
		int size = this.mchannelList != null ? this.mchannelList.size() : 0;
		// Example: an empty or null list with the no-channel flag gives 1 prompt row, without the
		// flag it gives 0, and three channels give 3 whatever the flag.
		return (size == 0 && this.m_bNoChannel) ? 1 : size;
	}

	public Object getItem(int position) {
		// Returns null past the end of the list, such as for the prompt row at position 0 when the
		// list is empty.
		return this.mchannelList != null
				&& position < this.mchannelList.size() ? this.mchannelList
				.get(position) : null;
	}

	public long getItemId(int position) {
		return this.mchannelList != null
				&& position < this.mchannelList.size() ? this.mchannelList.get(
				position).getId() : -1;
	}

	/**
	 * Only stores the flag; the list shows the change after its adapter data is refreshed.
	 */
	public void setNoChannel(boolean noChannel) {
		this.m_bNoChannel = noChannel;
	}

}
