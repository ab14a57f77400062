/*
 * Hosts a stack of WebViews in one container, so that a link followed from a page with rendered
 * content opens in a fresh WebView, and back, forward and jump navigation only change which
 * stacked view is shown. configureWebView gives each view the same settings and JavaScript
 * bridges, and clients that pass page, title and error events to the listener and show or hide the
 * loading dialog and progress bar. currentPage and pageStack are the shared state: navigation
 * moves currentPage by index within pageStack and puts its view into webContainer. Call
 * setWebViewListener before configuring, because configureWebView hands the listener to the script
 * interface only then. Failed loads show a local asset page, and lastFailedUrl keeps the URL that
 * failed so a refresh can retry it.
 */
package com.evleria.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.tools.ChannelUtil;
import com.evleria.tools.EnaviJavaScriptInterface;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.JavaScriptInterface;
import com.evleria.tools.ServerUrls;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Navigation swaps the single child of webContainer instead of moving inside one WebView's
 * history, so going back shows the earlier view as it was left, without reloading it.
 */
public class EnaviWebGroup extends LinearLayout {

	private Context context;

	private RelativeLayout webContainer;
	private RelativeLayout.LayoutParams containerParams;
	private ProgressBar progressBar;
	/**
	 * Replaced by configureWebView whenever a non-null handler is passed in.
	 */
	public Handler handler;
	public String homeUrl = null;
	private SingleGearLoadingDialog loadingDialog;

	private EnaviWebview.WebViewEventListener webViewListener;

	/**
	 * Loaded for error code 404. refresh compares against these URLs without regard to case,
	 * reloadCurrent compares exactly.
	 */
	public static final String notFoundErrorUrl = "file:///android_asset/not_found_error.html";
	public static final String connectErrorUrl = "file:///android_asset/connect_error.html";
	/**
	 * Set in onReceivedError and null until a load has failed.
	 */
	public String lastFailedUrl = null;

	private final String wapProxyHost = "10.0.0.172";

	/**
	 * Tracks only GONE and VISIBLE, so an INVISIBLE window leaves the last value in place.
	 */
	private boolean windowVisible = true;
	private boolean progressBarVisible = false;
	private boolean pageFinished = false;

	/**
	 * These flags are read again for every stacked page, so later pages inherit whatever the setup
	 * methods last stored.
	 */
	private boolean loadingDialogEnabled = false;
	private boolean zoomEnabled = false;
	private boolean javaScriptEnabled = false;

	/**
	 * Kept so new pages get the same bridge object and so navigation can call cancelNetJS on it.
	 */
	private Object jsInterfaceObject;

	/**
	 * Index 0 is the oldest page, and entries after currentPage's index are forward pages.
	 */
	private WebViewHolder currentPage;
	private ArrayList<WebViewHolder> pageStack = new ArrayList<WebViewHolder>();

	private TextView titleView = null;

	private LinearLayout errorLayout;

	private boolean errorShown = false;

	public EnaviWebGroup(Context context) {
		super(context);
		initView(context);
	}

	public EnaviWebGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public EnaviWebGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * All three constructors end here, so each instance starts with one WebView already in the
	 * container and in the stack.
	 */
	private void initView(Context context) {
		this.context = context;
		handler = new Handler();
		LayoutInflater.from(this.context).inflate(R.layout.layout_webgroup, this);

		loadingDialog = new SingleGearLoadingDialog(this.context);
		loadingDialog.setMessageText("正在载入...");
		loadingDialog.setCancelable(true);
		// Cancelling only hides the dialog and does not stop the page load.
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		webContainer = (RelativeLayout) findViewById(R.id.web_contain);
		// Shared by every view placed in the container so that each one fills it.
		containerParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		// Either branch leaves exactly one page in the stack and makes it current.
		if (pageStack.size() == 0) {
			currentPage = new WebViewHolder(this.context);
			pageStack.add(currentPage);
		} else {
			currentPage = pageStack.get(0);
			pageStack.clear();
			pageStack.add(currentPage);
		}

		webContainer.removeAllViews();
		webContainer.addView(currentPage.webView, containerParams);
	}

	public WebView getWebView() {
		return currentPage.webView;
	}

	public WebViewHolder getWebPage() {
		return currentPage;
	}
	
