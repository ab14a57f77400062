/*
 * Wraps a download worker, tu, and runs its start and continue calls on a background thread. tu
 * exists only after setData runs on an instance built with a Handler; until then queries return 0,
 * false or null and control calls do nothing. Before launching a new thread, start and continued
 * call stop, which blocks until the previous run has ended. Storage checks go to a
 * CheckDownEnvironment that is created lazily.
 */
package com.evleria.update;

import android.content.Context;
import android.os.Handler;

import java.io.File;

public class TPInterface {
	private ToolUpdate tu;
	private Thread thread = null;
	Context m_context;
	/**
	 * Set false by the worker thread as its run begins and true when tu's call returns; stop polls
	 * it.
	 */
	private boolean m_bStopped = false;
	private Handler handler;
	private int nType;	

	private CheckDownEnvironment checkdowne;
	public TPInterface(Context context) {
		m_context = context;
	}	
	public TPInterface(Context context,Handler hander,int type) {
		m_context = context;
		handler = hander;
		nType = type;
	}	
	public void setData(File dirPath,String path_file){
		if(handler!=null){
			// Without a Handler, tu stays null and the instance is limited to the storage checks.
			tu = new ToolUpdate(dirPath,path_file, handler, nType);
		}
	}
	public long getCount(){
		return tu!=null?tu.getCount():0;
	}
	public void changePath(File dirPath){
		if(tu!=null){
			tu.changePath(dirPath);
		}
	}
	public void reNameTo(File dirPath){
		if(tu!=null){
			tu.reNameTo(dirPath);
		}
	}
	public boolean checkFile(String endsWith){
		return tu!=null?tu.checkFile(endsWith):false;
	}
	public String checkUpdate2(String strURL){
		return ToolUpdate.checkUpdate2(strURL);
	}
	public long getPosition(){
		return tu!=null?tu.getPosition():0;
	}
	public boolean canContinue(){
		return tu!=null?tu.canContinue():false;
	}
	public boolean isDownloading(){
		return tu!=null?tu.isDownloading():false;
	}
	/**
	 * Pauses tu, then blocks the caller, polling every 200 ms until the worker's run() sets
	 * m_bStopped.
	 */
	public void stop(){
		// Returns at once if no worker thread was ever launched, so the first start does not
		// block.
		if(tu == null || thread == null){
			return;
		}		
		tu.pause();
		while(!m_bStopped){
			try{
				synchronized(this) {
					this.wait(200);
				}				
			}catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		thread = null;		
	}

	public void start(final String name){
		if(tu!=null){
			// An earlier worker is paused and awaited before a new one starts.
			stop();
			thread = new Thread(){
				public void run(){
					m_bStopped = false;
					tu.start(name);
					m_bStopped = true;
				}
			};
			thread.start();
		}
	}
	public void continued(final String name){
		if(tu!=null){
			stop();
			thread = new Thread(){
				public void run(){
					m_bStopped = false;
					tu.continued(name);
					m_bStopped = true;
				}
			};
			thread.start();
		}
	}
	public void pause(){
		if(tu!=null){
			tu.pause();
		}
	}
	public File restoreFileName(File path){
		return tu!=null?tu.restoreFileName(path):null;
	}
	public boolean delete(){
		return tu!=null?tu.delete():false;
	}

	public boolean checkAvailable(String path, long size){
		// Created on first use by whichever of the three check methods runs first.
		if(checkdowne == null){
			checkdowne = new CheckDownEnvironment(m_context);
		}
		return checkdowne.check_Available(path, size);
	}
	public boolean checkEnvironment(){
		if(checkdowne == null){
			checkdowne = new CheckDownEnvironment(m_context);
		}
		return checkdowne.check_T_exist();
	}
	/**
	 * 创建文件
	 * @param path1 文件路径名字
	 * @param path2 创立文件路径名字
	 */
	public boolean check_T_Path(String path1,String path2){
		if(checkdowne == null){
			checkdowne = new CheckDownEnvironment(m_context);
		}
		return checkdowne.check_T_Path(path1, path2);

	}
	public final static int DOWNLOAD_TYPE_UPGRADE	= 0;  // 升级数据包
	public final static int DOWNLOAD_TYPE_TTS		= 1;  // 语音包
	public final static int DOWNLOAD_TYPE_EXTRA		= 2;
}
