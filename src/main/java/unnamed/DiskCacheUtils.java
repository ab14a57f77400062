/*
 * Looks up a URI's file in a FileCache and either returns or deletes it, treating a null or
 * nonexistent file as absent.
 */
package unnamed;

import java.io.File;

public final class DiskCacheUtils {
	private DiskCacheUtils() {
	}

	public static File getCachedFile(String imageUri, FileCache fileCache) {
		File file = fileCache.getFile(imageUri);
		return (file == null || !file.exists()) ? null : file;
	}

	public static boolean deleteCachedFile(String imageUri, FileCache fileCache) {
		File file = fileCache.getFile(imageUri);
		return file != null && file.exists() && file.delete();
	}
}
