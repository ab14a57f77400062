/*
 * Uploads one cached file to a configured server as the raw body of an HTTP POST on a background
 * thread, and deletes the file once the server answers 200. run checks the context, the stop flag,
 * the file and the network, then calls upload. It posts a message to mHandler with what 2 on
 * success or 3 on failure, or 4 when no network is connected. The handler deletes the file on 2
 * and calls cancel on 3 or 4. cancel and closeClient share mClient, so a stop request shuts down
 * the connection manager of the request that is in flight.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class FileUploader extends Thread {

	private Context mContext = null;
	private boolean bStop = false;
	private File mFile = null;
	private HttpClient mClient = null;
	
	/**
	 * 处理上传结果消息
	 */
	Handler mHandler = new Handler() {
		
		public void handleMessage(Message msg) {

			switch (msg.what) {
			
			// 上传成功
			case 2:
				deleteFile();
				break;
			// 上传失败
			case 3:
				cancel();
				break;
				
			// 网络不可用
			case 4:
				cancel();
				break;
				
			}
		}
	};	

	/**
	 * Must be constructed on a thread that has a Looper: mHandler uses the no-arg Handler
	 * constructor, which binds to the constructing thread and runs handleMessage there.
	 */
	public FileUploader(Context context) {
		super();
		mContext = context;
		mFile = new File(AppConfig.getInstance().getCachePath());		
	}

	/**
	 * 停止
	 */
	public void cancel(){
		
		bStop = true;
		
		closeClient();
	}
	
	@Override
	public void run() {
		
		// The flag is reset at the start of run, so a cancel made before the thread starts does
		// not stop it. Only a cancel that lands during run is seen by the later checks.
		bStop = false;
		
		Log.d("ouou", "mContext:"+mContext);
		
		if(mContext != null) {			

			Log.d("ouou", "bStop:"+bStop);
			
			if(!bStop) {				

				if(mFile != null && mFile.exists() && mFile.isFile()) {

					if(HttpHelper.isNetworkConnected(mContext)) {
						
						// The server address plus a ver query parameter taken from the configured
						// version.
						String url = AppConfig.serverInfo.url + "?ver=" + AppConfig.serverInfo.version;
						
						Message msg = null;
						
						try {
							
							msg = new Message();
		
							if(!bStop) {
								
								Log.d("ouou", "开始上传--文件大小:"+mFile.length());
								
								upload(url, mFile);
								
								msg = new Message();
								msg.what = 2;	
								msg.obj = mFile.getName();						
								// Drops any result of the same kind that is still queued, so the
								// handler acts on the newest one only.
								mHandler.removeMessages(msg.what);
								mHandler.sendMessage(msg);
								
							}

						} catch(Exception e) {

							e.printStackTrace();

							// Releases the connection here because an exception thrown from upload
							// skips its own shutdown call.
							closeClient();
							
							msg = new Message();
							msg.what = 3;
							msg.obj = mFile.getName();			
							mHandler.removeMessages(msg.what);
							mHandler.sendMessage(msg);
							
						}						

					} else {
						
						// No upload is attempted, and the file stays in place for a later run.
						mHandler.removeMessages(4);
						mHandler.sendEmptyMessage(4);
						
					}
						
				}
			
			}

		}
		
	}
	
	/**
	 * 删除无用文件
	 */
	private void deleteFile() {
		
		if(mFile != null) {
			mFile.delete();
		}

	}	

	public void upload(String url,  File file) throws Exception {
		
		UsageLogger.getInstance(mContext).log("开始上传");
		
		mClient = new DefaultHttpClient();
		// Both the connect timeout and the socket read timeout are 25 * 1000 = 25000 ms.
		mClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 25 * 1000);
		mClient.getParams().setParameter(
				CoreConnectionPNames.SO_TIMEOUT, 25 * 1000);

		HttpPost post = new HttpPost(url);
		
		// 添加请求头
		Map<String, String> headers = AppConfig.getInstance().getHeaders();
		if (headers != null && headers.size() > 0) {
			for (Entry<String, String> header : headers.entrySet()) {
				// Entries with a null or empty key or value are skipped rather than sent as blank
				// headers.
				if (header != null && !TextUtils.isEmpty(header.getKey())
						&& !TextUtils.isEmpty(header.getValue())) {
					post.addHeader(header.getKey(), header.getValue());
				}
			}
		}		

		FileEntity entity = new FileEntity(file, "binary/octet-stream");
	
		entity.setContentEncoding("UTF-8");

		post.setEntity(entity);
		entity.setContentType("binary/octet-stream");
		HttpResponse resp = mClient.execute(post);

		HttpEntity responseEntity = resp.getEntity();

		// Any status other than 200 throws, and run turns that into message 3. The file is deleted
		// only after a 200.
		if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new RuntimeException("upload error!");
		}

		if (responseEntity != null) {
			// Reads the response body to its end so the connection can be released before
			// shutdown.
			responseEntity.consumeContent();
		}
		
		mClient.getConnectionManager().shutdown();

		UsageLogger.getInstance(mContext).log("上传完成");
		
	}

	/**
	 * 关闭连接
	 */
	public void closeClient() {
		
		// Safe to call before any upload, since mClient stays null until upload creates it.
		if (mClient != null) {
			if (mClient.getConnectionManager() != null) {
				mClient.getConnectionManager().shutdown();
			}
		}

	}	
	
}
