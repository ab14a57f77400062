/*
 * Holds the state for sharing to Sina Weibo in static fields that every caller shares: the bitmap,
 * the path of the saved image, the share text, the selected POI and two flags. saveShareImage must
 * succeed before shareMapLocation, because the map share sends the path that the save records.
 * sharePoiLocation sends the text and the selected POI's coordinates. Both shares post through an
 * asynchronous task, so their boolean result only says whether that task could be started.
 */
package com.evleria.sinaAPI;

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
import com.evleria.navi.pub.GemoPoint;
import com.evleria.pubobj.PoiBase;
import com.evleria.widget.CustomToast;
import com.evleria.weibo.SyncPostStatusTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShareHelper {

	/**
	 * 新浪分享部分
	 */
	// 分享的图片路径
	private static String sharePath = null;
	private static String shareText = null;
	
	// 分享的bitmap
	private static Bitmap shareBitmap = null;
	
	// poi点位置
	private static PoiBase centerPoint = null;
	
	private static boolean pointSelected = false;
	
	private static boolean shareReady = false;
	
	public static boolean isShareReady() {
		return shareReady;
	}

	public static void setShareReady(boolean shareReady) {
		ShareHelper.shareReady = shareReady;
	}

	public static PoiBase getCenterPoint() {
		return centerPoint;
	}

	public static void setCenterPoint(PoiBase centerPoint) {
		ShareHelper.centerPoint = centerPoint;
	}

	public static Bitmap getShareBitmap() {
		return shareBitmap;
	}

	public static void setShareBitmap(Bitmap shareBitmap) {
		ShareHelper.shareBitmap = shareBitmap;
	}

	public static boolean isPointSelected() {
		return pointSelected;
	}

	public static void setPointSelected(boolean pointSelected) {
		ShareHelper.pointSelected = pointSelected;
	}
	
	public static String getSharePath() {
		return sharePath;
	}

	public static String getShareText() {
		return shareText;
	}

	public static void setShareText(String shareText) {
		ShareHelper.shareText = shareText;
	}

	// 读取图片文件，按原尺寸生成bitmap
	public static Bitmap loadBitmapFromFile(String filePath) {
	    File capturedImageFile = new File(filePath);
	    Bitmap resizedCapturedImage = null;
		try {
			// Decodes the image at full size with default options, and the identity scale in
			// createBitmap yields a copy of the same size. Only FileNotFoundException is caught,
			// and it leaves the result null.
			Bitmap capturedImage = BitmapFactory.decodeStream(new FileInputStream(capturedImageFile), null, null);
			int realWidth = capturedImage.getWidth();
			int realHeight = capturedImage.getHeight();
			if(realWidth>=0&&realHeight>=0) {
				
				Matrix matrix = new Matrix();   
				matrix.postScale(1.0f, 1.0f);   
				resizedCapturedImage = Bitmap.createBitmap(capturedImage, 0, 0, realWidth, realHeight, matrix, true);   
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	    return resizedCapturedImage;
	}
	
	/**
	 * 分享poi点位置信息到新浪微博
	 */
	public static boolean sharePoiLocation(String text, Activity activity) {
		boolean result = true;
		
		try {
			String lon = null;
			// The text is handed on as it is: the request form-encodes it.
			
			String lat = null;
			// With no selected POI, lat and lon stay null and are passed to the task as null.
			if (centerPoint != null) {
				// 小于360时坐标已是度数，否则需换算
				if (centerPoint.x < 360 && centerPoint.y < 360) {
					lat = String.valueOf((float) centerPoint.x);
					lon = String.valueOf((float) centerPoint.y);
				} else {
					// For example, x = 419040000 gives 419040000 / 3600000 = 116.4, and that value
					// goes out as lat because x fills lat here.
					lat = String.valueOf(centerPoint.x / 3600000.0f);
					lon = String.valueOf(centerPoint.y / 3600000.0f);
				}
			}
			
			// A new cached pool is made on each call. The task receives text, lat and lon in that
			// order, and a true result only means that it was submitted.
			ExecutorService exec = Executors.newCachedThreadPool();
			SyncPostStatusTask postTask = new SyncPostStatusTask(activity, false);
			postTask.executeOnExecutor(exec, text, lat, lon);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		
		return result;
	}
	
	/**
	 * 分享地图中心点信息到新浪微博
	 */
	public static boolean shareMapLocation(String text, Activity activity) {
		boolean result = true;
		
		try {
			Point2 center = new Point2();
			// Reads the live map centre instead of centerPoint, then applies the same degree test
			// as sharePoiLocation.
			NaviManager.getInstance().getMap().getCenter(center);
			GemoPoint p = new GemoPoint(center);
			
			String lat = null;
			String lon = null;
			// 小于360时坐标已是度数，否则需换算
			if(p.x < 360 && p.y < 360){
				lat = String.valueOf((float) p.x);
				lon = String.valueOf((float) p.y);
			}
			else{
				lat = String.valueOf(p.x/3600000.0f);
				lon = String.valueOf(p.y/3600000.0f);
			}
			
			ExecutorService exec = Executors.newCachedThreadPool();
			SyncPostStatusTask postTask = new SyncPostStatusTask(activity, true);
			// The argument order here is text, image path, lat, lon. The path is null until a
			// saveShareImage call has succeeded.
			postTask.executeOnExecutor(exec, text, ShareHelper.getSharePath(), lat, lon);
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * 截屏
	 */
	public static Bitmap captureScreen(Activity activity) { 
	    Rect rect = new Rect(); 
	    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect); 
	    // Rows above the visible frame's top are cut from the capture, so the result is width by
	    // (height − top) pixels. For example, height 1280 and top 50 leave 1230 rows.
	    int top = rect.top; 
	    int width = activity.getWindowManager().getDefaultDisplay().getWidth(); 
	    int height = activity.getWindowManager().getDefaultDisplay().getHeight(); 
	    Bitmap bmp = null;
	    View view = activity.getWindow().getDecorView();
	    if(!view.isDrawingCacheEnabled())
	    	view.setDrawingCacheEnabled(true);
	    view.buildDrawingCache(false);
	    Bitmap bitmap = view.getDrawingCache();
	    // Returns null when the decor view yields no drawing cache. The cache is disabled and
	    // destroyed afterwards in either case.
	    if (bitmap != null) {
	        bmp = Bitmap.createBitmap(bitmap, 0, top, width, 
	                height - top); 
	    }
	    view.setDrawingCacheEnabled(false);
	    view.destroyDrawingCache();
	    return bmp; 
	}
	
	/**
	 * 将bitmap转换为字节数组
	 */
	public static byte[] bitmapToPng(Bitmap bit) {
	    ByteArrayOutputStream baos=new ByteArrayOutputStream();
	    // PNG is lossless, so the quality value 100 has no effect on the output.
	    bit.compress(Bitmap.CompressFormat.PNG,100,baos);
	    return baos.toByteArray();
	}

	/**
	 * 保存share的bitmap,若SD卡可用就保存在SD卡，否则保存在手机中
	 */
	public static boolean saveShareImage(Bitmap bitmap, Context context) {
		
		// shareBitmap is set first and reset to null on every failure path. sharePath changes only
		// on success, at the end.
		shareBitmap = bitmap;
		
		String fullFileName = null;
		// Mounted external storage gets the image under the app's Android/data folder; otherwise
		// it goes to the app's internal files.
		boolean mExternalStorageAvailable = android.os.Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

		if (mExternalStorageAvailable) {
			fullFileName = Environment.getExternalStorageDirectory()
					+ "/Android/data/" + context.getPackageName() + "/enavi/shareMap.png";

			File mapDir = new File(fullFileName);
			// 如果存在原来的截图就删除
			if (mapDir.exists()) {
				mapDir.delete();
			}
			
			// 如果存在原来的截图就删除
			File oldShot = NaviManager.getInstance().getContext().getFileStreamPath("shareMap.png");
			if (oldShot.exists()) {
				oldShot.delete();
			}
			
			// 检查空间是否够用
			if (!hasFreeSpace(1)) {
				CustomToast.makeToast(NaviManager.getInstance().getContext(),
						"SD卡空间不足，无法截图！", Toast.LENGTH_SHORT).show();
				shareBitmap = null;
				return false;
			}

			try {
				// Missing folders must exist before FileOutputStream can create the file.
				ensureParentDirs(mapDir);
				FileOutputStream out = new FileOutputStream(fullFileName);
				if (shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
					out.flush();
					out.close();
				} else {
					CustomToast.makeToast(NaviManager.getInstance().getContext(),
							"SD卡写权限不足，无法截图！", Toast.LENGTH_SHORT).show();
							shareBitmap = null;
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				CustomToast.makeToast(NaviManager.getInstance().getContext(),
						"SD卡写权限不足，无法截图！", Toast.LENGTH_SHORT).show();
						shareBitmap = null;
				return false;
			}

		} else {
			// SD卡不可用时，直接保存在手机中
			File mapDir = NaviManager.getInstance().getContext().getFileStreamPath("shareMap.png");
			fullFileName = mapDir.getPath();
			// 如果存在原来的截图就删除
			if (mapDir.exists()) {
				mapDir.delete();
			}
		
			try {
				FileOutputStream out = new FileOutputStream(fullFileName);
				if (shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
					out.flush();
					out.close();
				} else {
					CustomToast.makeToast(NaviManager.getInstance().getContext(),
							"手机内存写权限不足，请插入SD卡！", Toast.LENGTH_SHORT).show();
							shareBitmap = null;
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				CustomToast.makeToast(NaviManager.getInstance().getContext(),
						"手机内存不足，请插入SD卡！", Toast.LENGTH_SHORT).show();
						shareBitmap = null;
				return false;
			}
				
		}
		
		sharePath = fullFileName;
	
		return true;

	}
	
	/**
	 * 检查空间是否够用
	 * @param spaceSizeMB  空间大小,单位M
	 * @return 是否有空间大小的空间剩余
	 */
	public static boolean hasFreeSpace(int spaceSizeMB) {
		String path = Environment.getExternalStorageDirectory().getPath();
		StatFs stat = new StatFs(path);
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Whole megabytes, truncated. For example, 4096-byte blocks × 1000 available = 4096000
		// bytes, and / 1048576 gives 3, so a request of up to 3 MB passes.
		long spaceSize = blockSize * availableBlocks;
		spaceSize = spaceSize / (1024 * 1024);
		return spaceSizeMB <= spaceSize;
	}
	
	/**
	 * 确保文件的父文件夹已经存在
	 */
	private static void ensureParentDirs(File file) {
		// Recurses before mkdir, so the outermost missing folder is created first and each mkdir
		// finds its parent already in place. Stops at the first parent that exists.
		File parentFile = file.getParentFile();
		if (!parentFile.exists()) {
			ensureParentDirs(parentFile);
			parentFile.mkdir();
		}
	}
}
