/*
 * Resolves a shared link either from a local cache or by loading it in an off-screen WebView, and
 * reports each outcome to a Handler with the MSG_ codes. resolveSource runs in the background and
 * looks the url up in the cache. A hit is sent at once, while a miss waits three seconds and
 * returns "net". handleSource then starts the WebView load on the UI thread for "net", and the
 * WebView's client reports the first redirect target or a load error. The loading dialog is
 * dismissed once loading starts, not when the page finishes.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evleria.NaviManager;
import com.evleria.tools.HttpHelper;
import com.evleria.widget.SingleGearLoadingDialog;

public class ShareLoadTask extends AsyncTask<Object, Void, String> {
	public static final int MSG_LOCAL_RESULT = 258;
	public static final int MSG_NET_RESULT = 259;
	public static final int MSG_NOT_FOUND = 260;
	public static final int MSG_PAGE_ERROR = 261;
	public static final int MSG_EMPTY_URL = 262;
	private static final int MSG_START = 257;
	private Context context = null;
	private String url = null;
	private Handler handler = null;
	private SingleGearLoadingDialog progressDialog = null;
	private boolean showDialog = true;
	/**
	 * Makes the first redirect the only one reported; later navigations load without a message.
	 */
	private boolean redirectPending = true;
	boolean initialLoadPending = true;

	public ShareLoadTask(Context context, String url, Handler handler) {
		this.context = context;
		this.url = url;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		if (showDialog == true) {
			progressDialog = new SingleGearLoadingDialog(context);
			progressDialog.setMessageText("正在加载分享信息...");
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
			progressDialog.show();
		}
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Object... params) {
		return resolveSource(params);
	}

	protected String resolveSource(Object... params) {
		String result = null;
		// An empty url sends MSG_EMPTY_URL and returns null, so handleSource loads nothing. With a
		// null handler an empty url falls through to the cache lookup instead.
		if (TextUtils.isEmpty(url) && handler != null) {
			result = null;
			handler.sendEmptyMessage(MSG_EMPTY_URL);
		} else {
			String content = NaviManager.getInstance().getCachedKeyByValue(url);
			if (!TextUtils.isEmpty(content)) {
				if (handler != null) {
					// Sent from the background thread; the Handler delivers it on its own looper.
					handler.sendMessage(handler.obtainMessage(MSG_LOCAL_RESULT,
							content));
				}
				result = "local";
			} else {
				try {
					// Delay before the caller goes to the network; an interrupt, such as the one
					// from cancel(true), ends the wait early.
					Thread.sleep(3000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				result = "net";
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		handleSource(result);
	}

	@Override
	protected void onCancelled() {
		if (showDialog == true && progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onCancelled();
	}

	protected void handleSource(String result) {
		if (isCancelled()) {
			return;
		}
		if (!TextUtils.isEmpty(result) && result.equals("net")) {
			// The WebView is never added to a layout; it only drives the load so its client
			// callbacks can report the result.
			WebView webView = new WebView(context);
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
			settings.setDomStorageEnabled(true);
			webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (redirectPending) {
						if (handler != null) {
							handler.sendMessage(handler.obtainMessage(
									MSG_LOCAL_RESULT, url));
						}
						redirectPending = false;
					}
					// Returning false lets the WebView follow the redirect itself after the target
					// url has been reported.
					return false;
				}

				@Override
				public void onLoadResource(WebView view, String url) {
					super.onLoadResource(view, url);
				}

				@Override
				public WebResourceResponse shouldInterceptRequest(
						WebView view, String url) {
					if(initialLoadPending){
						initialLoadPending = false;
					}
					return super.shouldInterceptRequest(view, url);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// Only 404 gets its own code; every other load error becomes MSG_PAGE_ERROR.
					if (errorCode == 404) {
						if (handler != null) {
							handler.sendEmptyMessage(MSG_NOT_FOUND);
						}
					} else {
						if (handler != null) {
							handler.sendEmptyMessage(MSG_PAGE_ERROR);
						}
					}
				}
			});
			// From API level 8 the request carries HttpHelper's headers; older platforms use the
			// plain loadUrl.
			if (DeviceInfo.sdkVersion >= 8) {
				webView.loadUrl(url, HttpHelper.buildHeaders());
			} else {
				webView.loadUrl(url);
			}
		}
		if (showDialog == true && progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
