/*
 * Downloads files in the background and tracks each download with a status-bar notification, then
 * opens the finished file with the APK installer. The service must be created first, because
 * onCreate fills the static fields that startDownload and downloadFile need. startDownload
 * registers the URL, gives the download a task id, posts a 0% notification and submits the work to
 * the executor. The worker thread streams the file to disk and posts progress, completion, error
 * and finished messages to DownloadHandler. That handler runs on the onCreate thread, where it
 * updates notifications, launches the installer, shows toasts and clears the per-task entries in
 * the shared maps.
 */
package com.evleria.update.newway;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.evleria.NaviManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载服务
 */
public class DownloadService extends Service{

	
	/**
	 * Values of Message.what sent from the worker to DownloadHandler; every message from the
	 * worker also carries the task id in arg1.
	 */
	private static final int MSG_PROGRESS = 0;
	private static final int MSG_COMPLETE = 1;
	private static final int MSG_ERROR = 2;
	private static final int MSG_FINISHED = 3;
	
	/**
	 * Set in onCreate; a null context is how startDownload and downloadFile detect that the
	 * service has not been created yet.
	 */
	private static DownloadHandler handler;
	private static NotificationManager notificationManager;
	private static Notification notification;
	/**
	 * A cached pool gives each download its own thread; shutdown swaps in a new pool so later
	 * downloads can still start.
	 */
	private static ExecutorService executor = Executors.newCachedThreadPool();
	private static Context context;
	
	/**
	 * Last percentage reported for each task id; the worker compares against it to throttle
	 * messages, and the handler reads it for the notification text.
	 */
	private static Map<Integer,Integer> progressMap = new HashMap<Integer, Integer>();
	/**
	 * Cancel flag per task id, checked by the worker after every buffer read; cancelAll sets it
	 * rather than removing it so a running worker still sees it.
	 */
	private static Map<Integer,Boolean> cancelFlags = new HashMap<Integer, Boolean>();
	/**
	 * Holds URLs, not file names: a URL already in the list is ignored by startDownload until
	 * MSG_FINISHED or cancelAll removes it.
	 */
	private static List<String> downloadingNames = new ArrayList<String>();
	/**
	 * Task ids start at 0 and only grow; each id doubles as the notification id, so each download
	 * keeps its own notification.
	 */
	private static AtomicInteger nextTaskId = new AtomicInteger(0);
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; callers use the static methods instead.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Lifecycle callbacks of a Service run on the main thread, so the handler's callbacks run
		// there too and may touch notifications and show toasts.
		handler = new DownloadHandler(Looper.myLooper(),this);
		context = this;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	public static void startDownload(String url,String path,String name){
		if(context==null){
			Log.e("示例应用", "没有初始化Download Service");
			return;
		}
		// Example: two calls with the same URL while the first is still running create only one
		// task.
		if(!downloadingNames.contains(url)){
			downloadingNames.add(url);
			// This local variable shadows the static counter; it holds the id just taken.
			int nextTaskId = DownloadService.nextTaskId.getAndIncrement();
			progressMap.put(nextTaskId, 0);
			cancelFlags.put(nextTaskId,false);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(name + "开始下载").setContentText("0%");
			notification = builder.build();
			// Later progress notifications use the same id, so they replace this one instead of
			// stacking up.
			notificationManager.notify(nextTaskId,notification);
			downloadFile(url, path,nextTaskId,name);
		}
	}
	
	/**
	 * 取消所有下载任务
	 */
	public static void cancelAll(){
		// Each worker stops at its next read and deletes its partial file; the flag entries are
		// removed later, when each worker's MSG_FINISHED arrives.
		for(Map.Entry<Integer, Boolean> entry:cancelFlags.entrySet()){
			entry.setValue(true);
			notificationManager.cancel(entry.getKey());
		}
		downloadingNames.clear();
		progressMap.clear();
	}
	
	/**
	 * 结束正在进行的线程，取消所有通知
	 */
	public static void shutdown(){
		// shutdownNow interrupts the running worker threads, and the cancel flags set by cancelAll
		// stop any loop that is still reading.
		executor.shutdownNow();
		executor = Executors.newCachedThreadPool();
		cancelAll();
	}
	
	public static boolean hasActiveDownloads(){
		return downloadingNames.size()==0?false:true;
	}
	
