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

	public boolean hasEnoughSpace(String str, long bytes) {
		StatFs statFs = new StatFs(str);
		// Multiplied as longs to avoid int overflow. Equal space counts as not enough.
		return ((long) statFs.getBlockSize()) * ((long) statFs.getAvailableBlocks()) > bytes;
	}

	public boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals("mounted");
	}

	/**
	 * str2 is appended directly to str, so str must end with a separator. Returns true when the
	 * directories exist or are created.
	 */
	public boolean createDirectories(String str, String str2) {
		boolean created = false;
		if (str != null) {
			File file = new File(str);
			if (file == null || file.isDirectory()) {
				if (file != null) {
					if (str2 == null) {
						created = true;
					} else {
						file = new File(str + str2);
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
				if (str2 == null) {
					created = true;
				} else if (new File(str + str2 + "/").mkdirs()) {
					created = true;
				}
			}
		}
		return created;
	}
}
