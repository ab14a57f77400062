/*
 * Finds a writable data directory for the app. It prefers an enavi folder under the app's
 * Android/data path on one of several external storage roots, and otherwise uses an enavi folder
 * in the internal files directory. The path, the external-storage flag and the map engine version
 * string are filled in lazily on first request. Seven integers read from a map file header are
 * kept as the map data version.
 */
package com.evleria.Init;

import android.os.Environment;

import com.evleria.NaviManager;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.tools.ByteBuffer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AppInit {

	private boolean bSDCard = false;
	private int m_nMapDataVersion[] = new int[7];
	private String m_strDataPath = null;
	private String m_strDataVer = null;
	
	public boolean GetSDCardIsExist(){
		// CheckFiles runs again on each call while it has not yet found a directory.
		if (m_strDataPath == null) {
			CheckFiles();
		}
		
		return bSDCard;
	}
	public String GetDataPath(){
		if (m_strDataPath == null) {
			CheckFiles();
		}
		
		return m_strDataPath;
	}

	public String GetMapDataVersion(){
		// Caches the engine's answer; a null answer is requested again on the next call.
		if (m_strDataVer == null) {
			NaviManager.getInstance().getMap();
		    m_strDataVer = NaviManager.getInstance().getMapEngineVersion();
		}
		return m_strDataVer;
	}

	/**
	 * Tries /sdcard/sd/, /sdcard/external_sd/, /sdcard-ext/ and /sdcard/ in that order, and stops
	 * at the first root that is a directory in which the app folder exists or can be created.
	 */
	public boolean CheckFiles() {
		//判断SD卡是否存在
		String strSDCandidatePath = "/sdcard/sd/";
		String strSDCDirName = "/Android/data/" + NaviManager.getInstance().getContext().getPackageName()+"/enavi/";

		File filePath = Environment.getExternalStorageDirectory();
		if (null != filePath)
	       	{
	        	//if the SD card already be insert, create map dir
		    	String state = Environment.getExternalStorageState();
		    	// External roots are tried only while storage is mounted; bSDCard stays true even
		    	// if none of them works.
		    	if (Environment.MEDIA_MOUNTED.equals(state)) {
		    	    // We can read and write the media 
		    	    bSDCard = true;
					if(CheckFilebyPath(strSDCandidatePath, strSDCDirName))
					{
						strSDCandidatePath = strSDCandidatePath + strSDCDirName;
				    	m_strDataPath = strSDCandidatePath;
				    	return true;
					}

					strSDCandidatePath = "/sdcard/external_sd/";
					if(CheckFilebyPath(strSDCandidatePath, strSDCDirName))
					{
						strSDCandidatePath = strSDCandidatePath + strSDCDirName;
				    	m_strDataPath = strSDCandidatePath;
				    	return true;
					}

					strSDCandidatePath = "/sdcard-ext/";
					if(CheckFilebyPath(strSDCandidatePath, strSDCDirName))
					{
						strSDCandidatePath = strSDCandidatePath + strSDCDirName;
				    	m_strDataPath = strSDCandidatePath;
				    	return true;
					}

					strSDCandidatePath = "/sdcard/";
					if(CheckFilebyPath(strSDCandidatePath, strSDCDirName))
					{
						strSDCandidatePath = strSDCandidatePath + strSDCDirName;
				    	m_strDataPath = strSDCandidatePath;
				    	return true;
					}
				} 
	        }

	// fall back to the app's internal files directory
	strSDCandidatePath = NaviManager.getInstance().getContext().getFilesDir().getAbsolutePath()+"/";
	strSDCDirName = "enavi/";
	// bSDCard becomes false only if the internal folder is usable, and the method returns true
	// whatever happens.
	if(CheckFilebyPath(strSDCandidatePath,strSDCDirName))
		{
		strSDCandidatePath += strSDCDirName;
	    	m_strDataPath = strSDCandidatePath;
	    	bSDCard = false;
	}

	return true;
	}
	
	/**
	 * True when strIn is a directory and strDName under it already is one or mkdirs creates it;
	 * any exception gives false.
	 */
	private boolean CheckFilebyPath(String strIn,String strDName) {
		boolean bRet = false;
		try{
			File file = new File(strIn);
			if (file.isDirectory()) {
				file = new File(strIn + strDName);
				if (!file.isDirectory()) {
					if(file.mkdirs())
					{
						bRet = true;
					}
				} else
					bRet = true;
			}
			return bRet;
		}
		catch(Exception e){
			return bRet;
		}
	}
	
	/**
	 * True only if all four data files exist under strIn; the map data version is refreshed first.
	 */
	private boolean CheckFilebyPath(String strIn) {
		boolean bRet = false;
		SetMapDataVersion();
		File file = new File(strIn+"locdata/citylistdata/citylist_Y.dat");
		if( file.exists() )
		{
			file = new File(strIn+"locdata/mapdata/0.map");
			if( file.exists() )
			{
				file = new File(strIn+"locdata/navdata/0.nav");
				if( file.exists() )
				{
					file = new File(strIn+"locdata/pathdata/0.pth");
					if( file.exists() )
					{
						bRet = true;
					}
				}
			}
		}
		return bRet;
	}
	private void SetMapDataVersion() {
		if( m_strDataPath == null )
		{
			CheckFiles();
		}
		final int MAP_DATA[] = new int[7];
		// 28 bytes hold seven 4-byte integers read from offset 4; any IOException, including a
		// file shorter than 32 bytes, leaves the previous version values unchanged.
		final byte bt[] = new byte[28];
		RandomAccessFile navfile = null;
		try
		{
			 navfile = new RandomAccessFile( m_strDataPath+"locdata/mapdata/evleria.nav", "r");
			 navfile.seek(4);
			 navfile.readFully(bt);
			 ByteBuffer  myBuffer = ByteBuffer.wrap(bt);
			 for(int i=0;i<7;++i)
		     {
			    MAP_DATA[i] = myBuffer.getInt();
		     }
			 m_nMapDataVersion[0] = MAP_DATA[0];
			 m_nMapDataVersion[1] = MAP_DATA[1];
			 m_nMapDataVersion[2] = MAP_DATA[2];
			 m_nMapDataVersion[3] = MAP_DATA[3];
			 m_nMapDataVersion[4] = MAP_DATA[4];
			 m_nMapDataVersion[5] = MAP_DATA[5];
			 m_nMapDataVersion[6] = MAP_DATA[6];
		}catch (IOException e) {
		 }
		finally
		{
			try
			{
			 if( navfile != null )
			    navfile.close();
			}
			catch (IOException e) {
			}
		}
	}
}
