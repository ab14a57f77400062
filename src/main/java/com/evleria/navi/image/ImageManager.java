/*
 * Works out which requested images need downloading and drives the download thread of the shared
 * ImageRouteManager. Images held by a usable offline package or already by the route manager are
 * skipped, and the rest are renumbered and handed to ImageManagerDownLoadStart, which restarts the
 * thread from index 0. getImageData reads offline bytes first and falls back to the route manager,
 * and failed thread starts are posted to the Handler.
 */
package com.evleria.navi.image;

import android.os.Handler;
import android.util.Log;

import com.evleria.navi.VNInterface;
import com.evleria.navi.config.NaviConfigInterface;
import com.evleria.navi.imagepack.ImageRouteManager;

import java.util.ArrayList;
import java.util.List;

public class ImageManager {

	public ImageManager(String str,Handler handle){
		m_poImageManager = null;
		offlineImageManager = null;
		m_handler 		 = null;
		m_Version = 0;
		
		m_handler = handle;
		
		// The version string must parse as a double, else NumberFormatException; versions below
		// 1.4 disable downloads.
		m_Version = Double.parseDouble(str);
		offlineImageManager = new offlineImageManager();
		m_poImageManager = NaviConfigInterface.getInterface().Get_RouteManager();
		m_poImageManager.SetImageNetPath(NaviConfigInterface.getInterface().GetURL(NaviConfigInterface.URLConfig.ImageURL));
	} 
	
	public void ImageManagerStart(List<ImageInfo> dataList,int iNum)
	{
		if(dataList == null)
			return;
		offlineImageManager.setOfflineConfigData(iNum);
		List<ImageInfo> DownDataList = new ArrayList<ImageInfo>();
		int iDownNum = 0;
		for (int i = 0; i < dataList.size(); i++) {
			ImageInfo imageInfo = dataList.get(i);
							
			// UseData is false when the offline package is loaded and m_Time is not below its
			// version; such images are skipped if that package holds them.
			if(!offlineImageManager.UseData(imageInfo)&&offlineImageManager.ChechOfflineData_Exits(imageInfo))
				continue;
			
			if(m_poImageManager.getFileNameCanHave(imageInfo.m_Arrow)){
				continue;
			}

			// Download indices count kept images only; if items 0 and 2 are kept they become 0 and
			// 1.
			imageInfo.m_DownloadIndex = iDownNum;
			iDownNum++;
			
			DownDataList.add(imageInfo);
		}
		
		if(iDownNum > 0)
		{
			ImageManagerDownLoadStart(DownDataList);
		}
	}
	
	public boolean ImagePng_Exits(ImageInfo info)
	{
		if(!offlineImageManager.UseData(info)&&offlineImageManager.ChechOfflineData_Exits(info))
			return true;	
		return m_poImageManager.getFileNameCanHave(info.m_Arrow);
	}

	public void ImageManagerDownLoadStart(List<ImageInfo>	dataList){
		
		if(m_poImageManager == null)
			return;
		
		if (m_Version < 1.4)
			return;
		
		
		if(m_poImageManager != null){
			
			// The old thread stops and the manager is reset before the new names and index 0 are
			// set.
			m_poImageManager.StopImageThread();
			
			m_poImageManager.initManager();
    		m_poImageManager.SetImagePath(NaviConfigInterface.getInterface().GetPath(NaviConfigInterface.Path.ImagePath));
    		
    		// HaveHead selects data type 0 here and decryptByte in getImageData; otherwise type 1
    		// and getImageByte.
    		if(NaviConfigInterface.getInterface().GetSQL_boolean(NaviConfigInterface.SQL.HaveHead))
    			m_poImageManager.SetDataType(0);
    		else
    			m_poImageManager.SetDataType(1);
    		
    		m_poImageManager.SetDataVer(m_Version+"");
    		
    		m_poImageManager.setImageName(dataList);
			//从头下载
    		m_poImageManager.SetThreadDataIndex(0);
    		if(!m_poImageManager.StartImageThread()){	//下载失败
    			// A failed start posts arg1 4 and arg2 -1, and only when the ImageShow setting is
    			// on.
    			if(m_handler!= null&&NaviConfigInterface.getInterface().GetSQL_boolean(NaviConfigInterface.SQL.ImageShow))
    				m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_DOWNlOAD, 4, -1));
    		}	
		}
	}
	
	
	
	public ImagePngData	getImageData(ImageInfo info)
	{
		ImagePngData data = new ImagePngData();
		data.m_Arrow = info.m_Arrow;
		data.m_BG = info.m_BG;
		
		// m_iType stays 0 when offline bytes are found and becomes 1 when the route manager
		// supplies them.
		data.m_iType = 0;
		//先获取离线数据
		if(!offlineImageManager.UseData(info))
			data.m_ArrowByte = offlineImageManager.GetArrowImage(info);
		
		if(data.m_ArrowByte == null){
			
			if(NaviConfigInterface.getInterface().GetSQL_boolean(NaviConfigInterface.SQL.HaveHead)){
				data.m_ArrowByte = m_poImageManager.decryptByte(info.m_Arrow);
				data.m_iType = 1;
			}
			else
				{
				data.m_ArrowByte = m_poImageManager.getImageByte(info.m_Arrow);
				data.m_iType = 1;
				}
		}
		else
		{
			Log.d("xubin", " success data");
			// Background bytes come only with offline results; route-manager results carry the
			// arrow alone.
			if(!offlineImageManager.UseData(info))
				data.m_BgByte = offlineImageManager.GetBGImage(info);
		}
		
		return data;
	}
	
	public void	 ImageManagerStop()
	{
		//停止线程
		if (m_Version>=1.4 && m_poImageManager != null)
			m_poImageManager.StopImageThread();
		
		offlineImageManager.clear();
	}
	public int getImageDownIndex(){
		return m_poImageManager.getImageDownIndex();
	}
	
	public void SetThreadDataIndex(int index)
	{
		m_poImageManager.SetThreadDataIndex(index);
		
		// The index is set either way; the thread is started only if it is not already running.
		if(!m_poImageManager.GetDownLoadRun()){
    		if(!m_poImageManager.StartImageThread()){
    			if(m_handler!= null && NaviConfigInterface.getInterface().GetSQL_boolean(NaviConfigInterface.SQL.ImageShow))
    				m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_DOWNlOAD, 4, -1));
    		}	
		}
	}
	
	public ImageRouteManager m_poImageManager = null;
	public offlineImageManager offlineImageManager = null;
	private Handler 		 m_handler 		 = null;
	public double m_Version = 0;	

}
