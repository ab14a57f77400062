/*
 * Checks run before a download: free space at a path, whether external storage is mounted, and
 * creation of a target directory with an optional subfolder.
 */
package com.evleria.update;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class CheckDownEnvironment {
	private Context m_context = null;
	public CheckDownEnvironment(Context context){
		this.m_context = context;
	}
	public boolean check_Available(String path_file_size,long size){
		boolean result = true;
		StatFs sfs = new StatFs(path_file_size);  
		//获取路径下的可用空间
		long freebytes = (long)sfs.getAvailableBlocks()*(long)sfs.getBlockSize();          
		if(freebytes <= size){
			return false;
		}		
		return result;
	}
	public boolean check_T_exist(){
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			return true;
		}
		return false;
	}
	/**
	 * Returns true when path, and path+path_ttsdata if that is non-null, exist as directories or
	 * were just created; returns false for a null path or a failed mkdirs. The two strings are
	 * joined directly, so path needs a trailing separator.
	 */
	public boolean check_T_Path(String path,String path_ttsdata){
		boolean result = false;
		if(path != null) {
			File file = new File(path);
			if(file==null||!file.isDirectory()){
				boolean b = file.mkdirs();
				if(file!=null&&b){
					if(path_ttsdata==null){
						return true;
					}
					else{
						file = new File(path+path_ttsdata+"/");
						b = file.mkdirs();
						return b;
					}
				}
			}
			else if(file!=null){
				if(path_ttsdata==null){
					return true;
				}
				else{
					file = new File(path+path_ttsdata);
					if(!file.isDirectory()){
						return file.mkdirs();
					}
					else{
						return true;
					}
				}
			}
			else{
				return true;
			}
		}
		return result;
	}
}
