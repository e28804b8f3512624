// Stands for JsBridge's web view client (com.github.lzyzsd.jsbridge.BridgeWebViewClient): gives a loaded page its side of the bridge and hands bridge URLs from the page to its BridgeWebView.
package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {
    private final BridgeWebView webView;

    /**
     * The page's side: WebViewJavascriptBridge.callHandler(name, data, callback) and
     * registerHandler(name, handler), over JsBridgeNative.send and JsBridge._handleMessageFromNative;
     * a "WebViewJavascriptBridgeReady" event tells the page it is there.
     */
    static final String PAGE_SIDE = "(function () {"
            + "if (window.WebViewJavascriptBridge) return;"
            + "var handlers = {}, callbacks = {}, uid = 0;"
            + "function send(m) { m = JSON.stringify(m);"
            + " if (window.JsBridgeNative) JsBridgeNative.send(m); else location.href = '" + BridgeWebView.URL_SEND + "' + encodeURIComponent(m); }"
            + "window.WebViewJavascriptBridge = {"
            + " callHandler: function (name, data, callback) { var m = {handlerName: name, data: data};"
            + "  if (callback) { m.callbackId = 'js_cb_' + (++uid); callbacks[m.callbackId] = callback; } send(m); },"
            + " registerHandler: function (name, handler) { handlers[name] = handler; } };"
            + "window.JsBridge = { _handleMessageFromNative: function (text) { var m = JSON.parse(text);"
            + " if (m.responseId) { var callback = callbacks[m.responseId]; delete callbacks[m.responseId];"
            + "  if (callback) callback(m.responseData); return; }"
            + " var handler = handlers[m.handlerName]; if (handler) handler(m.data, function (data) {"
            + "  if (m.callbackId) send({responseId: m.callbackId, responseData: data}); }); } };"
            + "var ready = document.createEvent('Events'); ready.initEvent('WebViewJavascriptBridgeReady', false, false);"
            + "document.dispatchEvent(ready); })();";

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

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // JsBridge's page script also has init and _fetchQueue and is loaded from assets, where
        // this one is inline.
        view.evaluateJavascript(PAGE_SIDE, null);
    }
}
