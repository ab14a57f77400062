/*
 * Hosts a WebView that loads the URL passed in the intent, or restored from mEntity when
 * relaunched with the back flag, and exposes this activity to the page's JavaScript as cmd. The
 * page drives the flow through the @JavascriptInterface methods. Each posts its work to m_Handler
 * so UI changes run on the main thread. The feedback calls end in one of three ways: finish with a
 * toast, show one of the two result dialogs, or start SyncFeedBackTask to post navigation data to
 * the feedback server. The entry value, read once in onCreate, picks the title, the dialog
 * messages and what each dialog button does, and saveData writes url and entry back so a later
 * launch can restore them.
 */
package com.evleria.enavi.Act;

import android.annotation.SuppressLint;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.R;
import com.evleria.NaviManager;
import com.evleria.base.BaseActivity;
import com.evleria.base.map.MapActivity;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.EnaviWebview;
import com.evleria.widget.SingleGearLoadingDialog;
import com.evleria.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;

import unnamed.DeviceInfo;

/**
* @Description: 加载网页页面 (目前用于加载: 提交导航信息反馈)
*/
public class WebViewForOther extends BaseActivity {

	/**
	 * Created in onCreate with the application context and added to ll_webView; its stopLoading
	 * and destroy run one second after onDestroy.
	 */
	private WebView m_WebView = null;
	private ImageButton imgBtnBack = null;
	// 进度条
	private ProgressBar progressBar = null;
	// 底部图片
	private LinearLayout layoutBottom = null;

	/**
	 * Read from the bundle in onCreate and saved back in saveData; the dialogs and JS callbacks
	 * compare it with BuyActivity and NaviEngineDialog to choose their text and exit path.
	 */
	private String entry = null;

	/**
	 * Dialog ids for showDialog; onCreateDialog builds a CustomAlertDialog for each and passes any
	 * other id to the base class.
	 */
	private static final int DIALOG_FEEDBACK_FAIL = 0;
	private static final int DIALOG_FEEDBACK_SUCCESS = 1;

	/**
	 * Wait dialog shared by the JS callbacks; each result callback dismisses and nulls it first,
	 * so a later waitInfo builds a fresh one.
	 */
	private SingleGearLoadingDialog progressDialog;

	// 方便js通知UI线程 更新数据
	private Handler m_Handler = new Handler() {
		// Adds no handling of its own; the JS methods use it only through post, which runs each
		// Runnable on the thread that created the handler, the main thread during activity
		// construction.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Page to load, also passed to EnaviWebview.openedInBrowser as the reference URL when deciding
	 * which links leave the app.
	 */
	public String strUrl = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so both calls come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置无标题
		requestWindowFeature(Window.FEATURE_PROGRESS);
		// 显示进度条
		setContentView(R.layout.web_load2);
		// 页面的标题
		TextView tvTitle = (TextView) findViewById(R.id.title);
		// 右边按钮
		ImageButton title_right = (ImageButton) findViewById(R.id.title_right);
		// INVISIBLE hides the right title button but keeps its space in the title bar.
		title_right.setVisibility(View.INVISIBLE);
		// 左边按钮
		imgBtnBack = (ImageButton) findViewById(R.id.title_left);
		// The left button closes the activity outright, without stepping back through the web
		// history.
		imgBtnBack.setImageResource(R.drawable.ui_title_btn_close);
		imgBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 底部
		layoutBottom = (LinearLayout) findViewById(R.id.bottom);
		layoutBottom.setVisibility(View.GONE);
		// 进度条
		progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
		// 布局设置
		LinearLayout ll_webView = (LinearLayout) this
				.findViewById(R.id.ll_webView);
		// 其核WebView
		m_WebView = new WebView(this.getApplicationContext());
		// 设置显示内容
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		m_WebView.setLayoutParams(lp);
		ll_webView.addView(m_WebView);
		// 获取Bundle信息
		Bundle bundle = null;
		// With the back flag and a saved entity, url and entry come from the bundle that saveData
		// filled; otherwise both come from the launch intent.
		if (getIntent().getBooleanExtra("back", false) == true
				&& mEntity != null) {
			bundle = mEntity.getBundle();
			strUrl = bundle.getString("url");
		} else {
			bundle = getIntent().getExtras();
			strUrl = getIntent().getStringExtra("url");
		}

		// bundle is null when the intent has no extras, leaving entry null and the layout's
		// default title.
		if (bundle != null) {
			entry = bundle.getString("entry");
		}
		if (!TextUtils.isEmpty(entry)) {
			if (entry.equals("BuyActivity")) {
				tvTitle.setText("退订原因");
			} else if (entry.equals("NaviEngineDialog")) {
				tvTitle.setText("导航体验反馈");
			} else if (entry.equals("EnaviHelp")) {
				tvTitle.setText("星程向导");
			}
		}
		// Runs after strUrl is set, since initWebView ends by loading it.
		initWebView();
	}

