/*
 * Loads drawables from URLs asynchronously and keeps them in a memory cache of soft references.
 * loadDrawable returns a still-held cached drawable at once; otherwise it starts a thread that
 * downloads with downloadDrawable, caches the result and posts it through a Handler to the
 * callback, returning null in the meantime. The map is synchronized because download threads write
 * to it while callers read it.
 */
package com.evleria.chat.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageLoader {

	// 为了加快速度，在内存中开启缓存  
	private Map<String, SoftReference<Drawable>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	
	/**
	 * 异步加载图像
	 * @param url 图像URL地址
	 * @param callback 获取到图像后的回调接口
	 * @return 缓存中的图像, 未缓存时返回null
	 */
	public Drawable loadDrawable(final String url, final DrawableCallback callback){
		//如果缓存过就从缓存中取出数据加表示已经加载完毕了
		  
        if(cache.containsKey(url)) {  
            SoftReference<Drawable> softReference = cache.get(url);  
            if(softReference.get() != null) {  
                return softReference.get();  
            }  
        }
        // The Handler binds to the calling thread's Looper, so loadDrawable must be called on a
        // thread that has one, and the callback runs on that same thread.
        final Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				callback.onDrawableLoaded((Drawable)msg.obj);
				super.handleMessage(msg);
			}

        }; 

        //不用缓存才去创建新的
        new Thread(){
        	public void run() {
        		super.run();
            	final Drawable drawable = downloadDrawable(url);
            	// A failed download is cached as a SoftReference holding null. Its get() returns
            	// null, so the next request for that URL misses the cache and downloads again.
            	cache.put(url, new SoftReference<Drawable>(drawable));
            	Message message = handler.obtainMessage(0, drawable);
                handler.sendMessage(message);
        	};
        }.start();
        
        //等待操作完毕再展示
		return null; //返回一个空的让UI始终显示确保与其他逻辑的统一
    }
	
	/**
	 * Performs a blocking GET on the caller's thread. It returns null for a null URL, a non-200
	 * status, a declared length over 70000 bytes, or an I/O error. An unknown length is reported
	 * as -1 and passes the size check.
	 */
	public Drawable downloadDrawable(String url) {
		Drawable d = null;
		if (url != null) {
			HttpGet get = new HttpGet(url);
			HttpClient client = new DefaultHttpClient();
			try {
				HttpResponse response = client.execute(get);
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					HttpEntity httpEntity = response.getEntity();
					if(httpEntity.getContentLength()>70000){
						return null;
					}
					InputStream in = httpEntity.getContent();
					d = Drawable.createFromStream(in, "src");
					in.close();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return d;
	}
	
	public interface DrawableCallback{
		void onDrawableLoaded(Drawable drawable);
	}
}
