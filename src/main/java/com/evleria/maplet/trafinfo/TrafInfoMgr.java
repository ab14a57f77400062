/*
 * Runs a background worker that loads a city's road-network data into TrafInfoServer and then
 * polls a traffic service for the map centre, feeding the results to TrafInfoServer and redrawing
 * the map. open() creates a Handler on the calling thread, and that Handler turns numbered codes
 * into toasts. Codes 8 and 9 on the same Handler run init() and clean(), so the worker is started
 * and stopped on that thread after a 1.5 second delay. The worker posts progress and failure codes
 * back to the Handler. The sendMess flag, shared by both threads, keeps the same failure from
 * being shown on every cycle.
 */
package com.evleria.maplet.trafinfo;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.mapex.MapEngine;
import com.evleria.maplet.tools.ByteBuffer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

/**
 * 交通信息管理器
 * - 控制打开/停止交通信息
 * - 控制交通信息刷新
 */
public class TrafInfoMgr {

	private static final String TAG = "com.evleria.TrafInfoMgr";
	public final static int BUFFER_SIZE = 1024;
	/**
	 * Static, so it is shared by every instance; init() and clean() reset it, and the worker sets
	 * it only after a live traffic update has been applied.
	 */
	public static boolean inited = false;
	/**
	 * Empty until checkPath() finds mounted storage; the storage branch of the worker builds every
	 * file path from it.
	 */
	private static String DATA_PATH = "";
	private static String serverAddr = "http://traffic.example/EvleRiaTIS/EvleRiaTIS?";
	private static String TISDataDownloadAddr = "http://traffic.example/TraficInfo/DownLoad?";
	private String TISVersion = "2.3.3.22.26.2";
	/**
	 * Set by setServerAddr; it is sent as the comp query parameter, and when it is nonzero the
	 * response is read through a GZIPInputStream.
	 */
	private static int isComp = 0;
	MapEngine m_Map = null;
	Thread updateThread = null;
	UpdateThread updateRutine = null;
	/**
	 * City code at the map centre, recomputed by the worker every 5 seconds; fromCityCode holds
	 * the city last handled, so a difference between the two means the map moved to another city.
	 */
	int curCityCode = 0;
	int fromCityCode = 0;
	String dataDownLoader = null;
	String curCityName = null;
	/**
	 * Last zoom index seen, so code 7 is posted only when the zoom changes, not on every tick.
	 */
	int curZoomIndex = 0;
	/**
	 * Cleared by the code 6 handler to cut the worker's wait short; the worker sets it back to
	 * true after each wait.
	 */
	boolean waitForLoop = true;
	MapCoordinate clonlat = null;

	/**
	 * Gates toasts: failure paths set it false after posting code 5 once, and success, a city
	 * change, init() and clean() set it back to true.
	 */
	boolean sendMess = true;
	public TrafInfoMgr(MapEngine map) {
		m_Map = map;
	}

	/**
	 * Runs on the Handler thread through code 8. Stops any previous worker by clearing its flag
	 * and interrupting it, then seeds both city codes from the map centre so the first wait does
	 * not see a city change.
	 */
	private void init() {
		inited = false;
		sendMess = true;
		if (updateRutine != null) {
			updateRutine.m_bIsRunning = false;
			try {
				updateThread.interrupt();
			} catch (Exception e) {
			}
		}

		MapCoordinate pLonLat = new MapCoordinate();
		m_Map.getControler().getCenter(pLonLat);
		curCityCode = IsCityName.getCityCode(pLonLat.x, pLonLat.y);
		fromCityCode = curCityCode;

		updateRutine = new UpdateThread();
		updateThread = new Thread(updateRutine);
		updateThread.start();
	}

	/**
	 * Runs through code 9. Code 2 is posted only when a worker existed; TrafInfoServer is cleared
	 * in every case.
	 */
	private void clean() {
		inited = false;
		sendMess = true;
		if (updateRutine != null) {
			try {
				updateRutine.m_bIsRunning = false;
				updateThread.interrupt();
				updateRutine = null;
				updateThread = null;
			} catch (Exception e) {
			}
			if (m_Handler != null) {
				m_Handler.sendEmptyMessage(2);
			}
		}
		TrafInfoServer.clean();
	}

