/*
 * Fetches map tiles and configuration packages from a tile server for a native map view. The
 * constructor starts one thread that keeps asking for a session token until it gets one. It also
 * starts four worker threads that batch tile ids queued by enqueueTiles into binary POST requests
 * and hand the returned data to the map view. pendingTiles is both the queue and the lock guarding
 * requestedTiles; workers wait on it and enqueueTiles notifies it. When the versions the server
 * last reported differ from the local config, workers fetch config items 1 to 4 first, and
 * applyConfigData installs them in the config directory through a temp-and-backup swap before
 * reloading them.
 */
package com.lanraria.mapqmt.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.evleria.maplet.HelloMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import unnamed.DesCipher2;

/**
 * Download Tiles from Server
 *
 */
public class TileDownloader {
	/**
	 * Shared by every instance and empty until the auth thread stores the server's reply; after
	 * that it is sent as the Authorization header on tile requests.
	 */
	public static String authToken = "";
	/**
	 * Queue of tile ids waiting to be fetched, capped at 64 by enqueueTiles; workers take from the
	 * end, so the most recently queued tiles go first. Also the monitor for requestedTiles and for
	 * wait/notify.
	 */
	private List<Long> pendingTiles = new ArrayList<Long>();
	/**
	 * Ids some worker is currently fetching, including config items 1 to 4; guarded by
	 * pendingTiles, so no id is fetched by two workers at once.
	 */
	private List<Long> requestedTiles = new ArrayList<Long>();
	private String serverUrl;
	private NativeMapView mapView;
	private Context context;
	private MapConfig config;

	/**
	 * Latest versions reported by the server, seeded from the config only when its values are not
	 * negative; a mismatch with the config makes a worker request the matching config item.
	 */
	private int zoomVersion = 0;
	private int dataVersion = 0;
	private int iconVersion = 0;
	private int themeVersion = 0;
	/**
	 * Checked by a worker after each wait; once false, a worker woken from wait returns.
	 */
	private boolean running = false;
	private boolean ready = true;
	private int dataCount = 0;
	private int iconCount = 0;
	private int themeCount = 0;
	private int zoomCount = 0;
	private int extraCount = 0;
	private int offlineFlag = 0;

