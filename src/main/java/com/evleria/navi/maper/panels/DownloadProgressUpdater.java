/*
 * Runs on the UI thread and copies the byte count from DialogManager.tp into the shared progress
 * widgets.
 */
package com.evleria.navi.maper.panels;

//进度条更新类,如果监听到接受下载包信息的广播,更新进度条信息
class DownloadProgressUpdater implements Runnable{
	private final DownloadProgressReceiver receiver;
	DownloadProgressUpdater(DownloadProgressReceiver receiver){
		this.receiver=receiver;
	}
	public void run(){
		if(DialogManager.tp != null)
		{
			//更新下载进度条
			long cur = DialogManager.tp.getCount();
			// Zero and -1 skip the percentage, so only the byte count is shown. For example, 2500
			// of 10000 bytes sets 25%.
			if(DialogManager.trafInfoSize != 0 && DialogManager.trafInfoSize != -1)
			{
				int per = (int)(100 * cur / DialogManager.trafInfoSize);
				DialogManager.bar.setProgress(per);
				DialogManager.percent.setText(new StringBuilder(String.valueOf(per)).append("%").toString());
			}
			DialogManager.already_size.setText("已下载大小："+cur+" bytes");						
		}
		
	}
}
