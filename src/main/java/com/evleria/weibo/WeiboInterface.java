/*
 * Posts text or a captured map image to a share service, and prepares that image and its file. The
 * share getters and setters forward to ShareHelper's stored point, bitmap, text and path.
 * shareText and shareImage turn a point into longitude and latitude strings and start a
 * SyncPostStatusTask. createMapImage captures the visible window, and saveBitmap writes a bitmap
 * as a PNG, to external storage when it is mounted and to internal files otherwise, with
 * isAvaiableSpace and fileProber supporting that write.
 */
package com.evleria.weibo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.maplet.Point2;
import com.evleria.pubobj.PoiBase;
import com.evleria.sinaAPI.ShareHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URLEncoder;

/**
 * Share state is ShareHelper's (static fields), so all callers share it. shareImage posts whatever
 * path the last successful ShareHelper.saveShareImage stored.
 */
public class WeiboInterface {
	
	/**
	 * Set by saveBitmap to the written file's path, only after a successful write; a failed write
	 * leaves the previous value.
	 */
	static private String m_imgFilePath = null;
	static private String m_ShareMessage = null;
	/**
	 * Set by saveBitmap to the bitmap it is asked to write, and reset to null when that write
	 * fails.
	 */
	static private Bitmap m_ShareImg = null;
	static private PoiBase m_Poi = null;
	
	// The share state that the share screens read is the one that the sharers store through ShareHelper.
	public static PoiBase getSharePoi(){return ShareHelper.getCenterPoint();};
	public static void setSharePoi(PoiBase mPoi){ ShareHelper.setCenterPoint(mPoi);};
	public static Bitmap getShareImg(){return ShareHelper.getShareBitmap();};
	public static void setShareImg(Bitmap shareImg){ ShareHelper.setShareBitmap(shareImg);};
	public static String getImgFilePath(){return ShareHelper.getSharePath();};
	public static String getShareMessage(){return ShareHelper.getShareText();};
	public static void setShareMessage(String Message){ ShareHelper.setShareText(Message);};

	/**
	 * Decodes the image file at the path and returns a bitmap made from it with an identity scale
	 * (1.0 on both axes), so the size stays w by h. A missing file prints a stack trace and
	 * returns null; data that BitmapFactory cannot decode also returns null through the early
	 * check.
	 */
	public static Bitmap getBitmap(String filapath)
	{ 
		Bitmap bitmap = null; 
		File pic = new File(filapath); 
		try { 
			//根据构建的文件流对象来构建位图对象 
			Bitmap bm = BitmapFactory.decodeStream(new FileInputStream(pic), null, null); 
			if (bm == null) return null;
			int w = bm.getWidth(); 
			int h = bm.getHeight(); 
			float sw = 1.0f; 
			float sh = 1.0f; 
			Matrix mx = new Matrix(); 
			mx.postScale(sw, sh); 
			bitmap = Bitmap.createBitmap(bm, 0, 0, w, h, mx, true); 
		} catch (FileNotFoundException e) { 
			e.printStackTrace(); 
		} 
		
		return bitmap; 
	} 
	
