/*
 * Names the friends table, its columns and its content URI for the provider and the database
 * helper.
 */
package com.evleria.chat.db;

import android.net.Uri;

/**
 * 标题：FriendsContract<br>
 * 功能：好友列表数据库表字段信息<br>
 */
public class FriendsContract {
	/* 好友列表数据库表信息:ID、JID、NICKNAME、IMAGE_HEAD、INTRODUCTION、PHOTO_BINARY */
	public static final String TABLE_NAME = "chatfriends_table";
	/**
	 * Autoincrement key that the provider's item URIs select on.
	 */
	public static final String ID = "_id";
	public static final String JID = "_jid";
	public final static String NICKNAME = "_nickname";
	public final static String IMAGE_HEAD = "_imghead";
	public final static String INTRODUCTION = "_introduction";
	/**
	 * Stored in the schema's one BINARY column.
	 */
	public final static String PHOTO_BINARY = "_photobinary";
	/* 查询标记:MATCH_DIR、MATCH_ITEM */
	public final static int MATCH_DIR = 1;
	public final static int MATCH_ITEM = 2;
	/* 查询路径:CONTENT_URI */
	public final static Uri CONTENT_URI = Uri.parse("content://chatmessageprivader/" + TABLE_NAME);
}