	/**
	 * When the view sits on an error page, it retries lastFailedUrl instead of reloading the
	 * asset. For example, after a 404 the URL is notFoundErrorUrl, so the original address is
	 * loaded again. A URL carrying x-error-code=4 or =5 counts as an error page too. If the view
	 * has no URL yet, only the listener call and the indicators happen.
	 */
	public void refresh() {
		if (webViewListener != null) {
			webViewListener.onWebViewPageRefresh(currentPage.webView);
		}
		// Sets proxy credentials on the current view before any load starts.
		updateProxyAuth();
		if (loadingDialogEnabled) {
			loadingDialog.show();
		}
		if (progressBarVisible) {
			progressBar.setVisibility(View.VISIBLE);
		}
		if (currentPage != null) {
			currentPage.webView.clearView();
			String url = currentPage.webView.getUrl();
			if (url != null) {
				if (currentPage.webView.getUrl().toLowerCase()
						.equals(notFoundErrorUrl.toLowerCase())
						|| currentPage.webView.getUrl().toLowerCase()
								.equals(connectErrorUrl.toLowerCase())
						|| currentPage.webView.getUrl().toLowerCase()
								.contains("x-error-code=4")
						|| currentPage.webView.getUrl().toLowerCase()
								.contains("x-error-code=5")) {
					currentPage.webView.loadUrl(lastFailedUrl);
				} else {
					currentPage.webView.reload();
				}
			}
		}
	}

	public void setProgressBarVisible(boolean progressBarVisible) {
		this.progressBarVisible = progressBarVisible;
	}

	public void setWebViewListener(EnaviWebview.WebViewEventListener webViewListener) {
		this.webViewListener = webViewListener;
	}

	public void clearCache(boolean includeDiskFiles) {
		currentPage.webView.clearCache(includeDiskFiles);
	}

	public void clearHistory() {
		if (currentPage != null)
			currentPage.webView.clearHistory();
	}
	/**
	 * Leaves zoomEnabled as it was, which is false unless setupWebViewWithOptions set it earlier.
	 */
	public void setupWebView(BaseActivity mActivity, Object mInterface,
			Handler handler, boolean jsEnabled, boolean loadingDialogEnabled) {
		setupWebViewWithDialog(mActivity, currentPage.webView, mInterface,
				handler, jsEnabled, loadingDialogEnabled);
	}

	private void setupWebViewWithDialog(BaseActivity mActivity, WebView webview,
			Object mInterface, Handler handler, boolean jsEnabled,
			boolean loadingDialogEnabled) {
		this.loadingDialogEnabled = loadingDialogEnabled;
		configureWebView(mActivity, webview, mInterface, handler, jsEnabled);
	}

	public void setupWebViewWithOptions(BaseActivity mActivity,
			Object mInterface, Handler handler, boolean jsEnabled,
			boolean loadingDialogEnabled, boolean zoomEnabled) {
		setupWebViewWithFlags(mActivity, currentPage.webView, mInterface,
				handler, jsEnabled, loadingDialogEnabled, zoomEnabled);
	}

	private void setupWebViewWithFlags(BaseActivity mActivity, WebView webview,
			Object mInterface, Handler handler, boolean jsEnabled,
			boolean loadingDialogEnabled, boolean zoomEnabled) {
		this.loadingDialogEnabled = loadingDialogEnabled;
		this.zoomEnabled = zoomEnabled;
		configureWebView(mActivity, webview, mInterface, handler, jsEnabled);
	}

