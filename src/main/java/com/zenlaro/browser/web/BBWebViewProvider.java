package com.zenlaro.browser.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;

import org.mozilla.focus.web.IWebView;

/**
 * Makes the browser's web views and clears what browsing left behind.
 */
public class BBWebViewProvider {

    /**
     * Readies the web view engine before the first page is shown.
     */
    public static void preload(Context context) {
        WebSettings.getDefaultUserAgent(context.getApplicationContext());
    }

    /**
     * Private browsing keeps nothing: cookies, web storage, saved form and auth data, cache and
     * history are all dropped.
     */
    public static void performCleanup(Context context) {
        CookieManager.getInstance().removeAllCookies(null);
        WebStorage.getInstance().deleteAllData();
        WebViewDatabase.getInstance(context).clearFormData();
        WebViewDatabase.getInstance(context).clearHttpAuthUsernamePassword();
        WebView webView = new WebView(context.getApplicationContext());
        webView.clearCache(true);
        webView.clearHistory();
        webView.destroy();
    }

    public static View create(Context context, AttributeSet attrs) {
        return new BBWebView(context, attrs);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private static class BBWebView extends WebView implements IWebView {

        BBWebView(Context context, AttributeSet attrs) {
            super(context, attrs);
            getSettings().setJavaScriptEnabled(true);
            getSettings().setSaveFormData(false);
            getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, false);
            // Links open in this view, not in another browser.
            setWebViewClient(new WebViewClient());
        }
    }
}
