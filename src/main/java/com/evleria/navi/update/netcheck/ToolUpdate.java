/*
 * Streams a file from a URL into a local file with pause and resume, then unpacks or moves the
 * result, and can also send a query string to an update server. start and continued both call
 * download, which writes chunks, adds them to count and broadcasts a DOWNLOAD intent every four
 * chunks and on state changes. mBPause is the flag that pause sets to stop the read loop at its
 * next chunk. Results are returned as DOWNLOAD_FLAG_ codes.
 */
package com.evleria.navi.update.netcheck;

import android.content.Context;
import android.content.Intent;
import android.os.StatFs;
import android.webkit.URLUtil;

import com.evleria.maplet.tools.ByteBuffer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;

public class ToolUpdate {

	private static final int BUFFER_SIZE = 1024;
	public static final int DOWNLOAD_FLAG_URL_WRONG = 0;   //URL错误
	public static final int DOWNLOAD_FLAG_SUCCESS = 1;   //下载成功
	public static final int DOWNLOAD_FLAG_FAIL = 2;   //下载失败
	public static final int DOWNLOAD_FLAG_PAUSE = 3;   //成功跟随Pause
	public static final int DOWNLOAD_FLAG_FILE_NOT_FOUND = 4; //创建文件失败
	public static final int DOWNLOAD_FLAG_CONTINUE_WRONG = 5; //继续下载,检查到旧文件存在问题，需要重新下载
	public static final int DOWNLOAD_FLAG_CONTINUE_FILE_WRONG = 6;
	public static final int DOWNLOAD_FLAG_CONTINUE_SUCCESS = 7;
	public static final String ACTION_PROGRESS_DOWNLOAD = "DOWNLOAD";
	private File file = null;
	/**
	 * False only while a transfer is meant to run; download checks it before writing each chunk.
	 */
	private boolean mBPause = true;
	private Intent intent;
	private Context mContext;
	/**
	 * Bytes held locally: it starts at the file length, start resets it to 0, continued sets it to
	 * the file length, and each written chunk adds to it.
	 */
	private long count ;
	
	public ToolUpdate(Context mContext,File dirPath, String path_file) {
		this.mContext = mContext;
		file = new File(dirPath, path_file);
		intent = new Intent(ACTION_PROGRESS_DOWNLOAD);
		// File.length gives 0 when the file does not exist yet, so a fresh download starts at 0.
		count = file.length();
	}
	
	public ToolUpdate(Context mContext, String path_file) {
		this.mContext = mContext;
		// Without a directory, the file is placed directly under /sdcard.
		file = new File("/sdcard", path_file);
		intent = new Intent(ACTION_PROGRESS_DOWNLOAD);
		count = file.length();
	}
	
	public long getCount(){
		return count;
	}
	
	public File getFile(){
		return file;
	}
	
	public void changePath(File dirPath){
		// When the parent already equals dirPath nothing happens; otherwise a non-empty file is
		// renamed into dirPath, and count is read from the file at the new location.
		if(!file.getParent().equals(dirPath.getAbsolutePath())){
			
			
			File tempFile = new File(dirPath, file.getName());
			if(file!=null&&file.length()>0)
				file.renameTo(tempFile);
			file.delete();
			file = tempFile;
			count =file.length();
		}
	}
	
