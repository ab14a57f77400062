package com.evleria.tts;

import com.evleria.tts.download.TtsDownloadItem;

import java.util.List;

/**
 * The list of voice packs (ttsList.xml): its version and the packs that can be downloaded, as
 * TTSListActivity.TtsListStore reads and writes it.
 */
public class VoiceManifest {
	public String version;
	public List<TtsDownloadItem> downloads;

	public VoiceManifest(String version, List<TtsDownloadItem> downloads) {
		this.version = version;
		this.downloads = downloads;
	}
}
