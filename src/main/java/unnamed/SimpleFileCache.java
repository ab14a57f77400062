/*
 * A cache with no expiry or extra bookkeeping, whose constructors pass an optional reserve
 * directory and eviction policy straight to the base class.
 */
package unnamed;

import java.io.File;

public class SimpleFileCache extends BaseFileCache
{
 public SimpleFileCache(File cacheDir)
 {
	 super(cacheDir);
 }

 public SimpleFileCache(File cacheDir, File reserveCacheDir)
 {
	 super(cacheDir, reserveCacheDir);
 }

 public SimpleFileCache(File cacheDir, File reserveCacheDir, CacheEvictionPolicy evictionPolicy)
 {
	 super(cacheDir, reserveCacheDir, evictionPolicy);
 }
}