	/**
	 * @Description: 初始化 WebView
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		WebSettings settings = m_WebView.getSettings();

		// 设置WebView属性,能够执行Javascript脚本
		settings.setJavaScriptEnabled(true);

		// 把类供JS调用
		m_WebView.addJavascriptInterface(this, "cmd");

		settings.setNeedInitialFocus(false);
		settings.setTextSize(WebSettings.TextSize.NORMAL);

		settings.setUseWideViewPort(false);

		// 设置是否采用缓存
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		settings.setUserAgentString(HttpHelper.userAgent);

		// 设置WebView属性,不出现横向滚动条
		m_WebView.setHorizontalScrollBarEnabled(false);
		m_WebView.setVerticalScrollBarEnabled(true);

		m_WebView.clearView();
		m_WebView.clearHistory();

		// 建立跳转监听
		m_WebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 别的站点的链接交给外部浏览器打开
				if (EnaviWebview.openedInBrowser(WebViewForOther.this, url, strUrl)) {
					// Returning true tells the WebView not to load the link itself.
					return true;
				}
				// Fetches the link once, with 20 second connect and read timeouts, only to inspect
				// its Content-Type; when false is returned the WebView requests the URL again
				// itself.
				HttpGet get = new HttpGet(url);
				get.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				get.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
				DefaultHttpClient dhc = new DefaultHttpClient();
				try {
					HttpResponse response = dhc.execute(get);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						final HttpEntity entity = response.getEntity();
						if (null != entity) {
							// A Content-Type such as text/vnd.wap.wml contains wml, so the link is
							// handed to an ACTION_VIEW activity instead.
							Header header = entity.getContentType();
							// WML 页面交给外部浏览器打开
							if (null != header && header.toString().contains("wml")) {
								Uri uri = Uri.parse(url);
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
								return true;
							}
						}
					}
				} catch (Exception e) {}
				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Skipped while finishing so nothing is shown on a closing activity.
				if (!isFinishing()) {
					// 判断WTAI协议
					if (failingUrl.toLowerCase().startsWith("wtai://wp/mc;")) {
						view.goBack();					
						int startIdx = failingUrl.indexOf("wtai://wp/mc;") + 13;
						Call(failingUrl.substring(startIdx, failingUrl.length()));
					} else {
						// 89 has no case in onCreateDialog here, so the dialog comes from the base
						// class.
						showDialog(89);
					}

				}

			}
		});

		m_WebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar shows while progress is below 100 and hides once the page reports 100.
				if (newProgress < 100) {
					// 在进度条中显示进度
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				} else {
					progressBar.setVisibility(View.GONE);
				}
			}

		});

		m_WebView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back walks the page history first; once canGoBack is false the key is left to
				// the activity.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
						&& m_WebView.canGoBack()) {
					m_WebView.goBack();
					return true;
				}
				return false;
			}
		});
		// API 8 起支持附加请求头
		if (DeviceInfo.sdkVersion >= 8) {
			// Sends the headers from HttpHelper.buildHeaders with the first request; older
			// platforms get the bare URL.
			m_WebView.loadUrl(strUrl, HttpHelper.buildHeaders());
		} else {
			m_WebView.loadUrl(strUrl);
		}
	}
	

	/**
	 * @Description: 页面跳转到首页
	 */
	@JavascriptInterface
	public void goToHomepage() {
		// JavaScript bridge methods are called off the main thread, so the activity switch is
		// posted to m_Handler.
		m_Handler.post(new Runnable() {
			public void run() {
				Intent intent = new Intent(WebViewForOther.this, MapActivity.class);
				// Sends the same fixed extra as isClose and isChecked, so all three open
				// MapActivity the same way.
				intent.putExtra("intent", 0x102);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * 本方法为网页提供js接口, 调用WTAI协议拨打电话 wtai://wp/mc;[电话号码]
	 */
	@JavascriptInterface
	public void Call(final String phoneNum) {
		m_Handler.post(new Runnable() {
			public void run() {
				Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri
						.parse(new StringBuffer().append("tel:").append(phoneNum).toString()));
				startActivityForResult(callIntent, 0);
			}
		});
	}
	
	@Override
	public void onDestroy() {

		// Cache and child views are dropped at once, while stopLoading and destroy wait one second
		// on a new main-thread Handler.
		m_WebView.clearCache(true);
		m_WebView.removeAllViews();

		// 延迟1s 销毁WebView
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// The delayed runnable runs after super.onDestroy has returned.
				if (m_WebView != null) {
					m_WebView.stopLoading();
					m_WebView.destroy();
				}
			}
		}, 1000);

		super.onDestroy();
	}

