/*
 * Splash screen that decides whether the user lands on the main screen or the login screen.
 * onCreate sets up preferences and the AdkBridge, then checks connectivity. Without a network it
 * opens a settings screen, and onResume resumes the check once the user returns. checkLoginState
 * asks the service for the login state and, depending on the code, either retries through handler
 * message 10000, tries an auto-login, or moves on. Moving on ends in waitThenEnter, which keeps
 * the splash up for at least minSplashDuration and then calls applySkinAndEnter, where the
 * loggedIn flag picks the next activity.
 */
package com.zendafen.shapp.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zendafen.shapp.R;
import com.zendafen.shapp.base.AppSession;
import com.zendafen.shapp.activity.NetworkUtils;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zendafen.shapp.util.FileUtil;
import com.zendafen.shapp.util.LocaleUtil;
import com.zendafen.shapp.util.PreferenceUtil;
import com.zendafen.shapp.module.main.MainActivity;
import com.zendafen.shapp.module.user.LoginActivity;
import com.zendafen.shapp.module.user.NetWorkActivity;
import com.zendafen.shapp.theme.Theme;
import com.zalsabex.core.SkinListener;
import com.zalsabex.core.SkinManager;
import com.zalsabex.core.load.SkinLoadStrategy;
import com.umeng.share.UmengInterface;
import com.tormetix.rnadk.AdkBridge;

