/*
 * Runs on its own thread to obtain one ad picture, using a file cache under the app base path, and
 * posts the decoded Bitmap or a failure to a Handler. Callers set the URL, expected byte size and
 * index before start(); setUrl also picks the cache file. run reuses the cached file when its
 * length equals the expected size, and otherwise downloads it into the cache. If the file will not
 * decode, run decodes directly from a fresh network stream. cancel clears a flag that run checks
 * after its network steps, returning at those points without sending anything.
 */
package com.evleria.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import com.evleria.NaviManager;
import com.evleria.tools.HttpHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Description: 图片下载，缓存；
 */
public class ImageDownloader extends Thread {
	
	/**
	 * MSG_FAILED carries the index in obj, and the other two carry the Bitmap. Which code is sent
	 * depends on AdManager's ad count.
	 */
	public static final int MSG_SINGLE_PIC = 0x3001;
	public static final int MSG_FAILED = 0x3002;
	public static final int MSG_MULTI_PIC = 0x3003;
	
    private static final int MSG_START = 0x3000;

	private Context context = null;

	private Handler handler = null;

	private boolean running = true;

	private String url = null;

	private int index = -1;
	private Bitmap bitmap = null;

	private String cacheDir = NaviManager.getInstance().getBasePath() + File.separator + "AD" + File.separator;
	private File file = null;

	private long expectedSize = -1;

	public ImageDownloader(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void setUrl(String tmparg) {
		this.url = tmparg;

		// 取图片名称（缓存使用）
		if (!TextUtils.isEmpty(url) && url.contains(File.separator)) {
			// The cache name is the text after the last separator, e.g. .../img/a.png is cached as
			// cacheDir + "a.png". A URL without a separator leaves file null.
			String filename = url.substring(url.lastIndexOf(File.separator) + 1, url.length());
			file = new File(cacheDir + filename);
		}
	}

	public void setExpectedSize(long size) {
		expectedSize = size;
	}

	public void setIndex(int tmparg) {
		this.index = tmparg;
	}

	@Override
	public void run() {
		boolean result = true;

		// A cache hit needs the exact byte count, so expectedSize -1 or a partly written file
		// forces a new download.
		if (file != null && file.exists() && file.isFile() && file.length() == expectedSize) {
			result = true;
		} else {
			HttpHelper httpHelper = new HttpHelper();
			InputStream bitmapStream = HttpHelper.openStream(url);
			if (bitmapStream == null) {
				if (!running) {
					httpHelper.shutdownClient();
					return;
				}
				result = false;
			} else {
				result = saveStream(bitmapStream, file);
				try {
					bitmapStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				if (!running) {
					httpHelper.shutdownClient();
					return;
				}
			}
			httpHelper.shutdownClient();

			if (!running) {
				return;
			}
		}

		// If the saved file does not decode, it is deleted and the picture is decoded straight
		// from a new stream as RGB_565; that copy is not written to the cache.
		if (result) {
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bitmap == null) {
				if (file != null) {
					file.delete();
				}

				HttpHelper httpHelper = new HttpHelper();
				InputStream bitmapStream = HttpHelper.openStream(url);
				if (!running) {
					httpHelper.shutdownClient();
					return;
				}

				if (bitmapStream != null) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inJustDecodeBounds = false;
					options.inPurgeable = true;
					options.inInputShareable = true;
					bitmap = BitmapFactory.decodeStream(bitmapStream, null, options);

					try {
						bitmapStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				httpHelper.shutdownClient();
			}
		}

		if (handler != null) {
			if (bitmap != null) {
				// With no ads, a decoded bitmap is still reported as MSG_FAILED. One ad gives
				// MSG_SINGLE_PIC, and more give MSG_MULTI_PIC, which AdImageManager uses to
				// continue its chain.
				if (AdManager.getInstance().getAds().size() < 1) {
					handler.sendMessage(handler.obtainMessage(MSG_FAILED, index));
				} else if (AdManager.getInstance().getAds().size() == 1) {
					handler.sendMessage(handler.obtainMessage(MSG_SINGLE_PIC, bitmap));
				} else {
					handler.sendMessage(handler.obtainMessage(MSG_MULTI_PIC, bitmap));
				}
			} else {
				handler.sendMessage(handler.obtainMessage(MSG_FAILED, index));
			}
		}
	}

	private boolean saveStream(InputStream ins, File saveFile) {
		boolean result = false;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			// 确保缓存文件存在
			if (!saveFile.exists() || !saveFile.isFile()) {
				File parent = saveFile.getParentFile();
				if (!parent.exists()) {
					parent.mkdirs();
				}
				saveFile.createNewFile();
			}

			bis = new BufferedInputStream(ins);
			bos = new BufferedOutputStream(new FileOutputStream(saveFile));

			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = bis.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			bos.flush();

			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the BufferedInputStream also closes the wrapped network stream.
			try {
				if (bis != null) {
					bis.close();
				}
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public void cancel() {
		// Only sets the flag; a read or decode already in progress is not interrupted.
		running = false;
	}

}
