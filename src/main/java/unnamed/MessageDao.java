/*
 * Stores messages in the "msgDB" table of NaviManager's database and reads them back as
 * MessageInfo objects. The column mapping is id to messageType, title to messageTitle, message to
 * messageBody, uri to messageUrl, time to createTime, isread to readStatus and msgid to extraData.
 * insert first calls findExistingId, which looks for an identical message and, when the table
 * holds at least 20 rows, deletes the oldest one. A match only gets its time refreshed through
 * updateTime. SQL errors are printed and replaced by -1 or a default value instead of being
 * thrown.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evleria.NaviManager;

import java.util.ArrayList;

public class MessageDao {

    public long insert(MessageInfo messageInfo) {

        // Pruning of the oldest row happens inside this lookup, except when an identical message
        // is found.
        int id = findExistingId(messageInfo);
        if (id > 0) {
            // Returns the number of updated rows here, whereas a fresh insert returns the new row
            // id.
            return updateTime(id, messageInfo);
        } else {
            SQLiteDatabase msgDb = NaviManager.getInstance().getReadableDb();

            // id自动递增
            ContentValues cv = new ContentValues();
            cv.put("title", messageInfo.messageTitle);
            cv.put("message", messageInfo.messageBody);
            cv.put("uri", messageInfo.messageUrl);
            cv.put("time", messageInfo.createTime);
            cv.put("isread", messageInfo.readStatus);
            cv.put("msgid", messageInfo.extraData);
            
            long result = -1;
            try {
                // insertOrThrow returns the new row id; on SQLException result stays -1.
                result = msgDb.insertOrThrow("msgDB", null, cv);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    /**
     * 查询未读消息数
     * 
     * @return 未读消息数
     */
    public int countUnread() {
        SQLiteDatabase msgDb = NaviManager.getInstance().getReadableDb();

        Cursor c = null;
        int count = 0;
        try {
            // Loads every unread row and takes the cursor's row count as the answer.
            c = msgDb.rawQuery("select * from msgDB where isread=0", null);

            count = c.getCount();
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the cursor when an exception skipped the close in the try block.
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return count;
    }

    /**
     * 根据主键id设置某条站内消息的阅读状态
     * 
     * @param id
     *            消息主键id
     * @param isRead
     *            是否阅读
     */
    public long setRead(int id, boolean isRead) {
        SQLiteDatabase msgDb = NaviManager.getInstance().getReadableDb();

        ContentValues cv = new ContentValues();
        if (isRead) {
            cv.put("isread", 1);
        } else {
            cv.put("isread", 0);
        }
        
        long result = -1;
        String[] whereArgs = { String.valueOf(id) };
        try{
            // Returns how many rows matched the id (0 if none), or -1 after an SQLException.
            result = msgDb.update("msgDB", cv, "id=?", whereArgs);
        }catch (SQLException e) {
            e.printStackTrace();
        }
        
        return result;
    }

    /**
     * 根据主键id设置多条站内消息的阅读状态
     * 
     * @param list
     *            站内消息列表
     * @param isRead
     *            是否阅读
     */
    public void setReadAll(ArrayList<MessageInfo> list, boolean isRead) {
        SQLiteDatabase msgDb = NaviManager.getInstance().getReadableDb();

        ContentValues cv = new ContentValues();
        if (isRead) {
            cv.put("isread", 1);
        } else {
            cv.put("isread", 0);
        }

        // All updates share one transaction; each SQLException is caught per item, so the
        // transaction is still marked successful and the other rows are committed.
        msgDb.beginTransaction();

        try {
            for (MessageInfo info : list) {
                // messageType is matched against the id column because queryAll fills messageType
                // from id.
                String whereArgs[] = { String.valueOf(info.messageType) };
                
                try{
                    msgDb.update("msgDB", cv, "id=?", whereArgs);
                }catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            msgDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            msgDb.endTransaction();
        }
    }

    public long delete(int id) {
        SQLiteDatabase msgDb = NaviManager.getInstance().getReadableDb();

        String whereArgs[] = { String.valueOf(id) };
        try{
            msgDb.delete("msgDB", "id=?", whereArgs);
        }catch (SQLException e) {
            e.printStackTrace();
        }
        
        // Returns -1 whether or not a row was deleted.
        return -1;
    }

    public void deleteAll(ArrayList<MessageInfo> list) {
        SQLiteDatabase msgDb = NaviManager.getInstance().getReadableDb();

        msgDb.beginTransaction();

        try {
            for (MessageInfo info : list) {
                // As in setReadAll, messageType carries the row id, and a failed delete does not
                // stop the others from committing.
                String whereArgs[] = { String.valueOf(info.messageType) };
                
                try{
                    msgDb.delete("msgDB", "id=?", whereArgs);
                }catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            
            msgDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            msgDb.endTransaction();
        }
    }

    public ArrayList<MessageInfo> queryAll() {
        ArrayList<MessageInfo> result = new ArrayList<MessageInfo>();
        SQLiteDatabase msgDb = NaviManager.getInstance().getReadableDb();

        Cursor c = null;
        try {
            // Newest messages first, ordered by the time column.
            c = msgDb.rawQuery("select * from msgDB order by time desc", null);

            while (c.moveToNext()) {
                MessageInfo mi = new MessageInfo();

                mi.messageType  = c.getInt(c.getColumnIndex("id"));
                mi.messageTitle = c.getString(c.getColumnIndex("title"));
                mi.messageBody  = c.getString(c.getColumnIndex("message"));
                mi.messageUrl   = c.getString(c.getColumnIndex("uri"));
                mi.createTime   = c.getLong(c.getColumnIndex("time"));
                mi.readStatus   = c.getInt(c.getColumnIndex("isread"));
                mi.extraData    = c.getString(c.getColumnIndex("msgid"));

                result.add(mi);
            }

            c.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return result;
    }

    /**
     * 查询是否已经存在相同的消息
     * 
     * @param messageInfo
     * @return 已存在消息的主键id，不存在时为0
     */
    private int findExistingId(MessageInfo messageInfo) {
        Cursor c = null;
        int result = 0;
        SQLiteDatabase msgDb = NaviManager.getInstance().getReadableDb();
        int countTop = 0;
        try {
            // Scans the whole table; a message counts as existing only when msgid, title, message
            // and uri all match. A null stored value makes equals throw, and the catch then leaves
            // result 0 and countTop 0.
            c = msgDb.rawQuery("select * from msgDB ", null);
            while (c.moveToNext()) {
                String msgId = c.getString(c.getColumnIndex("msgid"));
                if (msgId.equals(messageInfo.extraData)) {
                    String title = c.getString(c.getColumnIndex("title"));
                    String msg = c.getString(c.getColumnIndex("message"));
                    String uri = c.getString(c.getColumnIndex("uri"));
                    if (title.equals(messageInfo.messageTitle)
                            && msg.equals(messageInfo.messageBody)
                            && uri.equals(messageInfo.messageUrl)) {
                        // Returning here skips the row count and the pruning; the finally block
                        // still closes the cursor.
                        return c.getInt(c.getColumnIndex("id"));
                    }
                }
            }
            // The cursor covers the whole table, so this is the total row count.
            countTop = c.getCount();
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }

        // 保留TOP20
        if (countTop >= 20) {
            try{
                // Deletes only the single oldest row, so 20 rows become 19 and the following
                // insert brings the table back to 20.
                msgDb.execSQL("delete from msgDB where id = (select id from msgDB order by time asc limit 1)");
            }catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 更新时间
     * 
     * @param id
     * @param messageInfo
     * @return 更新的行数，失败时为-1
     */
    private long updateTime(int id, MessageInfo messageInfo) {
        SQLiteDatabase msgDb = NaviManager.getInstance().getReadableDb();

        ContentValues cv = new ContentValues();
        // Only the time column changes; the read status of the existing message is kept.
        cv.put("time", messageInfo.createTime);
        String whereArgs[] = { String.valueOf(id) };

        long result = -1;
        try{
            result = msgDb.update("msgDB", cv, "id=?", whereArgs);
        }catch (SQLException e) {
            e.printStackTrace();
        }
        
        return result;
    }
}
