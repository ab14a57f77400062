/*
 * Builds the full-screen upgrade tip dialog. A WebView inflated from ui_upgrade_tip loads an intro
 * page whose query names the app version, device model, resolution level and SDK level.
 * createDialog returns a dialog only for DIALOG_UPGRADE_TIP and null for any other id. When a page
 * finishes loading, the tip view is hidden. When the host cannot be resolved, the page is replaced
 * by the error text.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evleria.R;

import java.net.URLEncoder;

public class UpgradeTipDialog {

	public static final int DIALOG_DEFAULT = 0x9000;
	public static final int DIALOG_UPGRADE_TIP = 0x9001;

	public static Dialog createDialog(Activity activity, Handler callback,
			int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_UPGRADE_TIP:
			dialog = buildUpgradeDialog(activity);
			break;
		}
		return dialog;
	}

	private static Dialog buildUpgradeDialog(Activity activity) {
		View upgradeTipView = LayoutInflater.from(activity).inflate(
				R.layout.ui_upgrade_tip, null);

		WebView web = (WebView) upgradeTipView.findViewById(R.id.web);
		web.setHorizontalScrollBarEnabled(true);
		web.setVerticalScrollBarEnabled(true);
		WebSettings webSettings = web.getSettings();
		// With JavaScript off, the page is rendered without running scripts.
		webSettings.setJavaScriptEnabled(false);
		webSettings.setLoadWithOverviewMode(false);
		webSettings.setSupportZoom(true);
		DeviceInfo dev = new DeviceInfo(activity);

		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// Makes the WebView at least as tall as the screen in pixels.
		web.setMinimumHeight(dm.heightPixels);
		// The version name has its dots replaced by underscores, e.g. 3.1 becomes 3_1, and the
		// model is URL-encoded before being appended.
		StringBuffer b = new StringBuffer(
				"http://203.0.113.182:8080/naviupdate/Update?APP=intro&VER=")
				.append(dev.getVersionName().replace(".", "_")).append("&MODEL=")
				.append(URLEncoder.encode(DeviceInfo.model))
				.append("&SCR=")
				.append(dev.getResolutionLevel(dev.getScreenResolution()))
				.append("&PLATFORM=").append(DeviceInfo.sdkVersion)
				.append("&WEB=1");

		web.loadUrl(b.toString());
		web.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Only host lookup failures swap in the local message, which appends a Chinese
				// prompt to check the network connection. Other errors keep the default handling.
				if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
					view.loadDataWithBaseURL(null, description + "请检查您的网络连接",
							"text/html", "utf-8", null);
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Followed links load inside the same WebView.
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);
				// Hides the tip view once any page has finished loading.
				upgradeTipView.findViewById(R.id.tip).setVisibility(View.INVISIBLE);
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
		// Uses a full-screen style with no background, holding the inflated view.
		Dialog upgradeTipDialog = new Dialog(activity,
				R.style.Dialog_Fullscreen_No_Background);
		upgradeTipDialog.setContentView(upgradeTipView);
		upgradeTipDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if ((KeyEvent.KEYCODE_SEARCH == keyCode)
						&& (KeyEvent.KEYCODE_MENU == keyCode)) {
					return true;
				}
				return false;
			}

		});
		return upgradeTipDialog;
	}
}
