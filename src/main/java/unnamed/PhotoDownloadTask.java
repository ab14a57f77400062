/*
 * Fetches the current user's avatar from the server into its local photo file, and offers a static
 * helper that prunes other avatar files. downloadPhoto runs on the background thread and resolves
 * the target file from the stored photo name, publishing it in AppState.cacheFile. It streams the
 * response into a ".tmp" sibling, sending the identity headers held in HttpHelper, and renames
 * that file into place. It returns "0" on success and "" otherwise, and handleDownloadResult
 * notifies the handler only on "0", so failures produce no message. No dialog or timer is used, so
 * onPreExecute and onCancelled only defer to AsyncTask.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.evleria.NaviManager;
import com.evleria.enavi.Act.PersonalCenter;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

// 下载头像异步任务
public class PhotoDownloadTask extends AsyncTask {

	private Context context = null;
	private Handler handler = null;
	
	// 生成实例(中心化Context、处理器)
	public PhotoDownloadTask(Context context, Handler handler)
	{
		this.context = context;
		this.handler = handler;
	}
	
	// 事先准备
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}
	
	// 后台执行(数据下载、解析)
	@Override
	protected Object doInBackground(Object[] params)
	{
		return downloadPhoto(params);
	}
	
	// 处理下载结果
	@Override
	protected void onPostExecute(Object result)
	{
		handleDownloadResult((String)result);
	}
	
	@Override
	protected void onProgressUpdate(Object[] values)
	{
		handleProgress((Void[])values);
	}
	
	// 处理下载结果
	protected void handleDownloadResult(String result)
	{
		// Nothing is sent when the task was cancelled.
		if(!isCancelled())
		{
			if (handler != null)
			{
				// 操作成功
				if (result != null && !result.equals("") && result.startsWith("0"))
				{
					// downloadPhoto only ever returns "0" or "", so this message is sent exactly
					// when the download and rename succeeded.
					handler.sendEmptyMessage(589842);
				}	
			}
			super.onPostExecute(result);
		}
	}
	
	protected void handleProgress(Void... values)
	{
		if(!isCancelled())
		{
			super.onProgressUpdate(values);
		}
	}
	
	@Override
	protected void onCancelled()
	{	
		super.onCancelled();
	}

	// 下载图片数据
	@SuppressWarnings("resource")
	protected String downloadPhoto(Object... params)
	{
		BufferedOutputStream bos = null;
		BufferedInputStream bis = null;
		// 获取URL
		String serverUrl = ServerUrls.getInstance().getRegGetPhotoData();
		
		// 获取头像文件
		AppState.cacheFile = PersonalCenter.getPhotoFile(NaviManager.getInstance().getRecordManager().getUserInfo().getPhotoName());
		// AppState.cacheFile has just been set to the target before any network work, so it names
		// that file even if the download fails.
		File file = AppState.cacheFile;
		// Writing to a ".tmp" sibling keeps the existing avatar intact until a complete download
		// is renamed over it: for target X the bytes first go to X.tmp.
		File tmpFile = new File(file.getPath() + ".tmp");
		FileOutputStream fileOutStream = null;
		try
		{
			fileOutStream = new FileOutputStream(tmpFile);
			bos = new BufferedOutputStream(fileOutStream);
			
			// 创建网络连接
			URL url = new URL(serverUrl);
			URLConnection  httpUrlConn = url.openConnection();
			
			httpUrlConn.setRequestProperty("accept", "*/*");
			httpUrlConn.setRequestProperty("connection", "Keep-Alive");
			
			// A connect timeout of 0 makes URLConnection wait indefinitely.
			httpUrlConn.setConnectTimeout(0);
			httpUrlConn.setRequestProperty("user-agent", HttpHelper.userAgent);
			httpUrlConn.setRequestProperty("x-up-devcap-appinfo", HttpHelper.appInfo);
			// Each identity header is sent encrypted with DesCrypto's default key and falls back
			// to the plain value if encryption throws; the imsi and mdn headers are skipped when
			// empty.
			if (!TextUtils.isEmpty(HttpHelper.imsi))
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
			if (!TextUtils.isEmpty(HttpHelper.mdn))
			{
				try
				{
					httpUrlConn.setRequestProperty("x-up-calling-line-id", DesCrypto.encryptWithDefaultKey(HttpHelper.mdn));
				}
				catch(Exception e)
				{
					e.printStackTrace();
					httpUrlConn.setRequestProperty("x-up-calling-line-id", HttpHelper.mdn);
				}
			}
			// The same mdn is sent again under a second header name.
			if (!TextUtils.isEmpty(HttpHelper.mdn))
			{
				try
				{
					httpUrlConn.setRequestProperty("x-up-mdn", DesCrypto.encryptWithDefaultKey(HttpHelper.mdn));
				}
				catch(Exception e)
				{
					e.printStackTrace();
					httpUrlConn.setRequestProperty("x-up-mdn", HttpHelper.mdn);
				}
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
			httpUrlConn.setDoOutput(true);
			httpUrlConn.setDoInput(true);
			InputStream is = httpUrlConn.getInputStream();
			
			
			// 读取下载内容
			bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int length = 0;
			// Copies 1024-byte chunks until read returns -1 at end of stream.
			while((length = bis.read(buffer)) != -1)
			{
				bos.write(buffer, 0, length);
			}
			
			bos.flush();
			// The output is flushed and closed before renaming, so the whole download is in the
			// .tmp file when it takes the target's name.
			bos.close();
			// If the rename fails, the .tmp file is deleted and the previous avatar stays as it
			// was.
			if (!tmpFile.renameTo(file))
			{
				tmpFile.delete();
				return "";
			}
			
			return "0";
		}
		catch (Exception e)
		{
			// Any URL or I/O failure returns "", so handleDownloadResult sends nothing.
			e.printStackTrace();
			return "";
		}
		finally
		{
			try
			{
				if (bis != null)
				{
					bis.close();
				}
				if(bos != null)
				{
					bos.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	// 删除其他图片文件
	static public void deleteOtherPhotos(String photoName)
	{
		// Keeps only the avatar named photoName. It looks in the app's internal files directory
		// when external storage is not mounted, and otherwise in the "photo" directory under the
		// base path.
		String baseDir = NaviManager.getInstance().getBasePath();
		File photoFile = null;
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))	// 读取手机内存
		{
			// In internal storage only ".jpg" files are considered, and the kept file must be
			// exactly photoName + ".jpg".
			String nullDirPath = photoName + ".jpg";
			File nullDir = NaviManager.getInstance().getContext().getFilesDir();
			String[] photoList = nullDir.list();
			for (int i = 0; i < photoList.length; i++)
			{
				String fileName = photoList[i];
				if (fileName.endsWith(".jpg") && !nullDirPath.equals(fileName))
				{
					photoFile = new File(nullDir.getAbsolutePath() + "/" + fileName);
					if (photoFile.isFile() && photoFile.exists())
					{
						photoFile.delete();
					}
				}
			}
		}
		else	// 扩展存储卡
		{
			File photoDir = new File(baseDir, "photo");
			if (!photoDir.exists())
			{
				// The directory is created if missing so that list() has a directory to read.
				photoDir.mkdirs();
			}
			String[] photoList = photoDir.list();
			for (int i = 0; i < photoList.length; i++)
			{
				// On external storage each file is judged by the part before its first dot. For
				// photoName "abc", both abc.jpg and abc.jpg.tmp are kept while xyz.jpg is deleted.
				String fileName = photoList[i].split("\\.")[0];
				if (!photoName.equals(fileName))
				{
					photoFile = new File(photoDir.getAbsolutePath() + "/" + photoList[i]);
					if (photoFile.exists())
					{
						photoFile.delete();
					}
				}
			}
		}
	}

}
