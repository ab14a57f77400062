package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides tile loading for routing and map matching.
 *
 */
public final class TileFetcher {
  public static String token = "123";
  String serverUrl = "http://127.0.0.1:8082";
  boolean running = false;
  List<Long> pendingIds = new ArrayList<Long>();
  List<Long> loadedIds = new ArrayList<Long>();
  private Runnable fetchTask = new TileFetchTask(this);
  Context context;
  TileRouter router;

  /**
   * A null or empty s keeps the default server URL.
   */
  TileFetcher(Context context, TileRouter tileRouter, String s) {
    this.context = context;
    this.router = tileRouter;
    if (s != null && s.length() != 0) {
      this.serverUrl = s;
    }
  }

  /**
   * Start fetcher task
   */
  public void start2() {
    // Only the first call starts threads, and all four share one fetchTask.
    synchronized(this) {
      if (running) {
        return;
      }
      running = true;
    }

    int threadNum = 4;
    for (int i = 0; i < threadNum; i++) {
      new Thread(fetchTask).start();
    }
  }

  /**
   * Request tile for routing. This is a non-blocking call. If needed, the request queue will
   * be maintained until latest 64 tile requests.
   *
   * @param tileIds
   *  tile ids to request for routing and map matching.
   */
  public void request(long[] tileIds) {
    if (tileIds == null) {
      return;
    }

    // Ids in loadedIds are skipped. A pending id moves to the end, and new ids are appended with
    // the oldest dropped past 64, so the newest requests are kept.
    synchronized(pendingIds) {
      for (int i = 0; i < tileIds.length; i++) {
        long id = tileIds[i];
        if (loadedIds.contains(id)) {
          continue;
        } else if (pendingIds.contains(id)) {
          pendingIds.remove(Long.valueOf(id));
          pendingIds.add(id);
        } else {
          pendingIds.add(id);
          while (pendingIds.size() > 64) {
            pendingIds.remove(0);
          }
        }
      }
      // Wakes every thread waiting on the pendingIds monitor.
      pendingIds.notifyAll();
    }
  }
}
