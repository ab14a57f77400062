/*
 * Callback that receives current and total progress counts while one image loads into a view.
 */
package unnamed;

import android.view.View;

public interface ImageLoadingProgressListener {
	void onLoadingProgressChanged(String imageUri, View view, int current, int total);
}
