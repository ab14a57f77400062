/*
 * Drives the download of route images one at a time. The constructor builds an ImageRouteData
 * shared with a RouteImageTools. initManager then creates the Handler and the DownloadManager that
 * reports to it; it should run before StartImageThread, because ImageThread captures both when it
 * is first created. Each DownLoad call starts one request. The handler receives the result codes,
 * records the image's status, advances the index and calls DownLoad again until the index reaches
 * the list size; then it clears the run flag and sets the done flag. The remaining methods forward
 * to RouteImageTools or the shared data, doing nothing or returning null, false or 0 when that
 * object is missing.
 */
package com.evleria.navi.imagepack;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.evleria.NaviManager;
import com.evleria.navi.image.ImageInfo;

import java.io.File;
import java.util.List;

import unnamed.DownloadManager;

public class ImageRouteManager {
	

	
	private ImageThread           m_tImageThread   = null;  		//数据处理线程句柄
	
	private ImageRouteData        m_nImageData 	   = null;			//下载数据
	
	private RouteImageTools    	  m_nImageTools 	   = null;  			//图片处理工具
	
	private Context               m_cContext	   = null;
	
	private DownloadManager       downloader		= null;			//图片下载工具	
	
	private int			          m_iType			= 0;	
	
	
	/**
	 * 其他的线程消息处理
	 */
	private Handler				  m_hHandler		= null;
	 
	private String 				path				= null;
	
	private Encryption			  nEncry			= null;
	
	private Handler 			  m_NaviHandler		= null;
	
	public ImageRouteManager(Context context, int type)
	{
		m_cContext 		= context;
		m_iType			= type;
		
		
		// RouteImageTools receives this same ImageRouteData instance, so both see one index, list
		// and map.
		if(m_nImageData == null)
		{
			m_nImageData 	= new ImageRouteData();	
		}
		if(nEncry == null)
		{
			nEncry       = new Encryption();
		}
		
		if(m_nImageTools == null)
		{
			m_nImageTools 	= new RouteImageTools(nEncry, NaviManager.getInstance().getBasePath(), m_nImageData);
		}
		
	}
	
	
	public void setImageManagerHandler(Handler naviHander)
	{
		m_NaviHandler = naviHander;
	}
	
