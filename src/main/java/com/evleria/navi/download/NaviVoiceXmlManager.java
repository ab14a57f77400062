/*
 * Keeps the voice configuration XML up to date. The constructor parses any local
 * navivoiceconfig.xml, passes it to VNSoundPlayerRes and records its NaviVersion. checkFileVersion
 * sends the version to the server with download=false. The reply is comma-separated text whose
 * second field has the form "name=value": a value of 1 starts downloadFile, 2 posts arg1 1, and
 * anything else posts arg1 3, each with arg2 4. After a download the base class writes the file
 * and Parser reloads it, updating version for later URLs.
 */
package com.evleria.navi.download;

import android.util.Log;

import com.evleria.navi.VNInterface;
import com.evleria.navi.XmlResolve.XmlResolveCLass;
import com.evleria.navi.config.NaviConfigInterface;
import com.evleria.navi.dataprocessing.VNaviDataManager;
import com.evleria.navi.net.DownloadListener;
import com.evleria.navi.net.ServerKey;
import com.evleria.navi.soundplayer.VNSoundPlayerRes;

import java.io.File;
import java.io.FileInputStream;

/**
 * NaviVoiceXmlManager.java
 * 文件描述：NaviVoiceXmlManager 类型
 */
public class NaviVoiceXmlManager extends NaviDownload {
	
	NaviVoiceXml voiceXml = null;
	VNaviDataManager m_poManager = null;
	
	public NaviVoiceXmlManager(boolean type,VNaviDataManager poManager){
		super(type);
		m_poManager = poManager;
		key = ServerKey.getInterface().getKey("enavi_download_config");
		m_FilePath = NaviConfigInterface.getInterface().GetPath(NaviConfigInterface.Path.NaviPath);
		m_FileName = NaviConfigInterface.getInterface().GetPath(NaviConfigInterface.Path.NaviPath)+"navivoiceconfig.xml";
		// Version is 0 when no local file exists or parsing fails; it goes into both URLs.
		version = getLocalFileVersions();
	}
	@Override
	public void clearData() {

	}

	public void downloadFile(){
		// The request is re-targeted at the download URL before each download, so it carries the
		// current version.
		m_Request.SetGetData("enavi_download_config", key, getURL(NAVI_DOWNURL_TYPE_DOWNLOAD), true, true);
		super.downloadFile();
	}
	
	public void Parser(){
		try {
			File file = new File(m_FileName);
			if (file != null && file.exists()) {
				voiceXml = XmlResolveCLass.VocieXml(new FileInputStream(file));
				if (voiceXml != null) {
					VNSoundPlayerRes.setVoiceXml(voiceXml);
					// Version changes only when parsing returns a result, so an unreadable file
					// keeps the previous version.
					version = voiceXml.NaviVersion;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getLocalFileVersions() {
		// The local variable hides the field; the constructor assigns the returned value to the
		// field.
		int version = 0;
		try {
			File file = new File(m_FileName);
			if (file != null && file.exists()) {
				voiceXml = XmlResolveCLass.VocieXml(new FileInputStream(file));
				VNSoundPlayerRes.setVoiceXml(voiceXml);
				if (voiceXml != null){
				 version = voiceXml.NaviVersion;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	@Override
	public void checkFileVersion() {
		// The key is fetched again here rather than taken from the field.
		final String key = ServerKey.getInterface().getKey("enavi_download_config");
		m_Request.SetGetData("enavi_download_config", key, getURL(NAVI_DOWNURL_TYPE_VERSION), true, false);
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
					// The reply is accepted only for type 4 with a callback key ending in this
					// key; anything else posts arg1 3.
					if(type==4&&nKey.endsWith(key)&&data != null)
					{
						String str = new String(data,"UTF-8");
						Log.d("NaviLog", str+" voice");
						// Example: "x=5,y=1" splits into "x=5" and "y=1", then "y=1" splits on "="
						// to give 1. A malformed field throws, the catch below handles it, and no
						// message is posted.
						String[] strTempPath = str.split(",");
						// A reply with fewer than two fields returns without posting a message.
						if(strTempPath == null||strTempPath.length < 2)
							return;
						int updateType = Integer.parseInt(strTempPath[1].split("=")[1]);
						if(updateType == 1){
							// The result of this download is reported by the base class, with its
							// type field as arg2.
							downloadFile();
						}else if(updateType == 2){
							m_Hander.sendMessage(m_Hander.obtainMessage(VNInterface.NAVI_CB_TYPE_DOWNlOAD, 1,4));
						}else{
							m_Hander.sendMessage(m_Hander.obtainMessage(VNInterface.NAVI_CB_TYPE_DOWNlOAD, 3,4));
						}
					}else{
						m_Hander.sendMessage(m_Hander.obtainMessage(VNInterface.NAVI_CB_TYPE_DOWNlOAD, 3,4));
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
		if(type == NAVI_DOWNURL_TYPE_VERSION){
			// Example: with version 3 the query is "?version=3&download=false&type=VoiceXml".
			return NaviConfigInterface.getInterface().GetURL(NaviConfigInterface.URLConfig.NaviDownURL)+"?version="+version+"&download=false&type=VoiceXml";
		}else{
			return NaviConfigInterface.getInterface().GetURL(NaviConfigInterface.URLConfig.NaviDownURL)+"?version="+version+"&download=true&GZ=1&type=VoiceXml";
		}
	}
}
