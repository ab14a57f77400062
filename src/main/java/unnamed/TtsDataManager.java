/*
 * Finds, lists, sizes and deletes text-to-speech data files under two roots: an external base path
 * taken from NaviManager and the app's internal files directory. Lookups set the shared
 * useExternal flag to record which root held the data, and locateFile reports its result to an
 * optional Handler. A voice folder under ttsdata counts only if its name is a key in the bundled
 * ttslist.properties asset and it contains the requested file. refreshTtsList rebuilds the static
 * ttsNames array that getTtsNames returns. The single instance is created lazily on the first
 * getInstance call.
 */
package unnamed;

import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import com.evleria.NaviManager;
import com.evleria.base.EnaviAplication;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class TtsDataManager {
	public static final int NONE = 0;
	
	private static TtsDataManager instance = null;
	
	private Handler handler = null;
	/**
	 * Stays true until a lookup finds data on the internal root.
	 */
	private boolean useExternal = true;
	
	/**
	 * Static, so every caller sees the same list; it is null until refreshTtsList finds at least
	 * one voice.
	 */
	private static String[] ttsNames = null;
	
	public static TtsDataManager getInstance() {
		if (instance == null) {
			instance = new TtsDataManager();
		}
		return instance;
	}
	
	public void setHandler(Handler handler){
		this.handler = handler;
	}
	
	public String[] getTtsNames(){
		return ttsNames;
	}
	
	// Messages sent to the handler: 1539 data already present, 1540 data found and initialised, 1541 no data found
	public void locateFile(String subDir, String filename) {
		Properties properties = new Properties();
		try {
			properties.load(NaviManager.getInstance().getContext().getAssets().open("ttslist.properties"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Data found directly at base + subDir + filename counts as already present; the external
		// root is checked first.
		if(new File(getBasePath(true)+subDir+"/"+filename).exists()){
			useExternal = true;
			if(handler != null){
				handler.sendEmptyMessage(1539);
			}
		} else if(new File(getBasePath(false)+subDir+"/"+filename).exists()){
			useExternal = false;
			if(handler != null){
				handler.sendEmptyMessage(1539);
			}
		} else if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
			if(findInstalledData(getBasePath(true), filename)){
				useExternal = true;
				NaviManager.getInstance().initTtsData();
				if(handler != null){
					handler.sendEmptyMessage(1540);
				}
			} else if(findInstalledData(getBasePath(false), filename)){
				useExternal = false;
				NaviManager.getInstance().initTtsData();
				if(handler != null){
					handler.sendEmptyMessage(1540);
				}
			} else {
				if(handler != null){
					handler.sendEmptyMessage(1541);
				}
			}
		} else if(findInstalledData(getBasePath(false), filename)){
			useExternal = false;
			NaviManager.getInstance().initTtsData();
			if(handler != null){
				handler.sendEmptyMessage(1540);
			}
			
		} else {
			if(handler != null){
				handler.sendEmptyMessage(1541);
			}
		}
	}
	
	public boolean findInstalledData(String basePath, String filename) {
		boolean dataExist = false;
		Properties properties = new Properties();
		try {
			// If the asset fails to load, properties stays empty, no folder matches, and the
			// method returns false.
			properties.load(NaviManager.getInstance().getContext().getAssets().open("ttslist.properties"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		File dir = new File(basePath+"/ttsdata/");
		File[] dirlist = null;
		if(dir!=null){
			dirlist = dir.listFiles();
		}

		String dirs [] = null;
		if(dirlist!=null){
			// dirs keeps the same indices as dirlist, so entries for plain files stay null and are
			// skipped below.
			dirs = new String[dirlist.length];
			for(int i=0; i<dirlist.length; i++){
				if(dirlist[i].isDirectory()){
					dirs[i] = dirlist[i].getName();
				}
			}
		}
		
		String temptts = null;
		if(dirs!=null){
			for(int i=0; i<dirs.length; i++){
				if(dirs[i] != null){
					if(properties.containsKey(dirs[i])){
						if((new File(basePath+"/ttsdata/"+dirs[i]+"/"+filename)).exists()){
							dataExist = true;
							temptts = dirs[i];
							((EnaviAplication) NaviManager.getInstance().getContext()).saveTextSetting(28, temptts);
							break;
						}
					}
				}
			}
		}
		
		return dataExist;
	}
	
	public void refreshTtsList(String filename){
		Properties properties = new Properties();
		try {
			properties.load(NaviManager.getInstance().getContext().getAssets().open("ttslist.properties"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		String externals[] = null;
		int exint[] = null;
		int excount = 0;
		// Cleared first, so that it stays null when no voice is found on either root.
		ttsNames = null;
		if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
			File dir = new File(getBasePath(true)+"ttsdata/");
			File[] dirlist = null;
			if(dir!=null){
				dirlist = dir.listFiles();
			}

			String dirs [] = null;
			if(dirlist!=null){
				dirs = new String[dirlist.length];
				for(int i=0; i<dirlist.length; i++){
					if(dirlist[i].isDirectory()){
						dirs[i] = dirlist[i].getName();
					}
				}
				exint = new int[dirs.length];
				for(int i=0; i<dirs.length; i++){
					if(dirs[i] != null){
						if(properties.containsKey(dirs[i])){
							if(new File(getBasePath(true)+"ttsdata/"+dirs[i]+"/"+filename).exists()){
								excount ++;
								// exint[i] = i+1 marks index i as a valid voice, and 0 (NONE)
								// marks it invalid. For example, dirs ["a", null, "b"] with both a
								// and b valid gives exint [1, 0, 3] and excount 2.
								exint[i] = i+1;
							} else {
								// Listed folders that lack the file are nulled, so an internal
								// copy of the same voice can still be counted. Unlisted folder
								// names are kept, and they still block internal folders of the
								// same name.
								dirs[i] = null;
							}
						}
					}
				}
				externals = dirs;
			}
		}
		
		String internals[] = null;
		int inint[] = null;
		int incount = 0;
		File dir = new File(getBasePath(false)+"/ttsdata/");
		File[] dirlist = null;
		if(dir!=null){
			dirlist = dir.listFiles();
		}

		String dirs [] = null;
		if(dirlist!=null){
			dirs = new String[dirlist.length];
			int k = 0;
			for(int i=0; i<dirlist.length; i++){
				if(dirlist[i].isDirectory()){
					String name = dirlist[i].getName();
					boolean exist = false;
					if(externals!=null){
						for(int j=0; j<externals.length; j++){
							// An internal folder whose name matches an external entry is skipped,
							// so a voice found on both roots is listed once. Kept names are packed
							// from index 0, which leaves null entries at the end.
							if(name!=null && !name.equals("null") && name.equals(externals[j])){
								exist = true;
								break;
							}
						}
					}
					if(exist != true){
						dirs[k] = name;
						k++;
					}
				}
			}

			inint = new int[dirs.length];
			for(int i=0; i<dirs.length; i++){
				if(dirs[i] != null){
					if(properties.containsKey(dirs[i])){
						if(new File(getBasePath(false)+"/ttsdata/"+dirs[i]+"/"+filename).exists()){
							incount ++;
							inint[i] = i+1;
						}
					}
				}
			}
			internals = dirs;
		}
		
		if((excount+incount)!=NONE){
			// The array is sized to the exact count, with external voices first and internal ones
			// after, each group in listing order.
			ttsNames = new String[excount+incount];
			int k = 0;
			if(exint!=null){
				for(int i=0; i<exint.length; i++){
					if(exint[i]!=NONE && exint[i] == i+1){
						ttsNames[k] = externals[i];
						k++;
					}
				}
			}
			if(inint!=null){
				for(int i=0; i<inint.length; i++){
					if(inint[i]!=NONE && inint[i] == i+1){
						ttsNames[k] = internals[i];
						k++;
					}
				}
			}
		}
	}

	public boolean resolveFile(String dir, String filename) {
		boolean dataExist = false;
		// The external root is tried only when storage is mounted and NaviManager has a base path.
		// When nothing is found, useExternal is left unchanged.
		if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)&&
				(NaviManager.getInstance().getBasePath() != null)){
			File file = new File(getBasePath(true)+dir+"/" + filename);
			if (file!=null && file.exists()) {
				dataExist = true;
				useExternal = true;
			} else {
				File file2 = new File(getBasePath(false)+dir+"/" + filename);
				if (file2!=null && file2.exists()) {
					dataExist = true;
					useExternal = false;
				}
			}
		} else {
			File file = new File(getBasePath(false)+dir+"/" + filename);
			if (file!=null && file.exists()) {
				dataExist = true;
				useExternal = false;
			}
		}
		
		return dataExist;
	}
	
	public boolean isUseExternal(){
		return useExternal;
	}
	
	public double getFileSizeMb(String dir, String filename){
		double size = -1;

		if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)&&
				(NaviManager.getInstance().getBasePath() != null)){
			File file = new File(getBasePath(true)+dir+"/" + filename);
			if (file!=null && file.exists()) {
				// Bytes are converted to mebibytes; for example, 3,145,728 bytes gives 3.0. The
				// method returns -1 when the file exists on neither root.
				size = file.length()/1024.0/1024.0;
				return size;
			} else {
				File file2 = new File(getBasePath(false)+dir+"/" + filename);
				if (file2!=null && file2.exists()) {
					size = file2.length()/1024.0/1024.0;
					return size;
				}
			}
		} else {
			File file = new File(getBasePath(false)+dir+"/" + filename);
			if (file!=null && file.exists()) {
				size = file.length()/1024.0/1024.0;
				return size;
			}
		}
		
		return size;
	}
	
	public boolean deleteFile(String dir, String filename){

		boolean del = false;

		// When storage is available, the file is deleted from both roots, and the result is true
		// if it existed on at least one of them.
		if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)&&
				(NaviManager.getInstance().getBasePath() != null)){
			int temp = NONE;
			File file = new File(getBasePath(true)+dir+"/" + filename);
			if (file!=null && file.exists()) {
				file.delete();
				temp = 1;
			}
			File file2 = new File(getBasePath(false)+dir+"/" + filename);
			if (file2!=null && file2.exists()) {
				file2.delete();
			} else if(temp==1){
				
			} else {
				return del;
			}
			
			del = true;

		} else {
			File file = new File(getBasePath(false)+dir+"/" + filename);
			if (file!=null && file.exists()) {
				file.delete();
			} else {
				return del;
			}
			
			del = true;
		}
		
		return del;

	}
	
	public String getStorageDir(){
		// The default relative directory is Android/data/<package>/enavi/.
		String storageDir = "/Android/data/" + NaviManager.getInstance().getContext().getPackageName() +"/enavi/";

		if (Environment.getExternalStorageDirectory() != null
				&& Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())) {
			String path = Environment.getExternalStorageDirectory().getAbsolutePath();
			String model = Build.MODEL;
			// these models use a fixed data directory
			if(("XT889".equals(model) || "LT25c".equals(model))){
				// storageDir is reassigned here, so if creating this directory fails, every
				// fallback root below uses the model-specific path.
				storageDir = File.separator+"Android"+File.separator+"data"+File.separator+"evleria"+File.separator+"enavi"+File.separator;
				if (ensureDirectory(path, storageDir)) {
					return path+storageDir;
				}
			}
			
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
			if (ensureDirectory(path, storageDir)) {
				return path+storageDir;
			} else {
				if (ensureDirectory(path, storageDir)) {
					return path+storageDir;
				} else {
					// Fixed card mount points are tried in turn, and the first one where the
					// directory exists or can be created wins. The method returns null when none
					// works.
					if(ensureDirectory("/sdcard/external_sd/", storageDir)){
						return "/sdcard/external_sd/"+storageDir;
					} else {
						if(ensureDirectory("/sdcard-ext/", storageDir)){
							return "/sdcard-ext/"+storageDir;
						}else{
							if(ensureDirectory("/sdcard/", storageDir)){
								return "/sdcard/"+storageDir;
							}else {
								return null;
							}
						}
					}
				}
			}
		}else {
			return null;
		}
	}
	
	/**
	 * Returns true only when dir1 is an existing directory and dir1+dir2 is already a directory or
	 * is created now. Exceptions are printed and the method returns false.
	 */
	private boolean ensureDirectory(String dir1, String dir2) {
		boolean isReady = false;
		try {
			File home = new File(dir1);
			if (home.isDirectory()) {
				File target = new File(dir1+dir2);
				if (!target.isDirectory()) {
					if (target.mkdirs()) {
						isReady = true;
					}
				} else {
					isReady = true;
				}
			} else {
				isReady = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isReady;
	}
	
	public String getBasePath(boolean external){
		// The internal root is always filesDir + "/enavi/". The external root is NaviManager's
		// base path, or the internal root when that path is null, in which case both roots are the
		// same.
		return external?NaviManager.getInstance().getBasePath()==null?
				(NaviManager.getInstance().getContext().getFilesDir().getAbsolutePath() + "/enavi/"):
					NaviManager.getInstance().getBasePath():
						(NaviManager.getInstance().getContext().getFilesDir().getAbsolutePath() + "/enavi/");
	}
}
