/*
 * Static helpers over java.io.File and StatFs for listing, checking, creating, reading and
 * deleting files and folders given as path strings. Each method works alone and shares no state.
 * Most report failure as null or false rather than throwing. The two that do checked I/O catch and
 * print their exceptions.
 */
package com.evleria.dynamiclayer;

import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 文件操作工具类。<br>
 */
public class FileUtils {

	/**
	 * 获取文件夹内的文件名列表。
	 * 
	 * @param directoryPath：
	 *            directory全路径名。
	 */
	public static String[] listFileNames(String directoryPath) {
		File dir = new File(directoryPath);
		File[] files = dir.listFiles();

		// Returns null, never an empty array, both for an empty folder and when listFiles yields
		// null because the path is missing or is not a folder; names come in listFiles order,
		// without the folder prefix.
		if (files == null || files.length <= 0)
			return null;

		String[] filenames = new String[files.length];

		for (int i = 0; i < filenames.length; i++)
			filenames[i] = files[i].getName();

		return filenames;
	}
	/**
	 * Free space is available blocks times block size, and the check passes only when it exceeds
	 * dataLength plus a fixed 1024000-byte reserve: for dataLength 500000, more than 1524000 bytes
	 * must be free. A null path returns false before StatFs is built.
	 */
	public static boolean hasEnoughSpace(String path, int dataLength) {
		if (path == null)
			return false;
		StatFs fs = new StatFs(path);
		long blockSize = fs.getBlockSize();
		long blocks = fs.getAvailableBlocks();
		long spaceleft = blocks * blockSize;

		if (spaceleft > dataLength + 1024000)// 额外保留1024000字节空间
			return true;
		else
			return false;
	}
	public static boolean isPathExists(String path)
	{
		boolean bExists = false;
		// A null or empty path counts as absent; otherwise any existing file or folder gives true.
		if (path == null || path.equals("")) 
		{
			return bExists;
		}
		File file = new File(path);
		if(file != null && (file.exists() || file.isDirectory()))
		{
			bExists = true;
		}
		return bExists;
	}
	public static boolean fileExists(String fileName) {
		boolean bExists = false;
		if (fileName == null)
			return bExists;
		File file = new File(fileName);

		if (file != null && file.exists()) {
			bExists = true;
		}
		return bExists;
	}
	public static boolean createDirectory(String path)
	{
		if( path==null )
			return false;

		File dirFile = new File(path);
		// Returns true only when it made the folder; an existing path or a null path gives false,
		// so false does not mean the folder is missing.
		if( dirFile!=null && dirFile.exists()==false )
			return dirFile.mkdirs();

		return false;
	}
	/**
	 * Unlike createDirectory, always returns the File and ignores whether mkdirs worked, so
	 * callers must check exists() when creation matters.
	 */
	public static File ensureDirectory(String directoryPath) {
		File filePath = new File(directoryPath);
		if (!filePath.exists())
			filePath.mkdirs();
		return filePath;
	}
	/**
	 * Returns the File even when creation failed; an existing file is left as is, and a missing
	 * parent folder makes createNewFile throw, which is caught here.
	 */
	public static File createFile(String path)
	{
		File file = new File(path);

		try
		{
			file.createNewFile();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return file;
	}
	public static byte[] readFileBytes(String path)
	{
		byte[] buffer = null;	
		if (path == null)
			return null;	
		try{
			File file = new File(path);	
			if (file == null || file.exists() == false)
				return null;
			
			// Reads the whole file into memory in 1024-byte chunks; a null path, a missing file or
			// any read error gives null.
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int n;
			while ((n = fis.read(b)) != -1)
			       bos.write(b, 0, n);
			
			buffer = bos.toByteArray();
			fis.close();
			bos.close();
		}catch(FileNotFoundException e)
		{
			buffer = null;
			e.printStackTrace();
		} catch (IOException e) {
			buffer = null;
			e.printStackTrace();
		}
		return buffer;
	}
	public static void deleteRecursively(File file)
	{
		if (file.exists() == false)
			return;

		if (file.isFile())
			file.delete();
		else if( file.isDirectory() )
		{
			// Depth-first: a folder's children are deleted before the folder itself, because
			// File.delete removes only empty folders.
			File[] files = file.listFiles();
			for (int i=0; i<files.length; i++)
			{
				deleteRecursively(files[i]);
			}
		}

		file.delete(); // delete directory self.
	}
}
