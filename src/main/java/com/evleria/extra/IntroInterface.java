/*
 * Drives the intro-image fetch: the constructor stores the caller's Handler and creates a
 * TPInterface downloader on channel 2, and IntroCheckStart builds the query URL and starts an
 * IntroCheckThread with that handler. The caller routes its messages into handleExtraMsg. On
 * MSG_EXTRA_UPDATE_NEED, that method stores the URL list and either shows the web dialog or
 * downloads the files into mIntroDir one at a time. Each 779 completion advances nWhich to the
 * next missing file. The outcome is posted back as MSG_INTRO_FILES_LOAD_SUCCESS or
 * MSG_INTRO_FILES_LOAD_FAIL, which handleIntroUIMsg turns into dialog changes. Nearly all state is
 * static, so constructing a new instance replaces the handler and downloader used by every static
 * method.
 */
package com.evleria.extra;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.dlg.DialogManager;
import com.evleria.update.TPInterface;
import com.evleria.update.Utils;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class IntroInterface {
	/**
	 * 消息基数
	 */
	private static final int MSG_EXTRA_BASE = 36864;
	/**
	 * 无升级文件
	 */
	public static final int MSG_EXTRA_UPDATE_NO = MSG_EXTRA_BASE + 3;
	/**
	 * 有升级文件
	 */
	public static final int MSG_EXTRA_UPDATE_NEED = MSG_EXTRA_BASE + 2;
	/**
	 * 网络出错
	 */
	public static final int MSG_EXTRA_NET_ERROR = MSG_EXTRA_BASE + 1;
	/**
	 * Posted by this class to extraHandler and consumed by handleIntroUIMsg.
	 */
	public static final int MSG_INTRO_FILES_LOAD_SUCCESS = 38144;
	public static final int MSG_INTRO_FILES_LOAD_FAIL = 38145;
	
	/**
	 * Static, so the handler from the most recently constructed instance receives every message
	 * this class posts.
	 */
	private static Handler extraHandler = null;
	//所需文件的url集
	public static ArrayList<String> mIntroUrls = new ArrayList<String>();
	// 遍历文件索引
	private static int nWhich = 0;
	// 是否使用web模式，默认为下载文件
	private static boolean bUseWeb = false;
	private static TPInterface tp = null;
	// 启动图存放的目录
	public static File mIntroDir = new File(NaviManager.getInstance().getBasePath()
			+ File.separator + "extra" + File.separator + "intro");

	private static boolean bIsUI = false;
	
	private static List<Bitmap> list = new ArrayList<Bitmap>();
	

	private IntroCheckThread mCheckThread = null;

	private Context mContext = null;
	public IntroInterface(Context context, Handler handler){
		mContext = context;
		extraHandler = handler;	
		// The 2 is the channel number that handleExtraMsg checks against an Integer msg.obj.
		tp = new TPInterface(mContext, handler, 2);		
	}

	public  void IntroCheckStart(boolean useWeb) {
		bUseWeb = useWeb;
		Utils tools = new Utils(mContext);
		String task = "APP=intro" + "&VER="
				+ tools.getInstalledVersion().replace(".", "_") + "&MODEL="
				+ URLEncoder.encode(Utils.type) + "&SCR="
				+ tools.Translate(tools.Getdisplaly()) + "&PLATFORM="
				+ Utils.sysVersion;
		String strUrl = mContext.getString(R.string.update_server)
				+ "?" + task;
		// The thread gets the same handler the download replies use, plus a URL that, unlike
		// IntroDialog's, has no WEB=1 parameter.
		mCheckThread = new IntroCheckThread(extraHandler, strUrl);
		mCheckThread.start();
	}

	/**
	 * Can be called repeatedly: after the first stop, the field is null and later calls do
	 * nothing.
	 */
	public  void CheckStop() {
		if (mCheckThread != null) {
			mCheckThread.Stop();
			mCheckThread = null;
		}
	}

	public static boolean handleExtraMsg(Message msg, Activity m_oAct) {
		boolean bRet = false;
		// 带有Integer标识但不属于本下载通道(2)的消息不处理
		if(msg.obj != null && msg.obj instanceof Integer && ((Integer)msg.obj).intValue() != 2) {
			return bRet;
		}
		bRet = true;
		switch (msg.what) {
		// These statuses still leave bRet true, so the caller treats them as handled.
		case 778:
		case 781:
		case 782:
		case 783:
		case 784:
		case 785:
		case 786:
		case 787:
		case 788:
			// 其他下载状态消息，不做处理
			break;
		case 780:
			if (extraHandler != null) {
				extraHandler.sendEmptyMessage(MSG_INTRO_FILES_LOAD_FAIL);
			}
			break;					
		// Example with three URLs and nWhich 0: the finished a.png.temp is renamed to a.png and
		// nWhich becomes 1. The loop then tries URL 1. If that file already exists,
		// DownloadSingleFile returns true and URL 2 is tried next. A started download returns
		// false and ends the loop until its own 779 arrives.
		case 779:
			if(nWhich < mIntroUrls.size()){
				// The rename runs only when tp.checkFile reports a .temp file.
				if (tp.checkFile(".temp")) {
					String [] temp = mIntroUrls.get(nWhich).split("/");
					// The last URL segment becomes the file name, for example ".../img/intro1.png"
					// gives intro1.png. This matches the name DownloadSingleFile gave the .temp
					// download.
					String strIntroName = temp[temp.length-1];
					File f = new File(mIntroDir.getAbsolutePath() + File.separator+ strIntroName);
					tp.reNameTo(f);
				}
				tp.stop();
				Log.d("dazzling", "Download success "+mIntroUrls.get(nWhich));
				Log.d("dazzling", "i=" + nWhich);
			}
			nWhich++;
			if(nWhich < mIntroUrls.size()) {
				for(int k = nWhich ; k < mIntroUrls.size();k++) {
					nWhich = k;
					boolean bExist = DownloadSingleFile(mIntroUrls.get(k));
					if(!bExist) {
						break;
					}
				}
			}else if(nWhich == mIntroUrls.size() ){
				if (extraHandler != null) {
					extraHandler.sendEmptyMessage(MSG_INTRO_FILES_LOAD_SUCCESS);
				}
			}
			break;
		case MSG_EXTRA_NET_ERROR:
				if (extraHandler != null) {
					extraHandler.sendEmptyMessage(MSG_INTRO_FILES_LOAD_FAIL);
				}
			break;
		case MSG_EXTRA_UPDATE_NO:
				if (extraHandler != null) {
					extraHandler.sendEmptyMessage(MSG_INTRO_FILES_LOAD_FAIL);
				}
			break;
		// Replaces mIntroUrls with the bundle's "intro" list. In web mode, removeDialog drops the
		// Activity's cached dialog, so showDialog makes onCreateDialog build a fresh WebView.
		case MSG_EXTRA_UPDATE_NEED:		
			if (msg.obj != null && msg.obj instanceof Bundle) {
				Bundle mBundle = (Bundle) msg.obj;
				if (mBundle != null && mBundle.containsKey("intro")) {							
					mIntroUrls = mBundle .getStringArrayList("intro");
					if(bUseWeb){
						m_oAct.removeDialog(IntroDialog.DIALOG_INTRO_WEB);
						m_oAct.showDialog(IntroDialog.DIALOG_INTRO_WEB);
					}else{
						DownloadStart();
					}
				}
			}
			break;
		default:
			// Unrecognised ids return false so the caller can handle them elsewhere.
			bRet = false;
			break;
	}
		return bRet;
	}

	/**
	 * Creates the intro directory, and its parent if needed, then runs the same skip-existing loop
	 * as the 779 branch, starting from index 0.
	 */
	private static void DownloadStart() {
		if (!mIntroDir.exists() || !mIntroDir.isDirectory()) {
			File fileParentDir = mIntroDir.getParentFile();
			if (!fileParentDir.exists()) {
				fileParentDir.mkdirs();
			}
			mIntroDir.mkdir();
		}
		for(int i = 0 ; i< mIntroUrls.size();i++){
			nWhich = i;
			boolean bExist = DownloadSingleFile(mIntroUrls.get(i));
			if(!bExist) {
				break;
			}
		}
	}
	
	/**
	 * Returns true only when the target file already exists, meaning the caller should move on to
	 * the next URL. False means a download was started or resumed, and its completion arrives
	 * later as 779. The download is written as the file name plus ".temp". A count of 0 starts a
	 * download, a positive count continues one, and a negative count calls neither.
	 */
	private static boolean DownloadSingleFile(String strUrl) {
		boolean bAction =false;
		String [] temp = strUrl.split("/");
		String strIntroName = temp[temp.length-1];
		File f = new File(mIntroDir.getAbsolutePath() + File.separator+ strIntroName);
		if(f.exists()&&f.isFile()){
			Log.d("dzzling", f.getAbsolutePath()+" exists");
			bAction = true;
			// When the existing file is the last URL, no 779 will follow, so success is posted
			// here.
			if(nWhich == mIntroUrls.size() - 1){
				if (extraHandler != null) {
					extraHandler.sendEmptyMessage(MSG_INTRO_FILES_LOAD_SUCCESS);
				}
			}
		}else {
			Log.d("dazzling", "download url = "+strUrl);
			tp.setData(f.getParentFile(), f.getName()+".temp");
			if (tp.getCount() == 0){
				tp.start(strUrl);
			}else if( tp.getCount()>0){
				tp.continued(strUrl);
			} 
		}
		return bAction;
	}

	/**
	 * Rebuilds the static bitmap list from every .png in the intro directory that decodes. Files
	 * that fail to decode are skipped. A missing directory returns early and leaves the previous
	 * list intact. Order follows File.list, which guarantees none.
	 */
	private static void CheckFiles(){
		File f = new File(NaviManager.getInstance().getBasePath() + File.separator + "extra"+ File.separator + "intro");
		
		String [] strPngs ;
		if(f.exists()&&f.isDirectory()){
			strPngs = f.list();
		}else {
			return;
		}
		list.clear();
		for(int i=0 ; strPngs.length>0 && i < strPngs.length;i++){
	    	if(strPngs[i].endsWith(".png")){	   
		    	Bitmap bitmap = BitmapFactory.decodeFile(f+ File.separator +strPngs[i]);
				if (bitmap != null) {
					list.add(bitmap);
				}		    		
	    	}
		}
	}
	
	public void setUI(boolean b){
		bIsUI = b;
	}
	
	/**
	 * Success shows dialog 99 with the decoded bitmaps only after setUI(true), and resets the flag
	 * so this happens once per setUI call. Both outcomes remove dialog 103 (on success only in
	 * that setUI case) and return true.
	 */
	public static boolean handleIntroUIMsg(Message msg,Activity m_oAct){
		boolean bRet = false;
		switch (msg.what) {
		case MSG_INTRO_FILES_LOAD_SUCCESS:
			bRet = true;
			if(bIsUI){
				CheckFiles();	
				DialogManager.introList = list;
				m_oAct.removeDialog(103);
				m_oAct.showDialog(99);	
				bIsUI = false;
			}			
			break;
		case MSG_INTRO_FILES_LOAD_FAIL:
			bRet = true;
			m_oAct.removeDialog(103);
			break;
		default:
			break;
		}
		return bRet;
	}
	
}
