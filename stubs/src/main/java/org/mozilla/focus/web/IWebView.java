// Stand-in for the Focus browser base's IWebView: the web view calls the browser screen makes (a WebView has them all).
package org.mozilla.focus.web;

public interface IWebView {
    void loadUrl(String url);

    boolean canGoBack();

    void goBack();
}
