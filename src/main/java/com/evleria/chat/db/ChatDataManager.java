/*
 * Stores and removes chat messages, rooms and invitations through the app's content provider. It
 * uses the content resolver taken from the service passed to the constructor. Only hasInviter
 * reads synchronously. Every write goes through insertAsync, deleteAsync or updateAsync, each of
 * which builds a fresh AsyncQueryHandler and drops its result, so callers of the save, update and
 * delete methods get no outcome back. queryAsync is the one asynchronous path that reports back,
 * by posting the cursor to a Handler the caller supplies.
 */
package com.evleria.chat.db;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evleria.chat.service.Chat_IMService;
import com.evleria.chat.util.ChatConfig;

import unnamed.IMMessage;

/**
 * 标题：ChatDataManager<br>
 * 功能：负责管理聊天存储的数据<br>
 */
public class ChatDataManager {
	/**
	 * Every query and async operation in this class goes through this resolver to the provider's
	 * URIs.
	 */
	private final ContentResolver mContentResolver;
	Chat_IMService service;

	/**
	 * 构造函数
	 */
	public ChatDataManager(Chat_IMService service) {
		this.service = service;
		mContentResolver = service.getContentResolver();
	}

	/**
	 * 查询是否存在对应的邀请信息
	 * @return
	 */
	public boolean hasInviter(String invaterid, String roomId, String state, String type) {
		String sorder = null;
		// Starts true and is cleared only when the query yields no rows, so any matching row gives
		// true.
		boolean hasinvater = true;
		String[] projection = new String[] { InviterContract.INVITER_ID, InviterContract.NICKNAME, InviterContract.ROOM_ID, InviterContract.TITLE, InviterContract.CONTENT, InviterContract.STATE, InviterContract.TYPE, InviterContract.TIME };
		String[] selectionArgs = new String[] { invaterid, roomId, state, type };
		String selection = InviterContract.INVITER_ID + "=? and " + InviterContract.ROOM_ID + "=? and " + InviterContract.STATE + "=? and " + InviterContract.TYPE + "=?";
		// An empty roomId drops the room condition: hasInviter("u1", "", "false", "2") matches on
		// inviter, state and type only, with three arguments instead of four. A null roomId does
		// not take this branch and stays in the four-argument selection.
		if ("".equals(roomId)) {
			selectionArgs = new String[] { invaterid, state, type };
			selection = InviterContract.INVITER_ID + "=? and " + InviterContract.STATE + "=? and " + InviterContract.TYPE + "=?";
		}
		Cursor mCursor = mContentResolver.query(InviterContract.CONTENT_URI, projection, selection, selectionArgs, sorder);
		// A null cursor is treated the same as zero rows and gives false.
		if (mCursor == null || mCursor.getCount() == 0) {
			hasinvater = false;
		}
		// Only the row count is needed, so the cursor is closed here whether or not rows were
		// found.
		if (mCursor != null) {
			mCursor.close();
		}
		return hasinvater;
	}

