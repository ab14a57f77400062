/*
 * Stores and reads usage statistics in a local SQLite database through NetStatDBHelper, and reads
 * the total cached content size from a second database through WebViewDBHelper. Callers get the
 * one shared instance from getInstance. They write records with the save and update methods, read
 * them back as model objects, and empty the tables with the delete methods or clearData. Every
 * instance method is synchronized on that instance, opens a database, does its work and closes the
 * database in finally. Any exception is caught and dropped, so a failed write leaves no trace and
 * a failed read returns what was built before the error: null, an empty or partial list, or zero.
 */
package com.mellerex.network.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellerex.network.model.ActInfo;
import com.mellerex.network.model.AppUseInfo;
import com.mellerex.network.model.BaseInfo;
import com.mellerex.network.model.Event;
import com.mellerex.network.model.Flow;
import com.mellerex.network.model.FlowLimit;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计信息
 * 
 */
public final class ActionStatService {

	private static final String TAG = "ActionStatService";
	
	/**
	 * Helper for the statistics database, whose tables hold base info, flow limits, app use, flow,
	 * event and activity records.
	 */
	NetStatDBHelper netStatDBHelper;
	
	/**
	 * Helper for the webview cache database, read only by getOpenUrlTotalSize.
	 */
	WebViewDBHelper webViewDBHelper;

	Context context;
	
	/**
	 * Created lazily by getInstance and then kept, together with the Context passed on that first
	 * call.
	 */
	private static ActionStatService actionStatServce;
	
	private ActionStatService(Context context) {
		this.context = context;
		netStatDBHelper = new NetStatDBHelper(context);
		webViewDBHelper = new WebViewDBHelper(context);
	}

	/**
	 * Returns the existing instance when there is one, so the context argument matters only on the
	 * first call.
	 */
	public static ActionStatService getInstance(Context context){
		if(actionStatServce == null){
			actionStatServce = new ActionStatService(context);
		}
		return actionStatServce;
	}

