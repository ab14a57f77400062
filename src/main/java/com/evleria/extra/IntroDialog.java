/*
 * Builds a full-screen dialog that shows a server-hosted intro page in a WebView instead of
 * downloaded images. onCreateDialog picks the builder by dialog id, and getIntroWEBDlg does all
 * the work. It inflates the layout, sets up the WebView, builds a query URL from the installed
 * version, device model, screen and platform, and starts loading it. It then installs a
 * WebViewClient that swaps in an error message when the host cannot be resolved and hides the tip
 * view once a page finishes. A key listener keeps the search and menu keys from reaching the
 * dialog.
 */
package com.evleria.extra;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evleria.R;
import com.evleria.update.Utils;

import java.net.URLEncoder;

public class IntroDialog {
	public static final int DIALOG_INTRO_BASE = 36864;
	/**
	 * 显示网页dialog
	 */
	public static final int DIALOG_INTRO_WEB = DIALOG_INTRO_BASE + 1;

	/**
	 * Returns null for any id other than DIALOG_INTRO_WEB, so the caller must handle its other
	 * dialog ids elsewhere.
	 */
	public static Dialog onCreateDialog(Activity act, Handler handler, int nID) {
		Dialog dlgRet = null;
		switch (nID) {
		case DIALOG_INTRO_WEB:
			dlgRet = getIntroWEBDlg(act);
			break;
		default:
			break;
		}
		return dlgRet;
	}

	private static Dialog getIntroWEBDlg(Activity act) {
		// Create dialog
		View viewUp = LayoutInflater.from(act).inflate(R.layout.ui_upgrade_tip,
				null);
		WebView webView = (WebView) (viewUp).findViewById(R.id.web);
		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(true);
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(false);
		setting.setLoadWithOverviewMode(false);
		setting.setSupportZoom(true);
		Utils tools = new Utils(act);
		// Sets the minimum height to the full screen height in pixels, so the page area fills the
		// full-screen dialog even before any content arrives.
		int H = act.getResources().getDisplayMetrics().heightPixels;
		webView.setMinimumHeight(H);
		// Dots in the version become underscores, so "2.1.0" is sent as "2_1_0". WEB=1 is the one
		// parameter this URL has that IntroInterface's check URL lacks.
		String task = "APP=intro" + "&VER="
				+ tools.getInstalledVersion().replace(".", "_") + "&MODEL="
				+ URLEncoder.encode(Utils.type) + "&SCR="
				+ tools.Translate(tools.Getdisplaly()) + "&PLATFORM="
				+ Utils.sysVersion + "&WEB=1";
		String webUrl = act.getString(R.string.update_server) + "?" + task;
		webView.loadUrl(webUrl);
		Log.d("dazzling", "webView Url = " + webUrl);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// -2 is WebViewClient.ERROR_HOST_LOOKUP. The page is replaced with the error
				// description plus a prompt asking the user to check the network connection.
				if (errorCode == -2) {
					view.loadDataWithBaseURL(null, description
							+ "请检查您的网络连接", "text/html",
							"utf-8", null);
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads each followed link in this same WebView, so navigation stays inside the
				// dialog.
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Reaches the inflated root through the enclosing method's local, so the tip view
				// is hidden only after a page has finished loading.
				viewUp.findViewById(R.id.tip).setVisibility(View.INVISIBLE);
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
		Dialog introDlg = new Dialog(act,
				R.style.Dialog_Fullscreen_No_Background);
		introDlg.setContentView(viewUp);
		// Only search and menu are consumed by returning true. Every other key, back included,
		// returns false and gets the dialog's default handling.
		introDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// 屏蔽搜索键和菜单键
				if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU) {
					return true;
				}
				return false;
			}
		});
		return introDlg;
	}
}
