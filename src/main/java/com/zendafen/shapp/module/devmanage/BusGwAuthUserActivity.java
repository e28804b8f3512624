/*
 * Shows a bundled HTML page for gateway user authorization in a JsBridge WebView and lets that
 * page reach the device layer. The "sn" and "serve" extras, the app language and any cached admin
 * password go into the page's query string. The page calls registered handlers named Browse,
 * AsyncCallResult, Delete, Write and Finish. The first four pass the page's data to the matching
 * AdkBridge call and return its text result, and Finish closes the activity. The Back key is
 * offered to the page, which decides whether the screen closes.
 */
package com.zendafen.shapp.module.devmanage;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.zendafen.shapp.R;
import com.zendafen.shapp.base.LanguageBaseActivity;
import com.zendafen.shapp.statusbar.StatusBarUtil;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.LocaleUtil;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.tormetix.rnadk.AdkBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class BusGwAuthUserActivity extends LanguageBaseActivity implements View.OnClickListener {

    private static String TAG = "BusGwAuthUserActivity";

    private FrameLayout webViewRoot;
    private BridgeWebView webView;
    private ProgressBar progressBar;

    private String language = "";
    private String sn = "";
    private String serve = "";
    /**
     * The gateway's admin password cached for this serial number, passed to the page in the query
     * string; empty when none is cached.
     */
    private String passwd = "";

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Tears the WebView down in order: it is detached from its parent, its load is stopped and
     * JavaScript is turned off, and only then is it destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        webViewRoot.removeView(webView);
        webView.stopLoading();
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(false);
        webView.clearHistory();
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColorAndMode(this, ContextCompat.getColor(this, R.color.white), true);
        setContentView(R.layout.lyt_activity_gw_bus_remote_config);

        webViewRoot = findViewById(R.id.flyt_gw_bus_remote_config_webview_root);
        webView = findViewById(R.id.gw_bus_remote_config_webview);
        progressBar = findViewById(R.id.gw_bus_remote_config_webview_progressbar);

        sn = getIntent().getStringExtra("sn");
        serve = getIntent().getStringExtra("serve");
        // A null return leaves passwd empty, so the query string carries "passwd=" with no value.
        String cachedPasswd = AppUtil.getAdminPassword(sn);
        if (cachedPasswd != null) {
            passwd = cachedPasswd;
        }

        initWebView();

        language = LocaleUtil.getInstance().getAppLocale().getLanguage();
        Log.d(TAG, "lang = " + language);
        // Values are joined as they are. With language "en" and no cached password, the URL looks
        // like authUser.html?lang=en&sn=<sn>&passwd=&serve=<serve>.
        webView.loadUrl("file:///android_asset/gwConfig/authUser/authUser.html?lang=" + language
                + "&sn=" + sn + "&passwd=" + passwd + "&serve=" + serve);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {

        //WebView allow mixed content
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the page mix plain HTTP resources with secure ones. The setting only exists
            // from Lollipop on, hence the version check.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        //WebView fit page to screen width
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden once a load reaches 100, and nothing here shows it again for
                // later loads.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        webView.registerHandler("Browse", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i(TAG, "js2native called Browse: " + data);
                // Each data handler forwards the page's string unchanged and returns AdkBridge's
                // raw reply to the page's callback.
                String result = AdkBridge.sendBrowseRequest(data);
                function.onCallBack(result);
            }
        });

        webView.registerHandler("AsyncCallResult", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i(TAG, "js2native called AsyncCallResult: " + data);
                // data must be a decimal request id such as "7". Any other text makes parseInt
                // throw NumberFormatException.
                String result = AdkBridge.getAsyncResult(Integer.parseInt(data));
                function.onCallBack(result);
            }
        });

        webView.registerHandler("Delete", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i(TAG, "js2native called Delete: " + data);
                String result = AdkBridge.deleteItem(data);
                function.onCallBack(result);
            }
        });

        webView.registerHandler("Write", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i(TAG, "js2native called Write: " + data);
                String result = AdkBridge.writeItem(data);
                function.onCallBack(result);
            }
        });

        webView.registerHandler("Finish", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i(TAG, "js2native called Finish: " + data);
                // Closes the activity without calling function, so the page receives no reply.
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Fixed payload sent to the page's "keyBack" handler on every Back press.
        String data = "{\"params\": \"keyBack!\"}";
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The activity closes only when the page replies with JSON whose "action" is "finish".
            // Any other reply, or one that is not JSON, leaves it open.
            webView.callHandler("keyBack", data, new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    Log.i(TAG, "native2js responded: " + data);
                    try {
                        JSONObject js = new JSONObject(data);
                        if (TextUtils.equals(js.optString("action"), "finish")) {
                            finish();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // super.onKeyDown is not called for Back, so closing depends entirely on the page's
            // reply.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
