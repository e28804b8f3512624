/*
 * Shows a web page in a BridgeWebView titled by the "title" extra. The page is loaded from the
 * "url" extra plus an optional "params" query string. A JavaScript bridge handler named "jumpPage"
 * lets the page report account actions. Registration and password reset save the submitted
 * credentials to preferences and set LoginActivity.pendingWebLogin, while a password change logs
 * the user out through AdkBridge and routes to LoginActivity. onCreate must run initViews before
 * initWebView, which uses webView and progressBar. JavaScript is switched on in onResume and off
 * in onPause.
 */
package com.zendafen.shapp.module.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zendafen.shapp.R;
import com.zendafen.shapp.activity.ActivityStack;
import com.zendafen.shapp.base.LanguageBaseActivity;
import com.zendafen.shapp.customview.CustomTitleBar;
import com.zendafen.shapp.module.main.MainActivity;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zendafen.shapp.util.PreferenceUtil;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.tormetix.rnadk.AdkBridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  https请求页面<br>
 */
public class HttpsWebActivity extends LanguageBaseActivity implements View.OnClickListener{

    private static final String TAG = "HttpsWebActivity";
    private BridgeWebView webView;
    private CustomTitleBar titleBar;
    private ImageView leftButton;
    private TextView titleView;
    private ProgressBar progressBar;
    private LinearLayout layout;

    /**
     * Keeps the bridge's URL handling from BridgeWebViewClient and changes only how certificate
     * errors are treated.
     */
    private class SslWebViewClient extends BridgeWebViewClient {

        public SslWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        /**
         * Any SSL error aborts the load instead of proceeding; no prompt is shown, so a page with
         * a bad certificate simply stays blank.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书校验失败时取消加载
            handler.cancel();
        }
    }


    private void initViews()
    {
        layout = findViewById(R.id.activity_https_web_lyt);
        titleBar = findViewById(R.id.activity_https_web_title);
        leftButton = titleBar.getTitleBarLeft();
        leftButton.setOnClickListener(this);
        titleView = titleBar.getTitleBarTitle();
        titleView.setText(getIntent().getStringExtra("title"));
        progressBar = findViewById(R.id.load_webview_progressbar);
        webView = findViewById(R.id.webview);
    }

    private void initData()
    {

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {

        // setMixedContentMode exists only from Lollipop on. NEVER_ALLOW stops an HTTPS page from
        // loading plain-HTTP subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode( WebSettings.MIXED_CONTENT_NEVER_ALLOW );
        }
        // 设置是否支持DomStorage  
        webView.getSettings().setDomStorageEnabled(true);
        // 设置是否支持ViewPort  
        webView.getSettings().setUseWideViewPort(true);
        // 设置是否以概览模式加载页面  
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The bar is hidden once loading reaches 100; nothing here makes it visible again
                // on a later load.
                if(progress == 100){
                    progressBar.setVisibility(View.GONE);
                }else{
                    if(progressBar.getVisibility() == View.GONE){
                    }
                }
                super.onProgressChanged(view, progress);
            }
        });
        webView.setWebViewClient(new SslWebViewClient(webView));
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        String url = getIntent().getStringExtra("url");
        String params = getIntent().getStringExtra("params");
        //网页访问https地址，需要服务器配置证书，否则加载会失败。
        webView.loadUrl(url + (TextUtils.isEmpty(params) ? "" : "?" + params));
        Log.d(TAG, "url == " + url + (TextUtils.isEmpty(params) ? "" : "?" + params));


        webView.registerHandler("jumpPage", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e(TAG, "指定Handler接收来自web的数据");
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String action = jsonObject.optString("action");
                    // Credentials are saved only when both userName and pwd are non-empty. The
                    // page closes whenever a params object is present; without one the activity
                    // stays open.
                    if (TextUtils.equals(action, "regist")) {//注册成功
                        JSONObject params = jsonObject.optJSONObject("params");
                        if (params != null) {
                            String userName = params.optString("userName");
                            String pwd = params.optString("pwd");
                            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pwd)) {
                                PreferenceUtil.init(HttpsWebActivity.this);
                                PreferenceUtil.putString("webUserName", userName);
                                PreferenceUtil.putString("webPwd", pwd);
                                // A static flag set here for LoginActivity to read after this
                                // activity closes.
                                LoginActivity.pendingWebLogin = true;
                            }
                            HttpsWebActivity.this.finish();
                        }
                    } else if (TextUtils.equals(action, "modifyPwd")) {//修改密码成功
                        // Builds {"method":"user.Logout","params":{"name":<stored UserName>}},
                        // with "" as the name when none is stored, and sends it synchronously
                        // through AdkBridge.
                        JSONObject cancelJo = new JSONObject();
                        try {
                            cancelJo.put("method", "user.Logout");
                            JSONObject cancelParams = new JSONObject();
                            cancelParams.put("name", PreferenceUtil.getString("UserName", ""));
                            cancelJo.put("params", cancelParams);
                            String resultStr = AdkBridge.sendServiceRequest(cancelJo.toString());
                            JSONObject resulJo = new JSONObject(resultStr);
                            int code = resulJo.optInt("code");
                            // Only code 0 leaves the screen. MainActivity and UserActivity are
                            // finished through ActivityStack before LoginActivity starts, and then
                            // this page closes.
                            if (code == 0) { // 注销成功，退出主界面
                                ActivityStack.getInstance().finishActivityByClass(MainActivity.class);
                                ActivityStack.getInstance().finishActivityByClass(UserActivity.class);

                                Intent intent = new Intent(HttpsWebActivity.this, LoginActivity.class);
                                startActivity(intent);
                                HttpsWebActivity.this.finish();
                            } else {
                                // On failure the page stays open and a long toast shows the error
                                // text for the code.
                                AppUtil.showToast(HttpsWebActivity.this, String.format(getString(R.string.sign_out_failed),
                                        ErrorMessageUtil.getErrorString(HttpsWebActivity.this, code)), Toast.LENGTH_LONG);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (TextUtils.equals(action, "resetPwd")) {// 重置密码成功
                        // Unlike "regist", values are stored even when empty, and the page closes
                        // whether or not params exists.
                        JSONObject params = jsonObject.optJSONObject("params");
                        if (params != null) {
                            String userName = params.optString("userName");
                            String pwd = params.optString("pwd");
                            PreferenceUtil.init(HttpsWebActivity.this);
                            PreferenceUtil.putString("webUserName", userName);
                            PreferenceUtil.putString("webPwd", pwd);
                            LoginActivity.pendingWebLogin = true;
                        }

                        HttpsWebActivity.this.finish();
                    } else {
                        HttpsWebActivity.this.finish();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 通过Callback回传数据给web页面
                function.onCallBack("指定Handler收到Web发来的数据，Java回传数据给js");


            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_activity_webview);

        initViews();
        initData();
        initWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // WebView.destroy is meant to be called after the view is detached from the hierarchy, so
        // removal comes first and destroy comes last.
        layout.removeView(webView);
        webView.stopLoading();
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearHistory();
        webView.clearCache(true);
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops page scripts while the activity is not in the foreground. onResume turns them back
        // on, which also happens right after onCreate.
        webView.getSettings().setJavaScriptEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's left button is registered with this listener; it closes the page.
        if(v == leftButton)
        {
            finish();
        }
    }


}