	/**
	 * 开启线程下载文件
	 * @param url：文件地址
	 * @param path：保存路径
	 * @param taskId：任务ID，多个任务时用于对通知进行维护
	 * @param name：文件名称
	 */
	private static void downloadFile(final String url,
			final String path,final int taskId,final String name) {

		if(context==null){
			Log.e("示例应用", "没有初始化Download Service");
			return;
		}
		
		// Runs on a pool thread, so every UI change goes through handler messages.
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				File file = null;
				try {
					// Paired with finishFlow in the finally block, so each run that starts the
					// flow also finishes it.
					NaviManager.getInstance().recordFlow(name,false,true);
					HttpClient client = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(url);
					HttpResponse response = client.execute(httpGet);
					// HttpResponseException is a ClientProtocolException, so a status other than
					// 200 ends up in the first catch, which reports a network error.
					if (response.getStatusLine().getStatusCode() != 200) {
						throw new HttpResponseException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
					}
					
					HttpEntity entity = response.getEntity();
					long total = entity.getContentLength();
					InputStream is = entity.getContent();
					
					
					if (is != null) {
						// 文件已存在则先删除，再重新创建
						file = new File(path,name);
						// The output file is removed and recreated, so the download always starts
						// from an empty file at path/name.
						if(file.exists()){
							file.delete();
						}
						file.createNewFile();
						
						BufferedInputStream bis = new BufferedInputStream(is);
						FileOutputStream fos = new FileOutputStream(file);
						BufferedOutputStream bos = new BufferedOutputStream(fos);
						long count = 0;
						byte[] buffer = new byte[1024];

						for (int len = 0; (len = bis.read(buffer)) != -1;) {
							// Checked after a read and before the write, so a cancelled task
							// writes nothing more; the streams are still closed below and the file
							// is deleted at the cancel branch.
							if(cancelFlags.get(taskId)){
								break;
							}
							bos.write(buffer, 0, len);
							count += len;
							// Example: total 2,048,000 bytes and count 1,024,000 gives (1,024,000
							// / 2,048,000) * 100 = 50.
							int progress = (int) (((double) count / total) * 100);
							// 每增长1%，发送进度发生改变的消息，减少消息发送
							if(progress - progressMap.get(taskId)>=1){
								progressMap.put(taskId, progress);
								Message msg = handler.obtainMessage(MSG_PROGRESS, progress);
								Bundle data = new Bundle();
								data.putString("name", name);
								msg.setData(data);
								msg.arg1 = taskId;
								handler.sendMessage(msg);
							}
						}
						bos.flush();
						bos.close();
						fos.flush();
						fos.close();
						is.close();
						bis.close();
					}
					
					// The completion message is sent only when the task was not cancelled; a
					// cancelled task deletes its file instead.
					if(!cancelFlags.get(taskId)){
						//下载完成
						Message msg = handler.obtainMessage(MSG_COMPLETE, file);
						msg.arg1 = taskId;
						Bundle data = new Bundle();
						data.putString("name", name);
						msg.setData(data);
						handler.sendMessage(msg);
					}else{
						file.delete();
					}
				} catch (ClientProtocolException e) {
					if(file != null && file.exists()){
						file.delete();
					}
					Message msg = handler.obtainMessage(MSG_ERROR, name+"下载失败：网络异常！");
					msg.arg1 = taskId;
					handler.sendMessage(msg);
				} catch (IOException e) {
					if(file != null && file.exists()){
						file.delete();
					}
					Message msg = handler.obtainMessage(MSG_ERROR, name+"下载失败：文件传输异常");
					msg.arg1 = taskId;
					handler.sendMessage(msg);
				} catch (Exception e){
					if(file != null && file.exists()){
						file.delete();
					}
					Message msg = handler.obtainMessage(MSG_ERROR, name+"下载失败,"+e.getMessage());
					msg.arg1 = taskId;
					handler.sendMessage(msg);
				}finally{
					NaviManager.getInstance().finishFlow(name);
					Message msg = handler.obtainMessage(MSG_FINISHED, url);
					msg.arg1 = taskId;
					handler.sendMessage(msg);
				}
			}
		});

	}
	

	/**
	 * 安装APK文件
	 * @param file
	 */
	private void installApk(File file,Context context) {
		// ACTION_VIEW with the APK MIME type hands the file to the system installer;
		// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context such
		// as this service.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);

	}
	
	
	/**
	 * An inner, non-static class so that it can call installApk; created in onCreate with the
	 * service as its context.
	 */
	class DownloadHandler extends Handler {
		private Context context;

		public DownloadHandler(Looper looper,Context context) {
			super(looper);
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg != null) {
				switch (msg.what) {
				case MSG_PROGRESS://更新进度
					NotificationCompat.Builder builder = new NotificationCompat.Builder(DownloadService.context);
					// Shows the percentage stored in progressMap for the task id in arg1, and
					// reuses that id so the old notification is replaced.
					builder.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(msg.getData().getString("name") + "正在下载").setContentText(progressMap.get(msg.arg1)+"%");
					notification = builder.build();
					notificationManager.notify(msg.arg1, notification);
					break;
					
				case MSG_COMPLETE://下载完成
					File file = (File) msg.obj;
					// msg.obj is the File that the worker just wrote.
					installApk(file,context);
					break;
					
				case MSG_ERROR:
					Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
					
				case MSG_FINISHED:
					String url = (String) msg.obj;
					// Cleanup for a task: the URL can be downloaded again, and the task's
					// notification is removed.
					downloadingNames.remove(url);
					progressMap.remove(msg.arg1);
					cancelFlags.remove(msg.arg1);
					notificationManager.cancel(msg.arg1);
					break;
				}
			}
		}
	}
}
