/*
 * Uploads the current avatar file under a progress dialog and a 30-second overall timeout, then
 * applies the server's verdict. uploadPhoto runs in the background: it decodes AppState.cacheFile,
 * re-encodes it as JPEG, posts the bytes with HttpHelper's identity headers and returns the
 * response text, or "" on failure. handleUploadResult maps the result code to a handler message.
 * On success it renames the cached file to the server-assigned photo name, prunes other photos and
 * saves the name in the user records. progressDialog and timeoutTimer are released from several
 * paths (result handling, the timer task and onCancelled), each of which nulls the field after
 * dismissing or stopping it.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.enavi.Act.LoadActivity;
import com.evleria.enavi.Act.RegisterByPhoneNumber;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.SingleGearLoadingDialog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

// 上传头像异步任务
public class PhotoUploadTask extends AsyncTask {
	private Context context = null;
	private Handler handler = null;
	private SingleGearLoadingDialog progressDialog = null;
	/**
	 * Timer that cancels the task after 30 s; null when none is scheduled or it has been stopped.
	 */
	private Timer timeoutTimer = null;
	
	// 生成实例(中心化Context、处理器)
	public PhotoUploadTask(Context context, Handler handler)
	{
		this.context = context;
		this.handler = handler;
	}
	
	// 事先准备
	@Override
	protected void onPreExecute()
	{
		progressDialog = new SingleGearLoadingDialog(context);
		progressDialog.setTitle(R.string.ui_wait);
		progressDialog.setMessageText("正在上传头像,请稍候...");
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				PhotoUploadTask.this.cancel(true);
			}
		});
		progressDialog.show();
		
		// 设定超时Timer
		if (timeoutTimer != null)
		{
			// A timer left from an earlier start is stopped so that only one timeout is pending.
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
		timeoutTimer = new Timer();
		// The delay of 30 * 1000 ms = 30 s bounds the whole upload, on top of the 20 s connect
		// timeout set in uploadPhoto.
		timeoutTimer.schedule(new TimerTask()
		{
			// cancel(true) returns false when the task has already finished or been cancelled, so
			// the timeout message is sent only when this timer actually stopped a running upload.
			@Override
			public void run()
			{
				// 执行超时任务
				boolean timedOut = PhotoUploadTask.this.cancel(true);
				if (progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
				
				// 超时取消了仍在上传的任务时，发送超时消息
				if(timedOut)
				{
					handler.sendEmptyMessage(589826);
				}
			}
		}, 30 * 1000);
		
		super.onPreExecute();
	}
	
	// 后台执行(压缩图片、上传数据)
	@Override
	protected Object doInBackground(Object[] params)
	{
		return uploadPhoto(params);
	}
	
	// 处理上传结果
	@Override
	protected void onPostExecute(Object result)
	{
		handleUploadResult((String)result);
	}
	
	@Override
	protected void onProgressUpdate(Object[] values)
	{
		handleProgress((Void[])values);
	}
	
	// 处理数据操作结果
	protected void handleUploadResult(String result)
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		// An empty result means uploadPhoto got no reply, so a failure message is sent without
		// parsing.
		if (TextUtils.isEmpty(result))
		{
			handler.sendEmptyMessage(589825);
		}
		else
		{
			// 解析返回结果
			JSONObject jsonObject = null;
			int rs = -1;
			// If the body is not JSON or lacks "result", rs stays -1 and falls through to the
			// generic failure message below.
			try
			{
				jsonObject = new JSONObject(result);
				rs = jsonObject.getInt("result");
			}
			catch(Exception e){}
			
			// A reply has arrived, so the timeout must not fire afterwards.
			if (timeoutTimer != null)
			{
				timeoutTimer.cancel();
				timeoutTimer = null;
			}
			
			if(!isCancelled())
			{
				if (handler != null)
				{
					// Each listed server code has its own handler message; any unlisted code,
					// including -1, sends 589828.
					if (rs == 102)
					{
						handler.sendEmptyMessage(589831);
					}
					else if (rs == 103)
					{
						handler.sendEmptyMessage(589848);
					}
					else if (rs == 104)
					{
						handler.sendEmptyMessage(589849);		
					}
					else if (rs == 105)
					{
						handler.sendEmptyMessage(589850);
					}
					else if (rs == 106)
					{
						handler.sendEmptyMessage(589832);
					}
					else if (rs == 114)
					{
						handler.sendEmptyMessage(589840);
					}
					else if (rs == 110){
						// Code 110 opens another screen instead of sending a message: phone-number
						// registration when HttpHelper.cxcc is "0", the load screen otherwise.
						// This path requires context to be a BaseActivity.
						if (HttpHelper.cxcc.equals("0"))
						{
							Intent intent = new Intent(context, RegisterByPhoneNumber.class);
							((BaseActivity)context).startActivity(intent, true);
						}
						else
						{
							Intent intent = new Intent(context, LoadActivity.class);
							((BaseActivity)context).startActivity(intent, true);
						}
					}
					else if (rs == 0)	// 上传成功
					{
						String photoName = null;
						try
						{
							// The success payload is encrypted with DesCrypto's default key and
							// carries the server-assigned name under "photoname"; if decryption or
							// parsing fails, photoName stays null.
							String data = jsonObject.getString("data");
							String dataResult = DesCrypto.decryptWithDefaultKey(data);
							JSONObject jsonObject1 = new JSONObject(dataResult);
							try
							{
								photoName = jsonObject1.getString("photoname");
							}
							catch(Exception e)
							{
								e.printStackTrace();
								photoName = null;
							}
						}
						catch(Exception e){}
						
						// 保存头像到客户端目录里
						File photoFile = new File(AppState.cacheFile.getParent(), photoName + ".jpg");
						// The new file goes in the cache file's directory, so a cache file
						// photo/a.jpg with photoName "b" gives photo/b.jpg. isInSameDir rejects
						// names that leave that directory: "../b" resolves to a different parent,
						// so the failure message is sent and nothing is renamed.
						if (!isInSameDir(AppState.cacheFile, photoFile))
						{
							handler.sendEmptyMessage(589828);
						}
						else
						{
							UserInfo userInfo = NaviManager.getInstance().getRecordManager().getUserInfo();
							// The name is recorded in both the in-memory user info and routeConfig
							// before the file is renamed and the records are saved.
							userInfo.setPhotoName(photoName);
							AppState.routeConfig.setPhotoName(photoName);
							AppState.cacheFile.renameTo(photoFile);
							// cacheFile now names the renamed file, so deleteOtherPhotos keeps it
							// and removes the rest.
							AppState.cacheFile = photoFile;
							
							// 保存用户信息
							deleteOtherPhotos(AppState.cacheFile);
							NaviManager.getInstance().getRecordManager().saveUserInfo(userInfo);
							// User info is saved both through the record manager and through
							// UserInfoStore.
							UserInfoStore.getInstance(context).saveUserInfo(userInfo);
							
							handler.sendEmptyMessage(589843);
						}
					}
					else
					{
						handler.sendEmptyMessage(589828);
					}
				}
				super.onPostExecute(result);
			}
		}
	}
	
	protected void handleProgress(Void... values)
	{
		if(!isCancelled())
		{
			super.onProgressUpdate(values);
		}
	}
	
	// 取消
	@Override
	protected void onCancelled()
	{		
		// 关闭Dialog
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		// Timer停止
		if (timeoutTimer != null)
		{
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
		
		super.onCancelled();
	}
	
	// 上传头像
	protected String uploadPhoto(Object... params)
	{
		// 获取URL
		String serverUrl = ServerUrls.getInstance().getRegPostPhotoData();
		
		// 获取上传文件
		File uploadFile = null;
		// If the cache file is missing, uploadFile stays null and decoding throws, leaving
		// photoData null; the upload then fails and "" is returned.
		if (AppState.cacheFile.exists())
		{
			uploadFile = AppState.cacheFile;
		}
		
		// 压缩图像
		Bitmap photoBit = null;
		byte[] photoData = null;
		try
		{
			photoBit = BitmapFactory.decodeStream(new FileInputStream(uploadFile));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The image is re-encoded as JPEG at quality 100, so a JPEG is sent whatever format
			// the cache file holds.
			photoBit.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			photoData = baos.toByteArray();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			photoData = null;
		}
		
		// 开始上传
		URLConnection httpUrlConn = null;
		PrintWriter request = null;
		BufferedReader response = null;
		String line =  "";
		String resp = "";
		try
		{	
			// 创建网络连接
			URL url = new URL(serverUrl);
			httpUrlConn = url.openConnection();
			
			// 设置HTTP参数
			httpUrlConn.setRequestProperty("accept", "*/*");
			httpUrlConn.setRequestProperty("connection", "Keep-Alive");
			// 20 s connect timeout; the 30 s timer from onPreExecute bounds the whole exchange.
			httpUrlConn.setConnectTimeout(20 * 1000);
			httpUrlConn.setRequestProperty("user-agent", HttpHelper.userAgent);
			httpUrlConn.setRequestProperty("x-up-devcap-appinfo", HttpHelper.appInfo);
			
			if (HttpHelper.imsi != null && !HttpHelper.imsi.equals(""))
			{
				try
				{
					httpUrlConn.setRequestProperty("x-up-imsi", DesCrypto.encryptWithDefaultKey(HttpHelper.imsi));
				}
				catch(Exception e)
				{
					e.printStackTrace();
					httpUrlConn.setRequestProperty("x-up-imsi", HttpHelper.imsi);
				}
			}
			
			try
			{
				// Unlike the imsi header, calling-line-id is set even when mdn is empty.
				httpUrlConn.setRequestProperty("x-up-calling-line-id", DesCrypto.encryptWithDefaultKey(HttpHelper.mdn));
			}
			catch(Exception e)
			{
				e.printStackTrace();
				httpUrlConn.setRequestProperty("x-up-calling-line-id", HttpHelper.mdn);
			}
			
			httpUrlConn.setRequestProperty("x-up-sdk-version", HttpHelper.sdkVersion);
			httpUrlConn.setRequestProperty("x-up-agent", HttpHelper.userAgent);
			
			try
			{
				httpUrlConn.setRequestProperty("x-up-devcap-platform-id", DesCrypto.encryptWithDefaultKey(HttpHelper.platformId));
			}
			catch(Exception e)
			{
				httpUrlConn.setRequestProperty("x-up-devcap-platform-id", HttpHelper.platformId);
			}
			
			httpUrlConn.setRequestProperty("x-up-devcap-brewlicense", HttpHelper.brewLicense);
			httpUrlConn.setRequestProperty("x-up-hostip", HttpHelper.hostIp);
			
			try
			{
				httpUrlConn.setRequestProperty("x-up-macaddr", DesCrypto.encryptWithDefaultKey(HttpHelper.macAddr));
			}
			catch(Exception e)
			{
				httpUrlConn.setRequestProperty("x-up-macaddr", HttpHelper.macAddr);
			}
			
			httpUrlConn.setRequestProperty("x-up-cxcc", HttpHelper.cxcc);
			// The raw JPEG bytes written below form the whole request body, with no multipart
			// wrapping.
			httpUrlConn.setDoOutput(true);
			httpUrlConn.setDoInput(true);
			
			// 输出流
			httpUrlConn.getOutputStream().write(photoData);
			httpUrlConn.getOutputStream().flush();
			
			// 接收响应信息
			response = new BufferedReader(new InputStreamReader(httpUrlConn.getInputStream()));
			// Lines are joined without separators; the JSON parsing in handleUploadResult does not
			// depend on them.
			while((line = response.readLine()) != null)
			{
				resp += line;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (request != null)
				{
					request.close();
				}
				if (response != null)
				{
					response.close();
				}
				if (httpUrlConn != null)
				{
					httpUrlConn.getOutputStream().close();
				}
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		
		// resp is "" if the exchange threw before any line was read, which handleUploadResult
		// treats as a failed upload.
		return resp;
	}
	
	
	// 判断两个文件是否位于同一目录
	private static boolean isInSameDir(File reference, File candidate)
	{
		try
		{
			// Canonical paths resolve ".", ".." and symbolic links before the parents are
			// compared; a missing parent or an IOException counts as not the same directory.
			File refDir = reference.getCanonicalFile().getParentFile();
			File candDir = candidate.getCanonicalFile().getParentFile();
			return refDir != null && refDir.equals(candDir);
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	/**
	 * 删除其他头像，只留下一份
	 */
	private void deleteOtherPhotos(File dst){
		// Deletes every entry of the base path's "photo" directory except dst. File.equals
		// compares path strings, so dst is kept only if its path is spelled exactly as listFiles
		// reports it.
		String baseDir = NaviManager.getInstance().getBasePath();
		File photoFile = new File(baseDir, "photo");
		if (!photoFile.exists())
		{
			// Created if missing so that listFiles returns an array rather than null.
			photoFile.mkdir();
		}
		File[] files = photoFile.listFiles();
		for (int i = 0; i < files.length; i++)
		{
			if (!files[i].equals(dst))
			{
				files[i].delete();
			}
		}
	}

}
