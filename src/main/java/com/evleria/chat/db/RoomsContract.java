/*
 * Names the room table, its columns, its content URI and the MIME type strings that the provider
 * reports for every table.
 */
package com.evleria.chat.db;

import android.net.Uri;

/**
 * 标题：RoomsContract<br>
 * 功能：房间数据库表字段信息<br>
 */
public class RoomsContract {
	/* 房间数据库表信息:ID、ROOM_ID、PASSWORD、INVITER、CONTENT、TITLE、ADDRESS、TIME */
	public static final String TABLE_NAME = "chatrooms_table";
	/**
	 * Autoincrement key that item URIs select on.
	 */
	public static final String ID = "_id";
	// 房间ID
	public final static String ROOM_ID = "_roomid";
	// 房间密码
	public final static String PASSWORD = "_password";
	// 房间邀请人
	public final static String INVITER = "_inviter";
	// 房间介绍
	public final static String CONTENT = "_content";
	// 房间主题
	public final static String TITLE = "title";
	// 房间地址
	public final static String ADDRESS = "address";
	// 邀请时间
	public final static String TIME = "time";
	/* 查询标记:MATCH_DIR、MATCH_ITEM */
	public final static int MATCH_DIR = 1;
	/**
	 * Shares the value 2 with the other contracts; the provider tells tables apart by URI, not by
	 * this code.
	 */
	public final static int MATCH_ITEM = 2;
	/* 查询类型:DIR_TYPE、ITEM_TYPE */
	public static final String DIR_TYPE = "vnd.android.cursor.dir/profile";
	/**
	 * The provider's getType returns DIR_TYPE and this string for table and item URIs of all four
	 * tables alike.
	 */
	public static final String ITEM_TYPE = "vnd.android.cursor.item/profile";
	/* 查询路径:CONTENT_URI */
	public final static Uri CONTENT_URI = Uri.parse("content://chatmessageprivader/" + TABLE_NAME);
}
