/*
 * Adds age-based expiry to the base file cache, so a cached file older than the configured maximum
 * age is deleted when it is looked up. Each file's last-modified time is kept in a synchronized
 * map keyed by File, so repeated lookups need not read the timestamp from disk. Writes stamp both
 * the file and the map with the current time, and remove and clear keep the map in step with the
 * directory.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ExpiringFileCache extends BaseFileCache
{
 private final long maxAgeMillis;
 private final Map<File, Long> lastModifiedMap = Collections.synchronizedMap(new HashMap<>());

 public ExpiringFileCache(File cacheDir, long maxAgeSecs)
 {
	 this(cacheDir, null, CacheDefaults.createEvictionPolicy(), maxAgeSecs);
 }

 public ExpiringFileCache(File cacheDir, File reserveCacheDir, long maxAgeSecs)
 {
	 this(cacheDir, reserveCacheDir, CacheDefaults.createEvictionPolicy(), maxAgeSecs);
 }

 public ExpiringFileCache(File cacheDir, File reserveCacheDir, CacheEvictionPolicy evictionPolicy, long maxAgeSecs)
 {
	 super(cacheDir, reserveCacheDir, evictionPolicy);
	 // Seconds are held as milliseconds to match System.currentTimeMillis; for example, 3600 s
	 // becomes 3,600,000 ms.
	 this.maxAgeMillis = (maxAgeSecs * 1000L);
 }

 @Override
 public File getFile(String key)
 {
	 File file = super.getFile(key);
	 if ((file != null) && (file.exists()))
	 {
		 Long modifiedTime = this.lastModifiedMap.get(file);
		 boolean cached = true;
		 // If the map has no entry yet, the file's on-disk timestamp is used, and it is stored in
		 // the map only if the file has not expired.
		 if (modifiedTime == null)
		 {
			 cached = false;
			 modifiedTime = file.lastModified();
		 }
		 // The comparison is strict: with a 60 s limit, a file 61,000 ms old is deleted, while one
		 // exactly 60,000 ms old is kept.
		 if (System.currentTimeMillis() - modifiedTime > this.maxAgeMillis)
		 {
			 file.delete();
			 this.lastModifiedMap.remove(file);
		 }
		 else if (!cached)
		 {
			 this.lastModifiedMap.put(file, modifiedTime);
		 }
	 }
	 return file;
 }

 @Override
 public boolean writeStream(String key, InputStream stream, IoUtils.CopyListener listener) throws IOException
 {
	 boolean saved = super.writeStream(key, stream, listener);
	 // Stamping after every write restarts the file's age from now.
	 touch(key);
	 return saved;
 }

 @Override
 public boolean writeBitmap(String key, Bitmap bitmap) throws IOException
 {
	 boolean saved = super.writeBitmap(key, bitmap);
	 touch(key);
	 return saved;
 }

 @Override
 public boolean remove(String key)
 {
	 // The map entry is dropped before the file is removed, using the same File that getCacheFile
	 // resolves for the key.
	 this.lastModifiedMap.remove(getCacheFile(key));
	 return super.remove(key);
 }

 @Override
 public void clear()
 {
	 super.clear();
	 this.lastModifiedMap.clear();
 }

 private void touch(String key)
 {
	 File file = getCacheFile(key);
	 long l = System.currentTimeMillis();
	 file.setLastModified(l);
	 this.lastModifiedMap.put(file, l);
 }
}