	/**
	 * 异步查询
	 * @param token
	 * @param handler
	 * @param uri
	 * @param projection
	 * @param selection
	 * @param selectionArgs
	 * @param sortOrder
	 */
	public void queryAsync(int token, Object handler, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// AsyncQueryHandler is a Handler, and constructing one on a thread without a Looper
		// throws, so a Looper is prepared for the calling thread first; completion callbacks are
		// delivered through that thread's Looper.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		AsyncQueryHandler queryHandler = new AsyncQueryHandler(mContentResolver) {
			@Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
				// The cookie is the handler argument given to startQuery, so callers must pass an
				// android.os.Handler or this cast throws ClassCastException.
				Handler mHandler = (Handler) cookie;
				Message msg = new Message();
				// The receiver tells queries apart by msg.what, which carries the caller's token,
				// and gets the cursor in msg.obj; nothing here closes that cursor, so the receiver
				// owns it.
				msg.what = token;
				msg.obj = cursor;
				mHandler.sendMessage(msg);
			}
		};
		queryHandler.startQuery(token, handler, uri, projection, selection, selectionArgs, sortOrder);
	}

	/**
	 * 异步插入
	 * @param uri
	 * @param contentValues
	 */
	public void insertAsync(Uri uri, ContentValues contentValues) {
		// Same Looper requirement as in queryAsync.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		AsyncQueryHandler queryHandler = new AsyncQueryHandler(mContentResolver) {
			@Override
			protected void onInsertComplete(int token, Object cookie, Uri uri) {
			}
		};
		// Token 0 and a null cookie are passed because onInsertComplete is empty; the new row's
		// Uri is dropped.
		queryHandler.startInsert(0, null, uri, contentValues);
	}

	/**
	 * 异步删除
	 * @param uri
	 * @param where
	 * @param selectionArgs
	 */
	public void deleteAsync(Uri uri, String where, String[] selectionArgs) {
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		AsyncQueryHandler queryHandler = new AsyncQueryHandler(mContentResolver) {
			@Override
			protected void onDeleteComplete(int token, Object cookie, int result) {
			}
		};
		// The deleted-row count reaches the empty onDeleteComplete and is dropped.
		queryHandler.startDelete(0, null, uri, where, selectionArgs);
	}

	/**
	 * 异步更新
	 * @param uri
	 * @param contentValues
	 * @param where
	 * @param selectionArgs
	 */
	public void updateAsync(Uri uri, ContentValues contentValues, String where, String[] selectionArgs) {
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		AsyncQueryHandler queryHandler = new AsyncQueryHandler(mContentResolver) {
			@Override
			protected void onUpdateComplete(int token, Object cookie, int result) {
			}
		};
		// The updated-row count is dropped in the same way.
		queryHandler.startUpdate(0, null, uri, contentValues, where, selectionArgs);
	}

	/**
	 * 保存文本消息
	 * @param from
	 * @param jid
	 * @param message
	 * @param date
	 * @param pid
	 */
	public void saveMessage(String from, String jid, IMMessage message, String date, String pid) {
		// A null sender skips the save without notice; other arguments are not checked, and a null
		// message throws at getKey.
		if (from != null) {
			ContentValues values = new ContentValues();
			values.put(MessageContract.FROM, from);
			values.put(MessageContract.JID, jid);
			// Column mapping shared with updateMessage: the key goes into MESSAGE, the text into
			// TYPE and the subtitle into PROPERTY.
			values.put(MessageContract.MESSAGE, message.getKey());
			values.put(MessageContract.TYPE, message.getText());
			values.put(MessageContract.PROPERTY, message.getSubtitle());
			values.put(MessageContract.DATE, date);
			values.put(MessageContract.PID, pid);
			values.put(MessageContract.TOWHO, ChatConfig.getCurrentJid());
			insertAsync(MessageContract.CONTENT_URI, values);
		}
	}

	/**
	 * 删除聊天消息
	 * @param jid
	 */
	public void deleteMessagesByJid(String jid) {
		String[] selectionArgs = { jid };
		// Removes every message row whose JID column equals jid, whatever its TOWHO value.
		deleteAsync(MessageContract.CONTENT_URI, MessageContract.JID + "=?", selectionArgs);
	}

	/**
	 * 更新聊天消息
	 * @param from
	 * @param jid
	 * @param message
	 * @param date
	 * @param pid
	 */
	public void updateMessage(String from, String jid, IMMessage message, String date, String pid) {
		// Rewrites every column of the rows whose PID equals pid, with the same mapping as
		// saveMessage; there is no null check on from here, and if no row has that pid nothing is
		// written.
		ContentValues values = new ContentValues();
		values.put(MessageContract.FROM, from);
		values.put(MessageContract.JID, jid);
		values.put(MessageContract.MESSAGE, message.getKey());
		values.put(MessageContract.TYPE, message.getText());
		values.put(MessageContract.PROPERTY, message.getSubtitle());
		values.put(MessageContract.DATE, date);
		values.put(MessageContract.PID, pid);
		values.put(MessageContract.TOWHO, ChatConfig.getCurrentJid());
		String[] selectionArgs = { pid };
		updateAsync(MessageContract.CONTENT_URI, values, MessageContract.PID + "=?", selectionArgs);
	}

	/**
	 * 保存房间信息
	 * @param roomId
	 * @param title
	 * @param password
	 * @param address
	 * @param inviter
	 * @param content
	 * @param time
	 */
	public void saveRoom(String roomId, String title, String password, String address, String inviter, String content, String time) {
		// Always inserts a new row; saving the same roomId again adds another row, since nothing
		// is deleted or updated first.
		ContentValues values = new ContentValues();
		values.put(RoomsContract.ROOM_ID, roomId);
		values.put(RoomsContract.TITLE, title);
		values.put(RoomsContract.PASSWORD, password);
		values.put(RoomsContract.ADDRESS, address);
		values.put(RoomsContract.INVITER, inviter);
		values.put(RoomsContract.CONTENT, content);
		values.put(RoomsContract.TIME, time);
		insertAsync(RoomsContract.CONTENT_URI, values);
	}

	/**
	 * 保存邀请信息
	 * @param inviterId
	 * @param nickname
	 * @param roomId
	 * @param title
	 * @param password
	 * @param content
	 * @param state
	 * @param type
	 * @param time
	 * @return
	 */
	public boolean saveInviter(String inviterId, String nickname, String roomId, String title, String password, String content, String state, String type, String time) {
		ContentValues values = new ContentValues();
		values.put(InviterContract.INVITER_ID, inviterId);
		values.put(InviterContract.NICKNAME, nickname);
		values.put(InviterContract.ROOM_ID, roomId);
		values.put(InviterContract.TITLE, title);
		values.put(InviterContract.PASSWORD, password);
		values.put(InviterContract.CONTENT, content);
		values.put(InviterContract.STATE, state);
		values.put(InviterContract.TYPE, type);
		values.put(InviterContract.TIME, time);
		values.put(InviterContract.TOWHO, ChatConfig.getCurrentJid());
		// 删除对应类型的邀请信息
		String[] selectionArgs = new String[] { inviterId, type };
		// The delete is queued before the insert so the saved row replaces earlier rows for the
		// same inviter and type, whatever their room or state.
		deleteAsync(InviterContract.CONTENT_URI, InviterContract.INVITER_ID + "=? and " + InviterContract.TYPE + "=?", selectionArgs);
		insertAsync(InviterContract.CONTENT_URI, values);
		// Always returns true; the outcome of neither async call is known at this point.
		return true;
	}

	/**
	 * 更新邀请信息
	 * @param inviterId
	 * @param nickname
	 * @param roomId
	 * @param title
	 * @param password
	 * @param content
	 * @param state
	 * @param type
	 * @param time
	 */
	public void updateInviter(String inviterId, String nickname, String roomId, String title, String password, String content, String state, String type, String time) {
		ContentValues values = new ContentValues();
		values.put(InviterContract.INVITER_ID, inviterId);
		values.put(InviterContract.NICKNAME, nickname);
		values.put(InviterContract.ROOM_ID, roomId);
		values.put(InviterContract.TITLE, title);
		values.put(InviterContract.PASSWORD, password);
		values.put(InviterContract.CONTENT, content);
		values.put(InviterContract.STATE, state);
		values.put(InviterContract.TYPE, type);
		values.put(InviterContract.TIME, time);
		values.put(InviterContract.TOWHO, ChatConfig.getCurrentJid());
		String[] selectionArgs = { time };
		// Rows are matched by TIME alone, so the time string acts as the row key; every invitation
		// row with that exact time is overwritten, inviter and type included.
		updateAsync(InviterContract.CONTENT_URI, values, InviterContract.TIME + "=?", selectionArgs);
	}

	/**
	 * 保存邀请状态
	 * @param inviterId
	 * @param content
	 * @param state
	 * @param type
	 * @param time
	 */
	public void saveInviteState(String inviterId, String content, String state, String type, String time) {
		ContentValues values = new ContentValues();
		values.put(InviterContract.INVITER_ID, inviterId);
		values.put(InviterContract.CONTENT, content);
		values.put(InviterContract.STATE, state);
		values.put(InviterContract.TYPE, type);
		values.put(InviterContract.TOWHO, ChatConfig.getCurrentJid());
		String[] selectionArgs = new String[] { inviterId, type };
		// Type "2" first deletes only this inviter's type-2 rows whose state is "false"; other
		// types delete all of the inviter's rows of that type. In both branches saveInviter then
		// deletes by inviter and type again and inserts a row with empty nickname, room, title and
		// password.
		if ("2".equals(type)) {
			deleteAsync(InviterContract.CONTENT_URI, InviterContract.INVITER_ID + "=? and " + InviterContract.STATE + "=? and " + InviterContract.TYPE + "=?", new String[] { inviterId, "false", type });
			saveInviter(inviterId, "", "", "", "", content, state, type, time);
		} else {
			deleteAsync(InviterContract.CONTENT_URI, InviterContract.INVITER_ID + "=? and " + InviterContract.TYPE + "=?", selectionArgs);
			saveInviter(inviterId, "", "", "", "", content, state, type, time);
		}
	}

	/**
	 * 按时间删除邀请信息
	 * @param time
	 */
	public void deleteInviterByTime(String time) {
		String[] selectionArgs = { time };
		deleteAsync(InviterContract.CONTENT_URI, InviterContract.TIME + "=?", selectionArgs);
	}

	/**
	 * 删除邀请信息
	 * @param inviterId
	 */
	public void deleteInviterByInviter(String inviterId) {
		String[] selectionArgs = { inviterId };
		// Deletes all of this inviter's rows across every type, state and room.
		deleteAsync(InviterContract.CONTENT_URI, InviterContract.INVITER_ID + "=?", selectionArgs);
	}

}
