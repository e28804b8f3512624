// Stands for JsBridge's web view (com.github.lzyzsd.jsbridge.BridgeWebView): page and app call each other's handlers by name with JSON messages.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A message is {"handlerName", "data", "callbackId"} for a call and {"responseId", "responseData"}
 * for an answer. The page sends through the script interface JsBridgeNative.send(message) (or by
 * loading URL_SEND + message); the app sends to the page's JsBridge._handleMessageFromNative(message).
 */
public class BridgeWebView extends WebView {
    private static final String TAG = "BridgeWebView";
    static final String URL_SEND = "jsbridge://send/";
    public static final String JS_INTERFACE = "JsBridgeNative";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    /** Calls made to the page, waiting for its answers. */
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    /** The page's side, when no page script runs: its handlers and its waiting calls. */
    private final Map<String, BridgeHandler> pageHandlers = new HashMap<>();
    private final Map<String, CallBackFunction> pageCallbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long uniqueId;

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new PageInterface(), JS_INTERFACE);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    private class PageInterface {
        @JavascriptInterface
        public void send(String message) {
            BridgeWebView.this.send(message);
        }
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    /** Calls the page's handler; its answer reaches callback. */
    public void callHandler(String handlerName, String data, CallBackFunction callback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (callback != null) {
                String callbackId = "java_cb_" + (++uniqueId);
                responseCallbacks.put(callbackId, callback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            return;
        }
        toPage(message);
    }

    /** A message from the page: an answer to callHandler, or a call of a registered handler. */
    public void send(final String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    send(message);
                }
            });
            return;
        }
        final JSONObject m;
        try {
            m = new JSONObject(message);
        } catch (JSONException e) {
            Log.w(TAG, "bad message from page: " + message);
            return;
        }
        if (m.has("responseId")) {
            CallBackFunction callback = responseCallbacks.remove(m.optString("responseId"));
            if (callback != null) {
                callback.onCallBack(m.optString("responseData", null));
            }
            return;
        }
        // Without a handler name JsBridge falls back to its default handler, where here the call
        // is dropped unanswered.
        BridgeHandler handler = handlers.get(m.optString("handlerName"));
        if (handler == null) {
            Log.w(TAG, "no handler for " + m.optString("handlerName"));
            return;
        }
        handler.handler(m.optString("data", null), answerTo(m.optString("callbackId", null), false));
    }

    /** The page's side: calls handlerName as the page's script would; the answer reaches answer. */
    public void callFromPage(String handlerName, String data, CallBackFunction answer) {
        // JsBridge has no callFromPage or registerPageHandler; they act for the page in Java.
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            String callbackId = "page_cb_" + (++uniqueId);
            pageCallbacks.put(callbackId, answer);
            message.put("callbackId", callbackId);
        } catch (JSONException e) {
            return;
        }
        send(message.toString());
    }

    /** The page's side: a handler the page registers, answering callHandler. */
    public void registerPageHandler(String handlerName, BridgeHandler handler) {
        pageHandlers.put(handlerName, handler);
    }

    private CallBackFunction answerTo(final String callbackId, final boolean fromPage) {
        return new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                if (callbackId == null) {
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("responseId", callbackId);
                    response.put("responseData", data);
                } catch (JSONException e) {
                    return;
                }
                if (fromPage) {
                    send(response.toString());
                } else {
                    toPage(response);
                }
            }
        };
    }

    private void toPage(final JSONObject message) {
        // Off the main thread this posts to it, where JsBridge's dispatch sends nothing from
        // another thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    toPage(message);
                }
            });
            return;
        }
        evaluateJavascript("JsBridge._handleMessageFromNative(" + JSONObject.quote(message.toString()) + ");", null);
        if (message.has("responseId")) {
            CallBackFunction callback = pageCallbacks.remove(message.optString("responseId"));
            if (callback != null) {
                callback.onCallBack(message.optString("responseData", null));
            }
        } else {
            BridgeHandler handler = pageHandlers.get(message.optString("handlerName"));
            if (handler != null) {
                handler.handler(message.optString("data", null), answerTo(message.optString("callbackId", null), true));
            }
        }
    }
}
