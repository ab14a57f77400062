/*
 * Exposes the UserInfo table through Android's ContentProvider interface, backed by a NaviDbHelper
 * that onCreate builds. A static UriMatcher maps the table URI to MATCH_USER_INFO and the table
 * URI plus a numeric id to MATCH_USER_INFO_ID, and each operation switches on that code to act on
 * the whole table or on one row. Insert, update and delete notify observers of the changed URI,
 * and query registers its cursor for those notifications so open cursors can refresh.
 */
package com.evleria.ant.cp;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import unnamed.NaviDbHelper;

public class UserInfoCProvider extends ContentProvider {
	private NaviDbHelper dbHelper = null;

	public static final int MATCH_USER_INFO = 1;
	public static final int MATCH_USER_INFO_ID = 2;
	public static UriMatcher uriMatcher = null;


	static {
		// With NO_MATCH as the root code, an unknown URI matches as -1, which delete, update and
		// getType reject with IllegalArgumentException.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(ProviderContract.AUTHORITY, "UserInfo",
				MATCH_USER_INFO);
		// The "#" wildcard matches digits only, so "UserInfo/12" is an id URI while "UserInfo/abc"
		// does not match.
		uriMatcher.addURI(ProviderContract.AUTHORITY, "UserInfo/#",
				MATCH_USER_INFO_ID);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		// If onCreate has not built the helper, delete reports zero rows instead of failing.
		if (dbHelper == null)
			return count;
		int match = uriMatcher.match(uri);

		SQLiteDatabase mDB = dbHelper.getDatabase();
        switch (match) {
            case MATCH_USER_INFO:
                count = mDB.delete(ProviderContract.UserInfoColumns.TABLE_NAME,
                        selection,
                        selectionArgs);
                break;
            case MATCH_USER_INFO_ID:
                // Segment 0 is "UserInfo" and segment 1 is the id; for ".../UserInfo/7" with
                // caller selection "name=?" the filter becomes "_id=7 and (name=?)", so
                // selectionArgs still bind only to the caller's placeholders.
                String segment = uri.getPathSegments().get(1);
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id=" + segment;
                } else {
                    selection = "_id=" + segment + " and (" + selection + ")";
                }
                count = mDB.delete(ProviderContract.UserInfoColumns.TABLE_NAME,
                        selection,
                        selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("can not delete from uri " + uri);
        }

        // Observers of the URI as passed are notified even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
	}

	@Override
	public String getType(Uri uri) {
		String contentType = null;
        switch (uriMatcher.match(uri)) {
            case MATCH_USER_INFO:
                contentType = ProviderContract.UserInfoColumns.CONTENT_TYPE_DIR;
                break;
            case MATCH_USER_INFO_ID:
                contentType = ProviderContract.UserInfoColumns.CONTENT_TYPE_ITEM;
                break;
            default:
                throw new IllegalArgumentException("Unknow URI " + uri);
        }

        return contentType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (dbHelper != null) {
			SQLiteDatabase db = dbHelper.getDatabase();
			long userInfoId = db.insert(ProviderContract.UserInfoColumns.TABLE_NAME, null, values);
			// SQLiteDatabase.insert returns -1 on failure, so only a positive id gives a row URI
			// such as .../UserInfo/5; both a failed insert and a missing helper end in
			// SQLException.
			if (userInfoId > 0) {
				Uri userInfoUri = ContentUris.withAppendedId(ProviderContract.UserInfoColumns.CONTENT_URI, userInfoId);
				getContext().getContentResolver().notifyChange(userInfoUri, null);
				return userInfoUri;
			}
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		// Every other method depends on this helper and checks it for null before touching the
		// database.
		dbHelper = new NaviDbHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

        Cursor c = null;
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case MATCH_USER_INFO:
                queryBuilder.setTables(ProviderContract.UserInfoColumns.TABLE_NAME);
                break;
            case MATCH_USER_INFO_ID:
                queryBuilder.setTables(ProviderContract.UserInfoColumns.TABLE_NAME);
                // SQLiteQueryBuilder ANDs this id condition with the caller's selection, so both
                // filters apply.
                queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            default:
                break;
        }

        if (dbHelper != null) {
            SQLiteDatabase mDB = dbHelper.getReadableDatabase();
            c = queryBuilder.query(mDB, projection, selection, selectionArgs,
                    null, null, sortOrder);
            // Ties the cursor to this URI so the notifyChange calls in insert, update and delete
            // can signal it to refresh.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }

        // Null when the helper is missing.
        return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
        int rowCount = 0;

        if (dbHelper == null)
            return rowCount;

        int matchInt = uriMatcher.match(uri);
        SQLiteDatabase mDB = dbHelper.getDatabase();
        switch (matchInt) {
            case MATCH_USER_INFO:
                rowCount = mDB.update(ProviderContract.UserInfoColumns.TABLE_NAME, values, selection,
                        selectionArgs);
                break;
            case MATCH_USER_INFO_ID:
                // For id URIs the where clause is built from the id alone; the caller's selection
                // and selectionArgs are ignored here, unlike in delete.
                Long userInfoId = Long.valueOf(uri.getPathSegments().get(1));
                rowCount = mDB.update(ProviderContract.UserInfoColumns.TABLE_NAME,
                        values,
                        ProviderContract.UserInfoColumns._ID + " = " + userInfoId,
                        null);
                break;
            default:
                throw new IllegalArgumentException("can not update the uri " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);

        return rowCount;
	}
}
