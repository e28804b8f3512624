/*
 * Hosts a local HTML page from the app's assets in a BridgeWebView and connects it to AdkBridge
 * through a JavaScript bridge. onCreate reads the "sn" and "serve" intent extras and the app
 * locale. It calls initWebView to configure the view and register the named handlers, and only
 * then loads the page with those values in its query string. The page calls the handlers to pass
 * request strings to AdkBridge and get its result strings back. Native code calls the page's
 * "keyBack" handler when Back is pressed, and either side can end the activity.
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
import com.zendafen.shapp.util.LocaleUtil;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.tormetix.rnadk.AdkBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class BusGwRemoteConfigActivity extends LanguageBaseActivity implements View.OnClickListener{

    private static String logTag = "BusGwRemoteConfigActivity";

    private FrameLayout rootLayout;
    private BridgeWebView webView;
    private ProgressBar progressBar;

    /**
     * These are filled in onCreate. sn and serve are copied straight from the intent extras and
     * may be null, which the URL concatenation turns into the text "null".
     */
    private String language = "";
    private String sn = "";
    private String serve = "";

    /**
     * This must run before loadUrl in onCreate, so the handlers already exist when the page starts
     * calling them.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(){
        // android5.0后https页面中默认不允许访问http数据，此处允许混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // A wide viewport together with overview mode lets the page's viewport settings decide the
        // layout width, and zooms out so the content fits the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
                return super.onJsAlert(webView, s, s1, jsResult);
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // The bar is only ever hidden here and nothing shows it again, so later page loads
                // in this view have no progress display.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(webView, newProgress);
            }
        });

        // Each handler takes the page's argument string s unchanged, hands it to AdkBridge, and
        // returns AdkBridge's string to the page through callBackFunction. The value named err is
        // returned whatever it contains.
        webView.registerHandler("Browse", new BridgeHandler() {
            @Override
            public void handler(final String s, final CallBackFunction callBackFunction) {
                Log.i(logTag, "js2native called Browse: " + s);
                String err = AdkBridge.sendBrowseRequest(s);
                callBackFunction.onCallBack(err);
            }
        });

        webView.registerHandler("Write", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                Log.i(logTag, "js2native called Write: " + s);
                callBackFunction.onCallBack(AdkBridge.writeItem(s));
            }
        });

        webView.registerHandler("AsyncCallResult", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                Log.i(logTag, "js2native called AsyncCallResult: " + s);
                // The page must send the id as a plain decimal string such as "7". Any other text
                // makes Integer.parseInt throw NumberFormatException, and then no reply reaches
                // the page.
                callBackFunction.onCallBack(AdkBridge.getAsyncResult(Integer.parseInt(s)));
            }
        });

        webView.registerHandler("Finish", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                Log.i(logTag, "js2native called Finish: " + s);
                // This handler never calls callBackFunction, so the page gets no reply before the
                // activity closes.
                finish();
            }
        });

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColorAndMode(this, ContextCompat.getColor(this, R.color.white), true);
        setContentView(R.layout.lyt_activity_gw_bus_remote_config);

        rootLayout = (FrameLayout)findViewById(R.id.flyt_gw_bus_remote_config_webview_root);
        webView = (BridgeWebView)findViewById(R.id.gw_bus_remote_config_webview);
        progressBar = (ProgressBar)this.findViewById(R.id.gw_bus_remote_config_webview_progressbar);

        sn = getIntent().getStringExtra("sn");
        serve = getIntent().getStringExtra("serve");
        language = LocaleUtil.getInstance().getAppLocale().getLanguage();
        initWebView();
        // For example, language "en", sn "A1" and serve "s" give frame.html?lang=en&sn=A1&serve=s.
        // The values are not URL-encoded.
        webView.loadUrl("file:///android_asset/gwConfig/frame.html?lang=" + language + "&sn=" + sn + "&serve=" + serve);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached from rootLayout and stopped before destroy(), because a WebView
        // should not be destroyed while it is still in the view tree.
        rootLayout.removeView(webView);
        webView.stopLoading();
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearHistory();
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back does not reach super.onKeyDown; the page's reply decides the outcome. Only a
            // JSON reply whose "action" is "finish" calls finish(). Any other action, or text that
            // is not JSON, leaves the screen up and just prints the exception.
            webView.callHandler("keyBack", "{\"params\": \"keyBack!\"}", new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    Log.i(logTag, "native2js responded: " + data);
                    try {
                        JSONObject ret  = new JSONObject(data);
                        String action = ret.optString("action");
                        if (TextUtils.equals(action, "finish")) {
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


}
