/*
 * Decides for the current image whether to skip it, report a problem or start a download, and
 * builds the request URL. Despite the class name, it starts no thread: DownLoad runs on whichever
 * thread calls it. It acts through DownloadManager calls, the run flag and messages posted to the
 * handler, and the handler advances the index and calls back in. Stop clears the navi flag, so the
 * next DownLoad halts the downloader.
 */
package com.evleria.navi.imagepack;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.File;

import unnamed.DownloadManager;

public class ImageThread {

	private int          nTime			   			= 0;
	private byte         data[] 					= null;
	private boolean		 nStop						= false;
	
	private ImageRouteData     nImageData   				= null;
	private String 		 m_sUrl 					= null;
	private RouteImageTools    nImageTools 				= null;
	private DownloadManager downloader 				= null;
	
	private Handler		 nHandler 					= null;
	 
	
	public ImageThread(DownloadManager manager, ImageRouteData nConfig, RouteImageTools nImage, Context context, Handler handler)
	{
		nHandler		= handler;
		downloader 		= manager;
		nImageData		= nConfig;
		nImageTools		= nImage;
	}
	
	/**
	 * 下载下一张图片
	 */
	public synchronized void DownLoad()
	{
		if(nImageData.GetDownLoadStatu() || !nImageData.GetNaviStopStatu())
		{
			downloader.pause();   
			downloader.stop(); 
			
		}
		else
		{
			//当有可用磁盘空间的时候才下载
			if(!nImageTools.DataPathSizeCalculate())
			{
				nHandler.sendEmptyMessage(ImageRouteData.IMAGE_HANDLER_MES_PATH_ERROR);
				return;
			}
			
			String m_sImageUrl = nImageData.getNewImage();
			
			//没有需要下载的图片
			if(m_sImageUrl == null)	  
			{
				nHandler.sendEmptyMessage(ImageRouteData.IMAGE_HANDLER_MES_CS);
				return;
			}
					
			//判断当前文件是否已经存在
			if(nImageTools.checkFile(m_sImageUrl))
			{
				// An existing file here, or an OK or NOFILE status below, sends CS, so the handler
				// counts the image as done and moves on.
				nHandler.sendEmptyMessage(ImageRouteData.IMAGE_HANDLER_MES_CS);
				return;
			}
			else if(!nImageData.checkImage(m_sImageUrl))
			{
				nHandler.sendEmptyMessage(ImageRouteData.IMAGE_HANDLER_MES_CS);
				return;
			}
			
			File m_fPath = new File(nImageTools.GetDownLoadPath());
			// Bytes go to a name.temp file in the download path. If that temp file already exists,
			// the download is resumed rather than restarted.
			downloader.prepare(m_fPath.getAbsoluteFile(), m_sImageUrl+".temp");
			nImageData.SetDownLoadRun(true);
			//获得下载的 URL
			String url = GetThreadURL(m_sImageUrl); 
			//临时文件(.temp)存在就接着下载
			boolean bCheckFile = nImageTools.checkFile((m_sImageUrl+".temp"));	
			
			if(bCheckFile) 
			{
				downloader.resumeDownload(url);  
			}
			else 
			{
				downloader.startDownload(GetThreadURL(m_sImageUrl));
			}
		}
	}

	
	public String GetThreadURL(String ImageExtension)
	{
		// Example: image A1, data version V and type 2 give <net
		// path>/eNaviUpdate/DownloadRouteImage?IMGID=A1&SCR=WVGA&DATAVER=V&DATATYPE=2. The screen
		// value is fixed.
		StringBuffer stb = new StringBuffer(String.valueOf(nImageTools.getNetPath()));
		stb.append("/eNaviUpdate/DownloadRouteImage?");
		stb.append("IMGID=");
		stb.append(ImageExtension);
		stb.append("&SCR=");
		stb.append("WVGA");
		stb.append("&DATAVER="); 		//数据版本号
		stb.append(nImageData.getM_sDataVer());
		stb.append("&DATATYPE=");		//数据类型
		stb.append(nImageData.getM_iDataType());
		
		Log.d("navidebug", stb.toString());
		
		return stb.toString();
	}
	
	
	/**
	 * 停止数据接收线程
	 */
	public void Stop()
	{
		nImageData.SetNaviStopStatu(false);
	}

}
