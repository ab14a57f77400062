/*
 * Downloads one URL into a local file over HttpURLConnection, either from scratch or resuming from
 * the file's current length, and turns each outcome into an integer code that is returned to the
 * caller and, on most paths, also posted to the Handler with taskType as the message object.
 * startDownload and resumeDownload clear stopRequested and call the private download routine,
 * which adds device headers, checks a 10-byte overlap before resuming, copies the body to disk and
 * records traffic through NaviManager. stop only sets the shared stopRequested flag, which
 * download checks between reads, so cancellation takes effect at its next check. The move and
 * delete helpers change targetFile, which every other method reads.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.webkit.URLUtil;

import com.evleria.NaviManager;
import com.evleria.base.AppSettings;
import com.evleria.tools.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {

	private final static int BUFFER_SIZE = 1024;
	private Handler handler;
	private Intent broadcastIntent;
	/**
	 * Counts progress for the whole file, including bytes already on disk when resuming, while
	 * bytesWritten counts only bytes received in the current download call and is what the traffic
	 * record receives.
	 */
	private long downloadedBytes;
	private long bytesWritten = 0;
	private File targetFile = null;
	/**
	 * Starts true, so a new instance counts as idle for isReadyToResume; only startDownload and
	 * resumeDownload set it false.
	 */
	private boolean stopRequested = true;
	/**
	 * Sent as the object of every handler message; the values 4 and 5 make download buffer the
	 * whole body instead of streaming it.
	 */
	private int taskType = 0;

	public static final String ACTION_DOWNLOAD = "DOWNLOAD";

	public long getDownloadedBytes() {
		return downloadedBytes;
	}

	/**
	 * Seeds progress from any file already at this path, so partial data from an earlier run is
	 * counted; a missing file has length 0.
	 */
	public FileDownloader(File outputDir, String fileName, Handler handler, int taskType) {
		targetFile = new File(outputDir, fileName);
		broadcastIntent = new Intent(ACTION_DOWNLOAD);
		downloadedBytes = targetFile.length();
		this.handler = handler;
		this.taskType = taskType;
	}

	public File getTargetFile() {
		return targetFile;
	}

	/**
	 * A file with data is renamed into newDir under the same name, and a failed rename leaves
	 * everything unchanged. An empty or absent file is not renamed: the old entry is deleted and
	 * targetFile simply points at the new location, with downloadedBytes reread from whatever is
	 * there.
	 */
	public void moveToDir(File newDir) {
		if (!targetFile.getParent().equals(newDir.getAbsolutePath())) {
			File newFile = new File(newDir, targetFile.getName());
			if (targetFile != null && targetFile.length() > 0) {
				if (!targetFile.renameTo(newFile)) {
					return;
				}
			}
			targetFile.delete();
			targetFile = newFile;
			downloadedBytes = targetFile.length();
		}
	}

	/**
	 * The rename is tried only when the file has data, and targetFile changes only if it succeeds;
	 * downloadedBytes is then refreshed from whichever file targetFile names.
	 */
	public void moveToFile(File newFile) {
		if (!targetFile.getParent().equals(newFile.getAbsolutePath())) {
			if (targetFile != null && targetFile.length() > 0) {
				if (targetFile.renameTo(newFile)) {
					targetFile = newFile;
				}
			}
			downloadedBytes = targetFile.length();
		}
	}

	public boolean matchesName(String suffix) {
		if (targetFile.exists() && targetFile.getName().endsWith(suffix)) {
			return true;
		}
		return false;
	}

	public static String processUrl(String rawUrl) {
		return DeviceInfo.formatUrl(rawUrl);
	}

	public long getFileLength() {
		return targetFile.exists() ? targetFile.length() : 0;
	}

	/**
	 * A partial file counts as resumable only while stopRequested is set, that is, while no start
	 * or resume call has cleared it.
	 */
	public boolean isReadyToResume() {
		return targetFile.exists() && targetFile.length() > 0 && stopRequested;
	}

	public boolean isRunning() {
		return !stopRequested;
	}

	/**
	 * Returns the same code it posts; on most failure paths the message is skipped when a stop was
	 * already requested, so a cancelled task is not reported a second time as failed.
	 */
	private int download(long startPos, String rawUrl) {
		bytesWritten = 0;
		int result = 0;
		// NetType is joined with '&', which assumes rawUrl already has a query string; finalUrl is
		// also the key given to recordFlow and finishFlow.
		String finalUrl = rawUrl + "&" + "NetType" + "=" + NetworkState.getNetType();

		// Only http and https URLs pass; anything else returns 778 before any file or network
		// work.
		if (!URLUtil.isNetworkUrl(finalUrl)) {
			if (!stopRequested) {
				handler.sendMessage(handler.obtainMessage(778, Integer.valueOf(taskType)));
			}
			stopRequested = true;
			return 778;
		}

		InputStream in = null;
		FileOutputStream fos = null;
		FileInputStream fis = null;

		// Resume 10 bytes early so the overlap can be compared with the local file
		long skipOffset = startPos > 10 ? startPos - 10 : 0;
		try {
			// A missing file is created and its permission bits set; the NoSuchMethodError catch
			// lets this run where those File setters do not exist.
			if (!targetFile.exists()) {
				targetFile.createNewFile();
				try {
					targetFile.setExecutable(true, false);
					targetFile.setReadable(true, false);
					targetFile.setWritable(true, true);
				} catch (NoSuchMethodError e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (!stopRequested) {
				handler.sendMessage(handler.obtainMessage(782, Integer.valueOf(taskType)));
			}
			stopRequested = true;
			return 782;
		}

		URL url;
		HttpURLConnection connection = null;
		try {
			// The flow is opened before the URL is parsed; later exits close it with finishFlow on
			// the same finalUrl, some of them only when traffic statistics are enabled.
			NaviManager.getInstance().recordFlow(finalUrl, false, true);
			url = new URL(finalUrl);
			Log.d("devlog", "net============" + url.toString());
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("user-agent", DeviceInfo.userAgent);
			connection.setRequestProperty("x-up-devcap-appinfo", DeviceInfo.appInfo);
			// The IMSI header is sent only when a non-empty value is known; every other header is
			// set unconditionally.
			if (DeviceInfo.imsi != null && !DeviceInfo.imsi.equals("")) {
				connection.setRequestProperty("x-up-imsi", DeviceInfo.imsi);
			}
			connection.setRequestProperty("x-up-calling-line-id", DeviceInfo.mdn);
			connection.setRequestProperty("x-up-sdk-version", DeviceInfo.sdkVersion);
			connection.setRequestProperty("x-up-agent", DeviceInfo.userAgent);
			connection.setRequestProperty("x-up-mdn", DeviceInfo.mdn);
			connection.setRequestProperty("x-up-devcap-platform-id", DeviceInfo.platformId);
			connection.setRequestProperty("x-up-devcap-brewlicense", DeviceInfo.brewLicense);
			connection.setRequestProperty("x-up-hostip", DeviceInfo.hostIp);
		} catch (Exception e) {
			if (!stopRequested) {
				handler.sendMessage(handler.obtainMessage(780, Integer.valueOf(taskType)));
			}
			NaviManager.getInstance().finishFlow(finalUrl);
			return 780;
		}

		try {
			// Example: startPos 1000 gives skipOffset 990 and header bytes=990-. fos stays null
			// here because the file is opened for append only after the overlap check passes.
			if (skipOffset > 0) {
				String rangeHeader = "bytes=" + skipOffset + "-";
				connection.setRequestProperty("RANGE", rangeHeader);
				fis = new FileInputStream(targetFile);
				fos = null;
			} else {
				fos = new FileOutputStream(targetFile);
			}
			in = connection.getInputStream();

			if (skipOffset > 0) {
				byte[] oldBuf = new byte[10];
				byte[] newBuf = new byte[10];
				try {
					// Reads the last 10 local bytes before startPos and the first 10 bytes of the
					// ranged response, so the two can be compared.
					fis.skip(skipOffset);
					fis.read(oldBuf);
					in.read(newBuf);
				} catch (Exception e) {
					if (!stopRequested) {
						handler.sendMessage(handler.obtainMessage(783, Integer.valueOf(taskType)));
					}
					NaviManager.getInstance().finishFlow(finalUrl);
					return 783;
				}

				// A differing byte means the server content does not match the partial file, so
				// the resume ends with 783 rather than appending mismatched data; a stop seen
				// during the check returns 781, which is posted regardless of the flag.
				for (int i = 0; i < 10; i++) {
					if (stopRequested) {
						if (fis != null) {
							try {
								fis.close();
								fis = null;
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						handler.sendMessage(handler.obtainMessage(781, Integer.valueOf(taskType)));
						NaviManager.getInstance().finishFlow(finalUrl);
						return 781;
					}

					if (oldBuf[i] != newBuf[i]) {
						if (fis != null) {
							try {
								fis.close();
								fis = null;
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (!stopRequested) {
							handler.sendMessage(handler.obtainMessage(783, Integer.valueOf(taskType)));
						}
						NaviManager.getInstance().finishFlow(finalUrl);
						return 783;
					}
				}
			}

			if (fis != null) {
				try {
					fis.close();
					fis = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			if (!stopRequested) {
				handler.sendMessage(handler.obtainMessage(780, Integer.valueOf(taskType)));
			}
			stopRequested = true;
			NaviManager.getInstance().finishFlow(finalUrl);
			return 780;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		try {
			// Because the 10 overlap bytes were already consumed from the response, appending
			// continues exactly at startPos; a fresh download truncates the file instead.
			if (skipOffset > 0) {
				fos = new FileOutputStream(targetFile, true);
			} else {
				fos = new FileOutputStream(targetFile);
			}
		} catch (Exception e2) {
			// Disk-full and quota errors are recognised from the errno names in the exception
			// message and reported as 790 regardless of stopRequested.
			String errMsg = e2.getMessage();
			// Out of disk space or quota
			if (errMsg != null
					&& (errMsg.toUpperCase().contains("ENOSPC") || errMsg.toUpperCase()
							.contains("EDQUOT"))) {
				handler.sendMessage(handler.obtainMessage(790, Integer.valueOf(taskType)));
				result = 790;
				try {
					if (fis != null) {
						fis.close();
					}
					if (in != null) {
						in.close();
					}
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				return result;
			}

			e2.printStackTrace();
			if (!stopRequested) {
				handler.sendMessage(handler.obtainMessage(780, Integer.valueOf(taskType)));
			}
			stopRequested = true;
			// The traffic record uses bytesWritten, the bytes from this call only, under the
			// category produced by classifyUrl.
			if (AppSettings.isTrafficStatEnabled()) {
				NaviManager.getInstance().finishFlow(finalUrl);
				NaviManager.getInstance().getTrafficRecorder()
						.record(classifyUrl(finalUrl), NetworkState.getNetType(), 0, bytesWritten, true);
			}
			result = 780;
			try {
				if (fis != null) {
					fis.close();
				}
				if (in != null) {
					in.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		try {
			byte[] buf = new byte[1024];
			int len = 0;
			int times = 0;

			// These task types are downloaded whole and may be encrypted before saving
			if (taskType == 4 || taskType == 5) {
				// The whole body is kept in memory before any write, so no progress messages are
				// sent and neither byte counter changes on this path.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				while ((len = in.read(buf)) != -1) {
					bos.write(buf, 0, len);
				}
				byte[] data = bos.toByteArray();
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// A body of 4 bytes or fewer is treated as a failure and returns 780.
				if (data.length <= 4) {
					if (!stopRequested) {
						handler.sendMessage(handler.obtainMessage(780, Integer.valueOf(taskType)));
					}
					stopRequested = true;
					if (AppSettings.isTrafficStatEnabled()) {
						NaviManager.getInstance().finishFlow(finalUrl);
						NaviManager.getInstance().getTrafficRecorder()
								.record(classifyUrl(finalUrl), NetworkState.getNetType(), 0,
										bytesWritten, true);
					}
					result = 780;
					return result;
				}

				// Builds the string from the first 11 bytes with the default charset. A body of 5
				// to 10 bytes throws here and ends in the outer catch as 780. A body equal to
				// either error string posts 789 regardless of stopRequested.
				String s = new String(data, 0, 11);
				if (s.equals("error=80001") || s.equals("error=80002")) {
					handler.sendMessage(handler.obtainMessage(789, Integer.valueOf(taskType)));
					result = 789;
					return result;
				}

				// A stop requested while the body was buffering discards it: nothing is written
				// and 781 is posted.
				if (stopRequested) {
					fos.flush();
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					connection.disconnect();
					handler.sendMessage(handler.obtainMessage(781, Integer.valueOf(taskType)));
					if (AppSettings.isTrafficStatEnabled()) {
						NaviManager.getInstance().finishFlow(finalUrl);
						NaviManager.getInstance().getTrafficRecorder()
								.record(classifyUrl(finalUrl), NetworkState.getNetType(), 0,
										bytesWritten, true);
					}
					result = 781;
					return result;
				}

				// Only type 5 goes through the NaviManager cipher, and only when encryption is
				// enabled; type 4 is written as received.
				switch (taskType) {
				case 4:
					if (AppSettings.isEncryptEnabled()) {
						fos.write(data, 0, data.length);
					} else {
						fos.write(data, 0, data.length);
					}
					break;

				case 5:
					if (AppSettings.isEncryptEnabled()) {
						byte[] encrypted = NaviManager.getInstance().getCipher().encrypt(data);
						fos.write(encrypted, 0, encrypted.length);
					} else {
						fos.write(data, 0, data.length);
					}
					break;
				}

				fos.flush();
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Waits 200 ms on this object's monitor before reporting completion; wait requires
				// holding the lock, which the synchronized block provides.
				synchronized (this) {
					wait(200L);
				}
			} else {
				// Each read is written straight to the file, and stopRequested is checked before
				// every write, so a stop drops at most the buffer just read.
				while ((len = in.read(buf)) != -1) {
					if (stopRequested) {
						fos.flush();
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						connection.disconnect();
						handler.sendMessage(handler.obtainMessage(781, Integer.valueOf(taskType)));
						if (AppSettings.isTrafficStatEnabled()) {
							NaviManager.getInstance().finishFlow(finalUrl);
							NaviManager.getInstance().getTrafficRecorder()
									.record(classifyUrl(finalUrl), NetworkState.getNetType(), 0,
											bytesWritten, true);
						}
						result = 781;
						return result;
					}

					fos.write(buf, 0, len);
					downloadedBytes += len;
					bytesWritten += len;
					// Example: when every read fills the 1024-byte buffer, a 787 progress message
					// and a flush happen after each 4096 bytes.
					times++;
					// Report progress and flush every fourth buffer
					if (times % 4 == 0) {
						if (!stopRequested) {
							handler.sendMessage(handler.obtainMessage(787,
									Integer.valueOf(taskType)));
						}
						fos.flush();
					}
				}
				fos.flush();
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				synchronized (this) {
					wait(200L);
				}
			}
		} catch (Exception e1) {
			String errMsg = e1.getMessage();
			// Out of disk space or quota
			if (errMsg != null
					&& (errMsg.toUpperCase().contains("ENOSPC") || errMsg.toUpperCase()
							.contains("EDQUOT"))) {
				handler.sendMessage(handler.obtainMessage(790, Integer.valueOf(taskType)));
				result = 790;
				return result;
			}

			e1.printStackTrace();
			if (!stopRequested) {
				handler.sendMessage(handler.obtainMessage(780, Integer.valueOf(taskType)));
			}
			stopRequested = true;
			if (AppSettings.isTrafficStatEnabled()) {
				NaviManager.getInstance().finishFlow(finalUrl);
				NaviManager.getInstance().getTrafficRecorder()
						.record(classifyUrl(finalUrl), NetworkState.getNetType(), 0, bytesWritten, true);
			}
			result = 780;
			return result;
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (in != null) {
					in.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Success posts 24581 and then 779, each only if no stop was requested, and then marks the
		// task idle.
		if (!stopRequested) {
			handler.sendMessage(handler.obtainMessage(24581, Integer.valueOf(taskType)));
		}
		if (!stopRequested) {
			handler.sendMessage(handler.obtainMessage(779, Integer.valueOf(taskType)));
		}
		stopRequested = true;
		if (AppSettings.isTrafficStatEnabled()) {
			NaviManager.getInstance().finishFlow(finalUrl);
			NaviManager.getInstance().getTrafficRecorder()
					.record(classifyUrl(finalUrl), NetworkState.getNetType(), 0, bytesWritten, true);
		}
		return 779;
	}

	/**
	 * Always starts at offset 0 with progress reset, so any existing content of the file is
	 * overwritten.
	 */
	public int startDownload(String rawUrl) {
		stopRequested = false;
		downloadedBytes = 0;
		handler.sendMessage(handler.obtainMessage(786, Integer.valueOf(taskType)));
		return download(0, rawUrl);
	}

	/**
	 * The current file length is both the starting progress and the start position; a length of 10
	 * or less makes download restart from offset 0.
	 */
	public int resumeDownload(String rawUrl) {
		stopRequested = false;
		downloadedBytes = getFileLength();
		handler.sendMessage(handler.obtainMessage(788, Integer.valueOf(taskType)));
		return download(getFileLength(), rawUrl);
	}

	/**
	 * Only sets the flag; a running download notices it at its next check and returns 781.
	 */
	public void stop() {
		stopRequested = true;
	}

	/**
	 * Differs from moveToDir: a failed rename is accepted when the source no longer exists, and
	 * downloadedBytes is not updated. The method returns whichever file targetFile ends up naming.
	 */
	public File moveToAndGet(File newDir) {
		if (!targetFile.getParent().equals(newDir.getAbsolutePath())) {
			File newFile = new File(newDir, targetFile.getName());
			if (!targetFile.renameTo(newFile) && targetFile.exists()) {
				return targetFile;
			}
			targetFile.delete();
			targetFile = newFile;
		}
		return targetFile;
	}

	public boolean deleteFile() {
		return targetFile.delete();
	}

	// Maps a download URL to the category used for traffic statistics
	private String classifyUrl(String url) {
		// Example: for an input ending in FILENAME=a.apk&NetType=1, the first '&' piece a.apk
		// gives UpdateAPK. Anything unmatched, including input with no FILENAME= or with it
		// appearing twice, falls back to the whole URL.
		String category = null;
		String[] parts = url.split("FILENAME=");
		if (parts.length == 2) {
			if (parts[1].endsWith(".irf")) {
				category = "TTS";
			} else if (parts[1].equalsIgnoreCase("GPS_ti_help.png")) {
				category = "GPSTEST";
			} else if (parts[1].endsWith(".png")) {
				// APP=boot may appear on either side of FILENAME=; a png without it stays
				// unclassified and falls back to the URL.
				if (parts[0].contains("APP=boot") || parts[1].contains("APP=boot")) {
					category = "FlashBoot";
				}
			} else if (parts[1].contains("&")) {
				String[] subParts = parts[1].split("&");
				if (subParts != null && subParts.length > 0) {
					if (subParts[0].endsWith(".apk")) {
						category = "UpdateAPK";
					}
				}
			}
		}
		if (category == null) {
			category = url;
		}
		return category;
	}
}
