/*
 * Builds the ad dialogs for an Activity: a full-screen list of ads, a full-screen web page for the
 * ad that AdManager holds as current, and simple alert dialogs. createDialog maps the DIALOG_WEB
 * and DIALOG_LIST ids to their builders, so it fits an Activity's dialog-creation callback, with
 * showDialog and removeDialog driving each dialog's life. Both full-screen dialogs read
 * AdManager's singleton state when they are built. Closing always goes through removeDialog, so
 * the next showDialog builds fresh views from the current state. Each alert builder returns a
 * CustomAlertDialog whose confirm button has an empty listener.
 */
package com.evleria.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.PaddingFixer;

public class AdDialogs {
	/**
	 * Base offset for this class's dialog ids, so DIALOG_WEB is 0x200001 and DIALOG_LIST is
	 * 0x200002.
	 */
	public static final int DIALOG_BASE = 0x200000;
	public static final int DIALOG_WEB = DIALOG_BASE + 1;
	public static final int DIALOG_LIST = DIALOG_BASE + 2;

	/**
	 * Returns null for any id other than the two above; context is passed only to the list
	 * builder, which hands it to the adapter.
	 */
	public static Dialog createDialog(final Activity activity, int id,
			Context context) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_WEB:
			dialog = createWebDialog(activity);
			break;
		case DIALOG_LIST:
			dialog = createListDialog(activity, context);
			break;
		}

		return dialog;
	}

	/**
	 * Inflates the list layout and sets up its custom title bar, with the left button closing the
	 * dialog and the right button hidden. It then shows either the ad list or a tip message,
	 * chosen by AdManager's state at build time.
	 */
	private static Dialog createListDialog(final Activity activity,
			Context context) {
		View layout = LayoutInflater.from(activity).inflate(
				R.layout.ui_adlistview, null);

		// make custom title
		ImageButton btnBack = (ImageButton) layout
				.findViewById(R.id.title_left);
		btnBack.setImageResource(R.drawable.ui_title_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// removeDialog, unlike dismiss, drops the Activity's cached instance, so a later
				// showDialog rebuilds the dialog with AdManager's current state.
				activity.removeDialog(DIALOG_LIST);
			}
		});

		TextView tvTitle = (TextView) layout.findViewById(R.id.title);
		tvTitle.setText("活动公告");

		ImageButton rightbutton = (ImageButton) layout
				.findViewById(R.id.title_right);
		rightbutton.setVisibility(View.INVISIBLE);

		ListView lv = (ListView) layout.findViewById(R.id.adList);
		// A zero cache colour hint stops the list from painting a solid colour while scrolling, so
		// the dialog background shows through.
		lv.setCacheColorHint(0);
		PaddingFixer.getInstance().fixListViewPadding(lv);

		TextView tips = (TextView) layout.findViewById(R.id.tv_tips);

		// Only state 2 shows the list, filled from AdManager's list as it stands; if that list is
		// null, the adapter counts zero rows. States 5, 4 and every other state hide the list and
		// show their own tip text instead.
		switch (AdManager.getInstance().getState()) {
		case 2:
			AdListAdapter adapter = new AdListAdapter(activity, context);
			adapter.setAds(AdManager.getInstance().getAds());
			adapter.notifyDataSetChanged();
			lv.setAdapter(adapter);
			tips.setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
			break;
		case 5:
			tips.setText("活动为空！");
			tips.setVisibility(View.VISIBLE);
			lv.setVisibility(View.GONE);
			break;
		case 4:
			tips.setText("网络连接失败，请检查后重试...");
			tips.setVisibility(View.VISIBLE);
			lv.setVisibility(View.GONE);
			break;
		default:
			tips.setText("活动列表加载失败！");
			tips.setVisibility(View.VISIBLE);
			lv.setVisibility(View.GONE);
		}

		// The full-screen style plus FEATURE_NO_TITLE leaves the layout's custom bar as the only
		// title.
		Dialog adDialog = new Dialog(activity, R.style.Dialog_Fullscreen);
		adDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		adDialog.setContentView(layout);
		adDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				// Consumes the search key so it cannot open search over the dialog. Back removes
				// the dialog so the next showDialog rebuilds it. Other keys keep their default handling.
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// The dialog is removed only on ACTION_UP, so one press closes it once.
					// Returning true for both down and up keeps Back away from the dialog's
					// default handling.
					if (event.getAction() == KeyEvent.ACTION_UP) {
						activity.removeDialog(DIALOG_LIST);
					}
					return true;
				}
				return false;
			}
		});
		return adDialog;

	}

	/**
	 * Configures a web view for AdManager's current ad and wraps it in a full-screen dialog. The
	 * dialog is created only when that ad's URL is non-null and a network (http or https) URL.
	 * Otherwise the method returns null, even though the web view has already been set up.
	 */
	private static Dialog createWebDialog(final Activity activity) {
		View layout = LayoutInflater.from(activity).inflate(
				R.layout.ui_adwebview, null);

		final ProgressBar loadProgress = (ProgressBar) layout
				.findViewById(R.id.progressBar);
		// The bar is visible from the start; the chrome client below hides it once progress
		// reaches 100.
		loadProgress.setVisibility(View.VISIBLE);

		final WebView webView = (WebView) layout.findViewById(R.id.adweb);

		TextView backButton = (TextView) layout.findViewById(R.id.backBtn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.removeDialog(DIALOG_WEB);
			}
		});

		WebSettings webset = webView.getSettings();
		// Pages load without JavaScript and at normal text size, with zoom allowed. LOAD_NO_CACHE
		// makes every load go to the network instead of the cache.
		webset.setJavaScriptEnabled(false);
		webset.setNeedInitialFocus(false);
		webset.setTextSize(WebSettings.TextSize.NORMAL);
		webset.setUseWideViewPort(false);
		webset.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webset.setSupportZoom(true);
		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(true);
		// Clears any shown content and the back history before the first load, so the Back
		// handling below starts from an empty history.
		webView.clearView();
		webView.clearHistory();

		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;

				// Back steps through the page history first, once per press (on key up). With no
				// history left the dialog's key listener takes Back and removes the dialog.
				if (webView.canGoBack()) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						if (event.getAction() == KeyEvent.ACTION_UP) {
							webView.goBack();
						}
						// Both the down and up events are consumed while history remains, but only
						// the up event steps back, so each press moves back one page.
						result = true;

						break;
					}

				}
				return result;
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

			}

			@Override
			public void onLoadResource(WebView view, String url) {

				super.onLoadResource(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Links load into this same web view, so navigation stays inside the dialog and
				// builds the history that Back walks through.
				view.loadUrl(url);

				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view,
					HttpAuthHandler handler, String host, String realm) {
				super.onReceivedHttpAuthRequest(view, handler, host, realm);

			}

		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				// Below 100, the bar stays visible and shows the value; at 100 it is hidden. For
				// example, 40 shows the bar at 40, and a later page load makes it visible again.
				if (newProgress < 100) {
					loadProgress.setVisibility(View.VISIBLE);
					loadProgress.setProgress(newProgress);
				} else {
					loadProgress.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		Dialog dialog = null;
		// The same network-URL check as the list adapter. A null URL or one that is not http or
		// https leaves dialog null, so createDialog returns null for DIALOG_WEB.
		if (AdManager.getInstance().getCurrentAd().getUrl() != null
				&& URLUtil.isNetworkUrl(AdManager.getInstance()
						.getCurrentAd().getUrl())) {
			webView.loadUrl(AdManager.getInstance().getCurrentAd().getUrl());

			dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(layout);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {

					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					// The canGoBack check leaves Back to the web view's own listener while there
					// is history, so Back steps back a page instead of closing the dialog.
					if (keyCode == KeyEvent.KEYCODE_BACK && !webView.canGoBack()) {
						if (event.getAction() == KeyEvent.ACTION_UP) {
							activity.removeDialog(DIALOG_WEB);
						}
						return true;
					}
					return false;
				}
			});
		}
		return dialog;
	}

	/**
	 * Returns the CustomAlertDialog itself as the Dialog, with a fixed title, a fixed message and
	 * a confirm button whose listener does nothing.
	 */
	public static Dialog createLoadFailedDialog(final Activity activity) {
		final CustomAlertDialog builder = new CustomAlertDialog(activity);
		builder.setTitle("提示");
		builder.setMessage("加载活动公告失败，请重试");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		return builder;

	}

	/**
	 * Built like the load-failed alert, but its message comes from the ui_net_error string
	 * resource of the given activity.
	 */
	public static Dialog createNetErrorDialog(final Activity activity) {
		final CustomAlertDialog builder = new CustomAlertDialog(activity);
		builder.setTitle("提示");
		builder.setMessage(activity.getResources().getString(
				R.string.ui_net_error));
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		return builder;

	}

	@SuppressWarnings("unused")
	private static Dialog createEmptyDialog(final Activity activity) {

		final CustomAlertDialog builder = new CustomAlertDialog(activity);
		builder.setTitle("提示");
		builder.setMessage("暂无活动公告。");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		return builder;
	}
}
