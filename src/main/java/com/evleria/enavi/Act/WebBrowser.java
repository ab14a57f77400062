/*
 * Hosts a full-window WebView that loads the static strUrl and shows the results of feedback and
 * unsubscribe forms, using entry to choose the title and dialog text. Page scripts reach this
 * activity through the "cmd" JavaScript interface. Its public methods post Runnables to m_Handler,
 * so the dialog, toast and navigation work runs on the main thread. evaluateComitInfo may start
 * SyncFeedBackTask, which uploads route data and then shows the shared success or fail dialog.
 * strUrl must be set before the activity is created, because onCreate loads it at once.
 */
package com.evleria.enavi.Act;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.NaviManager;
import com.evleria.base.AppModel;
import com.evleria.base.BaseActivity;
import com.evleria.base.map.MapActivity;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.EnaviWebview;
import com.evleria.widget.LoadingDialog;
import com.evleria.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import unnamed.DeviceInfo;

public class WebBrowser extends BaseActivity {
	/**WebView*/
	private WebView m_WebView = null;
	/**
	 * Static, so it must be assigned before the activity starts; initWebView loads it, and every
	 * link check compares against it.
	 */
	public static String strUrl = null;
	public static String topTitle = null;
	/**返回按钮*/
	private ImageButton imgBtnBack = null;
	/** 下载进度条 **/
	private ProgressBar progressBar = null;
	/** 底部背景View **/
	private LinearLayout layoutBottom = null;
	/**加载框*/
	private LoadingDialog progressDialog;
	/** 意见反馈失败 **/
	private static final int DIALOG_FEEDBACK_FAIL = 0;
	/** 意见反馈成功 **/
	private static final int DIALOG_FEEDBACK_SUCCESS = 1;
	/**跳转的入口*/
	private String entry = null;

