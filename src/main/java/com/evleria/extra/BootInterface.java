/*
 * Manages boot-screen image files described by a rule XML. CheckBootUrlStart builds an
 * update-server query from the installed version, rule version, device model and screen value,
 * then hands it to BootCheckThread. CheckBootXml parses the saved rule.xml, picks the entry to
 * show and returns whether its files exist. When the cache rule agrees, it starts
 * DownloadCacheFiles. That method queues each missing portrait and landscape file, and TPInterface
 * downloads each one to a ".temp" file that the handler renames. The constructor must run before
 * the static download methods, because it sets the static context and downloader they use.
 */
package com.evleria.extra;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evleria.R;
import com.evleria.extra.data.BootFileObj;
import com.evleria.extra.data.ParseRuleXml;
import com.evleria.extra.data.RuleObjStore;
import com.evleria.update.TPInterface;
import com.evleria.update.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Its state is static and shared. Cache files download one at a time, and the handler advances
 * fileIndex when a file completes.
 */
public class BootInterface {
	/**
	 * Held only so onDestory can drop the reference.
	 */
	private BootCheckThread mCheckThread = null;
	private static Context mContext;
	private static TPInterface tp = null;
	/**
	 * Overwrites the static context and downloader, so a newer instance replaces them for every
	 * static caller. The handler field is initialised before this body runs, so tp receives a live
	 * handler, tagged with id 2.
	 */
	public BootInterface(Context mContext){
		BootInterface.mContext = mContext;
		tp = new TPInterface(mContext, handler, 2);
	}
	private static Vector<File> cachefiles = new Vector<File>();
	private static int fileIndex = 0;
		
	public void CheckBootUrlStart(){
		Utils tools = new Utils(mContext);
		StringBuffer url = new StringBuffer();
		url.append(mContext.getString(R.string.update_server));
		url.append("?APP=boot");
		url.append("&VERSION=");
		// Dots become underscores, so version "2.1.3" is sent as "2_1_3".
		url.append(tools.getInstalledVersion().replace(".", "_"));
		
		url.append("&VER=");
		// Sends "0" when no rule version is known yet.
		url.append(RuleObjStore.getInstance().getRuleXmlVer() == null ? "0" : RuleObjStore.getInstance().getRuleXmlVer());
		
		url.append("&MODEL=");
		// URL-encoding turns spaces and symbols in the model name into query escapes.
		url.append(URLEncoder.encode(Utils.type));
		url.append("&SCR=");
		url.append(tools.Translate(tools.Getdisplaly()));

		mCheckThread = new BootCheckThread(url.toString());
		mCheckThread.start();
	}
	

