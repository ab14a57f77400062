/*
 * Downloads a list of intro image files into a fixed directory under the navigation base path and
 * shows them in a dialog once all are present. A MSG_INTRO_LOADED message carries the file list,
 * and startDownload then fetches the files one at a time through a shared DownloadManager. Each
 * completion message (779) saves the temp file and moves currentIndex on to the next file that is
 * missing. When the list is exhausted, MSG_DOWNLOAD_COMPLETE goes to the callback handler, and
 * handleDialogMessage turns it into the intro dialog if setPendingDialog(true) was called. The
 * handler, downloader, index and file list are static and shared, so the constructor must run
 * before handleMessage is used.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evleria.NaviManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IntroManager {

	public static final int MSG_INTRO_ERROR = 0x9001;
	public static final int MSG_INTRO_LOADED = 0x9002;
	public static final int MSG_INTRO_LOAD_FAILED = 0x9003;
	public static final int MSG_INTRO_REQUEST = 0x9004;
	public static final int MSG_DOWNLOAD_COMPLETE = 0x9500;
	public static final int MSG_DOWNLOAD_FAILED = 0x9501;
	private static final int MSG_INTRO_BASE = 0x9000;

	private ResourceListLoader introLoader = null;
	private static Handler handler = null;
	public static ArrayList<String> introFiles = new ArrayList<String>();
	private static int currentIndex = 0;
	private static boolean dialogShown = false;
	private static DownloadManager downloader = null;
	/**
	 * Computed when the class first loads, so NaviManager must already report its base path by
	 * then.
	 */
	public static File introDir = new File(NaviManager.getInstance().getBasePath() + File.separator + "extra" + File.separator + "intro");
	private Context context = null;
	private static boolean pendingDialog = false;
	private static List<Bitmap> introBitmaps = new ArrayList<Bitmap>();

	/**
	 * Each construction replaces the static handler and downloader, so the most recently created
	 * instance's callback receives all results.
	 */
	public IntroManager(Context ctx, Handler callback){
		context = ctx;
		IntroManager.handler = callback;
		downloader = new DownloadManager(context, handler, 2);
	}

	public void onVisibilityChanged(boolean status){
	}

	public void cancelLoad(){
		if (introLoader != null){
			introLoader.cancel();
			introLoader = null;
		}
	}

	public static boolean handleMessage(Message msg, Activity activity) {
		// Only messages without an Integer tag or tagged with 2 are handled
		if (msg.obj != null){
			if (msg.obj instanceof Integer){
				int i = (Integer)msg.obj;
				if (i != 2) return false;
			}
		}
		boolean bRet = true;
		switch(msg.what){
			// Download status codes that need no action are consumed here, returning true.
			case 778:
			case 781:
			case 782:
			case 783:
			case 784:
			case 785:
			case 786:
			case 787:
			case 788:
				break;
			case 779: // 文件已经下载完成
				// The finished download is moved to its final name only when the downloader
				// reports the .temp suffix that downloadFile prepared.
				if (currentIndex < introFiles.size()){
					if (downloader.matchesSuffix(".temp")){
						String strFileName = introFiles.get(currentIndex);
						File saveToFile = introFileFor(strFileName);
						if (saveToFile != null){
							downloader.saveTo(saveToFile);
						}
					}
				}
				// Moves past the finished file. The loop then skips files already on disk, for
				// which downloadFile returns true, and stops on the first one that starts a
				// download. Example: with three files where the second already exists, finishing
				// the first skips the second and starts the third.
				currentIndex++;
				if (currentIndex < introFiles.size()){
					for (int i = currentIndex; i < introFiles.size(); i++){
						currentIndex = i;
						if (!downloadFile(introFiles.get(i))){
							break;
						}
					}
				}
				// The loop never leaves currentIndex equal to the size. Completion is therefore
				// sent here only when the file just finished was the last one; when the loop skips
				// past the end, downloadFile reports completion itself.
				if (currentIndex == introFiles.size() && handler != null){
					//Stop the downloader
					downloader.stop();
					handler.sendEmptyMessage(MSG_DOWNLOAD_COMPLETE);
				}
				break;
			case 780:
				if (handler != null){
					handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
				}
				break;
			case MSG_INTRO_ERROR:
			case MSG_INTRO_LOAD_FAILED:
				if (handler != null){
					handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
				}
				break;
			case MSG_INTRO_LOADED:
				// A new list replaces the old one. When dialogShown is set, the upgrade tip dialog
				// is recreated instead of starting downloads.
				if (msg.obj != null && msg.obj instanceof Bundle){
					Bundle b = (Bundle)msg.obj;
					if (b != null && b.containsKey("intro")){
						introFiles = b.getStringArrayList("intro");
						if (dialogShown){
							activity.removeDialog(UpgradeTipDialog.DIALOG_UPGRADE_TIP);
							activity.showDialog(UpgradeTipDialog.DIALOG_UPGRADE_TIP);
						}else{
							startDownload();
						}
					}
				}
				break;
			default:
				bRet = false;
				break;
		}
		return bRet;
	}

	private static void startDownload(){
		// The parent chain is created first because mkdir only creates the final level.
		if (!introDir.exists() || !introDir.isDirectory()){
			File introParentDir = introDir.getParentFile();
			if (!introParentDir.exists()) {
				introParentDir.mkdirs();
			}
			introDir.mkdir();
		}
		// Stops at the first file that starts a download; the remaining files are chained from 779
		// messages.
		for (int i = 0; i < introFiles.size(); i++){
			currentIndex = i;
			if (!downloadFile(introFiles.get(i))){
				break;
			}
		}
	}

	/**
	 * Keeps only the last path segment, so "a/b/intro1.png" is saved as introDir/intro1.png. An
	 * empty, "." or ".." segment yields null.
	 */
	private static File introFileFor(String strFileName){
		String[] segs = strFileName.split("/");
		if (segs.length == 0) return null;
		String saveToName = segs[segs.length - 1];
		if (saveToName.length() == 0 || ".".equals(saveToName) || "..".equals(saveToName)) {
			return null;
		}
		return new File(introDir.getAbsolutePath() + File.separator + saveToName);
	}

	/**
	 * Returns true when nothing is fetched, either because the file exists or because it has no
	 * usable name, and false after starting or resuming a transfer. If the skipped file is the
	 * last in the list, completion is reported here.
	 */
	private static boolean downloadFile(String strFileName){
		File saveToFile = introFileFor(strFileName);
		boolean bRet = true;
		if (saveToFile == null || (saveToFile.exists() && saveToFile.isFile())){
			//Already downloaded, or no file name to save under
			if (currentIndex == introFiles.size() - 1&& handler != null) {
				handler.sendEmptyMessage(MSG_DOWNLOAD_COMPLETE);
			}
			return bRet;
		}else{
			bRet = false;
		}
		downloader.prepare(saveToFile.getParentFile(), saveToFile.getName() + ".temp");//Prepare downloading
		// prepare points the downloader at the .temp file. Zero bytes already present starts a new
		// transfer; more than zero resumes it.
		if (downloader.getDownloadedBytes() == 0){//start download
			downloader.startDownload(strFileName);
			return bRet;
		}
		if (downloader.getDownloadedBytes() > 0) {
			downloader.resumeDownload(strFileName);
		}
		return bRet;
	}

	/**
	 * Replaces the held bitmaps with every .png in the intro directory that decodes, in list
	 * order; files that fail to decode are skipped.
	 */
	private static void loadIntroBitmaps(){
		File introDir = new File(NaviManager.getInstance().getBasePath() + File.separator + "extra" + File.separator + "intro");
		if (introDir.exists() && introDir.isDirectory()){
			String[] fileList = introDir.list();
			introBitmaps.clear();
			for (int i = 0; fileList.length > 0 && i < fileList.length; i++){
				if (fileList[i].endsWith(".png")){
					Bitmap bm = BitmapFactory.decodeFile(introDir + File.separator + fileList[i]);
					if (bm != null){
						introBitmaps.add(bm);
					}
				}
			}
		}
	}

	public void setPendingDialog(boolean b){
		pendingDialog = b;
	}

	/**
	 * Completion shows dialog 98 only when pendingDialog is set, and clears the flag so a later
	 * completion does not reopen it. Dialog 104 is removed on failure as well.
	 */
	public static boolean handleDialogMessage(Message msg, Activity activity) {
		boolean bRet = true;
		switch (msg.what) {
		case MSG_DOWNLOAD_COMPLETE:
			if (pendingDialog){
				loadIntroBitmaps();
				CommonDialogs.introBitmaps = introBitmaps;
				activity.removeDialog(104);
				activity.showDialog(98);
				pendingDialog = false;
			}
			break;
		case MSG_DOWNLOAD_FAILED:
			activity.removeDialog(104);
			break;
		default:
			bRet = false;
			break;
		}
		return bRet;
	}
}
