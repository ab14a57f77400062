/*
 * Contract for a traffic source driven by position. Callers set a location or point and a channel,
 * choose a Listener, then request data after a delay or through refresh.
 */
package unnamed;

import android.location.Location;

import com.evleria.navi.pub.GemoPoint;

public interface TrafficService extends LocationSource {

  public static final int STATE_IDLE = 0;
  public static final int STATE_LOADING = 1;
  public static final int STATE_SUCCESS = 2;
  public static final int STATE_NO_DATA = 3;
  public static final int STATE_ERROR = 4;
  public static final int STATE_TIMEOUT = 5;

  public void startDelayed(long delayed);

  public void setLocation(Location loc);
  public void setPoint(GemoPoint point);
  public void setCellInfo(ChannelItem cellInfo);

  public void setListener(Listener l);
  public void refresh();

  public interface Listener {

    /**
     * TrafficRequester passes 0 with a PlaybackSchedule, or a code from 2 to 5 with null.
     */
    public void onResult(int errorId, Object object);

  }

}