	/**
	 * Null until open() runs; the worker posts to it, which works because the worker is only
	 * started through code 8 on this Handler.
	 */
	Handler m_Handler = null;

	/**
	 * The no-argument Handler binds to the calling thread's Looper, so open() must be called from
	 * a thread that has one, normally the UI thread. Any pending 8 or 9 is removed before init is
	 * queued, so the later of open() and close() wins.
	 */
	public void open() {
		m_Handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Toast
							.makeText(m_Map.getContext(), "开始接收交通信息",
									Toast.LENGTH_LONG).show();
					break;
				case 2:
					Toast
							.makeText(m_Map.getContext(), "交通信息已关闭",
									Toast.LENGTH_LONG).show();
					break;
				case 3:// 3 数据已更新
					Toast.makeText(m_Map.getContext(),
							(String) msg.obj + "交通数据已更新 ", Toast.LENGTH_LONG).show();
					break;
				case 4:// 4 城市没数据
					Toast.makeText(m_Map.getContext(), "暂无交通信息，数据更新已暂停", Toast.LENGTH_LONG)
							.show();
					break;
				case 5:// 5 接收失败
					Toast
							.makeText(m_Map.getContext(), "路况信息接收失败!",
									Toast.LENGTH_LONG).show();
					break;
				case 6:
					Toast
							.makeText(m_Map.getContext(),
									"当前区域：" + (String) msg.obj,
									Toast.LENGTH_LONG).show();
					// Besides the toast, this clears waitForLoop so the worker's wait ends at its
					// next 5-second check.
					waitForLoop = false;
					break;
				case 7:
					Toast
							.makeText(m_Map.getContext(),
									"该地图级别不支持交通信息显示", Toast.LENGTH_LONG)
							.show();
					break;
				case 8:
					init();
					break;
				case 9:
					clean();
					break;
				case 10:
					Toast.makeText(m_Map.getContext(), "开始下载城市路网数据 ",
							Toast.LENGTH_LONG).show();
					break;
				case 11:
					Toast.makeText(m_Map.getContext(), "该城市暂不支持路况显示!",
							Toast.LENGTH_LONG).show();
					break;
				case 12:
					Toast.makeText(m_Map.getContext(), "路况地图初始化失败,未发现存储卡",
							Toast.LENGTH_LONG).show();

					break;
				case 13:
					Toast.makeText(m_Map.getContext(), "路况地图初始化失败,存储卡容量不足",
							Toast.LENGTH_LONG).show();
					break;
				}
			}

		};

		if (m_Handler != null) {
			m_Handler.removeMessages(8);
			m_Handler.removeMessages(9);
			m_Handler.sendEmptyMessageDelayed(8, 1500);
		}

	}

	/**
	 * Cancels a pending start, so calling open() and then close() within 1.5 seconds never starts
	 * a worker.
	 */
	public void close() {
		if (m_Handler != null) {
			m_Handler.removeMessages(8);
			m_Handler.removeMessages(9);
			m_Handler.sendEmptyMessageDelayed(9, 1500);
		}
	}

	/**
	 * Each pass loads the city's road-network data, fetches live traffic, then waits. The wait is
	 * up to 5 minutes after a success and about 10 seconds otherwise, and it ends early if the
	 * city changes.
	 */
	class UpdateThread implements Runnable {
		/**
		 * Cleared from the Handler thread by init() or clean(). It is tested between passes and
		 * between meshes.
		 */
		boolean m_bIsRunning;
		boolean isDownload;
		String sDcString = null;
		public void run() {
			m_bIsRunning = true;
			boolean isNeedTrafUpdate = true;
			isDownload = true;
			while (m_bIsRunning) {
				isNeedTrafUpdate = false;
				// checkPath() false means no mounted storage, so the network data is downloaded
				// into memory instead of a file. When it returns true, checkPath() also sets
				// DATA_PATH.
				if (TrafInfoMgr.this.checkPath() == false) {
					int nCode = curCityCode;
					int mapdataver = 1;// 将地图数据版本号设置为1
					int verStr = 0;							
					// Returns {flag, download URL, size}, or null after an IOException; a non-200
					// reply gives an array of three nulls.
					String[] con = getURLStr(nCode, mapdataver, verStr);
					
					if (con != null && (con[0] != null || con[0] != null)) {
						// Loads only when the flag is not "1" and the size is not "0"; otherwise
						// code 11 is posted.
						if((Integer.parseInt(con[0]) != 1) && (Integer.parseInt(con[2]) != 0)){
						TrafInfoServer.clean();
						HttpURLConnection conn = null;
						InputStream in = null;
						DataInputStream dis = null;
						int insize;
						int datalength = 0;
						ByteBuffer databuffer = null;
						try {
							//进度消息
							m_Handler.sendEmptyMessage(10);
							java.net.URL url = new java.net.URL(con[1]);
							conn = getConnection(url);
							// 获得有效数据
							int respCode = conn.getResponseCode();
							// The expected length comes from the descriptor, not from the HTTP
							// Content-Length.
							datalength = Integer.parseInt(con[2]);
							if (datalength > 0
									&& HttpURLConnection.HTTP_OK == respCode) {
								in = conn.getInputStream();
								// 获取数据
								byte[] isByte = getBytes(in);
								if (isByte != null) { // 数据获取是否失败
									databuffer = ByteBuffer.wrap(isByte);
								}
							}
						} catch (IOException e) {
							if (sendMess) {
								sendMess = false;
								m_Handler.removeMessages(5);
								Log.e(TAG,
										"<1> Catch IOException and receive trafinfo failure");
									m_Handler.sendEmptyMessageDelayed(5, 1000);
							}
						} finally {
							if (conn != null) {
								conn.disconnect();
								conn = null;
							}
							if (in != null) {
								try {
									in.close();
									in = null;
								} catch (IOException ioe) {
								}
							}

						}

						if (databuffer != null) {
							// 得到头数据信息
							try {
								// The last 8 bytes hold two ints that must both be positive for
								// the data to be loaded; for a 1000-byte body, skip(992) reaches
								// bytes 992 to 999.
								databuffer.skip(datalength - 8);
								int pos1 = databuffer.getInt();
								int pos2 = databuffer.getInt();
								if (pos1 > 0 && pos2 > 0) {
									isDownload = true;
									TrafInfoServer.loadData(databuffer.array(),
											datalength);
								} else {
									isDownload = false;
								}
							} catch (Exception e) {

							}
						}

						try {
							// 开始获取数据
							if (sendMess) {
								m_Handler.sendEmptyMessage(1);
							}
							MapCoordinate pLonLat = new MapCoordinate();
							m_Map.getControler().getCenter(pLonLat);
							// The live query carries the map centre as lon and lat plus the comp
							// flag, so traffic follows wherever the map is currently centred.
							java.net.URL url = new java.net.URL(serverAddr + "lon="
									+ pLonLat.x + "&lat=" + pLonLat.y
									+ "&comp=" + isComp);
							conn = getConnection(url);
							insize = conn.getContentLength();
							int respCode = conn.getResponseCode();
							if (insize > 0 && HttpURLConnection.HTTP_OK == respCode) {
								in = conn.getInputStream();
								if (isComp != 0) {
									GZIPInputStream zipin = new GZIPInputStream(
											in);
									dis = new DataInputStream(zipin);
								} else {
									dis = new DataInputStream(in);
								}

								// Stream layout: a version int, then two groups, each made of a
								// mesh count and, per mesh, an id int, a link count int and that
								// many shorts. readShort sign-extends, so link ids of 0x8000 and
								// above arrive negative.
								int version = dis.readInt();
								Log.e("version", "version==" + version);
								int meshcnt = dis.readInt();

								for (int m = 0; m < meshcnt && m_bIsRunning; ++m) {
									int meshid = dis.readInt();
									int linkcnt = dis.readInt();
									for (int k = 0; k < linkcnt; ++k) {
										// Links in the first group are stored with 122, and links
										// in the second group with 115.
										int linkid = dis.readShort();
										TrafInfoServer.putdata(meshid, linkid,
												-1, 122);
									}
								}

								meshcnt = dis.readInt();
								for (int m = 0; m < meshcnt && m_bIsRunning; ++m) {
									int meshid = dis.readInt();
									int linkcnt = dis.readInt();
									for (int k = 0; k < linkcnt; ++k) {
										int linkid = dis.readShort();
										TrafInfoServer.putdata(meshid, linkid,
												-1, 115);
									}
								}

								// If a stop arrived mid-stream, the partial data is not applied.
								// On success isNeedTrafUpdate gives the full 5-minute wait.
								if (m_bIsRunning) {
									TrafInfoServer.updateTrafInfo();
									if (m_Map != null) {
										m_Map.MapRedraw();
									}
									inited = true;
									m_Handler
											.sendMessage(m_Handler
													.obtainMessage(
															3,
															IsCityName
																	.getCityName(
																			pLonLat.x,
																			pLonLat.y)));
									isNeedTrafUpdate = true;
									sendMess = true;
								}
							} else {
								// 向消息队列发请求
								// 城市没数据
								m_Handler.sendMessage(m_Handler.obtainMessage(
										4, curCityName));
							}
						} catch (IOException e) {
							if (sendMess){
								sendMess = false;
								// Removing a pending code 5 before re-posting it with a 1 second
								// delay collapses failures that arrive close together into one
								// toast.
								m_Handler.removeMessages(5);	
								Log.e(TAG,
										"<2> Catch IOException and receive trafinfo failure");
								m_Handler.sendEmptyMessageDelayed(5, 1000);
							}
						} catch (Exception e) {
							if (sendMess){
								sendMess = false;
								m_Handler.removeMessages(5);
								Log.e(TAG, "<3> Catch Exception and receive trafinfo failure");
								m_Handler.sendEmptyMessageDelayed(5, 1000);
							}
						} finally {
							if (conn != null) {
								conn.disconnect();
								conn = null;
							}
							if (in != null) {
								try {
									in.close();
									in = null;
								} catch (IOException ioe) {
								}
							}
							if (dis != null) {
								try {
									dis.close();
									dis = null;
								} catch (IOException ioe) {
								}
							}

						}
					} else {
						m_Handler.sendEmptyMessage(11);
					}
				}
				} else {

					// StatFs is used only in the download branch, to compare free space with the
					// file size.
					File file = Environment.getExternalStorageDirectory();
					StatFs statFs = new StatFs(file.getPath());
					
					Log.e("step", "step++ 11111");
					if (DataInfo.getInfo(DATA_PATH, curCityCode) != null) {// 判断这个文件是否存在

						// dir[1] is the version in the file name: city 21 with version 3 reads
						// DATA_PATH/21_3.dat.
						int[] dir = DataInfo.getInfo(DATA_PATH, curCityCode);
						int fversion = dir[0];
						int ver = dir[1];
						int dataSize = 0;


						Log.e("step", "step++ 2222");
						
						// The size from the service is used only to check the local file; a failed
						// lookup leaves dataSize at 0, and then the file is not loaded.
						String[] con = getURLStr(curCityCode, 1, 0);
						if (con != null) {
							if(con[2] != null){
							dataSize = Integer.parseInt(con[2]);				
					} 
					}
						TrafInfoServer.clean();
						HttpURLConnection conn = null;
						InputStream in = null;
						DataInputStream dis = null;
						int insize = 0;
						int datalength = 0;
						ByteBuffer databuffer = null;
						FileInputStream fis = null;
						// 得到头数据信息
						try {
							fis = new FileInputStream(DATA_PATH + "/"
									+ curCityCode + "_" + ver + ".dat");
							Log.e("url", "datapath==" + DATA_PATH + "/"
									+ curCityCode + "_" + ver + ".dat");
							// available() is taken as the file length, and the loop reads until a
							// single read returns the whole remaining count.
							datalength = (int) fis.available();
							byte[] databyte = new byte[datalength];
							int readsize = 0;
							int readedsize = 0;
							while (datalength != 0 && readsize >= 0) {
								readsize = fis.read(databyte, readedsize,
										datalength);
								if (readsize == datalength) {
									break;
								} else {
									readedsize = readedsize + readsize;
									datalength = datalength - readsize;
								}
							}

							databuffer = ByteBuffer.wrap(databyte);
							databuffer.skip(datalength - 8);
							int pos1 = databuffer.getInt();
							int pos2 = databuffer.getInt();
							if (dataSize != 0) {
								// The file is loaded only if the trailer is valid and its length
								// equals the size from the service; otherwise it is deleted, so a
								// fresh copy can be fetched.
								if (pos1 > 0 && pos2 > 0
										&& dataSize == datalength) {
									isDownload = true;
									TrafInfoServer.loadData(
											databuffer.array(), datalength);
									Log.e("step", "loadData");
								} else {
									File delFile = new File(DATA_PATH + "/"
											+ curCityCode + "_" + ver + ".dat");
									delFile.delete();
									Log.e("step", "delete");
									isDownload = false;
								}
							} else {
								isDownload = false;
							}

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (conn != null) {
								conn.disconnect();
								conn = null;
							}
							if (in != null) {
								try {
									in.close();
									in = null;
								} catch (IOException ioe) {
								}
							}
							if (dis != null) {
								try {
									dis.close();
									dis = null;
								} catch (IOException ioe) {
								}
							}
						}
						// 向服务器读数据
						try {
							// 开始获取数据
							if (sendMess) {
								m_Handler.sendEmptyMessage(1);
							}
							MapCoordinate pLonLat = new MapCoordinate();
							m_Map.getControler().getCenter(pLonLat);
							java.net.URL url = new java.net.URL(serverAddr + "lon=" + pLonLat.x + "&lat=" + pLonLat.y
											+ "&comp=" + isComp);
							Log.e("url","serverAddr"+serverAddr + "lon=" + pLonLat.x + "&lat=" + pLonLat.y
									+ "&comp=" + isComp);
							conn = getConnection(url);
							insize = conn.getContentLength();
							int respCode = conn.getResponseCode();
							Log.e("data", "insize:" + insize);
							if (insize > 0
									&& HttpURLConnection.HTTP_OK == respCode) {
								in = conn.getInputStream();
								if (isComp != 0) {
									GZIPInputStream zipin = new GZIPInputStream(
											in);
									dis = new DataInputStream(zipin);
								} else {
									dis = new DataInputStream(in);
								}
								Log.e("data", "dis:" + dis.available());

								int version = dis.readInt();
								Log.e("data", "version:" + version);
								int meshcnt = dis.readInt();

								for (int m = 0; m < meshcnt && m_bIsRunning; ++m) {
									int meshid = dis.readInt();
									int linkcnt = dis.readInt();
									for (int k = 0; k < linkcnt; ++k) {
										int linkid = dis.readShort();
										TrafInfoServer.putdata(meshid, linkid,
												-1, 122);
									}
								}

								meshcnt = dis.readInt();
								for (int m = 0; m < meshcnt && m_bIsRunning; ++m) {
									int meshid = dis.readInt();
									int linkcnt = dis.readInt();
									for (int k = 0; k < linkcnt; ++k) {
										int linkid = dis.readShort();
										TrafInfoServer.putdata(meshid, linkid,
												-1, 115);
									}
								}
								if (m_bIsRunning) {
									TrafInfoServer.updateTrafInfo();
									if (m_Map != null) {
										m_Map.MapRedraw();
									}
									inited = true;
									m_Handler
											.sendMessage(m_Handler
													.obtainMessage(
															3,
															IsCityName
																	.getCityName(
																			pLonLat.x,
																			pLonLat.y)));
									isNeedTrafUpdate = true;
									sendMess = true;
								}

							} else {
								// 向消息队列发请求
								// 城市没数据
								m_Handler.sendMessage(m_Handler.obtainMessage(
										4, curCityName));
							}

						} catch (Exception e) {
							if (sendMess){
								Log.e("mes", "sendMess::true");
								sendMess = false;
								m_Handler.removeMessages(5);
								Log.e(TAG, "<4> Catch Exception and receive trafinfo failure");
								m_Handler.sendEmptyMessageDelayed(5, 1000);
							}
						} finally {
							if (conn != null) {
								conn.disconnect();
								conn = null;
							}
							if (in != null) {
								try {
									in.close();
									in = null;
								} catch (IOException ioe) {
								}
							}
							if (dis != null) {
								try {
									dis.close();
									dis = null;
								} catch (IOException ioe) {
								}
							}

						}

					} else {
						// No local file for this city: the network file is downloaded to storage.
						// This pass loads nothing, so the short wait follows.
						int nCode = curCityCode;
						int mapdataver = 1;// 将地图数据版本号设置为1
						int verStr = 0;
						String[] con = getURLStr(nCode, mapdataver, verStr);
						
						// Cast to long before multiplying: 1,000,000 blocks of 4096 bytes is
						// 4,096,000,000, which does not fit in an int.
						long nTotalBlocks = (long)statFs.getAvailableBlocks()
								* (long)statFs.getBlockSize();
						if (con != null) {
							if (con[0] != null && con[1] != null
									&& con[2] != null) {
								Log.e("step", "con++ is null " );								
								long insize = Long.parseLong(con[2]);
								
								if((Integer.parseInt(con[0]) != 1) && (Integer.parseInt(con[2]) != 0)){
									// When the file would not fit, code 13 shows the toast and
									// code 9 runs clean(), and returning ends this worker for
									// good.
									if (insize > nTotalBlocks) {
										//存储卡容量不足
										m_Handler.sendEmptyMessage(13);							
										m_Handler.sendEmptyMessage(9);
										return;
									}		
									// 进度信息
									m_Handler.sendEmptyMessage(10);
									HttpURLConnection conn = null;
									InputStream is = null;
									FileOutputStream fos = null;
									file = null;
									try {
										java.net.URL url = new java.net.URL(
												con[1]);
										conn = getConnection(url);
										int respCode = conn.getResponseCode();
										// The file name is taken from the URL. For "P?f=a/b.dat",
										// split("=")[1] gives "a/b.dat", and split("/")[1] gives
										// "b.dat".
										file = new File(DATA_PATH + "/"
												+ con[1].split("=")[1].split("/")[1]);
										if (HttpURLConnection.HTTP_OK == respCode) {
											is = conn.getInputStream();
											fos = new FileOutputStream(file);
											int count = 0;
											byte[] buffer = new byte[1024];
											// Copies in 1 KiB chunks until end of stream. A
											// non-200 reply leaves no file, and the descriptor is
											// fetched again on the next pass.
											while ((count = is.read(buffer, 0,
													buffer.length)) != -1) {
												fos.write(buffer, 0, count);
											}
										}

									} catch (Exception e) {
										if (sendMess) {
											sendMess = false;
											m_Handler.removeMessages(5);
											Log
													.e(TAG,
															"<5> Catch Exception and receive trafinfo failure");
											m_Handler
													.sendEmptyMessageDelayed(5,
															1000);
										}
									} finally {
										if (conn != null) {
											conn.disconnect();
											conn = null;
										}
										if (is != null) {
											try {
												is.close();
												is = null;
											} catch (IOException ioe) {
											}
										}
										if (fos != null) {
											try {
												fos.close();
												fos = null;
											} catch (IOException ioe) {
											}
										}
									}
								} else{
	                                m_Handler.sendEmptyMessage(11);
                                 }
							}

						}

					}
				}

				// Checked after each pass, so a stop requested during network I/O takes effect
				// once that pass finishes.
				if (!m_bIsRunning) {
					return;
				}

				// 每5分钟刷新一次数据，如果期间改变了城市，则重新开始
				int sleepcnt = 0;
				// Starting at 58 leaves 2 ticks of 5 seconds, so a failed or partial pass is
				// retried after about 10 seconds instead of 5 minutes. Failure toasts are silenced
				// during the retry.
				if (!isNeedTrafUpdate) {
					sleepcnt = 58;
					TrafInfoMgr.this.sendMess = false;
				}
				while (true) {
					if (sleepcnt >= 60 || waitForLoop == false) {
						break;
					}
					++sleepcnt;
					try {
						// An interrupt from init() or clean() ends only the current 5-second
						// sleep; the worker exits when the outer loop next tests m_bIsRunning.
						Thread.sleep(5 * 1000);
					} catch (Exception e) {
					}
					MapCoordinate pLonLat = new MapCoordinate();
					m_Map.getControler().getCenter(pLonLat);
					curCityCode = IsCityName.getCityCode(pLonLat.x, pLonLat.y);
					if (fromCityCode == curCityCode) {
						// Zoom changes past index 6 post code 7 after 1 second; removing a pending
						// code 7 first keeps quick zooming to one toast.
						if (m_Map.getControler().getZoomIndex() != curZoomIndex) {
							curZoomIndex = m_Map.getControler().getZoomIndex();
							Log.e("Level:", "fromCityCode == curCityCode::"
									+ curZoomIndex);
							//如果地图级别大于6
							if (m_Map.getControler().getZoomIndex() > 6) {
								m_Handler.removeMessages(7);
								m_Handler.sendEmptyMessageDelayed(7, 1000);
							}
						}
					} else if ((fromCityCode != curCityCode)
							|| (fromCityCode == curCityCode && curCityCode == 0)) {
						// A city change re-enables toasts, clears loaded data and breaks out of
						// the wait, so the new city is loaded at once.
						sendMess = true;
						Log.e("Level:", " " + curCityCode+" not not "+fromCityCode);
						fromCityCode = curCityCode;
						if (m_Map.getControler().getZoomIndex() != curZoomIndex) {
							curZoomIndex = m_Map.getControler().getZoomIndex();
							Log.e("Level:", "curZoomIndex:::" + curZoomIndex);
							//如果地图级别大于6
							if (m_Map.getControler().getZoomIndex() > 6) {
								m_Handler.removeMessages(7);
								m_Handler.sendEmptyMessageDelayed(7, 1000);

							}
						}
						TrafInfoServer.clean();
						break;
					}
				}
				// Reset so the next wait runs in full unless code 6 clears it again.
				waitForLoop = true;
			}

		}
	}

	/**
	 * Queries the download service with FILENAME, MAPDATAVER and VERSION. It joins all body lines
	 * with no separator and splits the result on ';'. With two or fewer parts it returns {value of
	 * the first part, "0", "0"}; otherwise it returns {value of part 1, URL from part 3, value of
	 * part 4}.
	 */
	private String[] getURLStr(int cityCode, int mapDataVer, int version) {
		HttpURLConnection conn = null;
		BufferedReader in = null;
		String dataDownURL = null;
		StringBuffer sb = null;
		String[] URLInfo = new String[3];
		try {
			sb = new StringBuffer();
			java.net.URL url = new java.net.URL(TISDataDownloadAddr + "FILENAME=" + cityCode + "&MAPDATAVER=" + mapDataVer + "&VERSION=" + version);
			Log.e("msg", TISDataDownloadAddr + "FILENAME=" + cityCode
					+ "&MAPDATAVER=" + mapDataVer + "&VERSION=" + version);
			conn = getConnection(url);
			// 获得有效数据
			int respCode = conn.getResponseCode();
			if (HttpURLConnection.HTTP_OK == respCode) {
				in = new BufferedReader(new InputStreamReader(conn
						.getInputStream(), "UTF-8"));
				String line;
				while ((line = in.readLine()) != null) {
					sb.append(new String(line.getBytes()));
				}
				dataDownURL = sb.toString();
				Log.e("url", dataDownURL);
			}
			if (dataDownURL != null) {
				String[] tempStr = dataDownURL.split(";");
				if (2 >= tempStr.length) {
					URLInfo[0] = tempStr[0].split("=")[1];
					URLInfo[1] = "0";
					URLInfo[2] = "0";
				} else {
					URLInfo[0] = tempStr[0].split("=")[1];
					// Part 3 holds an '=' inside its value. For "u=P?f=D", split("=") gives
					// {"u","P?f","D"}, which is rebuilt as "P?f=D"; only the first two fields
					// after the key are kept.
					URLInfo[1] = tempStr[2].split("=")[1]
							+ ("=" + tempStr[2].split("=")[2]);
					URLInfo[2] = tempStr[3].split("=")[1];

				}
				Log.e("url", URLInfo[0] + "  " + URLInfo[1] + " " + URLInfo[2]);
			}
			// Reached on any non-IOException path, including a non-200 reply, in which case all
			// three entries are null.
			return URLInfo;
		} catch (IOException e) {
			if (m_Handler != null && sendMess) {
				sendMess = false;
				m_Handler.removeMessages(5);
				Log.e(TAG, "<6> Catch IOException and receive trafinfo failure");
				m_Handler.sendEmptyMessageDelayed(5, 1000);
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
				conn = null;
			}
			if (in != null) {
				try {
					in.close();
					in = null;
				} catch (IOException ioe) {
				}
			}
		}
		Log.e("url error:", URLInfo[0] + "  " + URLInfo[1] + " " + URLInfo[2]);
		return null;

	}

	/**
	 * Reads the stream to its end into memory in 1 KiB chunks. On an IOException it returns null
	 * and drops the bytes read so far.
	 */
	private byte[] getBytes(InputStream is) {
		byte[] bytes = null;
		ByteArrayOutputStream baos;
		try {
			baos = new ByteArrayOutputStream();
			byte[] b = new byte[BUFFER_SIZE];
			int len = 0;
			do {
				len = is.read(b, 0, b.length);
				if (-1 == len) {
					break;
				}
				baos.write(b, 0, len);
			} while (true);
			baos.flush();
			bytes = baos.toByteArray();
		} catch (IOException ex) {
		}
		return bytes;
	}

	/**
	 * Returns true only when external storage is mounted; as a side effect it sets DATA_PATH under
	 * the storage root.
	 */
	private boolean checkPath() {
		boolean isPath = false;
		File file = Environment.getExternalStorageDirectory();
		if (file != null) {
			String sdStatus = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(sdStatus)) {// 存储卡已挂载
				DATA_PATH = file.toString() + "/navito/locdata/trafinfodata/"
						+  "1";
				isPath = true;
			}
		}
		return isPath;
	}

	/**
	 * openConnection does not connect; the request is sent at the first getResponseCode or
	 * getContentLength call, with no timeouts set here.
	 */
	private HttpURLConnection getConnection(java.net.URL url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		return conn;
	}

	/**
	 * 设置Domain Name
	 * @param domain
	 * @param isCompress
	 */
	public static void setServerAddr(String domain, int isCompress) {
		// Returns early only when the domain is null and the flag is 0. If the first dot-separated
		// label is the number 10, no port is added. Any other numeric first label adds port 8898.
		// A non-numeric first label makes parseInt throw, which gives the form without a port.
		if(domain == null && isCompress == 0)
			return;
		
		String[] dmAddrs = domain.split("\\.");
		isComp = isCompress;
		try {
			int testi = Integer.parseInt(dmAddrs[0]);
			if(10 == testi)
				serverAddr = "http://" + domain + "/EvleRiaTIS/EvleRiaTIS?";
			else 
				serverAddr = "http://" + domain + ":8898/EvleRiaTIS/EvleRiaTIS?";
		} catch(Exception ex) {
			serverAddr = "http://" + domain + "/EvleRiaTIS/EvleRiaTIS?";
		}
	}
	
	/**
	 * 设置Domain Name
	 * @param domain 地图数据下载地址
	 */
	public static void setTISDataDownLoad(String domain) {
		// Ignores a null or blank domain, and otherwise builds the download address with the same
		// port rule as setServerAddr.
		if(domain == null || "".equalsIgnoreCase(domain.trim()))
			return;
		
		String[] dmAddrs = domain.split("\\.");
		
		try {
			int testi = Integer.parseInt(dmAddrs[0]);
			if(10 == testi)
				TISDataDownloadAddr = "http://" + domain + "/TraficInfo/DownLoad?";
			else 
				TISDataDownloadAddr = "http://" + domain + ":8898/TraficInfo/DownLoad?";
		} catch(Exception ex) {
			TISDataDownloadAddr = "http://" + domain + "/TraficInfo/DownLoad?";
		}
	}
}
