/*
 * A LinearLayout that inflates a layout holding a WebView, a top progress bar and a retry panel,
 * and sets the WebView up for scripts, caching and link handling. The host calls initializeWebView
 * once and then starts loads with loadUrl. During a load, the WebViewClient and WebChromeClient
 * callbacks switch between the page and the retry panel through isNetError, and report page start,
 * finish, title and errors to the registered WebViewEventListener. A failed load stores its URL in
 * oldUrl, so that refreshByUrl (run by the retry link) reloads that URL rather than the error
 * page. Web links whose host differs from homeUrl open in another activity, and tel, mailto, smsto
 * and wtai dial links go to system intents.
 */
package com.evleria.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.tools.ChannelUtil;
import com.evleria.tools.EnaviJavaScriptInterface;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.JavaScriptInterface;
import com.evleria.tools.ServerUrls;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class EnaviWebview extends LinearLayout {

	/**
	 * Asset error pages; refreshByUrl treats these two URLs as error pages and reloads oldUrl
	 * instead of them.
	 */
	static public final String ERROR_URL_404 = "file:///android_asset/not_found_error.html";
	static public final String ERROR_URL_OTHER = "file:///android_asset/connect_error.html";
	/**
	 * Compared with the default proxy host in setWebViewProxy; on a match, empty HTTP auth
	 * credentials are registered for this host and the proxy port.
	 */
	private final String CMWAP = "10.0.0.172";

	private LinearLayout mLinearLayout;

	private TextView mTry;

	/**
	 * Set by onLoadResource and onReceivedError when a load fails, and cleared by later resources
	 * or by the retry link; onPageFinished reads it to choose between showing the WebView and
	 * showing the warn panel.
	 */
	private boolean isNetError = false;

	/**
	 * Callbacks to the host; every call site in this class checks mOnWebViewEventListener for null
	 * first, so leaving it unset only skips the notifications.
	 */
	public interface WebViewEventListener {

		public void onWebViewPageStart(WebView webView);

		public void onWebViewPageFinished(WebView webView, String url);

		public void onWebViewSizeChange(WebView webView, JSONObject jsonObject);

		public void onReceivedTitle(WebView view, String title);

		public void onReceivedError(WebView webView, String failingUrl);

		public void onWebViewPageRefresh(WebView webView);
	}

	public EnaviWebview(Context context) {
		super(context);

		init(context);

	}

	public EnaviWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EnaviWebview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	private Context mContext;

	private SingleGearLoadingDialog mProgressBar;

	private ProgressBar mTopProgressBar;
	private WebView mCurWebView;

	public Handler mHandler;

	private WebViewEventListener mOnWebViewEventListener;

	/**
	 * The layout is inflated without a parent and then added filling this view, so the later
	 * findViewById calls on this find views inside it.
	 */
	private void init(Context context) {

		mContext = context;

		mHandler = new Handler();
		View view = LayoutInflater.from(mContext).inflate(R.layout.layout_myweb, null);
		addView(view, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		mProgressBar = new SingleGearLoadingDialog(mContext);
		mProgressBar.setMessageText("正在载入...");
		// The loading dialog can be cancelled, and cancelling only dismisses it; the page load
		// keeps running.
		mProgressBar.setCancelable(true);

		mProgressBar.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});

		mTopProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);

		mCurWebView = (WebView) view.findViewById(R.id.webView);

		mLinearLayout = (LinearLayout)findViewById(R.id.warn);

		mTry=(TextView)findViewById(R.id.tryagain);
		mTry.setText(Html.fromHtml("<u>重新加载</u>"));
		mTry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				isNetError=false;
				refreshByUrl();

			}

		});
	}

	public WebView getWebView() {
		return mCurWebView;
	}

	/**
	 * Does nothing when the WebView has no URL yet. Example: a current URL containing
	 * "x-error-code=503" matches the "x-error-code=5" test, so oldUrl is loaded in place of the
	 * error page. The listener is notified after the load has been requested.
	 */
	public void refreshByUrl()
	{

		String url = mCurWebView.getUrl();
		if (url != null) {

			if(mCurWebView.getUrl().toLowerCase().equals(ERROR_URL_404.toLowerCase())
					||mCurWebView.getUrl().toLowerCase().equals(ERROR_URL_OTHER.toLowerCase())
					||mCurWebView.getUrl().toLowerCase().contains("x-error-code=4")
					||mCurWebView.getUrl().toLowerCase().contains("x-error-code=5")){
				loadUrl(oldUrl);
			}else{
				loadUrl(url);
			}

			if (mOnWebViewEventListener != null) {
				mOnWebViewEventListener.onWebViewPageRefresh(mCurWebView);
			}
		}

	}



	/**
	 * Read only by the back-key listener; SetGoback(true) lets the back key step back through the
	 * WebView history.
	 */
	private boolean isBackWeb = false;
	/**
	 * Reference host for openedInBrowser; while it is null, every http or https link is handed out
	 * of the WebView.
	 */
	public String homeUrl = null;
	/**
	 * Written by onReceivedError with the URL that failed, and read by refreshByUrl.
	 */
	public String oldUrl = null;

	public void SetGoback(boolean isBackWeb) {
		this.isBackWeb = isBackWeb;

	}

	/**
	 * Tracks window visibility so that onDetachedFromWindow destroys the WebView only when it was
	 * last seen visible.
	 */
	private boolean visible = true;

	public void SetShowTopProress(boolean isShow) {
		mShowTopProress = isShow;
	}

	public void SetOnWebViewEventListener(WebViewEventListener onWebViewEventListener) {
		mOnWebViewEventListener = onWebViewEventListener;
	}

	public void clearCache(boolean clearDisk) {
		mCurWebView.clearCache(clearDisk);
	}

	
	public boolean canGoBack() {
		if (mCurWebView != null) {
			return mCurWebView.canGoBack();

		} else {
			return false;
		}
	}
	
	public boolean canGoForward() {
		if (mCurWebView != null) {
			return mCurWebView.canGoForward();

		} else {
			return false;
		}
	}
	public void clearHistory() {
		if (mCurWebView != null) {
			mCurWebView.clearHistory();
		}
	}

	/**
	 * Pending script network work of an EnaviJavaScriptInterface is cancelled before navigating.
	 * Before initializeWebView, jsMethods is null and the instanceof test is false.
	 */
	public void goBack() {
		if (mCurWebView != null) {
			if (mCurWebView.canGoBack()) {
				if (jsMethods instanceof EnaviJavaScriptInterface) {
					((EnaviJavaScriptInterface) jsMethods).cancelNetJS();
				}
				mCurWebView.goBack();
			}

		}
	}

	public void goForward() {
		if (mCurWebView != null) {
			if (mCurWebView.canGoForward()) {
				if (jsMethods instanceof EnaviJavaScriptInterface) {
					((EnaviJavaScriptInterface) jsMethods).cancelNetJS();
				}
				mCurWebView.goForward();
			}

		}
	}

	private boolean mShowProgress = false;

	/**
	 * These overloads store mShowProgress (and mSupportZoom) before delegating, because the
	 * settings code reads mSupportZoom and the callbacks read mShowProgress.
	 */
	public void initializeWebView(BaseActivity activity, Object jsMethods, Handler handler, boolean enableJS, boolean showProgress) {
		initializeWebView(activity, mCurWebView, jsMethods, handler, enableJS, showProgress);
	}

	private void initializeWebView(BaseActivity activity, WebView currentWebView, Object jsMethods, Handler handler, boolean enableJS,
			boolean showProgress) {
		mShowProgress = showProgress;
		initializeWebView(activity, currentWebView, jsMethods, handler, enableJS);
	}

	public void initializeWebView(BaseActivity activity, Object jsMethods, Handler handler, boolean enableJS, boolean showProgress, boolean showCtl) {
		initializeWebView(activity, mCurWebView, jsMethods, handler, enableJS, showProgress, showCtl);
	}

	private void initializeWebView(BaseActivity activity, WebView currentWebView, Object jsMethods, Handler handler, boolean enableJS,
			boolean showProgress, boolean showCtl) {
		mShowProgress = showProgress;
		mSupportZoom = showCtl;
		initializeWebView(activity, currentWebView, jsMethods, handler, enableJS);
	}

	private boolean mShowTopProress = false;

	private boolean mIsPageFinished = false;

	private boolean isEnableJs = false;
	/**
	 * Defaults to false, so overloads without showCtl turn zoom off.
	 */
	private boolean mSupportZoom;


	/**
	 * Settings and clients are applied to currentWebView, but the callbacks show and hide
	 * mCurWebView and mLinearLayout, which is why the public overloads pass mCurWebView. A
	 * non-null handler replaces the one created in init. jsMethods receives whatever listener is
	 * set at this moment, so call SetOnWebViewEventListener before this method.
	 */
	@SuppressLint("NewApi")
	public void initializeWebView(final BaseActivity activity, WebView currentWebView, Object jsMethods, Handler handler, boolean enableJS) {

		if (handler != null) {
			mHandler = handler;
		}

		isEnableJs = enableJS;
		this.jsMethods = jsMethods;

		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB )
		{
			// Software layer rendering is applied only on API 11 and later, where setLayerType
			// exists.
			currentWebView.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE,null); 
		}

		// 设置WebView属性，能够执行Javascript脚本

		android.webkit.WebSettings settings = currentWebView.getSettings();
		settings.setJavaScriptEnabled(enableJS);
		settings.setUseWideViewPort(false);
		settings.setLoadWithOverviewMode(false);
		settings.setTextSize(WebSettings.TextSize.NORMAL);
		settings.setNeedInitialFocus(false);
		settings.setSavePassword(false);		
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		settings.setAppCacheEnabled(true);
		// Application cache limit of 1024*1024*20 = 20,971,520 bytes.
		settings.setAppCacheMaxSize(1024*1024*20);
		settings.setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
		// Web database files go in the app-private "database" directory.
		settings.setDatabasePath(this.getContext().getDir("database", Context.MODE_PRIVATE).getPath());  
		settings.setAllowFileAccess(true);  
		settings.setDatabaseEnabled(true);  
		settings.setDomStorageEnabled(true);
		// showCtl true turns on built-in zoom controls and the wide viewport; otherwise zoom is
		// disabled.
		if(mSupportZoom){

			settings.setBuiltInZoomControls(true);
			settings.setUseWideViewPort(true);
		}else{
			settings.setSupportZoom(false);

			settings.setUseWideViewPort(false);
		}
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		currentWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// One wrapper object is exposed to page script under two names, and jsMethods itself is
		// exposed under a third.
		JavaScriptInterface JSIface = new JavaScriptInterface(jsMethods);
		currentWebView.addJavascriptInterface(JSIface, "jsInterface");
		currentWebView.addJavascriptInterface(JSIface, "enaviJS");
		// 自定义javascript脚本调用回调接口
		currentWebView.addJavascriptInterface(jsMethods, "enavi");
		if (jsMethods instanceof EnaviJavaScriptInterface) {
			((EnaviJavaScriptInterface) jsMethods).setOnWebViewEventListener(mOnWebViewEventListener);
		}

		currentWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onLoadResource(WebView view, String url) {

				// Any resource URL carrying an x-error-code 4 or 5 marker (for example
				// "...?x-error-code=404" matches "x-error-code=4") switches to the warn panel. Any
				// other resource clears the flag and reports the page title, using an empty string
				// when the title is null.
				if(url.toLowerCase().contains("x-error-code=4")
						||url.toLowerCase().contains("x-error-code=5")){
					isNetError=true;
					mCurWebView.setVisibility(View.GONE);
					mLinearLayout.setVisibility(View.VISIBLE);

					if (mOnWebViewEventListener != null) {
						mOnWebViewEventListener.onReceivedError(mCurWebView,url);

					}

				}
				else
				{
					isNetError=false;
					if (mOnWebViewEventListener != null) {
						String title = view.getTitle();
						if (title == null)
							title = "";

						mOnWebViewEventListener.onReceivedTitle(view, title);
					}
				

				}


				super.onLoadResource(view, url);


			}


			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				Log.i("start",url);
				// Phone, mail and SMS links go to the system as ACTION_VIEW intents and are never
				// loaded in the WebView.
				if (url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("smsto:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					activity.startActivity(intent);
					return true;
				}

				if (url.toLowerCase().contains("wtai://wp/mc;")) {
					url = url.toLowerCase();
					String strReg = "wtai://wp/mc;";
					String telStr = url.substring(url.indexOf(strReg) + strReg.length(), url.length());
					Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(new StringBuffer().append("tel:").append(telStr).toString()));
					activity.startActivityForResult(intent, 0);
					return true;
				} else {

					// If the activity was started with a "url" extra equal to the ServerUrls
					// password URL, reaching this login page finishes the activity instead of
					// loading it.
					if (url.contains("https://e.189.cn/wap/login.do")) {
						Intent intent = activity.getIntent();
						if (intent != null) {
							String mUrl = intent.getStringExtra("url");
							if (!TextUtils.isEmpty(mUrl)) {
								if (mUrl.equals(ServerUrls.getInstance().getPassword())) {
									activity.finish();
									return true;
								}
							}
						}
					}


					// 别的站点的链接交给浏览器，不在可调用本程序接口的webView里打开
					if (openedInBrowser(activity, url, homeUrl)) {
						return true;
					}

					// 返回false表明同一站点的链接还是在当前的webView里跳转，不跳到浏览器那边
					if (mShowProgress) {
						mProgressBar.show();
					}

					// 设置顶部progress
					if (mShowTopProress) {
						mTopProgressBar.setVisibility(View.VISIBLE);
					}

					if (mOnWebViewEventListener != null) {
						mOnWebViewEventListener.onWebViewPageStart(mCurWebView);
					}
					return false;
				}

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			
				// The page or the warn panel is chosen here from whatever isNetError the resource
				// and error callbacks left behind.
				if(isNetError){
					mCurWebView.setVisibility(View.GONE);
					mLinearLayout.setVisibility(View.VISIBLE);
				}else{
					mCurWebView.setVisibility(View.VISIBLE);
					mLinearLayout.setVisibility(View.GONE);

				}
				if (mOnWebViewEventListener != null) {

					// mIsPageFinished is set only when a listener is registered.
					mIsPageFinished = true;
					mOnWebViewEventListener.onWebViewPageFinished(view, url);
				}

				// Focus returns to the WebView, because its OnKeyListener receives the back key
				// only while it holds focus.
				view.requestFocus();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {	

				// The cache, including disk, is cleared before the finishing check, so this
				// happens even for a closing activity.
				view.clearCache(true);
				if (activity == null || activity.isFinishing()) {
					return;
				}
				// For a failed wtai dial link, the view steps back off the failed page and then
				// starts the dialer with the number that follows the marker.
				if (failingUrl.toLowerCase().startsWith("wtai://wp/mc;")) {
					view.goBack();
					String strReg = "wtai://wp/mc;";
					String lowerUrl = failingUrl.toLowerCase();
					String telStr = lowerUrl.substring(lowerUrl.indexOf(strReg) + strReg.length(), lowerUrl.length());

					Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(new StringBuffer().append("tel:").append(telStr).toString()));
					activity.startActivityForResult(intent, 0);
				} else {
					isNetError=true;
					oldUrl = failingUrl;
					mCurWebView.setVisibility(View.GONE);
					mLinearLayout.setVisibility(View.VISIBLE);
				}

				// The listener hears of the error in both branches, including dial links.
				if (mOnWebViewEventListener != null) {
					mOnWebViewEventListener.onReceivedError(mCurWebView,failingUrl);

				}
			}

		});
		currentWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {

			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				if (mShowTopProress) {
					mTopProgressBar.setVisibility(View.VISIBLE);
					mTopProgressBar.setProgress(newProgress);
				}

				// At 100, the dialog and the top bar are both hidden, whether or not the top bar
				// was enabled.
				if (newProgress >= 100) {
					mProgressBar.dismiss();
					mTopProgressBar.setVisibility(View.GONE);
				}

			}

			@Override
			public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
				super.onReachedMaxAppCacheSize(spaceNeeded, totalUsedQuota, quotaUpdater);
			}

		});

		// Downloads are not handled in the WebView; the download URL is handed to an ACTION_VIEW
		// intent on mContext.
		currentWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String downloadUrl, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Uri uri = Uri.parse(downloadUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(intent);
			}
		});

		currentWebView.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				/***************************************************************
				 * 当设备back键按下时，如果能回退，则webview网页进行回退
				 ***************************************************************/

				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// Back is consumed only when there is history to go back to and
					// SetGoback(true) was called; otherwise the key passes on to the activity.
					if (((keyCode == KeyEvent.KEYCODE_BACK))) {
						if (mCurWebView.canGoBack() && isBackWeb) {
							mCurWebView.goBack();
							return true;
						}

					}
				}
				return false;
			}
		});

	}

	private Object jsMethods;

	public void setHomeUrl(String homeUrl) {
		this.homeUrl = homeUrl;
	}

	public String getHomeUrl() {
		return this.homeUrl;
	}

	/**
	 * Hands a web link that leaves the host of home, the page that a view with script interfaces was
	 * opened with, to the browser. Returns whether it did.
	 */
	public static boolean openedInBrowser(Context context, String url, String home) {
		String host = Uri.parse(url).getHost();
		boolean leaves = url.matches("(?i)https?:.*") && (host == null || home == null || !host.equalsIgnoreCase(Uri.parse(home).getHost()));
		if (leaves)
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return leaves;
	}

	/**
	 * Progress is shown even for an empty URL, though no load starts then. On a CMWAP channel,
	 * loads carry the extra headers built by HttpHelper.
	 */
	public void loadUrl(String URL) {

		setWebViewProxy();
		if (mShowProgress) {
			mProgressBar.show();
		}
		// 设置顶部progress
		if (mShowTopProress) {
			mTopProgressBar.setVisibility(View.VISIBLE);
		}
		
		if (!TextUtils.isEmpty(URL)) {
			if (ChannelUtil.isCmwap()) {				
				mCurWebView.loadUrl(URL, HttpHelper.buildHeaders());
			} else {				
				mCurWebView.loadUrl(URL);
			}

		}
	}

	/**
	 * Runs only when the active network is not Wi-Fi. It registers empty credentials with an empty
	 * realm for the proxy host and port.
	 */
	private void setWebViewProxy() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.getType() != ConnectivityManager.TYPE_WIFI) {
			String proxyHost = android.net.Proxy.getDefaultHost();
			int port = android.net.Proxy.getDefaultPort();		
			if (proxyHost != null && proxyHost.equals(CMWAP)) {
				mCurWebView.setHttpAuthUsernamePassword(CMWAP+":"+port, "", "", "");
			}
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Only GONE and VISIBLE change the flag; INVISIBLE keeps the previous value.
		if (visibility == View.GONE) {
			visible = false;
		} else if (visibility == View.VISIBLE) {
			visible = true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (visible) {
			// Exceptions from destroy are swallowed so that super.onDetachedFromWindow still runs.
			try {
				destroy();
			} catch (Exception e) {

			}
		}
		super.onDetachedFromWindow();
	}

	/**
	 * After mCurWebView.destroy the WebView can no longer be used, so loads and navigation must
	 * not follow.
	 */
	public void destroy() {
		if (mCurWebView != null) {
			if (jsMethods instanceof EnaviJavaScriptInterface) {
				((EnaviJavaScriptInterface) jsMethods).cancelNetJS();
			}
			mCurWebView.destroy();
		}
	}

	/**
	 * Sends a HEAD request and checks the first digit of the status code. For example, 404 or 503
	 * gives false and 302 gives true. Any exception, including network failure, also gives false.
	 */
	private boolean validStatusCode(String url) {
		try {
			HttpHead head = new HttpHead(url);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(head);

			String StatusCode = String.valueOf(response.getStatusLine().getStatusCode());

			if (!StatusCode.startsWith("4") && !StatusCode.startsWith("5")) {
				return true;
			} else {
				return false;
			}

		} catch (Exception e) {

			return false;
		}
	}
}
