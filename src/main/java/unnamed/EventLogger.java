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
  private static final String CREATE_TABLE_SQL = new StringBuilder("CREATE TABLE ").append("log_info2").append("(id").append(" integer PRIMARY KEY AUTOINCREMENT, ").append("eventID").append(" text, ").append("data").append(" text, ").append("time").append(" long ").append(");").toString();
  private String baseUrl = ServerUrls.getInstance().getUserBehaviour();
  private Handler handler = null;
  private boolean uploading = false;
  private int maxRecords = 500;
  private boolean compress = true;
  public static final String SEPARATOR = "###";
  private Runnable uploadTask = new Runnable()
  {
    @Override
    public void run()
    {
      LogRecord record;
      if (EventLogger.this.uploading == true)
        return;
      EventLogger.this.uploading = true;
      final List<LogRecord> list = EventLogger.this.loadRecords();
      if (list == null || list.size() == 0)
      {
        EventLogger.this.uploading = false;
        EventLogger.this.sendStatus(MSG_EMPTY);
        return;
      }
      try {
        final ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
        ByteStreamUtils.writeInt(localByteArrayOutputStream, list.size());
        Iterator<LogRecord> localIterator = list.iterator();
        while (localIterator.hasNext())
        {
           record = localIterator.next();
          ByteStreamUtils.writeInt(localByteArrayOutputStream, record.getStatus());
          ByteStreamUtils.writeString(localByteArrayOutputStream, record.getData());
          ByteStreamUtils.writeLong(localByteArrayOutputStream, record.getTime());
          ByteStreamUtils.writeString(localByteArrayOutputStream, record.getEventId());
        }
        localByteArrayOutputStream.flush();
        byte [] payload = localByteArrayOutputStream.toByteArray();
        localByteArrayOutputStream.close();
        if (EventLogger.this.compress)
        {
          final ByteArrayOutputStream localByteArrayOutputStream2 = new ByteArrayOutputStream();
          final DataOutputStream localDataOutputStream = new DataOutputStream(new GZIPOutputStream(localByteArrayOutputStream2));
          localDataOutputStream.writeInt(payload.length);
          localDataOutputStream.write(payload);
          localDataOutputStream.flush();
          localDataOutputStream.close();
           payload = localByteArrayOutputStream2.toByteArray();
        }
        int i;
        String url = EventLogger.this.baseUrl;
        url = new StringBuilder(String.valueOf(url)).append("comp=").toString();
        if (EventLogger.this.compress == true)
          i = 1;
        else
          i = 0;
        url = new StringBuilder(String.valueOf(url)).append(i).toString();
        url = new StringBuilder(String.valueOf(url)).append("&ueNew=1").toString();
        final HttpHelper httpHelper = new HttpHelper();
        final InputStream localInputStream = httpHelper.postBytes(payload, url);
        if (localInputStream == null)
        {
          EventLogger.this.sendStatus(MSG_ERROR);
          httpHelper.shutdownClient();
          EventLogger.this.uploading = false;
          return;
        }
        else
        {
          try {
            localInputStream.close();
          } catch (IOException localIOException2) {
            localIOException2.printStackTrace();
          }
        }
        httpHelper.shutdownClient();
      } catch (IOException localIOException1) {
        EventLogger.this.sendStatus(MSG_ERROR);
        EventLogger.this.uploading = false;
        localIOException1.printStackTrace();
        return;
      }
      EventLogger.this.uploading = false;
      Message localMessage = new Message();
      localMessage.what = MSG_SUCCESS;
      localMessage.arg1 = list.size();
      EventLogger.this.sendMessage(localMessage);
      EventLogger.this.clearRecords();
    }
  };
  private Thread uploadThread = null;

  public static void createTable(SQLiteDatabase db) {
	db.execSQL(CREATE_TABLE_SQL);
  }

  public static void checkTable(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    Cursor localCursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE NAME = ?", new String[] { "log_info2" });
    try {
      localCursor.moveToFirst();
      if ((localCursor.getCount() > 0) && (localCursor.getInt(0) == 0))
        createTable(db);
    }
    catch (Exception localException)
    {
      return;
    }
    finally {
      if ((localCursor != null) && (!localCursor.isClosed()))
        localCursor.close();
    }
  }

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
    catch (Exception localException)
    {
      data = params.build();
    }
    final Object[] arrayOfObject = new Object[3];
    arrayOfObject[0] = eventId;
    arrayOfObject[1] = data;
    arrayOfObject[2] = l;
    final SQLiteDatabase localSQLiteDatabase = NaviManager.getInstance().getReadableDb();
    try {
      localSQLiteDatabase.execSQL(new StringBuilder("insert into ").append("log_info2").append(" (").append("eventID").append(", ").append("data").append(", ").append("time").append(") values(?, ?, ?)").toString(), arrayOfObject);
    }
    catch (SQLiteException localSQLiteException)
    {
      localSQLiteException.printStackTrace();
    }
  }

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
    catch (Exception localException1) {
    
    }
    final Object[] arrayOfObject = new Object[3];
    arrayOfObject[0] = eventId;
    arrayOfObject[1] = data;
    arrayOfObject[2] = l;
    final SQLiteDatabase localSQLiteDatabase = NaviManager.getInstance().getReadableDb();
    try {
      localSQLiteDatabase.execSQL(new StringBuilder("insert into ").append("log_info2").append(" (").append("eventID").append(", ").append("data").append(", ").append("time").append(") values(?, ?, ?)").toString(), arrayOfObject);
    }
    catch (SQLiteException localSQLiteException)
    {
      localSQLiteException.printStackTrace();
    }
  }

  public void clearRecords() {
    final SQLiteDatabase localSQLiteDatabase = NaviManager.getInstance().getReadableDb();
    localSQLiteDatabase.delete("log_info2", "1", null);
  }

  public List<LogRecord> loadRecords()
  {
    final SQLiteDatabase localSQLiteDatabase = NaviManager.getInstance().getReadableDb();
    List<LogRecord> localArrayList = null;
    if (localSQLiteDatabase != null) {
      try {
        final Cursor localCursor = localSQLiteDatabase.query("log_info2", null, null, null, null, null, null);
        if ((localCursor == null) || (localCursor.getCount() <= 0))
          localArrayList = null;
        else {

          localArrayList = new ArrayList<LogRecord>();
          while (localCursor.moveToNext()) {
            final LogRecord localLogRecord = new LogRecord();
            localLogRecord.setEventId(localCursor.getString(1));
            localLogRecord.setData(localCursor.getString(2));
            localLogRecord.setTime(localCursor.getLong(3));
            localArrayList.add(localLogRecord);
          }
        }
        if (localCursor != null)
          localCursor.close();
 
      } catch (SQLiteException localSQLiteException) {
        localSQLiteException.printStackTrace();
      }
    }
    return localArrayList;
  }

  public void startUpload()
  {
    this.uploadThread = new Thread(this.uploadTask);
    this.uploadThread.start();
  }

  public void stopUpload() {
    if (this.uploadThread != null)
      try {
        this.uploadThread.interrupt();
      } catch (Exception localException) {
        localException.printStackTrace();
      }
  }

  private int countRecords()
  {
    final SQLiteDatabase localSQLiteDatabase = NaviManager.getInstance().getReadableDb();
    int i = 0;
    try {
      final Cursor localCursor = localSQLiteDatabase.query("log_info2", null, null, null, null, null, null);
      i = localCursor != null ? localCursor.getCount() : 0;
      if (localCursor != null)
        localCursor.close();
     } catch (SQLiteException localSQLiteException) {
      localSQLiteException.printStackTrace();
    }
    return i;
  }
}