	/**
	 * Runs once for the initial view through the setup methods, and again from
	 * shouldOverrideUrlLoading for each new stacked page using the stored interface, handler and
	 * JavaScript flag.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void configureWebView(final BaseActivity activity, WebView webview,
			Object mInterface, Handler handler, boolean jsEnabled) {
		if (handler != null) {
			this.handler = handler;
		}
		this.jsInterfaceObject = mInterface;
		this.javaScriptEnabled = jsEnabled;
		// Software layers exist only from API 11, so older devices skip this call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		WebSettings setting = webview.getSettings();
		setting.setJavaScriptEnabled(jsEnabled);
		setting.setUseWideViewPort(false);
		setting.setLoadWithOverviewMode(false);
		setting.setTextSize(WebSettings.TextSize.NORMAL);
		setting.setNeedInitialFocus(false);
		setting.setSavePassword(false);
		setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		setting.setAppCacheEnabled(true);
		// 1024 * 1024 * 20 = 20,971,520 bytes, which is 20 MB of app cache.
		setting.setAppCacheMaxSize(1024 * 1024 * 20);
		setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		// getDir with mode 0 (MODE_PRIVATE) creates the app-private directory if needed.
		setting.setDatabasePath(getContext().getDir("database", 0).getPath());
		setting.setAllowFileAccess(true);
		setting.setDatabaseEnabled(true);
		setting.setDomStorageEnabled(true);
		// The zoom branch overrides the wide-viewport value set a few lines above.
		if(zoomEnabled){
			setting.setBuiltInZoomControls(true);
			setting.setUseWideViewPort(true);
		}else{
			setting.setSupportZoom(false);
			setting.setUseWideViewPort(false);
		}
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// One wrapper object is exposed under two names and the raw interface under a third, so
		// page scripts can reach it through any of them.
		JavaScriptInterface jsinterface = new JavaScriptInterface(mInterface);
		webview.addJavascriptInterface(jsinterface, "jsInterface");
		webview.addJavascriptInterface(jsinterface, "enaviJS");
		webview.addJavascriptInterface(mInterface, "enavi");
		if (mInterface instanceof EnaviJavaScriptInterface) {
			((EnaviJavaScriptInterface) mInterface).setOnWebViewEventListener(webViewListener);
		}
		webview.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onLoadResource(android.webkit.WebView view, String url) {
				// Runs for every resource. A URL carrying x-error-code=4 or =5 hides the current
				// view and shows errorLayout if one is set. Any other resource reports the current
				// title, or an empty string when there is none.
				if (url.toLowerCase().contains("x-error-code=4")
                        || url.toLowerCase().contains("x-error-code=5")) {
					errorShown = true;
					currentPage.webView.setVisibility(View.GONE);
					if (errorLayout != null) {
						errorLayout.setVisibility(VISIBLE);
					}
					if (webViewListener != null) {
						webViewListener.onReceivedError(currentPage.webView,
								url);
					}
				} else {
					errorShown = false;
					String pageTitle = view.getTitle();
					pageTitle = pageTitle ==null ? "" : pageTitle;
					if (webViewListener != null) {
						webViewListener.onReceivedTitle(view,pageTitle);
					}
				}
				super.onLoadResource(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("start", url);
				// These schemes are passed to the system. Returning true below keeps the WebView
				// from trying to load them.
				if (url.startsWith("tel:") || url.startsWith("mailto:")
						|| url.startsWith("smsto:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					activity.startActivity(intent);
				} else if (url.toLowerCase().contains("wtai://wp/mc;")) {
					String tempUrl = url.toLowerCase();
					String phone = tempUrl.substring(
							tempUrl.indexOf("wtai://wp/mc;") + "wtai://wp/mc;".length(),
							tempUrl.length());
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse(new StringBuffer("tel:").append(phone)
									.toString()));
					activity.startActivityForResult(intent, 0);
				} else {
					//如果是登录界面
					if(url.contains("https://e.189.cn/wap/login.do")){
						//拿到进入登录界面的intent
						Intent i_intent = activity.getIntent();
						// If this activity was opened with a "url" extra equal to the server's
						// password URL, a link to the login page closes the activity instead of
						// loading.
						if(i_intent != null){
							String intent_url = i_intent.getStringExtra("url");
							if(!TextUtils.isEmpty(intent_url) && intent_url.equals(ServerUrls.getInstance().getPassword())){
								activity.finish();
								return true;
							}
						}
					}
					//别的站点的链接交给浏览器，不在可调用本程序接口的页面里打开
					if (EnaviWebview.openedInBrowser(activity, url, homeUrl)) {
						return true;
					}
					// The dialog is dismissed and the bar hidden once onProgressChanged reaches
					// 100.
					if (loadingDialogEnabled) {
						loadingDialog.show();
					}
					if (progressBarVisible) {
						progressBar.setVisibility(View.VISIBLE);
					}
					// A positive content height means the current view shows a page, so the link
					// gets a new view. Otherwise the empty view is reused. Example: stack [A,B,C]
					// with B current (index 1) gives cnt = 3-1-1 = 1, so C is destroyed and the
					// new page D makes it [A,B,D].
					if (view.getContentHeight() > 0) {
						// drop forward pages and open the link in a new page
						int index = pageStack.indexOf(currentPage);
						if (index < (pageStack.size() - 1)) {
							int cnt = pageStack.size() - 1 - index;
							for (int i = 0; i < cnt; i++) {
								WebView wb = pageStack.remove(
										pageStack.size() - 1).webView;
								destroyView(wb);
							}
						}
						currentPage = new WebViewHolder(context);
						webContainer.removeAllViews();
						webContainer.addView(currentPage.webView,
								containerParams);
						webContainer.requestLayout();
						// Configured before it is stacked and loaded, so its clients are in place
						// for the first callbacks.
						configureWebView(activity, currentPage.webView,
								jsInterfaceObject, EnaviWebGroup.this.handler,
								javaScriptEnabled);
						pageStack.add(currentPage);
						updateProxyAuth();
						currentPage.webView.loadUrl(url);
					} else {
						currentPage.webView.loadUrl(url);
					}

					if (webViewListener != null) {
						webViewListener.onWebViewPageStart(currentPage.webView);
					}
				}
				// Always true, so the WebView never loads a URL by itself, and every navigation
				// goes through the branches above.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (webViewListener != null) {
					// Set only when a listener exists.
					pageFinished = true;
					webViewListener.onWebViewPageFinished(view, url);
				}
				view.requestFocus();

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Skipped while the activity is finishing. A failed wtai link steps the view back
				// off the failed entry and opens the dialer, as in shouldOverrideUrlLoading. Any
				// other failure records the URL and loads a local error page through this group's
				// loadUrl, which targets currentPage.
				view.clearCache(true);
				if (activity != null && !activity.isFinishing()) {
					if (failingUrl.toLowerCase().startsWith(
							"wtai://wp/mc;")) {
						view.goBack();
						String tempUrl = failingUrl.toLowerCase();
						String phone = tempUrl.substring(
								tempUrl.indexOf("wtai://wp/mc;") + "wtai://wp/mc;".length(),
								tempUrl.length());
						Intent intent = new Intent(Intent.ACTION_DIAL,
								Uri.parse(new StringBuffer("tel:")
										.append(phone).toString()));
						activity.startActivityForResult(intent, 0);
					} else {
						view.clearCache(true);
						lastFailedUrl = failingUrl;
						if (errorCode == 404) {
							loadUrl(notFoundErrorUrl);
						} else {
							loadUrl(connectErrorUrl);
						}
					}
					if (webViewListener != null) {
						webViewListener.onReceivedError(currentPage.webView,
								failingUrl);
					}
				}
			}
		});

		// Titles are forwarded, and progress drives the bar and the loading dialog.
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
				super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (webViewListener != null) {
					webViewListener.onReceivedTitle(view, title);
				}
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (progressBarVisible) {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
				// At 100 both indicators are hidden, even when progressBarVisible is false.
				if (newProgress >= 100) {
					loadingDialog.dismiss();
					progressBar.setVisibility(View.GONE);
				}
			}

			// Shows the message in a native dialog and confirms the result at once, so the script
			// continues before the user taps ok. Returning true suppresses the WebView's own
			// alert.
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				new AlertDialog.Builder(view.getContext())
						.setMessage(message).setCancelable(true)
						.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
				result.confirm();
				return true;
			}
		});
		
		// Downloads are handed to the system as a view intent on the URL, not saved by the
		// WebView.
		webview.setDownloadListener(new DownloadListener() {  
			    
			            @Override  
			            public void onDownloadStart(String url, String userAgent,  
			                    String contentDisposition, String mimetype,  
			                    long contentLength) {  
			                Uri uri = Uri.parse(url);  
			                Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
			                context.startActivity(intent);  
			            }  
			        }); 

	}

	public void setHomeUrl(String url) {
		homeUrl = url;
	}

	public String getHomeUrl() {
		return homeUrl;
	}

	/**
	 * A null or empty URL still shows the indicators but loads nothing. When ChannelUtil reports
	 * cmwap, the extra headers from HttpHelper are sent with the request.
	 */
	public void loadUrl(String url) {
		updateProxyAuth();
		if (loadingDialogEnabled) {
			loadingDialog.show();
		}
		if (progressBarVisible) {
			progressBar.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(url)) {
			if(ChannelUtil.isCmwap()){
				this.currentPage.webView.loadUrl(url, HttpHelper.buildHeaders());
			}else{
				this.currentPage.webView.loadUrl(url);
			}
		}
	}

