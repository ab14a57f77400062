/*
 * Drives the city-list update: start launches a CityListTask, and handleMessage stores the
 * announced key, version, URL and size in static fields and then lets downloadToFile start, resume
 * or finish the download through the shared DownloadManager. All file state and the downloader are
 * static, so the most recently constructed instance decides which downloader is used. Nothing in
 * this class calls handleMessage; it acts only on messages passed to it.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evleria.NaviManager;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpdateManager {
    private static final int MSG_BASE = 24576;
    /**
     * The codes are MSG_BASE plus 1 to 5; CityListTask sends the no-new-version, failed and
     * success codes.
     */
    public static final int MSG_DONE = 24580;
    public static final int MSG_DOWNLOAD_FAILED = 24578;
    public static final int MSG_DOWNLOAD_SUCCESS = 24579;
    public static final int MSG_NO_NEW_VERSION = 24577;
    public static final int MSG_VERIFY = 24581;
    public static String cityListDir;
    private static DownloadManager downloader;
    private static File finalFile;
    private static File targetDir;
    private static File tempFile;
    public static int totalSize;
    private Context context;
    private CityListTask cityListTask;
    private Handler handler;
    public static String version;
    public static String key;
    public static String fileName;
    public static String downloadUrl;

    static {
        version = "";
        totalSize = 0;
        key = null;
        fileName = null;
        downloadUrl = null;
        // The NaviManager singleton must already have a context when this class is first loaded.
        cityListDir = NaviManager.getInstance().getContext().getFilesDir().getAbsolutePath() + "/enavi/citylist/";
        downloader = null;
    }

    public UpdateManager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        downloader = new DownloadManager(this.context, handler, 6);
    }


    public void start() {
        // The previous task is asked to cancel before a new task runs on a freshly created cached
        // thread pool.
        this.cancel();
        ExecutorService executorService = Executors.newCachedThreadPool();
        this.cityListTask = new CityListTask(this.context, this.handler);
        this.cityListTask.executeOnExecutor(executorService);
    }

    public void cancel() {
        if (cityListTask != null) {
            this.cityListTask.cancel(true);
        }
    }


    /**
     * Names are compared against fileName ignoring case. A null listing is swallowed.
     */
    private static void removeFilesExcept(final String fileDir, final String fileName) {
        final File[] listFiles = new File(fileDir).listFiles();
        try {
            for (int i = 0; i < listFiles.length; ++i) {
                final String lowerCase = listFiles[i].getName().toLowerCase();
                if (!lowerCase.equalsIgnoreCase(fileName)) {
                    listFiles[i].delete();
                }
            }
        } catch (RuntimeException ex) {
        }
    }

    /**
     * Both paths are canonicalized, so only a file directly inside dir passes; a name with ".." or
     * a separator resolves to another parent and gives false.
     */
    private static boolean isInsideDirectory(final File dir, final File file) throws IOException {
        final File parent = file.getCanonicalFile().getParentFile();
        return parent != null && parent.equals(dir.getCanonicalFile());
    }

    private static void downloadToFile(final String url, final String dirPath)
            throws IOException {

        // Example: key "a/b/city.dat" gives fileName "city.dat", with the partial download kept as
        // "city.dat.tmp".
        final String tempName = UpdateManager.fileName + ".tmp";
        final File dir = new File(dirPath);
        final File temp = new File(dir, tempName);
        final File target = new File(dir, UpdateManager.fileName);
        if (!isInsideDirectory(dir, temp) || !isInsideDirectory(dir, target)) {
            return;
        }
        // Kept in statics so a later MSG_VERIFY works on the same files.
        UpdateManager.targetDir = dir;
        UpdateManager.tempFile = temp;
        UpdateManager.finalFile = target;
        if (UpdateManager.targetDir.exists()) {
            UpdateManager.downloader.prepare(UpdateManager.targetDir, tempName);
            // The downloader's byte count is compared with totalSize: equal saves and prunes, 0
            // starts fresh, between 0 and totalSize resumes, above it discards and restarts; e.g.
            // 400 of 1000 resumes.
            if (UpdateManager.tempFile.exists()) {
                if (UpdateManager.downloader.getDownloadedBytes() == UpdateManager.totalSize) {
                    if (UpdateManager.tempFile != null && UpdateManager.tempFile.exists()) {
                        UpdateManager.downloader.saveTo(UpdateManager.finalFile);
                        removeFilesExcept(UpdateManager.cityListDir, UpdateManager.fileName);
                    }
                } else {
                    if (UpdateManager.downloader.getDownloadedBytes() == 0L) {
                        UpdateManager.downloader.startDownload(url);
                        return;
                    }

                    if (UpdateManager.downloader.getDownloadedBytes() > 0L && UpdateManager.downloader.getDownloadedBytes() < UpdateManager.totalSize) {
                        UpdateManager.downloader.resumeDownload(url);
                        return;
                    }
                    if (UpdateManager.downloader.getDownloadedBytes() > UpdateManager.totalSize) {
                        //下载异常
                        UpdateManager.downloader.pause();
                        UpdateManager.downloader.deleteFile();
                        UpdateManager.downloader.prepare(UpdateManager.targetDir, tempName);
                        UpdateManager.downloader.startDownload(url);
                    }
                }
            } else if (UpdateManager.tempFile.createNewFile()) {
                UpdateManager.downloader.startDownload(url);
            }
        }
    }

    /**
     * Returns true for the four handled codes and false otherwise, so MSG_DONE itself counts as
     * unhandled.
     */
    public static boolean handleMessage(final Message message, final Handler handler) {
        switch (message.what) {
            case MSG_NO_NEW_VERSION:
                handler.sendEmptyMessage(UpdateManager.MSG_DONE);
                break;
            case MSG_DOWNLOAD_FAILED:
                handler.sendEmptyMessage(UpdateManager.MSG_DONE);
                break;
            case MSG_DOWNLOAD_SUCCESS:
                if (message.obj != null) {
                    final Bundle bundle = (Bundle) message.obj;
                    if (bundle != null && bundle.containsKey("key")) {
                        UpdateManager.key = bundle.getString("key");
                        // A key without "/" is used whole as the file name.
                        final String[] splitKeys = UpdateManager.key.split("/");
                        UpdateManager.fileName = splitKeys[splitKeys.length - 1];
                        UpdateManager.version = bundle.getString("version");
                        UpdateManager.downloadUrl = bundle.getString("downurl");
                        if (bundle.getString("all_size") != null) {
                            UpdateManager.totalSize = Integer.parseInt(bundle.getString("all_size"));
                        }
                        try {
                            // An IOException is printed and the message still counts as handled.
                            downloadToFile(UpdateManager.downloadUrl, UpdateManager.cityListDir);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
                break;
            case MSG_VERIFY:
                // tempFile stays null until downloadToFile has run, and saving requires the same
                // full byte count that downloadToFile checks.
                if (tempFile != null && tempFile.exists() && downloader.getDownloadedBytes() == totalSize) {
                    downloader.saveTo(finalFile);
                    removeFilesExcept(cityListDir, fileName);
                }
                break;
            default:
                return false;
        }
        return true;
    }
}