	/* 服务器采取关闭 */
	@JavascriptInterface
	public void isClose() {
		m_Handler.post(new Runnable() {
			public void run() {
				Intent intent = new Intent(WebViewForOther.this, MapActivity.class);
				intent.putExtra("intent", 0x102);
				startActivity(intent);
				finish();
			}
		});
	}

	/* js接口: 返回首页 */
	@JavascriptInterface
	public void isChecked() {
		m_Handler.post(new Runnable() {
			public void run() {
				Intent intent = new Intent(WebViewForOther.this, MapActivity.class);
				intent.putExtra("intent", 0x102);
				startActivity(intent);
				finish();
			}
		});
	}

	// js接口: 显示错误信息并后退
	@JavascriptInterface
	public void errorInfo(final String msg) {

		m_Handler.post(new Runnable() {
			public void run() {
				// Clears any wait dialog before the message toast, as the other result callbacks
				// do.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				CustomToast.makeToast(WebViewForOther.this, msg, Toast.LENGTH_SHORT).show();
				// 本页面后退
				if (m_WebView.canGoBack()) {
					m_WebView.goBack();
				}
			}
		});
	}

	/**
	 * @Description: Js通讯方法 调用 提交导航信息反馈
	 * @param result
	 * @param status
	 */
	@JavascriptInterface
	public void evaluateComitInfo(final String result, final String status) {
		// status must be the string true for any success path; then result true uploads navigation
		// data through SyncFeedBackTask, and any other result is handled as already submitted and
		// shows success directly.
		if (status.equals("true")) {
			if (result.equals("true")) {
				m_Handler.post(new Runnable() {
					public void run() {
						// 提交导航信息反馈详情
						ExecutorService executor = Executors.newCachedThreadPool();
						new SyncFeedBackTask().executeOnExecutor(executor, ServerUrls.getInstance()
								.getFeedbackNavilogServer());
					}
				});
			} else {
				m_Handler.post(new Runnable() {
					public void run() {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						// NaviEngineDialog closes at once with a toast by feeding a back key with
						// a null event to onKeyDown; other callers get the success dialog.
						if (entry.equals("NaviEngineDialog")) {
							CustomToast.makeToast(m_App, "提交成功，感谢您的支持!", Toast.LENGTH_LONG).show();
							onKeyDown(KeyEvent.KEYCODE_BACK, null);
						} else {
							showDialog(DIALOG_FEEDBACK_SUCCESS);
						}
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
					showDialog(DIALOG_FEEDBACK_FAIL);
				}
			});
		}

	}

	@JavascriptInterface
	public void unsubscribeComitInfo(final String result) {
		m_Handler.post(new Runnable() {
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				// One string decides here: true is success, anything else shows the failure
				// dialog.
				if (result.equals("true")) {
					if (entry.equals("NaviEngineDialog")) {
						CustomToast.makeToast(m_App, "提交成功，感谢您的支持!", Toast.LENGTH_LONG).show();
						onKeyDown(KeyEvent.KEYCODE_BACK, null);
					} else {
						showDialog(DIALOG_FEEDBACK_SUCCESS);
					}
				} else {
					showDialog(DIALOG_FEEDBACK_FAIL);
				}
			}
		});

	}