	/**
	 * Like refresh, except only the two asset URLs, compared case-sensitively, cause a retry of
	 * lastFailedUrl, and any other URL is reloaded.
	 */
	public void reloadCurrent() {
		if (webViewListener != null) {
			webViewListener.onWebViewPageRefresh(currentPage.webView);
		}
		updateProxyAuth();
		if (loadingDialogEnabled) {
			loadingDialog.show();
		}
		if (progressBarVisible) {
			progressBar.setVisibility(View.VISIBLE);
		}
		if (currentPage != null) {
			currentPage.webView.clearView();
			String url = currentPage.webView.getUrl();
			if (url != null) {
				if (url.equals(notFoundErrorUrl)
						|| url.equals(connectErrorUrl)) {
					currentPage.webView.loadUrl(lastFailedUrl);				
				} else {
					currentPage.webView.reload();					
				}
			}
		}
	}

	private void updateProxyAuth() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if(networkInfo != null && networkInfo.getType() != ConnectivityManager.TYPE_WIFI){
			String proxyHost = Proxy.getDefaultHost();
			int proxyPort = Proxy.getDefaultPort();
			if (proxyHost != null) {
				if (proxyHost.equals("10.0.0.172")) {
					currentPage.webView.setHttpAuthUsernamePassword("10.0.0.172:" + proxyPort, "", "", "");
				}
			}
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == GONE) {
			windowVisible = false;
		} else if (visibility == VISIBLE) {
			windowVisible = true;
		}
	}

	/**
	 * A detach while the window is GONE keeps all pages. Otherwise every page is destroyed, and
	 * exceptions are swallowed so super still runs.
	 */
	@Override
	protected void onDetachedFromWindow() {
		if (!windowVisible) {
			super.onDetachedFromWindow();
			return;
		}
		try {
			destroyAllPages();
		} catch (Exception ex) {
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Removes from the front count times, which empties the stack. currentPage still refers to its
	 * destroyed view afterwards.
	 */
	public void destroyAllPages() {
		int count = pageStack.size();
		for (int i = 0; i < count; i++) {
			WebViewHolder h = pageStack.remove(0);
			h.webView.destroy();
		}
	}
	
	/**
	 * Sends a blocking HEAD request. Any status not starting with 4 or 5, such as 200 or 302,
	 * counts as reachable. Any exception gives false.
	 */
	private boolean isUrlReachable(String url) {
		try {
			HttpHead request = new HttpHead(url);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(request);
			String statusCode = String.valueOf(response.getStatusLine()
					.getStatusCode());
			if (!statusCode.startsWith("4") && !statusCode.startsWith("5"))
				return true;
		} catch (Exception e) {
		}
		return false;
	}


	void destroyView(final WebView webView) {
		webView.destroy();
	}

	public void stopLoading() {
		currentPage.webView.stopLoading();
		if(progressBarVisible){
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Based on the page stack, not on the WebView's own history.
	 */
	public boolean canGoBack() {
		int index = pageStack.indexOf(currentPage);
		if (index > 0) {
			return true;
		}
		return false;
	}

	/**
	 * A page with a jsCallback goes back through goBackWithCallback. Otherwise, pending network
	 * script calls are cancelled, the previous page is shown, and start, title and finished events
	 * are replayed to the listener so the UI updates without a reload. Forward pages stay in the
	 * stack for goForward.
	 */
	public void goBack() {
		
		if(currentPage.jsCallback!=null){
			goBackWithCallback(currentPage.jsCallback);
		}else{
			int index = pageStack.indexOf(currentPage);
			if (index > 0) {
	
				if (jsInterfaceObject != null
						&& jsInterfaceObject instanceof EnaviJavaScriptInterface) {
					((EnaviJavaScriptInterface) jsInterfaceObject).cancelNetJS();
				}
	
				currentPage = pageStack.get(index - 1);
				webContainer.removeAllViews();
				webContainer.addView(currentPage.webView, containerParams);
				if (webViewListener != null) {
					webViewListener.onWebViewPageStart(currentPage.webView);
					webViewListener.onReceivedTitle(currentPage.webView,
							currentPage.webView.getTitle());
					webViewListener.onWebViewPageFinished(currentPage.webView,
							currentPage.webView.getUrl());
				}
			}
		}
	}
	
	/**
	 * Same switch as goBack, then jsForgoBack passes jsCallParams to the interface once the
	 * earlier page is showing.
	 */
	public void goBackWithCallback(EnaviJavaScriptInterface.JsCallParams jsCallParams){
		int index = pageStack.indexOf(currentPage);
		if (index > 0) {
			currentPage = pageStack.get(index - 1);
			webContainer.removeAllViews();
			webContainer.addView(currentPage.webView, containerParams);
			if (webViewListener != null) {
				webViewListener.onWebViewPageStart(currentPage.webView);
				webViewListener.onReceivedTitle(currentPage.webView,
						currentPage.webView.getTitle());
				webViewListener.onWebViewPageFinished(currentPage.webView,
						currentPage.webView.getUrl());
			}

			String url = currentPage.webView.getUrl();
			
			if(jsInterfaceObject !=null && jsInterfaceObject instanceof EnaviJavaScriptInterface){
				EnaviJavaScriptInterface temp_jsInterfaceObject = (EnaviJavaScriptInterface)jsInterfaceObject;
				temp_jsInterfaceObject.cancelNetJS();
				temp_jsInterfaceObject.jsForgoBack(jsCallParams);
			}
		}
	}

	/**
	 * Moves by a relative offset, clamped to the stack. Example with 5 pages and current index 1:
	 * toIndex 2 gives index 3; toIndex 10 meets 10 >= 4 and gives the last index, 4; toIndex -3
	 * gives -2, clamped to 0.
	 */
	public void goToPage(int toIndex) {
		int count = 0;
		int currentIndex = pageStack.indexOf(currentPage);
		int pageCount = pageStack.size();
		if (toIndex > 0) {
			count = toIndex >= (pageCount - currentIndex) ? (pageCount - 1)
					: currentIndex + toIndex;
		} else {
			count = (toIndex + currentIndex) < 0 ? 0 : toIndex + currentIndex;
		}
		if (jsInterfaceObject != null && jsInterfaceObject instanceof EnaviJavaScriptInterface) {
			((EnaviJavaScriptInterface) jsInterfaceObject).cancelNetJS();
		}
		currentPage = pageStack.get(count);
		webContainer.removeAllViews();
		// Added without containerParams, unlike the other navigation methods.
		webContainer.addView(currentPage.webView);
		// Called without a null check, so a listener must be set before jumping.
		webViewListener.onWebViewPageStart(currentPage.webView);
		webViewListener.onReceivedTitle(currentPage.webView,
				currentPage.webView.getTitle());
		webViewListener.onWebViewPageFinished(currentPage.webView,
				currentPage.webView.getUrl());
	}
	
	public boolean canGoForward() {
		int index = pageStack.indexOf(currentPage);
		if (index < (pageStack.size() - 1)) {
			return true;
		}
		return false;
	}

	/**
	 * Does not cancel pending network script calls, and calls the listener without a null check.
	 */
	public void goForward() {
		int index = pageStack.indexOf(currentPage);
		if (index < (pageStack.size() - 1)) {
			currentPage = pageStack.get(index + 1);
			webContainer.removeAllViews();
			webContainer.addView(currentPage.webView, containerParams);
			webViewListener.onWebViewPageStart(currentPage.webView);
			webViewListener.onReceivedTitle(currentPage.webView,
					currentPage.webView.getTitle());
			webViewListener.onWebViewPageFinished(currentPage.webView,
					currentPage.webView.getUrl());
		}
	}
	
	/**
	 * Same as goForward, but first cancels pending network script calls when the interface
	 * supports it.
	 */
	public void goForwardAndCancelJs() {
		int index = pageStack.indexOf(currentPage);
		if (index < (pageStack.size() - 1)) {
			if (jsInterfaceObject != null
					&& jsInterfaceObject instanceof EnaviJavaScriptInterface) {
				((EnaviJavaScriptInterface) jsInterfaceObject).cancelNetJS();
			}
			currentPage = pageStack.get(index + 1);
			webContainer.removeAllViews();
			webContainer.addView(currentPage.webView, containerParams);
			webViewListener.onWebViewPageStart(currentPage.webView);
			webViewListener.onReceivedTitle(currentPage.webView,
					currentPage.webView.getTitle());
			webViewListener.onWebViewPageFinished(currentPage.webView,
					currentPage.webView.getUrl());
		}
	}
}