	public boolean CheckBootXml(){
		boolean bFlag = false;
		// The store is cleared first so its results reflect only the file parsed here.
		RuleObjStore.getInstance().clear();
		File ruleXmlDir = new File(RuleObjStore.extraDir);
		if((ruleXmlDir != null) && ruleXmlDir.exists() && ruleXmlDir.isDirectory()){
			String[] ruleXmlNames = ruleXmlDir.list();
			for(int i = 0;ruleXmlNames != null && i < ruleXmlNames.length;i++){
				if(ruleXmlNames[i].equals("rule.xml")){
					File ruleXml = new File(ruleXmlDir.getAbsolutePath() + File.separator + "rule.xml");
					InputStream inStream;
					try {
						inStream = new FileInputStream(ruleXml);
						// Parsed with the flag true; BootCheckThread parses network data with
						// false.
						bFlag = ParseRuleXml.parseRuleXml(inStream, true);
						if(bFlag){
							bFlag = RuleObjStore.getInstance().compareIndateShow();

							if(bFlag){
								// Each entry is set in turn, so the last entry in the map's
								// iteration order becomes the show file.
								Iterator<Map.Entry<Integer, BootFileObj>> iter = RuleObjStore.getInstance().getResultMap().entrySet().iterator();
								while(iter.hasNext()){
									Map.Entry<Integer, BootFileObj> entry = iter.next();
									RuleObjStore.getInstance().setShowBootFile(entry.getValue());
								}
								
								Log.d("dazzling","ShowFile Dir=" + RuleObjStore.getInstance().getShowBootFile().getmDirectory().getName() + " || " 
										+ RuleObjStore.getInstance().getShowBootFile().getmPortraitFile().getName() + " || "
										+ RuleObjStore.getInstance().getShowBootFile().getmLandscapeFile().getName());

								// The result is checkBootFileExists. When that is false and the
								// cache rule agrees, downloads start, but false is still returned.
								bFlag = RuleObjStore.getInstance().getShowBootFile().checkBootFileExists();
								if(!bFlag){
									if(RuleObjStore.getInstance().compareIndateCache()){
										DownloadCacheFiles();
									}
								}
								return bFlag;
							}
							else{
								// With no entry to show, downloads may start; the method returns
								// false either way.
								if(RuleObjStore.getInstance().compareIndateCache()){
									DownloadCacheFiles();
									return bFlag;
								}
							}
						}
						else{
							return bFlag;
						}					
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

				}
			}
		}
		return false;
	}
	
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			// only messages from the boot downloader (id 2) are handled
			if((msg.obj != null) && (msg.obj instanceof Integer) && (((Integer) msg.obj).intValue() != 2)){
				return;
			}
			
			switch(msg.what){
			case 783:
			case 784:
				// Codes 783 and 784 delete the current file's partial ".temp" and request the same
				// file again; fileIndex does not change.
				if((fileIndex < cachefiles.size()) && (cachefiles.get(fileIndex) != null)){
					File tempFile = new File(cachefiles.get(fileIndex).getParentFile(),cachefiles.get(fileIndex).getName() + ".temp");
					tempFile.delete();
					DownloadSingleFile(cachefiles.get(fileIndex));
				}
				break;
			case 779:
				if((fileIndex < cachefiles.size()) && (cachefiles.get(fileIndex) != null)){
					// Code 779 renames the finished ".temp" onto the target file and then moves to
					// the next index.
					if(tp.checkFile(".temp")){
						tp.reNameTo(cachefiles.get(fileIndex));
					}					
					Log.d("dazzling", "Download success " + cachefiles.get(fileIndex));
					Log.d("dazzling", "i=" + fileIndex);
				}

				// With 4 queued files, finishing index 3 makes fileIndex 4, which equals the size,
				// so no further download starts.
				fileIndex++;
				if(fileIndex < cachefiles.size()){
					DownloadSingleFile(cachefiles.get(fileIndex));				
				}
				tp.stop();
				break;
			}
		}
	};

	
	
	public static void DownloadCacheFiles(){

				// Resetting the index and list means each call rebuilds the queue from the start.
				fileIndex = 0;
				cachefiles.clear();
				File extraDir = new File(RuleObjStore.extraDir);
				if(extraDir==null || !extraDir.exists() || !extraDir.isDirectory()){
					extraDir.mkdirs();
				}
				
				Iterator<BootFileObj> iter = RuleObjStore.getInstance().getCacheFiles().iterator();
				while(iter.hasNext()){
					BootFileObj mBootFileObj = iter.next();
					
					// A missing directory is created and both of its files are queued; an existing
					// directory queues only the files that are absent.
					if((!mBootFileObj.getmDirectory().exists()) || (!mBootFileObj.getmDirectory().isDirectory())){
						mBootFileObj.getmDirectory().mkdirs();
						cachefiles.add(mBootFileObj.getmPortraitFile());
						cachefiles.add(mBootFileObj.getmLandscapeFile());
					}
					else{
						
						if((mBootFileObj.getmDirectory().exists()) && (mBootFileObj.getmDirectory().isDirectory())){
							if(!mBootFileObj.getmPortraitFile().exists() || !mBootFileObj.getmPortraitFile().isFile()){
								cachefiles.add(mBootFileObj.getmPortraitFile());
							}
							if(!mBootFileObj.getmLandscapeFile().exists() || !mBootFileObj.getmLandscapeFile().isFile()){
								cachefiles.add(mBootFileObj.getmLandscapeFile());
							}
						}
					}
				}			
				// An empty queue starts nothing.
				if(cachefiles.size() > 0){
					DownloadSingleFile(cachefiles.get(fileIndex));
				}
	}
	
	private static void DownloadSingleFile(File file){
			// A file that already exists is only logged; no download is started for it.
			if(file.exists() && file.isFile()){
				Log.d("dzzling", file.getAbsolutePath() + " exists");
			}
			else{
				StringBuffer strExtraUrl = new StringBuffer();
				strExtraUrl.append(mContext.getString(R.string.eNaviUpdate_server));
				strExtraUrl.append("/Download?APP=boot");
				strExtraUrl.append("&FILENAME=");
				strExtraUrl.append(file.getName());
				
					Log.d("dazzling", "download url = " + strExtraUrl.toString());
					// The download goes to name.temp beside the target; the 779 branch of the
					// handler renames it after success.
					tp.setData(file.getParentFile(),file.getName() + ".temp");
					// A count of 0 calls start, and a positive count calls continued on the same
					// URL.
					if(tp.getCount() == 0){
						tp.start(strExtraUrl.toString());
					}
					else if(tp.getCount() > 0){
						tp.continued(strExtraUrl.toString());
					}
			}
	}
	
	
	/**
	 * Only drops the reference to the check thread.
	 */
	public void onDestory(){
		if(mCheckThread != null){
			mCheckThread = null;
		}
	}
	
}
