/*
 * Prepares voice data for a text-to-speech engine and forwards synthesis and configuration calls
 * to native functions. init picks one of two layouts (two raw resources written as media.dat, or
 * seven written as Resource.irf with a native library loaded) and sizes resourceIDs, so it must
 * run before getInstance. getInstance creates the loader and the singleton. The constructor adds
 * up the raw resource sizes, asks checkStorage where the data fits, and joins the resources into
 * one data file under mDataDir or the app's internal files directory. checkStorage can move all
 * directories to internal storage and post user messages. The static wrappers do nothing while
 * mEnabled is false, and the setters return early while generate holds bGenerate.
 */
package com.evleria.tts;

import android.content.Context;
import android.os.Environment;
import android.os.Message;
import android.os.StatFs;

import com.evleria.NaviManager;
import com.evleria.base.FeatureFlags;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * All state is static and shared, so every instance sees the layout, directories and storage flags
 * set by the static methods.
 */
public class TTSEngine
{
	private static TTSEngine mInstance = null;
	/**
	 * The constructor fills these with the identifiers of raw resources media1..mediaN; a slot
	 * stays 0 when getIdentifier finds no resource.
	 */
	public static int resourceIDs[] = null; 
	
	private static TTSEngineEvleria mLoader = null;
	
	private static boolean mEnabled = true;
	/**
	 * True only while generate runs; the setters check it and return instead of waiting on the
	 * lock.
	 */
	private static boolean bGenerate = false;
	private static boolean bMedia = false;
	//sd card state
	private static boolean bSdcardOK = true;
	
	/**
	 * When false, the constructor skips all data preparation; set through setAutoPrepare.
	 */
	private static boolean bAutoInit = true;
	/**
	 * Cleared by checkStorage when data is moved to internal storage, so getInstance stops
	 * building the instance in its missing-file branch.
	 */
	private static boolean bInitData = true;

	public static String sResourceName = null;
	private static int iResourceCount = 0;
	private static boolean bCanUseInternal = true;
	public long tmpSize = 0;
	/**
	 * Sum of available() over the raw resources, which is the expected length of the joined data
	 * file.
	 */
	public long mediaSize = 0;
	/**
	 * Joined directly with file names, so it must end with a path separator; set by
	 * setDataDirectory and setSourceDirectory.
	 */
	private static String mDataDir = null;

