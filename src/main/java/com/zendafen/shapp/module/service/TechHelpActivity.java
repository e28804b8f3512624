/*
 * Builds a screen with a title bar whose left button closes it and a WebView that loads one
 * address, fetched at creation. onDestroy detaches and destroys the WebView so nothing holds it
 * after the screen is gone.
 */
package com.zendafen.shapp.module.service;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zendafen.shapp.R;
import com.zendafen.shapp.base.BaseActivity;
import com.zendafen.shapp.customview.CustomTitleBar;
import com.zendafen.shapp.util.AppUtil;

/**
 * 技术服务: shows the help page whose address the cloud gives for the "techHelp" serve type.
 */
public class TechHelpActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout contentLayout;
    private CustomTitleBar titleBar;
    private ImageView backButton;

    private WebView webView;

    @Override
    public void onClick(View view) {
        // Only the title bar's left button has this listener, so a click on any other view does
        // nothing here.
        if (view == backButton) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call stays ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tech_help);
        // Kept only so onDestroy can remove the WebView from its parent.
        contentLayout = (LinearLayout) findViewById(R.id.activity_tech_help_lyt);

        titleBar = (CustomTitleBar) findViewById(R.id.activity_tech_help_title);
        backButton = titleBar.getTitleBarLeft();
        backButton.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.tech_help_webview);

        // The address is asked once; without one the page stays blank and a toast says why.
        String url = AppUtil.fetchServeUrl("techHelp");
        if (TextUtils.isEmpty(url)) {
            AppUtil.showToast(this, getString(R.string.get_serve_url_is_empty), Toast.LENGTH_LONG);
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detached before destroy(), as ServiceAgreementActivity does.
        contentLayout.removeView(webView);
        // Stopping, clearing and emptying come first; destroy() goes last because the WebView may
        // not be used after it.
        webView.stopLoading();
        webView.clearHistory();
        webView.removeAllViews();
        webView.destroy();
    }
}
