/*
 * Picks an offline package per image: types 0, 1 and 3 read the shared package file 0 under the
 * offline path, and all other types read the file named by the image's city code. Packages open
 * lazily on first lookup, and the image lookups reopen the city package when a request names
 * another city. UseData uses the time set by setOfflineConfigData to tell whether the package's
 * data applies, and clear closes both.
 */
package com.evleria.navi.image;

import com.evleria.navi.config.NaviConfigInterface;

import java.io.File;

public class offlineImageManager {
	public offlineImageManager(){
		m_ModelImage = null;
		m_CityImage	 = null;
		m_Time = 0;
	}
	OfflineFileManager m_ModelImage;
	OfflineFileManager m_CityImage;
	private int m_Time;
	
	public void setOfflineConfigData(int iNum)
	{
		m_Time = iNum;
	}
	
	/**
	 * False, meaning offline data applies, only when the package loads and m_Time is not below its
	 * version; if no package can be opened the result is true.
	 */
	public boolean UseData(ImageInfo imageInfo)
	{
		boolean result = false;
		
		switch (imageInfo.m_Type) {
		case 0:
		case 1:
		case 3:
			{
				if(m_ModelImage == null)
					InitModelImageData();
				if(m_ModelImage != null)
				{
					if(!m_ModelImage.UseData(m_Time))
						return result;
				}
				
			}
			break;

		default:
			{
				// Here a city package is only loaded when none is open; an open one is checked
				// whatever its city.
				if(m_CityImage == null)
					InitCityData(imageInfo.cityCode);
				
				if(m_CityImage != null)
				{
					if(!m_CityImage.UseData(m_Time))
						return result;
				}
			}
			break;
		}
		
		result = true;
		
		return result;
	}
	
	public boolean ChechOfflineData_Exits(ImageInfo info)
	{
		boolean result = false ;
		try {
			switch (info.m_Type) {
			case 0:
			case 1:
			case 3:
				{
					if(m_ModelImage == null)
						InitModelImageData();
					if(m_ModelImage != null)
					{
						// Model-type images count only when both arrow and background PNGs are in
						// the package; other types check the arrow alone.
						result = m_ModelImage.Exits_FileImage(info.m_Arrow+".png");
						result = result&&m_ModelImage.Exits_FileImage(info.m_BG+".png");
					}
				}
				break;

			default:
				{
						
					// A request for another city reopens the package for that city, dropping the
					// previous one.
					if(m_CityImage == null||info.cityCode!=m_CityImage.cityCode)
						InitCityData(info.cityCode);
					
					if(m_CityImage != null)
						result = m_CityImage.Exits_FileImage(info.m_Arrow+".png");
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public byte[] GetBGImage(ImageInfo info)
	{
		byte[] data = null;
		
		switch (info.m_Type) {
		case 0:
		case 1:
		case 3:
		{
			if(m_ModelImage == null)
				InitModelImageData();
			
			if(m_ModelImage != null)
			{
				data = m_ModelImage.getImg(info.m_BG+".png");
			}
		}
			break;

		default:
		{
			if(m_CityImage == null||info.cityCode!=m_CityImage.cityCode)
				InitCityData(info.cityCode);
			
			if(m_CityImage != null)
				data = m_CityImage.getImg(info.m_BG+".png");
		}
			break;
		}
		
		return data;
	}
	
	public byte[] GetArrowImage(ImageInfo info)
	{
		byte[] data = null;
		
		switch (info.m_Type) {
		case 0:
		case 1:
		case 3:
		{
			if(m_ModelImage == null)
				InitModelImageData();
			
			if(m_ModelImage != null)
			{
				data = m_ModelImage.getImg(info.m_Arrow+".png");
			}
		}
			break;

		default:
		{
			if(m_CityImage == null||info.cityCode!=m_CityImage.cityCode)
				InitCityData(info.cityCode);
			
			if(m_CityImage != null)
				data = m_CityImage.getImg(info.m_Arrow+".png");
		}
			break;
		}
		
		return data;
	}
	
	public boolean InitCityData(int cityCode)
	{
		boolean result = false ;
		try {
			File cityPath = new File(NaviConfigInterface.getInterface().GetPath(NaviConfigInterface.Path.OfflinePath)+File.separator+cityCode);
			// If the path is absent, the current package is closed and dropped, and false is returned.
			if(cityPath.exists())
			{
				if(m_CityImage != null)
					m_CityImage.closeImgMgr();
				
				m_CityImage = new OfflineFileManager();
				
				// result reports whether the header loaded; the new manager is kept either way.
				if(m_CityImage.init(cityCode,NaviConfigInterface.getInterface().GetPath(NaviConfigInterface.Path.OfflinePath)+File.separator+cityCode))
					result = true;
			}
			else
			{
				if(m_CityImage != null)
					m_CityImage.closeImgMgr();
				m_CityImage = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public boolean InitModelImageData()
	{
		boolean result = false ;
		try {
			File cityPath = new File(NaviConfigInterface.getInterface().GetPath(NaviConfigInterface.Path.OfflinePath)+File.separator+0);
			// A missing model package leaves any existing m_ModelImage as it is.
			if(cityPath.exists())
			{
				if(m_ModelImage != null)
					m_ModelImage.closeImgMgr();
				
				m_ModelImage = new OfflineFileManager();
				
				if(m_ModelImage.init(0,NaviConfigInterface.getInterface().GetPath(NaviConfigInterface.Path.OfflinePath)+File.separator+0))
					result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public void clear()
	{
		// Both are nulled so the next lookup reopens its package from disk.
		if(m_ModelImage != null)
			m_ModelImage.closeImgMgr();
		m_ModelImage = null;
		
		if(m_CityImage != null)
			m_CityImage.closeImgMgr();
		m_CityImage = null;
	}
}
