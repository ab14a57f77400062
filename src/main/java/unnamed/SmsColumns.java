/*
 * Names the columns, message-type codes and read-status codes used against the device SMS content
 * provider at CONTENT_URI. They add to the _ID and _COUNT columns inherited from BaseColumns. The
 * strings must match the provider's column names exactly, or queries will not find those columns.
 */
package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

public interface SmsColumns extends BaseColumns {
	/**
	 * 协议前缀
	 */
	public static final String TAG_PREFIX = "!imichat";

	/*
	 * Message box
	 */
	public static final String TYPE = "type"; // INT
	public static final String THREAD_ID = "thread_id";

	public static final String ADDRESS = "address";

	public static final String PERSON = "person";

	public static final String DATE = "date"; // LONG

	public static final String READ = "read";
	public static final String BODY = "body"; // TEXT

	public static final String PROTOCOL = "protocol"; // INT

	/*
	 * Message types.
	 */
	public static final int MSG_TYPE_ALL = 0;
	/**
	 * Values stored in the TYPE column, from inbox 1 to queued 6.
	 */
	public static final int MSG_TYPE_INBOX = 1;
	public static final int MSG_TYPE_SENT = 2;
	public static final int MSG_TYPE_DRAFT = 3;
	public static final int MSG_TYPE_OUTBOX = 4;
	public static final int MSG_TYPE_FAILED = 5; // for failed outgoing messages
	public static final int MSG_TYPE_QUEUED = 6; // for messages to send later

	/**
	 * sms未读
	 */
	public static final int STATUS_NONE = 0;
	/**
	 * sms已读
	 */
	public static final int STATUS_COMPLETE = 1;

	/**
	 * Root URI of the Android SMS content provider, which is read through a ContentResolver.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://sms");

}