	public static boolean shareText(String shareText, Activity act)
	{
		try
		{
			// true only means the task was started without an exception; the post's own outcome is
			// not reported here.
			boolean ret = true;

			// Any exception is caught below and turns into a false return. The text goes as it is:
			// the request form-encodes it.
			String encodeShaterText = shareText;
			
			String lon = null;
			String lat = null;
			// Without a share point, lon and lat stay null and the post goes out with only the
			// text.
			if (getSharePoi() != null)
			{
				// When both values are below 360, negatives included, they are taken as degrees as
				// they are. Otherwise each is read as a count of 1/3,600,000 degree: x = 419040000
				// gives 419040000 / 3600000, about 116.4.
				if (getSharePoi().x < 360 && getSharePoi().y < 360)
				{
					lon = String.valueOf((float)getSharePoi().x);
					lat = String.valueOf((float)getSharePoi().y);
				}
				else
				{
					lon = String.valueOf((float)getSharePoi().x / (float)(360*10000));
					lat = String.valueOf((float)getSharePoi().y / (float)(360*10000));
				}
			}
			
			// The false flag goes with a text-only post; shareImage passes true and an extra path
			// argument.
			SyncPostStatusTask task = new SyncPostStatusTask(act,false);
			task.execute(encodeShaterText, lon, lat);
			return ret;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return false;
	}
	
	public static boolean shareImage(String describe, Activity act)
	{
		try
		{
			boolean ret = true;
			
			String encodeShaterText = describe;
			
			// 获取屏幕中心点作为坐标
			Point2 center = new Point2();
			// The point comes from the map's current center, not from the share point that
			// shareText uses.
			NaviManager.getInstance().getMap().getCenter(center);
			String lon = null;
			String lat = null;
			// Same degree test and 3,600,000 divisor as in shareText.
			if (center.x < 360 && center.y < 360)
			{
				lon = String.valueOf((float)center.x);
				lat = String.valueOf((float)center.y);
			}
			else
			{
				lon = String.valueOf((float)center.x / (float)(360*10000));
				lat = String.valueOf((float)center.y / (float)(360*10000));
			}
			
			SyncPostStatusTask task = new SyncPostStatusTask(act,true);
			
			// The image path is null until some ShareHelper.saveShareImage call has succeeded. A later
			// failed save does not clear it.
			task.execute(encodeShaterText, getImgFilePath() ,lon, lat);
			return ret;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return false;
	}
	
	public static Bitmap createMapImage(Activity act)
	{
		Rect frame = new Rect();
		act.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int     statusBarHeight = frame.top;
		int     width = act.getWindowManager().getDefaultDisplay().getWidth();
		int     height = act.getWindowManager().getDefaultDisplay().getHeight();

		View    view = act.getWindow().getDecorView();
		// Enables the cache if needed so getDrawingCache returns the window's current image; it is
		// disabled again at the end, whatever its state was before.
		if( view.isDrawingCacheEnabled() == false )
		{
			view.setDrawingCacheEnabled(true);
		}
		view.buildDrawingCache( false );
		Bitmap b = view.getDrawingCache();
		Bitmap    mBitmap = null;
		// Takes the frame's top as the status bar height: a 480x800 display with frame.top 38
		// gives a 480x762 copy taken from row 38 down. The copy is made before the cache is
		// disabled and destroyed below; a null cache yields null.
		if (b != null)
		{
			// 去掉状态栏部分
			mBitmap = Bitmap.createBitmap(b, 0, statusBarHeight, width,
					height - statusBarHeight);
		}

		view.setDrawingCacheEnabled(false);
		view.destroyDrawingCache();	
		
		return mBitmap;
	}
	
	//bitmap -> byte[]
	public static byte[] readBitmap(Bitmap image)
	{
		ByteArrayOutputStream os = new ByteArrayOutputStream();//初始化一个流对象
	    image.compress(Bitmap.CompressFormat.PNG, 100, os);//把bitmap100%高质量压缩 到 output对象里
	    // PNG is lossless, so the 100 quality value does not change the bytes; the whole image is
	    // held in memory.
	    return os.toByteArray();
	}
	
	/**
	 * Writes the bitmap as shareMap.png and returns true on success. Every failure shows a toast,
	 * resets m_ShareImg to null and returns false without touching m_imgFilePath.
	 */
	public static boolean saveBitmap(Bitmap bitmap, Context context)
	{
		m_ShareImg = bitmap;
		
		String fileName = "";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			fileName = Environment.getExternalStorageDirectory()+"/Android/data/" //SD卡根路径
			+context.getPackageName()+"/enavi" 	+ "/"
			+"shareMap.png";
			
			//若该文件存在,删除文件
			File f = new File(fileName);
			// Old copies in both locations are deleted first, so an earlier image is not left
			// behind under either name.
			boolean bExist = f.exists();
			if (bExist)
			{
				f.delete();
			}
			//删除 internal memory中的文件
			File file = NaviManager.getInstance().getContext().getFileStreamPath("shareMap.png");
			if (file.exists())
			{
				file.delete();
			}
			//查看SD卡剩余空间
			if (!isAvaiableSpace(1))
			{
				Toast.makeText(NaviManager.getInstance().getContext(), "SD卡空间不足，无法截图！", Toast.LENGTH_SHORT).show();
				m_ShareImg = null;
				return false;
			}
			//Sd卡读写权限
			try
			{
				// Creates the missing folders above the file, since FileOutputStream does not
				// create them.
				fileProber(f);
				
				FileOutputStream out =  new FileOutputStream(fileName);
				boolean bSucc = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				// compress returns false when the bitmap could not be written to the stream.
				if (!bSucc)
				{
					Toast.makeText(NaviManager.getInstance().getContext(), "SD卡写权限不足，无法截图！", Toast.LENGTH_SHORT).show();
					m_ShareImg = null;
					return false;
				}
				out.flush();
				out.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Toast.makeText(NaviManager.getInstance().getContext(), "SD卡写权限不足，无法截图！", Toast.LENGTH_SHORT).show();
				m_ShareImg = null;
				return false;
			}
		}
		else
		{
			// Internal storage: the file sits in the app's private files directory under the same
			// name.
			File f = NaviManager.getInstance().getContext().getFileStreamPath("shareMap.png");
			fileName = f.getPath();
			//若该文件存在,删除文件
			if (f.exists())
			{
				f.delete();
			}
			//手机内存读写权限问题
			try
			{
				FileOutputStream out =  new FileOutputStream(fileName);
				boolean bSucc = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				if (!bSucc)
				{
					Toast.makeText(NaviManager.getInstance().getContext(), "手机内存写权限不足，请插入SD卡！", Toast.LENGTH_SHORT).show();
					m_ShareImg = null;
					return false;
				}
				out.flush();
				out.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Toast.makeText(NaviManager.getInstance().getContext(), "手机内存不足，请插入SD卡！", Toast.LENGTH_SHORT).show();
				m_ShareImg = null;
				return false;
			}
		}
		// Reached only after one of the two branches has written the file.
		m_imgFilePath = fileName;
		
		return true;
	}
	
	/**
	 * Compares sizeMb with the free space on external storage in whole megabytes, rounded down.
	 * Example: 250 free blocks of 4096 bytes is 1,024,000 bytes, which divides to 0 MB, so
	 * isAvaiableSpace(1) is false.
	 */
	public static boolean isAvaiableSpace(int sizeMb) 
	{ 
		String sdcard = Environment.getExternalStorageDirectory().getPath(); 
		StatFs statFs = new StatFs(sdcard); 
		long blockSize = statFs.getBlockSize(); 
		long blocks = statFs.getAvailableBlocks(); 
		// Computed in long, so a large card does not overflow int.
		long availableSpare = (blocks*blockSize)/(1024*1024); 

		return (sizeMb <= availableSpare);
	} 
	
	//逐级生成父目录
	private static void fileProber(File dirFile)
	{
		// Each missing ancestor has its own parent handled first by recursion and is then created,
		// so folders appear from the top down. For .../enavi/shareMap.png with only enavi missing,
		// the call recurses once, finds that enavi's parent exists, and mkdir creates enavi. The
		// file itself is never created here.
		File parentFile = dirFile.getParentFile();
		if (!parentFile.exists())
		{
			fileProber(parentFile);
			parentFile.mkdir();
		}
	}
}
