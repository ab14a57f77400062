/*
 * Picks and caches a writable directory for map data, trying external storage roots in a fixed
 * order before falling back to the app's internal files directory. getDataDir and isUsingExternal
 * call resolveDataDir lazily while dataDir is still null. resolveDataDir relies on ensureDir,
 * which needs the parent to exist and then creates the subdirectory and opens its permissions to
 * all users. readHeader reads seven integers from a file under the chosen directory into
 * dataHeader. getEngineVersion caches the engine version from the NaviManager singleton's map on
 * first use.
 */
package unnamed;

import android.os.Build;
import android.os.Environment;

import com.evleria.NaviManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 用于获取地图的缓存目录
 */
public class MapDataLocator {
	/**
	 * Set to true as soon as mounted external storage is seen, and set back to false only when the
	 * internal directory is created.
	 */
	private boolean usingExternal = false;
	/**
	 * Seven values filled by readHeader; they stay zero until a full read succeeds.
	 */
	private int[] dataHeader;
	/**
	 * Null means not yet resolved; once set, the path ends with a separator so file names can be
	 * appended directly.
	 */
	private String dataDir;
	private String engineVersion;

	public MapDataLocator() {
		dataHeader = new int[7];
		dataDir = null;
		engineVersion = null;
	}

	public boolean isUsingExternal() {
		if (dataDir == null) {
			resolveDataDir();
		}
		return usingExternal;
	}

	public synchronized String getDataDir() {
		if (dataDir == null) {
			resolveDataDir();
		}
		return dataDir;
	}

	public String getEngineVersion() {
		if (engineVersion == null) {
			engineVersion = NaviManager.getInstance().getMap().getMapEngineVersion();
		}
		return engineVersion;

	}


	/**
	 * 选择数据目录：优先使用外置存储下的 Android/data/{包名}/enavi/，
	 * 都不可用时使用应用内部存储的 enavi/ 目录。
	 */
	public boolean resolveDataDir() {

		// Starts and ends with a separator so it can be appended to a root with no trailing slash,
		// e.g. "/storage/emulated/0" gives "/storage/emulated/0/Android/data/<package>/enavi/".
		String externalDir = File.separator + "Android" + File.separator + "data" + File.separator
				+ NaviManager.getInstance().getContext().getPackageName() + File.separator + "enavi"
				+ File.separator;
		if (Environment.getExternalStorageDirectory() != null
				&& Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// 外置存储
			String externalPath;
			// Marked before any directory is created, so it stays true if every external root
			// fails and the internal one fails too.
			usingExternal = true;
			externalPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();

			String sysModel = Build.MODEL;
			// Two device models use a fixed folder in place of the package name; if that fails,
			// the package-based path is tried next.
			if("XT889".equals(sysModel) || "LT25c".equals(sysModel))
			{
				externalDir = File.separator + "Android" + File.separator + "data" + File.separator
						+ "evleria" + File.separator + "enavi" + File.separator;
				if(ensureDir(externalPath, externalDir))
				{
					dataDir = externalPath+externalDir;
					return true;
				}
			}

			externalPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();

			if (ensureDir(externalPath, externalDir)) {
				dataDir = externalPath+externalDir;
				return true;
			}

			// Fallback roots are tried in this order and the first one where ensureDir succeeds
			// wins.
			if (ensureDir("/sdcard/sd/", externalDir)) {
				dataDir = "/sdcard/sd/"+externalDir;
				return true;
			} else if (ensureDir("/sdcard/external_sd/", externalDir)) {
				dataDir = "/sdcard/external_sd/"+externalDir;
				return true;
			} else if (ensureDir("/sdcard-ext/", externalDir)) {
				dataDir = "/sdcard-ext/"+externalDir;
				return true;
			} else if (ensureDir("/sdcard/", externalDir)) {
				dataDir = "/sdcard/"+externalDir;
				return true;
			}
		}

		String internalDir;
		internalDir = NaviManager.getInstance().getContext().getFilesDir()
				.getAbsolutePath()
				+ "/";
		// If this fails too, dataDir stays null and true is still returned, so getDataDir returns
		// null.
		if (ensureDir(internalDir, "enavi/")) {
			dataDir = internalDir + "enavi/";
			usingExternal = false;
		}
		return true;
	}

