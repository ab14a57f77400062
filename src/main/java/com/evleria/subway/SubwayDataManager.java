/*
 * Fetches and stores subway data under a subway folder of the app base path: a city list,
 * subway.xml, and one binary file per city, named <cityCode>.sub. checkUpdate asks the server on a
 * background thread and, when the reply calls for it, rewrites subway.xml and reparses it into the
 * in-memory city list. downloadCity compares the first int of a local .sub file with the server
 * checksum and either reports completion or starts or resumes a download into <cityCode>.temp.
 * Results go to the UI handler as SubwayFileUtil codes. Most state is static and the constructor
 * overwrites it, so the static methods use the values set by the latest instance, and
 * handleMessage retries with the cityCode and checksum stored by the last downloadCity call.
 */
package com.evleria.subway;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Xml;

import com.evleria.NaviManager;
import com.evleria.tools.HttpHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import unnamed.DownloadManager;
import unnamed.EndianByteBuffer;

public class SubwayDataManager {
	/* 存储目录 */
	private static String dataDir;

	/* 服务器的基础URL */
	private static String baseUrl;

	/* 文件下载 */
	private static DownloadManager downloader;

	/* 线程 */
	private Thread thread;

	/* 城市代码 */
	private static int cityCode;

	/* 需要下载的城市数据校验值 */
	private static int checksum;

	/* 提示信息 */
	private static String statusMessage;

	/* 数据版本 */
	private String version;

	/**
	 * Static UI handler that receives every status message; each new instance replaces it.
	 */
	private static Handler handler;

	private Context context;

	/* 内存中的城市列表信息 */
	private List<CityInfo> cities;

	/**
	 * Set by loadFromFile; while it is false, checkUpdate sends version 0 to the server.
	 */
	private boolean loaded;

	/**
	 * Each call overwrites the static baseUrl, handler, downloader and dataDir, so every instance
	 * shares the latest values.
	 */
	public SubwayDataManager(Context context, Handler uiHandler, String url) {
		baseUrl = url;
		this.context = context;
		handler = uiHandler;
		downloader = new DownloadManager(context, uiHandler, 8);

		dataDir = NaviManager.getInstance().getBasePath() + "/subway/";
	}

