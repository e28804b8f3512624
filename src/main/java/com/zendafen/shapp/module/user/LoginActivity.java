/*
 * Drives a sign-in screen. It fills the name field from preferences and keeps the login button
 * enabled only while both fields hold non-blank text. On a click it sends a user.Login request
 * through AdkBridge. A zero reply starts polling: loginStateHandler runs checkLoginState after 500
 * ms, and again each time the service answers 13002. Codes 0 or 13012 store the returned user
 * name, subscribe to message types with msg.Subs and open MainActivity. Cookies are cleared before
 * any login whose name differs from the stored "UserName" preference, and onDestroy drops pending
 * polls.
 */
package com.zendafen.shapp.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsabex.core.SkinManager;
import com.zendafen.shapp.R;
import com.zendafen.shapp.activity.NetworkUtils;
import com.zendafen.shapp.module.mediaplay.adapter.DeviceAdapter;
import com.zendafen.shapp.statusbar.StatusBarUtil;
import com.zendafen.shapp.util.ActivityTracker;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zendafen.shapp.util.LocaleUtil;
import com.zendafen.shapp.util.PreferenceUtil;
import com.zendafen.shapp.base.ProgressActivity;
import com.zendafen.shapp.base.UIApplication;
import com.zendafen.shapp.customview.ClearEditText;
import com.zendafen.shapp.module.main.MainActivity;
import com.tormetix.rnadk.AdkBridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录界面
 */
public class LoginActivity extends ProgressActivity implements View.OnClickListener {
	private static final String logTag = LoginActivity.class.getSimpleName();

	private ClearEditText usernameEdit;
	private ClearEditText passwordEdit; // 编辑框
	private TextView loginButton; // 登录按钮
	private TextView forgetPwdText; // 忘记密码
	private TextView registerText; // 注册用户
	/**
	 * Captured from the name field in doLogin and reused by every later checkLoginState poll, so
	 * edits made while polling do not change the name being queried.
	 */
	private String userName;
	private String password;
	private String savedUserName; // 偏好中保存的用户名
	public TextView errMessage; // 错误提示
	private ImageView pwdVisibleIcon; // 显示密码的眼睛显示
	/**
	 * Starts false, so the first click on the eye icon switches the field to plain text.
	 */
	private boolean passwordVisible = false;

	private final String resetPwdPath = "/lcapp/lclife/utha/pwdreset.do"; // 重置密码的页面地址
	private String language = "";

	public static int httpsPort = 8443;
	public static String httpsPrefix = "https://";
	/**
	 * 在web页面进行登录
	 */
	public static boolean pendingWebLogin = false;

