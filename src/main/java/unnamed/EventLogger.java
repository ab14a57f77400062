/*
 * Queues analytics events in a local SQLite table and uploads them in batches over HTTP.
 * insertEvent stores an encrypted payload with a timestamp unless the table already holds
 * maxRecords rows. startUpload runs uploadTask on a new thread, which loads every row, serializes
 * and optionally gzips them, posts them to baseUrl and, on success, deletes all rows. Progress
 * goes to the optional Handler as the MSG_ constants, and the uploading flag makes a run that
 * overlaps another return at once.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evleria.NaviManager;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class EventLogger
{
  public static final int MSG_SUCCESS = 0;
  public static final int MSG_EMPTY = 1;
  public static final int MSG_ERROR = 2;
  public static final int MSG_FULL = 3;
  private static final String TABLE_NAME = "log_info2";
  /**
   * Column order id, eventID, data, time is relied on by loadRecords, which reads columns by index
   * 1 to 3; the statement has no IF NOT EXISTS, so it fails on an existing table.
   */
  private static final String CREATE_TABLE_SQL = new StringBuilder("CREATE TABLE ").append("log_info2").append("(id").append(" integer PRIMARY KEY AUTOINCREMENT, ").append("eventID").append(" text, ").append("data").append(" text, ").append("time").append(" long ").append(");").toString();
  private String baseUrl = ServerUrls.getInstance().getUserBehaviour();
  private Handler handler = null;
  private boolean uploading = false;
  /**
   * Cap on stored rows; an insert at or above it is dropped and MSG_FULL is sent.
   */
  private int maxRecords = 500;
  private boolean compress = true;
  /**
   * Separator RequestParams puts between joined values.
   */
  public static final String SEPARATOR = "###";
  private Runnable uploadTask = new Runnable()
  {
    @Override
    public void run()
    {
      LogRecord record;
      // A run that starts while another is uploading returns without sending any status.
      if (EventLogger.this.uploading == true)
        return;
      EventLogger.this.uploading = true;
      // loadRecords returns null for an empty table, a missing database or a query error, and all
      // three are reported as MSG_EMPTY.
      final List<LogRecord> list = EventLogger.this.loadRecords();
      if (list == null || list.size() == 0)
      {
        EventLogger.this.uploading = false;
        EventLogger.this.sendStatus(MSG_EMPTY);
        return;
      }
      try {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Body layout: record count, then for each record its status, data, time and event ID, the
        // last as returned by getEventId, which encrypts it.
        ByteStreamUtils.writeInt(out, list.size());
        Iterator<LogRecord> iterator = list.iterator();
        while (iterator.hasNext())
        {
           record = iterator.next();
          ByteStreamUtils.writeInt(out, record.getStatus());
          ByteStreamUtils.writeString(out, record.getData());
          ByteStreamUtils.writeLong(out, record.getTime());
          ByteStreamUtils.writeString(out, record.getEventId());
        }
        out.flush();
        byte [] payload = out.toByteArray();
        out.close();
        // The compressed form is a gzip stream holding the uncompressed length as a big-endian
        // int, from DataOutputStream, followed by the body.
        if (EventLogger.this.compress)
        {
          final ByteArrayOutputStream compressed = new ByteArrayOutputStream();
          final DataOutputStream gzipOut = new DataOutputStream(new GZIPOutputStream(compressed));
          gzipOut.writeInt(payload.length);
          gzipOut.write(payload);
          gzipOut.flush();
          gzipOut.close();
           payload = compressed.toByteArray();
        }
        int i;
        String url = EventLogger.this.baseUrl;
        // The URL becomes baseUrl plus comp=1 or comp=0 and then &ueNew=1, so baseUrl has to end
        // where a query parameter can follow.
        url = new StringBuilder(String.valueOf(url)).append("comp=").toString();
        if (EventLogger.this.compress == true)
          i = 1;
        else
          i = 0;
        url = new StringBuilder(String.valueOf(url)).append(i).toString();
        url = new StringBuilder(String.valueOf(url)).append("&ueNew=1").toString();
        final HttpHelper httpHelper = new HttpHelper();
        final InputStream response = httpHelper.postBytes(payload, url);
        // A null response counts as failure: MSG_ERROR is sent and the stored rows are kept for a
        // later upload.
        if (response == null)
        {
          EventLogger.this.sendStatus(MSG_ERROR);
          httpHelper.shutdownClient();
          EventLogger.this.uploading = false;
          return;
        }
        else
        {
          try {
            response.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        httpHelper.shutdownClient();
      } catch (IOException e) {
        EventLogger.this.sendStatus(MSG_ERROR);
        EventLogger.this.uploading = false;
        e.printStackTrace();
        return;
      }
      // Success sends MSG_SUCCESS with the number of uploaded records in arg1, then deletes every
      // row in the table.
      EventLogger.this.uploading = false;
      Message message = new Message();
      message.what = MSG_SUCCESS;
      message.arg1 = list.size();
      EventLogger.this.sendMessage(message);
      EventLogger.this.clearRecords();
    }
  };
  private Thread uploadThread = null;

  public static void createTable(SQLiteDatabase db) {
	db.execSQL(CREATE_TABLE_SQL);
  }

  /**
   * Creates the table only when sqlite_master has no entry named log_info2; any error is
   * swallowed, and the finally block closes the cursor.
   */
  public static void checkTable(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE NAME = ?", new String[] { "log_info2" });
    try {
      cursor.moveToFirst();
      if ((cursor.getCount() > 0) && (cursor.getInt(0) == 0))
        createTable(db);
    }
    catch (Exception e)
    {
      return;
    }
    finally {
      if ((cursor != null) && (!cursor.isClosed()))
        cursor.close();
    }
  }

  /**
   * With no handler set, status messages are dropped.
   */
  private void sendStatus(int what) {
    if (this.handler != null) {
      this.handler.sendEmptyMessage(what);
    }
  }

  private void sendMessage(Message message)
  {
    if (this.handler != null)
      this.handler.sendMessage(message);
  }

  public String getBaseUrl()
  {
    return this.baseUrl;
  }

  public void setBaseUrl(String baseUrl)
  {
    this.baseUrl = baseUrl;
  }

  public Handler getHandler()
  {
    return this.handler;
  }

  public void setHandler(Handler handler)
  {
    this.handler = handler;
  }

  public int getMaxRecords()
  {
    return this.maxRecords;
  }

  public void setMaxRecords(int maxRecords)
  {
    this.maxRecords = maxRecords;
  }

  public boolean isCompress()
  {
    return this.compress;
  }

  public void setCompress(boolean compress)
  {
    this.compress = compress;
  }

  /**
   * The stored data is the joined params, encrypted through DesCrypto; if encryption throws, the
   * plain joined string is stored instead. Insert errors are printed and otherwise ignored.
   */
  public void insertEvent(String eventId, RequestParams params) {
    if (countRecords() >= this.maxRecords)
    {
      sendStatus(MSG_FULL);
      return;
    }
    final long l = System.currentTimeMillis();
    String data = params.build();
    try {
      data = DesCrypto.encryptWithDefaultKey(data);
    }
    catch (Exception e)
    {
      data = params.build();
    }
    final Object[] args = new Object[3];
    args[0] = eventId;
    args[1] = data;
    args[2] = l;
    final SQLiteDatabase db = NaviManager.getInstance().getReadableDb();
    try {
      db.execSQL(new StringBuilder("insert into ").append("log_info2").append(" (").append("eventID").append(", ").append("data").append(", ").append("time").append(") values(?, ?, ?)").toString(), args);
    }
    catch (SQLiteException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Empty or null data is stored as given; other data is encrypted and kept in plain form if
   * encryption throws.
   */
  public void insertEvent(String eventId, String data) {
    if (countRecords() >= this.maxRecords)
    {
      sendStatus(MSG_FULL);
      return;
    }
    final long l = System.currentTimeMillis();
    if (!TextUtils.isEmpty(data))
    try {
      data = DesCrypto.encryptWithDefaultKey(data);
    }
    catch (Exception e) {
    
    }
    final Object[] args = new Object[3];
    args[0] = eventId;
    args[1] = data;
    args[2] = l;
    final SQLiteDatabase db = NaviManager.getInstance().getReadableDb();
    try {
      db.execSQL(new StringBuilder("insert into ").append("log_info2").append(" (").append("eventID").append(", ").append("data").append(", ").append("time").append(") values(?, ?, ?)").toString(), args);
    }
    catch (SQLiteException e)
    {
      e.printStackTrace();
    }
  }

  public void clearRecords() {
    final SQLiteDatabase db = NaviManager.getInstance().getReadableDb();
    // The where clause 1 matches every row, so this empties the table.
    db.delete("log_info2", "1", null);
  }

  /**
   * Builds records from columns 1 to 3; status is not loaded from the table, so it stays 0.
   * Returns null rather than an empty list when there is nothing to load.
   */
  public List<LogRecord> loadRecords()
  {
    final SQLiteDatabase db = NaviManager.getInstance().getReadableDb();
    List<LogRecord> records = null;
    if (db != null) {
      try {
        final Cursor cursor = db.query("log_info2", null, null, null, null, null, null);
        if ((cursor == null) || (cursor.getCount() <= 0))
          records = null;
        else {

          records = new ArrayList<LogRecord>();
          while (cursor.moveToNext()) {
            final LogRecord record = new LogRecord();
            record.setEventId(cursor.getString(1));
            record.setData(cursor.getString(2));
            record.setTime(cursor.getLong(3));
            records.add(record);
          }
        }
        if (cursor != null)
          cursor.close();
 
      } catch (SQLiteException e) {
        e.printStackTrace();
      }
    }
    return records;
  }

  /**
   * Each call starts a new thread; the uploading check in uploadTask turns an overlapping call
   * into a no-op.
   */
  public void startUpload()
  {
    this.uploadThread = new Thread(this.uploadTask);
    this.uploadThread.start();
  }

  /**
   * Interrupts the most recently started upload thread, if any.
   */
  public void stopUpload() {
    if (this.uploadThread != null)
      try {
        this.uploadThread.interrupt();
      } catch (Exception e) {
        e.printStackTrace();
      }
  }

  /**
   * Counts by querying all rows and taking the cursor size; returns 0 if the query fails.
   */
  private int countRecords()
  {
    final SQLiteDatabase db = NaviManager.getInstance().getReadableDb();
    int i = 0;
    try {
      final Cursor cursor = db.query("log_info2", null, null, null, null, null, null);
      i = cursor != null ? cursor.getCount() : 0;
      if (cursor != null)
        cursor.close();
     } catch (SQLiteException e) {
      e.printStackTrace();
    }
    return i;
  }
}