	/* 请等待 */
	@JavascriptInterface
	public void waitInfo() {
		m_Handler.post(new Runnable() {
			public void run() {
				// Builds a new wait dialog only when none is showing, and makes cancelling it
				// finish the activity.
				if (progressDialog == null || !progressDialog.isShowing()) {
					progressDialog = new SingleGearLoadingDialog(WebViewForOther.this);
					progressDialog.setTitleText("请稍候");
					progressDialog.setMessageText("正在提交信息……");
					progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							finish();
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
				// message stays null for entries other than BuyActivity and NaviEngineDialog.
				String message = null;
				if (entry.equals("BuyActivity")) {
					message = "上传信息失败，您现在要退订此业务吗？";
				} else if (entry.equals("NaviEngineDialog")) {
					message = "上传信息失败,请您稍后再试.";
				}
				CustomAlertDialog alertDialog = new CustomAlertDialog(this);
				alertDialog.setTitle("提示");
				alertDialog.setMessage(message);
				// Not cancelable, so the positive button is the way out; the key listener below
				// only blocks search.
				alertDialog.setCancelable(false);
				alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int whichButton) {
						if (entry.equals("BuyActivity")) {
							// BuyActivity callers receive result code 276 before the activity
							// closes.
							setResult(276);
							finish();
						} else if (entry.equals("NaviEngineDialog")) {
							onKeyDown(KeyEvent.KEYCODE_BACK, null);
						} else {
							finish();
						}

					}
				}).setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event) {
						// 屏蔽搜索键
						if (keyCode == KeyEvent.KEYCODE_SEARCH) {
							// Consumes the search key while the dialog is up; every other key
							// passes through.
							return true;
						}
						return false;
					}
				});
				dialog = alertDialog;
				break;
			}
			// showDialog builds each id once and reuses it, so the entry at first show fixes this
			// dialog's text and buttons.
			case DIALOG_FEEDBACK_SUCCESS: {
				String message = null;
				CustomAlertDialog alertDialog = new CustomAlertDialog(this);
				if (entry.equals("BuyActivity")) {
					message = "提交成功，您确定要退订此业务吗？";
					// Only BuyActivity gets the red negative background and, below, a cancel
					// button.
					alertDialog.setNegativeBackground(R.drawable.btn_red_selector);
				} else if (entry.equals("NaviEngineDialog")) {
					message = "提交成功，感谢您的支持!";
				}
				alertDialog.setTitle("提示");
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setMessage(message);
				alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int whichButton) {
						if (entry.equals("BuyActivity")) {
							setResult(276);
							finish();
						} else if (entry.equals("NaviEngineDialog")) {
							onKeyDown(KeyEvent.KEYCODE_BACK, null);
						} else {
							finish();
						}
					}
				});
				if (!TextUtils.isEmpty(entry) && entry.equals("BuyActivity")) {
					alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int whichButton) {
							// Cancel only sends back and leaves the result code unset.
							onKeyDown(KeyEvent.KEYCODE_BACK, null);
						}
					});
				}
				// Dismissing by back key exits the same way as the positive button.
				alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dlg) {
						if (entry.equals("BuyActivity")) {
							setResult(276);
							finish();
						} else if (entry.equals("NaviEngineDialog")) {
							onKeyDown(KeyEvent.KEYCODE_BACK, null);
						} else {
							finish();
						}
					}
				});
				dialog = alertDialog;
				break;
			}
			default: {
				dialog = super.onCreateDialog(id);
			}
		}
		return dialog;
	}

	@Override
	protected void saveData() {
		// Replaces everything in the entity bundle with url and entry, the two keys onCreate reads
		// back when launched with the back flag.
		if (mEntity != null) {
			Bundle bundle = mEntity.getBundle();
			if (bundle != null) {
				bundle.clear();
				bundle.putString("url", strUrl);
				bundle.putString("entry", entry);
			}
		}
	}

	/**
	 * Posts current route data to the URL given as params[0] with its own wait dialog, a field
	 * that shadows the activity's progressDialog.
	 */
	private class SyncFeedBackTask extends AsyncTask<String, Void, String> {
		private SingleGearLoadingDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = new SingleGearLoadingDialog(WebViewForOther.this);
			progressDialog.setTitleText("请稍候");
			progressDialog.setMessageText("正在上传反馈信息……");
			// Cancelling the dialog calls cancel(true), after which AsyncTask runs onCancelled
			// instead of onPostExecute, so no result is shown.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// 后台交讯取消 但 请求仍在进行 直到回调返回
					SyncFeedBackTask.this.cancel(true);
				}
			});
			progressDialog.show();
		}

		protected void onProgressUpdate(Void... values) {
			if (SyncFeedBackTask.this.isCancelled()) {
				return;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (SyncFeedBackTask.this.isCancelled()) {
				return;
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// null shows a retry toast and keeps the page; the string 1 counts as success; any
			// other string, including error=1000002 from a thrown exception, shows the failure
			// dialog.
			if (result == null) {
				CustomToast.makeToast(WebViewForOther.this, "返回为空,请您稍后再试", Toast.LENGTH_SHORT).show();
			} else if (result.equals("1")) {
				if (entry.equals("NaviEngineDialog")) {
					CustomToast.makeToast(m_App, "提交成功，感谢您的支持!", Toast.LENGTH_LONG).show();
					onKeyDown(KeyEvent.KEYCODE_BACK, null);
				} else {
					showDialog(DIALOG_FEEDBACK_SUCCESS);
				}
			} else {
				showDialog(DIALOG_FEEDBACK_FAIL);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String responseString = null;
			try {
				// Route points and start/end parameters are always added; POI names, times and
				// version only when non-null.
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();

				// 网络路线参数
				String locationList = NaviManager.getInstance().getNaviInterface().getStartPointList();
				paramsList.add(new BasicNameValuePair("PointList", locationList));

				// 起终点信息参数
				String locationInfo = NaviManager.getInstance().getNaviInterface()
						.getNetURLParameter();
				paramsList.add(new BasicNameValuePair("StartPointList", locationInfo));

				// 起点名称
				if (NaviManager.getInstance().getMapController().getRouteStartPoi() != null) {
					if (NaviManager.getInstance().getMapController().getRouteStartPoi().name != null) {
						paramsList.add(new BasicNameValuePair("sp", NaviManager
								.getInstance().getMapController().getRouteStartPoi().name));
					}
				}

				// 终点名称
				if (NaviManager.getInstance().getMapController().getRouteEndPoi() != null) {
					if (NaviManager.getInstance().getMapController().getRouteEndPoi().name != null) {
						paramsList.add(new BasicNameValuePair("np", NaviManager
								.getInstance().getMapController().getRouteEndPoi().name));
					}
				}

				// 导航起终时间
				String naviStartEndTime = NaviManager.getInstance().getNaviInterface().getNaviStartEndTime();
				if (naviStartEndTime != null) {
					paramsList.add(new BasicNameValuePair("snTime", naviStartEndTime));
				}

				// 导航版本
				String vNaviVersion = NaviManager.getInstance().getNaviInterface().getVNaviVersion();
				if (vNaviVersion != null) {
					paramsList.add(new BasicNameValuePair("naviVer", vNaviVersion));
				}
								
				// Device identity values from HttpHelper are sent only when non-empty, and mdn
				// goes under two parameter names.
				if (HttpHelper.imsi != null && !HttpHelper.imsi.equals("")) {
					paramsList.add(new BasicNameValuePair("x-up-imsi", HttpHelper.imsi));
				}
				
				if (HttpHelper.mdn != null && !HttpHelper.mdn.equals("")) {
					paramsList.add(new BasicNameValuePair("x-up-calling-line-id", HttpHelper.mdn));
					paramsList.add(new BasicNameValuePair("x-up-mdn", HttpHelper.mdn));
				}

				// postForm's return is passed on unchanged; onPostExecute decides what it means.
				responseString = HttpHelper.postForm(paramsList, params[0]);

			} catch (Exception e) {
				e.printStackTrace();
				// Set on any failure while building or posting; it is not 1, so onPostExecute
				// shows the failure dialog.
				responseString = "error=1000002";
			}
			return responseString;
		}

	}
}