	/**
	 * 将zip文件解压完毕,删除原始的zip文件,并删除旧的历史的zip文件
	 * @return 解压正确与否
	 */
	public boolean unzip(){
		
		// Deletes sibling files that share the part of the name before the first underscore, e.g.
		// keeping map_2.zip deletes map_1.zip but leaves map_2.zip itself.
		file.getParentFile().listFiles(new FileFilter() {
			
			@Override
			public boolean accept(File pathname) {
				String name = pathname.getName().split("_")[0];
				if(name!=null&&name.equals(file.getName().split("_")[0])){
					if(!pathname.getName().equals(file.getName())){
						pathname.delete();
						return true;
					}
				}
				return false;
			}
		});
		
		try {
			ZipUtils.decompress(file);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// The zip is removed only after decompress succeeds; on an exception it stays on disk and
		// false is returned.
		file.delete();
		
		return true;
	}
	
	
	/**
	 * 检查下载的文件是否是apk
	 */
	public boolean checkFile(){
		// Only the name suffix is tested, so any existing file whose name ends in apk passes.
		return file.exists()&&(file.getName().endsWith("apk"));
	}
	
	/**
	 * 软件版本号ver，手机型号model
	 * 屏幕分辨率scr，操作系统platform,手机串号sinid，反注册码reg
	 * 地图版本号mapdataversion，应用名称app 
	 * @return 服务器返回的结果字符串
	 */
	public static String checkUpdate(String appName,String ver,String model,
			String scr,String platForm,String sinId, String mapDataVersion,
			String strUrl,String regId,String simInfo){
		
		String strRes;
		StringBuffer sb = new StringBuffer();
		// Values are appended as given, e.g. strUrl?SCR=480x800&PLATFORM=..., so callers pass them
		// already URL-safe; simInfo is added only when it begins with &, so it carries its own
		// key=value pairs.
		sb.append(strUrl)
		.append("?SCR=").append(scr)
		.append("&PLATFORM=").append(platForm)
		.append("&VER=").append(ver)
		.append("&SINID=").append(sinId)
		.append("&MAPDATAVER=").append(mapDataVersion)
		.append("&REG=").append(regId)
		.append("&MODEL=").append(model)
		.append("&APP=").append(appName);	
		if (null != simInfo && simInfo.startsWith("&"))
			sb.append(simInfo);
		strRes = getInput2(sb.toString());
		
		return strRes;
	}
	
	public long getPosition(){
		if(file.exists()){
			return file.length();
		}
		return  0;
	}
	
	public boolean canContinue(){
		return file.exists()&&file.length()>0&&mBPause;
	}
	
	public boolean isDownloading(){
		return !mBPause;
	}
	
	/**
	 * 下载文件 
	 * @param mPos 下载开始位置
	 * @param name 下载地址
	 * @return 下载标志
	 */
	private int download(long mPos, String name){
		if(!URLUtil.isNetworkUrl(name)){
			mBPause = true;
			sendBroadcast();
			return DOWNLOAD_FLAG_URL_WRONG;
		}  
		
		InputStream is = null;
		FileOutputStream fos = null;
		FileInputStream fis = null;
		// A resume asks for ten bytes before the local end so those ten overlapping bytes can be
		// compared; e.g. a 5000-byte file requests bytes=4990- and checks bytes 4990 to 4999,
		// while a file of ten bytes or fewer gives pos 0 and is downloaded again from scratch.
		long pos = mPos-10;
		if(pos<0)
			pos = 0;
		int Length = 10;
		try {
			if(!file.exists())
				file.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
			mBPause = true;
			sendBroadcast();
			return DOWNLOAD_FLAG_FILE_NOT_FOUND;
		}
		URLConnection connection = null;		 
		try {
			URL url = new URL(name);
			connection = url.openConnection();
		} catch (Exception e) {
			return DOWNLOAD_FLAG_FAIL;
		}
		try{
			if(pos>0){
				connection.setRequestProperty("RANGE", "bytes="+pos+"-");
				fis = new FileInputStream(file);
			}else{
				 // A fresh download truncates the file here; a resume opens only a reader now, and
				 // the appending writer follows the check.
				 fos = new FileOutputStream(file);
			}
			
			is = connection.getInputStream();
			if(pos>0){
				// 比较本地文件与服务器数据的重叠部分，确认可以续传
				byte[] buffer_file = new byte[Length];
				byte[] buffer_conn = new byte[Length];
				fis.skip(pos);
				fis.read(buffer_file);
				is.read(buffer_conn);
				// A pause during the check returns DOWNLOAD_FLAG_PAUSE before anything is written,
				// and any differing byte returns DOWNLOAD_FLAG_CONTINUE_WRONG with the local file
				// unchanged.
				for (int i = 0; i < Length; i++) {
					if(mBPause==true){
						if(fis!=null){//文件存在的
							fis.close();
							fis = null;
						}
						is.close();
						return DOWNLOAD_FLAG_PAUSE;
					}
					if(buffer_file[i]!=buffer_conn[i]){
						if(fis!=null){
							fis.close();
							fis = null;
						}
						is.close();
						return DOWNLOAD_FLAG_CONTINUE_WRONG;
					}
				}
			}
			
			//比较检查完毕
			if(fis!=null){//文件存在的,应该检查下项目
				fis.close();
				fis = null;
			}	
			   
			int nCount = 0;
            byte[] buffer = new byte[BUFFER_SIZE];
            // Appending lines up because the check already took the ten overlapping bytes from the
            // stream, so the next byte read is the one at the old end of the file.
            if(pos>0)
            	fos = new FileOutputStream(file, true);
            else
            	fos = new FileOutputStream(file);
            
            while(true){
                int num = is.read(buffer);
                if (num == -1) {
                	fos.flush(); //最后循环结束的话，缓存一次
                	is.close();
                    fos.close();
                    break;
                }else if(mBPause==true){
                	fos.flush();
                    is.close();
                    fos.close();
                    sendBroadcast();
                    return DOWNLOAD_FLAG_PAUSE;
                }else{
                	fos.write(buffer, 0, num);
                	count += num;
                    nCount++;
                    // Broadcasts and flushes on every fourth chunk read, i.e. at most every 4096
                    // bytes.
                    if(nCount%4==0){
                    	sendBroadcast();               //保持更新进度条状态
                    	fos.flush();
                    }
                }
            }
			
		}catch(Exception e){
			e.printStackTrace();
			mBPause = true;
			sendBroadcast();
			return DOWNLOAD_FLAG_FAIL;
		}finally{
			try {	
				if(fis!=null){
					fis.close();
				}
				if(is!=null){
					is.close();
				}
				
				if(fos!=null){
					fos.close();
				}
			} catch (IOException e2) {
				e2.printStackTrace();
			}	
		}
		
		// Reached only after the end of the stream; setting the flag back makes isDownloading
		// report false and canContinue true for a non-empty file.
		mBPause = true;
		sendBroadcast();
		return DOWNLOAD_FLAG_SUCCESS;
	}
	
	/**
	 * 下载开始
	 * @param name 下载地址
	 * @return 下载返回标志
	 */
	public int start(String name){
		mBPause = false;
		count = 0;
		sendBroadcast();
		return download(0, name);
	}
	
	/**
	 * 从暂停继续,再次下载文件
	 * 
	 * @param name 下载地址
	 * @return 下载标志
	 */
	public int continued(String name){
		mBPause = false;
		// Progress resumes from the bytes already on disk, and download builds its Range request
		// from that same length.
		count = getPosition();
		sendBroadcast();
		return download(getPosition(), name);
	}
	
	public void pause(){
		mBPause = true;
		sendBroadcast();
	}
	
	
	public File restoreApk(File dirPath){
		
		// The file field changes only when renameTo succeeds, so on failure the old file is
		// returned as it was.
		if(!file.getParent().equals(dirPath.getAbsolutePath())){
			File tempFile = new File(dirPath, file.getName());
			if(file.renameTo(tempFile)){
				file.delete();
				file = tempFile;
			}
		}
		return file;
	}
	
	/**
	 * 删除文件
	 */
	public boolean delete(){
		
		return file.delete();
	}
	

	
	/**
	 * GET 直接获取HTTP 的协议的反馈结果
	 * @param strUrl 请求地址
	 * @return 返回下载的反馈结果字符串 
	 */
	private static String getInput2(String strUrl) {
		try {
			// 创建一个url对象
			URL url = new URL(strUrl);
			// 创建一个urlConnection对象，
			URLConnection urlConnection = url.openConnection();
			// 得到输入流
			InputStream is = null;
			try {
				is = urlConnection.getInputStream();
			} catch (SocketException e) {
				// A SocketException while opening the stream yields null, and so does any later
				// exception caught below.
				return null;
			}
			BufferedInputStream bis = new BufferedInputStream(is, 8192);
			byte[] data = new byte[8192];

			int read = bis.read(data, 0, data.length);

			int out = 0;

			while (read != -1) {

				out += read;

				if (out >= data.length) {

					// Grows the buffer by 4096 bytes each time it fills, copying what was read;
					// e.g. a 9000-byte reply fills 8192 bytes, grows to 12288 and ends with out at
					// 9000.
					byte[] temp = new byte[data.length + 4096];

					ByteBuffer.wrap(temp).put(data, 0, out);

					data = temp;

				}

				read = bis.read(data, out, data.length - out);

			}
			if (data == null)
				return null;
			// 把数据转换成String
			String res = new String(data, 0, data.length, "UTF-8").trim();
			is.close();
			bis.close();
			return res;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	public boolean checkAvailable(String path,long needBody){
		StatFs sfs = new StatFs(path);  
		// The first factor is cast to long so the product of available blocks and block size is
		// computed in long; the result is true only when free space is strictly larger than
		// needBody.
		long freebytes =  ((long)sfs.getAvailableBlocks()* sfs.getBlockSize()); 
		return freebytes>needBody;
	}
	
	private void sendBroadcast(){
		// The intent carries only flag=true and no byte counts, and the same Intent object is
		// reused for every broadcast.
		intent.putExtra("flag", true);
		mContext.sendBroadcast(intent);
	}
	
}
