/*
 * Drives app, voice-package and door-app update checks and APK downloads through Android Handler
 * messages. Instances start check tasks on their own executors; the replies arrive as messages
 * that the static handleUpdateMessage turns into dialogs, download starts or resumes, and
 * follow-up messages, while handleProgressMessage reacts to download progress and errors. Both
 * static handlers work through static fields (downloader, ownerId, silent, totalSize, apkDir and
 * the parsed update details), so they act for the most recently constructed controller. A
 * controller must be constructed before either handler runs, because most handler paths call
 * downloader without a null check.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.base.FeatureFlags;
import com.evleria.gateway.OrderManager;
import com.evleria.gateway.OrderProduct;
import com.evleria.tts.TtsManager;
import com.evleria.update.newway.DownloadService;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpdateController
{

    /**
     * Overwrites the static silent, ownerId and downloader, so a second controller redirects both
     * static handlers to its own id and DownloadManager.
     */
    public UpdateController(Context context, Handler handler, int id, boolean quiet)
    {
        super();
        this.context = context;
        this.handler = handler;
        silent = quiet;
        ownerId = id;
        downloader = new DownloadManager(this.context, this.handler, id);
    }

    public void checkAppUpdate()
    {
        // Cancels any running check first, so each controller has at most one app check in flight.
        cancelAppUpdate();
        // appName records which kind of update is running; the voice method and the voice message
        // cases write a different value.
        appName = "\u793A\u4F8B\u5E94\u7528Android\u7248";
        // A new cached pool is created on each call and not kept; the task runs on it.
        ExecutorService executor = Executors.newCachedThreadPool();
        updateTask = new UpdateCheckTask(context, handler, silent);
        updateTask.executeOnExecutor(executor);
    }

    /**
     * Leaves updateTask set after cancelling, unlike cancelVoiceUpdate, so a later call cancels
     * the same task again.
     */
    public void cancelAppUpdate()
    {
        if(updateTask != null)
            updateTask.cancel(true);
    }

    public void checkVoiceUpdate()
    {
        cancelVoiceUpdate();
        appName = "Google Voice\u8BED\u97F3\u641C\u7D22";
        ExecutorService executor = Executors.newCachedThreadPool();
        voiceTask = new VoiceUpdateTask(context, handler, silent);
        voiceTask.executeOnExecutor(executor);
    }

    public void cancelVoiceUpdate()
    {
        if(voiceTask != null)
        {
            voiceTask.cancel(true);
            // Clearing the reference makes a repeated cancel a no-op.
            voiceTask = null;
        }
    }

    /**
     * Returns true when the download message was consumed and false for unknown codes or ones
     * tagged with another ownerId, so the caller can pass the message on.
     */
    public static boolean handleProgressMessage(Message message, Activity activity)
    {
        // Messages tagged with another downloader's id are left to that downloader
        if(message.obj != null && (message.obj instanceof Integer) && ((Integer)message.obj).intValue() != ownerId)
            return false;
        switch(message.what)
        {
        // Download finished: the progress dialog is removed before the completion dialog is shown,
        // so both are never up together.
        case 779:
            activity.removeDialog(UpdateDialogs.DIALOG_DOWNLOADING);
            activity.showDialog(UpdateDialogs.DIALOG_DOWNLOAD_DONE);
            return true;

        // Failure only speaks a prompt; the open dialogs are left as they are.
        case 780:
            TtsManager.getInstance().playWithCallback(NaviManager.getInstance().getUiHandler(), 1, "\u4E0B\u8F7D\u5931\u8D25\uFF0C\u8BF7\u68C0\u67E5\u7F51\u7EDC", -1L, false);
            return true;

        // Resume error: pauses the downloader and calls deleteFile, then closes the done dialog
        // and speaks a prompt. The null check lets this run even if no controller has built a
        // downloader.
        case 783:
            if(downloader != null)
            {
                downloader.pause();
                downloader.deleteFile();
            }
            activity.removeDialog(UpdateDialogs.DIALOG_DOWNLOAD_DONE);
            TtsManager.getInstance().playWithCallback(NaviManager.getInstance().getUiHandler(), 1, "\u7EE7\u7EED\u4E0B\u8F7D\u51FA\u9519\uFF0C\u8BF7\u91CD\u65B0\u4E0B\u8F7D", -1L, false);
            return true;

        // Same clean-up as the resume error, with a different spoken prompt.
        case 784:
            if(downloader != null)
            {
                downloader.pause();
                downloader.deleteFile();
            }
            activity.removeDialog(UpdateDialogs.DIALOG_DOWNLOAD_DONE);
            TtsManager.getInstance().playWithCallback(NaviManager.getInstance().getUiHandler(), 1, "\u4E0B\u8F7D\u6587\u4EF6\u51FA\u9519\uFF0C\u8BF7\u91CD\u65B0\u4E0B\u8F7D", -1L, false);
            return true;

        // Progress, e.g. 512000 bytes downloaded of totalSize 1024000 gives percent 50 and text
        // 500KB/1000KB; both byte counts are integer-divided by 1024.
        case 787:
            long downloaded = downloader.getDownloadedBytes();
            // 0 or -1 means the size is unknown, so nothing is drawn and the division below cannot
            // hit zero.
            if(totalSize == 0 || totalSize == -1)
                return true;
            // More bytes than the announced size cannot become a valid file, so the download is
            // stopped and discarded.
            if(downloaded > (long)totalSize)
            {
                downloader.pause();
                downloader.deleteFile();
                TtsManager.getInstance().playWithCallback(NaviManager.getInstance().getUiHandler(), 1, "\u4E0B\u8F7D\u6587\u4EF6\u51FA\u9519\uFF0C\u9700\u91CD\u65B0\u4E0B\u8F7D", -1L, false);
                return true;
            } else
            {
                // Computed in long before dividing, so large files do not overflow; the result
                // rounds down.
                int percent = (int)((100L * downloaded) / (long)totalSize);
                // progressBar and progressText are static and must be assigned before code 787
                // arrives, since this case writes to them.
                progressBar.setProgress(percent);
                String s = (new StringBuffer()).append(downloaded / 1024L).append("KB").append("/").append(totalSize / 1024).append("KB").toString();
                progressText.setText(s);
                return true;
            }

        // Other known download events are consumed with no action, so they are not reported as
        // unhandled.
        case 778:
        case 781:
        case 782:
        case 785:
        case 786:
        case 788:
            return true;

        default:
            return false;
        }
    }

    /**
     * Returns true for each update or voice code it knows and false otherwise. Most cases copy the
     * server's Bundle into the static fields, then choose between an install prompt, a download
     * decision and a dialog; several post a follow-up code to the same handler.
     */
    public static boolean handleUpdateMessage(Message message, Activity activity, Handler handler)
    {
        switch(message.what)
        {
        default:
            return false;

        // Failed check: the dialog shows only when not silent, but 773 is posted either way, so
        // whatever listens for it sees the check end in every outcome.
        case 769:
            if(!silent)
                activity.showDialog(UpdateDialogs.DIALOG_EMPTY);
            handler.sendEmptyMessage(773);
            return true;

        case 770:
            if(!silent)
                activity.showDialog(UpdateDialogs.DIALOG_ALREADY_LATEST);
            // The traffic flag is switched on after a check reply, but not after a failure (769)
            // or a network error (774).
            FeatureFlags.setTrafficEnabled(true);
            handler.sendEmptyMessage(773);
            return true;

        // A network error shows its dialog even in silent mode.
        case 774:
            activity.showDialog(UpdateDialogs.DIALOG_NETWORK_ERROR);
            handler.sendEmptyMessage(773);
            return true;

        // Update available: parses the reply, then a complete file on disk gets the install
        // prompt, an existing file with a forced update continues downloading, and anything else
        // gets the new-version dialog.
        case 771:
            if(message.obj != null)
            {
                appName = "\u793A\u4F8B\u5E94\u7528Android\u7248";
                Bundle bundle = (Bundle)message.obj;
                if(bundle != null && bundle.containsKey("apk"))
                {
                    downloadUrl = bundle.getString("apk");
                    // The file name is the last path segment, taken before device parameters are
                    // appended; e.g. a/b/app.apk gives app.apk, and a trailing slash in a/b/ gives
                    // b because split drops trailing empty parts.
                    String parts[] = downloadUrl.split("/");
                    apkFileName = parts[parts.length - 1];
                    // Device parameters go onto the download URL only, never into apkFileName.
                    downloadUrl = (new StringBuilder()).append(downloadUrl).append(NaviManager.getInstance().getDeviceParams(activity)).toString();
                    versionName = bundle.getString("version");
                    updateKey = bundle.getString("key");
                    packageName = bundle.getString("pack");
                    updateNotes = bundle.getString("content");
                    // An update value of "1" forces the update; when the key is absent,
                    // forceUpdate keeps its value from an earlier message.
                    if(bundle.getString("update") != null)
                        forceUpdate = bundle.getString("update").equals("1");
                    // A missing all_size leaves totalSize from the previous message.
                    if(bundle.getString("all_size") != null)
                        totalSize = Integer.parseInt(bundle.getString("all_size"));
                    apkDir = new File((new StringBuilder()).append(NaviManager.getInstance().getBasePath()).append("apk").toString());
                    File file = new File(apkDir, apkFileName);
                    // Both tests need clearStore() to return true, and it is called a second time
                    // when the first test fails. A file whose length equals totalSize counts as
                    // fully downloaded.
                    if(downloader.clearStore() && apkDir.exists() && file.exists() && file.length() == (long)totalSize)
                    {
                        activity.showDialog(UpdateDialogs.DIALOG_INSTALL_PENDING);
                    } else
                    if(downloader.clearStore() && apkDir.exists() && file.exists() && forceUpdate)
                    {
                        boolean canDownload = UpdateDialogs.prepareDownloadDir(activity);
                        if(canDownload)
                        {
                            // prepare is given the target directory and name before the downloaded
                            // byte count is read.
                            downloader.prepare(apkDir, apkFileName);
                            // The byte count picks the step: equal to totalSize shows the done
                            // dialog, 0 starts, a value in between resumes (e.g. 300 of 1000
                            // bytes), and more than totalSize only speaks an error.
                            if(downloader.getDownloadedBytes() == (long)totalSize)
                            {
                                activity.removeDialog(UpdateDialogs.DIALOG_DOWNLOADING);
                                if(apkDir != null && apkDir.exists())
                                    activity.showDialog(UpdateDialogs.DIALOG_DOWNLOAD_DONE);
                            } else
                            if(downloader.getDownloadedBytes() == 0L)
                                downloader.startDownload(downloadUrl);
                            else
                            if(downloader.getDownloadedBytes() > 0L && downloader.getDownloadedBytes() < (long)totalSize)
                                downloader.resumeDownload(downloadUrl);
                            else
                            if(downloader.getDownloadedBytes() > (long)totalSize)
                                TtsManager.getInstance().playWithCallback(NaviManager.getInstance().getUiHandler(), 1, "\u7EE7\u7EED\u4E0B\u8F7D\u51FA\u9519\uFF0C\u8BF7\u91CD\u65B0\u4E0B\u8F7D", -1L, false);
                            // The downloading dialog is removed and shown again after every
                            // branch, so Activity rebuilds it instead of reusing its cached
                            // managed dialog.
                            activity.removeDialog(UpdateDialogs.DIALOG_DOWNLOADING);
                            activity.showDialog(UpdateDialogs.DIALOG_DOWNLOADING);
                        }
                    } else
                    {
                        // When prepareDownloadDir returns false, no dialog is shown for this
                        // reply.
                        boolean canDownload = UpdateDialogs.prepareDownloadDir(activity);
                        if(canDownload)
                        {
                            activity.removeDialog(UpdateDialogs.DIALOG_NEW_VERSION);
                            activity.showDialog(UpdateDialogs.DIALOG_NEW_VERSION);
                        }
                    }
                }
                FeatureFlags.setTrafficEnabled(true);
            }
            // Returns true even when obj is null or lacks apk, so the message counts as handled
            // with nothing done.
            return true;

        // Prompt variant: parses the same fields but never checks the disk; it only shows the
        // alternative update dialog.
        case 791:
            if(message.obj != null)
            {
                appName = "\u793A\u4F8B\u5E94\u7528Android\u7248";
                Bundle bundle = (Bundle)message.obj;
                if(bundle != null && bundle.containsKey("apk"))
                {
                    downloadUrl = bundle.getString("apk");
                    String parts[] = downloadUrl.split("/");
                    apkFileName = parts[parts.length - 1];
                    downloadUrl = (new StringBuilder()).append(downloadUrl).append(NaviManager.getInstance().getDeviceParams(activity)).toString();
                    versionName = bundle.getString("version");
                    updateKey = bundle.getString("key");
                    packageName = bundle.getString("pack");
                    updateNotes = bundle.getString("content");
                    if(bundle.getString("update") != null)
                        forceUpdate = bundle.getString("update").equals("1");
                    if(bundle.getString("all_size") != null)
                        totalSize = Integer.parseInt(bundle.getString("all_size"));
                    apkDir = new File((new StringBuilder()).append(NaviManager.getInstance().getBasePath()).append("apk").toString());
                    boolean canDownload = UpdateDialogs.prepareDownloadDir(activity);
                    if(canDownload)
                    {
                        activity.removeDialog(UpdateDialogs.DIALOG_UPDATE_AVAILABLE_ALT);
                        activity.showDialog(UpdateDialogs.DIALOG_UPDATE_AVAILABLE_ALT);
                    }
                }
                FeatureFlags.setTrafficEnabled(true);
            }
            return true;

        // The notice only shows the app-update dialog.
        case 775:
            activity.showDialog(UpdateDialogs.DIALOG_APP_UPDATE);
            return true;

        // Door-app download: size, directory and name come from OrderManager's current product
        // instead of a Bundle, and the product URL is used without device parameters.
        case 776:
            OrderProduct product = OrderManager.getCurrentProduct();
            totalSize = product.getByteSize();
            apkDir = new File((new StringBuilder()).append(NaviManager.getInstance().getBasePath()).append("doorApp").toString());
            apkFileName = (new StringBuilder()).append(product.getName()).append(".apk").toString();
            File doorAppFile = new File(apkDir, product.getName());
            // Unlike 771, a file on disk with any other length falls through to the download
            // decision rather than to a dialog.
            if(downloader.clearStore() && apkDir.exists() && doorAppFile.exists() && doorAppFile.length() == (long)totalSize)
            {
                activity.showDialog(UpdateDialogs.DIALOG_INSTALL_PENDING);
            } else
            {
                boolean canDownload = UpdateDialogs.prepareDownloadDir(activity);
                if(canDownload)
                {
                    downloader.prepare(apkDir, apkFileName);
                    downloader.getDownloadedBytes();
                    if(downloader.getDownloadedBytes() == (long)totalSize)
                    {
                        activity.removeDialog(UpdateDialogs.DIALOG_DOWNLOADING);
                        if(apkDir != null && apkDir.exists())
                            activity.showDialog(UpdateDialogs.DIALOG_DOWNLOAD_DONE);
                    } else
                    if(downloader.getDownloadedBytes() == 0L)
                        downloader.startDownload(product.getUrl());
                    else
                    if(downloader.getDownloadedBytes() > 0L && downloader.getDownloadedBytes() < (long)totalSize)
                        downloader.resumeDownload(product.getUrl());
                    else
                    if(downloader.getDownloadedBytes() > (long)totalSize)
                        TtsManager.getInstance().playWithCallback(NaviManager.getInstance().getUiHandler(), 1, "\u7EE7\u7EED\u4E0B\u8F7D\u51FA\u9519\uFF0C\u8BF7\u91CD\u65B0\u4E0B\u8F7D", -1L, false);
                    activity.removeDialog(UpdateDialogs.DIALOG_DOWNLOADING);
                    activity.showDialog(UpdateDialogs.DIALOG_DOWNLOADING);
                }
            }
            return true;

        // Download confirmed: the fields are refreshed only when the reply carries apk, while the
        // disk check below runs regardless, using whatever the static fields hold from earlier
        // messages.
        case 772:
            if(message.obj != null)
            {
                appName = "\u793A\u4F8B\u5E94\u7528Android\u7248";
                Bundle bundle = (Bundle)message.obj;
                if(bundle != null && bundle.containsKey("apk"))
                {
                    downloadUrl = bundle.getString("apk");
                    String parts[] = downloadUrl.split("/");
                    apkFileName = parts[parts.length - 1];
                    downloadUrl = (new StringBuilder()).append(downloadUrl).append(NaviManager.getInstance().getDeviceParams(activity)).toString();
                    versionName = bundle.getString("version");
                    updateKey = bundle.getString("key");
                    packageName = bundle.getString("pack");
                    if(bundle.getString("all_size") != null)
                        totalSize = Integer.parseInt(bundle.getString("all_size"));
                }
            }
            apkDir = new File((new StringBuilder()).append(NaviManager.getInstance().getBasePath()).append("apk").toString());
            File apkFile = new File(apkDir, apkFileName);
            // A complete file returns here, before the traffic flag below is set.
            if(downloader.clearStore() && apkDir.exists() && apkFile.exists() && apkFile.length() == (long)totalSize)
            {
                activity.showDialog(UpdateDialogs.DIALOG_INSTALL_PENDING);
                return true;
            } else
            {
                boolean canDownload = UpdateDialogs.prepareDownloadDir(activity);
                if(canDownload)
                {
                    downloader.prepare(apkDir, apkFileName);
                    if(downloader.getDownloadedBytes() == (long)totalSize)
                    {
                        activity.removeDialog(UpdateDialogs.DIALOG_DOWNLOADING);
                        if(apkDir != null && apkDir.exists())
                            activity.showDialog(UpdateDialogs.DIALOG_DOWNLOAD_DONE);
                    } else
                    if(downloader.getDownloadedBytes() == 0L)
                        downloader.startDownload(downloadUrl);
                    else
                    if(downloader.getDownloadedBytes() > 0L && downloader.getDownloadedBytes() < (long)totalSize)
                        downloader.resumeDownload(downloadUrl);
                    else
                    if(downloader.getDownloadedBytes() > (long)totalSize)
                        TtsManager.getInstance().playWithCallback(NaviManager.getInstance().getUiHandler(), 1, "\u7EE7\u7EED\u4E0B\u8F7D\u51FA\u9519\uFF0C\u8BF7\u91CD\u65B0\u4E0B\u8F7D", -1L, false);
                    activity.removeDialog(UpdateDialogs.DIALOG_DOWNLOADING);
                    activity.showDialog(UpdateDialogs.DIALOG_DOWNLOADING);
                }
            }
            FeatureFlags.setTrafficEnabled(true);
            return true;

        // Service download: hands the URL, directory path and file name to DownloadService instead
        // of the local downloader, with no disk check and no byte-count decision.
        case 792:
            if(message.obj != null)
            {
                appName = "\u793A\u4F8B\u5E94\u7528Android\u7248";
                Bundle bundle = (Bundle)message.obj;
                if(bundle != null && bundle.containsKey("apk"))
                {
                    downloadUrl = bundle.getString("apk");
                    String parts[] = downloadUrl.split("/");
                    apkFileName = parts[parts.length - 1];
                    downloadUrl = (new StringBuilder()).append(downloadUrl).append(NaviManager.getInstance().getDeviceParams(activity)).toString();
                    versionName = bundle.getString("version");
                    updateKey = bundle.getString("key");
                    packageName = bundle.getString("pack");
                    if(bundle.getString("all_size") != null)
                        totalSize = Integer.parseInt(bundle.getString("all_size"));
                }
            }
            String apkPath = (new StringBuilder()).append(NaviManager.getInstance().getBasePath()).append("apk").toString();
            apkDir = new File(apkPath);
            DownloadService.startDownload(downloadUrl, apkPath, apkFileName);
            // Posts 786 tagged with ownerId, so handleProgressMessage consumes it instead of
            // leaving it for another controller.
            handler.sendMessage(handler.obtainMessage(786, Integer.valueOf(ownerId)));
            FeatureFlags.setTrafficEnabled(true);
            return true;

        // Voice package download: same flow as 772, with the voice appName.
        case 196612:
            if(message.obj != null)
            {
                appName = "Google Voice\u8BED\u97F3\u641C\u7D22";
                Bundle bundle = (Bundle)message.obj;
                if(bundle != null && bundle.containsKey("apk"))
                {
                    downloadUrl = bundle.getString("apk");
                    String parts[] = downloadUrl.split("/");
                    apkFileName = parts[parts.length - 1];
                    downloadUrl = (new StringBuilder()).append(downloadUrl).append(NaviManager.getInstance().getDeviceParams(activity)).toString();
                    versionName = bundle.getString("version");
                    updateKey = bundle.getString("key");
                    packageName = bundle.getString("pack");
                    if(bundle.getString("all_size") != null)
                        totalSize = Integer.parseInt(bundle.getString("all_size"));
                }
            }
            apkDir = new File((new StringBuilder()).append(NaviManager.getInstance().getBasePath()).append("apk").toString());
            File voiceApkFile = new File(apkDir, apkFileName);
            if(downloader.clearStore() && apkDir.exists() && voiceApkFile.exists() && voiceApkFile.length() == (long)totalSize)
            {
                activity.showDialog(UpdateDialogs.DIALOG_INSTALL_PENDING);
                return true;
            } else
            {
                boolean canDownload = UpdateDialogs.prepareDownloadDir(activity);
                if(canDownload)
                {
                    downloader.prepare(apkDir, apkFileName);
                    if(downloader.getDownloadedBytes() == (long)totalSize)
                    {
                        activity.removeDialog(UpdateDialogs.DIALOG_DOWNLOADING);
                        if(apkDir != null && apkDir.exists())
                            activity.showDialog(UpdateDialogs.DIALOG_DOWNLOAD_DONE);
                    } else
                    if(downloader.getDownloadedBytes() == 0L)
                        downloader.startDownload(downloadUrl);
                    else
                    if(downloader.getDownloadedBytes() > 0L && downloader.getDownloadedBytes() < (long)totalSize)
                        downloader.resumeDownload(downloadUrl);
                    else
                    if(downloader.getDownloadedBytes() > (long)totalSize)
                        TtsManager.getInstance().playWithCallback(NaviManager.getInstance().getUiHandler(), 1, "\u7EE7\u7EED\u4E0B\u8F7D\u51FA\u9519\uFF0C\u8BF7\u91CD\u65B0\u4E0B\u8F7D", -1L, false);
                    activity.removeDialog(UpdateDialogs.DIALOG_DOWNLOADING);
                    activity.showDialog(UpdateDialogs.DIALOG_DOWNLOADING);
                }
            }
            FeatureFlags.setTrafficEnabled(true);
            return true;

        // Voice update available: mirrors 771, except that the final new-version dialog is shown
        // without calling prepareDownloadDir first.
        case 196611:
            if(message.obj != null)
            {
                appName = "Google Voice\u8BED\u97F3\u641C\u7D22";
                Bundle bundle = (Bundle)message.obj;
                if(bundle != null && bundle.containsKey("apk"))
                {
                    downloadUrl = bundle.getString("apk");
                    String parts[] = downloadUrl.split("/");
                    apkFileName = parts[parts.length - 1];
                    downloadUrl = (new StringBuilder()).append(downloadUrl).append(NaviManager.getInstance().getDeviceParams(activity)).toString();
                    versionName = bundle.getString("version");
                    updateKey = bundle.getString("key");
                    packageName = bundle.getString("pack");
                    updateNotes = bundle.getString("content");
                    if(bundle.getString("update") != null)
                        forceUpdate = bundle.getString("update").equals("1");
                    if(bundle.getString("all_size") != null)
                        totalSize = Integer.parseInt(bundle.getString("all_size"));
                    apkDir = new File((new StringBuilder()).append(NaviManager.getInstance().getBasePath()).append("apk").toString());
                    File file = new File(apkDir, apkFileName);
                    if(downloader.clearStore() && apkDir.exists() && file.exists() && file.length() == (long)totalSize)
                    {
                        activity.showDialog(UpdateDialogs.DIALOG_INSTALL_PENDING);
                    } else
                    if(downloader.clearStore() && apkDir.exists() && file.exists() && forceUpdate)
                    {
                        boolean canDownload = UpdateDialogs.prepareDownloadDir(activity);
                        if(canDownload)
                        {
                            downloader.prepare(apkDir, apkFileName);
                            if(downloader.getDownloadedBytes() == (long)totalSize)
                            {
                                activity.removeDialog(UpdateDialogs.DIALOG_DOWNLOADING);
                                if(apkDir != null && apkDir.exists())
                                    activity.showDialog(UpdateDialogs.DIALOG_DOWNLOAD_DONE);
                            } else
                            if(downloader.getDownloadedBytes() == 0L)
                                downloader.startDownload(downloadUrl);
                            else
                            if(downloader.getDownloadedBytes() > 0L && downloader.getDownloadedBytes() < (long)totalSize)
                                downloader.resumeDownload(downloadUrl);
                            else
                            if(downloader.getDownloadedBytes() > (long)totalSize)
                                TtsManager.getInstance().playWithCallback(NaviManager.getInstance().getUiHandler(), 1, "\u7EE7\u7EED\u4E0B\u8F7D\u51FA\u9519\uFF0C\u8BF7\u91CD\u65B0\u4E0B\u8F7D", -1L, false);
                            activity.removeDialog(UpdateDialogs.DIALOG_DOWNLOADING);
                            activity.showDialog(UpdateDialogs.DIALOG_DOWNLOADING);
                        }
                    } else
                    {
                        activity.removeDialog(UpdateDialogs.DIALOG_NEW_VERSION);
                        activity.showDialog(UpdateDialogs.DIALOG_NEW_VERSION);
                    }
                }
                FeatureFlags.setTrafficEnabled(true);
            }
            return true;

        // A failed or already-latest voice check only posts the voice finished code 196613, with
        // no dialog in either case.
        case 196609:
        case 196610:
            handler.sendEmptyMessage(196613);
            return true;

        // A voice network error shows its dialog even when silent, then posts 196613.
        case 196614:
            activity.showDialog(UpdateDialogs.DIALOG_NETWORK_ERROR);
            handler.sendEmptyMessage(196613);
            return true;
        }
    }

    /**
     * Update-check codes are 768 plus 1 to 9, download codes run from 778 to 790, and 791 and 792
     * are extra update codes. Both handlers switch on the literal numbers, so changing a constant
     * here does not change what they match.
     */
    public static final int MSG_UPDATE_FAILED = 769;
    public static final int MSG_UPDATE_LATEST = 770;
    public static final int MSG_UPDATE_AVAILABLE = 771;
    public static final int MSG_UPDATE_DOWNLOAD = 772;
    public static final int MSG_UPDATE_FINISHED = 773;
    public static final int MSG_UPDATE_ABORTED = 774;
    public static final int MSG_UPDATE_NOTICE = 775;
    public static final int MSG_DOOR_APP_DOWNLOAD = 776;
    public static final int MSG_UPDATE_SKIPPED = 777;
    private static final int MSG_UPDATE_BASE = 768;
    public static final int MSG_DOWNLOAD_STARTED = 778;
    public static final int MSG_DOWNLOAD_COMPLETED = 779;
    public static final int MSG_DOWNLOAD_FAILED = 780;
    public static final int MSG_DOWNLOAD_PAUSED = 781;
    public static final int MSG_DOWNLOAD_RESUMED = 782;
    public static final int MSG_DOWNLOAD_RESUME_ERROR = 783;
    public static final int MSG_DOWNLOAD_FILE_ERROR = 784;
    public static final int MSG_DOWNLOAD_CANCELLED = 785;
    public static final int MSG_DOWNLOAD_SERVICE_STARTED = 786;
    public static final int MSG_DOWNLOAD_PROGRESS = 787;
    public static final int MSG_DOWNLOAD_STOPPED = 788;
    public static final int MSG_DOWNLOAD_INSTALL = 790;
    public static final int MSG_DOWNLOAD_RETRY = 789;
    /**
     * Static update details are overwritten by each parsed reply and kept between messages; a
     * reply missing a key leaves the earlier value.
     */
    public static String appName = "";
    public static String versionName = "";
    /**
     * Byte size from all_size or from the door-app product; 0 or -1 makes code 787 skip drawing
     * progress.
     */
    public static int totalSize = 0;
    public static String downloadUrl = null;
    public static String updateKey = null;
    public static String packageName = null;
    public static String apkFileName = null;
    public static String updateNotes = null;
    /**
     * True only when a reply's update value is "1"; later replies without that key keep it.
     */
    public static boolean forceUpdate = false;
    public static final int MSG_UPDATE_PROMPT = 791;
    public static final int MSG_UPDATE_SERVICE_DOWNLOAD = 792;
    /**
     * Voice codes are 196608 (0x30000) plus 1 to 6, far from the 768 range, so the two sets cannot
     * collide in the shared switch.
     */
    public static final int MSG_VOICE_FAILED = 196609;
    public static final int MSG_VOICE_LATEST = 196610;
    public static final int MSG_VOICE_AVAILABLE = 196611;
    public static final int MSG_VOICE_DOWNLOAD = 196612;
    public static final int MSG_VOICE_FINISHED = 196613;
    public static final int MSG_VOICE_ABORTED = 196614;
    private static final int MSG_VOICE_BASE = 196608;
    private Handler handler;
    private Context context;
    private UpdateCheckTask updateTask;
    /**
     * Defaults to true; each constructor call replaces it for all static handling.
     */
    private static boolean silent = true;
    private VoiceUpdateTask voiceTask;
    public static ProgressBar progressBar;
    public static TextView progressText;
    /**
     * Replaced by every constructor call and shared by both static handlers.
     */
    public static DownloadManager downloader;
    public static File apkDir;
    /**
     * Id of the most recently constructed controller; progress messages whose Integer obj differs
     * are declined.
     */
    private static int ownerId = 0;

}
