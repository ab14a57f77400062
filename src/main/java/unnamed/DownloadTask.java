/*
 * Downloads one URL into a single local file on the calling thread and reports progress and
 * outcomes to a Handler as integer codes, each tagged with downloadType. startDownload and
 * resumeDownload clear the stopped flag, post an initial message and call downloadFrom, which
 * returns a result code; stop() only sets the flag, which downloadFrom polls between steps.
 * Resuming compares 10 bytes at the old end of the local file with the server response before
 * appending. Traffic is recorded through NaviManager, and the file can be moved, renamed or
 * deleted through methods that update targetFile and downloadedBytes.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.evleria.NaviManager;
import com.evleria.base.FeatureFlags;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载任务<br>
 * 1.在本地创建文件<br>
 * 2.从服务器下载数据并写入文件<br>
 * 3.通过Handler发送下载消息<br>
 */
public class DownloadTask {

	public final static String ACTION_DOWNLOAD = "DOWNLOAD";

	private Intent intent;

	private static final int BUFFER_SIZE = 1024;
	/**
	 * 已经下载文件的大小
	 */
	private long downloadedBytes;
	/**
	 * 本次连接下载文件的大小
	 */
	private long sessionBytes = 0;
	/**
	 * 记录是否停止下载
	 */
	private boolean stopped = true; // 下载过程是否停止
	/**
	 * 下载的文件
	 */
	private File targetFile = null;

	private Handler handler;
	/**
	 * 下载的任务类型
	 */
	private int downloadType = 0;
	
	/**
	 * @param destDir
	 *            保存文件的路径
	 * @param fileName
	 *            保存文件的名称
	 * @param handler
	 *            发送消息给下载界面
	 */
	public DownloadTask(File destDir, String fileName, Handler handler, int downloadType) {
		targetFile = new File(destDir, fileName);
		intent = new Intent(ACTION_DOWNLOAD);
		// Counts bytes already at the target path; File.length() gives 0 when the file does not
		// exist.
		downloadedBytes = targetFile.length();
		this.handler = handler;
		this.downloadType = downloadType;
	}

	/**
	 * 获取已经下载的字节数
	 */
	public long getDownloadedBytes() {
		return downloadedBytes;
	}

	public File getFile() {
		return targetFile;
	}

	/**
	 * 移动文件
	 */
	public void moveToDirectory(File dir) {
		String srcDir = targetFile.getParent();
		String destDir = dir.getAbsolutePath();
		// Only acts when dir differs from the current parent. An empty or missing file skips the
		// rename, yet the task is still pointed at the new directory and the count re-read there;
		// a failed rename of a non-empty file leaves everything unchanged.
		if (!srcDir.equals(destDir)) {
			File fileAtNewDir = new File(dir, targetFile.getName());
			if (targetFile != null && targetFile.length() > 0 && !targetFile.renameTo(fileAtNewDir))
				return; // 移动失败时保留原文件
			targetFile.delete(); // 删除原目录下的文件
			targetFile = fileAtNewDir; // 将文件对象指向新目录
			downloadedBytes = targetFile.length();
		}
	}

	public void saveTo(File file) {
		String srcDir = targetFile.getParent();
		String destDir = file.getAbsolutePath();
		// Compares the current parent directory with file's own path; on a failed rename or an
		// empty file targetFile stays as it was, and downloadedBytes is re-read from whichever
		// file remains.
		if (!srcDir.equals(destDir)) {
			if (targetFile != null && targetFile.length() > 0 && targetFile.renameTo(file))
				targetFile = file;
			downloadedBytes = targetFile.length();
		}
	}

	/**
	 * 判断文件名是否是后缀
	 * @param suffix 文件后缀名
	 */
	public boolean matchesSuffix(String suffix) {
		return targetFile.exists() && targetFile.getName().endsWith(suffix);
	}
	
	/**
	 * 规范化URL
	 */
	public static String normalizeUrl(String url) {
		return HttpHelper.getString(url);
	}
	
	/**
	 * 返回正在下载的文件的长度
	 */
	public long getFileLength() {
		if (targetFile.exists())
			return targetFile.length();
		else
			return 0;
	}
	
	/**
	 * 是否有下载过的数据
	 */
	public boolean hasDownloadedData() {
		// True only when a non-empty file exists and no transfer is in progress, i.e. there is
		// data a resume could continue from.
		return targetFile.exists() && targetFile.length() > 0 && stopped;
	}
	
	/**
	 * 当前下载任务是否已经开始
	 */
	public boolean isRunning() {
		return !stopped;
	}
	