	/**
	 * The title feature is requested before super.onCreate and setContentView because window
	 * features must be set before content is added. The views are bound and given listeners, and
	 * the stored user name is filled in.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		int statusBarColor;
		boolean isLightTheme;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lyt_activity_login);

		ActivityTracker.addActivity(LoginActivity.this);

		// With a skin loaded, the status bar color comes from SkinManager and isLightTheme is
		// passed as true; otherwise the color resource is read directly and false is passed.
		if (SkinManager.getInstance().hasSkin()) {
			isLightTheme = true;
			statusBarColor = SkinManager.getInstance().getColor(R.color.colorPrimaryDarkLogin);
		} else {
			isLightTheme = false;
			statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDarkLogin);
		}
		StatusBarUtil.setStatusBarColorAndMode(this, statusBarColor, isLightTheme);
		usernameEdit = (ClearEditText) findViewById(R.id.username);
		passwordEdit = (ClearEditText) findViewById(R.id.passwd);
		errMessage = (TextView) findViewById(R.id.err_message);

		forgetPwdText = (TextView) findViewById(R.id.text_unkownpwd);
		forgetPwdText.setOnClickListener(this);
		registerText = (TextView) findViewById(R.id.text_regist);
		registerText.setOnClickListener(this);

		loginButton = (TextView) findViewById(R.id.loginbtn);
		loginButton.setOnClickListener(this);
		pwdVisibleIcon = (ImageView) findViewById(R.id.login_pwd_visible_icon);
		pwdVisibleIcon.setOnClickListener(this);

		// Watchers are attached before the saved name is set, so the setText below runs
		// afterTextChanged and updates the button's enabled state.
		addTextWatchers();
		// Initialised before the first preference read in this activity.
		PreferenceUtil.init(this);
		savedUserName = PreferenceUtil.getString("UserName", null);

		if (!TextUtils.isEmpty(savedUserName)) {
			usernameEdit.setText(savedUserName);
			usernameEdit.setSelection(savedUserName.length());
			errMessage.setText("");
		}
		// Bare language code, for example "en", later sent as the lang parameter of the
		// reset-password page.
		language = LocaleUtil.getInstance().getAppLocale().getLanguage();
	}

	/**
	 * Sends {"method":"msg.Subs","params":{"type":type}}. A reply without "code" reads as -1 and,
	 * like any non-zero code, is only logged. Parse errors are printed, so a failed subscription
	 * never stops the caller.
	 */
	private void subscribeMsg(String type) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("method", "msg.Subs");
			JSONObject params = new JSONObject();
			params.put("type", type);
			jsonObject.put("params", params);
			String jsonResultInfo = AdkBridge.sendServiceRequest(jsonObject.toString());
			int resultCode = new JSONObject(jsonResultInfo).optInt("code", -1);
			Log.d(logTag, "msg.Subs result ==" + jsonResultInfo);
			if (resultCode != 0) {
				Log.d(logTag, "msg.Subs err ==" + resultCode);
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queries user.LoginState for userName and runs only from loginStateHandler. Codes 0 and 13012
	 * finish sign-in, and 13002 schedules another poll. Code 210, any other code or an unparsable
	 * reply restores the button and shows a toast.
	 */
	private void checkLoginState() {
		Log.d(logTag, "正在查询登录状态");
		JSONObject requestInfo = new JSONObject();
		String resultJsonInfo = null;
		try {
			requestInfo.put("method", "user.LoginState");
			JSONObject params = new JSONObject();
			params.put("name", userName);
			requestInfo.put("params", params);
			resultJsonInfo = AdkBridge.sendServiceRequest(requestInfo.toString());
			JSONObject result = new JSONObject(resultJsonInfo);
			// optInt without a default yields 0 when "code" is missing, which this method treats
			// as success.
			int resultCode = result.optInt("code");

			if (resultCode == 0 || resultCode == 13012) {
				// Drops any poll still queued so the service is not queried again after the screen
				// finishes.
				loginStateHandler.removeMessages(1);
				JSONObject data = result.optJSONObject("data");
				// 登录的用户和之前不一样时，清除选择的设备
				if (!TextUtils.equals(userName, PreferenceUtil.getString("UserName", null))) {
					// The comparison runs before the preference is overwritten below, so it still
					// sees the previous user's name.
					DeviceAdapter.setSelectedDevice((JSONObject) null);
				}
				if (data != null) {
					// The name the service reports, not the typed one, becomes the stored UserName
					// that doLogin and subscribeAllNotices read later.
					PreferenceUtil.putString("UserName", data.optString("user"));
				}
				resetLoginButton();
				// Subscriptions are made before MainActivity starts and this screen finishes.
				subscribeAllNotices();
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			} else if (resultCode == 13002) {
				// 500ms后再次发送查询请求
				loginStateHandler.sendEmptyMessageDelayed(1, 500);
			} else if (resultCode == 210) {
				// Code 210 and every unexpected code both stop polling, restore the button and
				// toast the text ErrorMessageUtil gives for the code.
				loginStateHandler.removeMessages(1);
				resetLoginButton();
				AppUtil.showToast(LoginActivity.this,
						String.format(this.getString(R.string.sign_in_failed),
								ErrorMessageUtil.getErrorString(this, resultCode)),
						Toast.LENGTH_LONG);
			} else { // 结果异常
				resetLoginButton();
				AppUtil.showToast(LoginActivity.this,
						String.format(this.getString(R.string.sign_in_failed),
								ErrorMessageUtil.getErrorString(this, resultCode)),
						Toast.LENGTH_LONG);
				loginStateHandler.removeMessages(1);
			}
		} catch (JSONException e) {
			// A malformed reply ends the attempt without scheduling another poll.
			resetLoginButton();
			AppUtil.showToast(LoginActivity.this, this.getString(R.string.abnormal_data_processing),
					Toast.LENGTH_LONG);
			e.printStackTrace();
		}
	}

	/**
	 * 设置登录中
	 */
	private void setLoggingIn() {
		// Locks the button in its pressed look while polling runs; resetLoginButton undoes the
		// click lock, the pressed look and the progress.
		loginButton.setClickable(false);
		loginButton.setPressed(true);
		errMessage.setText("");
		showProgress();
	}

	/**
	 * Created during activity construction, so it handles messages on the UI thread. Message 1 is
	 * the only one posted, and each one triggers a single checkLoginState. Returning false lets
	 * Handler's own handleMessage run too, which is empty by default.
	 */
	private Handler loginStateHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				checkLoginState();
			}
			return false;
		}

	});

	/**
	 * Called on each outcome of checkLoginState that ends polling.
	 */
	private void resetLoginButton() {
		loginButton.setClickable(true);
		loginButton.setPressed(false);
		hideProgress();
	}

	/**
	 * 登录(验证用户名和密码是否合法)
	 */
	private void doLogin() {
		// Both fields are read here so that checkLoginState polls with the name used for this
		// attempt.
		userName = usernameEdit.getText().toString();
		password = passwordEdit.getText().toString();
		// Cookies are cleared when no user name is stored yet or when the entered name differs
		// from the stored one. They are kept only when the same user logs in again.
		if (TextUtils.isEmpty(PreferenceUtil.getString("UserName", null))
				|| !TextUtils.equals(userName, PreferenceUtil.getString("UserName", null))) {
			// .createInstance(...)是用来创建一个CookieSyncManager实例
			CookieSyncManager.createInstance(UIApplication.instance);
			CookieManager cookieManager = CookieManager.getInstance();
			// 移除所有的Cookie
			cookieManager.removeAllCookie();
			CookieSyncManager.getInstance().sync();
		}
		// Whitespace-only input such as "  " fails trim().length() > 0 and ends the attempt with
		// no request sent. The cookie step above has already run by then.
		if (!isUsernameValid() || !isPasswordValid()) {
			loginButton.setClickable(true);
			loginButton.setPressed(false);
			return;
		}
		errMessage.setText("");
		JSONObject requestInfo = new JSONObject();
		try {
			requestInfo.put("method", "user.Login"); // 登录方法
			JSONObject params = new JSONObject();
			params.put("name", userName);
			params.put("pass", password);
			requestInfo.put("params", params);
			String jsonResultInfo = AdkBridge.sendServiceRequest(requestInfo.toString());
			JSONObject result = new JSONObject(jsonResultInfo);
			// As in checkLoginState, a missing "code" reads as 0 and counts as success.
			int resultCode = result.optInt("code");

			if (resultCode == 0) {
				// 500ms后发送查询登录状态的请求
				loginStateHandler.sendEmptyMessageDelayed(1, 500);
				// Progress is shown after the poll is queued; both run on the UI thread, so the
				// poll cannot start before this line.
				setLoggingIn();
			} else {
				// The user.Login error code is turned into text by ErrorMessageUtil and inserted
				// into the sign_in_failed format string.
				AppUtil.showToast(LoginActivity.this,
						String.format(this.getString(R.string.sign_in_failed),
								ErrorMessageUtil.getErrorString(this, resultCode)),
						Toast.LENGTH_LONG);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both watchers forward the before and on events to the ClearEditText itself. After each
	 * change they recheck both fields, so editing either one can enable or disable the button.
	 */
	private void addTextWatchers() {
		usernameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				usernameEdit.onTextChanged(s, start, before, count);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				usernameEdit.beforeTextChanged(s, start, count, after);
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isUsernameValid() && isPasswordValid()) {
					loginButton.setEnabled(true);

				} else {
					loginButton.setEnabled(false);
				}

			}
		});
		passwordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				passwordEdit.onTextChanged(s, start, before, count);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				passwordEdit.beforeTextChanged(s, start, count, after);
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isUsernameValid() && isPasswordValid()) {
					loginButton.setEnabled(true);
				} else {
					loginButton.setEnabled(false);
				}

			}
		});
	}

	/**
	 * 用户名不能为空
	 */
	private boolean isUsernameValid() {
		if (usernameEdit.getText().toString().trim().length() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 密码不能为空
	 */
	private boolean isPasswordValid() {
		if (passwordEdit.getText().toString().trim().length() > 0) {
			// Clearing any error on the field happens on every successful check, including those
			// run by the text watchers.
			passwordEdit.setError(null);
			return true;
		}
		return false;
	}

	private void subscribeAllNotices() {
		// The key is the stored user name plus "_alarmNotice", for example "user1_alarmNotice".
		// With no value stored, Alarm is subscribed, while Calling, Notice and Info are requested
		// every time.
		if (PreferenceUtil.getBoolean(PreferenceUtil.getString("UserName", "") + "_alarmNotice", true)) {
			subscribeMsg("Alarm"); // 告警通知
		}
		subscribeMsg("Calling");
		subscribeMsg("Notice");
		subscribeMsg("Info");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// One-shot static flag, cleared before the fields are filled from the webUserName and
		// webPwd preferences, so the fill happens once each time it is set. The setText calls also
		// fire the watchers and update the button.
		if (pendingWebLogin) {
			pendingWebLogin = false;
			usernameEdit.setText(PreferenceUtil.getString("webUserName", ""));
			usernameEdit.setSelection(PreferenceUtil.getString("webUserName", "").length());
			passwordEdit.setText(PreferenceUtil.getString("webPwd", ""));
			passwordEdit.setSelection(PreferenceUtil.getString("webPwd", "").length());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityTracker.removeActivity(LoginActivity.this);
		// Removes queued polls so checkLoginState cannot run on a destroyed activity.
		loginStateHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		// With name "abc", language "en" and a time of 1000 s, params becomes
		// "lang=en&u=abc&c=a&t=1000". With an empty name the u part is left out.
		if (v == forgetPwdText) {
			// 忘记密码
			String url = AppUtil.fetchServeUrl("resetPass");
			if (TextUtils.isEmpty(url)) {
				AppUtil.showToast(this, "url is null", Toast.LENGTH_SHORT);
				return;
			}
			Intent intent = new Intent(this, HttpsWebActivity.class);
			intent.putExtra("title", getString(R.string.forget_password));
			intent.putExtra("url", url);
			StringBuilder params = null;
			if (usernameEdit.getText().toString().length() > 0) {
				params = new StringBuilder();
				params.append("lang=").append(language).append("&u=").append(usernameEdit.getText());
			} else {
				params = new StringBuilder();
				params.append("lang=").append(language);
			}
			params.append("&c=a&t=").append(System.currentTimeMillis() / 1000);
			intent.putExtra("params", params.toString());
			startActivity(intent);
		} else if (v == registerText) {
			Intent intent = new Intent(this, RegisterAgreementActivity.class);
			startActivity(intent);
		} else if (v == loginButton) {
			// The network check runs before doLogin, so no cookies are cleared and no request is
			// sent while offline.
			if (NetworkUtils.isNetworkAvailable(LoginActivity.this)) {
				doLogin();
			} else {
				AppUtil.showToast(this, getString(R.string.net_not_connect), Toast.LENGTH_LONG);
			}
		} else if (v == pwdVisibleIcon) {
			// The selection end is saved before swapping the transformation method and restored
			// afterwards to keep the cursor in place. HideReturnsTransformationMethod shows the
			// password as plain text.
			if (passwordVisible == true) {
				passwordVisible = false;
				pwdVisibleIcon.setImageResource(R.drawable.common_icon_closeeye);
				int start = passwordEdit.getSelectionEnd();
				passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				passwordEdit.setSelection(start);
			} else {
				passwordVisible = true;
				pwdVisibleIcon.setImageResource(R.drawable.common_icon_openeye);
				int start = passwordEdit.getSelectionEnd();
				passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				passwordEdit.setSelection(start);
			}
		}
	}
}
