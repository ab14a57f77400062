package com.evleria.enavi.Act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.base.map.MapActivity;
import com.evleria.base.map.MapNaviState;
import com.evleria.maplet.offlinedownload.ProvinceListActivity;
import com.evleria.specialtopic.JavaScriptMethods;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.JavaScriptInterface;
import com.evleria.widget.EnaviWebview;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import unnamed.DeviceInfo;

public class WebBrowserForTravel extends BaseActivity implements
				OnClickListener
{
	/**
	 * Created with the application context and added to ll_webView in onCreate; onDestroy destroys
	 * it one second after the activity is torn down.
	 */
	private WebView mWebView = null;

	private ProgressBar progressBar = null;
	private Intent intent = null;
	private String strUrl = null;
	private String topTitle = null;
	/**
	 * Starts equal to strUrl, then follows each finished page; saveData stores it as "url", so
	 * after a restore strUrl (and therefore Home) points at the last finished page.
	 */
	private String preStrUrl = null;

	private LinearLayout layoutGoback = null;
	private ImageButton imgBtnGoback = null;

	private LinearLayout layoutGoforward = null;
	private ImageButton imgBtnGoforward = null;

	private LinearLayout layoutRefresh = null;
	private ImageButton imgBtnRefresh = null;

	private LinearLayout layoutHome = null;
	private ImageButton imgBtnHome = null;

	private LinearLayout layoutBottom = null;

	private ImageButton imgBtnBack = null;

	/**
	 * WEBVIEW_ERROR is the message code m_Handler answers by loading the not-found asset page; the
	 * other two are the values of m_Type that onCreate acts on.
	 */
	public static final int WEBVIEW_ERROR = 0;
	public static final int WEBVIEW_TYPE_SPECIAL = 1;
	public static final int WEBVIEW_TYPE_ACTIVITY = 2;
	/**
	 * Defaults to 0 when no "type" value is given, which matches neither branch in onCreate.
	 */
	private int m_Type = 0;

	/**
	 * Set by Home just before reloading strUrl, and consumed by the next onPageFinished.
	 */
	private boolean isHomeBtn = false;

	/**
	 * Bound to the looper of the thread that constructs the activity; shouldOverrideUrlLoading
	 * sends WEBVIEW_ERROR through it, and Call and goToHomepage post their work through it.
	 */
	private Handler m_Handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (!Thread.currentThread().isInterrupted())
			{
				switch (msg.what)
				{
					case WEBVIEW_ERROR:
						mWebView.loadUrl("file:///android_asset/not_found_error.html");
						break;
					default:
						break;
				}
			}

			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.web_load);
		layoutGoback = (LinearLayout) findViewById(R.id.layoutGoback);
		layoutGoback.setOnClickListener(this);
		imgBtnGoback = (ImageButton) findViewById(R.id.imgBtnGoback);
		imgBtnGoback.setOnClickListener(this);

		layoutGoforward = (LinearLayout) findViewById(R.id.layoutGoforward);
		layoutGoforward.setOnClickListener(this);
		imgBtnGoforward = (ImageButton) findViewById(R.id.imgBtnForward);
		imgBtnGoforward.setOnClickListener(this);

		layoutRefresh = (LinearLayout) findViewById(R.id.layoutRefresh);
		layoutRefresh.setOnClickListener(this);
		imgBtnRefresh = (ImageButton) findViewById(R.id.imgBtnRefresh);
		imgBtnRefresh.setOnClickListener(this);

		layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
		layoutHome.setOnClickListener(this);
		imgBtnHome = (ImageButton) findViewById(R.id.imgBtnHome);
		imgBtnHome.setOnClickListener(this);

		LinearLayout ll_webView = (LinearLayout) findViewById(R.id.ll_webView);
		mWebView = new WebView(getApplicationContext());
		ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
		mWebView.setLayoutParams(layoutParam);
		ll_webView.addView(mWebView);

		intent = this.getIntent();
		// The "back" path reads the bundle written by saveData; otherwise the values come straight
		// from the intent extras, and missing strings stay null.
		if (intent.getBooleanExtra("back", false)
						&& null != mEntity)
		{
			Bundle extras = mEntity.getBundle();
			strUrl = extras.getString("url");
			topTitle = extras.getString("topTitle");
			m_Type = extras.getInt("type", 0);
		}
		else
		{
			strUrl = intent.getStringExtra("url");
			topTitle = intent.getStringExtra("topTitle");
			m_Type = intent.getIntExtra("type", 0);
		}
		preStrUrl = strUrl;

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(topTitle);

		// For the special type, if bit 0x10000 is set in MapNaviState it is cleared (65536 is the
		// same bit) and the map activity is asked to refresh its flags.
		if (m_Type == WEBVIEW_TYPE_SPECIAL)
		{
			if ((MapNaviState.getState() & 0x10000L) > 0L)
			{
				MapNaviState.clearState(65536L);
				NaviManager.getInstance().getMapActivity().refreshFlags();
			}
		}else if (m_Type == this.WEBVIEW_TYPE_ACTIVITY){
			Intent intent = new Intent(this,ProvinceListActivity.class);
			startActivity(intent);
		}

		ImageButton imgRight = (ImageButton) findViewById(R.id.title_right);
		imgRight.setVisibility(View.INVISIBLE);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);

		imgBtnBack = (ImageButton) findViewById(R.id.title_left);
		imgBtnBack.setImageResource(R.drawable.ui_title_btn_back);
		imgBtnBack.setOnClickListener(this);

		layoutBottom = (LinearLayout) findViewById(R.id.bottom);

		// initWebView must run first because refreshWebBtnUI reads the WebView's back and forward
		// history.
		initWebView();
		refreshWebBtnUI();
	}

	@Override
	public void onDestroy()
	{
		// release the WebView late to avoid leaking it
		mWebView.clearCache(true);
		mWebView.removeAllViews();
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (mWebView != null)
				{
					mWebView.stopLoading();
					mWebView.destroy();
				}
			}
		}, 1000);
		super.onDestroy();
	}

	private void initWebView()
	{
		WebSettings webSettings = mWebView.getSettings();

		mWebView.clearView();
		// On the "back" path the page and history come from mWebView.restoreState with the bundle
		// saveData filled, so no URL is loaded here.
		if (intent.getBooleanExtra("back", false)
						&& null != mEntity)
		{
			Bundle extras = mEntity.getBundle();
			mWebView.restoreState(extras);
		}
		else
		{
			// The loadUrl overload that takes a header map needs SDK 8, so older devices load
			// strUrl without the HttpHelper headers.
			if (DeviceInfo.sdkVersion >= 8)
			{
				mWebView.loadUrl(strUrl, HttpHelper.buildHeaders());
			}
			else
			{
				mWebView.loadUrl(strUrl);
			}
		}

		webSettings.setJavaScriptEnabled(true);
		webSettings.setNeedInitialFocus(true);
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);

		webSettings.setUseWideViewPort(false);

		// LOAD_NO_CACHE makes every load go to the network rather than the WebView cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		webSettings.setSupportZoom(true);

		// Page scripts get two bridges: "jsInterface" wraps JavaScriptMethods bound to this
		// activity, and "cmd" below exposes the activity itself.
		mWebView.addJavascriptInterface(
						new JavaScriptInterface(new JavaScriptMethods(this)),
						"jsInterface");

		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(true);

		mWebView.addJavascriptInterface(this, "cmd");

		if (m_Type == WEBVIEW_TYPE_SPECIAL)
		{
		}

		// BACK steps back through WebView history only when there is history; otherwise false is
		// returned and the activity handles the key.
		mWebView.setOnKeyListener(new View.OnKeyListener()
		{

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				boolean bResult = false;
				if (mWebView.canGoBack())
				{
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						mWebView.goBack();
						bResult = true;
					}
				}
				return bResult;
			}
		});

		mWebView.setWebViewClient(new WebViewClient()
		{

			@Override
			public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl)
			{
				// Nothing is loaded once the activity is finishing.
				if (isFinishing()) return;

				if (failingUrl.toLowerCase().startsWith("wtai://wp/mc;"))
				{
					view.goBack();
					String number = failingUrl.substring(failingUrl
									.indexOf("wtai://wp/mc;") + 13,
									failingUrl.length());
					Call(number);
				}
				else
				{
					// Error code 404 or ERROR_CONNECT shows the not-found page; any other code
					// shows the connect-error page.
					if (errorCode == 404 || errorCode == WebViewClient.ERROR_CONNECT)
					{
						mWebView.loadUrl("file:///android_asset/not_found_error.html");
					}
					else
					{
						mWebView.loadUrl("file:///android_asset/connect_error.html");
					}

				}
			}

			@Override
			public void onLoadResource(WebView view, String url)
			{
				// Each resource URL is checked; the number is cut from the lower-cased URL, and
				// "x-error-code=404" is tested before the plain "x-error-code" so a 404 gets the
				// not-found page.
				if (!isFinishing())
				{
					if (url.toLowerCase().contains("wtai://wp/mc;"))
					{
						view.goBack();
						String number = url.toLowerCase().substring(
										url.toLowerCase().indexOf("wtai://wp/mc;")
														+ 13,
										url.toLowerCase().length());
						Call(number);
					}
					else if (url.toLowerCase().contains("x-error-code=404"))
						mWebView.loadUrl("file:///android_asset/not_found_error.html");
					else if (url.toLowerCase().contains("x-error-code"))
						mWebView.loadUrl("file:///android_asset/connect_error.html");
				}

				super.onLoadResource(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Returning true stops the WebView from loading url itself; false lets it proceed.
				boolean ret = false;
				if (url.toLowerCase().contains("wtai://wp/mc;"))
				{
					String number = url.toLowerCase().substring(
									url.toLowerCase().indexOf("wtai://wp/mc;")
													+ 13,
									url.toLowerCase().length());
					Call(number);

					ret = true;
				}
				else if (EnaviWebview.openedInBrowser(WebBrowserForTravel.this, url, strUrl))
				{
					// links to other sites are handed to an external browser
					ret = true;
				}
				else
				{
					// Any other URL is first fetched with a blocking GET, with 20-second connect
					// and socket timeouts, so its status and content type can be inspected before
					// the WebView loads it.
					HttpGet httpGet = new HttpGet(url);
					DefaultHttpClient httpClient = new DefaultHttpClient();
					httpClient.getParams().setParameter(
									"http.connection.timeout", 20 * 1000);
					httpClient.getParams().setParameter("http.socket.timeout",
									20 * 1000);
					HttpResponse httpResponse;
					try
					{
						httpResponse = httpClient.execute(httpGet);
						if (httpResponse.getStatusLine().getStatusCode() == 200)
						{
							HttpEntity entity = httpResponse.getEntity();
							if (entity != null)
							{
								// WML pages are handed to an external browser
								Header contentType = entity.getContentType();
								if ((contentType == null) ? false
												: contentType.toString()
																.contains(
																				"wml"))
								{
									Uri uri = Uri.parse(url);
									Intent it = new Intent(Intent.ACTION_VIEW,
													uri);
									startActivity(it);
									ret = true;
									return ret;
								}
							}
						}
						else
						{
							// A status such as 404 or 503 starts with "4" or "5" and posts
							// WEBVIEW_ERROR; ret stays false, so the WebView begins loading url
							// and the queued message then loads the not-found page.
							String a = String.valueOf(httpResponse
											.getStatusLine().getStatusCode());
							if (a.startsWith("4") || a.startsWith("5"))
							{
								m_Handler.sendEmptyMessage(WEBVIEW_ERROR);
							}
						}
					}
					catch (Exception e1)
					{
						// Any failure of the request leaves ret false, so the WebView loads the
						// URL normally.
						ret = false;
					}
				}
				return ret;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				// After Home, the first finished page clears history, so that page becomes the
				// root and Back is disabled.
				if (isHomeBtn)
				{
					mWebView.clearHistory();
					isHomeBtn = false;
				}
				preStrUrl = url;
				refreshWebBtnUI();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view,
							HttpAuthHandler handler, String host, String realm)
			{
				// 重写HttpAuth 请求
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}

		});
		mWebView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				// 当加载的网页进度改变时
				if (newProgress < 100)
				{
					// Below 100 the bar shows the percentage; at 100 it is hidden but keeps its
					// layout space.
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
				else
				{
					progressBar.setVisibility(View.INVISIBLE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		mWebView.setDownloadListener(new DownloadListener()
		{

			@Override
			public void onDownloadStart(String url, String userAgent,
							String contentDisposition, String mimetype,
							long contentLength)
			{
				// Downloads are not handled in the WebView; the URL is handed to any app that can
				// view it.
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}

		});
	}

	public WebView getWebView()
	{
		return mWebView;
	}

	/**
	 * Posted through m_Handler so the activity switch runs on the handler's thread even when a
	 * script bridge calls it; it opens MapActivity with "intent" set to 258 and closes this
	 * screen.
	 */
	public void goToHomepage()
	{
		m_Handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Intent intent = new Intent(WebBrowserForTravel.this,
								MapActivity.class);
				intent.putExtra("intent", 258);
				startActivity(intent);
				finish();
			}
		});

	}

	/**
	 * Builds "tel:" plus the number (for example "tel:12345") and opens the DIAL action, which
	 * fills in the number without placing the call; request code 0 is used for the result.
	 */
	public void Call(final String phoneNum)
	{
		m_Handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Intent intent = new Intent("android.intent.action.DIAL",
								Uri.parse(new StringBuffer().append("tel:")
												.append(phoneNum).toString()));
				startActivityForResult(intent, 0);
			}
		});

	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
			case R.id.title_left:
				finish();
				break;
			// The layouts and their image buttons share each action, so a tap on either area
			// works.
			case R.id.layoutGoback:
			case R.id.imgBtnGoback:
				if (mWebView.canGoBack())
				{
					mWebView.goBack();
				}
				break;
			case R.id.layoutGoforward:
			case R.id.imgBtnForward:
				if (mWebView.canGoForward())
				{
					mWebView.goForward();
				}
				break;
			case R.id.layoutRefresh:
			case R.id.imgBtnRefresh:
				// A null URL means nothing has loaded yet, so refresh does nothing; an error-page
				// URL or one containing "x-error-code=404" reloads preStrUrl, and any other URL is
				// recorded in preStrUrl and reloaded.
				if (mWebView.getUrl() != null)
				{
					if (mWebView.getUrl().toLowerCase()
									.equals("file:///android_asset/not_found_error.html".toLowerCase())
									|| mWebView.getUrl().toLowerCase()
													.equals("file:///android_asset/connect_error.html".toLowerCase())
									|| mWebView.getUrl().toLowerCase()
													.contains("x-error-code=404"))
					{
						mWebView.loadUrl(preStrUrl);
					}
					else
					{
						preStrUrl = mWebView.getUrl();
						mWebView.loadUrl(preStrUrl);
					}
				}
				break;
			case R.id.layoutHome:
			case R.id.imgBtnHome:
				// Set before loading so the onPageFinished for this load clears history.
				isHomeBtn = true;

				if (DeviceInfo.sdkVersion >= 8)
				{
					mWebView.loadUrl(strUrl, HttpHelper.buildHeaders());
				}
				else
				{
					mWebView.loadUrl(strUrl);
				}
				break;
			default:
				break;
		}
	}

	private void refreshWebBtnUI()
	{
		// The bottom bar is hidden only when topTitle equals this one literal; otherwise back and
		// forward show as selected exactly when history allows them, and refresh and home always
		// show as selected.
		if (null != topTitle && topTitle.equals("退订原因"))
		{
			layoutBottom.setVisibility(View.GONE);
		}
		else
		{
			layoutBottom.setVisibility(View.VISIBLE);

			if (mWebView.canGoBack())
			{
				imgBtnGoback.setSelected(true);
			}
			else
			{
				imgBtnGoback.setSelected(false);
			}
			if (mWebView.canGoForward())
			{
				imgBtnGoforward.setSelected(true);
			}
			else
			{
				imgBtnGoforward.setSelected(false);
			}

			imgBtnRefresh.setSelected(true);
			imgBtnHome.setSelected(true);
		}
	}

	@Override
	protected void saveData()
	{
		// BaseActivity hook; the bundle is cleared and refilled with the same keys onCreate and
		// initWebView read on the "back" path, and nothing is saved if mEntity or its bundle is
		// null.
		if (null != mEntity)
		{
			Bundle bd = mEntity.getBundle();
			if (bd != null)
			{
				bd.clear();
				bd.putString("url", preStrUrl);
				bd.putString("topTitle", topTitle);
				bd.putInt("type", m_Type);
				mWebView.saveState(bd);
			}
		}
	}
}
