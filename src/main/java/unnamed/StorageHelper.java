/*
 * Checks free space and external storage state, and makes sure a base directory and an optional
 * subdirectory exist.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageHelper {
	private Context context;

	public StorageHelper(Context context) {
		this.context = null;
		this.context = context;
	}

	public boolean hasEnoughSpace(String path, long bytes) {
		StatFs statFs = new StatFs(path);
		// The product is computed in long so large volumes do not overflow int; the test is
		// strict, so exactly the requested number of free bytes is not enough.
		return ((long) statFs.getBlockSize()) * ((long) statFs.getAvailableBlocks()) > bytes;
	}

	public boolean isExternalStorageMounted() {
		// Only the exact state string "mounted" counts, so a read-only mount gives false.
		return Environment.getExternalStorageState().equals("mounted");
	}

	/**
	 * subPath is appended directly to basePath, so basePath must end with a separator. Returns true
	 * when the directories exist or are created.
	 */
	public boolean createDirectories(String basePath, String subPath) {
		boolean created = false;
		if (basePath != null) {
			File file = new File(basePath);
			if (file == null || file.isDirectory()) {
				if (file != null) {
					// A null subPath requires only the base directory.
					if (subPath == null) {
						created = true;
					} else {
						file = new File(basePath + subPath);
						if (file.isDirectory()) {
							created = true;
						} else if (file.mkdirs()) {
							created = true;
						}
					}
				} else {
					created = true;
				}
			} else if (file.mkdirs()) {
				if (subPath == null) {
					created = true;
				} else if (new File(basePath + subPath + "/").mkdirs()) {
					created = true;
				}
			}
		}
		return created;
	}
}
