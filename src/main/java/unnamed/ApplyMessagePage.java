/*
 * Shows the current account's validation messages in a ListView and lets the user accept them. The
 * constructor starts an asynchronous query of the inviter table. The handler turns the returned
 * cursor into records and refreshes the adapter, which reads the same records list. Accepting runs
 * the chat-client calls and the database update on a new thread. It then posts reloadRecords back
 * through the handler, so the list is rebuilt from the database rather than edited in place.
 */
package unnamed;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.chat.db.InviterContract;
import com.evleria.chat.service.Chat_IMService;
import com.evleria.chat.util.ChatConfig;
import com.evleria.chat.util.ChatHelper;

import java.util.ArrayList;

/**
 * The validation messages (page type 7): friend requests (type "1") and meeting invitations (type
 * "2") sent to this account. An unanswered one ("false") can be accepted: a request by accepting
 * the subscription and asking for the other's, an invitation by joining the room.
 */
public class ApplyMessagePage extends BasePage {
	/**
	 * Token of the records query; the handler ignores replies with any other what.
	 */
	private static final int MSG_RECORDS = 1;
	private final ArrayList<ApplyRecord> records = new ArrayList<ApplyRecord>();
	private final ListView listView;
	private final RecordAdapter adapter = new RecordAdapter();

	public ApplyMessagePage(Bundle args) {
		super(args);
		this.arguments = args;
		title = args.getString("pagetitle_params");
		listView = new ListView(NaviManager.getInstance().getContext());
		listView.setBackgroundColor(Color.WHITE);
		listView.setAdapter(adapter);
		// Field initializers, handler included, run before this body, so the query below already
		// has its reply handler.
		reloadRecords();
	}

	/** Reads the records again; the list shows them when the query returns. */
	public void reloadRecords() {
		Chat_IMService service = NaviManager.getInstance().getChatController().getImService();
		// Without the IM service or its database, no query starts and the list stays empty.
		if (service != null && service.chatDb != null) {
			// Only rows addressed to the current jid are read, newest TIME first.
			service.chatDb.queryAsync(MSG_RECORDS, handler, InviterContract.CONTENT_URI, null,
					InviterContract.TOWHO + "=?", new String[] { ChatConfig.getCurrentJid() },
					InviterContract.TIME + " desc");
		}
	}

	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Cursor cursor = (Cursor) msg.obj;
			if (msg.what != MSG_RECORDS || cursor == null) {
				return;
			}
			// The cursor's rows replace the whole list, and the cursor is closed once read.
			records.clear();
			while (cursor.moveToNext()) {
				ApplyRecord record = new ApplyRecord();
				record.inviterId = cursor.getString(cursor.getColumnIndex(InviterContract.INVITER_ID));
				record.roomId = cursor.getString(cursor.getColumnIndex(InviterContract.ROOM_ID));
				record.content = cursor.getString(cursor.getColumnIndex(InviterContract.CONTENT));
				record.state = cursor.getString(cursor.getColumnIndex(InviterContract.STATE));
				record.type = cursor.getString(cursor.getColumnIndex(InviterContract.TYPE));
				record.time = cursor.getString(cursor.getColumnIndex(InviterContract.TIME));
				records.add(record);
			}
			cursor.close();
			adapter.notifyDataSetChanged();
		}
	};

	private void accept(final ApplyRecord record) {
		final Chat_IMService service = NaviManager.getInstance().getChatController().getImService();
		if (service == null) {
			return;
		}
		// The chat-client calls and the database write run off the UI thread.
		new Thread() {
			public void run() {
				// Any type other than "2" takes the friend-request path.
				if ("2".equals(record.type)) {
					service.getImClient().joinRoomWithHistory(record.roomId);
				} else {
					service.getImClient().deleteChat(record.inviterId);
					service.getImClient().setNotifyEnabled(record.inviterId, false);
				}
				// The row is saved with state "true", so after the reload its button shows handled
				// and is disabled.
				service.chatDb.saveInviteState(record.inviterId, record.content, "true", record.type,
						record.time);
				// reloadRecords runs on the handler's thread, not on this worker thread.
				handler.post(new Runnable() {
					public void run() {
						reloadRecords();
					}
				});
			}
		}.start();
	}

	class RecordAdapter extends BaseAdapter {
		public int getCount() {
			return records.size();
		}

		public Object getItem(int position) {
			return records.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled, so every field, the button state and its listener are set
				// anew on each call.
				convertView = NaviManager.getInstance().getChatController()
						.inflateView(R.layout.chat_applymessage_item);
			}
			final ApplyRecord record = records.get(position);
			((TextView) convertView.findViewById(R.id.tv_content)).setText(record.content);
			((TextView) convertView.findViewById(R.id.tv_time)).setText(ChatHelper.formatTimestamp(record.time));
			Button button = (Button) convertView.findViewById(R.id.bt_add);
			// Only the exact text "false" enables accepting; null or any other state shows
			// handled.
			button.setEnabled("false".equals(record.state));
			button.setText("false".equals(record.state) ? "接受" : "已处理");
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					accept(record);
				}
			});
			return convertView;
		}
	}

	@Override
	public void setTitle2(String title) {
		NaviManager.getInstance().getChatController().setTitle(title);
	}

	@Override
	public void initTitleBar() {
		NaviManager.getInstance().getChatController().configureRightButton(-1, null, null);
	}

	@Override
	public View createView() {
		// The base view is not used; the page shows the list view.
		super.createView();
		return listView;
	}
}
