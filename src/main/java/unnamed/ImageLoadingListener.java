package unnamed;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Callbacks for one load, each given the same string and view.
 */
public interface ImageLoadingListener {
	void onLoadingStarted(String str, View view);

	void onLoadingFailed(String str, View view, FailReason failReason);

	void onLoadingComplete(String str, View view, Bitmap bitmap);

	void onLoadingCancelled(String str, View view);
}
