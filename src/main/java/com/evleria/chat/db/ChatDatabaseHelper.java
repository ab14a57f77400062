/*
 * Creates the SQLite file behind the provider with four tables (messages, rooms, invitations and
 * friends), each keyed by an autoincrement _id, with the other columns named by the contract
 * classes. Any version change runs onUpgrade, which drops all four tables and rebuilds them, so
 * stored chat data does not survive a version change.
 */
package com.evleria.chat.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 标题：ChatDatabaseHelper<br>
 * 功能：数据库创建以及升级<br>
 */
public class ChatDatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "chatmessage.db";
	/**
	 * Raising this number makes the next open call onUpgrade, which empties every table.
	 */
	private static final int DATABASE_VERSION = 3;

	/**
	 * 创建数据库
	 * @param context
	 */
	public ChatDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * 创建数据表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) throws SQLException {
		// VARCHAR gives these columns text affinity, so the "=?" selections used elsewhere compare
		// values such as PID and TIME as strings.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + MessageContract.TABLE_NAME + "(" + 
		        MessageContract.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
				MessageContract.FROM + " VARCHAR," + 
		        MessageContract.DATE + " VARCHAR," + 
				MessageContract.JID + " VARCHAR," + 
		        MessageContract.TYPE + " VARCHAR," + 
				MessageContract.PROPERTY + " VARCHAR," + 
		        MessageContract.MESSAGE + " VARCHAR," + 
				MessageContract.PID + " VARCHAR," +
				MessageContract.TOWHO + " VARCHAR" +
				");");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + RoomsContract.TABLE_NAME + "(" + 
		        RoomsContract.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
				RoomsContract.ROOM_ID + " VARCHAR," + 
		        RoomsContract.TITLE + " VARCHAR," + 
				RoomsContract.PASSWORD + " VARCHAR," + 
		        RoomsContract.ADDRESS + " VARCHAR," + 
				RoomsContract.INVITER + " VARCHAR," + 
		        RoomsContract.CONTENT + " VARCHAR," + 
				RoomsContract.TIME + " VARCHAR" + 
				");");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + InviterContract.TABLE_NAME + "(" + 
		        InviterContract.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
				InviterContract.INVITER_ID + " VARCHAR," + 
		        InviterContract.NICKNAME + " VARCHAR," + 
				InviterContract.ROOM_ID + " VARCHAR," + 
		        InviterContract.TITLE + " VARCHAR," + 
				InviterContract.PASSWORD + " VARCHAR," + 
		        InviterContract.CONTENT + " VARCHAR," + 
				InviterContract.STATE + " VARCHAR," + 
		        InviterContract.TYPE + " VARCHAR," + 
				InviterContract.TIME + " VARCHAR," +
				InviterContract.TOWHO + " VARCHAR" +
				");");
		// The photo column is declared BINARY, the only column besides the _id keys that is not
		// VARCHAR.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + FriendsContract.TABLE_NAME + "(" + 
		        FriendsContract.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
				FriendsContract.JID + " VARCHAR," +  
				FriendsContract.NICKNAME + " VARCHAR," + 
		        FriendsContract.IMAGE_HEAD + " VARCHAR," + 
				FriendsContract.INTRODUCTION + " VARCHAR," + 
		        FriendsContract.PHOTO_BINARY + " BINARY" + 
				");");
	}

	/**
	 * 数据库更新
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) throws SQLException {
		// The drops run whatever oldVersion and newVersion are, so an upgrade from any version
		// ends with empty tables.
		db.execSQL("DROP TABLE IF EXISTS " + MessageContract.TABLE_NAME + ";");
		db.execSQL("DROP TABLE IF EXISTS " + RoomsContract.TABLE_NAME + ";");
		db.execSQL("DROP TABLE IF EXISTS " + InviterContract.TABLE_NAME + ";");
		db.execSQL("DROP TABLE IF EXISTS " + FriendsContract.TABLE_NAME + ";");
		// onCreate rebuilds the same four tables at the current schema.
		onCreate(db);
	}
}
