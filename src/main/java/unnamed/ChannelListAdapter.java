/*
 * Feeds a list widget with one row per channel, or with a placeholder row saying no channels have
 * been added while the empty flag is set. Each channel row shows "CH n" and the channel name. Its
 * enter button posts a Message carrying the row position to the caller's Handler, so the owner
 * decides what entering a channel does. getCount reports the list size in both modes, so in empty
 * mode every counted row shows the same placeholder.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleria.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class ChannelListAdapter extends BaseAdapter {
	// 填充数据的list
	private List<ChannelItem> channels;
	// 用来导入布局
	private LayoutInflater inflater = null;
	// 上下文
	private Context context;
	/**
	 * Receives one Message per enter-button tap; its what field holds the tapped row's position.
	 */
	private Handler handler;

	/**
	 * When true, getView ignores the list and returns the placeholder layout for every position.
	 */
	private boolean empty;
	
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd hh:mm");

	// 构造器
	public ChannelListAdapter(Context context, List<ChannelItem> list, boolean empty, Handler handler) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		channels = list;
		this.handler = handler;
		this.empty = empty;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (empty) {
			// A new view is inflated on every call; convertView is never reused.
			convertView = inflater.inflate(R.layout.list_item3, null);

			TextView t = (TextView) convertView.findViewById(R.id.btn_channel);
			
			t.setText("您尚未添加任何频道，请点击底部按钮来添加频道。");
			
			return convertView;
		} else {
			ChannelItem channel = channels.get(position);

			convertView = inflater.inflate(R.layout.ui_route_list_item, null);
			// The tag lets code holding the row view recover its ChannelItem.
			convertView.setTag(channel);

			TextView order = (TextView) convertView.findViewById(R.id.order);
			TextView time = (TextView) convertView.findViewById(R.id.content);
			ImageButton enterButton = (ImageButton) convertView.findViewById(R.id.enter);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			order.setLayoutParams(layoutParams);

			// Positions start at 0, so the first row reads "CH 1".
			order.setText("CH " + (position + 1));
			time.setText(channel.getName());

			enterButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// position is final, so each listener keeps the row index it was created for.
					Message msg = new Message();
					msg.what = position;
					handler.sendMessage(msg);
				}
			});
			
			return convertView;
		}
		
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of an exception.
		return (channels != null) ? channels.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end of the list return null rather than throwing.
		return ((channels != null) && position < channels.size()) ? channels.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Returns -1 when no item exists at the position.
		return  ((channels != null) && position < channels.size()) ? channels.get(position).getId() : -1;
	}

	/**
	 * Only stores the flag; rows pick it up the next time getView runs.
	 */
	public void setEmpty(boolean empty) {
		this.empty = empty;
	}

}
