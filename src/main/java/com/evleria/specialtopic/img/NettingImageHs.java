/*
 * Merges image requests by URL and keeps a small bitmap cache. Callers register callbacks per URL
 * with addItem, and exits reports whether any are already waiting for that URL. Result messages
 * posted through getHandler carry the URL and, on success, the bitmap. The handler notifies the
 * waiting callbacks and drops the URL's list, so the next addItem for that URL starts a new one.
 */
package com.evleria.specialtopic.img;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;

import com.evleria.specialtopic.net.ImageGetterCallBack;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 用于判断该请求是否已经存在，如果存在则合并这个请求
 */
class NettingImageHs
{
	private Hashtable<String, ArrayList<ImageGetterCallBack>> nettingImageHs;
	private Hashtable<String, Bitmap> cache;
	private final static int MAX_CACHESIZE = 20;
	/**
	 * The check counts 2 bytes per pixel, so a 160x160 bitmap gives 51200, which is not above
	 * 50*1024 and is cached, while a 161x160 bitmap gives 51520 and is skipped.
	 */
	private final static int CACHE_BITMAPSIZE = 50 * 1024;
	private static NettingImageHs instance = null;

	public NettingImageHs()
	{
		nettingImageHs = new Hashtable<String, ArrayList<ImageGetterCallBack>>();
		cache = new Hashtable<String, Bitmap>();
	}

	public static NettingImageHs getInstance()
	{
		if (instance == null)
			instance = new NettingImageHs();
		return instance;
	}

	public void deleteCache(String url)
	{
		cache.remove(url);
	}

	public Handler getHandler()
	{
		return mHandler;
	}

	public ArrayList<ImageGetterCallBack> getList(String url)
	{
		return nettingImageHs.get(url);
	}

	public boolean exits(String url)
	{
		return nettingImageHs.get(url) != null;
	}

	public void removeURL()
	{

	}

	public Bitmap getFromMemCache(String url)
	{
		Bitmap memBitmap = cache.get(url);
		Bitmap iconBitmap = null;
		if (memBitmap != null)
		{
			iconBitmap = Bitmap.createBitmap(memBitmap.getWidth(), memBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(iconBitmap);
			canvas.drawBitmap(memBitmap, 0, 0, null);
		}
		return iconBitmap;
	}

	public void addItem(String url, ImageGetterCallBack imageGetterCallBack)
	{
		ArrayList<ImageGetterCallBack> list;
		if (exits(url))
		{
			list = getList(url);
		} else
		{
			list = new ArrayList<ImageGetterCallBack>();
			nettingImageHs.put(url, list);
		}

		// Duplicates are judged by reference, so the same callback object registered twice for one
		// URL is notified only once.
		for (int i = 0; i < list.size(); i++)
		{
			if (imageGetterCallBack == list.get(i))
			{
				return;
			}

		}
		list.add(imageGetterCallBack);
	}

	// 存储最近的Bitmap做缓存
	public void putBitmapMem(String url, Bitmap iconBitmap)
	{
		// 如果图片太大的话，不要缓存到内存中
		if ((iconBitmap.getWidth() * iconBitmap.getHeight() * 2) > CACHE_BITMAPSIZE)
		{
			return;
		}
		// The test is strictly greater, so a put made with 20 entries goes through without
		// eviction and the cache reaches 21; from then on each put first evicts one entry.
		if (cache.size() > MAX_CACHESIZE) // 缓存已满时移除一项并回收其Bitmap
		{
			// Evicts whichever key the Hashtable enumeration yields first, which is not tied to
			// insertion order; its bitmap is recycled, but copies already returned by
			// getFromMemCache are separate bitmaps.
			Bitmap bitmap = cache.remove(cache.keys().nextElement());
			if (bitmap != null)
			{
				bitmap.recycle();
			}
		}

		cache.put(url, iconBitmap);
	}

	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
	 * the instance, and handleMessage runs there.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			NetBitmapGetterMessage message = (NetBitmapGetterMessage) msg.obj;
			switch (msg.what)
			{
			// Codes 1000 and 1001 both call onNetGetterError on the waiting callbacks; 1002
			// delivers the bitmap.
			case 1000:
			{

				ArrayList<ImageGetterCallBack> list = getList(message.url);
				if (list != null)
				{
					for (int i = 0; i < list.size(); i++)
					{
						if (list.get(i) != null)
							list.get(i).onNetGetterError();
						else
							return;

					}
					list.clear();
					nettingImageHs.remove(message.url);
				}

				break;
			}
			case 1001:
			{
				ArrayList<ImageGetterCallBack> list = getList(message.url);
				if (list != null)
				{
					for (int i = 0; i < list.size(); i++)
					{
						list.get(i).onNetGetterError();
					}
					list.clear();
					nettingImageHs.remove(message.url);
				}
				break;
			}
			case 1002:
			{
				// 将Bitmap存入内存缓存
				putBitmapMem(message.url, message.bitmap);

				// The message bitmap is offered to putBitmapMem first, which keeps it only if it
				// is small enough, and each callback then gets its own drawn copy instead of that
				// shared instance.
				ArrayList<ImageGetterCallBack> list = getList(message.url);
				if (list != null)
				{
					for (int i = 0; i < list.size(); i++)
					{
						// 每个回调得到一份独立的Bitmap副本
						Bitmap bitmap = Bitmap.createBitmap(message.bitmap.getWidth(), message.bitmap.getHeight(),
								Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(bitmap);
						canvas.drawBitmap(message.bitmap, 0, 0, null);
						if (list.get(i) != null)
							list.get(i).onNetRecivedImage(message.url, bitmap);
						else
							return;
					}
					list.clear();
					nettingImageHs.remove(message.url);
				}
				break;
			}
			}
		}
	};
}
