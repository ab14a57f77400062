/*
 * Holds one stored event row for upload; getEventId returns the ID encrypted through DesCrypto,
 * while the setter and toString use the plain value.
 */
package unnamed;

import android.text.TextUtils;

import com.evleria.tools.DesCrypto;

public class LogRecord
{
  String eventId;
  String data;
  long time;
  int status = 0;

  @Override
  public String toString()
  {
    return new StringBuilder(String.valueOf(this.eventId)).append(",").append(this.data).append(",").append(this.time).toString();
  }

  public int getStatus() {
    return this.status;
  }

  /**
   * A non-empty ID is encrypted again on every call; an empty or null ID, or a failed encryption,
   * returns the field unchanged.
   */
  public String getEventId() {
    try {
      if (!TextUtils.isEmpty(this.eventId)) {
        return DesCrypto.encryptWithDefaultKey(this.eventId);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      return this.eventId;
    }
    return this.eventId;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setEventId(String eventId) {
    this.eventId = eventId;
  }

  public String getData() {
    return this.data;
  }

  public void setData(String data) {
    this.data = data;
  }

  public long getTime() {
    return this.time;
  }

  public void setTime(long time) {
    this.time = time;
  }
}
