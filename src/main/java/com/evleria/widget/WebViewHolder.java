/*
 * Pairs one WebView, created from the given Context by the package-private constructor, with a
 * JsCallParams field that the constructor leaves null.
 */
package com.evleria.widget;

import android.content.Context;
import android.webkit.WebView;

import com.evleria.tools.EnaviJavaScriptInterface;

/**
 * Webview holder, 管理WebView
 */
public class WebViewHolder {
    public WebView webView;
    public EnaviJavaScriptInterface.JsCallParams jsCallback;

    WebViewHolder(Context context) {
        webView = new WebView(context);
    }
}
