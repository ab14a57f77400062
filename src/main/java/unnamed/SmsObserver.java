/*
 * On each change it queries SmsColumns for inbox messages from sender, newest first, and sends the
 * first row as an SmsRecord to the handler with what 0.
 */
package unnamed;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

/**
 * 短信数据库观察者：收件箱有变化时读出该号码发来的最新一条短信，作为 SmsRecord 发给 handler。
 */
public class SmsObserver extends ContentObserver {
	private ContentResolver resolver;
	private Handler handler;
	private String sender;

	public SmsObserver(ContentResolver resolver, Handler handler, String sender) {
		// Passing the handler makes onChange run on the handler's thread.
		super(handler);
		this.resolver = resolver;
		this.handler = handler;
		this.sender = sender;
	}

	@Override
	public void onChange(boolean selfChange) {
		Cursor cursor = null;
		try {
			cursor = resolver.query(SmsColumns.CONTENT_URI,
					new String[] { SmsColumns._ID, SmsColumns.TYPE, SmsColumns.PROTOCOL, SmsColumns.ADDRESS, SmsColumns.BODY },
					SmsColumns.ADDRESS + "=? AND " + SmsColumns.TYPE + "=?",
					new String[] { sender, String.valueOf(SmsColumns.MSG_TYPE_INBOX) }, SmsColumns.DATE + " desc");
			// An empty result makes moveToFirst false, so nothing is sent.
			if (cursor != null && cursor.moveToFirst()) {
				SmsRecord record = new SmsRecord();
				// Indexes 0 to 4 follow the projection order.
				record.setId(cursor.getInt(0));
				record.setType(cursor.getInt(1));
				record.setProtocol(cursor.getInt(2));
				record.setPhone(cursor.getString(3));
				record.setBody(cursor.getString(4));
				handler.sendMessage(handler.obtainMessage(0, record));
			}
		} catch (Exception e) {
			// Failures are only logged; finally still closes the cursor.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
