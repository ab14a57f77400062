/*
 * Collects static Android helpers: dp-to-pixel conversion, bitmaps and drawables from assets,
 * streams or Base64 text, network and subscriber queries, file-name and charset extraction from
 * HTTP headers, byte-length counting and timestamps. The static methods share no state. The
 * instance side keeps a list of name/value pairs and a charset, which stays UTF-8 because nothing
 * here changes it. addParam must run before getEntity, which returns null while no pairs exist.
 */
package com.welravia.inapppaylib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;

import unnamed.FilenameDecoder;
import unnamed.FormParamsEntity;

public class CommonUtils {

	private String charset = "UTF-8";
	private List params;

	/**
	 * Adding 0.5 before the cast truncates rounds positive results to the nearest pixel: 3 dp at
	 * density 1.5 is 4.5 + 0.5, giving 5.
	 */
	public static int dip2px(Context paramContext, float paramFloat) {
		return (int) (0.5F + paramFloat
				* paramContext.getResources().getDisplayMetrics().density);
	}

	public static Drawable toDrawable(Bitmap paramBitmap) {
		return new BitmapDrawable(paramBitmap);
	}

	public static Drawable streamToDrawable(InputStream paramInputStream) {
		return toBitmapDrawable(BitmapFactory.decodeStream(paramInputStream));
	}

	/**
	 * On an IOException it prints the trace and returns null instead of throwing; the caller owns
	 * the returned stream and closes it.
	 */
	public static InputStream openAsset(Context paramContext,
			String paramString) {
		InputStream is;
		try {
			is = paramContext.getResources().getAssets().open(paramString);
			return is;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getSubscriberId2(Context paramContext) {
		TelephonyManager localTelephonyManager = (TelephonyManager) paramContext
				.getSystemService("phone");
		return localTelephonyManager.getSubscriberId();
	}

	/**
	 * Uses the first filename parameter found among the first Content-Disposition header's
	 * elements and passes it to FilenameDecoder with "UTF-8" and its length. A null response, a
	 * missing header or no filename parameter each give null.
	 */
	public static String getFileNameFromHeader(HttpResponse paramHttpResponse) {

		String str = null;
		if (paramHttpResponse != null) {
			Header localHeader = paramHttpResponse
					.getFirstHeader("Content-Disposition");
			if (localHeader != null) {
				HeaderElement[] arrayOfHeaderElement = localHeader.getElements();
				for (HeaderElement localHeaderElement : arrayOfHeaderElement) {
					NameValuePair pair = localHeaderElement
							.getParameterByName("filename");
					if (pair != null) {
						str = pair.getValue();
						str = FilenameDecoder.decode(str, "UTF-8", str.length());
						break;
					}
				}
			}
		}
		return str;
	}

	/**
	 * Returns the first Content-Type header's charset only if the runtime supports it. A null
	 * request, no header, no parameter, an empty value, or an illegal name (whose exception from
	 * isSupported is swallowed) each give null.
	 */
	public static Charset getCharsetFromHeader(HttpRequestBase paramHttpRequestBase) {
		
		String localObject = null;
		boolean flag = false;
		Charset localCharset = null;
		if (paramHttpRequestBase == null) {
			localObject = null;
		} else {
			Header localHeader = paramHttpRequestBase.getFirstHeader("Content-Type");
			if (localHeader != null) {
				HeaderElement[] arrayOfHeaderElement = localHeader.getElements();
				for (HeaderElement localHeaderElement : arrayOfHeaderElement) {
					NameValuePair pair = localHeaderElement.getParameterByName("charset");
					if (pair != null) {
						localObject = pair.getValue();
						break;
					}
				}
			
			}
		}
		if (!TextUtils.isEmpty(localObject))
			try {
				flag = Charset.isSupported(localObject);
			} catch (Throwable localThrowable) {
			}
		if (flag)
			localCharset = Charset.forName(localObject);
		return localCharset;

	}

	public static void closeQuietly(Closeable paramCloseable) {
		if (paramCloseable != null)
			try {
				paramCloseable.close();
			} catch (Throwable localThrowable) {
			}
	}

	/**
	 * Null or empty input gives 0, and under 100 characters the string is encoded whole. Longer
	 * strings are encoded in 100-character slices whose byte counts are summed, so 250 characters
	 * become slices 0–100, 100–200 and 200–250. An unknown encoding throws
	 * UnsupportedEncodingException.
	 */
	public static long getStringByteLength(String paramString1,
			String paramString2) throws UnsupportedEncodingException {
		long l = 0L;
		if (TextUtils.isEmpty(paramString1))
			l = 0L;
		else {

			int i = paramString1.length();
			if (i >= 100) {
				// long strings are encoded in chunks of 100 characters
				int j = 0;
				while (j < i) {
					int k = j + 100;
					if (k >= i)
						k = i;
					l += new String(paramString1.substring(j, k))
							.getBytes(paramString2).length;
					j += 100;
				}
			} else
				return paramString1.getBytes(paramString2).length;

		}

		return l;
	}

	public static Bitmap loadBitmapFromAssets(Context paramContext,
			String paramString) {
		return BitmapFactory.decodeStream(openAsset(paramContext, paramString));
	}

	public static Drawable toBitmapDrawable(Bitmap paramBitmap) {
		return new BitmapDrawable(paramBitmap);
	}

	/**
	 * True only when there is an active network whose isAvailable is true; it is looked up through
	 * the application context.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean flag = false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo localNetworkInfo = connectivity.getActiveNetworkInfo();
			if ((localNetworkInfo != null) && (localNetworkInfo.isAvailable()))
				flag = true;
		}
		return flag;
	}

	/**
	 * Flag 0 is Base64.DEFAULT. Malformed Base64 is caught, printed and returned as null, and
	 * bytes BitmapFactory cannot decode also end as null.
	 */
	public static Bitmap decodeBase64Bitmap(String paramString) {
		Bitmap localBitmap = null;
		try {
			byte[] arrayOfByte = Base64.decode(paramString, 0);
			localBitmap = BitmapFactory.decodeByteArray(arrayOfByte, 0,
					arrayOfByte.length);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return localBitmap;

	}

	/**
	 * Picks a fixed depth of the current thread's stack, so wrapping this call in another helper
	 * shifts the reported frame by one.
	 */
	public static StackTraceElement getCurrentStackTraceElement() {
		return Thread.currentThread().getStackTrace()[4];
	}

	/**
	 * Creates a new formatter on each call, so no formatter is shared between threads; it uses the
	 * default time zone.
	 */
	public static String getTimestamp() {

		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * Creates the list lazily on the first call. Duplicate names are kept as separate pairs, in
	 * call order.
	 */
	public void addParam(String paramString1, String paramString2) {
		if (this.params == null)
			this.params = new ArrayList();
		this.params.add(new BasicNameValuePair(paramString1, paramString2));
	}

	public List getParams() {
		return null;
	}

	public List getHeaders() {
		return null;

	}

	public String getCharset() {
		return this.charset;
	}

	/**
	 * Wraps the collected pairs and the charset field in a FormParamsEntity; with no pairs it
	 * returns null.
	 */
	public HttpEntity getEntity() {
		HttpEntity localHttpEntity = null;
		if ((this.params != null) && (!this.params.isEmpty()))
			localHttpEntity = new FormParamsEntity(this.params, this.charset);
		return localHttpEntity;
	}

}
