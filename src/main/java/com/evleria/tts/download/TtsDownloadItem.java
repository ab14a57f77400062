/*
 * Download task for one voice-data package, adding the installed version and a flag for the voice
 * in use; copyFrom overwrites an item with another's descriptive fields, and toString gives a
 * one-line dump.
 */
package com.evleria.tts.download;

import com.evleria.download.DownloadTask;

public class TtsDownloadItem extends DownloadTask {
    /**
     * 当前语音数据的支持的版本版本 版本 号。
     */
    public String currentVersion = "1.0";
    /**
     * Set by TtsDownloadTask when a download completes; cleared or moved by TtsDownloadAdapter on
     * delete.
     */
    public boolean selected = false;

    /**
     * Copies version, location, file names, message, flags, name and url, but not state or size,
     * so the receiver keeps its own download status.
     */
    public void copyFrom(TtsDownloadItem another) {
        this.currentVersion = another.currentVersion;
        this.selected = another.selected;

        this.saveDir = another.saveDir;
        this.altFileName = another.altFileName;
        this.fileName = another.fileName;

        this.message = another.message;

        this.needsUpdate = another.needsUpdate;
        this.downloaded = another.downloaded;

        this.name = another.name;
        this.selected = another.selected;
        this.version = another.version;
        this.url = another.url;
    }

    @Override
    public String toString() {

        // Some labels differ from the field names: fileName prints as preFileName, altFileName as
        // fileName and saveDir as directory.
        StringBuilder sb = new StringBuilder();

        sb.append("DownloadTtsDataItem [currentVer=").append(currentVersion);
        sb.append(", selected=").append(selected);
        sb.append(", ver=").append(version);
        sb.append(", haveUpdate=").append(needsUpdate);
        sb.append(", isDownloaded=").append(downloaded);
        sb.append(", size=").append(size);
        sb.append(", name=").append(name);
        sb.append(", url=").append(url);
        sb.append(", preFileName=").append(fileName);
        sb.append(", fileName=").append(altFileName);
        sb.append(", directory=").append(saveDir);
        sb.append(", prompt=").append(message);
        sb.append(", mStatus=").append(state);
        sb.append(']');
        return sb.toString();
    }
}
