/*
 * Static helpers wrap java.io.File and Android's StatFs to create directories and files, check
 * existence and free space, delete files and read a whole file into memory, each from a plain path
 * string. Most errors are caught and printed, and callers see false or null instead.
 */
package com.evleria.navi.file;

import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileTools {
	/**
	 * 在SD卡上创建文件夹
	 */
	public static File creatSDDir(String dirName) {
		File dir = new File(dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 在SD卡上创建文件
	 */
	public static File CreatSDFile(String fileName) {
		File file = new File(fileName);
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * 删除文件
	 */
	public static boolean File_Delete(String filePathAndName) {
		boolean bRet = false;
		if (filePathAndName != null) {
			File myFilePath = new File(filePathAndName);
			if (myFilePath != null) {
				if (myFilePath.exists()) {
					bRet = myFilePath.delete();
				}else{
					// A path that does not exist counts as deleted, so only a null path or a
					// failed delete returns false.
					bRet = true;
				}
			}
		}
		return bRet;

	}
	
	
	/**
	 * 判断文件夹是否存在
	 */
	public static boolean FileCheck_Path(String filePathAndName) {
		boolean bRet = false;
		if (filePathAndName != null) {
			File myFilePath = new File(filePathAndName);
			// exists() is already true for directories, so any existing file or directory passes.
			if (myFilePath != null&&(myFilePath.exists()||myFilePath.isDirectory())) {
				bRet = true;
			}
		}
		return bRet;

	}

	/**
	 * 判断文件是否存在
	 */
	public static boolean FileCheck_File(String filePathAndName) {
		boolean bRet = false;
		if (filePathAndName != null) {
			File myFilePath = new File(filePathAndName);
			if (myFilePath != null&&myFilePath.exists()) {
				bRet = true;
			}
		}
		return bRet;

	}

	/**
	 * 检查存储空间是否足够
	 */
	public static boolean FileCheck_Size(String filepath,int TotalBytes) {
		  boolean b = false;  
		  try {  
			  if(filepath==null){
				  return b;
			  }
			  creatSDDir(filepath);
		      StatFs statfs=new StatFs(filepath);  
		      long blockSize=statfs.getBlockSize();  
		      long blocks=statfs.getAvailableBlocks();  
		      // Free space is available blocks times block size and must exceed the request by
		      // more than 1,024,000 bytes; e.g. 1000 blocks of 4096 bytes give 4,096,000, enough
		      // for TotalBytes up to 3,071,999.
		      long availableSpare=(blocks*blockSize); 
		      if(availableSpare>TotalBytes+1024000){
		    	  b = true;
		      }
		  } catch (Exception e) {  
			  e.printStackTrace();  
		  } 
		  return b;
	}
	
	/**
	 * 创建文件夹
	 */
	public static boolean FileMkdir_Path(String filepath) {
		boolean bRet = false;
		if (filepath != null) {
			File path = new File(filepath);
			// An already existing directory returns false, the same as a failed mkdirs.
			if (path != null&&!path.exists()) {
				bRet = path.mkdirs();
			}
		}
		return bRet;
	}
	
	
	/**
	 * 读取文件
	 */
	public static byte[] File_Read(String filepath) {
		byte[] bRet = null;
		if (filepath != null) {
			try {
				File path = new File(filepath);
				if (path != null&&path.exists()) {
					 FileInputStream fis = new FileInputStream(path);  
					 ByteArrayOutputStream baos = new ByteArrayOutputStream();  
				     byte[] b = new byte[1024];
				        int len;  
				        
				        try {
							// Copies 1024-byte chunks until read returns -1; len limits each write
							// so a short final chunk adds no stale bytes.
							while ((len = fis.read(b)) != -1) {  
							    baos.write(b, 0, len);  
							}
							 bRet = baos.toByteArray();  
						    fis.close();
						    baos.close();
						} catch (IOException e) {
							// A read error yields null, not a partial buffer.
							bRet = null;
							e.printStackTrace();
						}  
					 
				}
			} catch (FileNotFoundException e) {
				bRet = null;
				e.printStackTrace();
			}
		}
		return bRet;
	}
	
	
}
