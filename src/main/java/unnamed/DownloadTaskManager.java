/*
 * Runs file downloads on AsyncTask workers, resuming partial files, and mirrors their progress
 * into list item views and a status-bar notification. startDownload either reuses the item's
 * running worker or creates a DownloadWorker. It registers the new worker in the static tasks map
 * by URL and as the item's callback, then runs it on the thread pool. The worker streams bytes
 * into a partial file and publishes progress to whichever view is currently bound. When the file
 * is complete it is renamed, and the subclass's isDownloadAllowed decides between FINISHING and
 * IDEL.
 */
package unnamed;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.evleria.NaviManager;
import com.evleria.camera.CameraDownloadItem;
import com.evleria.camera.CameraListAct;
import com.evleria.download.DownloadDataItemView;
import com.evleria.download.DownloadTask.State;
import com.evleria.maplet.offlinedownload.ProvinceDownloadTask;
import com.evleria.maplet.offlinedownload.ProvinceListActivity;
import com.evleria.routeImg.RouteImgItem;
import com.evleria.routeImg.RouteImgListAct;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tts.TTSListActivity;
import com.evleria.tts.download.TtsDownloadItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Subclasses supply isDownloadAllowed, which is consulted once a complete file is present, both
 * for a file already on disk and after a fresh transfer.
 */
public abstract class DownloadTaskManager {

    protected Activity        activity;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Static so cancelAllNotifications can reach it without an instance; each constructor
     * overwrites it, and it stays null until the first manager is built.
     */
    private static NotificationManager notificationManager;

    /**
     * When false, the worker's copy loop publishes no progress, so neither the bound view nor the
     * notification changes during the transfer.
     */
    private boolean notifyProgress = true;

    /**
     * Shared by all managers and keyed by item URL; a worker is put here when started and removed
     * in removeNotification when it finishes or is cancelled.
     */
    public static   Map<String, DownloadWorker> tasks = new HashMap<String, DownloadWorker>();
    /**
     * Gives each worker a distinct notification id, starting at 1000 and counting up.
     */
    private static  final AtomicInteger idGenerator = new AtomicInteger(1000);

