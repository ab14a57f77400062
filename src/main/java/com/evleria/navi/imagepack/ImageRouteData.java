/*
 * Holds the shared state of one route-image download pass: the image list, the index of the one
 * being fetched, a name-to-status map and three run flags. ImageRouteManager's handler and
 * ImageThread read and update the same instance. getNewImage gives the current name, and
 * checkImage and setImageMapData use the map to skip images already finished or missing.
 */
package com.evleria.navi.imagepack;

import com.evleria.navi.image.ImageInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageRouteData {


	
	/**
	 * Status codes stored in m_mMap per image name. The handler-message codes below reuse the
	 * values 1 and 2 as separate constants.
	 */
	public final static int IMAGE_DOWNLOAD_END_TYPE_OK		  = 1;
	public final static int IMAGE_DOWNLOAD_END_TYPE_ERROR	  = 2;
	public final static int IMAGE_DOWNLOAD_END_TYPE_NOFILE	  = 3;
	public final static int IMAGE_HANDLER_MES_CS              = 1;  
	public final static int IMAGE_HANDLER_MES_PATH_ERROR	  = 2; 
	
	
	
	private String 		  m_sDataVer			= null;
	private int 		  m_iDataType			= 0;			//当前路线数据的类型	
	private int		      m_iImageIndex			= 0;			//当前需要下载图片的索引
	private List<ImageInfo>		  m_sImageName			= null;			//需要下载图片的信息列表
	
	private boolean		  m_bDownLoadSuccess	= false;		//当前是否已经下载完成
	private boolean 	  m_bNaviStop		    = false;		//当前的导航是否继续，防止导航结束后还在继续下载
	private boolean 	  m_bDownLoadRun 	    = false;		//当前图片下载是否在运行
	
	private Map<String, Integer> m_mMap			= new HashMap<String, Integer>();
	
	public boolean GetDownLoadRun()
	{
		return m_bDownLoadRun;
	}
	
	public void SetDownLoadRun(boolean stop)
	{
		m_bDownLoadRun = stop;
	}
	
	public boolean GetNaviStopStatu()
	{
		return m_bNaviStop;
	}
	
	public void SetNaviStopStatu(boolean statu)
	{
		m_bNaviStop = statu;
	}

	
	public boolean GetDownLoadStatu()
	{
		return m_bDownLoadSuccess;
	}
	
	public void SetDownLoadStatu(boolean statu)
	{
		m_bDownLoadSuccess = statu;
	}
	
	public String getM_sDataVer() {
		return m_sDataVer;
	}

	public void setM_sDataVer(String dataVer) {
		m_sDataVer = dataVer;
	}

	public int getM_iDataType() 
	{
		return m_iDataType;
	}

	public void setM_iDataType(int dataType)
	{
		m_iDataType = dataType;
	}
	
	public int getM_iImageIndex() 
	{
		return m_iImageIndex;
	}

	public void setM_iImageIndex(int iImageIndex) 
	{
		m_iImageIndex = iImageIndex;
	}
	
	public List<ImageInfo> getM_sImageInfo() 
	{
		return m_sImageName;
	}

	public void setM_sImageName(List<ImageInfo> imageName) 
	{
		m_sImageName = imageName;
	}
	
	public Map<String, Integer> getM_mMap() 
	{
		return m_mMap;
	}
	
	public void setM_mMap(Map<String, Integer> map) 
	{
		m_mMap = map;
	}
	
	/**
	 * Returns null once the index reaches the list size, which ImageThread takes to mean nothing
	 * is left to fetch.
	 */
	public String getNewImage()
	{
		if(m_sImageName != null)
		{
			if(m_iImageIndex < m_sImageName.size())
			{
				return m_sImageName.get(m_iImageIndex).m_Arrow;
			}
		}
		
		return null;
	}
	
	/**
	 * type is used directly as a list index.
	 */
	public ImageInfo getNewImageName(int type)
	{
		if(m_sImageName == null)
			return null;
		
		return m_sImageName.get(type);
	}
	
	public boolean checkImage(String imageName)
	{
		// true means the image should be requested. An absent or empty map, an unknown name or an
		// ERROR status all allow it; only OK and NOFILE block it.
		if(m_mMap == null || m_mMap.size() == 0)
			return true;
		
		if(m_mMap.containsKey(imageName))
		{
			if(m_mMap.get(imageName) == IMAGE_DOWNLOAD_END_TYPE_NOFILE || //图片不存在
			   m_mMap.get(imageName) == IMAGE_DOWNLOAD_END_TYPE_OK )	 //下载成功
			{
				return false;
			}
		}
		
		return true;
	}
	
	public boolean GetImageWhether(String newImage)
	{
		if(m_sImageName == null || newImage == null)
		{
			return false;
		}
		
		for(int j=0; j<m_sImageName.size(); j++)
		{
			if(m_sImageName.get(j) != null)
			{
				if(newImage.equals(m_sImageName.get(j).m_Arrow))
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * 设置当前图片下载的状态，如果当前图片已经存在，就更新状态
	 * @param imageName  图片的名称
	 * @param statu	         图片的更新状态
	 */
	public void setImageMapData(String imageName, int statu)
	{
		// Updates are ignored until the map has at least one entry, and also after clearImageData
		// has set it to null.
		if(m_mMap == null || m_mMap.size() == 0)
			return;
		
		if(m_mMap.containsKey(imageName))
		{
			m_mMap.remove(imageName);
		}
		
		m_mMap.put(imageName, statu);
	}
	
	public void clearImageData()
	{
		m_sImageName = null;
		if(m_mMap != null)
		{
			m_mMap.clear();
			m_mMap = null;
		}
		
	}


	
	
}
