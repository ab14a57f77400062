/*
 * Background worker with two jobs picked through its constructors. The three-argument form takes a
 * mode, and run treats mode 1 as a retry pass that pushes each entry of the given map through
 * LayerManager.writeObjectWithRetry for one layer id. Any other mode, including the 0 left by the
 * two-argument form, takes the icon path: the URL is opened through HttpHelper, decoded at a
 * density-scaled size and handed to LayerManager.saveIcon under the cache key. readStream is a
 * separate static helper that drains a stream into a byte array.
 */
package com.evleria.dynamiclayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evleria.base.EnaviAplication;
import com.evleria.tools.HttpHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;

/**
 * 加载图层数据或图层图标的线程
 * 
 */
class LayerLoadThread extends Thread {

	int mode;
	HashMap<String, HashMap> layerData;
	String layerId;
	String iconUrl;	
	String cacheKey;	
	String name;

	public LayerLoadThread(int mode, String layerId,
			HashMap<String, HashMap> layerData) {
		this.mode = mode;
		this.layerId = layerId;
		this.layerData = layerData;
	}

	public LayerLoadThread(String cacheKey,
			String iconUrl) {
		this.iconUrl = iconUrl;		
		this.cacheKey = cacheKey;
	}

	@SuppressWarnings("rawtypes")
	public void run() {
		if (mode == 1) {
			// 图层重试
			Set<String> set = layerData.keySet();
			// Each key and its map are written with the extra arguments false and 0; afterwards
			// the layerData reference is dropped so the finished thread no longer holds the map.
			for (String key : set) {
				HashMap map = layerData.get(key);
				LayerManager.getInstance().writeObjectWithRetry(layerId, key,
						map, false, 0);
			}
			layerData = null;
		} else {
			DebugLog.debug("ouou", "图标");
			// A null or empty URL, or a stream that fails to open, ends the thread with nothing
			// saved.
			if (iconUrl != null && !iconUrl.equals("")) {
				InputStream  stream = HttpHelper
						.openUrlStream(iconUrl);
				if (stream != null) {
					try {
						// 取图标
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = false;							
						// Sample size is the integer part of 3 divided by screen density: density
						// 1.0 gives 3, 1.5 gives 2, 2.0 gives 1.5 cut to 1 (full size), and 4.0
						// gives 0, which the decoder treats as 1.
						float scale = 3.0f / EnaviAplication.getInstance()
								.getResources().getDisplayMetrics().density;
						options.inSampleSize = (int) scale;
						Bitmap iconBitmap = BitmapFactory.decodeStream(stream, null, options);
						if (iconBitmap != null) {
							LayerManager.getInstance().saveIcon(cacheKey,
									iconBitmap);
						}
					} catch (Exception e) {
						// 此处不将异常向上抛出
						e.printStackTrace();
					}
				}
				// The stream is closed whether the decode succeeded, returned null or threw, since
				// the catch above does not rethrow.
				if (stream != null)
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
	}

	/**
	 * Copies until end of stream in 1024-byte chunks; inStream is not closed here, so the caller
	 * still owns it.
	 */
	public static byte[] readStream(InputStream inStream) throws IOException { 
	       ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
	       byte[] buffer = new byte[1024];  
	       int len = -1;  
	       while( -1 != (len = inStream.read(buffer)) ) {  
	           outStream.write(buffer, 0, len);  
	      }  
	      return outStream.toByteArray();
	}
}