	/**
	 * 判断数据文件是否已经下载 城市index.sub
	 *
	 * @return 数据是否就绪
	 */
	public static boolean isDownloaded(int cityCode) {
		// Only checks that the .sub file exists, not its contents; a caught exception gives false.
		try {
			File file = new File(dataDir + cityCode + ".sub");
			if (file != null && file.exists()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 下载某个城市，checksum为服务器端的校验值
	 *
	 * @param checksum 校验码 如果文件存在,需与本地文件的校验码比较,
	 *                 如果不相等则下载;相等，则发送下载完成的消息
	 */
	public static void downloadCity(int cityCode, int checksum) {
		// Kept in static fields so that handleMessage can restart the same download after an
		// error.
		SubwayDataManager.cityCode = cityCode;
		SubwayDataManager.checksum = checksum;
		try {
			File file = new File(dataDir + cityCode + ".sub");
			if (file == null)
				return;
			int fileCode = 0;
			if (file.exists()) {
				// The file's first int serves as its checksum; with no file, fileCode stays 0.
				fileCode = BinaryIo.readInt(new FileInputStream(file));
			}

			if (fileCode == checksum) {
				// 校验码相等，直接发送下载成功的消息
				handler.sendEmptyMessage(SubwayFileUtil.MSG_FILE_COMPLETE);
			} else {
				if (file.exists()) {
				}
				file = new File(dataDir);
				// After prepare, file is pointed at the partial .temp file, so that its length can
				// serve as the resume offset below.
				downloader.prepare(file.getAbsoluteFile(), cityCode + ".temp");
				file = new File(dataDir + cityCode + ".temp");
				// Needs more than 5 MB free (5242880 bytes); otherwise it posts MSG_DOWNLOAD_ERROR
				// with arg1 MSG_NO_SPACE_DOWNLOAD and starts nothing.
				if (!hasFreeSpace(dataDir, 5L * 1024 * 1024)) {
					handler.sendMessage(handler.obtainMessage(SubwayFileUtil.MSG_DOWNLOAD_ERROR,
							SubwayFileUtil.MSG_NO_SPACE_DOWNLOAD, 0));
					return;
				}
				// A leftover .temp file resumes from its current length; otherwise the request
				// starts at offset 0.
				if (SubwayFileUtil.partFileExists(dataDir, cityCode + "", ".temp")) {
					downloader.resumeDownload(buildDataUrl(cityCode, file.length(), checksum + ""));
				} else {
					downloader.startDownload(buildDataUrl(cityCode, 0, checksum + ""));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 构造城市数据的下载地址，offset大于10时从offset前10个字节处开始
	 */
	public static String buildDataUrl(int cityCode, long offset, String checksum) {
		// Offsets above 10 are moved back 10 bytes, so a 1000-byte partial file asks for offset
		// 990; offsets 0 to 10 are sent unchanged.
		if (offset > 10) {
			offset -= 10;
		}
		return baseUrl + "SubwayData?version=" + checksum + "&citycode=" + cityCode + "&offset=" + offset
				+ "&download=true";
	}

	/**
	 * 关闭下载
	 */
	public void cancel() {
		if (thread != null) {
			thread = null;
		}
	}

	/**
	 * 检查更新
	 *
	 * @param force 是否强制检查
	 */
	public void checkUpdate(final boolean force) {
		boolean loaded = this.loaded;
		// Before a successful load the server is asked with version=0; after one, version holds
		// the value parseCities read from the map element.
		if (!this.loaded) {
			this.version = "0";
		}
		final String url = baseUrl + "SubwayXml?version=" + version;
		thread = new Thread() {
			public void run() {
				try {
					new HttpHelper();
					String response = HttpHelper.getString(url);
					if (response.contains("error")) // [errid=xx]
					{
						if (SubwayDataManager.this.version.equals("0") && !force) {
							handler.sendEmptyMessage(SubwayFileUtil.MSG_NO_UPDATE);
						} else {
							handler.sendEmptyMessage(SubwayFileUtil.MSG_UPDATE_AVAILABLE);
						}
					} else {
						// The reply is split on commas, and the part after '=' in the second field
						// is taken as errid: "a=1,errid=2" gives 2. A missing field or a
						// non-number throws, the catch below swallows it, and no message is sent.
						int errid = Integer.parseInt(response.split(",")[1].split("=")[1]);
						// Only errid 2 downloads the list; any other value just posts
						// MSG_UPDATE_AVAILABLE.
						if (errid == 2) // [errid=2]
						{
							// 文件下载
							if (!hasFreeSpace(dataDir, 5L * 1024 * 1024)) {
								handler.sendMessage(handler.obtainMessage(SubwayFileUtil.MSG_DOWNLOAD_ERROR,
										SubwayFileUtil.MSG_NO_SPACE_UPDATE, 0));
								return;
							}
							InputStream is = HttpHelper.openStream(url + "&download=true");
							BufferedInputStream bis = new BufferedInputStream(is, 8192);
							byte[] data = new byte[8192];
							// The reply is read into data at position count. Each read asks for at
							// most total - count bytes, so count reaches total exactly when the
							// buffer is full, and the buffer then grows by 4096: 8192 becomes
							// 12288.
							int total = 8192, count = 0;
							int read = bis.read(data, 0, total);
							while (read != -1) {
								count += read;
								if (count >= total) {
									// 缓冲区已满，扩大缓冲区
									total += 4 * 1024;
									byte[] temp = new byte[total];
									// The filled bytes, 0 to count, are written into the larger
									// array before it replaces data.
									EndianByteBuffer.wrap(temp).writeBytes(data, 0, count);
									data = temp;
								}
								read = bis.read(data, count, total - count);
							}
							if (data != null) {
								byte[] result;
								// The result is trimmed to count bytes, so unused buffer space is
								// not written to disk.
								if (count < data.length) {
									result = new byte[count];
									EndianByteBuffer.wrap(result).writeBytes(data, 0, count);
								} else {
									result = data;
								}
								// The reply is written to subway.xml.tmp first; the old subway.xml
								// is deleted only after that, and then the temporary file is
								// renamed over it.
								File file = new File(dataDir + "subway.xml.tmp");
								file.delete();
								FileOutputStream fos = new FileOutputStream(file);
								fos.write(result);
								file = new File(dataDir + "subway.xml");
								if (file != null && file.exists()) {
									file.delete();
								}
								SubwayFileUtil.renameFile(new File(dataDir + "subway.xml.tmp"),
										new File(dataDir + "subway.xml"));
								// Reparsing here updates cities and version before
								// MSG_UPDATE_AVAILABLE reaches the UI.
								loadFromFile();
								handler.sendEmptyMessage(SubwayFileUtil.MSG_UPDATE_AVAILABLE);
							}
						} else {
							handler.sendEmptyMessage(SubwayFileUtil.MSG_UPDATE_AVAILABLE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * 判断剩余空间是否够用
	 */
	public static boolean hasFreeSpace(String path, long threshold) {
		StatFs stat = new StatFs(path);
		// The block count is cast to long before the multiply, so the product can't overflow int;
		// the check is strictly greater than the threshold.
		long availableSpace = stat.getAvailableBlocks() * (long) stat.getBlockSize();
		return availableSpace > threshold;
	}

	/**
	 * 准备存储路径
	 */
	public boolean prepareStorage() {
		// Returns false when the folder had to be made (mkdir creates only the last level) or when
		// subway.xml is missing; otherwise true, even after a caught exception.
		try {
			File dir = new File(dataDir);
			if (dir != null && !dir.isDirectory()) {
				dir.mkdir();
				return false;
			}
			File file = new File(dataDir + "subway.xml");
			if (file != null && !file.exists()) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 读算文件存入内存
	 */
	public boolean loadFromFile() {
		loaded = false;
		try {
			// 准备目录
			File dir = new File(dataDir);
			if (dir != null && !dir.isDirectory()) {
				dir.mkdir();
				return false;
			}
			File file = new File(dataDir + "subway.xml");
			if (file != null && !file.exists()) {
				return false;
			}

			InputStream is = new FileInputStream(file);
			if (is == null) {
				return false;
			}
			// parseCities returns null on any parse error, and this method then returns false.
			cities = parseCities(is);
			if (cities == null) {
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			loaded = false;
		}
		loaded = true;
		return true;
	}

	/**
	 * 解析数据文件
	 */
	public List<CityInfo> parseCities(InputStream is) {
		// Values read from child elements sit in locals that are not reset between cities, so a
		// city that lacks a cityname element takes the previous city's name. A city is added only
		// when its closing tag is seen, and the list exists only after a map start tag.
		List<CityInfo> cities = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(is, "utf-8");
			int eventType = parser.getEventType();

			String nodeName = "";
			String cityName = "";
			int cityCode = 0;
			int cityVersion = 0;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null for text events, but nodeName is only used in the START_TAG and
				// END_TAG branches.
				nodeName = parser.getName();
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if (nodeName.equalsIgnoreCase("errid")) {
							parser.nextText();
						} else if (nodeName.equalsIgnoreCase("map")) {
							// Reads the map element's attribute at index cityVersion into
							// this.version. The index is still 0, the first attribute, unless a
							// version element came earlier.
							version = parser.getAttributeValue(cityVersion);
							cities = new ArrayList<CityInfo>();
						} else if (nodeName.equalsIgnoreCase("city")) {

						} else if (nodeName.equalsIgnoreCase("cityname")) {
							cityName = parser.nextText();
						} else if (nodeName.equalsIgnoreCase("citycode")) {
							String val = parser.nextText();
							if (val != null && !val.equals(""))
								cityCode = Integer.parseInt(val);
						} else if (nodeName.equalsIgnoreCase("version")) {
							String val = parser.nextText();
							if (val != null && !val.equals(""))
								cityVersion = Integer.parseInt(val);
						}
						break;
					case XmlPullParser.END_TAG:
						// Unlike the start-tag checks, this match is case-sensitive.
						if (nodeName.equals("city")) {
							CityInfo info = new CityInfo();
							info.cityCode = cityCode;
							info.cityName = cityName;
							info.version = cityVersion;
							cities.add(info);
						}
						break;
				}
				eventType = parser.next();
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			cities = null;
		}
		return cities;
	}

	/**
	 * 返回所有城市 如果没有数据，则从文件中读取
	 */
	public List<CityInfo> getCities() {
		// Loads lazily and may still return null if the file is missing or fails to parse.
		if (cities == null) {
			loadFromFile();
		}
		return cities;
	}

	/**
	 * 处理由下载线程发过来的消息
	 */
	public static boolean handleMessage(Message msg, Activity activity) {
		// Turns the downloader's status codes into a statusMessage and follow-up actions. The
		// error codes 782, 783 and 784 call downloadCity again with the stored cityCode and
		// checksum. It returns false in every case.
		if (msg != null) {
			switch (msg.what) {
				case 778:
					statusMessage = "链接错误";
					handler.sendEmptyMessage(SubwayFileUtil.MSG_NETWORK_ERROR);
					break;
				case 779: {
					// 下载完成，保存文件
					boolean exists = isDownloaded(cityCode);
					File file = new File(dataDir + cityCode + ".sub");
					downloader.saveTo(file);
					if (!exists)
						handler.sendEmptyMessage(SubwayFileUtil.MSG_FILE_REMOVE_FAILED);
					break;
				}
				case 780:
					statusMessage = "网络中断，下载暂停";
					handler.sendEmptyMessage(SubwayFileUtil.MSG_NETWORK_ERROR);
					break;
				case 781:
					statusMessage = "下载文件暂停";
					break;
				case 782:
					statusMessage = "文件检查出现位置错误";
					// 删除损坏文件
					SubwayFileUtil.deleteFile(dataDir, cityCode + ".sub");
					// 并重新下载
					downloadCity(cityCode, checksum);
					break;
				case 783:
					statusMessage = "重新下载文件出错";
					// 二次下载出错，需要重启下载
					downloadCity(cityCode, checksum);
					break;
				case 784:
					statusMessage = "下载文件出错，请重新下载";
					downloadCity(cityCode, checksum);
					break;
				case 785: {
					statusMessage = "重新下载文件成功!";
					boolean isExist = isDownloaded(cityCode);
					File file = new File(dataDir + cityCode + ".sub");
					downloader.saveTo(file);
					if (!isExist)
						handler.sendEmptyMessage(SubwayFileUtil.MSG_FILE_REMOVE_FAILED);
					break;
				}
				case 786:
					statusMessage = "开始下载文件";
					break;
				case 788:
					statusMessage = "开始重新下载";
					// 二次下载开始
					break;
				default:
					break;
			}
		}
		return false;
	}

	/**
	 * 释放资源
	 */
	public void release() {
		// The downloader is static, so this pause and stop affect every instance.
		if (downloader != null) {
			downloader.pause();
			downloader.stop();
		}
	}
}
