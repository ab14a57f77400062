/*
 * Holds the shared constants for the user-info content provider: the database name and version,
 * the provider authority, and the UserInfo table's name, content URI and MIME types, so the
 * provider and its callers build the same URIs.
 */
package com.evleria.ant.cp;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 做一个统一的定义URI常量，以便其他消费者直接使用
 * 
 * 
 */
public class ProviderContract {

	public ProviderContract() {

	}

	/**
	 * ANT数据库CONTRACT定义
	 */
	public static final int DATABASE_VERSION = 118;
	public static final String DATABASE_NAME = "enavi2.db";

	public static final String AUTHORITY = "com.evleria.ant.cp.UserInfoCProvider";

	/**
	 * 用户信息表定义
	 */
	public static final class UserInfoColumns implements BaseColumns {

		public static final String TABLE_NAME = "UserInfo";

		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/" + TABLE_NAME);

        public static final String CONTENT_TYPE_DIR =
            "vnd.android.cursor.dir/ant";
        public static final String CONTENT_TYPE_ITEM =
            "vnd.android.cursor.item/ant";

	}

}