	public void initManager()
	{
		if(m_hHandler == null)
		{
			// Created without a Looper argument, the Handler is bound to the thread calling
			// initManager, so every case below runs there, one message at a time.
			m_hHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
	
					switch (msg.what) 
					{
						// ImageThread also sends this when it skips an image (already on disk or
						// blocked by checkImage) or finds none left, so a skipped image is
						// recorded as OK too. Example: with 3 images, index 2 becomes 3 and the
						// pass ends.
						case ImageRouteData.IMAGE_HANDLER_MES_CS:
						{
							m_nImageData.setImageMapData(m_nImageData.getNewImage(), ImageRouteData.IMAGE_DOWNLOAD_END_TYPE_OK);
							//需要下载的次数加1
							m_nImageData.setM_iImageIndex(m_nImageData.getM_iImageIndex()+1);
							downloader.stop();
							if(m_nImageData.getM_iImageIndex() == m_nImageData.getM_sImageInfo().size()) 		//全部下载完成
							{	
								m_nImageData.SetDownLoadRun(false);
								m_nImageData.SetDownLoadStatu(true);
								
							}	
							else
							{						
								m_tImageThread.DownLoad();
							}	
							break;	
						}
						// Sent when RouteImageTools.DataPathSizeCalculate returns false. The outer
						// handler gets message 4, and the pass ends without advancing the index.
						case ImageRouteData.IMAGE_HANDLER_MES_PATH_ERROR:
						{

							if(m_NaviHandler != null)
							{
								m_NaviHandler.sendEmptyMessage(4);
							}

							m_nImageData.SetDownLoadRun(false);
							m_nImageData.SetDownLoadStatu(true);
							break;
						}	
						// Handled the same way as the path error.
						case 790:
						{
						
							if(m_NaviHandler != null)
							{
								m_NaviHandler.sendEmptyMessage(4);
							}
							m_nImageData.SetDownLoadRun(false);
							m_nImageData.SetDownLoadStatu(true);
							break;
						}
						case 778:
						case 780:
						{
				
							// Failed attempt: marked ERROR and the index moves on to the next
							// image. checkImage still lets ERROR entries through, so a later
							// pass can request it again.
							m_nImageData.setImageMapData(m_nImageData.getNewImage(), ImageRouteData.IMAGE_DOWNLOAD_END_TYPE_ERROR);
							m_nImageData.setM_iImageIndex(m_nImageData.getM_iImageIndex()+1);
							downloader.stop();
							if(m_nImageData.getM_iImageIndex() == m_nImageData.getM_sImageInfo().size()) 		//全部下载完成
							{
								m_nImageData.SetDownLoadRun(false);
								m_nImageData.SetDownLoadStatu(true);
								break;
							}
							
							//重新启动下载
							m_tImageThread.DownLoad();
							
							break;	
						}
						// Here the completion test runs before the index moves, so it compares
						// against size - 1: with 3 images, index 2 ends the pass and the index
						// stays at 2. The saved file name is the download path, then the image
						// name, then the tool's suffix.
						case 779:
						{
		
							m_nImageData.setImageMapData(m_nImageData.getNewImage(), ImageRouteData.IMAGE_DOWNLOAD_END_TYPE_OK);
							
							File outfile = new File(m_nImageTools.GetDownLoadPath()+ m_nImageData.getNewImage() + m_nImageTools.getImageSuffic());
							downloader.saveTo(outfile);

							if(m_nImageData.getM_sImageInfo() != null
									&& m_nImageData.getM_iImageIndex() == m_nImageData.getM_sImageInfo().size()-1)	//全部下载完成
							{
								m_nImageData.SetDownLoadRun(false);
								m_nImageData.SetDownLoadStatu(true);
							}	
							else
							{
								//需要下载的次数加1
								m_nImageData.setM_iImageIndex(m_nImageData.getM_iImageIndex()+1);
								downloader.stop();
							
								//重新启动下载
								m_tImageThread.DownLoad();	
							}
							break;	
						}
						// The index is not advanced, so DownLoad asks for the same image again,
						// since checkImage still lets ERROR through.
						case 782:
						{
							m_nImageData.setImageMapData(m_nImageData.getNewImage(), ImageRouteData.IMAGE_DOWNLOAD_END_TYPE_ERROR);
							//重新启动下载
							m_tImageThread.DownLoad();			
							break;
						}	
						// Retries with the index and status unchanged.
						case 783:
						{
							m_tImageThread.DownLoad();	
							break;
						}
						
						case 784:
						{
							m_tImageThread.DownLoad();	
							break;
						}
						// Unlike 779, the index moves first and is compared with the full size.
						// DownLoad is called even after the pass ends; it then finds the done flag
						// set and only pauses and stops the downloader.
						case 785:
						{
							m_nImageData.setImageMapData(m_nImageData.getNewImage(), ImageRouteData.IMAGE_DOWNLOAD_END_TYPE_OK);
							
							File outfile = new File(m_nImageTools.GetDownLoadPath()+ m_nImageData.getNewImage() + m_nImageTools.getImageSuffic());
							downloader.saveTo(outfile);
							
							//需要下载的次数加1
							m_nImageData.setM_iImageIndex(m_nImageData.getM_iImageIndex()+1);
							if(m_nImageData.getM_sImageInfo() != null
									&& m_nImageData.getM_iImageIndex() == m_nImageData.getM_sImageInfo().size())	//全部下载完成
							{
								m_nImageData.SetDownLoadRun(false);
								m_nImageData.SetDownLoadStatu(true);
							}
							
							m_tImageThread.DownLoad();
							break;
						}
						// NOFILE makes checkImage refuse this name on any later pass.
						case 789:
						{	
							
							//标记为图片不存在
							m_nImageData.setImageMapData(m_nImageData.getNewImage(), ImageRouteData.IMAGE_DOWNLOAD_END_TYPE_NOFILE);
							//需要下载的次数加1
							m_nImageData.setM_iImageIndex(m_nImageData.getM_iImageIndex()+1);
							downloader.stop();
							if(m_nImageData.getM_iImageIndex() == m_nImageData.getM_sImageInfo().size()) 		//全部下载完成
							{
								m_nImageData.SetDownLoadRun(false);
								m_nImageData.SetDownLoadStatu(true);
							}	
							else
							{						
								//重新启动下载
								 m_tImageThread.DownLoad();
							}	
							break;
						}	
						default:
							break;
					}
				}	
			};
		}
			
		// The downloader posts its result codes to m_hHandler, so the handler has to exist first.
		if(downloader == null)
		{
			downloader = new DownloadManager(m_cContext, m_hHandler, m_iType);
		}	
		
	}
								     
	public byte[] encrypt(byte []origfiny)
	{
		if(nEncry == null)
			return null;
		
		return nEncry.encrypt(origfiny);
	}
	
	public byte[] decrypt(byte []original)
	{
		if(m_nImageTools == null)
			return null;
		
		return m_nImageTools.decrypt(original);
	}
	
	public Bitmap decrypt(String imageName)
	{
		if(m_nImageTools == null)
			return null;
		
		return m_nImageTools.decrypt(imageName);
	}
	
	public byte[] decryptByte(String imageName)
	{
		if(m_nImageTools == null)
			return null;
		
		return m_nImageTools.decryptByte(imageName);
	}
	
	/**
	 * 设置图片路径
	 */
	public void SetImagePath(String imagePath)
	{
		if(m_nImageTools != null)
		{
			m_nImageTools.setPath(imagePath);
		}
	}
	

	public void SetImageNetPath(String newPath)
	{
		if(m_nImageTools != null)
		{
			m_nImageTools.setNetPath(newPath);
		}
	}
	
	/**
	 * 设置路线数据的类型
	 */
	public void SetDataType(int type)
	{
		if(m_nImageData != null)
		{
			m_nImageData.setM_iDataType(type);
		}
	}
	
	/**
	 * 设置数据的版本
	 */
	public void SetDataVer(String ver)
	{
		if(m_nImageData != null)
		{
			m_nImageData.setM_sDataVer(ver);
		}
	}
	
	/**
	 * 启动图片下载线程
	 */
	public boolean StartImageThread()
	{
		// When the tools are missing or fail to init, the flags are set to finished and not
		// running, so GetDownLoadRun reports false.
		if(m_nImageTools == null || !m_nImageTools.init())
		{
			m_nImageData.SetNaviStopStatu(true);
			m_nImageData.SetDownLoadStatu(true);
			m_nImageData.SetDownLoadRun(false);
			return false;
		}
		
		// Created once; later starts reuse the downloader and handler it captured at that time.
		if(m_tImageThread == null)
		{
			m_tImageThread = new ImageThread(downloader, m_nImageData,  m_nImageTools, m_cContext, m_hHandler);
		}
		
		// The flags are set before DownLoad, because DownLoad stops the downloader instead of
		// fetching when the done flag is true or the navi flag is false. DownLoad runs on the
		// calling thread.
		m_nImageData.SetNaviStopStatu(true);
		m_nImageData.SetDownLoadStatu(false);
		m_nImageData.SetDownLoadRun(true);
		m_tImageThread.DownLoad();
		
		return true;
	}
	
	/**
	 * 停止图片下载线程
	 */
	public void StopImageThread()
	{
		// Clearing the navi flag and setting done make any DownLoad call the handler still makes
		// stop the downloader instead of fetching.
		if(downloader != null)
		{
			downloader.stop();
		}
		if(m_nImageData != null)
		{
			m_nImageData.SetDownLoadRun(false);
			m_nImageData.SetNaviStopStatu(false);
			m_nImageData.SetDownLoadStatu(true);	
		}
	}
	
	/**
	 * 获得图片下载线程的运行状态
	 */
	public boolean GetDownLoadRun()
	{
		if(m_nImageData == null)
			return false;
		
		return m_nImageData.GetDownLoadRun();
	}
	
	/**
	 * 获得路口图片的字节数据
	 */
	public byte[] getImageByte(String strRes)
	{
		if(m_nImageTools == null)
			return null;
		
		return m_nImageTools.getImageByte(strRes);
	}
	
	/**
	 * 获得图片的位图
	 */
	public Bitmap getImageBitmap(String strRes)
	{
		if(m_nImageTools == null)
			return null;
		
		return m_nImageTools.getImageBitmap(strRes);
	}
	
	
	
	public File getImageFile(String strRes)
	{
		if(m_nImageTools == null)
			return null;
		
		return m_nImageTools.getImageFile(strRes);
	}
	
	/**
	 * 检查文件是否存在
	 */
	public boolean getFileNameCanHave(String filename)
	{
		if(m_nImageTools == null)
			return false;
		
		return m_nImageTools.checkFile(filename);
	}
	
	/**
	 * 获得当前下载图标的索引
	 */
	public int getImageDownIndex()
	{
		if(m_nImageData == null)
			return 0;
		
		return m_nImageData.getM_iImageIndex();
	}
	
	/**
	 * 设置当前下载图片的索引
	 */
	public void SetThreadDataIndex(int index)
	{
		if(m_nImageData != null)
		{
			m_nImageData.setM_iImageIndex(index);
		}
	}

	public void setImageName(List<ImageInfo> list)
	{
		if(m_nImageData != null)
		{
			m_nImageData.setM_sImageName(list);
		}
	}
	
	public void deleteAllFile()
	{
		if(m_nImageTools != null)
		{
			//如果sdcard可用就不执行这个操作
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				
				return;
			}	
			
			if(m_nImageTools != null)
			{
				m_nImageTools.deleteFile(0, null);
			}
		}
	}
	
	public void deleteFile(String filename)
	{
		if(m_nImageTools != null)
		{
			m_nImageTools.deleteFile(1, filename);
		}
	}
	
	
	public void closeManager()
	{
		if(downloader != null)
		{
			downloader.pause();   
			downloader.stop(); 
		}
		
		// clearImageData nulls the list and map, so afterwards getNewImage returns null and status
		// updates are ignored.
		if(m_nImageData != null)
		{
			m_nImageData.clearImageData();
		}
	}
}