import java.io.File;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "IndexActivity";

	private ImageView indexImage;
	private FrameLayout adFrame;
	private ImageView adImage;
	private RelativeLayout progressLayout;
	private long startTime;
	/**
	 * Minimum time the splash stays visible, in milliseconds, measured from startTime set in
	 * onCreate.
	 */
	private long minSplashDuration = 1000L;
	private long splashTimeout = 3000L;

	private Timer timer;

	/**
	 * loggedIn decides between MainActivity and LoginActivity at the end; networkSettingsReturned
	 * is set by onActivityResult so the next onResume reruns the check once.
	 */
	private boolean loggedIn = false, networkSettingsReturned = false;
	/**
	 * Message 10000 reruns checkLoginState on the main thread; it is sent with a 500 ms delay for
	 * retry codes and removed once a final result arrives.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 10000:
					checkLoginState();
					break;
			}
		}
	};

	@Override
	protected void attachBaseContext(Context newBase) {
		// The base context is wrapped with the chosen locale before any resources or views are
		// loaded.
		super.attachBaseContext(LocaleUtil.getInstance().wrapContext(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppSession.getInstance().setState(1);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index);
		startTime = System.currentTimeMillis();
		indexImage = (ImageView) findViewById(R.id.index_img);
		adFrame = (FrameLayout) findViewById(R.id.index_ad_flyt);
		adImage = (ImageView) findViewById(R.id.index_ad_img);
		adImage.setOnClickListener(this);

		progressLayout = (RelativeLayout) findViewById(R.id.index_time_progress_rlyt);
		progressLayout.setOnClickListener(this);

		// Preferences must be ready before checkLoginState and autoLogin read the stored UserName.
		PreferenceUtil.init(this);

		// Service requests go through the bridge, so if it is not ready, checkNetwork waits for
		// the init callback whatever ret it reports.
		if (!AdkBridge.isReady()) {
			AdkBridge.init(new AdkBridge.InitCallback() {
				@Override
				public void onInitialized(int ret) {
					checkNetwork();
				}
			});
		} else {
			checkNetwork();
		}
	}

	@Override
	protected void onResume() {
		// This runs only after returning from NetWorkActivity; the flag is cleared even when the
		// bridge is not ready, so later resumes do not check again.
		if (networkSettingsReturned) {
			if (AdkBridge.isReady()) {
				checkLoginState();
			}
			networkSettingsReturned = false;
		}
		super.onResume();
		UmengInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmengInterface.onPause(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.index_ad_img:
				break;
			case R.id.index_time_progress_rlyt:
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				// Removes both pending retry messages and the delayed entry posted by
				// waitThenEnter, so applySkinAndEnter is not called a second time.
				handler.removeCallbacksAndMessages(null);

				applySkinAndEnter();
				break;
		}
	}

	private void checkNetwork() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			checkLoginState();
		} else {
			AppUtil.showToast(this, getString(R.string.net_not_connect), Toast.LENGTH_LONG);
			// Request code 1 is the one onActivityResult matches.
			startActivityForResult(new Intent().setClass(this, NetWorkActivity.class), 1);
		}
	}

	private void checkLoginState() {
		Log.d(TAG, "查询登录状态");
		JSONObject json = new JSONObject();
		try {
			json.put("method", "user.LoginState");

			JSONObject params = new JSONObject();
			params.put("name", PreferenceUtil.getString("UserName", null));
			json.put("params", params);

			String result = AdkBridge.sendServiceRequest(json.toString());
			JSONObject resultJson = new JSONObject(result);
			// optInt returns 0 when code is missing, and 0 falls into the logged-in branch below.
			int code = resultJson.optInt("code");
			String message = null;
			boolean shouldAuto = false;
			switch (code) {
				case 12007: // 未登录
					shouldAuto = true;
					break;
				// These codes schedule another check in 500 ms and return without entering, so the
				// splash stays up until some other code arrives.
				case 13006:
					handler.sendEmptyMessageDelayed(10000, 500);
					return;
				case 13002:
					handler.sendEmptyMessageDelayed(10000, 500);
					return;
				case 0:
				case 13012:
					// A final result cancels any queued retry; the stored user name is refreshed
					// from data.user when data is present.
					handler.removeMessages(10000);
					JSONObject data = resultJson.optJSONObject("data");
					if (data != null) {
						PreferenceUtil.putString("UserName", data.optString("user"));
					}
					loggedIn = true;
					break;
				default:
					handler.removeMessages(10000);
					message = String.format(
							getString(R.string.sign_in_failed), ErrorMessageUtil.getErrorString(this, code));
					AppUtil.showToast(this, message, Toast.LENGTH_LONG);
					loggedIn = false;
					break;
			}

			// Only the not-logged-in code tries auto-login; every other code that did not return
			// above proceeds to entry.
			if (shouldAuto) autoLogin();
			else waitThenEnter();

		} catch (JSONException e) {
			e.printStackTrace();
			AppUtil.showToast(IndexActivity.this, getString(R.string.abnormal_data_processing), Toast.LENGTH_LONG);

			handler.removeMessages(10000);

			// A response that is not valid JSON is treated as not logged in.
			loggedIn = false;
			waitThenEnter();
		}
	}

	private void autoLogin() {
		String username = PreferenceUtil.getString("UserName", null);
		// With no stored name there is nothing to auto-login with, so entry proceeds with loggedIn
		// unchanged.
		if (TextUtils.isEmpty(username)) {
			waitThenEnter();
			return;
		}

		loggedIn = false;
		JSONObject json = new JSONObject();
		try {
			json.put("method", "user.LoginAuto");

			JSONObject params = new JSONObject();
			params.put("name", username);
			json.put("params", params);

			String result = AdkBridge.sendServiceRequest(json.toString());
			JSONObject resultJson = new JSONObject(result);
			int code = resultJson.optInt("code");

			Log.d(TAG, "user.LoginAuto result ==" + result);

			String message;
			switch (code) {
				case 0:
					// Success does not enter directly; it queues checkLoginState in 500 ms, which
					// sets loggedIn from the state query.
					handler.sendEmptyMessageDelayed(10000, 500);
					break;
				default:
					handler.removeMessages(10000);
					message = String.format(getString(R.string.sign_in_failed), ErrorMessageUtil.getErrorString(this, code));
					AppUtil.showToast(this, message, Toast.LENGTH_LONG);
					waitThenEnter();
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			waitThenEnter();
		}
	}

	private void waitThenEnter() {
		long timeNow = System.currentTimeMillis();
		// Example: a check finishing 300 ms after start gives diff 700, so entry is posted 700 ms
		// later; finishing at 1200 ms gives -200 and enters at once.
		long diff = minSplashDuration - (timeNow - startTime);
		if (diff > 0) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					applySkinAndEnter();
				}
			}, diff);
		} else {
			applySkinAndEnter();
		}
	}

	private void applySkinAndEnter() {
		// One-time migration from the old skin preference
		if (!PreferenceUtil.getBoolean("isV3Skin", false)) {
			SharedPreferences preferences = getSharedPreferences("preference", Context.MODE_PRIVATE);
			String oldSkinApk = preferences.getString("skinApk", null);
			// With no old skin apk saved, the fixed asset name is stored; otherwise skinName is
			// cleared, which leads to the default-skin branch below.
			if (TextUtils.isEmpty(oldSkinApk)) {
				PreferenceUtil.putString("skinName", "anelife_skin_18090222.apk");
			} else {
				PreferenceUtil.putString("skinName", null);
			}
			PreferenceUtil.putBoolean("isV3Skin", true);
			preferences.edit().remove("skinApk").apply();
		}
		String currSkinName = PreferenceUtil.getString("skinName", null);
		String blueSkinName = Theme.THEME_BLUE.getApkName();
		Log.d(TAG, "currSkinName = " + currSkinName + ", blueSkinName = " + blueSkinName);
		// An empty skin name restores the default skin and enters without loading anything.
		if (TextUtils.isEmpty(currSkinName)) {
			SkinManager.getInstance().restoreDefault();

			Intent intent = loggedIn ? new Intent(this, MainActivity.class) : new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		// Any other stored name is replaced with the blue theme's apk name, and skin files in the
		// external cache and files directories are passed to FileUtil.deleteSkinFiles with that
		// name.
		if (!blueSkinName.equals(currSkinName)) {
			PreferenceUtil.putString("skinName", blueSkinName);
			File cacheFile = getExternalCacheDir();
			FileUtil.deleteSkinFiles(cacheFile, PreferenceUtil.getString("skinName", null));
			File filesFile = getExternalFilesDir(null);
			FileUtil.deleteSkinFiles(filesFile, PreferenceUtil.getString("skinName", null));
		}
		// The skin is loaded from assets; success and failure both start the next activity and
		// finish, so a failed load never keeps the user on the splash.
		SkinManager.getInstance().loadSkin(PreferenceUtil.getString("skinName", null), SkinLoadStrategy.ASSETS,
				new SkinListener() {
					@Override
					public void onStart() {
						Log.d(TAG, "saveSkinAndApply: onStart");
					}

					@Override
					public void onSuccess() {
						Log.d(TAG, "换肤成功！");
						Intent intent = loggedIn ? new Intent(IndexActivity.this, MainActivity.class) : new Intent(IndexActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					}

					@Override
					public void onFail(String errMsg) {
						Log.e(TAG, errMsg);

						Intent intent = loggedIn ? new Intent(IndexActivity.this, MainActivity.class) :new Intent(IndexActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reached on the way back from NetWorkActivity, before onResume; a returned key of "0"
		// shows the not-connected message, any other key the connected one.
		if (requestCode == 1) {
			networkSettingsReturned = true;
			if (data != null) {
				String key = data.getStringExtra("key");
				String message = TextUtils.equals("0", key) ? getString(R.string.net_not_connect_success) : getString(R.string.net_connect_success);
				AppUtil.showToast(this, message, Toast.LENGTH_LONG);
			}
		}
	}
}