	/**
	 * Inserts a new base info row on each call and never replaces an earlier one. getBaseInfo
	 * reads a single row, so saving more than once leaves rows it may never return; updateBaseInfo
	 * changes stored values.
	 */
	public synchronized void saveBaseInfo(BaseInfo info) {
		SQLiteDatabase db = null;
		ContentValues values = new ContentValues();
		values.put(NetStatDBHelper.KEY_APPID, info.appId);
		values.put(NetStatDBHelper.KEY_IMSI, info.imsi);
		values.put(NetStatDBHelper.KEY_IMEI, info.imei);
		values.put(NetStatDBHelper.KEY_MODEL, info.model);
		values.put(NetStatDBHelper.KEY_OSVERSION, info.osVersion);
		values.put(NetStatDBHelper.KEY_PIXEL, info.pixel);
		values.put(NetStatDBHelper.KEY_APPVERSION, info.appVersion);
		values.put(NetStatDBHelper.KEY_REPORTTIME, info.reportTime);
		values.put(NetStatDBHelper.KEY_REPORTPEROID, info.reportPeroid);
		try {
			db = netStatDBHelper.getWritableDatabase();
			db.insert(NetStatDBHelper.DB_BASE_INFO_TABLE, "", values);
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Changes only IMSI, app version, report time and report period; appid, IMEI, model, OS
	 * version and pixel keep their saved values. The null where clause updates every row, and on
	 * an empty table nothing is written, so saveBaseInfo must run first.
	 */
	public synchronized void updateBaseInfo(BaseInfo info) {
		SQLiteDatabase db = null;
		ContentValues values = new ContentValues();
		values.put(NetStatDBHelper.KEY_IMSI, info.imsi);
		values.put(NetStatDBHelper.KEY_APPVERSION, info.appVersion);
		values.put(NetStatDBHelper.KEY_REPORTTIME, info.reportTime);
		values.put(NetStatDBHelper.KEY_REPORTPEROID, info.reportPeroid);
		try {
			db = netStatDBHelper.getWritableDatabase();
			db.update(NetStatDBHelper.DB_BASE_INFO_TABLE, values, null, null);
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Returns the first row the query yields as a BaseInfo, or null when the table is empty or the
	 * read fails.
	 */
	public synchronized BaseInfo getBaseInfo() {
		BaseInfo info = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = netStatDBHelper.getReadableDatabase();
			cursor = db.query(NetStatDBHelper.DB_BASE_INFO_TABLE, null, null,
					null, null, null, null);
			if (cursor.moveToNext()) {
				info = new BaseInfo();
				// Columns are read by position, which follows the CREATE TABLE order in
				// NetStatDBHelper: index 0 is _id, so appid is 1 and reportPeroid is 9, and
				// reordering the schema breaks these reads.
				info.appId = cursor.getString(1);
				info.imsi = cursor.getString(2);
				info.imei = cursor.getString(3);
				info.model = cursor.getString(4);
				info.osVersion = cursor.getString(5);
				info.pixel = cursor.getString(6);
				info.appVersion = cursor.getString(7);
				// Report time and period sit in TEXT columns but are read back with getLong.
				info.reportTime = cursor.getLong(8);
				info.reportPeroid = cursor.getLong(9);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return info;
	}

	/**
	 * Adds a row on each call. getFlowLimit reads only one row and updateFlowLimit rewrites all of
	 * them, so the table is used as if it held a single limit.
	 */
	public synchronized void saveFlowLimit(FlowLimit limit) {
		SQLiteDatabase db = null;
		ContentValues values = new ContentValues();
		values.put(NetStatDBHelper.KEY_MONTH, limit.month);
		values.put(NetStatDBHelper.KEY_FLOW, limit.flowValue);
		try {
			db = netStatDBHelper.getWritableDatabase();
			db.insert(NetStatDBHelper.DB_FLOW_LIMIT, "", values);
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Returns month and value of the first row, or null when none exists or the read fails; the
	 * flow column is declared TEXT but read with getLong.
	 */
	public synchronized FlowLimit getFlowLimit() {
		FlowLimit limit = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = netStatDBHelper.getReadableDatabase();
			cursor = db.query(NetStatDBHelper.DB_FLOW_LIMIT, new String[] {
					NetStatDBHelper.KEY_MONTH, NetStatDBHelper.KEY_FLOW }, null,
					null, null, null, null);
			if (cursor.moveToNext()) {
				limit = new FlowLimit();
				limit.month = cursor.getInt(0);
				limit.flowValue = cursor.getLong(1);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return limit;
	}

	/**
	 * With no where clause every row gets the new month and value; on an empty table nothing is
	 * stored, so saveFlowLimit has to run first.
	 */
	public synchronized void updateFlowLimit(FlowLimit limit) {
		SQLiteDatabase db = null;
		ContentValues values = new ContentValues();
		values.put(NetStatDBHelper.KEY_MONTH, limit.month);
		values.put(NetStatDBHelper.KEY_FLOW, limit.flowValue);
		try {
			db = netStatDBHelper.getWritableDatabase();
			db.update(NetStatDBHelper.DB_FLOW_LIMIT, values, null, null);
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Records one run of the app as start time, end time and access type strings, one row per
	 * call.
	 */
	public synchronized void saveAppUseInfo(String runStartTime,
			String runEndTime, String accessType) {
		SQLiteDatabase db = null;
		ContentValues values = new ContentValues();
		values.put(NetStatDBHelper.KEY_RUNSTARTTIME, runStartTime);
		values.put(NetStatDBHelper.KEY_RUNENDTIME, runEndTime);
		values.put(NetStatDBHelper.KEY_ACCESS_TYPE, accessType);
		try {
			db = netStatDBHelper.getWritableDatabase();
			db.insert(NetStatDBHelper.DB_APP_USE_TABLE, "", values);
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Builds one AppUseInfo per row. Indexes 1 to 3 skip _id at 0 and follow the column order
	 * runStartTime, runEndTime, access_type.
	 */
	public synchronized List<AppUseInfo> getAppUseInfos() {
		List<AppUseInfo> appUseInfos = new ArrayList<AppUseInfo>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = netStatDBHelper.getReadableDatabase();
			cursor = db.query(NetStatDBHelper.DB_APP_USE_TABLE, null, null,
					null, null, null, null);
			while (cursor.moveToNext()) {
				AppUseInfo info = new AppUseInfo();
				info.runStartTime = cursor.getString(1);
				info.runEndTime = cursor.getString(2);
				info.accessType = cursor.getString(3);
				appUseInfos.add(info);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return appUseInfos;
	}

	/**
	 * Deletes all app use rows; because the table uses AUTOINCREMENT, new rows still get _id
	 * values above the deleted ones.
	 */
	public synchronized void deleteAppUseInfosFromDB() {
		SQLiteDatabase db = null;
		try {
			db = netStatDBHelper.getWritableDatabase();
			db.delete(NetStatDBHelper.DB_APP_USE_TABLE, null, null);
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Stores received and sent byte counts, creation time, network type and flow type as one row
	 * of the flow table.
	 */
	public synchronized void saveFlowData(Flow flow) {
		SQLiteDatabase db = null;
		ContentValues values = new ContentValues();
		values.put(NetStatDBHelper.KEY_FLOW_RECEIVE_BYTES, flow.flowRecieveValue);
		values.put(NetStatDBHelper.KEY_FLOW_TRANSMIT_BYTES, flow.flowSendValue);
		values.put(NetStatDBHelper.KEY_FLOW_RUNTIME, flow.createTime);
		values.put(NetStatDBHelper.KEY_FLOW_ACCESS_TYPE, flow.netType);
		values.put(NetStatDBHelper.KEY_FLOW_TYPE, flow.flowType);
		try {
			db = netStatDBHelper.getWritableDatabase();
			db.insert(NetStatDBHelper.DB_FLOW_ACTION_TABLE, "", values);
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * remark2 goes to otherMsg and remark1 to subEvent; getEventDataFromDB maps them back the same
	 * way.
	 */
	public synchronized void saveEventData(Event event) {
		SQLiteDatabase db = null;
		ContentValues values = new ContentValues();
		values.put(NetStatDBHelper.KEY_EVENT_ID, event.eventID);
		values.put(NetStatDBHelper.KEY_EVENTDESC, event.eventDesc);
		values.put(NetStatDBHelper.KEY_OTHERMSG, event.remark2);
		values.put(NetStatDBHelper.KEY_CREATE_TIME, event.createTime);
		values.put(NetStatDBHelper.KEY_SUBEVENT, event.remark1);
		try {
			db = netStatDBHelper.getWritableDatabase();
			db.insert(NetStatDBHelper.DB_EVENT_ACTION_TABLE, "", values);
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * One row per activity, with its name and its start and end times.
	 */
	public synchronized void saveActivityData(ActInfo act) {
		SQLiteDatabase db = null;
		ContentValues values = new ContentValues();
		values.put(NetStatDBHelper.KEY_NAME, act.activityName);
		values.put(NetStatDBHelper.KEY_STARTTIME, act.startTime);
		values.put(NetStatDBHelper.KEY_ENDTIME, act.endTime);
		try {
			db = netStatDBHelper.getWritableDatabase();
			db.insert(NetStatDBHelper.DB_ACTIVITY_ACTION_TABLE, "", values);
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Reads all flow rows by column name, so the order of the projection does not matter.
	 */
	public synchronized List<Flow> getFlowDataFromDB() {
		List<Flow> flows = new ArrayList<Flow>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = netStatDBHelper.getReadableDatabase();
			cursor = db
					.query(NetStatDBHelper.DB_FLOW_ACTION_TABLE, new String[] {
							NetStatDBHelper.KEY_FLOW_TYPE,
							NetStatDBHelper.KEY_FLOW_RECEIVE_BYTES,
							NetStatDBHelper.KEY_FLOW_TRANSMIT_BYTES,
							NetStatDBHelper.KEY_FLOW_RUNTIME,
							NetStatDBHelper.KEY_FLOW_ACCESS_TYPE }, null, null,
							null, null, null);
			while (cursor.moveToNext()) {
				Flow flow = new Flow();
				flow.flowType = cursor.getInt(cursor.getColumnIndex(NetStatDBHelper.KEY_FLOW_TYPE));
				// KEY_RECEIVE_BYTES and KEY_FLOW_RECEIVE_BYTES both hold receive_bytes, so this
				// finds the projected column.
				flow.flowRecieveValue = cursor.getLong(cursor
						.getColumnIndex(NetStatDBHelper.KEY_RECEIVE_BYTES));
				flow.flowSendValue = cursor.getLong(cursor
						.getColumnIndex(NetStatDBHelper.KEY_FLOW_TRANSMIT_BYTES));
				flow.createTime = cursor.getString(cursor
						.getColumnIndex(NetStatDBHelper.KEY_FLOW_RUNTIME));
				flow.netType = cursor.getString(cursor
						.getColumnIndex(NetStatDBHelper.KEY_FLOW_ACCESS_TYPE));
				flows.add(flow);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return flows;
	}

	public synchronized void deleteFlowsFromDB() {
		SQLiteDatabase db = null;
		try {
			db = netStatDBHelper.getWritableDatabase();
			db.delete(NetStatDBHelper.DB_FLOW_ACTION_TABLE, null, null);
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Returns all event rows in query order, or an empty list when there are none or the query
	 * fails before the first row.
	 */
	public synchronized List<Event> getEventDataFromDB() {
		List<Event> events = new ArrayList<Event>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = netStatDBHelper.getReadableDatabase();
			cursor = db
					.query(NetStatDBHelper.DB_EVENT_ACTION_TABLE, new String[] {
							NetStatDBHelper.KEY_EVENT_ID,
							NetStatDBHelper.KEY_EVENTDESC,
							NetStatDBHelper.KEY_OTHERMSG,
							NetStatDBHelper.KEY_CREATE_TIME,
							NetStatDBHelper.KEY_SUBEVENT }, null, null, null,
							null, null);
			while (cursor.moveToNext()) {
				Event event = new Event();
				event.eventID = cursor.getString(cursor
						.getColumnIndex(NetStatDBHelper.KEY_EVENT_ID));
				event.eventDesc = cursor.getString(cursor
						.getColumnIndex(NetStatDBHelper.KEY_EVENTDESC));
				event.remark2 = cursor.getString(cursor
						.getColumnIndex(NetStatDBHelper.KEY_OTHERMSG));
				event.createTime = cursor.getString(cursor
						.getColumnIndex(NetStatDBHelper.KEY_CREATE_TIME));
				event.remark1 = cursor.getString(cursor
						.getColumnIndex(NetStatDBHelper.KEY_SUBEVENT));
				events.add(event);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return events;
	}

	public synchronized void deleteEventsFromDB() {
		SQLiteDatabase db = null;
		try {
			db = netStatDBHelper.getWritableDatabase();
			db.delete(NetStatDBHelper.DB_EVENT_ACTION_TABLE, null, null);
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Reads every activity row by column name into ActInfo objects.
	 */
	public synchronized List<ActInfo> getActInfoDataFromDB() {
		List<ActInfo> actInfos = new ArrayList<ActInfo>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = netStatDBHelper.getReadableDatabase();
			cursor = db.query(NetStatDBHelper.DB_ACTIVITY_ACTION_TABLE,
					new String[] { NetStatDBHelper.KEY_NAME,
							NetStatDBHelper.KEY_STARTTIME,
							NetStatDBHelper.KEY_ENDTIME }, null, null, null,
					null, null);
			while (cursor.moveToNext()) {
				ActInfo actInfo = new ActInfo();
				actInfo.activityName = cursor.getString(cursor
						.getColumnIndex(NetStatDBHelper.KEY_NAME));
				actInfo.startTime = cursor.getString(cursor
						.getColumnIndex(NetStatDBHelper.KEY_STARTTIME));
				actInfo.endTime = cursor.getString(cursor
						.getColumnIndex(NetStatDBHelper.KEY_ENDTIME));
				actInfos.add(actInfo);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return actInfos;

	}

	public synchronized void deleteActInfosFromDB() {
		SQLiteDatabase db = null;
		try {
			db = netStatDBHelper.getWritableDatabase();
			db.delete(NetStatDBHelper.DB_ACTIVITY_ACTION_TABLE, null, null);
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Adds up contentlength over all rows of the webview cache table with one aggregate query,
	 * which returns exactly one row. The result stays 0 if the database cannot be opened or the
	 * query fails.
	 */
	public synchronized long getOpenUrlTotalSize() {
		Long totalSize = 0L;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = webViewDBHelper.getReadableDatabase();
			// The table and column names are written out here and match WebViewDBHelper.DB_TABLE
			// and KEY_CONTENTLENGTH; renaming those constants needs this string changed too.
			String sql = "select sum(contentlength) from cache";
			cursor = db.rawQuery(sql, null);
			if(cursor.moveToNext()){
				totalSize = cursor.getLong(0);
			}
		} catch (Exception e) {

		} finally {
			if(cursor != null){
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return totalSize;
	}

	/**
	 * Empties the app use, event, activity, flow and flow limit tables in one transaction, keeping
	 * the base info table.
	 */
	public synchronized void clearData() {
		SQLiteDatabase db = null;
		try {
			db = netStatDBHelper.getWritableDatabase();
			db.beginTransaction();
			db.delete(NetStatDBHelper.DB_APP_USE_TABLE, null, null);
			db.delete(NetStatDBHelper.DB_EVENT_ACTION_TABLE, null, null);
			db.delete(NetStatDBHelper.DB_ACTIVITY_ACTION_TABLE, null, null);
			db.delete(NetStatDBHelper.DB_FLOW_ACTION_TABLE, null, null);
			db.delete(NetStatDBHelper.DB_FLOW_LIMIT, null, null);
			// Reached only when all five deletes succeed. If any of them throws, endTransaction in
			// finally rolls back and all tables stay as they were.
			db.setTransactionSuccessful();
		} catch (Exception e) {

		} finally {
			if (db != null) {
				// endTransaction has to run before close to finish the transaction begun above.
				db.endTransaction();
				db.close();
			}
		}
	}

}