	/**
	 * A null dataDir selects the two-resource media.dat layout without loading a library;
	 * otherwise tts2_u or tts2 is loaded according to the feature flag. Returns bMedia, so true
	 * means the seven-resource layout.
	 */
	static public boolean init(String dataDir) {
		try {
			if(dataDir == null) {
				//use media[1-2].raw
				bMedia = false;
				sResourceName = "media.dat";
				iResourceCount = 2;
				resourceIDs = new int[iResourceCount];
			} else {
				//use media[1-7].raw
				bMedia = true;
				
				if(FeatureFlags.isVoiceBroadcastEnabled()) {
					System.loadLibrary("tts2_u");
				} else {
					System.loadLibrary("tts2");
				}
				sResourceName = "Resource.irf";
				iResourceCount = 7;
				resourceIDs = new int[iResourceCount];
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return bMedia;
	}
	public TTSEngine(String data)
	{
		// Only the two-resource layout initializes the loader's engine here; getInstance creates
		// mLoader before it calls this constructor.
		if(!bMedia) {
			mLoader.initEngine();
		}
		if(bAutoInit) {
			try {
				String tmpDataDir = NaviManager.getInstance().getBasePath();
				
				// Resolves the names media1, media2, … in the app package; a missing name returns
				// 0 and leaves that slot unchanged.
				for(int i = 0; i < iResourceCount; ++i) {
					int identifier = NaviManager.getInstance().getContext().getResources().getIdentifier(NaviManager.getInstance().getContext().getPackageName() + ":raw/media" + (i + 1), null, null);
					if(identifier != 0) {
						resourceIDs[i] = identifier;
					}
				}
						
				// Walks every identifier from the first to the last resource inclusive, so the IDs
				// must be consecutive; with IDs 100..106 it opens seven streams and adds each
				// available() to mediaSize.
				for(int id = resourceIDs[0]; id <= resourceIDs[iResourceCount - 1]; ++id) {
					InputStream is = NaviManager.getInstance().getContext().getResources().openRawResource(id);
					if(is != null) {
						mediaSize += is.available();
					}
				}
				
				// 2: data goes to internal storage, 3: not enough space anywhere
				int nStorage = checkStorage(tmpDataDir, mediaSize + 1048576);
				if(nStorage == 3) {
					return;
				}
				// Result 2 means checkStorage has already pointed the directories at internal
				// storage; setting tmpDataDir to null sends the copy down the internal branch.
				if(nStorage == 2) {
					tmpDataDir = null;
				}
				
				boolean bExistData = false;
				if(tmpDataDir != null) {
					File dir = new File(mDataDir);
					if(!dir.isDirectory()) {
						dir.mkdirs();
					}
					bSdcardOK = true;
					File dataFile = new File(mDataDir + sResourceName);
					
					try {
						// Deletes the file of the other layout, so only one format's data stays in
						// the directory.
						String szToDelete;
						if(bMedia) {
							szToDelete = mDataDir + "media.dat";
						} else {
							szToDelete = mDataDir + "Resource.irf";
						}
						
						File delFile = new File(szToDelete);
						if(delFile != null) {
							if(delFile.exists()) {
								delFile.delete();
							}
						}
						if(dataFile != null) {
							if(dataFile.exists()) {
								this.tmpSize = dataFile.length();
							}
							else
							{
								this.tmpSize = 0;
							}
						}
						else
						{
							this.tmpSize = 0;
						}
						// An existing file is reused only when its length equals mediaSize
						// exactly; a stale or partial file is deleted and the data is rewritten in
						// full.
						if(this.tmpSize != mediaSize) {
							if(this.tmpSize != 0) {
								dataFile.delete();
							}
							bExistData = false;
						} else {
							bExistData = true;
						}
					} catch(Exception e) {
						if(this.tmpSize != 0) {
							dataFile.delete();
						}
						bExistData = false;
					}
					if(!bExistData) {
						byte[] varBuff = null;
						// Writing starts at offset 0, and any mismatched file was deleted above,
						// so the file ends up holding only the new concatenation.
						RandomAccessFile outStream = new RandomAccessFile(mDataDir + sResourceName, "rw");
						outStream.seek(0);
						int offset = 0;
						int read = 0;
						
						for(int m = resourceIDs[0]; m <= resourceIDs[iResourceCount - 1]; ++m) {
							InputStream cis = NaviManager.getInstance().getContext().getResources().openRawResource(m);
							int n = 0;
									
							// Each resource is buffered whole, sized by available(), and read
							// repeats until the buffer is full or returns -1; with n=5000, a first
							// read of 4096 leaves a second read of 904.
							n = cis.available();
							varBuff = new byte[n];
							read = cis.read(varBuff, 0, n);
							offset = 0 + read;
							while(read != -1 && offset < n) {
								read = cis.read(varBuff, offset, n - offset);
								offset += read;
							}
							outStream.write(varBuff);
							cis.close();
						}
						outStream.close();
					}
				} else {
					// initData passes this false value to the loader to show the data is in
					// internal storage.
					bSdcardOK = false;
					try {
						//删除另一种格式的旧数据文件
						String szToDelete2;
						if(bMedia) {
							szToDelete2 = NaviManager.getInstance().getContext().getFilesDir().getAbsolutePath() + "/media.dat";
							File delFile = new File(szToDelete2);
							if(delFile.exists()) {
								delFile.delete();
							}
						} else {
							szToDelete2 = NaviManager.getInstance().getContext().getFilesDir().getAbsolutePath() + "/Resource.irf";
							File delFile = new File(szToDelete2);
							if(delFile.exists()) {
								delFile.delete();
							}
						}
						
						//判断目标文件是否存在
						File dataFile = new File(NaviManager.getInstance().getContext().getFilesDir().getAbsolutePath() + "/" + sResourceName);
						if(dataFile != null) {
							// Length comes from available() on a newly opened stream;
							// openFileInput throws when the file is missing, and the catch then
							// leaves tmpSize 0 and forces a copy.
							this.tmpSize = NaviManager.getInstance().getContext().openFileInput(sResourceName).available();
						}
						else
						{
							this.tmpSize = 0;
						}
						
						//若存在目标文件, 则判断文件的实际长度
						if(this.tmpSize != mediaSize) {
							if(this.tmpSize != 0)//目标文件存在, 但是长度不满足要求, 表示有错误
							{
								// A mismatched file is not deleted in this branch; openFileOutput
								// below, in MODE_PRIVATE, replaces its contents.
								NaviManager.getInstance().getContext().openFileInput(sResourceName).close();
								bExistData = false;
							}
							bExistData = false; //指定目标文件不存在
						} else {
							bExistData = true; //指定目标文件存在, 且长度满足要求
						}
					} catch(Exception e) {
						if(this.tmpSize != 0)//目标文件存在, 但出错
						{
							NaviManager.getInstance().getContext().openFileInput(sResourceName).close();
						}
						bExistData = false;
					}
					
					if(!bExistData) {
						// Same copy loop as the external branch, writing into the app's private
						// files directory.
						FileOutputStream outStream = NaviManager.getInstance().getContext().openFileOutput(sResourceName, Context.MODE_PRIVATE);
						int offset = 0;
						int read = 0;
						byte[] varBuff = null;
						
						for(int m = resourceIDs[0]; m <= resourceIDs[iResourceCount - 1]; ++m) {
							InputStream cis = NaviManager.getInstance().getContext().getResources().openRawResource(m);
							int n = 0;
							
							n = cis.available();
							varBuff = new byte[n];
							read = cis.read(varBuff, 0, n);
							offset = 0 + read;
							while(read != -1 && offset < n) {
								read = cis.read(varBuff, offset, n - offset);
								offset += read;
							}
							outStream.write(varBuff);
							cis.close();
						}
						outStream.close();
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	//单例模式
	static public TTSEngine getInstance(String dataDir)
	{
		// Data and marker paths follow the base path when it exists, or the internal files
		// directory otherwise.
		File dataFile;
		File noMediaFile;
		
		String tmpDataDir = NaviManager.getInstance().getBasePath();
		if(tmpDataDir != null) {
			dataFile = new File(mDataDir + sResourceName);
			noMediaFile = new File(tmpDataDir + "tmpvoice/nomedia");
		} else {
			dataFile = new File(NaviManager.getInstance().getContext().getFilesDir().getAbsoluteFile() + "/" + sResourceName);
			noMediaFile = new File(NaviManager.getInstance().getContext().getFilesDir().getAbsoluteFile() + "/nomedia");
		}
		
		if(mLoader == null)
		{
			mLoader = new TTSEngineEvleria(mInstance);
		}
		
		// When the data file exists, storage is only checked again against 1 MiB, which may still
		// move directories and post a message.
		if(!dataFile.exists())
		{
			if(bInitData)
			{
				mInstance = new TTSEngine(dataDir);
			}
		}
		else
		{
			checkStorage(tmpDataDir, 1048576);
		}
		
		// Creates an empty nomedia marker next to the data if it is absent; a failure is only
		// printed.
		if(!noMediaFile.exists())
		{
			try {
				noMediaFile.createNewFile();
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
		// Any branch that left mInstance null still builds it here, so the constructor can run
		// even after bInitData was cleared.
		if(mInstance == null) {
			mInstance = new TTSEngine(dataDir);
		}
		
		return mInstance;
	}
	
	static public void setAutoPrepare(boolean autoPrepare) {
		bAutoInit = autoPrepare;
	}
	
	
	/**
	 * Returns 0 only when tmpDataDir is set and external storage has more than iResourceLen bytes
	 * free; otherwise it checks internal space and returns 2 (internal usable) or 3 (neither). The
	 * 1 set on low external space is always replaced by 2 or 3.
	 */
	static private int checkStorage(String tmpDataDir, long iResourceLen) {
		boolean isSdcardLow = false;
		int nRet = 0;
		
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		
		long blockSize = (long)stat.getBlockSize();
		long availableBlocks = (long)stat.getAvailableBlocks();
		// Free bytes are blocks times block size; 1000 blocks of 4096 bytes give 4,096,000, and
		// the test below needs strictly more than iResourceLen.
		long availableSize = availableBlocks * blockSize;
		
		if(availableSize > iResourceLen) {
			isSdcardLow = false;
		} else {
			isSdcardLow = true;
			bSdcardOK = true;
			nRet = 1;
		}
		
		if(tmpDataDir == null || isSdcardLow) {
			File internalDir = NaviManager.getInstance().getContext().getFilesDir();
			StatFs stat2 = new StatFs(internalDir.getAbsolutePath());
			
			long blockSize2 = (long)stat2.getBlockSize();
			long availableBlocks2 = (long)stat2.getAvailableBlocks();
			long availableSize2 = availableBlocks2 * blockSize2;
			
			if(availableSize2 <= iResourceLen) {
				// Nothing here sets bCanUseInternal back to true, so once internal space falls
				// short, later calls keep returning 3.
				bCanUseInternal = false;
				bSdcardOK = false;
			}
			
			// Posted to the UI handler with what 0 and the user-facing text as obj.
			Message msg = new Message();
			msg.what = 0;
			if(bCanUseInternal) {
				bInitData = false;
				nRet = 2;
				
				msg.obj = "SD卡空间不足,语音数据将保存到内部存储空间中!";
				NaviManager.getInstance().getUiHandler().sendMessage(msg);
				
				// The seven-resource layout moves the native source and destination directories,
				// the other layout moves the loader's directories, and both move the cache path to
				// internal storage.
				if(bMedia) {
					TTSEngine.setDestDirectory(NaviManager.getInstance().getContext().getFilesDir().getAbsolutePath());
					TTSEngine.setSourceDirectory(NaviManager.getInstance().getContext().getFilesDir().getAbsolutePath());
				} else {
					TTSEngine.setTempDirectory(NaviManager.getInstance().getContext().getFilesDir().getAbsolutePath());
					TTSEngine.setDataDirectory(NaviManager.getInstance().getContext().getFilesDir().getAbsolutePath());
				}
				TtsManager.getInstance().setCachePath(NaviManager.getInstance().getContext().getFilesDir().getAbsolutePath());
			} else {
				nRet = 3;
				msg.obj = "SD卡与内部存储空间不足,请清理数据!";
				NaviManager.getInstance().getUiHandler().sendMessage(msg);
			}
		}
	
		return nRet;
	}

	public void cleanup() {
		mLoader.Clean();
	}
	
	public String getStatus() {
		return mLoader.TTSEngineGetDesDir();
	}
	
	/**
	 * Updates both mDataDir, used for file paths here, and the loader's source directory.
	 */
	static public void setDataDirectory(String dataDir) {
		mDataDir = dataDir;
		TTSEngineEvleria.Setsrcdir(dataDir);
	}
	
	static public void setTempDirectory(String tempDir) {
		TTSEngineEvleria.Setdesdir(tempDir);
	}
	
	/**
	 * The storage flag and resource name tell the loader where the constructor put the data.
	 */
	public boolean initData(String dataDir, int iTotalProgress) {
		return mLoader.Gen(dataDir, iTotalProgress, bSdcardOK, sResourceName);
	}
	
	static public boolean usesMediaDat() {
		return bMedia;
	}
	
	/**
	 * Synchronized, so only one native gen call runs at a time. Returns true only when gen returns
	 * nonzero; a disabled engine, null or empty text, or a missing native library gives false.
	 */
	static public synchronized boolean generate(String sWords, int iLen)
	{
		if(!mEnabled)
		{
			return false;
		}
		
		if(sWords == null || sWords.length() == 0)
		{
			return false;
		}
		
		bGenerate = true;
		boolean bRet = false;
		
		int nRet = 0;
		try
		{
			nRet = gen(sWords, iLen);
			if(nRet == 0)
			{
				bRet = false;
			}
			else
			{
				bRet = true;
			}
		}
		catch(UnsatisfiedLinkError e)
		{
			System.out.println(e);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		bGenerate = false;
		
		return bRet;
	}
	
	/**
	 * Ignores null or empty paths and calls made during generate; mDataDir changes before the
	 * native call, so it is updated even if that call fails.
	 */
	static public void setSourceDirectory(String sSrcDir)
	{
		if(!mEnabled)
		{
			return;
		}
		
		if(sSrcDir == null || sSrcDir.length() == 0)
		{
			return;
		}
		
		if(bGenerate)
		{
			return;
		}
		
		try
		{
			mDataDir = sSrcDir;
			setsrcdir(sSrcDir);
		}
		catch(UnsatisfiedLinkError e)
		{
			System.out.println(e);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Same guards as setSourceDirectory, but it changes only the native destination.
	 */
	static public void setDestDirectory(String sDesDir)
	{
		if(!mEnabled)
		{
			return;
		}
		
		if(sDesDir == null || sDesDir.length() == 0)
		{
			return;
		}
		
		if(bGenerate)
		{
			return;
		}
		
		try
		{
			setdesdir(sDesDir);
		}
		catch(UnsatisfiedLinkError e)
		{
			System.out.println(e);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * A parameter change made during generate is dropped, not queued.
	 */
	static public void setParameter(int key, int value)
	{
		if(!mEnabled)
		{
			return;
		}
		
		if(bGenerate)
		{
			return;
		}
		
		try
		{
			setParam(key, value);
		}
		catch(UnsatisfiedLinkError e)
		{
			System.out.println(e);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Calls the native clean directly, unlike the instance cleanup, which goes through the loader.
	 */
	static public void cleanUp()
	{
		if(!mEnabled)
		{
			return;
		}
		
		try
		{
			clean();
		}
		catch(UnsatisfiedLinkError e)
		{
			System.out.println(e);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

    /**
     * Clearing mInstance makes the next getInstance build a new instance; mLoader is kept and
     * reused.
     */
    public void release()
	{
    	if(mInstance != null)
    	{
    		mInstance = null;
    	}
    	
    	mLoader.clearTTSInstance();
    }
    
    /**
     * Bound to the library that init loads; the wrappers catch the UnsatisfiedLinkError raised
     * when it is not loaded.
     */
    static private native int gen(String sWords, int iLen);
    static private native void clean();
    static private native void setsrcdir(String sSrcDir);
    static private native void setdesdir(String sDesDir);
    static private native void setParam(int key, int value);
}
