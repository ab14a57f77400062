/*
 * Keeps a version-specific rule file and the files it refers to present on disk. The constructor
 * names the rule file after the app version and creates a shared DownloadManager wired to the
 * handler. startUpdate queries the update server on a FileSaveThread. checkLocalRule parses the
 * rule into ExtraConfig and checks the default entry for today. When files are missing,
 * prepareDownloadQueue lists them and downloads them one at a time. The handler advances the queue
 * on each completion (779) and restarts the current file on 783 or 784. The queue, index, context
 * and downloader are static and shared across instances.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evleria.tools.ServerUrls;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Vector;

public class OfflineDataUpdater {

	private FileSaveThread fetchTask = null;
	public static String ruleFileName = "rule.xml";
	private static Context appContext = null;
	private static DownloadManager downloader = null;
	private static Vector<File> pendingFiles = new Vector<File>();
	private static int currentIndex = 0;

	/**
	 * Passed to the downloader in the constructor, so its status messages are handled here on the
	 * thread that created this instance.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only messages without an Integer tag or tagged with 2 are handled
			if (msg.obj != null){
				if (msg.obj instanceof Integer){
					int i = (Integer)msg.obj;
					if (i != 2) return;
				}
			}
			switch (msg.what) {
			case 779: // 文件已经下载完成
				// Example: with two queued files, finishing index 0 starts index 1. Finishing
				// index 1 makes the index equal 2, and the downloader is stopped.
				if (currentIndex < pendingFiles.size() && pendingFiles.get(currentIndex) != null){
					if (downloader.matchesSuffix(".temp")){
						downloader.saveTo(pendingFiles.get(currentIndex));
					}
				}
				currentIndex++;
				if (currentIndex < pendingFiles.size()){
					downloadFile(pendingFiles.get(currentIndex));
				}
				if (currentIndex == pendingFiles.size()){
					//Stop the downloader
					downloader.stop();
				}

				break;
			// After the delete, prepare finds no partial bytes, so the same file downloads again
			// from zero.
			case 783:
			case 784:
				//Delete the temp file and restart downloading
				if (currentIndex < pendingFiles.size()){
					// A null slot ends handling with no retry.
					if (pendingFiles.get(currentIndex) == null) return;
					File toDeleteFile = new File(pendingFiles.get(currentIndex).getParentFile(), pendingFiles.get(currentIndex).getName() + ".temp");
					toDeleteFile.delete();
					downloadFile(pendingFiles.get(currentIndex));
				}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * The rule name embeds the version name, e.g. version 3.1 gives rule3.1.xml, so checkLocalRule
	 * ignores a rule left by another version.
	 */
	public OfflineDataUpdater(Context ctx){
		appContext = ctx;
		DeviceInfo dev = new DeviceInfo(ctx);
		ruleFileName = "rule" + dev.getVersionName() + ".xml";
		downloader = new DownloadManager(ctx, handler, 2);
	}

	/**
	 * The query carries the version with dots as underscores (3.1 becomes 3_1), the ExtraConfig
	 * version or "0" when it has none, the URL-encoded model, a resolution level and the network
	 * type. Any fetch already running is cancelled and replaced.
	 */
	public void startUpdate(){
		DeviceInfo dev = new DeviceInfo(appContext);
		String strVersionName = dev.getVersionName();
		StringBuffer buffer = new StringBuffer().append(ServerUrls.getInstance().getUpdateBootServer())
		.append("&VERSION=").append(strVersionName.replace(".", "_"))
		.append("&VER=").append((ExtraConfig.getInstance().getVersion() == null) ? "0" : ExtraConfig.getInstance().getVersion())
		.append("&MODEL=").append(URLEncoder.encode(DeviceInfo.model))
		.append("&SCR=").append(dev.getResolutionLevel(dev.getScreenResolution())).append("&NetType=");
		buffer.append(DeviceInfo.getNetworkType());
		String strDefaultUrl = buffer.toString();
		if (fetchTask != null){
			fetchTask.cancel();
			fetchTask = null;
		}
		fetchTask = new FileSaveThread(strDefaultUrl);
		fetchTask.start();
	}

	/**
	 * Keeps the reference after cancelling; clearTask is what drops it.
	 */
	public void cancelUpdate(){
		if (fetchTask != null){
			fetchTask.cancel();
		}
	}

	/**
	 * Clears ExtraConfig first, so results from an earlier parse never survive. Returns true only
	 * when the rule parses, results exist for today, and the chosen default entry's files are all
	 * on disk. When today's default is incomplete, or today has no results, any in-range entries
	 * are queued for download and false is returned.
	 */
	public boolean checkLocalRule(){
		ExtraConfig.getInstance().clearAll();
		File extraDir = new File(ExtraConfig.extraPath);
		if (extraDir.exists() && extraDir.isDirectory()){
			String[] fileList = extraDir.list();
			for (int i = 0; fileList != null && i < fileList.length; i++){
				if (fileList[i].equals(ruleFileName)){
					File ruleFile = new File(extraDir.getAbsolutePath () + File.separator + ruleFileName);
					try {
						boolean bRet = AdConfigParser.parseAdConfig(new FileInputStream(ruleFile), true);
						if (!bRet) return false;
						bRet = ExtraConfig.getInstance().collectTodayResults();
						if (bRet){ 
							//The last entry becomes the default result
							for (Map.Entry<Integer, DownloadEntry> entry: ExtraConfig.getInstance().getResultsByPriority().entrySet()){
								ExtraConfig.getInstance().setDefaultResult(entry.getValue());
							}
							bRet = ExtraConfig.getInstance().getDefaultResult().isComplete();
							if (!bRet && ExtraConfig.getInstance().collectResultsInRange()){
								prepareDownloadQueue();
							}
							return bRet;
						}else{
							if (ExtraConfig.getInstance().collectResultsInRange()){
								prepareDownloadQueue();
								return bRet;
							}
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}
		return false;
	}

	public DownloadEntry getCurrentRule(){
		if (ExtraConfig.getInstance().getDefaultResult() != null) {
			return ExtraConfig.getInstance().getDefaultResult();
		}
		return null;
	}

	/**
	 * Resets the queue, then for each ExtraConfig result adds the files its type needs that are
	 * missing, creating the entry's directory when it is absent. Only the first queued file is
	 * started here; the handler's 779 case chains the rest. Example: a type 2 entry with no
	 * directory queues its primary file and then its secondary file.
	 */
	public static void prepareDownloadQueue(){
		currentIndex = 0;
		pendingFiles.clear();
		File extraDir = new File(ExtraConfig.extraPath);
		if (!extraDir.exists() || !extraDir.isDirectory()){
			extraDir.mkdirs();
		}
		for (DownloadEntry item : ExtraConfig.getInstance().getResults()){
			try{
				switch (item.getType()){
				case 0: // primary file only
					if (item.getDirFile().exists() && item.getDirFile().isDirectory()){
						if (!item.getDirFile().exists() || !item.getDirFile().isDirectory()) continue;
						if (!item.getPrimaryFile().exists() || !item.getPrimaryFile().isFile()){
							//Add download request
							pendingFiles.add(item.getPrimaryFile());
						}
					}else{
						item.getDirFile().mkdirs();
						//Add download request
						pendingFiles.add(item.getPrimaryFile());
					}
					continue;
				case 1: // secondary file only
					if (item.getDirFile().exists() && item.getDirFile().isDirectory()){
						if (!item.getDirFile().exists() || !item.getDirFile().isDirectory()) continue;
						if (!item.getSecondaryFile().exists() || !item.getSecondaryFile().isFile()){
							//Add download request
							pendingFiles.add(item.getSecondaryFile());
						}
					}else{
						item.getDirFile().mkdirs();
						//Add download request
						pendingFiles.add(item.getSecondaryFile());
					}
					continue;
				case 2: // primary and secondary file
					if (item.getDirFile().exists() && item.getDirFile().isDirectory()){
						if (!item.getDirFile().exists() || !item.getDirFile().isDirectory()) continue;
						if (!item.getPrimaryFile().exists() || !item.getPrimaryFile().isFile()){
							//Add download request
							pendingFiles.add(item.getPrimaryFile());
						}
						// An existing secondary file moves on to the next entry; otherwise it is
						// queued after the primary.
						if (item.getSecondaryFile().exists() && item.getSecondaryFile().isFile()) continue;
						//Add download request
						pendingFiles.add(item.getSecondaryFile());
					}else{
						item.getDirFile().mkdirs();
						//Add download request
						pendingFiles.add(item.getPrimaryFile());
						pendingFiles.add(item.getSecondaryFile());
					}
					continue;
				}
			}
			catch(NumberFormatException exc){
			}
			// An entry of any other type ends the scan without downloading
			return;
		}
		if (pendingFiles.size() > 0){
			downloadFile(pendingFiles.get(currentIndex));
		}
	}

	/**
	 * Returns without starting anything if the file already exists, or if a context is set and the
	 * target directory has less than 204800 bytes (200 KB) free. In those cases no completion
	 * message follows, so the queue stays at this index.
	 */
	private static void downloadFile(File saveToFile){
		if (saveToFile.exists() && saveToFile.isFile()) return;
		if (appContext != null) {
			StorageHelper sh = new StorageHelper(appContext);
			Log.i("updater",saveToFile.getAbsolutePath());
			if (!sh.hasEnoughSpace(saveToFile.getParent(), (long)(200 * 1024))) {
				return;
			}
		}
		// The download server selects the file by its bare name, passed as FILENAME.
		String strUrl = 
		new StringBuffer().append(ServerUrls.getInstance().getUpdateBootDownloadServer())
		.append("&FILENAME=").append(saveToFile.getName()).toString();
		downloader.prepare(saveToFile.getParentFile(), saveToFile.getName() + ".temp");//Prepare downloading
		if (downloader.getDownloadedBytes() == 0){//start download
			downloader.startDownload(strUrl);
			return;
		}
		if (downloader.getDownloadedBytes() > 0) {
			downloader.resumeDownload(strUrl);
		}
	}

	/**
	 * Only drops the reference; unlike cancelUpdate, it does not stop a running fetch.
	 */
	public void clearTask() {
		if (fetchTask != null){
			fetchTask = null;
		}
	}

}
