/*
 * Keeps one process-wide logger that forwards messages to NaviManager's writeLog while it is
 * enabled, and chooses a log directory when it is first created. getInstance creates the instance
 * on the first call and on every call replaces the static context with the one passed in.
 * initDirectory tries the primary external storage root, then several fixed SD card roots, then
 * the app's internal files directory, and keeps the first one where the subdirectory exists or can
 * be created.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

import com.evleria.NaviManager;

public class UsageLogger {
	
	/**
	 * 单例方式
	 */
	private static Context context = null;
	private static UsageLogger instance = null;
	
	//是否使用的外部存储设备
	private boolean usingExternal = false;
	//目录
	private String directory = null;
	
	private boolean enabled = true;
			
	//私有的构造方法
	private UsageLogger(Context context) {	
		
		// The static context is set first because initDirectory reads it. directory is always null
		// for a new instance, so initDirectory always runs here.
		UsageLogger.context = context;
		
		if(TextUtils.isEmpty(directory)) {
		
			initDirectory();
			
		}
		
	}	
	
	//静态方法获取实例
	public static UsageLogger getInstance(Context context) {

		// Only the first call creates the instance and picks the directory. Later calls reuse it
		// with the directory already chosen.
		if(instance == null ) {
			
			instance = new UsageLogger(context);	

		}
		
		UsageLogger.context = context;
		
		return instance;		
	}	
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public void log(String msg) {
		
		// Logging is on by default, and setEnabled(false) turns every later log call into a no-op.
		if(enabled) {
			
			NaviManager.getInstance().writeLog(msg);
			
		}
		
	}
	
	
	public String getDirectory() {
		return directory;
	}

	private boolean initDirectory() {
		String dirName = "/Android/data/" + context.getPackageName() + "/enavi/";		
		// External roots are tried only while external storage reports the mounted state.
		if(Environment.getExternalStorageDirectory() != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			usingExternal = true;		
			String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			//检查目录，如果不存在则创建			
			if (ensureDirectory(rootPath, dirName)) {
				directory = rootPath + dirName;
				return true;
			}
			//依次尝试其他常见的SD卡目录			
			rootPath = "/sdcard/sd/";
			if (ensureDirectory(rootPath, dirName)) {
				directory = rootPath + dirName;
				return true;
			}			

			rootPath = "/sdcard/external_sd/";
			if (ensureDirectory(rootPath, dirName)) {
				directory = rootPath + dirName;
				return true;
			}			

			rootPath = "/sdcard-ext/";
			if (ensureDirectory(rootPath, dirName)) {
				directory = rootPath + dirName;
				return true;
			}				
			
			rootPath = "/sdcard/";
			if (ensureDirectory(rootPath, dirName)) {
				directory = rootPath + dirName;
				return true;
			}				
			
		}
		//使用内置存储空间目录
		String rootPath = context.getFilesDir().getAbsolutePath()+"/";
		// The internal fallback uses a shorter subdirectory directly under the app's files
		// directory.
		dirName = "enavi/";
		//检查目录，如果不存在则创建
		if (ensureDirectory(rootPath, dirName)) {
			directory = rootPath + dirName;
			usingExternal = false;
		}
		// Returns true even when the internal directory could not be made, in which case directory
		// stays null and getDirectory returns null.
		return true;
	}	
	
	/**
	 * The root must already be a directory. The subdirectory is then accepted if it exists or if
	 * mkdirs creates it, and any exception counts as failure.
	 */
	private boolean ensureDirectory(String path, String dirName) {
		//检查目录，如果不存在则创建
		boolean finish = false;
		try {			
			File root = new File(path);
			if (root.isDirectory()) {
				File dir = new File(path + dirName);
				if (!dir.isDirectory()) {
					if(dir.mkdirs()) {
						finish = true;
					}
				} else {
					finish = true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return finish;
	}
	
}
