/*
 * Keeps poly.dat current and loads its entries into the sound player through setPolyPra. Both the
 * constructor and Parser call ParserData. It reads an int version and an int count, then for each
 * entry three strings, each read by getUNIString with a length from the byte before it. A file
 * whose version is outside 1 to 1000 is ignored. checkFileVersion and downloadFile follow the same
 * reply rules as the voice XML download, posting arg2 3.
 */
package com.evleria.navi.download;

import com.evleria.navi.VNInterface;
import com.evleria.navi.config.NaviConfigInterface;
import com.evleria.navi.dataprocessing.VNaviDataManager;
import com.evleria.navi.net.DownloadListener;
import com.evleria.navi.net.ServerKey;
import com.evleria.navi.pub.ByteBuffer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * PolyDownLoadManager.java
 * 文件描述：PolyDownLoadManager 类型
 */
public class PolyDownLoadManager extends NaviDownload {
	PolyInfo poly = null;
	VNaviDataManager m_poManager = null;
	public PolyDownLoadManager(boolean type,VNaviDataManager poManager){
		super(type);
		// Must be set before getLocalFileVersions runs below, because ParserData calls m_poManager
		// whenever the file exists.
		m_poManager = poManager;
		key = ServerKey.getInterface().getKey("enavi_download_poly");
		m_FilePath = NaviConfigInterface.getInterface().GetPath(NaviConfigInterface.Path.PolyPath);
		m_FileName = NaviConfigInterface.getInterface().GetPath(NaviConfigInterface.Path.PolyPath)+"/poly.dat";
		version = getLocalFileVersions();
	}
	
	
	@Override
	public void clearData() {

	}

	public void downloadFile(){
		m_Request.SetGetData("enavi_download_poly", key, getURL(NAVI_DOWNURL_TYPE_DOWNLOAD), true, false);
		super.downloadFile();
	}
	
	public void Parser(){
		poly = ParserData();
		if(poly == null){
			// A missing or invalid file resets version to 0, so the next request URL sends
			// version=0.
			version = 0;
		}else{
			version = poly.version;
		}
	}

	/******************************
	* 解析本地 poly.dat 文件的字节流
	*******************************/
	private PolyInfo ParserData(){
		PolyInfo polyInfo = null;
		File file = new File(m_FileName);
		// When no file exists, null is returned and the sound player is left unchanged.
		if(file.exists()){
			polyInfo = new PolyInfo();
			BufferedInputStream bis = null;
			try {
				bis = new BufferedInputStream(new FileInputStream(file));
				// The whole stream is read in a single call into an array sized by available().
				byte[] byteArray = new byte[bis.available()];
				bis.read(byteArray);
				ByteBuffer bf=ByteBuffer.wrap(byteArray);
				polyInfo.version = bf.getInt();
				polyInfo.Size = bf.getInt();
				// Only versions 1 to 1000 are accepted; 0 or 1001 returns null before setPolyPra
				// is reached, though finally still closes the stream.
				if(polyInfo.version>0&&polyInfo.version <= 1000){
					for(int i=0;i<polyInfo.Size;i++){
						PolyPhoneInfo phoneInfo = new PolyPhoneInfo();
						phoneInfo.primitiveName = bf.getUNIString(bf.get());
						phoneInfo.alterName = bf.getUNIString(bf.get());
						phoneInfo.pinyinName = bf.getUNIString(bf.get());
						// Entries are keyed by primitiveName, so a repeated name keeps the last
						// entry read.
						polyInfo.SetMapValue(phoneInfo.primitiveName, phoneInfo);
					}
				}else{
					// 版本号无效时不更新播放器数据
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// After a read failure, setPolyPra below receives null.
				polyInfo = null;
			}finally{
				if(bis != null){
					try {
						bis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Reached only when the file exists and its version is in range.
			m_poManager.m_poSoundPlayer.setPolyPra(polyInfo);
		}
		return polyInfo;
	}

	@Override
	public int getLocalFileVersions() {
		// Also caches the result in poly and, through ParserData, pushes it to the sound player.
		poly = ParserData();
		if(poly == null){
			return 0;
		}else{
			return poly.version;
		}
	}

	@Override
	public void checkFileVersion() {
		m_Request.SetGetData("enavi_download_poly", key, getURL(NAVI_DOWNURL_TYPE_VERSION), true, false);
		m_FileDownLoad.download(m_Request, new DownloadListener() {
			
			@Override
			public void update(int type, String nKey, int size, int rate) {
				
			}
			
			@Override
			public void onTime(String nKey, int code) {
				
			}
			
			@Override
			public void onSaveData(int type, String nKey, byte[] data) {
				try{
					// Accepted only for type 4 data with a non-null body where the field key ends
					// with the callback key.
					if(type==4&&key.endsWith(nKey)&&data != null){
						String str = new String(data,"UTF-8");
						String[] strTempPath = str.split(",");
						if(strTempPath == null||strTempPath.length < 2)
							return;
						// Example: "x=7,y=2" gives 2, which posts arg1 1 with arg2 3.
						int updateType = Integer.parseInt(strTempPath[1].split("=")[1]);
						if(updateType == 1){
							downloadFile();
						}else if(updateType == 2){
							m_Hander.sendMessage(m_Hander.obtainMessage(VNInterface.NAVI_CB_TYPE_DOWNlOAD, 1,3));
						}else{
							m_Hander.sendMessage(m_Hander.obtainMessage(VNInterface.NAVI_CB_TYPE_DOWNlOAD, 3,3));
						}
					}else{
						m_Hander.sendMessage(m_Hander.obtainMessage(VNInterface.NAVI_CB_TYPE_DOWNlOAD, 3,3));
					}
				}catch (Exception e) {
					e.printStackTrace();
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
				
			}
		});
	}

	@Override
	public String getURL(int type) {
		if(type == NAVI_DOWNURL_TYPE_DOWNLOAD){
			// Example: with version 5 the query is "?version=5&download=true&type=Poly".
			return NaviConfigInterface.getInterface().GetURL(NaviConfigInterface.URLConfig.NaviDownURL)+"?version="+version+"&download=true&type=Poly";
		}else{
			return NaviConfigInterface.getInterface().GetURL(NaviConfigInterface.URLConfig.NaviDownURL)+"?version="+version+"&download=false&type=Poly";
		}
	}
	
}