    public DownloadTaskManager(Activity activity) {
        this.activity       = activity;
        notificationManager = (NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(activity);
    }

    /**
     * Called on the background thread after the file is in place; true yields FINISHING with the
     * downloaded message, false yields IDEL.
     */
    public abstract boolean isDownloadAllowed(com.evleria.download.DownloadTask item);

    public void setNotifyProgress(boolean notifyProgress) {
        this.notifyProgress = notifyProgress;
    }

    /**
     * Publishing null progress reaches onProgressUpdate on the UI thread, which removes this
     * worker's notification and rebinds its current view through attachView.
     */
    public void detachTask(com.evleria.download.DownloadTask item) {
        DownloadWorker task = item.getCallback();
        if (task != null && !task.isCancelled()) {
            task.publishDetached();
        }
    }

    public static void cancelAllNotifications() {
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    /**
     * Only the item's callback worker is cancelled; cancel(true) interrupts the background thread,
     * and onCancelled then resets the item's state and drops the notification.
     */
    public static void cancelTask(com.evleria.download.DownloadTask item){
        DownloadWorker task = findTask(item);
        if (task == null || task.isCancelled()) {
            return;
        }
        task.cancel(true);
    }

    public void attachView(com.evleria.download.DownloadTask item, DownloadDataItemView view){
        DownloadWorker task = findTask(item);
        // A live worker takes over the view so later progress lands in it; otherwise the view only
        // shows the item's stored state.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING && !task.isCancelled()){
            view.bindItem(item);
            task.bindView(view);
        } else{
             view.bindItem(item);
        }

    }

    public void startDownload(com.evleria.download.DownloadTask item, DownloadDataItemView view){
        DownloadWorker task = findTask(item);
        // Reuse check: a running, uncancelled worker for this item is kept, so starting the same
        // item again does not open a second transfer of the same file.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING && !task.isCancelled()){
            view.bindItem(item);
            task.bindView(view);
        } else{
            // The worker is registered in tasks and as the item's callback before it runs, so
            // findTask and getCurrentView already see it when the first progress arrives.
            task = new DownloadWorker(view, item);
            tasks.put(item.url, task);
            item.setCallback(task);
            view.bindItem(item);
            // The thread pool executor lets several downloads run at once instead of queuing on
            // AsyncTask's serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        }
    }

    /**
     * With a view, the worker is returned only if that view currently shows this item, which skips
     * rows recycled for another item; without a view, the item's callback is returned as is.
     */
    private static DownloadWorker findTask(com.evleria.download.DownloadTask item, DownloadDataItemView view){
        if (view != null){
            return item.equals(view.getItem()) ? item.getCallback() : null;
        } else{
            return item.getCallback();
        }
    }

    private static DownloadWorker findTask(com.evleria.download.DownloadTask item){
        return findTask(item, null);
    }


    /**
     * Fails when external storage is not mounted; otherwise creates the directory so StatFs has a
     * path to query, then checks free space.
     */
    private boolean ensureSpace(String savePath, long requiredBytes) {
        if (!isStorageMounted())
            return false;

        File path = new File(savePath);
        if (!path.exists())
            path.mkdirs();

        return hasFreeSpace(savePath, requiredBytes);
    }

    private boolean isStorageMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Example: 1000 available blocks of 4096 bytes give 4,096,000 bytes, which passes for
     * 4,000,000 required but not for exactly 4,096,000, since the comparison is strict.
     */
    private boolean hasFreeSpace(String savePath, long requiredBytes) {
        StatFs statFs = new StatFs(savePath);

        // Casting the block count to long before multiplying keeps large volumes from overflowing
        // int arithmetic.
        @SuppressWarnings("deprecation")
        long availableBytes = (long) statFs.getAvailableBlocks()
                * statFs.getBlockSize();

        return availableBytes > requiredBytes;
    }

    /**
     * Progress values are pairs of bytes written so far and expected total; the result is the item
     * state the UI thread applies in onPostExecute.
     */
    public class DownloadWorker extends AsyncTask<Void, Long, com.evleria.download.DownloadTask.State> {

        /**
         * Held weakly so the worker does not keep a view alive; replaced by bindView and read by
         * getCurrentView, both under lock.
         */
        private WeakReference<DownloadDataItemView> viewRef;
        private com.evleria.download.DownloadTask item;
        private static final int BUFFER_SIZE = 1024;
        private int      notificationId;
        /**
         * Last percentage shown in the notification, used to skip updates that do not advance by
         * at least one point.
         */
        private int      lastProgress;
        private PendingIntent pendingIntent;
        private final Object lock = new Object();

        /**
         * The notification id is taken once per worker, so a restarted download gets a new id.
         */
        DownloadWorker(DownloadDataItemView view, com.evleria.download.DownloadTask item){
            this.viewRef                  = new WeakReference<DownloadDataItemView>(view);
            this.item                     = item;
            notificationId                = idGenerator.getAndIncrement();
            // The content intent opens the list screen matching the item's type; for any other
            // type it stays null and the notification has no tap action.
            if (this.item instanceof TtsDownloadItem)
                pendingIntent = PendingIntent.getActivity(activity, 0, new Intent(activity, TTSListActivity.class), 0);
            else if (this.item instanceof ProvinceDownloadTask)
                pendingIntent = PendingIntent.getActivity(activity, 0, new Intent(activity, ProvinceListActivity.class), 0);
            else if (this.item instanceof RouteImgItem)
                pendingIntent = PendingIntent.getActivity(activity, 0, new Intent(activity, RouteImgListAct.class), 0);
            else if (this.item instanceof CameraDownloadItem)
                pendingIntent = PendingIntent.getActivity(activity, 0, new Intent(activity, CameraListAct.class), 0);
        }

        /**
         * Called on the UI thread when a row is rebound; the old reference is cleared so the
         * previous view stops receiving progress.
         */
        public void bindView(DownloadDataItemView view) {
            synchronized (lock){
                this.viewRef.clear();
                this.viewRef = new WeakReference<DownloadDataItemView>(view);
            }
        }

        public com.evleria.download.DownloadTask getItem(){
            return item;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        /** Publishes null progress (AsyncTask keeps publishProgress to the task itself). */
        void publishDetached() {
            publishProgress((Long[]) null);
        }

        @Override
        protected com.evleria.download.DownloadTask.State doInBackground(Void... params) {
            item.state = State.RUNNING;
            // Publishing with no values lands in onProgressUpdate's null branch, which rebinds the
            // view so it shows the running state and clears any notification.
            publishProgress(null);

            File tempPath = new File(item.saveDir);
            if (tempPath != null && !tempPath.exists())
                tempPath.mkdirs();

            // originFile holds the partial download and destFile is its final name; bytes are only
            // ever written to originFile, which is renamed once complete.
            File originFile = new File(tempPath, item.fileName);
            File destFile = new File(tempPath, item.altFileName);

            // A final file of exactly the expected size means the work is already done, so no
            // connection is opened.
            if (destFile.exists() && destFile.length() == item.size) {
                if (isCancelled())
                    return State.IDEL;
                if (isDownloadAllowed(item)) {
                    item.message = "已下载";
                    return State.FINISHING;
                }
                return State.IDEL;
            }

            try {
                // A stale final file is removed; a partial longer than the expected size cannot be
                // a valid prefix, so it is emptied by recreating it.
                if (destFile.exists())
                    destFile.delete();
                if (!originFile.exists())
                    originFile.createNewFile();
                else if (originFile.length() > item.size) {
                    originFile.delete();
                    originFile.createNewFile();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                item.message = "网络错误";
                return State.IDEL;
            }
            // Each pass resumes from the current partial length; the loop repeats when a
            // connection ends before the file reaches item.size.
            while (originFile.length() < item.size) {
                // resume 10 bytes before the end so the overlap can be verified
                long start = originFile.length() - 10;
                // Partials of 10 bytes or fewer leave no room for the overlap check, so they are
                // discarded and the download restarts at byte 0.
                if(start <= 0) {
                    originFile.delete();
                    try {
                        originFile.createNewFile();
                        start = 0;
                    } catch (IOException e) {
                        item.message = "网络错误";
                        return State.IDEL;
                    }
                }

                // Each attempt is bracketed by recordFlow here and finishFlow on the error paths
                // and after the loop.
                NaviManager.getInstance().recordFlow(item.url, false, true);
                URL url = null;
                HttpURLConnection conn = null ;
                try {
                    url = new URL(item.url);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(30000);
                    conn.setRequestProperty("user-agent", HttpHelper.userAgent);
                    conn.setRequestProperty("x-up-devcap-appinfo", HttpHelper.appInfo);
                    // Identity headers are sent encrypted through DesCrypto; if encryption throws,
                    // the plain value is sent instead.
                    if(HttpHelper.imsi != null && !HttpHelper.imsi.equals("")) {
                        try {
                            conn.setRequestProperty("x-up-imsi", DesCrypto.encryptWithDefaultKey(HttpHelper.imsi));
                        } catch (Exception e) {
                            conn.setRequestProperty("x-up-imsi", HttpHelper.imsi);
                        }
                    }
                    try {
                        conn.setRequestProperty("x-up-calling-line-id", DesCrypto.encryptWithDefaultKey(HttpHelper.mdn));
                    } catch (Exception e) {
                        conn.setRequestProperty("x-up-calling-line-id", HttpHelper.mdn);
                    }
                    conn.setRequestProperty("x-up-sdk-version", HttpHelper.sdkVersion);
                    conn.setRequestProperty("x-up-agent", HttpHelper.userAgent);
                    try {
                        conn.setRequestProperty("x-up-mdn", DesCrypto.encryptWithDefaultKey(HttpHelper.mdn));
                    } catch (Exception e) {
                        conn.setRequestProperty("x-up-mdn", HttpHelper.mdn);
                    }
                    try {
                        conn.setRequestProperty("x-up-devcap-platform-id", DesCrypto.encryptWithDefaultKey(HttpHelper.platformId));
                    } catch (Exception e) {
                        conn.setRequestProperty("x-up-devcap-platform-id", HttpHelper.platformId);
                    }
                    conn.setRequestProperty("x-up-devcap-brewlicense", HttpHelper.brewLicense);
                    conn.setRequestProperty("x-up-hostip", HttpHelper.hostIp);
                    conn.setRequestProperty("x-up-sdk-version", HttpHelper.sdkVersion);
                    conn.setRequestProperty("x-up-agent", HttpHelper.userAgent);
                } catch (Exception e1) {
                    NaviManager.getInstance().finishFlow(item.url);
                    item.message = "网络错误";
                    return State.IDEL;
                }

                FileInputStream fis = null;
                FileOutputStream fos = null;
                try {
                    // For a resume, the partial is opened for reading to fetch its last 10 bytes;
                    // for a fresh start, opening it for writing empties it.
                    if (start > 0) {
                        conn.setRequestProperty("RANGE", "bytes=" + start + "-");
                        // Identity encoding keeps the server from compressing the body, so Range
                        // offsets and byte counts match the file on disk.
                        if (Build.VERSION.SDK_INT >= 17)
                            conn.setRequestProperty("Accept-Encoding", "identity");
                        fis = new FileInputStream(originFile);
                    } else {
                        conn.setRequestProperty("RANGE", "bytes=" + 0 + "-");
                        if (Build.VERSION.SDK_INT >= 17)
                            conn.setRequestProperty("Accept-Encoding", "identity");
                        fos = new FileOutputStream(originFile);
                    }

                    long total = 0;

                    try {
                        total = conn.getContentLength();
                    } catch (Exception e) {
                        NaviManager.getInstance().finishFlow(item.url);
                        item.message = "网络错误";
                        return State.IDEL;
                    }

                    // A negative content length means the server gave no size, which cannot be
                    // checked against free space, so the attempt fails.
                    if (total < 0) {
                        NaviManager.getInstance().finishFlow(item.url);
                        item.message = "网络错误";
                        return State.IDEL;
                    }
                    // The space checked is this response's length, which for a resume is only the
                    // remaining part plus the 10 overlap bytes.
                    if (!ensureSpace(item.saveDir, total)) {
                        item.message = "空间不足";
                        return State.IDEL;
                    }

                    InputStream input = null;
                    try {
                        input = conn.getInputStream();
                    } catch (Exception e) {
                        try {
                            if (input != null)
                                input.close();
                        } catch (IOException e2) {
                        }
                        NaviManager.getInstance().finishFlow(item.url);
                        item.message = "网络错误";
                        return State.IDEL;
                    }

                    // Overlap check: the 10 local bytes at start must equal the first 10 bytes of
                    // the response; those 10 are then consumed from input, so the rest of the
                    // stream continues exactly at the partial's end.
                    if(start > 0){
                        byte[] data1 = new byte[10];
                        byte[] data2 = new byte[10];
                        fis.skip(start);
                        fis.read(data1);
                        input.read(data2);
                        for(int i=0;i<10; i++){
                            if(isCancelled()) {
                                if (fis != null)
                                {
                                    try{
                                        fis.close();
                                        fis = null;
                                    }catch(IOException e1){}
                                }
                                if(input != null){
                                    try {
                                        input.close();
                                    } catch (IOException e) {
                                    }
                                }
                                return State.IDEL;
                            }
                            // A mismatch means the server's file differs from the partial, so the
                            // partial is deleted and RUNNING is returned, which onPostExecute
                            // turns into a fresh download from zero.
                            if(data1[i] != data2[i]) {
                                if (fis != null)
                                {
                                    try{
                                        fis.close();
                                        fis = null;
                                    }catch(IOException e1){}
                                }
                                if(input != null){
                                    try {
                                        input.close();
                                    } catch (IOException e) {
                                    }
                                }
                                originFile.delete();
                                return State.RUNNING;
                            }
                        }
                    }
                    if (fis != null)
                    {
                        try{
                            fis.close();
                            fis = null;
                        }catch(IOException e1){}
                    }

                    try{
                        long tmpLength = 0;
                        // Appending keeps the verified partial, and tmpLength starts at its length
                        // so progress counts the whole file, e.g. 5000 plus each buffer read.
                        if (start > 0) {
                            fos = new FileOutputStream(originFile,true);
                            tmpLength = originFile.length();
                        } else {
                            fos = new FileOutputStream(originFile);
                        }
                        int readLength;
                        byte[] buffer = new byte[BUFFER_SIZE];
                        for (; (readLength = input.read(buffer)) != -1;) {
                            fos.write(buffer, 0, readLength);
                            tmpLength += readLength;
                            // Flushing after every buffer keeps originFile.length() in step with
                            // the bytes received, which the resume logic relies on if the task
                            // stops.
                            fos.flush();
                            if (notifyProgress)
                                publishProgress(tmpLength, item.size);
                            // Cancellation is checked after each buffer of at most 1024 bytes,
                            // leaving the partial on disk for a later resume.
                            if (isCancelled()) {
                                if (fis != null)
                                {
                                    try{
                                        fis.close();
                                        fis = null;
                                    }catch(IOException e1){}
                                }
                                try {
                                    if (input != null) {
                                        input.close();
                                        input = null;
                                    }
                                    if (fos != null) {
                                        fos.close();
                                        fos = null;
                                    }
                                } catch (IOException e) {
                                }
                                return State.IDEL;
                            }
                        }
                        fos.flush();
                        if (fis != null)
                        {
                            try{
                                fis.close();
                                fis = null;
                            }catch(IOException e1){}
                        }
                        try {
                            if (input != null) {
                                input.close();
                                input = null;
                            }
                            if (fos != null) {
                                fos.close();
                                fos = null;
                            }
                        } catch (IOException e) {
                        }
                    }catch (Exception e){
                        // Any read or write failure leaves the partial as it is, so the next start
                        // resumes from it.
                        NaviManager.getInstance().finishFlow(item.url);
                        item.message = "网络错误";
                        return State.IDEL;
                    }
                    finally{
                        try {
                            if (fis != null)
                            {
                                try{
                                    fis.close();
                                }catch(IOException e1){}
                            }
                            if (input != null) {
                                input.close();
                                input = null;
                            }
                            if (fos != null) {
                                fos.close();
                                fos = null;
                            }
                        } catch (IOException e) {
                        }
                    }

                } catch (Exception e1) {
                    NaviManager.getInstance().finishFlow(item.url);
                    item.message = "网络错误";
                    return State.IDEL;
                }
                finally{
                    if (fis != null)
                    {
                        try{
                            fis.close();
                        }catch(IOException e1){}
                    }
                }
            }
            // Reached only once the partial has at least item.size bytes; it is renamed to the
            // final name before the allow check.
            NaviManager.getInstance().finishFlow(item.url);
            originFile.renameTo(destFile);
            // A cancel that arrives after the rename still returns IDEL but leaves the complete
            // file under its final name, which the size check at the top accepts next time.
            if (isCancelled())
                return State.IDEL;
            if (isDownloadAllowed(item)) {
                item.message = "已下载";
                return State.FINISHING;
            }
            return State.IDEL;
        }

        @Override
        protected void onPostExecute(com.evleria.download.DownloadTask.State resultState) {
            // RUNNING comes only from a failed overlap check and means restart; every other state
            // is stored on the item and shown.
            switch (resultState) {
                case RUNNING:
                    DownloadDataItemView view = getCurrentView();
                    if (view != null){
                        // Marking this worker cancelled makes startDownload's reuse check fail, so
                        // a new worker is created instead of rebinding to this one; the restart
                        // happens only while a view still shows the item.
                        cancel(true);
                        startDownload(item, view);
                    }
                    break;

                default:
                    item.state = resultState;
                    view = getCurrentView();
                    if (view != null){
                        view.bindItem(item);
                    }
                    break;
            }
            removeNotification();
            super.onPostExecute(resultState);

        }

        /**
         * Drops both the notification and the tasks entry for the item's URL.
         */
        private void removeNotification() {
            notificationManager.cancel(notificationId);
            tasks.remove(item.url);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Only the worker that is still the item's callback resets its state, so a replaced
            // worker cannot overwrite the state of a newer one.
            if (item.getCallback() == this) {
                item.state = State.IDEL;
                DownloadDataItemView view = getCurrentView();
                if (view != null)
                    view.bindItem(item);
            }
            removeNotification();
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            DownloadDataItemView view = getCurrentView();
            if (view != null)
                if (values != null)
                    view.updateProgress(values[0], values[1]);
                else{
                    attachView(item, view);
                }

            if (values != null) {
                // Example: 512000 of 2048000 bytes gives 25; the notification is rebuilt only when
                // that rises at least one point above lastProgress.
                int progress = (int) (100 * values[0] / values[1]);
                if (progress - lastProgress >= 1) {
                    lastProgress = progress;
                    notificationBuilder
                            .setSmallIcon(android.R.drawable.stat_sys_download)
                            .setContentTitle((CharSequence) (item.name + "正在下载"))
                            .setContentText((CharSequence) (values[0] * 100 / values[1] + "%"));
                    notificationBuilder.setProgress(100, progress, false);

                    if (pendingIntent != null)
                        notificationBuilder
                                .setContentIntent(pendingIntent);

                    Notification notification = notificationBuilder
                            .build();
                    notificationManager.notify(notificationId,
                            notification);
                }
            } else {
                // Null values come from publishDetached or the start of doInBackground and remove
                // the notification.
                notificationManager.cancel(notificationId);
            }
            super.onProgressUpdate(values);
        }

        /**
         * Returns the bound view only while this worker is still the callback of the item that
         * view shows; otherwise null, so stale workers leave recycled views alone.
         */
        private DownloadDataItemView getCurrentView() {
            synchronized (lock) {
                DownloadDataItemView view = viewRef.get();
                if (this != findTask(item, view)) {
                    return null;
                }
                return view;
            }
        }

    }


}
