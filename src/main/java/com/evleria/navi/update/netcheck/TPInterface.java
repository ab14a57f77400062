/*
 * Lets a caller drive a ToolUpdate download from the UI side. setData creates the ToolUpdate.
 * start or continued then run its blocking transfer on a new thread, and the resulting
 * DOWNLOAD_FLAG_ code is posted to the Handler as an empty message whose what field is that code.
 * Every other call forwards to the ToolUpdate, or returns 0, false or null when setData has not
 * been called yet.
 */
package com.evleria.navi.update.netcheck;

import android.content.Context;
import android.os.Handler;

import java.io.File;

public class TPInterface {
	
	private Thread thread = null;
	private Handler mHandler = null;
	private ToolUpdate tu;
	
	public TPInterface(Handler handler){
		mHandler = handler;
	}
	
	public void setData(Context mContext,File dirPath, String path_file){
		tu = new ToolUpdate(mContext,dirPath,path_file);
	}
	
	public void setData(Context mContext, String path_file){
		tu = new ToolUpdate(mContext,path_file);
	}
	
	public long getCount(){
		if(tu!=null)
			return tu.getCount();
		return 0;
	}
	
	public boolean unzip(){
		if(tu!=null)
			return tu.unzip();
		return false;
	}
	
	public void changePath(File dirPath){
		if(tu!=null)
			tu.changePath(dirPath);
		
	}
	
	public boolean checkFile(){
		if(tu!=null)
			return tu.checkFile();
		else
			return false;
	}
	
	/**
	 * Works without setData because it calls ToolUpdate's static request directly and returns the
	 * server's reply string, or null.
	 */
	public String checkUpdate(String appName,String ver,String model,
			String scr,String platForm,String sinId, String mapDataVersion,
			String strUrl,String regId,String simInfo){
		return ToolUpdate.checkUpdate(appName, ver, model, scr, platForm,
				sinId, mapDataVersion, strUrl, regId, simInfo);
	}
	
	public long getPosition(){
		if(tu!=null)
			return tu.getPosition();
		else
			return 0;
	}
	
	public boolean canContinue(){
		if(tu!=null)
			return tu.canContinue();
		else
			return false;
	}
	
	public boolean isDownloading(){
		if(tu!=null)
			return tu.isDownloading();
		else
			return false;
	}
	
	public void start(final String name){
		
		if(tu!=null){
			// Dropping the previous reference does not stop that thread; only pause, which sets
			// the ToolUpdate's flag, ends a running transfer.
			if(thread!=null)
				thread = null;
			thread = new Thread(){
				public void run() {
					int id = tu.start(name);
					// The message's what field equals the returned flag, e.g. 1 after a finished
					// download or 3 after a pause.
					mHandler.sendEmptyMessage(id);
					super.run();
				}
			};
			thread.start();
		}
	}
	
	public void continued(final String name){
		if(tu!=null){
			if(thread!=null)
				thread = null;
			thread = new Thread(){
				@Override
				public void run() {
					int id = tu.continued(name);
					mHandler.sendEmptyMessage(id);
					super.run();
				}
			};
			thread.start();
		}
	}
	
	public void pause(){
		if(tu!=null)
			tu.pause();
	}
	
	public File restoreApk(File dirPath){
		if(tu!=null)
			return tu.restoreApk(dirPath);
		else
			return null;
	}
	
	public boolean delete(){
		if(tu!=null)
			return tu.delete();
		else 
			return false;
	}
	
	public boolean checkAvailable(String path,long needBody){
		if(tu!=null)
			return tu.checkAvailable(path, needBody);
		else
			return false;
	}

}
