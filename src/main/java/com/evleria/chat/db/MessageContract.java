/*
 * Names the chat message table, its columns and its content URI for the provider, the database
 * helper and ChatDataManager.
 */
package com.evleria.chat.db;

import android.net.Uri;

/**
 * 标题：MessageContract<br>
 * 功能：聊天数据库表字段信息<br>
 */
public class MessageContract {
	/* 聊天数据库表信息:ID、FROM、DATE、JID、TYPE、PROPERTY、MESSAGE、PID、TOWHO */
	public static final String TABLE_NAME = "chatmessage_table";
	public static final String ID = "_id";
	public final static String FROM = "_from";
	public final static String DATE = "_date";
	public static final String JID = "_jid";
	/**
	 * saveMessage fills this column with the message's text.
	 */
	public final static String TYPE = "_type";
	public final static String PROPERTY = "_property";
	public final static String MESSAGE = "_message";
	/**
	 * updateMessage finds the rows to rewrite by this column.
	 */
	public final static String PID = "_pid";
	public final static String TOWHO = "_TOWHO";
	/* 查询标记:MATCH_DIR、MATCH_ITEM */
	public final static int MATCH_DIR = 1;
	public final static int MATCH_ITEM = 2;
	/* 查询路径:CONTENT_URI */
	public final static Uri CONTENT_URI = Uri.parse("content://chatmessageprivader/" + TABLE_NAME);
}
