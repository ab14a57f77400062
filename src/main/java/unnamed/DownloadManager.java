/*
 * Wraps one DownloadTask and runs its blocking start and resume calls on a background thread, so
 * callers only trigger and query. prepare must be called first: it builds the task only when a
 * Handler was supplied, and until then every query returns 0, false or null and every action does
 * nothing. Each new start or resume stops the current task, then waits for the previous worker, so
 * only the newest request runs. Three storage methods share a lazily created StorageHelper.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.io.File;

public class DownloadManager {
	
	
	private int downloadType;
	private Handler handler;
	
	public static final int STATUS_IDLE = 0;
	/**
	 * 启动线程开始
	 */
	public static final int STATUS_PENDING = 1;
	/**
	 * 正在下载
	 */
	public static final int STATUS_RUNNING = 2;
	/**
	 * 下载暂停
	 */
	public static final int STATUS_PAUSED = 3;
	/**
	 * 下载正常结束
	 */
	public static final int STATUS_FINISHED = 4;
	/**
	 * 下载失败
	 */
	public static final int STATUS_FAILED = 5;
	/**
	 * 下载取消
	 */
	public static final int STATUS_CANCELLED = 6;
	/**
	 * 等待手机网络
	 */
	public static final int STATUS_WAITING = 7;
	/**
	 * 重试下载请求
	 */
	public static final int STATUS_RETRY = 8;
	/**
	 * 下载已存在,但是状态未知
	 */
	public static final int STATUS_UNKNOWN = 9;
	/**
	 * 真正执行下载的部件
	 */
	private DownloadTask downloader;

	/**
	 * Thread of the latest start or resume request; each worker compares itself with this field to
	 * learn whether it is still the newest.
	 */
	private Thread worker = null;
	/**
	 * Android Context
	 */
	Context context;
	/**
	 * 存储助手
	 */
	private StorageHelper prefStore;
	/**
	 * 下载线程开始时置为false，结束时置为true
	 */
	private boolean downloading = false;
	
	/**
	 * 构造函数
	 * @param context Android Context
	 */
	public DownloadManager(Context context) {
		this.context = context;
	}
	
	/**
	 * 构造函数
	 * @param context Android Context
	 * @param handler 用来通知下载界面更新
	 */
	public DownloadManager(Context context, Handler handler, int downloadType) {
		this.context = context;
		this.handler = handler;
		this.downloadType = downloadType;
	}
	
	/**
	 * Builds a new task on every call; with the Context-only constructor handler stays null, so no
	 * task exists and the delegating methods fall back to their defaults.
	 */
	public void prepare(File path, String fileName) {
		if (handler != null) {
			downloader = new DownloadTask(path, fileName, handler, downloadType);
		}
	}
	
	/**
	 * 获取已经下载的字节数
	 */
	public long getDownloadedBytes() {
		return downloader != null ? downloader.getDownloadedBytes() : 0;
	}
	
	/**
	 * 移动文件
	 */
	public void moveToDirectory(File dir) {
		if (downloader != null)
			downloader.moveToDirectory(dir);
	}
	
	public void saveTo(File file) {
		if (downloader != null)
			downloader.saveTo(file);
	}
	
	/**
	 * 判断文件名是否是后缀
	 * @param suffix 文件后缀名
	 */
	public boolean matchesSuffix(String suffix) {
		return downloader != null ? downloader.matchesSuffix(suffix) : false;
	}
	
	/**
	 * 规范化URL
	 */
	public String normalizeUrl(String url) {
		return DownloadTask.normalizeUrl(url);
	}
	
	/**
	 * 返回正在下载的文件的长度
	 */
	public long getFileLength() {
		return downloader != null ? downloader.getFileLength() : 0;
	}
	
	/**
	 * 是否有下载过的数据
	 */
	public boolean hasDownloadedData() {
		return downloader != null ? downloader.hasDownloadedData() : false;
	}
	
	/**
	 * 当前下载任务是否已经开始
	 */
	public boolean isRunning() {
		return downloader != null ? downloader.isRunning() : false;
	}
	
	/**
	 * 停止下载
	 */
	public void stop() {
		if (downloader != null && worker != null) {
			downloader.stop();
			worker = null;
		}
	}
	
	/**
	 * 从头开始下载
	 */
	public void startDownload(final String url) {
		if (downloader != null) {
			// The old worker is captured before stop() clears the field so the new thread can join
			// it; DownloadTask.startDownload resets stopped to false, so without the join the old
			// read loop could keep writing alongside the new one.
			final Thread previous = worker;
			stop();
			worker = new Thread() {
				public void run() {
					if (!awaitPrevious(previous, this)) return;
					downloading = false;
					downloader.startDownload(url);
					downloading = true;
				};
			};
			worker.start();
		}
	}
	
	public void resumeDownload(final String url) {
		if (downloader != null) {
			final Thread previous = worker;
			stop();
			worker = new Thread() {
				public void run() {
					if (!awaitPrevious(previous, this)) return;
					downloading = false;
					downloader.resumeDownload(url);
					downloading = true;
				};
			};
			worker.start();
		}
	}
	
	/**
	 * Blocks until the previous worker ends and returns false if interrupted; then proceeds only
	 * if self is still registered, so for two quick calls A then B, A sees worker is B and exits.
	 */
	private boolean awaitPrevious(Thread previous, Thread self) {
		if (previous != null) {
			try {
				previous.join();
			} catch (InterruptedException e) {
				return false;
			}
		}
		return worker == self;
	}
	
	/**
	 * 暂停下载
	 */
	public void pause() {
		// Unlike stop(), leaves worker set, so a later start or resume still joins this thread
		// first.
		downloading = true;
		if (downloader != null)
			downloader.stop();
	}

	/**
	 * 移动文件
	 */
	public File moveFileTo(File destFile) {
		return downloader != null ? downloader.moveFileTo(destFile) : null;
	}

	/**
	 * 删除文件
	 */
	public boolean deleteFile() {
		return downloader != null ? downloader.deleteFile() : false;
	}

	/**
	 * Lazily creates the StorageHelper shared with clearStore and putString, then returns its
	 * hasEnoughSpace result for key and value.
	 */
	public boolean putLong(String key, long value) {

		if (prefStore == null) {
			prefStore = new StorageHelper(context);
		}
		return prefStore.hasEnoughSpace(key, value);
	}
	
	public boolean clearStore() {

		if (prefStore == null) {
			prefStore = new StorageHelper(context);
		}
		return prefStore.isExternalStorageMounted();
	}

	public boolean putString(String dirName, String dirPath) {

		if (prefStore == null) {
			prefStore = new StorageHelper(context);
		}
		return prefStore.createDirectories(dirName, dirPath);
	}

}
