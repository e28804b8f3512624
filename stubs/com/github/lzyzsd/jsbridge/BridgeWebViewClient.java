// Stands for JsBridge's web view client (com.github.lzyzsd.jsbridge.BridgeWebViewClient): hands bridge URLs from the page to its BridgeWebView.
package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {
    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    /** A page without the script interface sends its messages as "jsbridge://send/" + message. */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.startsWith(BridgeWebView.URL_SEND)) {
            webView.send(android.net.Uri.decode(url.substring(BridgeWebView.URL_SEND.length())));
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
