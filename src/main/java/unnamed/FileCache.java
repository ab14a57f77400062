/*
 * Contract for an on-disk cache addressed by string keys, with lookup, stream or bitmap writes,
 * single-entry removal, trimming and full clearing.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface FileCache
{
 File getFile(String key);

 File getDirectory();

 boolean writeStream(String key, InputStream stream, IoUtils.CopyListener listener) throws IOException;

 boolean writeBitmap(String key, Bitmap bitmap) throws IOException;

 boolean remove(String key);

 void trim();

 void clear();
}
