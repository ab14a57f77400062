/*
 * List adapter for voice-data downloads. A click may warn about mobile-data cost before the task
 * is started or refreshed, and the row action asks for confirmation before deleting a downloaded
 * package. Deleting resets the item in place, moves the current-voice value in text setting 28 to
 * another downloaded voice when needed, and writes the item back to TTSListActivity's store under
 * CONFIG_LOCK.
 */
package com.evleria.tts.download;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.download.DownloadDataItemView;
import com.evleria.download.DownloadListAdapter;
import com.evleria.download.DownloadTask;
import com.evleria.download.DownloadTask.State;
import com.evleria.tools.ApnManager;
import com.evleria.tts.TTSListActivity;
import com.evleria.widget.CustomAlertDialog;

import java.io.File;

import unnamed.DownloadTaskManager;

public class TtsDownloadAdapter extends DownloadListAdapter {
    public TtsDownloadAdapter(Context context, DownloadTaskManager mgr, Class<? extends DownloadDataItemView> viewClass) {
        super(context, mgr, viewClass);
    }

    @Override
    protected void onItemClick(DownloadTask data, DownloadDataItemView view) {
        // The superclass handling runs first, then the warning check.
        super.onItemClick(data, view);

        ApnManager apnMgr = new ApnManager();
        
        // The prompt appears only when warnings are enabled, the active network is mobile and the
        // task is EMPTY or IDEL; any other case, such as a running task on mobile, goes straight
        // to refreshTask.
        if (!NaviManager.getInstance().getMapController().isDataWarningDisabled()
                && apnMgr.getActiveNetworkType() == ConnectivityManager.TYPE_MOBILE
                && (data.state == State.EMPTY || data.state == State.IDEL)){
            String prompt = "下载语音数据可能会产生较大的流量费用，建议使用手机wlan连接网络。";
            showConfirmDialog(data, view, prompt, 1);
        } else {
            refreshTask(data, view);
        }

        
    }

    @Override
    public void onItemAction(DownloadTask data, DownloadDataItemView view) {
        // The cast expects every task in this list to be a TtsDownloadItem.
        final TtsDownloadItem item = (TtsDownloadItem)data;

        CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.setTitle("提示");
        dialog.setMessage("确定将下载的 " + data.name + " 删除吗？")
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The package file is altFileName inside saveDir; a missing file is skipped, and
                // the item is reset either way, with currentVersion back to the same "1.0" a new
                // item starts with.
                File file = new File(item.saveDir, item.altFileName);
                if (file.exists()) {
                    file.delete();
                }
                item.state = State.EMPTY;
                item.downloaded = false;
                item.currentVersion = "1.0";
                
                EnaviAplication app = (EnaviAplication)context.getApplicationContext();
                // Setting 28 stores the current voice as the part of a directory path after
                // TTS_DATA_DIR; when it has no value, putonghua is assumed.
                String voice = (String) app.getTextSettings().get(28);
                
                if (null == voice) voice = "putonghua";
                
                // Only when the deleted item was the current voice does the selection move, to the
                // first item in list order still marked downloaded. The deleted item was already
                // set to not downloaded, so it cannot be picked; if none qualifies, the setting is
                // saved as an empty string.
                if (item.saveDir.substring(TTSListActivity.TTS_DATA_DIR.length()).equals(voice)) {
                    item.selected = false;
                    boolean succ = false;
                    for (DownloadTask it : items) {
                        if (it instanceof TtsDownloadItem) {
                            TtsDownloadItem ttsItem = (TtsDownloadItem) it;
                            if (ttsItem.downloaded) {
                                ttsItem.selected = true;
                                app.saveTextSetting(28, 
                                        ttsItem.saveDir.substring(TTSListActivity.TTS_DATA_DIR.length()));
                                succ = true;
                                break;
                            }
                        }
                    }
                    if (!succ)
                        app.saveTextSetting(28, "");
                }
                
                notifyDataSetChanged();
                // The store update holds CONFIG_LOCK, the same lock TtsDownloadTask holds for its
                // updates.
                synchronized (TTSListActivity.CONFIG_LOCK) {
                    TTSListActivity.TtsListStore.updateItemInList(item);
                }
            }
        }).setPositiveButtonRes(R.string.ui_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();

        // Called outside both button listeners, so it runs whether the user confirms or cancels.
        super.onItemAction(data, view);
    }
}
