package com.evleria.maplet.maper3;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.evleria.m3d.M3DEngine;
import com.evleria.m3d.M3DSurface;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.tools.ApnHelper;
import com.evleria.tool.ApnInfo;
import com.evleria.maplet.tools.ByteBuffer;
import com.evleria.maplet.tools.ByteOrder;
import com.evleria.maplet.tools.IOToolSet;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.microedition.khronos.opengles.GL10;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class Maper3Server implements M3DSurface.M3DLayer {
	private Context mContext;
	private static Maper3Server mInstance = null;
	private HelloMap map;
	private String datadir;
	private M3DSurface mapSurface;
	/**
	 * Used as is unless the constructor receives a non-empty server string.
	 */
	private String baseurl = "http://maps.example:8082";
	private String imsi = "";
	private String deviceid = "";
	private String platform = "";
	private String m_EngineVersion = "";
	private boolean stop = false;

	/**
	 * Local versions read from the files on disk; 0 means nothing valid was loaded.
	 */
	private int layerConfVersion = 0;
	private int zoomConfVersion = 0;
	private int themeDataVersion = 0;
	private String m_DataVersion = "";
	private String m_CensorCode = "";
	private String m_ISBNCode = "";

	/**
	 * Starts at -1 so a missing or invalid local file (version 0) differs from it and triggers a
	 * download on the first loop pass; a valid file sets both to the same value.
	 */
	private int remoteLayerConfVersion = -1;
	private int remoteZoomConfVersion = -1;
	private int remoteThemeDataVersion = -1;

	/**
	 * Byte counters; only flowSizeUp, flowSizeDown and cacheSize are saved to flow.dat, so the
	 * Wi-Fi and mobile splits restart at 0 with each instance.
	 */
	private int flowSizeUp = 0;
	private int flowSizeDown = 0;
	private int wifiFlowUp = 0;
	private int wifiFlowDown = 0;
	private int mobileFlowUp = 0;
	private int mobileFlowDown = 0;
	private int cacheSize = 0;

	private boolean mbIsIdle = true;

	public boolean isIdle() {
		return mbIsIdle;
	}

	public int getFlowDown() {
		return flowSizeDown;
	}

	public int getFlowUp() {
		return flowSizeUp;
	}

	public int getCacheSize() {
		return cacheSize;
	}

	public int getWifiFlowUp() {
		return wifiFlowUp;
	}

	public int getWifiFlowDown() {
		return wifiFlowDown;
	}

	public int getMobileFlowUp() {
		return mobileFlowUp;
	}

	public int getMobileFlowDown() {
		return mobileFlowDown;
	}

	/**
	 * Returns false and shows a throttled toast below 500000 free bytes; if datadir does not exist
	 * or StatFs throws, avalible stays Integer.MAX_VALUE and the result is true.
	 */
	public boolean checkStorageSpace() {
		boolean result = true;
		long avalible = Integer.MAX_VALUE;
		try {
			if (new File(datadir).exists()) {
				// 计算数据目录所在文件系统可用空间
				StatFs fss = new StatFs(datadir);
				// Both factors are cast to long before multiplying, so 1000000 blocks of 4096
				// bytes gives 4096000000 instead of an overflowed int.
				avalible = (long) fss.getAvailableBlocks()
						* (long) fss.getBlockSize();
			}
		} catch (Exception e) {

		}
		if (avalible < 500000) {
			result = false;
			// 显示
			showToast(avalible);
		}
		return result;
	}

	/**
	 * Static, so the 20-second throttle applies across every call of showToast.
	 */
	private static long m_iLastNotifyTime = 0;

	private void showToast(long avalible) {
		Log.e("Maper3", "avalible space:" + avalible);
		if (System.currentTimeMillis() - m_iLastNotifyTime > 20000) {
			// 当前notify间隔大于20秒才显示
			String msg = "手机空间不足，无法下载地图，请清空部分数据";
			if (mbIsSDCard) {
				msg = "T卡空间不足，无法下载地图，请清空部分数据";
			}
			// Duration 1 is Toast.LENGTH_LONG; the message depends on the SD-card setting read in
			// getInstance.
			Toast.makeText(mContext, msg, 1).show();
			m_iLastNotifyTime = System.currentTimeMillis();
		}

	}

	/**
	 * The first call builds the instance, which also starts the worker and adds the layer; later
	 * calls ignore datadir and server and only rebind map, context and surface. The layer is
	 * removed before it is re-added so the same map never holds it twice.
	 */
	public static Maper3Server getInstance(String datadir, String server,
			Context context, HelloMap map, M3DSurface mapSurface) {
		if (mInstance == null) {
			mInstance = new Maper3Server(datadir, server, map, mapSurface);
			mInstance.mContext = context;
		} else {
			mInstance.map = map;
			mInstance.mContext = context;
			mInstance.mapSurface = mapSurface;
			if (map != null) {
				map.removeM3DLayer(mInstance);
				map.addM3DLayer(mInstance);
			}
		}
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Read again on every call, so a changed preference takes effect at the next getInstance.
		mInstance.mbIsSDCard = settings.getBoolean("maper3datadirissdcard",
				false);
		if (context != null) {
			TelephonyManager telMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telMgr.getSubscriberId() != null) {
				mInstance.imsi = telMgr.getSubscriberId();
			}
			if (telMgr.getDeviceId() != null) {
				// The device id is URL-encoded because it goes straight into the query string;
				// imsi is inserted as returned.
				mInstance.deviceid = URLEncoder.encode(telMgr.getDeviceId());
			}
			mInstance.m_EngineVersion = HelloMap.getMapEngineVersion();
			mInstance.platform = "A" + Build.VERSION.SDK;
		}
		return mInstance;
	}

	public String getDataVersion() {
		return m_DataVersion;
	}

	public String getCensorCode() {
		return m_CensorCode;
	}

	public String getISBNCode() {
		return m_ISBNCode;
	}

	/**
	 * datadir is concatenated directly with file names such as "layerconf.xml", so it must end
	 * with a separator. Versions are loaded before dataThread.start() because the worker compares
	 * them on its first pass.
	 */
	private Maper3Server(String datadir, String server, HelloMap map,
			M3DSurface mapSurface) {
		this.map = map;
		this.datadir = datadir;
		if (server != null && server.length() != 0) {
			baseurl = server;
		}
		this.mapSurface = mapSurface;

		if (new File(this.datadir + "layerconf.xml").exists()) {
			try {
				RandomAccessFile raf = new RandomAccessFile(this.datadir
						+ "layerconf.xml", "r");
				byte[] layerConfFile = new byte[(int) raf.length()];
				raf.readFully(layerConfFile);
				raf.close();
				// Only a file that passes the structural check supplies versions; otherwise they
				// stay 0 against -1, and the file is downloaded again.
				if (verifyLayerConf(layerConfFile)) {
					// verify ok
					String confContent = new String(layerConfFile);
					Pattern confPattern = Pattern
							.compile("<layer-config version=\\s*\"(\\d+)\"");
					Matcher confMatcher = confPattern.matcher(confContent);
					if (confMatcher.find()) {
						layerConfVersion = Integer.parseInt(confMatcher
								.group(1));
						remoteLayerConfVersion = layerConfVersion;
					}
					// The three versioninfo attributes are matched only in the order dataversion,
					// isbn, censor.
					confPattern = Pattern
							.compile("<versioninfo dataversion=\\s*\"([^\"]*)\"\\s+isbn=\\s*\"([^\"]*)\"\\s+censor=\\s*\"([^\"]*)\"");
					confMatcher = confPattern.matcher(confContent);
					if (confMatcher.find()) {
						m_DataVersion = confMatcher.group(1);
						m_ISBNCode = confMatcher.group(2);
						m_CensorCode = confMatcher.group(3);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		if (new File(this.datadir + "zoomconf.xml").exists()) {
			try {
				RandomAccessFile raf = new RandomAccessFile(this.datadir
						+ "zoomconf.xml", "r");
				byte[] zoomConfFile = new byte[(int) raf.length()];
				raf.readFully(zoomConfFile);
				raf.close();
				if (verifyZoomConf(zoomConfFile)) {
					// verify ok
					String confContent = new String(zoomConfFile);
					Pattern confPattern = Pattern
							.compile("<zoom-config version=\\s*\"(\\d+)\"");
					Matcher confMatcher = confPattern.matcher(confContent);
					if (confMatcher.find()) {
						zoomConfVersion = Integer.parseInt(confMatcher.group(1));
						remoteZoomConfVersion = zoomConfVersion;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (new File(this.datadir + "theme/version.dat").exists()) {
			try {
				RandomAccessFile raf = new RandomAccessFile(this.datadir
						+ "theme/version.dat", "r");
				// version.dat holds the single int that writeThemeData stores there.
				themeDataVersion = raf.readInt();
				remoteThemeDataVersion = themeDataVersion;
				raf.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Persisted totals are loaded before the thread starts, so new traffic is added to them.
		readFlowSize();
		dataThread.start();
		if (map != null) {
			map.addM3DLayer(this);
		}
	}

	/**
	 * The callbacks run on the worker thread, since every caller of these methods runs inside
	 * dataThread.
	 */
	public interface DataObserver {
		public void onLayerConfChanged();

		public void onZoomConfChanged();

		public void onThemeDataChanged();
	}

	/**
	 * Duplicates are detected by layerid, centerlon and centerlat only; dlp orders the queue and
	 * is not sent to the server.
	 */
	private static class MapRequest {
		int layerid;
		int centerlon;
		int centerlat;
		int deltalon;
		int deltalat;
		int dlp;
	}

	private List<MapRequest> todoList = new ArrayList<MapRequest>();
	private List<MapRequest> doingList = new ArrayList<MapRequest>();
	/**
	 * Holds only the most recent completed batch, so a tile that was just answered is not queued
	 * again until the next batch replaces it.
	 */
	private List<MapRequest> histroyList = new ArrayList<MapRequest>();
	private List<DataObserver> obsList = new ArrayList<DataObserver>();
	/**
	 * Set to false for good after the reply stream fails to open as GZIP; later URLs then carry
	 * "&comp=0".
	 */
	private boolean compressData = true;// 是否启用通信压缩
	private boolean mbIsSDCard = false;// 是否SD卡
	/**
	 * Each pass sends one request, in priority order: layer config, zoom config, theme data, then
	 * a tile batch.
	 */
	private Thread dataThread = new Thread() {
		public void run() {
			DataInputStream dis = null;
			InputStream ins = null;
			int reqtype = 0;
			byte[] postdata = null;
			int networktype = -1;
			int insize;

			while (stop == false) {
				postdata = null;

				mbIsIdle = false;
				
				//获取网络类型
				networktype = -1;
				if(mContext != null){
					//10秒后检查存储空间
					handler.removeMessages(1);
					handler.sendEmptyMessageDelayed(1, 10 * 1000);
					
					ConnectivityManager cManager = (ConnectivityManager) mContext
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo info = cManager.getActiveNetworkInfo();
					if (info != null) {
						networktype = info.getType();
					}
				}
				
				String url = null;
				// reqtype selects the writer for the reply: 1 uses type=3, 2 uses type=5, 3 uses
				// type=7, and 4 is a tile batch with no type parameter.
				if (layerConfVersion != remoteLayerConfVersion) {
					reqtype = 1;
					url = baseurl + "/Maper3/Maper3?type=3&id=" + imsi + "&dd="
							+ deviceid + "&pf=" + platform + "&ev="
							+ m_EngineVersion + "&dv="
							+ URLEncoder.encode(m_DataVersion) + "&nt="
							+ networktype;
				} else if (zoomConfVersion != remoteZoomConfVersion) {
					reqtype = 2;
					url = baseurl + "/Maper3/Maper3?type=5&id=" + imsi + "&dd="
							+ deviceid + "&pf=" + platform + "&ev="
							+ m_EngineVersion + "&dv="
							+ URLEncoder.encode(m_DataVersion) + "&nt="
							+ networktype;
				} else if (themeDataVersion != remoteThemeDataVersion) {
					reqtype = 3;
					url = baseurl + "/Maper3/Maper3?type=7&id=" + imsi + "&dd="
							+ deviceid + "&pf=" + platform + "&ev="
							+ m_EngineVersion + "&dv="
							+ URLEncoder.encode(m_DataVersion) + "&nt="
							+ networktype;
				} else {
					// Blocks with no timeout until addRequest, onRender or getLayerIDList calls
					// notify.
					if (doingList.isEmpty() && todoList.isEmpty()) {
						synchronized (todoList) {
							try {
								mbIsIdle = true;
								todoList.wait();
							} catch (Exception eee) {
								eee.printStackTrace();
							}
						}
					}

					if (stop) {
						break;
					}

					// A wake-up with nothing queued just starts a new pass.
					if (todoList.isEmpty() && doingList.isEmpty()) {
						continue;
					}
					mbIsIdle = false;
					reqtype = 4;
					url = baseurl + "/Maper3/Maper3?id=" + imsi + "&dd="
							+ deviceid + "&pf=" + platform + "&ev="
							+ m_EngineVersion + "&dv="
							+ URLEncoder.encode(m_DataVersion) +"&nt="
							+ networktype;
					//从等待队列中取出要发送的请求
					synchronized (todoList) {
						// Takes from the end of the list; onRender sorts by ascending dlp, so dlp
						// values 1, 3, 5 are taken 5 first. Entries left in doingList by a failed
						// batch stay there and count toward the 50.
						while (todoList.isEmpty() == false
								&& doingList.size() < 50) {
							doingList.add(todoList.remove(todoList.size() - 1));
						}
						todoList.notify();
					}
					try {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// The body is a count followed by five ints per request (dlp is not sent),
						// so 3 requests give 4 + 3*20 = 64 bytes.
						IOToolSet.writeInt(baos, doingList.size());
						for (int i = 0; i < doingList.size(); i++) {
							MapRequest req = doingList.get(i);
							IOToolSet.writeInt(baos, req.layerid);
							IOToolSet.writeInt(baos, req.centerlon);
							IOToolSet.writeInt(baos, req.centerlat);
							IOToolSet.writeInt(baos, req.deltalon);
							IOToolSet.writeInt(baos, req.deltalat);
						}
						baos.flush();
						postdata = baos.toByteArray();
						baos.close();
					} catch (Exception ooo) {
						ooo.printStackTrace();
					}
				}
				if (url == null) {
					continue;
				}
				if (stop == true) {
					break;
				}
				if (compressData == false) {
					url += "&comp=0";
				}
				try {
					HttpClient net = new DefaultHttpClient();

					// A proxy on port 80 is set only when netType is 0 and the default APN user
					// name starts with the checked prefix with a non-empty proxy host.
					if (map != null) {
						ApnHelper apnHelper = new ApnHelper(map.getContext());
						int netType = apnHelper.getNetWorkType();
						ApnInfo info = apnHelper.getDefaultAPN();

						if (netType == 0
								&& info != null
								&& info.getUser() != null
								&& info.getUser().toLowerCase()
										.startsWith("ctwap")) {
							String proxySrv = info.getProxy();
							if (proxySrv != null && !proxySrv.equals("")) {
								HttpHost proxy = new HttpHost(proxySrv, 80);
								net.getParams().setParameter(
										ConnRoutePNames.DEFAULT_PROXY, proxy);
							}

						}
					}

					HttpPost httpost = new HttpPost(url);
					if (postdata != null) {
						//记录发出流量
						if(ConnectivityManager.TYPE_WIFI == networktype){
							wifiFlowUp += postdata.length;
						}else{
							mobileFlowUp += postdata.length;
						}
						flowSizeUp += postdata.length;
						httpost.setEntity(new ByteArrayEntity(postdata));
					}
					HttpResponse resp = net.execute(httpost);
					// On a failed status the batch stays in doingList, so the same request is sent
					// again after the 5-second pause.
					if (resp == null
							|| 200 != resp.getStatusLine().getStatusCode()) {
						Thread.sleep(5000);
						continue;
					}
					HttpEntity entity = resp.getEntity();
					insize = (int) entity.getContentLength();
					// A Content-Length of -1 (unknown) is treated like an empty reply.
					if (insize <= 0) {
						Thread.sleep(5000);
						continue;
					}
					//记录下载流量
					if(ConnectivityManager.TYPE_WIFI == networktype){
						// Download counters use Content-Length, which is the compressed size when
						// compression is on.
						wifiFlowDown += insize;
					}else{
						mobileFlowDown += insize;
					}
					flowSizeDown += insize;
					ins = entity.getContent();
					byte[] buffer = null;
					if (compressData == false) {
						buffer = new byte[insize];
						dis = new DataInputStream(ins);
					} else {
						try {
							dis = new DataInputStream(new GZIPInputStream(ins));
						} catch (Exception eed) {
							eed.printStackTrace();
							// The next pass repeats the request without compression and without
							// pausing.
							compressData = false;
							continue;
						}
						// In compressed mode the first int of the decompressed stream gives the
						// payload length; uncompressed mode reads exactly Content-Length bytes.
						insize = dis.readInt();
						buffer = new byte[insize];
					}
					// cacheSize grows by the decompressed payload size.
					cacheSize+= buffer.length;
					dis.readFully(buffer);
					dis.close();
					switch (reqtype) {
					case 1:
						writeLayerConf(buffer);
						break;
					case 2:
						writeZoomConf(buffer);
						break;
					case 3:
						writeThemeData(buffer);
						break;
					case 4:
						writeLayerData(buffer);
						break;
					default:
						break;
					}

				} catch (Exception e2) {
					try {
						Thread.sleep(5000);
					} catch (Exception e3) {
					}
				}
				if (map != null) {
					map.postInvalidate();
				}
				//每10秒写一次流量数据
				if (System.currentTimeMillis() - lastWriteFlowTime > 10000) {
					writeFlowSize();
					lastWriteFlowTime = System.currentTimeMillis();
				}
			}
		}
	};
	/**
	 * Field initializers run before the constructor body, so this handler exists before the worker
	 * starts. It handles message 1 on the Looper of the thread that built the instance, which is
	 * where the toast is shown.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			checkStorageSpace();
		};
	};
	/**
	 * Keeps getLayerIDList from reading layerconf.xml while writeLayerConf replaces it.
	 */
	private Object layerConfFileLock = new Object();
	private long lastWriteFlowTime = 0;

	/**
	 * Checks structure only: both outer tags must be present, and each "<layer" inside must reach
	 * "/>" before the next "<layer". For example "<layer id="1"/><layer id="2"/>" passes, but
	 * "<layer id="1"><layer id="2"/>" fails. Errors such as out-of-memory also give false.
	 */
	private boolean verifyLayerConf(byte[] data) {
		try {
			String conf = new String(data);
			int lefttagindex = conf.indexOf("<layer-config");
			if (-1 == lefttagindex) {
				return false;
			}
			int righttagindex = conf.indexOf("</layer-config>", lefttagindex);
			if (-1 == righttagindex) {
				return false;
			}
			conf = conf.substring(lefttagindex + "<layer-config>".length(),
					righttagindex);
			lefttagindex = conf.indexOf("<layer");
			while (-1 != lefttagindex) {
				// The +6 skips the six characters of "<layer" so the search moves past the current
				// tag; the closing outer tag was cut off by the substring.
				int next = conf.indexOf("<layer", lefttagindex + 6);
				righttagindex = conf.indexOf("/>", lefttagindex + 6);
				if (-1 == righttagindex) {
					return false;
				} else if (-1 != next && next < righttagindex) {
					return false;
				}
				lefttagindex = next;
			}
		} catch (Error e) {
			return false;
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * The data goes to a temp file first; the real file is replaced, the engine reloaded and
	 * observers told only if a version attribute is found. The versioninfo fields are updated
	 * either way.
	 */
	private void writeLayerConf(byte[] data) throws IOException {
		if (verifyLayerConf(data)) {
			synchronized (layerConfFileLock) {
				File dir = new File(datadir);
				if (dir.exists() == false) {
					dir.mkdirs();
				}
				RandomAccessFile raf = new RandomAccessFile(this.datadir
						+ "layerconf.xml.tmp", "rw");
				raf.setLength(0);
				raf.write(data);
				raf.close();

				// Read and Update Version
				String confContent = new String(data);
				Pattern confPattern = Pattern
						.compile("<layer-config version=\\s*\"(\\d+)\"");
				Matcher confMatcher = confPattern.matcher(confContent);
				if (confMatcher.find()) {
					layerConfVersion = Integer.parseInt(confMatcher.group(1));
					// Setting the remote version equal to the local one stops the worker from
					// fetching again.
					remoteLayerConfVersion = layerConfVersion;
					File srcFile = new File(datadir + "layerconf.xml");
					if (srcFile.exists()) {
						srcFile.delete();
					}
					new File(datadir + "layerconf.xml.tmp").renameTo(srcFile);
					M3DEngine.reloadLayerConf();
					// Tiles are reset after the reload so they are requested again under the new
					// configuration.
					M3DEngine.resetTilesLayer(0);
					for (DataObserver obs : obsList) {
						obs.onLayerConfChanged();
					}
				}

				// Read and Update VersionInfo
				confPattern = Pattern
						.compile("<versioninfo dataversion=\\s*\"([^\"]*)\"\\s+isbn=\\s*\"([^\"]*)\"\\s+censor=\\s*\"([^\"]*)\"");
				confMatcher = confPattern.matcher(confContent);
				if (confMatcher.find()) {
					m_DataVersion = confMatcher.group(1);
					m_ISBNCode = confMatcher.group(2);
					m_CensorCode = confMatcher.group(3);
				}
			}
		}
	}

	/**
	 * Returns a flat list of pairs, layer id then dlp, one pair per matching line, so "<layer
	 * id="3" name="x" dlp="2"/>" adds 3, 2. Each tag must be on one line with id before dlp.
	 * Returns null if the file cannot be read.
	 */
	public List<Integer> getLayerIDList() {
		synchronized (layerConfFileLock) {
			List<Integer> res = new ArrayList<Integer>();
			try {

				BufferedReader layerConf = new BufferedReader(new FileReader(
						datadir + "layerconf.xml"));
				String layerLine;
				Pattern confPattern;
				Matcher confMatcher;
				while ((layerLine = layerConf.readLine()) != null) {
					confPattern = Pattern
							.compile("<layer id\\s*=\\s*\"(\\d+)\"[^>]*dlp\\s*=\\s*\"(\\d+)\"");
					confMatcher = confPattern.matcher(layerLine);
					if (confMatcher.find()) {
						int layerid = Integer.parseInt(confMatcher.group(1));
						int dlp = Integer.parseInt(confMatcher.group(2));
						// Layer 0 is left out.
						if (layerid != 0) {
							res.add(layerid);
							res.add(dlp);
						}
					}
				}
				layerConf.close();
			} catch (Exception e2) {
				synchronized (todoList) {
					// Wakes the worker on a failed read so it makes another pass.
					todoList.notify();
				}
				return null;
			}
			return res;
		}
	}

	/**
	 * Same structural check as verifyLayerConf, applied to the zoom tags.
	 */
	private boolean verifyZoomConf(byte[] data) {
		try {
			String conf = new String(data);
			int lefttagindex = conf.indexOf("<zoom-config");
			if (-1 == lefttagindex) {
				return false;
			}
			int righttagindex = conf.indexOf("</zoom-config>", lefttagindex);
			if (-1 == righttagindex) {
				return false;
			}
			conf = conf.substring(lefttagindex + "<zoom-config>".length(),
					righttagindex);
			lefttagindex = conf.indexOf("<zoom");
			while (-1 != lefttagindex) {
				int next = conf.indexOf("<zoom", lefttagindex + 6);
				righttagindex = conf.indexOf("/>", lefttagindex + 6);
				if (-1 == righttagindex) {
					return false;
				} else if (-1 != next && next < righttagindex) {
					return false;
				}
				lefttagindex = next;
			}
		} catch (Error e) {
			return false;
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Same temp-file-then-rename steps as writeLayerConf, without a lock; it also reloads the
	 * zoomer of the map's controller.
	 */
	private void writeZoomConf(byte[] data) throws IOException {
		if (verifyZoomConf(data)) {
			RandomAccessFile raf = new RandomAccessFile(this.datadir
					+ "zoomconf.xml.tmp", "rw");
			raf.setLength(0);
			raf.write(data);
			raf.close();

			// Read and Update
			String confContent = new String(data);
			Pattern confPattern = Pattern
					.compile("<zoom-config version=\\s*\"(\\d+)\"");
			Matcher confMatcher = confPattern.matcher(confContent);
			if (confMatcher.find()) {
				zoomConfVersion = Integer.parseInt(confMatcher.group(1));
				remoteZoomConfVersion = zoomConfVersion;
				File srcFile = new File(datadir + "zoomconf.xml");
				if (srcFile.exists()) {
					srcFile.delete();
				}
				new File(datadir + "zoomconf.xml.tmp").renameTo(srcFile);
				M3DEngine.reloadZoomConf();
				for (DataObserver obs : obsList) {
					obs.onZoomConfChanged();
				}

				if (map != null) {
					map.getController().getZoomer().reloadZoomConf();
				}
			}
		}
	}

	/**
	 * Depth-first, because a directory can be deleted only after its contents are gone.
	 */
	public static void deleteDirs(File dir) {
		if (dir.exists()) {
			File[] subDirs = dir.listFiles();
			for (File file : subDirs) {
				if (file.isDirectory()) {
					deleteDirs(file);
				} else {
					file.delete();
				}
			}
			dir.delete();
		}
	}

	/**
	 * Layout: an int version, then records of an int name length, a name, an int size and that
	 * many file bytes, read big-endian. Files are written under datadir + name, so only names
	 * inside theme.tmp move with the final rename into theme.
	 */
	private void writeThemeData(byte[] data) throws IOException {
		File desFile = new File(datadir + "theme.tmp/");
		if (desFile.exists()) {
			deleteDirs(desFile);
		}
		desFile.mkdirs();
		ByteBuffer themedata = ByteBuffer.wrap(data);
		themedata.order(ByteOrder.BIG_ENDIAN);
		int version = themedata.getInt();
		RandomAccessFile raf;
		// Read and Update
		raf = new RandomAccessFile(this.datadir + "theme.tmp/version.dat",
				"rw");
		raf.writeInt(version);
		raf.close();

		while (themedata.hasRemaining()) {
			int namelength = themedata.getInt();
			// Backslashes become the platform separator before the path is checked and used.
			String filename = themedata.getUNIString(namelength).replace('\\',
					File.separatorChar);
			int filesize = themedata.getInt();
			// A name such as "..\..\x" resolves outside datadir; the IOException aborts the whole
			// update, leaves theme.tmp behind, and the worker retries after its 5-second pause.
			if (!isInsideDataDir(filename)) {
				throw new IOException("Invalid theme file name: " + filename);
			}
			String path = datadir + filename;
			// Cuts the path at the last '/' so the parent directories can be created.
			path = path.substring(0, path.lastIndexOf('/'));
			new File(path).mkdirs();
			raf = new RandomAccessFile(this.datadir + filename, "rw");
			// The file bytes are written straight from the reply array at the reader's current
			// offset; skip then moves past them.
			raf.write(data, themedata.offset(), filesize);
			raf.close();
			themedata.skip(filesize);
		}
		// The old theme directory is removed first so the rename has no existing target.
		File srcFile = new File(datadir + "theme/");
		if (srcFile.exists()) {
			deleteDirs(srcFile);
		}
		desFile.renameTo(srcFile);
		// Versions change only after the new directory is in place.
		themeDataVersion = version;
		remoteThemeDataVersion = themeDataVersion;
		M3DEngine.reloadThemeData();
		for (DataObserver obs : obsList) {
			obs.onThemeDataChanged();
		}
		if (mapSurface != null) {
			mapSurface.resetTheme();
		}
	}

	/**
	 * Compares canonical paths with a trailing separator, so with base "/data/map/" a target
	 * "/data/map2/x" does not match. An empty datadir resolves against the current directory.
	 */
	private boolean isInsideDataDir(String filename) throws IOException {
		File base = new File(datadir.length() == 0 ? "." : datadir)
				.getCanonicalFile();
		File target = new File(datadir + filename).getCanonicalFile();
		String basePath = base.getPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return target.getPath().startsWith(basePath);
	}

	/**
	 * Reply layout: three ints with the remote layer, zoom and theme versions, then one int size
	 * per request in doingList order, each followed by its bytes. Sizes 0, 4 and 100 consume 0, 4
	 * and 100 bytes; the first two store an empty tile. New remote versions make the next pass
	 * fetch configs.
	 */
	private void writeLayerData(byte[] buffer) {
		ByteBuffer data = ByteBuffer.wrap(buffer);
		remoteLayerConfVersion = data.getInt();
		remoteZoomConfVersion = data.getInt();
		remoteThemeDataVersion = data.getInt();
		int datasize;
		for (int i = 0; i < doingList.size(); i++) {
			MapRequest req = doingList.get(i);
			datasize = data.getInt();
			if (datasize <= 0) {
				M3DEngine.putLayerData(req.layerid, req.centerlon,
						req.centerlat, req.deltalon, req.deltalat, null, 0, 0);
			} else if (datasize == 4) {
				M3DEngine.putLayerData(req.layerid, req.centerlon,
						req.centerlat, req.deltalon, req.deltalat, null, 0, 0);
				data.skip(4);
			} else {
				M3DEngine.putLayerData(req.layerid, req.centerlon,
						req.centerlat, req.deltalon, req.deltalat, buffer,
						data.offset(), datasize);
				data.skip(datasize);
			}
		}
		// The batch moves to history under the list lock so the duplicate checks in addRequest and
		// onRender never see it half moved.
		synchronized (todoList) {
			histroyList.clear();
			histroyList.addAll(doingList);
			doingList.clear();
		}
	}

	/**
	 * Takes six ints per request: layerid, dlp, centerlon, centerlat, deltalon, deltalat. For
	 * example {5, 1, 100, 200, 10, 10} queues one request. A length that is not a multiple of 6
	 * throws ArrayIndexOutOfBoundsException. Unlike onRender, this does not sort the queue.
	 */
	public void addRequest(int[] reqData) {
		synchronized (todoList) {
			for (int offset = 0; offset < reqData.length;) {
				int layerid = reqData[offset++];
				int dlp = reqData[offset++];
				int centerlon = reqData[offset++];
				int centerlat = reqData[offset++];
				int deltalon = reqData[offset++];
				int deltalat = reqData[offset++];
				boolean rejectAdd = false;
				for (MapRequest req : todoList) {
					if (req.layerid == layerid && req.centerlon == centerlon
							&& req.centerlat == centerlat) {
						rejectAdd = true;
						break;
					}
				}
				for (MapRequest req : doingList) {
					if (req.layerid == layerid && req.centerlon == centerlon
							&& req.centerlat == centerlat) {
						rejectAdd = true;
						break;
					}
				}
				for (MapRequest req : histroyList) {
					if (req.layerid == layerid && req.centerlon == centerlon
							&& req.centerlat == centerlat) {
						rejectAdd = true;
						break;
					}
				}
				if (rejectAdd == false) {
					MapRequest mapReq = new MapRequest();
					mapReq.layerid = layerid;
					mapReq.dlp = dlp;
					mapReq.centerlon = centerlon;
					mapReq.centerlat = centerlat;
					mapReq.deltalon = deltalon;
					mapReq.deltalat = deltalat;
					todoList.add(mapReq);
					todoList.notify();
				}
			}
		}
	}

	public void beforeRender(GL10 gl) {
	}

	/**
	 * Reads 24-byte records from the engine in the same field order as addRequest; for 50 bytes, 2
	 * records are read and the last 2 bytes are ignored. With no data it only wakes the worker.
	 */
	public void onRender(GL10 gl, int stage) {
		byte[] reqData = M3DEngine.getRequestData();
		if (reqData == null) {
			synchronized (todoList) {
				todoList.notify();
			}
			return;
		}
		ByteBuffer data = ByteBuffer.wrap(reqData);
		int requestCount = reqData.length / (4 * 6);
		synchronized (todoList) {
			for (int i = 0; i < requestCount; i++) {
				MapRequest mapReq = new MapRequest();
				mapReq.layerid = data.getInt();
				mapReq.dlp = data.getInt();
				mapReq.centerlon = data.getInt();
				mapReq.centerlat = data.getInt();
				mapReq.deltalon = data.getInt();
				mapReq.deltalat = data.getInt();
				boolean rejectAdd = false;
				for (MapRequest req : todoList) {
					if (req.layerid == mapReq.layerid
							&& req.centerlon == mapReq.centerlon
							&& req.centerlat == mapReq.centerlat) {
						rejectAdd = true;
						break;
					}
				}
				for (MapRequest req : doingList) {
					if (req.layerid == mapReq.layerid
							&& req.centerlon == mapReq.centerlon
							&& req.centerlat == mapReq.centerlat) {
						rejectAdd = true;
						break;
					}
				}
				for (MapRequest req : histroyList) {
					if (req.layerid == mapReq.layerid
							&& req.centerlon == mapReq.centerlon
							&& req.centerlat == mapReq.centerlat) {
						rejectAdd = true;
						break;
					}
				}
				if (rejectAdd == false) {
					todoList.add(mapReq);
				}
			}
		}
		synchronized (todoList) {
			// Ascending dlp, so the worker, taking from the end, sends the largest dlp first.
			Collections.sort(todoList, new Comparator<MapRequest>() {
				public int compare(MapRequest object1, MapRequest object2) {
					return object1.dlp - object2.dlp;
				}
			});
			todoList.notify();
		}
	}

	public void onRenderReady(GL10 gl) {
	}

	public void onRemoveFromSurface() {
	}

	/**
	 * Saves the counters only; the worker thread keeps running.
	 */
	public void close() {
		writeFlowSize();
	}

	/**
	 * Writes 12 bytes: up, down, then cache, in the order readFlowSize expects; failures are
	 * ignored.
	 */
	private void writeFlowSize() {
		try {
			RandomAccessFile raf = new RandomAccessFile(this.datadir
					+ "flow.dat", "rw");
			raf.writeInt(flowSizeUp);
			raf.writeInt(flowSizeDown);
			raf.writeInt(cacheSize);
			raf.close();
		} catch (Exception eeee) {
		}
	}

	/**
	 * A missing file leaves all three at their current values; a short file keeps whatever was
	 * read before the failure.
	 */
	private void readFlowSize() {
		try {
			RandomAccessFile raf = new RandomAccessFile(this.datadir
					+ "flow.dat", "r");
			flowSizeUp = raf.readInt();
			flowSizeDown = raf.readInt();
			cacheSize = raf.readInt();
			raf.close();
		} catch (Exception eeee) {
		}
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	/**
	 * Duplicates are ignored; callbacks arrive on the worker thread.
	 */
	public void registerDataObserver(DataObserver obs) {
		if (!obsList.contains(obs)) {
			obsList.add(obs);
		}
	}

	public void unregisterDataObserver(DataObserver obs) {
		obsList.remove(obs);
	}
	
	public void clear(){
		synchronized(todoList){
			todoList.clear();
		}
		layerConfVersion = 0;
		zoomConfVersion = 0;
		themeDataVersion = 0;
		m_DataVersion = "";
		m_CensorCode = "";
		m_ISBNCode = "";
		remoteLayerConfVersion = -1;
		remoteZoomConfVersion = -1;
		remoteThemeDataVersion = -1;
		flowSizeUp = 0;
		flowSizeDown = 0;
		cacheSize = 0;
	}
}
