/*
 * Names the invitation table, its columns and its content URI, used by the database helper, the
 * provider and ChatDataManager.
 */
package com.evleria.chat.db;

import android.net.Uri;

/**
 * 标题：InviterContract<br>
 * 功能：邀请数据库表字段信息<br>
 */
public class InviterContract {
	/* 邀请数据库表信息:ID、INVITER_ID、NICKNAME、ROOM_ID、TITLE、PASSWORD、CONTENT、STATE、TYPE、TIME、TOWHO */
	public static final String TABLE_NAME = "chatinviter_table";
	public static final String ID = "_id";
	/**
	 * ChatDataManager matches on this column together with TYPE when it replaces an inviter's
	 * rows.
	 */
	public final static String INVITER_ID = "_invitaterid";
	public final static String NICKNAME = "_nickname";
	public final static String ROOM_ID = "_roomid";
	/**
	 * Unlike most other columns here, TITLE has no leading underscore.
	 */
	public final static String TITLE = "title";
	public final static String PASSWORD = "_password";
	public final static String CONTENT = "_content";
	public final static String STATE = "_state";
	public final static String TYPE = "_type";
	/**
	 * updateInviter and deleteInviterByTime select rows by this column alone.
	 */
	public final static String TIME = "_time";
	public final static String TOWHO = "_TOWHO";
	/* 查询标记:MATCH_DIR、MATCH_ITEM */
	public final static int MATCH_DIR = 1;
	/**
	 * Same code as every other contract, so the matcher cannot tell the tables apart by code.
	 */
	public final static int MATCH_ITEM = 2;
	/* 查询类型:DIR_TYPE、ITEM_TYPE */
	public static final String DIR_TYPE = "vnd.android.cursor.dir/profile";
	public static final String ITEM_TYPE = "vnd.android.cursor.item/profile";
	/* 查询路径:CONTENT_URI */
	public final static Uri CONTENT_URI = Uri.parse("content://chatmessageprivader/" + TABLE_NAME);
}