	/**
	 * 开始下载
	 * 
	 * @param pos
	 *            本地已有数据的长度
	 * @param qs
	 *            下载地址
	 * @return 下载结果<br>
	 * 779 下载完成<br>
	 * 778 URL不合法<br>
	 * 780 连接或写文件错误<br>
	 * 781 下载已停止<br>
	 * 782 创建本地文件失败<br>
	 * 783 续传数据与本地文件不一致<br>
	 * 789 服务器返回错误<br>
	 * 790 存储空间不足<br>
	 */
	private int downloadFrom(long pos, String qs) {

		sessionBytes = 0;
		
		// 重建下载的URL
		qs += "&NetType=" + DeviceInfo.getNetworkType();

		// 判断URL是否合法
		if (!URLUtil.isNetworkUrl(qs)) {
			if (!stopped)
				handler.sendMessage(handler.obtainMessage(778, downloadType));
			stopped = true;
			return 778;
		}

		// 本地文件输入流，用来对比续传位置的内容
		FileInputStream localInput = null;
		InputStream input = null;
		FileOutputStream output = null;

		// 创建本地文件
		pos -= 10;
		if (pos < 0)
			pos = 0;

		// Permissions are set best-effort; NoSuchMethodError is caught because these File setters
		// are absent on older Android API levels.
		if (!targetFile.exists()) {
			try {
				targetFile.createNewFile();
				try {
					targetFile.setExecutable(true, false);
					targetFile.setReadable(true, false);
					targetFile.setWritable(true, true);
				} catch (NoSuchMethodError err) {
					err.printStackTrace();
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
				if (!stopped)
					handler.sendMessage(handler.obtainMessage(782, downloadType));
				stopped = true;
				return 782;
			}
		}
		// 连接下载服务器
		HttpURLConnection conn = null;
		try {
			NaviManager.getInstance().recordFlow(qs, false, true);
			URL url = new URL(qs);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("user-agent", HttpHelper.userAgent);
			conn.setRequestProperty("x-up-devcap-appinfo", HttpHelper.appInfo);
			// The IMSI header is sent encrypted by DesCrypto when that succeeds, as the raw value
			// if encryption throws, and omitted when empty.
			if (!TextUtils.isEmpty(HttpHelper.imsi)) {
                try{
                    conn.setRequestProperty("x-up-imsi", DesCrypto.encryptWithDefaultKey(HttpHelper.imsi));
                }catch (Exception e) {
                    conn.setRequestProperty("x-up-imsi", HttpHelper.imsi);
                }
            }
			conn.setRequestProperty("x-up-calling-line-id", HttpHelper.mdn);
			conn.setRequestProperty("x-up-sdk-version", HttpHelper.sdkVersion);
			conn.setRequestProperty("x-up-agent", HttpHelper.userAgent);
			conn.setRequestProperty("x-up-mdn", HttpHelper.mdn);
			conn.setRequestProperty("x-up-devcap-platform-id", HttpHelper.platformId);
			conn.setRequestProperty("x-up-devcap-brewlicense", HttpHelper.brewLicense);
			conn.setRequestProperty("x-up-hostip", HttpHelper.hostIp);
		} catch (Exception connE) {
			if (!stopped)
				handler.sendMessage(handler.obtainMessage(780, downloadType));

			NaviManager.getInstance().finishFlow(qs);

			return 780;
		}

		try {

			// For a fresh download the file is opened without append here, which truncates it
			// before any data arrives.
			if (pos > 0) {
				// 打开本地文件，用来对比续传位置的文件内容
				conn.setRequestProperty("RANGE", "bytes=" + pos + "-");
				localInput = new FileInputStream(targetFile);
			} else
				output = new FileOutputStream(targetFile);
			// 获取下载文件的输入流
			input = conn.getInputStream();

			// 如果是断点续下载，则查看本地续传位置的10个字节是否和服务器返回的匹配
			if (pos > 0) {
				byte[] baseBytes = new byte[10];
				byte[] nextBytes = new byte[10];
				try {
					localInput.skip(pos);
					localInput.read(baseBytes);
					input.read(nextBytes);
				} catch (Exception e) {
					if (!stopped)
						handler.sendMessage(handler.obtainMessage(783, downloadType));
					NaviManager.getInstance().finishFlow(qs);
					return 783;
				}
				// 对比每个字节的内容，判断是否相同
				for (int i = 0; i < 10; ++i) {
					// A stop during connection setup ends the comparison with 781; this message is
					// posted even though stopped is already set.
					if (stopped) {
						if (localInput != null) {
							try {
								localInput.close();
								localInput = null;
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (input != null) {
							try {
								input.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						handler.sendMessage(handler.obtainMessage(781, downloadType));
						NaviManager.getInstance().finishFlow(qs);
						return 781;
					}
					if (baseBytes[i] != nextBytes[i]) {
						if (localInput != null) {
							try {
								localInput.close();
								localInput = null;
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (input != null) {
							try {
								input.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (!stopped)
							handler.sendMessage(handler.obtainMessage(783, downloadType));
						NaviManager.getInstance().finishFlow(qs);
						return 783;
					}
				}
			}
			if (localInput != null) {
				try {
					localInput.close();
					localInput = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (!stopped)
				handler.sendMessage(handler.obtainMessage(780, downloadType));

			stopped = true;
			NaviManager.getInstance().finishFlow(qs);
			return 780;
		} finally {
			if (localInput != null) {
				try {
					localInput.close();
				} catch (IOException ioE) {
					ioE.printStackTrace();
				}
			}
		}

		// 将下载的数据写入本地文件
		try {
			try {
				// 续传时以追加方式打开文件
				if (pos > 0) {
					output = new FileOutputStream(targetFile, true);
				} else
					output = new FileOutputStream(targetFile);

				byte[] buffer = new byte[BUFFER_SIZE];
				int count = 0;
				int nowDownload = 0;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// 类型4和5的数据一次性读完后再写入文件
				if (downloadType == 4 || downloadType == 5) {
					while ((count = input.read(buffer)) != -1) {
						bos.write(buffer, 0, count);
					}
					byte[] route = bos.toByteArray();
					try {
						bos.close();
						bos = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (route.length <= 4) {
						if (!stopped)
							handler.sendMessage(handler.obtainMessage(780, downloadType));

						stopped = true;
						if (FeatureFlags.isRouteSearchEnabled()) {
							NaviManager.getInstance().finishFlow(qs);
							NaviManager.getInstance().getFlowCount().saveDailyFlow(resolveCategory(qs), DeviceInfo.getNetworkType(), 0L, sessionBytes, true);
						}
						return 780;
					}
					String error = new String(route, 0, 11);
					if (error.equals("error=80001") || error.equals("error=80002")) {
						handler.sendMessage(handler.obtainMessage(789, downloadType));
						return 789;
					} 
					// For buffered types the stop flag is checked only once the whole body has
					// arrived, so a stop here leaves the file unwritten.
					if (stopped) {
						output.flush();
						try {
							input.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						try {
							output.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						conn.disconnect();
						handler.sendMessage(handler.obtainMessage(781, downloadType));
						
						if(FeatureFlags.isRouteSearchEnabled()){
							NaviManager.getInstance().finishFlow(qs);
							NaviManager.getInstance().getFlowCount().saveDailyFlow(resolveCategory(qs), DeviceInfo.getNetworkType(), 0L, sessionBytes, true);
						}
						return 781;
					}
					// Type 4 writes the body as received in both branches; type 5 writes it after
					// passing it through the image route manager's encrypt when route planning is
					// enabled.
					switch (downloadType) {
					case 4:
						if (FeatureFlags.isRoutePlanEnabled()) {
							output.write(route, 0, route.length);
						} else {
							output.write(route, 0, route.length);
						}
						break;
					case 5:
						if (FeatureFlags.isRoutePlanEnabled()) {
							byte[] navi_encrypted_file = NaviManager.getInstance().getImageRouteManager().encrypt(route);
							output.write(navi_encrypted_file, 0, navi_encrypted_file.length);
						} else {
							output.write(route, 0, route.length);
						}
						break;
					default:
						break;
					}
				} else
					while ((count = input.read(buffer)) != -1) {
						// Checked after each read, so a stop takes effect within one block; what
						// was written so far stays on disk for a later resume.
						if (stopped) { // 停止了
							output.flush();
							try {
								input.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							try {
								output.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							conn.disconnect();
							handler.sendMessage(handler.obtainMessage(781, downloadType));
							
							if(FeatureFlags.isRouteSearchEnabled()){
								NaviManager.getInstance().finishFlow(qs);
								NaviManager.getInstance().getFlowCount().saveDailyFlow(resolveCategory(qs), DeviceInfo.getNetworkType(), 0L, sessionBytes, true);
							}
							return 781;
						}

						output.write(buffer, 0, count);
						downloadedBytes += count;
						sessionBytes += count;

						++nowDownload;
						// 每写入4块数据通知一次下载进度
						if (nowDownload % 4 == 0) {
							if (!stopped)
								handler.sendMessage(handler.obtainMessage(787, downloadType));
							output.flush();
						}
					}

				output.flush();

				try {
					input.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
				try {
					output.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}

				// Pauses up to 200 ms on this object's monitor before reporting completion.
				synchronized (this) {
					wait(200);
				}
			} catch (Exception e) {

				String errorMessage;
				if ((errorMessage = e.getMessage()) != null) {
					// 存储空间不足
					if (errorMessage.toUpperCase().contains("ENOSPC") || errorMessage.toUpperCase().contains("EDQUOT")) {
						handler.sendMessage(handler.obtainMessage(790, downloadType));
						return 790;
					}
				}
				e.printStackTrace();

				if (!stopped)
					handler.sendMessage(handler.obtainMessage(780, downloadType));

				stopped = true;
				if(FeatureFlags.isRouteSearchEnabled()){
					NaviManager.getInstance().finishFlow(qs);
					NaviManager.getInstance().getFlowCount().saveDailyFlow(resolveCategory(qs), DeviceInfo.getNetworkType(), 0L, sessionBytes, true);
				}
				return 780;
			}
		} finally {
			try {
				if (localInput != null)
					localInput.close();
				if (input != null)
					input.close();
				if (output != null)
					output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// 下载完成
		if (!stopped)
			handler.sendMessage(handler.obtainMessage(24581, downloadType));
		if (!stopped)
			handler.sendMessage(handler.obtainMessage(779, downloadType));
		stopped = true;
		if (FeatureFlags.isRouteSearchEnabled()) {
			NaviManager.getInstance().finishFlow(qs);
			NaviManager.getInstance().getFlowCount().saveDailyFlow(resolveCategory(qs), DeviceInfo.getNetworkType(), 0L, sessionBytes, true);
		}
		return 779;
	}

	/**
	 * 开始下载
	 */
	public int startDownload(String qs) {
		// Resets the count because downloadFrom with pos 0 rewrites the file from the start, then
		// posts 786 before the blocking transfer.
		stopped = false;
		downloadedBytes = 0;
		
		handler.sendMessage(handler.obtainMessage(786, downloadType));
		
		return downloadFrom(0, qs);
	}

	/**
	 * 以断点方式续下载
	 */
	public int resumeDownload(String qs) {
		// Counts existing bytes as already downloaded and asks downloadFrom to continue from the
		// current file length.
		stopped = false;
		downloadedBytes = getFileLength();
		
		handler.sendMessage(handler.obtainMessage(788, downloadType));
		
		return downloadFrom(getFileLength(), qs);
	}

	/**
	 * 停止下载
	 */
	public void stop() {
		// Only sets the flag; a running downloadFrom notices it at its next check and returns 781,
		// so the transfer thread ends shortly after, not at once.
		stopped = true;
	}


	/**
	 * 移动文件
	 */
	public File moveFileTo(File destFile) {
		String srcDir = targetFile.getParent();
		String destDir = destFile.getAbsolutePath();
		// destFile is treated as a directory; unlike moveToDirectory there is no size check and
		// downloadedBytes is not changed. On a failed rename the current file is returned.
		if (!srcDir.equals(destDir)) {
			File fileAtNewDir = new File(destFile, targetFile.getName());
			if (!targetFile.renameTo(fileAtNewDir))
				return targetFile; // 移动失败时保留原文件
			targetFile.delete(); // 删除原目录下的文件
			targetFile = fileAtNewDir; // 将文件对象指向新目录
		}

		return targetFile;
	}

	/**
	 * 删除文件
	 */
	public boolean deleteFile() {
		return targetFile.delete();
	}

	/**
	 * 根据下载地址中的文件名确定流量统计的类别，无法确定时返回地址本身
	 */
	private String resolveCategory(String qs) {

		// Only a URL with exactly one FILENAME= is classified. E.g. ...FILENAME=voice.irf gives
		// TTS, and ...FILENAME=app.apk&v=2 splits on & to app.apk and gives UpdateAPK; anything
		// unmatched, including a bare .apk with no &, returns qs itself.
		String[] parts = qs.split("FILENAME=");
		String category = null;
		if (parts.length == 2) {
			if (parts[1].endsWith(".irf")) {
				category = "TTS";
			} else if (parts[1].equalsIgnoreCase("GPS_ti_help.png")) {
				category = "GPSTEST";
			} else if (parts[1].endsWith(".png")) {
				// A .png other than the GPS help image counts as FlashBoot only when APP=boot
				// appears on either side of FILENAME=.
				if (parts[0].contains("APP=boot") || parts[1].contains("APP=boot")) {
					category = "FlashBoot";
				}
			} else if (parts[1].contains("&")) {
				String[] queryParts = parts[1].split("&");
				if (queryParts != null && queryParts.length > 0 && queryParts[0].endsWith(".apk")) {
					category = "UpdateAPK";
				}
			}
		}
		if (category == null) {
			category = qs;
		}
		return category;
	}
}
