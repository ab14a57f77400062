package unnamed;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A TileFetcher worker: takes the newest pending tile position, skips it if the router has it
 * parsed already, and else gets it from the map-matching server (GET serverUrl?id=POS&token=T;
 * the answer is a little-endian int data version and the tile's bytes) for router.loadBlock.
 * A position being fetched stands in loadedIds, so request does not queue it twice.
 */
final class TileFetchTask implements Runnable {
  private final TileFetcher fetcher;

  TileFetchTask(TileFetcher tileFetcher) {
    fetcher = tileFetcher;
  }

  @Override
  public void run() {
    while (true) {
      long pos;
      synchronized (fetcher.pendingIds) {
        while (fetcher.pendingIds.isEmpty()) {
          try {
            fetcher.pendingIds.wait();
          } catch (InterruptedException e) {
            return;
          }
        }
        pos = fetcher.pendingIds.remove(fetcher.pendingIds.size() - 1);
        fetcher.loadedIds.add(pos);
      }
      try {
        if (fetcher.router.getLoadedVersion(pos) == 0) {
          fetch(pos);
        }
      } catch (Exception e) {
        Log.e("TileFetchTask", "tile " + pos + ": " + e);
      }
      synchronized (fetcher.pendingIds) {
        fetcher.loadedIds.remove(Long.valueOf(pos));
      }
    }
  }

  private void fetch(long pos) throws Exception {
    HttpURLConnection conn = (HttpURLConnection) new URL(fetcher.serverUrl + "?id=" + pos + "&token=" + TileFetcher.token).openConnection();
    try {
      InputStream in = conn.getInputStream();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      for (int n; (n = in.read(buf)) > 0;) {
        out.write(buf, 0, n);
      }
      byte[] body = out.toByteArray();
      if (body.length < 4) {
        return;
      }
      int ver = ByteBuffer.wrap(body, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
      byte[] raw = new byte[body.length - 4];
      System.arraycopy(body, 4, raw, 0, raw.length);
      fetcher.router.loadBlock(pos, raw, 0, raw.length, ver);
    } finally {
      conn.disconnect();
    }
  }
}
