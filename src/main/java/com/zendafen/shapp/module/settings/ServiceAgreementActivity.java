/*
 * Shows the service agreement from a bundled HTML asset in a WebView. onCreate wires the title
 * bar's back button to finish() and finds the WebView, onStart loads the asset into it, and
 * onDestroy detaches the WebView and tears it down.
 */
package com.zendafen.shapp.module.settings;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zendafen.shapp.R;
import com.zendafen.shapp.base.BaseActivity;
import com.zendafen.shapp.customview.CustomTitleBar;

public class ServiceAgreementActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = ServiceAgreementActivity.class.getSimpleName();

    private LinearLayout contentLayout;
    private CustomTitleBar titleBar;
    private ImageView backButton;

    private String locale = "";
    private WebView webView;

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this call comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_activity_service_agreement);
        contentLayout = (LinearLayout) findViewById(R.id.activity_service_agreement_lyt);

        titleBar = (CustomTitleBar) findViewById(R.id.activity_service_agreement_title);
        backButton = titleBar.getTitleBarLeft();
        backButton.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.service_agreement_webview);

        locale = getResources().getConfiguration().locale.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is removed from its parent layout first, so destroy() runs on a view that is
        // no longer attached to the hierarchy.
        contentLayout.removeView(webView);
        webView.stopLoading();
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearHistory();
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs in onStart, so the page is reloaded from the top each time the activity
        // becomes visible again, not only when it is first created.
        webView.loadUrl("file:///android_asset/html/agreement.html");
    }

}
