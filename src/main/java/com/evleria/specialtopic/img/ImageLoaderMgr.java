/*
 * Loads images by URL through three tiers: a memory cache held by NettingImageHs, files in an
 * imagecache directory named by the MD5 of the URL, and the network. loadBitmap returns at once;
 * when a download is needed, it hands the download to MNImageDataProvider. NetImageLoaderCallBack
 * then decodes the image, writes the bytes to disk and posts the result to the NettingImageHs
 * handler for the callbacks queued with addItem. loadBitmapSync instead downloads on the calling
 * thread with HttpURLConnection. Both decode paths downsample large images by a power of two and
 * then rescale them to the intrinsic size of the ui_map_poi_add_trends drawable.
 */
package com.evleria.specialtopic.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.text.TextUtils;

import com.evleria.R;
import com.evleria.NaviManager;
import com.evleria.specialtopic.net.ImageGetterCallBack;
import com.evleria.specialtopic.protocol.ImageRequestor;
import com.evleria.specialtopic.protocol.ImageResponse;
import com.evleria.specialtopic.protocol.MNImageDataProvider;
import com.evleria.specialtopic.protocol.MNNetDataCallBack;
import com.evleria.specialtopic.protocol.Requestor;
import com.evleria.specialtopic.protocol.Responsor;
import com.evleria.specialtopic.utils.MD5Util;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

public class ImageLoaderMgr {
	Context mContext;
	/**
	 * Longest side, in pixels, above which decoding downsamples by a power of two.
	 */
	private final int IMAGE_MAX_SIZE = 1024;
	/**
	 * Checked only after a blocking download has been read in full; when set, the bytes are
	 * dropped and not written to disk.
	 */
	private boolean mIsCancelled = false;

	/**
	 * Static, so every instance shares one directory; each constructor reassigns it from the
	 * current base path.
	 */
	private static File cacheFileDir;
	/**
	 * Shared singleton that holds the memory cache, the URLs being fetched with their waiting
	 * callbacks, and the handler that delivers results.
	 */
	private NettingImageHs mNettingImageHS;
	/**
	 * Queued with NettingImageHs on each asynchronous load, so set it with setCallBack before
	 * calling loadBitmap.
	 */
	ImageGetterCallBack mImageGetterCallBack;

	public ImageLoaderMgr(Context context) {
		mContext = context;
		mNettingImageHS = NettingImageHs.getInstance();
		// Runs the directory setup so cacheFileDir is ready before any cache read or write.
		checkFileData();
	}

	public void setCallBack(ImageGetterCallBack callback) {
		mImageGetterCallBack = callback;
	}

	/**
	 * Creates missing ancestors of f top-down because it recurses before mkdir: for
	 * base/a/b/imagecache with only base present, a is made before b; f itself is not created
	 * here.
	 */
	private void fileProber(File f) {
		File p = f.getParentFile();
		if (!p.exists()) {
			fileProber(p);
			p.mkdir();
		}
	}

	private void checkFileData() {
		String basePath = NaviManager.getInstance().getBasePath();
		File iconCacheDir = new File(basePath, "imagecache");
		fileProber(iconCacheDir);
		if (!iconCacheDir.exists()) {
			iconCacheDir.mkdir();
		}
		cacheFileDir = iconCacheDir;
	}

