/*
 * Callback contract for one image load, reporting start, failure with a reason, completion with
 * the bitmap, or cancellation.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;

public interface ImageLoadingListener {
	void onLoadingStarted(String imageUri, View view);

	void onLoadingFailed(String imageUri, View view, FailReason failReason);

	void onLoadingComplete(String imageUri, View view, Bitmap bitmap);

	void onLoadingCancelled(String imageUri, View view);
}
