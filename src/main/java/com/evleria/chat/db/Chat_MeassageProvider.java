/*
 * Exposes the four chat tables as a content provider under the authority chatmessageprivader, with
 * one shared static SQLiteDatabase opened in onCreate. Every contract uses 1 for its table URI and
 * 2 for its item URI, so the UriMatcher can only tell a table URI from an item URI. Each method
 * then picks the table by comparing the URI with the contracts' CONTENT_URI values or by reading
 * the first path segment. Insert and delete notify observers when rows change, and query cursors
 * are registered for those notifications.
 */
package com.evleria.chat.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * 标题：Chat_MeassageProvider<br>
 * 功能：聊天数据内容提供者<br>
 */
public class Chat_MeassageProvider extends ContentProvider {
	/**
	 * Used by onCreate to open the database; all later work goes through the static handle.
	 */
	public ChatDatabaseHelper dbHelper = null;
	/**
	 * Static so queryDatabase can reach it without a provider instance; it stays null until
	 * onCreate runs.
	 */
	static SQLiteDatabase database = null;
	private final static UriMatcher uriMatcher;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// The # wildcard matches only a numeric segment, so .../chatmessage_table/7 matches as an
		// item and non-numeric tails do not match.
		uriMatcher.addURI("chatmessageprivader", MessageContract.TABLE_NAME, MessageContract.MATCH_DIR);
		uriMatcher.addURI("chatmessageprivader", MessageContract.TABLE_NAME + "/#", MessageContract.MATCH_ITEM);
		uriMatcher.addURI("chatmessageprivader", RoomsContract.TABLE_NAME, RoomsContract.MATCH_DIR);
		uriMatcher.addURI("chatmessageprivader", RoomsContract.TABLE_NAME + "/#", RoomsContract.MATCH_ITEM);
		uriMatcher.addURI("chatmessageprivader", InviterContract.TABLE_NAME, InviterContract.MATCH_DIR);
		uriMatcher.addURI("chatmessageprivader", InviterContract.TABLE_NAME + "/#", InviterContract.MATCH_ITEM);
		uriMatcher.addURI("chatmessageprivader", FriendsContract.TABLE_NAME, FriendsContract.MATCH_DIR);
		uriMatcher.addURI("chatmessageprivader", FriendsContract.TABLE_NAME + "/#", FriendsContract.MATCH_ITEM);
	};

	/*
	 * 创建数据库(non-Javadoc)
	 * @see android.content.ContentProvider#onCreate()
	 */
	@Override
	public boolean onCreate() {
		dbHelper = new ChatDatabaseHelper(getContext());
		// Opened here once; queryDatabase and every provider method use this handle.
		database = dbHelper.getReadableDatabase();
		return true;
	}

	/**
	 * 查询聊天数据
	 */
	public static Cursor queryDatabase(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
	        String having, String orderBy, String limit) {
		// Skips URI matching and change notification and goes straight to the static handle, so it
		// throws NullPointerException if called before the provider's onCreate.
		return database.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	/*
	 * 删除数据(non-Javadoc)
	 * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Only table URIs pass; an item URI such as .../chatmessage_table/7 throws, so rows are
		// deleted by selection and never by an id in the path.
		if (uriMatcher.match(uri) != MessageContract.MATCH_DIR) {
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		int count = 0;
		// A table-matching URI equal to none of the four constants leaves count at 0, which also
		// skips the notification.
		if (uri.equals(MessageContract.CONTENT_URI)) {
			count = database.delete(MessageContract.TABLE_NAME, selection, selectionArgs);
		} else if (uri.equals(RoomsContract.CONTENT_URI)) {
			count = database.delete(RoomsContract.TABLE_NAME, selection, selectionArgs);
		} else if (uri.equals(InviterContract.CONTENT_URI)) {
			count = database.delete(InviterContract.TABLE_NAME, selection, selectionArgs);
		} else if (uri.equals(FriendsContract.CONTENT_URI)) {
			count = database.delete(FriendsContract.TABLE_NAME, selection, selectionArgs);
		}
		// Callers get the deleted row count, and deletes that remove rows send a change notification.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	/*
	 * 获取数据类型(non-Javadoc)
	 * @see android.content.ContentProvider#getType(android.net.Uri)
	 */
	@Override
	public String getType(Uri uri) {
		String type;
		// Because the contracts share their codes, a table URI of any of the four tables gives
		// RoomsContract.DIR_TYPE, and any item URI gives RoomsContract.ITEM_TYPE.
		switch (uriMatcher.match(uri)) {
		case MessageContract.MATCH_DIR:
			type = RoomsContract.DIR_TYPE;
			break;
		case MessageContract.MATCH_ITEM:
			type = RoomsContract.ITEM_TYPE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		return type;
	}

	/*
	 * 插入数据(non-Javadoc)
	 * @see android.content.ContentProvider#insert(android.net.Uri,
	 * android.content.ContentValues)
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// As in delete, only table URIs are accepted, so callers insert through a contract's
		// CONTENT_URI.
		if (uriMatcher.match(uri) != MessageContract.MATCH_DIR) {
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		if (uri.equals(MessageContract.CONTENT_URI)) {
			// SQLiteDatabase.insert returns -1 on failure, so id > 0 is the success test; on
			// success the table URI with the new id appended (for example
			// .../chatmessage_table/12) is both returned and notified.
			long id = database.insert(MessageContract.TABLE_NAME, null, values);
			if (id > 0) {
				Uri _uri = ContentUris.withAppendedId(MessageContract.CONTENT_URI, id);
				getContext().getContentResolver().notifyChange(_uri, null);
				return _uri;
			}
		} else if (uri.equals(RoomsContract.CONTENT_URI)) {
			long id = database.insert(RoomsContract.TABLE_NAME, null, values);
			if (id > 0) {
				Uri _uri = ContentUris.withAppendedId(RoomsContract.CONTENT_URI, id);
				getContext().getContentResolver().notifyChange(_uri, null);
				return _uri;
			}
		} else if (uri.equals(InviterContract.CONTENT_URI)) {
			long id = database.insert(InviterContract.TABLE_NAME, null, values);
			if (id > 0) {
				Uri _uri = ContentUris.withAppendedId(InviterContract.CONTENT_URI, id);
				getContext().getContentResolver().notifyChange(_uri, null);
				return _uri;
			}
		} else if (uri.equals(FriendsContract.CONTENT_URI)) {
			long id = database.insert(FriendsContract.TABLE_NAME, null, values);
			if (id > 0) {
				Uri _uri = ContentUris.withAppendedId(FriendsContract.CONTENT_URI, id);
				getContext().getContentResolver().notifyChange(_uri, null);
				return _uri;
			}
		}
		// Reached when the insert failed or the URI equals none of the four table URIs.
		throw new SQLException("Failed to insert row into " + uri);
	}

	/*
	 * 查询数据(non-Javadoc)
	 * @see android.content.ContentProvider#query(android.net.Uri,
	 * java.lang.String[], java.lang.String, java.lang.String[],
	 * java.lang.String)
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		switch (uriMatcher.match(uri)) {
		case MessageContract.MATCH_DIR:
			if (uri.equals(MessageContract.CONTENT_URI)) {
				cursor = database.query(MessageContract.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
			} else if (uri.equals(RoomsContract.CONTENT_URI)) {
				cursor = database.query(RoomsContract.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
			} else if (uri.equals(InviterContract.CONTENT_URI)) {
				cursor = database.query(InviterContract.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
			} else if (uri.equals(FriendsContract.CONTENT_URI)) {
				cursor = database.query(FriendsContract.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
			}
			break;
		case MessageContract.MATCH_ITEM:
			// For an item URI the first segment names the table and the last is the row id, so
			// .../chatinviter_table/3 queries chatinviter_table with _id=3, replacing the caller's
			// selection.
			String table = uri.getPathSegments().get(0);
			if (MessageContract.TABLE_NAME.equals(table)) {
				cursor = database.query(MessageContract.TABLE_NAME, projection, MessageContract.ID + "=" + uri.getLastPathSegment(), selectionArgs, null, null, sortOrder);
			} else if (RoomsContract.TABLE_NAME.equals(table)) {
				cursor = database.query(RoomsContract.TABLE_NAME, projection, RoomsContract.ID + "=" + uri.getLastPathSegment(), selectionArgs, null, null, sortOrder);
			} else if (InviterContract.TABLE_NAME.equals(table)) {
				cursor = database.query(InviterContract.TABLE_NAME, projection, InviterContract.ID + "=" + uri.getLastPathSegment(), selectionArgs, null, null, sortOrder);
			} else if (FriendsContract.TABLE_NAME.equals(table)) {
				cursor = database.query(FriendsContract.TABLE_NAME, projection, FriendsContract.ID + "=" + uri.getLastPathSegment(), selectionArgs, null, null, sortOrder);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		// Registers the cursor against the requested URI so notifyChange calls from insert and
		// delete mark it as changed.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	/*
	 * 更新数据(non-Javadoc)
	 * @see android.content.ContentProvider#update(android.net.Uri,
	 * android.content.ContentValues, java.lang.String, java.lang.String[])
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// There is no matcher check here: a URI equal to none of the four table URIs, item URIs
		// included, returns -1 instead of throwing. No change notification is sent, so open query
		// cursors are not told of updates.
		int result = -1;
		if (uri.equals(MessageContract.CONTENT_URI)) {
			result = database.update(MessageContract.TABLE_NAME, values, selection, selectionArgs);
		} else if (uri.equals(RoomsContract.CONTENT_URI)) {
			result = database.update(RoomsContract.TABLE_NAME, values, selection, selectionArgs);
		} else if (uri.equals(InviterContract.CONTENT_URI)) {
			result = database.update(InviterContract.TABLE_NAME, values, selection, selectionArgs);
		} else if (uri.equals(FriendsContract.CONTENT_URI)) {
			result = database.update(FriendsContract.TABLE_NAME, values, selection, selectionArgs);
		}
		return result;
	}
}
