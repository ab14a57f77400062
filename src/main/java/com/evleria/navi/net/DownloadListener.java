package com.evleria.navi.net;

/**
 * FileDownloader 的回调。onSaveData 的 flag：3 中止，4 数据，6 失败，7 请求参数无效。
 */
public interface DownloadListener {
	void onSaveData(int flag, String key, byte[] data);

	void onPause();

	void isFinish(boolean flag);

	void update(int type, String key, int size, int rate);

	void onTime(String key, int time);

	void onClear(String key);
}
