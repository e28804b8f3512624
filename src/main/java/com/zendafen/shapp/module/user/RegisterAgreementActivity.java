/*
 * Shows a bundled agreement page from app assets in a WebView. When the user agrees, it opens
 * HttpsWebActivity on the server's register URL with lang, c=a and a time in seconds as
 * parameters, then finishes. The title-bar back button finishes without going on, and onDestroy
 * detaches and destroys the WebView.
 */
package com.zendafen.shapp.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendafen.shapp.R;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.LocaleUtil;
import com.zendafen.shapp.base.BaseActivity;
import com.zendafen.shapp.customview.CustomTitleBar;

/**
 * 注册协议页面
 *
 */
public class RegisterAgreementActivity extends BaseActivity implements View.OnClickListener {
	private static String tag = RegisterAgreementActivity.class.getSimpleName();

	private RelativeLayout rootLayout;
	private CustomTitleBar titleBar; // 顶部标题
	private ImageView backButton; // 返回按钮
	private TextView agreeButton; // 同意并注册
	private WebView declareWebView; // 协议TXT网页加载
	private String language = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lyt_activity_register_step1);
		rootLayout = (RelativeLayout) findViewById(R.id.activity_registe_step1);
		titleBar = (CustomTitleBar) findViewById(R.id.activity_registe_step1_title);
		backButton = titleBar.getTitleBarLeft();
		agreeButton = (TextView) findViewById(R.id.register_step1_agree);
		backButton.setOnClickListener(this);
		agreeButton.setOnClickListener(this);
		declareWebView = (WebView) findViewById(R.id.register_step1_declare);
		language = LocaleUtil.getInstance().getAppLocale().getLanguage();
	}

	@Override
	protected void onStart() {
		// Loading in onStart reloads the agreement each time the screen becomes visible again.
		super.onStart();
		// 加载本地html文件
		declareWebView.loadUrl("file:///android_asset/html/agreement.html");
	}

	@Override
	public void onClick(View v) {
		// 返回
		if (v == backButton) {
			finish();
		}
		// 同意并注册
		if (v == agreeButton) {
			// An empty register URL stops here with a toast, and the screen stays open.
			String url = AppUtil.fetchServeUrl("register");
			if (TextUtils.isEmpty(url)) {
				AppUtil.showToast(this, "url is null", Toast.LENGTH_SHORT);
				return;
			}
			Intent intent = new Intent(this, HttpsWebActivity.class);
			// 标题 注册用户
			intent.putExtra("title", getResources().getString(R.string.account_regist));
			intent.putExtra("url", url);
			// Same form as LoginActivity's reset-password parameters but without a user name, for
			// example "lang=en&c=a&t=1000".
			StringBuilder params = new StringBuilder();
			params.append("lang=").append(language);
			params.append("&c=a");
			params.append("&t=").append(System.currentTimeMillis() / 1000);
			intent.putExtra("params", params.toString());
			startActivity(intent);
			// Finishing here means going back from the registration page skips this agreement
			// screen.
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is detached from rootLayout, stopped and cleared before destroy, so it is no
		// longer in the layout when destroyed.
		rootLayout.removeView(declareWebView);
		declareWebView.stopLoading();
		declareWebView.getSettings().setJavaScriptEnabled(false);
		declareWebView.clearHistory();
		declareWebView.removeAllViews();
		declareWebView.destroy();
	}
}