	/**
	 * Never creates the root itself: returns false when parentDir is not an existing directory;
	 * mkdirs creates any missing levels of subDir.
	 */
	private boolean ensureDir(String parentDir, String subDir) {
		File dir;
		try {
			File parentDirF = new File(parentDir);
			if (!parentDirF.isDirectory()) {
				return false;
			}
			dir = new File(parentDir + subDir);
			if (!dir.isDirectory()) {
				if (dir.mkdirs()) {
					try {
						// Passing false for ownerOnly applies each permission to every user, not
						// just the app.
						dir.setExecutable(true, false);
						dir.setWritable(true, false);
						dir.setReadable(true, false);
					} catch (NoSuchMethodError e) {
						// Not supported in this Android version.
						e.printStackTrace();
					}
					return true;
				} else {
					return false;
				}
			} else {
				try {
					dir.setExecutable(true, false);
					dir.setWritable(true, false);
					dir.setReadable(true, false);
				} catch (NoSuchMethodError e) {
					// Not supported in this Android version.
					e.printStackTrace();
				}
				return true;
			}
		} catch (Exception e) {
			// 创建失败
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Creates missing parents recursively; returns true only when this call created dir, and false
	 * when it already existed.
	 */
	private boolean ensureDirectory(File dir) {
		if (!dir.isDirectory()) {
			File parent = dir.getParentFile();
			if (parent != null) {
				if (!parent.isDirectory()) {
					ensureDirectory(parent);
				}
			}
			boolean created = dir.mkdir();
			return created;
		}
		return false;
	}

	/**
	 * Calls readHeader first; the directory counts as holding map data only if all four listed
	 * files exist.
	 */
	private boolean hasMapData(String dir) {
		readHeader();
		final File cityname_list_y = new File(dir
				+ "locdata/citylistdata/citylist_Y.dat");
		if (!cityname_list_y.exists()) {
			return false;
		}

		final File mapname_lst = new File(dir + "locdata/mapdata/0.map");
		if (!mapname_lst.exists()) {
			return false;
		}

		final File navname_lst = new File(dir + "locdata/navdata/0.nav");
		if (!navname_lst.exists()) {
			return false;
		}

		final File pathname_lst = new File(dir + "locdata/pathdata/0.pth");
		if (!pathname_lst.exists()) {
			return false;
		}

		return true;
	}

	// 读取 evleria.nav 偏移 4 处的 7 个整数
	private void readHeader() {
		if (dataDir == null) {
			resolveDataDir();
		}

		RandomAccessFile file = null;
		try {
			int[] header = new int[7];
			// 7 ints × 32 bits / 8 = 28 bytes.
			byte[] buf = new byte[7 * Integer.SIZE / 8];
			file = new RandomAccessFile(dataDir + "locdata/mapdata/evleria.nav",
					"r");
			// The seven values start after a 4-byte prefix.
			file.seek(4);
			file.readFully(buf);
			EndianByteBuffer bbuf = EndianByteBuffer.wrap(buf);
			for (int i = 0; i < 7; ++i) {
				header[i] = bbuf.readInt();
			}

			// Copied only after all seven reads succeed, so a short file (readFully throws
			// EOFException) leaves the earlier values in place.
			dataHeader[0] = header[0];
			dataHeader[1] = header[1];
			dataHeader[2] = header[2];
			dataHeader[3] = header[3];
			dataHeader[4] = header[4];
			dataHeader[5] = header[5];
			dataHeader[6] = header[6];

		} catch (IOException e) {

		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {

				}
			}
		}

	}
}
