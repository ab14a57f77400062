/*
 * Base class for downloading one navigation data file. Each subclass sets key, m_FilePath,
 * m_FileName and m_Request, then calls downloadFile. That call returns early when checkNetworkInfo
 * gives 0 or FileCheck_Size(m_FilePath, 5 MB) fails. Otherwise it stops any running thread for the
 * same key and starts the download. An accepted reply is written to m_FileName, Parser reloads it,
 * and the result goes to m_Hander as NAVI_CB_TYPE_DOWNlOAD with arg1 0 for success or -1 for
 * failure. SetHandler must be called before any reply arrives.
 */
package com.evleria.navi.download;

import android.os.Handler;
import android.util.Log;

import com.evleria.navi.VNInterface;
import com.evleria.navi.file.FileTools;
import com.evleria.navi.net.DownloadListener;
import com.evleria.navi.net.FileDownloader;
import com.evleria.navi.net.FileRequest;
import com.evleria.navi.pub.DecideNedds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * NaviDownload.java
 * 文件描述：NaviDownload 类型
 */
public abstract class NaviDownload {
	/**
	 * Passed to getURL: subclasses build the version-check URL for 0 and the download URL for 1.
	 */
	static final int NAVI_DOWNURL_TYPE_VERSION = 0;
	static final int NAVI_DOWNURL_TYPE_DOWNLOAD = 1;
	
	FileRequest m_Request = null;
	FileDownloader m_FileDownLoad = null;
	String m_FilePath = null;
	Handler m_Hander = null;
	String m_FileName = null;
	/**
	 * Local file version, which subclasses put into the request URL.
	 */
	int version = 0;
	/**
	 * Sent as arg2 of every download result message.
	 */
	int type = 0;
	
	/**
	 * Names the download thread and must match the callback key for data to be accepted.
	 */
	String key =null;
	
	public NaviDownload(boolean local){
		m_FileDownLoad = new FileDownloader();
		m_Request = new FileRequest(local);
	}
	
	public abstract void clearData();
	public abstract void checkFileVersion();
	public abstract void Parser();
	public abstract String getURL(int type);
	public abstract int getLocalFileVersions();
	
	public void downloadFile() {
		if(DecideNedds.checkNetworkInfo()==0||!FileTools.FileCheck_Size(m_FilePath, 5*1024*1024))
			return;
		// Stops a running download for the same key, so only one runs per key.
		if(m_FileDownLoad.checkThread(key))
			m_FileDownLoad.stopThread(key);
		m_FileDownLoad.download(m_Request, new DownloadListener() {
			
			@Override
			public void update(int type, String nKey, int size, int rate) {
			}
			
			@Override
			public void onTime(String nKey, int code) {
			}
			
			@Override
			public void onSaveData(int type, String nKey, byte[] data) {
				// Only type 4 data for this key is accepted; every other onSaveData call is
				// reported as a failure.
				if(key.equals(nKey)&&data != null&&type==4){
					// A body containing "error=" counts as a failure and is not written.
					if(new String(data).contains("error=")){
						m_Hander.sendMessage(m_Hander.obtainMessage(VNInterface.NAVI_CB_TYPE_DOWNlOAD, -1,NaviDownload.this.type));
					}else{
						Log.d("NaviLog", "下载成功"+data.length);
						//存储文件
						if(WriteFile(data) == null){
							Log.d("NaviLog", "下载失败");
							m_Hander.sendMessage(m_Hander.obtainMessage(VNInterface.NAVI_CB_TYPE_DOWNlOAD, -1,NaviDownload.this.type));
						}else{
							Parser();
							m_Hander.sendMessage(m_Hander.obtainMessage(VNInterface.NAVI_CB_TYPE_DOWNlOAD, 0,NaviDownload.this.type));
						}
					}
				}else{
					Log.d("NaviLog", "下载失败3");
					m_Hander.sendMessage(m_Hander.obtainMessage(VNInterface.NAVI_CB_TYPE_DOWNlOAD, -1,NaviDownload.this.type));
				}
			}
			
			@Override
			public void onPause() {
				
			}
			
			@Override
			public void onClear(String nKey) {
				
			}
			
			@Override
			public void isFinish(boolean isFinish) {
				// Stops the thread for this key once the downloader reports that it has finished.
				if(isFinish){
					m_FileDownLoad.stopThread(key);
				}
			}
		});
	}
	
	/**
	 * Deletes the old m_FileName, then creates and writes the new one. Returns null on IOException
	 * so the caller reports -1.
	 */
	public File WriteFile(byte[] data){
		File file = null;
		OutputStream output = null;
		try{
			FileTools.creatSDDir(m_FilePath);
			FileTools.File_Delete(m_FileName);
			file =  FileTools.CreatSDFile(m_FileName);
			output = new FileOutputStream(file);
			output.write(data);
			output.flush();
		}catch (IOException e) {
			e.printStackTrace();
			file = null;
		}finally{
			try{
				output.close();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}
	
	public void SetHandler(Handler m_Hander){
		this.m_Hander = m_Hander;
	}
	
}