	/**
	 * Reads the whole file named by the MD5 of the URL and decodes it through getBitmap; returns
	 * null when no such file exists or when reading or decoding fails.
	 */
	public Bitmap getFromCacheFile(String url) {
		Bitmap bt = null;
		try {
			byte[] temp;
			String fileName = MD5Util.getStringMD5(url);
			File file = new File(cacheFileDir, fileName);
			if (file.exists()) {
				FileInputStream inputStream = new FileInputStream(file);
				byte[] buffer = new byte[128];
				int len = 0;
				ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
				while ((len = inputStream.read(buffer)) > -1) {
					outSteam.write(buffer, 0, len);
				}
				temp = outSteam.toByteArray();
				outSteam.close();
				inputStream.close();
				bt = getBitmap(temp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bt;
	}

	/**
	 * Drops the URL from the memory cache, then deletes its disk file; returns true only when a
	 * file existed and was deleted.
	 */
	public boolean delateBitmap(String url) {
		boolean ret = false;
		String fileName = MD5Util.getStringMD5(url);
		mNettingImageHS.deleteCache(url);
		File file = new File(cacheFileDir, fileName);
		if (file.exists()) {
			try {
				ret = file.delete();
			} catch (Exception e) {
				e.toString();
				return false;
			}
		}

		return ret;
	}

	/**
	 * 先从内存中找，如果没有从文件找，如果再没有从网络获取
	 */
	public Bitmap loadBitmap(String url) {
		// A memory hit returns straight away; otherwise a null return means the bitmap will arrive
		// later through the callback.
		Bitmap bt = mNettingImageHS.getFromMemCache(url);
		if (bt == null) {
			// A download for this URL is already running, so only the callback is queued and no
			// second request starts.
			if (mNettingImageHS.exits(url)) {
				mNettingImageHS.addItem(url, mImageGetterCallBack);
				return null;
			}
			bt = getFromCacheFile(url);
			if (bt != null) {
				mNettingImageHS.putBitmapMem(url, bt);
				// Returns the cached instance if the memory cache kept it, otherwise keeps the one
				// just decoded.
				Bitmap memBitmap = mNettingImageHS.getFromMemCache(url);
				if (memBitmap != null) {
					bt = memBitmap;
				}
			} else {
				ImageRequestor request = new ImageRequestor(url);
				ImageResponse response = new ImageResponse();
				MNImageDataProvider provider = new MNImageDataProvider(mContext);
				provider.setRequestor(request);
				provider.setResponseor(response);
				provider.setNetDataCallBack(new NetImageLoaderCallBack(url));
				// Registered before the request starts, so a repeat call for the same URL finds it
				// in flight.
				mNettingImageHS.addItem(url, mImageGetterCallBack);
				provider.startNetRequestor();
			}
		}
		return bt;
	}

	/**
	 * Blocks the calling thread while downloading when memory and disk both miss. It neither
	 * checks nor registers in-flight URLs, and unlike getBitmap it keeps the scaled bitmap without
	 * an ARGB_8888 copy.
	 */
	public Bitmap loadBitmapSync(String url) {
		
		Bitmap bt = mNettingImageHS.getFromMemCache(url);
		if (bt == null) {
			bt = getFromCacheFile(url);
			if (bt != null) {
				mNettingImageHS.putBitmapMem(url, bt);
				Bitmap memBitmap = mNettingImageHS.getFromMemCache(url);
				if (memBitmap != null) {
					bt = memBitmap;
				}
			} else {
				byte[] data = downloadImage(url);

				if (data != null) {
					try {
						BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
						boundsOptions.inJustDecodeBounds = true;
						// Reads only width and height into boundsOptions and allocates no pixels.
						BitmapFactory.decodeByteArray(data, 0, data.length, boundsOptions);
						BitmapFactory.Options mOptions = new BitmapFactory.Options();
						int sampleSize = 1;
						if (boundsOptions.outHeight > IMAGE_MAX_SIZE || boundsOptions.outWidth > IMAGE_MAX_SIZE) {
							// Picks the power of two nearest the needed reduction: for a
							// 3000-pixel side, 1024/3000 = 0.341, and its log base 0.5 is 1.55,
							// which rounds to 2, so the sample size is 4 and that side decodes to
							// 750.
							sampleSize = (int) Math.pow(
									2d,
									(int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(boundsOptions.outHeight, boundsOptions.outWidth)) / Math.log(0.5d)));
						} else {
							// Small images decode without density scaling, at their stored pixel
							// size.
							mOptions.inScaled = false;
							mOptions.inDensity = 0;
							mOptions.inTargetDensity = 0;
						}
						mOptions.inSampleSize = sampleSize;
						Bitmap	  bmp = BitmapFactory.decodeByteArray(data, 0, data.length, mOptions);
						Drawable picture = new BitmapDrawable(NaviManager
								.getInstance().getMapActivity().getResources(), bmp);
						Drawable marker = NaviManager
								.getInstance()
								.getMapActivity()
								.getResources()
								.getDrawable(
										R.drawable.ui_map_poi_add_trends);
						Matrix matrix = new Matrix();
						// Scale factors map the picture's intrinsic size onto the marker's: a
						// 200-pixel-wide picture and a 50-pixel-wide marker give mx = 0.25.
						float mx = (float) (1.0f * marker.getIntrinsicWidth()) / (float) picture.getIntrinsicWidth();
						float my = (float) (1.0f * marker.getIntrinsicHeight()) / (float) picture.getIntrinsicHeight();
						    //拉伸bitmap    
						matrix.postScale(mx, my); 					
						// The bitmap comes out at about the marker drawable's intrinsic size,
						// whatever size the source had.
						bt= Bitmap.createBitmap(bmp,0,0,bmp.getWidth(),bmp.getHeight(),matrix,true);
						if (bmp != null) {
							mNettingImageHS.putBitmapMem(url, bt);
						} else {
							bt = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
					} catch (OutOfMemoryError oOmE) {
						oOmE.printStackTrace();
					}
				}
			}
		}
		return bt;
	}

	/**
	 * Fetches the URL with a GET and returns the full body, or null on any failure or after
	 * cancellation; a body that is kept is also saved to the disk cache.
	 */
	private byte[] downloadImage(String url) {
		byte[] data = null;
		Proxy proxy = null;
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				android.net.Proxy.getHost(mContext);
				android.net.Proxy.getPort(mContext);
			} else {
				// Off Wi-Fi, the system default proxy, when one is set, is used as an HTTP proxy.
				String wapProxyAddr = android.net.Proxy.getDefaultHost();
				int port = android.net.Proxy.getDefaultPort();
				if (wapProxyAddr != null) {
					proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(wapProxyAddr, port));
				}
			}
		}

		InputStream inStream = null;
		OutputStream outStream = null;
		HttpURLConnection conn = null;
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
		try {
			URL imageUrl = new URL(url);
			if (proxy != null) {
				conn = (HttpURLConnection) imageUrl.openConnection(proxy);
			} else {
				conn = (HttpURLConnection) imageUrl.openConnection();
			}
			if (conn != null) {
				conn.setConnectTimeout(30 * 1000);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Content-Type",  "application/x-www-form-urlencoded");
				conn.setRequestProperty("user-agent",HttpHelper.userAgent);
				conn.setRequestProperty("x-up-devcap-appinfo", HttpHelper.appInfo);
				// Each encrypted header sits in its own try, so a failed encryption leaves out
				// only that header and the request still goes ahead.
				if(!TextUtils.isEmpty(HttpHelper.imsi)){
					try {
						conn.setRequestProperty("x-up-imsi", DesCrypto.encryptWithDefaultKey(HttpHelper.imsi));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				try {
					conn.setRequestProperty("x-up-calling-line-id", DesCrypto.encryptWithDefaultKey(HttpHelper.mdn));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				conn.setRequestProperty("x-up-sdk-version",HttpHelper.sdkVersion);
				conn.setRequestProperty("x-up-agent",HttpHelper.userAgent);
				
				try {
					conn.setRequestProperty("x-up-mdn",DesCrypto.encryptWithDefaultKey(HttpHelper.mdn));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					conn.setRequestProperty("x-up-devcap-platform-id",DesCrypto.encryptWithDefaultKey(HttpHelper.platformId));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				conn.setRequestProperty("x-up-devcap-brewlicense", HttpHelper.brewLicense);
				conn.setRequestProperty("x-up-hostip", HttpHelper.hostIp);
				
				try {
					conn.setRequestProperty("x-up-macaddr", DesCrypto.encryptWithDefaultKey(HttpHelper.macAddr));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				conn.setRequestProperty("x-up-cxcc",HttpHelper.cxcc);
				
				inStream = conn.getInputStream();

				byte[] buffer = new byte[128];
				int len = 0;
				while ((len = inStream.read(buffer)) > -1) {
					outSteam.write(buffer, 0, len);
				}
				data = outSteam.toByteArray();
				// Cancellation is seen only here, after the whole body has been read.
				if (mIsCancelled) {
					data = null;
				} else {
					putImageDataToDisk(url, data);
				}
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (outSteam != null) {
				try {
					outSteam.close();
				} catch (Exception e) {
				}
			}
			if (inStream != null) {
				try {
					inStream.close();
				} catch (Exception e) {
				}
			}
			if (outStream != null) {
				try {
					outStream.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {
				}
			}
		}
		   return data;
	}

	/**
	 * Overwrites any existing file for the URL; failures are only logged, so the caller cannot
	 * tell whether the cache was written.
	 */
	private void putImageDataToDisk(String url, byte[] data) {
		try {
			String fileName = MD5Util.getStringMD5(url);
			File file = new File(cacheFileDir, fileName);
			FileOutputStream outStream = new FileOutputStream(file);
			outStream.write(data);
			outStream.flush();
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将图片内容转化成Bitmap
	 */
	private Bitmap getBitmap(byte[] data) {
		// Applies the same downsampling and marker-size scaling as loadBitmapSync, then copies the
		// result into an ARGB_8888 bitmap; returns null for null data or when decoding throws or
		// runs out of memory.
		Bitmap bt = null;
		if (data != null) {
			try {
				BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
				boundsOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length,boundsOptions);
				BitmapFactory.Options mOptions = new BitmapFactory.Options();
				int sampleSize = 1;
				if (boundsOptions.outHeight > IMAGE_MAX_SIZE || boundsOptions.outWidth > IMAGE_MAX_SIZE) {
					sampleSize = (int) Math.pow(2d,(int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(boundsOptions.outHeight, boundsOptions.outWidth)) / Math.log(0.5d)));
				} else {
					mOptions.inScaled = false;
					mOptions.inDensity = 0;
					mOptions.inTargetDensity = 0;
				}
				mOptions.inSampleSize = sampleSize;
				Bitmap	bmp = BitmapFactory.decodeByteArray(data, 0, data.length, mOptions);
				Drawable picture = new BitmapDrawable(NaviManager
						.getInstance().getMapActivity().getResources(), bmp);
				Drawable marker = NaviManager
						.getInstance()
						.getMapActivity()
						.getResources()
						.getDrawable(
								R.drawable.ui_map_poi_add_trends);
				Matrix matrix = new Matrix();
				float mx = (float) (1.0f * marker.getIntrinsicWidth()) / (float) picture.getIntrinsicWidth();
				float my = (float) (1.0f * marker.getIntrinsicHeight()) / (float) picture.getIntrinsicHeight();
				    //拉伸bitmap    
				matrix.postScale(mx, my); 					
				bt= Bitmap.createBitmap(bmp,0,0,bmp.getWidth(),bmp.getHeight(),matrix,true);
				
				// 复制到 ARGB_8888 位图
				if (bt != null) {
					// Drawing onto a fresh ARGB_8888 bitmap of equal size fixes the pixel format,
					// whatever config the decode produced.
					Bitmap argbCopy = Bitmap.createBitmap(bt.getWidth(),
							bt.getHeight(), Bitmap.Config.ARGB_8888);
					new Canvas(argbCopy).drawBitmap(bt, 0.0F, 0.0F, null);
					bt = argbCopy;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError oOmE) {
				oOmE.printStackTrace();
			}
		}
		return bt;
	}

	/**
	 * Affects only downloads made through loadBitmapSync; the flag stays set until this is called
	 * again with false.
	 */
	public void cancelLoadBitmapSync(boolean isCancelled) {
		mIsCancelled = isCancelled;
	}

	/**
	 * Receives the outcome of one asynchronous download started by loadBitmap. It reports to the
	 * NettingImageHs handler as message 1002 on success, 1000 on error or 1001 on cancel, each
	 * carrying a NetBitmapGetterMessage.
	 */
	class NetImageLoaderCallBack implements MNNetDataCallBack {

		String mImageURL;

		public NetImageLoaderCallBack(String url) {
			mImageURL = url;
		}

		@Override
		public void onNetDataFinished(Requestor requestor) {

		}

		@Override
		public void onNetProcess(Requestor requestor, Responsor responsor,
				int currentNum, int totalNum) {

		}

		@Override
		public void onNetDataReceived(Requestor requestor, Responsor responsor) {
			ImageResponse data = (ImageResponse) responsor;
			// Decoding comes before the disk write, so bytes that fail to decode are neither
			// cached nor reported, and no message is posted.
			Bitmap drawable = getBitmap(data.imageData);
			if (drawable != null) {
				putImageDataToDisk(requestor.getURL(), data.imageData);
				NetBitmapGetterMessage message = new NetBitmapGetterMessage();
				message.bitmap = drawable;
				// Uses the URL given at construction, while the disk file is keyed by the
				// requestor's URL.
				message.url = mImageURL;
				Message msg = mNettingImageHS.getHandler().obtainMessage(
						1002, message);
				mNettingImageHS.getHandler().sendMessage(msg);
			}
		}

		@Override
		public void onNetDataError(Requestor request, Responsor response) {
			/* 下载图片失败 */
			NetBitmapGetterMessage message = new NetBitmapGetterMessage();
			// A null bitmap tells the handler the download failed.
			message.bitmap = null;
			message.url = request.getURL();
			Message msg = mNettingImageHS.getHandler().obtainMessage(
					1000, message);
			mNettingImageHS.getHandler().sendMessage(msg);
		}

		@Override
		public void onNetCanceled(Requestor requestor) {
			/* 取消下载图片,发消息到handler */

			NetBitmapGetterMessage message = new NetBitmapGetterMessage();
			message.bitmap = null;
			message.url = requestor.getURL();
			Message msg = mNettingImageHS.getHandler().obtainMessage(
					1001, message);
			mNettingImageHS.getHandler().sendMessage(msg);
		}
	}
}