	/**
	 * Falls back to a local address when server is null or empty. The config is built before the
	 * threads start because both the auth thread and the workers read it.
	 */
	TileDownloader(Context context, String server, NativeMapView mapView) {
		serverUrl = "http://127.0.0.1:8080";
		this.mapView = mapView;
		if (server != null && server.length() != 0) {
			serverUrl = server;
		}
		this.context = context;
		config = new MapConfig(context, mapView);
		if (config.getZoomVersion() >= 0)
			zoomVersion = config.getZoomVersion();
		if (config.getVersion() >= 0)
			dataVersion = config.getVersion();
		if (config.getIconVersion() >= 0)
			iconVersion = config.getIconVersion();
		if (config.getThemeVersion() >= 0)
			themeVersion = config.getThemeVersion();
		running = true;
		// request auth
		new Thread() {

			@Override
			public void run() {
				// Retries until a non-empty token arrives; with no active network it polls every
				// 100 ms, and after a non-200 reply it sleeps 200 ms before trying again.
				while (authToken == null || authToken.length() == 0) {
					HttpClient httpClient = null;
					String phoneId = "";
					String IMEI = "";
					float xdpi = 0, ydpi = 0, density = 0, scaledDensity = 0;
					int densityDpi = 0;
					String mdn = HelloMap.appId;
					String ua = HelloMap.appKey;
					String sv = HelloMap.shortVersion;
					String pf = "A" + android.os.Build.VERSION.SDK;
					String md = Build.BRAND + " " + Build.MODEL;
					String ev = HelloMap.getMapEngineVersionSDK() + "."
							+ mapView.getNativeVersion();
					String dv = config.getDataVersion();
					if (context != null) {
						// if no network, waiting
						ConnectivityManager cm = (ConnectivityManager) context
								.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo info = cm.getActiveNetworkInfo();

						if (info == null) {
							try {
								Thread.sleep(100);
							} catch (Exception e) {
							}
							continue;
						}
						TelephonyManager phone = (TelephonyManager) context
								.getSystemService(Context.TELEPHONY_SERVICE);
						try {
							if (phone.getSubscriberId() != null)
								phoneId = phone.getSubscriberId();
							if (phone.getDeviceId() != null)
								IMEI = URLEncoder.encode(phone.getDeviceId());
						} catch (SecurityException e) {
							e.printStackTrace();
						}
						DisplayMetrics dm = context.getResources()
								.getDisplayMetrics();
						// xdpi and ydpi hold the display's pixel width and height, sent as sw and
						// sh after truncation to int.
						xdpi = dm.widthPixels;
						ydpi = dm.heightPixels;
						density = dm.density;
						densityDpi = dm.densityDpi;
						scaledDensity = dm.scaledDensity;
					}
					try {
						// Identifiers go through DesCipher2.encrypt and free text through
						// URLEncoder before being joined into the query string.
						String posturl = serverUrl
								+ "/Sess/Sess?pv=1&id="
								+ DesCipher2.encrypt(phoneId)
								+ "&dd="
								+ DesCipher2.encrypt(IMEI)
								+ "&pf="
								+ DesCipher2.encrypt(pf)
								+ "&bm="
								+ URLEncoder.encode(md)
								+ "&ev="
								+ ev
								+ "&dv="
								+ dv
								+ "&mdn="
								+ DesCipher2.encrypt(mdn)
								+ "&app="
								+ URLEncoder.encode(ua)
								+ "&ua="
								+ URLEncoder.encode(sv)
								+ "&sw="
								+ (int) xdpi
								+ "&sh="
								+ (int) ydpi
								+ "&sd="
								+ URLEncoder.encode(String.valueOf(density))
								+ "&sddpi=" + densityDpi + "&ssd=" + scaledDensity
								+ "&enc=1";
						httpClient = new DefaultHttpClient();
						HttpParams httpParameters = httpClient.getParams();
						// A 3 s connect timeout and a 5 s read timeout make a stalled attempt
						// fail, and the loop then tries again.
						HttpConnectionParams.setConnectionTimeout(
								httpParameters, 3000);
						HttpConnectionParams.setSoTimeout(httpParameters, 5000);
						HttpGet postMethod = new HttpGet(posturl);
						HttpResponse response = httpClient
								.execute(postMethod);
						if (null != response
								&& HttpStatus.SC_OK == response.getStatusLine()
										.getStatusCode()) {
							authToken = EntityUtils.toString(response
									.getEntity());
							// The client is shut down and nulled on both branches so the finally
							// block does not shut it down a second time.
							httpClient.getConnectionManager().shutdown();
							httpClient = null;
						} else {
							httpClient.getConnectionManager().shutdown();
							httpClient = null;
							try {
								Thread.sleep(200);
							} catch (Exception e) {
							}
							System.out.println("Error "
									+ response.getStatusLine().getStatusCode());
						}

					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (httpClient != null) {
							httpClient.getConnectionManager().shutdown();
						}
					}
				}
			}
		}.start();

		// The four workers share pendingTiles and requestedTiles, so up to four batches can be in
		// flight at once.
		for (int i = 0; i < 4; i++) {
			new Thread() {
				@SuppressWarnings("unchecked")
				@Override
				public void run() {
					while (true) {
						if (context != null) {
							// if no network, waiting
							ConnectivityManager cm = (ConnectivityManager) context
									.getSystemService(Context.CONNECTIVITY_SERVICE);
							NetworkInfo info = cm.getActiveNetworkInfo();
							if (info == null) {
								try {
									Thread.sleep(100);
								} catch (Exception e) {
								}
								continue;
							}
						}

						// if no tile awaiting download , waiting
						List<Long> tiles = new ArrayList<Long>();
						List<Long> tileRequested = new ArrayList<Long>();
						synchronized (pendingTiles) {
							// Config items come before map tiles: the first item whose server
							// version differs from the config and that no worker is fetching is
							// sent alone, checked in the order data (1), icon (2), theme (3), zoom
							// (4).
							if ((dataVersion != config.getVersion())
									&& !requestedTiles.contains(1L)) {
								tiles.add(1L);
								requestedTiles.add(1L);
							} else if ((iconVersion != config.getIconVersion())
									&& !requestedTiles.contains(2L)) {
								tiles.add(2L);
								requestedTiles.add(2L);
							} else if ((themeVersion != config
									.getThemeVersion())
									&& !requestedTiles.contains(3L)) {
								tiles.add(3L);
								requestedTiles.add(3L);
							} else if ((zoomVersion != config.getZoomVersion())
									&& !requestedTiles.contains(4L)) {
								tiles.add(4L);
								requestedTiles.add(4L);
							} else {
								// Waits only when no config item is due; enqueueTiles wakes the
								// workers with notifyAll.
								while (pendingTiles.isEmpty()) {
									try {
										pendingTiles.wait();
									} catch (InterruptedException e) {
										return;
									}
									if (!running)
										return;
								}

								// A batch holds up to 16 ids taken newest first from the end of
								// the queue; id 0 is dropped.
								while (tiles.size() < 16) {
									if (pendingTiles.size() <= 0)
										break;
									Long tl = pendingTiles.remove(pendingTiles
											.size() - 1);

									if (0L != tl) {
										// Dividing by 0x200000000000000 (2^57) keeps the bits
										// above bit 56 as the layer, so an id of 3·2^57 + 5 gives
										// layer 3. The tile is fetched only if the map view's stat
										// is below that layer's version; otherwise it is just
										// dropped from the queue.
										int layer = (int) (tl / 0x200000000000000L);
										int ver = config.getLayerVersion(layer);

										int stat = mapView.getTileStat(tl);

										if (stat < ver) {
											requestedTiles.add(tl);
											tiles.add(tl);
										}
									}
								}
								
							}
						}
						if (!tiles.isEmpty()) {
							HttpClient httpClient = null;
							ByteArrayOutputStream bStream = null;

							try {
								bStream = new ByteArrayOutputStream();
								DataOutputStream dataOS = new DataOutputStream(
										bStream);
								// Request body is an int count followed by each id as a big-endian
								// long, so two tiles make 4 + 16 = 20 bytes.
								dataOS.writeInt(tiles.size());
								for (int i = 0; i < tiles.size(); i++) {
									dataOS.writeLong(tiles.get(i));
								}
								dataOS.close();
								bStream.flush();
								bStream.close();
							
								httpClient = new DefaultHttpClient();
								HttpParams httpParameters = httpClient
										.getParams();
								HttpConnectionParams.setConnectionTimeout(
										httpParameters, 3000); // 设置请求超时时间
								HttpConnectionParams.setSoTimeout(
										httpParameters, 5000); // 设置等待数据超时时间
								HttpPost postMethod = new HttpPost(serverUrl
										+ "/MM/MM?pv=1");

								// Tiles are requested even before a token exists; the header is
								// simply left off then.
								if (authToken != null && authToken.length() != 0) {
									postMethod.addHeader("Authorization",
											authToken);
								}
								postMethod.setEntity(new ByteArrayEntity(
										bStream.toByteArray()));
								HttpResponse response = httpClient
										.execute(postMethod); // 执行POST方法
								if (null != response
										&& HttpStatus.SC_OK == response
												.getStatusLine().getStatusCode()) {
									byte[] responseBytes = EntityUtils
											.toByteArray(response.getEntity());
									// Reply layout is four big-endian ints (data, icon, theme,
									// zoom versions), then a gzip stream holding a count and, per
									// entry, a long id, an int length and that many bytes. Replies
									// shorter than 16 bytes are ignored, and the finally block
									// requeues the batch.
									if (responseBytes != null
											&& responseBytes.length >= 16) {
										ByteBuffer bb = ByteBuffer
												.wrap(responseBytes);

										// Storing these versions is what lets the selection step
										// notice that a config item is out of date.
										dataVersion = bb.getInt();
										iconVersion = bb.getInt();
										themeVersion = bb.getInt();
										zoomVersion = bb.getInt();

										DataInputStream dis = new DataInputStream(
												new GZIPInputStream(
														new ByteArrayInputStream(
																responseBytes,
																16,
																responseBytes.length)));
										int response_length = dis.readInt();
										for (int i = 0; i < response_length; i++) {
											long tileId = dis.readLong();
											int dataLen = dis.readInt();
											byte[] dat = null;
											// A length of zero or less leaves dat null, and it is
											// passed on that way.
											if (dataLen > 0) {
												dat = new byte[dataLen];
												dis.readFully(dat);
											}
											// Ids strictly between 0 and 0x4000000 are config
											// items for applyConfigData; all other ids are tile
											// data for the map view.
											if (tileId > 0
													&& tileId < 0x4000000L) {
												applyConfigData(tileId, dat);
											} else {
												mapView.putTileData(tileId,
														dat, 0, dataLen);
											}
											// Only ids recorded here count as answered; the rest
											// of the batch is requeued.
											tileRequested.add(tileId);
										}
										dis.close();
									}
									httpClient.getConnectionManager()
											.shutdown();
									httpClient = null;

								} else {
									httpClient.getConnectionManager()
											.shutdown();
									httpClient = null;
									try {
										Thread.sleep(200);
									} catch (Exception e) {
									}
									Log.e("MaperQMTServer", "Error："
											+ response.getStatusLine()
													.getStatusCode());
								}
							} catch (ClientProtocolException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								if (httpClient != null) {
									httpClient.getConnectionManager()
											.shutdown();
								}
								// Runs on success and failure alike: the batch leaves
								// requestedTiles, and every id the server did not answer goes back
								// on the queue to be retried.
								synchronized (pendingTiles) {
									requestedTiles.removeAll(tiles);
									tiles.removeAll(tileRequested);
									pendingTiles.addAll(tiles);
								}
							}

						}
					}
				}
			}.start();
		}
	}