	/**
	 * Created on the main thread when the activity is constructed, so Runnables posted from the
	 * JavaScript-interface methods (which run on a WebView worker thread) run on the UI thread.
	 */
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.web_load);
		TextView title = (TextView) findViewById(R.id.title);
		ImageButton imgBtnRight = (ImageButton) findViewById(R.id.title_right);// 标题栏右边的按钮，此处隐藏
		imgBtnRight.setVisibility(View.INVISIBLE);

		// 返回按钮
		imgBtnBack = (ImageButton) findViewById(R.id.title_left);
		imgBtnBack.setImageResource(R.drawable.ui_title_btn_back);
		imgBtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Finishing is delayed 500 ms rather than done at once.
				m_Handler.postDelayed(new Runnable() {
					public void run() {
						finish();
					}
				}, 500);

			}
		});

		layoutBottom = (LinearLayout) findViewById(R.id.bottom);
		layoutBottom.setVisibility(View.GONE);
		// 设置进度条为显示
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);

		LinearLayout webViewWindow = (LinearLayout) findViewById(R.id.ll_webView);
		// 加载Webview
		m_WebView = new WebView(this);
		// 设置Webview为全屏
		ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		m_WebView.setLayoutParams(viewParams);
		// 将Webview添加到窗口中
		webViewWindow.addView(m_WebView);
		// Loading of strUrl begins here, before entry is read below, so the title is set while the
		// page is already loading.
		initWebView();

		Bundle bundle = null;
		// 是否从保持实体中恢复
		if (getIntent().getBooleanExtra("back", false)) {
			bundle = mEntity.getBundle();
		} else {
			bundle = getIntent().getExtras();
		}
		if (bundle != null) {
			entry = bundle.getString("entry");
		}
		// Only these three entry values change the title; any other value or an empty entry keeps
		// the layout's default text.
		if (!TextUtils.isEmpty(entry)) {
			if (entry.equals("BuyActivity")) {
				title.setText("退订原因");
			} else if (entry.equals("NaviEngineDialog")) {
				title.setText("导航反馈");
			} else if (entry.equals("EnaviHelp")) {
				title.setText("天翼导航");
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, "退出浏览器");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * initWebView 初始化
	 */
	private void initWebView() {
		WebSettings settings = m_WebView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Exposes this activity's public methods to page JavaScript under the name "cmd"; those
		// calls arrive off the UI thread, hence the handler posts in every such method.
		m_WebView.addJavascriptInterface(this, "cmd");
		settings.setNeedInitialFocus(false);
		settings.setTextSize(WebSettings.TextSize.NORMAL);
		settings.setUseWideViewPort(false);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setUserAgentString(HttpHelper.userAgent);
		m_WebView.setHorizontalScrollBarEnabled(false);
		m_WebView.setVerticalScrollBarEnabled(true);
		m_WebView.clearView();
		m_WebView.clearHistory();
		m_WebView.setWebViewClient(new WebViewClient() {
			// 别的站点的链接和WML页面交给系统处理
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// openedInBrowser gets the first say, and returning true cancels the WebView's own
				// load of the URL.
				if (EnaviWebview.openedInBrowser(WebBrowser.this, url, strUrl)) {
					return true;
				}
				// Fetches the URL synchronously inside this callback just to read its
				// Content-Type; a type containing "wml" is handed to the system with ACTION_VIEW,
				// while a non-200 status, a missing entity or type, or any exception falls through
				// to false so the WebView loads the page itself.
				HttpGet get = new HttpGet(url);
				DefaultHttpClient client = new DefaultHttpClient();
				try {
					HttpResponse response = client.execute(get);
					if (response.getStatusLine().getStatusCode() == 200) {
						HttpEntity mHttpEntity = response.getEntity();
						if (mHttpEntity != null) {

							if (mHttpEntity.getContentType() != null) {
								String strRes = mHttpEntity.getContentType()
										.toString();
								if (strRes.contains("wml")) {
									Uri uri = Uri.parse(url);
									Intent intent = new Intent(
											Intent.ACTION_VIEW, uri);
									startActivity(intent);
									return true;//返回false执行loadurl方法打开页面，返回true拦截这个请求，执行自己的处理。
								}
							}
						}
					}
				} catch (Exception e) {
				}

				return false;
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				if (!WebBrowser.this.isFinishing()) {

					if (failingUrl.toLowerCase().startsWith("wtai://wp/mc;")) {
						view.goBack();
						Call(failingUrl.substring(
								failingUrl.indexOf("wtai://wp/mc;") + 13,
								failingUrl.length()));
					} else {
						// Id 89 matches neither case in onCreateDialog, so it reaches the default
						// branch and super.onCreateDialog.
						showDialog(89);
					}
				}
			}
		});

		m_WebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Any value below 100 keeps the bar visible and updated; 100 hides it until the
				// next load reports progress.
				if (newProgress < 100) {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				} else {
					progressBar.setVisibility(View.GONE);
				}
			}

		});

		m_WebView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// BACK is consumed only while the WebView has history; otherwise false lets the
				// activity handle the key normally.
				boolean jumpAct = false;

				// 检查是否按了BACK键且WebView可以后退
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_BACK)
						&& m_WebView.canGoBack()) {
					m_WebView.goBack();
					jumpAct = true;
				}
				return jumpAct;
			}
		});
		// The start URL is recorded for flow counting before the request is made.
		if (AppModel.IsNeedFlowCount()) {
			NaviManager.getInstance().getFlowCount().addRecord(strUrl, true, true);
		}
		// loadUrl(String, Map) with extra headers exists only from API level 8, so older devices
		// load without the HttpHelper headers.
		if (DeviceInfo.sdkVersion >= 8) {
			m_WebView.loadUrl(strUrl, HttpHelper.buildHeaders());
		} else {
			m_WebView.loadUrl(strUrl);
		}
	}
	
	/**
	 * goToHomepage, isClose and isChecked all do the same: open MapActivity with extra "intent" =
	 * 258 and finish this activity.
	 */
	public void goToHomepage() {
		m_Handler.post(new Runnable() {
			public void run() {
				Intent intent = new Intent(WebBrowser.this, MapActivity.class);
				intent.putExtra("intent", 258);
				startActivity(intent);
				WebBrowser.this.finish();
			}

		});
	}

	/**
	 * ACTION_DIAL opens the dialer with "tel:" plus the number filled in; it does not place the
	 * call.
	 */
	public void Call(final String phoneNum) {
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse(new StringBuffer().append("tel:")
						.append(phoneNum).toString()));
				startActivityForResult(call, 0);
			}
		});		
	}

	/** 退订页面关闭 **/
	public void isClose() {
		m_Handler.post(new Runnable() {
			public void run() {
				Intent intent = new Intent(WebBrowser.this, MapActivity.class);
				intent.putExtra("intent", 258);
				startActivity(intent);
				WebBrowser.this.finish();
			}

		});
	}

	/** 退订原因选择完成*/
	public void isChecked() {
		m_Handler.post(new Runnable() {
			public void run() {
				Intent intent = new Intent(WebBrowser.this, MapActivity.class);
				intent.putExtra("intent", 258);
				startActivity(intent);
				WebBrowser.this.finish();
			}

		});
	}

	/** 显示错误信息 **/
	public void errorInfo(final String msg) {
		m_Handler.post(new Runnable() {
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				CustomToast.makeToast(WebBrowser.this, msg, 1000)
						.show();
				if (m_WebView.canGoBack()) {
					m_WebView.goBack();
				}
			}

		});
	}

	@Override
	public void onDestroy() {
		// The cache is cleared now, but stopLoading and destroy are deferred 1 s on a fresh
		// Handler, after super.onDestroy has returned.
		m_WebView.clearCache(true);
		m_WebView.removeAllViews();
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				if(m_WebView != null){
					m_WebView.stopLoading();
					m_WebView.destroy();
				}
			}
		}, 1000);
		super.onDestroy();
	}
	/** 评价提交接口 **/
	public void evaluateComitInfo(String retStatus,String validStatus) {
		if (validStatus.equals("true")) {
			if (retStatus.equals("true")) {
				m_Handler.post(new Runnable() {
					@Override
					public void run() {
						new SyncFeedBackTask()
								.execute(ServerUrls.getInstance().getFeedbackNavilogServer());
					}
				});

			} else {
				m_Handler.post(new Runnable() {
					public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				WebBrowser.this.showDialog(DIALOG_FEEDBACK_SUCCESS);
					}
				});
			}
		} else {
			m_Handler.post(new Runnable() {
				public void run() {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			WebBrowser.this.showDialog(DIALOG_FEEDBACK_FAIL);
				}
			});
		}
	}
	/**退订信息提交结果*/
	public void unsubscribeComitInfo(final String retStatus) {
		m_Handler.post(new Runnable() {
			public void run() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (retStatus.equals("true"))
			WebBrowser.this.showDialog(DIALOG_FEEDBACK_SUCCESS);
		else
			WebBrowser.this.showDialog(DIALOG_FEEDBACK_FAIL);
			}
		});
	}
	/** 创建加载框 **/
	public void waitInfo() {
		m_Handler.post(new Runnable() {
			public void run() {
				if (progressDialog == null || !progressDialog.isShowing()) {
					progressDialog = new LoadingDialog(WebBrowser.this);
					progressDialog.setTitle("请稍候");
					progressDialog.setMessageText("正在提交信息……");
					progressDialog
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									WebBrowser.this.finish();
								}
							});
				}
			}
		});
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_FEEDBACK_FAIL: {
			String errorMsg = null;
			if(entry.equals("BuyActivity")){
				errorMsg = "上传信息失败，您现在要退订此业务吗？";
			} else if(entry.equals("NaviEngineDialog")){
				errorMsg = "上传信息失败,请您稍后再试.";
			}
			final CustomAlertDialog errorDialog = new CustomAlertDialog(this);
			errorDialog.setTitle("提示");
			errorDialog.setMessage(errorMsg);
			errorDialog.setCancelable(false);
			errorDialog.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (entry.equals("BuyActivity")) {
								setResult(276);
								finish();
							} else if (entry.equals("NaviEngineDialog")) {
								// 4 is KeyEvent.KEYCODE_BACK, passed with a null event to run the
								// activity's back-key handling.
								onKeyDown(4, null);
							} else {
								finish();
							}
						}
					}).setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Swallows SEARCH so it cannot dismiss the dialog; setCancelable(false)
					// already blocks BACK.
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					return false;
				}
			});
			dialog = errorDialog;
			break;
		}

		case DIALOG_FEEDBACK_SUCCESS: {
			String successMsg = null;
			final CustomAlertDialog successDialog = new CustomAlertDialog(this);
			// For an unsubscribe the confirm button is drawn red, and a cancel button is added
			// below.
			if (entry.equals("BuyActivity")) {
				successMsg = "提交成功，您确定要退订此业务吗？";
				successDialog.setPositiveBackground(R.drawable.btn_red_selector);
			} else if (entry.equals("NaviEngineDialog")) {
				successMsg = "提交成功，感谢您的支持!";
			}
			successDialog.setTitle("提示");
			successDialog.setCanceledOnTouchOutside(false);
			successDialog.setMessage(successMsg);
			successDialog.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (entry.equals("BuyActivity")) {
								setResult(276);
								finish();
							} else if (entry.equals("NaviEngineDialog")) {
								onKeyDown(4, null);
							} else {
								finish();
							}
						}
					});
			if(!TextUtils.isEmpty(entry)){
				if(entry.equals("BuyActivity")){
					successDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							onKeyDown(4, null);
						}
					});
				}
			}
			// Cancelling behaves like pressing the positive button: result 276 and finish for
			// BuyActivity, back handling for NaviEngineDialog, plain finish otherwise.
			successDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							if (entry.equals("BuyActivity")) {
								setResult(276);
								finish();
							} else if (entry.equals("NaviEngineDialog")) {
								onKeyDown(4, null);
							} else {
								finish();
							}
						}
					});
			dialog = successDialog;
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * Keeps its own progressDialog, which hides the activity's field of the same name; cancelling
	 * that dialog cancels the task, and a cancelled task skips onPostExecute's dialogs.
	 */
	private class SyncFeedBackTask extends AsyncTask<String, Void, String> {
		private LoadingDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = new LoadingDialog(WebBrowser.this);
			progressDialog.setTitle("请稍候");
			progressDialog.setMessageText("正在上传反馈信息……");
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					SyncFeedBackTask.this.cancel(true);
				}
			});
			progressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			if (isCancelled())
				return;

		}

		@Override
		protected void onPostExecute(String result) {
			if (isCancelled())
				return;
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			// null gives a toast only; "1" means success, and any other reply, including the
			// "error=1000002" from doInBackground, shows the fail dialog.
			if (result == null) {
				CustomToast.makeToast(WebBrowser.this, "返回为空,请您稍后再试", 1000).show();
				return;
			}

			if (result.equals("1")) {
				// 上报成功
				showDialog(DIALOG_FEEDBACK_SUCCESS);

			} else {
				// 上报失败
				showDialog(DIALOG_FEEDBACK_FAIL);
			}

		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// params[0] : feedback server
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				// Route start and end names, navigation time, version, IMSI and MDN are each sent
				// only when present; the MDN goes under two keys.
				nvps.add(new BasicNameValuePair("PointList", NaviManager.getInstance()
						.getNaviInterface().getStartPointList()));
				nvps.add(new BasicNameValuePair("StartPointList", NaviManager.getInstance()
						.getNaviInterface().getNetURLParameter()));

				if (NaviManager.getInstance().getMapController().getRouteStartPoi() != null&& NaviManager.getInstance()
						.getMapController().getRouteStartPoi().name != null) {
					nvps.add(new BasicNameValuePair("sp", NaviManager.getInstance()
							.getMapController().getRouteStartPoi().name));
				}

				if (NaviManager.getInstance().getMapController().getRouteEndPoi() != null&& NaviManager.getInstance()
						.getMapController().getRouteEndPoi().name != null) {
					nvps.add(new BasicNameValuePair("np", NaviManager.getInstance()
							.getMapController().getRouteEndPoi().name));
				}

				if (NaviManager.getInstance().getNaviInterface().getNaviStartEndTime() != null) {
					nvps.add(new BasicNameValuePair("snTime", NaviManager.getInstance()
							.getNaviInterface().getNaviStartEndTime()));
				}

				if (NaviManager.getInstance().getNaviInterface().getVNaviVersion() != null) {
					nvps.add(new BasicNameValuePair("naviVer", NaviManager.getInstance()
							.getNaviInterface().getVNaviVersion()));
				}
				if (HttpHelper.imsi != null && !HttpHelper.imsi.equals("")) {
					nvps.add(new BasicNameValuePair("x-up-imsi",
							HttpHelper.imsi));
				}

				if (HttpHelper.mdn != null
						&& !HttpHelper.mdn.equals("")) {
					nvps.add(new BasicNameValuePair("x-up-calling-line-id",
							HttpHelper.mdn));
					nvps.add(new BasicNameValuePair("x-up-mdn",
							HttpHelper.mdn));
				}
				// params[0] is the feedback server URL; any exception becomes "error=1000002" so
				// onPostExecute treats it as a failure.
				return HttpHelper.postForm(nvps, params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				return "error=1000002";
			}
		}
	}
	
	@Override
	protected void saveData() {
		if(mEntity != null){
			Bundle bundle = mEntity.getBundle();
			if (bundle != null) {
				bundle.clear();
				bundle.putString("entry", entry);
			}
		}
	}
}
