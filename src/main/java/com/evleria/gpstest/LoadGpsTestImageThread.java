/*
 * Fetches the help image for the GPS test. It uses a copy cached under the app's extra directory
 * if one exists, and otherwise downloads and saves the file first. The decoded bitmap, or a
 * failure notice, is posted to the handler; Stop can cut the download short and frees the bitmap.
 */
package com.evleria.gpstest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.tools.NetTool;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class LoadGpsTestImageThread extends Thread {
	private Handler handler = null;

	private boolean bIsRun = true;

	private String strUrl = null;

	private Bitmap bitmap = null;

	private String extraDir = NaviManager.getInstance().getBasePath()
			+ File.separator + "extra";

	private File file = new File(extraDir + File.separator + "GPS_ti_help.png");


	public static final int MSG_GPSTEST_ICON_SUCESS = 0x3000;

	public static final int MSG_GPSTEST_ICON_FAIL = 0x3001;

	public LoadGpsTestImageThread(Context context, Handler handler) {
		this.handler = handler;

		// Builds a Download request on the configured update server with APP and FILENAME query
		// parameters; FILENAME comes from the cached file's name.
		StringBuffer strBuffus = new StringBuffer();
		// 从网络上下载的图标
		strBuffus.append(context.getString(R.string.eNaviUpdate_server));
		strBuffus.append("/Download?");

		// app
		strBuffus.append("APP=");
		strBuffus.append("gpstest");
		strBuffus.append("&");

		// FileName
		strBuffus.append("FILENAME");
		strBuffus.append("=");
		strBuffus.append(file.getName());

		strUrl = strBuffus.toString();
	}

	public void run() {
		boolean bFlag = false;
		// An existing file is decoded as it is, without touching the network.
		if (file.exists() && file.isFile()) {
			bFlag = true;
		} else {
			NetTool t = new NetTool();
			InputStream inStream = t.getInputStream(strUrl);
			Log.d("dazzling", "GPS test Url = " + strUrl);
			if (inStream != null) {
				bFlag = saveIcon(inStream, file);
			}
			// If Stop ran during the download, the connection is closed and nothing is posted,
			// even when the file was saved.
			if (!bIsRun) {
				t.closeConn();
				return;
			}
			t.closeConn();
			if (!bIsRun){
				return;
			}
		}
		if (bFlag) {
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		// A missing bitmap covers both a failed download and a file that BitmapFactory could not
		// decode.
		if (handler != null) {
			if (bitmap != null) {
				handler.sendMessage(handler.obtainMessage(
						MSG_GPSTEST_ICON_SUCESS, bitmap));
			} else {
				handler.sendEmptyMessage(MSG_GPSTEST_ICON_FAIL);
			}
		}
		super.run();
	}

	/**
	 * Copies the stream into the file in 5 KB chunks, creating parent folders as needed. Any
	 * exception deletes the partial file and returns false.
	 */
	private boolean saveIcon(InputStream inStream, File targetFile) {
		boolean result = false;

		try {
			// 创建文件
			if (!targetFile.exists() ||! targetFile.isFile()) {
				File fileParentDir = targetFile.getParentFile();
				if(!fileParentDir.exists()){
					fileParentDir.mkdirs();
				}
				targetFile.createNewFile();
			}

			// 写文件数据
			BufferedInputStream inBuff = new BufferedInputStream(inStream);

			BufferedOutputStream outBuff = new BufferedOutputStream(
					new FileOutputStream(targetFile));

			byte b[] = new byte[5 * 1024];

			int len = -1;
			while ((len = inBuff.read(b)) != -1) {
				outBuff.write(b, 0, len);
			}
			outBuff.flush();

			if (inBuff != null) {
				inBuff.close();
			}
			if (outBuff != null) {
				outBuff.close();
			}

			Log.d("dazzling", "Save icon Success!!!");
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			targetFile.delete();
		}

		return result;
	}

	/**
	 * The recycled bitmap is the same object sent with MSG_GPSTEST_ICON_SUCESS, so receivers must
	 * not draw it after this call.
	 */
	public void Stop() {
		bIsRun = false;
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
