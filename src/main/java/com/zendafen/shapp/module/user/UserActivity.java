/*
 * Account page with entries for password, security setting, nickname and email. A click on the
 * password entry opens HttpsWebActivity on the server's modifyPass URL, passing the locale, the
 * stored user name and c=a. The activity registers with ActivityStack on create and calls
 * finishActivity on itself in onDestroy.
 */
package com.zendafen.shapp.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendafen.shapp.R;
import com.zendafen.shapp.activity.ActivityStack;
import com.zendafen.shapp.util.PreferenceUtil;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.base.BaseActivity;
import com.zendafen.shapp.customview.CommonMenuItem;
import com.zendafen.shapp.customview.CustomTitleBar;

/**
 * 用户信息主页
 */
public class UserActivity extends BaseActivity implements View.OnClickListener {
	private static String tag = UserActivity.class.getSimpleName();
	private CustomTitleBar titleBar; // 顶部标题
	private ImageView backButton; // 返回按钮

	private CommonMenuItem modifyPwdItem; // 修改密码
	private CommonMenuItem modifySecurityPwdItem; // 修改密保
	private CommonMenuItem modifyNickItem; // 修改昵称

	private LinearLayout editEmailLayout; // 绑定邮箱
	private TextView noEmailFlag; // 邮箱箭头图标

	private TextView noEmailText; // 已绑定邮箱
	private String locale = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// Paired with ActivityStack.finishActivity in onDestroy.
		ActivityStack.getInstance().addActivity(this);

		setContentView(R.layout.lyt_activity_user);
		titleBar = (CustomTitleBar) findViewById(R.id.activity_user_title);
		backButton = titleBar.getTitleBarLeft();
		backButton.setOnClickListener(this);

		modifyNickItem = (CommonMenuItem) findViewById(R.id.menu_user_modify_nick);
		modifyNickItem.setOnClickListener(this);
		modifyPwdItem = (CommonMenuItem) findViewById(R.id.menu_user_modify_pwd);
		modifyPwdItem.setOnClickListener(this);
		modifySecurityPwdItem = (CommonMenuItem) findViewById(R.id.menu_user_modify_security_pwd);
		modifySecurityPwdItem.setOnClickListener(this);
		editEmailLayout = (LinearLayout) findViewById(R.id.edit_email_lyt);
		noEmailFlag = (TextView) findViewById(R.id.no_email_flag);
		editEmailLayout.setOnClickListener(this);
		noEmailText = (TextView) findViewById(R.id.no_email_text);

		// PreferenceUtil偏好设置（SharedPreferences）管理
		PreferenceUtil.init(this);
		// Locale.toString gives the full tag such as "zh_CN", unlike the bare language code used
		// by LoginActivity and RegisterAgreementActivity.
		locale = getResources().getConfiguration().locale.toString();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.getInstance().finishActivity(this);
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == modifyPwdItem) { // 修改密码
			// An empty modifyPass URL shows get_serve_url_is_empty and opens nothing.
			String url = AppUtil.fetchServeUrl("modifyPass");
			if (TextUtils.isEmpty(url)) {
				AppUtil.showToast(UserActivity.this, getString(R.string.get_serve_url_is_empty), Toast.LENGTH_SHORT);
				return;
			}
			Intent intent = new Intent(UserActivity.this, HttpsWebActivity.class);
			intent.putExtra("title", getString(R.string.pwd_modification)); // 标题 密码修改
			intent.putExtra("url", url);
			// With locale "zh_CN" and stored name "user1" this gives "lang=zh_CN&u=user1&c=a". No
			// time parameter is added here, and a missing stored name appends the text "null".
			StringBuilder params = new StringBuilder();
			params.append("lang=").append(locale).append("&u=").append(PreferenceUtil.getString("UserName", null))
					.append("&c=a");
			intent.putExtra("params", params.toString());
			startActivity(intent);
		} else if (v == modifySecurityPwdItem) { // 修改密保
		} else if (v == modifyNickItem) { // 修改昵称
		} else if (v == editEmailLayout) { // 绑定邮箱
		}
	}
}