	/**
	 * Payload layout is an int length, an int checksum, then the content; a failed check on either
	 * drops the data without logging. Ids 1 and 4 are single XML files, while 2 and 3 are zip
	 * archives unpacked into directories.
	 */
	private void applyConfigData(long configType, byte[] data) {
		int len;
		int checksum = 0;
		if (data == null || data.length < 8) {
			return;
		}
		ByteBuffer bb = ByteBuffer.wrap(data);
		len = bb.getInt();
		int chk = bb.getInt();

		// additive checksum over the payload
		for (int offset = 8; offset < data.length; offset++) {
			checksum += data[offset];
		}
		if (chk != checksum)
			return;
		if (len != data.length - 8)
			return;

		if (configType == 1 || configType == 4) {
			String itemPrefix = null;
			if (configType == 1)
				itemPrefix = "dataconf";
			else if (configType == 4)
				itemPrefix = "zoomconf";
			File src = new File(this.mapView.getConfDir() + itemPrefix + ".xml");
			File bak = new File(this.mapView.getConfDir() + itemPrefix
					+ ".xml.bak");
			File tmp = new File(this.mapView.getConfDir() + itemPrefix
					+ ".xml.tmp");
			// Leftovers from an earlier interrupted swap are removed first so the renames below
			// can succeed.
			if (tmp.exists())
				tmp.delete();
			if (bak.exists()) {
				bak.delete();
			}

			boolean writed = false;
			RandomAccessFile out = null;
			try {
				out = new RandomAccessFile(tmp, "rw");
				out.write(data, 8, data.length - 8);
				writed = true;
			} catch (Exception e) {
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception e1) {
					}
				}
			}
			// Swap order is current file to .bak, then .tmp to the current name, then .bak
			// deleted; if the second rename fails the backup is renamed back so the old config
			// stays in place.
			if (writed) {
				if (src.exists()) {
					if (!src.renameTo(bak)) {
						Log.e("MapQMT", "src file rename to bak file fail!");
						tmp.delete();
						return;
					}
				}

				if (!tmp.renameTo(src)) {
					Log.e("MapQMT", "tmp file rename to src file fail!");
					tmp.delete();
					bak.renameTo(src);
					return;
				}

				if (bak.exists())
					bak.delete();

				// Reload happens only after the new file is in place, first into config and then
				// into the map view.
				if (configType == 1) {
					config.loadDataConf();
					this.mapView.reloadDataConf();
				} else if (configType == 4) {
					config.loadZoomConf();
					this.mapView.reloadZoomConf();
				}

			} else {
				if (tmp.exists())
					tmp.delete();
			}
		} else if (configType == 2 || configType == 3) {
			String itemPrefix = null;
			if (configType == 2) {
				itemPrefix = "icon";
			} else if (configType == 3) {
				itemPrefix = "theme";
			}
			File src = new File(this.mapView.getConfDir() + itemPrefix);
			File bak = new File(this.mapView.getConfDir() + itemPrefix + ".bak");
			File tmp = new File(this.mapView.getConfDir() + itemPrefix + ".tmp");
			deleteRecursively(bak);
			deleteRecursively(tmp);

			boolean rst = false;
			// Entries are unpacked into the .tmp directory first; any IOException leaves rst false
			// and that directory is deleted, keeping the current one untouched.
			tmp.mkdirs();
			ZipInputStream zipinputstream;
			try {
				zipinputstream = new ZipInputStream(new ByteArrayInputStream(
						data, 8, data.length - 8));
				BufferedInputStream bufferedinputstream = new BufferedInputStream(
						zipinputstream);
				ZipEntry zipentry = null;
				String tmpPath = tmp.getCanonicalPath() + File.separator;
				while ((zipentry = zipinputstream.getNextEntry()) != null) {
					if (!zipentry.isDirectory()) {
						File file = new File(tmp, zipentry.getName());
						// An entry whose canonical path is not under the temp directory aborts the
						// whole unpack with an IOException.
						if (!file.getCanonicalPath().startsWith(tmpPath)) {
							throw new IOException("zip entry outside target dir: "
									+ zipentry.getName());
						}
						if (!file.exists())
							(new File(file.getParent())).mkdirs();
						BufferedOutputStream out = new BufferedOutputStream(
								new FileOutputStream(file));
						int b;
						// Reads the zip stream through the buffer until the current entry ends,
						// where read returns -1.
						while ((b = bufferedinputstream.read()) != -1) {
							out.write(b);
						}
						out.close();
					}
				}
				bufferedinputstream.close();
				zipinputstream.close();
				rst = true;
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Same swap as the XML case, with whole directories renamed and removed recursively.
			if (rst) {
				if (src.exists()) {
					if (!src.renameTo(bak)) {
						deleteRecursively(tmp);
						Log.e("MapQMT", "src dir rename to bak dir fail!");
						return;
					}
				}

				if (!tmp.renameTo(src)) {
					Log.e("MapQMT", "tmp file rename to src file fail!");
					deleteRecursively(tmp);
					bak.renameTo(src);
					return;
				}

				if (bak.exists()) {
					deleteRecursively(bak);
				}
				if (configType == 2) {
					config.loadIconConf();
					this.mapView.reloadIconConf();
				} else if (configType == 3) {
					config.loadThemeConf();
					this.mapView.reloadThemeConf();
				}
			} else {
				deleteRecursively(tmp);
			}
		}
	}

	/**
	 * Deletes children depth-first before the directory itself; a path that does not exist is left
	 * alone.
	 */
	private static void deleteRecursively(File path) {
		if (path.exists()) {
			File[] list = path.listFiles();
			for (File file : list) {
				if (file.isDirectory()) {
					deleteRecursively(file);
				} else
					file.delete();
			}
			path.delete();
		}
	}

	/**
	 * 取瓦片数据
	 */
	public void enqueueTiles(long[] toGet, long[] toCancel) {
		if (toGet == null && toCancel == null)
			return;

		// Only toGet is queued; the method returns at once when it is null, whatever toCancel
		// holds.
		if (toGet == null)
			return;

		synchronized (pendingTiles) {
			for (int i = 0; i < toGet.length; i++) {
				long tileId = toGet[i];
				// Ids already being fetched are skipped; an id already queued is moved to the end
				// so it is taken next.
				if (requestedTiles.contains(tileId))
					continue;
				if (pendingTiles.contains(tileId)) {
					pendingTiles.remove((Long) tileId);
					pendingTiles.add(Long.valueOf(tileId));
				} else {
					pendingTiles.add(Long.valueOf(tileId));
					// Each new id pushes the oldest out from the front once the queue passes 64,
					// so stale requests are dropped rather than fetched.
					while (pendingTiles.size() > 64) {
						pendingTiles.remove(0);
					}
				}
			}
			// Wakes every waiting worker even when every id was skipped.
			pendingTiles.notifyAll();
		}
	}

	/**
	 * The version strings come from the config, not from the numeric versions the server reports.
	 */
	public String getMapVersion() {
		return config.getDataVersion();
	}

	public String getIconVersion() {
		return config.getCensor();
	}

	public String getThemeVersion() {
		return config.getIsbn();
	}
	
	public boolean isReady()
	{
		return ready;
	}
	
	public int getIconCount()
	{
		return iconCount;
	}
	
	public int getDataCount()
	{
		return dataCount;
	}
	
	public int getThemeCount()
	{
		return themeCount;
	}


	public int getZoomCount()
	{
		return zoomCount;
	}
	
	public int getExtraCount()
	{
		return extraCount;
	}
	
	public int getOfflineFlag()
	{
		return offlineFlag;
	}
	
	/**
	 * Both offline-package calls pass straight to the map view and return its result.
	 */
	public boolean removeOfflineData(int packageId)
	{
		return mapView.removeOfflineMapData(packageId);
	}
	
	public boolean uncompressOfflineData(String packagePath, int packageId){
		return mapView.uncompressOfflineDataPackage(packagePath, packageId);
	}

}
