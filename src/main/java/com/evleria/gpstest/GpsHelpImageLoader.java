/*
 * Fetches the GPS help image on a background thread and reports it to a Handler. run() reuses a
 * cached file in the base path's extra folder, or downloads it from the GPS-test update server
 * through saveStream. It then decodes the image, scales it to the shorter screen side and posts
 * MSG_HELP_IMAGE_LOADED with the bitmap, or MSG_HELP_IMAGE_FAILED. cancel() clears running, which
 * run() checks after the download so that a cancelled load sends nothing, and recycles any bitmap
 * already built.
 */
package com.evleria.gpstest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.evleria.NaviManager;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import unnamed.DeviceInfo;

public class GpsHelpImageLoader extends Thread {

	public static final int MSG_HELP_IMAGE_LOADED = 0x3000 | 0x0000;
	public static final int MSG_HELP_IMAGE_FAILED = 0x3000 | 0x0001;
	
	//设置外部引用
	private Context context = null;
	private Handler handler = null;
	
	/**
	 * Cleared by cancel() and checked only on the download path, so a cached file is still decoded
	 * and reported after cancel.
	 */
	private boolean running = true;
	
	private String imageUrl = null;
	private Bitmap bitmap = null;
	private String imagePath = NaviManager.getInstance().getBasePath()
            + File.separator + "extra";
	private File imageFile = new File(imagePath + File.separator
            + "GPS_ti_help.png");
	
	public GpsHelpImageLoader(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		// The query ends in &FILENAME=GPS_ti_help.png&NetType= followed by the network type; the
		// file name comes from imageFile, so the requested name and the cache name always agree.
		imageUrl = new StringBuffer()
        .append(ServerUrls.getInstance().getUpdateGpstestServer())
        .append("&FILENAME=").append(imageFile.getName())
        .append("&NetType=")
        .append(DeviceInfo.getNetworkType()).toString();
	}
	
	@Override
	public void run() {
		boolean exist = false;
		if (imageFile.exists() && imageFile.isFile()) {
			exist = true;
		} else {
			HttpHelper helper = new HttpHelper();
			InputStream inputStream = HttpHelper.openStream(imageUrl);
			// A null stream while running is still true leaves exist false, so the code falls
			// through and reports MSG_HELP_IMAGE_FAILED.
			if (inputStream == null) {
				if (running == false) {
					helper.shutdownClient();
					return;
				}
			} else {
				exist = saveStream(inputStream, imageFile);
				if (running == false) {
					helper.shutdownClient();
					return;
				}
			}
			helper.shutdownClient();
			if (running == false) {
				return;
			}
		}
		
		if (exist) {
            // 下载完成
			bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            if (bitmap != null) {
                int srcWidth = bitmap.getWidth();
                int srcHeight = bitmap.getHeight();

                if (srcWidth < 0 || srcHeight < 0) {
                    return;
                }

                Matrix matrix = new Matrix();
                float scaleFactor = 1;
                DisplayMetrics mDisplayMetrics = context.getResources().getDisplayMetrics();
                int portrait = mDisplayMetrics.heightPixels;   //竖屏
                if (mDisplayMetrics.widthPixels < mDisplayMetrics.heightPixels) {
                	portrait = mDisplayMetrics.widthPixels;
                }
                // Scales so the image width matches the shorter screen side; e.g. a 720x1280
                // screen and a 480-pixel-wide image give 720 / 480 = 1.5, applied to both axes to
                // keep the aspect ratio.
                scaleFactor = portrait / ((float) srcWidth);
                matrix.postScale(scaleFactor, scaleFactor);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, true);
            }
        }
		
		if (handler != null) {
            // 下载完成 通知Activity加入图层
            if (bitmap != null) {
                handler.sendMessage(handler.obtainMessage(MSG_HELP_IMAGE_LOADED, bitmap));
            } else {
                handler.sendEmptyMessage(MSG_HELP_IMAGE_FAILED);
            }
        }
		super.run();
	}

	private boolean saveStream(InputStream input, File destinationFile) {
        boolean success = false;
        try {
            if (!destinationFile.exists() || !destinationFile.isFile()) {
                File parent = destinationFile.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                destinationFile.createNewFile();
            }

            BufferedInputStream bis = new BufferedInputStream(input);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(destinationFile));
            byte b[] = new byte[5 * 1024];
            int read;
            while ((read = bis.read(b)) != -1) {
                bos.write(b, 0, read);
            }
            bos.flush();

            if (bis != null) {
                bis.close();
            }
            if (bos != null) {
                bos.close();
            }
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure deletes the file, so a partial download is not later taken as a cached
            // image by run()'s exists check.
            destinationFile.delete();
        }
        return success;
    }
	
	/**
	 * Usually called from another thread; it does not interrupt a blocking download, and run()
	 * only sees the flag after openStream or saveStream returns.
	 */
	public void cancel() {
        running = false;
        if (bitmap != null) {
            // 停止后回收Bitmap
            bitmap.recycle();
            bitmap = null;
        }
    }
}
