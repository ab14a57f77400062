/*
 * Locates voice data files for speech output in two roots: the base path from NaviManager and the
 * app's internal files directory under enavi. Results go back through a Handler message or a
 * return value. Lookup methods try the base root first and record in m_nIsDataPathT which root
 * held the file, so getDataPathT reflects only the latest successful lookup. The settings scan
 * fills the shared static soundlist that getSoundData returns, and a voice folder counts only if
 * its name is a key in the ttslist.properties asset. One instance is shared through getCheckSound.
 */
package com.evleria.tts.downcheck;

import android.os.Environment;
import android.os.Handler;

import com.evleria.NaviManager;
import com.evleria.base.EnaviAplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class CheckSoundData{
	/**
	 * Created lazily by getCheckSound, which has no synchronization.
	 */
	private static CheckSoundData m_checksound = null;
	public static final int SOUNDDATA_BASE = 0;	//基本发音
	private Handler m_handler = null;
	/**
	 * True when the last successful lookup found the file under the base path, false for the
	 * internal files path; starts true.
	 */
	private boolean m_nIsDataPathT = true;
	/**
	 * Static, so every getSoundData caller sees the list from the most recent settings scan; null
	 * when that scan found nothing.
	 */
	private static String[] soundlist = null;
	public static CheckSoundData getCheckSound(){
		if(m_checksound == null){
			m_checksound = new CheckSoundData();
		}
		return m_checksound;
	}
	public void setHandler(Handler handler){
		m_handler = handler;
	}
	public String[] getSoundData(){
		return soundlist;
	}
	/**
	 * 检测当前语音包是否存在并切换为可用语音包(已过滤)
	 */
	public void getCurSoundDataIfExist_InApp(String path,String m_sfileName){
		Properties pro = new Properties();
		InputStream inputStream;
		try {
			inputStream = NaviManager.getInstance().getContext().getAssets().open("ttslist.properties");
			pro.load(inputStream);
		} catch (IOException e) {e.printStackTrace();}	
		
		// Fast path: the exact file in the requested folder, base root first, then internal root;
		// either hit sends message 1539 without touching TTS settings.
		File file = new File(getStringT(true)+path+"/"+m_sfileName);
		if(file.exists()){
			m_nIsDataPathT = true;
			if(m_handler!=null)
				m_handler.sendEmptyMessage(1539);
		}
		else{
			file = new File(getStringT(false)+path+"/"+m_sfileName);
			if(file.exists()){
				m_nIsDataPathT = false;
				if(m_handler!=null)
					m_handler.sendEmptyMessage(1539);
			}else{
				// Fallback: search any listed voice folder for the file, trying the base root only
				// when external storage is mounted; a hit saves the folder, reinitializes TTS data
				// through NaviManager and sends 1540, while no hit sends 1541.
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)&&
						setResCurSound(getStringT(true),m_sfileName)){
					m_nIsDataPathT = true;
					NaviManager.getInstance().initTtsData();
					if(m_handler!=null)
						m_handler.sendEmptyMessage(1540);
				}else if(setResCurSound(getStringT(false),m_sfileName)){
					m_nIsDataPathT = false;
					NaviManager.getInstance().initTtsData();
					if(m_handler!=null)
						m_handler.sendEmptyMessage(1540);
				}else{
					if(m_handler!=null)
						m_handler.sendEmptyMessage(1541);
				}
			}
		}
	}
	/**
	 * Scans the subfolders of path/ttsdata in listFiles order and picks the first whose name is a
	 * key in ttslist.properties and which holds m_sfileName; it stores that name through
	 * saveTextSetting with key 28 and returns true, or returns false when the folder is missing,
	 * unreadable or has no match.
	 */
	public boolean setResCurSound(String path, String m_sfileName){
		boolean result = false;

		Properties pro = new Properties();
		InputStream inputStream;
		try {
			inputStream = NaviManager.getInstance().getContext().getAssets().open("ttslist.properties");
			pro.load(inputStream);
		} catch (IOException e) {e.printStackTrace();}	
		
		File allList = new File(path + "/ttsdata/");
		if (allList != null) {	
			File[] fileArray = allList.listFiles();
			String m_strTTSDataPaths[] = null;
			if (fileArray != null) {
				// Indexed like fileArray, so plain files leave null slots, which the second loop
				// skips.
				m_strTTSDataPaths = new String[fileArray.length];
				for (int i=0;i<fileArray.length;i++) {
					if(fileArray[i].isDirectory()){
						m_strTTSDataPaths[i] = fileArray[i].getName();
					}
				}
				for(int i=0;i<m_strTTSDataPaths.length;i++){
					if(m_strTTSDataPaths[i]!=null&&pro.containsKey(m_strTTSDataPaths[i])){
						File file = new File(path+"/ttsdata/"+ m_strTTSDataPaths[i]+"/"+m_sfileName);
						if(file.exists()){
							EnaviAplication m_App = (EnaviAplication) NaviManager.getInstance().getContext();
							m_App.saveTextSetting(28,m_strTTSDataPaths[i]);
							result = true;
							break;
						}
					}
				}
			}
		}
		return result;
	}
	/**
	 * 检测当前可用语音包(设置界面)
	 */
	public void getCurSoundDataIfExist_Setting(String m_sfileName){
		Properties pro = new Properties();
		InputStream inputStream;
		try {
			inputStream = NaviManager.getInstance().getContext().getAssets().open("ttslist.properties");
			pro.load(inputStream);
		} catch (IOException e) {e.printStackTrace();}	
		// Cleared first so a scan that finds nothing leaves getSoundData returning null rather
		// than an older list.
		soundlist = null;
		String m_strTTSDataPaths_t[] = null;
		int[] ttsdata = null;
		int count = 0;
		// Pass one, base root, only when mounted: ttsdata[i] becomes i+1 for each listed folder
		// holding the file; listed folders without it are nulled in m_strTTSDataPaths_t, while
		// unlisted ones keep their names.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File allList = new File(getStringT(true)+"ttsdata/");
			if (allList != null) {	
				File[] fileArray = allList.listFiles();
				if(fileArray != null){
					m_strTTSDataPaths_t = new String[fileArray.length];
					for (int i=0;i<fileArray.length;i++) {
						if(fileArray[i].isDirectory()){
							m_strTTSDataPaths_t[i]=fileArray[i].getName();
						}
					}
					ttsdata = new int[m_strTTSDataPaths_t.length];
					for(int i=0;i<m_strTTSDataPaths_t.length;i++){
						if(m_strTTSDataPaths_t[i]!=null&&pro.containsKey(m_strTTSDataPaths_t[i])){
							File file = new File(getStringT(true)+"ttsdata/"+ m_strTTSDataPaths_t[i]+"/"+m_sfileName);
							if(file!=null&&file.exists()){
							    count++;
							    ttsdata[i] = i +1;
							}
							else{
								m_strTTSDataPaths_t[i] = null;
							}
						}
					}
				}
			}
		}
		
		
		//内置T卡
		int count_d = 0;
		// Pass two, internal root: names still present in m_strTTSDataPaths_t are dropped so a
		// voice already found in the base root is not listed twice; the rest are packed from index
		// 0, leaving trailing null slots.
		File allList = new File(getStringT(false)+"/ttsdata/");
		String m_strTTSDataPaths_d[] = null;
		int[] ttsdata_d = null;
		if (allList != null) {	
			File[] fileArray = allList.listFiles();
			if (fileArray != null) {
				m_strTTSDataPaths_d = new String[fileArray.length];
				int num = 0;
				for (int i=0;i<fileArray.length;i++) {
					if(fileArray[i].isDirectory()){
						String isCanHave = fileArray[i].getName();
						boolean isT = false;
						if(m_strTTSDataPaths_t!=null){
							for(int l=0;l<m_strTTSDataPaths_t.length;l++){
								if(isCanHave != null && !isCanHave.equals("null")){
									if(isCanHave.equals(m_strTTSDataPaths_t[l])){
										isT = true;
										break;
									}
								}
							}
						}
						if(!isT){
							m_strTTSDataPaths_d[num] = isCanHave;
							num++;
						}
					}
				}
				ttsdata_d = new int[m_strTTSDataPaths_d.length];
				for(int j=0;j<m_strTTSDataPaths_d.length;j++){
					if(m_strTTSDataPaths_d[j]!=null&&pro.containsKey(m_strTTSDataPaths_d[j])){
						File file = new File(getStringT(false)+"/ttsdata/"+ m_strTTSDataPaths_d[j]+"/"+m_sfileName);
						if(file!=null&&file.exists()){
						    count_d++;
						    ttsdata_d[j] = j +1;
						}
					}
				}
			}
		}
		// Merge puts base entries first, then internal ones, each in scan order. Example: base
		// folders [a, b] where only a holds the file give ttsdata [1, 0]; internal folders [a, c]
		// skip a and, with c listed and holding the file, mark c, so soundlist becomes [a, c].
		int length = count+count_d;
		if(length!=0){
			soundlist = new String[length];
			int size = 0;
			if(ttsdata!=null){
				for(int i=0;i<ttsdata.length;i++){
					// Only marked slots hold i+1; unmarked slots stay 0.
					if(ttsdata[i]!=0&&ttsdata[i]==(i+1)){
						soundlist[size] = m_strTTSDataPaths_t[i];
						size++;
					}
				}
			}
			if(ttsdata_d!=null){
				for(int i=0;i<ttsdata_d.length;i++){
					if(ttsdata_d[i]!=0&&ttsdata_d[i]==(i+1)){
						soundlist[size] = m_strTTSDataPaths_d[i];
						size++;
					}
				}
			}
		}
	}
	/**
	 * 检测当前进行下载的语音包是否存在(下载界面)
	 */
	public boolean getCurSoundDataIfExist_Download(String path,String m_sfileName){
		// Checks the base root only when it is mounted and a base path is set, then the internal
		// root, updating m_nIsDataPathT on a hit; unlike the InApp variant it sends no message and
		// searches no other folders.
		boolean result = false;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)&&NaviManager.getInstance().getBasePath()!=null){
			File file = new File(getStringT(true)+path+"/"+m_sfileName);
			if (file!=null&&file.exists()) {
				result = true;
				m_nIsDataPathT = true;
			}
			else{
				file = new File(getStringT(false)+path+"/"+m_sfileName);
				if (file!=null&&file.exists()) {
					result = true;
					m_nIsDataPathT = false;
				}
			}
		}else{
			File file = new File(getStringT(false)+path+"/"+m_sfileName);
			if (file!=null&&file.exists()) {
				result = true;
				m_nIsDataPathT = false;
			}
		}
		return result;
	}
	public boolean getDataPathT(){
		return m_nIsDataPathT;
	}
	public double getCurSoundDataSize(String path,String m_sfileName){
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)&&NaviManager.getInstance().getBasePath()!=null){
			File file = new File(getStringT(true)+path+"/"+m_sfileName);
			if (file!=null&&file.exists()) {
				// Size in mebibytes as a double: 5,242,880 bytes gives 5.0; the 1024*1024. literal
				// forces floating-point division.
				return file.length()/(1024*1024.);
			}
			else{
				file = new File(getStringT(false)+path+"/"+m_sfileName);
				if (file!=null&&file.exists()) {
					return file.length()/(1024*1024.);
				}
			}
		}else{
			File file = new File(getStringT(false)+path+"/"+m_sfileName);
			if (file!=null&&file.exists()) {
				return file.length()/(1024*1024.);
			}
		}
		// -1 means the file was not found in any checked root.
		return -1;
	}
	/**
	 * 删除语音包 
	 */
	public boolean deletCurSoundDataIfExist(String path,String m_sfileName){
		boolean result = true;
		// When mounted, the file is removed from both roots if present, and false is returned only
		// if neither root had it.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)&&NaviManager.getInstance().getBasePath()!=null){
			boolean isT = false;
			File file = new File(getStringT(true)+path+"/"+m_sfileName);
			if (file!=null&&file.exists()) {
				isT = true;
				file.delete();
			}
			file = new File(getStringT(false)+path+"/"+m_sfileName);
			if (file!=null&&file.exists()) {
				file.delete();
			}else if(isT){}
			else{result =false;}
		}else{
			File file = new File(getStringT(false)+path+"/"+m_sfileName);
			if (file!=null&&file.exists()) {
				file.delete();
			}
			else{
				result = false;
			}
		}
		return result;
	}
	public String getStringT(boolean t){
		if(t){
			// Both roots end with a separator so callers can append relative folder names
			// directly.
			return NaviManager.getInstance().getBasePath()+"/";
		}
		else{
			return NaviManager.getInstance().getContext().getFilesDir().getAbsolutePath()+"/enavi/";
		}
	}
}
