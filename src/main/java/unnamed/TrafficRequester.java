/*
 * Fetches traffic data over HTTP for the current position and a ChannelItem's destination, and
 * passes it to a TrafficService.Listener as a PlaybackSchedule or as a numeric failure code.
 * start, refresh or a startDelayed timer launches a RequestThread. That thread copies the channel
 * fields, builds a POST URL, reads and unpacks the reply, and posts a what code to
 * ResponseHandler, which runs on the thread that created this object and calls the listener. The
 * position comes from setLocation or setPoint. The useCompression and gzipSupported flags carry
 * what earlier replies showed into later requests.
 */
package unnamed;

import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.evleria.navi.pub.GemoPoint;
import com.evleria.tools.ServerUrls;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class TrafficRequester implements TrafficService {

	private static final int REQUEST_TIMEOUT_MS = 5;

	private static final String BASE_URL = ServerUrls.getInstance()
			.getTrafficNaviVoiceServer();

	private TrafficService.Listener listener;

	/**
	 * x and y are in thousandths of an arc-second, which is degrees times 3600000. A value of 0
	 * makes a request report code 3.
	 */
	private int x;
	private int y;

	private String imsi;

	/**
	 * Handler's no-argument constructor binds to the looper of the thread that creates this
	 * object, so listener calls happen on that thread.
	 */
	private Handler handler = new ResponseHandler();

	private RequestThread requestThread = null;

	private int[] cellIds = new int[5];

	private int[] cellValues = new int[5];

	private long[] cellTimes = new long[5];

	private boolean useCompression = true;

	private boolean gzipSupported = true;

	private Timer timer;

	private TimerTask timerTask;

	private ChannelItem cellInfo;

	/**
	 * RequestThread locks on cellInfo, so an instance needs a non-null ChannelItem.
	 */
	private TrafficRequester() {

	}

	public TrafficRequester(ChannelItem cinfo) {
		this.cellInfo = cinfo;

	}

	@Override
	public void setListener(Listener l) {
		this.listener = l;
	}

	@Override
	public void setLocation(Location loc) {

		// Example: latitude 39.9 becomes 143640000. Even 180 degrees is 648000000, which fits in
		// an int.
		this.y = (int) (loc.getLatitude() * 3600000);
		this.x = (int) (loc.getLongitude() * 3600000);
	}

	@Override
	public void setPoint(GemoPoint point) {

		this.y = point.y;
		this.x = point.x;
	}

	@Override
	public void start() {
		// Cancelling only sets a flag. The old thread still finishes its HTTP call but posts no
		// result after that point.
		if (requestThread != null && !requestThread.isCancelled()) {
			requestThread.cancel();
		}
		requestThread = new RequestThread();
		requestThread.start();
	}

	@Override
	public void stop() {

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (requestThread != null) {
			requestThread.cancel();
			requestThread = null;
		}
	}

	@Override
	public void startDelayed(long delayed) {
		// Clears any pending timer and running thread first, so only the newest delayed request is
		// live.
		stop();
		timer = new Timer();

		timerTask = new TimerTask() {

			@Override
			public void run() {

				// Runs on the Timer's thread, which is why stop() also cancels timerTask.
				requestThread = new RequestThread();
				requestThread.start();

			}
		};

		timer.schedule(timerTask, delayed);

	}

	@Override
	public void refresh() {
		start();
	}

	private class RequestThread extends Thread {

		private static final int TIMEOUT_MS = 15000;

		private boolean cancelled = false;

		public void cancel() {
			cancelled = true;
		}

		public boolean isCancelled() {
			return cancelled;
		}

		@Override
		public void run() {

			// A coordinate of exactly 0, which includes the never-set default, reports code 3 (no
			// position) and sends no request.
			if (y == 0 || x == 0) {
				handler.sendEmptyMessage(3);
				this.cancel();

				return;
			}

			long dx;
			long dy;
			String cn;
			long cid;
			String url = "";
			// Takes the four values while holding cellInfo's lock, so writers that synchronize on
			// the same object cannot change it halfway through.
			synchronized (cellInfo) {

				dx = cellInfo.getDestX();
				dy = cellInfo.getDestY();
				cn = cellInfo.getName();
				cid = cellInfo.getId();

			}

			try {
				// The name is encoded twice, so "A B" becomes "A+B" and then "A%2BB". UTF-8 is
				// required on every Java platform, so the catch below is not reached.
				cn = URLEncoder.encode(cn, "UTF-8");
				cn = URLEncoder.encode(cn, "UTF-8");
				url = BASE_URL
						+ "/traffic/traffic?imsi="
						+ imsi
						+ buildUrlQuery()
						+ "&cid="
						+ cid
						+ "&cn="
						+ cn
						+ "&dx="
						+ dx
						+ "&dy="
						+ dy
						+ "&app=enavi";

			} catch (UnsupportedEncodingException e1) {
			}

			// Set after a reply whose format was not recognized, so the server is asked for an
			// unpacked body.
			if (!useCompression) {
				url += "&comp=0";
			}

			try {
				BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams,
						TIMEOUT_MS);
				HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MS);
				HttpClient client = new DefaultHttpClient(httpParams);
				HttpPost post = new HttpPost(url);
				HttpResponse response = client.execute(post);

				if (response != null && HttpStatus.SC_OK == response.getStatusLine()
						.getStatusCode()) {

					HttpEntity entity = response.getEntity();
					// getContentLength returns -1 when the length is unknown, so both a missing
					// length and a zero length report code 4.
					int size = (int) entity.getContentLength();
					if (size <= 0) {
						if (!cancelled) {
							handler.sendEmptyMessage(4);

						}
						return;
					}
					InputStream is = entity.getContent();
					byte[] data = readAll(is);
					is.close();
					// A body shorter than the declared length throws EOFException, which the
					// generic catch reports as code 2. A longer body is cut to size.
					if (data.length < size) {
						throw new EOFException();
					}
					if (data.length > size) {
						data = Arrays.copyOf(data, size);
					}

					if (useCompression && data.length >= 4) {
						// magic is the first two bytes read little-endian, so the gzip header
						// bytes 1f 8b give 0x8b1f. orgLen is the first four bytes read big-endian
						// as a length prefix.
						int magic = (data[0] & 0xFF) + ((data[1] & 0xFF) << 8);
						int orgLen = (data[3] & 0xFF)
								+ ((data[2] & 0xFF) << 8)
								+ ((data[1] & 0xFF) << 16)
								+ ((data[0] & 0xFF) << 24);
						if (gzipSupported && magic == 0x8b1f) {
							// GZIP
							DataInputStream input = new DataInputStream(
									new GZIPInputStream(
											new ByteArrayInputStream(data)));
							// The inflated stream starts with its own big-endian length, and the
							// output is trimmed to that length. A negative length, or one longer
							// than the inflated data, is treated as truncation.
							int declaredLen = input.readInt();
							byte[] inflated = readAll(input);
							input.close();
							if (declaredLen < 0 || declaredLen > inflated.length) {
								throw new EOFException();
							}
							data = Arrays.copyOf(inflated, declaredLen);
						} else if (orgLen == (data.length - 4)) {
							// JUST COMPRESS
							byte[] bytes = new byte[orgLen];
							// Example: a 104-byte reply that starts with 00 00 00 64 gives orgLen
							// 100, so bytes 4 to 103 are kept. From then on gzip detection is
							// skipped for this requester.
							System.arraycopy(data, 4, bytes, 0, orgLen);
							data = bytes;
							gzipSupported = false;
						} else {
							// ERROR
							useCompression = false;
							// An unrecognized format reports code 4 and turns off compression for
							// later requests.
							if (!cancelled) {
								handler.sendEmptyMessage(4);
							}
							cancel();
							return;
						}
					}

					// Code 0 carries the raw bytes to ResponseHandler.
					if (!cancelled) {
						Message message = handler.obtainMessage();
						message.obj = data;
						message.what = 0;
						handler.sendMessage(message);
					}
				} else {
					// Any status other than 200 reports code 2.
					if (!cancelled) {
						handler.sendEmptyMessage(2);

					}
					cancel();
					return;
				}

			} catch (SocketTimeoutException e) {

				// Timeouts get their own code 5, and every other failure falls to code 2.
				if (!cancelled) {
					handler.sendEmptyMessage(5);
				}
				cancel();

			} catch (Exception e) {
				if (!cancelled) {
					handler.sendEmptyMessage(2);
				}
				cancel();
				e.printStackTrace();
			}

			// Thread.run does nothing for a thread built without a Runnable.
			super.run();
		}

		/**
		 * Reads until end of stream in 4 KB chunks, however long the stream is.
		 */
		private byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}

		/**
		 * Gives "&x=<x>&y=<y>", for example "&x=419040000&y=143640000".
		 */
		private String buildUrlQuery() {
			StringBuffer buffer1 = new StringBuffer();
			StringBuffer buffer2 = new StringBuffer();
			buffer1.append("&x=").append(x);
			buffer2.append("&y=").append(y);

			return buffer1.toString() + buffer2.toString();
		}
	}

	/**
	 * Turns what codes from RequestThread into listener calls. 0 carries the loaded
	 * PlaybackSchedule, and 1 to 5 pass null.
	 */
	private class ResponseHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				PlaybackSchedule schedule = new PlaybackSchedule();
				// The schedule is parsed on the handler's thread, not on the network thread.
				schedule.load((byte[]) msg.obj);
				if (listener != null) {
					listener.onResult(0, schedule);
				}
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				if (listener != null) {
					listener.onResult(msg.what, null);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	public void setCellInfo(ChannelItem cellInfo) {
		this.cellInfo = cellInfo;
	}
}
