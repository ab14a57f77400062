/*
 * Turns upgrade-check results and download events, delivered as Handler messages, into dialogs,
 * download starts or resumes, and spoken notices. An instance starts and stops the
 * UpgradeCheckThread and creates the TPInterface held in the static field tp. The static handlers
 * then share state through static fields: package URL, file name, version, expected size, the
 * forced flag and the target directory. handleMessageVCheck reads the version bundle and picks one
 * of four outcomes: show the install prompt, resume, start fresh, or only offer the upgrade.
 * handleMessageDownload reacts to progress and outcome flags. An instance must exist before either
 * handler runs, because both use tp.
 */
package com.evleria.update;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.base.AppModel;
import com.evleria.tts.SoundPlayerControler;

import java.io.File;

public class UpgradeInterface {
	/**
	 * All message codes are offsets from 768: check results are 769 to 772 and download flags are
	 * 778 to 788. The flag values are not in declaration order (784 and 785 are swapped relative
	 * to the names), so match them by value.
	 */
	private static final int MSG_BASE_UPGRADE = 768;
	public static final int MSG_UPGRADE_NET_ERROR = MSG_BASE_UPGRADE + 1;	// 检测版本出错
	public static final int MSG_UPGRADE_NOW_IS_NEW = MSG_BASE_UPGRADE + 2;	// 当前版本为最新版本
	public static final int MSG_UPGRADE_FIND_NEW = MSG_BASE_UPGRADE + 3;	// 发现新版本
	public static final int MSG_UPGRADE_START_DOWNLOAD = MSG_BASE_UPGRADE + 4; 
	
	public static final int DOWNLOAD_FLAG_URL_WRONG = MSG_BASE_UPGRADE + 10;	// 下载连接错误
	public static final int DOWNLOAD_FLAG_SUCCESS = MSG_BASE_UPGRADE + 11;		// 下载成功
	public static final int DOWNLOAD_FLAG_FAIL = MSG_BASE_UPGRADE + 12;			// 下载失败
	public static final int DOWNLOAD_FLAG_PAUSE = MSG_BASE_UPGRADE + 13;		// 暂停下载
	public static final int DOWNLOAD_FLAG_FILE_NOT_FOUND = MSG_BASE_UPGRADE + 14;	// 下载文件未找到
	public static final int DOWNLOAD_FLAG_CONTINUE_WRONG = MSG_BASE_UPGRADE + 15 ;	// 续传出错
	public static final int DOWNLOAD_FLAG_CONTINUE_SUCCESS = MSG_BASE_UPGRADE + 17; // 续传成功
	public static final int DOWNLOAD_FLAG_CONTINUE_FILE_WRONG = MSG_BASE_UPGRADE + 16;	// 续传时文件不同
	public static final int DOWNLOAD_FLAG_DATA_UPDATA = MSG_BASE_UPGRADE + 19;
	public static final int DOWNLOAD_FLAG_START = MSG_BASE_UPGRADE + 18;
	public static final int DOWNLOAD_FLAG_CONTINUED = MSG_BASE_UPGRADE + 20;
	private Context mContext;
	private Handler UpgradeHandler;
	private UpgradeCheckThread mCheckThread;
	public static String strNewVersionNum = "";			// 最新安装包上的版本号
	/**
	 * Expected package size from "all_size". A value of 0 or -1 makes handleMessageDownload skip
	 * progress updates.
	 */
	public static int nNewVersionTotalSize = 0;
	public static String apk = null;
    public static String key = null;
    public static String pack = null;
    public static String name = null;
	public static boolean bIsUpdate = false;			// 是否强制升级
	public static ProgressBar mProgressBar = null;
	public static TextView m_otDesc = null;	
	/**
	 * Static so that the static handlers can drive the download. Each constructed UpgradeInterface
	 * replaces it.
	 */
	public static TPInterface tp = null;
	public static File file = null;

	public UpgradeInterface(Context context, Handler handler) {
		mContext = context;
		UpgradeHandler = handler;
		// The 0 passed here matches the Integer obj value that handleMessageDownload accepts.
		tp = new TPInterface(mContext, handler, 0);
	}

	/**
	 * Call UpgradeCheckStop before calling this again. The thread object is reused while it is
	 * non-null, and a Java Thread can be started only once.
	 */
	public void UpgradeCheckStart() {
		if (mCheckThread == null) {
			mCheckThread = new UpgradeCheckThread(mContext, UpgradeHandler);
		}
		mCheckThread.start();
	}
	
	public void UpgradeCheckStop() {
		if (mCheckThread != null) {
			// Clearing the reference makes the next UpgradeCheckStart build a fresh thread.
			mCheckThread.Stop();
			mCheckThread = null;
		}
	}

