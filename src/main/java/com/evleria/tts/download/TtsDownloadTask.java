/*
 * Download manager for voice data. Its isDownloadAllowed hook marks a TtsDownloadItem as
 * downloaded at its version, may make it the current voice, and saves it to TTSListActivity's
 * store. It returns true only when that store update succeeds, and false for any other task type.
 */
package com.evleria.tts.download;

import android.app.Activity;

import com.evleria.base.EnaviAplication;
import com.evleria.download.DownloadTask;
import com.evleria.tts.TTSListActivity;

import java.io.File;

import unnamed.DownloadTaskManager;

public class TtsDownloadTask extends DownloadTaskManager {
    public TtsDownloadTask(Activity activity) {
        super(activity);
    }

    @Override
    public boolean isDownloadAllowed(com.evleria.download.DownloadTask data) {
        boolean succ = false;
        if (data instanceof TtsDownloadItem) {
            TtsDownloadItem item = ((TtsDownloadItem) data);
            item.downloaded = true;
            item.currentVersion = item.version;

            EnaviAplication app = (EnaviAplication) activity
                    .getApplicationContext();
            String curVoice = (String) app.getTextSettings().get(28);
            // The item becomes current when setting 28 is null or blank, when that voice's
            // directory lacks Resource.irf, or when the setting already names this item. saveDir
            // must begin with TTS_DATA_DIR, whose length is cut off to get the name; a different
            // current voice with its Resource.irf present leaves selected false.
            if (curVoice == null || curVoice.trim().equals("")
                    || !new File(TTSListActivity.TTS_DATA_DIR + curVoice, "Resource.irf")
                            .exists()
                    || curVoice.equals(item.saveDir
                            .substring(TTSListActivity.TTS_DATA_DIR.length()))) {
                item.selected = true;
                app.saveTextSetting(28, item.saveDir
                        .substring(TTSListActivity.TTS_DATA_DIR.length()));
            }

            // Holding CONFIG_LOCK keeps this write from interleaving with the adapter's delete
            // update.
            synchronized (TTSListActivity.CONFIG_LOCK) {
                if (TTSListActivity.TtsListStore.updateItemInList(item)) {
                    succ = true;
                }
            }
        }
        return succ;
    }
}
