/*
 * Loads bitmaps by URL through three levels: an in-memory LRU cache, the disk cache in
 * ImageFileCache, and an HTTP download on a pool of five threads. Cache keys are the URL with
 * every non-word character removed, and the same key names the file on disk. A downloaded bitmap
 * goes to the UI through a Handler that calls the binder's display method, and is then written to
 * disk and memory. shutdown stops the pool, and getExecutor creates a new pool on the next load.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import com.evleria.chat.util.ImageViewBinder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	private ExecutorService executor = null;

	private LruCache<String, Bitmap> memoryCache;
	private ImageFileCache diskCache;
	/**
	 * Created with the no-argument constructor, so it runs on the Looper of the thread that
	 * constructs the loader, and binders are displayed there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if ((msg.obj != null)
					&& (msg.obj instanceof ImageViewBinder)) {
				ImageViewBinder binder = (ImageViewBinder) msg.obj;
				if (binder != null) {
					binder.display();
				}

			}

		}
	};

	public ImageLoader(Context context) {
		// memory cache
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// One eighth of the heap limit in bytes; for example, a 256 MB limit gives a 32 MB cache.
		int maxCache = maxMemory / 8;
		memoryCache = new LruCache<String, Bitmap>(maxCache) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return bitmapSize(key, value);
			}

			protected int bitmapSize(String key, Bitmap value) {
				// Measures entries in bytes to match the byte-based limit above.
				return value.getRowBytes() * value.getHeight();
			}
		};

		// disk cache
		diskCache = new ImageFileCache(context);
	}

	public ExecutorService getExecutor() {
		if (executor == null) {
			synchronized (ExecutorService.class) {
				if (executor == null) {
					executor = Executors.newFixedThreadPool(5);
				}
			}
		}
		return executor;
	}

	public void cacheInMemory(String key, Bitmap bitmap) {
		// Keeps an existing entry instead of replacing it; a null bitmap is never stored.
		if (getCachedBitmap(key) == null && bitmap != null) {
			memoryCache.put(key, bitmap);
		}
	}

	public void cacheBitmap(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			String replace_key = key.replaceAll("[^\\w]", "");
			memoryCache.put(replace_key, bitmap); // memory
			try {
				diskCache.saveImage(replace_key, bitmap); // disk
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public Bitmap getCachedBitmap(String key) {
		return memoryCache.get(key);
	}

	public Bitmap loadBitmapAsync(final String url, final ImageViewBinder binder) {
		final String key = url.replaceAll("[^\\w]", ""); // 存储的key
		Bitmap bitmap = getBitmap(key);
		// On a miss the method returns null at once and the binder gets the bitmap later. On a hit
		// nothing is downloaded, and the caller must show the returned bitmap itself.
		if (bitmap == null) {// 存储里没有
			getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					// b is null when the download or decode fails; it is still handed to the
					// binder, while saveImage and cacheInMemory both skip a null bitmap.
					Bitmap b = downloadBitmap(url);
					binder.sourceBitmap = b;

					Message msg = handler.obtainMessage();
					msg.obj = binder;
					handler.sendMessage(msg);

					try {
						diskCache.saveImage(key, b);
					} catch (IOException e) {
						e.printStackTrace();
					}
					cacheInMemory(key, b);
				}
			});
		}
		return bitmap;
	}

	public Bitmap getBitmap(String key) {
		Bitmap bitmap = null;

		if (getCachedBitmap(key) != null) {// memory
			bitmap = getCachedBitmap(key);
		} else if (diskCache.imageExists(key) && diskCache.imageSize(key) != 0) {// disk
			bitmap = diskCache.loadImage(key);
			cacheInMemory(key, bitmap);
		}
		return bitmap;
	}

	private Bitmap downloadBitmap(final String url) {
		HttpURLConnection conn = null;
		try {
			URL myURL = new URL(url);
			conn = (HttpURLConnection) myURL.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoInput(true);
			conn.setDoOutput(false);
			// Connect and read time out after 10 seconds each; any failure, including an HTTP
			// error status, is caught and the method returns null.
			return BitmapFactory.decodeStream(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	/**
	 * shutdownNow interrupts downloads in progress; the field is cleared so the next getExecutor
	 * call builds a fresh pool.
	 */
	public synchronized void shutdown() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}

}