	/**
	 * Returns true only for the three check codes it handles, so the caller can pass any other
	 * message on.
	 */
	public static boolean handleMessageVCheck(Message msg, Activity act) {
		switch (msg.what) {
		case MSG_UPGRADE_NET_ERROR:
			break;
		case MSG_UPGRADE_NOW_IS_NEW:
			AppModel.SetUpgradeCheckStat(true);
			break;
		case MSG_UPGRADE_FIND_NEW:
			if (msg.obj != null) {
				Bundle mBundle = (Bundle) msg.obj;
				if (mBundle != null) {
					if (mBundle.containsKey("apk")) {
						apk = mBundle.getString("apk");
						// The file name is the last path segment, taken before device parameters
						// are appended; for example "dl/pkg/app.apk" gives "app.apk".
						String[] temp = apk.split("/");
						name = temp[temp.length-1];

						apk += NaviManager.getInstance().getDeviceParams(act);
						
						strNewVersionNum = mBundle.getString("version");
						key = mBundle.getString("key");
						pack = mBundle.getString("pack");
						if (mBundle.getString("update") != null)
							bIsUpdate = mBundle.getString("update").equals("1");
						if (mBundle.getString("all_size") != null)
							nNewVersionTotalSize = Integer.parseInt(mBundle
									.getString("all_size"));
						
						file = new File(NaviManager.getInstance().getBasePath() + "apk");
						File apkFile = new File(file, name);
						// A file already present whose length equals the expected size counts as
						// fully downloaded, so only the install prompt is shown.
						if (tp.checkEnvironment() && file.exists() 
								&& apkFile.exists() && apkFile.length() == nNewVersionTotalSize) {
							act.showDialog(UpgradeDialog.DIALOG_UPGRADE_FINISH_NOINSTALL);
						} else {
							// Resuming happens here only for a forced upgrade with an existing
							// file. Every other case just shows the upgrade offer dialog.
							if (tp.checkEnvironment() && file.exists() 
									&& apkFile.exists() && bIsUpdate){
								if (UpgradeDialog.prepareDownload(act)) {
									tp.setData(file, name);
									// getCount is compared with the expected size. For a size of
									// 1000: 1000 means finished, 0 starts from scratch, 400
									// resumes, and 1200 is announced as an error.
									if (tp.getCount() == nNewVersionTotalSize) {
										act.removeDialog(UpgradeDialog.DIALOG_UPGRADE_DOWNLOADING);
										if (file != null && file.exists()) {
											act.showDialog(UpgradeDialog.DIALOG_UPGRADE_FINISH);
										}
									} else {
										if (tp.getCount() == 0) {
											tp.start(apk);
										} else if (tp.getCount() > 0 && tp.getCount() < nNewVersionTotalSize){
											tp.continued(apk);
										} else if (tp.getCount() > nNewVersionTotalSize) {
											String info = "继续下载出错，请重新下载";
											SoundPlayerControler.getInstance()
													.playInThread(NaviManager.getInstance().getUiHandler(), 1, info, -1, false);
										}
									}
									// Removing before showing makes the Activity rebuild the
									// dialog instead of reusing its cached instance.
									act.removeDialog(UpgradeDialog.DIALOG_UPGRADE_DOWNLOADING);
									act.showDialog(UpgradeDialog.DIALOG_UPGRADE_DOWNLOADING);
								}
							} else {
								act.removeDialog(UpgradeDialog.DIALOG_UPGRADE_CONTAIN);
								act.showDialog(UpgradeDialog.DIALOG_UPGRADE_CONTAIN);
							}
						}
					}
				}
				// The check is marked done whichever branch ran, as long as msg.obj was non-null.
				AppModel.SetUpgradeCheckStat(true);
			}
			break;
		// Makes the same decision as the FIND_NEW case but needs neither the forced flag nor an
		// existing file. If obj lacks "apk", the static values from an earlier message are used.
		case MSG_UPGRADE_START_DOWNLOAD:
		{
			if (msg.obj != null) {
				Bundle mBundle = (Bundle) msg.obj;
				if (mBundle != null) {
					if (mBundle.containsKey("apk")) {
						apk = mBundle.getString("apk");
						String[] temp = apk.split("/");
						name = temp[temp.length-1];
						
						apk += NaviManager.getInstance().getDeviceParams(act);
						strNewVersionNum = mBundle.getString("version");
						key = mBundle.getString("key");
						pack = mBundle.getString("pack");
						if (mBundle.getString("all_size") != null)
							nNewVersionTotalSize = Integer.parseInt(mBundle
									.getString("all_size"));
					}
				}
			}
			
			file = new File(NaviManager.getInstance().getBasePath() + "apk");
			File apkFile = new File(file, name);
			if (tp.checkEnvironment() && file.exists() 
					&& apkFile.exists() && apkFile.length() == nNewVersionTotalSize) {
				act.showDialog(UpgradeDialog.DIALOG_UPGRADE_FINISH_NOINSTALL);
				break;
			}else if (UpgradeDialog.prepareDownload(act)) {
				tp.setData(file, name);
				if (tp.getCount() == nNewVersionTotalSize) {
					act.removeDialog(UpgradeDialog.DIALOG_UPGRADE_DOWNLOADING);
					if (file != null && file.exists()) {
						act.showDialog(UpgradeDialog.DIALOG_UPGRADE_FINISH);
					}
				}else {
					if (tp.getCount() == 0) {
						tp.start(apk);
					} else if (tp.getCount() > 0 && tp.getCount() < nNewVersionTotalSize){
						tp.continued(apk);
					} else if (tp.getCount() > nNewVersionTotalSize) {
						String info = "继续下载出错，请重新下载";
						SoundPlayerControler.getInstance()
								.playInThread(NaviManager.getInstance().getUiHandler(), 1, info, -1, false);
					}
				}
				act.removeDialog(UpgradeDialog.DIALOG_UPGRADE_DOWNLOADING);
				act.showDialog(UpgradeDialog.DIALOG_UPGRADE_DOWNLOADING);
			}
			// Unlike the FIND_NEW case, the check is marked done here even when msg.obj is null.
			AppModel.SetUpgradeCheckStat(true);
		}
		break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * An Integer obj other than 0 makes this return false without acting. Any other obj, or none,
	 * falls through to the switch.
	 */
	public static boolean handleMessageDownload(Message msg, Activity act) {
		if (msg.obj != null) {
			if (msg.obj instanceof Integer
					&& ((Integer) msg.obj).intValue() != 0) {
				return false;
			}
		}

		switch (msg.what) {
		// These flags are acknowledged by returning true, with no action taken.
		case DOWNLOAD_FLAG_URL_WRONG:
		case DOWNLOAD_FLAG_PAUSE:
		case DOWNLOAD_FLAG_FILE_NOT_FOUND:
		case DOWNLOAD_FLAG_CONTINUE_SUCCESS:
		case DOWNLOAD_FLAG_START:
		case DOWNLOAD_FLAG_CONTINUED:
			break;
		case DOWNLOAD_FLAG_CONTINUE_WRONG: {
		 if (tp != null) {
			 // Pausing before deleting stops further writes to the partial file, so the user is
			 // told to download again from scratch.
			 tp.pause();
			 tp.delete();
		 }
		act.removeDialog(UpgradeDialog.DIALOG_UPGRADE_FINISH);
		String info = "继续下载出错，请重新下载";
		SoundPlayerControler.getInstance()
				.playInThread(NaviManager.getInstance().getUiHandler(), 1, info, -1, false);
		}
			break;
		case DOWNLOAD_FLAG_CONTINUE_FILE_WRONG:
			if (tp != null) {
				tp.pause();
				tp.delete();
			}
			act.removeDialog(UpgradeDialog.DIALOG_UPGRADE_FINISH);
			String info1 = "下载文件出错，请重新下载";
			SoundPlayerControler.getInstance()
					.playInThread(NaviManager.getInstance().getUiHandler(), 1, info1, -1, false);
			break;
		case DOWNLOAD_FLAG_FAIL: {
			String info2 = "下载失败，请检查网络";
			SoundPlayerControler.getInstance()
					.playInThread(NaviManager.getInstance().getUiHandler(), 1, info2, -1, false);

		}
			break;
		case DOWNLOAD_FLAG_SUCCESS:
			act.removeDialog(UpgradeDialog.DIALOG_UPGRADE_DOWNLOADING);
			act.showDialog(UpgradeDialog.DIALOG_UPGRADE_FINISH);
			break;
		case DOWNLOAD_FLAG_DATA_UPDATA: {
			// Percent is computed in long arithmetic. For example, 512000 of 2048000 gives 25 and
			// the text "25%(500KB/2000KB)".
			long cur = tp.getCount();
			// Sizes of 0 and -1 are skipped, which also prevents dividing by zero below.
			if (nNewVersionTotalSize == 0 || nNewVersionTotalSize == -1) {
				break;
			}
			// Receiving more bytes than expected discards the download and announces the error.
			if (cur > nNewVersionTotalSize) {
				tp.pause();
				tp.delete();
				String info3 = "下载文件出错，需重新下载";
				SoundPlayerControler.getInstance()
						.playInThread(NaviManager.getInstance().getUiHandler(), 1, info3, -1, false);
				break;
			}
			int proNum = (int) (cur * 100 / nNewVersionTotalSize);
			// mProgressBar and m_otDesc must be assigned before the first progress message
			// arrives.
			mProgressBar.setProgress(proNum);
			StringBuffer sb = new StringBuffer();
			sb.append(proNum).append("%");

			sb.append("(");
			sb.append(cur / 1024).append("KB");
			sb.append("/").append(nNewVersionTotalSize / 1024).append("KB");
			sb.append(")");
			String strMsg = sb.toString();
			m_otDesc.setText(strMsg);
		}
			break;
		default:
			return false;
		}
		return true;
	}
}
